/*
 * Builds a simpler exchange filter tab: a show-all or show-selected radio pair above one flat,
 * scrolling list of exchange check boxes, with no grouping or select-all headers. The constructor
 * creates the boxes, lays them out, then loads stored state; layout reads the box array and
 * loading enables boxes through the list panel, so that order is needed. Stored preferences list
 * excluded exchanges, so a box is checked when its exchange is not excluded, and saveSettings
 * rebuilds that set from the unchecked boxes. In show-all mode the boxes are disabled but keep
 * their checked state.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OEFilterExchangesPrefs;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * OEFilterExchangesPrefsPanel
 *
 * Provides a panel that displays a radio button is chosen to show all the exchanges or just the selected
 * ones.
 *
 *
 */
public class OEFilterExchangesPrefsPanel extends PreferencePanel implements ChangeListener
{
    /**
     * Set as the component name of this tab.
     */
    private static final String			TAB_NAME	= "Acme Filter Exchanges";

    private JRadioButton				showAllExchangedRB		= new JRadioButton("Show All Exchanges");

    private JRadioButton				showSelectedExchangedRB	= new JRadioButton("Show Selected Exchanges");

    /**
     * Panel holding the boxes; enableExchanges toggles it together with each box.
     */
    private JPanel						exchangeList;
    /**
     * Sized in initData to the supported exchanges plus one slot for OTHER_EXCHANGE.
     */
    private ExchangeCheckBox[]			exchangeCheckBoxes;
    private OEFilterExchangesPrefs		prefs;

    public OEFilterExchangesPrefsPanel(OrderEntryDefaults defaults)
    {
        prefs = OEFilterExchangesPrefs.getFilterExchangePrefs();
        prefs.setDefaults(defaults);
        // initData must fill the box array before addComponents lays it out, and addComponents
        // must create exchangeList before setupPrefs enables boxes through it.
        initData();
        addComponents();
        setupPrefs();

        setName(TAB_NAME);
        initPreferenceSearchTags();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    private void setupPrefs()
    {
        if (prefs.isShowAll())
        {
            showAllExchangedRB.setSelected(true);
            enableExchanges(false);
        }
        else
        {
            showSelectedExchangedRB.setSelected(true);
            enableExchanges(true);
        }
        selectExchanges();
    }

    private void initData()
    {

        // Copied into a mutable list because Arrays.asList is fixed-size and OTHER_EXCHANGE is
        // appended last.
        ArrayList<ExchangeCode> completeExchangeList = new ArrayList<ExchangeCode>(Arrays.asList(ExchangeCode.supportedExchanges)) ;
        completeExchangeList.add(ExchangeCode.OTHER_EXCHANGE) ;

        // make the list of checkboxes for the exchanges
        exchangeCheckBoxes = new ExchangeCheckBox[completeExchangeList.size()] ;

        // i walks the array in list order, so the last slot holds the OTHER_EXCHANGE box.
        int i = 0 ;
        for (ExchangeCode exchangeCode : completeExchangeList) {

            ExchangeCheckBox checkBox = new ExchangeCheckBox(exchangeCode);
            exchangeCheckBoxes[i] = checkBox ;
            i++ ;
        }

    }

    private void addComponents()
    {
        JPanel mainPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS) ;
        mainPanel.setLayout(boxLayout) ;

        JPanel radioButtonPanel = createRadioButtonPanel() ;
        JPanel exchangeListPanel = createExchangeListPanel() ;
        // Radio buttons go on top and the exchange list below, whatever the order the two panels
        // were created in.
        mainPanel.add(radioButtonPanel) ;
        mainPanel.add(exchangeListPanel) ;

        setLayout(new BorderLayout()) ;
        add(mainPanel, BorderLayout.CENTER) ;


    }

    private JPanel createExchangeListPanel () {

        JPanel mainPanel = new JPanel() ;
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS) ;
        mainPanel.setLayout(boxLayout) ;

        exchangeList = new JPanel();
        BoxLayout exchangeBoxLayout = new BoxLayout(exchangeList, BoxLayout.Y_AXIS) ;
        exchangeList.setLayout(exchangeBoxLayout) ;

        for (ExchangeCheckBox checkBox : exchangeCheckBoxes) {
             exchangeList.add(checkBox) ;
        }

        // Vertical scrolling only; with the fixed height from getPreferredSize, long lists rely on
        // this scroll bar.
        JScrollPane scrollPane	= new JScrollPane(exchangeList,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mainPanel.add(scrollPane) ;

        return mainPanel ;
    }

    private JPanel createRadioButtonPanel() {

        JPanel mainPanel = new JPanel() ;
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS) ;
        mainPanel.setLayout(mainBoxLayout) ;

        JPanel buttonPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS) ;
        buttonPanel.setLayout(boxLayout) ;

        buttonPanel.add(showAllExchangedRB);

        buttonPanel.add(showSelectedExchangedRB);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(showAllExchangedRB);
        buttonGroup.add(showSelectedExchangedRB);

        // Both buttons report here; stateChanged reads the current selection, so repeated change
        // events reapply the same state.
        showAllExchangedRB.addChangeListener(this);
        showSelectedExchangedRB.addChangeListener(this);

        mainPanel.add(buttonPanel) ;

        mainPanel.add(Box.createHorizontalGlue()) ;

        return mainPanel ;
    }

    private void selectExchanges()
    {
        for (ExchangeCheckBox checkBox : exchangeCheckBoxes)
        {
            ExchangeCode exchangeCode = checkBox.getExchangeCode();

            // An exchange in the stored exclusion set starts unchecked; with no exclusions every
            // box starts checked.
            checkBox.setSelected(!prefs.contains(exchangeCode));
        }
    }

    private void enableExchanges(boolean b)
    {
        // Disabling a Swing container does not disable its children, so each box is switched as
        // well.
        exchangeList.setEnabled(b);
        for (ExchangeCheckBox checkBox : exchangeCheckBoxes)
        {
            checkBox.setEnabled(b);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        enableExchanges(showSelectedExchangedRB.isSelected());
    }

    /**
     * Save the state of the exchanges to the preferences object
     *
     *
     */
    public void saveSettings(OrderEntryDefaults defaults)
    {
        // Rebuilds the exclusion set from scratch with each unchecked exchange, the inverse of
        // selectExchanges.
        prefs.clearExchanges();
        for (ExchangeCheckBox checkBox : exchangeCheckBoxes)
        {
            if (!checkBox.isSelected())
            {
                ExchangeCode exchangeCode = checkBox.getExchangeCode();
                prefs.excludeExchange(exchangeCode);
            }
        }
        // Checked boxes are saved even in show-all mode, so they return when the user switches
        // back.
        prefs.setShowAll(showAllExchangedRB.isSelected()) ;
        prefs.saveSettings(defaults);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Width still comes from the layout; height is pinned at 300 pixels and the scroll pane
        // takes up the rest.
        dim.height = 300;
        return dim;
    }

    /**
     * Check box bound to one exchange, labelled with its description and indented 20 pixels on the
     * left.
     */
    private class ExchangeCheckBox extends JCheckBox
    {
        private ExchangeCode exchangeCode;

        public ExchangeCheckBox(ExchangeCode exchangeCode)
        {
            super(exchangeCode.getExchangeDescription());
            this.exchangeCode = exchangeCode;
            NSwingUtils.setMargin(this, new Insets(0, 20, 2, 0));
        }

        public ExchangeCode getExchangeCode()
        {
            return exchangeCode;
        }
    }
}
