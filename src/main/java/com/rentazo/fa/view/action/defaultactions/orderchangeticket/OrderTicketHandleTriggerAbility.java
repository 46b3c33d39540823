/*
 * Handles trigger events for order ticket actions on one background worker shared by all
 * instances: performAbility(plugin, event) only queues the work, and handlePerformAbility runs it
 * later. For a FinishTriggeredEvent it works out which IL frame the action should act in, stores
 * it under key 65334 of the plugin's attributes and calls the plugin's finish. When no frame can
 * be found the event is dropped. clearActionQueue discards work that is queued but not yet
 * started.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Component;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class OrderTicketHandleTriggerAbility implements HandleTriggerAbility {

    /**
     * Kept as its own field because it is the executor's work queue, which lets clearActionQueue
     * empty it directly; it has no capacity bound.
     */
    private static final LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    // single worker thread so triggered tasks run one at a time in order
    private static final ExecutorService eventExecutor = new ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.MILLISECONDS,
            eventQueue,
            ThreadFactories.newFactory(OrderTicketHandleTriggerAbility.class.getSimpleName() + "Thread")
    );

    /**
     * Removes only tasks still waiting; a task already running carries on. Returns true when
     * anything was pending.
     */
    public static boolean clearActionQueue(){
        StringOut.println("ORDER-TICKET-ACTION: OrderTicketHandleTriggerAbility clearing queue");
        boolean wasEmpty = eventQueue.isEmpty();
        eventQueue.clear();
        return !wasEmpty;
    }

    public void performAbility(final NeoPlugin plugin, final TriggerReceivedEvent event){
        StringOut.println("ORDER-TICKET-ACTION: OrderTicketHandleTriggerAbility queuing - " + plugin);
        // Returns at once; any exception from the task is caught and logged instead of escaping
        // the task.
        eventExecutor.execute(() -> {
            try {
                StringOut.println("ORDER-TICKET-ACTION: OrderTicketHandleTriggerAbility running - " + plugin);
                handlePerformAbility(plugin, event);
            } catch (Exception ex) {
                StringOut
                        .printException("Exception while running OrderTicketHandleTriggerAbility task", ex);
            }
        });
    }

    private void handlePerformAbility(NeoPlugin plugin, TriggerReceivedEvent event) {
        Object object = event.getTrigger();
        Object src = event.getSource();
        // Any trigger other than FinishTriggeredEvent is ignored.
        if (object instanceof FinishTriggeredEvent) {
            Object parent = null;
            // When the source is ActionProperties, the window comes from the event under key 65334
            // and its type decides how the parent is found; any other source is resolved from its
            // own component hierarchy.
            if (src instanceof ActionProperties) {
                Object frame = ((FinishTriggeredEvent) object).get(65334);
                if (frame instanceof NILFrame) {
                    Component comp = ((NILFrame) frame).getFocusOwner();
                    // With no focused component the content pane is used, so the view lookup still
                    // has a starting point.
                    if (comp == null) {
                        comp = ((NILFrame) frame).getContentPane();
                    }
                    View view = getParentView(comp);
                    //the action should only be performed if it is done from one floating OE components to another
                    //if the user hits the finish from the main OE (not in a floating component) we don't want to pass it off to the bottom button panel
                    //and rip the components out of the main OE panel
                    if (view instanceof OEView && !((OEView) view).isChangeTicket()) {
                        parent = ((NILFrame) frame).getIlFrame();
                    }
                } else if (frame instanceof ILFrame) {
                    // An ILFrame is used directly, without the OE view check.
                    parent = frame;
                } else if (frame instanceof JFrame) {
                    Component comp = ((JFrame) frame).getFocusOwner();
                    if (comp == null) {
                        comp = ((JFrame) frame).getContentPane();
                    }
                    View view = getParentView(comp);
                    //see NILFrame for details on the view access
                    if (view instanceof OEView && !((OEView) view).isChangeTicket()) {
                        parent = View.getParentILFrame(comp);
                    }
                } else if (frame instanceof JDialog) {
                    // Unlike the frame cases, there is no content-pane fallback here; the focus
                    // owner is used as is.
                    Component comp = ((JDialog) frame).getFocusOwner();
                    Object frameCheck = View.getParentILFrame(comp);
                    View view = getParentView(comp);
                    if (view instanceof OEView && !((OEView) view).isChangeTicket()) {
                        parent = frameCheck;
                    }
                }
            } else {
                parent = getParentFrame(plugin, src);
            }
            // Last fallback: the frame enclosing the parent panel of the action button panel found
            // for the source.
            if (parent == null) {
                ActionButtonPanel abPanel = NActionButton.getActionButtonPanel(src);
                if (abPanel != null) {
                    parent = getParentFrame(plugin, abPanel.getParentPanel());
                }
            }
            if (parent == null) {
                Util.debug("null parent, so do nothing");
                return;
            }

            // The parent is stored under the same key that OrderTicketEditAbility reads its dialog
            // parent from, and it is set before finish is called.
            plugin.getAttributes().put(65334, parent);
            plugin.finish();
        }
    }

    private ILFrame getParentFrame(NeoPlugin plugin, Object source) {
        ILFrame parent = null;
        // Sources that are not components, including null, give no frame.
        if (source instanceof Component) {
            parent = View.getParentILFrame(source);
        }
        return parent;
    }

    private View getParentView(Object source) {
        View view = null;
        // Walks up the parent chain and stops at the first View, or returns null once a component
        // has no parent.
        while (source instanceof Component && view == null) {
            if (source instanceof View) {
                view = (View) source;
            } else {
                source = ((Component) source).getParent();
            }
        }
        return view;
    }

    public boolean performAbility(NeoPlugin plugin) {
        //do nothing for now
        return true;
    }

    public Object clone() {
        Object returnObject = null;
        try {
            // Returns null if Object.clone throws CloneNotSupportedException.
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            // do nothing
        }
        return returnObject;
    }

    public void cleanup() {

    }
}
