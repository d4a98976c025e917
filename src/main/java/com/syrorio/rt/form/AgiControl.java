package com.syrorio.rt.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This interface is implemented by most visible agile objects.
 */
public interface AgiControl extends AgiHelpInfo {
    /**
     * Constant for image mode: no tiling, top left corner anchored
     * in top left corner.
     */
    int IMAGE_MODE_NORMAL     = 0;
    /**
     * Constant for image mode: no tiling, center anchored in center.
     */
    int IMAGE_MODE_CENTERED   = 1;
    /**
     * Constant for image mode: repeat the image to fill the control.
     */
    int IMAGE_MODE_TILED      = 2;
    /**
     * Constant for image mode: force the image the size of the control.
     */
    int IMAGE_MODE_STRETCH    = 3;

    /**
     * This method returns the underlying pure java control.
     *
     * @return Component The control.
     */
    Component getComponent();

    /**
     * This method returns the image currently displayed as the background.
     *
     * @return Image The background image.
     */
    Image getBackgroundImage();

    /**
     * This method sets the background image mode. The following listing
     * shows the valid image modes:
     * <pre>
     * IMAGE_MODE_NORMAL     = 0
     * IMAGE_MODE_CENTERED   = 1
     * IMAGE_MODE_TILED      = 2
     * IMAGE_MODE_STRETCH    = 3
     * </pre>
     * @param mode The mode.
     */
    void setBackgroundImageMode(int mode);

    /**
     * This method gets the background image mode. The following listing
     * shows the valid image modes.
     * <pre>
     * IMAGE_MODE_NORMAL     = 0
     * IMAGE_MODE_CENTERED   = 1
     * IMAGE_MODE_TILED      = 2
     * IMAGE_MODE_STRETCH    = 3
     * </pre>
     *
     * @return int The background image mode.
     */
    int getBackgroundImageMode();

    /**
     * This method sets the image used as the background.
     *
     * @param image The image.
     */
    void setBackgroundImage(Image image);

    /**
     * This method returns the tooltip text for the control.
     *
     * @return String The tooltip text.
     */
    String getToolTipText();

    /**
     * This method sets the tooltip text for the control.
     *
     * @param text The tooltip text.
     */
    void setToolTipText(String text);

    /**
     * This method returns the html file imported from the helpInfo property.
     *
     * @return String The filename.
     */
    String getHelpInfo();

 /**
     * This method sets the help file name to be included.
     *
     * @param helpInfo The filename.
     *
     * There is no return value!
     */
   void setHelpInfo(String helpInfo);

   
    /**
     * This method returns the name of the control.
     *
     * @return String The name.
     */
    String getName();

    /**
     * This method returns the size.
     *
     * @return Dimension The size.
     */
    Dimension getSize();

    /**
     * This method sets the size.
     *
     * @param size The size.
     *
     * There is no return value!
     */
    void setSize(Dimension size);

    /**
     * This method sets the size.
     *
     * @param width The width.
     * @param height The height.
     *
     * There is no return value!
     */
    void setSize(int width, int height);

    /**
     * This method returns the location.
     *
     * @return Point The location.
     */
    Point getLocation();

    /**
     * This method sets the location.
     *
     * @param point A point containing the location.
     *
     * There is no return value!
     */
    void setLocation(Point point);

    /**
     * This method sets the location.
     * @param x The x-position.
     * @param y The y-position.
     *
     * There is no return value!
     */
    void setLocation(int x, int y);

    /**
     * This method returns the bounds.
     *
     * @return Rectangle
     */
    Rectangle getBounds();

    /**
     * This method sets the bounds.
     * @param rect The rectangle containing the bounds.
     *
     * There is no return value!
     */
    void setBounds(Rectangle rect);

    /**
     * This method sets the bounds.
     * @param x The x-position.
     * @param y The y-position.
     * @param width The width.
     * @param height The height.
     *
     * There is no return value!
     */
    void setBounds(int x, int y, int width, int height);

    /**
     * This method sets the visibility.
     * @param visible The flag that controls visibility; false indicates invisible.
     */
    void setVisible(boolean visible);

    /**
     * This method indicates whether the component is visible or not.
     * @return True indicates visible.
     */
    boolean isVisible();

    /**
     * This method indicates whether the control is actually being drawn.
     * @return True indicates it is showing.
     */
    boolean isShowing();

    /**
     * This method sets the enable status for the component.
     * @param enabled True means enabled, false means disabled.
     *
     * There is no return value!
     */
    void setEnabled(boolean enabled);

    /**
     * This method returns the enable status for the component.
     * @return True implies enabled.
     */
    boolean isEnabled();

    /**
     * This method returns the parent control for this instance
     * on the Visual Data (aka GUI). If the instance is
     * at the root of the GUI, then this method will return null.
     * @return The parent control for this instance.
     */
    Container getParent();

    /**
     * This method starts the control.
     *
     * There is no return value!
     */
    void start();

    /**
     * This method stops the control.
     *
     * There is no return value!
     */
    void stop();

    /**
     * This method closes the control.
     *
     * There is no return value!
     */
    void close();
}
