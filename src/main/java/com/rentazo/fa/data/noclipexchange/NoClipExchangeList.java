/*
 * Keeps one process-wide list of exchange IDs from the server, along with the result code of the
 * last request for it.
 */
package com.rentazo.fa.data.noclipexchange;

import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

public class NoClipExchangeList {

    static int noClipExchangesListRequestCcode = 0;

    static final List<Integer> noClipExchangesList = new ArrayList<Integer>();

    public static List<Integer> getNoClipExchangesList() {
        // Returns a copy, so callers cannot change the shared static list.
        return new ArrayList<Integer>(noClipExchangesList);
    }

    public static void initNoClipExchangesList(List<Integer> noClipExchangesFromServer, int ccode) {
        noClipExchangesListRequestCcode = ccode;
        // A null or empty list from the server keeps the previous entries, while the code is
        // always stored and a nonzero code is logged.
        if (noClipExchangesFromServer != null && noClipExchangesFromServer.size() > 0) {
            noClipExchangesList.clear();
            noClipExchangesList.addAll(noClipExchangesFromServer);
        }
        if (ccode != 0) {
            StringOut.println("No Clip Exchanges List request error code: " + ccode);
        }
    }
}
