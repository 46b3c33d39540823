/*
 * A debug frame where the user enters comma-separated symbols and picks an account. Go runs
 * doAggDump, which prints feature flags and then, for each symbol, subscribes a listener for a
 * customer field attribute. It then builds a test order message and passes it through the
 * aggregation-group pending-quantity, verifier and shortable-quantity helpers before
 * unsubscribing. Close stores the symbol text in startup properties and disposes the frame. The
 * constructor builds and shows the frame itself.
 */
package com.rentazo.fa.view.util;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Debugging frame that queries aggregation group position data for a list of symbols.
 */
@SuppressWarnings({"WeakerAccess"})
public class AggregationGroupDebugging extends JFrame {
   private static final String LINE_END = "\r\n";
   // Startup property key under which the symbol list is kept between sessions.
   public static final String SYSTEM_DRAW_SPEED_STRING = "System.agg.test.symbols";


   // Holds the comma-separated symbols; filled from getDefaultSymbols and saved by Close.
   JTextArea textArea = new JTextArea();
   private AccountComboBox jcbAccount;

   public AggregationGroupDebugging() throws HeadlessException {
      init();
      // init has already made the frame visible; passing null centers it on the screen.
      setLocationRelativeTo(null);
   }

   private void init() {
      // Defaults
      setSize(400, 200);
      setTitle("Aggregration Group Position Test");
      // Closing from the window title bar disposes without saving the symbols; only the Close
      // button stores them.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      JPanel contentPanel = initParametersPanel();
      add(contentPanel, BorderLayout.CENTER);
      setVisible(true);
   }//end init

   private JPanel initParametersPanel() {
      JLabel jlAccount = new JLabel("Select Account");
      jcbAccount = new AccountComboBox(false);
      jcbAccount.setName("field.account.list");
      jcbAccount.setEditable(true);
      updateAccounts();


      JPanel contentPane = new JPanel(new MigLayout("fill"));
      contentPane.add(new JLabel("Add list of symbols to query, (i.e aapl,csco,msft)"), "span 3,wrap");
      contentPane.add(new JScrollPane(textArea), "span 3, grow, wrap");
      contentPane.add(jlAccount, "gapafter 5");
      contentPane.add(jcbAccount, "grow, span 3, wrap");

      contentPane.add(new JLabel("Note: output is shown in the Debug.txt file"), "span 4, wrap");

      contentPane.add(getButtonPanel(), "span 4, center ");

      String defaultSymbols = getDefaultSymbols();
      textArea.setText(defaultSymbols);
      return contentPane;


   }

   // Deferred through InvokeLater. Combo listeners are muted while the list is replaced, and their
   // previous muting state is restored rather than forced back on. Read-only accounts are left
   // out, and a blank account entry is inserted.
   public void updateAccounts() {
      new InvokeLater() {
         public void run() {
            boolean prev = jcbAccount.setIgnoreActionListeners(true);
            List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
            StringOut.println(47, "Number of OE Accounts received = " + accountList.size());
            jcbAccount.setData(accountList, false);
            jcbAccount.insertBlankAccount();
            jcbAccount.setIgnoreActionListeners(prev);
         }
      }.invoke();
   }

   // Writes the text and saves the startup properties, so the next getDefaultSymbols returns it.
   public void setDefaultSymbols(String symbols) {
      Properties startupProperties = UserDataImpl.getStartupProperties();
      startupProperties.put(SYSTEM_DRAW_SPEED_STRING, symbols);
      UserData.saveStartupProperties();
      StringOut.println("System.agg.test.symbols:" + symbols);
   }

   // Falls back to "aapl,gern,csco" only when the property is absent; a stored empty string is
   // returned as is.
   public String getDefaultSymbols() {
      String symbols = "aapl,gern,csco";
      Properties startupProperties = UserDataImpl.getStartupProperties();
      String testSymbols = startupProperties.getProperty(SYSTEM_DRAW_SPEED_STRING);
      if (testSymbols != null) {
         symbols = testSymbols;
      }
      return symbols;
   }

   private JPanel getButtonPanel() {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      JButton closeButton = new JButton("Close");
      JButton goButton = new JButton("Go");
      closeButton.addActionListener(new CloseButtonActionListener());
      goButton.addActionListener(new GoButtonActionListener());
      buttonPanel.add(closeButton);
      buttonPanel.add(goButton);
      return buttonPanel;
   }

   public void dispose() {
      super.dispose();
   }


   // Fetches the symbol data, creating it if needed, and reads one attribute. It returns the long
   // value only for an IntegerAD whose value has arrived. In every other case it returns 0 and
   // prints why.
   private Long writeValue(SymbologyInfo symbologyInfo, int attributeID) {
      Long attributeValue = 0L;
      SymbolData symbolData = UserData.getMasterUser().getPortfolio().getOrCreateSymbolData(symbologyInfo);
      SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
      if (attribute != null) {
         if (attribute.getHasValueReturned()) {
            System.out.println(attributeID + ", " + attribute.toString());
            if (attribute instanceof IntegerAD) {
               attributeValue = ((IntegerAD) attribute).getLongValue();
            } else if (attribute instanceof CustomerFieldAD) {
               System.out.println(symbologyInfo.toString() + ", " + attributeID + ", is a customer field" + attribute.toString());
            }
         } else {
            System.out.println(symbologyInfo.toString() + ", " + attributeID + ", Quantity Unknown");
         }
      } else {
         System.out.println(symbologyInfo.toString() + ", " + attributeID + ", returned null");
      }
      return attributeValue;
   }

   public void doAggDump() {
      String symbols = textArea.getText();
      // Empty text is replaced with a default pair and written back to the text area.
      if (symbols == null || symbols.length() <= 0) {
         symbols = "aapl, gern";
         textArea.setText(symbols);
      }
      // Only the outer text is trimmed here; each item is trimmed in the loop, and empty items
      // such as the middle one in "aapl,,msft" are skipped.
      String[] list = symbols.trim().split(",");
      // Prints the watched attribute each time data for a subscribed symbol changes.
      SymbolListener symbolListener = new SymbolListener() {
         public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            Long positionQuantity = writeValue(symbologyInfo, 30090);
         }
      };
      // The flags are printed once per run, before any symbol is processed.
      boolean value = AGPositionPendingQuantityHelper.isFeatureEnabled();
      System.out.println("FEAT_AGGREGATION_GROUP_PLUGIN and FEAT_AGGREGATION_GROUP_SHORTABLE_QTY_AUTO and !SAC = " + value);

      value = AGShortableQuantityHelper.isReserveEnabled();
      System.out.println("FEAT_AGGREGATION_GROUP_SHORTABLE_QTY_RESERVE = " + value);

      value = AGShortableQuantityHelper.isFeatureEnabled();
      System.out.println("FEAT_AGGREGATION_GROUP_SHORTABLE_QUANTITY = " + value);

      for (String item : list) {
         String symbol = item.trim();
         if (symbol != null && symbol.length() > 0) {
            // The blank entry selects nothing, so the first account of the full list is used
            // instead, including read-only accounts. An empty list makes get(0) throw.
            OEMessageAccount account = jcbAccount.getSelectedAccount();
            if (account == null) {
               account = OEServerConnection.getAccountCollection().getAccountList().get(0);
            }


            // If the lookup gives null, the listener is registered with an empty field list.
            CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30090, 4);
            ArrayList<FieldID> shortQtyFields = new ArrayList<FieldID>();
            if (companyPositionField != null) {
               shortQtyFields.add(companyPositionField);
            }
            // The returned symbol data feeds every helper below and is used to unsubscribe at the
            // end.
            SymbolData symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), shortQtyFields, symbolListener);

            //build an order message
            OEFieldLong testField = new OEFieldLong(4, 0);
            OEMessage message = OEMessageFactory.createOEMessage(testField);
            message.addField(new OEFieldString(45, "Debug Event, please dismiss"));
            message.addField(new OEFieldString(9, "Intern666"));
            try {
               // If reading the account number fails, the trace is printed and the message goes on
               // without that field.
               message.addField(new OEFieldLong(60, account.getAccountNumber()));
            } catch (Exception e) {
               e.printStackTrace();
            }
            message.addField(new OEFieldString(19, symbol));
            message.addField(new OEFieldTradeType(2));
            message.addField(new OEFieldLong(36, 100));
            message.addField(new OEFieldLong(37, 0));
            message.addField(new OEFieldAction(1));

            AGPositionPendingQuantityData data = new AGPositionPendingQuantityData(message, symbolData);
            // Runs the message and symbol data through the pending-quantity check and fetch, then
            // the verifier's aggregation group logging.
            AGPositionPendingQuantityHelper.orderNeedsSplitting(data);

            try {
               long pendingBuyQuantity = AGPositionPendingQuantityHelper.getPending(symbolData, account.getAccountNumber());
            } catch (Exception e) {
               e.printStackTrace();
            }

            NewOrderVerifier.logAggregationGroupInfo(message, symbolData, 100, 2, 4);

            AGShortableQuantityHelper.isHardToBorrow(account, 100L, symbolData);
            // Uses the same reserve flag printed before the loop to choose between the reserve and
            // remaining short-quantity queries.
            if (AGShortableQuantityHelper.isReserveEnabled()) {
               AGShortableQuantityHelper.getReserveShortQty(account, 100L, symbolData, false);
            } else {
               AGShortableQuantityHelper.getRemainingShortQty(account, 100L, symbolData);
            }
            // Unsubscribed at the end of each symbol, so only updates arriving during this
            // iteration are printed.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
         }
      }
   }

   // Saves the current text as the default symbols before disposing.
   class CloseButtonActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         String symbols = textArea.getText();
         setDefaultSymbols(symbols);
         dispose();
      }
   }

   // The dump runs inside the button's action handler, so the frame stays unresponsive until every
   // symbol is processed.
   class GoButtonActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         doAggDump();
      }
   }

}
