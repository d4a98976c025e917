/*
 * Specializes RTTextPropertyBag: metadata comes from the inherited helper, and the description id
 * is looked up through the editor's environment with a fixed key.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

public class RTFontStylePropertyBag extends RTTextPropertyBag {
    public RTFontStylePropertyBag(RTEditor editor) {
        super(editor);
    }

    public AgMetaData getPropertyMetaData() throws AgoException {
        return getPropertyMetaDataHelper();
    }

    protected int getDescInfoID() {
        return getEditor().getEnvironment().getDescInfoID(20);
    }
}
