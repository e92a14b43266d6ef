/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): an iterator whose source can be
 * closed.
 */
package javax.wbem;

import java.util.Iterator;

public interface CloseableIterator<E> extends Iterator<E> {

	void close();
}
