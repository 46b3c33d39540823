/*
 * Builds the genetics diagram window. It logs in synchronously, creates an AGView, and wraps the
 * view in a JLayer whose glass pane holds a transparent DragAndDropGlassPane. That pane does four
 * jobs: it starts drags from palette tree leaves; it paints a ghost icon and a line to the nearest
 * vertex while dragging; it converts the drop point to graph coordinates before handing the drop
 * to the diagram panel; and it routes clicks on the palette tree and labels to expand, collapse,
 * selection and popup menus. The static xLoc/yLoc pair is shared by all frames: dispose stores the
 * last location there and the next frame reuses it. Window activation is published as an AGEvent
 * to every registered frame so each can cancel stale cell editing.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.algoGenetics.nodes.AGVertexObject;
import com.rentazo.fa.view.algoGenetics.nodes.AGViewNode;
import com.rentazo.fa.view.algoGenetics.nodes.DnaNode;
import com.rentazo.fa.view.algoGenetics.nodes.FlexNode;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.resources.ResourceHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.StringSelection;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jgraph.JGraph;
import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.slf4j.LoggerFactory;

/**
 * Main frame class for Algo Genetics.
 * <p/>
 * The view is wrapped in a layer whose glass pane intercepts mouse events. Drag-and-drop from the palette tree
 * onto the diagram is painted on the glass pane, and clicks on the palette tree are handled there for
 * selection & popup menus.
 */
@SuppressWarnings("serial")
public class AGFrame extends MainFrame implements NeboParent, WindowListener, AGEventListener {

	/* Static fields */
	private static final ResourceHandler stringBundle = Resource.getResource( AlgoGeneticsLangBundle.class );
	
	/**
	 * Localized strings are read once at class load and shared by every frame instance.
	 */
	private static final String TITLE_STRING = stringBundle.getString( "AGF_TitleString" );
	private static final String DELETE_STR = stringBundle.getString("AGF_Delete");
	private static final String CREATE_STR = stringBundle.getString("AGF_Create");
	private static final String EDIT_STR = stringBundle.getString("AGF_Edit");

	public static final String LAYOUT_ID = "AGF";
	/**
	 * Joins a palette parent's name and a leaf name into the drag payload, so parent "P" and leaf
	 * "L" give "P~L".
	 */
	public static final String STRATEGY_SEPARATOR = "~";
	public static final String OLD_STRATEGY_SEPARATOR = ":";
	/**
	 * Shared by all frames. A value of (0,0) means no remembered position, so the message
	 * constructor computes one from the mouse pointer. dispose writes the closing frame's location
	 * here.
	 */
	private static int xLoc = 0, yLoc = 0;

	/* View & Glass Pane */
	private final DragAndDropGlassPane glassPane = new DragAndDropGlassPane();
	/**
	 * Package-private because actionPerformed reads it directly from another frame, reached by
	 * casting the event source.
	 */
	AGView view;
	/**
	 * Result of the last getClosestCell search, kept for the no-argument getter.
	 */
	private DefaultGraphCell closestCell;
	
	/**
	 * Created in init and set to null in dispose.
	 */
	private AGWrapperUI<View> layerUI;
	private JLayer<View> viewLayer;

	/**
	 * Uses MainFrame's no-argument constructor and sets no explicit location, so init's centring
	 * is the final placement for non-docking frames.
	 */
	public AGFrame() throws Exception
	{
		// Log in before constructing the view.
		connect();
		this.view = new AGView( this );
		init();
	}

	public AGFrame( OEMessage oeMessage) throws Exception
	{
		// Delegates with no docking state.
		this(oeMessage, null);
	}

	public AGFrame( OEMessage oeMessage, Set<DockingState> dockingState ) throws Exception
	{
		super(dockingState);
		// With a null message the constructor returns right after super, so the view stays null
		// and init never runs: no layer, listeners or glass pane are set up.
		if (oeMessage==null) return;
		connect();
		try {
			this.view = new AGView( this, oeMessage );
			init();
			Dimension winD = getSize();
			Point pt = MouseInfo.getPointerInfo().getLocation();
			// Only when no location is remembered is the window centred on the pointer. Example:
			// pointer at (800,600) and window 400x300 give (600,450). In MDI mode a main frame
			// origin of (100,50) is then subtracted, giving (500,400). Docking frames use the main
			// frame origin instead, and negative results are clamped to 0.
			if( (xLoc == 0) && (yLoc == 0) ) {
				xLoc = pt.x - (winD.width / 2);
				yLoc = pt.y - (winD.height / 2);
				JFrame mainFrame = ILFrame.getMainFrame();
				if (isMDIFrame()) {
					xLoc -= mainFrame.getBounds().x;
					yLoc -= mainFrame.getBounds().y;
				} else if ( isDockingFrame() ) {
					xLoc = mainFrame.getBounds().x;
					yLoc = mainFrame.getBounds().y;
				}
				if(xLoc < 0)
					xLoc = 0;
				if(yLoc < 0)
					yLoc = 0;
			}
			setLocation(xLoc,yLoc );
		} catch(RuntimeException e) {
			LoggerFactory.getLogger( AGFrame.class).error( "Error during constructor: ", e );
		}

	}

	/**
	 * Log in synchronously with a 15 second timeout.
	 */
	private void connect() throws Exception
	{
		// Blocks for up to 15000 ms; any exception thrown here propagates out of the constructors.
		OEAuthenticator.synchronousLogin( AllApplet.getMainWindowContainer(), 15000L );
	}

	/**
	 * Initialize the frame
	 */
	private void init() {

		// The layer UI must be installed on the JLayer before setupGlassPane runs, because
		// installUI records the layer that addComponent later uses.
		this.layerUI = new AGWrapperUI<View>();
		viewLayer = new JLayer<View>(view);
		viewLayer.setUI(layerUI);
		
		// Docking frames reuse the existing container's view with a BorderLayout; other frames get
		// a fresh ViewContainer.
		if (isDockingFrame()) {
			getViewContainer().getView().setLayout(new BorderLayout());
		} else {
			setViewContainer( new ViewContainer() );			
		}
		getViewContainer().add(viewLayer, BorderLayout.CENTER);

		// Goes through the overridden setTitle, so the localized title is applied.
		setTitle( TITLE_STRING );
		// Only non-docking frames are packed and centred; the message constructor may then move
		// the frame with setLocation.
		if (!isDockingFrame()) {
			pack();
			ViewUtil.centerOnScreen( null, getFrame() );
		}

		addWindowListener( this );
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		// Runs after the layer exists, since the pane is added to the layer's glass pane.
		setupGlassPane();
		view.requestFocusInWindow();
		// Registers for AGEvents so a windowActivated event from any frame reaches
		// actionPerformed; dispose removes the registration.
		AGEvent.addAGEventListener( this );
		// Queued on the event thread so the repaint happens after the current setup work finishes.
		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() {
				AGFrame.this.getContentPane().repaint(); // redraw the content pane once setup is done
			}
		} );
	}

	/**
	 * Remember the frame location and release listeners, caches and the view.
	 */
	@Override
	public void dispose() {
		// Stored before super.dispose so the next frame opens where this one was.
		xLoc = getFrame().getLocation().x;
		yLoc = getFrame().getLocation().y;
		AGEvent.removeAGEventListener( this );
		// Both caches are cleared through static calls, not per frame.
		AGVertexView.dumpIconCaches();
		AGIconCache.dumpCache();
		this.view.dispose();
		this.viewLayer = null;
		this.layerUI = null;
		super.dispose();
	}

	/**
	 * Do the math to calculate and store the closest cell from the specified graph to a point within the view.
	 * <p/>
	 * A brute force search over all vertex views is used.
	 */
	public DefaultGraphCell getClosestCell( JGraph graph, Point point ) {
		// Reset first so the field reflects only this search; it stays null if the graph has no
		// AGVertexView.
		this.closestCell = null;

		Point graphLocation = graph.getLocationOnScreen();
		Point frameLocation = this.glassPane.getLocationOnScreen();
		final int iconFudge = 24;
		// The offset of the graph inside the glass pane plus 24 is added to each vertex's top-left
		// corner. Example: graph at screen (110,80) and pane at (10,20) give graphX=124 and
		// graphY=84. A vertex at (50,40) and a point at (180,130) then give deltas of 6 and 6, a
		// distance of about 8.49.
		int graphX = (graphLocation.x - frameLocation.x) + iconFudge;
		int graphY = (graphLocation.y - frameLocation.y) + iconFudge;
		double closestDelta = Double.MAX_VALUE;
		for( CellView cellView : graph.getGraphLayoutCache().getAllViews( ) ) {
			if( cellView instanceof AGVertexView ) {
				Rectangle2D checkBounds = cellView.getBounds();
				int xDelta = Math.abs( point.x - (int)(checkBounds.getX()) - graphX );
				int yDelta = Math.abs( point.y - (int)(checkBounds.getY()) - graphY );
				double checkDelta = Math.sqrt( Math.pow( xDelta, 2 ) + Math.pow( yDelta, 2 ) );
				DefaultGraphCell checkCell = (DefaultGraphCell)cellView.getCell();

				// The comparison is strict, so on a tie the cell met first in getAllViews order is
				// kept.
				if( (this.closestCell == null) || ( checkDelta < closestDelta) ) {
					this.closestCell = checkCell;
					closestDelta = checkDelta;
				}
			}
		}
		return this.closestCell;
	}

	/**
	 * Get the closest cell from the specified graph to a point within the view.
	 */
	public DefaultGraphCell getClosestCell() {
		// Returns the last search result, which is null before any search or when no vertex was
		// found.
		return this.closestCell;
	}

	/**
	 * Setup the glass pane for this frame.
	 */
	private void setupGlassPane() {
		
		// The constraints make the pane fill the layer's glass pane, which installUI has made
		// visible.
		layerUI.addComponent(this.glassPane, "w 100%,h 100%"); //@migLayout	
	}

	/**
	 * Set the drag key into the glass pane.
	 */
	public void setDraggingKey( String draggingKey ) {
		this.glassPane.setDraggingKey( draggingKey );
	}

	/**
	 * Set the glass pane visible.
	 */
	public void setGlassPaneVisible( boolean choice ) {
		// While visible, the pane receives the mouse and drag events over the view. mouseMoved,
		// drop and the popup paths hide it again.
		this.glassPane.setVisible( choice );
	}

	/**
	 * Is the glass pane visible?
	 */
	public boolean isGlassPaneVisible() {
		return this.glassPane.isVisible();
	}

	@Override
	public String getLayoutID() {
		// Key under which this frame's layout settings are stored.
		return LAYOUT_ID;
	}

	@Override
	public void setTitle(String titleString) {
		// Ensures the title contains TITLE_STRING. With title "T", the argument "X" becomes "T X"
		// and null becomes "T".
		if (titleString == null || !titleString.contains(TITLE_STRING)) {
			titleString = TITLE_STRING + ((titleString!=null)?" " + titleString:"");
		}
		// replace everything up to and including "Order Entry" with the frame title
		String strip = "Order Entry";
		// Uses the first occurrence of the text, so "T Order Entry - A" becomes "T - A".
		int idx = titleString.indexOf(strip);
		if (titleString!=null && idx>-1){
			titleString = TITLE_STRING + titleString.substring(idx+strip.length());
		}
		super.setTitle(titleString);
	}


	@Override
	public void saveLayout(String name, SettingsData layout){
		// Frame settings are written first, then the view's settings under the same name.
		super.saveLayout(name, layout);
		view.saveLayout( name, layout );
	}

	@Override
	public void loadLayout(String name, SettingsData layout){
		super.loadLayout(name, layout);
		view.loadLayout( name, layout );
	}

	@Override
	public void setStatus( int status ) { }

	@Override
	public void actionPerformed( AGEvent event ) {
		// Only the "windowActivated" command is handled, and the event source is the activated
		// frame. If the shared cell editor is editing a vertex whose diagram panel differs from
		// the activated frame's panel, each listening frame cancels editing on its own panel. The
		// cast assumes the static cellEditor is an AGGraphCellEditor.
		if( "windowActivated".equals( event.getActionCommand() )) {
			AGVertexObject editingVertexObj = ((AGGraphCellEditor)AbstractCellView.cellEditor).getEditingVertexObject();
			if( editingVertexObj != null ) {
				AGDiagramPanel editingDiagramPanel = editingVertexObj.getDiagramPanel();
				AGDiagramPanel sourceDiagramPanel = ((AGFrame)event.getSource()).view.getEditor().getDiagramPanel();
				if( ! sourceDiagramPanel.equals( editingDiagramPanel )) {
					this.view.getEditor().getDiagramPanel().cancelCellEditing();
				}
			}
		}
	}

	@Override
	public void windowActivated( WindowEvent e ) {
		// The command string must match the check in actionPerformed.
		AGEvent event = new AGEvent( this, 0, "windowActivated" );
		AGEvent.publish( this, event );
	}

	// Used by WindowListener

	@Override
	public void windowClosed( WindowEvent e ) { }

	@Override
	public void windowClosing( WindowEvent e ) {
		// Only announces the close under the "ClosedWindow" key; disposal itself comes from
		// DISPOSE_ON_CLOSE, set in init.
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent( this, this );
		EventRegistry.postEvent( "ClosedWindow", cWindowEvent );
	}

	@Override
	public void windowDeactivated( WindowEvent e ) { }

	@Override
	public void windowDeiconified( WindowEvent e ) { }

	@Override
	public void windowIconified( WindowEvent e ) { }

	@Override
	public void windowOpened( WindowEvent e ) { }

	/**
	 * Delete the specified DNA string.
	 */
	void deleteDnaNode( DnaNode dnaNode )
	{
		// Deletes by node name through the palette panel; both DNA delete popups call this.
		this.view.getEditor().getDiagramPanel().getPalettePanel().deleteStrategy( dnaNode.getName() );
	}

	/**
	 * Class that supports drag-and-drop, mouse-move and mouse-wheel events onto the diagram panel
	 * during dragging from the palette tree.
	 */
	private class DragAndDropGlassPane extends JPanel
		implements DropTargetListener, DragSourceListener, DragGestureListener,
		MouseMotionListener, MouseWheelListener, MouseListener
	{
		/**
		 * 2-pixel stroke for the line from the cursor to the nearest cell.
		 */
		private final Stroke DRAG_STROKE = new BasicStroke( 2.0f );

		/* Instance fields */
		private final Rectangle2D ghostRectangle = new Rectangle2D.Float();
		/**
		 * Lets dragOver skip all repainting while the drag location is unchanged.
		 */
		private final Point lastPoint = new Point( 0, 0 );
		private final JPopupMenu popupMenu = new JPopupMenu();
		private String draggingKey;
		/**
		 * Records whether the previous ghost lay fully inside the graph; this selects the repaint
		 * region.
		 */
		private boolean wasWithinGraph = false;

		/**
		 * Sole constructor.
		 */
		public DragAndDropGlassPane() {
			// Transparent so the view shows through. It is sized to the frame's preferred size at
			// construction.
			setOpaque( false );
			setPreferredSize( AGFrame.this.getPreferredSize() );
			// The pane is both the drop target and the drag-gesture source, so drags from the
			// palette start and end on it.
			new DropTarget( this, this );
			addMouseMotionListener( this );
			addMouseWheelListener( this );
			addMouseListener( this );
			DragSource dragSource = DragSource.getDefaultDragSource();
			dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY_OR_MOVE, this );
		}

		// Used by DropTargetListener

		@Override
		public void dragEnter( DropTargetDragEvent dtde ) { }

		@Override
		public void dragExit( DropTargetEvent dte ) { }

		@Override
		public void dragOver( DropTargetDragEvent dropTargetDragEvent ) {
			// A fresh Graphics is taken on every call and disposed at the end.
			Graphics2D graphics2D = (Graphics2D)getGraphics();
			Point pt = dropTargetDragEvent.getLocation();
			if( ! pt.equals( this.lastPoint )) {
				this.lastPoint.move( pt.x, pt.y );
				// A 48x48 box centred on the cursor: a cursor at (100,80) gives a top-left of
				// (76,56).
				this.ghostRectangle.setRect( pt.x - 24,
					pt.y - 24,
					48.0,
					48.0 );
				Component component = AGFrame.this.view.findComponentAt( pt );
				if( component instanceof JGraph ) {
					JGraph graph = (JGraph)component;
					DefaultGraphCell closestCell = getClosestCell( graph, pt );
					Point graphLocation = component.getLocationOnScreen();
					Point frameLocation = getLocationOnScreen();
					int deltaX = graphLocation.x - frameLocation.x;
					int deltaY = graphLocation.y - frameLocation.y;
					Rectangle graphBounds = graph.getBounds();
					// Moves the graph bounds into pane coordinates so they can be compared with
					// the ghost box.
					graphBounds.translate( deltaX, deltaY );
					boolean nowWithinGraph = graphBounds.contains( this.ghostRectangle );
					// When the ghost is inside the graph both now and before, only the graph area
					// is repainted; otherwise the whole pane is, which erases the old ghost and
					// line.
					paintImmediately( nowWithinGraph && this.wasWithinGraph ? graphBounds : getBounds() );
					this.wasWithinGraph = nowWithinGraph;
					if( closestCell != null ) {
						graphics2D.setColor( Color.LIGHT_GRAY );
						Rectangle2D startRect = GraphConstants.getBounds( closestCell.getAttributes() );
						// End point is the cell centre in pane coordinates: bounds (40,30,60,20)
						// and offset (100,50) give (170,90).
						int endX = (int)(deltaX + startRect.getX() + ( startRect.getWidth() / 2.0 ));
						int endY = (int)(deltaY + startRect.getY() + ( startRect.getHeight() / 2.0 ));

						graphics2D.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
						graphics2D.setStroke( DRAG_STROKE );
						graphics2D.drawLine( pt.x, pt.y, endX, endY );
					}
				} else {
					paintImmediately( getBounds() );
					this.wasWithinGraph = false;
				}
				// Drawn after the repaint so the icon sits on top of the freshly painted area.
				graphics2D.drawImage( AGIconCache.getDraggingIcon( this.draggingKey ).getImage(),
					(int)(this.ghostRectangle.getX()), (int)(this.ghostRectangle.getY()), null );
			}
			graphics2D.dispose();
		}

		@Override
		public void drop( DropTargetDropEvent dropTargetDropEvent )
		{
			Point dropPoint = dropTargetDropEvent.getLocation();
			Component component = AGFrame.this.view.findComponentAt( dropPoint.x, dropPoint.y );
			if( component instanceof JGraph ) {
				final Point thisLocation = getLocationOnScreen();
				final Point compLocation = component.getLocationOnScreen();
				// Converts the drop to graph coordinates and shifts it 32 pixels up and left.
				// Example: a drop at (300,200) with the graph offset by (100,50) becomes
				// (168,118). The Point from getLocation is moved in place before the event is
				// forwarded.
				int dropX = (dropPoint.x - (compLocation.x - thisLocation.x)) - 32;
				int dropY = (dropPoint.y - (compLocation.y - thisLocation.y)) - 32;
				dropTargetDropEvent.getLocation().move( dropX, dropY );
				AGFrame.this.view.getEditor().getDiagramPanel().drop( dropTargetDropEvent );
			}
			// Hidden after every drop, including drops outside the graph.
			AGFrame.this.setGlassPaneVisible( false );
		}

		@Override
		public void dropActionChanged( DropTargetDragEvent dtde ) { }

		// Used by DragSourceListener

		@Override
		public void dragDropEnd( DragSourceDropEvent dsde ) { }

		@Override
		public void dragEnter( DragSourceDragEvent dsde ) { }

		@Override
		public void dragExit( DragSourceEvent dse ) { }

		@Override
		public void dragOver( DragSourceDragEvent dsde ) { }

		@Override
		public void dropActionChanged( DragSourceDragEvent dsde ) { }

		// End implementation of DragSourceListener

		/**
		 * Set the key to use for obtaining the appropriate icon for the node over which the mouse is dragging.
		 */
		public void setDraggingKey( String draggingKey ) {
			// dragOver looks up the ghost icon in AGIconCache with this key.
			this.draggingKey = draggingKey;
		}

		// Used by DragGestureListener

		@Override
		public void dragGestureRecognized( DragGestureEvent dragGestureEvent )
		{
			Point origin = dragGestureEvent.getDragOrigin();
			Component component = AGFrame.this.view.findComponentAt( origin );
			if( component instanceof AGPaletteTree ) {
				AGPaletteTree tree = (AGPaletteTree)component;
				Point selfLocation = getLocationOnScreen();
				Point treeLocation = tree.getLocationOnScreen();
				// Converts the drag origin from pane coordinates to tree coordinates by removing
				// the tree's offset from the pane.
				int treeX = origin.x - (treeLocation.x - selfLocation.x);
				int treeY = origin.y - (treeLocation.y - selfLocation.y);
				TreePath treePath = tree.getPathForLocation( treeX, treeY );
				// A drag that starts on no tree row starts nothing.
				if( treePath == null ) {
					return;
				}
				Object node = treePath.getLastPathComponent();
				if (node instanceof DefaultMutableTreeNode)
				{
					String dropString = (String) ((DefaultMutableTreeNode) node).getUserObject();

					// The second-to-last path component is the leaf's parent.
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treePath.getPathComponent(treePath.getPathCount() - 2);

					String parentName = (String) parent.getUserObject();
					// Leaves under DESTS_NAME keep their bare name; other leaves are prefixed with
					// their parent's name and the separator.
					if (!parentName.equals(AGPalettePanel.DESTS_NAME))
						dropString = parentName + STRATEGY_SEPARATOR + dropString;

					// The flex display strings and the DESTS_NAME node itself cannot be dragged.
					if (!AGModel.FLEX_DISPLAY_STRING.equals(dropString) &&
							!AGModel.NEW_FLEX_DISPLAY_STRING.equals(dropString) &&
							!AGPalettePanel.DESTS_NAME.equals(dropString))
					{
						StringSelection transferable = new StringSelection( dropString );
						// Overrides any key set through setDraggingKey for the duration of this
						// drag.
						this.draggingKey = "@#$#@";
						// Starts the drag with no custom cursor or image and an image offset of
						// (5,5), with this pane as the listener.
						dragGestureEvent.startDrag( null, null, new Point( 5, 5 ), transferable, this );
					}
				}
			}
		}

		// Used by MouseMotionListener

		@Override
		public void mouseDragged( MouseEvent mouseEvent ) { }

		@Override
		public void mouseMoved( MouseEvent mouseEvent ) {
			Point mouseLocation = mouseEvent.getPoint();
			Component component = AGFrame.this.view.findComponentAt( mouseLocation.x, mouseLocation.y );
			// The pane hides itself as soon as the mouse is over anything other than a palette
			// label or the palette tree.
			if( ! ( ( component instanceof AGPalettePanel.PaletteLabel ) || ( component instanceof AGPaletteTree ))
				&& isGlassPaneVisible() )
				setGlassPaneVisible( false );
		}

		// Used by MouseWheelListener

		@Override
		public void mouseWheelMoved( MouseWheelEvent mouseWheelEvent ) {
			Point mouseLocation = mouseWheelEvent.getPoint();
			Component component = AGFrame.this.view.findComponentAt( mouseLocation.x, mouseLocation.y );
			// Forwards the wheel event to the component under the cursor so it can scroll.
			component.dispatchEvent( mouseWheelEvent );
		}

		// Used by MouseListener

		@Override
		public void mouseClicked( MouseEvent mouseEvent )
		{
			Point mouseLocation = mouseEvent.getPoint();
			Component component = AGFrame.this.view.findComponentAt( mouseLocation.x, mouseLocation.y );
			if( component instanceof AGPaletteTree ) {
				AGPaletteTree tree = (AGPaletteTree)component;
				Point selfLocation = getLocationOnScreen();
				Point treeLocation = tree.getLocationOnScreen();
				// Same tree coordinate conversion as in dragGestureRecognized.
				int treeX = mouseLocation.x - (treeLocation.x - selfLocation.x);
				int treeY = mouseLocation.y - (treeLocation.y - selfLocation.y);
				TreePath treePath = tree.getPathForLocation( treeX, treeY );
				if( mouseEvent.getButton() == MouseEvent.BUTTON1 ) {
					if( treePath == null ) {
						// A left click that hits no row is retried 20 pixels to the right; a row
						// found there is expanded or collapsed.
						treePath = tree.getPathForLocation( treeX + 20, treeY );
						if( treePath == null ) {
							return;
						}
						if( tree.isCollapsed( treePath )) {
							tree.expandPath( treePath );
						} else {
							tree.collapsePath( treePath );
						}
					} else {
						tree.setSelectionPath( treePath );
						// A double-click on a FlexNode leaf opens the edit dialog; dispose is
						// called as soon as the constructor returns.
						if (mouseEvent.getClickCount() > 1)
						{
							DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
							if (treeNode.isLeaf() && treeNode.getUserObject() instanceof FlexNode)
							{
								FlexNode flexNode = (FlexNode) treeNode.getUserObject();
								setGlassPaneVisible( false );
								AGFlexEditDialog dlg = new AGFlexEditDialog(view, view, flexNode.getName());
								dlg.dispose();
							}
						}
					}
				} else if( (mouseEvent.getButton() == MouseEvent.BUTTON2) || (mouseEvent.getButton() == MouseEvent.BUTTON3) ) {
					if( treePath != null) {
						tree.setSelectionPath( treePath );
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
						if( treeNode.isLeaf() ) {
							if( treeNode.getUserObject() instanceof DnaNode ) {
								setGlassPaneVisible( false );
								final DnaNode dnaNode = (DnaNode)treeNode.getUserObject();
								final JMenuItem menuItem = new JMenuItem( DELETE_STR + " " + dnaNode );
								menuItem.addActionListener( new ActionListener() {

									@Override
									public void actionPerformed( ActionEvent actionEvent ) {
										deleteDnaNode( dnaNode );
									}
								} );
								// One popup menu is shared by all cases and rebuilt on each click.
								this.popupMenu.removeAll();
								this.popupMenu.add( menuItem );
								// Shown at the click point, in content pane coordinates.
								this.popupMenu.show( AGFrame.this.getContentPane(), mouseLocation.x, mouseLocation.y );
							} else if( treeNode.getUserObject() instanceof FlexNode ) {
								final FlexNode flexNode = (FlexNode)treeNode.getUserObject();
								setGlassPaneVisible( false );

								final JMenuItem editMenuItem;
								if( flexNode.getName().contains( AGModel.NEW_FLEX_DISPLAY_STRING )) {
									editMenuItem = new JMenuItem( CREATE_STR + " " + flexNode );
								} else {
									editMenuItem = new JMenuItem( EDIT_STR + " " + flexNode );
								}
								editMenuItem.addActionListener( new ActionListener() {

									@Override
									public void actionPerformed( ActionEvent actionEvent ) {
										final AGFlexEditDialog dlg = new AGFlexEditDialog( AGFrame.this.view, AGFrame.this.view, flexNode.getName() );
										dlg.dispose();
									}
								} );
								this.popupMenu.removeAll();
								this.popupMenu.add( editMenuItem );
								// The new-flex placeholder has nothing to delete, so it gets no
								// Delete item.
								if( ! flexNode.getName().contains( AGModel.NEW_FLEX_DISPLAY_STRING )) {
									final JMenuItem deleteMenuItem = new JMenuItem( DELETE_STR + " " + flexNode );
									deleteMenuItem.addActionListener( new ActionListener() {

										@Override
										public void actionPerformed( ActionEvent actionEvent ) {
											AGFrame.this.view.getEditor().getDiagramPanel().getPalettePanel().deleteFlexAlgo( flexNode.getName() );
										}
									} );
									this.popupMenu.add( deleteMenuItem );
								}
								this.popupMenu.show( AGFrame.this.getContentPane(), mouseLocation.x, mouseLocation.y );
							}
						}
					}
				}
			} else if( component instanceof AGPalettePanel.PaletteLabel) {
				// Popup for palette labels (for example, with DNA strings, to delete them).
				if( (mouseEvent.getButton() != MouseEvent.BUTTON1) ) {
					// Any button other than the left one reaches here; only DnaNode labels get a
					// menu.
					AGPalettePanel.PaletteLabel paletteLabel = (AGPalettePanel.PaletteLabel)component;
					AGViewNode viewNode = paletteLabel.getNode();
					if( viewNode instanceof DnaNode ) {
						setGlassPaneVisible( false );
						final DnaNode dnaNode = (DnaNode)viewNode;
						final JMenuItem menuItem = new JMenuItem( DELETE_STR + " " + dnaNode );
						menuItem.addActionListener( new ActionListener() {

							@Override
							public void actionPerformed( ActionEvent actionEvent ) {
								deleteDnaNode( dnaNode );
							}
						} );
						this.popupMenu.removeAll();
						this.popupMenu.add( menuItem );
						this.popupMenu.show( AGFrame.this.getContentPane(), mouseLocation.x, mouseLocation.y );
					}
				}
			}
		}

		@Override
		public void mouseEntered( MouseEvent mouseEvent ) { }

		@Override
		public void mouseExited( MouseEvent mouseEvent ) { }

		@Override
		public void mousePressed( MouseEvent mouseEvent ) { }

		@Override
		public void mouseReleased( MouseEvent mouseEvent ) { }
	}
	
/**
 * Exposes the JLayer's glass pane so components can be added to it with MigLayout constraints.
 */
private static class AGWrapperUI<V extends JComponent> extends	AbstractLayerUI<V>{
		
		private JLayer<JComponent> internalComp;
		private boolean layoutSet;
		
		@Override
		public void installUI(JComponent component) {
			super.installUI(component);
			// Records the layer and shows its glass pane; addComponent depends on this having run.
			this.internalComp = (JLayer<JComponent>)component;
			this.internalComp.getGlassPane().setVisible(true);	
		}
		
		public void addComponent(JComponent component, Object constraints) {
			setLayout();
			// Null constraints are passed to MigLayout as an empty string.
			this.internalComp.getGlassPane().add(component, null==constraints? "" :constraints);
		}
		
		private void setLayout() {
			
			// The zero-inset MigLayout is installed once, on the first addComponent call.
			if( !layoutSet) {
				
				this.internalComp.getGlassPane().setLayout( new MigLayout("insets 0 0 0 0") );
				this.layoutSet = true;
			}
		}

		
		
		
	}
	

	@Override
	public void toggleToolBar()
	{
		// Delegates the toolbar toggle to the view.
		view.toggleToolBar();
	}
}
