package com.rentazo.fa.event;

/**
 * Called back when an object that was asked for asynchronously is ready.
 *
 * @param <T> the type of the object
 */
public interface ObjectReadyListener<T>
{

    /**
     * @param object the object, or null when it could not be had
     * @param status the completion code: 0 when it is ready, else the error code (-1 when the
     *               request could not be made)
     */
    void objectReady(T object, int status);
}
