/*
 * Shows four check boxes, all selected at start, that filter the basket explorer's current table
 * by order side and pack their state into an int bit mask. Toggling any box rebuilds the whole
 * mask in getFilterMask and passes it, with BasketConstants.ORDER_SIDE, to the BasketExplorerView
 * given to the constructor. saveState stores that same mask. restoreState feeds a stored mask back
 * through setFilterMask, which reads only the four low side bits.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class BasketOrderSideFilterPanel extends JPanel implements ActionListener, BasketSideFilterable {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String TITLE = theStringBundle.getString("BFP_Title");
    protected static final String BUY_STRING = theStringBundle.getString("BFP_Buy");
    protected static final String COVER_STRING = theStringBundle.getString("BFP_Cover");
    protected static final String SELL_STRING = theStringBundle.getString("BFP_Sell");
    protected static final String SHORT_STRING = theStringBundle.getString("BFP_Short");

    protected static Font buttonFont = FontList.getMasterList().getFont("Basket");

    protected JCheckBox buyCB = new JCheckBox(BUY_STRING);
    protected JCheckBox coverCB = new JCheckBox(COVER_STRING);
    protected JCheckBox sellCB = new JCheckBox(SELL_STRING);
    protected JCheckBox shortCB = new JCheckBox(SHORT_STRING);

    protected BasketExplorerView basketExplorerView;

    public BasketOrderSideFilterPanel(BasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;

        addComponents();
    }

    /**
     * Called from the constructor, so every box is selected and wired before the panel is shown;
     * with all four selected the first mask is 0x7F.
     */
    protected void addComponents() {
        // select all side checkboxes
        buyCB.setSelected(true);
        coverCB.setSelected(true);
        sellCB.setSelected(true);
        shortCB.setSelected(true);

        buyCB.addActionListener(this);
        coverCB.addActionListener(this);
        sellCB.addActionListener(this);
        shortCB.addActionListener(this);

        buyCB.setFont(buttonFont);
        coverCB.setFont(buttonFont);
        sellCB.setFont(buttonFont);
        shortCB.setFont(buttonFont);

        JPanel mainPanel = new JPanel(new FlowLayout(10, 10, 0));
        mainPanel.add(buyCB);
        mainPanel.add(coverCB);
        mainPanel.add(sellCB);
        mainPanel.add(shortCB);
        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));

        // One growing middle cell framed by 5px columns and 0px rows; the "2,2" constraint below
        // puts the titled panel in that middle cell.
        setLayout(new FormLayout("5px, center:default:grow, 5px",
                "0px, center:default:grow, 0px"));
        add(mainPanel, "2,2");

        addComponentNames();
    }

    private void addComponentNames() {
        buyCB.setName("check.box.buy");
        coverCB.setName("check.box.cover");
        sellCB.setName("check.box.sell");
        shortCB.setName("check.box.short");
    }

    /**
     * Runs when the user clicks any of the four boxes, since each box registers this panel. The
     * full mask is recomputed instead of one bit being flipped, so the view always gets the state
     * of all boxes.
     */
    public void actionPerformed(ActionEvent e) {
        int filterMask = getFilterMask();
        basketExplorerView.applyFilterToCurrentTable(filterMask, BasketConstants.ORDER_SIDE);
    }

    /**
     * Reads bits 1, 2, 4 and 8 only, so the extra bits 0x10, 0x20 and 0x40 written by
     * getFilterMask are dropped here and rebuilt on the next getFilterMask. Example: 0x59 selects
     * buy and short and clears cover and sell. setSelected fires no ActionEvent, so restoring does
     * not reapply the filter.
     */
    protected void setFilterMask(int inFilterMask) {
        buyCB.setSelected((inFilterMask & 1) != 0);
        coverCB.setSelected((inFilterMask & 2) != 0);
        sellCB.setSelected((inFilterMask & 4) != 0);
        shortCB.setSelected((inFilterMask & 8) != 0);
    }


    // each checkbox sets its side bit, plus the bit of its related variant where there is one
    protected int getFilterMask() {
        // Example: buy and short selected gives 1 | 0x10 | 8 | 0x40 = 0x59; nothing selected gives
        // 0.
        int filterMask = 0;

        if (buyCB.isSelected()) {
            filterMask |= 1;
            filterMask |= 0x10;
        }
        if (coverCB.isSelected()) {
            filterMask |= 2;
        }
        if (sellCB.isSelected()) {
            filterMask |= 4;
            filterMask |= 0x20;
        }
        if (shortCB.isSelected()) {
            filterMask |= 8;
            filterMask |= 0x40;
        }

        return filterMask;
    }

    public void saveState(BasketTopPanelState basketTopPanelState) {
        basketTopPanelState.setFilterMask(getFilterMask());
    }

    public void restoreState(BasketTopPanelState basketTopPanelState) {
        setFilterMask(basketTopPanelState.getFilterMask());
    }
}
