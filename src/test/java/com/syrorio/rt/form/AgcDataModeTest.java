package com.syrorio.rt.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The data modes a form's agData opens its store in: 0 fetches rows on the first move, 3 with
 * automatic query fetches them at once and stands on the first row, 1 is insert-only (no fetch,
 * one new row, only inserts saved), 2 starts in find mode (control changes are criteria, not
 * checked, until doFind queries).
 */
public class AgcDataModeTest
{
	/** Records the control values that passed validation. */
	static class Form extends AgfForm implements AgiPropertyValidationListener
	{
		final List<Object> m_changed = new ArrayList<Object>();

		public void validationTest(AgoPropertyChangeEvent event) {}

		public void validationFailed(AgoPropertyChangeEvent event) {}

		public void valueChanged(AgoPropertyChangeEvent event)
		{
			m_changed.add(event.getNewValue());
		}
	}

	static class Field extends Component
	{
		void setValue(Object value)
		{
			// With an old value of null, Component fires the change for every non-null value, even
			// a repeated one.
			firePropertyChange("Value", null, value);
		}
	}

	/**
	 * Rows Ann, Bo and Cy; m_calls grows by one for each fetch.
	 */
	private final AgcDataTest.MemorySource m_source = new AgcDataTest.MemorySource();
	private final Form m_form = new Form();

	/**
	 * Mode and column names are set before initTableDataStore opens the store in its mode.
	 */
	private void open(int mode) throws Exception
	{
		m_form.setName("Form1");
		m_form.agData.setDataMode(mode);
		m_form.agData.setPropertyName(0, "Name");
		m_form.agData.setPropertyName(1, "Age");
		m_form.initTableDataStore(m_form, m_source, "Form1");
	}

	@Test
	public void plainModeFetchesOnTheFirstMove() throws Exception
	{
		open(0);
		assertEquals(0, m_source.m_calls.size());
		m_form.agData.gotoFirst();
		assertEquals("Ann", m_form.agData.getProperty("Name"));
		assertEquals(1, m_source.m_calls.size());
	}

	@Test
	public void automaticQueryModeStandsOnTheFirstRow() throws Exception
	{
		open(3);
		assertEquals(1, m_source.m_calls.size());
		assertEquals("Ann", m_form.agData.getProperty("Name"));
	}

	@Test
	public void modeThreeWithoutAutomaticQueryWaits() throws Exception
	{
		// Set before open, like the mode itself.
		m_form.agData.setAutomaticQuery(false);
		open(3);
		assertEquals(0, m_source.m_calls.size());
	}

	@Test
	public void insertOnlyModeSavesOneNewRow() throws Exception
	{
		open(1);
		// The store stands on a new empty row, not a fetched one.
		assertNull(m_form.agData.getProperty("Name"));
		m_form.agData.setProperty("Name", "Dee");
		m_form.agData.gotoFirst();
		m_form.agData.updateRows();
		// Nothing was fetched, so the change list holds only the new row.
		assertEquals(0, m_source.m_calls.size());
		assertEquals("Insert", m_source.m_changes.getFirstChild().getType());
		assertEquals("Dee", m_source.m_changes.getFirstChild().getProperty("Name"));
		assertNull(m_source.m_changes.getFirstChild().getNextMetaData());
	}

	@Test
	public void findModeTakesChangesAsCriteriaUntilDoFind() throws Exception
	{
		Field field = new Field();
		// Registered before the store opens, so changes made in find mode already reach the
		// binding manager.
		m_form.agDataMgr.addValidationEvent(field, "Value");
		open(2);
		field.setValue("B");
		// In find mode "B" is taken as a criterion and never reaches valueChanged.
		assertEquals(0, m_form.m_changed.size());
		m_form.agData.doFind();
		assertEquals(1, m_source.m_calls.size());
		field.setValue("C");
		// Only the value set after doFind passes validation.
		assertEquals("[C]", m_form.m_changed.toString());
	}
}
