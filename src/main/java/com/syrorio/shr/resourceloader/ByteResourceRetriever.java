/*
 * Holds resources and class definitions in memory, all keyed by resource path in one map that is
 * filled from byte arrays, files, streams, URLs or a whole zip stream. A class is stored under the
 * resource name made from its class name, so class and plain resource entries share the same keys.
 * Every read in this file goes through getRetrieverResource, which turns an absent key into
 * ResourceNotFoundException.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ByteResourceRetriever extends PvResourceRetriever implements AgiResourceRetriever
{
	/**
	 * Package-private, so code outside the package gets an instance elsewhere, as main does
	 * through PvResourceRetrieverCache.getByteResourceRetriever.
	 */
	ByteResourceRetriever()
	{
	}

	public void setClassDefinition(String className, byte[] classDef)
	{
		String name = classNameToResourceName(className);
		// The MIME type is guessed from both the name and the bytes, and a later definition under
		// the same name replaces the earlier entry.
		m_byteCodes.put(name, new RetrieverResource(name, guessMimeType(name, classDef), classDef));
	}

	public void setClassDefinition(String className, InputStream is) throws Exception
	{
		setClassDefinition(className, StreamHelper.readFully(is));
	}

	public void setClassDefinition(String className, File f) throws IOException
	{
		setClassDefinition(className, StreamHelper.readFully(f));
	}

	public void setClassDefinition(String className, URL url) throws Exception
	{
		setClassDefinition(className, StreamHelper.readFully(url));
	}

	public void putResource(String name, byte[] contents, String mt)
	{
		// Stores the given MIME type as is, with no guessing, and replaces any entry already under
		// this name.
		m_byteCodes.put(name, new RetrieverResource(name, mt, contents));
	}

	public void putResource(String name, byte[] contents)
	{
		putResource(name, contents, guessMimeType(name, contents));
	}

	public void putResource(String name, File f) throws IOException
	{
		putResource(name, StreamHelper.readFully(f));
	}

	public void putResource(String name, InputStream is) throws Exception
	{
		putResource(name, StreamHelper.readFully(is));
	}

	public void loadZipFile(InputStream is) throws Exception
	{
		ZipInputStream zis = null;
		try
		{
			// A ZipInputStream reports end of stream at the end of each entry, so reading zis
			// fully inside the loop reads only the current entry's bytes.
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry		ze;
			while ((ze = zis.getNextEntry()) != null)
			{
				String name = ze.getName();
				// A ".class" entry path is turned into a class name here, and setClassDefinition
				// turns it back into a resource name for the key.
				if (name.endsWith(".class"))
					setClassDefinition(resourceNameToClassName(name), zis);
				else
					putResource(name, zis);
			}
		}
		finally
		{
			if (zis != null)
			{
				// Closing the zip stream also closes the caller's stream that it wraps.
				zis.close();
			}
		}
	}

	public byte[] getResourceContents(String name) throws ResourceNotFoundException, AgoSecurityException, IOException,
		AgoUnrecoverableSystemException
	{
		return getRetrieverResource(name).getContents();
	}

	public String[] getSourceNames()
	{
		// This retriever has no named sources, so it returns an empty array rather than null.
		return StringMisc.m_emptyStrArray;
	}

	public String[] getResourceNames()
	{
		Set				rn = m_byteCodes.keySet();
		Iterator		i = rn.iterator();
		// Keys come out in HashMap order, which is unspecified, and class entries appear under
		// their resource paths.
		String[]		as = new String[rn.size()];
		for (int x = 0; i.hasNext(); x++)
			as[x] = (String) i.next();
		return as;
	}

	public InputStream getResourceAsInputStream(String name) throws ResourceNotFoundException, AgoSecurityException,
		IOException, AgoUnrecoverableSystemException
	{
		return new ByteArrayInputStream(getResourceContents(name));
	}

	public RetrieverResource getRetrieverResource(String theResource) throws ResourceNotFoundException,
		AgoSecurityException, IOException, AgoUnrecoverableSystemException
	{
		RetrieverResource		rr = (RetrieverResource) m_byteCodes.get(theResource);
		if (rr == null)
		{
			// "<byte codes>" is passed as the source name, since these entries come from no file
			// or URL.
			throw new ResourceNotFoundException("<byte codes>", theResource);
		}
		return rr;
	}

	private HashMap m_byteCodes = new HashMap();

	public static void main(String[] args)
	{
		try
		{
			DataInputStream dis = new DataInputStream(System.in);
			ByteResourceRetriever brr = PvResourceRetrieverCache.getByteResourceRetriever();
			for (;;)
			{
				System.out.print("Enter class name: ");
				String className = dis.readLine();
				if (className.equals("done"))
				{
					String[] names = brr.getClassNames();
					System.out.println("Class names:");
					for (int x = 0; x < names.length; x++)
					{
						System.out.println("\t" + names[x]);
					}
					names = brr.getResourceNames();
					System.out.println("Resource names:");
					for (int x = 0; x < names.length; x++)
					{
						System.out.println("\t" + names[x]);
					}
					break;
				}
				System.out.print("Enter class file: ");
				String cfName = dis.readLine();
				try
				{
					// A failure on one class file is printed and the loop goes on, so a single bad
					// path does not end the session.
					brr.setClassDefinition(className, new File(cfName));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			for (;;)
			{
				System.out.print("Enter class name: ");
				String className = dis.readLine();
				if (className.equals("done"))
					break;
				try
				{
					System.out.println("getClassAsInputStream = " + brr.getClassAsInputStream(className));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
