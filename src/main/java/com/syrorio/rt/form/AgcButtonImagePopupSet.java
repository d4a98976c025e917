/*
 * Shows an image button with a small arrow button at its right edge that opens a popup list of
 * alternative buttons; picking one copies its images, tooltip and identifier onto the main button
 * and fires its action. Entries are stored as child rows under a root cursor of a
 * PvButtonDataStore. The first entry added also becomes the initial face of the main button.
 * getTView builds the list view over those rows once and sizes it from the largest image and the
 * row limit. The popup listener callbacks update the main button from the selected row, and
 * disengagePopup clears the popup state.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnImage;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.tview.TViewSelectionIdentifier;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.DataCursor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AgcButtonImagePopupSet extends AgcButtonImage
  implements AgiPopupListener, ActionListener, AgiTViewSupplier
{
  private static final int DEFAULT_WIDTH = 16;
  private static final int DEFAULT_HEIGHT = 16;
  
  // id string for the button in the datacursor
  private static final String BUTTON_IDENTIFIER = "ButtonIdentifier";
  
  /**
   * Most rows the popup list shows before it scrolls; init sets it to 12.
   */
  private int m_rowcount;
  private AgiPopupWindow m_popupwindow;

  private AgiMessageDisplay m_messageDisplay;
  private AgcButtonImage m_popupbutton;
  private Image m_popupbackgroundimage;
  private TView m_tview;
  private PvButtonDataStore m_datastore;
  private AgTViewPopup m_tviewpopup;
  private DataCursor m_popuprootcursor;
  /**
   * Identifier of the entry shown on the main button; buttonPushed reports this instead of its own
   * argument.
   */
  private Object m_identifier;
  
  public AgcButtonImagePopupSet()
  {
    init();
  }
  
  public AgcButtonImagePopupSet(String name, int x, int y, int width, int height, int options, int imageposition)
  {
    // Running init first means the arrow button and data store exist before super.init sizes the
    // control.
    this();
    super.init(name, 0, 0, width, height, options);
    setImagePosition(imageposition);
  }
  
  private void init()
  {
    //setup by the constructor
    setLayout(null);
  
    m_rowcount = 12;
    
    // the popup button
    m_popupbutton = new AgcButtonImage();
    m_popupbutton.setUpImage(PvFormStatic.getImage(1));
    m_popupbutton.setTransparent(getTransparent());
    m_popupbutton.addActionListener(this);      
    // With no layout manager, the arrow button is placed only by layout().
    add(m_popupbutton);
    
    m_datastore = new PvButtonDataStore();
    // Root of the entry tree: addButton appends children under it, and getTView and
    // getRowDimension read them back from here.
    m_popuprootcursor = m_datastore.getCursor();
  }
  
  public AgcButtonImage getActualButton()
  {
    return this;
  }
  
  /**
   * The arrow button takes its minimum width at the right edge and the full height, and
   * setReserved keeps that width out of the main button's area; for a 100x20 control with a 12
   * pixel wide arrow, its bounds become (88, 0, 12, 20).
   */
  public void layout()
  {
    Dimension size = getSize();
    
    if (m_popupbutton != null)
    {
      Dimension buttonsize = m_popupbutton.getMinimumSize();
      m_popupbutton.setBounds(size.width - buttonsize.width, 0, buttonsize.width, size.height);
      setReserved(buttonsize.width);
    }
  }
  
  public void setEnabled(boolean state)
  {
    super.setEnabled(state);
    m_popupbutton.setEnabled(state);
  }
  
  public Image getPopupUpImage()
  {
    return m_popupbutton.getUpImage();
  }
  
  public void setPopupUpImage(Image image)
  {
    m_popupbutton.setUpImage(image);
    layout();
  }
  
  public Image getPopupDownImage()
  {
    return m_popupbutton.getDownImage();
  }
  
  public void setPopupDownImage(Image image)
  {
    m_popupbutton.setDownImage(image);
    layout();
  }
  
  public Image getPopupBackgroundImage()
  {
    return m_popupbackgroundimage;
  }
  
  public void setPopupBackgroundImage(Image popupbackgroundimage)
  {
    m_popupbackgroundimage = popupbackgroundimage;
  }

  public void setTransparent(boolean transparent)
  {
    super.setTransparent(transparent);
    
    // The arrow button may not exist yet when this runs, so it is only updated once created; init
    // copies the current setting to it.
    if (m_popupbutton != null)
      m_popupbutton.setTransparent(transparent);
  }
  
  /**
   * Initialize buttons with pairs of up and down images from the
   * resource manager, starting with the given id and following
   * the ids returned by the resource manager.
   *
   * @param pvic resource manager.
   * @param id the first image identifier.
   */
  public void initFromRsrc(PvIC pvic, int id)
  {
    Image image;

    // Ids are consumed in pairs: an up image id A, then its next id B as the down image, then the
    // id after B starts the next pair. The loop ends at the first missing image or negative next
    // id, and a partial pair adds nothing.
    while (true)
    {
      // get the up image
      image = pvic.getImage(id);
      if (null == image)
        return;

      // get the tip
      String tooltip = pvic.getImageTip(id);
      
      // The id is about to move on to the down image, but the entry's identifier must be the up
      // image's id.
      int origID = id;
      // next id
      id = pvic.getNextImageId(id);
      if (id < 0)
        return;

      // get the down image
      Image pressedImage = pvic.getImage(id);
      if (null == pressedImage) // id found so must have down image
        return;
      
      addButton(null, image, pressedImage, new Integer(origID), tooltip);
      
      // next id
      id = pvic.getNextImageId(id);
      if (id < 0)
        return;
    }
  }

  public void addButtonFromRsrc(PvIC pvic, int rsrcID, String title, Object identifier)
  {
    Image image;

    // get the up image
    image = pvic.getImage(rsrcID);
    if (null == image)
      return;

    // get the tip
    String tooltip = pvic.getImageTip(rsrcID);

    rsrcID = pvic.getNextImageId(rsrcID);

    Image downimage = null;
    
    // The down image is optional here; without a next id the entry gets only an up image.
    if (rsrcID != -1)
    {
      // get the down image
      downimage = pvic.getImage(rsrcID);
    }
      
    addButton(title, image, downimage, identifier, tooltip);
  }
  
  public void addButton(String title, Image upimage, Image downimage, Object identifier, String tooltip)
  {
    DataCursor cursor;
    
    // Only while the main button has no up image yet does an added entry become its initial face.
    if (getUpImage() == null)
    {
      setUpImage(upimage);
      setDownImage(downimage);
      setToolTipText(tooltip);
      m_identifier = identifier;
    }

    // A copy is used so the root cursor stays at the root; appendChild moves the copy onto the new
    // child row.
    if ((cursor = m_popuprootcursor.copyCursor()) != null)
    {
      cursor.appendChild();
      
      if (title != null)
        cursor.setProperty("Title", title);
          
      if (upimage != null)
        cursor.setProperty("Image", upimage);
          
      if (downimage != null)
        cursor.setProperty("PressedImage", downimage);
          
      if (tooltip != null)
        cursor.setProperty("Tooltip", tooltip);
      
      // Stored even when null, unlike the other properties.
      cursor.setProperty(BUTTON_IDENTIFIER, identifier);
    }
  }
  
  public int getRowCount()
  {
    return m_rowcount;
  }
  
  public void setRowCount(int rowcount)
  {
    m_rowcount = rowcount;
  }
  
  public void setMessageDisplay(AgiMessageDisplay messageDisplay)
  {
    m_messageDisplay = messageDisplay;
  }
  
  /**
   * The view is built and sized only on the first call and then reused. With 20 entries and a row
   * limit of 12, it shows 12 rows with a vertical scrollbar; with 5 entries it shows 5 rows and no
   * scrollbar.
   */
  public TView getTView() throws Exception
  {
    if (m_tview == null)
    {
      // get # rows to display
      int childentrycount;
      int rowcount;
      
      m_tview = new TView(m_popuprootcursor, popupViewFormat(), 0, 0, 0, 0);
    
      if ((childentrycount = m_popuprootcursor.getChildEntryCount()) < m_rowcount)
        rowcount = childentrycount;
      else
        rowcount = m_rowcount;
    
      boolean showvscrollbar = rowcount < childentrycount;
      
      m_tview.reshape(0, 0, m_tview.displayWidth(showvscrollbar),
        m_tview.heightForContent(rowcount));
    }
    return m_tview;
  }
  
  /**
   * Builds a single band with a single image column whose property names match the keys addButton
   * writes. Row height and column width come from the largest entry image.
   */
  private AgoViewFormat popupViewFormat()
  {
    Dimension rowsize = getRowDimension();    
    AgoViewFormat viewformat;
    AgoBandFormat bandformat;
    AgoColumnImage columnformat;

    viewformat = new AgoViewFormat();
    viewformat.setBackgroundColor(Color.lightGray);
    viewformat.setHoverCaretChange(true);
    
    bandformat = new AgoBandFormat("Button");
    bandformat.setUseFixedRowHeight(true);
    bandformat.setFixedRowHeight(rowsize.height);
    
    // With a popup background image the band is left transparent so the image shows behind the
    // rows.
    if (m_popupbackgroundimage != null)
      bandformat.setTransparent(true);
    else
      bandformat.setBackgroundColor(Color.lightGray);
    
    columnformat = new AgoColumnImage();
    columnformat.setWidth(rowsize.width);
    columnformat.setTitlePropertyName("Title");
    columnformat.setPropertyName("Image");
    columnformat.setCaretPropertyName("PressedImage");
    columnformat.setAlignment(5);
  
    bandformat.appendColumnFormat(columnformat);
  
    viewformat.appendBandFormat(bandformat);
    
    return viewformat;
  }
  
  /**
   * Takes the largest width and height over every entry's up and pressed images; with no entries
   * the result is 0x0. Image.getWidth(null) returns -1 while the size is unknown, which the max
   * against 0 ignores.
   */
  private Dimension getRowDimension()
  {
    int height = 0;
    int width = 0;
    
    DataCursor cursor = m_popuprootcursor.copyCursor();
    
    while (cursor.gotoNextNT())
    {
      Object property;
      
      if (((property = cursor.getProperty("Image")) != null) && (property instanceof Image))
      {
        Image image = (Image)property;
      
        width = Math.max(width, image.getWidth(null));
        height = Math.max(height, image.getHeight(null));
      }
      
      if (((property = cursor.getProperty("PressedImage")) != null) && (property instanceof Image))
      {
        Image image = (Image)property;
      
        width = Math.max(width, image.getWidth(null));
        height = Math.max(height, image.getHeight(null));
      }
    }
    
    return new Dimension(width, height);
  }
  
  /**
   * Arguments that are not a TViewSelectionIdentifier are ignored. Only properties the selected
   * row has replace the main button's values, so a row without a pressed image keeps the previous
   * down image.
   */
  private void updateMasterButton(Object argument)
  {
    TViewSelectionIdentifier selectionid;
  
    if (!(argument instanceof TViewSelectionIdentifier))
      return;
      
    // the argument should contain a cursor onto the datastore, left by the TView
    selectionid = (TViewSelectionIdentifier)argument;
    DataCursor cursor = selectionid.getDataCursor();
    Object property;
    
    if (((property = cursor.getProperty("Image")) != null) && (property instanceof Image))
    {
      // set the image and redraw
      setUpImage((Image)property);
      repaint();
    }
    
    if (((property = cursor.getProperty("PressedImage")) != null) && (property instanceof Image))
    {
      // set the image and redraw
      setDownImage((Image)property);
      repaint();
    }
    
    if (((property = cursor.getProperty("Tooltip")) != null) && (property instanceof String))
    {
      // set the tip
      setToolTipText((String)property);
    }

    // A null identifier leaves the previous one in place.
    if ((property = cursor.getProperty(BUTTON_IDENTIFIER)) != null)
      m_identifier = property;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    // the popup button was pressed
    popupButtonMouseDown();
  }
  
  public void popupSelectionChanged(AgoEvent event)
  {
    // update the image in this button and send a redraw code
    updateMasterButton(event.getArgument());
  }
  
  /**
   * The main button is updated before simulateClick so the click reports the newly chosen
   * identifier through buttonPushed.
   */
  public void popupSelectionAccepted(AgoEvent event)
  {
    // update the image in this button and send a redraw code
    updateMasterButton(event.getArgument());

    // get rid of the popup
    disengagePopup();

    // pop out the button
    setState(false);

    // execute the associated button action
    simulateClick();
  }
  
  public void popupCancelled(AgoEvent event)
  {
    // disengage the popup,
    // reset button state etc
    disengagePopup();
  }

  /**
   * Whatever the caller passes, the identifier of the entry currently shown is reported.
   */
  protected void buttonPushed(Object arg)
  {     
    super.buttonPushed(m_identifier);
  }
  
    /**
    * Show the popup of the button, or cancel it
    * when it is already displayed.
    * @return true if the popup was shown or cancelled,
    * false if the popup could not be created
    */
  protected boolean popupButtonMouseDown()
  {
    // A non-null popup reference means the popup is showing, so a second press on the arrow closes
    // it instead of opening another.
    if (m_tviewpopup == null)
    {
      if ((m_tviewpopup = new AgTViewPopup(this, false)) != null)
      {
        m_tviewpopup.setBackgroundImage(m_popupbackgroundimage);
        m_tviewpopup.addAgiPopupListener(this);
        m_popupwindow = PvPopupHelper.getPopupWindow(this, m_tviewpopup, m_messageDisplay);
        m_popupwindow.engage(0);
      } 
      else
      {
          return false;
      }
    }
    else // The popup is already displayed        
    {
      m_popupwindow.popupCancelled();
      disengagePopup();
    }
    return true;
  }
    
  /**
   * Acts only while a popup window is held, so a second call does nothing. Clearing both
   * references lets the next arrow press build a fresh popup, and the arrow button is popped back
   * out.
   */
  private void disengagePopup()
  {
    if (m_popupwindow != null)
    {
      m_popupwindow = null;
      m_tviewpopup = null;
      
      m_popupbutton.setState(false);
    }    
  }
}
