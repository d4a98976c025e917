/*
 * Static accessors that read internal RT details from a plain AgiHTMLUnit. Each one checks the
 * concrete class first and returns -1 or null when it does not match.
 */
package com.syrorio.rt.rteditor;

import java.net.URL;

public class RTUnitHelper

{
    public static int getTableType( AgiHTMLUnit unit )
    {
	if (unit instanceof RTTableUnit == false) return -1;

	RTTableUnit tu = (RTTableUnit) unit;

	return tu.m_TableBlock.m_Type;
    }

    public static int getTagCode( AgiHTMLUnit unit )
    {
	if (unit instanceof RTTagUnit == false) return -1;

	return ((RTTagUnit) unit).m_TagCode;
    }

    public static int getUnitType( AgiHTMLUnit unit )
    {
        if (unit instanceof RTUnit)
            return ((RTUnit) unit).m_Type;
        return -1;
    }

    public static AgiHTMLExtender getSubPageExtender( AgiHTMLUnit unit )
    {
        if (unit instanceof RTSubPageUnit == false) return null;
        RTSubPageUnit spu = (RTSubPageUnit) unit;
        // Assumes the subpage info and its page are both set.
        RTPage subpage = spu.m_Info.m_Page;
        return subpage.getDefaultHTMLExtender();
    }

    public static URL getSubPageURL( AgiHTMLUnit unit )
    {
        if (unit instanceof RTSubPageUnit == false) return null;
        RTSubPageUnit spu = (RTSubPageUnit) unit;
        // If m_Value holds anything other than a URL, this cast throws a ClassCastException.
        return (URL) spu.m_Info.m_Value;
    }
}
