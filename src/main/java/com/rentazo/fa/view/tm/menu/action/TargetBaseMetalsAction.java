package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.basemetals.BaseMetalsHtmlFrame;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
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
 * Load each selected LME base metals target onto its own Base Metals ticket.
 */
public class TargetBaseMetalsAction extends AbstractAction {
    /**
     * The title is read from the resource bundle once, when the class loads, and both constructors
     * use it as the action name.
     */
    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetBaseMetalsTradeString");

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
    public TargetBaseMetalsAction(TreeTableNodes selectedNodes, Point parentScreenPoint) {
        super(TITLE_STRING);

        this.selectedNodes = selectedNodes;
        this.selectedNode = null;
        this.parentScreenPoint = parentScreenPoint;
    }

    /**
     * Create a target action to work on a single selected row.
     *
     * @param selectedNode      the selected row
     * @param parentScreenPoint the parent screen location
     */
    public TargetBaseMetalsAction(TreeTableNode selectedNode, Point parentScreenPoint) {
        super(TITLE_STRING);

        this.selectedNodes = null;
        this.selectedNode = selectedNode;
        this.parentScreenPoint = parentScreenPoint;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<TargetCalculatorProvider> selectedTargets = null;
        if (this.selectedNode != null) {
            // A single row contributes only its active targets. With several rows, every target of
            // each node is taken.
            selectedTargets = this.selectedNode.getActiveTargets();
        } else {
            selectedTargets = this.selectedNodes.stream()
                    .flatMap(n -> n.getTargets().stream())
                    .collect(Collectors.toList());
        }
        if ((selectedTargets == null) || selectedTargets.isEmpty()) {
            return;
        }
        // When the feature is unsupported, the action returns without any message and no ticket
        // opens.
        if (!BaseMetalsUtil.isBaseMetalsFeatureSupported()) {
            return;
        }

        // These two lists are filled in step, so index x of one pairs with index x of the other.
        // Always add to both or to neither.
        List<OrderMessage> targetList = new ArrayList<>();
        List<SymbolData> targetSymbolDataList = new ArrayList<>();
        for (TargetCalculatorProvider provider : selectedTargets) {
            OrderMessage targetMessage = provider.getOrderMessage();
            SymbolData targetSymbolData = provider.getSymbolData(); // already have this on the provider
            if ((targetSymbolData != null) && LMEMetalsUtil.isLMEBaseMetals(targetSymbolData)) { // only allow LME symbols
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
            openBaseMetalsTargetTicket(targetList.get(x), targetSymbolDataList.get(x), this.parentScreenPoint, x);
        }
    }

    /**
     * Open a target ticket for the given target message.
     *
     * @param targetMessage     the target message
     * @param targetSymbolData  the target symbol data
     * @param parentScreenPoint the parent screen location
     * @param offsetIndex       index used to cascade the ticket position
     */
    private void openBaseMetalsTargetTicket(OrderMessage targetMessage, SymbolData targetSymbolData, Point parentScreenPoint, int offsetIndex) {
        // These checks run on the calling thread before anything is queued. A failing check skips
        // only this ticket, and the next ticket keeps its own index, so its cascade position is
        // unchanged.
        if (!BaseMetalsUtil.isValidBaseMetalsSetup()) {
            return;
        }
        if (!BaseMetalsUtil.isValidTargetAccount(targetMessage)) {
            return;
        }

        // The frame is built on the Swing event thread. An exception here is printed and does not
        // stop tickets that are already queued.
        SwingUtilities.invokeLater(() -> {
            try {
                BaseMetalsHtmlFrame frame;
                if (ILFrame.isDefaultDocking()) {
                    // Under default docking the ticket is forced to open floating.
                    final Set<DockingState> initialDockingState = Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING));
                    frame = new BaseMetalsHtmlFrame(initialDockingState);
                } else {
                    frame = new BaseMetalsHtmlFrame();
                }
                int xOffset = (offsetIndex * ScaleUtil.deriveSize(15));
                int yOffset = (offsetIndex * ScaleUtil.deriveSize(10));

                // The target is loaded before the frame is shown. The bounds check runs last, so
                // it sees the final cascaded position.
                frame.handleLoadFromTMTarget(targetMessage, targetSymbolData);
                frame.setVisible(true);
                ViewUtil.centerOnScreen(frame.getFrame(), parentScreenPoint, xOffset, yOffset);
                ViewUtil.checkScreenBounds(frame);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        });
    }
}
