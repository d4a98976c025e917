package com.syrorio.shr.util;

/**
 * An LRUList that does no locking of its own: callers that share it between threads synchronize
 * around it.
 */
public class NonSyncLRUList implements LRUList
{
    private LRUAble m_head = null;
    private LRUAble m_tail = null;

    public void toHead(LRUAble obj)
    {
        if (obj == m_head)
            return;
        remove(obj);
        obj.setPrev(null);
        obj.setNext(m_head);
        if (m_head != null)
            m_head.setPrev(obj);
        else
            m_tail = obj;
        m_head = obj;
    }

    public void remove(LRUAble obj)
    {
        LRUAble prev = obj.getPrev();
        LRUAble next = obj.getNext();
        // An object with no links is in this list only if it is its single element.
        if (prev == null && next == null && obj != m_head)
            return;
        if (prev != null)
            prev.setNext(next);
        else
            m_head = next;
        if (next != null)
            next.setPrev(prev);
        else
            m_tail = prev;
        obj.setPrev(null);
        obj.setNext(null);
    }

    public LRUAble removeTail()
    {
        LRUAble tail = m_tail;
        if (tail != null)
            remove(tail);
        return tail;
    }

    public LRUAble getHead()
    {
        return m_head;
    }

    public LRUAble getTail()
    {
        return m_tail;
    }

    public LRUAble getNext(LRUAble obj)
    {
        return obj.getNext();
    }
}
