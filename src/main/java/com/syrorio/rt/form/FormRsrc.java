package com.syrorio.rt.form;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;
import java.io.InputStream;

/**
    This class gives access to the localized resources used by the
    form classes of this package.
*/
public class FormRsrc
{
    /**
     * Resource IDs passed to getString, getImage and getImageTip; they index the resource table
     * and must match its order.
     */
    public static final int WIZARD_CANCEL_BUTTON_NAME           = 0;
    public static final int WIZARD_BACK_BUTTON_NAME             = 1;
    public static final int WIZARD_NEXT_BUTTON_NAME             = 2;
    public static final int WIZARD_FINISH_BUTTON_NAME           = 3;
    public static final int WIZARD_HELP_BUTTON_NAME             = 4;
    public static final int COLOR_PICKER_CUSTOM_BUTTON          = 5;

    public static final int ERROR_LOADING_FORM                  = 6;
    public static final int ERROR_INVOKING_AGENT                = 7;
    public static final int NO_RESOURCE                         = 8;
    public static final int NO_LOCAL_ACCESS                     = 9;
    public static final int INVALID_ARGUMENT                    = 10;
    public static final int INAPPROPRIATE_CALL                  = 11;
    public static final int ERR_CANT_SET_EXP_PROP               = 12;
    public static final int ERR_UNKNOWN_QUERY_TYPE              = 13;
    public static final int MISSING_QUERY                       = 14;
    public static final int CANT_RUN_AGENT                      = 15;
    public static final int ERR_DEFAULT_VALIDATION              = 16;
    public static final int ERR_POPUP                           = 17;
    public static final int VALUE_TOO_BIG                       = 18;
    public static final int VALUE_TOO_SMALL                     = 19;
    public static final int STRING_TOO_LONG                     = 20;
    public static final int STRING_TOO_SHORT                    = 21;
    public static final int ERROR_STARTING_IN_INSERT_MODE       = 22;
    public static final int MUST_INIT_FIRST                     = 23;
    public static final int MUST_SUPPORT_GOTOROOT               = 24;
    public static final int STR_COLOR_PICKER_TOOLTIP            = 25;
    public static final int STR_COLOR_PICKER_TITLE              = 26;
    public static final int ERR_SORTING_INVALID_COLUMN          = 27;
    public static final int ERR_MULTISELECT_NOT_SET             = 28;
    public static final int ERR_DEFAULT_BUTTON                  = 29;
    public static final int ERR_CANCEL_BUTTON                   = 30;

    /**
     * Shares the value 1 with WIZARD_BACK_BUTTON_NAME, so it does not belong to the same ID range.
     */
    public static final int Popup = 1;
    
    public static final String COLORPICKER_METAFILE             = "ColorPicker.mdb";

    private static PvIC m_IC;

    /**
        Retrieves a localized <CODE>String</CODE>.  Clients should pass one 
        of the defined <CODE>static</CODE> constants of this class as the ID 
        argument.

        @param      id
                        An <CODE>int</CODE> indicating which string to retrieve.
        @return     a <CODE>String</CODE> representing the desired resource.
    */
    public static String getString(int id)
    {
        return getIC().getString(id);
    }

    /**
        Retrieves an <CODE>Image</CODE>.  Clients should pass one of the 
        defined <CODE>static</CODE> constants of this class as the ID argument.

        @param      id  An <CODE>int</CODE> indicating which resource to retrieve.
        @return     an <CODE>Image</CODE> representing the desired resource.
    */
    public static java.awt.Image getImage(int id)
    {
        return getIC().getImage(id);
    }

    /**
        Retrieves the tip string of an image.  Clients should pass one of the 
        defined <CODE>static</CODE> constants of this class as the ID argument.

        @param      id  An <CODE>int</CODE> indicating which resource to retrieve.
        @return     the tip string of the desired image.
    */
    public static String getImageTip(int id)
    {
        return getIC().getImageTip(id);
    }
    
    
    public static InputStream getDataStream(String name)
    {
        return getIC().getRsrcDataStream(name);
    }

    /**
     * The resource holder is created lazily on first use and kept for later calls; the check is
     * not synchronized, so concurrent first calls may each create one.
     */
    public static PvIC getIC()
    {
        if (null == m_IC)
        {
            m_IC = new PvIC("com/syrorio/rt/form/", "FormRsrc%1.123");
        }
        return m_IC;
    }
}
