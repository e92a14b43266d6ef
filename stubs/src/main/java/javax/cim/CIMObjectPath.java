/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): the path of a class or instance,
 * made of scheme, host, port, namespace, class name and keys.
 */
package javax.cim;

public class CIMObjectPath {

	private final String mScheme;
	private final String mHost;
	private final String mPort;
	private final String mNamespace;
	private final String mObjectName;
	private final CIMProperty<?>[] mKeys;

	public CIMObjectPath(String pScheme, String pHost, String pPort, String pNamespace, String pObjectName,
			CIMProperty<?>[] pKeys) {
		mScheme = pScheme;
		mHost = pHost;
		mPort = pPort;
		mNamespace = pNamespace;
		mObjectName = pObjectName;
		mKeys = null == pKeys ? new CIMProperty<?>[0] : pKeys.clone();
	}

	public String getScheme() {
		return mScheme;
	}

	public String getHost() {
		return mHost;
	}

	public String getPort() {
		return mPort;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getObjectName() {
		return mObjectName;
	}

	public CIMProperty<?> getKey(String pName) {
		return CIMProperty.find(mKeys, pName);
	}

	/**
	 * True when both paths name the same class, ignoring case, with the same keys by value; the
	 * scheme, host, port and namespace are not compared.
	 */
	public boolean equalsModelPath(CIMObjectPath pOther) {
		if (null == pOther || !mObjectName.equalsIgnoreCase(pOther.mObjectName) || mKeys.length != pOther.mKeys.length) {
			return false;
		}
		for (CIMProperty<?> key : mKeys) {
			CIMProperty<?> otherKey = pOther.getKey(key.getName());
			if (null == otherKey || !CIMProperty.valueEquals(key.getValue(), otherKey.getValue())) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (null != mNamespace) {
			sb.append(mNamespace).append(':');
		}
		sb.append(mObjectName);
		for (int i = 0; i < mKeys.length; i++) {
			sb.append(0 == i ? '.' : ',').append(mKeys[i].getName()).append('=');
			sb.append(CIMProperty.valueToString(mKeys[i].getValue()));
		}
		return sb.toString();
	}
}
