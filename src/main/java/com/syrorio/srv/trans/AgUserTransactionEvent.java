package com.syrorio.srv.trans;

import java.util.EventObject;

import javax.transaction.Transaction;

/**
 *
 * A reference to a transaction.
 *
 */
public class AgUserTransactionEvent
	extends EventObject
{

	/**
	 * An event is created for a specific transaction.
	 *
	 */
	AgUserTransactionEvent(Transaction source)
	{
		// The transaction becomes the event source and must be non-null, since EventObject rejects
		// a null source.
		super(source);
	}

}
