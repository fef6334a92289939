/*
 * Takes a snapshot of the job manager's jobs and hands them out in round-robin order. The snapshot
 * is tied to the manager's version number.
 */
package oracle.mgw.engine;

import java.util.Enumeration;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwUtil;

public class JobList {
  private JobData[] m_jobs;
  private long m_version;
  private int m_tabsize;
  private int m_tabidx;
  private JobMgr m_jobMgr;
  
  JobList(JobMgr jobMgr) {
    m_jobMgr = jobMgr;
    init();
  }
  
  /**
   * Cycles through the jobs starting at index 0: with 3 jobs the index goes -1→0→1→2→0. Fails if
   * the manager's version has changed since the last refreshJobList.
   */
  JobData getNextJob() throws FatalException  {
    if (m_version != m_jobMgr.getVersion()) {
      throw MgwUtil.FatalException(null, 201, "jobtab is modified.");
    }
    else if (m_tabsize <= 0) {
      throw MgwUtil.FatalException(null, 201, "no element in jobtab.");
    }
    m_tabidx++;
    if (m_tabidx == m_tabsize) m_tabidx = 0;
    return m_jobs[m_tabidx];
  }

  private void init() {
    m_version = m_jobMgr.getVersion();
    m_tabsize = m_jobMgr.getNumJobs();
    m_jobs = new JobData[m_tabsize];
    m_tabidx = -1;

    JobData job;
    int numJobs = 0;
    Enumeration jobs = m_jobMgr.getJobs();
    while (jobs.hasMoreElements()) {
      job = (JobData) jobs.nextElement();
      m_jobs[numJobs++] = job;
    }
  }

  /**
   * Rebuilds the snapshot only when the version differs, which resets the cycle to the start.
   */
  int refreshJobList() {
    if (m_version != m_jobMgr.getVersion()) {
      init();
    }
    return m_tabsize;
  }

}
