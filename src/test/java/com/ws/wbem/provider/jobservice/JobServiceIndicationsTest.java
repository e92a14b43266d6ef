/*
 * Checks that JobService's create, update and complete reports come out as CIM_InstCreation,
 * CIM_InstModification and CIM_InstDeletion indications in the fixture's CIMOM, and only while a
 * matching filter is active. It also checks that bad reports and unsupported queries are refused
 * with the expected error IDs. Each test gets a new provider initialized against the same CIMOM
 * and an emptied indication list. activate records every filter and subscription pair, and
 * tearDown deactivates those pairs and clears JobService.mJobInstances so that job1 can be created
 * again.
 */
package com.ws.wbem.provider.jobservice;

import static com.ws.wbem.provider.jobservice.JobFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job lifecycle indications: filters come in through JobServiceConcreteJobProvider, jobs through
 * JobService. JobService keeps its indication manager, and so the first handle, for good: every
 * test here shares one CIMOM stand-in.
 */
class JobServiceIndicationsTest {

	/**
	 * Static, so every test and every provider instance works on this one CIMOM.
	 */
	private static final JobFixture FIXTURE = new JobFixture();
	private final JobServiceConcreteJobProvider mProvider = new JobServiceConcreteJobProvider();
	private final List<CIMInstance[]> mActive = new ArrayList<CIMInstance[]>();
	/**
	 * Every test reports job1, and mJobPath is reused even for the job2 and job3 instances below.
	 */
	private final CIM_ConcreteJob mJob = new CIM_ConcreteJob(JOB, "job1");
	private final CIMObjectPath mJobPath = mJob.getCIMObjectPath(path(JOB, null, null));

	@BeforeEach
	void setUp() throws WBEMException {
		mProvider.initialize(FIXTURE.mCimom);
		// Clearing here lets each test count only the indications that its own calls delivered.
		FIXTURE.mCimom.getIndications().clear();
	}

	@AfterEach
	void tearDown() throws WBEMException {
		for (CIMInstance[] filterAndSubscription : mActive) {
			// Filters left active would make later tests receive indications they do not expect.
			mProvider.deActivateFilter(filterAndSubscription[0], null, filterAndSubscription[1]);
		}
		// The job table is static; without this, the next test's createJob of job1 would be
		// refused as a duplicate, as badJobReportsAreRefused shows.
		JobService.mJobInstances.clear();
	}

	private static CIMInstance filter(String pQuery) {
		// Only Query is set, and that is all the manager reads when it matches a filter.
		return new CIMInstance(path("CIM_IndicationFilter", "Name", pQuery),
				new CIMProperty<?>[] { new CIMProperty<String>("Query", CIMDataType.STRING_T, pQuery) });
	}

	private void activate(String pQuery) throws WBEMException {
		CIMInstance filter = filter(pQuery);
		// The subscription is keyed by a Filter reference to the filter's path and has no other
		// properties.
		CIMInstance subscription = new CIMInstance(new CIMObjectPath(null, null, null, NS,
				"CIM_IndicationSubscription", new CIMProperty<?>[] { new CIMProperty<CIMObjectPath>("Filter",
						new CIMDataType("CIM_IndicationFilter"), filter.getObjectPath(), true) }), null);
		mProvider.authorizeFilter(filter, null, subscription);
		mProvider.activateFilter(filter, null, subscription);
		mActive.add(new CIMInstance[] { filter, subscription });
	}

	private static List<String> indicationClasses() {
		List<String> ret = new ArrayList<String>();
		for (CIMInstance ci : FIXTURE.mCimom.getIndications()) {
			ret.add(ci.getClassName());
		}
		return ret;
	}

	@Test
	void createUpdateAndCompleteDeliverTheirIndications() throws WBEMException {
		for (String query : JobServiceIndicationFilters.SUPPORTED_INDICATIONS) {
			activate(query);
		}
		// These references are kept so that assertSame can check that the indications carry these
		// very instances.
		CIMInstance created = mJob.getCIMInstance(mJobPath);
		FIXTURE.mJobService.createJob(created);
		mJob.setJobState(CIM_ConcreteJob.JobState.Running);
		CIMInstance running = mJob.getCIMInstance(mJobPath);
		FIXTURE.mJobService.updateJob(running);
		mJob.setJobState(CIM_ConcreteJob.JobState.Completed);
		FIXTURE.mJobService.completeJob(mJob.getCIMInstance(mJobPath));

		// One indication per call, in the order the calls were made.
		assertEquals(List.of("CIM_InstCreation", "CIM_InstModification", "CIM_InstDeletion"), indicationClasses());
		List<CIMInstance> indications = FIXTURE.mCimom.getIndications();
		assertSame(created, indications.get(0).getPropertyValue("SourceInstance"));
		assertNull(indications.get(0).getPropertyValue("PreviousInstance"));
		assertSame(running, indications.get(1).getPropertyValue("SourceInstance"));
		// The modification carries the created snapshot as PreviousInstance.
		assertSame(created, indications.get(1).getPropertyValue("PreviousInstance"));
		// the deletion carries the last state that JobService recorded
		assertSame(running, indications.get(2).getPropertyValue("SourceInstance"));
	}

	@Test
	void onlyAnActiveFilterSelectsItsIndications() throws WBEMException {
		// No filter is active yet, so the creation is reported but nothing is delivered.
		FIXTURE.mJobService.createJob(mJob.getCIMInstance(mJobPath));
		assertEquals(List.of(), indicationClasses());

		activate(JobServiceIndicationFilters.SUPPORTED_INDICATIONS[0]);
		// Only the creation filter is active, so the update delivers nothing and job2's creation
		// delivers one indication.
		FIXTURE.mJobService.updateJob(mJob.getCIMInstance(mJobPath));
		FIXTURE.mJobService.createJob(new CIM_ConcreteJob(JOB, "job2").getCIMInstance(mJobPath));
		assertEquals(List.of("CIM_InstCreation"), indicationClasses());

		mProvider.deActivateFilter(mActive.get(0)[0], null, mActive.get(0)[1]);
		// mActive is cleared so that tearDown does not deactivate this pair a second time.
		mActive.clear();
		FIXTURE.mJobService.createJob(new CIM_ConcreteJob(JOB, "job3").getCIMInstance(mJobPath));
		// Once deactivated, job3's creation adds nothing and the single earlier indication
		// remains.
		assertEquals(List.of("CIM_InstCreation"), indicationClasses());
	}

	@Test
	void badJobReportsAreRefused() throws WBEMException {
		JobService service = FIXTURE.mJobService;
		CIMInstance job = mJob.getCIMInstance(mJobPath);
		service.createJob(job);
		// Creating the same InstanceID twice is refused as an invalid parameter.
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.createJob(job)));

		CIMInstance unknown = new CIM_ConcreteJob(JOB, "unknown").getCIMInstance(mJobPath);
		// Updating or completing an InstanceID that was never created is refused with
		// CIM_ERR_FAILED.
		assertEquals(WBEMException.CIM_ERR_FAILED, errorOf(() -> service.updateJob(unknown)));
		assertEquals(WBEMException.CIM_ERR_FAILED, errorOf(() -> service.completeJob(unknown)));
		CIMInstance otherClass = new CIM_ConcreteJob("WS_OtherJob", "job1").getCIMInstance(mJobPath);
		// A known InstanceID reported under another class name is refused in the same way.
		assertEquals(WBEMException.CIM_ERR_FAILED, errorOf(() -> service.completeJob(otherClass)));

		// An instance with no properties has no InstanceID; it, and a null instance, are refused
		// as invalid parameters by all three calls.
		CIMInstance noID = new CIMInstance(path(JOB, null, null), null);
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.createJob(noID)));
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.updateJob(noID)));
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.completeJob(noID)));
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.createJob(null)));
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.updateJob(null)));
		assertEquals(WBEMException.CIM_ERR_INVALID_PARAMETER, errorOf(() -> service.completeJob(null)));
	}

	@Test
	void unsupportedFilterQueryIsRefused() {
		// CIM_InstMethodCall is not among the registered queries, so both authorizing and
		// activating refuse it, even with a null subscription.
		CIMInstance filter = filter("SELECT * FROM CIM_InstMethodCall WHERE SourceInstance ISA CIM_ConcreteJob");
		assertEquals(WBEMException.CIM_ERR_NOT_SUPPORTED, errorOf(() -> mProvider.authorizeFilter(filter, null, null)));
		assertEquals(WBEMException.CIM_ERR_NOT_SUPPORTED, errorOf(() -> mProvider.activateFilter(filter, null, null)));
	}
}
