package com.rentazo.fa.plugin.targetManager;

/**
 * Provides callbacks to delegates.
 */
public interface RefreshCompleteListener {

    /**
     * The request was completed successfully.
     * The return value is zero.
     */
    public static final int SUCCESS = 0;
    /**
     * The request was not completed due to an error from HUB.
     * The return value is -1
     */
    public static final int ERROR = -1;
    /**
     * The request was not completed due to a timeout.
     * The return value is -2
     */
    public static final int TIMED_OUT = -2;
    /**
     * The request was not completed due to an unavailable response from the service.
     * The return value is -3
     */
    public static final int SERVICE_UNAVAILABLE = -3;


    /**
     * Provides notification to the provider that the request is complete.
     * The returned int is a constant with one of the following values:
     * <ul>
     *     <li>{@link #SUCCESS} = 0 - Indicates the request was 100% successful.</li>
     *     <li>{@link #ERROR} = -1 - Indicates the request failed due to a message response.</li>
     *     <li>{@link #TIMED_OUT} = -2 - Indicates the request failed due to a timeout.</li>
     *     <li>{@link #SERVICE_UNAVAILABLE} = -3 - Indicates the service is not available.</li>
     * </ul>
     * @param status one of the status values explained for the method.
     */
    void refreshComplete( int status );

}
