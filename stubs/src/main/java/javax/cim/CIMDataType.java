/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a CIM data type, either one of the
 * named constants or a reference to a class.
 */
package javax.cim;

public class CIMDataType {

	public static final CIMDataType STRING_T = new CIMDataType("string", null);
	public static final CIMDataType STRING_ARRAY_T = new CIMDataType("string[]", null);
	public static final CIMDataType BOOLEAN_T = new CIMDataType("boolean", null);
	public static final CIMDataType SINT8_T = new CIMDataType("sint8", null);
	public static final CIMDataType UINT8_T = new CIMDataType("uint8", null);
	public static final CIMDataType UINT16_T = new CIMDataType("uint16", null);
	public static final CIMDataType UINT16_ARRAY_T = new CIMDataType("uint16[]", null);
	public static final CIMDataType UINT32_T = new CIMDataType("uint32", null);
	public static final CIMDataType DATETIME_T = new CIMDataType("datetime", null);
	public static final CIMDataType OBJECT_T = new CIMDataType("object", null);

	private final String mTypeName;
	private final String mRefClassName;

	private CIMDataType(String pTypeName, String pRefClassName) {
		mTypeName = pTypeName;
		mRefClassName = pRefClassName;
	}

	/**
	 * A reference to an instance of the named class.
	 */
	public CIMDataType(String pRefClassName) {
		this("reference", pRefClassName);
	}

	public String getRefClassName() {
		return mRefClassName;
	}

	public String toString() {
		return null == mRefClassName ? mTypeName : mRefClassName + " ref";
	}
}
