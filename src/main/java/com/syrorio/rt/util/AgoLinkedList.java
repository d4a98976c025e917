package com.syrorio.rt.util;

/**
 * A doubly linked list of ListNodes, linked through the nodes themselves.
 */
public class AgoLinkedList
{
	ListNode m_head;
	ListNode m_tail;

	public ListNode getHead()
	{
		return m_head;
	}

	public ListNode getTail()
	{
		return m_tail;
	}

	public void appendHead(ListNode node)
	{
		// node must not be in a list: the neighbours it had there are not unlinked.
		node.m_list = this;
		node.m_prev = null;
		node.m_next = m_head;
		if (m_head != null)
			m_head.m_prev = node;
		else
			m_tail = node;
		m_head = node;
	}

	public void appendTail(ListNode node)
	{
		node.m_list = this;
		node.m_next = null;
		node.m_prev = m_tail;
		if (m_tail != null)
			m_tail.m_next = node;
		else
			m_head = node;
		m_tail = node;
	}

	/** Links node into the list right after the node after, which is in this list. */
	public void insertAfter(ListNode node, ListNode after)
	{
		node.m_list = this;
		node.m_prev = after;
		node.m_next = after.m_next;
		if (after.m_next != null)
			after.m_next.m_prev = node;
		else
			m_tail = node;
		after.m_next = node;
	}

	/** Takes the first node out and returns it, or null when the list is empty. */
	public ListNode removeHead()
	{
		ListNode node = m_head;
		if (node != null)
			node.remove(this);
		return node;
	}

	/**
	 * Cuts off the nodes after node; returns the first of them, still linked to the others, or null.
	 */
	public ListNode truncateBelow(ListNode node)
	{
		ListNode first = node.m_next;
		if (first == null)
			return null;
		// Links are cut before detach, which walks m_next and would otherwise run on into the
		// nodes kept.
		node.m_next = null;
		first.m_prev = null;
		m_tail = node;
		return detach(first);
	}

	/**
	 * Cuts off the nodes before node; returns the first of them, still linked to the others, or null.
	 */
	public ListNode truncateAbove(ListNode node)
	{
		ListNode last = node.m_prev;
		if (last == null)
			return null;
		ListNode first = m_head;
		node.m_prev = null;
		// Clearing last.m_next makes detach stop at last; node and the nodes after it keep this
		// list.
		last.m_next = null;
		m_head = node;
		return detach(first);
	}

	/** Empties the list; returns the former head, still linked to the other nodes, or null. */
	public ListNode truncate()
	{
		ListNode first = m_head;
		m_head = null;
		m_tail = null;
		return detach(first);
	}

	private static ListNode detach(ListNode first)
	{
		// Clears m_list on every node cut off, so none still claims this list.
		for (ListNode n = first; n != null; n = n.m_next)
			n.m_list = null;
		return first;
	}
}
