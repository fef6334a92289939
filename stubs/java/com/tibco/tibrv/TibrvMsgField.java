// Stand-in for com.tibco.tibrv.TibrvMsgField: one field of a Rendezvous message, with its name,
// id, wire type code and value.
package com.tibco.tibrv;

public class TibrvMsgField
{
  public String name;
  public Object data;
  public short type;
  public int id;

  public TibrvMsgField(String name, Object data, short type, int id)
  {
    this.name = name;
    this.data = data;
    this.type = type;
    this.id = id;
  }
}
