package com.syrorio.rt.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.jform.AgcJIntegerField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * Typed fields turn accepted text into values of their type; out-of-range values and text that
 * does not parse are refused, and the form's binding manager reports the refusal through the
 * form's own failure hook.
 */
public class AgcValueFieldTest
{
	/** A form whose validation failure hook keeps the message instead of showing an alert. */
	static class Form extends AgfForm
	{
		String m_failure;

		public void doValidationFailedUI(String msg)
		{
			m_failure = msg;
		}
	}

	private static void type(AgcTextField field, String text)
	{
		field.setText(text);
		field.acceptValues();
	}

	@Test
	public void textBecomesTypedValues()
	{
		AgcDoubleField d = new AgcDoubleField();
		type(d, "3.5");
		assertEquals(3.5, d.getValue(), 0);
		AgcBigDecimalField n = new AgcBigDecimalField();
		type(n, "12.345");
		assertEquals(new BigDecimal("12.345"), n.getValue());
		AgcDateField date = new AgcDateField();
		type(date, "2001-02-03");
		assertEquals(Date.valueOf("2001-02-03"), date.getValue());
		AgcTimeField time = new AgcTimeField();
		type(time, "10:20:30");
		assertEquals(Time.valueOf("10:20:30"), time.getValue());
		AgcTimestampField ts = new AgcTimestampField();
		type(ts, "2001-02-03 10:20:30");
		assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), ts.getValue());
		AgcJIntegerField j = new AgcJIntegerField();
		j.setText("42");
		j.acceptValues();
		assertEquals(42, j.getValue());
	}

	@Test
	public void textThatDoesNotParseKeepsTheValueAndIsReported()
	{
		AgcDateField date = new AgcDateField();
		type(date, "2001-02-03");
		final String[] failed = new String[1];
		date.addValidationFailureListener(new AgiValidationFailureListener()
		{
			public void validationFailed(AgoPropertyChangeEvent event, String message)
			{
				failed[0] = (String) event.getNewValue();
			}
		});
		type(date, "not a date");
		assertEquals("not a date", failed[0]);
		assertEquals(Date.valueOf("2001-02-03"), date.getValue());
	}

	@Test
	public void limitsAreEnforcedThroughTheBindingManager()
	{
		Form form = new Form();
		form.agDataMgr.setAutomaticValidationUI(true);
		AgcIntegerField age = new AgcIntegerField();
		age.setMaxValue(50);
		age.setMinValue(10);
		AgcTextField code = new AgcTextField();
		code.setMaxLength(3);
		form.add(age);
		form.add(code);
		form.agDataMgr.addValidationEvent(age, "Value");
		form.agDataMgr.addValidationEvent(code, "Text");

		type(age, "77");
		assertEquals("The value is too big: the largest allowed value is 50.", form.m_failure);
		assertEquals(50, age.getValue());
		type(age, "5");
		assertEquals("The value is too small: the smallest allowed value is 10.", form.m_failure);
		assertEquals(10, age.getValue());

		form.m_failure = null;
		type(age, "20");
		assertNull(form.m_failure);
		assertEquals(20, age.getValue());

		type(code, "abcdef");
		assertEquals("The text is too long: at most 3 characters are allowed.", form.m_failure);
	}
}
