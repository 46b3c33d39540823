/*
 * Describes one exchange trading strategy as a reusable template: its exchange codes and subtypes,
 * display and sort names, allowed leg counts, option/future and same-underlier flags, and an
 * ordered list of leg templates. Builder methods take 1-based leg numbers, store them as 0-based
 * indices, and return the leg so calls can be chained. Each leg carries a side, a ratio, a type
 * and a list of relationships to other legs; the template also keeps lenient-order pairs and
 * equal-gap groups. An HTML tooltip is built from all of this on first request and cached, so
 * later edits are not reflected in it. Jackson reads and writes fields directly, because getter
 * and setter detection is turned off.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class holds each strategy template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class StrategyTemplate implements StrategyTemplateConstants {
    /**
     * Labels for the leg-count header of the tooltip built in initTooltip.
     */
    private static final String LEGS_STR = "Legs";
    private static final String MIN_LEGS_STR = "Min Legs";
    private static final String MAX_LEGS_STR = "Max Legs";

    /**
     * Labels for the same-underlier and same-date tooltip lines, and the suffix that
     * setDisplayName appends for covered templates.
     */
    private static final String SAME_UNDERLIER_STR = "Same Underlier";
    private static final String SAME_DATE_STR = "Same Expire Date";
    private static final String COVERED_STR = "(covered)";

    private boolean enabled = false;

    /**
     * Part of equals, hashCode and the unique map key.
     */
    private int exchangeId;
    /**
     * Held as a String whatever the setter overload: an enum's name(), a decimal number or a raw
     * string. Part of equals and hashCode, so "7" and an enum name never compare equal.
     */
    private String rentazoSubType;
    private String sendStrategyType;
    private boolean sendStrategyTypeUsesSubType = false;

    /**
     * Used as the "code:" prefix in getExchangeStrategySubTypeDisplay when the buy and sell
     * underlier subtypes are not both set; a value of 0 or less prints no prefix.
     */
    private int exchangeStrategyCode;

    /**
     * Nullable; null means not set. getExchangeStrategySubTypeDisplay prints a code only when it
     * is non-null and above 0.
     */
    private Integer exchangeStrategyCodeBuyUnderlier;
    private Integer exchangeStrategyCodeSellUnderlier;

    /**
     * Part of equals, hashCode and the unique map key.
     */
    private String exchangeStrategySubType;

    /**
     * Used for display only when both are non-null; if either is null the single subtype is shown
     * instead.
     */
    private String exchangeStrategySubTypeBuyUnderlier;
    private String exchangeStrategySubTypeSellUnderlier;

    /**
     * getDisplayName falls back to this when displayName is null.
     */
    private String exchangeStrategyName;
    /**
     * Part of equals and hashCode. Unlike getDisplayName, getSortString reads this field directly,
     * so it may return null when neither this nor sortingName is set.
     */
    private String displayName;
    /**
     * When non-null, preferred over displayName as the sort key.
     */
    private String sortingName;

    /**
     * Also written by setRentazoSubType, so that call overwrites any earlier setCoveredOptions
     * value.
     */
    private boolean isCoveredOptions = false; // if true, template is for Option + Future

    /**
     * A custom template sorts ahead of all others because getSortString returns an empty string
     * for it.
     */
    private boolean isCustomStrategyIndicator = false;

    /**
     * Kept false unless isCustomStrategyIndicator is also true; see the two-argument
     * setCustomStrategyIndicator.
     */
    private boolean customStrategyAllowsCovered = false;

    /**
     * The exact-count constructor sets this; the variable-count constructor sets it to 0.
     */
    private final int numberLegs; // used for non-variable leg strategies
    /**
     * 0 means the variable-count constructor was given a value below 2.
     */
    private final int maxNumberLegs;
    private final int minNumberLegs;

    /**
     * Both default to true; setFuturesOnly(true) sets both to false.
     */
    private boolean sameOptionUnderlier = true;
    private boolean sameOptionExpireDate = true;

    private boolean futuresOnly = false;
    /**
     * -1 means no color pack; the setter accepts only 0 to 10.
     */
    private int futuresColorPack = -1;
    private int futuresColorPackLegSide = 0; // 0 = same, 1 = BUY, 2 = SELL

    /**
     * List position matches each leg's legIndex as created: the constructors and legAtIndex create
     * leg i at position i. transformOptionLegsIndex changes legIndex without moving legs.
     */
    private final List<LegTemplate> legTemplateList = new ArrayList<>();

    /**
     * Each entry holds two 0-based leg indices.
     */
    private final List<LenientLegOrder> lenientLegOrderList = new ArrayList<>();
    private boolean oeToSwapLenientLegsOnFIXSend = false;

    /**
     * Each entry ties the gap between two legs to the gap between two others, for strike, option
     * date or futures contract date.
     */
    private final List<SameGap> sameGapList = new ArrayList<>();

    /**
     * Both tooltip strings are built once by initTooltip and never reset. They are left out of
     * JSON.
     */
    @JsonIgnore
    private String tooltip = null;
    @JsonIgnore
    private String tooltipNoName = null;

    /**
     * Shared by every instance. incrementAndGet runs before the first use, so the first key gets
     * 1001. The atomic counter keeps numbers distinct across threads.
     */
    @JsonIgnore
    private static AtomicInteger uniqueIds = new AtomicInteger(1000); // start at 1000

    /**
     * Built lazily by getUniqueMapKey and then fixed.
     */
    @JsonIgnore
    private String uniqueMapKey = null; // namely, exchangeId|subType|uniqueIdNumber and allows for same template used
                                        // multiple times

    public StrategyTemplate(int exactLegCount) {
        // Fixed-size template: exact, min and max counts are all equal. One leg per index 0..n-1
        // is created with type 0 (neither option nor future), side 0 and ratio 0 until configured.
        this.numberLegs = exactLegCount;
        this.minNumberLegs = exactLegCount;
        this.maxNumberLegs = exactLegCount;

        for (int index = 0; index < exactLegCount; index++) {
            LegTemplate leg = new LegTemplate(index);
            legTemplateList.add(leg);
        }
    }

    /**
     * Variable-size template: numberLegs stays 0 and any min or max below 2 becomes 0. Example:
     * (2, 1, 4) gives min 0, max 4 and two legs. initLegCount is not checked against min or max.
     */
    public StrategyTemplate(int initLegCount, int minLegCount, int maxLegCount) {
        this.numberLegs = 0;
        // make valid numbers and non-specified become 0
        if (minLegCount >= 2) {
            this.minNumberLegs = minLegCount;
        } else {
            this.minNumberLegs = 0;
        }
        if (maxLegCount >= 2) {
            this.maxNumberLegs = maxLegCount;
        } else {
            this.maxNumberLegs = 0;
        }

        for (int index = 0; index < initLegCount; index++) {
            LegTemplate leg = new LegTemplate(index);
            legTemplateList.add(leg);
        }
    }

    public void dispose() {
    }

    /**
     * Returns the list position of the first leg with type option, or -1 if no leg is an option or
     * the list is empty.
     */
    public int getFirstOptionLegIndex() {
        int firstOption = -1;
        for (int index = 0; index < legTemplateList.size(); index++) {
            LegTemplate leg = legTemplateList.get(index);
            if (leg.isOption()) {
                firstOption = index;
                break;
            }
        }
        return firstOption;
    }

    /**
     * Adds aOffset to the legIndex of each option leg and to that leg's relationship targets. Legs
     * stay in their list positions and non-option legs' relationships are not touched. Example
     * with offset 1 and legs [future, option]: the option's legIndex becomes 2, and a relationship
     * pointing to index 1 becomes 2.
     */
    void transformOptionLegsIndex(int aOffset) {
        // used to shift all options by a certain amount..
        for (LegTemplate leg : legTemplateList) {
            if (leg.isOption()) {
                leg.legIndex += aOffset;
                for (Relationship relationship : leg.relationships) {
                    // -1 marks an unset target and must stay -1, or toString and the other checks
                    // would treat it as a real leg.
                    if (relationship.otherLegIndex != -1) {
                        relationship.otherLegIndex += aOffset;
                    }
                }
            }
        }

        // The lookup uses legAIndex before shifting, which still matches the list position. Only
        // leg A's type decides, and leg B is shifted along with it.
        for (LenientLegOrder lenientLegOrder : lenientLegOrderList) {
            LegTemplate leg = getLegTemplate(lenientLegOrder.legAIndex);
            if (leg != null && leg.isOption()) {
                lenientLegOrder.legAIndex += aOffset;
                lenientLegOrder.legBIndex += aOffset;
            }
        }

        // As with lenient pairs, only leg A's type decides whether all four indices of the gap are
        // shifted.
        for (SameGap sameGap : sameGapList) {
            LegTemplate leg = getLegTemplate(sameGap.gapLegAIndex);
            if (leg != null && leg.isOption()) {
                sameGap.gapLegAIndex += aOffset;
                sameGap.gapLegBIndex += aOffset;
                sameGap.gapLegCIndex += aOffset;
                sameGap.gapLegDIndex += aOffset;
            }
        }
    }

    /**
     * Bounds-checked read: returns null for negative or too-large indices, whereas legAtIndex
     * grows the list instead.
     */
    public LegTemplate getLegTemplate(int aLegIndex) {
        if (aLegIndex < 0 || aLegIndex >= legTemplateList.size()) {
            return null;
        }
        return legTemplateList.get(aLegIndex);
    }

    public String getSendStrategyType() {
        return sendStrategyType;
    }

    public void setSendStrategyType(String sendStrategySubtype) {
        this.sendStrategyType = sendStrategySubtype;
    }

    public boolean isSendStrategyTypeUsesSubType() {
        return sendStrategyTypeUsesSubType;
    }

    public void setSendStrategyTypeUsesSubType(boolean sendStrategyTypeUsesSubType) {
        this.sendStrategyTypeUsesSubType = sendStrategyTypeUsesSubType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getRentazoSubType() {
        return rentazoSubType;
    }

    /**
     * Passes isCovered false, so calling this also clears the covered flag.
     */
    public void setRentazoSubType(RentazoCommonStrategyType rentazoSubType) {
        setRentazoSubType(rentazoSubType, false); // default to not covered
    }

    /**
     * A null enum leaves the subtype and display name unchanged but still sets the covered flag.
     */
    public void setRentazoSubType(RentazoCommonStrategyType rentazoSubType, boolean isCovered) {
        if (rentazoSubType != null) {
            this.rentazoSubType = rentazoSubType.name();

            setDisplayName(rentazoSubType, isCovered);
        }
        isCoveredOptions = isCovered;
    }

    /**
     * Example: an enum whose display name is "Spread", with isCovered true, gives "Spread
     * (covered)". A null enum leaves displayName unchanged.
     */
    public void setDisplayName(RentazoCommonStrategyType rentazoSubType, boolean isCovered) {
        if (rentazoSubType != null) {
            if (isCovered) {
                displayName = rentazoSubType.getDisplayName() + " " + StrategyTemplate.COVERED_STR;
            } else {
                displayName = rentazoSubType.getDisplayName();
            }
        }
    }

    public String getDisplayName() {
        // No covered suffix is ever added on this path.
        if (displayName == null) {
            return getExchangeStrategyName(); // will not have covered
        }
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    // handles updates where covered is being added or removed
    public void setDisplayName(String name, boolean isCovered) {
        // Example: ("Spread", true) gives "Spread (covered)". Passing false stores the name as
        // given, so the caller must pass the name without the old suffix.
        if (isCovered) {
            displayName = name + " " + COVERED_STR;
        } else {
            displayName = name;
        }
    }

    public void setRentazoSubType(int rentazoSubType) {
        // Stored as decimal text, so 7 becomes "7".
        this.rentazoSubType = Integer.toString(rentazoSubType);
    }

    public void setRentazoSubType(String rentazoSubType) {
        this.rentazoSubType = rentazoSubType;
    }

    public String getExchangeStrategyName() {
        return exchangeStrategyName;
    }

    public void setExchangeStrategyName(String exchangeName) {
        this.exchangeStrategyName = exchangeName;
    }

    public int getExchangeStrategyCode() {
        return exchangeStrategyCode;
    }

    public void setExchangeStrategyCode(int exchangeStrategyCode) {
        this.exchangeStrategyCode = exchangeStrategyCode;
    }

    public String getExchangeStrategySubType() {
        return exchangeStrategySubType;
    }

    /**
     * With both underlier subtypes set, e.g. buy code 12 and subtype "A", sell code null and
     * subtype "B", the result is "12:A, B". Otherwise code 5 with subtype "X" gives "5:X" and code
     * 0 gives "X". A null subtype is appended as the text "null".
     */
    public String getExchangeStrategySubTypeDisplay() {
        StringBuilder builder = new StringBuilder();

        if (exchangeStrategySubTypeBuyUnderlier != null && exchangeStrategySubTypeSellUnderlier != null) {
            if (exchangeStrategyCodeBuyUnderlier != null) {
                if (exchangeStrategyCodeBuyUnderlier > 0) {
                    builder.append(exchangeStrategyCodeBuyUnderlier).append(":");
                }
            }
            builder.append(exchangeStrategySubTypeBuyUnderlier);

            builder.append(", ");

            if (exchangeStrategyCodeSellUnderlier != null) {
                if (exchangeStrategyCodeSellUnderlier > 0) {
                    builder.append(exchangeStrategyCodeSellUnderlier).append(":");
                }
            }
            builder.append(exchangeStrategySubTypeSellUnderlier);

        } else {
            if (exchangeStrategyCode > 0) {
                builder.append(exchangeStrategyCode).append(":");
            }

            builder.append(exchangeStrategySubType);
        }

        return builder.toString();
    }

    public void setExchangeStrategySubType(String exchangeSubType) {
        this.exchangeStrategySubType = exchangeSubType;
    }

    public Integer getExchangeStrategyCodeBuyUnderlier() {
        return exchangeStrategyCodeBuyUnderlier;
    }

    public void setExchangeStrategyCodeBuyUnderlier(Integer exchangeStrategyCodeBuyUnderlier) {
        this.exchangeStrategyCodeBuyUnderlier = exchangeStrategyCodeBuyUnderlier;
    }

    public Integer getExchangeStrategyCodeSellUnderlier() {
        return exchangeStrategyCodeSellUnderlier;
    }

    public void setExchangeStrategyCodeSellUnderlier(Integer exchangeStrategyCodeSellUnderlier) {
        this.exchangeStrategyCodeSellUnderlier = exchangeStrategyCodeSellUnderlier;
    }

    public String getExchangeStrategySubTypeBuyUnderlier() {
        return exchangeStrategySubTypeBuyUnderlier;
    }

    public void setExchangeStrategySubTypeBuyUnderlier(String exchangeStrategySubTypeBuyUnderlier) {
        this.exchangeStrategySubTypeBuyUnderlier = exchangeStrategySubTypeBuyUnderlier;
    }

    public String getExchangeStrategySubTypeSellUnderlier() {
        return exchangeStrategySubTypeSellUnderlier;
    }

    public void setExchangeStrategySubTypeSellUnderlier(String exchangeStrategySubTypeSellUnderlier) {
        this.exchangeStrategySubTypeSellUnderlier = exchangeStrategySubTypeSellUnderlier;
    }

    @JsonIgnore
    public String getSortString() {
        final boolean useTestSort = false;
        // An empty string sorts before any non-empty string, so custom templates come first in
        // ascending order.
        if (isCustomStrategyIndicator) { // want these to be first
            return "";
        }

        if (!useTestSort) {
            // Falls back to the raw displayName field, not getDisplayName, so the result can be
            // null.
            if (sortingName != null) {
                return sortingName;
            } else {
                return displayName;
            }
        }

        // grouping by the code, while keeping the ascending name sort per code
        String code = "";
        if (getExchangeStrategyCodeBuyUnderlier() != null) {
            code = getExchangeStrategyCodeBuyUnderlier().toString();
            if (code.length() == 1) {
                code = "0" + code;
            }
        } else if (getExchangeStrategyCodeSellUnderlier() != null) {
            code = getExchangeStrategyCodeSellUnderlier().toString();
            if (code.length() == 1) {
                code = "0" + code;
            }
        } else {
            code = Integer.toString(getExchangeStrategyCode());
            if (code.length() == 1) {
                code = "0" + code;
            }
        }

        return "[" + code + ":" + getExchangeStrategySubType() + "  ] " + displayName;
    }

    public void setSortingName(String sortName) {
        sortingName = sortName;
    }

    /**
     * 0 for templates built with the variable-count constructor.
     */
    public int getNumberLegs() {
        return numberLegs;
    }

    public int getMaxNumberLegs() {
        return maxNumberLegs;
    }

    public int getMinNumberLegs() {
        return minNumberLegs;
    }

    /**
     * True only when the template is neither futures-only nor covered.
     */
    public boolean isOptionsOnly() {
        return !futuresOnly && !isCoveredOptions;
    }

    public boolean isCoveredOptions() {
        return isCoveredOptions;
    }

    public void setCoveredOptions(boolean isCoveredOptions) {
        this.isCoveredOptions = isCoveredOptions;
    }

    public boolean isFuturesOnly() {
        return futuresOnly;
    }

    /**
     * Turning the flag on rewrites every existing leg to future and clears both same-option
     * constraints. Turning it off only clears the flag; legs and constraints stay as they were.
     */
    public void setFuturesOnly(boolean isFuturesOnly) {
        this.futuresOnly = isFuturesOnly;
        if (futuresOnly) {
            setSameOptionUnderlier(false);
            setSameOptionExpireDate(false);
            for (LegTemplate leg : legTemplateList) {
                leg.future();
            }
        }
    }

    public boolean isFuturesColorPack() {
        // Needs both the futures-only flag and a pack number of 0 or more.
        return isFuturesOnly() && getFuturesColorPack() >= 0;
    }

    public int getFuturesColorPack() {
        return futuresColorPack;
    }

    public void setFuturesColorPack(int futuresColorPack) { // sets up legs too
        // Reset first, so a value outside 0..10 leaves the template with no color pack.
        this.futuresColorPack = -1; // if needed
        // An accepted value makes the template futures-only and turns every existing leg into a
        // buy of ratio 1 future, replacing earlier sides and ratios. Legs added later are not
        // changed. Example: pack 3 with two legs gives "Buy Future" for both.
        if (futuresColorPack >= 0 && futuresColorPack <= 10) {
            this.futuresColorPack = futuresColorPack;
            setFuturesOnly(true);
            for (int index = 0; index < legTemplateList.size(); index++) {
                int nn = index + 1;
                // legNum(nn) is legAtIndex(index), an existing leg, so the list does not grow
                // here.
                legNum(nn).buy().future();
            }
        }
    }

    public int getFuturesColorPackLegSide() {
        return futuresColorPackLegSide;
    }

    public void setFuturesColorPackLegSide(int futuresColorPackLegSide) {
        // Only 1 (buy) or 2 (sell) are kept; any other value becomes 0 (same).
        this.futuresColorPackLegSide = 0; // if needed
        if (futuresColorPackLegSide == 1 || futuresColorPackLegSide == 2) {
            this.futuresColorPackLegSide = futuresColorPackLegSide;
        }
    }

    public boolean isCustomStrategyIndicator() {
        return isCustomStrategyIndicator;
    }

    public void setCustomStrategyIndicator(boolean isCustomStrategyIndicator) {
        // Passes the same value twice, so marking a template custom also allows covered, and
        // clearing it clears both.
        setCustomStrategyIndicator(isCustomStrategyIndicator, isCustomStrategyIndicator);
    }

    public void setCustomStrategyIndicator(boolean isCustomStrategyIndicator, boolean coveredAllowed) {
        this.isCustomStrategyIndicator = isCustomStrategyIndicator;
        // The AND keeps allows-covered false whenever the template is not custom.
        this.customStrategyAllowsCovered = (coveredAllowed && isCustomStrategyIndicator);
    }

    public boolean isCustomStrategyAllowsCovered() {
        return customStrategyAllowsCovered;
    }

    public boolean isSameOptionExpireDate() {
        return sameOptionExpireDate;
    }

    public void setSameOptionExpireDate(boolean sameDate) {
        sameOptionExpireDate = sameDate;
    }

    public boolean isSameOptionUnderlier() {
        return sameOptionUnderlier;
    }

    public void setSameOptionUnderlier(boolean sameUnderlier) {
        this.sameOptionUnderlier = sameUnderlier;
    }

    /**
     * True once at least one pair has been recorded.
     */
    public boolean isLenientLegOrder() {
        return lenientLegOrderList.size() > 0;
    }

    public void setLenientLegOrder() {
        // Records legs 1 and 2, which become indices 0 and 1.
        setLenientLegOrder(1, 2);
    }

    public void setLenientLegOrder(int legANum, int legBNum) {
        // Converts 1-based numbers to 0-based indices. Duplicate pairs are added again, and
        // neither leg is checked or created.
        LenientLegOrder lenient = new LenientLegOrder(legANum - 1, legBNum - 1);
        lenientLegOrderList.add(lenient);
    }

    public List<LenientLegOrder> getLenientLegOrderList() {
        return lenientLegOrderList;
    }

    public boolean isOeToSwapLenientLegsOnFIXSend() {
        return oeToSwapLenientLegsOnFIXSend;
    }

    public void setOeToSwapLenientLegsOnFIXSend(boolean oeToSwapLenientLegsOnFIXSend) {
        this.oeToSwapLenientLegsOnFIXSend = oeToSwapLenientLegsOnFIXSend;
    }

    /**
     * The first call draws the next number from the shared counter. Example: exchange 4, subtype
     * "ABC" and counter 1001 give "4|ABC|1001". Later changes to the id or subtype do not alter
     * the key unless forceReset is true; getUniqueMapKey passes false.
     */
    private void initUniqueMapKey(boolean forceReset) {
        if (uniqueMapKey == null || forceReset) { // done only once unless forced
            int clientUniqueId = uniqueIds.incrementAndGet();

            uniqueMapKey = Integer.toString(getExchangeId()) + "|" + getExchangeStrategySubType() + "|"
                    + Integer.toString(clientUniqueId);
        }
    }

    public String getUniqueMapKey() {
        initUniqueMapKey(false);
        return uniqueMapKey;
    }

    /**
     * 1-based alias for legAtIndex, so legNum(1) is index 0; it also grows the list.
     */
    public LegTemplate legNum(int legNumber) {
        return legAtIndex(legNumber - 1);
    }

    /**
     * Grows the list when needed. Example: asking for index 4 with two legs creates legs 2, 3 and
     * 4 with matching indices, then returns leg 4. A negative index returns null. Min and max
     * counts are not checked.
     */
    public LegTemplate legAtIndex(int aLegIndex) {
        LegTemplate leg = null;
        if (aLegIndex >= 0) {

            if (aLegIndex >= legTemplateList.size()) {
                for (int x = legTemplateList.size(); x <= aLegIndex; x++) {
                    legTemplateList.add(new LegTemplate(x));
                }
            }
            leg = legTemplateList.get(aLegIndex);
        }
        return leg;
    }

    /**
     * Returns the template's own list, so changes made through it change the template.
     */
    public List<LegTemplate> getLegTemplateList() {
        return legTemplateList;
    }

    public boolean hasSameGaps() {
        return sameGapList.size() > 0;
    }

    /**
     * Adds a strike-type gap (type 1) from 1-based numbers. Example: (1, 2, 3, 4) stores indices 0
     * to 3 and prints "1:2 = 3:4". The legs are neither checked nor created.
     */
    public void samePriceGap(int legANum, int legBNum, int legCNum, int legDNum) {
        SameGap gap = new SameGap(1); // 1 for strike
        gap.gapLegAIndex = legANum - 1;
        gap.gapLegBIndex = legBNum - 1;
        gap.gapLegCIndex = legCNum - 1;
        gap.gapLegDIndex = legDNum - 1;

        sameGapList.add(gap);
    }

    /**
     * Same as samePriceGap, but the gap is on option expiry date (type 2).
     */
    public void sameOptionExpireDateGap(int legANum, int legBNum, int legCNum, int legDNum) {
        SameGap gap = new SameGap(2); // 2 for option expire date
        gap.gapLegAIndex = legANum - 1;
        gap.gapLegBIndex = legBNum - 1;
        gap.gapLegCIndex = legCNum - 1;
        gap.gapLegDIndex = legDNum - 1;

        sameGapList.add(gap);
    }

    /**
     * Same as samePriceGap, but the gap is on futures contract date (type 3).
     */
    public void sameFuturesContractDateGap(int legANum, int legBNum, int legCNum, int legDNum) {
        SameGap gap = new SameGap(3); // 3 for futures contract date
        gap.gapLegAIndex = legANum - 1;
        gap.gapLegBIndex = legBNum - 1;
        gap.gapLegCIndex = legCNum - 1;
        gap.gapLegDIndex = legDNum - 1;

        sameGapList.add(gap);
    }

    public List<SameGap> getSameGapList() {
        return sameGapList;
    }

    /**
     * One leg of the enclosing template. As an inner class it is tied to the template instance,
     * and Jackson writes only its non-null fields. Each fluent setter returns this, so a leg can
     * be defined in one chain, e.g. legNum(1).sell(2).call().priceGT(2).
     */
    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public class LegTemplate {
        /**
         * 0-based position; getLegNumber adds 1.
         */
        int legIndex;
        int legType; // 1=option, 2=underlying
        /**
         * Default 0 is the "either side" value, the same one buyOrSell sets.
         */
        int legSide; // 0=BUY or SELL, 1=BUY, 2=SELL
        /**
         * 0 until one of the side methods sets it.
         */
        int legRatio;

        /**
         * Holds the char default until call() or put() runs.
         */
        char callOrPut; // 'C', or 'P'

        // dependency relationships of this leg to other legs; a leg can have several
        final List<Relationship> relationships = new ArrayList<>();

        LegTemplate(int legIndex) {
            setLegIndex(legIndex);
        }

        public void setLegIndex(int legIndex) {
            this.legIndex = legIndex;
        }

        public int getLegIndex() {
            return legIndex;
        }

        /**
         * 1-based number used in tooltips and builder arguments.
         */
        public int getLegNumber() {
            return getLegIndex() + 1;
        }

        public int getLegType() {
            return legType;
        }

        /**
         * Leaves callOrPut unchanged, so isCall and isPut stay false until call() or put() sets
         * it.
         */
        public LegTemplate setIsOption() {
            this.legType = 1;
            return this;
        }

        public LegTemplate setIsFuture() {
            this.legType = 2;
            return this;
        }

        public LegTemplate future() {// alias for aesthetics
            return setIsFuture();
        }

        /**
         * Same effect as future(): type 2.
         */
        public LegTemplate underlier() {// alias for aesthetics
            setIsFuture();
            return this;
        }

        public boolean isOption() {
            return this.legType == 1;
        }

        public boolean isFuture() {
            return this.legType == 2;
        }

        public boolean isUnderlier() {
            return isFuture();
        }

        public LegTemplate buyOrSell() {
            return buyOrSell(1);
        }

        /**
         * A negative ratio is stored as its absolute value, since the side carries the direction;
         * 0 is stored as given.
         */
        public LegTemplate buyOrSell(int ratio) {
            if (ratio < 0) {
                ratio = Math.abs(ratio);
            }
            // 0 lets either side match.
            this.legSide = 0;
            this.legRatio = ratio;
            return this;
        }

        public LegTemplate buy() {
            return buy(1);
        }

        public LegTemplate buy(int ratio) {
            if (ratio < 0) {
                ratio = Math.abs(ratio);
            }
            this.legSide = 1;
            this.legRatio = ratio;
            return this;
        }

        public LegTemplate sell() {
            return sell(1);
        }

        public LegTemplate sell(int ratio) {
            if (ratio < 0) {
                ratio = Math.abs(ratio);
            }
            this.legSide = 2;
            this.legRatio = ratio;
            return this;
        }

        public boolean isBuy() {
            return this.legSide == 1;
        }

        public boolean isSell() {
            return this.legSide == 2;
        }

        public int getLegRatio() {
            return legRatio;
        }

        /**
         * Signed ratio: sell(2) gives -2, buy(2) gives 2, and buyOrSell(3) gives 3.
         */
        public int getLegSideRatio() {
            if (isSell()) {
                return -1 * legRatio;
            } else {
                return legRatio;
            }
        }

        /**
         * Also sets type option, so call() alone makes an option leg.
         */
        public LegTemplate call() {
            this.callOrPut = 'C';
            setIsOption();
            return this;
        }

        public LegTemplate put() {
            this.callOrPut = 'P';
            setIsOption();
            return this;
        }

        /**
         * Requires type option as well: a leg later turned into a future keeps 'C' but reports
         * false.
         */
        public boolean isCall() {
            return isOption() && this.callOrPut == 'C';
        }

        public boolean isPut() {
            return isOption() && this.callOrPut == 'P';
        }

        public List<Relationship> getRelationships() {
            return relationships;
        }

        /**
         * True if any relationship on this leg is strike-type, whatever its target or operator.
         */
        public boolean hasStrikePriceRelationship() {
            for (Relationship relationship : relationships) {
                if (relationship.isStrikePriceType()) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasOptionExpireDateRelationship() {
            for (Relationship relationship : relationships) {
                if (relationship.isOptionExpireDateType()) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasFutureContractDateRelationship() {
            for (Relationship relationship : relationships) {
                if (relationship.isFutureContractDate()) {
                    return true;
                }
            }
            return false;
        }

        // //PRICE/STRIKE PRICE DEPENDENCIES
        public LegTemplate priceEQ(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 1;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate priceNE(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 6;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        /**
         * Matching uses not-equal (6), while getBuildOperator returns 2 (greater-than) for build
         * logic. The tooltip shows "!=".
         */
        public LegTemplate priceNEbuildPriceGT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 6;

            relationship.buildOperator = 2; // for build logic
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        /**
         * Same as priceNEbuildPriceGT, but the build operator is 4 (less-than).
         */
        public LegTemplate priceNEbuildPriceLT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 6;

            relationship.buildOperator = 4; // for build logic
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate priceGT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 2;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate priceGE(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 3;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate priceLT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 4;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate priceLE(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 5;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        /**
         * Operators 10 and 11 print as "next" and "prev" in the tooltip.
         */
        public LegTemplate priceNEXT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 10;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate pricePREV(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 1;
            relationship.operator = 11;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        // //OPTION EXPIRE DATE DEPENDENCIES
        public LegTemplate optionDateEQ(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 1;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate optionDateNE(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 6;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate optionDateGT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 2;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate optionDateLT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 4;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate optionDateNEXT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 10;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate optionDatePREV(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 2;
            relationship.operator = 11;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        // //FUTURES CONTRACT DATE DEPENDENCIES
        public LegTemplate futuresContractEQ(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 1;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate futuresContractNE(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 6;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate futuresContractGT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 2;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate futuresContractLT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 4;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate futuresContractNEXT(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 10;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate futuresContractPREV(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 3;
            relationship.operator = 11;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        // //OPTION TYPE DEPENDENCIES
        public LegTemplate sameCallOrPut(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 4;
            relationship.operator = 1;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        public LegTemplate oppositeCallOrPut(int legNum) {
            Relationship relationship = new Relationship();
            relationship.attrType = 4;
            relationship.operator = 6;
            relationship.otherLegIndex = legNum - 1;
            relationships.add(relationship);
            return this;
        }

        /**
         * Relationships that point at no leg or at this leg itself are skipped. The rest are
         * listed strike first, then option date, then futures contract; call/put relationships are
         * not printed. A ratio of 1 or less is not printed and keeps the singular word. Example:
         * leg 1 set by sell(2).call().priceGT(2) gives "Leg1: Sell 2 Calls, Strike &gt; Leg2".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("Leg").append(getLegNumber());
            builder.append(": ");
            if (isBuy()) {
                builder.append("Buy");
            } else if (isSell()) {
                builder.append("Sell");
            } else {
                builder.append("Buy or Sell");
            }
            int ratio = getLegRatio();
            // A ratio of 0 or 1 prints no number and keeps the singular word.
            if (ratio > 1) {
                builder.append(" ").append(ratio);
            }

            // An option with no call/put letter set prints no option word.
            if (isOption()) {
                if (ratio > 1) {
                    if (isCall()) {
                        builder.append(" ").append("Calls");
                    } else if (isPut()) {
                        builder.append(" ").append("Puts");
                    }
                } else {
                    if (isCall()) {
                        builder.append(" ").append("Call");
                    } else if (isPut()) {
                        builder.append(" ").append("Put");
                    }
                }

            } else if (isFuture()) {
                builder.append(" ").append("Future");
            }

            List<Relationship> relationships = getRelationships();
            if (relationships != null && !relationships.isEmpty()) {
                for (Relationship relationship : relationships) {
                    if (relationship.isStrikePriceType()) {
                        int otherLegIndex = relationship.getOtherLegIndex();
                        // Targets that are unset (-1) or point at this leg are left out of the
                        // text.
                        if (otherLegIndex != -1 && otherLegIndex != this.legIndex) {
                            String op = relationship.getOperatorStr();
                            builder.append(", Strike ").append(op).append(" Leg")
                                    .append(otherLegIndex + 1);
                        }
                    }
                }
                for (Relationship relationship : relationships) {
                    if (relationship.isOptionExpireDateType()) {
                        int otherLegIndex = relationship.getOtherLegIndex();
                        if (otherLegIndex != -1 && otherLegIndex != this.legIndex) {
                            String op = relationship.getOperatorStr();
                            builder.append(", Date ").append(op).append(" Leg")
                                    .append(otherLegIndex + 1);
                        }
                    }
                }
                for (Relationship relationship : relationships) {
                    if (relationship.isFutureContractDate()) {
                        int otherLegIndex = relationship.getOtherLegIndex();
                        if (otherLegIndex != -1 && otherLegIndex != this.legIndex) {
                            String op = relationship.getOperatorStr();
                            builder.append(", Contract ").append(op).append(" Leg")
                                    .append(otherLegIndex + 1);
                        }
                    }
                }
            }

            return builder.toString();
        }
    }

    /**
     * One constraint from the owning leg to another leg. attrType chooses what is compared,
     * operator how, and otherLegIndex with which leg. Like LegTemplate, it is an inner class
     * serialized by fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public class Relationship {
        int attrType; // 1=option strike price, 2=option expire date, 3=futures contract date, 4=option type
        // (call/put)
        int operator; // 1 = EQuals, 2 = Greater-than, 3 = Greater-than-or-equal-to, 4 = Less-than, 5 =
        // Less-than-or-equal-to, 6 = Not-EQuals, 10 = next, 11 = prev
        int buildOperator;

        int otherLegIndex = -1; // -1 when unset, else zero-based index of the other leg
        /**
         * Defaults to 0.
         */
        int otherLegOffset = 0;// possible offset from the other leg

        public boolean isStrikePriceType() {
            return attrType == 1;
        }

        /**
         * Tests the same attrType 1 as isStrikePriceType.
         */
        public boolean isBuildStrikePriceType() {
            return attrType == 1;
        }

        public boolean isOptionExpireDateType() {
            return attrType == 2;
        }

        public boolean isFutureContractDate() {
            return attrType == 3;
        }

        public boolean isOptionTypeAttribute() {
            return attrType == 4;
        }

        /**
         * Call/put checks also test the operator: 6 means opposite and 1 means same.
         */
        public boolean isOppositeCallPut() {
            return attrType == 4 && operator == 6;
        }

        public boolean isSameCallPut() {
            return attrType == 4 && operator == 1;
        }

        /**
         * These tests read only the operator, so they hold for any attribute type.
         */
        public boolean isEQ() {
            return (operator == 1);
        }

        public boolean isGT() {
            return (operator == 2);
        }

        public boolean isLT() {
            return operator == 4;
        }

        /**
         * Uses HTML entities because the text goes into the HTML tooltip: operator 3 gives
         * "&gt;=", shown as ">=". An unknown code gives an empty string.
         */
        public String getOperatorStr() {
            String operatorStr = "";
            switch (operator) {
            case 1:
                operatorStr = "=";
                break;
            case 2:
                operatorStr = "&gt;";
                break;
            case 3:
                operatorStr = "&gt;=";
                break;
            case 4:
                operatorStr = "&lt;";
                break;
            case 5:
                operatorStr = "&lt;=";
                break;
            case 6:
                operatorStr = "!=";
                break;
            case 10:
                operatorStr = "next";
                break;
            case 11:
                operatorStr = "prev";
                break;
            default:
                break;
            }
            return operatorStr;
        }

        public int getOperator() {
            return operator;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        public int getBuildOperator() {
            // 0 means unset, so the matching operator is used. priceNEbuildPriceGT returns 2 here,
            // while priceGT, with no build operator, also returns its operator 2.
            if (buildOperator != 0) {
                return buildOperator;
            } else {
                return getOperator();
            }
        }

        public void setBuildOperator(int buildOperator) {
            this.buildOperator = buildOperator;
        }

        public int getOtherLegIndex() {
            return otherLegIndex;
        }

        public void setOtherLegIndex(int otherLegIndex) {
            this.otherLegIndex = otherLegIndex;
        }

        /**
         * An unset target (-1) gives 0.
         */
        public int getOtherLegNumber() {
            return otherLegIndex + 1;
        }

        public int getOtherLegOffset() {
            return otherLegOffset;
        }

        public void setOtherLegOffset(int otherLegOffset) {
            this.otherLegOffset = otherLegOffset;
        }
    }

    /**
     * A pair of 0-based leg indices whose order may be swapped. transformOptionLegsIndex shifts
     * both when leg A is an option.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public class LenientLegOrder {
        int legAIndex;
        int legBIndex;

        public LenientLegOrder(int legAIndex, int legBIndex) {
            this.legAIndex = legAIndex;
            this.legBIndex = legBIndex;
        }

        public int getLegAIndex() {
            return legAIndex;
        }

        public int getLegBIndex() {
            return legBIndex;
        }
    }

    // LEG SAME DEPENDENCIES ON OTHER LEGS. IF THE LEGS ARE #1:#2 = #3:#4, so the gap between option set 1/2 should be the
    // same gap as the option set 3/4
    @JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public class SameGap {
        /**
         * The offsets below default to 0.
         */
        int attrType; // 1=option strike price, 2=option expire date, 3=futures contract date
        int gapLegAIndex;
        int gapLegBIndex;
        int gapLegCIndex;
        int gapLegDIndex;

        int gapLegAOffset;// possible offsets for the gap to be valid
        int gapLegBOffset;
        int gapLegCOffset;
        int gapLegDOffset;

        /**
         * The builder methods pass only 1, 2 or 3.
         */
        public SameGap(int attrType) {
            this.attrType = attrType;
        }

        public boolean isStrikePriceType() {
            return attrType == 1;
        }

        public boolean isOptionExpireDateType() {
            return attrType == 2;
        }

        public boolean isFuturesContractDateType() {
            return attrType == 3;
        }

        public int getGapLegAIndex() {
            return gapLegAIndex;
        }

        public void setGapLegAIndex(int gapLegAIndex) {
            this.gapLegAIndex = gapLegAIndex;
        }

        public int getGapLegBIndex() {
            return gapLegBIndex;
        }

        public void setGapLegBIndex(int gapLegBIndex) {
            this.gapLegBIndex = gapLegBIndex;
        }

        public int getGapLegCIndex() {
            return gapLegCIndex;
        }

        public void setGapLegCIndex(int gapLegCIndex) {
            this.gapLegCIndex = gapLegCIndex;
        }

        public int getGapLegDIndex() {
            return gapLegDIndex;
        }

        public void setGapLegDIndex(int gapLegDIndex) {
            this.gapLegDIndex = gapLegDIndex;
        }

        public int getGapLegAOffset() {
            return gapLegAOffset;
        }

        public void setGapLegAOffset(int gapLegAOffset) {
            this.gapLegAOffset = gapLegAOffset;
        }

        public int getGapLegBOffset() {
            return gapLegBOffset;
        }

        public void setGapLegBOffset(int gapLegBOffset) {
            this.gapLegBOffset = gapLegBOffset;
        }

        public int getGapLegCOffset() {
            return gapLegCOffset;
        }

        public void setGapLegCOffset(int gapLegCOffset) {
            this.gapLegCOffset = gapLegCOffset;
        }

        public int getGapLegDOffset() {
            return gapLegDOffset;
        }

        public void setGapLegDOffset(int gapLegDOffset) {
            this.gapLegDOffset = gapLegDOffset;
        }

        @Override
        public String toString() {
            // The leading gapLegAIndex + 1 is evaluated before the concatenation, so index 0
            // prints "1". Indices 0, 1, 2 and 3 give "1:2 = 3:4".
            return gapLegAIndex + 1 + ":" + (gapLegBIndex + 1) + " = " + (gapLegCIndex + 1) + ":"
                    + (gapLegDIndex + 1);
        }
    }

    /**
     * Builds both tooltips only when none exists yet, so edits made after the first call do not
     * show. A color pack shows only its leg side; any other template lists counts, legs, strike
     * gaps and constraints, one per HTML line.
     */
    public void initTooltip() {
        if (tooltip == null) {
            StringBuilder builder = new StringBuilder();

            if (isFuturesColorPack()) {
                int side = getFuturesColorPackLegSide();
                if (side == 1) {
                    builder.append("Buy Contracts");
                } else if (side == 2) {
                    builder.append("Sell Contracts");
                } else {
                    builder.append("Same Side");
                }
            } else {
                // A variable template has numberLegs 0, so with min 2 and max 4 the header reads
                // "0 Legs, Min Legs: 2, Max Legs: 4".
                int numLegs = getNumberLegs();
                int minLegs = getMinNumberLegs();
                int maxLegs = getMaxNumberLegs();
                builder.append(getNumberLegs()).append(" ").append(StrategyTemplate.LEGS_STR);
                // Never true for the exact-count constructor, where all three counts are equal.
                if (numLegs != minLegs || numLegs != maxLegs) {
                    builder.append(", ").append(MIN_LEGS_STR).append(": ").append(getMinNumberLegs())
                            .append(", ").append(MAX_LEGS_STR).append(": ").append(getMaxNumberLegs());
                }

                // Each leg goes on its own line, indented by three non-breaking spaces.
                for (LegTemplate leg : legTemplateList) {
                    builder.append("<br>&nbsp;&nbsp;&nbsp;").append(leg.toString());
                }

                List<SameGap> sameGaps = getSameGapList();
                if (sameGaps != null && !sameGaps.isEmpty()) {
                    for (SameGap gap : sameGaps) {
                        // Only strike gaps are listed; date and contract gaps are left out.
                        if (gap.isStrikePriceType()) {
                            builder.append("<br>").append("Same Strike Gap ").append(gap.toString());
                        }
                    }
                }

                if (isLenientLegOrder()) {
                    // This text is fixed whichever pairs are recorded.
                    builder.append("<br>").append("Lenient Leg Order 1-2 or 2-1");
                }

                // Same date is printed after same underlier on one line, or alone on its own line
                // when the underlier is not required to match.
                if (isSameOptionUnderlier()) {
                    builder.append("<br>").append(SAME_UNDERLIER_STR);
                    if (isSameOptionExpireDate()) {
                        builder.append(", ").append(SAME_DATE_STR);
                    }
                } else if (isSameOptionExpireDate()) {
                    builder.append("<br>").append(SAME_DATE_STR);
                }
            }

            // The named variant calls getDisplayName now, so a later rename does not change it.
            tooltipNoName = new StringBuilder("<html>").append(builder.toString()).toString();
            tooltip = new StringBuilder("<html>").append(getDisplayName()).append("<br>")
                    .append(builder.toString()).toString();
        }
    }

    public String getTooltip(boolean includeName) {
        // Both strings are set after initTooltip; the flag only picks one.
        initTooltip();
        if (includeName) {
            return tooltip;
        }
        return tooltipNoName;
    }

    @Override
    public String toString() {
        // initTooltip always leaves tooltip non-null, so this returns the HTML tooltip including
        // the name.
        initTooltip();

        if (tooltip != null) {
            return tooltip;
        }

        return super.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + exchangeId;
        result = prime * result + ((rentazoSubType == null) ? 0 : rentazoSubType.hashCode());
        result = prime * result + ((exchangeStrategySubType == null) ? 0 : exchangeStrategySubType.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StrategyTemplate)) {
            return false;
        }
        StrategyTemplate other = (StrategyTemplate) obj;
        if (exchangeId != other.exchangeId) {
            return false;
        }
        if (rentazoSubType == null) {
            if (other.rentazoSubType != null) {
                return false;
            }
        } else if (!rentazoSubType.equals(other.rentazoSubType)) {
            return false;
        }
        if (exchangeStrategySubType == null) {
            if (other.exchangeStrategySubType != null) {
                return false;
            }
        } else if (!exchangeStrategySubType.equals(other.exchangeStrategySubType)) {
            return false;
        }
        if (displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }
}
