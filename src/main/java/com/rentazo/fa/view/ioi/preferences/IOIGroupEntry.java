/*
 * Keeps the display settings for one IOI symbol group: buy and sell foreground and background
 * colors, a custom-colors flag, a notify flag, an id and a group type. It builds on
 * SymbolStringEntry and saves to SettingsData under keys made by appending fixed suffixes to a
 * layout name. loadLayout lets the base class read its data first, then overrides only the values
 * whose keys are present. The group type is never written; it is worked out again on each load by
 * comparing the stored id with the IOITablePanel type constants. IOIGroupList relies on the id as
 * the key for its stored entries.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.view.ioi.IOITablePanel;

import java.awt.Color;

/**
 * A SymbolStringEntry that also carries the IOI colors, flags, id and group type persisted by
 * loadLayout and saveLayout.
 */
public class IOIGroupEntry
        extends SymbolStringEntry {
    /**
     * Specifies type of group
     */
    public enum GroupType {
        /**
         * STATIC is chosen for the broker, internal, web, advertise and actionable ids, PENDING
         * for the pending-group id, and DYNAMIC for any other stored id.
         */
        PENDING, DYNAMIC, STATIC
    }

    /**
     * Suffixes appended to the layoutName passed to loadLayout and saveLayout, so each entry's
     * keys are scoped by that prefix.
     */
    protected static final String FG_BUY_LID = "FGBuyColor";
    protected static final String BG_BUY_LID = "BGBuyColor";
    protected static final String FG_SELL_LID = "FGSellColor";
    protected static final String BG_SELL_LID = "BGSellColor";
    private static final String USE_CUSTOM_LID = "UseCustomColors";
    private static final String IOI_NOTIFY_SHOW_LID = "IOINotifyShow";
    private static final String IOI_GROUP_ID_LID = "IOIGroupId";

    private Color fgBuyColor = Color.BLACK;
    /**
     * Default backgrounds reuse the executed-trade buy and sell colors from OEColorDefaults;
     * loadLayout keeps them when no stored value exists.
     */
    private Color bgBuyColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY);
    private Color fgSellColor = Color.BLACK;
    private Color bgSellColor = OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL);
    /**
     * Stays DYNAMIC unless loadLayout finds a stored group id that matches a static or pending
     * constant.
     */
    private GroupType groupType = GroupType.DYNAMIC;
    private boolean showNotify = false;
    private boolean useCustomColors = false;
    /**
     * Replaced in the constructor by the entry name, so it is never left empty after construction
     * unless the name is empty.
     */
    private String id = "";

    /**
     * Constructor used to specify if group or symbol is generated
     *
     * @param regEx   Entry constructor is describing
     * @param aGroup  true if is group
     */
    public IOIGroupEntry(String regEx,
                         boolean aGroup) {
        super(regEx, aGroup);

        // Seeding the id from the name gives a usable key for entries that never had an id stored.
        setId(getName());
    }

    public IOIGroupEntry() {
        // Used before loadLayout, which fills in the regEx and group data through the base class.
        this("", false);
    }

    public void loadLayout(String layoutName,
                           SettingsData layout) {
        // The base class must load first, because the fallback to getName() below depends on the
        // name it restores.
        super.loadLayout(layoutName, layout);

        String fgBuy = layout.get(layoutName + FG_BUY_LID);

        if (fgBuy != null) {
            // Color.decode accepts the decimal form written by saveLayout and throws
            // NumberFormatException on a malformed value.
            fgBuyColor = Color.decode(fgBuy);
        }

        String bgBuy = layout.get(layoutName + BG_BUY_LID);

        if (bgBuy != null) {
            bgBuyColor = Color.decode(bgBuy);
        }

        String fgSell = layout.get(layoutName + FG_SELL_LID);

        if (fgSell != null) {
            fgSellColor = Color.decode(fgSell);
        }

        String bgSell = layout.get(layoutName + BG_SELL_LID);

        if (bgSell != null) {
            bgSellColor = Color.decode(bgSell);
        }

        // A missing key reads as false, turning custom colors off rather than keeping the current
        // value.
        boolean useCustom = layout.getBoolean(layoutName + USE_CUSTOM_LID, false);

        setUseCustomColors(useCustom);

        boolean showNotify = layout.getBoolean(layoutName + IOI_NOTIFY_SHOW_LID, false);

        setShowNotify(showNotify);

        String groupId = layout.get(layoutName + IOI_GROUP_ID_LID);

        // When an id is stored, it decides the group type; otherwise the type keeps its current
        // value.
        if (groupId != null) {
            setId(groupId);

            if (groupId.equals(IOITablePanel.BROKER_TYPE) ||
                    groupId.equals(IOITablePanel.INTERNAL_TYPE) ||
                    groupId.equals(IOITablePanel.WEB_TYPE) ||
                    groupId.equals(IOITablePanel.ADVERTISE_TYPE) ||
                    groupId.equals(IOITablePanel.ACTIONABLE_TYPE)) {
                setGroupType(GroupType.STATIC);
            } else if (groupId.equals(IOITablePanel.PENDING_GROUP)) {
                setGroupType(GroupType.PENDING);
            } else {
                setGroupType(GroupType.DYNAMIC);
            }
        } else {
            // If no id is stored, the name restored by the base class becomes the id.
            setId(getName());
        }
    }


    public void saveLayout(String layoutName,
                           SettingsData layout) {
        super.saveLayout(layoutName, layout);

        // getRGB includes the alpha byte, so opaque black is stored as -16777216; Color.decode
        // parses it back to black with full alpha, which means any alpha below 255 is lost on
        // reload.
        layout.put(layoutName + FG_BUY_LID, Integer.toString(fgBuyColor.getRGB()));
        layout.put(layoutName + BG_BUY_LID, Integer.toString(bgBuyColor.getRGB()));
        layout.put(layoutName + FG_SELL_LID, Integer.toString(fgSellColor.getRGB()));
        layout.put(layoutName + BG_SELL_LID, Integer.toString(bgSellColor.getRGB()));
        layout.putBoolean(layoutName + USE_CUSTOM_LID, getUseCustomColors());
        layout.putBoolean(layoutName + IOI_NOTIFY_SHOW_LID, getShowNotify());
        // Only the id is saved, and the group type is derived from it on the next load.
        layout.put(layoutName + IOI_GROUP_ID_LID, getId());
    }

    public Color getBgBuyColor() {
        return bgBuyColor;
    }


    public void setBgBuyColor(Color bgBuyColor) {
        this.bgBuyColor = bgBuyColor;
    }


    public Color getBgSellColor() {
        return bgSellColor;
    }


    public void setBgSellColor(Color bgSellColor) {
        this.bgSellColor = bgSellColor;
    }


    public Color getFgBuyColor() {
        return fgBuyColor;
    }


    public void setFgBuyColor(Color fgBuyColor) {
        this.fgBuyColor = fgBuyColor;
    }


    public Color getFgSellColor() {
        return fgSellColor;
    }


    public void setFgSellColor(Color fgSellColor) {
        this.fgSellColor = fgSellColor;
    }


    public GroupType getGroupType() {
        return groupType;
    }


    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }


    public boolean getShowNotify() {
        return showNotify;
    }


    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }


    public void setUseCustomColors(boolean useCustomColors) {
        this.useCustomColors = useCustomColors;
    }


    public boolean getUseCustomColors() {
        return useCustomColors;
    }

    /**
     * Copies only the colors and the two flags; the id, the group type and the base-class symbol
     * data stay as they were.
     */
    public void copyIOIGroupSettings(IOIGroupEntry ioiGroupEntry) {
        setFgBuyColor(ioiGroupEntry.getFgBuyColor());
        setBgBuyColor(ioiGroupEntry.getBgBuyColor());
        setFgSellColor(ioiGroupEntry.getFgSellColor());
        setBgSellColor(ioiGroupEntry.getBgSellColor());
        setShowNotify(ioiGroupEntry.getShowNotify());
        setUseCustomColors(ioiGroupEntry.getUseCustomColors());
    }

    public void setId(String aId) {
        id = aId;
    }

    public String getId() {
        return id;
    }

    /**
     * Delegates to the base class unchanged.
     */
    public String getName() {
        return super.getName();
    }
}
