/*
 * Doubly linked list of RTElement nodes whose prev and next links live in the nodes themselves,
 * while the list keeps only first, last and a count that each method updates by hand. Single-node
 * methods link or unlink in constant time and clear the links of removed nodes. Bulk methods
 * splice whole chains between two RTList objects without copying nodes, and move the counts with
 * them.
 */
package com.syrorio.rt.rteditor;

public class RTList
{
	public static boolean m_DebugMode = false;

	public RTElement first = null;
	public RTElement last = null;
	/**
	 * Kept in step by every method rather than computed from the links; isEmpty ignores it and
	 * checks first instead.
	 */
	public int count = 0;

	public final boolean isEmpty()
	{
		return first == null;
	}

	public final void prependElement( RTElement newElement )
	{
		count++;

		if ( first == null )
		{
			first = newElement;
			last = newElement;
		}
		else
		{
			first.prev = newElement;
			newElement.prev = null;
			newElement.next = first;
			first = newElement;
		}
	}

	public final void addElement( RTElement newElement )
	{
		count++;

		if ( last == null )
		{
			first = newElement;
			last = newElement;
		}
		else
		{
			last.next = newElement;
			newElement.prev = last;
			newElement.next = null;
			last = newElement;
		}
	}

	/**
	 * element must already be in this list; when it is the head, first moves to newElement, so
	 * inserting before the head acts like prepend.
	 */
	public final void insertElementBefore( RTElement element, RTElement newElement )
	{
		count++;

		if ( element.prev != null ) element.prev.next = newElement;
		newElement.prev = element.prev;
		newElement.next = element;
		element.prev = newElement;
		if ( element == first ) first = newElement;
	}

	public final void insertElementAfter( RTElement element, RTElement newElement )
	{
		count++;

		if ( element.next != null ) element.next.prev = newElement;
		newElement.prev = element;
		newElement.next = element.next;
		element.next = newElement;
		if ( element == last ) last = newElement;
	}

	/**
	 * Unlinks element from its neighbours and returns it with both links cleared; for a
	 * single-node list the two checks below leave first and last null.
	 */
	public final RTElement removeElement( RTElement element )
	{
		count--;

		if ( element.prev != null ) element.prev.next = element.next;
		if ( element.next != null ) element.next.prev = element.prev;

		if ( element == first ) first = element.next;
		if ( element == last ) last = element.prev;

		element.prev = null;
		element.next = null;

		return element;
	}

	public final RTElement removeFirstElement()
	{
		if ( first == null ) return null;

		count--;

		RTElement removedElement;

		removedElement = first;
		first = first.next;

		if ( first != null ) first.prev = null;
		else last = null;

		removedElement.prev = null;
		removedElement.next = null;

		return removedElement;
	}

	public final RTElement removeLastElement()
	{
		if ( last == null ) return null;

		count--;

		RTElement removedElement;

		removedElement = last;
		last = last.prev;

		if ( last != null ) last.next = null;
		else first = null;

		removedElement.prev = null;
		removedElement.next = null;

		return removedElement;
	}

	public final void removeAllElements()
	{
		RTElement elem;

		elem = removeFirstElement();

		while ( elem != null )
		{
			elem = removeFirstElement();
		}

		count = 0;
	}

	public final void releaseAllElements()
	{
		RTElement elem;

		elem = removeFirstElement();

		while ( elem != null )
		{
			elem.release();

			elem.prev = null;
			elem.next = null;

			elem = removeFirstElement();
		}

		count = 0;
	}

	/**
	 * Moves element and every node after it into list, replacing whatever list held before. Counts
	 * are split by element's index: with count 5 and an index of 2, list gets 3 and this list
	 * keeps 2.
	 */
	public final void splitTail( RTElement element, RTList list )
	{
		int pos = element.getElementIndex();

		list.count = count - pos;
		count -= list.count;

		list.first = element;
		list.last = last;

		last = element.prev;
		if( last != null )
			last.next = null;
		else
			first = null;

		element.prev = null;
	}

	/**
	 * Appends list's whole chain to the tail in constant time and leaves list empty; counts move
	 * first, so an empty source still ends with count 0.
	 */
	public final void transferAllElementsFrom( RTList list )
	{
		count += list.count;

		list.count = 0;

		if ( list.first == null )
			return;

		if ( last == null )
		{
			first = list.first;
			last = list.last;

			list.first = null;
			list.last = null;

			return;
		}

		last.next = list.first;
		list.first.prev = last;
		last = list.last;

		list.first = null;
		list.last = null;
	}

	/**
	 * Puts replacement in original's place; count is unchanged and original comes back unlinked.
	 */
	public final void replaceElement( RTElement original, RTElement replacement )
	{
		replacement.prev = original.prev;
		replacement.next = original.next;

		if ( original == first )
			first = replacement;
		else
			original.prev.next = replacement;

		if ( original == last )
			last = replacement;
		else
			original.next.prev = replacement;

		original.prev = null;
		original.next = null;
	}

	/**
	 * Walks n links from first: n of 0 returns first, and n equal to count returns null.
	 */
	public final RTElement getElementAt( int n )
	{
		RTElement element = first;

		for ( int i = 0; i < n; i++ )
			element = element.next;

		return element;
	}

	/**
	 * Splices list's chain in right after elem, or at the front when elem is null, and leaves list
	 * empty; an empty list returns at once.
	 */
	public final void insertElementsAfter( RTElement elem, RTList list )
	{
		if ( list.count == 0 ) return;

		count += list.count;

		list.count = 0;

		if ( elem == null )
		{
			// Front insertion goes through first.prev, so this list must not be empty here.
			first.prev = list.last;
			list.last.next = first;
			first = list.first;
			list.first = null;
			list.last = null;
		}
		else
		{
			if ( elem == last )
			{
				last.next = list.first;
				list.first.prev = last;
				last = list.last;
				list.first = null;
				list.last = null;
			}
			else
			{
				RTElement next = elem.next;

				elem.next = list.first;
				list.first.prev = elem;
				next.prev = list.last;
				list.last.next = next;

				list.first = null;
				list.last = null;
			}
		}
	}

	/**
	 * Cuts elem_count consecutive nodes, starting right after elem or at first when elem is null,
	 * into list and overwrites its contents. A count above size, or a run past the tail, prints a
	 * message and changes nothing.
	 */
	public final void removeElementsAfter( RTElement elem, int elem_count, RTList list )
	{
		if ( elem_count == 0 )
			return;

		if ( elem_count > count )
		{
			System.out.println( "illegal remove elements!" );
			return;
		}
		RTElement end;

		if ( elem == null )
			end = first;
		else
			end = elem.next;

		// The loop advances end elem_count - 1 times so it lands on the last node to cut: for 3
		// nodes, end starts at elem.next and moves twice.
		for ( int i = 1; i < elem_count; i++ )
		{
			if ( end == null )
			{
				System.out.println( "illegal remove elements!" );
				return;
			}
			end = end.next;
		}
		count -= elem_count;
		list.count = elem_count;

		if ( count == 0 )
		{
			list.first = first;
			list.last = last;

			first = null;
			last = null;

			return;
		}

		if ( elem == null )
		{
			list.first = first;
			list.last = end;

			first = end.next;
			first.prev = null;

			end.next = null;
		}
		else
		{
			if ( end == last )
			{
				list.first = elem.next;
				list.first.prev = null;
				list.last = last;

				last = elem;
				last.next = null;
			}
			else
			{
				list.first = elem.next;
				list.last = end;

				elem.next = end.next;
				end.next.prev = elem;

				list.first.prev = null;
				list.last.next = null;
			}
		}
	}

	/**
	 * Trades the list.count nodes after elem, or from first when elem is null, for list's chain.
	 * Afterwards list holds the removed nodes, and both counts stay as they were.
	 */
	public final void replaceElementsAfter( RTElement elem, RTList list )
	{
		// list's ends are saved first because list.first and list.last are overwritten with the
		// removed run below.
		RTElement list_first = list.first;
		RTElement list_last = list.last;

		int elem_count = list.count;

		if ( elem_count == 0 )
			return;

		if ( elem_count > count )
		{
			System.out.println( "illegal remove elements!" );
			return;
		}
		RTElement end;

		if ( elem == null )
			end = first;
		else
			end = elem.next;

		for ( int i = 1; i < elem_count; i++ )
		{
			if ( end == null )
			{
				System.out.println( "illegal remove elements!" );
				return;
			}
			end = end.next;
		}

		if ( count == elem_count )
		{
			list.first = first;
			list.last = last;

			first = list_first;
			last = list_last;

			return;
		}

		if ( elem == null )
		{
			if ( end.next != null ) end.next.prev = list_last;
			list_last.next = end.next;

			list.first = first;
			list.last = end;
			list.last.next = null;

			first = list_first;
		}
		else
		{
			if ( end == last )
			{
				list.first = elem.next;
				list.last = last;

				list.first.prev = null;
				elem.next = list_first;
				list_first.prev = elem;
				last = list_last;
			}
			else
			{
				RTElement end_next = end.next;

				list.first = elem.next;
				list.last = end;

				list.first.prev = null;
				list.last.next = null;

				elem.next = list_first;
				if ( end_next != null ) end_next.prev = list_last;
				list_first.prev = elem;
				list_last.next = end_next;
			}
		}
	}
}
