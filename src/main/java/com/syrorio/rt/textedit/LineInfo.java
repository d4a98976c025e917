package com.syrorio.rt.textedit;

import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.ListNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * One line of text in the shared edit buffer, held as a node in the line list and pooled through
 * allocInfo/freeInfo. Style runs are packed in m_runs, RUN_SIZE chars per run: char count, style
 * id, pixel width, column count.
 */
public final class LineInfo extends ListNode implements Cloneable
{
    /**
     * Scans the buffer from startindex up to lastindex and returns the index just past the first
     * '\n', or -1 if none is found before lastindex. m_count excludes the newline, so "ab\n"
     * starting at 10 gives m_count 2 and returns 13.
     */
    public int initLine(Style style, int startindex, int lastindex, int linenum)
    {
        setStyle(style);

        char[] buf = m_eb.getBuffer();
        m_firstchar = startindex;
        m_linenum = linenum;
        m_valid = false;
        m_selstart = -1;
        m_count = 0; // note: line break not included in m_count

        while (startindex < lastindex)
        {
            if (buf[startindex++] == '\n') // Unix endline
            {
                return startindex;
            }

            m_count++;
        }
        return -1;
    }

    /**
     * Tabs are expanded to four spaces whatever the tab stop is, and an empty line yields a single
     * space rather than "".
     */
    public String getLineText()
    {
        char[] buf = m_eb.getBuffer();

        AgoEditBuffer linetext = new AgoEditBuffer();
        int currentindex;
        for (currentindex = m_firstchar; currentindex < m_firstchar + m_count; currentindex++)
        {
            if(buf[currentindex] == '\t')
                linetext.append("    ");
            else
                linetext.append(buf[currentindex]);
        }

        if(m_count == 0)
            return " ";

        return linetext.toString();
    }

    public void setStyle(Style style)
    {
        m_style = style;
        m_valid = false;
    }

    public LineInfo lineinfoClone() throws CloneNotSupportedException
    {
        LineInfo cloneline = (LineInfo) clone();
        return cloneline;
    }

    public Object getOwnerData()
    {
        return m_ownerdata;
    }

    public void setOwnerData(Object ownerdata)
    {
        m_ownerdata = ownerdata;
    }

    public int getFirstCharIndex()
    {
        return m_firstchar;
    }

    /**
     * Uses the next line's start once getNextValidated has fixed it up; on the last line this is
     * the line end, with no newline to skip.
     */
    public int getNextLineIndex()
    {
        LineInfo info = getNextValidated();
        return (info != null) ? info.m_firstchar : m_firstchar + m_count;
    }

    public void setTextInfo(int firstindex, int linenum)
    {
        m_firstchar = firstindex;
        m_linenum = linenum;
    }

    public int getLineNumber()
    {
        return m_linenum;
    }

    public int getCount()
    {
        return m_count;
    }

    public void invalidateMetrics()
    {
        m_valid = false;
    }

    public int getReadOnlyFlags()
    {
        return m_readonly;
    }

    // NO_INSERT_START: no insertion at start of line
    // NO_INSERT_END: no insertion at end of line
    // IS_READ_ONLY: exactly that
    static public final int IS_READ_ONLY    = 0x04;
    static public final int NO_INSERT_START = 0x01;
    static public final int NO_INSERT_END   = 0x02;

    public void setReadOnlyFlags(int mode)
    {
        m_readonly = mode;
    }

    public void setErrorMode(boolean mode, int ytop, Rectangle damage)
    {
        if (mode != m_errormode)
        {
            m_errormode = mode;
            if(damage != null)
                unionRect(damage, 0, ytop, getLineWidth(), m_textedit.getLineHeight(this));
        }
    }

    public void setHighlightMode(boolean mode)
    {
        m_hilitemode = mode;
    }

    /**
     * Lines are assumed contiguous and separated by exactly one '\n', so the next line starts at
     * m_firstchar + m_count + 1. Its metrics are dropped when the style carried over from this
     * line's end no longer matches its start.
     */
    public LineInfo getNextValidated()
    {
        LineInfo next = (LineInfo) getNext();
        if (next != null)
        {
            // Given a LineInfo object, validate line number, position and style info
            // of the next LineInfo object
            next.m_linenum = m_linenum + 1;
            next.m_firstchar = m_firstchar + m_count + 1;

            // A comment left open at the end of this line changes how the next line is coloured.
            if (next.m_startstyle != m_endstyle)
                next.m_valid = false;
        }
        return next;
    }

    public boolean isBefore(LineInfo info)
    {
        if (m_firstchar < info.m_firstchar)
            return true;
        return false;
    }

    public boolean isAfter(LineInfo info)
    {
        if (m_firstchar > info.m_firstchar)
            return true;
        return false;
    }

    /**
     * On equal starts, min returns info2 and max returns info1, so the pair never collapses to the
     * same argument.
     */
    public static LineInfo min(LineInfo info1, LineInfo info2)
    {
        if (info1.m_firstchar < info2.m_firstchar)
            return info1;
        return info2;
    }

    public static LineInfo max(LineInfo info1, LineInfo info2)
    {
        if (info1.m_firstchar >= info2.m_firstchar)
            return info1;
        return info2;
    }

    // Calculate this line's height and width based in 'ink metrics'.
    // NB: Must not be called lightly; use getLineHeight() and getLineWidth() instead.
    private void validateMetrics()
    {
        resetStyleRuns();
        // resetStyleRuns must come first, because chromaCodeLine rebuilds the runs through
        // appendRun and the height metrics only ever grow from the reset base.
        m_linewidth = m_textedit.chromaCodeLine(this, m_firstchar, m_count);
        m_valid = true;
    }
    
    public int getLineHeight()
    {
        if(!m_valid)
            validateMetrics();
        return m_leading + m_ascent + m_descent;
    }

    // Return width of the line where each character is painted as per 
    // its 'ink metrics'.
    public int getLineWidth()
    {
        if(!m_valid)
            validateMetrics();
        return m_linewidth;
    }

    public int getBaseline(int yorigin)
    {
        if(!m_valid)
            validateMetrics();
        return yorigin + (m_leading + m_ascent);
    }

    public void setChromaCodeStyles(int start, int end)
    {
        m_startstyle = start;
        m_endstyle = end;
    }
    
    public int getStartStyle()
    {
        if (!m_valid)
            validateMetrics();
        return m_startstyle;
    }

    public int getEndStyle()
    {
        if (!m_valid)
            validateMetrics();
        return m_endstyle;
    }

    /**
     * The end of m_firstchar + m_count + 1 lies past the text, so getLineEnd paints the selection
     * out to xright, covering the newline.
     */
    public void selectFrom(int start, int xright, int yoffset, Rectangle damage)
    {
        // select text from starting position to end of line
        select(start, m_firstchar + m_count + 1, xright, yoffset, damage);
    }

    public void selectAll(int xright, int yoffset, Rectangle damage)
    {
        select(m_firstchar, m_firstchar + m_count + 1, xright, yoffset, damage);
    }

    public void selectTo(int end, int xright, int yoffset, Rectangle damage)
    {
        // select text from start of line to given position
        select(m_firstchar, end, xright, yoffset, damage);
    }

    public void deselect(int xright, int yoffset, Rectangle damage)
    {
        select(-1, -1, xright, yoffset, damage);
    }

    /**
     * The new damage is unioned into the caller's rectangle, never replacing it. Cases where only
     * the end or only the start moves repaint just the changed span.
     */
    public void select(int start, int end, int xright, int yoffset, Rectangle damage)
    {
        // xright is window width. Add damage from currently selected text and from what
        // will be selected by this function; caller is responsible for sending a paint message.
        
        int height = m_textedit.getLineHeight(this);

        // m_selstart < 0 means no selection, and deselect passes -1 for both ends.
        if(m_selstart >= 0) // if currently selected text...
        {
            if(start == m_selstart) // extending current selection, starting text unchanged.
            {
                if(end == m_selend) // extended text has not changed end...
                    return; // ...so there's no work to do: previously selected text is still selected...
                else // end is extending or contracting...
                {
                    // since start has not changed, yOffset won't change; but end has changed.
                    int oldend = getLineEnd(m_selend, xright);
                    int newend = getLineEnd(end, xright);
                    int newwidth = newend - m_seloffset;

                    if(damage != null)
                        unionRect(damage, m_seloffset, yoffset, Math.max(newend, oldend) - m_seloffset, height);

                    m_selend = end;
                }
                return;
            }
            else if(end == m_selend) // extending current selection, ending text unchanged.
            {
                if(start == m_selstart) // extended text has not changed start...
                    return; // ...so there's no work to do: previously selected text is still selected...
                else // start is extending or contracting...
                {
                    int oldend = getLineEnd(m_selend, xright);
                    int newstart = getXOffset(start);
                    int newwidth = oldend - newstart;
                    int minstart = Math.min(m_seloffset, newstart);

                    if(damage != null)
                        unionRect(damage, minstart, yoffset, oldend - minstart, height);
                    m_seloffset = newstart;
                }
                m_selstart = start;
                return;
            }

            // selected start and end have changed, but may overlap; OR, no selected text
            // to start with...
            // Erase old...
            int oldend = getLineEnd(m_selend, xright);
            // Here the width passed is oldend rather than oldend - m_seloffset, so the erased area
            // reaches at least to oldend.
            if(damage != null)
                unionRect(damage, m_seloffset, yoffset, oldend, height);
        }

        if(start < 0)
        {
            if(m_selstart >= 0)
            {
                m_selstart = -1;
                m_selend = -1;
            }
        }
        else
        {
            int newoffset = getXOffset(start);

            int minoffset = (m_selstart >= 0) ? Math.min(m_seloffset, newoffset) : newoffset;
            int maxend = getLineEnd(end, xright);

            if(m_selstart >= 0)
                maxend = Math.max(maxend, getLineEnd(m_selend, xright));

            // Draw new...
            if(damage != null)
                unionRect(damage, minoffset, yoffset, maxend - minoffset, height);
            m_seloffset = newoffset;
            m_selstart = start;
            m_selend = end;
        }
    }

    /**
     * A position past the line's text, the newline included, maps to the window's right edge.
     */
    private int getLineEnd(int endpos, int xright)
    {
        if(endpos > (m_firstchar + m_count))
        {
            return xright;
        }
            
        return getXOffset(endpos);
    }

    public void addDamage(int start, int end, int xright, int yoffset, Rectangle damage)
    {
        if(damage != null)
        {
            int left = getXOffset(start);
            int right;

            if(end > (m_firstchar + m_count))
                right = xright;
            else
                right = getXOffset(end);

            unionRect(damage, left, yoffset, right - left, m_textedit.getLineHeight(this));
        }
    }

    /**
     * Empty input rectangles are ignored. An empty dest is first set to the new rectangle, so the
     * union does not stretch out to dest's stale origin.
     */
    public static void unionRect(Rectangle dest, int x, int y, int width, int height)
    {
        if(width > 0 && height > 0)
        {
            if(!(dest.width > 0 && dest.height > 0))
                dest.setBounds(x, y, width, height);

            int x1 = Math.min(dest.x, x);
            int x2 = Math.max(dest.x + dest.width, x + width);
            int y1 = Math.min(dest.y, y);
            int y2 = Math.max(dest.y + dest.height, y + height);
            dest.setBounds(x1, y1, x2 - x1, y2 - y1);
        }
    }

    /**
     * Inverse of getXOffset. Runs are walked by width until the one holding xoffset is found;
     * inside it the position is found per char or per tab, and the later half of a char rounds up
     * to the next position.
     */
    public int getCharPos(int xoffset)
    {
        int pos = m_firstchar;
        int x = 0;
        int nextx = 0;
        int ir;
        for (ir = 0; ir < m_slotcount; ir += RUN_SIZE)
        {
            nextx = x + m_runs[ir + WIDTH];
            if (xoffset < nextx)
                break;
            x = nextx;
            pos += (int)m_runs[ir + CHARS];
        }

        // If xoffset is past every run, the line-end position is returned.
        if(ir == m_slotcount)
            return pos;

        int styleid = m_runs[ir + STYLEID];
        if (styleid != STYLEID_TAB)
        {
            char[] buf = m_eb.getBuffer();
            PvFontInstance font = m_style.getFont(styleid);
            while (true)
            {
                nextx = x + font.charWidth(buf[pos]);
                if (nextx >= xoffset)
                    break;
                x = nextx;
                pos++;
            }
        }
        else // TAB
        {
            int tw = m_style.getTabWidth();
            // Counted back from the run's end: with tw 32, a run ending at 96 and xoffset 40,
            // ntabs is 1 and nextx becomes 64, so the match is the second tab in the run.
            int ntabs = (nextx - xoffset) / tw; // calc no. of tabs relative to end of this tab
            nextx -= ntabs * tw; // calc end position of requested tab
            x = Math.max(nextx - tw, x); // return start position of requested tab
            pos += (int)m_runs[ir + CHARS] - (ntabs + 1); // return TAB char position
        }

        if (xoffset > (x + nextx) / 2)
            pos++;
        return pos;
    }

    // Return the x-offset corresponding to a character position.
    public int getXOffset(int pos)
    {
        int chars = m_firstchar;
        int xoffset = 0;
        int ir;

        int styleid = 0;
        for (ir = 0; ir < m_slotcount; ir += RUN_SIZE)
        {
            int count = (int)(m_runs[ir + CHARS]);
            int next = chars + count;
            if (next > pos)
            {
                styleid = m_runs[ir + STYLEID];
                break;
            }
            xoffset += m_runs[ir + WIDTH];
            chars = next;
        }
        if (chars < pos)
        {
            if (styleid == 32767) // TAB
            {
                xoffset += m_runs[ir + WIDTH];
                xoffset -= (m_runs[ir + CHARS] - (pos - chars)) * m_style.getTabWidth();
            }
            else
            {
                PvFontInstance font = m_style.getFont(styleid);
                xoffset += font.charsWidth(m_eb.getBuffer(), chars, pos - chars);
            }
        }
        return xoffset;
    }

    public int getColumnFromPos(int pos)
    {
        //
        // In order to set the caret column when the user cursors up or down and expect
        // the caret to return to its original column when it tries to arrive at that column's
        // line, we must either remember what it was last time or derive it. It is simpler
        // to calculate it based on the caret position, though we will pay a penalty in the
        // use of CPU cycles.
        //
        // Because tab characters may be longer than one 'column' as defined by the tab stop,
        // we must take account of them, setting the column correctly and thus calculating
        // later moves correctly.
        //
        // So this code must parse the line, taking into account any tabs before the target
        // position, and accumulating the 'in effect' column count. If the position is not
        // in the current line, we return the column as if the column were not on this line,
        // but followed the previous line.

        int chars = m_firstchar; // 'chars' holds the position of characters within lines.
        int column = 0; // 'column is logical position, and differs from 'chars' if tab
                        // chars and a tab position (user preference) exist on this line.
        int tabstop = m_style.getTabStop();

        // If between start of line and where we are going, see what the caret offset
        // is at that point (it may be on tabstop + 1, or be one of the tab's extra
        // columns). That is, slow-parse the line until we hit the caret position;
        // we can then calculate that the caret is at the column as shown on the screen,
        // but this logical column can also be used as the row function of a cursor-up
        // or a cursor-down.
        if(pos == chars) // if we want pos at the start of this line
            return 0;

        // A tab run first snaps the column down to a tab stop, then adds one stop per tab char.
        for(int ir = 0; ir < m_slotcount; ir += RUN_SIZE) // NB: whole line, not just 'til column
        {
            int count = (int)m_runs[ir + CHARS];

            if(m_runs[ir + STYLEID] == 32767) // tab sequence
            {
                // Get current tab base, then loop over chars that make up the tab.
                column = tabstop * (column / tabstop);

                while(0 < count--)
                {
                    column += tabstop;
                    if(++chars == pos) // if we've reached the requested position...
                        return column; // ...return required column.
                }
            }
            else // text run
            {
                chars += count;
                column += count;

                if(chars >= pos) // if now on requested position...
                {
                    column -= chars - pos; // ...remove excessive chars...
                    return column; // ...and return required column.
                }
            }
        }
        // When user enters text into a line that is not on the screen (i.e. 
        // somewhere below the last line), the line's style runs are zero'd and 
        // the positional information is forgotten.
        return column;
    }

    /**
     * With a tab stop of 4, a line of one tab then "ab" and reqcol 5 moves past the tab to column
     * 4, then the text run reaches column 6, and the result is 6 - 5 = 1 char back, firstchar + 2.
     */
    public int getPosFromColumn(int reqcol)
    {
        //
        // When user requests the caret move from one line to another and expects it to 
        // be in the same column (e.g. cursor up or cursor down), we must find out where
        // in the target line to place the caret, taking tab chars into account.
        //
        //  'chars' is the position within the text, 'column' is the logical column
        //  within the line, 'nextcolumn' is the end point of the current tab.
        //
        //  We loop over tab and text runs
        //  For tab runs:
        //      1. parse tabs, keeping the increment
        //      2. keep start and end columns per tab
        //  For text runs:
        //      3. keep the actual column


        int chars = m_firstchar;
        int column = 0;
        int tabstop = m_style.getTabStop();

        for(int ir = 0; ir < m_slotcount; ir += RUN_SIZE) // NB: whole line, not just 'til column...
        {
            int count = (int)m_runs[ir + CHARS];

            if(m_runs[ir + STYLEID] == 32767) // tab sequence
            {
                // Next tab stop after the current column, e.g. for a tab stop of 4:
                //  start  end
                //    0      4
                //    1      4
                //    2      4
                //    3      4
                //    4      8
                //    5      8
                //    6      8
                //    7      8
                int nextcolumn = (tabstop * (column / tabstop)) + tabstop; // next tab stop
                while(0 < count--)
                {
                    // A column that falls inside a tab's span maps to the tab char itself.
                    if(nextcolumn > reqcol) // if position is in this tab...
                        return chars;
                    column = nextcolumn; // remember as column so we can test next time around
                    chars++;
                    nextcolumn += tabstop;
                }
            }
            else // text run
            {
                chars += count;
                column += count;

                if(column >= reqcol) // if now on requested column...
                {
                    chars -= (column - reqcol); // ...remove excessive chars...
                    return chars; // ...and return required position.
                }
            }
        }
        // When user cursors down to last line, this line may not have been reparsed so is un-styled,
        // and so there are no nextcolumn start/end points; just send back the last position.
        return chars;
    }

    /**
     * Tab runs only advance x. Bracket highlight, selection and caret are XOR fills painted after
     * the text, and the paint mode is reset at the end.
     */
    public void drawLine(Graphics g, int xorigin, int yorigin, int width)
    {
        char[] buf = m_eb.getBuffer();
        int styleid;
        int xoff = xorigin;

        if (!m_valid)
            validateMetrics();

        int offset = m_firstchar;
        int baseline = yorigin + (m_leading + m_ascent);
        int lastid = -1;
        for (int i = 0; i < m_slotcount; i += RUN_SIZE)
        {
            styleid = m_runs[i + STYLEID];
            int count = (int)m_runs[i + CHARS];
            if (styleid != 32767) // if not a tab char...
            {
                if (styleid != lastid) // ...and char style has changed...
                {
                    lastid = styleid;
                    g.setFont(m_style.getFont(styleid));
                    // Error colour wins over read-only colour, and both override the style colour
                    // for every run.
                    g.setColor(m_errormode ? Style.ERROR_LINE_COLOR : (m_readonly != 0) ? Style.READONLY_LINE_COLOR : m_style.getColor(styleid));
                }
                try
                {
                    g.drawChars(buf, offset, count, xoff, baseline);
                }
                catch (Throwable t) { }
            }
            xoff += m_runs[i + WIDTH];
            offset += count;
        }
        
        // Highlighting a matched bracket
        if(m_hilitemode)
        {
            g.setXORMode(m_style.getHighlightColor());
            g.setColor(m_style.getBackgroundColor());
            g.fillRect(xorigin, yorigin, width, m_textedit.getLineHeight(this));
        }
        
        // Highlighting selected characters
        if(m_selstart >= 0)
        {
            int w = getLineEnd(m_selend, width) - m_seloffset;
            g.setXORMode(SystemColor.textHighlight);
            g.setColor(m_style.getBackgroundColor());
            g.fillRect(xorigin + m_seloffset, yorigin, w, m_textedit.getLineHeight(this));
        }
        
        // Drawing the caret
        if(this == m_textedit.m_caretline && m_textedit.m_caretstate)
        {
            g.setXORMode(Color.darkGray);
            g.setColor(m_style.getBackgroundColor());
            g.fillRect(xorigin + m_textedit.m_caretX, yorigin, 2, m_textedit.getLineHeight(this));
        }

        g.setPaintMode();
    }

    private static int g_id = 1;
    static private final int CHARS = 0;
    static private final int STYLEID = 1;
    static private final int WIDTH = 2;

    // Index of the column count within a run.
    static private final int COLUMNS = 3;
    static private final int RUN_SIZE = 4;
    static private final int CHUNK = 8;

    static public final int STYLEID_TAB = 32767; // Pseudo style id for tab runs.
    // Pseudo style id: entire line is a continuation of a comment...
    static public final int STYLEID_COMMENT_CONTINUE = 32766;

    /**
     * Reuses a pooled node if one exists. The id always comes from a fresh counter, even on reuse.
     */
    public static LineInfo allocInfo(TextEdit textedit)
    {
        LineInfo info = (LineInfo)m_freelist.removeHead();
        if(info == null)
            info = new LineInfo();
        info.m_textedit = textedit;
        info.m_eb = textedit.getEditBuffer();
        info.m_readonly = 0;
        info.m_id = g_id++;
        return info;
    }

    /**
     * Drops the references to the editor and buffer before pooling; the node must be taken off any
     * other list first, since it goes onto the free list.
     */
    public static void freeInfo(LineInfo info)
    {
        info.m_valid = false;
        info.m_textedit = null;
        info.m_eb = null;
        info.m_ownerdata = null;
        info.m_errormode = false;
        m_freelist.appendTail(info);
    }

    public static void freeList(AgoLinkedList list)
    {
        LineInfo info;
        while ((info = (LineInfo) list.removeHead()) != null)
            freeInfo(info);
    }

    private static AgoLinkedList m_freelist = new AgoLinkedList();

    private TextEdit m_textedit;
    private AgoEditBuffer m_eb;

    private Style m_style;
    private int m_firstchar;
    private int m_count;
    private boolean m_valid;

    // Internal identifier
    private int m_id;

    private int m_linenum;
    private int m_linewidth;
    private boolean m_errormode;
    private boolean m_hilitemode;
    private int m_startstyle;      // For proper comment carry-over  
    private int m_endstyle;        // For proper comment carry-over
    private int m_readonly;        // Part of line may be read-only

    private Object m_ownerdata;

    private int m_selstart;
    private int m_selend;       // Needed for variable-length highlighting.
    private int m_seloffset;    // x-offset of selection start

    public void resetStyleRuns()
    {
        m_slotcount = 0;

        // Set base-level style metrics, adjusted by calls to updateHeightMetrics
        m_leading = 0;
        m_descent = 0;
        m_ascent = 0;

        // Make sure that base level of lines is height of styleid 0. You'd want
        // to make sure that styleid 0 contains the font of maximum size.
        // updateHeightMetrics relies on base-level leading, descent
        // and ascent being zero.

        PvFontInstance font = m_style.getFont(0);
        updateHeightMetrics(font);
        
        m_endstyle = 0;
        m_startstyle = 0;
    }

    /**
     * Runs are stored as chars, so count, width and columns are cut to 16 bits. A run with the
     * same style as the last one is merged into it. A tab run's width snaps to the tab grid: with
     * 4 cols and 32 px per tab, a tab after 5 columns at x=50 gives ntabs 2, col 3 and width 14.
     */
    public int appendRun(int offset, int count, int styleid)
    {
        char[] buf = m_eb.getBuffer();
        PvFontInstance font = null;
        String s ;
        int col ;
        int width ;

        if (styleid == STYLEID_TAB)
        {
            int colsPerTab = m_style.getTabStop();
            int pixPerTab = m_style.getTabWidth();

            // Collect the number of columns and pixels taken up by
            // the line so far. The sum of the x spacing (WIDTH) is the total 
            // number of pixels taken up to the tab, and the count of chars 
            // (COLUMNS) takes all those char's tabs into account.
            
            int firstcol = 0;
            int curx = 0;
            for (int i = 0; i < m_slotcount; i += RUN_SIZE)
            {
                firstcol += m_runs[i + COLUMNS];
                curx += m_runs[i + WIDTH];
            }

            // because tab width dependent on the number of chars before it on 
            // the current line...

            int ntabs = (firstcol / colsPerTab) + count;

            col = (colsPerTab * ntabs) - firstcol;
            width = (ntabs * pixPerTab) - curx;
        }
        else
        {
            // Work out the number of *bytes* that would be used to hold the text.
            // Added to the column count, this determines the tab positions for
            // subsequent tabs on the line.

            font = m_style.getFont(styleid);
            width = font.charsWidth(buf, offset, count);

            s = new String(buf, offset, count);
            // The column count is the encoded byte length in the platform default charset, so a
            // multi-byte char advances the tab columns by more than one.
            byte[] b = s.getBytes(); // use default charset
            col = b.length;
        }
        
        int lastslot = m_slotcount - RUN_SIZE;
        if (lastslot >= 0 && m_runs[lastslot + STYLEID] == (char)styleid)
        {
            m_runs[lastslot + CHARS] += (char)count;
            m_runs[lastslot + WIDTH] += (char)width;
            m_runs[lastslot + COLUMNS] += (char)col;
        }
        else
        {
            ensureBuffer(m_slotcount + RUN_SIZE);
            m_runs[m_slotcount + CHARS] = (char)count;
            m_runs[m_slotcount + STYLEID] = (char)styleid;
            m_runs[m_slotcount + WIDTH] = (char)width;
            m_runs[m_slotcount + COLUMNS] = (char)col;
            m_slotcount += RUN_SIZE;
        }

        // Style 0 is already the base from resetStyleRuns, and tab runs have no font.
        if (styleid != 0 && font != null)
            updateHeightMetrics(font);
        return width;
    }

    private int getColumnCount()
    {
        int colcount = 0;
        for (int i = COLUMNS; i < m_slotcount; i += RUN_SIZE)
            colcount += m_runs[i];
        return colcount;
    }

    // Grow the line's ascent, descent and leading to fit the given font.
    private void updateHeightMetrics(PvFontInstance font)
    {
        m_ascent = Math.max(m_ascent, font.getAscent());
        m_descent = Math.max(m_descent, font.getDescent());
        m_leading = Math.max(m_leading, font.getLeading());
    }

    void ensureBuffer(int slotcount)
    {
        // Rounds up past the next CHUNK multiple, so 8 slots give 16.
        int newsize = CHUNK * (1 + slotcount / CHUNK);
        if (m_runs == null || m_runs.length < newsize)
        {
            char[] runs = new char[newsize];
            if (m_slotcount > 0)
                System.arraycopy(m_runs, 0, runs, 0, m_slotcount);
            m_runs = runs;
        }
    }

    private char[] m_runs;
    private int m_slotcount;
    private int m_ascent;
    private int m_descent;
    private int m_leading;

    public String toString()
    {
        AgoEditBuffer buf = new AgoEditBuffer();

        buf.append("[LineInfo line=");
        buf.append(m_linenum);
        if (m_readonly != 0)
            buf.append(" [RO." + m_readonly + "]");
        buf.append(", pos=");
        buf.append(m_firstchar);
        buf.append(", len=");
        buf.append(m_count);
        if (m_selstart >= 0)
        {
            buf.append(", selection=(");
            buf.append(m_selstart);
            buf.append(" to ");
            buf.append(m_selend);
            buf.append(')');
        }
        buf.append(']');
        return buf.toString();
    }
}
