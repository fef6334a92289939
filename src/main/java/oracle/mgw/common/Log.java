/*
 * Writes timestamped log, message and trace records to a file that is opened for appending,
 * keeping one process-wide instance in a static slot that createLogger, setLogger and
 * destroyLogger manage and getLogger returns. The constructor opens the file and loads an optional
 * resource bundle, so a LogException from it leaves no instance installed. Trace calls are
 * filtered either by one global level or by per-component levels and event masks, where each
 * component is one of 31 bits. Every accepted record ends in writeToFile, which prints a header
 * line and the message text, with any throwable expanded by exp2String. Once terminate has closed
 * the writer, later calls write nothing.
 */
package oracle.mgw.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//*****************************************************************************
//                               Class Log
//*****************************************************************************

/**
 * Class used to log messages and trace events to a file.
 * To retrieve a Log object to use, call static Log.getLogger(), which will
 * return the Log object previously created by createLogger() or installed
 * by setLogger().
 */
public class Log
{
   public static final int LOGGING_ONLY       = 0;
   public static final int NO_EVENTS          = 0x00000000;
   /**
    * Bits 0 through 30 are set, one for each slot in the per-component arrays, so the sign bit is
    * never a component.
    */
   public static final int ALL_COMPONENTS_MASK = 0x7FFFFFFF;
   public static final int MAX_COMPONENT_BITS = 31;

   /**
    * Shared instance returned by getLogger; it stays null until createLogger or setLogger stores
    * one.
    */
   private static Log s_logger = null;

   private String                m_product;       // product name
   private String                m_logFile;       // name of log file
   private PrintWriter           m_logWriter;     // log file writer object
   private ResourceBundle        m_bundle;        // message resource bundle
   private SimpleDateFormat      m_dateFormatter; // to format dates
   private ThrowableWrap         m_wrapper;       // translates throwables before they are traced

   /**
    * Global level used by the trace overloads that take no component; the per-component levels are
    * kept separately in m_componentLevels.
    */
   private int                   m_logLevel;
   /**
    * Indexed by bit number, so slot 2 holds the level for component mask 0x4.
    */
   private int[]                 m_componentLevels  = new int[MAX_COMPONENT_BITS];
   private int[]                 m_componentEvents  = new int[MAX_COMPONENT_BITS];

   public static void createLogger(String  product,
                                   String  logFile,
                                   int     logLevel,
                                   String  bundleName,
                                   ThrowableWrap wrap)
      throws LogException
   {
      // Only the first call builds a logger; while one is installed, later calls are ignored even
      // if they pass a different file or level.
      if (null == s_logger)
      {
         s_logger = new Log(product, logFile, logLevel, bundleName, wrap);
      }
   }

   public static void destroyLogger()
   {
      if (null != s_logger)
      {
         // The writer is closed before the slot is cleared, so code that still holds the old
         // reference gets silent no-ops from it rather than writes to a closed stream.
         s_logger.terminate();
         s_logger = null;
      }
   }

   public static Log getLogger()
   {
      return s_logger;
   }

    public static void setLogger(Log logger)
    {
        // The previous instance is replaced without being terminated, so its file stays open
        // unless the caller closes it.
        s_logger = logger;
    }
   
   /**
    * constructor
    * @param  product - product name
    * @param  logFile - name of log file where to write msgs, events, etc
    * @param  bundleName - name of resource bundle messages file for the 
    *                      product
    * @param  level - the logging level
    * @param  wrap - used to translate external throwables to internal throwables
    * @exception LogException - if unable to create or open the log file or to 
    *                           load the resource bundle.
    */
   public Log(String  product,
              String  logFile,
              int     level,
              String  bundleName,
              ThrowableWrap wrap)
      throws LogException
   {
      // Sets the global level and every component level to the same value; event masks stay zero
      // until setEventMask is called.
      setAllLogLevel(level);

      m_product     = product;
      m_logFile     = logFile;
      m_logWriter   = null;
      m_bundle      = null;
      m_wrapper     = wrap;

      FileOutputStream fout = null;
      try
      {
         // The second argument opens the file in append mode, so records from earlier runs are
         // kept.
         fout = new FileOutputStream(m_logFile, true);
         // Auto-flush is on, so each println in writeToFile reaches the file immediately.
         m_logWriter = new PrintWriter(fout, true);
      }
      catch (FileNotFoundException fnfex)
      {
         // Couldn't open the logging/tracing output file
         String excMsg = "Unable to open log file: " + m_logFile;
         throw new LogException(0, excMsg, fnfex);
      }

      if (null != bundleName)
      {
         try
         {
             m_bundle = ResourceBundle.getBundle(bundleName);
         }
         catch (MissingResourceException mrex)
         {
            // Couldn't load the resource bundle
            m_logWriter.close();
            String excMsg = "Unable to find resource bundle: " + bundleName;
            throw new LogException(0, excMsg, mrex);
         }
      }

      m_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   }

   /**
    * Get current MGA-wide logging level.
    */
   public int getLogLevel()
   {
      return m_logLevel;
   }

   /** 
    * Get logging level for a component or component set. For a set, the
    * logging level of the lowest component bit set is returned; 0 if no
    * bit is set.
    * Use this to determine if there is any point in generating a large
    * trace message.
    */
   public int getLogLevel(int component)
   {
      int bitNo = getLowestBitSet(component);
      // Example: component 0x0C has lowest bit 2, so the level stored in slot 2 is returned;
      // component 0 gives 0.
      return (-1 == bitNo ) ? 0 : m_componentLevels[bitNo];
   }

   public void setLogLevel(int logLevel)
   {
      m_logLevel = logLevel;
   }

   /** 
    * Get event mask for a component or component set. For a set, the
    * event mask of the lowest component bit set is returned; 0 if no
    * bit is set.
    */
   public int getEventMask(int component)
   {
      int bitNo = getLowestBitSet(component);
      return (-1 == bitNo ) ? 0 : m_componentEvents[bitNo];
   }

   public void setEventMask(int eventMask, int component)
   {
      // Each set bit in component gets the same mask; for example, component 0x5 updates slots 0
      // and 2 and leaves the others unchanged.
      for (int bit = 0; bit < MAX_COMPONENT_BITS; ++bit)
      {
         if (0 != (component & (1<<bit)))
         {
            m_componentEvents[bit] = eventMask;
         }
      }
   }

   public void setAllEventMask(int eventMask)
   {
      setEventMask(eventMask, ALL_COMPONENTS_MASK);
   }


   /**
    * Set logging level for one or more components.
    */
   public void setLogLevel(int logLevel, int component)
   {
      for (int bit = 0; bit < MAX_COMPONENT_BITS; ++bit)
      {
         if (0 != (component & (1<<bit)))
         {
            m_componentLevels[bit] = logLevel;
         }
      }
   }

   public void setAllLogLevel(int logLevel)
   {
      setLogLevel(logLevel);
      // Also resets every per-component level, discarding any levels set earlier for individual
      // components.
      setLogLevel(logLevel, ALL_COMPONENTS_MASK);
   }

   /**
    * @param level - logging level whose success is tested.
    */
   public boolean isLevel(int level)
   {
      // Lower numbers mean more important records: a record at level 2 passes when the global
      // level is 2 or higher.
      return (level <= m_logLevel);
   }

   /**
    * @param level - logging level whose success is tested.
    * @param component - bit mask of product components
    */
   public boolean isLevel(int level, int component)
   {
      return (level <= getLogLevel(component));
   }

   public boolean isEventLevel(int level, int component, int event)
   {
      // Both tests must pass: the component level must reach the requested level, and the event
      // bits must overlap the mask of the component's lowest set bit. For example, with mask 0x6,
      // event 0x2 passes and event 0x1 fails.
      return (level <= getLogLevel(component))
         && (0 != (event & getEventMask(component)));

   }

   /**
    * @param msgID     - the ID of a message. This methods uses the resource bundle 
    *                    to look up the message associated with the ID, then writes 
    *                    the message to the log file.
    */
   public void logMsg(String Id, int msgID)
   {
      // The message ID doubles as the record's code field, and the bundle text is written whatever
      // the trace level is set to.
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID));
   }

   /**
    * See Log.logMsg
    */
   public void logMsg(String Id, int msgID, String arg1)
   {
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID, arg1));
   }

   /**
    * See Log.logMsg.
    */
   public void logMsg(String Id, int msgID, String arg1, String arg2)
   {
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID, arg1, arg2));
   }

   /**
    * See Log.logMsg
    */
   public void logMsg(String Id, 
                      int msgID, 
                      String param1, 
                      String param2, 
                      String param3)
   {
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID, param1, param2, param3));
   }

   /**
    * See Log.logMsg
    */
   public void logMsg(String Id, 
                      int msgID, 
                      String param1, 
                      String param2, 
                      String param3,
                      String param4)
   {
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID, param1, 
                                                    param2, param3, param4));
   }

   /**
    * See Log.logMsg
    */
   public void logMsg(String Id, 
                      int msgID, 
                      String param1, 
                      String param2, 
                      String param3,
                      String param4,
                      String param5)
   {
      writeToFile(Id, String.valueOf(msgID), getMsg(msgID, param1, 
                                                    param2, param3, param4, param5));
   }

   /**
    * Puts the formatted bundle message first and the expanded throwable on the following lines,
    * all under one record header.
    */
   public void logMsgEx(String Id, 
                      int msgID,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

    public void logMsgEx(String Id, 
                      int msgID,
                      String param1,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID, param1)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

    public void logMsgEx(String Id, 
                      int msgID,
                      String param1,
                      String param2,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID, param1, param2)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

    public void logMsgEx(String Id, 
                      int msgID,
                      String param1,
                      String param2,
                      String param3,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID, param1, param2, param3)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

    public void logMsgEx(String Id, 
                      int msgID,
                      String param1,
                      String param2,
                      String param3,
                      String param4,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID, param1, param2, param3, param4)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

    public void logMsgEx(String Id, 
                      int msgID,
                      String param1,
                      String param2,
                      String param3,
                      String param4,
                      String param5,
                      Throwable ex)
   {
      StringBuffer sb = new StringBuffer(500);
      sb.append(getMsg(msgID, param1, param2, param3, param4, param5)).append("\n").append(exp2String(ex));

      writeToFile(Id, String.valueOf(msgID), sb.toString());
   }

   public void log(String Id, String msg)
   {
      // A null throwable skips the stack-trace expansion, so only the plain text is written.
      log(Id, msg, null);
   }

   public void log(String Id, String msg, Throwable ex)
   {
      if (null != ex)
      {
         StringBuffer sb = new StringBuffer(500);
         sb.append(msg).append("\n").append(exp2String(ex));
         msg = sb.toString();
      }

      writeToFile(Id, "LOG", msg);
   }

   public void exception(String Id, Throwable ex)
   {
      // Uses level LOGGING_ONLY and skips every level check, so exceptions are always recorded
      // while the writer is open.
      writeToFile(Id, "EXCEPTION", exp2String(ex), LOGGING_ONLY, true);
   }

   public void trace(String Id, 
                     String msg,
                     int traceLevel)
   {
      // These overloads test the single global level, not the per-component levels.
      if (isLevel(traceLevel))
      {
         doTrace(Id, msg, null, traceLevel);
      }
   }

   public void trace(String Id, 
                     String msg,
                     Throwable ex,
                     int traceLevel)
   {
      if (isLevel(traceLevel))
      {
         doTrace(Id, msg, ex, traceLevel);
      }
   }

   public void trace(String Id, 
                     String msg,
                     int level,
                     int component)
   {
      // The level of the component mask's lowest set bit decides whether the record is written;
      // event masks are not consulted here.
      if (isLevel(level, component))
      {
         doTrace(Id, msg, null, level);
      }
   }

    public void trace(String Id,
                     String msg,
                     String tinyId,
                     int level,
                     int component)
    {
        if (isLevel(level, component))
        {
            // The prefix is added only after the level check passes, so a filtered call builds no
            // string.
            doTrace(Id, appendPrefix(tinyId, msg), null, level);
        }   
    }

   public void trace(String Id, 
                     String msg,
                     Throwable ex,
                     int level,
                     int component)
   {
      if (isLevel(level, component))
      {
         doTrace(Id, msg, ex, level);
      }
   }

    public void trace(String Id,
                     String msg,
                     String tinyId,
                     Throwable ex,
                     int level,
                     int component)
   {
       if (isLevel(level, component))
       {
           doTrace(Id, appendPrefix(tinyId, msg), ex, level);
       }
   }

   protected void doTrace(String Id, 
                          String msg,
                          Throwable ex,
                          int traceLevel)
   {
      if (null != ex)
      {
         StringBuffer sb = new StringBuffer(500);
         sb.append(msg).append("\n").append(exp2String(ex));
         msg = sb.toString();
      }

      // The trace level is recorded in the header, so the file shows which level let each record
      // through.
      writeToFile(Id, "TRACE", msg, traceLevel, true);
   }

   public String getMsg(int id)
   {
      String msg = null;

      if (null != m_bundle)
      {
         try
         {
            // Bundle keys are the decimal text of the ID. A missing key or an absent bundle yields
            // null, which StringBuffer.append later writes as the text "null".
            msg = m_bundle.getString(String.valueOf(id));
         }
         catch (MissingResourceException mrex)
         {
         }
      }

      return msg;
   }

   public String getMsg(int id, String param1)
   {
      String msg = getMsg(id);
      if (null != msg)
      {
         // MessageFormat replaces {0} with param1. A null pattern is never formatted, so a lookup
         // miss stays null rather than throwing.
         msg = MessageFormat.format(msg, param1);
      }

      return msg;
   }

   public String getMsg(int id, String param1, String param2)
   {
      String msg = getMsg(id);
      if (null != msg)
      {
         msg = MessageFormat.format(msg, param1, param2);
      }
      return msg;
   }

   public String getMsg(int id, String param1, String param2, String param3)
   {
      String msg = getMsg(id);
      if (null != msg)
      {
         msg = MessageFormat.format(msg, param1, param2, param3);
      }

      return msg;
   }

   public String getMsg(int id, String param1, String param2, 
                     String param3, String param4)
   {
      String msg = getMsg(id);
      if (null != msg)
      {
         msg = MessageFormat.format(msg, param1, param2, param3, param4);
      }

      return msg;
   }

   public String getMsg(int id, String param1, String param2, 
                     String param3, String param4, String param5)
   {
      String msg = getMsg(id);
      if (null != msg)
      {
         msg = MessageFormat.format(msg, param1, param2, param3, param4, param5);
      }
      return msg;
   }

   public void terminate()
   {
      if (null != m_logWriter)
      {
         m_logWriter.close();
         m_logWriter = null;
      }
   }

   protected void writeToFile(String id, 
                              String msgCode,
                              String msg)
   {
      writeToFile(id, msgCode, msg, LOGGING_ONLY, true);
   }

   protected void writeToFile(String  id,
                              String  msgCode, 
                              String  msg, 
                              int     traceLevel, 
                              boolean  showThread)
   {
      // Nothing is written, and no exception is thrown, once the
      // writer has been closed.

      StringBuffer sb = new StringBuffer(500);

      // Checked after the buffer is allocated but before any formatting, so a closed logger does
      // no date work.
      if (null == m_logWriter) return;

      String datestr;
      // SimpleDateFormat keeps internal state while formatting, so calls from several threads are
      // serialized on the shared formatter.
      synchronized (m_dateFormatter)
      {
         datestr = m_dateFormatter.format(new Date(System.currentTimeMillis()));
      }
      // The header reads ">>", date, product, id, level, code and, if requested, the thread name,
      // separated by two spaces; the message begins on the next line.
      sb.append(">>")
        .append(datestr).append("  ")
        .append(m_product).append("  ")
        .append(id).append("  ")
        .append(traceLevel).append("  ")
        .append(msgCode);
      if (showThread) sb.append("  ").append(Thread.currentThread().getName());
      sb.append("\n")
        .append(msg);
      
      m_logWriter.println(sb.toString());
   }

   protected String exp2String(Throwable exp) 
   {
      StringWriter stringWriter    = null;
      PrintWriter  printWriter     = null;
      String       stackTraceStr   = null;
      Throwable    throwableToTrace = null;

      if (exp == null)
      {
         stackTraceStr = "null throwable"; 
      } 
      else 
      {
         throwableToTrace = exp;
         if (null != m_wrapper)
         {
            // The wrapper can substitute another throwable, and what follows formats the
            // substitute rather than the original.
            throwableToTrace = m_wrapper.wrapThrowable(exp);
         }

         if (throwableToTrace instanceof LinkedException)
         {
            // A LinkedException supplies its own text covering the whole linked chain instead of a
            // single printStackTrace.
            stackTraceStr = ((LinkedException)throwableToTrace).getAllStackTracesString();
         } 
         else 
         {
            stringWriter  = new StringWriter();
            printWriter   = new PrintWriter(stringWriter);
            throwableToTrace.printStackTrace(printWriter);

            stackTraceStr = stringWriter.toString();
            printWriter.close();
         }
      }
      return stackTraceStr;
   }

    public static int getLowestBitSet(int bitSet)
    {
        int  ret  = -1;

        if (0 != bitSet)
        {

            // Only bits 0 to 30 are scanned, so a value whose only set bit is bit 31 returns -1,
            // just as 0 does. Example: 0x18 returns 3.
            for (int bitNo = 0; bitNo < MAX_COMPONENT_BITS; ++bitNo)
            {
                if ( (bitSet & (1<<bitNo)) != 0)
                {
                    ret  = bitNo;
                    break;
                }
            }
        }
        return ret;
    }

    @Override()
   protected void finalize() 
   {
      terminate();
   }

   /**
    * Produces "[prefix] msg", for example "[q1] sent"; a null prefix returns msg unchanged.
    */
   protected String appendPrefix(String prefix, String msg)
   {
      if (prefix != null)
      {
         StringBuffer sb = new StringBuffer(500);
         sb.append("[").append(prefix).append("] ").append(msg);
         return sb.toString();
      }
      return msg;
   }

}  // class Log
