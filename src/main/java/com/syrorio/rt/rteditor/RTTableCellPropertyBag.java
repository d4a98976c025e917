/*
 * Exposes the current table cell's properties to the property inspector by name, mapping each name
 * through a static table to an id. getProperty reads the editor's current RTTableCellInfo and
 * converts fields into inspector values, filling in inherited background colours. setProperty
 * edits a copy, marks the changed group in a mask, submits it as an editor command and waits for
 * the command to finish. Both return early when the editor reports no cell info available.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.util.Hashtable;

public class RTTableCellPropertyBag extends RTPropertyBag
{
    // Table cell
    public static final int CELL_HORIZONTALALIGNMENT_ID	    = 0;
    public static final int CELL_VERTICALALIGNMENT_ID       = 1;
    public static final int CELL_HEADERCELL_ID              = 2;
    public static final int CELL_WRAPTEXT_ID                = 3;
    public static final int CELL_BGCOLOR_ID                 = 4;
    public static final int CELL_BGTRANSPARENT              = 5;
    public static final int CELL_BGIMAGE_ID                 = 6;
    public static final int CELL_EXTENDEDATTR_ID            = 7;
    public static final int CELL_NAME_ID                    = 8;
    public static final int CELL_PROGRAMMABLE_ID            = 9;
	

    /**
     * Maps inspector property names to the ids above; each of the ten id constants has exactly one
     * entry.
     */
    private static Hashtable   PropTable = new Hashtable();

	
    static
    {
        PropTable.put("Name", new Integer(CELL_NAME_ID));
        PropTable.put("Programmable", new Integer(CELL_PROGRAMMABLE_ID));
        PropTable.put("CellHorizAlignment", new Integer(CELL_HORIZONTALALIGNMENT_ID));
        PropTable.put("CellVertAlignment", new Integer(CELL_VERTICALALIGNMENT_ID));
        PropTable.put("CellHeaderCell", new Integer(CELL_HEADERCELL_ID));
        PropTable.put("CellWrapText", new Integer(CELL_WRAPTEXT_ID));
        PropTable.put("CellBGColor", new Integer(CELL_BGCOLOR_ID));
        PropTable.put("CellBGTransparent", new Integer(CELL_BGTRANSPARENT));
        PropTable.put("CellBGImage", new Integer(CELL_BGIMAGE_ID));
        PropTable.put("CellExtendedAttr", new Integer(CELL_EXTENDEDATTR_ID));
    }

    public RTTableCellPropertyBag(RTEditor ed)
    {
        super(ed);
    }

    protected int getDescInfoID()
    {
        RTiEnvironment env = m_Editor.getEnvironment();
        return env.getDescInfoID(4);
    }


    ////////////////////////////////////////////////////////////
    //
    // getPropertyMetaData -- Add args for Background Image
    //
    ////////////////////////////////////////////////////////////

	public AgMetaData getPropertyMetaData () throws AgoException
	{
        // Starts from the base metadata and attaches three arguments to the CellBGImage editor:
        // the editor's base URL and two true flags.
        AgMetaData pi = super.getPropertyMetaData();

        Object [] arg = new Object [3];
        arg[0] = m_Editor.getBaseWebbaseURL();
        arg[1] = Boolean.TRUE;
        arg[2] = Boolean.TRUE;

        setPropertyArg(pi, "CellBGImage", arg);

        return pi;
    }


    ////////////////////////////////////////////////////////////
    //
    // getProperty
    //
    ////////////////////////////////////////////////////////////
    public Object getProperty(String name)
    {
        if (!m_Editor.isTableCellInfoAvailable())
            return null;

        Object retobj;
        RTTableCellInfo ci = m_Editor.getTableCellInfo();
        // The name is resolved to its id before the switch.
        int propertyID = ((Integer)PropTable.get(name)).intValue();

        switch (propertyID)
        {
            case CELL_NAME_ID:
                retobj = ci.m_Name;
                break;
            
            case CELL_PROGRAMMABLE_ID:
                retobj = new Boolean(ci.m_Programmable);
                break;

            case CELL_HORIZONTALALIGNMENT_ID:
                retobj = new Integer(ci.m_HorizontalAlignment);
                break;

            case CELL_VERTICALALIGNMENT_ID:
                retobj = new Integer(ci.m_VerticalAlignment);
                break;

            case CELL_HEADERCELL_ID:
                retobj = ci.m_HeaderCell ? Boolean.TRUE : Boolean.FALSE;
                break;

            case CELL_WRAPTEXT_ID:
                // The inspector shows wrapping, so the stored no-wrap flag is inverted.
                retobj = ci.m_NoWrapText ? Boolean.FALSE : Boolean.TRUE;
                break;

            case CELL_BGCOLOR_ID:
                // Without a cell colour the displayed colour is inherited from the table, then the
                // page, then white; e.g. with no colour on cell, table or page the inspector shows
                // white.
                if (ci.m_BackgroundColor != null)
                    retobj = ci.m_BackgroundColor.m_ColorInstance;
                else
                {    
                    // get parent table bg color
                    RTTableInfo ti = m_Editor.getTableInfo();
                    if (ti.m_BackgroundColor != null)
                        retobj = ti.m_BackgroundColor.m_ColorInstance;
                    else
                    {
                        // default is global bg color
                        RTPageInfo pi = m_Editor.getPageInfo();
                        RTColor c = pi.m_BackgroundColor;
                        if (c == null)
                            c = RTColor.WHITE;
                        retobj = c.m_ColorInstance;
                    }
                }
                break;

            case CELL_BGTRANSPARENT:
                // Transparent only when neither a colour nor an image URL is set.
                if (ci.m_BackgroundColor == null && ci.m_BackgroundImageURL == null)
                    retobj = Boolean.TRUE;
                else
                    retobj = Boolean.FALSE;
                break;

            case CELL_BGIMAGE_ID:
                retobj = ci.m_BackgroundImageURL;
                break;

            case CELL_EXTENDEDATTR_ID:
                RTAttributeStore store;
                // Without custom attributes an empty store is returned; either way the store is
                // bound to this bag first.
                if (ci.m_CustomAttributes != null)
                    store = ci.m_CustomAttributes.getAttributeStore();
                else
                    store = new RTAttributeStore();

                store.setPropertyBag(this);
                retobj = store;
                break;

            default:
                retobj = null;
                break;
        }

        return retobj;
    }

    ////////////////////////////////////////////////////////////
    //
    // setProperty
    //
    ////////////////////////////////////////////////////////////
    
    public boolean setProperty(String name, Object newValue)
    {        
        // Table cell
        int table_cell_mask = 0;
        PropertyValueEditorInfo property = null;
        boolean error = false;
        boolean need_update = false;

        // A copy is edited so that the editor's cell info stays unchanged until the command runs.
        RTTableCellInfo tableCellInfo = new RTTableCellInfo();

        if (!m_Editor.isTableCellInfoAvailable())
            return false;

        tableCellInfo.copyFrom(m_Editor.getTableCellInfo());

        if (newValue instanceof PropertyValueEditorInfo)
            property = (PropertyValueEditorInfo)newValue;

        int propertyID = ((Integer)PropTable.get(name)).intValue();
        
        switch (propertyID)
        {
            case CELL_NAME_ID:
                // An unchanged name returns true without a name check or a command.
                if (RTPage.equalStrings((String)newValue, tableCellInfo.m_Name))
                {
                    System.out.println("internal error, setProperty invoked with identical value");
                    return true;
                }

                // A rejected name returns false and nothing is sent.
                if (!checkName((String)newValue))
                    return false;

                tableCellInfo.m_Name = (String)newValue;
                table_cell_mask |= RTTableCellInfo.NAME;
                break;

            case CELL_PROGRAMMABLE_ID:
                tableCellInfo.m_Programmable = ((Boolean)newValue).booleanValue();
                table_cell_mask |= RTTableCellInfo.PROGRAMMABLE;
                break;

            case CELL_HEADERCELL_ID:
                tableCellInfo.m_HeaderCell = ((Boolean)newValue).booleanValue();
                table_cell_mask |= RTTableCellInfo.HEADERCELL;
                break;

            case CELL_HORIZONTALALIGNMENT_ID:
                tableCellInfo.m_HorizontalAlignment = ((Integer)newValue).intValue();
                table_cell_mask |= RTTableCellInfo.HORIZONTALALIGNMENT;
                break;

            case CELL_VERTICALALIGNMENT_ID:
                tableCellInfo.m_VerticalAlignment = ((Integer)newValue).intValue();
                table_cell_mask |= RTTableCellInfo.VERTICALALIGNMENT;
                break;

            case CELL_WRAPTEXT_ID:
                // The inspector's wrap flag is inverted back into the stored no-wrap flag.
                tableCellInfo.m_NoWrapText = !((Boolean)newValue).booleanValue();
                table_cell_mask |= RTTableCellInfo.NOWRAPTEXT;
                break;

            case CELL_BGCOLOR_ID:
                // Choosing a colour clears any image URL; both fields go under the BACKGROUND bit.
                tableCellInfo.m_BackgroundColor = new RTColor((Color)newValue);
                tableCellInfo.m_BackgroundImageURL = null;
                table_cell_mask |= RTTableCellInfo.BACKGROUND;
                need_update = true;
                break;

            case CELL_BGTRANSPARENT:
                // True clears both colour and image; false copies the inherited colour (table,
                // then page, then white) into the cell, so it looks the same but now owns the
                // colour.
                if (((Boolean)newValue).booleanValue())
                {
                    tableCellInfo.m_BackgroundColor = null;
                    tableCellInfo.m_BackgroundImageURL = null;
                    need_update = true;
                }
                else
                {
                    // update property page with parent bg color
                    RTTableInfo ti = m_Editor.getTableInfo();
                    RTColor c = ti.m_BackgroundColor;
                    if (c == null)
                    {
                        RTPageInfo pi = m_Editor.getPageInfo();
                        c = pi.m_BackgroundColor;
                    }
                    if (c == null)
                        c = RTColor.WHITE;
                    
                    tableCellInfo.m_BackgroundColor = c;
                    tableCellInfo.m_BackgroundImageURL = null;
                    need_update = true;
                }
                table_cell_mask |= RTTableCellInfo.BACKGROUND;
                break;

            case CELL_BGIMAGE_ID:
                // An editor-info value asks for the image editor to be opened; no change is
                // submitted in that case.
                if (property != null)
                {
                    editPropertyValue(1, name, property);
                    return true;
                }

                String imageURL = (String)newValue;
                // A null or empty URL clears only the image and keeps any colour, while a
                // non-empty URL replaces the colour.
                if (imageURL != null && imageURL.length() > 0)
                {
                    tableCellInfo.m_BackgroundImageURL = imageURL;
                    tableCellInfo.m_BackgroundColor = null;
                }
                else
                {
                    tableCellInfo.m_BackgroundImageURL = null;
                }

                need_update = true;
                table_cell_mask |= RTTableCellInfo.BACKGROUND;
                break;

            case CELL_EXTENDEDATTR_ID:
                // A fresh tag keeps the old tag name, if any, and takes the new attribute store.
                RTTag wtag = new RTTag();
                if (tableCellInfo.m_CustomAttributes != null)
                    wtag.setName(tableCellInfo.m_CustomAttributes.getName());
                
                wtag.setAttributeStore((RTAttributeStore)newValue);
                tableCellInfo.m_CustomAttributes = wtag;
                table_cell_mask |= RTTableCellInfo.CUSTOMATTRIBUTES;
                break;
 

            default:
                error = true;
                break;
        }

        // Background changes use one command and every other property another; the mask tells the
        // editor which fields of the copy to apply, and the call blocks until the command
        // completes.
        if (!error)
        {
            int command;
            if (need_update)
                command = 1307;
            else
                command = 1806;

            int cmdid = m_Editor.doCommand(command, table_cell_mask, 0, tableCellInfo);
            m_Editor.waitForCommand(cmdid);
        }
        // False here comes only from an id not handled by the switch; rejected names return
        // earlier.
        return !error;
    }

    ////////////////////////////////////////////////////////////
    //
    //  getPropertyEditorTitle
    //
    ////////////////////////////////////////////////////////////
    
    public String getPropertyEditorTitle()
    {
        return RTResources.getString(4);
    }

    ////////////////////////////////////////////////////////////
    //
    //  updateControlState
    //
    ////////////////////////////////////////////////////////////
    
    public void updateControlState(PropertyEditor bagEditor, Object context)
    {
        if (!m_Editor.isTableCellInfoAvailable())
            return;

        RTTableCellInfo ci = m_Editor.getTableCellInfo();

        // Programmable-related controls are refreshed from the cell's name.
        updateProgrammable(bagEditor, context, ci.m_Name);
    }


    ////////////////////////////////////////////////////////////
    //
    //  getExtendedAttributeTag()
    //
    ////////////////////////////////////////////////////////////
    

    public String getExtendedAttributeTag()
    {
        RTTableCellInfo ci = m_Editor.getTableCellInfo();
        // Header cells report TH and others TD.
        if (ci.m_HeaderCell)
            return "TH";
        else
            return "TD";
    }


    ///////////////////////////////////////////////////////////////
    //
    //  isReservedAttribute()
    //
    ///////////////////////////////////////////////////////////////
    

    public boolean isReservedAttribute(String attributeName)
    {
        // Checks the name against RTTag's reserved table-cell attribute list.
        return isStringInList(attributeName, RTTag.m_ReservedTableCellAttributes);
    }

    public boolean propertyMetaDataHasChanged()
    {
        // Always false, so the metadata is never reported as changed.
        return false;
    }
}
