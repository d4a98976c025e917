package com.syrorio.shr.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Receives what a DirectoryWalker finds. accept (from FilenameFilter) decides which entries are
 * reported at all; a refused directory is not descended into.
 */
public interface DirectoryWalkerListener extends FilenameFilter
{
    /** Called for every accepted entry that is not a directory. */
    public void detectedFile(File file);

    /** Called for every accepted directory, before its contents are walked. */
    public void detectedDirectory(File dir);
}
