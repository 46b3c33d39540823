/*
 * Stand-in for ezjcom.JComActiveXObject (a Java to Windows COM bridge that no registry serves
 * and this machine could not run), written for this project from its callers.
 */
package ezjcom;

/**
 * Base of the generated ActiveX control wrappers. Without COM, setting up the control fails with
 * a JComException.
 */
public class JComActiveXObject extends JComObject
{
    protected void ezJComInitActiveX() throws JComException
    {
        throw new JComException(NO_COM);
    }
}
