/*
 * Builds a small spinner-style widget from three ShapeComponents (a "-" part, an editable middle
 * part and a "+" part) placed side by side in a MigLayout panel. The panel is wrapped in a JLayer
 * whose UI intercepts mouse events. Events coming from a JButton are converted to layer
 * coordinates and offered to the three parts in decrement, edit, increment order until one handles
 * them; then hover state is refreshed and the event consumed. Any other mouse event only updates
 * each part's inside check before the default layer processing.
 */
package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;

public class SpinnerComponent
{
  private final JXPanel fComponentActual;
  private final MigLayout mig;
  /**
   * The JLayer that wraps fComponentActual and that getComponent() hands out; callers must add
   * this layer, not the bare panel, for the mouse routing below to take effect.
   */
  private final JLayer<JComponent> fComponent;
  private final ShapeComponent decrement;
  private final ShapeComponent edit;
  private final ShapeComponent increment;

  private final List<Shape> shapes = Lists.newArrayList();
  private final Map<Shape, ShapeComponent> shapeCompLookup = Maps.newHashMap();

  public SpinnerComponent()
  {
    mig = new MigLayout( "insets 0 0 0 0" );
    fComponentActual = new JXPanel( mig );
    decrement = new ShapeComponent( ShapeComponent.ShapeType.DOWN, 30, 30 );
    decrement.setText( "-" );

    // Each part's shape goes into the list in left-to-right order and into the map keyed by that
    // same shape object.
    Shape shape = decrement.getShape();
    shapes.add( shape );
    shapeCompLookup.put( shape, decrement );
    edit = new ShapeComponent( ShapeComponent.ShapeType.CENTER, 60, 30 );
    edit.setText( "0.05" );
    shape = edit.getShape();
    shapes.add( shape );
    shapeCompLookup.put( shape, edit );
    increment = new ShapeComponent( ShapeComponent.ShapeType.UP, 30, 30 );
    increment.setText( "+" );
    shape = increment.getShape();
    shapes.add( shape );
    shapeCompLookup.put( shape, increment );

    // Edit and increment are placed absolutely, relative to their neighbour's id, and all three
    // share decrement's y. For a 30-wide decrement, edit starts at 30/2+4 = 19, so the parts
    // overlap rather than sitting edge to edge.
    fComponentActual.add( decrement.getComponent(), "id dec" );
    fComponentActual.add( edit.getComponent(), "id edit, pos (dec.w/2+4) dec.y" );
    fComponentActual.add( increment.getComponent(), "id inc, pos (edit.x2-inc.w/2+2) dec.y" );
    fComponent = installMouseLayer( fComponentActual );
  }

  private JLayer<JComponent> installMouseLayer( final JComponent component )
  {
    final JLayer<JComponent> wrapper = new JLayer<JComponent>( component );
    final MouseWrapperUI wrapperUI = new MouseWrapperUI();
    wrapper.setUI( wrapperUI );
    return wrapper;
  }

  public JComponent getComponent()
  {
    return fComponent;
  }

  private class MouseWrapperUI extends AbstractLayerUI<JComponent>
  {
    @Override
    protected void processMouseMotionEvent( final MouseEvent mouseEvent,
        final JLayer<? extends JComponent> layer )
    {
      // Events from buttons are translated into layer coordinates before being handed to the shapes.
      if ( mouseEvent.getSource() instanceof JButton )
      {
        final MouseEvent layerMe = SwingUtilities.convertMouseEvent( (JButton) mouseEvent.getSource(), mouseEvent, layer );
        // Decrement is asked first, then edit, then increment; once one returns true the later
        // ones are not asked, so where shapes overlap the earlier part in this order wins.
        boolean mouseHandled = decrement.handleMouseEvent( layer, layerMe );
        if ( !mouseHandled )
        {
          mouseHandled = edit.handleMouseEvent( fComponent, layerMe );
        }
        if ( !mouseHandled )
        {
          mouseHandled = increment.handleMouseEvent( fComponent, layerMe );
        }

        // Only when some part handled the event are all three inside states refreshed and the
        // event consumed; otherwise the event is left unconsumed.
        if ( mouseHandled )
        {
          decrement.checkMouseInside( layer, layerMe );
          edit.checkMouseInside( layer, layerMe );
          increment.checkMouseInside( layer, layerMe );
          mouseEvent.consume();
        }
      }
      else
      {
        // Events not sourced from a JButton still update each part's inside state, then take the
        // default layer handling.
        decrement.checkMouseInside( layer, mouseEvent );
        edit.checkMouseInside( layer, mouseEvent );
        increment.checkMouseInside( layer, mouseEvent );
        super.processMouseMotionEvent( mouseEvent, layer );
      }
    }

    @Override
    protected void processMouseEvent( final MouseEvent mouseEvent,
        final JLayer<? extends JComponent> layer )
    {
      if ( mouseEvent.getSource() instanceof JButton )
      {
        final MouseEvent layerMe = SwingUtilities.convertMouseEvent( (JButton) mouseEvent.getSource(), mouseEvent, layer );
        boolean mouseHandled = decrement.handleMouseEvent( layer, layerMe );
        if ( !mouseHandled )
        {
          mouseHandled = edit.handleMouseEvent( fComponent, layerMe );
        }
        if ( !mouseHandled )
        {
          mouseHandled = increment.handleMouseEvent( fComponent, layerMe );
        }

        if ( mouseHandled )
        {
          // Unlike the motion handler, this else-if chain stops at the first part whose check
          // returns true, so later parts' checkMouseInside is not called and only that one part is
          // repainted.
          if ( decrement.checkMouseInside( layer, layerMe ) )
          {
            decrement.getComponent().repaint();
          }
          else if ( edit.checkMouseInside( layer, layerMe ) )
          {
            edit.getComponent().repaint();
          }
          else if ( increment.checkMouseInside( layer, layerMe ) )
          {
            increment.getComponent().repaint();
          }

          mouseEvent.consume();
        }
      }
      else
      {
        decrement.checkMouseInside( layer, mouseEvent );
        edit.checkMouseInside( layer, mouseEvent );
        increment.checkMouseInside( layer, mouseEvent );
        super.processMouseEvent( mouseEvent, layer );
      }
    }

  }

  /**
   * Only the middle part's text changes; the "-" and "+" labels stay as set in the constructor.
   */
  public void setText( final String text )
  {
    edit.setText( text );
  }

  public static void main( final String[] args )
  {
    LookAndFeelUtil.installLafNimbus();
    SwingUtilities.invokeLater( new Runnable()
    {
      @Override
      public void run()
      {
        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        // With a null layout the frame does no sizing, so the spinner is given its preferred size
        // by hand before being added.
        frame.setLayout( null );

        final SpinnerComponent spinner = new SpinnerComponent();
        final JComponent component = spinner.getComponent();
        component.setSize( component.getPreferredSize() );
        frame.add( component );
        frame.setSize( 500, 500 );
        frame.setVisible( true );
      }
    } );
  }
}
