package com.ws.wbem.provider.jobservice;

import com.ws.wbem.IndicationManager;
import com.ws.wbem.IndicationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * This class holds a collection of job-related helper functions which can be
 * utilized as desired by any job implementations as well as owning job element
 * providers.
 */
public class JobService
{
   /**
    * Maintains the common indication manager utilized by all job related components
    */
   private static volatile IndicationManager mIndicationManager = null;
   private static final String CPN_INSTANCEID = "InstanceID";
   // virtual collection of all existing ConcreteJob instances
   public static Hashtable<String, Hashtable<String, CIMInstance>> mJobInstances
      = new Hashtable<String, Hashtable<String, CIMInstance>>();
   // collection of all available job implementations
   private static Hashtable<String, ArrayList<JobImplementation>> mJobCollection
      = new Hashtable<String, ArrayList<JobImplementation>>();

   /**
    * The indication manager is created lazily by whichever of the three filter calls arrives
    * first, using that caller's handle; later handles are ignored. These methods are synchronized
    * on the class, so only one manager is ever built.
    */
   protected static synchronized void activateFilter(ProviderHandle p_handle,
      CIMInstance instFilter, CIMInstance instSubscription) throws WBEMException
   {
      if (null == mIndicationManager)
      {
         // Built for CIM_ConcreteJob and given the supported filter queries before first use, so
         // any filter call sees the same setup.
         mIndicationManager = new IndicationManager(p_handle, "CIM_ConcreteJob");
         mIndicationManager.registerSupportedFilterQueries(
            JobServiceIndicationFilters.SUPPORTED_INDICATIONS);
      }
      // Until some filter has been activated or authorized, mIndicationManager stays null and
      // createJob, updateJob and completeJob deliver no indications at all.
      mIndicationManager.activateFilter(instFilter, instSubscription);
   }

   protected static synchronized void authorizeFilter(ProviderHandle p_handle,
      CIMInstance instFilter) throws WBEMException
   {
      if (null == mIndicationManager)
      {
         mIndicationManager = new IndicationManager(p_handle, "CIM_ConcreteJob");
         mIndicationManager.registerSupportedFilterQueries(
            JobServiceIndicationFilters.SUPPORTED_INDICATIONS);
      }
      mIndicationManager.authorizeFilter(instFilter);
   }

   protected static synchronized void deActivateFilter(ProviderHandle p_handle,
      CIMInstance instFilter, CIMInstance instSubscription) throws WBEMException
   {
      if (null == mIndicationManager)
      {
         mIndicationManager = new IndicationManager(p_handle, "CIM_ConcreteJob");
         mIndicationManager.registerSupportedFilterQueries(
            JobServiceIndicationFilters.SUPPORTED_INDICATIONS);
      }
      mIndicationManager.deactivateFilter(instFilter, instSubscription);
   }

   /**
    * Returns a list containing all implementations for the specified ConcreteJob (or OwningJobElement).
    */
   protected static ArrayList<JobImplementation> getRegisteredImplementations(String className)
   {
      ArrayList<JobImplementation> temp;
      synchronized (mJobCollection)
      {
         // Keys in mJobCollection are always lower case, so lookups here must lower-case too; a
         // null className throws NullPointerException.
         temp = mJobCollection.get(className.toLowerCase());
         // The caller gets a copy taken under the lock, so it can iterate while other threads
         // register or unregister. An unknown class yields an empty list, never null.
         temp = new ArrayList<JobImplementation>(null != temp ? temp : Collections.EMPTY_LIST);
      }

      return temp;
   }

   /**
    * Indicates that the specified CIM_ConcreteJob instances has completed. The ConcreteJob is internally
    * destroyed and a delete indication is emitted for any interested consumers.
    */
   public void completeJob(CIMInstance instConcreteJob) throws WBEMException
   {
      if (null != instConcreteJob)
      {
         synchronized (mJobInstances)
         {
            // Instances are grouped per lower-cased class name, then keyed by the exact InstanceID
            // string, which is case-sensitive.
            Hashtable<String, CIMInstance> classInstTable
               = mJobInstances.get(instConcreteJob.getClassName().toLowerCase());
            if (null == classInstTable)
            {
               throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                  "Cannot mark the specified ConcreteJob as completed because it doesn't exists");
            }

            String instID = (String) instConcreteJob.getPropertyValue(CPN_INSTANCEID);
            if (null == instID)
            {
               throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER,
                  "The ConcreteJob instance doesn't have a valid InstanceID property value: " + instConcreteJob);
            }
            // Only a job registered earlier through createJob can be completed; a second
            // completion of the same InstanceID fails here.
            CIMInstance instPrevJob = classInstTable.get(instID);
            if (null == instPrevJob)
            {
               throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                  "Cannot mark the specified ConcreteJob as completed because it doesn't exists");
            }
            classInstTable.remove(instID);
            // An emptied per-class table is dropped, so mJobInstances never holds a class with no
            // jobs and createJob rebuilds the table on demand.
            if (classInstTable.isEmpty())
            {
               // cleanup
               mJobInstances.remove(instConcreteJob.getClassName().toLowerCase());
            }

            // The deletion indication carries the stored instance, not the argument, so consumers
            // see the last state recorded by createJob or updateJob.
            if (null != mIndicationManager)
            {
               mIndicationManager.deliverInstanceIndication(IndicationType.InstanceDeletion,
                  instPrevJob, null);
            }
         }
      }
      else
      {
         throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Cannot complete a null ConcreteJob!");
      }
   }

   /**
    * Indicates that an internal ConcreteJob instance has been created. This
    * registers the job instance for reference purposes and delivers an
    * indication of the creation of the new ConcreteJob instance.
    */
   public void createJob(CIMInstance instConcreteJob) throws WBEMException
   {
      if (null != instConcreteJob)
      {
         synchronized (mJobInstances)
         {
            Hashtable<String, CIMInstance> classInstTable
               = mJobInstances.get(instConcreteJob.getClassName().toLowerCase());
            // The new table is only put into mJobInstances after validation succeeds, so a
            // rejected job leaves no empty entry behind.
            if (null == classInstTable)
            {
               classInstTable = new Hashtable<String, CIMInstance>();
            }

            String instID = (String) instConcreteJob.getPropertyValue(CPN_INSTANCEID);
            if (null == instID)
            {
               throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER,
                  "The ConcreteJob instance doesn't have a valid InstanceID property value: " + instConcreteJob);
            }
            CIMInstance instOldJob = classInstTable.get(instID);
            // Duplicate InstanceIDs within one class are rejected rather than overwritten; the
            // same ID under a different class name is allowed.
            if (null != instOldJob)
            {
               throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER,
                  "Trying to create a ConcreteJob with an instanceID of \"" + instID
                     + "\" but a ConcreteJob with that InstanceID " + "already exists");
            }

            classInstTable.put(instID, instConcreteJob);
            mJobInstances.put(instConcreteJob.getClassName().toLowerCase(), classInstTable);
         }

         // The creation indication is delivered outside the mJobInstances lock, unlike in
         // updateJob and completeJob.
         if (null != mIndicationManager)
         {
            mIndicationManager.deliverInstanceIndication(IndicationType.InstanceCreation,
               instConcreteJob, null);
         }
      }
      else
      {
         throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Cannot create a null ConcreteJob!");
      }
   }

   /**
    * Associates an implementation with the ConcreteJob and OwningJobElementClasses.
    */
   public void registerImplementation(String ccnConcreteJob, String ccnMethodResult,
      JobImplementation impl)
   {
      // impl must not be null; a null impl fails here with NullPointerException before anything is
      // registered.
      if ((null == ccnConcreteJob) || (null == impl.getOwningJobElementClassName()))
      {
         throw new IllegalArgumentException("The ConcreteJob and OwningJobElement class names are required");
      }

      // One implementation is filed under every related class name (job, owning element, affected
      // elements, method results), so a lookup by any of these classes finds it. If two names
      // match case-insensitively, impl is listed twice under that key.
      registerImplForClass(ccnConcreteJob, impl);
      registerImplForClass(impl.getOwningJobElementClassName(), impl);
      // register for all affected job elements as well, if any
      String[] clzName = impl.getAffectedJobElementClassName();
      if (null != clzName)
      {
         for (String name : clzName)
         {
            registerImplForClass(name, impl);
         }
      }
      // register the JobMethodResult as well, if avail
      if (null != impl.getAssociatedJobMethodResultClassName())
      {
         registerImplForClass(impl.getAssociatedJobMethodResultClassName(), impl);
      }

      // register the caller-supplied JobMethodResult class, if any
      if (null != ccnMethodResult)
      {
         registerImplForClass(ccnMethodResult, impl);
      }
   }

   private void registerImplForClass(String className, JobImplementation impl)
   {
      if (null != className)
      {
         synchronized (mJobCollection)
         {
            className = className.toLowerCase();
            ArrayList<JobImplementation> impls = mJobCollection.get(className);

            if (null != impls)
            {
               // Registering the same impl again adds a duplicate entry, and each unregister call
               // removes every copy.
               impls.add(impl);
            }
            else
            {
               impls = new ArrayList<JobImplementation>();
               impls.add(impl);
            }
            // put is harmless for an existing list and required for a new one.
            mJobCollection.put(className, impls);
         }
      }
   }

   public void unregisterImplementation(String ccnConcreteJob, String ccnMethodResult,
      JobImplementation impl)
   {
      // remove "our" job implementation refs associated with the associated class names
      // affected elements, etc
      unregisterImplForClass(ccnConcreteJob, impl);
      // Unlike registerImplementation, null names are simply skipped here, because
      // unregisterImplForClass ignores null.
      unregisterImplForClass(impl.getOwningJobElementClassName(), impl);
      String[] clzName = impl.getAffectedJobElementClassName();
      if (null != clzName)
      {
         for (String name : clzName)
         {
            unregisterImplForClass(name, impl);
         }
      }
      // unregistr the JobMethodResult as well, if avail
      unregisterImplForClass(impl.getAssociatedJobMethodResultClassName(), impl);
      unregisterImplForClass(ccnMethodResult, impl);
   }

   /**
    * Emptied lists stay in mJobCollection, so getRegisteredImplementations then returns an empty
    * copy for that class.
    */
   private void unregisterImplForClass(String className, JobImplementation impl)
   {
      if (null != className)
      {
         synchronized (mJobCollection)
         {
            className = className.toLowerCase();
            ArrayList<JobImplementation> impls = mJobCollection.get(className);

            if (null != impls)
            {
               // remove impl ref from given collection
               Iterator<JobImplementation> implsIter = impls.iterator();
               while (implsIter.hasNext())
               {
                  JobImplementation tmpImpl = implsIter.next();
                  // NOTE: we use implementation-instance identity, NOT class-based
                  // identity as we may have > 1 implementation supported per class
                  if (impl.equals(tmpImpl))
                  {
                     // do not remove by object - the iterator will complain and mess up
                     implsIter.remove();
                  }
               }
            }
         }
      }
   }

   /**
    * Indicates that an existing ConcreteJob instance has been updated to a new state. This
    * prompts the delivery of a modify (state) indication for any interested consumers.
    */
   public void updateJob(CIMInstance instConcreteJob) throws WBEMException
   {
      if (null != instConcreteJob)
      {
         synchronized (mJobInstances)
         {
            Hashtable<String, CIMInstance> classInstTable
               = mJobInstances.get(instConcreteJob.getClassName().toLowerCase());
            if (null == classInstTable)
            {
               throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                  "Cannot update the specified ConcreteJob because it doesn't exists");
            }

            String instID = (String) instConcreteJob.getPropertyValue(CPN_INSTANCEID);
            if (null == instID)
            {
               throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER,
                  "The ConcreteJob instance doesn't have a valid InstanceID property value: " + instConcreteJob);
            }
            CIMInstance instPrevJob = classInstTable.get(instID);
            if (null == instPrevJob)
            {
               throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                  "Cannot update the specified ConcreteJob because it doesn't exists");
            }
            // The stored instance is replaced first, then the modification indication is sent with
            // the new instance and the previous one.
            classInstTable.put(instID, instConcreteJob);

            if (null != mIndicationManager)
            {
               mIndicationManager.deliverInstanceIndication(IndicationType.InstanceModification,
                  instConcreteJob, instPrevJob);
            }
         }
      }
      else
      {
         throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Cannot update a null ConcreteJob!");
      }
   }
}
