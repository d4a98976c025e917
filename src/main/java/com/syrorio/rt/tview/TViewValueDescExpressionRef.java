package com.syrorio.rt.tview;

/**
 * The value descriptor for an expression.
 */

public class TViewValueDescExpressionRef extends TViewValueDesc
{
   /**
    * Construct an TViewValueDescExpressionRef.
    * @param expressionid Expression ID of the TView to use.
    */
   public TViewValueDescExpressionRef(int expressionid)
   {
      m_expressionid = expressionid;
   }

   /**
    * Get the value at a given row.
    * @param row row
    * @return value
    */
   public Object getValue(TViewRow row)
   {
      // Requires a non-null row, since the result comes from the view reached through that row.
      return row.viewDisplay().view().getExpressionResult(row, m_expressionid);
   }

   private int m_expressionid;
}
