/*
 * Names integer resource IDs for strings and images and looks them up through one shared PvIC.
 * getString, getImage and getImageTip each call getIC, which builds the PvIC on first use and
 * returns the same one afterwards, then pass the ID to the matching lookup on it. Because getIC is
 * a public static method with no arguments, PvIC.getIC(Class) can find it by reflection. So
 * PvIC.getImage("com.syrorio.rt.gui.SysImages", "Bold_u") reads the field value 26 through
 * getIndex and fetches that image.
 */
package com.syrorio.rt.gui;

import java.awt.Image;

public class SysImages {
    /**
     * String IDs 0 to 15, meant for getString. STR_YES_TO_ALL and STR_SAVECHANGES share 14 and 15
     * with HorizontalDottedLine and VerticalDottedLine below, and the lower image IDs reuse STR
     * numbers too, so only the accessor called decides which lookup an ID goes to.
     */
    public static final int STR_UNTITLED = 0;
    public static final int STR_ERROR = 1;
    public static final int STR_WARNING = 2;
    public static final int STR_NOTE = 3;
    public static final int STR_OK = 4;
    public static final int STR_CANCEL = 5;
    public static final int STR_YES = 6;
    public static final int STR_NO = 7;
    public static final int TITLE_EDITPROPERTY = 8;
    public static final int TITLE_FINDREPLACE = 9;
    public static final int TITLE_FIND = 10;
    public static final int TITLE_INSERTIMAGE = 11;
    public static final int TITLE_INSERTLINK = 12;
    public static final int ERROR_STRING_NOT_FOUND = 13;
    public static final int STR_YES_TO_ALL = 14;
    public static final int STR_SAVECHANGES = 15;
    /**
     * Image IDs, declared out of numeric order. Names ending _u and _d come in pairs with the _u
     * value even and the _d value one higher, as with Bold_u 26 and Bold_d 27. A new pair needs
     * two free numbers, checked against the whole list since the order gives no hint.
     */
    public static final int InsertCircHotSpot_u = 60;
    public static final int InsertImage_u = 56;
    public static final int VDistribute_u = 84;
    public static final int HorizontalDottedLine = 14;
    public static final int TabPanel_d = 89;
    public static final int LayoutAlignRight_d = 73;
    public static final int Underline_u = 30;
    public static final int InsertLink_u = 66;
    public static final int Bold_u = 26;
    public static final int InsertCircHotSpot_d = 61;
    public static final int InsertImage_d = 57;
    public static final int VDistribute_d = 85;
    public static final int ImageDropDown_u = 96;
    public static final int ImageCheckUnchecked = 6;
    public static final int InsertTable_u = 50;
    public static final int InsertLink_d = 67;
    public static final int Underline_d = 31;
    public static final int Bold_d = 27;
    public static final int ImageDropDown_d = 97;
    public static final int ImageRadioUncheckedDisabled = 12;
    public static final int HDistribute_u = 82;
    public static final int InsertTableRow_u = 52;
    public static final int AlignLeft_u = 36;
    public static final int InsertTable_d = 51;
    public static final int BorderHVL = 21;
    public static final int PlugIn_u = 94;
    public static final int InsertLine_u = 62;
    public static final int InsertRectHotSpot_u = 58;
    public static final int HDistribute_d = 83;
    public static final int BorderHVD = 23;
    public static final int InsertTableRow_d = 53;
    public static final int AlignLeft_d = 37;
    public static final int PlugIn_d = 95;
    public static final int InsertObject_u = 64;
    public static final int InsertLine_d = 63;
    public static final int InsertRectHotSpot_d = 59;
    public static final int SizeDown_u = 34;
    public static final int Construction = 3;
    public static final int Applet_u = 92;
    public static final int VerticalDottedLine = 15;
    public static final int InsertObject_d = 65;
    public static final int SizeDown_d = 35;
    public static final int LayoutAlignLeft_u = 70;
    public static final int LayoutAlignTop_u = 74;
    public static final int Applet_d = 93;
    public static final int BulletList_u = 42;
    public static final int InsertTableCol_u = 54;
    public static final int Clouds = 2;
    public static final int LayoutAlignLeft_d = 71;
    public static final int BorderVL = 19;
    public static final int LayoutAlignTop_d = 75;
    public static final int BorderVD = 17;
    public static final int IncIndent_u = 46;
    public static final int BulletList_d = 43;
    public static final int LayoutRegion_u = 86;
    public static final int NumberList_u = 44;
    public static final int InsertTableCol_d = 55;
    public static final int SizeUp_u = 32;
    public static final int ImageRadioCheckedDisabled = 11;
    public static final int IncIndent_d = 47;
    public static final int LayoutRegion_d = 87;
    public static final int NumberList_d = 45;
    public static final int ImageCheckCheckedDisabled = 7;
    public static final int Popup = 13;
    public static final int SizeUp_d = 33;
    public static final int ImageNotFound = 1;
    public static final int AlignRight_u = 40;
    public static final int AlignCenter_u = 38;
    public static final int Italic_u = 28;
    public static final int LayoutAlignCenter_u = 78;
    public static final int ImageRadioUnchecked = 10;
    public static final int ImageCheckUncheckedDisabled = 8;
    public static final int BorderVVL = 22;
    public static final int AlignRight_d = 41;
    public static final int LayoutAlignMiddle_u = 80;
    public static final int AlignCenter_d = 39;
    public static final int BorderHL = 20;
    public static final int Italic_d = 29;
    public static final int LayoutAlignCenter_d = 79;
    public static final int BorderVVD = 24;
    public static final int DecIndent_u = 48;
    public static final int BorderHD = 18;
    public static final int ActiveX_u = 90;
    public static final int ImageRadioChecked = 9;
    public static final int LayoutAlignBottom_u = 76;
    public static final int Find_u = 68;
    public static final int ImageCheckChecked = 5;
    public static final int LayoutAlignMiddle_d = 81;
    public static final int DecIndent_d = 49;
    public static final int TabPanel_u = 88;
    public static final int ActiveX_d = 91;
    public static final int LayoutAlignRight_u = 72;
    public static final int LayoutAlignBottom_d = 77;
    public static final int Find_d = 69;
    /**
     * Shared by every static accessor here; null until getIC is first called.
     */
    private static PvIC m_IC;



    /**
     * Each accessor reaches the resource manager only through getIC(), so the first call to any of
     * them creates it.
     */
    public static String getString(int resourceid) {
        return getIC().getString(resourceid);
    }


    public static Image getImage(int resourceid) {
        return getIC().getImage(resourceid);
    }


    public static String getImageTip(int resourceid) {
        return getIC().getImageTip(resourceid);
    }


    /**
     * Builds the PvIC once from a package path and resource name through PvIC's (String, String)
     * constructor, which passes both to AgoRsrcMgr; later calls return the stored instance.
     */
    public static PvIC getIC() {
        if (null == m_IC) {
           m_IC = new PvIC("com/syrorio/rt/gui/", "SysImages%1.123");
        }
        return m_IC;
    }
}
