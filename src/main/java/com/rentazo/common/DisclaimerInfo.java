package com.rentazo.common;

/**
 * One disclaimer the user has accepted, as the login response lists them: the document, the
 * machine it was accepted on and the date it was accepted.
 */
public class DisclaimerInfo {

    private String docName;
    private String macAddr;
    private String dateAccepted;

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setDateAccepted(String dateAccepted) {
        this.dateAccepted = dateAccepted;
    }

    @Override
    public String toString() {
        return docName + " accepted " + dateAccepted + " on " + macAddr;
    }
}
