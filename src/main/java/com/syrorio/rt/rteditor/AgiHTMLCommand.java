/*
 * Empty marker type; instances are passed to AgiHTMLUnitCommandListener.doCommand.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLCommand {
}
