/*
 * Builds a titled panel where the user picks an account and edits its AUM and its week, month,
 * quarter and year-to-date P&L, then writes those figures back to that account. The five number
 * fields are refreshed from the selected account when the combo selection changes, when
 * setAccounts supplies a new list, or when a P&L event arrives for the selected account. Those
 * refreshes go through InvokeSwing.now, so the text fields are set there rather than directly on
 * the caller's thread. Pressing apply reads the fields and hands them to the selected account: P&L
 * first as one list, then the asset value.
 */
package com.rentazo.fa.view.position.properties;

import com.google.common.collect.ImmutableList;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.oe.PLValue;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * This is the class responsible for supplying the user interface to
 * allow the user to manually provide/record the AUM and P&L's for each subAccount
 *
 */
public class AUMandPandL
{
    /**
     * Strings come from the shared resource bundle; the apply button label is the only one used
     * here.
     */
    static ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);
    static String APPLY = STRINGS.getString("MPALPApply");
    final JPanel fPanel;

    final AccountComboBox accounts = new AccountComboBox(false);
    final NumberField aum;
    final NumberField wtdPL;
    final NumberField mtdPL;
    final NumberField qtdPL;
    final NumberField ytdPL;
    final JButton apply;

    /**
     * Shared by every field; it shows two to four fraction digits, so 0 displays as "0.00" and
     * 1.23456 rounds to "1.2346".
     */
    DecimalFormat format;

    public AUMandPandL()
    {
        accounts.setAutoCompleteEnabled(true);
        accounts.setEditable(true);
        format = new DecimalFormat();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(4);

        aum = new NumberField(10);
        wtdPL = new NumberField(10);
        mtdPL = new NumberField(10);
        qtdPL = new NumberField(10);
        ytdPL = new NumberField(10);

        apply = new JButton(APPLY);
        apply.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                applyValues();
            }
        });

        fPanel = new JPanel(new MigLayout());
        fPanel.setName("AUM, P&L");
        Border border = ViewDefaults.getTitleBorder("Set AUM's and Historical P&L's");
        fPanel.setBorder(border);
        fPanel.add(accounts, "growx, spanx 2, wrap");

        fPanel.add(new JLabel("AUM"));
        fPanel.add(aum, "wrap");

        fPanel.add(new JLabel("WTD P&L"));
        fPanel.add(wtdPL, "wrap");
        fPanel.add(new JLabel("MTD P&L"));
        fPanel.add(mtdPL, "wrap");
        fPanel.add(new JLabel("QTD P&L"));
        fPanel.add(qtdPL, "wrap");
        fPanel.add(new JLabel("YTD P&L"));
        fPanel.add(ytdPL, "wrap");

        // Button goes on its own row after the last field, skipping two cells and pushed to the
        // right edge.
        fPanel.add(apply, "skip 2, ax right, pushx, spanx");

        // Fields show a formatted zero until an account is selected and its values are loaded.
        aum.setText(plValueString(0));
        wtdPL.setText(plValueString(0));
        mtdPL.setText(plValueString(0));
        qtdPL.setText(plValueString(0));
        ytdPL.setText(plValueString(0));
        // P&L value events are routed to the inner listener, which refreshes only when the event
        // concerns the selected account.
        EventRegistry.addListener(PLValue.OE_ACCOUNT_PL_VALUES, new PlMessageEventListener());

        // A selection change fires both a deselect and a select event, so the refresh can run
        // twice; each run just rereads the current selection.
        accounts.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                updateUiAccountValues();
            }
        });
    }

    public void dispose()
    {
        EventRegistry.removeListener(PLValue.OE_ACCOUNT_PL_VALUES, this);
    }

    public void applyValues()
    {
        // With no account selected, apply does nothing and the typed values stay in the fields.
        OEMessageAccount account = accounts.getSelectedAccount();
        if (account != null)
        {
            // P&L is sent before the asset value; both read the fields as they are at the moment
            // of the click.
            applyPlValues(account);
            applyAUMValues(account);
        }
    }
    //---------------------------------------------- UI HANDLING ------------------------------------------
    void setAccounts(final List<OEMessageAccount> oeMessageAccounts)
    {
        // A null list is ignored and the combo keeps its previous accounts.
        if (oeMessageAccounts != null)
        {
            // Replaces the combo data, repaints it, then reloads the fields for whichever account
            // is selected after the new data is set.
            new InvokeLater()
            {
                @Override
                public void run()
                {
                    accounts.setData(oeMessageAccounts);
                    accounts.repaint();
                    updateUiAccountValues();
                }
            }.invoke();
        }
    }

    private void updateUiAccountValues()
    {
        OEMessageAccount account = accounts.getSelectedAccount();
        if (account != null)
        {
            updatePlValues(account);
            updateAUMValues(account);
        }
    }

    public JPanel getComponent()
    {
        return fPanel;
    }

    //------------------------------------ AUM UI HANDLING ------------------------------------------

    void updateAUMValues(final OEMessageAccount account)
    {
        // The asset value is read inside the lambda, so it is whatever the account holds when
        // InvokeSwing runs it.
        InvokeSwing.now(() -> aum.setText(aumValueString(account.getAssetValue())));
    }
    
    void applyAUMValues(OEMessageAccount account)
    {
        // Whatever number the AUM field parses to becomes the account's new asset value.
        account.setNewAssetValue(aum());
    }

    //------------------------------------ P&L UI HANDLING ------------------------------------------

    void updatePlValues(final OEMessageAccount account)
    {
        InvokeSwing.now(() -> {
            // Walks every PLEpoch value; any epoch other than the four shown falls to the default
            // branch and leaves the fields untouched.
            for (PLEpoch plTime : PLEpoch.values())
            {
                double plValue = account.getPandL(plTime);
                switch (plTime)
                {
                    case WEEK:
                        wtdPL.setText(plValueString(plValue));
                        break;
                    case MONTH:
                        mtdPL.setText(plValueString(plValue));
                        break;
                    case QUARTER:
                        qtdPL.setText(plValueString(plValue));
                        break;
                    case YEAR:
                        ytdPL.setText(plValueString(plValue));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    void applyPlValues(OEMessageAccount account)
    {
        // Collects the four edited P&L values in week, month, quarter, year order so the account
        // receives them in a single call.
        ImmutableList.Builder<PLValue> plValues = ImmutableList.builder();

        plValues.add(new PLValue(PLEpoch.WEEK, weekPl()));
        plValues.add(new PLValue(PLEpoch.MONTH, monthPl()));
        plValues.add(new PLValue(PLEpoch.QUARTER, quarterPl()));
        plValues.add(new PLValue(PLEpoch.YEAR, yearPl()));

        account.setAndSendAllPandL(plValues.build());
    }

    //------------------------------------ FIELD VALUE GETTERS ------------------------------------------

    String plValueString(double plValue)
    {
        // AUM and P&L share one format, so both show the same two to four fraction digits.
        return format.format(plValue);
    }

    String aumValueString(double aumValue)
    {
        return format.format(aumValue);
    }
    double weekPl()
    {
        return wtdPL.getDouble();
    }
    
    double monthPl()
    {
        return mtdPL.getDouble();
    }
    
    double quarterPl()
    {
        return qtdPL.getDouble();
    }
    
    double yearPl()
    {
        return ytdPL.getDouble();
    }
    double aum()
    {
        return aum.getDouble();
    }

    /**
     * Passes the outer panel to EREventListener as its owner.
     */
    class PlMessageEventListener extends EREventListener
    {
        public PlMessageEventListener()
        {
            super(AUMandPandL.this);
        }

        @Override
        public void doEvent(EventObject event)
        {
            // Events whose source is not an OEMessageAccount are ignored.
            Object source = event.getSource();
            if (source instanceof OEMessageAccount)
            {
                OEMessageAccount sourceAccount = (OEMessageAccount)source;
                OEMessageAccount account = accounts.getSelectedAccount();
                if (account != null )
                {
                    // The fields are refreshed from the selected account, not the event's source
                    // object; the two only need to be equal.
                    if (sourceAccount.equals(account))
                    {
                        updatePlValues(account);
                        updateAUMValues(account);
                    }
                }
            }
        }
    }

}
