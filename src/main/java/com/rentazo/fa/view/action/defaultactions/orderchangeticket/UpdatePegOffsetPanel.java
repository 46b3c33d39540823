/*
 * Builds a Swing panel that edits a peg offset in an action's order attributes, in one of two
 * modes picked from a combo box: a plain offset, or an offset with an increment/decrement
 * operator. The constructor lays out the header, the mode combo and the static sub-panel, then
 * loads values from the action. Loading selects a mode, and the combo's listener swaps the
 * matching sub-panel into the same layout cell and records it in currentActivePanel.
 * updateActionFromPanel later reads whichever sub-panel is active and writes attribute 155, plus
 * 61741 in inc/dec mode. Both inner panels use the outer class's labels and its shared
 * CellConstraints.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdatePegOffsetPanel extends JPanel
{
    /**
     * Loaded once per class, and every label below is read from it as each instance is built, so a
     * missing key throws MissingResourceException from the constructor.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private final String PEG_OFFSET_LABEL = theStringBundle.getString("UPOP_Peg_Offset");
    private final String PEG_OFFSET_INC_DEC_LABEL = theStringBundle.getString("UPOP_Peg_Offset_Inc_Dec");
    private final String UPDATE_PEG_OFFSET_LABEL = theStringBundle.getString("UPOP_Update_Peg_Offset");
    private final String STATIC_PEG_OFFSET_ITEM = theStringBundle.getString("UPOP_Static_Peg_Offset_Item");
    private final String STATIC_INC_DEC_PEG_OFFSET_ITEM = theStringBundle.getString("UPOP_Static_Inc_Dec_Peg_Offset_Item");
    private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
    private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");
    /**
     * The listener tells the two modes apart by calling equals on these strings, so the two bundle
     * values must differ.
     */
    private final String[] pegOffsetSelections = {STATIC_PEG_OFFSET_ITEM, STATIC_INC_DEC_PEG_OFFSET_ITEM};

    /**
     * Shared with both inner panels; each cell.xy call resets it to the given column and row just
     * before the add that uses it.
     */
    CellConstraints cell = new CellConstraints();
    private JComboBox pegOffsetTypesCB = null;
    /**
     * Each sub-panel is built once and kept for the life of this panel. Switching modes only moves
     * them in and out of the layout, so text typed into a hidden sub-panel is kept.
     */
    private StaticPegOffsetPanel staticPegOffsetPanel = null;
    private StaticIncPegOffsetPanel staticIncDecPegOffsetPanel = null;
    /**
     * This is set to the default static panel in initLayout, and changes when the combo fires an
     * action event. In practice only updatePanelFromAction fires that event, and only when it gets
     * a non-null action with non-null attributes.
     */
    private JPanel currentActivePanel = null;

    public UpdatePegOffsetPanel( NeoPlugin neoPlugin )
    {
        // init must run first, because updatePanelFromAction writes into the sub-panels and
        // selects combo items, and those exist only after initControls.
        init();
        updatePanelFromAction( neoPlugin );
    }

    private void init()
    {
        initControls();
        initLayout();
        initListeners();
        setComponentNames();
        View.changeFontStatic( this, ActionUtil.actionCreateDefaultFont );
    }

    private void initControls()
    {
        pegOffsetTypesCB = new JComboBox();
        // Copying through a list keeps the order of pegOffsetSelections, so index 0 is the static
        // mode. The model selects that item first, which matches the sub-panel that initLayout
        // adds.
        List< String > items = new ArrayList< String >( Arrays.asList( pegOffsetSelections ) );
        pegOffsetTypesCB.setModel( new DefaultComboBoxModel( items.toArray( new String[items.size()] ) ) );

        // The inner panels read outer fields such as STATIC_PEG_OFFSET_ITEM and cell, which the
        // field initializers have already set by the time init runs.
        staticPegOffsetPanel = new StaticPegOffsetPanel();
        staticIncDecPegOffsetPanel = new StaticIncPegOffsetPanel();
    }

    private void initLayout()
    {
        // Row 2 holds the header, row 4 the mode combo and row 6 the active sub-panel; the 1dlu
        // and 3dlu rows are spacing.
        setLayout( new FormLayout(
                "1dlu, default, 1dlu",
                "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu" ) );

        JPanel gridPane = new JPanel( new FormLayout(
                "70px, default",
                "1px, default, 1px" ) );
        gridPane.add( pegOffsetTypesCB, cell.xy( 2, 2 ) );

        NLabel headerLabel = new NLabel( UPDATE_PEG_OFFSET_LABEL );
        headerLabel.setFontBold();
        add( headerLabel, cell.xy( 2, 2 ) );
        add( gridPane, cell.xy( 2, 4 ) );
        // The static panel is shown by default, so it is also the active panel.
        add( staticPegOffsetPanel, cell.xy( 2, 6 ) );
        currentActivePanel = staticPegOffsetPanel;
    }

    private void initListeners()
    {
        pegOffsetTypesCB.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                Object obj = e.getSource();
                if( obj instanceof JComboBox )
                {
                    String selectedItem = (String)pegOffsetTypesCB.getSelectedItem();
                    if( selectedItem.equals( STATIC_PEG_OFFSET_ITEM ) )
                    {
                        // Removing a panel that is not a child does nothing, so this branch also
                        // works when the static panel is already showing and the same item is
                        // selected again.
                        remove( staticIncDecPegOffsetPanel );
                        add( staticPegOffsetPanel, cell.xy( 2, 6 ) );
                        currentActivePanel = staticPegOffsetPanel;
                    }
                    else if( selectedItem.equals( STATIC_INC_DEC_PEG_OFFSET_ITEM ) )
                    {
                        remove( staticPegOffsetPanel );
                        add( staticIncDecPegOffsetPanel, cell.xy( 2, 6 ) );
                        currentActivePanel = staticIncDecPegOffsetPanel;
                    }
                    // The layout is recomputed and repainted after the swap so the new sub-panel
                    // appears at once in the shared cell.
                    invalidate();
                    validate();
                    repaint();
                }
            }
        } );
    }

    private void updatePanelFromAction( NeoPlugin action )
    {
        if( action != null )
        {
            OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            if( attributes != null )
            {
                // 155: peg offset, 61741: peg offset operator
                DoubleAttribute pegOffsetAttribute = (DoubleAttribute)attributes.get( 155 );
                IntegerAttribute operatorAttribute = (IntegerAttribute)attributes.get( 61741 );
                // When both attributes are present the panel uses inc/dec mode; when only the
                // offset is present, or neither, it uses static mode. Example: offset 0.25 with
                // operator 1 fills the inc/dec field with "0.25", selects index 1 (DEC_LABEL) and
                // switches the combo, whose listener then shows that panel and makes it active.
                if( pegOffsetAttribute!= null && operatorAttribute != null )
                {
                    Double pegOffset = pegOffsetAttribute.getDouble();
                    staticIncDecPegOffsetPanel.setPegOffset( pegOffset.toString() );
                    // The loaded value also becomes the default that is passed to the focus-lost
                    // check.
                    staticIncDecPegOffsetPanel.setDefaultPegOffset( pegOffset );
                    int index = operatorAttribute.getInteger();
                    // setSelectedIndex throws IllegalArgumentException unless index is -1, 0 or 1,
                    // because the operator combo has two items; -1 clears the selection.
                    staticIncDecPegOffsetPanel.setPegOffsetOperatorIndex( index );
                    pegOffsetTypesCB.setSelectedItem( STATIC_INC_DEC_PEG_OFFSET_ITEM );
                }
                else
                {
                    if( pegOffsetAttribute!= null )
                    {
                        Double pegOffset = pegOffsetAttribute.getDouble();
                        staticPegOffsetPanel.setPegOffset( pegOffset.toString() );
                        staticPegOffsetPanel.setDefaultPegOffset( pegOffset );
                    }
                    // With neither attribute present, the static field keeps its starting text
                    // "0.0".
                    pegOffsetTypesCB.setSelectedItem( STATIC_PEG_OFFSET_ITEM );
                }
            }
        }
    }

    /**
     * The attributes of the action must be non-null. The text field must parse as a double, or
     * Double.valueOf throws NumberFormatException. Static mode writes attribute 155 and removes
     * 61741. Inc/dec mode writes 155 and 61741.
     */
    public void updateActionFromPanel( NeoPlugin action )
    {
        if( action != null )
        {
            OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            // Only the sub-panel the combo last chose is read; values left in the hidden sub-panel
            // are ignored.
            if( currentActivePanel instanceof StaticPegOffsetPanel )
            {
                //put pegoffset
                StaticPegOffsetPanel staticPegOffsetPanel = (StaticPegOffsetPanel)currentActivePanel;
                // Example: the text "0.5" puts 0.5 under 155 and drops any operator left from an
                // earlier inc/dec setting.
                Double pegOffset = Double.valueOf( staticPegOffsetPanel.getPegOffset() );
                DoubleAttribute pegOffsetAttribute = new DoubleAttribute( 155, pegOffset.doubleValue() );
                attributes.put( pegOffsetAttribute.getID(), pegOffsetAttribute );
                attributes.remove( 61741 );
            }
            else if( currentActivePanel instanceof StaticIncPegOffsetPanel )
            {
                //put pegoffset
                StaticIncPegOffsetPanel staticIncPegOffsetPanel = (StaticIncPegOffsetPanel)currentActivePanel;
                Double pegOffset = Double.valueOf( staticIncPegOffsetPanel.getPegOffset() );
                DoubleAttribute pegOffsetAttribute = new DoubleAttribute( 155, pegOffset.doubleValue() );
                attributes.put( pegOffsetAttribute.getID(), pegOffsetAttribute );
                //put operator
                int index = staticIncPegOffsetPanel.getPegOffsetOperatorIndex();
                IntegerAttribute pegOffsetOperatorAttribute = new IntegerAttribute( 61741, index );
                attributes.put( pegOffsetOperatorAttribute.getID(), pegOffsetOperatorAttribute );
            }
        }
    }
    private void setComponentNames()
    {
        pegOffsetTypesCB.setName( "cb.peg.offset.types" );
    }

    /**
     * Sub-panel for static mode: a single labelled field that holds the offset as text. It does no
     * parsing itself; updateActionFromPanel parses the text.
     */
    class StaticPegOffsetPanel extends JPanel
    {
        /**
         * Starts at 0.0, so a new field shows "0.0". setDefaultPegOffset replaces this value but
         * leaves the field text alone; only initControls and setPegOffset set the text.
         */
        private Double defaultPegOffset = Double.valueOf(".00" );
        JFormattedTextField pegOffsetFTF = null;

        public StaticPegOffsetPanel()
        {
            init();
        }

        private void init()
        {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();
            View.changeFontStatic( this, ActionUtil.actionCreateDefaultFont );
        }

        private void initControls()
        {
            pegOffsetFTF = new JFormattedTextField();
            pegOffsetFTF.setText( defaultPegOffset.toString() );
        }

        private void initLayout()
        {
            setBorder( ViewUtil.getTitleBorder( STATIC_PEG_OFFSET_ITEM ) );
            setLayout( new FormLayout(
                    "3px, 225dlu, 3px",
                    "50px, default, 123px" ));

            JPanel gridPane = new JPanel( new FormLayout(
                    "10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px" ));

            gridPane.add( new JLabel( PEG_OFFSET_LABEL ), cell.xy( 2, 2 ) );
            gridPane.add( pegOffsetFTF, cell.xy( 4, 2) );

            add( gridPane, cell.xy( 2, 2 ) );
        }

        private void initListeners()
        {
            pegOffsetFTF.addFocusListener( new FocusListener()
            {
                public void focusLost( FocusEvent e )
                {
                    // The default is read when focus is lost, not when the listener is created, so
                    // a later setDefaultPegOffset takes effect here.
                    OEActionUtil.validateDoubleValue( (JFormattedTextField) e.getSource(), defaultPegOffset.toString() );
                }
                public void focusGained( FocusEvent e )
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            } );
        }

        private void setComponentNames()
        {
            pegOffsetFTF.setName( "ftf.peg.offset" );
        }

        public String getPegOffset()
        {
            return pegOffsetFTF.getText();
        }

        public void setPegOffset( String pegOffset )
        {
            pegOffsetFTF.setText( pegOffset );
        }

        public void setDefaultPegOffset( Double defaultPegOffset )
        {
            this.defaultPegOffset = defaultPegOffset;
        }

    }
    /**
     * Sub-panel for inc/dec mode: the same offset field plus an operator combo, whose selected
     * index is the value stored.
     */
    class StaticIncPegOffsetPanel extends JPanel
    {
        private Double defaultPegOffset = Double.valueOf(".00" );
        /**
         * The order matters, because the index written to 61741 is the position in this array.
         */
        private final String[] operatorSelections = {INC_LABEL, DEC_LABEL};

        JFormattedTextField pegOffsetFTF = null;
        JComboBox operatorCB = null;

        public StaticIncPegOffsetPanel()
        {
            init();
        }

        private void init()
        {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();
            View.changeFontStatic( this, ActionUtil.actionCreateDefaultFont );
        }

        private void initControls()
        {
            pegOffsetFTF = new JFormattedTextField();
            pegOffsetFTF.setText( defaultPegOffset.toString() );
            operatorCB = new JComboBox();
            List< String > items = new ArrayList< String >( Arrays.asList( operatorSelections ) );
            operatorCB.setModel( new DefaultComboBoxModel( items.toArray( new String[items.size()] ) ) );

        }

        private void initLayout()
        {
            setBorder( ViewUtil.getTitleBorder( STATIC_INC_DEC_PEG_OFFSET_ITEM ) );
            setLayout( new FormLayout(
                    "3px, 225dlu, 3px",
                    "50px, default, 123px" ));

            JPanel gridPane = new JPanel( new FormLayout(
                    "10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px" ));

            gridPane.add( new JLabel( PEG_OFFSET_INC_DEC_LABEL ), cell.xy( 2, 2 ) );
            gridPane.add( pegOffsetFTF, cell.xy( 4, 2) );
            gridPane.add( operatorCB, cell.xy( 6, 2) );

            add( gridPane, cell.xy( 2, 2 ) );
        }

        private void initListeners()
        {
            pegOffsetFTF.addFocusListener( new FocusListener()
            {
                public void focusLost( FocusEvent e )
                {
                    // As in the static panel, the default is read at focus-lost time, so it
                    // reflects the value loaded from the action.
                    OEActionUtil.validateDoubleValue( (JFormattedTextField) e.getSource(), defaultPegOffset.toString() );
                }
                public void focusGained( FocusEvent e )
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            } );

        }

        private void setComponentNames()
        {
            // Both sub-panels name their field "ftf.peg.offset", so a lookup by that name matches
            // two components.
            pegOffsetFTF.setName( "ftf.peg.offset" );
            operatorCB.setName( "cb.operator" );
        }

        public String getPegOffset()
        {
            return pegOffsetFTF.getText();
        }

        public void setPegOffset( String pegOffset )
        {
            pegOffsetFTF.setText( pegOffset );
        }

        public int getPegOffsetOperatorIndex()
        {
            return operatorCB.getSelectedIndex();
        }

        public void setPegOffsetOperatorIndex( int index )
        {
            operatorCB.setSelectedIndex( index );
        }

        public void setDefaultPegOffset( Double defaultPegOffset )
        {
            this.defaultPegOffset = defaultPegOffset;
        }

    }
}
