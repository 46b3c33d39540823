/*
 * Draws each cell of the mini montage table. Price cells show the price in column 0 and the size
 * in column 1, coloured from the settings by their mode and side. Other cells are blank and
 * coloured as ask or bid by their row, except the separator row at the ask depth, which is drawn
 * by a separate component blending the ask and bid backgrounds. Colours and font are read again on
 * every call, so setting changes show on the next repaint.
 */
package com.rentazo.fa.view.future.spreads.minimontage;

import com.rentazo.fa.view.future.spreads.BlendedColorSeparator;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpreadPrice;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MiniMontageTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Row index of the separator: rows above it are asks and rows below it are bids. With 10 ask
     * levels, rows 0–9 are asks, row 10 is the separator and rows from 11 on are bids.
     */
    private int askDepth = 0;
    /**
     * These two backgrounds are handed to the separator component.
     */
    private Color askBackground = null;
    private Color bidBackground = null;

    FutureSpreadSettingsProvider settings;

    public MiniMontageTableCellRenderer(FutureSpreadSettingsProvider settings, int askDepth)
    {
        this.askDepth = askDepth;
        this.settings = settings;
    }

    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The table font, which the window may have set from the settings, is copied on each call
        // because this one renderer is reused for every cell.
        setFont(table.getFont());
        // Both backgrounds are reset to the exchange colours at the start of every call.
        bidBackground = settings.getDefaultSettings().getColor("color.bid.exchange.spread.bg");
        askBackground = settings.getDefaultSettings().getColor("color.ask.exchange.spread.bg");
        if (object instanceof SpreadPrice) {
            SpreadPrice spread = (SpreadPrice) object;
            if (column == 0) {
                setText(spread.getPriceString());
            }
            else if (column == 1) {
                // A null size shows as an empty cell rather than as text.
                Integer size = spread.getSize();
                if (size != null) {
                    setText(Integer.toString(size));
                }
                else {
                    setText("");
                }
            }

            // mode 0: exchange, 1: best, 2: implied; side 35 is bid
            switch (spread.getMode()) {
                case 0:
                    if (spread.getSide() == 35) {
                        setForeground(settings.getDefaultSettings().getColor("color.bid.exchange.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.bid.exchange.spread.bg"));
                        // Updates to the background fields last only until the next call resets
                        // them at the top.
                        bidBackground = settings.getDefaultSettings().getColor("color.bid.exchange.spread.bg");
                    }
                    else {
                        setForeground(settings.getDefaultSettings().getColor("color.ask.exchange.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.ask.exchange.spread.bg"));
                        askBackground = settings.getDefaultSettings().getColor("color.ask.exchange.spread.bg");
                    }
                    break;

                case 1:
                    if (spread.getSide() == 35) {
                        setForeground(settings.getDefaultSettings().getColor("color.bid.best.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.bid.best.spread.bg"));
                        bidBackground = settings.getDefaultSettings().getColor("color.bid.best.spread.bg");
                    }
                    else {
                        setForeground(settings.getDefaultSettings().getColor("color.ask.best.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.ask.best.spread.bg"));
                        askBackground = settings.getDefaultSettings().getColor("color.ask.best.spread.bg");
                    }
                    break;

                case 2:
                    if (spread.getSide() == 35) {
                        setForeground(settings.getDefaultSettings().getColor("color.bid.implied.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.bid.implied.spread.bg"));
                        bidBackground = settings.getDefaultSettings().getColor("color.bid.implied.spread.bg");
                    }
                    else {
                        setForeground(settings.getDefaultSettings().getColor("color.ask.implied.spread.fg"));
                        setBackground(settings.getDefaultSettings().getColor("color.ask.implied.spread.bg"));
                        askBackground = settings.getDefaultSettings().getColor("color.ask.implied.spread.bg");
                    }
                    break;
            }
        }
        else {
            setText("");
            if (row == askDepth) { // between an ask and bid
                // At this point both fields hold the exchange backgrounds read at the top of this
                // call, and a new component is returned instead of this renderer.
                return new BlendedColorSeparator(askBackground, bidBackground);
            }
            else {
                // This branch is reached only for rows other than askDepth, so this test picks out
                // the rows above the separator.
                if (row <= askDepth) {
                    setBackground(settings.getDefaultSettings().getColor("color.ask.exchange.spread.bg"));
                    setForeground(settings.getDefaultSettings().getColor("color.ask.exchange.spread.fg"));
                }
                else {
                    setBackground(settings.getDefaultSettings().getColor("color.bid.exchange.spread.bg"));
                    setForeground(settings.getDefaultSettings().getColor("color.bid.exchange.spread.fg"));
                }
            }
        }

        // The same renderer instance, with text and colours set for this cell, is returned for
        // every non-separator cell.
        return this;
    }
}
