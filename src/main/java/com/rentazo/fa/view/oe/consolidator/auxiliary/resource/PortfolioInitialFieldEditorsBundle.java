/*
 * Defines the editors for eight consolidated fields of the portfolio initial table. loadObjects
 * stores a "~"-joined list of the field keys under "dashTwoEditors". For each key it also stores a
 * numeric field ID under key + "FID" and a new editor under key + "ValueEditor". PICellEditorList
 * reads these entries. Unlike AuxiliaryRenderersBundle, all entries are added in loadObjects, and
 * setObjectTable only keeps the table.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.ExpireComboBoxEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.PISymbolTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMCheckBoxCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRPercentTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TMRSizeIncrementTableCellEditor;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class PortfolioInitialFieldEditorsBundle extends ClassResourceBundle
{
    /**
     * Static, so all instances of this bundle share the table last passed to setObjectTable.
     */
    protected static Hashtable < String, Object > objectTable;

    public static String SYMBOL = "CONSOLIDATED_FIELD-19";
    public static String QUANTITY = "CONSOLIDATED_FIELD-65032";
    public static String CHECK_BOX = "CONSOLIDATED_FIELD-61728";
    public static String ENDING_SHARES = "CONSOLIDATED_FIELD-65035";
    public static String DELTA_SHARES = "CONSOLIDATED_FIELD-65036";
    public static String INITIAL_ALLOC_PERCENT = "CONSOLIDATED_FIELD-65030";
    public static String ENDING_PERCENT = "CONSOLIDATED_FIELD-65033";
    public static String EXPIRE = "CONSOLIDATED_FIELD-31";

    public static String DELIMETER = "~";
    public static String CB_EDITORS = "dashTwoEditors";
    /**
     * PICellEditorList appends this suffix to each listed key to find the editor, so changing it
     * changes which entries are found.
     */
    public static final String EDITOR_STRING = "ValueEditor";

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable< String, Object > oObjectTable)
    {
        objectTable = oObjectTable;
    }

    @Override
    protected void loadObjects()
    {
        // Lists eight keys, and PICellEditorList registers their editors in this order: symbol,
        // quantity, check box, expire, ending shares, delta shares, initial allocation percent and
        // ending percent.
        loadObject(CB_EDITORS, SYMBOL + DELIMETER + QUANTITY +
                DELIMETER + CHECK_BOX + DELIMETER + EXPIRE + DELIMETER + ENDING_SHARES +

                DELIMETER + DELTA_SHARES + DELIMETER + INITIAL_ALLOC_PERCENT + DELIMETER + ENDING_PERCENT);
        loadObject(SYMBOL+"FID", 19);
        // The symbol editor gets its key string and resolves that key to a field ID in its own
        // constructor.
        loadObject(SYMBOL+EDITOR_STRING, new PISymbolTableCellEditor(SYMBOL));

        // The ID stored here is 65491, the same number AuxiliaryRenderersBundle uses for
        // ORDER_QUANTITY.
        loadObject(QUANTITY+"FID", 65491);
        loadObject(QUANTITY+EDITOR_STRING,new TMRSizeIncrementTableCellEditor(QUANTITY));

        loadObject(CHECK_BOX+"FID", 61728);
        loadObject(CHECK_BOX+EDITOR_STRING,new TMCheckBoxCellEditor());

        loadObject(EXPIRE+"FID", 31);
        // Building ExpireComboBoxEditor reads a feature flag from UserData.getMasterUser(), so the
        // master user must be available when this bundle loads its objects.
        loadObject(EXPIRE+EDITOR_STRING,new ExpireComboBoxEditor (new OETermComboBox(null)));

        loadObject(ENDING_SHARES+"FID", 65035);
        loadObject(ENDING_SHARES+EDITOR_STRING,new TMRSizeIncrementTableCellEditor(ENDING_SHARES));

        loadObject(DELTA_SHARES+"FID", 65036);
        loadObject(DELTA_SHARES+EDITOR_STRING,new TMRSizeIncrementTableCellEditor(DELTA_SHARES));

        loadObject(INITIAL_ALLOC_PERCENT+"FID", 65030);
        // The size-increment and percent editors are built with their own field key, so each
        // editor instance is tied to a single field.
        loadObject(INITIAL_ALLOC_PERCENT+EDITOR_STRING, new TMRPercentTableCellEditor(INITIAL_ALLOC_PERCENT));

        loadObject(ENDING_PERCENT+"FID", 65033);
        loadObject(ENDING_PERCENT+EDITOR_STRING, new TMRPercentTableCellEditor(ENDING_PERCENT));

    }

}
