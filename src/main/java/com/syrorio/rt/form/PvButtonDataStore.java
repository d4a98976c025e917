package com.syrorio.rt.form;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

/**
    This class represents the default model designed for an
    <CODE>AgcButton</CODE> and any of it's derivatives
 */
public class PvButtonDataStore extends TreeDataStore
{
    public static final String TITLE_PROPERTY = "Title";
    public static final String IMAGE_PROPERTY = "Image";
    public static final String PRESSED_IMAGE_PROPERTY = "PressedImage";
    public static final String TOOLTIP_PROPERTY = "Tooltip";
    public static final String IDENTIFIER_PROPERTY = "Identifier";

    /**
     * With no parent cursor the store stands alone.
     */
    public PvButtonDataStore()
    {
        this(null);
    }

    public PvButtonDataStore(DataCursor parentcursor)
    {
        super(parentcursor);
    }
}
