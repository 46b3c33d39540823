package com.rentazo.fa.data;

import com.rentazo.fa.event.SymbologyInfo;

/**
 * Listens to the changes of a symbol it registered for under the given symbology.
 */
public interface NSymbolChangedListener
{
    void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent);

    /**
     * The event type bits the listener wants; a listener that wants only symbol complete (1) is
     * told nothing else.
     */
    int getChangeTypeMask();
}
