/*
 * Checked exception that carries only a message string.
 */
package com.syrorio.srv.trans;

public class TransactionManagerException
extends Exception
{
   public TransactionManagerException(String msg)
   {
      super(msg);
   }
}
