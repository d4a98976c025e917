/*
 * Inspector property bag for a block that reuses the table cell bag's properties. Only the
 * description ID, looked up through the editor environment, and the editor title from RTResources
 * differ; property reads, writes and control updates go straight to the parent.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

public class RTBlockPropertyBag extends RTTableCellPropertyBag {
    public RTBlockPropertyBag(RTEditor editor) {
        super(editor);
    }

    protected int getDescInfoID() {
        return getEditor().getEnvironment().getDescInfoID(14);
    }

    public String getPropertyEditorTitle() {
        return RTResources.getString(4);
    }

    public Object getProperty(String name) {
        return super.getProperty(name);
    }

    public boolean setProperty(String name, Object value) {
        return super.setProperty(name, value);
    }

    public void updateControlState(PropertyEditor ctrl, Object cookie) {
        super.updateControlState(ctrl, cookie);
    }
}
