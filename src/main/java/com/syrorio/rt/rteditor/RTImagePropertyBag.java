/*
 * Exposes the editor's current image as named properties for a property inspector, turning names
 * into codes through a static table. getProperty reads fields of the editor's RTImageInfo and
 * boxes primitives. setProperty changes one field on a copy of that info and sends the copy to the
 * editor as a command, waiting for it to finish. updateControlState enables the width and height
 * controls only while the image's explicit-size flag is set.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Hashtable;

public class RTImagePropertyBag extends RTPropertyBag {
    /**
     * These codes are the values in PropTable and the switch cases in getProperty and setProperty,
     * so all three must match.
     */
    public static final int IMAGE_NAME_ID = 0;
    public static final int IMAGE_SOURCE_ID = 1;
    public static final int IMAGE_LINKURL_ID = 2;
    public static final int IMAGE_LINKFRAME_ID = 3;
    public static final int IMAGE_ALIGNMENT_ID = 4;
    public static final int IMAGE_BORDERSIZE_ID = 5;
    public static final int IMAGE_HORIZSPACE_ID = 6;
    public static final int IMAGE_VERTSPACE_ID = 7;
    public static final int IMAGE_SPECIFYSIZE_ID = 8;
    public static final int IMAGE_WIDTH_ID = 9;
    public static final int IMAGE_HEIGHT_ID = 10;
    public static final int IMAGE_EXTENDEDATTR_ID = 11;
    public static final int IMAGE_PROGRAMMABLE_ID = 12;
    public static final int IMAGE_MOUSEOVERSRC_ID = 13;

    /**
     * Maps property names to Integer codes; one table serves all instances and is filled once in
     * the static block.
     */
    private static Hashtable PropTable;

    public RTImagePropertyBag(RTEditor ed) {
        super(ed);
        
    }
    
    protected int getDescInfoID() {
        RTiEnvironment env = m_Editor.getEnvironment();
        return env.getDescInfoID(6);
    }
    
    /**
     * The same three-element argument, the editor's base web URL and two TRUE flags, is set on
     * each of the three URL-valued properties and shares one array.
     */
    public AgMetaData getPropertyMetaData() throws AgoException {
        AgMetaData pi = super.getPropertyMetaData();
        Object[] arg = new Object[3];
        arg[0] = m_Editor.getBaseWebbaseURL();
        arg[1] = Boolean.TRUE;
        arg[2] = Boolean.TRUE;
        setPropertyArg(pi,"ImageSource",arg);
        setPropertyArg(pi,"ImageLinkURL",arg);
        setPropertyArg(pi,"ImageMouseOverSrc",arg);
        return pi;
    }
    
	/**
	 * Returns null when the editor has no image info or the name is not in PropTable; otherwise
	 * the field for the name's code, with numbers and flags boxed.
	 */
	public Object getProperty(String name) {
        if (m_Editor.isImageInfoAvailable()) {
            RTImageInfo info = m_Editor.getImageInfo();
            Integer intcode = (Integer)PropTable.get(name);
            if (intcode == null) {
                return null;
            }
            int code = ((Integer)intcode).intValue();
            Object retobj;
            switch (code) {
                case IMAGE_NAME_ID: {
                    retobj = info.m_Name;
                    break;
                }
                case IMAGE_SOURCE_ID: {
                    retobj = info.m_URL;
                    break;
                }
                case IMAGE_LINKURL_ID: {
                    retobj = info.m_DefaultLink;
                    break;
                }
                case IMAGE_LINKFRAME_ID: {
                    retobj = info.m_DefaultLinkTarget;
                    break;
                }
                case IMAGE_ALIGNMENT_ID: {
                    int alignment = info.m_Alignment;
                    if (alignment == 0) {
                        alignment = 0;
                    }
                    retobj = new Integer(alignment);
                    break;
                }
                case IMAGE_BORDERSIZE_ID: {
                    retobj = new Integer(info.m_BorderThickness);
                    break;
                }
                case IMAGE_HORIZSPACE_ID: {
                    retobj = new Integer(info.m_HorizontalSpacing);
                    break;
                }
                case IMAGE_VERTSPACE_ID: {
                    retobj = new Integer(info.m_VerticalSpacing);
                    break;
                }
                case IMAGE_SPECIFYSIZE_ID: {
                    retobj = new Boolean(info.m_SpecifySize);
                    break;
                }
                case IMAGE_WIDTH_ID: {
                    retobj = new Integer(info.m_Width);
                    break;
                }
                case IMAGE_HEIGHT_ID: {
                    retobj = new Integer(info.m_Height);
                    break;
                }
                case IMAGE_EXTENDEDATTR_ID: {
                    RTAttributeStore store;
                    // With no custom attributes an empty store is returned; either store is bound
                    // to this bag before it is handed out.
                    if (info.m_CustomAttributes != null) {
                        store = info.m_CustomAttributes.getAttributeStore();
                    } else {
                        store = new RTAttributeStore();
                    }
                    store.setPropertyBag(this);
                    retobj = store;
                    break;
                }
                case IMAGE_PROGRAMMABLE_ID: {
                    retobj = new Boolean(info.m_Programmable);
                    break;
                }
                case IMAGE_MOUSEOVERSRC_ID: {
                    retobj = info.m_MouseOverSrc;
                    break;
                }
                default: {
                    retobj = null;
                    break;
                }
            }
            return retobj;
        }
		return null;
	}
	
    
    /**
     * Edits a copy of the editor's info, or of a fresh RTImageInfo when none is available, so
     * nothing changes until the command runs. Unknown or rejected names return false; an editor
     * request in value is handed to editPropertyValue and returns true without sending a command.
     */
    public boolean setProperty(String name, Object value) {
        PropertyValueEditorInfo edinfo = null;
        boolean handled = true;
        boolean forceupdate = false;
        
        RTImageInfo info = new RTImageInfo();
        if (m_Editor.isImageInfoAvailable()) {
            info.copyFrom(m_Editor.getImageInfo());
        }
        
        if (value instanceof PropertyValueEditorInfo) {
            edinfo = (PropertyValueEditorInfo)value;
        }
        
       	Integer intcode = (Integer)PropTable.get(name);
    	if (intcode == null) {
            return false;
    	}
    	int code = ((Integer)intcode).intValue();
   
    	switch (code) {
    		case IMAGE_NAME_ID: {
                // Setting the current name again returns true without sending a command.
                if (RTPage.equalStrings((String)value,info.m_Name)) {
                    System.out.println("internal error, setProperty invoked with identical value");
                    return true;
                }
                // A name that checkName rejects returns false and leaves the image unchanged.
                if (!checkName((String)value)) {
                    return false;
                }
    			info.m_Name = (String)value; 
    			break;
    		}
    		case IMAGE_SOURCE_ID: {
                if (edinfo != null) {
                    editPropertyValue(1,name,edinfo);
                    return true;
                }
                String imageurl = (String)value;
                // An empty string is stored as null, so "" clears the source; the mouse-over
                // source below is stored exactly as given.
                if (imageurl != null && imageurl.length() > 0) {
    			    info.m_URL = (String)value; 
                } else {
                    info.m_URL = null;
                }
    			break;
    		}
    		case IMAGE_LINKURL_ID: {
                if (edinfo != null) {
                    editPropertyValue(2,name,edinfo);
                    return true;
                }
                String linkurl = (String)value;
                if (linkurl != null && linkurl.length() > 0) {
    			    info.m_DefaultLink = (String)value; 
                } else {
                    info.m_DefaultLink = null;
                }
    			break;
    		}
    		case IMAGE_LINKFRAME_ID: {
    			info.m_DefaultLinkTarget = (String)value; 
    			break;
    		}
    		case IMAGE_ALIGNMENT_ID: {
    			// Numeric and flag properties expect Integer or Boolean values; any other type
    			// makes the cast throw.
    			info.m_Alignment = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_BORDERSIZE_ID: {
    			info.m_BorderThickness = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_HORIZSPACE_ID: {
    			info.m_HorizontalSpacing = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_VERTSPACE_ID: {
    			info.m_VerticalSpacing = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_SPECIFYSIZE_ID: {
    			info.m_SpecifySize = ((Boolean)value).booleanValue(); 
    			forceupdate = true;
    			break;
    		}
    		case IMAGE_WIDTH_ID: {
    			info.m_Width = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_HEIGHT_ID: {
    			info.m_Height = ((Integer)value).intValue(); 
    			break;
    		}
    		case IMAGE_EXTENDEDATTR_ID: {
                // Builds a new tag that keeps the old tag's name and takes the supplied store,
                // replacing the old tag in the copy.
                RTTag tag = new RTTag();
                if (info.m_CustomAttributes != null) {
                    tag.setName(info.m_CustomAttributes.getName());
                }
                tag.setAttributeStore((RTAttributeStore)value); 
                info.m_CustomAttributes = tag;
                break;
            }
            case IMAGE_PROGRAMMABLE_ID: {
                info.m_Programmable = ((Boolean)value).booleanValue();
                break;
            }
            case IMAGE_MOUSEOVERSRC_ID: {
                if (edinfo != null) {
                    editPropertyValue(1,name,edinfo);
                    return true;
                }
                info.m_MouseOverSrc = (String)value;
                break;
            }
    		default: {
                handled = false;
    			break;
    		}
    	}
        // forceupdate, set only by the explicit-size flag, picks command 1304 instead of 1803;
        // waitForCommand blocks until the command with that id has run, so callers see the new
        // state.
        if (handled) {
            int cmd;
            if (forceupdate) {
                cmd = 1304;
            } else {
                cmd = 1803;
            }
        
            int cmdid = m_Editor.doCommand(cmd,0,0,info);
            m_Editor.waitForCommand(cmdid);
        }
        return handled;
   }
    
    public boolean propertyMetaDataHasChanged() {
        return false;
    }
    
    /**
     * Programmable controls are refreshed for the image's name, then width and height controls are
     * enabled exactly when m_SpecifySize is true.
     */
    public void updateControlState(PropertyEditor editor,Object cookie) {
        if (!m_Editor.isImageInfoAvailable()) return;
        
        RTImageInfo info = m_Editor.getImageInfo();
        updateProgrammable(editor,cookie,info.m_Name);
                
        if (info.m_SpecifySize == false) {
            editor.enableControl(cookie,"ImageWidth",false);
            editor.enableControl(cookie,"ImageHeight",false);
        } else {
            editor.enableControl(cookie,"ImageWidth",true);
            editor.enableControl(cookie,"ImageHeight",true);
        }
    }
    
    public String getPropertyEditorTitle() {
        return RTResources.getString(6);
    }
    
    /**
     * Extended attributes are edited under the IMG tag, and names in RTTag's reserved image list
     * are refused by isReservedAttribute.
     */
    public String getExtendedAttributeTag() {
        return "IMG";
    }
    
    public boolean isReservedAttribute(String attrname) {
        return isStringInList(attrname,RTTag.m_ReservedImageAttributes);
    }
    
    static {
		// Keys must match the names used by the metadata and controls, such as "ImageSource" and
		// "ImageWidth", or lookups return null.
		PropTable = new Hashtable();
		PropTable.put("Name",new Integer(IMAGE_NAME_ID));
        PropTable.put("Programmable",new Integer(IMAGE_PROGRAMMABLE_ID));
		PropTable.put("ImageSource",new Integer(IMAGE_SOURCE_ID));
		PropTable.put("ImageLinkURL",new Integer(IMAGE_LINKURL_ID));
		PropTable.put("ImageLinkFrame",new Integer(IMAGE_LINKFRAME_ID));
		PropTable.put("ImageAlignment",new Integer(IMAGE_ALIGNMENT_ID));
		PropTable.put("ImageBorderSize",new Integer(IMAGE_BORDERSIZE_ID));
		PropTable.put("ImageHorizSpace",new Integer(IMAGE_HORIZSPACE_ID));
		PropTable.put("ImageVertSpace",new Integer(IMAGE_VERTSPACE_ID));
		PropTable.put("ImageSpecifySize",new Integer(IMAGE_SPECIFYSIZE_ID));
		PropTable.put("ImageWidth",new Integer(IMAGE_WIDTH_ID));
		PropTable.put("ImageHeight",new Integer(IMAGE_HEIGHT_ID));
		PropTable.put("ImageExtendedAttr",new Integer(IMAGE_EXTENDEDATTR_ID));
        PropTable.put("ImageMouseOverSrc",new Integer(IMAGE_MOUSEOVERSRC_ID));
    }
}
