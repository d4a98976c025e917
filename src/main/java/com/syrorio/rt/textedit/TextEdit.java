package com.syrorio.rt.textedit;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.atlas.AtScrollbar;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiUndoChain;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextEdit extends AtPanel
	implements AtiTimerListener, AdjustmentListener, DropTargetListener, DragGestureListener, DragSourceListener
{
	/** 
	 * Private event id fired when the text has been modified.
	 * <p>
	 * <em>value</em> = null
	 */
	public static final int TEXT_MODIFIED = 1;

	protected AgoEditBuffer m_eb;
	private AgiUndoChain m_uc;
	protected boolean	m_dirty = false;

	private AgoLinkedList m_lines;
	private int m_width, m_height;

	private LineInfo m_topline, m_lastvalidline;

	private Rectangle m_damage = new Rectangle();
	private Rectangle m_caretrect = new Rectangle();

	private boolean	m_smartindent;
	private boolean m_readonly;

	private LineInfo m_errorline;

	// m_range is a temp int[] used for word ranges
	private int[] m_range = new int[2];
	// m_anchor is a temp int[] used in double-click word hilighting
	private int[] m_anchor = new int[2];
	// true when the selection is not empty
	private boolean m_hasExtendedSelection;

	private Style m_style;
	private Color m_lineselbackground = new Color(0xe0, 0xe0, 0xe0);
	private char[] m_linetext;
	private int m_linetextwidth, m_linetextcols;
	private boolean m_linetextmode;

	private int m_lineselectwidth;

	private int m_scrollbarmode;
	public static final int SB_VERTICAL = 0x01;
	public static final int SB_HORIZONTAL = 0x02;
	public static final int SB_BOTH = SB_VERTICAL | SB_HORIZONTAL;
	public static final int SB_NONE = 0x00;

	private boolean m_dontScrollCaretOnScreen;
	private AtScrollbar m_vscroll;
	private int m_linecount;
	private int m_linesonscreen;
	private int m_vsbwidth;

	private AtScrollbar m_hscroll;
	private int m_maxlinewidth;
	private int m_hoffset;
	private LineInfo m_widestline;
	private int m_hsbheight;

	// internal state for autoscroll on edge
	private int m_autoscrollticks;
	private int m_autox;
	private int m_autoy;

	private DragSource m_dragsource;
	private boolean m_indragdrop;
	private boolean m_candragdrop;

	protected int m_mouseDownregion;
	protected int m_meregion;
	protected int m_meoffset;
	protected LineInfo m_meline;

	protected static final int RGN_UNKNOWN = -1;
	protected static final int RGN_LINENUMBER = 1;
	protected static final int RGN_LINESELECT = 2;
	protected static final int RGN_LINETEXT = 3;
	protected static final int RGN_NEXT = 4;

	private boolean m_mouseisdown;
	private int m_selectonmouseup;

	private LineInfo m_selstartline;
	private LineInfo m_selendline;
	private int m_selstart = -1;
	private int m_selend;

	private LineInfo m_anchorline;
	private int m_draganchorpos;
	private int m_dragpos;
	private int m_selectmode;
	private static final int SEL_NONE = 0;
	private static final int SEL_CHAR = 1;
	private static final int SEL_WORD = 2;
	private static final int SEL_LINE = 3;

	private BreakIterator m_worditerator;
	private BreakIterator m_chariterator;

	private LineInfo m_dropline;
	private int m_dropx, m_dropy, m_dropht;
	private int m_dropmode;
	private boolean m_dragcopy;

	protected LineInfo m_caretline;
	boolean m_caretstate;
	int m_caretX;
	private int m_caretcolumn = -1;	// col used when moving up/down
	private int m_oldcaretcolumn = -1;	// col used when moving up/down

	private int m_caretperiod, m_scrollperiod;
	private int m_caretpos;
	private AtTimer m_carettimer, m_scrolltimer;

	private boolean m_dontBlinkCaret;

	private static final int CHUNK				= 512;
	private static final int DEFAULT_CARET_PERIOD		= 300;
	private static final int DEFAULT_SCROLL_PERIOD		= 50;
	private static final int HOR_AUTO_SCROLL_INCR		= 10;

	// keymap stuff
	/**
	 * Map of key names to method names. An entry is replaced by the
	 * parsed method and arguments the first time the key is used.
	 */
	private Properties m_keymap = null;
	private Vector m_evtList = new Vector();
	private Vector m_crtList = new Vector();

	public TextEdit()
	{
		super();

		enableEvents (AWTEvent.KEY_EVENT_MASK
					| AWTEvent.FOCUS_EVENT_MASK
					| AWTEvent.MOUSE_EVENT_MASK
					| AWTEvent.MOUSE_MOTION_EVENT_MASK
					);

		m_lines = new AgoLinkedList();
		m_eb = new AgoEditBuffer();
		setStyle(Style.getDefault());
		setBackground(m_style.getBackgroundColor());
		setLineDisplayColumns(4);

		recalcLines();
		internalSetSelection(0, 0, m_damage);

		m_caretperiod = DEFAULT_CARET_PERIOD;
		m_carettimer = new AtTimer(this, m_caretperiod, null);

		m_worditerator = BreakIterator.getWordInstance();
		m_worditerator.setText(m_eb.getCharacterIterator(true));
		m_chariterator = BreakIterator.getCharacterInstance();
		m_chariterator.setText(m_eb.getCharacterIterator(true));

		setScrollbarMode(SB_BOTH);

		// The text can be dropped onto, and dragged from, as copy or move.
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
		m_dragsource = new DragSource();
		m_dragsource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	public boolean isFocusTraversable()
	{
		return true;
	}

	public void blinkCaret( boolean b )
	{
		m_dontBlinkCaret = ! b;
	}

	public void addNotify()
	{
		super.addNotify();
		recalcLines();
	}

	public void removeNotify()
	{
		if (m_carettimer != null)
			m_carettimer.stop();
		if (m_scrolltimer != null)
			m_scrolltimer.stop();
		super.removeNotify();
	}

	public void doLayout()
	{
		Dimension sz = this.getSize();
		int oldHt = m_height;

		m_width = sz.width;
		m_height = sz.height;

		int sbwidth = 0;	// width of the vertical scrollbar

		if (m_vscroll != null)
		{
			sz = m_vscroll.getPreferredSize();
			sbwidth = sz.width > 0 ? sz.width : 16;
			m_width -= sbwidth;
		}

		if (m_hscroll != null)
		{
			sz = m_hscroll.getPreferredSize();
			int ht = sz.height > 0 ? sz.height : 16;

			m_height -= ht;
			m_hscroll.setBounds(0, m_height, m_width, ht);
			m_hscroll.setVisible(true);
			m_hscroll.setUnitIncrement(m_style.getTabCharWidth());
			m_hscroll.setBlockIncrement(m_width - m_style.getTabCharWidth());
			adjustHScrollBar();
			// While everything fits, the horizontal offset is cleared, so widening the window
			// shows the lines from their start.
			if (m_width > worldWidth())
				m_hoffset = 0;	// this is done so we can drag the panel wider
		}

		if (m_vscroll != null)
		{
			m_vscroll.setBounds(m_width, 0, sbwidth, m_height);
			m_vscroll.setVisible(true);

			if ( m_topline != null )
				m_linesonscreen = m_height / getLineHeight(m_topline) - 1;

			m_vscroll.setBlockIncrement(m_linesonscreen);
			adjustVScrollBar();
		}

		// IF CANVAS HAS BEEN MADE BIGGER, FILL WITH BOTTOM LINES
		Rectangle damage = new Rectangle();
		// The bottom of the view is refilled only when the view grew or stayed the same height, so
		// a taller window does not leave blank space below the last line.
		if ( oldHt <= m_height )
			fillPage ( damage, false );
	}


	public void setBackground( Color c )
	{
		if (m_style != null)
		{
			super.setBackground(c);
			m_style.setBackgroundColor(c);
		}
	}

	public void addDocumentListener( DocumentListener dl )
	{
		m_evtList.addElement(dl);
	}

	public void removeDocumentListener( DocumentListener dl )
	{
		m_evtList.remove(dl);
	}

	private synchronized void notifyDocumentChange( DocumentEvent evt )
	{
		for (int i=0; i<m_evtList.size(); i++)
		{
			  ((DocumentListener)m_evtList.elementAt(i)).changedUpdate(evt);
		}
	}

	private synchronized void notifyDocumentInsert( DocumentEvent evt )
	{
		for (int i=0; i<m_evtList.size(); i++)
		{
			  ((DocumentListener)m_evtList.elementAt(i)).insertUpdate(evt);
		}
	}

	private synchronized void notifyDocumentRemove( DocumentEvent evt )
	{
		for (int i=0; i<m_evtList.size(); i++)
		{
			  ((DocumentListener)m_evtList.elementAt(i)).removeUpdate(evt);
		}
	}

	public void addCaretListener( CaretListener cl )
	{
		m_crtList.addElement(cl);
	}

	public void removeCaretListener( CaretListener cl )
	{
		m_crtList.remove(cl);
	}

	private synchronized void notifyCaretListener( CaretEvent evt )
	{
		for (int i=0; i<m_crtList.size(); i++)
		{
			  ((CaretListener)m_crtList.elementAt(i)).caretUpdate(evt);
		}
	}

	private AgoPrivateSupport m_privatesupport = new AgoPrivateSupport(this);
	
	// key event stuff
	private static final int KEYMOD_MASK = KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK; // 11
	private static final int CTL_SHIFT = KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK; // 3

	public void addAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.addPrivateListener(listener);
	}

	public void removeAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.removePrivateListener(listener);
	}
	
	public boolean firePrivateEvent(int eventid, Object argument)
	{
		boolean ans = m_privatesupport.firePrivateEvent(eventid,argument);
		return ans;
	}
	
	public void setStyle(Style style)
	{
		m_style = style;
		m_lineselectwidth = m_style.getTabCharWidth() * 2;
		for (LineInfo info=getFirstLine(); info!=null; info=nextLine(info))
			info.setStyle(style);
		repaint();
	}

	public Style getStyle()
	{
		return m_style;
	}

	public void load(File file) throws IOException, FileNotFoundException
	{
		FileReader reader = new FileReader(file);
		m_eb.reset(null);
		read(reader, 0);
		reader.close();
		// Reading marks the buffer dirty, so the flag is cleared only after the file has been
		// read.
		m_dirty = false;
	}

	public int read(FileReader reader, int pos) throws IOException
	{
		int got;

		got = m_eb.insertFromReader(reader, pos);
		recalcLines();
		Rectangle damage = resetDamageRect();
		internalSetSelection(0,0,damage);
		repaintDamageLater(damage, true);
		repaint();
		m_dirty = true;
		return got;
	}

	/** Replace contents with given buffer. No-copy assumed */
	public void replaceEditBuffer(AgoEditBuffer eb)
	{
		m_eb = eb;
		// Both iterators are rebound to the new buffer.
		m_worditerator.setText(m_eb.getCharacterIterator(true));
		m_chariterator.setText(m_eb.getCharacterIterator(true));

		recalcLines();
		Rectangle damage = resetDamageRect();
		internalSetSelection(0,0,damage);
		repaintDamageLater(damage, true);
		repaint();
		m_dirty = true;
	}

	/**
	 * Writes the text from startpos up to (not including) endpos,
	 * writing a line separator after each line.
	 *
	 * @param startpos first character offset 
	 * @param endpos one past last character (i.e. like substring)
	 */
	public void write(java.io.Writer writer, int startpos, int endpos)
			throws java.io.IOException
	{
		PrintWriter pw;

		if (writer instanceof PrintWriter)
			pw = (PrintWriter) writer;
		else
			pw = new PrintWriter(writer);

		LineInfo first=findLineFromPos(startpos);
		LineInfo last=findLineFromPos(endpos);
		char[] buf = m_eb.getBuffer();
		int count, eolpos;


		while (true)
		{
			// Each line is written up to endpos at most. The first line starts at startpos, and
			// every later line starts at its first char.
			eolpos = Math.min(first.getFirstCharIndex() + first.getCount(),
				endpos);
			count = eolpos - startpos;
			if (count != 0)
				pw.write(buf, startpos, count);

			if (first == last)
				break;

			/* write line terminator */
			pw.println();
			first = nextLine(first);
			startpos = first.getFirstCharIndex();
		}
	}

	public void setText(String text)
	{
		setText(text, true);
	}

	/** 
	* @param resetcarretpos if false then the top line and caret line are kept
	*/
	public void setText(String text, boolean resetcarretpos)
	{
		Rectangle damage = null;
		damage = resetDamageRect();
		if (resetcarretpos)
 			internalSetSelection(0,0, damage);
		m_eb.reset(text);
		m_eb.fixLineTerminators(0, m_eb.length());
		// If the caret is not reset, the top and caret lines are kept by line number across the
		// rebuild.
		recalcLines( ! resetcarretpos );
		repaintDamageLater(damage, true);
		repaint();
		m_dirty = true;
	}

	public String getText()
	{
		return m_eb.toString();
	}

	public char charAt(int index)
	{
		return m_eb.charAt(index);
	}

	public boolean insertText(String str)
	{
		return insertText(str, true);
	}

	public boolean insertText(String str, boolean doScroll)
	{
		// Read-only mode is lifted only for this programmatic insert and is always restored, even
		// if the insert throws.
		boolean ro = m_readonly;
		m_readonly = false;
		try
		{
			return internalInsertText(str, doScroll);
		}
		finally
		{
			m_readonly = ro;
		}
	}

	public boolean append(String text)
	{
		boolean ro = m_readonly;
		m_readonly = false;
		try
		{
			Rectangle damage = resetDamageRect();
			int end = m_eb.length();
			internalSetSelection(end, end, damage);
			return internalInsertText(text, damage, true);
		}
		finally
		{
			m_readonly = ro;
		}
	}

	/**
	 *   if (length of buffer) + (text.length()) > maxbytes
	 *   then remove at least minchop + text.length() chars, up to the
	 *   end of that line, from the start, then append text
	 */
	void appendWithLimit(String text, int maxbytes, int minchop)
	{
		boolean ro = m_readonly;
		m_readonly = false;
		try
		{
			Rectangle damage = resetDamageRect();
			int end = m_eb.length();
			int len = text.length();
			int remove;

			if (end + len > maxbytes)
			{
				// The deleted amount is capped at the buffer length and extended to the next
				// newline, so only whole lines are removed. For example, a minchop of 10 plus 5
				// new chars removes at least 15 chars, up to the end of that line.
				remove = Math.min(end, minchop + len);
				/* find end-of-line */
				while (remove < end && m_eb.charAt(remove++) != '\n')
					continue;
				/* now delete first remove chars */
				end -= remove;
				internalSetSelection(0, remove, damage);
				executeReplaceSelection(null, (char) 0, 0, remove, damage);
			}
			internalSetSelection(end, end, damage);
			executeReplaceSelection(text, (char) 0, len, 0, damage);
			repaintDamageNow(damage, true);
		}
		finally
		{
			m_readonly = ro;
		}
	}

	private boolean internalInsertText(String str)
	{
		return internalInsertText(str, true);
	}

	private boolean internalInsertText(String str, boolean doScroll)
	{
		Rectangle damage = resetDamageRect();
		return internalInsertText(str, damage, doScroll);
	}

	private boolean internalInsertText(String str, Rectangle damage, boolean scroll)
	{
		int chfirst=0, chlast=0;
		boolean ans=false;

		if (!StringMisc.isEmpty(str))
		{
			chfirst = str.charAt(0);
			chlast = str.charAt(str.length()-1);
		}
		if (insertAllowed(chfirst, chlast))
		{
			internalReplaceSelection(str, 0, damage);
			ans = true;
		}
		repaintDamageLater(damage, scroll);
		return ans;
	}

	public void insertReadOnlyBlock(String str, boolean insertBefore,
		boolean insertAfter)
	{
		Rectangle damage = resetDamageRect();

		/* if caret not at start of line, then must move to column 1 */
		if (m_caretline.getFirstCharIndex() != m_caretpos)
			internalReplaceSelection(null, '\n', damage);

		LineInfo startline, endline, l;
		int rofl;

		startline = m_caretline;
		internalReplaceSelection(str, 0, damage);
		endline = m_caretline;
		
		if (insertAfter)	// need a newline at the end
			internalReplaceSelection(null, '\n', damage);

		for (l=startline; ; l=nextLine(l))
		{
			// bit 1: no insert at line start, bit 2: no insert at line end
			rofl = 4 | 1 | 2;
			if (l == startline && insertBefore)
				rofl -= 1;
			if (l == endline && insertAfter)
				rofl -= 2;
			l.setReadOnlyFlags(rofl);

			/* done yet? */
			if (l == endline)
				break;
		}
		repaintDamageLater(damage, true);
	}

	public void delete()
	{
		internalInsertText(null);
	}

	public void setSelection(int start, int end)
	{
		Rectangle damage = resetDamageRect();
		internalSetSelection(start, end, damage);
		repaintDamageLater(damage, true);
	}

	public int getSelectionStart()
	{
		return m_selstart;
	}

	public int getSelectionEnd()
	{
		return m_selend;
	}

	public int getCaretPosition()
	{
		return m_caretpos;
	}

	public void setSmartIndentMode(boolean mode)
	{
		m_smartindent = mode;
	}

	protected void toggleSmartIndentMode()
	{
		m_smartindent = !m_smartindent;
	}

	protected void toggleLineDisplayMode()
	{
		setLineDisplayMode(!m_linetextmode);
	}

	public void setLineDisplayColumns(int columns)
	{
		// The stored count is one more than the requested columns, so this comparison never
		// matches and the array is rebuilt on every call.
		if (m_linetextcols != columns)
		{
			// One extra column holds the ':' written by setLineText. For example, 4 digits need an
			// array of 5.
			m_linetextcols = columns + 1;
			m_linetext = new char[m_linetextcols];
			setLineDisplayMode(m_linetextmode);
		}
	}

	public void setLineDisplayMode(boolean mode)
	{
		m_linetextmode = mode;
		if (mode)
			m_linetextwidth = m_linetextcols * m_style.getTabCharWidth();
		else
			m_linetextwidth = 0;
		adjustHScrollBar();
		repaint();
	}

	public boolean getLineDisplayMode()
	{
		return m_linetextmode;
	}

	public void setReadOnly(boolean mode)
	{
		m_readonly = mode;
	}

	public boolean isReadOnly()
	{
		return m_readonly;
	}

	public void setErrorLine(int linenumber)
	{
		Rectangle damage = resetDamageRect();

		// always turn off old errorline
		if (m_errorline != null)
			setErrorMode(false, damage);

		LineInfo info = getLineByNumber(linenumber);
		if (info != null)
		{
			int pos = info.getFirstCharIndex();
			internalSetSelection(pos, pos, damage);
			m_errorline = info;
			setErrorMode(true, damage);
		}
		repaintDamageLater(damage, true);
	}

	public void resetErrorLine()
	{
		Rectangle damage = resetDamageRect();
		setErrorMode(false, damage);
		repaintDamageLater(damage, false);
	}

	private void setErrorMode(boolean mode, Rectangle damage)
	{
		int ytop;

		if (m_errorline != null)
		{
			windowToLine(damage);
			ytop = getYOffset(m_topline, m_errorline);
			m_errorline.setErrorMode(mode, ytop, damage);
			lineToWindow(damage);
			if (!mode)
			 	m_errorline = null;
		}
	}

	public void setMasterUndoChain(AgiUndoChain uc)
	{
		m_uc = uc;
	}

	public int getTextLength()
	{
		return m_eb.length();
	}

	public void cut()
	{
		if (m_readonly)
		{
			copy();
			return;
		}

		int count=m_selend - m_selstart;
		char[] text;
		if (count > 0 && deleteAllowed())
		{
			text = m_eb.getChars(m_selstart, count);
			TextTransfer.textToClipboard(text);
			Rectangle damage = resetDamageRect();
			internalReplaceSelection(null, 0, damage);
			// if tail of document we want to scroll up to fill space
			fillPage(damage, false);
			repaintDamageNow(damage, true);
		}
	}

	public void copy()
	{
		int count=m_selend - m_selstart;
		char[] text;
		if (count > 0)
		{
			// Only the selected chars are copied; an empty selection copies nothing.
			text = m_eb.getChars(m_selstart, count);
			TextTransfer.textToClipboard(text);
			updateCommandState();
		}
	}

	public void paste()
	{
		if (m_readonly)
			return;
		String text = TextTransfer.textFromClipboard();
		if (text != null)
			internalInsertText(text);
	}

	public void redo()
	{
		if (m_readonly)
			return;

		try
		{
			if (m_uc != null)
				m_uc.redo();
		}
		catch (Exception ignore) {}
	}

	public void undo()
	{
		if (m_readonly)
			return;

		try
		{
			if (m_uc != null)
				m_uc.undo();
		}
		catch (Exception ignore) {}
	}

	public int getCursorLineNumber()
	{
		return m_caretline.getLineNumber();
	}

	public int getCursorColumnNumber()
	{
		return m_caretline.getColumnFromPos(m_caretpos);
	}

	public void setIdentifier(int id)
	{
	}

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
		boolean can_cut = m_selstart != m_selend;

		if (can_cut)
			statemgr.enableAtCommand(113);

		if (TextTransfer.canPaste() && !m_readonly)
			statemgr.enableAtCommand(114);

		if (can_cut && !m_readonly)
		{
			statemgr.enableAtCommand(112);
			statemgr.enableAtCommand(115);
		}
	}

       public void processFocusEvent( FocusEvent event )
       {
       	int id = event.getID();
            if ( id == FocusEvent.FOCUS_LOST )
            	enableCaret( false );
            else if ( id == FocusEvent.FOCUS_GAINED )
            	enableCaret( true );
            super.processFocusEvent( event );
       }

       public void processMouseEvent( MouseEvent event )
       {
		super.processMouseEvent( event );
		if ( event.isConsumed() )
			return;

		int id = event.getID();
		int xwindow = event.getX();
		int yoffset = event.getY();
		int mods = event.getModifiers();

		// whenever we get ANY mouse events...
		analyzeMousePosition(xwindow, yoffset);

		switch ( id )
		{
		case MouseEvent.MOUSE_EXITED:
			setCursor(RGN_UNKNOWN);
			break;
		case MouseEvent.MOUSE_PRESSED:
			m_mouseDownregion = m_meregion;
			m_mouseisdown = true;
			m_selectonmouseup = -1;
			m_caretcolumn = -1;

			// Note: m_meoffset is ALREADY adjusted for scrolled region
			doMousePressed(xwindow, yoffset, mods, event.getClickCount());
			break;
		case MouseEvent.MOUSE_RELEASED:
			if ( m_mouseisdown )
			{
				doMouseReleased(xwindow, yoffset, mods);
				m_mouseisdown = false;
				if ( m_selectonmouseup != -1 )
					setSelection(m_selectonmouseup, m_selectonmouseup);
			}
			break;
		default:
			break;
		}

		return;
	}


       public void processMouseMotionEvent( MouseEvent event )
       {
		super.processMouseMotionEvent( event );
		if ( event.isConsumed() )
			return;
		int id = event.getID();
		int xwindow = event.getX();
		int yoffset = event.getY();
		int mods = event.getModifiers();

		analyzeMousePosition(xwindow, yoffset);

		if ( id == MouseEvent.MOUSE_DRAGGED)
			doMouseDragged(xwindow, yoffset, mods);
		else if ( id == MouseEvent.MOUSE_MOVED)
			setCursor( m_meregion );

		super.processMouseMotionEvent( event );
       }

	/**
	 * Sets m_meline, m_meregion and m_meoffset from the mouse position.
	 */
	protected void analyzeMousePosition(int xwindow, int yoffset)
	{
		int xoffset;
		int left;

		m_meline = findLineFromYOffset(yoffset);
		xoffset = windowToWorld(xwindow);
		m_meregion = RGN_UNKNOWN;
		m_meoffset=xoffset;

		left = getLineNumberOffset();
		if (xoffset >= left && xoffset < left + m_linetextwidth)
		{
			m_meregion = RGN_LINENUMBER;
			m_meoffset -= left;
		}
		else
		{
			left = getLineSelectOffset();
			if (xoffset >= left && xoffset < left + m_lineselectwidth)
			{
				m_meregion = RGN_LINESELECT;
				m_meoffset -= left;
			}
			else
			{
				left = getLineOffset();
				if (xoffset >= left)
				{
					m_meregion = RGN_LINETEXT;
					m_meoffset -= left;
				}
			}
		}
	}

	public void setCursor(int region)
	{
		if ( m_indragdrop )
			return;

		if (region == RGN_LINETEXT && ! m_readonly)
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		else setCursor(Cursor.getDefaultCursor());
	}

	protected void doMousePressed(int xwindow, int yoffset, int mods, int clickcount)
	{
		this.requestFocus();
		enableCaret(false);

		// Check for EXTENDED SELECTIONS
		if ( 0 != (mods & ActionEvent.SHIFT_MASK) )
		{
			// always start from ANCHOR position
			m_draganchorpos = m_selstart + m_selend - m_caretpos;
			setExtendedSelection(m_meline, m_meoffset);
			m_candragdrop = false;
			return;
		}

		// character position under the mouse
		int pos = m_meline.getCharPos(m_meoffset);
		// a single click inside the selection may start a drag
		m_candragdrop = (m_selstart != m_selend
				&& pos >= m_selstart && pos <= m_selend
				&& clickcount == 1);

		// we CANNOT handle clickcount > 1 special if user has moved the mouse !!!
		if (clickcount > 1)
		{
			// A multi-click counts only if the pointer is still on the char of the first click;
			// otherwise it is treated as a new single click.
			if (m_draganchorpos != pos)
				clickcount = 1;
		}

		// always init this here
		m_draganchorpos = pos;

		// Line selection is used for a triple-click in the text, or for any click in the
		// line-number or line-select margins (regions 1 and 2).
		if (clickcount == 3 && m_meregion == RGN_LINETEXT ||
				m_meregion > RGN_UNKNOWN && m_meregion < RGN_LINETEXT)
		{
			// triple-click in text, or click in the margin, selects line
			m_selectmode = SEL_LINE;
			m_anchorline = m_meline;
			setExtendedSelection(m_meline, 0);
		}
		else if (m_meregion == RGN_LINETEXT)
		{
			if (clickcount == 2)
			{
				// double-click in text selects word
				m_selectmode = SEL_WORD;
				doWordDoubleClick();
			}
			else
			{
				// char select or possible drag/drop
				m_selectmode = SEL_CHAR;
				// char select
				if (! m_candragdrop)
				{
					enableCaret(true);
					doMouseDragged(xwindow, yoffset, mods);
				}
				else m_selectonmouseup = pos;
			}
		}
	}

	protected void doMouseDragged(int xwindow, int yoffset, int mods)
	{
		if (m_candragdrop)
			return;

		m_autox = xwindow;
		m_autoy = yoffset;	// remember for autoscroll event
		if ( contains( m_autox , yoffset ) )
		{
			// only allow drag at X direction when mousedown has started in text
			// area.  
			if ( m_mouseDownregion == RGN_LINETEXT &&
				m_meregion != RGN_LINETEXT)
				m_meoffset = 0;

			setExtendedSelection( m_meline, m_meoffset);

			if ( m_autoscrollticks > 0 )
			{
 				m_autoscrollticks = 0;
				m_scrolltimer.stop();
			}
		}
		else
		{
			//startAutoScroll
			if ( m_autoscrollticks == 0 )
			{
				if ( m_scrolltimer == null )
					m_scrolltimer = new AtTimer( this, DEFAULT_SCROLL_PERIOD, null );
				else m_scrolltimer.start( DEFAULT_SCROLL_PERIOD );
				doAutoScroll();
			}
		}
	}

	protected void doMouseReleased(int xworld, int yoffset, int mods)
	{
		doMouseDragged(xworld, yoffset, mods);
		enableCaret(true);
		if (m_scrolltimer != null)
			m_scrolltimer.stop();
	}

	private void doWordDoubleClick()
	{
		/* get initial word under mouse */
		getWordRange(m_draganchorpos, m_anchor, true /* fwd */);

		// The forward word range can start after the pointer when the pointer is on whitespace. In
		// that case the backward word is compared, so the nearest word on the same line is chosen.
		if (m_anchor[0] < m_draganchorpos)
		{
			/* word starts before the pointer, so the pointer is in it: take it */
			m_draganchorpos = m_anchor[0];
		}
		else /* word starts at/right of mouse: compare with the word to the left */
		{
			int[] temp = new int[2];
			getWordRange(m_draganchorpos, temp, false /* bwd */);
			if (temp[0] == m_anchor[0])
			{
				/* both searches found the same word */
				m_draganchorpos = m_anchor[0];
			}
			/* do NOT allow words to be selected ACROSS newline bdy */
			else if (m_anchor[0] >= m_meline.getNextLineIndex())
			{
				/* forward word is on a later line: take the backward word */
				m_anchor[0] = temp[0];
				m_anchor[1] = temp[1];
				// The anchor is set inside the chosen word, one char before its end, so it still
				// counts as inside that word while dragging.
				m_draganchorpos = m_anchor[1] - 1;
			}
			else if (temp[1] > m_meline.getFirstCharIndex())
			{
				/* both words on this line: take the nearer one */
				int forwardDiff = m_anchor[0] - m_draganchorpos;
				int backwardDiff = m_draganchorpos - temp[1];
				if (backwardDiff < forwardDiff)
				{
					m_anchor[0] = temp[0];
					m_anchor[1] = temp[1];
					m_draganchorpos = m_anchor[1] - 1;
				}
				else /* take forward word */
					m_draganchorpos = m_anchor[0];
			}
			else
			{
				/* backward word is on an earlier line: take the forward word */
				m_draganchorpos = m_anchor[0];
			}
		}

		setExtendedSelection(m_meline, m_meoffset);
	}

	/**
	 * Set extended selection from the given line and x offset, according
	 * to the current select mode.
	 * This method is used by BOTH doMouseDragged and shift-click.
	 */
	private void setExtendedSelection(LineInfo info, int xline)
	{
		int pos1 = info.getFirstCharIndex();
		int pos2 = info.getNextLineIndex(); // one past \n characters

		if (m_selectmode == SEL_LINE)
		{
			// Scrolling is suppressed for line selections, so the lines stay in view as they are
			// dragged; it is turned back on at the end of this method.
			m_dontScrollCaretOnScreen = true; // leave selection visible
			int apos = m_anchorline.getFirstCharIndex();
			if (pos1 >= apos) /* selecting DOWN */
			{
				// The anchor line is always fully selected. Dragging down extends the selection
				// from its start, and dragging up extends it from the end of the anchor line.
				m_draganchorpos = apos;
				/* select to ONE PAST end-of-line (includes newline chars) */
				m_dragpos = pos2;
			}
			else /* selecting UP */
			{
				m_dragpos = pos1;
				/* select one past end-of-anchor-line, else can't select anchor line */
				m_draganchorpos = m_anchorline.getNextLineIndex();
			}
		}
		else if (m_selectmode == SEL_WORD)
		{
			int posx = m_meline.getCharPos(xline);
			// while the pointer is inside the anchor word, keep that word selected
			if ( posx >= m_anchor[0] && posx <= m_anchor[1] )
				posx = m_draganchorpos;

			if (posx >= m_anchor[0])
			{
				getWordRange(posx, m_range, true /*fwd*/, true /* restrictToCurrentLine */);
				m_draganchorpos = m_anchor[0];
				m_dragpos = m_range[1];
			}
			else
			{
				getWordRange(posx, m_range, false /* bwd */, true /* restrictToCurrentLine */);
				m_draganchorpos = m_anchor[1];
				m_dragpos = m_range[0];
			}
		}
		else /* select char */
			m_dragpos = m_meline.getCharPos(xline);

		setSelection(m_draganchorpos, m_dragpos);
		m_dontScrollCaretOnScreen = false;
	}

	/**
	 * Sets range = bounds of the word at or next to the given start pos,
	 * searching forward or backward over whitespace.
	 */
	private void getWordRange(int startpos, int[] range, boolean fwd)
	{
		getWordRange(startpos, range, fwd, false /* restrictToCurrentLine */);
	}

	/**
	 * Sets range = bounds of the word at or next to the given start pos,
	 * searching forward or backward over whitespace.
	 */
	private void getWordRange(int startpos, int[] range, boolean fwd, boolean restrictToCurrentLine)
	{
		int pos;
		int count;

		// The search may start at a whitespace char; skipping over it finds the word next to it in
		// the chosen direction.
		pos = skipWhitespace(startpos, fwd);
		count = m_eb.length();

		// here we deal with either reaching end or start of buffer, or
		// already on whitespace.
		if (fwd)
		{
			// already on END of text
			if (pos == count)
			{
				range[1] = count;
				range[0] = count;
				return;
			}
			// if there WAS whitespace then pos will differ, so now
			// that we know pos is not on whitespace, find its end
			else if (pos != startpos)
			{
				range[1] = m_worditerator.following(pos);
				// Calling following and then previous moves the iterator to the boundary that
				// starts the word ending at range[1].
				m_worditerator.following(range[1]-1);
				range[0] = m_worditerator.previous();
				if ( restrictToCurrentLine )
					restrictRangeToCurrentLine(range);
				return;
			}
		}
		else /* bwd */
		{
			// on START of text
			if (pos == 0)
			{
				range[1] = 0;
				range[0] = 0;
				return;
			}
			// (see above) _pos_ is now inside the word
			else if (pos != startpos)
			{
				m_worditerator.following(pos);

				range[0] = m_worditerator.previous();
				range[1] = m_worditerator.following(range[0]+1);
				if ( restrictToCurrentLine )
					restrictRangeToCurrentLine(range);
				return;
			}
		}

		// If no whitespace was skipped, the range is the break iterator segment around pos.
		range[1] = m_worditerator.following(pos);
		range[0] = m_worditerator.previous();
	}

	/**
	 * Restrict the range values in the passed array so they dont exceed
	 * the limits of the current line.
	 * 
	 * @param posArray - int array of 2 elements containing start and end
	 * 	position. The values in the array will be updated to be within
	 * 	the limits of the current line
	 */
	private void restrictRangeToCurrentLine(int[] posArray)
	{
		int lineStart = m_meline.getFirstCharIndex();
		int lineEnd = m_meline.getNextLineIndex();

		if ( posArray[0] < lineStart ||
			posArray[0] > lineEnd )
		{
			posArray[0] = lineStart;
		}

		if ( posArray[1] <= lineStart ||
			posArray[1] > lineEnd )
		{
			posArray[1] = lineEnd;
		}
	}
	
	protected int skipWhitespace(int pos, boolean fwd)
	{
		int count = m_eb.length();

		// A position at or past the end is clamped to the last char. With an empty buffer this
		// returns 0.
		if (pos >= count)
			return Math.max(0, count - 1);

		/* skip whitespace in the given direction */
		if (fwd)
			while (pos < count && Character.isWhitespace(m_eb.charAt(pos)))
				pos++;
		else
			while (pos > 0 && Character.isWhitespace(m_eb.charAt(pos)))
				pos--;

		return pos;
	}

    /**
     * Scrolls while a selection is dragged outside the window.
     */
    private void doAutoScroll()
    {
		int newpos;
		LineInfo newtop, bottom;

		newtop = null;
		newpos = 0;

		m_autoscrollticks++;

		// Only the direction the pointer went outside the window is handled on each tick. Left and
		// right take precedence over up and down.
		if (m_autox < 0) // off left
		{
			adjustHScrollBar();
			return;
		}
		if (m_autox > m_width) // off right
		{
			// this CAUSES a window-scroll, not just moving-caret
			m_meoffset += HOR_AUTO_SCROLL_INCR;
			setExtendedSelection(m_meline, m_meoffset);
			return;
		}

		if (m_autoy < 0) // autoscroll up
		{
			newtop = prevLine(m_topline);
			if (newtop == null)	// top of document
			{
				newpos=0;
				newtop = m_topline;
			}
			else
				newpos = newtop.getFirstCharIndex();
		}
		else if (m_autoy > m_height) // autoscroll down
		{
			bottom = nextLine(m_selendline);
			if (bottom != null)
				newpos = bottom.getFirstCharIndex();
			else /* AT END OF TEXT ! */
			{
				newpos = m_selendline.getFirstCharIndex() +
						   (m_selendline.getCount());
				bottom = m_selendline;
			}
			// Scrolls so that the line after the selection end becomes the bottom line, but never
			// moves the view up.
			newtop = prevPageTop(bottom);
			if (newtop.isBefore(m_topline))
				newtop = m_topline;
		}

		// Nothing is done if the drag position would not change, for example at the top of the
		// document.
		if (newtop != null && newpos != m_dragpos)
		{
			Rectangle damage = resetDamageRect();
			m_dragpos = newpos;
			// The drag position is set before the scroll, so the selection is extended in the same
			// repaint.
			scrollTo(newtop, damage);
			internalSetSelection(m_draganchorpos, m_dragpos, damage);
			repaintDamageNow(damage, false);
		}
    }

   /**
     * Linear scan from the top line for the line containing y;
     * returns the last line if y is below all lines.
     */
    private LineInfo findLineFromYOffset(int y)
    {
		// This relies on m_topline never being null; the constructor's recalcLines guarantees a
		// top line.
		LineInfo info = m_topline;
		int ybottom=0;

		while (true)
		{
		    ybottom += getLineHeight(info);
			if (y < ybottom)
				break;
		    info = nextLine(info); 
		    if (info == null)
				return (LineInfo) m_lines.getTail();
		}
		return info;
    }

	public void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
		if ( e.isConsumed() )
			return;

		int id = e.getID();
		int keychar = e.getKeyChar();
		// Delete and tab are also handled through preprocessKeyEvent as key presses, so their
		// typed events are consumed here to avoid handling them twice.
		if (keychar == '\177' || keychar == '\t') // delete key & tab
		{
			e.consume();
			return;
		}

		switch (id)
		{
		case KeyEvent.KEY_PRESSED: doKeyPressed(e); break;
		case KeyEvent.KEY_TYPED: doKeyTyped(e); break;
		}
		return;
	}

	/**
	 * Handles delete and tab as key-pressed events before the
	 * normal key processing.
	 */
	public boolean preprocessKeyEvent(KeyEvent e)
	{
		int keycode = e.getKeyCode();
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (keycode == KeyEvent.VK_DELETE)
			{
				doKeyPressed(e);
				return true;
			}
			else if (keycode == KeyEvent.VK_TAB)
			{
				doKeyPressed(e);
				return true;
			}
		}
		return super.preprocessKeyEvent(e);
	}

	private void doKeyTyped(KeyEvent e)
	{
		char keychar = e.getKeyChar();
		int mods = e.getModifiers() & KEYMOD_MASK;

		if (m_readonly) 
			return;
		// Chars typed with Ctrl or Alt are never inserted; those combinations reach actions only
		// through the keymap on key press.
		if (0 == (mods & (InputEvent.ALT_MASK | InputEvent.CTRL_MASK)))
		{
			// NOTE: this means that we NEVER insert backspace chars !
			if (keychar == '\b')		// C-H = backspace
				return;
			// we will handle delete and tab in keypressed
			if (keychar == '\u001B')		// Escape doesnt insert !
				;
			else
				doKey(keychar);

			scrollCaretOnScreen();
		}
	}

	private void doKeyPressed(KeyEvent e)
	{
		int keycode = e.getKeyCode();
		int mods = e.getModifiers() & KEYMOD_MASK;

		// REMEMBER OLD COLUMN - for up/down
		m_oldcaretcolumn = m_caretcolumn;
		m_caretcolumn = -1;

		if (mapKeyPressed(keycode, mods))
			e.consume();
	}

	// *********  this stuff is used to map keys to actions
	private final AgoEditBuffer m_keys = new AgoEditBuffer();
	private Properties m_props;
	private Vector m_parseargs = new Vector();
	private static final Object ARG_INT_KEYCODE = Integer.TYPE;
	private static final int DROP_Y_OFFSET = 7;
	private static final int FBMODE_OFF = 0;
	private static final int FBMODE_COPY = 1;
	private static final int FBMODE_MOVE = 2;
	private static final int FBMODE_NODROP = -1;
	private static final int DELETE_SELECTION = -1;
	private static final int TEU_NORMAL = 0;
	private static final int TEU_DELETE = 1;
	private static final int TEU_LINETAB = 2;
	private static final int CCS_ANALYZE = 0;
	private static final int CCS_TABS = 1;
	private static final int CCS_COMMENT = 2;
	private static final int CCS_QUOTED = 3;
	private static final int CCS_DONE = 4;

	/**
	 * Map the specified key combination to an action, and execute it.
	 */
	private boolean mapKeyPressed(int keycode, int mods)
	{
		InputStream in;
		String keyname, methodname, filename;
		Method method;
		Object value;
		Object[] info, argv;
		Class[] params;
		int c, ix, count, argc, ival, ip, namelen, end;

		// form specifier: modifiers+keytext
		m_keys.reset( KeyEvent.getKeyModifiersText(mods) );
		if (m_keys.length() > 0)
			m_keys.append('+');
		m_keys.append(KeyEvent.getKeyText(keycode));
		m_keys.replace(" ", "_");

		// The keymap is loaded once. An ini setting can name a resource file; otherwise the
		// bundled keymap.properties is used. If loading fails the map is left empty.
		if (m_keymap == null)
		{
			filename = AGC.getStringFromIni("TextEdit.KeyMap");
			if (filename != null)
				in = AgoRsrcMgr.getResourceAsStream(null, filename);
			else
				in = TextEditRsrc.getDataStream("keymap.properties");
			m_keymap=new Properties();
			if (in != null)
			{
				try {m_keymap.load(in);}
				catch (Exception ioex) {}
			}
		}

		keyname = m_keys.toString();
		value = m_keymap.get(keyname);
		if (value == null)
			return false;

		info = null;
		if (value instanceof String)
		{
			// we ONLY parse method ONCE, and store info in Properties
			params = null;
			methodname = (String) value;
			ix = 0;
			// The text after the first comma is an argument code string: T and F are booleans, K
			// is the key code, and #n# is an int constant. For example "moveByChar,FT" calls
			// moveByChar(false, true).
			namelen = methodname.indexOf(',');
			if (namelen != -1)
			{
				m_parseargs.removeAllElements();
				count = methodname.length();
				for (ix = namelen+1; ix < count; ix++)
				{
					c = methodname.charAt(ix);
					if (c == 'T') m_parseargs.addElement(Boolean.TRUE);
					else if (c == 'F') m_parseargs.addElement(Boolean.FALSE);
					else if (c == 'K') m_parseargs.addElement(ARG_INT_KEYCODE);
					else if (c == '#') // INTEGER CONSTANT
					{
						// The closing '#' is optional; without it the number runs to the end of
						// the string.
						end = methodname.indexOf('#', ++ix);
						if (end == -1) end = count;
						ival = Misc.stringToInt(methodname.substring(ix, end), 0);
						m_parseargs.addElement(Misc.getInteger(ival));
						ix = end;
					}
				}
				argc = m_parseargs.size();
				info = new Object[2+argc];
				if (argc > 0)
				{
					info[1] = new Object[argc];
					params = new Class[argc];
					for (ip=0; ip<argc; ip++)
					{
						Object arginfo = m_parseargs.elementAt(ip);
						info[2+ip] = arginfo;
						if (arginfo instanceof Boolean) params[ip] = Boolean.TYPE;
						else params[ip] = Integer.TYPE;
					}
				}
				methodname = methodname.substring(0, namelen);
			}
			else info = new Object[2];

			method = findMethod(methodname, params);
			if (method == null)
			{
				System.out.println("Warning: Method '" + methodname + "' not found for key " + keyname);
				// An unknown method is removed from the map, so the warning is printed only once
				// for each key.
				m_keymap.remove(keyname);
				return false;
			}
			info[0] = method;

			// cache the parsed method and arguments; the value format is
			// method,args where T and F are boolean constants, K is the
			// key code and #n# is an int constant
			m_keymap.put(keyname, info);
		}
		else info = (Object[]) value;

		argc = info.length-2;
		argv = (Object[]) info[1];
		for (ix=0; ix<argc; ix++)
		{
			Object arg = info[ix+2];
			// The key code marker is compared by identity and filled in with the actual key code
			// on each call.
			if (arg == ARG_INT_KEYCODE) argv[ix] = Misc.getInteger(keycode);
			else argv[ix] = arg;
		}
		try
		{
			((Method)info[0]).invoke(this, argv);
			return true;
		}
		catch (Exception ex) {return false;}
	}

	private Method findMethod(String methodname, Class[] params)
	{
		Method method = null;
		// Declared methods are searched up the class chain, so private methods of subclasses and
		// of TextEdit can be mapped.
		for (Class cl = this.getClass(); cl != null;)
		{
			try
			{
				method = cl.getDeclaredMethod(methodname, params);
				break;
			}
			catch (Exception ex) {cl = cl.getSuperclass();}
		}
		return method;
	}

	/**
	 * aka back-space and delete-forward key
	 */
	protected void doDeleteKey(boolean delforward)
	{
		// With no selection, the single char next to the caret becomes the range to delete.
		// Nothing happens at the end of the text for a forward delete, or at the start for a
		// backward one.
		int start = m_selstart, end = m_selend, key = 0;
		int oldstart = m_selstart, oldend = m_selend;

		if (start == end)
		{ 
			if (delforward)
			{
				if (start == m_eb.length())
					return; // at End of text
				end++;
			}
			else
			{
				if (start == 0)
					return; // at Top of text
				start--;
			}
			key = DELETE_SELECTION;
		}

		Rectangle damage = resetDamageRect();

		if (key == DELETE_SELECTION)
			internalSetSelection(start, end, damage);

		if (deleteAllowed())
		{
			internalReplaceSelection(null, key, damage);
			// if tail of document we want to scroll up to fill space
			fillPage(damage, false);
		}
		else internalSetSelection(oldstart, oldend, damage); // reset for above internalSetSelections

		repaintDamageNow(damage, true);
	}

	protected void deleteWord(boolean forward)
	{
		// also check readonly
		if (! insertAllowed(0,0))
			return;

		// if there's an extended selection THAT is the word
		if (m_selstart != m_selend)
		{
			doDeleteKey(forward);
			return;
		}

		int start = m_caretpos;
		int end;
		int range[] = m_range;

		if (forward)
		{
			getWordRange(start, range, true);
			end = range[1];
		}
		else
		{
			end = start;
			// caret at START of text: bkwd finds nothing: so use start-1
			getWordRange(Math.max(0, start-1), range, false);
			start = range[0];
		}

		// check here for beginning of document
		if (start != end)
		{
			Rectangle damage = resetDamageRect();
			internalSetSelection(start, end, damage);
			internalReplaceSelection(null, DELETE_SELECTION, damage);
			repaintDamageNow(damage, true);
		}
	}

	/**
	 * all chars inserted here
	 */
	private void doKey(int keychar)
	{
		// forget the column used for up/down moves
		m_caretcolumn = -1;

		if (! insertAllowed(keychar, keychar))
			return;

		if (keychar < ' ' && keychar != '\n' && keychar != '\t')
		{
			System.out.println("WARNING: TextEdit.doKey got control key: ignoring");
			return;
		}

		Rectangle damage = resetDamageRect();

		if (!m_smartindent || keychar != '\n')
			internalReplaceSelection(null, keychar, damage);
		else
			doSmartIndent(keychar, damage);

		repaintDamageNow(damage, true);
	}

	protected void doTabKey(boolean indent)
	{
		/* whole lines selected: single-width tab unit change */
		if (m_selstart != m_selend
			&& m_selstart == m_selstartline.getFirstCharIndex()
			&& m_selend == m_selendline.getFirstCharIndex())
		{
			TEUndoable u = TEUndoable.getUndoable();
			u.m_inscount = indent ? 1 : -1;
			u.m_command = TEU_LINETAB;
			u.m_te = this;
			u.m_selstart = m_selstart;
			u.m_selend = m_selend;
			executeTabIndent(u, false);
			if (m_uc != null)
				appendUndoable(u);
			else u.recycle();
		}
		/* just stupid tab */
		else if (indent)
			doKey('\t');
	}

	private void executeTabIndent(TEUndoable u, boolean undo)
	{
		// The direction is inverted on undo. For example, an indent (m_inscount 1) undone becomes
		// an outdent.
		boolean in = ((u.m_inscount > 0) ^ undo);
		LineInfo info, start;
		TEUndoable t;
		Rectangle damage = resetDamageRect();

		internalSetSelection(u.m_selstart, u.m_selend, damage);
		start = m_selstartline;
		info = m_selendline;
		int newstart=m_selstart, newend=m_selend;


		// The selection is collapsed first so that single-char edits on each line do not replace
		// the selected block.
		internalSetSelection(m_selstart, m_selstart, damage);
		do
		{
			// The walk starts with the line before the end line, because the selection ends at the
			// start of that line and the line itself is not indented. It then moves up to and
			// including the start line.
			info = prevLine(info);
			// dont indent blank lines
			if (info.getCount() == 0)
				continue;
			int pos = info.getFirstCharIndex();
			if (in)
			{
				internalSetSelection(pos, pos, damage);
				t = internalReplaceSelection1(null, '\t', damage);
				if (t != null)
					t.recycle();
				// The selection end shifts by one char for each line that was changed, so the
				// whole block stays selected.
				newend++;
			}
			else if (m_eb.charAt(pos) == '\t')
			{
				internalSetSelection(pos, pos + 1, damage);
				t = internalReplaceSelection1(null, 0, damage);
				if (t != null)
					t.recycle();
				newend--;
			}
		} while (info != start);


		internalSetSelection(newstart, newend, damage);
		/* MUST ALWAYS STORE CALCED SELECTION: used for redo */
		u.m_selstart = m_selstart;
		u.m_selend = m_selend;

		m_selectmode = SEL_LINE;

		repaintDamageNow(damage, true);
	}

	/**
	 * On newline, repeats the leading tabs of the line the newline
	 * was typed in.
	 */
	private void doSmartIndent(int keychar, Rectangle damage)
	{
		int start = m_selstartline.getFirstCharIndex();
		int command = TEU_NORMAL;
		int indent = 0;
		TEUndoable u, t;

		// The newline is inserted first. Its undoable records the edit, and the tabs that follow
		// are folded into it by appendUndoable recomputing m_inscount from the caret.
		u = internalReplaceSelection1(null, keychar, damage);
		if (u != null)
			u.m_command = command;
		
		if (keychar == '\n' && insertAllowed(0, 0))
		{
			int end = m_caretpos;
			// Counts the leading tabs of the line where the newline was typed. Spaces are not
			// counted.
			while (start < end && m_eb.charAt(start++) == '\t')
				indent++;
			while (indent-->0)
			{
				t = internalReplaceSelection1(null, '\t', damage);
				if (t != null)
					t.recycle();
			}
		}
		// appendUndoable recomputes the inserted count from the caret, so it covers the newline
		// together with all the tabs.
		appendUndoable(u);
	}

	private void moveInColumn(LineInfo newline, boolean extendselection)
	{
		moveInColumn(newline, extendselection, true /* changePos */, true /* doScroll*/);
	}
	
	private void moveInColumn(LineInfo newline, boolean extendselection,
		boolean changePos, boolean doScroll)
	{
		int newpos = -1;

		// UP/DWN: restore saved column, for moveInColumn
		m_caretcolumn = m_oldcaretcolumn;
		if (newline != null && changePos)
		{
			// compute the column if none is remembered
			if (m_caretcolumn == -1)
				m_caretcolumn = m_caretline.getColumnFromPos(m_caretpos);

			// The line takes care of a column past its end; a negative result leaves the caret
			// where it is.
			newpos = newline.getPosFromColumn(m_caretcolumn);
		}
		if (newpos >= 0)
			moveCaret(newpos, extendselection, doScroll);
	}

    protected void moveByPage(boolean up, boolean extendselection)
    {
		LineInfo info;
		
		// The caret keeps its distance in lines from the top line across a page move.
		int lineOffset = m_caretline.getLineNumber() - m_topline.getLineNumber();

		// scroll first, then locate position in new screen
		info = up ? prevPageTop(m_topline) : nextPageTop(m_topline);

		LineInfo caretInfo = getLineByNumber( info.getLineNumber() + lineOffset );
		moveInColumn(caretInfo, extendselection, true, false);
		scrollTo(info);
    }

    protected void moveByLine(boolean up, boolean extendselection)
    {
		LineInfo info = up ? prevLine(m_caretline) : nextLine(m_caretline);

		// only scroll if caret would move offscreen
		if (up && m_caretline == m_topline)
			scrollTo(info);
		else if ( ! up 
			&&  m_caretline.getLineNumber() >= m_topline.getLineNumber() 
				 + m_linesonscreen )
			scrollTo( nextLine(m_topline) );
		moveInColumn(info, extendselection, true, false);
    }

    protected void moveByWord(boolean right, boolean extendselection)
    {
		int newpos=0;

		if (right)
		{
			if (m_caretpos == m_eb.length())
				return;
			newpos = nextChar();
			getWordRange(newpos, m_range, true /*fwd*/);
			// If the caret is inside a word, the move goes to the start of the next word and not
			// back to the start of this one.
			if (m_range[0] < newpos)
			{
				getWordRange(m_range[1], m_range, true);
			}
		}
		else
		{
			int pos = prevChar();
			getWordRange(pos, m_range, false);
		}
		newpos = m_range[0];
		if (newpos >= 0)
			moveCaret(newpos, extendselection);
    }

    protected void moveByChar(boolean right, boolean extendselection)
    {
		int newpos;
		if (right)
			newpos = nextChar();
		else
			newpos = prevChar();
		if (newpos >= 0)
			moveCaret(newpos, extendselection);
    }

	private int nextChar()
	{
		int newpos;
		
		if (m_caretpos == m_eb.length())
			newpos = m_caretpos;
		else
			newpos = m_chariterator.following( m_caretpos );
		return newpos;
	}
	
	private int prevChar()
	{
		int newpos;
		
		if (m_caretpos == 0)
			return 0;
			
		// Moving the iterator with following and then previous snaps it to a character boundary,
		// so the previous call below lands on the char before the caret.
		if (m_caretpos != m_eb.length())
		{
			// do following to make sure starting pos is at a char break
			newpos = m_chariterator.following( m_caretpos );
			newpos = m_chariterator.previous();
		}
		else
			newpos = m_chariterator.last();
			
		newpos = m_chariterator.previous();
		return newpos;
	}
	
    protected void gotoEnd(boolean veryend, boolean extendselection)
    {
		int newpos;
		if (veryend)
		{
			// just go straight to the end of the buffer
			newpos = m_eb.length();
		}
		else newpos = m_caretline.getFirstCharIndex() + m_caretline.getCount();
		moveCaret(newpos, extendselection);
    }

    protected void gotoHome(boolean extendselection)
    {
		moveCaret(m_caretline.getFirstCharIndex(), extendselection);
    }

    protected void gotoTop(boolean extendselection)
    {
		moveCaret(0, extendselection);
    }


	// ************** *** Drag and Drop stuff

	// ************* DragGestureListener **** Source Node **********
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		if (m_candragdrop)
		{
			Cursor cursor = (dge.getDragAction() == DnDConstants.ACTION_MOVE) 
								 ? DragSource.DefaultMoveDrop
								 : DragSource.DefaultCopyDrop;		
			// The dragged data is a copy of the selected chars.
			m_dragsource.startDrag(dge, cursor, new TextTransfer(m_eb.getChars(m_selstart, m_selend - m_selstart)), this);
			m_indragdrop = true;
		}
	}
		
	// ******* DragSourceListener *** Source Node **********
	
	private void traceDragDrop(String s) {System.out.println(s);}

	public void dragEnter(DragSourceDragEvent dsde) {}

	public void dragOver(DragSourceDragEvent dsde) {}

	public void dropActionChanged(DragSourceDragEvent dsde) {}

	public void dragExit(DragSourceEvent dse) {}

	public void dragDropEnd(DragSourceDropEvent dsde) {m_indragdrop = false;}

	// ********* DropTargetListener *** Target Node **********
	public void dragEnter(DropTargetDragEvent dtde)
	{
		int actions = dtde.getSourceActions();
		
		if (! (dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor) 
			|| dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
			|| 0 == (actions & (DnDConstants.ACTION_COPY_OR_MOVE))
			)
		{
			dtde.rejectDrag();
			return;
		}

		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		Point pt;
		int pos, lx, ly, ht, action;
		boolean ok;
		LineInfo info;

		action = 0;
		pt = dtde.getLocation();
		// The drop y position is shifted up so that the insertion point matches the tip of the
		// drop cursor.
		info = findLineFromYOffset(pt.y - DROP_Y_OFFSET);
		pos = info.getCharPos(windowToLine(pt.x));
		lx = lineToWindow(info.getXOffset(pos)) - 1;
		ly = getYOffset(m_topline, info);

		// height of a line
		ht = getLineHeight(info);
		ok=false;

		// our DRAG IN PROGRESS cannot drop into itself !!!
		if (m_selstart == m_selend || (pos < m_selstart) || (pos > m_selend))
		{
			int suggestedaction = dtde.getDropAction();
			/* a read-only line in the selection allows only a copy */
			action=isSelectionRO() ? DnDConstants.ACTION_COPY : suggestedaction;
			drawFeedback(lx, ly, ht, action);
		}

		dtde.acceptDrag(action);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}
	
	public void dragExit(DropTargetEvent dte)
	{
		drawFeedback(0,0,0, 0);
	}

	public void drop(DropTargetDropEvent dtde)
	{
		String text;
		Point pt;
		int pos, action;
		TEUndoable insaction, delaction;
		LineInfo info;
		boolean success = false;

		try
		{
			// clear drawing
			drawFeedback(0, 0, 0, 0);

			/* a read-only line in the selection allows only a copy */
			action=isSelectionRO() ? DnDConstants.ACTION_COPY : dtde.getDropAction();

			dtde.acceptDrop(action);
			text = TextTransfer.textFromTransferable(dtde.getTransferable());
			if (text == null)
				return;
 
			pt = dtde.getLocation();
			info = findLineFromYOffset(pt.y - DROP_Y_OFFSET);
			pos = info.getCharPos(windowToLine(pt.x));

			/* drop-in middle-of-our-own-selection: not allowed */
			if (m_selstart != m_selend && pos >= m_selstart && pos <= m_selend)
				return;

			/* check read-only lines at the drop position */
			if (!insertAllowedAt(info, pos, text.charAt(0), text.charAt(text.length()-1)))
				return;

			Rectangle damage = resetDamageRect();
			// a move deletes the selection first
			delaction = null;
			// A move that started here deletes the selection first. If the drop point is after
			// the selection, it moves back by the selection length. For example, selection 4..10
			// and a drop at 20 insert at 14.
			if (action == DnDConstants.ACTION_MOVE && m_indragdrop)
			{
				// fixup for delete-before
				if (pos > m_selend)
					pos -= (m_selend - m_selstart);
				delaction = internalReplaceSelection1(null, 0, damage);
			}
			internalSetSelection(pos, pos, damage);
			// chain the delete to the insert so both are undone together
			insaction = internalReplaceSelection1(text, 0, damage);
			if (insaction != null)
			{
				// The insert undoable points back to the delete, so one undo reverses the whole
				// move.
				insaction.m_prevaction = delaction;
				appendUndoable(insaction);
			}
			repaintDamageNow(damage, false);
			success = true;
		}
		finally
		{
			// The drop is always completed, and the caret re-enabled, even on an early return or
			// an exception.
			dtde.dropComplete(success);
			enableCaret(true);
		}
	}

	private boolean isSelectionRO()
	{
		for (LineInfo info = m_selstartline; ; info = nextLine(info))
		{
			if (info.getReadOnlyFlags() != 0)
				return true;

			if (info == m_selendline)
				break;
		}
		return false;
	}

	// state held in member dropx,y allows point TO DELETE to be
	// kept independent of point TO INSERT
	private void drawFeedback(int x, int y, int ht, int mode)
	{
		// Nothing is done when no marker is shown and none is requested.
		if (m_dropht == 0 && ht == 0)
			return;

		// do NOT allow up-above-vis-portion
		y = Math.max(0, y);

		final int width = 8;	// width of horiz-inline-drop-arrows
		Rectangle damage = resetDamageRect();

		// turn OFF old
		if (m_dropht != 0)
			LineInfo.unionRect(damage, m_dropx, m_dropy, m_dropx + width, m_dropy + m_dropht);

		// paint NEW
		if (ht > 0)
		{
			x -= 3;	// center arrowheads on bdy
			LineInfo.unionRect(damage, x, y, x + width, y + ht);
		}

		m_dropx = x;
		m_dropy = y;
		m_dropht = ht;
		m_dropmode = mode;

		repaintDamageNow(damage, false);
	}

	//---------------- D&D: Autoscroll stuff ************
	// the insets are half a line high at top and bottom
	public Insets getAutoscrollInsets()
	{
		int ht = getLineHeight(m_topline)/2;
		Dimension sz = this.getSize();
		return new Insets(ht, 2, ht + (sz.height - m_height), m_style.getTabCharWidth() + (sz.width - m_width));
	}

	public void autoscroll(Point cursorLoc)
	{
		// note that BOTH directions may scroll at once...

		int ht = getLineHeight(m_topline)/2;
		// Up and down scroll by one line when the pointer is within half a line of the top or
		// bottom edge; left and right use a 2 pixel edge and a one-tab-width edge.
		int vScrollIncrement = (cursorLoc.y < ht) ? -1 : ((cursorLoc.y > m_height - ht) ? 1 : 0); // one line
		int hScrollIncrement = (cursorLoc.x <= 2) ? -1 : ((cursorLoc.x > m_width - m_style.getTabCharWidth()) ? 1 : 0); // one tab char width

		drawFeedback(0, 0, 0, 0);

		Rectangle damage = resetDamageRect();
		if (hScrollIncrement != 0)
		{
			int newoffset = m_hoffset + hScrollIncrement * m_style.getTabCharWidth();
			// The offset is clamped between 0 and the world width minus one tab width.
			m_hoffset = Math.max(0, Math.min(newoffset, worldWidth() - m_style.getTabCharWidth()));
			if (m_hscroll != null)
				m_hscroll.setValue(m_hoffset);
		}
		if (vScrollIncrement != 0)
		{
			LineInfo info;
			if (vScrollIncrement > 0)
			 	info = nextLine(m_topline);
			else
				info = prevLine(m_topline);
			if (info != null)
				scrollTo(info, damage);
		}
		repaintDamageNow(damage, false);
	}

	public Window getOwnerWindow()
	{
		return AtHelper.getWindow(this);
	}

	public boolean findPrevious(String findstr, boolean casesensitive, boolean wholeword)
	{
		Rectangle damage = resetDamageRect();
		boolean ans = internalFindPrevious(findstr, casesensitive, wholeword, damage);
		repaintDamageLater(damage, true);
		return ans;
	}

	public boolean findNext(String findstr, boolean casesensitive, boolean wholeword)
	{
		Rectangle damage = resetDamageRect();
		boolean ans = internalFindNext(findstr, casesensitive, wholeword, damage);
		repaintDamageLater(damage, true);
		return ans;
	}

	public boolean replace(String findstr, String replacestr, boolean casesensitive, boolean wholeword)
	{
		Rectangle damage = resetDamageRect();
		boolean ans = internalReplace(findstr, replacestr, casesensitive, wholeword, damage);
		repaintDamageLater(damage, true);
		return ans;
	}

	public boolean replaceAll(String findstr, String replacestr, boolean casesensitive, boolean wholeword)
	{
		boolean found=false;

		Rectangle damage = resetDamageRect();
		while (internalReplace(findstr, replacestr, casesensitive, wholeword, damage))
			found = true;
		repaintDamageNow(damage, true);
		return found;
	}

	private boolean internalFindNext(String findstr, boolean casesensitive, boolean wholeword, Rectangle damage)
	{
		int findpos=-1;
		int start = m_caretpos;

		while (true)
		{
			findpos = m_eb.indexOf(findstr, start, casesensitive);
			// For a whole-word search a hit inside a longer identifier is skipped, and the search
			// resumes after that hit.
			if (findpos == -1 || !wholeword || isWholeWordAt(findpos, findstr))
				break;
			start = findpos + findstr.length();
		}

		if (findpos == -1)
			return false;

		internalSetSelection(findpos, findpos + findstr.length(), damage);
		return true;
	}

	private boolean internalFindPrevious(String findstr, boolean casesensitive, boolean wholeword, Rectangle damage)
	{
		int findpos=-1;
		int start = m_caretpos - 1;

		while (true)
		{
			findpos = m_eb.lastIndexOf(findstr, start, casesensitive);
			if (findpos == -1 || !wholeword || isWholeWordAt(findpos, findstr))
				break;
			start = findpos - 1;
		}

		if (findpos == -1)
			return false;

		// The selection is set backward, so the caret lands at the match start and the next search
		// goes further back.
		internalSetSelection(findpos + findstr.length(), findpos, damage);
		return true;
	}

	private boolean internalReplace(String findstr, String replacestr, boolean casesensitive, boolean wholeword, Rectangle damage)
	{
		// replace the selection only if it is the text searched for
		int count = m_selend - m_selstart;

		if (count > 0)
		{
			String sel = new String(m_eb.getChars(m_selstart, count));

			if ((casesensitive && sel.equals(findstr)) ||
				(!casesensitive && sel.equalsIgnoreCase(findstr)))
			{
				internalInsertText(replacestr, damage, true);
			}
		}

		return internalFindNext(findstr, casesensitive, wholeword, damage);
	}

	private boolean isWholeWordAt(int wordpos, String word)
	{
		char[] buf = m_eb.getBuffer();
		int end = m_eb.length();
		int ix = wordpos;
		int length = 0;

		// A match is a whole word when no identifier char comes right before it and the identifier
		// run starting there is exactly as long as the word.
		if (ix > 0 && Character.isJavaIdentifierPart(buf[ix-1]))
			return false;

		while (ix < end && Character.isJavaIdentifierPart(buf[ix]))
		{
			ix++;
			length++;
		}

		if (length == word.length())
			return true;
		else return false;
	}
	// **************

	protected final AgoEditBuffer getEditBuffer()
	{
		return m_eb;
	}

	protected final LineInfo getFirstLine()
	{
		return (LineInfo) m_lines.getHead();
	}

	protected final LineInfo getLastLine()
	{
		return (LineInfo) m_lines.getTail();
	}

	/**
	 * Lines past m_lastvalidline hold stale offsets after an edit. Stepping off that line
	 * validates the next one and advances the marker, so line walks must go through this method
	 * and not info.getNext().
	 */
	protected final LineInfo nextLine(LineInfo info)
	{
		// The returned line becomes the new last valid line; null means every line has been
		// validated.
		if (info == m_lastvalidline)
			return m_lastvalidline = info.getNextValidated();
		else return (LineInfo) info.getNext();
	}

	protected final LineInfo prevLine(LineInfo info)
	{
		return (LineInfo) info.getPrev();
	}

	/**
	 * Line numbers start at 1, so zero or a negative number gives null. The walk starts from the
	 * nearest known line, and null is returned when the number is past the last line.
	 */
	public final LineInfo getLineByNumber(int linenumber)
	{
		if (linenumber < 1)
			return null;

		LineInfo line;
		int start;

		// start from the nearest known line
		if (m_lastvalidline != null && linenumber >= (start = m_lastvalidline.getLineNumber()))
			line = m_lastvalidline;
		else if (linenumber >= (start = m_topline.getLineNumber()))
			line = m_topline;
		else
		{
			start = 1;
			line = (LineInfo) m_lines.getHead();
		}

		for (; start < linenumber; start++)
		{
			line = nextLine(line);
			if (line == null)
				break;
		}
		return line;
	}
	
	public LineInfo getTopLine()
	{
		return m_topline;
	}
	
	public LineInfo getCaretLine()
	{
		return m_caretline;
	}
	
	public int getLinesOnScreen() 
	{ 
		return m_linesonscreen; 
	}

	public void setReadOnlyLines(int[] lineranges, boolean insertBefore, boolean insertAfter)
	{
		int count = lineranges.length;

		if (count < 2)
			return;

		LineInfo line = getFirstLine();
		int idx = 0;
		int lineNum = 0;
		// The first and last numbers of the whole array decide whether insertion is allowed before
		// the very first line and after the very last line. Inside the array, each range boundary
		// always allows insertion so that ranges stay separate.
		int veryStart = lineranges[0];
		int veryEnd = lineranges[count - 1];
		int start, rofl;

		// The array holds inclusive pairs of start and end line numbers, in ascending order,
		// counted from 0 at the first line.
		while (line != null && idx < count)
		{
			// pairs of start and end line, inclusive
			start = lineranges[idx++];
			int endIndex = lineranges[idx++];

			while (lineNum < start)
			{
				line=nextLine(line);
				lineNum++;
				if (line == null)
					break;
			}

			/* this really shouldnt happen, if they give correct values */
			if (line == null)
				return;

			while (lineNum <= endIndex)
			{
				// bit 1: no insert at line start, bit 2: no insert at line end
				rofl = 4 | 1 | 2;
				if (lineNum == veryStart)
				{
					if (insertBefore)
						rofl--;
				}
				else if (lineNum == start)
					rofl--;
				if (lineNum == veryEnd)
				{
					if (insertAfter)
						rofl -= 2;
				}
				else if (lineNum == endIndex)
					rofl -= 2;
				line.setReadOnlyFlags(rofl);

				line=nextLine(line);
				lineNum++;
				if (line == null)
					break;
			}
		}
	}

	/* do a raw recalc */
	protected void recalcLines()
	{
		recalcLines(false);
	}

	/**
	 * Rebuilds every LineInfo from the buffer. With saveCaretPosition the top and caret lines are
	 * matched by number; in both cases the selection and caret are reset to position 0.
	 */
	protected void recalcLines( boolean saveCaretPosition)
	{
		m_eb.getBuffer();
		int lastindex = m_eb.length();
		LineInfo info;
		int startindex;
		int topLineNo = 0;
		int caretLineNo = 0;

		if (m_topline != null)
		{
			topLineNo = m_topline.getLineNumber();
			m_topline=null;
		}

		if (m_caretline != null)
		{
			caretLineNo = m_caretline.getLineNumber();
			m_caretline=null;
		}

		LineInfo.freeList(m_lines);
		m_linecount =0;
		m_errorline = null;

		startindex=0;
		// The loop runs at least once, so even an empty buffer gets one line; initLine returns -1
		// after the last line.
		do
		{
			info = LineInfo.allocInfo(this);
			m_lines.appendTail(info);
			m_linecount++;

			startindex = info.initLine(m_style, startindex, lastindex, m_linecount);

			if ( saveCaretPosition )
			{
				if ( m_linecount == topLineNo )
					m_topline = info;

				if ( m_linecount == caretLineNo )
					m_caretline = info;
			}
		} while (startindex != -1);

		if (m_topline == null)
			m_topline = (LineInfo) m_lines.getHead();

		if (m_caretline == null)
		{
			m_caretline = (LineInfo) m_lines.getHead();
		}

		// The line objects are new, so the selection line references are reset here; otherwise
		// they would point at freed lines.
		m_selstartline = m_selendline = (LineInfo) m_lines.getHead();
		m_caretpos = 0;
		m_selend=0;
		m_selstart=0;
		notifyCaretListener(new AgoCaretEvent(m_selstart, m_selend, this));
		recalcWidestLine();
		// Every line has just been initialised, so no lazy validation is pending.
		m_lastvalidline = null;
		adjustVScrollBar();
		adjustHScrollBar();
	}

	private void recalcWidestLine()
	{
		int width;

		m_maxlinewidth = -1;
		for (LineInfo info=(LineInfo) m_lines.getHead(); info != null; info = nextLine(info))
		{
			if ((width = info.getLineWidth()) > m_maxlinewidth)
			{
				m_maxlinewidth = width;
				m_widestline = info;
			}
		}
		adjustHScrollBar();
	}

    //----------------- C A R E T -----------------------------------
	public void timeExpired(AtTimer timer)
    {
		if (timer == m_carettimer)
		{
			// When blinking is off, the caret is only switched back on and never off.
			if (isShowing()
					&& (!m_dontBlinkCaret
							|| !m_caretstate))
				paintCaret(!m_caretstate);
		}
		else if (timer == m_scrolltimer)
			doAutoScroll();
	}

	public void setCaretPeriod(int milliseconds)
	{
		m_caretperiod=milliseconds;
	}

	/**
	 * Disabling the caret also erases it at once. Enabling it restarts the blink timer with its
	 * current period.
	 */
	public void enableCaret(boolean state)
	{
		if (state)
			m_carettimer.start(m_carettimer.getPeriod());
		else
		{
			m_carettimer.stop();
			paintCaret(false);
		}
	}

    private void paintCaret(boolean state)
    {
		m_caretstate=state;
		m_caretrect.setBounds(0,0,0,0);
		unionCaretRect(m_caretrect);
		repaintDamageNow(m_caretrect, false);
    }

    private void unionCaretRect(Rectangle rect)
    {
		int ht = getLineHeight(m_caretline);
		int y = getYOffset(m_topline, m_caretline);

		// The caret is a 2 pixel wide box at the caret's x position on its line.
		LineInfo.unionRect(rect, lineToWindow(m_caretX), y, 2, ht);
    }

    public void repaintLineNow(LineInfo info)
    {
		repaintLine(info, false);
    }

    public void repaintLineLater(LineInfo info)
    {
		repaintLine(info, true);
    }

    private void repaintLine(LineInfo info, boolean later)
    {
		int ht = getLineHeight(info);
		int y = getYOffset(m_topline, info);
		Rectangle damage = resetDamageRect();
		damage.setBounds(0, y, m_width, ht);

		if (later)
			repaintDamageLater(damage, false);
		else repaintDamageNow(damage, false);
    }

    //----------------------- P O S I T I O N * B Y S E L E C T I O N * S T U F F -----------------

    private void moveCaret(int newcaret, boolean extendselection)
    {
		moveCaret(newcaret, extendselection, true);
    }

    private void moveCaret(int newcaret, boolean extendselection, boolean doScroll)
    {
		int anchor;

		newcaret = Math.min(m_eb.length(), Math.max(0, newcaret));

		// the anchor is the end of the selection opposite the caret
		anchor = extendselection
			 ? m_selstart + m_selend - m_caretpos
			 : newcaret;

		if (newcaret != m_caretpos || m_selstart != m_selend)
		{
			Rectangle damage = resetDamageRect();
			internalSetSelection(anchor, newcaret, damage);
			repaintDamageNow(damage, doScroll);
			adjustHScrollBar();
		}
    }

    private int findPosFromCoords(int x, int y)
    {
		LineInfo info = findLineFromYOffset(y);
		if (info == null)
			return m_eb.length();
		return info.getCharPos(windowToLine(x));
    }

	/**
     * Sets the selection from start to end, the caret going to end,
     * updating the selected lines and adding the changed area to damage.
     */
    public void internalSetSelection(int start, int end, Rectangle damage)
    {
		// When the selection is unchanged only the caret moves. This also refreshes m_caretX and
		// notifies listeners, so setting the same range is not a no-op.
		if (m_selstart == start && m_selend == end)
		{
			m_caretpos = end;

			notifyCaretListener(new AgoCaretEvent(m_selstart, m_selend, this));
			m_caretX = m_caretline.getXOffset(m_caretpos);
			unionCaretRect(damage);
			adjustHScrollBar();
			return;
		}

		// On the first call from the constructor there is no caret line yet.
		if (m_caretline != null) // at first setSelection, may happen
			unionCaretRect(damage);

		int ytop;	// y offset of the first line in the selection
		// The damage is converted to line coordinates for the select and deselect calls, then
		// converted back by lineToWindow below.
		windowToLine(damage);
		int maxwidth = windowToLine(m_width);

		int s1, e1;
		int caretpos=end;
		boolean swapped = false;

		// The stored range is always ordered with start before end, while the caret stays at end.
		// For example, (10, 4) selects 4..10 with the caret at 4.
		if (end < start)
		{
		 	s1 = end;
		 	e1 = start;
		 	swapped = true;
		}
		else
		{
			s1 = start;
			e1 = end;
		}

		LineInfo linestart, lineend;
		linestart = findLineFromPos(s1);
        // The end line is searched forward from the start line, because e1 is never below s1.
        lineend = findLineForward(linestart, e1);

		LineInfo info;

		// deselect the old lines before the new selection
		if (m_selstartline != null)
		{
			// Old selected lines above the new start line lose their highlight. The loop stops at
			// the old end line so it never walks into lines that are still selected.
			if (linestart.isAfter(m_selstartline))
			{
				ytop = getYOffset(m_topline, m_selstartline);
				info=m_selstartline;
				while (info != linestart)
				{
					info.deselect(maxwidth, ytop, damage);
					ytop += getLineHeight(info);
					if (info == m_selendline)
						break;
					info = nextLine(info);
				}
			}
		}

		ytop = getYOffset(m_topline, linestart);	// y offset of the first line in the selection
		if (linestart == lineend)
		{
			lineend=linestart;
			linestart.select(s1, e1, maxwidth, ytop, damage);
		}
		else
		{
			linestart.selectFrom(s1, maxwidth, ytop, damage);
			ytop += getLineHeight(linestart);
			info=nextLine(linestart);
			while (info != lineend)
			{
				info.selectAll(maxwidth, ytop, damage);
				ytop += getLineHeight(info);
				info = nextLine(info);
			}
			lineend.selectTo(e1, maxwidth, ytop, damage);
		}

		// deselect the old lines after the new selection
		if (m_selendline != null)
		{
			// Old selected lines below the new end line are cleared. LineInfo.max keeps the walk
			// from starting above the old start line.
			if (lineend.isBefore(m_selendline))
			{
				info = LineInfo.max(nextLine(lineend), m_selstartline);
				ytop = getYOffset(m_topline, info);	// y offset of the first line AFTER the selection
				while (true)
				{
					info.deselect(maxwidth, ytop, damage);
					ytop += getLineHeight(info);
					if (info == m_selendline)
						break;
					info = nextLine(info);
				}
			}
		}
		
		m_selstartline = linestart;
		m_selendline = lineend;
		m_selstart = s1;
		m_selend = e1;

		// update damage with new default mapping
		lineToWindow(damage);

		if (swapped) 
			m_caretline = m_selstartline;
		else m_caretline = m_selendline;
		m_caretpos = caretpos;

		notifyCaretListener(new AgoCaretEvent(m_selstart, m_selend, this));
		m_caretX = m_caretline.getXOffset(m_caretpos);

		unionCaretRect(damage);
		adjustHScrollBar();
    }

	//--------------------- E DI T * A C T I O N S ---------------------

    private boolean deleteAllowed()
    {
		// Deleting is treated like inserting text whose first char is the char after the selection
		// and whose last char is the char before it. A buffer boundary gives 0. This is what
		// allows deletes next to a read-only line only across a newline.
		int chfirst = (m_selend == m_eb.length()) ? 0 : (int) m_eb.charAt(m_selend);
		int chlast = (m_selstart == 0) ? 0 : (int) m_eb.charAt(m_selstart-1);
		return insertAllowed(chfirst, chlast);
    }
	
    /**
     * @param chfirst - first char we want to insert
     * @param chlast = last char we want to insert
     */
	private boolean insertAllowed(int chfirst, int chlast)
	{
		// With no selection only the caret position is checked. Otherwise both ends and every line
		// in between must allow the change.
		if (m_selstart == m_selend)
			return insertAllowedAt(m_caretline, m_caretpos, chfirst, chlast);

		/* MUST show they can INSERT at START of SELECTION */
		if (! insertAllowedAt(m_selstartline, m_selstart, chfirst, 0))
			return false;

		/* MUST show they can WRITEOVER END of SELECTION */
		if (! insertAllowedAt(m_selendline, m_selend, 0, chlast))
			return false;

		/* now just check ALL INTERMEDIATE lines are fully writable */
		if (m_selstartline != m_selendline)
		{
			for (LineInfo info=nextLine(m_selstartline); info != m_selendline; info = nextLine(info))
				if (info.getReadOnlyFlags() != 0)
					return false;
		}
		return true;
	}

	/**
	 * Is it allowed to type here ?
	 * 
	 * @return true if it is ok to type in the current position
	 */
	public boolean insertAllowed()
	{
		return insertAllowedAt( m_caretline, m_caretpos , ' ' , ' ' );
	}

    /**
     * Read-only flag bit 1 forbids insertion at the line start and bit 2 forbids it at the line
     * end. Any nonzero flags forbid editing inside the line.
     */
    private boolean insertAllowedAt(LineInfo info, int pos, int chfirst, int chlast)
    {
    	if (m_readonly) return false;

		int flags = info.getReadOnlyFlags();
		if (flags == 0)
			return true;

		// At the start of a protected line, text is allowed only if it ends with a newline and bit
		// 1 is clear; the new text then forms lines of its own above this one.
		if (pos == info.getFirstCharIndex())
		{
			/* start of a read-only line: only text ending in a newline */
			return (chlast == '\n') && (0 == (flags & 1));
		}

		// At the last character of a protected line, text is allowed only if it starts with a
		// newline and bit 2 is clear.
		if (pos + 1 == info.getNextLineIndex())
		{
			/* end of a read-only line: only text starting with a newline */
			return (chfirst == '\n') && ((flags & 2) == 0);
		}

		/* anywhere else in a read-only line is a NO */

		return false;
    }

	private void internalReplaceSelection(String newstr, int justinschar, Rectangle damage)
	{
		appendUndoable(internalReplaceSelection1(newstr, justinschar, damage));
	}

	/**
	 * The undoable is recorded before the buffer changes, so the deleted chars and the old
	 * selection are kept. It is null when no undo chain is set.
	 */
	private TEUndoable internalReplaceSelection1(String newstr, int justinschar, Rectangle damage)
	{
		TEUndoable u = null;
		int command = TEU_NORMAL;

		// DELETE_SELECTION (-1) only tags the undo record; it is turned into a plain delete with
		// no inserted char.
		if (justinschar == DELETE_SELECTION)
		{
			command = TEU_DELETE;
			justinschar = 0;
		}

		int delcount = m_selend - m_selstart;
		int inscount = (justinschar != 0) ? 1 :
			(newstr == null ? 0 : newstr.length());

		if (m_uc != null)
		{
			u = TEUndoable.getUndoable();
			u.m_selstart = m_selstart;
			u.m_selend = m_selend;
			u.m_caretpos = m_caretpos;
			u.m_inscount = inscount;
			u.m_te = this;

			// keep the deleted chars for undo
			u.m_delchars = m_eb.getChars(m_selstart, delcount);
			u.m_command = command;
		}
		executeReplaceSelection(newstr, (char)justinschar, inscount, delcount, damage);
		return (u);
	}

	private void appendUndoable(TEUndoable u)
	{
		if (u != null)
		{
			// calc correct new position
			u.m_inscount = m_caretpos - u.m_selstart;
			try 
			{
				m_uc.doIt(u);
			}
			catch (AgoException ex) {}
		}
	}

	/**
	 * Replaces the inserted chars by the deleted ones kept in the undoable,
	 * then restores the selection.
	 */
	void internalUndo(TEUndoable u)
	{
		if (u.m_command == TEU_LINETAB)
			executeTabIndent(u, true);
		else
		{
			Rectangle damage = resetDamageRect();
			int start = u.m_selstart;
			int end = start+u.m_inscount;
			char[] delchars = m_eb.getChars(start, end-start); 

			internalSetSelection(start, end, damage); /* select all NEW chars */
			String restore=null;
			int inscount=0;
			if (u.m_delchars != null)
			{
				restore = new String(u.m_delchars);
				inscount = restore.length();
			}
			executeReplaceSelection(restore, (char) 0, inscount, end-start, damage);
			u.m_delchars = delchars;
			// A delete restores the caret where it was. Other edits reselect the restored text
			// with the caret at its original end.
			if (u.m_command == TEU_DELETE)
				internalSetSelection(u.m_caretpos, u.m_caretpos, damage);
			else if (u.m_caretpos == start)
				internalSetSelection(u.m_selend, start, damage);
			else internalSetSelection(start, u.m_selend, damage);
	
			repaintDamageNow(damage, true);
		}
	}

	/**
	 * Replaces the old selection by the chars kept in the undoable and
	 * puts the caret after them.
	 */
	void internalRedo(TEUndoable u)
	{
		if (u.m_command == TEU_LINETAB)
			executeTabIndent(u, false);
		else
		{
			int start, end;
			Rectangle damage = resetDamageRect();

			start = u.m_selstart;
			end = u.m_selend;

			char[] delchars = m_eb.getChars(start, end-start); 
			internalSetSelection(start, end, damage); /* select all OLD chars */
	
			String restore=null;
			int inscount=0;
			if (u.m_delchars != null)
			{
				restore = new String(u.m_delchars);
				inscount = restore.length();
			}
			executeReplaceSelection(restore, (char) 0, inscount, end-start, damage);
			u.m_delchars = delchars;
			end = start + inscount;
			internalSetSelection(end, end, damage);
	
			repaintDamageNow(damage, true);
		}
	}

	/**
     * Replaces current selected text with contents of newstr, or with
     * justinschar if that is not 0.
     */
	private void executeReplaceSelection(String newstr, char justinschar, int inscount, int delcount, Rectangle damage)
	{
    	LineInfo info, add_info, prevline;
    	int endstyle;
    	int startindex;
    	int maxchars;
    	int linenum;
    	boolean singleline = true, recalcwidth = false, updateHScroll = false;
		LineInfo oldstartline=null;
		LineInfo lineafterselection;
		int newcaretpos;
		int startreadonly, endreadonly;

		// The end style is read before the edit so that afterwards a one-line repaint is used only
		// if the line's end style, such as being inside a block comment, did not change; otherwise
		// every following line may need restyling.
		endstyle = m_selstartline.getEndStyle();
		if (inscount == 0 && delcount == 0)
			return;

		windowToLine(damage);
		// Read-only flags are captured before the lines are rebuilt, because rebuilding
		// re-initialises the affected LineInfo objects; they are put back after the new selection
		// is set.
		startreadonly = m_selstartline.getReadOnlyFlags();
		if (m_selstartline != m_selendline && startreadonly != 0)
			oldstartline = m_selstartline;

		endreadonly = m_selendline.getReadOnlyFlags();
		// the end line's flags are only restored when the selection ends
		// at the start of that line
		if (endreadonly != 0)
			if (m_selend != m_selendline.getFirstCharIndex())
				endreadonly = 0;

		/* this is important because selend may get fiddled below */
		lineafterselection = nextLine(m_selendline);

		// unhilight the caret
		unionCaretRect(damage);

		windowToLine(m_width);

		// If the edit starts above the top line, the top line object may be freed below, so the
		// whole window is damaged and the top is reset to the first edited line afterwards.
		boolean resettop = m_topline.isAfter(m_selstartline);
		if (resettop)
			damage.setBounds(0, 0, m_width, m_height);

		// Collapsing the selection first deselects the old lines while they still exist, so their
		// highlight is added to the damage before they are removed.
		if (delcount > 0)
			internalSetSelection(m_selstart, m_selstart, damage);

		if ( justinschar != 0 )
		{ // a typed key
			if (delcount>0)
				m_eb.delete(m_selstart,delcount);
			m_eb.insert(m_selstart, justinschar);
			if (delcount==0)
				notifyDocumentInsert(new AgoDocumentEvent(
					m_selstart,1,null,DocumentEvent.EventType.INSERT,null,newstr));
			else
				notifyDocumentChange(new AgoDocumentEvent(
					m_selstart,1,null,DocumentEvent.EventType.CHANGE,null,newstr));
		}
		else
		{
			m_eb.munge(m_selstart, delcount, newstr);
			if (delcount==0)
				notifyDocumentInsert(new AgoDocumentEvent(
					m_selstart,delcount,null,DocumentEvent.EventType.INSERT,null,newstr));
			else
				notifyDocumentChange(new AgoDocumentEvent(
					m_selstart,delcount,null,DocumentEvent.EventType.CHANGE,null,newstr));
		}

		// Line terminators in the inserted text are normalised, which can change the count; the
		// caret is placed from the count that is returned.
		if (inscount > 0)
			inscount=m_eb.fixLineTerminators(m_selstart, inscount);

		newcaretpos = m_selstart + inscount;

		prevline = m_selstartline;
		// DO REMOVES FIRST: the lines after the first selected line
		info = (LineInfo) prevline.getNext();
		while (info != lineafterselection)
		{
			if (info == m_widestline)
				recalcwidth=true;
			if (info == m_errorline)
				setErrorMode(false, damage);

			info.remove();
			LineInfo.freeInfo(info);
			m_linecount--;
			singleline = false;
			info = (LineInfo) prevline.getNext();
		}
		
		// then rebuild the lines from the first selected line
		info = m_selstartline;
		startindex = prevline.getFirstCharIndex();
		maxchars = m_eb.length();
		linenum=prevline.getLineNumber();
		if (endreadonly != 0)
			info.setReadOnlyFlags(0);
		// Lines are rebuilt from the first edited line until the caret is passed or the text ends.
		// Lines after that keep their old data and are validated lazily by nextLine through
		// m_lastvalidline.
		do
		{
			m_lastvalidline=info;
			startindex = info.initLine(m_style, startindex, maxchars, linenum++);

			// A width that is at least the maximum makes this line the widest. If the old widest
			// line was shortened, a full rescan is done once the loop ends.
			if (info.getLineWidth() >= m_maxlinewidth)
			{
				m_widestline = info;
				m_maxlinewidth = info.getLineWidth();
				recalcwidth = false;
				updateHScroll = true;
			}
			else if (info == m_widestline)
				recalcwidth = true;

			if (startindex == -1)
			{
				// When the text ends here, any stale lines below this one are cut off the list.
				m_lines.truncateBelow(info);
				break;
			}
			if (startindex > newcaretpos)
				break;

			add_info = LineInfo.allocInfo(this);
			m_lines.insertAfter(add_info, info);
			info = add_info;
			m_linecount++;
			singleline = false;
		} while (true);
		
		if (recalcwidth)
			recalcWidestLine();
		else if ( updateHScroll )
			adjustHScrollBar();

		lineToWindow(damage);

		if (resettop)
		{
			m_topline = m_selstartline;
		}
		else
		{
			int ytop = getYOffset(m_topline, m_selstartline);

			if (singleline && endstyle == m_selstartline.getEndStyle())
				LineInfo.unionRect(damage, 0, ytop, m_width, getLineHeight(m_selstartline));
			else LineInfo.unionRect(damage, 0, ytop, m_width, m_height);
		}

		// This runs after the line list is rebuilt, because internalSetSelection walks lines from
		// m_topline.
		internalSetSelection(newcaretpos, newcaretpos, damage);

		if (endreadonly != 0)
			m_selendline.setReadOnlyFlags(endreadonly);

		if (oldstartline != null)
			oldstartline.setReadOnlyFlags(startreadonly);

		if (!singleline)
			adjustVScrollBar();

		firePrivateEvent(TEXT_MODIFIED,null);
		m_dirty = true;		// this edit buffer has been modified
	}

	/**
	 * Returns the y distance from line 'from' to line 'to';
	 * negative if 'to' is above 'from'.
	 */
	private int getYOffset(LineInfo from, LineInfo to)
	{
		LineInfo first, last;

		// Lines are ordered by their first char index. The heights of the lines from the earlier
		// line up to, but not including, the later line are added up.
		if (from.getFirstCharIndex() <= to.getFirstCharIndex())
		{
			first = from;
			last = to;
		}
		else
		{
			first = to;
			last = from;
		}

		// accumulate ONLY the heights of lines BEFORE this one...:
		int yoffset=0;
		for (; first != last; first = nextLine(first))
			yoffset += getLineHeight(first);

		return last==to ? yoffset : -yoffset;
	}

	protected LineInfo findLineFromPos(int charindex)
	{
		return findLineForward((LineInfo) m_lines.getHead(), charindex);
	}

	/**
	* start from current and go forward until out of range
	*/
	private LineInfo findLineForward(LineInfo info, int charindex)
	{
		LineInfo prev=null;
		while (info != null && charindex >= info.getFirstCharIndex())
		{
			prev = info;
			info = nextLine(info);
		}
		if (prev == null)
			prev = (LineInfo) m_lines.getTail();
		return prev;
	}

	/**
	* start from current and go backward while before the line;
	* defaults to the head
	*/
	private LineInfo findLineReverse(LineInfo info, int charindex)
	{
		LineInfo prev=null;
		while (info != null && charindex < info.getFirstCharIndex())
		{
			prev = info;
			info = prevLine(info);
		}
		if (prev == null)
			prev = (LineInfo) m_lines.getHead();
		return prev;
	}

	/**
	 * @return the top line of the page below the page starting at from
	 */
	private LineInfo nextPageTop(LineInfo from)
	{
		LineInfo newtop = from;
		int height=0;

		while (newtop != null)
		{
			height += getLineHeight(newtop);
			// The new top is the last line that starts inside the current page, so one line of
			// context is kept. Past the end of the text the tail is used.
			if (height >= m_height)
			{
				newtop = prevLine(newtop);
				break;
			}
			newtop = nextLine(newtop);
		}

		if (newtop == null)
			newtop = (LineInfo) m_lines.getTail();
		return newtop;
	}

	private LineInfo prevPageTop(LineInfo from)
	{
		LineInfo newtop = from;
		int height=0;

		while (newtop != null)
		{
			height += getLineHeight(newtop);
			if (height > m_height)
			{
				newtop = nextLine(newtop);
				break;
			}
			newtop = prevLine(newtop);
		}
		return newtop == null ? (LineInfo) m_lines.getHead() : newtop;
	}

	/**
	 * @return the top line of the page that ends with the last line
	 */
	 private LineInfo lastPageTop()
	 {
		return lastPageTop(true /* validate */);
	 }

	 private LineInfo lastPageTop(boolean validate)
	 {
		// validate all remaining lines first
		while (validate && m_lastvalidline != null)
			nextLine(m_lastvalidline);
		return prevPageTop((LineInfo) m_lines.getTail());
	 }

	private void scrollTo(LineInfo info)
	{
		if ( info == m_topline || info == null )
			return;

		int reqdLineNumber = info.getLineNumber();

		// Near the end of the document, the view is not scrolled past the top of the last page.
		if ( reqdLineNumber + m_linesonscreen > getLastLine().getLineNumber() -4 )
		{
			if ( lastPageTop().getLineNumber() < reqdLineNumber )
			{
				scrollTo( lastPageTop() );
				adjustVScrollBar();
				return;
			}
		}

		Rectangle damage = resetDamageRect();
		scrollTo(info, damage);
		repaintDamageNow(damage, false);
	}

     private void fillPage(Rectangle damage, boolean validate)
    {
		LineInfo lastTop = lastPageTop(validate);
		if (m_topline.getLineNumber() > lastTop.getLineNumber())
		{
			scrollTo(lastTop, damage);
			adjustVScrollBar();
		}
    }

    private void scrollTo(LineInfo info, Rectangle damage)
    {
		// A positive dy means the view moves down the text. Content that stays visible is copied
		// with copyArea, and only the strip that becomes exposed is damaged; a jump bigger than a
		// page damages everything.
		int dy = getYOffset(info, m_topline);
		m_topline = info;
		// The pending damage is shifted along with the content, so areas already damaged stay
		// aligned.
		damage.y += dy;
		if (Math.abs(dy) > m_height)
			LineInfo.unionRect(damage, 0, 0, m_width, m_height);
		
		else if (dy < 0)
		{
			Graphics g = this.getGraphics();
			if (g != null)
			{
				g.copyArea(0, -dy, m_width, m_height+dy, 0, dy);
				LineInfo.unionRect(damage, 0, m_height+dy, m_width, -dy);
				g.dispose();
			}
		}
		else if (dy > 0)
		{
			Graphics g = this.getGraphics();
			if (g != null)
			{
				g.copyArea(0, 0, m_width, m_height-dy, 0, dy);
				LineInfo.unionRect(damage, 0, 0, m_width, dy);
				g.dispose();
			}
		}
		adjustVScrollBar();
    }

     public void scrollCaretOnScreen()
    {
		Rectangle damage = resetDamageRect();
		repaintDamageNow(damage, true);
    }

    private void scrollCaretOnScreen(Rectangle damage)
    {
    	if ( m_dontScrollCaretOnScreen )
			return;

		LineInfo info;
		int ht;

		// horizontal
		if ( m_caretline != null )
		{
			int lineleft = windowToLine( getLineOffset() );
			int lineright = windowToLine(m_width);
			int linewidth = lineright - lineleft;
			int xline = m_caretline.getXOffset(m_caretpos);

			if (xline < lineleft || xline >= lineright)
			{
				// A caret within the first visible width scrolls to 0. Otherwise the caret is
				// placed one tab width from the right edge.
				m_hoffset = xline < linewidth
				 ? 0
				 : xline - (linewidth - m_style.getTabCharWidth());
				LineInfo.unionRect(damage, getLineOffset(), 0, linewidth, m_height);
				adjustHScrollBar();
			}
		}

 		// vertical: see if the caret line is already fully on screen
		ht = m_height;
		int lh;
		// The loop returns early only when the caret line fits fully within the visible height.
		for (info = m_topline; info != null; info = nextLine(info))
		{
			lh = getLineHeight(info);
			if (ht < lh)
				break;
			if (info == m_caretline)
				return;
			ht -= lh;
		}

 		// caret is ABOVE screen: it becomes the top line,
 		// else it becomes the bottom line
 		if ( m_caretline.getLineNumber() < m_topline.getLineNumber() )
			info = m_caretline;
 		else
			info = prevPageTop(m_caretline);

		if (info == null)
			info = (LineInfo) m_lines.getHead();
		scrollTo(info, damage);
    }

     public void scrollNextPage()
    {
		scrollTo(nextPageTop(m_topline));
    }

     public void scrollPrevPage()
    {
		scrollTo(prevPageTop(m_topline));
    }

    public void scrollToLine(int linenumber)
    {
		scrollTo( getLineByNumber(linenumber) );
    }

     public void scrollNextLine()
    {
		scrollTo(nextLine(m_topline));
    }

     public void scrollPrevLine()
    {
		scrollTo(prevLine(m_topline));
    }

    public boolean gotoTop()
    {
		LineInfo info = (LineInfo) m_lines.getHead();
		if (info == m_topline)
			return false;
		m_topline = info;
		return true;
    }

    /**
    * if linenum is beyond end of panel default to LAST LINE
	*/
    public void gotoLine(int linenum)
    {
		LineInfo info = getLineByNumber(linenum);
		if (info == null)
		{
			info = getLastLine();
			if (info == null)
				return;
			linenum = info.getLineNumber()-1;
			info = getLineByNumber(linenum);
			if (info == null)
				info = getLastLine();
		}

		int pos = info.getFirstCharIndex();
		Rectangle damage = resetDamageRect();
		internalSetSelection(pos, pos, damage);
		repaintDamageLater(damage, true);
    }

     public void scrollBottom()
    {
		scrollTo(lastPageTop());
    }

    //----------------------- S C R O L L ** T H U M B S -------------------------------------
	/**
     * Sets which scrollbars are shown: SB_NONE, SB_VERTICAL,
     * SB_HORIZONTAL or SB_BOTH.
     */
	public void setScrollbarMode(int mode)
	{
        	if (mode == m_scrollbarmode)
			return;

		int oldmode = m_scrollbarmode;
		m_scrollbarmode = mode;
		// XOR gives the scrollbar bits that changed. Each changed bit adds a scrollbar that is
		// missing or removes one that is present.
		int change = mode ^ oldmode;

		if (0 != (change & SB_VERTICAL))
		{
			if (m_vscroll == null)
			{
				m_vscroll = addScrollbar(Scrollbar.VERTICAL);
				adjustVScrollBar();
			}
			else
			{
				this.remove(m_vscroll);
				m_vscroll.removeAdjustmentListener(this);
				m_vscroll = null;
			}
		}

		if (0 != (change & SB_HORIZONTAL))
		{
			if (m_hscroll == null)
			{
				m_hscroll = addScrollbar(Scrollbar.HORIZONTAL);
				m_hscroll.setUnitIncrement(m_style.getTabCharWidth());
				m_hscroll.setBlockIncrement(m_width - m_style.getTabCharWidth());
				adjustHScrollBar();
			}
			else
			{
				this.remove(m_hscroll);
				m_hscroll.removeAdjustmentListener(this);
				m_hscroll = null;
			}
		}

		// only if something actually changed do we revalidate
		if (change != 0)
		{
			invalidate();
			validate();
		}
	}

    private AtScrollbar addScrollbar(int orientation)
    {
        AtScrollbar sb = new AtScrollbar(orientation);
        this.add(sb);
        sb.addAdjustmentListener(this);
        return sb;
    }

     public void adjustmentValueChanged(AdjustmentEvent event)
    {
		Object src = event.getSource();
		if (src == m_vscroll)
		{
			vsbEvent(event);
			return;
		}
		if (src == m_hscroll)
		{
			hsbEvent(event);
			return;
		}
	}

	private void vsbEvent(AdjustmentEvent e)
	{
		LineInfo info = null;
 		int topLineNumber = m_topline.getLineNumber();
 		int caretLineNumber = m_caretline.getLineNumber();
		int newlinenumber = e.getValue();

		info = getTopLineByNumber(newlinenumber, topLineNumber);

		// with changePos false the moveInColumn calls below only
		// restore the remembered caret column
		int event = e.getAdjustmentType();
		// On a page jump the caret keeps its distance from the top line.
		if ( event == AdjustmentEvent.BLOCK_INCREMENT || event == AdjustmentEvent.BLOCK_DECREMENT )
		{
			int lineOffset = caretLineNumber - topLineNumber ;
			LineInfo caretInfo = getLineByNumber( info.getLineNumber() + lineOffset );
			moveInColumn(caretInfo, false/*extendedselection*/, false/*changePos*/, false/*doScroll*/);
		}

		if ( event == AdjustmentEvent.UNIT_INCREMENT )
		{
			if ( caretLineNumber < newlinenumber )
			moveInColumn(info, false, false, false);
		}

		if ( event == AdjustmentEvent.UNIT_DECREMENT )
		{
			// The caret is pulled in only when a unit scroll would move it off screen.
			if ( caretLineNumber > newlinenumber + m_linesonscreen )
				moveInColumn(prevLine(m_caretline), false, false, false);
		}

		scrollTo(info);
	}

	LineInfo getTopLineByNumber( int newTopLineNumber, int oldTopLineNumber )
	{
		LineInfo info = null;

		// A move of one line reuses the current top line's neighbour without counting lines from a
		// known line.
		if ( newTopLineNumber == oldTopLineNumber + 1 )
		{
			info = nextLine( m_topline );
			if ( info == null )
				info = m_topline;
			return info;
		}

		if ( newTopLineNumber == oldTopLineNumber - 1 )
		{
			info = prevLine( m_topline );
			if ( info == null )
				info = m_topline;
			return info;
		}

		return getLineByNumber( newTopLineNumber );

	}

	private void hsbEvent(AdjustmentEvent e) 
	{
		int newoffset = e.getValue();
		m_hoffset = newoffset;
		paintImmediately(0, 0, m_width, m_height);
	}

	/**
	* if vscrollbar == null, just return
	*/
    private void adjustVScrollBar()
    {
		// Scroll values are line numbers and the visible amount is the number of lines on screen,
		// so a value equals the top line's number.
		if (m_vscroll != null)
			m_vscroll.setValues(m_topline.getLineNumber(), m_linesonscreen, 1, m_linecount);
    }

    private void adjustHScrollBar()
    {
		if (m_hscroll != null)
		{
			// The visible width is the window width minus two tab widths. Wide text gets a quarter
			// page of slack; for example, a width of 800 with a page of 400 gives a max of 900.
			int pagesize = m_width - 2 * m_style.getTabCharWidth();
			int maxvalue = m_maxlinewidth < pagesize
				? m_maxlinewidth
				: m_maxlinewidth + pagesize/4;
			m_hscroll.setValues(m_hoffset, pagesize, 0, maxvalue);
		}
    }

	//-------------------------- P A I N T --------------------------------//
	public void clientPaint(Graphics g, Rectangle damage)
	{
		LineInfo info;
		int y_cur, y_next, d_top, d_bottom, height;

		y_cur=0;
		y_next=0;
		d_top = damage.y;
		d_bottom = d_top + damage.height;

		m_eb.getBuffer();

		// fill line select offset
		g.setColor(m_lineselbackground);
		// The margin is filled over the damaged height before the lines are drawn, so the margin
		// has no gaps below the last line.
		g.fillRect( getLineNumberOffset(),
				d_top,
				 getLineOffset(),
				 damage.height);
	
		for (info=m_topline; info!=null; info=nextLine(info))
		{
			y_cur=y_next;
			height = getLineHeight(info);
			y_next += height;

			// Only lines that overlap the damaged band are drawn; drawing stops after the band.
			if (y_cur >= d_bottom)
				break;
			if (y_next < d_top)
				continue;

			if (m_linetextmode)
			{
				setLineText(info.getLineNumber());
				g.setFont(m_style.getFont(3));
				g.setColor(m_style.getColor(3));
				g.drawChars(m_linetext, 0, m_linetextcols,
					getLineNumberOffset(),
					info.getBaseline(y_cur)
					);
			}

			drawTextLine( g,
					info,
					y_cur,
					damage);

		} //for

		if (m_dropmode != DnDConstants.ACTION_NONE)
		{
			// drop marker: arrowheads at top and bottom joined by a line
			g.setColor(Color.red);
			int mx = m_dropx + 3;

			g.drawLine(m_dropx, m_dropy, m_dropx + 3, m_dropy + 3);
			g.drawLine(m_dropx + 6, m_dropy, mx, m_dropy + 3);
			g.drawLine(mx, m_dropy + 3, mx, m_dropy + m_dropht - 3);
			g.drawLine(m_dropx, m_dropy + m_dropht, m_dropx + 3, m_dropy + m_dropht - 3);
			g.drawLine(m_dropx + 6, m_dropy + m_dropht, m_dropx + 3, m_dropy + m_dropht - 3);
		}
	}

        protected void drawTextLine( Graphics g, LineInfo info, int y, Rectangle damage )
        {
		int oldx, newx, newwidth;

		oldx = damage.x;
		// The clip is narrowed so that scrolled line text never draws over the line-number and
		// line-select margins.
		newx = Math.max( oldx, getLineOffset() );
		newwidth = damage.width - (newx - oldx);

		if ( newx > oldx )
		{
			g.setClip( newx, damage.y, newwidth, damage.height );
		}

		// draw line
		info.drawLine( g
			, lineToWindow(0)
			, y
			, windowToLine(m_width) );

		if ( newx > oldx )
		{
			// reset
			g.setClip( oldx, damage.y, damage.width, damage.height );
		}
	}

	protected final void setLineSelBackground(Color c)
	{
		m_lineselbackground = c;
	}

	protected final Color getLineSelBackground()
	{
		return m_lineselbackground;
	}

	/**
	* writes num BACKWARDS in the m_linetext array, ending with ':'
	* in the last column, and fills the leftmost chars with spaces.
	* requires [cols] at least 2
	*/
	private void setLineText(int num)
	{
		// The ':' always goes in the last cell. Digits are written leftward from there and stop
		// when no cells are left, so line numbers wider than the columns lose their high digits.
		int i;

		for (i=0; i<m_linetextcols-1; i++)
			m_linetext[i] = ' ';

		m_linetext[i] = ':';

		// write BACKWARDS
		do
		{
			i--;
			m_linetext[i] = (char) ('0' + (num % 10));
			num /= 10;
		} while (num != 0 && i != 0);
	}

	protected final void lineToWindow(Rectangle damage)
	{
		// Line coordinates are x positions inside the text area. Window x is line x plus the
		// margin width minus the horizontal scroll offset.
		damage.x += getLineOffset() - m_hoffset;
	}

	protected final void windowToLine(Rectangle damage)
	{
		damage.x -= getLineOffset() - m_hoffset;
	}

	protected final int windowToLine(int windowCoord)
	{
		return windowCoord - (getLineOffset() - m_hoffset);
	}

	protected final int lineToWindow(int lineCoord)
	{
		return lineCoord + (getLineOffset() - m_hoffset);
	}

	protected final int worldToLine(int x)
	{
		return x - getLineOffset();
	}

	protected final int lineToWorld(int x)
	{
		return x + getLineOffset();
	}

    /**
     * Coordinates left of the text area are not scrolled.
     */
    protected final int worldToWindow(int x)
    {
		if (x < getLineOffset())
			return x;
		return (x - m_hoffset);
    }

    /**
     * Coordinates left of the text area are not scrolled.
     */
    protected final int windowToWorld(int x)
    {
		if (x < getLineOffset())
			return x;
		return (x + m_hoffset);
    }

    protected final int worldWidth()
    {
		return getLineOffset() + m_maxlinewidth;
    }

    protected int getLineSelectOffset()
    {
		return m_linetextwidth;
    }

    protected int getLineNumberOffset()
    {
		return 0;
    }

    protected int getLineOffset()
    {
		return getLineSelectOffset() + m_lineselectwidth;
    }

    protected int getLineHeight(LineInfo info)
    {
		return info.getLineHeight();
    }

	/**
	 * Returns an empty damage rectangle, reusing the cached one if free.
	 */
	private Rectangle resetDamageRect()
	{
		Rectangle damage;

		// A single cached rectangle is shared. While one is out, a nested call gets a fresh
		// rectangle. The repaint methods give it back only if the cache is empty.
		if (m_damage == null)
			damage = new Rectangle();
		else
		{
			damage = m_damage;
			damage.setBounds(0, 0, 0, 0);
			m_damage = null;
		}
		return damage;
	}

	private void repaintDamageLater(Rectangle damage, boolean scroll)
	{
		if (scroll)
			scrollCaretOnScreen(damage);
		if (!damage.isEmpty())
			repaint(damage.x, damage.y, damage.width, damage.height);
		// give the rectangle back for reuse
		if (m_damage == null)
			m_damage = damage;
		updateCommandState();
	}

	private void repaintDamageNow(Rectangle damage, boolean scroll)
	{
		if (scroll)
			scrollCaretOnScreen(damage);
		if (!damage.isEmpty())
			paintNow(damage);
		// give the rectangle back for reuse
		if (m_damage == null)
			m_damage = damage;
		updateCommandState();
	}

	private void updateCommandState()
	{
		boolean isExtended = m_selstart != m_selend;
		// The global command state is refreshed only when the selection switches between empty and
		// non-empty.
		if (m_hasExtendedSelection != isExtended)
		{
			m_hasExtendedSelection = isExtended;
			AtCommandStateMgr.update();
		}
	}

	void dump()
	{
		int linenum = 1;

		for (LineInfo info = (LineInfo) m_lines.getHead(); info != null; info = nextLine(info))
			System.out.println("Line " + linenum++ + "(" + info.getFirstCharIndex() + ", " + info.getCount() + "): "
				+ new String(m_eb.getBuffer(), info.getFirstCharIndex(), info.getCount()));
	}

    //-------------------------- H E A V Y L I F T I N G ------------//
    /**
     * Splits a line into styled runs (comments, identifiers, numbers,
     * quoted text, tabs) and returns the width of the line.
     */
    protected int chromaCodeLine(LineInfo line, int startpos, int count)
    {
	int ix, start, end;
	char c, c2, endquotechar;
	char[] buf;
	int startstyle;
	boolean blockcomment;
	int state;
	int oldstate;
	int width=0;
		LineInfo prev;

	buf = m_eb.getBuffer();
	end = startpos + count;

	if ((prev=prevLine(line)) != null)
	    startstyle = prev.getEndStyle();
	else startstyle=0;

	// end style 1: the previous line ends inside a block comment
	blockcomment = startstyle == 1;
	endquotechar = '\0';
	state =  blockcomment ? CCS_COMMENT : CCS_ANALYZE;
	ix = startpos;
	start = ix;
	oldstate = state;

	while (state != CCS_DONE)
	{
	    switch (state)
	    {
	    case CCS_ANALYZE:
		if (ix == end)
		{
		    state=CCS_DONE;
		    break;
		}
		start = ix;
		ix++;
		c = buf[start];
		if (c == '\t')
		{
		    oldstate = state;
		    state = CCS_TABS;
		    break;
		}
		if (Character.isWhitespace(c))
		{
		    for (; ix<end; ix++)
		    {
			c=buf[ix];
			if (c == '\t' || !Character.isWhitespace(c))
			    break;
		    }

		    width += appendWhitespaceRun(line, buf, start, ix);
		    break;
		}
		if (c == '/' && ix < end)
		{
		    c2 = buf[ix];
		    if (c2 == '*')
		    {
			 ix++;
			 // A block comment can end on this line. A line comment, with blockcomment false, runs
			 // to the end of the line.
			 state = CCS_COMMENT;
			 blockcomment = true;
			 break;
		    }
		    if (c2 == '/')
		    {
			 ix++;
			 state = CCS_COMMENT;
			 blockcomment = false;
			 break;
		    }
		}
		if (Character.isJavaIdentifierStart(c))
		{
		    while (ix<end && Character.isJavaIdentifierPart( buf[ix] ))
				ix++;

		    width += appendIdentifierRun(line, buf, start, ix);

		    break;
		}
		if (Character.isDigit(c))
		{
		    for (; ix<end; ix++)
		    {
				c=buf[ix];
				if (c == '.' || Character.isJavaIdentifierPart(c))
					continue;
				break;
		    }

		    width += appendNumberRun(line, buf, start, ix);
		    break;
		}
		if (c == '"' || c == '\'')
		{
		    endquotechar=c;
		    state=CCS_QUOTED;
		    break;
		}

		width += appendPunctuationRun(line, buf, start, c);

		break;

	    case CCS_TABS:
		for (; ix<end; ix++)
		    if (buf[ix] != '\t')
			break;

		width += appendTabsRun(line, buf, start, ix);

		// A run of tabs is styled apart, with its own style code, and then scanning goes back to
		// the state it interrupted.
		state = oldstate;
		start = ix;
		break;

	    case CCS_COMMENT:
		while (true)
		{
		    if (ix == end)
		    {
			state = CCS_ANALYZE;
			break;
		    }

		    c = buf[ix++];
		    if (c == '\t')
		    {
			 oldstate = state;
			 state = CCS_TABS;
			 // The tab is stepped back over, so the tabs state picks it up and the comment resumes
			 // after it.
			 ix--;
			 break;
		    }

		    if (blockcomment)
		    {
			if (c == '*' && ix < end)
			{
			    if (buf[ix] == '/')
			    {
				ix++;
				blockcomment = false;
				state = CCS_ANALYZE;
				break;
			    }
			}
		    }
		}
		width += appendCommentRun(line, buf, start, ix);

		start=ix;
		break;
			    
	    case CCS_QUOTED:
		// Tabs inside quotes break the quoted run, and it resumes afterwards. A backslash skips
		// the escaped char, so an escaped quote does not end the run.
		oldstate = CCS_ANALYZE;
		while (ix < end)
		{
		    c = buf[ix++];
		    if (c == endquotechar)
			break;

		    if (c == '\t')
		    {
			oldstate = state;
			ix--;
			state = CCS_TABS;
			break;
		    }

		    if (c == '\\')
		    {
			if (ix < end)
			    ix++;
		    }
		}

		width += appendQuotedRun(line, buf, start, ix);

		if (state==CCS_QUOTED)
		    state = CCS_ANALYZE;
		else start = ix;
		break;
	    default:
	    }
	}

	line.setChromaCodeStyles(startstyle, blockcomment ? 1 : 0);
	return width;
    }

    /**
     * The append methods add one run of the given kind to the line and
     * return its width; subclasses may override them to change the styles.
     */
    protected int appendCommentRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 1);
    }

    protected int appendIdentifierRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 0);
    }

	protected int appendNumberRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 3);
    }

    protected int appendPunctuationRun(LineInfo line, char[] buf, int start, char punc)
    {
		return line.appendRun(start, 1, 0);
    }

    protected int appendQuotedRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 4);
    }

    protected int appendTabsRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 32767);
    }

    protected int appendWhitespaceRun(LineInfo line, char[] buf, int start, int end)
    {
		return line.appendRun(start, end-start, 0);
    }

	/**
	 * Set the selection to the first range of writable text, skipping
	 * read-only lines. If no writable line is found the selection is
	 * set to the start of the text.
	 */
	public void selectWritableText()
	{
		LineInfo currLine;
        int startSel = 0, endSel=0;
        boolean foundStart = false;

        // skip leading blank writable lines
        currLine = getFirstLine();
        // Blank writable lines at the top are skipped, so the selection starts at the first
        // writable line that has text.
        while ( currLine != null &&
        		currLine.getReadOnlyFlags() == 0 &&
        		currLine.getCount() <= 0 )
			currLine=nextLine(currLine);

        // search for ranges of valid text
        while ( currLine != null )
        {
			if ( ! foundStart )
			{
				if ( currLine.getReadOnlyFlags() == 0 )
				{
					startSel = currLine.getFirstCharIndex();
					endSel = currLine.getNextLineIndex();
					foundStart = true;
				}
			}
			else
			{
				if ( currLine.getReadOnlyFlags() != 0 )
				{
					// When a read-only line follows, the end is pulled back by one so that the
					// selection does not include the newline before it.
					endSel--;
					break;
				}
				else 
					endSel = currLine.getNextLineIndex();
			}

			currLine=nextLine(currLine);
        }

        setSelection( startSel , endSel );
	}


	/** 
	 * Removes the DropTarget this TextEdit added from the peer of the
	 * given component.
	 */
	public void doDragTargetCleanup(Component c)
	{
	        // UI flag 32 turns off removing the drop target from the peer.
	        if (c != null && !AtHelper.getUIFlag(32) &&
		                     c.isDisplayable() && getDropTarget() != null)
	        getDropTarget().removeNotify();
    }
}
