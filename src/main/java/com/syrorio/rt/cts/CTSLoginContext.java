package com.syrorio.rt.cts;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgiCallbackHandlerInitializer;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.sun.cts.porting.CTSLoginContextInterface;

import java.io.FileInputStream;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * Login hook for the CTS porting layer. Certificate login and JAAS user/password login share this
 * class.
 */
public class CTSLoginContext
	implements CTSLoginContextInterface {

	public CTSLoginContext() throws java.lang.Exception
	{
	}
	public void login(String targetServer)
		throws java.lang.Exception
	{
		// Check if we need to set client certification.
		String pkcs12file = System.getProperty("cts.pkcs12.file");
		String pkcs12pwd = System.getProperty("cts.pkcs12.password");
		// Both system properties must be set; if either is missing, this login does nothing.
		if ((pkcs12file != null) && (pkcs12pwd != null)) {
			FileInputStream fis = new FileInputStream(pkcs12file);
			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			// The PKCS12 bytes and password go into the shared client info before the ORB
			// singleton is told to use the client certificate.
			AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();
			pkcs12info.setPKCS12(buf, pkcs12pwd);
			AgoOrbSingleton.getOrbSingleton().setClientCert();
		}
	}

	/**
	 * This is a special login that supports SSL with certificates login
	 */
	 
	public void login(
		String targetServer,
		String keystore,
		String keyPass)
		throws java.lang.Exception
	{
		// keystore and keyPass are ignored; the certificate comes only from the cts.pkcs12.*
		// system properties.
		this.login(targetServer);
	}

	public void login( String usr, String pwd)
		throws java.lang.Exception
	{
		LoginContext lc = this.initialize(usr, pwd);

		// do the login
		lc.login();
	}
	/**
	 * This method will load up a LoginContext with the kind of
	 * callback related to the users name and password
	 */
	//local methods
	private LoginContext initialize( String usr, String pwd )
		throws Exception
	{
		Subject subj;
		AgiCallbackHandlerInitializer	cbHandler;
		Class							cbClass;

		// setup the class user and password
		cbClass = Class.forName("com.syrorio.app.AgClientCallbackHandler");
		cbHandler = (AgiCallbackHandlerInitializer)cbClass.newInstance();
		cbHandler.init(usr, pwd );
		// A new empty Subject per call. The "SSSWClient" login configuration entry must exist, or
		// the LoginContext constructor throws LoginException.
		subj = new Subject();

		// create the login context
		return new LoginContext("SSSWClient", subj, cbHandler );
	}
}
