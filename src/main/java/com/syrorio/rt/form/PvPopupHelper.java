package com.syrorio.rt.form;

import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AtEventPoster;
import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.JWindow;

class PvPopupHelper extends AtEventPoster implements AWTEventListener, AtiTimerListener
{
  /**
   * Environment 1 gets a lightweight panel in the window's layered pane. Any other environment
   * gets a separate window owned by the owner's Frame or Dialog.
   */
  static AgiPopupWindow getPopupWindow(final Component owner,
      final AgiPopup popup, final AgiMessageDisplay messageDisplay)
  {
    if (AgsSubprogram.getEnvironment() == 1)
    {
      return new PvPopupPanel(owner, popup, messageDisplay);
    }
    else
    {
      Container frameOrDialog = AtHelper.getFrameOrDialog(owner);
      if (frameOrDialog instanceof Dialog)
      {
        return new PvPopupWindow(owner, (Dialog)frameOrDialog, popup,
            messageDisplay);
      }
      else
      {
        return new PvPopupWindow(owner, (Frame)frameOrDialog, popup,
            messageDisplay);
      }
    }
  }

  PvPopupHelper(Container popupWindow,
                  Component owner,
                   final Component parent,
                 AgiPopup popup,
                 AgiMessageDisplay messageDisplay)
  {
    m_popupWindow = popupWindow;
    m_owner = owner;
    m_parent = parent;
    m_messageDisplay = messageDisplay;
    m_popup = popup;

    // The timer drives auto-scroll ticks. It is stopped at once, so it only runs after
    // processScrolling starts it.
    m_timer = new AtTimer(this, 10, null);
    m_timer.stop();
  }



  static Component getFocusComponent(Component c)
  {
    // The combo box delegates focus to its text field
    if (c instanceof AgcComboBox)
    {
      return ((AgcComboBox)c)._getTextField();
    }
    return c;
  }

  public void eventDispatched(AWTEvent event)
  {
    // Consumes only input events the helper handled, so unhandled events still reach their normal
    // targets.
    if (preprocessEvent(event) && event instanceof InputEvent)
      ((InputEvent)event).consume();
  }

  public boolean preprocessEvent(AWTEvent event)
  {
    if (event instanceof MouseEvent)
    {
      MouseEvent e = (MouseEvent)event;
      int id = e.getID();
      int x = e.getX();
      int y = e.getY();
      Component target = e.getComponent();
      boolean insidePopup;

      // A component outside the popup cannot count as inside it, even if the coordinates would.
      if (!m_popupWindow.isAncestorOf(target))
      {
        // Outside the popup, no way.
        insidePopup = false;
      }
      else
      {
        // If we're in an initial drag and the mouse is dragged inside the
        // popup, flip into normal popup mode.
        if (m_state == PvPopupHelper.INITIAL_DRAG && id == MouseEvent.MOUSE_DRAGGED)
        {
          m_state = PvPopupHelper.HOVERING;
        }

        if (id == MouseEvent.MOUSE_PRESSED)
        {
          // A press on any popup component counts as inside. Other events are bounds-checked,
          // because during a drag the target keeps receiving events after the mouse has left it.
          insidePopup = true;
        }
        else
        {
          Dimension size = m_popupWindow.getSize();
          // The x and y values are in the target's coordinates but are compared against the popup
          // window's size.
          insidePopup = (y >= 0 && y <= size.height) && (x >= 0 && x <= size.width);
        }
      }

      // If the mouse is inside the popup, handle it there.
      if (insidePopup)
      {
        m_lastmouseinside = true;
        endScrollMode();
        return m_popup.handleMouseEvent(e, target, x, y);
      }

      // Ok, the mouse is outside the popup window.

      // If the user pressed the mouse outside the popup window,
      // it's time to nuke the popup. We'll let the new target
      // eat the event.
      if (id == MouseEvent.MOUSE_PRESSED)
      {
        endScrollMode();
        dismissPopup();
        // Returning false lets the component that was clicked still receive the press that closed
        // the popup.
        return false;
      }

      // We don't care about enter and exit events.
      else if (id == MouseEvent.MOUSE_ENTERED || id == MouseEvent.MOUSE_EXITED)
      {
        return false;
      }

      // It's a mouse event outside the popup, but we want to see if
      // it is actually over a child of the popup window.
      else
      {
        m_pt.setLocation(x, y);
        Component who = AtHelper.findMouseTarget(target,m_pt);
        // Gives the popup the chance to handle events that land over one of its children, using
        // coordinates translated to that child.
        if (m_popupWindow.isAncestorOf(who))
        {
          endScrollMode();
          m_lastmouseinside = true;
          m_popup.handleMouseEvent(e, who, m_pt.x, m_pt.y);
          return false;
        }
      }

      // Dragging or moving outside the popup may auto-scroll it.
      if (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED)
      {
        m_pt.setLocation(x, y);
        AtHelper.translatePoint(m_pt,target,m_popupWindow);
        processScrolling(m_pt);
      }

      // The mouse was released outside the popup window.
      else if (id == MouseEvent.MOUSE_RELEASED)
      {
        // Check if it was a combo synthesized button event
        if (x == -1 && y == -1 && target instanceof Choice)
        {
          return false;
        }

        endScrollMode();
        // The first release after an opening drag only switches to hovering, so a
        // press-drag-release that opened the popup does not close it right away.
        if (m_state == PvPopupHelper.INITIAL_DRAG)
        {
          m_state = HOVERING;
        }
        else
        {
          dismissPopup();
        }
      }
      m_lastmouseinside = false;
    }
    else if (event instanceof KeyEvent)
    {
      KeyEvent e = (KeyEvent)event;
      Component target = e.getComponent();

      if (m_popupWindow.isAncestorOf(target) && e.getID() == KeyEvent.KEY_PRESSED)
      {
        int key = e.getKeyCode();

        if (key == KeyEvent.VK_ESCAPE)
        {
          // Escape dismisses the popup right here.
          dismissPopup();
          return true;
        }

        // Enter or Alt+Down accepts the current selection.
        else if (key == KeyEvent.VK_ENTER ||
                 (key == KeyEvent.VK_DOWN && e.isAltDown()))
        {
          m_popup.acceptCurrentSelection();
          return true;
        }
        else if (key == KeyEvent.VK_TAB)
        {
          m_popup.acceptCurrentSelection();
          // Focus traversal is deferred through post() and carried out in eventReceived, using the
          // saved event to tell Tab from Shift+Tab.
          m_tabKeyEvent = e;
          post();
          return true;
        }
      }
    }
    return false;
  }

  // Hack to get tab stops to work while popup is active
  // We have to do this later because the popup hasn't
  // disengaged when the tab key is consumed
  public void eventReceived()
  {
    Component ownerFocusComponent = getFocusComponent(m_owner);

    // If this was a shift-tab, go to the previous component
    if ((m_tabKeyEvent.getModifiers() & InputEvent.SHIFT_MASK) != 0)
    {
      FocusManager.getCurrentManager().focusPreviousComponent(ownerFocusComponent);
    }
    // Otherwise, tab to next component
    else
    {
      FocusManager.getCurrentManager().focusNextComponent(ownerFocusComponent);
    }
  }

  private void endScrollMode()
  {
    m_timer.stop();
    m_scrollmode = 0;
  }

  private void processScrolling(Point pt)
  {
    int speed = -1;
    int mode = 0;

    if (m_scrollmode == 0)
    {
      // We only scroll if the mouse was at one point inside the popup
      // window.
      if (!m_lastmouseinside)
        return;

      // Grab the size for speed.
      m_popupsize = m_popupcomponent.getSize();
    }

    if (m_vscroll)
    {
      if (pt.x < 0 || pt.x >= m_popupsize.width)
      {
        // Not even in the right-left dimension. No scrolling.
      }
      else if (pt.y < 0)
      {
        // The distance beyond the edge sets the speed. For example, being 25 px above the top
        // gives speed 25, mode 4.
        speed = -pt.y;
        mode = 4;
      }
      else
      {
        // A pointer inside the popup height gives a negative value here, and that is clamped to 1
        // below.
        speed = pt.y - m_popupsize.height;
        mode = 3;
      }
    }
    else if (m_hscroll)
    {
      if (pt.y < 0 || pt.y >= m_popupsize.height)
      {
        // Not even in the up-down dimension. No scrolling.
      }
      else if (pt.x < 0)
      {
        speed = -pt.x;
        mode = 2;
      }
      else
      {
        speed = pt.x - m_popupsize.width;
        mode = 1;
      }
    }

    if (speed < 0)
    {
      speed = 1;
    }

    // If we weren't scrolling, start.
    if (m_scrollmode == 0)
    {
      m_scrollmode = mode;
      // The first tick waits INITIAL_DELAY. Later ticks use LONGEST_DELAY divided by the zone
      // number. For example, being 25 px out gives 1 + 25/10 = 3, so 250/3 = 83 ms.
      m_scrolldelay = INITIAL_DELAY;
      m_timer.start(m_scrolldelay);
    }
    // Continue if appropriate.
    else if (mode == m_scrollmode)
    {
      speed = 1 + speed / ZONE_PIXEL_SIZE;
      m_scrolldelay = LONGEST_DELAY / speed;
    }
    // End scrolling if inappropriate.
    else
    {
      // Moving into a different scroll zone stops scrolling instead of switching direction.
      endScrollMode();
    }
  }

  public void timeExpired(AtTimer timer)
  {
    // The timer re-arms itself on every tick until disengage marks the helper DISPOSABLE.
    if (m_state != DISPOSABLE)
    {
      m_timer.start(m_scrolldelay);
      m_popup.handleAutoScroll(m_scrollmode);
    }
  }

  private void dismissPopup()
  {
    m_popup.dismiss();
    ((AgiPopupMgr)m_popupWindow).popupCancelled();
  }

  void beginSubDialog()
  {
    // Stop listening while a sub dialog has control.
    if (m_state != UNENGAGED)
    {
      m_state = UNENGAGED;
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }
  }

  void endSubDialog()
  {
    if (m_state == UNENGAGED)
    {
      m_state = HOVERING;
      // Resumes with the same event mask that engage registered.
      Toolkit.getDefaultToolkit().addAWTEventListener(this, _popup_events);
    }
  }

  // Sets whether the popup auto-scrolls vertically and/or horizontally.
  // Vertical scrolling takes precedence.
  void setScrolling(boolean vertical, boolean horizontal)
  {
    m_vscroll = vertical;
    m_hscroll = horizontal;
  }
  // Build the popup, place it and start watching events.
  void engage(int direction)
  {
    // First we have to compute all the geometry.
    Dimension screensize = GC.screenSize();
    //Note - bounds and position are not always the same
    Rectangle ownerbounds = m_owner.bounds();
    Rectangle clipbounds;

    // Figure out the location of the drop down. The clip bounds is the
    // bounds of the screen (or the parent).
    if (m_parent != null)
    {
      clipbounds = m_parent.getBounds();
      clipbounds.setLocation(0, 0);

      // The owner may be nested in other containers below the parent, so
      // translate its bounds into the parent's coordinate space.
      Component c = m_owner;
      // Adds up the offsets of every ancestor between the owner and m_parent. The loop stops at
      // null if m_parent is not an ancestor.
      while ((c = c.getParent()) != m_parent && c != null)
      {
        Point pt = c.getLocation();
        ownerbounds.translate(pt.x, pt.y);
      }
    }
    else
    {
      // With no parent, screen coordinates are used, clipped to the full screen size.
      ownerbounds.setLocation(m_owner.getLocationOnScreen());
      clipbounds = new Rectangle(0, 0, screensize.width, screensize.height);
    }

    // Consult with the popup. It gives us the popup and its size. We are now
    // responsible for adjusting the size to fit its context.
    try
    {
      m_popupcomponent = m_popup.engage((AgiPopupMgr)m_popupWindow);
    }
    catch (Exception e)
    {
      if (m_messageDisplay != null)
      {
        m_messageDisplay.displayError(e,FormRsrc.getString(17));
      }
      else
      {
        AGC.printStackTrace(e);
      }
      // When the popup fails to engage, nothing is sized or added and no listener is registered.
      return;
    }

    m_popupsize = m_popupcomponent.getSize();

    // The popup has no real size yet, so give it a default one.
    if (m_popupsize.width <= 10 && m_popupsize.height <= 10)
    {
      m_popupcomponent.resize(200, 150);
      m_popupsize.width = 200;
      m_popupsize.height = 150;
    }

    AtHelper.adjustDimensionforContentSize(m_popupWindow, m_popupsize);
    m_popupWindow.setSize(m_popupsize.width, m_popupsize.height);

    // Locate the window. We do this after getting its size
    // so we can use the size in the computation.
    Rectangle rect = position(m_popupsize, ownerbounds, clipbounds, direction);

    // Install the popup component as the only component on the popup window.
    Container parent = m_popupWindow;

    if (parent instanceof JWindow)
    {
      parent = ((JWindow)parent).getContentPane();
    }

    parent.add(m_popupcomponent);

    // Both sizes come from rect, which may be smaller than m_popupsize if position() had to shrink
    // the popup.
    m_popupcomponent.setBounds(0, 0, rect.width, rect.height);
    m_popupWindow.setBounds(rect.x, rect.y, rect.width, rect.height);

    // Start monitoring mouse, mouse motion and key events.
    m_state = INITIAL_DRAG;
    Toolkit.getDefaultToolkit().addAWTEventListener(this, _popup_events);
  }

  void disengage()
  {
    // Repeated calls are ignored once disengaged, so the listener is not removed twice and the
    // popup is not cleaned up twice.
    if (m_state == DISPOSABLE)
      return;

    // We've got to get the heck out of Dodge.
    Toolkit.getDefaultToolkit().removeAWTEventListener(this);

    // Stop the timer.
    m_timer.stop();
    m_state = DISPOSABLE;

    // Let the popup clean itself up
    m_popup.disengage();

  }

  // See if the first rectangle, which is assumed to be the full rectangle,
  // contains the second one, which is the partial rectangle. All four sides of
  // the partial rectangle must be entirely within the full rectangle.
  private static boolean contains(Rectangle outer, Rectangle inner)
  {
    if (inner.x < outer.x)
      return false;
    if (inner.y < outer.y)
      return false;
    if (inner.x + inner.width > outer.x + outer.width)
      return false;
    if (inner.y + inner.height > outer.y + outer.height)
      return false;

    return true;
  }

  // Attempt to locate the window in different ways. By default we try
  // below or above, then to the right, then to the left.
  // If none of those works, we shrink the window to fit the dimension with
  // the most slack, then recurse in the default mode.
  // If the popup is too big in both dimensions, we simply position the top
  // of the popup at the bottom of the parent.
  private Rectangle position(Dimension popupsize, Rectangle mvbounds,
                             Rectangle cvbounds, int direction)
  {
    Rectangle rect = null;
    boolean toowide = popupsize.width > cvbounds.width;
    boolean tootall = popupsize.height > cvbounds.height;

    // That's funny, the popup is too damned big in both dimensions.
    // Run for cover.
    if (tootall && toowide)
    {
      // When the popup is larger than the clip area in both dimensions, it is placed under the
      // owner's left edge without clipping.
      rect = new Rectangle(0, 0, popupsize.width, popupsize.height);
      rect.x = mvbounds.x;
      rect.y = mvbounds.y + mvbounds.height;
      return rect;
    }

    // Work out which sides have room for the popup.
    boolean fitsbelow = ((mvbounds.y + mvbounds.height + popupsize.height) <= cvbounds.height);
    boolean fitsabove = popupsize.height <= mvbounds.y;
    boolean fitsright = (mvbounds.x + mvbounds.width + popupsize.width) <= cvbounds.width;
    boolean fitsleft = popupsize.width <= mvbounds.x;

    // Ok, work out all the strategies here.
    if (direction == 1)
    {
      // Must place above.
      rect = placeAboveOrBelow(popupsize, mvbounds, cvbounds, fitsabove, fitsbelow, toowide, direction);
      if (rect != null)
        return rect;
    }
    else if (direction == 2)
    {
      // Must place below.
      rect = placeAboveOrBelow(popupsize, mvbounds, cvbounds, fitsabove, fitsbelow, toowide, direction);
      if (rect != null)
        return rect;
    }
    else if (direction == 3)
    {
      rect = placeToLeft(popupsize, mvbounds, cvbounds);
      if (rect != null)
        return rect;
    }
    else if (direction == 4)
    {
      rect = placeToRight(popupsize, mvbounds, cvbounds);
      if (rect != null)
        return rect;
    }
    else
    {
      // Try for best above or below fit.
      rect = placeAboveOrBelow(popupsize, mvbounds, cvbounds, fitsabove, fitsbelow, toowide, 0);

      // If that didn't work, try to the right or left.
      if (rect == null)
      {
        rect = placeToRight(popupsize, mvbounds, cvbounds);
      }
      if (rect == null)
      {
        rect = placeToLeft(popupsize, mvbounds, cvbounds);
      }

      // If we found a rectangle above, we can return with the popup
      // just where we want it.
      if (rect != null)
      {
        return rect;
      }
    }

    // That's all the strats we can try. At this point we're going to
    // have to reshape the popup window.

    // First we have to compute the space above and below the vertical bounds
    // of the menu. We choose to shrink the dimension that has the more slack.
    int spacebelow = cvbounds.height - (mvbounds.y + mvbounds.height);
    int spaceabove = mvbounds.y;

    // First we look at the horizontal width. If too wide, we shrink
    // it.
    if (toowide)
    {
      // Leaves one pixel of slack, so the next pass is no longer toowide and the
      // tootall-and-toowide branch is avoided.
      popupsize.width = cvbounds.width - 1;
    }

    // Shrink in the vertical direction. Then we try again in the
    // default mode.
    if (spacebelow >= spaceabove)
    {
      // Height is cut to the larger free space minus 10, and the retry uses default mode, so the
      // requested direction is not kept.
      popupsize.height = spacebelow - 10;
      return position(popupsize, mvbounds, cvbounds, 0);
    }
    else
    {
      popupsize.height = spaceabove - 10;
      return position(popupsize, mvbounds, cvbounds, 0);
    }
  }

  private Rectangle placeAboveOrBelow(Dimension popupsize, Rectangle mvbounds,
      Rectangle cvbounds, boolean fitsabove, boolean fitsbelow, boolean toowide, int direction)
  {
    Rectangle rect = null;

    if (fitsabove || fitsbelow)
    {
      rect = new Rectangle(0, 0, popupsize.width, popupsize.height);
      // Direction values: 1 means above, 2 means below, 0 means below if it fits, otherwise above.
      if (direction == 0)
      {
        // Prefer down, fall back on up.
        if (fitsbelow)
        {
          rect.y = mvbounds.y + mvbounds.height;
        }
        else
        {
          rect.y = mvbounds.y - popupsize.height;
        }
      }
      else if (direction == 2)
      {
        if (!fitsbelow)
        {
          return null;
        }
        rect.y = mvbounds.y + mvbounds.height;
      }
      else if (direction == 1)
      {
        if (!fitsabove)
        {
          return null;
        }
        rect.y = mvbounds.y - popupsize.height;
      }

      // Now put the left or the right border of the drop-down down on
      // the left or right border of the menu button.
      if (!toowide)
      {
        // First tries left-aligning with the owner, then right-aligning, keeping the first fit
        // that lies inside the clip area.
        rect.x = mvbounds.x;
        if (contains(cvbounds, rect))
          return rect;

        rect.x = mvbounds.x + mvbounds.width - popupsize.width;
        if (contains(cvbounds, rect))
          return rect;
      }

      // Otherwise center it on the menu, capped at the left boundary and
      // pulled back from the right boundary where possible.
      rect.x = Math.max(0, mvbounds.x + (mvbounds.width / 2) - (popupsize.width / 2));
      if (rect.x != 0 && rect.x + rect.width > cvbounds.width)
      {
        rect.x = Math.max(0, rect.x - ((rect.x + rect.width) - cvbounds.width));
      }
    }

    return rect;
  }

  // Try locating to the right.
  private Rectangle placeToRight(Dimension popupsize, Rectangle mvbounds, Rectangle cvbounds)
  {
    Rectangle rect = null;

    // Checks only that the owner's right edge is inside. The full rectangle is tested by
    // contains() below.
    if (mvbounds.x + mvbounds.width <= cvbounds.width)
    {
      rect = new Rectangle(0, 0, popupsize.width, popupsize.height);
      rect.x = mvbounds.x + mvbounds.width;
      // Position the top of the popup at the top of the menu, try
      // to fit.
      rect.y = mvbounds.y;
      if (contains(cvbounds, rect))
        return rect;

      // Try to put the bottom of the drop-down on the bottom of the menu.
      rect.y = mvbounds.y + mvbounds.height - popupsize.height;
      if (contains(cvbounds, rect))
        return rect;

      // put the vertical midpoint of popup on the vertical midpoint of menu
      rect.y = mvbounds.y + (mvbounds.height / 2) - (popupsize.height / 2);
      if (!contains(cvbounds, rect))
        return null;
    }

    return rect;
  }

  // Try locating to the left.
  private Rectangle placeToLeft(Dimension popupsize, Rectangle mvbounds, Rectangle cvbounds)
  {
    Rectangle rect = null;

    // A popup wider than the space left of the owner is never placed on the left.
    if (mvbounds.x - popupsize.width >= 0)
    {
      rect = new Rectangle(0, 0, popupsize.width, popupsize.height);
      rect.x = mvbounds.x - popupsize.width;
      rect.y = mvbounds.y;
      if (contains(cvbounds, rect))
        return rect;

      // Try to put the bottom of the drop-down on the bottom of the menu.
      rect.y = mvbounds.y + mvbounds.height - popupsize.height;
      if (contains(cvbounds, rect))
        return rect;

      // Try to put the vertical midpoint of popup on vertical midpoint of menu
      rect.y = mvbounds.y + (mvbounds.height / 2) - (popupsize.height / 2);
      if (!contains(cvbounds, rect))
      {
        return null;
      }
    }

    return rect;
  }

  Component getPopupComponent()
  {
    return m_popupcomponent;
  }

  void clearPopupComponent()
  {
    m_popupcomponent = null;
  }

  AgiPopup getPopup()
  {
    return m_popup;
  }

  int getState()
  {
    return m_state;
  }

  // m_popupWindow is the actual popup window.
  // Inside that is m_popup, which is what m_owner owns.

  private Point m_pt = new Point();

  private static final long _popup_events =
    AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK |
    AWTEvent.KEY_EVENT_MASK;

  private int m_scrollmode;
  private int m_scrolldelay;
  private boolean m_lastmouseinside;
  private AtTimer m_timer;
  private Dimension m_popupsize;
  private int m_resultid = 0;
  private Object m_resultarg;
  private Container m_popupWindow;
  private Component m_popupcomponent;
  private Component m_owner;
  private Component m_parent;
  private AgiMessageDisplay m_messageDisplay;
  private AgiPopup m_popup;
  private int m_state;
  private boolean m_vscroll;
  private boolean m_hscroll;
  private int m_direction;
  private KeyEvent m_tabKeyEvent;

  // Modes for the popup state.
  static final int UNENGAGED = 0;
  static final int INITIAL_DRAG = 1;
  static final int HOVERING = 2;
  static final int DISPOSABLE = 3;

  private static final int INITIAL_DELAY = 250;
  private static final int LONGEST_DELAY = 250;
  private static final int ZONE_PIXEL_SIZE = 10;
  private static final int DISPOSE_DELAY = 2000;


}
