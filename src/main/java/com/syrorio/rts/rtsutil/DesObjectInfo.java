package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What the designer knows of one of its objects in a web base: type, subtype, name, package
 * and the parts stored for it. Part 0 is the object itself; forms, views, business objects and
 * pages add their class file; a jar adds the jar file and the description of each of its beans
 * (the "OtherBeans" of its metadata).
 */
public class DesObjectInfo
{
	private URL m_url;
	private URL m_webbaseURL;
	private String m_contentType;
	private boolean m_exists;
	private AgMetaData m_meta;
	private String m_type;
	private String m_path;
	private String m_pkgPath;
	private String m_name;
	private Vector m_parts;

	/**
	 * The object at url with that content type; exists tells that it is stored on the server, so
	 * its metadata can be read from there when no setDesignMeta gave it.
	 */
	public DesObjectInfo(URL url, String contentType, boolean exists)
	{
		m_url = url;
		m_webbaseURL = AgoURLHelper.getWebbaseURL(url);
		m_contentType = contentType;
		m_exists = exists;
		m_type = DesObjectInfoHelper.getTypeFromURL(url, contentType);

		// Web base path = folder of the type + package folders + name; outside the type's folder
		// the object's own folder stands for it.
		String rel = AgoURLHelper.splitWebbaseURL(url)[2];
		String path = DesObjectInfoHelper.getPathFromType(m_type);
		// Example: rel "Forms/acme/Order" with type folder "Forms/" gives path "Forms/", package
		// "acme/" and name "Order".
		if (!StringMisc.startsWithIgnoreCase(rel, path))
			path = rel.substring(0, rel.lastIndexOf('/') + 1);
		String sub = rel.substring(path.length());
		// With no '/' left, idx is -1, so the package is "" and the name is the whole rest.
		int idx = sub.lastIndexOf('/');
		m_path = path;
		m_pkgPath = sub.substring(0, idx + 1);
		m_name = sub.substring(idx + 1);
	}

	/** The object's metadata, so that it need not be read from the server. */
	public void setDesignMeta(AgMetaData meta)
	{
		m_meta = meta;
		// New metadata drops the cached parts, so they are rebuilt from it.
		m_parts = null;
	}

	public String getType()
	{
		return m_type;
	}

	/** The subtype parameter of the content type, or null. */
	public String getSubtype()
	{
		String[] params = (m_contentType == null) ? new String[0] : m_contentType.split(";");
		// Parameter 0 is the media type itself, so only later ones are searched; the first subtype
		// wins. The 8 skips "subtype=".
		for (int i = 1; i < params.length; i++)
		{
			String p = params[i].trim();
			if (StringMisc.startsWithIgnoreCase(p, "subtype="))
				return p.substring(8);
		}
		return null;
	}

	public String getName()
	{
		return m_name;
	}

	/** The dotted package name, "" for none. */
	public String getPackage()
	{
		return StringMisc.filePathToPackageName(StringMisc.removeTrailingSlash(m_pkgPath));
	}

	public int getPartsCount() throws IOException, AgoException, MalformedMetaDataException
	{
		return parts().size();
	}

	public DesObjectInfoPart getPart(int i) throws IOException, AgoException, MalformedMetaDataException
	{
		return (DesObjectInfoPart) parts().elementAt(i);
	}

	/** The DesObjectInfoParts. */
	public Enumeration getParts() throws IOException, AgoException, MalformedMetaDataException
	{
		return parts().elements();
	}

	private Vector parts() throws IOException, AgoException, MalformedMetaDataException
	{
		// Built once and cached until setDesignMeta. Part 0 is always added, so the count is at
		// least 1.
		if (m_parts != null)
			return m_parts;
		Vector v = new Vector();
		boolean jar = m_type.equals("Jar");
		boolean compiled = m_type.equals("Form") || m_type.equals("View") || m_type.equals("Business Object")
			|| m_type.equals("Page");
		v.addElement(part((jar || compiled) ? "DesignMeta" : "Data", m_path, m_pkgPath, m_name, m_contentType));
		if (compiled)
		{
			// The class file takes the object's name without its extension, in the class folder
			// under the same package folders.
			v.addElement(part("ClassFile", AGC.getClassPath(), m_pkgPath, StringMisc.removeExtension(m_name) + ".class",
				(String) AgoURLHelper.commonMimeTypes.get("class")));
		}
		if (jar)
		{
			v.addElement(part("Jar", AGC.getJarsPath(), "", m_name, (String) AgoURLHelper.commonMimeTypes.get("jar")));
			// Read from the server only when no metadata was set and the object is stored. The
			// result stays in m_meta for later calls.
			if (m_meta == null && m_exists)
				m_meta = MetaDataParser.fromURL(m_url);
			// A jar without metadata or without OtherBeans adds no bean descriptions.
			String[] beans = (m_meta == null) ? null : m_meta.getStringArrayValue("OtherBeans");
			for (int i = 0; beans != null && i < beans.length; i++)
			{
				v.addElement(part("BeanDesc", AGC.getBeansDescPath(), "", beans[i],
					"application/x-silverstream-bean-meta"));
			}
		}
		m_parts = v;
		return v;
	}

	private DesObjectInfoPart part(String kind, String path, String pkg, String name, String contentType)
		throws IOException
	{
		return new DesObjectInfoPart(kind, m_webbaseURL, StringMisc.addTrailingSeparator(path, '/'), pkg, name,
			contentType);
	}
}
