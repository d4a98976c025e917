/*
 * Contract between a scrolling view and its owning layout: getScrollableInfo reports, as
 * SHOW_VSCROLL and SHOW_HSCROLL bits, which bars a viewport needs, setScrollers passes the shown
 * bars, and scroll requests use AdjustmentEvent types.
 */
package com.syrorio.rt.atlas;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;

public interface AgiScrollable
  {
  int SHOW_VSCROLL = 1;
  int SHOW_HSCROLL = 2;

  int SCROLL_ABSOLUTE = AdjustmentEvent.TRACK;

  int SCROLL_LINE_DOWN = AdjustmentEvent.UNIT_INCREMENT;
  int SCROLL_LINE_UP = AdjustmentEvent.UNIT_DECREMENT;

  int SCROLL_PAGE_DOWN = AdjustmentEvent.BLOCK_INCREMENT;
  int SCROLL_PAGE_UP = AdjustmentEvent.BLOCK_DECREMENT;

  void setScrollers(Adjustable vertical, Adjustable horizontal);

  void scrollXTo(int type, int scrollvalue);

  void scrollYTo(int type, int scrollvalue);

  int getScrollableInfo(Dimension size, Point origin);
  }
