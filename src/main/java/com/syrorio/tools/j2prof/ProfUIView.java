package com.syrorio.tools.j2prof;

import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoColumnText;

import java.awt.Color;

/**
 * Builds the band formats for the columns of the display.
 */

public class ProfUIView {

   /**
    * colix must be a valid index into names.
    */
   public static String getColumnPropertyName(int colix, String[] names) {
      return names[colix];
   }

   /**
    * layout needs 2 * names.length entries, laid out as width, alignment per column. For example,
    * {-200,0, 80,1} gives a 200-pixel hierarchy column followed by an 80-pixel column. Returns
    * null when names is empty.
    */
   public static AgoBandFormat
   getBandFormat(String bandname,
                 String[] names,
                 int[] layout,
                 Color bgcolor, Color textcolor,
                 boolean header) {

      int count = names.length;
      if (count < 1) return null;


      AgoBandFormat band = new AgoBandFormat(bandname);
      // one column per name; layout holds a width and an alignment for each,
      // a negative width marking the hierarchy column
      int ix = 0;
      for (int i = 0; i < count; i++) {
         int width = layout[ix++];
         int align = layout[ix++];

         String cname = names[i];
         AgoColumnText column;

         if (header) {
            // Header cells use the absolute width, so they line up with the hierarchy column's
            // width.
            column = new AgoColumnText(Math.abs(width), true, false, bgcolor,
                                       2);
            column.initColumnTextHeader(cname, null, textcolor, align);
         }
         else {
            if (width < 0) {
               column = new AgoColumnHierarchy( -width, true, false, bgcolor,
                                                  0);
               ( (AgoColumnHierarchy)column).setIndentPixels(10);
            }
            else {
               column = new AgoColumnText(width, true, false, bgcolor,
                                          0);
            }
            column.initColumnTextProperty(cname, null, textcolor, align);
         }

         band.appendColumnFormat(column);
      }
      return band;
   }
}
