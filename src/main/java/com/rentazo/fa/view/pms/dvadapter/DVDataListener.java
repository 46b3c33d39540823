/*
 * Callbacks for per-id data updates; disconnect handling defaults to nothing.
 */
package com.rentazo.fa.view.pms.dvadapter;

public interface DVDataListener {

    void notifyDVDataUpdate(String uuid, String data);

    default void onDisconnected(String uuid, String reason) {
    }

}
