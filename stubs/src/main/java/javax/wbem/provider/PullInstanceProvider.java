/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a provider that the host calls for
 * the instances of its classes and their methods.
 */
package javax.wbem.provider;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public interface PullInstanceProvider {

	void initialize(ProviderHandle pHandle) throws WBEMException;

	void close() throws WBEMException;

	CIMObjectPath createInstance(CIMInstance pInstance) throws WBEMException;

	void deleteInstance(CIMObjectPath pPath) throws WBEMException;

	CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath pPath, String[] pPropertyList,
			String pFilterQueryLanguage, String pFilterQuery, boolean pContinueOnError) throws WBEMException;

	CloseableIterator<CIMInstance> execQuery(CIMObjectPath pPath, String pQuery, String pQueryLanguage)
			throws WBEMException;

	CIMInstance getInstance(CIMObjectPath pPath, String[] pPropertyList) throws WBEMException;

	Object invokeMethod(CIMObjectPath pPath, String pMethodName, CIMArgument<?>[] pInArgs, CIMArgument<?>[] pOutArgs)
			throws WBEMException;

	void modifyInstance(CIMInstance pInstance, String[] pPropertyList) throws WBEMException;
}
