package oracle.mgw.common;

public class ThrowableWrap
{
  /**
   * Process-wide hook shared by every caller of wrap(). Null means throwables are returned
   * unwrapped.
   */
  private static ThrowableWrap s_wrapper;
  
  /**
   * Sets a wrapper to be used for wrapping Throwables.
   * @param wrapper the wrapper, null for no wrapping
   */
  public static void setWrapper(ThrowableWrap wrapper)
  {
    s_wrapper = wrapper;
  }
  
  /**
   * Gets the wrapper.
   * @return the wrapper
   */
  public static ThrowableWrap getWrapper()
  {
    return s_wrapper;
  }
  
  /**
   * Wraps a throwable. If a wrapper is set, it is
   * used for wrapping. Otherwise the throwable
   * is returned unwrapped.
   * @param t the throwable to (maybe) wrap
   * @return wrapped / unwrapped throwable
   */
  public static Throwable wrap(Throwable t)
  {
    Throwable wrapped = t;
    
    if (null != s_wrapper)
    {
      // The registered wrapper decides the result and may receive a null throwable, for example
      // SQLWrapException's end of chain.
      wrapped = s_wrapper.wrapThrowable(t);
    }
    
    return wrapped;
  }
  
  /**
   * Wraps a throwable. The default implementation wraps nothing,
   * but a derived wrapper instance can implement specific
   * wrapping logic.
   * The wrapper instance has to be registered with setWrapper
   * to be consulted.
   * 
   * @param t the throwable to (maybe) wrap
   * @return wrapped / unwrapped throwable
   */
  public Throwable wrapThrowable(Throwable t)
  {
    return t;
  }
}
