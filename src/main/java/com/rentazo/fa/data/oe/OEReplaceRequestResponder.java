package com.rentazo.fa.data.oe;

/**
 * Given the requests to replace (782) or cancel (805) a target as they come.
 */
public interface OEReplaceRequestResponder {

    void respondReplaceRequest(OEMessage message);
}
