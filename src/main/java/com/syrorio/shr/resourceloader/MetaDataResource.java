/*
 * Pairs a metadata object, held only softly so the garbage collector may reclaim it under memory
 * pressure, with a modification date string that stays strongly held.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgMetaData;

import java.lang.ref.SoftReference;

class MetaDataResource {
    private SoftReference m_metaRef;
    private String m_modifiedDateStr;

    public MetaDataResource( AgMetaData meta, String modifiedDateStr ) {
        setMeta( meta );
        setModifiedDateStr( modifiedDateStr );
    }

    public void setMeta( AgMetaData meta ) {
        m_metaRef = new SoftReference( meta );
    }

    /**
     * Returns null once the soft reference has been cleared, even though the date string is still
     * set.
     */
    public AgMetaData getMeta() {
        return( (AgMetaData) m_metaRef.get() );
    }

    public void setModifiedDateStr( String str ) {
        m_modifiedDateStr = str;
    }

    public String getModifiedDateStr() {
        return( m_modifiedDateStr );
    }
}
