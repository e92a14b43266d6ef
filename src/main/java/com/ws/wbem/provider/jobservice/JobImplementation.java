package com.ws.wbem.provider.jobservice;

import javax.cim.CIMObjectPath;

/**
 * A job implementation, as registered with JobService: its job, method result and elements, and
 * the association classes that the job service providers serve for it.
 */
public interface JobImplementation {

	/**
	 * The job and method result come as objects; the owning and affected elements come as paths.
	 */
	CIM_ConcreteJob getJob();

	CIM_MethodResult getMethodResult();

	CIMObjectPath getOwningElement();

	/**
	 * An empty array is taken when the job affects no element.
	 */
	CIMObjectPath[] getAffectedElements();

	/**
	 * The owning-job-element association class.
	 */
	String getOwningJobElementClassName();

	/**
	 * The affected-job-element association classes.
	 */
	String[] getAffectedJobElementClassName();

	/**
	 * The association class between the job and its method result.
	 */
	String getAssociatedJobMethodResultClassName();
}
