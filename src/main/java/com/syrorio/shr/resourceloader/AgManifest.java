package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Parses and builds JAR-style manifests as an ordered list of MessageHeader sections, where the
 * first section is treated as the main header.
 */
public class AgManifest 
{
	final static boolean m_debug = false;

	public AgManifest()
	{
	}
	
	public AgManifest(byte[] manContents) throws IOException
	{
		this(new ByteArrayInputStream(manContents));
	}
	
	public AgManifest(File f) throws IOException
	{
		this(new FileInputStream(f));
	}
	
	// create a manifest from strings like those in a MANIFEST file
	public AgManifest(String s) throws IOException
	{
		this(new StringReader(s));
	}

	// assume input stream is in UTF8 format.
	public AgManifest(InputStream input) throws IOException
	{
		this(new LineNumberReader(new InputStreamReader(input,"UTF-8")));
	}
	
	public AgManifest(Reader reader) throws IOException
	{
		this(new LineNumberReader(reader));
	}
	
	/**
	 * Reads section after section until MessageHeader signals end of input. A malformed header is
	 * recorded as a warning and parsing goes on with the next section, so one bad section never
	 * aborts the whole load.
	 */
	public AgManifest(LineNumberReader reader) throws IOException
	{
		while (true)
		{
			try
			{
				MessageHeader mh = new MessageHeader(reader);
				m_entries.add(mh);
			}
			catch (EndOfReaderException erex)
			{	// end of input reached
				return;
			}
			catch (MalformedManifestHeaderWarning mwex)
			{	// add the warning and keep loading.
				// a header is malformed, not the manifest.
				m_warnings.add(mwex);
			}
		}
	}
	
	/**
	 * This constructor does not throw on malformed headers and collects no warnings. It decodes
	 * bytes with the platform default charset, not UTF-8, so non-ASCII names can differ from the
	 * InputStream constructor.
	 */
	public AgManifest(byte[] manContents, boolean useNewAlgo) throws IOException, AgoException 
	{
		// a line which starts w/ a space is treated as a
		// continuation line of the previous line.
		ByteArrayInputStream is = new ByteArrayInputStream(manContents);
		InputStreamReader isr = new InputStreamReader(is);
		LineNumberReader lnr = new LineNumberReader(isr);
		// read a line, start adding stuff to a buffer.
		// read another line.  ignore if its empty, 
		// 		if starts w/ non-space, then it is a new line of the mh
		//		if starts w/ space, then add it to current line
		// 	repeat until either eof, or find an empty line.
		// build mh with current
		//  repeat
		String line = null;
		boolean done = false;
		Vector buffer = null;
		int nStartLine = 1;
		AgoEditBuffer sblin = null;
		while (!done)
		{
			boolean eomh = false;  // end of manifest header
			buffer = new Vector();
			// This is the line number where the current section begins, counted before any of its
			// lines are consumed.
			int nStartLine2 = nStartLine;
			// read lines until find a blank line or end.
			sblin = new AgoEditBuffer();
			while (!eomh)
			{
				line = lnr.readLine();
				if (line == null)
				{	// eof
					// Setting done stops the outer loop, so readLine is never called again after
					// it returns null.
					done = true; // set this so we never try to read
					// again.
					eomh = true;
					addLineIfNonEmpty(buffer,sblin);
				}
				else if (StringMisc.isEmpty(line))
				{	// blank line ends the current message header.
					eomh = true;
					addLineIfNonEmpty(buffer,sblin);
					nStartLine++;
				}
				else if (isContinuationLine(line))
				{
					// The single leading space is the continuation marker and is dropped. For
					// "Name: a" followed by " bc", the joined line is "Name: abc".
					sblin.append(line.substring(1));
					nStartLine++;
				}
				else
				{	// finish previous line by adding it to the buffer, and
					// then reset sblin to new line.
					addLineIfNonEmpty(buffer,sblin);
					// reset starts a new logical line. The previous one was flushed just above, so
					// no text is lost.
					sblin.reset(line);
					nStartLine++;
				}
			}
			// create and add another message header for current buffer.
			// at the end, only add it if there was a line.
			if (!done || ((done && !buffer.isEmpty())))
			{
				m_entries.add(new MessageHeader(buffer, nStartLine2));
			}
		}
	}
	
	/**
	 * Only a space counts as a continuation marker. A line starting with a tab is taken as a new
	 * header line.
	 */
	private boolean isContinuationLine(String line)
	{
		return (line != null && line.startsWith(" "));
		
	}

	private void addLineIfNonEmpty(Vector buffer, AgoEditBuffer sblin)
	{
		if (sblin.length()>0)
		{
			buffer.addElement(sblin.toString());
			sblin.setLength(0);
		}
	}
	
	/**
	 * Builds a fresh manifest: the main header with version 1.0 first, then one Name section per
	 * file found under the given paths.
	 */
	public AgManifest(String[] files)
		throws IOException
	{
		// create the first mh
		MessageHeader e = new MessageHeader();
		e.add(MANIFEST_VERSION_HDR,"1.0");
		addEntry(e);
		addFiles(null, files);
	}
	
	/**
	 * Returns null, not an empty collection, when no section was malformed.
	 */
	public MalformedManifestHeaderWarnings getWarnings()
	{
		if (m_warnings.hasWarnings())
		{
			return m_warnings;
		}
		return null;		
	}
	
	public void addEntry(MessageHeader e)
	{
		m_entries.add(e);
	}
	
	// add an entry after the named entry, or at the end if not found.
	public void addEntry(MessageHeader newEntry, String afterName)
	{
		MessageHeader insertAfter = null;  // add at the end
		if (afterName != null)
		{
			insertAfter = getEntry(afterName);
		}
		
		if (insertAfter != null)
		{
			// Inserts right after the first section that matches afterName. If there is no match,
			// the entry goes at the end.
			m_entries.add(m_entries.indexOf(insertAfter)+1, newEntry);
		}
		else
		{	// add at end
			m_entries.add(newEntry);
		}
	}
	
	// search for a named entry
	public MessageHeader getEntry(String resource)
	{
		return getEntry("Name", resource);
	}
	
	// search for a named entry
	public MessageHeader getEntry(String attr, String resource)
	{
		Iterator iter = entries();
		while (iter.hasNext())
		{
			MessageHeader m = (MessageHeader)iter.next();
			String rs = m.findValue(attr);
			if (rs != null)
			{
				if (resource == null)
				{
					return m;
				}
				else if (rs.equals(resource))
				{
					return m;
				}
			}
		}
		return null;
	}
	
	// use to get first value in terms of order added, not
	// in terms of the position in the file.
	private MessageHeader getEntry(int n)
	{
		if (n >= m_entries.size())
		{
			return null;
		}
		return (MessageHeader)m_entries.get(n);
	}
	
	// search all entries for the named attribute, or null if none has it.
	public ArrayList getEntries(String attr)
	{
		Iterator iter = entries();
		ArrayList values = null;
		while (iter.hasNext())
		{
			MessageHeader m = (MessageHeader)iter.next();
			String rs = m.findValue(attr);
			if (rs != null)
			{
				if (values == null)
				{
					values = new ArrayList();
				}
				values.add(m);
			}
		}
		return values;
	}
	
	// remove the message header for this named entry
	// won't remove any beans which may be loaded.
	public void removeEntry(String resource)
	{
		MessageHeader theMh = getEntry(resource);
		if (theMh != null)
		{
			m_entries.remove(theMh);
		}
	}
	
	// remove all entries which have the specified attribute.
	public void removeEntries(String attr)
	{
		ArrayList toRemove = getEntries(attr);
		if (toRemove != null)
		{
			int n = toRemove.size();
			for (int i=0; i<n; i++)
			{
				MessageHeader mh = (MessageHeader)toRemove.get(i);
				m_entries.remove(mh);
			}
		}
	}
	
	public MessageHeader entryAt(int i)
	{
		return (MessageHeader)m_entries.get(i);
	}
	
	public Iterator entries()
	{
		return m_entries.iterator();
	}
	
	/**
	 * Recurses into directories, and names are joined to their parent directory. A directory that
	 * cannot be listed gives null from list, which ends that branch quietly.
	 */
	public void addFiles(File curDir, String[] names)
		throws IOException
	{
		if (names == null)
		{
			return;
		}
		for (int i=0; i<names.length; i++)
		{
			File f;
			if (curDir == null)
			{
				f = new File(names[i]);
			}
			else
			{
				f = new File(curDir, names[i]);
			}
			if (f.isDirectory())
			{
				addFiles(f, f.list());
			}
			else
			{
				addFile(f);
			}
		}
	}
	
	
	
	public void addFile(File f)
		throws IOException
	{
		MessageHeader e = new MessageHeader();
		e.add("Name", f.getPath());
		addEntry(e);
	}
	
	public void stream(OutputStream out, Vector resourceList)
		throws IOException
	{
		// set output to UTF8 as per manifest spec.
		stream(new OutputStreamWriter(out, "UTF-8"), resourceList);
	}
	
	
	/**
	 * The first section must carry Manifest-Version, or the stream is rejected. An empty manifest
	 * throws IndexOutOfBoundsException rather than IOException. Only sections after the first are
	 * reported in resourceList.
	 */
	public void stream(Writer out, Vector resourceList)
		throws IOException
	{
		MessageHeader hdr = (MessageHeader)m_entries.get(0);
		if (hdr.findValue("Manifest-Version") == null)
		{
			throw new IOException("Manifest file requires 'Manifest-Version:' in 1st header");
		}
		PrintWriter pw = new PrintWriter(out);
		hdr.print(pw);
		int n = m_entries.size();
		
		for (int i=1; i<n; i++)
		{
			MessageHeader mh = (MessageHeader)m_entries.get(i);
			mh.print(pw);
			// we keep note of only the 'Name' entries this entry has
			// so users of this API can load resources and classes based
			// on the names.
			String resourceName = mh.findValue("name");
			if (resourceList != null && resourceName != null)
			{
				resourceList.addElement(resourceName);
			}
		}
		pw.flush();
	}
	
	/**
	 * The name must be non-empty, since charAt(0) is read first. The comparison ignores case after
	 * one leading '/' is stripped, so "/meta-inf/manifest.mf" matches.
	 */
	public static boolean isManifestName(String name)
	{
		if (name.charAt(0) == '/')
		{	// strip leading '/'.
			name = name.substring(1,name.length());
		}
		if (name.toUpperCase().equals("META-INF/MANIFEST.MF"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static final String MANIFEST_VERSION_HDR = "Manifest-Version";
	// Note on case sensitivity
    //    "Manifest-Version", "Signature-Version", and "Class-Path" are all 
    //    required to use that capitalization (the first character of each word 
    //    uppercase, all others lowercase) 
	public static final String CLASSPATH_HDR = "Class-Path";
	private ArrayList m_entries = new ArrayList();
	// holds a map of bean resource names to their bean info.
	private HashMap m_beans;
	
	private MalformedManifestHeaderWarnings m_warnings = new MalformedManifestHeaderWarnings();
    
	// get a standard manifest delimited list of files on the contained classpath or
	// null if none
	public String getClasspath()
	{
		// the Class-Path attribute is read from the first entry in the manifest.
		// it can be repeated multiple times, so collect them all.
		MessageHeader hdr = getEntry(0);
		if (hdr == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String cp = hdr.findValue(CLASSPATH_HDR);
		while (cp != null)
		{
			sb.append(' '); // give space
			sb.append(cp);
			cp = hdr.findNextValue(CLASSPATH_HDR, cp);
		}

		if (sb.length()>0)
		{
			return sb.substring(1); // chop off the leading space
		}
		else
		{
			return null;
		}
	}
    
	// set the classpath string in the main header of this manifest.
	public void setClasspath(String s)
	{
		MessageHeader hdr = getEntry(MANIFEST_VERSION_HDR, null);
		if (hdr==null)
		{
			hdr = new MessageHeader();
			hdr.add(MANIFEST_VERSION_HDR, "1.0");
			m_entries.add(0,hdr);
			
			MessageHeader hdr0 = getEntry(CLASSPATH_HDR, null);
			if (hdr0 != null)
			{ // remove any existing classpath values.
				while (hdr0.remove(CLASSPATH_HDR) == true){};
			}
		}
		else
		{
			while (hdr.remove(CLASSPATH_HDR) == true){};
		}
		hdr.add(CLASSPATH_HDR, s);
	}
	
	public String[] getBeanNames()
	{
		loadBeanInfo();
		// m_beans is keyed by resource name, so two entries that map to the same resource leave
		// only the last one.
		ArrayList beans = new ArrayList(m_beans.size());
	    Iterator i = m_beans.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry)i.next();
			ManifestBeanInfo bean = (ManifestBeanInfo)e.getValue();
			if (!bean.m_isEJBBean)
			{
				beans.add(bean.m_name);
			}
		}
		// Returns null, not an empty array, when there are no non-EJB beans. stringClass is looked
		// up lazily and cached.
		return (beans.size()>0 ? (String[])Misc.listToArray(beans, (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass)) : null);
	}
	
	public String[] getBeanResourceNames()
	{
		loadBeanInfo();
		ArrayList beans = new ArrayList(m_beans.size());
	    Iterator i = m_beans.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry)i.next();
			ManifestBeanInfo bean = (ManifestBeanInfo)e.getValue();
			if (!bean.m_isEJBBean)
			{
				beans.add(bean.m_resourceName);
			}
		}
		return (beans.size()>0 ? (String[])Misc.listToArray(beans, (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass)) : null);
	}
	
    public boolean isJavaBean(String resourceName) 
    {
    	loadBeanInfo();
    	ManifestBeanInfo bean = (ManifestBeanInfo)m_beans.get(resourceName);
    	if (bean == null || bean.m_isEJBBean)
    	{
    		return false;
    	}
    	return true;
    }
	
	private class ManifestBeanInfo
	{
		public ManifestBeanInfo(String name, boolean fromPrototype, boolean isEJBBean)
		{
			// The ".class" and ".ser" suffixes are stripped to form m_name. Any other name is kept
			// as is and converted to a path with no suffix.
			int len = name.length();
			if (name.endsWith(".class"))
			{
				m_name = name.substring(0,len-".class".length());
				m_resourceName = PvResourceRetriever.classNameToResourceName(m_name);
			}
			else if (name.endsWith(".ser"))
			{
				m_name = name.substring(0,len-".ser".length()); 
				m_resourceName = StringMisc.packageNameToFilePath(m_name, '/')+".ser";
			}
			else 
			{
				m_name = name;
				m_resourceName = StringMisc.packageNameToFilePath(m_name, '/');
			}
			m_fromPrototype = fromPrototype;
			m_isEJBBean = isEJBBean;
		}
		
		// fully qualified name of the bean
		public String m_name; 
		// resource name for the bean.  i.e. "com/syrorio/SIP.class"
		public String m_resourceName;
		public boolean m_fromPrototype;
		public boolean m_isEJBBean;
	}
	
	// build the bean info from the entry names.
	private void loadBeanInfo()
	{
		// Bean info is built only once. Entries added or removed afterwards are not seen by the
		// bean queries.
		if (m_beans == null)
		{	// not loaded, then load it.
			m_beans = new HashMap();
			int n = m_entries.size();
			for (int i=0; i<n; i++)
			{
				MessageHeader mh = (MessageHeader)m_entries.get(i);
				String name = mh.findValue("Name");
				boolean beanClass = mh.isJavaBean();
				boolean ejbBeanClass = mh.isEnterpriseJavaBean();
				
				if (beanClass || ejbBeanClass)
				{
					ManifestBeanInfo info =
						new ManifestBeanInfo(name, !name.endsWith(".class"), ejbBeanClass);
					// key by resource name so it becomes available for
					// bean loading.
					m_beans.put(info.m_resourceName, info);
				}
			}
		}
	}
	
	public String toString()
	{
		try
		{
			StringWriter sw = new StringWriter();
			stream(sw, null);
			return sw.toString();
		}
		catch (IOException ioex)
		{
			// Writing to a StringWriter raises no I/O error of its own. An IOException here comes
			// from a manifest whose first section lacks Manifest-Version.
			Assert.exception(ioex, "Unexpected exception");
			// not reached
			return null;
		}
	}
	    
	
	static final void debug(String msg)
	{
		if (m_debug)
		{
			System.out.println("AgManifest: "+msg);
		}
	}
	
	public static void main(String [] args)
	{
		if (args.length != 1)
		{
			System.out.println(
				("usage: java com.syrorio.shr.resourceloader.AgManifest manifestFile"));
			System.exit(1);
		}
		try
		{
			FileInputStream in = new FileInputStream(args[0]);
			AgManifest manifest = new AgManifest(in);
			System.out.println(manifest.toString());
			System.out.println("Class-path is '"+manifest.getClasspath()+"'");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	static Class stringClass;
	
    /**
     * A failed lookup is rethrown as an Error, so callers do not have to declare a checked
     * exception.
     */
    static Class classForName(String name)
    {
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException cnfex)
		{
			throw new NoClassDefFoundError(cnfex.getMessage());
		}
	}

}
