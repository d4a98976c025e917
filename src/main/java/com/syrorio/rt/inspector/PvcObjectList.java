package com.syrorio.rt.inspector;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewSelectionIdentifier;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataSorter;
import com.syrorio.rt.util.MetaDataStore;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.AgoIdentifierManager;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
  A class that handles picking web objects.<br>

  @see PvfObjectList
*/


public class PvcObjectList extends PvfObjectList
      implements ActionListener,
      PropertyChangeListener,
      AgiViewListener
{
  /**
    Sets up lists of webbase objects and selection lists, etc.<br>

    @param url A URL to use to browse a webbase's contents.
    @param allowNonWebbase True if picking web objects that might
                           not be in the database.
    @param allowURLReferences True to allow user to reference URLs rather
                              than copy them.
    @param mode What type of objects are
               being shown: MODE_IMAGE, MODE_SOUND, MODE_PAGE.<br>
  */

  public void init(URL url, boolean allowNonWebbase, boolean allowURLReferences, int mode)
  {
    m_mode = mode;
    String obstr;
    int i;

    switch (m_mode)
    {
      case MODE_IMAGE:
        // The string index chosen here is only a message argument; the mode also fixes which
        // webbase path gets browsed.
        i = 12;
        obstr = PvrInspector.getString(i);
        m_objectsWebbasePath = AGC.getImagesPath();
        break;
      case MODE_SOUND:
        i = 13;
        obstr = PvrInspector.getString(i);
        m_objectsWebbasePath = AGC.getSoundsPath();
        break;
      case MODE_PAGE:
        i = 14;
        obstr = PvrInspector.getString(i);
        m_objectsWebbasePath = AGC.getPagesPath();
        initPageMode();
        break;
      default:
        // An unknown mode leaves the form with no labels or list loaded.
        return;
    }

    ButtonPrompt.setText(PvrInspector.getIC().buildMessage(8, obstr, null));
    WarningMessage.setText(PvrInspector.getIC().buildMessage(9, obstr, null));
    CopyURL.setText(PvrInspector.getIC().buildMessage(10, obstr, null));
    ReferenceURL.setText(PvrInspector.getIC().buildMessage(11, obstr, null));


	// add the "Database" button selected by default

    ButtonDatabase.setState(true);

    // Set default URL
    URLField.setText("http://");

    m_allowURLReferences = allowURLReferences;

	// if objects outside the webbase are not allowed, then disallow files and url's
	if (allowNonWebbase == false)
	{
		ButtonFile.setEnabled(false);
		ButtonURL.setEnabled(false);
	}

    AgMetaData list;

    // initialize this windows webbase selection list
    try
    {
      m_webbaseURL = url;
      String[] pieces = AgoURLHelper.splitWebbaseURL(url);

      // Index 1 of the split URL is taken as the current webbase name; the expansion and
      // Webbase-tag logic below depend on it.
      String webbaseName = pieces[1];

      //  fetch the webbases
      list = new AgMetaData();
      MetaDataParser.fromURL(new URL(url, AGC.getWebbasesPath()), list);

      //  fetch the list of objects for each webbase (note
      //  that current webbase is marked to be expanded).

      AgMetaData w = list.getFirstChild(); // get the webbase node
      while (w != null)
      {
        //  remove children nodes
        AgMetaData next;
        // Any existing children are dropped before the objects for this webbase are loaded.
        for (AgMetaData dummy = w.getFirstChild(); dummy != null; dummy = next)
        {
          next = dummy.getNextMetaData();
          dummy.remove();
        }

        String nm = w.getStringValue("Name", null);

        //  preselect and expand current webbase

        if (webbaseName.equals(nm))
          w.setValue("Expanded", Boolean.TRUE);

        // A failure for one webbase is ignored so the remaining webbases still load.
        try
        {
          //  get the list of objects for the webbase and append
          //  each object to the webbase node.  Set the object's webbase
          //  property (if not for the current webbase) and make its
          //  URL property absolute.

          URL objectsURL = new URL(url, "/" + nm + "/" + m_objectsWebbasePath);
          MetaDataParser.fromURL(objectsURL, w);

          Enumeration e = w.depthFirstElements();

          while (e.hasMoreElements())
          {
            AgMetaData m = (AgMetaData)e.nextElement();

            // Objects from other webbases are tagged so the return value becomes "webbase:name".
            if (!webbaseName.equals(nm))
              m.setValue("Webbase", nm);
            String name = m.getStringValue("Name");

            //  if name's not the webbase name then make its absolute
            //  URL in the objects directory

            if (!nm.equals(name))
            {
              m.setValue("URL", new URL(objectsURL, name));
            }
          }

          //  alpha sort the children
          Vector ch = new Vector();

          AgMetaData m = w.getFirstChild();

          //  detach the current children
            
          while (m != null)
          {
            m.remove();
            ch.addElement(new MetaDataSorter(m));
            m = w.getFirstChild();
          }

          // Children are detached, sorted and reattached because the sort works on a separate
          // Vector of wrappers.
          Qsort.sort(ch, false);

          //  move back to the children for the webbase
          
          Enumeration en = ch.elements();

          while (en.hasMoreElements())
          {
            m = ((MetaDataSorter)en.nextElement()).getMetaData();
            w.appendTail(m);
          }
        }
        catch(Exception ex)
        {
        }

        w = w.getNextMetaData();
      }
    }
    catch(Exception exx)
    {
      Assert.exception(exx, "Exception getting webbase contents in object picker.");
      return;
    }

    //  define the view format and the data source

    AgoViewFormat format = new AgoViewFormat();
    format.setExpandedPropertyName("/Expanded");

    AgoBandFormat bandformat = new AgoBandFormat("Default");
    AgoColumnHierarchy cf = new AgoColumnHierarchy();
    cf.setPropertyName("Name");
    cf.setImageName("Image");
    cf.setImageWidth(0);
    cf.setImageHeight(0);
    cf.setIndentPixels(8);
    cf.setAdjustWidthForContent(true);
    cf.setCollapseExpandOnDoubleClick(true);
    bandformat.appendColumnFormat(cf);
    format.appendBandFormat(bandformat);
    DataStore ds = new MetaDataStore(list, null);

    //  load the data source and mark this form as
    //  a listener.

    ObjectList.initTView(ds.getCursor(), format);
    ObjectList.addAgiViewListener(this);

    // Syncs visibility with the initially selected Database source and sets the first return
    // value.
    sourceChanged();
  }


  /**
    Handles events.<br>

    @param event An event.<br>
  */

  public void actionPerformed(ActionEvent event)
  {
    Object p = event.getSource();

    if (p == ButtonDatabase || p == ButtonFile || p == ButtonURL)
      sourceChanged();
    else if (p == CopyURL)
          {
			WarningMessage.setVisible(true);
    }
    else if (p == ReferenceURL)
    {
		WarningMessage.setVisible(false);
    }
    else if (p == Browse)
    {
      //  set the field and call fileChosen
      browse();
    }
  }


  /**
    Sets up the controls for page mode: only the database and URL sources
    are offered, and URLs are always referenced.
  */

  private void initPageMode()
  {
    ButtonFile.setVisible(false);
    WarningMessage.setVisible(false);

    // Set the default url type to reference
    ReferenceURL.setState(true);
    ReferenceURL.setVisible(false);
    CopyURL.setState(false);
    CopyURL.setVisible(false);

    Rectangle browseBounds = ButtonFile.getBounds();
    // The URL button takes the hidden File button's spot so no gap is left.
    ButtonURL.setBounds(browseBounds);
    return;
  }


  /**
    Handles property change events.<br>

    @param event The property change event.<br>
  */

  public void propertyChange(PropertyChangeEvent event)
  {
    Object p = event.getSource();

    if (p == FileNameField)
      fileChosen();
    else if(p == URLField)
    {
		// URL edits count only when the change source is 1; other sources are ignored.
		if ((event instanceof AgoPropertyChangeEvent) && (((AgoPropertyChangeEvent)event).getChangeSource() != 1))
          return;

      URLChosen(true);
	}
  }


  /**
    Called after the form is loaded so that callbacks can be installed.<br>
  */

  protected void formLoaded()
  {
    ButtonDatabase.addActionListener(this);
    ButtonFile.addActionListener(this);
    ButtonURL.addActionListener(this);
    CopyURL.addActionListener(this);
    ReferenceURL.addActionListener(this);
    Browse.addActionListener(this);
    FileNameField.addPropertyChangeListener(this);
    URLField.addPropertyChangeListener(this);
  }


 // Methods of AgiViewListener

  public void viewSelect(AgoEvent evt) {}  // empty


  /**
    Handles a selection changed event.<br>

    @param evt The event.<br>
  */

  public void viewSelectionChange(AgoEvent evt)
  {
    webbaseObjectChosen();
  }


  /**
    Handles a double click event (causes selection changed)<br>

    @param evt The event.<br>
  */

  public void viewDoubleClick(AgoEvent evt)
  {
    webbaseObjectChosen();
    // A double click sets the choice first, then fires the event that acts on it.
    fireEvent(20, null);
  }


  /**
    Handles expand event.<br>

    @param evt The event.<br>
  */

  public void viewRowExpand(AgoEvent evt) {}  // empty


  /**
    Handles collapse event.<br>

    @param evt The event.<br>
  */

  public void viewRowCollapse(AgoEvent evt) {}  // empty


  /**
    Handles changing column size event.<br>

    @param evt The event.<br>
  */

  public void viewColumnResize(AgoEvent evt) {} // empty


  /**
    Handles a header row click.<br>

    @param event The view event.<br>
  */

  public void viewHeaderRowClick(AgoEvent event) {} // empty


  /**
    This function is called when one of the source buttons
    has been toggled.  It shows and hides the appropriate
    fields.<br>
  */

  protected void sourceChanged()
  {
    fireEvent(22, null);
    if (ButtonDatabase.getState())
    {
      ObjectList.setVisible(true);
      FileNameFieldLabel.setVisible(false);
      FileNameField.setVisible(false);
	  WarningMessage.setVisible(false);
      Browse.setVisible(false);
      URLField.setVisible(false);
      CopyURL.setVisible(false);
      ReferenceURL.setVisible(false);
      webbaseObjectChosen();
    }
    else if (ButtonFile.getState())
    {
      ObjectList.setVisible(false);
      FileNameFieldLabel.setVisible(true);
      FileNameField.setVisible(true);
	  WarningMessage.setVisible(true);
      Browse.setVisible(true);
      URLField.setVisible(false);
      CopyURL.setVisible(false);
      ReferenceURL.setVisible(false);
      fileChosen();
    }
    else
    {
      ObjectList.setVisible(false);
      FileNameFieldLabel.setVisible(false);
      FileNameField.setVisible(false);
      Browse.setVisible(false);
      URLField.setVisible(true);

	if (m_mode == MODE_PAGE)
	{
		CopyURL.setVisible(false);
		ReferenceURL.setVisible(false);
		WarningMessage.setVisible(false);
	}	
    else if (m_allowURLReferences)
	{
		CopyURL.setVisible(true);
		ReferenceURL.setVisible(true);

		// If we are referencing the url, no warning

      	if (ReferenceURL.getState())
			WarningMessage.setVisible(false);
		else
		{
			// With neither option chosen, copying is the default, and its warning is shown.
			CopyURL.setState(true);
			WarningMessage.setVisible(true);
		}
	}
	else
	{
		CopyURL.setVisible(false);
		ReferenceURL.setVisible(false);
		WarningMessage.setVisible(true);
	}

	// False suppresses error advice while only switching the source.
	URLChosen(false);
	}
  }


  /** 
      Launches a file dialog to choose the object's file.
  */

  protected void browse()
  {
    int i;
    switch (m_mode)
    {
      case MODE_IMAGE:
        i = 5;
        break;
      case MODE_SOUND:
        i = 6;
        break;
      case MODE_PAGE:
        i = 7;
        break;
      default:
        return;
    }

    FileDialog fd = new FileDialog(AtHelper.getFrame(getComponent()),
        PvrInspector.getString(i));
    fd.setVisible(true);
    String dir = fd.getDirectory();
    String file = fd.getFile();

    // A null file means the dialog was cancelled; the field is left as it was.
    if (file != null)
    {
      FileNameField.setText(dir + file);
      fileChosen();
    }
  }


  /**
    method called when the file name was chosen from either the browse button
    or when the FileNameField has changed.  Determines if the selected file is
    valid (it exists and its name has no wide characters).<br>
  */

  protected void fileChosen()
  {
    clearAll();
    String f = FileNameField.getText();

    if (f == null)
      return;

    //  from the File.exists JAVADOC.
    //  Note that executing this method with under trusted contexts,
    //  such as applets, the file system may appear to be empty if
    //  checks for reading and writing files are denied.

    try
    {
      File tempFile = new File(f);

      if(tempFile.exists() == false)
      {
        // A missing file, a name with wide characters, or any failure all become the marker, which
        // getReturnValue turns into null.
        f = IMPOSSIBLE_FILE_NAME;
      }
      else if(AgoIdentifierManager.isWideCharIncluded(tempFile.getName()))
      {
      	f = IMPOSSIBLE_FILE_NAME;
      }
    }
    catch(Exception ex)
    {
        f = IMPOSSIBLE_FILE_NAME;
    }
    m_returnValue = f;
    fireEvent(21, f);
  }


  /**
    Handle the URL changed event.<br>

    @param showErrors If true then the user is advised of problems with
    the path.<br>
  */

  protected void URLChosen(boolean showErrors)
  {
    clearAll();
    String location = URLField.getText();

    if (location == null)
      return;

    m_returnValue = location;

    fireEvent(21, null);
  }


 /**
    Process an object selection from the webbase list - sets
    the return value as a string.<br>
  */

  protected void webbaseObjectChosen()
  {
    clearAll();
    TViewSelectionIdentifier s = ObjectList.selection();

    if (s == null)
      return;

    DataCursor c;
    c = s.getDataCursor();
    String webbase = (String)c.getProperty("Webbase");

    String name = (String)c.getProperty("Name");
    URL objectURL = (URL)c.getProperty("URL");

    if (objectURL == null || name == null)
    {
      // this object represents the webbase and is not an actual object
      m_returnValue = null;
      return;
    }
    else if(webbase != null)
      m_returnValue =  webbase + ":" + name;
    else
      m_returnValue =  name;

    fireEvent(21, objectURL);
  }


  /**
    Clears the current selection value.<br>
  */

  private void clearAll()
  {
    m_returnValue = null;
  }


  /**
    Copies object to current database if picker needs to do so.<br>

    @return The object name recorded by the picker, or null if
            nothing was chosen or the copy failed.<br>
  */

  public String getReturnValue()
  {
    if (m_returnValue == null)
      return null;

    // Database picks are already in the webbase and need no copy.
    if (ButtonDatabase.getState())
      return m_returnValue;

    try
    {
      File sourceFile = null;
      URL sourceURL = null;
      String name;
      String loc;

      if (ButtonFile.getState())
      {
        if (IMPOSSIBLE_FILE_NAME.equals(m_returnValue))
          return null;

        if ("".equals(m_returnValue))
          return null;

        sourceFile = new File(m_returnValue);
        name = StringMisc.removeBadCharacters(sourceFile.getName(), "$-.+!*'(),");

        // This result is unused; destURL is built again below.
        AGC.buildRelativeUrl(m_webbaseURL, m_objectsWebbasePath + name);
      }
      else if (ButtonURL.getState())
      {
        // Referenced URLs and pages are returned as typed, with no copy.
        if (m_allowURLReferences && ReferenceURL.getState())
          return m_returnValue;  // reference this image

        if (m_mode == MODE_PAGE)
          return m_returnValue;  // reference the page

        loc = m_returnValue;
        sourceURL = new URL(loc);

        // get name.
        String path = sourceURL.getPath();
        name = StringMisc.removeBadCharacters(path.substring(path.lastIndexOf('/') + 1), "$-.+!*'(),");
        if (name.length() == 0 || ".".equals(name) || "..".equals(name))
          return null;
      }
      else
      {
        Assert.condition("No source type selected.");
        return null;
      }

      URL destURL = AGC.buildRelativeUrl(m_webbaseURL, m_objectsWebbasePath + name);

      if (AgoURLHelper.exists(destURL))
      {
        boolean overwrite = agDialog.showMessageYesNo("Warning",
            "'" + name + "' already exists in the " +
            "Media directory. Do you want to overwrite the existing version?");

        if (!overwrite)
          return null;
      }

      if (sourceFile != null)
        AgoURLHelper.copyToURL(sourceFile, destURL, null);
      else
        AgoURLHelper.copyToURL(sourceURL, destURL, null);

      agDialog.showMessage("The image " + m_returnValue +
                                " was copied to the current database.");

      // After a copy, the bare object name is returned instead of the source path.
      return name;
    }
    catch(Exception exx)
    {
      Assert.exception(exx, "Exception storing object on server");
    }

    return null;
  }


  //    Constants for the mode that determine how
  //    the database is browsed.

  protected final static int MODE_IMAGE = 0;
  /**
   * Each mode selects a webbase path, a file dialog title and a set of labels.
   */
  protected final static int MODE_SOUND = 1;
  protected final static int MODE_PAGE = 2;

  //    Marks a file choice that cannot be used.

  static protected final String IMPOSSIBLE_FILE_NAME = "-";

  //    What type of objects to browse -
  //    image, sound, or page.
  //

  private int m_mode;

  //     The webbase URL and the path of the objects within a webbase.
  private URL m_webbaseURL;
  /**
   * Appended to the webbase URL to make both object listing and copy destination URLs.
   */
  private String m_objectsWebbasePath;

  //   The current choice of the picker.
  private String m_returnValue;

  // Permission variable that determines
  // if URLs may be referenced instead of copied.
  private boolean m_allowURLReferences;
}
