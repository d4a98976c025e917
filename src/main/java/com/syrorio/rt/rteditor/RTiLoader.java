/*
 * Document loading: parse a whole page or one text block, each reporting success as a boolean.
 */
package com.syrorio.rt.rteditor;

interface RTiLoader {

  // Document Loading
  public boolean parsePage();
  public boolean parseBlock(RTTextBlock block);
 
}
