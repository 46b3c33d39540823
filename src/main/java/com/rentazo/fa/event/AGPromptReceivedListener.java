package com.rentazo.fa.event;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.PromptNodeData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.AGPromptReceivedEvent;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.algoGenetics.PromptHandler;
import com.rentazo.util.OEUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a PromptHandler dialog for each prompt an AlgoGenetics sequence sends the user (message
 * 757, posted as AGPromptReceivedEvent), and again when the user opens the waiting node in the
 * sequence diagram. One dialog is open per prompt: the prompt's key is the order ID (field 17) and
 * the node ID (field 697), and a prompt whose dialog is still open is brought to the front instead.
 */
public class AGPromptReceivedListener extends EREventListener
{
    private static final Logger log = LoggerFactory.getLogger(AGPromptReceivedListener.class);

    /**
     * the dialogs of the prompts still waiting for a reply, by key
     */
    private static final Map<String, PromptHandler> openPrompts = new ConcurrentHashMap<>();

    private Component parent;

    public AGPromptReceivedListener(Object target)
    {
        super(target);
        if (target instanceof Component)
        {
            parent = (Component) target;
        }
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (event instanceof AGPromptReceivedEvent)
        {
            final OEMessage message = ((AGPromptReceivedEvent) event).getMessage();
            final String nodeId = OEUtil.getFieldDisplayString(message, 697);
            final DefaultMutableTreeNode root = getSequence(message);
            // the dialog centres on the listener's component while it shows, else on the window
            // last in focus
            SwingUtilities.invokeLater(() -> displayPrompt((parent != null && parent.isShowing()) ? parent
                    : ViewUtil.getLastFocusedContainer(), nodeId, root, message));
        }
    }

    /**
     * Shows the prompt of the sequence node nodeId. A node that is no prompt node (the node an
     * error stopped at) gives an error prompt, which offers to cancel the order or send it to a
     * destination.
     *
     * @param parent  the component the dialog is centred on
     * @param nodeId  the uuid of the node in the sequence
     * @param root    the sequence the order runs, null when it is not known
     * @param message the prompt message, or the order message it answers
     */
    public static void displayPrompt(Component parent, String nodeId, DefaultMutableTreeNode root, OEMessage message)
    {
        String key = OEUtil.getFieldDisplayString(message, 17) + AGModel.DELIM + nodeId;
        PromptHandler openPrompt = openPrompts.get(key);
        if (openPrompt != null && openPrompt.isDisplayable())
        {
            openPrompt.toFront();
            return;
        }

        DefaultMutableTreeNode node = findNode(root, nodeId);
        PromptNodeData promptData;
        if (node != null && ((AGDataContainer) node.getUserObject()).getData() instanceof PromptNodeData)
        {
            promptData = (PromptNodeData) ((AGDataContainer) node.getUserObject()).getData();
        }
        else
        {
            promptData = new PromptNodeData();
            promptData.setActionType(PromptNodeData.ERROR_TYPE);
        }

        PromptHandler promptHandler = new PromptHandler(parent, key, node, promptData, message);
        openPrompts.put(key, promptHandler);
        promptHandler.showMe();
    }

    /**
     * The user closed the prompt's dialog without an answer; the prompt may be shown again from
     * the sequence diagram.
     */
    public static void markPromptClosed(String key)
    {
        openPrompts.remove(key);
    }

    /**
     * @return the sequence carried in the message, else the stored sequence named in field 106
     */
    private static DefaultMutableTreeNode getSequence(OEMessage message)
    {
        String xml = AGModel.getXMLContentFromMessage(message);
        if (xml != null)
        {
            List<String> errors = new ArrayList<>();
            Object sequence = AGModel.fromXML(xml, errors);
            if (sequence instanceof DefaultMutableTreeNode)
            {
                return (DefaultMutableTreeNode) sequence;
            }
            log.error("Prompt message holds no readable sequence: " + errors);
        }
        return AGModel.getDataModels().get(OEUtil.getFieldDisplayString(message, 106));
    }

    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, String nodeId)
    {
        if (root == null || nodeId == null)
        {
            return null;
        }
        Enumeration<?> nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object userObject = node.getUserObject();
            if (userObject instanceof AGDataContainer && nodeId.equals(((AGDataContainer) userObject).getUuid()))
            {
                return node;
            }
        }
        return null;
    }
}
