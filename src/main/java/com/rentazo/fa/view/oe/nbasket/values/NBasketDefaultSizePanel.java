/*
 * Holds the base order size editor for the basket edit-values dialog: a numeric spinner whose
 * enabled state follows a separate Base Size checkbox. Defaults are loaded into the spinner from
 * one entry or from a whole list, and updateBaseSize writes the spinner's integer value into an
 * entry's order size attribute. The checkbox is not placed in this panel's layout; callers reach
 * it through getCheckBox.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class NBasketDefaultSizePanel extends NPanel implements ActionListener
{
    private static final int SIZE_WIDTH_COLUMNS = 5;

    private CellConstraints cell = new CellConstraints();

    protected final SpinnerSkin.StyledSizeSpinner baseSizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
    private final JCheckBox baseSizeCheckBox = new JCheckBox("Base Size", false);

    public NBasketDefaultSizePanel()
    {
        super();

        init();
    }

    private void init()
    {
        // One column and one row; only the spinner is laid out here.
        FormLayout layout = new FormLayout("left:default","pref");
        this.setLayout(layout);

        this.add(baseSizeSpinner, cell.xy(1, 1));

        // Toggling the checkbox reaches actionPerformed, which enables the spinner only while the
        // box is checked.
        baseSizeCheckBox.addActionListener(this);
        baseSizeSpinner.setIncrement(Double.valueOf(1));
        baseSizeSpinner.setColumns(8);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == baseSizeCheckBox)
        {
            baseSizeSpinner.setEnabled(isSelected());
        }
    }

    public boolean isSelected()
    {
        return baseSizeCheckBox.isSelected();
    }

    public int getBaseSizeValue()
    {
        return baseSizeSpinner.getInteger();
    }

    /**
     * Sets the spinner's enabled state directly, because setSelected on a JCheckBox does not fire
     * its action listeners.
     */
    public void setSelected(boolean isSelectAll)
    {
        baseSizeCheckBox.setSelected(isSelectAll);
        baseSizeSpinner.setEnabled(isSelectAll);
    }

    public JCheckBox getCheckBox()
    {
        return baseSizeCheckBox;
    }
    
    public void updateBaseSize(BasketEntry basketEntry)
    {
    	int baseSize = getBaseSizeValue();
    	basketEntry.setAttributeValue(BasketConstants.BLOTTER_ORDER_SIZE, baseSize);
    }
    
    public void setDefault(BasketEntry entry)
    {
    	double min = NBasketEditValuesUtil.getDefaultDouble(entry, BasketConstants.BLOTTER_ORDER_SIZE);
    	setValue(min);
    }
    
    public void setDefault(BasketEntryList entryList)
    {
    	// For a list, the default is the order size all entries share, or 0 when they differ; for
    	// example, sizes 100 and 200 give 0.
    	double min = NBasketEditValuesUtil.getDefaultDouble(entryList, BasketConstants.BLOTTER_ORDER_SIZE);
    	setValue(min);
    }
    
    private void setValue(double minSize)
    {
    	baseSizeSpinner.setValue(Double.valueOf(minSize));
        // Re-applies the checkbox state, so loading a default never leaves the spinner editable
        // while Base Size is unchecked.
        baseSizeSpinner.setEnabled(isSelected());
    }
}
