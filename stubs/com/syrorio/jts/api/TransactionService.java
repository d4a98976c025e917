// Stand-in for the transaction service's server API (initial reference "TransactionService"): its transaction manager and recovery.
package com.syrorio.jts.api;

import javax.transaction.TransactionManager;

public interface TransactionService {
    TransactionManager getTransactionManager();

    /**
     * Completes the transactions the log shows in doubt (coldstart: forgets them instead). With a
     * listener, runs in the background and tells it when done.
     */
    void recover(XAResourceHandleMapper mapper, boolean coldstart, RecoveryListener listener) throws Exception;
}
