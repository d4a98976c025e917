/*
 * Prints a TextEdit's code. It stores the control and an object name in public fields for the
 * CodePrintingPainter to read, shows a page setup dialog and a print dialog, and runs the job only
 * if the user confirms.
 */
package com.syrorio.rt.textedit;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

public class CodePrinter
  {
  public TextEdit thetextedit; 
  public String objectname;

//////////////////////////////////////////////////////////////////////////////////////
  public void printCode(TextEdit textedit, String objectname)
    {
    this.thetextedit = textedit;
    this.objectname = objectname;
    PrinterJob pj = PrinterJob.getPrinterJob();
    PageFormat pf = pj.pageDialog(pj.defaultPage());
    pj.setPrintable(new CodePrintingPainter(this), pf);
    if (pj.printDialog())
      {
      try
        { 
        // Any exception from printing is caught and dropped.
        pj.print();
        }
      catch (Exception x)
        {
        }
      }
    }
//////////////////////////////////////////////////////////////////////////////////////    
 }
