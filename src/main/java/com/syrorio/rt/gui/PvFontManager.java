/*
 * Keeps one PvFontInstance per AgoFontIdentifier in a Hashtable. Each create overload reduces its
 * arguments to an identifier, and the identifier overload builds and stores a font only when the
 * lookup finds none.
 */
package com.syrorio.rt.gui;

import java.awt.Font;
import java.util.Hashtable;

public class PvFontManager {

    private Hashtable m_fonts;

    public PvFontManager() {
        if (null == m_fonts) {
            m_fonts = new Hashtable();
        }
    }

    public PvFontInstance create(String name, int style, int size) {
        return create(new AgoFontIdentifier(name, style, size));
    }

    public PvFontInstance create(Font font) {
        return create(new AgoFontIdentifier(font.getName(), font.getStyle(), font.getSize()));
    }

    public PvFontInstance create(AgoFontIdentifier fontidentifier) {
        PvFontInstance newfont = null;
        if ((newfont = (PvFontInstance)m_fonts.get(fontidentifier)) == null) {
            newfont = new PvFontInstance(fontidentifier);
            // The stored key is fontidentifier.clone(), not the caller's object.
            m_fonts.put(fontidentifier.clone(), newfont);
        }

        return newfont;
    }
}
