/*
 * Models one clickable area of an image map as a rectangle, an oval kept square, or a polygon
 * whose box is derived from its vertex pairs. Editing is interactive: detectCorner finds which
 * 8-pixel corner zone a point falls in, moveCorner resizes by dragging that corner, and moveTo
 * shifts the whole area, each clamped to the image bounds passed in. setImageMapAreaProperties
 * normalises edited values and then copies them in through copyFrom. Name and programmable changes
 * are reported to an HTML extender, which is attached when the area is created or when it becomes
 * programmable.
 */
package com.syrorio.rt.rteditor;

import java.awt.Graphics;

class RTImageMapArea extends RTElement implements AgiHTMLUnit {

	/**
	 * Type codes pick the geometry rules; for polygons m_X, m_Y, m_Width and m_Height are always
	 * recomputed from m_Vertices.
	 */
	static final int TYPE_RECTANGLE = 0;
	static final int TYPE_OVAL = 1;
	static final int TYPE_POLYGON = 2;

	/**
	 * Corner codes shared by detectCorner and moveCorner, where 0 means no corner was hit.
	 */
	static final int CORNER_NE = 1;
	static final int CORNER_SE = 2;
	static final int CORNER_SW = 3;
	static final int	CORNER_NW = 4;

	RTPage m_Page = null;
	String m_Link = null;
	String m_Target = null;
	int m_Type = 0;
	int m_X = 0;
	int m_Y = 0;
	int m_Width = 0;
	int m_Height = 0;
	/**
	 * Flat list of vertex coordinates: even indexes hold x, odd indexes hold y, so the length must
	 * be even.
	 */
	int[] m_Vertices = null;
	boolean m_Programmable = false;
	String m_Name = null;
	AgiHTMLExtender m_Extender = null;
	RTTag m_CustomAttributes = null;

	/**
	 * Registers the new area with the page's default extender, which returns the name to use;
	 * m_Name is still null when it is passed in.
	 */
	RTImageMapArea(RTPage page, int type, int x, int y, int width, int height)
	{
		m_Page = page;
		m_Link = null;
		m_Target = null;
		m_Type = type;
		m_X = x;
		m_Y = y;
		m_Width = width;
		m_Height = height;
		AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();
		m_Extender = extender;
		m_Name = m_Extender.notifyBuiltInTypeInsert(19,this,m_Name);
	}

	/**
	 * Creates a polygon area; setVertices runs after registration and sets the bounding box from
	 * coords.
	 */
	RTImageMapArea(RTPage page, int[] coords)
	{
		m_Page = page;
		m_Type = TYPE_POLYGON;
		AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();
		m_Extender = extender;
		m_Name = m_Extender.notifyBuiltInTypeInsert(19,this,m_Name);
		setVertices(coords);
	}

	/**
	 * Leaves the extender null, so no extender notifications are sent until setExtender attaches
	 * one.
	 */
	RTImageMapArea(RTPage page)
	{
		m_Page = page;
	}

	RTImageMapArea(RTPage page, RTImageMapArea area)
	{
		m_Page = page;
		copyFrom(area);
	}

	/**
	 * Vertices are copied into a fresh array whose bounds overwrite the copied box; the custom
	 * attribute tag and extender are shared by reference.
	 */
	void copyFrom(RTImageMapArea area)
	{
		m_Page = area.m_Page;
		m_Link = area.m_Link;
		m_Target = area.m_Target;
		m_Type = area.m_Type;
		m_X = area.m_X;
		m_Y = area.m_Y;
		m_Width = area.m_Width;
		m_Height = area.m_Height;
		m_Name = area.m_Name;
		m_Programmable = area.m_Programmable;
		m_Extender = area.m_Extender;
		if (area.m_Vertices != null) setVertices(area.m_Vertices);
		m_CustomAttributes = area.m_CustomAttributes;
	}

	/**
	 * Compares link, target, name, box and programmable flag only, not type or vertices; o must be
	 * an RTImageMapArea or the cast throws.
	 */
	public boolean equals(Object o)
	{
		RTImageMapArea area = (RTImageMapArea)o;
		if (!RTPage.equalStrings(m_Link, area.m_Link)) return false;
		if (!RTPage.equalStrings(m_Target, area.m_Target)) return false;
		if (!RTPage.equalStrings(m_Name, area.m_Name)) return false;
		if (!(m_X == area.m_X && m_Y == area.m_Y && m_Width == area.m_Width && m_Height == area.m_Height && m_Programmable == area.m_Programmable)) return false;
		return true;
	}

	/**
	 * Name and programmable are applied first through the extender, then area is altered in place
	 * before being copied. For ovals an odd new size moves one further in the direction of change
	 * and the other side follows: current height 40, new 41 gives 42 by 42, new 39 gives 38 by 38.
	 */
	void setImageMapAreaProperties(RTImageMapArea area) {

		updateExtender(area.m_Name, area.m_Programmable);
		
		if (m_Type == TYPE_OVAL) {
			if (area.m_Height != m_Height) {
				if ((area.m_Height & 0x1) != 0) {
					if (area.m_Height > m_Height)
						area.m_Height++;
					else if (area.m_Height < m_Height)
						area.m_Height--;
				}
				area.m_Width = area.m_Height;
			}
			if (area.m_Width != m_Width) {
				if ((area.m_Width & 0x1) != 0) {
					if (area.m_Width > m_Width)
						area.m_Width++;
					else if (area.m_Width < m_Width)
						area.m_Width--;
				}
				area.m_Height = area.m_Width;
			}
		}
		// Every type is held to at least 2 by 2 pixels.
		if (area.m_Width < 2)
			area.m_Width = 2;
		if (area.m_Height < 2)
			area.m_Height = 2;
		
		copyFrom(area);
	}

	/**
	 * Each corner zone reaches 8 pixels inside the box; the west tests run first, so they win on
	 * areas narrower than 16. Example: m_X=10, m_Y=20, x=12, y=25 gives CORNER_NW.
	 */
	int detectCorner(int x, int y)
	{
		if (m_Type == TYPE_POLYGON)
			return detectPolygonCorner(x,y);
		if (x < (m_X + 8))
		{
			if (y < (m_Y + 8))
				return CORNER_NW;
			if (y > (m_Y + m_Height - 8))
				return CORNER_SW;
		}
		if (x > (m_X + m_Width - 8))
		{
			if (y < (m_Y + 8))
				return CORNER_NE;
			if (y > (m_Y + m_Height - 8))
				return CORNER_SE;
		}
		return 0;
	}

	private int detectPolygonCorner(int x, int y)
	{
		return 0;
	}

	/**
	 * The dragged corner follows (x,y) while the opposite edges stay fixed; the moved edge is
	 * clamped to 0..maxx or 0..maxy and kept at least 8 pixels from the opposite edge.
	 */
	void moveCorner(int corner, int x, int y, int maxx, int maxy)
	{
		int newx = x;
		int newy = y;
		
		if (m_Type == TYPE_OVAL) {
			moveCircleCorner(corner, x, y, maxx, maxy);
			return;
		}
		
		if (corner == CORNER_NW)
		{
			if (newx < 0) newx = 0;
			if (newx > (m_X + m_Width - 8))
				newx = m_X + m_Width - 8;
			if (newy < 0) newy = 0;
			if (newy > (m_Y + m_Height - 8))
				newy = m_Y + m_Height - 8;
			// Width grows by how far the left edge moved, keeping the right edge fixed; e.g.
			// m_X=10, m_Width=50, x=70 clamps to 52, giving width 8 at X 52.
			m_Width += m_X - newx;
			m_X = newx;
			m_Height += m_Y - newy;
			m_Y = newy;
		}
		else if (corner == CORNER_NE)
		{
			if (newx > maxx) newx = maxx;
			if (newx <= (m_X + 8))
				newx = m_X + 8;
			if (newy < 0) newy = 0;
			if (newy > (m_Y + m_Height - 8))
				newy = m_Y + m_Height - 8;
			m_Width = newx - m_X;
			m_Height += m_Y - newy;
			m_Y = newy;
		}
		else if (corner == CORNER_SW)
		{
			if (newx < 0) newx = 0;
			if (newx > (m_X + m_Width - 8))
				newx = m_X + m_Width - 8;
			if (newy > maxy) newy = maxy;
			if (newy < (m_Y + 8))
				newy = m_Y + 8;
			m_Width += m_X - newx;
			m_X = newx;
			m_Height = newy - m_Y;
		}
		else if (corner == CORNER_SE)
		{
			if (newx > maxx) newx = maxx;
			if (newx < (m_X + 8))
				newx = m_X + 8;
			if (newy > maxy) newy = maxy;
			if (newy < (m_Y + 8))
				newy = m_Y + 8;
			m_Width = newx - m_X;
			m_Height = newy - m_Y;
		}
	}
	
	/**
	 * Applies the same clamping as moveCorner, then shrinks the longer side to the shorter one so
	 * the oval stays a circle, anchored at the corner opposite the one being dragged.
	 */
	private void moveCircleCorner(int corner, int x, int y, int maxx, int maxy) {
		int newx = x;
		int newy = y;
		
		if (corner == CORNER_NW)
		{
			if (newx < 0) newx = 0;
			if (newx > (m_X + m_Width - 8))
				newx = m_X + m_Width - 8;
			if (newy < 0) newy = 0;
			if (newy > (m_Y + m_Height - 8))
				newy = m_Y + m_Height - 8;
			m_Width += m_X - newx;
			m_X = newx;
			m_Height += m_Y - newy;
			m_Y = newy;

			// Right and bottom are saved before squaring so the fixed corner stays put: a 60 by 40
			// result becomes 40 by 40 with m_X moved right by 20.
			int right = m_X + m_Width;
			int bottom = m_Y + m_Height;

			if (m_Width > m_Height) m_Width = m_Height;
			if (m_Height > m_Width) m_Height = m_Width;

			m_X = right - m_Width;
			m_Y = bottom - m_Height;
		}
		else if (corner == CORNER_NE)
		{
			if (newx > maxx) newx = maxx;
			if (newx <= (m_X + 8))
				newx = m_X + 8;
			if (newy < 0) newy = 0;
			if (newy > (m_Y + m_Height - 8))
				newy = m_Y + m_Height - 8;
			m_Width = newx - m_X;
			m_Height += m_Y - newy;
			m_Y = newy;

			int bottom = m_Y + m_Height;

			if (m_Width > m_Height) m_Width = m_Height;
			if (m_Height > m_Width) m_Height = m_Width;

			m_Y = bottom - m_Height;
		}
		else if (corner == CORNER_SW)
		{
			if (newx < 0) newx = 0;
			if (newx > (m_X + m_Width - 8))
				newx = m_X + m_Width - 8;
			if (newy > maxy) newy = maxy;
			if (newy < (m_Y + 8))
				newy = m_Y + 8;
			m_Width += m_X - newx;
			m_X = newx;
			m_Height = newy - m_Y;

			int right = m_X + m_Width;

			if (m_Width > m_Height) m_Width = m_Height;
			if (m_Height > m_Width) m_Height = m_Width;

			m_X = right - m_Width;
		}
		else if (corner == CORNER_SE)
		{
			if (newx > maxx) newx = maxx;
			if (newx < (m_X + 8))
				newx = m_X + 8;
			if (newy > maxy) newy = maxy;
			if (newy < (m_Y + 8))
				newy = m_Y + 8;
			m_Width = newx - m_X;
			m_Height = newy - m_Y;

			if (m_Width > m_Height) m_Width = m_Height;
			if (m_Height > m_Width) m_Height = m_Width;
		}
	}
	
	private void movePolygonCorner(int corner, int x, int y, int maxx, int maxy) {
		
	}
	
	/**
	 * Clamps the top-left corner so the box fits inside maxx by maxy; polygons shift every vertex
	 * by the difference and re-derive the box instead of assigning it.
	 */
	void moveTo(int newx, int newy, int maxx, int maxy)
	{
		if (newx < 0) newx = 0;
		if (newx > (maxx - m_Width)) newx = maxx - m_Width;
		if (newy < 0) newy = 0;
		if (newy > (maxy - m_Height)) newy = maxy - m_Height;
		if (m_Type == TYPE_POLYGON)
		{
			moveVertices(newx - m_X, newy - m_Y);
		}
		else
		{
			m_X = newx;
			m_Y = newy;
		}
	}

	/**
	 * Copies coords so later vertex moves do not change the caller's array.
	 */
	private void setVertices(int[] coords) {
		m_Vertices = new int[coords.length];
		for (int i = 0; i < coords.length; i++)
			m_Vertices[i] = coords[i];
		computePolygonBounds();
	}

	private void moveVertices(int dx, int dy) {
		for (int i = 0; i < m_Vertices.length; i+=2) {
			m_Vertices[i] += dx;
			m_Vertices[i + 1] += dy;
		}
		computePolygonBounds();
	}

	private void computePolygonBounds() {
		// The start values let the first vertex set all four edges; an empty array leaves the box
		// at 10000,10000 with width and height of -10001.
		int top = 10000, left = 10000, right = -1, bottom = -1;
		for (int i = 0; i < m_Vertices.length; i+=2) {
			if (m_Vertices[i] > right)
				right = m_Vertices[i];
			if (m_Vertices[i] < left)
				left = m_Vertices[i];
			if (m_Vertices[i + 1] > bottom)
				bottom = m_Vertices[i + 1];
			if (m_Vertices[i + 1] < top)
				top = m_Vertices[i + 1];
		}
		m_X = left;
		m_Y = top;
		m_Width = right - left;
		m_Height = bottom - top;
	}

	/**
	 * The rename is sent to the current extender before setProgrammable may attach or detach one.
	 */
	void updateExtender(String name, boolean programmable) {
		setName(name);
		setProgrammable(programmable);
	}

	String getName() {
		return m_Name;
	}

	/**
	 * Only a real change is stored and reported to the extender as a rename.
	 */
	void setName(String name) {
		if (RTPage.equalStrings(name,m_Name)) return; // no change
		m_Name = name;
		if (m_Extender != null)
			m_Extender.notifyBuiltInTypeRename(this,name);
	}

	/**
	 * Reports whether an extender is attached, not the m_Programmable flag.
	 */
	boolean getProgrammable() {
		return (m_Extender != null);
	}

	/**
	 * Turning it on attaches the page's default extender, whose insert notification may rename the
	 * area; turning it off detaches it with a delete notification.
	 */
	void setProgrammable(boolean programmable) {
		if (programmable == m_Programmable) return; // no change
		m_Programmable = programmable;
		if (programmable) {
			setExtender(m_Page.getDefaultHTMLExtender());
		} else {
			setExtender(null);
		}
	}

	AgiHTMLExtender getExtender() {
		return m_Extender;
	}

	/**
	 * Attaching sends an insert notification and takes the returned name; detaching sends a delete
	 * to the old extender first.
	 */
	void setExtender(AgiHTMLExtender extender) {
		if (extender == m_Extender) return; // no change
		if (extender != null) {
			m_Extender = extender;
			m_Name = m_Extender.notifyBuiltInTypeInsert(19,this,m_Name);
		} else {
			if (m_Extender != null)
				m_Extender.notifyDelete(this);
			m_Extender = null;
		}
	}

	/**
	 * The extender may return a different name, which replaces m_Name.
	 */
	void notifyInsert() {
		if (m_Extender != null)
			m_Name = m_Extender.notifyInsert(this);
	}

	void notifyUndelete() {
		if (m_Extender != null)
			m_Extender.notifyUndelete(this);
	}

	void notifyDelete() {
		if (m_Extender != null)
			m_Extender.notifyDelete(this);
	}

	/**
	 * The AgiHTMLUnit methods below return zero or null or do nothing, so the area has no layout,
	 * drawing or DOM data of its own.
	 */
	public int getWidth() {
		return 0;
	}

	public void setEditor(AgiHTMLEditor editor) {
    }

	public AgiHTMLUnit cloneUnit(AgiHTMLBlock block) {
		return null;
	}

	public int getAscent() {
		return 0;
	}

	public int getDescent() {
	    return 0;
	}

	public void layout(int full_width, int full_height) {
    }

	public void setFontStyle(AgiHTMLFontStyle fontstyle) {
    }

	public void draw(Graphics g) {
    }

	public void resize(int width, int height, int full_width, int full_height, int resizer) {
    }

	public void resize(int width, int height, int full_width, int full_height) {
    }

	public String getDOMName() {
		return null;
	}

	public String[] getDOMEvents() {
		return null;
	}

	public String[] getDOMMethods() {
		return null;
	}

	public String[] getDOMProperties() {
		return null;
	}
}
