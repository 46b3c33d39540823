/*
 * Shows a small panel where the user picks an account from a combo box, sees that account's month
 * P&L in a number field, and presses Apply to store a new value on the account. The combo box and
 * the Apply button share one listener. The Apply command writes the field to the selected account,
 * and any other command reloads the field from the newly selected account. initComponents fills
 * the combo box from the server connection's account collection, so that collection must exist
 * when the panel is built.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class MonthPandLPrefs extends JPanel implements ActionListener {
    protected static ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String APPLY_STRING =
        theStringBundle.getString("MPALPApply");
    protected static final String TITLE_STRING =
        theStringBundle.getString("MPALPTitle");

    /* tab title string */
    protected static final String TAB_TITLE_STRING =
        theStringBundle.getString("MPALPTabTitle");

    private AccountComboBox accountComboBox;
    private NumberField monthNumberField = new NumberField();
    private JButton applyButton;
    /**
     * Shared formatter showing two to four decimal places; with a point as the decimal separator,
     * 12.5 shows as 12.50 and 0.123456 as 0.1235.
     */
    private static DecimalFormat formatDoubleCents = new DecimalFormat();

    static {
        formatDoubleCents.setMinimumFractionDigits(2);
        formatDoubleCents.setMaximumFractionDigits(4);
    }

    /**
     * Constructs a MonthPandLPrefs instance.
     */
    public MonthPandLPrefs() {
        initComponents();

    }

    /**
     * initializes our visual components.
     */
    public void initComponents() {
        JPanel topPanel = new JPanel();
        BoxLayout topBoxLayout = new BoxLayout(topPanel, BoxLayout.X_AXIS);
        topPanel.setLayout(topBoxLayout);
        // This panel is also the combo box's action listener, so changing the selection reloads
        // the number field.
        accountComboBox = new AccountComboBox(false);
        accountComboBox.setRenderer(new AccountRenderer());
        accountComboBox.setData(
            OEServerConnection.getAccountCollection().getAccountList());
        accountComboBox.addActionListener(this);
        accountComboBox.setEditable(true);
        // The prototype string sets the combo box width instead of having Swing measure every
        // account.
        accountComboBox.setPrototypeDisplayValue(
            "mmmmmmmmmmmm");
        monthNumberField=new NumberField();
        monthNumberField.setColumns(8);
        topPanel.add(accountComboBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(monthNumberField);

        JPanel bottomPanel = new JPanel();
        BoxLayout bottomBoxLayout =
            new BoxLayout(bottomPanel, BoxLayout.X_AXIS);
        bottomPanel.setLayout(bottomBoxLayout);

        applyButton = new JButton(APPLY_STRING);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(applyButton);
        applyButton.addActionListener(this);

        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(topPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(bottomPanel);
        mainPanel.setBorder(
            new EmptyBorder(10, 10, 10, 10));

        Border border = ViewDefaults.getTitleBorder(TITLE_STRING);
        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(border);
        NPanel.addCentered(mainPanel, borderPanel);
        NPanel.addCentered(borderPanel, this);
        //now set the combobox to the first
        //item in the list and display
        //the month's pandL field value
        if (accountComboBox.getItemCount() > 0) {
            accountComboBox.setSelectedIndex(0);
            resetPandL();
        }
        setComponentNames();
    }
    
    private void setComponentNames() {
    	accountComboBox.setName("assets.mgmt.field.accounts");
    	monthNumberField.setName("assets.mgmt.field.value");
    	applyButton.setName("assets.mgmt.button.apply");
    }

    /**
     * Applies the entered month P&L to the selected account.
     */
    protected void applyMonthPandL() {
        // Does nothing when no account is selected; otherwise the field's numeric value replaces
        // the account's month P&L.
        OEMessageAccount account = findSelectedAccount();
        if (account != null) {
            double newPandL=monthNumberField.getDouble();
            account.setNewMonthPandL(newPandL);
        }
    }

    protected OEMessageAccount findSelectedAccount() {
        return accountComboBox.getSelectedAccount();
    }

    /**
     * Shows the selected account's month P&L through the shared formatter; with no selection the
     * field keeps its previous text.
     */
    protected void resetPandL() {
        OEMessageAccount account = findSelectedAccount();
        if (account != null) {
            double monthPandL = account.getMonthPandL();
            monthNumberField.setText(formatDoubleCents.format(monthPandL));
        }        
    }

    /**
     * Action listener for the components on this panel. The Apply button
     * applies the entered value; any other action is taken as an account
     * change and redisplays that account's month P&L.
     *
     * @param e The action event on this panel.
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        // The match ignores case, so a command equal to APPLY_STRING in any case applies the
        // value, and the combo box's own command falls through to the else branch.
        if (APPLY_STRING.equalsIgnoreCase(action)) {
            applyMonthPandL();
        } else {
            //user changed account, reset month P&L
            resetPandL();
        }
    }

    /**
     * Standalone preview in a 500 by 400 frame; if the look and feel cannot be set, the exception
     * is ignored and the default look and feel stays.
     */
    public static void main(String[] args) {
        // Initialize the look and feel
        try {
            UIManager.setLookAndFeel(
                "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception ex) {
        }
        JFrame f = new JFrame();
        f.setBounds(100, 100, 500, 400);

        MonthPandLPrefs panel = new MonthPandLPrefs();
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(panel);
        f.setVisible(true);
    }

    public static String getTitle() {
        return TAB_TITLE_STRING;
    }
}
