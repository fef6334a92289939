package oracle.mgw.common;

/**
 * Thrown by a worker to give up the current job run without failing the job.
 */
public class SkipJobException extends Exception
{
  public SkipJobException()
  {
    super();
  }
}
