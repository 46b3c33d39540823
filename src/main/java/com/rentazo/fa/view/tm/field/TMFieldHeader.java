/*
 * Describes one table column built from a TMField: its display title, layout ID, header category,
 * optional cell editor, popup menu and visible position. The category is derived from the field at
 * construction unless one is passed in. The display title is chosen each time it is read: a
 * currency title for mutable-currency fields, an HTML change title for change headers, otherwise
 * the alias title. Headers sort by alias title, and a selection of headers can be turned into a
 * ColumnFormat of their fields.
 */
package com.rentazo.fa.view.tm.field;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.FormatColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.table.resource.TMEditorsMap;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.table.TableCellEditor;

public class TMFieldHeader implements Comparable<TMFieldHeader> {

    public enum FieldHeaderType {
        STANDARD,
        ANALYTIC,
        CUSTOM,
        CHANGE
    }

    private final String layoutID;
    private final String headerName;
    private final TMField field;
    /**
     * Every column reports String as its class, and this is never reassigned.
     */
    private final Class<String> columnClass = String.class;
    private final FieldHeaderType fieldHeaderType;
    private final boolean isCurrency;
    private String currencyHeaderName;
    private NPopupMenu popupMenu;
    private TableCellEditor cellEditor = null;
    /**
     * -1 marks a header with no visible position. cleanup sets it to null, so callers of
     * getVisibleIndex must handle null.
     */
    private Integer visibleIndex = -1;

    public TMFieldHeader(TMField field) {
        this(field, getHeaderType(field));
    }

    public TMFieldHeader(TMField field, FieldHeaderType fieldHeaderType) {
        this.field = field;
        this.headerName = TMFields.getAliasTitle(field);
        this.layoutID = field.getStringID();
        this.fieldHeaderType = fieldHeaderType;
        this.isCurrency = field.isMutableCurrency();
        // currencyHeaderName is filled only for mutable-currency fields, using the current order
        // entry defaults. setMutableCurrency recomputes it when the defaults change.
        if (this.isCurrency) {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            currencyHeaderName = FormatColumnFieldProvider.getMutableCurrencyTitle(defaults, this.headerName );
        }
        else if( field instanceof ChangeTMField )  {
            // The returned title is not kept here, but the call still stores the basic and full
            // header strings on the change field.
            TMFieldHeaders.getChangeHeaderName((ChangeTMField) field, this.headerName);
        }
    }

    /**
     * Drops the mutable references but keeps the field. After this, getHeaderName falls back to
     * the change or alias title.
     */
    public void cleanup() {
        currencyHeaderName = null;
        popupMenu = null;
        cellEditor = null;
        visibleIndex = null;
    }

    public TMField getField() {
        return field;
    }

    public String getHeaderName() {
        // A currency header whose title was cleared by cleanup falls through to the later
        // branches.
        if( isCurrency && currencyHeaderName != null) {
            return currencyHeaderName;
        }
        // Rebuilt on every call, so change titles follow the current font and color settings. The
        // instanceof check covers headers built with an explicit CHANGE type for another field
        // class.
        if( fieldHeaderType == FieldHeaderType.CHANGE && field instanceof ChangeTMField){
            return  TMFieldHeaders.getChangeHeaderName((ChangeTMField) field, this.headerName);
        }
        return headerName;
    }

    public Class<String> getColumnClass() {
        return columnClass;
    }

    @Override
    public String toString() {
        return getHeaderName();
    }

    public String getLayoutID() {
        return layoutID;
    }

    public TableCellEditor getCellEditor() {
        return cellEditor;
    }

    public void setCellEditor(TableCellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    public boolean isEditable() {
       // A header is editable only once a cell editor has been attached. isEditableField instead
       // asks whether the editor map has an editor for the field's ID.
       return  (cellEditor != null);
    }

    public boolean isEditableField() {
        TMField field = getField();
        if (field != null) {
            return TMEditorsMap.getCellEditor(field.getStringID()) != null;
        }
        return false;
    }

    public void setPopupMenu(NPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public NPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public AlignmentHint getAlignmentHint() {
        return field.getAlignmentHint();
    }

    public boolean isMutableCurrency() {
        return isCurrency;
    }

    public void setMutableCurrency(OrderEntryDefaults defaults) {
        currencyHeaderName = FormatColumnFieldProvider.getMutableCurrencyTitle(defaults, headerName);
    }

    public FieldHeaderType getFieldType() {
        return fieldHeaderType;
    }

    public Integer getVisibleIndex() {
        return visibleIndex;
    }

    public void setVisibleIndex(Integer order) {
        this.visibleIndex = order;
    }

    private static FieldHeaderType getHeaderType(TMField sourceValue) {
        FieldHeaderType headerType = FieldHeaderType.STANDARD;
        // The analytics prefix is tested first, so a custom or change field whose ID starts with
        // it becomes ANALYTIC. A null field yields STANDARD.
        if (sourceValue != null && sourceValue.getStringID() != null
                && sourceValue.getStringID().startsWith("tm.field.analytics")) {
            headerType = FieldHeaderType.ANALYTIC;
        } else if (sourceValue instanceof CustomTMField) {
            headerType = FieldHeaderType.CUSTOM;
        } else if (sourceValue instanceof ChangeTMField) {
            headerType = FieldHeaderType.CHANGE;
        }
        return headerType;
    }
    @Override
    public int compareTo(TMFieldHeader o) {
        // Compares the stored alias title, not getHeaderName, so currency and change titles do not
        // affect the order. The order is case-sensitive String order.
        return headerName.compareTo(o.headerName);

    }
    public static ColumnFormat columnFormatFrom(Collection<TMFieldHeader> selectedFieldHeaders) {
        // The fields keep the collection's iteration order in the resulting format.
        return selectedFieldHeaders.stream()
            .map(h -> h.getField())
            .collect(Collectors.collectingAndThen(Collectors.toList(), ColumnFormat::of));
    }

}
