/*
 * Builds the order-entry account-security preferences panel, which has a change-password button
 * with help text and a price-verification row. The row is a checkbox plus a percent field. initGUI
 * (or initComponents) must run before the panel is shown or saved, because it builds the layout
 * and seeds both controls from the supplied OrderEntryDefaults. saveTo later copies the current
 * control values back into a defaults object under two property keys. Pressing the button opens a
 * ChangePasswordDialog for the order-entry password.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ChangePasswordDialog;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Change Password
 */
public class AccountSecurityPrefsView extends View {
    JPanel securityPanel= new JPanel();
    JTextArea changePassLabel = new JTextArea();
    JButton bChangePass = new JButton();

    /**
     * The selected state and the percent text are what saveTo writes back.
     */
    JCheckBox  cbRequirePriceVerification = new JCheckBox( );
    NumberField priceVerificationPercent= new NumberField(3);

    /**
     * Holds the require-verification flag read from the defaults in initComponents, and is then
     * used to preselect the checkbox.
     */
    private Boolean   bRequirePriceVeri ;

    /**
     * state
     */
    protected ILFrame parent = null;
    protected static final String PERCENT_STRING = "%";

    public AccountSecurityPrefsView(ILFrame parent) {
        super();
        this.parent = parent;

    }


    public void initComponents( final OrderEntryDefaults defaults)
            throws Exception {
        this.changePassLabel.setSize(new Dimension(240, 90));
        this.changePassLabel.setEditable(false);
        // A null background makes the text area use its parent's background, so the read-only help
        // text looks like a label rather than an input box.
        this.changePassLabel.setBackground(null);
        this.changePassLabel.setForeground(SystemColor.controlText);
        this.changePassLabel.setAlignmentX(0.5F);
        this.changePassLabel.setAlignmentY(0.5F);

        this.changePassLabel.setLineWrap(true);
        this.changePassLabel.setWrapStyleWord(true);
        this.changePassLabel.setText(OrderEntryStrings.resourceHandler.getString("label.change.oe.password.help"));
        this.changePassLabel.setFont(ViewDefaults.dialogFont);
        this.changePassLabel.setLocation(new Point(20, 90));
        this.changePassLabel.setVisible(true);
        // change password button
        this.bChangePass.setSize(new Dimension(250, 22));
        this.bChangePass.setVisible(true);
        this.bChangePass.setText(OrderEntryStrings.resourceHandler.getString("label.change.oe.password"));
        this.bChangePass.setLocation(new Point(20, 40));
        this.bChangePass.setFont(ViewDefaults.dialogFont);
        // Connection state is checked once, at build time, so the button stays disabled if the
        // server connects after the panel is built.
        this.bChangePass.setEnabled(OEServerConnection.isConnected());
        this.bChangePass.setBackground(SystemColor.control);
        this.bChangePass.setForeground(SystemColor.controlText);

        // The vertical box stacks, top to bottom: a 30px gap, the button, a 10px gap, the help
        // text, a 40px gap, the etched price-verification row and a final 30px gap.
        Box securityBox = Box.createVerticalBox();

        this.bChangePass.setAlignmentX(0.5F);
        this.changePassLabel.setAlignmentX(0.5F);
        securityBox.add(Box.createVerticalStrut(30));

        securityBox.add(this.bChangePass);

        securityBox.add(Box.createVerticalStrut(10));
        securityBox.add(this.changePassLabel);



        JLabel percentLabel = new JLabel( PERCENT_STRING);
        percentLabel.setFont(ViewDefaults.dialogFont );
        cbRequirePriceVerification.setText(OrderEntryStrings.resourceHandler.getString("label.require.incoming.verification.price") );
        cbRequirePriceVerification.setFont(ViewDefaults.dialogFont);
        bRequirePriceVeri = OESettingsData.isRequireInboundPricePercent(defaults);
        cbRequirePriceVerification.setSelected(bRequirePriceVeri );
        cbRequirePriceVerification.setBackground(null);
        cbRequirePriceVerification.setForeground(SystemColor.controlText);
        double dval = OESettingsData.getInboundPricePercent( defaults );
        // String concatenation of a double always gives a decimal form, so 5 in the defaults
        // appears as "5.0" in the field.
        priceVerificationPercent.setText("" + dval );
        priceVerificationPercent.setFont(ViewDefaults.dialogFont );
        // Capping the maximum at the preferred size stops the X-axis BoxLayout from stretching the
        // three-column number field across the whole row.
        priceVerificationPercent.setMaximumSize( priceVerificationPercent.getPreferredSize() );

        // lay the items out
        JPanel priceVerificationPanel = new JPanel();
        priceVerificationPanel.setLayout(new BoxLayout(priceVerificationPanel, BoxLayout.X_AXIS));
        priceVerificationPanel.add( cbRequirePriceVerification );
        priceVerificationPanel.add( priceVerificationPercent );
        priceVerificationPanel.add(percentLabel);
        priceVerificationPanel.setAlignmentX(0.0F);

        JPanel bott= new JPanel();
        bott.setLayout(new BorderLayout());
        bott.setBorder( BorderFactory.createEtchedBorder() );
        bott.add( priceVerificationPanel, BorderLayout.NORTH );

        securityBox.add(Box.createVerticalStrut(40));
        securityBox.add( bott  );
        securityBox.add(Box.createVerticalStrut(30));


        securityPanel.setLayout(new BorderLayout());
        securityPanel.add( securityBox, BorderLayout.NORTH);
        // The view's own layout is replaced here, so calling this method twice would add a second
        // securityPanel.
        setLayout(new BorderLayout());
        add(securityPanel, BorderLayout.CENTER);

        this.bChangePass.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changePassActionPerformed(e);
            }
        });
    }



    /**
     * Wraps initComponents and only prints any exception, so a failure leaves the view partly
     * built rather than propagating to the caller.
     */
    public void initGUI( final OrderEntryDefaults defaults) {
        try {
            initComponents(defaults);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    public void changePassActionPerformed(ActionEvent e) {

        new ChangePasswordDialog( this, ChangePasswordDialog.PasswordType.OE_PASSWORD );
    }


    /**
     * * Standalone main method
     */
    public static void main(String[] args) {
        OrderEntryDefaults defaults= null ;
        // Loads the stored defaults so the standalone window shows the same values a user would
        // see.
        defaults = OESettingsData.getDefaults();
        ILFrame frame = new ILFrame();
        AccountSecurityPrefsView view = new AccountSecurityPrefsView(frame);
        view.initGUI(defaults);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(view);

        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Mutates and returns the same defaults instance it is given. The checkbox is stored as the
     * string "true" or "false". The percent field text is stored exactly as typed, so a value
     * seeded as "5.0" is written back as "5.0".
     */
    public OrderEntryDefaults saveTo(OrderEntryDefaults defaults ){
        String scratch= "false" ;
        if ( this.cbRequirePriceVerification.isSelected()){
            scratch= "true" ;
        }
        defaults.setProperty(  null, "oe.key.requireIncomingPriceVerificationPercent", scratch );
        defaults.setProperty(  null, "oe.key.incomingPriceVerificationPercent", this.priceVerificationPercent.getText() );
        return defaults ;
    }
}
