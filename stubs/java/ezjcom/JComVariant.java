/*
 * Stand-in for ezjcom.JComVariant (a Java to Windows COM bridge that no registry serves and
 * this machine could not run), written for this project from its callers.
 */
package ezjcom;

/**
 * A COM VARIANT argument or result. The wrappers only pass it through to COM, which this machine
 * lacks, so it carries no value here.
 */
public class JComVariant
{
}
