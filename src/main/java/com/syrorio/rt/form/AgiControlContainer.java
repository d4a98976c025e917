package com.syrorio.rt.form;

import java.awt.Component;

/**
 * This interface is used by controls that contain other controls
 * like frames.
 */
public interface AgiControlContainer extends AgiControl {

    /**
     * This method adds control to the container.
     *
     * @param control The control.
     *
     * There is no return value!
     */
    void addControl(Component control);

    /**
     * This method removes a control from the container.
     * @param control The control.
     *
     * There is no return value!
     */
    void removeControl(Component control);

    /**
     * This method adds control to the container and places in the
     * indicated Z position.
     *
     * @param control The control.
     * @param zOrder Integer indicating the Z position (same as setZOrder).
     *
     * There is no return value!
     */
    void addControlAt(Component control, int zOrder);

    /**
     * This method returns the number of controls contained within the
     * container.
     *
     * @return Integer representing the number of controls in the container.
     */
    int getControlCount();

    /**
     * This method returns the indicated control from the container.
     *
     * @param cntrlIdx The index of the control.
     * @return The control.
     */
    Component getControl(int cntrlIdx);

    /**
     * This method returns an array containing the current tab order.
     *
     * @return Component[] The current tab order.
     */
    Component[] getTabOrder();

}
