package com.syrorio.shr.util;

import java.io.File;
import java.net.URL;

/**
 * A file that a compile refers to on a web server, named relative to the server's web base. A
 * CompileCache fills in file with the local copy once it has been downloaded.
 */
public class ReferencedFile
{
    /** What the file is, as the caller classifies it (the jar loaders pass 2). */
    public int type;
    /** The web base the name is relative to. */
    public URL base;
    /** The file's name in the web base's folder for its type (the jars folder for 2), '/' separated. */
    public String name;
    /** The local copy; null until downloaded. */
    public File file;

    public ReferencedFile(int type, URL base, String name)
    {
        this.type = type;
        this.base = base;
        this.name = name;
    }
}
