/*
 * Checks the header parsing in HttpFactory by feeding literal header values to it and asserting on
 * the parsed cookie lists, credentials, Set-Cookie lists and Expect values. Each test stands alone
 * and shares no state.
 */
package com.syrorio.shr.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The header parsing the server's session and login handling rest on.
 */
public class HttpFactoryTest
{
    @Test
    public void sessionCookieIsFoundAmongOthers()
    {
        // The quoted session value holds a semicolon, so splitting on ';' must respect quotes.
        // $Path is expected not to come back as a cookie.
        HttpCookieList list = HttpFactory.parseCookieList(
            "$Version=1; theme=dark; JSESSIONID=\"ab;12\"; $Path=/");
        assertEquals("ab;12", list.getCookie("JSESSIONID").getValue());
        assertEquals("dark", list.getCookie("theme").getValue());
        assertNull(list.getCookie("$Path"));
        // Lookup is expected to be case-sensitive, so the lower-case name finds nothing.
        assertNull(list.getCookie("jsessionid"));
    }

    @Test
    public void basicCredentialKeepsTokenAsCookie()
    {
        HttpCredential basic = HttpFactory.parseCredential("Basic dXNlcjpwdw==");
        assertEquals("Basic", basic.getScheme());
        // A Basic credential has no name=value pairs, so its whole token is expected under the
        // parameter name cookie. The Digest case below shows that this name is not filled in
        // otherwise.
        assertEquals("dXNlcjpwdw==", basic.getAuthParameter("cookie"));

        HttpCredential digest = HttpFactory.parseCredential("Digest username=\"u\", realm=\"a, b\"");
        // The comma inside the quoted realm must not split the parameter list.
        assertEquals("a, b", digest.getAuthParameter("realm"));
        assertNull(digest.getAuthParameter("cookie"));
    }

    @Test
    public void sessionSetCookieReplacesEarlierOne()
    {
        HttpSetCookie sc = HttpFactory.makeSetCookie("JSESSIONID", "x1");
        sc.setPath("/");
        HttpSetCookieList list = HttpFactory.makeSetCookieList(
            new HttpSetCookie[] { HttpFactory.makeSetCookie("theme", "dark"),
                HttpFactory.makeSetCookie("JSESSIONID", "old") });
        // Adding a second JSESSIONID is expected to replace the earlier one, so only x1 is
        // printed. The Path set on the new cookie prints after its value.
        list.addSetCookie(sc);
        assertEquals("theme=dark, JSESSIONID=x1; Path=/", list.toString());
    }

    @Test
    public void onlyContinueExpectation()
    {
        assertTrue(new HttpExpectList(HttpFactory.parseExpect("100-Continue")).has100continue());
        // Only the 100-continue token counts, matched despite the capital C; a name=value
        // expectation does not.
        assertFalse(new HttpExpectList(HttpFactory.parseExpect("foo=bar")).has100continue());
    }
}
