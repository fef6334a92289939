package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.BaseLink;

/**
 *	Base abstract class for extending links to AQ destinations
 */
public abstract class AQBaseLink extends BaseLink
{
	public static final String CLASS_PREFIX =
		"AQBaseLink.";

	// alter constants (bit flags)
	public static final int ALTER_DATABASE = 256;
	public static final int ALTER_OCI_POOL = 512;

	protected AQLinkMgr m_linkMgr;

	private OCIPoolHolder m_ociPoolHolder;
	private OracleOCIConnectionPool m_ociPool;

	/**
	 *	Link Constructor
	 *
	 *	@param linkMgr		link manager notified when the link closes
	 *	@param linkParams	link parameters
	 *	@param maxThreads	upper bound for the size of the message handle pool
	 *	@param component	trace component
	 *	@param facility		trace facility
	 */
	protected AQBaseLink(
		AQLinkMgr linkMgr,
		AQLinkParamsNFactory linkParams,
		int maxThreads,
		int component,
		String facility)
	{
		// Whether the link is foreign comes from the link parameters, not from a separate
		// argument.
		super(linkParams,
			maxThreads,
			linkParams.isForeignLink(),
			component, facility);
		//
		m_linkMgr = linkMgr;
		m_ociPoolHolder = null;
		m_ociPool = null;
	}

	public AQLinkParamsNFactory aqLinkParams()
	{
		return (AQLinkParamsNFactory)m_linkParams;
	}

	/**
	 * The base link is closed before the manager is told, and a link built without a manager skips
	 * the notification.
	 */
	protected void closeLink()
	{
		String methodName = CLASS_PREFIX + "closeLink";
		m_apiTracer.methodEntry(methodName, null, 3);
		//
		super.closeLink();
		if (null != m_linkMgr)
		{
			m_linkMgr.linkClose(this);
		}
		m_apiTracer.methodExit(methodName, null, 3);
	}


	/**
	 * Get Dest data object for specified destination name.
	 */
	protected DestData getLogQDest(String destName)
		throws GatewayException
	{
		DestParams destParams = null;
		DestData destData = null;
		//
		destParams = new DestParams(null, null, null, destName, null, null);
		destData = getAQDest(destParams);
		//
		if (null == destData)
			throw MgwUtil.GatewayException(null, 221,
				"AQ", destName);
		return destData;
	}

	/**
	 * Look up the AQ destination for the given parameters.
	 * @param destParams destination parameters
	 * @return destination data, or null if not found
	 * @throws GatewayException
	 */
	protected abstract DestData getAQDest(DestParams destParams)
		throws GatewayException;

	//
	// change link parameters for this link
	//
	public void alterLinkParams(
		MsgLinkParamsNFactory newLinkParams,
		int alterStatus)
	{
		String methodName = CLASS_PREFIX + "alterLinkParams";
		m_apiTracer.methodEntry(methodName);
		//
		try
		{
			checkValidLink();
			//
			if (null == newLinkParams)
				throw MgwUtil.GatewayException(null,
					203, "MsgLinkParamsNFactory");
			//
			synchronized (m_syncLogQ)
			{
				synchronized (m_msgOphPool)
				{
					alterLink(newLinkParams, m_linkParams, alterStatus);
				}
			}
		}
		catch (GatewayException e)
		{
			m_tracer.exception(e);
		}
		m_apiTracer.methodExit(methodName);
	}  // alterLinkParams


	//
	//	Compare old and new link params.
	//	Override this method to do Driver specific comparisons.
	//
	//	@param linkParams	new params
	//	@param oldLinkParams old params
	//	@return status of what in params changed
	//
	public int alterLinkCompare(MsgLinkParamsNFactory linkParams,
		MsgLinkParamsNFactory oldLinkParams)
	{
		int status = super.alterLinkCompare(linkParams, oldLinkParams);
		AQLinkParamsNFactory newParams = (AQLinkParamsNFactory)linkParams;
		AQLinkParamsNFactory oldParams = (AQLinkParamsNFactory)oldLinkParams;
		if (!MgwUtil.isEqual(
				oldParams.getDatabase(), newParams.getDatabase(), false))
		{
			// ALTER_DATABASE is added on top of whatever flags the base comparison returned.
			status |= ALTER_DATABASE;
		}
		return status;
	}  // alterLinkCompare


	//
	//	Returns true if the alter flags require the handles to be reset.
	//
	protected boolean isAlter_resetHandles(int altLinkFlgs)
	{
		// The mask (771) holds the ALTER_OCI_POOL, ALTER_DATABASE, ALTER_PASSWORD and ALTER_USERNAME bits.
		return MgwUtil.isBitSet(altLinkFlgs, ALTER_OCI_POOL | ALTER_DATABASE | ALTER_PASSWORD | ALTER_USERNAME);
	}  // isAlter_resetHandles


	/**
	 * A foreign link is sized by its connection count. A link with a shared OCI pool is sized by
	 * its thread count. Otherwise the smaller of the two is used, for example 8 threads and 5
	 * connections give 5.
	 */
	protected void setMsgPoolSize()
	{
		if (isForeignLink())
			m_msgOphPool.setMaxPoolSize(m_linkParams.getConns());
		else if (null != aqLinkParams().getOCIPoolHolder())
			m_msgOphPool.setMaxPoolSize(m_maxThreads);
		else
			m_msgOphPool.setMaxPoolSize(
				Math.min(m_maxThreads, m_linkParams.getConns()));
	}  // setMsgPoolSize


	/**
	 *	Client access to shared OCI connection pool.
	 *
	 *	@return pool reference, or null if the link has no pool holder
	 */
	protected OracleOCIConnectionPool requestOCIPool()
		throws GatewayException
	{
		// The pool is requested from the holder at most once per link. Later calls reuse it until
		// releaseOCIPool clears it. With no holder the result is null, and the next call looks for
		// a holder again.
		if (null == m_ociPool)
		{
			m_ociPoolHolder = aqLinkParams().getOCIPoolHolder();
			if (null != m_ociPoolHolder)
			{
				m_ociPool = m_ociPoolHolder.requestPool();
			}
		}
		else
		{
			m_tracer.trace(
				"requestOCIPool: pool reference is already non-NULL",
				1);
		}
		return m_ociPool;
	}  // requestOCIPool


	/**
	 *	Client notification that it is done with an OCI pool
	 */
	protected void releaseOCIPool()
	{
		// References are cleared even if the holder's release fails, so the next requestOCIPool
		// asks the holder again.
		if (null != m_ociPool)
		{
			try
			{
				m_ociPoolHolder.releasePool();
			}
			catch (Exception e)
			{
				m_tracer.exception(e);
			}
			m_ociPool = null;
			m_ociPoolHolder = null;
		}
	}  // releaseOCIPool

	/**
	 * Get queue and queueTable info using specified connection
	 * @param conn open database connection
	 * @param qFullName full queue name
	 * @return queue data and queue table data, or null if the queue is not found
	 * @throws GatewayException
	 */
	protected Object[] retrieveQueueNTableData(Connection conn,
		String qFullName)
	throws GatewayException
	{
		if (null == qFullName)
			return null;
		//
		// Retrieve queue info
		//
		QueueData queueData = null;
		try
		{
			String[] names = AQUtil.parseFullName(qFullName);
			queueData = AQAdminMgr.describeQueue(conn, names[0], names[1]);
			if (null != queueData)
			{
				if (m_tracer.isLevel(4))
					m_tracer.trace(queueData.toTraceString(),
						4);
			}
		}
		catch (SQLException e)
		{
			throw MgwUtil.GatewayException(e, 701,
				qFullName.toUpperCase());
		}
		// A missing queue gives null, but a queue whose queue table cannot be described is an
		// error.
		if (null == queueData)
			return null;
		//
		// get queue table data too
		//
		QTableData qTableData = null;
		try
		{
			qTableData =
				AQAdminMgr.describeQueueTable(conn, queueData.getOwner(),
					queueData.getQueueTable());
			if (null != qTableData)
			{
				if (m_tracer.isLevel(4))
					m_tracer.trace(qTableData.toTraceString(),
						4);
			}
		}
		catch (SQLException e)
		{
			throw MgwUtil.GatewayException(e,
				702,
				AQUtil.fullName(queueData.getOwner(),
				queueData.getQueueTable()));
		}
		if (null == qTableData)
		{
			throw MgwUtil.GatewayException(null,
				702,
				AQUtil.fullName(queueData.getOwner(),
				queueData.getQueueTable()));
		}
		//
		return new Object[]{queueData, qTableData};
	}

	/**
	 * Get transformation info using specified connection
	 * @param conn open database connection
	 * @param transName full transformation name
	 * @return transformation data, or null if not found
	 * @throws GatewayException
	 */
	protected TransformData retrieveTransformData(Connection conn,
		String transName)
	throws GatewayException
	{
		if (null == transName)
			return null;
		//
		TransformData tData = null;
		try
		{
			tData = AQAdminMgr.describeTransformation(conn, transName);
			if (null != tData)
			{
				if (m_tracer.isLevel(4))
					m_tracer.trace(tData.toTraceString(), 4);
			}
		}
		catch (SQLException e)
		{
			throw MgwUtil.GatewayException(e,
				703, transName);
		}
		//
		return tData;
	}

}  // class AQBaseLink
