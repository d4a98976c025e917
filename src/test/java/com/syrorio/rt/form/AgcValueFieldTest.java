/*
 * Checks the typed text fields end to end. The type helper sets text and calls acceptValues, and
 * each test then reads getValue. The unit tests cover parsing for several value types, refusal of
 * unparsable text through a validation failure listener, and minimum, maximum and length limits
 * that go through a form's binding manager to the form's doValidationFailedUI hook. The last test
 * launches a whole application and drives it with a Robot, so it needs a real display: it clicks
 * into a shown form, types keys, presses its button and inspects screen pixels.
 */
package com.syrorio.rt.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.jform.AgcJIntegerField;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.function.BooleanSupplier;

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
		/**
		 * Holds the last message given to the hook; the limits test reads it after each typed
		 * value and sets it back to null to prove that a valid value reports nothing.
		 */
		String m_failure;

		/**
		 * Replaces the form's failure hook so no alert window opens during the test; it only
		 * records msg.
		 */
		public void doValidationFailedUI(String msg)
		{
			m_failure = msg;
		}
	}

	/** A form with an AWT integer field and a button whose handler adds one to the field's value. */
	public static class TypedForm extends AgfForm
	{
		/**
		 * The constructor sets this so the test thread can reach the form that the application
		 * builds from the class name.
		 */
		static TypedForm g_shown;
		public AgcIntegerField Age = new AgcIntegerField("Age", 10, 10, 100, 24);
		public AgcButtonText Add = new AgcButtonText();

		public TypedForm()
		{
			g_shown = this;
			setSize(240, 140);
			Add.setBounds(10, 44, 80, 24);
			Add.setText("Add");
			add(Age);
			add(Add);
			// Registers the form itself as the listener, so the button's clicks reach
			// actionPerformed below.
			Add.addActionListener(this);
		}

		public void actionPerformed(ActionEvent evt)
		{
			// Only the Add button changes the value; with 27 committed in Age, one click gives 28.
			if (evt.getSource() == Add)
				Age.setValue(Age.getValue() + 1);
			// Passing every event on keeps whatever AgfForm does with actions, for this and any
			// other source.
			super.actionPerformed(evt);
		}
	}

	/**
	 * Sets the text and then calls acceptValues, the step the tests rely on to commit it:
	 * afterwards getValue reflects the parsed text, or a failed parse or limit is reported.
	 */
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
		// A delta of 0 demands the exact double; 3.5 is exactly representable in binary, so the
		// comparison is sound.
		assertEquals(3.5, d.getValue(), 0);
		AgcBigDecimalField n = new AgcBigDecimalField();
		type(n, "12.345");
		// BigDecimal.equals also compares scale, so the parsed value must keep all three decimals
		// of "12.345".
		assertEquals(new BigDecimal("12.345"), n.getValue());
		AgcDateField date = new AgcDateField();
		type(date, "2001-02-03");
		// The expected values come from the JDBC valueOf parsers, so these strings must parse in
		// the field to the same dates, times and timestamps.
		assertEquals(Date.valueOf("2001-02-03"), date.getValue());
		AgcTimeField time = new AgcTimeField();
		type(time, "10:20:30");
		assertEquals(Time.valueOf("10:20:30"), time.getValue());
		AgcTimestampField ts = new AgcTimestampField();
		type(ts, "2001-02-03 10:20:30");
		assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), ts.getValue());
		// The integer field from the jform package is committed by calling setText and
		// acceptValues directly rather than through type.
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
		// A one-element array lets the anonymous listener hand a value back, since a captured
		// local must be final.
		final String[] failed = new String[1];
		date.addValidationFailureListener(new AgiValidationFailureListener()
		{
			public void validationFailed(AgoPropertyChangeEvent event, String message)
			{
				// The event's new value is the text that failed to parse, not the message, so the
				// test compares it with the typed string.
				failed[0] = (String) event.getNewValue();
			}
		});
		// After the failure the field still holds the date from the earlier good entry, as the
		// assertions below check.
		type(date, "not a date");
		assertEquals("not a date", failed[0]);
		assertEquals(Date.valueOf("2001-02-03"), date.getValue());
	}

	@Test
	public void limitsAreEnforcedThroughTheBindingManager()
	{
		Form form = new Form();
		// Turns on the manager's reporting, so refusals reach doValidationFailedUI and end up in
		// m_failure.
		form.agDataMgr.setAutomaticValidationUI(true);
		AgcIntegerField age = new AgcIntegerField();
		age.setMaxValue(50);
		age.setMinValue(10);
		AgcTextField code = new AgcTextField();
		code.setMaxLength(3);
		form.add(age);
		form.add(code);
		// Tells the manager which property to validate on each field: Value for the integer field,
		// Text for the text field.
		form.agDataMgr.addValidationEvent(age, "Value");
		form.agDataMgr.addValidationEvent(code, "Text");

		// 77 is above the maximum of 50: the message names the limit and the value is set to 50,
		// not left at 77; likewise 5 becomes 10 below.
		type(age, "77");
		assertEquals("The value is too big: the largest allowed value is 50.", form.m_failure);
		assertEquals(50, age.getValue());
		type(age, "5");
		assertEquals("The value is too small: the smallest allowed value is 10.", form.m_failure);
		assertEquals(10, age.getValue());

		// Clearing the message first proves that 20, inside 10 to 50, raises no report at all.
		form.m_failure = null;
		type(age, "20");
		assertNull(form.m_failure);
		assertEquals(20, age.getValue());

		// "abcdef" has six characters against a limit of three; only the message is checked, not
		// the text the field keeps.
		type(code, "abcdef");
		assertEquals("The text is too long: at most 3 characters are allowed.", form.m_failure);
	}

	@Test
	public void keysTypedIntoAFormFieldAreKeptAndShownAndAButtonSetsTheValue() throws Exception
	{
		// Cleared first so the wait below ends only once the newly launched form exists.
		TypedForm.g_shown = null;
		// Launches through the application's own main with the form's class name, so the
		// application builds and shows the form and its constructor sets g_shown.
		AgaApplication.main("com.syrorio.rt.application.AgsGeneric",
				new String[] { "-AS_NOCONSOLE", TypedForm.class.getName() });
		// Also waits for the button to be on screen, since clicking needs its screen location.
		waitFor(() -> TypedForm.g_shown != null && TypedForm.g_shown.Add.isShowing());
		TypedForm form = TypedForm.g_shown;
		assertNotNull("the form is not shown", form);
		try
		{
			Robot robot = new Robot();
			// A 20 ms pause after each robot event gives the event thread time to handle it before
			// the next one.
			robot.setAutoDelay(20);
			robot.waitForIdle();
			// The click gives the field focus so the keys go to it; the assertion after the wait
			// fails clearly if they would not.
			click(robot, form.Age);
			waitFor(() -> form.Age.isFocusOwner());
			assertTrue("the field takes no focus", form.Age.isFocusOwner());
			// Pressing 2, 7 and Enter commits "27" through the keyboard alone: the test never
			// calls acceptValues here.
			for (int key : new int[] { KeyEvent.VK_2, KeyEvent.VK_7, KeyEvent.VK_ENTER })
			{
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			waitFor(() -> form.Age.getValue() == 27);
			assertEquals(27, form.Age.getValue());

			// The click runs actionPerformed, which sets 28; the wait is on the text, the part
			// that appears on screen.
			click(robot, form.Add);
			waitFor(() -> "28".equals(form.Age.getText()));
			assertEquals(28, form.Age.getValue());
			assertEquals("28", form.Age.getText());
			robot.waitForIdle();
			// The field shows the text: more than a caret's width of it is dark.
			Point at = form.Age.getLocationOnScreen();
			BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x + 3, at.y + 3, 94, 18));
			// Counts pixel columns holding at least one dark pixel; the break moves on to the next
			// column, so each column counts once.
			int inked = 0;
			for (int x = 0; x < shot.getWidth(); x++)
			{
				for (int y = 0; y < shot.getHeight(); y++)
				{
					// Only the low byte of the ARGB value, the blue channel, is tested: under
					// 0x80, half of full intensity, counts as dark.
					if ((shot.getRGB(x, y) & 0xff) < 0x80)
					{
						inked++;
						break;
					}
				}
			}
			// The two digits of "28" span more than four columns, while a field showing nothing
			// but a caret is expected to stay at or under four.
			assertTrue("the field shows no text", inked > 4);
		}
		finally
		{
			// Runs even when an assertion fails, so the window is closed and AgaApplication.reset
			// is called before another test starts.
			form.getFrame().dispose();
			AgaApplication.reset();
		}
	}

	/** Waits up to ten seconds for done: a loaded machine shows the form and hands on the focus and keys late. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// 200 rounds of 50 ms bound the wait to about ten seconds; it returns early once done
		// holds and never fails by itself, so each call is followed by an assertion.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	/**
	 * Presses and releases the left button at the centre of c, taken from its position on screen,
	 * so c must be showing.
	 */
	private static void click(Robot robot, Component c)
	{
		Point at = c.getLocationOnScreen();
		robot.mouseMove(at.x + c.getWidth() / 2, at.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}
}
