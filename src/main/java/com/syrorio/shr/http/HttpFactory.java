package com.syrorio.shr.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes header values, and parses the text of the request headers the server reads into them.
 * Parsing is lenient: empty elements are skipped and a bad quality counts as 1.
 */
public class HttpFactory
{
    public static HttpChallenge makeChallenge(String scheme)
    {
        return new HttpChallenge(scheme);
    }

    public static HttpSetCookie makeSetCookie(String name, String value)
    {
        return new HttpSetCookie(name, value);
    }

    public static HttpSetCookieList makeSetCookieList(HttpSetCookie[] cookies)
    {
        return new HttpSetCookieList(cookies);
    }

    public static HttpTokenList makeStringList(String[] tokens)
    {
        return new HttpTokenList(tokens);
    }

    /**
     * Parses a Cookie header, e.g. "a=1; b=\"x y\"". Attributes of old-style cookies (names
     * starting with '$', like $Path) are skipped.
     */
    public static HttpCookieList parseCookieList(String text)
    {
        // Semicolons inside quoted values do not split. Example: "a=1; b=\"x;y\"" gives two parts.
        List parts = split(text, ';');
        ArrayList cookies = new ArrayList();
        for (int i = 0; i < parts.size(); i++)
        {
            String part = (String) parts.get(i);
            int eq = part.indexOf('=');
            // A part without '=' is all name with value "". Example: "a" gives a cookie a with an
            // empty value.
            String name = (eq < 0) ? part : part.substring(0, eq).trim();
            // This skips $Version, $Path, $Domain and any other name starting with '$'.
            if (!name.startsWith("$"))
                cookies.add(new HttpCookie(name, (eq < 0) ? "" : unquote(part.substring(eq + 1))));
        }
        return new HttpCookieList((HttpCookie[]) cookies.toArray(new HttpCookie[cookies.size()]));
    }

    /**
     * Parses an Authorization header, e.g. "Basic dXNlcjpwdw==" (the token becomes the
     * parameter "cookie") or "Digest username=\"u\", realm=\"r\"".
     */
    public static HttpCredential parseCredential(String text)
    {
        text = text.trim();
        int sp = 0;
        // The scheme is everything before the first whitespace. A header without whitespace is all
        // scheme with no parameters.
        while (sp < text.length() && !Character.isWhitespace(text.charAt(sp)))
            sp++;
        HttpCredential cred = new HttpCredential(text.substring(0, sp));
        String rest = text.substring(sp).trim();
        // A single token with optional '=' padding is kept whole. "realm=x" does not match,
        // because nothing may follow the '=' padding, so it is parsed as a parameter. An empty
        // rest does not match and gives no parameters.
        if (rest.matches("[A-Za-z0-9\\-._~+/]+=*"))
        {
            cred.setAuthParameter("cookie", rest);
        }
        else
        {
            List params = split(rest, ',');
            for (int i = 0; i < params.size(); i++)
            {
                String p = (String) params.get(i);
                int eq = p.indexOf('=');
                // Parts without '=' or without a name before it are skipped.
                if (eq > 0)
                    cred.setAuthParameter(p.substring(0, eq).trim(), unquote(p.substring(eq + 1)));
            }
        }
        return cred;
    }

    /** Parses an Expect header, e.g. "100-continue". */
    public static HttpExpect[] parseExpect(String text)
    {
        List elems = split(text, ',');
        HttpExpect[] expects = new HttpExpect[elems.size()];
        for (int i = 0; i < expects.length; i++)
        {
            // Only the part before the first ';' is kept; extension parameters are dropped.
            // Example: "100-continue" gives name 100-continue and a null value.
            String e = (String) split((String) elems.get(i), ';').get(0);
            int eq = e.indexOf('=');
            expects[i] = (eq < 0) ? new HttpExpect(e, null)
                : new HttpExpect(e.substring(0, eq).trim(), unquote(e.substring(eq + 1)));
        }
        return expects;
    }

    /** Parses an Accept-Language header, e.g. "en-us, fr;q=0.5". */
    public static HttpAcceptLanguage[] parseAcceptLanguage(String text)
    {
        List elems = split(text, ',');
        HttpAcceptLanguage[] langs = new HttpAcceptLanguage[elems.size()];
        for (int i = 0; i < langs.length; i++)
        {
            // The first part is the language; quality() reads only the parts after it.
            List parts = split((String) elems.get(i), ';');
            langs[i] = new HttpAcceptLanguage((String) parts.get(0), quality(parts));
        }
        return langs;
    }

    /** Parses an Accept-Charset header, e.g. "iso-8859-1, utf-8;q=0.7, *;q=0.3". */
    public static HttpAcceptCharset[] parseAcceptCharset(String text)
    {
        List elems = split(text, ',');
        HttpAcceptCharset[] sets = new HttpAcceptCharset[elems.size()];
        for (int i = 0; i < sets.length; i++)
        {
            List parts = split((String) elems.get(i), ';');
            sets[i] = new HttpAcceptCharset((String) parts.get(0), quality(parts));
        }
        return sets;
    }

    /** The q parameter among an element's parts after the first; 1 if missing or bad. */
    private static double quality(List parts)
    {
        for (int i = 1; i < parts.size(); i++)
        {
            String p = (String) parts.get(i);
            // This accepts "q=0.5" and "Q = 0.5". A part shorter than 3 characters cannot hold a
            // value.
            if (p.length() > 2 && (p.charAt(0) == 'q' || p.charAt(0) == 'Q')
                && p.substring(1).trim().startsWith("="))
            {
                try
                {
                    double q = Double.parseDouble(p.substring(p.indexOf('=') + 1).trim());
                    // NaN, Infinity and values outside 0..1 fail this test, and the search goes on
                    // to later parts. Example: "fr;q=2" gives 1.0.
                    if (q >= 0 && q <= 1)
                        return q;
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        return 1.0;
    }

    /** Splits at sep outside quoted strings; the parts are trimmed and empty ones dropped. */
    private static List split(String text, char sep)
    {
        ArrayList parts = new ArrayList();
        boolean quoted = false;
        int start = 0;
        // The loop runs one past the end and treats the end as a separator, so the last part is
        // added.
        for (int i = 0; i <= text.length(); i++)
        {
            char c = (i < text.length()) ? text.charAt(i) : sep;
            if (c == '"')
                quoted = !quoted;
            else if (c == '\\' && quoted)
                i++;
            else if (c == sep && (!quoted || i == text.length()))
            {
                String part = text.substring(start, Math.min(i, text.length())).trim();
                if (part.length() > 0)
                    parts.add(part);
                start = i + 1;
            }
        }
        return parts;
    }

    /** Removes surrounding quotes and backslash escapes from a value. */
    private static String unquote(String value)
    {
        value = value.trim();
        // A value that is not wholly in quotes is returned trimmed and otherwise unchanged.
        if (value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"')
            return value;
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < value.length() - 1; i++)
        {
            char c = value.charAt(i);
            // A backslash directly before the closing quote is kept as a literal. Example:
            // "\"a\\\"b\"" gives a"b.
            if (c == '\\' && i + 1 < value.length() - 1)
                c = value.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }
}
