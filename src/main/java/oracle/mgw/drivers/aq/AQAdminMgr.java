package oracle.mgw.drivers.aq;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/**
 * Static helpers that query and change Advanced Queuing subscribers, messages and dictionary
 * views. Every method takes an open connection from the caller and closes only the statements and
 * result sets it opens itself.
 */
public class AQAdminMgr
{
	private static final boolean DEBUG = true;
	private static final String DOT = ".";


	/**
	 * Returns the number READY messages on this Queue.
	 *
	 * @exception  SQLException   database failure
	 */
	public static int getCountForQueue(Connection conn,
		String owner, String qTable, String queue)
			throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTable);
		final String queueUC = toUpper(queue);

		try
		{
			// example query
			// select count(*)
			// from OWNER.AQ$TABLE qt
			// where qt.msg_state = 'READY' AND qt.queue = QUEUE
			//
			String qtName = new StringBuffer(100)
				.append(ownerUC).append(DOT).append("AQ$")
				.append(qTableUC).toString();
			final String state = "READY";

			query = new StringBuffer(200)
				.append("select count(*)")
				.append(" from ").append(qtName).append(" qt ")
				.append(" where qt.msg_state = ? AND qt.queue = ?")
				.toString();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, state);
			pStmt.setString(2, queueUC);

			if (isLogLevel(4))
				trace(MgwUtil.format("AQAdminMgr.getCountForQueue query: \n" +
					"query: {0}\nqtable={1}, queue={2}, state={3}",
					query, ownerUC+DOT+qTableUC, queueUC, state),
					4);

			rset = pStmt.executeQuery();
			// count(*) always yields exactly one row, so an empty result set is reported as a
			// failure rather than as zero.
			if (!rset.next())
			{
				String errMsg = MgwUtil.format("no result set returned:\n" +
					"query: {0}\nqtable={1}, queue={2}, state={3}",
					query, ownerUC+DOT+qTableUC, queueUC, state);
				throw new SQLException(errMsg);
			}
			//
			// Send back total count
			//
			return rset.getInt(1);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Returns the number READY messages on for specified subscriber.
	 * Only works for local subscribers
	 *
	 * @exception  SQLException   database failure
	 */
	public static int getCountForSubscriber(Connection conn,
		String owner, String qTable, String queue,
		String subscriber)
			throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTable);
		final String queueUC = toUpper(queue);
		final String subscriberUC = toUpper(subscriber);
		//
		try
		{
			// example query
			// select count(*)
			// from OWNER.AQ$QTABLE qt
			// where qt.msg_state = 'READY' AND qt.queue = QUEUE
			// AND address IS NULL AND protocol = 0
			// AND qt.consumer_name = SUBSCRIBER
			//
			String qtName = new StringBuffer(100)
				.append(ownerUC).append(DOT) .append("AQ$")
				.append(qTableUC).toString();
			final String state = "READY";

			// Adds the subscriber name to the filters, and the null address with protocol 0 limits
			// the count to local subscribers.
			query = new StringBuffer(200)
				.append("select count(*)")
				.append(" from ").append(qtName).append(" qt ")
				.append(" where qt.msg_state = ? AND qt.queue = ?")
				.append("  AND qt.consumer_name = ?")
				.append("  AND qt.address IS NULL AND qt.protocol = 0")
				.toString();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, state);
			pStmt.setString(2, queueUC);
			pStmt.setString(3, subscriberUC);

			if (isLogLevel(4))
				trace(MgwUtil.format("AQAdminMgr.getCountForSubscriber query: \n" +
					"query: {0}\n" +
					"qtable={1}, queue={2}, subscriber={3}, state={4}",
					query, ownerUC+DOT+qTableUC, queueUC, subscriberUC, state),
					4);

			rset = pStmt.executeQuery();
			if (!rset.next())
			{
				String errMsg = MgwUtil.format(
					"no result set returned:\n" +
					"query: {0}\n" +
					"qtable={1}, queue={2}, subscriber={3}, state={4}",
					query, ownerUC+DOT+qTableUC, queueUC, subscriberUC, state);
				throw new SQLException(errMsg);
			}
			//
			// Send back total count
			//
			return rset.getInt(1);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Returns the id of a local subscriber from the AQ$_<qtable>_S table. A missing subscriber
	 * raises SQLException rather than returning a sentinel id.
	 */
	public static long getSubscriberID(Connection conn, String owner,
		String qTable, String queue, String subscriber) throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTable);
		final String queueUC = toUpper(queue);
		final String subscriberUC = toUpper(subscriber);
		try
		{
			// example query
			// select subscriber_id
			// from <owner>.AQ$_<qtablename>_S
			// where (bitand(subscriber_type,1) = 1)
			//   AND queue_name = <queuename> and name = <subscribername>
			//   AND address IS NULL AND protocol = 0
			//
			String dbSubsName = new StringBuffer(100)
				.append(ownerUC).append(DOT).append("AQ$_")
				.append(qTableUC).append("_S").toString();

			// The bitand test keeps only rows whose subscriber_type has bit 1 set, which are local
			// subscribers.
			query = new StringBuffer(200)
				.append("select subscriber_id ")
				.append(" from ").append(dbSubsName)
				.append(" where (bitand(subscriber_type,1) = 1) ")
				.append("   AND queue_name = ? and name = ? ")
				.append("   AND address IS NULL AND protocol = 0")
				.toString();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, queueUC);
			pStmt.setString(2, subscriberUC);

			if (isLogLevel(4))
				trace(MgwUtil.format("AQAdminMgr.getSubscriberID query: \n" +
					"query: {0}\n" +
					"queue={1}, subscriber={2}",
					query, ownerUC+DOT+queueUC, subscriberUC),
					4);

			rset = pStmt.executeQuery();
			if (!rset.next())
			{
				String errMsg = MgwUtil.format("no result set returned:\n" +
					"query: {0}\nqueue={1}, subscriber={2}",
					query, ownerUC+DOT+queueUC, subscriberUC);
				throw new SQLException(errMsg, "", -17);
			}
			//
			// Send back subscriber id
			//
			return rset.getLong(1);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Return true if someone is subscribed to this queue with the given name.
	 */
	public static boolean isSubscriber(Connection conn,
		String owner, String qTable, String queue, String subscriber)
			throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTable);
		final String queueUC = toUpper(queue);
		final String subscriberUC = toUpper(subscriber);
		try
		{
			// query for the subscriber name.
			//
			// SELECT subscriber_type FROM <owner>.AQ$_<queuetable>_S subs
			// WHERE name = <subscriberName>
			// AND queue_name = <queuename>
			// AND address IS NULL AND protocol = 0
			//
			String dbSubsName = new StringBuffer(100)
				.append(ownerUC).append(DOT).append("AQ$_")
				.append(qTableUC).append("_S")
				.toString();
			query = new StringBuffer(200)
				.append("select subscriber_type ")
				.append(" from ").append(dbSubsName).append(" subs ")
				.append(" where name = ? and queue_name = ?")
				.append("   AND address IS NULL AND protocol = 0")
				.toString();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, subscriberUC);
			pStmt.setString(2, queueUC);

			if (isLogLevel(4))
				trace(MgwUtil.format("AQAdminMgr.isSubscriber query: \n" +
					"query: {0}\nqueue={1}, subscriber={2}",
					query, ownerUC+DOT+queueUC, subscriberUC),
					4);

			// Only the first matching row is examined. No row, or a row without bit 1, gives
			// false.
			rset = pStmt.executeQuery();
			boolean found = false;
			if (rset.next())
			{
				Integer iSubsType =  Integer.valueOf(rset.getInt(1));
				// bit 1 marks a local subscriber
				if ((iSubsType.intValue() & 1) != 0)
				{
					found = true;
				}
			}
			return found;
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}  // isSubscriber


	/**
	 * Add queue (local) subscriber.
	 *
	 * @param  conn         connection to database.
	 * @param  queueName    fully qualified name of queue being added to.
	 * @param   subscriber   JMS subscriber name
	 * @param   selector     message selector
	 * @exception  SQLException   database failure
	 */
	public static void addQueueSubscriber(Connection conn,
		String queueName, String subscriber, String selector)
			throws SQLException
	{
		// call sys.mgw_aqdriver.add_queue_subscriber(
		//	queueName, subscriber, selector);
		CallableStatement cStmt = null;
		try
		{
			cStmt = conn.prepareCall("{call sys.mgw_aqdriver.add_queue_subscriber(?,?,?)}");
			cStmt.setString(1, queueName);
			cStmt.setString(2, subscriber);
			cStmt.setString(3, selector);
			cStmt.execute();
		}
		finally
		{
			closeStmt(cStmt);
		}
	}

	/**
	 * Remove queue (local) subscriber.
	 *
	 * @param  conn         connection to database.
	 * @param  queueName    fully qualified name of queue being removed from.
	 * @param   subscriber   JMS subscriber name
	 * @exception  SQLException   database failure
	 */
	public static void removeQueueSubscriber(Connection conn,
		String queueName, String subscriber)
			throws SQLException
	{
		// call sys.mgw_aqdriver.remove_queue_subscriber(
		//	queueName, subscriber);
		CallableStatement cStmt = null;
		try
		{
			cStmt = conn.prepareCall(
				"{call sys.mgw_aqdriver.remove_queue_subscriber(?,?)}");
			cStmt.setString(1, queueName);
			cStmt.setString(2, subscriber);
			cStmt.execute();
		}
		finally
		{
			closeStmt(cStmt);
		}
	}

	/**
	 * Alter a (local) queue subscribers selector
	 *
	 * @param  conn         connection to database.
	 * @param  queueName    fully qualified name of the queue.
	 * @param   subscriber   JMS subscriber name
	 * @param   selector     message selector
	 * @exception  SQLException   database failure
	 */
	public static void alterSubscriberRule(Connection conn,
		String queueName, String subscriber, String selector)
			throws SQLException
	{
		// call sys.mgw_aqdriver.alter_subscriber_rule(
		//	queueName, subscriber, selector);
		CallableStatement cStmt = null;
		try
		{
			cStmt = conn.prepareCall(
				"{call sys.mgw_aqdriver.alter_subscriber_rule(?,?,?)}");
			cStmt.setString(1, queueName);
			cStmt.setString(2, subscriber);
			cStmt.setString(3, selector);
			cStmt.execute();
		}
		finally
		{
			closeStmt(cStmt);
		}
	}

	/**
	 * Move the message identified by message id from
	 * the queue to the exception queue
	 *
	 * @return  the new AQMessageID of the message on the exception queue
	 * @exception  SQLException   database failure
	 * @exception  GatewayException Invalid or bad arguments
	 */
	public static AQMessageID moveMessage(Connection conn,
		String queueName, AQMessageID msgID, String subscriber,
		String exceptionQueueName)
			throws SQLException, GatewayException
	{
		AQMessageID newID = null;
		// call sys.mgw_aqdriver.move_message(
		//		queue, message_id, subscriber, exception_queue, newID);
		CallableStatement cStmt = null;
		try
		{
			// Parameter 5 is an OUT parameter that receives the id the message gets on the
			// exception queue. A null msgID throws NullPointerException before the call is made.
			cStmt = conn.prepareCall(
				"{call sys.mgw_aqdriver.move_message(?,?,?,?,?)}");
			cStmt.setString(1, queueName);
			cStmt.setBytes(2, msgID.getIDAsBytes());
			cStmt.setString(3, subscriber);
			cStmt.setString(4,exceptionQueueName);
			cStmt.registerOutParameter(5, Types.BINARY);
			cStmt.execute();
			newID = new AQMessageID(cStmt.getBytes(5));
		}
		finally
		{
			closeStmt(cStmt);
		}
		return newID;
	}

	/**
	 * Remove the message identified by message id from the queue.
	 *
	 * @return  true if msg was successfully removed from the queue.
	 * @exception  SQLException   database failure
	 */
	public static boolean removeMessage(Connection conn,
		String queueName, String subscriber, AQMessageID msgID)
			throws SQLException
	{
		boolean msgDequeued = false;
		// call sys.mgw_aqdriver.remove_message(
		//		queueName, message_id, subscriber);
		CallableStatement cStmt = null;
		try
		{
			cStmt = conn.prepareCall(
				"{call sys.mgw_aqdriver.remove_message(?,?,?)}");
			cStmt.setString(1, queueName);
			cStmt.setBytes(2, msgID.getIDAsBytes());
			cStmt.setString(3, subscriber);
			cStmt.execute();
			// Reached only when execute did not throw, so true means the procedure completed.
			msgDequeued = true;
		}
		catch (SQLException e)
		{
			// check for "ORA-25263: no messages from subscriber"
			if (25263 != e.getErrorCode())
				throw e;
		}
		finally
		{
			closeStmt(cStmt);
		}
		return msgDequeued;
	}

	/**
	 * Describe the specified queue table.
	 *
	 * @param	conn		open database connection
	 * @param	owner	table owner
	 * @param	qTableName	queue table name (no schema)
	 * @return	null if not found, else a QTableData instance
	 * @exception SQLException	database failure
	 */
	public static QTableData describeQueueTable(Connection conn,
		String owner, String qTableName) throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTableName);
		//
		try
		{
			query = "select * from all_queue_tables where queue_table = ? and owner = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, qTableUC);
			pStmt.setString(2, ownerUC);
			rset = pStmt.executeQuery();
			if (!rset.next())
				return null;
			//
			// generate info
			//
			return toQTableData(rset);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Describe the specified queue.
	 *
	 * @param	conn		open database connection
	 * @param	owner	queue owner
	 * @param	queueName	queue name (no schema)
	 * @return	null if not found, else a QueueData instance
	 * @exception SQLException	database failure
	 */
	public static QueueData describeQueue(Connection conn,
		String owner, String queueName) throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String queueUC = toUpper(queueName);
		//
		try
		{
			query = "select * from all_queues where name = ? and owner = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, queueUC);
			pStmt.setString(2, ownerUC);
			rset = pStmt.executeQuery();
			if (!rset.next())
				return null;
			//
			// generate info
			//
			return toQueueData(rset);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Describe the specified transformation.
	 *
	 * @param	conn		open database connection
	 * @param	objectName	full transformation name (schema.name)
	 * @return	null if not found, else a TransformData instance
	 * @exception SQLException	database failure
	 */
	public static TransformData describeTransformation(Connection conn,
		String objectName) throws SQLException
	{
		// names[0] is passed as the owner and names[1] as the transformation name.
		String[] names = AQUtil.parseFullName(objectName);
		return AQAdminMgr.describeTransformation(conn, names[0], names[1]);
	}


	/**
	 * Describe the specified transformation.
	 *
	 * @param	conn		open database connection
	 * @param	owner	transformation owner
	 * @param	transformName	transformation name (no schema)
	 * @return	null if not found, else a TransformData instance
	 * @exception SQLException	database failure
	 */
	public static TransformData describeTransformation(Connection conn,
		String owner,  String transformName) throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String nameUC = toUpper(transformName);
		//
		try
		{
			query =
				"select * from sys.dba_transformations" +
				" where name = ? and owner = ?";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, nameUC);
			pStmt.setString(2, ownerUC);
			rset = pStmt.executeQuery();
			if (!rset.next())
				return null;
			//
			// generate info
			//
			return toTransformData(rset);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	/**
	 * Describe the specified local subscriber of a queue.
	 *
	 * @param	conn		open database connection
	 * @param	owner	queue table owner
	 * @param	qTable	queue table name (no schema)
	 * @param	queue	queue name (no schema)
	 * @param	subscriber	subscriber name
	 * @return	null if not found, else a SubscriberData instance
	 * @exception SQLException	database failure
	 */
	public static SubscriberData describeSubscriber(Connection conn,
		String owner, String qTable, String queue, String subscriber)
			throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		String query = null;
		//
		final String ownerUC = toUpper(owner);
		final String qTableUC = toUpper(qTable);
		final String queueUC = toUpper(queue);
		final String subscriberUC = toUpper(subscriber);
		try
		{
			// example query that will return single row.
			//
			//  select s.subscriber_id,
			//	 s.queue_name, s.name, s.address,
			//	 s.protocol, s.subscriber_type,
			//	 s.trans_name, s.rule_name
			//  from <owner>.aq$_<qTable>_s s
			//  where (bitand(s.subscriber_type,1) = 1)
			//  and s.queue_name = <queuename> and s.name = <subscribername>
			// and s.address is NULL and s.protocol = 0 ;
			//
			String dbSubsName = new StringBuffer(100)
				.append(ownerUC).append(DOT).append("AQ$_")
				.append(qTableUC).append("_S")
				.toString();

			// toSubscriberData reads these columns by position, so the select list order must stay
			// in step with it.
			query = new StringBuffer(200)
				.append("select s.subscriber_id, s.queue_name, ")
				.append(" s.name, s.address, s.protocol, s.subscriber_type, ")
				.append(" s.trans_name, s.rule_name ")
				.append("from ").append(dbSubsName).append(" s ")
				.append("where (bitand(s.subscriber_type,1) = 1) ")
				.append(" and s.queue_name = ? and s.name = ? ")
				.append(" and s.address is NULL and s.protocol = 0 ")
				.toString();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, queueUC);
			pStmt.setString(2, subscriberUC);

			if (isLogLevel(4))
				trace(MgwUtil.format("AQAdminMgr.describeSubscriber query: \n" +
					"query: {0}\n" +
					"queue={1}, subscriber={2}",
					query, ownerUC+DOT+queueUC, subscriberUC),
					4);

			rset = pStmt.executeQuery();
			//
			if (!rset.next())
				return null;
			//
			// generate info
			//
			return toSubscriberData(rset, ownerUC);
		}
		finally
		{
			closeRSet(rset);
			closeStmt(pStmt);
		}
	}

	// common method to convert result set into object
	// that represents a row in a subscriber table
	private static SubscriberData toSubscriberData(ResultSet rset, String owner)
		throws SQLException
	{
		if (null == rset)
			return null;
		// subscriber_id type is NUMBER in db
		long subscriberID = rset.getLong(1);
		String queueName = rset.getString(2);
		if (null != queueName)
		{
			queueName = AQUtil.fullName(owner, queueName.toUpperCase());
			String name = rset.getString(3);
			String address = rset.getString(4);
			int protocol = rset.getInt(5);
			int subscriberType = rset.getInt(6);
			String transName = rset.getString(7);
			String ruleName = rset.getString(8);
			return new SubscriberData(subscriberID, queueName, name, address, protocol,
				subscriberType, transName, ruleName);
		}
		else
		{
			throw new SQLException("\"queue_name\" is null");
		}
	}

	// common method to convert result set into object
	// that represents a row in the queues view
	private static QueueData toQueueData(ResultSet rset)
		throws SQLException
	{
		if (null == rset)
			return null;
		//
		String qname = rset.getString("name");
		String qTableName = rset.getString("queue_table");
		long qid = rset.getLong("qid");
		String owner = rset.getString("owner");
		String typeStr = rset.getString("queue_type");
		// A queue_type other than the three listed leaves qType at 0. A null queue_type throws.
		int qType = 0;
		if (null == typeStr)
		{
			throw new SQLException("\"queue_type\" is null");
		}
		else
		{
			if (typeStr.equalsIgnoreCase("NORMAL_QUEUE"))
			{
				qType = 1;
			}
			else if (typeStr.equalsIgnoreCase("EXCEPTION_QUEUE"))
			{
				qType = 2;
			}
			else if (typeStr.equalsIgnoreCase("NON_PERSISTENT_QUEUE"))
			{
				qType = 3;
			}
		}
		// not used so far.
		int maxRetries = rset.getInt("max_retries");
		int retryDelay = rset.getInt("retry_delay");

		typeStr = rset.getString("enqueue_enabled");
		boolean enqueueFlag = false;
		if (null == typeStr)
		{
			throw new SQLException("\"enqueue_enabled\" is null");
		}
		else
		{
			if (typeStr.equalsIgnoreCase("no"))
			{
				enqueueFlag = false;
			}
			else
			{
				enqueueFlag = true;
			}
		}
		typeStr = rset.getString("dequeue_enabled");
		boolean dequeueFlag = true;
		if (null == typeStr)
		{
			throw new SQLException("\"dequeue_enabled\" is null");
		}
		else
		{
			if (typeStr.equalsIgnoreCase("no"))
			{
				dequeueFlag = false;
			}
			else
			{
				dequeueFlag = true;
			}
		}
		//
		return new QueueData(qname, owner, qTableName, qid, qType);
	}

	// common method to convert result set into object
	// that represents a row in a queue table
	private static QTableData toQTableData(ResultSet rset)
		throws SQLException
	{
		if (null == rset)
			return null;
		//
		String qTableName = rset.getString("queue_table");
		if (qTableName != null)
			qTableName = qTableName.toUpperCase();
		else
			throw new SQLException("\"queue_table\" is null");
		//
		int qType = 0;
		// A raw table gives qType 3 with typeName "RAW". An object table gives qType 2 with the
		// upper-cased object_type. Any other unlisted type leaves qType 0 and typeName null.
		String typeName = null;
		String typeStr = rset.getString("type");
		if (null == typeStr)
		{
			throw new SQLException("\"type\" is null");
		}
		else
		{
			if (typeStr.equalsIgnoreCase("variant"))
			{
				qType = 1;
				// not supported.
				// since variant is a supertype that supports
				// object types and primitive datatypes, a call to
				// describeQTable could return back multiple AQTypes
				throw new SQLException("type 'variant' not supported");
			}
			else if (typeStr.equalsIgnoreCase("raw"))
			{
				qType = 3;
				typeName = "RAW";
			}
			else if (typeStr.equalsIgnoreCase("object"))
			{
				qType = 2;
				typeStr = rset.getString("object_type");
				if (typeStr != null)
					typeName = typeStr.toUpperCase();
				else
					throw new SQLException("\"object_type\" is null");
			}
		}
		//
		String qOwner = rset.getString("owner");
		if (null == qOwner)
		{
			throw new SQLException("\"owner\" is null");
		}
		else
		{
			qOwner = qOwner.toUpperCase();
		}
		//
		String sort_order = rset.getString("sort_order");
		//
		boolean multiRecipients = false;
		typeStr = rset.getString("recipients");
		if (null == typeStr)
		{
			throw new SQLException("\"recipients\" is null");
		}
		else
		{
			// Only the exact value MULTIPLE, ignoring case, marks a multi-consumer table.
			if (typeStr.equalsIgnoreCase("MULTIPLE"))
				multiRecipients = true;
		}
		typeStr = rset.getString("message_grouping");
		boolean isGrouped = false;
		if (null == typeStr)
		{
			throw new SQLException("\"message_grouping\" is null");
		}
		else
		{
			// Any value other than NONE, including one the code does not know, counts as grouped.
			if (typeStr.equalsIgnoreCase("NONE"))
				isGrouped = false;
			else
				isGrouped = true;
		}
		// The compatible value is carried through as given, not upper-cased, and must not be null.
		String compatible = rset.getString("compatible");
		if (null == compatible)
		{
			throw new SQLException("\"compatible\" is null");
		}
		//
		return
			new QTableData(qTableName, qOwner, qType, typeName,
				multiRecipients, isGrouped, sort_order, compatible);
	}

	private static TransformData toTransformData(ResultSet rset)
		throws SQLException
	{
		if (null == rset)
			return null;
		//
		String tName = rset.getString("name");
		String tOwner = rset.getString("owner");
		long tID = rset.getLong("transformation_id");
		// Source and target type names are upper-cased and required. Name and owner are taken as
		// stored, even when null.
		String typeStr = rset.getString("from_type");
		if (typeStr != null)
			typeStr = typeStr.toUpperCase();
		else
			throw new SQLException("\"from_type\" is null");
		String fromType = typeStr;
		typeStr = rset.getString("to_type");
		if (typeStr != null)
			typeStr = typeStr.toUpperCase();
		else
			throw new SQLException("\"to_type\" is null");
		String toType = typeStr;
		//
		return new TransformData(tName, tOwner, tID, fromType, toType);
	}

	/**
	 * Close errors are logged, not thrown, so they cannot replace an exception already leaving the
	 * try block or discard a computed return value.
	 */
	private static void closeStmt(Statement stmt)
	{
		if (null != stmt)
		try
		{
			stmt.close();
		}
		catch (SQLException e)
		{
			MgwLog.getMgwLogger().exception("AQN", e);
		}
	}

	private static void closeRSet(ResultSet rset)
	{
		if (null != rset)
		try
		{
			rset.close();
		}
		catch (SQLException e)
		{
			MgwLog.getMgwLogger().exception("AQN", e);
		}
	}

	/**
	 * Null is passed through unchanged. Bound as a query value it matches no row, so the describe
	 * methods then return null.
	 */
	public static String toUpper(String str)
	{
		if (null == str)
			return str;

		return str.toUpperCase();
	}

	// Log tracing
	private static boolean isLogLevel(int level)
	{
		return MgwLog.getMgwLogger().isLevel(level, AQLink.COMPONENT);
	}

	private static void trace(String message, int level)
	{
		MgwLog.getMgwLogger().trace("AQN", message, level, AQLink.COMPONENT);
	}
}
