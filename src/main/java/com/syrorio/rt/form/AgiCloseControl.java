package com.syrorio.rt.form;

/**
 * The AgiCloseControl is just an interface for controls that want to provide
 * a close method, such as an AgfForm.
 */
public interface AgiCloseControl {
    /**
     * This method closes the control. It should be called to ensure
     * proper clean-up.
     */
    void close();
}
