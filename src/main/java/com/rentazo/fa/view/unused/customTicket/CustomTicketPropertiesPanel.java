/*
 * Edits ticket-wide settings: name, label placement, font face and size, and background color.
 * Each control change is passed straight to the builder given at construction, and label changes
 * also reach its editor and field properties panels. setPanelProperties loads the controls from a
 * ticket, and setTicketProperties writes them back. Both use the same decimal RGB text for the
 * color, so the value round-trips.
 */
package com.rentazo.fa.view.unused.customTicket;

import com.rentazo.fa.view.common.ui.NColoredTextButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * The properties panel is used to set miscellaneous attributes of the master ticket
 * including labels, font, colors etc.
 * 
 */
class CustomTicketPropertiesPanel extends JPanel {
    Logger log = LoggerFactory.getLogger(CustomTicketPropertiesPanel.class);

    JTextField ticketName = new JTextField(20);
    JRadioButton cbxLabelsLeft = new JRadioButton("Left", true);
    JRadioButton cbxLabelsTop = new JRadioButton("Top", false);
    JRadioButton cbxLabelsNone = new JRadioButton("None", false);
    DefaultComboBoxModel fontNameModel;
    JComboBox cboFontName;
    JComboBox cboFontSize;
    NColoredTextButton bgColorButton = new NColoredTextButton("    ");
    Color bgColor;
    /**
     * Receives every change; the label listener also reaches its editorPanel and
     * fieldPropertiesPanel directly.
     */
    CustomTicketBuilder builder;

    public CustomTicketPropertiesPanel(CustomTicketBuilder builder) {
        super();
        this.builder = builder;

        // setup supported font families
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        String[] names = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            names[i] = fonts[i].getFontName();
        }

        cboFontName = new JComboBox<String>(names);

        // setup supported font sizes
        String[] fontSizes = {"8", "9", "10", "11", "12", "13", "14", "18", "36"};
        cboFontSize = new JComboBox<String>(fontSizes);

        // Until a color is chosen or loaded, the current color is this panel's own background.
        bgColor = this.getBackground();

        initComponents();
        // Listeners are added before the default font is selected, so that selection fires the
        // font listener and sends the defaults to the builder.
        addListeners();

        //Initialize properties panel with default font settings
        Font f = new Font("Arial", Font.PLAIN, 11);
        log.debug("Setting default font to: " + f.toString());
        // A name missing from the list leaves the selection unchanged, because the combo box is
        // not editable.
        cboFontName.setSelectedItem(f.getName());
        cboFontSize.setSelectedItem(String.valueOf(f.getSize()));
    }

    //Build and display gui components
    private void initComponents() {
        // setup label radio button group
        ButtonGroup btnGrp = new ButtonGroup();
        // The group keeps exactly one of the three label choices selected.
        btnGrp.add(cbxLabelsLeft);
        btnGrp.add(cbxLabelsTop);
        btnGrp.add(cbxLabelsNone);

        int row = 0;

        Packer packer = new Packer(this);
        packer.add(new JLabel("Ticket Name:")).gridx(0).gridy(row++).east().inset(0, 5, 3, 0);
        packer.add(ticketName).gridx(1).west().gridw(3);

        packer.add(new JLabel("Labels:")).gridx(0).gridy(row++).east().gridw(1);
        packer.add(cbxLabelsLeft).gridx(1).west();
        packer.add(cbxLabelsTop).gridx(2);
        packer.add(cbxLabelsNone).gridx(3);

        packer.add(new JLabel("Font:")).gridx(0).gridy(row++).east();
        packer.add(cboFontName).gridx(1).west().gridw(3);
        packer.add(cboFontSize).gridx(4).gridw(1);

        packer.add(new JLabel("Background Color:")).gridx(0).gridy(row).east();
        packer.add(bgColorButton).gridx(1).west().gridw(3);
    }

    private void addListeners() {
        ActionListener labelActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (cbxLabelsLeft.isSelected()) {
                    builder.setLabelStyle(CustomTicketField.LabelStyle.LEFT);
                    builder.editorPanel.setLabelsLeft();
                } else if (cbxLabelsTop.isSelected()) {
                    builder.setLabelStyle(CustomTicketField.LabelStyle.TOP);
                    builder.editorPanel.setLabelsTop();
                }

                // This is a separate if, but the group ensures only one branch applies for a
                // click.
                if( cbxLabelsNone.isSelected() ) {
                    builder.setLabelStyle(CustomTicketField.LabelStyle.NONE);
                    builder.editorPanel.setHideLabels();
                }

                // Keeps the field properties panel on the style the builder now holds, whichever
                // button fired.
                builder.fieldPropertiesPanel.setLabelStyle(builder.getLabelStyle());
            }
        };

        cbxLabelsLeft.addActionListener(labelActionListener);
        cbxLabelsTop.addActionListener(labelActionListener);
        cbxLabelsNone.addActionListener(labelActionListener);

        ItemListener fontListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A change also fires DESELECTED for the old item; acting only on SELECTED gives
                // the builder one call per change. Each call carries both combos' current values.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    String fontName = (String) cboFontName.getSelectedItem();
                    String fontSize = (String) cboFontSize.getSelectedItem();
                    builder.setFont(fontName, fontSize);
                }
            }
        };

        cboFontName.addItemListener(fontListener);
        cboFontSize.addItemListener(fontListener);

        bgColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color newColor = JColorChooser.showDialog(
                        CustomTicketPropertiesPanel.this,
                        "Choose Background Color",
                        bgColor);

                // the chooser returns null when cancelled
                if (newColor == null) {
                    // Cancelling leaves the button, the stored color and the ticket unchanged.
                    return;
                }

                bgColorButton.setBackground(newColor);
                bgColor = newColor;
                builder.setBackgroundColor(newColor);
            }
        }
        );
    }

    //Set all display properties as defined by the ticket
    public void setPanelProperties(CustomTicket ticket) {
        ticketName.setText(ticket.getName());

        // setSelected does not fire the radio buttons' action listeners, so loading does not call
        // the builder for labels. A style outside the three keeps the previous choice.
        if (ticket.getLabelStyle() == CustomTicketField.LabelStyle.LEFT) {
            cbxLabelsLeft.setSelected(true);
        } else if (ticket.getLabelStyle() == CustomTicketField.LabelStyle.TOP) {
            cbxLabelsTop.setSelected(true);
        } else if (ticket.getLabelStyle() == CustomTicketField.LabelStyle.NONE) {
            cbxLabelsNone.setSelected(true);
        }

        // Unlike the radio buttons, a selection change here fires the font listener and so calls
        // builder.setFont.
        cboFontName.setSelectedItem(ticket.getFontName());
        cboFontSize.setSelectedItem(String.valueOf(ticket.getFontSize()));

        // The text is a signed decimal ARGB integer; for example, "-1" is white. Non-numeric text
        // throws NumberFormatException.
        bgColor = new Color(Integer.parseInt(ticket.getColorValue()));
        bgColorButton.setBackground(bgColor);
    }

    //Assign all display properties to the ticket itself
    public void setTicketProperties(CustomTicket ticket) {
        ticket.setName(ticketName.getText());

        if (cbxLabelsLeft.isSelected()) {
            ticket.setLabelStyle(CustomTicketField.LabelStyle.LEFT);
        } else if (cbxLabelsTop.isSelected()) {
            ticket.setLabelStyle(CustomTicketField.LabelStyle.TOP);
        } else if (cbxLabelsNone.isSelected()) {
            ticket.setLabelStyle(CustomTicketField.LabelStyle.NONE);
        }
        ticket.setFontName((String) cboFontName.getSelectedItem());
        // The size is parsed from the selected string, so "12" gives 12. The color is saved as
        // getRGB text so that setPanelProperties can parse it back.
        ticket.setFontSize(Integer.parseInt((String) cboFontSize.getSelectedItem()));
        ticket.setColorValue(String.valueOf(bgColor.getRGB()));
    }
}
