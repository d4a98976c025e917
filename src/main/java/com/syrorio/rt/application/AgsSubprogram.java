package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtApplet;
import com.syrorio.rt.atlas.AtBorderPanelLayout;
import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtMenuItem;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiUndoChain;
import com.syrorio.rt.util.AgiUndoChainOwner;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.WindowConstants;

/**
 * The AgsSubprogram object is the superclass of all runnable objects in the
 *  OpenUI environment.
 *  <p>
 * AgsSubprogram defines the common (default) behavior and common services used by the
 * other Runnable classes in the OpenUI library.  At the minimum, a concrete subprogram will define
 * a class that extends this class and implements getTitle() and startSubprogram().
 * <P>
 * An OpenUI program is created using the following steps:<br>
 *  <ol>
 *   <li>Create a class that extends the AgsSubprogram class</li>
 *  <li>Implement getTitle() and startSubprogram().</li>
 * <li>Add the public static void main(String[] args) method to your subprogram class</li>
 *  <li>Instantiate an instance of your subprogram class</li>
 * <li>Pass the argument list and the subprogram to AgaApplication.startSubprogram()</li> </ol>
 *
 * The following code fragments show a simple OpenUI program called "Hello".
 * The program simply pops up a window that prints "Hello world".
 * <p>
 * package examples;
 * <p>
 * import com.syrorio.rt.application.*;
 * import com.syrorio.rt.atlas.*;
 * <p>
 * public class Hello   extends AgsSubprogram {
 *    // main() constructs and launches the application
 *    public static void main(String[] args) {
 *         AgaApplication.startSubprogram(args, new Hello() );
 *  }
 * <p>
 *  // title for the main (master) subprogram window
 *  public String getTitle()  {   return("Hello world");    }
 *  <p>
 * public void startSubprogram() throws Exception {
 *   //construct the empty container
 *   Panel  panel = new Panel();
 *   // set the container's layout
 * panel.setLayout(new BorderLayout());
 *  // add a Label
 *  Label l = new Label("Hello world");
 * panel.add(l, BorderLayout.CENTER);
 * // make the primary (only) window component be panel
 *  addPrimaryComponent(panel);
 *}  }
 * <p>
 * <b>How To Exit</b>
 * <p>
 * The File:Exit command and the window's close box ask queryQuit() and then quit the subprogram.
 *  When a debug gestalt is installed, a "Debug" menu with a "Dump Components" option
 *  is added that dumps the component's object hierarchy to System.out.
 * <p>
 * <b>Subprogram Cleanup</b>
 * <p>
 * During quit, AgsSubprogram calls doFinalCleanup() and, for the master
 * subprogram, doMasterCleanup().
 * <p>
 * AgsSubprogram invokes the buildMenuBar() method to
 * construct the menubar used by the subprogram. A subprogram
 * will override getMenuBar() to define their own menubar.
 * <p>
 * <p> <b>Utility Methods</b> <br>
 * a) clearStatus (), displayStatus ()
 * b) displayError (), displayMessage ()
 * c) modalDialog (), modelessDialog ()
 * <p>
 * <p> <b>Extension Methods</b> <br>
 * a) frameWindowInBrowser (), getTitle (), getMenuBar (),
 * b) wantStatusBar ()
 * c) startSubprogram ()
 * <p>
 * <p> <b>Base subprogram options </b><br>
 * Every subprogram enables a base set of commands:
 * <ul>
 * <li> File:Exit
 * <li> Window:Next
 * <li> Window:Previous
 * <li> Help:Help
 * <li> Help:About
 * </ul>
 **/

public abstract class AgsSubprogram extends AtApplet implements AgiMessageDisplay, AgiUndoChainOwner, ClipboardOwner, WindowListener {
  /** The background image is drawn at its normal position. */
  static public final int BGIMAGE_DRAW_NORMAL = 0;

  /** The background image is drawn in the center of the window. */
  static public final int BGIMAGE_DRAW_CENTERED = 1;

  /** The background image is tiled across the window. */
  static public final int BGIMAGE_DRAW_TILED = 2;

  /** The background image is stretched to fill the window. */
  static public final int BGIMAGE_DRAW_STRETCH = 3;

/**
 * Initial width of the frame window.
 */
static public final int INIT_WIDTH = 620;
/**
 * Initial height of the frame window.
 */
static public final int INIT_HEIGHT = 500;
/** Base commands */
static final public int CMD_FILE_NEW = 121;
/** Base commands */
static final public int CMD_FILE_OPEN = 122;
/** Base commands */
static final public int CMD_FILE_SAVE = 123;
/** Base commands */
static final public int CMD_FILE_SAVEAS = 124;
/** Base commands */
static final public int CMD_FILE_CLOSE = 125;
/** Base commands */
 static final public int CMD_FILE_EXIT = 126;
/** Base commands */
 static final public int CMD_EDIT_FIND = 140;
/** Base commands */
 static final public int CMD_EDIT_FINDAGAIN = 141;
/** Base commands */
 static final public int CMD_HELP_HELP = 160;
/** Base commands */
 static final public int CMD_HELP_ABOUT = 161;

/**
 * Caps the Window menu listing; CMD_WINDOW_FIRST..CMD_WINDOW_LAST covers 21 ids (185 to 205), one
 * more than this value.
 */
static final int MAX_WINDOW_LINES = 20;
/**
 * Number of fixed entries counted for the Window menu by code that uses this value.
 */
static final int SYS_WINDOW_ITEMCNT = 5;

/** Base commands */
 static final public int CMD_WINDOW_NEXT = 180;
/** Base commands */
 static final public int CMD_WINDOW_PREV = 181;
/** Base commands */
 static final public int CMD_WINDOW_FIRST = 185;
/** Base commands */
 static final public int CMD_WINDOW_LAST = 205;
/** Base commands */
 static final public int CMD_DEBUG_DUMP_COMPONENTS = 270;
/** Base commands */
 static final public int CMD_DEBUG_DUMP_UNDOCHAIN = 271;

 /** First command id available to subclasses */
 static final public int CMD_USER_FIRST = 320;

/** Define the commands that can be enabled */
private static final int m_basecommands[] = {CMD_HELP_ABOUT, CMD_HELP_HELP, CMD_FILE_EXIT,
		CMD_WINDOW_NEXT, CMD_WINDOW_PREV, CMD_DEBUG_DUMP_COMPONENTS};

	//***********************************************************************************************
	/* Constructors */
	//***********************************************************************************************
/**
 * AgsSubprogram creates a new instance of AgsSubprogram
 */
public AgsSubprogram() {
	// The applet superclass does all construction; subclasses set up their content in
	// startSubprogram(), not here.
	super();
}
	//***********************************************************************************************
	/* Utility Methods */
	//***********************************************************************************************
//***********************************************************************************************
/**
 *   Method that does the work of the subprogram.   After initializing the data structures,
 *  this method is called to display the content.    This method must be implemented
 *  by the subclass.
 **/

//***********************************************************************************************
abstract public void  startSubprogram() throws Exception ;
//***********************************************************************************************
/**
 *    Title for the window (frame) that contains the subprogram.
 **/

//***********************************************************************************************
abstract public String  getTitle();
//***********************************************************************************************
/**
 *  Signals whether the subprogram window should be framed or not ... the
 *    default implementation returns false, which means the component will be
 * embedded directly in the
 *    browser.
 * @return boolean
 **/

//***********************************************************************************************
public boolean frameWindowInBrowser() { return(false);}
//***********************************************************************************************
/**
 *  Returns the MenuBar containing the subprogram's menu definition.  The passed
 *  menu is the subprogram's Window menu, which can be placed into the returned menubar.
 *  The default implementation returns null, which means no menubar is set on the frame.
 *
 * @return MenuBar
 * @param	 pMenu the Window menu of the subprogram
 **/
public MenuBar getMenuBar(Menu pMenu) {
	// A null result makes setupMenuBar() leave the frame's menubar untouched and skips the Debug
	// menu.
	return(null);
}
//***********************************************************************************************
/**
 *  Sets the AgiMessageDisplay interface that is used to display error
 *  and warning messages to the user.
 *
 * @param	 ddi an AgiMessageDisplay object to be set.
 **/
public void setMessageDisplay(
    AgiMessageDisplay ddi)
{
    m_messageDisplay = ddi;
}
//***********************************************************************************************
/**
 *  Returns an AgiMessageDisplay interface pointer that is used to present error
 *  messages to the user.
 *
 * @return com.syrorio.rt.util.AgiMessageDisplay
 */
public AgiMessageDisplay getMessageDisplay()
{
    return m_messageDisplay;
}
//***********************************************************************************************
/**
 *  Sets the StatusBar that is used to display status messages in place of
 *  the subprogram's own status bar.
 *  <br>
 *  @param alternateStatusBar the StatusBar to use.
 */
public void setAlternateStatusBar(
    StatusBar alternateStatusBar)
{
    m_alternateStatusBar = alternateStatusBar;
}
//***********************************************************************************************
/**
 *  Returns the alternate StatusBar used to display status messages.
 *  <br>
 *  @return the alternate StatusBar, or null if none is set.
 */
public StatusBar getAlternateStatusBar()
{
    return m_alternateStatusBar;
}
//***********************************************************************************************
/**
 *  Returns the subprogram's own status bar.
 *  <br>
 *  @return the StatusBar created for this subprogram, or null if none was created.
 */
public StatusBar getStatusBar()
{
    return m_statusBar;
}
//***********************************************************************************************
/**
 *  Return the desired size of the component.
 *  This method now calls the JDK 1.1 getPreferredSize() method.
 * @return java.awt.Dimension
 *
 * @deprecated Use getPreferredSize().
 */
public final Dimension getDesiredSize() {
	// Assert.condition() is reached on every call, so callers of this deprecated method are
	// flagged while still getting the preferred size.
	Assert.condition("getDesired size is replaced by getPreferredSize()");
	return getPreferredSize();
}
	//***********************************************************************************************
	/* Extension Methods */
	//***********************************************************************************************
/**
 *  This method has been added to comply with JDK 1.1 style of API for
 *  determining the preferred size of a component.
 *  It simply returns the return value from super.getPreferredSize() by default.
 * @return java.awt.Dimension
 */
public Dimension getPreferredSize() {
	return super.getPreferredSize();
}
//***********************************************************************************************
/**
 *  Allows the subprogram to process its startup arguments prior to invoking startSubprogram().
 *  The default implementation does nothing.
 *
 * @param	argv the command line arguments.
 * @throws	Exception if any error occurrs.
 **/
public void processArguments(String [] argv)
    throws Exception
{
}
//***********************************************************************************************
/** This method is called as part of the exit process that gives
 *  the subprogram the opportunity to get user confirmation
 *  if they would like to save any data which was not saved.
 *  <br>
 *  @return true if OK to quit.
 */
public boolean queryQuit()
{
    // Nothing to save, so quitting is fine.
    if (!modifiedSinceSaved())
        return true;

    // The dialog result is compared with literal codes: 3 cancels, 1 saves, and any other value
    // quits without saving.
    switch (AgfSaveOnQuit.showDialog(getFrame(), getTitle(), getObjectName()))
    {
    case 3:
        // "Cancel" was selected.  Don't quit.
        return false;
    case 1:
        // Quitting depends on the save succeeding; the default doSave() returns false, so choosing
        // save blocks the quit unless a subclass overrides it.
        return doSave();
    }
    // If we're here, then the user didn't want to save.

    return true;
}
//***********************************************************************************************
/** Saves the subprogram and returns true if the save was
 *  successful.
 *  <br>
 *  @return true if the subprogram was saved, false otherwise.
 */
public boolean doSave()
{
    // Default implementation performs no action.

    return false;
}
//***********************************************************************************************
/** Return the undochain associated with this subprogram, null if
 * no undochain.  Default is no undochain.  A subprogram may return
 * null and still be considered "dirty" by calling setDirty()
 * @return AgiUndoChain
 */
protected AgiUndoChain getUndoChain() { return(null); }
//***********************************************************************************************
/**
 * Update the command states and the window title after the undo chain changed.
 */
public void updateUndoMenu() {
	// Command states are refreshed first so undo and redo enablement follows the chain;
	// updateTitle() then adds or drops the "*" marker.
	AtCommandStateMgr.update();
	updateTitle();
}
//***********************************************************************************************
/**
 *  Returns the name of the document/object associated with this subprogram.
 *  <br>
 *  @return the name of the document/object associated with this subprogram.
 */
public String getObjectName()
{
    return null;
}
	//***********************************************************************************************
	/* Add Default Menus and Components */
	//***********************************************************************************************
//***********************************************************************************************
/**
 * addDebugItems add debug items to the menu
 * @param menu
 */
protected void addDebugItems(Menu menu) {
	// Adds the Dump Components command under CMD_DEBUG_DUMP_COMPONENTS; doAtCommand() handles it.
	AtMenuItem.add(menu, "Dump Components", CMD_DEBUG_DUMP_COMPONENTS, this);
}
	//***********************************************************************************************
	/* Application Frame/Window Methods */
	//***********************************************************************************************
//***********************************************************************************************
/** This method is used to add a component into the "Primary" area
 * of the JFC Container.
 *  <br>
 *  The Container is switched to the com.syrorio.rt.atlas.AtBorderPanelLayout layout manager if needed.
 *
 * @param	comp	the primary (or only) component of the window.
 */
public void addPrimaryComponent(Component comp)
{
	Container cont = getContentPane();

	// Set the content pane to a BorderLayout-style layout manager
	// if it isn't already.
	if (!(cont.getLayout() instanceof AtBorderPanelLayout))
		cont.setLayout(new AtBorderPanelLayout());
	// The "Primary" constraint is understood by AtBorderPanelLayout, which is why the layout is
	// replaced first.
	cont.add("Primary", comp);
}
//***********************************************************************************************
/** This method is used to add a component into the "Status" area
 * of the JFC Container.<br>
 * The Container is switched to the com.syrorio.rt.atlas.AtBorderPanelLayout layout manager if needed.
 *
 * @param	comp	the status panel.  Generally, instances of StatusBar
 *			objects.
 */
public void addStatusBar(Component comp)
{
	Container cont = getContentPane();

	// Set the content pane to a BorderLayout-style layout manager
	// if it isn't already.
	if (!(cont.getLayout() instanceof AtBorderPanelLayout))
		cont.setLayout(new AtBorderPanelLayout());
	// Uses the "Status" slot of the same layout as addPrimaryComponent(), so both can share one
	// content pane.
	cont.add("Status", comp);
}
	//***********************************************************************************************
	/* Debug Services Methods */
	//***********************************************************************************************
/**
 *  This method is used to get access to a command line supplied by
 *  the user.  It is the same as getCmdLine(argv, pUsageText, pHelpText, -1).
 *
 *  @param argv       the command line arguments
 *  @param pUsageText the usage text
 *  @param pHelpText  the help text
 *  @return           the command line object
 */
public final AgoCmdLine getCmdLine (String [] argv, String pUsageText, String pHelpText)
{
    // Passing -1 as flags gives the default option set.
    return getCmdLine (argv, pUsageText, pHelpText, -1);
}
//***********************************************************************************************
/**
 *  This method is used to get access to a command line supplied by
 *  the user.
 *  <p>
 *  The command line is built by AgoCmdLine.getCmdLine().  For the master
 *  subprogram it is also registered with AgaApplication.
 *
 *  @param argv       the command line arguments
 *  @param pUsageText the usage text
 *  @param pHelpText  the help text
 *  @param flags      the command line options
 *  @return           the command line object
 */
public final AgoCmdLine getCmdLine(String[] argv, String pUsageText,
		String pHelpText, int flags)
{
    AgoCmdLine pCmdLine = AgoCmdLine.getCmdLine(argv,
	    pUsageText,
	    pHelpText,
	    flags);

    // Only the master subprogram's command line is stored application-wide; other subprograms just
    // get the object back.
    if (m_masterSubprogram)
    {
	AgaApplication.setCmdLine(pCmdLine);
    }

    return pCmdLine;
}
	//***********************************************************************************************
	/* Display Status, Error and Other Visual Services Methods */
	//***********************************************************************************************
/**
 * Clears the status information from the status line
 */
public final void clearStatus()
{
    if (m_statusBar != null)
	m_statusBar.clearStatus();
}
//***********************************************************************************************
/**
 * display status of a text message on the status line. <br>
 * This version takes a specific status message to display.
 * @param message the status message to display
 */
public void displayStatus(
    String message)
{
    // A null exception still reaches the console fallback when no status bar exists.
    displayStatus(null, message);
}
//***********************************************************************************************
/**
 * display status message on the status line.  Without a status line, the exception
 * and the message are written to the console.
 * <br>@param exception the exception to display
 * <br>@param text the additional text to display
 */
public final void displayStatus(Throwable exception, String text)
{
    // Null text becomes "" so both status bars and the console line get a printable string.
    if (text == null)
    {
	text = "";
    }

    // An alternate status bar takes precedence over the subprogram's own, even when both exist.
    if (m_alternateStatusBar != null)
    {
	m_alternateStatusBar.setStatus(text);
    }
    else if (m_statusBar != null)
    {
	m_statusBar.setStatus(text);
    }
    else
    {
	// no statusbar available, use console
	AGC.printStackTrace(exception);
	// With no status bar the message goes to standard error with the exception message appended,
	// so exception may be null here.
	System.err.println(text + " - " + AgoException.getExceptionMessage(exception));
    }
}
//***********************************************************************************************
/**
 * display an error dialog with the specified message and exception
 * information.
 * <br>@param exception the exception to display
 * <br>@param message the message to display
 */
public final void displayError(Throwable exception, String message)
{
    // Every display method below sends to the installed AgiMessageDisplay if set, else to
    // AgaApplication with this subprogram's title.
    if (m_messageDisplay != null)
    {
	m_messageDisplay.displayError(exception, message);
    }
    else
    {
	AgaApplication.displayError(this, getTitle(), exception, message);
    }
}
//***********************************************************************************************
/**
 * display an error dialog with the specified exception information.
 * @param exception the exception to display
 */
public final void displayError(Throwable exception)
{
    if (m_messageDisplay != null)
    {
	m_messageDisplay.displayError(exception);
    }
    else
    {
	AgaApplication.displayError(this, getTitle(), exception);
    }
}
//***********************************************************************************************
/**
 * display an error dialog with the specified message
 * @param message the message to display
 */
public final void displayError(
		String message)
{
	if (m_messageDisplay != null)
	    {
		m_messageDisplay.displayError(message);
	    }
	else
	{
	    // Let's do the display here so that we can get the
	    // subprogram title.

	    displayMessage(message);
	}
}
//***********************************************************************************************
/**
 * display a warning dialog with the specified message and exception
 * information.
 * @param exception the exception to display
 * @param message the message to display
 */
public final void displayWarning(Throwable exception, String message)
{
    if (m_messageDisplay != null)
    {
	m_messageDisplay.displayWarning(exception, message);
    }
    else
    {
	AgaApplication.displayWarning(this, getTitle(), exception, message);
    }
}
//***********************************************************************************************
/**
 * display a warning dialog with the specified exception information.
 * @param exception the exception to display
 */
public final void displayWarning(Throwable exception)
{
    if (m_messageDisplay != null)
    {
	m_messageDisplay.displayWarning(exception);
    }
    else
    {
	AgaApplication.displayWarning(this, getTitle(), exception);
    }
}
//***********************************************************************************************
/**
 * display a warning dialog with the specified message
 * @param message the message to display
 */
public final void displayWarning(
		String message)
{
	if (m_messageDisplay != null)
	    {
		m_messageDisplay.displayWarning(message);
	    }
	else
	{
	    // Let's do the display here so that we can get the
	    // subprogram title.

	    displayMessage(message);
	}
}
//***********************************************************************************************
/**
 * display the specified message with appropriate message icon.
 * @param message the message to display
 */
public final void displayMessage(
		String message)
{
	if (m_messageDisplay != null)
	    {
		m_messageDisplay.displayMessage(message);
	    }
	else
	{
	    // Let's display the message here so that we can get the
	    // subprogram title.

	    AgaApplication.displayError(this, getTitle(), message);
	}
}
//***********************************************************************************************
/**
 *  Show the passed component in a modal dialog.
 *  <br>
 * @param comp the component to show
 * @param title the title for the dialog.
 * @return the return value from the dialog.
 * @see AgaDialog#showComponentModally
 */
public final Object modalDialog(Component comp, String title)
{
	// m_frame is set in startIt(); before that it is null and the dialog gets no owner frame.
	return AgaDialog.showComponentModally((Frame) m_frame, comp, title);
}
//***********************************************************************************************
/**
 * Show the passed component in a modeless dialog.
 * <br>
 * @param comp the component to show
 * @param title the title for the dialog.
 * @return the AgaDialog object used to show the dialog.
 * @see AgaDialog#showComponent
 */
public final AgaDialog modelessDialog(Component comp, String title)
{
	// Non-modal show with -1, -1 as the last two arguments; the returned object is cast to
	// AgaDialog for the caller to keep.
	return (AgaDialog) AgaDialog.showComponent((Frame) m_frame, null, comp,
			title, false, false, -1, -1);
}
//***********************************************************************************************
/**
 *  ClipboardOwner.lostOwnership implementation; does nothing.
 * <br>
 */
public void lostOwnership(Clipboard clipboard, Transferable contents)
{
}
	//***********************************************************************************************
	/* Startup and control methods called by AgaApplication*/
	//***********************************************************************************************
/**
 * set the startup information for the subprogram.
 * @param isMasterSubprogram boolean specifying whether this is the master subprogram
 * @param isLaunchedAsApplet boolean specifying whether this is being launched as an Applet
 */
final void setStartupInfo(
		boolean isMasterSubprogram,
		boolean isLaunchedAsApplet)
{
	// Called by AgaApplication before startIt(); the master flag decides quit behaviour,
	// command-line registration and About forwarding.
	m_masterSubprogram = isMasterSubprogram;
	m_launchedByBrowser = isLaunchedAsApplet;
}
//==================================================================================
/**
 *  Returns the Window menu, creating it with the "next" and "previous" items
 *  and a separator on first use.
 */
protected Menu getWindowMenu()
{
    // Built lazily once; later calls return the same Menu, so items added by setWindowMenuItems()
    // persist.
    if (null == m_windowMenu) {
    	
    	PvIC ic = AgaApplication.getIC();
        m_windowMenu = new Menu(ic.getString(PvrApplication.MTXT_WINDOW));

	AtMenuItem.add(m_windowMenu, ic.getString(PvrApplication.MTXT_WINDOW_NEXT), CMD_WINDOW_NEXT, this);
	AtMenuItem.add(m_windowMenu, ic.getString(PvrApplication.MTXT_WINDOW_PREV), CMD_WINDOW_PREV, this);
	// The separator marks where the fixed items end; setWindowMenuItems() looks for a "-" label to
	// find it.
	m_windowMenu.addSeparator();
    }
    return(m_windowMenu);
}
//================================================================================
/**
 *  Adjust menu items underlying the Window menu for the master subprogram. The
 *  argument titles contains the titles of the subprograms to list.
 * @param titles String[] array of titles for the menu items
 * @param parent Component to pass to the AtMenuItem.add() method.
 */
protected void setWindowMenuItems(String [] titles, Component parent)
  {
  Menu menu = getWindowMenu();
  if (menu == null)
    {
    // getWindowMenu() never returns null, so this branch is never taken.
    return;  // shouldn't happen but...
    }
  // leave fixed items therein alone (these are "next", "prev" and "separator")
  // the "separator" just needs to contain a dash
  // we assume the next/prev is first...
  int desiredCount = menu.countItems();
  int leaveAlone = 0;
  for (int ii = 0; ii < desiredCount; ii++) {
  	MenuItem mitem = menu.getItem(ii);
  	String label = mitem.getLabel();
  	if ( label.equals("-") ) {
  		leaveAlone = ii + 1;
  		break;
  	}
  }
  // trim down to fixed items
  for (int ii = desiredCount; ii > leaveAlone; ) {
    // Removes from the end backwards so indexes of items still to remove stay valid; with 3 fixed
    // items and 5 titles, indexes 7 down to 3 are removed.
    menu.remove(--ii);
  }
  // add the menu items
  for (int ii = 0; ii < titles.length; ii++) {
    // Item ii gets command CMD_WINDOW_FIRST+ii, e.g. the third title gets 187; doAtCommand()
    // subtracts CMD_WINDOW_FIRST to select the subprogram.
    AtMenuItem.add(menu, titles[ii], CMD_WINDOW_FIRST+ii, parent);
  }
}
	//***********************************************************************************************
	/* Application Frame/Window Methods */
	//***********************************************************************************************
/**
 *  Create or set up the AgaFrame window object that will contain the subprogram.
 *  @return AgaFrame
 */
final AgaFrame createFrameWindow(
		AgaFrame frame) throws Exception
{
	String str = getTitle();
	String buildnum = null;

	if (frame == null)
		frame = new AgaFrame(str);
	else
		frame.setTitle(str);

	// Fixed 400x400 bounds at the origin; showSubprogramFrame() sizes and shows the window
	// afterwards.
	frame.setBounds(0,0,400,400);

	// Put up the menu bar
	setupMenuBar(frame);

	// Associate this container with the JFrame window.
	frame.addPrimaryComponent(this);

	// Add the listener for the frame close operation.
	frame.addWindowListener(this);

	if (wantStatusBar())
	{
	    // Create the status bar into the Statusbar area.

	    buildnum = getBuildNumberString();
	    // The status bar is kept in m_statusBar so displayStatus() and clearStatus() can reach it;
	    // with wantStatusBar() false it stays null.
	    addStatusBar(m_statusBar = new StatusBar(buildnum, 5, 5));
	}

	// Closing is left to windowClosing(), which asks internalQueryQuit() before quit(); a default
	// close would skip the save prompt.
	frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	return frame;
}
//***********************************************************************************************
/**
 * Should a status bar be created?  Defaults to True.
 * Subclasses can override this method so that no status bar
 * appears if false is returned.
 * @return boolean, whether status bar should be created.
 */
protected boolean wantStatusBar()
{
    return true;
}
//***********************************************************************************************
protected void setupMenuBar(Frame parent)
{
    // A null menubar from buildMenuBar() leaves the frame's existing menubar in place.
    MenuBar menuBar;

    menuBar = buildMenuBar(getWindowMenu());

    if (null != menuBar) {
    	parent.setMenuBar(menuBar);
    }
}
//***********************************************************************************************
final void startIt() throws Exception
  {
   // we're expecting our frame to exist at this point.  If the frame window was
   // specified, it had better have an AgsSubprogram component in it somewhere.

   m_frame = AtHelper.getFrame(this);

   // The number of subprograms may have changed (as well as the subprogram names),
   // update all menus everywhere (Window Menu for one)
   updateTitle();

   // Start up the "main" subprogram
   startSubprogram();
   }
  //***********************************************************************************************
/**
 * This method sets the icon image for the frame containing this
 * AgsSubprogram object.<br>
 *
 * @param image An image of class java.awt.Image
 */
public void setIconImage(Image image)
    {
    // Without a frame (before startIt()) the icon is silently ignored.
    if (m_frame != null)
	m_frame.setIconImage(image);
    }
//***********************************************************************************************
/**
 * This method returns the icon image for the frame containing this
 * AgsSubprogram object.<br>
 * @return Frame's icon image, or null if there is no frame
 *
 */
public Image getIconImage()
    {
    return (m_frame != null ? m_frame.getIconImage() : null);
    }
//***********************************************************************************************
/**
 * @param    frame the frame window.
 *
 */
protected void showSubprogramFrame(Frame frame)
    {
    // Passes null as the second argument of sizeAndShowWindow().
    AtHelper.sizeAndShowWindow(frame, null);
    }
//***********************************************************************************************
/**
 * Returns the build number string shown in the status bar.
 * @return String the build number string
 */
protected String getBuildNumberString()
    {
    // Text comes from the PvrApplication resource bundle under APP_ID_BUILDNUMBER.
    return PvrApplication.getString(PvrApplication.APP_ID_BUILDNUMBER);
    }
//***********************************************************************************************
/**
 * final Frame getFrame method return the frame containing the subprogram
 * @return Frame
 */
public final Frame getFrame() { return(m_frame); }
//***********************************************************************************************
public final void updateTitle() {
    // Requires m_frame, set in startIt(); calling this earlier throws NullPointerException.
    String title = getTitle();

    // An asterisk marks unsaved changes, e.g. "Hello world" becomes "Hello world*".
    if (modifiedSinceSaved())
	title += "*";

    // Only a real change retitles the frame and rebuilds every Window menu, since those menus list
    // the titles.
    if (!m_frame.getTitle().equals(title))
    {
	m_frame.setTitle(title);

	// Update all the Window menus
	((com.syrorio.rt.application.AgaApplication)AgaApplication.app()).adjustWindowMenus();
    }
}
//***********************************************************************************************
protected boolean modifiedSinceSaved()
{
    AgiUndoChain undo = getUndoChain();

    // Dirty if explicitly flagged or if the undo chain can undo; clearing the flag alone does not
    // clean a subprogram with undoable edits.
    return (m_dirtyFlag || (undo != null && undo.canUndo()));
}
//***********************************************************************************************
/** Sets the "dirty" flag on the subprogram.  The purpose of this
 *  flag is to ask the user about saving changes when the user
 *  wants to quit.
 *  <br>
 * @param flag true if the object is dirty and should be saved, false if the object is in sync or has no need to save.
 */
public void setDirty(boolean flag)
{
    m_dirtyFlag = flag;
}
//***********************************************************************************************
/**
 * @param frame the parent frame
 *
 */
protected void showAbout(Frame frame)
   {
    // If this is NOT the master subprogram and we were told to show the About box,
    // forward it to the master subprogram.
    if (!m_masterSubprogram)
       {
        // Forwards to the master subprogram; in the master this method does nothing unless a
        // subclass overrides it.
        AgaApplication app = (AgaApplication) AgaApplication.app();
        app.getMasterSubprog().showAbout(frame);
       }
    }
//***********************************************************************************************
/**
 *  Return the Clipboard shared by all subprograms in the application.
 *  <br>
 * @return java.awt.datatransfer.Clipboard
 */
protected final Clipboard getClipboard()
{
   // All subprograms share one application clipboard.
   return AgaApplication.getClipboard();
}
//***********************************************************************************************
protected void clearUndoChain()
{
     AgiUndoChain undo = getUndoChain();

     // Both the undo chain and the dirty flag are reset, so modifiedSinceSaved() becomes false.
     if (undo != null) undo.clear();
     setDirty(false);
}
//***********************************************************************************************
/**
 *  Clean up and end the subprogram.  Quitting the master subprogram ends the
 *  whole application.
 */
protected final void quit()
{
   // Give the listeners a chance to veto this quit operation
   if (!AgaApplication.app().subprogramQuit(this, hideOnQuit())) {
	   // A veto from AgaApplication stops the quit before any cleanup runs.
	   return;
   }

   // Perform subclass cleanup
   try
   {
    doFinalCleanup();
   }
   catch (Exception e)
   {
	   // Cleanup failures are printed and ignored so quitting continues.
	   e.printStackTrace();
   }

   if (m_masterSubprogram)
   {
       // Quitting the master cleans up, quits all other subprograms and exits the application with
       // status 0; the steps below are skipped.
       doMasterCleanup();
      ((AgaApplication)AgaApplication.app()).quitSubprograms();
      com.syrorio.rt.application.AgaApplication.quit(0);
   }
   else
   {
       Frame frame = getFrame();

       // Dispose of the frame first (but don't remove the primary component)
       if (frame != null)
       {
           try
           {
	       // The frame is hidden and disposed before destroy() so the window goes away first.
	       frame.hide();
	       frame.dispose();
           }
           catch (NullPointerException e)
           {
               // A NullPointerException from dispose is reported to standard error and quitting
               // carries on.
               System.err.println(e.getMessage());
               System.err.println("Unable to remove dnd.DropTarget from sun.awt.motif.MComponentPeer(Native Method)");
           }
       }

       // Call super object's destroy() method.
       super.destroy();
   }
}
//***********************************************************************************************
/**
 * doMasterCleanup  is called on shutdown to clean up the master subprogram.
 */
protected void doMasterCleanup()
    {
    }
//***********************************************************************************************
/**
 * doFinalCleanup  is method used to clean up a subprogram before it is stopped.
 * The default implementation does nothing.
 */
protected void doFinalCleanup()
{
}
	//***********************************************************************************************
	/* Private Methods */
	//***********************************************************************************************
/**
 * Builds the menubar, adding a "Debug" menu when a debug gestalt is installed.
 * @return java.awt.MenuBar
 * @param pMenu  the Window menu of the subprogram
 */
private  MenuBar buildMenuBar(Menu pMenu)
{
    // The Debug menu is only added to a non-null menubar from getMenuBar() while AGC.m_gestalt is
    // set.
    MenuBar pMenuBar = getMenuBar(pMenu);

    if (null != pMenuBar && null != AGC.m_gestalt)  {
        Menu pDebugMenu;

	pDebugMenu = new Menu("Debug");
	pMenuBar.add(pDebugMenu);
	addDebugItems(pDebugMenu);
    }

    return pMenuBar;
}
//***********************************************************************************************
/** Asks whether it is OK to quit: the application for the master subprogram,
 *  queryQuit() otherwise.
 * @return true if the subprogram may quit, false if not.
 */
private boolean internalQueryQuit()
{
    // The master asks the application, which covers all subprograms; others ask only themselves.
    if (m_masterSubprogram)
	return ((com.syrorio.rt.application.AgaApplication)AgaApplication.app()).queryQuit();
    else
	return queryQuit();
}
	//***********************************************************************************************
	/* Public Methods */
	//***********************************************************************************************
//***********************************************************************************************
/* Applet startup */
//***********************************************************************************************
	public final void init() {

		AgRuntime.initFromApplet(this);
		// The applet "CommandLine" parameter supplies the startup arguments.
		com.syrorio.rt.application.AgaApplication.initApplet(this, getParameter("CommandLine"));

	}
//***********************************************************************************************
public void destroy() {
	// Destroying the applet quits the subprogram.
	quit();
}
//***********************************************************************************************
public void start() {
	super.start();

	// Only browser launches force this subprogram to be the master here.
	if (m_launchedByBrowser) {
		// If we're running in the browser, always set this as the master subprog.
		AgaApplication.app().setMasterSubprogram(this);
	}
}
//***********************************************************************************************

//***********************************************************************************************
// Window event handlers - WindowListener implementations
//***********************************************************************************************
public void windowOpened(WindowEvent e) {}
//***********************************************************************************************
/** Invoked when a window is in the process of being closed.
 *  Asks whether quitting is OK and, if so, quits this subprogram.
 * @param e WindowEvent
 */
public void windowClosing(WindowEvent e)
{
	// Reached because the frame uses DO_NOTHING_ON_CLOSE; a refused quit leaves the window open.
	if (internalQueryQuit())
	    quit();
}
//***********************************************************************************************
public void windowClosed(WindowEvent e) {}
//***********************************************************************************************
public void windowIconified(WindowEvent e) { m_windowiconified = true; }
//***********************************************************************************************
public void windowDeiconified(WindowEvent e) { m_windowiconified = false; }
//***********************************************************************************************
public void windowActivated(WindowEvent e) {}
//***********************************************************************************************
public void windowDeactivated(WindowEvent e) {}
//***********************************************************************************************
/**
 *  Returns true if the subprogram window is currently iconified.
 *  <br>
 * @return true if the subprogram window is currently iconified.
 */
public final boolean isWindowIconified()
{
     return m_windowiconified;
}
	//***********************************************************************************************
	/* Atlas and Methods */
	//***********************************************************************************************
//***********************************************************************************************
/**
 *AtlasClient support definition.
 * Enable commands pCmdMgr
  * @param pCmdMgr com.syrorio.rt.atlas.AtCommandStateMgr
 */
public void enableAtCommands(AtCommandStateMgr pCmdMgr)
    {
    // Always enable the base commands
    pCmdMgr.enableAtCommands(m_basecommands);

    // Enable the window menu items (if any)
    pCmdMgr.enableAtCommands(CMD_WINDOW_FIRST, CMD_WINDOW_LAST);

    // Undo and redo use command ids 110 and 111; they and undo-chain dumping stay disabled without
    // an undo chain.
    AgiUndoChain undo = getUndoChain();

    if (undo != null)
    {
	// 110 = undo, 111 = redo
	if (undo.canUndo())
	    pCmdMgr.enableAtCommand(110);

	if (undo.canRedo())
	    pCmdMgr.enableAtCommand(111);

	pCmdMgr.enableAtCommand(CMD_DEBUG_DUMP_UNDOCHAIN);
    }
}
//***********************************************************************************************
/**
 * Do the command given by the Atlas Command pCmdMgr
 * @param nCmdId
 * @param pVal
 */
public void doAtCommand(int nCmdId, Object pVal) {
	switch (nCmdId)
	    {
	case CMD_FILE_EXIT:
	       // Same confirmation path as closing the window.
	       if (internalQueryQuit())
	          quit();
	       break;

	    case CMD_WINDOW_NEXT:
       	       // Move to the next subprogram and bring it in front of all other windows.
               ((com.syrorio.rt.application.AgaApplication)AgaApplication.app()).showNextSubprog(this);
	       break;

	    case CMD_WINDOW_PREV:
       	       // Move to the previous subprogram and bring it in front of all other windows.
               ((com.syrorio.rt.application.AgaApplication)AgaApplication.app()).showPrevSubprog(this);
	       break;

	    case CMD_HELP_ABOUT:
	       showAbout(getFrame());
	       break;

	    case CMD_HELP_HELP:
	        // forward to the help command 100
	        doAtCommand(100, null);
	        break;

            case CMD_DEBUG_DUMP_COMPONENTS:
                // Dump the component hierarchy for this subprogram.
                if (null == AGC.m_gestalt) {
                    System.out.println("dumping subprogram " + this + "'s component hierarchy");
                    AtHelper.dumpComponents(getFrame(), 0);
                } else {
                    ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "start");
                    ((ActionListener) AGC.m_gestalt).actionPerformed(evt);
                }
                break;

            case CMD_DEBUG_DUMP_UNDOCHAIN:
                if (getUndoChain() != null)
                    getUndoChain().DEBUGDump();
                break;

	    default:
                // Window list ids 185..205 map to subprogram indexes 0..20; other ids go to the
                // superclass.
                if (nCmdId >= CMD_WINDOW_FIRST && nCmdId <= CMD_WINDOW_LAST)
                    {
                    // This is a move to subprogram command
             	    ((com.syrorio.rt.application.AgaApplication)AgaApplication.app()).showSubprog(nCmdId - CMD_WINDOW_FIRST);
                    }
                 else
                    super.doAtCommand(nCmdId, pVal);
	       break;
	      }
     }
//***********************************************************************************************
/** Activate the frame window containing this subprogram
 */
public void activateFrame() {
    Frame frame = getFrame();

    if (null != frame) {
	if (!frame.isVisible()) {
	    frame.setVisible(true);
	}
	if ( isWindowIconified() ) {
	    // Restores an iconified frame before activating it.
	    frame.setState( frame.NORMAL );
	}
	try {
	    // Any failure from activateWindow() is ignored so showing the frame still counts.
	    AgToolkit.getToolkit().activateWindow(frame);
	} catch (Throwable ex) {
	}
    }
}
//**********************************************************************************************
/**
 * Gives the subprogram an opportunity to process key events globally
 * before passing to the current component.
 * @return true if the the key event is consumed and false if the event should be
 *         passed to the current component.
 */
public boolean preprocessKeyEvent(KeyEvent evt) {
    if (evt.getID() == evt.KEY_PRESSED) {
	int keyCode = evt.getKeyCode();
	int mods = evt.getModifiers();

	// F6 is always consumed, even with other modifiers; only plain F6 (next) and Shift+F6
	// (previous) fire a command.
	if (keyCode == evt.VK_F6) {
	    if (mods == 0) {
                AtHelper.fireAtCommand(CMD_WINDOW_NEXT,null);
            }
	    if (mods == InputEvent.SHIFT_MASK) {
                AtHelper.fireAtCommand(CMD_WINDOW_PREV,null);
            }
	    return true;
	}
    }
    // Do default behavior
    return super.preprocessKeyEvent(evt);
}
//**********************************************************************************************
/** Returns the environment in which this subprogram is being run.
 *  <br>
 * @return the environment (see the ENV_* constants).
 */
public static final int getEnvironment() { return m_environment; }
//**********************************************************************************************
/** Sets the environment in which this subprogram is being run.
 *  <br>
 * @param env the environment (see the ENV_* constants).
 */
protected static final void setEnvironment(int env)
{
    m_environment = env;
}

//**********************************************************************************************
/** Allow subclasses to override whether the subprogram should be "hidden" on
 *  the quit operation.
 *  <br>
 * @return whether to hide the subprogram frame on quit.
 */
protected boolean hideOnQuit()
{
    return false;
}

/** Prints all threads of the root thread group and its subgroups to System.out. */
public static final void dumpThreads()
{
    ThreadGroup parent, group = Thread.currentThread().getThreadGroup();

    // Walks up to the root group so every thread in the VM is listed.
    while ((parent = group.getParent()) != null)
	group = parent;

    int cgroups = group.activeGroupCount();
    ThreadGroup [] groups = new ThreadGroup[cgroups];

    // Group counts are estimates; groups created after the count are not listed, and unused slots
    // stay null.
    group.enumerate(groups, true);
    dumpThreadGroup(group);
    for (int i=0; i < cgroups; i++)
	dumpThreadGroup(groups[i]);
}

private static final void dumpThreadGroup(ThreadGroup group)
{
    // Threads started after activeCount() are not listed; unfilled slots print as "null".
    int cthreads = group.activeCount();
    Thread [] threads = new Thread[cthreads];

    group.enumerate(threads);

    System.out.println("Group " + group);

    for (int i=0; i < cthreads; i++)
    {
	System.out.println("    " + threads[i]);
    }
}
	//***********************************************************************************************
	/* Private and Protected Instance Variables (alphabetical) */
	//***********************************************************************************************
private Menu m_windowMenu;
//***********************************************************************************************

public static final int ENV_BROWSER = 1;
public static final int ENV_APPLICATION = 2;
public static final int ENV_DESIGNER = 3;
public static final int ENV_FORMTEST = 4;

/**
 * Static: one environment value shared by all subprograms in the VM, default ENV_BROWSER.
 */
private static int m_environment = ENV_BROWSER;

private Frame m_frame;

protected StatusBar m_statusBar;

private boolean m_masterSubprogram;

private boolean m_launchedByBrowser;

private boolean m_dirtyFlag;

private AgiMessageDisplay m_messageDisplay;

private StatusBar m_alternateStatusBar;

private boolean m_windowiconified;

}
