/*
 * Wraps one queue manager connection for the MQ driver: it is opened when the handle is
 * constructed and released by close. The static setConnectionProps turns link parameters into the
 * property table the constructor receives. That table uses client transport with host, channel,
 * port, exits and SSL settings when a host is configured, and bindings transport otherwise. commit
 * and rollback pass to the queue manager's commit and backout, converting MQException into
 * GatewayException. close marks the handle closed, backs out pending work, destroys every producer
 * and consumer in the inherited maps, and only then disconnects.
 */
package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQReceiveExit;
import com.ibm.mq.MQSecurityExit;
import com.ibm.mq.MQSendExit;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.OPHandlePool;

/**
 * Object used to represent a Data Provider (QueueManager) connection
 * 
 */
public class MQOPHandle extends BaseOPHandle
{
   private MQQueueManager m_qmgr;
   private String m_qmgrName;

   /**
    * Connects at once. If the connection fails, the MQException becomes GatewayException 800
    * carrying the queue manager name, and no handle is returned.
    */
   MQOPHandle(String qmgrName, Hashtable connectionProps, URL ccdtURL, String id, OPHandlePool pool) 
      throws GatewayException 
   {
      super(new Trace(MgwLog.getMgwLogger(), MQLink.COMPONENT, "MQD", id), id, pool);
      try
      {
         if (getTracer().isEventLevel(0, 4))
            getTracer().trace("Creating MQOPHandle: " + toString(), 0);
         if (connectionProps != null && getTracer().isEventLevel(1, 4))
            getTracer().trace(getFacility(),
               "MQOPHandle -- QMGR = " + qmgrName + ", channel = " + connectionProps.get("channel") +
               ", port = " + connectionProps.get("port")    + ", userID = " + connectionProps.get("userID"),
               1);

         m_qmgrName = qmgrName;
         // Pass a copy of the connection properties to the queue manager
         Hashtable clonedProps = null;
         if (null != connectionProps) {
            // The factory hands the same table to every handle it creates, so each queue manager
            // gets its own shallow copy; keys and values, including any exit objects, are still
            // shared.
            clonedProps = (Hashtable)connectionProps.clone();
         }

         // With a CCDT URL the channel definition can come from the URL, which is how a client
         // link with no channel property still connects.
         if (null == ccdtURL)
         {
            m_qmgr = new MQQueueManager(qmgrName, clonedProps);
         }
         else 
         {
            m_qmgr = new MQQueueManager(qmgrName, clonedProps, ccdtURL);
         }
      }
      catch (MQException e)
      {
         throw MgwUtil.GatewayException(e, 800, qmgrName);
      }
   }


   MQQueueManager getQueueManager()
   {
      return m_qmgr;
   }


   @Override
   protected void destroyConsumer(MsgConsumer consumer) throws GatewayException
   {
      ((MQMsgConsumer)consumer).destroy();
   }


   @Override
   protected void destroyProducer(MsgProducer producer) throws GatewayException
   {
      ((MQMsgProducer)producer).destroy();
   }


   @Override
   public void commit() throws GatewayException
   {
      try
      {
         m_qmgr.commit();
      }
      catch (MQException e)
      {
         throw MgwUtil.GatewayException(e, 215);
      }
   }


   @Override
   public void rollback() throws GatewayException
   {
      try
      {
         m_qmgr.backout();
      }
      catch (MQException e)
      {
         throw MgwUtil.GatewayException(e, 216);
      }
   }


   @Override
   public void close() throws GatewayException
   {
      if (getTracer().isEventLevel(0, 4))
         getTracer().trace("Closing MQOPHandle: " + toString(), 0);

      // The closed state is recorded before any teardown, so it holds even if the disconnect below
      // throws.
      setClosed();
      try
      {
         // Pending work is backed out before its producers and consumers are destroyed; a failure
         // is only logged, so teardown goes on.
         rollback();
      }
      catch (GatewayException e)
      {
         if (getLogger() != null)
            getLogger().exception(getFacility(), e);
      }
      try
      {
         // Each entry is removed as it is destroyed, leaving the maps empty. An exception from one
         // destroy skips the rest of both loops and is only logged.
         Enumeration enumeration = m_producers.keys();
         while (enumeration.hasMoreElements())
            ((MQMsgProducer)m_producers.remove(enumeration.nextElement())).destroy();

         enumeration = m_consumers.keys();
         while (enumeration.hasMoreElements())
            ((MQMsgConsumer)m_consumers.remove(enumeration.nextElement())).destroy();
      }
      catch (GatewayException e)
      {
         if (getLogger() != null)
            getLogger().exception(getFacility(), e);
      }
      // A disconnect failure is thrown as GatewayException 801 with the queue manager name. By
      // then the handle is already closed and emptied, and the closing trace is skipped.
      if (isConnected())
      {
         try
         {
            m_qmgr.disconnect();
         }
         catch (MQException e)
         {
            throw MgwUtil.GatewayException(e, 801, m_qmgrName);
         }
      }
      if (getTracer().isEventLevel(1, 4))
         getTracer().trace("Closed MQOPHandle: " + toString(), 1);
   }


   @Override
   public boolean isConnected()
   {
      return m_qmgr.isConnected();
   }


   /**
    * All reads of linkFactory happen under the caller's lock, giving one consistent set of values
    * against code that changes them under the same lock. Example: host set, channel null and CCDT
    * URL set gives a client table with no channel key, port 1414 and CCSID 819. Host set with
    * neither channel nor CCDT URL throws 802.
    */
   static Hashtable setConnectionProps(MQLinkParamsNFactory linkFactory, Object lockStatic) 
      throws GatewayException
   {
      Hashtable props = new Hashtable(12);
      // Disable MQException logging
      MQException.log = null;
      String port = null;
      String user = null;
      String password = null; 
      synchronized (lockStatic)
      {
         if (linkFactory.getHost() != null)
         {
            props.put("transport", "MQSeries Client");
            props.put("hostname", linkFactory.getHost());
            if (linkFactory.getChannel() != null)
               props.put("channel", linkFactory.getChannel());
            else if (null == linkFactory.getCcdtUrl())
               throw MgwUtil.GatewayException(null, 802);
            if (linkFactory.getPort() != null)
               props.put("port", linkFactory.getPort());
            else
               props.put("port", new Integer(1414));
            if (linkFactory.getUser() != null)
               props.put("userID", linkFactory.getUser());
            if (linkFactory.getPassword() != null)
               props.put("password", linkFactory.getPassword());
            if (linkFactory.getCcsid() != null)
               props.put("CCSID", linkFactory.getCcsid());
            else
               props.put("CCSID", new Integer(819));
            // Exit names are turned into instances by MgwUtil.getObjInstance and cast to the exit
            // interface, so a class that does not implement it fails with ClassCastException.
            if (linkFactory.getSendExit() != null)
               props.put("sendExit", (MQSendExit)MgwUtil.getObjInstance(linkFactory.getSendExit()));
            if (linkFactory.getReceiveExit() != null)
               props.put("receiveExit", (MQReceiveExit)MgwUtil.getObjInstance(linkFactory.getReceiveExit()));
            if (linkFactory.getSecurityExit() != null)
               props.put("securityExit", (MQSecurityExit)MgwUtil.getObjInstance(linkFactory.getSecurityExit()));
            if (null != linkFactory.getSslCipherSuite())
               props.put("SSL Cipher Suite", linkFactory.getSslCipherSuite());
            if (null != linkFactory.getSslPeerName())
               props.put("SSL Peer Name", linkFactory.getSslPeerName());
            if (null != linkFactory.getSslResetCount())
               props.put("KeyResetCount", linkFactory.getSslResetCount());
            if (null != linkFactory.getSslFipsRequired())
               props.put("SSL Fips Required", linkFactory.getSslFipsRequired());
         }
         else
            props.put("transport", "MQSeries Bindings");
      }
      return props;
   }


   /**
    * Writes a header and then one line per producer key, indented by two spaces, at the given
    * level; dumpConsumers does the same for consumers.
    */
   void dumpProducers(int level)
   {
      getLogger().trace(getFacility(), "Producers: ", getId(), level, getComponent());
      Enumeration enumeration = m_producers.keys();
      while (enumeration.hasMoreElements())
      {
         getLogger().trace(getFacility(),
            "  " + enumeration.nextElement().toString(), getId(), level, getComponent());
      }
   }


   void dumpConsumers(int level)
   {
      getLogger().trace(getFacility(), "Consumers: ", getId(), level, getComponent());
      Enumeration enumeration = m_consumers.keys();
      while (enumeration.hasMoreElements())
      {
         getLogger().trace(getFacility(),
            "  " + enumeration.nextElement().toString(), getId(), level, getComponent());
      }
   }
}
