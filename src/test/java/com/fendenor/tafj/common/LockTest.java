package com.fendenor.tafj.common;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The handshake an OFS connection waits on for the session's output. */
class LockTest {

    @Test
    void aReleaseBeforeTheAcquireIsNotLost() {
        Lock lock = new Lock();
        // The release comes before anyone waits, so the acquire below must still return at once
        // instead of blocking until the ten-second timeout.
        lock.release();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> lock.acquire());
    }
}
