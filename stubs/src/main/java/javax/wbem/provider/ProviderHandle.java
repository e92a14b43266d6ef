/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): what the host CIMOM offers to the
 * providers it loads.
 */
package javax.wbem.provider;

import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public interface ProviderHandle {

	CIMClass getClass(CIMObjectPath pPath, boolean pLocalOnly, boolean pIncludeClassOrigin) throws WBEMException;

	CIMInstance getInstance(CIMObjectPath pPath, String[] pPropertyList) throws WBEMException;

	/**
	 * The subclasses of the path's class: all of them when deep, else the direct ones only.
	 */
	CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath pPath, boolean pDeep, boolean pLocalOnly,
			boolean pIncludeClassOrigin) throws WBEMException;

	/**
	 * Hands an indication to the host, which delivers it to the subscribers of its filters.
	 */
	void deliverEvent(String pNamespace, CIMInstance pIndication) throws WBEMException;
}
