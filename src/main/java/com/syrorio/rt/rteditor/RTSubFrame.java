package com.syrorio.rt.rteditor;

import java.net.URL;

public class RTSubFrame extends RTSubFrameInfo {
    // link to parent frame
    public RTSubFrame   m_ParentSubFrame = null;

    // root node points to owner
    public RTFrameUnit  m_FrameUnit = null;

    // absolute position and size tuning parameter
    public int          m_AbsXOffset = 0;
    public int          m_AbsYOffset = 0;
    public int          m_Width = 0;
    public int          m_Height = 0;

    // minimum size initialized while relayout
    public int          m_MinWidth = 0;
    public int          m_MinHeight = 0;

    // my split direction (0: none, 1: horizontal, 2: vertical)
    public int          m_Split = 0;

    // if it's splitted, my children frames linked list
    public RTList       m_SubFrames = new RTList();

    // miscellaneous stored members

    // when edge detection comes
    public int          m_DetectedEdge = 0;
    public RTSubFrame   m_DetectedSubFrame1 = null;
    public RTSubFrame   m_DetectedSubFrame2 = null;

    // tuning record while execution
    public String       m_FramePageSrc = null;
    public RTPage       m_FramePage = null;

    // constructor
    public RTSubFrame(RTFrameUnit fu, RTSubFrame pf) {
        m_FrameUnit = fu;
        m_ParentSubFrame = pf;
    }

    // traveling methods
    public void draw(RTGraphics gc) {
        if (m_Split == 0) {
            // not splitted, draw myself
            m_FrameUnit.drawSubFrame(gc, this);
        } else {
            // splitted, so loop sub frames to draw
            RTSubFrame   sub_frame;

            // check sub frames
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                 sub_frame.draw(gc);
            }
        }
    }

    /**
     * Only leaf frames match by name; a split frame's own name is ignored, and name must not be
     * null.
     */
    public RTSubFrame getFrame(String name) {
        if (m_SubFrames.count == 0) {
            // I am a unsplitted frame, then check my name
            if ((m_Name != null) && (name.equals(m_Name))) {
                // ok, found!
                return this;
            }
        }

        // check sub frames
        RTSubFrame   sub_frame = (RTSubFrame)(m_SubFrames.first);
        for (; sub_frame != null; sub_frame = (RTSubFrame)(sub_frame.next)) {
            RTSubFrame   selected_frame = sub_frame.getFrame(name);

            if (selected_frame != null) {
                // ok, one was selected
                return selected_frame;
            }
        }

        // not found yet
        return null;
    }

    /**
     * Returns the innermost split frame strictly containing the point; points on a boundary or
     * inside a leaf only resolve to an enclosing split frame.
     */
    public RTSubFrame selectSplittedFrame(int x, int y) {
        RTSubFrame   sub_frame;

        // first go deeper to detect splitted children
        for (sub_frame = (RTSubFrame)(m_SubFrames.first);
             sub_frame != null; sub_frame = (RTSubFrame)(sub_frame.next)) {
            RTSubFrame   selected_frame = sub_frame.selectSplittedFrame(x, y);

            if (selected_frame != null) {
                // ok, one was selected
                return selected_frame;
            }
        }

        // it seems we could not find children for this location.
        // so check myself
        if ((m_AbsXOffset < x) && (m_AbsXOffset + m_Width > x) &&
            (m_AbsYOffset < y) && (m_AbsYOffset + m_Height > y)) {
            // found!

            // but if I am an unsplitted frame, can't select me
            if (m_SubFrames.count == 0) {
                return null;
            } else {
                return this;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the leaf under the point; edges and gaps fall outside every leaf and give null.
     */
    public RTSubFrame selectFrame(int x, int y) {
        RTSubFrame   sub_frame;

        // first go deeper to detect splitted children
        for (sub_frame = (RTSubFrame)(m_SubFrames.first);
             sub_frame != null; sub_frame = (RTSubFrame)(sub_frame.next)) {
            RTSubFrame   selected_frame = sub_frame.selectFrame(x, y);

            if (selected_frame != null) {
                // ok, one was selected
                return selected_frame;
            }
        }

        // it seems we could not find children for this location.
        // so check myself
        if ((m_SubFrames.count == 0) &&
            (m_AbsXOffset < x) && (m_AbsXOffset + m_Width > x) &&
            (m_AbsYOffset < y) && (m_AbsYOffset + m_Height > y)) {
            // found!
            return this;
        } else {
            return null;
        }
    }

    /**
     * Returns the split frame that owns the edge under the point, and records the edge index and
     * the two children on each side of it. Index 0 or count marks an outer border.
     */
    public RTSubFrame detectEdge(int x, int y) {
        // first check if it's splitted
        if (m_Split == 0) {
            // not splitted, so no edge there
            return null;
        } else if (m_Split == 1) {
            RTSubFrame   sub_frame;

            // find y-middle location
            // check every child frame
            for (sub_frame = (RTSubFrame)(m_SubFrames.first);
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                // if location is in area of smaller than myself
                if (y <= sub_frame.m_AbsYOffset) {
                    // then it means location is edge of 'frame-1' and 'frame'
                    m_DetectedEdge = sub_frame.getElementIndex();

                    m_DetectedSubFrame2 = sub_frame;
                    m_DetectedSubFrame1 = (RTSubFrame)(sub_frame.prev);

                    // so let edge detected
                    return this;
                }

                // go deeper this sub frame
                if (y < sub_frame.m_AbsYOffset + sub_frame.m_Height) {
                    // to detect children edge
                    return sub_frame.detectEdge(x, y);
                }
            }
        } else if (m_Split == 2) {
            RTSubFrame   sub_frame;

            // check every child frame
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                // if location is in area of smaller than myself
                if (x <= sub_frame.m_AbsXOffset) {
                    // then it means location is edge of 'frame-1' and 'frame'
                    m_DetectedEdge = sub_frame.getElementIndex();

                    m_DetectedSubFrame2 = sub_frame;
                    m_DetectedSubFrame1 = (RTSubFrame)(sub_frame.prev);

                    // so let edge detected
                    return this;
                }

                // go deeper this sub frame
                if (x < sub_frame.m_AbsXOffset + sub_frame.m_Width) {
                    // to detect children edge
                    return sub_frame.detectEdge(x, y);
                }
            }
        }

        // it's splitted but no matches to detect location
        // actually this case will not come

        // fill in dummy values and return this
        m_DetectedEdge = m_SubFrames.count;
        m_DetectedSubFrame1 = null;
        m_DetectedSubFrame2 = null;

        return this;
    }

    /**
     * Must follow detectEdge on this frame, because it relies on the detected children. The drag
     * point is taken as the gap centre, so the delta is measured from half a margin before the
     * second child.
     */
    public void moveEdge(int x, int y) {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;
        RTList   sub_frames = m_SubFrames;

        // this method will actually move the edge of two child sub frames

        if (m_DetectedEdge == 0) {
            // edge of parent and its first child.
            // child's top position could not be changed.
            return;
        } else if (m_DetectedEdge == sub_frames.count) {
            // edge of parent and its last child
            // child's last position could not be changed.
            return;
        }

        // move this edge
        if (m_Split == 1) {
            // check move height
            int   move_height = y - (
                                 m_DetectedSubFrame2.m_AbsYOffset -
                                 (margin / 2));

            // modify height of sub frame
            int   new_sf1_height = m_DetectedSubFrame1.m_Height + move_height;
            int   new_sf2_height = m_DetectedSubFrame2.m_Height - move_height;

            // adjust min size
            if (new_sf1_height < m_DetectedSubFrame1.m_MinHeight) {
                // move down down up
                int   fixed_height =
                         m_DetectedSubFrame1.m_MinHeight - new_sf1_height;

                new_sf1_height += fixed_height;
                new_sf2_height -= fixed_height;
            } else if (new_sf2_height < m_DetectedSubFrame2.m_MinHeight) {
                // move up down down
                int   fixed_height =
                         m_DetectedSubFrame2.m_MinHeight - new_sf2_height;

                new_sf1_height -= fixed_height;
                new_sf2_height += fixed_height;
            }

            // reset actual sizes
            m_DetectedSubFrame1.m_Height = new_sf1_height;
            if (m_DetectedSubFrame1.m_SizeUnit == 1) {
                m_DetectedSubFrame1.m_Size = m_DetectedSubFrame1.m_Height;
            } else if (m_DetectedSubFrame1.m_SizeUnit == 2) {
                // Percentage sizes are recomputed against this frame's height so that a later
                // layout reproduces the dragged position; integer division truncates, for example
                // 133 of 400 gives 33.
                m_DetectedSubFrame1.m_Size =
                    (m_DetectedSubFrame1.m_Height * 100) / m_Height;
            } else {
                m_DetectedSubFrame1.m_Size = 0;
            }

            // The second child's offset shifts by exactly the amount it shrank, so the shared gap
            // stays one margin wide.
            m_DetectedSubFrame2.m_AbsYOffset +=
                (m_DetectedSubFrame2.m_Height - new_sf2_height);
            m_DetectedSubFrame2.m_Height = new_sf2_height;
            if (m_DetectedSubFrame2.m_SizeUnit == 1) {
                m_DetectedSubFrame2.m_Size = m_DetectedSubFrame2.m_Height;
            } else if (m_DetectedSubFrame2.m_SizeUnit == 2) {
                m_DetectedSubFrame2.m_Size =
                    (m_DetectedSubFrame2.m_Height * 100) / m_Height;
            } else {
                m_DetectedSubFrame2.m_Size = 0;
            }

            // do reshape
            m_DetectedSubFrame1.reshape(m_DetectedSubFrame1.m_AbsXOffset,
                                        m_DetectedSubFrame1.m_AbsYOffset,
                                        m_DetectedSubFrame1.m_Width,
                                        m_DetectedSubFrame1.m_Height);
            m_DetectedSubFrame2.reshape(m_DetectedSubFrame2.m_AbsXOffset,
                                        m_DetectedSubFrame2.m_AbsYOffset,
                                        m_DetectedSubFrame2.m_Width,
                                        m_DetectedSubFrame2.m_Height);
        } else {
            // check move width
            int   move_width = x - (m_DetectedSubFrame2.m_AbsXOffset -
                                    (margin / 2));

            // modify width of sub frame
            int   new_sf1_width = m_DetectedSubFrame1.m_Width + move_width;
            int   new_sf2_width = m_DetectedSubFrame2.m_Width - move_width;

            // adjust min size
            if (new_sf1_width < m_DetectedSubFrame1.m_MinWidth) {
                // move down down up
                int   fixed_width =
                          m_DetectedSubFrame1.m_MinWidth - new_sf1_width;

                new_sf1_width += fixed_width;
                new_sf2_width -= fixed_width;
            } else if (new_sf2_width < m_DetectedSubFrame2.m_MinWidth) {
                // move up down down
                int   fixed_width =
                          m_DetectedSubFrame2.m_MinWidth - new_sf2_width;

                new_sf1_width -= fixed_width;
                new_sf2_width += fixed_width;
            }

            // reset absolute sizes
            m_DetectedSubFrame1.m_Width = new_sf1_width;
            if (m_DetectedSubFrame1.m_SizeUnit == 1) {
                m_DetectedSubFrame1.m_Size = m_DetectedSubFrame1.m_Width;
            } else if (m_DetectedSubFrame1.m_SizeUnit == 2) {
                m_DetectedSubFrame1.m_Size =
                    (m_DetectedSubFrame1.m_Width * 100) / m_Width;
            } else {
                m_DetectedSubFrame1.m_Size = 0;
            }

            m_DetectedSubFrame2.m_AbsXOffset +=
                (m_DetectedSubFrame2.m_Width - new_sf2_width);
            m_DetectedSubFrame2.m_Width = new_sf2_width;
            if (m_DetectedSubFrame2.m_SizeUnit == 1) {
                m_DetectedSubFrame2.m_Size = m_DetectedSubFrame2.m_Width;
            } else if (m_DetectedSubFrame2.m_SizeUnit == 2) {
                m_DetectedSubFrame2.m_Size =
                    (m_DetectedSubFrame2.m_Width * 100) / m_Width;
            } else {
                m_DetectedSubFrame2.m_Size = 0;
            }

            // do reshape
            m_DetectedSubFrame1.reshape(m_DetectedSubFrame1.m_AbsXOffset,
                                        m_DetectedSubFrame1.m_AbsYOffset,
                                        m_DetectedSubFrame1.m_Width,
                                        m_DetectedSubFrame1.m_Height);
            m_DetectedSubFrame2.reshape(m_DetectedSubFrame2.m_AbsXOffset,
                                        m_DetectedSubFrame2.m_AbsYOffset,
                                        m_DetectedSubFrame2.m_Width,
                                        m_DetectedSubFrame2.m_Height);
        }
    }

    /**
     * Stores the new geometry, lays out children if split, and loads the frame's page only when
     * the source differs from the one loaded before, compared without regard to case.
     */
    public void reshape(int x, int y, int width, int height) {
        RTPage            top_page = m_FrameUnit.m_FontStyle.m_Page;

        // keep temporal informations
        m_AbsXOffset = x;
        m_AbsYOffset = y;
        m_Width = width;
        m_Height = height;

        if (m_SubFrames.count > 0) {
            // it's a splitted frame!
            layoutSubFrames();
        }

        if ((m_Src != null) && (!m_Src.equalsIgnoreCase(m_FramePageSrc))) {
            try {
                // The source is recorded before loading, so a failing URL is not retried on each
                // reshape.
                m_FramePageSrc = m_Src;
                String   pageurl = top_page.getContextBase().toString();
                String   pagename = pageurl.substring(
                                       pageurl.lastIndexOf('/')+1);

                // A frame whose source names the containing page itself would load itself without
                // end; only the last path segment is compared.
                if (pagename.equals(m_FramePageSrc)) {
                    // oops, that's recursive
                    System.out.println("HTML error: recursive frameset definition!");
                } else if ((m_FramePageSrc != null) &&
                           (m_FramePageSrc.length() > 0)) {
                    // do load!
                    m_FramePage = top_page.loadSubPage(
                             1603,
                             new URL(top_page.getContextBase(), m_FramePageSrc));
                }
            } catch (Exception urlex) {
                System.out.println("malformed URL");
            }
        }

        // notify dirty size info to m_FramePage
        if (m_FramePage != null) {
            m_FramePage.resizeView(m_Width, m_Height);

            // the page is placed at its (0, 0) corner
            m_FramePage.m_ToplevelBlock.setAbsOffset(0, 0);
        }
    }

    /**
     * Minimums must be computed bottom-up before layout, since the layout passes start every child
     * at its minimum.
     */
    public void relayout() {
        // initialize size values
        getMinWidth();
        getMinHeight();

        // layout with sub frames
        layoutSubFrames();
    }

    private void layoutSubFrames() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        if (m_Split == 0) {
            // oops, no more
            return;
        }

        // set sizes for sub frames
        if (m_Split == 2) {
            // adjust widths
            layoutSubFramesHorizontally();

            // then adjust offset and height for horizontal frame
            int   x = m_AbsXOffset;
            RTSubFrame   sub_frame;

            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                // always adjust y and height
                sub_frame.reshape(x, m_AbsYOffset, sub_frame.m_Width, m_Height);

                // calc next offset
                x = x + sub_frame.m_Width + margin;
            }
        } else {
            // adjust heghts
            layoutSubFramesVertically();

            // then adjust offset and width for vertical frame
            int   y = m_AbsYOffset;
            RTSubFrame   sub_frame;

            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                // always adjust x and width
                sub_frame.reshape(m_AbsXOffset, y,
                                  m_Width, sub_frame.m_Height);

                // calc next offset
                y = y + sub_frame.m_Height + margin;
            }
        }
    }

    private void layoutSubFramesHorizontally() {
        int      margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;
        int      remaining_width = m_Width;
        RTSubFrame      sub_frame;

        // first adjust sub frames width so they will all fit this frame

        // first subtract margins in total
        remaining_width -= (margin * (m_SubFrames.count - 1));

        // then subtract min width in total
        for (sub_frame = (RTSubFrame)m_SubFrames.first;
             sub_frame != null;
             sub_frame = (RTSubFrame)(sub_frame.next)) {

            // initial frame's size is minimum size
            sub_frame.m_Width = sub_frame.m_MinWidth;

            // calculate remaining widths
            remaining_width -= sub_frame.m_Width;
        }

        // When the minimums plus gaps already exceed the width, children keep their minimum widths
        // and the parent overflows.
        if (remaining_width < 0) {
            // oops, not renderable!
            return;
        } else if (remaining_width == 0) {
            // sum greate but no remaining
            return;
        }

        // check if 'auto' width exists
        // note, 'auto_width_count' is number of 'auto' width child
        int   auto_width_count = 0;    // init as no auto width frames

        for (sub_frame = (RTSubFrame)m_SubFrames.first;
             sub_frame != null;
             sub_frame = (RTSubFrame)(sub_frame.next)) {

            // Size unit 1 means m_Size is in pixels, 2 means a percentage of the parent, and
            // anything else is auto.
            if (sub_frame.m_SizeUnit == 1) {
                // adjust sizes
                if (sub_frame.m_Size - sub_frame.m_Width <= remaining_width) {
                    // now we will set size from current width to size,
                    // so subtract frame width from size
                    remaining_width -= (sub_frame.m_Size - sub_frame.m_Width);

                    // set frame width
                    sub_frame.m_Width = sub_frame.m_Size;
                } else {
                    // means it only needs less than remaining size.
                    // set 'remaining width' as actual width
                    sub_frame.m_Width += remaining_width;

                    // reset actual size as width value
                    sub_frame.m_Size = sub_frame.m_Width;

                    // keep flag to 'all filled'
                    remaining_width = 0;
                }
            } else if (sub_frame.m_SizeUnit == 2) {
                // A percentage is taken of the parent's full width, not of the remaining width;
                // for example 30% of 400 gives 120.
                int   desired_size =
                            (sub_frame.m_Size * sub_frame.m_ParentSubFrame.m_Width) / 100;

                if (desired_size - sub_frame.m_Width <= remaining_width) {
                    // remaining size will move from current width to desired
                    remaining_width -= (desired_size - sub_frame.m_Width);

                    // set frame width
                    sub_frame.m_Width = desired_size;
                } else {
                    // desired size will be larger than remaining size,
                    // so set 'remaining width' as actual width
                    sub_frame.m_Width += remaining_width;

                    // reset actual size as width value
                    sub_frame.m_Size = (sub_frame.m_Width * 100) /
                                               sub_frame.m_ParentSubFrame.m_Width;

                    // keep flag to 'all filled'
                    remaining_width = 0;
                }
            } else {
                // 'auto' width frame
                auto_width_count++;
            }

            // terminates loop when no more space
            if (remaining_width == 0)
                return;
        }

        // it seems there are remaining space yet

        // so check 'auto' widths
        if (auto_width_count == 0) { // no auto frames
            // set remaining size to last splitted frame
            for (sub_frame = (RTSubFrame)m_SubFrames.last;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.prev)) {
                // 'last splitted frame'
                if (sub_frame.m_Split != 0) {
                    // assign all remaining widths to the last one
                    sub_frame.m_SizeUnit = 0;

                    sub_frame.m_Width += remaining_width;
                    sub_frame.m_Size = 0;   // we don't need to keep RELATIVE size

                    break;
                }
            }

            // we should set onto a frame
            if (sub_frame == null) {
                // none is splitted, put width onto last frame
                sub_frame = (RTSubFrame)m_SubFrames.last;

                sub_frame.m_SizeUnit = 0;
                sub_frame.m_Width += remaining_width;
                sub_frame.m_Size = 0;   // we don't need to keep RELATIVE size
            }
        } else {
            // calc auto width available by devide remaining width by count
            int   auto_width = remaining_width / auto_width_count;

            // then set width for 'auto' sizes
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {

                // only if it's 'auto'-sized
                if (sub_frame.m_SizeUnit == 0) {
                    // set auto widths
                    sub_frame.m_Width += auto_width;
                    remaining_width -= auto_width;

                    // check if terminates
                    if (remaining_width >= auto_width) {
                        continue;
                    } else {
                        // assign remainders onto the last frame
                        sub_frame.m_Width += remaining_width;

                        break;
                    }
                }
            }
        }
    }

    private void layoutSubFramesVertically() {
        int      margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;
        int      remaining_height = m_Height;
        RTSubFrame      sub_frame;

        // first adjust sub frames height so they will all fit this frame

        // first subtract margins in total
        remaining_height -= (margin * (m_SubFrames.count - 1));

        // then subtract min height in total
        for (sub_frame = (RTSubFrame)m_SubFrames.first;
             sub_frame != null;
             sub_frame = (RTSubFrame)(sub_frame.next)) {

            // initial frame's size is minimum size
            sub_frame.m_Height = sub_frame.m_MinHeight;

            // calculate remaining heights
            remaining_height -= sub_frame.m_Height;
        }

        if (remaining_height < 0) {
            // oops, not renderable!
            return;
        } else if (remaining_height == 0) {
            // sum greate but no remaining
            return;
        }

        // check if 'auto' height exists
        // note, 'auto_height_count' is number of 'auto' height child
        int   auto_height_count = 0;    // init as no auto height frames

        for (sub_frame = (RTSubFrame)m_SubFrames.first;
             sub_frame != null;
             sub_frame = (RTSubFrame)(sub_frame.next)) {

            if (sub_frame.m_SizeUnit == 1) {
                // adjust sizes
                if (sub_frame.m_Size - sub_frame.m_Height <= remaining_height) {
                    // now we will set size from current height to size,
                    // so subtract frame height from size
                    remaining_height -= (sub_frame.m_Size - sub_frame.m_Height);

                    // set frame height
                    sub_frame.m_Height = sub_frame.m_Size;
                } else {
                    // means it only needs less than remaining size.
                    // set 'remaining height' as actual height
                    sub_frame.m_Height += remaining_height;

                    // reset actual size as size value
                    sub_frame.m_Size = sub_frame.m_Height;

                    // keep flag to 'all filled'
                    remaining_height = 0;
                }
            } else if (sub_frame.m_SizeUnit == 2) {
                int   desired_size =
                            (sub_frame.m_Size * sub_frame.m_ParentSubFrame.m_Height) / 100;

                if (desired_size - sub_frame.m_Height <= remaining_height) {
                    // remaining size will move from current height to desired
                    remaining_height -= (desired_size - sub_frame.m_Height);

                    // set frame height
                    sub_frame.m_Height = desired_size;
                } else {
                    // desired size will be larger than remaining size,
                    // so set 'remaining height' as actual height
                    sub_frame.m_Height += remaining_height;

                    // reset actual size as height value
                    sub_frame.m_Size = (sub_frame.m_Height * 100) /
                                               sub_frame.m_ParentSubFrame.m_Height;

                    // keep flag to 'all filled'
                    remaining_height = 0;
                }
            } else {
                // 'auto' height frame
                auto_height_count++;
            }

            // terminates loop when no more space
            if (remaining_height == 0)
                return;
        }

        // it seems there are remaining space yet

        // so check 'auto' heights
        if (auto_height_count == 0) { // no auto frames
            // set remaining size to last frame
            sub_frame = (RTSubFrame)m_SubFrames.last;
            {
                // assign all remaining heights to the last one
                sub_frame.m_SizeUnit = 0;

                sub_frame.m_Height += remaining_height;
                sub_frame.m_Size = 0;   // we don't need to keep RELATIVE size
            }
        } else {
            // calc auto height available by devide remaining height by count
            int   auto_height = remaining_height / auto_height_count;

            // then set height for 'auto' sizes
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {

                // only if it's 'auto'-sized
                if (sub_frame.m_SizeUnit == 0) {
                    // set auto heights
                    sub_frame.m_Height += auto_height;
                    remaining_height -= auto_height;

                    // check if terminates
                    if (remaining_height >= auto_height) {
                        continue;
                    } else {
                        // assign remainders onto the last frame
                        sub_frame.m_Height += remaining_height;

                        break;
                    }
                }
            }
        }
    }

    /**
     * Split 1 stacks children top to bottom, so they share the width and the minimum is the widest
     * child; split 2 places them side by side, so the widths add up with gaps between. A leaf's
     * minimum is one margin.
     */
    public int getMinWidth() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        // min width for NONE splitted frame is given strictly
        if (m_Split == 0) {
            // oops, it returns an arbitrary value
            m_MinWidth = margin;
        } else if (m_Split == 1) {
            // in horizontally splitted, the largest value of childrens
            RTSubFrame   sub_frame;
            int   max_width = 0;

            // check all children
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                int   child_width = sub_frame.getMinWidth();

                if (child_width > max_width)
                    max_width = child_width;
            }

            // good, set it as min width
            m_MinWidth = max_width;
        } else {
            // in vertically splitted, it's sum of children
            RTSubFrame   sub_frame;
            int   sum_width = 0;

            // check all children
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                int   child_width = sub_frame.getMinWidth();

                sum_width += child_width;

                // consider margin
                if (sub_frame.next != null)
                    sum_width += margin;
            }

            // good, set it as min width
            m_MinWidth = sum_width;
        }

        return m_MinWidth;
    }


    /**
     * Mirrors getMinWidth with the axes swapped: side-by-side children share height, and stacked
     * children sum heights plus gaps.
     */
    public int getMinHeight() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        // min height for NONE splitted frame is given strictly
        if (m_Split == 0) {
            // oops, it returns an arbitrary value
            m_MinHeight = margin;
        } else if (m_Split == 2) {
            // in vertically splitted, the largest value of childrens
            RTSubFrame   sub_frame;
            int   max_height = 0;

            // check all children
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                int   child_height = sub_frame.getMinHeight();

                if (child_height > max_height)
                    max_height = child_height;
            }

            // good, set it as min height
            m_MinHeight = max_height;
        } else {
            // in horizontally splitted, it's sum of children
            RTSubFrame   sub_frame;
            int   sum_height = 0;

            // check all children
            for (sub_frame = (RTSubFrame)m_SubFrames.first;
                 sub_frame != null;
                 sub_frame = (RTSubFrame)(sub_frame.next)) {
                int   child_height = sub_frame.getMinHeight();

                sum_height += child_height;

                // consider margin
                if (sub_frame.next != null)
                    sum_height += margin;
            }

            // good, set it as min height
            m_MinHeight = sum_height;
        }

        return m_MinHeight;
    }

    public void splitSubFrameHorizontally() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        // check if it's already splitted
        if (m_Split != 0) {
            System.out.println("internal error: trying to split a splitted frame");
            return;
        }

        // check available space to split
        if (m_Height < margin * 4) {
            System.out.println("error: too narrow to split anymore.");
            return;
        }

        // if parent frame is splitted horizontally, insert before me
        if ((m_ParentSubFrame != null) &&
            (m_ParentSubFrame.m_Split == 1)) {
            RTSubFrame   sub_frame = new RTSubFrame(m_FrameUnit,
                                                    m_ParentSubFrame);

            sub_frame.m_AbsXOffset = m_AbsXOffset;
            sub_frame.m_AbsYOffset = m_AbsYOffset;
            sub_frame.m_Width = m_Width;
            // The new frame takes half minus one gap; this frame keeps the rest starting after the
            // gap, so the total extent is unchanged.
            sub_frame.m_Height = (m_Height / 2) - margin;
            sub_frame.m_Size = (sub_frame.m_Height * 100) / m_ParentSubFrame.m_Height;

            sub_frame.m_Name = m_FrameUnit.newFrameName();
            sub_frame.m_MarginWidth = m_MarginWidth;
            sub_frame.m_MarginHeight = m_MarginHeight;
            sub_frame.m_Scrolling = m_Scrolling;
            sub_frame.m_NoResize = m_NoResize;

            sub_frame.m_BorderWidth = m_BorderWidth;
            sub_frame.m_FrameSpacing = m_FrameSpacing;

            int   old_absyoffset = m_AbsYOffset;

            m_AbsYOffset = sub_frame.m_AbsYOffset + sub_frame.m_Height + margin;
            m_Height -= (m_AbsYOffset - old_absyoffset);

            if (m_SizeUnit == 1)
                m_Size = m_Height;
            else if (m_SizeUnit == 2)
                m_Size = (m_Height * 100) / m_ParentSubFrame.m_Height;
            else
                m_Size = 0;

            m_ParentSubFrame.m_SubFrames.insertElementBefore(this, sub_frame);

            return;
        }

        // set this frame as 'horizontally splitted'
        m_Split = 1;

        // add two child frames and initialize them
        RTSubFrame   sub_frame1 = new RTSubFrame(m_FrameUnit, this);

        sub_frame1.m_AbsXOffset = m_AbsXOffset;
        sub_frame1.m_AbsYOffset = m_AbsYOffset;
        sub_frame1.m_Width = m_Width;
        sub_frame1.m_Height = (m_Height / 2) - margin;
        sub_frame1.m_Size = (sub_frame1.m_Height * 100) / m_Height;

        // The first child inherits the name and source so the existing content stays in the top or
        // left half; the second gets a fresh name and is auto-sized to take any leftover space.
        sub_frame1.m_Name = m_Name;
        sub_frame1.m_Src = m_Src;
        sub_frame1.m_MarginWidth = m_MarginWidth;
        sub_frame1.m_MarginHeight = m_MarginHeight;
        sub_frame1.m_Scrolling = m_Scrolling;
        sub_frame1.m_NoResize = m_NoResize;

        sub_frame1.m_BorderWidth = m_BorderWidth;
        sub_frame1.m_FrameSpacing = m_FrameSpacing;

        m_SubFrames.addElement(sub_frame1);

        // add two child frames and initialize them
        RTSubFrame   sub_frame2 = new RTSubFrame(m_FrameUnit, this);

        sub_frame2.m_AbsXOffset = m_AbsXOffset;
        sub_frame2.m_AbsYOffset = sub_frame1.m_AbsYOffset + sub_frame1.m_Height + margin;
        sub_frame2.m_Width = m_Width;
        sub_frame2.m_Height = m_Height - (sub_frame2.m_AbsYOffset - m_AbsYOffset);

        sub_frame2.m_Name = m_FrameUnit.newFrameName();
        sub_frame2.m_MarginWidth = m_MarginWidth;
        sub_frame2.m_MarginHeight = m_MarginHeight;
        sub_frame2.m_Scrolling = m_Scrolling;
        sub_frame2.m_NoResize = m_NoResize;

        sub_frame2.m_BorderWidth = m_BorderWidth;
        sub_frame2.m_FrameSpacing = m_FrameSpacing;

        sub_frame2.m_Size = 0;
        sub_frame2.m_SizeUnit = 0;

        m_SubFrames.addElement(sub_frame2);
    }

    public void splitSubFrameVertically() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        // check if it's already splitted
        if (m_Split != 0) {
            System.out.println("internal error: trying to split a splitted frame");
            return;
        }

        // check available space to split
        if (m_Width < margin * 4) {
            System.out.println("error: too narrow to split anymore.");
            return;
        }

        // if parent frame is splitted vertically, insert before me
        if ((m_ParentSubFrame != null) &&
            (m_ParentSubFrame.m_Split == 2)) {
            RTSubFrame   sub_frame = new RTSubFrame(m_FrameUnit,
                                                    m_ParentSubFrame);

            sub_frame.m_AbsXOffset = m_AbsXOffset;
            sub_frame.m_AbsYOffset = m_AbsYOffset;

            sub_frame.m_Width = (m_Width / 2) - margin;
            sub_frame.m_Height = m_Height;
            sub_frame.m_Size = (sub_frame.m_Width * 100) / m_ParentSubFrame.m_Width;

            sub_frame.m_Name = m_FrameUnit.newFrameName();
            sub_frame.m_MarginWidth = m_MarginWidth;
            sub_frame.m_MarginHeight = m_MarginHeight;
            sub_frame.m_Scrolling = m_Scrolling;
            sub_frame.m_NoResize = m_NoResize;

            sub_frame.m_BorderWidth = m_BorderWidth;
            sub_frame.m_FrameSpacing = m_FrameSpacing;

            int   old_absxoffset = m_AbsXOffset;

            m_AbsXOffset = sub_frame.m_AbsXOffset + sub_frame.m_Width + margin;
            m_Width -= (m_AbsXOffset - old_absxoffset);

            if (m_SizeUnit == 1)
                m_Size = m_Width;
            else if (m_SizeUnit == 2)
                m_Size = (m_Width * 100) / m_ParentSubFrame.m_Width;
            else
                m_Size = 0;

            m_ParentSubFrame.m_SubFrames.insertElementBefore(this, sub_frame);

            return;
        }

        // set this frame as 'vertically splitted'
        m_Split = 2;

        // add two child frames and initialize them
        RTSubFrame   sub_frame1 = new RTSubFrame(m_FrameUnit, this);

        sub_frame1.m_AbsXOffset = m_AbsXOffset;
        sub_frame1.m_AbsYOffset = m_AbsYOffset;
        sub_frame1.m_Width = (m_Width / 2) - margin;
        sub_frame1.m_Height = m_Height;
        sub_frame1.m_Size = (sub_frame1.m_Width * 100) / m_Width;

        sub_frame1.m_Name = m_Name;
        sub_frame1.m_Src = m_Src;
        sub_frame1.m_MarginWidth = m_MarginWidth;
        sub_frame1.m_MarginHeight = m_MarginHeight;
        sub_frame1.m_Scrolling = m_Scrolling;
        sub_frame1.m_NoResize = m_NoResize;

        sub_frame1.m_BorderWidth = m_BorderWidth;
        sub_frame1.m_FrameSpacing = m_FrameSpacing;

        m_SubFrames.addElement(sub_frame1);

        // add two child frames and initialize them
        RTSubFrame   sub_frame2 = new RTSubFrame(m_FrameUnit, this);

        sub_frame2.m_AbsXOffset = sub_frame1.m_AbsXOffset + sub_frame1.m_Width + margin;
        sub_frame2.m_AbsYOffset = m_AbsYOffset;
        sub_frame2.m_Width = m_Width - (sub_frame2.m_AbsXOffset - m_AbsXOffset);
        sub_frame2.m_Height = m_Height;

        sub_frame2.m_Name = m_FrameUnit.newFrameName();
        sub_frame2.m_MarginWidth = m_MarginWidth;
        sub_frame2.m_MarginHeight = m_MarginHeight;
        sub_frame2.m_Scrolling = m_Scrolling;
        sub_frame2.m_NoResize = m_NoResize;

        sub_frame2.m_BorderWidth = m_BorderWidth;
        sub_frame2.m_FrameSpacing = m_FrameSpacing;

        sub_frame2.m_Size = 0;
        sub_frame2.m_SizeUnit = 0;

        m_SubFrames.addElement(sub_frame2);
    }

    public void deleteSubFrame() {
        int   margin = m_FrameUnit.m_BorderWidth+m_FrameUnit.m_SubFrameSpacing;

        // splitted frame may not be deleted
        if (m_Split == 1 ||
            m_Split == 2) {
            System.out.println("internal error: trying to delete splitted frame.");
            return;
        }

        // if there's no parent (i.e. root frame), prevent delete
        if (m_ParentSubFrame == null) {
            System.out.println("internal error: trying to delete the top-level frame.");
            return;
        }

        // move survivor to my position, then nullify this frame
        RTSubFrame sibling_frame;
        // The following sibling absorbs the deleted frame's space and takes over its offset; with
        // no following sibling the previous one grows instead and keeps its offset. Either way the
        // absorbed amount is the frame's size plus one margin gap.
        if (next != null) {
            sibling_frame = (RTSubFrame)next;

            // if my parent is horizontally sliced, only change his posy
            if (m_ParentSubFrame.m_Split == 1) {
                sibling_frame.m_AbsYOffset = m_AbsYOffset;
                sibling_frame.m_Height += m_Height + margin;

                if (sibling_frame.m_SizeUnit == 1)
                    sibling_frame.m_Size = sibling_frame.m_Height;
                else if (sibling_frame.m_SizeUnit == 2)
                    sibling_frame.m_Size = (sibling_frame.m_Height * 100) /
                                                    m_ParentSubFrame.m_Height;
            } else {
                sibling_frame.m_AbsXOffset = m_AbsXOffset;
                sibling_frame.m_Width += m_Width + margin;

                if (sibling_frame.m_SizeUnit == 1)
                    sibling_frame.m_Size = sibling_frame.m_Width;
                else if (sibling_frame.m_SizeUnit == 2)
                    sibling_frame.m_Size = (sibling_frame.m_Width * 100) /
                                                    m_ParentSubFrame.m_Width;
            }
        } else {
            sibling_frame = (RTSubFrame)prev;

            // if my parent is horizontally sliced, only change his height
            if (m_ParentSubFrame.m_Split == 1) {
                sibling_frame.m_Height += m_Height + margin;

                if (sibling_frame.m_SizeUnit == 1)
                    sibling_frame.m_Size = sibling_frame.m_Height;
                else if (sibling_frame.m_SizeUnit == 2)
                    sibling_frame.m_Size = (sibling_frame.m_Height * 100) /
                                                    m_ParentSubFrame.m_Height;
            } else {
                sibling_frame.m_Width += m_Width + margin;

                if (sibling_frame.m_SizeUnit == 1)
                    sibling_frame.m_Size = sibling_frame.m_Width;
                else if (sibling_frame.m_SizeUnit == 2)
                    sibling_frame.m_Size = (sibling_frame.m_Width * 100) /
                                                    m_ParentSubFrame.m_Width;
            }
        }

        // remove myself from parent directly
        // note, after this line, 'this' is no more in its list
        m_ParentSubFrame.m_SubFrames.removeElement(this);
        // After removal the parent may hold a single child; a split with one child is collapsed
        // here, either by dropping the survivor or by lifting the survivor's own children up into
        // the parent.
        if (m_ParentSubFrame.m_SubFrames.count == 1) {
            // it's the last child, so we do remove too.
            System.out.println("remove last child");

            // second check
            if (m_SubFrames.count > 0) {
                // This branch runs only when the deleted frame had children, which the split check
                // above excludes, so in practice the collapse takes the other branch.
                m_ParentSubFrame.m_SubFrames.removeElement(sibling_frame);

                m_FrameUnit.onSubFrameSelected(m_ParentSubFrame);
                m_ParentSubFrame.m_Split = 0;
            } else {
                // link last from my parent directly off sibling link
                m_ParentSubFrame.m_SubFrames = sibling_frame.m_SubFrames;
                sibling_frame.m_SubFrames = null;

                // notify new subframes that I am parent
                RTSubFrame   sub_frame;

                for (sub_frame = (RTSubFrame)m_ParentSubFrame.m_SubFrames.first;
                     sub_frame != null;
                     sub_frame = (RTSubFrame)(sub_frame.next)) {
                    sub_frame.m_ParentSubFrame = m_ParentSubFrame;
                }

                // it's completed, copy split info and exit
                m_ParentSubFrame.m_Split = sibling_frame.m_Split;

                m_FrameUnit.onSubFrameSelected(m_FrameUnit.m_RootSubFrame);
            }
        }
    }

    public RTSubFrameInfo getSubFrameInfo() {
        RTSubFrame   sub_frame;
        // Builds a detached tree snapshot of the sizing, split and frame attributes, without
        // geometry or loaded pages.
        RTSubFrameInfo   sub_frame_info = new RTSubFrameInfo();

        // copy member vars
        sub_frame_info.m_Size = m_Size;
        sub_frame_info.m_SizeUnit = m_SizeUnit;
        sub_frame_info.m_Split = m_Split;

        sub_frame_info.copyFrom(this);

        // process all child frames
        for (sub_frame = (RTSubFrame)m_SubFrames.first;
             sub_frame != null;
             sub_frame = (RTSubFrame)(sub_frame.next)) {
            sub_frame_info.m_SubFramesInfo.addElement(sub_frame.getSubFrameInfo());
        }

        return sub_frame_info;
    }

    /**
     * Adds children on top of any existing list, so the frame is expected to have no children when
     * this is called.
     */
    public void setSubFrameInfo(RTSubFrameInfo frame_info) {
        RTSubFrameInfo   sub_frame_info;

        // copy temporal status
        m_SizeUnit = frame_info.m_SizeUnit;
        m_Split = frame_info.m_Split;
        m_Size = frame_info.m_Size;

        // copy miscellaneous informations
        copyFrom(frame_info);

        // process all child frames
        for (sub_frame_info = (RTSubFrameInfo)frame_info.m_SubFramesInfo.first;
             sub_frame_info != null;
             sub_frame_info = (RTSubFrameInfo)(sub_frame_info.next)) {
            RTSubFrame   sub_frame = new RTSubFrame(m_FrameUnit, this);

            sub_frame.setSubFrameInfo(sub_frame_info);

            m_SubFrames.addElement(sub_frame);
        }
    }

    /**
     * Unlike getFrame, this matches split frames too, so a new name never clashes with any node in
     * the tree.
     */
    public boolean isUsedFrameName(String name) {
        // split-traversal search
        if (RTPage.equalStrings(name, m_Name))
            return true;

        RTSubFrame   subframe;

        for (subframe = (RTSubFrame)m_SubFrames.first;
             subframe != null; subframe = (RTSubFrame)(subframe.next)) {
            if (subframe.isUsedFrameName(name))
                return true;
        }

        // notfound
        return false;
    }
}
