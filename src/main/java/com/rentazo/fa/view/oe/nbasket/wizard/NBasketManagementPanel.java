/*
 * Shows the stored baskets by name in a list, with buttons that delete the selected baskets or
 * load or append them into the parent frame. Each button action reads the selected names and
 * resolves each one through findSettings against the main BasketStore, then acts on the parent
 * frame. Every selection change runs adjustButtons, so the enabled state of the buttons follows
 * the selection. The action buttons are placed only when an OK button is passed in. displayWizard
 * feeds new basket data from the wizard into a private read-only table model.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.ButtonActionPanel;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tableimport.NBasketTableImportPane;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NBasketManagementPanel
        extends JPanel
        implements ListSelectionListener
{
    private static final String TITLE = NBasketFrame.theStringBundle.getString("BMP_Title");
    private static final String DELETE_BASKET_STRING = NBasketFrame.theStringBundle.getString("BMD_DeleteBasket");
    private static final String APPEND_BASKET_INTO_CURRENT_STRING = NBasketFrame.theStringBundle.getString("BMD_AppendCurrentBasket");
    private static final String LOAD_BASKET_STRING = NBasketFrame.theStringBundle.getString("BMD_LoadNewBasket");
    /**
     * Used both as the child path when building the basket directory File and as the fallback cell
     * value for missing properties.
     */
    private static final String EMPTY_STRING = "";
    
    private final NBasketFrame parentFrame;
    /**
     * Its selected values are basket names, and they are used directly as BasketStore keys.
     */
    private final NBasketJList basketJList = new NBasketJList();
    private final NBasketListTableModel basketListTableModel = new NBasketListTableModel();
    private final JButton deleteBtn = new JButton(DELETE_BASKET_STRING);
    private final JButton appendCurrentBtn = new JButton(APPEND_BASKET_INTO_CURRENT_STRING);
    private final JButton loadBasketBtn = new JButton(LOAD_BASKET_STRING);
    
    public NBasketManagementPanel(NBasketFrame parentFrame,
                                  JButton okBtn)
    {
        super();
        
        this.parentFrame = parentFrame;
        
        // The component names match the keys later given to ButtonActionPanel.addButton.
        deleteBtn.setName("deleteBtn");
        deleteBtn.addActionListener(ev -> deleteSelectedBasket());
        
        appendCurrentBtn.setName("appendCurrentBtn");
        // Passing true routes to appendCurrentBasket rather than loadBasket.
        appendCurrentBtn.addActionListener(ev -> loadSelectedBasket(true));
        
        loadBasketBtn.setName("loadBasketBtn");
        loadBasketBtn.addActionListener(ev -> loadSelectedBasket());
        
        // With a null okBtn the button panel is still built and updated but never added to the
        // layout, so the three buttons are not shown.
        boolean hasButtonPanel = true;
        ButtonActionPanel buttonPanel = new ButtonActionPanel();
        if (okBtn == null) {
            hasButtonPanel = false;
        }
        else {
            buttonPanel.addButton("deleteBtn",deleteBtn);
            buttonPanel.addButton("loadBasketBtn", loadBasketBtn);
            buttonPanel.addButton("appendCurrentBtn", appendCurrentBtn);
            buttonPanel.addButtonSouth("okBtn", okBtn);
        }
        buttonPanel.updatePanelNow();
                
        JScrollPane scrollPane = new JScrollPane(basketJList);
        basketJList.addListSelectionListener(this);
        // Multiple selection lets one delete, load or append act on several baskets in turn.
        basketJList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        Border border = BorderFactory.createCompoundBorder(ViewDefaults.getTabbedPaneInsetsBorder(), ViewDefaults.getTitleBorder(TITLE));
        
        // Column 1 holds the list, which grows with at least 100dlu, and column 2 takes the
        // buttons at their default width; the single row fills the height.
        JPanel mainPanel = new JPanel(new FormLayout("fill:[100dlu, default]:grow, default", "fill:default:grow"));
        mainPanel.setBorder(border);
        mainPanel.add(scrollPane, "1,1");
        if (hasButtonPanel){
            mainPanel.add(buttonPanel, "2,1");
        }
        
        setLayout(new BorderLayout());
        
        add(mainPanel, BorderLayout.CENTER);
        
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        
        // Sets the initial enabled state from whatever the list has selected when construction
        // ends.
        adjustButtons();
    }
    
    /**
     * Adds the result only when the wizard reports OK and returns non-null data; cleanup runs
     * whether or not OK was clicked.
     */
    public void displayWizard()
    {
        NBasketDataWizard wizard = new NBasketDataWizard(parentFrame, null, NBasketDataWizard.Mode.NEW);
        wizard.setVisible(true);
        if (wizard.getOkButtonClicked()) {
            NBasketData data = wizard.getBasketData();
            if (data != null) {
                basketListTableModel.addObject(data);
            }
        }
        wizard.cleanup();
    }
    
    /**
     * A null name returns null without touching the store; otherwise the store's result is
     * returned as is, which may also be null for an unknown name.
     */
    public static BasketSettingsData findSettings(String settingsName)
    {
        BasketSettingsData returnSettings = null;
        
        if (settingsName != null) {
            returnSettings = BasketStore.getMainStore().get(settingsName);
        }
        
        return returnSettings; 
    }
    
    // delete the selected baskets from the basket store and remove them from the frame
    private void deleteSelectedBasket()
    {
        // Names with no stored settings are skipped without notice. Each found basket is removed
        // from the store before it is removed from the frame, and the list is repopulated once
        // after the loop so the deleted names drop out.
        List<String> selectedValuesList = basketJList.getSelectedValuesList();
        
        for(String sName : selectedValuesList ){
            BasketSettingsData settingsData = findSettings(sName);
            if (settingsData != null) {
                BasketStore.getMainStore().delete(settingsData);
                parentFrame.removeBasket(settingsData);
            }
        }
        
        basketJList.populateList();
    }
    
    // adjust the delete, load and append buttons so they
    // are enabled only when a basket is selected in the list
    private void adjustButtons()
    {
        boolean loadBasket = true;
        boolean deleteBasketEnabled = true;
        
        int[] selectedIndices = basketJList.getSelectedIndices();
        
        // No selection disables all three buttons. A selection of any size, one or many, enables
        // all of them.
        if (selectedIndices == null || selectedIndices.length == 0) {
            loadBasket = false;
            deleteBasketEnabled = false;
        }
        
        // need to re-evaluate how these button enables are handled for multiple selection?
        deleteBtn.setEnabled(deleteBasketEnabled);
        loadBasketBtn.setEnabled(loadBasket);
        appendCurrentBtn.setEnabled(loadBasket);
    }
    
    // implement interface ListSelectionListener
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        adjustButtons();
    }

    /**
     * Loads rather than appends, and the frame's isReplaceBasket setting decides whether the load
     * replaces.
     */
    public void loadSelectedBasket()
    {
        loadSelectedBasket(false);
    }
    
    public void loadSelectedBasket(boolean isAppendFile)
    {
        List<String> selectedValuesList = basketJList.getSelectedValuesList();
        
        // Each name is handled on its own: a missing settings entry is logged and skipped, and a
        // missing directory shows an error, while the remaining baskets are still processed.
        for(String sName : selectedValuesList ){
            BasketSettingsData bsd = findSettings(sName);
            if (bsd == null) {
                LogFile2.println("null settingsData");
                continue;
            }
            // Builds a File on the basket's directory so its existence can be checked before the
            // frame is asked to load it.
            File basketFile = new File(bsd.getBasketStoreIdentifier().getBasketDirectory(), EMPTY_STRING);
            if (basketFile.exists()) {
                if (isAppendFile) {
                    parentFrame.appendCurrentBasket(bsd,true);
                }
                else {
                    parentFrame.loadBasket(bsd, parentFrame.isReplaceBasket(), true);
                }
            }
            else {
                // One error dialog appears for each missing basket, so a selection of three
                // missing baskets shows three dialogs.
                JOptionPane.showMessageDialog(this, "The basket " + bsd.getName() + " was not found.\n",
                                              "Basket Not Found", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        // Clearing the selection fires valueChanged, which disables the buttons again.
        basketJList.clearSelection();
    }
    
    /**
     * Read-only two-column model with the basket name and basket type. Each property key maps to
     * one NBasketData getter.
     */
    private class NBasketListTableModel extends ArrayListTableModel<NBasketData>
    {
        private static final String BASKET_TYPE_STR = "Basket Type";
        
        private static final String BASKET_NAME_KEY = "Basket Name Key";
        private static final String BASKET_TYPE_KEY = "Basket Type Key";
        
        public NBasketListTableModel()
        {
            ArrayList<String> headers = new ArrayList<>();
            headers.add(NBasketTableImportPane.BASKET_NAME_STR);
            headers.add(BASKET_TYPE_STR);
            ArrayList<String> propertyList = new ArrayList<>();
            propertyList.add(BASKET_NAME_KEY);
            propertyList.add(BASKET_TYPE_KEY);
            
            setColumns(headers, propertyList);
            setDefaultEditable(false);
        }
        
        @Override
        public void initColumnWidths(JTable table)
        {
            NSwingUtils.setColumnPreferredWidth(table, 0, 200, 400);
            NSwingUtils.setColumnPreferredWidth(table, 1, 200, 300);
        }
        
        @Override
        protected Object getPropertyValue(NBasketData inData,
                                          String property)
        {
            Object retval = null;
            
            // Null data, an unknown key, or a null getter result all produce EMPTY_STRING, so a
            // cell never shows null.
            if (inData != null) {
                if (property.equals(BASKET_NAME_KEY)) {
                    retval = inData.getName();
                }
                else if (property.equals(BASKET_TYPE_KEY)) {
                    retval = inData.getListType();
                }
            }
            
            if (retval == null) {
                retval = EMPTY_STRING;
            }

            return retval;
        }
        
        /**
         * Intentionally empty, which matches setDefaultEditable(false) in the constructor.
         */
        @Override
        protected void setPropertyValue(NBasketData obj,
                                        String property,
                                        Object value)
        {
        }
    }
}
