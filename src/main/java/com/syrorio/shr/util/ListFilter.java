package com.syrorio.shr.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters lists of names with a wildcard mask: '*' stands for any run of characters (also none),
 * '?' for exactly one. The match is case-sensitive and covers the whole name.
 */
public class ListFilter
{
    /**
     * @param names the names to filter (Strings)
     * @param mask the wildcard mask; null matches every name
     * @param keepMatches true keeps the names that match, false keeps those that do not
     * @return a new list with the kept names in their original order
     */
    public static ArrayList filter(List names, String mask, boolean keepMatches)
    {
        ArrayList result = new ArrayList();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.get(i);
            if ((mask == null || matches(name, 0, mask, 0)) == keepMatches)
                result.add(name);
        }
        return result;
    }

    /** As filter(List, String, boolean), for an array of names. */
    public static ArrayList filter(String[] names, String mask, boolean keepMatches)
    {
        return filter(Arrays.asList(names), mask, keepMatches);
    }

    private static boolean matches(String name, int ni, String mask, int mi)
    {
        while (mi < mask.length())
        {
            char c = mask.charAt(mi);
            if (c == '*')
            {
                // Runs of '*' act as one; then try every possible length for it.
                while (mi < mask.length() && mask.charAt(mi) == '*')
                    mi++;
                if (mi == mask.length())
                    return true;
                for (int k = ni; k <= name.length(); k++)
                {
                    if (matches(name, k, mask, mi))
                        return true;
                }
                return false;
            }
            if (ni >= name.length() || (c != '?' && c != name.charAt(ni)))
                return false;
            ni++;
            mi++;
        }
        return ni == name.length();
    }
}
