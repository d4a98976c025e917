/*
 * Serves a tree of inspector rows whose cells read and write values held in a set of editable
 * property bags. Each row holds metadata such as Storage, JavaClass, MinValue and MaxValue,
 * optionally suffixed with a column index. getProperty resolves Value and StringValue names
 * through the matching Storage key against the first bag. setProperty converts text to the row's
 * class, checks limits, then writes to the bags either directly or through an undo chain. The
 * editor and undo chain are set after construction; a Value write needs the editor, since alerts
 * and the change notice go through it.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiUndoChain;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TreeDataStore;
import com.syrorio.rt.util.Undoable;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads come from the first bag only, so with several bags selected the shown value is the first
 * bag's.
 */
class PropertyDataStore extends TreeDataStore
{
   /**
    * Name prefix for a cell's text form; a digit suffix selects the column, e.g. StringValue2
    * reads through Storage2.
    */
   static final String STRING_VALUE = "StringValue";
   static final String VALUE        = "Value";
   static final String STATE        = "_STATE_";
   
   /**
    * A null or empty bag vector leaves m_firstBag null, so every Value and StringValue read then
    * returns null.
    */
   public PropertyDataStore(Vector bags, String name)
   {
      super(null);

      m_propertyBags = bags;
        
      if (bags != null && bags.size() > 0)
      {
         m_size = bags.size();
         m_firstBag = (AgiEditablePropertyBag) bags.get(0);
      }
        
      m_tviewformat = PropertyLayout.createAgoViewFormat();
      m_name = name;
   }

   public void setPropertyEditor(PropertyEditor ed)
   {
      m_editor = ed;
   }
   
   public void setUndoChain(AgiUndoChain undo)
   {
      m_undo = undo;
   }

   public String getName()
   {
      return m_name;
   }
   
   Vector getPropertyBags()
   {
      return m_propertyBags;
   }

   AgoViewFormat getAgoViewFormat()
   {
      return m_tviewformat;
   }

   /**
    * Only the unsuffixed JavaClass and SemanticDataType names are computed when the row lacks
    * them; a name like JavaClass2 goes straight to the stored row data.
    */
   public Object getProperty(DataCursor cursor, String name)
   {
      if ("JavaClass".equals(name))
         return figureOutJavaClass(cursor);

   
      if ("SemanticDataType".equals(name))
         return figureOutSemanticType(cursor);
   
      
      // Example: StringValue2 reads the key stored under Storage2, asks the first bag for it and
      // returns its toString; a missing key or value yields null.
      if (name.startsWith(STRING_VALUE))
      {
         if (m_firstBag == null)
            return null;

         String s = (String) super.getProperty(cursor, 
                                               "Storage" + getIndexPart(name));
         
         if (s == null)
            return null;
         
         Object obj = m_firstBag.getProperty(s);

         if (obj == null)
            return null;
         
         return obj.toString();
      }

      
      if (name.startsWith(VALUE))
      {
         if (m_firstBag == null)
            return null;

         String s = (String) super.getProperty(cursor, 
                                               "Storage" + getIndexPart(name));
         
         if (s == null)
            return null;
         
         Object obj = m_firstBag.getProperty(s);
         
         // A Dimension is shown as text like 640, 480, which parseDimension reads back; any other
         // value, null included, is returned as is.
         if (obj instanceof Dimension)
            return formatDimension((Dimension)obj);
         
         return obj;
      }

      return super.getProperty(cursor, name);
   }


   
   /**
    * Returns false when text can't be converted, a limit is broken, or a bag or undo step refuses
    * the write; names other than Value and StringValue are stored on the row itself.
    */
   public boolean setProperty(DataCursor cursor, String name, Object prop)
   {

      if (name.startsWith(STRING_VALUE))
      {
         // This looks up the unsuffixed JavaClass, which figureOutJavaClass may derive when the
         // row has none, and then re-enters with the matching Value name.
         String javaClass = (String) getProperty(cursor, "JavaClass");
         if ("String".equals(javaClass))
            return setProperty(cursor, VALUE + getIndexPart(name), prop);

         if ("Integer".equals(javaClass))
         {
            Integer value = AgConvert.toInteger(prop);
   
            if (value == null)
               value = Misc.getInteger(0);
   
            return setProperty(cursor, VALUE + getIndexPart(name), value);
         }

         // Unlike Integer, a failed conversion is not replaced by 0 and null is passed on.
         if ("IntegerOrNull".equals(javaClass))
         {
            Integer value = AgConvert.toInteger(prop);
   
            return setProperty(cursor, VALUE + getIndexPart(name), value);
         }

         if ("Double".equals(javaClass))
         {
            Double value = AgConvert.toDouble(prop);

            if (value == null)
               value = new Double(0);

            return setProperty(cursor, VALUE + getIndexPart(name), value);
         }

         if ("Dimension".equals(javaClass))
         {
            // Text that parseDimension can't split into two digit runs refuses the write; prop
            // must be a String here.
            Dimension value = parseDimension((String) prop);

            if (value == null)
               return false;
  
            return setProperty(cursor, VALUE + getIndexPart(name), value);
         }

         // Any other class, Boolean and Color included, is refused on this path.
         System.out.println("PropertyDataStore: setProperty(\"Value\") called on unknown class " + javaClass);
         return false;
      }

      
      if (name.startsWith(VALUE))
      {
         // The class is read with the same suffix as the name, so Value2 reads JavaClass2 from the
         // row; an unsuffixed Value goes through figureOutJavaClass instead.
         String javaClass = (String) getProperty(cursor, "JavaClass" + getIndexPart(name));

         // Non-empty text for a numeric class is test-parsed as a Double; text that fails raises
         // an alert and the write is refused, while empty text skips this check. Text like 2.5
         // passes even for Integer.
         if (("Integer".equals(javaClass) || "IntegerOrNull".equals(javaClass) || "Double".equals(javaClass))
             && (prop instanceof String) && ((String)prop).length() > 0)
         {
            try
            {
               new Double((String) prop);
            }
            catch (NumberFormatException e)
            {
               String title = PvrInspector.getString(21);
   
               String msg   = PvrInspector.getIC().getString(24);
   
               AgfAlert.showAlert(m_editor.getFrame(), title, msg);

               return false;
            }
         }

         // Convert the value to the property's class
         if ("Integer".equals(javaClass))
         {
            // A null conversion result becomes 0 for Integer and Double but stays null for
            // IntegerOrNull.
            prop = AgConvert.toInteger(prop);
                
            if (prop == null)
               prop = Misc.getInteger(0);
         }
         else if ("IntegerOrNull".equals(javaClass))
         {
            prop = AgConvert.toInteger(prop);
         }
         else if ("Double".equals(javaClass))
         {
            prop = AgConvert.toDouble(prop);

            if (prop == null)
               prop = new Double(0);
         }
         else if ("Dimension".equals(javaClass) && (prop instanceof String))
         {
            // Dimension text is parsed and the method re-enters with the Dimension, which no
            // longer matches this String test.
            Dimension value = parseDimension((String) prop);

            if (value == null)
               return false;

            return setProperty(cursor, VALUE + getIndexPart(name), value);
         }

         // Here we check the limits
         
         if (prop instanceof Number)
         {
            // Limits must be stored as Integer and are compared as ints, so with MaxValue 10 a
            // Double 10.5 is checked as 10 and accepted. A broken limit raises an alert and
            // refuses the write.
            Integer minValue = (Integer) super.getProperty(cursor, 
                                                           "MinValue" + getIndexPart(name));
            
            Integer maxValue = (Integer) super.getProperty(cursor, 
                                                           "MaxValue" + getIndexPart(name));
            
            if (minValue != null && ((Number)prop).intValue() < minValue.intValue())
            {
               String title = PvrInspector.getString(21);
                
               String msg   = PvrInspector.getIC().buildMessage(23, minValue.toString(), null);
                
               AgfAlert.showAlert(m_editor.getFrame(), title, msg);
               return false;                
            }
            
            if (maxValue != null && ((Number)prop).intValue() > maxValue.intValue())
            {
               String title = PvrInspector.getString(21);

               String msg   = PvrInspector.getIC().buildMessage(22, maxValue.toString(), null);

               AgfAlert.showAlert(m_editor.getFrame(), title, msg);
               return false;
            }
         }

         // The bag key for this column, e.g. Storage2 for Value2; the same key goes to the bags,
         // the undo step and propertyChanged.
         String s = (String) super.getProperty(cursor, 
                                               "Storage" + getIndexPart(name));
         boolean result = true;

         if (m_undo == null || (prop instanceof PropertyValueEditorInfo))
         {
            // no undo chain, or in-place edit info: set directly on the bags
            // without the undo mechanism.
            for (Iterator bags = m_propertyBags.iterator(); result && bags.hasNext(); )
            {
               AgiEditablePropertyBag bag = (AgiEditablePropertyBag) bags.next();
               // The loop stops at the first bag that returns false, leaving later bags unchanged;
               // editor info goes to the first bag only.
               result = bag.setProperty(s, prop); 
               if (prop instanceof PropertyValueEditorInfo)
                  break;
            }
            // This control state refresh is made only on the direct path.
            updateControlState(m_propertyBags, m_editor, this);
         }
         else
         {
            try 
            {
               Vector           bags       = getPropertyBags();
               AgiEditablePropertyBag   firstBag   = (AgiEditablePropertyBag) bags.get(0);
               
               // The first bag may supply its own undoable step for this key; otherwise a
               // PropertyEditorChange over all bags is used. The write happens inside m_undo.doIt,
               // and an AgoException there makes the result false.
               Undoable u = firstBag.getCustomUndoEvent(s, prop, bags, m_editor.getPropertyHelper());
               if (u == null)
                  u = new PropertyEditorChange(m_editor.getPropertyHelper(), bags, s, prop);
               m_undo.doIt(u);
            }
            catch (AgoException e)
            {
               result = false;
            }
         }
         // The editor is notified on both paths, even when the write failed.
         m_editor.propertyChanged(s);

         return result;
      }

      return super.setProperty(cursor, name, prop); 
   }

   
   private static String formatDimension(Dimension dim)
   {
      return (dim.width + ", " + dim.height);
   }
   
   /**
    * Takes the leading digit run as width, skips the following non-digits, and takes the rest as
    * height; e.g. 640 x 480 gives width 640 and height 480. Returns null when the trimmed text is
    * empty, all digits such as 640, or has no digit after the separator.
    */
   private static Dimension parseDimension(String prop)
   {
      prop = prop.trim();

      int i;
      for (i = 0; i < prop.length() && Character.isDigit(prop.charAt(i)); i++)
         ;

      if (i == prop.length())
         return null;

      String widthPart = prop.substring(0, i);

      for (; i < prop.length() && !Character.isDigit(prop.charAt(i)); i++)
         ;

      if (i == prop.length())
         return null;

      String heightPart = prop.substring(i);

      int width = AgConvert.toInt(widthPart);
      int height = AgConvert.toInt(heightPart);

      return new Dimension(width, height);
   }
   

   /**
    * Does nothing without an editor, a store or at least one bag; otherwise the first bag updates
    * its controls before the editor refreshes from the store.
    */
   private static void updateControlState(Vector propertyBags, PropertyEditor editor, PropertyDataStore ds)
   {
      if (editor != null && ds != null && propertyBags.size() > 0)
      {
         AgiEditablePropertyBag   firstBag   = (AgiEditablePropertyBag) propertyBags.get(0);
 
         firstBag.updateControlState(editor, ds);
         editor.refreshState(ds);
      }
   }
    

   void setStorageHashMap(HashMap h)
   { 
      m_storageHash = h;
   }

   HashMap getStorageHashMap()
   { 
      return m_storageHash;
   }

    
   /**
    * Strips trailing digits, e.g. MinValue12 gives MinValue; the name must hold a non-digit, since
    * the backward scan stops only at one.
    */
   String getPropertyPart(String property)
   {
      int i;

      for (i = property.length() - 1; Character.isDigit(property.charAt(i)); i--)
         ;

      return property.substring(0, i + 1);
   }

   /**
    * Returns the trailing digit run, e.g. Value12 gives 12 and Value gives an empty string, so the
    * suffix can be added to another prefix to reach the same column.
    */
   String getIndexPart(String property)
   {
      int i;

      for (i = property.length() - 1; Character.isDigit(property.charAt(i)); i--)
         ;

      return property.substring(i + 1);
   }


   /**
    * Tries the stored JavaClass, then the class mapped from SemanticDataType, then the class of
    * the stored value. Automatic returns null at once; otherwise a result still null fails the
    * assertion.
    */
   private String figureOutJavaClass(DataCursor cursor)
   {
      String javaClass = (String) super.getProperty(cursor, "JavaClass");

      if (javaClass == null)
      {
         String semanticType = (String) super.getProperty(cursor, "SemanticDataType");

         if ("Automatic".equals(semanticType))
            return null;

         if (semanticType != null)
            javaClass = semanticTypeToJavaClass(semanticType);

         if (javaClass == null)
         {
            // The stored value is read from the first bag directly, since the "Value" read formats
            // a Dimension as text.
            Object value = getStoredValue(cursor);
            if (value != null)
               javaClass = valueToJavaClass(value);
        
            Assert.isNonNull(javaClass, 
            "Can't find javaClass for name=" + getProperty(cursor, "Property Name") + " type=" + semanticType + " value=" + value + "");
         }
      }
        
      return javaClass;
   }

   /**
    * Reads the unsuffixed Storage key; null without a first bag or key.
    */
   private Object getStoredValue(DataCursor cursor)
   {
      if (m_firstBag == null)
         return null;

      String s = (String) super.getProperty(cursor, "Storage");

      if (s == null)
         return null;

      return m_firstBag.getProperty(s);
   }
  
   /**
    * Mirrors figureOutJavaClass: the stored type, else one mapped from the stored or inferred
    * class. With no Automatic case, an unmapped class reaches the assertion.
    */
   private String figureOutSemanticType(DataCursor cursor)
   {
      String semanticType = (String) super.getProperty(cursor, "SemanticDataType");

      if (semanticType == null)
      {
         String javaClass = (String) super.getProperty(cursor, "JavaClass");

         if (javaClass == null)
         {
            Object value = getStoredValue(cursor);

            if (value != null)
               javaClass = valueToJavaClass(value);
         }
         semanticType = javaClassToSemanticType(javaClass);

         Assert.isNonNull(semanticType, 
            "Can't find semantic type for name=" + getProperty(cursor, "Property Name") + " class=" + javaClass + " value=" + getProperty(cursor, "Value") + "");
      }

      return semanticType;
   }
  
   /**
    * Accepts short and fully qualified names; IntegerOrNull shares the Integer type and
    * java.awt.Font maps to AgoFontIdentifier. Null or unknown input gives null.
    */
   public static String javaClassToSemanticType(String javaClass)
   {
      if ("String".equals(javaClass) || "java.lang.String".equals(javaClass))
         return "SingleLineText";

      if ("Integer".equals(javaClass) || "java.lang.Integer".equals(javaClass) || "IntegerOrNull".equals(javaClass))
         return "Integer";

      if ("Double".equals(javaClass) || "java.lang.Double".equals(javaClass))
         return "Double";

      if ("Boolean".equals(javaClass) || "java.lang.Boolean".equals(javaClass))
         return "Boolean";

      if ("Dimension".equals(javaClass) || "java.awt.Dimension".equals(javaClass))
         return "Dimension";

      if ("Color".equals(javaClass) || "java.awt.Color".equals(javaClass))
         return "Color";
      
      else if ("AgoFontIdentifier".equals(javaClass) || "java.awt.Font".equals(javaClass))
         return "AgoFontIdentifier";

      else if ("Image".equals(javaClass) || "java.awt.Image".equals(javaClass))
         return "ImageReference";

      return null;
   }
  
   /**
    * Only text-like types map to String; every other type gives null, which in figureOutJavaClass
    * leads to the stored value check.
    */
   private static String semanticTypeToJavaClass(String semanticType)
   {
      if ("MultiLineText".equals(semanticType) || "SingleLineText".equals(semanticType))
         return "String";

      if ("ImageReference".equals(semanticType))
         return "String";

      if ("ValidationExpression".equals(semanticType))
         return "String";

      if ("TextExpression".equals(semanticType))
         return "String";

      if ("Automatic".equals(semanticType))
         return null;

      return null;
   }
  
   /**
    * Gives short names that javaClassToSemanticType accepts; a value of any other type, such as a
    * Float, gives null.
    */
   private static String valueToJavaClass(Object value)
   {
      if (value instanceof Color)
         return "Color";

      if (value instanceof AgoFontIdentifier)
         return "AgoFontIdentifier";

      if (value instanceof Boolean)
         return "Boolean";
      
      if (value instanceof String)
         return "String";

      if (value instanceof Integer)
         return "Integer";

      if (value instanceof Double)
         return "Double";

      if (value instanceof Dimension)
         return "Dimension";
      
      return null;
   }
   
   /**
    * Bags edited together; the element at index 0 is also m_firstBag.
    */
   private Vector              m_propertyBags;
   private AgiEditablePropertyBag    m_firstBag;
   private int                 m_size;
   /**
    * While null, writes go straight to the bags without undo.
    */
   private AgiUndoChain              m_undo;
   private PropertyEditor      m_editor;
   /**
    * Created by PropertyLayout; PropertyDataStoreBuilder appends a band format to it for each band
    * row.
    */
   private AgoViewFormat             m_tviewformat;
   private String              m_name;
   private HashMap             m_storageHash;

}
