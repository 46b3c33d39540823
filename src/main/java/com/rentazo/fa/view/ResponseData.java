package com.rentazo.fa.view;

/**
 * What one URL request got back: its HTTP status code and its body.
 */
public class ResponseData {

    private int responseCode;
    private String responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseData() {
        return responseData;
    }

    /**
     * Bodies that arrive in several parts are joined in order.
     */
    public void setResponseData(String responseData) {
        this.responseData = this.responseData == null ? responseData : this.responseData + responseData;
    }
}
