/*
 * Registers table cell renderers for consolidated order fields in a keyed resource bundle.
 * loadObjects stores one "~"-joined list of field keys under CB_RENDERERS. setObjectTable installs
 * the table and then adds two entries for six of those keys: the numeric field ID under key +
 * "FID" and a renderer under key + "CustomRenderer". A reader can split the list on "~" and look
 * up both suffixed keys for each field, getting null where no entry was added.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.TMCheckBoxCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.TMDeltaSharesCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.TMEndingSharesCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.TMRTargetSideCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMPretradeAlertCellRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class AuxiliaryRenderersBundle extends ClassResourceBundle
{
    /**
     * Static, so every instance of this bundle shares one table, and the last setObjectTable call
     * replaces it for all of them.
     */
    protected static Hashtable < String, Object > objectTable;

    /**
     * Key of the "~"-joined list of field keys that have renderers.
     */
    public static String CB_RENDERERS = "dashTwoRenderers";
    public static String DELIMETER= "~";
    public static String RENDERER = "CustomRenderer";

    public static String PRETRADE_ALERT = "CONSOLIDATED_FIELD-65082";
    public static String CHECK_BOX = "CONSOLIDATED_FIELD-61728";
    public static String DELTA_SHARES = "CONSOLIDATED_FIELD-65036";
    public static String TARGET_SIDE = "CONSOLIDATED_FIELD-61738";
    public static String ENDING_SHARES = "CONSOLIDATED_FIELD-65035";
    public static String SIDE = "CONSOLIDATED_FIELD-26";
    public static String TARGET_STATUS = "CONSOLIDATED_FIELD-36904";
    public static String ORDER_QUANTITY = "CONSOLIDATED_FIELD-65491";
    public static String TARGET_ACCEPT = "CONSOLIDATED_FIELD-65049";
    public static String TARGET_CANCEL = "CONSOLIDATED_FIELD-65056";
    public static String TARGET_MODIFY = "CONSOLIDATED_FIELD-65127";
    public static String CHANNEL = "CONSOLIDATED_FIELD-65079";
    public static String EXPIRE = "CONSOLIDATED_FIELD-31";
    public static String FID = "FID";
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    protected void loadObjects()
    {
        // The stored value is seven keys in this order: delta shares, target side, ending shares,
        // check box, channel, pretrade alert and expire, so it begins
        // "CONSOLIDATED_FIELD-65036~CONSOLIDATED_FIELD-61738~".
        loadObject(CB_RENDERERS, DELTA_SHARES + DELIMETER + TARGET_SIDE +
                DELIMETER + ENDING_SHARES + DELIMETER + CHECK_BOX + DELIMETER + CHANNEL + DELIMETER + PRETRADE_ALERT+
        DELIMETER + EXPIRE);
    }

    @Override
    public void setObjectTable(Hashtable< String, Object > oObjectTable)
    {
        objectTable = oObjectTable;

        // Keys are plain concatenations. For example, "CONSOLIDATED_FIELD-61728FID" maps to 61728,
        // and "CONSOLIDATED_FIELD-61728CustomRenderer" maps to a new check box renderer.
        loadObject(CHECK_BOX+FID, 61728);
        loadObject(CHECK_BOX+RENDERER,new TMCheckBoxCellRenderer());

        loadObject(DELTA_SHARES+FID, 65036);
        // Delta shares, ending shares and target side reuse a static renderer from their renderer
        // class, while check box, pretrade alert and expire get a new instance on each
        // setObjectTable call.
        loadObject(DELTA_SHARES+RENDERER, TMDeltaSharesCellRenderer.deltaSharesRenderer);

        loadObject(ENDING_SHARES+FID, 65035);
        loadObject(ENDING_SHARES+RENDERER, TMEndingSharesCellRenderer.tTypeSharesRenderer);

        loadObject(TARGET_SIDE+FID, 61738);
        loadObject(TARGET_SIDE+RENDERER, TMRTargetSideCellRenderer.tmr_targetSideRenderer);

        loadObject(PRETRADE_ALERT+FID, 65082);
        loadObject(PRETRADE_ALERT+RENDERER, new TMPretradeAlertCellRenderer());

        loadObject(EXPIRE+FID, 31);
        loadObject(EXPIRE+RENDERER, new ExpireComboBoxRenderer());
    }


}
