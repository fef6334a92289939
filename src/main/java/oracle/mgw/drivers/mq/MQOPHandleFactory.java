/*
 * Creates MQOPHandle connections from one queue manager name, property table, CCDT string and id
 * fixed at construction, and gives every handle the configured idle timeout. The CCDT string is
 * parsed into a URL on the first create and cached. A malformed string fails that create with
 * GatewayException 806, and because nothing is cached on failure, later creates try again.
 */
package oracle.mgw.drivers.mq;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.OPHandlePool;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.PooledOPHandleFactory;

/**
 * Factory used to create Data Provider connections
 * 
 */
public class MQOPHandleFactory implements PooledOPHandleFactory 
{
   private String m_id;
   private String m_qmgr;
   private Hashtable m_connProps;
   private String m_ccdt;
   private URL    m_ccdtURL;


   public MQOPHandleFactory(String qmgr,
                            Hashtable connProps,
                            String ccdt,
                            String id) 
   {
      m_qmgr = qmgr;
      m_connProps = connProps;
      m_ccdt = ccdt;
      m_id = id;
   }


   @Override
   public PooledOPHandle createOPHandle() throws GatewayException 
   {
      MQOPHandle opHandle =
         new MQOPHandle(m_qmgr, m_connProps, ccdtURL(), m_id, null);
      opHandle.setIdleTimeout(MgwConstants.connIdleTimeout());
      return opHandle;
   }


   @Override
   public PooledOPHandle createOPHandle(OPHandlePool pool) throws GatewayException 
   {
      MQOPHandle opHandle =
         new MQOPHandle(m_qmgr, m_connProps, ccdtURL(), m_id, pool);
      opHandle.setIdleTimeout(MgwConstants.connIdleTimeout());
      return opHandle;
   }


   /**
    * A null CCDT string returns null, so handles connect without a URL. The check outside the lock
    * avoids synchronizing once the URL is cached.
    */
   private URL ccdtURL() throws GatewayException
   {
      if (null != m_ccdt && null == m_ccdtURL)
         createCcdtURL(m_ccdt);
      return m_ccdtURL;
   }


   private synchronized void createCcdtURL(String ccdt) throws GatewayException
   {
      // Re-tested under the lock so that two threads racing on the first create parse the string
      // only once.
      if (null == m_ccdtURL) 
      {
         try {
            m_ccdtURL = new URL(ccdt);
         }
         catch (MalformedURLException e) {
            throw MgwUtil.GatewayException(e, 806, ccdt);
         }
      }
   }
}
