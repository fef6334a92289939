package oracle.mgw.engine;

import oracle.mgw.common.MgwLog;

/**
 * ManagedThr is the superclass of daemon thread classes which can be 
 * stopped from another thread.
 * Subclasses check getStop periodically and return when it is true.
 */
public abstract class ManagedThr extends Thread
{
    private Object syncObj;
    private boolean stop;
    private boolean done;

    private MgwLog logger;

    public ManagedThr(String name)
    {
        super(name);
        syncObj = new Object();
        stop = false;
        done = false;
        // Daemon, so a thread that is still running does not keep the JVM alive.
        setDaemon(true);
        
        logger = MgwLog.getMgwLogger();
    }

    /**
     * Stops the thread.
     * First it sets the stop flag and waits the given time for the thread to stop.
     * If the thread is still running, the thread is forced to stop and given a 
     * second to finish.
     * @param msWaitForStop a reasonable time in ms for the thread to stop
     */
    public void stopThread(int msWaitForStop)
    {
        synchronized (syncObj)
        {
            // Set under syncObj so getStop sees it. The call can then take up to msWaitForStop,
            // plus forceStop, plus one more second.
            stop = true;
            if (!done)
            {
                try
                { syncObj.wait(msWaitForStop); }
                catch (InterruptedException ie)
                { }
            }

            if (!done)
            {
                forceStop();

                try
                { syncObj.wait(1000); }
                catch (InterruptedException ie)
                { }
            }
        }

    }

    /**
     * Called by the start method to run the user work method and maintain
     * the done flag and handle exceptions. 
     */
    @Override
    public void run()
    {
        try
        {
            // Any Throwable is logged and ends the thread. done is set in every case, so a later
            // stopThread skips both waits.
            myRun();
        }
        catch (Throwable e)
        {
            logger.exception("Agent", e);
        }
        finally
        {
            synchronized (syncObj)
            {
                done = true;
                syncObj.notifyAll();
            }
        }
    }

    /**
     * This method is called by the user's methods periodically to determine 
     * whether the thread should quit work and return.
     */
    public boolean getStop()
    {
        // Reading under the same lock used to set stop ensures the value written by the stopping
        // thread is seen.
        boolean stop_;
        synchronized (syncObj)
        {  stop_ = stop; }
        return stop_;
    }

    /**
     * Runs the user task of the thread.
     */
    protected abstract void myRun();

    /**
     * Forces the user task to stop.
     */
    protected abstract void forceStop();
}
