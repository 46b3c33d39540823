package com.rentazo.updater.lightweight;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class NConnectionTest
{
    /**
     * The update server closes the connection while the reader looks for the next packet's
     * marker: the read ends with an error instead of waiting for the marker forever.
     */
    @Test
    void readEndsWhenTheServerClosesBeforeTheMarker()
    {
        NConnection connection = new NConnection()
        {
            @Override
            protected void processConnectionError(String message)
            {
            }

            @Override
            public int processTick(int tickType, byte[] tickPacket, int index, boolean newInfo, int sizeOfOriginalTick,
                    int tickRecordType)
            {
                return index;
            }
        };
        connection.dataInputStream = new NDataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xBE, (byte) 0xB0}));

        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(EOFException.class, connection::readResponse));
    }
}
