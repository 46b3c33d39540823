/*
 * Settings the debug UI can change, plus registration of DebugListener objects that receive
 * reported values.
 */
package com.rentazo.fa.view.scrollticker.debug;

public interface DebugPropertyManager {

    /**
     * Called by TickerDebugView when its cycle button is pressed.
     */
    public void cycleImageType();

    public void setBufferStrategySize(int numBuffers);

    public void addDebugListener(DebugListener newListener);

    public boolean removeDebugListener(DebugListener oldListener);

    /**
     * Reports the current values to the listener.
     */
    public void initializeDebugValues(DebugListener listener);

}
