// Stand-in for com.ibm.mq.MQSecurityExit: the type that a user-named security exit class is cast to
// before it goes into the connection properties. The stand-in queue manager calls no exits.
package com.ibm.mq;

public interface MQSecurityExit
{
}
