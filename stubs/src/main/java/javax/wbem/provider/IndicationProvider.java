/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): a provider that the host asks about
 * indication filters and subscriptions.
 */
package javax.wbem.provider;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

public interface IndicationProvider {

	void initialize(ProviderHandle pHandle) throws WBEMException;

	void close() throws WBEMException;

	void authorizeFilter(CIMInstance pFilter, CIMInstance pListener, CIMInstance pSubscription) throws WBEMException;

	void activateFilter(CIMInstance pFilter, CIMInstance pDestination, CIMInstance pSubscription) throws WBEMException;

	void deActivateFilter(CIMInstance pFilter, CIMInstance pDestination, CIMInstance pSubscription)
			throws WBEMException;
}
