package com.syrorio.rt.util;

/**
 * A node of an AgoLinkedList: subclasses are linked into a list directly. A node is in one
 * list at most.
 */
public class ListNode
{
	ListNode m_next;
	ListNode m_prev;
	AgoLinkedList m_list;

	public ListNode getNext()
	{
		return m_next;
	}

	public ListNode getPrev()
	{
		return m_prev;
	}

	/** Takes the node out of the list it is in. */
	public void remove()
	{
		// A node in no list has a null m_list, so this only unlinks it from its neighbours.
		remove(m_list);
	}

	/**
	 * Takes the node out of the given list; with null, only unlinks it from its neighbours
	 * (for a node of a chain cut off a list).
	 */
	public void remove(AgoLinkedList list)
	{
		if (list != null)
		{
			// Head and tail are moved before the links below are cleared, because they read m_next
			// and m_prev.
			if (list.m_head == this)
				list.m_head = m_next;
			if (list.m_tail == this)
				list.m_tail = m_prev;
		}
		if (m_prev != null)
			m_prev.m_next = m_next;
		if (m_next != null)
			m_next.m_prev = m_prev;
		// Cleared so the removed node holds nothing of the list and can be linked into one again.
		m_prev = null;
		m_next = null;
		m_list = null;
	}
}
