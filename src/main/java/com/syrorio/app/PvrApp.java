/*
 * Holds the integer ids of the application's message strings and lazily creates one shared PvIC
 * instance. getString, getImage and getImageTip all delegate to that instance, so every lookup
 * goes through the same object, built on first use.
 */
package com.syrorio.app;

public class PvrApp {
   /**
   * Message string ids.
   */
   public static final int
      APP_ID_BUILDNUMBER = 0,
      STR_FORM           = 1,
      STR_VIEW           = 2,
      ERR_CANT_FIND_FORM_OR_VIEW  = 3,
      ERROR_STARTING_SILVERCLIENT = 4,
      ERROR_LOADING_JAR_FILE      = 5,
      ERROR_CONTEXT               = 6,
      ERROR_SHOW_DOCUMENT         = 7,
      ERROR_PARSING_CACHE_SIZE    = 8,
      ERROR_NO_RMI                = 9,
      ERROR_NO_RMI_SEC            = 10,
      ERROR                       = 11,
      STR_SILVERCLIENT_TITLE      = 12,
      ERROR_INVALID_ARGS          = 13,
      ERROR_J2EECLIENT_INVALID_ARGS = 14,
      ERR_NO_JAR                  = 15,
      STRING_OK                   = 16,
      STRING_CANCEL               = 17,
      //PKCS12 auth strings
      PKCS12_FILE_LABEL           = 18,
      PKCS12_PWORD                = 19,
      PKCS12_TITLE                = 20,
      INVALID_CLIENT              = 21,
      //J2EE client strings
      J2EE_CLIENT_FILE_ERROR      = 22,
      J2EE_CLIENT_NOT_FOUND       = 23,
      //Types of clients to start
      JRunner                     = 1;

   /**
    * Shared instance behind the three lookup methods; it stays null until the first getIC call
    * creates it.
    */
   private static com.syrorio.rt.gui.PvIC m_IC = null;
   /**
    * Each lookup passes the id straight to the shared instance, so callers use the constants
    * above; JRunner has the same value 1 as STR_FORM.
    */
   public static String getString(int id){
      return getIC().getString(id);
   }
   public static java.awt.Image getImage(int num){
      return getIC().getImage(num);
   }
   public static String getImageTip(int num){
      return getIC().getImageTip(num);
   }

   /**
    * Creates the instance on the first call with a fixed path and name, and returns that same
    * instance on every later call.
    */
   public static com.syrorio.rt.gui.PvIC getIC(){
      if(null == m_IC){
         m_IC = new com.syrorio.rt.gui.PvIC("com/syrorio/app/", "PvrApp%1.123");
      }
      return m_IC;
   }
}
