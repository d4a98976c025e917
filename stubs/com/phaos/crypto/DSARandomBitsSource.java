// Stand-in for the Phaos crypto library's DSARandomBitsSource: random bytes handed on to java.security.SecureRandom.
package com.phaos.crypto;

import java.security.SecureRandom;

public class DSARandomBitsSource {
    private final SecureRandom m_random = new SecureRandom();

    /** selfSeed: seed from the system now rather than waiting for seed(). */
    public DSARandomBitsSource(boolean selfSeed) {
        if (selfSeed)
            seed(new SpinnerEntropySource());
    }

    /** Adds 20 bytes of the source's entropy to the generator's state. */
    public void seed(SpinnerEntropySource source) {
        m_random.setSeed(source.generateBytes(20));
    }

    public void randomBytes(byte[] buf) {
        m_random.nextBytes(buf);
    }
}
