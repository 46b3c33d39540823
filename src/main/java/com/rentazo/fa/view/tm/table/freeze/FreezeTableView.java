/*
 * Declares how a view supplies and clears its frozen table and builds scroll struts.
 */
package com.rentazo.fa.view.tm.table.freeze;

import com.rentazo.fa.view.tm.ScrollStrutComponent;

public interface FreezeTableView {
    FreezeTMTable getOrCreateFreezeTMTable();

    void clearFreezeTable();
    ScrollStrutComponent createScrollStrutComponent( );
}
