package com.syrorio.app;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Serves exactly one login entry, for the application name "SSSWClient" matched ignoring case;
 * every other name gets null.
 */
public class  AgClientLoginConfig extends Configuration {

    // The app configuration entries that specify the appropriate login modules
    // for authenticating a user.
    //
    private AppConfigurationEntry[] m_appConfigEntries = null;

    // the options (debug, host and port will be send to the  
    // AgClientLoginModule when the login method called by JAAS framework
    //
    private Map m_options = new HashMap();

    //
    // Constructor, store the host and port of application server, or IIOP server
    // in this case.
    // 
    public  AgClientLoginConfig(String host, int port) {
        m_options.put("debug", "false");
        m_options.put("host", host);
        // Stored as an Integer because AgClientLoginModule takes the port only from an Integer
        // option and otherwise keeps -1.
        m_options.put("port", new Integer(port));
    }

    //
    // Retrieve an AppConfigurationEntry that specifie a LoginModule implementation for 
    // authenticating the subject of the specified application name
    //
    public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {

        if (!appName.equalsIgnoreCase("SSSWClient")) {
            return null;
        } else if (m_appConfigEntries == null) {
            // lazy initialize the AppConfigurationEntry[]
            //

            // create the AppConfigurationEntry[]
            // 

            m_appConfigEntries = new AppConfigurationEntry[1];
            // With OPTIONAL as the only configured module, the overall JAAS login succeeds only
            // when this module's login succeeds.
            m_appConfigEntries[0] = new AppConfigurationEntry (
                "com.syrorio.app.AgClientLoginModule", 
                AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, 
                m_options);
        }
        // Built once, so every later call returns the same array and the options given to the
        // constructor.
        return m_appConfigEntries;        
    }

    public void refresh() {
    }    
}
