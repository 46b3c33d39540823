/*
 * Describes the columns of a tree table built from a view's fields. It keeps three field lists:
 * the selected fields shown as columns, every field of the view, and the frozen fields. Each
 * selected or view field gets a header object. Construction copies the inputs into immutable lists
 * and insertion-ordered header maps, then builds the Glazed Lists write format, then picks the
 * tree column. The write format reads and writes node cells and decides which cells can be edited.
 * Static factories choose which field lists to pass in. cleanup releases every header that was
 * created.
 */
package com.rentazo.fa.view.tm.table.tree;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.EditableTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.resources.ResourceHandler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

public class TreeTableFormat {

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * DASH_NONE is the "none" text wrapped in dashes; validateDestination compares it ignoring
     * case and turns it back into the plain NONE text.
     */
    private static final String NONE = STRINGS.getString("CB_Destination_None");
    private static final String DASH_NONE = "-" + NONE + "-";

    /**
     * Fields looked up once when the class loads. Editing the user ref field sends a modify
     * request, and editing the destination field clears settings first.
     */
    private static final TMField USER_REF_FID = TMFields.getFieldByIntegerKey(104);
    private static final TMField DESTINATION_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    private static final TMField BROKER_STRATEGY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");

    /**
     * Package-private because the tree column is chosen from these: the rollup field wins over the
     * symbol field.
     */
    static final TMField SYMBOL_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
    static final TMField ROLLUP_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65175");

    private final ImmutableList<TMField> selectedFields;
    /**
     * Keys follow the order of selectedFields, so iterating the headers walks the columns in
     * model-index order.
     */
    private final ImmutableMap<TMField, TMFieldHeader> selectedFieldHeaderMap;

    private final ImmutableList<TMField> allFields;
    private final ImmutableMap<TMField, TMFieldHeader> allFieldHeaderMap;

    private final ImmutableList<TMField> freezeFields;

    private final GlazedListsWriteFormat glWriteFormat;

    /**
     * Model index of the tree column among the selected fields, or -1 when no selected field
     * qualifies.
     */
    private final int treeIndex;

    /**
     * No frozen fields, so the write format's column offsets equal the model columns.
     */
    TreeTableFormat(Collection<TMField> selectedFields, Collection<TMField> allFields) {
        this(ImmutableList.of(), selectedFields, allFields);
    }

    TreeTableFormat(Collection<TMField> freezeFields,
                    Collection<TMField> selectedFields,
                    Collection<TMField> allFields) {

        // Assignment order matters: the write format reads selectedFields and allFields, and the
        // tree index is computed last because it iterates selectedFieldHeaderMap.
        this.selectedFields = ImmutableList.copyOf(selectedFields);

        LinkedHashMap<TMField, TMFieldHeader> selectedBuilder = Maps.newLinkedHashMap();
        for (TMField fid : this.selectedFields) {
            // A field listed twice keeps one header, because put overwrites. Header positions
            // would then no longer match list indices.
            selectedBuilder.put(fid, new TMFieldHeader(fid));
        }
        selectedFieldHeaderMap = ImmutableMap.copyOf(selectedBuilder);

        this.freezeFields = ImmutableList.copyOf(freezeFields);

        LinkedHashMap<TMField, TMFieldHeader> allBuilder = Maps.newLinkedHashMap();
        // A field that is both selected and in the view gets a second, separate header here, so
        // the two maps never share header instances.
        for (TMField fid : allFields) {
            allBuilder.put(fid, new TMFieldHeader(fid));
        }
        allFieldHeaderMap = ImmutableMap.copyOf(allBuilder);

        this.allFields = ImmutableList.copyOf(allFields);

        glWriteFormat = createGlazedListsWriteFormat();

        treeIndex = findFirstEligibleTreeIndex();
    }

    /**
     * Calls cleanup on every header in both maps, so a field present in both has each of its two
     * headers cleaned.
     */
    public void cleanup() {
        for (TMFieldHeader header : selectedFieldHeaderMap.values()) {
            header.cleanup();
        }
        for (TMFieldHeader header : allFieldHeaderMap.values()) {
            header.cleanup();
        }
    }

    public int getColumnCount() {
        return selectedFields.size();
    }

    /**
     * An index outside the selected fields throws IndexOutOfBoundsException from the immutable
     * list.
     */
    public TMField getFieldByModelIndex(int index) {
        return selectedFields.get(index);
    }

    public TMFieldHeader getFieldHeaderByModelIndex(int index) {
        return selectedFieldHeaderMap.get(getFieldByModelIndex(index));
    }

    /**
     * Returns null for a field that is not selected.
     */
    public TMFieldHeader getFieldHeaderByFieldID(TMField fid) {
        return selectedFieldHeaderMap.get(fid);
    }

    public List<String> getFieldNames() {
        ImmutableList.Builder<String> listBuilder = new ImmutableList.Builder<>();
        for (TMField fid : selectedFields) {
            listBuilder.add(fid.getTitle());
        }
        return listBuilder.build();
    }

    public List<TMField> getFreezeFields() {
        return freezeFields;
    }

    public List<TMField> getSelectedFields() {
        return selectedFields;
    }

    /**
     * Returns -1 when the field is not selected; findFirstEligibleTreeIndex relies on that
     * sentinel.
     */
    public int getIndexByFieldId(TMField fid) {
        return selectedFields.indexOf(fid);
    }

    public Iterable<TMFieldHeader> getAllFieldHeaders() {
        return allFieldHeaderMap.values();
    }

    public Iterable<TMFieldHeader> getSelectedFieldHeaders() {
        return selectedFieldHeaderMap.values();
    }

    public WritableTableFormat<AbstractTreeTableNode> getTableFormat() {
        return glWriteFormat;
    }

    public int getTreeIndex() {
        return treeIndex;
    }

    /**
     * Example: selected [A, SYMBOL, ROLLUP] gives 2, [A, SYMBOL] gives 1, and with neither field
     * the first non-editable column is used. A result of -1 means getColumnValue never matches the
     * tree column, so no title values are shown.
     */
    private int findFirstEligibleTreeIndex() {
        int treeColumnIndex = getIndexByFieldId(ROLLUP_FIELD);
        if (treeColumnIndex < 0) {
            treeColumnIndex = getIndexByFieldId(SYMBOL_FIELD);
        }
        if (treeColumnIndex < 0) {
            treeColumnIndex = findFirstNonEditableField();
        }

        return treeColumnIndex;
    }

    /**
     * A column qualifies only when its header reports it not editable and its field is absent from
     * EDITABLE_FIELDS. Example: headers that are editable, then non-editable but listed, then
     * non-editable and unlisted give 2.
     */
    public int findFirstNonEditableField() {
        int index = 0;
        Iterable<TMFieldHeader> headers = getSelectedFieldHeaders();
        for (TMFieldHeader header : headers) {
            if (header.isEditable()) {
                // editable column... move on
            } else {
                if (!EditableTMFields.EDITABLE_FIELDS.contains(header.getField())) {
                    // found the first non editable field!
                    return index;
                }
            }
            index++;
        }

        return -1;
    }

    public boolean hasSelectedField(TMField fid) {
        return selectedFieldHeaderMap.containsKey(fid);
    }

    public interface TreeTMTableEventListener {
        void fieldRegistrationFinished(List<TMField> allFields);

        void setQueryComplete(boolean queryCompleteStatus);
    }

    private GlazedListsWriteFormat createGlazedListsWriteFormat() {
        return new GlazedListsWriteFormat(allFields, selectedFields);
    }

    /**
     * Inner class that reads the outer freezeFields, treeIndex and header lookups, so it always
     * sees the same column layout as its owner.
     */
    class GlazedListsWriteFormat implements WritableTableFormat<AbstractTreeTableNode> {

        final List<TMField> allFields;
        final List<TMField> selectedFields;

        public GlazedListsWriteFormat(ImmutableList<TMField> allFields, ImmutableList<TMField> selectedFields) {
            this.allFields = allFields;
            this.selectedFields = selectedFields;
        }

        @Override
        public int getColumnCount() {
            return selectedFields.size();
        }

        @Override
        public String getColumnName(int column) {
            TMField col = selectedFields.get(column);
            String name = col.toString();
            // Change fields use their full header as the column name; every other field uses
            // toString.
            if (col instanceof ChangeTMField) {
                name = ((ChangeTMField) col).getFullHeader();
            }
            return name;
        }

        @Override
        public Object getColumnValue(AbstractTreeTableNode treeTableNode, int column) {
            // The model column is compared with treeIndex directly, since both are selected-field
            // indices. The row's column format holds the frozen fields first, so the title's field
            // is read at the shifted offset: with 2 frozen fields, column 1 gives offset 3. A title
            // value that prints as empty falls through to the field's own value.
            int columnOffset = freezeFields.size() + column;
            if (column == treeIndex) {
                CalculatorValue titleValue = AbstractTreeTableNode.getTitleCalculatorValue(treeTableNode, columnOffset);
                if (!titleValue.toString().isEmpty()) {
                    return treeTableNode.getAndSetColumnValue(titleValue);
                }
            }

            TMField fid = selectedFields.get(column);
            return treeTableNode.getColumnValue(fid);
        }

        @Override
        public boolean isEditable(AbstractTreeTableNode baseObject, int column) {
            // Checks run in a fixed order. Summary rows, a missing header, a field that is not
            // editable and a missing cell editor each refuse first. After that the row kind
            // narrows which fields may be edited.
            if (baseObject.isSummary()) {
                return false;
            }

            TMFieldHeader header = getFieldHeaderByModelIndex(column);
            if (header == null) {
                return false;
            }

            if (!header.isEditableField()) {
                return false;
            }

            if (header.getCellEditor() == null) {
                return false;
            }

            // Editable target-order rows may only edit the target-order field set.
            if (TreeTableFormat.isEditableTargetOrderRow(baseObject)) {
                if (!EditableTMFields.EDITABLE_TARGET_ORDER_FIELDS.contains(header.getField())) {
                    return false;
                }
            }

            // On rows with orders but no targets, fields in the target-order set are editable
            // without asking the node. Every other field is refused by the next check.
            if (isOrdersOnly(baseObject)) {
                if (EditableTMFields.EDITABLE_TARGET_ORDER_FIELDS.contains(header.getField())) {
                    return true;
                }
            }

            if (isOrdersOnly(baseObject)) {
                return false;
            }

            // Only rows that are neither orders-only nor excluded above let the node itself
            // decide.
            return baseObject.isEditable();
        }

        private boolean isOrdersOnly(AbstractTreeTableNode node) {
            // Orders-only means the row's composite has orders and no targets.
            RowComposite composite = node.getTreeTableRow().getRowComposite();
            return composite.hasOrders() && !composite.hasTargets();
        }

        @Override
        public AbstractTreeTableNode setColumnValue(AbstractTreeTableNode baseObject, Object editedValue, int column) {
            CalculatorValue calculatorValue;
            TMField fid;

            // A CalculatorValue carries its own field, which is used even if it differs from the
            // column's field. Any other value is wrapped for the column's field. Either way the
            // write position comes from the column.
            if (editedValue instanceof CalculatorValue) {
                calculatorValue = (CalculatorValue) editedValue;
                fid = calculatorValue.getField();
            } else {
                fid = getFieldByModelIndex(column);
                calculatorValue = CalculatorValues.valueOf(fid, editedValue);
            }

            // a user ref edit is sent as a modify request
            if (fid.equals(USER_REF_FID)) {
                // On this branch the node is not written; the only effect is the modify request.
                sendModifyRefId(baseObject, calculatorValue.getDisplayString());
            }
            // otherwise a destination edit clears settings that are invalid for the new destination
            else {
                if (fid.equals(DESTINATION_FID)) {
                    // Settings that do not fit the new destination are cleared before the new
                    // value is written into the node.
                    validateDestination(calculatorValue.getDisplayString(), baseObject);
                }

                // The node's columns start with the frozen fields, so with one frozen field column
                // 0 is written at offset 1.
                int columnOffset = freezeFields.size() + column;
                baseObject.setColumnValue(calculatorValue, columnOffset);
            }

            return baseObject;
        }

        /**
         * "-None-" in any case becomes the plain NONE text before the four clearing helpers
         * receive the destination.
         */
        private void validateDestination(String destString, AbstractTreeTableNode node) {
            if (DASH_NONE.equalsIgnoreCase(destString)) {
                destString = NONE;
            }
            TreeTableNode.clearInvalidPriceCode(destString, node);
            TreeTableNode.clearInvalidBrokerStrategy(destString, node);
            TreeTableNode.clearInvalidOrderExpire(destString, node);
            TreeTableNode.clearInvalidDisplaySize(destString, node);
        }

        /**
         * Only the first target calculator provider of the node is used. Nothing is sent when
         * there is no provider, or when the calculated old ref equals the new one ignoring case.
         */
        private void sendModifyRefId(AbstractTreeTableNode node, String newRefId) {
            Optional<TargetCalculatorProvider> targetCalculatorProviderOptional =
                    TreeTableNodes.firstTargetCalculatorProvider(node);

            if (targetCalculatorProviderOptional.isPresent()) {
                TargetCalculatorProvider targetCalculatorProvider = targetCalculatorProviderOptional.get();
                String oldValue = USER_REF_FID.getCalculator()
                        .calculateComponentValue(USER_REF_FID, targetCalculatorProvider)
                        .getDisplayString();

                if (!oldValue.equalsIgnoreCase(newRefId)) {
                    TargetUtil.sendUserDataModify(targetCalculatorProvider, newRefId);
                }
            }
        }
    }

    /**
     * The only factory that passes frozen fields; the selected list is used in the order the
     * caller gives.
     */
    public static TreeTableFormat createMasterTreeFormat(TMView tmView,
                                                         List<TMField> freezeFields,
                                                         List<TMField> selectedFields) {

        Collection<TMField> allFields = TMFields.getAllFieldsByView(tmView);
        return new TreeTableFormat(freezeFields, selectedFields, allFields);
    }

    public static TreeTableFormat createTreeFormat(TMView tmView,
                                                   Collection<TMField> selectedFields) {

        Collection<TMField> allFields = TMFields.getAllFieldsByView(tmView);

        // The set drops duplicate view fields and keeps first-seen order, so each field gets one
        // header. There are no frozen fields.
        ImmutableSet.Builder<TMField> builder = ImmutableSet.builder();
        builder.addAll(allFields);

        return new TreeTableFormat(selectedFields, builder.build());
    }

    public static TreeTableFormat createDefaultTreeFormat(TMView tmView) {
        Collection<TMField> allFields = TMFields.getAllFieldsByView(tmView);
        Collection<TMField> defaultFields = TMFields.getDefaultFieldsByView(tmView);

        List<TMField> availableDefaultFields = Lists.newArrayList(defaultFields);
        // Keeps only the view's fields, in default order; defaults unknown to the view are
        // dropped.
        availableDefaultFields.retainAll(allFields);

        return new TreeTableFormat(availableDefaultFields, allFields);
    }

    public static TreeTableFormat createEmptyTreeFormat(TMView tmView) {
        Collection<TMField> allFields = TMFields.getAllFieldsByView(tmView);
        // With no selected columns the column count is 0 and the tree index is -1.
        return new TreeTableFormat(ImmutableList.<TMField>of(), allFields);
    }

    /**
     * A row counts only if it is not a summary, sits at level 1 or deeper, and is an
     * EditableTreeTableNode. It must also have the order-entry field 36903, have orders, and have
     * no cancelled or completed pending change.
     */
    public static boolean isEditableTargetOrderRow(AbstractTreeTableNode node) {
        if (node.isSummary()) {
            return false;
        }

        if (node.getLevel() < 1) {
            return false;
        }

        if (!(node instanceof EditableTreeTableNode)) {
            return false;
        }

        EditableTreeTableNode editableNode = (EditableTreeTableNode) node;

        if (!node.getOEFieldLong(36903).isPresent()) {
            return false;
        }

        return node.hasOrders() && !editableNode.hasCanceledOrCompletedPending();
    }


}
