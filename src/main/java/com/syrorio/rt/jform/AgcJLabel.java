package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgiHelpInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

/** <b>AgcJLabel</b> is a specialized version of <i>JLabel</i>
  * providing additional presentation features (such as shadow and
  * emboss effects, and the ability to word-wrap the text being rendered).
  *
  */
public class AgcJLabel
extends JLabel
implements AgiHelpInfo {
    /** Normal, no-fancy rendering.
      *
      */
    public static final int     STYLE_NORMAL=0;
    
    /** Draw a drop shadow below the label.
      *
      */
    public static final int     STYLE_DROP_SHADOW=1;
    
    /** Emboss label text.
      *
      */
    public static final int     STYLE_EMBOSSED=2;

    /** The label text has changed.
      *
      */
    public static final String  PROPNAME_TEXT="Text";
    
    /** Creates a new <b>AgcJLabel</b> instance.
      *
      */
    public AgcJLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        
        /* Installs the UI that renders the text styles. */
        setUI(new AgoLabelUI());
    }

    /** Creates a new <b>AgcJLabel</b> instance that is horizontally aligned
      * as specified.
      *
      */
    public AgcJLabel(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    /** Creates a new <b>AgcJLabel</b> instance that has text and no image.
      * This defaults to being left aligned.
      *
      */
    public AgcJLabel(String text) {
        this(text, null, LEFT);
    }

    /** Creates a new <b>AgcJLabel</b> instance with no text and the specified
      * image.
      *
      */
    public AgcJLabel(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    /** Creates a new <b>AgcJLabel</b> instance with no text, the specified
      * image and horizontally centered.
      *
      */
    public AgcJLabel(Icon image) {
        this(null, image, CENTER);
    }

    /** Creates a new <b>AgcJLabel</b> instance without the label text or
      * image.  You can then set the label text or image later.
      *
      */
    public AgcJLabel() {
        this("", null, LEFT);
    }

    /** What kind of text style is this label rendering?
      *
      */
    public int getTextStyle() {
        return getAgoLabelUI().getTextStyle();
    }

    /** Defines the rendering style for text being presented by this label.
      *
      */
    public void setTextStyle(int style) {
        getAgoLabelUI().setTextStyle(style);
        repaint();
    }

    /** What color is used for rendering drop shadows?
      *
      */
    public Color getTextShadowColor() {
        return getAgoLabelUI().getTextShadowColor();
    }

    /** Defines the color to use when rendering drop shadows.
      *
      */
    public void setTextShadowColor(Color c) {
        getAgoLabelUI().setTextShadowColor(c);
        repaint();
    }

    /** What color is used for rendering text highlights?
      *
      */
    public Color getTextHighlightColor() {
        return getAgoLabelUI().getTextHighlightColor();
    }

    /** Defines the color to use when rendering text highlights.
      *
      */
    public void setTextHighlightColor(Color c) {
        getAgoLabelUI().setTextHighlightColor(c);
        repaint();
    }

    /** Returns a boolean which indicates whether or not the label is on wordWrap.
      *
      */
    public boolean getWordWrap() {
        return getAgoLabelUI().getWordWrap();
    }

   /** Sets the wordWrap for the label.
      *
      * @param wordWrap word wrap to set this label to.
      */
    public void setWordWrap(boolean wordWrap) {
        getAgoLabelUI().setWordWrap(wordWrap);
        repaint();
    }
    
    private AgoLabelUI getAgoLabelUI() {
        return (AgoLabelUI)getUI();
    }
    
    /** Defines the text being displayed.
      *
      */
    public void setText(String text) {
        // The superclass text is set first; m_text then tracks the last text given so Text fires
        // only on a real change.
        super.setText(text);

        String oldText = m_text;
        
        m_text = text;
        
        // The same reference, including both null, means no change; otherwise a null on either
        // side or unequal strings fires Text.
        if(oldText == m_text)
            return;
    
        // A switch between null and "" counts as a change here, because only null-ness and equals
        // decide.
        if(oldText == null || m_text == null || !oldText.equals(m_text)) {
            firePropertyChange(PROPNAME_TEXT, oldText, m_text);  
        }
    }

    public String getHelpInfo() {
        return m_helpString;
    }

    public void setHelpInfo(String helpInfo) {
        m_helpString = helpInfo;
    }
    
    public String getHelpString() {
        return m_helpString;
    }
    
    private String m_helpString;
    
    
    private String m_text;
}
