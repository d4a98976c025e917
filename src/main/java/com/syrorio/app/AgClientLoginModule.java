package com.syrorio.app;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.SimplePrincipal;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * login() prompts for the user name and password and checks them on the server. commit() adds the
 * principal and password to the Subject and reports the login to the ORB. logout() and abort()
 * undo only what commit() did.
 */
public class AgClientLoginModule implements LoginModule {

    // Initial state
    private Subject         m_subject;
    private CallbackHandler m_callbackHandler;
    private Map             m_sharedState;
    private Map             m_options;

    // Configurable options
    private boolean 		m_debug    = false;
    private String          m_host     = "localhost";
    /**
     * Stays -1 when the "port" option is missing or is not an Integer. A non-String "host"
     * likewise leaves "localhost".
     */
    private int             m_port     = -1;

    // The authentication status
    private boolean         m_committed   = false;

    // Authenticated Principal
    private SimplePrincipal m_user;
    private char[]          m_credentials;

    //
    // Initialize the login module with its state and configured options.
    // 
    public void initialize(Subject subject, CallbackHandler callbackHandler,
	Map sharedState, Map options) {

	// save the initial state
	//		
	m_subject         = subject;
	m_callbackHandler = callbackHandler;
	m_sharedState     = sharedState;
	m_options         = options;
    
	// initialize any configured options
	//
	m_debug    = "true".equalsIgnoreCase((String)options.get("debug"));
	Object obj = null;
	if (((obj = options.get("host")) != null) && (obj instanceof String)) {
		m_host = (String)obj;
	}
	if (((obj = options.get("port")) != null) && (obj instanceof Integer)) {
		m_port = ((Integer)obj).intValue();
	}
    }


    //
    // Authenticate a user by prompting for a username and password.  
    // Verify password by contacting the server.
    // Returns false if no user name was given.
    //
    public boolean login() throws LoginException {

        String       username   = null;
	char []      password   = null;
	String       passwordStr = null;
		
	// State is reset on every attempt, so an empty or failed attempt leaves commit() with no user
	// to add.
	m_user = null;
	m_credentials = null;
	m_committed = false;

        if (m_callbackHandler == null) {
            System.out.println("Error: no CallbackHandler available to garner authentication information from the user");
            throw new LoginException("Error: no CallbackHandler available " +
		"to garner authentication information from the user"); 
	}

        //  Prompt for a username and password.
	//
        Callback[] callbacks = new Callback[2];
        callbacks[0] = new NameCallback("User name: ");
        callbacks[1] = new PasswordCallback("password: ", false);
        try {
            m_callbackHandler.handle(callbacks);
            username = ((NameCallback)callbacks[0]).getName();
            // A null password is sent to the server as the empty string, but the null array is
            // still what gets kept as the credential.
            password = ((PasswordCallback)callbacks[1]).getPassword();
            ((PasswordCallback)callbacks[1]).clearPassword();
            passwordStr = (password == null ? "" : new String(password));
        } catch (IOException ioe) {
	    ioe.printStackTrace();
	    throw new LoginException(ioe.toString());
	} catch (UnsupportedCallbackException uce) {
	    uce.printStackTrace();
	    throw new LoginException("Error: " + 
                uce.getCallback().toString() + 
                " not available to garner authentication information " +
                "from the user");
        }

        // A missing or empty user name makes this module return false without contacting the
        // server.
        if (username == null || username.length() == 0) {
            return false;
        }

        // Verify the credentials with the server.
        //
        verifyUser(username, passwordStr);

        // assume the user we authenticated is the SimplePrincipal that we'll
        // add to the Subject in commit();
        // 
        m_user = new SimplePrincipal(username);
        // Reached only when verifyUser did not throw, so a non-null m_user in commit() always
        // stands for verified credentials.
        m_credentials = password;

   	return true;
    }

    
    //
    // After the user has been authenticated, store the principal and
    // credentials in the Subject and tell the ORB that the user logged in.
    // 
    public boolean commit() throws LoginException {

        // If we did not successfully authenticate
        // 
        if (m_user == null) {
            return false;
        } else {
            // otherwise we will commit the SimplePrincipal 
            // to the current Subject
            // 
            if (!m_subject.getPrincipals().contains(m_user)) {
                // The principal and its credential are added together, and only when the principal
                // is not already present, so repeated commits add no duplicates.
                m_subject.getPrincipals().add(m_user);
                m_subject.getPrivateCredentials().add(m_credentials);
            }

            try {
                // The ORB is told of the login even when the principal was already present. A
                // SecurityException here leaves m_committed false, so a later logout or abort will
                // not touch the Subject.
                AgoOrbSingleton.getOrbSingleton().userLoggedIn(m_user.getName(), new String(m_credentials), false);
            } catch (com.syrorio.jbroker.api.security.SecurityException ex) {
                throw new LoginException(ex.getMessage());
            }

            m_committed = true;
        }
        return true;
    }


    //
    // Aborting is the same as logging out.
    // 
    public boolean abort() throws LoginException {
        // Because logout() only undoes committed state, an abort after a failed or skipped commit
        // just clears the fields.
        return logout();
    }


    //
    // Remove the principal and credentials from the Subject and
    // tell the ORB that the user logged out.
    // 
    public boolean logout() throws LoginException {
		
        if (m_user == null) {
            return false;
        } else {
            // Undo the Subject and ORB changes only if commit() completed.
            if (m_committed) {  
                m_subject.getPrincipals().remove(m_user);
                m_subject.getPrivateCredentials().remove(m_credentials);

                try {
                    AgoOrbSingleton.getOrbSingleton().userLoggedOut(false);
                } catch (com.syrorio.jbroker.api.security.SecurityException ex) {
                    throw new LoginException(ex.getMessage());
                }
            }
        }

        m_user = null;
        m_credentials = null;
        m_committed = false;
        // After this a login() call on the same instance throws until initialize() supplies a
        // handler again.
        m_callbackHandler = null;
		
        return true;
    }

    //
    // Verify the user with the server that it connected to. 
    //
    private void verifyUser(String username, String password) throws LoginException {


	// Any exception from the lookup, the narrowing, the version check or the verification is
	// printed and leaves bOK false. Every failure therefore surfaces as a FailedLoginException.
	boolean bOK = false;

    	try {
		InitialContext ctx = null;
		ctx = new InitialContext();

                String serverName = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(m_host, m_port, "SilverStream-Server");

		AgiRemoteServer serv = null;
		Object obj = ctx.lookup(serverName);
		try {
		    // The Class object is resolved on first use and cached in a static field.
		    serv = (AgiRemoteServer) PortableRemoteObject.narrow(obj, agiRemoteServerClass == null? (agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer")) : agiRemoteServerClass);
		} catch(ClassCastException ex) {
		    throw new AgoUnrecoverableSystemException(ex, PvrApp.getIC(), 11);
		}
		// tell it who we are..
		//
		serv.versionCheck(AgVersionNumber.CUR_VALUE);
		bOK = serv.verifyClientCredentials(username, password, Locale.getDefault());
                // The realm map is requested even when the credentials were rejected. A null map
                // leaves the ORB's mapping unchanged.
                Map realmMap = serv.getCsiv2RealmMap();
		if (realmMap != null) {
                	AgoOrbSingleton.getOrbSingleton().setLocalToCsiv2RealmMap(realmMap);
                }
	} catch (Exception e) {
            e.printStackTrace();
    	}

	if (!bOK) {
    	    throw new FailedLoginException("Unable to verify client credentials on server");
	}
    }
static Class agiRemoteServerClass;

    /**
     * Loads the named class.
     *
     * @param name the name of the class to forName
     * @return the Class instance of the class.
     * @exception NoClassDefFoundError if the class cannot be found.
     */
    static Class classForName(String name) {
	// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	try {
	        return Class.forName(name);
	} catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}

    }
}
