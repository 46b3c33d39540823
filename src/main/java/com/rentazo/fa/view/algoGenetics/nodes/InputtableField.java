/*
 * Wraps an input component in a panel and, once activate is called, adds a narrow button beside it
 * that opens InputtableFieldDialog. That dialog lets the user bind the component's value to a
 * strategy input parameter or to a variable in scope. The dialog calls back into
 * setAssignedToParameter or setAssignedToVariable. Both turn a name into a reference string
 * through AGInputParameter and hand it to setAssignedTo, which writes it into the wrapped
 * component in a way chosen by the component's concrete class. The view node and default data type
 * kept here are read by the dialog to find the start node, the variables in scope and the type for
 * a new parameter.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.algoGenetics.AGIconCache;
import com.rentazo.fa.view.algoGenetics.AGView;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntrySetupPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link javax.swing.JPanel} that contains a component that can be assigned to a InputParameter
 * <p/>
 * @see com.rentazo.fa.data.algoGenetics.AGInputParameter
 * @see com.rentazo.fa.view.algoGenetics.nodes.InputtableFieldDialog
 */
public class InputtableField extends JPanel
{
    /** A client property key for creating an AGInputParameter reference */
    public static final String CLIENT_PROPERTY_KEY = "KEY";

    /**
     * Looked up once when the class loads; the tooltip text below is read from it at that same
     * moment.
     */
    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    private static final String TOOLTIP = stringBundle.getString("IF_AssignParamToolTip");

    /**
     * One font object shared by every assign button; activate applies it.
     */
    private static Font buttonFont = new Font("Arial", Font.PLAIN, 4);

    /**
     * Owning node, set by the three-argument constructor or by activate. The dialog uses it to
     * list variables in scope and, when it is given no start node, to reach the diagram's start
     * node.
     */
    private AGViewNode viewNode;

    /**
     * setAssignedTo decides how to write a reference by testing this object's concrete class.
     */
    private JComponent component;

    /**
     * Null until activate runs, so setEnabled must not be called before activate.
     */
    private JButton btnAssignParameter;

    private boolean isAssignedToParameter = false;

    /**
     * When true, setAssignedTo writes the reference through the parent
     * OEDestinationExtraInfoEntrySetupPanel instead of into the component. TimeOffsetConfigure and
     * PriceOffsetConfigure components are still tested first and take precedence.
     */
    private boolean isExtraInfoField = false;

    /**
     * Type the dialog gives a newly created parameter. For a TimeOffsetConfigure component the
     * dialog picks a time type itself and ignores this value.
     */
    private AGInputParameter.DataType defaultDataType;

    private static Logger log = LoggerFactory.getLogger(InputtableField.class);

    /**
     * Constructor that does setup
     * <p/>
     * @param c The component that should be wrapped with a InputtableField panel
     */
    public InputtableField(JComponent c)
    {
        // A combo box defaults to LIST and any other component to TEXT; for example, a JTextField
        // gets TEXT.
        this(c, c instanceof JComboBox ? AGInputParameter.DataType.LIST : AGInputParameter.DataType.TEXT);
    }

    /**
     * Constructor that does setup
     * <p/>
     * @param c The component that should be wrapped with a InputtableField panel
     * @param defaultDataType The default {@link com.rentazo.fa.data.algoGenetics.AGInputParameter.DataType} to set to a new AGInputParameter
     */
    public InputtableField(JComponent c, AGInputParameter.DataType defaultDataType)
    {
        component = c;
        this.defaultDataType = defaultDataType;
        // BorderLayout keeps the component in CENTER, which leaves the EAST slot free for the
        // button that activate adds.
        setLayout(new BorderLayout());
        add(component, BorderLayout.CENTER);
    }

    /**
     * Constructor that does setup
     * <p/>
     * @param c The component that should be wrapped with a InputtableField panel
     * @param defaultDataType The default {@link com.rentazo.fa.data.algoGenetics.AGInputParameter.DataType} to set to a new AGInputParameter
     * @param viewNode The view node this field belongs to
     */
    public InputtableField(JComponent c, AGInputParameter.DataType defaultDataType, AGViewNode viewNode)
    {
        component = c;
        this.defaultDataType = defaultDataType;
        this.viewNode = viewNode;
    }

    public AGViewNode getViewNode()
    {
        return viewNode;
    }

    public JComponent getComponent()
    {
        return component;
    }

    /**
     * Call to enable this panel
     * <p/>
     * @param viewNode The view node this field belongs to
     * <p/>
     * @return this - An InputtableField panel that is active
     */
    public InputtableField activate(AGViewNode viewNode)
    {
        // Replaces any node given to a constructor.
        this.viewNode = viewNode;
        ImageIcon icon = AGIconCache.getFullSizeIcon("glbolt.png");
        btnAssignParameter = new JButton(icon)
        {
            @Override
            public Dimension getPreferredSize()
            {
                // same height as the component, fixed width
                Dimension d = component.getPreferredSize();
                // The width is fixed at 15, matching the minimum size below, while the height
                // follows the wrapped component. For example, a component that prefers 120x22
                // gives a 15x22 button.
                d.width = 15;
                return d;
            }
        };
        btnAssignParameter.setRolloverIcon(AGIconCache.getFullSizeIcon("blbolt.png"));
        // The button never grows beyond the icon's natural size.
        btnAssignParameter.setMaximumSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        btnAssignParameter.setMinimumSize(new Dimension(15, 15));
        add(btnAssignParameter, BorderLayout.EAST);

        btnAssignParameter.setFont(buttonFont);
        btnAssignParameter.setToolTipText(TOOLTIP);
        btnAssignParameter.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    showInputDialog();
                }
            });

        // A PriceOffsetConfigure must be told to accept parameter input; the other component types
        // need no extra step.
        if (component instanceof PriceOffsetConfigure)
        {
            ((PriceOffsetConfigure) component).setAGInputEnabled(true);
        }

        // Marks the panel for re-layout so the newly added button is placed on the next validation
        // pass.
        invalidate();
        return this;
    }

    public boolean isAssignedToParameter()
    {
        return isAssignedToParameter;
    }

    public void setAssignedToVariable(String varName)
    {
        // Produces the same reference form as the parameter path, so both binding paths end in
        // setAssignedTo.
        String paramReference = AGInputParameter.getInputParameterReference(varName);
        setAssignedTo(paramReference);
    }

    public void setAssignedToParameter(AGInputParameter param)
    {
        String paramReference = AGInputParameter.getInputParameterReference(param.getName());
        setAssignedTo(paramReference);
    }

    public void setAssignedTo(String paramReference)
    {
        // Branches are tested in order and the first match wins. Because the extra-info check
        // comes before the JTextField and JComboBox checks, an extra-info text field is written
        // through its parent instead.
        if (component instanceof TimeOffsetConfigure)
        {
            TimeOffsetConfigure toc = (TimeOffsetConfigure) component;
            // Both the minute and fixed-time fields get the reference, so it shows whichever mode
            // the configurator is in.
            toc.getMinuteOffsetField().setText(paramReference);
            toc.getFixedTimeField().setText(paramReference);
        }
        else if (component instanceof PriceOffsetConfigure)
        {
            PriceOffsetConfigure poc = (PriceOffsetConfigure) component;
            poc.getPriceOffset().setValue(paramReference);
        }
        else if (isExtraInfoField)
        {
            // If the parent is not that panel, nothing is written and nothing is logged.
            if (getParent() instanceof OEDestinationExtraInfoEntrySetupPanel)
            {
                if (component instanceof JComboBox)
                {
                    ((JComboBox) component).setEditable(true);
                }

                ((OEDestinationExtraInfoEntrySetupPanel) getParent()).setValue(paramReference);
            }
        }
        else if (component instanceof JTextField)
        {
            ((JTextField) component).setText(paramReference);
        }
        else if (component instanceof JComboBox)
        {
            JComboBox cbo = (JComboBox) component;
            // A non-editable JComboBox ignores setSelectedItem for an object that is not in its
            // model. Making it editable lets the reference string show as the selection.
            cbo.setEditable(true);
            cbo.setSelectedItem(paramReference);
        }
        else if (component instanceof JButton)
        {
            JButton btn = (JButton) component;
            btn.setText(paramReference);
        }
        else if (component instanceof NumberSpinner)
        {
            // The reference is written straight into the editor's text field, bypassing the
            // spinner's number model, because a reference string is not a number.
            NumberSpinner spinner = (NumberSpinner) component;
            ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setText(paramReference);
        }
        else if (component instanceof JSlider || component instanceof JCheckBox || component instanceof JRadioButton)
        {
            // These components have a client property instead
            component.putClientProperty(CLIENT_PROPERTY_KEY, paramReference);
        }
        else
        {
            // Unsupported component types are only logged; the component keeps its value.
            log.error("Component class: " + component.getClass().getName() + " not supported.");
        }
    }

    private void showInputDialog()
    {
        // Returns null when this panel has no Frame ancestor; the dialog is then created with a
        // null owner.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        // Stays null unless the frame's content pane is a ViewContainer showing an AGView. The
        // dialog then resolves the start node from the view node instead.
        StartNode startNode = null;
        if (frame instanceof NILFrame)
        {
            JRootPane rootPane = ((NILFrame) frame).getRootPane();
            if (rootPane.getContentPane() instanceof ViewContainer)
            {
                ViewContainer viewCont = (ViewContainer) rootPane.getContentPane();
                if (viewCont.getView() instanceof AGView)
                {
                    AGView view = (AGView) viewCont.getView();
                    startNode = view.getEditor().getDiagramPanel().getStartNode();
                }
            }
        }

        // The dialog is modal, so setVisible blocks until it closes. Any assignment happens inside
        // the dialog's OK handler, not here.
        InputtableFieldDialog dialog = new InputtableFieldDialog(frame, this, startNode);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    public boolean isExtraInfoField()
    {
        return isExtraInfoField;
    }

    public void setExtraInfoField(boolean isExtraInfoField)
    {
        this.isExtraInfoField = isExtraInfoField;
    }

    @Override
    public void setEnabled(boolean b)
    {
        // Overrides without calling super, so only the button and the wrapped component change
        // state, not the panel itself.
        btnAssignParameter.setEnabled(b);
        component.setEnabled(b);
    }

    public AGInputParameter.DataType getDefaultDataType()
    {
        return defaultDataType;
    }

    public void setDefaultDataType(AGInputParameter.DataType defaultDataType)
    {
        this.defaultDataType = defaultDataType;
    }

}
