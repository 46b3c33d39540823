/*
 * Turns a Swing tree into a drag-and-drop surface for account nodes and order messages. A drag
 * starts in dragGestureRecognized, which wraps the selected paths in a transferable and asks
 * getVisualRepresentation for a translucent picture of them. That picture is cached with its panel
 * and a floating frame in three shared fields, which the drop listener moves, shows and hides as
 * the pointer travels. When no account tree view is given, the tree is also a drop target. Dropped
 * tree paths move account nodes inside the model. Dropped orders, after pruning and a confirmation
 * dialog, become move requests sent to the server.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.NAbstractTreeTableModel;
import com.rentazo.fa.view.oe.acct.tree.TransferableTreePath;
import com.rentazo.fa.view.oe.acct.tree.TreePathTransferHandler;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * Implements all the drag-n-drop visuals and methods for dragging nodes.
 * <p/>
 * While dragging over the tree, the drop cue highlight box and cue line are drawn directly onto the JTree's graphics.
 */
public class DNDTree extends JTree implements DragSourceListener, DragGestureListener, Autoscroll, TreeModelListener {
	private static final long serialVersionUID = -5746797324057009898L;

	// **********************************************************************
	// Constant(s)
	// **********************************************************************
	private final static String MOVE_ORDERS = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.move");
	/**
	 * These resource texts, together with MOVE_ORDERS above, are read once when the class loads
	 * and make up the confirmation and refusal dialogs built in confirmMoveOrderMessage.
	 */
	private final static String INTO_ACCT = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.account");
	private final static String CONTINUE = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.continue");
	private final static String TITLE = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.title");
	private final static String ALREADY_BELONG = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.nothingToDo");
	private final static String STILL_PENDING = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.still.pending");

	/**
	 * Pixel width of the autoscroll band; getAutoscrollInsets adds it to every inset, and
	 * autoscroll uses it as the top threshold.
	 */
	private static final int AUTOSCROLL_MARGIN = 12;
	// **********************************************************************
	// Variable(s)
	// **********************************************************************
	private BufferedImage zdragImage;
	/**
	 * Cached drag panel whose component name holds the hash key of what it shows; both image
	 * builders compare that key to decide whether to build a new image.
	 */
	private JPanel zdragPanel;
	/**
	 * Floating window that shows zdragPanel; the drop listener's dragOver moves and shows it,
	 * while dragExit, drop and dragDropEnd hide it.
	 */
	private HudFrame zdragFrame;
	/**
	 * Flavors offered by this tree's own transferable; getVisualRepresentation also uses them to
	 * decide whether to draw tree paths.
	 */
	private final DataFlavor[] zflavors;

	/**
	 * When set, init installs no drop target, and a dropped account object is removed from this
	 * view's selected accounts.
	 */
	private final OEAccountTreeView oeAccountTreeView;

	// ----------------------------------------------------------------------
	public DNDTree(DataFlavor[] aflavors) {
		super();
		zflavors = aflavors;
		this.oeAccountTreeView = null;
		// init must run after oeAccountTreeView is assigned, because it reads that field to decide
		// whether to install a drop target.
		init();
	}

	public DNDTree(DataFlavor[] aflavors, OEAccountTreeView oeAccountTreeView) {
		super();
		zflavors = aflavors;
		this.oeAccountTreeView = oeAccountTreeView;
		init();
	}

	public DNDTree(DataFlavor[] aflavors, NAbstractTreeTableModel model, OEAccountTreeView treeView) {
		// The model is installed by the superclass before init runs, so the tree already has rows
		// when drag support is wired up.
		super(model);
		zflavors = aflavors;
		oeAccountTreeView = treeView;
		init();
	}

	/*
	 * Drag and drop is enabled/disabled through the transfer handler and 'set drag enabled' on the component.
	 */
	private void init() {
		// With a toggle count of 3, a double click does not expand or collapse a node; only a
		// triple click does.
		setToggleClickCount(3);
		putClientProperty("JTree.lineStyle", "Angled");
		setTransferHandler(new TreePathTransferHandler());
		// Swing's built-in drag stays off; the gesture recognizer below still reports gestures,
		// but dragGestureRecognized ignores them until drag is enabled on the component.
		setDragEnabled(false);
		DragSource dragSource = DragSource.getDefaultDragSource();
		// The recognizer calls dragGestureRecognized on this tree for copy or move gestures, and
		// this tree also serves as the drag source listener.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		/*
		 * No drop target when the tree belongs to an account tree view; only drops without a view are allowed.
		 */
		if (oeAccountTreeView == null) {
			DropTarget dropTarget = new DropTarget(this, new CDropTargetListener());
			dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
			setDropTarget(dropTarget);
		}
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent e) {
		// Drags are gated by the same drag-enabled flag that init set to false, so nothing starts
		// until that flag is switched on.
		if (getDragEnabled() == false) {
			return;
		}
		Point ptDragOrigin = e.getDragOrigin();
		TreePath path = getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
		if (path == null) {
			return;
		}
		// A visible root at row 0 can never be dragged; when the root is hidden, row 0 is an
		// ordinary child and may be dragged.
		if (isRootPath(path) == true) {
			return;
		}
		scrollPathToVisible(path);
		Transferable transferable = null;
		// Pressing on a row that is already selected drags the whole selection, not just that row.
		if (isPathSelected(path) == true) {
			transferable = new CTransferableTreePath(getSelectionPaths());
		} else {
			// An un-selected item is selected first and then dragged.
			setSelectionPath(path);
			transferable = new CTransferableTreePath(path);
		}
		// The image is kept in zdragImage so later calls can return it unchanged when the cache
		// key matches. The offset of minus its height places it just above the pointer; for
		// example, a 40-pixel image is drawn 40 pixels up.
		zdragImage = getVisualRepresentation(transferable);
		e.startDrag(null, zdragImage, new Point(0, -1 * zdragImage.getHeight(null)), transferable, this);
	}

	/**
	 * Returns an appropriate visual representation of what is being dragged in this object.
	 */
	public BufferedImage getVisualRepresentation(Transferable t) {
		// Picks a renderer by flavor. If any of the tree's own flavors matches, the tree path view
		// is used. Otherwise the order log and order history flavors give the order table view.
		// Anything else yields null.
		if (zflavors != null) {
			for (int ii = 0; ii < zflavors.length; ii++) {
				DataFlavor zflavor = zflavors[ii];
				if (t.isDataFlavorSupported(zflavor) == true) {
					return getVisualRepresentationTreePath(t);
				}
			}
		}
		if (t.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OELOG_FLAVOR) || t.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR)) {
			return getVisualRepresentationOEMessage(t);
		}
		return null;
	}

	/**
	 * Returns an appropriate visual representation of what is being dragged in this object.
	 */
	public BufferedImage getVisualRepresentationTreePath(Transferable t) {
		// By default the contructor of this Vector should be of size 0.
		Vector<Object> pathSource = new Vector<Object>();
		Color bg = LAFSettings.getPanelBgColor();
		Color fg = LAFSettings.getLabelFgColor();
		Color border = LookAndFeelUtil.deriveBorderColor(bg, 0.5);
		Object tData;
		try {
			// The data is always fetched with OEJTree.TREEPATHS_FLAVOR, whichever flavor matched.
			// If the fetch fails, pathSource stays empty and the panel gets no labels.
			tData = t.getTransferData(OEJTree.TREEPATHS_FLAVOR);
			if (tData instanceof OEMessageAccount) {
				pathSource.add(tData);
			} else if (tData instanceof List) {
				pathSource.addAll((List) tData);
			} else if (tData instanceof Vector) {
				pathSource = (Vector) tData;
			} else {
				StringOut.println("DNDTree.getVisualRepresentationTreePath: deal with tData=" + tData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		RectanglePainter rectPainter = new RectanglePainter();
		rectPainter.setRounded(true);
		rectPainter.setRoundHeight(15);
		rectPainter.setRoundWidth(15);
		rectPainter.setFillPaint(bg);
		rectPainter.setBorderPaint(border);
		rectPainter.setBorderWidth(3);
		JXPanel panel = new JXPanel();
		panel.setBackgroundPainter(rectPainter);
		panel.setAlpha(0.75f);
		panel.setForeground(fg);
		panel.setLayout(new MigLayout());
		String pathStr = null;
		int hashCode = -1;
		// Each TreePath adds one label with its last component's text on its own row. hashCode
		// ends as the hash of the last label only, or -1 when there are none.
		for (Enumeration enumeration = pathSource.elements(); enumeration.hasMoreElements();) {
			Object obj = enumeration.nextElement();
			if (obj instanceof TreePath) {
				TreePath treePath = (TreePath) obj;
				pathStr = treePath.getLastPathComponent().toString();
				addStringToPanel(panel, pathStr, "wrap");
				hashCode = pathStr.hashCode();
			}
		}
		// The cache key depends only on the last path's text. A new image is built when there is
		// no cached frame or panel, or when the key differs; otherwise the earlier zdragImage is
		// returned.
		String hashName = String.valueOf(hashCode);
		BufferedImage image = zdragImage;
		if ((zdragFrame == null) || (zdragPanel == null) || (hashName.equals(zdragPanel.getName()) == false)) {
			// The panel is never shown on screen, so it must be sized to its preferred size and
			// laid out by hand before it can be painted into an image.
			panel.setSize(panel.getPreferredSize());
			panel.setMinimumSize(panel.getPreferredSize());
			panel.doLayout();
			panel.setVisible(true);
			// The premultiplied ARGB type keeps the panel's 0.75 alpha and the transparent corners
			// outside the rounded rectangle.
			image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = image.createGraphics();
			panel.paint(g2);
			g2.dispose();
			if ((zdragFrame == null) || (zdragPanel == null) || (hashName.equals(zdragPanel.getName()) == false)) {
				// The freshly painted panel becomes the cached panel, tagged with the new key, and
				// the content of a new floating frame.
				zdragPanel = panel;
				zdragPanel.setName(hashName);
				zdragFrame = new HudFrame();
				zdragFrame.setContentPane(zdragPanel);
			}
		}
		return image;
	}

	/**
	 * Returns an appropriate visual representation of what is being dragged in this object.
	 */
	public BufferedImage getVisualRepresentationOEMessage(Transferable t) {
		// The list already includes orders that share a parent id with the dragged ones, so every
		// order leg appears in the picture.
		List<OEMessage> messages = getTransferedOrderMessages(t);
		Color bg = LAFSettings.getPanelBgColor();
		Color fg = LAFSettings.getLabelFgColor();
		Color border = LookAndFeelUtil.deriveBorderColor(bg, 0.5);
		RectanglePainter rectPainter = new RectanglePainter();
		rectPainter.setRounded(true);
		rectPainter.setRoundHeight(15);
		rectPainter.setRoundWidth(15);
		rectPainter.setFillPaint(bg);
		rectPainter.setBorderPaint(border);
		rectPainter.setBorderWidth(3);
		// The key starts at -1 and adds the hash of each order's field 253; hashes 10 and 20 give
		// "29". Because it is a sum, the same orders in any order reuse the cached image. Int
		// overflow just wraps, and the result still works as a key.
		int hashCode = -1;
		for (Iterator iter = messages.iterator(); iter.hasNext();) {
			OEMessage msg = (OEMessage) iter.next();
			String orderID = msg.getString(253);
			hashCode += +orderID.hashCode();
		}
		String hashName = String.valueOf(hashCode);
		JXPanel panel = new JXPanel();
		panel.setBackgroundPainter(rectPainter);
		panel.setAlpha(0.75f);
		panel.setForeground(fg);
		panel.setLayout(new MigLayout());
		BufferedImage image = zdragImage;
		if ((zdragFrame == null) || (zdragPanel == null) || (hashName.equals(zdragPanel.getName()) == false)) {
			// Rows are added only when a rebuild is needed, since a cache hit returns the earlier
			// image without using this panel.
			populatePanel(panel, messages);
			panel.setSize(panel.getPreferredSize());
			panel.setMinimumSize(panel.getPreferredSize());
			panel.doLayout();
			panel.setVisible(true);
			image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = image.createGraphics();
			panel.paint(g2);
			g2.dispose();
			// if the frame is already open we need to hide it so it repaints
			if (zdragFrame != null) {
				zdragFrame.setVisible(false);
			}
			zdragPanel = panel;
			zdragPanel.setName(hashName);
			zdragFrame = new HudFrame();
			zdragFrame.setContentPane(zdragPanel);
		}
		return image;
	}

	/**
	 * Builds a seven-column grid: one header row, then one row per message. Each row ends with a
	 * "wrap" cell so MigLayout starts the next row. This grid serves both as the drag image and as
	 * the body of the move confirmation dialog.
	 */
	private void populatePanel(JPanel panel, List<OEMessage> messages) {
		addStringToPanel(panel, OrderEntryStrings.LABEL_ORDERID);
		addStringToPanel(panel, OrderEntryStrings.LABEL_ACCOUNT);
		addStringToPanel(panel, OrderEntryStrings.LABEL_SYMBOL);
		addStringToPanel(panel, OrderEntryStrings.LABEL_SIDE);
		addStringToPanel(panel, OrderEntryStrings.LABEL_QUANTITY);
		addStringToPanel(panel, OrderEntryStrings.LABEL_PRICE);
		addStringToPanel(panel, OrderEntryStrings.PREF_FILTER_DEST, "wrap");
		for (Iterator iter = messages.iterator(); iter.hasNext();) {
			OEMessage message = (OEMessage) iter.next();
			String orderID = message.getString(253);
			OEFieldLong accountField = message.getLong(60);
			// The display name comes from looking up the account number in field 60 in the server
			// connection's account collection.
			OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().getAccount(accountField.getInteger());
			String accountString = account.getDisplayName();
			String symbol = message.getSymbol();
			String side = "";
			OEFieldTradeType ttField = (OEFieldTradeType) message.findField(26);
			if (ttField != null) {
				side = ttField.getDisplayString();
			}
			// Quantity defaults to getNumShares, and field 65284 replaces it when that field is
			// present.
			int size = message.getNumShares();
			OEFieldLong sizeField = message.getLong(65284);
			if (sizeField != null) {
				size = sizeField.getInteger();
			}
			String priceString = "";
			// The price shown is the first field present among 24601, 62 and 61, in that order; if
			// none is present the cell stays blank.
			OEFieldPrice priceField = message.getPrice(24601);
			if (priceField == null) {
				priceField = message.getPrice(62);
			}
			if (priceField == null) {
				priceField = message.getPrice(61);
			}
			if (priceField != null) {
				priceString = priceField.getDisplayString();
			}
			String destinationString = message.getDestination();
			addStringToPanel(panel, orderID);
			addStringToPanel(panel, accountString);
			addStringToPanel(panel, symbol);
			addStringToPanel(panel, side);
			addStringToPanel(panel, String.valueOf(size));
			addStringToPanel(panel, priceString);
			addStringToPanel(panel, destinationString, "wrap");
		}
	}

	/**
	 * Without explicit constraints the label gets "gapafter 15", which spaces out the columns.
	 */
	private void addStringToPanel(JPanel panel, String string) {
		addStringToPanel(panel, string, null);
	}

	/**
	 * The label takes the panel's foreground colour. Given constraints replace the default gap
	 * entirely, so a row's "wrap" cell has no trailing gap.
	 */
	private void addStringToPanel(JPanel panel, String string, String constraints) {
		JLabel label = new JLabel(string);
		label.setForeground(panel.getForeground());
		if (constraints != null) {
			panel.add(label, constraints);
		} else {
			panel.add(label, "gapafter 15");
		}
	}

	/**
	 * Begin DragSourceListener interface
	 */
	@Override
	public void dragEnter(DragSourceDragEvent e) {
	}

	@Override
	public void dragOver(DragSourceDragEvent e) {
	}

	@Override
	public void dragExit(DragSourceEvent e) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent e) {
	}

	/**
	 * Hides the drag frame and, for an account model, reports a value change on the parent of the selected node.
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent e) {
		// The floating frame is hidden here as well, because the drop listener's handlers do not
		// run when the drop ends outside this tree.
		if (zdragFrame != null) {
			zdragFrame.setVisible(false);
		}
		// For an account model, the parent of the selected node reports a value change, using its
		// own text as the new value. This lets the model react after a node was moved.
		if (getModel() instanceof AccountModel) {
			TreePath selectionPath = getSelectionPath();
			if (selectionPath != null) {
				TreePath parentPath = selectionPath.getParentPath();
				if (parentPath != null) {
					getModel().valueForPathChanged(parentPath, parentPath.getLastPathComponent().toString());
				}
			}
		}
	}

	// End DragSourceListener interface

	/**
	 * Reloads the model and re-expands the rows that were expanded before.
	 */
	public void refreshTree(DefaultTreeModel model) {
		// Expanded rows are recorded by index before the reload, because reloading collapses the
		// tree.
		int nRowCount = getRowCount();
		int nRowIndex = 0;
		int[] anRows = new int[nRowCount];
		for (int ii = 0; ii < nRowCount; ii++) {
			if (isExpanded(ii) == true) {
				anRows[nRowIndex++] = ii;
			}
		}
		// An account model refreshes through its own method instead of the plain reload.
		if (model instanceof AccountModel) {
			((AccountModel) model).refreshAccountsReceived();
		} else {
			model.reload();
		}
		// Rows are re-expanded in ascending index order. Each expansion shifts later rows exactly
		// as it did before, so rows 0 and 3 expanded before become rows 0 and 3 again if the
		// structure is unchanged.
		for (int ii = 0; ii < nRowIndex; ii++) {
			expandRow(anRows[ii]);
		}
	}

	/**
	 * A null input returns null.
	 */
	private List<OEMessage> getMessagesByParentIDs(List<OEMessage> msgList) {
		if (msgList == null) {
			return null;
		}
		// Adds the orders of the selected view's table that share a parent id with the given orders.
		OELogTableModel model = null;
		// Related orders are looked up only when the tree sits in an account tabbed frame; the
		// table model comes from that frame's guessed selected view.
		ILFrame frame = View.getParentILFrame(this);
		if (frame instanceof OEAccountTabbedFrame == true) {
			OEAccountTabbedFrame af = (OEAccountTabbedFrame) frame;
			OEAccountView view = af.guessSelectedView();
			model = view.getTableModel();
		}
		// Without a table model, the very list that was passed in is returned, not a copy.
		if (model == null) {
			return msgList;
		}
		// The result starts as a copy of the input. For each input order with field 684, every
		// table row whose field 684 is equal is added, unless the result already contains it. So
		// dragging one leg with parent P also brings in the other legs with P shown in the table.
		ArrayList<OEMessage> retval = new ArrayList<OEMessage>();
		retval.addAll(msgList);
		for (Iterator iter = msgList.iterator(); iter.hasNext();) {
			OEMessage msg1 = (OEMessage) iter.next();
			OEField field1 = msg1.findField(684);
			if (field1 == null) {
				continue;
			}
			List<MessageTableRowAdaptor> list2 = model.findMessage(field1);
			for (Iterator iterMsgs = list2.iterator(); iterMsgs.hasNext();) {
				MessageTableRowAdaptor adaptor = (MessageTableRowAdaptor) iterMsgs.next();
				OEMessage msg2 = adaptor.getOrderMessage();
				OEField field2 = msg2.findField(684);
				if ((field2 != null) && (field1.equals(field2) == true) && (retval.contains(msg2) == false)) {
					retval.add(msg2);
				}
			}
		}
		return retval;
	}

	@SuppressWarnings("unchecked")
	private List<OEMessage> getTransferedOrderMessages(Transferable transferable) {
		// Data that is not a List, or a fetch that throws, yields an empty list. Otherwise the
		// list may be the transferable's own list object, which the prune methods later edit in
		// place.
		List<OEMessage> retval = new ArrayList<OEMessage>();
		Object data = null;
		try {
			data = transferable.getTransferData(TransferableOrder.OEMESSAGE_FLAVOR);
			if (data instanceof List) {
				retval = getMessagesByParentIDs((List) data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval;
	}

	// Begin Autoscroll interface
	@Override
	public void autoscroll(Point ptDrag) {
		// Nothing scrolls while the pointer is not over a row.
		int nRow = getRowForLocation(ptDrag.x, ptDrag.y);
		if (nRow < 0) {
			return;
		}
		Rectangle raOuter = getBounds();
		// The tree's bounds y is negative by the scrolled amount, so this sum is the pointer's
		// height inside the viewport. With 200 pixels scrolled and the pointer at tree y 205, the
		// sum is 5, which is at most 12, so the view scrolls up one row. Any other position
		// scrolls down one row unless the last row is already reached.
		if (ptDrag.y + raOuter.y <= AUTOSCROLL_MARGIN) {
			// Need to scroll up
			nRow = (nRow > 0) ? nRow - 1 : 0;
		} else if (nRow < getRowCount() - 1) {
			// Need to scroll down
			nRow++;
		}
		scrollRowToVisible(nRow);
	}

	@Override
	public Insets getAutoscrollInsets() {
		// The parent is taken as the visible area. Each inset is the distance from a tree edge to
		// the matching visible edge, plus the margin. For a tree at y -200 with height 1000 in a
		// 300-high viewport, top is 212 and bottom is 1000-300-0-200+12 = 512, leaving a 12-pixel
		// band at each visible edge.
		Rectangle raOuter = getBounds();
		Rectangle raInner = getParent().getBounds();

		return new Insets(raInner.y - raOuter.y + AUTOSCROLL_MARGIN, raInner.x - raOuter.x + AUTOSCROLL_MARGIN, raOuter.height - raInner.height - raInner.y + raOuter.y
				+ AUTOSCROLL_MARGIN, raOuter.width - raInner.width - raInner.x + raOuter.x + AUTOSCROLL_MARGIN);
	}

	// Begin TreeModelListener interface
	// ----------------------------------------------------------------------
	@Override
	public void treeNodesChanged(TreeModelEvent e) {
	}

	/**
	 * New nodes were added to the tree, select the first one.
	 */
	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		// Only the first inserted child is selected, and the event must carry at least one child
		// index.
		int nChildIndex = e.getChildIndices()[0];
		TreePath pathParent = e.getTreePath();
		setSelectionPath(getChildPath(pathParent, nChildIndex));
	}

	// ----------------------------------------------------------------------
	private TreePath getChildPath(TreePath pathParent, int nChildIndex) {
		TreeModel model = getModel();
		// The child is read from the current model at the given index under the parent's last
		// component.
		return pathParent.pathByAddingChild(model.getChild(pathParent.getLastPathComponent(), nChildIndex));
	}

	// ----------------------------------------------------------------------
	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		StringOut.println("treeNodesRemoved ");
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		StringOut.println("treeStructureChanged ");
	}

	// ----------------------------------------------------------------------
	// End TreeModelListener interface
	// ----------------------------------------------------------------------

	private boolean isRootPath(TreePath path) {
		// The root counts as undraggable only while it is visible and sits at row 0.
		return (isRootVisible() == true) && (getRowForPath(path) == 0);
	}

	// ----------------------------------------------------------------------
	// Class Nested Arrow Icon
	// ----------------------------------------------------------------------
	public class CArrowImage extends BufferedImage {
		public static final int ARROW_UP = 0;
		public static final int ARROW_DOWN = 1;
		public static final int ARROW_LEFT = 2;
		public static final int ARROW_RIGHT = 3;
		/**
		 * The arrow shape is drawn into the image itself once, in the constructor; for the left
		 * and right arrows the path is reset and reused for the outline strokes.
		 */
		private final GeneralPath zpathArrow = new GeneralPath();

		// ----------------------------------------------------------------------
		public CArrowImage(int nArrowDirection) {
			// The default size is 15 by 9 pixels.
			this(15, 9, nArrowDirection);
		}

		// ----------------------------------------------------------------------
		public CArrowImage(int nWidth, int nHeightf, int nArrowDirection) {
			// Premultiplied ARGB leaves every pixel outside the arrow transparent.
			super(nWidth, nHeightf, BufferedImage.TYPE_INT_ARGB_PRE);
			Map<RenderingHints.Key, Object> map = new HashMap<RenderingHints.Key, Object>();
			map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			RenderingHints hints = new RenderingHints(map);
			Graphics2D g2 = createGraphics();
			g2.setRenderingHints(hints);
			// Third and half points of the image; for 15 by 9 they are w13 = 5, w12 = 7.5, w23 =
			// 10, h13 = 3, h12 = 4.5 and h23 = 6.
			float h = getHeight();
			float w = getWidth();
			float w13 = w / 3.0f;
			float w12 = w / 2.0f;
			float w23 = 2.0f * w / 3.0f;
			float h13 = h / 3.0f;
			float h12 = h / 2.0f;
			float h23 = 2.0f * h / 3.0f;
			switch (nArrowDirection) {
				case ARROW_UP:
					// The base runs along h - 1 so the bottom edge stays inside the image. After
					// the gradient fill, the edges get dark, shadow and highlight colours to give
					// a bevelled look.
					zpathArrow.moveTo(0f, h - 1f);
					zpathArrow.lineTo(w12, 0f);
					zpathArrow.lineTo(w, h - 1f);
					zpathArrow.lineTo(0f, h - 1f);
					zpathArrow.closePath();
					g2.setPaint(new GradientPaint(w13, h13, SystemColor.controlLtHighlight, w, h - 1f, SystemColor.controlShadow));
					g2.fill(zpathArrow);
					g2.setColor(SystemColor.controlDkShadow);
					g2.draw(new Line2D.Float(0f, h - 1f, w, h - 1f));
					g2.setColor(SystemColor.controlShadow);
					g2.draw(new Line2D.Float(w12, 0, w, h - 1f));
					g2.setColor(SystemColor.controlLtHighlight);
					g2.draw(new Line2D.Float(0f, h - 1f, w12, 0));
					break;
				case ARROW_DOWN:
					zpathArrow.moveTo(0f, 0f);
					zpathArrow.lineTo(w, 0f);
					zpathArrow.lineTo(w12, h - 1f);
					zpathArrow.closePath();
					g2.setPaint(new GradientPaint(0f, 0f, SystemColor.controlLtHighlight, w23, h23, SystemColor.controlShadow));
					g2.fill(zpathArrow);
					g2.setColor(SystemColor.controlDkShadow);
					g2.draw(new Line2D.Float(w, 0f, w12, h - 1f));
					g2.setColor(SystemColor.controlShadow);
					g2.draw(new Line2D.Float(w12, h - 1f, 0f, 0f));
					g2.setColor(SystemColor.controlLtHighlight);
					g2.draw(new Line2D.Float(0f, 0f, w, 0f));
					break;
				case ARROW_LEFT:
					// A left arrow: a shaft from the right edge between h13 and h23, and a head
					// from x = w13 to the tip at (0, h12).
					zpathArrow.moveTo(w - 1f, h13);
					zpathArrow.lineTo(w13, h13);
					zpathArrow.lineTo(w13, 0f);
					zpathArrow.lineTo(0f, h12);
					zpathArrow.lineTo(w13, h - 1f);
					zpathArrow.lineTo(w13, h23);
					zpathArrow.lineTo(w - 1f, h23);
					zpathArrow.closePath();
					g2.setPaint(new GradientPaint(0f, 0f, Color.white, 0f, h, SystemColor.controlShadow));
					g2.fill(zpathArrow);
					// The filled outline is reset so the same path object can collect the darker
					// edge strokes, and later the highlight strokes.
					zpathArrow.reset();
					zpathArrow.moveTo(w13, 0f);
					zpathArrow.lineTo(w13, h13);
					zpathArrow.moveTo(w - 1f, h13);
					zpathArrow.lineTo(w - 1f, h23);
					zpathArrow.lineTo(w13, h23);
					zpathArrow.lineTo(w13, h - 1f);
					g2.setColor(SystemColor.controlDkShadow);
					g2.draw(zpathArrow);
					g2.setColor(SystemColor.controlShadow);
					g2.draw(new Line2D.Float(0, h12, w13, h - 1f));
					zpathArrow.reset();
					zpathArrow.moveTo(0f, h12);
					zpathArrow.lineTo(w13, 0f);
					zpathArrow.moveTo(w13, h13);
					zpathArrow.lineTo(w - 1f, h13);
					g2.setColor(SystemColor.controlLtHighlight);
					g2.draw(zpathArrow);
					break;
				// Any value other than the three named directions also draws a right arrow.
				default: // ARROW_RIGHT
					zpathArrow.moveTo(0f, h13);
					zpathArrow.lineTo(w23, h13);
					zpathArrow.lineTo(w23, 0f);
					zpathArrow.lineTo(w - 1f, h12);
					zpathArrow.lineTo(w23, h - 1f);
					zpathArrow.lineTo(w23, h23);
					zpathArrow.lineTo(0f, h23);
					zpathArrow.closePath();
					g2.setPaint(new GradientPaint(0f, 0f, Color.white, 0f, h, SystemColor.controlShadow));
					g2.fill(zpathArrow);
					zpathArrow.reset();
					zpathArrow.moveTo(0f, h23);
					zpathArrow.lineTo(w23, h23);
					zpathArrow.moveTo(w23, h - 1f);
					zpathArrow.lineTo(w - 1f, h12);
					g2.setColor(SystemColor.controlDkShadow);
					g2.draw(zpathArrow);
					g2.setColor(SystemColor.controlShadow);
					g2.draw(new Line2D.Float(w - 1f, h12, w23, 0f));
					zpathArrow.reset();
					zpathArrow.moveTo(w23, 0f);
					zpathArrow.lineTo(w23, h13);
					zpathArrow.lineTo(0f, h13);
					zpathArrow.lineTo(0f, h23);
					zpathArrow.moveTo(w23, h23);
					zpathArrow.lineTo(w23, h - 1f);
					g2.setColor(SystemColor.controlLtHighlight);
					g2.draw(zpathArrow);
					break;
			}
		} // end constructor
		// ----------------------------------------------------------------------
	} // end nested class CArrowImage

	// ----------------------------------------------------------------------
	// Class Nested Transferable Tree Path
	// ----------------------------------------------------------------------
	class CTransferableTreePath implements Transferable {
		// ----------------------------------------------------------------------
		// Variable(s)
		// ----------------------------------------------------------------------
		private Vector<TreePath> _paths;

		// ----------------------------------------------------------------------
		public CTransferableTreePath(TreePath path) {
			// Wraps a single path in a one-element vector.
			_paths = new Vector<TreePath>();
			_paths.addElement(path);
		}

		// ----------------------------------------------------------------------
		public CTransferableTreePath(TreePath[] paths) {
			// Copies the selection array into a new vector.
			_paths = new Vector<TreePath>(Arrays.asList(paths));
		}

		// ----------------------------------------------------------------------
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Offers the tree's own flavors, the same array that isDataFlavorSupported and
			// getTransferData check against.
			return zflavors;
		}

		// ----------------------------------------------------------------------
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// A flavor counts as supported when any of the tree's flavors has the same
			// human-presentable name.
			boolean supported = false;
			for (DataFlavor dataFlavor : zflavors) {
				if (isFlavorAcceptable(dataFlavor, flavor) == true) {
					supported = true;
					break;
				}
			}
			return supported;
		}

		// ----------------------------------------------------------------------
		private boolean isFlavorAcceptable(DataFlavor dataFlavor, DataFlavor flavor) {
			boolean acceptFlavor = false;
			// Only human-presentable names are compared; MIME types and representation classes are
			// ignored.
			if (dataFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName()) == true) {
				acceptFlavor = true;
			}
			return acceptFlavor;
		}

		@Override
		public synchronized Object getTransferData(DataFlavor inFlavor) throws UnsupportedFlavorException {
			if (zflavors != null) {
				for (int ii = 0; ii < zflavors.length; ii++) {
					DataFlavor zflavor = zflavors[ii];
					if (isFlavorAcceptable(zflavor, inFlavor) == true) {
						// Every matching flavor returns the same internal vector of paths.
						return _paths;
					}
				}
			}
			throw new UnsupportedFlavorException(inFlavor);
		}

		// ----------------------------------------------------------------------
	} // end nested class CTransferableTreePath

	// ----------------------------------------------------------------------
	// Class Nested Drop Target Listener
	// ----------------------------------------------------------------------
	class CDropTargetListener implements DropTargetListener {

		// ----------------------------------------------------------------------
		// Variable(s)
		// ----------------------------------------------------------------------
		private TreePath _pathLast = null;
		/**
		 * Fires once, one second after the pointer settles on a new path, and toggles that path's
		 * expansion.
		 */
		private Timer _timerHover;
		/**
		 * The last point handled by dragOver; the same point again skips redrawing.
		 */
		private Point _ptLast = new Point();
		/**
		 * _raCueLine is reused first for the highlight box and then for the cue line. _raGhost
		 * collects the union of everything drawn so it can be repainted away. _raCue is the
		 * current highlight box.
		 */
		private Rectangle2D _raCueLine = new Rectangle2D.Float();
		private Rectangle2D _raGhost = new Rectangle2D.Float();
		private Rectangle2D _raCue = new Rectangle2D.Float();
		private Color _colorCueLine = LAFSettings.getFocusColor();
		/**
		 * The same hue as the focus colour at alpha 75 out of 255, so the row text stays visible
		 * through the highlight.
		 */
		private Color _colorCueHighlite = new Color(_colorCueLine.getRed(), _colorCueLine.getGreen(), _colorCueLine.getBlue(), 75);

		// ----------------------------------------------------------------------
		public CDropTargetListener() {
			_timerHover = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// _pathLast is set by dragOver before the timer is restarted; a visible root
					// is never toggled.
					if (isRootPath(_pathLast) == true) {
						return;
					}
					if (isExpanded(_pathLast) == true) {
						collapsePath(_pathLast);
					} else {
						expandPath(_pathLast);
					}
				}
			});
			// One toggle per hover; a new toggle needs the pointer to move to another path first.
			_timerHover.setRepeats(false);
		}

		// ----------------------------------------------------------------------
		public void dragEnter(DropTargetDragEvent e) {
		}

		// ----------------------------------------------------------------------
		private boolean isDragImageSupportNeeded() {
			// Reports whether the platform supports drag images.
			return DragSource.isDragImageSupported();
		}

		// ----------------------------------------------------------------------
		public void dragExit(DropTargetEvent e) {
			// The cue graphics were painted directly onto the tree, so a repaint of the collected
			// area erases them.
			repaint(_raGhost.getBounds());
			if (zdragFrame != null) {
				zdragFrame.setVisible(false);
			}
		}

		// ----------------------------------------------------------------------
		public void dragOver(DropTargetDragEvent e) {
			// While the frame is visible it follows the pointer: the panel's height above it and
			// 10 pixels right, converted to screen coordinates. A pointer at (50, 100) with a
			// 40-high panel puts the frame at tree point (60, 60).
			if ((zdragFrame != null) && (zdragFrame.isVisible() == true)) {
				Point loc = (Point) e.getLocation().clone();
				loc.y -= 1 * zdragPanel.getHeight();
				loc.x += 10;
				SwingUtilities.convertPointToScreen(loc, DNDTree.this);
				zdragFrame.setLocation(loc);
			} else if (isDragImageSupportNeeded() == true) {
				// Otherwise, when drag images are supported, the picture is rebuilt or taken from
				// the cache, and the frame it may have created is placed and shown.
				zdragImage = getVisualRepresentation(e.getTransferable());
				Point p = (Point) e.getLocation().clone();
				if (zdragPanel != null) {
					p.y -= 1 * zdragPanel.getHeight();
				}
				SwingUtilities.convertPointToScreen(p, DNDTree.this);
				if (zdragFrame != null) {
					zdragFrame.setLocation(p);
					zdragFrame.setVisible(true);
				}
			}
			Point pt = e.getLocation();
			boolean pathAtRoot = false;
			// Off any row, row 0 becomes the target and pathAtRoot makes the cue hug the top. With
			// no rows at all, the drag is refused and the cue is erased.
			TreePath path = getPathForLocation(pt.x, pt.y);
			if (path == null) {
				path = getPathForRow(0);
				if (path == null) {
					e.rejectDrag();
					paintImmediately(_raGhost.getBounds()); // erase ghost outlines of cue line and cue highlite box
					return;
				}
				pathAtRoot = true;
			}
			// A different path restarts the hover timer, so the one-second wait counts from when
			// the pointer reached it.
			if (path != _pathLast) {
				_pathLast = path;
				_timerHover.restart();
			}
			if (isDragAcceptable(e) == false) {
				e.rejectDrag();
				paintImmediately(_raGhost.getBounds()); // erase ghost outlines of cue line and cue highlite box
				return;
			}
			e.acceptDrag(e.getDropAction());
			// Redrawing is skipped while the pointer has not moved, or is still inside the current
			// highlight box.
			if (pt.equals(_ptLast) == true) {
				return;
			}
			if (_raCue.getBounds().contains(pt) == true) {
				return;
			}
			_ptLast = pt;
			// Painting goes straight to the component's graphics outside paint. That is why each
			// step first erases the earlier cue with paintImmediately over the ghost area.
			Graphics2D g2 = (Graphics2D) getGraphics();
			paintImmediately(_raGhost.getBounds()); // erase ghost outlines of cue line and cue highlite box
			if (isDragImageSupportNeeded() == false) {
				paintImmediately(_raCueLine.getBounds()); // erase ghost cue line, no need to erase ghost highlite box
			}
			Rectangle raPath = getPathBounds(path);
			// Draw cue highlite box
			int height = (int) raPath.getHeight();
			// At the root fallback the box is only y + 2 high; for row 0 at y 0 that is a 2-pixel
			// band at the top.
			if (pathAtRoot == true) {
				height = raPath.y + 2;
			}
			// The highlight box spans the full tree width over the target row.
			_raCue.setRect(0, raPath.y, getWidth(), height);
			_raCueLine.setRect(_raCue);
			g2.setColor(_colorCueHighlite);
			g2.fill(_raCueLine);
			// The ghost area keeps growing to cover every drawn rectangle, so the next erase
			// catches all of them.
			_raGhost = _raGhost.createUnion(_raCueLine);
			// Draw cue line
			height = raPath.y + (int) raPath.getHeight();
			if (pathAtRoot == true) {
				height = raPath.y + 2;
			}
			_raCueLine.setRect(0, height, getWidth(), 2);
			g2.setColor(_colorCueLine.brighter());
			g2.fill(_raCueLine);
			_raGhost = _raGhost.createUnion(_raCueLine);
			g2.dispose();
		}

		// ----------------------------------------------------------------------
		public void dropActionChanged(DropTargetDragEvent e) {
			// Applies the same acceptance test as dragOver whenever the user changes the drop
			// action.
			if (isDragAcceptable(e) == false) {
				e.rejectDrag();
			} else {
				e.acceptDrag(e.getDropAction());
			}
		}

		public void drop(DropTargetDropEvent e) {
			// Cue graphics are erased, the frame is hidden and the timer is stopped, so a hover
			// toggle cannot fire after the drop.
			repaint(_raGhost.getBounds());
			if (zdragFrame != null) {
				zdragFrame.setVisible(false);
			}
			_timerHover.stop();
			if (isDropAcceptable(e) == false) {
				e.rejectDrop();
				return;
			}
			e.acceptDrop(e.getDropAction());
			Transferable transferable = e.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			// The first flavor that matches one of the three branches handles the drop, and the
			// loop then stops.
			for (int ii = 0; ii < flavors.length; ii++) {
				DataFlavor flavor = flavors[ii];
				// For a JVM-local object, the target is the closest row. An account object is
				// removed from the view's selection by display name. A vector of paths goes to
				// copyNodes, but only for an NAbstractTreeTableModel.
				if (flavor.isMimeTypeEqual("application/x-java-jvm-local-objectref") == true) {
					try {
						Point pt = e.getLocation();
						TreePath pathTarget = getClosestPathForLocation(pt.x, pt.y);
						Object obj = transferable.getTransferData(flavor);
						if (obj instanceof OEMessageAccount == true) {
							if (oeAccountTreeView != null) {
								oeAccountTreeView.selectedAccounts_RemoveFrom(((OEMessageAccount) obj).getDisplayName());
							}
						} else if (obj instanceof Vector) {
							Vector pathSource = (Vector) obj;
							TreeModel model = getModel();
							if (model instanceof NAbstractTreeTableModel) {
								copyNodes((NAbstractTreeTableModel) model, // TreeModel
										pathSource, // Vector
										pathTarget, // TreePath
										isExpanded(pathTarget)); // boolean
							}
						}
					} catch (Exception ex) {
						// A failure reports an unsuccessful drop and returns early, so the success
						// report at the end is never reached.
						StringOut.println(ex.toString());
						ex.printStackTrace();
						e.dropComplete(false);
						return;
					}
					break;
				} else if (flavor.isMimeTypeEqual(TransferableTreePath.TREEPATH_FLAVOR) == true) {
					try {
						Point pt = e.getLocation();
						TreePath pathTarget = getPathForLocation(pt.x, pt.y);
						// Off any row, row 0 is used and the target climbs to its topmost
						// ancestor.
						if (pathTarget == null) {
							pathTarget = getPathForRow(0);
							if (pathTarget == null) {
								e.dropComplete(false);
								return;
							}
							// pathTarget is not null, could have a parent, go up to the highest Parent
							for (TreePath parent = pathTarget.getParentPath(); parent != null; parent = pathTarget.getParentPath()) {
								pathTarget = parent;
							}
						}
						Vector pathSource = (Vector) transferable.getTransferData(flavor);
						TreeModel model = getModel();
						if (model instanceof NAbstractTreeTableModel) {
							copyNodes((NAbstractTreeTableModel) model, // TreeModel
									pathSource, // Vector
									pathTarget, // TreePath
									isExpanded(pathTarget)); // boolean
						}
					} catch (Exception ex) {
						StringOut.println(ex.toString());
						ex.printStackTrace();
						e.dropComplete(false);
						return;
					}
					break;
				} else if (flavor.isMimeTypeEqual(TransferableOrder.OEMESSAGE_FLAVOR) == true) {
					List<OEMessage> messages = getTransferedOrderMessages(e.getTransferable());
					Point pt = e.getLocation();
					TreePath path = getClosestPathForLocation(pt.x, pt.y);
					OEMessageAccount account = getAccountForPath(path);
					if (account != null) {
						if (confirmMoveOrderMessage(e.getSource(), account, messages) == true) {
							moveOrderMessage(account, messages);
						}
					}
					break;
				}
			}
			// The drop is reported as complete even when no branch matched or the user cancelled.
			e.dropComplete(true);
		}

		/**
		 * Sends one move request per order (or per strategy parent order) into the given account.
		 */
		private void moveOrderMessage(OEMessageAccount toAccount, List<OEMessage> messages) {
			// Each order id is sent at most once. Option strategy orders use their parent id from
			// field 684 instead, so legs A and B with parent P give a single request for P.
			HashSet<String> sentAlready = new HashSet<String>();
			for (Iterator iter = messages.iterator(); iter.hasNext();) {
				OEMessage message = (OEMessage) iter.next();
				if (message == null) {
					continue;
				}
				try {
					String orderID = message.getString(253);
					if (message.isOptionStrategy() == true) {
						String parentID = message.getString(684);
						if (parentID != null) {
							orderID = parentID;
						}
					}
					if ((orderID == null) || (sentAlready.contains(orderID) == true)) {
						continue;
					}
					sentAlready.add(orderID);
					OEFieldLong accountField = message.getLong(60);
					// The source account's name is found by looking up the number in field 60 in
					// the account collection.
					OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().getAccount(accountField.getInteger());
					String accountString = account.getAccountName();
					// The request, of message type 14848, carries the order id in field 14856, the
					// current account name in 347, the target account number in 60 and its name in
					// 24. Fields 51 and 29 are copied from the original order.
					OEMessage moveMessage = OEMessageFactory.createOEMessage(14848);
					moveMessage.addField(new OEFieldString(14856, orderID));
					moveMessage.addField(new OEFieldString(347, accountString));
					moveMessage.addField(new OEFieldLong(60, toAccount.getAccountNumber()));
					moveMessage.addField(new OEFieldString(24, toAccount.getAccountName()));
					moveMessage.addField(message.findField(51));
					moveMessage.addField(message.findField(29));
					OEServerConnection.sendMessage(moveMessage);
				} catch (Exception e1) {
					// A failure on one order is printed, and the loop carries on with the rest.
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Prunes the caller's list in place, which is the same list later passed to
		 * moveOrderMessage. Orders already in the target account go first, then pending orders,
		 * and the dialog lists whatever remains. For example, three orders with one already in the
		 * target and two pending end with the STILL_PENDING message and false.
		 */
		private boolean confirmMoveOrderMessage(Object sourceObject, OEMessageAccount toAccount, List<OEMessage> orderMessages) {
			String toAccountName = toAccount.getDisplayName();
			int originalCount = orderMessages.size();
			Component parentComponent = null;
			// The dialog is parented to the event source only when that is a component; otherwise
			// JOptionPane uses its default frame.
			if (sourceObject instanceof Component) {
				parentComponent = (Component) sourceObject;
			}
			pruneLikeAccounts(toAccount, orderMessages);
			if (orderMessages.size() > 0) {
				// Pending orders are not moved either.
				prunePendingOrders(orderMessages);
				if (orderMessages.size() > 0) {
					JXPanel panel = new JXPanel();
					panel.setLayout(new MigLayout());
					addStringToPanel(panel, MOVE_ORDERS, "span, wrap, gapbottom 10");
					populatePanel(panel, orderMessages);
					addStringToPanel(panel, INTO_ACCT + "  " + toAccountName, "span, wrap, gaptop 10");
					addStringToPanel(panel, CONTINUE, "span, gaptop 20");
					int option = JOptionPane.showConfirmDialog(parentComponent, panel, TITLE, JOptionPane.OK_CANCEL_OPTION);
					// Only OK counts as consent; Cancel or closing the dialog returns false.
					return option == JOptionPane.OK_OPTION;
				} else if (originalCount > 0) {
					JOptionPane.showMessageDialog(parentComponent, STILL_PENDING);
					return false;
				}
			} else if (originalCount > 0) {
				// An empty list from the start returns false without any dialog, because
				// originalCount is 0.
				JOptionPane.showMessageDialog(parentComponent, ALREADY_BELONG + toAccountName);
				return false;
			}
			return false;
		}

		/**
		 * Keeps only the orders that do not already belong to the target account.
		 */
		private void pruneLikeAccounts(OEMessageAccount toAccount, List<OEMessage> messages) {
			// Filters by comparing the account looked up from field 60 with the target using
			// equals. The list is then cleared and refilled, so the caller sees the change.
			List<OEMessage> keepem = new ArrayList<OEMessage>();
			for (Iterator iter = messages.iterator(); iter.hasNext();) {
				OEMessage message = (OEMessage) iter.next();
				OEFieldLong accountField = message.getLong(60);
				OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().getAccount(accountField.getInteger());
				if (account.equals(toAccount) == false) {
					keepem.add(message);
				}
			}
			messages.clear();
			messages.addAll(keepem);
		}

		/**
		 * Keeps only orders that are not pending, again rewriting the caller's list in place.
		 */
		private void prunePendingOrders(List<OEMessage> messages) {
			List<OEMessage> keepem = new ArrayList<OEMessage>();
			for (Iterator iter = messages.iterator(); iter.hasNext();) {
				OEMessage message = (OEMessage) iter.next();
				if (message.isPending() == false) {
					keepem.add(message);
				}
			}
			messages.clear();
			messages.addAll(keepem);
		}

		private void copyNodes(NAbstractTreeTableModel model, Vector pathSource, TreePath pathTarget, boolean isExpanded) {
			// The old selection is cleared, and each moved node is selected once it has been
			// moved.
			clearSelection();
			for (Enumeration enumeration = pathSource.elements(); enumeration.hasMoreElements();) {
				try {
					Object obj = enumeration.nextElement();
					if (obj instanceof TreePath) {
						TreePath newPath = copyNode(model, (TreePath) obj, pathTarget, isExpanded);
						addSelectionPath(newPath);
					}
				} catch (IllegalArgumentException ex) {
					// A refused insert of one node is logged, and the remaining nodes are still
					// processed.
					StringOut.println("Ignore trying to drop a parent onto a child.");
				}
			}
		}

		/**
		 * Moves the source account node into the target group, or next to the target account node.
		 */
		private TreePath copyNode(NAbstractTreeTableModel model, TreePath pathSource, TreePath pathTarget, boolean isExpanded) {
			// A move needs both ends to be account nodes. The source must differ from the target,
			// and the target must not be the source's current parent.
			AccountNode sourceChildAcctNode = null;
			AccountNode targetChildAcctNode = null;
			AccountNode sourceParentAcctNode = null;
			AccountNode targetParentAcctNode = null;
			TreeNode sourceParentTreeNode = null;
			TreeNode targetParentTreeNode = null;
			Object source = pathSource.getLastPathComponent();
			if (source instanceof AccountNode) {
				sourceChildAcctNode = (AccountNode) source;
				sourceParentTreeNode = sourceChildAcctNode.getParent();
				if (sourceParentTreeNode instanceof AccountNode) {
					sourceParentAcctNode = (AccountNode) sourceParentTreeNode;
				}
			}
			Object target = pathTarget.getLastPathComponent();
			if (target instanceof AccountNode) {
				targetChildAcctNode = (AccountNode) target;
				targetParentTreeNode = targetChildAcctNode.getParent();
				if (targetParentTreeNode instanceof AccountNode) {
					targetParentAcctNode = (AccountNode) targetParentTreeNode;
				}
			}
			if ((sourceChildAcctNode != null) && (targetChildAcctNode != null) && (sourceChildAcctNode != targetChildAcctNode) && (targetChildAcctNode != sourceParentAcctNode)) {
				// A group target takes the source as its new last child, after the source has been
				// detached from its old parent.
				if (targetChildAcctNode.isGroup() == true) {
					if ((sourceParentAcctNode != null) && (sourceParentAcctNode.getIndex(sourceChildAcctNode) != -1)) {
						sourceParentAcctNode.remove(sourceChildAcctNode); // [MutableTreeNode]
					}
					int newLastIndex = targetChildAcctNode.getChildCount(); // [int]
					model.insertNodeInto(sourceChildAcctNode, // [MutableTreeNode]
							targetChildAcctNode, // [MutableTreeNode]
							newLastIndex);
				} else {
					// For an account target, the source goes into the target's parent at the
					// target's index, read before the source is removed. With children [S, X, T]
					// under one parent, dropping S on T gives [X, T, S].
					int targetIndex = targetParentAcctNode.getIndex(targetChildAcctNode);
					if (targetIndex >= targetParentAcctNode.getChildCount()) {
						targetIndex = targetParentAcctNode.getChildCount() - 1;
					}
					// A source whose parent is not an account node is not inserted.
					if (sourceParentAcctNode != null) {
						if (sourceParentAcctNode.getIndex(sourceChildAcctNode) != -1) {
							sourceParentAcctNode.remove(sourceChildAcctNode); // [MutableTreeNode]
						}
						model.insertNodeInto(sourceChildAcctNode, // [MutableTreeNode]
								targetParentAcctNode, // [MutableTreeNode]
								targetIndex);
					}
				}
				// The tree is reloaded after a move, keeping the previously expanded rows open.
				refreshTree(model);
			}
			// The path is built from the node's current position, so after a move it points to the
			// new place.
			return new TreePath(sourceChildAcctNode.getPath());
		}

		// ----------------------------------------------------------------------
		private boolean isFlavorAcceptable(List dataFlavorsList, DataFlavor flavor) {
			// Checks whether any entry in the list has the same human-presentable name as the
			// flavor; entries that are not DataFlavor are skipped.
			boolean acceptFlavor = false;
			for (int ii = 0; ii < dataFlavorsList.size(); ii++) {
				Object obj = dataFlavorsList.get(ii);
				if (obj instanceof DataFlavor) {
					DataFlavor dataFlavor = (DataFlavor) obj;
					if (dataFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName()) == true) {
						acceptFlavor = true;
						break;
					}
				}
			}
			return acceptFlavor;
		}

		// ----------------------------------------------------------------------
		public boolean isDragAcceptable(DropTargetDragEvent e) {
			// Tree paths are accepted when the path flavor is in the current flavor list. Order
			// flavors are accepted only over a leaf account that the user is allowed to move
			// orders into.
			if (e.isDataFlavorSupported(TransferableTreePath.TREEPATH_FLAVOR) == true) {
				return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TransferableTreePath.TREEPATH_FLAVOR);
			} else if (e.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) || e.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OELOG_FLAVOR)) {
				if (isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) == true) {
					return isAppropriateAccountForDroppedObject(e.getLocation());
				}
				if (isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OELOG_FLAVOR) == true) {
					return isAppropriateAccountForDroppedObject(e.getLocation());
				}
			}
			return false;
		}

		// ----------------------------------------------------------------------
		public boolean isDropAcceptable(DropTargetDropEvent e) {
			// A drop additionally requires a copy or move action, and then applies the same flavor
			// rules as a drag.
			if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
				return false;
			} else if (e.isDataFlavorSupported(TransferableTreePath.TREEPATH_FLAVOR) == true) {
				return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TransferableTreePath.TREEPATH_FLAVOR);
			} else if (e.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) || e.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OELOG_FLAVOR)) {
				if (isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) == true) {
					return isAppropriateAccountForDroppedObject(e.getLocation());
				}
				if (isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OELOG_FLAVOR) == true) {
					return isAppropriateAccountForDroppedObject(e.getLocation());
				}
			}
			return false;
		}

		private boolean isFromAppropriateView(Transferable transferable, DataFlavor flavor) {
			// The check is only whether the transferable offers the given flavor.
			return transferable.isDataFlavorSupported(flavor) == true;
		}

		private boolean isAppropriateAccountForDroppedObject(Point pt) {
			// The closest row must map to an account, the connected user must be allowed to move
			// orders or be a superuser, and the account must be a leaf.
			TreePath path = getClosestPathForLocation(pt.x, pt.y);
			OEMessageAccount account = getAccountForPath(path);
			if (account != null) {
				OEConnected connected = OEServerConnectionImpl.getConnectedMessage();
				if ((connected.canMoveOrders() == true) || (connected.isSuperuser() == true)) {
					return isLeafAccount(account);
				}
			}
			return false;
		}

		private boolean isLeafAccount(OEMessageAccount account) {
			// Group and root accounts are excluded, so only single accounts can receive orders.
			return !(account instanceof OEMessageAccountGroup) && !(account instanceof OEMessageAccountRoot);
		}

		private OEMessageAccount getAccountForPath(TreePath path) {
			// Returns the message of an account node; any other node gives null.
			Object obj = path.getLastPathComponent();
			if (obj instanceof AccountNode == true) {
				AccountNode node = (AccountNode) obj;
				return node.getMessage();
			}
			return null;
		}

		// ----------------------------------------------------------------------
	} // end nested class CDropTargetListener

	/**
	 * Finds the node for an account number and selects it, returning false when none matches.
	 */
	public boolean selectAccount(int accountNumber) {
		Object obj = getAccount(accountNumber);
		return selectedNode(obj);
	}

	/**
	 * Finds the node whose account display name equals the given text.
	 */
	public boolean selectAccount(String accountName) {
		Object obj = getAccount(accountName);
		return selectedNode(obj);
	}

	public Object getAccount(int accountNumber) {
		// The number is boxed as an Integer so isAccount can tell a number search from a name
		// search by type.
		return getAccount(getModel().getRoot(), Integer.valueOf(accountNumber));
	}

	public Object getAccount(String accountName) {
		return getAccount(getModel().getRoot(), accountName);
	}

	/**
	 * A depth-first, pre-order search through the model that returns the first match, or null.
	 * Children are visited in model order.
	 */
	private Object getAccount(Object node, Object accountObj) {
		Object retNode = null;
		if (node != null) {
			if (isAccount(node, accountObj) == false) {
				int count = getModel().getChildCount(node);
				for (int i = 0; i < count; i++) {
					Object obj = getAccount(getModel().getChild(node, i), accountObj);
					// A child result is taken only when it is a TreeNode; null means the search
					// goes on to the next sibling.
					if (obj instanceof TreeNode) {
						retNode = obj;
						break;
					}
				}
			} else {
				retNode = node;
			}
		}
		return retNode;
	}

	private boolean isAccount(Object nodeObj, Object accountObject) {
		boolean retValue = false;
		// Only a DefaultMutableTreeNode whose user object is an AccountNode can match. Text is
		// compared with the display name and numbers with the node's account number. Any exception
		// while reading the number counts as no match.
		if (nodeObj instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObj;
			Object userObject = node.getUserObject();
			if (userObject instanceof AccountNode) {
				AccountNode accountNode = (AccountNode) userObject;
				OEMessageAccount messageAccount = accountNode.getMessage();
				if (accountObject instanceof String) {
					return ((String) accountObject).equals(messageAccount.getDisplayName());
				} else if (accountObject instanceof Integer) {
					try {
						int accoutNum = accountNode.getAccountNumber();
						if (accoutNum == ((Integer) accountObject).intValue()) {
							retValue = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return retValue;
	}

	public boolean selectedNode(Object obj) {
		boolean returnValue = false;
		// Only a DefaultMutableTreeNode is selected; null or any other object returns false.
		if (obj instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
			TreeNode[] tn = node.getPath();
			final TreePath tp = new TreePath(tn);
			setSelectionPath(tp);
			returnValue = true;
			// Selection happens right away, but scrolling is deferred to the event queue so it
			// runs after pending layout changes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scrollPathToVisible(tp);
				}
			});
		}
		return returnValue;
	}

}
