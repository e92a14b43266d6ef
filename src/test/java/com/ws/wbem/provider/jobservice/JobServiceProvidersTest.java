/*
 * Drives the five job service providers directly, each initialized on the fixture's CIMOM handle,
 * over jobs the fixture registers, and checks what each one answers. Every test starts from job1,
 * which is owned by a service element and affects two volumes; a test registers more jobs, or jobs
 * that lack a part, as it needs them. Results are compared as ordered lists of path strings or as
 * instance toString output, so enumeration order matters, and enumerate, getInstance, associators
 * and references must agree on the same instances. The fixture's registrations are dropped after
 * every test.
 */
package com.ws.wbem.provider.jobservice;

import static com.ws.wbem.provider.jobservice.JobFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;
import javax.wbem.provider.PullInstanceProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The five providers, called as a host calls them, over jobs registered with JobService.
 */
class JobServiceProvidersTest {

	/**
	 * JUnit 5 creates a new test class instance for each test method, so the fixture and these
	 * providers are new in every test and carry no state from one test to the next.
	 */
	private final JobFixture mFixture = new JobFixture();
	private final JobServiceConcreteJobProvider mJobs = new JobServiceConcreteJobProvider();
	private final JobServiceMethodResultProvider mResults = new JobServiceMethodResultProvider();
	private final JobServiceAffectedJobElementProvider mAffected = new JobServiceAffectedJobElementProvider();
	private final JobServiceOwningJobElementProvider mOwning = new JobServiceOwningJobElementProvider();
	private final JobServiceAsssociatedJobMethodResultProvider mResultAssoc
		= new JobServiceAsssociatedJobMethodResultProvider();
	/**
	 * Set anew in setUp: the owning service element and the two volumes that job1 affects.
	 */
	private CIMObjectPath mService;
	private CIMObjectPath mVol1;
	private CIMObjectPath mVol2;
	private TestJob mJob;

	@BeforeEach
	void setUp() throws WBEMException {
		// Each provider is initialized with the host handle before any operation, and all five are
		// given the same handle.
		for (PullInstanceProvider p : new PullInstanceProvider[] { mJobs, mResults, mAffected, mOwning, mResultAssoc }) {
			p.initialize(mFixture.mCimom);
		}
		mService = mFixture.element(SERVICE, "service");
		mVol1 = mFixture.element(VOLUME, "vol1");
		mVol2 = mFixture.element(VOLUME, "vol2");
		// job1 has the service as its owning element and vol1 then vol2 as affected elements; the
		// tests rely on that order, for example where the second AffectedJobElement instance is
		// the one for vol2.
		mJob = mFixture.register("job1", mService, mVol1, mVol2);
	}

	@AfterEach
	void tearDown() {
		// Removes every job the test registered, so none leaks into the next test;
		// unregisteredJobIsNoLongerServed has already called this once by the time it runs again
		// here, so a second call must not fail.
		mFixture.unregisterAll();
	}

	@Test
	void jobAndMethodResultAreEnumeratedAndGot() throws WBEMException {
		// Only the first enumerated job is checked, against job1's path and against the JobState
		// that job1's job object reports.
		List<CIMInstance> jobs = list(mJobs.enumerateInstances(path(JOB, null, null), null, null, null, false));
		assertEquals(List.of(mJob.jobPath().toString()), List.of(jobs.get(0).getObjectPath().toString()));
		assertEquals(mJob.mJob.getJobState().getValue(), jobs.get(0).getPropertyValue("JobState"));
		// getInstance on the enumerated path must build an identical instance, property order
		// included, since toString lists the properties in their stored order.
		assertEquals(jobs.get(0).toString(), mJobs.getInstance(mJob.jobPath(), null).toString());

		// Method results are a class of their own, served by their own provider under the path
		// that resultPath gives.
		List<CIMInstance> results = list(mResults.enumerateInstances(path(RESULT, null, null), null, null, null, false));
		assertEquals(List.of(mJob.resultPath().toString()), List.of(results.get(0).getObjectPath().toString()));
		assertEquals(results.get(0).toString(), mResults.getInstance(mJob.resultPath(), null).toString());
	}

	@Test
	void affectedJobElementFromTheJob() throws WBEMException {
		CIMObjectPath assoc = path(AFFECTED, null, null);
		List<CIMInstance> all = list(mAffected.enumerateInstances(assoc, null, null, null, false));
		// There is one association instance per affected element: job1 affects vol1 and vol2, so
		// there are two, with vol2 second.
		assertEquals(2, all.size());
		assertTrue(mVol2.equalsModelPath((CIMObjectPath) all.get(1).getPropertyValue("AffectedElement")));
		assertTrue(mJob.jobPath().equalsModelPath((CIMObjectPath) all.get(1).getPropertyValue("AffectingElement")));
		// The association path, as the enumeration built it, must round-trip through getInstance.
		assertEquals(all.get(1).toString(), mAffected.getInstance(all.get(1).getObjectPath(), null).toString());

		List<String> volumes = List.of(mVol1.toString(), mVol2.toString());
		// From the job, associators gives the affected elements in the order they were registered.
		assertEquals(volumes, paths(mAffected.associators(assoc, mJob.jobPath(), null, null, null, null, null, null, false)));
		// a result class that is a superclass of the elements' class selects them too, another does not
		assertEquals(volumes, paths(mAffected.associators(assoc, mJob.jobPath(), "CIM_ManagedElement", null, null,
				null, null, null, false)));
		assertEquals(List.of(), paths(mAffected.associators(assoc, mJob.jobPath(), SERVICE, null, null, null, null,
				null, false)));
		// references gives the association instances themselves, in the order the enumeration gave
		// them.
		assertEquals(List.of(all.get(0).getObjectPath().toString(), all.get(1).getObjectPath().toString()),
				paths(mAffected.references(assoc, mJob.jobPath(), null, null, null, null, false)));
	}

	@Test
	void owningJobElementFromTheJob() throws WBEMException {
		CIMObjectPath assoc = path(OWNING, null, null);
		List<CIMInstance> all = list(mOwning.enumerateInstances(assoc, null, null, null, false));
		// job1 has one owning element, the service, so there is one OwningJobElement instance,
		// with OwningElement pointing at the service and OwnedElement at the job.
		assertEquals(1, all.size());
		assertTrue(mService.equalsModelPath((CIMObjectPath) all.get(0).getPropertyValue("OwningElement")));
		assertTrue(mJob.jobPath().equalsModelPath((CIMObjectPath) all.get(0).getPropertyValue("OwnedElement")));
		assertEquals(all.get(0).toString(), mOwning.getInstance(all.get(0).getObjectPath(), null).toString());

		// Walking from the job reaches only its owner.
		assertEquals(List.of(mService.toString()),
				paths(mOwning.associators(assoc, mJob.jobPath(), null, null, null, null, null, null, false)));
		assertEquals(List.of(all.get(0).getObjectPath().toString()),
				paths(mOwning.references(assoc, mJob.jobPath(), null, null, null, null, false)));
	}

	@Test
	void associatedJobMethodResultFromTheJob() throws WBEMException {
		CIMObjectPath assoc = path(RESULT_ASSOC, null, null);
		List<CIMInstance> all = list(mResultAssoc.enumerateInstances(assoc, null, null, null, false));
		// The single AssociatedJobMethodResult instance links job1 as Job to its method result as
		// JobParameters.
		assertEquals(1, all.size());
		assertTrue(mJob.resultPath().equalsModelPath((CIMObjectPath) all.get(0).getPropertyValue("JobParameters")));
		assertTrue(mJob.jobPath().equalsModelPath((CIMObjectPath) all.get(0).getPropertyValue("Job")));
		assertEquals(all.get(0).toString(), mResultAssoc.getInstance(all.get(0).getObjectPath(), null).toString());

		// From the job side, the far end is the method result.
		assertEquals(List.of(mJob.resultPath().toString()),
				paths(mResultAssoc.associators(assoc, mJob.jobPath(), null, null, null, null, null, null, false)));
		assertEquals(List.of(all.get(0).getObjectPath().toString()),
				paths(mResultAssoc.references(assoc, mJob.jobPath(), null, null, null, null, false)));
	}

	@Test
	void filterQuerySelectsTheJobFromItsMethodResult() throws WBEMException {
		CIMObjectPath assoc = path(RESULT_ASSOC, null, null);
		// From the method result, the filter is applied to the job at the far end: it passes
		// JobState = 2 and fails JobState = 4, so job1's JobState is 2.
		assertEquals(List.of(mJob.jobPath().toString()), paths(mResultAssoc.associators(assoc, mJob.resultPath(), null,
				null, null, null, "DMTF:FQL", "JobState = 2", false)));
		assertEquals(List.of(), paths(mResultAssoc.associators(assoc, mJob.resultPath(), null, null, null, null,
				"DMTF:FQL", "JobState = 4", false)));
		// from the job, the method result passes the query too
		assertEquals(List.of(), paths(mResultAssoc.associators(assoc, mJob.jobPath(), null, null, null, null,
				"DMTF:FQL", "InstanceID = 'other'", false)));
		// The method result's InstanceID is job1:result, so only this query lets it through.
		assertEquals(List.of(mJob.resultPath().toString()), paths(mResultAssoc.associators(assoc, mJob.jobPath(), null,
				null, null, null, "DMTF:FQL", "InstanceID = 'job1:result'", false)));
	}

	@Test
	void affectedJobElementFromAnElement() throws WBEMException {
		// job2 is owned by the same service but affects only vol3, so vol1 and vol3 each lead back
		// to exactly one job.
		CIMObjectPath vol3 = mFixture.element(VOLUME, "vol3");
		TestJob job2 = mFixture.register("job2", mService, vol3);
		CIMObjectPath assoc = path(AFFECTED, null, null);
		assertEquals(List.of(mJob.jobPath().toString()),
				paths(mAffected.associators(assoc, mVol1, null, null, null, null, null, null, false)));
		// an element of the second job is found, with the job's class as the result class too
		assertEquals(List.of(job2.jobPath().toString()),
				paths(mAffected.associators(assoc, vol3, JOB, null, null, null, null, null, false)));
		// Exactly one association references vol3, and it carries job2 as AffectingElement.
		List<CIMInstance> refs = list(mAffected.references(assoc, vol3, null, null, null, null, false));
		assertEquals(1, refs.size());
		assertEquals(mAffected.getInstance(refs.get(0).getObjectPath(), null).toString(), refs.get(0).toString());
		assertTrue(job2.jobPath().equalsModelPath((CIMObjectPath) refs.get(0).getPropertyValue("AffectingElement")));
	}

	@Test
	void owningJobElementFromAnOwningElementOfTwoJobs() throws WBEMException {
		// job2 affects nothing but shares the service as owner, so the service owns two jobs,
		// listed in the order they were registered.
		TestJob job2 = mFixture.register("job2", mService);
		CIMObjectPath assoc = path(OWNING, null, null);
		assertEquals(List.of(mJob.jobPath().toString(), job2.jobPath().toString()),
				paths(mOwning.associators(assoc, mService, null, null, null, null, null, null, false)));
		// With only these two jobs registered, references from the owner must give the same
		// instances, in the same order, as a full enumeration.
		assertEquals(paths(mOwning.enumerateInstances(assoc, null, null, null, false)),
				paths(mOwning.references(assoc, mService, null, null, null, null, false)));
	}

	@Test
	void unregisteredJobIsNoLongerServed() throws WBEMException {
		// Unregistering must drop the job and every association built from it, and getInstance on
		// the old path then fails with CIM_ERR_NOT_FOUND.
		mFixture.unregisterAll();
		assertEquals(List.of(), list(mJobs.enumerateInstances(path(JOB, null, null), null, null, null, false)));
		assertEquals(List.of(), list(mAffected.enumerateInstances(path(AFFECTED, null, null), null, null, null, false)));
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mJobs.getInstance(mJob.jobPath(), null)));
	}

	@Test
	void unknownPathsAreNotFound() {
		// A job path whose InstanceID matches no registered job.
		CIMObjectPath noJob = path(JOB, "InstanceID", "none");
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mJobs.getInstance(noJob, null)));
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND,
				errorOf(() -> mResults.getInstance(path(RESULT, "InstanceID", "none"), null)));
		// Both keys are present and vol1 exists, but the job side is unknown, so the association
		// is not found.
		CIMObjectPath noAssoc = assocPath(AFFECTED, "AffectedElement", mVol1, "AffectingElement", noJob);
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mAffected.getInstance(noAssoc, null)));
		// an association path that lacks one of its two keys
		for (CIMObjectPath op : new CIMObjectPath[] { assocPath(OWNING, "OwningElement", mService),
				assocPath(OWNING, "OwnedElement", mJob.jobPath()) }) {
			assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mOwning.getInstance(op, null)));
		}
		for (CIMObjectPath op : new CIMObjectPath[] { assocPath(RESULT_ASSOC, "JobParameters", mJob.resultPath()),
				assocPath(RESULT_ASSOC, "Job", mJob.jobPath()) }) {
			assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mResultAssoc.getInstance(op, null)));
		}
	}

	@Test
	void implementationsWithoutAJobOrItsPartsAreSkipped() throws WBEMException {
		// registered after the first job: one with no job yet, one with no method result and no
		// affected elements, and one with no owning element
		mFixture.register(new TestJob("noJob", mService, new CIMObjectPath[] { mVol1 }) {
			public CIM_ConcreteJob getJob() {
				return null;
			}
		});
		TestJob noResult = mFixture.register(new TestJob("job2", mService, null) {
			public CIM_MethodResult getMethodResult() {
				return null;
			}
		});
		TestJob noOwner = mFixture.register("job3", (CIMObjectPath) null);

		CIMObjectPath affected = path(AFFECTED, null, null);
		// The two are job1's vol1 and vol2: the vol1 of the implementation without a job is
		// skipped, and neither job2 nor job3 affects anything.
		assertEquals(2, list(mAffected.enumerateInstances(affected, null, null, null, false)).size());
		assertEquals(List.of(mJob.jobPath().toString()),
				paths(mAffected.associators(affected, mVol1, null, null, null, null, null, null, false)));
		// vol1 is named by two registrations, but only job1's association is served.
		assertEquals(1, list(mAffected.references(affected, mVol1, null, null, null, null, false)).size());
		// job2 affects nothing, so pairing it with vol1 is not found.
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mAffected.getInstance(
				assocPath(AFFECTED, "AffectedElement", mVol1, "AffectingElement", noResult.jobPath()), null)));

		CIMObjectPath owning = path(OWNING, null, null);
		// job2 lacks only a method result, so the service still owns it; the implementation
		// without a job is left out and job3 has no owner, which leaves job1 and job2.
		assertEquals(List.of(mJob.jobPath().toString(), noResult.jobPath().toString()),
				paths(mOwning.associators(owning, mService, null, null, null, null, null, null, false)));
		assertEquals(2, list(mOwning.references(owning, mService, null, null, null, null, false)).size());
		CIMObjectPath noResultOwning = assocPath(OWNING, "OwningElement", mService, "OwnedElement", noResult.jobPath());
		// getInstance on job2's OwningJobElement path answers with that same path, so a missing
		// method result does not hide the ownership.
		assertEquals(noResultOwning.toString(), mOwning.getInstance(noResultOwning, null).getObjectPath().toString());
		// job3 has no owning element, so walking from it gives an empty result rather than an
		// error.
		assertEquals(List.of(), list(mOwning.associators(owning, noOwner.jobPath(), null, null, null, null, null, null,
				false)));
		assertEquals(List.of(), list(mOwning.references(owning, noOwner.jobPath(), null, null, null, null, false)));

		CIMObjectPath resultAssoc = path(RESULT_ASSOC, null, null);
		// The two are job1 and job3: job2 has no method result and the first implementation has no
		// job.
		assertEquals(2, list(mResultAssoc.enumerateInstances(resultAssoc, null, null, null, false)).size());
		assertEquals(List.of(), list(mResultAssoc.associators(resultAssoc, noResult.jobPath(), null, null, null, null,
				null, null, false)));
		assertEquals(List.of(), list(mResultAssoc.references(resultAssoc, noResult.jobPath(), null, null, null, null,
				false)));
		// job1's method result paired with job2 matches no registered pair.
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, errorOf(() -> mResultAssoc.getInstance(
				assocPath(RESULT_ASSOC, "JobParameters", mJob.resultPath(), "Job", noResult.jobPath()), null)));
	}

	@Test
	void changesAndMethodsAreRefused() {
		// job1's own instance serves as the argument to every change operation below.
		CIMInstance job = mJob.mJob.getCIMInstance(mJob.jobPath());
		for (PullInstanceProvider p : new PullInstanceProvider[] { mJobs, mResults, mAffected, mOwning, mResultAssoc }) {
			assertEquals(WBEMException.CIM_ERR_NOT_SUPPORTED, errorOf(() -> p.createInstance(job)));
			assertEquals(WBEMException.CIM_ERR_NOT_SUPPORTED, errorOf(() -> p.modifyInstance(job, null)));
			assertEquals(WBEMException.CIM_ERR_NOT_SUPPORTED, errorOf(() -> p.deleteInstance(mJob.jobPath())));
			// The job provider answers RequestStateChange with CIM_ERR_METHOD_NOT_AVAILABLE, the
			// code that getMethodNotSupportedException uses, while the four other providers report
			// CIM_ERR_METHOD_NOT_FOUND.
			assertEquals(p == mJobs ? WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE : WBEMException.CIM_ERR_METHOD_NOT_FOUND,
					errorOf(() -> p.invokeMethod(mJob.jobPath(), "RequestStateChange", null, null)));
		}
	}

	@Test
	void registrationWithoutOwningJobElementClassIsRejected() {
		// An implementation that names no owning job element class.
		TestJob noOwningClass = new TestJob("job2", mService, new CIMObjectPath[0]) {
			public String getOwningJobElementClassName() {
				return null;
			}
		};
		// Registration itself throws, here called directly on the fixture's JobService rather than
		// through the fixture's register helper.
		assertThrows(IllegalArgumentException.class,
				() -> mFixture.mJobService.registerImplementation(JOB, RESULT, noOwningClass));
	}
}
