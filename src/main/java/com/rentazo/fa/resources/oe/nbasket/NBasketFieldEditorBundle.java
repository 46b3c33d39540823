/*
 * Maps each basket column, keyed by the string form of a BasketConstants value, to the table cell
 * editor used to edit it. loadObjects fills the table with one new editor object per key, so no
 * editor instance is shared between columns even where the class is the same. Combo-style columns
 * get their choice arrays from the OEBAD option methods when loadObjects runs. As in
 * NBasketBundle, the table is a static field reached through getObjectTable and setObjectTable, so
 * all instances of this class share it.
 */
package com.rentazo.fa.resources.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.EquityPositionOEBAD;
import com.rentazo.fa.data.oe.basket.OptionPositionOEBAD;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.basket.SideOEBAD;
import com.rentazo.fa.view.oe.nbasket.editor.NBAccountBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBAcctShortBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBCurrencyBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBDestAlgoBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBIDSourceBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBOrderPricingBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBOrderSizeTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBOrderTypeBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBPriceBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBPriceTypeBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBPricingFormulaBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBRefIDComboBoxTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBSideComboBoxTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBSingleActionCBBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBStopPriceBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBSubAccountComboBoxTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBSymbolBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBTIFComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBooleanBasketTableCellEditor;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class NBasketFieldEditorBundle extends ClassResourceBundle {
    /**
     * Static, so one table is shared by every instance of this class and is independent of
     * NBasketBundle's; it is null until setObjectTable assigns it.
     */
    protected static Hashtable<String, Object> objectTable = null;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Writes the static field through this, so setting it from any instance changes the table
        // all instances see.
        this.objectTable = objectTable;
    }

    /**
     * Keys are toString values of BasketConstants, so a column must be looked up with that same
     * string form to find its editor.
     */
    @Override
    public void loadObjects() {
        // The symbol column has its own editor class rather than the generic
        // NBasketTableCellEditor.
        loadObject(BasketConstants.SYMBOL.toString(), new NBSymbolBasketTableCellEditor());
        // NBasketTableCellEditor is the default choice for columns without a specialized editor;
        // each such key still gets a separate instance.
        loadObject(BasketConstants.INITIAL_QUANTITY.toString(), new NBasketTableCellEditor());
        // SIDE gets a generic combo editor built from SideOEBAD's string options, while ORDER_SIDE
        // below uses the dedicated NBSideComboBoxTableCellEditor.
        loadObject(BasketConstants.SIDE.toString(), new NBComboBoxBasketTableCellEditor(SideOEBAD.getStringOptions()));
        // DESTINATION, BROKER_STRATEGY and BROKER_STRATEGY_FIELD_OPTIONS share one editor class
        // but receive three separate instances.
        loadObject(BasketConstants.DESTINATION.toString(), new NBDestAlgoBasketTableCellEditor());
        loadObject(BasketConstants.BROKER_STRATEGY.toString(), new NBDestAlgoBasketTableCellEditor());
        loadObject(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS.toString(), new NBDestAlgoBasketTableCellEditor());
        // ACCOUNT and ACCT_SHORT use different editor classes.
        loadObject(BasketConstants.ACCOUNT.toString(), new NBAccountBasketTableCellEditor());
        loadObject(BasketConstants.ACCT_SHORT.toString(), new NBAcctShortBasketTableCellEditor());

        // ORDER_SIZE uses the generic editor, while BLOTTER_ORDER_SIZE below has its own
        // NBOrderSizeTableCellEditor.
        loadObject(BasketConstants.ORDER_SIZE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.ORDER_SIDE.toString(), new NBSideComboBoxTableCellEditor());

        loadObject(BasketConstants.PERCENT_SLICED.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.PERCENT_FILLED.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.PERCENT_SENT.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.BLOTTER_ORDER_SIZE.toString(), new NBOrderSizeTableCellEditor());
        // INITIAL_AVE_PRICE and TARGET_PRICE_OFFSET share the price editor class; the extra
        // parentheses around the constructor have no effect.
        loadObject(BasketConstants.INITIAL_AVE_PRICE.toString(), (new NBPriceBasketTableCellEditor()));
        // The target price type editor is constructed with PriceTypeOEBAD's string options, fixed
        // at the moment loadObjects runs.
        loadObject(BasketConstants.TARGET_PRICE_TYPE.toString(), new NBPriceTypeBasketTableCellEditor(PriceTypeOEBAD.getStringOptions()));
        loadObject(BasketConstants.TARGET_PRICE_OFFSET.toString(), (new NBPriceBasketTableCellEditor()));
        // The choices here come from getStringOptions2, not getStringOptions as for the other
        // combo columns.
        loadObject(BasketConstants.TARGET_PRICE_OFFSET_TYPE.toString(), new NBComboBoxBasketTableCellEditor(PriceOffsetTypeOEBAD.getStringOptions2()));
        // PRICING_FORMULA and ORDER_PRICING each have their own editor class.
        loadObject(BasketConstants.PRICING_FORMULA.toString(), new NBPricingFormulaBasketTableCellEditor());
        loadObject(BasketConstants.ORDER_PRICING.toString(), new NBOrderPricingBasketTableCellEditor());
        // INSIDE_MARKET is the only column given the boolean editor.
        loadObject(BasketConstants.INSIDE_MARKET.toString(), new NBooleanBasketTableCellEditor());
        loadObject(BasketConstants.TARGET_QUANTITY.toString(), new NBasketTableCellEditor());
        // ORDER_TYPE, STOP_PRICE and TIF each use a dedicated editor class.
        loadObject(BasketConstants.ORDER_TYPE.toString(), new NBOrderTypeBasketTableCellEditor());
        loadObject(BasketConstants.STOP_PRICE.toString(), new NBStopPriceBasketTableCellEditor());
        loadObject(BasketConstants.TIF.toString(), new NBTIFComboBoxBasketTableCellEditor());
        loadObject(BasketConstants.DOLLAR_FACTOR_PERCENT.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.QUANTITY_FACTOR_PERCENT.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.FILLED_QUANTITY.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.COMPLETED_ORDERS_QUANTITY.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.PENDING_ORDERS_QUANTITY.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.DISPLAY_SIZE.toString(), new NBasketTableCellEditor());
        // REFERENCEID and SUB_ACCOUNT use their own combo-box editor classes rather than the
        // generic combo editor with an option array.
        loadObject(BasketConstants.REFERENCEID.toString(), new NBRefIDComboBoxTableCellEditor());
        loadObject(BasketConstants.MEMO.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.SUB_ACCOUNT.toString(), new NBSubAccountComboBoxTableCellEditor());
        loadObject(BasketConstants.CUSTOMTEXT1.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.CUSTOMTEXT2.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.CUSTOMTEXT3.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.BRKR_INST.toString(), new NBasketTableCellEditor());
        // From OPTION_TYPE through TARGET_SHARES_OVERFILL every column, including the market price
        // columns, uses a separate generic editor instance.
        loadObject(BasketConstants.OPTION_TYPE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.LAST_PRICE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.BID_PRICE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.ASK_PRICE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.MID_PRICE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.LEAVES_QUANTITY.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.ENTRY_PRICE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.ORDER_ID.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.USER_NAME.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.TARGET_ID.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.TARGET_REF_ID.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.TARGET_SHARES_OVERFILL.toString(), new NBasketTableCellEditor());
        // SINGLE_ACTION uses its own combo-box editor class.
        loadObject(BasketConstants.SINGLE_ACTION.toString(), new NBSingleActionCBBasketTableCellEditor());
        // OPTION_POSITION and EQUITY_POSITION both use the generic combo editor, each built from
        // its own OEBAD class's string options.
        loadObject(BasketConstants.OPTION_POSITION.toString(), new NBComboBoxBasketTableCellEditor(OptionPositionOEBAD.getStringOptions()));
        loadObject(BasketConstants.EQUITY_POSITION.toString(), new NBComboBoxBasketTableCellEditor(EquityPositionOEBAD.getStringOptions()));
        // CURRENCY and ID_SOURCE have dedicated editors, while SECURITY_ID uses the generic one.
        loadObject(BasketConstants.CURRENCY.toString(), new NBCurrencyBasketTableCellEditor());
        loadObject(BasketConstants.ID_SOURCE.toString(), new NBIDSourceBasketTableCellEditor());
        loadObject(BasketConstants.SECURITY_ID.toString(), new NBasketTableCellEditor());
        // The two difference columns close the map with generic editor instances.
        loadObject(BasketConstants.BPS_DIFFERENCE.toString(), new NBasketTableCellEditor());
        loadObject(BasketConstants.PRICE_DIFFERENCE.toString(), new NBasketTableCellEditor());
    }
}
