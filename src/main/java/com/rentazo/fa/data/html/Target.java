/*
 * Holds one target's order fields as strings for JSON binding through Jackson. The quantity, price
 * and ID setters check any non-empty input by parsing it as a number and store that number's
 * canonical text. A parse failure is wrapped in HtmlParseException. The other setters store their
 * value as given, and the getters return the stored text, so a quantity read back is the
 * normalized form rather than the original input.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out when serialized, and unknown JSON properties are skipped on read
 * instead of failing it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Target {
    private String side;
    private String targetQty;
    private String targetLvsQty;
    private String tgtCompQty;
    private String tgtWorkingQty;
    private String tgtPx;
    private String tif;
    private String urgency;
    private String tgtInternalNotes;
    private String tgtExternalNotes;
    private String tgtStatus;
    private String tgtDest;
    private String tgtParameters;
    private String tgtStrategy;
    private String tgtID;

    public String getSide() {
        return side;
    }

    public String getTargetQty() {
        return targetQty;
    }

    public String getTargetLvsQty() {
        return targetLvsQty;
    }

    public String getTgtCompQty() {
        return tgtCompQty;
    }

    public String getTgtWorkingQty() {
        return tgtWorkingQty;
    }

    public String getTgtPx() {
        return tgtPx;
    }

    public String getTif() {
        return tif;
    }

    public String getUrgency() {
        return urgency;
    }

    public String getTgtInternalNotes() {
        return tgtInternalNotes;
    }

    public String getTgtExternalNotes() {
        return tgtExternalNotes;
    }

    public String getTgtStatus() {
        return tgtStatus;
    }

    public String getTgtDest() {
        return tgtDest;
    }

    public String getTgtParameters() {
        return tgtParameters;
    }

    public String getTgtStrategy() {
        return tgtStrategy;
    }

    public void setSide(String side) {
        this.side = side;
    }

    /**
     * Null and empty values are stored unchanged without validation. Anything else must parse as
     * an int, so "007" is stored as "7". Inputs like "1.5", " 5" or "3000000000" (past
     * Integer.MAX_VALUE) throw HtmlParseException, and the field keeps its earlier value.
     */
    public void setTargetQty(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            targetQty = value;
        } else {
            try {
                this.targetQty = "" + Integer.parseInt(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * Same rule as setTargetQty: null or empty passes through, and other text is rewritten from
     * its parsed int, so "+12" becomes "12".
     */
    public void setTargetLvsQty(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            targetLvsQty = value;
        } else {
            try {
                this.targetLvsQty = "" + Integer.parseInt(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * Catching Exception means any failure from the parse, not only NumberFormatException, reaches
     * the caller as HtmlParseException.
     */
    public void setTgtCompQty(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            tgtCompQty = value;
        } else {
            try {
                this.tgtCompQty = "" + Integer.parseInt(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * Working quantity follows the same int-only rule, so a fractional value is rejected rather
     * than rounded.
     */
    public void setTgtWorkingQty(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            tgtWorkingQty = value;
        } else {
            try {
                this.tgtWorkingQty = "" + Integer.parseInt(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * Price is parsed as a double, so the stored text is Java's double form: "5" becomes "5.0" and
     * "1e2" becomes "100.0". Null or empty is kept as is.
     */
    public void setTgtPx(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            tgtPx = value;
        } else {
            try {
                this.tgtPx = "" + Double.parseDouble(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * tif, urgency, notes, status, destination, parameters and strategy are stored without any
     * check.
     */
    public void setTif(String tif) {
        this.tif = tif;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public void setTgtInternalNotes(String tgtInternalNotes) {
        this.tgtInternalNotes = tgtInternalNotes;
    }

    public void setTgtExternalNotes(String tgtExternalNotes) {
        this.tgtExternalNotes = tgtExternalNotes;
    }

    public void setTgtStatus(String tgtStatus) {
        this.tgtStatus = tgtStatus;
    }

    public void setTgtDest(String tgtDest) {
        this.tgtDest = tgtDest;
    }

    public void setTgtParameters(String tgtParameters) {
        this.tgtParameters = tgtParameters;
    }

    public void setTgtStrategy(String tgtStrategy) {
        this.tgtStrategy = tgtStrategy;
    }

    public String getTgtID() {
        return tgtID;
    }

    /**
     * The ID accepts the full long range, unlike the int-only quantities, so "3000000000" is
     * accepted here. Leading zeros are dropped, so "0042" becomes "42".
     */
    public void setTgtID(String value) throws HtmlParseException {
        if (value == null || value.isEmpty()) {
            tgtID = value;
        } else {
            try {
                this.tgtID = "" + Long.parseLong(value);
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }
}
