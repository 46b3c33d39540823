/*
 * Shows a view for choosing how account rows are coloured. It offers three radio buttons in one
 * group, plus chooser buttons for the text colour and the background colour. The constructor
 * receives the starting choice and colours, and builds the panel through initComponents and
 * getColorView. The getters read back the selected option and the chosen colours. main shows the
 * view in a frame with sample values.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.wonderly.awt.Packer;

public class AccountColorPrefsView extends View {

    // //////////////////////////////////////////////////////////////////////////////
    // //////////// PRIVATE VARIABLES
    // //////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    private static ResourceBundle colorResources = ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());

    /**
     * All labels are read from the bundle when the class loads; a missing key throws
     * MissingResourceException during class initialisation.
     */
    private static final String USE_ORDER_COLORS_STRING = colorResources.getString("OECDV_UseOrderColors");
    private static final String USE_CUSTOM_COLORS_STRING1 = colorResources.getString("OECDV_UseCustomColors1");
    private static final String USE_CUSTOM_COLORS_STRING2 = colorResources.getString("OECDV_UseCustomColors2");
    private static final String USE_CUSTOM_COLORS_STRING3 = colorResources.getString("OECDV_UseCustomColors3");

    private JRadioButton useOrderColorsRB = new JRadioButton(USE_ORDER_COLORS_STRING);
    /**
     * Both custom radio buttons show the same first line of text. The labels placed under them
     * carry the further text: label 3 under the first button and label 2 under the second.
     */
    private JRadioButton useCustomColorsRB = new JRadioButton(USE_CUSTOM_COLORS_STRING1);
    private JLabel useCustomColorsLabel2 = new JLabel(USE_CUSTOM_COLORS_STRING2);
    private JRadioButton useCustomColors2RB = new JRadioButton(USE_CUSTOM_COLORS_STRING1);
    private JLabel useCustomColorsLabel3 = new JLabel(USE_CUSTOM_COLORS_STRING3);

    private static final String TEXT_COLOR_STRING = colorResources.getString("OECDV_textColorLabel");
    private static final String BACKGROUND_COLOR_STRING = colorResources.getString("OECDV_BackgroundColorLabel");

    /**
     * Starts with the fgColor and bgColor passed to the constructor; getForegroundColor and
     * getBackgroundColor return whatever the user has chosen since then.
     */
    private NColorChooserButton textColorButton = new NColorChooserButton();
    private NColorChooserButton bgColorButton = new NColorChooserButton();

    /**
     * Replaced in initComponents by the panel that getColorView returns.
     */
    private JPanel jpColorView = new JPanel();
    private ButtonGroup rbGroup = new ButtonGroup();

    private Component parent = null;

    // //////////////////////////////////////////////////////////////////////////////
    // //////////// PUBLIC METHODS
    // //////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////

    public AccountColorPrefsView(Component parent, boolean colorWholeRow, boolean colorCustomRow, Color fgColor,
                                 Color bgColor) {
        this.parent = parent;
        // An exception thrown while building is caught here, so the constructor itself never
        // fails.
        try {
            initComponents(colorWholeRow, colorCustomRow, fgColor, bgColor);
            setVisible(true);
        } catch (Exception e) {
        }
    }

    public void initComponents(boolean colorWholeRow, boolean colorCustomRow, Color fgColor, Color bgColor)
            throws Exception {
        JPanel mainPanel;
        setName(colorResources.getString("OECDV_Title"));

        // The account color chooser panel
        jpColorView = getColorView(colorWholeRow, colorCustomRow, fgColor, bgColor);

        // SET UP THE OVERALL MAIN PANEL
        mainPanel = new JPanel();
        // Adds 5 pixels of empty space on every side.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        Packer packer = new Packer(mainPanel);
        packer.pack(jpColorView).gridx(0).gridy(0).fillx();

        this.setLayout(new BorderLayout());
        // In the NORTH position the panel keeps its preferred height, and any extra vertical space
        // stays empty below it.
        this.add(mainPanel, BorderLayout.NORTH);

    }

    // ----------------------------------------------------------------------------
    /**
     * Creates the view that holds the color chooser.
     *
     * @return A <code>JPanel</code> that holds the color chooser view
     */
    private JPanel getColorView(boolean colorWholeRow, boolean colorCustomRow, Color fgColor, Color bgColor) {
        // Grouping the three buttons means selecting one clears the others.
        rbGroup.add(useOrderColorsRB);
        rbGroup.add(useCustomColorsRB);
        rbGroup.add(useCustomColors2RB);

        NSwingUtils.setMargin(useOrderColorsRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(useCustomColorsRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(useCustomColors2RB, new Insets(0, 0, 0, 0));

        // colorWholeRow takes priority over colorCustomRow. When both are false, the second custom
        // option is selected, as main does.
        if (colorWholeRow) {
            useOrderColorsRB.setSelected(true);
        } else if (colorCustomRow) {
            useCustomColorsRB.setSelected(true);
        } else {
            useCustomColors2RB.setSelected(true);
        }

        textColorButton.setColor(fgColor);
        bgColorButton.setColor(bgColor);

        CellConstraints cell = new CellConstraints();
        // Columns: a 20 px indent, then the text label, gap, text button, a 15 dlu gap, the
        // background label, gap and background button, all in one row.
        JPanel colorChooserView = new JPanel(new FormLayout(
                "20px, default, 2dlu, default, 15dlu, default, 2dlu, default", "default"));
        colorChooserView.add(new JLabel(TEXT_COLOR_STRING), cell.xy(2, 1));
        colorChooserView.add(textColorButton, cell.xy(4, 1));
        colorChooserView.add(new JLabel(BACKGROUND_COLOR_STRING), cell.xy(6, 1));
        colorChooserView.add(bgColorButton, cell.xy(8, 1));

        // The radio buttons sit in rows 2, 4 and 8 and span columns 2 to 4. The extra labels and
        // the chooser row start in column 3, so the 25 px column 2 indents them under the buttons.
        JPanel colorView = new JPanel(new FormLayout(
                "3dlu, 25px, default, 100px:grow, 5dlu",
                "0dlu, default, 8dlu, default, 0px, default, 8dlu, default, 0px, default, 5px, default"));
        colorView.add(useOrderColorsRB, cell.xyw(2, 2, 3));
        colorView.add(useCustomColorsRB, cell.xyw(2, 4, 3));
        colorView.add(useCustomColorsLabel3, cell.xy(3, 6));
        colorView.add(useCustomColors2RB, cell.xyw(2, 8, 3));
        colorView.add(useCustomColorsLabel2, cell.xy(3, 10));
        colorView.add(colorChooserView, cell.xy(3, 12));
        colorView.setBorder(ViewUtil.getTitleBorder(colorResources.getString("OECDV_LineLabel")));

        return colorView;
    }

    /**
     * Because the three buttons share rbGroup and one is selected at construction, at most one of
     * the three getters returns true.
     */
    public boolean getColorWholeRow() {
        return useOrderColorsRB.isSelected();
    }

    public boolean getColorCustomRow() {
        return useCustomColorsRB.isSelected();
    }

    public boolean getColorCustomRow2() {
        return useCustomColors2RB.isSelected();
    }

    public Color getForegroundColor() {
        return textColorButton.getColor();
    }

    public Color getBackgroundColor() {
        return bgColorButton.getColor();
    }

    // /////////////////////////////////////////////////////////////////////////////
    // ////////////// MAIN
    // /////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the error is ignored and the current look
            // and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
        }
        JFrame frame = new JFrame();
        // With both flags false, the second custom option starts selected, showing black text on
        // cyan.
        boolean colorWholeRow = false;
        boolean colorCustomRow = false;
        Color fgColor = Color.BLACK;
        Color bgColor = Color.CYAN;
        AccountColorPrefsView view = new AccountColorPrefsView(frame, colorWholeRow, colorCustomRow, fgColor, bgColor);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(view, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

}
