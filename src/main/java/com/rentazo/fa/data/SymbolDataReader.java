/*
 * Decodes single fields of a binary market-data tick packet and stores their values as attributes
 * on a SymbolData. The caller passes a field ID, the packet buffer and the offset of that field's
 * payload to newInformation. newInformation picks a decoder by field ID. Most decoders read
 * fixed-width integers through ByteSwap, may read a trailing center byte and check it with
 * SymbolData.centersEqual, then write attributes and notify listeners through SymbolData. A second
 * switch handles bid, ask and size fields, but only for symbols that qualify for them, and every
 * call ends with checkForAllInformation. The only per-instance state is the server connection,
 * which passes option-chain fields to an OCReader; the debug flag PRINT_MESSAGES is static and
 * shared by all instances.
 */
package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.symbol.L1DebugUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

/**
 * Provides methods to deconstruct each Field ID in a FA tick packet.  Puts the information into the
 * SymbolData Attributes.  Notifies SymbolChangedListeners of market data changes.
 */

public class SymbolDataReader {

    private static final String EMPTY_STRING = "";

    /**
     * When true, each recognised field prints a timestamped line naming it, and unknown fields
     * print their ID in hex. Because the flag is static, setting it affects every reader instance
     * at once.
     */
    protected static boolean PRINT_MESSAGES = false;

    /**
     * Alternate-ID names sit in a fixed slot of this many bytes, so the data string always starts
     * this far past the name's first byte, whatever the name's length.
     */
    private static final int MAX_ALTID_NAME = 5; // max possible chars in the name string of an AltID.
    /**
     * A tick rule string is split at its first occurrence of this delimiter, so "10:0.01" gives
     * boundary 10.0 and increment 0.01.
     */
    private static final String RULE_DELIMITER = ":"; // returned string is <boundary>:<increment>

    /**
     * Leg ratio quantity strings sit in a fixed slot of this many bytes. Both leg parsers skip
     * exactly this far to reach the symbol string that follows, so the value must match the packet
     * layout.
     */
    private static final int MAX_LEG_RATIO_QTY_SIZE = 20; // max size of the "quantity" strings in Ratio info on futures

    /**
     * Set through setServerConnection. It must be set before fields 1590, 2348 or 2349 arrive,
     * because their case dereferences it with no null check.
     */
    private NServerConnection serverConnection;

    /**
     * Prints the time, then the symbol with its center appended as a character, then the label,
     * e.g. a symbol XYZ with center 'N' prints "XYZN:P_TRADE".
     */
    private void printMessage(TSymInfo tsymInfo, int timeStamp, String constantString) {
        Util.printTime(timeStamp);
        StringOut.println(tsymInfo.getSymbol() + (char) tsymInfo.getCenter() + ":" + constantString);
    }

    /**
     * Routes one field's payload to its decoder; index points at the first payload byte, not at
     * the field header. fieldSize matters only where the layout varies (116, 1555) or where a
     * decoder reads an exact byte count (261, 2387). Most cases forward bNewInfo, but several
     * close-price cases (99, 109, 110, 122, 123, 156, 1544, 1562, 2342, 2343) pass false, so their
     * values never trigger trade-time or high/low/open updates. The first switch applies to every
     * symbol; the second applies only to symbols that qualify for bid/ask handling.
     */
    protected void newInformation(
            SymbolData symbolData,
            TSymInfo tsymInfo,
            int fID,
            int fieldSize,
            int timeStamp,
            byte tickPacket[],
            int index,
            boolean bNewInfo) {

        // Records whether the first switch recognised the field. The second switch's default reads
        // it so that a field already handled above is not reported again as unknown.
        boolean bFound = true;

        switch (fID) {

        // The symbol field carries nothing this reader stores; at most it is logged.
        case 19:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SYMBOL");
            }
            break;

        // Combined bid price and size: the price goes to attribute 35 and the size to 112. These
        // are the same attributes that fields 35 and 112 write separately, so both encodings feed
        // one value.
        case 32:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID_N_SIZ");
            }
            doPriceAndSize(
                    symbolData, tickPacket, index, 35, 112, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 33:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK_N_SIZ");
            }
            doPriceAndSize(
                    symbolData, tickPacket, index, 34, 103, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 34:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK");
            }
            // readCenter is true, so a center byte is read after the four-byte price, and the
            // quote is kept only if that center passes centersEqual.
            doPrice(symbolData, tickPacket, index, 34, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 35:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID");
            }
            doPrice(symbolData, tickPacket, index, 35, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 50:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_EXPIRE_DATE");
            }
            doExpireDate(symbolData, tickPacket, index, 50, timeStamp);
            break;

        case 53:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CQINET");
            }
            // Field 53 is decoded only for the five symbols listed and only when the symbol's type
            // is 4. The value then goes into attribute 116 with no center byte read. For any other
            // symbol this field is ignored.
            boolean processPrice = false;
            String symbol = tsymInfo.getSymbol();
            if (symbol.equals("TICK")
                    || symbol.equals("SPINX")
                    || symbol.equals("PREM")
                    || symbol.equals("TIKI")
                    || symbol.equals("TIKQ")) {
                processPrice = true;
            }

            if (symbolData.getTSymInfo().getType() == 4 && processPrice) {
                doPrice(
                        symbolData,
                        tickPacket,
                        index,
                        116,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        false,
                        false);
            }
            break;

        case 54:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PROMPT_DATE");
            }
            doPromptDate(symbolData, tickPacket, index, 54, timeStamp);
            break;

        case 99:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CPRICE");
            }
            // bNewInfo is forced to false, so even though the value lands in attribute 116,
            // doPrice skips setTimeSeconds and updateHighLowOpen for it.
            doPrice(symbolData, tickPacket, index, 116, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 101:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPENI");
            }
            // A four-byte size with no center byte, stored as attribute 101; the 64-bit form 1545
            // writes the same attribute.
            doSize(symbolData, tickPacket, index, 101, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 102:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_AVE_VOLUME");
            }
            // doVolume is doSize with readCenter fixed to false, so no center byte is expected
            // after the value.
            doVolume(symbolData, tickPacket, index, 102, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 103:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK_SIZ");
            }
            // Ask size with a trailing center byte; the 64-bit field 1546 and the bid/ask size
            // fields in the second switch also write attribute 103.
            doSize(symbolData, tickPacket, index, 103, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 104:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_HIGH");
            }
            // High, low, open and previous close pass exactCenterMatch true to centersEqual, while
            // most quote fields here pass false.
            doPrice(symbolData, tickPacket, index, 104, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 108:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LOW");
            }
            doPrice(symbolData, tickPacket, index, 108, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 109:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CASK");
            }
            doPrice(symbolData, tickPacket, index, 109, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 110:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CBID");
            }
            doPrice(symbolData, tickPacket, index, 110, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 111:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPEN");
            }
            doPrice(symbolData, tickPacket, index, 111, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 112:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID_SIZ");
            }
            doSize(symbolData, tickPacket, index, 112, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 113:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_RANGE1");
            }
            // doRange forwards to doPrice without reading a center, so both ranges are stored as
            // price attributes 113 and 114.
            doRange(symbolData, tickPacket, index, 113, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 114:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_RANGE2");
            }
            doRange(symbolData, tickPacket, index, 114, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        // Field 115 is recognised but nothing is decoded for it; the 64-bit form 1554 is the one
        // that stores a value.
        case 115:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SETTLE");
            }
            break;

        case 116:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRADE");
            }
            // either a price alone, or a price followed by a size
            if (fieldSize > 5) {
                // The payload is a four-byte price plus a center byte (5 bytes) when no size is
                // sent. When fieldSize is larger, e.g. 9, it is price, size and center. The size
                // goes to attribute 3842, which doSize and doSize64 also treat as the trade size.
                doPriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        116,
                        3842,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo, false);
            } else {
                // Price-only trade with readCenter true, so the fifth payload byte is taken as the
                // center.
                doPrice(symbolData, tickPacket, index, 116, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            }
            break;

        case 117:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_MMID");
            }
            // Field 117 is decoded as a plain price into attribute 117, with no center byte.
            doPrice(symbolData, tickPacket, index, 117, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 118:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CUMVOL");
            }
            // Cumulative volume is read without a center byte, but exactCenterMatch is true, so it
            // is kept only if the symbol's own center passes centersEqual.
            doVolume(symbolData, tickPacket, index, 118, timeStamp, fID, bNewInfo, tsymInfo, true);
            break;

        case 121:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PCLOSE");
            }
            // The previous close from this field is ignored for symbol type 6. Fields 272 and 1587
            // still write attribute 121 for every type.
            if (symbolData.getTSymInfo().getType() != 6) {
                doPrice(symbolData, tickPacket, index, 121, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            }
            break;

        case 122:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CBID_N_SIZ");
            }
            // Close bid and close ask price-and-size fields force bNewInfo to false. They still
            // store attributes and call notifyTradeBidAsk, but no trade-info update happens.
            doPriceAndSize(
                    symbolData, tickPacket, index, 110, 3843, timeStamp, fID, false, tsymInfo, false);
            break;

        case 123:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CASK_N_SIZ");
            }
            doPriceAndSize(
                    symbolData, tickPacket, index, 109, 3844, timeStamp, fID, false, tsymInfo, false);
            break;

        case 124:
            // Fields 124, 125 and 126 are recognised and only logged; no attribute is written.
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_MM_ASK_ROC");
            }
            break;

        case 125:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TIME");
            }
            break;

        case 126:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_XDIVDATE");
            }
            break;

        // Unlike the other fields, this case prints whatever PRINT_MESSAGES holds, and it decodes
        // nothing.
        case 127:
            // This is Field ID 127 (0x7f)
            StringOut.println("P_TRDVOL deal with it.");
            break;

        case 136:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMPANY_NAME");
            }
            // The company name is decoded as UTF-8, while the other string fields use
            // createStringFromBytes without a charset.
            doCompanyName(symbolData, tickPacket, index, 136, timeStamp);
            break;

        case 139:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PRODUCT_TYPE");
            }
            doProductType(symbolData, tickPacket, index, 139, timeStamp);
            break;

        case 153:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICVOL");
            }
            doSize(symbolData, tickPacket, index, 153, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 154:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ASKTREND");
            }
            // The trend byte for the ask. The second argument, 34, tells doTrend which price
            // attribute receives the up-tick flag; the bid trend uses 35.
            doTrend(symbolData, tickPacket, index, 154, 34, timeStamp);
            break;

        case 155:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BIDTREND");
            }
            doTrend(symbolData, tickPacket, index, 155, 35, timeStamp);
            break;

        case 156:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CPRICESIZE");
            }
            // The size goes into the trade-size attribute 3842 with bNewInfo false, so doSize does
            // not call updateVolumes for it.
            doSize(symbolData, tickPacket, index, 3842, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 157:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FTCSIZE");
            }
            // The size goes into attribute 3864, the same size attribute the form-T price-and-size
            // fields 219 and 1566 use.
            doSize(symbolData, tickPacket, index, 3864, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 158:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SYMBOL_ALTERNATE_ID");
            }
            doAlternateID(symbolData, tickPacket, index, 158, timeStamp);
            break;

        case 190:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TOTALDFLOW");
            }
            // Both this field and its 64-bit form 1564 read an eight-byte value and scale it by
            // the price base. Neither caller asks for a center byte.
            doTotalDFlowSize(
                    symbolData, tickPacket, index, 190, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 191:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TOTALVOL");
            }
            doSize(symbolData, tickPacket, index, 191, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 200:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_NEWS_FIELD");
            }
            // Fields 200 and 201 write the same two attributes. 201 sets the count in 3863
            // outright and 200 adds one to it, so a 201 resets any count that earlier 200s built
            // up.
            doNewsField(symbolData, tickPacket, index, timeStamp);
            break;

        case 201:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_NEWS_FIELD_REF");
            }
            doNewsFieldRef(symbolData, tickPacket, index, timeStamp);
            break;

        case 203:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FTCPRICE");
            }
            // Field 203 stores into attribute 202, which is also the price attribute of the form-T
            // price-and-size fields.
            doPrice(symbolData, tickPacket, index, 202, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 209:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPENTIME_SECONDS");
            }
            // Open time, close time and reset time (1596) all go through the same conversion from
            // seconds since midnight.
            doSecondsFromMidnight(symbolData, tickPacket, index, 209, timeStamp);
            break;
        case 210:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CLOSETIME_SECONDS");
            }
            doSecondsFromMidnight(symbolData, tickPacket, index, 210, timeStamp);
            break;

        case 212:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNTRADE");
            }
            // Because the priceID is 212, doPriceAndSize sends the size to updateECNVolume rather
            // than updateNewTradeInfo.
            doPriceAndSize(
                    symbolData,
                    tickPacket,
                    index,
                    212,
                    215,
                    timeStamp,
                    fID,
                    bNewInfo,
                    tsymInfo, false);
            break;

        case 214:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNCPRICE");
            }
            // Field 214 also writes attribute 212, the price that the ECN trade field 212 sets,
            // but with no center byte and no ECN volume update.
            doPrice(symbolData, tickPacket, index, 212, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 215:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNPRICESIZE");
            }
            doSize(symbolData, tickPacket, index, 215, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;
        case 216:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNTVOLUME");
            }
            doVolume(symbolData, tickPacket, index, 216, timeStamp, fID, bNewInfo, tsymInfo, true);
            break;

        case 217:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRD_N_SIZ_AV");
            }
            // Field 217 is decoded exactly like the price-and-size form of field 116, into
            // attributes 116 and 3842.
            doPriceAndSize(
                    symbolData,
                    tickPacket,
                    index,
                    116,
                    3842,
                    timeStamp,
                    fID,
                    bNewInfo,
                    tsymInfo, 
                    false);
            break;

        case 218:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRDVOL_AV");
            }
            // The price goes to attribute 3939 and the size to 218. A sizeID of 218 makes
            // doPriceAndSize treat the update as a trade when bNewInfo is set.
            doPriceAndSize(
                    symbolData,
                    tickPacket,
                    index,
                    3939,
                    218,
                    timeStamp,
                    fID,
                    bNewInfo,
                    tsymInfo, 
                    false);
            break;

        case 219:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FORM_T_AV");
            }
            // This case passes 202 where the others pass fID, so the decoders and listeners see
            // 202 as the source field.
            doPriceAndSize(
                    symbolData,
                    tickPacket,
                    index,
                    202,
                    3864,
                    timeStamp,
                    202,
                    bNewInfo,
                    tsymInfo, 
                    false);
            break;

        case 227:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_DF_TIME");
            }
            // Stored as a time attribute from a raw four-byte integer; no conversion is applied,
            // unlike the seconds-from-midnight fields.
            doTime(symbolData, tickPacket, index, 227, timeStamp);
            break;

        case 232:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_SHARES_PAIRED");
            }
            // Paired and imbalance share counts are stored as size attributes under their own
            // field IDs.
            doInteger(symbolData, tickPacket, index, 232, timeStamp);
            break;

        case 233:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_SHARES_IMBALANCE");
            }
            doInteger(symbolData, tickPacket, index, 233, timeStamp);
            break;

        case 234:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_IMBALANCE_SIDE");
            }
            doChar(symbolData, tickPacket, index, 234, timeStamp);
            break;

        case 235:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_CURRENT_REF_PRICE");
            }
            // The three reference and indicative prices are read as signed four-byte values with
            // no center byte and no unsigned masking.
            doOIPrice(symbolData, tickPacket, index, 235, bNewInfo, tsymInfo, timeStamp);
            break;

        case 236:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_FAR_IND_PRICE");
            }
            doOIPrice(symbolData, tickPacket, index, 236, bNewInfo, tsymInfo, timeStamp);
            break;

        case 237:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_NEAR_IND_PRICE");
            }
            doOIPrice(symbolData, tickPacket, index, 237, bNewInfo, tsymInfo, timeStamp);
            break;

        case 238:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_NO_IND_PRICE");
            }
            // These string fields are stored unchanged under their own field IDs as string
            // attributes.
            doString(symbolData, tickPacket, index, 238, timeStamp);
            break;

        case 239:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_PRICE_VARIATION");
            }
            doString(symbolData, tickPacket, index, 239, timeStamp);
            break;

        case 242:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP_BBID_N_SIZ");
            }
            // The compressed form packs a two-byte price, a one-byte size and a center byte, so
            // sizes above 255 cannot be carried here.
            doCompressedPriceAndSize(
                    symbolData, tickPacket, index, 35, 112, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 244:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP_BASK_N_SIZ");
            }
            doCompressedPriceAndSize(
                    symbolData, tickPacket, index, 34, 103, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 245:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP_TRD_N_SIZ");
            }
            doCompressedPriceAndSize(
                    symbolData, tickPacket, index, 116, 3842, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 247:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP2_BBID_N_SIZ");
            }
            // The second compressed form has the same layout, but doCompressed2PriceAndSize shifts
            // the price left by 8 bits before storing it.
            doCompressed2PriceAndSize(
                    symbolData, tickPacket, index, 35, 112, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 249:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP2_BASK_N_SIZ");
            }
            doCompressed2PriceAndSize(
                    symbolData, tickPacket, index, 34, 103, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 250:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_COMP2_TRD_N_SIZ");
            }
            doCompressed2PriceAndSize(
                    symbolData, tickPacket, index, 116, 3842, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 256:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OI_IS_LIVE_UPDATE");
            }
            // Any nonzero byte is stored as true.
            doBoolean(symbolData, tickPacket, index, 256, timeStamp);
            break;

        // Use this public field id to obtain currency data from FA.
        case 258:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CURRENCY");
            }
            doString(symbolData, tickPacket, index, 258, timeStamp);
            break;

        case 261:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_GLID");
            }
            // Only fieldSize bytes are taken, because the string is built from an exact length
            // rather than read by createStringFromBytes.
            doGLID(symbolData, tickPacket, index, timeStamp, fieldSize);
            break;

        case 272:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PCLOSE_FX");
            }
            // Field 272 writes the same attribute 121 as the previous-close field. A changed value
            // therefore fires NPCloseChangedEvent in the same way, and this path has no
            // symbol-type check.
            doPrice(symbolData, tickPacket, index, 121, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        // known field, nothing to do
        case 273:
            break;

        case 1587:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PCLOSE_FX_64");
            }
            // The 64-bit previous close also writes attribute 121, rescaled by doPrice64 if the
            // packet's price base differs from the symbol's.
            doPrice64(symbolData, tickPacket, index, 121, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 274:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PRIMARY_LISTING_MARKET");
            }
            doChar(symbolData, tickPacket, index, 274, timeStamp);
            break;

        case 276:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BUY_BROKER");
            }
            doString(symbolData, tickPacket, index, 276, timeStamp);
            break;

        case 277:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SELL_BROKER");
            }
            doString(symbolData, tickPacket, index, 277, timeStamp);
            break;

        case 286:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_DISPLAY_PRICEBASE");
            }
            doInteger(symbolData, tickPacket, index, 286, timeStamp);
            break;

        case 1541:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CQINET_64");
            }
            // Field 1541 is recognised and only logged; no value is decoded.
            break;

        case 1544:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CPRICE_64");
            }
            // The 64-bit close price mirrors field 99: it writes attribute 116 with bNewInfo
            // forced false.
            doPrice64(symbolData, tickPacket, index, 116, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 1545:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPENI_64");
            }
            doSize64(symbolData, tickPacket, index, 101, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1559:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PCLOSE_64");
            }
            doPrice64(symbolData, tickPacket, index, 121, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1552:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPEN_64");
            }
            doPrice64(symbolData, tickPacket, index, 111, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1547:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_HIGH_64");
            }
            doPrice64(symbolData, tickPacket, index, 104, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1551:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LOW_64");
            }
            doPrice64(symbolData, tickPacket, index, 108, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1554:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SETTLE_64");
            }
            // The settle price is stored under its own field ID, 1554, and no 32-bit settle field
            // writes it.
            doPrice64(symbolData, tickPacket, index, 1554, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1555:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRADE_64");
            }
            // The same 5-byte threshold used for field 116 picks between price-with-size and
            // price-alone decoding, here with 64-bit reads.
            if (fieldSize > 5) {
                doPriceAndSize64(
                        symbolData,
                        tickPacket,
                        index,
                        116,
                        3842,
                        timeStamp,
                        fID,
                        bNewInfo, 
                        tsymInfo, 
                        false);
            } else {
                doPrice64(symbolData, tickPacket, index, 116, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            }
            break;

        case 1538:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID_64");
            }
            // The 64-bit best bid and best ask read a center byte after the eight-byte price, as
            // their 32-bit forms do.
            doPrice64(symbolData, tickPacket, index, 35, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1553:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID_SIZ_64");
            }
            doSize64(symbolData, tickPacket, index, 112, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 2362:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_DISPLAY_STRIKEMULT_EXPONENT");
            }
            doInteger(symbolData, tickPacket, index, 2362, timeStamp);
            break;

        case 1539:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK_64");
            }
            doPrice64(symbolData, tickPacket, index, 34, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1546:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK_SIZ_64");
            }
            doSize64(symbolData, tickPacket, index, 103, timeStamp, fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1536:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBID_N_SIZ_64");
            }
            doPriceAndSize64(
                    symbolData, tickPacket, index, 35, 112, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 1537:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BASK_N_SIZ_64");
            }
            doPriceAndSize64(
                    symbolData, tickPacket, index, 34, 103, timeStamp, fID, bNewInfo, tsymInfo, false);
            break;

        case 1548:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRD_N_SIZ_64");
            }
            doPriceAndSize64(
                    symbolData,
                    tickPacket,
                    index,
                    116,
                    3842,
                    timeStamp,
                    fID,
                    bNewInfo, 
                    tsymInfo,
                    false);
            break;

        case 1556:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CUMVOL_64");
            }
            // Fields 1556 and 1572 are the 64-bit cumulative and ECN volumes. They write
            // attributes 118 and 216 with exactCenterMatch true and no center byte.
            doVolume64(symbolData, tickPacket, index, 118, timeStamp, fID, bNewInfo, tsymInfo, true);
            break;

        case 1561:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICVOL_64");
            }
            doSize64(symbolData, tickPacket, index, 153, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1560:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRDVOL_64");
            }
            doPriceAndSize64(
                    symbolData,
                    tickPacket,
                    index,
                    3939,
                    218,
                    timeStamp,
                    fID,
                    bNewInfo, 
                    tsymInfo, 
                    false);
            break;

        case 1562:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CPRICESIZE_64");
            }
            // The 64-bit form of field 156 also writes trade size 3842 with bNewInfo false, so
            // updateVolumes is skipped.
            doSize64(symbolData, tickPacket, index, 3842, timeStamp, fID, false, tsymInfo, false, false);
            break;

        case 1563:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FTCPRICESIZE_64");
            }
            doSize64(symbolData, tickPacket, index, 3864, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1564:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TOTALDFLOW_64");
            }
            doTotalDFlowSize64(
                    symbolData, tickPacket, index, 190, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1565:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TOTALVOL_64");
            }
            doSize64(symbolData, tickPacket, index, 191, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1566:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FORM_T_64");
            }
            // Like field 219, this 64-bit form-T field passes 202 instead of fID.
            doPriceAndSize64(
                    symbolData,
                    tickPacket,
                    index,
                    202,
                    3864,
                    timeStamp,
                    202,
                    bNewInfo, 
                    tsymInfo,
                    false);
            break;

        case 1567:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FTCPRICE_64");
            }
            doPrice64(symbolData, tickPacket, index, 202, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1569:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNTRADE_64");
            }
            doPriceAndSize64(
                    symbolData,
                    tickPacket,
                    index,
                    212,
                    215,
                    timeStamp,
                    fID,
                    bNewInfo, 
                    tsymInfo,
                    false);
            break;

        case 1570:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNCPRICE_64");
            }
            doPrice64(symbolData, tickPacket, index, 212, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1571:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNPRICESIZE_64");
            }
            doSize64(symbolData, tickPacket, index, 215, timeStamp, fID, bNewInfo, tsymInfo, false, false);
            break;

        case 1572:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ECNTVOLUME_64");
            }
            doVolume64(symbolData, tickPacket, index, 216, timeStamp, fID, bNewInfo, tsymInfo, true);
            break;

        case 1578:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_THEORETICAL_OPEN_64");
            }
            // The theoretical open is stored under its own field ID and takes part in no
            // open/high/low update.
            doPrice64(symbolData, tickPacket, index, 1578, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 2358:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_EXTENDED_SYM_TYPE");
            }
            // A zero value leaves any existing extended type attribute in place; only nonzero
            // values replace it.
            doExtendedSymbolType(symbolData, tickPacket, index, 2358, timeStamp);
            break;

        case 2344:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRIKE_QUANTITY");
            }
            // Strike quantity, premium multiplier and strike multiplier each store through their
            // own SymbolDataUtil helper; only the strike multiplier is rescaled by the price base.
            doStrikeQty(symbolData, tickPacket, index, 2344, timeStamp);
            break;

        case 2345:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_PREMIUM_MULTIPLIER");
            }
            doPremiumMultiplier(symbolData, tickPacket, index, 2345, timeStamp);
            break;

        case 2346:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRIKE_MULTIPLIER");
            }
            doStrikeMultiplier(symbolData, tickPacket, index, 2346, timeStamp);
            break;

        // All three option-chain fields are passed unparsed to the connection's option chain
        // reader. The cast requires that reader to be an OCReader.
        case 1590:
        case 2348:
        case 2349:
            ((OCReader) serverConnection.getOptionChainReader())
                    .processOptionField(symbolData, tickPacket, index, fID, timeStamp);
            break;

        case 1593:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_POSSIBLE_OPEN");
            }
            // The possible open, high and low read a center byte but store no attribute of their
            // own. doPossiblePrice passes the price to updateOpen, isNewHigh or isNewLow.
            doPossiblePrice(symbolData, tickPacket, index, 1593, timeStamp,
                    fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1594:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_POSSIBLE_HIGH");
            }
            doPossiblePrice(symbolData, tickPacket, index, 1594, timeStamp,
                    fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1595:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_POSSIBLE_LOW");
            }
            doPossiblePrice(symbolData, tickPacket, index, 1595, timeStamp,
                    fID, bNewInfo, tsymInfo, true, false);
            break;

        case 1596:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_RESETTIME_SECONDS");
            }
            doSecondsFromMidnight(symbolData, tickPacket, index, 1596, timeStamp);
            break;

        case 1579:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_FIRST_NOTICE_DATE");
            }
            // The first notice date is kept as its own attribute object and is replaced each time
            // it arrives.
            doFirstNoticeDate(symbolData, tickPacket, index, 1579, timeStamp);
            break;

        case 1588:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_NEXT_CONTRACT");
            }
            doString(symbolData, tickPacket, index, 1588, timeStamp);
            break;

        case 1589:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_ISSUER");
            }
            doString(symbolData, tickPacket, index, 1589, timeStamp);
            break;

        case 1793:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICKSIZE_TABLE_ID");
            }
            // The 32-bit and 64-bit tick-size table IDs are stored under separate attribute IDs,
            // 1793 and 1794.
            doInteger(symbolData, tickPacket, index, 1793, timeStamp);
            break;

        case 1794:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICKSIZE_TABLE_ID_64");
            }
            doLong(symbolData, tickPacket, index, 1794, timeStamp);
            break;

        case 1795:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CONTRACT_SIZE");
            }
            // Fields 1795, 1796, 2380 and 2381 all feed one contract-size attribute, 4145, which
            // doContrSize builds up across fields.
            doContrSize(symbolData, tickPacket, index, 1795, timeStamp);
            break;

        case 1796:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CONTRACT_SIZE_64");
            }
            doContrSize(symbolData, tickPacket, index, 1796, timeStamp);
            break;

        case 1798:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CONTRACT_UNITS");
            }
            doString(symbolData, tickPacket, index, 1798, timeStamp);
            break;

        case 1797:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CONTRACT_UNITS_CODE");
            }
            doString(symbolData, tickPacket, index, 1797, timeStamp);
            break;

        case 1799:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TRADING_STATUS");
            }
            // The trading status and short-sale restriction fields are single-byte characters; a
            // zero byte becomes an empty string.
            doChar(symbolData, tickPacket, index, 1799, timeStamp);
            break;

        case 1809:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_AUCTION_ON");
            }
            // The auction flag is stored as a boolean from one byte.
            doBoolean(symbolData, tickPacket, index, 1809, timeStamp);
            break;

        case 1800:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SHORT_SALE_RESTRICTION");
            }
            doChar(symbolData, tickPacket, index, 1800, timeStamp);
            break;

        case 1606:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRAT_LEG_SYMBOL");
            }
            // Each strategy-leg field begins with a four-byte leg index. doFutureSpreadLegs files
            // the rest under that index in the shared legs attribute 4140, so fields for one leg
            // may arrive in any order.
            doFutureSpreadLegs(symbolData, tickPacket, index, 1606, timeStamp);
            break;

        case 1607:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRAT_LEG_IS_SELL");
            }
            doFutureSpreadLegs(symbolData, tickPacket, index, 1607, timeStamp);
            break;

        case 1608:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRAT_LEG_QUANTITY");
            }
            doFutureSpreadLegs(symbolData, tickPacket, index, 1608, timeStamp);
            break;

        case 1609:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRAT_LEG_DELTA");
            }
            doFutureSpreadLegs(symbolData, tickPacket, index, 1609, timeStamp);
            break;

        case 1613:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_STRAT_LEG_REF_PRICE");
            }
            doFutureSpreadLegs(symbolData, tickPacket, index, 1613, timeStamp);
            break;

        case 1803:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SPREAD_LEG_INFO");
            }
            // put the strings in an array attribute
            doFutureSpreadInfo(symbolData, tickPacket, index, 1803, timeStamp);
            break;

        case 1811:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SPREAD_LEG_INFO2");
            }
            // Field 1811 is decoded twice from the same offset: once into the ratio attribute 1811
            // and once into the legs attribute 4140. Both parsers assume the same layout of leg
            // index, sell byte, 20-byte ratio and symbol.
            doFutureSpreadInfo2(symbolData, tickPacket, index, 1811, timeStamp);
            doFutureSpreadLegs(symbolData, tickPacket, index, 1811, timeStamp);
            break;

        case 1804:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICK_VALUE_64");
            }
            // The tick value is stored as a 64-bit price under its own ID, with no center byte.
            doPrice64(symbolData, tickPacket, index, 1804, timeStamp, fID, bNewInfo, tsymInfo,
                    false, false);
            break;

        case 1807:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPTION_BEST_BID_SIZE");
            }
            // The option best bid and ask sizes read no center byte but pass exactCenterMatch
            // true, so the symbol's own center must pass centersEqual.
            doSize64(symbolData, tickPacket, index, 1807, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1808:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_OPTION_BEST_ASK_SIZE");
            }
            doSize64(symbolData, tickPacket, index, 1808, timeStamp, fID, bNewInfo, tsymInfo, false, true);
            break;

        case 1585:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICK_INCREMENT");
            }
            // The 32-bit and 64-bit tick increments both store into attribute 1585; the 64-bit
            // path also rescales by price base.
            doTickIncrement(symbolData, tickPacket, index, 1585, bNewInfo, tsymInfo,
                    timeStamp);
            break;

        case 1586:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICK_INCREMENT_64");
            }
            doTickIncrement64(symbolData, tickPacket, index, 1585, bNewInfo, tsymInfo,
                    timeStamp);
            break;

        case 1882:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_TICK_SIZE_GROUP");
            }
            doString(symbolData, tickPacket, index, 1882, timeStamp);
            break;

        // The start marker empties the tick rules so that the rule strings (field 1890) that
        // follow build a fresh set. Rules that arrive without a preceding start marker are added
        // to whatever set is already there.
        case 1889:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SYMBOL_TICK_RULES_START");
            }
            // we should clear out any existing rules and get ready to add any that come in.
            symbolData.getTickRules().clearRules();
            break;

        case 1890:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_SYMBOL_TICK_RULE_STRING");
            }
            // Each rule string adds one boundary and increment pair to the symbol's tick rules.
            doTickRule(symbolData, tickPacket, index, timeStamp);
            break;

        case 1830:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LIMIT_UP_PRICE");
            }
            doPrice(symbolData, tickPacket, index, 1831, timeStamp, fID, bNewInfo, tsymInfo,
                    false, true);
            break;

        case 1831:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LIMIT_DN_PRICE");
            }
            doPrice(symbolData, tickPacket, index, 1830, timeStamp, fID, bNewInfo, tsymInfo,
                    false, true);
            break;

        case 1832:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LIMIT_UP_PRICE_64");
            }
            doPrice64(symbolData, tickPacket, index, 1831, timeStamp, fID, bNewInfo, tsymInfo,
                    false, true);
            break;

        case 1833:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_LIMIT_DN_PRICE_64");
            }
            doPrice64(symbolData, tickPacket, index, 1830, timeStamp, fID, bNewInfo, tsymInfo,
                    false, true);
            break;

        case 2342:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CASK_64");
            }
            doPrice64(symbolData, tickPacket, index, 109, timeStamp, fID, false, tsymInfo, false,
                    false);
            break;

        case 2343:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_CBID_64");
            }
            doPrice64(symbolData, tickPacket, index, 110, timeStamp, fID, false, tsymInfo, false, false);
            break;

        // The generated-symbol flag is stored as a boolean from one byte.
        case 2377:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_GENERATED_SYMBOL");
            }
            doBoolean(symbolData, tickPacket, index, 2377, timeStamp);
            break;

        case 2382:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_VALUE_ONE_POINT");
            }
            // The base (2382) and exponent (2383) of the value of one point arrive as separate
            // fields and are combined in attribute 4146.
            doValueOnePoint(symbolData, tickPacket, index, 2382, timeStamp);
            break;

        case 2383:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_VALUE_ONE_POINT_EXP");
            }
            doValueOnePoint(symbolData, tickPacket, index, 2383, timeStamp);
            break;

        case 2380:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_DEC_CONTRACT_SIZE");
            }
            // The decimal contract size arrives as a base (2380) and an exponent (2381) in
            // separate fields, both stored in attribute 4145.
            doContrSize(symbolData, tickPacket, index, 2380, timeStamp);
            break;

        case 2381:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_DEC_CONTRACT_SIZE_EXP");
            }
            doContrSize(symbolData, tickPacket, index, 2381, timeStamp);
            break;

        case 2354:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_DISPLAY_MULT_EXPONENT");
            }
            // The display multiplier exponent and the strike multiplier exponent (2362) are plain
            // integers stored as size attributes.
            doInteger(symbolData, tickPacket, index, 2354, timeStamp);
            break;

        case 2379:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BBG_UNDERLYING_ISSUER");
            }
            doString(symbolData, tickPacket, index, 2379, timeStamp);
            break;
            
        case 2351:
        	if (PRINT_MESSAGES)
            {
                printMessage(tsymInfo, timeStamp, "P_TRADE_LOT_SIZE");
            }
        	// Trade lot size and round lot size each become a separate LotAD that replaces any
        	// earlier one.
        	doLotSize(symbolData, tickPacket, index, 2351, timeStamp);
        	break;
        	
        case 2352:
        	if (PRINT_MESSAGES)
            {
                printMessage(tsymInfo, timeStamp, "P_ROUND_LOT_SIZE");
            }
        	doLotSize(symbolData, tickPacket, index, 2352, timeStamp);
        	break;
            
        case 4151:
            if (PRINT_MESSAGES)
            {
                printMessage(tsymInfo, timeStamp, "MARKET_DATA_SOURCE");
            }
            doString(symbolData, tickPacket, index, 4151, timeStamp);
            break;

        case 2387:
            if (PRINT_MESSAGES) {
                printMessage(tsymInfo, timeStamp, "P_BLOOMBERG_OPT_SYMBOL");
            }
            // The ID is read as exactly fieldSize bytes, trimmed and filed as alternate ID "BLT".
            doBBGID(symbolData, tickPacket, index, timeStamp, fieldSize);
            break;

        default:
            // An unrecognised field clears bFound. When printing is on, it is reported in hex
            // unless the symbol's exchange is 15 or 98; the inner break leaves the switch early
            // for those exchanges.
            bFound = false;
            if (PRINT_MESSAGES) {
                int tradeExchangeID = symbolData.getExchangeInt();

                if (tradeExchangeID == 15 || tradeExchangeID == 98)
                {
                    break;
                }

                Util.printTime(timeStamp);
                StringOut.println(tsymInfo.getSymbol() + (char) tsymInfo.getCenter() + ":0x" + Integer.toHexString(fID));
            }
            break;
        }

        // Decides whether the quote fields of the second switch apply. An unlisted non-option is
        // always handled, and exactCenterMatch is passed as false. A listed symbol is handled only
        // if its center is not 32, and an option is always handled; both pass exactCenterMatch
        // true. So a listed non-option with center 32 ignores fields 97, 98, 106, 107, 119, 120,
        // 241, 243, 246, 248 and their 64-bit forms.
        boolean doBidsAndAsks = false;
        boolean exactCenterMatch = true;
        boolean isOption = symbolData.isOption();

        // listed securities should not be aggregated.
        if ((symbolData.isListed() == false) && isOption == false) {
            doBidsAndAsks = true;
            exactCenterMatch = false;
        } else {
            if (symbolData.getCenter() != 32) {
                doBidsAndAsks = true;
            }
            if (isOption) {
                doBidsAndAsks = true;
            }
        }

        if (doBidsAndAsks) {
            // None of these case labels appear in the first switch. These fields therefore fall
            // into its default, and they are decoded only here, when doBidsAndAsks is true.
            switch (fID) {
            case 97:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASK");
                }
                // Ask and bid prices read a center byte and forward the exactCenterMatch chosen
                // above, not a fixed value.
                doPrice(symbolData, tickPacket, index, 34, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 1542:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASK_64");
                }
                doPrice64(symbolData, tickPacket, index, 34, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 98:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BID");
                }
                doPrice(symbolData, tickPacket, index, 35, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 1543:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BID_64");
                }
                doPrice64(symbolData, tickPacket, index, 35, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 120:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASIZE");
                }
                // Ask and bid sizes write attributes 103 and 112, the same ones the best-ask and
                // best-bid size fields use.
                doSize(symbolData, tickPacket, index, 103, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 1558:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASIZE_64");
                }
                doSize64(symbolData, tickPacket, index, 103, timeStamp, fID, bNewInfo, tsymInfo,
                        true, exactCenterMatch);
                break;

            case 106:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BID_N_SIZ");
                }
                // Bid and ask price-and-size pairs write the same attribute pairs (35/112, 34/103)
                // as the best bid and best ask fields in the first switch.
                doPriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        35,
                        112,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 107:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASK_N_SIZ");
                }
                doPriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        34,
                        103,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 119:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BSIZE");
                }
                doSize(symbolData, tickPacket, index, 112, timeStamp, fID, bNewInfo, tsymInfo, true,
                        exactCenterMatch);
                break;

            case 1557:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BSIZE_64");
                }
                doSize64(symbolData, tickPacket, index, 112, timeStamp, fID, bNewInfo, tsymInfo,
                        true, exactCenterMatch);
                break;

            case 1549:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_BID_N_SIZ_64");
                }
                doPriceAndSize64(
                        symbolData,
                        tickPacket,
                        index,
                        35,
                        112,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 1550:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_ASK_N_SIZ_64");
                }
                doPriceAndSize64(
                        symbolData,
                        tickPacket,
                        index,
                        34,
                        103,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 241:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_COMP_BID_N_SIZ");
                }
                // The compressed bid and ask forms use the same price and size attributes as the
                // uncompressed forms.
                doCompressedPriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        35,
                        112,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 243:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_COMP_ASK_N_SIZ");
                }
                doCompressedPriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        34,
                        103,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 246:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_COMP2_BID_N_SIZ");
                }
                doCompressed2PriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        35,
                        112,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            case 248:
                if (PRINT_MESSAGES) {
                    printMessage(tsymInfo, timeStamp, "P_COMP2_ASK_N_SIZ");
                }
                doCompressed2PriceAndSize(
                        symbolData,
                        tickPacket,
                        index,
                        34,
                        103,
                        timeStamp,
                        fID,
                        bNewInfo,
                        tsymInfo,
                        exactCenterMatch);
                break;

            // Every field that was not a quote field lands here, including all fields the first
            // switch handled. bFound keeps those from being printed a second time.
            default:
                if (PRINT_MESSAGES) {
                    if (!bFound) {
                        Util.printTime(timeStamp);
                        StringOut.println(tsymInfo.getSymbol() + (char) tsymInfo.getCenter() + ":0x"
                                + Integer.toHexString(fID));
                    }
                }
                break;
            }
        }
        // Runs after every field, whether it was decoded, skipped by a center check or
        // unrecognised.
        symbolData.checkForAllInformation();
    }

    /**
     * Payload: a two-byte price, a one-byte size and a center byte. The price is shifted left 8
     * bits before storing. Only a match from centersEqual stores anything; a trade (priceID 116 or
     * 202 with bNewInfo) also updates the trade time and trade info before listeners are notified.
     */
    @Deprecated
    protected void doCompressed2PriceAndSize(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int priceID,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        // Read the price
        int price = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        // The shift multiplies the two-byte price by 256, e.g. a raw 0x0123 becomes 0x012300, or
        // 74496.
        price <<= 8;

        // Read the size
        int size = tickPacket[index++] & 0xFF;

        // Read center
        int center = tickPacket[index++] & 0xFF;
        // A center of 0 stands for the symbol's own center, so the center check below compares
        // against that center.
        if (center == 0) {
            // 0 means use the symbol's own center
            center = tsymInfo.getCenter();
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);
            // The trade time and trade info are updated only for trade prices flagged as new. Bid
            // and ask prices skip this and only notify.
            if (((priceID == 116) && bNewInfo) || ((priceID == 202) && bNewInfo)) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateNewTradeInfo(priceAD, sizeAD, fID);
            }
            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, sizeAD, timeStamp, fID, bNewInfo, center);
        }
    }

    /**
     * Same layout as doCompressed2PriceAndSize (two-byte price, one-byte size, center byte), but
     * the price is stored as read, with no shift.
     */
    @Deprecated
    protected void doCompressedPriceAndSize(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int priceID,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        // Read the price
        int price = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;

        // Read the size
        int size = tickPacket[index++] & 0xFF;

        // read Center
        int center = tickPacket[index++] & 0xFF;
        if (center == 0) {
            // 0 means use the symbol's own center
            center = tsymInfo.getCenter();
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);

            if (((priceID == 116) && bNewInfo) || ((priceID == 202) && bNewInfo)) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateNewTradeInfo(priceAD, sizeAD, fID);
            }
            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, sizeAD, timeStamp, fID, bNewInfo, center);
        }
    }

    /**
     * Payload: a four-byte price, a four-byte size and a center byte (9 bytes). When the center
     * passes centersEqual, the method stores size then price and classifies the update. A trade
     * (priceID 116 or 202, or sizeID 218 or 1560) flagged new updates the trade time and trade
     * info; otherwise priceID 212 updates ECN volume. Trades may also pick up a fractional size
     * from a later field 2363 in the same packet.
     */
    protected void doPriceAndSize(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int priceID,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        boolean hasFractionalSize = false;

        // Read the price
        long price = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        // For symbols whose prices are unsigned, the sign-extended value is masked back to 32
        // bits, e.g. a raw int of -1 becomes 4294967295.
        if (!tsymInfo.isSignedPrice()) {
            price = (0xFFFFFFFFL & price);
        }

        // Read the size
        long size = ByteSwap.BA2INT(tickPacket, index);
        // Unlike the price, the size is never masked, so it keeps the sign of the four-byte value.
        index += 4;

        // read Center
        int center = tickPacket[index++] & 0xFF;
        // A center of 0 stands for the symbol's own center.
        if (0 == center) {
            // 0 means use the symbol's own center
            center = tsymInfo.getCenter();
        }

        // can send fractional size
        double doubleSize = Double.NaN;
        // Only trade-type updates look for a fractional size. Other price-and-size fields leave
        // doubleSize as NaN and hasFractionalSize false.
        if ((116 == priceID) || (202 == priceID) || (218 == sizeID) ||
                (1560 == sizeID)) {
            // A fractional size, when sent, is a separate field 2363 later in the same packet. The
            // search starts at index, the position just past the center byte.
            int fIDIndex = index;
            int fractionalIndex = findFieldIndex(tickPacket, fIDIndex, 2363);
            if (fractionalIndex > -1) {
                // add 4 for the index to point to the actual long
                fractionalIndex += 4;
                long sizeF = ByteSwap.BA2Long(tickPacket, fractionalIndex);
                doubleSize = sizeF/1E6; // diff to 6 decimal places
                // The long is stored scaled by one million, e.g. 1500000 becomes 1.5. A zero or
                // negative value is treated as absent, so no attribute 2363 is written for it.
                if (doubleSize > 0) {
                    hasFractionalSize = true;
                }
            }
        }

        // we only want the centers that we care about -- the configured exchange
        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        // Nothing is stored or notified when the center check fails, though the fractional-size
        // search above has already run.
        if (centersMatch) {
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);
            DoubleAD doubleSizeAD = null;
            if (bNewInfo && ((116 == priceID) || (202 == priceID) || (218 == sizeID) ||
                    (1560 == sizeID))) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateNewTradeInfo(priceAD, sizeAD, fID);
            } else if (priceID == 212) {
                // This branch runs whenever the trade condition fails and the price is 212,
                // whatever bNewInfo holds.
                symbolData.updateECNVolume(sizeAD);
            }
            // The fractional size is stored as attribute 2363 and passed to the notify overload
            // that takes a DoubleAD; it is null when no fractional size was found.
            if (hasFractionalSize) {
                doubleSizeAD = symbolData.putDoubleAttribute(2363, doubleSize, timeStamp);
            }
            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, sizeAD, doubleSizeAD, timeStamp, fID, bNewInfo,
                    center);
            if (hasFractionalSize) {
                // The debug log records the fractional size only when one was found.
                L1DebugUtil.logNewPriceAndSizeWithFractional(symbolData, priceID, price, sizeID, size, 2363, doubleSize);
            } else {
                L1DebugUtil.logNewPriceAndSize(symbolData, priceID, price, sizeID, size);
            }
        }
    }

    /**
     * The 64-bit form of doPriceAndSize. Payload: an eight-byte price, an eight-byte size and a
     * center byte (17 bytes). There is no unsigned masking because the values are already 64-bit;
     * the trade, ECN and fractional-size handling is the same as in doPriceAndSize.
     */
    protected void doPriceAndSize64(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int priceID,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        boolean hasFractionalSize = false;
        // Read the price
        long price = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        // Read the size
        long size = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        // read Center
        int center = tickPacket[index++] & 0xFF;
        if (0 == center) {
            // 0 means use the symbol's own center
            center = tsymInfo.getCenter();
        }

        // can send fractional size
        double doubleSize = Double.NaN;
        if ((116 == priceID) || (202 == priceID) || (218 == sizeID) ||
                (1560 == sizeID)) {
            int fIDIndex = index;
            int fractionalIndex = findFieldIndex(tickPacket, fIDIndex, 2363);
            if (fractionalIndex > -1) {
                // add 4 for the index to point to the actual long
                fractionalIndex += 4;
                long sizeF = ByteSwap.BA2Long(tickPacket, fractionalIndex);
                doubleSize = sizeF/1E6; // diff to 6 decimal places
                if (doubleSize > 0) {
                    hasFractionalSize = true;
                }
            }
        }
        // we only want the centers that we care about -- the configured exchange
        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);
            DoubleAD doubleSizeAD = null;
            if (bNewInfo && ((116 == priceID) || (202 == priceID) || (218 == sizeID) ||
                    (1560 == sizeID))) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateNewTradeInfo(priceAD, sizeAD, fID);
            } else if (priceID == 212) {
                symbolData.updateECNVolume(sizeAD);
            }
            if (hasFractionalSize) {
                doubleSizeAD = symbolData.putDoubleAttribute(2363, doubleSize, timeStamp);
            }
            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, sizeAD, doubleSizeAD, timeStamp, fID, bNewInfo,
                    center);
            if (hasFractionalSize) {
                L1DebugUtil.logNewPriceAndSizeWithFractional(symbolData, priceID, price, sizeID, size, 2363, doubleSize);
            } else {
                L1DebugUtil.logNewPriceAndSize(symbolData, priceID, price, sizeID, size);
            }
        }
    }

    /**
     * Reads a four-byte count of seconds since midnight, converts it with
     * MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight and stores the result as a size
     * attribute under the field's own ID.
     */
    protected void doSecondsFromMidnight(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int attributeID,
            int timeStamp) {
        int secondsSinceMidnight = ByteSwap.BA2INT(tickPacket, index);
        int seconds = MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight(secondsSinceMidnight);
        symbolData.putSizeAttribute(attributeID, seconds, timeStamp);
    }

    /**
     * Stores the raw trend byte under attributeID, and sets the up-tick flag on the matching price
     * attribute if that attribute exists. If the price has not arrived yet, only the trend value
     * is kept.
     */
    protected void doTrend(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int attributeID,
            int priceAttribute,
            int timeStamp) {
        boolean trendBoolean = true;

        // The byte is signed, and any nonzero value, negative ones included, counts as an up tick.
        int trend = tickPacket[index];
        if (trend == 0) {
            trendBoolean = false;
        }
        symbolData.putSizeAttribute(attributeID, trend, timeStamp);

        // The cast assumes the price attribute is a PriceAD, which holds for the ask (34) and bid
        // (35) attributes that the two callers pass.
        PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);
        if (priceAD != null) {
            priceAD.setIsOnUpTick(trendBoolean);
        }
    }

    /**
     * The payload holds two four-byte integers, and only the second is kept. Each news field adds
     * one to the count in attribute 3863 and records the reference number in 3862.
     */
    protected void doNewsField(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int timeStamp) {
        ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int newsIDRefNumLow = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        symbolData.incrementAttribute(3863, timeStamp);
        symbolData.putTimeAttribute(3862, newsIDRefNumLow, timeStamp);
    }

    /**
     * Sets the news count in attribute 3863 to the first four-byte value and stores the second as
     * the reference in 3862. Later news fields (200) increment that count.
     */
    protected void doNewsFieldRef(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int timeStamp) {
        int numberOfNewsIDsHigh = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int firstIDRefNumLow = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        symbolData.putDoubleAttribute(3863, numberOfNewsIDsHigh, timeStamp);
        symbolData.putTimeAttribute(3862, firstIDRefNumLow, timeStamp);
    }

    /**
     * Reads a four-byte volume with no center byte, through doSize with readCenter false;
     * exactCenterMatch is forwarded unchanged.
     */
    protected void doVolume(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        doSize(symbolData, tickPacket, index, sizeID, timeStamp, fID, bNewInfo, tsymInfo, false, exactCenterMatch);
    }

    /**
     * The 64-bit counterpart of doVolume; it reads an eight-byte value through doSize64.
     */
    protected void doVolume64(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        doSize64(symbolData, tickPacket, index, sizeID, timeStamp, fID, bNewInfo, tsymInfo, false, exactCenterMatch);
    }

    /**
     * Ranges are treated as prices with no center byte.
     */
    protected void doRange(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean exactCenterMatch) {
        doPrice(symbolData, tickPacket, index, sizeID, timeStamp, fID, bNewInfo, tsymInfo, false, exactCenterMatch);
    }

    /**
     * Reads an eight-byte value and divides it by the price-base multiplier to get a double. E.g.
     * a raw 1234567 with a multiplier of 1000 stores 1234.567. It is stored under sizeID only when
     * the center passes centersEqual.
     */
    protected void doTotalDFlowSize(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        long size = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        long priceBaseMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
        double doubleSize = (double) size / priceBaseMultiplier;

        // Without a center byte, the symbol's own center, masked to 0-255, is checked.
        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++];
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            symbolData.putDoubleAttribute(sizeID, doubleSize, timeStamp);
        }
    }

    protected void doTotalDFlowSize64(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        long size = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        long priceBaseMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
        double doubleSize = (double) size / priceBaseMultiplier;

        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++];
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            symbolData.putDoubleAttribute(sizeID, doubleSize, timeStamp);
        }
    }

    protected void doAlternateID(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int fieldID,
            int timeStamp) {
        String name = Util.createStringFromBytes(tickPacket, index);

        index += MAX_ALTID_NAME; // increment past the name section
        String data = Util.createStringFromBytes(tickPacket, index);

        symbolData.addAlternateID(name, data);
    }

    protected void doInteger(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        symbolData.putSizeAttribute(fieldID, value, timeStamp);
    }

    // set specific attribute for Contract Size
    protected void doContrSize(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        // One contract-size attribute, 4145, is shared by four fields that can arrive separately,
        // so it is created on first use and then reused. Each field fills in its own part of it.
        ContrSizeDblAD attr = (ContrSizeDblAD) symbolData.getAttribute(4145);
        if (null == attr) {
            attr = new ContrSizeDblAD(4145);
            symbolData.putAttribute(attr);
        }
        attr.setTimeStamp(timeStamp);

        // Fields 1795 and 1796 also store the plain value under their own ID; 2380 and 2381 update
        // only the shared attribute. Any other ID changes nothing but the timestamp.
        switch (fieldID) {
        case 1795: { // int
            int value = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            SymbolDataUtil.putContrSizeAttribute(symbolData, fieldID, value, timeStamp);
            attr.setContractSizeInt(value);
            break;
        }
        case 1796: { // long
            long value = ByteSwap.BA2Long(tickPacket, index);
            index += 8;
            symbolData.putSizeAttribute(fieldID, value, timeStamp);
            attr.setContractSizeLong(value);
            break;
        }
        case 2380: {  // long
            long value = ByteSwap.BA2Long(tickPacket, index);
            index += 8;
            attr.setContractSizeDblBase(value);
            break;
        }
        case 2381: { // int
            int value = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            attr.setContractSizeDblExp(value);
            break;
        }
        }
    }

    // set specific attribute for Value of One Point
    protected void doValueOnePoint(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        // One attribute, 4146, collects the base and exponent of the value of one point, which
        // arrive in separate fields. It is created on first use and reused afterwards.
        ValueOnePointAD attr = (ValueOnePointAD) symbolData.getAttribute(4146);
        if (null == attr) {
            attr = new ValueOnePointAD(4146);
            symbolData.putAttribute(attr);
        }
        attr.setTimeStamp(timeStamp);

        switch (fieldID) {
        case 2382: { // long
            long value = ByteSwap.BA2Long(tickPacket, index);
            index += 8;
            attr.setValueOnePointDblBase(value);
            break;
        }
        case 2383: { // int
            int value = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            attr.setValueOnePointDblExp(value);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Reads a four-byte strike quantity and stores it through SymbolDataUtil under the field's ID.
     */
    protected void doStrikeQty(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        SymbolDataUtil.putStrikeQtyAttribute(symbolData, fieldID, value, timeStamp);
    }

    /**
     * Reads a four-byte strike multiplier and converts it with the symbol's price base into a
     * number, which is then stored.
     */
    protected void doStrikeMultiplier(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        // no doubles allowed here.
        int priceBase = symbolData.getTSymInfo().getRentazoTSymInfo().getBase();
        // The cast to int drops any fractional part, e.g. a converted 12.75 is stored as 12.
        value = (int) NumberFormatUtil.getDoubleValue(value, priceBase);
        SymbolDataUtil.putStrikeAttribute(symbolData, fieldID, value, timeStamp);
    }

    /**
     * The premium multiplier is stored as the raw four-byte value, with no price-base conversion,
     * unlike the strike multiplier.
     */
    protected void doPremiumMultiplier(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        SymbolDataUtil.putPremiumAttribute(symbolData, fieldID, value, timeStamp);
    }

    /**
     * Reads an eight-byte value and stores it as a size attribute under the field's own ID.
     */
    protected void doLong(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        long value = ByteSwap.BA2Long(tickPacket, index);
        index += 8;
        symbolData.putSizeAttribute(fieldID, value, timeStamp);
    }

    /**
     * Reads a signed four-byte price and stores it under the field's own ID. There is no center
     * byte, no center check, no unsigned masking and no listener notification.
     */
    protected void doOIPrice(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        symbolData.putPriceAttribute(
                fieldID,
                value,
                bNewInfo,
                tsymInfo,
                timeStamp);
    }

    /**
     * Reads a four-byte value and stores it unchanged as a time attribute.
     */
    protected void doTime(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        symbolData.putTimeAttribute(fieldID, value, timeStamp);
    }

    protected void doCompanyName(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        String value = Util.createStringFromBytes(tickPacket, index, "UTF-8");
        symbolData.setCompanyName(value);
    }

    /**
     * The product type is a single signed byte, so byte values above 127 arrive as negative ints.
     */
    protected void doProductType(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = tickPacket[index];
        symbolData.setProductType(value);
    }

    /**
     * A zero extended type is ignored, leaving any earlier value in place. A nonzero value creates
     * a fresh attribute that replaces the old one.
     */
    protected void doExtendedSymbolType(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        if (value != 0) {
            ExtendedSymTypeAD attr = new ExtendedSymTypeAD(symbolData, fieldID);
            attr.setValue(value);
            attr.setTimeStamp(timeStamp);

            symbolData.replaceAttribute(attr);
        }
    }

    /**
     * The prompt date, lot size, expiry date and first notice date each build a new attribute from
     * a four-byte value. replaceAttribute then swaps it for any earlier one.
     */
    protected void doPromptDate(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        PromptDateAD promptDate = new PromptDateAD(symbolData, fieldID, value, timeStamp);
        symbolData.replaceAttribute(promptDate);
    }

    protected void doLotSize(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        LotAD lotSize = new LotAD(symbolData, fieldID, value, timeStamp);
        symbolData.replaceAttribute(lotSize);
    }

    protected void doExpireDate(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        PExpireDateAD expireDate = new PExpireDateAD(symbolData, fieldID, value, timeStamp);
        symbolData.replaceAttribute(expireDate);
    }
    
    protected void doFirstNoticeDate(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        FirstNoticeDateAD firstNoticeDate = new FirstNoticeDateAD(symbolData, fieldID, value, timeStamp);
        symbolData.replaceAttribute(firstNoticeDate);
    }

    /**
     * Reads a string starting at index with Util.createStringFromBytes and stores it under the
     * field's own ID.
     */
    protected void doString(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        String value = Util.createStringFromBytes(tickPacket, index);
        symbolData.putStringAttribute(fieldID, value, timeStamp);
    }

    /**
     * Takes exactly fieldSize bytes using the platform default charset, without trimming, and
     * files them as alternate ID "GLA".
     */
    protected void doGLID(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int timeStamp,
            int fieldSize) {
        String value = new String(tickPacket, index, fieldSize);
        symbolData.addAlternateID("GLA", value);
    }

    /**
     * Unlike doGLID, this method trims surrounding whitespace before filing the value as alternate
     * ID "BLT".
     */
    protected void doBBGID(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int timeStamp,
            int fieldSize) {
        String value = new String(tickPacket, index, fieldSize);
        // show the full BBGID without parsing.
        symbolData.addAlternateID("BLT", value.trim());
    }


    /**
     * Stores the string both as the TSymInfo matching string and as a string attribute. When
     * complete symbology info is then available, the method also stores its display string as
     * attribute 3841.
     */
    protected void doMatchedPipedString(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        String value = Util.createStringFromBytes(tickPacket, index);
        symbolData.getTSymInfo().setMatchingString(value);
        symbolData.putStringAttribute(fieldID, value, timeStamp);
        SymbologyInfo soi = symbolData.getTSymInfo().getCompleteSymbologyInfo();
        if (null != soi) {
            symbolData.putAttribute(new StringAD(3841, soi.getDisplayString()));
        }
    }

    /**
     * A boolean is represented in a single byte.
     */
    protected void doBoolean(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        boolean booleanValue = false;
        byte byteValue = tickPacket[index++];
        // Any nonzero byte counts as true.
        if (byteValue != 0) {
            booleanValue = true;
        }
        symbolData.putBooleanAttribute(fieldID, booleanValue, timeStamp);
    }

    /**
     * A char is represented in a single byte of data.
     */
    protected void doChar(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {
        // A zero byte becomes an empty string rather than a one-character string holding NUL.
        // Other bytes are decoded with the platform default charset.
        byte byteValue = tickPacket[index++];
        String value = new String(new byte[] { byteValue });
        if (byteValue == 0) {
            value = EMPTY_STRING;
        }
        symbolData.putStringAttribute(fieldID, value, timeStamp);
    }

    /**
     * Reads a four-byte size, plus a center byte if readCenter is set and the packet extends past
     * the size. It stores the size only when the center passes centersEqual. A new trade size
     * (3842) also sets the trade time and updates volumes against the current trade price in
     * attribute 116.
     */
    protected void doSize(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        // Read the size
        long size = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        // Without a center byte, the symbol's own center, masked to 0-255, is checked.
        int center = tsymInfo.getCenter() & 0xff;
        // The length check lets a packet that ends right after the size fall back to the symbol's
        // own center instead of reading past the buffer.
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++];
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);

            if (sizeID == 3842 && bNewInfo) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateVolumes((PriceAD) symbolData.getAttribute(116), sizeAD, fID);
            }

            symbolData.notifyTradeBidAsk(sizeID, symbolData, null, sizeAD, timeStamp, fID, bNewInfo, center);
        }

        // The size is logged even when the center check fails and nothing was stored.
        L1DebugUtil.logNewSize(symbolData, sizeID, size);
    }

    /**
     * The 64-bit counterpart of doSize. It reads an eight-byte size and otherwise follows the same
     * center, volume and notify steps.
     */
    protected void doSize64(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int sizeID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        // Read the size
        long size = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++];
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            LongAD sizeAD = symbolData.putSizeAttribute(sizeID, size, timeStamp);

            if (sizeID == 3842 && bNewInfo) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateVolumes((PriceAD) symbolData.getAttribute(116), sizeAD, fID);
            }

            symbolData.notifyTradeBidAsk(sizeID, symbolData, null, sizeAD, timeStamp, fID, bNewInfo, center);
        }

        L1DebugUtil.logNewSize(symbolData, sizeID, size);
    }

    /**
     * Reads a four-byte price, masked when the symbol's prices are unsigned, and an optional
     * center byte. It stores no attribute itself: the price is passed to updateOpen, isNewHigh or
     * isNewLow by priceID, and the results of the last two are not used.
     */
    private void doPossiblePrice(
            SymbolData symbolData,
            byte tickPacket[],
            int index,
            int priceID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {

        long price = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        if (!tsymInfo.isSignedPrice()) {
            price = (0xFFFFFFFFL & price);
        }

        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++] & 0xFF;
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            // The trade time is set before the switch, so it changes on every match, even for a
            // priceID with no case.
            symbolData.setTimeSeconds(timeStamp);
            switch (priceID) {
                case 1593:
                    symbolData.updateOpen(price);
                    break;
                case 1594:
                    symbolData.isNewHigh(price);
                    break;
                case 1595:
                    symbolData.isNewLow(price);
                    break;
            }
        }
    }

    /**
     * Reads a four-byte price, masked when the symbol's prices are unsigned, and an optional
     * center byte. It stores the price only when the center passes centersEqual. A new trade price
     * (116) sets the trade time and updates high, low and open. A previous close (121) that
     * differs from the stored one fires NPCloseChangedEvent. Every stored price is passed to
     * notifyTradeBidAsk.
     */
    protected void doPrice(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int priceID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        long price = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        
        if (!tsymInfo.isSignedPrice()) {
            price = (0xFFFFFFFFL & price);
        }

        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++] & 0xFF;
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);

        if (centersMatch) {
            // The old previous close is read before putPriceAttribute overwrites it. Otherwise the
            // comparison below would always see the new value and never fire.
            long pclose = 0;
            if (priceID == 121) {
                PriceAD pcloseAD = (PriceAD) symbolData.getAttribute(121);
                if (pcloseAD != null) {
                    pclose = pcloseAD.getLongValue();
                }
            }
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);
            if (priceID == 116 && bNewInfo) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateHighLowOpen(priceAD);
            } else if (priceID == 121) {
                // When no previous close existed, pclose stays 0, so any nonzero first value fires
                // the event.
                if (price != pclose) {
                    symbolData.notifySymbolChangedListeners(new NPCloseChangedEvent(0, 128, symbolData, priceAD));
                }
                
            }

            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, null, timeStamp, fID, bNewInfo, center);
            L1DebugUtil.logNewPrice(symbolData, priceID, price);
        }
    }

    /**
     * The 64-bit counterpart of doPrice. There is no unsigned masking, and before storing, the
     * price is rescaled if the packet's price base differs from the symbol's.
     */
    protected void doPrice64(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int priceID,
            int timeStamp,
            int fID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            boolean readCenter,
            boolean exactCenterMatch) {
        long price = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        int center = tsymInfo.getCenter() & 0xff;
        if (readCenter && index < tickPacket.length) {
            center = tickPacket[index++] & 0xFF;
        }

        boolean centersMatch = symbolData.centersEqual(center, bNewInfo, exactCenterMatch);
        if (centersMatch) {
            long pclose = 0;
            if (priceID == 121) {
                PriceAD pcloseAD = (PriceAD) symbolData.getAttribute(121);
                if (pcloseAD != null) {
                    pclose = pcloseAD.getLongValue();
                }
            }
            
            // Rescaling goes through a double, e.g. with multipliers of 100 (packet) and 10000
            // (symbol), a raw 12345 becomes 123.45 and is stored as 1234500. Math.round absorbs
            // floating-point error.
            if (tsymInfo.getBase() != symbolData.getTSymInfo().getBase()) {
                long tSymMultiplier = NumberFormatUtil.getPriceBaseMultiplier(tsymInfo.getBase());
                long sdMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getTSymInfo().getBase());

                if (tSymMultiplier != sdMultiplier) {
                    double fromValue = (double) price / (double) tSymMultiplier;
                    price = Math.round(fromValue * sdMultiplier);
                }
            }
            PriceAD priceAD = symbolData.putPriceAttribute(priceID, price, bNewInfo, tsymInfo, timeStamp);

            if ((priceID == 116) && bNewInfo) {
                symbolData.setTimeSeconds(timeStamp);
                symbolData.updateHighLowOpen(priceAD);
            } else if (priceID == 121) {
                if (price != pclose) {
                    symbolData.notifySymbolChangedListeners(new NPCloseChangedEvent(0, 128, symbolData, priceAD));
                }                            
            }

            symbolData.notifyTradeBidAsk(priceID, symbolData, priceAD, null, timeStamp, fID, bNewInfo, center);
            L1DebugUtil.logNewPrice(symbolData, priceID, price);
        }
    }

    /**
     * Reads a signed four-byte tick increment and stores it as a price under fieldID. There is no
     * center byte and no rescaling.
     */
    protected void doTickIncrement(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            int timeStamp) {
        int value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        symbolData.putPriceAttribute(fieldID, value, bNewInfo, tsymInfo, timeStamp);
    }

    /**
     * Reads an eight-byte tick increment, rescales it to the symbol's price base the same way
     * doPrice64 does, and stores it as a price.
     */
    protected void doTickIncrement64(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            boolean bNewInfo,
            TSymInfo tsymInfo,
            int timeStamp) {
        long value = ByteSwap.BA2Long(tickPacket, index);
        index += 8;

        if (tsymInfo.getBase() != symbolData.getTSymInfo().getBase()) {
            long tSymMultiplier = NumberFormatUtil.getPriceBaseMultiplier(tsymInfo.getBase());
            long sdMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getTSymInfo().getBase());

            if (tSymMultiplier != sdMultiplier) {
                double fromValue = (double) value / (double) tSymMultiplier;
                value = Math.round(fromValue * sdMultiplier);
            }
        }

        symbolData.putPriceAttribute(fieldID, value, bNewInfo, tsymInfo, timeStamp);
    }

    /**
     * Parses one "boundary:increment" string and adds it to the symbol's tick rules, e.g.
     * "100:0.05" adds boundary 100.0 with increment 0.05.
     */
    protected void doTickRule(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int timeStamp) {
        String ruleString = Util.createStringFromBytes(tickPacket, index);

        // Only the first delimiter counts, so anything after it, further colons included, must
        // parse as the increment.
        int divider = ruleString.indexOf(RULE_DELIMITER);

        // A string with no delimiter is dropped without any message.
        if (divider != -1) {
            try {
                double boundry = Double.parseDouble(ruleString.substring(0, divider));
                double increment = Double.parseDouble(ruleString.substring(divider + 1));
                symbolData.addTickRule(boundry, increment);
            } catch (NumberFormatException e) {
                StringOut.println("Unable to parse number for [boundary:increment] rule for symbolData: "
                        + symbolData.toString());
                StringOut.printException(e);
            }
        }
    }

    /**
     * Payload: a flag byte, nonzero meaning true, followed by a string. Both are added as one leg
     * entry to the attribute under fieldID, which is created on first use and put back on the
     * symbol after every call.
     */
    private void doFutureSpreadInfo(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        boolean booleanValue = false;
        byte byteValue = tickPacket[index++];
        if (byteValue != 0) {
            booleanValue = true;
        }

        String stringValue = Util.createStringFromBytes(tickPacket, index);

        FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) symbolData.getAttribute(fieldID);
        if (futureSpreadInfoAD == null) {
            futureSpreadInfoAD = new FutureSpreadInfoAD(fieldID);
        }

        futureSpreadInfoAD.addLegInfo(stringValue, booleanValue);

        symbolData.putAttribute(futureSpreadInfoAD);
    }

    /**
     * Payload: a four-byte leg index, a sell byte, a ratio quantity string in a fixed 20-byte
     * slot, then the leg symbol. These are added to the ratio attribute under fieldID, which is
     * created and stored on first use.
     */
    private void doFutureSpreadInfo2(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        int legIndex = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        byte isSell = tickPacket[index++];

        String legRatioQtyString = Util.createStringFromBytes(tickPacket, index);
        index += MAX_LEG_RATIO_QTY_SIZE; // the ratio strings will all be fixed at 20 chars

        String symbolString = Util.createStringFromBytes(tickPacket, index);

        FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) symbolData.getAttribute(fieldID);
        if (null == futureSpreadRatioAD) {
            futureSpreadRatioAD = new FutureSpreadRatioAD(fieldID);
            symbolData.putAttribute(futureSpreadRatioAD);
        }

        // addRatioInfo can reject a ratio string that is not a number. The error is printed with
        // both strings and processing goes on with the next field.
        try {
            futureSpreadRatioAD.addRatioInfo(
                    legIndex,
                    isSell,
                    legRatioQtyString,
                    symbolString);
        }
        catch (NumberFormatException nfe) {
            StringOut.printException(nfe);
            StringOut.println(String.format(
                    "[doFutureSpreadInfo2] Error: NumberFormatException thrown.  legRatioQuantityString=%s, symbolString=%s",
                    legRatioQtyString, symbolString));
        }
    }

    /**
     * Fills one leg of the shared legs attribute 4140, keyed by the leading four-byte leg index.
     * Which part is read depends on fieldID. Every call ends with resetDescription so that the
     * description reflects the newly set part.
     */
    private void doFutureSpreadLegs(
            SymbolData symbolData,
            byte[] tickPacket,
            int index,
            int fieldID,
            int timeStamp) {

        int legIndex = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData.getAttribute(4140);

        if (spreadLegsAD == null) {
            spreadLegsAD = new FutureSpreadLegsAD();
            symbolData.putAttribute(spreadLegsAD);
        }

        // Field 1811 carries the sell flag, ratio and symbol in one payload. Its symbol type and
        // exchange are set to 0 because this layout does not carry them.
        if (fieldID == 1811) {
            // get the isSell and ratio
            byte isSell = tickPacket[index++];
            spreadLegsAD.setIsSell(legIndex, isSell);

            String quantityRatioStr = Util.createStringFromBytes(tickPacket, index);
            spreadLegsAD.setQuantityRatio(legIndex, quantityRatioStr);

            index += MAX_LEG_RATIO_QTY_SIZE; // the ratio strings will all be fixed at 20 chars

            String symbol = Util.createStringFromBytes(tickPacket, index);
            spreadLegsAD.setSymbolInfo(legIndex, symbol, 0, 0);
        }
        else if (fieldID == 1606) {
            // Field 1606 carries a four-byte symbol type and a four-byte exchange before the
            // symbol string.
            int symbolType = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            int exchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            String symbol = Util.createStringFromBytes(tickPacket, index);
            spreadLegsAD.setSymbolInfo(legIndex, symbol, symbolType, exchange);
        }
        else if (fieldID == 1607) {
            byte isSell = tickPacket[index++];
            spreadLegsAD.setIsSell(legIndex, isSell);
        }
        else if (fieldID == 1608) {
            String quantityRatioStr = Util.createStringFromBytes(tickPacket, index);
            spreadLegsAD.setQuantityRatio(legIndex, quantityRatioStr);
        }
        else if (fieldID == 1609) {
            String deltaStr = Util.createStringFromBytes(tickPacket, index);
            spreadLegsAD.setDelta(legIndex, deltaStr);
        }
        else if (fieldID == 1613) {
            // The reference price is stored as the raw eight-byte value, with no price-base
            // rescaling.
            long refPriceLong = ByteSwap.BA2Long(tickPacket, index);
            spreadLegsAD.setRefPrice(legIndex, refPriceLong);
        }

        spreadLegsAD.resetDescription();
    }

    /**
     * Walks the field headers after index and returns the offset of the header whose two-byte ID
     * equals fieldID, or -1. Each header is a two-byte ID, a size byte and one skipped byte,
     * followed by that many payload bytes. So from offset 10, a field of size 8 puts the next
     * header at 10 + 4 + 8 = 22. Callers add 4 to the result to reach the payload.
     */
    private int findFieldIndex(
            byte[] tickPacket,
            int index,
            int fieldID) {
        boolean found = false;
        int indexToFind = index;

        // A header is examined only while at least five bytes remain from it. A field near the end
        // of the packet is not found, and the search ends with -1.
        while(indexToFind < tickPacket.length - 4) {
            int currentFieldID = ByteSwap.BA2SHORT(tickPacket, indexToFind);
            if (currentFieldID == fieldID) {
                // we found it so break out and return indexToFind
                found = true;
                break;
            }
            else {
                // increment the index by the 2 bytes we use to read the fieldID
                indexToFind += 2;
                // read the fieldSize, then skip the remaining header byte
                int fieldSize = tickPacket[indexToFind++] & 0xFF;
                indexToFind++;
                // loop back and try again
                indexToFind += fieldSize;
            }
        }

        return found ? indexToFind : -1;
    }
    
    /**
     * Must be called before any option-chain field (1590, 2348 or 2349) is decoded, because
     * newInformation uses this connection's reader for them.
     */
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }
}
