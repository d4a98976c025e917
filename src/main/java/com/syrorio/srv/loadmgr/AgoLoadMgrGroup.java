/*
 * Keeps an in-memory copy of one row of the AgLoadMgrGroup table, together with the load managers
 * that belong to it, and moves that data between the database and callers. The static lookup and
 * create methods read or insert group rows and build instances through the private constructor.
 * They then fill each group's load-manager table from AgoLoadMgr.lookup. Instance methods add and
 * remove load managers in both that table and the database, and getMetaData turns a loaded group
 * into an AgMetaData tree. The static delete removes a group and its load managers by ID without
 * touching any instance.
 */
package com.syrorio.srv.loadmgr;

import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

public class AgoLoadMgrGroup
{
    public  static final String s_TabLoadMgrGroup = "AgLoadMgrGroup";

    public  static final String  s_ColLMGroupID      = "LMGroupID";
    public  static final String  s_ColLMGroupName    = "LMGroupName";
    public  static final String  s_ColDateCreated    = "DateCreated";
    public  static final String  s_ColLastModified   = "LastModified";
    public  static final String  s_ColDPGroupID      = "DPGroupID";

    /**
     * The order of these columns fixes the parameter indexes that create binds: 1 is the name, 2
     * the dispatcher group ID, 3 the creation time and 4 the last-modified time. LMGroupID is not
     * inserted, so create reads the row back by name to learn it.
     */
    private static String [] g_colNames = {
        s_ColLMGroupName,
        s_ColDPGroupID,
        s_ColDateCreated, 
        s_ColLastModified,
    };

    /**
     * Holds one "?" placeholder per entry of g_colNames, so the two arrays must keep the same
     * length and order.
     */
    private static String [] g_colValues = {
        "?",
        "?",
        "?",
        "?",
    };

    private int              m_lmGroupID;
    private String           m_lmGroupName;
    private int              m_dpGroupID;
    private Timestamp        m_dateCreated;
    private Timestamp        m_lastModified;
    /**
     * Holds this group's load managers, keyed by the string they were stored under. It starts
     * empty and stays empty when the database returns none.
     */
    private Hashtable        m_loadMgrs = new Hashtable();
    
    private static final String s_DELETE_GROUP =
        "DELETE FROM " + s_TabLoadMgrGroup + " WHERE " + s_ColLMGroupID + "=?";

    private static final String s_DELETE_LOAD_MGRS =
        "DELETE FROM AgLoadMgr WHERE " + s_ColLMGroupID + "=?";

    private static final String s_GET_LMGROUP = 
        "SELECT " + s_ColLMGroupID + ", " + s_ColDPGroupID + ", " + s_ColDateCreated + ", " + 
        s_ColLastModified + " FROM " + s_TabLoadMgrGroup + " WHERE " + s_ColLMGroupName + "=?";

    private static final String s_GET_ALL_LOADMGR_GROUPS = 
        "SELECT " + s_ColLMGroupID + ", " + s_ColLMGroupName + ", " + s_ColDPGroupID + ", " + 
        s_ColDateCreated + ", " + s_ColLastModified + " FROM " + s_TabLoadMgrGroup;

    private AgoLoadMgrGroup()
    {}

    private AgoLoadMgrGroup( int lmGroupID, String lmGroupName, Timestamp dateCreated, 
                             Timestamp lastMod, int dpGroupID )
    {
        m_lmGroupID   = lmGroupID;
        m_lmGroupName = lmGroupName;
        m_dpGroupID   = dpGroupID;
        m_dateCreated = dateCreated;
        m_lastModified= lastMod;
    }

    /**
     * Inserts the new load manager row first and only then caches it, so a failing insert leaves
     * the table unchanged. The entry is stored under loadMgr.getName(), while get and remove
     * lowercase their argument, so a later lookup finds it only if that key is lowercase.
     */
    public AgoLoadMgr add(AgConnection dbConn, String lmName, int lmPort) 
                          throws SQLException, RemoteException, MalformedURLException,
                                 NotBoundException, IOException
    {
        AgoLoadMgr loadMgr = new AgoLoadMgr( m_lmGroupID, lmName, lmPort );
        loadMgr.insert( dbConn );
    
        m_loadMgrs.put( loadMgr.getName(), loadMgr );
        return loadMgr;
    }

    public AgoLoadMgr get( String lmName )
    {
        return (AgoLoadMgr)m_loadMgrs.get( lmName.toLowerCase() );
    }

    /**
     * Builds the key as the lowercased name, a colon and the port; for example, ("Host1", 8080)
     * looks up "host1:8080".
     */
    public AgoLoadMgr get( String lmName, int lmPort )
    {
        StringBuffer buf = new StringBuffer( lmName.toLowerCase() );
        buf.append( ":" ); buf.append( lmPort );
        return (AgoLoadMgr)m_loadMgrs.get( buf.toString() );
    }

    /**
     * Drops the entry from the table before deleting its row, so if delete throws, the entry is
     * gone from memory but may remain in the database. When no entry matches, it returns null
     * without touching the database.
     */
    public AgoLoadMgr remove(AgConnection dbConn, String lmName) throws SQLException
    {
        AgoLoadMgr loadMgr = (AgoLoadMgr)m_loadMgrs.remove( lmName.toLowerCase() );
        if ( null != loadMgr )
            loadMgr.delete( dbConn );

        return loadMgr;
    }

    public AgoLoadMgr remove(AgConnection dbConn, String lmName, int lmPort) throws SQLException
    {
        StringBuffer buf = new StringBuffer( lmName.toLowerCase() );
        buf.append( ":" ); buf.append( lmPort );
        // The one-argument remove lowercases the composed key again, which leaves it unchanged.
        return this.remove( dbConn, buf.toString() );
    }

    private void setLastModified()
    {
        m_lastModified = DBMisc.getTimeStamp(null);
    }

    private void setLastModified( Timestamp lastModified )
    {
        m_lastModified = lastModified;
    }

    /**
     * Replaces the whole table rather than merging into it.
     */
    private void setLoadMgrs( Hashtable loadMgrs )
    {
        m_loadMgrs = loadMgrs;
    }

    public int getSize()
    {
       return m_loadMgrs.size();
    }

    public int getGroupID()
    {
        return m_lmGroupID;
    }

    public String getGroupName()
    {
        return m_lmGroupName;
    }

    public int getDispatcherGroupID()
    {
        return m_dpGroupID;
    }

    /**
     * Deletes the group row, and then every AgLoadMgr row with the same group ID, inside one
     * transaction.
     */
    public static  void delete( AgConnection dbConn, int groupID ) 
        throws SQLException
    {
        PreparedStatement   dbStmt = null;
        // Stays true until the commit succeeds, so an exception from either delete or from the
        // commit makes the finally block abort the transaction.
        boolean             abort  = true;

        dbConn.startTransaction();
        try
        {
            dbStmt = dbConn.prepareStatement( s_DELETE_GROUP );
            dbStmt.setInt( 1, groupID );
            dbStmt.executeUpdate();
            dbStmt.close();

            dbStmt = dbConn.prepareStatement( s_DELETE_LOAD_MGRS );
            dbStmt.setInt( 1, groupID );
            dbStmt.executeUpdate();
            dbStmt.close();
            // Cleared so that the finally block does not close the second statement again.
            dbStmt = null;

            dbConn.commitTransaction();
            abort = false ;
        }
        finally
        {
            if ( null != dbStmt )
                dbStmt.close();

            if ( abort )
            {
                dbConn.abortTransaction();
            }
        }
    }

    public Enumeration getLoadMgrs()
    {
        return m_loadMgrs.elements();
    }

    public Enumeration getLoadMgrNames()
    {
        return m_loadMgrs.keys();
    }

     /**
      * Builds a LoadMgrGroup node holding the group's name, ID, dispatcher group ID and both
      * timestamps as strings. It appends one LoadMgr child per cached load manager, in table
      * enumeration order. Both timestamps must be non-null, since toString is called on them.
      */
     public AgMetaData getMetaData()
     {
         AgMetaData lmgrGroup ;
         // Holding the table's lock while enumerating stops add and remove, whose Hashtable calls
         // take the same lock, from changing the table mid-walk.
         synchronized( m_loadMgrs )
         {
             Integer ID = new Integer( m_lmGroupID );

             lmgrGroup = new AgMetaData( "LoadMgrGroup" );
             lmgrGroup.setProperty( "Name", m_lmGroupName );
             lmgrGroup.setProperty( "Id",   ID );
             lmgrGroup.setProperty( "DispatcherGroupID", new Integer( m_dpGroupID ) ) ;
             lmgrGroup.setProperty( "DateCreated", m_dateCreated.toString() );
             lmgrGroup.setProperty( "LastModified",m_lastModified.toString() );

             Enumeration e = m_loadMgrs.elements();
             while( e.hasMoreElements() )
             {
                 AgoLoadMgr lmgr  = (AgoLoadMgr)e.nextElement();
                 AgMetaData lmgrMeta = new AgMetaData( "LoadMgr" );
                 lmgrMeta.setProperty( "Name", lmgr.getName() );
                 // Each child's Id is the group ID, not an ID of its own.
                 lmgrMeta.setProperty( "Id",    ID  );
                 lmgrMeta.setProperty( "Host", lmgr.getHost() );
                 lmgrMeta.setProperty( "Port", new Integer( lmgr.getPort() ) );

                 lmgrGroup.appendTail( lmgrMeta );
             }
         }

         return lmgrGroup;
     }

    /**
     * Reads only the first matching row and returns null when no group has this name. The group's
     * load-manager table is left empty.
     */
    private static AgoLoadMgrGroup lookupGroup( AgConnection dbConn, 
                                                String       lmGroupName ) 
        throws SQLException
    {
        AgoLoadMgrGroup lmGroup = null;
        ResultSet    rs    = null;
        PreparedStatement dbStmt = dbConn.prepareStatement(s_GET_LMGROUP);
        try
        {
            dbStmt.setString(1, lmGroupName );
            rs = dbStmt.executeQuery();
            while( rs.next() )
            {
                int id   = rs.getInt(1);
                int idDP = rs.getInt(2);
                Timestamp creation = rs.getTimestamp(3);
                Timestamp lastMod  = rs.getTimestamp(4);

                lmGroup = new AgoLoadMgrGroup( id, lmGroupName, creation, lastMod, idDP );
                break;
            }
        } 
        finally 
        {
            if (null != rs )
                rs.close();

            if ( null != dbStmt )
                dbStmt.close();
        }

        return lmGroup;
    }

    public static AgoLoadMgrGroup lookup( AgConnection dbConn, 
                                          String  lmGroupName ) 
        throws SQLException, RemoteException, MalformedURLException,
               NotBoundException, IOException
    {
        // Returns null when the name matches no group; otherwise a second query loads the group's
        // load managers.
        AgoLoadMgrGroup lmGroup = lookupGroup( dbConn, lmGroupName );

        if ( null != lmGroup )
        {
            Hashtable ht = AgoLoadMgr.lookup( dbConn, lmGroup.getGroupID() );
            // An empty result keeps the existing empty table instead of installing the returned
            // one.
            if ( ht.size() > 0 )
                lmGroup.setLoadMgrs( ht );
        }

        return lmGroup;
    }


    /**
     * Returns every group keyed by its name; if two rows share a name, the later row replaces the
     * earlier one. With getLoadMgrs false, the groups come back with empty load-manager tables.
     */
    public static Hashtable lookup(AgConnection dbConn, 
                                   boolean      getLoadMgrs ) 
        throws SQLException, RemoteException, MalformedURLException,
               NotBoundException, IOException
    {
        Hashtable  ht = new Hashtable();
        ResultSet    rs   = null;
        Statement dbStmt = dbConn.createStatement();

        try
        {
            rs = dbStmt.executeQuery( s_GET_ALL_LOADMGR_GROUPS );
            while( rs.next() )
            {
                int      id   = rs.getInt(1);
                String   name = rs.getString(2);
                int      idDP = rs.getInt(3);
                Timestamp creation = rs.getTimestamp(4);
                Timestamp lastMod  = rs.getTimestamp(5);
                AgoLoadMgrGroup group = new AgoLoadMgrGroup( id, name, creation, lastMod, idDP );

                ht.put( name, group );
            }

        } 
        finally 
        {
            if (null != rs )
                rs.close();

            dbStmt.close();
        }

        // Load managers are fetched only after the group result set and statement are closed, with
        // one AgoLoadMgr.lookup query per group.
        if ( !getLoadMgrs )
            return ht;

        Enumeration e = ht.elements();
        while( e.hasMoreElements() )
        {
            AgoLoadMgrGroup group = (AgoLoadMgrGroup)e.nextElement();
            Hashtable lmgrs = AgoLoadMgr.lookup( dbConn, group.getGroupID() );

            if ( lmgrs.size() > 0 )
                group.setLoadMgrs( lmgrs );
        }

        return ht;
    }

    /**
     * The insert SQL comes from PvDatabase.generateInsert, using the column and placeholder arrays
     * plus meta_data. The same current timestamp is bound to both the creation and last-modified
     * columns.
     */
    public static AgoLoadMgrGroup 
        create( AgConnection dbConn, String lmGrpName, int dPGrpId, AgMetaData meta_data ) 
        throws SQLException, DBNotSupportedException, InstantiationException, 
               IllegalAccessException, MalformedMetaDataException
    {
        AgoLoadMgrGroup     lmGroup    = null;
        String              insertSyntax = null;

        insertSyntax = PvDatabase.generateInsert( dbConn, g_colNames, g_colValues, meta_data );
        PreparedStatement dbStmt = dbConn.prepareStatement( insertSyntax );

        try
        {
            Timestamp now = DBMisc.getTimeStamp(null);

            dbStmt.setString(1, lmGrpName);
            dbStmt.setInt(2,    dPGrpId  );
            dbStmt.setTimestamp(3, now);
            dbStmt.setTimestamp(4, now);

            // The new group is read back by name, which supplies its ID, only when exactly one row
            // was inserted; any other count returns null.
            if ( 1 == dbStmt.executeUpdate() )
            {
                lmGroup = lookupGroup( dbConn, lmGrpName );
            }

        } 
        finally 
        {
            if ( null != dbStmt )
                dbStmt.close();
        }

        return lmGroup;
    }

    /**
     * Prints the text of the group lookup query.
     */
    public static void main(String[] args) {
        System.out.println( "==> : " + s_GET_LMGROUP );

    }

}
