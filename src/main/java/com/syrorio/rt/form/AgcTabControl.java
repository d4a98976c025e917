/*
 * A tab control that keeps one pane per tab and shows only the selected pane. The pane containers
 * live in m_multiPanel, and the parallel lists m_tabNames, m_tabImages and the m_tabWidths array
 * hold tab data, where index i in each refers to pane i. Tab height and widths are derived from
 * the font metrics and image sizes. m_firstVisibleTab names the leftmost drawn tab, and a spinner
 * that appears when the tabs overflow moves it. A press on the strip maps through getTabFromPoint
 * to setCurrentPane, which scrolls the strip so the selection is visible and fires PANE_CHANGED.
 * Mouse events from the panes are re-sent as this control's own events.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * The Control that displays a group of panes with tabs.  AgcTabControl is a
 * container that can display, at any given time, one pane and the tabs to
 * activate the panes.  A runtime user can move between pane views by clicking
 * on the pane's tab.<p>
 *
 * Each pane can contain child components (Controls and/or Containers).
 */
public class AgcTabControl extends PvBaseContainer
    implements AgiDesignEventFilter, AgiValueChangingListener,
               MouseListener, MouseMotionListener {
    /**
     * Ids passed to firePrivateEvent. PANE_CHANGED carries an int[2] holding {old pane, new pane},
     * while PANE_ADDED and PANE_REMOVED carry the pane index from Misc.getInteger.
     */
    public static final int PANE_CHANGED = 1;
    public static final int PANE_ADDED   = 2;
    public static final int PANE_REMOVED = 3;

    /**
     * The spinner's two buttons sit side by side at the right end of the tab strip, so it is 2 *
     * 16 = 32 pixels wide.
     */
    private static final int SCROLLER_WIDTH  = 16;
    private static final int SCROLLER_HEIGHT = 16;

    /**
     * Padding added to each tab's measured text width; the image padding is added only when the
     * image width is already known.
     */
    private static final int EXTRA_TEXT_SPACE = 20;
    private static final int EXTRA_IMAGE_SPACE = 12;

    /**
     * Set by setFont and read by every size and text computation, so setFont must run before
     * computeTabHeight or computeTabWidths is used.
     */
    private FontMetrics    m_FM;
    /**
     * Hidden unless scrollersOn finds that the tabs overflow; m_scrollerpos is its left x, and
     * filterMouseDownEvent treats presses right of it as spinner presses.
     */
    private AgcSpinner     m_scrollers;
    private int            m_scrollerpos;

    /**
     * m_tabWidths[i] is the unpadded strip width of tab i and m_tabWidthsTotal their sum;
     * m_recomputeTabWidths is set when an image width was still unknown (negative), so clientPaint
     * measures again.
     */
    private PvMultiPanelHelper  m_multiPanel;
    private int[]          m_tabWidths;
    private int            m_tabHeight;
    private int            m_tabWidthsTotal;
    private boolean        m_recomputeTabWidths;
    private int            m_firstVisibleTab;
    private Vector         m_tabNames;
    private Vector         m_tabImages;
    private Color          m_highlightColor;
    private Color          m_shadowColor;
    private Color          m_darkShadowColor;
    private Color          m_inactiveTabColor;
    private Color          m_foregroundColor;
    private Image          m_tabBackgroundImage;
    /**
     * When true, drawControlArea leaves out the outer shadow lines and the left highlight; nothing
     * here sets it back to false.
     */
    private boolean        m_noShading;

    public AgcTabControl(String name, int left, int top,
                        int width, int height) {
        // Runs the no-argument constructor first, so the pane helper, spinner and font exist
        // before init places the control.
        this();
        super.init(name, left, top, width, height);
        setForeground(Color.black);
    }
    
    public AgcTabControl() {
        setTransparent(true);
        // Created before setFont so computeTabHeight and computeTabWidths take their full
        // branches; both fall back to an empty tab set while m_multiPanel is still null.
        m_multiPanel = new PvMultiPanelHelper(this);
        m_tabNames = new Vector();
        m_tabImages = new Vector();
        m_tabWidths = new int[0];
        m_firstVisibleTab = 0;
                
        m_scrollers = new AgcSpinner(false);
        m_scrollers.setVisible(false);
        m_scrollers.addAgiValueChangingListener(this);
        // The spinner is a real child of this container, and its value-changing events come back
        // to valueChanging to scroll the strip.
        this.add(m_scrollers);

        setFont(GC.getDefaultFontInstance());
        setColors(Color.lightGray, Color.white, Color.gray, Color.black, Color.lightGray);
    }

    //-  Events: PANE_CHANGED, PANE_ADDED, PANE_REMOVED
    ////////////////////////////////////////////////
    private AgoPrivateSupport m_privatesupport =
        new AgoPrivateSupport(this);  

    /**
     * Adds a new listener to my private list.
     * 
     * @param l The listener to be added.
     * @see #removeAgiPrivateListener(AgiPrivateListener) 
     **/
    public void addAgiPrivateListener(AgiPrivateListener l) {
        m_privatesupport.addPrivateListener(l);
    }
    
    /**
     * Removes a listener from my private list.
     * 
     * @param l The listener to be removed.
     * @see #addAgiPrivateListener(AgiPrivateListener) 
     **/
    public void removeAgiPrivateListener(AgiPrivateListener l) {
        m_privatesupport.removePrivateListener(l);
    }

    /**
     * Fires a private event.
     *
     * @param id The id of the event you want to generate.
     * @param arg Arguments for the event.
     **/
    public boolean firePrivateEvent(int id, Object arg) {
        return m_privatesupport.firePrivateEvent(id, arg);
    }

    //-  Panes
    ////////////////////////////////////////////////

    /**
     * Add a new, empty pane with the given name and Image.<p>
     * 
     * If the width of the image is not known yet, the tab widths are
     * computed again at the next repaint.
     */
    public void addPane(String name, Image image) {
        PvBaseContainer panel;

        // A null name becomes an empty string, so stringWidth and drawString always receive a
        // string.
        if (name == null) {
            name = "";
        }
        if (image != null) {
            AtImageHelper.waitForSize(image, this);
        }

        // The pane is added before the name and image are appended, and all three happen before
        // the size computations. computeTabHeight and computeTabWidths loop over the pane count
        // and index into both lists, so the counts must already match.
        panel = m_multiPanel.addPane();
        // This control listens to each pane so that pane mouse events can be re-dispatched as its
        // own; removePane detaches the same listeners.
        panel.addMouseListener(this);
        panel.addMouseMotionListener(this);

        m_tabNames.addElement(name);
        m_tabImages.addElement(image);

        computeTabHeight();
        computeTabWidths();
        // The new pane is always last, so its index is the count minus one.
        paneAdded(m_multiPanel.getPaneCount() - 1);
        enableScrollers();
        invalidateTabArea();
    }

    /** Add a new, empty pane with the given name.
     */
    public void addPane(String name) {
        addPane(name, null);
    }

    public void removePane(int pane) {
        // Throws IndexOutOfBoundsException for any index outside 0 to count - 1.
        checkPaneIndex(pane);
        
        PvBaseContainer panel = m_multiPanel.removePane(pane);
        panel.removeMouseListener(this);
        panel.removeMouseMotionListener(this);

        m_tabNames.removeElementAt(pane);
        m_tabImages.removeElementAt(pane);
        computeTabHeight();
        computeTabWidths();
        // Removal can leave m_firstVisibleTab past the end. For example, with 3 panes and first
        // visible 2, removing pane 2 leaves the loop in lastVisibleTab with no tab to check, so it
        // returns -1 and the strip restarts at 0.
        if (lastVisibleTab() < 0) {
            m_firstVisibleTab = 0;
        }
        paneRemoved(pane);
        enableScrollers();
        invalidateTabArea();
    }

    /**
     * This returns the number of panes (tabs) in the control
     **/
    public int getPaneCount() {
        return(m_multiPanel.getPaneCount());
    }

    public void setPaneCount(int paneCount, String paneName) {
        // The tail is trimmed by removing index paneCount repeatedly. New panes are named paneName
        // plus their index, so going from 1 to 3 panes with "Tab" adds "Tab1" and "Tab2".
        if (paneCount < 0) {
            throw(new IndexOutOfBoundsException());
        }
        while (getPaneCount() > paneCount) {
            removePane(paneCount);
        }
        while (getPaneCount() < paneCount) {
            addPane(paneName + getPaneCount());
        }
    }

    /** Get the name of the given pane (tab).
     */
    public String getPaneName(int pane) {
        checkPaneIndex(pane);
        return((String)m_tabNames.elementAt(pane));
    }

    /** Set the label on the tab of the given pane.
     */
    public void setPaneName(int pane, String name) {
        checkPaneIndex(pane);
        // Only the widths are recomputed, because the tab height depends on the font and the
        // images, not on the text.
        m_tabNames.setElementAt(name, pane);
        invalidateTabArea();
        computeTabWidths();
    }

    /** Get the image on the tab of the given pane.
     */
    public Image getPaneImage(int pane) {
        checkPaneIndex(pane);
        return((Image)m_tabImages.elementAt(pane));
    }

    /** Set the image on the tab of the given pane.
     */
    public void setPaneImage(int pane, Image image) {
        checkPaneIndex(pane);
        AtImageHelper.waitForSize(image, this);
        m_tabImages.setElementAt(image, pane);
        invalidateTabArea();
        // A taller image can raise the tab height, so the height is recomputed along with the
        // widths.
        computeTabHeight();
        computeTabWidths();
    }

    /** Get the height of the tabs.
     */
    public int getTabHeight() {
        return(m_tabHeight);
    }
    
    //-  Container
    ////////////////////////////////////////////////

    public void addControl(int paneIndex, Component control) {
        addControlAt(paneIndex, control, -1);
    }

    public void addControl(int paneIndex, Component control,
                           Object constraints) {
        addControlAt(paneIndex, control, -1, constraints);
    }

    public void addControlAt(Component control, int zPos) {
        addControlAt(getCurrentPane(), control, zPos);
    }

    /**
     * Adds a control to the specific pane.
     */
    public void addControlAt(int paneIndex, Component control,
                             int zPos) {
        addControlAt(paneIndex, control, zPos, null);
    }

    public void addControlAt(int numPane, Component control, int zPos,
                             Object constraints) {
        getCurrentPane();
        
        // Validates the target pane before handing the control to the helper with its layout
        // constraints.
        checkPaneIndex(numPane);

        m_multiPanel.addControl(numPane, control, constraints);
    }

    public void removeControl(int paneIndex, Component control) {
        // A negative index means the pane is searched for with findPane; if the control is in no
        // pane, nothing is removed.
        if (paneIndex < 0) {
            paneIndex = m_multiPanel.findPane(control);
        }
        if (paneIndex >= 0) {
            m_multiPanel.removeControl(paneIndex, control);
        }
    }

    public Component getControl(int paneIndex, int controlIndex) {
        checkPaneIndex(paneIndex);
        return(m_multiPanel.getControl(paneIndex, controlIndex));
    }

    public int getControlCount(int paneIndex) {
        checkPaneIndex(paneIndex);
        return(m_multiPanel.getControlCount(paneIndex));
    }

    public void setDesignMode(boolean designMode) {
        super.setDesignMode(designMode);
        m_multiPanel.setDesignMode(designMode);
    }

    public void addControl(Component control) {
        addControl(getCurrentPane(), control);
    }

    public void removeControl(Component control) {
        removeControl(-1, control);
    }


    public void setCurrentPane(int pane) {
        // Selecting the pane that is already current does nothing and fires no event.
        checkPaneIndex(pane);
        
        int curPane = m_multiPanel.getCurrentPane();
        if (pane != curPane) {
            m_multiPanel.setCurrentPane(pane);
            // The strip scrolls left so a newly selected tab lying before m_firstVisibleTab
            // becomes the first one drawn.
            if (m_multiPanel.getCurrentPane() < m_firstVisibleTab) {
                m_firstVisibleTab = m_multiPanel.getCurrentPane();
            }
            // The strip scrolls right one tab at a time until the selected tab fits, measured with
            // its enlarged selected rectangle. Example: width 300 with scrollers gives rightEdge
            // 262 and tabs 100 wide. Selecting tab 3 from first 0 fails at first 1 (x 200, end
            // 304) and stops at first 2 (x 100, end 204).
            while (m_multiPanel.getCurrentPane() > lastVisibleTab() &&
                   m_firstVisibleTab < m_multiPanel.getPaneCount() - 1) {
                m_firstVisibleTab++;
            }
            enableScrollers();
            invalidateTabArea();
            paneChanged(curPane, pane);
        }
    }

    public int getCurrentPane() {
        return(m_multiPanel.getCurrentPane());
    }

    public void setFontIdentifier(AgoFontIdentifier myfont) {
        // Converts the identifier through the font manager and then goes through setFont, so the
        // metrics and tab sizes are refreshed.
        setFont(GC.getFontManager().create(myfont));
    }
    
    public AgoFontIdentifier getFontIdentifier() {
        return(new AgoFontIdentifier(getFont()));
    }
    
    //-  Colors
    ////////////////////////////////////////////////

    public void setColors(Color backgroundColor, Color highlightColor,
                          Color shadowColor, Color darkShadowColor,
                          Color inactiveTabColor) {
        // The background goes through the overriding setBackgroundColor; the other four colors are
        // used only by the drawing routines below.
        setBackgroundColor(backgroundColor);
        m_highlightColor = highlightColor;
        m_shadowColor = shadowColor;
        m_darkShadowColor = darkShadowColor;
        m_inactiveTabColor = inactiveTabColor;
        
        AtHelper.addDamageRect(this);
    }

    public void setForeground(Color foregroundColor) {
        // Kept in this control's own field and returned by getForeground. drawOneTab uses it only
        // for tab text while the control is enabled.
        m_foregroundColor = foregroundColor;
        AtHelper.addDamageRect(this);
    }

    public Color getForeground() {
        return(m_foregroundColor);
    }

    public void setBackgroundColor(Color backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        AtHelper.addDamageRect(this);
    }

    public void setHighlightColor(Color highlightColor) {
        m_highlightColor = highlightColor;
        AtHelper.addDamageRect(this);
    }
    
    public void setShadowColor(Color shadowColor) {
        m_shadowColor = shadowColor;
        AtHelper.addDamageRect(this);
    }

    public void setDarkShadowColor(Color darkShadowColor) {
        m_darkShadowColor = darkShadowColor;
        AtHelper.addDamageRect(this);
    }

    public void setInactiveTabColor(Color inactiveTabColor) {
        m_inactiveTabColor = inactiveTabColor;
        AtHelper.addDamageRect(this);
    }

    public Color getHighlightColor() {
        return(m_highlightColor);
    }
    
    public Color getShadowColor() {
        return(m_shadowColor);
    }

    public Color getDarkShadowColor() {
        return(m_darkShadowColor);
    }

    public Color getInactiveTabColor() {
        return(m_inactiveTabColor);
    }

    //-  Background Images
    ////////////////////////////////////////////////

    public void setBackgroundImage(Image image) {
        // Tiled over the pane area and over each tab's face when it is non-null.
        m_tabBackgroundImage = image;
        AtHelper.addDamageRect(this);
    }

    public Image getBackgroundImage() {
        return(m_tabBackgroundImage);
    }

    public void setNoShading() {
        // Takes effect at the next paint, because no damage is queued here.
        m_noShading = true;
    }
    
    //-  Property Offset
    ////////////////////////////////////////////////

    /**
     * Returns the offset of the property portion of the component.
     *
     * @return Always (0, 0).
     */
    public Point getPropertyOffset() {
        return(new Point(0,0));
    }
 
    //-  Control Area
    ////////////////////////////////////////////////

    /**
     * Returns the bounds of the pane area, below the tabs.
     **/
    public Rectangle getControlArea() {
	// The bounds of the pane container as last set by doLayout.
	return(m_multiPanel.getBounds());
    }

    //-  Private Routines
    ////////////////////////////////////////////////

    void paneChanged(int oldPane, int newPane) {
        int[] panes = new int[2];
        panes[0] = oldPane;
        panes[1] = newPane;
        firePrivateEvent(PANE_CHANGED, panes);
    }

    void paneAdded(int pane) {
        firePrivateEvent(PANE_ADDED, Misc.getInteger(pane));
    }

    void paneRemoved(int pane) {
        firePrivateEvent(PANE_REMOVED, Misc.getInteger(pane));
    }

    private void checkPaneIndex(int numPane) {
        // With zero panes every index is rejected.
        if (numPane < 0 || numPane >= getPaneCount()){
            throw(new IndexOutOfBoundsException());
        }
    }

    
    
    //-  Repaint and Layout Routines
    ////////////////////////////////////////////////

    public void doLayout() {
        int w = getWidth();
        int h = getHeight();

        // The spinner is right-aligned. With width 300, m_scrollerpos is 268, and with a tab
        // height of 27 its top is at 27 - 16 - 2 = 9.
        m_scrollerpos = (w - SCROLLER_WIDTH * 2);
        // The pane container starts one row above the tab-strip bottom and is inset for the right
        // and bottom shading drawn by drawControlArea.
        m_multiPanel.setBounds(1, m_tabHeight - 1, w - 3, h - m_tabHeight - 1);
        m_scrollers.setBounds(m_scrollerpos, m_tabHeight - SCROLLER_HEIGHT - 2,
                              SCROLLER_WIDTH * 2, SCROLLER_HEIGHT);

        // The widths are recomputed against the new width, because whether scrollers are needed
        // depends on it. The strip resets to the first tab when they are not.
        computeTabWidths();
        if (!scrollersOn() && m_firstVisibleTab != 0) {
            m_firstVisibleTab = 0;
        }
        enableScrollers();
    }

    public void setLayout(LayoutManager layout) {
        // this method is called early in the construction stages, when m_multiPanel is null
        super.setLayout(null);
        if (m_multiPanel != null) {
            m_multiPanel.setLayout(layout);;
        }
    }

    public void setToolTipText(String toolTipText) {
        super.setToolTipText(toolTipText);
        // The pane container gets the same tip text as the control.
        m_multiPanel.setToolTipText(toolTipText);
    }

    public void setFont(Font font) {
        super.setFont(font);
        // Both tab height and widths come from these metrics, so both are recomputed on every font
        // change.
        m_FM = Toolkit.getDefaultToolkit().getFontMetrics(font);
        computeTabHeight();
        computeTabWidths();
        AtHelper.addDamageRect(this);
    }
    
    private void computeTabHeight() {
        int h;
        int i;
        int count;
        Image image;

        // Base height is the font height plus leading plus 11. Example: height 15 and leading 1
        // give 27; a 32-pixel image raises it to 36. An unknown image height (-1) loses the max
        // and is ignored.
        h = m_FM.getHeight() + m_FM.getLeading() + 11;
        if (m_multiPanel == null) {
            m_tabHeight = h;
        } else {
            count = m_multiPanel.getPaneCount();

            for (i = 0; i < count; i++) {
                image = (Image)m_tabImages.elementAt(i);
                if (image != null) {
                    h = Math.max(h, image.getHeight(this) + 4);
                }
            }
            m_tabHeight = h;
        }
    }
    
    private void computeTabWidths() {
        if (m_multiPanel == null) {
            m_tabWidths = new int[0];
            m_tabWidthsTotal = 0;
        } else {
            int i, count, imageWidth;
            String name;
            Image image;

            m_recomputeTabWidths = false;
            count = m_multiPanel.getPaneCount();
            // The array is reallocated only when the pane count changed; otherwise it is
            // overwritten in place.
            if (m_tabWidths.length != count) {
                m_tabWidths = new int[count];
            }
            m_tabWidthsTotal = 0;
            for (i = 0; i < count; i++) {
                name = (String)m_tabNames.elementAt(i);
                // Example: text 60 wide gives 80. A 16-pixel image adds 16 + 12 for a tab of 108.
                // A negative image width adds nothing but flags another measurement at paint time.
                m_tabWidths[i] = m_FM.stringWidth(name) + EXTRA_TEXT_SPACE;
                image = (Image)m_tabImages.elementAt(i);
                if (image != null) {
                    imageWidth = image.getWidth(this);
                    if (imageWidth < 0) {
                        m_recomputeTabWidths = true;
                    } else {
                        m_tabWidths[i] += imageWidth + EXTRA_IMAGE_SPACE;
                    }
                }
                m_tabWidthsTotal += m_tabWidths[i];
            }
            // When everything fits, no tab may stay scrolled off the left.
            if (!scrollersOn()) {
                m_firstVisibleTab = 0;
            }
            enableScrollers();
        }
    }
    
    public void clientPaint(Graphics g, Rectangle damaged) {
        // Image widths that were unknown when the tabs were added are measured again here before
        // anything is drawn.
        if (m_recomputeTabWidths) {
            computeTabWidths();
        }
        drawControlArea(g, damaged);
        drawTabs(g, damaged);
        super.clientPaint(g, damaged);  
    }    

    private void drawControlArea(Graphics g, Rectangle damaged) {
        Rectangle s;
        
        s = bounds();
        
        g.setColor(getBackgroundColor());
        // Fills from one row above the tab strip's bottom, so the pane area meets the tabs without
        // a gap.
        g.fillRect(0, m_tabHeight - 1, s.width, s.height - m_tabHeight + 1);
        if (m_tabBackgroundImage != null) {
            AtImageHelper.drawTiledImage(g, m_tabBackgroundImage, 0, m_tabHeight - 1, 
                    s.width, s.height - m_tabHeight + 1, null, this);
        }
        
        if (!m_noShading) {
            g.setColor(m_darkShadowColor);
            g.drawLine(0, s.height - 1, s.width, s.height - 1);
            g.drawLine(s.width - 1, m_tabHeight - 1, s.width - 1, s.height);
            g.setColor(m_shadowColor);
            g.drawLine(1, s.height - 2, s.width - 2, s.height - 2);
            g.drawLine(s.width - 2, m_tabHeight - 2, s.width - 2, s.height - 2);
            g.drawLine(0, s.height - 1, 0, s.height - 1);
        } 

        g.setColor(m_highlightColor);
        if (!m_noShading) {
            g.drawLine(0, m_tabHeight - 1, 0, s.height - 2);
        }
        // The top edge of the pane area. Non-selected tabs stop above it, while the selected tab's
        // fill, running from row 1 to tabHeight - 2, covers it, so the selected tab appears joined
        // to its pane.
        g.drawLine(1, m_tabHeight - 2, s.width - 2, m_tabHeight - 2);
        
    }
    
    private void drawTabs(Graphics g, Rectangle damaged) {
        int i;

        g.setFont(getFont());
        // Non-selected tabs are drawn first and the selected one last, so its larger rectangle
        // overlaps its neighbours. Tabs before m_firstVisibleTab are skipped.
        for (i = m_firstVisibleTab; i < m_multiPanel.getPaneCount(); i++) {
            if (i != m_multiPanel.getCurrentPane()) {
                drawOneTab(g, i, damaged);
            }
        }
        if (m_multiPanel.getPaneCount() > 0) {
            drawOneTab(g, m_multiPanel.getCurrentPane(), damaged);
        }
    }

    private int lastVisibleTab() {
        int i, r;
        Rectangle tabRect;

        r = rightEdge();
        // Scans from the last tab downward and returns the highest index whose rectangle lies
        // wholly between 0 and rightEdge, or -1 when none does.
        for (i = m_multiPanel.getPaneCount() - 1; i >= m_firstVisibleTab; i--) {
            tabRect = getTabRect(i);
            if (tabRect.x >= 0 && tabRect.x + tabRect.width <= r) {
                return(i);
            }
        }
        return(-1);
    }

    private int rightEdge() {
        int r;
        
        r = getWidth();
        if (scrollersOn()) {
            // Reserves the spinner's 32 pixels plus 6 more, so a width of 300 leaves 262 for tabs.
            r -= 2 * SCROLLER_WIDTH + 6;                
        }
        return(r);
    }

    /**
     * Returns true if the scrollers should be shown, and updates their
     * visibility accordingly.
     */
    private boolean scrollersOn() {
        boolean on;

        // Needed only when the summed widths reach the width minus 3, there are at least two
        // panes, and the control has a width. Callers such as rightEdge and computeTabWidths rely
        // on its side effect of showing or hiding the spinner.
        on = (m_tabWidthsTotal >= getWidth() - 3) &&
            (m_multiPanel.getPaneCount() > 1) && getWidth() > 0;
        if (on != m_scrollers.isVisible()) {
            m_scrollers.setVisible(on);
        }
        return(on);
    }
    
    private void enableScrollers() {
        boolean leftScrollerIsEnabled;
        boolean rightScrollerIsEnabled;
        
        // Left is enabled while any tab is scrolled off the left; right is enabled while the last
        // tab is not wholly shown.
        leftScrollerIsEnabled = m_firstVisibleTab != 0;
        rightScrollerIsEnabled = lastVisibleTab() < m_multiPanel.getPaneCount() -1;
        m_scrollers.enableButtons(leftScrollerIsEnabled, rightScrollerIsEnabled);
    }
    
    // Returns the bounding box of the given tab in the same coordinate system that
    // drawOneTab draws, based on (0, 0) of the control rather than of m_multiPanel.
    // The selected tab is drawn slightly larger than the others.
    private Rectangle getTabRect(int tab) {
        int x, y, width, height;
        
        // Example: position 100, width 80 and tab height 27 give (102, 2, 80, 23); when selected,
        // (100, 0, 84, 26).
        x = getTabPosition(tab) + 2;
        y = 2;
        width = m_tabWidths[tab];
        height = m_tabHeight - 4;

        if (tab == m_multiPanel.getCurrentPane()) {
            x -= 2;
            y -= 2;
            width += 4;
            height += 3;
        }
        return(new Rectangle(x, y, width, height));
    }
    
    private int getTabPosition(int tab) {
        int i, x;

        // A tab scrolled off the left gets a far negative x, so the x >= 0 test in lastVisibleTab
        // and the visibility test in drawOneTab both reject it.
        if (tab < m_firstVisibleTab) {
            return(-10000);
        } else {
            x = 0;
            for (i = m_firstVisibleTab; i < tab; i++) {
                x += m_tabWidths[i];
            }
            return(x);
        }
    }
    
    private void drawOneTab(Graphics origG, int i, Rectangle damaged) {
        Rectangle r;
        int           k;
        int           x, y, width, height, clipWidth, rightEdge;
        boolean       isSelectedTab;
        String        text;
        Image         image;
        int           imageWidth, imageHeight, stringWidth;
        int           textX, textY;
        int           imageX, imageY;
        Graphics      g;

        r = getTabRect(i);
        rightEdge = rightEdge();
        // The tab is skipped when it ends before 0 or starts fewer than 6 pixels before rightEdge.
        if (r.x + r.width < 0 || r.x + 6 > rightEdge) {
            // too far left or too far right to be visible, draw nothing
            return;
        }

        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        
        // A tab crossing rightEdge is clipped 3 pixels short of it, leaving the columns for the
        // zigzag. Example: x 200, width 100, rightEdge 262 gives a clip width of 59.
        clipWidth = (x + width > rightEdge) ? (rightEdge - x - 2 - 1) : width;
        
        isSelectedTab = i == m_multiPanel.getCurrentPane();
        // Drawing uses a copy of the graphics, so the clip never reaches the caller; each copy is
        // disposed.
        g = origG.create();
        g.setClip(x, y, clipWidth, height + 1);	
        if (isSelectedTab) {            
            g.setColor(getBackgroundColor());
        } else {
            g.setColor(m_inactiveTabColor);
        }
        g.fillRect(x + 1, y + 1, width - 2, height - 1);		

        if (m_tabBackgroundImage != null) {    
            AtImageHelper.drawTiledImage(g, m_tabBackgroundImage, x + 1, y + 1, 
                width - 2, height - (isSelectedTab ? 0 : 1), null, this);
        }

        g.setColor(m_highlightColor);
        g.drawLine(x, y + 2, x, y + height - 1);
        g.drawLine(x + 2, y, x + width - 3, y);
        g.drawLine(x + 1, y + 1, x + 1, y + 1);

        g.setColor(m_shadowColor);
        g.drawLine(x + width  - 2, y + 1, x + width - 2, y + height - 1);
        g.setColor(m_darkShadowColor);
        g.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 1);

        text = (String)m_tabNames.elementAt(i);
        image = (Image)m_tabImages.elementAt(i);
        imageWidth = 0;
        imageHeight = 0;
        if (image != null) {
            imageWidth = image.getWidth(this) + EXTRA_IMAGE_SPACE;
            imageHeight = image.getHeight(this);
        }
	
        stringWidth = m_FM.stringWidth(text);
        // imageWidth includes the 12-pixel gap, so image, gap and text are centred as one block.
        // Example: x 0, width 108, text 60, image 16 gives text at 38 and image at 10, leaving a
        // 10-pixel margin on each side.
        textX = x + (width - stringWidth + imageWidth) / 2;
        textY = y + m_FM.getAscent() + m_FM.getLeading() + 4;
        imageX = textX - imageWidth;
        // The image is centred in the full tab height, independent of y, so it does not move when
        // the tab becomes selected.
        imageY = Math.max(2, (m_tabHeight - imageHeight) / 2);

        if (image != null) {
            g.drawImage(image, imageX, imageY, this);
        }
        if (isEnabled()) {
            g.setColor(m_foregroundColor);
        } else {
            // A disabled control draws its tab text in fixed gray, whatever the foreground color.
            g.setColor(Color.gray);
        }
        g.drawString(text, textX, textY);

        if (x + width > rightEdge) {
            g.dispose();
            // A fresh copy is clipped up to rightEdge itself, because the first clip stopped 3
            // pixels short of the zigzag columns.
            g = origG.create();
            g.setClip(x, y, rightEdge - x, height);	
            /**
             * Draws a statically sized zigzag edge onto the right edge of the cut-off
             * tab to signal that there are tabs that can be scrolled to.  Loops down
             * the control at 12 pixel intervals, taking care to use the correct
             * colors for active and inactive tabs.
             */
            for (k = 0; k <= m_tabHeight; k += 12) {
                if (isSelectedTab) {
                    g.setColor(getBackgroundColor());
                } else {
                    g.setColor(m_inactiveTabColor);
                }
                g.drawLine(rightEdge - 3, k, rightEdge - 3, k + 11);
                g.drawLine(rightEdge - 2, k + 3, rightEdge - 2, k + 5);
                if (m_tabBackgroundImage != null) {    
                    AtImageHelper.drawTiledImage(g, m_tabBackgroundImage, 
                        rightEdge - 3, k, 1, 11, null, this);
                    AtImageHelper.drawTiledImage(g, m_tabBackgroundImage, 
                        rightEdge - 2, k + 3, 1, 3, null, this);
                }

                g.setColor(m_shadowColor);
                g.drawLine(rightEdge - 2, k, rightEdge - 2, k + 2);
                g.drawLine(rightEdge - 1, k + 3, rightEdge - 1, k + 5);
                g.drawLine(rightEdge - 2, k + 6, rightEdge - 2, k + 8);
                g.drawLine(rightEdge - 3, k + 9, rightEdge - 3, k + 11);
            }
                
            /**
             * Draws the highlight color on the top pixel of the cut-off edge.
             */
            g.setColor(m_highlightColor);
            g.drawLine(rightEdge - 3, y, rightEdge - 3, y);
        }
        g.dispose();
    }

    public void setBackgroundImageMode(int mode) {
        // Only mode 2 is accepted and any other value throws; drawing always tiles through
        // drawTiledImage.
        if (mode != 2) {
            throw(new RuntimeException("Only BGIMAGE_DRAW_TILED supported."));
        }
    }

    public int getBackgroundImageMode() {
        return(2);
    }

    //-  AgiValueChangingListener callback
    ////////////////////////////////////////////////

    public void valueChanging(AgoPropertyChangeEvent event) {
        int dir;
        
        // The spinner reports a direction. Positive scrolls one tab left, negative one tab right,
        // and zero is ignored. The index is not range-checked here; enableScrollers then updates
        // which buttons are enabled.
        dir = ((Integer)event.getNewValue()).intValue();
        if (dir == 0) {
            return;
        }
        if (dir > 0) {
            m_firstVisibleTab--;
        } else {
            m_firstVisibleTab++;
        }
        enableScrollers();
        invalidateTabArea();
    }

    //-  AgiDesignEventFilter callback
    ///////////////////////////////////////////////

    public int filterMouseDownEvent(int x, int y, int modifiers, int clickCount) {
        int nextTab;

        // Presses below the strip give 1 and presses right of the spinner's x give 3. A press on
        // the strip that hits no tab gives 2, and one on a tab selects it and gives 1.
        if (y > m_tabHeight) {
            return(1);
        }
        if (x > m_scrollerpos) {
            return(3);
        }
        nextTab = getTabFromPoint(x, y);
        if (nextTab < 0) {
            return(2);
        } else if (m_multiPanel.getCurrentPane() != nextTab) {
            setCurrentPane(nextTab);
        }
        return(1);
    }

    public void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // The tab switches before the base class dispatches the press, so its listeners see
            // the new pane already current.
            setTabFromEvent(e);
        }
        super.processMouseEvent(e);
    }
    
    private boolean setTabFromEvent(MouseEvent e) {
        int tab;
        
        // A disabled control ignores presses on its tabs.
        if (!isEnabled()) {
            return(false);
        }
        tab = getTabFromPoint(e.getX(), e.getY());
        if (tab >= 0) {
            setCurrentPane(tab);
            return(true);
        } 
        return(false);
    }

    private int getTabFromPoint(int x, int y) {
        int i, count, position;

        // Hit testing uses the plain widths starting at x 0. Example: widths 80 and 100 put x 80
        // in tab 1, since 80 <= 80 < 180. Points past rightEdge hit nothing even over a clipped
        // tab.
        if (y > m_tabHeight || x < 0 || x > rightEdge()) {
            return(-1);
        }
        count = m_multiPanel.getPaneCount();
        position = 0;
        for (i = m_firstVisibleTab; i < count; i++) {
            if (position <= x && position + m_tabWidths[i] > x) {
                return(i);
            }
            position += m_tabWidths[i];
        }
        return(-1);
    }
    
    private void invalidateTabArea() {
        // Damages only the tab strip, down to one row above its bottom, leaving the pane area
        // alone.
        AtHelper.addDamageRect(this, 0, 0, getWidth(), m_tabHeight - 1);
    }

    public void setEnabled(boolean enabled) {
        // The spinner follows the enabled state, and the strip is redrawn so the text switches
        // color.
        super.setEnabled(enabled);
        m_scrollers.setEnabled(enabled);
        invalidateTabArea();
    }
    
    //-  Internal Interface
    ////////////////////////////////////////////////

    int _getFirstVisible() {
        return(m_firstVisibleTab);
    }
    
    boolean _isVisible(int tab) {
        // True only for tabs wholly drawn between the first visible tab and rightEdge.
        return(tab >= m_firstVisibleTab && tab <= lastVisibleTab());
    }

    Rectangle _getTabRect(int tab) {
        return(getTabRect(tab));
    }

    ////////////////////////////////
    // MouseListener/MouseMotionListener Stuff
    ////////////////////////////////

    public void mousePressed(MouseEvent e) {
        // Pane events are re-expressed relative to this control and sent through the base class's
        // processMouseEvent, bypassing this class's override, so presses inside a pane never
        // select a tab.
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }
    
    public void mouseReleased(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }
    
    public void mouseClicked(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseEntered(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseExited(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseMoved(MouseEvent e) {
        // Motion events from the panes take the same re-dispatch path through the base class's
        // motion handling.
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseDragged(MouseEvent e) {
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    //-  On-Line Help
    ////////////////////////////////////////////////
    public String getHelpInfo() {
        return m_helpString;
    }
    
    public void setHelpInfo(String helpInfo) {
        m_helpString = helpInfo;
    }

    /**
     * Help text stored as given; it is null until setHelpInfo is called.
     */
    private String m_helpString;
}
