package com.rentazo.fa.view.scrollticker.debug;

/**
 * Ticker settings the debug view can change from its buttons.
 */
public interface DebugPropertyManager {

    public void cycleImageType();

    public void setBufferStrategySize(int numBuffers);

}
