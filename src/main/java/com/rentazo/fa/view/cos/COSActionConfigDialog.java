/*
 * A modal dialog for editing one COSAction: a symbol, a plugin action picked from the combo box,
 * and optional overrides for size, price type with offset, and limit price, each switched on by a
 * checkbox. The constructor builds the panels, then wires the listeners that enable and disable
 * fields, then loads any given action. That order is required because initSettings writes into
 * widgets that addComponents creates, and its checkbox changes rely on those listeners. Save
 * builds a new COSAction from the widgets and hides the dialog; the caller then reads
 * getSaveButtonPressed and getActionSettings. Cancel disposes the dialog and Clear resets the
 * widgets.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.fa.view.alert.AlertActionComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

public class COSActionConfigDialog extends NDialog implements ActionListener
{
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String TITLE_STRING = theStringBundle.getString("COSACD_TitleString");
    protected static final String SAVE_STRING = theStringBundle.getString("COSACD_Save");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String CLEAR_STRING = theStringBundle.getString("COSACD_Clear");
    protected static final String OVERRIDE_LABEL = theStringBundle.getString("COSACD_UseValues");
    protected static final String ACTION_LABEL = theStringBundle.getString("COSACD_Action");
    protected static final String SIZE_LABEL = theStringBundle.getString("COSACD_Size");
    protected static final String PRICE_LABEL = theStringBundle.getString("COSACD_Price");
    protected static final String OFFSET_LABEL = theStringBundle.getString("COSACD_Offset");
    protected static final String SYMBOL_LABEL = theStringBundle.getString("COSACD_Symbol");
    protected static final String INCOMPLETE_WARNING = theStringBundle.getString("COSACD_Warn_Incomplete");
    protected static final String LIMIT_PRICE_LABEL = theStringBundle.getString("COSACD_LimitPrice");

    protected JButton saveButton;
    protected JButton cancelButton;
    protected JButton clearButton;
    protected String nameString;
    /**
     * Holds the action passed in, or the one built by the last Save or Clear; it stays null until
     * one of these sets it.
     */
    protected COSAction settings;


    protected AlertActionComboBox alertActionCB = new AlertActionComboBox();
    protected NumberField sizeField;
    protected NumberField limitPriceField;

    /**
     * Set true only by a Save that passes validation, and false by Cancel.
     */
    protected boolean isSaveButtonPressed = false;
    protected PriceTypes priceTypes;
    protected PriceIncrementEditor priceOffset;
    protected JCheckBox sizeCB;
    protected JCheckBox priceTypeCB;
    protected JCheckBox limitPriceCB;

    protected JTextField symbolField = new JTextField(6);
    /**
     * Uses the named category "ds.contingent.event" rather than this class's name.
     */
    static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");


    /**
     * Constructor.
     *
     * @param frame     Owner frame.
     * @param nameString String used in dialog title.
     * @param cosAction COSAction.
     */
    public COSActionConfigDialog(Container frame, String nameString, COSAction cosAction)
    {
        // The title is the caller's name followed by the bundle title, and true makes the dialog
        // modal.
        super(frame, nameString + " " + TITLE_STRING, true);
        addComponents();
        addListeners();
        // With a null cosAction every field keeps its default, and getActionSettings returns null
        // until Save or Clear.
        if (cosAction != null)
        {
            settings = cosAction;
            initSettings();
        }
        this.pack();
        this.setResizable(false);
        this.nameString = nameString;
    }


    /**
     * initializes values in the dialog with the parameter supplied in a COSAction.
     */
    protected void initSettings()
    {
        symbolField.setText(settings.getSymbol());
        alertActionCB.setSelectedAction(settings.getPluginID());

        // When size is not in use, the field still shows 0 instead of staying blank.
        if (settings.isUseSize())
        {
            sizeField.setValue(Long.valueOf(settings.getSize()));
        } else
        {
            sizeField.setValue(Long.valueOf("0"));
        }
        if (settings.isUsePrice())
        {
            // Price type and offset are stored as strings and parsed here; a non-numeric value
            // throws NumberFormatException out of the constructor.
            priceTypes.setPriceType(Integer.parseInt(settings.getPriceType()));
            priceOffset.setPrice(Double.parseDouble(settings.getPriceOffset()));
        }
        if (settings.isUseLimitPrice())
        {
            // A null limit price leaves the field empty even when the limit price is in use.
            if (settings.getLimitPrice() != null)
            {
                limitPriceField.setValue(Double.valueOf(settings.getLimitPrice()));
            }
        }
        // The checkboxes are set last, and each change fires the listeners from addListeners,
        // which enable the matching fields. If both price and limit price are marked in use,
        // checking limitPriceCB unchecks priceTypeCB, so only the limit price ends up active.
        sizeCB.setSelected(settings.isUseSize());
        priceTypeCB.setSelected(settings.isUsePrice());
        limitPriceCB.setSelected(settings.isUseLimitPrice());
    }


    /**
     * create the components for the dialog
     */
    protected void addComponents()
    {
        JPanel masterPanel = new JPanel(new BorderLayout());
        JPanel editPanel = new JPanel(new BorderLayout());
        // This listener turns the size and price checkboxes on or off to match the chosen plugin.
        alertActionCB.addItemListener(new ActionItemListener());

        saveButton = new JButton(SAVE_STRING);
        cancelButton = new JButton(CANCEL_STRING);
        clearButton = new JButton(CLEAR_STRING);
        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);
        clearButton.addActionListener(this);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(saveButton);
        buttonList.add(cancelButton);
        buttonList.add(clearButton);

        // Buttons go in the order save, cancel, clear.
        JPanel buttonPanel = createButtonPanel(buttonList);
        editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.Y_AXIS));

        editPanel.add(Box.createVerticalStrut(5));
        editPanel.add(getActionPanel());

        editPanel.add(Box.createVerticalStrut(5));
        JSeparator sep = new JSeparator();
        editPanel.add(sep);
        editPanel.add(Box.createVerticalStrut(5));
        editPanel.add(getActionDetailsPanel());

        // Horizontal struts of 20 pixels pad the edit panel on both sides.
        JPanel masterEditPanel = new JPanel();
        masterEditPanel.setLayout(new BoxLayout(masterEditPanel, BoxLayout.X_AXIS));
        masterEditPanel.add(Box.createHorizontalStrut(20));
        masterEditPanel.add(editPanel);
        masterEditPanel.add(Box.createHorizontalStrut(20));

        masterPanel.add(masterEditPanel, BorderLayout.NORTH);
        masterPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(masterPanel, BorderLayout.CENTER);
    }


    /**
     * add listeners for internal events (like enable and disable fields)
     */
    protected void addListeners()
    {
        // Every override editor starts disabled; only its checkbox turns it on.
        sizeField.setEnabled(false);
        sizeField.setEditable(false);
        limitPriceField.setEnabled(false);
        limitPriceField.setEditable(false);
        priceTypes.setEnabled(false);
        priceTypes.setEditable(false);
        priceOffset.setEnabled(false);

        sizeCB.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                if (sizeCB.isSelected())
                {
                    sizeField.setEnabled(true);
                    sizeField.setEditable(true);
                } else
                {
                    sizeField.setEnabled(false);
                    sizeField.setEditable(false);
                }
            }
        });

        // Price type and limit price exclude each other. Checking one unchecks the other, and that
        // checkbox's own listener then disables its fields.
        priceTypeCB.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {

                if (priceTypeCB.isSelected())
                {
                    priceTypes.setEnabled(true);
                    priceTypes.setEditable(true);
                    priceOffset.setEnabled(true);
                    if (limitPriceCB.isSelected())
                    {
                        limitPriceCB.setSelected(false);
                    }
                } else
                {
                    priceTypes.setEnabled(false);
                    priceTypes.setEditable(false);
                    priceOffset.setEnabled(false);
                }
            }
        });

        limitPriceCB.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {

                if (limitPriceCB.isSelected())
                {
                    limitPriceField.setEnabled(true);
                    limitPriceField.setEditable(true);
                    if (priceTypeCB.isSelected())
                    {
                        priceTypeCB.setSelected(false);
                    }
                } else
                {
                    limitPriceField.setEnabled(false);
                    limitPriceField.setEditable(false);
                }
            }
        });
    }


    /**
     * Symbol sits in grid row 0 and action in row 2, with two-pixel insets on every cell.
     */
    protected JPanel getActionPanel()
    {
        JPanel panel = new JPanel();
        Packer packer = new Packer(panel);
        // The leading zeros make these octal literals, but 02 is still 2.
        int
                insetTop = 02,
                insetLeft = 02,
                insetBottom = 02,
                insetRight = 02;
        Insets labelInsets = new Insets(insetTop, insetLeft, insetBottom, insetRight);

        // Symbol and Action ---
        packer.pack(new JLabel(SYMBOL_LABEL)).gridx(0).gridy(0).east().inset(labelInsets);
        packer.pack(symbolField).gridx(1).gridy(0).west().inset(labelInsets);
        packer.pack(new JLabel(ACTION_LABEL)).gridx(0).gridy(2).east().inset(labelInsets);
        packer.pack(alertActionCB).gridx(1).gridy(2).fillx().west().inset(labelInsets);

        return panel;
    }


    /**
     * Grid column 0 holds the "use" checkboxes, column 1 the labels and column 2 the editors. The
     * price row adds an offset label and editor in columns 3 and 4, so the size field spans three
     * columns to line up with them.
     */
    protected JPanel getActionDetailsPanel()
    {
        JPanel panel = new JPanel();
        Packer packer = new Packer(panel);
        int
                insetTop = 02,
                insetLeft = 02,
                insetBottom = 02,
                insetRight = 02;
        Insets labelInsets = new Insets(insetTop, insetLeft, insetBottom, insetRight);

        JLabel sizeLabel = new JLabel(SIZE_LABEL);
        JLabel priceLabel = new JLabel(PRICE_LABEL);
        JLabel offsetLabel = new JLabel(OFFSET_LABEL);
        JLabel limitLabel = new JLabel(LIMIT_PRICE_LABEL);
        sizeLabel.setHorizontalAlignment(JLabel.RIGHT);
        priceLabel.setHorizontalAlignment(JLabel.RIGHT);
        offsetLabel.setHorizontalAlignment(JLabel.RIGHT);
        limitLabel.setHorizontalAlignment(JLabel.RIGHT);

        // The editors and checkboxes are first created here. That is why addListeners and
        // initSettings must run after addComponents.
        priceTypes = new PriceTypes(0);
        priceOffset = new PriceIncrementEditor(0.0, false, 0.01, true);
        sizeField = new NumberField();
        limitPriceField = new NumberField();
        sizeCB = new JCheckBox();
        priceTypeCB = new JCheckBox();
        limitPriceCB = new JCheckBox();
        sizeCB.setSelected(false);

        // Use Values ---
        JLabel newLabel = new JLabel(OVERRIDE_LABEL, JLabel.CENTER);
        packer.pack(newLabel).gridx(0).gridy(0);
        // Size ---
        packer.pack(sizeCB).gridx(0).gridy(1);
        // Price Type ----
        packer.pack(priceTypeCB).gridx(0).gridy(2);
        // Limit Price ---
        packer.pack(limitPriceCB).gridx(0).gridy(3);

        packer.pack(sizeLabel).gridx(1).gridy(1).east().inset(labelInsets);
        packer.pack(priceLabel).gridx(1).gridy(2).east().inset(labelInsets);
        packer.pack(limitLabel).gridx(1).gridy(3).east().inset(labelInsets);

        // Size ---
        packer.pack(sizeField).gridx(2).gridy(1).fillx().gridw(3).inset(labelInsets);

        // Price Type ----
        packer.pack(priceTypes).gridx(2).gridy(2).fillx().inset(labelInsets);
        packer.pack(offsetLabel).gridx(3).gridy(2).inset(labelInsets);
        packer.pack(priceOffset).gridx(4).gridy(2).inset(labelInsets);

        // Limit Price ---
        packer.pack(limitPriceField).gridx(2).gridy(3).fillx().inset(labelInsets);
        return panel;
    }

    public boolean getSaveButtonPressed()
    {
        return isSaveButtonPressed;
    }


    public COSAction getActionSettings()
    {
        return settings;
    }


    /**
     * Replaces settings with a new COSAction on every call, so the action passed to the
     * constructor is not changed. A blank symbol is left unset. Price type, its description and
     * offset are always stored, whatever the checkbox state. Size and limit price are stored only
     * when their text is non-empty, and the use flags copy the checkboxes.
     */
    protected void setActionSettings()
    {
        settings = new COSAction();
        if ((symbolField.getText() != null) && (symbolField.getText().trim().length() > 0))
        {
            settings.setSymbol(symbolField.getText());
        }

        if (alertActionCB.getSelectedItem() != null)
        {
            // Assumes every item in the combo box is a NeoPluginDescription.
            settings.setPluginID(((NeoPluginDescription) alertActionCB.getSelectedItem()).getID());
            settings.setActionName(((NeoPluginDescription) alertActionCB.getSelectedItem()).getName());
        }

        int priceTypeValue = priceTypes.getPriceType();
        settings.setPriceType(String.valueOf(priceTypeValue));
        settings.setPriceDesc(priceTypes.getPriceTypeString(priceTypeValue));

        double priceOffsetDouble = priceOffset.getDouble();
        settings.setPriceOffset(String.valueOf(priceOffsetDouble));
        if (sizeField.getText().length() > 0)
        {
            settings.setSize(String.valueOf(sizeField.getInt()));
        }
        if (limitPriceField.getText().length() > 0)
        {
            settings.setLimitPrice(String.valueOf(limitPriceField.getDouble()));
        }

        settings.setUsePrice(priceTypeCB.isSelected());
        settings.setUseSize(sizeCB.isSelected());
        settings.setUseLimitPrice(limitPriceCB.isSelected());

    }


    public void actionPerformed(ActionEvent ae)
    {
        // Commands are matched against the button labels, which a JButton uses as its action
        // command by default.
        String command = ae.getActionCommand();
        // if save is pressed
        if (SAVE_STRING.equals(command))
        {
            // grab the NeoPluginDescription from the combo for the action
            setActionSettings();

            // A missing symbol or plugin shows a warning and keeps the dialog open; settings
            // already holds the partial values by this point.
            if ((settings.getSymbol() == null) || (settings.getPluginID() == null))
            {
                JOptionPane.showMessageDialog(this, INCOMPLETE_WARNING);
                return;
            }

            isSaveButtonPressed = true;
            // Hides the dialog instead of disposing it, so the caller can still read the results
            // once the modal display returns.
            setVisible(false);
        } else if (CANCEL_STRING.equals(command))
        {
            isSaveButtonPressed = false;
            // Cancel leaves settings as it was, whether that is the original action or the result
            // of an earlier Save or Clear.
            dispose();
        } else if (CLEAR_STRING.equals(command))
        {
            // Unchecking the three boxes fires their listeners, which disable the override fields
            // again.
            settings = new COSAction();
            alertActionCB.setSelectedIndex(0);
            sizeField.setValue(0);
            priceTypes.setSelectedIndex(0);
            priceOffset.setPrice(0.0);
            limitPriceField.setValue(0.0);
            sizeCB.setSelected(false);
            priceTypeCB.setSelected(false);
            limitPriceCB.setSelected(false);
        }
    }

    /**
     * For a MultiOrderAction, the size and price checkboxes are enabled according to its
     * overrideSize and overridePrice; any other plugin enables both. The limit-price checkbox is
     * never changed here. Disabling a checkbox does not uncheck it, and a selection that is not a
     * NeoPluginDescription leaves every checkbox as it is.
     */
    class ActionItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            Object pluginObject = alertActionCB.getSelectedItem();
            if (pluginObject instanceof NeoPluginDescription)
            {
                NeoPlugin plugin = ((NeoPluginDescription) pluginObject).getPlugin(NeoAction.class);
                if (plugin instanceof MultiOrderAction)
                {
                    MultiOrderAction action = (MultiOrderAction) plugin;
                    sizeCB.setEnabled(action.overrideSize());
                    priceTypeCB.setEnabled(action.overridePrice());
                } else
                {
                    sizeCB.setEnabled(true);
                    priceTypeCB.setEnabled(true);
                }
            }
        }


    }
}
