package oracle.mgw.engine;

/**
 * Holds the three values without checking them. maxThreads sizes Agent's worker array, so a
 * negative value makes initAgent throw NegativeArraySizeException.
 */
public class AgentParams
{
  private int m_maxMemory;
  private int m_maxThreads;
  private int m_maxConns;

  /**
   *  Contruct an MGW Agent Parameters container.
   *  @param maxMemory      Maximum amount of memory used by the 
   *                        propagation engine. (KB)
   *  @param maxConnections Maximum number of non Oracle database 
   *                        connections maintainted for each MSGLINK.
   *  @param maxThreads     Maximum number of  worker threads used to 
   *                        execute MGW jobs.
   **/
  public AgentParams(int maxMemory, int maxConnections, int maxThreads)
  {
    m_maxMemory = maxMemory;
    m_maxConns = maxConnections;
    m_maxThreads = maxThreads;
  }

  /**
   *  Get the maximum amount of objects memory.
   *  @return  The maximum memory in KiloBytes.
   **/
  public int getMaxMemory()
  {
    return m_maxMemory;
  }

  /**
   *  Get the maximum number of worker threads.
   *  @return  The maximum threads.
   **/
  public int getMaxThreads()
  {
    return m_maxThreads;
  }

  /**
   * Get the maximum number of logical connections per messaging gateway link.
   * @return  The connection maximum.
   **/
  public int getMaxConnections()
  {
    return m_maxConns;
  }
}
