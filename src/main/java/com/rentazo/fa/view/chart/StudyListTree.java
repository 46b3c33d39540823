/*
 * Builds a side panel with a title, a scrollable tree of study categories and studies from the
 * main study collection, and a smaller-font help text below it. The panel registers itself with a
 * drag source on the tree. When a drag starts on a selected study node, it starts a copy drag that
 * carries that node in a StudyTransferableNode. The drag source callbacks change no state. The
 * main method opens this panel beside a StudySetupTree in a test frame.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The StudyListTree is a panel showing the study categories in a JTree. A study (leaf node) can be dragged from its
 * category to the study list.
 * 
 */
public class StudyListTree extends JPanel implements DragGestureListener, DragSourceListener {
  /**
   * Static initializers run in textual order, so this handler is ready before the title and help
   * strings below are looked up.
   */
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final String TITLE_STRING = theStringBundle.getString("SLT_Title");
  protected static final String HELP_STRING = theStringBundle.getString("SLT_Help");
  /**
   * Instance initializers run before the constructor body, so addComponents can build the tree on
   * this collection.
   */
  protected StudyCollectionData mainStudyCollection = StudyCollectionData.getMainStudyCollection();
  protected JTree tree;
  private DragSource dragSource;
  /**
   * Static, so the node last picked for dragging is shared by every StudyListTree instance.
   */
  private static DefaultMutableTreeNode draggedNode;
  private DefaultMutableTreeNode draggedNodeParent;
  private boolean drawImage;

  public StudyListTree() {
    super();

    // Must run before initDND, which attaches the gesture recognizer to the tree created here.
    addComponents();
    initDND();
  }

  protected void addComponents() {

    Font font = LAFSettings.getDialogFont();

    // The true flag makes the tree decide whether a node is a leaf from its allowsChildren
    // setting, not from its child count.
    tree = new JTree(mainStudyCollection, true);
    tree.setFont(font);
    NSwingUtils.initRowHeight(tree, font);

    // Remove the node icons.
    DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tree.getCellRenderer();
    r.setClosedIcon(null);
    r.setOpenIcon(null);
    r.setLeafIcon(null);
    // With the root hidden, this gives each top-level category its own expand handle.
    tree.setShowsRootHandles(true);

    JScrollPane scroller = new JScrollPane(tree);

    Dimension prefSize = scroller.getPreferredSize();
    // Only the width is fixed; the height stays the scroll pane's own preferred height.
    prefSize.width = 230;
    scroller.setPreferredSize(prefSize);

    // No root element is shown, therefore setRootVisible(false)
    tree.setRootVisible(false);
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(scroller, BorderLayout.CENTER);

    // Any font set on this text area is shrunk before use; for example, if ScaleUtil.deriveSize(1)
    // returns 1, a 12-point font becomes 11-point.
    JTextArea helpText = new JTextArea(HELP_STRING) {

      public void setFont(Font f) {
        // Use a slightly smaller font for the help text.

        int s = f.getSize() - ScaleUtil.deriveSize(1);
        Font smallFont = f.deriveFont((float) s);
        super.setFont(smallFont);
      }
    };

    JLabel title = new JLabel(TITLE_STRING);

    // Gives the help text the label's background so it matches the panel behind it.
    helpText.setBackground(title.getBackground());

    this.setLayout(new BorderLayout());
    this.add(title, BorderLayout.NORTH);
    this.add(mainPanel, BorderLayout.CENTER);
    this.add(helpText, BorderLayout.SOUTH);

    this.setBorder(new EmptyBorder(10, 10, 10, 10));
  }

  protected void initDND() {
    dragSource = new DragSource();
    // Only copy drags are offered, and gesture events on the tree are sent to
    // dragGestureRecognized.
    dragSource.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY, this);
  }

  /**
   * Opens a test frame; if the Windows look and feel cannot be set, the exception is ignored and
   * the default look and feel stays.
   */
  public static void main(String[] args) {

    try {
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
    catch (Exception e) {
    }

    JFrame jf = new JFrame();
    jf.getContentPane().setLayout(new BorderLayout());
    jf.setSize(700, 500);

    StudyListTree slt = new StudyListTree();
    StudySetupTree sst = new StudySetupTree(null);
    jf.getContentPane().add(slt, BorderLayout.WEST);
    jf.getContentPane().add(sst, BorderLayout.EAST);
    jf.setVisible(true);
  }

  // Methods for DragGestureListener
  private static BufferedImage image = null;

  public final void dragGestureRecognized(DragGestureEvent dge) {
    // The drag uses the tree's current selection, not the node under the gesture point; with no
    // selection, no drag starts.
    TreePath path = tree.getSelectionPath();
    if (path != null) {
      draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
      draggedNodeParent = (DefaultMutableTreeNode) draggedNode.getParent();

      // Only studies can be dragged; an empty category is a leaf too.
      if (draggedNode instanceof StudyInfoData) {
        // Starts from the top-left offset with the copy cursor, and this panel receives the drag
        // source events.
        dragSource.startDrag(dge, DragSource.DefaultCopyDrop, image, new Point(0, 0),
              new StudyTransferableNode(draggedNode), this);
      }
    }
  }

  /**
   * None of the drag source callbacks changes any state, whether the drag is dropped or cancelled.
   */
  public void dragEnter(DragSourceDragEvent dsde) {
  }

  public void dragOver(DragSourceDragEvent dsde) {
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  public void dragExit(DragSourceEvent dse) {
  }

  public void dragDropEnd(DragSourceDropEvent dsde) {
  }

}
