/*
 * Shows a volume-weighted average price, a high and a low in three labels laid out by the grid
 * table. It recomputes them on demand from every row of a time-and-sales table model. Only rows
 * whose column 10 flag is "T" count.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.view.gridtable.NGridTable;

import javax.swing.JLabel;

public class TSCalcViewSimple
    extends NGridTable
{
    private static final long serialVersionUID = -2251310623991988454L;

    private final JLabel labelVWAP;
    private final JLabel labelHigh;
    private final JLabel labelLow;

    public TSCalcViewSimple()
    {
        super();

        labelVWAP  = new JLabel("100");
        labelHigh = new JLabel("100");
        labelLow = new JLabel("100");

        addComponent("VWAP",  labelVWAP);
        addComponent("High", labelHigh);
        addComponent("Low", labelLow);
    }

    /**
     * VWAP is sum(price × size) / sum(size) over trade rows; e.g. trades 10 × 100 and 12 × 300
     * give 4600 / 400 = 11.5. Price and size text must parse as doubles, else
     * NumberFormatException is thrown.
     */
    void updateValues(TSViewTableModel tableModel)
    {
        double waitedPrice = 0.0;
        double totalSize = 0.0;
        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        // go through all the rows, scanning for trades, and evaluate
        for (int row = 0; row < tableModel.getRowCount(); row++)
        {
            TSViewTableModel.TSModelData tsModelData = tableModel.getRow(row);

            String tradeFlag = tsModelData.getValue(10);
            if ("T".equals(tradeFlag))
            {
                double price = Double.parseDouble(tsModelData.getValue(2));
                double size = Double.parseDouble(tsModelData.getValue(3));
                waitedPrice += price * size;
                totalSize += size;
                high = Math.max(high, price);
                low = Math.min(low, price);
            }
        }
        if (totalSize != 0.0)
        {
            labelVWAP.setText(String.valueOf(waitedPrice / totalSize));
        }
        // With no trade rows, high stays negative infinity and low positive infinity, so this test
        // fails and the labels keep their text.
        if (high >= low)
        {
            labelHigh.setText(String.valueOf(high));
            labelLow.setText(String.valueOf(low));
        }
    }
}
