package oracle.mgw.common;

import java.sql.SQLException;

/**
 * Class for wrapping SQL exceptions.
 */
public class SQLWrapException extends LinkWrapperException
{
  /**
   * Creates the wrapped SQL exception.
   * @param sqle the SQL exception to wrap
   */
  public SQLWrapException(SQLException sqle)
  {
    super(sqle);
      
    // If the chain ends here, getNextException returns null. With no wrapper registered, that null
    // is passed through unchanged.
    setLinkedException(ThrowableWrap.wrap(sqle.getNextException()));
  }

  /**
   * Returns an extended description of the exception.
   * @param verbose display a verbose description
   * @return string representation of the wrapped exception
   */
  public String toString(boolean verbose)
  {
    String dmp = null;

    // The detailed dump is only possible for an SQLException. Any other wrapped throwable falls
    // back to the plain toString().
    if (getWrappedException() instanceof SQLException)
    {
      SQLException sqle = (SQLException) getWrappedException();
      
      dmp = new StringBuffer(500).append(sqle.toString()).append("\n")
        .append("Error code: ").append(sqle.getErrorCode()).append("\n")
        .append("SQL state: ").append(sqle.getSQLState()).toString();
      
    }
    else
    {
      dmp = toString();
    }
    
    return dmp;
  }
}
