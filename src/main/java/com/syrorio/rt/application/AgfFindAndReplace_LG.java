/*
 * Provides a find-and-replace form that collects a search string, a replacement string and
 * match-case and whole-word options, then passes them to an AgiFindAndReplaceHandler that does the
 * actual searching and replacing. The constructor builds and lays out the controls, registers this
 * object as their listener, sets the tab order and swaps in localized labels. Callers must call
 * init with a handler before showInDialog, findAgain or any button click, because all of them go
 * through m_handler. Typing in either combo box enables or disables the action buttons and moves
 * the default button. The last search direction is kept so findAgain can repeat it.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.form.AgcButtonCheck;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcComboBox;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgoTreeControlNode;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoValidationException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AgfFindAndReplace_LG
    extends AgfFindAndReplaceBase
    implements ActionListener,
               AgiValueChangingListener,
               AgiPropertyValidationListener
{
  /**
   * Receives every find and replace request; it is null until init runs, so init must come first.
   */
  private AgiFindAndReplaceHandler m_handler;
  /**
   * Dialog created by the last showInDialog call; it is kept so a second call can refocus a
   * visible dialog instead of opening another one.
   */
  private AgaDialog m_dialog;
  /**
   * When true, the replace controls stay disabled and the dialog uses the find-only title.
   */
  private boolean m_findonly;

  /**
   * Values stored in m_direction to record which find button was pressed last.
   */
  private static final int FIND_FORWARD = 0;
  private static final int FIND_BACKWARD = 1;

  /**
   * Starts at 0, which is FIND_FORWARD, so findAgain searches forward until Find Previous has been
   * pressed once.
   */
  private int m_direction;

  //--------------------------------------------------------------------------------

  // CONTROLS
  public AgcLabel m_label1;
  public AgcComboBox m_findtext;
  public AgcButtonText m_findnext;
  public AgcButtonText m_findprev;
  public AgcButtonCheck m_matchcase;
  public AgcButtonCheck m_matchword;
  public AgcLabel m_label2;
  public AgcComboBox m_replacetext;
  public AgcButtonText m_replace;
  public AgcButtonText m_replaceall;
  public AgcButtonImage m_done;
  public AgcRectangle ButtonRect;

  //--------------------------------------------------------------------------------

  public AgfFindAndReplace_LG()
  {
    // Any exception while building the controls is printed, and construction then continues with
    // addControls and the remaining steps.
    try
    {
      //--------------------------------------------------------------------------------
      // AgfFindAndReplace
      //--------------------------------------------------------------------------------
      setTransparent(false);
      setBackground(AgoColorManager.getColor( 224,224,224 ) );
      setBackgroundImageMode( 2 );
      agData.setDataMode(3);
      agDataMgr.setAutomaticValidationUI(true);
      setName("AgfFindAndReplace_LG");
      setBounds(10,10,569,175);

      //--------------------------------------------------------------------------------
      // m_label1
      //--------------------------------------------------------------------------------
      m_label1 = new AgcLabel();
      m_label1.setName("m_label1");
      m_label1.setBounds(5,10,170,20);
      m_label1.setText("Find:");
      m_label1.setBorderStyle(5);
      m_label1.setTransparent(true);
      m_label1.setTextStyle(0);
      m_label1.setForeground(Color.black);
      m_label1.setTextShadowColor(Color.darkGray);
      m_label1.setTextHighlightColor(Color.gray);
      m_label1.setBackground(Color.lightGray);
      m_label1.setJustification(0);
      m_label1.setWordWrap(false);
      m_label1.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_findtext
      //--------------------------------------------------------------------------------
      m_findtext = new AgcComboBox();
      m_findtext.setName("m_findtext");
      m_findtext.setBounds(174,10,381,20);
      m_findtext.setEditable(true);
      m_findtext.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_findnext
      //--------------------------------------------------------------------------------
      m_findnext = new AgcButtonText();
      m_findnext.setName("m_findnext");
      m_findnext.setBounds(176,70,144,20);
      // The search buttons start disabled; handle_m_findtext_valueChanging or init enables them
      // once there is find text.
      m_findnext.setEnabled(false);
      m_findnext.setText("Find Next");
      m_findnext.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_findprev
      //--------------------------------------------------------------------------------
      m_findprev = new AgcButtonText();
      m_findprev.setName("m_findprev");
      m_findprev.setBounds(335,70,144,20);
      m_findprev.setEnabled(false);
      m_findprev.setText("Find Previous");
      m_findprev.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_matchcase
      //--------------------------------------------------------------------------------
      m_matchcase = new AgcButtonCheck();
      m_matchcase.setName("m_matchcase");
      m_matchcase.setBounds(175,32,380,20);
      m_matchcase.setText("Match case");
      m_matchcase.setFont(new Font("Helvetica",Font.PLAIN,11));
      m_matchcase.setToggle();
      // Both checkboxes are put in the same named button group.
      m_matchcase.setButtonGroup("DefaultButtonGroup");

      //--------------------------------------------------------------------------------
      // m_matchword
      //--------------------------------------------------------------------------------
      m_matchword = new AgcButtonCheck();
      m_matchword.setName("m_matchword");
      m_matchword.setBounds(175,50,376,20);
      m_matchword.setText("Match whole word");
      m_matchword.setFont(new Font("Helvetica",Font.PLAIN,11));
      m_matchword.setToggle();
      m_matchword.setButtonGroup("DefaultButtonGroup");

      //--------------------------------------------------------------------------------
      // m_label2
      //--------------------------------------------------------------------------------
      m_label2 = new AgcLabel();
      m_label2.setName("m_label2");
      m_label2.setBounds(7,101,170,20);
      m_label2.setText("Replace with:");
      m_label2.setBorderStyle(5);
      m_label2.setTransparent(true);
      m_label2.setTextStyle(0);
      m_label2.setForeground(Color.black);
      m_label2.setTextShadowColor(Color.darkGray);
      m_label2.setTextHighlightColor(Color.gray);
      m_label2.setBackground(Color.lightGray);
      m_label2.setJustification(0);
      m_label2.setWordWrap(false);
      m_label2.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_replacetext
      //--------------------------------------------------------------------------------
      m_replacetext = new AgcComboBox();
      m_replacetext.setName("m_replacetext");
      m_replacetext.setBounds(176,101,381,20);
      m_replacetext.setEditable(true);
      m_replacetext.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_replace
      //--------------------------------------------------------------------------------
      m_replace = new AgcButtonText();
      m_replace.setName("m_replace");
      m_replace.setBounds(176,125,144,20);
      // The replace buttons start disabled and are enabled only when find text exists and the form
      // is not in find-only mode.
      m_replace.setEnabled(false);
      m_replace.setText("Replace");
      m_replace.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_replaceall
      //--------------------------------------------------------------------------------
      m_replaceall = new AgcButtonText();
      m_replaceall.setName("m_replaceall");
      m_replaceall.setBounds(335,125,144,20);
      m_replaceall.setEnabled(false);
      m_replaceall.setText("Replace All");
      m_replaceall.setFont(new Font("Helvetica",Font.PLAIN,11));

      //--------------------------------------------------------------------------------
      // m_done
      //--------------------------------------------------------------------------------
      m_done = new AgcButtonImage();
      m_done.setName("m_done");
      m_done.setBounds(420,155,150,22);
      m_done.setText("Done");
      m_done.setForeground(Color.white);
      m_done.setFont(new Font("Helvetica",Font.BOLD,16));
      m_done.setHoverMode(true);
      m_done.setHoverTextColor(Color.black);
      m_done.setBezeled(false);
      m_done.setTransparent(true);

      //--------------------------------------------------------------------------------
      // ButtonRect
      //--------------------------------------------------------------------------------
      ButtonRect = new AgcRectangle();
      ButtonRect.setName("ButtonRect");
      // Fills a full-width strip from y=154 to the form's bottom edge at 175, directly behind
      // m_done at y=155.
      ButtonRect.setBounds(0,154,569,21);
      ButtonRect.setColor(AgoColorManager.getColor( 173,190,206 ) );
      ButtonRect.setBorderStyle(0);
      ButtonRect.setText("");
      ButtonRect.setFont(new Font("Helvetica",Font.PLAIN,12));
      ButtonRect.setForeground(Color.black);
      ButtonRect.setTransparent(false);

    }
    catch (Exception e)
    {
      // Controls built before the failure keep their settings; fields not yet reached stay null.
      AGC.printStackTrace(e);
    }

    addControls();
    addBindings();

    // Tab order runs through the input fields first, then the action buttons, and ends on Done.
    Component[] tabOrder =
    {
      m_findtext,
      m_matchcase,
      m_matchword,
      m_replacetext,
      m_findnext,
      m_findprev,
      m_replace,
      m_replaceall,
      m_done,
    };
    setUserDefinedTabOrder(tabOrder);

    // Done starts as both the Enter and the Escape target; the valueChanging handlers later move
    // the default button to Find Next or Replace.
    setDefaultButton(m_done);
    setCancelButton(m_done);

    // Runs last so the localized strings replace the literal English texts set above.
    formLoaded();
  }

  protected void addAllFormControls()
  {
    // Only the two combo boxes get value-changing listeners and only the five buttons get action
    // listeners; the checkboxes have no listener, and their state is read with getState when a
    // search runs.
    add(m_label1);
    add(m_findtext);
    m_findtext.addAgiValueChangingListener(this);
    add(m_findnext);
    m_findnext.addActionListener(this);
    add(m_findprev);
    m_findprev.addActionListener(this);
    add(m_matchcase);
    add(m_matchword);
    add(m_label2);
    add(m_replacetext);
    m_replacetext.addAgiValueChangingListener(this);
    add(m_replace);
    m_replace.addActionListener(this);
    add(m_replaceall);
    m_replaceall.addActionListener(this);
    add(m_done);
    m_done.addActionListener(this);
    add(ButtonRect);
  }

  protected void addBindings()
  {
    // Registers the Value property of both combo boxes for validation, which ends in
    // validationTest and validationFailed below.
    agDataMgr.addValidationEvent(m_findtext, "Value");
    agDataMgr.addValidationEvent(m_replacetext, "Value");

    // evaluate any expressions that are made dependent due to binding
    addExpDependencies();
  }

  /**
   * Dispatches by object identity to the matching handler; events from any other source fall
   * through to the base class.
   */
  public void actionPerformed(ActionEvent evt)
  {
    Object src = evt.getSource();

    if (src == m_done)
    {
      handle_m_done_actionPerformed(evt);
      return;
    }
    if (src == m_replace)
    {
      handle_m_replace_actionPerformed(evt);
      return;
    }
    if (src == m_findnext)
    {
      handle_m_findnext_actionPerformed(evt);
      return;
    }
    if (src == m_replaceall)
    {
      handle_m_replaceall_actionPerformed(evt);
      return;
    }
    if (src == m_findprev)
    {
      handle_m_findprev_actionPerformed(evt);
      return;
    }
    
    super.actionPerformed(evt);
  }

  /**
   * Fires as the user edits a combo box and keeps the buttons and the default button in step with
   * the current text.
   */
  public void valueChanging(AgoPropertyChangeEvent evt)
  {
    Object src = evt.getSource();

    if (src == m_findtext)
    {
      handle_m_findtext_valueChanging(evt);
      return;
    }
    if (src == m_replacetext)
    {
      handle_m_replacetext_valueChanging(evt);
      return;
    }
  }

  /**
   * Handles a committed value by recording it in that combo box's dropdown history.
   */
  public void valueChanged(AgoPropertyChangeEvent evt)
  {
    Object src = evt.getSource();

    if (src == m_findtext)
    {
      handle_m_findtext_valueChanged(evt);
      return;
    }
    if (src == m_replacetext)
    {
      handle_m_replacetext_valueChanged(evt);
      return;
    }
  }

  /**
   * Performs no checks and throws nothing.
   */
  public void validationTest(AgoPropertyChangeEvent evt)
    throws AgoValidationException
  {
  }

  /**
   * Leaves the failure unhandled.
   */
  public void validationFailed(AgoPropertyChangeEvent evt)
    throws AgoValidationException
  {
  }

  protected void formLoaded()
  {
    // Convert any dialog form system colors that may have been specified
    // to the actual RGB values
    agDialog.setDialogSystemColors(ButtonRect,
                                   m_done,
                                   null);

    // Set strings in dialog box based on localized locale
    m_label1.setText(PvrApplication.getString(10)); // Find:
    m_label2.setText(PvrApplication.getString(11)); // Replace with:
    m_findnext.setText(PvrApplication.getString(12)); // Find Next
    m_findprev.setText(PvrApplication.getString(13)); // Find Previous
    m_matchcase.setText(PvrApplication.getString(14)); // Match case
    m_matchword.setText(PvrApplication.getString(15)); // Match whole word
    m_replace.setText(PvrApplication.getString(16)); // Replace
    m_replaceall.setText(PvrApplication.getString(17)); // Replace All
    m_done.setText(PvrApplication.getString(18)); // Done
  }

  /**
   * Closes the dialog and sends no request to the handler.
   */
  private void handle_m_done_actionPerformed(ActionEvent evt)
  {
    closeDialog(null);
  }

  private void handle_m_findtext_valueChanged(AgoPropertyChangeEvent evt)
  {
    String t = m_findtext.getText();
    // Empty text is never added, so the dropdown never gets a blank entry.
    if (t.length() > 0)
    {
      AgoTreeControlNode c =
        m_findtext.findNode(t, null, true);

      // A new entry is added only when findNode finds no existing node for the text, which keeps
      // duplicates out of the history.
      if (c == null)
      {
        m_findtext.add(m_findtext.getRootNode(), 3, t);
      }
    }
  }

  private void handle_m_findtext_valueChanging(AgoPropertyChangeEvent evt)
  {
    // With text present, both find buttons are enabled and Enter triggers Find Next; the replace
    // buttons are enabled only outside find-only mode.
    if (m_findtext.getText().length() > 0)
    {
      m_findnext.setEnabled(true);
      m_findprev.setEnabled(true);

      if (!m_findonly)
      {
        m_replace.setEnabled(true);
        m_replaceall.setEnabled(true);
      }

      setDefaultButton(m_findnext);
    }
    else
    {
      // With empty text, all four action buttons are disabled whatever the mode, and Enter falls
      // back to Done.
      m_findnext.setEnabled(false);
      m_findprev.setEnabled(false);
      m_replace.setEnabled(false);
      m_replaceall.setEnabled(false);

      setDefaultButton(m_done);
    }
  }

  private void handle_m_replace_actionPerformed(ActionEvent evt)
  {
    // Sends the current text and both option states to the handler; when it returns false an error
    // message is shown and the form stays open.
    boolean found =
      m_handler.replace(m_findtext.getText(),
                        m_replacetext.getText(),
                        m_matchcase.getState(),
                        m_matchword.getState());

    if (! found)
      AgaApplication.displayError(this, GC.getString(13));
  }

  private void handle_m_replacetext_valueChanged(AgoPropertyChangeEvent evt)
  {
    String t = m_replacetext.getText();
    // Uses the same history rule as the find combo box: only non-empty text missing from the list
    // is added.
    if (t.length() > 0)
    {
      AgoTreeControlNode c =
        m_replacetext.findNode(t, null, true);

      if (c == null)
      {
        m_replacetext.add(m_replacetext.getRootNode(), 3, t);
      }
    }
  }

  private void handle_m_replacetext_valueChanging(AgoPropertyChangeEvent evt)
  {
    // Picks the default button from both fields. For example, find "a" and replace "b" gives
    // Replace; find "a" with no replacement gives Find Next; no find text gives Done, whatever the
    // replacement text.
    int findlen = m_findtext.getText().length();
    if (m_replacetext.getText().length() > 0 &&
        findlen > 0)
    {
      setDefaultButton(m_replace);
    }
    else if (findlen > 0)
    {
      setDefaultButton(m_findnext);
    }
    else
    {
      setDefaultButton(m_done);
    }
  }

  private void handle_m_findnext_actionPerformed(ActionEvent evt)
  {
    // Records the direction before searching, so findAgain repeats a forward search even if this
    // one fails.
    m_direction = FIND_FORWARD;

    boolean found =
      m_handler.findNext(m_findtext.getText(),
                         m_matchcase.getState(),
                         m_matchword.getState());

    if (! found)
      AgaApplication.displayError(this, GC.getString(13));
  }

  /**
   * Replace All uses the same arguments and the same not-found message as a single Replace, and
   * like Replace it leaves m_direction unchanged.
   */
  private void handle_m_replaceall_actionPerformed(ActionEvent evt)
  {
    boolean found =
      m_handler.replaceAll(m_findtext.getText(),
                        m_replacetext.getText(),
                        m_matchcase.getState(),
                        m_matchword.getState());

    if (! found)
      AgaApplication.displayError(this, GC.getString(13));
  }

  private void handle_m_findprev_actionPerformed(ActionEvent evt)
  {
    // Records the backward direction so later findAgain calls also search backward.
    m_direction = FIND_BACKWARD;

    boolean found =
      m_handler.findPrevious(m_findtext.getText(),
                         m_matchcase.getState(),
                         m_matchword.getState());

    if (! found)
      AgaApplication.displayError(this, GC.getString(13));
  }

  /**
   * Stores the handler and mode, then sets the initial enabled state from any text already in the
   * find box.
   */
  public void init(AgiFindAndReplaceHandler handler,
                   boolean findonly)
  {
    m_handler = handler;
    m_findonly = findonly;

    int findlen = m_findtext.getText().length();

    // Find-only mode disables the replace text box as well as both replace buttons.
    if (m_findonly)
    {
      m_replacetext.setEnabled(false);
      m_replace.setEnabled(false);
      m_replaceall.setEnabled(false);
    }
    else if (findlen > 0)
    {
      m_replacetext.setEnabled(true);
      m_replace.setEnabled(true);
      m_replaceall.setEnabled(true);
    }

    if (findlen > 0)
    {
      // Selects the existing find text when the form is prepared with text already present.
      m_findtext.selectAll();
    }
  }

  /**
   * Centers the form horizontally over the handler's owner window and places it just above the
   * window's top edge. For example, an owner at (100,300) that is 800 wide, with the form's
   * 569x175 bounds, gives x = 100 + (800-569)/2 = 215 and y = 300-175 = 125.
   */
  public void showInDialog()
  {
    Window w = m_handler.getOwnerWindow();
    Point pt = w.getLocationOnScreen();
    Dimension dim = w.getSize();
    Rectangle b = getBounds();

    pt.x += (dim.width - b.width) / 2;

    // If there is not enough room above the owner, as with an owner at y=100 and a form 175 high,
    // the form is pinned to y=0 instead of a negative position.
    if (b.height <= pt.y)
    {
      pt.y -= b.height;
    }
    else
    {
      pt.y = 0;
    }

    showInDialog(w, pt.x, pt.y);
  }

  public void showInDialog(Container container, int x, int y)
  {
    // A visible existing dialog is only refocused, so repeated calls never stack dialogs; a hidden
    // or closed one is replaced by a new dialog.
    if (m_dialog != null)
    {
      if (m_dialog.isVisible())
      {
        // Already showing: just bring it to focus
        m_dialog.requestFocus();
        return;
      }
    }

    // The title string id depends on the mode: 10 for find-only, 9 for find and replace.
    int titleid = m_findonly ? 10 : 9;

  	m_dialog =
      (AgaDialog) AgaDialog.showComponent(container,
                                          this,
                                          null,
                                          GC.getString(titleid),
                                          false, false,
                                          x, y);
  }

  /**
   * Repeats the last search in the direction last used, with the current text and checkbox states,
   * and does nothing when the find text is null or empty.
   */
  public void findAgain()
  {
    String findtext = m_findtext.getText();
    if (findtext == null ||
        findtext.length() == 0)
    {
      return;
    }

    boolean casesensitive = m_matchcase.getState();
    boolean wholeword = m_matchword.getState();

    boolean found = false;

    if (m_direction == FIND_FORWARD)
    {
      found =
        m_handler.findNext(findtext,
                           casesensitive,
                           wholeword);
    }
    else
    {
      found =
        m_handler.findPrevious(findtext,
                               casesensitive,
                               wholeword);
    }
    
    if (! found)
      AgaApplication.displayError(this, GC.getString(13));
  }

  /**
   * Each getter reads the live control state at call time rather than a value saved at search
   * time.
   */
  public String getFindText()
  {
    return m_findtext.getText();
  }

  public String getReplaceText()
  {
    return m_replacetext.getText();
  }

  public boolean matchCase()
  {
    return m_matchcase.getState();
  }

  public boolean matchWord()
  {
    return m_matchword.getState();
  }
}
