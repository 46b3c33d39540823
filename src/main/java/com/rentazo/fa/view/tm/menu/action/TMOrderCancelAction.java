package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.consolidator.cancel.CBCancelDialog;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;

/**
 * Cancels pending orders for the selected rows through CBCancelDialog, or tells the user when none
 * can be cancelled.
 */
public class TMOrderCancelAction
    extends AbstractAction
{
    private static final long serialVersionUID = -8610151789965954017L;


    private final static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String PENDING_MESSAGE = STRINGS.getResourceString("tm.pending.message");
   
    private final Predicate<CalculatorProvider> calculatorPredicate;
    
    protected final TreeTMTable table;
    private final GridButton parentBtn;


    public TMOrderCancelAction(TreeTMTable table, Predicate<CalculatorProvider> calculatorPredicate, GridButton btn)
    {
        this.table = table;
        this.calculatorPredicate = calculatorPredicate;
        parentBtn = btn;
    }


    /**
     * Gives back a list of CalculatorProviders that should be cancelled. This list may include synthetic order legs
     * that should not be cancelled, but the list for synthetic orders should not contain more than one MLS provider per
     * MLS part.
     * 
     * @return a list of CalculatorProviders that should be cancelled
     */
    protected List<OrderCalculatorProvider> getCancelCalculatorProviders()
    {
        TreeTableNodes nodes = table.getSelectedNodes();
        // the selected order calculator providers
        Stream<OrderCalculatorProvider> pendingCalculatorProviders = nodes.orderCalculatorProviderStream();

        // the selected MLS synthetic provider, the leg istream is filtered later
        Stream<OrderCalculatorProvider> mlsSyntheticCalculatorProviders = nodes.syntheticCalculatorProviderStream().filter(CalculatorProviders.IS_MLS);

        // all synthetic orders that are not mls orders
        Stream<OrderCalculatorProvider> syntheticCalculatorProviders = nodes.syntheticCalculatorProviderStream().filter(CalculatorProviders.IS_SYNTHETIC).filter(CalculatorProviders.IS_MULTILEG_HEAD)
        .filter(CalculatorProviders.IS_MLS.negate());

        // add and collect
        Stream<OrderCalculatorProvider> cancelCalculatorProviders = Stream.concat(pendingCalculatorProviders, mlsSyntheticCalculatorProviders);
        // The result is an immutable copy. Its order is plain orders, then MLS synthetic
        // providers, then non-MLS multi-leg heads.
        return Stream.concat(cancelCalculatorProviders, syntheticCalculatorProviders).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
        
    }

   @Override
    public void actionPerformed(ActionEvent event)
    {
        if (table == null)
        {
            return;
        }

        // check if we have to show a dialog with a checkbox to provide a "mass cancel" option
        String cmd = event.getActionCommand();
        boolean showConfirm = true;
        // The grid button's checkbox decides confirmation only when the event comes from that
        // button. Any other source keeps confirmation on.
        if (parentBtn != null)
        {
            Object obj = event.getSource();
            JXButton btn = parentBtn.getComponent();
            if (btn.equals(obj))
            {
                JComponent comp = parentBtn.getShowConfirmComp();
                if (comp instanceof JCheckBox)
                {
                    JCheckBox cb = (JCheckBox) comp;
                    showConfirm = cb.isSelected();
                }
            }
            else
            {
                Util.debug("This should never happen: " + cmd);
            }
        }

        List<OrderCalculatorProvider> cancelCalculatorProviders = getCancelCalculatorProviders();
        
        // with one or no calculator there is no need to confirm
        if (cancelCalculatorProviders.size() <= 1)
        {
            showConfirm = false;
        }
        
        // The size test above counts providers before this filtering. For example, two providers
        // with only one still open give one message but keep the confirmation.
        List<OrderMessage> cancelOrderMessages = cancelCalculatorProviders.stream().filter(calculatorPredicate).map(c -> c.getOrderMessage())
            .filter(PendingCalculators.IS_PENDING_ORDER_OPEN).collect(Collectors.toList());
        
        finishCancel(cancelOrderMessages, showConfirm, cmd);
    }


    private void finishCancel(Iterable<OrderMessage> messages, boolean showConfirm, String cmd)
    {
        JComponent tableComponent = table.getComponent();
        // If filtering leaves no message, PENDING_MESSAGE is shown and no cancel dialog is built.
        if (Iterables.size(messages) > 0)
        {
            CBCancelDialog dlg = new CBCancelDialog(table, messages, showConfirm);
            dlg.setLocationRelativeTo(SwingUtilities.getWindowAncestor(tableComponent));
        }
        else
        {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), PENDING_MESSAGE);
        }
    }

}
