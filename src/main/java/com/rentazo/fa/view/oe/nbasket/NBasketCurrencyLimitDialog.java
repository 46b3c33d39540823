/*
 * Shows a resizable dialog that lists basket orders exceeding currency limits and asks the user to
 * approve them all or cancel the basket. The constructor first filters the given error rows into a
 * private table model. It then builds the label, table and buttons and makes the dialog visible
 * itself, so the caller reads the choice through getOkButtonClicked once the dialog is gone. Both
 * buttons share one listener, which records approval only for the approve button and disposes the
 * dialog in every case.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketCurrencyLimitErrorRow;
import com.rentazo.fa.data.oe.basket.BasketErrorRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class NBasketCurrencyLimitDialog extends NDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;

   /**
    * Shared by the table model for trade cost and limit cells. Values get two fixed decimals and
    * comma grouping, so 1234567.5 renders as 1,234,567.50 and 0 as 0.00.
    */
   private static final NumberFormat DOUBLE_FORMAT = new DecimalFormat("###,###,###,##0.00");

   private static final String TITLE_STR = theStringBundle.getString("BVD_Currency_Limits_Title");

   private static final String PROCEED_STR = theStringBundle.getString("BVD_Approve_All");
   private static final String CANCEL_BASKET_STR = theStringBundle.getString("BISD_CancelBasket");

   /**
    * Set only in actionPerformed, and only for the approve button; every other path leaves it
    * false.
    */
   private boolean okButtonClicked = false;
   /**
    * Created by initTableModel, which must run before initDialogBox configures it.
    */
   private NTable table;

   public NBasketCurrencyLimitDialog(Container frame, List<? extends BasketErrorRow> list)
   {
      super(frame, TITLE_STR, true);
      setResizable(true);
      getContentPane().setLayout(new BorderLayout());

      // init table
      initTableModel(list);

      // Runs after initTableModel because it configures the table that call created. It also shows
      // the dialog, so it stays the last step of construction.
      initDialogBox(frame);
   }

   private void initDialogBox(Container frame)
   {
      String message_str = "<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The following orders exceed Currency Limits</html>";
      JLabel messageLabel = new JLabel(message_str);
      // In the NORTH slot BorderLayout keeps this preferred height of 30 and stretches the width
      // to the dialog.
      messageLabel.setPreferredSize(new Dimension(100, 30));
      getContentPane().add(messageLabel, BorderLayout.NORTH);

      // init table
      SortTableColumnModel columnModel = new SortTableColumnModel(table);
      // The sorting column model replaces the default one, and the columns are then created from
      // the table model into it.
      table.setColumnModel(columnModel);
      table.createDefaultColumnsFromModel();

      // With this flag, later structure changes from the model rebuild the columns automatically.
      table.setAutoCreateColumnsFromModel(true);
      table.setColumnSelectionAllowed(false);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      table.setShowGrid(false);
      table.setIntercellSpacing(new Dimension(0, 0));

      JScrollPane scrollPane = new JScrollPane(table);
      getContentPane().add(scrollPane, BorderLayout.CENTER);

      // Create Buttons.
      JButton changeButton = new JButton(PROCEED_STR);
      JButton cancelButton = new JButton(CANCEL_BASKET_STR);

      // Add Listeners.
      changeButton.addActionListener(this);
      cancelButton.addActionListener(this);

      // Put Buttons in Panel.
      List<Component> buttonList = new ArrayList<Component>();
      buttonList.add(changeButton);
      buttonList.add(cancelButton);

      JPanel buttonPanel = createButtonPanel(buttonList);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Runs once the label, table and buttons are all in the content pane, so they are present
      // for the font change.
      View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

      // Covers the four model columns, 0 through 3, which exist only after
      // createDefaultColumnsFromModel above.
      setColumnWidths();

      // set size, location, visibility
      setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(300));
      setDefaultLocation(frame);
      setVisible(true);
   }

   private void initTableModel(List<? extends BasketErrorRow> list)
   {
      BasketCurrencyLimitTableModel model = new BasketCurrencyLimitTableModel();

      // Rows of any other BasketErrorRow type are skipped, so a list with no currency-limit rows
      // yields an empty table.
      for (BasketErrorRow row : list)
      {
         if (row instanceof BasketCurrencyLimitErrorRow)
         {
            model.addRow((BasketCurrencyLimitErrorRow) row);
         }
      }
      table = new NTable(model);
   }

   private void setColumnWidths()
   {
      NSwingUtils.setColumnPreferredWidth(table, 0, 90, 100);
      NSwingUtils.setColumnPreferredWidth(table, 1, 90, 100);
      NSwingUtils.setColumnPreferredWidth(table, 2, 90, 100);
      NSwingUtils.setColumnPreferredWidth(table, 3, 90, 100);
   }

   public void actionPerformed(ActionEvent ae)
   {
      String command = ae.getActionCommand();

      // A JButton's action command defaults to its text, so the approve button is recognised by
      // its label. The cancel button falls through with the flag untouched.
      if (PROCEED_STR.equals(command))
      {
         okButtonClicked = true;
      }

      // Both buttons close the dialog, whichever was pressed.
      dispose();
   }

   public boolean getOkButtonClicked()
   {
      return okButtonClicked;
   }

   /**
    * Four fixed columns over a growing list of currency-limit rows; positions 0 to 3 map to
    * symbol, trade cost, limit and currency name.
    */
   private class BasketCurrencyLimitTableModel extends AbstractTableModel
   {
      private static final long serialVersionUID = 1L;

      public static final String SYMBOL_COLUMN_NAME = "Symbol";
      public static final String TRADE_COST_COLUMN_NAME = "Trade Cost";
      public static final String CURRENCY_LIMIT_COLUMN_NAME = "Limit";
      public static final String CURRENCY_NAME_COLUMN_NAME = "Currency";

      public static final int SYMBOL_COLUMN_INDEX = 0;
      public static final int TRADE_COST_COLUMN_INDEX = 1;
      public static final int CURRENCY_LIMIT_COLUMN_INDEX = 2;
      public static final int CURRENCY_NAME_COLUMN_INDEX = 3;

      public static final int NUM_COLS = 4;

      private List<BasketCurrencyLimitErrorRow> rows = new Vector<BasketCurrencyLimitErrorRow>();

      public int getRowCount()
      {
         return rows.size();
      }

      public int getColumnCount()
      {
         return NUM_COLS;
      }

      @Override
      public String getColumnName(int column)
      {
         switch (column)
         {
            case SYMBOL_COLUMN_INDEX:
               return SYMBOL_COLUMN_NAME;
            case TRADE_COST_COLUMN_INDEX:
               return TRADE_COST_COLUMN_NAME;
            case CURRENCY_LIMIT_COLUMN_INDEX:
               return CURRENCY_LIMIT_COLUMN_NAME;
            case CURRENCY_NAME_COLUMN_INDEX:
               return CURRENCY_NAME_COLUMN_NAME;
            default:
               // Column indices outside 0 to 3 raise an exception here rather than returning a
               // name.
               throw new NullPointerException("Unhandled column: " + column);
         }
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
         BasketCurrencyLimitErrorRow row = rows.get(rowIndex);

         switch (columnIndex)
         {
            case SYMBOL_COLUMN_INDEX:
               return row.getSymbol();
            case TRADE_COST_COLUMN_INDEX:
               double tradeCost = row.getTradeCost();
               // A trade cost of exactly -1 marks an unknown cost and is shown as text. Any other
               // value is formatted, so 250.5 becomes 250.50.
               return tradeCost == -1 ? "Undetermined" : DOUBLE_FORMAT.format(tradeCost);
            case CURRENCY_LIMIT_COLUMN_INDEX:
               return DOUBLE_FORMAT.format(row.getCurrencyLimit());
            case CURRENCY_NAME_COLUMN_INDEX:
               return row.getCurrencyName();
            default:
               // Unknown column indices give a null cell rather than an exception.
               return null;
         }
      }

      public void addRow(BasketCurrencyLimitErrorRow row)
      {
         rows.add(row);
         // Each added row fires a full data change, so filling the model row by row refreshes the
         // table once per row.
         fireTableDataChanged();
      }
   }

}
