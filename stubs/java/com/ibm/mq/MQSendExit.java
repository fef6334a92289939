// Stand-in for com.ibm.mq.MQSendExit: the type that a user-named send exit class is cast to
// before it goes into the connection properties. The stand-in queue manager calls no exits.
package com.ibm.mq;

public interface MQSendExit
{
}
