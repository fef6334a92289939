package oracle.mgw.engine;

/*
***  Pairs a job with the action to be performed on it.
***
***  Content parameters:
***   -  job
***   -  action (flag indicating operation on job for return) 
*/

public class SchRet
{
   protected JobData schJob;
   /**
    * Meant to be one of the SCH_ constants below; the constructor accepts any int without
    * checking.
    */
   protected int     action;           // operation on job for return
  
   public SchRet(JobData job, int action)
   {
     schJob = job;
     this.action = action;
   }

   public static final int SCH_CLEANING     = 1;    // operation to be performed on job 
   public static final int SCH_RECOVERING   = 2;
   public static final int SCH_DEQUEUEING   = 3;
   public static final int SCH_SUBSCRIBING  = 4;  
}
