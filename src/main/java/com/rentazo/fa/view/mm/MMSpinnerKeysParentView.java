/*
 * Hosts three spinner-key views passed in an array, index 0 the single view, 1 the buy side and 2
 * the sell side. The single panel and the dual panel share cell 1,1 of the parent layout, and
 * visibility decides which one shows, starting with the single panel. toggleView records the mode
 * on the parent MMView, swaps the visible panel, resets the selected orders in the parent's table
 * model, then notifies, validates and resets the spinner divider. setAskFirst swaps the buy and
 * sell views between columns 1 and 3 of the dual panel. setIncrementValue pushes the symbol data
 * and one tick increment to all three views.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MM keys parent view for showing the single buy/sell spinner key view or dual buy buttons and sell buttons.
 */
public class MMSpinnerKeysParentView extends JPanel
{
    private final MMSpinnerKeysView singleSpinnerKeysView;
    private final MMSpinnerKeysView buySideSpinnerKeysView;
    private final MMSpinnerKeysView sellSideSpinnerKeysView;
    private final JPanel singleSpinnerPanel = new JPanel();
    private final JPanel dualSpinnerPanel = new JPanel();
    
    private final MMView parentView;
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    boolean isFirstTime = true;
    /**
     * Tracks the current dual-panel column order; false matches addComponents, which puts the buy
     * view left, so setAskFirst rearranges only when the request differs.
     */
    boolean askFirst = false;
    
    /**
     * The array needs at least three entries; with fewer, reading index 1 or 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MMSpinnerKeysParentView(final MMView parentView, final MMSpinnerKeysView[] spinnerKeysView)
    {
        this.parentView = parentView;
        this.singleSpinnerKeysView = spinnerKeysView[0];
        this.buySideSpinnerKeysView = spinnerKeysView[1];
        this.sellSideSpinnerKeysView = spinnerKeysView[2];
        addComponents();
    }

    protected void addComponents()
    {
        // set the two sub panels
        // This is to allow us changing the order of the spinner keys
        singleSpinnerPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        // Two growing columns of at least 200px each, separated by a zero-width column 2, so the
        // side views sit in cells "1,1" and "3,1".
        dualSpinnerPanel.setLayout(new FormLayout("fill:200px:grow, 0px, fill:200px:grow", "fill:default:grow"));

        this.singleSpinnerPanel.add(this.singleSpinnerKeysView, "1,1");
        this.dualSpinnerPanel.add(this.buySideSpinnerKeysView, "1,1");
        this.dualSpinnerPanel.add(this.sellSideSpinnerKeysView, "3,1");

        // set the parent panel to add the child panels but only one or the other can be visible at the same time
        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        // Both panels occupy the same cell, so only one may be visible at a time or they would
        // overlap.
        add(singleSpinnerPanel, "1,1");
        add(dualSpinnerPanel, "1,1");

        // default to the single spinner panel
        this.dualSpinnerPanel.setVisible(false);
    }

    /**
     * The askFirst parameter shadows the field and is applied only when switching to the dual
     * view.
     */
    public void toggleView(boolean showBuySellSpinners, boolean askFirst)
    {
        log.debug("Spinner view toggled, show buy/sell: " + showBuySellSpinners);
        
        this.parentView.isDualSpinnerViewMode = showBuySellSpinners;
        
        if (showBuySellSpinners)
        {
            // false skips validation here because validate runs after both branches.
            setAskFirst(askFirst, false);
            
            this.dualSpinnerPanel.setVisible(true);
            this.singleSpinnerPanel.setVisible(false);
            // Dual mode clears the single selection, then selects the closest bid and ask orders;
            // single mode below clears both sides, then selects the closest order.
            this.parentView.getTableModel().setSelectedOrder(null);
            this.parentView.getTableModel().selectClosestBidOrder(false);
            this.parentView.getTableModel().selectClosestAskOrder(false);
        }
        else
        {
            this.singleSpinnerPanel.setVisible(true);
            this.dualSpinnerPanel.setVisible(false);
            
            this.parentView.getTableModel().setSelectedBidOrder(null);
            this.parentView.getTableModel().setSelectedAskOrder(null);
            this.parentView.getTableModel().selectClosestOrder(false);
        }

        // The model is notified once, after all selection changes for the new mode are made.
        this.parentView.getTableModel().notifyNewSelectedOrder();

        validate();

        // We've changed the layout of the spinners so have the divider reset itself.
        this.parentView.resetSpinnerDivider();
    }

    public void setAskFirst(boolean askFirst,boolean needValidate)
    {
        if(askFirst != this.askFirst)
        {
            // Both views are removed first so their old cell constraints are dropped before they
            // are re-added in swapped cells.
            this.dualSpinnerPanel.remove(this.buySideSpinnerKeysView);
            this.dualSpinnerPanel.remove(this.sellSideSpinnerKeysView);
            if(askFirst)
            {
                // Ask first puts the sell view in left column 1 and the buy view in column 3.
                this.dualSpinnerPanel.add(this.buySideSpinnerKeysView, "3,1");
                this.dualSpinnerPanel.add(this.sellSideSpinnerKeysView, "1,1");
            }
            else
            {
                this.dualSpinnerPanel.add(this.buySideSpinnerKeysView, "1,1");
                this.dualSpinnerPanel.add(this.sellSideSpinnerKeysView, "3,1");
            }
            this.askFirst = askFirst;
            if(needValidate)
                validate();
        }
    }
    
    public void setIncrementValue(SymbolData symbolData)
    {
        this.singleSpinnerKeysView.setSymbolData(symbolData);
        this.buySideSpinnerKeysView.setSymbolData(symbolData);
        this.sellSideSpinnerKeysView.setSymbolData(symbolData);
        
        // One increment, derived from the symbol's low price, is shared by all three views, so
        // every spinner steps by the same amount.
        double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(symbolData.getLowDouble());
        this.singleSpinnerKeysView.setSpinnerTickIncrement(tickIncrement);
        this.buySideSpinnerKeysView.setSpinnerTickIncrement(tickIncrement);
        this.sellSideSpinnerKeysView.setSpinnerTickIncrement(tickIncrement);
    }
}
