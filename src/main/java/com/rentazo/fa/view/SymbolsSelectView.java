/*
 * Wraps a SymbolListSelectView in a panel padded by five-pixel struts on each side, and forwards
 * list data, ordered-list reads and focus requests to it. The inner view is built only in init,
 * which the constructor calls, so every delegating method depends on the constructor having
 * finished.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SymbolStringList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *
 * A view for selecting Symbols in a {@link SymbolStringList}
 */
public class SymbolsSelectView extends JPanel {
    protected SymbolListSelectView view;
    protected JTextArea messageText;

    public SymbolsSelectView(SymbolStringList symbolList) {
        init(symbolList);
    }

    protected void init(SymbolStringList symbolList) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        view = new SymbolListSelectView(this, symbolList);
        mainPanel.add(view);

        add(Box.createHorizontalStrut(5));
        add(mainPanel);
        add(Box.createHorizontalStrut(5));
    }

    public void setListData(SymbolStringList data) {
        view.setListData(data);
    }


    public SymbolStringList getSymbolList() {
        return view.getOrderedSymbolList();
    }

    public void setDefaultFocus() {
        view.setDefaultFocus();
    }

    /**
     * Focus is pushed to the inner view only when the panel becomes visible; hiding it leaves
     * focus untouched.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            setDefaultFocus();
        }
    }

}
