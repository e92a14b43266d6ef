/*
 * Serves the job instances held by the implementations that JobService has registered under a
 * class name, and forwards indication filter handling to JobService. initialize stores the
 * provider handle that the filter calls pass on, so filter calls made before initialize hand
 * JobService a null handle. Enumeration returns every non-null job. getInstance returns the first
 * job whose model path matches the request; creating, modifying, deleting, querying and invoking
 * are all rejected.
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

public class JobServiceConcreteJobProvider implements IndicationProvider, PullInstanceProvider {
	
	/**
	 * Set only by initialize and passed unchanged to every JobService filter call.
	 */
	private ProviderHandle mHandle;

	public void activateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription) throws WBEMException {
		// Only the filter and subscription are forwarded; the destination is not passed on.
		JobService.activateFilter(mHandle, filter, subscription);
	}

	public void authorizeFilter(CIMInstance filter, CIMInstance listener, CIMInstance subscription) throws WBEMException {
		// Authorization is decided by JobService from the filter alone.
		JobService.authorizeFilter(mHandle, filter);
	}

	public void close() throws WBEMException {
	}

	public CIMObjectPath createInstance(CIMInstance ci) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(), WBEMOperation.CREATEINSTANCE, ci.getClassName());
	}

	public void deActivateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription) throws WBEMException {
		JobService.deActivateFilter(mHandle, filter, subscription);
	}

	public void deleteInstance(CIMObjectPath op) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.DELETEINSTANCE, op.getObjectName());
	}

	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath op, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {
		// The class name is lowercased before the registry lookup, so differences in case in the
		// request do not change which implementations are found.
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName().toLowerCase());
		CloseableAddableIterator<CIMInstance> list = new CloseableAddableIterator<CIMInstance>();
		if(null != impl) {
			for(JobImplementation i : impl) {
				CIM_ConcreteJob job =  i.getJob();
				if(null != job) {
					// Each job instance is built relative to op, so it takes the request's
					// namespace; implementations without a job are skipped.
					list.add(job.getCIMInstance(op));
				}
			}
		}
		list.done();
		return list;
	}

	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath op, String query, String ql) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.EXECUTEQUERY, op.getObjectName());
		
	}

	public CIMInstance getInstance(CIMObjectPath op, String[] propertyList) throws WBEMException {
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName().toLowerCase());
		if(null != impl) {
			for(JobImplementation i : impl) {
				CIM_ConcreteJob job =  i.getJob();
				if(null != job) {
					// equalsModelPath compares the class name and keys, so the first registered
					// job whose keys match the request is returned.
					CIMObjectPath copJob = job.getCIMObjectPath(op);
					if(copJob.equalsModelPath(op)) {
						return job.getCIMInstance(op);
					}
				}
			}
		}
		// Reached when nothing is registered for the class or no job path matches.
		throw WBEMOperationErrors.getInstanceNotFoundException(op, WBEMOperation.GETINSTANCE, null);
	}

	public void initialize(ProviderHandle handle) throws WBEMException {
		mHandle = handle;
	}

	public Object invokeMethod(CIMObjectPath op, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs) throws WBEMException {
		// Jobs expose no callable methods through this provider, so every invocation is rejected.
		throw WBEMOperationErrors.getMethodNotSupportedException(op, methodName, WBEMOperation.INVOKEMETHOD);
	}

	public void modifyInstance(CIMInstance ci, String[] propertyList) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(), WBEMOperation.MODIFYINSTANCE, ci.getClassName());
	}

}
