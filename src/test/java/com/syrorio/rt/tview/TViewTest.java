/*
 * Tests TView over a TreeDataStore, built with cursors. appendChild adds a child and setProperty
 * names it, copyCursor branches off a second cursor, and insertAfter adds a sibling. showView
 * builds a format with one band that holds one hierarchy column on Name. It places the view in a
 * Frame with no layout manager and calls addNotify and validate, so the view has peers and a size
 * before the test drives it. The tests call expand, collapse, setCaret and dataCursor, and check
 * the rows, the stored properties and the listener events. Each test disposes its frame at the
 * end.
 */
package com.syrorio.rt.tview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

import java.awt.Frame;
import java.util.Vector;

import org.junit.Test;

/** A tree view over a TreeDataStore: expand, collapse and the caret, with the listener events. */
public class TViewTest {

	/**
	 * The listener appends one word per event in the order the events fire, and a regular
	 * expression checks that order afterwards.
	 */
	private final StringBuffer m_events = new StringBuffer();

	/** A view of the store's Name column in a frame of its own. */
	private static TView showView(TreeDataStore ds, AgoViewFormat format) {
		AgoBandFormat band = new AgoBandFormat("Default");
		AgoColumnHierarchy column = new AgoColumnHierarchy();
		column.setPropertyName("Name");
		band.appendColumnFormat(column);
		format.appendBandFormat(band);

		// The view takes a cursor on the store's root and is placed at 0,0 with a size of 300 by
		// 200.
		TView view = new TView(ds.getCursor(), format, 0, 0, 300, 200);
		Frame frame = new Frame();
		frame.setLayout(null);
		frame.add(view);
		frame.addNotify();
		frame.validate();
		return view;
	}

	@Test
	public void expandCollapseSelect() {
		TreeDataStore ds = new TreeDataStore(null);
		DataCursor group = ds.getCursor();
		group.appendChild();
		group.setProperty("Name", "Fruits");
		for (int i = 0; i < 3; i++) {
			// Each child is added through a copy, so group stays on Fruits while the copy moves to
			// the new child. This gives three children, Fruit0 to Fruit2.
			DataCursor item = group.copyCursor();
			item.appendChild();
			item.setProperty("Name", "Fruit" + i);
		}
		// insertAfter on group adds Vegetables next to Fruits, not under it.
		group.insertAfter();
		group.setProperty("Name", "Vegetables");

		AgoViewFormat format = new AgoViewFormat();
		// The expanded state is kept in each row's "/Expanded" property, which is why the test can
		// read it back from the cursor.
		format.setExpandedPropertyName("/Expanded");
		TView view = showView(ds, format);
		Frame frame = (Frame) view.getParent();
		view.addAgiViewListener(new AgiViewListener() {
			public void viewSelectionChange(AgoEvent e) { m_events.append("select "); }
			public void viewDoubleClick(AgoEvent e) {}
			public void viewRowExpand(AgoEvent e) { m_events.append("expand "); }
			public void viewRowCollapse(AgoEvent e) { m_events.append("collapse "); }
			public void viewColumnResize(AgoEvent e) {}
			public void viewHeaderRowClick(AgoEvent e) {}
		});

		DataCursor fruits = ds.getCursor();
		// A fresh cursor starts at the root, and gotoChildNT moves it to the first top-level row,
		// Fruits.
		fruits.gotoChildNT();
		assertTrue(view.expand(fruits));
		assertEquals(Boolean.TRUE, fruits.getProperty("/Expanded"));

		DataCursor second = fruits.copyCursor();
		second.gotoChildNT();
		// Going to the first child and then to the next one lands on Fruit1.
		second.gotoNextNT();
		assertTrue(view.setCaret(second));
		assertEquals("Fruit1", view.dataCursor().getProperty("Name"));

		assertTrue(view.collapse(fruits));
		assertEquals(Boolean.FALSE, fruits.getProperty("/Expanded"));
		// The pattern needs expand, then select, then collapse in that order, and lets other
		// events fall between or around them.
		assertTrue(m_events.toString(), m_events.toString().matches(".*expand .*select .*collapse .*"));
		frame.dispose();
	}

	@Test
	public void deleteKeepsCaretOnOtherEntry() {
		TreeDataStore ds = new TreeDataStore(null);
		DataCursor entry = ds.getCursor();
		entry.appendChild();
		entry.setProperty("Name", "A");
		entry.insertAfter();
		entry.setProperty("Name", "B");
		// b is copied while entry is on B, so it stays on B when entry moves on to create C.
		DataCursor b = entry.copyCursor();
		entry.insertAfter();
		entry.setProperty("Name", "C");

		TView view = showView(ds, new AgoViewFormat());
		Frame frame = (Frame) view.getParent();

		assertTrue(view.setCaret(b));
		// entry now stands on C, so the row deleted is not the caret row.
		entry.delete();
		// the caret stays on B when another entry is deleted
		assertEquals("B", view.dataCursor().getProperty("Name"));
		frame.dispose();
	}

	@Test
	public void valueProviderCellTakesEdit() {
		TreeDataStore ds = new TreeDataStore(null);
		DataCursor entry = ds.getCursor();
		entry.appendChild();
		entry.setProperty("Name", "A");
		TView view = showView(ds, new AgoViewFormat());
		AgiGetValue provider = new AgiGetValue() {
			public Object ag_getValue(DataCursor c, int column, Object rowKey, Object tag) { return c.getProperty("Name"); }
			public boolean ag_setValue(DataCursor c, int column, Object rowKey, Object tag, Object value) { return c.setProperty("Name", value); }
		};
		Vector descs = new Vector();
		descs.add(new TViewValueDescGetValue(provider, 0, null));
		// The cell store is built from one descriptor that wraps the provider for column 0, and it
		// covers the view's first visible row, A.
		TViewValueDescDataStore cells = new TViewValueDescDataStore(null, descs, view.getFirstVisibleRow());

		// the edit goes to the provider's own write
		assertTrue(cells.getCursor().setProperty(0, "B"));
		// Writing column 0 through the cell cursor reaches ag_setValue, which sets Name on the
		// stored entry.
		assertEquals("B", entry.getProperty("Name"));
		((Frame) view.getParent()).dispose();
	}
}
