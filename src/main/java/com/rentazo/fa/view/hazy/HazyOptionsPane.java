/*
 * Swing options panel that lets the user choose which accounts to show and how many rows to keep.
 * The panel shows a titled group of check boxes and radio buttons above a row-limit text field.
 * The setters push values into the controls and the getters read them back, so the controls
 * themselves hold the state. The two radio buttons are tied to the tradeable check box: they are
 * enabled only while it is checked, and picking either one checks it. The row-limit field is
 * parsed again each time it loses focus.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.HazyLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.wonderly.awt.Packer;

/**
 * Options panel for the Hazy view: which accounts to show and how many rows to keep.
 **/
public class HazyOptionsPane extends JPanel implements FocusListener
{
    /**
     * The bundle is looked up once when the class loads, and every label constant below is
     * resolved from it at that point.
     */
    protected static final ResourceHandler theStringBundle =
            Resource.getResource(HazyLangBundle.class);
    private static final String VIEW_TYPE_TITLE =
            theStringBundle.getString("HazyViewType");
    private static final String VIEW_TYPE_ALL =
            theStringBundle.getString("HazyViewAllAccounts");
    private static final String VIEW_TYPE_USERNAME =
            theStringBundle.getString("HazyViewUsername");
    private static final String VIEW_TYPE_ACCOUNT =
            theStringBundle.getString("HazyViewAccount");
    private static final String VIEW_TYPE_HAZY =
            theStringBundle.getString("HazyViewHazyAccounts");
    private static final String HAZY_MAX_ACCOUNTS =
            theStringBundle.getString("HazyMaxTrades");

    private JPanel viewTypePanel;
    /**
     * This check box controls the two radio buttons beneath it; setShowTradeable and
     * doTradeableAccountsAction keep their enabled state matched to its selection.
     */
    private JCheckBox tradeableAccounts  = new JCheckBox(VIEW_TYPE_ALL);
    private JCheckBox hazyAccounts       = new JCheckBox(VIEW_TYPE_HAZY);
    private ButtonGroup subTypeGroup     = new ButtonGroup();
    private JRadioButton byUsername      = new JRadioButton(VIEW_TYPE_USERNAME);
    private JRadioButton byAccount       = new JRadioButton(VIEW_TYPE_ACCOUNT);

    /**
     * Last accepted row limit. focusLost falls back to it when the field's text fails to parse.
     */
    private int maxAccounts              = 5000;
    private JLabel jlNumRows;
    private JTextField jtfNumRows;

    public HazyOptionsPane()
    {
        initComponents();
    }

    /**
     * Builds the titled view-type group and the label-plus-field row, stacks them in a centre
     * panel, and surrounds that panel with strut-only panels on the four BorderLayout edges as
     * fixed padding.
     */
    public void initComponents()
    {
        setLayout(new BorderLayout());

        // Grouping makes the two radio buttons mutually exclusive; until one is chosen, neither is
        // selected.
        subTypeGroup.add(byUsername);
        subTypeGroup.add(byAccount);

        tradeableAccounts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doTradeableAccountsAction(e);
            }
        });

        byUsername.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doSubTypeAction(e);
            }
        });

        byAccount.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doSubTypeAction(e);
            }
        });

        viewTypePanel = new JPanel();
        viewTypePanel.setBorder(ViewDefaults.getTitleBorder(VIEW_TYPE_TITLE));

        Packer packer = new Packer(viewTypePanel);

        packer.pack(tradeableAccounts).gridx(0).gridy(0).west().fillx();
        // The 15-pixel left inset indents the radio buttons under the tradeable check box as its
        // sub-options.
        packer.pack(byUsername).gridx(0).gridy(1).west().inset(0, 15, 0, 0);
        packer.pack(byAccount).gridx(0).gridy(2).west().inset(0, 15, 0, 0);
        packer.pack(hazyAccounts).gridx(0).gridy(3).west().fillx();

        // The struts pad the centred content by 75 pixels on the left and right, 50 above and 55
        // below.
        JPanel westPanel = new JPanel();
        westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.X_AXIS));
        westPanel.add(Box.createHorizontalStrut(75));

        JPanel eastPanel = new JPanel();
        eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.X_AXIS));
        eastPanel.add(Box.createHorizontalStrut(75));

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(Box.createVerticalStrut(50));

        jlNumRows = new JLabel(HAZY_MAX_ACCOUNTS);

        jtfNumRows = new JTextField(Integer.toString(maxAccounts));
        jtfNumRows.setHorizontalAlignment(JTextField.CENTER);
        // Focus loss on this field triggers focusLost, which parses and rewrites the typed value.
        jtfNumRows.addFocusListener(this);
        jtfNumRows.setColumns(5);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.add(Box.createVerticalStrut(55));

        JPanel numRowsPanel = new JPanel();
        numRowsPanel.setLayout(new BoxLayout(numRowsPanel, BoxLayout.X_AXIS));
        numRowsPanel.add(Box.createHorizontalGlue());
        numRowsPanel.add(jlNumRows);
        numRowsPanel.add(Box.createHorizontalStrut(10));
        numRowsPanel.add(jtfNumRows);
        numRowsPanel.add(Box.createHorizontalGlue());

        JPanel aPanel = new JPanel();
        packer = new Packer(aPanel);
        packer.pack(viewTypePanel).gridx(0).gridy(0).fillx();
        packer.pack(numRowsPanel).gridx(0).gridy(1).fillx();

        add(northPanel, BorderLayout.NORTH);
        add(southPanel, BorderLayout.SOUTH);
        add(eastPanel, BorderLayout.EAST);
        add(westPanel, BorderLayout.WEST);
        add(aPanel, BorderLayout.CENTER);
    }

    /**
     * Updates the stored limit and the field text together so they stay in step; the value is not
     * range-checked.
     */
    public void setMaxAccounts(int numAccounts)
    {
        maxAccounts = numAccounts;
        jtfNumRows.setText(Integer.toString(numAccounts));
    }

    /**
     * Reads the field rather than maxAccounts. An empty field, or text that fails to parse, yields
     * 5000 rather than the last accepted value, so "abc" returns 5000 even after
     * setMaxAccounts(200).
     */
    public int getMaxAccounts()
    {
        int retValue = 5000;

        String strValue = jtfNumRows.getText();
        if(strValue != null && strValue.length() > 0)
        {
            try
            {
                retValue = Util.parseInt(strValue);
            }
            catch(NumberFormatException nfe)
            {
            }
        }
        return retValue;
    }

    public void setShowHazy(boolean showHazy)
    {
        hazyAccounts.setSelected(showHazy);
    }

    public boolean getShowHazy()
    {
        return hazyAccounts.isSelected();
    }

    /**
     * setSelected does not fire the action listener, so the radio buttons' enabled state is set
     * here directly, with the same rule doTradeableAccountsAction applies.
     */
    public void setShowTradeable(boolean showTradeable)
    {
        tradeableAccounts.setSelected(showTradeable);

        if(tradeableAccounts.isSelected())
        {
            byUsername.setEnabled(true);
            byAccount.setEnabled(true);
        }
        else
        {
            byUsername.setEnabled(false);
            byAccount.setEnabled(false);
        }
    }

    public boolean getShowTradeable()
    {
        return tradeableAccounts.isSelected();
    }

    // Set Tradeable Type (1 = by username, otherwise by account)
    public void setTradeableType(int showType)
    {
        // Only 1 selects by username; 2, 0 or any other value selects by account.
        if(showType == 1)
            subTypeGroup.setSelected(byUsername.getModel(), true);
        else
            subTypeGroup.setSelected(byAccount.getModel(), true);
    }

    // Get Tradeable Type (1 = by username, 2 = by account)
    public int getTradeableType()
    {
        // Starts at 2, so when neither radio button is selected, as after construction, the type
        // reports as by account.
        int accountType = 2;
        if(byUsername.isSelected())
            accountType = 1;
        return accountType;
    }

    protected void doSubTypeAction(ActionEvent e)
    {
        // Choosing a sub-type implies tradeable accounts are shown, so clicking either radio
        // button turns the parent check box on.
        tradeableAccounts.setSelected(true);
    }

    protected void doTradeableAccountsAction(ActionEvent e)
    {
        if(tradeableAccounts.isSelected())
        {
            byUsername.setEnabled(true);
            byAccount.setEnabled(true);
        }
        else
        {
            byUsername.setEnabled(false);
            byAccount.setEnabled(false);
        }
    }

    // Stubs for the implementation of FocusListener
    public void focusGained(FocusEvent e){
    }

    /**
     * A successful parse rewrites the field from the parsed number. On a NumberFormatException the
     * field is reset to the last accepted maxAccounts, so invalid text is replaced instead of
     * kept.
     */
    public void focusLost(FocusEvent e)
    {
        try
        {
            setMaxAccounts(Util.parseInt(jtfNumRows.getText()));
        }
        catch(NumberFormatException nfe)
        {
            setMaxAccounts(maxAccounts);
        }
    }
}
