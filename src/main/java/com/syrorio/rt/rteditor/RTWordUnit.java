/*
 * Holds one word of a rich-text line in a growable char buffer, measures it with its font style
 * and draws it in a color chosen by its state. Each editing method first checks noModify(), then
 * changes the text through resize() and calls measureUnit() again, so width, height and descent
 * always follow the text. Units given back by release() go into a static pool that newWordUnit()
 * draws from before it builds new ones. When a word gains or loses a named font style, it is
 * registered with or removed from its page, and if the page refuses, the word goes back to a
 * nameless style.
 */
package com.syrorio.rt.rteditor;

import java.text.BreakIterator;

// A units is a piece of information that takes up vertical space on the page
//  a unit is always a part of a line
//   a unit can consist of: 1) a single word
//                          2) a single graphics (image or space) 
class RTWordUnit extends RTUnit {

  RTWordUnit(String word, RTFontStyle font_style) {
    super(font_style);
    m_Type = 1;
    m_Name = font_style.m_Name;
    resize(word.length());
    word.getChars(0, m_Length, m_Chars, 0);
    measureUnit();
  }
                
  RTWordUnit(char[] word, int len, RTFontStyle font_style) {
    super(font_style);
    m_Type = 1;
    m_Name = font_style.m_Name;
    setWord(word, len, font_style);
  }


  // make sure these are set to their default values
  void release() {
    // Clears the state that setWord() does not overwrite, so a unit taken from the pool starts
    // clean, and then puts this unit into the shared pool.
    super.release();
    setAttributes(0);
    m_Selected = false;
    m_Line = null;
    m_LexicalContext = 0;
    m_Error = false;
    m_SelectionCharOffset = 0;
    m_SelectionCharLength = 0;
    m_WordUnits.addElement(this);
  }
  
  
  public RTUnit cloneUnit(RTBlock block) {
    // Takes a pooled or new unit with a copy of the text, then copies the fields that setWord()
    // does not set.
    RTWordUnit unit = newWordUnit(m_Chars, m_Length, m_FontStyle);
    unit.m_Name = m_Name;
    unit.m_Extender = m_Extender;
    unit.m_Attributes = m_Attributes;
    unit.m_LexicalContext = m_LexicalContext;
    unit.m_WordType = m_WordType;
    unit.m_SelectionCharOffset = m_SelectionCharOffset;
    unit.m_SelectionCharLength = m_SelectionCharLength;
    return unit;
  }
  
  public void draw(RTGraphics graphics, int x, int y) {
    // The first test that matches decides the color: read-only is gray, then error is red, then a
    // context of exactly 1 is blue, then bit 4 is green, then bit 2 is brown. A context of 5 (1|4)
    // is not equal to 1, so it draws green.
    if (noModify())
      m_FontStyle.drawColored(graphics, m_Chars, 0, m_Length, x, y, m_Width, RTColor.GRAY);
    else if (m_Error)
      m_FontStyle.drawColored(graphics, m_Chars, 0, m_Length, x, y, m_Width, RTColor.RED);
    // reserved script word
    else if (m_LexicalContext == 1)
      m_FontStyle.drawColored(graphics, m_Chars, 0, m_Length, x, y, m_Width, RTColor.BLUE);
    else if ((m_LexicalContext & 4) != 0)
      m_FontStyle.drawColored(graphics, m_Chars, 0, m_Length, x, y, m_Width, RTColor.GREEN);
    else if ((m_LexicalContext & 2) != 0)
      m_FontStyle.drawColored(graphics, m_Chars, 0, m_Length, x, y, m_Width, RTColor.BROWN);
    else 
      m_FontStyle.draw(graphics, m_Chars, 0, m_Length, x, y, m_Width);
    // The highlight is drawn after the text. A partial selection runs from the prefix width at the
    // offset to the prefix width at offset+length; with offset 2 and length 3 that is from
    // width("ab") to width("abcde").
    if (m_Selected) {
      int selectx, selectw;
      if (m_SelectionCharLength == m_Length)
        m_Line.drawInverseRect(graphics, x, m_Width);
      else {
        selectx = computeXOffset(m_SelectionCharOffset);
        selectw = computeXOffset(m_SelectionCharOffset + m_SelectionCharLength) - selectx;
        m_Line.drawInverseRect(graphics, selectx + x, selectw);
      }
    }
  }
  
  boolean isDispensable() {
    return m_Length == 0;
  }
  
  boolean isDelimited() {
    if (m_Length == 0) {
      System.out.println("zero length word encountered!");
      return false;
    }
    // A trailing space or no-break space (char 160) counts as a delimiter without asking the break
    // iterator.
    if ((m_Chars[m_Length - 1] == ' ') || (m_Chars[m_Length - 1] == (char) 160))
      return true;
    
  // hack: make an array that also contains the first char of the buffer
  // this enables us to tell whether the first char after the word is
  // a delimiter or not, without copying the word itself
    m_Chars[m_Length] = m_Chars[0];
    // Writing into m_Chars[m_Length] fits because resize() always allocates one slot beyond
    // m_AllocatedLength.
    String s = new String(m_Chars, 0, m_Length + 1);
    m_LineIterator.setText(s);
    int nextbound = m_LineIterator.next();
    // A line-break boundary at or before m_Length means a break may fall at the end of the word,
    // before the copied first char; with no break inside, next() returns m_Length+1.
    if (nextbound <= m_Length)
      return true;
    return false;
  }
  
  boolean isNBSP() {
    // Reads the last char, so the word must not be empty.
    return m_Chars[m_Length - 1] == (char) 160;
  }
  
  int computeXOffset(int pos) {
    if (pos == 0)
      return 0;
    if (pos >= m_Length)
      return m_Width;
    int ret = m_FontStyle.getTextWidth(m_Chars, 0, pos);
    return ret;
  }

  // at what character position in the word does this x coordinate reside?
  int computeWordPos(int xoffset) {
    // For each prefix i, the midpoint between the widths of prefixes i-1 and i splits the char.
    // With chars 10 wide, i=1 gives midpoint 5, so x=3 returns 0 and x=7 returns 1. An x past the
    // last tested prefix returns m_Length-1, and a one-char word always gives 0.
    int current_text_width, prev_text_width = 0, i;
    
    if (m_Length == 0)
      return 0;
    for (i = 1; i < m_Length; i++) {
      current_text_width = m_FontStyle.getTextWidth(m_Chars, 0, i);
      if (xoffset < (current_text_width - ((current_text_width - prev_text_width) / 2)))
        return i - 1;
      if (xoffset < current_text_width)
        return i;
      prev_text_width = current_text_width;
    }
    return m_Length - 1;
  }
  
  
  // append a char at the end of the word
  void appendChar(char c) {
    if (noModify()) {
      System.out.println("Internal error: appendChar on read-only unit!");
      return;
    }
    insertChar(m_Length, c);
  }
  
  void insertChar(int pos, char c) {
    if (noModify()) {
      System.out.println("Internal error: insertChar on read-only unit!");
      return;
    }
    if (pos > m_Length) {
      System.out.println("invalid insertChar!");
      return;
    }
    // resize() has already raised m_Length, so the shift runs down from the new last slot to
    // pos+1. A pos equal to m_Length appends.
    resize(m_Length + 1);
    for (int i = m_Length - 1; i > pos; i--)
      m_Chars[i] = m_Chars[i - 1];
    m_Chars[pos] = c;
    measureUnit();
  }
  
  /**
   * A rejected call returns a space, the same value as deleting a real space.
   */
  char deleteChar(int pos) {
    if (noModify()) {
      System.out.println("Internal error: deleteChar on read-only");
      return ' ';
    }
    if (pos >= m_Length) {
      System.out.println("invalid deleteChar!");
      return ' ';
    }
    m_Length--;
    char c = m_Chars[pos];
    for (int i = pos; i < m_Length; i++)
      m_Chars[i] = m_Chars[i + 1];
    measureUnit();
    return c;
  }
  
  void deleteChars(int pos, int len) {
    if (noModify()) {
      System.out.println("Internal error: deleteChars on read-only");
      return;
    }
    // Requires pos+len <= m_Length; with length 5 and pos 3, len 2 passes and len 3 is rejected.
    if (pos > m_Length - len) {
      System.out.println("invalid deleteChars!");
      return;
    }
    m_Length -= len;
    for (int i = pos; i < m_Length; i++) {
      m_Chars[i] = m_Chars[i + len];
    }
    measureUnit();
  }
  
  /**
   * buf must hold at least len chars. When len equals m_Length the word ends up empty.
   */
  void removeHead(char[] buf, int len) {
    if (noModify()) {
      System.out.println("Internal error: removeHead on read-only");
      return;
    }
    if (len == 0) {
      System.out.println("invalid removeHead!");
      return;
    }
    if (len > m_Length) {
      System.out.println("invalid removeHead!");
      return;
    }
    int i;
    for (i = 0; i < len; i++)
      buf[i] = m_Chars[i];
    m_Length -= len;
    for (i = 0; i < m_Length; i++)
      m_Chars[i] = m_Chars[i + len];
    measureUnit();
  }
  
  /**
   * pos must be below m_Length, so at least one char remains.
   */
  void cutHead(int pos) {
    if (noModify()) {
      System.out.println("Internal error: cutHead on read-only");
      return;
    }
    if (pos >= m_Length) {
      System.out.println("invalid cutHead!");
      return;
    }
    m_Length -= pos;
    for (int i = 0; i < m_Length; i++)
      m_Chars[i] = m_Chars[i + pos];
    measureUnit();
  }
  
  void cutTail(int pos) {
    if (noModify()) {
      System.out.println("Internal error: cutTail on read-only");
      return;
    }
    if (pos > m_Length) {
      System.out.println("invalid cutTail!");
      return;
    }
    // Only the length shrinks; the dropped chars stay in the buffer.
    m_Length = pos;
    measureUnit();
  }
  
  // shift the word right and put buf in front of it
  void addHead(char[] buf, int len) {
    if (noModify()) {
      System.out.println("Internal error: addHead on read-only");
      return;
    }
    if (len == 0) {
      System.out.println("invalid addHead!");
      return;
    }
    // The shift works on the grown length, moving each old char len slots right, from the end down
    // to index len.
    resize(m_Length + len);
    int i;
    for (i = m_Length - 1; i >= len; i--)
      m_Chars[i] = m_Chars[i - len];
    for (i = 0; i < len; i++)
      m_Chars[i] = buf[i];
    measureUnit();
  }
  

  
  /**
   * Sets m_Length and grows the buffer only when len >= m_AllocatedLength. The first allocation is
   * at least 16 chars, later ones are twice the request, and there is always one spare slot. With
   * 16 allocated, a request for 16 allocates 32 (33 slots) and copies the old m_Length chars.
   */
  private void resize(int len) {
    if (noModify())
      return;
    
    // A zero length empties the word and leaves the buffer as it is.
    if (len == 0) {
      m_Length = 0;
      return;
    }
    
    char[] newchars;
    if (len < m_AllocatedLength) {
      m_Length = len;
      return;
    }
      
    if (m_AllocatedLength == 0) {
      if (len <= 16)
        m_AllocatedLength = 16;
      else
        m_AllocatedLength = len * 2;
      m_Chars = new char[m_AllocatedLength + 1];
      m_Length = len;
      return;
    }
      
    m_AllocatedLength = len * 2;
    newchars = new char[m_AllocatedLength + 1];
    for (int i = 0; i < m_Length; i++)
      newchars[i] = m_Chars[i];
    m_Chars = newchars;
    m_Length = len;
  }
  

  // notify the editor if we have been made programmable
  // or have programmability removed through a font change
  public void setFontStyle(RTFontStyle style) {
    // Compares the named and programmable states from before the change with those after it.
    // Becoming named registers the word with the page; a refusal clears the name and the extender
    // and switches to the page's nameless style. Losing the name unregisters the word.
    if (noModify())
      return;
    // programmability changed?
    boolean was_programmable = m_Extender != null;
    boolean was_named = m_Name != null;
    m_FontStyle = style;
    m_Name = m_FontStyle.m_Name;
      
    measureUnit();
    
    // woa! this a serious state change!
    boolean now_named = m_Name != null;
    if (was_named != now_named) {
      if (now_named) {
        boolean ok = m_FontStyle.m_Page.manageNamedWord(this);
        // undo everything immediately!
        if (!ok) {
          m_Name = null;
          m_Extender = null;
          m_FontStyle = m_FontStyle.m_Page.getNamelessFontStyle(this);
          measureUnit();
        }
      }
      else
        m_FontStyle.m_Page.unmanageNamedWord(this);
    }
    // This compares with the style in effect after any fallback to the nameless style.
    if (was_programmable != m_FontStyle.m_Programmable)
      m_FontStyle.m_Page.setManagedWordProgrammable(this, m_FontStyle.m_Programmable);
  }
  
  /**
   * Used by the constructor and by pool reuse; unlike setFontStyle(), it tells the page nothing.
   */
  void setWord(char[] word, int len, RTFontStyle style) {
    if (noModify()) {
      System.out.println("Internal error: setWord on read-only");
      return;
    }
    m_FontStyle = style;
    m_Name = m_FontStyle.m_Name;
    resize(len);
    for (int i = 0; i < m_Length; i++)
      m_Chars[i] = word[i];
    measureUnit();
  }


  
  // will set m_Width, m_Height and m_Descent
  //  and, in script mode, mark reserved words in m_LexicalContext
  private void measureUnit() {
    // Only in page mode 3 is the context reset, which clears bits 2 and 4, and bit 1 is set for
    // reserved words.
    if (m_FontStyle.m_Page.m_Mode == 3) {
      m_LexicalContext = 0;
      if (m_FontStyle.m_Page.m_ScriptContext.isReservedWord(m_Chars, m_Length))
        m_LexicalContext |= 1;
    }
    m_Width = m_FontStyle.getTextWidth(m_Chars, 0, m_Length);
    // Height is the part above the baseline; the descent is kept on its own.
    m_Height = m_FontStyle.m_TextHeight - m_FontStyle.m_TextDescent;
    m_Descent = m_FontStyle.m_TextDescent;
  }

  /**
   * A null or empty name means the word is unnamed. On refusal it makes the same fallback as
   * setFontStyle().
   */
  public void notifyInsert() {
    if (m_Name == null)
      return;
    if (m_Name.length() == 0)
      return;
    boolean ok = m_FontStyle.m_Page.manageNamedWord(this);
    // undo everything immediately!
    if (!ok) {
      m_Name = null;
      m_Extender = null;
      m_FontStyle = m_FontStyle.m_Page.getNamelessFontStyle(this);
      measureUnit();
    }
  }
  
  public void notifyUndelete() {
    if (m_Name == null)
      return;
    if (m_Name.length() == 0)
      return;
    // The result is ignored here, so a refusal leaves the name in place.
    m_FontStyle.m_Page.manageNamedWord(this);
  }
  
  public void notifyDelete() {
    if (m_Name == null)
      return;
    if (m_Name.length() == 0)
      return;
    m_FontStyle.m_Page.unmanageNamedWord(this);
  }
  
  /**
   * A pooled unit keeps its old buffer, so setWord() can reuse that allocation.
   */
  static RTWordUnit newWordUnit(char[] text, int len, RTFontStyle style) {
    RTWordUnit unit;
    if (m_WordUnits.count != 0) {
      unit = (RTWordUnit) m_WordUnits.removeFirstElement();
      unit.m_Type = 1;
      unit.setWord(text, len, style);
      return unit;
    }
    return new RTWordUnit(text, len, style);
  }

  /**
   * Shared by all word units; release() fills it and newWordUnit() empties it.
   */
  static RTList m_WordUnits = new RTList();

  /**
   * Shared by all instances; isDelimited() resets its text on each call.
   */
  static BreakIterator m_LineIterator = BreakIterator.getLineInstance();

  
  int m_WordType = 0;
  
  // actual length of the word
  int m_Length = 0;
  // number of chars allocated to this word
  // only used if modification is allowed
  int m_AllocatedLength = 0;
  /**
   * Once allocated it has m_AllocatedLength+1 slots, of which only the first m_Length hold the
   * word.
   */
  char[] m_Chars = null;
  
  // for word breaking of selected words
  int m_SelectionCharOffset = 0;
  int m_SelectionCharLength = 0;
}
