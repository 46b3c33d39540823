/*
 * An editable auto-complete combo box lists supported exchanges, ordered by description, behind a
 * leading "ALL" entry at index 0. Typed text and list items are matched by a shared
 * case-insensitive comparator, and a dictionary shows exchanges by their description. Key press
 * and release overrides keep a flag and a timestamp, so callers can ask whether a selection change
 * probably came from typing. Choosing index 0 puts the ALL text back into the editor.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;
import com.rentazo.util.ExchangeCode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.Date;

/**
 * A combobox supporting search type of ComboBoxEditor
 */
public class ExchangeComboBox extends AutoCompleteComboBox implements ItemListener {
    /**
     * The text of this instance's ALL item, set from a non-null addAllItem.
     */
    private String EMPTY = "";
    /**
     * The time of the last key press; it starts at construction time, so a check within 100 ms of
     * creation also counts as key entry.
     */
    private Date keyDownTime = new Date();
    /**
     * True from a key press until its release.
     */
    private boolean keyEntry = false;

    public ExchangeComboBox() {
        this(null);
    }

    /**
     * A null addAllItem keeps the default EMPTY value as the text of the leading item.
     */
    public ExchangeComboBox(String addAllItem) {
        // The exchanges arrive already sorted by description, and searchByNameComparator is used
        // to match typed text against them.
        super(ExchangeCode.supportedExchangesSortedByDesc, searchByNameComparator);

        ObjectDictionary dictionary = dDict;
        setDictionary(dictionary);
        if (addAllItem != null) {
            EMPTY = addAllItem;
        }

        //add the ALL item
        insertItemAt(EMPTY, 0);
        // The leading item is inserted before the editor and listener are set up, so every
        // exchange index is shifted up by one.
        setEditable(true);
        addItemListener(this);
    }

    /**
     * An unknown description (code not above zero), a missing ExchangeCode or an exchange not in
     * the list leaves the current selection unchanged.
     */
    public void setExchangeFromDescription(String exchangeDescription) {
        int code = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeDescription);
        if (code > 0) {
            ExchangeCode ec = ExchangeCode.getExchangeCode(code);
            if (ec != null) {
                int index = findItemIndex(ec);
                if (index != -1) {
                    setSelectedIndex(index);
                }
            }
        }
    }

    /**
     * This method is invoked when user has selected the ALL item.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The text is copied into the editor explicitly so it shows the ALL text.
            if (getSelectedIndex() == 0) {
                getActf().setText(EMPTY);
            }
        }
    }

    public void actfKeyPressed(KeyEvent e) {
        super.actfKeyPressed(e);
        keyEntry = true;
        keyDownTime = new Date();

    }

    public void actfKeyReleased(KeyEvent e) {
        super.actfKeyReleased(e);
        keyEntry = false;
    }

    /**
     * Returns true while a key is held, or within 100 ms of the last press. For example, a press
     * at t, a release at t+40 and a check at t+70 gives diff 70, so true; a check at t+150 gives
     * false.
     */
    public boolean isKeyEntryChange() {
        boolean retKeyEntry = keyEntry;
        Date now = new Date();
        long diff = now.getTime() - keyDownTime.getTime();
        if (diff < 100) {
            retKeyEntry = true;
        }
        return retKeyEntry;
    }

    /**
     * Compares ExchangeCode descriptions and plain strings without regard to case, so typed text
     * can be matched to an exchange. Any other type, including null, makes it return -1 at once.
     */
    private static Comparator<Object> searchByNameComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            String s1, s2 = null;

            if (o1 instanceof ExchangeCode) {
                s1 = ((ExchangeCode) o1).getExchangeDescription();
            } else if (o1 instanceof String) {
                s1 = (String) o1;
            } else {
                return -1;
            }

            if (o2 instanceof ExchangeCode) {
                s2 = ((ExchangeCode) o2).getExchangeDescription();
            } else if (o2 instanceof String) {
                s2 = (String) o2;
            } else {
                return -1;
            }

            return s1.compareToIgnoreCase(s2);
        }
    };

    /**
     * Only two ExchangeCode values are ordered, by description without regard to case. Mixed
     * types, or an exception while comparing (for example a null description), give -1.
     */
    private static Comparator<Object> sortByNameComparator = new Comparator<Object>() {

        /**
         * Sort by name of the Exchange
         */
        public int compare(Object o1, Object o2) {

            if (o1 instanceof ExchangeCode && o2 instanceof ExchangeCode) {

                ExchangeCode ec1 = (ExchangeCode) o1;
                ExchangeCode ec2 = (ExchangeCode) o2;
                int comp = -1;
                try {
                    comp = ec1.getExchangeDescription().compareToIgnoreCase(ec2.getExchangeDescription());
                } catch (Exception e) {
                    comp = -1;
                }

                return comp;
            } else {
                return -1;
            }
        }
    };

    /**
     * A shared static dictionary used by every instance, which orders entries with
     * searchByNameComparator.
     */
    private static ObjectDictionary dDict = new ObjectDictionary(searchByNameComparator) {

        /**
         * Displays exchange codes by their description.
         */
        protected String toString(Object obj) {
            if (obj instanceof ExchangeCode) {
                return ((ExchangeCode) obj).getExchangeDescription();
            } else {
                return obj.toString();
            }
        }
    };

}
