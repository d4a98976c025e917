package com.syrorio.rt.textedit;

import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.gui.PvFontManager;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Font;

/**
 * A set of per-category fonts and colours, indexed CODE through PUNCTUATION, plus tab and
 * background settings.
 */
public class Style implements Cloneable
{
    public static final int CODE            = 0;
    public static final int COMMENT         = 1;
    public static final int KEYWORD         = 2;
    public static final int NUMBER          = 3;
    public static final int QUOTEDTEXT      = 4;
    public static final int PUNCTUATION     = 5;

    private static final int NUM_STYLES = 6; // all color-oriented defs

    // Default colors:
    //
    //  Style index     Name                    Color
    //      0               code                    black
    //      1               comment                 dark green
    //      2               keyword                 dark blue
    //      3               number                  olive
    //      4               quoted text             dark red
    //      5               punctuation             black
    //
    // Other stuff
    //      tab stop                                4 chars
    //      background                              white
    //
    public static Color ERROR_LINE_COLOR = Color.red; // pure red
    public static Color READONLY_LINE_COLOR = Color.gray; // pure gray (i.e. 50% black)

    private static final PvFontManager g_fontmgr = new PvFontManager();
    private static final Style g_defaultstyle = new Style();

    private PvFontInstance[] m_font;
    private Color[] m_textcolor;
    private int m_tabrepeat;
    private int m_tabwidth;
    private int m_tabcharwidth;

    // Colors
    private Color m_bgcolor;
    private Color m_hilitecolor;

    private Style()
    {
    }

    /**
     * Font and color arrays are copied; the copies are stored on this object and the clone keeps
     * the old arrays, so the two never share them. On a clone failure this style itself is
     * returned.
     */
    public Style copy()
    {
        try
        {
            Style style = (Style)clone();
            PvFontInstance[] font = new PvFontInstance[NUM_STYLES];
            Color[] textcolor = new Color[NUM_STYLES];
            System.arraycopy(m_font, 0, font, 0, NUM_STYLES);
            m_font = font;
            System.arraycopy(m_textcolor, 0, textcolor, 0, NUM_STYLES);
            m_textcolor = textcolor;
            return style;
        }
        catch(Exception ex)
        {
            // Fall through...
        }
        return this;
    }

    /**
     * All categories share one Courier 12 font; setTabStop must follow setFont because it measures
     * font 0.
     */
    static
    {
        // Create default style
        PvFontInstance font = g_fontmgr.create("Courier", Font.PLAIN, 12);

        g_defaultstyle.m_font = new PvFontInstance[NUM_STYLES];
        g_defaultstyle.m_textcolor = new Color[NUM_STYLES];

        int i;
        for(i = 0; i < NUM_STYLES; i++)
        {
            g_defaultstyle.setFont(i, font);
            g_defaultstyle.setColor(i, Color.black);
        }
        g_defaultstyle.setColor(COMMENT, new Color(0, 168, 0)); // dark green
        g_defaultstyle.setColor(NUMBER, new Color(128, 128, 0)); // olive
        g_defaultstyle.setColor(KEYWORD, new Color(0, 0, 168)); // dark blue
        g_defaultstyle.setColor(QUOTEDTEXT, new Color(168, 0, 0)); // dark red

        g_defaultstyle.setTabStop(4);
        g_defaultstyle.m_bgcolor = Color.white;
        g_defaultstyle.m_hilitecolor = new Color(189, 203, 214);
    }

    // Get default style
    static public Style getDefault()
    {
        return g_defaultstyle.copy();
    }

    // Get style with different font
    static public Style createStyle(String fontName, int fontStyle, int fontSize)
    {
        Style newStyle = g_defaultstyle.copy();

        // A missing or empty font name falls back to "Monospaced".
        if (Misc.emptyString(fontName))
            fontName = "Monospaced";

        PvFontInstance font = g_fontmgr.create(fontName, fontStyle, fontSize);

        for(int i = 0; i < NUM_STYLES; i++)
            newStyle.setFont(i, font);
        newStyle.setTabStop(newStyle.getTabStop());

        return newStyle;
    }

    // Tab width is derived from the width of '0' in the code font.
    public void setTabStop(int repeat)
    {
        m_tabrepeat = repeat;
        m_tabcharwidth = m_font[0].charWidth('0');
        m_tabwidth = m_tabcharwidth * m_tabrepeat;
    }

    public int getTabStop()
    {
        return m_tabrepeat;
    }

    public int getTabWidth()
    {
        return m_tabwidth;
    }

    public int getTabCharWidth()
    {
        return m_tabcharwidth;
    }

    public void setBackgroundColor(Color color)
    {
        m_bgcolor = color;
    }

    public Color getBackgroundColor()
    {
        return m_bgcolor;
    }

    public void setHighlightColor(Color color)
    {
        m_hilitecolor = color;
    }

    public Color getHighlightColor()
    {
        return m_hilitecolor;
    }

    public Color getColor(int styleindex)
    {
        return m_textcolor[styleindex];
    }

    public void setColor(int styleindex, Color color)
    {
        m_textcolor[styleindex] = color;
    }

    public PvFontInstance getFont(int styleindex)
    {
        return m_font[styleindex];
    }

    public void setFont(int styleindex, String name, int style, int size)
    {
        setFont(styleindex, g_fontmgr.create(name, style, size));
    }

    public void setFont(int styleindex, PvFontInstance font)
    {
        m_font[styleindex] = font;
    }

    /**
     * Returns the count of categories, so valid indexes are 0 to one less than this.
     */
    public int getMaxStyleIndex()
    {
        return NUM_STYLES;
    }
}
