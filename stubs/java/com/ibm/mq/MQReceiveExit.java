// Stand-in for com.ibm.mq.MQReceiveExit: the type that a user-named receive exit class is cast to
// before it goes into the connection properties. The stand-in queue manager calls no exits.
package com.ibm.mq;

public interface MQReceiveExit
{
}
