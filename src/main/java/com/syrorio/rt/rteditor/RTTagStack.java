/*
 * Holds the ordered tags applied to a word plus the template tag enclosing it, if any.
 * Non-recursive adds replace an earlier tag with the same tag code in place, while recursive adds
 * always append, and removeTag undoes the most recent tag of a code. The list is created lazily,
 * so getSize and equals treat a null list as empty.
 */
package com.syrorio.rt.rteditor;

import java.util.Vector;

//  stores the tags applied to a word
//
public class RTTagStack 
{
	public RTTag m_TemplateTag;			//  the tag that defines the programmable template (if this
										//  word is inside a template, nestable tag)
	public Vector m_Tags;

	public RTTagStack()
	{
		m_TemplateTag = null;
		m_Tags = null;
	}

	/**
	 * Equality compares the template tag and each list entry by reference, in order, not by tag
	 * content.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof RTTagStack))
			return false;

		RTTagStack tagStack = (RTTagStack) object;

		if (m_TemplateTag != tagStack.m_TemplateTag)
			return false;

		int numTags = tagStack.getSize();
		if (numTags != this.getSize())
			return false;

		if (numTags == 0)
			return true;

		for (int i=0; i<numTags; i++)
		{
			if (m_Tags.elementAt(i) != tagStack.m_Tags.elementAt(i))
				return false;
		}

		return true;
	}
	
	/**
	 * Example: adding a tag with code 5 to [A(3), B(5)] gives [A(3), new(5)], keeping B's
	 * position.
	 */
	public void addNonRecursiveTag(RTTag tag)
	{
		if (m_Tags == null)
			m_Tags = new Vector();

		int tagCode = tag.getTagCode();
		int n = m_Tags.size();

		for (int i=0; i<n; i++)
		{
			RTTag headTag = (RTTag) m_Tags.elementAt(i);
		
			if (headTag.getTagCode() == tagCode)	
			{
				//  tag with the same tag code, overwrite previous
				//  compare tag codes, not tag names
				m_Tags.setElementAt(tag, i);
				return;
			}
		}

		m_Tags.addElement(tag);
	}

	public void addRecursiveTag(RTTag tag)
	{
		if (m_Tags == null)
			m_Tags = new Vector();

		m_Tags.addElement(tag);
	}

	/**
	 * Searching from the end removes only the newest tag with this code, so repeated recursive
	 * tags unwind one at a time; an absent code changes nothing.
	 */
	public void removeTag(int tagCode)
	{
		if (m_Tags == null)
			return;

		int n = m_Tags.size();

		for (int i=n-1; i>=0; i--)		//  descending order
		{
			RTTag headTag = (RTTag) m_Tags.elementAt(i);

			if (headTag.getTagCode() == tagCode)
			{
				m_Tags.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * The copy gets its own Vector, so later adds or removes on one stack don't affect the other,
	 * but both hold the same RTTag objects.
	 */
	public void copyFrom(RTTagStack tagStack)
	{
		m_TemplateTag = tagStack.m_TemplateTag;

		if (tagStack.m_Tags == null)
			m_Tags = null;
		else
		{
			m_Tags = new Vector();

			int n = tagStack.m_Tags.size();
			for (int i=0; i<n; i++)
				m_Tags.addElement(tagStack.m_Tags.elementAt(i));
		}
	}
	
	public RTTag getTemplateTag()
	{
		return m_TemplateTag;
	}

	public void setTemplateTag(RTTag tag)
	{
		m_TemplateTag = tag;
	}

	public int getSize()
	{
		if (m_Tags == null)
			return 0;

		return m_Tags.size();
	}
	
	public RTTag getTag(int i)
	{
		if (m_Tags == null)
			return null;
		
		return (RTTag) m_Tags.elementAt(i);
	}
}
