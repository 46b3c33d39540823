/*
 * Replaces JGraph's default in-place editor with one that shows a vertex's property panel under
 * its cell. When editing starts in an editor mode other than 2, it clones the vertex object and
 * its data container. It then sizes the clone's property panel, centers it below the cell, and
 * temporarily resizes the cell to that area with undo recording switched off. Stopping or
 * cancelling both restore the original bounds, set the clone as the cell's value and call the
 * diagram's handleChange. In mode 2, vertices with status 4 open a prompt display instead, and
 * editing is cancelled.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.event.AGPromptReceivedListener;
import com.rentazo.fa.view.algoGenetics.nodes.AGPropertyPanel;
import com.rentazo.fa.view.algoGenetics.nodes.AGVertexObject;
import com.rentazo.fa.view.algoGenetics.nodes.DestNode;
import com.rentazo.fa.view.algoGenetics.nodes.ErrorNode;
import com.rentazo.fa.view.algoGenetics.nodes.PromptNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGGraphCellEditor extends DefaultGraphCellEditor {
	private static final long serialVersionUID = -5481431535590187778L;

	public static final Logger log = LoggerFactory
			.getLogger( AGGraphCellEditor.class );

	/**
	 * Set by the inner editor while an edit is in progress and cleared when it ends or is refused.
	 */
	public AGVertexObject editingVertexObject = null;

	/**
	 * Makes DefaultGraphCellEditor delegate to RealCellEditor.
	 */
	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}

	public AGVertexObject getEditingVertexObject() {
		return editingVertexObject;
	}

	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {
		private static final long serialVersionUID = 8624302183338218384L;

		/**
		 * Replaced on each edit by the clone's property panel; getCellEditorValue returns it.
		 */
		AGPropertyPanel editorComponent = new AGPropertyPanel();

		/**
		 * Receives the user's edits, so the original vertex is untouched until installEdits puts
		 * the clone in the cell.
		 */
		AGVertexObject clonedVertexObject = null;

		/**
		 * Cell bounds before editing, used to restore the cell and to place its final bounds.
		 */
		private Rectangle2D originalBounds = null;

		private DefaultGraphCell editingCell = null;

		public Component getGraphCellEditorComponent( JGraph graph,
				Object value, boolean isSelected ) {
			// Reset on every call so state from a previous edit cannot carry over.
			editingVertexObject = null;
			clonedVertexObject = null;

			if ( value instanceof DefaultGraphCell ) {
				editingCell = ( DefaultGraphCell ) value;

				Object userObject = editingCell.getUserObject();

				if ( userObject instanceof AGVertexObject ) {
					editingVertexObject = ( AGVertexObject ) userObject;

					AGDiagramPanel diagramPanel = editingVertexObject
							.getDiagramPanel();

					if ( diagramPanel.getEditor().getMode() != 2 ) {

						// create a copy of the cell

						if ( editingVertexObject.getFirstNode() instanceof DestNode )
							clonedVertexObject = new AGVertexObject(
									diagramPanel, editingVertexObject
											.getDataContainer().toString() );
						else
						{
							// Non-DestNode clones are named with getName; a DestNode first node
							// names the clone from its data container's toString instead.
							clonedVertexObject = new AGVertexObject(
									diagramPanel, editingVertexObject
											.getName());
						}
						// The container is cloned so that panel edits go into the copy, not the
						// original data.
						AGDataContainer containerClone = editingVertexObject
								.getDataContainer().clone();

						clonedVertexObject.setDataContainer( containerClone );

						clonedVertexObject.setPropertiesView( editingVertexObject
								.isPropertiesView() );

						clonedVertexObject
								.setUserDisplayText( editingVertexObject
										.getUserDisplayText() );

						editorComponent = clonedVertexObject.getPropertyPanel();
						editorComponent.changeFont( diagramPanel
								.getPropertiesFont() );

						Dimension newSize = editorComponent.getPreferredSize();

						// A vertex shown in properties view with stored alternate dimensions keeps
						// those dimensions, not the panel's preferred size.
						if ( editingVertexObject.isPropertiesView()
								&& editingVertexObject
										.getAlternateCellDimensions() != null ) {
							newSize = editingVertexObject
									.getAlternateCellDimensions();
							clonedVertexObject
									.setAlternateCellDimensions( newSize ); // pass
							// along
						}
						// get bounds of the cell
						originalBounds = GraphConstants
								.getBounds( editingCell.getAttributes() );

						// Example: a cell at x=100 with width 80 gives centerX 140. A 200px panel
						// gives newX 40, while a 300px panel gives -10, which is clamped to 0.
						// newY places the editor just below the cell.
						int centerX = ( int ) ( originalBounds.getX() + originalBounds
								.getWidth() / 2.0 );

						int newX = centerX - newSize.width / 2;
						if ( newX < 0 )
							newX = 0; // otherwise the editor may be partially
						// off screen

						int newY = ( int ) ( originalBounds.getY() + originalBounds
								.getHeight() );

						// Scroll bar maxima are recorded before the cell grows so adjustScrollBars
						// can detect the growth.
						Point originalMaxes = getMaxes( graph );

						// Adds 10px of width, matching the bounds set in installEdits.
						Rectangle newBounds = new Rectangle( newX, newY,
								newSize.width + 10, newSize.height );

						// Undo is off so the temporary resize is not recorded as a user action.
						editingVertexObject.getDiagramPanel()
								.setUndoManagerEnabled( false );

						Map<Object, Object> attributes = new HashMap<Object,Object>();
						GraphConstants.setSizeable( attributes, false );
						GraphConstants.setBounds( attributes, newBounds );

						graph.getGraphLayoutCache().editCell( value,
								attributes );

						editingVertexObject.getDiagramPanel()
								.setUndoManagerEnabled( true );

						// If the resize extended the graph area, scroll toward the new edge.
						adjustScrollBars( graph, originalMaxes );

						editorComponent.setPreferredSize( newSize );

						return editorComponent;
					} else {
						if ( editingVertexObject.getMyStatus() == 4 ) {

							String nodeId = null;
							// PromptNode uses its own data container's id, and ErrorNode uses its
							// cause vertex's id; other node types show nothing.
							if ( editingVertexObject.getFirstNode() instanceof PromptNode ) {
								nodeId = editingVertexObject.getDataContainer()
										.getUuid();
							} else if ( editingVertexObject.getFirstNode() instanceof ErrorNode ) {
								nodeId = ( ( ErrorNode ) ( editingVertexObject
										.getFirstNode() ) ).getCauseVertex()
										.getUuid();
							}
							if ( nodeId != null ) {
								DefaultMutableTreeNode root = new DefaultMutableTreeNode();
								// Fills a fresh tree root with the diagram's data before the
								// prompt is displayed.
								diagramPanel.getDataTree( null, root );
								AGPromptReceivedListener
										.displayPrompt( 
												diagramPanel,
												nodeId,
												root, diagramPanel
														.getEditor()
														.getOeMessage() );
							}
						}
					}
				}
			}
			// Every path that does not return the property panel ends here, cancelling the edit
			// and showing an empty label.
			editingVertexObject = null;
			super.cancelCellEditing();
			return new JLabel();
		}

		private Point getMaxes( JGraph graph ) {
			// Assumes the graph sits in a viewport inside a JScrollPane; any other parent chain
			// makes this cast fail.
			JScrollPane scrollPane = ( JScrollPane ) graph.getParent()
					.getParent();
			int xMax = scrollPane.getHorizontalScrollBar().getMaximum();
			int yMax = scrollPane.getVerticalScrollBar().getMaximum();

			return new Point( xMax, yMax );
		}

		private void adjustScrollBars( final JGraph graph,
				final Point maxesBefore ) {

			// Deferred to a later event-queue turn so the maxima are read after the resize has
			// taken effect.
			SwingUtilities.invokeLater( new Runnable() {

				public void run() {
					Point maxesAfter = getMaxes( graph );

					JScrollPane scrollPane = ( JScrollPane ) graph.getParent()
							.getParent();

					// Scrolls only along an axis whose maximum grew, for example 800 to 1000; the
					// scroll model clamps the value to the maximum minus the visible extent.
					if ( maxesAfter.getX() > maxesBefore.getX() )
						scrollPane.getHorizontalScrollBar().setValue(
								maxesAfter.x );

					if ( maxesAfter.getY() > maxesBefore.getY() )
						scrollPane.getVerticalScrollBar().setValue(
								maxesAfter.y );
				}
			} );
		}

		/**
		 * Closes the panel first, then finishes through the same path as stopCellEditing.
		 */
		public void cancelCellEditing() {
			// clean up

			editorComponent.close();

			super.cancelCellEditing();
			editingStopped();
		}

		public boolean stopCellEditing() {
			boolean value = super.stopCellEditing();
			editingStopped();
			return value;
		}

		private void editingStopped() {
			// The null check makes a repeated call a no-op. The size is restored first, then
			// installEdits sets the value and any properties-view bounds.
			if ( editingVertexObject != null ) {
				restoreOriginalCellSize();
				installEdits();

				// notify the diagram of the change
				editingVertexObject.getDiagramPanel().handleChange();

				editingVertexObject = null;
			}
		}

		private void restoreOriginalCellSize() {
			if ( editingVertexObject != null ) {
				editingVertexObject.getDiagramPanel().setUndoManagerEnabled(
						false );

				Map<Object,Object> attributes = new HashMap<Object,Object>();

				GraphConstants.setBounds( attributes, originalBounds );
				// Makes the cell resizable again, undoing the setSizeable(false) applied when
				// editing started.
				GraphConstants.setSizeable( attributes, true );

				// graph here is the outer editor's field, not the parameter of
				// getGraphCellEditorComponent.
				graph.getGraphLayoutCache().editCell( editingCell, attributes );

				editingVertexObject.getDiagramPanel().setUndoManagerEnabled(
						true );
			}
		}

		private void installEdits() {
			Map<Object,Object> attributes = new HashMap<Object,Object>();

			GraphConstants.setValue( attributes, clonedVertexObject );

			// In properties view the cell keeps its original origin but takes the panel's size
			// plus 10px; otherwise it keeps the restored bounds.
			if ( clonedVertexObject.isPropertiesView() ) {
				Rectangle newBounds = new Rectangle( ( int ) originalBounds
						.getX(),
						( int ) originalBounds.getY(),
						editorComponent.getPreferredSize().width + 10,
						editorComponent.getPreferredSize().height );

				GraphConstants.setBounds( attributes, newBounds );
			}

			graph.getGraphLayoutCache().editCell( editingCell, attributes );
		}

		/**
		 * Returns the panel itself, not the vertex object.
		 */
		public Object getCellEditorValue() {
			return editorComponent;
		}
	}
}
