package com.syrorio.rt.form;

import com.syrorio.rt.tview.TView;

/**
 *  An interface implemented by anything that exposes a TView.
 */
public interface AgiTViewSupplier {
     /**
      * 	This method returns the underlying agile TView object.
      *	@return	TView  The main value TView.
      */
     TView getTView() throws Exception;
}
