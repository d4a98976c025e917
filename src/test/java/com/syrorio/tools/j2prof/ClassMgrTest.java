/*
 * Exercises the binary profile format and its model. Each record starts with a tag byte followed
 * by big-endian fields, as DataOutputStream writes them. ClassMgr.readRecord turns one record into
 * an Object array, or returns null at a clean end of input. ClassMgr.apply folds that array into
 * two cursor trees: a method tree of classes with their methods, and a flat class list.
 * ClassMgr.write dumps the model again, and the last test checks that reading a dump and dumping
 * it once more gives the same bytes.
 */
package com.syrorio.tools.j2prof;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.DataCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

/**
 * The profile data format: records read into the stores the views show, and written back.
 */
public class ClassMgrTest {

   /**
    * JUnit builds a new test object for each test, so every test starts with an empty stream; the
    * helpers append records in the order they are called.
    */
   private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
   private DataOutputStream m_out = new DataOutputStream(m_bytes);

   /**
    * Tag 1 defines a class: an int id, then its name as modified UTF-8 with a two-byte length.
    */
   private void cls(int id, String name) throws IOException {
      m_out.writeByte(1);
      m_out.writeInt(id);
      m_out.writeUTF(name);
   }

   /**
    * Tag 2 defines a method: its own id, the id of its class, the name and the JVM signature.
    */
   private void method(int id, int cls, String name, String sig) throws IOException {
      m_out.writeByte(2);
      m_out.writeInt(id);
      m_out.writeInt(cls);
      m_out.writeUTF(name);
      m_out.writeUTF(sig);
   }

   /**
    * Tags 3 and 4 share this layout. Going by the assertions, tag 3 sets a method's calls and
    * time, and tag 4 sets a class's instances and bytes.
    */
   private void counts(int tag, int id, int n, long amount) throws IOException {
      m_out.writeByte(tag);
      m_out.writeInt(id);
      m_out.writeInt(n);
      m_out.writeLong(amount);
   }

   /**
    * Applies each record as soon as it is read, and stops when readRecord returns null at a clean
    * end of input.
    */
   private static ClassMgr read(byte[] data) throws IOException {
      ClassMgr mgr = new ClassMgr();
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      Object[] rec;
      while ((rec = ClassMgr.readRecord(in)) != null) {
         mgr.apply(rec);
      }
      return mgr;
   }

   private static byte[] write(ClassMgr mgr) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      mgr.write(new DataOutputStream(bytes));
      return bytes.toByteArray();
   }

   /**
    * Two classes and three methods. Shop's methods get 4/400 and 2/50, Cart's add gets 7/70, and
    * only Cart has an instance record (3, 96).
    */
   private void sample() throws IOException {
      cls(1, "app.Shop");
      cls(2, "app.Cart");
      method(10, 1, "buy", "(I)V");
      method(11, 1, "list", "()Ljava/util/List;");
      method(20, 2, "add", "(Ljava/lang/Object;)Z");
      counts(3, 10, 4, 400);
      counts(3, 11, 2, 50);
      counts(3, 20, 7, 70);
      counts(4, 2, 3, 96);
   }

   @Test
   public void recordsFillTheClassTreeAndTheClassList() throws IOException {
      sample();
      ClassMgr mgr = read(m_bytes.toByteArray());
      assertEquals(2, mgr.getClassCount());
      assertEquals(3, mgr.getMethodCount());

      DataCursor shop = mgr.getMethodRoot();
      assertTrue(shop.gotoChildNT());
      assertEquals("Class", shop.getProperty("[Bandname]"));
      assertEquals("app.Shop", shop.getProperty(ClassMgr.NAME));
      // A class row sums its methods: 4 + 2 = 6 calls and 400 + 50 = 450 time.
      assertEquals(6, shop.getProperty(ClassMgr.CALLS));
      assertEquals(450L, shop.getProperty(ClassMgr.TIME));
      DataCursor buy = shop.copyCursor();
      assertTrue(buy.gotoChildNT());
      assertEquals("Method", buy.getProperty("[Bandname]"));
      assertEquals("buy", buy.getProperty(ClassMgr.NAME));
      assertEquals("(I)V", buy.getProperty(ClassMgr.SIGNATURE));
      assertEquals(4, buy.getProperty(ClassMgr.CALLS));
      assertEquals(400L, buy.getProperty(ClassMgr.TIME));

      DataCursor cart = mgr.getClassRoot();
      assertTrue(cart.gotoChildNT());
      // Shop comes first in the class list, and with no tag 4 record its instances are 0.
      assertEquals(0, cart.getProperty(ClassMgr.INSTANCES));
      assertTrue(cart.gotoNextNT());
      assertEquals("app.Cart", cart.getProperty(ClassMgr.NAME));
      assertEquals(3, cart.getProperty(ClassMgr.INSTANCES));
      assertEquals(96L, cart.getProperty(ClassMgr.BYTES));
      // Class-list rows have no children.
      assertFalse(cart.gotoChildNT());
   }

   @Test
   public void totalsReplaceEarlierOnesAndRedefinitionRenames() throws IOException {
      sample();
      // A second tag 3 record for method 10 replaces 4/400 instead of adding to it, so Shop shows
      // 5 + 2 = 7 calls and 500 + 50 = 550 time.
      counts(3, 10, 5, 500);
      // Redefining id 1 renames the class in place, so the class count stays at 2.
      cls(1, "app.Store");
      ClassMgr mgr = read(m_bytes.toByteArray());
      DataCursor shop = mgr.getMethodRoot();
      shop.gotoChildNT();
      assertEquals("app.Store", shop.getProperty(ClassMgr.NAME));
      assertEquals(7, shop.getProperty(ClassMgr.CALLS));
      assertEquals(550L, shop.getProperty(ClassMgr.TIME));
      assertEquals(2, mgr.getClassCount());
   }

   @Test
   public void endsAndBadRecords() throws IOException {
      assertNull(ClassMgr.readRecord(new DataInputStream(new ByteArrayInputStream(new byte[0]))));
      cls(1, "app.Shop");
      byte[] data = m_bytes.toByteArray();
      // The record is 1 + 4 + 2 + 8 = 15 bytes; dropping the last two cuts into the name, so the
      // read hits end of input partway through the record.
      byte[] cut = new byte[data.length - 2];
      System.arraycopy(data, 0, cut, 0, cut.length);
      try {
         ClassMgr.readRecord(new DataInputStream(new ByteArrayInputStream(cut)));
         fail("record cut short");
      }
      catch (EOFException expected) {
      }
      try {
         ClassMgr.readRecord(new DataInputStream(new ByteArrayInputStream(new byte[] {9})));
         fail("unknown tag");
      }
      catch (IOException expected) {
      }
      try {
         new ClassMgr().apply(new Object[] {3, 10, 1, 1L});
         fail("times of an unknown method");
      }
      catch (IllegalArgumentException expected) {
      }
   }

   @Test
   public void aDumpReadsBackTheSame() throws IOException {
      sample();
      // The dump is compared with a re-dump of itself, not with the sample's bytes, so the written
      // record order may differ from the input order.
      byte[] dump = write(read(m_bytes.toByteArray()));
      assertArrayEquals(dump, write(read(dump)));
      ClassMgr again = read(dump);
      assertEquals(2, again.getClassCount());
      assertEquals(3, again.getMethodCount());
   }
}
