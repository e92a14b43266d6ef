/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a range-checked uint32 value.
 */
package javax.cim;

public class UnsignedInteger32 extends UnsignedInteger {

	public UnsignedInteger32(long pValue) {
		super(pValue, 4294967295L);
	}
}
