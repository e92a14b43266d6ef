/*
 * Builds CIM_AffectedJobElement association instances on the fly from the job implementations
 * registered with JobService, pairing the path of each implementation's job with each of its
 * affected element paths. enumerateInstances returns every such pair, getInstance looks up one
 * pair by its two reference keys, and associators and references start from a given path and walk
 * either from the job to its elements or from an element back to its job. Results pass through an
 * FQLParser built for the operation and are trimmed to the requested property list. CIMOM lookups
 * go through the ProviderHandle kept by initialize, so initialize must run before associators,
 * references or the subclass check. Indication filters, writes, queries and method calls are all
 * refused.
 */
package com.ws.wbem.provider.jobservice;

import com.ws.wbem.CloseableAddableIterator;
import com.ws.wbem.query.fql.FQLParser;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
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
 * Implements a common AffectedJobElementProvider which is shared by any
 * conforming CIM_AffectedJobElement implementation. The underlying data is
 * taken from the job implementations registered with the JobService.
 */
public class JobServiceAffectedJobElementProvider
   implements IndicationProvider, PullInstanceProvider, PullAssociatorProvider
{
   protected static final String CIM_AFFECTED_JOB_ELEMENT = "CIM_AffectedJobElement";
   /**
    * These two names serve both as the association's key property names and as the role names
    * matched against the role and resultRole arguments.
    */
   private static final String CPN_AFFECTED_ELEMENT = "AffectedElement";
   private static final String CPN_AFFECTING_ELEMENT = "AffectingElement";
   /**
    * Set only by initialize; used for class lookups, instance fetches and subclass enumeration.
    */
   private ProviderHandle mHandle;

   public JobServiceAffectedJobElementProvider()
   {
   }

   /**
    * This provider delivers no indications, so each of the three filter callbacks throws
    * CIM_ERR_NOT_SUPPORTED.
    */
   public void activateFilter(CIMInstance filter, CIMInstance destination,
      CIMInstance subscription) throws WBEMException
   {
      throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
   }

   public CloseableIterator<CIMInstance> associators(CIMObjectPath assocName, CIMObjectPath objectName,
      String resultClass, String role,
      String resultRole, String[] propertyList, String filterQueryLanguage,
      String filterQuery, boolean continueOnError)
      throws WBEMException
   {
      // Filled as matches are found; done() is called before returning, including when nothing
      // matched.
      CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();

      // collect the job implementations registered for the association class
      ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(
         assocName.getObjectName());
      // getRegisteredImplementations returns a fresh copy, empty for an unregistered class, so the
      // loop below does not see registrations made while it runs.
      if (null != impl)
      {

         // One parser per call; every candidate instance is passed to evaluate before it is added.
         FQLParser fqlParser
            = FQLParser.getFQLParser(filterQueryLanguage, filterQuery,
            assocName, WBEMOperation.OPENASSOCIATORS);

         // extract the reference class names of the association's AffectingElement and
         // AffectedElement roles used below for searching
         CIMClass assocClz = mHandle.getClass(assocName, false, false);
         // The reference classes the association class declares for each role; they are the
         // default target class whenever resultClass is null.
         String affectingElement
            = assocClz.getProperty(CPN_AFFECTING_ELEMENT).getDataType().getRefClassName();
         String affectedElement
            = assocClz.getProperty(CPN_AFFECTED_ELEMENT).getDataType().getRefClassName();
         assocClz = null;

         // Only implementations that list this association class, compared case-insensitively,
         // among their affected job element class names take part.
         for (JobImplementation i : impl)
         {
            if (isImplMatch(assocName.getObjectName(), i.getAffectedJobElementClassName()))
            {
               // get Job Element and Job Op Paths; an implementation without a job is skipped
               CIM_ConcreteJob ciJob = i.getJob();
               if (null == ciJob)
               {
                  continue;
               }
               // The job path is built against objectName so it can be compared by model path with
               // objectName and with the affected element paths.
               CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
               CIMObjectPath[] opAffectedElements = i.getAffectedElements();

               // Job-to-element direction: objectName is this job, and a null role or resultRole
               // accepts either side, so with both null this branch wins whenever objectName is
               // the job.
               if (objectName.equalsModelPath(opJob)
                  && (null == role || role.equalsIgnoreCase(CPN_AFFECTING_ELEMENT))
                  && (null == resultRole || resultRole.equalsIgnoreCase(CPN_AFFECTED_ELEMENT)))
               {
                  // AffectingElement (job implementation) is expected to associate to one of
                  // its AffectedElements (results) .. even if their classes are not a subclass relationship
                  if (null != opAffectedElements)
                  {
                     for (CIMObjectPath p : opAffectedElements)
                     {
                        // With no resultClass an element qualifies only if its class name equals
                        // the AffectedElement reference class; otherwise it must be resultClass
                        // itself or a subclass of it found in the element's own namespace.
                        if (null == resultClass ? affectedElement.equalsIgnoreCase(p.getObjectName())
                           : p.getObjectName().equalsIgnoreCase(resultClass)
                              || checkForSubclass(resultClass, p.getNamespace(), p.getObjectName()))
                        {
                           // Any exception while fetching or evaluating drops only that element;
                           // the loop goes on with the next one.
                           try
                           {
                              // The affected element itself is fetched from the CIMOM, so the
                              // filter and property list apply to the element rather than to the
                              // association.
                              CIMInstance retInstance = mHandle.getInstance(p, null);
                              if(fqlParser.evaluate(retInstance))
                              {
                                 ret.add(retInstance.filterProperties(propertyList));
                              }
                           }
                           catch (Exception e)
                           {
                              // this was more than likely a CIMInstanceNotFound exception. Add nothing to the
                              // returned set.
                           }
                        }
                     }
                  }
                  // The first implementation whose job equals objectName ends the search over
                  // implementations.
                  break;
               }
               else if (null != opAffectedElements
                           && (null == role || role.equalsIgnoreCase(CPN_AFFECTED_ELEMENT))
                           && (null == resultRole || resultRole.equalsIgnoreCase(CPN_AFFECTING_ELEMENT)))
               {
                  // Element-to-job direction: objectName must be one of this implementation's
                  // affected elements, and the job is the result.
                  for (CIMObjectPath p : opAffectedElements)
                  {
                     // With no resultClass, the job's class must equal the AffectingElement
                     // reference class; otherwise it must be resultClass.
                     if ((null == resultClass ? affectingElement.equalsIgnoreCase(opJob.getObjectName())
                        : opJob.getObjectName().equalsIgnoreCase(resultClass))
                            && objectName.equalsModelPath(p))
                     {
                        // The job instance is built against objectName, matching how its path was
                        // built above.
                        CIMInstance ci = ciJob.getCIMInstance(objectName);
                        if(fqlParser.evaluate(ci))
                        {
                           ret.add(ci.filterProperties(propertyList));
                        }
                        // Stops after the first matching element, so each implementation adds its
                        // job at most once.
                        break;
                     }
                  }
               }
            }
         }
      }
      ret.done();
      return ret;
   }

   public void authorizeFilter(CIMInstance filter,
      CIMInstance listener,
      CIMInstance subscription) throws WBEMException
   {
      throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
   }

   /**
    * Returns true if the class 2 match is found among the subclasses of the
    * class 2 lookup within the given namespace
    */
   private boolean checkForSubclass(String clz2Lookup, String namespace, String clz2Match)
      throws WBEMException
   {
      // The NullPointerException message names the first missing argument: "ObjectPath" for the
      // class to match, otherwise "ResultClass".
      if (null == clz2Match || null == clz2Lookup)
      {
         throw new NullPointerException("Parameter can not be null: "
            + (null == clz2Match ? "ObjectPath" : "ResultClass"));
      }
      boolean ret = false;

      CIMObjectPath op = new CIMObjectPath(null, null, null, namespace, clz2Lookup, null);
      // Classes beneath clz2Lookup in the given namespace are scanned by name, ignoring case; the
      // first match ends the scan. For example, a lookup of a base class whose subclasses include
      // the element's class returns true.
      CloseableIterator<CIMClass> classes = mHandle.enumerateClasses(op, true, false, false);
      while (classes.hasNext())
      {
         CIMClass cc = classes.next();
         if(cc.getName().equalsIgnoreCase(clz2Match))
         {
            ret = true;
            break;
         }
      }
      classes.close();

      return ret;
   }

   public void close() throws WBEMException
   {
   }

   /**
    * Association instances exist only as derived from job registrations, so create, delete and
    * modify are refused.
    */
   public CIMObjectPath createInstance(CIMInstance ci) throws WBEMException
   {
      throw WBEMOperationErrors.getOperationNotSupportedByProviderException(
         ci.getObjectPath(), WBEMOperation.CREATEINSTANCE, ci.getClassName());
   }

   public void deActivateFilter(CIMInstance filter, CIMInstance destination,
      CIMInstance subscription) throws WBEMException
   {
      throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
   }

   public void deleteInstance(CIMObjectPath op) throws WBEMException
   {
      throw WBEMOperationErrors.getOperationNotSupportedByProviderException(
         op, WBEMOperation.DELETEINSTANCE, op.getObjectName());
   }

   public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath op,
      String[] propertyList,
      String filterQueryLanguage,
      String filterQuery,
      boolean continueOnError)
      throws WBEMException
   {
      // Unlike associators and references, no isImplMatch check is made here; every implementation
      // registered under the class name contributes.
      CloseableAddableIterator<CIMInstance> retList = new CloseableAddableIterator<CIMInstance>();

      ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
      if (null != impl)
      {
         FQLParser fqlParser
            = FQLParser.getFQLParser(filterQueryLanguage,
            filterQuery, op, WBEMOperation.ENUMERATEINSTANCES);
         for (JobImplementation i : impl)
         {
            // get Job Op Path for use in the operation path below
            CIM_ConcreteJob job = i.getJob();
            if (null == job)
            {
               // An implementation with no job yields nothing.
               continue;
            }
            CIMObjectPath opJob = job.getCIMObjectPath(op);
            CIMObjectPath[] elements = i.getAffectedElements();
            if (null != elements)
            {
               // One association per affected element: an implementation whose job J has elements
               // E1 and E2 contributes the pairs (E1, J) and (E2, J).
               for (CIMObjectPath p : elements)
               {
                  CIMInstance ci = generateInstance(op, p, opJob);
                  if(fqlParser.evaluate(ci))
                  {
                     retList.add(ci.filterProperties(propertyList));
                  }
               }
            }
         }
      }

      retList.done();
      return retList;
   }

   /**
    * Queries and method calls are not served by this provider.
    */
   public CloseableIterator<CIMInstance> execQuery(CIMObjectPath op, String query, String ql)
      throws WBEMException
   {
      throw WBEMOperationErrors.getOperationNotSupportedByProviderException(
         op, WBEMOperation.EXECUTEQUERY, op.getObjectName());
   }

   private CIMInstance generateInstance(CIMObjectPath target,
      CIMObjectPath pManagedElement, CIMObjectPath pJob)
   {
      CIMObjectPath path = generateObjectPath(target, pManagedElement, pJob);
      // Each reference property's data type takes the class name from the referenced path itself,
      // not from the reference class the association declares.
      CIMProperty[] props =
         new CIMProperty[]
         {
            new CIMProperty(CPN_AFFECTED_ELEMENT,
                  new CIMDataType(pManagedElement.getObjectName()),
                  pManagedElement, true),
            new CIMProperty(CPN_AFFECTING_ELEMENT,
                  new CIMDataType(pJob.getObjectName()),
                  pJob, true)};
      return new CIMInstance(path, props);
   }

   private CIMObjectPath generateObjectPath(CIMObjectPath target,
      CIMObjectPath pManagedElement, CIMObjectPath pJob)
   {
      // The same two references are the keys, so the path identifies one job-element pair.
      CIMProperty[] keys =
         new CIMProperty[]
         {
            new CIMProperty(CPN_AFFECTED_ELEMENT,
               new CIMDataType(pManagedElement.getObjectName()),
               pManagedElement, true),
            new CIMProperty(CPN_AFFECTING_ELEMENT,
               new CIMDataType(pJob.getObjectName()),
               pJob, true)
         };
      // Scheme, host, port, namespace and class come from target, so the instance appears under
      // the association class that was asked for.
      return new CIMObjectPath(target.getScheme(), target.getHost(),
         target.getPort(), target.getNamespace(),
         target.getObjectName(), keys);
   }

   public CIMInstance getInstance(CIMObjectPath op, String[] propertyList)
      throws WBEMException
   {
      // Without an AffectingElement key holding a path, no job can be matched and the request
      // falls through to instance-not-found.
      CIMProperty<?> cpJob = op.getKey(CPN_AFFECTING_ELEMENT);
      if (null != cpJob)
      {
         CIMObjectPath opJob = (CIMObjectPath) cpJob.getValue();
         if (null != opJob)
         {
            ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(op.getObjectName());
            if (null != impl)
            {
               for (JobImplementation i : impl)
               {
                  CIM_ConcreteJob ciJob = i.getJob();
                  // Implementations without a job are passed over; the first job whose path equals
                  // the requested key by model path is the one checked.
                  if (null != ciJob && opJob.equalsModelPath(ciJob.getCIMObjectPath(op)))
                  {
                     // get cp key vals for "ManagedElement" and ensure that this exists
                     CIMProperty<?> cpME = op.getKey(CPN_AFFECTED_ELEMENT);
                     CIMObjectPath[] opAffectedElements = i.getAffectedElements();
                     // as in the other operations, a null array of affected elements matches nothing
                     if (null != cpME && null != opAffectedElements)
                     {
                        // The AffectedElement key value must equal one of this job's element
                        // paths; if none does, the result is instance-not-found.
                        CIMObjectPath opME = (CIMObjectPath) cpME.getValue();

                        for (CIMObjectPath p : opAffectedElements)
                        {
                           if (p.equalsModelPath(opME))
                           {
                              // PATHS EQUAL BY VALUE (NOT IDENTITY)
                              CIMInstance ci = generateInstance(op, opME, opJob);
                              // The instance is rebuilt from the request's paths, so it matches
                              // the keys that were asked for.
                              return ci.filterProperties(propertyList);
                           }
                        }
                     }
                     // only the first implementation owning the job is consulted
                     break;
                  }
               }
            }
         }
      }
      // if job not found
      throw WBEMOperationErrors.getInstanceNotFoundException(
         op, WBEMOperation.GETINSTANCE, null);
   }

   /**
    * Must be called before associators, references or checkForSubclass, which all dereference the
    * handle.
    */
   public void initialize(ProviderHandle handle) throws WBEMException
   {
      mHandle = handle;
   }

   public Object invokeMethod(CIMObjectPath op, String methodName,
      CIMArgument<?>[] inputArguments,
      CIMArgument<?>[] outputArguments)
      throws WBEMException
   {

      // This association class has no methods, so every invocation reports no such method.
      throw WBEMOperationErrors.getNoSuchMethodException(
         op, methodName, WBEMOperation.INVOKEMETHOD);
   }

   /**
    * Case-insensitive membership test that skips null entries and treats a null array as no match;
    * for example, names {null, "cim_affectedjobelement"} match "CIM_AffectedJobElement".
    */
   private boolean isImplMatch(String className, String[] names)
   {
      if (null != names)
      {
         for (String name : names)
         {
            if (null != name && name.equalsIgnoreCase(className))
            {
               return true;
            }
         }
      }

      return false;
   }

   public void modifyInstance(CIMInstance ci, String[] propertyList)
      throws WBEMException
   {
      throw WBEMOperationErrors.getOperationNotSupportedByProviderException(
         ci.getObjectPath(), WBEMOperation.MODIFYINSTANCE, ci.getClassName());
   }

   /**
    * Follows the same two directions as associators, but returns association instances built from
    * paths instead of fetching the other endpoint, and has no resultClass narrowing.
    */
   public CloseableIterator<CIMInstance> references(CIMObjectPath assocName, CIMObjectPath objectName,
      String role, String[] propertyList,
      String filterQueryLanguage, String filterQuery,
      boolean continueOnError)
      throws WBEMException
   {
      CloseableAddableIterator<CIMInstance> ret = new CloseableAddableIterator<CIMInstance>();

      ArrayList<JobImplementation> impl = JobService.getRegisteredImplementations(assocName.getObjectName());
      if (null != impl)
      {
         FQLParser fqlParser
            = FQLParser.getFQLParser(filterQueryLanguage, filterQuery,
            assocName, WBEMOperation.OPENREFERENCES);

         // extract the reference class names of the association's AffectingElement and
         // AffectedElement roles used below for searching
         CIMClass assocClz = mHandle.getClass(assocName, false, false);
         String affectingElement
            = assocClz.getProperty(CPN_AFFECTING_ELEMENT).getDataType().getRefClassName();
         String affectedElement
            = assocClz.getProperty(CPN_AFFECTED_ELEMENT).getDataType().getRefClassName();
         assocClz = null;

         for (JobImplementation i : impl)
         {
            // Only implementations listing this association class among their affected job element
            // class names take part.
            if (isImplMatch(assocName.getObjectName(), i.getAffectedJobElementClassName()))
            {
               // get Job Element and Job Op Paths; an implementation without a job is skipped
               CIM_ConcreteJob ciJob = i.getJob();
               if (null == ciJob)
               {
                  continue;
               }
               CIMObjectPath opJob = ciJob.getCIMObjectPath(objectName);
               CIMObjectPath[] opAffectedElements = i.getAffectedElements();

               // Job-to-element direction: objectName is this job and the role, if given, names
               // the job's side.
               if (objectName.equalsModelPath(opJob)
                  && (null == role || role.equalsIgnoreCase(CPN_AFFECTING_ELEMENT)))
               {
                  // AffectingElement (job implementation) is expected to associate to one of
                  // its AffectedElements (results) .. even if their classes are not a subclass relationship
                  if (null != opAffectedElements)
                  {
                     for (CIMObjectPath p : opAffectedElements)
                     {
                        // An element is included only when its class name equals the
                        // AffectedElement reference class exactly; subclasses are not considered.
                        if (p.getObjectName().equalsIgnoreCase(affectedElement))
                        {
                           // Built from paths alone, so an element that no longer exists in the
                           // CIMOM still yields an association.
                           CIMInstance ci = generateInstance(assocName, p, opJob);
                           if(fqlParser.evaluate(ci))
                           {
                              ret.add(ci.filterProperties(propertyList));
                           }
                        }
                     }
                  }
                  // The first implementation whose job equals objectName ends the search over
                  // implementations.
                  break;
               }
               else if (null != opAffectedElements
                           && (null == role || role.equalsIgnoreCase(CPN_AFFECTED_ELEMENT)))
               {
                  for (CIMObjectPath p : opAffectedElements)
                  {
                     // Element-to-job direction: the job's class name must equal the
                     // AffectingElement reference class, and objectName must be one of the
                     // affected elements.
                     if (opJob.getObjectName().equalsIgnoreCase(affectingElement)
                            && objectName.equalsModelPath(p))
                     {
                        CIMInstance ci = generateInstance(assocName, p, opJob);
                        if(fqlParser.evaluate(ci))
                        {
                           ret.add(ci.filterProperties(propertyList));
                        }
                     }
                  }
               }
            }
         }
      }
      // Completed and returned even when no implementation matched.
      ret.done();
      return ret;
   }
}
