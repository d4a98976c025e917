package com.syrorio.shr.util;

/**
 * A least-recently-used list of LRUAble objects: the head is the most recently used end, the tail
 * the least recently used one. An object is in at most one list at a time.
 */
public interface LRUList
{
    /** Puts the object at the head, moving it there if it is already in the list. */
    public void toHead(LRUAble obj);

    /** Takes the object out of the list; does nothing if it is not in it. */
    public void remove(LRUAble obj);

    /** Takes the tail (least recently used) object out of the list; null if the list is empty. */
    public LRUAble removeTail();

    public LRUAble getHead();

    public LRUAble getTail();

    /** The object after the given one, going from head to tail; null at the tail. */
    public LRUAble getNext(LRUAble obj);
}
