package com.syrorio.rt.inspector;

/**
 * Dialog that picks an image from the webbase, a file or a URL and returns its spec.
 */
public class AgfImagePicker extends PvfObjectPickerSimple
{
	protected int getMode()
	{
		// This mode makes the shared picker list and return images.
		return PvcObjectList.MODE_IMAGE;
	}
}
