/*
 * A JLabel that shows an FX rate and is made to look like a text box by copying the preferred
 * size, border and background of a private 12-column JTextField. setRate formats the number
 * through Ccy in one of two ways: as HTML, where the second of the three rate parts is drawn
 * larger and bold, or as plain formatted text. In either form the rate symbol can be appended. The
 * symbol and the two display flags are read only inside setRate, so they must be set before the
 * rate for the new settings to show.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.msg.FxTrading.Ccy;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CcyRateLabel extends JLabel {

    private static final String HTML_START = "<html><body>";
    private static final String BIG_FIG_START = "";
    private static final String BIG_FIG_END = "";
    private static final String PIPS_START = "<font size=\"+1\"><b>";
    private static final String PIPS_END = "</b></font>";
    private static final String REMAINDER_START = "";
    private static final String REMAINDER_END = "";
    private static final String RATE_SYMBOL_START = "&nbsp ";
    private static final String RATE_SYMBOL_END = "";
    private static final String HTML_END = "</body></html>";

    String rateSymbol;
    boolean showRateSymbol = true;
    boolean emphasizePips = false;
    double rate;

    /**
     * Used here only as a source of size, border and background for this label.
     */
    final JTextField txt = new JTextField(12);

    public CcyRateLabel() {
        super("");
        txt.setEnabled(false);
        // steal the default size of a text box
        this.setPreferredSize(txt.getPreferredSize());
        // steal the border, too
        this.setBorder(txt.getBorder());
    }

    public void setRate(double rate) {
        this.rate = rate;
        // A zero rate means there is nothing to show, so the text is blanked, but 0 is still
        // stored and returned by getRate.
        if (rate != 0) {
            if (emphasizePips) {
                // The code expects three parts: it emphasizes index 1, always prints index 0, and
                // prints index 2 only when it is non-empty.
                String[] rateParts = Ccy.getRateParts(rateSymbol, rate);
                StringBuilder sb = new StringBuilder(HTML_START);
                sb.append(BIG_FIG_START + rateParts[0] + BIG_FIG_END);
                sb.append(PIPS_START + rateParts[1] + PIPS_END);
                if (rateParts[2].length() > 0) {
                    sb.append(REMAINDER_START + rateParts[2] + REMAINDER_END);
                }
                // In the HTML form the symbol follows a non-breaking space entity; the plain form
                // below uses an ordinary space.
                if (showRateSymbol && rateSymbol != null) {
                    sb.append(RATE_SYMBOL_START + rateSymbol + RATE_SYMBOL_END);
                }
                sb.append(HTML_END);
                setText(sb.toString());
            } else {
                String rateStr = Ccy.formatRate(rateSymbol, rate);
                if (showRateSymbol && rateSymbol != null) {
                    rateStr = rateStr + " " + rateSymbol;
                }
                setText(rateStr);
            }
        } else {
            setText("");
        }
    }

    public double getRate() {
        return rate;
    }

    /**
     * Stores NaN rather than 0, so a caller of getRate can tell a cleared label apart from one set
     * to a zero rate.
     */
    public void clear() {
        rate = Double.NaN;
        setText("");
    }

    public String getRateSymbol() {
        return rateSymbol;
    }

    public void setRateSymbol(String rateSymbol) {
        this.rateSymbol = rateSymbol;
    }

    public boolean isShowRateSymbol() {
        return showRateSymbol;
    }

    public void setShowRateSymbol(boolean showRateSymbol) {
        this.showRateSymbol = showRateSymbol;
    }

    public boolean isEmphasizePips() {
        return emphasizePips;
    }

    public void setEmphasizePips(boolean emphasizePips) {
        this.emphasizePips = emphasizePips;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // erase the area we will paint over - if we are not cleanly filling
        // a rectangle, the background has residual painting over it

        // make the background color the same as the text field, so they
        // will look the same
        g.setColor(txt.getBackground());
        // The fill is inset 3 pixels on each side so the copied border stays visible; a 100x24
        // label fills 94x18 starting at (3,3). It must come before super.paintComponent, or the
        // fill would cover the text.
        g.fillRect(3, 3, this.getSize().width - 6, this.getSize().height - 6);
        super.paintComponent(g);
    }
}
