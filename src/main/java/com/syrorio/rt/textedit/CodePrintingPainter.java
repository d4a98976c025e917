package com.syrorio.rt.textedit;

import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Preferences;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Calendar;

/**
 * A <CODE>CodePrintingPainter</CODE> is a class which knows how
 * to paint the source code of a <CODE>TextEdit</CODE>. If not chromacoded,
 *  then simply paint the plain line text in Courier.
 */

class CodePrintingPainter implements Printable {

  private int fontsize;
  private PvFontInstance thefont;
  private int currentlinenum = 1;
  protected CodePrinter mycaller;
  private int pagestoskip = 0;
  private Calendar myCalendar = Calendar.getInstance();
  private AgMetaData m_printingPrefs;
  private boolean printChromacoded;
  private boolean printLineNumbers;

  /** constructor
   * provide access to the calling class
   *
   * @param caller the enclosing caller
   */
  public CodePrintingPainter(CodePrinter caller)
   {
   this.mycaller = caller;
   getPrintingPreferences();
   }

  //////////////////////////////////////////////////////////////////////////////
  private void getPrintingPreferences()
    {
    m_printingPrefs = Preferences.getPreferences("PRINTING");
    this.fontsize = m_printingPrefs.getIntValue("PrintingFontSize", 10);
    printChromacoded = m_printingPrefs.getBooleanValue("PrintingMode", true);
    printLineNumbers = m_printingPrefs.getBooleanValue("PrintingPrintLineNumbers", false);
    thefont = new PvFontInstance("Courier", Font.PLAIN, fontsize);
    }
   //////////////////////////////////////////////////////////////////////////////
    public int print(Graphics g, PageFormat pf, int pageIndex)
      throws PrinterException
      {
      try
        {
        // The print system may call each page any number of times; every call works out the
        // first line of the page from the page index alone.
        // The lines of the pages before this one are counted off before drawing.
        currentlinenum = 1;
        this.pagestoskip = pageIndex;

        g.setColor(Color.black);
        g.setFont(thefont);
        int lineheight = thefont.getMaxHeight();
        int ypos = (int) pf.getImageableY() + (2 * lineheight);
        int startxpos = (int)pf.getImageableX();
        int wlnstartxpos = (int)pf.getImageableX() + thefont.stringWidth("999999");
        if (pageIndex != 0)
          {
          // start the line skipping if necessary 
          if (pagestoskip != 0)
            {
            int p = 0;
            for (p = 0; p < pagestoskip; p++)
              {
              int skipypos = (int) pf.getImageableY() + (2 * lineheight);
              // Uses the same bottom bound as the drawing loop so that skipped pages hold the same
              // number of lines as printed ones.
              while (skipypos + lineheight < pf.getImageableY() +
                          pf.getImageableHeight() - (2*lineheight))
                {
                com.syrorio.rt.textedit.LineInfo theline = mycaller.thetextedit.getLineByNumber(currentlinenum);
                if (theline == null)
                  break;
                skipypos += lineheight;
                currentlinenum++;
                }
              }
            }
          }
        if (pageIndex != 0 && mycaller.thetextedit.getLineByNumber(currentlinenum) == null)
          return NO_SUCH_PAGE;
        Style oldstyle = mycaller.thetextedit.getStyle();
        while (ypos + lineheight < pf.getImageableY() +
                    pf.getImageableHeight() - (2*lineheight))
          {
          com.syrorio.rt.textedit.LineInfo theline = mycaller.thetextedit.getLineByNumber(currentlinenum);
          // A new Courier style at the preferred font size is made for every line.
          Style codestyle = com.syrorio.rt.textedit.Style.createStyle("Courier", Font.PLAIN, fontsize);
          if (theline == null)
            break;	
          // Drawn from a clone re-laid out in the print style so that the line shown in the
          // control is not re-laid out.
          com.syrorio.rt.textedit.LineInfo currentline = theline.lineinfoClone();
          currentline.initLine(codestyle, currentline.getFirstCharIndex(),
                    currentline.getFirstCharIndex() + currentline.getCount(),
                    currentline.getLineNumber());
       
          if (printLineNumbers)
            {
            g.drawString(new Integer(currentlinenum).toString(), startxpos, ypos);
            if (printChromacoded)
              currentline.drawLine(g, wlnstartxpos, ypos, currentline.getLineWidth());
            else
              g.drawString(currentline.getLineText(), wlnstartxpos, ypos);
            }
          else // don't print line numbers 
            {
            if (printChromacoded)
              currentline.drawLine(g, startxpos, ypos, currentline.getLineWidth());
            else
              g.drawString(currentline.getLineText(), startxpos, ypos);
            }
          // Puts back the control's style on the original line after drawing.
          theline.setStyle(oldstyle);
          ypos += lineheight;
          currentlinenum++;
          }

        // draw page number
        g.setColor(Color.black);
        g.drawString("page: " + (pageIndex + 1),(int) pf.getImageableX(), (int)pf.getImageableY() +
                  (int) pf.getImageableHeight() - (lineheight));

        // print date
        int datewidth = this.thefont.stringWidth(myCalendar.getTime().toString());
        g.drawString(myCalendar.getTime().toString(), (int)pf.getImageableX() + (int)pf.getImageableWidth() - datewidth,
                   (int) pf.getImageableY() +  (int) pf.getImageableHeight()- (lineheight));
                             
        //print header
        String headerstring =  mycaller.objectname;
        // Subtracts the whole header width from the centre, so the header ends at the middle of
        // the page rather than being centred on it.
        g.drawString(headerstring, (int)pf.getImageableX() + (int) pf.getImageableWidth()/2 - thefont.stringWidth(headerstring),
                   (int) pf.getImageableY() +  lineheight);  
        return PAGE_EXISTS;
      }
      catch (Exception e)
        {
        // Any failure while drawing ends the print job as if no more pages existed.
        return Printable.NO_SUCH_PAGE;
        }
      }
  }
