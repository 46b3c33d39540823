/*
 * Modal dialog that shows what a multi-order action will change (price, size or cancel) and asks
 * whether to apply it to the whole series, to one order, or to nothing. The constructor builds a
 * fixed layout with placeholder action and note labels. updatePanel must run before the buttons
 * are used, because it stores the action and creates the helper that the handlers call. It turns
 * the action's offsets into a numbered list of change codes, fills the action and note panels, and
 * sizes the dialog from a recursive height sum. Each button records an ActionResult and closes the
 * dialog, and callers then read getActionResult and getOKButtonClicked.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.helpers.MultiActionHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class MultiOrderConfirmChange
        extends NDialog {
    
    private static final String MOD_PRICE_ACTION = theStringBundle.getString("MOCC_PriceAction");
    private static final String MOD_PRICE_NOTE = theStringBundle.getString("MOCC_PriceNote");
    
    private static final String MOD_SIZE_ACTION = theStringBundle.getString("MOCC_SizeAction");
    private static final String MOD_SIZE_NOTE = theStringBundle.getString("MOCC_SizeNote");
    
    private static final String CANCEL_ACTION = theStringBundle.getString("MOCC_CancelAction");
    private static final String CANCEL_NOTE = theStringBundle.getString("MOCC_CancelNote");
    
    private static final String CONFIRM_TITLE = theStringBundle.getString("MOCC_ConfirmTitle");
    private static final String NUM_DELIM = theStringBundle.getString("MOCC_NumDelim");
    private static final String START_TITLE = theStringBundle.getString("MOCC_StartTitle");
    private static final String MAIN_QUESTION = theStringBundle.getString("MOCC_MainQuestion");
    private static final String BUTTON_SERIES = theStringBundle.getString("MOCC_ButtonSeries");
    private static final String BUTTON_ORDER = theStringBundle.getString("MOCC_ButtonOrder");
    private static final String BUTTON_NOTHING = theStringBundle.getString("MOCC_ButtonNothing");
    
    /**
     * Change codes kept in modifyList. The switch in updatePanel pairs increase and decrease of
     * the same kind in one case, so they render the same text apart from the offset's sign.
     */
    private static final int MOD_INC_PRICE = 0;
    private static final int MOD_DEC_PRICE = 1;
    private static final int MOD_INC_QTY = 2;
    private static final int MOD_DEC_QTY = 3;
    private static final int MOD_CANCEL = 4;

    
    /**
     * Pixel gaps used between rows and around the icon.
     */
    private static int SPACER_LARGE = 10;
    private static int SPACER_MEDIUM = 5;
    private JPanel actionPanel;
    private JPanel notePanel;
    private JLabel selectTitle;
    private JLabel actionLabel;
    private JLabel noteLabel;
    private JTextArea jtaDescription;
    private JButton modifySeries;
    private JButton modifySingle;
    private JButton doNothing;
    
    /**
     * Change codes in display order. updatePanel appends to it and nothing shown clears it, so a
     * second updatePanel call lists the earlier codes again as well.
     */
    private final List<Integer> modifyList = new Vector<Integer>();  
    private double priceOffset = 0.0;
    private int sizeOffset = 0;
    private MultiOrderAction scaledAction;
    private MultiActionHelper actionHelper;
    /**
     * True only after the series or single-order button; doNothing leaves it unchanged.
     */
    private boolean okButtonClicked = false;
    /**
     * Starts as NO_ACTION, so a result read before any button press reports that nothing was done.
     */
    private ScaledOrderAction.ActionResult actionResult = ScaledOrderAction.ActionResult.NO_ACTION;
    
    public MultiOrderConfirmChange( ILFrame parent ) {
        this (parent, CONFIRM_TITLE, true);
    }
    
    public MultiOrderConfirmChange( ILFrame parent, String title, boolean modal ) {
        super(parent.getFrame(), title, modal );
        initComponents();
    }
    
    
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel textPanel;
    private void initComponents() {
        getContentPane().setLayout( new BorderLayout());
        // Use the JOptionPane question icon
        Icon icon = UIManager.getDefaults().getIcon("OptionPane.questionIcon");
        JLabel iconLabel = new JLabel();
        if (icon != null) {
            iconLabel.setIcon(icon);
        }
        
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout( new BorderLayout());
        iconPanel.add( Box.createVerticalStrut(SPACER_LARGE), BorderLayout.NORTH);
        iconPanel.add( Box.createVerticalStrut(SPACER_LARGE), BorderLayout.SOUTH);
        iconPanel.add( iconLabel, BorderLayout.CENTER );
        iconPanel.add( Box.createHorizontalStrut(SPACER_LARGE), BorderLayout.EAST);
        iconPanel.add( Box.createHorizontalStrut(SPACER_LARGE), BorderLayout.WEST);
        
        selectTitle = new JLabel( START_TITLE );
        
        textPanel = new JPanel();
        jtaDescription = new JTextArea( MAIN_QUESTION );
        jtaDescription.setWrapStyleWord(true );
        jtaDescription.setLineWrap(true);
        jtaDescription.setEditable(false);
        // Matching the panel background makes the read-only text area look like a label.
        jtaDescription.setBackground( textPanel.getBackground());
        
        modifySeries = new JButton( BUTTON_SERIES );
        modifySeries.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                doModifySeries();
            }
        });
        modifySingle = new JButton( BUTTON_ORDER );
        modifySingle.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                doModifySingle();
            }
        });
        doNothing = new JButton( BUTTON_NOTHING );
        doNothing.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                doNothing();
            }
        });
        
        // Placeholders; updatePanel replaces them only when there is at least one change code.
        actionLabel = new JLabel("<ACTION>");
        noteLabel = new JLabel( "<NOTE>" );
        
        actionPanel = new JPanel();
        actionPanel.setLayout( new BoxLayout( actionPanel, BoxLayout.Y_AXIS ));
        actionPanel.add( actionLabel );
        
        notePanel = new JPanel();
        notePanel.setLayout( new BoxLayout( notePanel, BoxLayout.Y_AXIS ));
        notePanel.add( noteLabel );
        // do the layout here
        textPanel.setLayout( new BoxLayout( textPanel, BoxLayout.Y_AXIS ));
        
        JPanel p1 = new JPanel();
        p1.setLayout( new BoxLayout( p1, BoxLayout.X_AXIS ));
        selectTitle.setFont( p1.getFont());
        p1.add( selectTitle );
        p1.add( Box.createHorizontalGlue());
        
        JPanel p2 = new JPanel();
        p2.setLayout( new BoxLayout( p2, BoxLayout.X_AXIS ));
        p2.add( actionPanel );
        p2.add( Box.createHorizontalGlue());
        
        JPanel p3 = new JPanel();
        p3.setLayout( new BoxLayout( p3, BoxLayout.X_AXIS ));
        jtaDescription.setFont( p3.getFont());
        p3.add( jtaDescription );
        p3.add( Box.createHorizontalGlue());
        
        JPanel p4 = new JPanel();
        p4.setLayout( new BoxLayout( p4, BoxLayout.X_AXIS ));
        p4.add( notePanel );
        p4.add( Box.createHorizontalGlue());
        
        textPanel.add( Box.createVerticalStrut(SPACER_LARGE));
        textPanel.add( p1 );
        textPanel.add( Box.createVerticalStrut(SPACER_MEDIUM));
        textPanel.add( p2 );
        textPanel.add( Box.createVerticalStrut(SPACER_MEDIUM));
        textPanel.add( p3 );
        textPanel.add( Box.createVerticalStrut(SPACER_MEDIUM));
        textPanel.add( p4 );
        textPanel.add( Box.createVerticalStrut(SPACER_MEDIUM));
        
        buttonPanel = new JPanel();
        // One column with any number of rows and 4-pixel gaps, so the three buttons share one
        // width.
        buttonPanel.setLayout( new GridLayout(0,1,4,4));
        buttonPanel.add( modifySeries );
        buttonPanel.add( modifySingle );
        buttonPanel.add( doNothing );
        
        // Put the buttons in the middle of the panel horizontally
        JPanel buttonSubPanel = new JPanel();
        buttonSubPanel.setLayout( new BoxLayout( buttonSubPanel, BoxLayout.X_AXIS ));
        // The 65-pixel struts on both sides keep the button column centred and narrower than the
        // text.
        buttonSubPanel.add( Box.createHorizontalStrut( 65 ));
        buttonSubPanel.add( buttonPanel );
        buttonSubPanel.add( Box.createHorizontalStrut( 65 ));

        // sub panel holding the icon at the top
        JPanel iconSubPanel = new JPanel( new BorderLayout());
        iconSubPanel.add( iconPanel, BorderLayout.NORTH);
        
        // put in the text and button panels into a sub-panel
        JPanel subPanel = new JPanel();
        subPanel.setLayout( new BoxLayout( subPanel, BoxLayout.Y_AXIS ));
        subPanel.add( textPanel);
        subPanel.add( Box.createVerticalStrut(SPACER_LARGE ));
        subPanel.add( buttonSubPanel );
        
        // arrange the super pane so the text with buttons is on top and the
        // horizontal strut is on the bottom
        JPanel textButtonPanel = new JPanel( new BorderLayout());
        textButtonPanel.add( subPanel, BorderLayout.NORTH);
        textButtonPanel.add( Box.createHorizontalStrut(20), BorderLayout.SOUTH);
        
        // Now create the dialog's layout panel
        mainPanel = new JPanel();
        mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.X_AXIS ));
        // add the icon panel to the far left of the dialog panel
        mainPanel.add( iconSubPanel );
        // add the text and buttons to the center
        mainPanel.add( textButtonPanel );
        // If we couldn't find an icon to use, just pad out the panel a little
        mainPanel.add(Box.createHorizontalStrut(icon == null ? 10 : icon.getIconWidth()));
        
        getContentPane().add(mainPanel, BorderLayout.NORTH);
        // With DO_NOTHING_ON_CLOSE, the window's close box only runs the listener, which goes
        // through doNothing, so the offsets are reset and the result is NO_ACTION.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doNothing();
            }
        });
    }
    
    public void updatePanel( MultiOrderAction action) {
        if ( action != null ) {
            actionHelper = new MultiActionHelper( action );
            scaledAction = action;
            // Cancel excludes both modifications. Otherwise the price code always comes before the
            // size code. Example: price +0.25 and size -100 give the list [MOD_INC_PRICE,
            // MOD_DEC_QTY], shown as items 1 and 2.
            if ( scaledAction.getCancelOrder() == false ) {
                priceOffset = scaledAction.getModifyPrice();
                // Integer.valueOf(0) is the value of MOD_INC_PRICE. A zero offset adds no code.
                if ( priceOffset > 0.0 )
                    modifyList.add( Integer.valueOf( 0 ));
                else if ( priceOffset < 0.0 )
                    modifyList.add( Integer.valueOf( MOD_DEC_PRICE ));
                sizeOffset = scaledAction.getModifySize();
                // The int offset widens to double for the comparison. If both offsets are zero and
                // there is no cancel, the list stays empty and the placeholders remain.
                if ( sizeOffset > 0.0 )
                    modifyList.add( Integer.valueOf( MOD_INC_QTY ));
                else if ( sizeOffset < 0.0 )
                    modifyList.add( Integer.valueOf( MOD_DEC_QTY ));
            }
            else {
                modifyList.add( Integer.valueOf( MOD_CANCEL ));
            }
            int modListSize = modifyList.size();
            // Clearing only when there is something to show keeps the placeholders in place for an
            // empty list.
            if ( modListSize > 0 ) {
                actionPanel.removeAll();
                notePanel.removeAll();
            }
            for ( int x = 0; x < modListSize; x++ ) {
                // Items are numbered from 1, followed by the bundle's delimiter.
                String itemID =  String.valueOf(x+1) + NUM_DELIM ;
                Integer modInt = modifyList.get(x);
                int type = modInt.intValue();
                JLabel performLabel;
                // Each item gets its own read-only wrapping text area, styled like notePanel.
                JTextArea jtaReminder = new JTextArea();
                jtaReminder.setWrapStyleWord(true );
                jtaReminder.setLineWrap(true);
                jtaReminder.setEditable(false);
                jtaReminder.setBackground( notePanel.getBackground());
                jtaReminder.setFont( notePanel.getFont() );
                String newSizeNoteString;
                switch( type ) {
                case MOD_DEC_QTY:
                case MOD_INC_QTY:
                    // The int becomes text with a sign only when it is negative, e.g. -100 gives
                    // "-100" and 100 gives "100". MessageFormat passes it as argument 0 of the
                    // note pattern.
                    String sizeString = String.valueOf( sizeOffset );
                    performLabel = new JLabel(itemID + MOD_SIZE_ACTION + sizeString);
                    performLabel.setFont( notePanel.getFont() );
                    Object[] args = new Object[]{ sizeString };
                    newSizeNoteString = MessageFormat.format( MOD_SIZE_NOTE, args );
                    jtaReminder.setText( itemID + newSizeNoteString );                        
                    actionPanel.add( performLabel );
                    notePanel.add( jtaReminder );
                    break;
                case MOD_DEC_PRICE:
                case MOD_INC_PRICE:
                    // The price uses at least one integer digit and two to four fraction digits.
                    // The wrapper also receives the action's server and display price bases before
                    // it formats the offset.
                    StrictRoundDecimalFormat decimalFormat = new StrictRoundDecimalFormat();
                    decimalFormat.setMaximumFractionDigits(4);
                    decimalFormat.setMinimumFractionDigits(2);
                    decimalFormat.setMinimumIntegerDigits(1);
                    UniversalNumberFormat unf = new UniversalNumberFormat(decimalFormat);
                    unf.setPriceBases(scaledAction.getServerPriceBase(), scaledAction.getDisplayPriceBase());
                    String priceString = unf.format(Double.valueOf(priceOffset));
                    performLabel = new JLabel(itemID + MOD_PRICE_ACTION + priceString);
                    performLabel.setFont( notePanel.getFont() );
                    // The price note is joined to the number directly instead of going through
                    // MessageFormat.
                    jtaReminder.setText( itemID + MOD_PRICE_NOTE + priceString );
                    actionPanel.add( performLabel );
                    notePanel.add( jtaReminder );
                    break;
                case MOD_CANCEL:
                    performLabel = new JLabel(itemID + CANCEL_ACTION);
                    performLabel.setFont( notePanel.getFont() );
                    jtaReminder.setText( itemID + CANCEL_NOTE );
                    actionPanel.add( performLabel );
                    notePanel.add( jtaReminder );
                    break;
                default:
                    break;
                }
                actionPanel.revalidate();
                notePanel.revalidate();
            }
        }
        textPanel.revalidate();
        buttonPanel.revalidate();
        mainPanel.revalidate();
        // pack runs first so components have preferred sizes. Then the height is replaced by the
        // recursive sum plus SPACER_MEDIUM, while the width stays mainPanel's preferred width.
        pack();
        Dimension prefHeight = verifyPreferredHeight( mainPanel );
        Dimension prefSize = mainPanel.getPreferredSize();
        prefSize.height = prefHeight.height;
        prefSize.height += SPACER_MEDIUM;
        setSize( prefSize );
        // The location is set after the size, so the final dimensions are used when placing the
        // dialog.
        setDefaultLocation(getParent());
    }
    
    /**
     * Adds the preferred heights of every non-panel component, descending into nested JPanels
     * whatever their layout axis. Children placed side by side are therefore summed too. Example:
     * a panel holding a 20-pixel label and a subpanel with 30- and 40-pixel components returns 90.
     * The width is left at 0.
     */
    private Dimension verifyPreferredHeight( JPanel panel ) {
        Dimension retDim = new Dimension();
        int height = 0;
        Component[] compList = panel.getComponents();
        for ( Component comp : compList ) {
            Dimension dim;
            if ( comp instanceof JPanel ) {
                dim = verifyPreferredHeight( (JPanel)comp );
                height += dim.height;
            }
            else
            {
                dim = comp.getPreferredSize();
                height += dim.height;
            }
        }
        retDim.height = height;
        return retDim;
    }
    
    /**
     * The helper is created in updatePanel, so that call must come first. The result is set before
     * doClose so it is ready once a modal show returns.
     */
    protected void doModifySeries() {
        okButtonClicked = true;
        actionHelper.modifySeries();
        actionResult = ScaledOrderAction.ActionResult.MULTIPLE_ORDERS;
        doClose();
    }
    
    protected void doModifySingle() {
        okButtonClicked = true;
        actionHelper.modifySingleOrder();
        actionResult = ScaledOrderAction.ActionResult.SINGLE_ORDER;
        doClose();
    }
    
    /**
     * Asks the action to reset its modified offsets, so the proposed change is not carried
     * forward, then records NO_ACTION.
     */
    protected void doNothing() {
        actionResult = ScaledOrderAction.ActionResult.NO_ACTION;
        scaledAction.resetModifiedOffsets();
        doClose();
    }
    
    /**
     * For a modal dialog, hiding returns control to the code that showed it, and dispose then
     * releases the window.
     */
    public void doClose() {
        setVisible( false );
        dispose();
    }
    
    /**
     * Read after the dialog closes; false means the dialog was closed or the "nothing" button was
     * used.
     */
    public boolean getOKButtonClicked() {
        return okButtonClicked;
    }
    
    public ScaledOrderAction.ActionResult getActionResult() {
        return actionResult;
    }
    
}
