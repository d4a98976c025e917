package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MalformedMetaDataException;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
* This class represents a JAR file and provides methods for obtaining 
* information about it an its contents. The class uses a
* <CODE><A HREF="PvClassLoader.html">PvClassLoader</A></CODE> to load the
* JavaBean classes from the JAR.
*
* <PRE CLASS="ReferenceStrong"> 1 public class JarInfo </PRE>
*/
public class JarInfo
{

	//--------------------------------------------------------------------------
	// protected/private members
	//--------------------------------------------------------------------------
	private PvClassLoader 	 	  m_loader;
	private JarResourceRetriever  m_retriever;
	private RetrieverResource[]   m_beans;
	private String[] 	 		  m_beanNames;
	private BeanInfo[]			  m_beanInfos;

	/* Constructor. Collects the JavaBeans described by the retriever and
	* loads the classes of the non-serialized ones with the given loader.
	*
	* @param loader <A HREF="PvClassLoader.html">PvClassLoader</A> - A class loader
	* @param retriever JarResourceRetriever - The JAR's resource retriever
	*/
	public JarInfo(PvClassLoader loader, JarResourceRetriever retriever)
		throws
			AgoException
	{
		m_loader = loader;
		m_retriever = retriever;

		try
		{
			m_beans = retriever.getBeanResources();
		}
		catch (Exception e)
		{
			throw new AgoException(
				e,
				"Exception processing JAR file '" + getJarName() + "'");
		}

		// The three arrays run in parallel: index i refers to the same bean in each.
		m_beanNames = new String[m_beans.length];
		m_beanInfos = new BeanInfo[m_beans.length];

		for (int i = 0; i < m_beans.length; i++)
		{
			// Serialized beans also get a class-style name here, but no class is loaded for them.
			m_beanNames[i] =
				PvResourceRetriever.resourceNameToClassName(
					m_beans[i].getName());
			// Only class beans are loaded and introspected now; for serialized beans the BeanInfo
			// stays null until getBeanInfo is called.
			if (!m_beans[i].isSerializedBean())
			{
				Class c = null;
				try
				{
					c = loader.loadClass(m_beanNames[i]);
					m_beanInfos[i] = Introspector.getBeanInfo(c);
				}
				catch (ClassNotFoundException cnfe)
				{
					throw new AgoException(
						"Could not load class for JavaBean '" +
							m_beanNames[i] +
							"'. Please make sure the " +
							"bean's name and package are correct.");
				}
				catch (Exception ex)
				{
					// If loadClass threw, c is still null, and the message line then throws
					// NullPointerException.
					ex.printStackTrace();
					throw new AgoException(
						ex,
						"Could not find BeanInfo for '" + c.getName() + "'.");
				}
				debug(
					"JarInfo:: @ "
						+ i
						+ "; beanName: "
						+ m_beanNames[i]
						+ "; fromPrototype: "
						+ m_beans[i].isSerializedBean());
			}
		}
	}

	//==========================================================================
	/**
	* Returns the name (or label) of the associated JAR file. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.String getJarName() </PRE>
	* 
	* @return java.lang.String - The JAR file name as a string.
	*/
	public String getJarName()
	{
		// The first source name is taken to be the JAR's label.
		return m_retriever.getSourceNames()[0];
	}

	/**
	* Returns the number of JavaBeans in the JAR file. 
	* 
	* <PRE CLASS="Reference"> 1 public int getCount() </PRE>
	* 
	* @return int - The number of JavaBeans.
	*
	* @see #getName
	*/
	public int getCount()
	{
		return m_beans.length;
	}

	/**
	* Returns the class for a JavaBean identified by an index number. The 
	* index runs from 0 to <CODE>getCount() - 1</CODE>. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.Class getBeanClass(int index) 
	* throws com.syrorio.rt.util.AgoException 3 </PRE>
	* 
	* @param index int - The JavaBean's index
	* @return java.lang.Class - The JavaBean's class, loaded by the internal 
	* class loader.
	* @throws AgoException
	*/
	public Class getBeanClass(int index) throws AgoException
	{
		// An index outside 0..getCount()-1 throws ArrayIndexOutOfBoundsException.
		String name = getName(index);
		Class cl = null;
		try
		{
			cl = m_loader.loadClass(name);
		}
		catch (ClassNotFoundException cnfe)
		{
			// Try to find it if it's from a prototype
			Object b = getInstance(name);
			if (b != null)
			{
				cl = b.getClass();
			}
		}

		if (cl == null)
		{
			throw new AgoException(
				"Could not load class for bean '" + name + "'.");
		}

		return cl;
	}

	/**
	* Returns the class for a JavaBean identified by a name. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.Class 
	* getBeanClass(java.lang.String name) throws com.syrorio.rt.util.AgoException 
	* 3 </PRE>
	* 
	* @param name java.lang.String - The JavaBean's name.
	* @return java.lang.Class - The JavaBean's class, loaded by the internal 
	* class loader.
	* @throws AgoException
	*/
	public Class getBeanClass(String name) throws AgoException
	{
		int index = indexForName(name);
		if (index < 0)
		{
			throw new AgoException("Could not find bean '" + name + "'.");
		}
		return getBeanClass(index);
	}

	/**
	* Returns a <CODE>BeanInfo</CODE> object for the JavaBean who's class 
	* index is given. 
	* 
	* <PRE CLASS="Reference"> 1 public java.beans.BeanInfo 
	* getBeanInfo(int index) throws com.syrorio.rt.util.AgoException 3 </PRE>
	* 
	* @param index int - The JavaBean's index
	* @return java.beans.BeanInfo - A instance of <CODE>BeanInfo</CODE>
	* @throws AgoException - if the BeanInfo cannot be obtained
	*/
	public BeanInfo getBeanInfo(int index) throws AgoException
	{
		// Cached BeanInfo is reused, whether computed in the constructor or on an earlier call.
		if (m_beanInfos[index] != null)
		{
			return m_beanInfos[index];
		}

		try
		{
			Class c = getBeanClass(index);

			BeanInfo bi = Introspector.getBeanInfo(c);
			m_beanInfos[index] = bi;
			return bi;
		}
		catch (Exception ex)
		{
			throw new AgoException(
				ex,
				"Could not find BeanInfo for '" + getName(index) + "'.");
		}
	}

	/**
	* Returns the JavaBean name (class name) for a JavaBean identified by 
	* an index number. The index runs from 0 to <CODE>getCount() - 1</CODE>. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.String getName(int index) 
	* </PRE>
	* 
	* @param index int - The JavaBean's index
	*
	* @return java.lang.String - The JavaBean's class name
	*/
	public String getName(int index)
	{
		return m_beanNames[index];
	}

	/**
	* Gets all of the class names in the JAR file. 
	* @returns java.lang.String[] - An array of names.
	*
	* <PRE CLASS="Reference"> 1 public java.lang.String[] getClassNames()
	* throws java.io.IOException, 
	* com.syrorio.rt.util.AgoException, 3 com.syrorio.rt.util.MalformedMetaDataException 
	* </PRE>
	*/
	public String[] getClassNames()	throws IOException, AgoException,
		MalformedMetaDataException
	{
		return m_retriever.getClassNames();
	}

	/**
	* Reports whether the named bean is a class or serialized as a 
	* prototype. 
	* 
	* <PRE CLASS="Reference"> 1 public boolean 
	* isFromPrototype(java.lang.String beanName) </PRE>
	* 
	* @param beanName java.lang.String - The name of the JavaBean in 
	*                                    question
	*
	* @return boolean - True if the JavaBean's manifest 
	*           specifies <CODE>Java-Bean: True</CODE> without also 
	*           specifying <CODE>Class: ...</CODE>, false otherwise.
	*/
	public boolean isFromPrototype(String beanName)
	{
		int index = indexForName(beanName);
		return index >= 0 && m_beans[index].isSerializedBean();
	}

	/**
	* Retrieves a MessageHeader object that holds manifest data for a 
	* JavaBean, identified by name, from the manifest entry in the JAR. 
	* If there is no manifest entry for the JavaBean, returns null. 
	* 
	* <PRE CLASS="Reference"> 1 public MessageHeader 
	* getManifestData(java.lang.String beanName) throws 
	* com.syrorio.rt.util.AgoException, 3 java.io.IOException </PRE>
	* 
	* @param beanName java.lang.String - Name of the JavaBean
	*
	* @return MessageHeader - JavaBean's manifest data
	*/
	public MessageHeader getManifestData(String beanName)
		throws AgoException, IOException
	{
		int index = indexForName(beanName);
		if (index < 0)
		{
			throw new AgoException("Could not find bean '" + beanName + "'.");
		}
		return getManifestData(index);
	}

	/**
	* Retrieves a MessageHeader object that holds manifest data for a 
	* JavaBean, identified by index, from the manifest entry in the JAR. 
	* If the JAR has no manifest, returns null. 
	* 
	* <PRE CLASS="Reference"> 1 public MessageHeader 
	* getManifestData(int index) throws com.syrorio.rt.util.AgoException, 
	* java.io.IOException </PRE>
	* 
	* @param index int - Index of the JavaBean's class
	*
	* @return MessageHeader - JavaBean's manifest data
	*/
	public MessageHeader getManifestData(int index)
		throws AgoException, IOException
	{
		AgManifest am = m_retriever.getManifest();
		if (am != null)
		{
			// Manifest entries are keyed by the resource name, not by the class name.
			return am.getEntry(m_beans[index].getName());
		}
		else
		{
			return null;
		}
	}

	/**
	* Returns an instance of the named JavaBean. 
	* 
	* <PRE CLASS="Reference"> 1 public java.lang.Object 
	* getInstance(java.lang.String beanName) throws 
	* com.syrorio.rt.util.AgoException </PRE>
	* 
	* @param beanName java.lang.String - The name of the JavaBean to 
	*                                    instantiate
	*
	* @return java.lang.Object - An instantiation of the JavaBean as 
	*                            determined by reflection; throws
	*			               AgoException on error
	*/
	public Object getInstance(String beanName) throws AgoException
	{
		try
		{
			// Beans.instantiate tries a serialized form before loading the class, which covers
			// both kinds of bean.
			return Beans.instantiate(m_loader, beanName);
		}
		catch (Exception ex)
		{
			throw new AgoException(
				ex,
				"Could not create JavaBean '" + beanName + "'.");
		}
	}

	//--------------------------------------------------------------------------
	// private members
	//--------------------------------------------------------------------------
	private int indexForName(String name)
	{
		for (int i = 0; i < m_beanNames.length; i++)
		{
			if (m_beanNames[i].equals(name))
			{
				return i;
			}
		}
		// Callers that declare AgoException throw it for -1; isFromPrototype answers false.
		return -1;
	}

	//--------------------------------------------------------------------------
	// command-line methods for testing
	//--------------------------------------------------------------------------
	private static boolean debug = false;

	private static void debug(String msg)
	{
		if (debug)
		{
			System.err.println("JarInfo:: " + msg);
		}
	}

	public static void main(String[] args)
	{

		try
		{
			DataInputStream dis = new DataInputStream(System.in);
			try
			{
				String name;
				System.out.print("Enter JAR name: ");
				name = dis.readLine();
				// A fresh child loader whose only source is the retriever added below.
				PvClassLoader pcl = PvClassLoader.createChildLoader(null);
				JarResourceRetriever retriever =
					PvResourceRetrieverCache.getJarResourceRetriever(
						new File(name));
				pcl.addRetriever(retriever);
				JarInfo ji = new JarInfo(pcl, retriever);
				System.out.println("JAR name: " + ji.getJarName());
				System.out.println("JAR bean count: " + ji.getCount());
				for (int i = 0; i < ji.getCount(); i++)
				{
					System.out.println(
						"\tbean: " + ji.getName(i));
					System.out.println(
						"\t\tclass: " + ji.getBeanClass(i));
					System.out.println(
						"\t\tisFromPrototype: "
							+ ji.isFromPrototype(ji.getName(i)));
					System.out.println(
						"\t\tManifest: "
							+ ji.getManifestData(ji.getName(i)));
					System.out.println(
						"\t\tBean instance: "
							+ ji.getInstance(ji.getName(i)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
