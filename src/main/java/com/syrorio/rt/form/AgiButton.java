package com.syrorio.rt.form;

/**
 * The AgiButton is an interface that all of the "user execute" classes will
 * implement.
 */
public interface AgiButton extends AgiControl {
    /**
     * This method simulates a click on the button. The control's click
     * event handler will be fired.
     */
    void simulateClick();
}
