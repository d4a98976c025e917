/*
 * Holds one image map: a name, its map tag, custom attributes and an ordered list of areas, one of
 * which may be selected. Callers build the list with addArea, setArea and removeArea. The editor
 * uses detectArea for mouse hits, selectArea to choose the area whose handles draw paints, and
 * draw to outline every area. The copy constructor deep-copies the tag and the areas, and the
 * notify and setProgrammable methods pass the same call to each area in list order.
 */
package com.syrorio.rt.rteditor;

import java.util.Vector;

/** class to hold the data for an imagemap */
public class RTImageMap extends RTElement
{
    /** The map name */
    public String m_Name = null;

    /** Selected area which can be edited and receive keystrokes */
    private RTImageMapArea m_SelectedArea = null;
    
    /** attached map tag */
    private RTTag m_MapTag = null;
    
    /** The areas themselves */
    private Vector m_Areas = new Vector();
    
    /** custom attributes */
    public RTTag m_CustomAttributes = null;
    
    /** default ctor */
    public RTImageMap()
    {
        m_MapTag = new RTTag();
    }

    /** ctor with map tag to attach */
    public RTImageMap(RTTag tag)
    {
        m_MapTag = tag;
    }
    
    /** ctor used in cloning */
    public RTImageMap(RTImageMap map)
    {
        m_Name = map.m_Name;
        // The tag and each area are cloned, but m_CustomAttributes is shared by reference with the
        // source map. Selection is reset because the source's selected area is not one of the
        // clones.
        m_MapTag = map.m_MapTag.cloneTag();
        m_SelectedArea = null;
        m_CustomAttributes = map.m_CustomAttributes;
        
        int n = map.m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)map.m_Areas.elementAt(i);

            RTImageMapArea clone_area = new RTImageMapArea(area.m_Page, area);
            if (area.m_Extender != null)
            {
                // Each clone is reported to the original area's extender together with its source
                // area.
                area.m_Extender.notifyBuiltInTypeClone(area, clone_area);
            }

            m_Areas.addElement(clone_area);
        }
    }
    
    public void addArea(RTImageMapArea area)
    {
        m_Areas.addElement(area);
    }
    
    public RTImageMapArea getArea(int i)
    {
        return (RTImageMapArea)m_Areas.elementAt(i);
    }
    
    public int getAreaCount()
    {
        return m_Areas.size();
    }
    
    public RTImageMapArea getSelectedArea()
    {
        return m_SelectedArea;
    }
    
    public void removeArea(RTImageMapArea area)
    {
        // Vector.removeElement drops the first area equal to this one; m_SelectedArea is not
        // touched.
        m_Areas.removeElement(area);
    }
    
    public void setArea(int i, RTImageMapArea area)
    {
        // The index must already exist (0 to getAreaCount()-1), or Vector throws
        // ArrayIndexOutOfBoundsException.
        m_Areas.setElementAt(area, i);
    }

    /** select an area */
    public void selectArea(RTImageMapArea area)
    {
        m_SelectedArea = area;
    }
    
    /** detect which area, if any, is at the mouse coordinate */
    public RTImageMapArea detectArea(int x, int y)
    {
        int count = m_Areas.size();
        // The first area in list order wins when boxes overlap. Only the bounding box is tested,
        // for circles and polygons too.
        for (int i = 0; i < count; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            // Two pixels of slack on each side, open on the low edge and closed on the high edge.
            // For m_X=10 and m_Width=20, x from 9 to 32 hits.
            if ((x > area.m_X-2) && (x <=  area.m_X + area.m_Width  + 2) &&
                (y > area.m_Y-2) && (y <=  area.m_Y + area.m_Height + 2))
            {
                return area;
            }
        }
        
        return null;
    }
    
    /** draws the area outlines and the handles of the selected area */
    public void draw(RTGraphics graphics, int x, int y)
    {
        int n = m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            // Area coordinates are relative to the image, so each shape is shifted by the drawing
            // origin x, y.
            if (area.m_Type == 0)
            {
                // rectangle
                graphics.drawXORBox(x + area.m_X, y + area.m_Y, area.m_Width, area.m_Height);
            }
            else if (area.m_Type == 1)
            {
                // circle
                graphics.drawXOROval(x + area.m_X, y + area.m_Y, area.m_Width, area.m_Height);
            }
            else if (area.m_Type == 2)
            {
                // polygon: connect each vertex to the next, closing back to the first
                int[] coords = area.m_Vertices;
                // m_Vertices is a flat x,y list and must have an even length. With three vertices
                // (length 6), j=0 and j=2 draw to the next pair and j=4 wraps back to coords[0],
                // coords[1].
                for (int j = 0; j < coords.length; j += 2)
                {
                    int x1 = coords[j];
                    int y1 = coords[j+1];
                    
                    int x2, y2;
                    if (j < coords.length - 2)
                    {
                        x2 = coords[j + 2];
                        y2 = coords[j + 3];
                    }
                    else
                    {
                        x2 = coords[0];
                        y2 = coords[1];
                    }
                    
                    graphics.drawLine(x1 + x, y1 + y, x2 + x, y2 + y);
                }
            }
            if (area == m_SelectedArea)
            {
                //draw the selection handles
                graphics.drawInverseRect(x + area.m_X - 3, y + area.m_Y - 3, 5, 5);
                graphics.drawInverseRect(x + area.m_X - 3, y + area.m_Y + area.m_Height - 3, 5, 5);
                graphics.drawInverseRect(x + area.m_X + area.m_Width - 3, y + area.m_Y - 3, 5, 5);
                graphics.drawInverseRect(x + area.m_X + area.m_Width - 3, y + area.m_Y + area.m_Height - 3, 5, 5);
            }
        }
    }
    
    /** sets the programmable flag on all areas */
    public void setProgrammable(boolean programmable)
    {
        int n = m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            area.setProgrammable(programmable);
        }
    }

    public void notifyInsert()
    {
        int n = m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            area.notifyInsert();
        }
    }

    public void notifyUndelete()
    {
        int n = m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            area.notifyUndelete();
        }
    }

    public void notifyDelete()
    {
        int n = m_Areas.size();
        for (int i = 0; i < n; i++)
        {
            RTImageMapArea area = (RTImageMapArea)m_Areas.elementAt(i);
            area.notifyDelete();
        }
    }
}
