/*
 * Builds a panel of block print options and returns what the user entered. The constructor stores
 * the starting tick count and time period, calls initComponents to create and lay out the
 * controls, then loads the starting values into them, showing the time period divided by 60. The
 * getters read the controls at call time: the checkboxes and radio button directly, and the two
 * text fields by parsing them, falling back to the stored starting values when the text does not
 * parse. The two radio buttons share a ButtonGroup, so at most one is selected.
 */
package com.rentazo.fa.view.blockPrint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BlockPrintOptionsPane extends JPanel {
    /**
     * Static handle on the shared language bundle; the label strings below are read from it once,
     * when the class is loaded.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String NUM_TICKS_STRING = theStringBundle.getString("BPOP_NumTicks");
    private static final String TIME_PERIOD_STRING = theStringBundle.getString("BPOP_TrailingMins");

    private static final String SIZE_DIVIDEBY100_STRING = theStringBundle.getString("BPOP_SizeDivideBy100");
    private static final String VISUAL_WARNINGS_STRING = theStringBundle.getString("BPOP_VisualWarnings");
    private static final String DISPLAY_VISUAL_WARNINGS_STRING = theStringBundle.getString("BPOP_DisplayVisualWarnings");

    /**
     * The checkboxes are created at field initialisation, before the constructor body runs; the
     * radio buttons and text fields are created later, in initComponents.
     */
    private JCheckBox divBy100Checkbox = new JCheckBox(SIZE_DIVIDEBY100_STRING);
    private JCheckBox dispVisualWarnCheckbox = new JCheckBox(DISPLAY_VISUAL_WARNINGS_STRING);
    private JRadioButton rbNumOfTicks, rbTimePeriod;
    private JTextField numOfTicksTF, timePeriodTF;

    /**
     * Starting values kept as fallbacks for getNumTicks and getTimePeriod when the text fields
     * hold text that does not parse.
     */
    private int numTicks;
    private int timePeriod;
    private boolean displayVisualWarnings;

    //----------------------------------------------------------------------------

    public BlockPrintOptionsPane(int numTicks, int timePeriod, boolean useTicks, boolean sizeDivideBy100, boolean displayVisualWarnings)
    {
        super(new BorderLayout());

        this.numTicks = numTicks;
        this.timePeriod = timePeriod;
        this.displayVisualWarnings = displayVisualWarnings;

        // initComponents must run first: it creates the radio buttons and text fields that the
        // following lines fill in.
        initComponents();

        // In a ButtonGroup a setSelected(false) call changes nothing by itself, so this pair of
        // calls leaves exactly the button named by useTicks selected.
        rbNumOfTicks.setSelected(useTicks);
        rbTimePeriod.setSelected(!useTicks);

        numOfTicksTF.setText(Integer.toString(numTicks));
        // Integer division: a timePeriod of 150 shows as 2, and the remainder is dropped.
        timePeriodTF.setText(Integer.toString(timePeriod / 60));

        divBy100Checkbox.setSelected(sizeDivideBy100);
        dispVisualWarnCheckbox.setSelected(displayVisualWarnings);
    }

    //----------------------------------------------------------------------------

    public void initComponents()
    {
        rbNumOfTicks = new JRadioButton(NUM_TICKS_STRING);
        rbNumOfTicks.setSelected(false);
        rbNumOfTicks.setHorizontalAlignment(SwingConstants.LEFT);
        numOfTicksTF = new JTextField();
        // Six columns sets the preferred width of each field; it does not limit how many
        // characters can be typed.
        numOfTicksTF.setColumns(6);

        rbTimePeriod = new JRadioButton(TIME_PERIOD_STRING);
        rbTimePeriod.setSelected(false);
        rbTimePeriod.setHorizontalAlignment(SwingConstants.LEFT);
        timePeriodTF = new JTextField();
        timePeriodTF.setColumns(6);

        // group the radio buttons together
        ButtonGroup rbLimitGroup = new ButtonGroup();
        // Selecting either button through the group deselects the other, which lets
        // getUseTickCount read rbNumOfTicks alone.
        rbLimitGroup.add(rbNumOfTicks);
        rbLimitGroup.add(rbTimePeriod);

        NSwingUtils.clearComponentInsets(rbNumOfTicks);
        NSwingUtils.clearComponentInsets(rbTimePeriod);

        NSwingUtils.clearComponentInsets(divBy100Checkbox);
        NSwingUtils.clearComponentInsets(dispVisualWarnCheckbox);
         
        // One CellConstraints object is reused for every add below; each xy call sets its 1-based
        // column and row just before that add.
        CellConstraints cell = new CellConstraints();

        // create a panel for Num Of Ticks / Time Period options
        JPanel tickTimePanel = new JPanel(new FormLayout("5px, left:default, 5px, default, 5px:grow",
                "2px, default, 5px, default, 4px"));

        // A titled border with an empty title frames the pair without a caption.
        tickTimePanel.setBorder(ViewDefaults.getTitleBorder(""));

        // Odd columns and rows of this form are spacers; the radio buttons go in column 2 and
        // their text fields in column 4, ticks on row 2 and time period on row 4.
        tickTimePanel.add(rbNumOfTicks, cell.xy(2, 2));
        tickTimePanel.add(numOfTicksTF, cell.xy(4, 2));
        tickTimePanel.add(rbTimePeriod, cell.xy(2, 4));
        tickTimePanel.add(timePeriodTF, cell.xy(4, 4));

        // create a panel for the options items
        JPanel optionPanel = new JPanel(new FormLayout("5px, left:default, 5px:grow",
                "2px, default, 8px, default, 5px"));
        optionPanel.setBorder(ViewDefaults.getTitleBorder("Options"));

        // The tick/time panel sits above the divide-by-100 checkbox, with an 8px gap row between
        // them.
        optionPanel.add(tickTimePanel, cell.xy(2, 2));
        optionPanel.add(divBy100Checkbox, cell.xy(2, 4));

        // create a panel for the visual warning
        JPanel visualWarningsPanel = new JPanel();
        visualWarningsPanel.setBorder(ViewDefaults.getTitleBorder(VISUAL_WARNINGS_STRING));
        visualWarningsPanel.add(dispVisualWarnCheckbox);

        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px",
                "5px, default, 5px, default, 5px:grow"));

        // The fill:default:grow column stretches both sub-panels to the main panel's width, and
        // the growing last row takes any spare height below them.
        mainPanel.add(optionPanel, cell.xy(2, 2));
        mainPanel.add(visualWarningsPanel, cell.xy(2, 4));

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    //----------------------------------------------------------------------------

    public boolean isDisplayVisualWarnings()
    {
        // Reads the checkbox, not the displayVisualWarnings field, so the result reflects the
        // user's current choice.
        return dispVisualWarnCheckbox.isSelected();
    }

    //----------------------------------------------------------------------------

    public boolean isSizeDivideBy100()
    {
        return divBy100Checkbox.isSelected();
    }

    //----------------------------------------------------------------------------

    public int getNumTicks()
    {
        // Starts from the constructor value, so if Util.parseInt throws NumberFormatException, for
        // example on the text "abc" with numTicks 50, the stack trace is printed and 50 is
        // returned.
        int returnNumTicks = numTicks;

        String numTicksString = numOfTicksTF.getText();

        try {
            returnNumTicks = Util.parseInt(numTicksString);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return returnNumTicks;
    }

    //----------------------------------------------------------------------------

    public int getTimePeriod()
    {
        // The fallback is the constructor value in minutes, like the field. A parsed value is
        // returned exactly as typed.
        int returnTimePeriod = timePeriod / 60;

        String timePeriodString = timePeriodTF.getText();

        // If Util.parseInt throws NumberFormatException on the text, say "x", with a constructor
        // timePeriod of 150, the trace is printed and 2 is returned.
        try {
            returnTimePeriod = Util.parseInt(timePeriodString);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return returnTimePeriod;
    }

    //----------------------------------------------------------------------------

    public boolean getUseTickCount()
    {
        // False means the time period button is chosen instead, since the constructor selects one
        // of the pair.
        return rbNumOfTicks.isSelected();
    }
}
