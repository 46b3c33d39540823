package com.rentazo.fa.data.mm;

import com.rentazo.connection.NRequestListener;

/**
 * Told how a depth of book request ended: error 0 when the refresh is complete.
 */
public interface NDepthRequestListener extends NRequestListener {

	void notifyError(int errorCode);
}
