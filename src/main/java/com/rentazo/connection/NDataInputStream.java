package com.rentazo.connection;

import java.io.InputStream;

/**
 * The connection's input stream: the little-endian reads of the server protocol, as the updater's
 * lightweight connection already defines them.
 */
public class NDataInputStream extends com.rentazo.updater.lightweight.NDataInputStream {

    public NDataInputStream(InputStream inputStream) {
        super(inputStream);
    }
}
