/*
 * Holds one line of a position reconciliation, built from a single OEMessage. That message
 * supplies either the current values (a neo message) or the source values (otherwise), along with
 * identifiers, a reason and the reconciliation status. Values read from the message are fixed,
 * while the use flags, the reason and the side, quantity and price values can change later. The
 * row subscribes to symbol changes in the master user's portfolio, so its symbol data, and with it
 * the exchange name and description, follows updates. hasNewReason, hasNewUseNeo and canSkip
 * compare the edited state with originals captured in the constructor.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import javax.swing.JOptionPane;

public class PosReconTableRow {

    /**
     * The longest reason setReason keeps; longer input is cut to this many characters.
     */
    private static final int MAX_REASON_LEN = 128;

    /**
     * Receives the notifications registered in subscribeToSymbol. Its mask asks only for type 1,
     * and only type 1 events replace the row's symbolData.
     */
    class MySymbolChangedListener implements NSymbolChangedListener {
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() == 1) {
                symbolData = event.getSymbolData();
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }
    }

    private final transient MySymbolChangedListener symbolChangeListener = new MySymbolChangedListener();

    private final String symbolStr;
    private final String reconciledInfoBlob;
    private final String currencyStr;
    private final String refIdStr;
    private final boolean isReconciled;
    private final int reconType;
    private final int regionId;
    /**
     * Known only for recon types above 10.
     */
    private final Boolean originalUseNeo; // 3 states: true, false, and unknown (null)
    private final String originalReason;

    /**------------------------------------------------------------------------------------------------------------
     | values that can change on most jtable cells
     *------------------------------------------------------------------------------------------------------------*/
    private boolean useNeo = false;
    private boolean useFile = false;
    private SymbolData symbolData = null;
    private String reason;
    /**
     * The current and source sets start empty, and the constructor fills only one of them.
     */
    private String currentSide = "";
    private String currentQty = "";
    private String currentPrice = "";
    private String sourceSide = "";
    private String sourceQty = "";
    private String sourcePrice = "";

    /**------------------------------------------------------------------------------------------------------------
     | end jTable cell specific data
     *------------------------------------------------------------------------------------------------------------*/
    public PosReconTableRow(OEMessage oeMsg, boolean isNeoMessage) {
        this.symbolStr = oeMsg.getSymbol();
        // symbolStr is assigned first because the subscription reads it.
        subscribeToSymbol(symbolStr, oeMsg);
        if (isNeoMessage) {
            currentSide = PosReconUtil.getPosReconSideString(oeMsg);
            currentQty = PosReconUtil.getPosReconQtyString(oeMsg);
            currentPrice = PosReconUtil.getPosReconAvgPxString(oeMsg);
        } else {
            sourceSide = PosReconUtil.getPosReconSideString(oeMsg);
            sourceQty = PosReconUtil.getPosReconQtyString(oeMsg);
            sourcePrice = PosReconUtil.getPosReconAvgPxString(oeMsg);
        }
        reconType = PosReconUtil.getPosReconType(oeMsg);

        Boolean tmpBool = null;
        // For recon types above 10, the last digit fixes the original choice: 26 gives 6 and true,
        // 25 gives false. A type of 10 or less leaves it unknown (null).
        if (reconType > 10) {
            int tmp = reconType%10;
            tmpBool = tmp == 6;
        }
        originalUseNeo = tmpBool;

        reconciledInfoBlob = PosReconUtil.getPosReconReconciledBlob(oeMsg);
        reason = PosReconUtil.getPosReconReason(oeMsg);
        // An empty reason is stored as null, so hasNewReason treats "" and null the same.
        originalReason = (reason != null) && !reason.isEmpty() ? reason : null;
        isReconciled = PosReconUtil.getPosReconIsReconciled(oeMsg);
        this.currencyStr = getInitialCurrencyString(oeMsg);
        this.refIdStr = getInitialRefIdString(oeMsg);
        this.regionId = getInitialRegionId(oeMsg);
    }

    private void subscribeToSymbol(String symbol, OEMessage oeMsg) {
        // With no symbol, nothing is subscribed and symbolData stays null, so the exchange name
        // and description stay empty.
        if ((symbol != null) && !symbol.isEmpty()) {
            SymbologyInfo si = new SymbologyInfo(symbol);
            OEField field = oeMsg.findField(29); // exchange
            // A missing or non-long exchange field gives -1, and the exchange code is then left
            // unset.
            int exchangeCode = (field instanceof OEFieldLong) ? ((OEFieldLong) field).getInteger() : -1;
            if (exchangeCode > -1) {
                si.setExchangeCode(exchangeCode);
            }
            // The returned symbol data is the starting value; later type 1 changes replace it
            // through the listener.
            symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(si, symbolChangeListener);
        }
    }

    public int getReconType() {
        return reconType;
    }

    public String getSymbolString() {
        return symbolStr;
    }

    public String getKeyString() {
        // The parts are joined with no separator. The exchange part comes from the current symbol
        // data, so the key can change after a symbol change, and that part is "" while there is
        // none.
        return getSymbolString() + getExchangeString() + getCurrencyString() + getRefIdString();
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Fills one set from the other. A null or empty sourceSide takes the current values; otherwise the
     * current values are overwritten with the source values.
     */
    public void duplicateInfo() {
        if ((sourceSide == null) || sourceSide.isEmpty()) {
            sourceSide = currentSide;
            sourceQty = currentQty;
            sourcePrice = currentPrice;
        } else {
            currentSide = sourceSide;
            currentQty = sourceQty;
            currentPrice = sourcePrice;
        }
    }

    public void setCurrentValues(String side, String qty, String price) {
        this.currentSide = side;
        this.currentQty = qty;
        this.currentPrice = price;
    }

    public void clearCurrentValues() {
        this.currentSide = "";
        this.currentQty = "";
        this.currentPrice = "";
    }

    public void clearSourceValues() {
        this.sourceSide = "";
        this.sourceQty = "";
        this.sourcePrice = "";
    }

    public String getExchangeString() {
        return (symbolData == null) ? "" : ExchangeCode.getExchangeNameFromExchangeInt(symbolData.getExchangeInt());
    }

    public int getExchangeCode() {
        // Unlike getExchangeString, this needs symbolData to be present and throws when it is
        // null.
        return symbolData.getExchangeInt();
    }

    public String getCurrencyString() {
        return currencyStr;
    }

    /**
     * A null message, or a field of another type, leaves the default: "" here and for the ref id,
     * and -1 for the region.
     */
    private String getInitialCurrencyString(OEMessage msg) {
        String retval = "";
        OEField field = (msg == null) ? null : msg.findField(348); // currency

        if (field instanceof OEFieldString) {
            retval = ((OEFieldString) field).getString();
        }
        return retval;
    }

    public int getRegionId() {
        return regionId;
    }

    private int getInitialRegionId(OEMessage msg) {
        int retval = -1;
        OEField field = (msg == null) ? null : msg.findField(784); // region id

        if (field instanceof OEFieldLong) {
            retval = ((OEFieldLong) field).getInteger();
        }
        return retval;
    }

    public String getRefIdString() {
        return refIdStr;
    }

    private String getInitialRefIdString(OEMessage msg) {
        String retval = "";
        OEField field = (msg == null) ? null : msg.findField(104); // ref id

        if (field instanceof OEFieldString) {
            retval = ((OEFieldString) field).getString();
        }
        return retval;
    }

    public String getReason() {
        return reason;
    }

    /**
     * A null value throws. A 200-character value keeps its first 128 characters and shows a dialog
     * that blocks until it is dismissed.
     */
    public void setReason(String value) {
        if (value.length() > MAX_REASON_LEN) {
            reason = value.substring(0, MAX_REASON_LEN);

            // JOptionPane must be on the EDT
            JOptionPane.showMessageDialog(null, "'Reason' length was truncated to " + MAX_REASON_LEN);
        } else {
            reason = value;
        }
    }

    public boolean hasNewReason() {
        // Null and "" count as equal, so clearing a reason that never existed is not a change.
        String origReason = originalReason ==null ? "" : originalReason;
        String newReason = reason ==null ? "" : reason;
        return !origReason.equals(newReason);
    }

    public boolean hasNewUseNeo() {
        // Only rows whose recon type gave a known original can report a change: an original of
        // true (type 26) with useNeo now false returns true.
        return (originalUseNeo != null) && (originalUseNeo.equals(Boolean.valueOf(useNeo)) != true);
    }

    /**
     * Only reconciled rows can be skipped, and only when neither the reason nor the useNeo choice
     * differs from its original.
     */
    public boolean canSkip() {
        boolean retval = false;
        if (isReconciled && !hasNewReason() && !hasNewUseNeo()) {
            retval = true;
        }
        return retval;
    }

    public boolean isReconciled() {
        return isReconciled;
    }

    public boolean getUseNeo() {
        return useNeo;
    }

    public void setUseNeo(boolean value) {
        useNeo = value;
    }

    public boolean getUseFile() {
        return useFile;
    }

    public void setUseFile(boolean value) {
        useFile = value;
    }

    public String getReconciledInfoBlob() {
        return reconciledInfoBlob;
    }

    public String getCurrentSide() {
        return currentSide;
    }

    public String getCurrentQty() {
        return currentQty;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getSourceSide() {
        return sourceSide;
    }

    public String getSourceQty() {
        return sourceQty;
    }

    public String getSourcePrice() {
        return sourcePrice;
    }

    /**
     * Returns "" when there is no symbol data or no description is found for it.
     */
    public String getDescription() {
        if (symbolData == null) {
            return "";
        }
        String retval = SymbolDataUtil.getSymbolDescription2(symbolData);
        return (retval == null) ? "" : retval;
    }

    @Override
    public String toString() {
        // Lists the symbol, reason, useNeo and the values taken from the message; useFile,
        // currency, ref id and region are left out.
        String retval = getSymbolString() + ", reason=" + reason + ", useNeo=" + useNeo;

        retval += ", blob=" + reconciledInfoBlob;
        retval += ", isReconciled=" + isReconciled;
        retval += ", reconType=" + reconType;
        retval += ", currentSide=" + currentSide;
        retval += ", currentQty=" + currentQty;
        retval += ", currentPrice=" + currentPrice;
        retval += ", sourceSide=" + sourceSide;
        retval += ", sourceQty=" + sourceQty;
        retval += ", sourcePrice=" + sourcePrice;

        return retval;
    }
}
