/*
 * Models a paragraph break as one unit in a chain of units linked through prev and next. Each
 * break carries a paragraph style, an optional default font style taken from that style's
 * template, and its ordered-list numbering. Paragraph lookups follow the links to the nearest unit
 * whose m_Type is 2. The list methods compare the list level, type and style of nearby breaks to
 * decide where a list starts and ends and what number a break shows. computeOrderedListIndexString
 * reads the counters of the break before it, so breaks must be numbered from first to last.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.Misc;

class RTParagraphBreak extends RTUnit {

    /**
     * Font style resolved from the paragraph style's template. It stays null when there is no
     * template, and then inheritScopeProperties adds nothing.
     */
    RTFontStyleInfo m_DefaultFontStyle;
    /**
     * Holds one counter per ordered-list nesting level, in 16 slots. computeOrderedListIndexString
     * copies them from the preceding break and then adds a level or increments the last counter.
     */
    int m_OrderedListIndex[] = new int[16];
    /**
     * Number of valid entries in m_OrderedListIndex. The last valid entry is the counter that is
     * shown for this break.
     */
    int m_OrderedListLevel;
    /**
     * Shown label such as "3." or "c.", or null when the break is not in an ordered list.
     */
    String m_OrderedListIndexString;

    RTParagraphStyle m_ParagraphStyle;

    boolean m_Collapsed;   // set if this paragraph break has not been revealed
    boolean m_FullyParsed;  // only set during document loading
    boolean m_VirtualParagraph; // set if no attributes have been applied

    /**
     * Scratch buffer reused by computeOrderedListIndexString to build the label. It is emptied at
     * the start of each computation.
     */
    private StringBuffer m_Buffer = new StringBuffer();
    private RTBlock m_Block;

    RTParagraphBreak(RTFontStyle font_style) {
        super(font_style);
        // Type 2 marks the unit as a paragraph break, which is the value getLastParagraph and
        // getNextParagraph search for.
        m_Type = 2;
        m_Block = null;
        m_DefaultFontStyle = null;
        m_OrderedListLevel = 0;
        m_OrderedListIndexString = null;
        m_ParagraphStyle = null;
        m_Collapsed = false;
        m_FullyParsed = false;
        m_VirtualParagraph = false;
        // The break starts out sharing the page's default style object until
        // setParagraphProperties or cloneUnit assigns another.
        m_ParagraphStyle = m_FontStyle.m_Page.m_DefaultParagraphStyle;
    }

    RTUnit cloneUnit(RTBlock block) {
        RTParagraphBreak clone = new RTParagraphBreak(m_FontStyle);
        // Gives the clone its own RTParagraphStyle object, built from this break's style, instead
        // of sharing this break's object.
        clone.m_ParagraphStyle = new RTParagraphStyle(m_FontStyle.m_Page, m_ParagraphStyle);
        clone.m_Attributes = m_Attributes;
        if (clone.m_ParagraphStyle.m_Template != null)
            clone.m_DefaultFontStyle = m_FontStyle.m_Page.getFontStyleTemplate(m_ParagraphStyle.m_Template, clone);
        clone.m_Collapsed = m_Collapsed;
        clone.m_Name = m_Name;
        clone.m_Extender = m_Extender;
        // Lets the extender add its own state to the clone once all built-in fields have been
        // copied.
        if (m_Extender != null)
            m_Extender.notifyBuiltInTypeClone(this, clone);
        return clone;
    }

    void draw(RTGraphics gfx, int x, int y) {
        RTPage page = m_FontStyle.m_Page;
        if (m_Selected) {
            int mode = page.m_Mode;
            // In mode 3 the selection highlight runs from x to the end of the line. Otherwise an
            // inverse rectangle 6 units wide marks the break.
            if (m_FontStyle.m_Page.m_Mode == 3)
                m_Line.drawInverseRectToLineEnd(gfx, x);
            else  {
                m_Line.drawInverseRect(gfx, x, 6);
            }
        }
    }

    int inheritScopeProperties(RTFontStyleInfo font_style, int mask) {
        // With no template font style, the incoming mask comes back unchanged. Otherwise the
        // template's properties are pushed into font_style, and its property bits are ORed into
        // the returned mask.
        if (m_DefaultFontStyle == null)
            return mask;
        m_DefaultFontStyle.inheritProperties(font_style, mask);
        return mask | m_DefaultFontStyle.m_Properties;
    }

    int inheritScopeProperties(RTParagraphStyleInfo paragraph_style, int mask) {
        return mask;
    }

    RTParagraphBreak getParentScope() {
        return null;
    }

    RTBlock getBlock() {
        return m_Block;
    }

    void setAttributes(int attr) {
        // Only a real change clears m_VirtualParagraph, so setting the current value again leaves
        // a virtual paragraph virtual. setExtender and setName follow the same rule.
        if (attr == m_Attributes)
          return;
        super.setAttributes(attr);
        m_VirtualParagraph = false;
    }

    void setExtender(AgiHTMLExtender handler) {
        if (handler == getExtender())
          return;
        super.setExtender(handler);
        m_VirtualParagraph = false;
    }

    void setName(String name) {
        if (Misc.equals(name, getName()))
          return;
        super.setName(name);
        m_VirtualParagraph = false;
    }

    RTParagraphBreak getLastParagraph() {
        // Follows prev links to the nearest paragraph break and returns null if the start of the
        // chain is reached first.
        RTUnit p = (RTUnit)prev;
        while (p != null) {
            if (p.m_Type == 2)
                return (RTParagraphBreak)p;
            p = (RTUnit)p.prev;
        }
        return (RTParagraphBreak) p;
    }

    RTParagraphBreak getNextParagraph() {
        RTUnit p = (RTUnit)next;
        while (p != null) {
            if (p.m_Type == 2)
                return (RTParagraphBreak)p;
            p = (RTUnit)p.next;
        }
        return (RTParagraphBreak) p;
    }

    boolean isFirstInList() {
        // Steps back over deeper breaks until it reaches one at or above this level. The break is
        // first in its list when that break is shallower, has another list type or a different
        // list style, or when no such break exists. Style 128 on either side matches any style.
        // Example: for levels 1,2,2,1 with equal type and style, the fourth break skips both
        // level-2 breaks, finds the level-1 break and returns false.
        RTParagraphBreak p = getLastParagraph();
        if (p == null) {
            return true;
        } else while (p != null) {
            if (p.m_ParagraphStyle.m_ListLevel > m_ParagraphStyle.m_ListLevel) {
                p = p.getLastParagraph();
            } else if (p.m_ParagraphStyle.m_ListLevel < m_ParagraphStyle.m_ListLevel) {
                return true;
            } else if (p.m_ParagraphStyle.m_ListType != m_ParagraphStyle.m_ListType) {
                return true;
            } else if (p.m_ParagraphStyle.m_ListStyle != m_ParagraphStyle.m_ListStyle &&
                       p.m_ParagraphStyle.m_ListStyle != 128 &&
                       m_ParagraphStyle.m_ListStyle != 128) {
                       return true;
            } else {
                return false;
            }
        }
        return true;
    }

    boolean isLastInList() {
        // Works like isFirstInList but scans forward with getNextParagraph.
        RTParagraphBreak p = getNextParagraph();
        if (p == null) {
            return true;
        } else while (p != null) {
            if (p.m_ParagraphStyle.m_ListLevel > m_ParagraphStyle.m_ListLevel) {
                p = p.getNextParagraph();
            } else if (p.m_ParagraphStyle.m_ListLevel < m_ParagraphStyle.m_ListLevel) {
                return true;
            } else if (p.m_ParagraphStyle.m_ListType != m_ParagraphStyle.m_ListType) {
                return true;
            } else if (p.m_ParagraphStyle.m_ListStyle != m_ParagraphStyle.m_ListStyle &&
                       p.m_ParagraphStyle.m_ListStyle != 128 &&
                       m_ParagraphStyle.m_ListStyle != 128) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    void computeOrderedListIndexString() {
        m_OrderedListIndexString = null;
        m_Buffer.setLength(0);

        // Breaks outside a list, or in a list whose type is not 1, get no label and keep a null
        // string.
        if (m_ParagraphStyle.m_ListLevel == 0  ||  m_ParagraphStyle.m_ListType != 1) {
            return; // string must only be computed for ordered list
        }
        int level;
        int entry;
        RTParagraphBreak p;

        // Finds the nearest earlier break that is no deeper than this one and whose list style is
        // not 128. Style-128 breaks are passed over, so they neither restart nor advance the
        // count.
        p = getLastParagraph();
        while (p != null  &&  (p.m_ParagraphStyle.m_ListLevel > m_ParagraphStyle.m_ListLevel  ||  p.m_ParagraphStyle.m_ListStyle == 128)) {
            p = p.getLastParagraph();
        }

        if (p == null) { // first ordered list paragraph
            m_OrderedListIndex[0] = 1;
            m_OrderedListLevel = 1;
        } else {
            // An earlier non-list paragraph restarts numbering at 1 with a single level.
            if (p.m_ParagraphStyle.m_ListLevel == 0) {
                m_OrderedListIndex[0] = 1;
                m_OrderedListLevel = 1;
            } else if (p.m_ParagraphStyle.m_ListLevel < m_ParagraphStyle.m_ListLevel  &&  p.m_ParagraphStyle.m_ListType != m_ParagraphStyle.m_ListType) {
                m_OrderedListIndex[0] = 1;
                m_OrderedListLevel = 1;
            } else if (p.m_ParagraphStyle.m_ListLevel < m_ParagraphStyle.m_ListLevel  &&  p.m_ParagraphStyle.m_ListType == m_ParagraphStyle.m_ListType) {
                // Nested under a shallower list of the same type, the break takes the parent's
                // counters and opens a new level at 1. Example: parent [2] gives [2,1] with level
                // 2.
                m_OrderedListLevel = p.m_OrderedListLevel;
                for (entry=0; entry<m_OrderedListLevel; entry++)
                    m_OrderedListIndex[entry] = p.m_OrderedListIndex[entry];
                m_OrderedListIndex[m_OrderedListLevel++] = 1;
            } else if (p.m_ParagraphStyle.m_ListLevel == m_ParagraphStyle.m_ListLevel  &&  p.m_ParagraphStyle.m_ListType == m_ParagraphStyle.m_ListType  &&
                       p.m_ParagraphStyle.m_ListStyle == m_ParagraphStyle.m_ListStyle) {
                // A sibling with the same level, type and style copies the counters and adds one
                // to the last, so [2,3] becomes [2,4]. There is no increment when the earlier
                // style has bit 0x80 set.
                m_OrderedListLevel = p.m_OrderedListLevel;
                for (entry=0; entry<m_OrderedListLevel; entry++)
                    m_OrderedListIndex[entry] = p.m_OrderedListIndex[entry];
                if ((p.m_ParagraphStyle.m_ListStyle & 0x80) == 0) {
                    m_OrderedListIndex[m_OrderedListLevel-1] += 1;
                }
            } else {
                // Any other combination, such as the same level with a different style, restarts
                // at 1.
                m_OrderedListIndex[0] = 1;
                m_OrderedListLevel = 1;
            }
        }
        // Only the innermost counter is shown; the outer counters just carry numbering state to
        // later breaks.
        level = m_OrderedListLevel - 1;
        entry = m_OrderedListIndex[level];
        // Style 1 maps 1..26 to 'A'..'Z' and style 2 maps them to 'a'..'z'. Styles 3 and 4 use
        // Roman numerals below 10000. Any other style, or a counter outside those ranges, falls
        // back to decimal. Example: counter 4 with style 2 gives "d.".
        if (m_ParagraphStyle.m_ListStyle == 1  &&  entry<=26) {
            m_Buffer.append((char)(65 + (m_OrderedListIndex[level]-1)));
        } else if (m_ParagraphStyle.m_ListStyle == 2  &&  entry<=26) {
            m_Buffer.append((char)(97 + (m_OrderedListIndex[level]-1)));
        } else if (m_ParagraphStyle.m_ListStyle == 3  &&  entry<10000) {
            m_Buffer.append(getBigRomanNumeral(entry));
        } else if (m_ParagraphStyle.m_ListStyle == 4  &&  entry<10000) {
            m_Buffer.append(getSmallRomanNumeral(entry));
        } else
            m_Buffer.append(m_OrderedListIndex[level]);
        m_Buffer.append(".");
        m_OrderedListIndexString = new String(m_Buffer);
    }

    void setParagraphProperties(RTBlock block, RTParagraphStyleInfo style) {
        this.setParagraphProperties(block, style, true);
    }

    /**
     * updateExtender runs first with the style's name and programmable flag. The break then takes
     * the page's paragraph style for this break and resolves its template font style. Passing
     * false leaves m_VirtualParagraph unchanged, while the two-argument overload passes true and
     * so clears it.
     */
    void setParagraphProperties(RTBlock block, RTParagraphStyleInfo style, boolean noRecursion) {

        updateExtender(style.m_Name, style.m_Programmable);
        m_Block = block;
        m_ParagraphStyle = m_FontStyle.m_Page.getParagraphStyle(this, style);
        if (m_ParagraphStyle.m_Template != null)
            m_DefaultFontStyle = m_FontStyle.m_Page.getFontStyleTemplate(m_ParagraphStyle.m_Template, this);
        if (noRecursion) {
            m_VirtualParagraph = false;
        }
    }

    // UNDO RELATED

    void captureFontStyle(RTFontStyleCollection list) {
        // Appends this break's font and paragraph style to the undo collection. applyFontStyle
        // reads entries back in the same order, so capture and apply must visit units in the same
        // sequence.
        list.addParagraph(m_FontStyle, m_ParagraphStyle);
    }

    void applyFontStyle(RTFontStyleCollection list) {
        // Takes the next paragraph entry from the collection and restores both styles from it.
        RTFontStyleCollectable style = list.getNextParagraph();
        m_FontStyle = style.m_FontStyle;
        m_ParagraphStyle = style.m_ParagraphStyle;
    }

    /**
     * Roman numeral lookup tables. Each array is indexed by one decimal digit, and there is one
     * set of four (units, tens, hundreds, thousands) for each letter case.
     */
    static private String m_BigRomanNumeralDigit0[] = { "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX" };
    static private String m_BigRomanNumeralDigit1[] = { "", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC" };
    static private String m_BigRomanNumeralDigit2[] = { "", "C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM" };
    static private String m_BigRomanNumeralDigit3[] = { "", "M", "MM", "MMM", "MN", "N", "NM", "NMM", "NMMM", "O" };
    static private String m_SmallRomanNumeralDigit0[] = { "", "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix" };
    static private String m_SmallRomanNumeralDigit1[] = { "", "x", "xx", "xxx", "xl", "l", "lx", "lxx", "lxxx", "xc" };
    static private String m_SmallRomanNumeralDigit2[] = { "", "c", "cc", "ccc", "cd", "d", "dc", "dcc", "dccc", "cm" };
    static private String m_SmallRomanNumeralDigit3[] = { "", "m", "mm", "mmm", "mn", "n", "nm", "nmm", "nmmm", "o" };

    /**
     * Splits number into thousands, hundreds, tens and units and joins the matching table entries.
     * Example: 1994 gives digits 1,9,9,4, and "M"+"CM"+"XC"+"IV" = "MCMXCIV". A zero gives an
     * empty string. A value of 10000 or more would index past the thousands table, which
     * computeOrderedListIndexString avoids by checking entry<10000.
     */
    static String getBigRomanNumeral(int number) {
        String characters;
        int digit3, digit2, digit1, digit0;

        // works up to 9999

        digit3 = number / 1000;
        digit2 = (number-(digit3*1000)) / 100;
        digit1 = (number-(digit3*1000)-(digit2*100)) / 10;
        digit0 = number % 10;

        characters = new StringBuffer().append(m_BigRomanNumeralDigit3[digit3]).
                                        append(m_BigRomanNumeralDigit2[digit2]).
                                        append(m_BigRomanNumeralDigit1[digit1]).
                                        append(m_BigRomanNumeralDigit0[digit0]).toString();
        return characters;
    }

    /**
     * Uses the same digit split as getBigRomanNumeral with the lowercase tables. Example: 14 gives
     * "x"+"iv" = "xiv".
     */
    static String getSmallRomanNumeral(int number) {
        String characters;
        int digit3, digit2, digit1, digit0;

        // works up to 9999

        digit3 = number / 1000;
        digit2 = (number-(digit3*1000)) / 100;
        digit1 = (number-(digit3*1000)-(digit2*100)) / 10;
        digit0 = number % 10;

        characters = new StringBuffer().append(m_SmallRomanNumeralDigit3[digit3]).
                                        append(m_SmallRomanNumeralDigit2[digit2]).
                                        append(m_SmallRomanNumeralDigit1[digit1]).
                                        append(m_SmallRomanNumeralDigit0[digit0]).toString();
        return characters;
    }
}
