/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): an instance, its path and its
 * properties.
 */
package javax.cim;

import java.util.ArrayList;

public class CIMInstance {

	private final CIMObjectPath mObjectPath;
	private final CIMProperty<?>[] mProperties;

	public CIMInstance(CIMObjectPath pObjectPath, CIMProperty<?>[] pProperties) {
		mObjectPath = pObjectPath;
		mProperties = null == pProperties ? new CIMProperty<?>[0] : pProperties.clone();
	}

	public CIMObjectPath getObjectPath() {
		return mObjectPath;
	}

	public String getClassName() {
		return mObjectPath.getObjectName();
	}

	/**
	 * The value of the named property, ignoring case; null when it has none or there is no such
	 * property.
	 */
	public Object getPropertyValue(String pName) {
		CIMProperty<?> p = CIMProperty.find(mProperties, pName);
		return null == p ? null : p.getValue();
	}

	/**
	 * A copy with only the named properties; a null list keeps them all.
	 */
	public CIMInstance filterProperties(String[] pPropertyList) {
		if (null == pPropertyList) {
			return this;
		}
		ArrayList<CIMProperty<?>> kept = new ArrayList<CIMProperty<?>>();
		for (CIMProperty<?> p : mProperties) {
			if (isListed(pPropertyList, p.getName())) {
				kept.add(p);
			}
		}
		return new CIMInstance(mObjectPath, kept.toArray(new CIMProperty<?>[0]));
	}

	private static boolean isListed(String[] pNames, String pName) {
		for (String name : pNames) {
			if (pName.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("instance of ").append(mObjectPath).append(" {");
		for (CIMProperty<?> p : mProperties) {
			sb.append(' ').append(p.getName()).append('=').append(CIMProperty.valueToString(p.getValue())).append(';');
		}
		return sb.append(" }").toString();
	}
}
