/*
 * Builds and runs the general-settings page of a custom-ticket wizard. The page edits a ticket's
 * name, its number of field columns or rows, label placement, label alignment and button-bar
 * choice, and shows its security type, key and last-updated time as read-only values. The
 * constructor settles on a concrete ticket, records its subtype in one of two typed fields, builds
 * the form and then loads the ticket's values. That subtype decides which controls exist and which
 * branch loadFromCustomTicket, saveToCustomTicket and updateState take. checkValid marks bad
 * entries in red, and clicks on the label-placement radios reach actionPerformed, which re-runs
 * updateState.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CustomTicketWizardGeneralPanel extends CustomTicketWizardPanel implements ActionListener
{
    /**
     * One constraints object is reused for every add call in initComponents and the panel
     * builders; each call sets its cell just before the component is added.
     */
    private CellConstraints cell = new CellConstraints();
    private NLabel customTicketLabel = new NLabel();
    private NLabel securityType = new NLabel("Security Type");
    private NLabel ticketKeyLabel = new NLabel("Ticket ID");
    private NLabel timestampLabel = new NLabel("Last Updated");
    private NLabel ticketNameLabel = new NLabel("Ticket Name");
    private NLabel numberOfPanelsLabel = new NLabel("Number of Field Columns");
    private NLabel labelAlignLabel = new NLabel("Alignment of Field Labels");
    private NLabel buttonBarLabel = new NLabel("Do you want a Button Bar?");
    private NLabel labelPlacement = new NLabel("Placement of Field Labels");
    private NLabel ticketKeyField = new NLabel();
    private NLabel timestampField = new NLabel();
    private NLabel securityTypeField = new NLabel();
    private JTextField ticketNameField = new JTextField(30);
    private NVIntegerField numberOfPanelsField = new NVIntegerField();
    private JRadioButton yesButtonBarRadio = new JRadioButton("Yes", true);
    private JRadioButton noButtonBarRadio = new JRadioButton("No  (all buttons will be in field columns)", false);
    private JRadioButton leftRadio = new JRadioButton("Left");
    private JRadioButton rightRadio = new JRadioButton("Right");
    private JRadioButton labelTopRadio = new JRadioButton("Place Label above Component");
    private JRadioButton labelLeadingRadio = new JRadioButton("Place Label in front of Component");
    /**
     * After construction at most one of these two is non-null. A ticket of neither subtype leaves
     * both null, so load, save and updateState skip every layout-specific step.
     */
    private CustomColumnTicket customColumnTicket = null;
    private CustomRowTicket customRowTicket = null;

    public CustomTicketWizardGeneralPanel(WizardDialog parentWizard, OECustomTicket customTicket)
    {
        super(parentWizard, customTicket);

        // A null argument gets a default row-layout ticket with two rows, a button bar and no
        // expert panel, so every later step works on a real ticket.
        if (customTicket == null)
        {
            CustomRowTicket ticket = new CustomRowTicket();
            ticket.setRowCount(2);
            ticket.setHasButtonBar(true);
            ticket.setHasExpertPanel(false);
            customTicket = ticket;
        }
        // Stores the possibly defaulted ticket in the inherited field that loadFromCustomTicket
        // reads.
        this.customTicket = customTicket;

        if (customTicket instanceof CustomColumnTicket)
        {
            customColumnTicket = (CustomColumnTicket) customTicket;
        }
        else if (customTicket instanceof CustomRowTicket)
        {
            customRowTicket = (CustomRowTicket) customTicket;
        }

        // This has to follow the subtype casts, because createLabelAlignmentPanel checks
        // customColumnTicket to decide whether the alignment radios are built at all.
        initComponents();

        String ticketTypeLabel = "Custom Ticket";
        if (customTicket.isClickPadTicket())
        {
            ticketTypeLabel = "Custom ClickPad Ticket";
        }

        // Row-layout tickets get row wording on the title, the count label and the No radio.
        // Column tickets keep the texts set in the field initializers.
        if (customTicket instanceof CustomRowTicket)
        {
            customTicketLabel.setText(ticketTypeLabel + " - Row Layout Style");
            numberOfPanelsLabel.setText("Number of Field Rows");
            noButtonBarRadio.setText("No  (all buttons will be in field rows)");
        }
        else
        {
            customTicketLabel.setText(ticketTypeLabel + " - Column Layout Style");
        }
        // Loading comes last so that every widget it fills already exists and sits in the layout.
        loadFromCustomTicket();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        updateState();
    }

    /**
     * Label alignment only matters when labels sit in front of their fields. For a column ticket
     * with "above" placement, the alignment label and radios are greyed out; choosing "in front"
     * enables them again. Row tickets have no alignment radios, so nothing changes for them.
     */
    private void updateState()
    {
        if (customColumnTicket != null)
        {
            boolean leadingLabels = labelLeadingRadio.isSelected();
            labelAlignLabel.setEnabled(leadingLabels);
            leftRadio.setEnabled(leadingLabels);
            rightRadio.setEnabled(leadingLabels);
        }
    }

    @Override
    public void loadFromCustomTicket()
    {
        // A timestamp of 0 shows "n/a". Any other value is shown as medium-style date and time in
        // the default locale, joined by four spaces.
        String timestampStr = "n/a";
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        long timestamp = customTicket.getTimestamp();
        if (timestamp != 0)
        {
            Date date = new Date(timestamp);
            String dateStr = dateFormatter.format(date);
            String timeStr = timeFormatter.format(date);
            timestampStr = dateStr + "    " + timeStr;
        }

        ticketNameField.setText(customTicket.getTicketName());
        ticketKeyField.setText(customTicket.getTicketKey());
        timestampField.setText(timestampStr);
        securityTypeField.setText(customTicket.getSecurityType().getDisplayString());
        // Both radios are set explicitly so that the selection shown always matches the ticket's
        // flag.
        yesButtonBarRadio.setSelected(customTicket.hasButtonBar());
        noButtonBarRadio.setSelected(!customTicket.hasButtonBar());

        if (customColumnTicket != null)
        {
            numberOfPanelsField.setValue(customColumnTicket.getColumnCount());

            // Placement of Field Labels
            OECustomTicket.Align labelPlacement = customColumnTicket.getLabelPlacement();
            // Any placement other than TOP, including null, selects "in front of".
            if (labelPlacement == OECustomTicket.Align.TOP)
            {
                labelTopRadio.setSelected(true);
            }
            else
            {
                labelLeadingRadio.setSelected(true);
            }

            // Alignment of Field Labels
            OECustomTicket.Align align = customColumnTicket.getLabelAlignment();
            // A missing alignment is shown as LEFT. A value that is neither LEFT nor RIGHT leaves
            // both radios as they were.
            if (align == null)
            {
                align = OECustomTicket.Align.LEFT;
            }

            if (align == OECustomTicket.Align.LEFT)
            {
                leftRadio.setSelected(true);
            }
            else if (align == OECustomTicket.Align.RIGHT)
            {
                rightRadio.setSelected(true);
            }
        }
        else if (customRowTicket != null)
        {
            numberOfPanelsField.setValue(customRowTicket.getRowCount());

            // Placement of Field Labels
            OECustomTicket.Align labelPlacement = customRowTicket.getLabelPlacement();

            // Row tickets use the opposite default: only LEFT selects "in front of", and any other
            // value, including null, selects "above".
            if (labelPlacement == OECustomTicket.Align.LEFT)
            {
                labelLeadingRadio.setSelected(true);
            }
            else
            {
                labelTopRadio.setSelected(true);
            }
        }
        // Calling setSelected from code fires no action event, so the enabled state is synced here
        // by hand.
        updateState();
    }

    @Override
    public void saveToCustomTicket()
    {
        if (customColumnTicket != null)
        {

            // Stays null if neither alignment radio is selected. The top-placement branch below
            // then replaces it with LEFT.
            OECustomTicket.Align align = null;
            if (leftRadio.isSelected())
            {
                align = OECustomTicket.Align.LEFT;
            }
            else if (rightRadio.isSelected())
            {
                align = OECustomTicket.Align.RIGHT;
            }

            // LEFT here stands for labels placed in front of their components; TOP replaces it
            // when the "above" radio is chosen.
            OECustomTicket.Align labelPlacement = OECustomTicket.Align.LEFT;
            if (labelTopRadio.isSelected())
            {
                labelPlacement = OECustomTicket.Align.TOP;
                // With labels above their fields, the alignment is always saved as LEFT, whatever
                // the greyed-out radios show.
                align = OECustomTicket.Align.LEFT;
            }

            customColumnTicket.setLabelAlignment(align);
            customColumnTicket.setLabelPlacement(labelPlacement);
            customColumnTicket.setTicketName(ticketNameField.getText());

            // An empty count field yields null, and the ticket then keeps its previous count.
            Integer rows = (Integer) numberOfPanelsField.getValue();
            if (rows != null)
            {
                customColumnTicket.setColumnCount(rows);
            }

            customColumnTicket.setHasButtonBar(yesButtonBarRadio.isSelected());
        }
        else if (customRowTicket != null)
        {
            // Row tickets store placement only; they have no label alignment to save.
            OECustomTicket.Align labelPlacement = OECustomTicket.Align.TOP;
            if (labelLeadingRadio.isSelected())
            {
                labelPlacement = OECustomTicket.Align.LEFT;
            }

            customRowTicket.setLabelPlacement(labelPlacement);
            customRowTicket.setTicketName(ticketNameField.getText());

            Integer rows = (Integer) numberOfPanelsField.getValue();
            if (rows != null)
            {
                customRowTicket.setRowCount(rows);
            }

            customRowTicket.setHasButtonBar(yesButtonBarRadio.isSelected());
        }
    }

    @Override
    public boolean checkValid()
    {
        boolean valid = true;
        Color invalidFgColor = new Color(200, 32, 0);

        // A blank name makes the page invalid and turns its label red; a filled name restores the
        // normal label colour.
        String name = ticketNameField.getText();
        if (Util.isEmpty(name, true))
        {
            valid = false;
            ticketNameLabel.setForeground(invalidFgColor);
        }
        else
        {
            ticketNameLabel.setForeground(LAFSettings.getLabelFgColor());
        }

        Integer rows = (Integer) numberOfPanelsField.getValue();
        // The count must lie between 1 and 20 inclusive: 0 or 21 fail and 20 passes. Both checks
        // always run, so both labels can turn red at the same time.
        if (rows == null || rows.intValue() < 1 || rows.intValue() > 20)
        {
            valid = false;
            numberOfPanelsLabel.setForeground(invalidFgColor);
        }
        else
        {
            numberOfPanelsLabel.setForeground(LAFSettings.getLabelFgColor());
        }

        return valid;
    }

    /**
     * Groups the radios, styles the labels and lays out the form. It relies on the typed ticket
     * fields already being set.
     */
    private void initComponents()
    {
        // create button groups

        ButtonGroup group1 = new ButtonGroup();
        group1.add(leftRadio);
        group1.add(rightRadio);
        leftRadio.setMargin(new Insets(0, 0, 0, 0));
        rightRadio.setMargin(new Insets(0, 0, 0, 0));
        leftRadio.setBorder(BorderFactory.createEmptyBorder());
        rightRadio.setBorder(BorderFactory.createEmptyBorder());

        ButtonGroup group2 = new ButtonGroup();
        group2.add(labelTopRadio);
        group2.add(labelLeadingRadio);
        // "Above" is the initial choice; loadFromCustomTicket later overrides it from the ticket.
        labelTopRadio.setSelected(true);
        labelTopRadio.setMargin(new Insets(0, 0, 0, 0));
        labelLeadingRadio.setMargin(new Insets(0, 0, 0, 0));
        labelTopRadio.setBorder(BorderFactory.createEmptyBorder());
        labelLeadingRadio.setBorder(BorderFactory.createEmptyBorder());


        // The alignment panel is null for anything but a column ticket, so the row 11 cells stay
        // empty. The placement panel is always built.
        JPanel labelAlignPanel = createLabelAlignmentPanel();
        JPanel labelPlacementPanel = createLabelPlacementPanel();

        customTicketLabel.setFontStyle(Font.BOLD, 4);

        securityType.setFontBold();
        ticketKeyLabel.setFontBold();
        timestampLabel.setFontBold();
        ticketNameLabel.setFontBold();
        numberOfPanelsLabel.setFontBold();
        labelAlignLabel.setFontBold();
        labelPlacement.setFontBold();
        buttonBarLabel.setFontBold();
        securityTypeField.setFontBold();
        ticketKeyField.setFontBold();
        timestampField.setFontBold();

        Color fg = LAFSettings.getReadOnlyLabelColor();
        securityTypeField.setForeground(fg);
        ticketKeyField.setForeground(fg);
        timestampField.setForeground(fg);

        yesButtonBarRadio.setMargin(new Insets(0, 0, 0, 0));
        noButtonBarRadio.setMargin(new Insets(0, 0, 0, 0));
        yesButtonBarRadio.setBorder(BorderFactory.createEmptyBorder());
        noButtonBarRadio.setBorder(BorderFactory.createEmptyBorder());

        ButtonGroup group = new ButtonGroup();
        group.add(yesButtonBarRadio);
        group.add(noButtonBarRadio);
        JPanel buttonBarRadioPanel = new JPanel(new FormLayout("left:d", "d, 1dlu, d"));
        buttonBarRadioPanel.add(yesButtonBarRadio, cell.xy(1, 1));
        buttonBarRadioPanel.add(noButtonBarRadio, cell.xy(1, 3));

        // Column 1 holds right-aligned captions and column 3 the growing editors, with a 5dlu gap
        // between them. Odd rows hold content and even rows are spacers of the given heights.
        FormLayout layout = new FormLayout("right:default, 5dlu, left:default:grow",
                "default, 15dlu, default, 6dlu, default, 5dlu, default, 8dlu, top:default, 0dlu, top:default, 0dlu, top:default, 10dlu, default, 5dlu, default");
        JPanel panel = new JPanel(layout);

        // The title spans all three columns and is centred both ways.
        panel.add(customTicketLabel, cell.xyw(1, 1, 3, "C,C"));

        panel.add(securityType, cell.xy(1, 3));
        panel.add(securityTypeField, cell.xy(3, 3));

        panel.add(ticketNameLabel, cell.xy(1, 5));
        panel.add(ticketNameField, cell.xy(3, 5));

        panel.add(numberOfPanelsLabel, cell.xy(1, 7));
        panel.add(numberOfPanelsField, cell.xy(3, 7));

        if (labelPlacementPanel != null)
        {
            panel.add(labelPlacement, cell.xy(1, 9));
            panel.add(labelPlacementPanel, cell.xy(3, 9));
        }

        if (labelAlignPanel != null)
        {
            panel.add(labelAlignLabel, cell.xy(1, 11));
            panel.add(labelAlignPanel, cell.xy(3, 11));
        }

        panel.add(buttonBarLabel, cell.xy(1, 13));
        panel.add(buttonBarRadioPanel, cell.xy(3, 13));

        panel.add(ticketKeyLabel, cell.xy(1, 15));
        panel.add(ticketKeyField, cell.xy(3, 15));

        panel.add(timestampLabel, cell.xy(1, 17));
        panel.add(timestampField, cell.xy(3, 17));
     

        // The outer layout places the form in a growing middle cell with 10dlu side margins and
        // small top and bottom gaps.
        setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu", "3dlu, fill:default:grow, 5dlu"));
        add(panel, cell.xy(2, 2));
    }

    private JPanel createLabelAlignmentPanel()
    {
        if (customColumnTicket != null)
        {
            FormLayout layout = new FormLayout("left:d", "d, 1dlu, d, 8dlu");
            JPanel panel = new JPanel(layout);
            panel.add(leftRadio, cell.xy(1, 1));
            panel.add(rightRadio, cell.xy(1, 3));

            return panel;
        }
        else
        {
            return null;
        }
    }

    private JPanel createLabelPlacementPanel()
    {
        // Listeners are attached here, so this method must run only once per panel; a second call
        // would add duplicate listeners and a second panel.
        labelTopRadio.addActionListener(this);
        labelLeadingRadio.addActionListener(this);

        FormLayout layout = new FormLayout("left:d", "d, 1dlu, d, 8dlu");
        JPanel panel = new JPanel(layout);
        panel.add(labelTopRadio, cell.xy(1, 1));
        panel.add(labelLeadingRadio, cell.xy(1, 3));

        return panel;
    }
}
