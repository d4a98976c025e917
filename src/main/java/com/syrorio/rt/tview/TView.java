/*
 * Wraps a single TViewDisplay, created in the constructor and placed as the "Primary" child of an
 * AtBorderPanelLayout, and forwards most data, caret, selection, scrolling and formatting calls to
 * it. Until init supplies a root cursor and view format, the display holds nulls and zero bounds.
 * The view keeps its own listener lists for view events and vetoable cell changes. Private events
 * go through an AgoPrivateSupport created with this view as source. Key and focus listeners, and
 * focus requests, are redirected to the display component rather than this panel.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AgiScrollable;
import com.syrorio.rt.atlas.AtBorderPanelLayout;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.event.AgiPrivateEventProducer;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.PvBorderLine3D;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.DataCursor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class TView extends AtPanel implements AgiPrivateEventProducer
{
	/**
	 * The display is built with null cursor, format and image IC and zero bounds, so a view made
	 * this way shows nothing until init is called. Enabling mouse events lets AWT deliver them to
	 * processMouseEvent even when no mouse listener is registered.
	 */
	public TView()
	{
		setTransparent( false ); // set the default explicitly
		setLayout( new AtBorderPanelLayout() );
		setBorder( new PvBorderLine3D(false) );
		// The display receives this view as its owner, which is how it reaches back to the view.
		m_viewdisplay = new TViewDisplay( this, (DataCursor)null, (AgoViewFormat)null,0,0,0,0, (PvIC)null );
		add( "Primary", m_viewdisplay );

		enableEvents( AWTEvent.MOUSE_EVENT_MASK );
	}
	
	public TView(DataCursor rootcursor,AgoViewFormat viewformat,int x,int y,int width,int height)
	{
		this();

		init(rootcursor,viewformat,x,y,width,height);
	}

	public void init(DataCursor rootcursor,AgoViewFormat viewformat,int x,int y,int width,int height)
	{
		init(rootcursor,viewformat,x,y,width,height,null);
	}
	
	/**
	 * Order matters: the format must already be on the display before setIC can reformat it, and
	 * setBounds runs last. A fresh view is 0x0, so any non-empty size such as 200x100 differs from
	 * the old size, which forces the display to be resized and laid out.
	 */
	public void init(DataCursor rootcursor,AgoViewFormat viewformat,int x,int y,int width,int height,PvIC imageic)
	{
		// The private overload passes false as the dynamic flag, unlike the public one-argument
		// setRootDataCursor.
		setRootDataCursor(rootcursor,false);
		setAgoViewFormat(viewformat);
		setIC(imageic);
				
		setBounds(x,y,width,height);
	}

	public void setVisible(boolean flag)
	{
		// The display's visibility is set before the panel's own, and when showing it is
		// invalidated and validated so its layout is recomputed first.
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.setVisible(flag);	
			if ( flag )
			{
				m_viewdisplay.invalidate();
				m_viewdisplay.validate();
			}
		}

		super.setVisible(flag);
	}

	public void setBounds(Rectangle bounds)
	{
		setBounds( bounds.x , bounds.y ,bounds.width , bounds.height );
	}
	
	public void setBounds(int x,int y,int width,int height)
	{
		// The size is read before super.setBounds so the comparison sees the old size; a pure
		// move, such as from (0,0) to (10,10) at the same 200x100, skips the display relayout.
		Dimension oldsize = getSize();

		super.setBounds(x,y,width,height);

		// if the size has changed, the display must be resized and laid out again
		if ( m_viewdisplay != null && 
		   (oldsize.width!=width || oldsize.height!=height) )
		{
			m_viewdisplay.setBounds(x,y,width,height);
			m_viewdisplay.invalidate();
			// Validating the panel lets the border layout place the invalidated display within the
			// new size.
			validate();
		}
	}

	public boolean getDynamicViewFormat()
	{
		return m_dynamicviewformat;
	}
	
	public void setDynamicViewFormat(boolean flag)
	{
		m_dynamicviewformat = flag;
	}

	public TViewRow getFirstVisibleRow()
	{
		return m_viewdisplay.getFirstVisibleRow();
	}

	public TViewRow getLastVisibleRow( boolean completelyshown )
	{
		return m_viewdisplay.getLastVisibleRow( completelyshown );
	}

	public int getVisibleRowVerticalMidpoint( int rowindex )
	{
		return m_viewdisplay.getVisibleRowVerticalMidpoint( rowindex );
	}

	public void scrollHome()
	{
		m_viewdisplay.scrollHome();
	}
	
	public void scrollDownAndSelectLastVisibleRow()
	{
		m_viewdisplay.scrollDownAndSelectLastVisibleRow(); 
	}

	public void scrollUpAndSelectFirstVisibleRow()
	{
		m_viewdisplay.scrollUpAndSelectFirstVisibleRow(); 
	}

	public void updateBackgroundImage()
	{
		if ( m_viewdisplay==null )
			return;
			
		m_viewdisplay.updateBackgroundImage();
	}
	
	/**
	 * Tell the view to reformat itself, due to a change in some of the formatting information.
	 */
	public void reformat()
	{
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.reformat();
		}
	}

	public void reformat(DataCursor rootcursor)
	{
		if ( m_viewdisplay != null )
		{
			// The cursor is first mapped to its row, and the display reformats using that row.
			TViewRow viewrow = locateDataCursor( rootcursor );
			m_viewdisplay.reformat(viewrow);
		}
	}

	/**
	 * Tell the view to reload the data from the datacursor.
	 */
	public void reload()
	{
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.reload();
		}
	}

	/**
	 * Tell the view to reload the data from the root datacursor and reformat the view
	 */
	public void reloadFromRoot()
	{
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.reloadFromRoot();
		}
	}

	/**
	 * Tell the view to refresh the state.
	 */
	public void refreshState()
	{
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.refreshState();
		}
	}

	/**
	 * Returns the datacursor pointing to the data item we are currently working on.
	 */
	public DataCursor dataCursor()
	{
		if ( m_viewdisplay != null )
		{
			return m_viewdisplay.dataCursor();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the root datacursor
	 */
	public DataCursor getRootDataCursor()
	{
		return m_viewdisplay.getRootDataCursor();
	}
		
	public void setRootDataCursor(DataCursor cursor)
	{
		m_viewdisplay.setRootDataCursor(cursor);
	}

	private void setRootDataCursor(DataCursor cursor,boolean dynamicnow)
	{
		m_viewdisplay.setRootDataCursor(cursor,dynamicnow);
	}
	
	/**
	 * Returns the format to use with this Ago View
	 */
	public AgoViewFormat getAgoViewFormat()
	{
		return m_viewdisplay.getAgoViewFormat();
	}
	
	/**
	 * Sets the view format and takes over its background color and transparency.
 	 */
	public void setAgoViewFormat(AgoViewFormat viewformat)
	{
		// The display takes the format first, then the panel copies the format's background colour
		// and transparency. The format must not be null, because its colour is read directly after
		// the display has already accepted it.
		m_viewdisplay.setAgoViewFormat(viewformat);
		super.setBackground( viewformat.getBackgroundColor() );
		super.setTransparent( viewformat.getTransparent() ); 
	}

	public TViewSelectionIdentifier selection()
	{
		if ( m_viewdisplay != null )
		{
			return m_viewdisplay.selection();
		}
		else
		{
			return null;
		}
	}

	public boolean setCaret( DataCursor cursor )
	{
		if ( m_viewdisplay != null )
		{
			// The cursor form passes true as the display's second argument.
			return m_viewdisplay.setCaret( cursor , true );
		}
		else
		{
			return false;
		}
	} 

	public boolean setCaret()
	{
		if ( m_viewdisplay != null )
		{
			return m_viewdisplay.setCaret();
		}
		else
		{
			return false;
		}
	} 

	/**
	 * Sets the caret to the value identified by <code>tViewSelectIdentifier</code> inside the row <code>viewrow</code>
	 */
	public boolean setCaret( TViewRow viewrow , TViewSelectionIdentifier tViewSelectIdentifier )
	{
		if ( m_viewdisplay != null )
		{
			return m_viewdisplay.setCaret( viewrow , tViewSelectIdentifier );
		}
		else
		{
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Expand/Collapse methods
	/////////////////////////////////////////////////////////////////////////////////////

	public boolean expand( DataCursor expandondatacursor )
	{
		// Returns false both when the display reports no expansion and when it throws
		// AgoException, so the exception never reaches the caller.
		try
		{
			return m_viewdisplay.expand( expandondatacursor );
		}
		catch( AgoException e )
		{
			return false;
		}
	}

	public boolean collapse( DataCursor collapseondatacursor )
	{
		return m_viewdisplay.collapse( collapseondatacursor );
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Misc methods
	/////////////////////////////////////////////////////////////////////////////////////

	public Image getBackgroundImage()
	{
		if ( m_viewdisplay==null )
			return null;
			
		return m_viewdisplay.getBackgroundImage();
	}

	public void setBackgroundImage( Image image )
	{
		m_viewdisplay.setBackgroundImage( image );
	}
	
	public boolean hover( int x , int y )
	{
		return m_viewdisplay.hover( x, y );
	}

	public boolean select( MouseEvent evt , int x , int y )
	{
		return m_viewdisplay.select( evt , x , y );
	}
	
	public int optimalHeight( int widthforwrapping )
	{
		// With no display the height is 0.
		if ( m_viewdisplay==null )
			return 0;

		// The dimension starts at 0x0, so whatever adjustDimensionforContentSize adds to its
		// height is this panel's own overhead, which is then added to the display's optimal
		// height.
		Dimension extrasize = new Dimension();
		
		AtHelper.adjustDimensionforContentSize( this , extrasize );
		return m_viewdisplay.optimalHeight(widthforwrapping) + extrasize.height; 
	}

	public int heightForContent(int widthforwrapping)
	{
		// Only the height is read back; the width of 100 just fills the Dimension passed to the
		// adjustment.
		Dimension size = new Dimension(100, m_viewdisplay.heightForContent(widthforwrapping) );
		AtHelper.adjustDimensionforContentSize( this , size );
		return size.height;
	}

	public int displayWidth(boolean withscrollbar)
	{
		// Only the width is read back after the adjustment, so the height of 100 has no effect on
		// the result.
		Dimension size = new Dimension((int)(m_viewdisplay.displayWidth()) , 100);
		
		AtHelper.adjustDimensionforContentSize( this , size );

		if ( withscrollbar )
			size.width += ( (AtBorderPanelLayout)getLayout() ).verticalScrollbarWidth();
			
		return size.width;
	}

	//////////////////////////////////////////////////////////////
	// Mouse event hooks
	//////////////////////////////////////////////////////////////

	protected boolean mouseDownHook(MouseEvent e,TViewSelectionIdentifier selectidentifier)
	{
		return true; // return true for allow default behavior
	}

	protected boolean mouseUpHook(MouseEvent e,TViewSelectionIdentifier selectidentifier)
	{
		return true; // return true for allow default behavior
	}
	
	protected boolean mouseDragHook(MouseEvent e,TViewSelectionIdentifier selectidentifier)
	{
		return true; // return true for allow default behavior
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Keyboard Specific methods
	///////////////////////////////////////////////////////////////////////
	
	protected boolean keyDownHook(KeyEvent e,TViewSelectionIdentifier selectidentifier)
	{
		return true; // return true for allow default behavior
	}

	public void setSimulateFocus( boolean newstate )
	{
		// this is used to fake the focus on a tview
		m_viewdisplay.setSimulateFocus( newstate ) ;
	}

	public	boolean	haveFocus()
	{
		return m_viewdisplay.haveFocus();
	}

	public void setDragSourceListener( TViewDragSourceListener dragsourcelistener )
	{
		m_viewdisplay.setDragSourceListener( dragsourcelistener );
	}
	 
	public void setDropTargetListener( TViewDropTargetListener droptargetlistener )
	{
		m_viewdisplay.setDropTargetListener( droptargetlistener );
	}

	public	Object	getExpressionResult(TViewRow viewrow,int columnindex)
	{
		return null;
	}
	
	public AgiScrollable getScrollable()
	{
		// The display itself is returned, so it serves as this view's AgiScrollable.
		return m_viewdisplay;
	}

	public void suppressScrollbars(boolean suppressthem)
	{
		if ( m_viewdisplay == null )
			return;

		m_viewdisplay.suppressScrollbars(suppressthem);
	}

	public TViewSelectionEnumeration selectionElements()
	{
		return m_viewdisplay.selectionElements();
	}

	public TViewRow locateDataCursor( DataCursor cursor )
	{
		return m_viewdisplay.locateDataCursor( cursor  );
	}
	
	public TViewRow  locateTViewRow( int clientx , int clienty )
	{
		return m_viewdisplay.mapCursorToTViewRow( clientx , clienty );
	}

	public void setToolTipText( String tooltip )
	{
		m_viewdisplay.setToolTipText( tooltip );
	}

	public void setIC( PvIC ic )
	{
		// A null IC is ignored and the current one stays. Only a non-null IC causes a reformat, so
		// init with no IC does not reformat.
		if (ic != null)
		{
			m_viewdisplay.setImageIC( ic );
			m_viewdisplay.reformat();
		}
	}

	public PvIC getIC()
	{
		return m_viewdisplay.getImageIC();
	}

	public void addKeyListener(KeyListener l)
	{
		// Listeners go to the display, the component that holds focus, so they hear its key events
		// rather than this panel's. Calls arriving while m_viewdisplay is still null are dropped.
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.addKeyListener( l );
		}
	}

	public void removeKeyListener(KeyListener l)
	{
		if ( m_viewdisplay != null )
		{
			m_viewdisplay.removeKeyListener( l );
		}
	}

	/** Processes the mouse event in this view's coordinates and returns whether it was consumed.
     */
    protected boolean consumeMouseEvent(MouseEvent e)
    {   
        // The event is converted from its source component's coordinates into this view's, then
        // passed to the superclass handler so this panel's mouse listeners see it. Only the
        // converted copy can be marked consumed, and its flag is returned; the original event is
        // left untouched.
        MouseEvent e2 = SwingUtilities.convertMouseEvent(e.getComponent(),e,this);
        super.processMouseEvent(e2);
        return e2.isConsumed();
    }

    /** Processes the mouse motion event in this view's coordinates and returns whether it was consumed.
     */
    protected boolean consumeMouseMotionEvent(MouseEvent e)
    {
        // Same conversion as consumeMouseEvent, but run through the motion handler so drag and
        // move listeners on this panel receive it.
        MouseEvent e2 = SwingUtilities.convertMouseEvent(e.getComponent(),e,this);
        super.processMouseMotionEvent(e2);
        return e2.isConsumed();
    }

	public void addFocusListener( FocusListener focusListener )
	{
		if( m_viewdisplay != null )
		{
			m_viewdisplay.addFocusListener( focusListener );
		}
	}

	public void removeFocusListener( FocusListener focusListener )
	{
		if( m_viewdisplay != null )
		{
			m_viewdisplay.removeFocusListener( focusListener );
		}
	}


	/**
     * Passes the focus request on to the display.
     */ 
    public void requestFocus()
    {
		if ( m_viewdisplay != null )
		{
			// Focus is passed to the display, where the key and focus listeners are registered.
			m_viewdisplay.requestFocus();
		}
    }
	
	/**
	 * Created lazily on the first add, so it stays null for a view that never gets a listener.
	 */
	private Vector m_viewListeners;				// vector of AgiViewListener

	// event identifiers for view events
	public static final int TVE_SELECTION_CHANGE = 1;
	/**
	 * These are the eventid values fireAgiViewEvent switches on; an id outside 1 to 6 calls no
	 * listener method.
	 */
	public static final int TVE_DOUBLE_CLICK = 2;
	public static final int TVE_ROW_EXPAND = 3;  		
	public static final int TVE_ROW_COLLAPSE = 4;
	public static final int TVE_ROW_COLUMN_RESIZE = 5;
	public static final int TVE_HEADER_ROW_CLICK = 6; 

	public void addAgiViewListener( AgiViewListener listener )
	{
		if ( m_viewListeners == null )
		{
			m_viewListeners = new Vector();
		}
		// The contains check uses equals, so adding the same listener twice registers it only
		// once.
		if ( m_viewListeners.contains( listener ) == false )
		{
			m_viewListeners.addElement( listener );
		}
	}

	public void removeAgiViewListener( AgiViewListener listener )
	{
		if ( m_viewListeners != null )
		{
			m_viewListeners.removeElement( listener );
		}
	}

	/**
	 * eventid selects which listener method runs, while agieventid and eventobject go into the
	 * event. One AgoEvent instance is shared by every listener: for example, TVE_ROW_EXPAND calls
	 * viewRowExpand with the same event on each listener in turn.
	 */
	protected void fireAgiViewEvent( int eventid , int agieventid , Object eventobject )
	{
		if ( m_viewListeners == null )
			return;
		
		// The listeners are copied first, so one that removes itself during the loop neither
		// shifts the others nor makes elementAt go out of range.
		Vector	listeners = (Vector)m_viewListeners.clone();
		int		size = listeners.size();
	
		if ( size > 0 )
		{
			AgiViewListener  	viewlistener = null;
			AgoEvent 		event = new AgoEvent(this,agieventid,eventobject);
			
			for ( int counter = 0;  counter < size;  counter++ )
			{
				viewlistener =  (AgiViewListener)listeners.elementAt( counter );
					
				switch  ( eventid )
				{
					case ( TVE_SELECTION_CHANGE ): viewlistener.viewSelectionChange( event );	break;
					case ( TVE_DOUBLE_CLICK ): viewlistener.viewDoubleClick( event );	break;
					case ( TVE_ROW_EXPAND ): viewlistener.viewRowExpand( event );	break;
					case ( TVE_ROW_COLLAPSE ): viewlistener.viewRowCollapse( event );	break;
					case ( TVE_ROW_COLUMN_RESIZE ): viewlistener.viewColumnResize( event );	break;
					case ( TVE_HEADER_ROW_CLICK ): viewlistener.viewHeaderRowClick( event );	break;
				}
			}
		}
	}

	/**
	 * Like m_viewListeners, this is created lazily and holds each listener at most once.
	 */
	private Vector  m_vcListeners;		// vector of VetoableChangeListener 

 	public void addVetoableChangeListener( VetoableChangeListener listener )
	{
		if ( m_vcListeners == null )
		{
			m_vcListeners = new Vector();
		}
		
		if ( m_vcListeners.contains( listener ) == false )
		{
			m_vcListeners.addElement( listener );
		}
	}  

	public void removeVetoableChangeListener( VetoableChangeListener listener )
	{
		if ( m_vcListeners != null )
		{
			m_vcListeners.removeElement( listener );
		}
	}    

	/**
	 * Returns null when no listener is registered. Otherwise the event is always named
	 * PROPNAME_CELLVALUE and marked user-caused. A PropertyVetoException from any listener stops
	 * the loop and propagates, so later listeners are not called and no event is returned.
	 */
	protected AgoPropertyChangeEvent  fireVetoableChange( 	String propertyname,	Object oldvalue,	Object newvalue,
									int colindex,		AgiRowCursor rowcursor,	int rowindex )
									throws PropertyVetoException
	{
		AgoPropertyChangeEvent		event = null;
		
		if ( m_vcListeners == null )
		{
			return  event;
		}
		
		// The copy keeps the loop's indexes valid if a listener adds or removes listeners while
		// being notified.
		Vector		listeners = (Vector)m_vcListeners.clone();
		int  		size = listeners.size();
	
		if ( size > 0 )
		{
			event = new AgoPropertyChangeEvent( this,PROPNAME_CELLVALUE,oldvalue,newvalue, colindex , true/*user caused*/, rowcursor,rowindex);
	
			VetoableChangeListener		vclistener;
	
			for ( int counter = 0;  counter < size;  counter++ )
			{
				vclistener = (VetoableChangeListener)listeners.elementAt( counter );
				vclistener.vetoableChange( event );
			}
		}

		return  event;
	}    

	
	public static final String PROPNAME_CELLVALUE = "CellValue";


    //////////////////////////////////////////////////////////////////////
	// AgiPrivateEventProducer methods
    //////////////////////////////////////////////////////////////////////

	private AgoPrivateSupport m_privatesupport = new AgoPrivateSupport(this);
	
	public void addAgiPrivateListener( AgiPrivateListener listener )
	{
		m_privatesupport.addPrivateListener( listener );
	}
	
	public void removeAgiPrivateListener( AgiPrivateListener listener )
	{
		m_privatesupport.removePrivateListener( listener );
	}
	
	/**
	 * Returns whatever the support object reports for the dispatch.
	 */
	public boolean firePrivateEvent( int eventtype, Object eventdata )
	{
		return m_privatesupport.firePrivateEvent( eventtype, eventdata );
    }
    
    public void postPrivateEvent( int eventtype, Object eventdata )
	{
		// Posting goes through the static helper with this view as the producer, rather than
		// through m_privatesupport.
		AgoPrivateSupport.postPrivateEvent( this, eventtype, eventdata );  
    }

	protected boolean designMode()
	{
		// TView doesn't need to be in design mode at this time. 
		return false;
	}
	
	/////////////////////////////////////
	// Searching
	/////////////////////////////////////
	
	public void setSearchable( boolean newstate )
	{
		m_searchable = newstate;
	}
	
	public boolean getSearchable()
	{
		return m_searchable;
	}
	
	/////////////////////////////////////
	// Multi select
	/////////////////////////////////////

	public void setMultiSelect(int multiselect)
	{
		// The value is stored unchecked and also handed to the display. getMultiSelect answers
		// from this local copy, so it only reflects values set through this method.
		m_multiSelectType = multiselect;
		m_viewdisplay.setMultiSelect( multiselect );
	}
		        
	public int getMultiSelect() 
	{ 
		return m_multiSelectType; 
	}
	
	public void ignoreDataEvents(boolean ignore)
	{
		m_viewdisplay.ignoreDataEvents( ignore );
	}
	
    public void setNoInternalTabProcessing( boolean noprocessing )
    {
        m_viewdisplay.setNoInternalTabProcessing( noprocessing );
    }

	public void setSimpleNumericCursor(boolean arg)
	{
		m_viewdisplay.setSimpleNumericCursor( arg );
	}

	/**
	 * Assigned once in the constructor and never replaced in this class, so every forwarding
	 * method acts on that same display.
	 */
	protected TViewDisplay		m_viewdisplay;
	
	/**
	 * These are the values stored by setMultiSelect; after NO_MULTI_SELECT each is a distinct
	 * power of two.
	 */
	public	static final int NO_MULTI_SELECT = 0;   
	public	static final int ROW_SELECT = 1;  
	public	static final int CELL_SELECT = 2;
	public	static final int NO_EXPANDABLE_SELECT = 4;
	public	static final int MULTI_SELECT_DISABLED = 8;
	private 	int 	m_multiSelectType = NO_MULTI_SELECT;

	private	boolean	m_dynamicviewformat;
	private boolean m_searchable = false;

    public static final int TVPE_DISPLAY_CHANGE = 10;
    public static final int TVPE_SINGLE_CLICK = 11; 
    public static final int TVPE_MOUSE_PRESSED = 16; 
    public static final int TVPE_ROW_SELECT = 12; 
    public static final int TVPE_DRAG_BEGIN = 13; 
    public static final int TVPE_DROP_COMPLETE = 14;
    public static final int TVPE_EXCEPTION_EXPANDING = 15;

}
