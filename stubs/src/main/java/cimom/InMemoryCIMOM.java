/*
 * Stand-in for the WBEM server (CIMOM) that loads the job service providers, which can't be had
 * here: it holds classes and the instances of other providers in memory and answers the provider
 * handle's calls from them, and it records and prints the indications handed to it. It routes no
 * operations to providers: its user does that part of the host.
 */
package cimom;

import com.ws.wbem.CloseableAddableIterator;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

public class InMemoryCIMOM implements ProviderHandle {

	private final List<CIMClass> mClasses = new ArrayList<CIMClass>();
	private final List<CIMInstance> mInstances = new ArrayList<CIMInstance>();
	private final List<CIMInstance> mIndications = new ArrayList<CIMInstance>();

	public void addClass(CIMClass pClass) {
		mClasses.add(pClass);
	}

	public void addInstance(CIMInstance pInstance) {
		mInstances.add(pInstance);
	}

	/**
	 * The indications delivered so far, in their order.
	 */
	public List<CIMInstance> getIndications() {
		return mIndications;
	}

	/**
	 * pLocalOnly and pIncludeClassOrigin are ignored and the whole class is returned, where a
	 * CIMOM drops inherited elements for a local-only request.
	 */
	public CIMClass getClass(CIMObjectPath pPath, boolean pLocalOnly, boolean pIncludeClassOrigin)
			throws WBEMException {
		for (CIMClass c : mClasses) {
			if (c.getName().equalsIgnoreCase(pPath.getObjectName())) {
				return c;
			}
		}
		throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No class " + pPath.getObjectName());
	}

	public CIMInstance getInstance(CIMObjectPath pPath, String[] pPropertyList) throws WBEMException {
		for (CIMInstance i : mInstances) {
			if (i.getObjectPath().equalsModelPath(pPath)) {
				return i.filterProperties(pPropertyList);
			}
		}
		throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + pPath);
	}

	public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath pPath, boolean pDeep, boolean pLocalOnly,
			boolean pIncludeClassOrigin) {
		CloseableAddableIterator<CIMClass> ret = new CloseableAddableIterator<CIMClass>();
		addSubclasses(pPath.getObjectName(), pDeep, ret);
		ret.done();
		return ret;
	}

	private void addSubclasses(String pClassName, boolean pDeep, CloseableAddableIterator<CIMClass> pResult) {
		for (CIMClass c : mClasses) {
			if (pClassName.equalsIgnoreCase(c.getSuperClassName())) {
				pResult.add(c);
				if (pDeep) {
					addSubclasses(c.getName(), true, pResult);
				}
			}
		}
	}

	public synchronized void deliverEvent(String pNamespace, CIMInstance pIndication) {
		mIndications.add(pIndication);
		System.out.println("indication delivered in " + pNamespace + ": " + pIndication);
	}
}
