/*
 * Tests the property inspector, which builds a grid from a bag's metadata and writes edits back
 * through setProperty. Bag parses its metadata from a small brace-syntax text and records every
 * set, so tests can tell whether an edit reached it. showGrid builds the inspector on the event
 * thread for a new frame and returns its tree view; tests then walk its rows with a DataCursor and
 * set the value column. Other tests call PropertyDataStoreBuilder directly, update tabs, and save
 * preferences in designer mode; close disposes every window after each test.
 */
package com.syrorio.rt.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnTextEditor;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiUndoChain;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.UndoChain;
import com.syrorio.rt.util.Undoable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The property inspector: an edit in its grid goes to the bag's setProperty and can be undone. */
public class PropertyEditorHelperTest {

	/** A bag with a text and a number property, recording what the inspector sets. */
	static class Bag implements AgiEditablePropertyBag {
		/**
		 * Current values by storage name; getProperty reads here, and tests seed it before the
		 * grid is shown.
		 */
		final Hashtable m_values = new Hashtable();
		/**
		 * One "name=value" entry per setProperty call, in call order, so a test can check an edit
		 * and its undo or that nothing was set.
		 */
		final Vector m_sets = new Vector();

		public Object getProperty(String name) { return m_values.get(name); }
		/**
		 * Accepts every value: it records and stores it and returns true.
		 */
		public boolean setProperty(String name, Object value) {
			m_sets.add(name + "=" + value);
			m_values.put(name, value);
			return true;
		}
		public void updateControlState(PropertyEditor pe, Object cookie) {}
		public AgMetaData getPropertyMetaData() {
			// Two top-level properties, Title as a String and Width as an Integer; Storage is the
			// name that appears in a row's Storage2 column.
			String meta = "Properties {\n"
				+ " Property {\n Msg = \"Title:\"\n Property = \"Title\"\n Storage = \"Title\"\n JavaClass = \"java.lang.String\"\n }\n"
				+ " Property {\n Msg = \"Width:\"\n Property = \"Width\"\n Storage = \"Width\"\n JavaClass = \"Integer\"\n }\n"
				+ "}\n";
			// getFirstChild returns the Properties node of the parsed text, which is what this
			// method hands to the inspector.
			return MetaDataParser.fromStreamNE(new ByteArrayInputStream(meta.getBytes())).getFirstChild();
		}
		public boolean propertyMetaDataHasChanged() { return false; }
		public void invalidateProperties() {}
		public String getPropertyEditorTitle() { return "Box"; }
		public String getPropertyEditorPluralTitle() { return "Boxes"; }
		public String getPropertyEditorGenericTitle() { return null; }
		/**
		 * Returns null for every change; the undo in editSetsPropertyAndUndoes still sets the old
		 * value back through setProperty.
		 */
		public Undoable getCustomUndoEvent(String name, Object value, Vector bags, PropertyEditorHelper helper) { return null; }
	}

	/**
	 * The frame the helper is attached to; tests look the helper up again with it.
	 */
	private Frame m_frame;

	/**
	 * Disposes every window, including frames the inspector opened, so the next test starts with
	 * none.
	 */
	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/**
	 * Depth-first search for the first TView that already has a root cursor; a view without one is
	 * passed over.
	 */
	private static TView findView(Component c) {
		if (c instanceof TView && ((TView)c).getRootDataCursor() != null)
			return (TView)c;
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents()) {
				TView v = findView(child);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Shows the property grid of the bags, one tab each, in a new frame, as the inspector does. */
	private TView showGrid(final AgiUndoChain undo, final Bag... bags) throws Exception {
		// The owner reports every given bag as selected and hands over the given undo chain, which
		// several tests leave null.
		final AgiEditablePropertyBagOwner owner = new AgiEditablePropertyBagOwner() {
			public Vector getSelectedPropertyBags(Object context) { return new Vector(Arrays.asList(bags)); }
			public AgiUndoChain getUndoChain() { return undo; }
			public boolean keepSameTabPane() { return false; }
			public void propertyChange(PropertyChangeEvent e) {}
		};
		final PropertyEditorHelper[] helper = new PropertyEditorHelper[1];
		// invokeAndWait waits until the frame and helper exist, so helper[0] is set when the
		// method continues.
		EventQueue.invokeAndWait(new Runnable() { public void run() {
			m_frame = new Frame();
			m_frame.setBounds(0, 0, 100, 100);
			m_frame.setVisible(true);
			helper[0] = PropertyEditorHelper.getHelper(m_frame, new AgiPropertyEditorOwner() {
				public AgiEditablePropertyBagOwner getPropertyBagOwner() { return owner; }
				public ClassLoader getClassLoader() { return getClass().getClassLoader(); }
			}, null);
			helper[0].showProperties(null);
		}});
		// Returns null if no view with data is found, which the first test asserts against.
		return findView(helper[0].getPropertyEditor());
	}

	@Test
	public void editSetsPropertyAndUndoes() throws Exception {
		final Bag bag = new Bag();
		bag.m_values.put("Title", "old");
		bag.m_values.put("Width", Integer.valueOf(5));
		final UndoChain undo = new UndoChain(null);
		TView grid = showGrid(undo, bag);
		assertNotNull(grid);

		// each row of the grid is a property: column 1 its label, column 2 its value
		DataCursor row = grid.getRootDataCursor().copyCursor();
		row.gotoChildNT();
		// Scans rows until column 2 stores Width; gotoNextNT returns false at the end, which fails
		// the test instead of looping forever.
		while (!"Width".equals(row.getProperty("Storage2")))
			assertTrue(row.gotoNextNT());
		assertEquals("Width:", row.getProperty("Msg1"));
		assertEquals(Integer.valueOf(5), row.getProperty("Value2"));
		// The text "12" goes through the grid's conversion, so the bag receives Integer 12 rather
		// than the string.
		row.setProperty("Value2", "12");
		assertEquals(Integer.valueOf(12), bag.getProperty("Width"));

		// Undo calls setProperty again with the old value, so the record holds Width=12 and then
		// Width=5.
		undo.undo();
		assertEquals(Integer.valueOf(5), bag.getProperty("Width"));
		assertEquals("[Width=12, Width=5]", bag.m_sets.toString());
	}

	@Test
	public void hiddenCategoryShowsNoneOfItsProperties() {
		final String meta = "Properties {\n"
			+ " Category {\n Msg = \"General\"\n"
			+ "  Property {\n Msg = \"Title:\"\n Property = \"Title\"\n Storage = \"Title\"\n JavaClass = \"java.lang.String\"\n }\n }\n"
			+ " Category {\n Msg = \"Layout\"\n Visibility = false\n"
			+ "  Property {\n Msg = \"Width:\"\n Property = \"Width\"\n Storage = \"Width\"\n JavaClass = \"Integer\"\n }\n }\n"
			+ "}\n";
		Bag bag = new Bag() {
			public AgMetaData getPropertyMetaData() {
				return MetaDataParser.fromStreamNE(new ByteArrayInputStream(meta.getBytes())).getFirstChild();
			}
		};
		Vector bags = new Vector();
		bags.add(bag);
		Vector info = new Vector();
		info.add(bag.getPropertyMetaData());
		// Builds the data store directly from the metadata and the bags, with no window shown.
		PropertyDataStore ds = PropertyDataStoreBuilder.build(info, bags, "Box", getClass().getClassLoader());

		// the visible category holds its own property only, and no other row follows it
		DataCursor row = ds.getCursor();
		row.gotoRoot();
		assertTrue(row.gotoChildNT());
		assertEquals("General", row.getProperty("Msg"));
		// Checks for a following sibling on a copy, so row stays on General; finding none means
		// the hidden Layout category got no row.
		assertFalse(row.copyCursor().gotoNextNT());
		assertTrue(row.gotoChildNT());
		assertEquals("Title", row.getProperty("Storage2"));
		// Title is the only child: nothing from the hidden category was placed under the visible
		// one.
		assertFalse(row.gotoNextNT());
	}

	@Test
	public void dimensionWithoutHeightIsRefused() throws Exception {
		final Bag bag = new Bag() {
			public AgMetaData getPropertyMetaData() {
				String meta = "Properties {\n"
					+ " Property {\n Msg = \"Size:\"\n Property = \"Size\"\n Storage = \"Size\"\n JavaClass = \"Dimension\"\n }\n"
					+ "}\n";
				return MetaDataParser.fromStreamNE(new ByteArrayInputStream(meta.getBytes())).getFirstChild();
			}
		};
		// The grid shows this as "640, 480": width and height joined by a comma and a space.
		bag.m_values.put("Size", new Dimension(640, 480));
		DataCursor row = showGrid(null, bag).getRootDataCursor().copyCursor();
		row.gotoChildNT();
		while (!"Size".equals(row.getProperty("Storage2")))
			assertTrue(row.gotoNextNT());
		assertEquals("640, 480", row.getProperty("Value2"));

		// "640" has no height part: the edit is refused and the bag keeps its size
		row.setProperty("Value2", "640");
		assertEquals(new Dimension(640, 480), bag.getProperty("Size"));
		// "[]" proves setProperty was never called, not merely that the old size was put back.
		assertEquals("[]", bag.m_sets.toString());
	}

	@Test
	public void updateLeavingOutASingleBagTabThenUpdatingAll() throws Exception {
		// Two bags give two tabs, with indexes 0 and 1.
		showGrid(null, new Bag(), new Bag());
		// Called with only the frame, to reach the helper that showGrid attached to it.
		final PropertyEditorHelper helper = PropertyEditorHelper.getHelper(m_frame, null, null);
		final Vector firstTab = new Vector(Arrays.asList(Integer.valueOf(0)));
		// the second tab's bag, left out of the first update, must not break the next one
		EventQueue.invokeAndWait(new Runnable() { public void run() {
			// Updates tab 0 alone, then every tab; invokeAndWait rethrows an exception from either
			// call wrapped in InvocationTargetException, which fails the test.
			helper.updateProperties(firstTab, false, null);
			helper.updateProperties(false);
		}});
	}

	@Test
	public void masterCleanupInDesignerSavesCustomColors() throws Exception {
		// setEnvironment is private and static, so it is reached by reflection, made accessible
		// and invoked with null as target.
		Method env = AgsSubprogram.class.getDeclaredMethod("setEnvironment", int.class);
		env.setAccessible(true);
		// A fresh temporary directory, so an older preferences.meta cannot satisfy the check
		// below.
		File root = Files.createTempDirectory("prefs").toFile();
		for (int i = 0; i < 16; i++)
			Preferences.getPreferences("CUSTOM_COLORS").setValue("Color" + i, new int[] {i, i, i});
		env.invoke(null, AgsSubprogram.ENV_DESIGNER);
		try {
			showGrid(null, new Bag());
			// Points the application's files at the temporary root, where cleanup is expected to
			// write preferences.meta.
			AGC.initFromApplication(null, root, null);
			PropertyEditorHelper.getHelper(m_frame, null, null).doMasterCleanup();
			assertTrue(new File(root, "preferences.meta").isFile());
		} finally {
			// Returns to browser mode and the working directory even on failure, so no other test
			// runs in designer mode or writes into the temporary root.
			env.invoke(null, AgsSubprogram.ENV_BROWSER);
			AGC.initFromApplication(null, new File(System.getProperty("user.dir")), null);
		}
	}

	@Test
	public void integerOrNullPropertyIsEditedAsText() {
		final String meta = "Properties {\n"
			+ " Property {\n Msg = \"Count:\"\n Property = \"Count\"\n Storage = \"Count\"\n JavaClass = \"IntegerOrNull\"\n }\n"
			+ "}\n";
		AgMetaData info = MetaDataParser.fromStreamNE(new ByteArrayInputStream(meta.getBytes())).getFirstChild();
		PropertyDataStore ds = PropertyDataStoreBuilder.build(new Vector(Arrays.asList(info)),
			new Vector(Arrays.asList(new Bag())), "Box", getClass().getClassLoader());
		DataCursor row = ds.getCursor();
		row.gotoRoot();
		assertTrue(row.gotoChildNT());
		// Each row names its band format in its [Bandname] property; the band's columns lay the
		// row out.
		AgoBandFormat band = (AgoBandFormat)ds.getAgoViewFormat().getBandFormat((String)row.getProperty("[Bandname]"));
		// the value column comes just before the closing spacer
		assertTrue(band.getColumnFormat(band.getColumnCount() - 2) instanceof AgoColumnTextEditor);
	}
}
