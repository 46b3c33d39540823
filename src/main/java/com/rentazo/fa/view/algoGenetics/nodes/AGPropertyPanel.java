/*
 * A Swing panel that shows and edits a vertex's condition structure as a vertical stack of view
 * nodes, conjunction panels, side panels and nested group panels, with an AGDataContainer whose
 * contents are kept in the same order as its child components. A root panel is its own root, while
 * nested group panels share the root of the panel that created them. One static popup menu is
 * refilled for the item under the popup trigger, and its listeners apply add, remove, move, group
 * and logic edits to the selected panel and, when mirroring is on and all sides have the same
 * structure, to the matching panel under each other side, then resize the graph cell. setContent
 * builds the component tree from existing data, while splitBySide and removeSide copy or drop a
 * side's run of panels and renumber the side values.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGDataContent;
import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.data.algoGenetics.FieldNodeData;
import com.rentazo.fa.data.algoGenetics.LogicData;
import com.rentazo.fa.data.algoGenetics.SideData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jgraph.JGraph;
import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.DefaultGraphCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each child component has its data counterpart at the same index in dataContainer; methods that
 * change the children edit both lists in step, and the popup code reads neighbours from the data
 * side on the strength of that match.
 */
public class AGPropertyPanel extends JPanel implements AGViewContent, MouseListener {

    /**
     * Menu labels are read once when the class loads; the mirror label is a literal rather than a
     * bundle entry.
     */
    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    private static final String CHANGE_TO_AND_LABEL = stringBundle.getString("AGPP_ChangeToAND");
    private static final String CHANGE_TO_OR_LABEL = stringBundle.getString("AGPP_ChangeToOR");

    private static final String ADD_AND_LABEL = stringBundle.getString("AGPP_AddAND");
    private static final String ADD_OR_LABEL = stringBundle.getString("AGPP_AddOR");
    private static final String REMOVE_LABEL = stringBundle.getString("AGPP_Remove");
    private static final String GROUP_UP_LABEL = stringBundle.getString("AGPP_GroupWithAbove");
    private static final String GROUP_DN_LABEL = stringBundle.getString("AGPP_GroupWithBelow");
    private static final String UNGROUP_LABEL = stringBundle.getString("AGPP_Ungroup");

    private static final String MOVE_UP_LABEL = stringBundle.getString("AGPP_MoveUp");
    private static final String MOVE_DN_LABEL = stringBundle.getString("AGPP_MoveDown");
    private static final String MIRROR_LABEL = "Make changes to all sides";

    /**
     * Group operation codes passed to GroupMenuListener; groupPanels takes the upward path only
     * for GROUP_UP and treats any other code as downward, while the listener routes UNGROUP to
     * ungroupPanel instead.
     */
    private static final int GROUP_UP = 1;
    private static final int GROUP_DOWN = 2;
    private static final int UNGROUP = 3;

    /**
     * Move directions for MoveMenuListener and movePanel; they share values with the group codes
     * but travel through separate listener classes, so the two sets never meet.
     */
    private static final int MOVE_UP = 1;
    private static final int MOVE_DOWN = 2;

    /**
     * Fallback used by getPropertiesFont when the diagram panel's font cannot be read.
     */
    private static final Font defaultFont = new Font("Arial", Font.PLAIN, 10);

    private static final Logger log = LoggerFactory.getLogger(AGPropertyPanel.class);

    /**
     * Static, so toggling the mirror checkbox in any panel changes mirroring for all panels; the
     * instance setter also writes this shared value.
     */
    private static boolean mirrorStructuralEdits = true;

    /**
     * One popup for all instances: created by the first initPopupMenu call and emptied and
     * refilled by setPopupMenu before it is shown.
     */
    private static JPopupMenu popupMenu;

    /**
     * Null after the no-arg constructor; getPropertiesFont falls back to the default font then,
     * while updateSizeOnGraph and the popup code dereference it directly.
     */
    AGVertexObject vertexObject;

    /**
     * Written as a side effect of getContentPanels (the last other side panel seen before the
     * requested one, or null) and read by removeSide right after that call.
     */
    private SidePanel previousSidePanel;

    private AGDataContainer dataContainer = new AGDataContainer();

    /**
     * The component last clicked through showPopupMenu; getPanelIndex() locates it within its own
     * parent, and the edit listeners work from that position.
     */
    private Component selectedItem;

    /**
     * Cached result of the last isStructureIdentical() call, which setPopupMenu makes while
     * building the mirror item; findCorrespondingPanels reads this cached value rather than
     * recomputing it.
     */
    private boolean isStructureIdentical = false;

    /**
     * Top-level panel of this tree; nested group panels point here, and mirrored edits and the
     * mirror-item check start from it.
     */
    private AGPropertyPanel rootPanel;

    private boolean isRootPanel = true;

    /**
     * Set from the vertex's first node when a vertex is given, otherwise by the first view node
     * setContent creates; setContent also uses it to decide whether to reuse the vertex's first
     * node.
     */
    private AGViewNode firstViewNode = null;

    /**
     * The close box is drawn and hit-tested only on root panels; its bounds are created on first
     * paint.
     */
    private static final int CLOSE_BOX_SIZE = 10;
    private Rectangle closeBoxBounds;
    private Color closeBoxColor;

    /**
     * Builds an empty root panel with no vertex; clone starts from this and then overrides the
     * root fields.
     */
    public AGPropertyPanel() {
        this(null, null, null);
    }

    /**
     * A null rootPanel makes a root panel with a line border that listens to its own clicks for
     * the close box; otherwise the panel is a nested group with the grouped border. When a root is
     * given a PriceNode or FieldNode as initial content, a new SidePanel is passed as the
     * conjunction argument so it lands before that node.
     */
    public AGPropertyPanel(AGVertexObject vertexObject, AGViewContent contentPanel, AGPropertyPanel rootPanel) {
        this.vertexObject = vertexObject;

        if (vertexObject != null) {
            firstViewNode = vertexObject.getFirstNode();
        }

        log.debug("creating property panel: " + this.hashCode());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setFont(getPropertiesFont());

        if (rootPanel == null) {
            this.rootPanel = this; // root is self-referencing
            setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

            this.addMouseListener(this);
        } else {
            this.rootPanel = rootPanel;
            isRootPanel = false;

            setGroupedBorder(this);
        }

        if (contentPanel != null) {
            SidePanel sidePanel = null;
            if (isRootPanel() && ((contentPanel instanceof PriceNode) || (contentPanel instanceof FieldNode))) {
                sidePanel = new SidePanel(this);
            }
            addContentPanels(contentPanel, sidePanel, -1);
        }

        // Runs for every instance, so each panel adds its own popup mouse adapter even though the
        // menu itself is shared.
        initPopupMenu();
    }

    /**
     * Copies the tree shape: each AGViewContent child is cloned (nested panels recursively) and
     * appended with its data, while the vertex and root references are assigned from this panel.
     * The clone starts as a root from the no-arg constructor, so a non-root copy drops its
     * close-box listener but keeps the root line border.
     */
    public AGPropertyPanel clone() {
        log.debug("cloning property panel: " + this.hashCode());

        AGPropertyPanel clone = new AGPropertyPanel();
        clone.vertexObject = vertexObject;
        clone.rootPanel = getRootPanel();
        clone.isRootPanel = isRootPanel();
        if (!clone.isRootPanel) {
            clone.removeMouseListener(clone);
        }
        for (Component c : this.getComponents()) {
            if (c instanceof AGViewContent) {
                AGViewContent cloneable = (AGViewContent) c;
                clone.addContentPanels((AGViewContent) cloneable.clone(), null, -1);
            }
        }

        return clone;
    }

    public void close() {
        if (vertexObject != null) {
            AGViewNode viewNode = vertexObject.getFirstNode();
            if (viewNode != null) {
                viewNode.close();
            }
        }
    }

    /**
     * Stacks children vertically: width is the widest child and height the sum of child heights,
     * plus the border insets. With children of 120x20 and 150x30 inside the root's one-pixel line
     * border the result is 152x52.
     */
    @Override
    public Dimension getPreferredSize() {
        int width = 0;
        int height = 0;

        for (Component component : this.getComponents()) {
            if (component.getPreferredSize().width > width) {
                width = component.getPreferredSize().width;
            }
            height += component.getPreferredSize().height;
        }

        Insets insets = getBorder().getBorderInsets(this);
        width += insets.left + insets.right;
        height += insets.top + insets.bottom;

        return new Dimension(width, height);
    }

    /**
     * Stores the preferred size as the vertex's alternate cell dimensions, then cancels the shared
     * cell editor and restarts editing on the graph's selected cell; each edit listener,
     * splitBySide and removeSide finish with this call.
     */
    protected void updateSizeOnGraph() {

        vertexObject.setAlternateCellDimensions(getPreferredSize());
        JGraph graph = vertexObject.getDiagramPanel().getGraph();
        DefaultGraphCell selectedCell = (DefaultGraphCell) graph.getSelectionCell();

        AbstractCellView.cellEditor.cancelCellEditing();
        graph.startEditingAtCell(selectedCell);
    }

    /**
     * Inserts an optional conjunction and then the view node, adding each component and its data
     * at the same index. With idx 3 the conjunction goes to 3 and the node to 4; with a negative
     * idx both are appended. Non-component arguments are skipped, but viewNode must not be null
     * because its text is logged first.
     */
    public void addContentPanels(AGViewContent viewNode, AGViewContent conjunctionNode, int idx) {
        if (conjunctionNode != null && conjunctionNode instanceof Component) {
            log.debug("Adding: " + conjunctionNode.getText());
            ((Component) conjunctionNode).setFont(getPropertiesFont());
            if (idx >= 0) {
                dataContainer.add(idx, conjunctionNode.getDataContent());
                add((Component) conjunctionNode, idx++);
            } else {
                dataContainer.add(conjunctionNode.getDataContent());
                add((Component) conjunctionNode);
            }
        }

        log.debug("Adding: " + viewNode.getText());
        if (viewNode instanceof Component) {
            ((Component) viewNode).setFont(getPropertiesFont());
            if (idx >= 0) {
                dataContainer.add(idx, viewNode.getDataContent());
                add((Component) viewNode, idx);
            } else {
                dataContainer.add(viewNode.getDataContent());
                add((Component) viewNode);
            }
        }
    }

    /**
     * Compound border: the grouping outline with five pixels of padding inside it, both of which
     * getPreferredSize counts through the insets.
     */
    private void setGroupedBorder(AGPropertyPanel propPanel) {
        propPanel.setBorder(BorderFactory.createCompoundBorder(new AGViewContentBorder(true),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    /**
     * Wraps three consecutive children, a node, the conjunction after it and the next node, into a
     * new nested panel at the position of the first. GROUP_UP takes the selected panel with the
     * two before it, any other code the selected panel with the two after it. For children [Side,
     * N1, L1, N2, L2, N3] with N3 selected, grouping up gives [Side, N1, L1, Group(N2, L2, N3)].
     * The index is taken in the panel's own parent, so the panel must be a child of this one.
     */
    public void groupPanels(AGViewContent panel, int groupOp) {

        int idx = getPanelIndex((Component) panel);

        if (idx >= 0) {
            int pos = 0;
            Component panelA = null;
            Component panelB = null;
            Component panelC = null;

            if (groupOp == GROUP_UP) {
                pos = idx - 2;
                panelA = getComponent(idx - 2);
                panelB = getComponent(idx - 1);
                panelC = getComponent(idx);
            } else {
                pos = idx;
                panelA = getComponent(idx);
                panelB = getComponent(idx + 1);
                panelC = getComponent(idx + 2);
            }

            remove(panelA);
            remove(panelB);
            remove(panelC);

            dataContainer.remove(((AGViewContent) panelA).getDataContent());
            dataContainer.remove(((AGViewContent) panelB).getDataContent());
            dataContainer.remove(((AGViewContent) panelC).getDataContent());

            // Passing the root makes the new panel nested, so its constructor adds no SidePanel
            // and puts panelA first; panelB and panelC are appended after it in that order.
            AGPropertyPanel newPropPanel = new AGPropertyPanel(vertexObject, (AGViewContent) panelA, getRootPanel());

            newPropPanel.addContentPanels((AGViewContent) panelC, (AGViewContent) panelB, -1);
            setGroupedBorder(newPropPanel);

            add(newPropPanel, pos);

            dataContainer.add(pos, newPropPanel.getDataContent());

            // The nested container is marked non-root and given this panel's container as its root
            // container.
            newPropPanel.getDataContainer().setIsRootContainer(false);
            newPropPanel.getDataContainer().setRootContainer(dataContainer);
        }
    }

    /**
     * Called on the group itself: the group is removed from its parent and its children are
     * reinserted at its former index in order, each with its data, so [Side, N1, L1, Group(N2, L2,
     * N3)] becomes [Side, N1, L1, N2, L2, N3]. Nothing happens when the parent is not a property
     * panel, and otherwise this panel's dataContainer is set to null afterwards.
     */
    public void ungroupPanel() {

        int idx = getPanelIndex(this);

        if (getParent() instanceof AGPropertyPanel) {
            AGPropertyPanel parent = (AGPropertyPanel) getParent();
            parent.remove(this);
            parent.getDataContainer().remove(this.getDataContent());

            // getComponents returns an array copy, so adding each child to the parent, which takes
            // it out of this panel, does not disturb the loop.
            for (Component c : this.getComponents()) {
                parent.add(c, idx);
                parent.getDataContainer().add(idx++, ((AGViewContent) c).getDataContent());
            }
            dataContainer = null;
        }
    }

    /**
     * Swaps the selected panel with the node two places away, skipping the conjunction between
     * them, so conjunctions stay where they are. Moving N3 up in [Side, N1, L1, N2, L2, N3]: top 3
     * and bottom 5; after both removals [Side, N1, L1, L2], adding N3 at 3 and N2 at 5 gives
     * [Side, N1, L1, N3, L2, N2]. The data list is edited with the same indexes.
     */
    public void movePanel(AGViewContent panel, int moveDirection) {
        int idx = this.getPanelIndex((Component) panel);

        if (idx >= 0) {
            Component panelA = null;
            Component panelB = null;

            int topIdx = -1;
            int bottomIdx = -1;

            if (moveDirection == MOVE_UP) {
                if (idx == 0) { // can't move the first one up
                    log.debug("can't move the first one up");
                    return;
                }

                topIdx = idx - 2;
                bottomIdx = idx;

            } else if (moveDirection == MOVE_DOWN) {
                if (idx == getComponentCount() - 1) { // can't move the last panel
                    // one down
                    log.debug("can't move the last panel one down");
                    return;
                }

                topIdx = idx;
                bottomIdx = idx + 2;
            }

            log.debug("moving panels " + topIdx + " and " + bottomIdx + " to positions " + bottomIdx + " and " + topIdx);

            panelA = getComponent(topIdx);
            panelB = getComponent(bottomIdx);

            remove(panelA);
            remove(panelB);

            dataContainer.remove(((AGViewContent) panelA).getDataContent());
            dataContainer.remove(((AGViewContent) panelB).getDataContent());

            // The lower index is filled first because the higher insertion index is only valid
            // once the list has grown back; in the example above adding at 5 first would be past
            // the end.
            add(panelB, topIdx);
            add(panelA, bottomIdx);

            dataContainer.add(topIdx, ((AGViewContent) panelB).getDataContent());
            dataContainer.add(bottomIdx, ((AGViewContent) panelA).getDataContent());
        }
    }

    /**
     * Removes the selected panel together with one neighbouring conjunction: normally the one
     * after it, but the one before it when the panel is last or followed by a SidePanel. Removing
     * twice at the same index works because the second item shifts down; in [Side, N1, L1, N2, L2,
     * N3] removing N2 drops N2 and L2, while removing N3 drops L2 and N3.
     */
    public void removePanel(AGViewContent panel) {
        int idx = getPanelIndex((Component) panel);

        // The last-position test comes first so getComponent(idx + 1) is not called past the end.
        if ((idx == getComponentCount() - 1) || (getComponent(idx + 1) instanceof SidePanel)) {
            idx--;
        }

        remove(idx);
        remove(idx);
        dataContainer.remove(idx);
        dataContainer.remove(idx);
    }

    /**
     * Index of the last popup selection within its own parent.
     */
    public int getPanelIndex() {
        log.debug("ag panel= " + this.hashCode());
        return getPanelIndex(selectedItem);
    }

    /**
     * Position among the children of the component's own parent, which need not be this panel, or
     * -1 if absent; the component must have a parent.
     */
    public int getPanelIndex(Component selectedComponent) {
        int retValue = -1;
        int i = 0;
        for (Component c : selectedComponent.getParent().getComponents()) {
            if (c.equals(selectedComponent)) {

                return i;
            }
            i++;
        }
        return retValue;
    }

    /**
     * Applies the properties font to the component and, recursively, to every component inside it.
     */
    private void changeComponentFont(Component component) {
        component.setFont(getPropertiesFont());
        if (component instanceof Container) {
            Component[] components = ((Container) component).getComponents();
            for (int i = 0; i < components.length; i++) {
                changeComponentFont(components[i]);
            }
        }
    }

    /**
     * The argument only gates the call; the font applied is whatever getPropertiesFont returns.
     */
    public void changeFont(Font newFont) {
        if (newFont != null) {
            changeComponentFont(this);
        }
    }

    // **************** Popup Menu ********************

    private void initPopupMenu() {

        if (popupMenu == null) {
            log.debug("init popup menu");
            popupMenu = new JPopupMenu();
        }

        // Listens on both press and release because Swing reports the popup trigger on one or the
        // other depending on the platform.
        this.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent me) {
                showPopup(me);
            }

            public void mouseReleased(MouseEvent me) {
                showPopup(me);
            }

            private void showPopup(MouseEvent me) {
                if (me.isPopupTrigger() && popupMenu != null) {
                    setPopupMenu();
                    popupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        });
    }

    /**
     * Entry point for child components: records the clicked component as the selection and fills
     * the menu for it directly, without the vertex type check that setPopupMenu() makes.
     */
    public void showPopupMenu(MouseEvent me) {
        selectedItem = me.getComponent(); // save pointer to selected item
        setPopupMenu(me.getComponent());
        popupMenu.show(me.getComponent(), me.getX(), me.getY());
    }

    /**
     * Used by this panel's own mouse adapter: for a non-condition vertex or with nothing selected
     * the menu is emptied before it is shown. Otherwise the selection's index in its parent picks
     * the component at that index in this panel.
     */
    void setPopupMenu() {
        if (vertexObject.getType() != AGNodeType.CONDITION || selectedItem == null) {
            popupMenu.removeAll();
            return;
        }
        log.debug("set popup menu");

        int idx = getPanelIndex();
        Component c = getComponent(idx);

        setPopupMenu(c);
    }

    /**
     * Fills the shared menu for component c. A component that is not view content leaves the menu
     * as it was, and a SidePanel leaves it empty.
     */
    private void setPopupMenu(Component c) {
        if (!(c instanceof AGViewContent)) {
            return;
        }

        popupMenu.removeAll();

        int idx = getPanelIndex();
        AGViewContent panel = (AGViewContent) c;

        if (panel instanceof SidePanel) {

            return;

        } else if (panel instanceof LogicPanel) {
            // Only the other conjunction is offered: a panel with 2 offers a change to 1, labelled
            // AND, and a panel with 1 offers a change to 2, labelled OR; any other value gets no
            // item.
            if (((LogicPanel) panel).getConjunction() == 2) {
                JMenuItem menuItem = new JMenuItem(CHANGE_TO_AND_LABEL);
                LogicMenuListener listener = new LogicMenuListener(1);
                menuItem.addActionListener(listener);
                popupMenu.add(menuItem);
            } else if (((LogicPanel) panel).getConjunction() == 1) {
                JMenuItem menuItem = new JMenuItem(CHANGE_TO_OR_LABEL);
                LogicMenuListener listener = new LogicMenuListener(2);
                menuItem.addActionListener(listener);
                popupMenu.add(menuItem);
            }
        } else if (panel instanceof AGPropertyPanel || panel instanceof AGViewNode) {
            JMenuItem remove = new JMenuItem(REMOVE_LABEL);
            JMenuItem groupUp = new JMenuItem(GROUP_UP_LABEL);
            JMenuItem groupDn = new JMenuItem(GROUP_DN_LABEL);
            JMenuItem moveUp = new JMenuItem(MOVE_UP_LABEL);
            JMenuItem moveDn = new JMenuItem(MOVE_DN_LABEL);

            JMenu andMenu = new JMenu(ADD_AND_LABEL);
            JMenu orMenu = new JMenu(ADD_OR_LABEL);
            AddMenuListener andListener = new AddMenuListener(1);
            AddMenuListener orListener = new AddMenuListener(2);

            // The add submenus list each palette leaf of type CONDITION, once under AND and once
            // under OR; a JMenuItem's action command defaults to its text, which is how
            // AddMenuListener receives the node name.
            List<AGViewNode> array = vertexObject.getDiagramPanel().getPalettePanel().getLeafs();

            for (AGViewNode n : array) {
                if (n.getType() == AGNodeType.CONDITION) {
                    JMenuItem andItem = new JMenuItem(n.getName());
                    andItem.addActionListener(andListener);
                    andMenu.add(andItem);

                    JMenuItem orItem = new JMenuItem(n.getName());
                    orItem.addActionListener(orListener);
                    orMenu.add(orItem);
                }
            }

            remove.addActionListener(new RemoveMenuListener());
            groupUp.addActionListener(new GroupMenuListener(GROUP_UP));
            groupDn.addActionListener(new GroupMenuListener(GROUP_DOWN));
            moveUp.addActionListener(new MoveMenuListener(MOVE_UP));
            moveDn.addActionListener(new MoveMenuListener(MOVE_DOWN));

            popupMenu.add(andMenu);
            popupMenu.add(orMenu);
            popupMenu.add(remove);
            popupMenu.add(moveUp);
            popupMenu.add(moveDn);
            popupMenu.add(groupUp);
            popupMenu.add(groupDn);

            if (panel instanceof AGPropertyPanel && !((AGPropertyPanel) panel).isRootPanel()) {
                JMenuItem ungroup = new JMenuItem(UNGROUP_LABEL);
                ungroup.addActionListener(new GroupMenuListener(UNGROUP));
                popupMenu.add(ungroup);
            }

            // Neighbour data is read from this panel's container at the selection's index, which
            // matches the components because both lists are kept in the same order.
            AGDataContent upData = idx > 0 ? dataContainer.getContents().get(idx - 1) : null;
            AGDataContent downData = idx < (getComponentCount() - 1) ? dataContainer.getContents().get(
                    idx + 1) : null;

            // Moving or grouping up needs a node two places above, so both are disabled at the top
            // or directly below a side; the block below does the same downwards.
            if (upData instanceof SideData || idx == 0) {
                groupUp.setEnabled(false);
                moveUp.setEnabled(false);
            }

            if (downData instanceof SideData || idx == getComponentCount() - 1) {
                groupDn.setEnabled(false);
                moveDn.setEnabled(false);
            }

            // Removal also drops a neighbouring conjunction, so it is enabled only when LogicData
            // sits directly above or below.
            if (!(upData instanceof LogicData) && !(downData instanceof LogicData)) {
                remove.setEnabled(false);
            }
        }

        // root condition node menu
        AGDataContent firstItem = getRootPanel().getDataContainer().getContents().get(0);

        // The mirror item appears when the root starts with a side whose value is not 13. It shows
        // the shared flag and is enabled only when isStructureIdentical reports matching sides;
        // that call also refreshes the cached flag findCorrespondingPanels reads.
        if (firstItem instanceof SideData && ((SideData) firstItem).getSide() != 13) {
            JCheckBoxMenuItem mirror = new JCheckBoxMenuItem(MIRROR_LABEL, mirrorStructuralEdits);
            mirror.addActionListener(new MirrorMenuListener());

            popupMenu.add(new JPopupMenu.Separator());
            popupMenu.add(mirror);

            mirror.setEnabled(isStructureIdentical());
        }
    }

    /**
     * Inserts a new LogicPanel with this conjunction and a freshly created node right after the
     * selected panel and after each mirrored one: for a selection at index 1 the conjunction lands
     * at 2 and the node at 3. The node type comes from the clicked item's action command.
     */
    class AddMenuListener implements ActionListener {

        private final int conjunction;

        public AddMenuListener(int conjunction) {
            this.conjunction = conjunction;
        }

        public void actionPerformed(ActionEvent evt) {

            log.debug("Add Item: " + evt.getActionCommand());
            List<AGViewContent> panels = findCorrespondingPanels(AGPropertyPanel.this, getPanelIndex());

            for (AGViewContent panel : panels) {
                AGViewNode newNode = AGViewNodeFactory.createViewNode(vertexObject, evt.getActionCommand());
                // Each panel's index in its own parent is used, so mirrored inserts land at the
                // matching spot inside their own side or group.
                int idx = getPanelIndex((Component) panel) + 1;
                ((AGPropertyPanel) ((Component) panel).getParent()).addContentPanels(newNode, new LogicPanel(conjunction), idx);
            }
            updateSizeOnGraph();
        }
    }

    /**
     * Removes the selected panel and each mirrored counterpart through its own parent's
     * removePanel.
     */
    class RemoveMenuListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            log.debug("Removing Item: " + evt.getActionCommand());
            List<AGViewContent> panels = findCorrespondingPanels(AGPropertyPanel.this, getPanelIndex());

            for (AGViewContent panel : panels) {
                AGPropertyPanel propPanel = (AGPropertyPanel) ((Component) panel).getParent();
                propPanel.removePanel(panel);
            }
            updateSizeOnGraph();
        }
    }

    /**
     * Runs on the selection and each mirrored counterpart, then resizes the cell.
     */
    class GroupMenuListener implements ActionListener {

        private final int groupOp;

        public GroupMenuListener(int groupOp) {
            this.groupOp = groupOp;
        }

        public void actionPerformed(ActionEvent evt) {

            log.debug("Group Item: " + evt.getActionCommand());

            int idx = getPanelIndex();

            for (AGViewContent p : findCorrespondingPanels(AGPropertyPanel.this, idx)) {
                // A selected group is itself the panel to ungroup; otherwise the operation runs on
                // the panel containing the selection.
                AGPropertyPanel propPanel = (AGPropertyPanel) ((Component) p).getParent();
                if (p instanceof AGPropertyPanel && groupOp == UNGROUP) {
                    propPanel = (AGPropertyPanel) p;
                }

                if (groupOp == UNGROUP) {
                    propPanel.ungroupPanel();
                } else {
                    propPanel.groupPanels(p, groupOp);
                }
            }
            updateSizeOnGraph();
        }
    }

    /**
     * Moves the selection and each mirrored counterpart within its own parent in the chosen
     * direction.
     */
    class MoveMenuListener implements ActionListener {

        private final int moveDirection;

        public MoveMenuListener(int moveDirection) {
            this.moveDirection = moveDirection;
        }

        public void actionPerformed(ActionEvent evt) {

            log.debug("Move Item: " + evt.getActionCommand());

            int idx = getPanelIndex();

            for (AGViewContent p : findCorrespondingPanels(AGPropertyPanel.this, idx)) {
                AGPropertyPanel propPanel = (AGPropertyPanel) ((Component) p).getParent();
                propPanel.movePanel(p, moveDirection);
            }
            updateSizeOnGraph();
        }
    }

    class LogicMenuListener implements ActionListener {

        private final int conjunction;

        public LogicMenuListener(int conjunction) {
            this.conjunction = conjunction;
        }

        public void actionPerformed(ActionEvent evt) {

            log.debug("Switch logic: " + evt.getActionCommand());

            int idx = getPanelIndex();

            for (AGViewContent p : findCorrespondingPanels(AGPropertyPanel.this, idx)) {
                switchLogic(p);
            }
            updateSizeOnGraph();
        }

        /**
         * Sets both the shown conjunction and its LogicData so view and data agree; the cast
         * requires a LogicPanel, and setPopupMenu attaches this listener only for LogicPanel
         * selections.
         */
        public void switchLogic(AGViewContent panel) {
            log.debug("Switch logic, panel: " + panel.hashCode());
            ((LogicPanel) panel).setConjunction(conjunction);
            ((LogicData) ((LogicPanel) panel).getDataContent()).setConjunction(conjunction);
        }
    }

    /**
     * Touches only the static flag: the checkbox's new state becomes the mirroring setting for all
     * panels.
     */
    private static class MirrorMenuListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            mirrorStructuralEdits = ((JCheckBoxMenuItem) evt.getSource()).isSelected();
        }
    }

    /**
     * Returns the selected panel first, then, when mirroring is on and the cached structure check
     * passed, the panel at the same path under each other side. getNestedIndexes records that
     * path; each other side's lookup starts at its SidePanel index plus the top offset and
     * descends one popped offset per nesting level. With sides at root indexes 0 and 4 and the
     * selection as child 2 of the group at offset 3, the copy under side 1 is child 2 of root
     * component 7.
     */
    private List<AGViewContent> findCorrespondingPanels(AGPropertyPanel parent, int index) {
        List<AGViewContent> list = new ArrayList<AGViewContent>();

        AGViewContent selectedPanel = (AGViewContent) parent.getComponent(index);
        list.add(selectedPanel);

        if (isMirrorStructuralEdits() && isStructureIdentical) {

            Stack<Integer> stack = new Stack<Integer>();
            getNestedIndexes(stack, (Component) selectedPanel);
            int selectedSide = stack.pop().intValue();
            int sideOrdinal = 0;

            for (int i = 0; i < getRootPanel().getComponentCount(); i++) {
                // search every side to skip the selected one
                if (getRootPanel().getComponent(i) instanceof SidePanel && sideOrdinal++ != selectedSide) {
                    // Each side walks its own copy so the shared path stays intact for the next
                    // side.
                    Stack<Integer> stackCopy = (Stack<Integer>) stack.clone();
                    Container container = (Container) getRootPanel().getComponent(i + stackCopy.pop().intValue());
                    while (!stackCopy.isEmpty()) {
                        container = (Container) container.getComponent(stackCopy.pop().intValue());
                    }
                    list.add((AGViewContent) container);
                }
            }
        }
        return list;
    }

    /**
     * Pushes the selection's offset at each level, innermost first, and at the root pushes the
     * zero-based side ordinal last so it pops first. At root level offsets count from the
     * preceding SidePanel, whose own offset is 0, so the first item after a side is 1; in nested
     * panels the offset is the plain child index. Root [S0, N1, L1, G(N2, L2, N3), S1, ...] with
     * N3 selected pushes 2, then 3, then 0.
     */
    public void getNestedIndexes(Stack<Integer> stack, Component selectedPanel) {
        Container parent = selectedPanel.getParent();
        int sidePanelCount = 0;
        int sidePanelOffset = 0;

        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);

            if (c instanceof SidePanel) {
                sidePanelCount++;
                sidePanelOffset = 0; // offset restarts at each side panel
            } else if (c.equals(selectedPanel)) {
                stack.push(sidePanelOffset);

                // Reaching the root ends the recursion; otherwise the search repeats one level up
                // with the containing panel as the item to find.
                if (parent.equals(getRootPanel())) {
                    stack.push(sidePanelCount - 1);
                    return;
                } else {
                    selectedPanel = c.getParent();
                    getNestedIndexes(stack, selectedPanel);
                }
            }
            sidePanelOffset++;
        }
    }

    /**
     * Appends a cloned copy of the side's run after the last child, then renumbers: 13 becomes 1
     * with the copy set to 12, and any other value with bit 8 set becomes 4 with the copy set to
     * 8. 13 is tested first because it also has bit 8 set; for values without bit 8 neither side
     * value is changed here.
     */
    protected void splitBySide(SidePanel sidePanel) {
        log.debug("splitting side: " + sidePanel.getText());
        int currentSide = sidePanel.getCurrentSide();

        SidePanel newSidePanel = duplicateContentPanels(sidePanel);

        if (currentSide == 13) {
            sidePanel.setCurrentSide(1);
            newSidePanel.setCurrentSide(12);

        } else if ((currentSide & 8) == 8) {
            sidePanel.setCurrentSide(4);
            newSidePanel.setCurrentSide(8);
        }
        this.updateSizeOnGraph();
    }

    /**
     * Removes the side's run, the SidePanel and its content up to the next side, from components
     * and data, then widens the side before it: 1 becomes 13 and 4 becomes 12, the reverse of
     * splitBySide's mappings. When the removed side is the first one, no earlier side exists and
     * nothing is renumbered.
     */
    protected void removeSide(SidePanel sidePanel) {
        log.debug("removing side: " + sidePanel.getText());
        // This call also sets previousSidePanel, which the renumbering below reads.
        List<AGViewContent> sideContentPanels = getContentPanels(sidePanel, false);
        for (AGViewContent panel : sideContentPanels) {
            // Field node data has its removing-side flag set only while it is taken out of the
            // container and cleared right after.
            if (panel instanceof FieldNode) {
                ((FieldNodeData) panel.getDataContent()).setRemovingSide(true);
                dataContainer.remove(panel.getDataContent());
                ((FieldNodeData) panel.getDataContent()).setRemovingSide(false);
            } else {
                dataContainer.remove(panel.getDataContent());
            }
            if (panel instanceof Component) {
                this.remove((Component) panel);
            }
        }

        if (previousSidePanel != null) {
            if (previousSidePanel.getCurrentSide() == 1) {
                previousSidePanel.setCurrentSide(13);

            } else if (previousSidePanel.getCurrentSide() == 4) {
                previousSidePanel.setCurrentSide(12);
            }
        }
        this.updateSizeOnGraph();
    }

    /**
     * Passes the last index so the pre-increment in addContentPanels appends the copies after the
     * current last child; the first clone is the new SidePanel because getContentPanels lists the
     * side first.
     */
    protected SidePanel duplicateContentPanels(SidePanel sidePanel) {
        log.debug("duplicating panels for side: " + sidePanel.getText());
        List<AGViewContent> sideContentPanels = getContentPanels(sidePanel, true);
        addContentPanels(sideContentPanels, getComponentCount() - 1);
        return (SidePanel) sideContentPanels.get(0);
    }

    /**
     * Collects the given SidePanel and each following content panel up to, but not including, the
     * next SidePanel, as clones or as the live panels. It resets previousSidePanel and leaves it
     * at the last other SidePanel before the requested one. A side panel not among the children
     * yields an empty list.
     */
    protected List<AGViewContent> getContentPanels(SidePanel sidePanel, boolean clone) {
        List<AGViewContent> panels = new ArrayList<AGViewContent>();
        boolean started = false;
        previousSidePanel = null;

        log.debug("Getting content panel list for: " + sidePanel.getText() + "(" + sidePanel.hashCode() + ")");

        for (Component c : this.getComponents()) {
            if (c instanceof AGViewContent) {
                AGViewContent panel = (AGViewContent) c;
                if (panel instanceof SidePanel) {
                    if (panel.equals(sidePanel)) {
                        started = true;
                    } else {
                        if (started) {
                            return panels;
                        }
                        previousSidePanel = (SidePanel) panel;
                    }
                }
                if (started) {
                    if (clone) {
                        log.debug("Adding clone of:" + panel.getText());
                        panels.add((AGViewContent) panel.clone());
                    } else {
                        log.debug("Adding to content list:" + panel.getText() + "(" + sidePanel.hashCode() + ")");
                        panels.add(panel);
                    }
                }
            }
        }
        return panels;
    }

    /**
     * Inserts each panel after the given index, pre-incrementing, so index 5 places the panels at
     * 6, 7 and so on; data is appended once the index reaches the container's size and inserted
     * otherwise, keeping both lists in step.
     */
    protected void addContentPanels(List<AGViewContent> panels, int index) {
        log.debug("adding " + panels.size() + " panels at position: " + index);
        for (AGViewContent panel : panels) {
            this.add((Component) panel, ++index);
            if (index >= dataContainer.getContents().size()) {
                dataContainer.add(panel.getDataContent());
            } else {
                dataContainer.add(index, panel.getDataContent());
            }
        }
    }

    public boolean isRootPanel() {
        return isRootPanel;
    }

    public AGPropertyPanel getRootPanel() {
        return rootPanel;
    }

    public String getText() {
        return ("---Property Panel (" + this.hashCode() + ")---");
    }

    /**
     * A panel's data is its container itself, so a nested group appears as an AGDataContainer
     * inside its parent's data, the case setContent turns back into a nested panel.
     */
    public AGDataContent getDataContent() {
        return dataContainer;
    }

    public AGDataContainer getDataContainer() {
        return dataContainer;
    }

    public AGVertexObject getVertexObject() {
        return vertexObject;
    }

    public void setVertexObject(AGVertexObject vertexObject) {
        this.vertexObject = vertexObject;
    }

    /**
     * Adopts the given container as this panel's data and adds one child per entry in order, so
     * components and data start out aligned; nested containers become nested panels filled
     * recursively and marked non-root. Returns the first view node, taking it from a group when
     * none was found before.
     */
    public AGViewNode setContent(AGVertexObject vertexObject, AGDataContainer dataContainer) {

        log.debug(this.hashCode() + ", setting content");

        this.vertexObject = vertexObject;
        this.dataContainer = dataContainer;

        int contentsCount = dataContainer.getContents().size();

        for (AGDataContent content : dataContainer.getContents()) {
            if (content instanceof AGDataNode) {
                AGViewNode viewNode = null;

                // A root panel reuses the vertex's first node, when that node exists, if no first
                // view node is known yet or the container holds fewer than 3 entries, as with
                // [SideData, node].
                if (isRootPanel() && (firstViewNode == null || contentsCount < 3)
                        && vertexObject.getFirstNode(true) != null) {
                    viewNode = vertexObject.getFirstNode(true); // reuse first node
                } else {
                    String nodeName = ((AGDataNode) content).getName();
                    viewNode = AGViewNodeFactory.createViewNode(vertexObject, nodeName);
                }

                viewNode.loadData((AGDataNode) content);
                viewNode.setFont(getPropertiesFont());
                this.add(viewNode);

                if (firstViewNode == null) {
                    firstViewNode = viewNode;
                }
            } else if (content instanceof SideData) {
                SidePanel sp = new SidePanel(this, (SideData) content);
                this.add(sp);
                sp.setFont(getPropertiesFont());
            } else if (content instanceof LogicData) {
                LogicPanel lp = new LogicPanel((LogicData) content);
                this.add(lp);
                lp.setFont(getPropertiesFont());
            } else if (content instanceof AGDataContainer) {
                AGPropertyPanel propertyPanel = new AGPropertyPanel(vertexObject, null, getRootPanel());
                this.add(propertyPanel);
                propertyPanel.setFont(getPropertiesFont());

                AGViewNode viewNode = propertyPanel.setContent(vertexObject, (AGDataContainer) content);
                ((AGDataContainer) content).setIsRootContainer(false);
                if (firstViewNode == null) {
                    firstViewNode = viewNode;
                }
            }
        }
        return firstViewNode;
    }

    /**
     * Debug text: the data tree, then each child with its class, hash and data hash, recursing
     * into nested panels with deeper indentation.
     */
    public void dump(StringBuffer sbuf, String indent) {
        sbuf.append(indent + "PropertyPanel--\r\n");
        dataContainer.dump(sbuf, indent + "  ");

        sbuf.append(indent + "Components--\r\n");
        for (Component c : this.getComponents()) {
            sbuf.append(indent + c.getClass().getName() + " " + c.hashCode());
            if (c instanceof AGViewContent) {
                sbuf.append(" (data=" + ((AGViewContent) c).getDataContent().hashCode() + ")");
            }
            sbuf.append("\r\n");
            if (c instanceof AGPropertyPanel) {
                ((AGPropertyPanel) c).dump(sbuf, indent + "   ");
            }
        }
    }

    /**
     * Passes the rename to each view node child, descending into nested panels.
     */
    public void renameInputParameter(String oldName, String newName) {
        for (Component c : getComponents()) {
            if (c instanceof AGViewNode) {
                ((AGViewNode) c).renameInputParameter(oldName, newName);
            } else if (c instanceof AGPropertyPanel) {
                ((AGPropertyPanel) c).renameInputParameter(oldName, newName);
            }
        }
    }

    /**
     * The overlay is painted after the children so the close box stays on top of them.
     */
    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        paintOverlay(graphics);
    }

    /**
     * Only root panels register this listener; a left click inside the close box cancels cell
     * editing. The bounds exist only after the first paint.
     */
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON1 && closeBoxBounds.contains(mouseEvent.getPoint())) {
            AbstractCellView.cellEditor.cancelCellEditing();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    private void paintOverlay(Graphics graphics) {
        if (isRootPanel) {
            if (closeBoxBounds == null) {
                Rectangle bounds = getBounds();
                // Created on first paint; x follows the width on every paint. With a width of 200
                // the box sits at x 186, y 2, 10 pixels square.
                closeBoxBounds = new Rectangle(bounds.width - CLOSE_BOX_SIZE - 4, 2, CLOSE_BOX_SIZE, CLOSE_BOX_SIZE);
                // The colour is fixed at first paint from the background, darkened twice.
                closeBoxColor = getBackground().darker().darker();
            }
            closeBoxBounds.x = getWidth() - CLOSE_BOX_SIZE - 4;

            graphics.setColor(closeBoxColor);
            graphics.drawRect(closeBoxBounds.x, closeBoxBounds.y, closeBoxBounds.width, closeBoxBounds.height);
            ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.drawLine(closeBoxBounds.x + 2, closeBoxBounds.y + 2, closeBoxBounds.x + CLOSE_BOX_SIZE - 2,
                    closeBoxBounds.y + CLOSE_BOX_SIZE - 2);
            graphics.drawLine(closeBoxBounds.x + CLOSE_BOX_SIZE - 2, closeBoxBounds.y + 2, closeBoxBounds.x + 2,
                    closeBoxBounds.y + CLOSE_BOX_SIZE - 2);
        }
    }

    /**
     * Any failure, including a null vertexObject as after the no-arg constructor, falls back to
     * the 10-point Arial default.
     */
    private Font getPropertiesFont() {
        try {
            return vertexObject.getDiagramPanel().getPropertiesFont();
        } catch (Exception ex) {
            // no diagram panel available yet
            return defaultFont;
        }
    }

    /**
     * Static setting shared by all panels.
     */
    public boolean isMirrorStructuralEdits() {
        return mirrorStructuralEdits;
    }

    public void setMirrorStructuralEdits(boolean mirrorStructuralEdits) {
        AGPropertyPanel.mirrorStructuralEdits = mirrorStructuralEdits;
    }

    /**
     * Concatenates the simple class names of the root tree, with nested panels expanded in place,
     * splits on SidePanel and compares each side's segment with the next; segment 0 is whatever
     * precedes the first side. SidePanel FieldNode SidePanel FieldNode gives segments empty,
     * FieldNode, FieldNode, so the result is true. With fewer than two sides the loop never runs
     * and the result stays false. The field is updated as well as returned.
     */
    private boolean isStructureIdentical() {
        isStructureIdentical = false;

        StringBuffer descBuf = new StringBuffer();
        getStructureDescription(descBuf, getRootPanel());

        String[] array = descBuf.toString().split("SidePanel");
        for (int i = 1; i < array.length - 1; i++) {
            isStructureIdentical = array[i].equals(array[i + 1]);
            if (!isStructureIdentical) {
                break;
            }
        }

        return isStructureIdentical;
    }

    /**
     * Appends each child's simple class name and, for a nested panel, its children's names right
     * after it, depth first.
     */
    private void getStructureDescription(StringBuffer desc, AGPropertyPanel p) {
        for (int i = 0; i < p.getComponentCount(); i++) {
            Component c = p.getComponent(i);
            desc.append(c.getClass().getSimpleName());
            if (c instanceof AGPropertyPanel) {
                getStructureDescription(desc, (AGPropertyPanel) c);
            }
        }
    }
}
