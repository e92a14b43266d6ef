package com.ws.wbem;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.wbem.CloseableIterator;

/**
 * An iterator that a provider fills with add while a caller reads it; done marks the end, so
 * hasNext waits until an element is there or done was called.
 */
public class CloseableAddableIterator<E> implements CloseableIterator<E> {

	private final LinkedList<E> mElements = new LinkedList<E>();
	private boolean mDone = false;

	public synchronized void add(E pElement) {
		mElements.add(pElement);
		notifyAll();
	}

	public synchronized void done() {
		mDone = true;
		notifyAll();
	}

	public synchronized boolean hasNext() {
		// The loop rechecks after each wakeup, so hasNext returns only once an element is there or
		// done was called.
		while (mElements.isEmpty() && !mDone) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt keeps the thread's flag and reports the end, even if elements come
				// later.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// After done, elements still queued are read before hasNext answers false.
		return !mElements.isEmpty();
	}

	public synchronized E next() {
		// Blocks like hasNext.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return mElements.removeFirst();
	}

	/**
	 * Drops what was not read; hasNext then answers false.
	 */
	public synchronized void close() {
		mElements.clear();
		done();
	}
}
