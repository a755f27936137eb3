package com.zennelor.nexsign.client.uma.devkit.util;

/**
 * Steps through values whose handling finishes asynchronously; IteratorResolver drives it.
 */
public final class AsyncIterator {

    /**
     * This class only holds the listener type and is never instantiated.
     */
    private AsyncIterator() {
    }

    public interface IterationListener<T> {
        /** Handles one value; the handler calls resolver.next() or abort() when it is done. */
        void run(IteratorResolver resolver, T value);

        void onCompleted();

        void onFailed();
    }
}
