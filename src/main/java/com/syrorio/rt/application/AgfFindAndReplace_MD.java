/*
 * Builds a find-and-replace form: two editable combo boxes for the search and replacement text,
 * two check boxes and five buttons, laid out at fixed positions. Each search or replace request
 * goes to the AgiFindAndReplaceHandler given to init, along with the current case and whole-word
 * settings. Typing in either combo enables or disables buttons and moves the default button, and a
 * changed value is added to that combo's drop-down list. The last search direction is kept so
 * findAgain can repeat it. Any handler call that returns false shows the message from
 * GC.getString(13).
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

public class AgfFindAndReplace_MD extends AgfFindAndReplaceBase
                                  implements ActionListener, AgiValueChangingListener,
                                             AgiPropertyValidationListener
{

	/**
	 * Set only by init, and read by both showInDialog methods and every search or replace handler,
	 * so init must run before any of them.
	 */
	private AgiFindAndReplaceHandler m_handler;
	/**
	 * Holds the dialog from the last showComponent call, so a second showInDialog brings that
	 * dialog forward instead of opening another.
	 */
	private AgaDialog m_dialog;
	/**
	 * When true, the replace controls stay disabled and the dialog takes the other title string.
	 */
	private boolean m_findonly;
	
	private static final int FIND_FORWARD = 0;
	private static final int FIND_BACKWARD = 1;
	/**
	 * Written by Find Next and Find Previous and read by findAgain; its default of 0 equals
	 * FIND_FORWARD, so findAgain searches forward if neither button has been pressed.
	 */
	private int m_direction;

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
	
	public AgfFindAndReplace_MD()
	{
		// If setup throws here, the stack trace is printed and construction goes on to add
		// controls, bindings and tab order with whatever fields were created.
		try
		{

			setTransparent(false);
			setBackground(AgoColorManager.getColor(224, 224, 224));
			setBackgroundImageMode(2);
			agData.setDataMode(3);
			agDataMgr.setAutomaticValidationUI(true);
			setName("AgfFindAndReplace_MD");
			setBounds(10,10,600,114);
			// Label, button and check box texts set in this block are later replaced in formLoaded
			// by strings from PvrApplication.getString.
			m_label1 = new AgcLabel();
			m_label1.setName("m_label1");
			m_label1.setBounds(7,10,107,19);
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
			m_label1.setFont(new Font("Helvetica", 0, 11));
			m_findtext = new AgcComboBox();
			m_findtext.setName("m_findtext");
			m_findtext.setBounds(115,12,246,20);
			m_findtext.setEditable(true);
			m_findtext.setFont(new Font("Helvetica", 0, 11));
			m_findnext = new AgcButtonText();
			m_findnext.setName("m_findnext");
			m_findnext.setBounds(365,12,104,20);
			// All four action buttons start disabled, because the find box starts with no text;
			// handle_m_findtext_valueChanging and init enable them.
			m_findnext.setEnabled(false);
			m_findnext.setText("Find Next");
			m_findnext.setFont(new Font("Helvetica", 0, 11));
			m_findprev = new AgcButtonText();
			m_findprev.setName("m_findprev");
			m_findprev.setBounds(480,12,114,20);
			m_findprev.setEnabled(false);
			m_findprev.setText("Find Previous");
			m_findprev.setFont(new Font("Helvetica", 0, 11));
			m_matchcase = new AgcButtonCheck();
			m_matchcase.setName("m_matchcase");
			m_matchcase.setBounds(115,35,122,17);
			m_matchcase.setText("Match case");
			m_matchcase.setFont(new Font("Helvetica", 0, 11));
			m_matchcase.setToggle();
			m_matchcase.setButtonGroup("DefaultButtonGroup");
			m_matchword = new AgcButtonCheck();
			m_matchword.setName("m_matchword");
			m_matchword.setBounds(239,35,203,18);
			m_matchword.setText("Match whole word");
			m_matchword.setFont(new Font("Helvetica", 0, 11));
			m_matchword.setToggle();
			m_matchword.setButtonGroup("DefaultButtonGroup");
			m_label2 = new AgcLabel();
			m_label2.setName("m_label2");
			m_label2.setBounds(7,60,106,19);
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
			m_label2.setFont(new Font("Helvetica", 0, 11));
			m_replacetext = new AgcComboBox();
			m_replacetext.setName("m_replacetext");
			m_replacetext.setBounds(115,60,246,20);
			m_replacetext.setEditable(true);
			m_replacetext.setFont(new Font("Helvetica", 0, 11));
			m_replace = new AgcButtonText();
			m_replace.setName("m_replace");
			m_replace.setBounds(365,60,104,20);
			m_replace.setEnabled(false);
			m_replace.setText("Replace");
			m_replace.setFont(new Font("Helvetica", 0, 11));
			m_replaceall = new AgcButtonText();
			m_replaceall.setName("m_replaceall");
			m_replaceall.setBounds(480,60,114,20);
			m_replaceall.setEnabled(false);
			m_replaceall.setText("Replace All");
			m_replaceall.setFont(new Font("Helvetica", 0, 11));
			m_done = new AgcButtonImage();
			m_done.setName("m_done");
			m_done.setBounds(510,95,90,20);
			m_done.setText("Done");
			m_done.setForeground(Color.white);
			m_done.setFont(new Font("Helvetica", 1, 16));
			m_done.setHoverMode(true);
			m_done.setHoverTextColor(Color.black);
			m_done.setBezeled(false);
			m_done.setTransparent(true);
			ButtonRect = new AgcRectangle();
			ButtonRect.setName("ButtonRect");
			ButtonRect.setBounds(0,93,600,21);
			ButtonRect.setColor(AgoColorManager.getColor(173, 190, 206));
			ButtonRect.setBorderStyle(0);
			ButtonRect.setText("");
			ButtonRect.setFont(new Font("Helvetica", 0, 12));
			ButtonRect.setForeground(Color.black);
			ButtonRect.setTransparent(false);
		}
		catch(Exception e)
		{
			AGC.printStackTrace(e);
		}
		addControls();
		addBindings();
		// Tab order runs through both inputs and the check boxes before the buttons, not in the
		// order the controls were added.
		Component[] tabOrder = { m_findtext, m_matchcase, m_matchword, m_replacetext, m_findnext, m_findprev, m_replace, m_replaceall, m_done };
		setUserDefinedTabOrder(tabOrder);
		// Done starts as both the default and the cancel button; the valueChanging handlers later
		// move the default button but leave the cancel button on Done.
		setDefaultButton(m_done);
		setCancelButton(m_done);
		formLoaded();
	}

	protected void addAllFormControls()
	{
		add(m_label1);
		add(m_findtext);
		// Only the two combo boxes get value listeners and only the five buttons get action
		// listeners; the labels, check boxes and rectangle have none here.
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
		// Puts both combo values under the data manager's validation, which this class observes
		// through the empty validationTest and validationFailed methods.
		agDataMgr.addValidationEvent(m_findtext, "Value");
		agDataMgr.addValidationEvent(m_replacetext, "Value");
		addExpDependencies();
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Dispatch compares the source by identity with each button field; any other source goes
		// to the base class.
		Object src = evt.getSource();
		if (src == this.m_done)
		{
			handle_m_done_actionPerformed(evt);
			return;
		}
		if (src == this.m_replace)
		{
			handle_m_replace_actionPerformed(evt);
			return;
		}
		if (src == this.m_findnext)
		{
			handle_m_findnext_actionPerformed(evt);
			return;
		}
		if (src == this.m_replaceall)
		{
			handle_m_replaceall_actionPerformed(evt);
			return;
		}
		if (src == this.m_findprev)
		{
			handle_m_findprev_actionPerformed(evt);
			return;
		}
		super.actionPerformed(evt);
	}

	/**
	 * Runs while a combo's text is being edited and updates which buttons are enabled and which is
	 * the default.
	 */
	public void valueChanging(AgoPropertyChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src == this.m_findtext)
		{
			handle_m_findtext_valueChanging(evt);
			return;
		}
		if (src == this.m_replacetext)
		{
			handle_m_replacetext_valueChanging(evt);
			return;
		}
	}

	/**
	 * Runs once a combo's value has changed and records that value in the combo's drop-down list.
	 */
	public void valueChanged(AgoPropertyChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src == this.m_findtext)
		{
			handle_m_findtext_valueChanged(evt);
			return;
		}
		if (src == this.m_replacetext)
		{
			handle_m_replacetext_valueChanged(evt);
			return;
		}
	}

	public void validationTest(AgoPropertyChangeEvent evt) throws AgoValidationException
	{
	}

	public void validationFailed(AgoPropertyChangeEvent evt) throws AgoValidationException
	{
	}

	protected void formLoaded()
	{
		agDialog.setDialogSystemColors(ButtonRect, m_done, null);
		// Replaces the design-time captions with the strings for ids 10 to 18.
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

	// ************************************************************************
	// ** Event Handlers                                                     **
	// ************************************************************************

	private void handle_m_done_actionPerformed(ActionEvent evt)
	{
		closeDialog(null);
	}

	private void handle_m_findtext_valueChanged(AgoPropertyChangeEvent evt)
	{
		// Empty text is never added, and findNode keeps the same string from being added twice, so
		// repeated searches for one term leave a single entry.
		String t = m_findtext.getText();
		if ( t.length() > 0 )
		{
			AgoTreeControlNode c = m_findtext.findNode(t, null, true);
			if ( c == null )
			{
				m_findtext.add(m_findtext.getRootNode(), 3, t);
			}
		}
	}

	private void handle_m_findtext_valueChanging(AgoPropertyChangeEvent evt)
	{
		// Any find text makes Find Next the default button, so Enter searches; clearing it
		// disables every action button and returns the default to Done.
		if (m_findtext.getText().length() > 0)
		{
			m_findnext.setEnabled(true);
			m_findprev.setEnabled(true);
			// In find-only mode the replace buttons stay disabled even when there is text to find.
			if ( ! m_findonly )
			{
				m_replace.setEnabled(true);
				m_replaceall.setEnabled(true);
			}
			setDefaultButton(m_findnext);
		}
		else
		{
			m_findnext.setEnabled(false);
			m_findprev.setEnabled(false);
			m_replace.setEnabled(false);
			m_replaceall.setEnabled(false);
			setDefaultButton(m_done);
		}
	}

	private void handle_m_replace_actionPerformed(ActionEvent evt)
	{
		// The replacement text may be empty; only the find text enables this button.
		boolean found = m_handler.replace(m_findtext.getText(),
										  m_replacetext.getText(),
										  m_matchcase.getState(),
										  m_matchword.getState());

		if ( ! found )
		{
			AgaApplication.displayError(this, GC.getString(13)); 
		}
	}

	private void handle_m_replacetext_valueChanged(AgoPropertyChangeEvent evt)
	{
		String t = m_replacetext.getText();
		if ( t.length() > 0 )
		{
			AgoTreeControlNode c = m_replacetext.findNode(t, null, true);
			if ( c == null )
			{
				m_replacetext.add(m_replacetext.getRootNode(), 3, t);
			}
		}
	}

	private void handle_m_replacetext_valueChanging(AgoPropertyChangeEvent evt)
	{
		// The default button follows the text: with both find and replace text, Enter triggers
		// Replace; with only find text, Find Next; with no find text, Done.
		int findlen = m_findtext.getText().length();
		if (m_replacetext.getText().length() > 0 && findlen > 0)
		{
			setDefaultButton(m_replace);
		}
		else if ( findlen > 0 )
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
		// The direction is stored before the search runs, so findAgain repeats forward even when
		// this search fails.
		m_direction = FIND_FORWARD;
		boolean found = m_handler.findNext(m_findtext.getText(),
										   m_matchcase.getState(),
										   m_matchword.getState());
		if ( ! found )
		{
			AgaApplication.displayError(this, GC.getString(13));
		}
	}

	private void handle_m_replaceall_actionPerformed(ActionEvent evt)
	{
		// All matches are handed to the handler in one call, and one message is shown only if it
		// returns false.
		boolean found = m_handler.replaceAll(m_findtext.getText(),
											 m_replacetext.getText(),
											 m_matchcase.getState(),
											 m_matchword.getState());
		if ( ! found )
		{
			AgaApplication.displayError(this, GC.getString(13));
		}
	}

	private void handle_m_findprev_actionPerformed(ActionEvent evt)
	{
		// Same as Find Next but records FIND_BACKWARD, so a later findAgain also searches
		// backward.
		m_direction = FIND_BACKWARD;
		boolean found = m_handler.findPrevious(m_findtext.getText(),
											   m_matchcase.getState(),
											   m_matchword.getState());
		if ( ! found )
		{
			AgaApplication.displayError(this, GC.getString(13));
		}
	}

	/**
	 * Stores the handler and the mode, then syncs the replace controls with any text already in
	 * the find box.
	 */
	public void init (AgiFindAndReplaceHandler handler, boolean findonly)
	{
		m_handler = handler;
		m_findonly = findonly;

		int findlen = m_findtext.getText().length();
		// Find-only mode also disables the replacement combo, which the valueChanging handler
		// never turns back on.
		if ( m_findonly )
		{
			m_replacetext.setEnabled(false);
			m_replace.setEnabled(false);
			m_replaceall.setEnabled(false);
		}
		else if ( findlen > 0 )
		{
			m_replacetext.setEnabled(true);
			m_replace.setEnabled(true);
			m_replaceall.setEnabled(true);
		}

		if ( findlen > 0 )
		{
			// Selecting the existing find text lets the user type over it right away.
			m_findtext.selectAll();
		}
	}

	public void showInDialog()
	{
		// centre horizontally over the owner window and place just above it
		Window w = m_handler.getOwnerWindow();
		// getLocationOnScreen needs the owner window to be showing; AWT throws
		// IllegalComponentStateException otherwise.
		Point pt = w.getLocationOnScreen();
		Dimension dim = w.getSize();
		Rectangle b = getBounds(); 
		// Example: owner at (100, 300) sized 800x600 with the form at 600x114 gives x = 100 + (800
		// - 600) / 2 = 200; a form wider than the owner moves x to the left of the owner's edge.
		pt.x += (dim.width - b.width)/2;
		// With the same numbers, 114 <= 300 so y = 300 - 114 = 186, just above the owner; an owner
		// at y = 50 leaves no room, so the dialog is pinned to y = 0.
		if ( b.height <= pt.y )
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
		// A visible dialog is only focused again; x, y and the container are ignored in that case.
		if ( m_dialog != null && m_dialog.isVisible() == true )
		{
			m_dialog.requestFocus();
			return;
		}
		// The title id depends on m_findonly as set by init, so init must run first for the title
		// to match the mode.
		int titleid = ( m_findonly ? 10 : 9 );
		// The returned component is cast to AgaDialog and kept for the visibility check on the
		// next call.
		m_dialog = (AgaDialog)AgaDialog.showComponent(container, this, null,
														GC.getString(titleid), false, false, x, y);
	}

	public void findAgain()
	{
		String findtext = m_findtext.getText();
		// With no find text this returns silently, unlike the button handlers, which show a
		// message when nothing is found.
		if ( findtext == null || findtext.length() == 0 )
		{
			return;
		}
		// The check boxes are read now, so findAgain uses the current case and whole-word settings
		// rather than those of the earlier search.
		boolean casesensitive = m_matchcase.getState();
		boolean wholeword = m_matchword.getState();
		boolean found = false;
		if ( m_direction == FIND_FORWARD )
		{
			found = m_handler.findNext(findtext, casesensitive, wholeword);
		}
		else
		{
			found = m_handler.findPrevious(findtext, casesensitive, wholeword);
		}
		if ( ! found )
		{
			AgaApplication.displayError(this, GC.getString(13));
		}
	}

	/**
	 * These four getters read the controls directly, so they return what is on screen now,
	 * including text that was never searched for.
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
