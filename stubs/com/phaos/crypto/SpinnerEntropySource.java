// Stand-in for the Phaos crypto library's SpinnerEntropySource: seed bytes from the JDK's system entropy source.
package com.phaos.crypto;

import java.security.SecureRandom;

public class SpinnerEntropySource {
    byte[] generateBytes(int count) {
        return SecureRandom.getSeed(count);
    }
}
