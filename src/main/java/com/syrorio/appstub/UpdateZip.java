/*
 * Refreshes the application's zip files in the lib folder under the application root from a
 * server, and reports the outcome to the caller as tagged text lines. mainEnt reads
 * client-certificate options, loads the certificate, then starts this subprogram through
 * AgaApplication and blocks in waitFor until startSubprogram calls stopWait. startSubprogram
 * fetches SilverApplication.txt for a semicolon-separated zip list and downloads each zip into a
 * Temp-prefixed file, only if it changed since its stored Last-Modified date. It then writes the
 * updated dates to a Temp-prefixed copy of Lastmod.txt. Several failure paths end the process
 * through System.exit instead of returning.
 */
package com.syrorio.appstub;

import com.syrorio.app.ClientCertPanel;
import com.syrorio.app.ClientCertStruct;
import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.aghttp.AgoHttpServer;
import com.syrorio.shr.aghttp.AgoHttpURLConnection;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;
import com.syrorio.shr.http.HttpSetCookie;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateZip
extends AgsSubprogram
{
  /**
   * Result codes compared against the value returned by PvfProgressDialogBase.showDialog; ERROR
   * leads to exit code 1 and CANCELED to exit code 2 in updateZipFile.
   */
  static final int       SUCCESS                = 1;
  static final int       ERROR                  = 2;
  static final int       CANCELED               = 3;

  /**
   * Instance created by mainEnt; its monitor is what waitFor blocks on and stopWait notifies.
   */
  private static UpdateZip m_updateZip = null;
  /**
   * Output lines handed back from mainEnt, each prefixed with a tag: [c] zip paths, [a] launcher
   * arguments, [m] older server, [z] something downloaded, [p] prompted certificate, [-] end
   * marker.
   */
  private static Vector m_out = new Vector();

  /**
   * Certificate settings are filled from the first matching argument or the prompt; later values
   * are ignored because each is only assigned while still null.
   */
  static String pkcs12file = null;
  static String pkcs12pwd = null;

  // Alternative certificate form:
  // X509 will contain the public key and PKCS8 will contain the private.
  // Only one of PKCS12 or X509/PKCS8 may be specified, not both.
  static String x509file = null;
  static String pkcs8file = null;
  static String pkcs8pwd = null;

  /* True if -clientcertprompt was specified while no client certificate was set yet */
  static boolean ifPkcs12Prompt = false;

  /**
   * Set by a nozipupdate argument; updateSilverApplication then reads the zip list but downloads
   * nothing.
   */
  static boolean dontUpdate = false;

  /**
   * Returns the lines gathered in m_out once the subprogram run has finished; the arguments are
   * forwarded with one extra leading slot.
   */
  public static String[] mainEnt(String[] args)
  {
    m_updateZip = new UpdateZip();
    m_out = new Vector();

    AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();

    // Slot 0 is reserved for "-as_noconsole", so each input argument i lands at i+1.
    String []newargs = new String[args.length + 1];
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].toLowerCase().equals("-as_showconsole") ||
          args[i].toLowerCase().equals("-ss_showconsole"))
      {
        // A show-console request is replaced rather than passed on, so the subprogram always runs
        // without a console.
        newargs[i+1] = "-as_noconsole";
      }

      else if (args[i].equalsIgnoreCase("-as_clientcertprompt") || args[i].equalsIgnoreCase("-ss_clientcertprompt"))
      {
        // The dialog is shown only when no client certificate is loaded yet; ifPkcs12Prompt later
        // decides whether the chosen file and password are reported back as [p] lines.
        if(!pkcs12info.ifSet())
        {
          ClientCertStruct struct = ClientCertPanel.promptForCertificate();
          if(struct != null)
          {
            if ( null == pkcs12file)
            {
              pkcs12file = struct.m_file;
            }

            if ( null == pkcs12pwd)
            {
              pkcs12pwd = struct.m_pass;
            }
          }
          ifPkcs12Prompt = true;
        }
        newargs[i+1] = args[i];
      }

      else if (args[i].startsWith("-as_pkcs12password") ||
               args[i].startsWith("-ss_pkcs12password"))
      {
        // The value is taken only when no certificate is loaded, the argument has an "=", and no
        // password was captured yet; otherwise the argument is just forwarded.
        if(pkcs12info.ifSet() || (args[i].indexOf("=") == -1) || (pkcs12pwd != null))
        {
          newargs[i+1] = args[i];
          continue;
        }

        // Everything after the first "=" is the value, e.g. "-as_pkcs12password=a=b" gives "a=b".
        pkcs12pwd = args[i].substring( args[i].indexOf("=") + 1, args[i].length());
        newargs[i+1] = args[i];
      }
      else if(args[i].startsWith("-as_pkcs12file") ||
        args[i].startsWith("-ss_pkcs12file"))
      {
        if(pkcs12info.ifSet() || (args[i].indexOf("=") == -1) || (pkcs12file != null))
        {
          newargs[i+1] = args[i];
          continue;
        }
        pkcs12file = args[i].substring( args[i].indexOf("=") + 1, args[i].length());
        newargs[i+1] = args[i];
      }
      else if(args[i].startsWith("-as_x509file") ||
        args[i].startsWith("-ss_x509file"))
      {
        if(pkcs12info.ifSet() || (args[i].indexOf("=") == -1) || (x509file != null))
        {
          newargs[i+1] = args[i];
          continue;
        }
        x509file = args[i].substring( args[i].indexOf("=") + 1, args[i].length());
        newargs[i+1] = args[i];
      }
      else if(args[i].startsWith("-as_pkcs8file") ||
        args[i].startsWith("-ss_pkcs8file"))
      {
        if(pkcs12info.ifSet() || (args[i].indexOf("=") == -1) || (pkcs8file != null))
        {
          newargs[i+1] = args[i];
          continue;
        }
        pkcs8file = args[i].substring( args[i].indexOf("=") + 1, args[i].length());
        newargs[i+1] = args[i];
      }
      else if (args[i].startsWith("-as_pkcs8password") ||
               args[i].startsWith("-ss_pkcs8password"))
      {
        if(pkcs12info.ifSet() || (args[i].indexOf("=") == -1) || (pkcs8pwd != null))
        {
          newargs[i+1] = args[i];
          continue;
        }
        pkcs8pwd = args[i].substring( args[i].indexOf("=") + 1, args[i].length());
        newargs[i+1] = args[i];
      }
      else if(args[i].startsWith("-as_nozipupdate") ||
        args[i].startsWith("-ss_nozipupdate"))
      {
        dontUpdate = true;
        newargs[i+1] = args[i];
      }
      else
      {
        newargs[i+1] = args[i];
      }

    }

    // A PKCS12 file and an X509 file together are rejected before anything is loaded.
    if(pkcs12file != null && x509file != null)
    {
      m_updateZip.displayError("You should specify either PKCS12 or X509/PKCS8 file for client certificate, not both.");
      System.exit(0);
    }

    // The PKCS12 file wins when present; the X509/PKCS8 branch runs only if both of its files were
    // given.
    if(!pkcs12info.ifSet() && pkcs12file != null)
    {
      try
      {
        if ( null == pkcs12pwd)
        {
          // With no password on the command line, one line is read from standard input.
          System.out.print("Please enter password for pkcs12file " + pkcs12file + " :");
          pkcs12pwd = _readLine();
        }

        FileInputStream fis = new FileInputStream(pkcs12file);
        byte []buf = new byte[fis.available()];
        fis.read(buf);
        pkcs12info.setPKCS12(buf, pkcs12pwd);
      }
      catch(Exception e)
      {
        m_updateZip.displayError(e, "Either the PKCS12 file is corrupt or password is incorrect");
        System.exit(0);
      }
    }

    /* Use the X509/PKCS8 pair if both files are given */
    else if ((!pkcs12info.ifSet()) && (x509file != null) && (pkcs8file != null))
    {
      try
      {
        if ( null == pkcs8pwd)
        {
          System.out.print("Please enter password for pkcs8file " + pkcs8file + " :");
          pkcs8pwd = _readLine();
        }
        FileInputStream fisX509 = new FileInputStream(x509file);
        byte []bufX509 = new byte[fisX509.available()];
        fisX509.read(bufX509);

        FileInputStream fisPKCS8 = new FileInputStream(pkcs8file);
        byte []bufPKCS8 = new byte[fisPKCS8.available()];
        fisPKCS8.read(bufPKCS8);

        pkcs12info.setPKCS12(bufX509, bufPKCS8, pkcs8pwd);
      }
      catch(Exception e)
      {
        m_updateZip.displayError(e, "Either X509/PKCS8 files are corrupt or password is incorrect");
        System.exit(0);
      }
    }

    // Filled last so the forwarded arguments always start with the no-console switch.
    newargs[0] = "-as_noconsole";
    AgaApplication.main("com.syrorio.appstub.UpdateZip", newargs, false);
    // Blocks until startSubprogram calls stopWait; AgaApplication.reset afterwards clears the
    // application state so mainEnt can run again.
    m_updateZip.waitFor();
    AgaApplication.reset();
    String[] s = new String[m_out.size()];
    m_out.toArray(s);
    return s;
  }

  private static String _readLine() throws Exception
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line = in.readLine();
    return line;
  }

  /**
   * Waits once on this object's monitor; an interrupt simply ends the wait.
   */
  private synchronized void waitFor()
  {
    boolean waiting = true;
    if (waiting)
    {
      try
      {
        wait();
      }
      catch (InterruptedException ex)
      {
      }
      waiting = false;
    }
  }

  private synchronized void stopWait()
  {
    notify();
  }

  public String getTitle()
  {
    return PvrUpdateZip.getString(3);
  }

  /**
   * Left empty so no frame is shown for this subprogram.
   */
  protected void showSubprogramFrame(Frame frame)
  {
  }

  /**
   * Runs the update, then writes the tagged result lines to m_out and wakes mainEnt.
   */
  public synchronized void startSubprogram()
    throws Exception
  {
    try
    {
      updateSilverApplication();
      for (int i = 0; i < m_zips.size(); i++)
      {
        String zipPath = (String)m_zips.elementAt(i);
        // A downloaded zip is reported as "name;Tempname" so the caller can tell the fresh temp
        // file from the existing one.
        if (m_tempZips.elementAt(i) != null)
          zipPath += (";" + m_tempZips.elementAt(i));
        m_out.addElement("[c]" + zipPath);
      }
      // cookies and usernames/passwords get communicated back to the launcher here.
      String base64 = UpdateZipAuthenticator.getUserPassAsBase64();
      if (base64 != null)
        m_out.addElement("[a]-AS_BASE64=" + base64);

      Enumeration e = AgoHttpServer.getSetCookies();
      while (e.hasMoreElements())
      {
        HttpSetCookie cookie = (HttpSetCookie) e.nextElement();
        m_out.addElement("[a]-AS_COOKIE=\"" + cookie.toString() + '"');
      }
      // Adds [m] when the Server header names a version below 4.
      if (isPre30Server())
        m_out.addElement("[m]");
      /* Send out a message if and only if there is at least one zip download */

      if(m_didDownLoadZips)
      {
        m_out.addElement("[z]");
      }
      if(m_didDownLoadZips && ifPkcs12Prompt)
      {
        m_out.addElement("[p]-as_pkcs12file=" + pkcs12file);
        m_out.addElement("[p]-as_pkcs12password=" + pkcs12pwd);
      }
      m_out.addElement("[-]");
      m_updateZip.stopWait();
    }
    catch(Throwable _t)
    {
      // A login cancelled by the user ends with exit code 2; any other error is shown and ends
      // with exit code 1.
      if (AgoHttpURLConnection.userCancelled(_t))
        System.exit(2);
      _t.printStackTrace();
      displayError(_t);
      System.exit(1);
    }
  }

  public void processArguments(String args[])
    throws AgoException
  {
    // Positional arguments 0 to 2 are the server, database and form name.
    AgoCmdLine cmdline = getCmdLine(args, "vjbn", "cdpug", 1);

    m_downloadDirectory = AGC.getApplicationRoot();
    m_server = cmdline.getArgString(0);
    m_database = cmdline.getArgString(1);
    m_formname = cmdline.getArgString(2);
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("agotherzipname="))
      {
        // Expects "agotherzipname=NAME;REALNAME", e.g. "agotherzipname=a.zip;lib/b.zip" gives
        // "a.zip" and "lib/b.zip".
        m_otherZipname = args[i].substring("agotherzipname=".length(), args[i].indexOf(";"));
        m_otherRealZipName = args[i].substring(args[i].indexOf(";") + 1);
      }
    }
    if (m_server == null)
    {
      displayError(PvrUpdateZip.getString(0));
      System.exit(1);
    }

    try
    {
      URL serverUrl = new URL(m_server);
      serverUrl.getHost();
    }
    catch (MalformedURLException _e)
    {
      // prepend http if appropriate
      if (_e.getMessage().toUpperCase().indexOf("HTTPS") == -1)
      {
        m_server = "http://" + m_server;
      }
    }
  }

  private void updateSilverApplication()
    throws Exception
  {
    try
    {
      // asks for credentials when the server requests authentication
      Authenticator.setDefault(new UpdateZipAuthenticator(getFrame()));
      // All downloads and Lastmod.txt live in the lib subfolder, created if absent.
      m_downloadDirectory = new File(m_downloadDirectory, "lib");
      if (!m_downloadDirectory.exists())
        m_downloadDirectory.mkdirs();

      m_lastModFile = new File(m_downloadDirectory, "Lastmod.txt");
      // The dates must be loaded before updateZipFile asks for them through getLastModDate.
      loadLastModProps();
      getZipsList();
      if (dontUpdate)
      {
        m_updateZip.stopWait();
        return;
      }
      else
      {
        for (int i = 0; i < m_zips.size(); i++)
        {
          String zip = (String)m_zips.elementAt(i);
          updateZipFile(zip, i);
        }
        // Dates are saved only after every zip was handled; a failed download exits before this
        // point.
        saveLastModProps();
      }
    }
    catch (Exception ex)
    {
      throw new AgoException(ex, PvrUpdateZip.getString(1));
    }
  }

  /**
   * Fetches one zip, sending If-Modified-Since when a date is known; a 304 reply leaves result at
   * 0 and the local file untouched.
   */
  private void updateZipFile(String zip, int fileNum)
    throws Exception
  {
    String lastmod = getLastModDate(zip);
    File zipfile = fileInDownloadDirectory(zip);
    // A missing local file drops the stored date so the server sends the full zip, unless this zip
    // is the alternate real name and the alternate file exists.
    if(!zipfile.exists())
    {
      if(m_otherRealZipName != null && zipfile.equals(new File(m_otherRealZipName)) && new File(m_otherZipname).exists())
      {
      }
      else
      {
        lastmod = null;
      }
    }
    // make sure the zip's directory exists
    File parent = zipfile.getParentFile();
    if (!parent.exists())
    {
      parent.mkdirs();
    }
    BufferedInputStream in = null;
    int result = 0;
    try
    {
      boolean https = false;
      String server = m_server;
      if(server.substring(0,5).equalsIgnoreCase("https")) {
        https=true;
        server = server.substring(8);
        server = "http://" + server;
      }
      URL bogus = new URL(server + "/" + AGC.getClassPath() + "/" + zip);
      URL silverApplicationURL = new URL((https?"https":"http"), bogus.getHost(), bogus.getPort(), bogus.getFile(),
        (new AgoURLStreamHandlerFactory()).createURLStreamHandler(https?"https":"http"));
      HttpURLConnection uc = (HttpURLConnection) silverApplicationURL.openConnection();
      if (lastmod != null)
        uc.setRequestProperty("If-Modified-Since", lastmod);
      // keeps caches from deciding the file has not changed
      uc.setRequestProperty("Pragma", "no-cache");
      uc.setRequestProperty("Cache-Control", "no-cache");

      uc.connect();
      int status = uc.getResponseCode();
      if (status != 304)
      {
        in = new BufferedInputStream(uc.getInputStream());
        AgoURLHelper.checkForServerError(silverApplicationURL, uc, in, null, 0);
        String tempZip = "Temp" + zip;
        // Records the temp name at the zip's index so startSubprogram can report it.
        m_tempZips.setElementAt(tempZip, fileNum);
        File tempFile = fileInDownloadDirectory(tempZip);
        result = downloadZipFile(zip, tempFile, in, uc, fileNum);
      }
    }
    finally
    {
      if (in != null && result == SUCCESS)
        in.close();
    }
    if (result == ERROR)
      System.exit(1);
    if (result == CANCELED)
      System.exit(2);
  }

  /**
   * Resolves a name inside the download directory and refuses any name, such as "../x.zip", whose
   * canonical path leaves it; the trailing separator stops a sibling like "lib2" from matching
   * "lib".
   */
  private File fileInDownloadDirectory(String name)
    throws IOException
  {
    File file = new File(m_downloadDirectory, name);
    String base = m_downloadDirectory.getCanonicalPath();
    if (!base.endsWith(File.separator))
      base = base + File.separator;
    if (!file.getCanonicalPath().startsWith(base))
      throw new IOException("Invalid zip file name: " + name);
    return file;
  }

  /**
   * Returns -1 when the Content-Length header is missing or not a number.
   */
  private int getContentLength(URLConnection uc)
  {
    String lengthString = uc.getHeaderField("Content-Length");
    try
    {
      if (lengthString == null)
        return -1;
      return Integer.parseInt(lengthString);
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }

  private void getZipsList()
    throws IOException, AgoException
  {
    boolean https = false;
    if(m_server.substring(0,5).equalsIgnoreCase("https")) {
      https=true;
      m_server = m_server.substring(8);
      m_server = "http://" + m_server;
    }
    URL bogus =
      new URL(
        m_server + "/SilverStream/Resources/Resources/App/SilverApplication.txt");
    URL silverApplicationTxtURL = new URL((https?"https":"http"), bogus.getHost(), bogus.getPort(), bogus.getFile(),
       (new AgoURLStreamHandlerFactory()).createURLStreamHandler(https?"https":"http"));

    InputStream in = null;
    String s;
    try
    {
      URLConnection uc = silverApplicationTxtURL.openConnection();
      in = uc.getInputStream();
      AgoURLHelper.checkForServerError(silverApplicationTxtURL, uc, in, null, 24);
      URL newServerURL = uc.getURL();
      // Keeps only scheme, host and port, so later zip URLs use the server this connection
      // reported.
      m_server = serverNameFromURL(newServerURL);
      m_version = uc.getHeaderField("Server");
      DataInputStream din = new DataInputStream(in);
      s = din.readLine();
    }
    catch (Exception ex)
    {
      throw new AgoException(ex, PvrUpdateZip.getString(2));
    }
    finally
    {
      if (in != null)
        in.close();
    }
    // An empty or missing first line means no zips to fetch, which is treated as an error and
    // exits.
    if (s == null || s.equals(""))
    {
      displayError(PvrUpdateZip.getString(5));
      System.exit(1);
    }
    // m_tempZips gets one null per zip so it stays index-aligned with m_zips.
    m_zips = new Vector();
    m_tempZips = new Vector();
    StringTokenizer tok = new StringTokenizer(s, ";");
    while (tok.hasMoreTokens())
    {
      m_zips.addElement(tok.nextToken());
      m_tempZips.addElement(null);
    }
  }

  private static String serverNameFromURL(URL url)
  {
    String server = url.getProtocol() + "://" + url.getHost();
    if (url.getPort() != -1)
      server = server + ":" + url.getPort();
    return server;
  }

  /**
   * Copies the response into the temp file through the progress dialog; the Last-Modified date is
   * stored and m_didDownLoadZips set only when the copy reports SUCCESS.
   */
  private int downloadZipFile(String zip, File tempZip, BufferedInputStream in, URLConnection uc, int fileNum)
    throws IOException
  {
    String lastmod = uc.getHeaderField("Last-Modified");
    int contentLength = getContentLength(uc);
    FileOutputStream fileout = null;
    BufferedOutputStream bufout = null;
    try
    {
      fileout = new FileOutputStream(tempZip);
      bufout = new BufferedOutputStream(fileout);
      String title = PvrUpdateZip.getString(3);
      int result = PvfProgressDialogBase.showDialog(getFrame(), title, in, bufout, contentLength, fileNum, m_zips.size());
      if (result == SUCCESS)
      {
        setLastModDate(lastmod, zip);
        m_didDownLoadZips = true;
      }
      return result;
    }
    finally
    {
      // The buffered stream is closed first so its pending bytes reach the file.
      if (bufout != null)
        bufout.close();
      if (fileout != null)
        fileout.close();
    }
  }

  /**
   * A missing Lastmod.txt leaves an empty property set, so every zip is fetched without a date.
   */
  private void loadLastModProps()
    throws IOException
  {
    FileInputStream in = null;
    try
    {
      m_lastModProps = new Properties();
      in = new FileInputStream(m_lastModFile);
      m_lastModProps.load(in);
    }
    catch (FileNotFoundException ex)
    {
    }
    finally
    {
      if (in != null)
        in.close();
    }
  }

  private void saveLastModProps()
    throws IOException
  {
    // Writes to "TempLastmod.txt" in the same directory, not to the file loadLastModProps reads.
    String tempLastModFile =
      m_lastModFile.getParent()
        + File.separatorChar
        + "Temp"
        + m_lastModFile.getName();
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(tempLastModFile);
      m_lastModProps.store(out, "");
    }
    finally
    {
      if (out != null)
        out.close();
    }
  }

  private String getLastModDate(String zip)
  {
    String lastModDate = (String)m_lastModProps.getProperty(zip);
    // An empty stored value counts as no date, so no If-Modified-Since header is sent.
    if ("".equals(lastModDate))
      lastModDate = null;
    return lastModDate;
  }

  private void setLastModDate(String zip, String lastModDate)
  {
    // downloadZipFile passes the date first and the zip name second, so this stores the zip name
    // as the key and the date as the value, which is what getLastModDate looks up.
    m_lastModProps.put(lastModDate, zip);
  }
  /**
   * Reads the number after the first "/" in the Server header: "Name/3.5" gives true, "Name/4.0"
   * false; a missing or unparsable number gives false.
   */
  private boolean isPre30Server()
  {
    if (StringMisc.isEmpty(m_version))
      return false;
    int i = m_version.indexOf('/');
    if (i < 0)
      return false;
    String numString = m_version.substring(i + 1);
    try
    {
      double num = Double.parseDouble(numString);
      if (num >= 4)
        return false;
      return true;
    }
    catch (NumberFormatException _e)
    {
      AGC.printStackTrace(_e);
    }
    return false;
  }

  /**
   * Alternate zip name and real file name taken from an agotherzipname argument; see
   * updateZipFile.
   */
  private String m_otherZipname = null;
  private String m_otherRealZipName = null;

  private File         m_downloadDirectory;
  private Vector m_zips;
  /**
   * Index-aligned with m_zips; holds the temp file name of each downloaded zip, or null.
   */
  private Vector m_tempZips;
  private String       m_server;
  private String       m_database;
  private String       m_username;
  private String       m_password;
  private String       m_formname;
  private String       m_version;
  private Properties    m_lastModProps;
  private File          m_lastModFile;
  private boolean m_didDownLoadZips = false;
}
