/*
 * Callback contract notified when messages are added or removed, or on failure.
 */
package bmail.listeners;

public interface MessageListener
{
    public void messageAdded();
    public void messageRemoved();
    public void cerror(Exception e);
}
