package com.rentazo.connection;

import java.io.OutputStream;

/**
 * The connection's output stream: the little-endian writes of the server protocol, as the
 * updater's lightweight connection already defines them.
 */
public class NDataOutputStream extends com.rentazo.updater.lightweight.NDataOutputStream {

    public NDataOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
