/*
 * Concrete tree node for rows with no user edits, locks, plugin description or strategy
 * parameters: its setters keep nothing and its getters return empty or null-valued results.
 * createRootNode builds the tree's root as this type.
 */
package com.rentazo.fa.view.tm.table.tree;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Tree node without user edits.
 */
public class DefaultTreeTableNode extends AbstractTreeTableNode {

    public DefaultTreeTableNode(TreeTableRow treeTableRow) {
        super(treeTableRow);
    }

    @Override
    public boolean isLocked(TMField fid) {
        return false;  // fields are never locked
    }

    @Override
    public void setLocked(TMField fid) {
        // locking is not supported
    }

    @Override
    public void setUnlocked(TMField fid) {
        // locking is not supported
    }

    @Override
    public void setEditedValue(CalculatorValue value) {
        /*NO_OP*/
    }


    @Override
    public Set<TMField> getUserEditedFields() {
        return ImmutableSet.of();
    }

    @Override
    public CalculatorValue getEditedValue(TMField fid) {
        // Returns a null value carrying fid rather than null, so callers still get a value object
        // for the field even though nothing is ever stored.
        return CalculatorValues.nullValue(fid);
    }

    /**
     * Decided from the row key alone, so a root key, whose domain is ROOT, also counts as
     * editable.
     */
    @Override
    public boolean isEditable() {
        // summary rows are not editable
        return rowKey.getKeyDomain() != RowKey.KeyDomain.SUMMARY;
    }

    @Override
    public boolean hasEditedValue(TMField fieldID) {
        // Always false, so getColumnValue reads the row's value through getValueByFieldId instead
        // of getEditedValue.
        return false;
    }

    public Map<TMField, CalculatorValue> getAllEditedValues() {
        return ImmutableMap.of();
    }



    @Override
    public void setPluginDescription(NeoPluginDescription description) {
        //NO_OP
    }


    @Override
    public Optional<NeoPluginDescription> getPluginDescription() {
        // Empty, since setPluginDescription keeps nothing.
        return Optional.empty();
    }


    @Override
    public Optional<OrderMessage> getStrategyParameters() {
        // Empty, since setStrategyParameters keeps nothing.
        return Optional.empty();
    }

    @Override
    public void setStrategyParameters(OrderMessage strategyParameters) {

    }
}
