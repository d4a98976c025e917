/*
 * Tests a tree data store through its cursors: navigation, inserts, deletes and change reports.
 * Before each test a new store is built with top rows a, b and c, where b has children b1 and b2.
 * A listener records the ID of each private event, and the record is cleared after building so
 * each test sees only its own events. names lists one level's Name values in order.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class TreeDataStoreTest
{
	private TreeDataStore m_store;
	private Vector m_events = new Vector();

	@Before
	public void setUp()
	{
		m_store = new TreeDataStore(null);
		m_store.addAgiPrivateListener(new AgiPrivateListener()
		{
			public void privateEvent(AgoEvent event)
			{
				m_events.addElement(Integer.valueOf(event.getID()));
			}
		});
		// a, b (with children b1, b2), c
		DataCursor c = m_store.getCursor();
		// On the root cursor the first insertAfter makes row a. Each later one adds a sibling
		// after the current row.
		c.insertAfter();
		c.setProperty("Name", "a");
		c.insertAfter();
		c.setProperty("Name", "b");
		// The copy descends into b while c stays on b to add row c after it.
		DataCursor child = c.copyCursor();
		child.appendChild();
		child.setProperty("Name", "b1");
		child.insertAfter();
		child.setProperty("Name", "b2");
		c.insertAfter();
		c.setProperty("Name", "c");
		m_events.clear();
	}

	private static String names(DataCursor level)
	{
		StringBuffer sb = new StringBuffer();
		// Working on a copy leaves the caller's cursor where it was.
		DataCursor c = level.copyCursor();
		if (c.gotoFirstNT())
			do
				sb.append(c.getProperty("Name"));
			while (c.gotoNextNT());
		return sb.toString();
	}

	@Test
	public void navigatesFromTheRoot()
	{
		DataCursor c = m_store.getCursor();
		// From the root, gotoNextNT reaches the first top row, and there is nothing before a.
		assertTrue(c.gotoNextNT());
		assertEquals("a", c.getProperty("Name"));
		assertFalse(c.gotoPrevNT());
		assertTrue(c.gotoLastNT());
		assertEquals("c", c.getProperty("Name"));
		assertTrue(c.gotoPrevNT());
		// The cursor is on b here, which has two children.
		assertEquals(2, c.getChildEntryCount());
		assertTrue(c.gotoChildNT());
		assertEquals("b1", c.getProperty("Name"));
		assertFalse(c.gotoChildNT());
		assertTrue(c.gotoParent());
		assertEquals("b", c.getProperty("Name"));
		assertTrue(c.gotoParent());
		assertTrue(c.isRoot(m_store));
		// After climbing back up, the cursor equals a fresh root cursor, and the root has three
		// children.
		assertEquals(m_store.getCursor(), c);
		assertFalse(c.gotoParent());
		assertEquals(3, c.getChildEntryCount());
	}

	@Test
	public void insertsSiblingsAndChildren()
	{
		DataCursor c = m_store.getCursor();
		c.gotoLastNT();
		c.insertBefore();
		c.setProperty("Name", "x");
		assertEquals("abxc", names(m_store.getCursor()));
		c.appendChild();
		c.setProperty("Name", "x1");
		assertTrue(c.gotoParent());
		assertEquals("x", c.getProperty("Name"));
		assertTrue(c.hasChildren());
		// Each insert is expected to fire 8 then 4, and each setProperty fires 3.
		assertEquals(new Vector(Arrays.asList(8, 4, 3, 8, 4, 3)), m_events);
	}

	@Test
	public void deletesAndMovesOn()
	{
		DataCursor c = m_store.getCursor();
		c.gotoNextNT();
		c.gotoNextNT();
		DataCursor before = c.copyCursor();
		// Deleting b also drops b1 and b2 and moves the cursor to the next sibling c. Deleting c,
		// the last row, moves back to a, and deleting a leaves the cursor on the root. Each delete
		// fires 1 then 2.
		c.delete();
		assertEquals("ac", names(m_store.getCursor()));
		assertEquals("c", c.getProperty("Name"));
		c.delete();
		assertEquals("a", c.getProperty("Name"));
		c.delete();
		assertTrue(c.isRoot(m_store));
		assertFalse(c.copyCursor().gotoChildNT());
		assertEquals(new Vector(Arrays.asList(1, 2, 1, 2, 1, 2)), m_events);
		// The copy taken on b no longer equals the cursor after the deletes.
		assertFalse(before.equals(c));
	}

	@Test
	public void reportsValueChanges()
	{
		final Vector infos = new Vector();
		m_store.addAgiPrivateListener(new AgiPrivateListener()
		{
			public void privateEvent(AgoEvent event)
			{
				// ID 3 events carry an AgDataChangedInfo as their argument.
				if (event.getID() == 3)
					infos.addElement(event.getArgument());
			}
		});
		DataCursor c = m_store.getCursor();
		c.gotoNextNT();
		c.setProperty("Name", "a");
		c.setProperty("Name", "z");
		c.setProperty("Name", null);
		// Setting "a" again over "a" fires nothing. "z" and null fire one event each, so there are
		// two, and the first names the cursor and the property.
		assertEquals(2, infos.size());
		AgDataChangedInfo info = (AgDataChangedInfo) infos.firstElement();
		assertEquals("Name", info.getProperty());
		assertEquals(c, info.getCursor());
		assertEquals(null, c.getProperty("Name"));
	}
}
