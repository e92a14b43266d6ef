/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): the operations that the providers
 * name in their errors and queries.
 */
package javax.wbem;

public enum WBEMOperation {
	CREATEINSTANCE, DELETEINSTANCE, ENUMERATEINSTANCES, EXECUTEQUERY, GETINSTANCE, INVOKEMETHOD, MODIFYINSTANCE,
	OPENASSOCIATORS, OPENREFERENCES
}
