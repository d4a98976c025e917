package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AgiScrollable;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.tview.TViewDisplay;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * AgTViewPopup is a popup implementation that wraps a TView, allowing the TView to be popped up
 * using an AgiPopupWindow.<br/>
 * <br/>
 * The TView is either given directly or obtained from an AgiTViewSupplier when the popup
 * is engaged. A supplied TView is released on disengage unless it is kept alive.
 */
public class AgTViewPopup implements AgiPopup, AgiViewListener, AgiPrivateListener
{
    /**
     * Creates a popup around the given TView.
     *
     * @param tview The TView
     */
    public AgTViewPopup(TView tview) {
        // A TView given here is never released on disengage, because m_tviewsupplier stays null.
        m_tview = tview;
        m_tview.setSearchable(true);    // Quick Search.
    }

    /**
     * Creates a popup whose TView is obtained from the supplier when engaged.
     *
     * @param tviewsupplier An instance of com.syrorio.rt.form.AgiTViewSupplier
     */
    public AgTViewPopup(AgiTViewSupplier tviewsupplier) {
        this(tviewsupplier, true);
    }

    /**
     * With keep false, the supplied TView is dropped on every disengage and fetched again from the
     * supplier on the next engage.
     */
    public AgTViewPopup(AgiTViewSupplier tviewsupplier, boolean keep)
    {
        m_tviewsupplier = tviewsupplier;
        m_keepalive = keep;
    }


// IMPLEMENT AgiPopup.

    private AgoPopupSupport m_popupsupport = new AgoPopupSupport( this );

    public void addAgiPopupListener(AgiPopupListener action) {
        m_popupsupport.addPopupListener( action );
    }
    public void removeAgiPopupListener(AgiPopupListener action) {
        m_popupsupport.removePopupListener( action );
    }
    public void firePopupEvent(int command, Object arg) {
        m_popupsupport.firePopupEvent( command, arg );
    }

    private AgiTViewSupplier m_tviewsupplier;
    private TView m_tview;
    private Image m_backgroundimage;
    public Image getBackgroundImage() {
        return( m_backgroundimage );
    }
    public void setBackgroundImage(Image backgroundimage) {
        m_backgroundimage = backgroundimage;
    }

    private boolean m_keepalive;

    /**
     * Engage TView
     */
    public Component engage(AgiPopupMgr popupmgr) throws Exception {
        m_popupmgr = popupmgr;
        m_popupmgr.setScrolling( true, false );

        // A kept-alive TView is reused, so the supplier is asked only when no TView is held.
        if (m_tviewsupplier != null && m_tview == null)
            m_tview = m_tviewsupplier.getTView();

        // Listeners are added on every engage and removed in disengage, so each engage must be
        // paired with a disengage or events arrive twice.
        if ( m_tview != null ) {
            m_tview.setSearchable( true ); // quick search.
            m_tview.addAgiViewListener( this );
            m_tview.addAgiPrivateListener( this );
            m_tview.setSimulateFocus( true );
            if ( m_backgroundimage != null ) {
                m_tview.setBackgroundImage( m_backgroundimage );
            }
            // Stored so handleMouseEvent can tell whether an event is aimed at this TView's
            // display.
            m_scrollable = m_tview.getScrollable();
            return( m_tview );
        }
        // A supplier that returns null leaves nothing to show, and null is returned as the popup
        // component.
        return( null );
    }

    /**
     * Disengage TView
     */
    public void disengage()
    {
        // The listeners come off even when the TView is kept, so a kept TView does not report to a
        // closed popup.
        if ( m_tview != null ) {
            m_tview.removeAgiViewListener( this );
            m_tview.removeAgiPrivateListener( this );
        }

        // A TView obtained from a supplier is released unless it is kept alive.
        if ( m_tviewsupplier != null && !m_keepalive )
            m_tview = null;

        // Cleared so later calls that use the manager fail instead of reaching a closed popup.
        m_popupmgr = null;
    }

    public void dismiss() {
    }

    private AgiPopupMgr m_popupmgr;
    private AgiScrollable m_scrollable;

    public void handleAutoScroll(int event) {
        // Event 3 scrolls down and event 4 scrolls up; other values are ignored.
        if ( event == 3 )
            m_tview.scrollDownAndSelectLastVisibleRow();
        else if ( event == 4 )
            m_tview.scrollUpAndSelectFirstVisibleRow();
    }

    public boolean handleMouseEvent(MouseEvent evt, Component child, int x, int y) {
        // Events aimed at any other child are not handled here.
        if ( (Component)m_scrollable != child )
            return( false );

        int eventid = evt.getID();
        if ( eventid == MouseEvent.MOUSE_MOVED ) {
            m_tview.hover( x, y );
            return( true );
        }
        else if ( eventid == MouseEvent.MOUSE_RELEASED ) {
            TViewDisplay tvdisplay = (TViewDisplay)m_tview.getScrollable();
            // A release on a twistie only expands or collapses the row, so it does not change the
            // selection.
            if ( !tvdisplay.isTwistieHit(x, y)) {
                m_tview.select(evt,x,y); // only if the click is not on a twistie.
            }
        }

        // MOUSE_RELEASED also returns false, even after selecting a row.
        return( false );
    }

    /**
     * Commits the current selection as the popup value.
     */
    public void acceptCurrentSelection() {
        // Requires an engaged popup, since m_popupmgr is null after disengage.
        m_popupmgr.popupAccepted( m_tview.selection() );
    }

    public boolean haveFocus() {
        return( m_tview != null ? m_tview.haveFocus() : false );
    }


// IMPLEMENT AgiPrivateListener

    /**
     * Accepts the event argument as the popup value (event 12) or cancels the popup (event 14).
     */
    public void privateEvent( AgoEvent event ) {
        int eventid = event.getID();
        // Both checks run on every event, but one ID cannot match both.
        if ( eventid == 12 ) {
            m_popupmgr.popupAccepted( event.getArgument() );
        }

        if ( eventid == 14 ) {
            m_popupmgr.popupCancelled();
        }
    }


// IMPLEMENT AgiViewListener

    public void viewSelectionChange( AgoEvent event ) {
        // A selection change inside the TView is passed on as popup event 1, with the same
        // argument.
        firePopupEvent( 1, event.getArgument() );
    }
    public void viewDoubleClick( AgoEvent event ) {
    }
    public void viewRowExpand( AgoEvent event ) {
    }
    public void viewRowCollapse( AgoEvent event ) {
    }
    public void viewColumnResize( AgoEvent event ) {
    }
    public void viewHeaderRowClick( AgoEvent event ) {
    }
}
