/*
 * Steps through an iterator one element at a time for an asynchronous listener. next hands this
 * resolver and the element to run, so the listener continues by calling next again, stops with
 * abort, and receives onCompleted once the elements run out.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.util.Iterator;

public class IteratorResolver {
    private AsyncIterator.IterationListener listener;
    private Iterator iterator;

    /**
     * With this constructor, setIterator and setListener must be called before next, hasNext or
     * abort.
     */
    public IteratorResolver() {}

    public <T> IteratorResolver(Iterator<T> iterator, AsyncIterator.IterationListener<T> listener) {
        this.iterator = iterator;
        this.listener = listener;
    }

    public void abort() {
        listener.onFailed();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public void next() {
        if (!hasNext()) {
            listener.onCompleted();
        } else {
            listener.run(this, iterator.next());
        }
    }

    public void setIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    public void setListener(AsyncIterator.IterationListener listener) {
        this.listener = listener;
    }
}
