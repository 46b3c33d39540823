/*
 * Callbacks through which wave snapshots are added, replaced or removed, or all dropped at once.
 */
package com.rentazo.fa.view.tm.plugin.wave;

public interface WaveDataListener {

    void addEvent(WaveComposite waveComposite);

    void removeEvent(WaveComposite waveComposite);

    void updateEvent(WaveComposite waveComposite);

    void clear();
}
