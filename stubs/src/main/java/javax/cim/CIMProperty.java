/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a named, typed property value,
 * which may be a key.
 */
package javax.cim;

public class CIMProperty<E> {

	private final String mName;
	private final CIMDataType mDataType;
	private final E mValue;
	private final boolean mKey;

	public CIMProperty(String pName, CIMDataType pDataType, E pValue) {
		this(pName, pDataType, pValue, false);
	}

	public CIMProperty(String pName, CIMDataType pDataType, E pValue, boolean pKey) {
		mName = pName;
		mDataType = pDataType;
		mValue = pValue;
		mKey = pKey;
	}

	public String getName() {
		return mName;
	}

	public CIMDataType getDataType() {
		return mDataType;
	}

	public E getValue() {
		return mValue;
	}

	public boolean isKey() {
		return mKey;
	}

	/**
	 * The property of the given name, ignoring case as CIM names do; null when there is none.
	 */
	static CIMProperty<?> find(CIMProperty<?>[] pProperties, String pName) {
		if (null != pProperties) {
			for (CIMProperty<?> p : pProperties) {
				if (p.getName().equalsIgnoreCase(pName)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Values compare by value: paths as model paths, arrays element by element.
	 */
	static boolean valueEquals(Object pValue, Object pOther) {
		if (pValue instanceof CIMObjectPath && pOther instanceof CIMObjectPath) {
			return ((CIMObjectPath) pValue).equalsModelPath((CIMObjectPath) pOther);
		}
		return java.util.Objects.deepEquals(pValue, pOther);
	}

	static String valueToString(Object pValue) {
		if (pValue instanceof Object[]) {
			return java.util.Arrays.deepToString((Object[]) pValue);
		}
		return pValue instanceof String ? "\"" + pValue + "\"" : String.valueOf(pValue);
	}
}
