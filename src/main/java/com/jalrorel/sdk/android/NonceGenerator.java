package com.jalrorel.sdk.android;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with billing requests; an answer only counts if it carries a known nonce.
 */
final class NonceGenerator {
    private static final SecureRandom random = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    static synchronized long generateNonce() {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static synchronized void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }

    static synchronized boolean isNonceKnown(long nonce) {
        return knownNonces.contains(nonce);
    }
}
