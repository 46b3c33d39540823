/*
 * Builds static registries of basket table fields once, at class load, from a resource bundle, the
 * FieldIDList symbol fields and the pending order-execution columns, and answers lookups by
 * attribute id or table name. Legacy fields sit in four BasketFieldList buckets indexed by the
 * id's attribute domain; separate new-basket lists hold all, default, import and required fields.
 * The order of the static initializer matters: table definitions resolve their field keys against
 * buckets filled earlier. get can add a symbol field on demand, so bucket 2 can grow after class
 * load.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.PendingFields;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OEBasketFieldList {
    protected static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(OEBasketFieldBundle.class.getName(),
                                                                                                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * The index equals the attribute domain, 0 to 3; initOEFields puts analytics columns at index
     * 3, so the length must cover it.
     */
    private final static BasketFieldList[] legacyFieldListArray = new BasketFieldList[4];
    /**
     * Maps a table id from the allTables resource to its definition.
     */
    private final static Map<String, BasketTableFieldDefinition> legacyTableList = new HashMap<String, BasketTableFieldDefinition>(); // String -> to BasketTableFieldDefinition
    private final static BasketFieldList newBasketAllFields = new BasketFieldList();
    private final static BasketFieldList newBasketDefaultFields = new BasketFieldList();
    private final static BasketFieldList newBasketRequiredFields = new BasketFieldList();
    private final static BasketFieldList newBasketImportFields = new BasketFieldList();

    static {
        // Each bucket must exist before the init methods call put on it.
        for (int i = 0; i < legacyFieldListArray.length; i++) { // initialize the array.
            legacyFieldListArray[i] = new BasketFieldList();
        }

        initSymbolFields(); // get all the symbol fields.
        initOEFields(); // get all the order execution fields.
        initBasketFields(); // get all the actual basket fields.
        initNewBasketFields();
        // initTables resolves table field ids through getBasketTableField, so it must run after
        // every legacy bucket is filled; run earlier, it would drop the entries it cannot find.
        initTables(); // get all the predefined tables.
    }

    private OEBasketFieldList() {
        // The class is used only through its static members; any attempt to instantiate it, even
        // by reflection, throws.
        throw new AssertionError();
    }

    /**
     * Looks in the legacy bucket for the id's domain, then in newBasketAllFields for domain 0. A
     * missing domain 2 id is built from FieldIDList and registered in bucket 2, so later calls
     * find it. Returns null for a null id, an unknown symbol id or any other miss.
     */
    public static BasketTableField get(OEBasketAttributeDataID fieldID) {
        BasketTableField returnFieldID = getBasketTableField(fieldID, true);
        if (returnFieldID == null && fieldID != null) {
            if (fieldID.getAttributeDomain() == 2) { // if we don't have a symbol field, create it
                returnFieldID = putSymbolField(fieldID);
            }
        }
        return returnFieldID;
    }

    public static BasketTableField[] elements(int fieldType) {
        // fieldType indexes the bucket array directly, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException; the result is sorted.
        return legacyFieldListArray[fieldType].elements();
    }

    private static void initBasketFields() {
        /*
       these are fields that are literally in the basket
       they are not attributes that are pulled in.
       these are all basket fields.
       symbol and OE attributes file must be loaded prior to this.
            */
        String fieldIdString = resourceHandler.getResourceString("allFields");

        // The allFields resource is a comma-separated list of field keys; each key prefixes the
        // per-field resource entries read by initBasketTableField.
        String[] fieldIds = ResourceHandler.tokenize(fieldIdString, ",");
        for (String fieldId : fieldIds) {
            BasketTableField field = initBasketTableField(fieldId);
            if (field != null) {
                // Every resource-defined field here goes into bucket 0, whatever domain its FID
                // carries.
                legacyFieldListArray[0].put(field);
            }
        }
    }

    private static BasketTableField initBasketTableField(String fieldId) {
        BasketTableField field = null;
        /*
       Fields for the resource bundle :
       FID -> attribute data id
       Title -> Title of Field.
       ColumnName -> Name of column in table.
        */
        OEBasketAttributeDataID fID = (OEBasketAttributeDataID) resourceHandler.getObject(fieldId + "FID");
        // A key with no FID resource yields null, and the caller skips it.
        if (fID != null) {
            String title = resourceHandler.getResourceString(fieldId + "Title");
            String columnName = resourceHandler.getResourceString(fieldId + "ColumnName");
            OEBasketAttributeData oeBAD = (OEBasketAttributeData) resourceHandler.getObject(fieldId + "AData");
            OEBADValidator validator = (OEBADValidator) resourceHandler.getObject(fieldId + "Validator");
            // The key suffix is spelled OEMessageVaue and must match the bundle exactly as
            // written.
            Integer oeMessageID = (Integer) resourceHandler.getObject(fieldId + "OEMessageVaue");

            field = new BasketTableField(fieldId, fID, title, oeBAD);
            if (columnName != null) {
                field.setColumnName(columnName);
            }
            field.setValidator(validator);
            field.setOEMessageID(oeMessageID);
        }
        return field;
    }

    private static void initSymbolFields() {
        // Four FieldIDList groups are merged into bucket 2. A FieldID present in more than one
        // group is put again: the lookup entry is replaced, but the bucket's ordered list gains
        // another entry.
        FieldID[] defaultSymbolFields = FieldIDList.elements(0);
        FieldID[] filterSymbolFields = FieldIDList.elements(1);
        FieldID[] customSymbolFields = FieldIDList.elements(2);
        FieldID[] customerSymbolFields = FieldIDList.elements(4);
        initSymbolFields(defaultSymbolFields);
        initSymbolFields(filterSymbolFields);
        initSymbolFields(customSymbolFields);
        initSymbolFields(customerSymbolFields);
    }

    private static void initSymbolFields(FieldID[] symbolFields) {
        for (FieldID fieldId : symbolFields) {
            putSymbolField(fieldId);
        }
    }

    private static BasketTableField putSymbolField(OEBasketAttributeDataID fieldID) {
        BasketTableField returnField = null;
        // The type id is looked up as a FieldIDList id; when FieldIDList has no such field, the
        // method returns null and registers nothing.
        FieldID symbolFieldID = FieldIDList.get(fieldID.getTypeID());
        if (symbolFieldID != null) {
            returnField = putSymbolField(symbolFieldID);
        }
        return returnField;
    }

    private static BasketTableField putSymbolField(FieldID fieldID) {
        // A fresh domain 2 id is built from the FieldID, so the stored key matches get lookups
        // that use domain 2 and the same type id.
        OEBasketAttributeDataID fID = new OEBasketAttributeDataID(2, fieldID.getID());
        OEBasketSymbolDataAD attributeData = new OEBasketSymbolDataAD(fID);
        BasketTableField basketTableField = new BasketTableField(fieldID.getStringID(),
                                                                 fID,
                                                                 fieldID.getTitle(),
                                                                 attributeData);
        legacyFieldListArray[2].put(basketTableField);
        return basketTableField;
    }

    private static void initOEFields() {
        OELogViewItem[] fieldIDs = PendingFields.allColumnfieldIDs;
        for (OELogViewItem fieldId : fieldIDs) {
            // The column's type array; its first element becomes the primary type id and the field
            // key.
            int[] oeFieldType = fieldId.getAllTypes();
            int attributeDomain = 1;
            if (fieldId instanceof AnalyticsLogViewItem) {
                // Analytics columns take domain 3 and all others domain 1, and each is stored in
                // the bucket with that index.
                attributeDomain = 3;
            }
            OEBasketAttributeDataID fID = new OEBasketAttributeDataID(attributeDomain, fieldId.getAllTypes());

            OEFieldOEBAD attributeData = null;
            // equals compares only domain and first type, so any column that matches
            // LEAVES_QUANTITY on those two gets specialised attribute data built from the constant
            // rather than from fID.
            if (fID.equals(BasketConstants.LEAVES_QUANTITY)) {
                attributeData = new LeavesQuantityOEBAD(BasketConstants.LEAVES_QUANTITY);
            } else {
                attributeData = new OEFieldOEBAD(fID);
            }

            // For example, a column whose types start with 38 gets the key "38".
            BasketTableField basketTableField = new BasketTableField(Integer.toString(oeFieldType[0]),
                                                                     fID,
                                                                     fieldId.getDisplayName(),
                                                                     attributeData);
            legacyFieldListArray[attributeDomain].put(basketTableField);
        }
    }

    private static void initTables() {
        String tables = resourceHandler.getResourceString("allTables");
        String[] tablesArray = ResourceHandler.tokenize(tables, ",");
        for (String item : tablesArray) {
            BasketTableFieldDefinition basketTableFieldDefinition = new BasketTableFieldDefinition();
            // The definition is registered before its lists are read, so a table whose keys
            // resolve to nothing still exists, with empty lists.
            legacyTableList.put(item, basketTableFieldDefinition);
            BasketFieldList tableFieldList = readTableFields(item);
            basketTableFieldDefinition.setTableFields(tableFieldList);
            BasketFieldList requiredTableFieldList = readRequiredTableFields(item);
            basketTableFieldDefinition.setRequiredFields(requiredTableFieldList);
        }


    }

    private static BasketFieldList readTableFields(String tableID) {
        BasketFieldList tableFieldList = new BasketFieldList();
        // The table id itself is the resource key for that table's comma-separated field keys.
        String fieldIDs = resourceHandler.getResourceString(tableID);
        String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, ",");
        for (String item : fieldIDArray) {
            OEBasketAttributeDataID fID = (OEBasketAttributeDataID) resourceHandler.getObject(item + "FID");
            if (fID != null) {
                // Only legacy buckets are searched, so fields defined only in newBasketAllFields
                // are left out of table lists.
                BasketTableField tableField = getBasketTableField(fID, false);
                if (tableField != null) {
                    tableFieldList.put(tableField);
                }
            }
        }
        return tableFieldList;
    }

    private static BasketTableField getBasketTableField(OEBasketAttributeDataID fID, boolean checkNewBasketToo) {
        BasketTableField returnField = null;
        if (fID != null) {
            int attributeDomain = fID.getAttributeDomain();
            // Domains outside 0 to 3 return null instead of indexing past the array.
            if (attributeDomain >= 0 && attributeDomain < legacyFieldListArray.length) {
                returnField = legacyFieldListArray[attributeDomain].get(fID);
                if (returnField == null && checkNewBasketToo) {
                    // The new-basket fallback is tried only for domain 0 ids and only when the
                    // caller asks for it; get asks, table reading does not.
                    if (attributeDomain == 0) {
                        returnField = newBasketAllFields.get(fID);
                    }
                }
            }
        }
        return returnField;
    }

    private static BasketFieldList readRequiredTableFields(String tableID) {
        BasketFieldList tableFieldList = new BasketFieldList();
        // Required fields come from the table id plus the suffix tableRequiredFields; table T1
        // reads the key T1tableRequiredFields.
        String fieldIDs = resourceHandler.getResourceString(tableID + "tableRequiredFields");
        String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, ",");
        for (String item : fieldIDArray) {
            OEBasketAttributeDataID fID = (OEBasketAttributeDataID) resourceHandler.getObject(item + "FID");
            if (fID != null) {
                BasketTableField tableField = getBasketTableField(fID, false);
                if (tableField != null) {
                    tableFieldList.put(tableField);
                }
            }
        }
        return tableFieldList;
    }

    public static BasketTableField[] elements() {
        // Buckets are merged in hash-table order and then sorted with Util.sortArray, so the
        // result order comes from that sort, not from insertion.
        List<BasketTableField> allFields = new ArrayList<BasketTableField>();
        for (BasketFieldList basketFieldList : legacyFieldListArray) {
            basketFieldList.appendElements(allFields);
        }
        BasketTableField[] fields = new BasketTableField[allFields.size()];
        allFields.toArray(fields);
        Util.sortArray(fields);
        return fields;
    }

    public static BasketTableField[] getTableFields(String tableID) {
        // Returns null for an unknown table id; a known table returns its fields in the order
        // their keys appear in the resource.
        BasketTableField[] fieldList = null;
        BasketTableFieldDefinition basketTableFieldDefinition = legacyTableList.get(tableID);
        if (basketTableFieldDefinition != null) {
            BasketFieldList basketFieldList = basketTableFieldDefinition.getTableFields();
            if (basketFieldList != null) {
                fieldList = basketFieldList.orderedFields();
            }
        }
        return fieldList;
    }


    public static BasketTableField[] getRequiredTableFields(String tableID) {
        BasketTableField[] fieldList = null;
        BasketTableFieldDefinition basketTableFieldDefinition = legacyTableList.get(tableID);
        if (basketTableFieldDefinition != null) {
            BasketFieldList basketFieldList = basketTableFieldDefinition.getRequiredFields();
            if (basketFieldList != null) {
                fieldList = basketFieldList.orderedFields();
            }
        }
        return fieldList;
    }

    protected static void initNewBasketFields() {
        /**
         * all basket fields which are valid at all !
         */
        String fieldIdString = resourceHandler.getResourceString("newBasketAllFields");
        // Each of the four lists below is read the same way; a key that appears in several
        // resources yields a separate BasketTableField object for each list.
        String[] fieldIds = ResourceHandler.tokenize(fieldIdString, ",");
        for (String fieldId : fieldIds) {
            BasketTableField field = initBasketTableFieldNew(fieldId);
            if (field != null) {
                newBasketAllFields.put(field);
            }
        }

        /**
         * default (predefined) fields for basket i.e. these are visible in basket by default
         */
        fieldIdString = resourceHandler.getResourceString("newBasketDefaultFields");
        fieldIds = ResourceHandler.tokenize(fieldIdString, ",");
        for (String fieldId : fieldIds) {
            BasketTableField field = initBasketTableFieldNew(fieldId);
            if (field != null) {
                newBasketDefaultFields.put(field);
            }
        }

        /**
         * all fields for import
         */
        fieldIdString = resourceHandler.getResourceString("newBasketImportFields");
        fieldIds = ResourceHandler.tokenize(fieldIdString, ",");
        for (String fieldId : fieldIds) {
            BasketTableField field = initBasketTableFieldNew(fieldId);
            if (field != null) {
                newBasketImportFields.put(field);
            }
        }


        /**
         * required fields
         */
        fieldIdString = resourceHandler.getResourceString("newBasketRequiredFields");
        fieldIds = ResourceHandler.tokenize(fieldIdString, ",");
        for (String fieldId : fieldIds) {
            BasketTableField field = initBasketTableFieldNew(fieldId);
            if (field != null) {
                newBasketRequiredFields.put(field);
            }
        }

    }

    private static BasketTableField initBasketTableFieldNew(String fieldId) {
        BasketTableField field = null;
        /*
       Fields for the resource bundle :
       FID -> attribute data id
       Title -> Title of Field.
       ColumnName -> Name of column in table.
       only loads symbol fields and basket fields
        */
        OEBasketAttributeDataID fID = (OEBasketAttributeDataID) resourceHandler.getObject(fieldId + "FID");
        // Only FIDs with domain 2 or domain 0 produce a field; any other domain returns null and
        // the key is skipped.
        if (fID != null) {
            if (fID.getAttributeDomain() == 2) {
                // Symbol fields are rebuilt from FieldIDList as in putSymbolField, but they are
                // not added to bucket 2.
                FieldID symbolFieldID = FieldIDList.get(fID.getTypeID());
                if (symbolFieldID != null) {
                    OEBasketAttributeDataID symbolAttrID = new OEBasketAttributeDataID(2,
                                                                                       symbolFieldID.getID());
                    OEBasketSymbolDataAD attributeData = new OEBasketSymbolDataAD(symbolAttrID);
                    field = new BasketTableField(symbolFieldID.getStringID(),
                                                 symbolAttrID,
                                                 symbolFieldID.getTitle(),
                                                 attributeData);
                }
            } else if (fID.getAttributeDomain() == 0) {
                String title = resourceHandler.getResourceString(fieldId + "Title");
                String columnName = resourceHandler.getResourceString(fieldId + "ColumnName");
                OEBasketAttributeData oeBAD = (OEBasketAttributeData) resourceHandler.getObject(fieldId + "AData");
                OEBADValidator validator = (OEBADValidator) resourceHandler.getObject(fieldId + "Validator");
                Integer oeMessageID = (Integer) resourceHandler.getObject(fieldId + "OEMessageVaue");

                field = new BasketTableField(fieldId, fID, title, oeBAD);
                if (columnName != null) {
                    field.setColumnName(columnName);
                }
                field.setValidator(validator);
                field.setOEMessageID(oeMessageID);
            }
        }
        return field;
    }

    public static BasketTableField[] elementsPlus() {
        List<BasketTableField> allFields = new ArrayList<BasketTableField>();
        // Only newBasketAllFields is included; the legacy buckets are not.
        newBasketAllFields.appendElements(allFields);
        BasketTableField[] fields = new BasketTableField[allFields.size()];
        allFields.toArray(fields);
        Util.sortArray(fields);
        return fields;
    }

    public static BasketTableField[] getNewBasketAllFields() {
        // Insertion order, that is, the order of keys in the newBasketAllFields resource,
        // unsorted.
        return newBasketAllFields.orderedFields();
    }

    public static BasketTableField[] getNewBasketDefaultFields() {
        return newBasketDefaultFields.orderedFields();
    }

    public static BasketTableField[] getNewBasketImportFields() {
        return newBasketImportFields.orderedFields();
    }

    public static BasketTableField[] getNewBasketRequiredFields() {
        return newBasketRequiredFields.orderedFields();
    }

    private static class BasketTableFieldDefinition { // container for the tables list (by table name)
        /**
         * Fields read from the resource key equal to the table id.
         */
        protected BasketFieldList tableFields;
        /**
         * Fields read from the table id plus tableRequiredFields.
         */
        protected BasketFieldList requiredFields;

        public BasketTableFieldDefinition() {
        }

        public BasketFieldList getRequiredFields() {
            return requiredFields;
        }

        public void setRequiredFields(BasketFieldList requiredFields) {
            this.requiredFields = requiredFields;
        }

        public BasketFieldList getTableFields() {
            return tableFields;
        }

        public void setTableFields(BasketFieldList tableFields) {
            this.tableFields = tableFields;
        }
    }

    /**
     * Keeps three views of the same fields in step: lookup by id, lookup by upper-cased title, and
     * an insertion-ordered list.
     */
    private static class BasketFieldList { // list object to ease fieldID and title look ups
        private final Hashtable<OEBasketAttributeDataID, BasketTableField> fieldLookupTable = new Hashtable<OEBasketAttributeDataID, BasketTableField>(); // FieldID, fields
        private final Map<String, BasketTableField> upperCaseTitleTable = new Hashtable<String, BasketTableField>(); // all titles converted to uppercase, fields.
        private final List<BasketTableField> fields = new ArrayList<BasketTableField>(); // all the fields in insertion order.

        public BasketFieldList() {
        }

        public void put(BasketTableField field) {
            // Each put appends to the list, while the two maps replace any entry with the same id
            // or title, so repeated puts leave the list longer than the maps.
            fields.add(field);
            fieldLookupTable.put(field.getID(), field);
            // Titles are upper-cased with the default locale; a null title throws
            // NullPointerException here, after the field is already in the list and the id table.
            upperCaseTitleTable.put(field.getTitle().toUpperCase(), field);
        }

        public BasketTableField get(OEBasketAttributeDataID fieldID) {
            return fieldLookupTable.get(fieldID);
        }

        public void remove(BasketTableField field) {
            fieldLookupTable.remove(field.getID());
            upperCaseTitleTable.remove(field.getTitle().toUpperCase());
        }

        public String[] titles() {
            List<String> returnTitles = new ArrayList<String>();
            // Titles come from the id table, so each id contributes one title; they are then
            // sorted with Util.sortStringArray.
            Enumeration<?> enumeration = fieldLookupTable.elements();
            while (enumeration.hasMoreElements()) {
                BasketTableField fID = (BasketTableField) enumeration.nextElement();
                returnTitles.add(fID.getTitle());
            }
            String[] returnTitlesArray = new String[returnTitles.size()];
            returnTitles.toArray(returnTitlesArray);
            Util.sortStringArray(returnTitlesArray, true);
            return returnTitlesArray;
        }

        public BasketTableField[] elements() {
            List<BasketTableField> fieldList = new ArrayList<BasketTableField>();
            Enumeration<?> enumeration = fieldLookupTable.elements();
            while (enumeration.hasMoreElements()) {
                BasketTableField field = (BasketTableField) enumeration.nextElement();
                fieldList.add(field);
            }
            BasketTableField[] fields = new BasketTableField[fieldList.size()];
            fieldList.toArray(fields);
            Util.sortArray(fields);
            return fields;
        }

        public void appendElements(List<BasketTableField> fieldList) {
            // Appends in hash-table order without sorting; callers sort the combined list.
            Enumeration<?> enumeration = fieldLookupTable.elements();
            while (enumeration.hasMoreElements()) {
                BasketTableField field = (BasketTableField) enumeration.nextElement();
                fieldList.add(field);
            }
        }

        public BasketTableField[] orderedFields() {
            // Returns a new array on each call, so callers can change it without affecting the
            // list.
            BasketTableField[] retFields =  new BasketTableField[fields.size()];
            fields.toArray(retFields);
            return retFields;
        }
    }
}
