/*
 * Panel that lists the names of saved baskets from the main BasketStore and deletes the selected
 * ones. populateList reads every settings name from the store, sorts the names with
 * Util.sortStringArray and shows them in reverse. A delete removes each selected basket from the
 * store and then repopulates the list. Selection changes drive adjustButtons, which enables the
 * panel's delete button and the dialog's two load buttons; the dialog reads the choice through
 * getBasketList and findSettings.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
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

public class BasketManagementPanel extends JPanel implements ActionListener, ListSelectionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); // $NON-NLS-1$

    protected static final String TITLE = theStringBundle.getString("BMP_Title"); // $NON-NLS-1$

    protected static final String DELETE_BASKET_STRING = theStringBundle.getString("BMD_DeleteBasket"); // $NON-NLS-1$

    protected static Font basketFont = FontList.getMasterList().getFont("Basket"); // $NON-NLS-1$

    protected BasketManagementDialog dialog;

    protected JList basketList;

    protected JButton deleteBasket;

    protected JButton loadCurrentButton;

    protected JButton loadNewButton;

    protected List viewNameList;

    public BasketManagementPanel(BasketManagementDialog dialog, JButton loadCurrentButton, JButton loadNewButton, List viewNameList)
    {
        this.dialog = dialog;
        this.loadCurrentButton = loadCurrentButton;
        this.loadNewButton = loadNewButton;
        this.viewNameList = viewNameList;
        // addComponents must run first, because adjustButtons uses the list and the delete button
        // that it creates.
        addComponents();
        adjustButtons();
    }

    protected void addComponents()
    {
        this.basketList = new JList();
        // The list is filled before the selection listener is attached, so this first fill does
        // not reach adjustButtons; the constructor calls that explicitly afterwards.
        populateList();
        JScrollPane scrollPane = new JScrollPane(this.basketList);
        this.basketList.addListSelectionListener(this);
        // Multiple selection lets one delete remove several baskets, while the load buttons
        // require exactly one selected basket.
        this.basketList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        TitledBorder border = new TitledBorder(new EtchedBorder(), TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.TOP, basketFont);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(border);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = createButtonPanel();
        mainPanel.add(buttonPanel, BorderLayout.EAST);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    protected JPanel createButtonPanel()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
        this.deleteBasket = new JButton(DELETE_BASKET_STRING);
        this.deleteBasket.addActionListener(this);
        buttonPanel.add(this.deleteBasket);
        // Placing the button grid at NORTH keeps the delete button at the top instead of
        // stretching it to the list's height.
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        return mainPanel;
    }

    /**
     * Collects the names and fills the list in reverse of the sorted order. For example, if the
     * sort leaves A, B, C, the list shows C, B, A. When the store returns no settings list, the
     * list keeps its previous contents.
     */
    protected void populateList()
    {
        List<String> allBasketsVector = new ArrayList<String>();
        String[] baskets = null;
        SettingsCollection tableImportSettings = BasketStore.getMainStore().getSettingsList();
        if (tableImportSettings != null)
        {
            Enumeration iterator = tableImportSettings.elements();
            while (iterator.hasMoreElements())
            {
                SettingsData settings = (SettingsData) iterator.nextElement();
                String name = settings.getName();
                allBasketsVector.add(name);
            }
            String[] reverseOrderBaskets = new String[allBasketsVector.size()];
            allBasketsVector.toArray(reverseOrderBaskets);
            Util.sortStringArray(reverseOrderBaskets, true);
            // list the sorted names in reverse order
            baskets = new String[reverseOrderBaskets.length];
            for (int i = 0; i < reverseOrderBaskets.length; i++)
            {
                // Index i goes to length-1-i; with three names, 0 goes to 2, 1 stays at 1 and 2
                // goes to 0.
                baskets[baskets.length - 1 - i] = reverseOrderBaskets[i];
            }
        }
        // setListData replaces the list model, which clears the selection. After a delete this
        // fires valueChanged and so disables the buttons.
        if (baskets != null)
            this.basketList.setListData(baskets);
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (DELETE_BASKET_STRING.equals(command))
        {
            deleteSelectedBasket();
        }
    }

    /**
     * A null name skips the store and yields null; otherwise the result is whatever the store
     * holds under that name, which may be null.
     */
    protected BasketSettingsData findSettings(String settingsName)
    {
        BasketSettingsData returnSettings = null;
        if (settingsName != null)
            returnSettings = BasketStore.getMainStore().get(settingsName);
        return returnSettings;
    }

    private void deleteSelectedBasket()
    {
        // Names without stored settings are skipped, and the list is rebuilt once after all
        // deletions.
        Object[] selectedItems = this.basketList.getSelectedValues();
        for (int i = 0; i < selectedItems.length; i++)
        {
            BasketSettingsData settingsData = findSettings((String) selectedItems[i]);
            if (settingsData != null)
                BasketStore.getMainStore().delete(settingsData);
        }
        populateList();
    }

    /**
     * With no selection all three buttons are disabled, and with one selection all are enabled.
     * With several selected only delete stays enabled, since a load takes a single basket.
     */
    protected void adjustButtons()
    {
        boolean loadBasket = true;
        boolean deleteBasketEnabled = true;
        int[] selectedIndices = this.basketList.getSelectedIndices();
        if (selectedIndices == null || selectedIndices.length == 0)
        {
            loadBasket = false;
            deleteBasketEnabled = false;
        }
        if (selectedIndices != null && selectedIndices.length > 1)
            loadBasket = false;
        this.deleteBasket.setEnabled(deleteBasketEnabled);
        this.loadNewButton.setEnabled(loadBasket);
        this.loadCurrentButton.setEnabled(loadBasket);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        adjustButtons();
    }

    public JList getBasketList()
    {
        return this.basketList;
    }
}
