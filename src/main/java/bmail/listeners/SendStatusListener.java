/*
 * Callback contract reporting whether a send completed or failed with an exception.
 */
package bmail.listeners;

public interface SendStatusListener
{
    public void sent();
    public void error(Exception e);
}
