/*
 * Standard ticket variant that also implements OEViewBaseline and replaces the first layout row
 * with a seven-column JGoodies form. Labels for symbol, size, destination, sub-destination, order
 * type, limit price and stop price sit on one row, each with its input directly beneath.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.MainFrame;

import java.util.Map;

import javax.swing.JPanel;

public class OEViewStandard2
        extends OEViewStandard
        implements OEViewBaseline
{

    public OEViewStandard2( MainFrame parentFrame, boolean showToolBar, com.rentazo.fa.view.oe.OEView.OEViewMorph viewMorph, boolean splitButtons,
            Map<String, String> visibleButtonsMap )
            throws Exception
    {
        super( parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonsMap );
    }

    @Override
    protected JPanel layoutRowOne()
    {
        final int checkBoxHeight = getCheckBoxHeight();

        // Rows are a 1dlu gap, a label row at least checkBoxHeight pixels tall (20 gives
        // "[20px,p]"), another 1dlu gap, then COMP_ROW_SPEC; destination and sub-destination have
        // 60dlu and 50dlu minimums, and every column grows.
        FormLayout layout = new FormLayout(
                "p:grow, p:grow, [60dlu,d]:grow, [50dlu,d]:grow, d:grow, p:grow, p:grow"
                , "1dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC );

        CellConstraints cell = new CellConstraints();
        JPanel onePanel = new JPanel( layout );

        // row 1
        onePanel.add( jlSymbol, cell.xy( 1, 2 ) );
        onePanel.add( jlSize, cell.xy( 2, 2 ) );
        onePanel.add( jlDestination, cell.xy( 3, 2 ) );
        onePanel.add( jlSubDestination, cell.xy( 4, 2 ) );
        onePanel.add( jlOrderType, cell.xy( 5, 2 ) );
        onePanel.add( jlLimitPrice, cell.xy( 6, 2 ) );
        onePanel.add( jlStopPrice, cell.xy( 7, 2 ) );

        // Row 4 holds the inputs in the same columns as their labels in row 2.
        onePanel.add( jtfSymbol, cell.xy( 1, 4 ) );
        onePanel.add( jtfSize, cell.xy( 2, 4 ) );
        onePanel.add( jcbDestination, cell.xy( 3, 4 ) );
        onePanel.add( jcbSubDestination, cell.xy( 4, 4 ) );
        onePanel.add( jcbOrderType, cell.xy( 5, 4 ) );
        onePanel.add( jtfLimitPrice, cell.xy( 6, 4 ) );
        onePanel.add( jtfStopPrice, cell.xy( 7, 4 ) );
        return onePanel;
    }

}
