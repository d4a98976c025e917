package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The profile data: the classes and methods of the profiled program with their counts, kept in
 * the two stores the views show (each class with its methods below it; each class with its
 * allocations), read from and written to the profile data format.
 * <p>
 * The format (java.io.DataInput) is a sequence of records up to the end of the stream, each a
 * tag byte followed by its fields:
 * <pre>
 *  1 class    int class id, UTF name
 *  2 method   int method id, int class id, UTF name, UTF signature
 *  3 times    int method id, int calls, long microseconds   (totals so far)
 *  4 allocs   int class id, int instances, long bytes       (totals so far)
 * </pre>
 * A class comes before its methods and counts, a method before its times. Totals replace the
 * ones read before; a class row shows the sums of its methods. A record naming a known id again
 * renames the class or method.
 */
public class ClassMgr {

   public static final int REC_CLASS = 1;
   public static final int REC_METHOD = 2;
   public static final int REC_TIMES = 3;
   public static final int REC_ALLOCS = 4;

   /** Properties of the rows, also the column titles of the views. */
   public static final String NAME = "Name";
   public static final String SIGNATURE = "Signature";
   public static final String CALLS = "Calls";
   public static final String TIME = "Time (us)";
   public static final String INSTANCES = "Instances";
   public static final String BYTES = "Bytes";

   private static final String ID = "Id";
   private static final String BAND = "[Bandname]";

   /**
    * Rows carry the band ("Class" or "Method"), the id and the counts. Classes are top-level rows,
    * and methods are children of their class.
    */
   private TreeDataStore m_methods = new TreeDataStore(null);
   private TreeDataStore m_classes = new TreeDataStore(null);
   /** Class id to {row in m_methods, row in m_classes}. */
   private Hashtable m_classrows = new Hashtable();
   /** Method id to its row in m_methods. */
   private Hashtable m_methodrows = new Hashtable();

   /** The classes with their methods (bands "Class" and "Method"). */
   public DataCursor getMethodRoot() {
      return m_methods.getCursor();
   }

   /** The classes with their allocations (band "Class"). */
   public DataCursor getClassRoot() {
      return m_classes.getCursor();
   }

   public int getClassCount() {
      // Counts ids, not names, so renames do not change it.
      return m_classrows.size();
   }

   public int getMethodCount() {
      return m_methodrows.size();
   }

   /**
    * Reads one record: {Integer tag, its fields (Integer, String or Long)}.
    * @return null at the end of the stream
    * @exception IOException an unknown tag, or the stream ends inside a record (EOFException)
    */
   public static Object[] readRecord(DataInput in) throws IOException {
      int tag;
      try {
         // The end of the stream is only accepted before a tag byte. readUnsignedByte keeps tags
         // in 0..255.
         tag = in.readUnsignedByte();
      }
      catch (EOFException ex) {
         return null;
      }
      switch (tag) {
         case REC_CLASS:
            // Ids and counts are boxed as Integer and totals as Long, exactly as apply casts them.
            return new Object[] {tag, in.readInt(), in.readUTF()};
         case REC_METHOD:
            return new Object[] {tag, in.readInt(), in.readInt(), in.readUTF(), in.readUTF()};
         case REC_TIMES:
         case REC_ALLOCS:
            // Both share one layout: id, int count, long total.
            return new Object[] {tag, in.readInt(), in.readInt(), in.readLong()};
      }
      // An unknown tag leaves the record's length unknown, so reading cannot go on.
      throw new IOException("Unknown profile record " + tag);
   }

   /**
    * Enters a record read by readRecord into the stores.
    * @exception IllegalArgumentException the record names a class or method not defined before
    */
   public void apply(Object[] rec) {
      // Every record type carries its id in field 1.
      Integer id = (Integer) rec[1];
      switch ((Integer) rec[0]) {
         case REC_CLASS: {
            DataCursor[] rows = (DataCursor[]) m_classrows.get(id);
            // The first record for an id creates both rows with zero counts; later class records
            // only rename.
            if (rows == null) {
               // Rows are appended, so both views list classes in the order they were first read.
               rows = new DataCursor[] {newRow(m_methods.getCursor(), id, "Class"),
                                        newRow(m_classes.getCursor(), id, "Class")};
               setCounts(rows[0], CALLS, 0, TIME, 0);
               setCounts(rows[1], INSTANCES, 0, BYTES, 0);
               m_classrows.put(id, rows);
            }
            rows[0].setProperty(NAME, rec[2]);
            rows[1].setProperty(NAME, rec[2]);
            break;
         }
         case REC_METHOD: {
            DataCursor row = (DataCursor) m_methodrows.get(id);
            // A known method id keeps its row and parent class, even if the record names another
            // class.
            if (row == null) {
               // Throws IllegalArgumentException if the class was not read before.
               row = newRow(getClassRows(rec[2])[0], id, "Method");
               setCounts(row, CALLS, 0, TIME, 0);
               m_methodrows.put(id, row);
            }
            row.setProperty(NAME, rec[3]);
            row.setProperty(SIGNATURE, rec[4]);
            break;
         }
         case REC_TIMES: {
            DataCursor row = (DataCursor) m_methodrows.get(id);
            if (row == null) {
               throw new IllegalArgumentException("Unknown method id " + id);
            }
            // Works on a copy so that row keeps pointing at the method.
            DataCursor cls = row.copyCursor();
            cls.gotoParent();
            // Swaps the method's old totals for the new ones in the class sums. Example: class 10
            // calls, method 4, new total 6 gives class 12.
            setCounts(cls, CALLS, count(cls, CALLS) - count(row, CALLS) + (Integer) rec[2],
                      TIME, count(cls, TIME) - count(row, TIME) + (Long) rec[3]);
            setCounts(row, CALLS, (Integer) rec[2], TIME, (Long) rec[3]);
            break;
         }
         case REC_ALLOCS:
            // Allocation totals replace the class row's values directly; they are not summed from
            // methods. An unknown class throws.
            setCounts(getClassRows(id)[1], INSTANCES, (Integer) rec[2], BYTES, (Long) rec[3]);
            break;
      }
   }

   /** Writes all the data in the profile data format, the way a dump file holds it. */
   public void write(DataOutput out) throws IOException {
      DataCursor cls = m_methods.getCursor();
      // Writes classes in tree order, each followed by its methods, so every record comes after
      // the class or method it names, as apply requires.
      for (boolean more = cls.gotoChildNT(); more; more = cls.gotoNextNT()) {
         Integer cid = (Integer) cls.getProperty(ID);
         out.writeByte(REC_CLASS);
         out.writeInt(cid);
         out.writeUTF((String) cls.getProperty(NAME));
         DataCursor m = cls.copyCursor();
         for (boolean mm = m.gotoChildNT(); mm; mm = m.gotoNextNT()) {
            int mid = (Integer) m.getProperty(ID);
            out.writeByte(REC_METHOD);
            out.writeInt(mid);
            out.writeInt(cid);
            out.writeUTF((String) m.getProperty(NAME));
            out.writeUTF((String) m.getProperty(SIGNATURE));
            out.writeByte(REC_TIMES);
            out.writeInt(mid);
            // Method calls are stored as Integer, so this cast loses nothing.
            out.writeInt((int) count(m, CALLS));
            out.writeLong(count(m, TIME));
         }
         // Allocations come from the m_classes row for the same class id.
         DataCursor alloc = getClassRows(cid)[1];
         out.writeByte(REC_ALLOCS);
         out.writeInt(cid);
         out.writeInt((int) count(alloc, INSTANCES));
         out.writeLong(count(alloc, BYTES));
      }
   }

   private DataCursor[] getClassRows(Object id) {
      DataCursor[] rows = (DataCursor[]) m_classrows.get(id);
      if (rows == null) {
         throw new IllegalArgumentException("Unknown class id " + id);
      }
      return rows;
   }

   private static DataCursor newRow(DataCursor parent, Integer id, String band) {
      DataCursor row = parent.copyCursor();
      // Works on a copy, so the caller's cursor stays on the parent. The copy is left on the new
      // last child.
      row.appendChild();
      row.setProperty(BAND, band);
      row.setProperty(ID, id);
      return row;
   }

   /** Counts are kept as an Integer (first) and a Long (second). */
   private static void setCounts(DataCursor row, String first, long v1, String second, long v2) {
      // Narrowed to int, so a first count beyond the int range wraps around.
      row.setProperty(first, (int) v1);
      row.setProperty(second, v2);
   }

   private static long count(DataCursor row, String name) {
      // Number reads both the Integer and the Long counts.
      return ((Number) row.getProperty(name)).longValue();
   }
}
