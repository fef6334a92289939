/*
 * Declares what the propagation engine needs from one messaging link, with no implementation here.
 * Destinations are registered from DestParams and come back as DestData, which registerConsumer,
 * registerProducer and the exception-queue calls then take, while consumers and producers are
 * named by string ids. Work runs on an OPHandle from startOperation or startLogOperation:
 * getConsumer and getProducer pair a registered id with that handle, send and receive move
 * messages through the producer and consumer they return, and commit or rollback take the handle
 * back. Log sets, message counts, subscriptions and parameter changes go through the remaining
 * calls.
 */
package oracle.mgw.common;

import java.util.Hashtable;

/**
 * A messaging link: the connection of the gateway to one messaging system, through which the
 * propagation engine registers destinations, consumers and producers and moves messages.
 */
public interface MsgLink
{
  public MsgLinkParamsNFactory getLinkParamsNFactory();

  public void alterLinkParams(MsgLinkParamsNFactory linkParams);

  public void close();

  public void handleEvent(Event event);

  /**
   * @return 0 when the link keeps no log records, else the kind of logging it supports
   */
  public int loggingSupport();

  public LogIdSet registerLogSet(int whichLog, String subName, String jobId)
    throws GatewayException;

  public void unregisterLogSet(LogIdSet logIdSet);

  public MessageID makeMessageID(byte[] msgid)
    throws GatewayException;

  public int getMsgCount(String consumerId)
    throws GatewayException;

  public DestData registerDestination(DestParams destParams)
    throws GatewayException;

  public void unregisterDestination(DestData dest);

  /**
   * Unlike registerDestination, this declares no checked exception, and its extra properties come
   * as a raw Hashtable.
   */
  public void registerConsumer(String id, DestData dest, String subName, String selector,
                               String transformation, boolean browse, Hashtable props);

  public void alterConsumer(String id, String selector, String transformation, Hashtable props);

  public void unregisterConsumer(String id);

  public void registerProducer(String id, DestData dest, String transformation, Hashtable props);

  public void alterProducer(String id, String transformation, Hashtable props);

  public void unregisterProducer(String id);

  public OPHandle startOperation()
    throws GatewayException;

  public OPHandle startLogOperation()
    throws GatewayException;

  public void commit(OPHandle opHandle)
    throws GatewayException, FatalException;

  public void rollback(OPHandle opHandle)
    throws GatewayException, FatalException;

  public MsgConsumer getConsumer(String id, OPHandle opHandle)
    throws GatewayException;

  public MsgProducer getProducer(String id, OPHandle opHandle)
    throws GatewayException;

  public MessageID send(Message msg, MsgProducer producer)
    throws MessageException, GatewayException;

  public Message receive(MsgConsumer consumer)
    throws MessageException, GatewayException, FatalException;

  /**
   * Overload of receive that also takes a MessageID, such as one that makeMessageID built from
   * bytes.
   */
  public Message receive(MsgConsumer consumer, MessageID msgId)
    throws MessageException, GatewayException, FatalException;

  public boolean removeMsg(OPHandle opHandle, String consumerId, MessageID msgId)
    throws GatewayException, FatalException;

  /**
   * Unlike sendToExceptionQueue, which is handed a whole Message, this call names the message by
   * consumer id and MessageID on the operation handle, and returns a MessageID.
   */
  public MessageID moveToExceptionQueue(OPHandle opHandle, String consumerId, DestData excQ,
                                        MessageID msgId)
    throws GatewayException, FatalException;

  public MessageID sendToExceptionQueue(OPHandle opHandle, DestData excQ, Message msg)
    throws GatewayException, FatalException;

  public void subscribe(String id)
    throws GatewayException;

  public void unsubscribe(String id)
    throws GatewayException;

  public void updateSub(String id)
    throws GatewayException;
}
