package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.AcceptWarningCellEditor;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Lists the outstanding validation messages of the confirm panel in a tree table, one row per
 * message. Warnings that may be confirmed get an OK button in the accept column; the actions added
 * to the console appear as buttons below the messages.
 */
public class ValidationMessageConsole extends JPanel {
    private static final int MESSAGE_COLUMN = 0;
    private static final int ACCEPT_COLUMN = 1;
    private static final String[] COLUMN_NAMES = {"Message", "Accept"};

    private final ValidationMessageModel validationModel = new ValidationMessageModel(null);
    private final MessageTreeModel treeModel = new MessageTreeModel();
    private final JXTreeTable table = new JXTreeTable(treeModel);
    private final JPanel buttonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.RIGHT));
    private final List<Action> actions = new ArrayList<Action>();

    public ValidationMessageConsole() {
        super(new BorderLayout());
        table.setName("table.validation.messages");
        table.setRootVisible(false);
        table.setShowsRootHandles(false);
        AcceptWarningCellEditor acceptCell = new AcceptWarningCellEditor();
        table.getColumnModel().getColumn(ACCEPT_COLUMN).setCellEditor(acceptCell);
        table.getColumnModel().getColumn(ACCEPT_COLUMN).setCellRenderer(acceptCell);
        table.getColumnModel().getColumn(ACCEPT_COLUMN).setMaxWidth(80);
        // setMessages replaces the root; the columns set here stay instead of being built again
        table.setAutoCreateColumnsFromModel(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public ValidationMessageModel getValidationModel() {
        return validationModel;
    }

    public void setOrderController(OrderConfirmController controller) {
        validationModel.setController(controller);
    }

    /**
     * Shows the given messages in place of the current ones.
     */
    public void setMessages(List<OEValidationMessage> messages) {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (OEValidationMessage message : messages) {
            root.add(new DefaultMutableTreeNode(message, false));
        }
        treeModel.setRoot(root);
    }

    /**
     * Adds a button for the action below the messages and returns it.
     */
    public JButton addAction(Action action) {
        actions.add(action);
        JButton button = new JButton(action);
        buttonPanel.add(button);
        return button;
    }

    /**
     * Returns the first added action of the given class, or null.
     */
    public Action getAction(Class<? extends Action> actionClass) {
        for (Action action : actions) {
            if (actionClass.isInstance(action)) {
                return action;
            }
        }
        return null;
    }

    public void addTableMouseListener(MouseListener listener) {
        table.addMouseListener(listener);
    }

    public void cleanup() {
        validationModel.cleanup();
        treeModel.setRoot(new DefaultMutableTreeNode());
        actions.clear();
        buttonPanel.removeAll();
    }

    /**
     * Tree of message nodes under a hidden root. The message column shows the message text, the
     * accept column hands the message to the accept editor.
     */
    private static class MessageTreeModel extends AbstractTreeTableModel {

        MessageTreeModel() {
            super(new DefaultMutableTreeNode());
        }

        void setRoot(DefaultMutableTreeNode root) {
            this.root = root;
            modelSupport.fireNewRoot();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public Object getValueAt(Object node, int column) {
            Object message = ((DefaultMutableTreeNode) node).getUserObject();
            if (column == MESSAGE_COLUMN) {
                return message == null ? "" : message.toString();
            }
            return message;
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            Object message = ((DefaultMutableTreeNode) node).getUserObject();
            return column == ACCEPT_COLUMN && message instanceof OEValidationMessage
                    && ((OEValidationMessage) message).isConfirmable();
        }

        @Override
        public Object getChild(Object parent, int index) {
            return ((DefaultMutableTreeNode) parent).getChildAt(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return ((DefaultMutableTreeNode) parent).getChildCount();
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return ((DefaultMutableTreeNode) parent).getIndex((DefaultMutableTreeNode) child);
        }

        @Override
        public boolean isLeaf(Object node) {
            return ((DefaultMutableTreeNode) node).getChildCount() == 0 && node != getRoot();
        }
    }
}
