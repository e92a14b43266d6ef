/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a range-checked uint8 value.
 */
package javax.cim;

public class UnsignedInteger8 extends UnsignedInteger {

	public UnsignedInteger8(short pValue) {
		super(pValue, 255);
	}
}
