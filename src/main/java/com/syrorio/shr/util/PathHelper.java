package com.syrorio.shr.util;

/**
 * Helpers for file path strings written with either '/' or '\' separators.
 */
public class PathHelper
{
    /**
     * Returns the last component of a path, ignoring trailing separators: "a/b/foo.jar" and
     * "a\b\foo.jar\" both give "foo.jar", or "foo" when stripExtension is true (only the part
     * after the last '.' is dropped).
     */
    public static String getBaseFileName(String path, boolean stripExtension)
    {
        int end = path.length();
        while (end > 0 && isSeparator(path.charAt(end - 1)))
            end--;
        int start = end;
        while (start > 0 && !isSeparator(path.charAt(start - 1)))
            start--;
        String name = path.substring(start, end);
        if (stripExtension)
        {
            int dot = name.lastIndexOf('.');
            if (dot > 0)
                name = name.substring(0, dot);
        }
        return name;
    }

    private static boolean isSeparator(char c)
    {
        return c == '/' || c == '\\';
    }
}
