/*
 * Shows the strategies, triggers and actions held in COSModel as a Swing tree, with buttons that
 * add, delete, move, group and ungroup elements and tabs that edit or test the selected element.
 * The tree nodes are the DefaultMutableTreeNode objects that COSModel keeps by element key. The
 * panel wraps them in a DefaultTreeModel and, after each structural change, tells that model what
 * changed and updates COSModel's key maps to match. Selecting a row drives the edit tab and
 * enables or disables the group buttons, while COSModel calls back through strategyElementChanged
 * when an element changes. The constructor registers the panel with COSModel and close removes it
 * again.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSModel.Type;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategy.State;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.cos.COStrategyElement.Conjunction;
import com.rentazo.fa.data.cos.COStrategyElementListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for the Strategy Builder.
 *
 */
public class COStrategyBuilderPanelV2 extends JPanel implements TreeSelectionListener, COStrategyElementListener {

    /**
     * Created in createRuleTreePanel and given its model by setupTree and setTreeData, so
     * createRuleTreePanel must run before anything else touches it.
     */
    JTree ruleTree;
    JButton newButton = new JButton("New...");
    /**
     * Group and Ungroup are enabled or disabled by valueChanged according to the current
     * selection.
     */
    JButton groupButton = new JButton("Group");
    JButton ungroupButton = new JButton("Ungroup");
    JButton moveUpButton = new JButton("Up");
    JButton moveDownButton = new JButton("Down");
    JButton deleteButton = new JButton("Delete");

    /**
     * Assigned by createEditPanel; until then it is null and valueChanged ignores selection
     * events.
     */
    COSElementEditPanel editPanel;
    /**
     * Receives the first symbol and data element of a trigger whenever nodeChanged is called with
     * that trigger.
     */
    TriggerTestPanel2 testPanel;

    COSTrigger selectedTrigger = null;

    /**
     * Node at the top of the tree model, set by setupTree from COSModel's root key and by
     * setStrategy, which sets it to null when no node has the strategy's name.
     */
    DefaultMutableTreeNode root;
    /**
     * The node that the New, Delete, Up and Down buttons act on; set by setTreeData and on each
     * selection change.
     */
    DefaultMutableTreeNode selectedNode;
    /**
     * While true, strategyElementChanged ignores change events, so the New button can build
     * several linked elements without the tree reacting to each step.
     */
    boolean isBlockNotifications = false;

    /**
     * All debug output of this panel goes to this named logger rather than one named after the
     * class.
     */
    static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

    /*
    * Builds the rule tree with the edit and test tabs below it
    */
    public COStrategyBuilderPanelV2() {
        eventLog.debug("created.");
        // This creates ruleTree, which setupTree and setTreeData then configure, so the order of
        // these three calls matters.
        JPanel treePanel = createRuleTreePanel();
        setupTree();
        // Re-roots the tree at the node stored under COSModel's root key and selects it; editPanel
        // is still null here, so valueChanged ignores the selection event this fires.
        setTreeData( COSModel.getRootKey() );

        this.setLayout( new BorderLayout() );

        this.setBorder( BorderFactory.createTitledBorder( 
            BorderFactory.createEtchedBorder(), "Strategy"));

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Edit Properties", createEditPanel());
        tabbedPane.add("Test/Evaluate", createTestPanel());

        JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT,
            treePanel, tabbedPane );
        splitPane.setOneTouchExpandable( true );
        // Places the divider at the far end of the split, favouring the tree; the one-touch arrows
        // let the user bring the tabs back.
        splitPane.setDividerLocation(1.0);

        this.add( splitPane, BorderLayout.CENTER );
        // Listeners are added last, once the tree and both tabs exist; this also registers the
        // panel for COSModel change callbacks.
        addListeners();
    }
    
    private void addListeners() {
        // COSModel keeps this listener until close removes it.
        COSModel.addStrategyElementListener(this);

        newButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Nothing happens without a selected node, since every new element is placed
                // relative to it.
                if (selectedNode == null)
                    return;

                // Yields "Strategy", "Trigger Condition", "AND Action" or "THEN Action", or null
                // when the user cancels.
                String choice = (String) getNewElementType(selectedNode.getUserObject());
                if (choice == null)
                    return;

                DefaultMutableTreeNode newNode = null;

                // Notifications stay blocked until the new node is selected, so
                // strategyElementChanged does not react while the new elements are being linked
                // and keyed.
                setBlockNotifications(true);

                COSModel.dumpTreeToLog();
                // create new Strategy
                if (choice.equals( "Strategy" ) ) {
                    newNode = createNewStrategy( selectedNode );
                }
                // create new Trigger
                else if (choice.equals( "Trigger Condition" ) ) {
                    newNode = createNewTrigger( selectedNode );
                }
                // create new Action
                else if (choice.endsWith( "Action" )) {
                    // endsWith matches both "AND Action" and "THEN Action"; createNewAction reads
                    // the prefix to decide where the action goes.
                    newNode = createNewAction( selectedNode, choice );
                }

                // Selecting the new path fires valueChanged, which makes the new node selectedNode
                // and shows it in the edit tab.
                TreePath path = new TreePath( newNode.getPath() );
                ruleTree.scrollPathToVisible( path );
                ruleTree.expandPath( path );
                ruleTree.setSelectionPath( path );

                setBlockNotifications(false);

            }
        });

        deleteButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Nodes whose user object is not a strategy element, such as one holding a String,
                // are left alone.
                if (selectedNode != null && selectedNode.getUserObject() instanceof COStrategyElement) {
                    COSModel.removeNode(  (COStrategyElement) selectedNode.getUserObject() );
                    DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
                    // Removal itself is left to COSModel; the tree model is only told that the
                    // selected node changed, so the tree repaints it.
                    model.nodeChanged( selectedNode );
                }
            }
        });

        // Both button pairs share one action class each, set up by a flag or by a step of -1 for
        // the row above and +1 for the row below.
        groupButton.addActionListener( new GroupUngroupAction( true ) );
        ungroupButton.addActionListener( new GroupUngroupAction( false ) );
        moveUpButton.addActionListener( new UpDownAction( -1 ));
        moveDownButton.addActionListener( new UpDownAction( +1 ));

    }

    /*
     * Present dialog to user to choose what kind of object to create
     */
    public Object getNewElementType(Object parent) {
        // The choice strings must match the tests in the New button handler: "Trigger Condition"
        // exactly and the other two by their "Action" ending.
        Object[] choiceItems = {"Trigger Condition", "AND Action", "THEN Action" };
        Object[] possibleValues = {"Trigger Condition", "AND Action", "THEN Action" };
        Object selectedValue = possibleValues[0];

        // User is adding a new strategy, prompt to verify
        if (parent instanceof String) {
            // A node holding a String gets only a confirmation and, if accepted, a new strategy.
            int answer = JOptionPane.showConfirmDialog( this, "Create new strategy?", "New Strategy",
                JOptionPane.OK_CANCEL_OPTION  );
            if (answer == JOptionPane.OK_OPTION )
                return "Strategy";
            return null;
        }

        // Create the only possible object underneath a Strategy (a Trigger)
        if (parent instanceof COStrategy ) {
            // Under a strategy only a trigger is offered; cancelling returns null.
            int answer = JOptionPane.showConfirmDialog( this, "Create new trigger?", "New Trigger",
                JOptionPane.OK_CANCEL_OPTION  );
            if (answer == JOptionPane.OK_OPTION )
                return "Trigger Condition";
            return null;
        }

        // Create and present the dialog
        if (parent instanceof COSTrigger)
            choiceItems = possibleValues;
        // Returns the chosen item, or null if the dialog is closed or cancelled, which the caller
        // treats as doing nothing.
        selectedValue = JOptionPane.showInputDialog( this,
            "Choose element type:",
            "New Strategy Element",
            JOptionPane.INFORMATION_MESSAGE, null,
            choiceItems,
            choiceItems[0]
        );

        return selectedValue;
    }

    /**
     * Appends a new strategy as the last child of parentNode and gives it one empty trigger and
     * one empty THEN action, recording them as its first trigger and first action. For a parent
     * with two children, the strategy goes in at index 2 and the model is told of index 2; inside
     * it the trigger takes index 0 and the action index 1.
     */
    private DefaultMutableTreeNode createNewStrategy( DefaultMutableTreeNode parentNode ) {
        // A strategy has no parent element, so it is linked with a null parent, the IF conjunction
        // and zero indices.
        COStrategy s = new COStrategy();
        // add the "IF" strategy
        s.setLink(null, Conjunction.IF, 0, 0, 0);
        s.setKey( "username", System.currentTimeMillis() );
        s.setName( "{new}" );
        s.setStatusCode( State.PENDING );

        // COSModel creates and stores the tree node; the tree model is then told of an insertion
        // at the last index, the one just filled, so the JTree shows it.
        DefaultMutableTreeNode newNode = COSModel.insertNodeInto( s, parentNode, parentNode.getChildCount() );
        int []idxs = {parentNode.getChildCount() - 1};
        ((DefaultTreeModel)ruleTree.getModel() ).nodesWereInserted( parentNode, idxs );

        // add an (empty) trigger
        DefaultMutableTreeNode triggerNode = createNewTrigger( newNode );

        // add an (empty) "THEN" action
        DefaultMutableTreeNode actionNode = createNewAction( newNode, "THEN Action" );

        s.setFirstTrigger( (COSTrigger) triggerNode.getUserObject() );
        s.setFirstAction( (COSAction) actionNode.getUserObject() );
        COSModel.dumpTreeToLog();
        return newNode;
    }

    /**
     * Creates a trigger in the strategy above aboveNode and appends it as the last child of a
     * parent chosen by what aboveNode holds. Under a trigger whose own parent is not a trigger it
     * nests inside it with AND, while under a trigger whose parent is a trigger it becomes a
     * sibling with AND. Next to an action it becomes that action's sibling with ELSE, and under a
     * strategy it becomes a child with ELSE. Example: with strategy S holding trigger T selected,
     * the new trigger goes inside T at index 0 as AND.
     */
    private DefaultMutableTreeNode createNewTrigger( DefaultMutableTreeNode aboveNode ) {
    	DefaultMutableTreeNode node = aboveNode;
        // Climbs to the enclosing strategy; aboveNode must be a strategy or lie under one, or the
        // climb runs past the root.
        while ( !(node.getUserObject() instanceof COStrategy) )
            node = (DefaultMutableTreeNode) node.getParent();
        COStrategy parentStrategy = (COStrategy) node.getUserObject();

        COSTrigger t = new COSTrigger();
        t.setStrategy( parentStrategy );
        // IF is kept only when aboveNode holds none of the three element kinds.
        COStrategyElement.Conjunction conj = COStrategyElement.Conjunction.IF;

        DefaultMutableTreeNode abovesParent = (DefaultMutableTreeNode) aboveNode.getParent();
        DefaultMutableTreeNode parentNode = aboveNode;
        int childIndex = 0;
        if ( aboveNode.getUserObject() instanceof COSTrigger ) {
            if ( abovesParent.getUserObject() instanceof COSTrigger )
                parentNode = abovesParent;
            conj = Conjunction.AND;

        } else if ( aboveNode.getUserObject() instanceof COSAction ) {
            conj = Conjunction.ELSE;
            parentNode = abovesParent;
        } else if ( aboveNode.getUserObject() instanceof COStrategy ) {
            conj = Conjunction.ELSE;
        }

        // append the item after the parent's existing children
        childIndex = parentNode.getChildCount();

        // The index is read once the parent is settled, so the link, the insertion and the model
        // event all name the same new last slot.
        t.setLink( (COStrategyElement) parentNode.getUserObject(), conj, childIndex, 0, 0);
        // The key is set only after setLink, and moveNode calls setKey again whenever an element's
        // position changes.
        t.setKey();

        DefaultMutableTreeNode newNode = COSModel.insertNodeInto( t, parentNode, childIndex );
        COSModel.dumpTreeToLog();
        int []idxs = {parentNode.getChildCount() - 1};
        ((DefaultTreeModel)ruleTree.getModel() ).nodesWereInserted( parentNode, idxs );
        return newNode;
    }

    /**
     * Creates an action in the strategy above aboveNode. A THEN action is appended as a child of
     * aboveNode; any other link type makes an AND action appended after aboveNode's siblings.
     * Example: with a trigger holding two children selected, THEN puts the action inside it at
     * index 2, while AND puts it last under the trigger's parent.
     */
    private DefaultMutableTreeNode createNewAction( DefaultMutableTreeNode aboveNode, String linkType ) {
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aboveNode.getParent();
        Conjunction conj = Conjunction.AND;
        if ( linkType.startsWith("THEN")) {
            parentNode = aboveNode;
            conj = Conjunction.THEN;
        }

        DefaultMutableTreeNode node = aboveNode;
        // Same climb as in createNewTrigger; aboveNode must be a strategy or lie under one.
        while ( !(node.getUserObject() instanceof COStrategy) )
            node = (DefaultMutableTreeNode) node.getParent();
        COStrategy parentStrategy = (COStrategy) node.getUserObject();

        COSAction a = new COSAction();
        a.setStrategy( parentStrategy );
        // The link index equals the parent's current child count, which is where insertNodeInto
        // places the action next.
        a.setLink( (COStrategyElement) parentNode.getUserObject(), conj, 
            parentNode.getChildCount(), 0, 0);
        a.setKey();

        // append the item at the end of all children
        DefaultMutableTreeNode newNode = COSModel.insertNodeInto( a, parentNode, parentNode.getChildCount() );
        COSModel.dumpTreeToLog();
        int []idxs = {parentNode.getChildCount() - 1};
        ((DefaultTreeModel)ruleTree.getModel() ).nodesWereInserted( parentNode, idxs );
        return newNode;
    }

    /**
     * Moves the selected element one visible row up or down by swapping user objects with the node
     * on that row; the tree's shape is not changed, so the neighbouring row may be a parent, a
     * child or a sibling.
     */
    class UpDownAction implements ActionListener {
        int direction = 1;
        public UpDownAction( int direction ) {
            this.direction = direction;
        }
        public void actionPerformed(ActionEvent evt) {
            // Assumes selectedNode is set; rows count only visible nodes, and getPathForRow
            // returns null past either end.
            int row = ruleTree.getRowForPath( new TreePath( selectedNode.getPath() ) );
            DefaultMutableTreeNode btm = selectedNode;
            TreePath path = ruleTree.getPathForRow( row + direction );
            // no row above the first or below the last
            if ( path == null )
                return;
            DefaultMutableTreeNode top = (DefaultMutableTreeNode) path.getLastPathComponent();

            Object a = top.getUserObject();
            Object b = btm.getUserObject();
            top.setUserObject( b );
            btm.setUserObject( a );
            // COSModel's node map is re-pointed so each element key leads to the tree node that
            // now holds it; otherwise later lookups by key would refresh or edit the wrong node.
            if ( b instanceof COStrategyElement )
                COSModel.getNodes().put( ((COStrategyElement)b).getKey(), top );
            if ( a instanceof COStrategyElement )
                COSModel.getNodes().put( ((COStrategyElement)a).getKey(), btm );
            DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
            model.nodeChanged( top );
            model.nodeChanged( btm );

            // The selection follows the moved element to its new row, which makes it selectedNode
            // again through valueChanged.
            path = new TreePath( top.getPath() );
            ruleTree.scrollPathToVisible( path );
            ruleTree.setSelectionPath( path );
        }
    }

    /**
     * Adds or removes one bracket around the selected rows by raising or lowering the open-group
     * count of the first selected element and the close-group count of the last. Example: Group
     * with rows 3 to 5 selected gives row 3 one more open group and row 5 one more close group,
     * then nests row 5's node under row 3's at index 0.
     */
    class GroupUngroupAction implements ActionListener {
        boolean isGroup;
        public GroupUngroupAction( boolean isGroup ) { this.isGroup = isGroup; }

        public void actionPerformed(ActionEvent evt) {

            // The selection mode is contiguous, so the smallest and largest rows bound one run of
            // rows; the starting minimum is a sentinel above any real row number.
            int []selectedRows = ruleTree.getSelectionRows();
            DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();

            int min = 10000000;
            int max = 0;

            for (int k=0; k<selectedRows.length; k++) {
                TreePath p = ruleTree.getPathForRow( selectedRows[k] );
                int row = ruleTree.getRowForPath( p );
                if ( row < min ) min = row;
                if ( row > max ) max = row;
            }

            TreePath path = ruleTree.getPathForRow( min );
            DefaultMutableTreeNode first = (DefaultMutableTreeNode) path.getLastPathComponent();

            // The first and last rows must hold strategy elements; valueChanged enables these
            // buttons only when they do.
            COStrategyElement se = (COStrategyElement) first.getUserObject();
            eventLog.debug("isGroup: " + isGroup + ", first: " + se.toString() );

            if ( isGroup )
                se.setOpenGroupCount( se.getOpenGroupCount() + 1 );
            else
                se.setOpenGroupCount( se.getOpenGroupCount() - 1 );

            model.nodeChanged( first );

            // find the last row

            path = ruleTree.getPathForRow( max );
            DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();

            se = (COStrategyElement) last.getUserObject();
            eventLog.debug("isGroup: " + isGroup + ", last: " + se.toString() );
            if ( isGroup )
                se.setCloseGroupCount( se.getCloseGroupCount() + 1 );
            else
                se.setCloseGroupCount( se.getCloseGroupCount() - 1 );

            // Only grouping moves a node; ungrouping changes the counts and leaves the tree's
            // shape as it is.
            model.nodeChanged( last );

            // grouping nests the last node under the first
            if ( isGroup )
                moveNode(last, first, 0 );

        }
    }

    /**
     * Moves a trigger or action node to newParent at newIndex, then resets the child number and
     * key of every element in the enclosing strategy and files each again in COSModel's maps.
     * Nodes holding anything else are ignored.
     */
    private void moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode newParent, int newIndex ) {
        try {
            if ( node.getUserObject() instanceof COSTrigger
            || node.getUserObject() instanceof COSAction ) {

                // get old parent and old index
                DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) node.getParent();
                int oldIndex = oldParent.getIndex( node );

                eventLog.debug("Moving " +node.getUserObject().toString()
                + "\r\n from: " +oldParent.getUserObject().toString()
                + " idx: " + oldIndex
                + "\r\n to " +newParent.getUserObject().toString()
                + " idx: " + newIndex );

                DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
                // These DefaultTreeModel calls both move the node and fire the removal and
                // insertion events the JTree needs.
                model.removeNodeFromParent( node );
                model.insertNodeInto( node, newParent, newIndex );

                TreePath path = new TreePath( node.getPath() );
                ruleTree.scrollPathToVisible( path );
                ruleTree.setSelectionPath( path );

                while ( !(node.getUserObject() instanceof COStrategy) )
                    node = (DefaultMutableTreeNode) node.getParent();

                // re-key every element of the strategy after the move
                Enumeration e = node.breadthFirstEnumeration();
                // The climb above reaches the strategy node, so the breadth-first walk renumbers
                // the strategy itself first and then each level below it.
                while ( e.hasMoreElements() ) {
                    node = (DefaultMutableTreeNode) e.nextElement();
                    COStrategyElement se = (COStrategyElement) node.getUserObject();
                    // update a strategy element
                    se.setChildNum( node.getParent().getIndex( node ) );
                    // The child number was just reset to the node's index among its siblings after
                    // the move.
                    String oldKey = se.getKey();
                    // Old entries are removed before setKey, while getKey still returns the old
                    // key; doing it afterwards would leave stale entries under the old keys.
                    COSModel.getNodes().remove( se.getKey() );

                    if ( se instanceof COSTrigger) {
                        COSModel.getTriggers().remove( se.getKey() );
                        ((COSTrigger)se).setKey();
                        COSModel.getTriggers().put( se.getKey(), (COSTrigger)se);
                    } else if ( se instanceof COSAction ) {
                        COSModel.getActions().remove( se.getKey() );
                        ((COSAction)se).setKey();
                        ((COSAction)se).putStrategyNameInMessages( ((COSAction)se).getStrategy().getKey() );
                        // Actions also get the strategy's key written into their messages before
                        // being stored under the new key.
                        COSModel.getActions().put( se.getKey(), (COSAction)se);
                    }
                    COSModel.getNodes().put( se.getKey(), node );
                    model.nodeChanged( node );
                    eventLog.debug("repaired/moved: " + oldKey +" to: " + se.getKey() );
                }

            }
        } catch (RuntimeException e ) {
            // Any RuntimeException ends the move with only a log entry, leaving in place whatever
            // steps already ran.
            eventLog.debug("Error moving node, ex=" + e.toString() );
        }
    }
    
    /**
     * Walks up the container chain to the nearest JFrame, or returns null when the panel is not
     * inside one.
     */
    public JFrame getFrame() {
        Component c = getParent();
        while (c != null && !(c instanceof JFrame))
            c = c.getParent();
        if(c == null) return null;
        return (JFrame)c;
    }
    /**
     * Same walk for a JDialog; close relies on it, so the panel must sit in a dialog, as
     * showAsDialog arranges.
     */
    public JDialog getDialog() {
        Component c = getParent();
        while (c != null && !(c instanceof JDialog))
            c = c.getParent();
        if(c == null) return null;
        return (JDialog)c;
    }

    /**
     * Re-roots the tree at the node COSModel stores under the strategy's name; when there is none,
     * the tree is left as it was but root becomes null.
     */
    public void setStrategy(COStrategy s) {
        eventLog.debug("setting strategy to: " + s.getName() );
        root = setTreeData( s.getName() );
    }

    /**
     * Used by the New button around element creation; callers must turn it off again or change
     * events stay ignored.
     */
    public void setBlockNotifications( boolean b ) {
        isBlockNotifications = b;
    }

    /**
     * Called by COSModel when an element changes; looks up its tree node by key and tells the tree
     * model to repaint it, logging and ignoring any RuntimeException.
     */
    public void strategyElementChanged( COStrategyElement se ) {
        if ( !isBlockNotifications )
        try {
            eventLog.debug("object changed: " + se );
            DefaultMutableTreeNode node = COSModel.getNode( se.getKey() );
            DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
            model.nodeChanged( node );
        } catch (RuntimeException e ) {
            eventLog.debug("Error on element change, ex: " + e.getMessage());
        }
    }

    /**
     * Creates ruleTree inside a scroll pane with the button column to its right; Group and Ungroup
     * start disabled until valueChanged finds a selection they can act on.
     */
    public JPanel createRuleTreePanel() {
        JPanel p = new JPanel( new BorderLayout() );
        ruleTree = new JTree();
        JScrollPane rulePane = new JScrollPane( ruleTree );
        rulePane.setPreferredSize( new Dimension(500, 150) );
        Box buttonPanel = new Box( BoxLayout.Y_AXIS );

        buttonPanel.add( Box.createVerticalGlue() );
        // The horizontal strut keeps the vertical button column at least 20 pixels wide.
        buttonPanel.add( Box.createHorizontalStrut( 20 ) );
        buttonPanel.add( Box.createVerticalStrut( 20 ) );
        buttonPanel.add( newButton );
        buttonPanel.add( Box.createVerticalStrut( 10 ) );
        buttonPanel.add( new JSeparator() );
        buttonPanel.add( Box.createVerticalStrut( 10 ) );

        buttonPanel.add( groupButton );
        buttonPanel.add( ungroupButton );
        buttonPanel.add( moveUpButton );
        buttonPanel.add( moveDownButton );
        buttonPanel.add( deleteButton );

        buttonPanel.add( Box.createVerticalStrut( 20 ) );
        buttonPanel.add( Box.createVerticalGlue() );

        groupButton.setEnabled( false );
        ungroupButton.setEnabled( false );
        p.add( rulePane, BorderLayout.CENTER );
        p.add( buttonPanel, BorderLayout.EAST );
        return p;
    }

    /**
     * Assigns editPanel; until this runs, valueChanged ignores selection changes.
     */
    public JPanel createEditPanel() {
        editPanel = new COSElementEditPanel( this );
        return editPanel;
    }

    /**
     * Assigns testPanel, which nodeChanged feeds with trigger data.
     */
    public JPanel createTestPanel() {
        testPanel = new TriggerTestPanel2( this );
        return testPanel;
    }

    /**
     * Sets up selection, rendering and an initial model rooted at COSModel's root node. Contiguous
     * selection lets the group actions treat the selected rows as one run, and the leaf icon is
     * used for open and closed nodes too, so every node shows the same icon.
     */
    private void setupTree() {
        ruleTree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
        //Listen for when the selection changes.
        ruleTree.addTreeSelectionListener(this);
        ruleTree.setRootVisible( false );

        // Set icons
        RuleTreeCellRenderer2 renderer = new RuleTreeCellRenderer2();
        renderer.setOpenIcon( renderer.getLeafIcon() );
        renderer.setClosedIcon( renderer.getLeafIcon() );
        ruleTree.setCellRenderer(renderer);

        root = COSModel.getNode( COSModel.getRootKey() );

        DefaultTreeModel model = new DefaultTreeModel( root );
        ruleTree.setModel(model);
        ruleTree.setRootVisible( false );
    }

    /*
     * Set the Tree Data
     */
    public DefaultMutableTreeNode setTreeData( String strategyName  ) {

        // Replaces the tree model with one rooted at the node COSModel stores under strategyName,
        // expands all of it, selects the root and returns it; with no such node it returns null
        // and changes nothing.
        eventLog.debug("settingTree root to: " + strategyName );

        DefaultMutableTreeNode rootNode = COSModel.getNode( strategyName );
        if ( rootNode == null ) return null;

        ruleTree.setRootVisible( true );

        DefaultTreeModel model = new DefaultTreeModel( rootNode );
        ruleTree.setModel(model);

        // make every node visible
        Enumeration e = rootNode.breadthFirstEnumeration();
        while ( e.hasMoreElements() ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            TreePath path = new TreePath( node.getPath() );
            // scrollPathToVisible expands the node's ancestors, so visiting every node leaves the
            // whole tree expanded.
            ruleTree.scrollPathToVisible( path );
        }
        ruleTree.setSelectionPath( new TreePath( rootNode.getPath() ) );
        // Set directly because valueChanged ignores the selection event while editPanel is still
        // null during construction.
        selectedNode = rootNode;
        return rootNode;
    }

    /**
     * Runs on each selection change: Group is enabled when more than one row is selected and all
     * are triggers or all are actions, Ungroup when the first selected element has an open group
     * and the last a close group, and the lead selection goes to the edit tab. Example: two
     * selected triggers whose first has open count 1 and whose second has close count 1 enable
     * both buttons.
     */
    public void valueChanged(TreeSelectionEvent e) {
        int[] selectedRows = ruleTree.getSelectionRows();
        // getSelectionRows may give null when nothing is selected, depending on the selection
        // model; then nothing is updated.
        if ( editPanel == null || selectedRows == null )
            return;

        boolean isGroup = false;
        boolean isUngroup = false;

        if ( selectedRows != null && selectedRows.length > 1 ) {
            isGroup = true;      // for grouping, we aim for ALL elements to be the same type
            TreePath path = ruleTree.getPathForRow( selectedRows[0] );
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            // The first row decides the kind; a first row that is neither trigger nor action
            // counts as triggers and so turns Group off.
            boolean isTriggers = true;
            if ( node.getUserObject() instanceof COSAction )
                isTriggers = false;
            for (int i=0; i<selectedRows.length; i++) {
                path = ruleTree.getPathForRow( selectedRows[i] );
                node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if ( isTriggers && !(node.getUserObject() instanceof COSTrigger ) )
                    isGroup = false;
                if ( !isTriggers && !(node.getUserObject() instanceof COSAction ) )
                    isGroup = false;
            }

            path = ruleTree.getPathForRow( selectedRows[0] );
            node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object first = node.getUserObject();

        	path = ruleTree.getPathForRow( selectedRows[ selectedRows.length - 1 ] );
            node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object last = node.getUserObject();

        	if ( first instanceof COStrategyElement && last instanceof COStrategyElement
        	    && ((COStrategyElement)first).getOpenGroupCount() > 0
        	    && ((COStrategyElement)last).getCloseGroupCount() > 0 )
        		isUngroup = true;

        }
        groupButton.setEnabled( isGroup );
        ungroupButton.setEnabled( isUngroup );

        // The lead selection, not the first row, becomes selectedNode and goes to the editor.
        selectedNode = (DefaultMutableTreeNode)
                ruleTree.getLastSelectedPathComponent();
        Object nodeObject = selectedNode.getUserObject();

        // put up the appropriate editor
        editPanel.setObject( nodeObject );
    }
    
    /**
     * Repaints the node and loads its user object into the edit tab again.
     */
    public void nodeChanged(DefaultMutableTreeNode node) {
        DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
        model.nodeChanged( node );
        editPanel.setObject( node.getUserObject() );
    }

    /**
     * Looks up the node through COSModel; for a trigger it also passes the first symbol and data
     * element to the test tab.
     */
    public void nodeChanged( COStrategyElement se ) {
        nodeChanged( COSModel.getNode( se ) );
        if (se instanceof COSTrigger ) {
            COSTrigger t = (COSTrigger) se;
            testPanel.update( t.getSymbol1(), t.getDataElement1() );
        }
    }

    /**
     * Opens the builder in a new modeless dialog and returns the panel. DO_NOTHING_ON_CLOSE leaves
     * closing to the window listener, whose close call unregisters from COSModel and disposes the
     * dialog. The listener can be added after setVisible because a non-modal dialog returns from
     * it at once.
     */
    public static COStrategyBuilderPanelV2 showAsDialog() {
        JDialog dlg = new JDialog();
        
        COStrategyBuilderPanelV2 p = new COStrategyBuilderPanelV2();
        dlg.getContentPane().add(p);
        
        dlg.pack();
        dlg.setLocation( 200, 200 );
        dlg.setVisible(true);
        dlg.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        
        class StrategyBuilderWindowAdapter extends WindowAdapter {
            
            COStrategyBuilderPanelV2 p;
            public StrategyBuilderWindowAdapter( COStrategyBuilderPanelV2 p ) {
                this.p = p; 
            }
            public void windowClosing(WindowEvent evt) {
                p.close();
                eventLog.debug("window closed");
            }
        }
        dlg.addWindowListener( new StrategyBuilderWindowAdapter(p) );
        return p;
    }

    /**
     * Stops COSModel callbacks and disposes the enclosing dialog; getDialog must find one.
     */
    public void close() {
        COSModel.removeStrategyElementListener(this);
        this.getDialog().dispose();
        return;
    }

    /**
     * Runs the builder on its own in a frame: sets the system look and feel, initialises COSModel
     * as SERVER, loads a sample XML file and shows the panel.
     */
    public static void main(String args[]) {
        try {
            // Each look-and-feel failure only prints a stack trace, and the default look and feel
            // stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        JFrame f = new JFrame();

        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setFont(new Font("Lucida", Font.PLAIN, 9));
        f.setTitle( "Strategy Builder Prototype (v2)" );

        COSModel.init( Type.SERVER );
        // A fixed sample file name.
        String fileName = "\\COSBuilderSample.xml";
        try {
            File file = new File( fileName );
            COSModel.loadAsXML( file );

        } catch (Exception ex) {
            // A load failure is logged and the frame still opens with whatever COSModel holds
            // after init.
            String errorMsg = "Unable to load file: " + fileName + "\r\n" + ex.getMessage();
            eventLog.debug(errorMsg, ex );
        }

        // The panel is built after loading because its constructor reads the root node from
        // COSModel.
        f.getContentPane().add( new COStrategyBuilderPanelV2() );

        f.pack();
        f.setLocation(200, 100);
        f.setVisible(true);
    }

}
