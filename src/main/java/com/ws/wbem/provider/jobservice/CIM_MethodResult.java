/*
 * Holds the result record of one method call, including the indications sent before and after it,
 * and turns it into a CIM instance. Callers fix the class name and InstanceID at construction and
 * fill the optional fields with setters. They then call getCIMInstance, which builds its object
 * path through getCIMObjectPath from the target's scheme, host, port and namespace.
 */
package com.ws.wbem.provider.jobservice;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;

public class CIM_MethodResult {

	private static final String CPN_INSTANCEID = "InstanceID";
	private static final String CPN_PRECALLINDICATION = "PreCallIndication";
	private static final String CPN_POSTCALLINDICATION = "PostCallIndication";
	private static final String CPN_CAPTION = "Caption";
	private static final String CPN_DESCRIPTION = "Description";
	private static final String CPN_ELEMENTNAME = "ElementName";
	
	/**
	 * The class name is final and the InstanceID setter is private and only called by the
	 * constructor. Both are therefore fixed once construction ends, so every path this object
	 * builds has the same class and key.
	 */
	private final String mClassName;

	private String mInstanceID;
	private CIMInstance mPreCallIndication;
	private CIMInstance mPostCallIndication;
	private String mCaption;
	private String mDescription;
	private String mElementName;

	public CIM_MethodResult(String pClassName, String instanceID) {
		this.mClassName = pClassName;
		setInstanceID(instanceID);
	}

	private void setInstanceID(String pInstanceID) {
		mInstanceID = pInstanceID;
	}

	public String getInstanceID() {
		return mInstanceID;
	}

	public void setPreCallIndication(CIMInstance pPreCallIndication) {
		mPreCallIndication = pPreCallIndication;
	}

	public CIMInstance getPreCallIndication() {
		return mPreCallIndication;
	}

	public void setPostCallIndication(CIMInstance pPostCallIndication) {
		this.mPostCallIndication = pPostCallIndication;
	}

	public CIMInstance getPostCallIndication() {
		return mPostCallIndication;
	}

	public void setCaption(String pCaption) {
		this.mCaption = pCaption;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setDescription(String pDescription) {
		this.mDescription = pDescription;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setElementName(String pElementName) {
		this.mElementName = pElementName;
	}

	public String getElementName() {
		return mElementName;
	}

	/**
	 * Only InstanceID forms the key. A null target throws NullPointerException at the first getter
	 * call.
	 */
	public CIMObjectPath getCIMObjectPath(CIMObjectPath target){
		CIMProperty<?>[] keys = new CIMProperty[]{
				new CIMProperty<String>(
						CPN_INSTANCEID,
						CIMDataType.STRING_T, 
						mInstanceID, 
						true)
		};
		return new CIMObjectPath(
				target.getScheme(), 
				target.getHost(),
				target.getPort(), 
				target.getNamespace(), 
				mClassName, 
				keys);
	}

	/**
	 * Puts the two indications in as embedded instances typed OBJECT_T. An indication or string
	 * that was never set goes out as a null property value.
	 */
	public CIMInstance getCIMInstance(CIMObjectPath target){

		CIMObjectPath path = getCIMObjectPath(target);

		CIMProperty<?>[] props = new CIMProperty[] {
				new CIMProperty<String> (CPN_INSTANCEID, CIMDataType.STRING_T, mInstanceID, true),			
				new CIMProperty<String>(CPN_CAPTION, CIMDataType.STRING_T, mCaption),
				new CIMProperty<String>(CPN_DESCRIPTION, CIMDataType.STRING_T, mDescription),
				new CIMProperty<String>(CPN_ELEMENTNAME, CIMDataType.STRING_T, mElementName),					
				new CIMProperty<CIMInstance>(CPN_PRECALLINDICATION, CIMDataType.OBJECT_T, mPreCallIndication),
				new CIMProperty<CIMInstance>(CPN_POSTCALLINDICATION, CIMDataType.OBJECT_T, mPostCallIndication) };

		return new CIMInstance(path, props);
	}
}
