package com.rentazo.fa.applet;

import com.rentazo.fa.view.ILFrame;

/**
 * Builds a frame ahead of time, so opening the window later only hands out the ready frame.
 */
public interface BufferedFrameCreator
{
    /**
     * Builds a frame to hold in the buffer, unless one is held already.
     */
    void createBufferedFrame();

    /**
     * @return the buffered frame (emptying the buffer), or a new frame when none is buffered
     */
    ILFrame getBufferedFrame();
}
