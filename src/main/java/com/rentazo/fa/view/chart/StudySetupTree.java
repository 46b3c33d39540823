/*
 * Builds one study tree per chart symbol slot, each with four pane nodes, and shows one tree at a
 * time through a CardLayout; currentStudyTree follows the visible card. Studies are loaded from
 * chartOptions as one array per pane and cloned into the pane nodes; getStudyCollectionDataList
 * reads them back in the same shape and drops trailing empty panes. Studies move by drag and drop:
 * the panel is the drag source for every tree, StudyTransferHandler inserts a clone at the drop
 * point, and dragDropEnd removes the original after a successful move. The static draggedNode and
 * the removeDragged flag link the drop handler to dragDropEnd. An EmptyStudyNode placeholder keeps
 * each pane that has no studies visible as a drop target.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.ChartPaneStudies;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.resources.lang.StudySetupTreeBundle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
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
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The study setup tree represents the studies selected by the user for
 * each panel and each symbol.
 */

public class StudySetupTree extends JPanel implements DragGestureListener,
													DragSourceListener {
	/**
	 * getString throws for a missing key, and because these constants are static, that failure
	 * happens while the class is being initialised.
	 */
	private static ResourceBundle resource =
		ResourceBundle.getBundle(
			StudySetupTreeBundle.class.getName());
	
	protected static final String TITLE_STRING = 
		resource.getString(
			"SST_Title");
	protected static final String EMPTY_STRING = 
		resource.getString(
			"SST_EmptyString");
	protected static final String PANE_STRING = 
		resource.getString(
			"SST_PaneString"); 
	/**
	 * Used as a String.format pattern, with MAX_NUM_STUDIES as its only argument.
	 */
	protected static final String TOO_MANY_STUDIES = 
		resource.getString(
			"SST_TooManyStudies");
	protected static final String HELP_STRING = 
		resource.getString(
			"SST_Help");

	/**
	 * Card names are this prefix plus the symbol index, such as "TreePanel0", so addComponents and
	 * showTree must build them the same way.
	 */
	protected static final String TREE_PANEL = "TreePanel"; 
	protected static final int MAX_NUM_PANES = 4;
	/**
	 * Counts every child of a pane, placeholder included; a full pane still accepts a study
	 * dragged from inside itself.
	 */
	protected static final int MAX_NUM_STUDIES = 6;
	
	/**
	 * Index i in both arrays is the same symbol; setupTreeNode fills the roots and addComponents
	 * then builds a tree on each.
	 */
	protected JTree[] studyTreeArray = new JTree[MultiChartView.getMaxNumSymbols()];
	protected DefaultMutableTreeNode[] mainTreeNodeArray = new DefaultMutableTreeNode[MultiChartView.getMaxNumSymbols()];
	/**
	 * Every drop, selection and model edit below acts on this tree, so it must only change through
	 * showTree.
	 */
	protected JTree currentStudyTree;
	protected CardLayout cardLayout = new CardLayout();
	protected JPanel mainTreePanel = new JPanel(cardLayout);
	protected ChartOptions chartOptions;
	private DragSource dragSource;
	/**
	 * Static, so it is shared by all instances; drop uses it to find the source pane.
	 */
	private static DefaultMutableTreeNode draggedNode;
	private DefaultMutableTreeNode draggedNodeParent;
	
	/**
	 * The roots must exist before the trees are built on them, and the trees must exist before
	 * drag recognizers are attached.
	 */
	public StudySetupTree(ChartOptions theChartOptions) {
		this.chartOptions = theChartOptions;

		setupTreeNode();
		addComponents();
		initDND();
	}
	
	/**
	 * Must run after addComponents, because the array slots are null until then.
	 */
	protected void initDND() {
		dragSource = new DragSource();
		for (int i=0; i < studyTreeArray.length; i++) {
			dragSource.createDefaultDragGestureRecognizer(studyTreeArray[i],
														  DnDConstants.ACTION_COPY_OR_MOVE,
														  this);
		}
	}
	
	protected void addComponents() {
		Font font = LAFSettings.getDialogFont(); 
		for (int i=0; i < studyTreeArray.length; i++) {
			studyTreeArray[i] = new JTree(mainTreeNodeArray[i]);
			studyTreeArray[i].setFont(font);
			NSwingUtils.initRowHeight(studyTreeArray[i], font);
			// The cast depends on JTree's default renderer being a DefaultTreeCellRenderer;
			// clearing the icons leaves text only.
			DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)studyTreeArray[i].getCellRenderer();
			cellRenderer.setClosedIcon(null);
			cellRenderer.setOpenIcon(null);
			cellRenderer.setLeafIcon(null);
			studyTreeArray[i].setShowsRootHandles(true);
			StudyTransferHandler studyTransferHandler = new StudyTransferHandler();
			// Each tree gets its own handler, but the handler reads and edits currentStudyTree,
			// not the tree it is attached to.
			studyTreeArray[i].setDropTarget(new DropTarget(studyTreeArray[i], studyTransferHandler));
			studyTreeArray[i].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// The root is still visible here, so rows 1 to 4 are the panes; expanding from the
			// bottom up keeps the row numbers of the panes above unchanged as child rows are
			// inserted.
			for (int j=MAX_NUM_PANES; j > 0; j--) {
				TreePath treePath = studyTreeArray[i].getPathForRow(j);
				studyTreeArray[i].expandPath(treePath);
			}
			JScrollPane scrollPane = new JScrollPane(studyTreeArray[i]);
			studyTreeArray[i].setRootVisible(false);
			JPanel treePanel = new JPanel(new BorderLayout());
			treePanel.add(scrollPane, BorderLayout.CENTER);
			Dimension prefSize = scrollPane.getPreferredSize();
			prefSize.width = 230;
			scrollPane.setPreferredSize(prefSize);
    		mainTreePanel.add(treePanel, TREE_PANEL + i);
		}

    	// Also sets currentStudyTree before any drag or drop can read it.
    	showTree(0);
    	
    	setLayout(new BorderLayout());
    	JLabel title = new JLabel(TITLE_STRING);
		// Every font passed to this area is shrunk by ScaleUtil.deriveSize(1) points, so the help
		// text is drawn smaller than the font it is given.
		JTextArea helpText = new JTextArea(HELP_STRING)
								{
									public void setFont(Font font)
									{
										int size = font.getSize() - ScaleUtil.deriveSize(1);
										Font helpFont = font.deriveFont((float) size);
										super.setFont(helpFont);
									}
								};
		helpText.setBackground(title.getBackground());
		helpText.setWrapStyleWord(true);
		helpText.setEditable(false);
		helpText.setLineWrap(true);
    	add(title, BorderLayout.NORTH);
    	add(mainTreePanel, BorderLayout.CENTER);
    	add(helpText, BorderLayout.SOUTH);
    	setBorder(new EmptyBorder(10, 10, 10, 10));
	}
	
	/**
	 * No bounds check: CardLayout ignores an unknown card name, but the array access then throws.
	 */
	public void showTree(int index) {
		cardLayout.show(mainTreePanel, TREE_PANEL + index);
		currentStudyTree = studyTreeArray[index];
	}
	
	/**
	 * Registers the listener on every tree instead of on the panel itself, so clicks on the trees
	 * reach it.
	 */
	public synchronized void addMouseListener(MouseListener ml) {
		for (int i=0; i < studyTreeArray.length; i++) {
			studyTreeArray[i].addMouseListener(ml);
		}
	}
	
	protected void addTreeSelectionListener(TreeSelectionListener l) {
		for (int i=0; i < studyTreeArray.length; i++) {
			studyTreeArray[i].addTreeSelectionListener(l);
		}
	}
	
	protected void setupTreeNode() {
		for (int j=0; j < mainTreeNodeArray.length; j++) {
			mainTreeNodeArray[j] = new DefaultMutableTreeNode();
			for (int i=1; i <= MAX_NUM_PANES; i++) {
				ChartPaneStudies pane = new ChartPaneStudies(PANE_STRING + i);
				mainTreeNodeArray[j].add(pane);
				pane.add(new EmptyStudyNode());
			}
		}

		// Loading needs the pane nodes created above.
		setStudyCollectionDataVector();
	}
	
	/**
	 * Inserting through the model rather than node.add notifies the tree so it repaints; expanding
	 * the pane then makes the placeholder visible.
	 */
	protected void addEmptyNode(DefaultMutableTreeNode treeNode) {
		DefaultTreeModel model = (DefaultTreeModel)currentStudyTree.getModel();
		model.insertNodeInto(new EmptyStudyNode(), treeNode, 0);
		TreeNode[] nodes = model.getPathToRoot(treeNode);
		TreePath path = new TreePath(nodes);
		currentStudyTree.expandPath(path);
	}
	
	/**
	 * Removal goes through the model so the visible tree updates.
	 */
	protected void removeEmptyNode(DefaultMutableTreeNode treeNode) {
		DefaultTreeModel model = (DefaultTreeModel)currentStudyTree.getModel();
		Enumeration<?> enumeration = treeNode.children();
		while (enumeration.hasMoreElements()) {
			Object nextChild = enumeration.nextElement();
			if (nextChild instanceof EmptyStudyNode) {
				model.removeNodeFromParent((EmptyStudyNode)nextChild);
			}
		}
	}
	
	/**
	 * Returns null when nothing is selected or when the selection is a pane or a placeholder.
	 */
	protected StudyInfoData getSelectedStudy() {
		StudyInfoData selectedStudy = null;
		TreePath path = currentStudyTree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
												path.getLastPathComponent();
			if (treeNode instanceof StudyInfoData) {
				selectedStudy = (StudyInfoData)treeNode;
			}
		}
		return selectedStudy;		
	}
	
	class StudyTransferHandler extends TransferHandler implements DropTargetListener {

		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return canAccept(transferFlavors);
		}

		public boolean canAccept(DataFlavor[] flavor) {
			return Arrays.asList(flavor).contains(StudyTransferableNode.STUDY_FLAVOR);
		}

		public void dragEnter(DropTargetDragEvent e) {
		}

		/**
		 * Selects the row under the cursor as feedback; over empty space the path is null and the
		 * selection is cleared.
		 */
		public void dragOver(DropTargetDragEvent e) {
			TreePath pathTarget = findPath(e);
			currentStudyTree.setSelectionPath(pathTarget);
		}

		protected TreePath findPath(DropTargetDragEvent e) {
			Point pt = e.getLocation();
			return currentStudyTree.getPathForLocation(pt.x, pt.y);
		}

		public void dragExit(DropTargetEvent e) {
		}

		/**
		 * A drop on a pane inserts at index 1, just after its first child, which is always
		 * present; a drop on a study at index k inserts at k+1, so a drop on the second study
		 * (index 1) lands at index 2.
		 */
		public void drop(DropTargetDropEvent e) {
			DataFlavor[] flavors = e.getCurrentDataFlavors();
			if (canAccept(flavors)) {
				Transferable transferable = e.getTransferable();
				if (transferable != null) {
					try {
						Object data = transferable.getTransferData(StudyTransferableNode.STUDY_FLAVOR);
						// The point where the drop occured.
						Point pt = e.getLocation();
						TreePath pathTarget = currentStudyTree.getPathForLocation(pt.x, pt.y);
						if (pathTarget != null) {
							Object pathComponent = pathTarget.getLastPathComponent();
							ChartPaneStudies pane = null;
							int index = 0;
							if (pathComponent instanceof ChartPaneStudies) {
								pane = (ChartPaneStudies)pathComponent;
							} else {
								pane = (ChartPaneStudies)
									((DefaultMutableTreeNode)pathComponent).getParent();
								index = pane.getIndex((DefaultMutableTreeNode)pathComponent);
							}
							if (pane != null) {
								int numberOfStudies = pane.getChildCount();
								TreeNode parentNode = null;
								if (draggedNode != null) {
									parentNode = draggedNode.getParent();
									System.out.println(parentNode);
								}
								if ((numberOfStudies >= MAX_NUM_STUDIES)
									&& (parentNode != pane))
								{
									String message = String.format(TOO_MANY_STUDIES,
																   MAX_NUM_STUDIES);
									JOptionPane.showMessageDialog(
										StudySetupTree.this,
										message);
									// Nothing was inserted, so this stops dragDropEnd from
									// deleting the source.
									removeDragged = false;
								} else {
									// A clone is inserted, not the dragged node, which is still in
									// its source pane until dragDropEnd.
									StudyInfoData clonedData = (StudyInfoData)((StudyInfoData)data).clone();
									DefaultTreeModel model = (DefaultTreeModel)currentStudyTree.getModel();
									model.insertNodeInto(clonedData, pane, index+1);
									currentStudyTree.expandPath(pathTarget);
									removeEmptyNode(pane);
								}
							}
						}
						// The drop is reported as successful whenever it lands on a row, even
						// after a refusal; only removeDragged keeps the source.
						e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
						e.dropComplete(pathTarget != null);
					} catch (UnsupportedFlavorException ee) {
						ee.printStackTrace();
					} catch (IOException es) {
						es.printStackTrace();
					}
				}
			}
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}
	}
	
    // Our drag image
    private static BufferedImage image = null;
 
    // The action we will perform in this drag
    private int dragAction;
    
    /**
     * Set at each drag start and cleared by a refused drop; dragDropEnd removes the source only
     * while it is true.
     */
    private boolean removeDragged = true;
 
    // This method is called when the drag gesture has enough info
    // so that we can differentiate drag from click.
    public final void dragGestureRecognized(DragGestureEvent dge) {
 
        // The selected path is the one being dragged.
    	TreePath path = currentStudyTree.getSelectionPath();
        // Can only drag non-null paths!!
        if (path != null) {
    		// The dragged node is the current selection, not the node under the gesture point.
    		draggedNode = (DefaultMutableTreeNode)
                    path.getLastPathComponent();
    		draggedNodeParent =
    			(DefaultMutableTreeNode)draggedNode.getParent();
    		
    		
            dragAction = dge.getDragAction();
        
            // The copy cursor is used unless the action is exactly ACTION_MOVE.
            Cursor dragCursor = DragSource.DefaultCopyDrop;       
            switch (dragAction)
            {
            	case DnDConstants.ACTION_MOVE: 
            		dragCursor = DragSource.DefaultMoveDrop;
            		break;
            }
            
        
            // Panes always hold a child, so they are never leaves; this limits dragging to real
            // studies.
            if (draggedNode.isLeaf() && !(draggedNode instanceof EmptyStudyNode)) {
                // Begin the drag
            	removeDragged = true;
                dragSource.startDrag(dge,
                                     dragCursor,
                                     image,
                                     new Point(0, 0), 
                                     new StudyTransferableNode(draggedNode),
                                     this);
            }
        }  // end of if (path != null)
    }
 
    public void dragEnter(DragSourceDragEvent dsde) {
    	
    }
 
    public void dragOver(DragSourceDragEvent dsde) {
    }
 
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }
 
    public void dragExit(DragSourceEvent dse) {
    }
 
    // On a move, remove the original node and put an empty node back
    // if its pane has no studies left.
    public void dragDropEnd(DragSourceDropEvent dsde) {
    	// The child count is read before removal. A count of 1 means the pane held only this study
    	// and now gets a placeholder; a count of 3 leaves 2 studies and no placeholder.
    	if (removeDragged && dsde.getDropSuccess()) {
	        if ((draggedNode != null) &&
	            (dragAction == DnDConstants.ACTION_MOVE))
	        {
	        	DefaultTreeModel model = (DefaultTreeModel)currentStudyTree.getModel();
	        	TreeNode parentNode = draggedNode.getParent();
	        	int childCount = parentNode.getChildCount();
	        	model.removeNodeFromParent(draggedNode);
	        	if (childCount <= 1) {
	        		addEmptyNode((DefaultMutableTreeNode)parentNode);
	        	}
	        }
    	}
    }
 
    /**
     * List entry j is pane j, and its array slot i is symbol i. For example, slot 2 of the second
     * entry fills pane 2 of the third symbol's tree. There can be no more entries than
     * MAX_NUM_PANES and no more slots than symbols, or the lookups throw.
     */
    protected void setStudyCollectionDataVector() {
    	List<StudyCollectionData[]> studyVector = chartOptions.getStudyCollectionData();
    	Iterator<StudyCollectionData[]> iterator =
    		studyVector.iterator();
    	int j = 0;
    	while (iterator.hasNext()) {
    		StudyCollectionData[] chartStudyCollectionData = iterator.next();
	    	for (int i=0; i < chartStudyCollectionData.length; i++) {
	    		ChartPaneStudies childNode =
	    			(ChartPaneStudies)mainTreeNodeArray[i].getChildAt(j);
	    		Enumeration<?> inStudyEnum =
	    			chartStudyCollectionData[i].elements();
	    		while (inStudyEnum.hasMoreElements()) {
	    			StudyInfoData studyInfoData =
	    				(StudyInfoData)inStudyEnum.nextElement();
					StudyInfoData clonedStudyInfoData = (StudyInfoData)studyInfoData.clone();
					childNode.add(clonedStudyInfoData);
					childNode.removeEmptyNodes();
	    		}
	    	}
        	j++;
    	}
	}
    
    public List<StudyCollectionData[]> getStudyCollectionDataList() {
    	List<StudyCollectionData[]> returnStudies =
    		new ArrayList<StudyCollectionData[]>();
		// All roots have the same panes, so symbol 0's panes set how many arrays are needed.
		Enumeration enumeration = mainTreeNodeArray[0].children();
		while (enumeration.hasMoreElements()) {
			enumeration.nextElement();
			StudyCollectionData[] chartStudyCollectionData =
				new StudyCollectionData[MultiChartView.getMaxNumSymbols()];
			returnStudies.add(chartStudyCollectionData);
		}
		for (int i=0; i < mainTreeNodeArray.length; i++) {
			Enumeration<?> mainTreeEnum =
				mainTreeNodeArray[i].children();
			int j=0;
			while (mainTreeEnum.hasMoreElements()) {
				StudyCollectionData[] chartStudyCollectionData =
					returnStudies.get(j);
				chartStudyCollectionData[i] = new StudyCollectionData();
				ChartPaneStudies childNode =
					(ChartPaneStudies)mainTreeEnum.nextElement();
				Enumeration<?> childEnum = childNode.children();
				while (childEnum.hasMoreElements()) {
					DefaultMutableTreeNode studyNode =
						(DefaultMutableTreeNode)childEnum.nextElement();
					// Placeholders are skipped, so an empty pane yields an empty collection.
					if (studyNode instanceof StudyInfoData) {
						chartStudyCollectionData[i].addStudyInfoData((StudyInfoData)studyNode);
					}
				}
				j++;
			}
		}
		trimListOfEmptyNodePanes(returnStudies);
		return returnStudies;
	}
    
	/*
	 * This will remove all the empty panes up until the first non-empty
	 * pane; or to say a different way, if the last pane is empty remove it
	 */
	protected void trimListOfEmptyNodePanes(
		List<StudyCollectionData[]> returnStudies)
	{
		// For example, panes [A, empty, B, empty] become [A, empty, B]; an empty list is left
		// alone.
		boolean isEmpty = true;
		int size = returnStudies.size();
		for (int i=size-1; (i >= 0) && isEmpty; --i) {
			StudyCollectionData[] chartStudyCollectionData =
				returnStudies.get(i);
			isEmpty = isEmptyArray(chartStudyCollectionData);
			if (isEmpty) {
				returnStudies.remove(i);
			}
		}
	}
	
	/**
	 * True only when every slot has zero children; a zero-length array counts as empty, and every
	 * slot must be non-null.
	 */
	protected boolean isEmptyArray(StudyCollectionData[] studyCollectionData) {
		boolean isEmpty = true;
		for (int i=0; (i < studyCollectionData.length) && isEmpty; i++) {
			int size = studyCollectionData[i].getChildCount();
			if (size != 0) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}
	
	/**
	 * Skipped when saving, removed by drop and never dragged.
	 */
	class EmptyStudyNode extends DefaultMutableTreeNode {
		
		public EmptyStudyNode() {
		}
		
		public String toString() {
			return EMPTY_STRING;
		}
	}
	
	/**
	 * Standalone window for viewing the panel; if the Windows look and feel cannot be set, the
	 * exception is ignored and the default stays.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			
		}
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setSize(400, 500);
		StudySetupTree studySetupTree = new StudySetupTree(null);
		frame.getContentPane().add(studySetupTree, BorderLayout.CENTER);
		frame.setVisible(true);
	}
}
