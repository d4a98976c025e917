/*
 * Integer codes for the kinds of webbase object and the designer tools, and content-type strings
 * for images, audio and bean meta.
 */
package com.syrorio.des.impl.desutil;

public class DesTypes
{
   // AMBRY types
   public static final int UNDEFINED     	= 0; // Unknown
   public static final int FORM       		= 1; 
   public static final int VIEW       		= 2;
   public static final int OBJECT       	= 3;
   public static final int PAGE        	    = 4;
   public static final int MEDIA       		= 5;
   public static final int IMAGE       		= 6;
   public static final int SOUND       		= 7;
   public static final int GENERAL       	= 8;
   public static final int JAVABEAN        	= 9;
   public static final int JAR       		= 10;
   public static final int TABLE			= 11;
   
   
   // DES types
   public static final int SERVER      	= 12;
   public static final int DATABASE		= 13;
   public static final int PACKAGE		= 14;
   public static final int RELATIONSHIP = 15;
   
   public static final int SCRIPTEDITOR		= 16;   
   public static final int DEBUGGER		= 17;
   public static final int FORMTEST		= 18;
  
/**
* Directory is set on top of an existing type. Used for displaying a package
* as if it was a directory. 
*/
   public static final int DIRECTORY = 1 << 16;		
   
   /**
   * Content types
   */
   public static String CONTENT_TYPE_GIF_IMAGE 	= "image/gif";
   public static String CONTENT_TYPE_JPEG_IMAGE 	= "image/jpeg";
   public static String CONTENT_TYPE_PNG_IMAGE 	= "image/png";
   /**
    * Only a prefix, with no subtype after the slash.
    */
   public static String CONTENT_TYPE_AUDIO 		= "audio/";
   public static String CONTENT_TYPE_BEAN 		= "application/x-silverstream-bean-meta";   
}
