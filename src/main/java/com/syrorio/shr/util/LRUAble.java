package com.syrorio.shr.util;

/**
 * An object that carries its own links so it can sit in an LRUList.
 */
public interface LRUAble
{
    public LRUAble getNext();

    public LRUAble getPrev();

    public void setNext(LRUAble next);

    public void setPrev(LRUAble prev);
}
