/*
 * Callbacks through which the ticker reports its debug state; TickerDebugView implements them by
 * rewriting its text lines.
 */
package com.rentazo.fa.view.scrollticker.debug;

public interface DebugListener {

    public void reportLocationX(float locX);

    public void reportFPS(int fps);

    public void reportTargetFPS(int fps);

    public void reportBufferSize(int numItems);

    public void reportImageType(int imageType);

    public void reportNumStrategyBuffers(int numItems);

    /**
     * Asks the listener to re-read available video memory itself rather than passing a value.
     */
    public void refreshVideoMemory();

    public void setTransparencyAccelerated(boolean isAccelerated);

    public void setDirectDrawEnabled(boolean isEnabled);
}
