/*
 * Builds the property panel for the start node of a strategy diagram. The panel has an
 * error-handling row (a policy and a fallback destination), a list of exchanges reachable from the
 * diagram's destinations, and a read-only table of the strategy's input parameters. Combo choices
 * are written straight into the StartNodeData behind the vertex, and loadData pushes stored values
 * back into the widgets. Once attached to a vertex that has a diagram panel, the node listens to
 * the graph model and rebuilds the exchange list when destination or flex vertices are inserted,
 * removed or changed. Parameter renames and deletions are sent to every vertex's property panel
 * through renameParam.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGErrorPolicy;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.algoGenetics.FlexNodeData;
import com.rentazo.fa.data.algoGenetics.SmartOrdersNodeData;
import com.rentazo.fa.data.algoGenetics.StartNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.algoGenetics.AGTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphCell;
import org.wonderly.awt.Packer;

/**
 * Acts as both the view and a listener on the diagram's graph model, so the exchange list follows
 * edits made elsewhere in the diagram.
 */
public class StartNode extends AGViewNode implements GraphModelListener {

    /////////////////////////////////////////////////////////////////////////////////
    //  String literals...
    /////////////////////////////////////////////////////////////////////////////////
    public final static String CANCEL_ORDER_STR = stringBundle.getString("SN_CancelOrder");
    public final static String SUBMIT_TO_DEST_STR = stringBundle.getString("SN_SubmitToDest");
    public final static String DO_NOTHING_STR = stringBundle.getString("SN_DoNothing");
    public final static String PROMPT_USER_STR = stringBundle.getString("SN_PromptForChoice");
    public final static String ON_ERROR_STR = stringBundle.getString("SN_OnError");
    public final static String ERROR_DEST_STR = stringBundle.getString("SN_ErrorDest");
    public final static String ERROR_HANDLING_STR = stringBundle.getString("SN_ErrorHandling");
    public final static String INPUT_PARAMS_STR = stringBundle.getString("SN_InputParameters");
    public final static String EXCHANGES_STR = stringBundle.getString("SN_Exchanges");
    public final static String EDIT_STR = stringBundle.getString("SN_Edit");
    public final static String DELETE_STR = stringBundle.getString("SN_Delete");
    public final static String EDIT_PARAM_STR = stringBundle.getString("SN_EditParameter");
    public final static String DELETE_PARAM_MSG = stringBundle.getString("SN_DeleteParamMsg");
    public final static String DELETE_PARAM_TITLE = stringBundle.getString("SN_DeleteParamTitle");
    public final static String NAME_STR = stringBundle.getString("SN_Name");
    public final static String TYPE_STR = stringBundle.getString("SN_Type");
    public final static String DEFAULT_VALUE_STR = stringBundle.getString("SN_DefaultValue");
    public final static String MOVE_UP_STR = stringBundle.getString("SN_MoveUp");
    public final static String MOVE_DOWN_STR = stringBundle.getString("SN_MoveDown");
    /**
     * Heading of the dialog that names destinations whose exchanges could not be resolved during
     * recalcExchanges.
     */
    private final static String INVALID_DEST_ERROR_PREFIX = stringBundle.getString("SN_InvalidDest");

    /**
     * Fixed preferred size reported by the input-parameter table panel.
     */
    private final static Dimension PREFERRED_SIZE = new Dimension(80, 80);

    /////////////////////////////////////////////////////////////////////////////////
    //  Static data
    /////////////////////////////////////////////////////////////////////////////////
    private final static String[] errorList = {CANCEL_ORDER_STR, SUBMIT_TO_DEST_STR, DO_NOTHING_STR, PROMPT_USER_STR};
    /**
     * Parallel to errorList, so a combo index maps to the policy at the same index: index 1
     * (SUBMIT_TO_DEST_STR) stores SUBMIT_TO_DESTINATION, and index 3 stores PROMPT. Both arrays
     * must keep the same order and length, or the wrong policy is stored and loadData selects the
     * wrong entry.
     */
    private final static AGErrorPolicy[] errorPolicyList = {AGErrorPolicy.CANCEL_ORDER, AGErrorPolicy.SUBMIT_TO_DESTINATION, AGErrorPolicy.DO_NOTHING, AGErrorPolicy.PROMPT};
    /**
     * A single blank entry, so the exchange list shows one empty row instead of nothing when no
     * exchanges are stored.
     */
    private final static String[] emptyList = {""};

    /////////////////////////////////////////////////////////////////////////////////
    //  Data members...
    /////////////////////////////////////////////////////////////////////////////////
    private JComboBox cboOnError = new JComboBox(errorList);
    private JComboBox cboErrorDest = new JComboBox();
    private JList listExchanges = new JList(emptyList);

    /**
     * Point of the most recent click, press or release on the parameter table. Every popup action
     * and editParam resolves its target row from this point, so it must be recorded before they
     * run; it stays null until the first mouse event.
     */
    private Point lastMouseClickLoc;

    /////////////////////////////////////////////////////////////////////////////////
    //  Methods... 
    /////////////////////////////////////////////////////////////////////////////////
    public StartNode() {
        // Starts with a fresh StartNodeData that loadData can later replace with stored data.
        super(new StartNodeData(), "start.png");

        initContentPanel();

        ((StartNodeData) getDataNode()).setCreatedBy(UserData.getMasterUser().getUserID());
        ((StartNodeData) getDataNode()).setCreatedAt(System.currentTimeMillis());

        // Keeps the current preferred height and widens the policy combo to 135 pixels so the
        // longest policy text fits.
        cboOnError.setPreferredSize(new Dimension(135, cboOnError.getPreferredSize().height));

        // Stores the policy at the selected index in the data node currently held by the vertex's
        // container. It also enables the destination combo only while the selected text is
        // SUBMIT_TO_DEST_STR, so any other policy greys it out.
        cboOnError.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AGDataNode dataNode = vertexObject.getDataContainer().getData();
                if (dataNode instanceof StartNodeData) {
                    ((StartNodeData) dataNode).setErrorPolicy(errorPolicyList[cboOnError.getSelectedIndex()]);

                    if (SUBMIT_TO_DEST_STR.equals(cboOnError.getSelectedItem())) {
                        cboErrorDest.setEnabled(true);
                    } else {
                        cboErrorDest.setEnabled(false);
                    }

                }
            }
        });

        // Finds the active order-entry service named by the global "oe.key.services" property; its
        // destination fields fill the error-destination combo.
        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
        String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
        OEMessage currentService = OEServerConnection.getActiveService(serviceProp);

        // The leading blank entry is the initial selection, meaning no error destination is
        // chosen.
        cboErrorDest.addItem("");

        // 142 is the destination field tag
        Enumeration<OEField> e = currentService.findFields(142);

        // Adds the display string of each destination field, except the one name excluded by the
        // literal below; fields of any other type are ignored.
        while (e.hasMoreElements()) {
            OEField element = e.nextElement();
            if (element instanceof OEFieldDestination) {
                OEFieldDestination destField = (OEFieldDestination) element;
                String destName = destField.getDisplayString();
                if (!"JPMS-FLEX".equals(destName)) {
                    cboErrorDest.addItem(destName);
                }
            }
        }

        // Fixed size of 115 by 20, so long destination names do not widen the error row.
        cboErrorDest.setPreferredSize(new Dimension(115, 20));

        // Starts disabled, because the initial policy selection (index 0) is not
        // submit-to-destination; the policy listener turns it on.
        cboErrorDest.setEnabled(false);
        cboErrorDest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AGDataNode dataNode = vertexObject.getDataContainer().getData();
                if (dataNode instanceof StartNodeData) {
                    Object dest = cboErrorDest.getSelectedItem();
                    // getSelectedItem returns null when nothing is selected, so the stored
                    // destination is left as it was.
                    if (dest != null) {
                        ((StartNodeData) dataNode).setErrorDest(dest.toString());
                    }
                }
            }
        });

        // Called again in loadData after the data node is swapped, so the bindings follow the
        // current node.
        bind();
    }

    /**
     * Binds each combo to the data property named alongside it, "onError" and "errorDest", through
     * the inherited bind.
     */
    private void bind() {
        bind(cboOnError, "onError");
        bind(cboErrorDest, "errorDest");
    }

    /**
     * Lays out the error row at the top of a vertical stack, with the exchange list and the
     * parameter table side by side below it. The Packer grid puts label, combo, label, combo in
     * columns 0 to 3 of row 0; only the first label gets the 5-pixel insets.
     */
    private void initContentPanel() {
        JPanel errorPanel = new JPanel();
        final Packer packer = new Packer(errorPanel);

        Insets insets = new Insets(5, 5, 5, 5);

        packer.add(new JLabel(ON_ERROR_STR, JLabel.RIGHT)).gridx(0).gridy(0).east().inset(insets);
        packer.add(cboOnError).gridx(1).gridy(0).west();

        packer.add(new JLabel(ERROR_DEST_STR, JLabel.RIGHT)).gridx(2).gridy(0).east();
        packer.add(cboErrorDest).gridx(3).gridy(0).west();

        errorPanel.setBorder(BorderFactory.createTitledBorder(ERROR_HANDLING_STR));

        InputTablePanel inputTablePanel = new InputTablePanel();
        inputTablePanel.setBorder(BorderFactory.createTitledBorder(INPUT_PARAMS_STR));

        // A 1x1 grid lets the scroll pane fill the titled border; the 100x175 preferred size sets
        // the height of the bottom row.
        JPanel exchangePanel = new JPanel(new GridLayout(1, 1));
        exchangePanel.add(new JScrollPane(listExchanges));
        exchangePanel.setBorder(BorderFactory.createTitledBorder(EXCHANGES_STR));
        exchangePanel.setPreferredSize(new Dimension(100, 175));

        Box bottomPanel = new Box(BoxLayout.LINE_AXIS);
        bottomPanel.add(exchangePanel);
        bottomPanel.add(inputTablePanel);

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(errorPanel);
        add(bottomPanel);
    }

    /**
     * Registers this node as a graph-model listener only when the vertex already has a diagram
     * panel; a vertex without one never triggers graphChanged.
     */
    @Override
    public void setVertexObject(AGVertexObject vertexObject) {
        super.setVertexObject(vertexObject);

        if (vertexObject != null && vertexObject.getDiagramPanel() != null) {
            vertexObject.getDiagramPanel().getModel().addGraphModelListener(this);
        }
    }

    /**
     * Rebuilds the exchange set from the diagram. It walks the data tree breadth-first and, for
     * each destination or flex node and for each rebalance or round-robin entry of a smart-orders
     * node, adds that destination's exchanges without duplicates, in first-seen order. For
     * example, destinations whose exchanges are [A, B] and [B, C] give [A, B, C]. Destinations
     * whose lookup throws are gathered once each and reported together in one dialog.
     */
    private void recalcExchanges() {
        log.debug("re-calculating available exchanges");

        List<String> errorDests = new ArrayList<String>();
        OEDestinations destinations = OEServerConnection.getDestinations();

        Vector<String> exchanges = new Vector<String>();
        SmartOrdersNodeData sorData;
        ArrayList<DestNodeData> destList;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // Without a diagram panel nothing is stored or shown, so the data node keeps its previous
        // exchanges.
        if (getVertexObject().getDiagramPanel() != null) {
            // Fills root with the diagram's data tree; each visited node's user object is cast to
            // AGDataContainer.
            getVertexObject().getDiagramPanel().getDataTree(null, root);

            Enumeration<?> e = root.breadthFirstEnumeration();

            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                AGDataContainer dataContainer = (AGDataContainer) node.getUserObject();
                AGDataNode data = dataContainer.getData();

                if (data instanceof DestNodeData || data instanceof FlexNodeData) {
                    String destStr;

                    try {
                        if (data instanceof DestNodeData) {
                            destStr = ((DestNodeData) data).getDest();
                        } else {
                            destStr = ((FlexNodeData) data).getDest();
                        }

                        // A lookup failure records the destination name once and moves on to the
                        // next tree node. The outer catch only logs other throwables, such as one
                        // raised while reading the destination.
                        try {
                            addExchangesForDest(destinations, exchanges, destStr);
                        } catch (Exception ex) {
                            if (!errorDests.contains(destStr)) {
                                errorDests.add(destStr);
                            }
                            // The failing destination contributes no exchanges; the walk goes on
                            // with the next node.
                            continue;
                        }
                    } catch (Throwable throwable) {
                        log.error("Excpetion ", throwable);
                    }
                } else if (data instanceof SmartOrdersNodeData) {
                    sorData = (SmartOrdersNodeData) data;

                    // Rebalance and round-robin lists are handled alike; a null list is skipped,
                    // and a failing entry is recorded without stopping the rest of the list.
                    destList = sorData.getRebalanceDestinations();
                    if (destList != null) {
                        for (DestNodeData destConfig : sorData.getRebalanceDestinations()) {
                            try {
                                addExchangesForDest(destinations, exchanges, destConfig.getDest());
                            } catch (Exception ex) {
                                if (!errorDests.contains(destConfig.getDest())) {
                                    errorDests.add(destConfig.getDest());
                                }
                            }
                        }
                    }

                    destList = sorData.getRoundRobinDestinations();
                    if (destList != null) {
                        for (DestNodeData destConfig : destList) {
                            try {
                                addExchangesForDest(destinations, exchanges, destConfig.getDest());
                            } catch (Exception ex) {
                                if (!errorDests.contains(destConfig.getDest())) {
                                    errorDests.add(destConfig.getDest());
                                }
                            }
                        }
                    }
                }
            }

            ((StartNodeData) getDataNode()).setExchanges(exchanges);
            // The same Vector is stored in the data node and shown in the list, so the two hold
            // the same exchanges.
            listExchanges.setListData(exchanges);

            // The message puts the heading and the bracketed name list, as printed by
            // List.toString (e.g. [X, Y]), on separate lines.
            if (errorDests.size() > 0) {
                JOptionPane.showMessageDialog(this, INVALID_DEST_ERROR_PREFIX + "\r\n" + errorDests.toString());
                errorDests.clear();
            }
        }
    }

    /**
     * Resolves a destination name to its exchanges and appends the ones not already present.
     * Lookup exceptions are not caught here, so the caller can mark the destination as invalid.
     */
    private void addExchangesForDest(OEDestinations destinations, Vector<String> exchanges, String destStr) {
        OEFieldDestination oeDest = destinations.findDestination(destStr);
        Vector<String> destExchanges = destinations.findExchanges(oeDest);

        for (String destElement : destExchanges) {
            // A linear contains check keeps the Vector free of duplicates while preserving
            // insertion order.
            if (!exchanges.contains(destElement)) {
                exchanges.add(destElement);
                log.debug("Added valid exchange: " + destElement);
            }
        }
    }

    /**
     * Scans inserted, then removed, then changed cells. The first DefaultGraphCell whose vertex's
     * first node is a DestNode or FlexNode triggers one recalcExchanges and returns, so an event
     * causes at most one rebuild. Cells with a null user object or of other types are ignored.
     */
    public void graphChanged(GraphModelEvent evt) {
        log.debug("handling graph model event");

        if (evt.getChange().getInserted() != null) {
            AGViewNode agViewNode;

            for (Object o : evt.getChange().getInserted()) {
                log.debug("inserted: " + o);
                if (o instanceof DefaultGraphCell) {
                    if (((DefaultGraphCell) o).getUserObject() != null) {
                        agViewNode = ((AGVertexObject) ((DefaultGraphCell) o).getUserObject()).getFirstNode();
                        if (agViewNode instanceof DestNode || agViewNode instanceof FlexNode) {
                            recalcExchanges();
                            return;
                        }
                    }
                }
            }
        }

        if (evt.getChange().getRemoved() != null) {
            AGViewNode agViewNode;

            for (Object o : evt.getChange().getRemoved()) {
                log.debug("removed: " + o);
                if (o instanceof DefaultGraphCell) {
                    if (((DefaultGraphCell) o).getUserObject() != null) {
                        agViewNode = ((AGVertexObject) ((DefaultGraphCell) o).getUserObject()).getFirstNode();
                        if (agViewNode instanceof DestNode || agViewNode instanceof FlexNode) {
                            recalcExchanges();
                            return;
                        }
                    }
                }
            }
        }

        if (evt.getChange().getChanged() != null) {
            AGViewNode agViewNode;

            for (Object o : evt.getChange().getChanged()) {
                log.debug("changed: " + o);
                if (o instanceof DefaultGraphCell) {
                    if (((DefaultGraphCell) o).getUserObject() != null) {
                        agViewNode = ((AGVertexObject) ((DefaultGraphCell) o).getUserObject()).getFirstNode();
                        if (agViewNode instanceof DestNode || agViewNode instanceof FlexNode) {
                            recalcExchanges();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps in a stored data node and pushes its values into the widgets; blockListeners stays
     * true for the whole update and is cleared at the end.
     */
    @Override
    public void loadData(AGDataNode dataNode) {
        StartNodeData data = (StartNodeData) dataNode;

        log.debug(" Loading data: " + dataNode.hashCode() + " " + data.getText());

        blockListeners = true;

        // The property listener on the old data node is removed before the replacement, so only
        // the new node stays connected once bind runs again.
        removePropertyChangeListener(getDataNode());
        setDataNode(dataNode);

        bind();

        // With a diagram panel this stores fresh exchanges in data first, so the list below shows
        // the recalculated set; without one it shows whatever was stored.
        recalcExchanges();

        if (data.getExchanges() != null) {
            listExchanges.setListData(data.getExchanges());
        } else {
            listExchanges.setListData(emptyList);
        }

        // Defaults to index 0 (cancel order) when the stored policy is null or not in
        // errorPolicyList; a stored PROMPT selects index 3.
        int errorPolicyIndex = 0;
        AGErrorPolicy errorPolicy = data.getErrorPolicy();
        for (int i = 0; i < errorPolicyList.length; i++) {
            if (errorPolicy == errorPolicyList[i]) {
                errorPolicyIndex = i;
                break;
            }
        }

        // Selecting the policy index also sets the destination combo's enabled state through the
        // policy listener.
        cboOnError.setSelectedIndex(errorPolicyIndex);
        // A non-editable JComboBox leaves its selection unchanged when the stored destination is
        // not one of its items.
        cboErrorDest.setSelectedItem(data.getErrorDest());

        blockListeners = false;
    }

    /**
     * Returns the data node's own list, so moves and deletions in the table change the stored
     * parameters directly.
     */
    public List<AGInputParameter> getInputs() {
        return ((StartNodeData) getDataNode()).getInputs();
    }

    /**
     * Builds the reference strings for the old and new names and hands them to each vertex's
     * property panel; a null newName passes a null reference, which deleteParam uses for a removed
     * parameter.
     */
    public void renameParam(String oldName, String newName) {
        String oldReference, newReference;

        // A null old name, or a name equal to the new one, needs no update.
        if (oldName == null || oldName.equals(newName)) {
            //  no actual name change... nothing to do
            return;
        }

        oldReference = AGInputParameter.getInputParameterReference(oldName);
        newReference = null;
        if (newName != null) {
            newReference = AGInputParameter.getInputParameterReference(newName);
        }

        // The four flags passed to the layout cache select which kinds of cells are returned;
        // every DefaultGraphCell among them has its property panel updated.
        Object[] vertexObjects = vertexObject.getDiagramPanel().getGraph().getGraphLayoutCache().getCells(false, true, false, false);
        for (Object object : vertexObjects) {
            if (object instanceof DefaultGraphCell) {
                AGVertexObject vertex = (AGVertexObject) ((DefaultGraphCell) object).getUserObject();
                vertex.getPropertyPanel().renameInputParameter(oldReference, newReference);
            }
        }
    }

    /**
     * Table of input parameters with a popup menu to move, edit or delete a row; every action
     * picks its row from lastMouseClickLoc.
     */
    private class InputTablePanel extends JPanel {

        private final AGTable table;
        private final InputTableModel inputTableModel = new InputTableModel();
        private final JPopupMenu popupMenu;

        public InputTablePanel() {
            table = new AGTable(inputTableModel);
            this.setLayout(new BorderLayout());
            this.add(new JScrollPane(table), BorderLayout.CENTER);

            popupMenu = new JPopupMenu();
            JMenuItem moveUpItem = new JMenuItem(MOVE_UP_STR);
            JMenuItem moveDownItem = new JMenuItem(MOVE_DOWN_STR);
            JMenuItem editItem = new JMenuItem(EDIT_STR);
            JMenuItem deleteItem = new JMenuItem(DELETE_STR);

            popupMenu.add(moveUpItem);
            popupMenu.add(moveDownItem);
            popupMenu.add(editItem);
            popupMenu.add(deleteItem);

            moveUpItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    moveParamUp();
                }
            });

            moveDownItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    moveParamDown();
                }
            });

            editItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    editParam();
                }
            });
            deleteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteParam();
                }
            });

            // Each mouse handler records the point before acting, so menu actions and double-click
            // editing hit the row under the pointer.
            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    lastMouseClickLoc = me.getPoint();
                    if (me.getClickCount() > 1) {
                        editParam();
                    }
                }

                public void mousePressed(MouseEvent me) {
                    lastMouseClickLoc = me.getPoint();
                    showPopup(me);
                }

                public void mouseReleased(MouseEvent me) {
                    lastMouseClickLoc = me.getPoint();
                    showPopup(me);
                }

                // Popup triggers come on press on some platforms and on release on others, so both
                // handlers call this, and only a real trigger opens the menu.
                private void showPopup(MouseEvent me) {
                    if (me.isPopupTrigger() && popupMenu != null) {
                        moveUpItem.setEnabled(true);
                        moveDownItem.setEnabled(true);

                        int row = table.rowAtPoint(lastMouseClickLoc);

                        // Row -1 (a click below the last row) or 0 disables move up; otherwise the
                        // last row disables move down. With 3 rows, row 0 keeps move down enabled
                        // and row 2 disables it; the else means a single-row table only disables
                        // move up.
                        if (row <= 0) {
                            moveUpItem.setEnabled(false);
                        } else if (row >= table.getRowCount() - 1) {
                            moveDownItem.setEnabled(false);
                        }

                        popupMenu.show(me.getComponent(), me.getX(), me.getY());
                    }
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            return PREFERRED_SIZE;
        }

        /**
         * Moves the clicked parameter one place earlier by removing and reinserting it: row 2
         * becomes row 1 and the previous row 1 becomes row 2.
         */
        private void moveParamUp() {
            int row = table.rowAtPoint(lastMouseClickLoc);

            // The row > 0 guard excludes both the first row and -1 from a click outside any row.
            if (row > 0) {
                AGInputParameter input = getInputs().remove(row);
                getInputs().add(row - 1, input);

                inputTableModel.fireTableDataChanged();
            }
        }

        private void moveParamDown() {
            int row = table.rowAtPoint(lastMouseClickLoc);

            // Moves down only when the clicked row is not the last; the refresh shows the new
            // order.
            if (row < table.getRowCount() - 1) {
                AGInputParameter input = getInputs().remove(row);
                getInputs().add(row + 1, input);

                inputTableModel.fireTableDataChanged();
            }
        }

        /**
         * Opens a modal editor for the clicked parameter; setVisible blocks until the dialog
         * closes. The table is then refreshed whether or not anything changed.
         */
        public void editParam() {
            int row = table.rowAtPoint(lastMouseClickLoc);
            Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
            JDialog dlg = new JDialog(f, EDIT_PARAM_STR, true);
            dlg.setLocationRelativeTo(this);
            AGInputParameter prevCopy = getInputs().get(row);
            // The name is captured before the dialog opens, so a rename can be detected against
            // the result afterwards.
            String prevName = prevCopy.getName();
            EditInputParameterPanel editPanel = new EditInputParameterPanel(dlg, prevCopy, getInputs(), true);
            editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            dlg.getContentPane().add(editPanel);
            dlg.pack();
            dlg.setVisible(true);
            AGInputParameter param = editPanel.getParam(this);

            // Other panels are updated only when getParam returns a parameter whose name differs
            // from the captured one.
            if (param != null && !prevName.equals(param.getName())) {
                renameParam(prevName, param.getName());
            }

            inputTableModel.fireTableDataChanged();
        }

        /**
         * Asks for confirmation, removes the clicked row and notifies the table, then sends a null
         * new name so other property panels drop references to the deleted parameter.
         */
        public void deleteParam() {
            int answer = JOptionPane.showConfirmDialog(table, DELETE_PARAM_MSG, DELETE_PARAM_TITLE, JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                int row = table.rowAtPoint(lastMouseClickLoc);
                AGInputParameter prevCopy = getInputs().get(row);
                if (prevCopy != null) {
                    getInputs().remove(row);
                    inputTableModel.fireTableRowsDeleted(row, row);

                    getInputs().remove(prevCopy);
                    renameParam(prevCopy.getName(), null);
                }
            }

        }

        /**
         * Serves rows straight from getInputs instead of DefaultTableModel's own data, with three
         * fixed columns (name, type, default value) and no editable cells.
         */
        class InputTableModel extends DefaultTableModel {

            public InputTableModel() {
                super();
            }

            @Override
            public Object getValueAt(int row, int col) {
                AGInputParameter p;
                // Rows beyond the list, null entries and unknown columns show a single space.
                if (getInputs() != null && row < getInputs().size()) {
                    p = getInputs().get(row);
                    if (p != null) {
                        switch (col) {
                            case 0:
                                return p.getName();
                            case 1:
                                // The stored data type is shown as its name from getNameFromType.
                                return AGInputParameter.getNameFromType(p.getDataType());
                            case 2:
                                return p.getDefaultValue();
                        }
                    }
                }
                return " ";
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }

            @Override
            public String getColumnName(int col) {
                switch (col) {
                    case 0:
                        return NAME_STR;
                    case 1:
                        return TYPE_STR;
                    case 2:
                        return DEFAULT_VALUE_STR;
                }
                return " ";
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            /**
             * Counts rows from the parameter list, giving 0 when it is null, so the table always
             * matches getInputs.
             */
            public int getRowCount() {
                if (getInputs() == null) {
                    return 0;
                }
                return getInputs().size();
            }
        }
    }
}
