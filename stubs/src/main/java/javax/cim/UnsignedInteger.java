/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): the shared part of the unsigned
 * integer types, a range-checked value with value-based equals and hashCode.
 */
package javax.cim;

abstract class UnsignedInteger extends Number {

	private final long mValue;

	protected UnsignedInteger(long pValue, long pMax) {
		if (pValue < 0 || pValue > pMax) {
			// Out-of-range values throw IllegalArgumentException here; the JSR-48 types throw
			// NumberFormatException, its subclass.
			throw new IllegalArgumentException(pValue + " is outside the range 0.." + pMax);
		}
		mValue = pValue;
	}

	public int intValue() {
		return (int) mValue;
	}

	public long longValue() {
		return mValue;
	}

	public float floatValue() {
		return mValue;
	}

	public double doubleValue() {
		return mValue;
	}

	public boolean equals(Object pOther) {
		return null != pOther && pOther.getClass() == getClass() && ((UnsignedInteger) pOther).mValue == mValue;
	}

	public int hashCode() {
		return Long.hashCode(mValue);
	}

	public String toString() {
		return Long.toString(mValue);
	}
}
