package com.syrorio.shr.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A JSD (jar source description): a text file that describes the entries of a jar that is not
 * built, each entry being a file under a root location. Format, one item a line (UTF-8):
 * <pre>
 * # comment (blank lines are skipped too)
 * root=classes/                     optional, first item only; URL or path relative to the JSD
 * com/acme/Foo.class                entry read from the same path under the root
 * com/acme/logo.gif=images/logo.gif entry read from another path under the root
 * </pre>
 * Without a root line, the root is the directory that holds the JSD file.
 */
public class JarSourceDesc
{
    private static final String ROOT = "root=";

    private URL m_jsdUrl;
    private URL m_rootUrl;
    private ArrayList m_names = new ArrayList();
    private HashMap m_files = new HashMap();

    /**
     * Reads and checks the description at jsdURL.
     * @exception MalformedJSDLineException for a line with an empty name or path, a root line
     * after the first item, or an entry named twice
     */
    public JarSourceDesc(URL jsdURL)
        throws FileNotFoundException, IOException, MalformedJSDLineException
    {
        m_jsdUrl = jsdURL;
        m_rootUrl = new URL(jsdURL, "./");
        BufferedReader in = new BufferedReader(new InputStreamReader(jsdURL.openStream(), "UTF-8"));
        try
        {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null)
            {
                lineNo++;
                String item = line.trim();
                if (item.length() == 0 || item.startsWith("#"))
                    continue;
                if (item.startsWith(ROOT))
                {
                    String root = item.substring(ROOT.length()).trim();
                    if (!m_names.isEmpty() || root.length() == 0)
                        throw new MalformedJSDLineException(jsdURL, lineNo, line);
                    if (!root.endsWith("/"))
                        root += "/";
                    m_rootUrl = new URL(jsdURL, root);
                    continue;
                }
                String name = item;
                String path = item;
                int eq = item.indexOf('=');
                if (eq >= 0)
                {
                    name = item.substring(0, eq).trim();
                    path = item.substring(eq + 1).trim();
                }
                if (name.length() == 0 || path.length() == 0 || m_files.containsKey(name))
                    throw new MalformedJSDLineException(jsdURL, lineNo, line);
                m_names.add(name);
                m_files.put(name, path);
            }
        }
        finally
        {
            in.close();
        }
    }

    public URL getJSDUrl()
    {
        return m_jsdUrl;
    }

    /** The location the entries' paths are relative to. */
    public URL getRootUrl()
    {
        return m_rootUrl;
    }

    /** The entry names, in the order of the file; a new list on every call. */
    public ArrayList getResourceNames()
    {
        return new ArrayList(m_names);
    }

    /** The URL of the file behind an entry, or null if the description has no such entry. */
    public URL getFileUrl(String name)
    {
        String path = (String) m_files.get(name);
        if (path == null)
            return null;
        try
        {
            return new URL(m_rootUrl, path);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }
}
