/*
 * Turns a decoded error payload into a JSONErrorMessageObject, and falls back to placeholder
 * values when the payload cannot be read as a string map.
 */
package com.rentazo.fa.view;

import java.util.LinkedHashMap;

public class JSONErrorHandler {

    /**
     * Converts an error payload map into an error object.
     */
    public JSONErrorMessageObject jsSymbolErrorObjeToError(Object obj) {
        JSONErrorMessageObject error = new JSONErrorMessageObject();
        try {
            // A missing key leaves its field null, while a non-map object or a non-string value
            // throws ClassCastException, which is handled below.
            LinkedHashMap<String, String> payloadObj = (LinkedHashMap<String, String>) obj;
            error.code = payloadObj.get("code");
            error.message = payloadObj.get("message");
            error.severity = payloadObj.get("severity");
        } catch (Exception ex) {
            //Fail gracefully
            error.code = "-1";
            // For the fallback, the whole payload's text becomes the message, paired with code
            // "-1".
            error.message = obj.toString();
            error.severity = "unknown";
        }
        return error;
    }
}
