/*
 * Builds a row holding an operator combo box and three offset spinners (plain value, BPS and
 * whole-number tick), and keeps visible only the spinner that fits the selected operator. Each
 * constructor first fills operatorList with upper-cased operator labels, either from IDs resolved
 * through OrderAction or from fixed string sets. initPriceOperator then maps each combo index to
 * its operator ID, and initLayoutComps adds the components and selects index 0. Selection changes,
 * whether made by the user or by the setPriceOperator* methods, go through setPriceOperatorIndex
 * or setPriceOperator into updatePriceSpinnerState. getDouble reads the offset back from the
 * spinner that matches the current operator ID.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.PriceIncrementEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * selectable price operator panel includes a combo box to select the operator and spinner to enter the offset. Values are
 * extracted as double.
 * 
 * 
 */
@SuppressWarnings("serial")
public class PriceOperationSelectorPanel extends JPanel
{
    /**
     * Set only by the boolean constructor; when true, the plain offset editor steps in whole ticks
     * and gets a label.
     */
    private final boolean          useTickIncrementOnly;
    /**
     * Plain offset spinner: it steps by 0.01, or by 1 with a "#,##0" format in tick-only mode, and
     * getDouble reads it for any operator ID other than 4 to 7.
     */
    private PriceIncrementEditor   offsetEditor;
    /**
     * Read by getDouble and made visible only for operator IDs 4 and 5.
     */
    private PriceIncrementEditor   offsetBPSEditor;
    /**
     * Whole-number spinner with a "#,##0" format, built the same way by every constructor; it is
     * shown and read only for operator IDs 6 and 7.
     */
    private PriceIncrementEditor   offsetTickEditor;

    private JComboBox<String>      priceOperatorCombo;

    /**
     * Created only in tick-only mode and null otherwise, so every use checks it for null.
     */
    private JLabel                 offsetLabel;


    /**
     * Both maps are filled by initOperatorMaps; a label whose ID lookup returns -1 gets no entry
     * in either. If two labels share an ID, operatorToIndexMap keeps the later index.
     */
    private HashMap<Integer, Integer> indexToOperatorMap = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer>  operatorToIndexMap    = new HashMap<Integer, Integer>();
    /**
     * Upper-cased labels in combo order: a list index equals the combo index, which both maps and
     * setPriceOperatorString rely on.
     */
    private List<String>           operatorList          = new ArrayList<String>();

    public PriceOperationSelectorPanel(Integer [] operatorIDs)
    {
        useTickIncrementOnly = false;
        // The two ID-list constructors leave offsetLabel null, so no label is ever shown. An ID
        // with no label string is dropped, so for IDs {a, b} where only b resolves, b lands at
        // index 0.
        offsetEditor = new PriceIncrementEditor(0, false, 0.01, false);
        offsetBPSEditor = new PriceIncrementEditor(0, false, 1, false);
        offsetTickEditor = new PriceIncrementEditor(0, false, 1, false)
        {
            @Override
            protected void initModel()
            {
                super.initModel();
                sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
                setEditor(sizeNumberEditor);
            }
        };

        for (Integer operatorID : operatorIDs)
        {
            String operatorStr = getPriceOperatorStrFor(operatorID);
            if (operatorStr != null) 
            {
                operatorList.add(operatorStr.toUpperCase());
            }
        }

        // Order matters here: operatorList must be complete before the maps and combo are built
        // from it, and the combo must exist before initLayoutComps adds it and selects index 0.
        initPriceOperator();

        initLayoutComps();
    }

    public PriceOperationSelectorPanel(List<Integer>  operatorIDs)
    {
        useTickIncrementOnly = false;
        offsetEditor = new PriceIncrementEditor(0, false, 0.01, false);
        offsetBPSEditor = new PriceIncrementEditor(0, false, 1, false);
        offsetTickEditor = new PriceIncrementEditor(0, false, 1, false)
        {
            @Override
            protected void initModel()
            {
                super.initModel();
                sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
                setEditor(sizeNumberEditor);
            }
        };

        // Same filtering as the array constructor: IDs without a label are skipped.
        for (Integer operatorID : operatorIDs)
        {
            String operatorStr = getPriceOperatorStrFor(operatorID);
            if (operatorStr != null) 
            {
                operatorList.add(operatorStr.toUpperCase());
            }
        }

        initPriceOperator();

        initLayoutComps();

    }


    public PriceOperationSelectorPanel(boolean useTickIncrementOnly)
    {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.useTickIncrementOnly = useTickIncrementOnly;
        if (this.useTickIncrementOnly) 
        {
            // In tick-only mode the plain editor steps by 1, shows whole numbers and sits after
            // the tick label.
            offsetEditor = new PriceIncrementEditor(0, false, 1, false)
            {
                @Override
                protected void initModel()
                {
                    super.initModel();
                    sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
                    setEditor(sizeNumberEditor);
                }
            };
            offsetLabel = new JLabel(OrderActionCreateDefaultSettings.TICK_INCREMENT_LABEL);
        }
        else
        {
            offsetEditor = new PriceIncrementEditor(0, false, 0.01, false);
        }

        offsetBPSEditor = new PriceIncrementEditor(0, false, 1, false);
        offsetTickEditor = new PriceIncrementEditor(0, false, 1, false)
        {
            @Override
            protected void initModel()
            {
                super.initModel();
                sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
                setEditor(sizeNumberEditor);
            }
        };

        // The chosen string set is later resolved back to IDs in initOperatorMaps, so its labels
        // must be ones OrderAction can map.
        String[] operStrings = useTickIncrementOnly ? OrderActionCreateDefaultSettings.MATH_STRINGS_BPS : OrderActionCreateDefaultSettings.MATH_STRINGS_BPS_TICKS;

        for (String oper : operStrings)
        {
            operatorList.add(oper.toUpperCase());
        }

        initPriceOperator();

        initLayoutComps();
    }

    private void initPriceOperator() 
    {

        initOperatorMaps();

        // The combo receives a Vector copy, so later changes to operatorList do not reach its
        // items.
        priceOperatorCombo = new JComboBox<String>(new Vector<String>(operatorList));
        priceOperatorCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Routes user selection through setPriceOperatorIndex so that the visible spinner
                // follows the operator.
                int selecteIndex = priceOperatorCombo.getSelectedIndex();
                setPriceOperatorIndex(selecteIndex);
            }
        });
    }

    private void initLayoutComps() 
    {
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(priceOperatorCombo);
        if (offsetLabel != null) 
        {
            add(offsetLabel);
        }
        // All three spinners are added, and selecting index 0 then hides the two that do not fit
        // its operator. If the list is empty or index 0 has no ID, nothing gets hidden and all
        // three stay visible.
        add(offsetEditor);
        add(offsetBPSEditor);
        add(offsetTickEditor);

        setPriceOperatorIndex(0);
    }


    private void initOperatorMaps() 
    {
        for (int comboIndex = 0; comboIndex < operatorList.size(); comboIndex++)
        {
            String operatorStr = operatorList.get(comboIndex);
            int operatorId = getPriceOperatorFor(operatorStr);
            if (operatorId != -1) 
            {
                operatorToIndexMap.put(operatorId, comboIndex);
                indexToOperatorMap.put(comboIndex, operatorId);
            }
        }
    }

    private static int getPriceOperatorFor(String operatorStr) 
    {
        return OrderAction.getPriceOperatorFor(operatorStr);
    }

    private static String getPriceOperatorStrFor(int operatorID) 
    {
        return OrderAction.getPriceOperatorStrFor(operatorID);
    }



    @Override
    public void setName(String name)
    {
        // For the name "stop", the children become "combo.operator.stop", "spinner.value.stop",
        // "spinner.bps.stop" and "spinner.tick.stop", and the panel itself becomes "panel.stop".
        super.setName("panel." + name);
        priceOperatorCombo.setName("combo.operator." + name);
        offsetEditor.setName("spinner.value." + name);
        offsetBPSEditor.setName("spinner.bps." + name);
        offsetTickEditor.setName("spinner.tick." + name);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        offsetEditor.setEnabled(enabled);
        offsetBPSEditor.setEnabled(enabled);
        offsetTickEditor.setEnabled(enabled);
        priceOperatorCombo.setEnabled(enabled);
    }

    public void setColumns(int width)
    {
        offsetEditor.setColumns(width);
        offsetBPSEditor.setColumns(width);
        offsetTickEditor.setColumns(width);
    }

    public void setPrice(double offset)
    {
        // The same offset goes into all three spinners, so whichever one the operator later makes
        // visible already shows it.
        offsetEditor.setPrice(offset);
        offsetBPSEditor.setPrice(offset);
        offsetTickEditor.setPrice(offset);
    }

    public double getDouble()
    {
        double offsetPrice = 0.;
        int operatorID = getPriceOperator();
        // Only the spinner tied to the current operator counts. An ID of -1 (no selection, or a
        // label with no ID) falls to the plain editor.
        switch (operatorID)
        {
            case 4:
            case 5:
                offsetPrice = offsetBPSEditor.getDouble();
                break;
            case 6:
            case 7:
                offsetPrice = offsetTickEditor.getDouble();
                break;
            default:
                offsetPrice = offsetEditor.getDouble();
                break;
        }

        return offsetPrice;
    }

    public int getPriceOperator() 
    {
        int operatorId = -1;
        int operatorIndex = priceOperatorCombo.getSelectedIndex();
        // Gives -1 when nothing is selected or when the selected label had no ID.
        if (operatorIndex != -1)
        {
            Integer id = indexToOperatorMap.get(operatorIndex);
            if (id != null) 
            {
                operatorId = id.intValue();
            }
        }
        return operatorId;
    }
    
    public String getPriceOperatorStr() 
    {
        // The label comes back upper-cased, or as null when nothing is selected.
        return (String)priceOperatorCombo.getSelectedItem();
    }

    public void setPriceOperatorIndex(int operatorIndex) 
    {
        Integer operatorId = indexToOperatorMap.get(operatorIndex);
        // An index with no mapped ID, including -1, leaves both the selection and the spinners
        // unchanged.
        if (operatorId != null)
        {
            // setSelectedIndex fires the combo's listener, which re-enters this method; in that
            // inner call the indexes already match, so it does not select again.
            if (priceOperatorCombo.getSelectedIndex() != operatorIndex) 
            {
                priceOperatorCombo.setSelectedIndex(operatorIndex);
            }
            updatePriceSpinnerState(operatorId.intValue());
        }
    }

    public void setPriceOperator(int operatorId)
    {
        // Unknown IDs are ignored; the comparison below unboxes operatorIndex.
        Integer operatorIndex = operatorToIndexMap.get(operatorId);
        if (operatorIndex != null) 
        {
            if (priceOperatorCombo.getSelectedIndex() != operatorIndex) 
            {
                priceOperatorCombo.setSelectedIndex(operatorIndex);
            }
            updatePriceSpinnerState(operatorId);
        }
    }

    public void setPriceOperatorString(String operatorStr)
    {
        int index = -1;
        // Matching ignores case because the labels are stored upper-cased. Null, empty or unknown
        // strings give -1, which setPriceOperatorIndex ignores.
        if ((operatorStr != null) && (operatorStr.length() > 0))
        {
            index = operatorList.indexOf(operatorStr.toUpperCase());
        }
        setPriceOperatorIndex(index);
    }

    public void setPrototypeDisplayValue(String prototypeDisplayValue) 
    {
        priceOperatorCombo.setPrototypeDisplayValue(prototypeDisplayValue);
    }

    // Shows only the editor that matches the operator kind (BPS, tick or plain value)
    private void updatePriceSpinnerState(int operatorId)
    {
        // The offset label, when present, is shown only together with the plain editor.
        switch (operatorId)
        {
            case 4:
            case 5:
                offsetBPSEditor.setVisible(true);
                offsetTickEditor.setVisible(false);
                offsetEditor.setVisible(false);
                if (offsetLabel != null) 
                {
                    offsetLabel.setVisible(false);
                }
                break;
            case 6:
            case 7:
                offsetTickEditor.setVisible(true);
                offsetBPSEditor.setVisible(false);
                offsetEditor.setVisible(false);
                if (offsetLabel != null) 
                {
                    offsetLabel.setVisible(false);
                }
                break;
            default:
                offsetEditor.setVisible(true);
                offsetBPSEditor.setVisible(false);
                offsetTickEditor.setVisible(false);
                if (offsetLabel != null) 
                {
                    offsetLabel.setVisible(true);
                }
                break;
        }
    }


}
