package oracle.mgw.admin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.admin.sqlj.MgwNotifElementList;
import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.Trace;

public class AdminUtil {
	/**
	 * Hashtable cannot hold null values, so an attribute whose value is null is stored as this
	 * marker; every getter below maps it back to null, and addPropToHash leaves it out of the
	 * grouped tables.
	 */
	private static final Object NULL_OBJECT = new Object();
	private static final String CLASSNAME = "AdminUtil";
	private static final String BASE_OCI_CONN_STRING = "jdbc:oracle:oci:@";
	private static final String BASE_THIN_CONN_STRING = "jdbc:oracle:thin:@";
	
	/**
	 * Synchronized on the class, so only one decrypt call runs at a time across all connections.
	 * Any SQLException is rethrown as message 607.
	 */
	protected static synchronized String  decrypt(Connection con, byte[] data) 
			throws MgwAdminException {
		String sql = "begin ? := sys.mgwi_crypto.decrypt_str_11g(?); end;";
		OracleCallableStatement stmt = null;
		
		try {
			stmt = (OracleCallableStatement)con.prepareCall(sql);
			stmt.registerOutParameter(1, Types.VARCHAR);
			stmt.setBytes(2, data);
			stmt.execute();
			return stmt.getString(1);
		} catch (SQLException e) {
			throw new MgwAdminException(607, 
					"1:" + MgwLog.getMgwLogger().getMsg(607), e);
		} finally {
			try {
			  if (stmt != null) {
				  stmt.close();
			  }
			  stmt = null;
			} catch (SQLException e) {} // can't do anything if close fails
		}
	}

	protected static String getConnectionString(DBParams dbParams) 
	  throws MgwAdminException {
		
	  String retval = null;

	  if (dbParams == null) {
		  throw new MgwAdminException(201, "DBParams is null");
		}
	  if (dbParams.getConnType() == DBParams.CONN_TYPE_THIN) {
			retval =  BASE_THIN_CONN_STRING;
		} else if (dbParams.getConnType() == DBParams.CONN_TYPE_OCI) {
			retval =  BASE_OCI_CONN_STRING;
		} else {
			retval =  BASE_OCI_CONN_STRING;
		}
		if (dbParams.getDatabase() != null) {
			retval = retval +  dbParams.getDatabase();
		}
	
	  return retval;
	}

	protected static synchronized Connection getJdbcConnection(DBParams dbParams) 
    throws SQLException, MgwAdminException {
		Connection con = null;
		String connStr = getConnectionString(dbParams);
  
    OracleDataSource ds = new OracleDataSource();
    ds.setURL(connStr);

    // Auto-commit is turned off, so callers must commit or roll back themselves. If that call
    // fails, the new connection is closed before the exception is rethrown, so no open connection
    // is left behind.
    con = ds.getConnection(dbParams.getUserName(), dbParams.getPassword());
    try {
      con.setAutoCommit(false);
    } catch (SQLException e) {
      try {
        con.close();
      } catch (SQLException ee) {}
      
      throw e;
    }

    return con;
	}

	/**
   * Primes a connection by constructing a test notification message in the
   * database and reading it back.
   *  
   * @param con
   * @param tracer
   * @throws SQLException
   */
  protected static void primeConnection(Connection con, Trace tracer) 
    throws SQLException, MgwAdminException {
    // The start time is taken only when level 2 tracing is on. The same check at the end guards
    // the subtraction, so the elapsed time is valid only in that case.
    long etime = 0;
    if (tracer.isLevel(2)) {
      etime = System.currentTimeMillis();
      tracer.trace("priming connection", "AdminUtil", 2);
    }
    OracleCallableStatement stmt = null;
    String sql = "declare" +
                 "   msg_elems    sys.mgw_notif_element_list;" +
                 "begin"+
                 "  msg_elems := sys.mgw_notif_element_list(" +
                 "    sys.mgw_notif_element.construct_str('test_element','test_value'));"+
                 "  ? := SYS.MGW_NOTIF_MSG.construct(1, null, msg_elems);"+
                 "end;";


    try {
      stmt = (OracleCallableStatement)con.prepareCall(sql);
      // The out-parameter type name must match the SQL object type built in the block, or the read
      // into MgwNotifMsg fails.
      stmt.registerOutParameter(1, Types.STRUCT, "SYS.MGW_NOTIF_MSG");
      stmt.execute();
      MgwNotifMsg msg = (MgwNotifMsg)stmt.getORAData(1, MgwNotifMsg.getORADataFactory());
      // Commit is needed because getJdbcConnection turns auto-commit off.
      con.commit();
      // Read an attribute of the returned message.
      msg.getAction();
    } catch (SQLException e) {
      throw new MgwAdminException(243, tracer.getLogger().getMsg(243, 
          String.valueOf(e.getErrorCode())), e);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        stmt = null;
      } catch (SQLException se) {} // can't do anything if close fails
    }
    
    if (tracer.isLevel(2)) {
      etime = System.currentTimeMillis() - etime;
      tracer.trace("done priming connection. Op time = " + etime, "AdminUtil", 2);
    }
  }

	/**
	 * Returns null when the message has no element list. A null element array, a null name, a null
	 * type or an unknown type code is an error (201). Later elements with the same name replace
	 * earlier ones.
	 */
	protected static Hashtable getAttributes(MgwNotifMsg msg) 
    throws MgwAdminException, SQLException {
		Hashtable retval = null;
		MgwNotifElement elements[] = null;		
		MgwNotifElementList msgList = msg.getData();
			
		if (msgList == null) {
			return null;
		}
		elements = msgList.getArray();
		if (elements == null) {
			throw new MgwAdminException(201, "MgwNotifElement[] is null"); 
		}
		retval = new Hashtable(elements.length);
		for (int inx = 0; inx < elements.length; inx++) {
			String name = elements[inx].getName();
			Integer valType = elements[inx].getValType();
			Object value = null;
			if (name == null) {
				throw new MgwAdminException(201, 
				  "AdminUtil.getAttributes:  attribute name is null"); 
			}
			if (valType == null) {
				throw new MgwAdminException(201, 
          "AdminUtil.getAttributes:  attribute type is null"); 				
			}
			switch (valType.intValue()) {
				case 1: // string
					value = elements[inx].getStrVal();
					break;
				case 5: // raw
					byte[] rawVal = elements[inx].getRawVal();
					if (rawVal != null) {
						value = rawVal;
					}
					break;
				case 3: // number
					value = elements[inx].getNumVal();
					break;
				case 2: // long
				  value  = elements[inx].getNumVal();
				  if (value != null) {
				    // toBigInteger drops any fraction, so a stored 12.7 becomes 12.
				    value  = ((BigDecimal)value).toBigInteger();
				  }
					break;
				case 4: // date
				  value = elements[inx].getDateVal();
					break;
				default:
					throw new MgwAdminException(201, 
	          "AdminUtil.getAttributes:  attribute type is unsupported");
			}
			if (value == null) {
			  value = NULL_OBJECT;
			}
			// The two prefixes never both match, because the fifth character is ']' in one and 'C'
			// in the other. Grouped names are still stored under their full name on the next line
			// as well.
			if (name.startsWith("[MPR]")) {
			  AdminUtil.addPropToHash(retval, name, value, false);
			} else if (name.startsWith("[MPRCS]")) {
	      AdminUtil.addPropToHash(retval, name, value, true);
			}
			retval.put(name, value);

		}
		return retval;
	}

  /**
   * After the prefix, the name is split at its first colon. The left part is the group key and the
   * right part is the property name. For example, "[MPR]hdr:foo" puts FOO into the table stored
   * under "hdr". The name must contain a colon; otherwise substring throws
   * StringIndexOutOfBoundsException. Property names are upper-cased unless caseSens is true.
   */
  private static void addPropToHash(Hashtable ht, String name, Object value, 
                                    boolean caseSens) 
    throws MgwAdminException {
    if (value != NULL_OBJECT) {
      String temp = null;
      String tempName = null;
      String hashKey = null;
      
      if (caseSens) {
        temp = name.substring("[MPRCS]".length());
      } else {
        temp = name.substring("[MPR]".length());
      }
      int index = temp.indexOf(":");
      hashKey = temp.substring(0,index);
      tempName = temp.substring(index+1);
      Object tempObj = ht.get(hashKey);
      if (tempObj == null) { // no entry yet so start up new hashtable for pprop
        Hashtable newHT = new Hashtable();
        if (caseSens) {
          newHT.put(tempName, value);
        } else {
          newHT.put(tempName.toUpperCase(), value);
        }
        ht.put(hashKey, newHT);
      } else { // already have an entry so add new pprop
        // A plain value already stored under the group key cannot be extended, so that case is
        // rejected.
        if (tempObj instanceof Hashtable) {
          if (caseSens == false) {
            tempName = tempName.toUpperCase();
          }
          Hashtable tempHash = (Hashtable)tempObj;
          tempHash.put(tempName, value); 
        } else {
          throw new MgwAdminException(201, 
              "AdminUtil.getAttributes:  attribute name conflict");
        }
      }
    }
  }
	/**
	 * This and the typed getters below share one rule: a null table, a missing name or a stored
	 * null value gives null, and a value of another type throws 201.
	 */
	protected static byte[] getBytes(Hashtable attributes, String parmName) throws
    MgwAdminException {
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
			return null;
		}
		if (value instanceof byte[] ) {
			return (byte[])value;
		} else	{
			throw new MgwAdminException(201, "Attribute, " + parmName + ", not of expected type, byte[]");
		}
	}
	
	protected static String getString(Hashtable attributes, String parmName) throws
    MgwAdminException {
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
			return null;
		}
		if (value instanceof String) {
			return (String)value;
		} else	{
			throw new MgwAdminException(201, "Attribute, " + parmName + ", not of expected type, String");
		}
	}
	
	/*
	 * Retrieve a MGW-defined LNG attribute from the AQ admin message, 
	 * returning it as an Integer. 
	 * LNG attributes are stored as BigInteger values.
	 */
  protected static Integer getInteger(Hashtable attributes, String parmName) 
    throws MgwAdminException {
		Integer retval = null;
		
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
			retval =  null;
		} else if (value instanceof BigInteger) {
        // intValue keeps only the low 32 bits. For example, 4294967301 (2^32 + 5) becomes 5.
        retval = new Integer(((BigInteger)value).intValue());
		} else	{
			String errMsg = 
        "Attribute " + 
        "," + 
        parmName + 
        ", not of expected type, java.math.BigInteger, but is type " + 
			   value.getClass();
			throw new MgwAdminException(201, errMsg);
		}
		return retval;
	}
	
	/*
	 * Retrieve a MGW-defined LNG attribute from the AQ admin message, 
	 * returning it as an int. 
	 * Returns -1 on null value.
	 */
	protected static int getInt(Hashtable attributes, String parmName) 
    throws MgwAdminException {
	  // Returns -1 for a missing or null value, so a stored -1 looks the same as no value.
	  Integer tempObj = AdminUtil.getInteger(attributes, parmName);

    if (tempObj == null) {
	    return -1;
	  }
	  return tempObj.intValue();
	}
	
	/*
	 * Retrieve a MGW-defined NUMBER attribute from the AQ admin message, 
	 * returning it as an BigDecimal. 
	 */
  protected static BigDecimal getNumber(Hashtable attributes, String parmName) 
    throws MgwAdminException {
		BigDecimal retval = null;
		
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
			retval =  null;
		} else if (value instanceof BigDecimal) {
			retval = (BigDecimal)value;
		} else	{
			throw new MgwAdminException(201, "Attribute ," + parmName + ", not of expected type, java.math.BigDecimal");
		}
		return retval;
	}
	
	/*
	 * Retrieve a MGW-defined Date attribute from the AQ admin message, 
	 * returning it as a Timestamp. 
	 */
	protected static Timestamp getDate(Hashtable attributes, String parmName) 
    throws MgwAdminException {
		Timestamp retval = null;
		
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
			retval =  null;
		} else if (value instanceof Timestamp) {
			retval = (Timestamp)value;
		} else	{
			throw new MgwAdminException(201, "Attribute ," + parmName + ", not of expected type, java.sql.Timestamp");
		}
		return retval;
	}
	
	protected static Hashtable getHashtable(Hashtable attributes, String parmName)
    throws MgwAdminException {
	  Hashtable retval = null;
		
		if (attributes == null) {
			return null;
		}
		Object value = attributes.get(parmName);
		if (value == null || value == NULL_OBJECT) {
	    retval =  null;
		} else if (value instanceof Hashtable) {
			retval = (Hashtable)value;
		} else	{
			throw new MgwAdminException(201, 
        "Attribute ," + parmName + ", not of expected type, java.util.Hashtable");
		}
		return retval;
	}

  /*
   * Method to display the value of the name/value pairs in a hash table.
   */
  protected static String displayOptions(Hashtable optionHash) {
    // Returns null for a null or empty table. Pairs appear in Hashtable enumeration order, not
    // insertion order.
    String optionsText = null;
        
    if (optionHash != null) {
      Enumeration keylist = optionHash.keys();
      while (keylist.hasMoreElements()) {
        String key = (String)keylist.nextElement();
        if (optionsText == null) {
          optionsText = key + " = " +  optionHash.get(key);
        } else {
          optionsText = optionsText + ", " + key + " = " + optionHash.get(key);
        }
      }
    }
    return optionsText;
  }
  
  protected static void writeLogEntry(MgwNotifMsg msg, MgwLog logger) 
	  throws SQLException, MgwAdminException {
		String app = "(UE)";
		String text = null;
		
		Hashtable table = getAttributes(msg);
		text = AdminUtil.getString(table, "text");
		// A missing facility adds the text "null", because string concatenation turns a null into
		// "null".
		app += AdminUtil.getString(table, "facility");
		int level = AdminUtil.getInt(table, "level");
		int event = AdminUtil.getInt(table, "event");
		// A missing level, event or component becomes -1. A component of -1 takes the
		// event-checked branch.
		int component = AdminUtil.getInt(table, "component");
    
    if (component == 0) {
      logger.trace(app, text, level);
    } else {
      if (event == 0 || logger.isEventLevel(level, component, event)) {
        logger.trace(app, text, level, component);
      }
    }
  }
  /*
   * Examine a SQLException and determine if its code is an indication that the
   * database has failed or is being shutdown, or some fatal problem.
   * @param sqe The SQLException.
   * @return 0 for a normal error, 1 for a database failure, 3 for a closed connection to reset.
   */
  protected static int classifySQLException(SQLException sqe) {
    // Any code not listed here is a normal error (0). The result is passed into MgwAdminException
    // by packageSQLError.
    int code = MgwAdminException.ERROR_NORMAL;

    switch (sqe.getErrorCode()) {
      case 1089: // ORA-01089: immediate shutdown in progress - no operations
                 // are permitted
      case 3113: //ORA-03113: end-of-file on communication channel
        code = MgwAdminException.ERROR_DB_SHUTDOWN;
        break;
      case 17008: // Closed Connection
        code = MgwAdminException.ERROR_RESET;
        break;
    }
    return code;
  }
  /*
   * Package a SQLException thrown by a database operation into a new
   * MgwAdminException and throw it. If the dbmessage argument is not null, it
   * is used as the message; otherwise the logger's message for messageId is used.
   * @param tracer The Trace.
   * @param sqe SQLException.
   * @param messageId Id to use for new message.
   * @param dbmessage Optional error message.
   */
  protected static void packageSQLError(Trace tracer, SQLException sqe, 
      int messageId, String dbmessage) throws MgwAdminException {
  	String embeded;
  	if (dbmessage == null) {
  		embeded = tracer.getLogger().getMsg(messageId);
  	} else {
  		embeded = dbmessage;
  	}
  // This method always throws, so callers never continue past it on the error path.
  throw new MgwAdminException(messageId, embeded, sqe, 
      classifySQLException(sqe));
  }

  /**
   * Check the gateway table to determine whether the agent should shut down.
   * 
   * @param agentName The agent name
   * @param jobId The job id
   * @param tracer A Trace
   * @param connString String with connect info
   * @param db_con Connection to the db
   * @return 0 = no shutdown needed; 1 = terminate; 3 = job id mismatch
   * @throws MgwAdminException
   */
  protected static int checkShutdownNeeded(String agentName, 
                                              String jobId, 
                                              Trace tracer, 
                                              String connString, 
                                              Connection db_con) 
    throws MgwAdminException {
    int response = 0;
    // If no row exists for the agent, the result is 0. A job-id mismatch is checked first, so it
    // wins over the shutdown flag.
    String queryStr = "select job_instance_id,job_flags " 
      + "from sys.mgw$_gateway where agent_name=?";
    PreparedStatement realTimeStat = null;
    String rtJobId = null;
    
    try {
      realTimeStat = db_con.prepareStatement(queryStr);
      realTimeStat.setString(1, agentName);
      ResultSet rs = realTimeStat.executeQuery();

      if (rs.next()) {
          rtJobId = rs.getString("job_instance_id");
          // jobId must be non-null, or equals throws NullPointerException.
          if (!jobId.equals(rtJobId)) {
            response = 3; 
          } else {
            if ((rs.getInt("job_flags") & 0x00000001) != 0) { // SHUTDOWN regardless of state
              response = 1; 
            }
          }
      }
    } catch (SQLException sqe) {
        packageSQLError(tracer, sqe, 241, 
          tracer.getLogger().getMsg(241, String.valueOf(sqe.getErrorCode()), 
            connString));        
    } finally {
      try {
        if (realTimeStat != null) {
          // Closing the statement also closes the ResultSet it produced.
          realTimeStat.close();
        }
      } catch (SQLException sqe) {}
      realTimeStat = null;
    }
    return response;
  }

}
