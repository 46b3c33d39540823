/*
 * Stand-in for ezjcom.JComEventListener (a Java to Windows COM bridge that no registry serves
 * and this machine could not run), written for this project from its callers.
 */
package ezjcom;

/**
 * Base of the generated COM event sinks; the subclasses declare the events.
 */
public abstract class JComEventListener
{
}
