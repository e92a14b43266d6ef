/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a provider that the host calls for
 * the associated instances and association instances of an object.
 */
package javax.wbem.provider;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public interface PullAssociatorProvider {

	CloseableIterator<CIMInstance> associators(CIMObjectPath pAssocName, CIMObjectPath pObjectName,
			String pResultClass, String pRole, String pResultRole, String[] pPropertyList, String pFilterQueryLanguage,
			String pFilterQuery, boolean pContinueOnError) throws WBEMException;

	CloseableIterator<CIMInstance> references(CIMObjectPath pAssocName, CIMObjectPath pObjectName, String pRole,
			String[] pPropertyList, String pFilterQueryLanguage, String pFilterQuery, boolean pContinueOnError)
			throws WBEMException;
}
