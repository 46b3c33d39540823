/*
 * Collects one setting value into a caller-supplied buffer and then signals a latch. A waiting
 * thread can block on the latch until the settings arrive and then read the buffer.
 */
package com.rentazo.fa.data.algoGenetics;

import com.google.common.base.Preconditions;
import com.rentazo.fa.data.NSettingsPopulatedListener;
import com.rentazo.fa.data.SettingsData;

import java.util.concurrent.CountDownLatch;

final class XMLRetrievedListener implements NSettingsPopulatedListener {
    private final StringBuffer xml;
    private final String type;
    private final CountDownLatch syncLatch;


    public XMLRetrievedListener(final StringBuffer xmlIn, final String typeIn, final CountDownLatch syncLatchIn) {
        Preconditions.checkNotNull(xmlIn, "parameter 'xml' cannot be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(typeIn, "parameter 'type' cannot be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(syncLatchIn, "parameter 'syncLatch' cannot be null"); //$NON-NLS-1$

        this.xml = xmlIn;
        this.type = typeIn;
        this.syncLatch = syncLatchIn;
    }


    @Override
    public void settingPopulated(final SettingsData sdIn) {
        // The latch is counted down even when the type key has no value, so the waiter is released
        // with the buffer unchanged.
        final String data = sdIn.get(this.type);
        if (data != null) {
            this.xml.append(data);
        }
        this.syncLatch.countDown();
    }
}
