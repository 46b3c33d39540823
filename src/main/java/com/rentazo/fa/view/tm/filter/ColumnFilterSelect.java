/*
 * Builds the list of values a user can tick to filter one table column, and wraps the
 * ColumnFilterList panel that shows them as checkboxes. The constructor first marks the saved
 * predicates as checked. It then starts a background SwingWorker. The worker merges the saved
 * predicates, a fixed set of values for some field ids, and the values the table computes for the
 * column into one de-duplicated, naturally sorted list, and done() hands that list to the panel.
 * For company names the instance also passes itself to CompanyNameCollection, and
 * updateCompanyNames later replaces the panel's items with the names it receives.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.rentazo.fa.data.InstType;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.field.ColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.format.HeldState;
import com.rentazo.fa.data.tm.format.TargetState;
import com.rentazo.fa.data.tm.format.TargetStatus;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.data.CompanyNameCollection;
import com.rentazo.fa.view.tm.menu.DestinationPopupMenu;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class ColumnFilterSelect implements CompanyNameCollection.CompanyNameUpdateListener {
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Localized label added as one extra choice next to the order statuses for field id 25.
     */
    private static final String MULTIPLE = STRINGS.getResourceString("CB_Multiple");
    /**
     * Trade types offered up front for field id 26; their order here does not matter because the
     * builder sorts the final list.
     */
    private static final Set<TradeType> TRADE_TYPE_FILTERS = ImmutableSet.of(TradeType.BUY, TradeType.BUY_COVER, TradeType.SELL,
            TradeType.SELL_SHORT, TradeType.SELL_SHORT_EXEMPT, TradeType.NONE);
    public static final String OK_ACTION = "ok.action";
    public static final String CANCEL_ACTION = "cancel.action";
    /**
     * Property name fired from dispose with old value false and new value true, so the two values
     * differ and PropertyChangeSupport delivers the event.
     */
    public static final String CFS_CLOSE = "cfs.do.close";
    /**
     * Two localized labels offered as the fixed choices for field id 1338.
     */
    static final String[] REVIEWED_ITEMS = {
            STRINGS.getString("tm.confirm.yes"),
            STRINGS.getString("tm.confirm.no")};
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final ColumnFieldProvider columnFieldProvider;
    private final TMTable treeTMTable;
    /**
     * The panel handed out by getComponent; most size, focus, action and checked-list calls are
     * forwarded to it.
     */
    private final ColumnFilterList filterCheckBoxList;

    /**
     * Checked items are set before the worker runs. The worker also seeds its set with these
     * predicates, so a saved choice stays in the list even when the table no longer holds that
     * value.
     */
    public ColumnFilterSelect(ColumnFieldProvider columnFieldProvider, TMTable treeTMTable, Collection<FieldPredicate> checkedPredicates) {
        this.columnFieldProvider = columnFieldProvider;
        this.treeTMTable = treeTMTable;

        this.filterCheckBoxList = new ColumnFilterList(columnFieldProvider);
        this.filterCheckBoxList.setCheckedItems(checkedPredicates);
        updateFilterableData(checkedPredicates);
    }

    /**
     * The isDisposed guard makes repeated calls return at once. The close event is fired before
     * listeners are removed so they still receive it. The loop walks the array from
     * getPropertyChangeListeners, so removing listeners inside it does not disturb the iteration.
     */
    public void dispose() {
        if (this.filterCheckBoxList.isDisposed()) {
            return;
        }

        this.support.firePropertyChange(CFS_CLOSE, false, true);
        PropertyChangeListener[] listeners = this.support.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            this.support.removePropertyChangeListener(listener);
        }
        this.filterCheckBoxList.dispose();
    }


    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.support.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.support.removePropertyChangeListener(propertyChangeListener);
    }

    public void setInitialFocus() {
        this.filterCheckBoxList.setInitialFocus();
    }


    /**
     * Returns the filter panel itself, so callers place and size this same component.
     */
    public JPanel getComponent() {
        return this.filterCheckBoxList;
    }

    /**
     * execute returns immediately and the items reach the panel later through done(); each call
     * starts a fresh worker.
     */
    private void updateFilterableData(Iterable<FieldPredicate> checkedPredicates) {

        ColumnFilterBuilder builder = new ColumnFilterBuilder(checkedPredicates);
        builder.execute();
    }

    /**
     * Callback from CompanyNameCollection, wrapped in InvokeSwing.now because it changes the Swing
     * panel. Null and empty names are dropped, and the resulting list replaces all of the panel's
     * items in one call.
     */
    @Override
    public void updateCompanyNames(List<String> companyNames) {
        InvokeSwing.now(() -> {
            List<FieldPredicate> companyNamePredicates =
                    companyNames.stream()
                            .filter(c -> !Strings.isNullOrEmpty(c))
                            .map(c -> new FieldPredicate.Builder(this.columnFieldProvider)
                                    .leftOperand(c)
                                    .build())
                            .collect(ImmutableList.toImmutableList());
            this.filterCheckBoxList.setAllItems(companyNamePredicates);
        });
    }

    public void setLocation(int x, int y) {
        this.filterCheckBoxList.setLocation(x, y);
    }

    /**
     * Size and preferred size are both set so a layout pass keeps the dimension, and revalidate
     * makes the panel lay out again at the new size.
     */
    public void setSize(Dimension dim) {
        this.filterCheckBoxList.setSize(dim);
        this.filterCheckBoxList.setPreferredSize(dim);
        this.filterCheckBoxList.revalidate();
    }

    public int getPreferredWidth() {
        return this.filterCheckBoxList.getPreferredSize().width;
    }

    public int getPreferredHeight() {
        return this.filterCheckBoxList.getPreferredSize().height;
    }

    public void setActionListener(ActionListener actionListener) {
        this.filterCheckBoxList.setActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        this.filterCheckBoxList.removeActionListener(actionListener);
    }

    /**
     * Reads the panel's checked predicates at the moment of the call.
     */
    public ImmutableList<FieldPredicate> getFilterList() {
        return this.filterCheckBoxList.getCheckedList();
    }

    public ColumnFieldProvider getColumnFieldProvider() {
        return columnFieldProvider;
    }


    public void doExternalClose() {
        this.filterCheckBoxList.doExternalClose();
    }

    /**
     * Worker whose result is the sorted predicate list; it publishes no intermediate chunks.
     */
    class ColumnFilterBuilder extends SwingWorker<List<FieldPredicate>, Object> {

        /**
         * ImmutableSet.Builder drops entries equal to ones already added, so a saved predicate and
         * an equal computed value end up as one item. It is filled in the constructor on the
         * caller's thread and then in doInBackground.
         */
        ImmutableSet.Builder<FieldPredicate> fieldPredicateBuilder = ImmutableSet.builder();

        private ColumnFilterBuilder(Iterable<FieldPredicate> savedCheckedPredicates) {

            fieldPredicateBuilder.addAll(savedCheckedPredicates);
        }

        @Override
        protected List<FieldPredicate> doInBackground() throws Exception {
            addStaticFieldPredicates();

            TMField field = ColumnFilterSelect.this.columnFieldProvider.getField();

            TreeTableRowSpeaker.FieldCalculatorValues calculatorValues = ColumnFilterSelect.this.treeTMTable.getColumnCalculatorValues(field);

            Set<FieldPredicate> fieldPredicates = calculatorValues.stream()
                    .map(v -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                            .leftOperand(v)
                            .build())
                    .collect(Collectors.toSet());

            fieldPredicateBuilder.addAll(fieldPredicates);

            // FieldPredicate must be naturally comparable for this sort. Duplicates are already
            // gone because the set was built first.
            return Ordering.natural().immutableSortedCopy(fieldPredicateBuilder.build());
        }

        @Override
        protected void done() {
            try {
                Collection<FieldPredicate> fieldPredicates = get();
                ColumnFilterSelect.this.filterCheckBoxList.setAllItems(fieldPredicates);
            } catch (InterruptedException | ExecutionException e) {
                StringOut.printException(e);
            }
        }

        // Fields with a known set of values get those values offered up front, keyed by field id
        private void addStaticFieldPredicates() {
            // Field ids not listed below add nothing, so those columns offer only saved and
            // computed values.
            TMField field = ColumnFilterSelect.this.columnFieldProvider.getField();
            switch (field.getId()) {
                // Passes this instance to the company-name request and adds the non-empty names
                // returned now. Names that arrive later go through updateCompanyNames instead.
                case 11:
                    CompanyNameCollection.getInstance()
                            .requestCompanyNames(ColumnFilterSelect.this).stream()
                            .filter(s -> !Strings.isNullOrEmpty(s))
                            .map(s -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(s)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 24:
                // Ids 24 and 145 both take one value per account from AccountField.idValue.
                // Nothing is added when there is no account collection, and accounts whose lookup
                // throws are skipped. These items are marked as SYSTEM data.
                case 145:
                    OEAccountCollection collection = OEServerConnection.getAccountCollection();
                    if (collection == null) {
                        break;
                    }
                    collection
                            .getAccountList()
                            .stream()
                            .map(a -> {
                                try {
                                    return AccountField.idValue(field.getId(), a);
                                } catch (Exception e) {
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .map(s -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(s)
                                    .filterDataSource(FieldPredicate.FilterDataSource.SYSTEM)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 25:
                    // Each order status shows its preferred name when one is set and not empty,
                    // and its default name otherwise. A status with a null default name and no
                    // preferred name becomes "" and is dropped by the filter below.
                    Arrays.stream(OrderStatus.ORDER_STATUS.values())
                            .map(o -> {
                                String displayName = Strings.nullToEmpty(o.getDefaultName());
                                OrderStatus orderStatusKey = OrderStatus.getOrderStatusByKey(o.getKeyName());

                                if (orderStatusKey != null) {
                                    String preferredName = orderStatusKey.getPreferredName();
                                    if (!Strings.isNullOrEmpty(preferredName)) {
                                        displayName = preferredName;
                                    }
                                }

                                return displayName;
                            })
                            .filter(s -> !Strings.isNullOrEmpty(s))
                            .map(s -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(s)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    FieldPredicate multipleFp = new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                            .leftOperand(ColumnFilterSelect.MULTIPLE)
                            .build();

                    fieldPredicateBuilder.add(multipleFp);
                    break;
                case 26:
                    // Adds the name of each trade type in TRADE_TYPE_FILTERS as a choice.
                    ColumnFilterSelect.TRADE_TYPE_FILTERS
                            .stream()
                            .map(tt -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(tt.getName())
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 42:
                    // Offers each known destination as its toString text, marked as SYSTEM data.
                    DestinationPopupMenu.getAllDestinations()
                            .stream()
                            .map(f -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(f.toString())
                                    .filterDataSource(FieldPredicate.FilterDataSource.SYSTEM)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 892:
                    // Adds every HeldState value as a choice.
                    Arrays.stream(HeldState.values())
                            .map(h -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(h.getValue())
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 1338:
                    // Offers the two localized labels from REVIEWED_ITEMS.
                    Arrays.stream(REVIEWED_ITEMS)
                            .map(r -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(r)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 36904:
                    // Each TargetState adds its own value, except STATE_READY, which is replaced
                    // by the values of every TargetStatus.
                    Arrays.stream(TargetState.values())
                            .flatMap(targetState -> TargetState.STATE_READY.equals(targetState)
                                    ? Arrays.stream(TargetStatus.values())
                                    .map(targetStatus -> targetStatus.getValue())
                                    : Stream.of(targetState.getValue()))
                            .map(s -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(s)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
                case 65100:
                    // Offers every instrument type as its toString text, marked as SYSTEM data.
                    InstType.ALL_INST_TYPES
                            .stream()
                            .map(i -> new FieldPredicate.Builder(ColumnFilterSelect.this.columnFieldProvider)
                                    .leftOperand(i.toString())
                                    .filterDataSource(FieldPredicate.FilterDataSource.SYSTEM)
                                    .build())
                            .forEach(p -> fieldPredicateBuilder.add(p));
                    break;
            }
        }

    }

}
