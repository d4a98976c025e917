package com.syrorio.srv.cluster;

import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.sql.AgConnection;

import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named group of cache managers, the in-memory copy of an AgCacheMgrGroup row plus its
 * AgCacheMgr rows, keyed by lower-cased "host:port".
 */
public class AgoCacheMgrGroup
{
   // Table information
   public static final String s_TabCacheMgrCroup = "AgCacheMgrGroup";
   public static final String s_ColCMGroupID     = "CMGroupID";
   public static final String s_ColCMGroupName   = "CMGroupName";
   public static final String s_ColCMGroupSize   = "CMGroupSize";
   public static final String s_ColDateCreated   = "DateCreated";
   public static final String s_ColLastModified  = "LastModified";

   /**
    * Column order must match the parameter indexes set in create(): name, size, created date, last
    * modified date.
    */
   private static String[] g_colNames = new String[] {
      s_ColCMGroupName, s_ColCMGroupSize, s_ColDateCreated,
      s_ColLastModified
   };
   private static String[] g_colValues = new String[] {
      "?", "?", "?", "?"
   };

   private int m_cmGroupID;
   private String m_cmGroupName;
   private int m_cmGroupSize;
   private Timestamp m_dateCreated;
   private Timestamp m_lastModified;
   /**
    * Starts empty, so a group with no manager rows enumerates nothing instead of failing.
    */
   private Hashtable m_cacheMgrs = new Hashtable();

   // Select cache groups from the table
   private static final String s_GET_CACHEMGR_GROUP =
         "SELECT CMGroupID, CMGroupSize, DateCreated, LastModified FROM AgCacheMgrGroup WHERE CMGroupName=?";
   private static final String s_GET_ALL_CACHEMGR_GROUPS =
         "SELECT CMGroupID, CMGroupName, CMGroupSize, DateCreated, LastModified FROM AgCacheMgrGroup";

   // Delete cache records from the table
   private static final String s_DELETE_GROUP =
         "DELETE FROM AgCacheMgrGroup WHERE CMGroupID=?";
   private static final String s_DELETE_CACHE_MGRS =
         "DELETE FROM AgCacheMgr WHERE CMGroupID=?";

   // Constructor
   private AgoCacheMgrGroup() { }

   // Constructor
   private AgoCacheMgrGroup(int cmGroupID, String cmGroupName, int cmGroupSize, Timestamp dateCreated, Timestamp lastModified)
   {
      m_cmGroupID = cmGroupID;
      m_cmGroupName = cmGroupName;
      m_cmGroupSize = cmGroupSize;
      m_dateCreated = dateCreated;
      m_lastModified = lastModified;
   }

   // instance methods

   /**
    * Adds cache manager to group
    */

   public AgoCacheMgr add(AgConnection dbConn, String cmHost, int cmPort) throws SQLException
   {
      // The insert result is ignored; the manager is added to the table and counted even if no row
      // was written.
      AgoCacheMgr cmgr = new AgoCacheMgr(m_cmGroupID, cmHost, cmPort);
      cmgr.insert(dbConn);

      // Add to list
      m_cacheMgrs.put(cmgr.getName(), cmgr);
      // Only the in-memory size changes; CMGroupSize in the database is not updated here.
      ++m_cmGroupSize;
      return cmgr;
   }

   /**
    * Retrieves the cache manager from the group
    */

   public AgoCacheMgr get(String cacheMgr)
   {
      // The key is lower-cased to match getName; the caller must pass "host:port" including the
      // resolved port.
      return (AgoCacheMgr) m_cacheMgrs.get(cacheMgr.toLowerCase());
   }
   
   public AgoCacheMgr get(String cacheMgr, int cachePort)
   {
      StringBuffer buf = new StringBuffer(cacheMgr.toLowerCase());
      buf.append(":"); buf.append(cachePort);
      return (AgoCacheMgr) m_cacheMgrs.get(buf.toString());
   }

   /**
    * Removes the cache manager from the group
    */

   public AgoCacheMgr remove(AgConnection dbConn, String cacheMgr) throws SQLException
   {
      // The row is deleted only when the key was found in memory; the delete result is not checked
      // before the size is decreased.
      AgoCacheMgr cmgr = (AgoCacheMgr) m_cacheMgrs.remove(cacheMgr.toLowerCase());
      if (null != cmgr) {
         cmgr.delete(dbConn);
         --m_cmGroupSize;
      }
      return cmgr;
   }
   
   public AgoCacheMgr remove(AgConnection dbConn, String cacheMgr, int cachePort) throws SQLException
   {
      StringBuffer buf = new StringBuffer(cacheMgr.toLowerCase());
      buf.append(":"); buf.append(cachePort);
      return remove(dbConn, buf.toString());      
   }

   /**
    * Updates last modified value
    */

   private void setLastModified()
   {
      m_lastModified = DBMisc.getTimeStamp(null);
   }
   
   private void setLastModified(Timestamp lastModified)
   {
      m_lastModified = lastModified;
   }
   
   private void setCacheMgrs(Hashtable cacheMgrs)
   {
      // The table is cloned, so later changes to the passed table do not affect the group; the
      // size is then taken from the table, not from the stored column.
      m_cacheMgrs = (Hashtable) cacheMgrs.clone();
      m_cmGroupSize = m_cacheMgrs.size();
   }

   /**
    * Returns size of cluster
    */

   public int getSize() { return m_cmGroupSize; }

   public int getGroupID() { return m_cmGroupID; }

   public String getGroupName() { return m_cmGroupName; }

   /**
    * Deletes the cache manager group from the database.
    *
    * @param dbConn The connection to the database.
    *
    * @return boolean always true.
    * @throws SQLException      Any database error.
    */

   public boolean delete(AgConnection dbConn) throws SQLException
   {
      // Delete groups and cache managers
      AgoCacheMgrGroup.delete(dbConn, m_cmGroupID);

      // Update in-memory values
      m_cacheMgrs.clear(); m_cacheMgrs = null;
      // m_cacheMgrs is set to null above, so after delete() the get, add, remove, getCacheMgrs,
      // dump and getMetaData methods throw a NullPointerException.
      m_cmGroupSize = 0;
      m_lastModified = DBMisc.getTimeStamp(null);
      return true;
   }

   /**
    * Returns an Enumeration object.
    *
    * @return Enumeration. See the java.util.Hashtable.elements
    *         method for more documentation.
    */

   public Enumeration getCacheMgrs()
   {
      return m_cacheMgrs.elements();
   }

   /**
    * Returns an Enumeration object.
    *
    * @return Enumeration. See the java.util.Hashtable.keys method
    *         for more documentation.
    */

   public Enumeration getCacheMgrNames()
   {
      return m_cacheMgrs.keys();
   }

   public void dump(PrintStream out)
   {
      int i = 1;
      out.println("++ Cache Manager Group : [" + m_cmGroupID + "] " + m_cmGroupName);
      out.println("   Creation Date       : " + m_dateCreated);
      out.println("   Last Modified Date  : " + m_lastModified);
      Enumeration e = m_cacheMgrs.elements();
      while (e.hasMoreElements())
      {
         AgoCacheMgr cmgr = (AgoCacheMgr) e.nextElement();
         out.println(" " + i++ + ".\t" + cmgr.getName());
      }
   }

   public void dump()
   {
      dump(System.out);
   }
   
   public AgMetaData getMetaData()
   {
      AgMetaData cmgrGroup;
      // Locking the table only stops other code that locks the same table; Hashtable methods lock
      // it on their own, which covers the enumeration here.
      synchronized(m_cacheMgrs) {
          Integer ID = new Integer(m_cmGroupID);
          cmgrGroup = new AgMetaData("CacheMgrGroup");
          cmgrGroup.setProperty("Name", m_cmGroupName);
          cmgrGroup.setProperty("Id", ID);
          // Throws a NullPointerException if either stored timestamp is null.
          cmgrGroup.setProperty("DateCreated", m_dateCreated.toString());
          cmgrGroup.setProperty("LastModified", m_lastModified.toString());
          Enumeration e = m_cacheMgrs.elements();
          while (e.hasMoreElements()) {
             AgoCacheMgr cmgr = (AgoCacheMgr) e.nextElement();
             AgMetaData cmgrMeta = new AgMetaData("CacheMgr");
             cmgrMeta.setProperty("Name", cmgr.getName());
             // Every child gets the group ID as its Id, because AgoCacheMgr has no ID of its own.
             cmgrMeta.setProperty("Id", ID);
             cmgrMeta.setProperty("Host", cmgr.getHost());
             cmgrMeta.setProperty("Port", new Integer(cmgr.getPort()));
             cmgrGroup.appendTail(cmgrMeta);
          }
      }
      return cmgrGroup;
   }

   /**
    * Looks up a cache manager group
    *
    * @param dbConn        AgConnection.
    * @param cmGroupName   Name of cache manager group
    *
    * @return cache manager group
    *
    * @throws SQLException if a database error occurs.
    */

   private static AgoCacheMgrGroup lookupGroup(AgConnection dbConn, String cmGroupName)
      throws SQLException
   {
      AgoCacheMgrGroup cacheMgrGroup = null;

      // Initialize
      ResultSet rs = null;

      PreparedStatement dbStmt = dbConn.prepareStatement(s_GET_CACHEMGR_GROUP);
      try
      {
         // Set the key values
         dbStmt.setString(1, cmGroupName);

         // Execute
         rs = dbStmt.executeQuery();

         // Go through the query results
         if (rs.next())
         {
            // 1. CMGroupID
            int id = rs.getInt(1);

            // 2. CMGroupSize
            int size = rs.getInt(2);

            // 3. DateCreated
            Timestamp creation = rs.getTimestamp(3);

            // 4. LastModified
            Timestamp lastMod = rs.getTimestamp(4);

            // Instantiate a cache manager group to return
            cacheMgrGroup = new AgoCacheMgrGroup(id, cmGroupName, size,
                        creation, lastMod);
         }
         // Null when no row has that name; when more than one row matches, only the first one read
         // is used.
         return cacheMgrGroup;
      }
      finally
      {
         // close result sets and prepared statements
         if (null != rs) {
            rs.close();
         }
         if (null != dbStmt) {
            dbStmt.close();
         }
      }
   }

   /**
    * Lookup a cache manager group including all related cache managers
    *
    * @param dbConn        AgConnection.
    * @param cmGroupName   Name of cache manager group to look up
    *
    * @return cache manager group
    *
    * @throws SQLException if a database error occurs.
    */

   public static AgoCacheMgrGroup lookup(AgConnection dbConn, String cmGroupName)
      throws SQLException
   {
      // Get the group
      AgoCacheMgrGroup cacheMgrGroup = lookupGroup(dbConn, cmGroupName);

      // Get cache manager list for group
      if (null != cacheMgrGroup) {
         Hashtable ht = AgoCacheMgr.lookup(dbConn, cacheMgrGroup.getGroupID());
         // With no manager rows the group keeps its empty table and the size read from the
         // database, so getSize may not match the number of entries.
         if (ht.size() > 0) {
            cacheMgrGroup.setCacheMgrs(ht);
         }
      }
      return cacheMgrGroup;
   }

   /**
    * Looks up a table of managers
    *
    * @param dbConn         AgConnection.
    * @param getCacheMgrs   Boolean determines whether to retrieve the
    *                       cache managers of a group as well (true) or
    *                       just the cache manager group information (false)
    *
    * @return Hashtable containing all available cache manager groups.
    *
    * @throws SQLException if a database error occurs.
    */

   public static Hashtable lookup(AgConnection dbConn, boolean getCacheMgrs)
      throws SQLException
   {
      // Initialize
      Hashtable ht = new Hashtable();
      ResultSet rs = null;

      Statement dbStmt = dbConn.createStatement();
      try
      {
         rs = dbStmt.executeQuery(s_GET_ALL_CACHEMGR_GROUPS);
         while (rs.next())
         {
            // Read all column's information
            // 1. CMGroupID
            int id = rs.getInt(1);

            // 2. CMGroupName
            String name = rs.getString(2);

            // 3. CMGroupSize
            int size = rs.getInt(3);

            // 4. DateCreated
            Timestamp creation = rs.getTimestamp(4);

            // 5. LastModified
            Timestamp lastMod = rs.getTimestamp(5);

            // Instantiate a new group info
            AgoCacheMgrGroup group = new AgoCacheMgrGroup(id, name, size, creation, lastMod);
            // Groups with the same name overwrite each other, so only the last row read is kept.
            ht.put(name, group);
         }
      }
      finally
      {
         if (null != rs) {
            rs.close();
         }
         dbStmt.close();
      }
      // Without managers, every group keeps the size stored in the database and an empty table.
      if (!getCacheMgrs) {
         return ht;
      }

      // Get the information from associated cache managers
      Enumeration e = ht.elements();
      while (e.hasMoreElements())
      {
         AgoCacheMgrGroup group = (AgoCacheMgrGroup) e.nextElement();
         // One query per group on the same connection, run after the group result set is closed.
         Hashtable cmgrs = AgoCacheMgr.lookup(dbConn, group.getGroupID());
         if (cmgrs.size() > 0) {
            group.setCacheMgrs(cmgrs);
         }
      }
      return ht;
   }

   /**
    * Creates a cache manager group
    *
    * @param dbConn       database connection
    * @param cmGroupName  name of cache manager group to create
    * @param tableMeta    table metadata
    *
    * @return a cache manager group object
    */

   public static AgoCacheMgrGroup create(
         AgConnection dbConn, String cmGroupName,
         AgMetaData tableMeta)
      throws SQLException,
         DBNotSupportedException,
         java.lang.InstantiationException,
         java.lang.IllegalAccessException,
         MalformedMetaDataException
   {
      AgoCacheMgrGroup cacheMgrGroup = null;

      // Generate insert syntax
      String insertSyntax = PvDatabase.generateInsert(dbConn, g_colNames,
                  g_colValues, tableMeta);

      // The insert statement is built for the database behind tableMeta, so the parameters are set
      // by position in g_colNames order.
      PreparedStatement dbStmt = dbConn.prepareStatement(insertSyntax);
      try
      {
         // Initialize some parameters
         Timestamp now = DBMisc.getTimeStamp(null);
         dbStmt.setString(1, cmGroupName);
         // A new group starts with size 0 and the same creation and last modified time.
         dbStmt.setInt(2, 0);
         dbStmt.setTimestamp(3, now);
         dbStmt.setTimestamp(4, now);

         // Execute
         if (1 == dbStmt.executeUpdate()) {
            // Finally, return the just created group
            cacheMgrGroup = lookupGroup(dbConn, cmGroupName);
         }
         // Null when the insert did not affect exactly one row; otherwise the group is read back
         // to get its database ID.
         return cacheMgrGroup;
      }
      finally
      {
         if (null != dbStmt) {
            dbStmt.close();
         }
      }
   }
   /**
    * Delete group ID and relevant records in other tables.
    *
    * @param dbConn       database connection
    * @param groupID      ID of group to delete
    *
    */

   public static void delete(AgConnection dbConn, int groupID)
      throws SQLException
   {
      PreparedStatement dbStmt = null;
      boolean abort = true;

      // Both deletes run in one transaction, so either both tables change or neither does.
      dbConn.startTransaction();
      try
      {
         // Delete group
         int status;
         dbStmt = dbConn.prepareStatement(s_DELETE_GROUP);
         dbStmt.setInt(1, groupID);
         status = dbStmt.executeUpdate();
         dbStmt.close();

         // Delete cache managers
         dbStmt = dbConn.prepareStatement(s_DELETE_CACHE_MGRS);
         dbStmt.setInt(1, groupID);
         status = dbStmt.executeUpdate();
         dbStmt.close();
         // Cleared so the finally block does not close a statement that is already closed.
         dbStmt = null;

         // Finally, commit the transaction
         dbConn.commitTransaction();
         // Reached only after the commit; any exception before it leaves abort true so the
         // transaction is rolled back.
         abort = false;
      } finally {
         if (null != dbStmt) {
            dbStmt.close();
         }
         if (abort) {
            // Transaction was not committed, abort
            dbConn.abortTransaction();
         }
      }
   }
}
