/*
 * Swing panel that shows the properties of one CustomTicketField and writes edits back to it.
 * setField fills every control from the current field, or clears the controls when given null.
 * Listeners added once in the constructor push changes back when a text box loses focus or a
 * button is used. Each listener does nothing while no field is set. Position changes go through
 * the builder, while label, default value, width, label style, fixed flag and background color are
 * set on the field directly. The builder also provides the fallback label style and background
 * color.
 */
package com.rentazo.fa.view.unused.customTicket;

import com.rentazo.fa.view.common.ui.NColoredTextButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.wonderly.awt.Packer;

/**
 * Allows the user to set properties for the currently selected field
 * on the ticket builder.
 */
public class CustomTicketFieldPropertiesPanel extends JPanel
{
    /**
     * Supplies the default label style and background color, and moves fields by name.
     */
    ICustomTicketBuilder builder;

    JLabel lblFieldName = new JLabel("-None-");
    JTextField txtLabelName = new JTextField(12);
    JTextField txtDefaultValue = new JTextField(12);
    JTextField txtX = new JTextField(3);
    JTextField txtY = new JTextField(3);
    JTextField txtWidth = new JTextField(3);
    JCheckBox cbxFixValue = new JCheckBox("Fix Value",
                                          false);

    JRadioButton cbxLabelLeft = new JRadioButton("Left",
                                                 true);
    JRadioButton cbxLabelTop = new JRadioButton("Top",
                                                false);
    JRadioButton cbxLabelNone = new JRadioButton("None",
                                                 false);
    private NColoredTextButton bgColorButton = new NColoredTextButton("    ");

    /**
     * The field being edited; null means nothing is selected, and every listener then returns at
     * once.
     */
    CustomTicketField field = null;
    /**
     * Remembers the last style passed to setLabelStyle; the radio-button listener works out its
     * own local style instead.
     */
    CustomTicketField.LabelStyle labelStyle;

    public CustomTicketFieldPropertiesPanel(ICustomTicketBuilder builder)
    {
        this.builder = builder;

        // Makes the field name bold at the panel's current font name and size.
        lblFieldName.setFont(new Font(getFont()
                                              .getFontName(),
                Font.BOLD,
                getFont()
                        .getSize()));

        // Grouping the three radio buttons lets only one label style be selected at a time.
        ButtonGroup btnGrp = new ButtonGroup();
        btnGrp.add(cbxLabelLeft);
        btnGrp.add(cbxLabelTop);
        btnGrp.add(cbxLabelNone);

        // Grid layout: captions sit in column 0 with their editors in columns 1 to 3, and X, Y,
        // Width and Fix Value use columns 4 and 5.
        Packer packer = new Packer(this);
        packer.add(new JLabel("Field Name: ")).gridx(0)
              .gridy(0)
              .east()
              .inset(0,
                      5,
                      3,
                      0);
        packer.add(new JLabel("Label Name: ")).gridx(0)
              .gridy(1);
        packer.add(new JLabel("Default Value: ")).gridx(0)
              .gridy(2);
        packer.add(new JLabel("Label: ")).gridx(0)
              .gridy(3);
        packer.add(new JLabel("Background Color: ")).gridx(0)
                .gridy(4);

        // The name spans three columns so it lines up over the three label-style buttons in row 3.
        packer.add(lblFieldName).gridx(1)
              .gridy(0)
              .gridw(3)
              .west();
        packer.add(txtLabelName).gridx(1)
              .gridy(1);
        packer.add(txtDefaultValue).gridx(1)
              .gridy(2);

        packer.add(cbxLabelLeft).gridx(1)
              .gridy(3)
              .gridw(1);
        packer.add(cbxLabelTop).gridx(2)
              .gridy(3);
        packer.add(cbxLabelNone).gridx(3)
              .gridy(3);
        packer.add(bgColorButton).gridx(1).gridy(4);

        packer.add(cbxFixValue).gridx(5)
              .gridy(1)
              .west();
        packer.add(new JLabel("X: ")).gridx(4)
              .gridy(2)
              .east();
        packer.add(new JLabel("Y: ")).gridx(4)
              .gridy(3);
        packer.add(new JLabel("Width: ")).gridx(4)
              .gridy(4);
        packer.add(txtX).gridx(5)
              .gridy(2)
              .west();
        packer.add(txtY).gridx(5)
              .gridy(3);
        packer.add(txtWidth).gridx(5)
              .gridy(4);

        // Listeners are attached once here; later setField calls only change the field they act
        // on.
        addFieldPropertyListeners();
    }

    public void addFieldPropertyListeners()
    {
        // X and Y share one handler, which reads both boxes when either loses focus. The move is
        // sent to the builder only when the parsed point differs from the field's current
        // location. For example, X "40" and Y "abc" throws NumberFormatException, shows the dialog
        // and moves nothing.
        final FocusAdapter moveFieldFocusAdapter = new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                if (field == null)
                {
                    return;
                }
                try
                {
                    final Point newLocation = new Point(Integer.parseInt(txtX.getText()),
                            Integer.parseInt(txtY.getText()));
                    if (!newLocation.equals(field.getLocation()))
                    {
                        // The builder is given the name shown in lblFieldName rather than the
                        // field object.
                        builder.moveTicketField(lblFieldName.getText(),
                                                newLocation);
                    }
                }
                catch (final NumberFormatException e)
                {
                    JOptionPane.showMessageDialog(CustomTicketFieldPropertiesPanel.this,
                            "Please enter a positive number");
                }
            }
        };
        txtX.addFocusListener(moveFieldFocusAdapter);
        txtY.addFocusListener(moveFieldFocusAdapter);

        txtLabelName.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                if (field == null)
                {
                    return;
                }
                try
                {
                    // Errors from setLabel are reported with the field's own exception message,
                    // and the panel stays open for another try.
                    field.setLabel(txtLabelName.getText());
                }
                catch (final IllegalArgumentException e)
                {
                    JOptionPane.showMessageDialog(CustomTicketFieldPropertiesPanel.this,
                                                  e.getMessage());
                }
            }
        });

        txtDefaultValue.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                if (field == null)
                {
                    return;
                }

                try
                {
                    // Whatever text is in the box, even an empty string, is passed to the field on
                    // every focus loss.
                    field.setDefaultValue(txtDefaultValue.getText());
                }
                catch (final IllegalArgumentException e)
                {
                    JOptionPane.showMessageDialog(CustomTicketFieldPropertiesPanel.this,
                                                  e.getMessage());
                }
            }
        });

        txtWidth.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                if (field == null)
                {
                    return;
                }

                try
                {
                    // The width is applied only when it differs from the field's current width;
                    // revalidate then asks Swing to lay the panel out again.
                    final int w = Integer.parseInt(txtWidth.getText());
                    if (w != field.getFieldWidth())
                    {
                        field.setFieldWidth(w);
                        revalidate();
                    }
                }
                catch (final NumberFormatException e)
                {
                    JOptionPane.showMessageDialog(CustomTicketFieldPropertiesPanel.this,
                            "Please enter a positive number");
                }

            }
        });

        final ActionListener labelActionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                if (field == null)
                {
                    return;
                }
                // Fields whose component is an NColoredTextButton keep their label style; setField
                // also disables the radio buttons for them.
                if (field.getFieldComponent() instanceof NColoredTextButton)
                {
                    return; // label style of button fields is not changed
                }

                // LEFT is the fallback; TOP and then NONE replace it when selected, and the button
                // group means at most one of them is.
                CustomTicketField.LabelStyle labelStyle = CustomTicketField.LabelStyle.LEFT;

                if (cbxLabelTop.isSelected())
                {
                    labelStyle = CustomTicketField.LabelStyle.TOP;
                }
                if (cbxLabelNone.isSelected())
                {
                    labelStyle = CustomTicketField.LabelStyle.NONE;
                }

                field.setLabelStyle(labelStyle);

            }
        };

        cbxLabelLeft.addActionListener(labelActionListener);
        cbxLabelTop.addActionListener(labelActionListener);
        cbxLabelNone.addActionListener(labelActionListener);

        cbxFixValue.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                if (field == null)
                {
                    return;
                }

                // Fixing a value needs a default value. If the box is checked while the field has
                // no default, a dialog appears and the box is unchecked again. The field then
                // receives the checkbox's current state, not b, so in that case it is set to
                // false.
                final boolean b = ((JCheckBox) evt.getSource()).isSelected();
                if (b && field.getDefaultValue() == null)
                {
                    JOptionPane.showMessageDialog(CustomTicketFieldPropertiesPanel.this,
                            "You must specify a default value in order to fix the field's value");
                    cbxFixValue.setSelected(false);
                }
                System.out.println("Value fixed: " + b);
                field.setValueFixed(cbxFixValue.isSelected());
            }
        });

        bgColorButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                if (field != null)
                {
                    // The chooser opens on the field's own color, or on the builder's background
                    // when the field has none.
                    Color currentBackgroundColor = field.getBackgroundColor();
                    if (currentBackgroundColor == null)
                    {
                        currentBackgroundColor = builder.getBackgroundColor();
                    }
                    final Color newColor = JColorChooser.showDialog(CustomTicketFieldPropertiesPanel.this,
                                                                    "Choose Background Color",
                                                                    currentBackgroundColor);
                    // JColorChooser.showDialog returns null when the dialog is cancelled, which
                    // leaves both the button and the field unchanged.
                    if (newColor == null)
                    {
                        return;
                    }
                    bgColorButton.setBackground(newColor);
                    field.setBackgroundColor(newColor);
                }
            }
        });

    }

    /**
     * Loads a field into the controls. setText does not fire focus events, so filling the boxes
     * here does not write anything back to the field. With null, the boxes are cleared, the
     * builder's label style is shown, and the radio buttons keep their current enabled state.
     */
    public void setField(CustomTicketField field)
    {
        this.field = field;

        if (field == null)
        {
            lblFieldName.setText("");
            txtLabelName.setText("");
            txtDefaultValue.setText("");
            txtX.setText("");
            txtY.setText("");
            txtWidth.setText("");
            setLabelStyle(builder.getLabelStyle());
        }
        else
        {
            lblFieldName.setText(field.getFieldName());
            txtLabelName.setText(field.getLabel());
            txtDefaultValue.setText(field.getDefaultValue());
            txtX.setText(String.valueOf(field.getLocation().x));
            txtY.setText(String.valueOf(field.getLocation().y));
            txtWidth.setText(String.valueOf(field.getFieldWidth()));
            setLabelStyle(field.getLabelStyle());

            // Label-style buttons are enabled except for NColoredTextButton fields, matching the
            // early return in the radio-button listener.
            boolean isLabelStyleEnabled = true;

            if (field.getFieldComponent() instanceof NColoredTextButton)
            {
                isLabelStyleEnabled = false; // button fields keep their label style
            }

            cbxLabelLeft.setEnabled(isLabelStyleEnabled);
            cbxLabelTop.setEnabled(isLabelStyleEnabled);
            cbxLabelNone.setEnabled(isLabelStyleEnabled);
        }

        // The color button shows the field's own color, or the builder's background when the field
        // is null or has no color.
        if (field != null && field.getBackgroundColor() != null)
        {
            bgColorButton.setBackground(field.getBackgroundColor());
        }
        else
        {
            bgColorButton.setBackground(builder.getBackgroundColor());
        }
    }

    /**
     * Selects the matching radio button; any other value, including null, leaves the selection as
     * it was. setSelected does not fire action events, so this does not write the style to the
     * field.
     */
    public void setLabelStyle(CustomTicketField.LabelStyle labelStyle)
    {
        this.labelStyle = labelStyle;
        if (labelStyle == CustomTicketField.LabelStyle.LEFT)
        {
            cbxLabelLeft.setSelected(true);
        }
        else
            if (labelStyle == CustomTicketField.LabelStyle.TOP)
            {
                cbxLabelTop.setSelected(true);
            }
            else
                if (labelStyle == CustomTicketField.LabelStyle.NONE)
                {
                    cbxLabelNone.setSelected(true);
                }
    }

}
