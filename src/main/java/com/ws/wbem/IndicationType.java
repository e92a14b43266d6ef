package com.ws.wbem;

/**
 * The lifecycle indications of an instance, each with the CIM class of its indication instance.
 */
public enum IndicationType {
	/**
	 * IndicationManager looks these names up lower-cased against the class after FROM in each
	 * filter query.
	 */
	InstanceCreation("CIM_InstCreation"),
	InstanceModification("CIM_InstModification"),
	InstanceDeletion("CIM_InstDeletion");

	private final String mClassName;

	private IndicationType(String pClassName) {
		mClassName = pClassName;
	}

	public String getClassName() {
		return mClassName;
	}
}
