/*
 * Stand-in for ezjcom.JComActiveXContainer (a Java to Windows COM bridge that no registry
 * serves and this machine could not run), written for this project from its callers.
 */
package ezjcom;

import java.awt.Canvas;

/**
 * The AWT component that would host an ActiveX control. Without COM it can host none.
 */
public class JComActiveXContainer extends Canvas
{
    private static final long serialVersionUID = 1L;

    public void setActiveX(JComActiveXObject control) throws JComException
    {
        throw new JComException(JComObject.NO_COM);
    }
}
