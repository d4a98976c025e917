// Stand-in for the ORB's TSIdentification (initial reference "TSIdentification"): tells the ORB which transaction service it uses.
package com.syrorio.jbroker.api.transaction;

import com.syrorio.jts.client.TransactionService;

public interface TSIdentification {
    void identifyTransactionService(TransactionService ts);
}
