/*
 * Wraps an AWT Font together with the FontMetrics fetched for it at construction, exposes those
 * metrics, and draws text into a rectangle under a bit mask of alignment flags. The public
 * drawString overloads feed a private drawString that does one of two things. It either fills in a
 * missing width or height (CALCULATEBOUNDS) and hands multi-line text to drawMultiLineString, or
 * it clips, positions, paints background and focus box, draws the text and underlines an
 * accelerator character. drawMultiLineString splits the text with one of two dissectLines methods,
 * at line breaks only or also wrapped to the rectangle width, then calls the private drawString
 * once per line with the multi-line bits removed. Line height everywhere is getMaxHeight.
 */
package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.Assert;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * Font with methods for text alignment, underlining accelerators, and text wrapping.
 *
 **/

public class PvFontInstance extends Font {

    /**
     * Extra pixels added to the text box width when ALIGN_CARET is set; the text is then shifted
     * right by (4 + 1) / 2 = 2 pixels so it sits inside the widened box.
     */
    private final int  ALIGN_CARET_SPACER = 4;


    /**
     * Bits combined with | into the align argument of drawString; the TOP and LEFT forms are 0, so
     * they are what happens when no vertical or horizontal bit is set.
     */
    public final static int  ALIGN_TOP    = 0;
    public final static int  ALIGN_LEFT   = 0;
    public final static int  ALIGN_TOP_LEFT = 0;
    public final static int  ALIGN_CENTER = 1;
    public final static int  ALIGN_RIGHT  = 2;
    public final static int  ALIGN_VERT_CENTER = 4;
    public final static int  ALIGN_BOTTOM = 8;
    public final static int  ALIGN_CARET = 16;
    /**
     * MULTILINE splits at line breaks; WORDBREAK also wraps at the rectangle width and turns
     * MULTILINE on by itself.
     */
    public final static int  MULTILINE = 32;
    public final static int  WORDBREAK = 64;
    /**
     * CALCULATEBOUNDS draws nothing and instead fills in whichever of the rectangle's width or
     * height is 0.
     */
    public final static int  CALCULATEBOUNDS = 128;

    /**
     * Reasons a pass of the wrapping dissectLines ended: the word reached the width, whitespace
     * followed it, or a line break or the end of the text was reached.
     */
    private final static int SIZE_DELIM = 1;
    private final static int LWSP_DELIM = 2;
    private final static int EOL_DELIM = 4;


    /**
     * Fetched once in the constructor from the default Toolkit; every metric method below reads
     * from it.
     */
    private FontMetrics m_fontmetrics;

    public PvFontInstance(AgoFontIdentifier fontidentifier) {
        this(fontidentifier.getName(), fontidentifier.getStyle(), fontidentifier.getSize());
    }

    public PvFontInstance(String name, int style, int size) {
        super(name, style, size);

        m_fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(this);
    }


    // Looks at a font passed into AGO methods.  If it is an intance, returns it, else create/fetches and returns a non
    // instanced font.
    public static PvFontInstance getFontInstance(Font font) {
        // A null font comes back as null and a PvFontInstance is returned as is; any other Font
        // becomes an AgoFontIdentifier given to create on whatever GC.getFontManager() returns.
        if (null == font || font instanceof PvFontInstance) {
            return (PvFontInstance)font;
        } else {
            AgoFontIdentifier fontid = new AgoFontIdentifier(font);
            return GC.getFontManager().create(fontid);
        }
    }


    /**
    * Determines the ascent of the wrapped font instance.  The ascent is
    * the distance from the font's baseline to the top of most alphanumeric
    * characters.
    */
    public int getAscent() {
        return m_fontmetrics.getAscent();
    }

    /**
    * Determines the descent of the wrapped font instance.  The descent is
    * the distance from the font's baseline to the bottom of most alphanumeric
    * characters with descenders.
    */
    public int getDescent() {
        return m_fontmetrics.getDescent();
    }

    public int getHeight() {
        return m_fontmetrics.getHeight();
    }

    /**
     * Get the maximum height of the font.
     * It is the sum of getLeading(), getMaxAscent() and getMaxDescent().
     */
    public int getMaxHeight() {
        return m_fontmetrics.getLeading() + m_fontmetrics.getMaxAscent() + m_fontmetrics.getMaxDescent();
    }

    public int getLeading() {
        return m_fontmetrics.getLeading();
    }

    public int getMaxAdvance() {
        return m_fontmetrics.getMaxAdvance();
    }

    public int getMaxAscent() {
        return m_fontmetrics.getMaxAscent();
    }

    public int getMaxDescent() {
        return m_fontmetrics.getMaxDescent();
    }

    /**
     * Determines the width of the specified <code>String</code> based
     * on the wrapped font instance.
     * @return  The width in pixels.
     * @param s the <code>String</code> to be measured.
     */
    public int stringWidth(String s) {
        return m_fontmetrics.stringWidth(s);
    }

    /**
     * Determines the width of the specified character based on the
     * wrapped font instance.
     * @param c the character to be measured.
     */
    public int charWidth(char c) {
        return m_fontmetrics.charWidth(c);
    }

    public int charsWidth(char[] data, int off, int len) {
        return charsWidth(m_fontmetrics, data, off, len);
    }

    /**
     * When AtHelper.getUIFlag(1) is true the sum comes from FontMetrics.charsWidth, otherwise by
     * adding charWidth for each of the len characters starting at off; len 0 gives 0 in the loop
     * branch.
     */
    public static int charsWidth(FontMetrics fm, char[] data, int off, int len) {
        if (AtHelper.getUIFlag(1)) {
            return fm.charsWidth(data, off, len);
        } else {
            int width = 0;
            for (int i=0; i<len; i++) {
                width += fm.charWidth(data[i+off]);
            }
            return width;
        }
    }

    /**
     * Get the widths of the first 256 characters in the font.
     */
    public int[] getWidths() {
        return m_fontmetrics.getWidths();
    }


    public void drawString(Graphics g, Color backcolor, Color textcolor,
                                Color focuscolor, String text, Rectangle textRect, int align) {
        // A width of -1 tells the private drawString to measure the text itself; underline code 0
        // means no accelerator.
        drawString(g, backcolor, textcolor, focuscolor, text, -1, textRect, align, 0 /* no underline */);
    }


    public void drawString(Graphics g, Color backcolor, Color textcolor,
                                Color focuscolor, String text, Rectangle textRect, int align,
                                int underlineCharCode) {
        drawString(g, backcolor, textcolor, focuscolor, text, -1, textRect, align, underlineCharCode);
    }

    /**
     * Shared by both public overloads and by drawMultiLineString, which passes each wrapped line
     * with the width it already computed so the line is not measured twice.
     */
    private void drawString(Graphics g, Color backcolor, Color textcolor,
                                Color focuscolor, String text, int textWidth, Rectangle textRect, int align,
                                int underlineCharCode) {
        // Both textHeight here and a textWidth of -1 mean not yet known; each is filled in
        // (getMaxHeight, stringWidth) only when alignment or painting needs it.
        int textHeight = -1;
        if (text == null) {
            return;
        }

        // WORDBREAK without MULTILINE still goes down the multi-line path, because wrapping needs
        // the text split into lines.
        if ((align & WORDBREAK) != 0) {
            align |= MULTILINE;
        }

        if ((align & MULTILINE) != 0) {
            drawMultiLineString(g, backcolor, textcolor, focuscolor, text, textRect, align, underlineCharCode);
            return;
        }

        // Returns before any drawing: height 0 with a width set stores getMaxHeight; width 0 with
        // a height set stores the string width plus ALIGN_CARET_SPACER when ALIGN_CARET is set;
        // any other combination goes to Assert.condition and then returns.
        if ((align & CALCULATEBOUNDS) != 0) {
            if(textRect.height == 0 && textRect.width != 0) {       /* height, no width */
                textRect.height = getMaxHeight();
            } else if(textRect.width == 0 && textRect.height != 0) {  /* width, no height */
                textRect.width = stringWidth(text);
                if( (align & ALIGN_CARET) != 0)
                    textRect.width += ALIGN_CARET_SPACER;
            } else {
                Assert.condition("Improper use of CALCULATEBOUNDS.  bounds.width or bounds.height must be 0.");
            }
            return;
        }


        // The caller's clip is saved, narrowed to textRect so nothing spills outside it, and put
        // back at the end.
        Shape clip = g.getClip();
        g.clipRect(textRect.x, textRect.y, textRect.width, textRect.height);

        int textX = textRect.x;
        int textY = textRect.y;

        // Shall we position the text vertically?
        if ((align & (ALIGN_VERT_CENTER | ALIGN_BOTTOM)) != 0) {
            if (textHeight == -1) {
                textHeight = getMaxHeight();
            }
            // Text at least as tall as the rectangle stays at the top. Example: height 30 with max
            // height 14 moves the text down 8 for VERT_CENTER or 16 for BOTTOM; VERT_CENTER wins
            // if both bits are set.
            if (textHeight < textRect.height) {
                if ((align & ALIGN_VERT_CENTER) != 0) {
                    textY += (textRect.height - textHeight) / 2;
                } else if ((align & ALIGN_BOTTOM) != 0) {
                    textY += (textRect.height - textHeight);
                }
            }
        }

        // Shall we position the text horizontally?
        if ((align & (ALIGN_CENTER|ALIGN_RIGHT)) != 0) {
            if (textWidth == -1) {
                textWidth = stringWidth(text);
            }
            // Same rule horizontally: text at least as wide as the rectangle stays at the left
            // edge and its end is clipped. Width 100 with text 40 gives an offset of 30 centred or
            // 60 right.
            if (textWidth < textRect.width) {
                if ((align & ALIGN_CENTER) != 0) {
                    textX += (textRect.width - textWidth)/2;
                } else if ((align & ALIGN_RIGHT) != 0) {
                    textX += (textRect.width - textWidth);
                }
            }
        }

        // The background fill and focus outline cover the text box only, not the whole rectangle,
        // so width and height must both be known here even when no alignment bit asked for them.
        if (backcolor != null || focuscolor != null) {
            if (textWidth == -1) {
                textWidth = stringWidth(text);
            }
            if (textHeight == -1) {
                textHeight = getMaxHeight();
            }

            if ((align & ALIGN_CARET) != 0) {
                // widen the box by the caret spacer.
                if (backcolor != null) {
                    g.setColor(backcolor);
                    g.fillRect(textX, textY, textWidth + ALIGN_CARET_SPACER, textHeight);
                }
                if (focuscolor != null) {
                    g.setColor(focuscolor);
                    // drawRect covers width + 1 by height + 1 pixels, so 1 is taken off each to
                    // keep the outline on the filled box.
                    g.drawRect(textX, textY, textWidth + ALIGN_CARET_SPACER - 1, textHeight - 1);
                }
            } else {
                if (backcolor != null) {
                    g.setColor(backcolor);
                    g.fillRect(textX, textY, textWidth, textHeight);
                }
                if (focuscolor != null) {
                    g.setColor(focuscolor);
                    g.drawRect(textX, textY, textWidth - 1, textHeight - 1);
                }
            }
        }


        if ((align & ALIGN_CARET) != 0) {
            // center the text inside the caret spacer.
            textX += ((ALIGN_CARET_SPACER + 1) / 2);
        }

        // Graphics.drawString takes a baseline, so the top of the line box moves down by leading
        // plus max ascent; leading 2 and max ascent 11 put the baseline of text at y 10 on 23.
        int textBase = textY + getLeading() + getMaxAscent();
        g.setFont(this);
        g.setColor(textcolor);
        g.drawString(text, textX, textBase);

        // Drawn in textcolor, still set from the text draw, under the earliest upper- or
        // lower-case match of the accelerator.
        int underscoreIndex = getUnderlinedCharIndex(text, underlineCharCode);
        if (underscoreIndex >= 0) {
            drawUnderline(g, text, underscoreIndex, textX, textBase);
        }
        g.setClip(clip);
    }



    private void drawMultiLineString(Graphics g, Color backcolor, Color textcolor,
                                Color focuscolor, String text, Rectangle textRect, int align,
                                int underlineCharCode) {
        Vector lines;

        if ((align & WORDBREAK) == 0) {
            lines = dissectLines(text);
        } else {
            lines = dissectLines(text, align, textRect.width);
        }

        int numlines = lines.size();
        // Block height is line count times getMaxHeight, so three lines at 14 give 42; it drives
        // both sizing and vertical placement.
        int textHeight = numlines * getMaxHeight();

        // Sizing as in drawString, but for the whole block: height becomes the block height, or
        // width grows to the widest m_width among the lines.
        if ((align & CALCULATEBOUNDS) != 0) {
            if(textRect.height == 0 && textRect.width != 0) {       /* height, no width */
                textRect.height = textHeight;
            } else if(textRect.width == 0 && textRect.height != 0) {  /* no height, width */
                int lineWidth = 0;

                for (int i=0; i<numlines; i++) {
                    lineWidth = ((LineEntry)lines.elementAt(i)).m_width;
                    if(lineWidth > textRect.width )
                        textRect.width = lineWidth;
                }
            } else {
                Assert.condition("Improper use of CALCULATEBOUNDS.  bounds.width or bounds.height must be 0.");
            }
            return;
        }

        // Shall we position the text vertically?
        int textY = textRect.y;
        if ((align & (ALIGN_VERT_CENTER | ALIGN_BOTTOM)) != 0) {
            if (textHeight < textRect.height) {
                if ((align & ALIGN_VERT_CENTER) != 0) {
                    textY += (textRect.height - textHeight) / 2;
                } else if ((align & ALIGN_BOTTOM) != 0) {
                    textY += (textRect.height - textHeight);
                }
            }

            // Once the block is placed, the vertical bits are cleared so each line draws at the
            // top of its own line rectangle instead of being aligned again.
            align = align & ~(ALIGN_VERT_CENTER | ALIGN_BOTTOM);
        }

        // Dropping MULTILINE and WORDBREAK keeps the per-line drawString calls from coming back
        // into this method.
        int generalFlags = align & ~(WORDBREAK | MULTILINE);

        int lineHeight = getMaxHeight();
        // Full-width rectangle one line high, moved down by its height after each line is drawn.
        Rectangle lineRect = new Rectangle(textRect.x, textY, textRect.width, lineHeight);

        LineEntry entry = null;
        int maxY = textRect.y + textRect.height;
        // The accelerator index counts into the whole text. Only the first line that contains the
        // accelerator passes it on.
        int nextCaretPos = getUnderlinedCharIndex(text, underlineCharCode);
        for (int j=0; j<numlines; j++) {
            // Drawing stops at the first line whose top is at or below the bottom of textRect.
            if (lineRect.y >= maxY)
                break;

            entry = (LineEntry)lines.elementAt(j);
            int lineFlags = generalFlags;
            int nextLineUnderLine = 0; // Don't underline

            // Only the sign of nextCaretPos matters: the first line holding either case of the
            // accelerator gets the code and every later line gets 0, so at most one line is
            // underlined.
            if (nextCaretPos >= 0 && getUnderlinedCharIndex(entry.m_line, underlineCharCode) >= 0) {
                nextLineUnderLine = underlineCharCode; // Pass up character
                nextCaretPos = -1;
            }

            // entry.m_width is -1 for lines from the non-wrapping dissectLines, which makes
            // drawString measure them.
            drawString(g, backcolor, textcolor, focuscolor, entry.m_line, entry.m_width, lineRect, lineFlags, nextLineUnderLine);

            lineRect.y += lineRect.height;
        }
    }


    /**
     * Splits at \r, \n and at the pairs \r\n or \n\r, dropping the breaks and giving every line
     * width -1. An empty string gives no lines, a final break adds no empty line, and two breaks
     * in a row give an empty one: "a\n\nb" yields "a", "" and "b".
     */
    private Vector dissectLines(String source) {
        int pos = 0;
        int sourceLength = source.length();

        Vector lines = new Vector();

        // iterate through all the lines in the text.
        while (pos < sourceLength) {
            // linelength holds the end index of the line, not its length, and is passed to
            // substring as the end.
            int linelength = pos;
            int linepos = pos;

            while (pos < sourceLength) {
                char curchar = source.charAt(pos++);

                if (curchar == '\r' || curchar == '\n') {
                    // A break followed by the other break character is taken as one break, so \r\n
                    // counts once while \n\n counts twice.
                    if ((pos < sourceLength) && (source.charAt(pos) == (curchar == '\r' ? '\n' : '\r') ))
                        pos++;
                    break;
                }

                linelength++;
            }

            lines.addElement(new LineEntry(source.substring(linepos,linelength), -1));
        }

        return lines;
    }


    /**
    * Creates multiple LineEntries, dissecting the passed in text where lines
    * need to wrap.  It does not consider the height of the viewing rect.
    */
    private Vector dissectLines(String source, int align, int maxRectWidth) {
        // Each outer pass reads one word and the whitespace after it, or stops early at a line
        // break or the width limit; words build up in lineBuffer, with lineWidth as their pixel
        // width, until a LineEntry is emitted.
        int pos = 0;
        int sourceLength = source.length();
        Vector lines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        int lineWidth = 0;

        // iterate through all the lines in the text.
        while (pos < sourceLength) {
            // Collects this pass's *_DELIM reasons; only SIZE_DELIM and EOL_DELIM decide whether
            // the line is emitted now.
            int thisLineFlags = 0;

            int epos = pos;
            int spaceStartPos = pos;
            int spaceWidth = 0;
            int spaceCount = 0;

            int curWordWidth = 0;
            int curWordLength = 0;

            while (pos < sourceLength) {
                char curchar = source.charAt(pos);
                int charWidth = charWidth(curchar);

                // Spaces, tabs and form feeds after a word are counted and measured; the next
                // non-whitespace character ends the pass so the following word starts a new one.
                if ((curchar == ' ') || (curchar == '\t') || (curchar == '\f')) {
                    if (spaceCount == 0) {
                        spaceStartPos = pos;
                        thisLineFlags |= LWSP_DELIM;
                    }

                    pos++;
                    if (pos == sourceLength) {
                        // If white space at end of string, dissect line.
                        thisLineFlags |= EOL_DELIM;
                    }

                    spaceCount++;
                    spaceWidth += charWidth;
                } else if ((curchar == '\r') || (curchar == '\n')) {
                    pos++;

                    // Account for \r\n
                    if ((pos<sourceLength) && source.charAt(pos) == (curchar == '\r' ? '\n' : '\r')) {
                        pos++;
                    }

                    thisLineFlags |= EOL_DELIM;
                    break;
                } else {
                    // Done dealing with trailing white space.
                    if (spaceCount != 0)
                        break;

                    // It takes at least one word to make a whole line wide.
                    if (curWordWidth != 0 && curWordWidth + charWidth >= maxRectWidth) {
                        thisLineFlags |= SIZE_DELIM;
                        break;
                    }

                    // A word that alone reaches maxRectWidth is broken between characters, but its
                    // first character is always taken so the loop moves on. With 6-pixel
                    // characters and width 20, "abcdefg" stops before d because 18 + 6 >= 20,
                    // giving the line "abc".
                    curWordLength++;
                    curWordWidth += charWidth;
                    pos++;

                    if (pos == sourceLength) {
                        // If at end of string, dissect line.
                        thisLineFlags |= EOL_DELIM;
                    }

                    // Reaching the width after adding a character also ends the pass, so a single
                    // character wider than the rectangle makes a line by itself.
                    if ((curWordWidth >= maxRectWidth)) {
                        thisLineFlags |= SIZE_DELIM;
                        break;
                    }

                }
            }


            // A word that would bring a non-empty line to the width moves down: the line so far,
            // trailing spaces included, is emitted first. With lineWidth 14, a 10-wide word and
            // width 20, the old line goes out and the word starts the next one.
            if ((lineBuffer.length() != 0) && ((lineWidth + curWordWidth) >= maxRectWidth)) {
                lines.addElement(new LineEntry(lineBuffer.toString(), lineWidth));
                lineBuffer.setLength(0);
                lineWidth = 0;
            }

            String word = source.substring(epos, epos + curWordLength);
            lineBuffer.append(word);
            int tempWidth = lineWidth + curWordWidth;

            // A size break, line break or end of text emits the line now, at the width up to the
            // word's end. Otherwise the whitespace is kept as that many plain spaces, so a tab
            // becomes one space, and their widths are added to lineWidth.
            if ((thisLineFlags & (SIZE_DELIM | EOL_DELIM)) != 0) {
                lines.addElement(new LineEntry(lineBuffer.toString(), tempWidth));
                lineBuffer.setLength(0);
                lineWidth = 0;
            } else {
                // Keep the trailing white space as plain spaces
                lineWidth = tempWidth + charWidth(' ')*spaceCount;

                while (spaceCount-- != 0)
                    lineBuffer.append(' ');
            }
        }

        return lines;
    }

    /**
     * Returns the smaller index of the upper- or lower-case form of accelChar in text, or -1 if
     * neither occurs or accelChar is 0. For 'f' in "File of", 'F' is at 0 and 'f' at 6, so 0 is
     * returned.
     */
    private static int getUnderlinedCharIndex(String text, int accelChar) {
        if (accelChar != 0) {
            char upperCaseChar = Character.toUpperCase((char)accelChar);
            char lowerCaseChar = Character.toLowerCase((char)accelChar);

            int upperCaseCharIndex = text.indexOf(upperCaseChar);
            int lowerCaseCharIndex = text.indexOf(lowerCaseChar);
            if (upperCaseCharIndex == -1) {
                return lowerCaseCharIndex;
            } else if (lowerCaseCharIndex == -1) {
                return upperCaseCharIndex;
            } else if (lowerCaseCharIndex < upperCaseCharIndex) {
                return lowerCaseCharIndex;
            } else {
                return upperCaseCharIndex;
            }
        } else {
            return -1;
        }
    }

    private void drawUnderline(Graphics g, String text, int underscoreIndex, int midpoint, int textBase) {

        // x is the text start plus the width of the characters before the accelerator; the 1-pixel
        // bar sits one pixel above the descent line below the baseline and is as wide as that
        // character.
        int caretStart = midpoint + stringWidth(text.substring(0, underscoreIndex));
        int caretY = textBase;
        int caretWidth = charWidth(text.charAt(underscoreIndex));

        g.fillRect(caretStart, caretY + getDescent() - 1, caretWidth, 1);
    }

}
