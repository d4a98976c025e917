/*
 * Presents one node of a tree control as an object backed by a DataCursor positioned on that node.
 * Text, user data, image and font style are read and written as the named properties "Name",
 * "Identifier", "Image" and "[Bandname]" on that cursor, so changes go straight to the underlying
 * store. Each navigation method moves a copy of the cursor, leaving this node where it was, and
 * either wraps the moved copy in a new node or returns null when the move fails. Two nodes are
 * equal when their cursors are equal.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.util.DataCursor;

import java.awt.Font;
import java.awt.Image;

public class AgoTreeControlNode
{
    /**
     * Cursor on the node this object stands for; it is set only by the package-private
     * constructor, and navigation never moves it.
     */
    private DataCursor m_cursor;

    public String getText()
    {
        return (String) m_cursor.getProperty("Name");
    }

    public void setText(String text)
    {
        m_cursor.setProperty("Name", text);
    }

    public Object getUserData()
    {
        return m_cursor.getProperty("Identifier");
    }

    public void setUserData(Object userData)
    {
        m_cursor.setProperty("Identifier", userData);
    }

    public Image getImage()
    {
        return (Image) m_cursor.getProperty("Image");
    }

    public void setImage(Image image)
    {
        m_cursor.setProperty("Image", image);
    }

    public int getFontStyle()
    {
        // Starts at 0, which is Font.PLAIN, so a missing or unrecognised band name reads as plain.
        int style = 0;
        String bandname = (String) m_cursor.getProperty("[Bandname]");
        if ("_Default".equals(bandname))
            style = Font.PLAIN;
        else if ("_Bold".equals(bandname))
            style = Font.BOLD;
        else if ("_Italic".equals(bandname))
            style = Font.ITALIC;
        else if ("_BoldItalic".equals(bandname))
            style = Font.BOLD | Font.ITALIC;
        return style;
    }

    public void setFontStyle(int style)
    {
        String bandname = null;
        // Both bits are tested first, so style 3 (BOLD 1 | ITALIC 2) gives "_BoldItalic", style 1
        // gives "_Bold" and style 0 gives "_Default".
        if ((style & Font.BOLD) != 0 && (style & Font.ITALIC) != 0)
            bandname = "_BoldItalic";
        else if ((style & Font.BOLD) != 0)
            bandname = "_Bold";
        else if ((style & Font.ITALIC) != 0)
            bandname = "_Italic";
        else
            bandname = "_Default";
        m_cursor.setProperty("[Bandname]", bandname);
    }

    public AgoTreeControlNode getNextNode()
    {
        // Moving a copy keeps this node's own cursor in place, so the node stays valid after
        // navigation.
        DataCursor cursor = m_cursor.copyCursor();
        if (false == cursor.gotoNextNT())
            return null;
        else
            return new AgoTreeControlNode(cursor);
    }

    public AgoTreeControlNode getPreviousNode()
    {
        DataCursor cursor = m_cursor.copyCursor();
        if (false == cursor.gotoPrevNT())
            return null;
        else
            return new AgoTreeControlNode(cursor);
    }

    public AgoTreeControlNode getChildNode()
    {
        DataCursor cursor = m_cursor.copyCursor();
        if (false == cursor.gotoChildNT())
            return null;
        else
            return new AgoTreeControlNode(cursor);
    }

    public AgoTreeControlNode getParentNode()
    {
        DataCursor cursor = m_cursor.copyCursor();
        // The root has no parent node, so it is checked before gotoParent is tried.
        if (cursor.isRoot(cursor.getStore()))
        {
            return null;
        }
        else if (cursor.gotoParent())
            return new AgoTreeControlNode(cursor);
        else
            return null;
    }

    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof AgoTreeControlNode))
            return false;
        else
            return m_cursor.equals(((AgoTreeControlNode) object).m_cursor);
    }

    AgoTreeControlNode(DataCursor cursor)
    {
        m_cursor = cursor;
    }

    DataCursor getCursor()
    {
        return m_cursor;
    }
}
