/*
 * Stand-in for ezjcom.JComObject (a Java to Windows COM bridge that no registry serves and this
 * machine could not run), written for this project from its callers.
 */
package ezjcom;

/**
 * Base of the generated COM object and interface wrappers. This machine has no COM, so the event
 * hookups fail as a machine without COM would, with a JComException.
 */
public class JComObject
{
    static final String NO_COM = "COM is not available on this machine";

    protected void _JComAddEventListener(JComEventListener listener) throws JComException
    {
        throw new JComException(NO_COM);
    }

    protected void _JComRemoveEventListener(JComEventListener listener) throws JComException
    {
        throw new JComException(NO_COM);
    }
}
