/*
 * Shows a titled panel for editing the asset value of each order-entry account. The account combo
 * box is filled from the server connection's account list when the panel is built. Changing the
 * selection calls resetAssets, which loads that account's stored asset value into the number
 * field, formatted with two to four decimals. Pressing Apply calls applyAssets, which pushes the
 * field's value back into the selected account. Both actions do nothing when no account is
 * selected.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class AssetsUnderManagementPrefsView extends JPanel {
    /**
     * All three label strings are resolved once, at class load, from the shared bundle.
     */
    protected static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
    protected static final String APPLY_STRING = stringBundle.getString("AM_Apply");
    protected static final String TITLE_STRING = stringBundle.getString("AM_AssetTitle");
    protected static final String TAB_TITLE_STRING = stringBundle.getString("AM_AssetsUnderManagementTitle");


    private AccountComboBox accountComboBox;
    private NumberField assetValueField = new NumberField();
    private JButton applyButton;

    /**
     * The formatter is static and shared by all instances. It uses the default locale's pattern
     * with 2 to 4 fraction digits, so 2.5 shows as "2.50" and 1.23456 shows as "1.2346".
     */
    private static DecimalFormat formatDoubleCents = new DecimalFormat();

    static {
            formatDoubleCents.setMinimumFractionDigits(2);
            formatDoubleCents.setMaximumFractionDigits(4);
    }

    public AssetsUnderManagementPrefsView(){
        initComponents();
    }
    public void initComponents(){
        // top
        JPanel topPanel = new JPanel();
        BoxLayout topBoxLayout = new BoxLayout(topPanel, BoxLayout.X_AXIS);
        topPanel.setLayout(topBoxLayout);
        accountComboBox = new AccountComboBox(false);
        accountComboBox.setRenderer(new AccountRenderer());
        // Accounts are read once here, so accounts added later do not appear until a new panel is
        // built.
        List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();
        accountComboBox.setData(accounts);
        accountComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                resetAssets();
            }
        });
        accountComboBox.setEditable(true);
        // A prototype value makes the combo box size itself from this twelve-character string
        // instead of measuring every account entry.
        accountComboBox.setPrototypeDisplayValue("mmmmmmmmmmmm");
        assetValueField = new NumberField();
        assetValueField.setColumns(8);
        topPanel.add(accountComboBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(assetValueField);
        // bottom
        JPanel bottomPanel = new JPanel();
        BoxLayout bottomBoxLayout = new BoxLayout(bottomPanel, BoxLayout.X_AXIS);
        bottomPanel.setLayout(bottomBoxLayout);
        applyButton = new JButton(APPLY_STRING);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(applyButton);
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                applyAssets();
            }
        });
        // main
        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(topPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(bottomPanel);
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        Border border = ViewDefaults.getTitleBorder(TITLE_STRING);
        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(border);
        // The content is nested inside a titled-border panel, which is itself centered inside this
        // panel.
        NPanel.addCentered(mainPanel, borderPanel);

        NPanel.addCentered(borderPanel, this);
        // When accounts exist, the first one is selected. resetAssets is then called explicitly,
        // so the field is filled even if the selection change fires no action event.
        if( accountComboBox.getItemCount() > 0 ){
            accountComboBox.setSelectedIndex(0);
            resetAssets();
        }
        setComponentNames();
    }

    /**
     * Fixed component names let UI tooling and tests locate these controls.
     */
    private void setComponentNames() {
        accountComboBox.setName("assets.mgmt.field.accounts");
        assetValueField.setName("assets.mgmt.field.value");
        applyButton.setName("assets.mgmt.button.apply");
    }

    protected void applyAssets(){
        // get the selected account and the value
        OEMessageAccount account = findSelectedAccount();
        if( account != null ){
            // The field's numeric value is applied directly, with no confirmation and no range
            // check in this method.
            double assetValue = assetValueField.getDouble();
            account.setNewAssetValue(assetValue);
        }
    }
    protected void resetAssets(){
        OEMessageAccount account = findSelectedAccount();
        if( account != null ){
            double assetValue = account.getAssetValue();
            String text = formatDoubleCents.format(assetValue);
            assetValueField.setText(text);
        }
    }
    protected OEMessageAccount findSelectedAccount(){
        return accountComboBox.getSelectedAccount();
    }
    /**
     * Overriding getName makes this panel report the localized tab title as its name, whatever
     * setName was given.
     */
    public String getName(){
        return TAB_TITLE_STRING;
    }
}
