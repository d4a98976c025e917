/*
 * Document writing: write a page, reporting success as a boolean.
 */
package com.syrorio.rt.rteditor;

interface RTiWriter {

  // Document Writing
  public boolean writePage();
  
}
