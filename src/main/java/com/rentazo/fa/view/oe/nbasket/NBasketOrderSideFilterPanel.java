/*
 * A row of four check boxes filters the basket explorer's current table by order side. Any toggle
 * rebuilds an int mask from the boxes and passes it to the explorer with
 * BasketConstants.ORDER_SIDE. It also tells the basket view whether every side is still selected.
 * The mask is saved to and restored from the top panel state through the NBasketSideFilterable
 * methods.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.view.FontList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NBasketOrderSideFilterPanel extends JPanel implements ActionListener, NBasketSideFilterable {
    private static final String TITLE = NBasketFrame.theStringBundle.getString("BFP_Title");
    private static final String BUY_STRING = NBasketFrame.theStringBundle.getString("BFP_Buy");
    private static final String COVER_STRING = NBasketFrame.theStringBundle.getString("BFP_Cover");
    private static final String SELL_STRING = NBasketFrame.theStringBundle.getString("BFP_Sell");
    private static final String SHORT_STRING = NBasketFrame.theStringBundle.getString("BFP_Short");
    private static final Font buttonFont = FontList.getMasterList().getFont("Basket");
    private final JCheckBox buyCB = new JCheckBox(BUY_STRING);
    private final JCheckBox coverCB = new JCheckBox(COVER_STRING);
    private final JCheckBox sellCB = new JCheckBox(SELL_STRING);
    private final JCheckBox shortCB = new JCheckBox(SHORT_STRING);

    private final NBasketExplorerView basketExplorerView;

    public NBasketOrderSideFilterPanel(NBasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;

        addComponents();
    }

    private void addComponents() {
        // All boxes start checked, so the initial mask is 0x7f and no side is filtered out.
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
        mainPanel.add(new JLabel(TITLE + ": "));
        mainPanel.add(buyCB);
        mainPanel.add(coverCB);
        mainPanel.add(sellCB);
        mainPanel.add(shortCB);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.NORTH);

        addComponentNames();
    }

    private void addComponentNames() {
        buyCB.setName("nbasket.check.box.buy");
        coverCB.setName("nbasket.check.box.cover");
        sellCB.setName("nbasket.check.box.sell");
        shortCB.setName("nbasket.check.box.short");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The mask is built once and used for both calls. The second call receives true whenever
        // at least one side is unchecked.
        int filterMask = getFilterMask();
        basketExplorerView.applyFilterToCurrentTable(filterMask, BasketConstants.ORDER_SIDE);
        basketExplorerView.getNBasketView().updateStateExecuteShowing(!isAllFilterSelected(filterMask));
    }

    /**
     * Reads only the four low bits, one per box. The higher bits set by getFilterMask are not
     * stored here; they are rebuilt from the boxes on the next getFilterMask call.
     */
    private void setFilterMask(int inFilterMask) {
        buyCB.setSelected((inFilterMask & 0x01) != 0);
        coverCB.setSelected((inFilterMask & 0x02) != 0);
        sellCB.setSelected((inFilterMask & 0x04) != 0);
        shortCB.setSelected((inFilterMask & 0x08) != 0);
    }

    /**
     * Buy sets 0x01 and 0x10, cover sets 0x02, sell sets 0x04 and 0x20, and short sets 0x08 and
     * 0x40. For example, with only cover unchecked the result is 0x01|0x10|0x04|0x20|0x08|0x40 =
     * 0x7d.
     */
    private int getFilterMask() {
        int filterMask = 0;
        if (buyCB.isSelected()) {
            filterMask |= 0x01;
            filterMask |= 0x10;
        }
        if (coverCB.isSelected())
            filterMask |= 0x02;

        if (sellCB.isSelected()) {
            filterMask |= 0x04;
            filterMask |= 0x20;
        }
        if (shortCB.isSelected()) {
            filterMask |= 0x08;
            filterMask |= 0x40;
        }
        return filterMask;
    }

    /**
     * True only when all seven bits are set, which happens only when all four boxes are checked
     * (0x7f). In the 0x7d example above it returns false.
     */
    private boolean isAllFilterSelected(int filterMask) {
        return (filterMask & 0x7f) == 0x7f;
    }

    /**
     * Saves the full mask, including the higher bits, although restoreState uses only the low
     * four.
     */
    @Override
    public void saveState(NBasketTopPanelState basketTopPanelState) {
        basketTopPanelState.setFilterMask(getFilterMask());
    }

    @Override
    public void restoreState(NBasketTopPanelState basketTopPanelState) {
        setFilterMask(basketTopPanelState.getFilterMask());
    }
}
