/*
 * Section that lets the user pick a symbol list from a combo box and, on saveTo, adds that list's
 * subscribe symbol strings to the parent frame under the basket's name. Without a wizard it uses a
 * padded standalone form and asks for focus on the combo; with a wizard it uses a bordered layout
 * with a hint label below the combo. checkValid always passes and loadFrom only logs.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketSymbolList;
import com.rentazo.fa.view.oe.nbasket.NBasketSymbolListCombo;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Get selected SymbolList.
 */

public class NBSymbolListSelectorPanel extends NBSelectorPanelBase {

    public static final String LOAD_FROM_SYMBOLS = "Load QW Symbol List";
    private final NBasketSymbolListCombo symbolListCombo = new NBasketSymbolListCombo();

    public NBSymbolListSelectorPanel(NBasketFrame parentFrame,
                                     NBasketWizardPanelBase wizard) {
        super(parentFrame, wizard);

        JPanel tpanel;
        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.add(symbolListCombo, BorderLayout.CENTER);

        // A null wizard means the panel is used on its own; getEditMode would then fail, since it
        // calls the wizard.
        if (wizard == null) {
            tpanel = new JPanel(new FormLayout(
                    "10dlu, fill:[100dlu, default]:grow, 10dlu",
                    "15dlu, default, 15dlu"));
            // Cell "2,2" is the growing middle column between the 10 dlu margins, in the middle
            // row.
            tpanel.add(contentPanel, "2,2");
            // Focus is requested after pending events run so the combo gets it once the window is
            // shown.
            NSwingUtils.setFocusInWindowInvokeLater(symbolListCombo);
        } else {
            tpanel = new JPanel(new BorderLayout());
            tpanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            tpanel.add(contentPanel, BorderLayout.NORTH);
            tpanel.add(new JLabel("Select the symbol list to load."),
                    BorderLayout.SOUTH);
        }
        setContent(LOAD_FROM_SYMBOLS, tpanel);
    }

    public void loadFrom(NBasketData bd) { // nothing to do here...
        LogFile2.println(2, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
    }

    /**
     * Nothing happens when no list is selected. A null basket passes a null name to
     * addSymbolEntries.
     */
    public void saveTo(NBasketData bd) {
        NBasketSymbolList list = symbolListCombo.getSelectedSymbolList();
        LogFile2.println(2, "list=" + list);
        if (list != null) {
            String optName = bd == null ? null : bd.getName();
            parentFrame.addSymbolEntries(list.getSubscribeSymbolStrings(), true, optName);
        }
    }

    /**
     * No rule applies here, so this section never adds a message and never blocks the wizard.
     */
    public boolean checkValid(List<String> errmsgs) {
        LogFile2.println(2, "CCCCCCCCCCCCCCCCCCCCCCCCCCC");
        return true;
    }

}
