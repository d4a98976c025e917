package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.WebBase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class DesURLHelper
{
	/**
	* Takes a URL within a webbase and returns the URL of the webbase directory.
	*/

	public static URL getWebbaseURL(URL url) throws MalformedURLException
	{
		String[] s = AgoURLHelper.splitWebbaseURL(url);
		return new URL(url, "/" + s[1] + "/");
	}
   

	/**
	* Get a testing name for an object
	*/
	
	public static String getTestingName(String kind, String name)
	{
		// Unique per millisecond only: the same kind and name in the same millisecond give the
		// same name.
		return "__AgTest_" + kind + "_" + name + "_" +
					System.currentTimeMillis();
	}	
	  

	/**
	* Get a package name from a GIVEN directory of type package.
	*/
	public String packageFromDir(URL url)
	{
		if (null == PATH_LIST)
	         initPathList();
			 
		// Index 10 of the path list holds the invoked-agents path.
		String s = AgoURLHelper.splitWebbaseURL(url)[2];
		
		// The prefix test is case-sensitive here. The rest of the path becomes the package, e.g.
		// prefix + "a/b" gives "a.b".
		if (!s.startsWith(PATH_LIST[10]))
			return "";
		else
			return s.substring(PATH_LIST[10].length()).replace('/', '.');
	}	
	
	/**
	* Gets the directory URL for a specific type and webbase.
	*
	* From
	*     http://host.example:2000/des252/forms/
	* Returns
	*     http://host.example:2000/des252/images/
	*
	* @param	type
	* @param	url		the webbase. 
	*/
	public static URL getDirectoryURL(int type, URL url) throws MalformedURLException
	{
		
        if (null == PATH_LIST)
            initPathList();
			
		
   		for (int i=0;i<TYPE_LIST.length; i++)
   		{
   			// TYPE_LIST and PATH_LIST are index-aligned, and the first entry with the type wins.
   			if (TYPE_LIST[i] == type)
   			{
   				return AgoURLHelper.buildUrlWithRelative(url, PATH_LIST[i]);
   			}
   		}
		
		//Path not found for the given type.
		Assert.condition("Bad type: " + type);
   	
		// to keep compiler happy, not reached
		return null;
	}	
	
	public static int getType(URL url)
	{
        if (null == PATH_LIST)
        	initPathList();
		
		String s[] = AgoURLHelper.splitWebbaseURL(url);
		String path = s[2];
		
		// Media is not matched against its path here.
    	for (int i=0; i < PATH_LIST.length; i++)
		{
			// Entries are tried in list order, first match wins. Index 2 precedes index 10 with
			// the same path, so this always yields OBJECT there, never PACKAGE. Media is tried
			// last, against its ini location, so any other prefix beats it.
			if (TYPE_LIST[i] != DesTypes.MEDIA &&
				StringMisc.startsWithIgnoreCase(path, PATH_LIST[i]))
					return (TYPE_LIST[i]);
		}
		
		// see if it starts with the media location.
		if (StringMisc.startsWithIgnoreCase(path, AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Media")))
			return DesTypes.MEDIA;
   				
		// uncategorized type.
		return DesTypes.UNDEFINED;
    }

	/**
	* Gets a unique URL name for a given URL and name.
	* If the name does not already exist, it is returned. Otherwise, a digit will
	* be appended to the old name.
	* Differs from getUniqueURLName(...) in that "other extension" is included as dupable,
	* in case a) the objects are different, but have the same extension (.class, .gif) which
	* will clash, and then make both objects unavailable, and b) so a form and a view (as class files)
	* do not use the same name, to the confusion of the user.
	*
	* @param	base	WebBase The webbase to get the name in.
	* @param	relativePath	String	The relative URL to check for the name.  Relative to media for instance.
	* @param	name	String	The name to check for in the relative URL path.
	* @param	extension	String	The extension to check for in a FILENAME.
	* @param	otherExtension	String	The extension to check for while ignoring the base URL. Such as class.
	*/
	public static String getUniqueURLName(WebBase base, String relativePath, String name,
		String extension, String otherExtension) throws Exception
	{
		// Unique for extension first; the tree argument is empty, so only existing URLs count.
		String uniqueName = getUniqueURLName(base, relativePath, name, extension, new Vector());
		// Splits trailing digits, e.g. "Order_2" into "Order_" and "2". A name of digits only runs
		// the scan below index 0 and throws.
		int up = uniqueName.length();
		while (Character.isDigit(uniqueName.charAt(--up)));
		String digitStr = uniqueName.substring(++up);
		String baseStr = uniqueName.substring(0, up);
		// A name free under otherExtension is returned as is, since it is already free under
		// extension.
		String objname = base.getURL().toString() + relativePath;

		// If this url doesn't exist, fine.  Otherwise, try the number thing.
		if (!exists(new URL(objname + uniqueName + otherExtension)))
			return uniqueName;
		// No trailing digits start at 2, otherwise at the number plus one. Every candidate must be
		// free under both extensions.
		int digit = digitStr.length() == 0 ? 2 : Integer.parseInt(digitStr) + 1;
		while (true)
		{
			String base2 = baseStr + digit;
			if (!exists(new URL(objname + base2 + extension)) &&
					!exists(new URL(objname + base2 + otherExtension)))
			{
				return base2;
			}

			digit++;
		}
	}


	/** Version that can be used from Designer to check for objects in the tree.
	* Gets a unique URL name for a given URL and name.
	* If the name does not already exist, it is returned. Otherwise, a digit will
	* be appended to the old name.
	*
	* @param	base	WebBase The webbase to get the name in.
	* @param	relativePath	String	The relative URL to check for the name.  Relative to media for instance.
	* @param	name	String	The name to check for in the relative URL path.
	* @param	extension	String	The extension to check for in a FILENAME.
	* @param	tree	Vector	Names which are taken as well.
	*/
	public static String getUniqueURLName(WebBase base, String relativePath, String name,
		String extension, Vector tree) throws Exception
	{
		// The first candidate is the name itself. After that baseName plus 2, 3 and so on are
		// tried, e.g. "Order3" is followed by "Order3_2". An empty name makes charAt throw.
		String suffix = "_";	// sequence of _ makes it obvious the digits came from the number system, not some name
		String baseName = name;
		if (Character.isDigit(name.charAt(name.length() - 1)))
			baseName += suffix;
		String prefix = base.getURL().toString() + relativePath;
		int digit = 2;

		// Find a name that is unique.  First try the name without a digit, then
		// increment digit by one until an unused name is found.
		while (true)
		{
			String objname = prefix + name + extension;
			URL url = new URL(objname);

			// The tree is checked against the bare name, without the extension.
			if (exists(url) || tree.contains(name))	// conflict
				name = baseName + digit;	// a base name ending in a digit MUST be incremented with the _ suffix
			else							// no conflict
				break;

			digit++;
		}
		return name;
	}
	
	/**
	* Calls AgoURLHelper's exists. Returns true if a security exception is thrown.
	*/
	public static boolean exists(URL url) throws IOException, AgoUnrecoverableSystemException
	{
		try
		{
			return AgoURLHelper.exists(url);
		}
		catch (AgoSecurityException e)
		{
			// An object that may not be checked is treated as taken, so its name is never handed
			// out.
			return true;
		}
	}
	
	
	/**
	* Check if there are URLs being served in a distributed environment.
	* @param host		Host		The Host to check.
	* @param urls		String[]		The URLs to check, absolute path.
	* @param excludeURL	String	The name to exclude from the results, such as when the object exists locally, and is served there.  Absolute path.
	* @return Vector			Containing information about what is served.  Entries are String[] with the passed-in name at index 0 and the one served at index 1.
	*/
	public static Vector checkIfUrlsServed(Host host, String[] urls,
		String excludeURL) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException
	{
		// Entries come only for URLs with a non-empty serving object, matched by index. The
		// excluded URL is compared ignoring case.
		Vector v = new Vector();
		String[] servingObjects = getServingObjects(host, urls);
		if (servingObjects != null)
		{
			for (int i=0; i<servingObjects.length; i++)
			{
				if (!StringMisc.isEmpty(servingObjects[i]))
				{
					if (excludeURL != null && excludeURL.equalsIgnoreCase(servingObjects[i]))
						continue;

					String[] d = new String[2];
					d[0] = urls[i];
					d[1] = servingObjects[i];
					v.addElement(d);
				}
			}
		}
		return v;
	}

	/**
	* Asks the administration path of the host which objects serve the URLs passed in.
	* @param host The host to ask.
	* @param urls	The array of URLs.
	* @return The array of URLs mapped.
	*/
	public static String[] getServingObjects(Host host, String[] urls) throws AgoException,
		MalformedMetaDataException, IOException, MalformedURLException
	{
		// Posts the URL array to the host's administration path; the response carries the serving
		// objects under "URL".
		URL url = AgoURLHelper.buildUrlWithRelative(host.getURL(), AGC.getAdministrationPath() + "?action=getServingObject");

		AgMetaData m = new AgMetaData();
		m.setValue("URL", urls);
		AgoUpload upload = new AgoUpload(url, null, true, "text/x-silver-metadata", -1, null);
		OutputStream out = upload.getOutputStream();
		MetaDataStreamer.toStream(m, out, null, 0);
		// The request body is written and closed before completeWithMeta is called.
		out.close();
		upload.completeWithMeta();
		AgMetaData response = upload.getResultMeta();

		return response.getStringArrayValue("URL");
	}
	
	// Types matching the entries of PATH_LIST.
	private static final int[]		TYPE_LIST 		= { DesTypes.FORM,
														DesTypes.VIEW,
														DesTypes.OBJECT, 
														DesTypes.PAGE, 
														DesTypes.MEDIA,
														DesTypes.IMAGE, 
														DesTypes.SOUND, 
														DesTypes.GENERAL, 
														DesTypes.JAVABEAN, 
														DesTypes.JAR, 
														DesTypes.PACKAGE};

	/**
	 * Filled on first use. Index-aligned with TYPE_LIST; both have 11 entries.
	 */
	private static String[] PATH_LIST = null;

	//lazy init of PATH_LIST.
	private static void initPathList()
	{
    	// Entries 2 and 10 both hold the invoked-agents path.
    	PATH_LIST = new String[11];
    	PATH_LIST[0] = AGC.getFormsPath();
    	PATH_LIST[1] = AGC.getViewsPath();
    	PATH_LIST[2] = AGC.getInvokedAgentsPath();
    	PATH_LIST[3] = AGC.getDynamicPagesPath();
    	PATH_LIST[4] = AGC.getMediaPath();
    	PATH_LIST[5] = AGC.getImagesPath();
    	PATH_LIST[6] = AGC.getSoundsPath();
    	PATH_LIST[7] = AGC.getGeneralPath();
    	PATH_LIST[8] = AGC.getBeansDescPath();
    	PATH_LIST[9] = AGC.getJarObjectsPath();
    	PATH_LIST[10] = AGC.getInvokedAgentsPath();
	}	
}
