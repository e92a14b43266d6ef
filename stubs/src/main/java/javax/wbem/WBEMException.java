/*
 * Replacement for the JSR-48 WBEM API (no registry serves it): an error with its CIM status code,
 * numbered as in DMTF DSP0200.
 */
package javax.wbem;

public class WBEMException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int CIM_ERR_FAILED = 1;
	public static final int CIM_ERR_INVALID_PARAMETER = 4;
	public static final int CIM_ERR_NOT_FOUND = 6;
	public static final int CIM_ERR_NOT_SUPPORTED = 7;
	public static final int CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = 14;
	public static final int CIM_ERR_INVALID_QUERY = 15;
	public static final int CIM_ERR_METHOD_NOT_AVAILABLE = 16;
	public static final int CIM_ERR_METHOD_NOT_FOUND = 17;

	private final int mID;

	public WBEMException(int pID) {
		this(pID, null);
	}

	public WBEMException(int pID, String pMessage) {
		super(null == pMessage ? "CIM error " + pID : "CIM error " + pID + ": " + pMessage);
		mID = pID;
	}

	public int getID() {
		return mID;
	}
}
