/*
 * Modal dialog offering three choices, each a ToggleButtonBorder in one shared ButtonGroup: create
 * a new input parameter, reuse one held by the start node, or use a variable in scope of the
 * field's view node. The constructor works out the expected data type and fills the two combo
 * boxes. It also disables choices that have nothing to pick and preselects the existing-parameter
 * choice when the field already holds a parameter reference. OK runs assignParamToField, which
 * writes the chosen reference back into the InputtableField, and the dialog closes only when that
 * returns true. Edit swaps a parameter on the start node at once and renames its uses, independent
 * of OK or Cancel.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.AGVariable;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.fa.view.ToggleButtonBorder;
import com.rentazo.resources.ResourceHandler;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog for creating a {@link com.rentazo.fa.data.algoGenetics.AGInputParameter}, using an existing one or using an existing {@link com.rentazo.fa.data.algoGenetics.AGVariable} 
 */
public class InputtableFieldDialog extends JDialog
{

    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    private static final String CREATE_NEW_PARAM = stringBundle.getString("IFD_CreateNewParam");

    private static final String USE_EXISTING_PARAM = stringBundle.getString("IFD_UseExistingParam");

    private static final String USE_EXISTING_VAR = "Use Variable";

    private static final String EDIT = stringBundle.getString("IFD_Edit");

    private static final String OK_STR = stringBundle.getString("OK_Str");

    private static final String CANCEL_STR = stringBundle.getString("Cancel_Str");

    private static final String TITLE = stringBundle.getString("IFD_DefineStrategyParam");

    private static final String PARAM_NAME = stringBundle.getString("IFD_ParamName");

    private static final String VAR_NAME = "Variable Name: ";

    private static final String EDIT_PARAM = stringBundle.getString("IFD_EditPram");

    private static final String TYPE_MISMATCH = stringBundle.getString("IFD_TypeMismatch");

    private static final String TYPE_MSG1 = stringBundle.getString("IFD_TypeMsg1");

    private static final String TYPE_MSG2 = stringBundle.getString("IFD_TypeMsg2");

    private static final String TYPE_MSG3 = stringBundle.getString("IFD_TypeMsg3");

    private static final String TYPE_MSG4 = stringBundle.getString("IFD_TypeMsg4");

    private static final String TYPE_MSG5 = stringBundle.getString("IFD_TypeMsg5");

    /**
     * The three toggle borders are created in initComponents, so the constructor calls it before
     * touching them.
     */
    private ToggleButtonBorder btnNew;

    private ToggleButtonBorder btnExisting;

    private ToggleButtonBorder btnExistingVariable;

    /**
     * Holds AGInputParameter objects; the Edit handler and assignParamToField cast the selection
     * back to that type.
     */
    private final JComboBox cboParameters = new JComboBox();

    /**
     * Holds variable names as strings, taken from the view node's scope map keys.
     */
    private final JComboBox cboVariables = new JComboBox();

    /**
     * Built in the constructor before initComponents because btnNew wraps this panel.
     */
    private final EditInputParameterPanel newParamPanel;

    private final JButton btnEdit = new JButton(EDIT);

    private final JButton btnOK = new JButton(OK_STR);

    private final JButton btnCancel = new JButton(CANCEL_STR);

    /**
     * Set only when OK succeeds. Cancel or closing the window leaves it false, and the caller can
     * read it through okButtonPressed after the modal dialog returns.
     */
    private boolean okButtonPressed;

    private final InputtableField inputtableField;

    private final StartNode startNode;

    /**
     * Compared with an existing parameter's type to decide whether the user must confirm a
     * mismatch.
     */
    private final AGInputParameter.DataType expectedDataType;

    public InputtableFieldDialog(Frame owner, InputtableField inputtableField)
    {
        this(owner, inputtableField, null);
    }

    public InputtableFieldDialog(Frame owner, InputtableField inputtableField, StartNode node)
    {
        super(owner, TITLE, true);

        this.inputtableField = inputtableField;

        // With no start node passed in, it is reached through the field's view node, so the field
        // needs a view node in that case.
        if (node == null)
        {
            startNode = inputtableField.getViewNode().vertexObject.getDiagramPanel().getStartNode();
        }
        else
        {
            startNode = node;
        }

        JComponent component = inputtableField.getComponent();
        AGInputParameter.DataType dataType = inputtableField.getDefaultDataType();
        // A time-offset component overrides the default type: TIME_OF_DAY when the configurator is
        // fixed, otherwise TIME_OFFSET.
        if (component instanceof TimeOffsetConfigure)
        {
            dataType = AGInputParameter.DataType.TIME_OFFSET;
            TimeOffsetConfigure toc = (TimeOffsetConfigure) component;

            if (toc.isFixed())
            {
                dataType = AGInputParameter.DataType.TIME_OF_DAY;
            }
        }

        expectedDataType = dataType;

        // Receives the start node's current parameter list along with the component and the
        // resolved type.
        newParamPanel = new EditInputParameterPanel(component, dataType, startNode.getInputParameters());

        initComponents();

        addListeners();

        List<AGInputParameter> params = startNode.getInputParameters();

        for (AGInputParameter p : params)
        {
            cboParameters.addItem(p);
        }

        if (params.size() == 0)
        {
            btnExisting.setEnabled(false);
        }

        Map<String, AGVariable> vars = inputtableField.getViewNode().getVariablesInScope();
        for (String varName : vars.keySet())
        {
            cboVariables.addItem(varName);
        }

        if (vars.size() == 0)
        {
            btnExistingVariable.setEnabled(false);
        }

        // New is the default and may be replaced just below.
        btnNew.setSelected(true);
        String componentValue = null;
        if (component instanceof JTextField)
        {
            componentValue = ((JTextField) component).getText();
        }
        else if (component instanceof JComboBox)
        {
            if (((JComboBox) component).getSelectedItem() != null)
            {
                componentValue = ((JComboBox) component).getSelectedItem().toString();
            }
        }

        // Only text fields and combo boxes are inspected; for other components New stays selected.
        // The reference is converted to a name and matched against each parameter's toString. If
        // no parameter matches, the combo keeps its first item but Existing is still selected.
        if (componentValue != null && AGInputParameter.isInputParameterReference(componentValue))
        {
            String paramName = AGInputParameter.getInputParameterName(componentValue);
            for (AGInputParameter p : startNode.getInputParameters())
            {
                if (p != null && p.toString().equals(paramName))
                {
                    cboParameters.setSelectedItem(p);
                    break;
                }
            }

            btnExisting.setSelected(true);
        }
    }

    private void initComponents()
    {
        // One group shared by the three toggle borders, so selecting one choice deselects the
        // other two.
        ButtonGroup bg = new ButtonGroup();

        JPanel p4 = new JPanel(new GridLayout(1, 2));
        p4.add(new JLabel(PARAM_NAME, SwingConstants.RIGHT));
        p4.add(cboParameters);

        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p3.add(btnEdit);

        final Box existingParamPanel = new Box(BoxLayout.PAGE_AXIS);
        existingParamPanel.add(p4);
        existingParamPanel.add(p3);

        btnExisting = new ToggleButtonBorder(USE_EXISTING_PARAM, existingParamPanel, bg);

        JPanel existingVarPanel = new JPanel(new GridLayout(1, 2));
        existingVarPanel.add(new JLabel(VAR_NAME, SwingConstants.RIGHT));
        existingVarPanel.add(cboVariables);

        btnExistingVariable = new ToggleButtonBorder(USE_EXISTING_VAR, existingVarPanel, bg);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(btnOK);
        btnPanel.add(btnCancel);

        btnNew = new ToggleButtonBorder(CREATE_NEW_PARAM, newParamPanel, bg);

        // The sections are stacked top to bottom: existing parameter, variable, new parameter,
        // then the OK and Cancel row.
        final Box p = new Box(BoxLayout.PAGE_AXIS);

        p.add(existingParamPanel);
        p.add(existingVarPanel);
        p.add(newParamPanel);
        p.add(btnPanel);

        btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(p);

        // Sizes the dialog from its contents; it runs before the combo boxes are filled in the
        // constructor.
        pack();
    }

    private void addListeners()
    {
        btnEdit.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // A nested modal dialog; setVisible below blocks until the edit panel closes
                    // it.
                    JDialog dlg = new JDialog(InputtableFieldDialog.this, EDIT_PARAM, true);

                    AGInputParameter prevCopy = (AGInputParameter) cboParameters.getSelectedItem();
                    EditInputParameterPanel editPanel = new EditInputParameterPanel(dlg, prevCopy, startNode.getInputParameters());

                    editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    dlg.getContentPane().add(editPanel);

                    dlg.pack();
                    dlg.setLocationRelativeTo(InputtableFieldDialog.this);
                    dlg.setVisible(true);

                    // A null result leaves everything unchanged.
                    AGInputParameter param = editPanel.getParam(InputtableFieldDialog.this);

                    if (param != null)
                    {
                        // The old parameter object is replaced in the start node's inputs and its
                        // name is renamed to the new one. This field is then rebound and the combo
                        // entry swapped and reselected. These changes apply at once, so a later
                        // Cancel does not undo them.
                        startNode.getInputs().remove(prevCopy);
                        startNode.getInputs().add(param);
                        startNode.renameParam(prevCopy.getName(), param.getName());
                        inputtableField.setAssignedToParameter(param);
                        cboParameters.removeItem(prevCopy);
                        cboParameters.addItem(param);
                        cboParameters.setSelectedItem(param);
                    }
                }
            });

        btnOK.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // On false the dialog stays open so the user can change the choice.
                    if (assignParamToField())
                    {
                        okButtonPressed = true;
                        dispose();
                    }
                }
            });

        btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // Closes without assigning; okButtonPressed stays false.
                    dispose();
                }
            });
    }

    public boolean okButtonPressed()
    {
        return okButtonPressed;
    }

    /**
     * 
     * @return false if no new parameter was given or the user declined a type mismatch
     */
    public boolean assignParamToField()
    {
        // Starts true, so if no choice is selected the method returns true without changing
        // anything.
        boolean retValue = true;
        AGInputParameter param = null;
        if (btnNew.isSelected())
        {
            param = newParamPanel.getParam(this);
            if (param == null)
            {
                return false;
            }

            // The new parameter is added to the start node before the field is bound, so its
            // reference names a parameter that exists.
            startNode.getInputParameters().add(param);
            inputtableField.setAssignedToParameter(param);
        }
        else if (btnExisting.isSelected())
        {
            // 0 equals JOptionPane.YES_OPTION, so a matching type skips the prompt and goes
            // straight to assignment. On a mismatch, only Yes assigns. No, or closing the prompt,
            // returns false and keeps the dialog open.
            int answer = 0;
            param = (AGInputParameter) cboParameters.getSelectedItem();

            if (!expectedDataType.equals(param.getDataType()))
            {
                answer = JOptionPane.showConfirmDialog(this, param.getName() + TYPE_MSG1 + param.getDataType() + TYPE_MSG2 + TYPE_MSG3 + TYPE_MSG4 + param.getName() + TYPE_MSG5, TYPE_MISMATCH, JOptionPane.YES_NO_OPTION);
            }

            if (answer == JOptionPane.YES_OPTION)
            {
                inputtableField.setAssignedToParameter(param);
            }
            else
            {
                retValue = false;
            }
        }
        else if (btnExistingVariable.isSelected())
        {
            // Variables are bound without any type check.
            String varName = (String) cboVariables.getSelectedItem();
            inputtableField.setAssignedToVariable(varName);
        }

        return retValue;
    }
}
