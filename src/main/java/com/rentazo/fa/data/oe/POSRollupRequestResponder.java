package com.rentazo.fa.data.oe;

/**
 * Given the replies of its position roll up query: the begin (24651) and one row (24652) per
 * roll up.
 */
public interface POSRollupRequestResponder {

    void respondRollupRequest(OEMessage message);
}
