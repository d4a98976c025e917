package com.syrorio.rt.form;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;

/**
 * This class represents a PowerView stand alone image.
 */
public class AgcImage extends PvBaseCanvas {
    public static final int IMAGE_MODE_NORMAL = 0; // top-left of image at top-left of canvas
    public static final int IMAGE_MODE_CENTERED = 1; // center of image at center of canvas
    public static final int IMAGE_MODE_TILED = 2; // image tiled across screen
    public static final int IMAGE_MODE_STRETCH = 3; // image stretched to fit inside of canvas

    /**
     * The property representing the image being displayed.
     */
    public static final String PROPNAME_IMAGE = "Image";

    /**
     * Construct an AgcImage object.
     */
    public AgcImage() {
        setBackground(Color.gray); // set background
    }

    /**
     * Construct an AgcImage object with the specified properties.
     *
     * @param name
     *            the name of the object
     * @param x
     *            the x position of the object
     * @param y
     *            the y position of the object
     * @param width
     *            the width of the object
     * @param height
     *            the height of the object
     * @param image
     *            the image to display in the object
     */
    public AgcImage(String name, int x, int y, int width, int height, Image image) {
        this();
        super.init(name, x, y, width, height);
        // Marked transparent because the image paints the whole area, so nothing behind it needs
        // drawing.
        setTransparent(true); // image always overwrites (paints) entire area
        setImage(image);
    }

    /**
     * Get the image associated with this control.
     *
     * @return image associated with this control
     */
    public Image getImage() {
        return super.getBackgroundImage();
    }

    /**
     * Set the specified image on this control.
     *
     * @param image
     *            the image to set on the control
     */
    public void setImage(Image image) {
        // Change source 2 marks a change made by the program rather than the user.
        _setImage(image, 2);
    }

    /**
     * Set the image corresponding to the specified image string on this control. The image string is resolved by the IC of the containing form.
     *
     * @param imageSpec
     *            the spec for the image to set on the control
     * @see AgiIC#getImage
     */
    public void setImage(String imageSpec) {
        _setImage(imageSpec, 2);
    }

    // set the specified image with the specified change indicator
    private void _setImage(String imageSpec, int changeSource) {
        if (imageSpec == null) { // null, just clear the image
            _setImage((Image) null, changeSource);
            return;
        }

        // Image specs are resolved through the form's IC, so before the control is on a form, or
        // when the spec does not resolve, the call is silently ignored and the current image
        // stays.
        if (getForm() == null)
            return;
        Image image = getForm().getIC().getImage(imageSpec);
        if (image == null)
            return;

        _setImage(image, changeSource); // set image
    }

    // Set the image on this control and fire an update event. The changeSource
    // indicates who (user or program) changed the value.
    // A change in the image between non-null values will generate an update even if the changeSource specified is the same as before
    private void _setImage(Image image, int changeSource) {
        // Images are compared by reference, so setting the same Image object again fires no event
        // while any different object does, even if it shows the same picture.
        Image oldimage = super.getBackgroundImage(); // save current image
        super.setBackgroundImage(image); // set the image

        // see if the image changed
        if (oldimage != image) // image changed
            m_helper.firePropertyChangeEvent(PROPNAME_IMAGE, oldimage, image, changeSource); // fire the event
    }

    /**
     * Get the image that this control is displaying.
     *
     * @return the image that this control is displaying
     */
    public Object getImageValue() {
        return getImage();
    }

    /**
     * Set the image for this control using the specified value.
     *
     * @param value
     *            the value, either an image spec string, an Image, the encoded image bytes, or null to clear the image
     */
    public void setImageValue(Object value) {
        // Values of any other type are ignored and leave the current image unchanged.
        if (value instanceof String) {
            setImage((String) value);
        } else
            if (value instanceof Image) {
                setImage((Image) value);
            } else
                if (value instanceof byte[]) {
                    // The bytes must be an image encoding the default Toolkit can decode; decoding
                    // is done by the Toolkit, not here.
                    setImage(Toolkit.getDefaultToolkit().createImage((byte[]) value));
                } else
                    if (value == null) {
                        setImage((Image) null);
                    }
    }

    /**
     * Add the specified property change listener to get notified when the image changes.
     *
     * @param listener
     *            the listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_helper.addPropertyChangeListener(listener);
    }

    /**
     * Remove the specified property change listener to get notified when the image changes.
     *
     * @param listener
     *            the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        m_helper.removePropertyChangeListener(listener);
    }

    /**
     * Get the image mode associated with this control.
     *
     * @return image mode associated with this control
     */
    public int getImageMode() {
        return getBackgroundImageMode();
    }

    /**
     * Set the image mode associated with this control.
     *
     * @param mode
     *            the drawing mode to use; valid options are IMAGE_MODE_NORMAL, IMAGE_MODE_CENTERED, IMAGE_MODE_TILED, and IMAGE_MODE_STRETCH
     */
    public void setImageMode(int mode) {
        super.setBackgroundImageMode(mode);
    }

    // get the AgfForm that contains the ImageControl
    private AgfForm getForm() {
        if (m_form == null)
            m_form = m_helper.findForm();
        return m_form;
    }

    // pointer to form object that contains control
    private AgfForm m_form;
}
