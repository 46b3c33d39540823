package com.rentazo.fa.event;

/**
 * Called back when an asynchronous request finishes.
 *
 * @param <T> the type of the request's result
 */
public interface RequestCompleteListener<T>
{

    /**
     * @param result the result, or null when the request failed
     * @param status 0 on success, else the request's error code
     */
    void handleRequestComplete(T result, int status);
}
