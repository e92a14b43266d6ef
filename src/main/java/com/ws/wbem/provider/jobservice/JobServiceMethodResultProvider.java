/*
 * Serves the method result instances held by the implementations that JobService has registered
 * under a class name. enumerateInstances walks the registered list and returns one instance per
 * implementation that has a method result. getInstance walks the same list and returns the first
 * method result whose model path matches the request, or throws not-found. Indication filters,
 * writes, queries and method invocation are all rejected. The provider handle is kept from
 * initialize, and no other state is shared between calls.
 */
package com.ws.wbem.provider.jobservice;

import com.ws.wbem.CloseableAddableIterator;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.wbem.WBEMOperationErrors;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

public class JobServiceMethodResultProvider implements IndicationProvider, PullInstanceProvider {
	/**
	 * Assigned in initialize and not read by any shown method.
	 */
	private ProviderHandle mHandle;

	/**
	 * Method results raise no indications here, so all three filter calls throw
	 * CIM_ERR_NOT_SUPPORTED.
	 */
	public void activateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription)
			throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void authorizeFilter(CIMInstance filter, CIMInstance listener, CIMInstance subscription)
			throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void close() throws WBEMException {
	}

	public CIMObjectPath createInstance(CIMInstance ci) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(),
				WBEMOperation.CREATEINSTANCE, ci.getClassName());
	}

	public void deActivateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription)
			throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void deleteInstance(CIMObjectPath op) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.DELETEINSTANCE,
				op.getObjectName());
	}

	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath op, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {
		// Unlike the job provider, the class name is used for the lookup exactly as given, without
		// lowercasing; a null list yields an empty iterator.
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
		CloseableAddableIterator<CIMInstance> list = new CloseableAddableIterator<CIMInstance>();
		if (null != impl) {
			for (JobImplementation i : impl) {
				CIM_MethodResult result = i.getMethodResult();
				if (null != result) {
					// Each instance is built relative to op, so it carries the request's
					// namespace; implementations without a method result contribute nothing.
					list.add(result.getCIMInstance(op));
				}
			}
		}
		// done() marks the iterator complete on every path, including when nothing was found.
		list.done();
		return list;
	}

	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath op, String query, String ql) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.EXECUTEQUERY,
				op.getObjectName());
	}

	public CIMInstance getInstance(CIMObjectPath op, String[] propertyList) throws WBEMException {
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
		if (null != impl) {
			for (JobImplementation i : impl) {
				CIM_MethodResult result = i.getMethodResult();
				if (null != result) {
					// The path is built relative to op and compared by model path, so only the
					// class name and keys decide the match, and the first match wins.
					CIMObjectPath copResult = result.getCIMObjectPath(op);
					if (copResult.equalsModelPath(op)) {
						return result.getCIMInstance(op);
					}
				}
			}
		}
		// Reached when nothing is registered for the class or no method result path matches.
		throw WBEMOperationErrors.getInstanceNotFoundException(op, WBEMOperation.GETINSTANCE, null);
	}

	public void initialize(ProviderHandle handle) throws WBEMException {
		mHandle = handle;
	}

	public Object invokeMethod(CIMObjectPath op, String methodName, CIMArgument<?>[] inputArguments,
			CIMArgument<?>[] outputArguments) throws WBEMException {
		// Method results have no methods, so every invocation reports that the method does not
		// exist.
		throw WBEMOperationErrors.getNoSuchMethodException(op, methodName, WBEMOperation.INVOKEMETHOD);
	}

	/**
	 * Method results are read-only here; changes reach them only through the registered
	 * implementations.
	 */
	public void modifyInstance(CIMInstance ci, String[] propertyList) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(),
				WBEMOperation.MODIFYINSTANCE, ci.getClassName());
	}

}
