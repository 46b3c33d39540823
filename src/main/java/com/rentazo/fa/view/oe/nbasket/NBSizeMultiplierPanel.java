/*
 * A panel with a labelled spinner whose value multiplies every order size in a basket table.
 * Spinner changes, explicit commits and focus changes all go through handleChange. It stops table
 * editing, passes the rounded multiplier and the focus flag to the total-order-size column
 * renderer, notifies the table model, and refreshes the table. It then sets the parent panel's
 * warning for multipliers that are not whole numbers. The constructor attaches the listeners and
 * cleanUp removes them.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BlotterTotalOrderSizeOEBAD;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.nbasket.renderers.NBTotalOrderSizeTableCellRenderer;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/** 
 * Labels and controls for bulk changing order quantities
 *
 */
public class NBSizeMultiplierPanel extends JPanel implements ChangeListener, FocusListener
{
    private static final double MIN_VALUE      = 0.01;
    private static final double MAX_VALUE      = 999999.0;
    private static final double DEFAULT_VALUE  = 1.0;
    /**
     * Precision shared with the basket data class, so the panel rounds the same way.
     */
    private static final int PRECISION = BlotterTotalOrderSizeOEBAD.MULTIPLIER_PRECISION;

    public final JLabel sizeLabel              = new JLabel("Multiply each Order Size by:");
    public SpinnerSkin.StyledNumberSpinner sizeMultiplier;
    private NBasketTable basketTable;
    /**
     * Set by the focus callbacks before they call handleChange, which hands it to the renderer.
     */
    private boolean hasFocus = false;
    private Color focusColorPanel = null;
    private NBasketView.ExecuteOrdersActionPanel parentPanel = null;

    /** Create a new instance of NBSizeMultiplierPanel
    * @param aBasketTable basketTable
    * @param aParentPanel executeOrdersActionPanel
     */
    public NBSizeMultiplierPanel(NBasketTable aBasketTable, NBasketView.ExecuteOrdersActionPanel aParentPanel)
    {
        basketTable = aBasketTable;
        parentPanel = aParentPanel;
        init();
    }

    private void init()
    {
        // Starts at 1.0 and steps by 1.0 within the range 0.01 to 999999.0 that the tooltip
        // states.
        NumberSpinner.NeoSpinnerNumberModel model =
            new NumberSpinner.NeoSpinnerNumberModel(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, false);
        sizeMultiplier = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 6, "###.##", model);
        NSwingUtils.setSpinnerEditorColumns(sizeMultiplier, 7);
		sizeMultiplier.setToolTipText("Multiplier can be 0.01 - 999999.0");
        focusColorPanel = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), Color.ORANGE, 0.6, 0.4);
        CellConstraints cell = new CellConstraints();
        // Three columns: the label, a zero-width gap, and the spinner, which takes the spare
        // width.
        FormLayout    layout = new FormLayout("left:default, 0dlu, fill:default:grow",
                                              "center:pref:grow");

        this.setLayout(layout);
        this.add(sizeLabel, cell.xy(1, 1));
        this.add(sizeMultiplier, cell.xy(3, 1));

        sizeMultiplier.addChangeListener(this);
        sizeMultiplier.addFocusListener(this);
        // Typing focuses the spinner's editor text field rather than the spinner, so both need the
        // listener. When no text component is found, only the spinner itself reports focus.
        JTextComponent aTextComponent = NSwingUtils.getSpinnerTextComponent(sizeMultiplier);
        if (aTextComponent != null)
            aTextComponent.addFocusListener(this);
    }

    public void cleanUp()
    {
        sizeMultiplier.removeChangeListener(this);
        sizeMultiplier.removeFocusListener(this);
        JTextComponent aTextComponent = NSwingUtils.getSpinnerTextComponent(sizeMultiplier);
        if (aTextComponent != null)
            aTextComponent.removeFocusListener(this);
    }

    /**
     * If the typed text fails to parse, the exception is swallowed and handleChange is skipped.
     * The table then keeps the last committed multiplier.
     */
    public void spinnerCommit()
    {
        try
        {
            sizeMultiplier.commitEdit();
            handleChange();
        } catch (ParseException e)
        {
        }
    }

    public JLabel getSizeMultiplierLabel()
    {
        return sizeLabel;
    }

    /** get the current value of the spinner
    * @return the value
     */
    public double getSizeMultiplier()
    {
        // A null value counts as 1.0, and the result is always rounded to PRECISION.
        Number value = (Number) sizeMultiplier.getValue();
        double dvalue = 1.0;
        if (value != null) dvalue = value.doubleValue();
        return (Util.strictRound(dvalue, PRECISION));
    }

    public void setSizeMultiplier(double value)
    {
        sizeMultiplier.setValue( Util.strictRound(value, PRECISION));
    }

    private void handleChange()
    {
        // Any open cell edit is finished first, so it is not lost or stale when the model's sizes
        // are recalculated.
        basketTable.stopEditing();
        NBTotalOrderSizeTableCellRenderer aRenderer = findCellRenderer();
        // When the column or its renderer is missing, nothing is updated, including the model and
        // the warning.
        if (aRenderer != null)
        {
            double multiplier = getSizeMultiplier();
            aRenderer.setCurrentMultiplier(multiplier);
            aRenderer.setMultiplierFieldHasFocus(hasFocus);
            basketTable.getModel().orderSizeMultiplierChanged(multiplier);
            basketTable.fireTableDataChanged();
            parentPanel.setOrderSizeWarning(isNonIntMultiplier(multiplier));
        }

    }

    /**
     * Whole means within 0.005 of the rounded value. For example, 2.004 rounds to 2 with a
     * difference of 0.004, giving false. 2.5 differs by 0.5 from either neighbour, giving true.
     */
    private boolean isNonIntMultiplier(double aValue)
    {
        int ivalue = (int) Util.strictRound(aValue, 0);
        double diff = Math.abs(aValue - ivalue);
        double diffIfInt = .005;
        return diff >= diffIfInt;
    }

    private NBTotalOrderSizeTableCellRenderer findCellRenderer()
    {
        NBTotalOrderSizeTableCellRenderer aRenderer = null;
        // The column is found by its localized header text. The check below ignores index 0, and
        // the cast assumes that column's renderer has this type.
        int colIndex =
            basketTable.getColumnModel().getColumnIndex(NBasketFrame.theStringBundle.getString("OEBFB_BlotterTotalOrderSize"));
        if (colIndex > 0) aRenderer =
            (NBTotalOrderSizeTableCellRenderer) basketTable.getColumnModel().getColumn(
                colIndex).getCellRenderer();
        return aRenderer;
    }

    public void stateChanged(ChangeEvent e)
    {
        handleChange();
    }

    public void focusGained(FocusEvent e)
    {
        // The flag is set before handleChange so the renderer receives the new focus state.
        hasFocus = true;
        handleChange();
        this.setBackground(focusColorPanel);
    }

    public void focusLost(FocusEvent e)
    {
        hasFocus = false;
        handleChange();
        this.setBackground(LAFSettings.getPanelBgColor());
    }
}
