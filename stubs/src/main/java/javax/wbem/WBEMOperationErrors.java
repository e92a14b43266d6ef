/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): factories of the errors that a
 * provider raises, each with its CIM status code and a message naming the operation and path.
 */
package javax.wbem;

import javax.cim.CIMObjectPath;

public class WBEMOperationErrors {

	public static WBEMException getOperationNotSupportedByProviderException(CIMObjectPath pPath,
			WBEMOperation pOperation, String pClassName) {
		return new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED,
				pOperation + " is not supported by the provider of " + pClassName + ": " + pPath);
	}

	public static WBEMException getInstanceNotFoundException(CIMObjectPath pPath, WBEMOperation pOperation,
			String pDetail) {
		return new WBEMException(WBEMException.CIM_ERR_NOT_FOUND,
				pOperation + " found no instance " + pPath + (null == pDetail ? "" : ": " + pDetail));
	}

	public static WBEMException getNoSuchMethodException(CIMObjectPath pPath, String pMethodName,
			WBEMOperation pOperation) {
		return new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_FOUND,
				pOperation + " found no method " + pMethodName + " of " + pPath);
	}

	public static WBEMException getMethodNotSupportedException(CIMObjectPath pPath, String pMethodName,
			WBEMOperation pOperation) {
		return new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE,
				pOperation + " does not support method " + pMethodName + " of " + pPath);
	}
}
