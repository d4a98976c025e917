/*
 * Supplies the client's https handler; any other protocol gets null. The first https request loads
 * cipher suites and the SSL3/TLS1 flags from a classpath resource and keeps them in static fields,
 * falling back to default suites. Every call then builds fresh SSL parameters from those cached
 * values. Trust comes either from the certificates in a root CA jar or, when a system property is
 * set, from a verifier with checking turned off. A client certificate is attached when one is
 * available.
 */
package com.syrorio.app;

import com.phaos.SSL.SSLCertificate;
import com.phaos.SSL.SSLCertificateVerifier;
import com.phaos.SSL.SSLParams;
import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X509;
import com.phaos.https.HttpsURLStreamHandler;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.shr.util.AgCipherSuitesSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Creates SSL stream handlers for https URLs on the client.
 *
 */

public class AgoClientURLStreamHandlerFactory implements URLStreamHandlerFactory {

    /**
     * Resolved through AGC.getCommonLibraryPath; each entry outside META-INF/ is read as one X509
     * certificate.
     */
    private static final String ROOT_CA_JAR= "agrootca.jar";
    /**
     * Only the presence of this property matters, so any value, even an empty one, turns
     * certificate checking off.
     */
    private static final String NOCACHECK_PROP = "sssw.ssl.nocacheck";

    /**
     * Shared by all handlers and loaded at most once; null means the config has not been read yet.
     */
    private static short[] m_cipherSuites = null;
    /**
     * These true defaults stay in effect when the config file cannot be read.
     */
    private static boolean m_allowSSL3 = true;
    private static boolean m_allowTLS1 = true;

    public URLStreamHandler createURLStreamHandler(String protocol) {
        /* not https, so we can't handle it */
        if (!protocol.equals("https"))
            return null;

        if (null == m_cipherSuites) {
            try {
                // The Class lookup is cached in a static field, and the resource is found through
                // this class's own loader.
                URL csFile = (agoClientUrlStreamHandlerFactoryClass == null? (agoClientUrlStreamHandlerFactoryClass = classForName("com.syrorio.app.AgoClientURLStreamHandlerFactory")) : agoClientUrlStreamHandlerFactoryClass).
                    getClassLoader().
                    getResource("ciphersuitesclient.props");
                AgCipherSuitesSingleton.ConfigurationFile conf = AgCipherSuitesSingleton.getConfig(csFile);
 
                m_cipherSuites = conf.getCipherSuites();

                m_allowSSL3 = conf.allowSSL3();
                m_allowTLS1 = conf.allowTLS1();
	      } catch (Exception e) {
                // A missing or unreadable config is only logged; handler creation goes on with the
                // defaults.
                System.out.println(e.getMessage());
                System.out.println("Cannot open cipher suites config file ciphersuitesclient.props. Using default.");
            }

            // Also covers a config that was read but gave no suites, so the SSL parameters below
            // always get a suite list.
            if (null == m_cipherSuites) {
                m_cipherSuites = AgCipherSuitesSingleton.getDefaultCS();
            }
        }
	
        // Created anew for each handler, so only the suites and protocol flags are shared between
        // handlers.
        SSLParams sslParams = new SSLParams();

        sslParams.setAllowTLS1(m_allowTLS1);
        sslParams.setAllowSSL3(m_allowSSL3);
        sslParams.setClientCipherSuites(m_cipherSuites);
        sslParams.setDebug(false);
        sslParams.setResumableSessions(true);

        if (System.getProperty(NOCACHECK_PROP) != null) {
            /* no cert checking */
            sslParams.setCertVerifier(new SSLCertificateVerifier(false));
        } else {
            // add all certs from the root CA jar to the trust policy
            loadCACerts(sslParams);
        }

        // add client cert if there is one
        AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();
        // Null when there is no client certificate, in which case the connection offers none.
        SSLCertificate cert = pkcs12info.getSSLCert();
        if (cert != null) {
             sslParams.setClientCert(cert);
        }

        return new HttpsURLStreamHandler(sslParams, null, -1);
    }
    
    /**
     * When the jar path cannot be resolved or opened, the exception is swallowed and no trust
     * policy is set on the parameters. An entry that fails to parse is logged and skipped, and the
     * remaining entries are still added.
     */
    private void loadCACerts(SSLParams params) {
        JarFile jar = null;
        TrustedCAPolicy pol = new TrustedCAPolicy();
        try {
            String path = AGC.getCommonLibraryPath(ROOT_CA_JAR);
            jar = new JarFile(path);
        } catch (Exception ex) {}
        
        if (jar != null) {
            Enumeration e = jar.entries();
            
            while (e.hasMoreElements()) {
                JarEntry ent = (JarEntry)e.nextElement();
                
                /* skip manifest entries */
                if (ent.getName().startsWith("META-INF/"))
                    continue;
                
                try {
                    InputStream is = jar.getInputStream(ent);
                    X509 cert = new X509(is);
                    is.close();
                    
                    pol.addTrustedCA(cert);
                } catch( IOException ex) {
                    ex.printStackTrace();
                }
            }           
            
            pol.setRequireCAFlag(false);
            params.setCertificateTrustPolicy(pol);
        }

    }
/**
 * Filled on first use by createURLStreamHandler.
 */
static Class agoClientUrlStreamHandlerFactoryClass;

    /**
     * Loads the named class.
     *
     * @param name the name of the class to forName
     * @return the Class instance of the class.
     * @exception NoClassDefFoundError if the class cannot be found.
     */
    static Class classForName(String name) {
	try {
	        return Class.forName(name);
	} catch(ClassNotFoundException e) {
		// Turns the checked exception into an Error, so callers need no throws clause.
		throw new NoClassDefFoundError(e.getMessage());
	}

    }

}
