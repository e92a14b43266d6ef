/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): the datetime type, which the
 * project's files only name as a property type.
 */
package javax.cim;

public class CIMDateTime {
}
