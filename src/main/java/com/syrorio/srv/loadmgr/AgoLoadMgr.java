package com.syrorio.srv.loadmgr;

import com.syrorio.lb.api.AgiLBAdmin;
import com.syrorio.lb.api.AgiLBMgr;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;

/**
 *
 * This class is our representation of the LoadMgr process
 *
 */

public class AgoLoadMgr implements AgiLBAdmin {

    public static final String s_TabLoadMgr = "AgLoadMgr";

    public static final String s_ColLMGroupID = "LMGroupID";
    public static final String s_ColLMHost    = "LMHost";
    public static final String s_ColLMPort    = "LMPort";

    public static final String RMI_PREFIX = "rmi://";

    public static final int g_defaultLoadMgrPort = 54891;
    public static final int g_defaultValue = -1;

    private int                 m_lmGroupID;
    private String              m_lmHost;
    private int                 m_lmPort;
    private String              m_name;

     // the load manager within the load process
     private AgiLBMgr    m_lbMgr;

    private static final String s_INSERT =
        "INSERT INTO AgLoadMgr (LMGroupID, LMHost, LMPort) VALUES (?, ?, ?)";
    private static final String s_DELETE =
        "DELETE FROM AgLoadMgr WHERE LMGroupID=? AND LMHost=? AND LMPort=?";
      private static final String s_GET_LOAD_MGRS =
          "SELECT LMHost, LMPort FROM AgLoadMgr WHERE LMGroupID=?";

              // to handle Class.forName
static Class agiLBMgrClass;


    /**
     * Constructor
     *
     * @param groupID the load manager group ID
     * @param host the load manager host
     * @param port the load manager port, or g_defaultValue for the default port
     */
    public AgoLoadMgr(int groupID, String host, int port)
        throws RemoteException, MalformedURLException, NotBoundException, IOException {

        m_lmGroupID  = groupID;
        m_lmHost    = host;
        // g_defaultValue (-1) selects the default port, so a row holding -1 yields 54891.
        m_lmPort    = (g_defaultValue == port) ? g_defaultLoadMgrPort : port;

        // Get normalized name
        m_name = getNormalizedName(host, m_lmPort);
    }

    /**
     * Registers load mgr with load balancer
     */
    public void registerWithLB()
        throws RemoteException {

        // The lookup name is built from this manager's own host and port, so registration fails
        // with a RemoteException if nothing is bound there.
        String rmiLookup = "sssw://" + m_lmHost + "/RMI:" + m_lmPort +"/" + "SilverStream-LoadBalancer";
        InitialContext ctx = null;

        try {
            ctx = new InitialContext();
            Object   obj = ctx.lookup( rmiLookup );
            // The interface class is loaded once and cached in the static field; concurrent first
            // calls may load it twice, which yields the same class.
            m_lbMgr = (AgiLBMgr)PortableRemoteObject
                .narrow( obj,
                (agiLBMgrClass == null) ?
                    (agiLBMgrClass = classForName("com.syrorio.lb.api.AgiLBMgr"))
                        : agiLBMgrClass );
        } catch (NamingException ex) {
            throw new RemoteException( LMGRsrc.getIC().buildMessage( LMGRsrc.ERR_LOOKUP, rmiLookup, null ) );
        } catch (COMM_FAILURE ex) {
            throw new RemoteException( LMGRsrc.getIC().buildMessage( LMGRsrc.ERR_LOOKUP, rmiLookup, null ) );
        } finally {
            // The context is closed even when the lookup fails; close errors are ignored so the
            // original failure is what surfaces.
            if (null != ctx)
                try {ctx.close();} catch (NamingException ex) {/*ignore*/}
        }

    }


    public String getURI() {
        return RMI_PREFIX + m_name;
    }


    public String getName() {
        return m_name;
    }


    public String getHost() {
        return m_lmHost;
    }


    public int getPort() {
        return m_lmPort;
    }

    /**
     * Shuts down the load manager attached to this load
     */
    public void shutdown()
        throws RemoteException {

        // Before registerWithLB succeeds this and the other delegating calls do nothing.
        if (null != m_lbMgr)
            m_lbMgr.shutdown();
        }

    /**
     * Initializes the load manager property file with the given port
     */
    public void initPropFile(int port)
        throws RemoteException, IOException {

        if (null != m_lbMgr)
            m_lbMgr.initPropFile(port);
    }

    /**
     * add a dispatcher to the property file
     */
    public void addDispatcherToPropFile(String lbdHostPort)
        throws RemoteException, IOException {

        if (null != m_lbMgr)
            m_lbMgr.addDispatcherToPropFile(lbdHostPort);
    }

    /**
     * Add dispatchers to the property file
     */
    public void addDispatchersToPropFile(Hashtable dispatchers)
        throws RemoteException, IOException {

        // Only the keys are used; each is taken as a "host:port" dispatcher string.
        if (null != m_lbMgr) {
            Enumeration e = dispatchers.keys();

            while (e.hasMoreElements()) {
                String name = (String)e.nextElement();
                addDispatcherToPropFile(name);
            }

        }
    }


    /**
     * @return String containing the groupID and countmgr spec
     */
    public String toString() {
        // Format is groupID$host:port, e.g. 3$myhost:54891; the host keeps its original case here.
        StringBuffer    buf = new StringBuffer(String.valueOf(m_lmGroupID));

        buf.append("$");
        buf.append(m_lmHost);
        buf.append(":");
        buf.append(m_lmPort);

        return buf.toString();
    }


    /**
     * insert a row from AgLoadMgr into the database
     *
     * @return success or failure
     */
    public boolean insert(AgConnection dbConn)
                  throws SQLException {
        boolean          ret = false;
        PreparedStatement dbStmt = dbConn.prepareStatement(s_INSERT);

        try {
            dbStmt.setInt   (1, m_lmGroupID);
            dbStmt.setString(2, m_lmHost);
            dbStmt.setInt   (3, m_lmPort);

            int             status = dbStmt.executeUpdate();

            // Success means exactly one row changed; a duplicate or missing row gives false rather
            // than an exception.
            ret = (1 == status);
        }
        finally
            {
            if (null != dbStmt)
                dbStmt.close();
            }

        return ret;
    }


    /**
     * delete a row from AgLoadMgr in the database
     * @return success or failure
     */
    public boolean delete(AgConnection dbConn)
                  throws SQLException {
        boolean          ret = false;
        PreparedStatement dbStmt = dbConn.prepareStatement(s_DELETE);

        try {
            dbStmt.setInt   (1, m_lmGroupID);
            dbStmt.setString(2, m_lmHost);
            dbStmt.setInt   (3, m_lmPort);

            int             status = dbStmt.executeUpdate();

            // Deletion matches host exactly as stored, so host case must agree with the inserted
            // row.
            ret = (1 == status);
        }
        finally
            {
            if (null != dbStmt)
                dbStmt.close();
            }

        return ret;
    }


    /**
     * formatted name for load manager
     *
     * @param  host the host name
     * @param  port the port
     * @return String normalized name for RMI
     */
    private static final String getNormalizedName(String host, int port) {
        // Lower-casing makes host names differing only in case map to the same key.
        StringBuffer buf = new StringBuffer(host.toLowerCase());

        buf.append(":");
        buf.append(port);
        return buf.toString();
    }

    /**
     * lookup the load managers of a group
     *
     * @param  groupID the load manager group ID
     * @return Hashtable of AgoLoadMgr keyed by normalized name
     */
    public static Hashtable lookup(AgConnection dbConn, int groupID)
                throws SQLException, MalformedURLException, NotBoundException, IOException, RemoteException {

        ResultSet       rs     = null;
        Hashtable    group = new Hashtable();
        PreparedStatement dbStmt = dbConn.prepareStatement(s_GET_LOAD_MGRS);

        try {                                         // get the LMHost and LMPORT information
            dbStmt.setInt(1, groupID);

            rs = dbStmt.executeQuery();

            while (rs.next()) {
                String host = rs.getString(1);
                int port = rs.getInt(2);

                AgoLoadMgr cmgr = new AgoLoadMgr(groupID, host, port);
                // Rows with the same normalized name replace earlier ones, so the table holds one
                // manager per host:port.
                group.put(cmgr.getName(), cmgr);
            }

        } finally
            {
            // The result set is closed before its statement.
            if (null != rs)
                rs.close();

            if (null != dbStmt)
                dbStmt.close();
            }

        return group;
    }


 // the following is for RMI loading
  static Class classForName( String className )
  {
    try
    {
        return Class.forName( className );
    }
    catch( ClassNotFoundException ex )
    {
        // A missing class is turned into an unchecked error because the caller cannot recover.
        throw new NoClassDefFoundError( ex.getMessage() );
    }
  }

}
