package com.syrorio.srv.resources;

import com.phaos.SSL.SSLCertificate;
import com.phaos.SSL.SSLParams;
import com.phaos.https.HttpsURLStreamHandler;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.shr.util.AgCipherSuitesSingleton;

import java.net.URLStreamHandler;

/**
 * The server's URL handlers: https connections the server opens present the server's
 * certificate (the process's client certificate) and offer the default cipher suites. Other
 * protocols are left to the JDK.
 */
public class AgServerURLStreamHandlerFactory implements AgiURLStreamHandlerFactory {
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Returning null leaves this protocol to the JDK's own handler.
		if (!"https".equalsIgnoreCase(protocol))
			return null;
		SSLParams params = new SSLParams();
		params.setClientCipherSuites(AgCipherSuitesSingleton.getDefaultCS());
		SSLCertificate cert = AgoClientPKCS12Info.getClientPKCS12Info().getSSLCert();
		// Without a client certificate, https connections present none and offer only the cipher
		// suites.
		if (cert != null)
			params.setClientCert(cert);
		return new HttpsURLStreamHandler(params, null, -1);
	}
}
