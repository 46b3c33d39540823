/*
 * Builds a Swing panel where the user picks one order from the orders of the selected tree-table
 * rows, sees candidate targets for it, and sends a message attaching the order to a chosen target.
 * Selecting an order clears the target list and starts a lookup through FindTargets. When the
 * lookup finishes, setTargetsComplete filters the results against the selected order and fills the
 * target list. The Assign button is enabled only while both an order and a target are selected,
 * and pressing it checks for overfill again before sending. selectedOrderOptional carries the
 * chosen order from the selection handler to the filtering step, and cleanup undoes the
 * constructor's wiring.
 */
package com.rentazo.fa.view.tm.auxiliary;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderAttachUtil;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.SharesCalculator;
import com.rentazo.fa.data.tm.calculator.field.SideValueCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.portfolio.collection.FindTargets;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.ExposedQuantityUnavailableException;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.SharesOverfillValidator;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class TMOrderAssignment implements ListSelectionListener, ActionListener, FindTargets.TargetCompleteListener
{
    /**
     * Bundle text is read once when the class loads; these status strings and STATUS_PLEASE_WAIT
     * are the only texts the status label ever shows.
     */
    static final ResourceHandler STRINGS = Resource.getResource( TradeManagerLangBundle.class );
    static final String ASSIGN = STRINGS.getResourceString( "tm.assign.order.menu" );
    static final String ASSIGN_CMD = "do.order.assign";

    static final String STATUS_AVAILABLE_ORDERS = STRINGS.getResourceString( "tm.assign.status.available.orders" );
    static final String STATUS_NO_TARGETS = STRINGS.getResourceString( "tm.assign.status.available.targets.none" );
    static final String STATUS_AVAILABLE_TARGETS = STRINGS.getResourceString( "tm.assign.status.available.targets" );
    static final String STATUS_OVERFILLED_TARGET = STRINGS.getResourceString( "tm.assign.status.overfilled.targets" );
    static final String STATUS_PLEASE_WAIT = STRINGS.getResourceString( "tm.assign.status.please.wait" );

    static final TMField SIDE_FIELD = TMFields.getFieldByIntegerKey( 26 );
    static final TMField MAIN_ORDER_ID_FIELD = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-253" );
    static final TMField TARGET_ID_FIELD = TMFields.getFieldByStringKey( "CONSOLIDATED_FIELD-36903" );

    /**
     * OrderTableFormat reads this list for the column count, titles and cell values, so adding a
     * field here adds a table column in the same position.
     */
    final List<TMField> columns = ImmutableList.<TMField> builder()
        .add( TMFields.getFieldByIntegerKey( 19 ) )
        .add( TMFields.getFieldByIntegerKey( 26 ) )
        .add( TMFields.getFieldByIntegerKey( 22 ) )
        .build();

    /**
     * The table model and the selection model both wrap this one list, so
     * ordersSelectionModel.getSelected returns elements of it directly.
     */
    final EventList<OrderCalculatorProvider> orders = new BasicEventList<OrderCalculatorProvider>();
    final OrderTableFormat tableFormat = new OrderTableFormat();
    final DefaultEventTableModel<OrderCalculatorProvider> tableModel = new DefaultEventTableModel<OrderCalculatorProvider>( orders, tableFormat );
    final DefaultEventSelectionModel<OrderCalculatorProvider> ordersSelectionModel = new DefaultEventSelectionModel<OrderCalculatorProvider>( orders );
    final JTable ordersTable = new JTable( tableModel );
    final JScrollPane ordersScrollPane = new JScrollPane( ordersTable );

    /**
     * Holds only targets that passed matchTargets for the order selected now; it is emptied
     * whenever the order selection settles.
     */
    final EventList<OrderMessage> targets = new BasicEventList<OrderMessage>();
    final DefaultEventListModel<OrderMessage> listModel = new DefaultEventListModel<OrderMessage>( targets );
    final DefaultEventSelectionModel<OrderMessage> targetsSelectionModel = new DefaultEventSelectionModel<OrderMessage>( targets );
    final JList<OrderMessage> targetsList = new JList<OrderMessage>( listModel );
    final JScrollPane targetScrollPane = new JScrollPane( targetsList );
    final JPanel fPanel = new JPanel( new MigLayout() );
    final JButton doAssignOrders = new JButton( "Assign");
    final JLabel statusLabel = new JLabel( STATUS_NO_TARGETS );
    final FindTargets findTargets;
    /**
     * Set before findTargetsMatching is called, so matchTargets can filter the asynchronous
     * results against the order that started the lookup.
     */
    private Optional<OrderMessage> selectedOrderOptional = Optional.empty();

    public TMOrderAssignment( Iterable<TreeTableNode> selectedRows )
    {
        // Passing this as listener routes finished lookups to setTargetsComplete.
        findTargets = new FindTargets( this );
        ordersTable.setSelectionModel( ordersSelectionModel );
        ordersTable.setPreferredScrollableViewportSize( new Dimension( 300, 150 ) );
        // Single selection means index 0 of getSelected is the one chosen order, which every later
        // method relies on.
        ordersSelectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        ordersSelectionModel.addListSelectionListener( this );
        targetsList.setCellRenderer( new FormattedTarget() );
        targetsList.setSelectionModel( targetsSelectionModel );
        targetsSelectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        targetsSelectionModel.addListSelectionListener( this );

        fPanel.add( new JLabel( STATUS_AVAILABLE_ORDERS ), "pushx, wrap" );
        fPanel.add( ordersScrollPane, "growx, pushx, wrap" );
        fPanel.add( statusLabel, "pushx, growx, ax left, wrap" );
        fPanel.add( targetScrollPane, "push, grow, wrap" );
        // Flattens the orders of every selected row into one list in row order; an order that
        // appears under two rows is added twice.
        for( final TreeTableNode selectedRow : selectedRows )
        {
            Iterables.addAll( orders, selectedRow.getOrders() );
        }
        // The selection listener is already attached, so selecting row 0 fires valueChanged and
        // starts the target lookup at once; with no orders the label keeps its no-targets text.
        if( orders.size() > 0 )
        {
            ordersTable.setRowSelectionInterval( 0, 0 );
        }
        doAssignOrders.addActionListener( this );
        doAssignOrders.setActionCommand( ASSIGN_CMD );
        // Stays disabled until a target is also selected, as decided in updateOrderAssignButton.
        doAssignOrders.setEnabled( false );
        setNames();
    }

    private void setNames()
    {
        ordersTable.setName("table.orders.assign");
        targetsList.setName("list.targets");
    }

    /**
     * Listeners are removed before the lists are cleared so that clearing does not call
     * valueChanged again and start a new lookup; the lists are then disposed, so the object must
     * not be reused after this call.
     */
    public void cleanup()
    {
        findTargets.discard();
        doAssignOrders.removeActionListener( this );
        ordersSelectionModel.removeListSelectionListener( this );
        ordersTable.clearSelection();
        orders.clear();
        orders.dispose();
        targetsSelectionModel.removeListSelectionListener( this );
        targetsList.clearSelection();
        targets.clear();
        targets.dispose();
        fPanel.removeAll();
        ordersScrollPane.removeAll();
    }

    public JPanel getComponent()
    {
        return fPanel;
    }

    public JButton getAssignButton()
    {
        return doAssignOrders;
    }

    @Override
    public void valueChanged( final ListSelectionEvent e )
    {
        // Intermediate events during a drag are skipped, so a lookup runs once per settled
        // selection.
        if( e.getValueIsAdjusting() )
        {
            return;
        }
        if( e.getSource().equals( ordersSelectionModel ) )
        {
            // Targets found for the previous order no longer apply; clearing the target selection
            // first lets the target branch below re-evaluate the button.
            targetsSelectionModel.clearSelection();
            targets.clear();
            final EventList<OrderCalculatorProvider> selected = ordersSelectionModel.getSelected();
            // With no order selected the stored order is dropped, so any lookup that finishes
            // later matches nothing.
            if( selected.isEmpty() )
            {
                selectedOrderOptional = Optional.empty();
                updateStatus();
                return;
            }
            // The wait text stays until setTargetsComplete calls updateStatus.
            statusLabel.setText( STATUS_PLEASE_WAIT );
            final OrderCalculatorProvider order = selected.get( 0 );
            selectedOrderOptional = Optional.of( order );
            findTargets.findTargetsMatching( order );
        }
        else if( e.getSource().equals( targetsSelectionModel ) )
        {
            // A target change only affects whether Assign is enabled; the target list itself is
            // not touched.
            updateOrderAssignButton();
        }
    }

    /**
     * Enabled exactly when both selections are non-empty, for example one order and one target
     * selected gives true, while one order and no target gives false.
     */
    private void updateOrderAssignButton()
    {
        final EventList<OrderCalculatorProvider> ordersSelected = ordersSelectionModel.getSelected();
        final EventList<OrderMessage> targetsSelected = targetsSelectionModel.getSelected();
        final boolean isEnabled = !ordersSelected.isEmpty() && !targetsSelected.isEmpty();
        doAssignOrders.setEnabled( isEnabled );
    }

    /**
     * The overfill text is shown only when targets exist and willOverFill reports true; otherwise
     * the label shows either the no-targets or the available-targets text.
     */
    private void updateStatus()
    {
        if( targets.isEmpty() )
        {
            statusLabel.setText( STATUS_NO_TARGETS );
        }
        else
        {
            if( willOverFill() )
            {
                statusLabel.setText( STATUS_OVERFILLED_TARGET );
            }
            else
            {
                statusLabel.setText( STATUS_AVAILABLE_TARGETS );
            }
        }
    }

    @Override
    public void actionPerformed( final ActionEvent e )
    {
        if( e.getActionCommand().equals( ASSIGN_CMD ) )
        {
            doOrderTargetAssignment();
        }
    }

    /**
     * Checks both selections again because the action can arrive after they change; an overfill
     * shows a dialog and sends nothing.
     */
    private void doOrderTargetAssignment()
    {
        final EventList<OrderCalculatorProvider> ordersSelected = ordersSelectionModel.getSelected();
        final EventList<OrderMessage> targetsSelected = targetsSelectionModel.getSelected();
        final boolean isEnabled = !ordersSelected.isEmpty() && !targetsSelected.isEmpty();
        if( !isEnabled )
        {
            return;
        }
        if( willOverFill() )
        {
            JOptionPane.showMessageDialog( getComponent(), "This will cause overfill. Please adjust target." );
            return;
        }

        final OrderCalculatorProvider order = ordersSelected.get( 0 );
        final OrderMessage target = targetsSelected.get( 0 );
        final OEMessageAccount account = order.getAccount();
        // The attach message joins the order's account and order id to the chosen target message
        // and is sent with code 17.
        final String msgKey = OrderMessages.getOrderId( order.getOrderMessage() );
        final OEMessage attachMessage = OrderAttachUtil.createOrderAttachMessage( account, msgKey, target );
        TargetUtil.sendOEMessage( attachMessage, 17 );
    }

    /**
     * Reports false when no validator could be built (a selection is missing or construction
     * failed), so only a validator that judges the shares invalid blocks an assignment.
     */
    private boolean willOverFill()
    {
        boolean overfilled = false;
        final SharesOverfillValidator validator = getSharesOverfillValidator();
        if( validator != null )
        {
            overfilled = !validator.isValid();
        }
        return overfilled;
    }

    /**
     * Compares the first selected target against the selected order's share count; if the exposed
     * quantity cannot be obtained, the failure is logged and null is returned.
     */
    private SharesOverfillValidator getSharesOverfillValidator()
    {
        SharesOverfillValidator validator = null;
        final EventList<OrderCalculatorProvider> ordersSelected = ordersSelectionModel.getSelected();
        final EventList<OrderMessage> targetsSelected = targetsSelectionModel.getSelected();

        if( targetsSelected != null && !targetsSelected.isEmpty() && ordersSelected != null && !ordersSelected.isEmpty() )
        {
            try
            {
                validator = new SharesOverfillValidator( targetsSelected.get( 0 ), ordersSelected.get( 0 ).getShares() );
            }
            catch( final ExposedQuantityUnavailableException e )
            {
                StringOut.println( "Can't obtain SharesOverfillValidator" );
                if( OEDebug.debug >= 2 )
                {
                    // The stack trace is printed only at debug level 2 or higher.
                    StringOut.stackTrace( 2, e.getLocalizedMessage() );
                }
            }
        }
        return validator;
    }

    /**
     * Each cell is computed by that column field's own calculator against the order and shown as
     * its display string, so the table shows nothing the calculator does not produce.
     */
    class OrderTableFormat implements TableFormat<OrderCalculatorProvider>
    {
        @Override
        public int getColumnCount()
        {
            return columns.size();
        }

        @Override
        public String getColumnName( final int column )
        {
            return columns.get( column ).getTitle();
        }

        @Override
        public Object getColumnValue( final OrderCalculatorProvider baseObject, final int column )
        {
            final TMField fid = columns.get( column );
            final Calculator calculator = fid.getCalculator();
            return calculator.calculateComponentValue( fid, baseObject ).getDisplayString();
        }
    }

    /**
     * Renders a target as "symbol, side, shares[, field 194] (HH:mm:ss)"; for example symbol ABC,
     * side name X, 100 shares, no string field 194 and init time 09:30:05 gives "ABC, X, 100
     * (09:30:05)".
     */
    static class FormattedTarget extends DefaultListCellRenderer
    {
        /**
         * Only the time of day of the target's init time is shown, in 24-hour form.
         */
        private final DateFormat targetDateFormat = new SimpleDateFormat( "HH:mm:ss" );

        @Override
        public Component getListCellRendererComponent( final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus )
        {
            // The formatted string replaces the raw value, so the default renderer only draws text
            // and handles the selection colours.
            final JLabel label = (JLabel)super.getListCellRendererComponent( list, formatTarget( value ), index, isSelected, cellHasFocus );
            return label;
        }

        private String formatTarget( final Object object )
        {
            // Anything that is not an OrderMessage renders as an empty row.
            if( ( object instanceof OrderMessage ) == false )
            {
                return "";
            }

            final OrderMessage target = (OrderMessage)object;
            final String tSymbol = target.getSymbol();
            final String tSide = TradeType.fromOrderMessage( target ).getName();
            final String tQuantity = String.valueOf( SharesCalculator.shares( target ) );
            final String tTime = targetDateFormat.format( TargetUtil.getInitTime( target ) );
            String tShortId = null;
            final OEField tShortIdField = target.findField( 194 );
            // The extra part is appended only when field 194 exists and is a string field; any
            // other type leaves it out.
            if( tShortIdField instanceof OEFieldString )
            {
                tShortId = ( (OEFieldString)tShortIdField ).toString();
            }
            final StringBuilder builder = new StringBuilder();
            builder.append( tSymbol );
            builder.append( "," );
            builder.append( " " );
            builder.append( tSide );
            builder.append( "," );
            builder.append( " " );
            builder.append( tQuantity );

            if( tShortId != null )
            {
                builder.append( "," );
                builder.append( " " );
                builder.append( tShortId );
            }
            builder.append( " " );
            builder.append( "(" );
            builder.append( tTime );
            builder.append( ")" );
            return builder.toString();
        }
    }

    /**
     * Results are handed to InvokeSwing.now before touching the list and label; they are appended
     * because the list was emptied when the order selection last changed.
     */
    @Override
    public void setTargetsComplete( final Collection<OrderMessage> targets )
    {
        InvokeSwing.now( () -> {
            Collection<OrderMessage> matchingTargets = matchTargets( targets );
            this.targets.addAll( matchingTargets );
            updateStatus();
        });
    }

    /**
     * Keeps a target only if its side is compatible with the order, both carry field 29 with equal
     * values, and TargetUtil reports it open. An empty result comes back when no order is
     * selected, when reading field 60 fails, or when the order already has a target id.
     */
    private Collection<OrderMessage> matchTargets( final Collection<OrderMessage> targets )
    {
        if( !selectedOrderOptional.isPresent() )
        {
            return ImmutableList.of();
        }

        final OrderMessage order = selectedOrderOptional.get();
        List<OrderMessage> foundTargets = Lists.newArrayList();
        List<String> symbols = Lists.newArrayList();
        List<Integer> accounts = Lists.newArrayList();

        symbols.add( order.getSymbol() );
        try
        {
            // If this read throws, accounts stays empty and the check below returns no targets.
            int _account = OrderMessages.getInteger( order, 60, 0 );
            accounts.add( _account );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        if( symbols.isEmpty() || accounts.isEmpty() )
        {
            return foundTargets;
        }
        // An order that already carries a target id gets no candidates.
        final Long targetId = OrderMessages.getTargetId( order );
        if( targetId != null )
        {
            return foundTargets;
        }
        // Side compatibility: order side 3 accepts target sides 2 or 3, side 6 accepts only 3,
        // side 99 accepts 1 or 99, and any other side requires an exact match; for example an
        // order of side 6 rejects a target of side 6.
        final int orderSide = SideValueCalculator.sideValueAsInt( order );
        for( final OrderMessage target : targets )
        {
            boolean sameSide = false;
            int targetSide = SideValueCalculator.sideValueAsInt( target );
            switch( orderSide )
            {
                case 3:
                    sameSide = targetSide == 2 || targetSide == 3;
                    break;
                case 6:
                    sameSide = targetSide == 3;
                    break;
                case 99:
                    sameSide = targetSide == 1 || targetSide == 99;
                    break;
                default:
                    sameSide = targetSide == orderSide;
                    break;
            }
            if( !sameSide )
            {
                continue;
            }

            boolean sameExchange = false;
            // If either message lacks field 29, the target is rejected rather than treated as a
            // match.
            final OEFieldLong targetExchangeField = (OEFieldLong)target.findField( 29 );
            final OEFieldLong posExchangeField = order.getOEFieldLong( 29 );
            if( targetExchangeField != null && posExchangeField != null )
            {
                sameExchange = targetExchangeField.getInteger() == posExchangeField.getInteger();
            }
            if( !sameExchange )
            {
                continue;
            }

            // The open check runs last, after the cheaper side and field comparisons.
            if( !TargetUtil.isTargetOpen( target ) )
            {
                continue;
            }
            foundTargets.add( target );
        }
        return foundTargets;
    }
}
