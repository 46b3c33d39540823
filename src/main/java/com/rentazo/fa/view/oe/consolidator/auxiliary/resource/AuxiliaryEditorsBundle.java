/*
 * Resource bundle that registers the auxiliary table cell editors, keyed by strings of the form
 * CONSOLIDATED_FIELD-<id>. loadObjects first stores, under CB_EDITORS, a "~"-joined list of those
 * keys. It then stores, for each configured key, a numeric field ID under key+"FID" and an editor
 * instance under key+EDITOR_STRING. AuxCellEditors reads the list, splits it and fetches both
 * entries for each key. The object table is held in a static field, so every instance of the
 * bundle reads and writes the same table.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.basket.AccountBasketTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.AuxSizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.AuxUserRefEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.ExpireComboBoxEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMCheckBoxCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRAmountCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMREndingSharesTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRPercentTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRSizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.resource.AuxPretradeAlertCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.NoopCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.ShortLocateEditor;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

import javax.swing.JComboBox;

public class AuxiliaryEditorsBundle extends ClassResourceBundle {
    /**
     * Must match the separator that AuxCellEditors passes to ResourceHandler.tokenize, which is
     * the literal "~".
     */
    public final static String DELIMETER = "~";
    /**
     * AuxCellEditors looks this up through the same literal string, so renaming it here alone
     * would stop editors from loading.
     */
    public final static String CB_EDITORS = "dashTwoEditors";

    private static Hashtable<String, Object> objectTable;

    /**
     * Appended to a field key, so QUANTITY + EDITOR_STRING gives
     * CONSOLIDATED_FIELD-65491ValueEditor, which is the name AuxCellEditors builds from the list
     * token.
     */
    public static final String EDITOR_STRING = "ValueEditor";

    //DashTooEditors
    private static final String QUANTITY = "CONSOLIDATED_FIELD-65491";
    /**
     * The number in a key need not equal the FID stored for it; this key is stored with FID 518
     * below.
     */
    private static final String TARGET_STATUS = "CONSOLIDATED_FIELD-36904";
    private static final String SHORT_LOCATE = "CONSOLIDATED_FIELD-384";
    private static final String CHANGE = "CONSOLIDATED_FIELD-65527";
    private static final String CANCEL = "CONSOLIDATED_FIELD-65528";
	private static final String PORTFOLIO = "CONSOLIDATED_FIELD-717";
	private static final String USER_REF_ID = "CONSOLIDATED_FIELD-104";
	private static final String EXPIRE = "CONSOLIDATED_FIELD-31";
    
    private static final String CHECK_BOX = "CONSOLIDATED_FIELD-61728";
    private static final String ENDING_SHARES = "CONSOLIDATED_FIELD-65035";
    private static final String DELTA_SHARES = "CONSOLIDATED_FIELD-65036";
    private static final String ENDING_PERCENT = "CONSOLIDATED_FIELD-65033";
    private static final String ENDING_MKT_VALUE = "CONSOLIDATED_FIELD-65034";
    
	private static final String CHANNEL = "CONSOLIDATED_FIELD-65079";
    
    private static final String PORTFOLIO_TARGET_OPTION = "CONSOLIDATED_FIELD-36944";

    private static final String PRETRADE_ALERT = "CONSOLIDATED_FIELD-65082";

    private static final String ACCOUNT_COMBO = "CONSOLIDATED_FIELD-24";

    private static final String SIZE_SPINNER_1 = "CONSOLIDATED_FIELD-65145";
    private static final String SIZE_SPINNER_2 = "CONSOLIDATED_FIELD-65146";
    private static final String SIZE_SPINNER_3 = "CONSOLIDATED_FIELD-65147";
    private static final String SIZE_SPINNER_4 = "CONSOLIDATED_FIELD-65148";
    private static final String SIZE_SPINNER_5 = "CONSOLIDATED_FIELD-65149";

    private static final String PRICE_SPINNER_1 = "CONSOLIDATED_FIELD-65150";
    private static final String PRICE_SPINNER_2 = "CONSOLIDATED_FIELD-65151";
    private static final String PRICE_SPINNER_3 = "CONSOLIDATED_FIELD-65152";
    private static final String PRICE_SPINNER_4 = "CONSOLIDATED_FIELD-65153";
    private static final String PRICE_SPINNER_5 = "CONSOLIDATED_FIELD-65154";
    private static final String PRICE_SPINNER_6 = "CONSOLIDATED_FIELD-65155";
    private static final String PRICE_SPINNER_7 = "CONSOLIDATED_FIELD-65156";
    private static final String PRICE_SPINNER_8 = "CONSOLIDATED_FIELD-65157";
    private static final String PRICE_SPINNER_9 = "CONSOLIDATED_FIELD-65158";
    private static final String PRICE_SPINNER_10 = "CONSOLIDATED_FIELD-65159";

    /**
     * Returns all of the data for this resource bundle.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> argObjectTable) {
        // Assigns the static table, so this call replaces the data seen through every instance.
        objectTable = argObjectTable;
    }

    @Override
    protected void loadObjects() {
        // The order of this list is the order in which AuxCellEditors reads and logs the entries;
        // a key added here also needs its FID and EDITOR_STRING entries before it gets an editor.
        loadObject(CB_EDITORS,
                EXPIRE + DELIMETER + //
                        QUANTITY + DELIMETER + //
    					TARGET_STATUS + DELIMETER + //
    					SHORT_LOCATE + DELIMETER + //
    					CHANGE + DELIMETER + //
    					CANCEL + DELIMETER + //
    					PORTFOLIO + DELIMETER + //
    					USER_REF_ID+ DELIMETER + //
                        CHECK_BOX + DELIMETER + //
                        ENDING_SHARES + DELIMETER + //
                        DELTA_SHARES + DELIMETER + //
                        ENDING_PERCENT + DELIMETER + //
                        ENDING_MKT_VALUE + DELIMETER + //
                        CHANNEL + DELIMETER + //
                        PORTFOLIO_TARGET_OPTION + DELIMETER + //
                        PRETRADE_ALERT + DELIMETER + //
                        ACCOUNT_COMBO + DELIMETER + //
                        SIZE_SPINNER_1 + DELIMETER + //
                        SIZE_SPINNER_2 + DELIMETER + //
                        SIZE_SPINNER_3 + DELIMETER + //
                        SIZE_SPINNER_4 + DELIMETER + //
                        SIZE_SPINNER_5 + DELIMETER + //
                        PRICE_SPINNER_1 + DELIMETER + //
                        PRICE_SPINNER_2 + DELIMETER + //
                        PRICE_SPINNER_3 + DELIMETER + //
                        PRICE_SPINNER_4 + DELIMETER + //
                        PRICE_SPINNER_5 + DELIMETER + //
                        PRICE_SPINNER_6 + DELIMETER + //
                        PRICE_SPINNER_7 + DELIMETER + //
                        PRICE_SPINNER_8 + DELIMETER + //
                        PRICE_SPINNER_9 + DELIMETER + //
                        PRICE_SPINNER_10);
        //QuantityCell
        loadObject(QUANTITY + "FID", 65491);
        // Each block pairs a FID with one editor instance; that instance is created once per load
        // and is the same object returned to every caller of AuxCellEditors.getCellEditor for this
        // key.
        loadObject(QUANTITY + EDITOR_STRING, new AuxSizeIncrementTableCellEditor());

        //TargetStatusCell
        loadObject(TARGET_STATUS + "FID", 518);
        // Target status is stored under FID 518, so the key number 36904 and the stored FID
        // differ.
        loadObject(TARGET_STATUS + EDITOR_STRING, new NoopCellEditor());

        //ShortLocateCell
        loadObject(SHORT_LOCATE + "FID", 65490);
        // Short locate gets a fresh, empty JComboBox and FID 65490, which again differs from the
        // 384 in its key.
        loadObject(SHORT_LOCATE + EDITOR_STRING, new ShortLocateEditor(new JComboBox<>()));

        //UserRefIDCell
        loadObject(USER_REF_ID + "FID",  104);
        loadObject(USER_REF_ID + EDITOR_STRING, new AuxUserRefEditor());
        
        //CheckBoxCell
        loadObject(CHECK_BOX + "FID", 61728);
        loadObject(CHECK_BOX + EDITOR_STRING, new TMCheckBoxCellEditor());

        //TRRebalanceEndingSharesCell
        loadObject(ENDING_SHARES + "FID", 65035);
        // The rebalance editors from here on receive their own key string; for example,
        // ENDING_SHARES passes CONSOLIDATED_FIELD-65035.
        loadObject(ENDING_SHARES + EDITOR_STRING, new TMREndingSharesTableCellEditor(ENDING_SHARES));

        //TRRebalanceDeltaSharesCell
        loadObject(DELTA_SHARES + "FID", 65036);
        // Delta shares use the size increment editor type, constructed with the DELTA_SHARES key.
        loadObject(DELTA_SHARES + EDITOR_STRING, new TMRSizeIncrementTableCellEditor(DELTA_SHARES));

        //TRRebalanceEndingPercentCell
        loadObject(ENDING_PERCENT + "FID", 65033);
        // Ending percent and ending market value get editors built from their own keys, under FIDs
        // 65033 and 65034.
        loadObject(ENDING_PERCENT + EDITOR_STRING, new TMRPercentTableCellEditor(ENDING_PERCENT));
        //TRRebalanceEndingMktValueCell
        loadObject(ENDING_MKT_VALUE + "FID", 65034);
        loadObject(ENDING_MKT_VALUE + EDITOR_STRING, new TMRAmountCellEditor(ENDING_MKT_VALUE));

        //PreTradeAlert
        loadObject(PRETRADE_ALERT + "FID", 65082);
        // Pretrade alert editor stored with FID 65082, which matches its key number.
        loadObject(PRETRADE_ALERT + EDITOR_STRING, new AuxPretradeAlertCellEditor());

        loadObject(ACCOUNT_COMBO + "FID", 24);
        // Account combo, FID 24, uses the account editor from the basket view package.
        loadObject(ACCOUNT_COMBO + EDITOR_STRING,new AccountBasketTableCellEditor());

		loadObject(EXPIRE + "FID", 31);
		// Expiry editor wraps an OETermComboBox constructed with a null argument; FID 31 matches
		// the EXPIRE key.
		loadObject(EXPIRE + EDITOR_STRING, new ExpireComboBoxEditor(new OETermComboBox(null)));
    }
}
