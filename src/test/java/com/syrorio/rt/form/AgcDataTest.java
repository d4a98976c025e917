/*
 * Drives a form's agData against MemorySource, which answers getRows with fixed rows and records
 * every call. The tests can then check both what the cursor shows and what reached the source.
 * setUp names the two columns, binds a table data store named Form1 to the source and keeps agData
 * for the tests. The tests move, edit, query and fill a list and a view from it; the last one runs
 * a timer.
 */
package com.syrorio.rt.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.application.AgaFrame;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * A form's agData over a TableDataStore whose rows come from an in-memory data source: moves,
 * edits saved as one change list, queries and finds handed to the source, and list controls and
 * views filled from the row cursor.
 */
public class AgcDataTest
{
	/** Rows Ann 31 (with child row Kid 3), Bo 25, Cy 40; filters "Age > n" and "(Name like "x%")". */
	static class MemorySource implements AgiDataSource
	{
		/**
		 * Each getRows and close call, in order, as "store filter=... order=..." or "close store".
		 */
		final List<String> m_calls = new ArrayList<String>();
		/**
		 * The change list passed to the latest update call.
		 */
		AgMetaData m_changes;

		public AgMetaData getRows(String store, String filter, String orderBy, String columns, String spec)
		{
			m_calls.add(store + " filter=" + filter + " order=" + orderBy);
			AgMetaData rows = new AgMetaData();
			AgMetaData cols = rows.addChild();
			cols.setType("Columns");
			column(cols, "Name", "S");
			column(cols, "Age", "i");
			// With any orderBy the rows come as Cy, Ann, Bo, whatever the column; with none, as
			// Ann, Bo, Cy.
			Object[][] data = { { "Cy", 40 }, { "Ann", 31 }, { "Bo", 25 } };
			if (orderBy == null)
				data = new Object[][] { data[1], data[2], data[0] };
			for (int i = 0; i < data.length; i++)
			{
				String name = (String) data[i][0];
				int age = (Integer) data[i][1];
				// Only these two filter strings are understood; any other filter matches no row.
				if (filter == null || filter.equals("Age > 30") && age > 30
					|| filter.equals("(Name like \"B%\")") && name.startsWith("B"))
				{
					// Keys are 100 plus the age, so Ann is 131 and Bo 125. Only Ann gets the child
					// Kid, key 7.
					AgMetaData row = row(rows, 100 + age, name, age);
					if (name.equals("Ann"))
						row(row, 7, "Kid", 3);
				}
			}
			return rows;
		}

		private static void column(AgMetaData cols, String name, String type)
		{
			AgMetaData col = cols.addChild();
			col.setProperty("Name", name);
			col.setProperty("Type", type);
		}

		private static AgMetaData row(AgMetaData parent, int key, String name, int age)
		{
			AgMetaData row = parent.addChild();
			row.setType("Row");
			row.setProperty("[Key]", Integer.valueOf(key));
			row.setProperty("Name", name);
			// Age is sent as text, but navigatesRowsAndChildren reads it back as an Integer.
			row.setProperty("Age", String.valueOf(age));
			return row;
		}

		public AgMetaData update(AgMetaData changes)
		{
			m_changes = changes;
			AgMetaData reply = new AgMetaData();
			reply.addChild().setType("Row");
			return reply;
		}

		public void close(String store)
		{
			m_calls.add("close " + store);
		}
	}

	private MemorySource m_source;
	private AgfForm m_form;
	private AgcData m_data;

	@Before
	public void setUp() throws Exception
	{
		m_source = new MemorySource();
		m_form = new AgfForm();
		m_form.setName("Form1");
		m_form.agData.setPropertyName(0, "Name");
		m_form.agData.setPropertyName(1, "Age");
		// Form1 is the store name in every recorded call.
		m_form.initTableDataStore(m_form, m_source, "Form1");
		m_data = m_form.agData;
	}

	@Test
	public void navigatesRowsAndChildren() throws Exception
	{
		assertTrue(m_data.gotoFirst());
		assertEquals("Ann", m_data.getProperty("Name"));
		assertEquals(Integer.valueOf(31), m_data.getProperty("Age"));
		assertTrue(m_data.gotoChild());
		assertEquals("Kid", m_data.getProperty("Name"));
		assertTrue(m_data.gotoParent());
		assertTrue(m_data.gotoNext());
		assertEquals("Bo", m_data.getProperty("Name"));
		assertTrue(m_data.gotoLast());
		assertEquals("Cy", m_data.getProperty("Name"));
		assertFalse(m_data.gotoNext());
		assertTrue(m_data.gotoPrevious());
		assertEquals("Bo", m_data.getProperty("Name"));
		// All moves, child rows included, come from the single unfiltered getRows.
		assertEquals("[Form1 filter=null order=null]", m_source.m_calls.toString());
	}

	@Test
	public void editsAreSavedAsOneChangeList() throws Exception
	{
		m_data.gotoFirst();
		m_data.setProperty("Age", Integer.valueOf(32));
		m_data.gotoNext();
		// Deletes Bo, the second row.
		m_data.delete();
		m_data.gotoLast();
		// Adds a row after Cy; it has no key when the changes are sent.
		m_data.insertAfter();
		m_data.setProperty("Name", "Dee");
		assertTrue(m_data.haveRowsChanged());
		m_data.updateRows();
		// updateRows clears the change state after sending.
		assertFalse(m_data.haveRowsChanged());

		StringBuilder sent = new StringBuilder();
		for (AgMetaData c = m_source.m_changes.getFirstChild(); c != null; c = c.getNextMetaData())
			sent.append(c.getType()).append(' ').append(c.getProperty("[Key]")).append(' ')
				.append(c.getProperty("Name")).append(';');
		// The list holds deletes, then updates, then inserts, each with its key. The deleted row
		// carries no Name.
		assertEquals("Delete 125 null;Update 131 Ann;Insert null Dee;", sent.toString());
	}

	@Test
	public void queryAndFindGoToTheDataSource() throws Exception
	{
		// After the Age > 30 filter the ordered source gives Cy then Ann, and the cursor keeps
		// that order.
		m_data.query("Age > 30", "Name");
		assertTrue(m_data.gotoFirst());
		assertEquals("Cy", m_data.getProperty("Name"));
		assertTrue(m_data.gotoNext());
		assertEquals("Ann", m_data.getProperty("Name"));
		assertFalse(m_data.gotoNext());

		Hashtable qbe = new Hashtable();
		qbe.put("Name", "B");
		// B goes to the source as a like filter with a trailing %, and no order. rowQuery lands on
		// the first match.
		assertTrue(((AgcDataPrimary) m_data).rowQuery(qbe));
		assertEquals("Bo", m_data.getProperty("Name"));
		assertEquals("Form1 filter=(Name like \"B%\") order=null", m_source.m_calls.get(m_source.m_calls.size() - 1));
	}

	@Test
	public void listsAndViewsAreFilledFromTheRowCursor() throws Exception
	{
		AgcList list = new AgcList();
		// Column 0 gives item text and column 1 item values, so item 1 is Bo and item 2's value is
		// Cy's age, 40.
		list.loadFromRowCursor(m_data, 0, 1);
		assertEquals(3, list.getItemCount());
		assertEquals("Bo", list.getItem(1));
		list.select(2);
		assertEquals(Integer.valueOf(40), list.getValue());

		AgoViewFormat vf = new AgoViewFormat();
		AgoBandFormat band = new AgoBandFormat("Main");
		AgoColumnText column = new AgoColumnText();
		column.setValueDesc(new TViewValueDescProperty("Name"));
		band.appendColumnFormat(column);
		vf.appendBandFormat(band);
		final AgcView view = new AgcView();
		view.setBounds(0, 0, 200, 100);
		m_form.setBounds(0, 0, 200, 100);
		m_form.add(view);
		view.initView(m_data, vf);
		// The view is shown in a frame; selection then runs on the event thread.
		Frame frame = AgaFrame.showForm(m_form, "View");
		try
		{
			final Object[] selected = new Object[1];
			EventQueue.invokeAndWait(() -> {
				try
				{
					// A copy, so moving to the last row leaves the view's root cursor where it
					// was.
					AgiRowCursor row = view.getRootRowCursor().copy();
					row.gotoLast();
					view.setSelection(row);
					selected[0] = view.getSelectedRowCursor().getProperty("Name");
				}
				catch (Exception e)
				{
					// The exception becomes the result so the assertion fails showing it.
					selected[0] = e;
				}
			});
			assertEquals("Cy", selected[0]);
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	public void timerRunningTakesANewInterval() throws Exception
	{
		AgcTimer timer = new AgcTimer();
		final int[] ticks = { 0 };
		timer.addAgiTimerListener(e -> ticks[0]++);
		timer.setInterval(60);
		timer.startTimer();
		try
		{
			// The interval changes while the timer runs, from 60 to 0.05.
			timer.setInterval(0.05);
			// Waits up to 40 times 50 ms, two seconds, for the first tick.
			for (int i = 0; i < 40 && ticks[0] == 0; i++)
			{
				Thread.sleep(50);
				// Lets events already queued on the event thread run before ticks is checked.
				EventQueue.invokeAndWait(() -> {});
			}
			assertTrue(ticks[0] > 0);
		}
		finally
		{
			timer.stopTimer();
		}
	}
}
