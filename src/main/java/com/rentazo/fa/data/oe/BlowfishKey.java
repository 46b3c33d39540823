package com.rentazo.fa.data.oe;

import javax.crypto.spec.SecretKeySpec;

/**
 * The raw key of the legacy Blowfish session cipher.
 */
public class BlowfishKey extends SecretKeySpec {

    private static final long serialVersionUID = 4017418452361254706L;

    public BlowfishKey(byte[] key) {
        super(key, "Blowfish");
    }
}
