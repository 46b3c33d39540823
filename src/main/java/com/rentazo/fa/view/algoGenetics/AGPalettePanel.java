/*
 * Builds a palette panel for a graph-based strategy editor and manages the strategies saved for
 * the master user. The panel is a scrolling stack of collapsible task panes: one with draggable
 * condition nodes, one with draggable operator nodes, and one with a tree of server destinations
 * and flex algorithms. The tree is built from server destinations and stored flex settings at
 * construction, and rebuilt whenever authentication changes. Every palette node is gathered in
 * viewNodes so it can be looked up by name. Strategies are stored as settings holding a graph
 * layout and a data model, each encoded as XML. Adds, deletes and rebuilds are announced through
 * AGEvent; close() undoes the listener registrations made by the constructor.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGExceptionListener;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.algoGenetics.nodes.AGViewNode;
import com.rentazo.fa.view.algoGenetics.nodes.DnaNode;
import com.rentazo.fa.view.algoGenetics.nodes.FieldNode;
import com.rentazo.fa.view.algoGenetics.nodes.FlexDefineTablePanel;
import com.rentazo.fa.view.algoGenetics.nodes.FlexNode;
import com.rentazo.fa.view.algoGenetics.nodes.PauseOrderNode;
import com.rentazo.fa.view.algoGenetics.nodes.PromptNode;
import com.rentazo.fa.view.algoGenetics.nodes.SetVariablesNode;
import com.rentazo.fa.view.algoGenetics.nodes.SmartOrdersNode;
import com.rentazo.fa.view.algoGenetics.nodes.StopNode;
import com.rentazo.fa.view.algoGenetics.nodes.TimeNode;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphLayoutCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGPalettePanel extends JScrollPane implements AGEventListener, AuthenticationChangedListener, TreeSelectionListener
{
 private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

 /**
  * Loaded once when the class initializes; the same text titles both the destination task pane and
  * the top tree node.
  */
 public static final String DESTS_NAME = stringBundle.getString("AGPaP_DestsName");
 private static final String CUSTOM_ACTIONS = stringBundle.getString("AGPaP_CustomActions");
 private static final String ACTION_BUTTONS_MSG = stringBundle.getString("AGPaP_ActionButtonsMsg");
 private static final String CONDITIONALS = stringBundle.getString("AGPaP_Conditionals");
 private static final String OPERATORS = stringBundle.getString("AGPaP_Operators");
 private static final String BAD_STRATEGY_TITLE = stringBundle.getString("AGPaP_BadStrategyTitle");
 private static final String BAD_STRATEGY_MSG1 = stringBundle.getString("AGPaP_BadStrategyMsg1");
 private static final String BAD_STRATEGY_MSG2 = stringBundle.getString("AGPaP_BadStrategyMsg2");

 /**
  * Wrapping label text in these tags makes a JLabel render it as HTML.
  */
 public static final String HTML_OPEN = "<html>";
 public static final String HTML_CLOSE = "</html>";

 private static final Logger log = LoggerFactory.getLogger(AGPalettePanel.class);


 // Classes the decoder may instantiate when reading a stored view model
 private static final Set<String> SAFE_XML_ALLOWED_CLASS_NAMES =
                Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
				GraphLayoutCache.class.getName(),
				DefaultGraphModel.class.getName(),
				DefaultGraphCell.class.getName(),
				DefaultEdge.class.getName(),
				DefaultPort.class.getName(),
				"org.jgraph.graph.AttributeMap",
				"org.jgraph.graph.AttributeMap$SerializablePoint2D",
				"org.jgraph.graph.AttributeMap$SerializableRectangle2D",
				"org.jgraph.graph.DefaultEdge$LoopRouting",
				"com.rentazo.fa.view.algoGenetics.AGCellViewFactory",
				"com.rentazo.fa.view.algoGenetics.AGEdge",
				"com.rentazo.fa.view.algoGenetics.AGPort",
				"com.rentazo.fa.view.algoGenetics.nodes.AGVertexObject",
				"java.util.ArrayList",
				"java.util.HashMap",
				"java.util.HashSet",
				"java.util.LinkedHashMap",
				"java.util.LinkedHashSet",
				"java.util.Vector",
				"java.util.concurrent.ConcurrentHashMap",
				"java.awt.Color",
				"java.awt.Dimension",
				"java.awt.Font",
				"java.awt.Insets",
				"java.awt.Point",
				"java.awt.Rectangle",
				"java.awt.geom.Rectangle2D$Double",
				"javax.swing.ImageIcon",
				"javax.swing.border.EtchedBorder")));

 /**
  * Any class whose name starts with one of these package prefixes is also accepted by the decoder
  * in fromXML, in addition to the exact names above.
  */
 private static final Set<String> SAFE_XML_ALLOWED_CLASS_PREFIXES =
                Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
				"com.rentazo.fa.data.algoGenetics.")));


 /**
  * Two condition nodes, matching the 1x2 grid built in getConditionalPanel.
  */
 private final AGViewNode[] conditionNodes = new AGViewNode[]
            {
                       new TimeNode()
                       , new FieldNode()
            };

 /**
  * Five operator nodes, placed in the 3x2 grid of getOperatorPanel.
  */
 private final AGViewNode[] operatorNodes = new AGViewNode[]
            {
                       new StopNode()
                       , new PauseOrderNode()
                       , new PromptNode()
                       , new SetVariablesNode()
                       , new SmartOrdersNode()
            };



 /**
  * Holds every palette node: the fixed condition and operator nodes, plus one FlexNode per flex
  * tree entry. getOtherNode searches it, and getLeafs hands out this same list.
  */
 private final List<AGViewNode> viewNodes = new ArrayList<AGViewNode>();
 private DefaultTreeModel treeModel;
 private DefaultMutableTreeNode root = new DefaultMutableTreeNode("palette-root");
 private DefaultMutableTreeNode rootFlexNode;

 /**
  * Replaced by each initTreeModel run, so getDestRoot always returns the node in the current tree.
  */
 private DefaultMutableTreeNode destsNode = new DefaultMutableTreeNode(DESTS_NAME);

 private final AGPaletteTree tree;
 private final JXTaskPaneContainer taskPaneContainer;

 final AGFrame agFrame;

 private final AGEditingToolbar editingToolbar;
 /**
  * Set only while authenticationChanged() rebuilds the tree, so initTreeModel skips its
  * strategySetChanged publication during that rebuild.
  */
 private boolean authenticationChanged = false;

 /**
  * Static, so every palette instance shares one list of stored strategy names; getSequenceNameList
  * returns this same object, not a copy.
  */
 private static final List<String> sequenceNames = new ArrayList<String>();

 /**
  * One-shot guard: only the first loadAllStrategiesForUser call that finds a master user loads
  * names, across all instances.
  */
 private static final AtomicBoolean isDnaInitialized = new AtomicBoolean(false);

 public AGPalettePanel(AGFrame agFrame, AGEditingToolbar editingToolbar)
 {
  super(new JXTaskPaneContainer());
  this.agFrame = agFrame;
  this.editingToolbar = editingToolbar;
  this.taskPaneContainer = (JXTaskPaneContainer) getViewport().getView();

  root = new DefaultMutableTreeNode("palette-root");
  treeModel = new DefaultTreeModel(root);

  // The tree and its model must exist before initTreeModel, which fills and reloads treeModel.
  tree = new AGPaletteTree(treeModel, agFrame);
  tree.setCellRenderer(new AGPaletteTreeCellRenderer2());

  tree.setRootVisible(false);

  initTreeModel();

  expandTree();

  tree.getSelectionModel().addTreeSelectionListener(this);

  AGEvent.addAGEventListener(this);

  OEServerConnectionImpl.addAuthenticationChangedListener(this);

  // This pane is configured here but not placed in the container below.
  JXTaskPane actionPane = new JXTaskPane();
  actionPane.setTitle(CUSTOM_ACTIONS);
  actionPane.add(new JLabel(HTML_OPEN + ACTION_BUTTONS_MSG + HTML_CLOSE));
  actionPane.setCollapsed(true);


  JXTaskPane destinationPane = new JXTaskPane();
  destinationPane.setTitle(DESTS_NAME);

  destinationPane.add(tree);


  // Adding the panes also appends the condition and operator nodes to viewNodes, after any
  // FlexNodes added by initTreeModel.
  taskPaneContainer.add(getConditionalPanel());
  taskPaneContainer.add(getOperatorPanel());
  taskPaneContainer.add(destinationPane);

 }

 /**
  * Undoes the three registrations made in the constructor and empties viewNodes, so later name
  * lookups on this panel find nothing.
  */
 public void close()
 {
  log.debug("Removing palette from AGEvent handling");

  AGEvent.removeAGEventListener(this);

  OEServerConnectionImpl.removeAuthenticationChangedListener(this);
  tree.getSelectionModel().removeTreeSelectionListener(this);
  tree.close();
  viewNodes.clear();
 }

 /**
  * The root is hidden and holds only destsNode, so row 0 is the destinations node and this opens
  * its first level.
  */
 protected void expandTree()
 {
  tree.expandPath(tree.getPathForRow(0));
 }

 public DefaultMutableTreeNode getDestRoot()
 {
  return destsNode;
 }

 @Override
 public Dimension getPreferredSize()
 {
  return new Dimension(170, 600);
 }

 /**
  * Each node becomes a draggable PaletteLabel and is also registered in viewNodes so getOtherNode
  * can find it by name.
  */
 private JXTaskPane getConditionalPanel()
 {
  JXTaskPane conditionalPanel = new JXTaskPane();

  conditionalPanel.setTitle(CONDITIONALS);
  conditionalPanel.setLayout(new GridLayout(1, 2, 5, 5));
  conditionalPanel.setCollapsed(false);

  for (AGViewNode node : conditionNodes)
  {
   conditionalPanel.add(new PaletteLabel(node, true));
   viewNodes.add(node);
  }
  
  return conditionalPanel;

 }
 
 private JXTaskPane getOperatorPanel() 
 {
	 	JXTaskPane operatorPanel = new JXTaskPane();

	 	operatorPanel.setTitle(OPERATORS);
	 	operatorPanel.setLayout(new GridLayout(3, 2, 5, 5));
	 	operatorPanel.setCollapsed(false);
	 	
	 	for (AGViewNode node : operatorNodes)
	 	{
	 		operatorPanel.add(new PaletteLabel(node, true));
	 		viewNodes.add(node);
	 	}

	 	return operatorPanel;
 }



 public DefaultMutableTreeNode getRootFlexNode()
 {
  return rootFlexNode;
 }


 /**
  * Loads stored strategy names first, then rebuilds the whole tree. Old children are dropped, and
  * FlexNodes are removed from viewNodes so a rebuild does not leave stale duplicates. Returns the
  * same model object, now notified of the new structure.
  */
 private DefaultTreeModel initTreeModel()
 {
  loadAllStrategiesForUser();
  editingToolbar.resetNameList();

  if (!authenticationChanged)
  {
   AGEvent.publish(this, new AGEvent(this, 0, "strategySetChanged"));
  }



  root.removeAllChildren();
  // Only FlexNodes are removed; the fixed condition and operator nodes stay in viewNodes across
  // rebuilds.
  viewNodes.removeIf(n -> n instanceof FlexNode);
  destsNode = new DefaultMutableTreeNode(DESTS_NAME);
  root.add(destsNode);

  // The flex branch comes first under destinations, and its first entry is the placeholder from
  // NEW_FLEX_DISPLAY_STRING; server destinations follow.
  rootFlexNode = addDest(destsNode, AGModel.FLEX_DEST_NAME);
  addFlex(rootFlexNode, AGModel.NEW_FLEX_DISPLAY_STRING);
  loadDests();

  treeModel.nodeStructureChanged(root);
  expandTree();
  return treeModel;
 }

 /**
  * When no destinations are available, only the flex branch is filled. Destination names are
  * sorted in natural String order, and each one's extra destinations are sorted with
  * OEFieldComparator. Flex algorithms come from settings collection 19 and are kept only if their
  * base.algo value is one of FlexDefineTablePanel's base algorithms.
  */
 private void loadDests()
 {
  OEDestinations destinations = OEServerConnection.getDestinations();

  if (destinations != null)
  {
   Enumeration<OEField> e;
   ArrayList<String> destList = new ArrayList<String>();

   for (e = destinations.findDestinations(); e.hasMoreElements();)
   {
    OEFieldDestination destField = (OEFieldDestination) e.nextElement();
    String destName = destField.getDestination();

    destList.add(destName);
   }

   Collections.sort(destList);

   for (String destName : destList)
   {
    // If addDest skips this name, dest is null, so addDest also returns null for each of its extra
    // destinations and the whole branch is left out.
    DefaultMutableTreeNode dest = addDest(destsNode, destName);

    List<String> exDestinations = destinations.findExDestinations(destName);

    if (exDestinations != null)
    {
     Collections.sort(exDestinations, new OEFieldComparator());

     for (String exDest : exDestinations)
     {
      addDest(dest, exDest);
     }
    }
   }
  }


  Vector<String> baseAlgos = FlexDefineTablePanel.getBaseAlgos();
  DataSource userData = UserData.getMasterUser();
  if (userData != null)
  {
   SettingsCollection sc = userData.getSettingsCollection(19);

   for (String algoName : sc.getSettingNames())
   {
    SettingsData sd = sc.get(algoName);

    String baseAlgo = sd.get("base.algo");

    if (baseAlgos.contains(baseAlgo))
    {

     // addFlex drops names already present under rootFlexNode, so a stored algorithm sharing the
     // placeholder's name adds nothing.
     addFlex(rootFlexNode, algoName);
    }
   }
  }

 }

 /**
  * Returns null without adding anything when the parent is null or the name equals the string
  * checked below; callers that nest under the result inherit the skip.
  */
 private DefaultMutableTreeNode addDest(DefaultMutableTreeNode parent, String destName)
 {
  DefaultMutableTreeNode node;


  if (parent == null || "JPMS-FLEX".equals(destName))
  {
   return null;
  }


  node = new DefaultMutableTreeNode(destName);

  parent.add(node);

  return node;
 }

 /**
  * A null parent falls back to rootFlexNode. Duplicates are checked only among rootFlexNode's
  * children, whatever parent is given. Returns null when the name already exists or when no parent
  * is available. For example, addFlex(null, "A") twice gives a new node first and null second. A
  * new FlexNode is added to the tree, the model is reloaded from the parent, and the node is also
  * appended to viewNodes.
  */
 public DefaultMutableTreeNode addFlex(DefaultMutableTreeNode parent, String destName)
 {
  DefaultMutableTreeNode tmpParent = parent;

  DefaultMutableTreeNode node = null;

  if (tmpParent == null)
  {
   tmpParent = rootFlexNode;
  }

  if (tmpParent != null)
  {
   for (int i = 0; i < rootFlexNode.getChildCount(); i++)
   {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) rootFlexNode.getChildAt(i);

    if ((treeNode.getUserObject() instanceof FlexNode)
               && (((FlexNode) treeNode.getUserObject()).getName().equals(destName)))
    {
     return node;
    }
   }

   FlexNode agViewNode = new FlexNode(destName);

   node = new DefaultMutableTreeNode(agViewNode);

   tmpParent.add(node);

   if (treeModel != null)
   {
    treeModel.reload(tmpParent);
   }

   viewNodes.add(agViewNode);
  }

  return node;
 }

 /**
  * On an authenticationChanged event, including the one this panel publishes itself, the tree is
  * rebound to the current model. It is expanded only when the connection reports it is
  * authenticated.
  */
 public void actionPerformed(AGEvent evt)
 {
  if (evt.getActionCommand().equals("authenticationChanged"))
  {
   tree.setModel(treeModel);

   if (OEServerConnection.isAuthenticated())
   {
    expandTree();
   }
  }
 }

 /**
  * Destination nodes hold plain String user objects and are ignored. A selected FlexNode is
  * published with the node itself as the event source.
  */
 public void valueChanged(TreeSelectionEvent evt)
 {
  DefaultMutableTreeNode o = ((DefaultMutableTreeNode) evt.getPath().getLastPathComponent());

  if (o.getUserObject() instanceof AGViewNode)
  {
   AGEvent.publish(this, new AGEvent(o.getUserObject(), 0, "selected"));
  }
 }

 /**
  * One label per palette node. It starts drags that carry the node's toString text, which the
  * frame's drop handling receives.
  */
 class PaletteLabel extends JLabel implements DragGestureListener, DragSourceListener
 {
  private AGViewNode node;

  /**
   * With textUnder the text sits centered under the icon, and the -3 gap pulls them slightly
   * together; otherwise the label is left aligned.
   */
  public PaletteLabel(AGViewNode node, boolean textUnder)
  {
   if (textUnder)
   {
    setHorizontalTextPosition(JLabel.CENTER);
    setHorizontalAlignment(JLabel.CENTER);
    setVerticalTextPosition(JLabel.BOTTOM);
    setIconTextGap(-3);
   }
   else
   {
    setHorizontalAlignment(JLabel.LEFT);
   }

   setNode(node);

   setToolTipText(node.getToolTipText());

   DragSource dragSource = DragSource.getDefaultDragSource();

   // The label is both the component and the gesture listener, so a drag starting on it calls
   // dragGestureRecognized below.
   dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
  }

  private void setNode(AGViewNode node)
  {
   this.node = node;

   if (node != null)
   {
    String nodeName = node.getName();

    // One node name is shown under a different label text; the node's own name is unchanged, so
    // lookups still use it.
    if ("Smart Orders".equals(nodeName))
    {
     setText("BlackLight");
    }
    else
    {
     setText(nodeName);

    }

    setIcon(AGIconCache.getPaletteIcon(node.getIconKey()));
   }
  }

  public AGViewNode getNode()
  {
   return node;
  }

  /**
   * Before the drag starts, tells the frame which icon key is being dragged and makes its glass
   * pane visible. No custom drag image is used, the cursor offset is (5,5), and the label itself
   * listens to the drag.
   */
  public void dragGestureRecognized(DragGestureEvent dragGestureEvent)
  {


   AGViewNode viewNode = getNode();
   agFrame.setDraggingKey(viewNode.getIconKey());

   String dropString = viewNode.toString();

   if (!agFrame.isGlassPaneVisible())
   {
    AGPalettePanel.this.agFrame.setGlassPaneVisible(true);
   }

   StringSelection transferable = new StringSelection(dropString);

   dragGestureEvent.startDrag(null, null, new Point(5, 5), transferable, this);
  }

  public void dragDropEnd(DragSourceDropEvent dsde)
  {
  }

  public void dragEnter(DragSourceDragEvent dsde)
  {
  }

  public void dragOver(DragSourceDragEvent dsde)
  {
  }

  public void dragExit(DragSourceEvent dse)
  {
  }

  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }
 }

 /**
  * Returns the live list, so callers see later palette changes and their own edits affect
  * getOtherNode.
  */
 public List<AGViewNode> getLeafs()
 {
  return viewNodes;
 }

 /**
  * Case-insensitive exact match on node names, skipping DnaNode entries; the first match in
  * viewNodes order wins. For example, "abc" finds a node named "ABC", and null is returned when
  * nothing matches.
  */
 public AGViewNode getOtherNode(String strategyName)
 {
  String tmpStrategyName = strategyName.toUpperCase();




  for (AGViewNode leaf : viewNodes)
  {
   if (!(leaf instanceof DnaNode) && leaf.getName().toUpperCase().equals(tmpStrategyName))
   {
    return leaf;
   }
  }

  return null;
 }

 /**
  * Reads the Name field of every entry in settings collection 18 into the shared sequenceNames
  * list. The toolbar's name combo is disabled during the load.
  */
 public void loadAllStrategiesForUser()
 {
  DataSource userData = UserData.getMasterUser();
  // compareAndSet only runs when a master user exists, so a call made before login does not use up
  // the one-time load.
  if (userData == null || !isDnaInitialized.compareAndSet(false, true))
  {
   return;
  }

  log.debug("loading sequences: ");
  SettingsCollection sc = userData.getSettingsCollection(18);


  editingToolbar.enableCboName(false);

  for (String key : sc.getSettingNames())
  {
   SettingsData sd = sc.get(key);
   String name = sd.get("Name");


   sequenceNames.add(name);
  }

  editingToolbar.enableCboName(true);

 }

 /**
  * Stores first, then publishes an ADD sequence event with the new name and no old name.
  */
 public void addStrategy(String name, GraphLayoutCache graphLayoutCache, DefaultMutableTreeNode dataModel)
 {
  _addStrategy(name, graphLayoutCache, dataModel);
  AGEvent.publish(this, new AGSequenceEvent(this, AGSequenceEvent.Action.ADD, name, null));

 }

 public void deleteStrategy(String name)
 {
  _deleteStrategy(name);
  AGEvent.publish(this, new AGSequenceEvent(this, AGSequenceEvent.Action.DELETE, name, null));
 }

 /**
  * Delete then add: the old entry is removed from the settings, AGModel and the name list before
  * the new one is written. A single SAVE event then carries both names.
  */
 public void replaceStrategy(String oldName, String newName, GraphLayoutCache graphLayoutCache, DefaultMutableTreeNode dataModel)
 {
  _deleteStrategy(oldName);
  _addStrategy(newName, graphLayoutCache, dataModel);
  AGEvent.publish(this, new AGSequenceEvent(this, AGSequenceEvent.Action.SAVE, newName, oldName));
 }

 /**
  * Encodes both models to XML, collecting any encoder errors into one list that
  * AGExceptionListener then shows. The result is saved as a collection 18 setting keyed by the
  * name, registered in AGModel, and the name is appended to sequenceNames as is.
  */
 private void _addStrategy(String name, GraphLayoutCache graphLayoutCache, DefaultMutableTreeNode dataModel)
 {


  log.debug("adding new strategy, name= " + name);

  ArrayList<String> errors = new ArrayList<String>();
  String viewModelXml = toXML(graphLayoutCache, errors);
  String dataModelXml = AGModel.toXML(dataModel, errors);

  // Errors are shown, but saving still goes ahead; a model that failed to encode is stored as
  // whatever toXML returned, which may be null.
  AGExceptionListener.errorsShown(this, errors);

  SettingsData sd = new SettingsData(18, name);
  sd.put("viewModel", viewModelXml);
  sd.put("dataModel", dataModelXml);

  log.debug("viewModel: " + viewModelXml);

  UserData.getMasterUser().saveSetting(sd);

  AGModel.add(name, dataModel);

  sequenceNames.add(name);

 }

 /**
  * Removes the name from the list and AGModel, then deletes the first setting whose Name field
  * matches. The match uses that field, not the setting's key.
  */
 private void _deleteStrategy(String name)
 {
  log.debug("deleting strategy: " + name);
  sequenceNames.remove(name);
  AGModel.delete(name);

  DataSource userData = UserData.getMasterUser();
  SettingsCollection sc = userData.getSettingsCollection(18);

  for (String key : sc.getSettingNames())
  {
   SettingsData sd = sc.get(key);
   String sdName = sd.get("Name");

   if (name.equals(sdName))
   {
    userData.deleteSetting(sd);
    break;
   }
  }


 }

 /**
  * Removes the first flex tree entry with this name, and its FlexNode from viewNodes, then reloads
  * the flex branch. The stored setting is looked up by key in collection 19; AGModel is updated
  * only when that setting exists.
  */
 protected void deleteFlexAlgo(String name)
 {
  log.debug("deleting flex algo: " + name);

  for (int i = 0; i < rootFlexNode.getChildCount(); i++)
  {
   DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) rootFlexNode.getChildAt(i);

   if ((treeNode.getUserObject() instanceof FlexNode)
              && (((FlexNode) treeNode.getUserObject()).getName().equals(name)))
   {
    rootFlexNode.remove(treeNode);
    viewNodes.remove(treeNode.getUserObject());
    break;
   }
  }

  if (treeModel != null)
  {
   treeModel.reload(rootFlexNode);
  }

  DataSource userData = UserData.getMasterUser();
  SettingsData sd = userData.getSettingsCollection(19).get(name);

  if (sd != null)
  {
   userData.deleteSetting(sd);

   AGModel.deleteFlexAlgoName(name);

  }
 }

 /**
  * The flag brackets the rebuild so initTreeModel does not publish strategySetChanged. Listeners
  * are told through an event with id 1 once the new model is in the tree.
  */
 public void authenticationChanged()
 {
  authenticationChanged = true;

  treeModel = initTreeModel();

  tree.setModel(treeModel);

  if (OEServerConnection.isAuthenticated())
  {
   expandTree();
  }

  AGEvent.publish(this, new AGEvent(this, 1, "authenticationChanged"));

  authenticationChanged = false;
 }

 /**
  * Returns the XML text, or null if an exception escapes; problems reported by the encoder go into
  * errors instead. Each delegate lists the properties passed, in order, to the constructor when
  * the XML is read back. For example, a GraphLayoutCache is rebuilt from its model and factory.
  */
 public static String toXML(GraphLayoutCache graphLayoutCache, List<String> errors)
 {
  String xmlString = null;

  try
  {
   ByteArrayOutputStream out = new ByteArrayOutputStream();

   XMLEncoder enc = new XMLEncoder(out);
   enc.setExceptionListener(new AGExceptionListener(errors));
   enc.setPersistenceDelegate(DefaultGraphModel.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "roots", "attributes"
                                    }));
   enc.setPersistenceDelegate(GraphLayoutCache.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "model", "factory"
                                    }));
   enc.setPersistenceDelegate(DefaultGraphCell.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "userObject"
                                    }));
   enc.setPersistenceDelegate(DefaultEdge.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "userObject"
                                    }));
   enc.setPersistenceDelegate(DefaultPort.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "userObject"
                                    }));
   enc.setPersistenceDelegate(AbstractCellView.class,
              new DefaultPersistenceDelegate(
                         new String[]
                                    {
                                               "cell", "attributes"
                                    }));
   // ArrayList is written the way List is written, as a list of add calls.
   enc.setPersistenceDelegate(ArrayList.class, enc.getPersistenceDelegate(List.class));

   enc.writeObject(graphLayoutCache);

   enc.close();

   // XMLEncoder writes UTF-8 by default, which this decoding matches.
   xmlString = new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
  catch (Exception e)
  {
   log.error("Error writing as xml, e: ", e);
  }

  return xmlString;
 }

 public static GraphLayoutCache fromXML(String xmlString, List<String> errors)
 {
  // Encodes the string as UTF-8 bytes, the same charset toXML uses to produce it.
  ByteArrayInputStream in = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));

  return fromXML(in, errors);
 }

 /**
  * Reads the stream fully into memory in 4096-byte chunks and hands the bytes to the decoder,
  * which expects a GraphLayoutCache and only the listed classes. The stream is not closed here.
  * Exceptions are logged and give null.
  */
 public static GraphLayoutCache fromXML(InputStream in, List<String> errors)
 {
  GraphLayoutCache graphLayoutCache = null;

  try
  {
   in = updateOldXML(in);

   ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
   byte[] tmpBuffer = new byte[4096];
   int bytesRead;

   while ((bytesRead = in.read(tmpBuffer)) != -1)
   {
    xmlBuffer.write(tmpBuffer, 0, bytesRead);
   }

   try (SafeXMLDecoder dec = new SafeXMLDecoder(xmlBuffer.toByteArray(), new AGExceptionListener(errors),
                                                GraphLayoutCache.class,
                                                SAFE_XML_ALLOWED_CLASS_NAMES,
                                                SAFE_XML_ALLOWED_CLASS_PREFIXES))
   {
    graphLayoutCache = (GraphLayoutCache) dec.readObject();
   }

   // This checks the caller's whole list, so any earlier entry also discards the result. For
   // example, a list already holding one error gives null even if this decode succeeded.
   if (errors.size() > 0)
   {
    graphLayoutCache = null;
   }
  }
  catch (Exception e)
  {
   log.error("Error reading as xml, e: ", e);
  }

  return graphLayoutCache;
 }

 /**
  * Returns its argument unchanged; fromXML routes every stream through it before buffering.
  */
 private static InputStream updateOldXML(InputStream xml)
 {

  return xml;
 }

 /**
  * One renderer instance paints all rows, so the leaf flag saved during component setup is read by
  * the paint call that follows for the same row.
  */
 private static class AGPaletteTreeCellRenderer2 extends DefaultTreeCellRenderer
 {
  private volatile AGViewNode agViewNode;

  private volatile boolean isLeaf = false;

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded, boolean leaf,
                                                int row, boolean hasFocus)
  {
   super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);


   DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
   isLeaf = leaf;

   return this;
  }

  @Override
  public void paint(Graphics g)
  {
   super.paint(g);

   if (isLeaf)
   {
    Dimension d = getSize();

    // Draws the cache's default palette icon, looked up with a null key, as a (height-1) square at
    // (1,2) over the standard leaf rendering.
    Image img = AGIconCache.getPaletteIcon(null).getImage();
    if (img != null)
    {
     g.drawImage(img, 1, 2, d.height - 1, d.height - 1, this);
    }
   }



   agViewNode = null;
  }
 }

 public static List<String> getSequenceNameList()
 {
  return sequenceNames;
 }

 /**
  * Looks the setting up by key in collection 18, not by its Name field, and returns null when
  * there is no such entry.
  */
 public static String getViewModelString(String name)
 {
  DataSource userData = UserData.getMasterUser();
  SettingsCollection sc = userData.getSettingsCollection(18);
  SettingsData sd = sc.get(name);

  if (sd == null)
  {
   return null;
  }

  return sd.get("viewModel");
 }

 /**
  * Checks only the in-memory name list, which may be empty if loadAllStrategiesForUser ran before
  * a master user existed.
  */
 public static boolean doesSequenceExist(String name)
 {
  return getSequenceNameList().contains(name);
 }


}
