/*
 * Exposes the editor's current paragraph style (name, template, alignment, list style,
 * programmable flag) to a property editor through string property IDs. getProperty reads the live
 * style. setProperty copies it, changes one field and issues an editor command carrying a change
 * mask, then waits for that command to finish. getPropertyMetaData fills the style choice list and
 * shows the bullet or number group to match the list type, recording the list kind in m_ListStyle.
 * setProperty and privateEvent compare the current list kind against m_ListStyle to force an
 * update or invalidate the properties.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Image;
import java.util.Hashtable;

public class RTParagraphPropertyBag extends RTPropertyBag implements AgiPrivateListener {

   /**
    * Codes that PropTable maps property names to; getProperty and setProperty switch on these
    * codes.
    */
   public static final int PARAGRAPH_NAME_ID = 0;
   public static final int PARAGRAPH_STYLENAME_ID = 1;
   public static final int PARAGRAPH_ALIGNMENT_ID = 2;
   public static final int PARAGRAPH_LISTSTYLE_ID = 3;
   public static final int PARAGRAPH_PROGRAMMABLE_ID = 4;

   /**
    * Maps property name strings to codes. A name not in the table makes getProperty return null
    * and setProperty return false.
    */
   private static Hashtable PropTable = new Hashtable();
   /**
    * List type last reported by propertyMetaDataHasChanged. Starting at -1 makes the first call
    * report a change for any other list type.
    */
   private int m_ShownListType = -1;
   /**
    * Set once the bullet items have their images, so setBulletStylePropertyList then does nothing.
    */
   private boolean m_ListImagesLoaded;

   private static final int LISTSTYLE_NONE = 0;
   private static final int LISTSTYLE_BULLET = 1;
   private static final int LISTSTYLE_NUMBER = 2;
   /**
    * List kind, one of the LISTSTYLE constants, recorded when the metadata was last set up.
    * setProperty and privateEvent compare against it to find changes that alter which properties
    * are shown.
    */
   private int m_ListStyle;

   static {
      PropTable.put("Name", new Integer(PARAGRAPH_NAME_ID));
      PropTable.put("Programmable", new Integer(PARAGRAPH_PROGRAMMABLE_ID));
      PropTable.put("ParagraphStyleName", new Integer(PARAGRAPH_STYLENAME_ID));
      PropTable.put("ParagraphAlignment", new Integer(PARAGRAPH_ALIGNMENT_ID));
      PropTable.put("ParagraphListStyle", new Integer(PARAGRAPH_LISTSTYLE_ID));
   }

   public RTParagraphPropertyBag(RTEditor ed) {
      super(ed);
      // Registers for the editor's private events so a change of list kind can invalidate the
      // shown properties.
      m_Editor.addAgiPrivateListener(this);
   }

   protected int getDescInfoID() {
      RTiEnvironment rtienv = m_Editor.getEnvironment();
      return rtienv.getDescInfoID(1);
   }

   public AgMetaData getPropertyMetaData() throws AgoException {
      // Takes the inherited metadata, fills the style choice list and sets which list style groups
      // are visible, which also updates m_ListStyle.
      AgMetaData pi = super.getPropertyMetaData();
      AgMetaData epi = findMetaData(pi, PARAGRAPH_ALIGNMENT_ID);
      setStylePropertyList(epi);
      setupListStyleProperties(pi);
      return pi;
   }

   public Object getProperty(String id_string) {
      // Reads from the editor's current paragraph style, and each call boxes the value in a new
      // wrapper object.
      RTParagraphStyleInfo style = m_Editor.getParagraphStyle();
      Integer intcode = (Integer)PropTable.get(id_string);
      if(intcode == null)
         return null;
      int code = intcode.intValue();
      Object retobj;
      switch(code) {

         case PARAGRAPH_NAME_ID:
            retobj = (String)style.m_Name;
            break;

         case PARAGRAPH_STYLENAME_ID:
            retobj = (String)style.m_Template;
            break;

         case PARAGRAPH_ALIGNMENT_ID:
            retobj = new Integer(style.m_Alignment);
            break;

         case PARAGRAPH_LISTSTYLE_ID:
            retobj = new Integer(style.m_ListStyle);
            break;

         case PARAGRAPH_PROGRAMMABLE_ID:
            retobj = new Boolean(style.m_Programmable);

            break;

         default:
            retobj = null;
      }
      return retobj;
   }

   public boolean setProperty(String id_string, Object value) {

      boolean handled = true;
      boolean forceupdate = false;

      // Works on a copy of the current style, so the command receives a style that differs only in
      // the changed field.
      RTParagraphStyleInfo style = m_Editor.newParagraphStyleInfo();
      style.copy(m_Editor.getParagraphStyle());

      int mask = 0;

      Integer intcode = (Integer)PropTable.get(id_string);
      if(intcode == null)
         return false;

      int code = intcode.intValue();
      switch(code) {

         case PARAGRAPH_NAME_ID:
            // Setting the same name returns true without issuing a command, and a name rejected by
            // checkName returns false.
            if(RTPage.equalStrings((String)value, style.m_Name))
               {
                  System.out.println("internal error, setProperty invoked with identical value");
                  return true;
               }
            if(!checkName((String)value))
               return false;
            style.m_Name = (String)value;
            // Each case sets a mask bit that identifies the single field being changed.
            mask = 1048576;
            break;

         case PARAGRAPH_STYLENAME_ID:
            style.m_Template = (String)value;
            mask = 1;
            // When a template change switches between bullet, numbered and non-list kinds,
            // forceupdate selects command 1303 instead of 1802.
            if(getListStyle(style) != m_ListStyle)
               forceupdate = true;
            break;

         case PARAGRAPH_ALIGNMENT_ID:
            style.m_Alignment = ((Integer)value).intValue();
            mask = 2;
            break;

         case PARAGRAPH_LISTSTYLE_ID:

            style.m_ListStyle = ((Integer)value).intValue();
            mask = 16384;
            break;

         case PARAGRAPH_PROGRAMMABLE_ID:
            style.m_Programmable = ((Boolean)value).booleanValue();
            mask = 2097152;
            break;

         default:
            handled = false;
            break;
      }


      if(handled)
      {
         int cmd;
         if(forceupdate) {

            cmd = 1303;
         }
         else {

            cmd = 1802;
         }

         // waitForCommand blocks until the command finishes, so the style is applied before focus
         // returns to the editor and the method returns.
         int cmdid = m_Editor.doCommand(cmd, mask, 0, style);
         m_Editor.waitForCommand(cmdid);
         m_Editor.requestFocus();
      }
      return handled;
   }

   public String getPropertyEditorTitle() {
      return RTResources.getString(1);
   }

   public void updateControlState(PropertyEditor pe, Object node) {

      RTParagraphStyleInfo style = m_Editor.getParagraphStyle();
      // The programmable control update is skipped when the editor has no paragraph style.
      if (style!=null) {
         updateProgrammable(pe, node, style.m_Name);
      }
   }

   //AgiPrivateListener
   public void privateEvent(AgoEvent evt) {
      int id = evt.getID();
      // On event ID 2, the properties are invalidated only if the current template now maps to a
      // list kind other than the recorded one.
      if(id == 2)
         if((id & 2) != 0) {

            RTParagraphStyleInfo style = m_Editor.getParagraphStyle();
            if(getListStyle(style) != m_ListStyle)
               invalidateProperties();
         }
   }

   private int getListStyle(RTParagraphStyleInfo style) {
      // Template "UL" maps to bullet, "OL" to number, and anything else, including null, to none.
      // Calling equals on the literal keeps a null template from throwing.
      String s = "UL";
      if(s.equals(style.m_Template))
         return LISTSTYLE_BULLET;
      s = "OL";
      if(s.equals(style.m_Template))
         return LISTSTYLE_NUMBER;
      return LISTSTYLE_NONE;
   }

   private void setStylePropertyList(AgMetaData epi) {
      // Replaces the first child of the given metadata with a new List whose items pair each
      // default style label (Msg) with its template (Value). Nothing happens when the metadata is
      // null.
      if(epi != null) {
         AgMetaData store = epi.getFirstChild();
         if(store != null)
            store.remove();
         store = epi.addChild();
         store.setType("List");
         String labels[] = m_Editor.getDefaultStyleLabels(2);
         AgMetaData node;
         String template;
         for(int i = 0; i < labels.length; ++i) {
            node = store.addChild();
            node.setValue("Msg", labels[i]);
            template = m_Editor.getTemplateFromLabel(labels[i], 2);
            node.setValue("Value", template);
         }
      }
   }


   private void setupListStyleProperties(AgMetaData pi) {
      AgMetaData bstyle = findMetaData(pi, 3);
      AgMetaData nstyle = findMetaData(pi, 5);
      RTParagraphStyleInfo style = m_Editor.getParagraphStyle();
      // List type 2 shows the bullet group and loads its images, type 1 shows the number group,
      // and any other type hides both groups.
      if(style.m_ListType == 2) {

         m_ListStyle = LISTSTYLE_BULLET;
         bstyle.setValue("Visibility", Boolean.TRUE);
         nstyle.setValue("Visibility", Boolean.FALSE);
         AgMetaData lpi = findMetaData(bstyle, 4);
         setBulletStylePropertyList(lpi);
      }
      else if(style.m_ListType == 1) {

         m_ListStyle = LISTSTYLE_NUMBER;
         bstyle.setValue("Visibility", Boolean.FALSE);
         nstyle.setValue("Visibility", Boolean.TRUE);
      }
      else {

         m_ListStyle = LISTSTYLE_NONE;
         bstyle.setValue("Visibility", Boolean.FALSE);
         nstyle.setValue("Visibility", Boolean.FALSE);
      }
   }

   private void setBulletStylePropertyList(AgMetaData pi) {
      if(m_ListImagesLoaded) {
         return;
      }
      // Images go only to items whose Msg is Disc, Circle or Square. If no List store exists the
      // flag stays false, so the next call tries again.
      AgMetaData store = pi.getTypedMetaData("List", false);
      if(store != null) {
         Image disc = RTResources.getImage(2);
         Image circle = RTResources.getImage(3);
         Image square = RTResources.getImage(4);
         AgMetaData item = store.getFirstChild();
         while(true) {
            if(item == null)
               break;
            String name = item.getStringValue("Msg");
            if(name.equals("Disc"))
               item.setValue("Image", disc);
            else if(name.equals("Circle"))
               item.setValue("Image", circle);
            else if(name.equals("Square"))
               item.setValue("Image", square);
            item = item.getNextMetaData();
         }
         m_ListImagesLoaded = true;
      }
   }

   public boolean propertyMetaDataHasChanged() {
      RTParagraphStyleInfo style = m_Editor.getParagraphStyle();
      // Returns true once for each change of the style's list type and records the new type, so
      // repeated calls without a change return false.
      if(m_ShownListType != style.m_ListType) {
         m_ShownListType = style.m_ListType;
         return true;
      }
      else
         return false;
   }
}
