package com.syrorio.rt.rteditor;

import java.awt.Color;
import java.util.Hashtable;

public class RTFramesetPropertyBag extends RTPropertyBag {
    // property ID's for frameset property bags
    public static final int FRAMESET_BORDERSIZE_ID = 0;
    public static final int FRAMESET_BORDERCOLOR_ID = 1;
    public static final int FRAMESET_FRAMEBORDER_ID = 2;
    // maps property names to property ID's
    private static Hashtable PropTable = new Hashtable();

    static {
	PropTable.put("FramesetBorderSize", new Integer(FRAMESET_BORDERSIZE_ID));
	PropTable.put("FramesetBorderColor", new Integer(FRAMESET_BORDERCOLOR_ID));
	PropTable.put("FramesetFrameBorder", new Integer(FRAMESET_FRAMEBORDER_ID));
    }
    
    // constructor must have a pointer to the editor
    public RTFramesetPropertyBag(RTEditor ed) {
	super(ed);
    }

    // return this property bag's descriptor info ID
    protected int getDescInfoID() {
	RTiEnvironment environ = m_Editor.getEnvironment();
	return environ.getDescInfoID(8);
    }
    
    // get the property value given the property name
    public Object getProperty(String prop_name) {
	RTFrameInfo info = m_Editor.getFrameInfo();
	Integer id;
	Object val;
	// Unknown names map to -1 so they fall to the default branch and return null or false instead
	// of throwing.
	id = (Integer) PropTable.get(prop_name);
	int intID = -1;
	if (id != null) intID = id.intValue();
	switch (intID) {
	case FRAMESET_BORDERSIZE_ID:
	    val = new Integer(info.m_SubFrameSpacing);
	    break;
	case FRAMESET_BORDERCOLOR_ID:
	    // return the color instance so as to avoid the creation of a new
	    // color every time we need the value
	    val = info.m_SpacingColor.m_ColorInstance;
	    break;
	case FRAMESET_FRAMEBORDER_ID:
	    val = new Integer(info.m_FrameBorder);
	    break;
	default:
	    val = null;
	}
	return val;
    }

    // set the property value given a property name. The change is
    // sent through the editor as a command.
    public boolean setProperty(String prop_name, Object prop_val) {
	boolean retval = true;
	// This flag is never set in this class, so the 1811 command is always used.
	boolean forceupdate = false;
	Integer id;
	// The frame info returned by the editor is changed directly and then passed with the command.
	RTFrameInfo info = m_Editor.getFrameInfo();

	id = (Integer) PropTable.get(prop_name);
	int intID = -1;
	if (id != null) intID = id.intValue();
	switch (intID) {
	case FRAMESET_BORDERSIZE_ID:
	    info.m_SubFrameSpacing = ((Integer) prop_val).intValue();
	    break;
	case FRAMESET_BORDERCOLOR_ID:
	    // The value must be a java.awt.Color; it is wrapped in a new RTColor.
	    info.m_SpacingColor = new RTColor((Color) prop_val);
	    break;
	case FRAMESET_FRAMEBORDER_ID:
	    info.m_FrameBorder = ((Integer) prop_val).intValue();
	    break;
	default:
	    retval = false;
	}

	if (retval) {
	    int command;
	    if (forceupdate) {
		command = 1310;
	    } else {
		command = 1811;
	    }
	    int trid = m_Editor.doCommand(command, 0, 0, info);
	    // wait for changes to be completed before returning
	    m_Editor.waitForCommand(trid);
	}
	
	return retval;
    }

    // return the localized property sheet title
    public String getPropertyEditorTitle() {
	return RTResources.getString(8);
    }

    // determine if the property meta data has changed.  return true if it has changed,
    // otherwise return false
    public boolean propertyMetaDataHasChanged() {
        return false;
    }
}
