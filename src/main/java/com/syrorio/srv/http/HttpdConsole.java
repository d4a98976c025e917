/*
 * Parses the server's command-line switches in the constructor, prints the JVM identification,
 * loads a properties file into the given DaemonProperties and installs them as the system
 * properties, then writes each chosen option back into those properties under keys prefixed by the
 * server id. The order matters: the file is loaded before the output-logging check, because that
 * check reads its settings from the loaded properties, and the command-line values are written
 * last so they replace any file value with the same key. An unknown switch, or a failure to load
 * the properties or the namespace path, ends the process with status 1, while -? or -h prints the
 * usage and exits with 0.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AGC;
import com.syrorio.srv.daemon.DaemonProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Process the command line arguments and set the config as necessary...
 */
public class HttpdConsole {

  /**
   * Four-character prefixes compared ignoring case; any longer argument that starts with either
   * one is accepted and skipped by the parser.
   */
  private static final String	SS_SWITCH			= "-AS_";
  private static final String	SS_SWITCH_OLD		= "-SS_";

  public static final String	USE_SM_P			= "w3c.http.useSecurityManager";
  /**
   * Key under which the canonical path of the properties file actually loaded is stored.
   */
  public static final String	PROPS_P				= "com.syrorio.srv.propfile";
  /**
   * Appended after the server id and a dot, so the default id gives
   * "http-server.com.syrorio.srv.namespace".
   */
  public static final String	NAMESPACE_METAFILE_P = "com.syrorio.srv.namespace";
	
  /**
   * Server passed to the constructor; the -ntservice switch sets its Windows service name.
   */
  public httpd m_server = null;

  /**
   * Prints the help text and then ends the JVM with status 0, so a call from the parser never
   * returns to it.
   */
  public static void usage() {
  	SilverServerUsage.main(null);
  	System.exit(0);
  }

  public HttpdConsole(String[] args, httpd server, DaemonProperties props) {
  	
  	// Default id that prefixes every key written at the end, so "-id web1 -host h" stores
  	// "web1.com.syrorio.srv.host" = "h".
  	String  cmdid           = "http-server";
    Integer cmdport         = null;
    String  cmdhost 	    = null;
    String  cmdroot 	    = null;
    String  cmdspace	    = null;
    String  cmdprop  		= null;
    String  cmdnamespace    = null;
    String  rsrcprop        = null;
    String  cmd_outfile     = null;
    String  cmdtmrecovery   = null;
    // Null or false locals mean the switch was not given; only values that differ from these
    // defaults are written into the properties.
    boolean cmd_console     = true;
    boolean cmd_dbcheck     = false;
    boolean cmd_noexitondbcheck = false;
    boolean cmd_nostartagents= false;
    boolean cmd_analyzeenv  = false;
    boolean cmd_syncdb      = false;
    Boolean cmdtrace        = null;
    Integer cmd_verboselevel = null;
    String  cmd_debugaddr    = null;
    String  cmd_orbkey       = null;
    
    boolean cmd_logsysout   = false;
    
  	
    m_server = server;
  	String msgTitle = HttpdRsrc.getIC().getString(161);
  	String msgVendor = System.getProperty("java.vendor");
  	String msgVMname = null;
  	String msgVersion = System.getProperty("java.version");
  	String javaRuntimeVersion = System.getProperty("java.runtime.version");
  	System.out.println(msgTitle + msgVendor + " " + msgVersion + " (" + javaRuntimeVersion + ")");

  	msgTitle = HttpdRsrc.getIC().getString(162);
  	msgVendor = System.getProperty("java.vm.vendor");
  	msgVMname = System.getProperty("java.vm.name");
  	msgVersion = System.getProperty("java.vm.info");
  	// The VM line is printed only when both the VM vendor and the VM info are present.
  	if ((msgVendor != null) && (msgVersion != null)) {
      System.out.println(msgTitle + msgVendor + " " + msgVMname + " " + msgVersion);
  	}
  	
  	
    /* parse the commandLine */

    for (int i=0; i<args.length; i++) {

      // Switches that take a value advance i so the next argument is consumed as that value and
      // not parsed as a switch.
      if (args[i].equals("-id")) {
        i++;
        cmdid = args[i];
      } else if (args[i].equals("-host")) {
        i++;
        cmdhost = args[i];
      } else if (args[i].equals("-root")) {
        i++;
        cmdroot = args[i];
      } else if (args[i].equals("-space")) {
        i++;
        cmdspace = args[i];
      } else if (args[i].equals("-p")) {
        i++;
        cmdprop = args[i];
      } else if (args[i].equals("-namespace")) {
        i++;
        cmdnamespace = args[i];
      } else if (args[i].equals("-k")) {
      	i++;
      	cmd_orbkey = args[i];
      } else if (args[i].equals("-trace")) {
          cmdtrace = Boolean.TRUE;
      } else if (args[i].equals("-nodbcheck")) {
        // Only a warning is printed; database checking is turned on by -dbcheck alone.
        server.warning("The '-nodbcheck' option is ignored as the database is not checked unless the '-dbcheck' option is specified.");
      } else if (args[i].equals("-dbcheck")) {
          cmd_dbcheck = true;
      } else if (args[i].equals("-noexitondbcheck")) {
          cmd_noexitondbcheck = true;
      } else if (args[i].equals("-noserverlisteners")) {
          // Both spellings set the same flag.
          cmd_nostartagents = true;
      } else if (args[i].equals("-nostartagents")) {
          cmd_nostartagents = true;
      } else if (args[i].equals("-tmrecovery")) {
          i++;
          cmdtmrecovery = args[i];
      } else if (args[i].equalsIgnoreCase("-as_noconsole")) {
          cmd_console = false;
      } else if (args[i].equalsIgnoreCase("-ss_noconsole")) {
          cmd_console = false;
      } else if (args[i].equals("-syncdb")) {
          cmd_syncdb = true;
      } else if (args[i].equals("-jvmversion")) {
          // accepted, nothing to do
      } else if (args[i].equals("-logsysout")) {
    	  cmd_logsysout = true;
      } else if (args[i].equals("-ntservice")) {
				// The service-name argument is consumed only on Windows; on other systems the loop
				// goes on to treat it as the next switch.
				if (AGC.isOS_AnyWindows) {
					i++;
					m_server.setWindowsServiceName(args[i]);
				}
      } else if (args[i].equalsIgnoreCase("--a")) {
        cmd_analyzeenv = true;
      } else if (args[i].regionMatches(true, 0, "--f", 0, 3)) {
        cmd_outfile = args[i].substring(3);
      } else if (args[i].startsWith("--v")) {
          String s = args[i].substring(3);
          try {
              cmd_verboselevel = new Integer(s);
          } catch (Exception x) {
          }
      } else if (args[i].equals("-debugaddr")) {
          i++;
          cmd_debugaddr = args[i];
      } else if ((args[i].length() > 4) && (args[i].substring(0,4).equalsIgnoreCase(SS_SWITCH))) {
        // skip for now
      } else if ((args[i].length() > 4) && (args[i].substring(0,4).equalsIgnoreCase(SS_SWITCH_OLD))) {
          // skip for now
      } else if (args[i].equals ("-G")) {
        // skip for now
      } else if (args[i].equals("-?") || args[i].equals("-h")) {
      	usage();
      } else {
    	  // Any argument not matched above stops startup with status 1.
    	  System.out.println("unknown option: [" + args[i] + "]");   
    	  System.exit(1);
      }
    }

    /* if the properties command line arg exists ... */
    
    File propfile = null;
    try {
      if (cmdprop == null) {
          // initialize the properties
         File guess = new File(new File(props.getProperty("user.dir"), "config"), "httpd.props");
         cmdprop = guess.getCanonicalPath();
      }
      if (cmdprop != null) {
        System.out.println(HttpdRsrc.getIC().buildMessage(180,cmdprop,null));
        propfile = new File(cmdprop);
        // Loading adds the file's entries to the properties already held in props.
        props.load(new FileInputStream(propfile));
        // remember which properties file is being used
        props.put(PROPS_P, propfile.getCanonicalPath());
        // Installs props as the JVM system properties, so later System.getProperty calls see the
        // loaded file values.
        System.setProperties(props);
      }
    } 
    catch (FileNotFoundException ex) {
      System.out.println("Unable to load properties: " + cmdprop);
      System.out.println("\t" + ex.getMessage());
      System.exit(1);
    } 
    catch (IOException ex) {
      System.out.println("Unable to load properties: " + cmdprop);
      System.out.println("\t" + ex.getMessage());
      System.exit(1);
    }
    
    // Redirection takes place only when both -logsysout is given and the id-prefixed allow
    // property is true in the loaded properties.
    if (cmd_logsysout) {
    	String logAllowed = cmdid + "." + "com.syrorio.srv.system.out.log.allowed";
      if (props.getBoolean(logAllowed, false)) {
        try {
      	  // The file name comes from an id-prefixed property, with a file in the temp path as the
      	  // default.
      	  String logName = props.getString(cmdid + "." + "com.syrorio.srv.system.out.log.file", AGC.getTempPath("SilverServerSysOut.txt"));
      	  System.out.println("Logging output to a file " + logName + ".");
          // Standard output and standard error share one stream to the same file, which is
          // overwritten if it already exists.
          FileOutputStream fos = new FileOutputStream(logName);
          System.setOut(new PrintStream(fos));
          System.setErr(new PrintStream(fos));
          System.out.println("Started logging at " + new Date());
        }
        catch (Exception ex) {
      	  System.err.println(ex.getMessage());
      	  System.out.println(ex.getMessage());
        }
      }
    }
        
    try {
      if (cmdnamespace == null) {
         // initialize the namespace from the default metafile
         File metaNSFile = new File(AGC.getResourcesPath("ServerNameSpace.dbl"));
         cmdnamespace = metaNSFile.getCanonicalPath();
      }
      
      if (cmdnamespace != null) {
         props.put(cmdid + "." + NAMESPACE_METAFILE_P, cmdnamespace);
      }
    }
    catch (IOException ex) {
      System.out.println("Unable to load namespace: " + cmdnamespace);
      System.out.println("\t" + ex.getMessage());
      System.exit(1);
    }
    
    // From here on, each option that was given is stored under "<id>.<key>", replacing any value
    // from the properties file.
    if (cmd_orbkey != null) {
      props.put(cmdid + "." + "com.syrorio.orb.orbkey", cmd_orbkey);
    }
    if (cmdport != null) {
      props.put(cmdid + ".com.syrorio.srv.port", cmdport.toString());
    }
    if (cmdhost != null) {
      props.put(cmdid + ".com.syrorio.srv.host", cmdhost);
    }
    if (cmdroot != null) {
      props.put(cmdid + ".com.syrorio.srv.root", cmdroot);
    }
    if (cmdspace != null) {
      props.put(cmdid + ".com.syrorio.srv.space", cmdspace);
    }
    // -trace sets both the trace flag and a client debug level of 1.
    if (cmdtrace != null) {
      props.put(cmdid + ".com.syrorio.srv.trace", "true");
      props.put(cmdid + ".com.syrorio.srv.client.debug", "1");
    }
    if (cmd_dbcheck) {
      props.put(cmdid + ".com.syrorio.srv.dbcheck", "true");
    }
    if (cmd_noexitondbcheck) {
      props.put(cmdid + ".com.syrorio.srv.noexitondbcheck", "true");
    }
    if (cmd_nostartagents) {
      props.put(cmdid + ".com.syrorio.srv.nostartagents", "true");
    }
    if (rsrcprop != null) {
      props.put(cmdid + ".com.syrorio.srv.rsrc_path", rsrcprop);
    }
    if (cmd_analyzeenv) {
      props.put(cmdid + ".com.syrorio.srv.analyze.env", "true");
    }
    if (cmd_verboselevel != null) {
        props.put(cmdid + ".com.syrorio.srv.verbose.print.level", cmd_verboselevel.toString());
    }
    if (cmd_outfile != null) {
        props.put(cmdid + ".com.syrorio.srv.verbose.print.file", cmd_outfile);
    }
    if (cmd_debugaddr != null) {
        props.put(cmdid + ".com.syrorio.srv.debug_address", cmd_debugaddr);
    }
    if (cmd_syncdb) {
        props.put(cmdid + ".com.syrorio.db.syncdb", "true");
    }
    if (cmdtmrecovery != null) {
        props.put(cmdid + "." + "com.syrorio.srv.tm.recovery", cmdtmrecovery);
    }
  }
}
