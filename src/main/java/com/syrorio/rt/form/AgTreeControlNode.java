package com.syrorio.rt.form;

import com.syrorio.rt.util.DataCursor;

/**
 * AgTreeControlNode is the public extension for AgoTreeControlNode. This
 * class adds nothing, it simply renames the AgoTreeControlNode.
 */
public class AgTreeControlNode extends AgoTreeControlNode
{
    /**
     * Creates a node from a cursor.
     */
    public AgTreeControlNode(DataCursor cursor) {
        // All behavior comes from AgoTreeControlNode.
        super(cursor);
    }
}
