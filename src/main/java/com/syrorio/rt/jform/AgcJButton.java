package com.syrorio.rt.jform;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.util.AGC;

import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;

/**
 * This class implements a Platform-functional Button
 */
public class AgcJButton extends JButton implements AgiHelpInfo {
    private String m_helpString;
	private transient JButton m_previousDefaultButton;

    public AgcJButton() {
        super();
    }

    public AgcJButton(Icon icon) {
        super(icon);
    }

    public AgcJButton(String text) {
        super(text);
    }

    public AgcJButton(String text, Icon icon) {
        super(text, icon);
    }

	public void processFocusEvent(FocusEvent e) {
		//
		// On runtimes before 1.4, remember the root pane's default button on focus gain
		// and restore it on focus loss.
		//
		if (!AtHelper.getUIFlag(64) &&
			!AGC.javaVersionIsCompatible(1,4,0)) {
			JRootPane rp = getRootPane();
			if (rp != null) {
				if (e.getID() == FocusEvent.FOCUS_GAINED) {
					// The default button in effect on focus gain is put back on focus loss. Any
					// other non-gain event also counts as a loss here.
					m_previousDefaultButton = rp.getDefaultButton();
				} else {
					rp.setDefaultButton(m_previousDefaultButton);
					m_previousDefaultButton = null;
				}
			}
		}
		super.processFocusEvent(e);
    }

	/**
	 * String getHelpInfo()
	 * Returns the associated help string
	 */
	public String getHelpInfo() {
		return m_helpString;
    }

	/**
	 * void setHelpInfo(sHelpString)
	 * Sets the associated help string
	 */
	public void setHelpInfo(String sHelpString) {
		m_helpString = sHelpString;
    }


		/**
	 * String getHelpString()
	 * Returns the associated help string
	 */
	public String getHelpString() {
		return m_helpString;
    }


}
