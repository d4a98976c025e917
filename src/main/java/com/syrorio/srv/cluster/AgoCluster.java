package com.syrorio.srv.cluster;

import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgoClusterStats;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*******************************************************************************
 * Class representing a server cluster. A cluster contains the set of servers
 * that operate simulataneously on the same project database schema, and which
 * have cooperate on a single set of application datasets.
 * A project can have only one active cluster associated with it (as defined in
 * the AgClusterEnv table.)
 * A cluster is composed of one or more servers. One of which may be a cache
 * manager, one of which may be a load manager and one or more that are used to
 * fulfill requests.
 *
 ******************************************************************************/
public class AgoCluster {

    public static final String s_TabCluster = "AgCluster",
               s_ColClusterID = "ClusterID",
               s_ColClusterName = "ClusterName",
               s_ColDateCreated = "DateCreated",
               s_ColLastModified = "LastModified";

    /**
     * Column order here fixes the parameter indexes used in create(): 1 is the name, 2 the
     * creation time and 3 the last-modified time.
     */
    private static String[] g_colNames = {
        s_ColClusterName, s_ColDateCreated, s_ColLastModified
    };

    /**
     * One "?" placeholder per entry in g_colNames; the two arrays must stay the same length and in
     * step.
     */
    private static String[] g_colValues = {
        "?",        "?",    "?"
    };

    /** Default cache manager port */
    public static int g_defaultCacheMgrPort = 5432;

    private int             m_clusterID;
    private String          m_clusterName;
    private Timestamp       m_dateCreated;
    private Timestamp       m_lastModified;
    // All servers that comprise this cluster
    private Hashtable       m_servers = new Hashtable();
    private AgiStatistics   m_stats;

    private static final String s_GET_CLUSTER =
        "SELECT ClusterID, DateCreated, LastModified FROM AgCluster WHERE "+
        "ClusterName=?";

    private static final String s_GET_ALL_CLUSTERS =
        "SELECT ClusterID, ClusterName, DateCreated, LastModified FROM "+
        "AgCluster";

    private static final String s_GET_CLUSTER_NAMES =
        "SELECT ClusterName FROM AgCluster";

    private static final String s_DELETE =
        "DELETE FROM AgCluster WHERE ClusterID=?";

    private static final String s_DELETE_SERVERS =
        "DELETE FROM AgServer WHERE ClusterID=?";


    /**************************************************************************
     * Empty c'tor for meta data population
     *
     **************************************************************************/
    private AgoCluster() {
        // Only the statistics block is set up here; id, name and timestamps stay at their
        // defaults, so getMetaData() on such an instance would fail on the null timestamps.
        m_stats = new AgoStatistics("Server Cluster",
                          "Statistics for a Server Cluster",
                          AgoClusterStats.getDescriptor());
    }


    /**************************************************************************
     * Constructor. This is called when looking up a server cluster
     *
     * @param clusterID  id of the cluster we're going to construct
     * @param clusterName  Name for the cluster
     * @param dateCreated  When the cluster was originally created
     * @param lastModified  When the cluster was last modified
     *
     **************************************************************************/
    private AgoCluster(int clusterID, String clusterName, Timestamp dateCreated,
                       Timestamp lastModified)
    {
        m_clusterID = clusterID;
        m_clusterName = clusterName;
        m_dateCreated = dateCreated;
        m_lastModified = lastModified;
        m_stats = new AgoStatistics("Server Cluster",
                          "Statistics for a Server Cluster",
                          AgoClusterStats.getDescriptor());
    }


    /**************************************************************************
     * Add a server to this cluster.
     *
     * @param dbConn  Database connection.
     * @param serverName  Server to add.
     *
     * @return  AgoServer representing the server that was added
     *
     **************************************************************************/
    public AgoServer add(AgConnection dbConn, String serverName, int serverPort,
                         int serverWeight)
        throws SQLException, IOException
    {
        // The cluster id is taken from this object, so the server row is tied to whatever cluster
        // this instance was loaded for.
        AgoServer server = new AgoServer(m_clusterID, serverName, serverPort, serverWeight);

        // The row is written before the server goes into the map, so a failed insert throws and
        // leaves the in-memory set unchanged.
        server.insert(dbConn);
        // The map key is whatever getName() returns; get() and remove() lower-case their argument,
        // so lookups only hit if that name is stored in lower case.
        m_servers.put(server.getName(), server);
        // create the properties for this server
        PropertiesHelper.getPropertiesHelper(dbConn,getClusterID(),server.getName());
        return server;
    }

    /**************************************************************************
     * Get the named server in this cluster.
     *
     * @param serverName
     *
     * @return  AgoServer representing server
     *
     **************************************************************************/
    public AgoServer get(String serverName) {
        // The key is lower-cased before lookup, so lookups by name ignore case only when the
        // stored key is already lower case.
        return (AgoServer) m_servers.get(serverName.toLowerCase());
    }


    /**************************************************************************
     * Get the named server on the specified port in this cluster
     *
     * @param serverName
     * @param serverPort
     *
     * @return  AgoServer representing server
     */
    public AgoServer get(String serverName, int serverPort) {
        // Builds a "name:port" key, for example "alpha" on 8080 gives "alpha:8080", which only
        // matches servers whose stored name includes the port.
        StringBuffer buf = new StringBuffer(serverName.toLowerCase());
        buf.append(":");
        buf.append(serverPort);

        return (AgoServer) m_servers.get(buf.toString());
    }

    /**************************************************************************
     * Remove the named server from this cluster.
     *
     * @param dbConn  Database connection.
     * @param serverName  Server to remove.
     *
     * @return  AgoServer representing the server that was removed
     *
     **************************************************************************/
    public AgoServer remove(AgConnection dbConn, String serverName)
        throws SQLException
    {
        // A missing key yields null, and then no database delete is issued.
        AgoServer server = (AgoServer) m_servers.remove(serverName.toLowerCase());
        if (null != server)
            server.delete(dbConn);

        // remove the properties for this server
        try {
            // When no server was found, server is null and this call throws; the empty catch
            // swallows it along with any real failure, so property cleanup errors never reach the
            // caller.
            PropertiesHelper.deleteProperties(dbConn,getClusterID(),server.getName());
        }
        catch (Exception e) {
        }
        // Returns null when no server matched the name.
        return server;
    }

    /***************************************************************************
     * Remove the named server from this cluster.
     *
     * @param dbConn  Database connection.
     * @param serverName  Server to remove.
     * @param serverPort  Port of server to remove
     *
     * @return  AgoServer representing the sever that was removed
     */
    public AgoServer remove(AgConnection dbConn, String serverName,
                            int serverPort)
        throws SQLException, IOException
    {
        // The bare lower-cased name is the key when the port is -1 or the default port; any other
        // port is appended, as in "alpha:9000".
        StringBuffer buf = new StringBuffer(serverName.toLowerCase());

        // if the port is -1 or the default that does not need to go in the hash
        // key.
        if (-1 != serverPort && serverPort != AgoServer.getDefaultPort()) {
            buf.append(":");
            buf.append(serverPort);
        }

        // A null result means nothing matched, so no database row is removed.
        AgoServer server = (AgoServer) m_servers.remove(buf.toString());
        if (null != server)
            server.delete( dbConn);
        
        // remove the properties for this server
        try {
            // As in the single-argument remove, a null server or any cleanup failure is swallowed
            // here.
            PropertiesHelper.deleteProperties(dbConn,getClusterID(),server.getName());
        }
        catch (Exception e) {
        }

        return server;
    }


    /**************************************************************************
     * Set the last modified time stamp on this cluster.
     *
     **************************************************************************/
    private void setLastModified() {
        // Uses the current time from DBMisc; only the in-memory value changes, and nothing is
        // written to the database.
        m_lastModified = DBMisc.getTimeStamp(null);
    }


    /**************************************************************************
     * Setter for last modified time stamp
     *
     * @param lastModified  Time last modified for the cluster
     *
     **************************************************************************/
    private void setLastModified(Timestamp lastModified) {
        m_lastModified = lastModified;
    }


    /**************************************************************************
     * Set the servers in this cluster.
     *
     * @param servers  servers that make up the cluster
     *
     **************************************************************************/
    private void setServers(Hashtable servers) {
        // Replaces the map outright rather than merging, so servers added earlier through add()
        // are dropped.
        m_servers = servers;
    }

    /**************************************************************************
     * Return the size of servers associated with this db cluster
     *
     * @return  Number of servers in this cluster
     *
     **************************************************************************/
    public int getSize() {
        // Same value as getNumberOfServers().
        return m_servers.size();
    }

    /**************************************************************************
     * Return the id of this cluster
     *
     * @return  Cluster id
     *
     **************************************************************************/
    public int getClusterID()
    {
    	return m_clusterID;
    }


    /**************************************************************************
     * Return the servers associated with this db cluster.
     *
     * @return  Servers that comprise this cluster
     *
     **************************************************************************/
    public Enumeration getServers() {
        // The enumeration is live over the map, so changes made while iterating are not isolated
        // from it.
        return m_servers.elements();
    }


    /**************************************************************************
     * Return the number of servers comprising this cluster.
     *
     *
     **************************************************************************/
    public int getNumberOfServers() {
        return m_servers.size();
    }


    /**************************************************************************
     * Return an enumeration of server names comprising this cluster.
     *
     * @return  Server names
     *
     **************************************************************************/
    public Enumeration getServerNames() {
        // Keys are the stored map keys, which may carry a ":port" suffix, not bare server names.
        return m_servers.keys();
    }


    /**************************************************************************
     * Delete this cluster. This removes all server definitions associated with
     * the cluster.
     *
     * @param dbConn  Database connection.
     *
     * @return  Result of delete operation: true if successful.
     *
     **************************************************************************/
    public boolean delete(AgConnection dbConn)
        throws SQLException, IOException
    {
        // Database rows go first; if this throws, the in-memory servers are kept.
        this.delete(dbConn, m_clusterID);
        m_servers.clear();
        // After this, every method that touches m_servers throws NullPointerException, so the
        // instance must not be used again.
        m_servers = null;

        return true;
    }


    /**************************************************************************
     * Return the metadata for this cluster.
     *
     * @param dbConn  Database connection.
     *
     * @return  Cluster metadata
     *
     **************************************************************************/
    public AgMetaData getMetaData(AgConnection dbConn) {
        AgMetaData cluster;
        AgoServer  server;

        // Locks the map so add and remove callers that also synchronize on it cannot change it
        // mid-walk; Hashtable methods already lock the same object.
        synchronized (m_servers) {
            // Every server entry below reports the cluster's id under "Id", not an id of its own.
            Integer clusterID = new Integer(m_clusterID);

            cluster = new AgMetaData("Cluster");
            cluster.setProperty("Name", m_clusterName);
            cluster.setProperty("Id", clusterID);
            cluster.setProperty("DateCreated", m_dateCreated.toString());
            cluster.setProperty("LastModified", m_lastModified.toString());

            Enumeration e = m_servers.elements();
            while (e.hasMoreElements()) {
                server = (AgoServer) e.nextElement();
                AgMetaData serverMeta = new AgMetaData("ClusterServer");
                serverMeta.setProperty("Name", server.getName());
                serverMeta.setProperty("Id", clusterID);
                serverMeta.setProperty("Host", server.getHost());
                serverMeta.setProperty("Port", new Integer(server.getPort()));
                serverMeta.setProperty("ServerWeight",
                                       new Integer(server.getWeight()));
                // Runs one database query per server while the lock is held.
                serverMeta.setProperty("Protocols",
                    AgoServer.getProtocols(dbConn, m_clusterID, server.getName(), null));
                cluster.appendTail(serverMeta);
            }
        }
        return cluster;
    }

    /**************************************************************************
     * Main lookup function. Performs database lookup for information for the
     * named cluster.
     *
     * @param dbConn  Database connection.
     * @param clusterName  Name of the one cluster to retrieve information for.
     *
     * @return  Cluster information.
     *
     **************************************************************************/
    private static AgoCluster lookupCluster(AgConnection dbConn,
                                            String clusterName)
        throws SQLException
    {
        AgoCluster cluster = null;
        ResultSet  rs = null;
        int        id;
        Timestamp  creation;
        Timestamp  lastMod;

        // Returns the first matching row only; if several clusters share a name, the others are
        // ignored.
        PreparedStatement dbStmt = dbConn.prepareStatement(s_GET_CLUSTER);
        try {
            dbStmt.setString(1, clusterName);
            rs = dbStmt.executeQuery();

            if (rs.next()) {
                id = rs.getInt(1);
                creation = rs.getTimestamp(2);
                lastMod = rs.getTimestamp(3);
                // Returns null when no cluster has that name; the server map starts empty.
                cluster = new AgoCluster(id, clusterName, creation, lastMod);
            }
        } finally {
            if (null != rs)
                rs.close();
            // The result set is closed before the statement, and both close even when the query
            // throws.
            dbStmt.close();
        }

        return cluster;
    }


    /*************************************************************************
     * Single lookup function. Performs database lookup for information for the
     * named cluster.
     *
     * @param dbConn  Database connection.
     * @param clusterName  Name of the one cluster to retrieve information for.
     *
     * @return  Cluster information.
     *
     **************************************************************************/
    public static AgoCluster lookup(AgConnection dbConn, String clusterName)
        throws SQLException
    {
        Hashtable  ht;
        AgoCluster cluster = lookupCluster(dbConn, clusterName);

        // If we found the cluster, go get the servers
        if (null != cluster) {
            ht = AgoServer.lookup(dbConn, cluster.getClusterID());
            // An empty result keeps the existing empty map rather than installing a new one.
            if (ht.size() > 0)
                cluster.setServers(ht);
        }

        return cluster;
    }


    /**************************************************************************
     * Main lookup function. Performs database lookup for information for all
     * defined clusters.
     *
     * @param dbConn  Database connection.
     *
     * @return  Cluster information.
     *
     **************************************************************************/
    public static Hashtable lookup(AgConnection dbConn, boolean getServers)
        throws SQLException
    {
        int        id;
        Timestamp  creation;
        Timestamp  lastMod;
        Hashtable  ht = new Hashtable();
        ResultSet  rs = null;

        Statement dbStmt = dbConn.createStatement();
        try {
            rs = dbStmt.executeQuery(s_GET_ALL_CLUSTERS);
            while (rs.next()) {
                id = rs.getInt(1);
                String name = rs.getString(2);
                creation = rs.getTimestamp(3);
                lastMod = rs.getTimestamp(4);
                AgoCluster cluster = new AgoCluster(id, name, creation, lastMod);
                // Keyed by cluster name, so rows with a duplicate name overwrite each other and
                // only the last one read is kept.
                ht.put(name, cluster);
            }
        } finally {
            if (null != rs)
                rs.close();
            dbStmt.close();
        }

        // If the caller passed false, don't go query for the servers
        if (!getServers)
            return ht;

        // Get to work building up the clusters
        Hashtable  servers;
        Enumeration e = ht.elements();
        while (e.hasMoreElements()) {
            AgoCluster cluster = (AgoCluster) e.nextElement();
            // One query per cluster, run after the cluster result set is closed.
            servers = AgoServer.lookup(dbConn, cluster.getClusterID());
            if (servers.size() > 0)
                cluster.setServers(servers);
        }

        return ht;
    }


    /*************************************************************************
     * Create a new database cluster record.
     *
     * @param dbConn  Database connection.
     * @param clusterName  Name of new cluster.
     * @param tableMeta  Metadata describing database columns, including the
     *                   number of columns.
     *
     * @return  Newly created cluster
     *
     **************************************************************************/
    public static AgoCluster create(AgConnection dbConn, String clusterName,
                                    AgMetaData tableMeta)
        throws  SQLException, DBNotSupportedException,
                InstantiationException,  IllegalAccessException,
                MalformedMetaDataException, IOException
    {
        // Acquire SQL insert syntax from database-specific API. Generate string to insert
        // for the cluster table.
        AgoCluster cluster = null;
        // The SQL text depends on the database; its parameter order follows g_colNames.
        String insertSyntax = PvDatabase.generateInsert(dbConn, g_colNames, g_colValues,
                                                        tableMeta);

        PreparedStatement dbStmt = dbConn.prepareStatement(insertSyntax);
        try {
            // Creation and last-modified times start equal.
            Timestamp now = DBMisc.getTimeStamp(null);

            dbStmt.setString(1, clusterName);
            dbStmt.setTimestamp(2, now);
            dbStmt.setTimestamp(3, now);

            // The cluster is read back only when exactly one row was inserted, so the generated id
            // is known.
            if (1 == dbStmt.executeUpdate())
                cluster = lookupCluster(dbConn, clusterName);
        } finally {
            // If the insert did not affect exactly one row, cluster is still null here and the
            // next line throws NullPointerException.
            dbStmt.close();
        }
        // create the shared properties for this cluster
        PropertiesHelper.getPropertiesHelper(dbConn,cluster.getClusterID(),"_SHARED_");

        return cluster;
    }

    /**************************************************************************
     * Method to allow the cluster statistics to be reset.
     */
    public synchronized long[] getSnapshotStatistics() {

        // Let initialization take care of work.
        m_stats.resetAll(m_stats.getName(), m_stats.getDescription());

        //Set the updated the total number of servers
        m_stats.set(AgoClusterStats.SERVERS_TOTAL, this.getNumberOfServers());

        // Every counter is reset and only the server total is refilled, so the other values come
        // back in their reset state.
        return m_stats.getArrayofValues();
    }

    /**************************************************************************
     * Method to allow individual cluster statistic.
     * @param index identified of statistic
     */
    public synchronized long getSnapshotStatistic(int index) {

        // Let initialization take care of work.
        m_stats.resetAll(m_stats.getName(), m_stats.getDescription());

        //Set the updated the total number of servers
        this.getServers();
        // The call to getServers() above has no effect on the result; only the count is used.
        m_stats.set(AgoClusterStats.SERVERS_TOTAL, this.getNumberOfServers());

        return m_stats.getValue(index);
    }

    /**************************************************************************
     * Gets the cluster names for all server clusters defined in the repository.
     *
     * @param dbConn  Database connection
     *
     * @return  Enumeration of cluster names
     *
     **************************************************************************/
    public static Enumeration getClusterNames(AgConnection dbConn)
        throws SQLException
    {
        Statement dbStmt = dbConn.createStatement();
        try {
            // The result set is not closed here and is only released when the statement closes.
            ResultSet rs = dbStmt.executeQuery(s_GET_CLUSTER_NAMES);
            Vector names = new Vector();
            String name;
            while (rs.next()) {
                name = rs.getString(1);
                names.addElement(name);
            }

            // Names are copied into the Vector first, so the enumeration stays valid after the
            // statement closes.
            return names.elements();
        } finally {
            dbStmt.close();
        }
    }


    /**************************************************************************
     * Delete the indicated cluster from the db.
     *
     * @param dbConn  Database connection.
     * @param clusterID  ID of the cluster to delete
     *
     **************************************************************************/
    public static void delete(AgConnection dbConn, int clusterID)
        throws SQLException, IOException
    {
        PreparedStatement dbStmt = null;
        Statement stmt = null;
        int status;
        boolean abort = true;

        // Both deletes share one transaction, so neither the cluster row nor its server rows are
        // removed alone.
        dbConn.startTransaction();
        try {
            dbStmt = dbConn.prepareStatement(s_DELETE);
            dbStmt.setInt(1, clusterID);
            // A count of zero, meaning no such cluster, is not treated as an error.
            status = dbStmt.executeUpdate();
            dbStmt.close();

            dbStmt = dbConn.prepareStatement(s_DELETE_SERVERS);
            dbStmt.setInt(1, clusterID);
            status = dbStmt.executeUpdate();
            dbStmt.close();
            // Cleared so the finally block does not close it a second time.
            dbStmt = null;

            dbConn.commitTransaction();
            abort = false;
        } finally {
            if (null != dbStmt)
                dbStmt.close();
            // Rolls back when either delete or the commit throws.
            if (abort)
                dbConn.abortTransaction();
        }
        // ok, now delete the properties for this cluster
        if (!abort) {
            // Property cleanup runs outside the transaction and only after the commit succeeds; if
            // it fails, the rows are already gone.
            PropertiesHelper.dissolveCluster(dbConn, clusterID);
        }

    }
}
