/*
 * Lets the user enter a symbol, resolves it through the master user's portfolio, and shows the
 * issuer and exchange it resolves to; on OK it appends one "issuer (code)" row to the caller's
 * table model. The constructor builds the components in init, lays out the panels, and shows the
 * dialog modally, so it returns only after the dialog closes. Resolution is asynchronous:
 * symbolChanged registers a listener whose event is handed to the Swing thread, where
 * symbolChangedNow fills the fields. The combo box and getExchangeIndex both use exchangeList, so
 * list positions equal combo indices.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ExchangeCode;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog that allows the user to add an {issuer, exchange} combination to
 * the list of issuers
 */
public class AddIssuerDialog extends NDialog implements SymbolTextFieldChangedListener {
    
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Shared by every panel builder and created in init, so init must run before createMainPanel
     * and createSaveAndCancelButtonPanel.
     */
    private CellConstraints cc;

    private SymbolTextField symbolTF;
    private JTextField issuerTF;
    private NJComboBox<String> exchangeCB;

    /**
     * One listener instance serves every resolution request, and it detaches itself after the
     * first event it acts on.
     */
    private final transient NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();

    /**
     * Loaded once in init; its iteration order fixes the combo item order, which getExchangeIndex
     * relies on to turn a name match into an index.
     */
    private Collection<OrderDefaultSet> exchangeList;
    private OrderEntryDefaults defaults;

    /**
     * The caller's table; this dialog only reads column 0 and appends single-column rows.
     */
    private DefaultTableModel tableModel;

    public AddIssuerDialog(Container parent, OrderEntryDefaults defaults, DefaultTableModel tableModel) {
        super(parent, "New Issuer Selection", true);
        this.defaults = defaults;
        this.tableModel = tableModel;

        setResizable(true);

        // The components must exist before createMainPanel and the button panel add them.
        init();

        Container mainPanel = getContentPane();
        // Row 2 holds the main panel and row 9 the buttons, which span all three columns; the
        // other rows are spacing.
        mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", // columns
                "2dlu, default, 2dlu, fill:default, 2dlu, default, default, 5dlu, default")); // rows

        mainPanel.add(createMainPanel(), cc.xy(2, 2));

        mainPanel.add(createSaveAndCancelButtonPanel(), cc.xyw(1, 9, 3));
        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
        pack();

        setDefaultLocation(parent);

        // The dialog is modal, so this call blocks until OK or Cancel hides it, and any new row is
        // already in the table model when the constructor returns.
        setVisible(true);
    }

    /**
     * Initialize all components.
     */
    private void init() {
        cc = new CellConstraints();

        symbolTF = new SymbolTextField(6) {
            // keep the minimum size no larger than the preferred size
            public Dimension getMinimumSize() {
                // Example: a minimum height of 30 with a preferred height of 24 becomes 24, so the
                // form layout never reserves more than the preferred size.
                Dimension pref = super.getPreferredSize();
                Dimension min = super.getMinimumSize();
                if (min.height > pref.height) {
                    min.height = pref.height; // Shrink to its max preferred height
                }
                if (min.width > pref.width) {
                    min.width = pref.width; // Shrink to its max preferred width
                }
                return min;
            }
        };
        // Any key press in the symbol text enables OK.
        symbolTF.getTextField().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyEvent) {
                okButton.setEnabled(true);
            }
        });
        
        issuerTF = new JTextField(8);
        // Display only; symbolChangedNow fills it from the resolved symbol.
        issuerTF.setEnabled(false);
        
        exchangeList = getExchangeList();
        exchangeCB = new NJComboBox<>();
        // The prototype value sets the combo width regardless of the exchange names.
        exchangeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        // The items are the OrderDefaultSet objects themselves, and saveButtonActionPerformed
        // parses their toString text.
        exchangeCB.setModel(new DefaultComboBoxModel(exchangeList.toArray()));

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });

        okButton = new JButton("OK");
        okButton.addActionListener(e -> saveButtonActionPerformed());
    }
    
    /**
     * Create the main panel of the dialog the contains the components: 1) symbol, 2) issuer (un-modifiable), 3) exchange 
     */
    private JPanel createMainPanel() {
        JPanel contractPanel = new JPanel(new FormLayout("default, 1dlu:grow, default, 3dlu", "default")); // columns & rows
        contractPanel.add(new JLabel(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT), cc.xy(1, 1));

        // instrument panel layout
        FormLayout formLayout = new FormLayout("5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, " + "default:grow, 5dlu, default:grow, 5dlu", // columns
                "2dlu, default, 1dlu, default, 2dlu"); // rows

        JPanel panel = new JPanel(formLayout);
        panel.setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));

        // Columns 4, 6 and 8 put each label in row 2 directly above its field in row 4.
        panel.add(contractPanel, cc.xy(4, 2));
        panel.add(new JLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), cc.xy(6, 2));
        panel.add(new JLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), cc.xy(8, 2));
        panel.add(symbolTF, cc.xy(4, 4));
        panel.add(issuerTF, cc.xy(6, 4));
        panel.add(exchangeCB, cc.xy(8, 4));

        // Registers this dialog so that symbolChanged is called when the symbol field changes.
        symbolTF.addSymbolTextFieldChangedListener(this);
        exchangeCB.setEnabled(true);

        return panel;
    }

    /**
     * Create the buttons panel at the bottom of the dialog.
     */
    private JPanel createSaveAndCancelButtonPanel() {
        FormLayout formLayout = new FormLayout("5dlu:grow, [40dlu,pref], 15dlu, [40dlu,pref], 5dlu:grow", // cols
                "2dlu, default, 2dlu"); // rows
        // Grouping columns 2 and 4 gives OK and Cancel the same width, at least 40dlu.
        formLayout.addGroupedColumn(2);
        formLayout.addGroupedColumn(4);

        LAFButtonbarPanel panel = new LAFButtonbarPanel(formLayout);

        panel.add(okButton, cc.xy(2, 2));
        panel.add(cancelButton, cc.xy(4, 2));

        return panel;
    }

    /**
     * Get a titled border for this view.
     * @param title non-<code>null</code> title
     * @return a {@code TitledBorder}, which is a line border with a title
     */
    protected Border getTitleBorder(String title) {
        return ViewDefaults.getTitleBorder(title);
    }
    
    public void symbolChanged(String subscribeSymbol) {
        // Null or empty symbols are ignored; each non-empty one starts a resolution request with
        // the shared listener.
        if (subscribeSymbol != null && subscribeSymbol.length() > 0) {
            SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, symbolChangeListener);
        }
    }
    
    /**
     * Targets play no part in this dialog.
     */
    public void targetChanged(NTarget target) {
    }

    private void symbolChangedNow(boolean error, SymbolData symbolData) {
        // The flag is true when the event's error code was zero; then the exchange and issuer are
        // filled in, otherwise an error message is shown.
        if (error) {
            // The selection is cleared first so that it stays empty when no exchange matches and
            // getExchangeIndex returns -1.
            exchangeCB.setSelectedIndex(-1);
            ExchangeCode code = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
            // find the exchange item whose name matches the exchange description
            int indx = getExchangeIndex(exchangeList, code);
            exchangeCB.setSelectedIndex(indx);
            
            // The issuer text comes from attribute 1589 and is left unchanged when that attribute
            // or its value is null.
            SymbolAttributeData sad = symbolData.getAttribute(1589);
            if (sad != null && sad.getValue() != null) {
                issuerTF.setText(sad.toString());
            }
        } else {
            JOptionPane.showMessageDialog(this, OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL,
                    OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_SYMBOL, JOptionPane.ERROR_MESSAGE);            
        }
    }

    private class SymbolChangeListener implements NSymbolChangedListener {
        public void symbolChanged(SymbologyInfo inInfo, NSymbolChangedEvent inEvent) {
            // Only events of type 1, the same value getChangeTypeMask reports, are acted on.
            if (inEvent.getType() == 1) {
                final SymbolData sd = inEvent.getSymbolData();
                final boolean error = inEvent.getError() == 0;
                // The listener removes itself so that later events do not reach this request, then
                // hands the UI update to the Swing event thread.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                SwingUtilities.invokeLater(() -> symbolChangedNow(error, sd));
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }
    }

    private int getExchangeIndex(Collection<OrderDefaultSet> orderDefaultSetCollection, ExchangeCode exchangeCode) {
        // Returns the position of the first set whose name equals the exchange description, or -1
        // if none does; for example, names [A, B, C] with description B give 1.
        int index = -1, count = 0;
        for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {
            if (orderDefaultSet.getName().equals(exchangeCode.getExchangeDescription())) {
                index = count;
                break;
            }
            ++count;
        }
        return index;
    }

    /**
     * Get the exchanges for futures in an OrderDefaultSet object for each exchange.
     * @return a list of all exchanges.
     */
    private Collection<OrderDefaultSet> getExchangeList() {
        String[] ids = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
        // Ensures getOrderDefaultSets always receives an array, which is empty when there are no
        // futures set IDs.
        if (ids == null) {
            ids = new String[0]; // just in case no OrderDefaultSet was found with the securities for futures
        }
        return defaults.getOrderDefaultSets(ids);
    }

    private void saveButtonActionPerformed() {
        // exchange code and all the tail characters
        Object selectedExchange = exchangeCB.getSelectedItem();
        // With no exchange selected, nothing is added and the dialog just closes.
        if (selectedExchange == null) {
            close();
            return;
        }
        // The item text is cut from its '(' onward and appended after a space to the issuer; for
        // example, issuer "ABC" with item "NYMEX (47)" gives "ABC (47)".
        String exchangeCode = selectedExchange.toString();
        // substring from the opening parenthesis (i.e. "NYMEX (47)" --> "(47)"
        exchangeCode = exchangeCode.substring(exchangeCode.indexOf('('));
        
        // get the un-editable issuer text field with the exchange code appended
        String issuer = issuerTF.getText() + ' ' + exchangeCode;
        
        // A row is added only when the issuer field is not empty and the combined string is not
        // already in column 0; otherwise the dialog closes with no change.
        if (issuerTF.getText() != null && issuerTF.getText().length() > 0 && isUniqueToTableModel(issuer)) {
            tableModel.addRow(new String[] { issuer });
        }

        close();
    }

    /**
     * Used by OK and by the no-selection path; hiding the dialog ends the modal wait in the
     * constructor.
     */
    protected void close() {
        setVisible(false);
        dispose();
    }
    
    private boolean isUniqueToTableModel(String currentValue) {
        // An empty value counts as unique; the caller here always passes text with the exchange
        // code appended.
        if (currentValue == null || currentValue.length() <= 0) {
            return true; // nothing to compare
        }
        // check current table model for uniqueness
        for (int indx = 0; indx < tableModel.getRowCount(); ++indx) {
            // Uses an exact, case-sensitive comparison against column 0 of each row, and the first
            // match returns false.
            if (currentValue.equals(tableModel.getValueAt(indx, 0))) {
                return false; // already in the table
            }
        }
        
        return true; // not found in the table
    }
}
