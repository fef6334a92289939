/*
 * Adapts the tibrv messaging library to the gateway's MsgLink interface, so one link owns one
 * daemon transport plus the consumers, producers and subscribers built on it. Process-wide tibrv
 * state is shared by every link under c_syncObj: the open machinery, the string encoding, one
 * advisory callback, the intra-process advisory listeners and a dispatcher thread for the default
 * queue. c_rvlinkCount reference-counts links, so the last close tears that state down. Per-link
 * calls follow a fixed order: register consumer or producer parameters by id, subscribe a consumer
 * id, then obtain consumers and producers inside an operation handle from startOperation that
 * commit or rollback must release.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

/**
 * Links are built by the package-level constructor with a parameter factory; the constructor tries
 * to connect at once.
 */
public class RVLink implements MsgLink {

  /**
   * Supplies the connection settings and options, and its name labels every trace and log entry
   * and becomes the transport description.
   */
  private RVLinkParamsNFactory m_rvLPF;

  /**
   * Service, network and daemon are passed unchanged to TibrvRvdTransport whenever makeConnection
   * builds a transport.
   */
  private String m_service;
  private String m_network;
  private String m_daemon;
  private String m_version;

  /**
   * Link options; the only key read here is RV_ADVSUBJECTS, a colon-separated list of advisory
   * subjects to listen on through this link's transport.
   */
  private Hashtable m_options;

  /**
   * Keyed by destination id; moveToExceptionQueue refuses any target queue whose id is not in this
   * table.
   */
  private Hashtable m_dests = new Hashtable(); // all registered
                                               // destinations

  private TibrvTransport m_transport = null;

  private MgwLog m_logger = MgwLog.getMgwLogger();

  /**
   * Consumer parameters keyed by consumer id; subscribe, updateSub and the subscriber lookups use
   * the same string, so a subscriber id is the id of a registered consumer.
   */
  private Hashtable m_consParams;
  private Hashtable m_prodParams;
  /**
   * Live RVSubscriber objects keyed by subscriber id, filled only by subscribe and emptied by
   * unsubscribe.
   */
  private Hashtable m_subscribers;
  /**
   * Upper bound on open operation handles; it is also handed to each RVSubscriber.
   */
  private int m_maxHandles;
  /**
   * Number of handles returned by startOperation and not yet released by commit or rollback; read
   * and written only under m_handleSync.
   */
  private int m_handleCount = 0;
  private Object m_handleSync = new Object();

  /**
   * Guards m_transport, so checkConnection, makeConnection and close never see a transport half
   * replaced or half destroyed.
   */
  private Object m_syncObj = new Object();

  /**
   * Advisory listeners bound to the current transport; cleared whenever the transport is replaced,
   * since they belong to the old one.
   */
  private Vector m_tranAdvListeners = new Vector();

  private static final String FACILITY = "RVD";

  /**
   * Component mask passed to every trace check and trace call in this class.
   */
  public static final int COMPONENT = 1024;

  /**
   * Lock for all the static c_ fields; makeConnection releases it before taking m_syncObj, so the
   * two are never held together there.
   */
  private static Object c_syncObj = new Object();

  /**
   * Count of links constructed and not yet closed; close destroys the dispatcher and closes tibrv
   * when it drops to zero.
   */
  private static int c_rvlinkCount = 0;

  /**
   * Makes the encoding property apply once per opening of tibrv; makeConnection resets it to false
   * whenever it has to reopen the machinery.
   */
  private static boolean c_encodingSet = false;

  /**
   * One callback shared by every advisory listener, both the intra-process ones and those on each
   * link's transport.
   */
  private static TibrvMsgCallback c_advHandler = null;

  /**
   * True once the intra-process advisory subjects have been processed for the current opening of
   * tibrv, even if some listeners failed.
   */
  private static boolean c_intraAdvSet = false;

  private static Vector c_intraAdvListeners = new Vector();

  /**
   * Thread that dispatches the default queue, which is the queue every advisory listener in this
   * class is created on.
   */
  private static TibrvDispatcher c_dispatcher = null;

  /**
   * Copies the settings, counts the link, then connects; a connection failure is logged rather
   * than thrown, so a link can exist without a transport until getProducer or subscribe
   * reconnects.
   */
  RVLink(RVLinkParamsNFactory linkPF, int maxHandles) {

    m_rvLPF = linkPF;

    m_service = m_rvLPF.getService();
    m_network = m_rvLPF.getNetwork();
    m_daemon = m_rvLPF.getDaemon();

    m_options = m_rvLPF.getOptions();

    m_maxHandles = maxHandles;

    m_consParams = new Hashtable();
    m_prodParams = new Hashtable();
    m_subscribers = new Hashtable();

    // The count goes up before the connection attempt, so a link whose connection failed still
    // counts and still needs close to balance it.
    synchronized (c_syncObj) {
      c_rvlinkCount++;
      if (m_logger.isTRACE_LITE(COMPONENT)) {
        m_logger.trace(FACILITY, "created a new RVLink: " + m_rvLPF.getName() +
                       ", total number of RVlinks: " + c_rvlinkCount, 1,
                       COMPONENT);
      }
    }

    try {
      makeConnection();
    } catch (GatewayException e) {
      m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(), e);
    }

  }


  /**
   * Tears down in two steps: this link's transport under m_syncObj, then, if this was the last
   * link, the shared dispatcher and the tibrv machinery under c_syncObj.
   */
  public void close() {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering close " + m_rvLPF.getName(), 1,
                     COMPONENT);

    synchronized (m_syncObj) {
      if (m_transport != null) {
        m_transport.destroy();
      }
    }

    synchronized (c_syncObj) {
      c_rvlinkCount--;
      if (m_logger.isTRACE_LITE(COMPONENT)) {
        m_logger.trace(FACILITY, "closed RVLink: " + m_rvLPF.getName() +
                       ", total number of RVlinks: " + c_rvlinkCount, 1,
                       COMPONENT);
      }
      // Only the last link may stop the dispatcher and close tibrv, because the other links share
      // both.
      if (c_rvlinkCount == 0) {
        // last RVlink destroy dispatcher thread
        if (c_dispatcher != null) {
          c_dispatcher.destroy();
          c_dispatcher = null;
          if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "destroyed the advisory dispatcher.",
                           1, COMPONENT);
          }
        }

        // tibrv may already be closed; the validity check keeps close from being called on a
        // closed library, and a failure there is logged, not thrown.
        if (Tibrv.isValid()) {
          try {
            Tibrv.close();
            if (m_logger.isTRACE_LITE(COMPONENT)) {
              m_logger.trace(FACILITY, "closed tibrv machinery.",
                             1, COMPONENT);
            }
          } catch (TibrvException e) {
            m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(),
                              e);
          }
        }
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving close " + m_rvLPF.getName(), 1,
                     COMPONENT);
  }


  public MsgLinkParamsNFactory getLinkParamsNFactory() {
    return m_rvLPF;
  }


  /**
   * Accepts only an RVLinkParamsNFactory and then reruns makeConnection, which reuses the service,
   * network, daemon and options read in the constructor and builds a new transport only when the
   * current one is missing or invalid.
   */
  public void alterLinkParams(MsgLinkParamsNFactory pnf) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering alterLinkParams " + pnf.getName(),
                     1, COMPONENT);

    // A factory of any other type is logged and the method returns without touching the
    // connection.
    if (!(pnf instanceof RVLinkParamsNFactory)) {
      m_logger.logMsg(FACILITY, 204, "MsgLinkParamsNFactory",
                      "MQLinkParamsNFactory");
      return;
    } else {
      try {
        makeConnection();
      } catch (GatewayException e) {
        m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(), e);
      }
      if (m_logger.isTRACE_LITE(COMPONENT)) {
        m_logger.trace(FACILITY, "leaving alterLinkParams " + pnf.getName(),
                       1, COMPONENT);
      }
      return;
    }
  }


  /**
   * True only when a transport exists and tibrv still reports it valid; callers use a false result
   * to decide to reconnect.
   */
  private boolean checkConnection() {

    synchronized (m_syncObj) {
      if (m_transport != null && m_transport.isValid()) {
        return true;
      } else {
        return false;
      }
    }
  }


  /**
   * Works in two phases: process-wide setup under c_syncObj, then this link's transport under
   * m_syncObj; each step is skipped when already done, so repeated calls are cheap, and any
   * TibrvException becomes a GatewayException naming the link.
   */
  private void makeConnection() throws GatewayException {
    try {
      synchronized (c_syncObj) {

        // When tibrv is not open, because this is the first link or the last one closed it, the
        // library is opened and every static flag is reset, since the state they describe died
        // with the previous opening.
        if (!Tibrv.isValid()) {
          Tibrv.open(2);
          c_encodingSet = false;
          c_advHandler = null;
          c_intraAdvSet = false;
          if (c_dispatcher != null) {
            c_dispatcher.destroy();
            c_dispatcher = null;
          }
          if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "start tibrv machinery.", 1, COMPONENT);
          }
        }

        // The system property, when set, is applied once; an unsupported encoding throws and
        // leaves c_encodingSet false, so the next call tries again.
        String encoding = System.getProperty("oracle.mgw.tibrv.encoding");
        if (encoding != null && !c_encodingSet) {
          try {
            TibrvMsg.setStringEncoding(encoding);
            c_encodingSet = true;
            if (m_logger.isTRACE_LITE(COMPONENT)) {
              m_logger.trace(FACILITY, "set RV encoding to " + encoding, 1,
                             COMPONENT);
            }
          } catch (UnsupportedEncodingException e) {
            throw MgwUtil.GatewayException(e, 910,
                                           encoding);
          }
        }

        // Chosen once: the class named by the property is instantiated and must implement
        // TibrvMsgCallback, else a GatewayException is thrown and the handler stays null; with no
        // property the default RVAdvisoryHandler is used.
        if (c_advHandler == null) {

          String mgwAdvHandlerClass =
            System.getProperty("oracle.mgw.tibrv.advMsgCallback");

          if (mgwAdvHandlerClass != null) {
            Object h = MgwUtil.getObjInstance(mgwAdvHandlerClass);
            if (h instanceof TibrvMsgCallback) {
              c_advHandler = (TibrvMsgCallback)h;
              if (m_logger.isTRACE_LITE(COMPONENT)) {
                m_logger.trace(FACILITY, "set advisory msg handler to " + mgwAdvHandlerClass,
                               1, COMPONENT);
              }
            } else {
              throw MgwUtil.GatewayException(null,
                                             912,
                                             mgwAdvHandlerClass);
            }
          } else {
            c_advHandler = new RVAdvisoryHandler();
            if (m_logger.isTRACE_LITE(COMPONENT)) {
              m_logger.trace(FACILITY, "set advisory msg handler to the default",
                             1, COMPONENT);
            }
          }

        }

        // The property is a colon-separated subject list, so "A:B" yields two listeners on the
        // process transport. A subject that fails is logged and skipped, and c_intraAdvSet is
        // still set, so failed subjects are not retried until tibrv is reopened.
        String intraAdvSubjs = System.getProperty("oracle.mgw.tibrv.intraProcAdvSubjects");
        if (intraAdvSubjs != null && !c_intraAdvSet) {
          // create intra-process advisory topic listeners
          StringTokenizer st = new StringTokenizer(intraAdvSubjs, ":");
          while (st.hasMoreTokens()) {
            String subject = st.nextToken();
            TibrvListener l = null;
            try {
              l = new TibrvListener(Tibrv.defaultQueue(), c_advHandler, Tibrv.processTransport(),
                                    subject, null);
              if (m_logger.isTRACE_LITE(COMPONENT)) {
                m_logger.trace(FACILITY, "listening on system advisory topic: " +
                               subject, 1, COMPONENT);
              }

              // assuming success, add it to the listener vector
              c_intraAdvListeners.add(l);
            } catch (TibrvException e) {
              m_logger.logMsgEx(FACILITY, 911,
                                subject, e);
            }
          }
          c_intraAdvSet = true;
        }

        // dispatcher thread for advisory msgs
        if (c_dispatcher == null) {
          c_dispatcher = new TibrvDispatcher("MGW_Intraproc_Adv_Dispatcher",
                                             Tibrv.defaultQueue());
          if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "started advisory dispachter.", 1,
                           COMPONENT);
          }
        }

      } // sync block

      // A transport is rebuilt only when none exists or tibrv reports the current one invalid.
      synchronized (m_syncObj) {
        if (m_transport == null || !m_transport.isValid()) {

          // The invalid transport is destroyed before replacement so its resources are released.
          if (m_transport != null) {
            m_transport.destroy();
          }

          m_transport = new TibrvRvdTransport(m_service, m_network, m_daemon);

          m_tranAdvListeners.clear();

          if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "creating tibrv transport: " +
                           "service:" + m_service +
                           " network:" + m_network +
                           " daemon:" + m_daemon +
                           " for link: " + m_rvLPF.getName(),
                           1, COMPONENT);
          }

          // Labels the transport with the link name.
          m_transport.setDescription(m_rvLPF.getName());

          String advSub = null;

          // Reads RV_ADVSUBJECTS with the same colon syntax as the intra-process list; each
          // subject gets a listener on this link's transport and the shared callback, and a failed
          // subject is logged and skipped.
          if (m_options != null) {
            advSub = (String)m_options.get("RV_ADVSUBJECTS");
          }

          if (advSub != null) {
            StringTokenizer st = new StringTokenizer(advSub, ":");
            while (st.hasMoreTokens()) {
              String subj = st.nextToken();
              TibrvListener l = null;
              try {
                l = new TibrvListener(Tibrv.defaultQueue(), c_advHandler,
                                      m_transport, subj, null);
                m_tranAdvListeners.add(l);
                if (m_logger.isTRACE_LITE(COMPONENT)) {
                  m_logger.trace(FACILITY, "listening on transport specific advisory topic: "
                                 + subj + " for link " + m_rvLPF.getName(),
                                 1, COMPONENT);
                }
              } catch (TibrvException e) {
                m_logger.logMsgEx(FACILITY, 911,
                                  subj, e);
              }
            }
          }

        }

      } // sync block
    } catch (TibrvException e) {
      throw MgwUtil.GatewayException(e, 900, m_rvLPF.getName());
    }
  }


  /**
   * Returns zero; registerLogSet and startLogOperation throw and unregisterLogSet only logs, since
   * this link keeps no log sets.
   */
  public int loggingSupport() {
    return 0;
  }


  public LogIdSet registerLogSet(int whichLog, String subName, String jobId)
    throws GatewayException {
    throw MgwUtil.GatewayException(null, 201,
                                   "TIBRV does not support logging." +
                                   "registerLogSet() is called.");
  }

  public void unregisterLogSet(LogIdSet logset) {
    m_logger.logMsg(FACILITY, 201,
                    "TIBRV does not support logging." +
                    "unregisterLogSet is called.");
  }

  public OPHandle startLogOperation() throws GatewayException {
    throw MgwUtil.GatewayException(null, 201,
                                   "TIBRV does not support logging." +
                                   "startLogOperation is called.");
  }

  /**
   * Builds the message id through RVMessageID.makeRVMsgID from the given bytes.
   */
  public MessageID makeMessageID(byte[] o) throws GatewayException {
    return RVMessageID.makeRVMsgID(o);
  }

  /**
   * Answers from the live subscriber, so subscribe must have run for this id first; otherwise a
   * GatewayException is thrown.
   */
  public int getMsgCount(String subscriberId) throws GatewayException {
    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      m_logger.trace(FACILITY, "entering getMsgCount ", 2,
                     COMPONENT);
    }

    RVSubscriber s = (RVSubscriber)m_subscribers.get(subscriberId);
    if (s == null) {
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber for get polling does not exist:" +
                                     subscriberId);
    }

    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      m_logger.trace(FACILITY, "leaving getMsgCount ", 2,
                     COMPONENT);
    }

    return s.getCount();
  }


  /**
   * A duplicate destination id is only logged; the new DestData then replaces the old entry and is
   * returned.
   */
  public DestData registerDestination(DestParams destParams)
    throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering registerDestination " + destParams.getDestID(),
                     1, COMPONENT);

    synchronized (m_dests) {
      if (m_dests.containsKey(destParams.getDestID())) {
        // destination already registered
        m_logger.logMsg(FACILITY, 200,
                        "destination already registered:" + destParams.getDestID());
      }

      DestData dd = new DestData(destParams, this, false, true);
      m_dests.put(destParams.getDestID(), dd);

      if (m_logger.isTRACE_LITE(COMPONENT))
        m_logger.trace(FACILITY, "leaving registerDestination ", 1,
                       COMPONENT);

      return dd;
    }
  }


  /**
   * An id that is not registered is logged and otherwise ignored.
   */
  public void unregisterDestination(DestData dest) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering unregisterDestination " + dest.getDestID(),
                     1, COMPONENT);

    synchronized (m_dests) {
      if (m_dests.remove(dest.getDestID()) == null) {
        m_logger.logMsg(FACILITY, 201,
                        "destination not registered: " +
                        dest.getDestID());
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving unregisterDestination ", 1,
                     COMPONENT);
  }


  /**
   * The check and the increment happen under one lock, so with m_maxHandles at 2 two calls succeed
   * and a third throws until a commit or rollback frees a slot.
   */
  public OPHandle startOperation() throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering startOperation ", 1,
                     COMPONENT);

    synchronized (m_handleSync) {
      if (m_handleCount >= m_maxHandles) {
        throw MgwUtil.GatewayException(null, 201,
                                       "too many opHandles");
      } else {
        m_handleCount++;
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving startOperation ", 1,
                     COMPONENT);

    return new RVOPHandle();
  }


  /**
   * The handle's own commit runs first, so if it throws the counter keeps the slot; the counter
   * check only follows a successful commit.
   */
  public void commit(OPHandle opHandle) throws GatewayException, FatalException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering commit ", 1,
                     COMPONENT);

    ((RVOPHandle)opHandle).commit();

    synchronized (m_handleSync) {
      // Refuses to drop below zero, which catches a commit with no matching startOperation; the
      // handle's commit has run by then.
      if (m_handleCount <= 0) {
        throw MgwUtil.GatewayException(null, 201,
                                       "opHandle count error");
      } else {
        m_handleCount--;
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving commit ", 1,
                     COMPONENT);
  }


  /**
   * Mirrors commit: the handle rolls back first, then one slot is released under m_handleSync.
   */
  public void rollback(OPHandle opHandle) throws GatewayException, FatalException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering rollback ", 1,
                     COMPONENT);

    ((RVOPHandle)opHandle).rollback();

    synchronized (m_handleSync) {
      if (m_handleCount <= 0) {
        throw MgwUtil.GatewayException(null, 201,
                                       "opHandle count error");
      } else {
        m_handleCount--;
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving rollback", 1,
                     COMPONENT);
  }


  /**
   * Only records parameters; nothing listens until subscribe. On a duplicate id the first entry is
   * kept and the new one is logged and dropped, unlike registerDestination.
   */
  public void registerConsumer(String consumerId, DestData dest, String subName,
                               String selector, String transformation,
                               boolean browse,
                               Hashtable optionalProperties) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering registerConsumer ", 1,
                     COMPONENT);

    RVConsumerParams p =
      new RVConsumerParams(consumerId, dest, subName, selector, transformation,
                           browse, optionalProperties);

    synchronized (m_consParams) {
      if (m_consParams.containsKey(consumerId)) {
        m_logger.logMsg(FACILITY, 201,
                        "consumer ID already registered: " + consumerId);
      } else {
        m_consParams.put(consumerId, p);
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving registerConsumer ", 1,
                     COMPONENT);
  }


  /**
   * Stores producer parameters by id for getProducer; on a duplicate id the first entry is kept
   * and the new one is logged and dropped.
   */
  public void registerProducer(String producerId, DestData dest, String transformation,
                               Hashtable optionalProperties) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering registerProducer ", 1,
                     COMPONENT);

    RVProducerParams p =
      new RVProducerParams(producerId, dest, transformation,
                           optionalProperties);

    synchronized (m_prodParams) {
      if (m_prodParams.containsKey(producerId)) {
        m_logger.logMsg(FACILITY, 201,
                        "producer ID already registered: " + producerId);
      } else {
        m_prodParams.put(producerId, p);
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving registerProducer ", 1,
                     COMPONENT);
  }


  /**
   * Only the optional properties are applied, through setOptions; a live subscriber sees the
   * change only after updateSub copies it over.
   */
  public void alterConsumer(String consumerId, String selector, String transformation,
                            Hashtable optionalProperties) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering alterConsumer ", 1,
                     COMPONENT);

    synchronized (m_consParams) {

      RVConsumerParams p =
        (RVConsumerParams)m_consParams.get(consumerId);

      if (p == null) {
        m_logger.logMsg(FACILITY, 201,
                        "consumer to alter does not exist: " + consumerId);
      } else {
        p.setOptions(optionalProperties);
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving alterConsumer ", 1,
                     COMPONENT);
  }


  /**
   * Only the optional properties are applied to the stored producer parameters, which take effect
   * for producers created later by getProducer.
   */
  public void alterProducer(String producerId, String transformation,
                            Hashtable optionalProperties) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering alterProducer ", 1,
                     COMPONENT);

    synchronized (m_prodParams) {

      RVProducerParams p =
        (RVProducerParams)m_prodParams.get(producerId);

      if (p == null) {
        m_logger.logMsg(FACILITY, 201,
                        "producer to alter does not exist: " + producerId);
      } else {
        p.setOptions(optionalProperties);
      }
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving alterProducer ", 1,
                     COMPONENT);

  }


  /**
   * Removes only the stored parameters; a subscriber built from them stays in m_subscribers until
   * unsubscribe.
   */
  public void unregisterConsumer(String consumerId) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering unregisterConsumer ", 1,
                     COMPONENT);

    if (m_consParams.remove(consumerId) == null) {
      m_logger.logMsg(FACILITY, 201,
                      "consumer to unregister does not exist: "
                      + consumerId);
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving unregisterConsumer ", 1,
                     COMPONENT);
  }


  /**
   * Removes the stored producer parameters; an unknown id is logged and otherwise ignored.
   */
  public void unregisterProducer(String producerId) {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering unregisterProducer ", 1,
                     COMPONENT);

    if (m_prodParams.remove(producerId) == null) {
      m_logger.logMsg(FACILITY, 201,
                      "producer to unregister does not exist: "
                      + producerId);
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving unregisterProducer ", 1,
                     COMPONENT);
  }


  /**
   * Needs a subscriber made by subscribe; the new consumer is added to the operation handle so
   * that the handle's commit or rollback covers it.
   */
  public MsgConsumer getConsumer(String subscriberId, OPHandle opHandle)
    throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering getConsumer ", 1,
                     COMPONENT);

    RVSubscriber s = (RVSubscriber)m_subscribers.get(subscriberId);
    if (s == null) {
      // no such subscriber
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber does not exist:" + subscriberId);
    }
    RVMsgConsumer consumer = s.createConsumer();

    ((RVOPHandle)opHandle).addConsumer(consumer);

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving getConsumer ", 1,
                     COMPONENT);

    return consumer;
  }


  /**
   * Reconnects first if needed, so the producer is built on the current transport, then adds it to
   * the operation handle.
   */
  public MsgProducer getProducer(String producerId, OPHandle opHandle)
    throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering getProducer ", 1,
                     COMPONENT);

    if (!checkConnection()) {
      makeConnection();
    }

    RVProducerParams p = (RVProducerParams)m_prodParams.get(producerId);
    if (p == null) {
      throw MgwUtil.GatewayException(null, 201,
                                     "producerId does not exist: " + producerId);
    }

    // The producer id is registered at this point, so p is not null.
    RVMsgProducer prod = new RVMsgProducer(m_transport, p);

    ((RVOPHandle)opHandle).addProducer(prod);

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving getProducer ", 1,
                     COMPONENT);

    return prod;
  }


  /**
   * Only producers from getProducer are accepted; any other MsgProducer type gets a
   * GatewayException.
   */
  public MessageID send(oracle.mgw.common.Message message, MsgProducer producer)
    throws oracle.mgw.common.MessageException, GatewayException {
    if (producer instanceof RVMsgProducer) {
      return ((RVMsgProducer)producer).send(message);
    } else {
      throw MgwUtil.GatewayException(null, 204,
                                     "MsgProducer", "RVMsgProducer");
    }
  }


  /**
   * Only consumers from getConsumer are accepted; the receive itself is done by RVMsgConsumer.
   */
  public oracle.mgw.common.Message receive(MsgConsumer consumer)
    throws oracle.mgw.common.MessageException, GatewayException,
    FatalException {
    if (consumer instanceof RVMsgConsumer) {
      return ((RVMsgConsumer)consumer).receive();
    } else {
      throw MgwUtil.GatewayException(null, 204,
                                     "MsgConsumer", "RVMsgConsumer");
    }
  }


  /**
   * Receiving by message id is always refused with a GatewayException.
   */
  public oracle.mgw.common.Message receive(MsgConsumer consumer, MessageID messageID)
    throws oracle.mgw.common.MessageException, GatewayException,
    FatalException {

    throw MgwUtil.GatewayException(null, 201,
                                   "TIBRV does not support receive by msgid.");

  }


  /**
   * Validates the subscriber, then lets the operation handle remove the message for that
   * subscriber and report the result.
   */
  public boolean removeMsg(OPHandle opHandle, String subscriberId,
                           MessageID messageID)
    throws GatewayException, FatalException {

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering removeMsg ", 1,
                     COMPONENT);

    RVSubscriber s = (RVSubscriber)m_subscribers.get(subscriberId);
    if (s == null) {
      // no such subscriber
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber does not exist:" + subscriberId);
    }

    RVOPHandle o = (RVOPHandle)opHandle;

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving removeMsg ", 1,
                     COMPONENT);

    return o.removeMsg(messageID, s);
  }


  /**
   * The target must have been registered through registerDestination; its native name is used as
   * the subject the handle moves the message to for the given subscriber.
   */
  public MessageID moveToExceptionQueue(OPHandle opHandle,
                                        String subscriberId,
                                        oracle.mgw.common.DestData queue,
                                        MessageID messageID)
    throws GatewayException, FatalException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering moveToExceptionQueue ", 1,
                     COMPONENT);

    if (!m_dests.containsKey(queue.getDestID())) {
      throw MgwUtil.GatewayException(null, 201,
                                     "destination not registered: " +
                                     queue.getDestID());
    }

    String rvSubj = queue.getDestParams().getNativeName();

    RVSubscriber s = (RVSubscriber)m_subscribers.get(subscriberId);
    if (s == null) {
      // no such subscriber
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber does not exist:" + subscriberId);
    }

    RVOPHandle o = (RVOPHandle)opHandle;

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving moveToExceptionQueue ", 1,
                     COMPONENT);

    return o.moveMessage(rvSubj, messageID, s);

  }


  /**
   * Always throws, since sending a new message to an exception queue is not offered by this link.
   */
  public MessageID sendToExceptionQueue(OPHandle opHandle,
                                        oracle.mgw.common.DestData queue,
                                        oracle.mgw.common.Message message)
    throws GatewayException, FatalException {

    throw MgwUtil.GatewayException(null, 201,
                                   "TIBRV does not support sendToExceptionQueue.");

  }


  /**
   * Reconnects if needed, then needs registered consumer parameters under this id and no existing
   * subscriber; the subscriber listens on the destination's native name through the current
   * transport.
   */
  public void subscribe(String subscriberId) throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering subscribe", 1,
                     COMPONENT);

    if (!checkConnection()) {
      makeConnection();
    }

    RVConsumerParams p = (RVConsumerParams)m_consParams.get(subscriberId);

    if (p == null) {
      throw MgwUtil.GatewayException(null, 201,
                                     "consumer does not exist: " + subscriberId);
    }

    if (m_subscribers.containsKey(subscriberId)) {
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber already exists: " + subscriberId);
    }

    String rvSubj = p.getDestNativeName();

    RVSubscriber s = new RVSubscriber(p.getSubName(), rvSubj,
                                      m_transport,
                                      p.getOptions(),
                                      m_maxHandles);

    m_subscribers.put(subscriberId, s);

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving subscribe.", 1,
                     COMPONENT);

  }


  /**
   * Removes and destroys the subscriber; an unknown id is silently ignored.
   */
  public void unsubscribe(String subscriberId) throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering unsubscribe", 1,
                     COMPONENT);

    RVSubscriber s = (RVSubscriber)m_subscribers.remove(subscriberId);

    if (s != null) {
      s.destroy();
    }

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving unsubscribe.", 1,
                     COMPONENT);

  }


  /**
   * Copies the consumer's current options, as changed by alterConsumer, into the live subscriber;
   * both the parameters and the subscriber must exist.
   */
  public void updateSub(String subscriberId) throws GatewayException {
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "entering updateSub.", 1,
                     COMPONENT);

    RVConsumerParams p = (RVConsumerParams)m_consParams.get(subscriberId);

    if (p == null) {
      throw MgwUtil.GatewayException(null, 201,
                                     "consumer does not exist: " + subscriberId);
    }

    RVSubscriber s = (RVSubscriber)m_subscribers.get(subscriberId);

    if (s == null) {
      throw MgwUtil.GatewayException(null, 201,
                                     "subscriber does not exist:" + subscriberId);
    }

    s.setOptions(p.getOptions());

    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "leaving updateSub.", 1,
                     COMPONENT);

  }


  /**
   * Ignores every event.
   */
  public void handleEvent(oracle.mgw.common.Event event) {

  }


  /**
   * Destroys the shared advisory dispatcher if there is one; unlike close, it leaves the link
   * count and the tibrv machinery untouched.
   */
  public static void destroy() {
    if (c_dispatcher != null)
      c_dispatcher.destroy();
    return;
  }


}
