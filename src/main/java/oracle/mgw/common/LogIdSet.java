/*
 * Holds an identity string and its producer, consumer and browser IDs, plus a reference count that
 * callers raise and lower as users of the set come and go.
 */
package oracle.mgw.common;

//*****************************************************************************
// class LogIdSet
//   Client sets for logging identity pools

public class LogIdSet
{
   private String   m_id;
   private String   m_producerId;
   private String   m_consumerId;
   private String   m_browserId;
   private int      m_refCount;

   public LogIdSet(String id, String producerId, String consumerId, String browserId)
   {
      m_id          = id;
      m_producerId  = producerId;
      m_consumerId  = consumerId;
      m_browserId   = browserId;
      m_refCount    = 0;
   }

   public String getId() { return m_id; }
   public String getProducerId() { return m_producerId; }
   public String getConsumerId() { return m_consumerId; }
   public String getBrowserId() { return m_browserId; }

   public synchronized int incRefCount() 
   { 
      // Returns the count after the increment, so the first caller sees 1.
      return ++m_refCount;
   }

   public synchronized int decRefCount() 
   { 
      // Never goes below zero: calling it when the count is already 0 leaves 0 and returns 0, so a
      // caller can treat a return of 0 as meaning no users remain.
      if (m_refCount > 0) --m_refCount;
      return m_refCount;
   }

   public int getRefCount()
   { 
      return m_refCount;
   }

   /**
    * Builds a one-line description of the IDs and current count for trace output.
    */
   public String toTraceString()
   {
      return new StringBuffer(200)
                   .append("setId=").append(m_id)
                   .append(", prodId=").append(m_producerId)
                   .append(", consId=").append(m_consumerId)
                   .append(", browId=").append(m_browserId)
                   .append(", refCount=").append(m_refCount)
                   .toString();
   }
}
