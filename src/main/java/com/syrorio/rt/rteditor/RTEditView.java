/*
 * Declares the image loading, image creation and font loading services that a concrete edit view
 * must provide.
 */
package com.syrorio.rt.rteditor;

import java.awt.Font;
import java.awt.Image;

abstract class RTEditView {
	abstract public Image loadImage(String imagefile);
	abstract public Image createImage(int width, int height);
	abstract public Font loadFont(String face, int style, int size);
}
