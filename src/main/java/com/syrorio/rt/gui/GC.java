/*
 * Static AWT helpers that draw bevels, inset frames, two-tone outlines and dotted focus
 * rectangles, and answer screen queries, with shared default colours and fonts. Focus rectangles
 * come from two dotted-line images fetched through getImage on first use and cached in static
 * fields. For list boxes, highlighted copies are recoloured through ColorChangeFilter. All state
 * is static and class-wide.
 */
package com.syrorio.rt.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;

/**
 * The GC class is an interface to the AWT to create various
 * pseudo user controls.
 *
 * @see Graphics
 */
public class GC extends SysImages
{
	static public final PvFontManager getFontManager()
	{
		return(m_fontmanager);
	}

	static public final AgoFontIdentifier getDefaultFontIdentifier()
	{
		return(m_defaultfontidentifier);
	}

	static public final PvFontInstance getDefaultFontInstance()
	{
		return(m_defaultfontinstance);
	}

	public static final Color computeHighlightColor()
	{
		float h[] = Color.RGBtoHSB(SystemColor.activeCaption.getRed(),
		                           SystemColor.activeCaption.getGreen(),
					   SystemColor.activeCaption.getBlue(),
					   null);
		// A bright caption yields black; otherwise the caption's hue is kept at saturation 0.2 and
		// brightness 0.9, a pale tint.
		if (h[2] > 0.7)
			return Color.black;
		else {
			h[1] = 0.2f;
			h[2] = 0.90f;
			return Color.getHSBColor(h[0],h[1],h[2]);
		}
	}

	/**
	 * Draw a focus rect at the given point with the given width and height
	 */
	public static final void drawFocusRect(Graphics graphics, int x, int y, int width, int height, ImageObserver observer)
	{
		drawFocusRect(graphics,x,y,width,height,observer,false);
	}

	/**
	 * Draw a focus rect at the given point with the given width and height
	 * into a list box.
	 */
	public static final void drawFocusRect(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, boolean inListBox)
	{
		// Nothing is drawn when the dotted-line images could not be loaded.
		Image [] dottedLines=getDottedLines(inListBox);
		if (dottedLines == null) {
			return;
		}
		// The clip is set on a copy, so the caller's clip is unchanged; the copy is disposed at
		// the end.
		Graphics g = graphics.create();
		g.setClip(x,y,width,height);

		// draw top & left sides
		g.drawImage(dottedLines[0],x,y,observer);
		g.drawImage(dottedLines[1],x,y,observer);

		// now draw bottom & right sides
		int bottom=y+height-1;
		int right=x+width-1;

		// bitmaps are drawn one pixel less in even dimension cases
		int oddHeight=height%2==0 ? -1 : 0;
		int oddWidth=width%2==0 ? -1 : 0;

		// For height 10, bottom is y+9 and the horizontal line starts at x-1; for height 9 it
		// starts at x. Width shifts the vertical line the same way.
		g.drawImage(dottedLines[0],x+oddHeight,bottom,observer);
		g.drawImage(dottedLines[1],right,y+oddWidth,observer);
		g.dispose();
	}

	private static final Image [] getDottedLines(boolean inListBox)
	{
		// A failed load leaves the fields null, so the next call tries again.
		if (m_horizontalDottedLine == null) {
			try {
				m_horizontalDottedLine=GC.getImage(14);
				m_verticalDottedLine=GC.getImage(15);
			}
			catch (Throwable t) {
				return null;
			}
		}

		if (inListBox) {
			// Highlighted copies are made on first list-box use, replacing opaque black; a later
			// caption colour change is not picked up.
			if (m_horizontalDottedLineHighlight == null) {
				Toolkit t = Toolkit.getDefaultToolkit();
				ColorChangeFilter filter=new ColorChangeFilter(Color.black,computeHighlightColor());
				m_horizontalDottedLineHighlight=t.createImage(new FilteredImageSource(m_horizontalDottedLine.getSource(),filter));
				m_verticalDottedLineHighlight=t.createImage(new FilteredImageSource(m_verticalDottedLine.getSource(),filter));
			}
			// The same static array is refilled on every call, so callers must use it before the
			// next call.
			m_dottedLines[0]=m_horizontalDottedLineHighlight;
			m_dottedLines[1]=m_verticalDottedLineHighlight;
		}
		else {
			m_dottedLines[0]=m_horizontalDottedLine;
			m_dottedLines[1]=m_verticalDottedLine;
		}

		return m_dottedLines;
	}

	private static Image [] m_dottedLines=new Image[2];

   public static final void drawTwoToneRect(Graphics graphics, int x, int y, int width, int height, Color topLeft, Color bottomRight)
   {
	// The outline spans x to x+width and y to y+height inclusive; the bottom-right colour is drawn
	// last and owns the shared corners.
	int right  = x + width;
	int bottom = y + height;

	graphics.setColor(topLeft);
	graphics.drawLine(x, y, x, bottom);
	graphics.drawLine(x, y, right, y);
	graphics.setColor(bottomRight);
	graphics.drawLine(x, bottom, right, bottom);
	graphics.drawLine(right, y, right, bottom);
   }

   public static final void drawBezelBox(Graphics graphics, Rectangle r, Color fill, Color topLeft, Color bottomRight)
   {
	drawBezelBox(graphics,r.x,r.y,r.width,r.height,fill,topLeft,bottomRight);
   }

   public static final void drawBezelBox(Graphics graphics, int x, int y, int width, int height, Color fill, Color topLeft, Color bottomRight)
   {
		graphics.setColor(fill);
		graphics.fillRect(x +1, y +1, width -2, height -2);
		drawTwoToneRect(graphics, x, y, width, height, topLeft, bottomRight);
   }

   public static final void drawInsetRect(Graphics graphics, int x, int y, int width, int height)
   {
	// Three rings, each one pixel inside and two smaller than the last, give a sunken frame.
	graphics.setColor(Color.lightGray);
	graphics.drawRect(x, y, width, height);
	drawTwoToneRect(graphics, x + 1, y + 1, width - 2, height - 2, Color.gray, Color.white);
	drawTwoToneRect(graphics, x + 2, y + 2, width - 4, height - 4, Color.black, Color.lightGray);
   }

   public static final int bitsPerPixel()
   {
	return(Toolkit.getDefaultToolkit().getColorModel().getPixelSize());
   }

   public static final Dimension screenSize()
   {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // Only a 320 by 240 screen is reported as 640 by 480; other sizes pass through.
      if( (screenSize.width == 320) && (screenSize.height == 240) )
      {
         screenSize.width = 640;
         screenSize.height = 480;
      }

      return(screenSize);
   }

   public static final int screenResolution()
   {
	return(Toolkit.getDefaultToolkit().getScreenResolution());
   }

   public static final Color OurLightGray1 = new Color(210,210,210);
   public static final Color OurLightGray2 = new Color(224,224,224);

   public static final Color TViewSelectionColor = new Color(115,135,189);

   public static final Color BackgroundColor = new Color(115,115,123);
   public static final Color CloudsColor = new Color(225,235,240); // sky-blue

    public static final String m_defaultFontName = "SansSerif";
    public static final int    m_defaultFontStyle = Font.PLAIN;
    public static final int    m_defaultFontSize = 12;

    /**
     * Static fields initialise in textual order, so the identifier exists before the font instance
     * built from it.
     */
    public static final AgoFontIdentifier m_defaultfontidentifier = new AgoFontIdentifier(GC.m_defaultFontName, GC.m_defaultFontStyle, GC.m_defaultFontSize);
    public static final PvFontInstance    m_defaultfontinstance = new PvFontInstance(GC.m_defaultfontidentifier);
    public static final PvFontManager     m_fontmanager = new PvFontManager();

	private static Image m_horizontalDottedLine;
	private static Image m_verticalDottedLine;
	private static Image m_horizontalDottedLineHighlight;
	private static Image m_verticalDottedLineHighlight;

}
