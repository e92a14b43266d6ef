/*
 * Serves the association between a job and its method result as instances, associators and
 * references, all computed on demand from the implementations that JobService has registered under
 * a class name. Each implementation supplies a job and a method result. generateObjectPath and
 * generateInstance turn those two paths into one association instance, with the method result
 * under JobParameters and the job under Job. Each query method parses the filter query once with
 * FQLParser, tests each candidate against it, then trims it to the requested properties. Writes,
 * queries, method calls and indication filters are all rejected, and no state is kept between
 * calls.
 */
package com.ws.wbem.provider.jobservice;

import com.ws.wbem.CloseableAddableIterator;
import com.ws.wbem.query.fql.FQLParser;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.wbem.WBEMOperationErrors;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

public class JobServiceAsssociatedJobMethodResultProvider implements IndicationProvider, PullInstanceProvider,
		PullAssociatorProvider {

	/**
	 * Names of the two reference properties, used both as keys of the association path and as
	 * properties of the association instance.
	 */
	private static final String CPN_JOB = "Job";
	private static final String CPN_JOBPARAMETERS = "JobParameters";

	/**
	 * Indications are not produced for this association, so all three filter calls throw
	 * CIM_ERR_NOT_SUPPORTED.
	 */
	public void activateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription)
			throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

	/**
	 * Returns the object at the far end of the association from objectName: the method result for
	 * a job, or the job for a method result.
	 */
	public CloseableIterator<CIMInstance> associators(CIMObjectPath assocName, CIMObjectPath objectName,
			String resultClass, String role, String resultRole, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {
		CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();
		// The registry is keyed by the class of the object being navigated from, not by the
		// association class; a null list yields an empty iterator.
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(objectName.getObjectName());
		if (null != impl) {
			// parse the query string
			FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, assocName,
					WBEMOperation.OPENASSOCIATORS);
			for (JobImplementation i : impl) {
				String mthdClz = i.getAssociatedJobMethodResultClassName();
				// Only implementations whose association class name equals the requested
				// association class, ignoring case, take part; the null check avoids a
				// NullPointerException for implementations that declare none.
				if (mthdClz != null && mthdClz.equalsIgnoreCase(assocName.getObjectName())) {
					CIM_ConcreteJob ciJob = i.getJob();
					CIM_MethodResult ciMethodResult = i.getMethodResult();
					// As in enumerateInstances, an implementation without a job or a method result
					// has no association instance and is skipped.
					if (null == ciJob || null == ciMethodResult) {
						continue;
					}
					// Building the job path relative to objectName gives it the same scheme, host
					// and namespace as the request, so the model path comparison below turns on
					// class and keys.
					CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
					// When the given path is the job, the associated object is the method result,
					// and it is kept only if the query accepts it.
					if (objectName.equalsModelPath(opJob)) {
						// the request is for a job parameters
						CIMInstance ci = ciMethodResult.getCIMInstance(objectName);
						if (fqlParser.evaluate(ci)) {
							ret.add(ci.filterProperties(propertyList));
						}
						// The search stops at the first implementation whose job matches, even if
						// the query rejected the instance.
						break;
					}

					// Same pattern for the other direction: a match on the method result path
					// yields the job instance.
					if (objectName.equalsModelPath(ciMethodResult.getCIMObjectPath(objectName))) {
						// the request is for a job
						CIMInstance ci = ciJob.getCIMInstance(objectName);
						if (fqlParser.evaluate(ci)) {
							ret.add(ci.filterProperties(propertyList));
						}
						break;
					}
				}
			}
		}
		// done() is reached on every path, including an empty result, so the iterator is always
		// marked complete before it is returned.
		ret.done();
		return ret;
	}

	public void authorizeFilter(CIMInstance filter, CIMInstance listener, CIMInstance subscription)
			throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void close() throws WBEMException {
	}

	/**
	 * Association instances exist only as derived from the registry, so they cannot be created,
	 * modified or deleted here.
	 */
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

	/**
	 * Builds one association instance per implementation that has a job and a method result;
	 * implementations with a null job or result are left out.
	 */
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath op, String[] propertyList,
			String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {
		// Here op names the association class itself, so the registry lookup uses that name
		// directly.
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
		CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();
		if (null != impl) {
			// parse the query string
			FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, op,
					WBEMOperation.ENUMERATEINSTANCES);
			for (JobImplementation i : impl) {
				CIM_ConcreteJob job = i.getJob();
				CIM_MethodResult result = i.getMethodResult();
				if (null != job && null != result) {
					CIMObjectPath opJob = job.getCIMObjectPath(op);
					// The instance's class name comes from the implementation rather than from op,
					// and both references are built relative to op so they share its namespace.
					CIMInstance ci = generateInstance(i.getAssociatedJobMethodResultClassName(), op,
							result.getCIMObjectPath(op), opJob);
					// The query is tested against the complete instance before propertyList trims
					// it, so a filter may test properties the caller did not ask to receive.
					if (fqlParser.evaluate(ci)) {
						ret.add(ci.filterProperties(propertyList));
					}
				}
			}
		}
		ret.done();
		return ret;
	}

	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath op, String query, String ql) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.EXECUTEQUERY,
				op.getObjectName());
	}

	/**
	 * The instance repeats the two keys as properties. new CIMDataType(className) makes each a
	 * reference type pointing at the referenced object's class.
	 */
	private CIMInstance generateInstance(String pClassName, CIMObjectPath target, CIMObjectPath pMethodResult,
			CIMObjectPath pJob) {
		CIMObjectPath path = generateObjectPath(pClassName, target, pMethodResult, pJob);
		@SuppressWarnings("rawtypes")
		CIMProperty[] props = { new CIMProperty(CPN_JOBPARAMETERS,
				new CIMDataType(pMethodResult.getObjectName()), pMethodResult, true), new CIMProperty(CPN_JOB,
				new CIMDataType(pJob.getObjectName()), pJob, true) };
		return new CIMInstance(path, props);
	}

	/**
	 * Only the scheme, host, port and namespace are taken from pTarget; the class name is
	 * pClassName and the keys are the two references. For example, a pTarget in namespace
	 * root/cimv2 yields an association path in root/cimv2 whatever pTarget's own class is.
	 */
	private CIMObjectPath generateObjectPath(String pClassName, CIMObjectPath pTarget, CIMObjectPath pMethodResult,
			CIMObjectPath pJob) {
		@SuppressWarnings("rawtypes")
		CIMProperty[] keys = { new CIMProperty(CPN_JOBPARAMETERS,
				new CIMDataType(pMethodResult.getObjectName()), pMethodResult, true), new CIMProperty(CPN_JOB,
				new CIMDataType(pJob.getObjectName()), pJob, true) };
		return new CIMObjectPath(pTarget.getScheme(), pTarget.getHost(), pTarget.getPort(), pTarget.getNamespace(),
				pClassName, keys);
	}

	/**
	 * Resolves an association path by matching its Job key against the registered jobs, then
	 * checking its JobParameters key against that implementation's method result.
	 */
	public CIMInstance getInstance(CIMObjectPath op, String[] propertyList) throws WBEMException {
		@SuppressWarnings("unchecked")
		CIMProperty<CIMObjectPath> cpJob = (CIMProperty<CIMObjectPath>) op.getKey(CPN_JOB);
		// A path with no Job key, or a key with a null value, goes straight to the not-found
		// exception.
		CIMObjectPath opJob = null != cpJob ? cpJob.getValue() : null;
		if (null != opJob) {
			ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
			if (null != impl) {
				for (JobImplementation i : impl) {
					CIM_ConcreteJob ciJob = i.getJob();
					if (null != ciJob && opJob.equalsModelPath(ciJob.getCIMObjectPath(op))) {
						CIM_MethodResult ciMethodResult = i.getMethodResult();
						@SuppressWarnings("unchecked")
						CIMProperty<CIMObjectPath> cpMethodResult = (CIMProperty<CIMObjectPath>) op
								.getKey(CPN_JOBPARAMETERS);
						CIMObjectPath opMethodResult = null != cpMethodResult ? cpMethodResult.getValue() : null;
						if (null != opMethodResult && null != ciMethodResult
								&& opMethodResult.equalsModelPath(ciMethodResult.getCIMObjectPath(op))) {
							// The instance is rebuilt from the paths taken from the request rather
							// than from the implementation's own paths; the two are equal in model
							// path at this point.
							CIMInstance ci = generateInstance(i.getAssociatedJobMethodResultClassName(), op,
									opMethodResult, opJob);
							return ci.filterProperties(propertyList);

						}
						// only the first matching job is considered
						break;
					}
				}
			}
		}
		// Reached when a key is missing, nothing is registered, no job matches, or the first
		// matching job's method result does not match.
		throw WBEMOperationErrors.getInstanceNotFoundException(op, WBEMOperation.GETINSTANCE, null);
	}

	public void initialize(ProviderHandle handle) throws WBEMException {
	}

	/**
	 * The association defines no methods, so every invocation reports that the method does not
	 * exist.
	 */
	public Object invokeMethod(CIMObjectPath op, String methodName, CIMArgument<?>[] inputArguments,
			CIMArgument<?>[] outputArguments) throws WBEMException {
		throw WBEMOperationErrors.getNoSuchMethodException(op, methodName, WBEMOperation.INVOKEMETHOD);
	}

	public void modifyInstance(CIMInstance ci, String[] propertyList) throws WBEMException {
		throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(),
				WBEMOperation.MODIFYINSTANCE, ci.getClassName());
	}

	/**
	 * Unlike associators, this returns the association instance itself, chosen under the same
	 * rules: matching class name, non-null job and result, and first match only.
	 */
	public CloseableIterator<CIMInstance> references(CIMObjectPath assocName, CIMObjectPath objectName, String role,
			String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError)
			throws WBEMException {
		CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();
		ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(objectName.getObjectName());
		if (null != impl) {
			// parse the query string
			FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, assocName,
					WBEMOperation.OPENREFERENCES);
			for (JobImplementation i : impl) {
				String mthdClz = i.getAssociatedJobMethodResultClassName();
				if (mthdClz != null && mthdClz.equalsIgnoreCase(assocName.getObjectName())) {
					CIM_ConcreteJob ciJob = i.getJob();
					CIM_MethodResult ciMethodResult = i.getMethodResult();
					// An implementation without a job or a method result is skipped, as in
					// associators.
					if (null == ciJob || null == ciMethodResult) {
						continue;
					}
					CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
					// Both paths are computed up front because each branch below needs both ends
					// to build the instance.
					CIMObjectPath opMethodResult = ciMethodResult.getCIMObjectPath(objectName);
					if (objectName.equalsModelPath(opJob)) {
						// the request is for a job parameters
						CIMInstance ci = generateInstance(i.getAssociatedJobMethodResultClassName(), objectName,
								opMethodResult, opJob);
						if (fqlParser.evaluate(ci)) {
							ret.add(ci.filterProperties(propertyList));
						}
						break;
					}

					// Both branches build the same association instance; they differ only in which
					// end the caller started from.
					if (objectName.equalsModelPath(opMethodResult)) {
						// the request is for a job
						CIMInstance ci = generateInstance(i.getAssociatedJobMethodResultClassName(), objectName,
								opMethodResult, opJob);
						if (fqlParser.evaluate(ci)) {
							ret.add(ci.filterProperties(propertyList));
						}
						break;
					}
				}
			}
		}
		ret.done();
		return ret;
	}

}
