/*
 * Receives populated settings, stores them in the shared AtomicReference and then counts down the
 * shared latch, so a thread waiting on the latch can read the reference once released. Both
 * objects come from the caller, must be non-null, and may be shared with that waiting thread.
 */
package com.rentazo.fa.data.algoGenetics;

import com.google.common.base.Preconditions;
import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class SettingsAvailableListener implements NSettingsPopulatedListener {

    private final AtomicReference<SettingsData> settingsDataReference;
    private final CountDownLatch syncLatch;

    public SettingsAvailableListener(final AtomicReference<SettingsData> settingsDataReference,
                                     final CountDownLatch syncLatch) {
        Preconditions.checkNotNull(settingsDataReference, "parameter 'settingsDataReference' cannot be null");
        Preconditions.checkNotNull(syncLatch, "parameter 'syncLatch' cannot be null");
        this.settingsDataReference = settingsDataReference;
        this.syncLatch = syncLatch;
    }

    @Override
    public void settingPopulated(final SettingsData settingsData) {
        // The value is set before the countdown because a latch countdown happens-before a
        // successful await returns, so the released thread sees these settings and not an earlier
        // value.
        settingsDataReference.set(settingsData);
        syncLatch.countDown();
    }
}
