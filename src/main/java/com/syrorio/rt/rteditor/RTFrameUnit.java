/*
 * Holds a frameset as one editable unit of a page: a tree of sub frames rooted at m_RootSubFrame,
 * plus the border width, spacing, colors and border style that are used to draw every sub frame.
 * Mouse and editing commands arrive through doCommand, which mostly snapshots the current state
 * into m_LastFrameInfo, changes the tree and then has sendCommand pass a fresh RTFrameInfo to the
 * page's command handler. Layout is redone through measureUnit or relayout, and invalidate marks
 * the owning line for redraw. setFrameInfo rebuilds the whole tree from a snapshot and restores
 * the selection by name.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;

import java.awt.Graphics;

class RTFrameUnit extends RTUnit
{
	boolean m_Activated = false;
	/**
	 * Absolute position of the unit, set by draw; mouse coordinates are made relative to it before
	 * they are matched against sub frames.
	 */
	int m_AbsXOffset = 0;
	int m_AbsYOffset = 0;
	int m_BorderWidth = 1;
	int m_SubFrameSpacing = 1;
	RTColor m_DarkColor = RTColor.BLACK;
	RTColor m_LightColor = RTColor.LIGHTGREY;
	RTColor m_SpacingColor = RTColor.GRAY;

	// the frame border style
	int m_FrameBorder = 0;

	RTSubFrame m_RootSubFrame = null;	// the rooted frame hierarchy
	RTSubFrame m_SelectedFrame = null;	// the sub frame currently being edited 
	RTSubFrame m_DetectedFrame = null;	// sub frame detected by editor cursor
	boolean m_MouseDown = false;
	/**
	 * State captured just before the latest change; setFrameProperties swaps it out.
	 */
	RTFrameInfo m_LastFrameInfo = null;

	private RTCommandHandler m_CommandHandler = null;
	/**
	 * Set when a drag really moved an edge, so that button-up sends a command only after an actual
	 * move.
	 */
	private boolean m_EdgeMoved = false;


	/**
	 * The root must exist before newFrameName and measureUnit run, since both walk the tree from
	 * it; the new root starts out selected.
	 */
	RTFrameUnit(RTFontStyle font_style)
	{
		super(font_style);
		m_Type = 9;
		m_Attributes = 5;
		m_RootSubFrame = new RTSubFrame(this, null);
		m_RootSubFrame.m_Name = newFrameName();
		measureUnit(font_style.m_Page.m_ViewWidth, font_style.m_Page.m_ViewHeight);
		m_SelectedFrame = m_RootSubFrame;

		m_CommandHandler = m_FontStyle.m_Page.m_CommandHandler;
	}

	/**
	 * Stores the given snapshot and hands back the previous one, so a caller can keep the old and
	 * new states in turn.
	 */
	RTFrameInfo setFrameProperties(RTFrameInfo info)
	{
		RTFrameInfo last_info = m_LastFrameInfo;
		m_LastFrameInfo = info;
		return last_info;
	}

	/**
	 * Takes the given size and reshapes the root to it, with the height extended by twice the
	 * spacing; for example, spacing 1 and height 400 gives 402.
	 */
	void measureUnit(int w, int h)
	{
		int margin = (m_BorderWidth + m_SubFrameSpacing) * 2;
		m_Width = w;
		m_Height = h;
		m_RootSubFrame.getMinWidth();
		m_RootSubFrame.getMinHeight();
		m_RootSubFrame.reshape(0, 0, m_Width, m_Height + (m_SubFrameSpacing * 2));
	}

	/**
	 * The copy gets a fresh single-frame root from the constructor; only attributes, extender and
	 * name are carried over, not this unit's sub frame tree.
	 */
	RTUnit cloneUnit(RTBlock block)
	{
		RTFrameUnit unit = new RTFrameUnit(m_FontStyle);
		unit.m_Attributes = m_Attributes;
		unit.m_Extender = m_Extender;
		unit.m_Name = m_Name;
		// give extender a chance to copy extra info
		if (m_Extender != null) m_Extender.notifyBuiltInTypeClone(this, unit);
		return unit;
	}

	boolean canDeleteFrame()
	{
		// Only the root cannot be deleted; any other selection, including null, returns true.
		return (m_SelectedFrame == m_RootSubFrame) ? false : true;
	}

	void draw(RTGraphics graphics, int x, int y)
	{
		// Offsets are one pixel inside the given position; draw must run before mouse commands so
		// that hits are measured from the right place.
		m_AbsXOffset = x + 1;
		m_AbsYOffset = y + 1;
		m_RootSubFrame.draw(graphics);
		if (m_Selected) graphics.drawInverseRect(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height);
	}

	int detectCursorType(int x, int y)
	{
		// A point on a sub frame gives 0; a point on a split edge gives 9 for an m_Split of 1 and
		// 11 for an m_Split of 2; anywhere else gives 0.
		RTSubFrame select_frame = m_RootSubFrame.selectFrame(x-m_AbsXOffset, y-m_AbsYOffset);
		if (select_frame == null) {
			RTSubFrame splitted_frame = m_RootSubFrame.selectSplittedFrame(x-m_AbsXOffset, y-m_AbsYOffset);
			if (splitted_frame == null) return 0;
			if (splitted_frame.m_Split == 1) {
				return 9;
			} else if (splitted_frame.m_Split == 2) {
				return 11;
			}
		}
		return 0;
	}

	boolean doCommand(RTCommand command)
	{
		// Returns true for every code, including codes it does not handle.
		switch (command.m_Code) {
			case 2001:
				// left button down
				m_LastFrameInfo = getFrameInfo();
				m_EdgeMoved = false;
				int x = command.m_Arg1;
				int y = command.m_Arg2;
				if ((x >= m_AbsXOffset) && (x <= m_AbsXOffset + m_Width) && (y >= m_AbsYOffset) && (y <= m_AbsYOffset + m_Height)) {
					m_SelectedFrame = m_RootSubFrame.selectFrame(x-m_AbsXOffset, y-m_AbsYOffset);
					if (m_SelectedFrame == null) {
						m_RootSubFrame.getMinWidth();
						m_RootSubFrame.getMinHeight();
						m_DetectedFrame = m_RootSubFrame.detectEdge(x-m_AbsXOffset, y-m_AbsYOffset);
					} else {
						m_DetectedFrame = null;
						invalidate();
					}
					m_MouseDown = true;
				}
				break;
			case 2002:
				// mouse move
				if (m_MouseDown == false) break;
				x = command.m_Arg1;
				y = command.m_Arg2;
				if (m_DetectedFrame != null) {
					m_DetectedFrame.moveEdge(x-m_AbsXOffset, y-m_AbsYOffset);
					m_EdgeMoved = true;
					invalidate();
					if (m_DetectedFrame.m_DetectedSubFrame1 != null) m_SelectedFrame = m_DetectedFrame.m_DetectedSubFrame1;
				}
				break;
			case 2003:
				// left button up
				if (m_MouseDown == false) break;
				// Remeasure after the drag, and send the new state only if an edge moved, so that
				// a plain click records nothing.
				measureUnit(m_Width, m_Height);
				invalidate();
				if (m_EdgeMoved) sendCommand();
				if (m_DetectedFrame != null) m_SelectedFrame = m_DetectedFrame.m_DetectedSubFrame1;
				m_MouseDown = false;
				m_DetectedFrame = null;
				break; 
			case 12001:
				// split frame vertically
				m_LastFrameInfo = getFrameInfo();
				splitFrameVertically();
				sendCommand();
				break;
			case 12002:
				// split frame horizontally
				m_LastFrameInfo = getFrameInfo();
				splitFrameHorizontally();
				sendCommand();
				break;
			case 1201:
				// delete selected frame
				m_LastFrameInfo = getFrameInfo();
				deleteFrame();
				sendCommand();
				break; 
			case 1310:
				// set frame properties
				m_LastFrameInfo = getFrameInfo();
				RTFrameInfo frame_info = (RTFrameInfo) command.m_Arg3;
				copyFrameInfo(frame_info);
				sendCommand();
				measureUnit(m_Width, m_Height);
				invalidate();
				break;
			case 1327:
				// set sub frame properties
				m_LastFrameInfo = getFrameInfo();
				setSubFrameProperties((RTSubFrameInfo) command.m_Arg3);
				sendCommand();
				m_RootSubFrame.relayout();
				invalidate();
				break;
			case 1501:
				// undo
				m_CommandHandler.m_OpStack.undo(m_CommandHandler.m_Cursor, m_CommandHandler.m_SelectTo);
				measureUnit(m_Width, m_Height);
				invalidate();
				break;
			case 1502:
				// redo
				m_CommandHandler.m_OpStack.redo(m_CommandHandler.m_Cursor, m_CommandHandler.m_SelectTo);
				measureUnit(m_Width, m_Height);
				invalidate();
				break;
			default:
		}
		
		return true;
	}

	private void setSubFrameProperties(RTSubFrameInfo info)
	{
		RTSubFrame subframe = getSelectedSubFrame();
		// Does nothing when no sub frame is selected.
		if (subframe == null) return;

		subframe.copyFrom(info);
		invalidate();
	}

	RTFrameInfo getFrameInfo()
	{
		RTFrameInfo info = new RTFrameInfo();
		// Combines the root's sub frame tree info with this unit's settings into one snapshot.
		info.m_RootSubFrameInfo = m_RootSubFrame.getSubFrameInfo();
		info.copyFrameInfo(this); 
		return info;
	}

	RTFrameInfo setFrameInfo(RTFrameInfo info) 
	{
		// Builds a new root from the snapshot, so references to the old sub frames go stale; the
		// selection is looked up again by name in the new tree, or set to null. Returns the state
		// from before the change.
		RTFrameInfo old_info = getFrameInfo();
		copyFrameInfo(info);

		m_RootSubFrame = new RTSubFrame(this, null);
		m_RootSubFrame.setSubFrameInfo(info.m_RootSubFrameInfo);
		m_RootSubFrame.relayout();
		// copy m_SelectedFrame by name
		if (info.m_SelectedFrame != null) {
			m_SelectedFrame = m_RootSubFrame.getFrame(info.m_SelectedFrame);
		} else {
			m_SelectedFrame = null;
		}
		invalidate();
		return old_info;
	}

	private void copyFrameInfo(RTFrameInfo info)
	{
		// Only these four settings are copied; the light and dark colors are left as they are.
		m_BorderWidth = info.m_BorderWidth;
		m_SubFrameSpacing = info.m_SubFrameSpacing;
		m_SpacingColor = info.m_SpacingColor;
		m_FrameBorder = info.m_FrameBorder;
	}
	
	void setFontStyle(RTFontStyle font_style)
	{
	}
	
	RTSubFrame getSelectedSubFrame()
	{
		return m_SelectedFrame;
	}

	void drawFrame(RTGraphics graphics)
	{
		graphics.drawInteriorBorder(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, m_BorderWidth, m_SubFrameSpacing, m_LightColor, m_SpacingColor, m_DarkColor);
	}
	
	// there are three parts in a subframe
	// part (1) the border of the subframe
	// part (2) the page displayed in this frame
	// part (3) the name of the frame surround by '[' and ']'
	// the selected frame's name is drawn in different colors
	void drawSubFrame(RTGraphics graphics, RTSubFrame frame)
	{
		// draw the subframe border
		graphics.drawExteriorBorder(frame.m_AbsXOffset+m_AbsXOffset, frame.m_AbsYOffset+m_AbsYOffset, frame.m_Width, frame.m_Height, m_BorderWidth, m_SubFrameSpacing, m_LightColor, m_SpacingColor, m_DarkColor);

		// draw the subframe page
		if (frame.m_FramePage != null) {
			// first, draw the background
			int x = frame.m_AbsXOffset+m_AbsXOffset;
			int y = frame.m_AbsYOffset+m_AbsYOffset;
			int w = frame.m_Width;
			int h = frame.m_Height;

			RTPage subpage = frame.m_FramePage;
			if (subpage.m_BackgroundColor != null) {
				graphics.drawColorBackground(x, y, w, h, subpage.m_BackgroundColor);
			} else if (subpage.m_BackgroundImage != null) {
				graphics.drawImageBackground(x, y, w, h, subpage.m_BackgroundImage);
			}
			
			// The sub page is marked transparent, then redrawn into a Graphics obtained for the
			// frame's rectangle, which is disposed right after.
			subpage.m_Transparent = true;
			Graphics g = graphics.getDrawable(x, y, w, h);
			frame.m_FramePage.redraw(g);
			g.dispose();
		}

		// draw the current frame name 
		RTColor color;
		RTColor rectcolor;
		// The selected frame's label is blue on yellow, the others are black on white.
		if (frame == m_SelectedFrame) {
			color = RTColor.BLUE;
			rectcolor = RTColor.YELLOW;
		} else {
			color = RTColor.BLACK;
			rectcolor = RTColor.WHITE;
		}
		String frame_name = null;
		if (frame.m_Name == null) {
			frame_name = "[Untitled]";
		} else {
			frame_name = "[" + frame.m_Name + "]";
		}
		// The label box is as wide as the bracketed name in the system font and 24 pixels high;
		// the text is drawn 16 pixels below the frame's top.
		int rect_width = RTFontStyle.getSystemFontWidth(frame_name);
		graphics.fillColoredRect(frame.m_AbsXOffset + m_AbsXOffset, frame.m_AbsYOffset + m_AbsYOffset, rect_width, 3*8, rectcolor);
		if (frame.m_Name == null) {
			graphics.drawColoredSystemText(frame_name, frame.m_AbsXOffset + m_AbsXOffset, frame.m_AbsYOffset + m_AbsYOffset + 2*8, color);
		} else {
			graphics.drawColoredSystemText(frame_name, frame.m_AbsXOffset + m_AbsXOffset, frame.m_AbsYOffset + m_AbsYOffset + 2*8, color);
		}
	}

	void onSubFrameSelected(RTSubFrame frame)
	{
		m_SelectedFrame = frame;
		invalidate();
	}

	void splitFrameVertically()
	{
		RTSubFrame selected_frame = null;
		if (m_SelectedFrame == null) {
			return;
		}
		
		selected_frame = m_SelectedFrame;
		// The selected frame becomes the parent of the new halves, so the selection moves to its
		// first child after relayout has sized the children.
		m_SelectedFrame.splitSubFrameVertically();
		m_RootSubFrame.relayout();
		m_SelectedFrame = (RTSubFrame) selected_frame.m_SubFrames.first;
		invalidate();
	}

	void splitFrameHorizontally()
	{
		RTSubFrame selected_frame = null;
		if (m_SelectedFrame == null) {
			return;
		}

		selected_frame = m_SelectedFrame;
		// Same as the vertical split: the selection moves to the first child of the frame that was
		// split.
		m_SelectedFrame.splitSubFrameHorizontally();
		m_RootSubFrame.relayout();
		m_SelectedFrame = (RTSubFrame) selected_frame.m_SubFrames.first;
		invalidate();
	}

	void deleteFrame()
	{
		if (m_SelectedFrame != null) {
			m_SelectedFrame.deleteSubFrame();
		}
		// Relayout runs even when nothing is selected.
		m_RootSubFrame.relayout();
		invalidate();
	}

	private void invalidate()
	{
		// Has no effect until the unit sits in a line.
		if (m_Line != null) m_Line.m_Invalidated = true;
	}

	private void sendCommand() {
		// Sends a fresh snapshot of the current state to the page's command handler.
		m_FontStyle.m_Page.m_CommandHandler.setFrameProperties(getFrameInfo());
	}

	String newFrameName() 
	{
		// Tries frame0, frame1 and so on, and returns the first name not used anywhere in the
		// tree; for example, with frame0 and frame1 taken it returns frame2.
		int i = 0;
		String name = "frame"+i;
		while (isUsedFrameName(name)) {
			i++;
			name = "frame"+i;
		}
		return name;
	}

	private boolean isUsedFrameName(String name)
	{
		return m_RootSubFrame.isUsedFrameName(name);
	}
	
	boolean isValid() {
		// An unsplit root (m_Split 0) asks the user with a yes/no alert and returns the answer;
		// any split root is valid.
		if (m_RootSubFrame.m_Split == 0) {
			return AgfAlert.showYesNoAlert(AtHelper.getWindow(m_FontStyle.m_Page.m_Container), RTResources.getString(65), RTResources.getString(66));
		} else {
			return true;
		}
	}
}
