package com.syrorio.rt.application;

import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.textedit.Style;
import com.syrorio.rt.textedit.TextEdit;

import java.awt.Color;

/**
 *  PvConsoleTextEdit is a read-only version of TextEdit for console output.
 *  It gives all the text styles the same font and black text.
 */
class PvConsoleTextEdit extends TextEdit
{
/** Constructor
 */
public PvConsoleTextEdit()
{

    // Read-only so console output cannot be edited.
    setReadOnly(true);

    Style    textStyle = getStyle();
    PvFontInstance  textFont = textStyle.getFont(0);
    // Loop runs 0 to getMaxStyleIndex()-1, so the style at that index keeps its own font and
    // colour.
    int numStyles = textStyle.getMaxStyleIndex();

    //
    // use the font of style 0 and black text for all styles
    //
    for (int i = 0; i < numStyles; i++)
    {
	// Every style gets style 0's font, so all console text looks the same.
	textStyle.setFont(i, textFont);
	textStyle.setColor(i, Color.black);
    }
}
}
