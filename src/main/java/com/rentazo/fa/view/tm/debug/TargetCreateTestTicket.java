/*
 * Swing panel for entering and sending a test target message. The user fills the symbol, quantity
 * and symbol input text fields and picks side and account from combo boxes loaded once in the
 * constructor. Leaving the symbol or input field resolves its text through SubscribeSymbols and
 * rewrites the fields. Pressing Create reaches sendTarget through actionPerformed; sendTarget
 * checks the text fields, builds an ImmutableOrderMessage from the current values and hands it to
 * OEServerConnectionImpl. main shows the panel alone in a frame.
 */
package com.rentazo.fa.view.tm.debug;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.view.tm.debug.inspect.TicketsInspectPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TargetCreateTestTicket extends JPanel implements ActionListener
{
    private static final String CMD_CREATE = "CMD_CREATE";

    final JTextField                   symbol    = new JTextField(20);
    final JTextField                   quantity  = new JTextField(20);
    final JTextField                   price     = new JTextField(20);
    /**
     * Holds the raw symbol input sent under tag 787, kept separate from the resolved symbol sent
     * under tag 19.
     */
    final JTextField                   input     = new JTextField(20);
    final JComboBox<Account>                  accountSelect = new JComboBox<>();
    final JComboBox<TradeType >                   sideSelect = new JComboBox<>();
    final JButton                      create   = new JButton("Create");

    public TargetCreateTestTicket()
    {
        setLayout(new MigLayout());

        add(new JLabel("Symbol"), "align label");
        add(new JLabel("Quantity"), "align label");
        add(new JLabel("Price"), "align label, wrap");
        
        add(symbol, "grow");
        add(quantity, "grow");
        add(price, "grow");
        add(create, "grow, wrap");


        add(new JLabel("Symbol Input"), "align label");
        add(new JLabel("Side"), "align label");
        add(new JLabel("Account"), "align label, wrap");

        add(input, "grow");
        add(sideSelect, "grow");
        add(accountSelect, "grow");


        // Quantity starts at "0", so pressing Create without editing it passes the empty check and
        // sends a zero quantity.
        quantity.setText("0");

        price.setText("MKT");

        create.setActionCommand(CMD_CREATE);
        create.addActionListener(this);

        setName(TicketsInspectPanel.TicketType.CREATE.toString());

        // Accounts and sides are copied into the combo box models once here. Accounts added later
        // appear only in a newly built panel.
        initAccounts();
        initSides();

        symbol.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String symbolValue = symbol.getText().trim();
                // A blank symbol leaves both fields untouched.
                if (symbolValue.isEmpty())
                {
                    return;
                }

                // need to make call to get symbolData
                SymbolData symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbolValue);
                // The typed text is replaced by the display string of the resolved symbol, and
                // that display string is what sendTarget later sends under tag 19.
                symbol.setText(symbolData.getDisplaySymbolString());

                // if the input field is empty, fill it with the resolved symbol
               if (input.getText().trim().isEmpty())
               {
                   input.setText(symbolData.getDisplaySymbolString());
               }
            }
        });

        input.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String symbolValue = input.getText().trim();
                if (symbolValue.isEmpty())
                {
                    return;
                }

                // need to make call to get symbolData
                SymbolData symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbolValue);
                // Leaving the input field overwrites the symbol with the resolved display string.
                // The input keeps the user's trimmed text in upper case, so " abc " becomes "ABC".
                symbol.setText(symbolData.getDisplaySymbolString());
                input.setText(symbolValue.toUpperCase());
            }
        });
    }

    private void initAccounts()
    {
        Accounts accounts = Accounts.getAccounts();
        Account[] accountNumbers= accounts.stream().toArray(Account[]::new);
        DefaultComboBoxModel<Account> model = new DefaultComboBoxModel<>(accountNumbers);
        accountSelect.setModel(model);
    }

    private void initSides()
    {
        TradeType[] sides = TradeType.values();
        DefaultComboBoxModel<TradeType> model = new DefaultComboBoxModel<>(sides);
        sideSelect.setModel(model);
    }

    /**
     * Returns the selected account's number, or -1 when the combo box has no selection, such as
     * when no accounts were loaded. The result goes into the message unchanged.
     */
    private int getSelectedAccount()
    {
        int index = accountSelect.getSelectedIndex();
        if (index < 0)
        {
            return -1;
        }
        return accountSelect.getItemAt(index).getAccountNumber();
    }

    /**
     * Returns the numeric value of the selected TradeType, or -1 when nothing is selected.
     */
    private int getSelectedTradeType()
    {
        int index = sideSelect.getSelectedIndex();
        if (index < 0)
        {
            return -1;
        }
        return sideSelect.getItemAt(index).getValue();
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(CMD_CREATE))
        {
            sendTarget();
        }
    }


    private void sendTarget()
    {
        // Only an empty quantity or symbol stops the send, and it does so silently. The text is
        // not trimmed here, so whitespace-only values pass.
        if (quantity.getText().isEmpty())
        {
            return;
        }

        if (symbol.getText().isEmpty())
        {
            return;
        }

        // Any failure while building or sending the message is caught and its stack trace printed,
        // so the panel stays usable after a bad entry.
        try
        {
            OrderMessage targetMessage = createTargetMessage();
            OEServerConnectionImpl.sendMessage(targetMessage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private OrderMessage createTargetMessage() throws Exception
    {
        // Integer.valueOf parses the untrimmed text, so " 5" or "abc" throws
        // NumberFormatException, which sendTarget catches.
        int quantityValue = Integer.valueOf(quantity.getText());
        String symbolValue = symbol.getText();
        String inputValue = input.getText();
        // Account and side are read from the combo boxes when the message is built, so it reflects
        // their selection at the moment Create is pressed.
        return ImmutableOrderMessage.builder()
                .setType(36897, 0)
                .setInteger(60, getSelectedAccount())
                .setString(19, symbolValue)
                .setString(787, inputValue)
                .setInteger(22, quantityValue)
                .setInteger(26, getSelectedTradeType() )
                .build();
    }

    public static void main(String[] arg)
    {
        // The frame is built on the event dispatch thread via invokeLater, and closing it exits
        // the JVM.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            frame.add(new TargetCreateTestTicket());
            frame.setSize(1024,768);
            frame.setVisible(true);
        });
    }
}
