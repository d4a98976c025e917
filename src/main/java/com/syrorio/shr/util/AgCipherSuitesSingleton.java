package com.syrorio.shr.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

/**
 * SSL/TLS cipher suites by their registered 16-bit numbers: the defaults of the Java SSL
 * implementation, which algorithm a suite authenticates with, and the client's cipher suite
 * configuration file.
 */
public class AgCipherSuitesSingleton
{
    /** Registered numbers and standard names of the suites the Java SSL implementation knows. */
    private static final String[] SUITES = {
        "1301 TLS_AES_128_GCM_SHA256", "1302 TLS_AES_256_GCM_SHA384",
        "1303 TLS_CHACHA20_POLY1305_SHA256",
        "C02B TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "C02C TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
        "C02F TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "C030 TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        "CCA9 TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
        "CCA8 TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
        "C023 TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "C024 TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
        "C027 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", "C028 TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
        "C009 TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "C00A TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
        "C013 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "C014 TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
        "009E TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "009F TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
        "00A2 TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", "00A3 TLS_DHE_DSS_WITH_AES_256_GCM_SHA384",
        "CCAA TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
        "0067 TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "006B TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
        "0040 TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", "006A TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
        "0033 TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "0039 TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
        "0032 TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "0038 TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
        "009C TLS_RSA_WITH_AES_128_GCM_SHA256", "009D TLS_RSA_WITH_AES_256_GCM_SHA384",
        "003C TLS_RSA_WITH_AES_128_CBC_SHA256", "003D TLS_RSA_WITH_AES_256_CBC_SHA256",
        "002F TLS_RSA_WITH_AES_128_CBC_SHA", "0035 TLS_RSA_WITH_AES_256_CBC_SHA",
    };

    /**
     * Filled on the first call, under the class lock held by getDefaultCS.
     */
    private static short[] g_defaults = null;

    /**
     * The suites the Java SSL implementation enables by default, in its order of preference;
     * all known suites if it cannot be asked.
     */
    public static synchronized short[] getDefaultCS()
    {
        if (g_defaults == null)
        {
            String[] names;
            try
            {
                // Any failure here, e.g. NoSuchAlgorithmException, falls back to all SUITES in
                // table order.
                names = SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites();
            }
            catch (Exception e)
            {
                names = new String[SUITES.length];
                for (int i = 0; i < names.length; i++)
                    names[i] = SUITES[i].substring(5);
            }
            // Keeps the order of names. A name missing from SUITES is dropped, and an unknown
            // suite cannot show up in the result.
            ArrayList ids = new ArrayList();
            for (int i = 0; i < names.length; i++)
            {
                for (int j = 0; j < SUITES.length; j++)
                {
                    // Each SUITES entry is four hex digits, one space, then the name. substring(0,
                    // 4) is the number and substring(5) the name, so an entry of another shape
                    // breaks both.
                    if (SUITES[j].substring(5).equals(names[i]))
                        ids.add(Integer.valueOf(SUITES[j].substring(0, 4), 16));
                }
            }
            g_defaults = new short[ids.size()];
            for (int i = 0; i < g_defaults.length; i++)
                g_defaults[i] = ((Integer) ids.get(i)).shortValue();
        }
        // A copy, so callers cannot change the cached defaults.
        return (short[]) g_defaults.clone();
    }

    /** Whether the suite authenticates the server with an RSA key. */
    public static boolean isRSA(short suite)
    {
        String name = getName(suite);
        // True for TLS_RSA_, DHE_RSA and ECDHE_RSA suites. It is false for ECDSA suites, for the
        // TLS 1.3 suites whose names hold no key type, and for numbers not in SUITES.
        return name != null && name.indexOf("_RSA_") >= 0;
    }

    /** Whether the suite authenticates the server with a DSA (DSS) key. */
    public static boolean isDSA(short suite)
    {
        String name = getName(suite);
        // Only the DHE_DSS suites match; ECDSA suites count as neither RSA nor DSA here.
        return name != null && name.indexOf("_DSS_") >= 0;
    }

    private static String getName(short suite)
    {
        for (int i = 0; i < SUITES.length; i++)
        {
            // The mask undoes sign extension: the short -16337 becomes 49199 and matches "C02F".
            if (Integer.parseInt(SUITES[i].substring(0, 4), 16) == (suite & 0xFFFF))
                return SUITES[i].substring(5);
        }
        return null;
    }

    /**
     * Reads a cipher suite configuration file, a properties file with the keys:
     * <pre>
     * cipher_suites=0xC02F, 0xC030   suite numbers (decimal, 0x hex or 0 octal), comma or blank separated
     * allow_ssl3=false               default true
     * allow_tls1=true                default true
     * </pre>
     */
    public static ConfigurationFile getConfig(URL file) throws IOException
    {
        // A null URL gives the same exception type as a file that cannot be found.
        if (file == null)
            throw new FileNotFoundException("no cipher suite configuration file");
        Properties props = new Properties();
        InputStream in = file.openStream();
        try
        {
            props.load(in);
        }
        finally
        {
            // The stream is closed even when load() throws.
            in.close();
        }
        return new ConfigurationFile(props);
    }

    /** The settings read from a cipher suite configuration file. */
    public static class ConfigurationFile
    {
        private short[] m_suites = null;
        private boolean m_allowSSL3;
        private boolean m_allowTLS1;

        ConfigurationFile(Properties props)
        {
            String list = props.getProperty("cipher_suites");
            if (list != null)
            {
                // Tokens are split at commas, blanks and tabs. "cipher_suites=" with nothing after
                // it gives an empty array, not null.
                StringTokenizer st = new StringTokenizer(list, ", \t");
                m_suites = new short[st.countTokens()];
                for (int i = 0; i < m_suites.length; i++)
                    m_suites[i] = Integer.decode(st.nextToken()).shortValue();
            }
            // Only "false" in any case, ignoring surrounding blanks, turns the protocol off; any
            // other value, e.g. "no", leaves it on.
            m_allowSSL3 = !"false".equalsIgnoreCase(props.getProperty("allow_ssl3", "true").trim());
            m_allowTLS1 = !"false".equalsIgnoreCase(props.getProperty("allow_tls1", "true").trim());
        }

        /** The configured suites; null when the file names none. */
        public short[] getCipherSuites()
        {
            return m_suites;
        }

        public boolean allowSSL3()
        {
            return m_allowSSL3;
        }

        public boolean allowTLS1()
        {
            return m_allowTLS1;
        }
    }
}
