/*
 * Holds one leg of a pairs ticket as a table row: a leg number, the parent container and a set of
 * named attributes. Attributes added with addLegAttribute become columns, where a position in the
 * list is the column index and the map finds them by name. Internal attributes are kept by name
 * only and never become columns. The XTableRow overrides send each table column to the attribute
 * of the same name for values, editing and popup help. The constructor adds Side and then Symbol,
 * so they start as columns 0 and 1.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortLocateLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.table.SideRenditor;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairsLeg extends XTableRow {
    public enum Side {BUY, SELL}

    private int legNum;
    private final Container parent;

    /**
     * Ordered display attributes; an index here is the table column index used by
     * getLegAttribute(int) and getLegAttributeIndex.
     */
    private final List<PairsLegAttribute> attributeList = new ArrayList<PairsLegAttribute>();
    /**
     * Name lookup over the same display attributes; a second attribute with an existing name
     * replaces the entry here while both copies stay in the list.
     */
    private final Map<String, PairsLegAttribute> attributeMap = new HashMap<String, PairsLegAttribute>();
    /**
     * Attributes kept by name only, outside attributeList, so they have no column index.
     */
    private final Map<String, PairsLegAttribute> internalAttributeMap = new HashMap<String, PairsLegAttribute>();

    /**
     * Attribute name read by getQuantity and setQuantity.
     */
    protected static final String SHARES = "Shares";

    // a leg starts with a side attribute and a symbol attribute
    public PairsLeg(Integer ticketId, Side side, int legNum, Container parent) {
        this.legNum = legNum;
        this.parent = parent;

        SideLegAttribute sideAttr = new SideLegAttribute(ticketId, this, side); // side on left
        // The side cell is not editable in the table because isCellEditable falls through to this
        // flag for the Side column; invertSide is how the side changes here.
        sideAttr.setEditable(false);
        sideAttr.setRenditor(new SideRenditor());
        addLegAttribute(sideAttr);
        addLegAttribute(new SymbolLegAttribute(ticketId, this));
    }

    public void invertSide() {
        SideLegAttribute sideAttr = (SideLegAttribute) getLegAttribute("Side");
        // A leg without a side is logged and left untouched, including its short sell and short
        // locate values.
        if (sideAttr == null) {
            Log.err(this, "Pairs leg has no side");
            return;
        }
        sideAttr.invertSide();

        // Clear out short sell and short locate because they may have had a dependency on side
        PairsAttribute attr = getLegAttribute(ShortSellLegAttribute.NAME);  // clear short sell
        if (attr != null) {
            attr.setValueQuietly(ShortSellLegAttribute.SHORT_SELL_DEFAULT);
        }

        attr = getLegAttribute(ShortLocateLegAttribute.NAME);   // clear short locate
        if (attr != null) {
            attr.setValueQuietly(null);
        }
    }

    public void cleanup() {
        // Display and internal attributes both get cleanup before the collections are emptied;
        // afterwards every name lookup returns null.
        for (PairsLegAttribute attr : attributeList) {
            attr.cleanup();
        }
        for (PairsLegAttribute attr : internalAttributeMap.values()) {
            attr.cleanup();
        }
        attributeList.clear();
        attributeMap.clear();
        internalAttributeMap.clear();
    }

    public SymbolData getSymbolData() {
        // Null when the leg has no Symbol attribute.
        SymbolLegAttribute attr = (SymbolLegAttribute) getLegAttribute(SymbolLegAttribute.NAME);
        if (attr != null) {
            return attr.getSymbolData();
        }
        return null;
    }

    public void setSymbol(String subscribeStr) {
        SymbolLegAttribute attr = (SymbolLegAttribute) getLegAttribute(SymbolLegAttribute.NAME);
        if (attr != null) {
            // The string goes straight to the attribute's setValue; with no Symbol attribute the
            // call does nothing.
            attr.setValue(subscribeStr);
        }
    }

    public int getLegNum() {
        return legNum;
    }

    public void setLegNum(int legNum) {
        this.legNum = legNum;
    }

    public boolean isBuySide() {
        SideLegAttribute sideAttr = (SideLegAttribute) getLegAttribute("Side");
        return (sideAttr.getValue() == Side.BUY);
    }

    public boolean isSellSide() {
        SideLegAttribute sideAttr = (SideLegAttribute) getLegAttribute("Side");
        return (sideAttr.getValue() == Side.SELL);
    }

    public boolean isShortSell() {
        // A leg counts as short only if it is on the sell side and its ShortSellLegAttribute
        // reports true; a buy leg is never short, whatever the flag holds.
        if (isSellSide()) {
            ShortSellLegAttribute attr = (ShortSellLegAttribute) getLegAttribute(ShortSellLegAttribute.NAME);
            if (attr != null) {
                return attr.isShortSell();
            }
        }
        return false;
    }

    public PairsAttribute getLegAttribute(int column) {
        // A column index into the display list; an index outside the list makes ArrayList throw
        // IndexOutOfBoundsException.
        return attributeList.get(column);
    }

    public PairsAttribute getLegAttribute(String attrName) {
        return attributeMap.get(attrName);
    }

    public int getLegAttributeIndex(PairsLegAttribute findAttr) {
        if (findAttr != null) {
            // Matches by reference, so only the stored copy is found and not the object originally
            // passed to addLegAttribute; returns -1 for null or for an attribute not in the list.
            int index = 0;
            for (PairsLegAttribute attr : attributeList) {
                if (findAttr == attr) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    public void addLegAttribute(PairsLegAttribute attr) {
        // The leg stores the result of getCopy, bound to this leg through setLeg, and not the
        // caller's object, so later lookups must go through the leg.
        PairsLegAttribute copy = attr.getCopy();
        copy.setLeg(this);
        attributeMap.put(copy.getName(), copy);
        attributeList.add(copy);
    }

    public void addLegAttribute(PairsLegAttribute attr, int index) {
        PairsLegAttribute copy = attr.getCopy();
        copy.setLeg(this);
        attributeMap.put(copy.getName(), copy);
        // Inserting shifts later columns right: index 1 on [Side, Symbol] gives [Side, X, Symbol].
        attributeList.add(index, copy);
    }

    /**
     * Add an attribute that should not be in the attribute list
     *
     * @param attr the attribute to add
     */
    public void addLegInternalAttribute(PairsLegAttribute attr) {
        PairsLegAttribute copy = attr.getCopy();
        copy.setLeg(this);
        // Only the internal map receives it, so getLegAttributeIndex returns -1 for it.
        internalAttributeMap.put(copy.getName(), copy);
    }

    public PairsAttribute getLegInternalAttribute(String attrName) {
        return internalAttributeMap.get(attrName);
    }

    public List<PairsLegAttribute> getLegAttributes() {
        // A snapshot copy, so callers can iterate it while attributes are added or cleared.
        return new ArrayList<PairsLegAttribute>(attributeList);
    }

    public int getAttributeCount() {
        // Counts distinct names in the map; PairsLegPanel uses this as its column count.
        return attributeMap.size();
    }

    public boolean isValid(List<String> errors) {
        boolean status = true;
        // The loop exits at the first validate that throws IllegalStateException, so one call adds
        // at most one message, and HashMap iteration order decides which attribute it comes from.
        try {
            for (PairsAttribute a : attributeMap.values()) {
                a.validate();
            }
        } catch (IllegalStateException ex) {
            errors.add(ex.getLocalizedMessage());
            status = false;
        }
        return status;
    }

    @Override
    public String toString() {
        // Builds a string such as "Leg 2: a, b" from each attribute's toString; a leg with no
        // attributes gives an empty string with no prefix.
        StringBuffer sbuf = new StringBuffer();
        for (PairsAttribute a : attributeList) {
            if (sbuf.length() == 0) {
                sbuf.append("Leg " + legNum + ": ");
            } else {
                sbuf.append(", ");
            }
            sbuf.append(a.toString());
        }
        return sbuf.toString();
    }

    @Override
    public boolean isCellEditable(XTableColumn col) {
        // Short Sell is editable only on a sell leg, checked by comparing the string form of the
        // side value.
        if (col.isNamed(ShortSellLegAttribute.NAME)) {
            PairsLegAttribute sideAttr = attributeMap.get("Side");
            return sideAttr.getValue().toString().equals(PairsLeg.Side.SELL.toString());
        } else if (col.isNamed(ShortLocateLegAttribute.NAME)) { // multi-level dependency
            PairsLegAttribute sideAttr = attributeMap.get("Side");
            boolean isSell = sideAttr.getValue().toString().equals(PairsLeg.Side.SELL.toString());
            // Short Locate needs a sell side and Short Sell equal to YES; a buy leg reaches the
            // final false.
            if (isSell) {
                PairsLegAttribute shortAttr = attributeMap.get(ShortSellLegAttribute.NAME);
                return shortAttr.getValue().toString().equals(ShortSellLegAttribute.YES);
            }
        } else {
            // Other columns follow the attribute's own editable flag; a column with no attribute
            // of that name is not editable.
            PairsLegAttribute attr = attributeMap.get(col.getName());
            if (attr != null) {
                return attr.isEditable();
            }
        }
        return false;
    }

    @Override
    public Object getRowId() {
        return hashCode();
    }

    @Override
    public Object getValueAt(XTableColumn col) {
        PairsLegAttribute attr = attributeMap.get(col.getName());
        // A column with no matching attribute shows an empty string instead of null.
        Object value = "";
        if (attr != null) {
            value = attr.getValue();
        }
        return value;
    }

    @Override
    public void setValueAt(Object aValue, XTableColumn col) {
        PairsLegAttribute attr = attributeMap.get(col.getName());
        if (attr != null) {
            // A value for a column with no attribute of that name is dropped.
            attr.setValue(aValue);
        }
    }

    @Override
    public String[] getPopupHelp(XTableColumn col) {
        // Popup help from the attribute takes priority; a column with no attribute falls back to
        // the XTableRow default.
        PairsLegAttribute attr = attributeMap.get(col.getName());
        if (attr != null) {
            return attr.getPopupHelp();
        }
        return super.getPopupHelp(col);
    }

    @Override
    public Object transformPopupHelpSelection(XTableColumn col, Object selectedValue) {
        PairsLegAttribute attr = attributeMap.get(col.getName());
        if (attr != null) {
            return attr.transformPopupHelpSelection(selectedValue);
        }
        return super.transformPopupHelpSelection(col, selectedValue);
    }

    public Container getParent() {
        return parent;
    }

    public int getQuantity() {
        // Returns 0 when there is no Shares attribute or it holds no integer.
        int qty = 0;
        SizeLegAttribute attr = (SizeLegAttribute) getLegAttribute(SHARES);
        if (attr != null) {
            Integer valueInt = attr.getIntegerValue();
            if (valueInt != null) {
                qty = valueInt;
            }
        }
        return qty;
    }

    public void setQuantity(int qty) {
        SizeLegAttribute attr = (SizeLegAttribute) getLegAttribute(SHARES);
        // Unlike getQuantity, a missing Shares attribute is logged as an error.
        if (attr == null) {
            Log.err(this, "Pairs leg has no Shares attribute");
        } else {
            attr.setValue(qty);
        }
    }
}
