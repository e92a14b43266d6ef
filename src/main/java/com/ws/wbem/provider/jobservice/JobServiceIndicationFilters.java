package com.ws.wbem.provider.jobservice;

/**
 * The filter queries of the job lifecycle indications that JobService delivers.
 */
public class JobServiceIndicationFilters {

	/**
	 * IndicationManager matches filter queries against these ignoring case and runs of whitespace;
	 * each selects the class that follows FROM.
	 */
	public static final String[] SUPPORTED_INDICATIONS = {
			"SELECT * FROM CIM_InstCreation WHERE SourceInstance ISA CIM_ConcreteJob",
			"SELECT * FROM CIM_InstModification WHERE SourceInstance ISA CIM_ConcreteJob",
			"SELECT * FROM CIM_InstDeletion WHERE SourceInstance ISA CIM_ConcreteJob" };
}
