/*
 * Shows order rows in a sortable Swing table backed by Glazed Lists, with the rows fed by an Akka
 * speaker actor. The actor calls back through the listener methods. Each callback posts its change
 * to the EDT, where it is applied to eventList. sortedList, the single-row selection model and the
 * table model all view that list. Columns follow selectedFields through DefaultTableFormat. When
 * the cancel-select field is among them, its checkbox column toggles rows in and out of
 * excludeRows and notifies CheckChangedListeners. At most one speaker is held, tied to one
 * ServiceDomain, and subscribing under a different domain stops the old actor before a new one is
 * made.
 */
package com.rentazo.fa.view.tm.support;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.support.PCalculatorListener;
import com.rentazo.fa.data.tm.support.PCalculatorProvider;
import com.rentazo.fa.data.tm.support.PCalculatorSpeaker;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.data.tm.support.PSpeaker;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.DefaultSortableTableModel;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Serves as listener for both order-message and calculator-provider callbacks. Each callback
 * defers its list change with invokeLater, so eventList is changed on the EDT rather than on the
 * caller's thread.
 */
public class PViewer implements PServiceListener, PCalculatorListener {
    /**
     * Pseudo-field for the checkbox column: when it is in selectedFields, its column reports
     * Boolean, shows whether a row is not excluded, and is the only editable column.
     */
    public static final TMField CANCEL_SELECT_TM_FIELD = TMField.createField(61728, OrderEntryStrings.CANCEL_STRING);
    /**
     * Initial column set, copied into selectedFields at construction; its order is the initial
     * left-to-right column order.
     */
    private final List<TMField> DEFAULT_FIELDS = ImmutableList.<TMField>builder().add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19")).add(
            TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-253")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-684")).add(
                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-682")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1349")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-PAIRS_842")).add(
                            TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-PAIRS_1348")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25")).add(
                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65483")).add(
                                            TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36883")).add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-681")).add(
                                                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172")).build();
    /**
     * Field whose cell is read as the order message's own display string instead of going through
     * the field calculator.
     */
    private static TMField SYMBOL_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
    /**
     * Source list that every callback mutates; sortedList and the table only view it.
     */
    private final BasicEventList<PCalculatorProvider> eventList;
    private final SortedList<PCalculatorProvider> sortedList;
    private final DefaultSortableTableModel<PCalculatorProvider> tableModel;
    /**
     * Built over sortedList, so selection indices and getSelected refer to the sorted, on-screen
     * order.
     */
    private final DefaultEventSelectionModel<PCalculatorProvider> eventSelectionModel;
    private final JScrollPane fScrollPane;
    private final JTable fTable;
    /**
     * Current columns: the field at index i backs model column i in DefaultTableFormat and the
     * renderer.
     */
    private final List<TMField> selectedFields = Lists.newArrayList(DEFAULT_FIELDS);
    /**
     * Filled with fresh hints for each selected field; the renderer reads only the alignment hint
     * from here.
     */
    private final Map<TMField, FieldFormattingHints> formatHints = Maps.newHashMap();
    private final Set<CheckChangedListener> checkChangedListeners = Sets.newHashSet();
    /**
     * Rows whose checkbox is cleared; getCheckedRows returns every row not in this set, so lookups
     * depend on PCalculatorProvider equality.
     */
    private final Set<PCalculatorProvider> excludeRows = Sets.newHashSet();
    private final boolean isMarketDataEnabled;
    /**
     * Applied when rows are added or updated but not when removed; the default accepts everything.
     */
    private Predicate<PCalculatorProvider> messageFilter = x -> true;
    /**
     * Holds the single live speaker together with the domain it was created for.
     */
    private Optional<SpeakerDomain> speakerDomainOptional = Optional.empty();

    public PViewer() {this(false);}

    /**
     * The table is built from the event model before columns are formatted. updateColumnFormat and
     * the comparator chooser both need the JTable's columns to exist already.
     */
    public PViewer(boolean isMarketDataEnabled) {
        this.isMarketDataEnabled = isMarketDataEnabled;
        eventList = new BasicEventList<PCalculatorProvider>();
        sortedList = new SortedList<PCalculatorProvider>(eventList);
        eventSelectionModel = new DefaultEventSelectionModel<PCalculatorProvider>(sortedList);
        eventSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableModel = new DefaultSortableTableModel<PCalculatorProvider>(sortedList, new DefaultTableFormat());
        fTable = new JTable(tableModel.getEventModel());
        fTable.setSelectionModel(eventSelectionModel);
        TableCellRenderer renderer = new PDefaultTableCellRenderer();
        // Registered for PCalculatorProvider because getColumnClass reports that class for every
        // non-checkbox column; the Boolean checkbox column keeps JTable's default renderer.
        fTable.setDefaultRenderer(PCalculatorProvider.class, renderer);
        // With auto-resize off, the 150-pixel preferred widths set in updateColumnFormat hold and
        // wide column sets scroll horizontally.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.setShowGrid(false);
        fTable.setIntercellSpacing(new Dimension(0, 0));
        fTable.setFillsViewportHeight(true);
        fScrollPane = new JScrollPane();
        fScrollPane.setViewportView(fTable);
        fScrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor()); // Eliminate  'white' at bottom of table
        updateColumnFormat();
        // Lets the user sort by several columns through header clicks, combined with keyboard
        // modifiers.
        TableComparatorChooser.install(fTable, tableModel, AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);
        
    }

    /**
     * unsubscribe runs before discardSpeakerDomain, so QUERY_UNSUBSCRIBE is queued to the actor
     * ahead of the PoisonPill.
     */
    public void dispose() {
        unsubscribe();
        checkChangedListeners.clear();
        excludeRows.clear();
        discardSpeakerDomain();
    }

    /**
     * A PoisonPill stops the actor after the messages already queued to it; the reference is then
     * dropped so a later subscribe creates a new speaker.
     */
    private void discardSpeakerDomain() {
        if (speakerDomainOptional.isPresent())
            speakerDomainOptional.get().pSpeakerRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
        speakerDomainOptional = Optional.empty();
    }

    /**
     * The market-data flag picks the speaker kind, and this viewer is passed in as the listener it
     * reports to. The new speaker also becomes the held one.
     */
    private SpeakerDomain newSpeakerDomainFor(final ServiceDomain serviceDomain) {
        final ActorRef speakerRef =
                isMarketDataEnabled ? PCalculatorSpeaker.create(this, serviceDomain) : PSpeaker.create(this, serviceDomain);
        SpeakerDomain speakerDomain = new SpeakerDomain(serviceDomain, speakerRef);
        speakerDomainOptional = Optional.of(speakerDomain);
        return speakerDomain;
    }

    /**
     * Reuses the held speaker only for the same ServiceDomain instance (compared by reference).
     * For example, a speaker held for PORTFOLIO and a request for another domain leads to the old
     * actor being poisoned and a new one created.
     */
    private SpeakerDomain getOrCreateSpeakerDomainFor(final ServiceDomain serviceDomain) {
        if (speakerDomainOptional.isPresent()) {
            SpeakerDomain sTuple = speakerDomainOptional.get();
            if (sTuple.serviceDomain != serviceDomain) discardSpeakerDomain();
        }
        // After a discard the Optional is empty, so orElseGet always creates a fresh speaker here.
        return speakerDomainOptional.orElseGet(() -> newSpeakerDomainFor(serviceDomain));
    }

    protected BasicEventList<PCalculatorProvider> getEventList() {
        return eventList;
    }

    /**
     * Wraps each message in a new PCalculatorProvider. Update and remove find the existing row
     * only through List.remove, which uses equals on the wrapper.
     */
    @Override
    public void addOrderMessage(OrderMessage orderMessage) {
        addCalculatorProvider(new PCalculatorProvider(orderMessage));
    }

    @Override
    public void updateOrderMessage(OrderMessage orderMessage) {
        updateCalculatorProvider(new PCalculatorProvider(orderMessage));
    }

    @Override
    public void removeOrderMessage(OrderMessage orderMessage) {
        removeCalculatorProvider(new PCalculatorProvider(orderMessage));
    }

    /**
     * The filter is tested when the EDT runs the task, so a filter set between posting and running
     * already applies.
     */
    @Override
    public void addCalculatorProvider(PCalculatorProvider calculatorProvider) {
        SwingUtilities.invokeLater(() -> {
            if (!messageFilter.test(calculatorProvider)) return;
            eventList.add(calculatorProvider);
        });
    }

    @Override
    public void updateCalculatorProvider(PCalculatorProvider calculatorProvider) {
        // Remove then add replaces the old row and puts the new one back through sortedList in
        // sorted position. If the new version fails the filter, the method returns first and the
        // old row stays as it was.
        SwingUtilities.invokeLater(() -> {
            if (!messageFilter.test(calculatorProvider)) return;
            eventList.remove(calculatorProvider);
            eventList.add(calculatorProvider);
        });
    }

    @Override
    public void removeCalculatorProvider(PCalculatorProvider calculatorProvider) {
        // Removal is not filtered, so rows added before a filter change can still be removed.
        SwingUtilities.invokeLater(() -> eventList.remove(calculatorProvider));
    }

    /**
     * Clears rows at the start of a query so the results replace the previous ones; queryComplete
     * only repaints.
     */
    @Override
    public void queryStart() {
        SwingUtilities.invokeLater(() -> eventList.clear());
    }

    @Override
    public void queryComplete() {
        SwingUtilities.invokeLater(() -> fTable.repaint());
    }

    public void subscribeByServiceDomain(final ServiceDomain serviceDomain) {
        SpeakerDomain speakerDomain = getOrCreateSpeakerDomainFor(serviceDomain);
        // empty query request to faServer
        speakerDomain.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
    }

    /**
     * The request is told before QUERY_SUBSCRIBE, so the speaker receives the filter before the
     * subscribe.
     */
    public void subscribeByQueryRequest(final AbstractQueryRequest queryRequest) {
        ServiceDomain serviceDomain = queryRequest.getServiceDomain();
        SpeakerDomain speakerDomain = getOrCreateSpeakerDomainFor(serviceDomain);
        // query filter to faServer
        speakerDomain.tell(queryRequest, ActorRef.noSender());
        speakerDomain.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
    }

    /**
     * The speaker is left running, so a later subscribe for the same domain reuses it; the list is
     * cleared even when no speaker exists.
     */
    public void unsubscribe() {
        if (speakerDomainOptional.isPresent()) speakerDomainOptional.get().tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
        // Posted to the EDT so it runs after add and update tasks already queued there.
        SwingUtilities.invokeLater(() -> eventList.clear());
    }

    public JComponent getComponent() {
        InvokeSwing.checkAccessThread();
        return fScrollPane;
    }

    public void setFont(final Font font) {
        InvokeSwing.checkAccessThread();
        fTable.setFont(font);
    }

    /**
     * Replaces the columns. A new DefaultTableFormat is installed because it reads selectedFields,
     * and updateColumnFormat comes after it because it indexes table columns by field position.
     */
    public void setFields(final Iterable<TMField> fields) {
        InvokeSwing.checkAccessThread();
        selectedFields.clear();
        Iterables.addAll(selectedFields, fields);
        formatHints.clear();

        for (TMField fid : selectedFields) {
            formatHints.put(fid, new FieldFormattingHints());
        }

        tableModel.setTableFormat(new DefaultTableFormat());
        updateColumnFormat();
    }

    /**
     * Gives each field fresh default hints and each column a preferred width of 150. It assumes
     * the table has at least as many columns as selectedFields.
     */
    private void updateColumnFormat() {
        formatHints.clear();
        for (int i = 0; i < selectedFields.size(); i++) {
            TMField fid = selectedFields.get(i);
            formatHints.put(fid, new FieldFormattingHints());
            fTable.getColumnModel().getColumn(i).setPreferredWidth(150);
        }
    }

    /**
     * An empty iterable resets to accept-all. The filter affects only later adds and updates; rows
     * already shown stay until removed or cleared.
     */
    public void filterOrdersById(Iterable<String> orderIDs) {
        InvokeSwing.checkAccessThread();
        if (Iterables.isEmpty(orderIDs)) {
            messageFilter = (x) -> true;
            return;
        }
        OrderIdPredicate orderIdPredicate = new OrderIdPredicate(orderIDs);
        messageFilter = orderIdPredicate;
    }

    /**
     * Walks eventList in arrival order, not the sorted on-screen order, and skips rows in
     * excludeRows.
     */
    public Iterable<PCalculatorProvider> getCheckedRows() {
        InvokeSwing.checkAccessThread();
        ImmutableList.Builder<PCalculatorProvider> builder = ImmutableList.builder();
        for (PCalculatorProvider pCalculatorProvider : eventList) {
            if (!excludeRows.contains(pCalculatorProvider)) builder.add(pCalculatorProvider);
        }
        return builder.build();
    }

    public void addCheckChangedListener(CheckChangedListener listener) {
        InvokeSwing.checkAccessThread();
        checkChangedListeners.add(listener);
    }

    public void removeCheckChangedListener(CheckChangedListener listener) {
        InvokeSwing.checkAccessThread();
        checkChangedListeners.remove(listener);
    }

    public void addListSelectionListener(ListSelectionListener listSelectionListener) {
        InvokeSwing.checkAccessThread();
        this.eventSelectionModel.addListSelectionListener(listSelectionListener);
    }

    public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
        InvokeSwing.checkAccessThread();
        this.eventSelectionModel.removeListSelectionListener(listSelectionListener);
    }

    /**
     * Returns a snapshot of the selected row, at most one under single selection, in sorted-view
     * terms.
     */
    public Iterable<PCalculatorProvider> getSelectedRows() {
        return ImmutableList.copyOf(eventSelectionModel.getSelected());
    }

    public Iterable<PCalculatorProvider> getAllRows() {
        return ImmutableList.copyOf(eventList);
    }

    /**
     * Fired only when a checkbox toggle actually changed excludeRows.
     */
    public interface CheckChangedListener {
        void checkedRowsChanged();
    }

    /**
     * Reads selectedFields live on each call, so column count and titles follow the latest
     * setFields.
     */
    private class DefaultTableFormat
            implements
                AdvancedTableFormat<PCalculatorProvider>,
                WritableTableFormat<PCalculatorProvider> {

        @Override
        public int getColumnCount() {
            return PViewer.this.selectedFields.size();
        }

        @Override
        public String getColumnName(int column) {
            return PViewer.this.selectedFields.get(column).getTitle();
        }

        /**
         * Three cases: the checkbox field yields a Boolean (true when the row is not excluded),
         * the symbol field yields the raw display string, and every other field goes through its
         * calculator.
         */
        @Override
        public Object getColumnValue(PCalculatorProvider baseObject, int column) {
            TMField fid = PViewer.this.selectedFields.get(column);
            if (fid.equals(PViewer.CANCEL_SELECT_TM_FIELD)) {
                return !PViewer.this.excludeRows.contains(baseObject);
            } else if (!fid.equals(SYMBOL_FID)) return fid.getCalculator().calculateComponentValue(fid, baseObject);
            else {
                final String fieldString = getFieldString(fid, baseObject);
                return fieldString;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            TMField fid = PViewer.this.selectedFields.get(column);
            if (fid.equals(PViewer.CANCEL_SELECT_TM_FIELD)) return Boolean.class;
            else return PCalculatorProvider.class;
        }

        /**
         * Every column uses natural ordering, so the values in one column must be mutually
         * Comparable for sorting to work.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public Comparator<?> getColumnComparator(int column) {
            return GlazedLists.comparableComparator();
        }

        /**
         * Looks the field up by ID in the order message; a message without that field shows as an
         * empty string.
         */
        private String getFieldString(TMField fid, PCalculatorProvider baseObject) {
            OrderMessage message = baseObject.getOrderMessage();
            OEField field = message.findField(fid.getID());
            if (field != null) return field.getDisplayString();
            return "";
        }

        // next are for implementing the ability to edit columns in grid
        @Override
        public boolean isEditable(PCalculatorProvider baseObject, int column) {
            TMField fid = PViewer.this.selectedFields.get(column);
            return fid.equals(PViewer.CANCEL_SELECT_TM_FIELD);
        }

        /**
         * The edited value is ignored: each edit on the checkbox column flips the row's membership
         * in excludeRows. The same object is returned, so the list row is not replaced.
         */
        @Override
        public PCalculatorProvider setColumnValue(PCalculatorProvider baseObject, Object editedValue, int column) {
            TMField fid = PViewer.this.selectedFields.get(column);
            if (fid.equals(PViewer.CANCEL_SELECT_TM_FIELD)) {
                boolean isChanged = false;
                if (PViewer.this.excludeRows.contains(baseObject)) isChanged = PViewer.this.excludeRows.remove(baseObject);
                else isChanged = PViewer.this.excludeRows.add(baseObject);
                if (isChanged)
                    PViewer.this.checkChangedListeners.stream().forEach(CheckChangedListener::checkedRowsChanged);
            }
            return baseObject;
        }
    }

    /* Table cell renderer applying per-field alignment hints */
    private class PDefaultTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel component =
                    (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            int modelIndex = table.convertColumnIndexToModel(column);
            TMField fid = PViewer.this.selectedFields.get(modelIndex);
            if (PViewer.this.formatHints.containsKey(fid)) {
                AlignmentHint alignmentHint = PViewer.this.formatHints.get(fid).getAligmentHint();
                if (alignmentHint != AlignmentHint.DECIMAL) {
                    int alignmentValue = AlignmentHint.getAlignmentFromHintId(alignmentHint.getID());
                    component.setHorizontalAlignment(alignmentValue);
                }
            }
            return component;
        }
    }

    /**
     * Accepts a row only when its order ID is non-empty and in the set. The IDs are copied into an
     * ImmutableSet, which rejects null elements.
     */
    public static class OrderIdPredicate implements Predicate<PCalculatorProvider> {
        private final Set<String> orderIDs;

        public OrderIdPredicate(final Iterable<String> orderIDs) {
            this.orderIDs = ImmutableSet.copyOf(orderIDs);
        }

        @Override
        public boolean test(PCalculatorProvider calculatorProvider) {
            final String orderId = OrderMessages.findOrderId(calculatorProvider.getOrderMessage());
            if (Strings.isNullOrEmpty(orderId)) return false;
            return orderIDs.contains(orderId);
        }
    }

    /**
     * Pairs a speaker actor with the domain it was created for, so getOrCreateSpeakerDomainFor can
     * tell when the domain changes.
     */
    private static class SpeakerDomain {
        final ServiceDomain serviceDomain;
        final ActorRef pSpeakerRef;

        private SpeakerDomain(ServiceDomain serviceDomain, ActorRef pSpeakerRef) {
            this.serviceDomain = Objects.requireNonNull(serviceDomain);
            this.pSpeakerRef = Objects.requireNonNull(pSpeakerRef);
        }

        /**
         * Forwards the message to the speaker actor without a sender.
         */
        public void tell(Object message, ActorRef sender) {
            pSpeakerRef.tell(message, ActorRef.noSender());
        }
    }

    /**
     * Standalone demo: logs in with the arguments or the given defaults, builds a
     * market-data-enabled viewer on the EDT, and subscribes it to the chosen domain.
     */
    public static void main(String[] args) {

        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);
        final ServiceDomain serviceDomain = ServiceDomain.fromArgsOrElse(args, ServiceDomain.PORTFOLIO);
        SwingUtilities.invokeLater(() -> {

            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            PViewer viewer = new PViewer(true);
            frame.add(viewer.getComponent(), BorderLayout.CENTER);
            frame.setSize(new Dimension(800, 600));
            frame.setVisible(true);
            viewer.subscribeByServiceDomain(serviceDomain);
        });
    }
}
