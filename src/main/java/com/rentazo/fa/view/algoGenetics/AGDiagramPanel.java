/*
 * Builds and runs a JGraph-based editor for a flow diagram in which each vertex holds an
 * AGVertexObject and each AGEdge is typed TRUE, FALSE or NEUTRAL. newGraph creates the graph, its
 * layout cache and its listeners, and the selection, key, drag-and-drop and popup-menu handlers
 * all edit the graph through that layout cache. Model edits reach undoableEditHappened, which
 * calls handleChange to mark the panel dirty and rerun isGraphValid; that check applies per-type
 * rules to each vertex's outgoing edges, stores the messages and sets vertex status and tooltips.
 * getDataTree turns the graph, starting at the start vertex, into a DefaultMutableTreeNode tree of
 * data containers, and updateNode replays log entries onto vertex statuses. Panels share one
 * static cell editor, which the first constructor installs and the last close restores, and undo
 * needs attachUndoManager to have run first.
 */
package com.rentazo.fa.view.algoGenetics;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGErrorPolicy;
import com.rentazo.fa.data.algoGenetics.AGLinkType;
import com.rentazo.fa.data.algoGenetics.AGLogEntry;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.data.algoGenetics.PromptNodeData;
import com.rentazo.fa.data.algoGenetics.SmartOrdersNodeData;
import com.rentazo.fa.data.algoGenetics.StartNodeData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.algoGenetics.nodes.AGVertexObject;
import com.rentazo.fa.view.algoGenetics.nodes.AGViewNode;
import com.rentazo.fa.view.algoGenetics.nodes.DestNode;
import com.rentazo.fa.view.algoGenetics.nodes.ErrorNode;
import com.rentazo.fa.view.algoGenetics.nodes.PauseOrderNode;
import com.rentazo.fa.view.algoGenetics.nodes.PromptNode;
import com.rentazo.fa.view.algoGenetics.nodes.SetVariablesNode;
import com.rentazo.fa.view.algoGenetics.nodes.SmartOrdersNode;
import com.rentazo.fa.view.algoGenetics.nodes.StartNode;
import com.rentazo.fa.view.algoGenetics.nodes.StopNode;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.Edge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphUndoManager;
import org.jgraph.graph.ParentMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AGDiagramPanel is a container for JGraph and related classes plus a palette
 */
public class AGDiagramPanel extends JPanel implements AGEventListener, GraphModelListener, GraphSelectionListener, DropTargetListener, DragSourceListener, DragGestureListener,
        UndoableEditListener, KeyListener, DestMenuHandler
{
    /**
     * Every message and label constant below is read from this bundle once, when the class loads,
     * so a change of locale at run time does not change them.
     */
    private final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    /**
     * The validation messages that follow are stored by isGraphValid in invalidReasons and
     * appended to the tooltip of the vertex that failed the check.
     */
    private final static String DEST_ONLY_COND_OR_OP = stringBundle.getString("AGDP_DestOnlyCondOrOp"); //$NON-NLS-1$
    private final static String DEST_DESCENDENT_MUST_BE_NEUTRAL = stringBundle.getString("AGDP_DestDescMustBeNeutral"); //$NON-NLS-1$
    private final static String DEST_TOO_MANY_DESCENDENT = stringBundle.getString("AGDP_DestTooManyDesc"); //$NON-NLS-1$

    private final static String PAUSE_ONLY_CONDITIONAL_DESCENDANT = stringBundle.getString("AGDP_PauseOnlyCondDesc"); //$NON-NLS-1$
    private final static String PAUSE_MUST_HAVE_DESCENDENT = stringBundle.getString("AGDP_PauseMustHaveDesc"); //$NON-NLS-1$
    private final static String PROMPT_CANNOT_FOLLOW_PROMPT = stringBundle.getString("AGDP_PromptCannotFollowPrompt"); //$NON-NLS-1$
    private final static String PROMPT_ONLY_NUETRAL_DESCENDENT = stringBundle.getString("AGDP_PromptOnlyNeutralDesc"); //$NON-NLS-1$
    private final static String PROMPT_NOTIFY_ONLY_ONE_DESCENDENT = stringBundle.getString("AGDP_PromptNotifyOnlyOneDesc");
    private final static String PROMPT_MUST_HAVE_DESCENDENT = stringBundle.getString("AGDP_PromptMustHaveDesc");
    private final static String PAUSE_UNKNOWN_ERROR = stringBundle.getString("AGDP_PauseUnknownError");
    private final static String PAUSE_MUST_FOLLOW_DESTINATION = stringBundle.getString("AGDP_PauseMustFollowDest"); //$NON-NLS-1$
    private final static String PAUSE_NO_DESTINATION_DESCENDENT = stringBundle.getString("AGDP_PauseNoDestDesc"); //$NON-NLS-1$
    private final static String PAUSE_NO_TRUE_OR_FALSE_DESCENDENTS = stringBundle.getString("AGDP_PauseNoTFDesc"); //$NON-NLS-1$
    private final static String PAUSE_TOO_MANY_DESCENDENTS = stringBundle.getString("AGDP_PauseTooManyDesc"); //$NON-NLS-1$
    private final static String PAUSE_MUST_BE_NEUTRAL = stringBundle.getString("AGDP_PauseMustBeNeutral"); //$NON-NLS-1$

    private final static String STOP_NODE_CANNOT_HAVE_DESCENDENTS = stringBundle.getString("AGDP_StopCannotHaveDesc"); //$NON-NLS-1$

    private final static String CONDITIONAL_NO_TRUE_OR_FALSE = stringBundle.getString("AGDP_CondNoTF"); //$NON-NLS-1$
    private final static String CONDITIONAL_TWO_TRUE_OR_FALSE = stringBundle.getString("AGDP_CondTwoTF"); //$NON-NLS-1$
    private final static String CONDITIONAL_NO_NEUTRALS = stringBundle.getString("AGDP_CondNoNeutrals"); //$NON-NLS-1$

    private final static String START_OP_ONLY_PROMPT = stringBundle.getString("AGDP_StartOpOnlyPrompt"); //$NON-NLS-1$
    private final static String START_MUST_BE_NEUTRAL_LINK = stringBundle.getString("AGDP_StartMustBeNeutral"); //$NON-NLS-1$
    private final static String START_TOO_MANY_DESCENDENTS = stringBundle.getString("AGDP_StartTooManyDesc"); //$NON-NLS-1$
    private final static String START_NO_DESCENDENT = stringBundle.getString("AGDP_StartNoDesc"); //$NON-NLS-1$

    private final static String SET_VARIABLES_NO_DESCENDENT = stringBundle.getString("AGDP_SetVariablesNoDesc"); //$NON-NLS-1$
    private final static String SET_VARIABLES_WRONG_DESCENDENT = stringBundle.getString("AGDP_SetVariablesWrongDesc"); //$NON-NLS-1$
    private final static String SET_VARAIBLES_TOO_MANY_DESCENDENTS = stringBundle.getString("AGDP_SetVariablesTooManyDesc"); //$NON-NLS-1$

    /**
     * Recorded when the cache holds fewer than two vertices, for example when only the start
     * vertex exists.
     */
    private final static String EMPTY_GRAPH = stringBundle.getString("AGDP_EmptyGraph"); //$NON-NLS-1$
    /**
     * Recorded when the cache holds no edges at all.
     */
    private final static String NO_CONNECTING_LINES = stringBundle.getString("AGDP_NoConnectingLines"); //$NON-NLS-1$

    private final static String ISOLATED_NODE_SET = stringBundle.getString("AGDP_IsolatedNodeSet"); //$NON-NLS-1$

    private final static String ISOLATED_NODE = stringBundle.getString("AGDP_IsolatedNode"); //$NON-NLS-1$

    /**
     * Serves as both the checkbox label and the command that EdgeMenuListener compares against,
     * because a menu item's action command defaults to its text.
     */
    private final static String AUTO_DRAW_CONNECTOR = stringBundle.getString("AGDP_AutoDrawConnector"); //$NON-NLS-1$

    private final static String START_STR = stringBundle.getString("AGDP_Start"); //$NON-NLS-1$
    private final static String END_STR = stringBundle.getString("AGDP_End"); //$NON-NLS-1$
    /**
     * The popup menu labels double as action commands in the same way, so each listener tells the
     * items apart by comparing with these localized strings.
     */
    private final static String DELETE_STR = stringBundle.getString("AGDP_Delete"); //$NON-NLS-1$
    private final static String SHOW_AS_PROPERTIES = stringBundle.getString("AGDP_ShowAsProperties"); //$NON-NLS-1$
    private final static String SHOW_AS_ICON = stringBundle.getString("AGDP_ShowAsIcon"); //$NON-NLS-1$
    private final static String SWITCH_TO_TRUE = stringBundle.getString("AGDP_SwitchToTrue"); //$NON-NLS-1$
    private final static String SWITCH_TO_NEUTRAL = stringBundle.getString("AGDP_SwitchToNeutral"); //$NON-NLS-1$
    private final static String SWITCH_TO_FALSE = stringBundle.getString("AGDP_SwitchToFalse"); //$NON-NLS-1$
    private final static String SWITCH_DIRECTION = stringBundle.getString("AGDP_SwitchDirection"); //$NON-NLS-1$
    private final static String NEW_STR = stringBundle.getString("AGDP_New"); //$NON-NLS-1$
    private final static String NEW_TRUE_STR = stringBundle.getString("AGDP_NewTrue"); //$NON-NLS-1$
    private final static String NEW_FALSE_STR = stringBundle.getString("AGDP_NewFalse"); //$NON-NLS-1$
    private final static String SWITCH_TO_STR = stringBundle.getString("AGDP_SwitchTo"); //$NON-NLS-1$
    /**
     * Label of the destination submenus, taken from a shared string constant rather than from this
     * bundle.
     */
    private final static String DEST_STR = OrderEntryStrings.PREF_FILTER_DEST;
    private final static String RESUBMIT_TO_STR = stringBundle.getString("AGDP_ResubmitTo"); //$NON-NLS-1$

    /**
     * Shown as the only popup entry when more than one cell is selected.
     */
    private final static String LOTS_SELECTED = stringBundle.getString("AGDP_LotsSelected"); //$NON-NLS-1$


    /**
     * Width and height of a vertex drawn as an icon, used both when the vertex is created and when
     * it switches back to the icon view without a stored size.
     */
    private final static int DEFAULT_ICON_SIZE = 70;
    /**
     * Size of the start vertex that createStartCell places near the top of the graph, centred
     * horizontally.
     */
    private final static Dimension START_NODE_SIZE = new Dimension(112, 32);
    /**
     * Layout keys are prefixed with the name passed to loadLayout and saveLayout, so the name
     * "Main" stores its split position under "MainSplitLocation".
     */
    private final static String SPLIT_LOCATION_LID = "SplitLocation"; //$NON-NLS-1$
    private final static String GRID_SNAP_LID = "GridSnap"; //$NON-NLS-1$
    private final static String SHOW_RULES_LID = "ShowRules"; //$NON-NLS-1$
    /**
     * Divider position used when the layout holds no stored value.
     */
    private final static int DEFAULT_SPLIT_LOCATION = 150;
    /**
     * Padding in pixels between an overlay text box's border and its text, used in paintOverlay.
     */
    private final static int TEXT_MARGIN = 1;

    /**
     * The alpha of 201 out of 255 leaves the overlay boxes slightly see-through over the grid and
     * edges.
     */
    private final static Color TEXT_BACKGROUND = new Color(255, 220, 220, 201);
    private final static Color TEXT_FOREGROUND = Color.BLACK;
    private final static Color TEXT_BORDER = Color.BLACK;

    private final static Logger log = LoggerFactory.getLogger(AGDiagramPanel.class);

    /**
     * Counts the panels that exist now, so that the global cell editor is swapped only once and
     * restored only after the last panel closes.
     */
    private final static AtomicInteger instanceCount = new AtomicInteger(0);
    /**
     * Captured when the class loads, before any panel replaces it, so that cleanupCellEditor can
     * put JGraph's own editor back.
     */
    private final static GraphCellEditor defaultGraphCellEditor = AbstractCellView.cellEditor;

    /**
     * Only the call that takes the count from 0 to 1 installs AGGraphCellEditor as the static
     * editor of every cell view, and later panels share that instance.
     */
    private static void initCellEditor() {
        if (1 == instanceCount.incrementAndGet()) {
            AbstractCellView.cellEditor = new AGGraphCellEditor();
        }
    }

    /**
     * Restores the captured editor only when the count falls back to 0, so each constructor call
     * must be matched by exactly one close or the swap never reverts.
     */
    private static void cleanupCellEditor() {
        if (0 == instanceCount.decrementAndGet()) {
            AbstractCellView.cellEditor = defaultGraphCellEditor;
        }
    }

    /**
     * A TreeSet, so the messages are sorted and a message that several vertices trigger appears
     * once; isGraphValid clears and refills it, and getInvalidReasons returns this live set.
     */
    private Collection<String> invalidReasons = new TreeSet<String>();
    /**
     * Stays null until attachUndoManager runs; canUndo, canRedo and setUndoManagerEnabled all
     * dereference it.
     */
    private GraphUndoManager undoManager;

    /**
     * Seeded from the stored preferences, then overwritten by every updatePrefs call.
     */
    private Color trueColor = AGPreferencesDialog.getTrueColor();
    private Color falseColor = AGPreferencesDialog.getFalseColor();
    private Color neutralColor = AGPreferencesDialog.getNeutralColor();
    private boolean isCurvedLineStyle = AGPreferencesDialog.isCurvedLineStyle();

    // The model that defines the Graph displayed by this panel.
    private GraphModel model;

    /**
     * When newGraph receives an existing cache, this is replaced with that cache's factory, which
     * must then be an AGCellViewFactory.
     */
    private AGCellViewFactory cellViewFactory; // factory used to create cell's views
    /**
     * The layout cache of the current graph; every insert, edit and removal in this class goes
     * through graph.getGraphLayoutCache(), which is this object.
     */
    private GraphLayoutCache view;

    /**
     * Replaced by each newGraph call, so other classes should fetch it again through getGraph
     * rather than keep a reference.
     */
    JGraph graph;
    /**
     * Emptied and rebuilt by setPopupMenu every time a popup trigger arrives, so its contents
     * always match the current selection.
     */
    JPopupMenu popupMenu;

    /**
     * Holds exactly one child in a 1x1 grid: newGraph adds the new scroll pane and cleanupGraph
     * removes the old one.
     */
    private JPanel graphContainerPanel;
    private JScrollPane graphContainerScrollPane;

    private AGEditingToolbar editingToolbar;
    /**
     * These fonts are only starting values; the constructor replaces them with the theme font and
     * updatePrefs replaces them with the preferred fonts.
     */
    private Font graphFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
    private Font propertiesFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

    private JSplitPane splitPane;

    private AGPalettePanel palettePanel;

    private final AGFrame agFrame;
    /**
     * The vertex whose first node is a StartNode, set by createStartCell or setStartCell; it
     * cannot be deleted, is left out of ancestor and descendant walks, and is the root of the auto
     * layout.
     */
    DefaultGraphCell startCell;
    private final AGEditor editor;

    /**
     * Set by handleChange on each undoable edit and cleared only through setDirty.
     */
    private boolean isDirty = false;

    /**
     * Filled by paintOverlay, keyed by vertex uuid, with each vertex's computed text before any
     * user override; EditTextMenuListener reads it to prefill its dialog, so entries exist only
     * after the overlay has painted.
     */
    final Map<String, String> defaultVertexTextStrings = new HashMap<String, String>();

    /**
     * The steps run in a fixed order: the cell editor is installed first, and the toolbar and
     * container panel must exist before newGraph, because newGraph reads the toolbar's grid-snap
     * state, updates its validity display and adds the scroll pane to the container.
     */
    public AGDiagramPanel(AGEditor editor, AGFrame agFrame) {
        initCellEditor();
        this.editor = editor;
        this.agFrame = agFrame;
        graphContainerPanel = new JPanel(new GridLayout(1, 1));

        cellViewFactory = new AGCellViewFactory();
        editingToolbar = new AGEditingToolbar(this, editor.getMode());

        newGraph();

        // Registers for AGEvents such as preferencesChanged; close removes this registration.
        AGEvent.addAGEventListener(this);

        // The drag recognizer is attached to the panel itself; dragGestureRecognized sends the
        // name of the component under the pointer as the dragged string.
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

        JPanel graphPanel = new JPanel(new BorderLayout());
        graphPanel.add(graphContainerPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(editingToolbar, BorderLayout.NORTH);
        // In mode 2 the graph is shown without a palette or split pane, so palettePanel stays
        // null; setPopupMenu returns before it would use the palette in that mode.
        if (editor.getMode() == 2) {
            this.add(graphPanel, BorderLayout.CENTER);
        } else {
            palettePanel = new AGPalettePanel(agFrame, editingToolbar);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.add(palettePanel);
            splitPane.add(graphPanel);
            this.add(splitPane, BorderLayout.CENTER);
        }

        // The theme font overrides the scaled defaults chosen in the field initializers.
        propertiesFont = LAFSettings.getThemeFont();
        graphFont = LAFSettings.getThemeFont();
    }

    /**
     * Moves the graph by the specified amount
     */
    public void shiftGraph(double xAmount, double yAmount) {
        // The arguments of getCells select groups, vertices, ports and edges in that order, so
        // this collects vertices only; edges follow their ports.
        Object[] vertexes = graph.getGraphLayoutCache().getCells(false, true, false, false);

        // Now move the cells to the correct location
        Map<Object, Object> nestedMap = new HashMap<Object, Object>();
        // Every new bounds goes into one nested map, so the whole shift is one edit. For example,
        // bounds (100, 40, 70, 70) shifted by (-20, 5) become (80, 45, 70, 70).
        for (Object vertex : vertexes) {
            Rectangle2D oldBounds = GraphConstants.getBounds(((DefaultGraphCell) vertex).getAttributes());
            Rectangle2D newBounds = new Rectangle2D.Double(oldBounds.getX() + xAmount, oldBounds.getY() + yAmount, oldBounds.getWidth(), oldBounds.getHeight());
            Map<?, ?> attributes = new HashMap<Object, Object>();
            GraphConstants.setBounds(attributes, newBounds);
            nestedMap.put(vertex, attributes);
        }

        // Now change each cell
        graph.getGraphLayoutCache().edit(nestedMap, null, null, null);
    }

    /**
     * get all vertex cells
     */
    private Collection<DefaultGraphCell> getVertexCollection() {
        // Only vertex cells are requested, and any that are not DefaultGraphCell instances are
        // dropped.
        Object[] vertexObjects = graph.getGraphLayoutCache().getCells(false, true, false, false);
        Collection<DefaultGraphCell> vertexCollection = new ArrayList<DefaultGraphCell>(vertexObjects.length);
        for (Object vertexObject : vertexObjects) {
            if (vertexObject instanceof DefaultGraphCell) {
                vertexCollection.add((DefaultGraphCell) vertexObject);
            }
        }
        return vertexCollection;
    }

    /**
     * Requests edge cells only and keeps just the AGEdge instances among them.
     */
    private Collection<AGEdge> getEdgeCollection() {
        Object[] edgeObjects = graph.getGraphLayoutCache().getCells(false, false, false, true);
        Collection<AGEdge> edgeCollection = new ArrayList<AGEdge>(edgeObjects.length);
        for (Object edgeObject : edgeObjects) {
            if (edgeObject instanceof AGEdge) {
                edgeCollection.add((AGEdge) edgeObject);
            }
        }
        return edgeCollection;
    }


    /**
     * get the selected cells list
     */
    public List<DefaultGraphCell> getSelectedVertexList() {
        // getSelectionCells with an array returns the selected cells among those given, so this
        // yields the selected vertices in that order; each one is cast without a check.
        Object[] selectedVertexes =
                graph.getSelectionCells(graph.getGraphLayoutCache().getCells(false, true, false, false));
        List<DefaultGraphCell> selectedVertexList;

        selectedVertexList = new ArrayList<DefaultGraphCell>(selectedVertexes.length);

        for (Object selectedVertex : selectedVertexes) {
            selectedVertexList.add((DefaultGraphCell) selectedVertex);
        }

        return selectedVertexList;
    }


    /**
     * Checks the edges in both directions, so an edge from vertex2 to vertex1 also counts as a
     * connection. Every edge is cast to AGEdge, and its ends are taken to be AGPorts whose parents
     * are vertices.
     */
    private boolean areConnected(DefaultGraphCell vertex1, DefaultGraphCell vertex2) {
        Object[] edgeObjects = graph.getGraphLayoutCache().getCells(false, false, false, true);
        for (Object edgeObject : edgeObjects) {
            AGEdge edge;
            edge = (AGEdge) edgeObject;

            AGPort sourcePort;
            AGPort targetPort;
            sourcePort = (AGPort) edge.getSource();
            targetPort = (AGPort) edge.getTarget();

            DefaultGraphCell sourceCell;
            DefaultGraphCell targetCell;

            sourceCell = (DefaultGraphCell) sourcePort.getParent();
            targetCell = (DefaultGraphCell) targetPort.getParent();

            if ((vertex1).equals(sourceCell) && (vertex2).equals(targetCell)) {
                return true;
            }
            if ((vertex1).equals(targetCell) && (vertex2).equals(sourceCell)) {
                return true;
            }
        }
        return false;
    }


    List<AGEdge> getSelectedEdgeList() {
        Object[] selectedEdges = graph.getSelectionCells(graph.getGraphLayoutCache().getCells(false, false, false, true));
        List<AGEdge> selectedEdgeList = new ArrayList<AGEdge>(selectedEdges.length);
        for (Object selectedEdge : selectedEdges) {
            selectedEdgeList.add((AGEdge) selectedEdge);
        }
        return selectedEdgeList;
    }


    /*
     * Modifies the ConnectionSet for the specified edge.
     */
    private void switchEdgeDirection(AGEdge edge) {
        AGPort sourcePort = (AGPort) edge.getSource();
        AGPort targetPort = (AGPort) edge.getTarget();
        ConnectionSet connectionSet = new ConnectionSet(edge, targetPort, sourcePort);
        graph.getGraphLayoutCache().edit(null, connectionSet, null, null);
    }

    /**
     * Links only when exactly two vertices are selected and they are not already linked in either
     * direction; the first vertex in the selection list becomes the source of the new NEUTRAL
     * edge.
     */
    public void createEdge() {
        List<DefaultGraphCell> selectedVertexes = getSelectedVertexList();

        if (selectedVertexes.size() == 2) {
            DefaultGraphCell vertex1 = selectedVertexes.get(0);
            DefaultGraphCell vertex2 = selectedVertexes.get(1);
            if (areConnected(vertex1, vertex2)) {
                return;
            } else {
                linkCells(vertex1, vertex2, AGLinkType.NEUTRAL);
            }
        }
    }

    /**
     * Both of these queries need undoManager, which exists only after attachUndoManager has run.
     */
    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    /**
     * The selection is cleared because an undone step can remove cells that are still selected;
     * handleChange then marks the panel dirty, syncs the toolbar buttons and revalidates.
     */
    public void undo() {
        if (canUndo()) {
            undoManager.undo();
            graph.getSelectionModel().clearSelection();
            handleChange();
        }
    }

    public void redo() {
        if (canRedo()) {
            undoManager.redo();
            graph.getSelectionModel().clearSelection();
            handleChange();
        }
    }


    public AGPalettePanel getPalettePanel() {
        return palettePanel;
    }


    public void setPalettePanel(AGPalettePanel palettePanel) {
        this.palettePanel = palettePanel;
    }


    /**
     * Returns the preferred size of the Component
     */
    @Override
    public Dimension getPreferredSize() {
        // A base of 550 by 400 scaled by ScaleUtil to the display.
        return new Dimension(ScaleUtil.deriveSize(550), ScaleUtil.deriveSize(400));
    }


    public Font getGraphFont() {
        return graphFont;
    }


    public void setGraphFont(Font font) {
        graphFont = font;
    }


    public Font getPropertiesFont() {
        return propertiesFont;
    }


    public void setPropertiesFont(Font font) {
        log.debug("Properties font set to: " + font);
        propertiesFont = font;
    }


    /**
     * Applies preferences first, and then restores the grid-snap and show-rules flags; each flag
     * falls back to the toolbar's current state when the layout has no value, and the result is
     * pushed to the graph and the overlay.
     */
    public void loadLayout(String name, SettingsData layout) {
        int splitLocation = layout.getInt(name + SPLIT_LOCATION_LID, DEFAULT_SPLIT_LOCATION);

        if (splitPane != null) {
            splitPane.setDividerLocation(splitLocation);
        }

        updatePrefs();

        editingToolbar.setGridSnapEnabled(layout.getBoolean(name + GRID_SNAP_LID, editingToolbar.isGridSnapEnabled()));
        editingToolbar.setShowRulesEnabled(layout.getBoolean(name + SHOW_RULES_LID, editingToolbar.isShowRulesEnabled()));

        graph.setGridEnabled(editingToolbar.isGridSnapEnabled());

        setUseOverlay(editingToolbar.isShowRulesEnabled());
    }


    /**
     * The divider position is saved only when a split pane exists, which is not the case in mode
     * 2.
     */
    public void saveLayout(String name, SettingsData layout) {
        if (splitPane != null) {
            layout.putInt(name + SPLIT_LOCATION_LID, splitPane.getDividerLocation());
        }

        layout.putBoolean(name + GRID_SNAP_LID, editingToolbar.isGridSnapEnabled());
        layout.putBoolean(name + SHOW_RULES_LID, editingToolbar.isShowRulesEnabled());
    }


    /**
     * Starts a fresh visit list for each call; passing a null vertex makes the static method find
     * the start vertex and fill treeNode as the root.
     */
    public void getDataTree(DefaultGraphCell vertex, DefaultMutableTreeNode treeNode) {
        Vector<String> processedNodes = new Vector<String>();
        getDataTree(processedNodes, graph.getGraphLayoutCache(), vertex, treeNode);
    }


    /**
     * Builds treeNode's children depth first by following outgoing edges, tracking visited
     * data-container uuids in nodes. A node reached again is still added as a child but is not
     * expanded, so cycles end: Start to A to B to A yields Start, A, B and a leaf A.
     */
    public static void getDataTree(Vector<String> nodes, GraphLayoutCache graphLayoutCache, DefaultGraphCell vertex, DefaultMutableTreeNode treeNode) {
        if (vertex == null) {
            // With a null vertex the caller's list is replaced, so any uuids passed in are ignored
            // on this path.
            nodes = new Vector<String>(); //  Holds whether we've been here before
            //  Find the starting node
            Object[] vertexObjects = graphLayoutCache.getCells(false, true, false, false);
            // Keeps the first start vertex that has ports, which means it has edges; if no start
            // vertex has any, vertex is left as the last start vertex seen.
            for (Object v : vertexObjects) {
                AGVertexObject vertexObject = (AGVertexObject) ((DefaultGraphCell) v).getUserObject();
                if (vertexObject.getFirstNode() instanceof StartNode) {
                    //  Ensure we have something below start, too
                    vertex = (DefaultGraphCell) v;
                    if (vertex.getChildCount() > 0) {
                        break;
                    }
                }
            }

            if (vertex == null) {
                log.debug("tree structure does not contain a start node");
                return;
            }

            AGVertexObject vertexObject = (AGVertexObject) vertex.getUserObject();
            AGDataContainer dataContainer = vertexObject.getDataContainer();

            // The root's own child list is refreshed before it is stored as the tree root, just as
            // each child's list is before it is added.
            setDataContainerChildren(vertex, dataContainer);

            treeNode.setUserObject(dataContainer);
            nodes.add(dataContainer.getUuid());
        }


        log.debug("Processing vertex: " + ((AGVertexObject) vertex.getUserObject()).getName());

        // port.getEdges also includes incoming edges, but their target is this vertex, so the
        // equals check below filters them out and only outgoing links are followed.
        for (Object childObject : vertex.getChildren()) {
            AGPort port = (AGPort) childObject;
            for (Object edgeObject : port.getEdges()) {
                AGEdge edge = (AGEdge) edgeObject;
                AGPort otherPort = (AGPort) edge.getTarget();

                // Get other vertex at outgoing edge
                if (otherPort.getRoot() instanceof DefaultGraphCell) {
                    DefaultGraphCell otherVertex = (DefaultGraphCell) otherPort.getRoot();
                    Object userObject = otherVertex.getUserObject();
                    // verify other vertex is not === to the current one and it is a VertexObject
                    if (!(otherVertex).equals(vertex) && userObject instanceof AGVertexObject) {
                        AGDataContainer dataContainer = ((AGVertexObject) userObject).getDataContainer();
                        // Each container's child list is rebuilt every time it is visited, so it
                        // reflects the current edges even when the vertex appears more than once.
                        setDataContainerChildren(otherVertex, dataContainer);
                        DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(dataContainer);
                        treeNode.add(newTreeNode);
                        // The uuid, not the cell, identifies a visited node, and the list is
                        // searched in a straight line on every check.
                        if (nodes.contains(dataContainer.getUuid())) {
                            // Link back here.
                            log.debug("Linking back to node: " + dataContainer.getLinkType() + ", " + dataContainer.toString());
                        } else {
                            // Add new child
                            log.debug("Adding new child node: " + dataContainer.getLinkType() + ", " + dataContainer.toString());
                            nodes.add(dataContainer.getUuid());
                            getDataTree(nodes, graphLayoutCache, otherVertex, newTreeNode);
                        }
                    }
                }
            }
        }
    }


    /**
     * Clears the container and then records, for each outgoing edge, the target container's uuid
     * with the edge's link type; self-loops and targets without an AGVertexObject are left out.
     */
    private static void setDataContainerChildren(DefaultGraphCell vertex, AGDataContainer dataContainer) {
        dataContainer.clearChildren();
        for (AGEdge edge : getOutgoingEdges(vertex)) {
            AGPort otherPort = (AGPort) edge.getTarget();

            // Get other vertex at outgoing edge
            if (otherPort.getRoot() instanceof DefaultGraphCell) {
                DefaultGraphCell otherVertex = (DefaultGraphCell) otherPort.getRoot();
                Object userObject = otherVertex.getUserObject();

                // verify other vertex is not === to the current one and it is a VertexObject
                if (!(otherVertex).equals(vertex) && userObject instanceof AGVertexObject) {
                    AGDataContainer childData;

                    childData = ((AGVertexObject) userObject).getDataContainer();

                    dataContainer.addChild(childData.getUuid(), edge.getEdgeType());
                }
            }
        }
    }


    /**
     * This is the start cell and not a computed root, so it is null until createStartCell or
     * setStartCell has run.
     */
    public DefaultGraphCell getRootVertex() {
        return startCell;
    }


    /**
     * Any failure, such as a first node that is not a start node, leaves the result null, so
     * callers must handle a null return.
     */
    public StartNodeData getStartNodeData() {
        StartNodeData data = null;
        try {
            if (startCell != null) {
                AGVertexObject vo = (AGVertexObject) startCell.getUserObject();
                data = (StartNodeData) vo.getFirstNode().getDataNode();
            }
        } catch (Exception e) {
            //  Bury this
        }
        return data;
    }

    /**
     * Returns null when there is no start cell or its first node is not a StartNode.
     */
    public StartNode getStartNode() {
        StartNode startNode = null;
        try {
            if (startCell != null) {
                AGVertexObject vo = (AGVertexObject) startCell.getUserObject();
                startNode = (StartNode) vo.getFirstNode();
            }
        } catch (Exception e) {
            //  Bury this
        }
        return startNode;
    }


    /**
     * Runs JGraph's hierarchical layout rooted at startCell and applies it as one edit, then
     * shifts the whole graph back so that the start cell keeps its old position. For example, a
     * start cell that moved from (200, 10) to (35, 40) gives a shift of (165, -30). startCell must
     * be set.
     */
    protected void performAutoLayout() {
        Rectangle2D oldStartBounds = GraphConstants.getBounds(startCell.getAttributes());

        JGraphFacade facade = new JGraphFacade(getGraph(), new Object[]{startCell});
        JGraphLayout layout = new JGraphHierarchicalLayout();
        layout.run(facade);
        Map<?, ?> nested = facade.createNestedMap(true, true); // easier to use, sets point lists with one single call.
        getGraph().getGraphLayoutCache().edit(nested);

        // OK, we have auto-layed out the graph but need to adjust because it
        // moved the start cell
        Rectangle2D newStartBounds = GraphConstants.getBounds(startCell.getAttributes());
        //  Turn off undo manager
        setUndoManagerEnabled(false);
        // The undo manager is detached only around the shift, so undoing the layout's edit does
        // not first require undoing a separate shift step.
        shiftGraph(oldStartBounds.getX() - newStartBounds.getX(), oldStartBounds.getY() - newStartBounds.getY());
        //  Turn on undo manager
        setUndoManagerEnabled(true);
    }


    /**
     * Rebuilds the whole data tree and searches it breadth first, so when a uuid appears more than
     * once, the copy closest to the root is returned; null means no node has that uuid.
     */
    public DefaultMutableTreeNode getDataNode(String uuid) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        getDataTree(null, root);

        Enumeration<?> e = root.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof AGDataContainer) {
                AGDataContainer nodeData = (AGDataContainer) node.getUserObject();
                if (nodeData.getUuid().equals(uuid)) {
                    return node;
                }
            }
        }
        return null;
    }


    /**
     * Applies the current properties font to every vertex's property panel and attaches this panel
     * to any vertex that lacks one. It then recolours and restyles all edges in one edit, using
     * bezier lines when the curved style is set and orthogonal lines otherwise.
     */
    public void loadPreferences() {
        Collection<DefaultGraphCell> vertexCollection;
        vertexCollection = getVertexCollection();
        for (DefaultGraphCell vertex : vertexCollection) {
            Object userObject;
            userObject = vertex.getUserObject();
            if (userObject instanceof AGVertexObject) {
                AGVertexObject vertexObject = (AGVertexObject) userObject;
                // set the font
                vertexObject.getPropertyPanel().changeFont(getPropertiesFont());

                if (vertexObject.getDiagramPanel() == null) {
                    vertexObject.setMyDiagramPanel(this);
                }
            }
        }

        Collection<AGEdge> edgeCollection = getEdgeCollection();
        Map<Object, Map<Object, Object>> nestedMap = new Hashtable<Object, Map<Object, Object>>();
        Map<Object, Object> attributeMap;
        for (AGEdge edge : edgeCollection) {
            attributeMap = new Hashtable<Object, Object>();
            edge.setLineColor(edge.getEdgeType(), attributeMap);
            edge.setLineStyle((isCurvedLineStyle() ? GraphConstants.STYLE_BEZIER : GraphConstants.STYLE_ORTHOGONAL), attributeMap);
            nestedMap.put(edge, attributeMap);
        }
        graph.getGraphLayoutCache().edit(nestedMap, null, null, null);
    }


    /**
     * Adds a vertex of the dropped type, linked from the frame's closest cell. From a condition
     * vertex the link becomes TRUE when no TRUE edge leaves it yet, otherwise FALSE when no FALSE
     * edge exists, and NEUTRAL when both exist: a condition with only a TRUE edge gets a FALSE
     * link.
     */
    private void createCellAt(String cellTypeName, Point pt) {
        AGVertexObject node = new AGVertexObject(this, cellTypeName);
        if (node != null) {
            DefaultGraphCell sourceCell = agFrame.getClosestCell();
            AGLinkType linkType = AGLinkType.NEUTRAL;

            AGVertexObject vertexObject = getVertexObject(sourceCell);
            if (vertexObject.getType() == AGNodeType.CONDITION) {
                boolean foundTrue = false;
                boolean foundFalse = false;

                Collection<AGEdge> outgoingEdgeCollection = getOutgoingEdges(sourceCell);
                for (AGEdge edge : outgoingEdgeCollection) {
                    if (edge.getEdgeType() == AGLinkType.TRUE) {
                        foundTrue = true;
                    } else if (edge.getEdgeType() == AGLinkType.FALSE) {
                        foundFalse = true;
                    }
                }
                if (!foundTrue) {
                    linkType = AGLinkType.TRUE;
                } else if (!foundFalse) {
                    linkType = AGLinkType.FALSE;
                }
            }

            // The new vertex and its edge are inserted together, and the new vertex alone is then
            // selected so the user can keep editing it.
            DefaultGraphCell targetCell = addAndLinkCell(node, pt, sourceCell, linkType);

            graph.getSelectionModel().clearSelection();
            graph.setSelectionCell(targetCell);
        }
    }


    /**
     * The start cell is never deleted. An edge is removed with both of its ports, and a vertex is
     * removed with every edge on its ports and those edges' ports, including the port on the other
     * vertex, so no dangling port remains.
     */
    void deleteSelectedCells() {
        List<Object> cellsToDelete = new ArrayList<Object>();
        Object[] selectionObjects = graph.getSelectionCells();

        for (Object selectionObject : selectionObjects) {
            DefaultGraphCell selectedCell = (DefaultGraphCell) selectionObject;
            if (selectedCell != null && selectedCell != startCell) {
                cellsToDelete.add(selectedCell);

                if (selectedCell instanceof AGEdge) {
                    AGEdge edge = (AGEdge) selectedCell;
                    // Gotta delete more than just the edge if it's an edge,
                    // Also delete its source and target ports
                    cellsToDelete.add(edge.getSource());
                    cellsToDelete.add(edge.getTarget());
                } else {
                    // However, if the cell is a vertex, must delete any edge connected to the vertex
                    // Use the ports of the cell to find these edges
                    List<?> portObjects = selectedCell.getChildren();
                    for (Object portObject : portObjects) {
                        AGPort port = (AGPort) portObject;
                        Set<?> edgeObjects = port.getEdges();

                        for (Object edgeObject : edgeObjects) {
                            AGEdge edge = (AGEdge) edgeObject;

                            cellsToDelete.add(edge);
                            cellsToDelete.add(edge.getSource());
                            cellsToDelete.add(edge.getTarget());
                        }
                    }
                }
            }
        }
        graph.getGraphLayoutCache().remove(cellsToDelete.toArray());
        // The toolbar's undo buttons are refreshed because the removal has just created an
        // undoable step.
        editingToolbar.handleUndoButtons();
    }


    /**
     * Writes a text dump between the START and END labels through Util.printtm: one line per
     * vertex, then one indented line per port listing that port's edges.
     */
    public void describeGraph() {
        StringBuffer buffer = new StringBuffer("\n\n[" + START_STR + "]\n");

        Object[] vertexObjects = graph.getGraphLayoutCache().getCells(false, true, false, false);

        for (Object vertexObject : vertexObjects) {
            DefaultGraphCell vertex = (DefaultGraphCell) vertexObject;
            buffer.append(getIdent(vertex));
            buffer.append("\n");

            for (Object childObject : vertex.getChildren()) {
                buffer.append("\t");
                AGPort port = (AGPort) childObject;
                buffer.append(getIdent(port));

                for (Object edgeObject : port.getEdges()) {
                    AGEdge edge = (AGEdge) edgeObject;
                    buffer.append(" - ");
                    buffer.append(getIdent(edge));
                }
                buffer.append("\n");
            }
        }
        buffer.append("[" + END_STR + "]\n");
        Util.printtm(buffer.toString());
    }


    /**
     * Edges print as their type and ports as AGPort, while other cells print their user object's
     * class name plus display text; the hash code suffix separates cells that share the same text.
     */
    private String getIdent(DefaultGraphCell graphCell) {
        Object userObject;
        String text;

        if (graphCell instanceof AGEdge) {
            text = "AGEdge" + ((AGEdge) graphCell).getEdgeType();
        } else if (graphCell instanceof AGPort) {
            text = "AGPort";
        } else {
            userObject = graphCell.getUserObject();

            text = userObject.getClass().getSimpleName();
            if (userObject instanceof DestNode) {
                text += " \"" + ((DestNode) userObject).getDataNode().getText() + "\"";
            } else if (!(userObject instanceof StartNode)) {
                text += " \"" + ((AGViewNode) userObject).getText() + "\"";
            }
        }
        return text + " [" + graphCell.hashCode() + "]";
    }


    /**
     * Returns the vertex's AGPort children as a set, dropping any other children.
     */
    private static Collection<AGPort> getPorts(DefaultGraphCell vertexCell) {
        Collection<AGPort> portCollection;
        portCollection = new HashSet<AGPort>();

        List<?> childList;
        childList = vertexCell.getChildren();
        for (Object child : childList) {
            if (child instanceof AGPort) {
                portCollection.add((AGPort) child);
            }
        }
        return portCollection;
    }


    /**
     * Collects edges from all ports into one set, so an edge whose two ports sit on the same
     * vertex is counted once.
     */
    private static Collection<AGEdge> getEdges(DefaultGraphCell vertexCell) {
        Collection<AGEdge> edgeCollection = new HashSet<AGEdge>();
        Collection<AGPort> portCollection = getPorts(vertexCell);

        for (AGPort port : portCollection) {
            Set<?> edgeSet = port.getEdges();
            for (Object edgeObject : edgeSet) {
                if (edgeObject instanceof AGEdge) {
                    edgeCollection.add((AGEdge) edgeObject);
                }
            }
        }
        return edgeCollection;
    }


    /**
     * An edge counts as incoming when its target port's parent is this vertex; a self-loop counts
     * as both incoming and outgoing.
     */
    private Collection<AGEdge> getIncomingEdges(DefaultGraphCell vertexCell) {
        Collection<AGEdge> incomingEdgeCollection = new HashSet<AGEdge>();
        Collection<AGEdge> allEdgeCollection = getEdges(vertexCell);
        for (AGEdge edge : allEdgeCollection) {
            if (getTargetVertex(edge) == vertexCell) {
                incomingEdgeCollection.add(edge);
            }
        }
        return incomingEdgeCollection;
    }


    /**
     * An edge counts as outgoing when its source port's parent is this vertex; static so the
     * static tree builders can use it.
     */
    private static Collection<AGEdge> getOutgoingEdges(DefaultGraphCell vertexCell) {
        Collection<AGEdge> outgoingEdgeCollection = new HashSet<AGEdge>();
        Collection<AGEdge> allEdgeCollection = getEdges(vertexCell);
        for (AGEdge edge : allEdgeCollection) {
            if (getSourceVertex(edge) == vertexCell) {
                outgoingEdgeCollection.add(edge);
            }
        }
        return outgoingEdgeCollection;
    }


    /**
     * The source port's parent is the vertex, since every port is parented to a vertex when an
     * edge is inserted.
     */
    private static DefaultGraphCell getSourceVertex(AGEdge edge) {
        return (DefaultGraphCell) ((AGPort) edge.getSource()).getParent();
    }


    private DefaultGraphCell getTargetVertex(AGEdge edge) {
        return (DefaultGraphCell) ((AGPort) edge.getTarget()).getParent();
    }


    /**
     * Creates a vertex at point and links it from sourceCell. An icon vertex is 70 by 70;
     * otherwise the width is the name's text width plus 30 and the height is 64, so a 90-pixel
     * name gives 120 by 64. It measures with the panel's Graphics, so the panel must be showing.
     * It returns null only when viewNode is null.
     */
    private DefaultGraphCell addAndLinkCell(AGVertexObject viewNode, Point point, DefaultGraphCell sourceCell, AGLinkType edgeType) {
        DefaultGraphCell targetCell = null;

        if (viewNode != null) {
            targetCell = new DefaultGraphCell(viewNode.getName());
            FontMetrics fontMetrics = getGraphics().getFontMetrics();
            int w, h;
            if (viewNode.getIconKey() != null) {
                GraphConstants.setIcon(targetCell.getAttributes(), AGIconCache.getFullSizeIcon(viewNode.getIconKey()));
                w = DEFAULT_ICON_SIZE;
                h = DEFAULT_ICON_SIZE;
            } else {
                w = fontMetrics.stringWidth(viewNode.getName()) + 30;
                h = 64;
            }

            GraphConstants.setBounds(targetCell.getAttributes(), new Rectangle2D.Double(point.x, point.y, w, h));
            GraphConstants.setBorder(targetCell.getAttributes(), BorderFactory.createEtchedBorder());
            GraphConstants.setOpaque(targetCell.getAttributes(), true);
            // Only vertices that can show properties are made editable in place, which is where
            // the shared cell editor comes in.
            GraphConstants.setEditable(targetCell.getAttributes(), viewNode.canDisplayProperties());

            targetCell.setUserObject(viewNode);

            AGPort targetPort = new AGPort();
            AGPort sourcePort = new AGPort();
            AGEdge edge = new AGEdge(edgeType, isCurvedLineStyle());
            ConnectionSet connectionSet = new ConnectionSet(edge, sourcePort, targetPort);
            ParentMap parentMap = new ParentMap();
            parentMap.addEntry(sourcePort, sourceCell);
            parentMap.addEntry(targetPort, targetCell);
            // The vertex, edge, connections and port parenting go into a single insert, so undo
            // removes the new vertex and its link together.
            graph.getGraphLayoutCache().insert(new Object[]{targetCell, edge}, null, connectionSet, parentMap);
        }
        return targetCell;
    }


    /**
     * Each link gets its own fresh pair of ports, so a vertex gains one port per edge, and
     * deleteSelectedCells removes those ports together with their edge.
     */
    private AGEdge linkCells(DefaultGraphCell sourceCell, DefaultGraphCell targetCell, AGLinkType edgeType) {
        // Construct Edge with no label
        AGPort sourcePort = new AGPort();
        AGPort targetPort = new AGPort();
        AGEdge edge = new AGEdge(edgeType, isCurvedLineStyle());
        ConnectionSet connectionSet = new ConnectionSet(edge, sourcePort, targetPort);
        ParentMap parentMap = new ParentMap();
        parentMap.addEntry(sourcePort, sourceCell);
        parentMap.addEntry(targetPort, targetCell);
        graph.getGraphLayoutCache().insert(new Object[]{edge}, null, connectionSet, parentMap);
        return edge;
    }


    /**
     * Swaps the node type of an existing cell while keeping its position and edges. The icon is
     * stripped from the cell's attributes directly, and then either the new icon is set or, for a
     * text node, the width is reset to text width plus 30 and the height to 64. The value change
     * is then pushed to the model and the graph is revalidated.
     */
    private void replaceCell(DefaultGraphCell cell, String newCellType) {
        AGVertexObject oldNode = (AGVertexObject) cell.getUserObject();
        AGVertexObject newNode = new AGVertexObject(this, newCellType);
        if (newNode != null) {
            Map<Object, Object> attributeMap = new HashMap<Object, Object>();
            cell.getAttributes().remove(GraphConstants.ICON);
            if (newNode.getIconKey() != null) {
                GraphConstants.setIcon(attributeMap, AGIconCache.getFullSizeIcon(newNode.getIconKey()));
            } else {
                Rectangle2D oldBounds = GraphConstants.getBounds(cell.getAttributes());
                double newWidth = getGraphics().getFontMetrics().stringWidth(newNode.getName()) + 30;
                Rectangle2D newBounds = new Rectangle2D.Double(oldBounds.getX(), oldBounds.getY(), newWidth, 64);
                GraphConstants.setBounds(attributeMap, newBounds);
            }

            GraphConstants.setEditable(attributeMap, newNode.canDisplayProperties());
            GraphConstants.setValue(attributeMap, newNode);

            graph.getGraphLayoutCache().editCell(cell, attributeMap);
            model.valueForCellChanged(oldNode, newNode);
            graph.repaint();
            handleChange();
        }
    }


    /**
     * Works on a clone of each vertex's object and toggles its view flag, whatever toIcon says.
     * The new size is the stored alternate size when one exists, otherwise 70 by 70 for an icon or
     * the property panel's preferred size, and the current size is stored as the alternate. A 70
     * by 70 icon switched to a 200 by 120 panel therefore returns to 70 by 70 when switched back.
     */
    private void switchCellViews(List<DefaultGraphCell> vertexList, boolean toIcon) {
        for (DefaultGraphCell vertex : vertexList) {
            AGVertexObject vertexObject = getVertexObject(vertex).getClone();
            Rectangle2D oldBounds = GraphConstants.getBounds(vertex.getAttributes());
            int x = (int) oldBounds.getX();
            int y = (int) oldBounds.getY();
            int w = (int) oldBounds.getWidth();
            int h = (int) oldBounds.getHeight();

            vertexObject.setPropertiesView(!vertexObject.isPropertiesView());

            Dimension newSize = vertexObject.getAlternateCellDimensions();
            if (newSize == null) {
                if (toIcon) {
                    newSize = new Dimension(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
                } else {
                    newSize = vertexObject.getPropertyPanel().getPreferredSize();
                    vertexObject.getPropertyPanel().setSize(newSize);
                    vertexObject.getPropertyPanel().invalidate();
                }
            }
            vertexObject.setAlternateCellDimensions(new Dimension(w, h));
            Rectangle newBounds = new Rectangle(x, y, newSize.width, newSize.height);
            Map<Object, Object> attributeMap = new HashMap<Object, Object>();
            GraphConstants.setValue(attributeMap, vertexObject);
            GraphConstants.setBounds(attributeMap, newBounds);
            graph.getGraphLayoutCache().editCell(vertex, attributeMap);
        }
    }


    /**
     * Places a new cell's left edge at the source's horizontal centre, 50 units below its bottom,
     * so a source at (100, 40, 70, 70) gives (135, 160).
     */
    private Point getDefaultCellLocation(DefaultGraphCell cell) {
        Rectangle2D r;
        r = GraphConstants.getBounds(cell.getAttributes());
        return new Point((int) (r.getX() + r.getWidth() / 2), (int) (r.getY() + r.getHeight() + 50));
    }


    /**
     * Checks both press and release because platforms differ on which mouse event is the popup
     * trigger; newGraph calls this for each new graph, so each graph gets its own listener.
     */
    private void initPopupMenu() {
        popupMenu = new JPopupMenu();
        graph.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                showPopup(me);
            }


            @Override
            public void mouseReleased(MouseEvent me) {
                showPopup(me);
            }


            private void showPopup(MouseEvent me) {
                if (me.isPopupTrigger() && popupMenu != null) {
                    setPopupMenu(me.getX(), me.getY());
                    popupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        });
    }

    /**
     * Base for the menu listeners, carrying the destination and extra destination of a destination
     * menu item; both stay null for plain items, which then act on their own text.
     */
    class AGDiagramMenuListener {

        String dest;
        String exDest;

        public void setFullDestInfo(String dest, String exDest) {
            this.dest = dest;
            this.exDest = exDest;
        }

    }


    /**
     * The link type is fixed when the listener is built, so a condition's New True and New False
     * menus use separate listeners.
     */
    class AddMenuListener extends AGDiagramMenuListener implements ActionListener {
        public final AGLinkType linkType;

        public AddMenuListener(AGLinkType linkType) {
            this.linkType = linkType;
        }


        /**
         * The command is the menu item's text, and the display label of the palette entry is
         * mapped back to its palette name. A destination item whose destination differs from
         * AGModel.FLEX_DEST_NAME and has an extra destination uses "dest~exDest", so "X" with "Y"
         * becomes "X~Y".
         */
        public void actionPerformed(ActionEvent evt) {
            String name = evt.getActionCommand();
            if ("BlackLight".equals(name)) {
                name = "Smart Orders";
            }
            if (!(AGModel.FLEX_DEST_NAME.equals(this.dest)) &&
                    this.exDest != null) {
                name = this.dest + "~" + this.exDest;
            }
            log.debug("Add Item: " + name + "(dest=" + this.dest + ", exDest=" + this.exDest + ")");

            DefaultGraphCell selectedCell;
            // The selected cell is the source; the new vertex is linked from it and placed below
            // it.
            selectedCell = (DefaultGraphCell) graph.getSelectionCell();

            AGVertexObject newNode = new AGVertexObject(AGDiagramPanel.this, name);

            DefaultGraphCell newCell;
            newCell = addAndLinkCell(newNode, getDefaultCellLocation(selectedCell), selectedCell, linkType);
            graph.setSelectionCell(newCell);
            graph.repaint();
        }
    }


    /**
     * Uses the same naming rules as AddMenuListener but replaces the selected cell's node in place
     * instead of adding a vertex.
     */
    class SwitchMenuListener extends AGDiagramMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String name = evt.getActionCommand();
            if ("BlackLight".equals(name)) {
                name = "Smart Orders";
            }
            if (!AGModel.FLEX_DEST_NAME.equals(dest) &&
                    exDest != null) {
                name = dest + "~" + exDest;
            }
            log.debug("Switch to Item: " + name + "(dest=" + dest + ", exDest=" + exDest + ")");
            Object selectedObject;
            selectedObject = graph.getSelectionCell();
            if (selectedObject != null) {
                DefaultGraphCell cell;
                cell = (DefaultGraphCell) selectedObject;
                replaceCell(cell, name);
            }
        }
    }


    /**
     * Opens a dialog prefilled with the user's text or, failing that, the default text cached by
     * paintOverlay; OK stores whatever is typed, including an empty string, and repaints so the
     * overlay shows it.
     */
    class EditTextMenuListener extends AGDiagramMenuListener implements ActionListener {
        AGVertexObject vertex;

        public EditTextMenuListener(AGVertexObject vertex) {
            this.vertex = vertex;
        }


        public void actionPerformed(ActionEvent evt) {
            JTextArea textArea = new JTextArea(3, 20);
            String userText = vertex.getUserDisplayText();
            if (userText != null) {
                textArea.setText(userText);
            } else {
                textArea.setText(defaultVertexTextStrings.get(vertex.getUuid()));
            }

            JPanel p;
            p = new JPanel(new BorderLayout());

            p.add(new JLabel(stringBundle.getString("AGDP_EditLabel")), BorderLayout.NORTH);
            p.add(new JScrollPane(textArea), BorderLayout.CENTER);

            int answer = JOptionPane.showConfirmDialog(AGDiagramPanel.this, p, stringBundle.getString("AGDP_EditAnswer"), JOptionPane.OK_CANCEL_OPTION);

            if (answer == JOptionPane.OK_OPTION) {
                vertex.setUserDisplayText(textArea.getText());
                repaint();
            }
        }
    }


    /**
     * Clearing the user text makes paintOverlay fall back to the vertex's computed text.
     */
    class RevertTextMenuListener extends AGDiagramMenuListener implements ActionListener {
        AGVertexObject vertex;

        public RevertTextMenuListener(AGVertexObject vertex) {
            this.vertex = vertex;
        }


        public void actionPerformed(ActionEvent evt) {
            vertex.setUserDisplayText(null);
            repaint();
        }
    }


    /**
     * Adds a destination vertex below the selected cell, linked by a NEUTRAL edge, whose name
     * follows the same dest~exDest rule as the other menus.
     */
    class CancelAndResubmitMenuListener extends AGDiagramMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String name = evt.getActionCommand();
            if (!AGModel.FLEX_DEST_NAME.equals(dest) &&
                    exDest != null) {
                name = dest + "~" + exDest;
            }
            log.debug("Resubmit to: " + name);

            DefaultGraphCell selectedCell;
            selectedCell = (DefaultGraphCell) graph.getSelectionCell();

            AGVertexObject newDestVertex = new AGVertexObject(AGDiagramPanel.this, name);

            DefaultGraphCell newCell;
            newCell = addAndLinkCell(newDestVertex, getDefaultCellLocation(selectedCell), selectedCell, AGLinkType.NEUTRAL);
            graph.setSelectionCell(newCell);

            graph.repaint();
        }
    }


    /**
     * Handles Delete and the two view switches by comparing the command with the localized labels;
     * a view switch applies to every selected vertex.
     */
    class MiscMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            log.debug("Command: " + evt.getActionCommand());
            if (evt.getActionCommand().equals(DELETE_STR)) {
                deleteSelectedCells();
            } else if (evt.getActionCommand().equals(SHOW_AS_PROPERTIES) || evt.getActionCommand().equals(SHOW_AS_ICON)) {
                boolean toIcon = true;

                if (evt.getActionCommand().equals(SHOW_AS_PROPERTIES)) {
                    toIcon = false;
                }
                switchCellViews(getSelectedVertexList(), toIcon);
            }
        }
    }


    /**
     * Acts on the single selected edge. A type switch only collects attributes, which are applied
     * in the one editCell call at the end; a direction switch changes the connection instead and
     * skips that call.
     */
    class EdgeMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            Map<Object, Object> attributes;
            AGEdge selectedEdge = (AGEdge) graph.getSelectionCell();
            attributes = new HashMap<Object, Object>();
            boolean createEdit = true;

            if (actionEvent.getActionCommand().equals(SWITCH_TO_TRUE)) {
                selectedEdge.setEdgeTypeAndColor(AGLinkType.TRUE, attributes);
            } else if (actionEvent.getActionCommand().equals(SWITCH_TO_NEUTRAL)) {
                selectedEdge.setEdgeTypeAndColor(AGLinkType.NEUTRAL, attributes);
            } else if (actionEvent.getActionCommand().equals(SWITCH_TO_FALSE)) {
                selectedEdge.setEdgeTypeAndColor(AGLinkType.FALSE, attributes);
            } else if (actionEvent.getActionCommand().equals(SWITCH_DIRECTION)) {
                switchEdgeDirection(selectedEdge);
                createEdit = false; // cannot modify an edge if direction has changed
            } else if (actionEvent.getActionCommand().equals(AUTO_DRAW_CONNECTOR)) {
                JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem) actionEvent.getSource();
                // When checked, the edges are routed automatically. When unchecked, the current
                // simple route is computed now and stored as fixed points with default routing, so
                // the edge keeps its shape and its points can then be moved by hand.
                if (checkBox.isSelected()) {
                    // Render selected elements as Simple Lines
                    for (AGEdge edge : getSelectedEdgeList()) {
                        // The undo manager is detached around each routing edit, so these changes
                        // do not enter the undo history.
                        setUndoManagerEnabled(false);
                        Map<?, ?> attributeMap = new HashMap<Object, Object>(1);
                        GraphConstants.setRouting(attributeMap, GraphConstants.ROUTING_SIMPLE);
                        graph.getGraphLayoutCache().editCell(edge, attributeMap);
                        setUndoManagerEnabled(true);
                    }
                } else {
                    // Render selected elements as having Manual Points
                    for (AGEdge edge : getSelectedEdgeList()) {
                        setUndoManagerEnabled(false);
                        EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache().getMapping(edge, false);
                        List<?> points = GraphConstants.getROUTING_SIMPLE().route(graph.getGraphLayoutCache(), edgeView);
                        Map<?, ?> attributeMap = new HashMap<Object, Object>(2);
                        GraphConstants.setRouting(attributeMap, GraphConstants.ROUTING_DEFAULT);
                        GraphConstants.setPoints(attributeMap, points);
                        graph.getGraphLayoutCache().editCell(edge, attributeMap);
                        setUndoManagerEnabled(true);
                    }
                }
            }

            // In the routing branch attributes is still empty, so this final edit carries no
            // attribute changes.
            if (createEdit) {
                graph.getGraphLayoutCache().editCell(selectedEdge, attributes);
            }
        }
    }


    /**
     * Rebuilds the popup from scratch for the current selection: nothing for no selection, one
     * fixed label for several, and in mode 2 the menu stays empty.
     */
    private void setPopupMenu(int x, int y) {
        AGVertexObject vertexObject;
        boolean isEdge;
        DefaultGraphCell cell;

        popupMenu.removeAll();

        if (editor.getMode() == 2) {
            return;
        }

        switch (graph.getSelectionCount()) {
            case 0:
                break;

            case 1:
                cell = (DefaultGraphCell) graph.getSelectionCell();
                boolean isStartNode = false;

                isEdge = cell instanceof AGEdge;
                JMenuItem editTextMenuItem = null;
                JMenuItem revertTextMenuItem = null;


                // Only vertices carry an AGVertexObject, so this branch builds the add and switch
                // menus, and the edge items follow separately.
                if (cell.getUserObject() instanceof AGVertexObject) {
                    vertexObject = (AGVertexObject) cell.getUserObject();
                    isStartNode = vertexObject.getFirstNode() instanceof StartNode;

                    JMenu newNodeMenu = new JMenu(NEW_STR);
                    AddMenuListener addListener = null;
                    AddMenuListener addFalseListener = null;

                    JMenu newFalseNodeMenu = null;


                    // A condition vertex gets separate New True and New False menus, each with its
                    // own listener, plus an edit-display-text item; a revert item appears only
                    // when user text is set.
                    if (vertexObject.getType() == AGNodeType.CONDITION) {
                        newNodeMenu.setText(NEW_TRUE_STR);
                        newFalseNodeMenu = new JMenu(NEW_FALSE_STR);
                        addListener = new AddMenuListener(AGLinkType.TRUE);
                        addFalseListener = new AddMenuListener(AGLinkType.FALSE);

                        editTextMenuItem = new JMenuItem(stringBundle.getString("AGDP_EditDisplay"));
                        editTextMenuItem.addActionListener(new EditTextMenuListener(vertexObject));

                        if (vertexObject.getUserDisplayText() != null) {
                            revertTextMenuItem = new JMenuItem(stringBundle.getString("AGDP_UseDefaultDisplay"));
                            revertTextMenuItem.addActionListener(new RevertTextMenuListener(vertexObject));
                        }

                    } else {
                        addListener = new AddMenuListener(AGLinkType.NEUTRAL);
                    }

                    JMenu switchToMenu = new JMenu(SWITCH_TO_STR);
                    SwitchMenuListener switchListener = new SwitchMenuListener();

                    // A destination vertex gets no destination submenu under New, which matches
                    // isValidTransition refusing a destination after a destination.
                    if (vertexObject.getType() != AGNodeType.DEST) {
                        newNodeMenu.add(createDestMenu(new JMenu(DEST_STR), addListener));
                        if (newFalseNodeMenu != null) {
                            newFalseNodeMenu.add(createDestMenu(new JMenu(DEST_STR), addFalseListener));
                        }
                    }
                    switchToMenu.add(createDestMenu(new JMenu(DEST_STR), switchListener));

                    // Each palette leaf that is not a destination and is allowed by
                    // isValidTransition appears in both the New and Switch To menus under its
                    // display label. The entry named "Stop" also gets a resubmit-to destination
                    // submenu.
                    List<AGViewNode> array = palettePanel.getLeafs();
                    for (AGViewNode n : array) {
                        String itemName = n.getName();
                        if ("Smart Orders".equals(itemName)) {
                            itemName = "BlackLight";
                        }
                        if ((n.getType() != AGNodeType.DEST) && (isValidTransition(vertexObject, n))) {
                            JMenuItem newItem = new JMenuItem(itemName);
                            newItem.addActionListener(addListener);

                            newNodeMenu.add(newItem);
                            if (newFalseNodeMenu != null) {
                                JMenuItem newFalseItem = new JMenuItem(itemName);
                                newFalseItem.addActionListener(addFalseListener);
                                newFalseNodeMenu.add(newFalseItem);
                            }
                            if (itemName.equals("Stop")) {
                                JMenu newItem2 = new JMenu(RESUBMIT_TO_STR);
                                newItem2.add(createDestMenu(newItem2, new CancelAndResubmitMenuListener()));
                                newNodeMenu.add(newItem2);
                                if (newFalseNodeMenu != null) {
                                    JMenu newItem3 = new JMenu(RESUBMIT_TO_STR);
                                    newItem3.add(createDestMenu(newItem3, new CancelAndResubmitMenuListener()));
                                    newFalseNodeMenu.add(newItem3);
                                }
                            }

                        }

                        if ((n.getType() != AGNodeType.DEST) && (isValidTransition(vertexObject, n))) {
                            JMenuItem switchItem = new JMenuItem(itemName);
                            // The vertex's own type is listed but disabled in Switch To, since
                            // switching to it would change nothing.
                            if (vertexObject.getName().equals(n.getName())) {
                                switchItem.setEnabled(false);
                            } else {
                                switchItem.addActionListener(switchListener);
                            }

                            switchToMenu.add(switchItem);
                        }
                    }

                    if (!vertexObject.isPropertiesView()) {
                    }
                    popupMenu.add(newNodeMenu);
                    if (newFalseNodeMenu != null) {
                        popupMenu.add(newFalseNodeMenu);
                    }
                    // The start vertex is offered neither Switch To nor Delete, which matches
                    // deleteSelectedCells never removing it.
                    if (!isStartNode) {
                        popupMenu.add(switchToMenu);
                    }
                }
                MiscMenuListener miscListener = new MiscMenuListener();
                if (!isStartNode) {
                    JMenuItem delete = new JMenuItem(DELETE_STR);
                    delete.addActionListener(miscListener);
                    popupMenu.add(delete);
                }

                // An edge is offered only the two link types it does not already have, a direction
                // switch, and a checkbox that starts checked when the edge uses simple routing.
                if (isEdge) {
                    EdgeMenuListener edgeListener = new EdgeMenuListener();
                    popupMenu.addSeparator();

                    AGEdge edge;
                    edge = (AGEdge) cell;
                    if (edge.getEdgeType() != AGLinkType.TRUE) {
                        JMenuItem itemTrue = new JMenuItem(SWITCH_TO_TRUE);
                        itemTrue.addActionListener(edgeListener);
                        popupMenu.add(itemTrue);
                    }
                    if (edge.getEdgeType() != AGLinkType.NEUTRAL) {
                        JMenuItem itemNeutral = new JMenuItem(SWITCH_TO_NEUTRAL);
                        itemNeutral.addActionListener(edgeListener);
                        popupMenu.add(itemNeutral);
                    }
                    if (edge.getEdgeType() != AGLinkType.FALSE) {
                        JMenuItem itemFalse = new JMenuItem(SWITCH_TO_FALSE);
                        itemFalse.addActionListener(edgeListener);
                        popupMenu.add(itemFalse);
                    }

                    popupMenu.addSeparator();

                    JMenuItem itemSwitch = new JMenuItem(SWITCH_DIRECTION);
                    itemSwitch.addActionListener(edgeListener);
                    popupMenu.add(itemSwitch);

                    popupMenu.addSeparator();

                    Edge.Routing route = GraphConstants.getRouting(edge.getAttributes());

                    JCheckBoxMenuItem itemRoute = new JCheckBoxMenuItem(AUTO_DRAW_CONNECTOR);
                    itemRoute.setSelected(route == GraphConstants.ROUTING_SIMPLE);
                    itemRoute.addActionListener(edgeListener);
                    popupMenu.add(itemRoute);
                }

                if (editTextMenuItem != null) {
                    popupMenu.add(editTextMenuItem);
                }

                if (revertTextMenuItem != null) {
                    popupMenu.add(revertTextMenuItem);
                }

                break;

            default:
                popupMenu.add(new JMenuItem(LOTS_SELECTED));
                break;
        }
    }


    /**
     * DestMenuBuilder receives this panel as its DestMenuHandler together with the template
     * listener for the items.
     */
    private JComponent createDestMenu(JComponent destMenu, ActionListener listener) {
        return DestMenuBuilder.createDestMenu(this.palettePanel, this, destMenu, listener);
    }


    /**
     * Each item gets its own new listener of the template's kind, carrying this item's destination
     * and extra destination, because the template instance is shared by the whole menu; items with
     * an unknown listener type get no listener and are only logged.
     */
    public void addItemToDestMenu(JComponent c, String destName, String exDestName, ActionListener listener) {
        JMenu menu = (JMenu) c;
        JMenuItem item = new JMenuItem(exDestName);
        menu.add(item);

        if (listener instanceof AddMenuListener) {
            AddMenuListener l = new AddMenuListener(((AddMenuListener) listener).linkType);
            l.setFullDestInfo(destName, exDestName);
            item.addActionListener(l);
        } else if (listener instanceof SwitchMenuListener) {
            SwitchMenuListener l = new SwitchMenuListener();
            l.setFullDestInfo(destName, exDestName);
            item.addActionListener(l);
        } else if (listener instanceof CancelAndResubmitMenuListener) {
            CancelAndResubmitMenuListener l = new CancelAndResubmitMenuListener();
            l.setFullDestInfo(destName, exDestName);
            item.addActionListener(l);
        } else {
            log.debug("Unknown listener type" + listener.getClass().getName());
        }
    }

    /**
     * Makes sure that the nodes selected are a valid transition to occur from one item to another.
     */

    public static boolean isValidTransition(AGVertexObject beforeNode, AGViewNode afterNode) {
        // Forbids any DNA node as the next node, and a destination directly after a destination;
        // every other pair is allowed.
        if (afterNode.getType() == AGNodeType.DNA) {
            return false;
        }

        if (beforeNode.getType() == AGNodeType.DEST
                && afterNode.getType() == AGNodeType.DEST) {
            return false;
        }

        return true;
    }


    /**
     * A preferencesChanged event reapplies the preferences, and any event whose source is a vertex
     * object clears the graph selection.
     */
    public void actionPerformed(AGEvent evt) {
        if (evt.getActionCommand().equals("preferencesChanged")) {
            updatePrefs();
        } else if (evt.getSource() instanceof AGVertexObject) {
            graph.clearSelection();
        }
    }


    /**
     * Called upon Drop Action
     */


    public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
    }


    /**
     * Called when entering the dragging region
     */


    public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
    }


    /**
     * Called when exiting the dragging region
     */


    public void dragExit(DragSourceEvent dragSourceEvent) {
    }


    /**
     * Called during the dragging operation
     */


    public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
    }


    /**
     * Called when the user modifies the drag action
     */


    public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
    }


    /**
     * Accepts every drag entering the graph; the data flavour is checked only at drop.
     */
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
        dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    }


    /**
     * Called when exiting the dropping region
     */


    public void dragExit(DropTargetEvent dropTargetEvent) {
    }


    /**
     * Called while we are dragging over
     */


    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }


    /**
     * Called when we have dropped the object
     */


    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        // Only string transfers are accepted, and the string is the type name of the node to
        // create; the drop is reported complete before the vertex is created at the drop location.
        try {
            Transferable tr;
            tr = dropTargetDropEvent.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                String cellTypeName;
                cellTypeName = (String) tr.getTransferData(DataFlavor.stringFlavor);
                // Status that we have finished.
                dropTargetDropEvent.getDropTargetContext().dropComplete(true);

                palettePanel.getOtherNode(cellTypeName);


                createCellAt(cellTypeName, dropTargetDropEvent.getLocation());
            } else {
                dropTargetDropEvent.rejectDrop();
            }
        } catch (IOException io) {
            io.printStackTrace();
            dropTargetDropEvent.rejectDrop();
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
            dropTargetDropEvent.rejectDrop();
        }
        // Runs on every path, including rejected drops, so the undo buttons stay in step and the
        // keyboard shortcuts go to the graph.
        editingToolbar.handleUndoButtons();
        graph.grabFocus();
    }


    /**
     * Called if the user has modified the current drop gesture
     */


    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }


    /**
     * Sends the name of the component under the drag origin as a string, the same flavour that
     * drop reads as a node type name.
     */
    public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
        Component c;
        c = this.getComponentAt(dragGestureEvent.getDragOrigin());
        if (c != null) {
            StringSelection transferable;
            transferable = new StringSelection(c.getName());

            dragGestureEvent.startDrag(DragSource.DefaultMoveDrop, transferable, this);
        }
    }


    public void graphChanged(GraphModelEvent evt) {
        // Model changes are handled through undoable edit events
    }


    /**
     * Enables the link button under the same condition that createEdge requires: exactly two
     * selected vertices that are not already linked.
     */
    public void valueChanged(GraphSelectionEvent evt) {
        List<DefaultGraphCell> selectedVertexList;

        selectedVertexList = getSelectedVertexList();
        editingToolbar.setLinkButtonEnabled(selectedVertexList.size() == 2 && !areConnected(selectedVertexList.get(0), selectedVertexList.get(1)));
    }


    /**
     * Retrieves the Graph model
     */

    public GraphModel getModel() {
        return model;
    }


    /**
     * Copies the stored preferences into this panel and into AGEdge's static colours, which every
     * panel shares, then sets the graph font and restyles all vertices and edges through
     * loadPreferences.
     */
    public void updatePrefs() {
        trueColor = AGPreferencesDialog.getTrueColor();
        falseColor = AGPreferencesDialog.getFalseColor();
        neutralColor = AGPreferencesDialog.getNeutralColor();
        isCurvedLineStyle = AGPreferencesDialog.isCurvedLineStyle();

        graphFont = AGPreferencesDialog.getGraphFont();
        propertiesFont = AGPreferencesDialog.getPropertiesFont();

        AGEdge.setTrueColor(trueColor);
        AGEdge.setFalseColor(falseColor);
        AGEdge.setNeutralColor(neutralColor);

        editingToolbar.updatePrefs();

        graph.setFont(graphFont);

        loadPreferences();
    }


    public Color getTrueColor() {
        return trueColor;
    }


    /**
     * These setters only store the value: edges keep their colours until updatePrefs, which also
     * overwrites these fields from the stored preferences.
     */
    public void setTrueColor(Color color) {
        trueColor = color;
    }


    public Color getFalseColor() {
        return falseColor;
    }


    public void setFalseColor(Color color) {
        falseColor = color;
    }


    public Color getNeutralColor() {
        return neutralColor;
    }


    public void setNeutralColor(Color color) {
        neutralColor = color;
    }


    public boolean isCurvedLineStyle() {
        return isCurvedLineStyle;
    }


    public void setCurvedLineStyle(boolean isCurved) {
        isCurvedLineStyle = isCurved;
    }


    /**
     * The strategy name is held by the toolbar, not by this panel.
     */
    public void setStrategyName(String name) {
        editingToolbar.setName(name);
    }


    public String getStrategyName() {
        return editingToolbar.getName();
    }


    public String getTypedName() {
        return editingToolbar.getTypedName();
    }


    /**
     * Builds the data tree and returns the largest number of destination or smart-orders nodes on
     * any root-to-node path; Start to Dest to Condition to SmartOrders gives 2. A repeated node in
     * a cycle counts only as its one leaf copy.
     */
    protected int getMaxDestCount() {
        int maxCount = 0;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        getDataTree(null, root);

        Enumeration<?> e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            int count = getDestCountInPath(node);
            if (count > maxCount) {
                maxCount = count;
            }
        }

        return maxCount;
    }


    /**
     * Walks from node up to the root, counting each container whose data has type DEST or is
     * SmartOrdersNodeData, the node itself and the root included.
     */
    protected int getDestCountInPath(DefaultMutableTreeNode node) {
        int count = 0;

        while (node != null) {
            if (node.getUserObject() instanceof AGDataContainer) {
                AGDataContainer nodeData = (AGDataContainer) node.getUserObject();
                if (nodeData != null && nodeData.getData() != null) {
                    AGNodeType type = nodeData.getData().getType();
                    if (type == AGNodeType.DEST || nodeData.getData() instanceof SmartOrdersNodeData) {
                        count++;
                    }
                }
            }
            node = (DefaultMutableTreeNode) node.getParent();
        }

        return count;
    }


    /**
     * Returns the root cells whose views meet clip and whose vertex object is the one the shared
     * editor is currently editing; paintOverlay skips a text box when this is not empty. It needs
     * AbstractCellView.cellEditor to be an AGGraphCellEditor.
     */
    private Collection<DefaultGraphCell> getOverlappingVertexes(Rectangle2D clip) {
        Collection<DefaultGraphCell> overlapCollection = new ArrayList<DefaultGraphCell>();

        CellView[] cellViews = graph.getGraphLayoutCache().getRoots(clip);
        for (CellView cellView : cellViews) {
            DefaultGraphCell cell = (DefaultGraphCell) cellView.getCell();
            if (cell.getUserObject() instanceof AGVertexObject) {
                AGVertexObject vertexObject = (AGVertexObject) cell.getUserObject();
                AGVertexObject editingVertexObject =
                        ((AGGraphCellEditor) AbstractCellView.cellEditor).getEditingVertexObject();
                if (vertexObject == editingVertexObject) {
                    overlapCollection.add(cell);
                }
            }
        }

        return overlapCollection;
    }

    /**
     * Draws a text box under each icon-view vertex that is not being edited, also caching its
     * computed text. The box is centred under the vertex, kept at least 2 pixels from the left
     * edge and starts 5 below it; its height is lines times line height plus 3, so 2 lines of 14
     * give 31, and its width is the longest line plus 3.
     */
    public void paintOverlay(java.awt.Graphics graphics) {
        Collection<DefaultGraphCell> vertexCollection = getVertexCollection();

        graphics.setFont(graphFont);
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int textHeight = fontMetrics.getHeight();

        AGVertexObject editingVertexObject =
                ((AGGraphCellEditor) AbstractCellView.cellEditor).getEditingVertexObject();

        int lowest = -1;

        for (DefaultGraphCell vertexCell : vertexCollection) {
            AGVertexObject vertexObject = getVertexObject(vertexCell);

            if (!vertexObject.isPropertiesView() && vertexObject != editingVertexObject) {
                String text = vertexObject.getText();
                // The computed text is cached even when user text overrides it, so the edit dialog
                // can offer it later.
                defaultVertexTextStrings.put(vertexObject.getUuid(), text);
                String userText = vertexObject.getUserDisplayText();
                if (userText != null) {
                    text = userText;
                }

                // Vertices whose text is null or blank get no box.
                if (text != null && text.trim().length() > 0) {
                    String[] textLines = text.split("\n");
                    int longestLine = 0;
                    for (String textLine : textLines) {
                        int stringWidth = fontMetrics.stringWidth(textLine);
                        if (stringWidth > longestLine) {
                            longestLine = stringWidth;
                        }
                    }

                    Rectangle2D cellBounds = GraphConstants.getBounds(vertexCell.getAttributes());
                    int x = (int) (cellBounds.getX() + (cellBounds.getWidth() - longestLine) / 2.0);
                    if (x < 2 * TEXT_MARGIN) {
                        x = 2 * TEXT_MARGIN;
                    }
                    int y = (int) (cellBounds.getY() + cellBounds.getHeight()) + 5;

                    int fullHeight = textHeight * textLines.length + 2 * TEXT_MARGIN + 1;

                    Rectangle clip = new Rectangle(x - 1 - TEXT_MARGIN, y - 1 - TEXT_MARGIN, longestLine + 2 * TEXT_MARGIN + 1, fullHeight);
                    // A box that would cover the vertex being edited is skipped entirely.
                    if (getOverlappingVertexes(clip).size() == 0) {
                        graphics.setColor(TEXT_BACKGROUND);
                        graphics.fillRect(clip.x + 1, clip.y + 1, clip.width - 1, clip.height - 1);

                        graphics.setColor(TEXT_BORDER);
                        graphics.drawRect(clip.x, clip.y, clip.width, clip.height);

                        graphics.setColor(TEXT_FOREGROUND);

                        int bottom = clip.y + clip.height + 1;
                        if (bottom > lowest) {
                            lowest = bottom;
                        }

                        for (int i = 0; i < textLines.length; ++i) {
                            graphics.drawString(textLines[i], x, y + fontMetrics.getAscent() + i * textHeight);
                        }
                    }
                }
            }
        }

        // Raising the graph's minimum height to the lowest box bottom lets the scroll pane reach
        // labels that hang below the lowest vertex.
        if (lowest != -1) {
            graph.setMinimumSize(new Dimension(graph.getMinimumSize().width, lowest));
            graph.revalidate();
        }
    }

    /**
     * Appends the message on a new line, so several failures on one vertex accumulate;
     * isGraphValid first resets each tooltip to null.
     */
    private void updateToolTip(AGVertexObject vertexObject, String newToolTip) {
        StringBuffer sb = new StringBuffer();
        String toolTip = vertexObject.getToolTipText();

        if (toolTip != null) {
            sb.append(toolTip).append("\n");
        }
        sb.append(newToolTip);
        vertexObject.setToolTipText(sb.toString());
    }


    /**
     * Runs in two passes. The first resets each vertex to status 2 with no tooltip and flags
     * vertices that have no ports or are not linked from the start. The second applies rules by
     * node type to outgoing edges. Failing vertices get status 6 and a tooltip, their messages go
     * into invalidReasons, and the result is stored as the start node's executable flag.
     */
    public boolean isGraphValid() {
        invalidReasons.clear();

        Object[] edgeObjects = graph.getGraphLayoutCache().getCells(false, false, false, true);
        if (edgeObjects.length == 0) {
            invalidReasons.add(NO_CONNECTING_LINES);
        }

        Object[] vertexObjects = graph.getGraphLayoutCache().getCells(false, true, false, false);
        if (vertexObjects.length < 2) {
            invalidReasons.add(EMPTY_GRAPH);
        }


        // Every vertex other than start must have ports and be connected to the start node

        boolean isloatedNodes = false;
        boolean isloatedSets = false;
        for (Object vertextObject : vertexObjects) {
            DefaultGraphCell vertex = (DefaultGraphCell) vertextObject;
            AGVertexObject vertexObject = getVertexObject(vertex);
            vertexObject.setMyStatus(2);
            vertexObject.setToolTipText(null);

            String errorString = null;
            // A vertex without ports has no edges at all, so it is reported as a single isolated
            // node rather than as an isolated set.
            if (vertex.getChildCount() == 0 && vertex != startCell) {  // A vertex without ports has no edges
                errorString = ISOLATED_NODE;
                isloatedNodes = true;
            } else if (isIsolated(vertex)) {
                errorString = ISOLATED_NODE_SET;
                isloatedSets = true;
            }

            if (errorString != null) {
                vertexObject.setMyStatus(6);
                vertexObject.setToolTipText(errorString);
            }
        }

        if (isloatedNodes) {
            invalidReasons.add(ISOLATED_NODE);
        }
        if (isloatedSets) {
            invalidReasons.add(ISOLATED_NODE_SET);
        }

        Collection<DefaultGraphCell> vertexCollection = getVertexCollection();
        for (DefaultGraphCell vertex : vertexCollection) {
            String errorString = null;
            Collection<AGEdge> outgoingEdgeCollection = getOutgoingEdges(vertex);
            int outgoingNeutralEdgeCount = 0;
            int outgoingTrueEdgeCount = 0;
            int outgoingFalseEdgeCount = 0;


            // Edges are counted by type so that each rule below can check its limits directly.
            for (AGEdge edge : outgoingEdgeCollection) {
                if (edge.getEdgeType() == AGLinkType.NEUTRAL) {
                    outgoingNeutralEdgeCount++;
                } else if (edge.getEdgeType() == AGLinkType.TRUE) {
                    outgoingTrueEdgeCount++;
                } else if (edge.getEdgeType() == AGLinkType.FALSE) {
                    outgoingFalseEdgeCount++;
                }
            }


            AGVertexObject vertexObject = getVertexObject(vertex);
            // The start vertex needs exactly one outgoing edge, which must be NEUTRAL. If its
            // target is an operator, it must be a prompt, smart-orders or set-variables node; any
            // non-operator target is accepted.
            if (vertex == startCell) {
                //  Start can have only ONE link and must be a neutral link
                if (outgoingEdgeCollection.size() == 0) {
                    errorString = START_NO_DESCENDENT;
                } else if (outgoingEdgeCollection.size() > 1) {
                    errorString = START_TOO_MANY_DESCENDENTS;
                } else if (outgoingEdgeCollection.iterator().next().getEdgeType() != AGLinkType.NEUTRAL) {
                    errorString = START_MUST_BE_NEUTRAL_LINK;
                } else {
                    AGVertexObject targetVertexObject = getVertexObject(getTargetVertex(outgoingEdgeCollection.iterator().next()));
                    if (!(targetVertexObject.getType() != AGNodeType.OPERATOR
                            || targetVertexObject.getFirstNode() instanceof PromptNode
                            || targetVertexObject.getFirstNode() instanceof SmartOrdersNode
                            || targetVertexObject.getFirstNode() instanceof SetVariablesNode)) {
                        errorString = START_OP_ONLY_PROMPT;
                    }
                }
            } else if (vertexObject.getType() == AGNodeType.CONDITION) {
                if (outgoingNeutralEdgeCount > 0) {
                    errorString = CONDITIONAL_NO_NEUTRALS;
                }
                if (outgoingTrueEdgeCount > 1 || outgoingFalseEdgeCount > 1) {
                    errorString = CONDITIONAL_TWO_TRUE_OR_FALSE;
                }

                if ((outgoingTrueEdgeCount + outgoingFalseEdgeCount) == 0) {
                    errorString = CONDITIONAL_NO_TRUE_OR_FALSE;
                }
            } else if (vertexObject.getType() == AGNodeType.OPERATOR && !(vertexObject.getFirstNode() instanceof SmartOrdersNode)) {
                if (vertexObject.getFirstNode() instanceof StopNode) {
                    if (outgoingEdgeCollection.size() > 0) {
                        errorString = STOP_NODE_CANNOT_HAVE_DESCENDENTS;
                    }
                } else if (vertexObject.getFirstNode() instanceof PauseOrderNode) {
                    if (outgoingNeutralEdgeCount == 0) {
                        errorString = PAUSE_MUST_BE_NEUTRAL;
                    } else if (outgoingNeutralEdgeCount > 1) {
                        errorString = PAUSE_TOO_MANY_DESCENDENTS;
                    }
                    if (outgoingTrueEdgeCount > 0 || outgoingFalseEdgeCount > 0) {
                        errorString = PAUSE_NO_TRUE_OR_FALSE_DESCENDENTS;
                    }

                    if (outgoingEdgeCollection.size() == 0) {
                        errorString = PAUSE_MUST_HAVE_DESCENDENT;
                    } else if (outgoingEdgeCollection.size() >= 1) {
                        AGNodeType targetNodeType;
                        // Only the first edge in the set's iteration order is checked for a
                        // destination target.
                        targetNodeType = getTargetNodeType(outgoingEdgeCollection.iterator().next());
                        if (targetNodeType == AGNodeType.DEST) {
                            errorString = PAUSE_NO_DESTINATION_DESCENDENT;
                        }
                    } else {
                        AGNodeType targetNodeType;
                        targetNodeType = getTargetNodeType(outgoingEdgeCollection.iterator().next());
                        if (targetNodeType != AGNodeType.CONDITION) {
                            errorString = PAUSE_ONLY_CONDITIONAL_DESCENDANT;
                        }
                    }
                    // Any exception thrown during the ancestor walk is reported as the pause's
                    // unknown-error message.
                    try {
                        if (!hasDestinationAncestor(vertex)) {
                            errorString = PAUSE_MUST_FOLLOW_DESTINATION;
                        }
                    } catch (Exception ex) {
                        errorString = PAUSE_UNKNOWN_ERROR;
                    }
                } else if (vertexObject.getFirstNode() instanceof PromptNode) {

                    // The prompt's action type decides the rule: "Prompt" needs at least one edge,
                    // and "Notify" may have at most one. Otherwise each edge must be NEUTRAL and
                    // must not lead straight to another prompt, with the last failing edge's
                    // message winning.
                    PromptNodeData pnd = (PromptNodeData) ((PromptNode) vertexObject.getFirstNode()).getDataNode();
                    if (outgoingEdgeCollection.size() == 0 && "Prompt".equals(pnd.getActionType())) {
                        errorString = PROMPT_MUST_HAVE_DESCENDENT;

                    } else if (outgoingEdgeCollection.size() > 1

                            && "Notify".equals(pnd.getActionType())) {
                        errorString = PROMPT_NOTIFY_ONLY_ONE_DESCENDENT;
                    } else {
                        for (AGEdge edge : outgoingEdgeCollection) {
                            if (edge.getEdgeType() != AGLinkType.NEUTRAL) {
                                errorString = PROMPT_ONLY_NUETRAL_DESCENDENT;
                            }

                            DefaultGraphCell targetVertex = getTargetVertex(edge);
                            if (((AGVertexObject) targetVertex.getUserObject()).getFirstNode() instanceof PromptNode) {
                                errorString = PROMPT_CANNOT_FOLLOW_PROMPT;
                            }
                        }
                    }
                }
                else if (vertexObject.getFirstNode() instanceof SetVariablesNode) {
                    if (outgoingNeutralEdgeCount == 0) {
                        errorString = SET_VARIABLES_NO_DESCENDENT;
                    }
                    if (outgoingTrueEdgeCount > 0 || outgoingFalseEdgeCount > 0) {
                        errorString = SET_VARIABLES_WRONG_DESCENDENT;
                    }
                    if (outgoingNeutralEdgeCount > 1) {
                        errorString = SET_VARAIBLES_TOO_MANY_DESCENDENTS;
                    }
                } else {
                    // Any other operator node type stops validation with an exception, which
                    // propagates out of handleChange and newGraph.
                    throw new RuntimeException("Unhandled operator = " + vertexObject.getFirstNode().getClass().getSimpleName());
                }
            } else if (vertexObject.getType() == AGNodeType.DEST || vertexObject.getFirstNode() instanceof SmartOrdersNode) {
                if (outgoingEdgeCollection.size() > 1) {
                    errorString = DEST_TOO_MANY_DESCENDENT;
                } else if (outgoingEdgeCollection.size() == 1) {
                    if (outgoingEdgeCollection.iterator().next().getEdgeType() != AGLinkType.NEUTRAL) {
                        errorString = DEST_DESCENDENT_MUST_BE_NEUTRAL;
                    } else {
                        AGNodeType targetNodeType;
                        targetNodeType = getTargetNodeType(outgoingEdgeCollection.iterator().next());
                        if (targetNodeType != AGNodeType.CONDITION && targetNodeType != AGNodeType.OPERATOR) {
                            errorString = DEST_ONLY_COND_OR_OP;
                        }
                    }
                }
            }

            if (errorString != null) {
                vertexObject.setMyStatus(6);
                updateToolTip(vertexObject, errorString);
                invalidReasons.add(errorString);
            }

        }
        // Validity depends only on whether any message was recorded, and the start node's data is
        // told through its executable flag.
        boolean isValid = invalidReasons.size() == 0;
        if (getStartNode() != null) {
            ((StartNodeData) getStartNode().getDataNode()).setExecutable(isValid);
        }
        return isValid;
    }

    /**
     * True when any upstream vertex, not counting the start or the vertex itself, has a DestNode
     * or SmartOrdersNode as its first node.
     */
    private boolean hasDestinationAncestor(DefaultGraphCell vertex) {
        Collection<DefaultGraphCell> ancestorVertexes = new HashSet<DefaultGraphCell>();
        getAncestorVertexes(vertex, ancestorVertexes);

        for (DefaultGraphCell checkVertex : ancestorVertexes) {
            AGViewNode firstNode = ((AGVertexObject) checkVertex.getUserObject()).getFirstNode();
            if ((firstNode instanceof DestNode) || (firstNode instanceof SmartOrdersNode)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Collects every vertex upstream of vertex through incoming edges; the collection doubles as
     * the visited set, so cycles end, and the start vertex is neither added nor walked through.
     */
    public void getAncestorVertexes(DefaultGraphCell vertex, Collection<DefaultGraphCell> ancestorVertexes) {
        Collection<AGEdge> incomingEdges = getIncomingEdges(vertex);
        for (AGEdge edge : incomingEdges) {
            DefaultGraphCell sourceVertex = getSourceVertex(edge);
            if (!(sourceVertex).equals(vertex) && !(sourceVertex).equals(getRootVertex())
                    && !ancestorVertexes.contains(sourceVertex)) {
                ancestorVertexes.add(sourceVertex);
                getAncestorVertexes(sourceVertex, ancestorVertexes);
            }
        }
    }


    /**
     * Collects every vertex downstream of vertex, leaving out the start vertex and vertex itself
     * even when a cycle leads back to it.
     */
    private Collection<DefaultGraphCell> getDescendentVertexes(DefaultGraphCell vertex) {
        Collection<DefaultGraphCell> descendentVertexCollection = new HashSet<DefaultGraphCell>();
        getDescendentVertexes(vertex, vertex, descendentVertexCollection);

        return descendentVertexCollection;
    }


    /**
     * startingVertex is passed down unchanged so that a cycle returning to the first vertex is
     * neither added nor followed.
     */
    private void getDescendentVertexes(DefaultGraphCell startingVertex, DefaultGraphCell vertex, Collection<DefaultGraphCell> descendentVertexCollection) {
        Collection<AGEdge> outgoingEdges = getOutgoingEdges(vertex);
        for (AGEdge edge : outgoingEdges) {
            DefaultGraphCell targetVertex = getTargetVertex(edge);
            if (!(targetVertex).equals(vertex) && !(targetVertex).equals(getRootVertex()) && !(targetVertex).equals(startingVertex) && !descendentVertexCollection.contains(targetVertex)) {
                descendentVertexCollection.add(targetVertex);
                getDescendentVertexes(startingVertex, targetVertex, descendentVertexCollection);
            }
        }
    }


    private AGNodeType getTargetNodeType(AGEdge edge) {
        return getVertexObject(getTargetVertex(edge)).getType();
    }


    private AGVertexObject getVertexObject(DefaultGraphCell vertex) {
        return (AGVertexObject) vertex.getUserObject();
    }


    /**
     * Follows edges from each vertex to their source vertices, which gathers this vertex and
     * everything upstream; the set counts as isolated unless a start node is among them. With A to
     * B and no link from the start, B's set {B, A} is isolated.
     */
    private boolean isIsolated(DefaultGraphCell vertex) {
        Set<DefaultGraphCell> vertexSet = new HashSet<DefaultGraphCell>();
        findNetworkedVertexes(vertex, vertexSet);

        for (DefaultGraphCell checkVertex : vertexSet) {
            if (getVertexObject(checkVertex).getFirstNode() instanceof StartNode) {
                return false;
            }
        }
        return true;
    }


    /**
     * The set is checked before recursing, so shared vertices and cycles are visited only once.
     */
    private void findNetworkedVertexes(DefaultGraphCell vertex, Set<DefaultGraphCell> vertexSet) {
        if (!vertexSet.contains(vertex)) {
            vertexSet.add(vertex);
            List<?> portList = vertex.getChildren();
            for (Object portObject : portList) {
                AGPort port = (AGPort) portObject;
                Set<?> edgeSet = port.getEdges();
                for (Object edgeObject : edgeSet) {
                    AGEdge edge = (AGEdge) edgeObject;
                    AGPort sourcePort = (AGPort) edge.getSource();
                    DefaultGraphCell sourceVertex = (DefaultGraphCell) sourcePort.getParent();
                    findNetworkedVertexes(sourceVertex, vertexSet);
                }
            }
        }
    }


    /**
     * Called for every undoable edit and after undo, redo and replaceCell, keeping the dirty flag,
     * the undo buttons and the validity display in step with the model.
     */
    protected void handleChange() {
        isDirty = true;
        editingToolbar.handleUndoButtons(); // to keep the undo and redo buttons in sync
        editingToolbar.updateValidityDisplay(isGraphValid());
    }


    public void newGraph() {
        newGraph(null);
    }

    /**
     * Picks the first vertex, in cache order, whose first node is a StartNode; when there is none,
     * startCell keeps its previous value.
     */
    private void setStartCell() {
        Collection<DefaultGraphCell> vertexCollection;
        vertexCollection = getVertexCollection();
        for (DefaultGraphCell vertex : vertexCollection) {
            if (getVertexObject(vertex).getFirstNode() instanceof StartNode) {
                startCell = vertex;
                break;
            }
        }
    }


    /**
     * Creates a new Graph object and refreshes the Viewing environment
     */

    public void newGraph(GraphLayoutCache cache) {
        // With a null cache, a new model and layout cache are made with this panel's factory;
        // otherwise the given cache and its model and factory are adopted. The old graph's
        // listeners and scroll pane are removed first, and the new graph is then wired up from
        // scratch.
        log.debug("new graph");

        boolean isCleanSlate = (cache == null);

        view = cache;

        if (graph != null) {
            cleanupGraph();
        }

        if (view == null) {
            model = new DefaultGraphModel();
            view = new GraphLayoutCache(model, cellViewFactory);
        } else {
            model = view.getModel();
            cellViewFactory = (AGCellViewFactory) view.getFactory();
        }

        // The overlay is painted after JGraph's own painting so the text boxes appear above the
        // cells; useOverlay is read on every paint.
        graph = new JGraph(model, view) {
            @Override
            public void paint(Graphics graphics) {
                super.paint(graphics);
                if (AGDiagramPanel.this.useOverlay) {
                    paintOverlay(graphics);
                }
            }
        };

        graph.setGridSize(12d);

        graph.setGridVisible(true);
        graph.setGridColor(Color.GRAY);
        graph.setMarqueeColor(Color.GRAY);
        // Grid snapping follows the toolbar, which is why the toolbar must exist before the first
        // newGraph.
        graph.setGridEnabled(editingToolbar.isGridSnapEnabled());


        graph.setAntiAliased(true);
        graph.setFont(graphFont);
        graph.addKeyListener(this);

        graphContainerScrollPane = new JScrollPane(graph, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        ViewUtil.installCornerPreview(graphContainerScrollPane);

        graphContainerPanel.add(graphContainerScrollPane);
        graphContainerPanel.revalidate();

        // Creating the DropTarget registers this panel as the graph's drop listener, which is what
        // makes palette drops reach drop.
        new DropTarget(graph, this);
        initPopupMenu();

        ToolTipManager.sharedInstance().registerComponent(graph);

        graph.getSelectionModel().clearSelection();
        graph.getSelectionModel().addGraphSelectionListener(this);
        graph.getModel().addGraphModelListener(this);

        // Only a new drawing in mode 1 gets a start cell, created later on the event queue; a
        // loaded cache has its existing start vertex located instead.
        if (isCleanSlate) {
            //  This is a new drawing, not an editor session
            if (getEditor().getMode() == 1) {
                createStartCell();
            }
        } else {
            setStartCell();
        }
        // On a clean slate this runs before the deferred start cell exists, so a fresh graph first
        // shows as invalid until the next change.
        editingToolbar.updateValidityDisplay(isGraphValid());
    }


    /**
     * Detaches the panel from the outgoing graph so that events from an old graph no longer reach
     * this panel.
     */
    private void cleanupGraph() {
        if (graph != null) {
            graphContainerPanel.remove(graphContainerScrollPane);

            ToolTipManager.sharedInstance().unregisterComponent(graph);

            graph.removeKeyListener(this);
            graph.getSelectionModel().removeGraphSelectionListener(this);
            graph.getModel().removeGraphModelListener(this);
        }
    }


    /**
     * Both the undo manager and this panel listen to the model's undoable edits, and this panel's
     * listener calls handleChange. setUndoManagerEnabled toggles only the manager, so validation
     * still runs on edits made while undo is off.
     */
    protected void attachUndoManager() {
        undoManager = new GraphUndoManager();

        graph.getModel().addUndoableEditListener(undoManager);

        graph.getModel().addUndoableEditListener(this);

        editingToolbar.handleUndoButtons();
    }


    /**
     * Adds or removes the undo manager as a model listener; a call that enables it must be paired
     * with an earlier call that disabled it.
     */
    public void setUndoManagerEnabled(boolean choice) {
        if (choice) {
            graph.getModel().addUndoableEditListener(undoManager);
        } else {
            graph.getModel().removeUndoableEditListener(undoManager);
        }
    }


    /**
     * Deferred with invokeLater so that the graph has been laid out and has a real width; a
     * 600-pixel graph gives x = (600 - 112) / 2 = 244. The undo manager is attached only after the
     * insert, so creating the start cell cannot be undone.
     */
    private void createStartCell() {
        log.debug("Creating start cell");

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Initially centered horizontally, near the top of the graph
                int x = (graph.getSize().width - START_NODE_SIZE.width) / 2;

                AGVertexObject startContainer = new AGVertexObject(AGDiagramPanel.this, "Start");

                startCell = new DefaultGraphCell(startContainer.getName());

                GraphConstants.setBounds(startCell.getAttributes(), new Rectangle2D.Double(x, 10, START_NODE_SIZE.width, START_NODE_SIZE.height));

                startCell.setUserObject(startContainer);

                graph.getGraphLayoutCache().insert(startCell);

                attachUndoManager();
            }
        });
    }


    public JGraph getGraph() {
        return graph;
    }


    /**
     * Every undoable model edit ends here, so each one marks the panel dirty and revalidates the
     * graph.
     */
    public void undoableEditHappened(UndoableEditEvent undoableEditEvent) {
        handleChange();
    }


    /**
     * Relies on the shared cell editor installed by initCellEditor being an AGGraphCellEditor.
     */
    public void cancelCellEditing() {
        ((AGGraphCellEditor) AbstractCellView.cellEditor).cancelCellEditing();
    }


    /**
     * Releases the palette, toolbar, event registration and graph listeners, then gives back this
     * panel's share of the static cell editor; it must run exactly once per panel.
     */
    public void close() {
        if (palettePanel != null) {
            palettePanel.close();
        }
        editingToolbar.dispose();

        AGEvent.removeAGEventListener(this);

        cleanupGraph();

        startCell = null;

        cleanupCellEditor();
    }


    public AGEditor getEditor() {
        return editor;
    }


    public Collection<String> getInvalidReasons() {
        return invalidReasons;
    }


    public boolean isDirty() {
        return isDirty;
    }


    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }


    /**
     * Ctrl+Y redoes and Ctrl+Z undoes. Without Ctrl, the typed character is compared with
     * VK_DELETE, whose value is also the DEL character code, and deletion happens only in mode 1.
     */
    public void keyPressed(KeyEvent keyEvent) {
        if ((keyEvent.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_Y:
                    redo();
                    break;

                case KeyEvent.VK_Z:
                    undo();
                    break;

                default:
                    //  Do nothing
                    break;
            }
        } else {
            switch (keyEvent.getKeyChar()) {
                case KeyEvent.VK_DELETE:
                    if (editor.getMode() == 1) {
                        deleteSelectedCells();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Handles key released events
     */


    public void keyReleased(KeyEvent keyEvent) {
    }


    /**
     * Handles key typed events
     */


    public void keyTyped(KeyEvent keyEvent) {
    }


    /**
     * Disabling the JGraph blocks all mouse and keyboard editing of the diagram.
     */
    public void setGraphEditable(boolean choice) {
        graph.setEnabled(choice);
    }


    /**
     * The vertex most recently exited, or the error or stop vertex that updateNode last added; it
     * carries state between log entries.
     */
    private DefaultGraphCell lastVertexVisited = null;

    /**
     * Replays one log entry onto the vertex with the matching uuid and then stops, handling only
     * the first match. The vertex's status, and those of the vertices near it, change with the
     * entry's text, and an error adds Error and possibly Stop vertices to the graph.
     */
    public void updateNode(AGLogEntry logEntry) {
        Collection<DefaultGraphCell> vertexCollection;
        vertexCollection = getVertexCollection();
        for (DefaultGraphCell vertex : vertexCollection) {
            AGVertexObject vertexObject;
            vertexObject = getVertexObject(vertex);
            if (!vertexObject.getUuid().equals(logEntry.getNodeId())) {
                continue;
            }

            //  Clean up if landing on START from somewhere else
            if (vertex == startCell) {
                // Reaching the start again after an earlier run resets every vertex downstream of
                // the start to status 2, and forgets the last visited vertex.
                if (lastVertexVisited != null) {
                    //  Clear latest drawing
                    Collection<DefaultGraphCell> descendents = getDescendentVertexes(vertex);
                    for (DefaultGraphCell descendent : descendents) {
                        getVertexObject(descendent).setMyStatus(2);
                    }
                    lastVertexVisited = null;
                }
            }


            // Downstream vertices of the last visited vertex, other than the one now reached, are
            // set to status 5 as branches that were not taken.
            if (lastVertexVisited != null) {
                Collection<DefaultGraphCell> unusedDescendents = getDescendentVertexes(lastVertexVisited);
                unusedDescendents.remove(vertex);
                for (DefaultGraphCell unusedDescendent : unusedDescendents) {
                    getVertexObject(unusedDescendent).setMyStatus(5);
                }
            }

            //  Determine the last node visited
            AGViewNode lastNode = null;
            if (lastVertexVisited != null) {
                lastNode = ((AGVertexObject) lastVertexVisited.getUserObject()).getFirstNode();
            }

            //  Set when the graph needs a repaint
            boolean doUpdate = false;
            // Entering a vertex sets status 4, while exiting sets status 3 and makes the vertex
            // the last visited one.
            if (logEntry.getText().equals(AGModel.GRAPH_TRAVERSAL_NODE_ENTRY)) {
                vertexObject.setMyStatus(4);
                doUpdate = true;
            } else if (logEntry.getText().equals(AGModel.GRAPH_TRAVERSAL_NODE_EXIT)) {
                vertexObject.setMyStatus(3);
                lastVertexVisited = vertex;
                doUpdate = true;
            } else if (logEntry.getText().startsWith(AGModel.ERROR_PREFIX_STRING)) {
                vertexObject.setMyStatus(3);
                doUpdate = true;

                //  We show errors for current vertex as children of this vertex
                AGVertexObject errorVertex = new AGVertexObject(this, "Error");
                ((ErrorNode) errorVertex.getFirstNode()).setErrorPolicy(getStartNodeData().getErrorPolicy());
                ((ErrorNode) errorVertex.getFirstNode()).setCauseVertex(vertexObject);
                errorVertex.setMyStatus(4);
                lastVertexVisited = addAndLinkCell(errorVertex, getDefaultCellLocation(vertex), vertex, AGLinkType.NEUTRAL);

                //  If this is a CANCEL policy, create a Stop node, too
                if (getStartNodeData().getErrorPolicy() == AGErrorPolicy.CANCEL_ORDER) {
                    errorVertex.setMyStatus(3);
                    AGVertexObject stopVertex = new AGVertexObject(this, "Stop");
                    //  We display Cancelled immediately after the error
                    stopVertex.setMyStatus(3);
                    lastVertexVisited = addAndLinkCell(stopVertex, getDefaultCellLocation(lastVertexVisited), lastVertexVisited,
                            AGLinkType.NEUTRAL);
                }
            }
            //  Determine where execution picked up following an error
            else if (lastNode != null && lastNode instanceof ErrorNode) {
                vertexObject.setMyStatus(3);
                doUpdate = true;

                AGVertexObject newVertex = null;
                //  We use message to determine
                // 1.  If the order was cancelled by the error policy
                if (logEntry.getText().endsWith(AGErrorPolicy.CANCEL_ORDER.toString())) {
                    newVertex = new AGVertexObject(this, "Stop");
                }
                // 2.  If field includes SUBMIT_TO_DEST_STRING
                else if (logEntry.getText().indexOf(AGModel.SUBMIT_TO_DEST_STRING) > 0) {
                    int idx = logEntry.getText().indexOf(AGModel.SUBMIT_TO_DEST_STRING);
                    String dest = logEntry.getText().substring(idx + AGModel.SUBMIT_TO_DEST_STRING.length());
                    newVertex = new AGVertexObject(this, dest);
                }
                // 3.  Otherwise no new vertex is added
                if (newVertex != null) {
                    lastVertexVisited = addAndLinkCell(newVertex, getDefaultCellLocation(lastVertexVisited), lastVertexVisited,
                            AGLinkType.NEUTRAL);
                }
            } else if (logEntry.getText().equals(AGModel.SEQUENCE_COMPLETE_STRING)) {
                vertexObject.setMyStatus(3);
                //  Go down chain and remove inactive designation
                Collection<DefaultGraphCell> descendents = getDescendentVertexes(vertex);
                // The loop variable shadows the field of the same name, so the field is not
                // changed here.
                for (DefaultGraphCell lastVertexVisited : descendents) {
                    getVertexObject(lastVertexVisited).setMyStatus(3);
                }
                doUpdate = true;
            }

            // Entries that match no case change no status and cause no repaint.
            if (doUpdate)
                graph.repaint();
            break;
        }
    }

    /**
     * Read on every paint of the graph, and set from the toolbar's show-rules flag through
     * loadLayout.
     */
    boolean useOverlay = true;

    /**
     * Repaints at once so that the overlay appears or disappears without waiting for another
     * change.
     */
    public void setUseOverlay(boolean useOverlay) {
        this.useOverlay = useOverlay;
        graph.repaint();
    }

}
