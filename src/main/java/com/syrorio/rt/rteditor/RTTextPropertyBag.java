/*
 * Maps the text properties of an inspector tab onto the editor's current font style. getProperty
 * reads fields of the RTFontStyleInfo from m_Editor.getFontStyle(). setProperty edits a copy of
 * that style and passes the copy to m_Editor.doCommand with a bit mask naming the one changed
 * field. The static PropTable turns each property name into one of the TEXT_*_ID codes that both
 * switch statements use. Metadata is built on the superclass's, with the style and font-name
 * choice lists rebuilt on each call, and m_lastColor is the only per-instance state.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.util.Hashtable;

/**
 * RTTextPropertyBag.java
 * A class that encapsulates reading and writing of a Text Property Bag.  The property bag is basically the
 * Text tab of the Inspector.
 */
public class RTTextPropertyBag extends RTPropertyBag 
{
   /**
    * Codes used only as switch keys in getProperty and setProperty; each is reached through
    * PropTable, so a new property needs an entry there as well as a case in both switches.
    */
   public static final int TEXT_NAME_ID				= 0;
   public static final int TEXT_FONTNAME_ID			= 1;
   public static final int TEXT_FONTSIZE_ID			= 2;
   public static final int TEXT_FONTSTYLE_ID			= 3;
   public static final int TEXT_COLOR_ID				= 4;
   public static final int TEXT_COLOR_USEDEFAULT_ID	= 5;
   public static final int TEXT_BOLD_ID				= 6;
   public static final int TEXT_ITALIC_ID			= 7;
   public static final int TEXT_UNDERLINE_ID			= 8;
   public static final int TEXT_STRIKETHROUGH_ID		= 9;
   public static final int TEXT_BLINK_ID				= 10;
   public static final int TEXT_SUPERSCRIPT_ID		= 11;
   public static final int TEXT_SUBSCRIPT_ID			= 12;
   public static final int TEXT_ANCHOR_ID			= 13;
   public static final int TEXT_ANCHORTARGET_ID		= 14;
   public static final int TEXT_PROGRAMMABLE_ID 		= 15;

   /**
    * Property name to Integer code; a name not present makes getProperty return null and
    * setProperty return false.
    */
   private static Hashtable	PropTable	= new Hashtable();

   static
   {
      PropTable.put("TextFontName",			new Integer(TEXT_FONTNAME_ID));
      PropTable.put("TextFontSize",			new Integer(TEXT_FONTSIZE_ID));
      PropTable.put("TextFontStyle",		new Integer(TEXT_FONTSTYLE_ID));
      PropTable.put("TextColor",				new Integer(TEXT_COLOR_ID));
      PropTable.put("TextColorUseDefault",	new Integer(TEXT_COLOR_USEDEFAULT_ID));
      PropTable.put("TextBold",				new Integer(TEXT_BOLD_ID));
      PropTable.put("TextItalic",			new Integer(TEXT_ITALIC_ID));
      PropTable.put("TextUnderline",		new Integer(TEXT_UNDERLINE_ID));
      PropTable.put("TextStrikethrough",	new Integer(TEXT_STRIKETHROUGH_ID));
      PropTable.put("TextBlink",			new Integer(TEXT_BLINK_ID));
      PropTable.put("TextSuperscript",		new Integer(TEXT_SUPERSCRIPT_ID));
      PropTable.put("TextSubscript",		new Integer(TEXT_SUBSCRIPT_ID));
      PropTable.put("TextAnchor",			new Integer(TEXT_ANCHOR_ID));
      PropTable.put("TextAnchorTarget",		new Integer(TEXT_ANCHORTARGET_ID));
      PropTable.put("Name",				new Integer(TEXT_NAME_ID));
      PropTable.put("Programmable",			new Integer(TEXT_PROGRAMMABLE_ID));

   }

   /**
    * Labels for the fixed font choices, parallel to FONTS by index; both arrays must keep the same
    * length because setFontNameList walks FONTNAMES and indexes FONTS with the same i.
    */
   private static String[] FONTNAMES =  { "<Default>",
                                          "TimesRoman",
                                          "Helvetica",
                                          "Courier" };
   /**
    * Values stored for each FONTNAMES entry; the null at index 0 pairs with the default label, and
    * setProperty likewise clears m_Face when it receives that label.
    */
   private static String[] FONTS = { null,
                                     "TimesRoman",
                                     "Helvetica",
                                     "Courier" };

   //***********************************************************************************************
   //***** CONSTRUCTOR
   //***********************************************************************************************
   public RTTextPropertyBag(RTEditor editor)
   {
      super(editor);
   }

   protected int getDescInfoID()
   {
      RTiEnvironment env = m_Editor.getEnvironment();

      return env.getDescInfoID(2);
   }

   /**
    * Returns the Property specifications for the Editor.
    */
   public AgMetaData getPropertyMetaData()  throws AgoException
   {
      // Starts from the metadata with filled choice lists, then attaches three arguments to the
      // TextAnchor entry: the editor's base web URL and two TRUE flags.
      AgMetaData 			pi = getPropertyMetaDataHelper();
      Object 		arg[] = new Object[3];
		arg[0] = m_Editor.getBaseWebbaseURL();
		arg[1] = Boolean.TRUE;
		arg[2] = Boolean.TRUE;
      setPropertyArg(pi, "TextAnchor", arg);
      return pi;
   }

   /**
    * Returns the Property specifications for the Editor, with the style and font name lists filled in.
    */
   protected AgMetaData getPropertyMetaDataHelper()  throws AgoException
   {
      // The superclass supplies the property tree; the entries found with ids 9 and 8 receive the
      // style list and the font-name list, and each helper does nothing if its entry comes back
      // null.
      AgMetaData 		pi = super.getPropertyMetaData();
      AgMetaData 		epi = findMetaData(pi, 9);
      setStylePropertyList(epi);
      AgMetaData	fontlist = findMetaData(pi, 8);
      setFontNameList(fontlist);
      return pi;
   }

   public Object getProperty(String name)
   {
      Object					retobj;
      RTFontStyleInfo		info;

      // Read on every call, so each result reflects the editor's font style at the moment of the
      // call.
      info = m_Editor.getFontStyle();
      Integer					intcode;

      intcode = (Integer)PropTable.get(name);
      if (intcode == null) 
      {
         return null;
      }
      int				code;

      code = intcode.intValue();
      switch (code)
      {
      case TEXT_NAME_ID	:
         retobj = info.m_Name;
         break;
      case TEXT_FONTSTYLE_ID	:
         retobj = info.m_Template;
         break;
      case TEXT_FONTSIZE_ID 	:
         // A size of 0 is reported as null, so 0 never reaches the caller as a number.
         if (info.m_Size != 0) 
         {
            retobj = new Integer(info.m_Size);
         }
         else 
         {
            retobj = null;
         }
         break;
      case TEXT_COLOR_ID 	:
         {
            // With no explicit color the page's base font color is returned instead, so the caller
            // gets the page's base color rather than the unset field; TEXT_COLOR_USEDEFAULT_ID
            // reports which case applies.
            if (info.m_Color != null) 
            {
               retobj = info.m_Color.m_ColorInstance;
            }
            else 
            {
               RTPageInfo		pinfo = m_Editor.getPageInfo();

               retobj = pinfo.m_BaseFontColor.m_ColorInstance;
            }
         }
         break;
      case TEXT_COLOR_USEDEFAULT_ID :
         retobj = (info.m_Color == null) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_FONTNAME_ID :
         retobj = info.m_Face;
         break;
      case TEXT_BOLD_ID :
         retobj = (info.m_Bold) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_ITALIC_ID :
         retobj = (info.m_Italic) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_UNDERLINE_ID :
         retobj = (info.m_Underline) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_STRIKETHROUGH_ID :
         retobj = (info.m_Strikethrough) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_BLINK_ID :
         retobj = (info.m_Blink) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_SUPERSCRIPT_ID :
         retobj = (info.m_Superscript) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_SUBSCRIPT_ID :
         retobj = (info.m_Subscript) ? Boolean.TRUE : Boolean.FALSE;
         break;
      case TEXT_ANCHOR_ID :
         retobj = info.m_Anchor;
         break;
      case TEXT_ANCHORTARGET_ID :
         retobj = info.m_AnchorTarget;
         break;
      case TEXT_PROGRAMMABLE_ID	:
         retobj = new Boolean(info.m_Programmable);
         break;
      default :
         retobj = null;
         break;
      }
      return retobj;
   }

   public boolean setProperty(String name, Object value)
   {
      PropertyValueEditorInfo		edinfo = null;
      boolean						handled = true;
      // Set only by the default-color toggle, where it selects command 1302 instead of 1801 below.
      boolean						forceupdate = false;
      // Works on a fresh RTFontStyleInfo copied from the current style, so the editor's style
      // changes only through the command issued at the end. Each case edits one field and sets
      // mask to that field's single bit; for example TextBold sets m_Bold and mask 16.
      RTFontStyleInfo				info = m_Editor.newFontStyleInfo();
      int							mask = 0;

      info.copy(m_Editor.getFontStyle());
      if (value instanceof PropertyValueEditorInfo) 
      {
         edinfo = (PropertyValueEditorInfo)value;
      }
      Integer					intcode;

      intcode = (Integer)PropTable.get(name);
      if (intcode == null) 
      {
         return false;
      }

      int				code;

      code = intcode.intValue();
      switch (code)
      {
      case TEXT_NAME_ID	:
         // An unchanged name counts as handled but issues no command; a name that checkName
         // rejects returns false, also without a command.
         if (RTPage.equalStrings((String)value, info.m_Name))
         {
            System.out.println("internal error, setProperty invoked with identical value");
            return true;
         }
         else if (checkName((String)value))
         {
            info.m_Name = (String)value;
            mask = 16384;
         }
         else return false;
         break;
      case TEXT_FONTNAME_ID :
         if (value != null) 
         {
            // Choosing the label at FONTNAMES[0] stores null in m_Face, matching the null in
            // FONTS[0]; any other string is stored as given.
            if (FONTNAMES[0].equals(value)) 
            {
               info.m_Face = null;
            }
            else 
            {
               info.m_Face = (String)value;
            }
            mask = 2;
            handled = true;
         }
         break;
      case TEXT_FONTSIZE_ID :
         info.m_Size = ((Integer)value).intValue();
         // Values of zero or below are converted with toPointSize(size + 3): -1 becomes
         // toPointSize(2) and 0 becomes toPointSize(3). Positive values are stored unchanged, and
         // a non-Integer value fails the cast.
         if (info.m_Size <= 0) 
         {
            info.m_Size =  RTFontStyleInfo.toPointSize(info.m_Size + 3);
         }
         mask = 4;
         break;
      case TEXT_FONTSTYLE_ID :
         info.m_Template = (String)value;
         mask = 1;
         break;
      case TEXT_COLOR_ID :
         info.m_Color = new RTColor((Color)value);
         mask = 8;
         break;
      case TEXT_COLOR_USEDEFAULT_ID :
         // Turning the default on saves the explicit color in m_lastColor before clearing it.
         // Turning it off restores that saved color, or the page's base font color when nothing
         // was saved, then forgets the saved one. Both directions use mask 8, the same bit as
         // TextColor.
         if (((Boolean)value).booleanValue()) 
         {
            m_lastColor = info.m_Color;
            info.m_Color = null;
         }
         else 
         {
            if (m_lastColor != null) 
            {
               info.m_Color = m_lastColor;
            }
            else 
            {
               info.m_Color = m_Editor.getPage().m_PageInfo.m_BaseFontColor;
            }
            m_lastColor = null;
         }
         mask = 8;
         forceupdate = true;
         break;
      case TEXT_BOLD_ID :
         info.m_Bold = ((Boolean)value).booleanValue();
         mask = 16;
         break;
      case TEXT_ITALIC_ID  :
         info.m_Italic = ((Boolean)value).booleanValue();
         mask = 32;
         break;
      case TEXT_UNDERLINE_ID :
         info.m_Underline = ((Boolean)value).booleanValue();
         mask = 64;
         break;
      case TEXT_STRIKETHROUGH_ID :
         info.m_Strikethrough = ((Boolean)value).booleanValue();
         mask = 128;
         break;
      case TEXT_BLINK_ID  :
         info.m_Blink = ((Boolean)value).booleanValue();
         mask = 1024;
         break;
      case TEXT_SUPERSCRIPT_ID  :
         info.m_Superscript = ((Boolean)value).booleanValue();
         mask = 256;
         break;
      case TEXT_SUBSCRIPT_ID :
         info.m_Subscript = ((Boolean)value).booleanValue();
         mask = 512;
         break;
      case TEXT_ANCHOR_ID  :
         {
            // When a PropertyValueEditorInfo arrives instead of a URL, editing is delegated to
            // editPropertyValue and no style command is issued here.
            if (edinfo != null) 
            {
               editPropertyValue(2, name, edinfo);
               return true;
            }
            String 		linkurl = (String)value;

            // A null or empty URL is stored as null.
            if (linkurl != null && linkurl.length() > 0) 
            {
               info.m_Anchor = linkurl;
            }
            else 
            {
               info.m_Anchor = null;
            }
            mask = 2048;
         }
         break;
      case TEXT_ANCHORTARGET_ID :
         info.m_AnchorTarget = (String)value;
         mask = 8192;
         break;
      case TEXT_PROGRAMMABLE_ID :
         info.m_Programmable = ((Boolean)value).booleanValue();
         mask = 32768;
         break;
      default :
         handled = false;
         break;
      }
      if (handled) 
      {
         int		cmd;

         if (forceupdate) 
         {
            cmd = 1302;
         }
         else 
         {
            cmd = 1801;
         }
         int				cmdid;

         // doCommand receives the mask, 0 and the edited copy, and waitForCommand blocks on the
         // returned id before focus is moved back to the editor and before this method returns.
         cmdid = m_Editor.doCommand(cmd, mask, 0, info);
         m_Editor.waitForCommand(cmdid);
         m_Editor.requestFocus();
      }
      return handled;
   }

   public void updateControlState(PropertyEditor editor, Object cookie)
   {
      // Refreshes the programmable control from the style's name. The TextColor control is enabled
      // only when an explicit color is set, that is when the default-color flag reads false. A
      // null style leaves the controls as they are.
      RTFontStyleInfo 		info = m_Editor.getFontStyle();

      if (info != null) 
      {
         updateProgrammable(editor, cookie, info.m_Name);
         editor.enableControl(cookie, "TextColor", (info.m_Color != null));
      }
   }

   public String getPropertyEditorTitle()
   {
      return RTResources.getString(2);
   }

   /**
    * Removes the existing first child if there is one, then adds a new List child with one entry
    * per default style label. Each entry's Msg is the label and its Value is the template the
    * editor maps that label to. Replacing the first child keeps repeated calls from adding a
    * second list. A null pi is ignored.
    */
   private void setStylePropertyList(AgMetaData pi)
   {
      if (pi != null) 
      {
         AgMetaData      list;

         list = pi.getFirstChild();
         if (list != null) 
         {
            list.remove();
         }
         list = pi.addChild();
         list.setType("List");
         String[]			labels;

         labels = m_Editor.getDefaultStyleLabels(1);
         for (int i = 0; i < labels.length; ++i)
         {
            AgMetaData node = list.addChild();
            node.setValue("Msg", labels[i]);
            String template = m_Editor.getTemplateFromLabel(labels[i], 1);
            node.setValue("Value", template);
         }
      }
   }

   /**
    * The four fixed entries from FONTNAMES and FONTS come first, then each installed font name
    * with the same text as both label and value.
    */
   private void setFontNameList(AgMetaData pi)
   {
      if (pi != null) 
      {
         String[]		fontListString = RTEditor.getFontList();
         AgMetaData	list;

         list = pi.getFirstChild();
         if (list != null) 
         {
            list.remove();
         }
         list = pi.addChild();
         list.setType("List");


         for (int i = 0; i < FONTNAMES.length; ++i)
         {
            AgMetaData node = list.addChild();
            node.setValue("Msg", FONTNAMES[i]);
            node.setValue("Value", FONTS[i]);
         }
         if (fontListString != null) 
         {
            for (int i = 0; i < fontListString.length; ++i)
            {
               // Skips Java's logical font names: any name starting with one of the lowercase
               // forms, for example serif.bold, and the exact capitalized forms such as SansSerif.
               if (!fontListString[i].startsWith("serif")		&&
                   !fontListString[i].startsWith("sansserif")	&&
                   !fontListString[i].startsWith("monospaced")	&&
                   !fontListString[i].startsWith("dialog")		&&
                   !fontListString[i].startsWith("dialoginput")	&&
                   !fontListString[i].equals("Serif")			&&
                   !fontListString[i].equals("SansSerif")		&&
                   !fontListString[i].equals("Monospaced")		&&
                   !fontListString[i].equals("Dialog")			&&
                   !fontListString[i].equals("DialogInput"))
               {
                  AgMetaData node = list.addChild();
                  node.setValue("Msg", fontListString[i]);
                  node.setValue("Value", fontListString[i]);
               }
            }
         }
      }
   }

   public boolean
      propertyMetaDataHasChanged()
   {
      return false;
   }

   /**
    * Explicit color saved when the default-color flag is turned on and restored when it is turned
    * off, or null when nothing is saved. It lives on the bag, not on the font style, so it
    * persists between setProperty calls.
    */
   private RTColor	m_lastColor = null;
}
