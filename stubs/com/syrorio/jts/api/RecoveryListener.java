// Stand-in for the transaction service's RecoveryListener: told when background recovery is done.
package com.syrorio.jts.api;

public interface RecoveryListener {
    void recoveryCompleted();
}
