/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a method argument, which the
 * project's files only name in invokeMethod signatures.
 */
package javax.cim;

public class CIMArgument<E> {
}
