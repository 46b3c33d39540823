/*
 * Builds a Swing table whose columns are described by a list resource bundle and whose rows are
 * Strategy objects described by a second bundle. The constructor creates the model first and adds
 * one hand-built column per field key. It then builds each strategy, wires it to the view in both
 * directions, adds it to the model, and finally sizes the strategy column to its widest name. The
 * model returns the row's Strategy for every column and reads column count and names back from
 * this table, so the renderers decide what each cell shows. Symbol, order size and side events
 * only fire a full data-changed event, so every row is redrawn.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.pretrade.renderers.PretradeTableCellRenderer;

import java.awt.FontMetrics;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PretradeTable extends JTable implements SymbolUpdateListener, PretradeOrderSizeListener, OrderSideListener {

    /**
     * Both bundles are static, so every instance of this table shares the same renderer and editor
     * objects stored in them.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(PretradeTableResourceBundle.class.getName());

    private static ResourceBundle strategyBundle = ResourceBundle.getBundle(StrategyBundle.class.getName());

    /**
     * Renderers that implement DisplayFormatListener, gathered in the constructor so that
     * setDoBasisPoints can reach them.
     */
    private List<DisplayFormatListener> displayListeners = new CopyOnWriteArrayList<DisplayFormatListener>();

    private PretradeTableModel model;

    public PretradeTable(final PretradeView view) {
        super();
        // The model takes this table because its column count and names are read back from this
        // table's column model; the columns added below by hand are not rebuilt by the later
        // data-changed events.
        model = new PretradeTableModel(this);
        setModel(model);
        /*
         * UI settings
         */
        for (final String field : PretradeTableResourceBundle.FIELDS) {
            // Title, id and renderer are required, since getString and getObject throw
            // MissingResourceException when a key is absent; keys join field and suffix with no
            // separator, so the POV title is looked up as "povtitle".
            final String title = resourceBundle.getString(field + PretradeTableResourceBundle.TITLE);
            final Object id = resourceBundle.getObject(field + PretradeTableResourceBundle.ID);
            final Object renderer = resourceBundle.getObject(field + PretradeTableResourceBundle.CELL_RENDERER);
            Object editor = null;
            try {
                editor = resourceBundle.getObject(field + PretradeTableResourceBundle.CELL_EDITOR);
            } catch (java.util.MissingResourceException e) {
                // absence of an editor for a column is OK
            }
            if (renderer instanceof DisplayFormatListener) {
                displayListeners.add((DisplayFormatListener) renderer);
            }
            if (renderer instanceof PretradeTableCellRenderer) {
                // The colour scheme is read once here; this class never applies a later scheme
                // change to the renderers.
                ColorScheme cs = LAFSettings.getColorScheme();
                ((PretradeTableCellRenderer) renderer).setCurrentColorScheme(cs);
            }
            // The id entries are int literals in the bundle, autoboxed to Integer, which is why
            // this cast holds.
            final PretradeField tradeField = new PretradeField(title, (Integer) id, (TableCellRenderer) renderer);
            final TableColumn col = new TableColumn();
            // The PretradeField serves as both identifier and header value, and its toString
            // supplies the name returned by getColumnName.
            col.setIdentifier(tradeField);
            col.setHeaderValue(tradeField);
            col.setCellRenderer((TableCellRenderer) renderer);
            // In the bundle only the POV column has an editor entry.
            if (editor != null) {
                col.setCellEditor((TableCellEditor) editor);
            }
            // Each column keeps TableColumn's default model index 0, which works because the model
            // returns the row's Strategy whatever the column.
            getColumnModel().addColumn(col);
        }
        /*
         * Add strategies
         */

        for (final String strategyId : StrategyBundle.STRATEGY_LIST) {
            // The name, the ".is.pov" flag and the entry under strategyId + "pov.id" are required;
            // a missing one throws MissingResourceException.
            final String title = strategyBundle.getString(strategyId + ".name");
            final Object isPOV = strategyBundle.getObject(strategyId + ".is.pov");
            final Object idValue = strategyBundle.getObject(strategyId + "pov.id");
            Object povVal = null;
            try {
                povVal = strategyBundle.getObject(strategyId + ".pov");
            } catch (MissingResourceException e) {
                // absence of POV value for a strategy is ok
            }
            Object povEditable = null;
            try {
                povEditable = strategyBundle.getObject(strategyId + ".pov.editable");
            } catch (MissingResourceException e) {
                // absence of POV editable setting for a strategy is ok
            }
            boolean isPOVEditable = false;
            // A non-Boolean value, like a missing one, leaves the POV non-editable.
            if (povEditable != null && povEditable instanceof Boolean) {
                isPOVEditable = ((Boolean) povEditable).booleanValue();
            }

            int id = -1;
            // A missing or non-Integer id becomes -1, which never matches the id 0 case below.
            if (idValue != null && idValue instanceof Integer) {
                id = ((Integer) idValue).intValue();
            }
            // The flag must be a Boolean; any other type fails this cast with ClassCastException.
            Boolean isStrategyPOV = (Boolean) isPOV;                                                
            final Strategy strategy = new Strategy(title, isStrategyPOV, isPOVEditable, id);
            // Only POV strategies take the bundle value, which must be a Double and sets both the
            // default and the current POV.
            if (strategy.isPOV() && povVal != null) {
                Double pov = (Double) povVal;
                strategy.setDefaultPOV(pov);
                strategy.setPOV(pov);
            }
            // strategy with id 0 takes its POV from the order entry settings
            if(strategy.getId() == 0) {
                // This runs after the bundle value, so it overrides it; 20.0 is passed as the
                // fallback for the setting.
                OrderEntryDefaults oeSettings = OESettingsData.getDefaults();
                double defaultPOV = oeSettings.getDoubleProperty(null, 
                        "oe.key.pretrade.default.specified.pov", 20.0);
                strategy.setDefaultPOV(defaultPOV);
                strategy.setPOV(defaultPOV);              
            }
            // Wiring runs both ways: the strategy reports its changes to the view, and the view
            // pushes symbol, side and order size changes into the strategy.
            strategy.addStrategyChangeListener(view);
            view.addSymbolChangeListener(strategy);
            view.addOrderSideChangeListener(strategy);
            view.addOrderSizeChangeListener(strategy);
            // addStrategy also registers the model as a change listener and fires a data-changed
            // event for each strategy added.
            model.addStrategy(strategy);
        }
        // Sizing must follow the strategy loop, since it measures the names in the rows just
        // added.
        adjustColumnWidths();
    }

    /**
     * Finds the column whose PretradeField id equals STRATEGY_ID (the last one if several match)
     * and sets its preferred width to the widest strategy text in pixels, with no padding; for
     * names measuring 40 and 72 pixels the width becomes 72, and with no rows the width is 0 and
     * the column is left alone.
     */
    private void adjustColumnWidths() {
        int stratColumn = -1;
        for (int col = 0; col < getColumnCount(); col++) {
            Object value = getColumnModel().getColumn(col).getHeaderValue();
            if ((value instanceof PretradeField)) {
                PretradeField field = (PretradeField) value;
                if (field.getId() == PretradeTableResourceBundle.STRATEGY_ID) {
                    stratColumn = col;
                }
            }
        }
        if (stratColumn >= 0) {
            FontMetrics metrics = getFontMetrics(getFont());
            int colWidth = 0;
            for (int row = 0; row < getRowCount(); row++) {
                Object strategyName = getValueAt(row, stratColumn);
                // The cell value is the Strategy itself, so the text measured is its toString.
                int stringWidth = metrics.stringWidth(strategyName.toString());
                colWidth = Math.max(colWidth, stringWidth);
            }
            getColumnModel().getColumn(stratColumn).getPreferredWidth();
            if (colWidth > 0) {
                getColumnModel().getColumn(stratColumn).setPreferredWidth(colWidth);
            }
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        final TableColumn tableColumn = getColumnModel().getColumn(column);
        final Object value = tableColumn.getHeaderValue();
        if (value instanceof PretradeField) {
            PretradeField field = (PretradeField) value;
            if (field.getId() == PretradeTableResourceBundle.POV_ID) {
                // Reads the model directly with the view column index, which is fine because the
                // model returns the row's Strategy for any column.
                Strategy strategy = (Strategy) model.getValueAt(row, column);
                return strategy.isPOVEditable();
            }
        }
        return false;
    }

    /**
     * Symbol, order size and side events carry no row data here; each just fires a full
     * data-changed event so every row is redrawn.
     */
    @Override
    public void symbolUpdate(SymbolData symbolData) {
        if (model != null) {
            model.fireTableDataChanged();
        }
    }

    @Override
    public void pretradeOrderSizeChanged(Object source, int size) {
        if (model != null) {
            model.fireTableDataChanged();
        }
    }

    @Override
    public void orderSideChanged(int side) {
        if (model != null) {
            model.fireTableDataChanged();
        }
    }

    /**
     * Returns the model's live list, not a copy.
     */
    public List<Strategy> getStrategies() {
        return model.getStrategies();
    }

    /**
     * A linear, case-sensitive search that returns the first strategy with an equal name, or null
     * when none matches.
     */
    public Strategy getStrategyByName(String name) {
        for (Strategy strategy : model.getStrategies()) {
            if (strategy.getName().equals(name)) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Pushes the flag to each collected renderer before the repaint, so the redraw uses the new
     * format.
     */
    public void setDoBasisPoints(boolean doBasisPoints) {
        for (DisplayFormatListener listener : displayListeners) {
            listener.setDoBasisPoints(doBasisPoints);
        }
        model.fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        // The model's getColumnName delegates here, so the column model is the single source of
        // names.
        return getColumnModel().getColumn(column).getHeaderValue().toString();
    }

    /**
     * Reads the column model rather than the table model, since the model's getColumnCount calls
     * back here and would otherwise recurse without end.
     */
    @Override
    public int getColumnCount() {    
        return getColumnModel().getColumnCount();
    }
}
