/*
 * Shows a translucent popup with a custom window shape for choosing an order entry channel. It
 * holds an Auto button, five numbered channel buttons and an Edit button inside a rounded panel
 * with a tip that points left. The outline is an Area, painted by a ShapePainter and also used as
 * the dialog's window shape. Edit toggles a 1350 ms animation that calls setMorphing, which morphs
 * the outline toward a plain rounded square and resizes and reshapes the dialog on each frame.
 * show() builds a new undecorated dialog around the shared layer, and choosing a channel or Auto
 * hides it.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.geom.Morphing2D;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;

/**
 * order entry channel selection menu
 */
public class ChannelMenu implements ActionListener
{
    private static final int DURATION = 1350;

    private static final float MORPH_MIN = 0f;

    private static final float MORPH_MAX = 1f;

    /**
     * Layer wrapping mainPanel; built once and reused as the content of every dialog that show()
     * creates.
     */
    private final JLayer<JComponent> fComponent;

    private ShapePainter shapePainter;

    private CompoundPainter<JXPanel> contentPainter;

    private static final float LINE_WIDTH = 1.5f;

    private Shape shape;

    private Shape endShape;

    private JXButton edit;

    private JXButton auto;

    /**
     * The five numbered buttons, kept so installChannelSelectListener can reach them; as a
     * HashSet, they are not iterated in label order.
     */
    private Set<JXButton> channelButtons = new HashSet<JXButton>();

    private JDialog dialog;

    private Morphing2D morph;

    private JXPanel mainPanel;

    private final Animator animator;

    /**
     * Current morph fraction: 0 is the pointed start shape and 1 is the rounded square; the
     * animator writes it through setMorphing.
     */
    private float morphing = MORPH_MIN;

    /**
     * True after an odd number of Edit clicks; decides whether the next click morphs forward or
     * back.
     */
    private boolean editing = false;

    public ChannelMenu()
    {
        // Order matters: createMenuPanel sets shape, shapePainter and mainPanel, and both
        // createMorph and the frame callback setMorphing read them.
        fComponent = createMenuPanel();
        morph = createMorph();
        // Places the morph on the start shape before any frame runs.
        morph.setMorphing( morphing );
        animator = createAnimator();
    }

    private Animator createAnimator()
    {
        Float[] alphaList = new Float[]
            { MORPH_MIN, MORPH_MAX };
        KeyValues<Float> keyValues = KeyValues.create( alphaList );
        KeyFrames keyFrames = new KeyFrames( keyValues );
        // PropertySetter calls setMorphing by reflection on every frame, so the public setter must
        // keep the name that matches "morphing" and take a float.
        Animator animator = PropertySetter.createAnimator( DURATION, this,
            "morphing", keyFrames );
        animator.setStartDirection( Direction.FORWARD );
        return animator;
    }

    public double getMorphing()
    {
        return morphing;
    }

    /**
     * Runs on every animation frame. It resizes the dialog to the morphed bounds and reshapes the
     * window to match. The dialog exists only after show(); before that only the painted shape
     * morphs.
     */
    public void setMorphing( float morphing )
    {
        this.morphing = morphing;
        morph.setMorphing( morphing );
        // The bounds of the current outline become the dialog size, so the window grows or shrinks
        // along with the outline.
        Rectangle rectangle = morph.getBounds();
        if( dialog != null )
        {
            dialog.setSize( rectangle.width, rectangle.height );
        }
        // Hands the painter the live Morphing2D, so the panel background follows the current
        // fraction.
        shapePainter.setShape( morph );
        try
        {
            // Any exception from the window-shape call is ignored, so a failed reshape never stops
            // the animation.
            AWTUtilitiesWrapper.setWindowShape( dialog, morph );
        }
        catch( Exception ex )
        {

        }
    }

    private Morphing2D createMorph()
    {
        // The end shape is a square whose side is the start shape's width; with zero insets, a
        // start shape 140 wide ends as a 138.5 by 138.5 rounded rectangle (140 minus the 1.5 line
        // width).
        Rectangle startBounds = shape.getBounds();
        endShape = createEndShape( startBounds.width,
            startBounds.width,
            mainPanel.getInsets(), LINE_WIDTH );
        return new Morphing2D( shape, endShape );
    }

    public JLayer<JComponent> getComponent()
    {
        return fComponent;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Registered on each channel button, so choosing a channel hides the dialog; does nothing
        // before show() has built one.
        if( dialog != null )
        {
            dialog.setVisible( false );
        }
    }

    public void installChannelSelectListener( ActionListener channelListener )
    {
        // Adds listeners and removes none: this menu stays registered, so a selection both
        // notifies channelListener and hides the dialog, and calling this twice delivers each
        // click twice.
        for( JXButton button : this.channelButtons )
        {
            button.addActionListener( channelListener );
        }
    }

    private void initMenu( JXPanel panel )
    {
        /*
         * populate the list with channel buttons
         */
        for( int i = 1; i < 6; i++ )
        {
            // Buttons are labelled 1 to 5, and each one also gets this menu as a listener so that
            // choosing it closes the dialog.
            JXButton button = createButton( String.valueOf( i ) );
            panel.add( button );
            this.channelButtons.add( button );
            button.addActionListener( this );
        }
    }

    private JXButton createButton( String label )
    {
        ShelfButton button = new ShelfButton( label );
        return button.getComponent();
    }

    private JLayer<JComponent> createMenuPanel()
    {
        // A single row with no gaps or insets from the layout: the 20 px strut first, then the
        // button panel.
        MigLayout mig = new MigLayout( "right, gap 0:0:0, insets 0 0 0 0" );
        this.mainPanel = new JXPanel( mig );
        this.mainPanel.setOpaque( false );

        MigLayout migInside = new MigLayout( "" );
        JXPanel insidePanel = new JXPanel( migInside );
        insidePanel.setOpaque( false );

        this.auto = new JXButton( "Auto" );
        insidePanel.add( this.auto );
        initMenu( insidePanel );
        insidePanel.add( new JSeparator( SwingConstants.HORIZONTAL ) );
        this.edit = new JXButton( "Edit..." );
        this.edit.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Read before the flip: the first click morphs forward to the square, the second
                // morphs back to the pointer, and so on.
                if( editing )
                {
                    doReverseAnimation();
                }
                else
                {
                    doForwardAnimation();
                }
                editing = !editing;
            }
        } );
        insidePanel.add( this.edit );
        insidePanel.revalidate();
        int prefWidth = insidePanel.getPreferredSize().width;
        int prefHeight = insidePanel.getPreferredSize().height;
        // Falls back to 100 when layout reports no size, so the shape never gets a zero or
        // negative extent.
        if( prefWidth <= 0 )
        {
            prefWidth = 100;
        }
        if( prefHeight <= 0 )
        {
            prefHeight = 100;
        }
        // The strut leaves room to the left of the buttons for the pointer; a button panel of 120
        // by 200 gives a shape built as 140 by 200.
        int strutWidth = 20;
        shape = createShape( prefWidth + strutWidth,
            prefHeight,
            this.mainPanel.getInsets(), LINE_WIDTH );
        shapePainter = new ShapePainter( shape );
        // The border is fully transparent, so the outline shows only through the black fill at
        // alpha 64 and the inner shadow offset one pixel up and left.
        shapePainter.setBorderPaint( new Color( 0, 0, 0, 0 ) );
        InnerShadowPathEffect shadow = new InnerShadowPathEffect();
        shadow.setOffset( new Point2D.Double( -1, -1 ) );
        shapePainter.setAreaEffects( new AreaEffect[]
            { shadow } );
        shapePainter.setFillPaint( new Color( 0, 0, 0, 64 ) );
        shapePainter.setAntialiasing( true );
        shapePainter.setBorderWidth( LINE_WIDTH );
        this.contentPainter = new CompoundPainter<JXPanel>( shapePainter );
        this.mainPanel.setBackgroundPainter( this.contentPainter );
        this.mainPanel.add( Box.createHorizontalStrut( strutWidth ) );
        this.mainPanel.add( insidePanel );
        this.mainPanel.revalidate();
        // The layer gets an explicit size because a container with no layout manager, as in
        // main(), would otherwise leave it at 0 by 0.
        JLayer<JComponent> layer = new JLayer<JComponent>( this.mainPanel );
        layer.setSize( this.mainPanel.getPreferredSize().width,
            this.mainPanel.getPreferredSize().height );
        return layer;
    }

    private Shape createShape( int width, int height, Insets insets,
        float lineWidth )
    {
        // The rounded body starts 10 px right of the left inset, leaving room for the triangular
        // pointer.
        int offset = 10;
        RoundRectangle2D.Double shapeBounds =
            new RoundRectangle2D.Double( insets.left + offset,
                insets.top,
                width - offset - insets.right - lineWidth, height
                    - insets.bottom - lineWidth, 15, 15 );

        Path2D.Double pointShape = new Path2D.Double();
        // The tip sits at the left inset, halfway down the body; with zero insets and 140 by 200
        // input, the body is 128.5 by 198.5 at x 10, the tip is at (0, 99.25) and the base corners
        // are at (10, 89.25) and (10, 109.25).
        double startY = shapeBounds.height / 2;
        pointShape.moveTo( insets.left, startY );
        pointShape.lineTo( insets.left + offset, startY - offset );
        pointShape.lineTo( insets.left + offset, startY + offset );
        pointShape.moveTo( insets.left, startY );
        pointShape.closePath();
        // Body and pointer joined into one Area, which serves both as the painted outline and as
        // the dialog's window shape.
        Area area = new Area( shapeBounds );
        area.add( new Area( pointShape ) );
        return area;
    }

    private Shape createEndShape( int width, int height, Insets insets,
        float lineWidth )
    {
        RoundRectangle2D.Double shapeBounds =
            new RoundRectangle2D.Double( insets.left,
                insets.top,
                width - insets.right - lineWidth, height - insets.bottom
                    - lineWidth, 15, 15 );
        return shapeBounds;
    }

    public void doForwardAnimation()
    {
        // When running, the current fraction becomes the new start, so the morph turns around in
        // place; when idle it starts from the pointer shape at 0.
        if( this.animator.isRunning() )
        {
            float f = this.animator.getTimingFraction();
            this.animator.stop();
            this.animator.setStartFraction( f );
        }
        else 
        {
            this.animator.setStartFraction( MORPH_MIN );
        }
        this.animator.setStartDirection( Direction.FORWARD );
        this.animator.start();
    }

    public void doReverseAnimation()
    {
        if( this.animator.isRunning() )
        {
            float f = this.animator.getTimingFraction();
            this.animator.stop();
            this.animator.setStartFraction( f );
        }
        else
        {
            // Idle case: starts at 1 and morphs back to the pointer shape.
            this.animator.setStartFraction( MORPH_MAX );
        }
        this.animator.setStartDirection( Direction.BACKWARD );
        this.animator.start();
    }

    /**
     * Standalone preview: the layer sits at (50, 50) in a frame with no layout manager, relying on
     * the size set in createMenuPanel; the cyan background shows through the translucent fill.
     */
    public static void main( String[] args )
    {
        AllApplet.installLafNimbus();

        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                frame.setLayout( null );
                ChannelMenu channelMenu = new ChannelMenu();
                JComponent menuComponent = channelMenu.getComponent();
                frame.add( menuComponent );
                menuComponent.setLocation( 50, 50 );
                frame.getContentPane().setBackground( Color.CYAN );

                frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
                frame.setSize( 725, 600 );
                frame.setVisible( true );
            }
        } );
    }

    public void show( Component invoker, int xLoc, int yLoc )
    {
        JFrame parent = null;
        // Only a TMTable invoker supplies an owner frame; any other invoker, or null, gives a
        // dialog with no owner.
        if( invoker instanceof TMTable )
        {
            TMTable abTable = (TMTable) invoker;
            parent = abTable.getParentView().getParentILFrame().getJFrame();
        }
        if( this.dialog != null )
        {
            // Each call builds a new dialog and disposes the previous one; adding fComponent to
            // the new dialog moves the shared layer into it.
            this.dialog.dispose();
        }
        this.dialog = new JDialog( parent );
        this.dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        this.dialog.setLayout( new BorderLayout() );
        this.dialog.setUndecorated( true );
        this.dialog.getRootPane()
            .setWindowDecorationStyle( JRootPane.FRAME );

        this.dialog.add( this.fComponent );
        this.dialog.pack();

        // One-shot hide for Auto: it reads the dialog field, so it hides the current dialog, and
        // it removes itself after its first click.
        this.auto.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dialog.setVisible( false );
                auto.removeActionListener( this );
            }
        } );

        // xLoc and yLoc are offsets from the invoker's position on screen, or absolute screen
        // coordinates when there is no invoker; the invoker must be showing for
        // getLocationOnScreen to succeed.
        if( invoker != null )
        {
            Point invokerLoc = invoker.getLocationOnScreen();
            int x = invokerLoc.x + xLoc;
            int y = invokerLoc.y + yLoc;
            this.dialog.setLocation( x, y );
        }
        else
        {
            this.dialog.setLocation( xLoc, yLoc );
        }

        this.dialog.setVisible( true );
        // Opacity and shape are applied after the dialog becomes visible, and they use the start
        // shape, not the current morph.
        try
        {
            AWTUtilitiesWrapper.setWindowOpacity( this.dialog, 0.9f );
            AWTUtilitiesWrapper.setWindowShape( this.dialog, this.shape );
        }
        catch( Exception ex )
        {
            /*
             * for mac, closest equivalent is...
             */
            if( OSUtil.isMac() )
            {
                // The window shape is not set in this branch; on other systems the exception is
                // dropped, keeping whatever effect the two calls above had before the failure.
                this.dialog.setBackground( new Color( 0, 0, 0, 0 ) );
                this.dialog.getRootPane()
                    .putClientProperty( "Window.alpha", 0.9f );
            }
        }
    }

}
