/*
 * Exposes a horizontal line's settings from the editor's paragraph style as named properties. Each
 * name maps through PropTable to an id. getProperty reads the matching field of the current style.
 * setProperty edits a copy, picks a mask naming what changed, sends it as an editor command and
 * blocks until that command completes. Width units, alignment and solidity share bits 1, 6 and 8
 * of m_HRStyle.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

import java.awt.Color;
import java.util.Hashtable;

/**
 * This class provides a property bag suitable for displaying horizontal line
 * properties.
 */
public class RTLinePropertyBag extends RTPropertyBag
{

	public static final int LINE_NAME_ID = 0;
	public static final int LINE_WIDTH_ID = 1;
	public static final int LINE_WIDTH_UNITS_ID = 2;
	public static final int LINE_HEIGHT_ID = 3;
	public static final int LINE_ALIGNMENT_ID = 4;
	public static final int LINE_COLOR_ID = 5;
	public static final int LINE_ISSOLID_ID = 6;
	public static final int LINE_PROGRAMMABLE_ID = 7;
	
	/**
	 * Unknown names miss this table, which makes getProperty return null and setProperty return
	 * false.
	 */
	private static Hashtable PropTable = new Hashtable();
	static
	{
		PropTable.put("Name", new Integer(LINE_NAME_ID));
		PropTable.put("LineWidth", new Integer(LINE_WIDTH_ID));
		PropTable.put("LineWidthUnits", new Integer(LINE_WIDTH_UNITS_ID));
		PropTable.put("LineHeight", new Integer(LINE_HEIGHT_ID));
		PropTable.put("LineAlignment", new Integer(LINE_ALIGNMENT_ID));
		PropTable.put("LineColor", new Integer(LINE_COLOR_ID));
		PropTable.put("LineIsSolid", new Integer(LINE_ISSOLID_ID));
		PropTable.put("Programmable", new Integer(LINE_PROGRAMMABLE_ID));
	}

	public RTLinePropertyBag(RTEditor editor)
	{
		super(editor);
	}

	protected int getDescInfoID()
	{
		RTiEnvironment env = m_Editor.getEnvironment();
		return env.getDescInfoID(5); 
	}

	public Object getProperty(String name)
	{
		RTParagraphStyleInfo info = m_Editor.getParagraphStyle();
		Object retobj;
		int code;

		Integer intcode = (Integer)PropTable.get(name);
		if (intcode == null)
			return null;
		code = intcode;
		
		switch (code)
		{
			case LINE_NAME_ID:
				retobj = (Object)info.m_Name;
				break;
	
			case LINE_WIDTH_ID:
				retobj = new Integer(info.m_HRWidth);
				break;
	
			case LINE_WIDTH_UNITS_ID:
			{
				// Bit 1 of m_HRStyle holds the units and bits 2 and 4 hold the alignment, returned
				// unshifted. A style of 13 reads as units 1, alignment 4 and solid.
				int units = (info.m_HRStyle & 1);
				retobj = new Integer(units);
			}
				break;
	
			case LINE_HEIGHT_ID:
				retobj = new Integer(info.m_HRHeight);
				break;
	
			case LINE_ALIGNMENT_ID:
			{
				int alignment = (info.m_HRStyle & 6);
				retobj = new Integer(alignment);
			}
			break;
	
			case LINE_COLOR_ID:
				// Returns the AWT color wrapped by the RTColor.
				retobj = info.m_HRColor.m_ColorInstance;
				break;
	
			case LINE_ISSOLID_ID:
			{
				boolean issolid = ((info.m_HRStyle & 8) != 0);
				retobj = issolid ? Boolean.TRUE : Boolean.FALSE;
			}
				break;
			case LINE_PROGRAMMABLE_ID:
				retobj = new Boolean(info.m_Programmable);
				break;
				
			default:
				retobj = null;
	
		}

		return retobj;
	}

	public boolean setProperty(String name, Object value)
	{
		boolean handled = true;
		boolean forceupdate = false; // set to true to always issue the
										// unconditional set command.
		RTParagraphStyleInfo info = m_Editor.newParagraphStyleInfo();
		info.copy(m_Editor.getParagraphStyle());
		int mask = 0;
		int code;
		
		Integer intcode = (Integer)PropTable.get(name);
		if (intcode == null)
			return false;
		code = intcode;

		switch (code)
		{
			case LINE_NAME_ID:
				// An unchanged name returns true without sending a command, and a name rejected by
				// checkName returns false.
				if (RTPage.equalStrings((String)value, info.m_Name))
				{
					System.out
							.println("internal error, setProperty invoked with identical value");
					return true; // assume handled
				}

				if (!checkName((String)value))
					return false;

				info.m_Name = (String)value;
				mask = 1048576;
				break;
	
			case LINE_WIDTH_ID:
				info.m_HRWidth = ((Integer)value).intValue();
				mask = 65536;
				break;
	
			case LINE_WIDTH_UNITS_ID:
			{
				// Clears the units bit before OR-ing in the new value; alignment does the same
				// with mask 6. For example, style 13 set to alignment 2 gives 13 & ~6 = 9, then 9
				// | 2 = 11.
				info.m_HRStyle &= ~(1);
				info.m_HRStyle |= ((Integer)value).intValue();
				mask = 262144;
			}
				break;
	
			case LINE_HEIGHT_ID:
				info.m_HRHeight = ((Integer)value).intValue();
				mask = 131072;
				break;
	
			case LINE_ALIGNMENT_ID:
			{
				info.m_HRStyle &= ~(6);
				info.m_HRStyle |= ((Integer)value).intValue();
				// Units, alignment and solidity report the same mask because they all edit
				// m_HRStyle.
				mask = 262144;
			}
				break;
	
			case LINE_COLOR_ID:
				info.m_HRColor = new RTColor((Color)value);
				mask = 524288;
				break;
	
			case LINE_ISSOLID_ID:
			{
				boolean issolid = ((Boolean)value).booleanValue();
				if (issolid)
					info.m_HRStyle |= 8;
				else
					info.m_HRStyle &= ~(8);
				mask = 262144;
			}
				break;
			case LINE_PROGRAMMABLE_ID:
				info.m_Programmable = ((Boolean)value).booleanValue();
				mask = 2097152;
				break;
				
			default:
				handled = false;
	
		}

		if (handled)
		{
			int cmd;
			// With forceupdate false, command 1802 carries the mask and the edited copy, and
			// waitForCommand blocks until the editor finishes it.
			if (forceupdate)
				cmd = 1303;
			else
				cmd = 1802;

			int cmdid = m_Editor.doCommand(cmd, mask, 0, info);
			m_Editor.waitForCommand(cmdid);
		}

		return handled;
	}

	public String getPropertyEditorTitle()
	{
		return RTResources.getString(5);
	}

	public boolean propertyMetaDataHasChanged()
	{
		// Reports whether the editor flags property bag 2 as changed.
		return m_Editor
				.hasPropertyBagChanged(2);
	}

	public void updateControlState(PropertyEditor editor, Object cookie)
	{
		// Only the programmable control is updated, and only when a paragraph style is available.
		RTParagraphStyleInfo info = m_Editor.getParagraphStyle();
		if (info != null)
		{
			updateProgrammable(editor, cookie, info.m_Name);
		}
	}

}
