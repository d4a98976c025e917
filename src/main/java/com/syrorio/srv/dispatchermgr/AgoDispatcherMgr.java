/*
 * Represents one dispatcher process of a dispatcher group and stores it in the AgDispatcherMgr
 * table. Each dispatcher is identified by host and port and carries nine HTTP/HTTPS ports. insert
 * and delete write or remove three rows per dispatcher, one each for the runtime, design-time and
 * administration roles, with the role stored as a prefix on the host column. The static lookup
 * rebuilds objects for a group from those rows, and fixupTable turns rows stored without a prefix
 * into the three-row form. lookupRemoteDispatcher fetches a remote AgiDPRMIMgr through JNDI into
 * m_dpMgr, and both initPropFile overloads forward to it only after that lookup has succeeded.
 */
package com.syrorio.srv.dispatchermgr;

import com.syrorio.dispatcher.api.AgiDPAdmin;
import com.syrorio.dispatcher.api.AgiDPRMIMgr;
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
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;

/**
 * Instances are built either directly by callers or by lookup from table rows; apart from m_dpMgr,
 * every instance field is set only in the constructor.
 */
public class AgoDispatcherMgr implements AgiDPAdmin
{
	// creating a class AgoDispatcherMgr based on the interface AgiDPAdmin

    // database table names
    public static final String s_TabDispatcherMgr		= "AgDispatcherMgr";

    // database table columns
    public static final String s_ColDPGroupID		= "DPGroupID";
    public static final String s_ColDPHost		= "DPHost";
    public static final String s_ColDPPort		= "DPPort";
    public static final String s_ColDPHttp		= "DPHTTPPort";
    /**
     * Each role row carries one HTTP, one HTTPS-RSA and one HTTPS-DSA port, stored in this column
     * and its neighbours.
     */
    public static final String s_ColDPHttpsRsa		= "DPHTTPSPort";
    public static final String s_ColDPHttpsDsa		= "DPHTTPSDPort";

    /**
     * Prepended to the stored host to mark the row's role, so a runtime row for host srv1 stores
     * "RUN:srv1"; lookup splits on the first colon, which is why each prefix ends with one.
     */
    public static final String s_RunTimePrefix = "RUN:";
    public static final String s_DesignTimePrefix = "DES:";
    public static final String s_AdministrationPrefix = "ADM:";

    public static final String RMI_PREFIX 		= "rmi://";
		
    // Dispatcher handlers default ports
    public static final int g_defaultDispatcherMgrPort 	= 54891;
    // can be used for any default port value
	public static final int g_defaultValue = -1;    

    // -- dispatcher process properties -------------------------------------------
    private int    m_dpGroupID; // dispatcher group id
    /**
     * Keeps its original case; only m_name is lowercased.
     */
    private String m_dpHost;    // name of machine where dispatcher runs
    /**
     * Cannot be -1 after construction, because the constructor replaces -1 with
     * g_defaultDispatcherMgrPort.
     */
    private int    m_dpPort;    // port to connect to dispatcher

    // store for http and https ports
    // RunTime Related http jetty ports
    private	int	m_dpHTTP_Port_rt;         
    // Design Time Related http jetty ports
    private	int	m_dpHTTP_Port_des;
    // Administration Related http jetty ports
    private	int	m_dpHTTP_Port_admin;
    // RunTime Related https-rsa jetty ports
    private	int	m_dpHTTPS_Port_rsa_rt;         
    // Design Time Related https-rsa jetty ports
    private	int	m_dpHTTPS_Port_rsa_des;
    // Administration Related https-rsa jetty ports
    private	int	m_dpHTTPS_Port_rsa_admin;
    // RunTime Related https-dsa jetty ports
    private	int	m_dpHTTPS_Port_dsa_rt;         
    // Design Time Related https-dsa jetty ports
    private	int	m_dpHTTPS_Port_dsa_des;
    // Administration Related https-dsa jetty ports
    private	int	m_dpHTTPS_Port_dsa_admin;

    private String m_name;
    /**
     * Null until lookupRemoteDispatcher succeeds; while it is null, both initPropFile overloads do
     * nothing.
     */
    private AgiDPRMIMgr m_dpMgr; // interface

    /**
     * Six placeholders bound in column order: group id, prefixed host, dispatcher port, then the
     * role's HTTP, HTTPS-RSA and HTTPS-DSA ports.
     */
    private static final String s_INSERT = "INSERT INTO " +
									 						s_TabDispatcherMgr +
									 						" (" + s_ColDPGroupID + ", " +
									 								  	s_ColDPHost + ", " +
									 								  	s_ColDPPort + ", " +
									 								  	s_ColDPHttp + ", " +
									 								  	s_ColDPHttpsRsa + ", " +
									 								  	s_ColDPHttpsDsa +
									 									") VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Matches on all six columns, so a row is removed only if every port equals the bound value; a
     * row whose ports differ in any column stays in the table.
     */
    private static final String s_DELETE = "DELETE FROM " +
									 						 s_TabDispatcherMgr +
									 						 " WHERE " +
									 						 s_ColDPGroupID + "=? AND " +
									 						 s_ColDPHost + "=? AND " +
									 						 s_ColDPPort + "=? AND " +
									 						 s_ColDPHttp + "=? AND " +
									 						 s_ColDPHttpsRsa + "=? AND " +
									 						 s_ColDPHttpsDsa + "=?";

    /**
     * Returns the five columns for every role row of one group; lookup reads them by position 1 to
     * 5, so this column order must stay aligned with that code.
     */
    private static final String s_GET_DISPATCHER_MGRS = "SELECT " +
										 						s_ColDPHost + ", " +
										 						s_ColDPPort + ", " +
										 						s_ColDPHttp + ", " +
										 						s_ColDPHttpsRsa + ", " +
										 						s_ColDPHttpsDsa + " " + 
										 						"FROM " + s_TabDispatcherMgr +
										 						" WHERE " + s_ColDPGroupID + "=?" ;


    /**
     * Unlike the group query, the group id is column 1, which moves the other columns to positions
     * 2 to 6 as fixupTable reads them.
     */
    private static final String s_GET_ALL_DISPATCHER_MGRS = "SELECT " +
										 						s_ColDPGroupID + ", " +
										 						s_ColDPHost + ", " +
										 						s_ColDPPort + ", " +
										 						s_ColDPHttp + ", " +
										 						s_ColDPHttpsRsa + ", " +
										 						s_ColDPHttpsDsa + " " + 
										 						"FROM " + s_TabDispatcherMgr;

    // class cache
    static Class agiDPRMIMgrClass;

    /**
     * Takes the three role variants of each HTTP and HTTPS port separately; fixupTable passes one
     * value three times when it converts an old row.
     */
    public AgoDispatcherMgr(int groupID, String host, int port,
		    int httpPort_rt, int httpPort_des, int httpPort_admin,
		    int httpsPort_rsa_rt, int httpsPort_rsa_des, int httpsPort_rsa_admin,
		    int httpsPort_dsa_rt, int httpsPort_dsa_des, int httpsPort_dsa_admin
	    )
    {
  	   	m_dpGroupID = groupID;
       	m_dpHost    = host;
       	// For example, port -1 becomes 54891, while any other value, including 0, is kept as
       	// given.
       	m_dpPort    = ( g_defaultValue == port ) ? g_defaultDispatcherMgrPort : port;
       	
		// Computed from m_dpPort after the default is substituted, so host "Srv1" with port -1
		// yields "srv1:54891".
		m_name      = getNormalizedName( host, m_dpPort );

		m_dpHTTP_Port_rt = httpPort_rt;
		m_dpHTTP_Port_des = httpPort_des;
		m_dpHTTP_Port_admin = httpPort_admin;

		m_dpHTTPS_Port_rsa_rt = httpsPort_rsa_rt;
		m_dpHTTPS_Port_rsa_des = httpsPort_rsa_des;
		m_dpHTTPS_Port_rsa_admin = httpsPort_rsa_admin;

		m_dpHTTPS_Port_dsa_rt = httpsPort_dsa_rt;
		m_dpHTTPS_Port_dsa_des = httpsPort_dsa_des;
		m_dpHTTPS_Port_dsa_admin = httpsPort_dsa_admin;
	}

    //
    // AgiDPAdmin interface implementation
    //
    public int getDispatcherGroupID()
    {
    	return m_dpGroupID;
    }
    
    public String getName() {
    	return m_name;
    }

    public void initPropFile(int port, int httpPort_rt, int httpPort_des, 
	    int httpPort_admin, int httpsPort_rsa_rt, int httpsPort_rsa_des, 
	    int httpsPort_rsa_admin, int httpsPort_dsa_rt, int httpsPort_dsa_des, 
	    int httpsPort_dsa_admin) throws RemoteException, IOException
	{
		// Skipped when no remote manager has been looked up, so calls made before
		// lookupRemoteDispatcher are dropped without error.
		if ( null != m_dpMgr )
		{
			m_dpMgr.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, 
			    httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, 
			    httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin);
		}
	}

    /**
     * Same as the overload above, but also passes listen_rmi_iiop to the remote manager.
     */
    public void initPropFile(int port, int httpPort_rt, int httpPort_des, 
	    int httpPort_admin, int httpsPort_rsa_rt, int httpsPort_rsa_des, 
	    int httpsPort_rsa_admin, int httpsPort_dsa_rt, int httpsPort_dsa_des, 
	    int httpsPort_dsa_admin, boolean listen_rmi_iiop) 
		throws RemoteException, IOException
	{
		if ( null != m_dpMgr )
		{
			m_dpMgr.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, 
			    httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, 
			    httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin, listen_rmi_iiop );
		}
	}

    public String getHost()	// the name of the host machine the dispatcher runs on
    {
    	return m_dpHost;
    }

    public int getPort()
    {
    	return m_dpPort;
    }
    
    // http jetty ports
    public int getHttpPortRt()
    {
    	return m_dpHTTP_Port_rt;
    }
    public int getHttpPortDes()
    {
    	return m_dpHTTP_Port_des;
    }
    public int getHttpPortAdmin()
    {
    	return m_dpHTTP_Port_admin;
    }
    
    // https-rsa
    public int getHttpsPortRsaRt()
    {
    	return m_dpHTTPS_Port_rsa_rt;
    }
    public int getHttpsPortRsaDes()
    {
    	return m_dpHTTPS_Port_rsa_des;
    }
    public int getHttpsPortRsaAdmin()
    {
    	return m_dpHTTPS_Port_rsa_admin;
    }

    // https-dsa
    public int getHttpsPortDsaRt()
    {
    	return m_dpHTTPS_Port_dsa_rt;
    }
    public int getHttpsPortDsaDes()
    {
    	return m_dpHTTPS_Port_dsa_des;
    }
    public int getHttpsPortDsaAdmin()
    {
    	return m_dpHTTPS_Port_dsa_admin;
    }
    
    /**
     * Produces the group id, "$", the host and the port, e.g. "3$Srv1:54891"; unlike getName, the
     * host keeps its case and the group id is included.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer( String.valueOf( m_dpGroupID ) );
        buf.append( "$" );
        buf.append( m_dpHost );
        buf.append( ":" );
        buf.append( m_dpPort );
        return buf.toString();
    }

    /**
     * The lookup name is built from the host and port parameters, not from this object's fields;
     * on success the narrowed result replaces m_dpMgr.
     */
    public void lookupRemoteDispatcher(String host, int port) throws RemoteException, MalformedURLException, NotBoundException, IOException
	{
		String rmiLookup = "sssw://" + host + "/RMI:" + port + "/" + "SilverStream-Dispatcher";

		InitialContext ctx = null;

		try 
		{
			ctx = new InitialContext();
	
		    // A missing binding surfaces as a NamingException, which is converted below.
		    Object obj = ctx.lookup(rmiLookup); // may not exist
		    
		    // Narrows the looked-up object to AgiDPRMIMgr. The Class object is resolved once
		    // through classForName and cached in the static agiDPRMIMgrClass for later calls.
		    m_dpMgr = (AgiDPRMIMgr)PortableRemoteObject.narrow( obj, ( agiDPRMIMgrClass == null ? ( agiDPRMIMgrClass = classForName( "com.syrorio.dispatcher.api.AgiDPRMIMgr" ) ) : agiDPRMIMgrClass ) );
	    } 
	    catch ( NamingException ex )
	    {
	    	// Callers see only a RemoteException here, with a message built from the ERR_LOOKUP
	    	// resource entry and the lookup name.
	    	throw new RemoteException( DISPRsrc.getIC().buildMessage( DISPRsrc.ERR_LOOKUP, rmiLookup, null ) );
	    }
		catch ( COMM_FAILURE ex )
		{
			// COMM_FAILURE is an unchecked CORBA exception raised when communication with the
			// remote side fails; it is rethrown as a RemoteException carrying only its message.
			throw new RemoteException( ex.getMessage() );
		}
		finally
	    {
	    	// The context is closed whether or not the lookup succeeded, and a failure while
	    	// closing is ignored so it cannot replace the exception already in flight.
	    	if ( null != ctx )
	        {
				try
				{
					ctx.close();
				}
				catch ( NamingException ex2 )
				{}
	        }
	    }
	}

    //
    // AgoDispatcherMgr functions
    //
    public boolean insert(AgConnection dbConn) throws SQLException
    {
	   boolean retValue = true;

        PreparedStatement dbStmt = null;
        boolean doAbort = false;

	    try
	    {
	        // All three inserts run in one transaction: either every role row is written, or the
	        // abort in the finally block rolls back the rows already inserted.
	        dbConn.startTransaction();
	        // Set only after the transaction has started, so a failure inside startTransaction
	        // does not trigger an abort.
	        doAbort = true;

            // runtime entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_INSERT );

            // The parameter index restarts at 1 for each statement, and the sequence must follow
            // the column order in s_INSERT.
            int numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            StringBuffer buf = new StringBuffer( s_RunTimePrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString() );
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
	        dbStmt.setInt(numArg++, m_dpHTTP_Port_rt);
            // https-rsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_rt);
            // https-dsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_rt);

            dbStmt.executeUpdate();
            dbStmt.close();
            // Clearing the reference after closing keeps the finally block from closing the same
            // statement a second time.
            dbStmt = null;

            // design time entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_INSERT );

            numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            buf = new StringBuffer( s_DesignTimePrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString() );
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
	        dbStmt.setInt(numArg++, m_dpHTTP_Port_des);
            // https-rsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_des);
            // https-dsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_des);

            dbStmt.executeUpdate();
            dbStmt.close();
            dbStmt = null;
          

            // administration entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_INSERT );

            numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            buf = new StringBuffer( s_AdministrationPrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString() );
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
	        dbStmt.setInt(numArg++, m_dpHTTP_Port_admin);
            // https-rsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_admin);
            // https-dsa port
	        dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_admin);

            dbStmt.executeUpdate();
            dbStmt.close();
            dbStmt = null;
          
	        dbConn.commitTransaction();
	        // Cleared only after a successful commit; any exception before this point leaves it
	        // true.
	        doAbort = false;
        }
        finally
        {
            if( null != dbStmt)
            {
                dbStmt.close();
                dbStmt = null;
            }
            
	        // When an exception is leaving the method, the abort runs and the exception still
	        // propagates, so callers learn of failure through the exception, and a normal return
	        // yields true.
	        if( doAbort )
	        {
	  	        dbConn.abortTransaction();
	  	        retValue = false;
            }
        }

        return retValue;
    }

    /**
     * Mirrors insert. It removes the three role rows in one transaction with the same prefixes and
     * port fields, so for an unchanged object it deletes exactly the rows insert wrote.
     */
    public boolean delete(AgConnection dbConn) throws SQLException
    {
        boolean retValue = true;

        PreparedStatement dbStmt = null;
        boolean doAbort = false;

        try
	    {
            dbConn.startTransaction();
            doAbort = true;

            // runtime entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_DELETE );

            int numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            StringBuffer buf = new StringBuffer( s_RunTimePrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString());
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
            dbStmt.setInt(numArg++, m_dpHTTP_Port_rt);
            // https-rsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_rt);
            // https-dsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_rt);
            dbStmt.executeUpdate();
            dbStmt.close();
            dbStmt = null;

            // design time entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_DELETE );

            numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            buf = new StringBuffer( s_DesignTimePrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString());
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
            dbStmt.setInt(numArg++, m_dpHTTP_Port_des);
            // https-rsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_des);
            // https-dsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_des);
            dbStmt.executeUpdate();
            dbStmt.close();
            dbStmt = null;

            // administration entry
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_DELETE );

            numArg = 1;
            dbStmt.setInt(numArg++, m_dpGroupID);
            buf = new StringBuffer( s_AdministrationPrefix );
	        buf.append( m_dpHost );
            dbStmt.setString(numArg++, buf.toString());
            dbStmt.setInt(numArg++, m_dpPort);
            // http port
            dbStmt.setInt(numArg++, m_dpHTTP_Port_admin);
            // https-rsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_rsa_admin);
            // https-dsa port
            dbStmt.setInt(numArg++, m_dpHTTPS_Port_dsa_admin);
            dbStmt.executeUpdate();
            dbStmt.close();
            dbStmt = null;


            dbConn.commitTransaction();
            doAbort = false;
        }
        finally
        {
            if( null != dbStmt)
            {
            	dbStmt.close();
                dbStmt = null;
            }
            
            if( doAbort )
            {
                dbConn.abortTransaction();
                retValue = false;
            }
        }

        return retValue;
    }
    
	/**
	 * Builds the key used in lookup's result table: the lowercased host, a colon, then the port,
	 * so "Srv1" and 8080 give "srv1:8080".
	 */
	private final static String getNormalizedName( String host, int port )
	{
        StringBuffer buf = new StringBuffer( host.toLowerCase() );
        buf.append( ":" );
        buf.append( port );

        return buf.toString();
    }
		
    /**
     * Returns a table for groupID that maps getName() values to AgoDispatcherMgr objects; the
     * table is empty when the group has no row that produces a valid holder.
     */
    public static Hashtable lookup(AgConnection dbConn, int groupID) throws SQLException
    {
        ResultSet rs = null;
        Hashtable group = new Hashtable();
        Hashtable dpMgrTable = new Hashtable();
        // Prepared before the try block, so if preparation fails there is nothing to close and the
        // exception propagates directly.
        PreparedStatement dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_GET_DISPATCHER_MGRS );

        try
        {
            dbStmt.setInt(1, groupID) ;

            rs = dbStmt.executeQuery();

            while( rs.next() )
            {
                String host = rs.getString(1); 
                int port = rs.getInt(2);
                int http = rs.getInt(3);
                int https = rs.getInt(4);
                int httpsd = rs.getInt(5);
                // host column is stored as "<type prefix>host"
                int idx =  host.indexOf(":");
                // Rows without a colon are the older single-row form handled by fixupTable; this
                // method skips them.
                if (idx != -1)
                {
                	// The type keeps its trailing colon, e.g. "RUN:srv1" gives type "RUN:" and
                	// host "srv1", the same form as the prefix constants.
                	String type = host.substring(0, idx+1); //extract the type 
                	host = host.substring(idx+1); //extract the host 
                	
                	// Rows are grouped by the text after the prefix, so the role rows of one host
                	// collect in a single holder; the comparison is case-sensitive.
                	DispatcherMgrHolder dph = (DispatcherMgrHolder)dpMgrTable.get( host );
	                if ( dph == null )
	                {
	                    dph = new DispatcherMgrHolder( host );
	                    dpMgrTable.put( host, dph );
	                }
	                dph.setValues(type, port, http, https, httpsd);               
                }
            }

            // iterate over collected hosts and build the valid dispatcher managers
            Enumeration hldEnum = dpMgrTable.elements();
            while( hldEnum.hasMoreElements() )
            {
                DispatcherMgrHolder dph = (DispatcherMgrHolder)hldEnum.nextElement();
                // Holders that isValid rejects are left out of the result.
                if ( dph.isValid() )
                {
                    AgoDispatcherMgr dmgr =	new AgoDispatcherMgr( groupID, dph.m_host, dph.m_dpPort,
                    							dph.m_httpPort_rt, dph.m_httpPort_des, dph.m_httpPort_admin, 
                    							dph.m_httpsPort_rsa_rt, dph.m_httpsPort_rsa_des, dph.m_httpsPort_rsa_admin, 
                    							dph.m_httpsPort_dsa_rt, dph.m_httpsPort_dsa_des, dph.m_httpsPort_dsa_admin);
                    // Keys are built from the lowercased host and the port, so two hosts that
                    // differ only in case, with the same port, share one key, and one entry
                    // replaces the other.
                    group.put( dmgr.getName(), dmgr );
                }
            }

            return( group );
        }
        finally
        {
            if( null != rs )
            {
              rs.close();
            }
            if( null != dbStmt )
            {
              dbStmt.close();
            }
        }
    }

    /**
     * Converts every row whose host contains no colon, across all groups, into the three prefixed
     * role rows, and deletes the original row.
     */
    public static void fixupTable( AgConnection dbConn ) throws SQLException
    {
        ResultSet rs = null;
        Hashtable group = new Hashtable();
        Vector dpMgrTable = new Vector();
        PreparedStatement dbStmt = null;

        try
        {
            dbStmt = dbConn.prepareStatement( AgoDispatcherMgr.s_GET_ALL_DISPATCHER_MGRS );

            rs = dbStmt.executeQuery();

            while( rs.next() )
            {
                int groupID = rs.getInt(1);
                String host = rs.getString(2);
                int port = rs.getInt(3);
                int http = rs.getInt(4);
                int https = rs.getInt(5);
                int httpsd = rs.getInt(6);
 
                // If host column does not contain any "prefix:" then 
                // consider the table row as old type of AgoDispatcherMgr                
                int idx =  host.indexOf(":");

                // Rows that already carry a prefix are left untouched, so a second run finds
                // nothing to convert.
                if ( -1 == idx ) // old format
                {
                  OldDispatcherMgrHolder dph = new OldDispatcherMgrHolder(groupID, host, port, http, https, httpsd );
                  dpMgrTable.addElement( dph );
                }                
            }
            // All old rows are read into memory and the query is closed before any insert or
            // delete runs, so no cursor stays open over the table while it is modified.
            rs.close();
            rs = null;
            dbStmt.close();
            dbStmt = null;

            for (int i=0; i< dpMgrTable.size(); i++)
            {
            	// The single HTTP, HTTPS-RSA and HTTPS-DSA port of the old row is copied to all
            	// three roles.
            	OldDispatcherMgrHolder dph = (OldDispatcherMgrHolder)dpMgrTable.elementAt(i);
                // insert new type of table row information 
                AgoDispatcherMgr dp =	new AgoDispatcherMgr( dph.m_groupID, dph.m_host, dph.m_dpPort,
		    								dph.m_http, dph.m_http, dph.m_http,
		    								dph.m_https, dph.m_https, dph.m_https,
		    								dph.m_httpsd, dph.m_httpsd, dph.m_httpsd);
                // insert commits the three new rows in its own transaction; the old row is then
                // deleted below, outside that transaction.
                dp.insert(dbConn);

                // and delete the old entry
		        dbStmt = dbConn.prepareStatement( s_DELETE );
		        // Binds the old row's values as read, with no prefix on the host, so the delete
		        // matches the old row even when the constructor replaced a -1 port with the
		        // default.
		        dbStmt.setInt( 1, dph.m_groupID );
		        dbStmt.setString( 2, dph.m_host );
		        dbStmt.setInt( 3, dph.m_dpPort );
		        dbStmt.setInt( 4, dph.m_http );
		        dbStmt.setInt( 5, dph.m_https );
		        dbStmt.setInt( 6, dph.m_httpsd );
		        dbStmt.executeUpdate();
		        dbStmt.close();
		        dbStmt = null;
            }
        }
        finally
        {
            if( null != rs )
            {
              rs.close();
              rs = null;
            }
            if( null != dbStmt )
            {
              dbStmt.close();
              dbStmt = null;
            }
        }
    }

    //
    // JDK related internal stuff
    //
    static Class classForName(String className)
    {
  	    try
  	    {
  		    // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers
  		    // such as lookupRemoteDispatcher need no catch clause for it.
  		    return Class.forName( className );
	    }
	    catch ( ClassNotFoundException e )
	    {
		    throw new NoClassDefFoundError( e.getMessage() );
	    }
    }
}
