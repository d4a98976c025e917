/*
 * Carries a rich-text clipboard selection, either a list of table cells or a list of units, along
 * with the page it came from, grid size and a relative offset. As a Transferable it can sit on the
 * system clipboard and be returned whole through DATA_FLAVOR, or as plain text built by
 * RTTextWriter for string requests. getTransferable reads the clipboard back and wraps foreign
 * string content. getContent then turns the clip into clones for a target page, converting through
 * text or HTML when that page is not the source. The system clipboard reference is static and set
 * by the first constructor call.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.atlas.AtClipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;

public class RTTransferable	 
	implements Transferable
{
	//********************************************
	//***** Definitions 
	//********************************************

	public static final int NONE  		= 0;
	/**
	 * Content kinds held in m_ClipType; NONE stays only until a set method or getTransferable
	 * assigns a kind.
	 */
	public static final int CELLS 		= 1;
	public static final int UNITS 		= 2;
	
	
	/**
	 * Encodings accepted by getContent, where only ENCODING_TEXT changes the path taken.
	 */
	public static final int ENCODING_HTML	= 1;
	public static final int ENCODING_TEXT	= 2;

	//********************************************
	//***** Clip data flavor
	//********************************************
	
	public static final DataFlavor DATA_FLAVOR = new DataFlavor("x-silverstream/RTData", "SilverStream Rich Text Data");
	public static final DataFlavor FIELD_REF_FLAVOR = new DataFlavor("x-application/silverstream-field", "SilverStream Field Reference");
	public static final DataFlavor URLNODE_FLAVOR = new DataFlavor("x-application/silverstream-urlnode", "SilverStream Object Reference");
	/**
	 * Order matters: getTransferData chooses its reply by positions 0, 1 and 2 of this array.
	 */
	public DataFlavor[] m_Flavors = {DataFlavor.stringFlavor, DataFlavor.plainTextFlavor, DATA_FLAVOR, FIELD_REF_FLAVOR, URLNODE_FLAVOR};
	
	//********************************************
	//***** Members
	//********************************************

	private int			m_ClipType	   = NONE;
	/**
	 * Replaced by each set call, which releases the previous elements before transferring the new
	 * ones in.
	 */
	private RTList		m_Clip 		   = new RTList();
	private RTPage		m_OriginalPage;
	private int			m_RowCount;
	private int			m_ColumnCount;
	/**
	 * Text read from a foreign clipboard entry, parsed into units on the next getContent call and
	 * then cleared.
	 */
	private String		m_externalString;
	private int			m_RelXOffset;
	private int			m_RelYOffset;

	public static Clipboard	m_SystemClipboard;
   public static boolean      m_UseLocal;

	//********************************************
	//***** getTransferable
	//********************************************

	public static RTTransferable getTransferable()
	{
		// m_SystemClipboard must already be set, which the constructor does. An RTTransferable on
		// the clipboard is returned as is. Anything else becomes a new UNITS transferable holding
		// its string form, and a failure reading that string is swallowed, leaving no text to
		// parse.
		Transferable t =  m_SystemClipboard.getContents(null);
		if (t instanceof RTTransferable)
			return (RTTransferable)t;
		else 
		{
			RTTransferable rtt = new RTTransferable();
			rtt.m_ClipType = UNITS;
			if (null != t)
				try { rtt.m_externalString = (String)t.getTransferData(DataFlavor.stringFlavor);}
				catch (Exception e) { }
			return rtt;
		}
	}

	//********************************************
	//***** putOnClipboard - clipboard write operation
	//********************************************

	public void 
		putOnClipboard() 
   {
		// A null owner means no lost-ownership notice is requested.
		m_SystemClipboard.setContents(this, null);
	}

	//********************************************
	//***** RTTransferable
	//********************************************

	public RTTransferable()
	{
		// Only the first instance fetches the clipboard; later ones reuse the static reference.
		if (m_SystemClipboard == null)
                {
                        m_SystemClipboard = AtClipboard.getSystemClipboard();
		}
	}
	
	
	//********************************************
	//***** setCellsClip
	//********************************************

	public void 
		setCellsClip(RTPage page, RTList clip, int rowcount, int columncount)
	{
		// rowcount and columncount are set only here, so they describe the grid of a CELLS clip.
		m_ClipType = CELLS;
		m_OriginalPage = page;
		m_Clip.releaseAllElements();
		m_Clip.transferAllElementsFrom(clip);
		m_RowCount = rowcount;
		m_ColumnCount = columncount;
	}
	
	//********************************************
	//***** setUnitsClip
	//********************************************

	public void 
		setUnitsClip(RTPage page, RTList clip)
	{
		m_ClipType = UNITS;
		m_OriginalPage = page;
		m_Clip.releaseAllElements();
		m_Clip.transferAllElementsFrom(clip);
	}

	//********************************************
	//***** setRelOffset
	//********************************************

	public void
		setRelOffset(int x, int y)
	{
		m_RelXOffset = x;
		m_RelYOffset = y;
	}

	//********************************************
	//***** getClip
	//********************************************

	public RTList 
		getClip()
	{
		return m_Clip;
	}

	//********************************************
	//***** getFirstCell
	//********************************************

	public Object
		getFirstCell()
	{
		return m_Clip.first;
	}
	
	//********************************************
	//***** getContentType
	//********************************************

	public int 
		getContentType()
	{
		return m_ClipType;
	}
	
	//********************************************
	//***** getRowCount
	//********************************************

	public int
		getRowCount()
	{
		return m_RowCount;
	}
	
	//********************************************
	//***** getColumnCount
	//********************************************

	public int
		getColumnCount()
	{
		return m_ColumnCount;
	}
	
	//********************************************
	//***** getRelXOffset
	//********************************************

	public int
		getRelXOffset()
	{
		return m_RelXOffset;
	}

	//********************************************
	//***** getRelYOffset
	//********************************************

	public int
		getRelYOffset()
	{
		return m_RelYOffset;
	}

	

	
	public synchronized Object 
		getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
	{
		String value_string = "";
			
		// stringFlavor gets the clip's text, plainTextFlavor the same text in a StringReader,
		// DATA_FLAVOR this object itself; every other flavor throws.
		if(flavor.equals(m_Flavors[0])) 
		{
			value_string = generateTextFromUnits(m_OriginalPage, m_Clip);
			return value_string;
		}
		else if(flavor.equals(m_Flavors[1])) 
		{
			value_string = generateTextFromUnits(m_OriginalPage, m_Clip);
			return new StringReader(value_string);
		}
		else if(flavor.equals(m_Flavors[2])) 
		{
			return this;
		}
		else 
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public synchronized DataFlavor[] 
		getTransferDataFlavors()
	{
		return m_Flavors;
	}

	// Returns true if the flavor is one of m_Flavors.
	public boolean 
		isDataFlavorSupported(DataFlavor flavor) 
	{
		if (flavor == null) 
		{
			return false;
		}
		for (int i = 0; i < m_Flavors.length; i++) 
		{
			if (flavor.equals(m_Flavors[i])) 
			{
				return true;
			}
		}
		return false;
	}

	//********************************************
	//***** Conversion to HTML and Text
	//********************************************

	public void 
		getContent(RTList clip, RTPage page, RTBlock block, int encoding)
	{
		// Foreign text is parsed against the target page first, so the steps below treat it as an
		// ordinary UNITS clip whose source is this page.
		if (null != m_externalString)
		{
			//if only knew what page had the text though?
			m_ClipType = UNITS;
			m_OriginalPage = page;
			m_Clip.releaseAllElements();
			RTList list = parseUnitsFromText(page, m_externalString);
			m_Clip.transferAllElementsFrom(list);
			m_externalString = null;
		}		
		// For target modes 1 and 2 with ENCODING_TEXT, units are flattened to text and reparsed
		// for the target page whatever page they came from, while cells print a message and add
		// nothing.
		if (page.m_Mode == 1 || page.m_Mode == 2)
		{
			if (encoding == ENCODING_TEXT)
			{
				if (m_ClipType == CELLS)
				{
					System.out.println("Cells content not applicable!");
					return;
				}
				else
				{
					String	value = generateTextFromUnits(m_OriginalPage, m_Clip);
					RTList	units = parseUnitsFromText(page, value);

					for (RTUnit unit = (RTUnit)units.first; unit != null; unit = (RTUnit)unit.next)
					{
						RTUnit	unit_clone = unit.cloneUnit(block);
						
						clip.addElement(unit_clone);
					}
				}
				return;
			}
		}
	
		// Across pages, units are rebuilt for the target: through plain text for modes other than
		// 1 and 2, and through an HTML round trip for modes 1 and 2, which reach here only when
		// encoding is not ENCODING_TEXT. Cells only print a message.
		if (page != m_OriginalPage)
		{
			if (m_ClipType == CELLS)
			{
				System.out.println("Cells content not applicable!");
			}
			else
			{
				RTList	units;

                                if(page.m_Mode != 1 && page.m_Mode != 2)
                                {
					String	value = generateTextFromUnits(m_OriginalPage, m_Clip);
					units = parseUnitsFromText(page, value);
                                }
                                else
                                {
                                        String	value = generateHTMLFromUnits(m_OriginalPage, m_Clip);
                                        units = parseUnitsFromHTML(page, value);
                                }

				for (RTUnit unit = (RTUnit)units.first; unit != null; unit = (RTUnit)unit.next)
				{
					RTUnit	unit_clone = unit.cloneUnit(block);
					clip.addElement(unit_clone);
				}
			}
		}
		else
		{
		     	// On the source page the held cells or units are cloned straight into block;
		     	// m_Clip keeps its originals, so the same clip can be pasted again.
		     	if (m_ClipType == CELLS)
			{
				for (RTTableCellBlock cell = (RTTableCellBlock)m_Clip.first; cell != null; cell = (RTTableCellBlock)cell.next)
				{
					RTTableCellBlock	cell_clone = (RTTableCellBlock)cell.cloneBlock(block);

					clip.addElement(cell_clone);
				}
			}
			else if (m_ClipType == UNITS)
			{
				for (RTUnit unit = (RTUnit)m_Clip.first; unit != null; unit = (RTUnit)unit.next)
				{
					RTUnit	unit_clone = unit.cloneUnit(block);

					clip.addElement(unit_clone);
				}
			}
		}
	}

	//********************************************
	//***** generateHTMLFromUnits
	//********************************************

	public String
		generateHTMLFromUnits(RTPage page, RTList units)
	{
		RTPageWriter	writer = new RTPageWriter(page, 1608, null);

		// A failed write yields an empty string rather than partial HTML.
		if (!writer.writeUnits(units)) return "";
		return writer.getValue();
	}	
	
	//********************************************
	//***** generateTextFromUnits
	//********************************************

	public String
		generateTextFromUnits(RTPage page, RTList units)
	{
		RTTextWriter		writer = new RTTextWriter(page);

		// Uses RTTextWriter.writeUnits, which writes every unit without the noModify filter.
		writer.writeUnits(units);
		return writer.getValue();
	}	

	//********************************************
	//***** parseUnitsFromHTML
	//********************************************

	public RTList
		parseUnitsFromHTML(RTPage page, String html)
	{
		return parseUnitsFromLoader(page, new RTPageLoader(page, 1604, html));
	}	
	
	//********************************************
	//***** parseUnitsFromText
	//********************************************

	public RTList
		parseUnitsFromText(RTPage page, String text)
	{
		RTTextLoader	loader = new RTTextLoader(page, 1605, text);

		return parseUnitsFromLoader(page, loader);
	}
	
	//********************************************
	//***** parseUnitsFromLoader
	//********************************************
	
	private RTList
		parseUnitsFromLoader(RTPage page, RTiLoader loader)
	{	
		RTList		list = new RTList();
		// Parses into a scratch text block seeded with a tag unit in the page's default font
		// style; a failed parse returns an empty list.
		RTTextBlock	block = new RTTextBlock(page, null);

		block.addUnit(new RTTagUnit(page.m_DefaultFontStyle));
		if (!loader.parseBlock(block)) return list;
		// Drops the first two units, the first of which is the seeded tag unit, and the last unit,
		// then moves the rest into the returned list.
		block.m_Units.removeFirstElement();
		block.m_Units.removeFirstElement();
		block.m_Units.removeLastElement();
		list.transferAllElementsFrom(block.m_Units);
		return list;		
	}
}
