/*
 * Holds integer keys for inspector resources, plus static getters that look them up through one
 * shared PvIC holder. getString, getImage and getImageTip all go through getIC, which creates the
 * holder on first use and returns that same instance on later calls. The keys therefore only mean
 * something to that one holder.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;

public class PvrInspector {
    /**
     * These are consecutive indices from 0 to 33 with no gaps or repeats, used for lookups through
     * the getters below.
     */
    public static final int ERROR						= 0;
    public static final int CANT_LOAD_IMAGE 	  		= 1;
    public static final int LOADING_IMAGE 				= 2;
    public static final int ERR_LOADING_IMAGE 			= 3;
    public static final int INVALID_URL                 = 4;
    public static final int CHOOSE_IMAGE_FILE           = 5;
    public static final int CHOOSE_SOUND_FILE           = 6;
    public static final int CHOOSE_HTML_FILE            = 7;
    public static final int GET_OBJECT_FROM             = 8;
    public static final int OBJECT_WILL_BE_UPLOADED     = 9;
    public static final int COPY_OBJECT_TO_DB           = 10;
    public static final int REFERENCE_OBJECT_URL        = 11;
    public static final int OBJECT_IMAGE                = 12;
    public static final int OBJECT_SOUND                = 13;
    public static final int OBJECT_PAGE                 = 14;
    public static final int STR_PROPERTY_EDITOR_NAME    = 15;
    public static final int STR_PROPERTY_EDITOR_VALUE   = 16;
    public static final int STR_PROPERTY_EDITOR_GROUP_TITLE
												= 17;
    public static final int DEFAULT_VALIDATION_MSG      = 18;
    public static final int PROPERTY_EDITOR_TITLE       = 19;
    public static final int PROPERTY_EDITOR_NO_SELECTION
                                                        = 20;
    public static final int STR_PROPERTY_VALUE_ERROR_TITLE
                                                        = 21;
    public static final int STR_PROPERTY_VALUE_TOO_BIG  = 22;
    public static final int STR_PROPERTY_VALUE_TOO_SMALL
                                                        = 23;
    public static final int STR_NUMERIC_PROPERTY_VALUE_INVALID
                                                        = 24;
    public static final int STR_TRUE					= 25;
    public static final int STR_FALSE					= 26;
    public static final int DELETE_BUTTON_TEXT			= 27;
    public static final int POPUP_BUTTON_TEXT 			= 28;
    public static final int LEFT_PANE_WIDTH             = 29;
    public static final int RIGHT_PANE_WIDTH            = 30;
    public static final int INDENT_SPACING              = 31;
    public static final int HEIGHT                      = 32;
    public static final int ERR_MISC                    = 33;

    /**
     * Numbered apart from the indices above, so its value of 1 equals CANT_LOAD_IMAGE; what it
     * names depends on which getter receives it.
     */
    public static final int InspectorIcon = 1;


    /**
     * Starts as null and is filled in by getIC; because it is static, every caller shares the one
     * holder.
     */
    private static PvIC m_IC = null;
    public static String getString (int index) {
       return getIC().getString(index);
    }
    public static Image getImage(int index) {
       return getIC().getImage(index);
    }
    public static String getImageTip(int index) {
       return getIC().getImageTip(index);
    }
    public static PvIC getIC() {
       // The first call builds the holder from the resource path and name pattern, and each later
       // call returns the cached holder.
       if ( m_IC == null)
        m_IC = new PvIC("com/syrorio/rt/inspector/","PvrInspector%1.123");
       return m_IC;
    }
}
