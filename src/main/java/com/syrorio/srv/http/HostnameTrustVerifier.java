package com.syrorio.srv.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * This class allows trust restrictions to be placed on the connector
 * based on the hostname (ip) of the calling requester.  It is otherwise
 * is a simple, non-secure, IP verifier.  If tracing is enabled, chatter is
 * sent to the debug console.
 * 
 * Input is a comma separated list of either IP addresses or wildcard host patterns.
 * 
 * Wildcards are supported in names a partials.  A partial name is a segment (part between dots)
 * that terminates with a wildcard.  For instance, (web* is valid, *web is not)
 * 
 *  Valid Patterns
 *    *
 *    foo.corp.example
 *    *.corp.example
 *    web*.corp.example
 *    web*.*.example
 *    foo.corp*.example
 * 
 *  Invalid Patterns
 *    *.corp*.example
 *    *web.corp.example
 *    foo.bar*
 *    we*b.example
 *
 */

class HostnameTrustVerifier {
  /**
   * Tracing is on only when the system property com.syrorio.dbg equals "trust", read once at class
   * load.
   */
  private static boolean _debug_ = "trust".equals(System.getProperty("com.syrorio.dbg"));

  private static final String g_STAR = "*";
  private static final char   g_STARchr = '*';
  private static final String g_DOT = ".";
  private static final char   g_DOTchr = '.';

  private String m_name;
  private boolean m_ALL;
  private Pattern[] m_patterns;
  private HashSet	m_trustedIPs;

  /**
   * Default Constructor
   */
  HostnameTrustVerifier(String name) 
  {
    m_trustedIPs = new HashSet();
    m_name = name;
    m_ALL = false;
    m_patterns = null;
  }

  /**
   * This method initializes the trust service with the input.
   */
  void initialize(String list) {

    // nuke trust cache
    synchronized (m_trustedIPs) {
      // Cached IPs include ones learned from earlier pattern matches, so they must be cleared
      // before the new list is applied.
      m_trustedIPs.clear();
    }

    // if no input, then restrict all
    if ((list == null) || (list.trim().length() == 0)) {
    
      m_ALL = false;
      m_patterns = null;
    
    // otherwise, parse the list
    } else {
    
      m_ALL = false;
      String[] arr = bldStringArray(list, ",");
      m_patterns = new Pattern[arr.length];
      for (int i=0; i<arr.length; i++) {
        String pattern = arr[i];
        m_patterns[i] = new Pattern(pattern);
        if (m_patterns[i].m_isall) {
          m_ALL = true;
        } else if (-1 == pattern.indexOf(g_STARchr)){
          try {
            InetAddress[] ips = InetAddress.getAllByName(pattern);
            synchronized (m_trustedIPs) {
              for (int j = 0; j < ips.length; j++) {
                m_trustedIPs.add(ips[j]);
              }
            }
          } catch (Exception ex) {
          }
        }
      }
    }

    if (_debug_) {
      System.out.println(m_name + "TrustVerifier " + this.toString());
    }

  }

  /**
   * Returns a useful string of the pattern for debug purposes.
   */
  public String toString() {
    String ret;
    if (m_ALL) {
      ret = g_STAR;
    } else if (m_patterns == null) {
      ret = "<none>";
    } else {
      ret = "";
      for (int i=0; i<m_patterns.length; i++) {
        ret += "{ " + m_patterns[i] + " } ";
      }
    }
    return ret;
  }

  /**
   * Verify the request hostname
   */
  boolean isTrusted(InetAddress ip) {
  
    // either we are trusting all incomming connections
    if (m_ALL) {
      return true;
    } 

    // or the hostname is an explicit IP
    if (m_trustedIPs.contains(ip)) {
      return true;
    }
    
    // or the hostname matches one of the host entries
    if (m_patterns != null) {
      for (int i=0; i<m_patterns.length; i++) {
        // Reverse lookup per pattern; the resolved hostname must have the same number of dot
        // segments as the pattern, and must resolve back to the address, since the reverse record
        // is the caller's to set.
        String hostname = ip.getHostName();
        if (m_patterns[i].match(hostname) && resolvesTo(hostname, ip)) {
          synchronized (m_trustedIPs) {
            m_trustedIPs.add(ip);
          }
          return true;
        }
      }
    }
    
    // default to not trusted
    return false;
  }

  /**
   * Whether a forward lookup of the hostname gives the address back.
   */
  private static boolean resolvesTo(String hostname, InetAddress ip) {
    try {
      InetAddress[] ips = InetAddress.getAllByName(hostname);
      for (int j = 0; j < ips.length; j++) {
        if (ips[j].equals(ip)) return true;
      }
    } catch (UnknownHostException ex) {
    }
    return false;
  }

  /**
   * Builds an array of strings from a delimited string.  Note that an empty
   * entry will not generate an empty string in the array.
   */
  private static String[] bldStringArray(String str, String sep) {
    int i=0;
    // Empty tokens are dropped, so "a,,b" yields {"a","b"}; the array is then trimmed to the kept
    // count.
    StringTokenizer tk = new StringTokenizer(str, sep);
    String[] arr = new String[tk.countTokens()];
    while (tk.hasMoreTokens()) {
      arr[i] = tk.nextToken().trim();
	    if (arr[i].length() > 0) i++;
    }
    String[] ret = new String[i];
    System.arraycopy(arr, 0, ret, 0, i);
    return ret;
  }

  /* This inner class implements the name
  * masking algorithm. 
  */ 
  private class Pattern {
  
    String m_pttrn;
    String[] m_parts;
    int[] m_strix;
    boolean m_isall;
     
    Pattern(String pattern) {
      m_pttrn = pattern;
      m_parts = bldStringArray(pattern, g_DOT);
      m_strix = new int[m_parts.length];
      if ((m_parts.length == 1) && (m_parts[0].equals(g_STAR))) {
        m_isall = true;
      } else {
        m_isall = false;
      }
      for (int i=0; i<m_parts.length; i++) {
        // Star position per segment: -1 means exact match, 0 matches any segment, n > 0 means the
        // first n characters must match the stored prefix.
        m_strix[i] = m_parts[i].indexOf(g_STARchr);
        if (m_strix[i] > 0) {
          // Text after the star is discarded, so a pattern like we*b behaves as we*.
          m_parts[i] = m_parts[i].substring(0, m_strix[i]);
        }
      }
    }
   
    boolean match(String str) {
      String[] strparts = bldStringArray(str, g_DOT);
      
      if (_debug_) System.out.print(str + " match " + m_pttrn);
      
      // failed length check no match
      if (strparts.length != m_parts.length) {
        if (_debug_) System.out.println(" fail part count");
        return false;
      }
      
      // compare the segments case-insensitively, starting from the tail
      for (int i=m_parts.length - 1; i>=0; i--) {
        // Example: for web* strix is 3, so "web01" matches on "web" but "we" fails the length
        // check.
        switch (m_strix[i]) {
          // full entry match
          case -1:
            if (!m_parts[i].equalsIgnoreCase(strparts[i])) {
              if (_debug_) System.out.println(" fail exact "+m_parts[i]+" != "+strparts[i]);
              return false;
            }
            break;
            
          // not really partial if no segment preceeds
          case 0: 
            break;
            
          // segment in front of star must be equal
          default:
            if (strparts[i].length() < m_strix[i]) {
              if (_debug_) System.out.println(" fail partial length " + m_strix[i]);
              return false;
            }
            if (!m_parts[i].equalsIgnoreCase(strparts[i].substring(0,m_strix[i]))) {
              if (_debug_) System.out.println(" fail partial exact "+m_parts[i]+" != "+strparts[i].substring(0,m_strix[i]));
              return false;
            }
            break;
        }
      }
      
      if (_debug_) System.out.println(" MATCH");
      
      return true;
    }
    
    /**
     *  Returns the string pattern of the match
     */
    public String toString() {
      String ret="";
      for (int i=0; i<m_parts.length; i++) {
        ret += m_parts[i] + ((m_strix[i] > 0) ? g_STAR : "") + ((i < m_parts.length-1) ? g_DOT : "");
      }
      return ret;
    }
    
  }
 

  public static void main(String[] args) {
    HostnameTrustVerifier v = new HostnameTrustVerifier("Test");
    v.initialize(args[0]);
    System.out.println(v);
    for (int i=1; i<args.length; i++) {
      try {
        InetAddress[] ips = InetAddress.getAllByName(args[i]);
        for (int j = 0; j < ips.length; j++) {
          v.isTrusted(ips[j]);
        }
      } catch (UnknownHostException ex) {
        ex.printStackTrace();
      }
    }
  }

}
