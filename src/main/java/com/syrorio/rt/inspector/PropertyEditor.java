package com.syrorio.rt.inspector;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtiControl;
import com.syrorio.rt.form.AgcButtonColorPicker;
import com.syrorio.rt.form.AgcView;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJTabbedPane;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.tview.TViewStateHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiPreferences;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStoreTraversal;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.TreeDataStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Vector;

/**
  PropertyEditor to handle editing of PropertyDataStore objects.
*/
public class PropertyEditor extends com.syrorio.rt.form.AgfForm
	{
	/**
		Indicates that the property has changed.
	*/
	public static final int PROPERTY_CHANGED	= 20;

	/**
		Indicates that the property is a Double.
	*/
	public static final String DOUBLE				= "Double";
	/**
		Indicates that the property is an Integer.
	*/
	public static final String INTEGER			= "Integer";
	/**
		Indicates that the property is an Integer or null.
	*/
	public static final String INTEGER_OR_NULL= "IntegerOrNull";
	/**
		Indicates that the property is a String.
	*/
	public static final String STRING			= "String";
	/**
		Indicates that the property is an Image.
	*/
	public static final String IMAGE				= "Image";
	/**
		Indicates that the property is a Boolean.
	*/
	public static final String BOOLEAN			= "Boolean";
	/**
		Indicates that the property is a Color.
	*/
	public static final String COLOR				= "Color";
	/**
		Indicates that the property is a Font.
	*/
	public static final String FONT				= "AgoFontIdentifier";
	/**
		Indicates that the property is a Dimension.
	*/
	public static final String DIMENSION	= "Dimension";
	/**
		Indicates that the property is a String and should be edited in a single line field.
	*/
	public static final String SINGLE_LINE_TEXT= "SingleLineText";
	/**
		Indicates that the property is a String and should be edited in a multi-line field.
	*/
	public static final String MULTI_LINE_TEXT= "MultiLineText";
	/**
		Indicates that the property is a String and should be edited in a text area.
	*/
	public static final String TEXT_AREA	= "TextArea";
	/**
		Indicates that the property is an Image that is stored by reference.
	*/
	public static final String IMAGE_REFERENCE 		= "ImageReference";
	/**
		Indicates that the property is a Sound that is stored by reference.
	*/
	public static final String SOUND_REFERENCE 		= "SoundReference";
	/**
		Indicates that the property is a Page that is stored by reference.
	*/
	public static final String PAGE_REFERENCE			= "PageReference";
	/**
		Indicates that the property is a validation expression.
	*/
	public static final String VALIDATION_EXPRESSION= "ValidationExpression";
	/**
		Indicates that the property is a text expression
	*/
	public static final String TEXT_EXPRESSION= "TextExpression";
	/**
		Indicates that the property is a boolean expression
	*/
	public static final String BOOLEAN_EXPRESSION= "BooleanExpression";
	/**
		Indicates that the property is any type expression
	*/
	public static final String ANYTYPE_EXPRESSION= "AnyTypeExpression";
	/**
		Indicates that the property is a OrderBy expression
	*/
	public static final String ORDERBY_EXPRESSION= "OrderByExperssion";
	/**
		Indicates that the property requires automatic generation.
	*/
	public static final String AUTOMATIC		= "Automatic";
	/**
		Indicates a Label specification.
	*/
	public static final String LABEL 		= "Label";
	/**
		Indicates a Multi Line Label specification.
	*/
	public static final String MULTI_LINE_LABEL 		= "MultiLineLabel";
	/**
		Indicates a Del Label specification.
	*/
	public static final String LABEL_DEL 	= "LabelDel";
	/**
		Indicates a List specification.
	*/
	public static final String LIST 			= "List";
	/**
		Indicates a Radio Button specification.
	*/
	public static final String RADIO_BUTTON 	= "RadioButton";
	/**
		Indicates a CheckBox specification.
	*/
	public static final String CHECKBOX 		= "Checkbox";
	/**
		Indicates a Spinner specification.
	*/
	public static final String SPINNER 		= "Spinner";
	/**
		Indicates a Form specification.
	*/
	public static final String FORM 			= "Form";
	/**
		Indicates a Button specification.
	*/
	public static final String BUTTON 			= "Button";
	/**
		Indicates a Popup specification.
	*/
	public static final String POPUP 			= "Popup";
	/**
		Indicates PopUp Layout specification.
	*/
	public static final String POPUP_LAYOUT 	= "PopupLayout";
	/**
		Indicates a Form PopUp specification.
	*/
	public static final String FORM_POPUP 		= "FormPopup";
	/**
		Indicates a LinkPopup specification.
	*/
	public static final String LINK_POPUP		= "LinkPopup";
	/**
		Indicates a Text specification with binding picker.
	*/
	public static final String BINDING_PICKER 		= "BindingPicker";
	/**
		Indicates a Text specification which launches the bean customizer
	*/
	public static final String BEAN_CUSTOMIZER = "BeanCustomizer";
	/**
		Indicates a Text specification with Delete.
	*/
	public static final String TEXT_DEL 		= "TextDel";		
	/**
		Indicates a Text specification with PopUp Button.
	*/
	public static final String TEXT_POPUP		= "TextPopup";
	/**
		Indicates a Label specification with PopUp Button.
	*/
	public static final String LABEL_POPUP	= "LabelPopup";

	/**
		Semantic type representing a Double.
	*/
	public static final String SEM_DOUBLE			= "Double";
	/**
		Semantic type representing an Integer.
	*/
	public static final String SEM_INTEGER			= "Integer";
	/**
		Semantic type representing an Image.
	*/
	public static final String SEM_IMAGE			= "Image";
	/**
		Semantic type representing a Boolean.
	*/
	public static final String SEM_BOOLEAN			= "Boolean";
	/**
		Semantic type representing a Dimension.
	*/
	public static final String SEM_DIMENSION		= "Dimension";
	/**
		Semantic type representing a Color.
	*/
	public static final String SEM_COLOR			= "Color";
	/**
		Semantic type representing a Font.
	*/
	public static final String SEM_FONT				= "AgoFontIdentifier";
	/**
		Semantic type representing a FontName.
	*/
	public static final String SEM_FONT_NAME		= "FontName";

	/**
		Semantic type representing a Layout Order Fields.
	*/
	public static final String SEM_ORDERED_FIELDS	= "OrderedFields";
	/**
		Semantic type representing a Del ini Order Fields.
	*/
	public static final String SEM_ORDERED_FIELDS_DEL	= "OrderedFieldsDel";

	/**
		Property category indicator
	*/
	public static final String TYPELIST = "TypeList";

	/**
		Property category indicator
	*/
	public static final String EJBENV = "EJBEnv";

	/**
		Property category indicator
	*/
	public static final String TREE_EDIT = "TreeEdit";

	/**
		Property category indicator
	*/
	public static final String NAME_VALUE = "NameValue";

	public static final Insets POPUP_BUTTON_MARGIN = new Insets(0, 0, 0, 0);

	/**
		Meta data type and value name of a property band.
	*/
	public static final String META_PROPERTY_NAME = "Property";

	private PropertyChangeSupport m_support;

	private static AgaDialog m_currentDialog;
	private static PropertyEditor m_currentEditor;
	private static boolean m_isActive;

	private Window m_owner;
	private AgaDialog m_dialog;
	private AgcJTabbedPane m_tab;
	private Vector m_ds;
	private Vector m_tviews;
	private AgiPreferences m_prefs;
	private AtiControl m_commandHandler;
	private PropertyEditorHelper m_helper;
	private TreeDataStore m_emptyDataStore;
	private AgMetaData m_customColors;

	private static final int DEFAULT_WIDTH = PropertyLayout.LEFT_WIDTH + PropertyLayout.RIGHT_WIDTH + 50;
	private static final int DEFAULT_HEIGHT = Integer.parseInt(PvrInspector.getString(32));
	private static final int TAB_TOP_MARGIN = 4;
	private static final int TVIEW_MARGIN = 10;

	public static int m_tvHeight;

	/**
		Constructor restricted package access.
	*/
	PropertyEditor(AtiControl commandHandler, PropertyEditorHelper helper)
		{
		m_commandHandler = commandHandler;
		m_helper = helper;

		setupColorPrefs();

		// Create a dummy data store.
		m_emptyDataStore = new TreeDataStore(null);

		m_ds = new Vector();
		m_tviews = new Vector();

		setBounds(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setBackgroundColor(GC.OurLightGray2);

		m_tab = new AgcJTabbedPane();
		m_tab.setBounds(0, 4, DEFAULT_WIDTH, DEFAULT_HEIGHT - 4);
		m_tab.setFont(new Font("Helvetica", Font.PLAIN, 11));
		m_tab.setColors(new Color(0xe0, 0xe0, 0xe0), new Color(0xff, 0xff, 0xff), new Color(0x80, 0x80, 0x80), new Color(0x60, 0x60, 0x60), new Color(0xc0, 0xc0, 0xc0));
		// A placeholder tab exists from the start so the pane is never empty before any properties
		// are shown.
		addTViewToTab(null, "", 0);

		addControl(m_tab);
		}
	
	/**
		Adds a change listener.

		@param listener object to notify when a property change event occurs.
	*/
	public void addPropertyChangeListener(PropertyChangeListener listener)
		{
		// The listener support is created on first registration, so firing with no listeners does
		// nothing.
		if (m_support == null)
			m_support = new PropertyChangeSupport(this);
		m_support.addPropertyChangeListener(listener);
		}

	public void removePropertyChangeListener(PropertyChangeListener listener)
		{
		if (m_support != null)
			m_support.removePropertyChangeListener(listener);
		}

	void fireChangeEvent(String propertyname)
		{
		if (m_support != null)
			m_support.firePropertyChange(propertyname, null, null);
		}

	/**
		Override to distribute Cut/Copy/Paste/... messages to control & host.
	*/
	public boolean filterAtCommand(int commandid, Object arg)
		{
		// Always returns true, so every command is treated as consumed. Commands this form does
		// not take are passed on to the command handler.
		if (super.filterAtCommand(commandid, arg))
			return true;
		if (m_commandHandler != null)
			m_commandHandler.doAtCommand(commandid, arg);
		return true;
		}

	public void windowClosed(WindowEvent e)
		{
		if (m_dialog != null)
			{
			// The static current slots are cleared only when they still refer to this dialog, so
			// another editor's registration is left untouched.
			if (m_currentDialog == m_dialog)
				{
				m_currentDialog = null;
				m_currentEditor = null;
				}
			m_dialog = null;
			}
		super.windowClosed(e);
		}

	public void windowClosing(WindowEvent e)
		{
		// Clear focus from active control first, then close the inspector form.
		requestFocus();
		close();
		}

	protected AgMetaData getPreferences()
		{
		return Preferences.getPreferences("PROPERTY_INSPECTOR");
		}
	

	protected void savePreferences()
		{
		try
			{
			AgMetaData prefs = getPreferences();
			Window frame = AtHelper.getWindow(this);
			
			if ((frame != null) && frame.isShowing() )
				{
				Toolkit.getDefaultToolkit();
				Rectangle bounds = frame.getBounds();		
				// Any value other than -1 counts as valid bounds; -1 in all four is read as unset.
				if( (bounds.width!=-1) || (bounds.height!=-1) || (bounds.x!=-1) || (bounds.y!=-1 ) )
					{
					AgToolkit.getToolkit();
					prefs.setValue("DESIGNER_IS_MAXIMIZED",false);
					prefs.setValue("DESIGNER_X",      bounds.x);
					prefs.setValue("DESIGNER_Y",      bounds.y);
					prefs.setValue("DESIGNER_WIDTH",  bounds.width);
					prefs.setValue("DESIGNER_HEIGHT", bounds.height);
					}
				else
					return;
				}
			}
		catch(Exception ex)
			{ex.printStackTrace();}
		}

	protected Rectangle getPreferrencesSize()
		{
		Rectangle bounds = null;
		AgMetaData prefs = getPreferences();
		if (prefs != null)
			{
			bounds = new Rectangle(
				prefs.getIntValue("DESIGNER_X",      -1 ),
				prefs.getIntValue("DESIGNER_Y",      -1 ),
				prefs.getIntValue("DESIGNER_WIDTH",  -1 ),
				prefs.getIntValue("DESIGNER_HEIGHT", -1 ) );
		
			// Any value of -1 means no saved bounds, so the caller keeps its computed placement.
			if ((bounds.getWidth() == -1) || (bounds.getHeight() ==-1) || (bounds.getX() == -1) || (bounds.getY() == -1))
				{
				return null;
				}
			return bounds;
			}
		return null;
		}

	/**
		Override to resize the tab pane.
	*/
	public void doLayout()
		{
		Rectangle b = getBounds();
		m_tab.setBounds(0, TAB_TOP_MARGIN, b.width, b.height - TAB_TOP_MARGIN);
		}

	/**
		Attempt to close an ancestor dialog, if open.
	*/
	public void close()
		{
		// Saving must happen before hide, because savePreferences only records bounds while the
		// window is showing.
		savePreferences();			
		// Hide any open JComboBox popups.
		closePopups(this);
		// Assumes the dialog exists; this is called only after showProperties has created it.
		m_dialog.hide();
		m_currentDialog = null;
		m_currentEditor = null;
		m_isActive = false;
		}


	/**
	 * Recurses through nested containers so combo box popups are hidden wherever they sit.
	 */
	private void closePopups(Container parent)
		{
		Component children[] = parent.getComponents();
		for (int i = 0; i < children. length; i++)
			{
			Component c = children[i];
			if (c instanceof javax.swing.JComboBox)
				((javax.swing.JComboBox)c). hidePopup();
			else if (c instanceof Container)
				closePopups((Container)c);
			}
		}



	void doCleanup()
		{
		// Tabs are always removed at index 0 until none remain, which keeps the lists aligned as
		// they shrink.
		while (m_ds.size() > 0)
			removeTViewFromTab(0);

		if (m_dialog != null)
			{	
			close();
			m_dialog.dispose();
			}
		}

	void doMasterCleanup()
		{
		saveColorPrefs();
		}

	static boolean isActive()
		{
		return m_isActive;
		}

	static PropertyEditor getCurrent()
		{
		return m_currentEditor;
		}

	/**
		Show properties provides an owner, title, and vector of property data
		stores. This is normally used in a multiple selection scenario where
		properties from multiple objects are being edited at a time. The dialog
		will be modeless and repositioned / resized to apply to the current
		set of properties being edited.

		@see PropertyEditor#updateProperties
	*/
	void showProperties(Window owner, String title, Vector datastores, boolean reload, boolean keepSameTabPane)
		{
		// The properties are updated before the dialog is created, so the first display already
		// has its tabs and size.
		updateProperties(datastores, reload, keepSameTabPane);
		if (null == m_dialog)
			{
			m_owner = owner;

			// Let's try and intelligently position it on the screen...
			Rectangle b = getBounds();

			Dimension screen = GC.screenSize();
			int x0 = screen.width - b.width - 40;
			// The initial position puts the dialog 40 pixels from the right edge of the screen and
			// no lower than 100 pixels from the top.
			int y0 = Math.min(screen.height - b.height - 25, 100);
			if (owner instanceof Frame)
				m_dialog = new PvInspectorDialog((Frame)owner, title, false);
			else if (owner instanceof Dialog)
				m_dialog = new PvInspectorDialog((Dialog)owner, title, false);
			else
				throw new RuntimeException("Owner must be a Frame or Dialog.");
			AgaDialog.showComponent(owner, this, null, title, false, true, x0, y0, m_dialog);
			// Receive all window events.
			m_dialog. addWindowListener(this);
			}

		// Only one inspector dialog is shown at a time. A different editor already on screen gives
		// its position to this one and is then closed.
		if (null != m_currentDialog && m_dialog != m_currentDialog)
			{
			Point location = m_currentDialog.getLocation();
			m_dialog.setLocation(location);
			m_currentEditor.close();
			}
		if (!m_dialog.isVisible())
			m_dialog.setVisible(true);

		Window f = AtHelper.getWindow(this);
		// Saved bounds, when all four values are present, override the computed position.
		Rectangle bounds = getPreferrencesSize();
		if ((f != null) && (bounds != null))
			f.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

		m_currentDialog  = m_dialog;
		m_currentEditor = this;
		m_isActive = true;
		}

	/**
		Updates from a supplied datastore vector. We can elect to reload
		the property bands or not.

		<p>For each incoming property data store we encounter.
		<ol>
		<li>
		If the dataStore is non-null and in the same position as a prior dataStore,
		then we don't need to redisplay it. Just call updateControlState() with the
		dataStore.
		</li>
		<li>
		If the dataStore is non-null and is not in the same position, we must
		display it in that position and call updateControlState() on the associated
		dataStore.
		</li>
		<li>
		If the dataStore is null, the pane already in that position is kept; if there
		is none, an empty pane is shown.
		</li>
		<li>
		If we have more dataStores in the tview than we do in the incoming vector, we
		need to get rid of extras. We will remove them from the tview.
		</li>
		</ol>

		@see PropertyEditor#showProperties
	*/
	void updateProperties(Vector datastores, boolean reload, boolean keepSameTabPane)
		{
		if (datastores != null && datastores.size() != 0)
			{
			int n = datastores.size();

			// The selected pane's expanded and collapsed rows are recorded first, so the tree
			// shape can be restored when that pane is redisplayed.
			int pane = m_tab.getSelectedIndex();
			boolean panesHaveChanged = false;

			TViewStateHelper tviewState = null;
			
			if( m_ds.size() > 0)
				{
				// This assumes the selected index is within m_ds; a selection of -1 would fail
				// here.
				PropertyDataStore currDS = (PropertyDataStore) m_ds.get(pane);
				if( currDS != null)
					{
					tviewState = new TViewStateHelper("Msg", "|||");
					TView tview = ( (AgcView) m_tviews.get(pane)).getTView();
					tviewState.recordExpandedState(tview, currDS.getCursor());
					}
				}

			for (int i = 0; i < n ; i++)
				{
				PropertyDataStore d = (PropertyDataStore)datastores.get(i);
				// The existing pane is kept when the same data store is already in position i, or
				// when the slot is null but a pane exists there. Only a reload reformats it.
				if (m_ds.size() > i && (null == d || m_ds.get(i) == d))
					{
					if (reload)
						reload(i);
					}
				else
					{
					// The selection moves to the last tab only when tab titles or the tab count
					// change, not when a data store with the same name is swapped in.
					if (m_ds.size() <= i || null == d ||
							 !com.syrorio.rt.util.Misc.equals(d.getName(), m_tab.getTitleAt(i)))
						panesHaveChanged = true;
					displayDataStore(d, i, ( i == pane) ? tviewState : null);
					}
				if (d != null)
					{
					// Assumes every non-null data store has at least one property bag; the first
					// bag drives the control state.
					AgiEditablePropertyBag firstBag = (AgiEditablePropertyBag) d.getPropertyBags().get(0);
					firstBag.updateControlState(this, d);
					refreshState(d);
					}
				}

			// Removes trailing panes from the end, so the lower indices stay valid during the
			// loop.
			for (int i = m_ds.size() - 1; i >= n; i--)
				removeTViewFromTab(i);

			if (panesHaveChanged)
				m_tab.setSelectedIndex(m_tab.getTabCount() - 1);

			validate();
			}
		else
			{
			// Empty or null input clears all panes and shows one placeholder pane bound to the
			// empty data store.
			while(m_ds.size() > 0)
				removeTViewFromTab(0);

			addTViewToTab(null,"", 0);

			displayDataStore(null, 0, null);
			validate();
			}
		}

	public void switchToPane(int pane)
		{
		m_tab.setSelectedIndex(pane);
		}

	private void reload(int tab)
		{
		AgcView tview = ((AgcView) m_tviews.get(tab));
		tview.reformat();
		}

	void refreshState(PropertyDataStore ds)
		{
		int tab = m_ds.indexOf(ds);
		if (tab >= 0)
			((AgcView) m_tviews.get(tab)).refreshState();
		}

	/**
		Propagates a property change to any registered listeners.
	*/
	public void propertyChanged(String propertyName)
		{
		// Propagate event to any external listeners...
		fireChangeEvent(propertyName);
		}


	/**
	 * A null data store shows the empty placeholder store under a default title. m_ds keeps the
	 * null so the slot counts as occupied.
	 */
	private void displayDataStore(PropertyDataStore d, int tab, TViewStateHelper tviewState)
		{
		DataCursor cursor;
		AgoViewFormat format;
		String name;

		if (d == null)
			{
			cursor = m_emptyDataStore.getCursor();
			format = new AgoViewFormat();
			name = PvrInspector.getString(20);
			}
		else
			{
			cursor = d.getCursor();
			d.setPropertyEditor(this);
			format = d.getAgoViewFormat();
			name = d.getName();
			}

		format.setAdjustToDisplayDimensions(true);
		format.setBackgroundColor(new Color(0xe6eef3));

		if (m_ds.size() <= tab)
			m_ds.add(d);
		else
			m_ds.set(tab, (Object)d);

		// A new view is created only when none exists for this tab. Otherwise the existing view is
		// first detached from its cursor, then given the new format, then reattached.
		if (m_tviews.size() <= tab)
			{
			AgcView tv = new AgcView("", 10, 10, 10, 10, cursor, format);

			// Disable internal processing.
			tv.setNoInternalTabProcessing(true);
			
			if( tviewState != null)
				tviewState.setExpandedState(tv, cursor);// sets Expand/Collapse state for tview
			
			tv.setRootDataCursor(cursor);
			addTViewToTab(tv, name, tab);
			m_tviews.add(tv);
			}
		else
			{
			AgcView tv = (AgcView)m_tviews.get(tab);
			tv.setRootDataCursor(null);
			tv.setAgoViewFormat(format);	
			
			if( tviewState != null)
				tviewState.setExpandedState(tv, cursor);// sets Expand/Collapse state for tview
			
			tv.setRootDataCursor(cursor);
			m_tab.setTitleAt(tab, name);
			}
		}

	private void addTViewToTab(AgcView tview, String name, int tab)
		{
		javax.swing.JPanel panel = new javax.swing.JPanel();
		panel.setBorder(new javax.swing.border.EmptyBorder(TVIEW_MARGIN, 
				TVIEW_MARGIN, TVIEW_MARGIN, TVIEW_MARGIN));
		panel.setBackground(new Color(0xe0, 0xe0, 0xe0));

		panel.setLayout(new BorderLayout());
		if (tview != null)
			panel.add(tview, BorderLayout.CENTER);

		// Appends a tab past the current count, otherwise replaces the panel in place. A replaced
		// panel starts hidden until the tab pane shows it.
		if (m_tab.getTabCount() <= tab)
			m_tab.addTab(name, panel);
		else
			{
			m_tab.setComponentAt(tab, panel);
			m_tab.setTitleAt(tab, name);
			panel.setVisible(false);
			}
		}

	private void removeTViewFromTab(int tab)
		{
		// The view must let go of its cursor before the tab and list entries are removed; all
		// three lists shift down together.
		TView tv = (TView)m_tviews.get(tab);
		tv.setRootDataCursor(null);
		m_tab.removeTabAt(tab);
		m_ds.remove(tab);
		m_tviews.remove(tab);
		}

	private void setupColorPrefs()
		{
		// Custom colors are loaded only in environment 3; elsewhere m_customColors stays null and
		// saving is skipped.
		if (AgsSubprogram.getEnvironment() != 3)
			return;
		try
			{
			m_prefs = new Preferences();
			m_customColors = Preferences.getPreferences("CUSTOM_COLORS");
			}
		catch (Throwable ex)
			{
			AGC.dp("Could not get custom color preferences.");
			AGC.printStackTrace(ex);
			return;
			}

		Color[] colors = new Color[16];
		for (int i = 0; i < 16; i++)
			{
			Object obj = m_customColors.getObjectValue("Color"+i);
			// If any of the 16 slots is missing or is not an int array, no custom colors are
			// applied at all.
			if (obj == null || !(obj instanceof int[]))
				{
				colors = null;
				break;
				}
			int[] color = (int[])obj;
			colors[i] = new Color(color[0],color[1],color[2]);
			}
		AgcButtonColorPicker.setCustomColors(colors);
		}

	private void saveColorPrefs()
		{
		if (m_customColors != null)
			{
			Color[] colors = AgcButtonColorPicker.getCustomColors();
			if (colors == null)
				return;
			// Assumes the picker always returns 16 colors.
			for (int i = 0; i < 16; i++)
				{
				int[] color = new int[] {colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue()};
				m_customColors.setValue("Color"+i, color);
				}
			m_prefs.rtSavePreferences();
			}
		}

	public void enableControl(Object cookie, String storageName, boolean enable)
		{
		// The flag is inverted because bit 2 records the disabled state, not the enabled state.
		setState(cookie, storageName, 2L, !enable);
		}

	public void showControl(Object cookie, String storageName, boolean show)
		{
		// The flag is inverted because bit 1 records the hidden state, not the shown state.
		setState(cookie, storageName, 1L, !show);
		}

	/**
	 * Bit 1 marks the control hidden and bit 2 marks it disabled. Setting passes the bit as both
	 * state and mask; clearing passes 0 as the state and the bit as the mask, so other bits stay
	 * as they were.
	 */
	private void setState(Object cookie, String storageName, long state, boolean set)
		{
		if (set)
			setState(cookie, storageName, state, state);
		else
			setState(cookie, storageName, 0, state);
		}

	/**
	 * A null cookie does nothing. The storage map is built on first use and cached on the data
	 * store, so one map serves every later call.
	 */
	private void setState(Object cookie, String storageName, long state, long mask)
		{
		if (cookie != null)
			{
			PropertyDataStore ds = (PropertyDataStore)cookie;
			HashMap hash = ds.getStorageHashMap();
			if (hash == null)
				hash = buildStorageHashMap(ds);
			// A map value is either a single cursor or a Vector of cursors, when several rows name
			// the same storage.
			Object cursors = hash.get(storageName);
			if (cursors != null)
				{
				if (cursors instanceof DataCursor)
					setState((DataCursor)cursors, storageName, state, mask);
				else
					{
					Vector v = (Vector)cursors;
					for (int i=0; i<v.size(); i++)
						setState((DataCursor)v.get(i), storageName, state, mask);
					}
				}
			}
		}

	private void setState(DataCursor cursor, String storageName, long state, long mask)
		{
		Long st = (Long)cursor.getProperty("_STATE_"+storageName);
		// With no stored value yet, the state word is taken as given and the mask is not applied,
		// so a clear request with state 0 stores 0.
		if (st == null)
			{
			st = new Long(state);
			}
		else
			{
			long longValue = st.longValue();
			// Clears the bits in mask that are clear in state and sets the bits in mask that are
			// set in state; bits outside mask are kept. Example: stored 0b11, state 0, mask 0b10
			// gives 0b01.
			longValue |= (state & mask);
			longValue &= (state | ~mask);
			st = new Long(longValue);
			}
		cursor.setProperty("_STATE_"+storageName, st);
		}

	/**
	 * Walks every row of the data store and indexes its cursor copies by each "StorageN" name, for
	 * N from 1 to ColumnCount. A name found once maps to one cursor; a second hit turns the entry
	 * into a Vector holding both.
	 */
	private HashMap buildStorageHashMap(PropertyDataStore ds)
		{
		DataCursor cursor = ds.getCursor();
		DataStoreTraversal traversal = new DataStoreTraversal(cursor);
		HashMap hash = new HashMap(37);
		while(traversal.hasNext())
			{
			// The same cursor is moved along the traversal, so each stored entry must be a copy,
			// or every entry would end on the last row.
			traversal.next(cursor);
			Integer columnCountValue = (Integer)cursor.getProperty("ColumnCount");
			if (columnCountValue != null)
				{
				int columnCount = columnCountValue.intValue();
				for (int i=0; i<columnCount; i++)
					{
					Object storageName = cursor.getProperty("Storage"+(i+1));
					if (storageName != null)
						{
						Object obj = hash.get(storageName);
						if (obj == null)
							hash.put(storageName, cursor.copy());
						else if (obj instanceof Vector)
							((Vector)obj).add(cursor.copy());
						else
							{
							Vector v = new Vector();
							v.add(obj);
							v.add(cursor.copy());
							hash.put(storageName, v);
							}
						}
					}
				}
			}
		ds.setStorageHashMap(hash);
		return hash;
		}


	public static void addMetaDataProperties (AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData, String excludeStartsWith,
	 				String storagePrefix, String propertyTypeType, String propertyType, Object propertyArg,
					String addNewText, String addNewStorage)
		{
		addMetaDataProperties(propertyInfo, categoryID, childMetaData, excludeStartsWith,
	 				storagePrefix, propertyTypeType, propertyType, propertyArg,
					addNewText, addNewStorage, true);
		}

	public static void addMetaDataProperties (AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData, String excludeStartsWith,
	 				String storagePrefix, String propertyTypeType, String propertyType, Object propertyArg,
					String addNewText, String addNewStorage, boolean labels)
		{
		// Existing children of the category are removed first, so repeated calls replace the bands
		// instead of adding more.
		AgMetaData epi = AgoDescFile.findMetaData(propertyInfo, categoryID);
		Assert.isNonNull(epi, "Internal error in properties: " + categoryID + " not found.");
		// Remove previous
		AgMetaData child;
		while ((child = epi.getFirstChild()) != null)
			child. remove();
		if (childMetaData != null)
			{
			int c = childMetaData. getValueCount();
			for (int i = 0; i < c; i++)
				{
				String name = childMetaData. getName(i);
				if (excludeStartsWith != null && name.startsWith(excludeStartsWith))
					continue;
				// With labels false the band has no caption, but its storage still carries the
				// prefix and name.
				addBand(epi, labels ? name : null, storagePrefix + name, propertyTypeType, propertyType, propertyArg);
				}
			}
		if (addNewText != null)
			addAddNewBand(epi, addNewText, addNewStorage);
		}

	public static void addBand(AgMetaData epi, String label, String storage, String propertyTypeType, String propertyType, Object propertyArg)
		{
		AgMetaData m = new AgMetaData();
		m.setType(com.syrorio.rt.inspector.PropertyEditor.META_PROPERTY_NAME);
		m.setValue("Msg", label);
		m.setValue(com.syrorio.rt.inspector.PropertyEditor.META_PROPERTY_NAME, label);
		m.setValue("Storage", storage);
		// The type key defaults to "JavaClass" when no type key is given.
		m.setValue(propertyTypeType == null ? "JavaClass" : propertyTypeType, propertyType);
		m.setValue("Argument", propertyArg);
		epi.appendTail(m);
		}

	public static void addAddNewBand(AgMetaData epi, String addNewText, String addNewStorage)
		{
		AgMetaData b = new AgMetaData();
		b.setType("BAND");
		epi.appendTail(b);
		AgMetaData m = b.addChild();
		m.setType(com.syrorio.rt.inspector.PropertyEditor.META_PROPERTY_NAME);
		m.setValue("Layout", "RightPane");
		m.setValue("Msg", addNewText);
		m.setValue("Storage", addNewStorage);
		m.setValue("SemanticDataType", FORM);
		m.setValue("FormClass", "com.syrorio.rt.inspector.AgfLinkButton");
		}

	/**
	 * One shared array is returned to every caller, so each call overwrites the previous result.
	 * Callers must read it before the next call, and the method is not reentrant across threads.
	 */
	private static boolean[] m_result = new boolean[3];
	
	public static boolean[] setPropertyCollection(AgMetaData meta, String name, Object value, String prefix, String addnew, String storage, String displayPrefix)
		{
		return setPropertyCollection(meta, name, value, prefix, addnew, storage, displayPrefix, 1);
		}
	
	/**
	 * Returns a three-flag result: [0] the change was handled, [1] a delete or add occurred, [2]
	 * the storage child was newly created. Names starting with prefix set or delete one entry; a
	 * name equal to addnew appends a new numbered entry.
	 */
	public static boolean[] setPropertyCollection(AgMetaData meta, String name, Object value, String prefix, String addnew, String storage, String displayPrefix, int startNumberingFrom)
		{
	    // We are only interested in changes to collection properties
	    if (name.startsWith(prefix) && value instanceof String)
	    	{
	    	m_result[0] = true;
	    	m_result[1] = false;
	    	m_result[2] = false;
	    	AgMetaData child = meta.getTypedMetaData(storage, true);
	    	String rule = name.substring(prefix.length());

			// This marker string means delete the entry instead of storing the marker as a value.
			if ("__Ag__[Delete]__".equals((String)value))
				{
				child.deleteProperty(rule);
				m_result[1] = true;
				}
			else if (value != null)
				{
				child.setValue(rule, (String)value);
				}
	    	}
		else if (addnew.equals(name))
			{
	    	m_result[0] = true;
	    	m_result[1] = true;
	    	m_result[2] = false;
			AgMetaData child = meta.getTypedMetaData(storage, false);
			if (child == null)
				{
		    	m_result[2] = true;
				child = meta.addChild();
				child.setType(storage);
				}
			int c = child.getValueCount();

			// Find high number in child's names, if any, and set 1 higher.
			int n = startNumberingFrom;
			for (int i = 0; i < c; i++)
				{
				String nm = child.getName(i);
				int num = 0;
				try
					{
					num = Integer.parseInt(nm.substring(displayPrefix.length()));
					}
				catch(Exception e)
					{
					}
				if (num >= n)
					n = num + 1;
				}
			// The new entry starts with an empty string value.
			child.setValue(displayPrefix + n, "");
			}
		else
			{
	    	m_result[0] = false;
	    	m_result[1] = false;
	    	m_result[2] = false;
	    	}
	    return m_result;
		}

	PropertyEditorHelper getPropertyHelper()
		{
		return m_helper;
		}

	public static void launchPropertyValueEditor(PropertyValueEditorInfo edinfo)
		{
		PropertyValueEditor ed = null;
		
		AtHelper.beginWaitCursor(edinfo.m_ParentFrame);
		try
			{
			ed = (PropertyValueEditor)AGC.createObjectInstance(edinfo.m_EditorClassName, "com.syrorio.rt.inspector.PropertyValueEditor");
			// A false result from init cancels the editor before any dialog opens. The wait cursor
			// is reset in either case.
			if (!ed.init(edinfo.m_PropertyName, edinfo.m_InitialValue, edinfo.m_Arg))
				return;
			}
		finally
			{
			AtHelper.endWaitCursor(edinfo.m_ParentFrame);
			}
		String title = GC.getString(8);
		title = title + edinfo.m_PropertyName;
		edinfo.m_Result = AgaDialog.showFormModally(edinfo.m_ParentFrame, ed, title);
		}
		
	public static int getViewHeight()
		{
		return m_tvHeight;
		}
	}
