/*
 * Runs one job through the job service from the command line. main fills an InMemoryCIMOM with the
 * affected-job-element class, the volumes and the service, then builds the job and its method
 * result under one InstanceID and registers an anonymous JobImplementation that returns those same
 * objects. Next it initializes five providers against that CIMOM and activates one filter for each
 * supported lifecycle query on the job provider; only then does it report the job's creation.
 * After reading the job, the result and the associations, it reports two updates and the
 * completion. path and addElement build the paths, and print drains and closes each iterator that
 * read and readAssociation get.
 */
package com.ws.wbem.provider.jobservice.example;

import cimom.InMemoryCIMOM;

import com.ws.wbem.provider.jobservice.CIM_ConcreteJob;
import com.ws.wbem.provider.jobservice.CIM_MethodResult;
import com.ws.wbem.provider.jobservice.JobImplementation;
import com.ws.wbem.provider.jobservice.JobService;
import com.ws.wbem.provider.jobservice.JobServiceAffectedJobElementProvider;
import com.ws.wbem.provider.jobservice.JobServiceAsssociatedJobMethodResultProvider;
import com.ws.wbem.provider.jobservice.JobServiceConcreteJobProvider;
import com.ws.wbem.provider.jobservice.JobServiceIndicationFilters;
import com.ws.wbem.provider.jobservice.JobServiceMethodResultProvider;
import com.ws.wbem.provider.jobservice.JobServiceOwningJobElementProvider;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Does the host's part for the job service providers, with the in-memory CIMOM stand-in: fills it
 * with the classes and elements needed, registers one job implementation made from the arguments
 * (the job's InstanceID, then the names of its affected volumes), reads the job, its method result
 * and the three associations as a CIMOM would, and runs the job through JobService with the
 * lifecycle indication filters active.
 */
public class JobServiceExample {

	private static final String NAMESPACE = "root/cimv2";
	private static final String JOB = "WS_ConcreteJob";
	private static final String METHOD_RESULT = "WS_MethodResult";
	private static final String VOLUME = "WS_StorageVolume";
	private static final String SERVICE = "WS_StorageService";
	private static final String AFFECTED_JOB_ELEMENT = "WS_AffectedJobElement";
	private static final String OWNING_JOB_ELEMENT = "WS_OwningJobElement";
	private static final String ASSOCIATED_JOB_METHOD_RESULT = "WS_AssociatedJobMethodResult";

	public static void main(String[] args) throws WBEMException {
		// With no arguments the job's InstanceID is "WS:Job1"; the method result below is given
		// the same ID.
		String instanceID = args.length > 0 ? args[0] : "WS:Job1";
		InMemoryCIMOM cimom = new InMemoryCIMOM();
		// Only this association class is declared to the CIMOM. Its two key references type
		// AffectedElement to the volume class and AffectingElement to the job class.
		cimom.addClass(new CIMClass(AFFECTED_JOB_ELEMENT, "CIM_AffectedJobElement", new CIMProperty<?>[] {
				new CIMProperty<CIMObjectPath>("AffectedElement", new CIMDataType(VOLUME), null, true),
				new CIMProperty<CIMObjectPath>("AffectingElement", new CIMDataType(JOB), null, true) }));
		// Every argument after the first names one volume: "J1 v1 v2" gives two volumes. The max
		// keeps the length at 0 for an empty args array, where args.length - 1 would be -1 and the
		// allocation would throw NegativeArraySizeException.
		CIMObjectPath[] volumes = new CIMObjectPath[Math.max(args.length - 1, 0)];
		for (int i = 0; i < volumes.length; i++) {
			// The index is shifted by one because args[0] is the InstanceID, not a volume.
			volumes[i] = addElement(cimom, VOLUME, "DeviceID", args[i + 1]);
		}
		// This single service instance is what getOwningElement returns for the job.
		CIMObjectPath service = addElement(cimom, SERVICE, "Name", "StorageService");

		// The anonymous implementation returns these very objects, so the state changes made
		// further down are seen by anyone who asks the implementation for its job.
		CIM_ConcreteJob job = new CIM_ConcreteJob(JOB, instanceID);
		job.setName("Volume job");
		job.setJobState(CIM_ConcreteJob.JobState.New);
		CIM_MethodResult result = new CIM_MethodResult(METHOD_RESULT, instanceID);
		result.setElementName("Result of " + instanceID);
		JobService jobService = new JobService();
		// The job and method result class names passed here are the ones the providers are then
		// queried with through path(JOB, ...) and path(METHOD_RESULT, ...).
		jobService.registerImplementation(JOB, METHOD_RESULT, new JobImplementation() {
			public CIM_ConcreteJob getJob() {
				return job;
			}

			public CIM_MethodResult getMethodResult() {
				return result;
			}

			public CIMObjectPath getOwningElement() {
				return service;
			}

			public CIMObjectPath[] getAffectedElements() {
				return volumes;
			}

			public String getOwningJobElementClassName() {
				return OWNING_JOB_ELEMENT;
			}

			// A new one-element array is returned on each call.
			public String[] getAffectedJobElementClassName() {
				return new String[] { AFFECTED_JOB_ELEMENT };
			}

			public String getAssociatedJobMethodResultClassName() {
				return ASSOCIATED_JOB_METHOD_RESULT;
			}
		});

		JobServiceConcreteJobProvider jobProvider = new JobServiceConcreteJobProvider();
		JobServiceMethodResultProvider resultProvider = new JobServiceMethodResultProvider();
		JobServiceAffectedJobElementProvider affectedProvider = new JobServiceAffectedJobElementProvider();
		JobServiceOwningJobElementProvider owningProvider = new JobServiceOwningJobElementProvider();
		JobServiceAsssociatedJobMethodResultProvider resultAssocProvider = new JobServiceAsssociatedJobMethodResultProvider();
		// All five providers get the same CIMOM, so they share its instances and its handle.
		jobProvider.initialize(cimom);
		resultProvider.initialize(cimom);
		affectedProvider.initialize(cimom);
		owningProvider.initialize(cimom);
		resultAssocProvider.initialize(cimom);

		// Each filter is keyed by Name, which holds the query itself, and carries Query and
		// QueryLanguage. Its subscription is keyed by a Filter reference to the filter's path.
		// Authorizing before activating follows the order a host uses; all of this happens before
		// createJob, so the creation report already meets active filters.
		for (String query : JobServiceIndicationFilters.SUPPORTED_INDICATIONS) {
			CIMInstance filter = new CIMInstance(path("CIM_IndicationFilter", "Name", query), new CIMProperty<?>[] {
					new CIMProperty<String>("Query", CIMDataType.STRING_T, query),
					new CIMProperty<String>("QueryLanguage", CIMDataType.STRING_T, "DMTF:CQL") });
			// The subscription has no properties beyond its key; null is passed for them.
			CIMInstance subscription = new CIMInstance(path("CIM_IndicationSubscription", "Filter",
					filter.getObjectPath()), null);
			jobProvider.authorizeFilter(filter, null, subscription);
			jobProvider.activateFilter(filter, null, subscription);
		}

		// The job derives its path from the keyless class path. Every later report reuses this one
		// jobPath, so all of them describe the same instance.
		CIMObjectPath jobPath = job.getCIMObjectPath(path(JOB, null, null));
		jobService.createJob(job.getCIMInstance(jobPath));
		read("job", jobProvider, path(JOB, null, null));
		read("method result", resultProvider, path(METHOD_RESULT, null, null));
		// The associations are first enumerated as classes and then asked from the job's side,
		// with jobPath as the object.
		readAssociation("affected job element", affectedProvider, path(AFFECTED_JOB_ELEMENT, null, null), jobPath);
		readAssociation("owning job element", owningProvider, path(OWNING_JOB_ELEMENT, null, null), jobPath);
		readAssociation("associated job method result", resultAssocProvider,
				path(ASSOCIATED_JOB_METHOD_RESULT, null, null), jobPath);

		// Each getCIMInstance call below takes a new snapshot of the job. The updates therefore
		// carry Running at 50 and then Completed at 100, and completeJob gets the completed state
		// last.
		job.setJobState(CIM_ConcreteJob.JobState.Running);
		job.setPercentComplete(new UnsignedInteger16(50));
		jobService.updateJob(job.getCIMInstance(jobPath));
		job.setJobState(CIM_ConcreteJob.JobState.Completed);
		job.setPercentComplete(new UnsignedInteger16(100));
		jobService.updateJob(job.getCIMInstance(jobPath));
		jobService.completeJob(job.getCIMInstance(jobPath));
	}

	/**
	 * A null key name gives a keyless class path. A CIMObjectPath value becomes a reference key
	 * typed to that path's class; any other value is typed as a string. For example,
	 * path("CIM_IndicationSubscription", "Filter", filterPath) yields a Filter key of type
	 * reference to CIM_IndicationFilter.
	 */
	private static CIMObjectPath path(String pClassName, String pKeyName, Object pKeyValue) {
		CIMDataType type = pKeyValue instanceof CIMObjectPath
				? new CIMDataType(((CIMObjectPath) pKeyValue).getObjectName()) : CIMDataType.STRING_T;
		CIMProperty<?>[] keys = null == pKeyName ? null
				: new CIMProperty<?>[] { new CIMProperty<Object>(pKeyName, type, pKeyValue, true) };
		return new CIMObjectPath(null, null, null, NAMESPACE, pClassName, keys);
	}

	/**
	 * The name serves both as the key value and as ElementName. For example, addElement(cimom,
	 * VOLUME, "DeviceID", "v1") stores an instance keyed DeviceID="v1" and returns its path, which
	 * the job implementation hands out as a reference.
	 */
	private static CIMObjectPath addElement(InMemoryCIMOM pCimom, String pClassName, String pKeyName, String pName) {
		CIMObjectPath op = path(pClassName, pKeyName, pName);
		pCimom.addInstance(new CIMInstance(op, new CIMProperty<?>[] {
				new CIMProperty<String>(pKeyName, CIMDataType.STRING_T, pName, true),
				new CIMProperty<String>("ElementName", CIMDataType.STRING_T, pName) }));
		return op;
	}

	/**
	 * Enumerates the instances of the class, then gets the first one by its path.
	 */
	private static void read(String pTitle, PullInstanceProvider pProvider, CIMObjectPath pClassPath)
			throws WBEMException {
		CloseableIterator<CIMInstance> instances = pProvider.enumerateInstances(pClassPath, null, null, null, false);
		CIMInstance first = print(pTitle + ": enumerateInstances", instances);
		// getInstance is tried only when the enumeration returned something, and it uses the path
		// of the first instance printed.
		if (null != first) {
			System.out.println(pTitle + ": getInstance\n  " + pProvider.getInstance(first.getObjectPath(), null));
		}
	}

	/**
	 * P is bounded by both interfaces so that the one provider object serves both the enumeration
	 * in read and the associators and references calls.
	 */
	private static <P extends PullInstanceProvider & PullAssociatorProvider> void readAssociation(String pTitle,
			P pProvider, CIMObjectPath pAssocPath, CIMObjectPath pJobPath) throws WBEMException {
		read(pTitle, pProvider, pAssocPath);
		print(pTitle + ": associators of the job",
				pProvider.associators(pAssocPath, pJobPath, null, null, null, null, null, null, false));
		print(pTitle + ": references of the job",
				pProvider.references(pAssocPath, pJobPath, null, null, null, null, false));
	}

	/**
	 * Prints each instance and returns the first, or null when there is none.
	 */
	private static CIMInstance print(String pTitle, CloseableIterator<CIMInstance> pInstances) {
		System.out.println(pTitle);
		CIMInstance first = null;
		// Every instance is printed, while only the first is kept for the caller.
		while (pInstances.hasNext()) {
			CIMInstance ci = pInstances.next();
			first = null == first ? ci : first;
			System.out.println("  " + ci);
		}
		// The iterator is closed even after it has been read to the end, so every enumeration the
		// example opens is also closed.
		pInstances.close();
		return first;
	}
}
