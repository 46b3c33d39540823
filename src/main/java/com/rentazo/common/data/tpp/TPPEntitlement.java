package com.rentazo.common.data.tpp;

import com.rentazo.fa.data.crypt.CryptStore;

/**
 * What a third party provider stream needs for one kind of request: where to send it and the
 * token that authorizes it.
 */
public interface TPPEntitlement {

    String getUrl();

    CryptStore getToken();
}
