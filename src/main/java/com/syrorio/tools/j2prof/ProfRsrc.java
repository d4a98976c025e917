package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.atlas.AtMenuItem;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuBar;

/**
 * The profiler's texts (bundle com/syrorio/tools/j2prof/ProfRsrc) and its menu bar.
 */
public class ProfRsrc {

   /** Labels of the commands: text CMD_METHODS + n of IProfController is text n. */
   public static final int METHODS = 0;
   public static final int CLASSES = 1;
   public static final int RESET = 2;
   public static final int SAVE = 3;
   public static final int MENU_FILE = 4;
   public static final int MENU_VIEW = 5;
   public static final int EXIT = 6;
   /** %1 classes, %2 methods */
   public static final int DATA_READ = 7;
   public static final int READING = 8;
   /** %1 classes, %2 methods */
   public static final int DATA_END = 9;
   public static final int SAVE_TITLE = 10;
   /** %1 file */
   public static final int SAVED = 11;

   private static AgoRsrcMgr m_rsrc;

   public static String getString(int id) {
      return getRsrc().getString(id);
   }

   public static String buildMessage(int id, String arg1, String arg2) {
      return getRsrc().buildMessage(id, arg1, arg2);
   }

   /** The label of a command of IProfController. */
   public static String getCommandLabel(int cmdid) {
      return getString(cmdid - IProfController.CMD_METHODS);
   }

   /**
    * The menu bar: File (save dump, reset, exit) and View (methods, classes), followed by the
    * window menu when one is given. The items send their commands to owner.
    */
   public static MenuBar getMenu(Component owner, Menu windowmenu) {
      MenuBar mb = new MenuBar();
      Menu file = new Menu(getString(MENU_FILE));
      AtMenuItem.add(file, getString(SAVE), IProfController.CMD_SAVE, owner);
      AtMenuItem.add(file, getString(RESET), IProfController.CMD_RESET, owner);
      file.addSeparator();
      AtMenuItem.add(file, getString(EXIT), AgsSubprogram.CMD_FILE_EXIT, owner);
      mb.add(file);
      Menu view = new Menu(getString(MENU_VIEW));
      AtMenuItem.add(view, getString(METHODS), IProfController.CMD_METHODS, owner);
      AtMenuItem.add(view, getString(CLASSES), IProfController.CMD_CLASSES, owner);
      mb.add(view);
      if (windowmenu != null) {
         mb.add(windowmenu);
      }
      return mb;
   }

   private static synchronized AgoRsrcMgr getRsrc() {
      if (m_rsrc == null) {
         m_rsrc = new AgoRsrcMgr("com/syrorio/tools/j2prof/", "ProfRsrc%1.123");
      }
      return m_rsrc;
   }
}
