package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;
import com.syrorio.srv.dispatchermgr.AgoDispatcherMgrGroup;
import com.syrorio.srv.loadmgr.AgoLoadMgrGroup;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*******************************************************************************
 * Class representing a table with one record in it that contains the information
 * for the current active cluster configuration for the repository. This information
 * includes the active cluster for the environment, the cache manager group associated
 * with the cluster, the load manager group associated with the cructer, and the
 * dispatcher group associated with the cluster.
 * The dispatcher group name is retrieved when the object is retrieved from the
 * database, via the load manager group and its dispatcher group, based upon the
 * name of the load manager group.
 *
 ******************************************************************************/
public class AgoClusterEnv {

    public static final String  s_TabClusterEnv = "AgClusterEnv",
                                s_ColActiveCluster = "ActiveCluster",
                                s_ColClusterID = "ClusterID",
                                s_ColCMGroupName = "CMGroupName",
                                s_ColCMGroupID = "CMGroupID",
                                s_ColLMGroupName = "LMGroupName",
                                s_ColLMGroupID = "LMGroupID";
    /**
     * Not used by save(), which has its own fixed INSERT.
     */
    private static String[] g_colNames = {
        s_ColActiveCluster, s_ColClusterID, s_ColCMGroupName, s_ColCMGroupID,
        s_ColLMGroupName, s_ColLMGroupID
    };
    /**
     * Holds eight placeholders against six column names.
     */
    private static String[] g_colValues = {
        "?",    "?",    "?",
        "?",    "?",    "?",
        "?",    "?"
    };


    /*************************************************************************
     * Note that the dispatcher group ID and name are not in the db. This can
     * be safely retrieved from the Load Manager settings itself. It is provided
     * here to avoid having to do the lookup constantly.
     *
     *************************************************************************/
    private String  m_activeCluster;
    private int     m_clusterID;
    private String  m_cmGroupName;
    private int     m_cmGroupID;
    private String  m_lmGroupName;
    private int     m_lmGroupID;
    /**
     * The dispatcher name and id are never saved; they are filled only by lookup().
     */
    private String  m_dpGroupName;
    private int     m_dpGroupID;

    private static final String  s_INSERT =
        "INSERT INTO AgClusterEnv ( ActiveCluster, ClusterID, CMGroupName, CMGroupID, "+
        "LMGroupName, LMGroupID ) VALUES (?, ?, ?, ?, ?, ?)";

    private static final String s_GET_CLUSTER_ENV =
        "SELECT ActiveCluster, ClusterID, CMGroupName, CMGroupID, LMGroupName, LMGroupID "+
        "FROM AgClusterEnv";

    private static final String s_DELETE =
        "DELETE FROM AgClusterEnv";


    /************************************************************************
     * Empty c'tor for meta data population
     *
     ************************************************************************/
    private AgoClusterEnv () {
    }

    /************************************************************************
     * C'tor
     *
     * @param clusterName  Name of the active cluster
     * @param clusterID  Uniquely identifying ID
     * @param cmGroupName  CacheMgr Group name
     * @param cmGroupID  Cache Mgr Group ID
     * @param lmGroupName  LoadMgr Group name
     * @param lmGroupID  Load Mgr Group ID
     *
     ************************************************************************/
    public AgoClusterEnv (String clusterName, int clusterID, String cmGroupName,
                          int cmGroupID, String lmGroupName, int lmGroupID)
    {
        m_activeCluster = clusterName;
        m_clusterID = clusterID;
        m_cmGroupName = cmGroupName;
        m_cmGroupID = cmGroupID;
        m_lmGroupName = lmGroupName;
        m_lmGroupID = lmGroupID;
    }


    /************************************************************************
     * Setter for the active cluster name
     *
     * @param name
     *
     ************************************************************************/
    public void setCluster(String name) {
        m_activeCluster = name;
    }


    /***********************************************************************
     * Getter for the active cluster name
     *
     ***********************************************************************/
    public String getCluster() {
        return m_activeCluster;
    }

    /***********************************************************************
     * Setter for the active cluster id
     *
     ***********************************************************************/
     public void setClusterID(int clusterID) {
     	m_clusterID = clusterID;
     }


    /***********************************************************************
     * Getter for the active cluster id
     *
     ***********************************************************************/
    public int getClusterID() {
        return m_clusterID;
    }


    /***********************************************************************
     * Setter for the active cache manager group
     *
     * @param cmGroupName
     *
     ***********************************************************************/
    public void setCacheMgrGroup(String cmGroupName) {
        m_cmGroupName = cmGroupName;
    }


    /**************************************************************************
     * Getter for the active cache manager group
     *
     **************************************************************************/
    public String getCacheMgrGroup() {
        return m_cmGroupName;
    }


    /**************************************************************************
     * Setter for the active Cache Manager Group ID
     *
     * @param cmGroupID
     *
     **************************************************************************/
    public void setCacheMgrGroupID(int cmGroupID) {
        m_cmGroupID = cmGroupID;
    }


    /**************************************************************************
     * Getter for the active Cache Manager Group ID
     *
     **************************************************************************/
    public int getCacheMgrGroupID() {
        return m_cmGroupID;
    }


    /**************************************************************************
     * Setter for the active load manager group name
     *
     * @param lmGroupName
     *
     **************************************************************************/
    public void setLoadMgrGroup(String lmGroupName) {
        m_lmGroupName = lmGroupName;
    }


    /**************************************************************************
     * Getter for the active load manager group name
     *
     **************************************************************************/
    public String getLoadMgrGroup() {
        return m_lmGroupName;
    }


    /**************************************************************************
     * Setter for the active Load Manager Group ID
     *
     * @param lmGroupID
     *
     **************************************************************************/
    public void setLoadMgrGroupID(int lmGroupID) {
        m_lmGroupID = lmGroupID;
    }


    /**************************************************************************
     * Getter for the active Load Manager Group ID
     *
     **************************************************************************/
    public int getLoadMgrGroupID() {
        return m_lmGroupID;
    }


    /**************************************************************************
     * Setter for the default Dispatcher GroupID (retrieved from the load mgr
     * group.
     *
     * @param dpGroupID
     *
     **************************************************************************/
    public void setDispatcherMgrGroupID(int dpGroupID) {
        m_dpGroupID = dpGroupID;
    }


    /**************************************************************************
     * Getter for the default dispatcher Group ID (retrieved from the load mgr
     * group.
     *
     **************************************************************************/
    public int getDispatcherMgrGroupID() {
        return m_dpGroupID;
    }


    /**************************************************************************
     * Setter for the default dispatcher group name (retrieved from the load
     * mgr group.
     *
     * @param dpGroupName
     *
     **************************************************************************/
    public void setDispatcherMgrGroupName(String dpGroupName) {
        m_dpGroupName = dpGroupName;
    }


    /**************************************************************************
     * Getter for the default dispatcher group name (retrieved from the load
     * mgr group.
     *
     **************************************************************************/
    public String getDispatcherMgrGroupName() {
        return m_dpGroupName;
    }


    /**************************************************************************
     * Persist this environment to the repository
     *
     * @param  dbConn  DB connection
     *
     * @return  Operation status
     *
     **************************************************************************/
    public boolean save(AgConnection dbConn)
        throws SQLException
    {
        // Stays true unless exactly one row is inserted and committed, so any other result rolls
        // back the delete as well.
        boolean abort = true;

        dbConn.startTransaction();
        try {
            // The table is meant to hold a single row, so the old row is cleared inside the same
            // transaction before the insert.
            this.delete(dbConn);

            PreparedStatement dbStmt = dbConn.prepareStatement(s_INSERT);
            try {
                dbStmt.setString(1, m_activeCluster);
                dbStmt.setInt(2, m_clusterID);
                dbStmt.setString(3, m_cmGroupName);
                dbStmt.setInt(4, m_cmGroupID);

                // The load mgr group may not be defined, so these could be null
                if (null == m_lmGroupName) {
                    // Both load manager fields become NULL together, keyed only on the name; the
                    // id is ignored in that case.
                    dbStmt.setNull(5, java.sql.Types.VARCHAR);
                    dbStmt.setNull(6, java.sql.Types.INTEGER);
                } else {
                    dbStmt.setString(5, m_lmGroupName);
                    dbStmt.setInt(6, m_lmGroupID);
                }

                int status = dbStmt.executeUpdate();
                dbStmt.close();
                // Cleared so the inner finally block does not close it twice.
                dbStmt = null;

                if (1 == status) {
                    dbConn.commitTransaction();
                    abort = false;
                }
            } finally {
                if (null != dbStmt)
                    dbStmt.close();
            }
        } finally {
            if (abort)
                dbConn.abortTransaction();
        }

        // Always returns true; a failed insert shows only through the rollback, not through the
        // return value.
        return true;
    }


    /**************************************************************************
     * Return a complete instance of the metadata for the database
     *
     * @return
     *
     **************************************************************************/
    public AgMetaData getMetaData() {
        AgMetaData clusterEnv = new AgMetaData("ClusterEnv");

        // Each pair is written only when its name is non-null; an id set without its name is left
        // out.
        if (null != m_activeCluster) {
            clusterEnv.setProperty("ActiveCluster", m_activeCluster);
            clusterEnv.setProperty("ClusterID", Misc.getInteger(m_clusterID));
        }

        if (null != m_cmGroupName) {
            clusterEnv.setProperty("CacheMgrGroup", m_cmGroupName);
            clusterEnv.setProperty("CacheMgrGroupID", Misc.getInteger(m_cmGroupID));
        }

        if (null != m_lmGroupName) {
            clusterEnv.setProperty("LoadMgrGroup", m_lmGroupName);
            clusterEnv.setProperty("LoadMgrGroupID", Misc.getInteger(m_lmGroupID));
        }

        if (null != m_dpGroupName) {
            clusterEnv.setProperty("DispatcherGroup", m_dpGroupName);
            clusterEnv.setProperty("DispatcherGroupID", Misc.getInteger(m_dpGroupID));
        }

        return clusterEnv;
    }


    /**************************************************************************
     * Single lookup function that returns all defined repository cluster property
     * information.
     *
     * @param dbConn  Database connection.
     *
     * @return  Cluster information.
     *
     **************************************************************************/
    public static AgoClusterEnv lookup(AgConnection dbConn) throws SQLException {
        AgoClusterEnv clusterEnv = null;
        ResultSet  rs = null;
        String     name, cmGroupName, lmGroupName;
        int        id, cmGroupID,  lmGroupID;
        boolean    success = false;

        // Initialized so it is definitely assigned in the finally block
        lmGroupName = null;

        Statement dbStmt = dbConn.createStatement();
        try {
            rs = dbStmt.executeQuery(s_GET_CLUSTER_ENV);
            // Only the first row is read, matching the single-row design of the table.
            if (rs.next()) {
                name = rs.getString(1);
                id = rs.getInt(2);
                cmGroupName = rs.getString(3);
                cmGroupID = rs.getInt(4);
                lmGroupName = rs.getString(5);
                // getInt returns 0 for a NULL column, so a missing load manager group reads as id
                // 0.
                lmGroupID = rs.getInt(6);

                clusterEnv = new AgoClusterEnv(name, id, cmGroupName, cmGroupID,
                                               lmGroupName, lmGroupID);
                success = true;
            }
        } finally {
            if (null != rs)
                rs.close();
            if (null != dbStmt)
                dbStmt.close();

            // The dispatcher lookup runs inside finally, after the statement is closed, and only
            // when a row was found.
            if (success) {
                AgoLoadMgrGroup lmgr = null;
                try {
                    // Any failure, including a null group name, leaves the dispatcher fields
                    // unset.
                    lmgr = AgoLoadMgrGroup.lookup(dbConn, lmGroupName);
                } catch (Exception x) {
                    // Anything happens, just go with it.
                }
                if (null != lmgr) {
                    AgoDispatcherMgrGroup dmgr =
                        AgoDispatcherMgrGroup.lookupGroupByID(dbConn, lmgr.getDispatcherGroupID());
                    if (dmgr != null) {
                        clusterEnv.setDispatcherMgrGroupName(dmgr.getGroupName());
                        clusterEnv.setDispatcherMgrGroupID(dmgr.getGroupID());
                    }
                }
            }
        }

        return clusterEnv;
    }


    /***************************************************************************
     * Delete the cluster environment from the db.
     *
     * @param dbConn  Database connection.
     *
     **************************************************************************/
    public static boolean delete(AgConnection dbConn)
        throws SQLException
    {
        boolean success = true;

        Statement dbStmt = dbConn.createStatement();
        try {
            // Removes every row; success means exactly one row was deleted.
            int status = dbStmt.executeUpdate(s_DELETE);
            // An empty table gives false, not an error; save() ignores the result either way.
            success = (1 == status);
        } catch (SQLException x) {
            // It isn't a problem if there was no ClusterEnv to delete
        } finally {
            if (null != dbStmt)
                dbStmt.close();
        }

        return success;
    }
}
