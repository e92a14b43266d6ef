/*
 * Holds the property values of one job as Java fields and turns them into a CIM instance for a
 * WBEM provider. Callers create the object with a class name and an instance ID, fill in fields
 * through the setters, then call getCIMInstance with a target path. That method takes scheme,
 * host, port and namespace from the target through getCIMObjectPath and adds one property per
 * field. The job state is kept as its raw uint16 code, and the nested enum maps between that code
 * and named states. No setter checks its argument, so the instance shows whatever was last set,
 * with null for any object field never set.
 */
package com.ws.wbem.provider.jobservice;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger8;

public class CIM_ConcreteJob {

	/**
	 * CIM class name written into the object path. The public constructor always overwrites this
	 * default with its className argument.
	 */
	private String mClassName = "CIM_ConcreteJob";

	/**
	 * Named job states with their uint16 codes 2 to 12. The codes are what the JobState property
	 * carries, and get maps a code back to its constant.
	 */
	public enum JobState {
		New(new UnsignedInteger16(2)),
		Starting(new UnsignedInteger16(3)),
		Running(new UnsignedInteger16(4)),
		Suspended(new UnsignedInteger16(5)),
		Shutting_Down(new UnsignedInteger16(6)),
		Completed(new UnsignedInteger16(7)),
		Terminated(new UnsignedInteger16(8)),
		Killed(new UnsignedInteger16(9)),
		Exception(new UnsignedInteger16(10)),
		Service(new UnsignedInteger16(11)),
		Query_Pending(new UnsignedInteger16(12));

		private final UnsignedInteger16 mValue;

		/**
		 * Reverse index from code to constant, filled once by the static block below. Java creates
		 * the enum constants before this field and the block run, so every constant already exists
		 * when the loop reads it.
		 */
		private static final Map<UnsignedInteger16, JobState> lookup = new HashMap<UnsignedInteger16, JobState>();

		/**
		 * Returns null for a code that has no constant, for example 0, 1 or 13, and also for a
		 * null argument.
		 */
		public static JobState get(UnsignedInteger16 value) {
			return lookup.get(value);
		}

		static {
			for (JobState s : EnumSet.allOf(JobState.class))
				lookup.put(s.getValue(), s);
		}

		private JobState(UnsignedInteger16 value) {
			mValue = value;
		}

		public UnsignedInteger16 getValue() {
			return mValue;
		}
	}

	/**
	 * Names of the properties in the built instance. CPN_INSTANCEID also names the key of the
	 * object path, so the path and the instance carry the same key name.
	 */
	private static final String CPN_INSTANCEID = "InstanceID";
	private static final String CPN_NAME = "Name";
	private static final String CPN_JOBSTATE = "JobState";
	private static final String CPN_TIMEOFLASTSTATECHANGE = "TimeOfLastStateChange";
	private static final String CPN_TIMEBEFOREREMOVAL = "TimeBeforeRemoval";
	private static final String CPN_JOBSTATUS = "JobStatus";
	private static final String CPN_TIMESUBMITTED = "TimeSubmitted";
	private static final String CPN_STARTTIME = "StartTime";
	private static final String CPN_ELAPSEDTIME = "ElapsedTime";
	private static final String CPN_JOBRUNTIMES = "JobRunTimes";
	private static final String CPN_RUNMONTH = "RunMonth";
	private static final String CPN_RUNDAY = "RunDay";
	private static final String CPN_RUNDAYOFWEEK = "RunDayOfWeek";
	private static final String CPN_RUNSTARTINTERVAL = "RunStartInterval";
	private static final String CPN_LOCALORUTCTIME = "LocalOrUtcTime";
	private static final String CPN_UNTILTIME = "UntilTime";
	private static final String CPN_NOTIFY = "Notify";
	private static final String CPN_OWNER = "Owner";
	private static final String CPN_PRIORITY = "Priority";
	private static final String CPN_PERCENTCOMPLETE = "PercentComplete";
	private static final String CPN_DELETEONCOMPLETION = "DeleteOnCompletion";
	private static final String CPN_ERRORCODE = "ErrorCode";
	private static final String CPN_ERRORDESCRIPTION = "ErrorDescription";
	private static final String CPN_RECOVERYACTION = "RecoveryAction";
	private static final String CPN_OTHERRECOVERYACTION = "OtherRecoveryAction";
	private static final String CPN_INSTALLDATE = "InstallDate";
	private static final String CPN_OPERATIONALSTATUS = "OperationalStatus";
	private static final String CPN_STATUSDESCRIPTIONS = "StatusDescriptions";
	private static final String CPN_HEALTHSTATE = "HealthState";
	private static final String CPN_COMMUNICATIONSTATUS = "CommunicationStatus";
	private static final String CPN_DETAILEDSTATUS = "DetailedStatus";
	private static final String CPN_OPERATINGSTATUS = "OperatingStatus";
	private static final String CPN_PRIMARYSTATUS = "PrimaryStatus";
	private static final String CPN_CAPTION = "Caption";
	private static final String CPN_DESCRIPTION = "Description";
	private static final String CPN_ELEMENTNAME = "ElementName";

	
	public static final UnsignedInteger16 OPSTATUS_OK = new UnsignedInteger16(2);
	public static final UnsignedInteger16 OPSTATUS_ERROR = new UnsignedInteger16(6);
	public static final UnsignedInteger16 OPSTATUS_STARTING = new UnsignedInteger16(8);
	public static final UnsignedInteger16 OPSTATUS_STOPPED = new UnsignedInteger16(10);
	public static final UnsignedInteger16 OPSTATUS_DORMANT = new UnsignedInteger16(15);
	public static final UnsignedInteger16 OPSTATUS_COMPLETED = new UnsignedInteger16(17);

	/**
	 * Key value of every object path this object builds. Only the public constructor sets it,
	 * since there is no setter for it.
	 */
	private String mInstanceID;

	private String mJobStatus;

	private CIMDateTime mTimeSubmitted;

	private CIMDateTime mStartTime;

	private CIMDateTime mElapsedTime;

	private UnsignedInteger32 mJobRunTimes;

	private UnsignedInteger8 mRunMonth;

	/**
	 * RunDay and RunDayOfWeek are signed bytes and go out as SINT8, while RunMonth is unsigned and
	 * goes out as UINT8. The Java type of each field must match the CIMDataType paired with it in
	 * getCIMInstance.
	 */
	private Byte mRunDay;

	private Byte mRunDayOfWeek;

	private CIMDateTime mRunStartInterval;

	private UnsignedInteger16 mLocalOrUtcTime;

	private CIMDateTime mUntilTime;

	private String mElementName;

	private String mCaption;

	private String mDescription;

	private UnsignedInteger16 mOperatingStatus;

	private UnsignedInteger16 mPrimaryStatus;

	private UnsignedInteger16 mDetailedStatus;

	private UnsignedInteger16 mCommunicationStatus;

	private UnsignedInteger16 mHealthState;

	/**
	 * The array setters store the caller's array itself and the getters return that same array.
	 * Later changes to it made by either side therefore show up in the next built instance.
	 */
	private String[] mStatusDescriptions;

	private UnsignedInteger16[] mOperationalStatus;

	private String mName;

	private CIMDateTime mInstallDate;

	private String mNotify;

	private String mOwner;

	private UnsignedInteger32 mPriority;

	private UnsignedInteger16 mPercentComplete;

	/**
	 * This field is a primitive, so it defaults to false and getCIMInstance always sends a
	 * non-null DeleteOnCompletion. The other fields default to null.
	 */
	private boolean mDeleteOnCompletion;

	private UnsignedInteger16 mErrorCode;

	private String mErrorDescription;

	private UnsignedInteger16 mRecoveryAction;

	private String mOtherRecoveryAction;

	private CIMDateTime mTimeBeforeRemoval;

	/**
	 * setJobState does not update this timestamp, so callers set it separately when the state
	 * changes.
	 */
	private CIMDateTime mTimeOfLastStateChange;

	/**
	 * Stored as the raw code rather than as JobState, so setJobState(UnsignedInteger16) can hold a
	 * code that has no enum constant.
	 */
	private UnsignedInteger16 mJobState;

	/**
	 * Only reached through this() in the public constructor.
	 */
	private CIM_ConcreteJob(){
		mClassName="CIM_ConcreteJob";
	}
	
	/**
	 * instanceID becomes the key of every object path this object builds. Neither argument is
	 * checked, so both are used exactly as given.
	 */
	public CIM_ConcreteJob(String className, String instanceID) {
		this();
		mClassName = className;
		mInstanceID = instanceID;

	}

	public String getCaption() {
		return mCaption;
	}

	/**
	 * Builds a full instance with InstanceID first, flagged as a key just as in the path, then the
	 * other properties in alphabetical order by name. Each field goes out with its current value,
	 * so a job that only had its state set yields an instance whose other properties are null,
	 * except DeleteOnCompletion, which is false. Nothing is cached: calling it again after more
	 * setters produces a new instance with the updated values.
	 */
	public CIMInstance getCIMInstance(CIMObjectPath target) {

		// The path and the InstanceID property both come from mInstanceID, so they always agree.
		CIMObjectPath path = getCIMObjectPath(target);

		CIMProperty<?>[] props = new CIMProperty[] {
				new CIMProperty<String>(CPN_INSTANCEID, CIMDataType.STRING_T,
						mInstanceID, true),
				new CIMProperty<String>(CPN_CAPTION, CIMDataType.STRING_T,
						mCaption),
				new CIMProperty<UnsignedInteger16>(CPN_COMMUNICATIONSTATUS,
						CIMDataType.UINT16_T, mCommunicationStatus),
				new CIMProperty<Boolean>(CPN_DELETEONCOMPLETION,
						CIMDataType.BOOLEAN_T, mDeleteOnCompletion),
				new CIMProperty<String>(CPN_DESCRIPTION, CIMDataType.STRING_T,
						mDescription),
				new CIMProperty<UnsignedInteger16>(CPN_DETAILEDSTATUS,
						CIMDataType.UINT16_T, mDetailedStatus),
				new CIMProperty<CIMDateTime>(CPN_ELAPSEDTIME,
						CIMDataType.DATETIME_T, mElapsedTime),
				new CIMProperty<String>(CPN_ELEMENTNAME, CIMDataType.STRING_T,
						mElementName),
				new CIMProperty<UnsignedInteger16>(CPN_ERRORCODE,
						CIMDataType.UINT16_T, mErrorCode),
				new CIMProperty<String>(CPN_ERRORDESCRIPTION,
						CIMDataType.STRING_T, mErrorDescription),
				new CIMProperty<UnsignedInteger16>(CPN_HEALTHSTATE,
						CIMDataType.UINT16_T, mHealthState),
				new CIMProperty<CIMDateTime>(CPN_INSTALLDATE,
						CIMDataType.DATETIME_T, mInstallDate),
				new CIMProperty<UnsignedInteger32>(CPN_JOBRUNTIMES,
						CIMDataType.UINT32_T, mJobRunTimes),
				new CIMProperty<UnsignedInteger16>(CPN_JOBSTATE,
						CIMDataType.UINT16_T, mJobState),
				new CIMProperty<String>(CPN_JOBSTATUS, CIMDataType.STRING_T,
						mJobStatus),
				new CIMProperty<UnsignedInteger16>(CPN_LOCALORUTCTIME,
						CIMDataType.UINT16_T, mLocalOrUtcTime),
				new CIMProperty<String>(CPN_NAME, CIMDataType.STRING_T, mName),
				new CIMProperty<String>(CPN_NOTIFY, CIMDataType.STRING_T,
						mNotify),
				new CIMProperty<UnsignedInteger16>(CPN_OPERATINGSTATUS,
						CIMDataType.UINT16_T, mOperatingStatus),
				new CIMProperty<UnsignedInteger16[]>(CPN_OPERATIONALSTATUS,
						CIMDataType.UINT16_ARRAY_T, mOperationalStatus),
				new CIMProperty<String>(CPN_OTHERRECOVERYACTION,
						CIMDataType.STRING_T, mOtherRecoveryAction),
				new CIMProperty<String>(CPN_OWNER, CIMDataType.STRING_T, mOwner),
				new CIMProperty<UnsignedInteger16>(CPN_PERCENTCOMPLETE,
						CIMDataType.UINT16_T, mPercentComplete),
				new CIMProperty<UnsignedInteger16>(CPN_PRIMARYSTATUS,
						CIMDataType.UINT16_T, mPrimaryStatus),
				new CIMProperty<UnsignedInteger32>(CPN_PRIORITY,
						CIMDataType.UINT32_T, mPriority),
				new CIMProperty<UnsignedInteger16>(CPN_RECOVERYACTION,
						CIMDataType.UINT16_T, mRecoveryAction),
				new CIMProperty<Byte>(CPN_RUNDAY, CIMDataType.SINT8_T, mRunDay),
				new CIMProperty<Byte>(CPN_RUNDAYOFWEEK, CIMDataType.SINT8_T,
						mRunDayOfWeek),
				new CIMProperty<UnsignedInteger8>(CPN_RUNMONTH,
						CIMDataType.UINT8_T, mRunMonth),
				new CIMProperty<CIMDateTime>(CPN_RUNSTARTINTERVAL,
						CIMDataType.DATETIME_T, mRunStartInterval),
				new CIMProperty<CIMDateTime>(CPN_STARTTIME,
						CIMDataType.DATETIME_T, mStartTime),
				new CIMProperty<String[]>(CPN_STATUSDESCRIPTIONS,
						CIMDataType.STRING_ARRAY_T, mStatusDescriptions),
				new CIMProperty<CIMDateTime>(CPN_TIMEBEFOREREMOVAL,
						CIMDataType.DATETIME_T, mTimeBeforeRemoval),
				new CIMProperty<CIMDateTime>(CPN_TIMEOFLASTSTATECHANGE,
						CIMDataType.DATETIME_T, mTimeOfLastStateChange),
				new CIMProperty<CIMDateTime>(CPN_TIMESUBMITTED,
						CIMDataType.DATETIME_T, mTimeSubmitted),
				new CIMProperty<CIMDateTime>(CPN_UNTILTIME,
						CIMDataType.DATETIME_T, mUntilTime) };

		return new CIMInstance(path, props);
	}

	/**
	 * Copies scheme, host, port and namespace from target and puts in this object's class name and
	 * InstanceID key. For a target in namespace root/cimv2 and an object built as
	 * ("CIM_ConcreteJob", "job1"), the result names CIM_ConcreteJob in root/cimv2 with key
	 * InstanceID="job1". A null target throws NullPointerException at the first getter call.
	 */
	public CIMObjectPath getCIMObjectPath(CIMObjectPath target) {
		CIMProperty<?>[] keys = new CIMProperty[] { new CIMProperty<String>(
				CPN_INSTANCEID, CIMDataType.STRING_T, mInstanceID, true) };
		return new CIMObjectPath(target.getScheme(), target.getHost(),
				target.getPort(), target.getNamespace(), mClassName, keys);
	}

	public UnsignedInteger16 getCommunicationStatus() {
		return mCommunicationStatus;
	}

	/**
	 * Boxes the primitive field, so it never returns null.
	 */
	public Boolean getDeleteOnCompletion() {
		return mDeleteOnCompletion;
	}

	public String getDescription() {
		return mDescription;
	}

	public UnsignedInteger16 getDetailedStatus() {
		return mDetailedStatus;
	}

	public CIMDateTime getElapsedTime() {
		return mElapsedTime;
	}

	public String getElementName() {
		return mElementName;
	}

	public UnsignedInteger16 getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}

	public UnsignedInteger16 getHealthState() {
		return mHealthState;
	}

	public CIMDateTime getInstallDate() {
		return mInstallDate;
	}

	public String getInstanceID() {
		return mInstanceID;
	}

	public UnsignedInteger32 getJobRunTimes() {
		return mJobRunTimes;
	}

	/**
	 * Translates the stored code through JobState.get. It returns null when no state was ever set
	 * or when the stored code has no constant.
	 */
	public JobState getJobState() {
		return JobState.get(mJobState);
	}

	public String getJobStatus() {
		return mJobStatus;
	}

	public UnsignedInteger16 getLocalOrUtcTime() {
		return mLocalOrUtcTime;
	}

	public String getName() {
		return mName;
	}

	public String getNotify() {
		return mNotify;
	}

	public UnsignedInteger16 getOperatingStatus() {
		return mOperatingStatus;
	}

	public UnsignedInteger16[] getOperationalStatus() {
		return mOperationalStatus;
	}

	public String getOtherRecoveryAction() {
		return mOtherRecoveryAction;
	}

	public String getOwner() {
		return mOwner;
	}

	public UnsignedInteger16 getPercentComplete() {
		return mPercentComplete;
	}

	public UnsignedInteger16 getPrimaryStatus() {
		return mPrimaryStatus;
	}

	public UnsignedInteger32 getPriority() {
		return mPriority;
	}

	public UnsignedInteger16 getRecoveryAction() {
		return mRecoveryAction;
	}

	public Byte getRunDay() {
		return mRunDay;
	}

	public Byte getRunDayOfWeek() {
		return mRunDayOfWeek;
	}

	public UnsignedInteger8 getRunMonth() {
		return mRunMonth;
	}

	public CIMDateTime getRunStartInterval() {
		return mRunStartInterval;
	}

	public CIMDateTime getStartTime() {
		return mStartTime;
	}

	public String[] getStatusDescriptions() {
		return mStatusDescriptions;
	}

	public CIMDateTime getTimeBeforeRemoval() {
		return mTimeBeforeRemoval;
	}

	public CIMDateTime getTimeOfLastStateChange() {
		return mTimeOfLastStateChange;
	}

	public CIMDateTime getTimeSubmitted() {
		return mTimeSubmitted;
	}

	public CIMDateTime getUntilTime() {
		return mUntilTime;
	}

	public void setCaption(String pCaption) {
		this.mCaption = pCaption;
	}

	public void setCommunicationStatus(UnsignedInteger16 pCommunicationStatus) {
		this.mCommunicationStatus = pCommunicationStatus;
	}

	/**
	 * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
	 */
	public void setDeleteOnCompletion(Boolean pDeleteOnCompletion) {
		this.mDeleteOnCompletion = pDeleteOnCompletion;
	}

	public void setDescription(String pDescription) {
		this.mDescription = pDescription;
	}

	public void setDetailedStatus(UnsignedInteger16 pDetailedStatus) {
		this.mDetailedStatus = pDetailedStatus;
	}

	public void setElapsedTime(CIMDateTime pElapsedTime) {
		this.mElapsedTime = pElapsedTime;
	}

	public void setElementName(String pElementName) {
		this.mElementName = pElementName;
	}

	public void setErrorCode(UnsignedInteger16 pErrorCode) {
		this.mErrorCode = pErrorCode;
	}

	public void setErrorDescription(String pErrorDescription) {
		this.mErrorDescription = pErrorDescription;
	}

	public void setHealthState(UnsignedInteger16 pHealthState) {
		this.mHealthState = pHealthState;
	}

	public void setInstallDate(CIMDateTime pInstallDate) {
		this.mInstallDate = pInstallDate;
	}

	public void setJobRunTimes(UnsignedInteger32 pJobRunTimes) {
		this.mJobRunTimes = pJobRunTimes;
	}

	/**
	 * Stores only the constant's code. A null state throws NullPointerException.
	 */
	public void setJobState(JobState state) {
		this.mJobState = state.getValue();
	}

	/**
	 * Accepts any code, including codes outside 2 to 12. Such a code still goes out unchanged in
	 * getCIMInstance, but getJobState returns null for it.
	 */
	public void setJobState(UnsignedInteger16 state) {
		this.mJobState = state;
	}

	public void setJobStatus(String pJobStatus) {
		this.mJobStatus = pJobStatus;
	}

	public void setLocalOrUtcTime(UnsignedInteger16 pLocalOrUtcTime) {
		this.mLocalOrUtcTime = pLocalOrUtcTime;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public void setNotify(String pNotify) throws IllegalArgumentException {
		this.mNotify = pNotify;
	}

	public void setOperatingStatus(UnsignedInteger16 pOperatingStatus) {
		this.mOperatingStatus = pOperatingStatus;
	}

	public void setOperationalStatus(UnsignedInteger16[] pOperationalStatus) {
		this.mOperationalStatus = pOperationalStatus;
	}

	public void setOtherRecoveryAction(String pOtherRecoveryAction) {
		this.mOtherRecoveryAction = pOtherRecoveryAction;
	}

	public void setOwner(String pOwner) throws IllegalArgumentException {
		this.mOwner = pOwner;
	}

	public void setPercentComplete(UnsignedInteger16 pPercentComplete) {
		this.mPercentComplete = pPercentComplete;
	}

	public void setPrimaryStatus(UnsignedInteger16 pPrimaryStatus) {
		this.mPrimaryStatus = pPrimaryStatus;
	}

	public void setPriority(UnsignedInteger32 pPriority) {
		this.mPriority = pPriority;
	}

	public void setRecoveryAction(UnsignedInteger16 pRecoveryAction) {
		this.mRecoveryAction = pRecoveryAction;
	}

	public void setRunDay(Byte pRunDay) {
		this.mRunDay = pRunDay;
	}

	public void setRunDayOfWeek(Byte pRunDayOfWeek) {
		this.mRunDayOfWeek = pRunDayOfWeek;
	}

	public void setRunMonth(UnsignedInteger8 pRunMonth) {
		this.mRunMonth = pRunMonth;
	}

	public void setRunStartInterval(CIMDateTime pRunStartInterval) {
		this.mRunStartInterval = pRunStartInterval;
	}

	public void setStartTime(CIMDateTime pStartTime) {
		this.mStartTime = pStartTime;
	}

	public void setStatusDescriptions(String[] pStatusDescriptions) {
		this.mStatusDescriptions = pStatusDescriptions;
	}

	public void setTimeBeforeRemoval(CIMDateTime time) {
		this.mTimeBeforeRemoval = time;
	}

	public void setTimeOfLastStateChange(CIMDateTime time) {
		mTimeOfLastStateChange = time;
	}

	public void setTimeSubmitted(CIMDateTime pTimeSubmitted) {
		this.mTimeSubmitted = pTimeSubmitted;
	}

	public void setUntilTime(CIMDateTime pUntilTime) {
		this.mUntilTime = pUntilTime;
	}
}
