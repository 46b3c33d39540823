/*
 * Lists the names of saved baskets from the main BasketStore in a multi-select list, with a delete
 * button beside it. Selection changes set the enabled state of the delete button and of two load
 * buttons passed in by the caller. Delete needs at least one selected name, and loading needs
 * exactly one. Deleting removes each selected basket's settings from the store and then rebuilds
 * the list.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.view.FontList;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides management functionality to existing BasketLite baskets such as Delete.
 */

public class NBManagementPanel extends JPanel implements ActionListener, ListSelectionListener {
    private static final String TITLE = NBasketFrame.theStringBundle.getString("BMP_Title");
    private static final String DELETE_BASKET_STRING = NBasketFrame.theStringBundle.getString("BMD_DeleteBasket");
    /**
     * One font shared by all instances, read when the class loads.
     */
    private static Font basketFont = FontList.getMasterList().getFont("Basket");
    private JList basketList;
    private JButton deleteBasket;
    private JButton loadCurrentButton;
    private JButton loadNewButton;
    private List viewNameList;

    /**
     * The load buttons belong to the caller, and this panel only enables or disables them, so both
     * must be non-null. addComponents must run before adjustButtons because it creates basketList
     * and deleteBasket, which adjustButtons reads.
     */
    public NBManagementPanel(JButton loadCurrentButton, JButton loadNewButton, List viewNameList) {
        super();
        this.loadCurrentButton = loadCurrentButton;
        this.loadNewButton = loadNewButton;
        this.viewNameList = viewNameList;
        addComponents();
        adjustButtons();
    }

    private void addComponents() {
        basketList = new JList();
        populateList();
        JScrollPane scrollPane = new JScrollPane(basketList);
        basketList.addListSelectionListener(this);
        basketList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        TitledBorder border = new TitledBorder(new EtchedBorder(), TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.CENTER, basketFont);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(border);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        mainPanel.add(buttonPanel, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    private JPanel createButtonPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        // Adding the button panel at NORTH keeps the button at its natural height at the top
        // instead of stretching it down the list's full height.
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
        deleteBasket = new JButton(DELETE_BASKET_STRING);
        deleteBasket.addActionListener(this);
        buttonPanel.add(deleteBasket);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        return mainPanel;
    }

    /**
     * If the store returns no settings collection, the list keeps whatever names it already
     * showed.
     */
    private void populateList() {
        List<String> allBasketsVector = new ArrayList<String>();
        String[] baskets = null;
        SettingsCollection tableImportSettings = BasketStore.getMainStore().getSettingsList();
        if (tableImportSettings != null) {
            Enumeration iterator = tableImportSettings.elements();
            while (iterator.hasMoreElements()) {
                SettingsData settings = (SettingsData) iterator.nextElement();
                String name = settings.getName();
                allBasketsVector.add(name);
            }
            String[] reverseOrderBaskets = new String[allBasketsVector.size()];
            allBasketsVector.toArray(reverseOrderBaskets);
            Util.sortStringArray(reverseOrderBaskets, true);
            baskets = new String[reverseOrderBaskets.length];
            // list the sorted names in reverse order
            for (int i = 0; i < reverseOrderBaskets.length; i++) {
                // Mirrors the sorted array. For example, a sorted A, B, C becomes C, B, A: at i=0,
                // A goes to index 2.
                baskets[baskets.length - 1 - i] = reverseOrderBaskets[i];
            }
        }
        if (baskets != null) {
            basketList.setListData(baskets);
        }
    }

    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        // Compares by action command, which for a JButton defaults to its text, so the match
        // depends on the button keeping the DELETE_BASKET_STRING label.
        if (DELETE_BASKET_STRING.equals(command))
        {
            deleteSelectedBasket();
        }
    }

    /**
     * A null name returns null without querying the store.
     */
    private BasketSettingsData findSettings(String settingsName) {
        BasketSettingsData returnSettings = null;
        if (settingsName != null) {
            returnSettings = BasketStore.getMainStore().get(settingsName);
        }
        return returnSettings;
    }

    private void deleteSelectedBasket() {

        // Selected names with no matching settings in the store are skipped. The list is rebuilt
        // once, after all deletions are done.
        Object[] selectedItems = basketList.getSelectedValues();
        for (int i = 0; i < selectedItems.length; i++)
        {
            BasketSettingsData settingsData = findSettings((String) selectedItems[i]);
            if (settingsData != null) {
                BasketStore.getMainStore().delete(settingsData);
            }
        }
        populateList();
    }

    /**
     * For example, with no selection all three buttons are disabled, with one row all are enabled,
     * and with three rows only delete is enabled.
     */
    private void adjustButtons() {
        boolean loadBasket = true;
        boolean deleteBasketEnabled = true;
        int[] selectedIndices = basketList.getSelectedIndices();
        if (selectedIndices == null || selectedIndices.length == 0) {
            loadBasket = false;
            deleteBasketEnabled = false;
        }
        if (selectedIndices != null && selectedIndices.length > 1) {
            loadBasket = false;
        }
        deleteBasket.setEnabled(deleteBasketEnabled);
        loadNewButton.setEnabled(loadBasket);
        loadCurrentButton.setEnabled(loadBasket);
    }

    /**
     * Runs on every selection change, so the button states always follow the current selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        adjustButtons();
    }

    public JList getBasketList() {
        return basketList;
    }
}
