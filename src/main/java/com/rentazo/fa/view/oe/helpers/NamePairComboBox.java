package com.rentazo.fa.view.oe.helpers;

import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

public class NamePairComboBox extends AutoCompleteComboBox {
    /** time out after which typing resets the selection */
    protected static final int TIME_OUT = 2500;

    /** last time for a key stroke happened */
    long lastTimeKeyPress = 0;

    /** comparator that compares objects by their short names */
    Comparator<Object> searchByShortNameComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = null;
            String s2 = null;

            // Anything that is neither an ABCommissionInfo nor a String, or whose display name
            // lookup throws, compares as -1 whichever side it is on.
            if (o1 instanceof ABCommissionInfo) {
                try {
                    s1 = ((ABCommissionInfo) o1).getDisplayName();
                } catch (Exception ex) {
                    return -1;
                }
            } else if (o1 instanceof String) {
                s1 = (String) o1;
            } else {
                return -1;
            }

            if (o2 instanceof ABCommissionInfo) {
                try {
                    s2 = ((ABCommissionInfo) o2).getDisplayName();
                } catch (Exception ex) {
                    return -1;
                }
            } else if (o2 instanceof String) {
                s2 = (String) o2;
            } else {
                return -1;
            }

            // Names are compared case-insensitively.
            return s1.compareToIgnoreCase(s2);
        }
    };

    /** dictionary that compares objects by their short names */
    ObjectDictionary dDictByShort = new ObjectDictionary(searchByShortNameComparator) {
        @Override
        protected String toString(Object obj) {
            // Commission entries are keyed by display name, and everything else by toString.
            if (obj instanceof ABCommissionInfo) {
                return ((ABCommissionInfo) obj).getDisplayName();
            } else {
                return obj.toString();
            }
        }
    };

    /**
     * Creates an empty combo box
     */
    public NamePairComboBox() {
        super(new Vector(), null);

        // This replaces the base comparator so that matching uses short names.
        comparator = searchByShortNameComparator;
        setDictionary(dDictByShort);
    }

    /**
     * Set new data to populate combo box
     * 
     * @param list
     *            new data to populate combo box
     */
    public void setData(Vector list) {
        // listItems must stay in step with the model, because setSelectedIndex renders items
        // through a JList built from it.
        listItems = list;
        setModel(new DefaultComboBoxModel(list));
        // The dictionary is set again after the model is replaced.
        setDictionary(dDictByShort);
    }

    /**
     * Set new data to populate combo box
     * 
     * @param npCombo
     *            combo box whose items populate this combo box
     */
    public void setData(NamePairComboBox npCombo) {
        // Items are copied into a new Vector, so the two combo boxes do not share a list.
        Vector<Object> list = new Vector<Object>();
        for (int i = 0; i < npCombo.getItemCount(); i++) {
            list.add(npCombo.getItemAt(i));
        }
        setData(list);
    }

    /**
     * Get a data element's account number at the specified index
     * 
     * @param nIndex
     *            index to retrieve element from
     * @return data element's account number or -1 on failure
     */
    public int getAccountNumberAt(int nIndex) {
        Object obj = getItemAt(nIndex);
        if (obj instanceof ABCommissionInfo) {
            try {
                ABCommissionInfo np = (ABCommissionInfo) obj;
                return np.getAccountNumber();
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Get a data element's name at the specified index
     * 
     * @param nIndex
     *            index to retrieve element from
     * @return data element's name or null on failure
     */
    public String getAccountNameAt(int nIndex) {
        Object obj = getItemAt(nIndex);
        if (obj instanceof ABCommissionInfo) {
            return ((ABCommissionInfo) obj).getDisplayName();
        } else {
            return null;
        }
    }

    /**
     * Lookup an entry by an account number and return its index
     * 
     * @param nAccountNumber
     *            account number to search for
     * @return index of the entry specified by account number, or -1 if no match found
     */
    private int getAccount(int nAccountNumber) {
        for (int i = 0; i < getItemCount(); i++) {
            // Items that are not ABCommissionInfo report -1. Searching for -1 therefore matches
            // the first such item, for example the "NONE" placeholder.
            int nAcctNum = getAccountNumberAt(i);
            if (nAcctNum == nAccountNumber) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Select an account by passing in an account number
     * 
     * @param nAccount
     *            Account number of record to select
     */
    public void setSelectedAccount(int nAccount) {
        int index = getAccount(nAccount);
        // An unknown account leaves the current selection unchanged.
        if (index > -1) {
            setSelectedIndex(index);
        }
    }

    public void deleteItem(int accountNum) {
        int index = getAccount(accountNum);
        if (index > -1) {
            removeItemAt(index);
        }
    }

    @Override
    public void setSelectedIndex(int anIndex) {
        Object obj = getItemAt(anIndex);
        // The item is rendered as if it were selected. If the renderer reports it disabled, the
        // selection is refused silently.
        Component comp = getRenderer().getListCellRendererComponent(new JList(listItems), obj, getSelectedIndex(), true, false);
        if (comp.isEnabled()) {
            super.setSelectedIndex(anIndex);
        }
    }

    @Override
    protected void keyTyped(KeyEvent keyEvent) {
        long nCurrentTime = System.currentTimeMillis();
        if (lastTimeKeyPress != 0) {
            // A key typed more than 2500 ms after the previous one jumps back to the first item.
            // The very first key never does, because lastTimeKeyPress starts at 0.
            if (nCurrentTime - TIME_OUT > lastTimeKeyPress && getItemCount() > 0) {
                // reset selection on time out
                setSelectedIndex(0);

                Object obj = getSelectedItem();
                // highlight the correct string in text field
                if (actf != null) {
                    // This highlights the whole text of the newly selected first item.
                    actf.select(0, obj.toString().length());
                }
            }
        }
        lastTimeKeyPress = nCurrentTime;
    }

    private class ABCommissionInfoSort implements Comparator<ABCommissionInfo> {
        @Override
        public int compare(ABCommissionInfo abInfo, ABCommissionInfo abInfo2) {
            // Sorting uses toString, ignoring case, not the display name used for matching.
            return abInfo.toString().compareToIgnoreCase(abInfo2.toString());
        }
    }

    public void sortAndSetData(Vector<ABCommissionInfo> mCommVector) {
        final String noneStr = "NONE";

        Collections.sort(mCommVector, new ABCommissionInfoSort());
        setData(mCommVector);

        // An empty list gets a "NONE" placeholder, so there is always an item to select.
        if (getItemCount() == 0) {
            addItem(noneStr);
            setSelectedIndex(0);
        }
    }
}
