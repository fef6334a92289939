/*
 * Holds an enqueue log record: the base log fields plus a count of processed messages and a
 * growing array of message IDs, and serializes it into a LogMessage tagged with the record's guid.
 * The constructor copies the given IDs, incExMsgsCount appends one more, and toLogMessage marshals
 * everything through toBytes.
 */
package oracle.mgw.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

class EnqLogRec extends LogRec {

  protected int numMsgEnqed; //# of msgs enqueued + # of msgs discarded
  protected int msgidCount;
  protected MessageID msgids[]; //msgid array for exceptions 
  
  //create an enqueue log record
  protected EnqLogRec(String pid, String guid, long seqNo, 
                      int numMsgEnqed, int msgidCount, MessageID[] msgs, int logType) {
    super(pid, guid, seqNo);
    this.numMsgEnqed = numMsgEnqed;
    this.msgidCount = msgidCount;
    // Copies only the first msgidCount entries, so msgs must hold at least that many.
    msgids = new MessageID[msgidCount];
    for (int i=0; i<this.msgidCount; ++i) {
      msgids[i] = msgs[i];
    }
    logtype = logType;
  }
  
  // convert to LogMessage
  protected LogMessage toLogMessage() throws GatewayException {
    try {
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      DataOutputStream das = new DataOutputStream(bao);
      toBytes(das);
      das.flush();
      // The whole stream is flushed first so that the byte array holds every field written by
      // toBytes.
      return new LogMessage(bao.toByteArray(), logguid);
    } catch (IOException e) {
      throw MgwUtil.GatewayException(e, 200, 
          "fails to covert an enqueue log record to bytes."); 
    }    
  }
  
  // marshall the enqueue record to data output stream
  protected void toBytes(DataOutputStream das) throws IOException {
    // Layout: base fields, then logtype, then the ID count, then each ID as a length-prefixed byte
    // block; numMsgEnqed is not written.
    super.toBytes(das);
    das.writeInt(logtype);
    das.writeInt(msgidCount);
    for (int i=0; i<msgidCount; ++i) {
      das.writeInt(msgids[i].getIDAsBytes().length);
      das.write(msgids[i].getIDAsBytes());
    }
  }
  
  // increment processed message count
  protected void incProcessedCount() {
    numMsgEnqed++;
  }
  
  protected void incExMsgsCount(MessageID mid) {
    msgidCount++;
    
    // Grows the array by exactly one per call: with 2 IDs, the count becomes 3, the old 2 are
    // copied and mid lands at index 2.
    MessageID[] tmp = msgids;
    msgids = new MessageID[msgidCount];
    for (int i=0; i<msgidCount-1; ++i) {
      msgids[i] = tmp[i];
    }
    msgids[msgidCount-1] = mid;
  }

  public String toString() {
    String ans = super.toString() + 
      "      NumMsgEnqed="+numMsgEnqed+"      NumExqMsgs="+msgidCount + "\n";
    for (int i=0; i<msgidCount; ++i) {
      ans += "      " + msgids[i].getIDAsString() + "\n";
    }
    return ans;
  }

}
