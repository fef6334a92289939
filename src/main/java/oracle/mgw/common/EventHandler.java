package oracle.mgw.common;

/**
 * Implemented by the managers, links and notifiers that receive gateway events.
 */
public interface EventHandler
{
  /**
   * Handles one event.
   * @param event the event
   */
  public void handleEvent(Event event);
}
