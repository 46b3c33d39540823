/*
 * Builds and sends a request-for-quote order-entry message for a user-defined spread symbol.
 * sendRequestForQuote drives the sequence: createParentRFQMessage fills the parent with
 * connection, user, account, symbol, side, size and instrument fields, and addUDSLegs expands the
 * spread and nests one encoded sub-message per leg. The unique ID is then appended and the time
 * field is replaced just before the message goes to OEServerConnection. For futures legs, quantity
 * ratio and delta prefer the spread symbol's FutureSpreadLegsAD entry over the leg's own values.
 */
package com.rentazo.fa.view.oe.userspread.rfq;

import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

/**
 * Mutable holder for one request: the dialog fills it through the setters and then calls
 * sendRequestForQuote. Nothing is validated here, so size and side are sent exactly as set.
 */
public class RequestForQuote {

    private SymbolData symbolData;

    private int size;
    /**
     * Side 0 sends no side field, and 2 flips every leg's side in addUDSLegs.
     */
    private int side;
    /**
     * Stays null until setUniqueID is called; the value goes into field 1091 of the parent, and
     * the dialog registers its reply listener under the same value.
     */
    private String uniqueID = null;

    public SymbolData getSymbolData() {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void sendRequestForQuote() {
        sendRequestForQuote(this);
    }

    /**
     * Legs are added only after every parent field is set, so each leg builder receives the
     * finished parent message.
     */
    public static void sendRequestForQuote(RequestForQuote rfq) {
        SymbolData parentSymbolData = rfq.getSymbolData();
        int parentSide = rfq.getSide();
        int parentSize = rfq.getSize();

        // create parent message
        OEMessage parentMessage = createParentRFQMessage(parentSymbolData, parentSide, parentSize);

        // add legs (sub-messages)
        addUDSLegs(parentSymbolData, parentMessage, parentSize, parentSide);

        // append UniqueID
        parentMessage.addField(new OEFieldString(1091, rfq.getUniqueID()));

        // replace time field at the end to more accurately represent the send time
        long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
        parentMessage.replaceField(new OEFieldDateTime(435, sentTime));

        OEServerConnection.sendMessage(parentMessage, new AlwaysTrueOEMessageVerifier());
    }

    /**
     * Starts from a factory message of type 1630. An option symbol also gets option fields, a
     * maturity string in 377 and a chain-conflict root in 1635, but the root is added only when it
     * is neither null nor empty.
     */
    private static OEMessage createParentRFQMessage(SymbolData parentSymbolData, int parentSide, int parentSize) {
        OEMessage message = OEMessageFactory.createOEMessage(1630);

        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        // add user ID field
        message.addField(OESettingsData.getIDNum());

        // add the appropriate account field(s)
        OEMessageAccount account = UserSpreadUtils.getNewRequestAccount();
        OEUtil.addAccountRelatedField(message, account);

        message.addField(new OEFieldString(19, parentSymbolData.getRentazoSymbol()));

        // side 0 means not specified
        if (parentSide != 0) {
            message.addField(new OEFieldTradeType(parentSide));
        }

        message.addField(new OEFieldLong(22, parentSize));

        OEUtil.appendSymbology(parentSymbolData, message);

        OEUtil.addSecurityType(message, parentSymbolData);
        OEUtil.addInstrumentType(message, parentSymbolData);

        OEUtil.addFuturesMaturityDay(message, parentSymbolData);
        OEUtil.addContractSize(message, parentSymbolData);
        OEUtil.addTickValue(message, parentSymbolData);
        OEUtil.addCMEMultiplier(message, parentSymbolData);

        if (parentSymbolData.isAnyOption()) {
            OEUtil.addOptionFields(message, parentSymbolData);

            // add dynamic maturity day
            message.addField(new OEFieldString(377, FuturesSpreadUtil.getMaturity(parentSymbolData)));

            String root = OptionData.getChainConflictRootSymbol(parentSymbolData);
            if (root != null && !root.isEmpty()) {
                message.addField(new OEFieldString(1635, root));
            }
        }
        return message;
    }

    /**
     * Nested user spreads are expanded first, so the loop walks the flattened leg list. Each leg
     * message is serialized with getBytes and appended to the parent as an OEFieldMessage, in leg
     * order. Attribute 4140 may be null, and the helpers then fall back to the leg's own values.
     */
    private static void addUDSLegs(SymbolData udsParentSymbolData, OEMessage parentMessage, int parentSize, int parentSide) {
        // add individual legs (sub-messages with multileg/spread fields)
        UserSpread spread = UserSpreadUtils.createUserSpread(udsParentSymbolData);
        UserSpreadUtils.expandNestedUDSLegs(spread);

        FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) udsParentSymbolData.getAttribute(4140);
        for (UserSpreadLeg leg : spread.getLegs()) {
            SymbolData legSD = leg.getLegSymbolData();
            boolean isSell = leg.isSell();
            // a sell of the parent reverses each leg's side
            if (parentSide == 2) {
                isSell = !isSell;
            }
            double legQtyRatio = getLegRatioQty(legSD, leg, spreadLegsAD);

            OEMessage legMessage = getLegMessage(parentMessage, udsParentSymbolData, legSD, leg.getLegIndex(), isSell, legQtyRatio, leg
            );
            legMessage.deleteAllField(1343);

            // getLegMessage may already have added 1625 from the leg's own delta. replaceField
            // substitutes the value that prefers the spread attribute, and a null result leaves
            // any earlier field as it was.
            Double delta = getLegDelta(legSD, leg, spreadLegsAD);
            if (delta != null) {
                legMessage.replaceField(new OEFieldDouble(1625, delta));
            }

            OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
            parentMessage.addField(legMessageField);
        }

        // update the number of legs
        parentMessage.replaceField(new OEFieldLong(678, spread.getLegCount()));
    }

    /**
     * Defaults to the leg's own ratio. Only a futures leg whose symbol has an entry in the
     * attribute takes that entry's quantity ratio instead. Example: leg ratio 2 and attribute
     * ratio 3 for the same futures symbol give 3, while an option leg with ratio 2 keeps 2.
     */
    private static double getLegRatioQty(SymbolData legSymbolData, UserSpreadLeg leg, FutureSpreadLegsAD spreadLegsAD) {
        double legQtyRatio = leg.getRatio();
        if ((!legSymbolData.isFuture()) || (spreadLegsAD == null)) {
            // do nothing
        } else {
            FutureSpreadLegsAD.SpreadLeg attrLeg = spreadLegsAD.getLeg(legSymbolData.getRentazoSymbol());
            if (attrLeg != null) {
                legQtyRatio = attrLeg.getQuantityRatio();
            }
        }
        return legQtyRatio;
    }

    /**
     * Returns null for every non-futures leg. For a futures leg, the attribute entry's delta
     * overrides the leg's delta when the symbol has an entry. The result is kept only above 1e-09
     * and is passed through Util.strictRound with 6. Example: a delta of 0.0, -0.25 or null gives
     * null.
     */
    private static Double getLegDelta(SymbolData legSymbolData, UserSpreadLeg leg, FutureSpreadLegsAD spreadLegsAD) {
        Double legDelta = null;
        if (!legSymbolData.isFuture()) {
            // do nothing
        } else {
            legDelta = leg.getDelta();
            if (spreadLegsAD == null) {
                // do nothing
            } else {
                FutureSpreadLegsAD.SpreadLeg attrLeg = spreadLegsAD.getLeg(legSymbolData.getRentazoSymbol());
                if (attrLeg != null) {
                    legDelta = attrLeg.getDelta();
                }
            }
            // compact delta presentation
            if ((legDelta != null) && (legDelta > 1e-09)) {
                legDelta = Util.strictRound(legDelta, 6);
            } else {
                legDelta = null;
            }
        }
        return legDelta;
    }

    /**
     * FuturesSpreadUtil builds the leg sub-message. A futures leg then also gets its own delta in
     * 1625, using the same 1e-09 threshold and strictRound call as getLegDelta but without the
     * spread-attribute override.
     */
    public static OEMessage getLegMessage(OEMessage orderMessage, SymbolData futureSpreadData, SymbolData symbolData, int legIndex, boolean
            isSell, double legRatioQty, UserSpreadLeg leg) {

        OEMessage legMessage = FuturesSpreadUtil.getLegMessage(orderMessage, futureSpreadData, symbolData, legIndex, isSell, legRatioQty);

        // add delta field for futures
        if (symbolData.isFuture()) {
            Double legDelta = leg.getDelta();
            if ((legDelta != null) && (legDelta > 1e-09)) {
                // compact delta presentation
                double legDeltaD = Util.strictRound(legDelta, 6);
                legMessage.addField(new OEFieldDouble(1625, legDeltaD));
            }
        }
        return legMessage;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
}
