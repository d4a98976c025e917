/*
 * Exposes the currently selected image-map hotspot as named properties for a property inspector.
 * Each property name maps to an integer id through a static table. getProperty copies the editor's
 * current area into one reused RTImageMapArea and reads the matching field. setProperty fills a
 * fresh area, changes one field and sends it back with m_Editor.doCommand, then waits for that
 * command to finish. Both return null or false when the editor reports no area info.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Hashtable;

public class RTImageHotspotPropertyBag extends RTPropertyBag
{
    /**
     * Switch codes for the hotspot properties; PropTable maps each inspector property name to one
     * of these.
     */
    public static final int HOTSPOT_NAME_ID = 0;
    public static final int HOTSPOT_LINKURL_ID = 1;
    public static final int HOTSPOT_LINKFRAME_ID = 2;
    public static final int HOTSPOT_XPOS_ID = 3;
    public static final int HOTSPOT_YPOS_ID = 4;
    public static final int HOTSPOT_WIDTH_ID = 5;
    public static final int HOTSPOT_HEIGHT_ID = 6;
    public static final int HOTSPOT_PROGRAMMABLE_ID = 7;
    /**
     * Filled once by the static block below; every name passed to getProperty or setProperty must
     * be a key here, or the unboxing of the null lookup throws NullPointerException.
     */
    private static Hashtable PropTable = new Hashtable();
    static
    {
        PropTable.put("Name", new Integer(HOTSPOT_NAME_ID));
        PropTable.put("Programmable", new Integer(HOTSPOT_PROGRAMMABLE_ID));
        PropTable.put("HotspotLinkURL", new Integer(HOTSPOT_LINKURL_ID));
        PropTable.put("HotspotLinkFrame", new Integer(HOTSPOT_LINKFRAME_ID));
        PropTable.put("HotspotXPos", new Integer(HOTSPOT_XPOS_ID));
        PropTable.put("HotspotYPos", new Integer(HOTSPOT_YPOS_ID));
        PropTable.put("HotspotWidth", new Integer(HOTSPOT_WIDTH_ID));
        PropTable.put("HotspotHeight", new Integer(HOTSPOT_HEIGHT_ID));
    }
    /**
     * Field initializers run after super(editor) returns, so this relies on m_Editor being set by
     * then. The one instance is reused by every getProperty call.
     */
    private RTImageMapArea m_ImageMapArea = new RTImageMapArea(m_Editor.m_Page);

    public RTImageHotspotPropertyBag(RTEditor editor)
    {
        super(editor);
    }

    protected int getDescInfoID()
    {
        RTiEnvironment env = m_Editor.getEnvironment();
        return env.getDescInfoID(7);
    }

    /** Get meta data and override to pass arguments info */
    public AgMetaData getPropertyMetaData()
    throws AgoException
    {
        AgMetaData pi = super.getPropertyMetaData();
        Object[] arg = {
            m_Editor.getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE
        };
        // Attaches the base URL and two TRUE flags as arguments of the HotspotLinkURL property
        // only.
        setPropertyArg(pi, "HotspotLinkURL", arg);

        return pi;
    }

    /** Get the value for a property */
    public Object getProperty(String name)
    {
        RTImageMapArea info = m_ImageMapArea;
        // When no area info is available, no lookup is done and null is returned for any name.
        if (m_Editor.isImageMapAreaInfoAvailable())
        {
            m_Editor.getImageMapAreaInfo(info);
            int code = ((Integer)PropTable.get(name)).intValue();
            Object retobj;

            switch(code)
            {
              case HOTSPOT_NAME_ID:
                retobj = info.m_Name;
                break;
              case HOTSPOT_LINKURL_ID:
                retobj = info.m_Link;
                break;
              case HOTSPOT_LINKFRAME_ID:
                retobj = info.m_Target;
                break;
              case HOTSPOT_XPOS_ID:
                // Numeric and boolean fields are boxed so callers always get an Object.
                retobj = new Integer(info.m_X);
                break;
              case HOTSPOT_YPOS_ID:
                retobj = new Integer(info.m_Y);
                break;
              case HOTSPOT_WIDTH_ID:
                retobj = new Integer(info.m_Width);
                break;
              case HOTSPOT_HEIGHT_ID:
                retobj = new Integer(info.m_Height);
                break;
              case HOTSPOT_PROGRAMMABLE_ID:
                retobj = new Boolean(info.m_Programmable);
                break;
              default:
                retobj = null;
            }

            return retobj;
        }

        return null;
    }

    /** set as property and edit it */
    public boolean setProperty(String name, Object value)
    {
        PropertyValueEditorInfo edinfo = null;
        boolean handled = true;
        boolean forceupdate = false;
        // A new area on each call rather than the shared m_ImageMapArea, because this object is
        // handed to doCommand.
        RTImageMapArea info = new RTImageMapArea(m_Editor.m_Page);
        if (m_Editor.isImageMapAreaInfoAvailable())
        {
            m_Editor.getImageMapAreaInfo(info);
            if (value instanceof PropertyValueEditorInfo)
            {
                edinfo = (PropertyValueEditorInfo)value;
            }
            int code = ((Integer)PropTable.get(name)).intValue();
            switch(code)
            {
              case HOTSPOT_NAME_ID:
                 // An unchanged name returns true without sending a command. Otherwise checkName
                 // can veto the new name, and false is returned with nothing applied.
                 if (RTPage.equalStrings((String)value, info.m_Name))
                 {
                     System.out.println("internal error, setProperty invoked with identical value");
                     return true;
                 }
                 if (!checkName((String)value))
                 {
                     return false;
                 }
                 info.m_Name = (String)value;
                 break;

              case HOTSPOT_LINKURL_ID:
                 // A PropertyValueEditorInfo value opens the value editor instead of storing a
                 // URL, and returns before any command is sent.
                 if (edinfo != null)
                 {
                     editPropertyValue(2, name,
                          edinfo);
                     return true;
                 }
                 else
                 {
                    String linkurl = (String)value;
                    // An empty string is stored as null, so "" and null both clear the link.
                    if ((linkurl != null) && (linkurl.length() > 0))
                        info.m_Link = linkurl;
                    else
                        info.m_Link = null;
                 }
                 break;

              case HOTSPOT_LINKFRAME_ID:
                 info.m_Target = (String)value;
                 break;

              case HOTSPOT_XPOS_ID:
                 // Position and size values must be Integer and the programmable value Boolean;
                 // any other type throws ClassCastException.
                 info.m_X = ((Integer)value).intValue();
                 break;

              case HOTSPOT_YPOS_ID:
                 info.m_Y = ((Integer)value).intValue();
                 break;

              case HOTSPOT_WIDTH_ID:
                 info.m_Width = ((Integer)value).intValue();
                 break;

              case HOTSPOT_HEIGHT_ID:
                 info.m_Height = ((Integer)value).intValue();
                 break;

              case HOTSPOT_PROGRAMMABLE_ID:
                 info.m_Programmable = ((Boolean)value).booleanValue();
                 break;

              default:
                 handled = false;
            }

            // Imagemap changes
            if (handled)
            {
                int cmd;
                // The command code is picked by forceupdate. waitForCommand blocks until the
                // editor has applied the area, so callers read the new values after setProperty
                // returns.
                if (forceupdate)
                    cmd = 1326;
                else
                    cmd = 1809;

                int cmdid = m_Editor.doCommand(cmd, 0, 0, info);
                m_Editor.waitForCommand(cmdid);
            }

            return handled;
        }

        return false;
    }

    /** title */
    public String getPropertyEditorTitle()
    {
        return RTResources.getString(7);
    }

    public boolean propertyMetaDataHasChanged()
    {
        return false;
    }
}
