package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Hashtable;

public class RTFramePropertyBag extends RTPropertyBag {
    // property ID's for frame property bags
    public static final int FRAME_NAME_ID = 0;
    public static final int FRAME_SOURCE_ID = 1;
    public static final int FRAME_SPECIFYSIZE_ID = 2;
    public static final int FRAME_SIZE_ID = 3;
    public static final int FRAME_SIZEUNITS_ID = 4;
    public static final int FRAME_NORESIZE_ID = 5;
    public static final int FRAME_SCROLLBARS_ID = 6;
    public static final int FRAME_FRAMEBORDER_ID = 7;
    public static final int FRAME_SPECIFYMARGINS_ID = 8;
    public static final int FRAME_MARGINWIDTH_ID = 9;
    public static final int FRAME_MARGINHEIGHT_ID = 10;
    public static final int FRAME_EXTENDEDATTR_ID = 11;
    // maps property names to property ID's
    private static Hashtable PropTable = new Hashtable();

    static {
	PropTable.put("FrameName", new Integer(FRAME_NAME_ID));
	PropTable.put("FrameSource", new Integer(FRAME_SOURCE_ID));
	PropTable.put("FrameSpecifySize", new Integer(FRAME_SPECIFYSIZE_ID));
	PropTable.put("FrameSize", new Integer(FRAME_SIZE_ID));
	PropTable.put("FrameSizeUnits", new Integer(FRAME_SIZEUNITS_ID));
	PropTable.put("FrameNoResize", new Integer(FRAME_NORESIZE_ID));
	PropTable.put("FrameScrollbars", new Integer(FRAME_SCROLLBARS_ID));
	PropTable.put("FrameFrameBorder", new Integer(FRAME_FRAMEBORDER_ID));
	PropTable.put("FrameSpecifyMargins", new Integer(FRAME_SPECIFYMARGINS_ID));
	PropTable.put("FrameMarginWidth", new Integer(FRAME_MARGINWIDTH_ID));
	PropTable.put("FrameMarginHeight", new Integer(FRAME_MARGINHEIGHT_ID));
	PropTable.put("FrameExtendedAttr", new Integer(FRAME_EXTENDEDATTR_ID));
    }
    
    // constructor must have a pointer to the editor
    public RTFramePropertyBag(RTEditor ed) {
	super(ed);
    }

    // return this property bag's descriptor info ID
    protected int getDescInfoID() {
	RTiEnvironment environ = m_Editor.getEnvironment();
	return environ.getDescInfoID(9);
    }
    
    // retrieve property arguments for the property bag
    // return an AgMetaData object which is used for retrieving
    // values for dynamic enumerators, ...
    public AgMetaData getPropertyMetaData() throws AgoException {
	AgMetaData pi = super.getPropertyMetaData();
    
	// set property arguments: the source is the base webbase URL 
	Object[] arg = new Object[3];
	arg[0] = m_Editor.getBaseWebbaseURL(); 
	arg[1] = Boolean.TRUE;
	arg[2] = Boolean.TRUE;

	setPropertyArg(pi,"FrameSource",arg);
	return pi;
    }
    
    // get the property value given the property name
    public Object getProperty(String prop_name) {
	RTSubFrameInfo info = m_Editor.getSubFrameInfo();
	Object val;
	// An unknown property name makes the table lookup return null, so the cast and unboxing throw
	// rather than reaching the default branch.
	int id = ((Integer) PropTable.get(prop_name)).intValue();
	switch (id) {
	case FRAME_NAME_ID:
	    val = info.m_Name;
	    break;
	case FRAME_SOURCE_ID:
	    val = info.m_Src;
	    break;
	case FRAME_SPECIFYSIZE_ID:
	    // A size unit of 0 means no size is specified, so "specify size" is derived from the unit
	    // rather than stored separately.
	    val = (info.m_SizeUnit == 0) ? Boolean.FALSE : Boolean.TRUE;
	    break;
	case FRAME_SIZE_ID:
	    val = new Integer(info.m_Size);
	    break;
	case FRAME_SIZEUNITS_ID:
	    val = new Integer(info.m_SizeUnit);
	    break;
	case FRAME_NORESIZE_ID:
	    val = info.m_NoResize ? Boolean.TRUE : Boolean.FALSE;
	    break;
	case FRAME_SCROLLBARS_ID:
	    val = new Integer(info.m_Scrolling);
	    break;
	case FRAME_FRAMEBORDER_ID:
	    val = new Integer(info.m_FrameBorder);
	    break;
	case FRAME_SPECIFYMARGINS_ID:
	    val = new Boolean(info.m_SpecifyMargins);
	    break;
	case FRAME_MARGINWIDTH_ID:
	    val = new Integer(info.m_MarginWidth);
	    break;
	case FRAME_MARGINHEIGHT_ID:
	    val = new Integer(info.m_MarginHeight);
	    break;
	case FRAME_EXTENDEDATTR_ID:
	    // The store handed out is tied back to this bag so edits to it can be routed through
	    // setProperty.
	    RTAttributeStore attrstore;
	    if (info.m_CustomAttributes != null)
		attrstore = info.m_CustomAttributes.getAttributeStore();
	    else
		attrstore = new RTAttributeStore();
	    attrstore.setPropertyBag(this);
	    val = attrstore;
	    break;
	default:
	    val = null;
	}
	return val;
    }

    // set the property value given a property name. The change is
    // sent through the editor as a command.
    public boolean setProperty(String prop_name, Object prop_val) {
	PropertyValueEditorInfo edinfo = null;
	boolean retval = true;
	boolean forceupdate = false;
	// get a copy of current state
	RTSubFrameInfo info = new RTSubFrameInfo();
	info.copyFrom(m_Editor.getSubFrameInfo());
	if (prop_val instanceof PropertyValueEditorInfo) {
	    edinfo = (PropertyValueEditorInfo) prop_val;
	}

	// As in getProperty, an unknown name throws here before the switch runs.
	int id = ((Integer) PropTable.get(prop_name)).intValue();
	switch (id) {
	case FRAME_NAME_ID:
	    // Setting the same name again does nothing and reports success, so no command is issued.
	    if (RTPage.equalStrings((String) prop_val, info.m_Name)) { 
		System.out.println("internal error, setProperty invoked with identical value");
		return true;
	    }
	    // A rejected name returns false without sending any command.
	    if (!checkName((String) prop_val))
		return false;
	    info.m_Name = (String) prop_val;
	    break;
	case FRAME_SOURCE_ID: {
	    if (edinfo != null) {
		// When the value comes from a value editor, the edit is delegated and no command is sent
		// from here.
		editPropertyValue(2, prop_name, edinfo);
		return true;
	    } else {
		String linkurl = (String) prop_val;
		// get rid of leading and trailing spaces
		if (linkurl != null)
		    linkurl = linkurl.trim();
		// empty or null means the user wants to remove the link
		if (linkurl == null || linkurl.length() <= 0) {
		    info.m_Src = null;
		} else {
		    info.m_Src = linkurl;
		}
	    }
	    break;
	}
	case FRAME_SPECIFYSIZE_ID:
	    if (((Boolean) prop_val).booleanValue()) {
		// Turning size on always selects unit 2; turning it off resets the unit to 0, which
		// getProperty reads as "no size".
		info.m_SizeUnit = 2;
	    } else {
		info.m_SizeUnit = 0;
	    }
	    // Switching size on or off changes which controls are enabled, so the stronger update
	    // command 1327 is used.
	    forceupdate = true;
	    break;
	case FRAME_SIZE_ID:
	    info.m_Size = ((Integer) prop_val).intValue();
	    // enforce a minimum size for the unit 1
	    if (info.m_SizeUnit == 1
		&& info.m_Size < 4)
		info.m_Size = 4;
	    forceupdate = true;
	    break;
	case FRAME_SIZEUNITS_ID:
	    info.m_SizeUnit = ((Integer) prop_val).intValue();
	    break;
	case FRAME_NORESIZE_ID:
	    info.m_NoResize = ((Boolean) prop_val).booleanValue();
	    break;
	case FRAME_SCROLLBARS_ID:
	    info.m_Scrolling = ((Integer) prop_val).intValue();
	    break;
	case FRAME_FRAMEBORDER_ID:
	    info.m_FrameBorder = ((Integer) prop_val).intValue();
	    break;
	case FRAME_SPECIFYMARGINS_ID:
	    info.m_SpecifyMargins = ((Boolean) prop_val).booleanValue();
	    forceupdate = true;
	    break;
	case FRAME_MARGINWIDTH_ID:
	    info.m_MarginWidth = ((Integer) prop_val).intValue();
	    break;
	case FRAME_MARGINHEIGHT_ID:
	    info.m_MarginHeight = ((Integer) prop_val).intValue();
	    break;
	case FRAME_EXTENDEDATTR_ID: {
	    RTTag tag = new RTTag();
	    // The existing tag name is kept so the replaced attribute store stays under the same tag.
	    if (info.m_CustomAttributes != null)
		tag.setName(info.m_CustomAttributes.getName());
	    tag.setAttributeStore((RTAttributeStore) prop_val);
	    info.m_CustomAttributes = tag;
	    break;
	}
	default:
	    retval = false;
	}

	// Only a recognised property sends a command; the call blocks until the editor has finished
	// it.
	if (retval) {
	    int command;
	    if (forceupdate) {
		// 1327 is the code RTFrameUnit handles as setting sub frame properties, followed by a
		// relayout.
		command = 1327;
	    } else {
		command = 1810;
	    }
	    int trid = m_Editor.doCommand(command, 0, 0, info);
	    m_Editor.waitForCommand(trid);
	}
	
	return retval;
    }

    // the size controls are enabled only when a size is specified,
    // the margin controls only when margins are specified
    public void updateControlState(PropertyEditor ed, Object pane) {
	RTSubFrameInfo info = m_Editor.getSubFrameInfo();
	// Unit 0 is the "no size" state set by FrameSpecifySize.
	if (info.m_SizeUnit == 0) {
	    // disable size
	    ed.enableControl(pane, "FrameSize", false);
	    ed.enableControl(pane, "FrameSizeUnits", false);
	} else {
	    // enable size
	    ed.enableControl(pane, "FrameSize", true);
	    ed.enableControl(pane, "FrameSizeUnits", true);
	}
	if (!info.m_SpecifyMargins) {
	    // disable margins
	    ed.enableControl(pane, "FrameMarginHeight", false);
	    ed.enableControl(pane, "FrameMarginWidth", false);
	} else {
	    // enable margins
	    ed.enableControl(pane, "FrameMarginHeight", true);
	    ed.enableControl(pane, "FrameMarginWidth", true);
	}
    }

    // return the localized property sheet title
    public String getPropertyEditorTitle() {
	return RTResources.getString(9);
    }

    // return the extended attribute tag name
    public String getExtendedAttributeTag() {
	return "FRAME";
    }

    // return true if the given attribute name conflicts with a reserved name for extended attributes
    public boolean isReservedAttribute(String name) {
	return isStringInList(name, RTTag.m_ReservedFrameAttributes);
    }

    // determine if the property meta data has changed.  return true if it has changed,
    // otherwise return false
    public boolean propertyMetaDataHasChanged() {
        return false;
    }

}
