package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgoURLHelper;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One stored piece of a designer object: its design metadata, data, class file, jar or bean
 * description. It lies at path + package + name under the web base.
 */
public class DesObjectInfoPart
{
	/**
	 * All fields are set only in the constructor; no method here changes them.
	 */
	private String m_kind;
	private String m_path;
	private String m_package;
	private String m_name;
	private String m_contentType;
	private URL m_url;

	/**
	 * kind: "DesignMeta", "Data", "ClassFile", "Jar" or "BeanDesc"; path: the folder of its kind
	 * in the web base, ending in '/'; pkg: the package folders, "" or ending in '/'.
	 */
	DesObjectInfoPart(String kind, URL webbaseURL, String path, String pkg, String name, String contentType)
		throws MalformedURLException
	{
		m_kind = kind;
		m_path = path;
		m_package = pkg;
		m_name = name;
		m_contentType = contentType;
		// Built once from path + pkg + name, so path, and pkg when it is not empty, must end in
		// '/' for the pieces to join.
		m_url = AgoURLHelper.buildUrlWithRelative(webbaseURL, path + pkg + name);
	}

	public String getKind()
	{
		return m_kind;
	}

	/** The folder of the part's kind, relative to the web base, ending in '/'. */
	public String getPath()
	{
		return m_path;
	}

	/** The package folders below the path: "" or like "acme/orders/". */
	public String getPackage()
	{
		return m_package;
	}

	/** The file name of the part. */
	public String getName()
	{
		return m_name;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public URL getURL()
	{
		return m_url;
	}
}
