/*
 * Builds the common setup for the job service tests. The constructor declares a small class
 * hierarchy plus the affected-job-element association in an InMemoryCIMOM, and static helpers
 * build keyed paths and association paths in NS. register records each TestJob it hands to
 * JobService, so that unregisterAll can take them all back out. list, paths and errorOf turn
 * iterators and thrown WBEMExceptions into plain values that assertions can compare.
 */
package com.ws.wbem.provider.jobservice;

import cimom.InMemoryCIMOM;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Test helper: a CIMOM stand-in filled as a host would be, and job implementations registered with
 * JobService that are unregistered again by unregisterAll.
 */
class JobFixture {

	static final String NS = "root/test";
	static final String JOB = "WS_ConcreteJob";
	static final String RESULT = "WS_MethodResult";
	static final String VOLUME = "WS_StorageVolume";
	static final String SERVICE = "WS_StorageService";
	static final String AFFECTED = "WS_AffectedJobElement";
	static final String OWNING = "WS_OwningJobElement";
	static final String RESULT_ASSOC = "WS_AssociatedJobMethodResult";

	final InMemoryCIMOM mCimom = new InMemoryCIMOM();
	final JobService mJobService = new JobService();
	/**
	 * Only jobs added through register are tracked here and removed by unregisterAll.
	 */
	private final List<TestJob> mRegistered = new ArrayList<TestJob>();

	JobFixture() {
		// The hierarchy runs CIM_ManagedElement, then CIM_LogicalElement, then the volume class.
		// The job, result, service and other association classes are not declared.
		mCimom.addClass(new CIMClass("CIM_ManagedElement", null, null));
		mCimom.addClass(new CIMClass("CIM_LogicalElement", "CIM_ManagedElement", null));
		mCimom.addClass(new CIMClass(VOLUME, "CIM_LogicalElement", null));
		mCimom.addClass(new CIMClass(AFFECTED, "CIM_AffectedJobElement", new CIMProperty<?>[] {
				new CIMProperty<CIMObjectPath>("AffectedElement", new CIMDataType(VOLUME), null, true),
				new CIMProperty<CIMObjectPath>("AffectingElement", new CIMDataType(JOB), null, true) }));
	}

	static CIMObjectPath path(String pClassName, String pKeyName, String pKeyValue) {
		CIMProperty<?>[] keys = null == pKeyName ? null
				: new CIMProperty<?>[] { new CIMProperty<String>(pKeyName, CIMDataType.STRING_T, pKeyValue, true) };
		return new CIMObjectPath(null, null, null, NS, pClassName, keys);
	}

	/**
	 * An association path whose keys are the given reference names and paths, in turn.
	 */
	static CIMObjectPath assocPath(String pClassName, Object... pNamesAndRefs) {
		// Arguments come in name/path pairs, so integer division drops a trailing odd argument:
		// three arguments give one key. Each key is typed as a reference to its path's class.
		CIMProperty<?>[] keys = new CIMProperty<?>[pNamesAndRefs.length / 2];
		for (int i = 0; i < keys.length; i++) {
			CIMObjectPath ref = (CIMObjectPath) pNamesAndRefs[2 * i + 1];
			keys[i] = new CIMProperty<CIMObjectPath>((String) pNamesAndRefs[2 * i], new CIMDataType(ref.getObjectName()),
					ref, true);
		}
		return new CIMObjectPath(null, null, null, NS, pClassName, keys);
	}

	/**
	 * An element instance held by the CIMOM, as another provider would serve it.
	 */
	CIMObjectPath element(String pClassName, String pName) {
		// Every element is keyed by Name, whatever its class.
		CIMObjectPath op = path(pClassName, "Name", pName);
		mCimom.addInstance(new CIMInstance(op,
				new CIMProperty<?>[] { new CIMProperty<String>("Name", CIMDataType.STRING_T, pName, true) }));
		return op;
	}

	TestJob register(String pInstanceID, CIMObjectPath pOwningElement, CIMObjectPath... pAffectedElements) {
		// The varargs become the affected-elements array; with none given, that array is empty.
		return register(new TestJob(pInstanceID, pOwningElement, pAffectedElements));
	}

	TestJob register(TestJob pJob) {
		mJobService.registerImplementation(JOB, RESULT, pJob);
		mRegistered.add(pJob);
		return pJob;
	}

	void unregisterAll() {
		for (TestJob job : mRegistered) {
			mJobService.unregisterImplementation(JOB, RESULT, job);
		}
		// The list is cleared, so a second call unregisters nothing.
		mRegistered.clear();
	}

	/**
	 * The iterator is drained but not closed.
	 */
	static List<CIMInstance> list(CloseableIterator<CIMInstance> pIterator) {
		List<CIMInstance> ret = new ArrayList<CIMInstance>();
		while (pIterator.hasNext()) {
			ret.add(pIterator.next());
		}
		return ret;
	}

	static List<String> paths(CloseableIterator<CIMInstance> pIterator) {
		List<String> ret = new ArrayList<String>();
		for (CIMInstance ci : list(pIterator)) {
			ret.add(ci.getObjectPath().toString());
		}
		return ret;
	}

	/**
	 * Returns the ID of the WBEMException thrown. A call that returns normally fails the test with
	 * an AssertionError, and any other exception passes through unchanged.
	 */
	static int errorOf(Executable pCall) {
		try {
			pCall.execute();
		} catch (WBEMException e) {
			return e.getID();
		}
		throw new AssertionError("no WBEMException");
	}

	interface Executable {
		void execute() throws WBEMException;
	}

	static class TestJob implements JobImplementation {
		final CIM_ConcreteJob mJob;
		final CIM_MethodResult mResult;
		final CIMObjectPath mOwningElement;
		final CIMObjectPath[] mAffectedElements;

		/**
		 * The job starts in state New. Its result's InstanceID gets a ":result" suffix, so job and
		 * result IDs differ.
		 */
		TestJob(String pInstanceID, CIMObjectPath pOwningElement, CIMObjectPath[] pAffectedElements) {
			mJob = new CIM_ConcreteJob(JOB, pInstanceID);
			mJob.setJobState(CIM_ConcreteJob.JobState.New);
			mResult = new CIM_MethodResult(RESULT, pInstanceID + ":result");
			mOwningElement = pOwningElement;
			mAffectedElements = pAffectedElements;
		}

		/**
		 * Both paths come from keyless class paths in NS, completed by the job or result objects
		 * themselves.
		 */
		CIMObjectPath jobPath() {
			return mJob.getCIMObjectPath(path(JOB, null, null));
		}

		CIMObjectPath resultPath() {
			return mResult.getCIMObjectPath(path(RESULT, null, null));
		}

		public CIM_ConcreteJob getJob() {
			return mJob;
		}

		public CIM_MethodResult getMethodResult() {
			return mResult;
		}

		public CIMObjectPath getOwningElement() {
			return mOwningElement;
		}

		public CIMObjectPath[] getAffectedElements() {
			return mAffectedElements;
		}

		public String getOwningJobElementClassName() {
			return OWNING;
		}

		public String[] getAffectedJobElementClassName() {
			return new String[] { AFFECTED };
		}

		public String getAssociatedJobMethodResultClassName() {
			return RESULT_ASSOC;
		}
	}
}
