package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.util.JarSourceDesc;
import com.syrorio.shr.util.ListFilter;
import com.syrorio.shr.util.MalformedJSDLineException;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
* This class represents a JSD (JAR source description) and acts as a wrapper 
* around it.
*
* <PRE CLASS="ReferenceStrong"> 1 public class JSDResourceRetriever 
* extends PvResourceRetriever </PRE>
*
* Constructors are package-private, as instances of this class are obtained 
* from the <A HREF="PvResourceRetrieverCache.html"><CODE>PvResourceRetrieverCache
*</CODE></A> class.
*
* @see JarSourceDesc
*/
public class JSDResourceRetriever extends PvResourceRetriever
{

	//--------------------------------------------------------------------------
	// protected/private members
	//--------------------------------------------------------------------------
	private JarSourceDesc m_jsd;

	//******************************************************************************
	/**
	* Constructor. 
	* 
	* <PRE CLASS="Reference"> 1 JSDResourceRetriever(java.net.URL url) 2
	* throws java.io.FileNotFoundException, java.io.IOException, 3
	* com.syrorio.rt.util.AgoSecurityException, 4
	* com.syrorio.rt.util.AgoUnrecoverableSystemException, 5
	* com.syrorio.shr.util.MalformedJSDLineException </PRE>
	* 
	* @param jsdURL java.net.URL - The URL of the ".jsd" resource
	*
	* @exception  java.io.FileNotFoundException, java.io.IOException, 
	* AgoSecurityException, AgoUnrecoverableSystemException,
	* MalformedJSDLineException
	*/
	JSDResourceRetriever(URL jsdURL) throws
		FileNotFoundException,
		IOException,
		AgoSecurityException,
		AgoUnrecoverableSystemException, MalformedJSDLineException
	{
		super(jsdURL);
		m_jsd = new JarSourceDesc(jsdURL);
		// Replaces the URL set by super with the root URL the JSD describes, so resources resolve
		// from there.
		m_resURL = m_jsd.getRootUrl();
	}

	//******************************************************************************
	/**
	* This method returns the contents of a named resource as a stream 
	* in the context of the JarSourceDesc instance.
	*
	* @param resourceName java.lang.String - The name of the resource
	*
	* @returns java.io.InputStream - An <CODE>InputStream</CODE> instance on 
	* the resource. 
	*
	* @exception AgoSecurityException, java.io.IOException,
	* AgoUnrecoverableSystemException, ResourceNotFoundException
	*/
	public InputStream getResourceAsInputStream(String resourceName)
		throws
			AgoSecurityException,
			IOException,
			AgoUnrecoverableSystemException,
			ResourceNotFoundException
	{
		URL resURL = getResource(resourceName);

		// getResource may return null for an unknown name; this is reported with the JSD's URL.
		if (resURL == null)
		{
			throw new ResourceNotFoundException(
				m_jsd.getJSDUrl().toString(),
				resourceName);
		}

		return AgoURLHelper.openStream(resURL);
	}

	//******************************************************************************
	/**
	* This method returns an array of Strings representing the names of 
	* the classes in the source instance. 
	*
	* @return java.lang.String[] - An array of class names
	*
	* @see #getResourceNames
	*/
	public String[] getClassNames()
	{
		return getNames(true);
	}

	//******************************************************************************
	/**
	* This method returns an array of Strings representing the names 
	* of the resources in the source instance. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.String[] getResourceNames() 
	* </PRE>
	* 
	* @return java.lang.String[]
	* @see #getClassNames
	*/
	public String[] getResourceNames()
	{
		return getNames(false);
	}

	public URL getResource(String name)
	{
		// May return null when the name does not appear in the description.
		return m_jsd.getFileUrl(name);
	}

	//--------------------------------------------------------------------------
	// private members
	//--------------------------------------------------------------------------

	//******************************************************************************
	/* This method returns an array of Strings representing the names 
	 * of the classes or resources in the source instance. 
	 *
	 * @param classesOnly boolean - True if only classes are requested (list will
	 *                              be filtered to include only *.class); false
	 *                              if resources are requested (no filtering).
	 *
	 * @returns java.lang.String[] - An array of names
	 *
	 */
	private String[] getNames(boolean classesOnly)
	{
		ArrayList nameList = m_jsd.getResourceNames();
		if (classesOnly)
		{
			// Only entries matching "*.class" are kept; the names still contain the ".class"
			// suffix, unlike in DirResourceRetriever.
			nameList = ListFilter.filter(nameList, "*.class", true);
		}
		return (String[])Misc.listToArray(nameList,
			m_stringClass);
	}

	//******************************************************************************
	/**
	 * Command-line test routine
	 */
	public static void main(String args[])
	{
		// usage exits, so the code below always has exactly one argument.
		if (args.length != 1)
		{
			usage();
		}

		try
		{
			JSDResourceRetriever rr = PvResourceRetrieverCache.getJSDResourceRetriever(
				args[0]);
			DataInputStream dis = new DataInputStream(System.in);

			String classNames[] = rr.getClassNames();
			System.out.println("Class names:");
			for (int i = 0; i < classNames.length; i++)
			{
				System.out.println("\t" + i + " " + classNames[i]);
			}

			String resourceNames[] = rr.getResourceNames();
			System.out.println("Resource names:");
			for (int i = 0; i < resourceNames.length; i++)
			{
				System.out.println("\t" + i + " " + resourceNames[i]);
			}

			for (;;)
			{
				try
				{
					System.out.print("Enter class name to locate: ");
					String className = dis.readLine();
					// end of input also ends the loop
					if (className == null || className.equals("done"))
					{
						break;
					}
					InputStream is = rr.getClassAsInputStream(className);
					System.out.println(
						"getClassAsInputStream() returns: " + is);
					is.close();

					byte classContents[] = rr.getClassContents(className);
					System.out.println(
						"getClassContents() returns: " + classContents);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//******************************************************************************
	private static void usage()
	{
		System.out.println("Usage: java " +
			"com.syrorio.shr.resourceloader.JSDResourceRetriever " +
			"[-h] jsdFile");
		System.exit(1);
	}
	static Class classForName(String className)
	{
	  try
		{
		  return Class.forName(className);
		}
	  catch (ClassNotFoundException ex)
		{
		  throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	// Data
	protected static java.lang.Class	m_stringClass	= classForName("java.lang.String");
}
