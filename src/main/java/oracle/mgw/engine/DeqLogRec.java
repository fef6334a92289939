/*
 * Represents a dequeue log record: the base LogRec fields plus a list of message ids, each flagged
 * persistent or not. toLogMessage writes the record through toBytes into an in-memory stream and
 * wraps the bytes, together with logguid, in a LogMessage. toString renders the same data as text.
 */
package oracle.mgw.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

class DeqLogRec extends LogRec
{
  // Declaration(s)
  protected int   msgCount;
  protected MessageID[]  msgids;
  protected boolean[]    isPers;

  //  Constructor
  //
  protected DeqLogRec( String pid, String guid, long seqNo, int deqCount,
                       MessageID[] deqids, boolean[] isPers, int logtype )
  {
    super(pid, guid, seqNo);
    this.msgCount = deqCount;
    // Copies the first deqCount entries into new arrays, so deqids and isPers must each hold at
    // least that many elements. Later changes to the caller's arrays do not reach the record,
    // though the MessageID objects are shared.
    this.msgids = new MessageID[this.msgCount];
    this.isPers = new boolean[this.msgCount]; 
    for (int i=0; i<this.msgCount; i++ ) {
      this.msgids[i] = deqids[i];
      this.isPers[i] = isPers[i];
    }
    this.logtype = logtype;
  }

  //  toLogMessage
  //
  protected LogMessage toLogMessage( )
    throws GatewayException
  {
    try {
      ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bytestream);
  
      toBytes(stream);
  
      stream.flush();
      return new LogMessage(bytestream.toByteArray(),logguid);
    } catch ( IOException e) {
      throw MgwUtil.GatewayException( e, 200, 
                                      "fails to covert a dequeue log record to bytes." );
    }
  }

  //  toBytes
  //
  protected void toBytes(DataOutputStream stream)
    throws IOException
  {
    super.toBytes(stream);

    // After the base fields come logtype, the count, then for each message a length-prefixed id
    // byte array and a boolean. Two 16-byte ids add 4+4+2*(4+16+1) = 50 bytes.
    stream.writeInt(logtype);
    stream.writeInt(msgCount);
    for (int i=0; i<msgCount; i++) 
    {
      stream.writeInt(msgids[i].getIDAsBytes().length);
      stream.write(msgids[i].getIDAsBytes());
      stream.writeBoolean(isPers[i]);
    }
  }

  public String toString()
  {
    String txt = super.toString()+
                 "      NumMsgs="+msgCount+"\n";
    for (int i=0; i<msgCount; i++) {
      txt += "      "+msgids[i].getIDAsString()+"  "+isPers[i]+"\n";
    }
    return txt;
  }
}
