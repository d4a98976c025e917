package com.syrorio.rt.inspector;

/**
 * Dialog that picks a page from the webbase, a file or a URL and returns its spec.
 */
public class AgfPagePicker extends PvfObjectPickerSimple
{
	protected int getMode()
	{
		// This mode makes the shared picker list and return pages.
		return PvcObjectList.MODE_PAGE;
	}
}
