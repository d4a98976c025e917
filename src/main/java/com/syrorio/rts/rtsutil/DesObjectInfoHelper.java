package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Maps designer objects between their type names ("Form", "View", "Business Object", "Page",
 * "Java Bean", "Jar", "Image", "Sound", "General") and the folders of the web base that hold
 * them (AGC's locations).
 */
public class DesObjectInfoHelper
{
	/**
	 * Order matters. getPathFromType pairs its folders with these by index, and getTypeFromURL
	 * takes the first folder that prefixes the path, so a type whose folder is a prefix of
	 * another's must come after it.
	 */
	static final String[] TYPES = { "Form", "View", "Business Object", "Page", "Java Bean", "Jar",
		"Image", "Sound", "General" };

	/** The folder of a type relative to the web base (the media folder for other types). */
	static String getPathFromType(String type)
	{
		// Built on each call, so the folders follow AGC's current values.
		String[] paths = { AGC.getFormsPath(), AGC.getViewsPath(), AGC.getInvokedAgentsPath(),
			AGC.getDynamicPagesPath(), AGC.getBeansDescPath(), AGC.getJarObjectsPath(),
			AGC.getImagesPath(), AGC.getSoundsPath(), AGC.getGeneralPath() };
		for (int i = 0; i < TYPES.length; i++)
		{
			if (TYPES[i].equals(type))
				return paths[i];
		}
		// Any unlisted type, null included, falls back to the media folder.
		return AGC.getMediaPath();
	}

	/**
	 * The type of the object at url, by the folder it lies in; outside the folders of the types,
	 * the media type of its content type.
	 */
	public static String getTypeFromURL(URL url, String contentType)
	{
		String path = AgoURLHelper.splitWebbaseURL(url)[2];
		for (int i = 0; i < TYPES.length; i++)
		{
			if (StringMisc.startsWithIgnoreCase(path, getPathFromType(TYPES[i])))
				return TYPES[i];
		}
		return getMediaType(contentType);
	}

	/** "Image" for image/*, "Sound" for audio/*, else "General". */
	public static String getMediaType(String contentType)
	{
		if (contentType != null && StringMisc.startsWithIgnoreCase(contentType, "image/"))
			return "Image";
		if (contentType != null && StringMisc.startsWithIgnoreCase(contentType, "audio/"))
			return "Sound";
		return "General";
	}

	/** The URL of the object of that type, name and package (dotted, or null) in the web base. */
	public static URL getURLFromType(String type, URL webbaseURL, String name, String pkg)
		throws MalformedURLException
	{
		// A null or empty package puts the object straight into the type's folder.
		String dir = StringMisc.isEmpty(pkg) ? "" : StringMisc.packageNameToFilePath(pkg, '/') + "/";
		return AgoURLHelper.buildUrlWithRelative(webbaseURL, getPathFromType(type) + dir + name);
	}

	/** The URLs of the parts of the object at url besides the object itself. */
	public static URL[] getAssociatedURLs(URL url, String contentType)
		throws IOException, AgoException, MalformedMetaDataException
	{
		DesObjectInfo info = new DesObjectInfo(url, contentType, true);
		// Part 0 is the object itself, so it is left out and the array is one shorter than the
		// part count.
		URL[] urls = new URL[info.getPartsCount() - 1];
		for (int i = 0; i < urls.length; i++)
			urls[i] = info.getPart(i + 1).getURL();
		return urls;
	}
}
