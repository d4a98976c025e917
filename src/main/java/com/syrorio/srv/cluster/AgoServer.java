/*
 * Models one row of the AgServer table (cluster id, host, port, weight) and works out which
 * protocols to use to reach a server. The constructor normalizes the port and builds a lowercase
 * lookup name. insert and delete write that same row through prepared statements, and lookup reads
 * all rows of a cluster back into a table keyed by that name. getProtocols is static and derives
 * its list only from server property metadata, either passed in or fetched through
 * PropertiesHelper. The caller owns the AgConnection; each method closes only the statements and
 * result sets it opens.
 */
package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server class in charge of maintaining the information for the servers
 * that form a cluster.
 */
public class AgoServer
   {
   /****************** DEFINITIONS *****************************************/
   public static final String s_TabServer          = "AgServer";
   /**
    * These column names are spliced into the SQL strings below, so renaming one changes every
    * statement that uses it.
    */
   public static final String s_ColClusterID       = "ClusterID";
   public static final String s_ColServerHost      = "ServerHost";
   public static final String s_ColServerPort      = "ServerPort";
   public static final String s_ColServerWeight    = "ServerWeight";

   /**
    * A port of -1 (g_defaultValue) or 80 is stored as 80 and left out of the generated name, so
    * both spellings of the default produce the same server key.
    */
   public static final int g_defaultHTTPPort =  80;
   public static final int g_defaultValue   = -1;

   /**
    * Protocol tags returned by getProtocols; whenever it adds an _rt, _des or _admin tag it also
    * makes sure the matching base tag (http, https_rsa or https_dsa) is in the list.
    */
   public static final String s_HTTP="http";
   public static final String s_HTTP_RT="http_rt";
   public static final String s_HTTP_DES="http_des";
   public static final String s_HTTP_ADMIN="http_admin";

   public static final String s_HTTPS="https";
   public static final String s_HTTPS_RSA="https_rsa";
   public static final String s_HTTPS_RSA_RT="https_rsa_rt";
   public static final String s_HTTPS_RSA_DES="https_rsa_des";
   public static final String s_HTTPS_RSA_ADMIN="https_rsa_admin";

   public static final String s_HTTPS_DSA="https_dsa";
   public static final String s_HTTPS_DSA_RT="https_dsa_rt";
   public static final String s_HTTPS_DSA_DES="https_dsa_des";
   public static final String s_HTTPS_DSA_ADMIN="https_dsa_admin";

   /**
    * Property values are compared to this text case-insensitively, so "false" and "FALSE" turn a
    * feature off while any other text, such as "yes" or "0", turns it on.
    */
   public static final String s_false = "false";

   /****************** MEMBER VARIABLES ************************************/
   private int m_clusterID;
   private String m_serverHost;
   private int m_serverPort;
   private int m_serverWeight;
   /**
    * The port suffix is omitted for the default port: host "Web1" with port 8080 gives
    * "web1:8080", with port 80 or -1 it gives "web1".
    */
   private String m_name;    // host:port in lowercase
   /****************** STATIC MEMBERS **************************************/
   private static final String s_INSERT = 
      "INSERT INTO " + s_TabServer +
      " (" + s_ColClusterID +
      ", " + s_ColServerHost +
      ", " + s_ColServerPort +
      ", " + s_ColServerWeight + ")" +
      " VALUES (?, ?, ?, ?)";
   /**
    * The row is matched on all four columns, so a stored row whose weight differs from this
    * object's weight is not removed.
    */
   private static final String s_DELETE = 
      "DELETE FROM " + s_TabServer +
      " WHERE " + s_ColClusterID    + "=? AND " +
                  s_ColServerHost   + "=? AND " +
                  s_ColServerPort   + "=? AND " +
                  s_ColServerWeight + "=?";

   /**
    * Column order here (host, port, weight) is what lookup reads by index 1 to 3.
    */
   private static final String s_GET_CLUSTER_SERVERS     = "SELECT "     +   
                                                                        s_ColServerHost   + 
                                                                     ", " + s_ColServerPort   + 
                                                                     ", " + s_ColServerWeight + 
                                                            " FROM " +  s_TabServer +
                                                            " WHERE " + s_ColClusterID  + "=?";

   /****************** CONSTRUCTOR  ****************************************/
   /**
    * Constructs a new server instance using the given arguments
    * @param clusterID Cluster identifier this server belongs to
    * @param host Host name or IP address
    * @param port Server host TCP port number
    * @param weight Server weight in cluster
    */
   public AgoServer(int clusterID, String host, int port, int weight)
      {
      m_clusterID = clusterID;
      m_serverHost = host;
      m_serverWeight = weight;

      // Only the name is lowercased; m_serverHost keeps the caller's spelling, so getHost and
      // toString show the original case. A null host fails here with NullPointerException.
      StringBuffer buf = new StringBuffer(host.toLowerCase());
      // Example: port -1 becomes 80 with name "web1", while port 8443 stays 8443 and the name
      // becomes "web1:8443".
      if (g_defaultValue == port ||
          g_defaultHTTPPort == port)
         {
         m_serverPort = g_defaultHTTPPort;
         }
      else
         {
         m_serverPort = port;
         buf.append(":");
         buf.append(port);
         }
      m_name = buf.toString();
      buf = null;
      }

   /****************** PUBLIC MEMBER FUNCTIONS *****************************/
   /******************
    * Returns the server host name or IP address
    */
   public String getHost()
      {
      return m_serverHost;
      }
   /******************
    * Returns a unique name generated from server host and port
    * @return String with server name
    */
   public String getName()
      {
      return m_name;
      }
   /******************
    * Returns the server port
    */
   public int getPort()
      {
      return m_serverPort;
      }

   /******************
    * Returns the server weight in the cluster
    */
   public int getWeight()
      {
      return m_serverWeight;
      }
   /******************
    * toString override to get objects content as string representation
    */
   public String toString()
      {
      // Unlike getName, this always includes the port and keeps the host's case: cluster 3, host
      // "Web1", port -1 gives "3$Web1:80".
      StringBuffer buf = new StringBuffer ();
      buf.append (m_clusterID);
      buf.append ('$');
      buf.append (m_serverHost);
      buf.append (':');
      buf.append (m_serverPort);
      return buf.toString();
      }

   /******************
    * Returns a list of protocols that should be used to communicate
    * with the given server.
    */
   public static String[] getProtocols( AgConnection dbConn, 
										int          clusterID,
										String       serverName,
                                        AgMetaData   propsMeta)
      {
      // Initialize data
      String[] retProtocols  = null;
	  // These flags record whether a base tag has already been added, so that the _rt, _des and
	  // _admin branches add their base tag only once between them.
	  boolean  http_listen       = false;
	  boolean  https_listen_rsa  = false;
	  boolean  https_listen_dsa  = false;
      // A Vector keeps insertion order, so the result follows the order in which the matching
      // properties appear among the metadata children.
      Vector   protocols         = new Vector();


      // If not meta data for the server properties was specified, deal with it
      if (null == propsMeta)
         {
         // Any lookup error is swallowed; propsMeta stays null and the method falls through to the
         // default list.
         try
            {
            PropertiesHelper ph = PropertiesHelper.getExistingPropertiesHelper (dbConn, 
                                                                                clusterID, 
                                                                                serverName);
            // A null helper means no stored properties were found, which leads to the same default
            // as a failed lookup.
            if (null != ph)
               {
               propsMeta   = ph.getPropertiesMeta();
               }
            }
         catch(Exception e){ /*Failed getting the properties ignore it */}
         }

      if (null != propsMeta)
         {
         AgMetaData   meta     = null;
         String       propName = null;

         // Only the direct children of the properties node are visited; nested nodes are not
         // searched.
         for (meta  = propsMeta.getFirstChild(); 
              null != meta; 
              meta  = meta.getNextMetaData())
            {
            if (meta.getType().equals ("Property"))
               {
               propName = meta.getStringValue("Name");
               // Names without this prefix are ignored. With it,
               // "http-server.com.syrorio.srv.http.listen" is stripped to
               // "com.syrorio.srv.http.listen" before the exact, case-sensitive comparisons below.
               if (propName.startsWith("http-server."))
						{
						propName = propName.substring("http-server.".length());
						if (propName.equals("com.syrorio.srv.http.listen"))
      					{
      	      			// A property with no Value attribute falls back to "false" and so leaves
      	      			// the protocol off.
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTP);
								http_listen = true;
      							}
      						}
						else if (propName.equals("com.syrorio.srv.https.listen_rsa"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_RSA);
								https_listen_rsa = true;
      							}
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_dsa"))
						   {
	      	      			String value = meta.getStringValue ("Value", s_false);
   	      					if (!value.equalsIgnoreCase (s_false))
      	         				{
      							protocols.addElement(s_HTTPS_DSA);
								https_listen_dsa = true;
								}
							}
						else if (propName.equals("com.syrorio.srv.http.listen_rt"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTP_RT);
      							}
							// Example: listen_rt "true" followed by listen_des "true" yields
							// http_rt, http, http_des, because the flag set here stops the second
							// branch from adding http again.
							if (!http_listen && !value.equalsIgnoreCase (s_false))
         	      				{
								protocols.addElement(s_HTTP);
								http_listen = true;
								}
						   }
						else if (propName.equals("com.syrorio.srv.http.listen_des"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTP_DES);
      							}
							if (!http_listen && !value.equalsIgnoreCase (s_false))
                				{
								protocols.addElement(s_HTTP);
								http_listen = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.http.listen_admin"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTP_ADMIN);
      							}
							if (!http_listen && !value.equalsIgnoreCase (s_false))
                 				{
								protocols.addElement(s_HTTP);
								http_listen = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_rsa_rt"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
   	      					if (!value.equalsIgnoreCase (s_false))
      	         				{
      							protocols.addElement(s_HTTPS_RSA_RT);
      							}
							// The RSA and DSA branches below follow the same pattern, using
							// https_rsa or https_dsa as the base tag.
							if (!https_listen_rsa && !value.equalsIgnoreCase (s_false))
               					{
								protocols.addElement(s_HTTPS_RSA);
								https_listen_rsa = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_rsa_des"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_RSA_DES);
      							}
							if (!https_listen_rsa && !value.equalsIgnoreCase (s_false))
            					{
								protocols.addElement(s_HTTPS_RSA);
								https_listen_rsa = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_rsa_admin"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_RSA_ADMIN);
      							}
							if (!https_listen_rsa && !value.equalsIgnoreCase (s_false))
                  				{
								protocols.addElement(s_HTTPS_RSA);
								https_listen_rsa = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_dsa_rt"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_DSA_RT);
      							}
							if (!https_listen_dsa && !value.equalsIgnoreCase (s_false))
               					{
								protocols.addElement(s_HTTPS_DSA);
								https_listen_dsa = true;
								}	
						   }
						else if (propName.equals("com.syrorio.srv.https.listen_dsa_des"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_DSA_DES);
      							}
							if (!https_listen_dsa && !value.equalsIgnoreCase (s_false))
            					{
								protocols.addElement(s_HTTPS_DSA);
								https_listen_dsa = true;
								}
							}
						else if (propName.equals("com.syrorio.srv.https.listen_dsa_admin"))
      					{
      	      			String value = meta.getStringValue ("Value", s_false);
      	      			if (!value.equalsIgnoreCase (s_false))
      	         			{
      							protocols.addElement(s_HTTPS_DSA_ADMIN);
      							}
							if (!https_listen_dsa && !value.equalsIgnoreCase (s_false))
                  				{
								protocols.addElement(s_HTTPS_DSA);
								https_listen_dsa = true;
								}
							}
						}
					}
				}
			}

      // When there is no metadata, the lookup failed, or every listen property is off, the result
      // is the single entry "http".
      if (protocols.size() == 0)
         {
         protocols.addElement(s_HTTP);
         }

      // Copies the tags into an array in the same order they were collected.
      retProtocols =  new String[protocols.size()];
	  Enumeration e = protocols.elements();
	  int i = 0;
	  while ( e.hasMoreElements() )
		 {
		 String protocol = (String)e.nextElement();
		 retProtocols[i]=protocol;
         i++;
         }
      return retProtocols;
      }


   /******************
    * Insert this server into the AgServer table that maintains information
    * about Silver Servers that compose a cluster
    * @return boolean value indicating if insertion succeed or not
    */
   public boolean insert (AgConnection dbConn) throws SQLException
      {
      // The statement is prepared outside the try block, so if this throws there is nothing to
      // close and the SQLException goes straight to the caller.
      PreparedStatement dbStmt = dbConn.prepareStatement (s_INSERT);
      try
         {
         dbStmt.setInt(1, this.m_clusterID);
         dbStmt.setString(2, this.m_serverHost);
         dbStmt.setInt(3, this.m_serverPort);
         dbStmt.setInt(4, this.m_serverWeight);
         int status = dbStmt.executeUpdate();
         // Returns true only when exactly one row was written; driver errors propagate as
         // SQLException after the finally block closes the statement.
         return (1 == status);
         }
      finally
         {
         if (null != dbStmt)
            dbStmt.close();
         }
      }
   /******************
    * Delete server form cluster if it exists
    * @return boolean value indicating if delete succeed or not
    */
   public boolean delete (AgConnection dbConn) throws SQLException
      {
      PreparedStatement dbStmt = dbConn.prepareStatement (s_DELETE);
      try
         {
         dbStmt.setInt(1, this.m_clusterID);
         dbStmt.setString(2, this.m_serverHost);
         dbStmt.setInt(3, this.m_serverPort);
         dbStmt.setInt(4, this.m_serverWeight);
         int status = dbStmt.executeUpdate();
         // Returns false when no row matched. If several identical rows exist, all of them are
         // deleted but the count is above one, so the result is still false.
         return (1 == status);
         }
      finally
         {
         if (null != dbStmt)
            dbStmt.close();
         }
      }

   /******************
    * Returns the default port number for SilverServers not
    * specifying the port parametre on URLs. Usually 80
    * @return int value for the default HTTP port
    */
   public static int getDefaultPort()
      {
      // This is the same constant the constructor substitutes for a port of -1.
      return g_defaultHTTPPort;
      }
   /*******************************************
    * Returns the servers of the given cluster, keyed by server name
    */
   public static Hashtable lookup (AgConnection dbConn, int clusterID)
                throws SQLException
      {
      ResultSet      rs              = null;
      Hashtable      cluster         = new Hashtable();
      PreparedStatement dbStmt          = dbConn.prepareStatement(s_GET_CLUSTER_SERVERS);

      try
         {
         dbStmt.setInt(1, clusterID);
         rs = dbStmt.executeQuery();

         // Each row goes through the constructor, so a stored port of -1 or 80 is normalized and
         // the lookup name is rebuilt.
         while (rs.next())
            {
            String host   = rs.getString(1);
            int    port   = rs.getInt(2);
            int    weight = rs.getInt(3);
            AgoServer srv      = new AgoServer(clusterID, host, port, weight);
            // Keys collapse case and the default port: rows ("Web1", 80) and ("web1", -1) both map
            // to "web1", and the later row replaces the earlier one.
            cluster.put(srv.getName(), srv);
            }
         return cluster;
         }
      finally
         {
         // The result set is closed before its statement, and both are closed even when reading a
         // row throws.
         if (null != rs)
            rs.close();
         if (null != dbStmt)
            dbStmt.close();
         }
      }


   }
