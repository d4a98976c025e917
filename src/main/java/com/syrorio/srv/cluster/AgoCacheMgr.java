package com.syrorio.srv.cluster;

import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * One cache manager row of AgCacheMgr, identified by group ID, host and port.
 */
public class AgoCacheMgr
{
   // Table information
   public static final String s_TabCacheMgr      = "AgCacheMgr";
   public static final String s_ColCMGroupID     = "CMGroupID";
   public static final String s_ColCMHost        = "CMHost";
   public static final String s_ColCMPort        = "CMPort";

   // Default cache manager set up information
   public static final int g_defaultCacheMgrPort = 5432;
   /**
    * A port of -1, passed in or read from the table, is replaced by g_defaultCacheMgrPort.
    */
   public static final int g_defaultValue        = -1;
   
   private int m_cmGroupID;
   private String m_cmHost;
   private int m_cmPort;
   /**
    * Lower-cased "host:port" key used by the group's Hashtable; the port part is the resolved
    * port, not -1.
    */
   private String m_name;

   private static final String s_INSERT =
         "INSERT INTO AgCacheMgr (CMGroupID, CMHost, CMPort) VALUES (?, ?, ?)";
   private static final String s_DELETE =
         "DELETE FROM AgCacheMgr WHERE CMGroupID=? AND CMHost=? AND CMPort=?";
   private static final String s_GET_CACHE_MGRS =
         "SELECT CMHost, CMPort FROM AgCacheMgr WHERE CMGroupID=?";

   public AgoCacheMgr(int groupID, String host, int port)
   {
      m_cmGroupID = groupID;
      m_cmHost    = host;
      // Example: host "Node1" with port -1 gives m_cmPort 5432 and name "node1:5432".
      m_cmPort    = (g_defaultValue == port) ? g_defaultCacheMgrPort : port;
      // host must not be null; toLowerCase would throw a NullPointerException.
      StringBuffer buf = new StringBuffer(host.toLowerCase());
      buf.append(":");
      buf.append(m_cmPort);
      m_name = buf.toString();
      buf = null;
   }

   public String getHost() { return m_cmHost; }
   
   public String getName() { return  m_name; }
   
   public String getURI()
   {
      return new StringBuffer("rmi://").append(m_name).toString();
   }
   
   public int getPort() { return m_cmPort; }

   // instance methods

   /**
    * Adds the cache manager to the database.
    *
    * @param dbConn The connection to the database.
    *
    * @throws SQLException      Any database error.
    */

   public boolean insert(AgConnection dbConn) throws SQLException
   {
      // Returns true only when exactly one row was inserted.
      int status;
      PreparedStatement dbStmt = dbConn.prepareStatement(s_INSERT);
      try
      {
         // Set the information in the statement
         dbStmt.setInt(1, m_cmGroupID);
         dbStmt.setString(2, m_cmHost);
         dbStmt.setInt(3, m_cmPort);

         // do the update.
         status = dbStmt.executeUpdate();

         // Check the status
         return (1 == status);
      }
      finally
      {
         if (null != dbStmt) {
            dbStmt.close();
         }
      }
   }

   /**
    * Deletes the cache manager from the database.
    *
    * @param dbConn The connection to the database.
    *
    * @return boolean true = rows affected, false = rows not
    *         affected.
    * @throws SQLException      Any database error.
    */

   public boolean delete(AgConnection dbConn) throws SQLException
   {
      int status;
      // The row is matched on the original-case host, not the lower-cased name, so the host must
      // match the stored value exactly.
      PreparedStatement dbStmt = dbConn.prepareStatement(s_DELETE);

      try
      {
         // Set the group ID in the statement
         dbStmt.setInt(1, m_cmGroupID);
         dbStmt.setString(2, m_cmHost);
         dbStmt.setInt(3, m_cmPort);

         // do the update.
         status = dbStmt.executeUpdate();

         // Check the status
         return (1 == status);
      }
      finally
      {
         if (null != dbStmt) {
            dbStmt.close();
         }
      }
   }

   /**
    * String representation
    */

   public String toString()
   {
      // Uses the host as given, unlike getName; example: group 3, host "Node1", port 5432 gives
      // "3$Node1:5432".
      StringBuffer buf = new StringBuffer(String.valueOf(m_cmGroupID));
      buf.append("$");
      buf.append(m_cmHost);
      buf.append(":");
      buf.append(m_cmPort);
      return buf.toString();
   }

   /**
    * Looks up a table of cache managers
    *
    * @param dbConn    AgConnection.
    * @param groupID   Group ID of the cache managers
    *
    * @return Hashtable containing all cache managers of the desired group.
    *
    * @throws SQLException if a database error occurs.
    */

   public static Hashtable lookup(AgConnection dbConn, int groupID)
      throws SQLException
   {
      ResultSet rs = null;
      Hashtable group = new Hashtable();

      PreparedStatement dbStmt = dbConn.prepareStatement(s_GET_CACHE_MGRS);
      try
      {
         // Set the key values
         dbStmt.setInt(1, groupID);

         // Generate a list of members of the group
         rs = dbStmt.executeQuery();
         // Rows that reduce to the same lower-cased "host:port" overwrite each other, so the table
         // can hold fewer entries than there are rows.
         while (rs.next())
         {
            // 1. CMHost
            String host = rs.getString(1);

            // 2. CMPort
            int port = rs.getInt(2);

            // Instantiate a cache manager and add it to the group
            AgoCacheMgr cmgr = new AgoCacheMgr(groupID, host, port);
            group.put(cmgr.getName(), cmgr);
         }
         // An empty table, not null, is returned when the group has no managers.
         return group;
      }
      finally
      {
         if (null != rs) {
            rs.close();
         }
         if (null != dbStmt) {
            dbStmt.close();
         }
      }
   }
}
