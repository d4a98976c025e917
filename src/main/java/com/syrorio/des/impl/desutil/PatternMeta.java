/*
 * Loads pattern description metadata lazily and caches each result in a static field.
 * getPatternMeta(char) maps a type code to one of five files, and getAllPatternMeta reads a
 * combined file. The private loader finds the file as a system resource, parses it, and returns a
 * node two levels below the parsed root. Any failure gives null, which leaves the cache empty, so
 * later calls try to load again. The caches have no locking, so concurrent first calls may each
 * load the file.
 */
package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;

import java.io.InputStream;

/**
 * This class is used to reference the patterns. It has methods
 * to read and access the pattern description files. The pattern
 * description files are not normally read by the users of this
 * class.
 */
public class PatternMeta 
{
   public static AgMetaData getAllPatternMeta()
   {
       if (m_allPatterns == null) {
           m_allPatterns = getPatternMeta("AllPatterns.mdb"); // $$I18N
       }
       return m_allPatterns;
   }
       
   public static AgMetaData getPatternMeta(char type)
   {
      // Several codes share one cache; for example 'i' and 'l' both return the integer patterns
      // node, and any unlisted code returns null.
      switch (type) {
      case 'B':
      case 'i':
      case 's':
      case 'l':
         if (m_integerPatterns == null) {
            m_integerPatterns = getPatternMeta("IntegerPatterns.mdb");
         }
         return m_integerPatterns;
      case 'N':
      case 'f':
      case 'd':
         if (m_floatingPointPatterns == null) {
            m_floatingPointPatterns = getPatternMeta("FloatingPointPatterns.mdb");
         }
         return m_floatingPointPatterns;
      case 'D':
         if (m_datePatterns == null) {
            m_datePatterns = getPatternMeta("DatePatterns.mdb");
         }
         return m_datePatterns;
      case 't':
         if (m_timePatterns == null) {
            m_timePatterns = getPatternMeta("TimePatterns.mdb");
         }
         return m_timePatterns;
      case 'T':
         if (m_timestampPatterns == null) {
            m_timestampPatterns = getPatternMeta("TimestampPatterns.mdb");
         }
         return m_timestampPatterns;
      }
      return null;
   }

   private static AgMetaData getPatternMeta(String filename)
   {
      InputStream is = null;
      try {
         // The configured directory is joined directly to the file name, so it must end with a
         // slash.
         String dir = AGC.getStringFromIni("CodeGen.PatternDescFiles", "com/syrorio/des/impl/desutil/");
         // Use a system resource so the mdb files 
         // can be included as resources in a jar file. 
         is = ClassLoader.getSystemResourceAsStream(dir+filename);
         if (is != null) {
            AgMetaData meta = MetaDataParser.fromStreamNE(is);
            if (meta != null) {
               // If the parsed tree has no child at either of the two levels, the method returns
               // null.
               meta = meta.getFirstChild();
               if (meta != null) {
                  return meta.getFirstChild();
               }
            }
         }
      }
      catch (Exception ex) {
      }
      finally {
         // A failure to close is ignored so it cannot replace the result being returned.
         if (is != null) { try { is.close(); } catch(Exception ex) {} }
      }
      return null;
   }

   private static AgMetaData m_allPatterns;
   private static AgMetaData m_timestampPatterns;
   private static AgMetaData m_timePatterns;
   private static AgMetaData m_datePatterns;
   private static AgMetaData m_integerPatterns;
   private static AgMetaData m_floatingPointPatterns;
}
