package oracle.mgw.engine;

import oracle.mgw.common.Event;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;

final class EventThr extends ManagedThr {
  private Agent ev_agent;
  private MsgLinkMgr ev_linkMgr;
  private MgwLog ev_logger;
  private long ev_interval;
  private Object ev_sync;
  
  private static String FACILITY = "Engine";
  private static int COMPONENT = 16;
  
  /**
    Constructor.
   The super class constructor must be called as the first statement.
  */
  protected EventThr(Agent agent) {
    super("Event");
    ev_agent = agent;
    this.ev_linkMgr = ev_agent.getLinkMgr();
    this.ev_logger = MgwLog.getMgwLogger();
    
    ev_interval = MgwConstants.eventInterval();
    // A non-positive interval becomes 0. Object.wait(0) waits until notified, so one event is sent
    // and the thread then blocks until forceStop.
    if(ev_interval <= 0) {
      ev_interval = 0L;
    }
    this.ev_sync = new Object();
  }


  /**
    Sends a periodic event to the link manager until the thread is stopped.
   The Engine is shutdown upon a RuntimeException or an Error.
  */
  protected void myRun() {
    Event event;

    if (ev_logger.isTRACE_LITE(COMPONENT)) {
      ev_logger.trace(FACILITY, "Event interval "+ev_interval, 1, COMPONENT);
    }
    
    // After a RuntimeException or Error the agent is asked to shut down, but the loop keeps
    // running until getStop is true.
    while (!getStop()) {
      try {
        Thread.yield();
        event = new Event(1, "periodic", null);
        ev_linkMgr.handleEvent(event);
        synchronized (ev_sync) {
          try {
            // An interrupt only ends the wait early. Only the stop flag ends the loop.
            ev_sync.wait(ev_interval);
          } catch (InterruptedException e) {
          }
        } // sync
        
      } catch (RuntimeException e){
        ev_agent.shutdown(ev_logger.getMsg(3), e);
      } catch (Error e){
        ev_agent.shutdown(ev_logger.getMsg(3), e);
      }
    }//while
    
  }
  
  // wakes the thread if it is waiting for the next interval
  protected void forceStop() {
    synchronized (ev_sync) {
      // A notify while the thread is not waiting does not shorten the next wait.
      ev_sync.notify();
    }
  }
  
}
