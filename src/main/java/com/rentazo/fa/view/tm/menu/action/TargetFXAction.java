package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.fx.FXTicketLiteParentFrameNew;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Load each selected FX target onto its own FX ticket.
 */
public class TargetFXAction extends AbstractAction {
    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetFXTradeString");

    private final TreeTableNodes selectedNodes;
    /**
     * Exactly one of selectedNodes and selectedNode is set. actionPerformed tests selectedNode
     * first to choose the source.
     */
    private final TreeTableNode selectedNode;
    private final Point parentScreenPoint;

    /**
     * Create a target action to work on multiple selected rows.
     *
     * @param selectedNodes     the selected nodes
     * @param parentScreenPoint the parent screen location
     */
    public TargetFXAction(TreeTableNodes selectedNodes, Point parentScreenPoint) {
        super(TITLE_STRING);

        this.selectedNodes = selectedNodes;
        selectedNode = null;
        this.parentScreenPoint = parentScreenPoint;
    }

    /**
     * Create a target action to work on a single selected row.
     *
     * @param selectedNode      the selected row
     * @param parentScreenPoint the parent screen location
     */
    public TargetFXAction(TreeTableNode selectedNode, Point parentScreenPoint) {
        super(TITLE_STRING);

        selectedNodes = null;
        this.selectedNode = selectedNode;
        this.parentScreenPoint = parentScreenPoint;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<TargetCalculatorProvider> selectedTargets = null;
        if (selectedNode != null) {
            // A single row contributes only its active targets. With several rows, every target of
            // each node is taken.
            selectedTargets = selectedNode.getActiveTargets();
        } else {
            selectedTargets = selectedNodes.stream()
                    .flatMap(n -> n.getTargets().stream())
                    .collect(Collectors.toList());
        }
        // A null or empty selection returns before any symbol is inspected.
        if ((selectedTargets == null) || selectedTargets.isEmpty()) {
            return;
        }

        // These two lists are filled in step, so index x of one pairs with index x of the other.
        // Always add to both or to neither.
        List<OrderMessage> targetList = new ArrayList<>();
        List<SymbolData> targetSymbolDataList = new ArrayList<>();
        for (TargetCalculatorProvider provider : selectedTargets) {
            OrderMessage targetMessage = provider.getOrderMessage();
            SymbolData targetSymbolData = provider.getSymbolData();
            // Targets with no symbol data are dropped. The order message itself is not checked for
            // null here.
            if ((targetSymbolData != null) && (targetSymbolData.isFXTicketSymbol())) { // only allow FX symbols
                targetList.add(targetMessage);
                targetSymbolDataList.add(targetSymbolData);
            }
        }
        if (targetList.isEmpty()) {
            return;
        }

        // x sets the cascade offset. If deriveSize returns its argument unchanged, the ticket at x
        // = 2 is shifted 30 right and 20 down.
        for (int x = 0; x < targetList.size(); x++) {
            // take each target message and put it up on a separate ticket
            openFXTargetTicket(targetList.get(x), targetSymbolDataList.get(x), parentScreenPoint, x);
        }
    }

    /**
     * Determine if this TM Collective can be traded via the FX Ticket 'Click Trading' feature.
     *
     * @param targetCollective the TM Collective to be traded
     * @return true, if 'Click Trading' is applicable for this target; otherwise false
     */
    public static boolean isClickTradeFxApplicable(TargetCalculatorProvider targetCollective) {
        // A null collective is never click-tradeable.
        if (targetCollective == null) {
            return false;
        }
        final OrderMessage targetMessage = targetCollective.getOrderMessage();
        final SymbolData targetSymbolData = targetCollective.getSymbolData();
        // Click trading needs a non-null message and an FX ticket symbol, and then the setting
        // decides. The setting is read with a default of false, so click trading stays off unless
        // the key is present and true.
        if ((targetMessage != null) && (targetSymbolData != null) && (targetSymbolData.isFXTicketSymbol())) { // only allow FX symbols
            OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
            return oedefaults.getBooleanProperty(null, "click.trading..fxtarget.click.enabled", false);
        }
        return false;
    }

    /**
     * Open a target ticket for the given target message.
     *
     * @param targetMessage     the target message
     * @param targetSymbolData  the target symbol data
     * @param parentScreenPoint the parent screen location
     * @param offsetIndex       index used to cascade the ticket position
     */
    private void openFXTargetTicket(OrderMessage targetMessage, SymbolData targetSymbolData, Point parentScreenPoint, int offsetIndex) {
        // Frame creation is deferred to the Swing event thread. An exception here is printed and
        // does not stop later tickets.
        SwingUtilities.invokeLater(() -> {
            try {
                FXTicketLiteParentFrameNew frame;
                if (ILFrame.isDefaultDocking()) {
                    // Under default docking the ticket is forced to open floating.
                    final Set<DockingState> initialDockingState = Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING));
                    frame = new FXTicketLiteParentFrameNew(initialDockingState);
                } else {
                    frame = new FXTicketLiteParentFrameNew();
                }
                int xOffset = (offsetIndex * ScaleUtil.deriveSize(15));
                int yOffset = (offsetIndex * ScaleUtil.deriveSize(10));

                // The target is loaded before the frame is shown and positioned.
                frame.handleLoadFromTMTarget(targetMessage, targetSymbolData);
                frame.setVisible(true);
                ViewUtil.centerOnScreen(frame.getFrame(), parentScreenPoint, xOffset, yOffset);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        });
    }
}
