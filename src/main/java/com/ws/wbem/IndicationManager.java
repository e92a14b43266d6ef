package com.ws.wbem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * Keeps the subscriptions of the filters that select the lifecycle indications of one class, and
 * hands each indication to the host through the provider handle while an active filter selects it.
 */
public class IndicationManager {

	private static final String CPN_QUERY = "Query";
	private static final String CPN_SOURCEINSTANCE = "SourceInstance";
	private static final String CPN_PREVIOUSINSTANCE = "PreviousInstance";

	private final ProviderHandle mHandle;
	private final String mClassName;
	// supported filter queries, in normal form, each mapped to the indication class it selects
	private final Hashtable<String, String> mSupportedQueries = new Hashtable<String, String>();
	// active subscriptions per lower-cased indication class
	private final Hashtable<String, ArrayList<CIMInstance>> mSubscriptions
		= new Hashtable<String, ArrayList<CIMInstance>>();

	public IndicationManager(ProviderHandle pHandle, String pClassName) {
		mHandle = pHandle;
		mClassName = pClassName;
	}

	/**
	 * Each query selects the indication class that follows its FROM.
	 */
	public void registerSupportedFilterQueries(String[] pQueries) {
		for (String query : pQueries) {
			String normalized = normalize(query);
			String[] words = normalized.split(" ");
			// "SELECT * FROM CIM_InstCreation WHERE ..." is kept as "select * from
			// cim_instcreation where ..." and selects "cim_instcreation".
			mSupportedQueries.put(normalized, words[Arrays.asList(words).indexOf("from") + 1]);
		}
	}

	public void authorizeFilter(CIMInstance pFilter) throws WBEMException {
		// Only checks that the query is supported, throwing CIM_ERR_NOT_SUPPORTED otherwise;
		// nothing is stored.
		getIndicationClass(pFilter);
	}

	public synchronized void activateFilter(CIMInstance pFilter, CIMInstance pSubscription) throws WBEMException {
		// The same subscription activated twice is held twice.
		mSubscriptions.computeIfAbsent(getIndicationClass(pFilter), k -> new ArrayList<CIMInstance>()).add(pSubscription);
	}

	public synchronized void deactivateFilter(CIMInstance pFilter, CIMInstance pSubscription) throws WBEMException {
		ArrayList<CIMInstance> subscriptions = mSubscriptions.get(getIndicationClass(pFilter));
		if (null != subscriptions) {
			// Removes every subscription with the same model path, so duplicates go together.
			subscriptions.removeIf(s -> s.getObjectPath().equalsModelPath(pSubscription.getObjectPath()));
		}
	}

	/**
	 * Builds the indication of the given type with the instance as its SourceInstance and, when
	 * given, the previous instance as its PreviousInstance.
	 */
	public synchronized void deliverInstanceIndication(IndicationType pType, CIMInstance pInstance,
			CIMInstance pPreviousInstance) throws WBEMException {
		// The lower-cased class name matches the keys, which come from normalized queries.
		ArrayList<CIMInstance> subscriptions = mSubscriptions.get(pType.getClassName().toLowerCase());
		// Without an active subscription nothing is delivered; with several, one event is still
		// delivered.
		if (null == subscriptions || subscriptions.isEmpty()) {
			return;
		}
		ArrayList<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
		props.add(new CIMProperty<CIMInstance>(CPN_SOURCEINSTANCE, CIMDataType.OBJECT_T, pInstance));
		if (null != pPreviousInstance) {
			props.add(new CIMProperty<CIMInstance>(CPN_PREVIOUSINSTANCE, CIMDataType.OBJECT_T, pPreviousInstance));
		}
		CIMObjectPath source = pInstance.getObjectPath();
		// The indication path takes the source's scheme, host, port and namespace, and has no
		// keys.
		CIMObjectPath path = new CIMObjectPath(source.getScheme(), source.getHost(), source.getPort(),
				source.getNamespace(), pType.getClassName(), null);
		mHandle.deliverEvent(source.getNamespace(), new CIMInstance(path, props.toArray(new CIMProperty<?>[0])));
	}

	/**
	 * The lower-cased indication class that the filter's query selects; a query that is not
	 * supported is refused.
	 */
	private String getIndicationClass(CIMInstance pFilter) throws WBEMException {
		Object query = pFilter.getPropertyValue(CPN_QUERY);
		// Matching ignores case and runs of whitespace; a filter without a Query is refused.
		String indicationClass = null == query ? null : mSupportedQueries.get(normalize(query.toString()));
		if (null == indicationClass) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED,
					"Not a supported filter query for " + mClassName + " indications: " + query);
		}
		return indicationClass;
	}

	private static String normalize(String pQuery) {
		return pQuery.trim().replaceAll("\\s+", " ").toLowerCase();
	}
}
