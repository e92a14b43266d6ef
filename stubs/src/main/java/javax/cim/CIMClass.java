/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a class, its superclass and its
 * properties.
 */
package javax.cim;

public class CIMClass {

	private final String mName;
	private final String mSuperClassName;
	private final CIMProperty<?>[] mProperties;

	public CIMClass(String pName, String pSuperClassName, CIMProperty<?>[] pProperties) {
		mName = pName;
		mSuperClassName = pSuperClassName;
		mProperties = null == pProperties ? new CIMProperty<?>[0] : pProperties.clone();
	}

	public String getName() {
		return mName;
	}

	public String getSuperClassName() {
		return mSuperClassName;
	}

	/**
	 * The named property, ignoring case; null when the class has none of that name.
	 */
	public CIMProperty<?> getProperty(String pName) {
		return CIMProperty.find(mProperties, pName);
	}
}
