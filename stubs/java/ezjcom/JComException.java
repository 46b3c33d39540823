/*
 * Stand-in for ezjcom.JComException (a Java to Windows COM bridge that no registry serves and
 * this machine could not run), written for this project from its callers.
 */
package ezjcom;

/**
 * A failed COM call. Without COM on this machine, every call that would reach COM ends in one.
 */
public class JComException extends Exception
{
    private static final long serialVersionUID = 1L;

    public JComException(String message)
    {
        super(message);
    }
}
