package com.ws.wbem.provider.jobservice;

import com.ws.wbem.CloseableAddableIterator;
import com.ws.wbem.query.fql.FQLParser;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.wbem.WBEMOperationErrors;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Provider for JobServiceOwningJobElement association
 * 
 */
public class JobServiceOwningJobElementProvider implements IndicationProvider, PullInstanceProvider, PullAssociatorProvider
{
  private static final String CPN_OWNINGELEMENT = "OwningElement";

  private static final String CPN_OWNEDELEMENT = "OwnedElement";

  private ProviderHandle mHandle = null;

  /**
   * Constructor
   */
  public JobServiceOwningJobElementProvider()
  {
  }

  /**
   * @see javax.wbem.provider#activateFilter
   */
  public void activateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription) throws WBEMException
  {
    // Indications are not supported by this provider; the subscription is refused.
    throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
  }

  public CloseableIterator<CIMInstance> associators(CIMObjectPath assocName, CIMObjectPath objectName, String resultClass, String role,
      String resultRole, String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException
  {
    // Results are collected eagerly; done marks the iterator complete so callers see the end of
    // the sequence rather than waiting for more entries.
    CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();
    
    // The registry is looked up by the association class, which every implementation is filed
    // under, whichever end the source object is; a null result means nothing is registered and an
    // empty, completed iterator is returned.
    ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(assocName.getObjectName());
    
    if (null != impl)
    {
      // The parser is built against the association path so filter evaluation sees the result
      // instances in the context of the open-associators operation.
      FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, assocName, WBEMOperation.OPENASSOCIATORS);

      for (JobImplementation i : impl)
      {
        String owningClz = i.getOwningJobElementClassName();
        
        // Checking if owning job element class name matches the one passed in via assocName
        // to be sure we don't deal with other JobServiceOwningJobElement implementations
        if ((owningClz != null) && owningClz.equalsIgnoreCase(assocName.getObjectName()))
        {
          CIM_ConcreteJob ciJob = i.getJob();
          CIMObjectPath opOwningElement = i.getOwningElement();

          // As in enumerateInstances, an implementation without a job or without an owning element
          // has no association instance and is skipped.
          if ((null == ciJob) || (null == opOwningElement))
          {
            continue;
          }
          CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
  
          // Only the first implementation whose job matches the source path is used; the break
          // stops the scan even when the filter rejects the instance. An owning element may own
          // several jobs, so from that side every implementation is examined.
          if (objectName.equalsModelPath(opJob))
          {
            // From the job side the associated object is the owning element, fetched through the
            // provider handle, so initialize must have run before this call.
            CIMInstance ci = mHandle.getInstance(opOwningElement, propertyList);
            if (fqlParser.evaluate(ci))
            {
              ret.add(ci.filterProperties(propertyList));
            }
            break;
          }
          else if (objectName.equalsModelPath(opOwningElement))
          {
            // From the owning-element side the associated object is the job itself, built with the
            // source path supplying host and namespace.
            CIMInstance ci = ciJob.getCIMInstance(objectName);
            if (fqlParser.evaluate(ci))
            {
              ret.add(ci.filterProperties(propertyList));
            }
          }
        }
      }
    }

    ret.done();
    return ret;
  }

  /**
   * @see javax.wbem.provider#authorizeFilter
   */
  public void authorizeFilter(CIMInstance filter, CIMInstance listener, CIMInstance subscription) throws WBEMException
  {
    throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
  }

  /**
   * @see javax.wbem.provider#close
   */
  public void close() throws WBEMException
  {
  }

  /**
   * @see javax.wbem.provider#createInstance
   */
  public CIMObjectPath createInstance(CIMInstance ci) throws WBEMException
  {
    // The association is derived from registered job implementations and cannot be created,
    // modified or deleted through this provider.
    throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(), WBEMOperation.CREATEINSTANCE, ci.getClassName());
  }

  /**
   * @see javax.wbem.provider#deActivateFilter
   */
  public void deActivateFilter(CIMInstance filter, CIMInstance destination, CIMInstance subscription) throws WBEMException
  {
    throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
  }

  /**
   * @see javax.wbem.provider#deleteInstance
   */
  public void deleteInstance(CIMObjectPath op) throws WBEMException
  {
    throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.DELETEINSTANCE, op.getObjectName());
  }

  public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath op, String[] propertyList, String filterQueryLanguage,
      String filterQuery, boolean continueOnError) throws WBEMException
  {
    CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();

    // Instances are enumerated from the implementations registered for the requested association
    // class; a null registry result yields an empty iterator.
    ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());

    if (null != impl)
    {
      FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, op, WBEMOperation.ENUMERATEINSTANCES);

      for (JobImplementation i : impl)
      {
        // Implementations without a job or without an owning element are skipped, since both
        // references are needed as keys of the association instance.
        CIM_ConcreteJob ciJob = i.getJob();
        if (null != ciJob)
        {
          CIMObjectPath opOwningElement = i.getOwningElement();
          if (null != opOwningElement)
          {
            CIMObjectPath opJob = ciJob.getCIMObjectPath(op);

            CIMInstance ci = generateInstance( i.getOwningJobElementClassName(), op, opOwningElement, opJob);
            if (fqlParser.evaluate(ci))
            {
              ret.add(ci.filterProperties(propertyList));
            }
          }
        }        
      }
    }

    ret.done();
    return ret;
  }

  /**
   * @see javax.wbem.provider#execQuery
   */
  public CloseableIterator<CIMInstance> execQuery(CIMObjectPath op, String query, String ql) throws WBEMException
  {
    throw WBEMOperationErrors.getOperationNotSupportedByProviderException(op, WBEMOperation.EXECUTEQUERY, op.getObjectName());
  }

  private CIMInstance generateInstance(String pClassName, CIMObjectPath target, CIMObjectPath pManagedElement, CIMObjectPath pJob)
  {
    CIMObjectPath path = generateObjectPath(pClassName, target, pManagedElement, pJob);

    // The instance carries the same two reference properties that form its keys, so a key-only
    // path and the full instance agree.
    @SuppressWarnings("unchecked")
    CIMProperty<?>[] props =
        { new CIMProperty<CIMObjectPath>(CPN_OWNINGELEMENT, new CIMDataType(pManagedElement.getObjectName()), pManagedElement, true),
          new CIMProperty<CIMObjectPath>(CPN_OWNEDELEMENT, new CIMDataType(pJob.getObjectName()), pJob, true)};

    return new CIMInstance(path, props);
  }

  private CIMObjectPath generateObjectPath(String className, CIMObjectPath target, CIMObjectPath pManagedElement, CIMObjectPath pJob)
  {
    @SuppressWarnings("unchecked")
    CIMProperty<?>[] keys =
        { new CIMProperty<CIMObjectPath>(CPN_OWNINGELEMENT, new CIMDataType(pManagedElement.getObjectName()), pManagedElement, true),
          new CIMProperty<CIMObjectPath>(CPN_OWNEDELEMENT, new CIMDataType(pJob.getObjectName()), pJob, true)};

    // Scheme, host, port and namespace are copied from the request path so the generated reference
    // points into the same namespace as the request.
    return new CIMObjectPath(target.getScheme(), target.getHost(), target.getPort(), target.getNamespace(), className, keys);
  }

  /**
   * @see javax.wbem.provider#getInstance
   */
  @SuppressWarnings("unchecked")
  public CIMInstance getInstance(CIMObjectPath op, String[] propertyList) throws WBEMException
  {
    // The owned job reference is read first; a missing key or null value falls through to the
    // not-found exception.
    CIMProperty<?> cpJob = op.getKey(CPN_OWNEDELEMENT);
    CIMObjectPath opJob = (null != cpJob) ? (CIMObjectPath) cpJob.getValue() : null;

    if (null != opJob)
    {
      ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());

      if (null != impl)
      {
        for (JobImplementation i : impl)
        {
          CIM_ConcreteJob ciJob = i.getJob();

          // The first implementation whose job path matches decides the result; if its owning
          // element differs from the requested key, the lookup ends as not found instead of trying
          // later implementations.
          if ((null != ciJob) && opJob.equalsModelPath(ciJob.getCIMObjectPath(op)))
          {
            CIMObjectPath opOwningElement = i.getOwningElement();

            CIMProperty<?> cpOwningElement = op.getKey(CPN_OWNINGELEMENT);
            CIMObjectPath cpvOwningElement =
                (null != cpOwningElement) ? (CIMObjectPath) cpOwningElement.getValue() : null;

            if ((null != opOwningElement) && (opOwningElement.equalsModelPath(cpvOwningElement)))
            {
              CIMInstance ci = generateInstance(i.getOwningJobElementClassName(), op, opOwningElement, opJob);
              return ci.filterProperties(propertyList);
            }
            // only the first implementation with a matching job is considered
            break;
          }
        }
      }
    }

    // Reached when no job matches, the owning element does not match, or nothing is registered for
    // the class.
    throw WBEMOperationErrors.getInstanceNotFoundException(op, WBEMOperation.GETINSTANCE, null);
  }

  /**
   * @see javax.wbem.provider#initialize
   */
  public void initialize(ProviderHandle handle) throws WBEMException
  {
    // The handle is kept for associators, which reads owning-element instances through it.
    mHandle = handle;
  }

  /**
   * @see javax.wbem.provider#invokeMethod
   */
  public Object invokeMethod(CIMObjectPath op, String methodName, CIMArgument<?>[] inputArguments, CIMArgument<?>[] outputArguments)
      throws WBEMException
  {
    throw WBEMOperationErrors.getNoSuchMethodException(op, methodName, WBEMOperation.INVOKEMETHOD);
  }

  /**
   * @see javax.wbem.provider#modifyInstance
   */
  public void modifyInstance(CIMInstance ci, String[] propertyList) throws WBEMException
  {
    throw WBEMOperationErrors.getOperationNotSupportedByProviderException(ci.getObjectPath(), WBEMOperation.MODIFYINSTANCE, ci.getClassName());
  }

  public CloseableIterator<CIMInstance> references(CIMObjectPath assocName, CIMObjectPath objectName, String role, String[] propertyList,
      String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException
  {
    CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();
    
    // As in associators, the registry is keyed by the association class; from the job side only
    // the first matching implementation contributes, from the owning element every one does.
    ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(assocName.getObjectName());

    if (null != impl)
    {
      FQLParser fqlParser = FQLParser.getFQLParser(filterQueryLanguage, filterQuery, assocName, WBEMOperation.OPENREFERENCES);

      for (JobImplementation i : impl)
      {
        String owningClz = i.getOwningJobElementClassName();
        
        // Checking if owning job element class name matches the one passed in via assocName
        // to be sure we don't deal with other JobServiceOwningJobElement implementations
        if ((owningClz != null) && owningClz.equalsIgnoreCase(assocName.getObjectName()))
        {
          CIM_ConcreteJob ciJob = i.getJob();
          CIMObjectPath opOwningElement = i.getOwningElement();
          if ((null == ciJob) || (null == opOwningElement))
          {
            continue;
          }
          CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
          
          // Whichever end matches, the same association instance is returned, built with the
          // source path's host and namespace.
          if (objectName.equalsModelPath(opJob))
          {
            CIMInstance ci = generateInstance( i.getOwningJobElementClassName(), objectName, opOwningElement, opJob);
            if (fqlParser.evaluate(ci))
            {
              ret.add(ci.filterProperties(propertyList));
            }
            break;
          }
          else if (objectName.equalsModelPath(opOwningElement))
          {
            CIMInstance ci = generateInstance( i.getOwningJobElementClassName(), objectName, opOwningElement, opJob);
            if (fqlParser.evaluate(ci))
            {
              ret.add(ci.filterProperties(propertyList));
            }
          }
        }
      }
    }

    ret.done();
    return ret;
  }
}
