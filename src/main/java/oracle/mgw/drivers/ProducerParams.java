/*
 * Producer settings that add a log-producer flag to the shared consumer/producer parameters. A
 * constant 0 is passed as the superclass's last constructor argument. toTraceString renders the
 * settings as multi-line text for tracing.
 */
package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

public class ProducerParams
  extends ConsumerProducerParams
{
  //############################# MEMBER VARIABLES ################################

  protected boolean m_isLogProducer;
  
  //############################# CONSTRUCTOR ################################

  public ProducerParams(String id, 
                        DestData destData, 
                        String transform, 
                        boolean logProducer,
                        Hashtable properties)
  {
    // The id, destination, transform and properties table go to the superclass together with a
    // fixed 0.
    super(id, destData, transform, properties, 0);
    m_isLogProducer = logProducer;
  }

  //############################# GETTER/SETTER ################################

  public boolean isLogProducer()
  {
    return m_isLogProducer;
  }
//############################# VALIDATION/UTIL METHODS ################################
  
  @Override
  public int alterParamsCheck(Hashtable properties)
  {
    // Adds no producer-specific checks; the superclass result is returned unchanged.
    return super.alterParamsCheck(properties);
  }

  /**
   * The id, log flag, native destination name, topic and transactional flags, and transform (run
   * through MgwUtil.nvl_empty) are always listed.
   */
  public String toTraceString()
  {
    DestData destData = getDestination();
    StringBuffer paramString = new StringBuffer(500)
                                  .append("object: ").append(this)
                                  .append("\n producerId  : ").append(getId())
                                  .append("\n logProducer : ").append(isLogProducer())
                                  .append("\n destination : ").append(destData.getDestParams().getNativeName())
                                  .append("\n isTopic     : ").append(destData.isTopic())
                                  .append("\n isTx        : ").append(destData.isTransactional())
                                  .append("\n transform   : ").append(MgwUtil.nvl_empty(getTransformation()));

    // The three flag lines below are added only when their flag is true, so their presence alone
    // shows the flag is set.
    if(isExceptionMsgHandler())
    {
      paramString.append("\n excMsgHndlr : ").append(isExceptionMsgHandler());
    }

    if(testBadMsgs())
    {
      paramString.append("\n testBadMsgs : ").append(testBadMsgs());
    }
    if(checkBadMsgs())
    {
      paramString.append("\n checkBadMsgs: ").append(checkBadMsgs());
    }
    return paramString.toString();
  }
}
