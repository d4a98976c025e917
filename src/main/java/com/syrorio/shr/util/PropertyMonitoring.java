package com.syrorio.shr.util;

/**
 * Implemented by objects that watch a property set and are told when one of its properties
 * changes.
 */
public interface PropertyMonitoring
{
    /**
     * Called after the named property changed.
     * @return true if the change was taken on, false to refuse it
     */
    public boolean propertyChanged(String name);
}
