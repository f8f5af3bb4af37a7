/*
 * Holds two int counts, attempts and retryCount, set by the constructor or setters; nothing here
 * increments them or keeps one tied to the other.
 */
package com.igaworks.adbrix.model;

public class RetryCounter {

    private int attempts;
    private int retryCount;

    public RetryCounter() {
    }

    public RetryCounter(int attempts, int retryCount) {
        this.attempts = attempts;
        this.retryCount = retryCount;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
