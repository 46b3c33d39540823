/*
 * Shows leg prices rounded to a set number of decimals and edits them with a PriceIncrementEditor
 * spinner that can also hold market text. Starting an edit picks the spinner cached for that cell,
 * loads the current value into it, then sets its tick increment and multiplier from the symbol's
 * order defaults. getCellEditorValue commits that spinner and returns its text, or null when the
 * text is empty. allowNegative, allowEmpty and calculateStepSize are copied into a spinner only
 * when it is created, so changing them later reaches only spinners not yet cached.
 */
package com.rentazo.fa.view.oe.pairs.table;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PriceLegAttribute;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class PriceRenditor extends XTableRenditor
{
  /**
   * Tick step used when the leg has no symbol data or no order defaults.
   */
  static double TICK_STEP_DEFAULT = 0.01;
  static String TICK_STEP_DEFAULT_STRING = String.valueOf(TICK_STEP_DEFAULT);
  static double PRICE_DEFAULT = 0;
  boolean allowMKTorMOC = true;
  boolean setToMarketValue = false;
  boolean allowNegative = false;
  boolean allowEmpty = false;
  boolean calculateStepSize = true;
  /**
   * Drawn around the spinner while a cell is being edited.
   */
  private Border focusBorder = BorderFactory.createLineBorder(Color.BLACK);
  protected int decimalPlaces = 2;
  /**
   * The spinner currently in use; setSpinnerValue, initSpinnerDefaults and getCellEditorValue all
   * act on whichever spinner was handed out last.
   */
  private PriceIncrementEditor priceSpinner;
  private Map<String, PriceIncrementEditor> editorMap = new HashMap<String, PriceIncrementEditor>();

  public PriceRenditor() {
    this(true);
  }
  public PriceRenditor(boolean allowMKTorMOC) {
    this(allowMKTorMOC, false , false);
  }

  public PriceRenditor(boolean allowMKTorMOC, boolean allowNegative, boolean allowEmpty) {
    this.allowMKTorMOC = allowMKTorMOC;
    this.allowNegative = allowNegative;
    this.allowEmpty = allowEmpty;
    // Used only until the first edit replaces it with a cached per-cell spinner.
    priceSpinner = new PriceIncrementEditor(true, 0, allowNegative);
    priceSpinner.setAllowEmptyValue(allowEmpty);
    configureEditor(priceSpinner);
  }

  @Override
  protected String formatForRendering(Object value) {
    if (value instanceof Double) {
      // Double values use decimalPlaces; all other types fall back to the superclass formatting.
      return StrictRoundDecimalFormat.format((Double) value, decimalPlaces);
    }
    return super.formatForRendering(value);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Must come before setSpinnerValue and initSpinnerDefaults, since both write to priceSpinner.
    priceSpinner = getEditorForCell(row, column);
    priceSpinner.setFont(table.getFont());
    priceSpinner.setBorder(focusBorder);
    setSpinnerValue(value);
    initSpinnerDefaults(table, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
    // Market text overrides the loaded price only when allowMKTorMOC is on, which is read fresh on
    // each edit.
    if (value != null && allowMKTorMOC && PriceIncrementEditor.MARKET_TEXT.equals(value.toString())) {
      priceSpinner.setToMarketPrice();
    }
    return priceSpinner;
  }

  /**
   * Returns the editor kept for the given cell, creating and caching it on first use so that each cell keeps its own
   * editor.
   */
  private PriceIncrementEditor getEditorForCell(int row, int column) {
    // Keyed on the view row and column as passed in, e.g. row 3, column 1 gives "3:1".
    String cellKey = row + ":" + column;
    PriceIncrementEditor priceIncrementEditor = editorMap.get(cellKey);
    if (priceIncrementEditor == null) {
      priceIncrementEditor = new PriceIncrementEditor(PRICE_DEFAULT, setToMarketValue, TICK_STEP_DEFAULT, allowNegative) {
        @Override
        protected void initModel() {
          super.initModel();
          // Shows grouped thousands with at least two and at most four decimals.
          sizeNumberEditor = new JSpinner.NumberEditor(this, "###,###,##0.00##");
          super.setEditor(sizeNumberEditor);
        }

      };
      priceIncrementEditor.setAllowEmptyValue(allowEmpty);
      priceIncrementEditor.setCalculateStepSize(calculateStepSize);
      configureEditor(priceIncrementEditor);
      editorMap.put(cellKey, priceIncrementEditor);
      // Add an action listener to the editor so that pressing "Enter" commits the price
      class PIEActionListener implements ActionListener {
        PriceIncrementEditor priceIncrementEditor;

        public PIEActionListener(PriceIncrementEditor pie) {
          priceIncrementEditor = pie;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
          priceIncrementEditor.commitPrice(true);
        }

      }
      // Pressing Enter in the spinner's text field commits the typed price.
      priceIncrementEditor.getTextField().addActionListener(new PIEActionListener(priceIncrementEditor));
    }
    return priceIncrementEditor;
  }

  protected void initSpinnerDefaults(JTable table, int modelRow, int modelColumn) {
    // Assumes rowObject is a PairsLeg; any other row type throws ClassCastException here.
    PairsLeg leg = (PairsLeg) rowObject;
    SymbolData symbolData = leg.getSymbolData();
    double increment = TICK_STEP_DEFAULT;
    int incrementMultiplier = 1;
    if (symbolData != null) {
      priceSpinner.setSymbolData(symbolData);
      // Defaults are looked up by the symbol's subscribed string; when none exist the increment
      // stays 0.01 with multiplier 1.
      OrderDefaultSet defaults = OESettingsData.getDefaults().getOrderDefaultSet(
          symbolData.getSymbologyInfo().getSubscribedString());
      if (defaults != null) {
        increment = defaults.getDoubleProperty("oe.default.decimal.adjust", TICK_STEP_DEFAULT);
        incrementMultiplier = defaults.getIntProperty("oe.default.tick.multiplier", 1);
      }
    }
    priceSpinner.setIncrement(increment);
    priceSpinner.setIncrementMultiplier(incrementMultiplier);

  }

  public void setSpinnerValue(Object value) {
    double price = PRICE_DEFAULT;
    // MKT or MOC text is shown as is; this check runs on the raw value, before any PairsAttribute
    // is unwrapped.
    if (PriceLegAttribute.isMKTorMOC(value)) {
      priceSpinner.setText((String) value);
      return;
    }
    if (value instanceof PairsAttribute) {
      value = ((PairsAttribute) value).getValue();
    }

    if (value instanceof Number) {
      price = ((Number) value).doubleValue();
    } else if (value != null) {
      // Empty text with allowEmpty on is shown as empty rather than becoming a price.
      if (Util.isEmpty(value.toString()) && allowEmpty) {
        priceSpinner.setText((String) value);
        return;
      }

      try {
        // Unparseable text leaves the price at the 0 default, so "abc" loads as 0.
        price = Double.parseDouble(value.toString());
      } catch (NumberFormatException e) {
      }
    }
    try {
      // A null value clears the field only when empty values are allowed; otherwise it loads price
      // 0.
      if (value == null && allowEmpty) {
        priceSpinner.setText("");
      } else {
        priceSpinner.setPrice(price);
      }

    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  public Object getValue() {
    return getCellEditorValue();
  }

  @Override
  public Object getCellEditorValue() {
    try {
      JTextField field = priceSpinner.getTextField();
      if (field != null) {
        String strValue = field.getText();
        // An empty field returns null before any commit, so a cleared cell yields null rather than
        // 0.
        if (strValue == null || strValue.length() == 0) {
          return null;
        }
      }
      priceSpinner.commitPrice();

    } catch (Exception e) {
      // Commit failures are printed, and the field's current text is returned anyway.
      e.printStackTrace();
    }
    return priceSpinner.getText();
  }

  public void cleanup() {
    // After this the cache is gone, so no further edit should start on this instance.
    editorMap.clear();
    editorMap = null;
  }

  public int getDecimalPlaces() {
    return decimalPlaces;
  }

  public void setDecimalPlaces(int decimalPlaces) {
    this.decimalPlaces = decimalPlaces;
  }

  /**
   * @return Returns the allowMKTorMOC.
   */
  public boolean isAllowMKTorMOC() {
    return allowMKTorMOC;
  }

  /**
   * @param allowMKTorMOC
   *          The allowMKTorMOC to set.
   */
  public void setAllowMKTorMOC(boolean allowMKTorMOC) {
    this.allowMKTorMOC = allowMKTorMOC;
  }

  /**
   * Sets the value of allowEmpty
   * 
   * @param allowEmpty
   *          the value to set
   */
  public void setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  /**
   * Gets the value of allowEmpty
   * 
   * @return allowEmpty
   */

  public boolean isAllowEmpty() {
    return allowEmpty;
  }

  /**
   * @param calculateStepSize
   *          The calculateStepSize to set.
   */
  public void setCalculateStepSize(boolean calculateStepSize) {
    this.calculateStepSize = calculateStepSize;
  }

}
