/*
 * Provides a find-and-replace form with fixed-position Swing controls, and hands every search and
 * replace request to an AgiFindAndReplaceHandler supplied through init. Button clicks and
 * combo-box value events reach this form as listener callbacks, which dispatch to private handlers
 * by comparing the event source. The find text's length decides which action buttons are enabled
 * and which button is the default. Find Next and Find Previous remember their direction so
 * findAgain can repeat the last search. init must run before any button handler, showInDialog or
 * findAgain does a search, because those calls dereference m_handler.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgoTreeControlNode;
import com.syrorio.rt.form.PvJComboBox;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJButton;
import com.syrorio.rt.jform.AgcJCheckBox;
import com.syrorio.rt.jform.AgcJLabel;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

public class AgfFindAndReplace extends AgfFindAndReplaceBase implements AgiValueChangingListener, ActionListener, AgiPropertyValidationListener {


	public ButtonGroup DefaultJButtonGroup = new ButtonGroup();
	public AgcJButton m_findprev;
	public AgcJButton m_findnext;
	public AgcJButton m_replace;
	public AgcJButton m_replaceall;
	public AgcJCheckBox m_matchcase;
	public AgcJCheckBox m_matchword;
	public PvJComboBox m_replacetext;
	public PvJComboBox m_findtext;
	/**
	 * Receives every find, replace and owner-window request; it stays null until init sets it.
	 */
	private AgiFindAndReplaceHandler m_handler;
	private AgaDialog m_dialog;
	/**
	 * Set by init. When true, the replace controls stay disabled and showInDialog uses title
	 * string 10 instead of 9.
	 */
	private boolean m_findonly;
	private static final int		FIND_FORWARD = 0;
	private static final int		FIND_BACKWARD = 1;	
	/**
	 * Holds FIND_FORWARD or FIND_BACKWARD from the last Find Next or Find Previous click; it
	 * starts at 0 (forward) and is read only by findAgain.
	 */
	private int						m_direction;
	public AgcJLabel m_label1;
	public AgcJLabel m_label2;
	public AgcButtonImage m_done;
	public AgcRectangle ButtonRect;

public AgfFindAndReplace()
{
	// An exception anywhere in this block is printed and construction continues, so any control
	// created after the failing line is left null.
	try
	{
		setTransparent(false);
		setBackground(AgoColorManager.getColor(224, 224, 224));
		setBackgroundImageMode(2);
		agData.setDataMode(3);
		agDataMgr.setAutomaticValidationUI(true);
		setName("AgfFindAndReplace");
		setBounds(10,10,535,115);
		m_findprev = new AgcJButton();
		m_findprev.setName("m_findprev");
		m_findprev.setBounds(440,10,84,20);
		// All four action buttons start disabled; they are enabled by
		// handle_m_findtext_valueChanging once the find text is non-empty, or by init.
		m_findprev.setEnabled(false);
		m_findprev.setContentAreaFilled(true);
		m_findprev.setBorderPainted(true);
		m_findprev.setMargin(new Insets(1,1,1,1));
		m_findprev.setHorizontalAlignment(SwingConstants.CENTER);
		m_findprev.setVerticalAlignment(SwingConstants.CENTER);
		m_findprev.setHorizontalTextPosition(SwingConstants.RIGHT);
		m_findprev.setVerticalTextPosition(SwingConstants.CENTER);
		m_findprev.setText("Find Previous");
		m_findprev.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_findprev.setForeground(Color.black);
		m_findprev.setBackground(Color.lightGray);
		m_findnext = new AgcJButton();
		m_findnext.setName("m_findnext");
		m_findnext.setBounds(349,10,84,20);
		m_findnext.setEnabled(false);
		m_findnext.setContentAreaFilled(true);
		m_findnext.setBorderPainted(true);
		m_findnext.setMargin(new Insets(1,1,1,1));
		m_findnext.setHorizontalAlignment(SwingConstants.CENTER);
		m_findnext.setVerticalAlignment(SwingConstants.CENTER);
		m_findnext.setHorizontalTextPosition(SwingConstants.RIGHT);
		m_findnext.setVerticalTextPosition(SwingConstants.CENTER);
		m_findnext.setText("Find Next");
		m_findnext.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_findnext.setForeground(Color.black);
		m_findnext.setBackground(Color.lightGray);
		m_replace = new AgcJButton();
		m_replace.setName("m_replace");
		m_replace.setBounds(349,58,84,20);
		m_replace.setEnabled(false);
		m_replace.setContentAreaFilled(true);
		m_replace.setBorderPainted(true);
		m_replace.setMargin(new Insets(1,1,1,1));
		m_replace.setHorizontalAlignment(SwingConstants.CENTER);
		m_replace.setVerticalAlignment(SwingConstants.CENTER);
		m_replace.setHorizontalTextPosition(SwingConstants.RIGHT);
		m_replace.setVerticalTextPosition(SwingConstants.CENTER);
		m_replace.setText("Replace");
		m_replace.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_replace.setForeground(Color.black);
		m_replace.setBackground(Color.lightGray);
		m_replaceall = new AgcJButton();
		m_replaceall.setName("m_replaceall");
		m_replaceall.setBounds(440,58,84,20);
		m_replaceall.setEnabled(false);
		m_replaceall.setContentAreaFilled(true);
		m_replaceall.setBorderPainted(true);
		m_replaceall.setMargin(new Insets(1,1,1,1));
		m_replaceall.setHorizontalAlignment(SwingConstants.CENTER);
		m_replaceall.setVerticalAlignment(SwingConstants.CENTER);
		m_replaceall.setHorizontalTextPosition(SwingConstants.RIGHT);
		m_replaceall.setVerticalTextPosition(SwingConstants.CENTER);
		m_replaceall.setText("Replace All");
		m_replaceall.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_replaceall.setForeground(Color.black);
		m_replaceall.setBackground(Color.lightGray);
		m_matchcase = new AgcJCheckBox();
		m_matchcase.setName("m_matchcase");
		m_matchcase.setBounds(104,32,100,20);
		m_matchcase.setContentAreaFilled(false);
		m_matchcase.setBorderPainted(false);
		m_matchcase.setText("Match case");
		m_matchcase.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_matchcase.setForeground(Color.black);
		m_matchcase.setBackground(Color.lightGray);
		m_matchword = new AgcJCheckBox();
		m_matchword.setName("m_matchword");
		m_matchword.setBounds(214,32,131,20);
		m_matchword.setContentAreaFilled(false);
		m_matchword.setBorderPainted(false);
		m_matchword.setText("Match whole word");
		m_matchword.setFont(new Font("SansSerif",Font.PLAIN,11));
		m_matchword.setForeground(Color.black);
		m_matchword.setBackground(Color.lightGray);
		m_replacetext = new PvJComboBox();
		m_replacetext.setName("m_replacetext");
		m_replacetext.setBounds(104,58,236,20);
		m_replacetext.setEditable(true);
		m_replacetext.setFont(new Font("Helvetica",Font.PLAIN,11));
		m_findtext = new PvJComboBox();
		m_findtext.setName("m_findtext");
		m_findtext.setBounds(104,10,236,20);
		m_findtext.setEditable(true);
		m_findtext.setFont(new Font("Helvetica",Font.PLAIN,11));
		m_label1 = new AgcJLabel();
		m_label1.setName("m_label1");
		m_label1.setBounds(10,11,80,20);
		m_label1.setText("Find:");
		m_label1.setOpaque(false);
		m_label1.setTextStyle(0);
		m_label1.setForeground(Color.black);
		m_label1.setTextShadowColor(Color.darkGray);
		m_label1.setTextHighlightColor(Color.gray);
		m_label1.setBackground(Color.lightGray);
		m_label1.setHorizontalAlignment(SwingConstants.CENTER);
		m_label1.setVerticalAlignment(SwingConstants.CENTER);
		m_label1.setHorizontalTextPosition(SwingConstants.LEFT);
		m_label1.setVerticalTextPosition(SwingConstants.CENTER);
		m_label1.setWordWrap(false);
		m_label1.setFont(new Font("Helvetica",Font.PLAIN,11));
		m_label2 = new AgcJLabel();
		m_label2.setName("m_label2");
		m_label2.setBounds(10,59,85,20);
		m_label2.setText("Replace with:");
		m_label2.setOpaque(false);
		m_label2.setTextStyle(0);
		m_label2.setForeground(Color.black);
		m_label2.setTextShadowColor(Color.darkGray);
		m_label2.setTextHighlightColor(Color.gray);
		m_label2.setBackground(Color.lightGray);
		m_label2.setHorizontalAlignment(SwingConstants.CENTER);
		m_label2.setVerticalAlignment(SwingConstants.CENTER);
		m_label2.setHorizontalTextPosition(SwingConstants.LEFT);
		m_label2.setVerticalTextPosition(SwingConstants.CENTER);
		m_label2.setWordWrap(false);
		m_label2.setFont(new Font("Helvetica",Font.PLAIN,11));
		m_done = new AgcButtonImage();
		m_done.setName("m_done");
		m_done.setBounds(480,95,55,22);
		m_done.setText("Done");
		m_done.setForeground(Color.white);
		m_done.setFont(new Font("Helvetica",Font.BOLD,16));
		m_done.setHoverMode(true);
		m_done.setHoverTextColor(Color.black);
		m_done.setBezeled(false);
		m_done.setTransparent(true);
		ButtonRect = new AgcRectangle();
		ButtonRect.setName("ButtonRect");
		ButtonRect.setBounds(0,94,535,21);
		ButtonRect.setColor(AgoColorManager.getColor(173, 190, 206));
		ButtonRect.setBorderStyle(0);
		ButtonRect.setText("");
		ButtonRect.setFont(new Font("Helvetica",Font.PLAIN,12));
		ButtonRect.setForeground(Color.black);
		ButtonRect.setTransparent(false);
	} catch (Exception e) { AGC.printStackTrace(e); }
	// These calls run after every control field is assigned, and formLoaded runs last so its
	// resource strings replace the hard-coded texts set above.
	addControls();
	addBindings();
	// Tab order runs through the find text, the two options and the replace text, then the
	// buttons.
	Component[] tabOrder = { m_findtext, m_matchcase, m_matchword, m_replacetext, m_findnext, m_findprev, m_replace, m_replaceall, m_done };
	setUserDefinedTabOrder(tabOrder);
	// Find Next starts as the default button; the valueChanging handlers later switch it between
	// Find Next, Replace and Done.
	setDefaultButton(m_findnext);
	setCancelButton(m_done);
	formLoaded();
}

/**
 * Adds each control and registers this form as listener: buttons go to actionPerformed and the
 * combo boxes to valueChanging/valueChanged. The check boxes get no listener; their states are
 * read only when a search runs.
 */
protected void addAllFormControls() {
	add(m_findprev);
	m_findprev.addActionListener(this);
	add(m_findnext);
	m_findnext.addActionListener(this);
	add(m_replace);
	m_replace.addActionListener(this);
	add(m_replaceall);
	m_replaceall.addActionListener(this);
	add(m_matchcase);
	add(m_matchword);
	add(m_replacetext);
	m_replacetext.addAgiValueChangingListener(this);
	add(m_findtext);
	m_findtext.addAgiValueChangingListener(this);
	add(m_label1);
	add(m_label2);
	add(m_done);
	m_done.addActionListener(this);
	add(ButtonRect);
}

/**
 * Registers the Value property of both combo boxes for validation; validationTest here is empty,
 * so no value is rejected.
 */
protected void addBindings() {
	agDataMgr.addValidationEvent(m_replacetext, "Value");
	agDataMgr.addValidationEvent(m_findtext, "Value");
	addExpDependencies();
}

/**
 * Dispatches by source identity; events from any other source are ignored.
 */
public void valueChanging(AgoPropertyChangeEvent evt){
	Object source = evt.getSource();
	if(source == m_findtext){
		handle_m_findtext_valueChanging(evt);
		return;
	}
	if(source == m_replacetext){
		handle_m_replacetext_valueChanging(evt);
		return;
	}
}

	/**
	 * Each of the five buttons has its own handler; any other source is passed to the superclass.
	 */
	public void actionPerformed(ActionEvent evt){
		Object source = evt.getSource();
		if(source == m_done){
			handle_m_done_actionPerformed(evt);
			return;
		}
		if(source == m_replace) {
			handle_m_replace_actionPerformed(evt);
			return;
		}
		if(source == m_findnext){
			handle_m_findnext_actionPerformed(evt);
			return;
		}
		if(source == m_replaceall){
			handle_m_replaceall_actionPerformed(evt);
			return;
		}
		if(source == m_findprev){
			handle_m_findprev_actionPerformed(evt);
			return;
		}
		super.actionPerformed(evt);
	}



	public void valueChanged(AgoPropertyChangeEvent evt){
		Object source = evt.getSource();
		if(source == m_findtext){
			handle_m_findtext_valueChanged(evt);
			return;
		}
		if(source == m_replacetext){
			handle_m_replacetext_valueChanged(evt);
			return;
		}
	}


	/**
	 * Empty body, so it never throws and every value passes.
	 */
	public void validationTest(AgoPropertyChangeEvent evt) throws AgoValidationException{
	}

	public void validationFailed(AgoPropertyChangeEvent evt) throws AgoValidationException{}
	/**
	 * Adds non-empty replace text to the drop-down history only when findNode does not find it, so
	 * repeated entries are not stored twice; empty text is skipped.
	 */
	private void handle_m_replacetext_valueChanged(AgoPropertyChangeEvent evt) {
		String t = m_replacetext.getText();
		if(t.length() > 0){
			AgoTreeControlNode c = m_replacetext.findNode(t, null, true);
			if(c == null)m_replacetext.add(m_replacetext.getRootNode(), 3, t);
		}
	}
	/**
	 * Chooses the default button: Replace when both texts are non-empty, Find Next when only the
	 * find text is, otherwise Done. For example, find "abc" with empty replace text makes Find
	 * Next the default.
	 */
	private void handle_m_replacetext_valueChanging(AgoPropertyChangeEvent evt) {

		int findlen = m_findtext.getText().length();
		if( (m_replacetext.getText().length() > 0) && (findlen > 0)) setDefaultButton(m_replace);
		else{
			if(findlen > 0) setDefaultButton(m_findnext);
			else setDefaultButton(m_done);
		}
	}
	/**
	 * Records forward direction before searching so findAgain repeats it; a false result from the
	 * handler shows the not-found message (string 13).
	 */
	private void handle_m_findnext_actionPerformed(ActionEvent evt) {
		m_direction = FIND_FORWARD;
		boolean found = m_handler.findNext(m_findtext.getText(), m_matchcase.getState(), m_matchword.getState());
		if(!found)AgaApplication.displayError(this, GC.getString(13));
	}
	private void handle_m_done_actionPerformed(ActionEvent evt) {closeDialog(null);}
	/**
	 * Same as Find Next but searches backward and records FIND_BACKWARD for findAgain.
	 */
	private void handle_m_findprev_actionPerformed(ActionEvent evt) {
		m_direction = FIND_BACKWARD;
		boolean found = m_handler.findPrevious(m_findtext.getText(), m_matchcase.getState(), m_matchword.getState());
		if(!found)AgaApplication.displayError(this, GC.getString(13));
	}

	/**
	 * Keeps the find history the same way as the replace history: non-empty text not already
	 * present is added under the root node.
	 */
	private void handle_m_findtext_valueChanged(AgoPropertyChangeEvent evt) {
		String t = m_findtext.getText();
		if(t.length() > 0){
			AgoTreeControlNode c = m_findtext.findNode(t, null, true);
			if(c == null)m_findtext.add(m_findtext.getRootNode(), 3, t);
		}
	}
	/**
	 * Non-empty find text enables both find buttons and, unless in find-only mode, both replace
	 * buttons, then makes Find Next the default even if replace text is also present.
	 */
	private void handle_m_findtext_valueChanging(AgoPropertyChangeEvent evt) {
		if(m_findtext.getText().length() > 0){
			m_findnext.setEnabled(true);
			m_findprev.setEnabled(true);
			if(!m_findonly){
				m_replace.setEnabled(true);
				m_replaceall.setEnabled(true);
			}
			setDefaultButton(m_findnext);
		}else{
			m_findnext.setEnabled(false);
			m_findprev.setEnabled(false);
			m_replace.setEnabled(false);
			m_replaceall.setEnabled(false);
			setDefaultButton(m_done);
		}

	}

	/**
	 * Passes both texts and the current option states to the handler; it reports the not-found
	 * message when the handler returns false and does not change the search direction.
	 */
	private void handle_m_replace_actionPerformed(ActionEvent evt) {
		boolean found = m_handler.replace(m_findtext.getText(), m_replacetext.getText(),
			  m_matchcase.getState(), m_matchword.getState()); 
		if(!found)AgaApplication.displayError(this, GC.getString(13));
	}
	/**
	 * Sets the dialog colours of the button strip and Done button, then replaces each hard-coded
	 * caption with resource strings 10 through 18.
	 */
	protected void formLoaded(){
		agDialog.setDialogSystemColors(ButtonRect, m_done, null);
		m_label1.setText(PvrApplication.getString(10));
		m_label2.setText(PvrApplication.getString(11));
		m_findnext.setText(PvrApplication.getString(12));
		m_findprev.setText(PvrApplication.getString(13));
		m_matchcase.setText(PvrApplication.getString(14));
		m_matchword.setText(PvrApplication.getString(15));
		m_replace.setText(PvrApplication.getString(16));
		m_replaceall.setText(PvrApplication.getString(17));
		m_done.setText(PvrApplication.getString(18));
	}
	/**
	 * Like Replace, but the handler applies the change to every match; false gives the same
	 * not-found message.
	 */
	private void handle_m_replaceall_actionPerformed(java.awt.event.ActionEvent evt) 
	{
		boolean found = m_handler.replaceAll(m_findtext.getText(), m_replacetext.getText(),
			  m_matchcase.getState(), m_matchword.getState());
		if(!found)AgaApplication.displayError(this, GC.getString(13));
	}
	// The concrete form class is named by a resource string.
	public static AgfFindAndReplaceBase getForm()
	{
		String formClassName = PvrApplication.getString(28);
		try {
			// The name is prefixed with this package, so the class must live here, extend
			// AgfFindAndReplaceBase and have a no-argument constructor.
			Class formClass = Class.forName("com.syrorio.rt.application."+formClassName);
			return (AgfFindAndReplaceBase)formClass.newInstance();
		} catch(Throwable th) {
			Assert.exception(th, "Could not create AgfFindAndReplace dialog.");
			return null;
		}
	}

  /**
   *  handler - must not be null
   *  findonly - true = only show find variants, false = show find/replace/replaceall
   */
  public void init(AgiFindAndReplaceHandler handler, boolean findonly) {
    m_handler = handler;
    m_findonly = findonly;
    // Text left in the find box decides whether replace controls become enabled. When not in
    // find-only mode and the box is empty, nothing is enabled here; the buttons wait for a
    // valueChanging event.
    int findlen = m_findtext.getText().length();
    if(m_findonly){
    	m_replacetext.setEnabled(false);
		m_replace.setEnabled(false);
		m_replaceall.setEnabled(false);
    } else if(findlen > 0) {
		m_replacetext.setEnabled(true);
	    m_replace.setEnabled(true);
	    m_replaceall.setEnabled(true);
    }
    // Selecting existing text lets the user overwrite it by typing.
    if(findlen > 0)m_findtext.selectAll();
  }

  // Centers the form horizontally over the owner window, just above it.
  public void showInDialog() {
    Window w = m_handler.getOwnerWindow();
    Point pt = w.getLocationOnScreen();
    Dimension dim = w.getSize();
    Rectangle b = getBounds();
    // Integer centring: an owner at x 100 that is 800 wide and a form 535 wide gives 100 + 265/2 =
    // 232. The form's height is subtracted from the owner's y when it fits; otherwise y is clamped
    // to 0, e.g. an owner at y 50 with height 115 gives 0.
    pt.x += ((dim.width - b.width) / 2);
    if(b.height <= pt.y)pt.y -= b.height;
    else pt.y = 0;
    showInDialog(w, pt.x, pt.y);
  }

  public void showInDialog(Container container, int x, int y) {
    // A visible dialog is only refocused, so repeated calls neither open a second dialog nor move
    // or retitle the first.
    if (m_dialog != null && m_dialog.isVisible()) {
      m_dialog.requestFocus();
      return;
    }
    
    int titleid = (m_findonly ? 10 : 9);
    // m_dialog keeps the shown dialog so the check above can detect it on the next call.
    m_dialog = (AgaDialog)AgaDialog.showComponent(container, this, null, GC.getString(titleid), false, false, x, y);
  }

  /**
   * Repeats the last search in the remembered direction; before any Find click the direction is
   * forward. Null or empty find text returns without calling the handler or showing a message.
   */
  public void findAgain() {
    String findtext = m_findtext.getText();
    if ((findtext == null) || (findtext.length() == 0)) {
        return;
    }
    boolean casesensitive = m_matchcase.getState();
    boolean wholeword = m_matchword.getState();
    boolean found = false;
    if (m_direction == FIND_FORWARD) {
        found = m_handler.findNext(findtext, casesensitive, wholeword);
    } else {
        found = m_handler.findPrevious(findtext, casesensitive, wholeword);
    }
    if (!found) {
        AgaApplication.displayError(this, GC.getString(13));
    }
  }

  /**
   * Accessors read the live control state each time, without validation.
   */
  public String getFindText() {
    return m_findtext.getText();
  }

  public String getReplaceText() {
    return m_replacetext.getText();
  }

  public boolean matchCase() {
    return  m_matchcase.getState();
  }

  public boolean matchWord() {
    return  m_matchword.getState();
  }

}
