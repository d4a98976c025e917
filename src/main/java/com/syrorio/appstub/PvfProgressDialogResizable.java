/*
 * Progress form whose doLayout sizes ProgressInfoLabel and ProgressText to the height of their
 * wrapped text, measured with the same Helvetica 11 font the labels use. It then stacks
 * ProgressText and Cancel SPACER pixels below the info label.
 */
package com.syrorio.appstub;

public class PvfProgressDialogResizable extends PvfProgressDialog
{

   /**
    * Resets the label to its design bounds first, so repeated layouts measure from the same width
    * instead of an earlier result.
    */
   public void doLayout()
   {
      ProgressInfoLabel.setBounds(11, 16, 354, 64);
      ProgressInfoLabel.setWordWrap(true);

      // Measure the wrapped text height by drawing into a zero-height rectangle
      java.awt.Rectangle r = new java.awt.Rectangle(ProgressInfoLabel.getBounds().width, 0);
      // The height left in r after drawString becomes the label's new height; x, y and width are
      // kept.
      TEXT_FONT.drawString(null, java.awt.Color.white, java.awt.Color.black, null, ProgressInfoLabel.getText(), r, 
                           224);
      ProgressInfoLabel.setBounds(ProgressInfoLabel.getBounds().x,
                                   ProgressInfoLabel.getBounds().y,
                                   ProgressInfoLabel.getBounds().width, 
                                   r.height);

      java.awt.Rectangle rLabel = ProgressInfoLabel.getBounds();

      r = new java.awt.Rectangle(ProgressText.getBounds().width, 0);
      TEXT_FONT.drawString(null, java.awt.Color.white, java.awt.Color.black, null, ProgressText.getText(), r, 
                           224);
      ProgressText.setBounds(ProgressText.getBounds().x,
                                   ProgressText.getBounds().y,
                                   ProgressText.getBounds().width, 
                                   r.height);

      java.awt.Rectangle rProgressText = ProgressText.getBounds();

      // With the label at y 16 and a measured height of 64, ProgressText and Cancel both move to y
      // 90.
      ProgressText.setBounds(rProgressText.x, rLabel.y + rLabel.height + SPACER, 
         rProgressText.width, rProgressText.height);
         
      Cancel.setBounds(295, rLabel.y + rLabel.height + SPACER, 70, 25);

   }
   
   
   //Static fields
   //--------------------------------------------------------------------
   private static final int SPACER = 10;
   protected static final com.syrorio.rt.gui.AgoFontIdentifier TEXT_FONT_ID = new com.syrorio.rt.gui.AgoFontIdentifier("Helvetica", 0, 11);
   protected static final com.syrorio.rt.gui.PvFontInstance TEXT_FONT      = com.syrorio.rt.gui.GC.getFontManager().create(TEXT_FONT_ID);

}
