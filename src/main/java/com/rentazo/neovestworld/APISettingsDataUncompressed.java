package com.rentazo.neovestworld;

import com.rentazo.neovestworld.api.Header;

/**
 * A setting whose data is held uncompressed; it is compressed before it is sent.
 */
public class APISettingsDataUncompressed extends APISettingsData {

    public APISettingsDataUncompressed(Header header) {
        super(header);
    }

    public void setUncompressedBlob(byte[] uncompressedBlob) {
        setBlob(uncompressedBlob);
    }

    @Override
    public boolean isCompressed() {
        return false;
    }
}
