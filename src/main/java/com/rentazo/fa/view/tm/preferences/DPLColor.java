/*
 * Builds a titled Swing panel of four colour chooser buttons for profit/loss text and background
 * colours. Each button is labelled and tool-tipped from the colour defaults resource bundle. The
 * constructor seeds the buttons once through createPanel. setColors later overwrites them, and
 * getColor reads them back key by key, so the panel reflects the buttons' current state. The main
 * method is a standalone launcher that shows the panel in a frame.
 */
package com.rentazo.fa.view.tm.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings( "OverlyCoupledClass" )
public class DPLColor
{
    /**
     * Loaded once at class initialisation. getString throws MissingResourceException if any label
     * or tooltip key used below is absent from the bundle, which would abort panel construction.
     */
    static ResourceBundle COLOR_RESOURCES = ResourceBundle.getBundle( OEColorDefaultsBundle.class.getName() );

    // Foreground positive and negative P/L
    private NColorChooserButton negTextPLColorButton = new NColorChooserButton();
    private NColorChooserButton posTextPLColorButton = new NColorChooserButton();

    // Background positive and negative P/L
    private NColorChooserButton negBackPLColorButton = new NColorChooserButton();
    private NColorChooserButton posBackPLColorButton = new NColorChooserButton();
    private final JPanel fPanel;

    public DPLColor()
    {
        // Black text and white background for both positive and negative P/L. The argument order
        // is foreground positive, foreground negative, background positive, background negative.
        this( Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE ); // default values
    }

    public DPLColor( Color fgPosPLColor, Color fgNegPLColor, Color bgPosPLColor, Color bgNegPLColor )
    {
        fPanel = createPanel( fgPosPLColor, fgNegPLColor, bgPosPLColor, bgNegPLColor );
    }

    public JPanel getComponent()
    {
        return fPanel;
    }

    /**
     * Copies only the four P/L entries from viewColors into the buttons and ignores its other
     * keys. viewColors must be non-null.
     */
    public void setColors( TMViewColors viewColors )
    {
        posTextPLColorButton.setColor( viewColors.getColor( DViewColor.ColorKey.PL_FG_POS_KEY ) );
        negTextPLColorButton.setColor( viewColors.getColor( DViewColor.ColorKey.PL_FG_NEG_KEY ) );
        posBackPLColorButton.setColor( viewColors.getColor( DViewColor.ColorKey.PL_BG_POS_KEY ) );
        negBackPLColorButton.setColor( viewColors.getColor( DViewColor.ColorKey.PL_BG_NEG_KEY ) );
    }

    /**
     * Returns the button's current colour for the four P/L keys. Any other key, such as BG_KEY or
     * FG_KEY, falls to the default branch and yields black rather than a stored value.
     */
    public Color getColor( DViewColor.ColorKey colorKey )
    {
        switch ( colorKey )
        {
            case PL_FG_POS_KEY:
                return posTextPLColorButton.getColor();
            case PL_FG_NEG_KEY:
                return negTextPLColorButton.getColor();

            case PL_BG_POS_KEY:
                return posBackPLColorButton.getColor();
            case PL_BG_NEG_KEY:
                return negBackPLColorButton.getColor();
            default:
                return Color.BLACK;
        }
    }

    /**
     * Same effect as setColors: the supplied colours replace whatever the user had picked in the
     * buttons.
     */
    public void reloadDefaultColors( TMViewColors colors )
    {
        setColors( colors );
    }


    // Create sub-component panels
    private JPanel createPanel( Color posTextColor, Color negTextColor, Color posBackColor, Color negBackColor )
    {
        // title labels
        JLabel ngPLColorLabel = new JLabel( COLOR_RESOURCES.getString( "OECDV_ForegroundNegativePL_Label" ) );
        JLabel posPLColorLabel = new JLabel( COLOR_RESOURCES.getString( "OECDV_ForegroundPositivePL_Label" ) );
        JLabel negBGPLColorLabel = new JLabel( COLOR_RESOURCES.getString( "OECDV_BackgroundNegativePL_Label" ) );
        JLabel posBGPLColorLabel = new JLabel( COLOR_RESOURCES.getString( "OECDV_BackgroundPositivePL_Label" ) );

        negTextPLColorButton.setColor( negTextColor );
        negTextPLColorButton.setToolTipText( COLOR_RESOURCES.getString( "OECDV_NegativePandLColorToolTip" ) );

        posTextPLColorButton.setColor( posTextColor );
        posTextPLColorButton.setToolTipText( COLOR_RESOURCES.getString( "OECDV_PositivePandLColorToolTip" ) );

        negBackPLColorButton.setColor( negBackColor );
        negBackPLColorButton.setToolTipText( COLOR_RESOURCES.getString( "OECDV_BackgroundNegativePLToolTip" ) );

        posBackPLColorButton.setColor( posBackColor );
        posBackPLColorButton.setToolTipText( COLOR_RESOURCES.getString( "OECDV_BackgroundPositivePLToolTip" ) );

        CellConstraints cell = new CellConstraints();

        // top level panel to hold the P/L color settings
        String c3specs = "right:[80px,default]";
        // Ten columns and five rows. Labels go in the right-aligned columns 3 and 7 and buttons in
        // columns 5 and 9, with gap columns 4, 6 and 8 between them. Row 2 holds the negative
        // entries and row 4 the positive ones, so foreground settings form the left pair and
        // background settings the right pair. Column 3 has an 80-pixel lower bound.
        JPanel plColorView = new JPanel( new FormLayout(
                "3dlu, 0px, " + c3specs + ", 2dlu, default, 10dlu, right:default, 2dlu, default, 5dlu",
                "0dlu, default, 3dlu, default, 5dlu" ) );

        plColorView.add( ngPLColorLabel, cell.xy( 3, 2 ) );
        plColorView.add( negTextPLColorButton, cell.xy( 5, 2 ) );

        plColorView.add( posPLColorLabel, cell.xy( 3, 4 ) );
        plColorView.add( posTextPLColorButton, cell.xy( 5, 4 ) );

        plColorView.add( negBGPLColorLabel, cell.xy( 7, 2 ) );
        plColorView.add( negBackPLColorButton, cell.xy( 9, 2 ) );

        plColorView.add( posBGPLColorLabel, cell.xy( 7, 4 ) );
        plColorView.add( posBackPLColorButton, cell.xy( 9, 4 ) );

        // The whole grid sits inside one titled border from ViewUtil, whose text comes from the
        // bundle.
        plColorView.setBorder( ViewUtil.getTitleBorder( COLOR_RESOURCES.getString( "OECDV_ForegroundPL_LABEL" ) ) );
        return plColorView;
    }

    public static void main( String[] args )
    {
        // Components are built on the event dispatch thread. The look and feel is installed before
        // the frame is created so the components pick it up.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                LookAndFeelUtil.installLafNimbus();
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
                frame.setLayout( new BorderLayout() );

                final DPLColor plColor = new DPLColor( Color.GREEN, Color.RED, Color.CYAN.darker(), Color.ORANGE.darker() );

                frame.add( plColor.getComponent(), BorderLayout.CENTER );

                frame.setSize( 600, 600 );
                frame.setVisible( true );
            }
        } );
    }
}
