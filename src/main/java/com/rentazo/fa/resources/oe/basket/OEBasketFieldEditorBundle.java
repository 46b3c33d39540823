/*
 * Builds one cell editor per editable basket column and stores it under the text of that column's
 * BasketConstants toString, so a lookup must use that same text. The plain BasketTableCellEditor
 * serves the quantity, percent and free-text columns. Combo box editors receive their option lists
 * from the matching OEBAD class's getStringOptions, read once when loadObjects runs. The remaining
 * columns get dedicated editor classes, such as the symbol, account, destination, currency and
 * security editors. Like the other bundles, this class keeps its entries in a static table shared
 * by all instances, and here loadObjects is public rather than protected, a widening that Java
 * allows for an override.
 */
package com.rentazo.fa.resources.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.EquityPositionOEBAD;
import com.rentazo.fa.data.oe.basket.OptionPositionOEBAD;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.OrderTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.basket.SideOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.view.oe.basket.AccountBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.AcctShortBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.BasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.BooleanBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.BrokerStrategyComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.ComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.CurrencyBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.DestComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.IDSourceBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.PriceBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.PriceTypeBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.SecurityBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.SingleActionCBBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.SlicingStrategyTableCellEditor;
import com.rentazo.fa.view.oe.basket.SymbolBasketTableCellEditor;
import com.rentazo.fa.view.oe.basket.TIFComboBoxBasketTableCellEditor;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Maps each edited basket column, keyed by the text of its BasketConstants value, to the table
 * cell editor used for it. A column with no entry keeps the table's default editor. Attribute
 * domain 2 (quote fields) is never editable in the basket tables, so none of its columns is here.
 */
public class OEBasketFieldEditorBundle extends ClassResourceBundle {

    /**
     * Static, so every instance sees the same editor map, and setObjectTable replaces it for all
     * of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEBasketFieldEditorBundle.objectTable = objectTable;
    }

    /**
     * The column model makes each column its own editor of the same class, and copies only the
     * options of a combo box editor onto it, so a combo editor's options are given here.
     */
    @Override
    public void loadObjects() {
        // The symbol column has its own editor class; quantity, on the next line, and most later
        // columns share the plain editor.
        loadObject(BasketConstants.SYMBOL.toString(), new SymbolBasketTableCellEditor());
        loadObject(BasketConstants.INITIAL_QUANTITY.toString(), new BasketTableCellEditor());
        // The side options are read from SideOEBAD when this line runs and handed to the combo
        // editor's constructor.
        loadObject(BasketConstants.SIDE.toString(), new ComboBoxBasketTableCellEditor(SideOEBAD.getStringOptions()));
        // The destination, broker strategy, account and short account editors are built with no
        // option list here, so their choices do not come from this bundle.
        loadObject(BasketConstants.DESTINATION.toString(), new DestComboBoxBasketTableCellEditor());
        loadObject(BasketConstants.BROKER_STRATEGY.toString(), new BrokerStrategyComboBoxBasketTableCellEditor());
        loadObject(BasketConstants.ACCOUNT.toString(), new AccountBasketTableCellEditor());
        loadObject(BasketConstants.ACCT_SHORT.toString(), new AcctShortBasketTableCellEditor());

        loadObject(BasketConstants.ORDER_SIZE.toString(), new BasketTableCellEditor());
        // Order side takes its options from OrderSideOEBAD, separate from the SideOEBAD list used
        // by the SIDE column above.
        loadObject(BasketConstants.ORDER_SIDE.toString(), new ComboBoxBasketTableCellEditor(OrderSideOEBAD.getStringOptions()));

        // The percent, sent and blotter size columns use the plain editor, while the average price
        // on the next lines and the other price columns use PriceBasketTableCellEditor.
        loadObject(BasketConstants.PERCENT_SLICED.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.PERCENT_FILLED.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.PERCENT_SENT.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.BLOTTER_ORDER_SIZE.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.INITIAL_AVE_PRICE.toString(), new PriceBasketTableCellEditor());
        // Price type has its own editor class, but like the combo editors it is still handed an
        // option list, here from PriceTypeOEBAD.
        loadObject(BasketConstants.TARGET_PRICE_TYPE.toString(), new PriceTypeBasketTableCellEditor(PriceTypeOEBAD.getStringOptions()));
        loadObject(BasketConstants.TARGET_PRICE_OFFSET.toString(), new PriceBasketTableCellEditor());
        // The offset type is a combo editor over PriceOffsetTypeOEBAD's options, next to the price
        // editor that holds the offset value itself.
        loadObject(BasketConstants.TARGET_PRICE_OFFSET_TYPE.toString(), new ComboBoxBasketTableCellEditor(PriceOffsetTypeOEBAD.getStringOptions()));
        // The inside market column pairs with BooleanBasketTableCellRenderer, which draws the same
        // column in OEBasketFieldRendererBundle.
        loadObject(BasketConstants.INSIDE_MARKET.toString(), new BooleanBasketTableCellEditor());
        loadObject(BasketConstants.TARGET_QUANTITY.toString(), new BasketTableCellEditor());
        // Order type choices come from OrderTypeOEBAD at load time.
        loadObject(BasketConstants.ORDER_TYPE.toString(), new ComboBoxBasketTableCellEditor(OrderTypeOEBAD.getStringOptions()));
        loadObject(BasketConstants.STOP_PRICE.toString(), new PriceBasketTableCellEditor());
        // The destination's own expire list replaces these when the entry has a destination.
        loadObject(BasketConstants.TIF.toString(), new TIFComboBoxBasketTableCellEditor(TifOEBAD.getStringOptions()));
        loadObject(BasketConstants.DOLLAR_FACTOR_PERCENT.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.QUANTITY_FACTOR_PERCENT.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.FILLED_QUANTITY.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.COMPLETED_ORDERS_QUANTITY.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.PENDING_ORDERS_QUANTITY.toString(), new BasketTableCellEditor());
        // The slicing strategy column has a dedicated editor class that takes no option list here.
        loadObject(BasketConstants.SLICING_STRATEGY.toString(), new SlicingStrategyTableCellEditor());
        loadObject(BasketConstants.DISPLAY_SIZE.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.REFERENCEID.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.MEMO.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.SUB_ACCOUNT.toString(), new BasketTableCellEditor());
        // The three custom text columns, like memo, reference id and sub account around them, use
        // the plain editor.
        loadObject(BasketConstants.CUSTOMTEXT1.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.CUSTOMTEXT2.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.CUSTOMTEXT3.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.BRKR_INST.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.OPTION_TYPE.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.LEAVES_QUANTITY.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.ENTRY_PRICE.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.ORDER_ID.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.USER_NAME.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.TARGET_ID.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.TARGET_REF_ID.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.TARGET_SHARES_OVERFILL.toString(), new BasketTableCellEditor());
        // The single action column has its own editor class, SingleActionCBBasketTableCellEditor.
        loadObject(BasketConstants.SINGLE_ACTION.toString(), new SingleActionCBBasketTableCellEditor());
        // The option position and equity position columns are combo editors over their own OEBAD
        // option lists.
        loadObject(BasketConstants.OPTION_POSITION.toString(), new ComboBoxBasketTableCellEditor(OptionPositionOEBAD.getStringOptions()));
        loadObject(BasketConstants.EQUITY_POSITION.toString(), new ComboBoxBasketTableCellEditor(EquityPositionOEBAD.getStringOptions()));
        // Currency, id source and security id each have a dedicated editor class that is built
        // with no arguments.
        loadObject(BasketConstants.CURRENCY.toString(), new CurrencyBasketTableCellEditor());
        loadObject(BasketConstants.ID_SOURCE.toString(), new IDSourceBasketTableCellEditor());
        loadObject(BasketConstants.SECURITY_ID.toString(), new SecurityBasketTableCellEditor());
        // BPS_DIFFERENCE and PRICE_DIFFERENCE close the list with the plain editor.
        loadObject(BasketConstants.BPS_DIFFERENCE.toString(), new BasketTableCellEditor());
        loadObject(BasketConstants.PRICE_DIFFERENCE.toString(), new BasketTableCellEditor());
    }
}
