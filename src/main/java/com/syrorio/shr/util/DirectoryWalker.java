package com.syrorio.shr.util;

import java.io.File;

/**
 * Walks a directory tree depth first and reports its entries to a DirectoryWalkerListener.
 */
public class DirectoryWalker
{
    /**
     * Reports every entry below dir that the listener accepts, descending into accepted
     * subdirectories. A directory that cannot be listed is skipped.
     */
    public static void walk(File dir, DirectoryWalkerListener listener)
    {
        File[] entries = dir.listFiles(listener);
        if (entries == null)
            return;
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].isDirectory())
            {
                listener.detectedDirectory(entries[i]);
                walk(entries[i], listener);
            }
            else
            {
                listener.detectedFile(entries[i]);
            }
        }
    }
}
