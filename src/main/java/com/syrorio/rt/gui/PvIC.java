package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtCheckboxMenuItem;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.atlas.AtMenuItem;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Assert;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * Resource manager that also builds menus from menu resource data.
 */

public class PvIC extends AgoRsrcMgr {

    // Control codes for menu loader
    //
    static private final int M_MENU     = -1;    // switch to submenu
    static private final int M_END      = -2;    // end of current menu
    static private final int M_SEP      = -3;    // menu separator
    static private final int M_WINMENU  = -4;    // final insertion point for window menu
    static private final int M_EOF      = -5;    //  end of file
    static private final int M_CBMENUITEM = -6;

    private int m_index;
    private int m_menuIndex;

    public PvIC() {
        this(AGC.getRsrcUrlFromPath(null),null);
    }

    public PvIC(String inisect, String rsrcname) {
        super(inisect, rsrcname);
    }

    public PvIC(URL url, String rsrcname) {
        super(url, rsrcname);
    }

    public PvIC(URL url) {
        super(url);
    }

    public PvIC(String rsrcname) {
        super(AGC.getRsrcUrlFromIni(rsrcname),
              AGC.getStringFromIni(rsrcname + ".Rsrc"));
    }

    public boolean waitForComplete(int id, ImageObserver observer) {
        Image img;

        img = getImage(id);

        return (null == img) ? false : AtImageHelper.waitForComplete(img, observer);
    }


    /**
     * Menu titles are resource keys of the form Mt_<menuID>_<index>, where the index is the
     * position in the int array where the item starts.
     */
    private String getMenuString(int i) {
        return getRsrc("Mt_" + m_menuIndex + "_" + i, 0);
    }

    /**
     * Loads popup menu
     */

    public synchronized PopupMenu loadPopupMenu(int[] menu, int menuID, Component handler) {
        m_index = 0;
        m_menuIndex = menuID;

        PopupMenu pmenu = new PopupMenu("SilverStream");
        addMenuItems(menu, handler, pmenu);

        return pmenu;
    }

    /**
     * Loads menu bar w/ default window menu.
     */

    public synchronized MenuBar loadMenuBar(int[] menu, int menuID, Component handler, Menu windowMenu) {
        MenuBar mbar = new MenuBar();
        m_index = 0;
        m_menuIndex = menuID;

        int menuCode;

        // Reads top-level codes until M_EOF; anything other than M_WINMENU or M_MENU is rejected.
        // A missing M_EOF would read past the end of the array.
        while ((menuCode = menu[m_index]) != M_EOF) {
            switch (menuCode) {
                case M_WINMENU:     // Window Menu: add our user installed window menu

                    if (windowMenu != null)
                        mbar.add(windowMenu);
                    m_index++;
                    break;

                case M_MENU:       // Subsequent menu

                    mbar.add(getSubMenu(menu, handler));
                    break;

                default:

                    Assert.condition("Invalid Menu Resource Data");
                    return mbar;
            }
        }

        return mbar;
    }


    /**
     * gets a menu item
     */

    public synchronized Menu getSubMenu(int[] menu, Component handler) {
        // The M_MENU code's position is used as the title index, and the item list starts right
        // after it.
        String title = getMenuString(m_index++);
        Menu m = new Menu(title);

        addMenuItems(menu, handler, m);

        return m;
    }

    /**
     * Adds menu items from m_menu (the resource data) to the Menu m.
     *
     * This class uses special tags and order of parameters in resource data
     * to indicate whether the menu item is an AtCheckboxMenuItem or not.
     */

    private synchronized void addMenuItems(int[] menu, Component actionHandler, Menu m) {
        int nextID;
        boolean isCheckboxItem = false;

        while ((nextID = menu[m_index]) != M_END) {
            switch (nextID) {
                case M_CBMENUITEM:

                    isCheckboxItem = true;
                    nextID = menu[++m_index]; // the item id follows the tag
                    break;

                case M_EOF:
                case M_WINMENU:

                    Assert.condition("Invalid Menu Resource Data");
                    return;

                case M_SEP:
                    m.addSeparator();
                    ++m_index;
                    continue;

                case M_MENU:
                    m.add(getSubMenu(menu, actionHandler));
                    continue;

                default:
                    break;
            }

            // add a menu item
            String itemTitle = getMenuString(m_index++);
            int flags        = menu[m_index++];
            // The low 4 bits hold the accelerator kind, with bit 0 meaning shift; the rest is a
            // key code. Only kind 2 with a code from 'A' to 'Z' (65 to 90) becomes a shortcut. For
            // example, flags 0x413 means 'A' with shift.
            int acc          = flags & 0x0F;
            int accVal       = flags >> 4;
            MenuShortcut ms  = null;

            int mod = acc & 0x01;
            if (((acc & ~0x01) == 0x02) && (accVal >= 65) && (accVal<=90)) {
                ms = new MenuShortcut(KeyEvent.VK_A + (accVal - 65), mod != 0);
            }

            MenuItem mi;

            if (isCheckboxItem) {
                mi = AtCheckboxMenuItem.add(m, itemTitle, nextID, actionHandler);
            } else {
                mi = AtMenuItem.add(m, itemTitle, nextID, actionHandler);
            }

            if (null != ms) {
                mi.setShortcut(ms);
            }

            mi.setFont(MENU_ITEM_FONT);
            isCheckboxItem = false;
        }

        ++m_index; // Eat end of menu
    }

    /**
     * Utility.  Gets a type-safe string from the named
     * class and the specified field.
     */

    static public String getString(String clsName, String fieldname)
    throws Exception {
        Class c = Class.forName(clsName);
        return getIC(c).getString(getIndex(c, fieldname));
    }

    /**
     * Utility.  Gets a type-safe image from the named
     * class and the specified field.
     */
    static public Image getImage(String clsName, String fieldname)
    throws Exception {
        Class c = Class.forName(clsName);
        return getIC(c).getImage(getIndex(c, fieldname));
    }

    /**
     * Utility.  Gets a type-safe imageTip from the named
     * class and the specified field.
     */
    static public String getImageTip(String clsName, String fieldname)
    throws Exception {
        Class c = Class.forName(clsName);
        return getIC(c).getImageTip(getIndex(c, fieldname));
    }

    /**
     * Utility.  Gets the PvIC resource interface from the specified
     * class.
     */
    static public PvIC getIC(Class cls)
    throws Exception {
        Class [] classes = {};
        // The class must declare a public static no-argument getIC method; it is found and called
        // through reflection.
        return (PvIC)cls.getMethod("getIC", classes).invoke(null, classes);
    }

    /**
     * Utility.  Gets the numeric ID of the named field from the specified
     * class.
     */
    static public int getIndex(Class cls, String fieldname)
    throws Exception {
        // The field must be a public static int; it is read through reflection.
        return cls.getField(fieldname).getInt(null);
    }

    static public final Font MENU_ITEM_FONT = new Font("Helvetica", Font.PLAIN, 11);

} // PvIC
