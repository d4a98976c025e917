/*
 * Lays out a label's icon and text inside a view rectangle, shortening the text with "..." until
 * it fits. The component-aware overload maps LEADING and TRAILING to LEFT or RIGHT by the
 * component's orientation, then calls the font-based overload. That overload sizes the icon, has
 * fitText shorten the text, places the text beside, above or below the icon, and shifts both to
 * meet the alignment. Results are written into the caller's iconR and textR, and the shortened
 * text is returned.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.gui.PvFontInstance;

import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Same as SwingUtilities.layoutCompoundLabel plus SwingConstants.TRAILING and
 * SwingConstants.LEADING
 */
public class AgSwingUtilities implements SwingConstants {
    public static String layoutCompoundLabel(JComponent c, PvFontInstance fi, String text, Icon icon, int verticalAlignment,
                                             int horizontalAlignment, int verticalTextPosition,
                                             int horizontalTextPosition, Rectangle viewR, Rectangle iconR, Rectangle textR, 
											 int iconTextGap, int layoutMode)
    {
        boolean orientationIsLeftToRight = true;
		int hTextPos = horizontalTextPosition;
        int hAlign = horizontalAlignment;

        // A null component counts as left-to-right, so LEADING becomes LEFT and TRAILING becomes
        // RIGHT.
        if (c != null) {
            if (!(c.getComponentOrientation().isLeftToRight())) {
                orientationIsLeftToRight = false;
            }
        }

        // Translate LEADING/TRAILING values in horizontalAlignment
        // to LEFT/RIGHT values depending on the components orientation
		switch (horizontalAlignment) {
		case LEADING:
			hAlign = (orientationIsLeftToRight) ? LEFT : RIGHT;
			break;
		case TRAILING:
			hAlign = (orientationIsLeftToRight) ? RIGHT : LEFT;
			break;
		}

		switch (horizontalTextPosition) {
		case LEADING:
			hTextPos = (orientationIsLeftToRight) ? LEFT : RIGHT;
			break;
		case TRAILING:
			hTextPos = (orientationIsLeftToRight) ? RIGHT : LEFT;
			break;
		}

        return layoutCompoundLabel(fi, text, icon, verticalAlignment,
                                   hAlign, verticalTextPosition, hTextPos, viewR,
                                 iconR, textR, iconTextGap, layoutMode);

    }

    public static String layoutCompoundLabel(PvFontInstance fi, String text, Icon icon, int verticalAlignment,
                                             int horizontalAlignment, int verticalTextPosition,
                                             int horizontalTextPosition, Rectangle viewR, Rectangle iconR,
                                             Rectangle textR, int iconTextGap, int layoutMode)
    {
        if (icon != null) {
			iconR.width = icon.getIconWidth();
            iconR.height = icon.getIconHeight();
        } else {
			iconR.height = iconR.width = 0;
        }

	    boolean textIsEmpty = (text == null) || text.equals("");
        /* Unless both text and icon are non-empty, we effectively ignore
         * the value of textIconGap.
         */
        int gap;
		if (textIsEmpty) {
			textR.width = textR.height = 0;
            text = "";
            gap = 0;
        } else {
			gap = (icon == null) ? 0 : iconTextGap;
			int v = horizontalTextPosition;
            int w = 0;
			// Text centered over or under the icon gets the full view width; text beside the icon
			// loses the icon width plus the gap, e.g. 100 - (16 + 4) = 80.
			if (v == CENTER) {
				w = viewR.width;
            } else {
				w = viewR.width - (iconR.width + gap);
            }
			int h = 0;
			if (verticalTextPosition == CENTER) {
				h = viewR.height;
            } else {
				h = viewR.height - (iconR.height + gap);
            }
            // fitText leaves textR's width and height at the size measured for the returned text,
            // and the placement below relies on that.
            text = fitText(fi,text,layoutMode,textR,w,h);
        }
        /* At this point, text has been updated to fit within the 
         * available space.
         */
        if(verticalTextPosition == TOP) {
			// Text beside the icon lines up with the icon's top edge; centered text sits wholly
			// above the icon, separated by the gap.
			if(horizontalTextPosition != CENTER) {
                textR.y = 0;
            } else {
				textR.y = -(textR.height + gap);
            }
        } else if (verticalTextPosition == CENTER) {
			// Centers the text on the icon's middle, e.g. an icon height of 16 and a text height
			// of 12 give y = 8 - 6 = 2.
			textR.y = (iconR.height / 2) - (textR.height / 2);
        } else { // (verticalTextPosition == BOTTOM)
			if(horizontalTextPosition != CENTER) {
                textR.y = iconR.height - textR.height;
            } else {
				textR.y = iconR.height + gap;
            }
        }

        if(horizontalTextPosition == LEFT) {
	    textR.x = -(textR.width + gap);
        } else if(horizontalTextPosition == CENTER) {
	    textR.x = (iconR.width / 2) - (textR.width / 2);
        } else { // (horizontalTextPosition == RIGHT)
	    textR.x = iconR.width + gap;
        }

		// labelR is the union of the icon and text boxes, e.g. icon (0,0,16,16) and text
		// (20,2,40,12) give x 0, width 60, y 0, height 16.
		int labelR_x = Math.min(iconR.x, textR.x);
		int labelR_width = Math.max(iconR.x + iconR.width, textR.x + textR.width) - labelR_x;
		int labelR_y = Math.min(iconR.y, textR.y);
		int labelR_height = Math.max(iconR.y + iconR.height, textR.y + textR.height) - labelR_y;

        int dy;
		if (verticalAlignment == TOP) {
			dy = viewR.y - labelR_y;
		} else if (verticalAlignment == CENTER) {
			dy = (viewR.y + viewR.height / 2) - (labelR_y + labelR_height / 2);
		} else { // (verticalAlignment == BOTTOM)
			dy = (viewR.y + viewR.height) - (labelR_y + labelR_height);
        }

        int dx;
        // Any value other than LEFT or RIGHT is centered.
        if (horizontalAlignment == LEFT) {
            dx = viewR.x - labelR_x;
        } else if (horizontalAlignment == RIGHT) {
            dx = (viewR.x + viewR.width) - (labelR_x + labelR_width);
        } else { // (horizontalAlignment == CENTER)
            dx = (viewR.x + viewR.width / 2) - (labelR_x + labelR_width / 2);
        }

		textR.x += dx;
        textR.y += dy;
		
	    iconR.x += dx;
        iconR.y += dy;

        return text;
    }

    // Binary search for the longest prefix (with "...") that fits; bit 0x20 of layoutMode marks multi-line layout
    private static String fitText(PvFontInstance fi, String text, int layoutMode, Rectangle rect, int maxw, int maxh) {
		// wl is the longest length known to fit and wu the shortest known not to; len + 1 means no
		// failure has been seen yet, and the full text is tried first.
		int i = text.length();
		int wl = 0;
		int wu = i + 1;
		int height;
		// Single-line text is held to one font line; multi-line text may use the whole available
		// height when that is taller.
		if ((layoutMode & 0x20) == 0) {
			height = fi.getHeight();
		} else {
			height = Math.max(fi.getHeight(), maxh);
		}
		while (true) {
			rect.width = maxw;
			rect.height = height;
			String sub = text.substring(0, i);
			if (i < text.length()) {
				sub = sub + "...";
			}
			calculateTextRect(fi, sub, layoutMode, rect);
			if (rect.width <= maxw && rect.height <= height) {
				wl = i;
				// In single-line mode, text that exactly fills the box cannot grow, so the search
				// ends early.
				if (rect.width >= maxw && rect.height >= height)
				{
					if ( (layoutMode & 0x20) == 0) {
						return sub;
					}
				}
			} else {
                // Doesn't fit
				wu = i;
			}
			int next = (wl + wu) / 2;
		    // Stops once the current length fits and no untried length lies between wl and wu,
		    // e.g. for 8 chars: 8 fails, 4 fits, 6 fails, 5 fits, next = (5 + 6) / 2 = 5, so
		    // "abcde..." is returned.
		    if (i == wl &&
                (next == wu || next == wl)) {
				return sub;
			}
			if (next == i) {
				i = wl;
			} else if (wu == 0) {
			    return "";
			} else {
			    i = next;
            }
        }
    }

    /**
     * Zeroes the dimension drawString is to measure and keeps the other as its limit: width for
     * single-line text, height for multi-line.
     */
    private static void calculateTextRect(PvFontInstance fi, String text, int layoutMode, Rectangle rect) {
		//
		// Reset the height or width based on whether we are accumulating width or height
		//
		if ( (layoutMode & 0x20) != 0) {
			rect.height = 0;
	   } else {
			rect.width = 0;
        }

		// 0x80 asks drawString to only compute the text rectangle
		if (rect.width != 0 || rect.height != 0) {
			// If both dimensions are zero, nothing is measured and rect stays 0 by 0.
			fi.drawString(null, null, null, null, text, rect,
					 (layoutMode|0x80));
        }
    }
}
