/*
 * Edits the order currency of basket entries with two combo boxes built once, at construction,
 * from the destinations in the given entry list. One box lists the currencies allowed by every
 * destination seen; the other lists the currencies allowed by any of them. Picking in one box
 * resets the other to its blank first item, so at most one box holds a real choice.
 * updateOrderCurrency writes the chosen currency's full name into an entry, but skips an entry
 * whose destination does not allow a currency picked from the wider list. The check box from
 * getCheckBox enables both boxes, and defaults go into the wider box.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.util.StringComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class NBasketMoreOrderCurrencyPanel extends NPanel implements ActionListener {
    private final JCheckBox orderCurrencyCheckBox = new JCheckBox("Order Currency", false);
    private final NPanel orderCurrencyPanel = new NPanel();
    private final JLabel allOrderCurrencyLabel = new JLabel(" All Basket Currencies");
    private final NJComboBox<Currency> allOrderCurrencyComboBox = new NJComboBox<Currency>();
    private final JLabel commonOrderCurrencyLabel = new JLabel(" Common Basket Currencies");
    private final NJComboBox<Currency> commonOrderCurrencyComboBox = new NJComboBox<Currency>();
    private CellConstraints cell = new CellConstraints();
    /**
     * Currencies allowed by every resolved destination. getOrderCurrency accepts a member for any
     * entry without checking that entry's destination.
     */
    private List<Currency> commonOrderCurrencyList = new ArrayList<Currency>();
    private final BasketEntryList entryList;

    public NBasketMoreOrderCurrencyPanel(BasketEntryList basketEntryList) {
        entryList = basketEntryList;
        init();
    }

    private void init() {
        populateCurrencyComboBoxes();
        // Two equal-width columns, since both are grouped, with the labels in row 1 and the combo
        // boxes in row 3.
        FormLayout layout = new FormLayout("fill:[100dlu, default], 10dlu, fill:[100dlu, default]", "pref, 1dlu, pref"); //$NON-NLS-1$ //$NON-NLS-2$
        layout.addGroupedColumn(1);
        layout.addGroupedColumn(3);
        setLayout(layout);
        add(commonOrderCurrencyLabel, cell.xy(1, 1, "l,t"));
        add(commonOrderCurrencyComboBox, cell.xy(1, 3));
        add(allOrderCurrencyLabel, cell.xy(3, 1, "l,t"));
        add(allOrderCurrencyComboBox, cell.xy(3, 3));
        allOrderCurrencyComboBox.addActionListener(this);
        commonOrderCurrencyComboBox.addActionListener(this);
        orderCurrencyCheckBox.addActionListener(this);
    }

    private void setComboBoxesEnabled(boolean selected) {
        allOrderCurrencyComboBox.setEnabled(selected);
        commonOrderCurrencyComboBox.setEnabled(selected);
    }

    public NPanel getOrderCurrencyPanel() {
        return orderCurrencyPanel;
    }

    public JCheckBox getCheckBox() {
        return orderCurrencyCheckBox;
    }

    /**
     * sets the CURRENCY field in the BasketEntry
     *
     * @param entry BasketEntry
     * @return true if order currency value changed, false if order currency value not changed
     */
    private boolean setOrderCurrency(BasketEntry entry) {
        return getOrderCurrency(entry);
    }

    /**
     * A real pick in the all list (index above 0) is checked against the entry's destination
     * unless it is also common. If the destination resolves and does not allow the pick,
     * selectString is set and the entry is left unchanged. Otherwise the common list's selection,
     * possibly its blank first item, is written. Example: destinations allow {USD, EUR} and {USD};
     * picking EUR from the all list updates an entry routed to the first and returns false for one
     * routed to the second.
     */
    private boolean getOrderCurrency(BasketEntry entry) {
        Currency currencyValue = null;
        String selectString = null;
        boolean isChanged = true;
        if (allOrderCurrencyComboBox.getSelectedIndex() > 0) {
            currencyValue = (Currency) allOrderCurrencyComboBox.getSelectedItem();
            if (!commonOrderCurrencyList.contains(currencyValue)) {
                String destString = getDestString(entry);
                if (destString != null) {
                    OEFieldDestination destF = getDestination(destString);
                    if (destF != null) {
                        OEDestinations destinations = OEServerConnection.getDestinations();
                        if (destinations != null) {
                            List<Currency> currencies = destinations.getAllowedCurrencies(destF);
                            if (!currencies.contains(currencyValue)) {
                                OEBasketAttributeData currencyAttribute = entry.getAttribute(BasketConstants.CURRENCY);
                                // Only whether selectString is non-null matters below; its text is
                                // never used.
                                selectString = currencyAttribute != null ? currencyAttribute.getDisplayString() : "";
                            }
                        }
                    }
                }
            }
        } else {
            currencyValue = (Currency) commonOrderCurrencyComboBox.getSelectedItem();
        }

        if (selectString == null) {
            entry.setAttributeValue(BasketConstants.CURRENCY, currencyValue.getFullName());
        } else {
            isChanged = false;
        }
        return isChanged;
    }


    /**
     * find the OEFieldDestination from OEDestinations
     *
     * @param destinationString the destination string
     * @return the OEFieldDestination that corresponds to the String, null if none found
     */
    private OEFieldDestination getDestination(String destinationString) {
        // Returns null when the server has no destinations loaded or none matches the string.
        OEFieldDestination returnDest = null;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            returnDest = destinations.findDestination(destinationString);
        }
        return returnDest;
    }

    /**
     * returns a String for the given BasketEntry value of the DESTINATION attribute
     *
     * @param basketEntry BasketEntry
     * @return String for the destination value, null if the entry has no destination
     */
    private String getDestString(BasketEntry basketEntry) {
        String destString = null;
        OEBasketAttributeData destAttribute = basketEntry.getAttribute(BasketConstants.DESTINATION);
        if (destAttribute != null) {
            destString = destAttribute.toString();
        }
        return destString;
    }

    private void populateCurrencyComboBoxes() {
        // firstTime seeds the intersection from the first destination that resolves. completed
        // skips destination strings already processed, so each one is counted once.
        boolean firstTime = true;
        HashSet<String> completed = new HashSet<String>();
        ArrayList<Currency> allOrderCurrencyList = new ArrayList<Currency>();
        commonOrderCurrencyList = new ArrayList<Currency>();
        for (Iterator<BasketEntry> basketIterator = entryList.iterator(); basketIterator.hasNext(); ) {
            BasketEntry entry = basketIterator.next();
            String destString = getDestString(entry);
            if (destString != null && !completed.contains(destString)) {
                completed.add(destString);
                OEFieldDestination destF = getDestination(destString);
                if (destF != null) {
                    OEDestinations destinations = OEServerConnection.getDestinations();
                    if (destinations != null) {
                        List<Currency> currencies = destinations.getAllowedCurrencies(destF);
                        if (firstTime) {
                            commonOrderCurrencyList.addAll(currencies);
                            firstTime = false;
                        } else {
                            // Keeps only the currencies that are also allowed here, narrowing the
                            // common list to the intersection.
                            commonOrderCurrencyList.retainAll(currencies);
                        }
                        // Drops currencies already collected before appending, so the all list
                        // holds each currency once. Example: {USD, EUR} then {USD, GBP} gives all
                        // {USD, EUR, GBP} and common {USD} before sorting.
                        currencies.removeAll(allOrderCurrencyList);
                        allOrderCurrencyList.addAll(currencies);
                    }
                }
            }
        }

        Collections.sort(allOrderCurrencyList, new StringComparator());
        // Index 0 of each box is the empty currency: the blank that actionPerformed resets to, and
        // that marks no pick in the all list.
        allOrderCurrencyComboBox.addItem(Currencies.getEmptyCurrency());
        for (Currency orderCurrency : allOrderCurrencyList) {
            allOrderCurrencyComboBox.addItem(orderCurrency);
        }

        Collections.sort(commonOrderCurrencyList, new StringComparator());
        commonOrderCurrencyComboBox.addItem(Currencies.getEmptyCurrency());
        for (Currency orderCurrency : commonOrderCurrencyList) {
            commonOrderCurrencyComboBox.addItem(orderCurrency);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == commonOrderCurrencyComboBox) {
            // The listener is removed around the reset so that the programmatic selection does not
            // fire back and clear the box just chosen.
            allOrderCurrencyComboBox.removeActionListener(this);

            allOrderCurrencyComboBox.setSelectedIndex(0);

            allOrderCurrencyComboBox.addActionListener(this);
        }
        if (e.getSource() == allOrderCurrencyComboBox) {
            commonOrderCurrencyComboBox.removeActionListener(this);
            commonOrderCurrencyComboBox.setSelectedIndex(0);
            commonOrderCurrencyComboBox.addActionListener(this);
        }
        if (e.getSource() == orderCurrencyCheckBox) {
            setComboBoxesEnabled(isSelected());
        }
    }

    public void setSelected(boolean isSelectAll) {
        orderCurrencyCheckBox.setSelected(isSelectAll);
        setComboBoxesEnabled(isSelectAll);
    }

    public boolean isSelected() {
        return orderCurrencyCheckBox.isSelected();
    }

    public boolean updateOrderCurrency(BasketEntry entry) {
        return setOrderCurrency(entry);
    }

    public void setDefault(BasketEntry entry) {
        CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) entry.getAttribute(BasketConstants.CURRENCY);
        setDefaults(currencyOEBAD);
    }

    /**
     * Preselects a currency only if every entry that has one shows the same display string,
     * compared ignoring case. Any mismatch, or no entry with a currency, yields null and the blank
     * item.
     */
    public void setDefault(BasketEntryList entryList) {
        CurrencyOEBAD previous = null;
        boolean isFirstTime = true;
        for (Iterator<BasketEntry> basketIterator = entryList.iterator(); basketIterator.hasNext(); ) {
            BasketEntry entry = basketIterator.next();
            CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) entry.getAttribute(BasketConstants.CURRENCY);
            if (currencyOEBAD == null) {
                continue;
            }
            if (isFirstTime) {
                previous = currencyOEBAD;
                isFirstTime = false;
            } else {
                if (!previous.getDisplayString().equalsIgnoreCase(currencyOEBAD.getDisplayString())) {
                    previous = null;
                    break;
                }
            }
        }
        setDefaults(previous);
    }

    /**
     * Selecting in the all list can fire actionPerformed, which resets the common list to blank.
     * Both boxes stay disabled unless the check box is ticked.
     */
    private void setDefaults(CurrencyOEBAD currencyOEBAD) {
        if (currencyOEBAD != null) {
            allOrderCurrencyComboBox.setSelectedItem(currencyOEBAD.getValue());
        } else {
            allOrderCurrencyComboBox.setSelectedIndex(0);
        }

        setComboBoxesEnabled(isSelected());
    }
}
