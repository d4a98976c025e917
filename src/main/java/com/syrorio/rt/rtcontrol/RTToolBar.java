/*
 * Builds a strip of formatting and insertion controls for an RTEditor, forwards each click to the
 * editor as a numbered command, and keeps the controls in step with the editor's selection.
 * Construction lays the controls out left to right by advancing a shared x position, then
 * registers the toolbar as the editor's property bag owner and private-event listener. When the
 * editor sends private event 10, refreshProperties sorts the selection into a context. That
 * context enables or disables buttons and picks one of two button sets that share the same
 * positions, and then the font and paragraph style are mirrored into the toggles and the style
 * combo. Clicks arrive through actionPerformed, propertyChange and buttonPushed, and every command
 * method ends by handing keyboard focus back to the editor.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.event.AgiButtonListener;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcButtonImagePopupSet;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.gui.SysImages;
import com.syrorio.rt.inspector.AgiEditablePropertyBagOwner;
import com.syrorio.rt.jform.AgcJComboBox;
import com.syrorio.rt.rteditor.RTEditor;
import com.syrorio.rt.rteditor.RTEvent;
import com.syrorio.rt.rteditor.RTFontStyleInfo;
import com.syrorio.rt.rteditor.RTParagraphStyleInfo;
import com.syrorio.rt.util.AgiUndoChain;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 *  The tool bar in the control
 */
public class RTToolBar extends AtPanel implements AgiPrivateListener, ActionListener, PropertyChangeListener, AgiEditablePropertyBagOwner, AgiButtonListener
{
	////////////////////////////////////////////////////////////
	//	Constants
	////////////////////////////////////////////////////////////

	public final static int BUTTON_WIDTH		 	= 16;
	/**
	 * Every plain and toggle button is 16 by 16 and advances the x position by 16; the popup
	 * button uses this height but a width of 24.
	 */
	public final static int BUTTON_HEIGHT			= 16;
	public final static int BUTTONPOPUP_WIDTH		= 8;


	/**
	 * Context codes produced by getContext and dispatched by setContext; each picks which buttons
	 * are enabled, except CONTEXT_LAYOUT, which switches to the layout button set instead.
	 */
	public final static int CONTEXT_PAGE			= 1;
	public final static int CONTEXT_TABLE			= 2;
	public final static int CONTEXT_IMAGE			= 3;
	public final static int CONTEXT_LINE			= 4;
	public final static int CONTEXT_TEXT			= 5;
	public final static int CONTEXT_CELLS			= 6;
	public final static int CONTEXT_LAYOUT			= 7;

	/**
	 * Image ids for the insert-object popup entries, in menu order; addButtonPopup uses each id as
	 * the entry's up image and as its identifier, and id + 1 as its down image, so buttonPushed
	 * receives these values.
	 */
	private final static int[] m_ObjectImageIDs =
	{
		86,
  		94,
  		90,
  		92,
  		64
	};


	////////////////////////////////////////////////////////////
	//	Data members
	////////////////////////////////////////////////////////////

	private RTEditor 			m_Editor				= null;
	/**
	 * Next identifier handed to a button; addButton and addButtonPopup increment it, the combo box
	 * does not, and it is not reset for the layout set, so the layout buttons get 22 to 29.
	 */
	private int					m_CurrentID				= 0;
	/**
	 * Running left edge for the next control, advanced by each add method and by 4 per separator;
	 * createControls resets it to 0 before adding the layout set.
	 */
	private int					m_CurrentXPos			= 0;
	private RTFontStyleInfo		m_CurrentFontStyleInfo	= null;
	private RTParagraphStyleInfo	m_CurrentParagraphStyleInfo	= null;
	private Vector 				m_TemplateList		= new Vector();
	private Vector 				m_AliasList			= new Vector();
	private AgoRsrcMgr 			m_RsrcMgr			= null;
	/**
	 * Last context applied by setContext, one of the CONTEXT_ values once refreshProperties has
	 * run.
	 */
	private int					m_Context			= 0;
	/**
	 * 0 shows the text editing set and 1 shows the layout set; setMode compares against it to skip
	 * work when nothing changes.
	 */
	private int					m_Mode				= 0;

	private AgcJComboBox 			m_Style			= null;
	private AgcButtonImage			m_Bold			= null;
	private AgcButtonImage			m_Italic		= null;
	private AgcButtonImage			m_Underline		= null;
	private AgcButtonImage			m_SizeUp		= null;
	private AgcButtonImage			m_SizeDown		= null;
	private AgcButtonImage			m_AlignLeft		= null;
	private AgcButtonImage			m_AlignCenter	= null;
	private AgcButtonImage			m_AlignRight	= null;
	private AgcButtonImage			m_BulletList	= null;
	private AgcButtonImage			m_NumberList	= null;
	private AgcButtonImage			m_IncIndent		= null;
	private AgcButtonImage			m_DecIndent		= null;
	private AgcButtonImage			m_InsertTable	= null;
	private AgcButtonImage			m_InsertTableRow= null;
	private AgcButtonImage			m_InsertTableCol= null;
	private AgcButtonImage			m_InsertImage	= null;
	private AgcButtonImage			m_InsertRectHotSpot	= null;
	private AgcButtonImage			m_InsertCircHotSpot = null;
	private AgcButtonImage			m_InsertLine	= null;
	private AgcButtonImage			m_InsertLink	= null;
	/**
	 * Single popup control whose entries come from m_ObjectImageIDs; its presses reach
	 * buttonPushed, not actionPerformed.
	 */
	private AgcButtonImagePopupSet	m_InsertObject	= null;
	private AgcButtonImage			m_Inspect		= null;
	/**
	 * The layout buttons occupy the same x range as the start of the main row and are visible only
	 * in mode 1.
	 */
	private AgcButtonImage			m_LayoutAlignLeft		= null;
	private AgcButtonImage			m_LayoutAlignCenter	= null;
	private AgcButtonImage			m_LayoutAlignRight	= null;
	private AgcButtonImage			m_LayoutAlignTop		= null;
	private AgcButtonImage			m_LayoutAlignMiddle	= null;
	private AgcButtonImage			m_LayoutAlignBottom	= null;
	private AgcButtonImage			m_LayoutHDistribute	= null;
	private AgcButtonImage			m_LayoutVDistribute	= null;




	////////////////////////////////////////////////////////////
	//	Construction
	////////////////////////////////////////////////////////////

	/**
	 *	Creates the tool bar for the given editor
	 */
	public RTToolBar(
		RTEditor owner )
	{
		// Stored before createControls because addComboBox asks the editor for its style labels.
		m_Editor = owner;

		// With a null layout each child keeps the bounds the add methods give it; the 640 by 20
		// size holds the main row, which ends at x 516.
		setBounds( 0, 0, 640, 20 );
		setLayout( null );
		setTransparent( true );

		// Create the controls
		createControls();

		// Create the current font info & paragraph info
		m_CurrentFontStyleInfo = owner.newFontStyleInfo();
		// These starting style objects are replaced by the editor's current ones on every
		// refreshProperties call.
		m_CurrentParagraphStyleInfo = owner.newParagraphStyleInfo();

		// Register as property bag owner and listen for the editor's private events
		owner.setPropertyBagOwner( this );
		// From here on the editor can call back into privateEvent, so the controls and style
		// objects above must already exist.
		owner.addAgiPrivateListener( this );
	}




	////////////////////////////////////////////
	//	Overrides of AtPanel
	////////////////////////////////////////////

	/**
	 *  Returns the tab order (undefined)
	 */
	public Component[] getTabOrder()
	{
		return null;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(20, 20);
	}

	/**
	 *	Does the client painting
	 */
	public void clientPaint( Graphics g, Rectangle damagerect )
	{
		// Fills only the damaged rectangle, not the whole toolbar.
		g.setColor( Color.lightGray );
		g.fillRect( damagerect.x, damagerect.y, damagerect.width, damagerect.height );
	}



	////////////////////////////////////////////////////////////
	//	Internal utils
	////////////////////////////////////////////////////////////

	/**
	 *	Creates the controls
	 */
	private void createControls()
	{
		// Worked layout: the combo spans x 0 to 128, then bold, italic and underline sit at 128,
		// 144 and 160, and the separator moves the next button to 180. Continuing the same way,
		// the inspect button lands at 500.
		m_Style 			= addComboBox( 128 );
		m_Bold 				= addToggle( 26 );
		m_Italic 			= addToggle( 28 );
		m_Underline 		= addToggle( 30 );
		addSeparator();
		m_SizeUp 			= addButton( 32 );
		m_SizeDown 			= addButton( 34 );
		addSeparator();
		m_AlignLeft 		= addToggle( 36 );
		m_AlignCenter 		= addToggle( 38 );
		m_AlignRight 		= addToggle( 40 );
		addSeparator();
		m_BulletList 		= addToggle( 42 );
		m_NumberList		= addToggle( 44 );
		// The decrease button is added before the increase button, so it sits to the left even
		// though its image id is the larger one.
		m_DecIndent			= addButton( 48 );
		m_IncIndent			= addButton( 46 );
		addSeparator();
		m_InsertTable 		= addButton( 50 );
		m_InsertTableRow 	= addButton( 52 );
		m_InsertTableCol	= addButton( 54 );
		addSeparator();
		m_InsertImage 		= addButton( 56 );
		m_InsertRectHotSpot = addButton( 58 );
		m_InsertCircHotSpot = addButton( 60 );
		addSeparator();
		m_InsertLine		= addButton( 62 );
		m_InsertLink		= addButton( 66 );
		// The popup takes 24 pixels, from x 472 to 496, before the separator.
		m_InsertObject		= addButtonPopup( m_ObjectImageIDs );
		addSeparator();
		m_Inspect			= addButton( 68 );

		// Init the second set of buttons
		m_CurrentXPos = 0;
		m_LayoutAlignLeft 		= addButton( 70 );
		m_LayoutAlignCenter		= addButton( 78 );
		m_LayoutAlignRight		= addButton( 72 );
		m_LayoutAlignTop		= addButton( 74 );
		m_LayoutAlignMiddle		= addButton( 80 );
		m_LayoutAlignBottom		= addButton( 76 );
		m_LayoutHDistribute		= addButton( 82 );
		m_LayoutVDistribute		= addButton( 84 );


		// setMode returns at once when the mode equals m_Mode, so m_Mode is cleared first and this
		// call hides the layout buttons.
		m_Mode = -1;
		setMode( 0 );
	}


	/**
	 *  Received a private event
	 */
	public void privateEvent( AgoEvent event )
	{
		int id = event.getID();

		// refreshProperties accepts a null argument, in which case it skips only its final
		// updateProperties call.
		if ( id == 10 )
			refreshProperties( (RTEvent)event.getArgument() );

		// Event 256 skips the toolbar refresh and only asks the editor to update properties, with
		// the same flags refreshProperties passes.
		if ( id == 256 )
			m_Editor.updateProperties( false, true );

	}

	/**
	 *	Refreshes properties
	 */
	public void refreshProperties( RTEvent event )
	{
		// Each flag stays false unless the current paragraph style sets it, so a state the editor
		// does not report turns its button off.
		boolean align_left = false;
		boolean align_center = false;
		boolean align_right = false;
		boolean bullet_list = false;
		boolean number_list = false;


		// Get the proper context
		int context = getContext();

		if ( m_Context != context )
		{
		}

		// Set the mode for the toolbar
		setContext( context );

		// Iterate over the attributes and refresh the ctls
		m_CurrentFontStyleInfo = m_Editor.getFontStyle();
		// Both style objects are fetched from the editor on each refresh, replacing the ones
		// created in the constructor.
		m_CurrentParagraphStyleInfo = m_Editor.getParagraphStyle();

		// Update the toggle buttons
		if ( (m_CurrentFontStyleInfo.m_Properties & 0x10) != 0 )
		{
			// m_Bold is copied to the button only when bit 0x10 of m_Properties is set; otherwise
			// the button is forced off. setState is called only when the value differs, and italic
			// and underline follow the same pattern with bits 0x20 and 0x40.
			if ( m_Bold.getState() != m_CurrentFontStyleInfo.m_Bold )
				m_Bold.setState( m_CurrentFontStyleInfo.m_Bold );
		}
		else if ( m_Bold.getState() )
			m_Bold.setState( false );

		if ( (m_CurrentFontStyleInfo.m_Properties & 0x20) != 0 )
		{
			if ( m_Italic.getState() != m_CurrentFontStyleInfo.m_Italic )
				m_Italic.setState( m_CurrentFontStyleInfo.m_Italic );
		}
		else if ( m_Italic.getState() )
			m_Italic.setState( false );

		if ( (m_CurrentFontStyleInfo.m_Properties & 0x40) != 0 )
		{
			if ( m_Underline.getState() != m_CurrentFontStyleInfo.m_Underline )
				m_Underline.setState( m_CurrentFontStyleInfo.m_Underline );
		}
		else if ( m_Underline.getState() )
			m_Underline.setState( false );

		// Set the style combo choice
		m_Style.setValue( m_Editor.getLabelFromTemplate( m_CurrentParagraphStyleInfo.m_Template, 2 ) );

		// Update the align buttons
		if ( m_CurrentParagraphStyleInfo.m_Alignment == 1 )
			align_left = true;
		else if ( m_CurrentParagraphStyleInfo.m_Alignment == 3 )
			align_center = true;
		else if ( m_CurrentParagraphStyleInfo.m_Alignment == 2 )
			align_right = true;

		// Through the mapping above, alignment 1 lights left, 3 lights center and 2 lights right,
		// while any other value, for example 0, leaves all three off, so at most one of them is
		// on.
		if ( m_AlignLeft.getState() != align_left )
			m_AlignLeft.setState( align_left );
		if ( m_AlignCenter.getState() != align_center )
			m_AlignCenter.setState( align_center );
		if ( m_AlignRight.getState() != align_right )
			m_AlignRight.setState( align_right );

		// Update the bullet/number list
		if ( m_CurrentParagraphStyleInfo.m_ListLevel > 0 )
		{
			// The list type counts only when m_ListLevel is above 0: type 2 lights bullets and
			// type 1 lights numbers, so a level of 0 clears both buttons whatever the type.
			if ( m_CurrentParagraphStyleInfo.m_ListType == 2 )
				bullet_list = true;
			else if ( m_CurrentParagraphStyleInfo.m_ListType == 1 )
				number_list = true;
		}

		if ( m_BulletList.getState() != bullet_list )
			m_BulletList.setState( bullet_list );
		if ( m_NumberList.getState() != number_list )
			m_NumberList.setState( number_list );

		// The properties have changed
		if ( event != null && event.m_PropertyChanges != 0 )
			m_Editor.updateProperties( false, true );

	}




	////////////////////////////////////////////
	//	ActionListener handlers
	////////////////////////////////////////////

	/**
	 *	Fired when a button is clicked
	 */
	public void actionPerformed( ActionEvent event )
	{
		// Dispatch compares the source by identity against each stored control; a source that
		// matches none is ignored.
		Object	producer = event.getSource();

		if ( producer == m_Bold )
			doToggleBold();
		else if ( producer == m_Italic )
			doToggleItalic();
		else if ( producer == m_Underline )
			doToggleUnderline();
		else if ( producer == m_SizeUp )
			doSizeUp();
		else if ( producer == m_SizeDown )
			doSizeDown();
		else if ( producer == m_AlignLeft )
		{
			// The toggle's current state decides the command: when it reads on, left alignment is
			// applied, and when it reads off, alignment is removed. Center and right follow the
			// same rule.
			if ( m_AlignLeft.getState() )
				doAlignLeft();
			else
				doAlignNone();
		}
		else if ( producer == m_AlignCenter )
		{
			if ( m_AlignCenter.getState() )
				doAlignCenter();
			else
				doAlignNone();
		}
		else if ( producer == m_AlignRight )
		{
			if ( m_AlignRight.getState() )
				doAlignRight();
			else
				doAlignNone();
		}
		else if ( producer == m_BulletList )
		{
			// Turning either list button off calls doClearList, which resets the paragraph
			// template instead of sending a list command.
			if ( m_BulletList.getState() )
				doBulletList();
			else
				doClearList();
		}
		else if ( producer == m_NumberList )
		{
			if ( m_NumberList.getState() )
				doNumberList();
			else
				doClearList();
		}
		else if ( producer == m_IncIndent )
			doIncIndent();
		else if ( producer == m_DecIndent )
			doDecIndent();

		else if ( producer == m_InsertTable )
			doInsertTable();
		else if ( producer == m_InsertTableRow )
			doInsertTableRow();
		else if ( producer == m_InsertTableCol )
			doInsertTableCol();

		else if ( producer == m_InsertImage )
			doInsertImage();
		else if ( producer == m_InsertRectHotSpot )
			doInsertRectHotSpot();
		else if ( producer == m_InsertCircHotSpot )
			doInsertCircHotSpot();

		else if ( producer == m_InsertLine )
			doInsertLine();
		else if ( producer == m_InsertLink )
			doInsertLink();

		else if ( producer == m_Inspect )
			doInspect();
		else if ( producer == m_LayoutAlignLeft )
			doCommand( 1349 );
		else if ( producer == m_LayoutAlignRight )
			doCommand( 1351 );
		else if ( producer == m_LayoutAlignCenter )
			doCommand( 1350 );
		else if ( producer == m_LayoutAlignTop )
			doCommand( 1352 );
		else if ( producer == m_LayoutAlignMiddle )
			doCommand( 1353 );
		else if ( producer == m_LayoutAlignBottom )
			doCommand( 1354 );
		else if ( producer == m_LayoutHDistribute )
			doCommand( 1355 );
		else if ( producer == m_LayoutVDistribute )
			doCommand( 1359 );

	}




	////////////////////////////////////////////
	//	PropertyChange handlers
	////////////////////////////////////////////

	/**
	 *	Fired when a prop is changed
	 */
	public void propertyChange( PropertyChangeEvent event )
	{
		Object producer = event.getSource();

		// Only a change to the combo's "Value" property applies a style; other property names from
		// the combo are ignored.
		if ( producer == m_Style && event.getPropertyName().equals( "Value" ) )
			doStyle();


	}

	/**
	 *	Fired when a button is pressed
	 */
	public void buttonPushed( AgoEvent event )
	{
		// The argument is unwrapped to its first element when it arrives as an Object array;
		// either way it must be an Integer, or the cast below throws.
		Object arg = event.getArgument();

		if ( arg instanceof Object[] )
		{
			Object[] args = (Object[])arg;
			arg = args[0];
		}

		event.getSource();
		int ctlindex = ((Integer)arg).intValue();

		// Values 64, 86, 90, 92 and 94 are the entries registered from m_ObjectImageIDs; a value
		// without a case does nothing and leaves focus where it is.
		switch ( ctlindex )
		{
			case 62 :
				doInsertLine();
				break;
			case 64 :
				doInsertObject();
				break;
			case 66 :
				doInsertLink();
				break;

			case 86 :
				doInsertLayoutRegion();
				break;
			case 88 :
				doInsertTabPanel();
				break;
			case 94 :
				doInsertPlugIn();
				break;
			case 90 :
				doInsertActiveX();
				break;
			case 92 :
				doInsertApplet();
				break;

			default :
				break;

		}
	}

	/**
	 *	Fired When an arrow is triggered
	 */
	public void buttonPopupTrigger( AgoEvent event )
	{
	}

	/**
	 *	Fired when a button is double clicked
	 */
	public void buttonDoubleClick( AgoEvent event )
	{
	}




	////////////////////////////////////////////
	//	Command dispatch
	////////////////////////////////////////////

	/**
	 * 	Applies a style to the selected paragraphs
	 */
	private void doStyle()
	{
		// Copies the current paragraph style so that only the template changes; every other field
		// is sent back as it is.
		RTParagraphStyleInfo info = m_Editor.newParagraphStyleInfo();
		info.copy( m_Editor.getParagraphStyle() );

		String				label = (String) m_Style.getValue();

		// Passes 2, as addComboBox and refreshProperties do when converting between labels and
		// templates.
		info.m_Template = m_Editor.getTemplateFromLabel( label, 2 );
		// doClearList sends the same command 1303 with a style object, so both paths go through
		// one editor command.
		m_Editor.doCommand( 1303, 1, 0, info );

		// Returns keyboard focus to the editor; every command method below ends the same way.
		m_Editor.requestFocus();
	}

	/**
	 * 	Bold/Unbold
	 */
	private void doToggleBold()
	{
		// No state is passed here; the button's look is next set by refreshProperties from the
		// editor's font style.
		m_Editor.doCommand( 1311, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *  Italic/Unitalic
	 */
	private void doToggleItalic()
	{
		m_Editor.doCommand( 1312, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Underline/Ununderline
	 */
	private void doToggleUnderline()
	{
		m_Editor.doCommand( 1313, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Resizes the font size up
	 */
	private void doSizeUp()
	{
		m_Editor.doCommand( 1329, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 * 	Resizes the font size down
	 */
	private void doSizeDown()
	{
		m_Editor.doCommand( 1330, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Removes the alignment of the selected text
	 */
	private void doAlignNone()
	{
		// Sent when a lit alignment button is switched off.
		m_Editor.doCommand( 1340, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Alignes the selected text
	 */
	private void doAlignLeft()
	{
		m_Editor.doCommand( 1331, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Alignes the selected text
	 */
	private void doAlignCenter()
	{
		m_Editor.doCommand( 1332, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Alignes the selected text
	 */
	private void doAlignRight()
	{
		m_Editor.doCommand( 1333, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Turns off the list
	 */
	private void doClearList()
	{
		RTParagraphStyleInfo info = m_Editor.newParagraphStyleInfo();
		info.copy( m_Editor.getParagraphStyle() );
		// Setting the template to "P" is the only change made; the other paragraph fields keep
		// their current values.
		info.m_Template = "P";
		m_Editor.doCommand( 1303, 1, 0, info );
		m_Editor.requestFocus();
	}

	/**
	 *	Makes the selected paragraphs a bullet list
	 */
	private void doBulletList()
	{
		m_Editor.doCommand( 1334, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Makes the selected paragraphs a number list
	 */
	private void doNumberList()
	{
		m_Editor.doCommand( 1335, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Increases the selected paragraph's margin
	 */
	private void doIncIndent()
	{
		m_Editor.doCommand( 1336, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Removes a level of indent from the paragraphs
	 */
	private void doDecIndent()
	{
		m_Editor.doCommand( 1337, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a table into the doc
	 */
	private void doInsertTable()
	{
		// Unlike the other commands here, both integer arguments are 2 rather than 0.
		m_Editor.doCommand( 1114,	2, 2, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a row into a table
	 */
	private void doInsertTableRow()
	{
		m_Editor.doCommand( 1321, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a column into a table
	 */
	private void doInsertTableCol()
	{
		m_Editor.doCommand( 1322, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts an image into the doc
	 */
	private void doInsertImage()
	{
		m_Editor.doCommand( 200001, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a rect hotspot
	 */
	private void doInsertRectHotSpot()
	{
		m_Editor.doCommand( 11001, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts an circle hotspot
	 */
	private void doInsertCircHotSpot()
	{
		m_Editor.doCommand( 11002, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a line into the document
	 */
	private void doInsertLine()
	{
		m_Editor.doCommand( 1109, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Creates a link
	 */
	private void doInsertLink()
	{
		m_Editor.doCommand( 200003, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Generic object insertion (object control etc.)
	 */
	private void doInsertObject()
	{
		m_Editor.doCommand( 200004, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Handles internal (ie. property insp) inspection commands
	 */
	private void doInspect()
	{
		m_Editor.doCommand( 200005, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a layout region
	 */
	private void doInsertLayoutRegion()
	{
		m_Editor.doCommand( 1121, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a tab panel
	 */
	private void doInsertTabPanel()
	{
		m_Editor.doCommand( 1122, 0, 0, null );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts an activeX object
	 */
	private void doInsertActiveX()
	{
		// ActiveX, plug-in and applet insertion all send command 1106 and differ only in the
		// markup string passed as the object argument.
		m_Editor.doCommand( 1106, 0, 0, "<OBJECT WIDTH=100 HEIGHT=100></OBJECT>" );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts a plug-in
	 */
	private void doInsertPlugIn()
	{
		m_Editor.doCommand( 1106, 0, 0, "<EMBED WIDTH=100 HEIGHT=100>" );
		m_Editor.requestFocus();
	}

	/**
	 *	Inserts an applet
	 */
	private void doInsertApplet()
	{
		m_Editor.doCommand( 1106, 0, 0, "<APPLET WIDTH=100 HEIGHT=100></APPLET>" );
		m_Editor.requestFocus();
	}

	/**
	 *	Simple command passthrough
	 */
	private void doCommand( int cmd )
	{
		// Used by the layout buttons, which need nothing beyond their command number.
		m_Editor.doCommand( cmd, 0, 0, null );
		m_Editor.requestFocus();
	}



	////////////////////////////////////////////
	//	Property Bag selection
	////////////////////////////////////////////

	/**
	 *	Returns the selected property bags to the inspector
	 */
	public Vector getSelectedPropertyBags( Object reserved )
	{
		// Delegates to the editor, so the inspector sees the editor's selection, not the toolbar's
		// own controls.
		return m_Editor.getSelectedPropertyBags( reserved );
	}

	/**
	 *	Returns the undoChain associated with the property bag owner
	 */
	public AgiUndoChain getUndoChain()
	{
		return null;
	}

	/**
	 *  The property inspector retains tab context
	 */
	public boolean keepSameTabPane()
	{
		return true;
	}





	////////////////////////////////////////////
	//	Utilities
	////////////////////////////////////////////

	/**
	 *	Adds a combo box to the toolbar
	 */
	private AgcJComboBox addComboBox( int width )
	{
		// The labels come from the editor with argument 2, the same value used when converting
		// labels and templates elsewhere.
		String[] styles = m_Editor.getDefaultStyleLabels( 2 );
		AgcJComboBox choice = new AgcJComboBox( styles );
		choice.setName( "" );
		// A height of 15 at y 2 keeps the combo inside the 20 pixel bar; the width passed in also
		// advances the x position.
		choice.setBounds( m_CurrentXPos, 2, width, 15 );

		choice.setEnabled( true );
		choice.setFont( GC.getFontManager().create( new AgoFontIdentifier( "Helvetica", 0, 10 ) ) );
		choice.setEditable( true );
		add( choice );
		// A property change listener, not an action listener, so style choices arrive in
		// propertyChange.
		choice.addPropertyChangeListener( this );

		m_CurrentXPos += width;

		return choice;
	}

	/**
	 *	Adds a toggle button to the toolbar
	 */
	private AgcButtonImage addToggle( int image_id )
	{
		// A toggle is an ordinary button with setToggle applied, so it takes the next id and x
		// position in the same way.
		AgcButtonImage button = addButton( image_id );
		button.setToggle();
		return button;
	}

	/**
	 *	Adds a button to the toolbar
	 */
	private AgcButtonImage addButton( int image_id )
	{
		AgcButtonImage btnRef = new AgcButtonImage();
		// Worked ids: bold gets 0 and italic 1, continuing so that the popup set gets 20 and
		// inspect 21.
		btnRef.setIdentifier( m_CurrentID );
		btnRef.setName( "" );
		btnRef.setBounds( m_CurrentXPos, 2, BUTTON_WIDTH, BUTTON_HEIGHT );
		btnRef.setImageFromRsrc( SysImages.getIC(), image_id );
		btnRef.setTransparent( true );
		btnRef.setEnabled( true );
		add( btnRef );
		// Every plain and toggle button reports to actionPerformed.
		btnRef.addActionListener( this );

		m_CurrentID++;
		m_CurrentXPos += BUTTON_WIDTH;

		return btnRef;
	}

	/**
	 *	Adds a popup based button
	 */
	private AgcButtonImagePopupSet addButtonPopup(int[] imageids)
	{
		AgcButtonImagePopupSet btnRef = new AgcButtonImagePopupSet();
		btnRef.setIdentifier( m_CurrentID );
		// The width of 24 is larger than BUTTON_WIDTH, and the x position advances by the same 24
		// below.
		btnRef.setBounds( m_CurrentXPos, 2, 24, BUTTON_HEIGHT );
		btnRef.setTransparent( true );

		// Add the arrow image
		PvIC ic = SysImages.getIC();
		// Images 96 and 97 serve as the popup arrow's up and down images.
		Image upimage = ic.getImage( 96 );
		Image downimage = ic.getImage( 97 );
		btnRef.setPopupUpImage( upimage );
		btnRef.setPopupDownImage( downimage );

		// Add buttons; the down image follows the up image id
		for (int i = 0; i < imageids.length; i++)
		{
			int imgid = imageids[i];
			
			String tooltip = ic.getImageTip( imgid );
			upimage = ic.getImage( imgid );
			// Each entry's pressed image is the id after its own, for example 86 and 87.
			downimage = ic.getImage( imgid + 1 );
			// The image id doubles as the entry identifier that buttonPushed switches on.
			Integer identifier = new Integer( imgid );
			btnRef.addButton( null, upimage, downimage, identifier, tooltip );
		}
		
		add( btnRef );
		// Unlike addButton, presses reach buttonPushed through the button listener interface.
		btnRef.addAgiButtonListener( this );

		m_CurrentID++;
		m_CurrentXPos += 24;

		return btnRef;
	}

	/**
	 *	Adds a seperator to the toolbar
	 */
	private void addSeparator()
	{
		// A separator is only a 4 pixel gap, with no component added.
		m_CurrentXPos += 4;
	}

	/**
	 *	Gets the current context
	 */
	private int getContext()
	{
		int context;

		// The checks run in priority order: a selection of several layout objects wins first, then
		// selection types 5, 3, 1 and 2, then whether the caret is in a table. So selecting text
		// inside a table cell yields CONTEXT_TEXT, not CONTEXT_TABLE, and any other selection type
		// falls through to the table test.
		int selecting = m_Editor.getSelectionType();

		// are we selecting line etc
		if ( m_Editor.isSelectingMultipleLayoutObjects() )
			context = CONTEXT_LAYOUT;
		else if ( selecting == 5 )
			context = CONTEXT_LINE;
		else if ( selecting == 3 )
			context = CONTEXT_IMAGE;

		// we are selecting text
		else if ( selecting == 1 )
			context = CONTEXT_TEXT;
		// we are selecting table cells
		else if ( selecting == 2 )
			context = CONTEXT_CELLS;
		// the caret is inside a table
		else if ( m_Editor.isTableCellInfoAvailable() )
			context = CONTEXT_TABLE;
		else
			context = CONTEXT_PAGE;

		return context;
	}

	/**
	 *	Sets the current context
	 */
	private void setContext( int context )
	{
		// A value outside 1 to 7 is still stored but changes no control.
		m_Context = context;

		switch ( m_Context )
		{
			case CONTEXT_PAGE : setPageContext(); break;
			case CONTEXT_TABLE : setTableContext(); break;
			case CONTEXT_IMAGE : setImageContext(); break;
			case CONTEXT_LINE : setLineContext(); break;
			case CONTEXT_TEXT : setTextContext(); break;
			case CONTEXT_CELLS : setCellsContext(); break;
			case CONTEXT_LAYOUT : setLayoutContext(); break;

		}
	}

	/**
	 *	Sets the context to page
	 */
	private void setPageContext()
	{
		// The page context always returns to mode 0, which is how the toolbar leaves the layout
		// set.
		setMode( 0 );

		m_Style.setEnabled( true );
		m_Bold.setEnabled( true );
		m_Italic.setEnabled( true );
		m_Underline.setEnabled( true );
		m_SizeUp.setEnabled( true );
		m_SizeDown.setEnabled( true );
		m_AlignLeft.setEnabled( true );
		m_AlignCenter.setEnabled( true );
		m_AlignRight.setEnabled( true );
		m_BulletList.setEnabled( true );
		m_NumberList.setEnabled( true );
		m_IncIndent.setEnabled( true );
		m_DecIndent.setEnabled( true );
		m_InsertTable.setEnabled( true );
		// Row and column insertion and both hotspot buttons start disabled here; the table and
		// image contexts turn them back on.
		m_InsertTableRow.setEnabled( false );
		m_InsertTableCol.setEnabled( false );
		m_InsertImage.setEnabled( true );
		m_InsertRectHotSpot.setEnabled( false );
		m_InsertCircHotSpot.setEnabled( false );
		m_InsertLine.setEnabled( true );
		m_InsertObject.setEnabled( true );
		m_InsertLink.setEnabled( true );
		m_Inspect.setEnabled( true );
	}

	/**
	 *	Sets the context to table
	 */
	private void setTableContext()
	{
		// Starts from the page state and then enables row and column insertion.
		setPageContext();

		m_InsertTableRow.setEnabled( true );
		m_InsertTableCol.setEnabled( true );
	}

	/**
	 *	Sets the context to selecting table cells
	 */
	private void setCellsContext()
	{
		// Starts from the page state and then disables table, image, line, object and link
		// insertion; row and column insertion stay disabled.
		setPageContext();

		m_InsertTable.setEnabled( false );
		m_InsertImage.setEnabled( false );
		m_InsertLine.setEnabled( false );
		m_InsertObject.setEnabled( false );
		m_InsertLink.setEnabled( false );
	}

	/**
	 *	Sets the context to selecting text
	 */
	private void setTextContext()
	{
		// A text selection uses exactly the page state.
		setPageContext();
	}

	/**
	 *	Sets the context to selecting an image
	 */
	private void setImageContext()
	{
		// Starts from the line state, where only inspect is enabled, and adds the two hotspot
		// buttons.
		setLineContext();

		m_InsertRectHotSpot.setEnabled( true );
		m_InsertCircHotSpot.setEnabled( true );
	}

	/**
	 *	Sets the context to selecting a line
	 */
	private void setLineContext()
	{
		// Everything except inspect is disabled, while the text set stays visible.
		setMode( 0 );

		m_Style.setEnabled( false );
		m_Bold.setEnabled( false );
		m_Italic.setEnabled( false );
		m_Underline.setEnabled( false );
		m_SizeUp.setEnabled( false );
		m_SizeDown.setEnabled( false );
		m_AlignLeft.setEnabled( false );
		m_AlignCenter.setEnabled( false );
		m_AlignRight.setEnabled( false );
		m_BulletList.setEnabled( false );
		m_NumberList.setEnabled( false );
		m_IncIndent.setEnabled( false );
		m_DecIndent.setEnabled( false );
		m_InsertTable.setEnabled( false );
		m_InsertTableRow.setEnabled( false );
		m_InsertTableCol.setEnabled( false );
		m_InsertImage.setEnabled( false );
		m_InsertRectHotSpot.setEnabled( false );
		m_InsertCircHotSpot.setEnabled( false );
		m_InsertLine.setEnabled( false );
		m_InsertObject.setEnabled( false );
		m_InsertLink.setEnabled( false );
		m_Inspect.setEnabled( true );
	}

	/**
	 *	Sets the context to layout
	 */
	private void setLayoutContext()
	{
		// Only the mode changes; the enabled states of the hidden text set stay as the last
		// context left them.
		setMode( 1 );
	}

	/**
	 *	Sets the mode
	 */
	private void setMode( int mode )
	{
		// Returning early when the mode is unchanged means repeated refreshes in one context do
		// not touch visibility.
		if ( mode == m_Mode )
			return;

		m_Mode = mode;

		// Any mode other than 0 or 1 would hide both sets; only those two are ever passed in this
		// class.
		boolean mode0 = mode == 0;
		boolean mode1 = mode == 1;

		m_Style				.setVisible( mode0 );
		m_Bold				.setVisible( mode0 );
		m_Italic			.setVisible( mode0 );
		m_Underline			.setVisible( mode0 );
		m_SizeUp			.setVisible( mode0 );
		m_SizeDown			.setVisible( mode0 );
		m_AlignLeft			.setVisible( mode0 );
		m_AlignCenter		.setVisible( mode0 );
		m_AlignRight		.setVisible( mode0 );
		m_BulletList		.setVisible( mode0 );
		m_NumberList		.setVisible( mode0 );
		m_IncIndent			.setVisible( mode0 );
		m_DecIndent			.setVisible( mode0 );
		m_InsertTable		.setVisible( mode0 );
		m_InsertTableRow	.setVisible( mode0 );
		m_InsertTableCol	.setVisible( mode0 );
		m_InsertImage		.setVisible( mode0 );
		m_InsertRectHotSpot	.setVisible( mode0 );
		m_InsertCircHotSpot	.setVisible( mode0 );
		m_InsertLine		.setVisible( mode0 );
		m_InsertLink		.setVisible( mode0 );
		m_InsertObject		.setVisible( mode0 );
		m_Inspect			.setVisible( mode0 );
		
		// The layout buttons get the opposite visibility, so in modes 0 and 1 the two overlapping
		// sets never show together.
		m_LayoutAlignLeft		.setVisible( mode1 );
		m_LayoutAlignCenter		.setVisible( mode1 );
		m_LayoutAlignRight		.setVisible( mode1 );
		m_LayoutAlignTop		.setVisible( mode1 );
		m_LayoutAlignMiddle		.setVisible( mode1 );
		m_LayoutAlignBottom		.setVisible( mode1 );
		m_LayoutHDistribute		.setVisible( mode1 );
		m_LayoutVDistribute		.setVisible( mode1 );


	}

}
