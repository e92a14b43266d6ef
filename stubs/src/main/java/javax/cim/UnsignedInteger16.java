/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a range-checked uint16 value.
 */
package javax.cim;

public class UnsignedInteger16 extends UnsignedInteger {

	public UnsignedInteger16(int pValue) {
		super(pValue, 65535);
	}
}
