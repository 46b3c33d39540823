package com.rentazo.fa.data.oe;

/**
 * Used to pack OE Cipher exception messages with extra data that is useful to
 * keep. Deals well with irritating JCE decryption exceptions that tend to hide
 * root cause exceptions.
 */
public class OECipherException extends Exception
{
    private static final long serialVersionUID = 1L;
    private static final String JCE_POLICY = "\nYou may need to setup your security to use UnlimitedJCEPolicy... stuff";
    private Throwable rootCause;

    private byte[] data;

    /**
     * Not too useful exception message, but handy for adding extra string stuff
     */
    public OECipherException( String message, Throwable cause )
    {
        super( message + JCE_POLICY, cause );
    }

    public OECipherException( String message )
    {
        super( message + JCE_POLICY );
    }

    /**
     * Deals properly with the hidden root cause exception
     */
    public OECipherException( Throwable cause )
    {
        super( "Cipher Exception" + JCE_POLICY, cause );
        setRootCause( cause );
    }

    public void setRootCause( Throwable cause )
    {
        this.rootCause = cause;
    }

    public Throwable getRootCause()
    {
        return this.rootCause;
    }

    public void setData( byte[] data )
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return this.data;
    }

    @Override
    public void printStackTrace()
    {
        super.printStackTrace();
        if ( this.rootCause != null )
        {
            this.rootCause.printStackTrace();
        }

    }

}
