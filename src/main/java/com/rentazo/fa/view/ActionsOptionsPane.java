package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Options panel with four checkboxes, placed around a center box, that switch the top, bottom,
 * left and right action panels on or off. Each side can also get a combo box for choosing the
 * swappable type. The pane listens to its own checkboxes so each combo is enabled only while its
 * side is checked.
 */
public class ActionsOptionsPane extends JPanel implements ChangeListener {
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final String SHOW_TOP = theStringBundle.getString("AOP_ShowTop");
    private static final String SHOW_BOTTOM = theStringBundle.getString("AOP_ShowBottom");
    private static final String SHOW_RIGHT = theStringBundle.getString("AOP_ShowRight");
    private static final String SHOW_LEFT = theStringBundle.getString("AOP_ShowLeft");
    private static final String TITLE = theStringBundle.getString("AOP_Title");
    private static final String PROMPT = theStringBundle.getString("AOP_Prompt");

    private static final Font defaultFont = FontList.getDefaultFont();

    protected NFontPane fontPanel;
    protected NFontPane fontListPanel;
    protected JCheckBox showTop, showBottom, showRight, showLeft;
    protected JComboBox swappableTop, swappableBottom, swappableRight, swappableLeft;

    /**
     * Creates the pane and loads it from the given state.
     */
    public ActionsOptionsPane(boolean doShowLeft, boolean doShowRight, boolean doShowTop, boolean doShowBottom,
                              Font currentFont, Font currentListFont, int[] swappableTypes,
                              int swappableLeft, int swappableRight, int swappableTop, int swappableBottom) {
        // The components must exist before loadFrom runs, because loadFrom dereferences the
        // checkboxes and font panes without null checks.
        addComponents(swappableTypes);
        loadFrom(doShowLeft, doShowRight, doShowTop, doShowBottom, currentFont, currentListFont, swappableLeft, swappableRight, swappableTop, swappableBottom);
    }

    /**
     * Leaves every checkbox unchecked, the font panes on the default font and each combo on its
     * first item.
     */
    public ActionsOptionsPane(int[] swappableTypes) {
        addComponents(swappableTypes);
    }

    /**
     * Loads <code>ActionsOptionsPane</code> from <code>doShowLeft</code>,
     * <code>doShowRight</code>, <code>doShowTop</code> and
     * <code>doShowBottom</code>.
     *
     * @param doShowLeft   <code>boolean</code> indicates whether to show left
     *                     action panel
     * @param doShowRight  <code>boolean</code> indicates whether to show right
     *                     action panel
     * @param doShowTop    <code>boolean</code> indicates whether to show top
     *                     action panel
     * @param doShowBottom <code>boolean</code> indicated whether to show
     *                     bottom action panel
     */
    public void loadFrom(boolean doShowLeft, boolean doShowRight, boolean doShowTop, boolean doShowBottom,
                         Font currentFont, Font currentListFont, int swappableLeft, int swappableRight, int swappableTop, int swappableBottom) {

        // load the swappable combo boxes from state
        setSwappableComboBoxFromType(this.swappableTop, swappableTop);
        setSwappableComboBoxFromType(this.swappableBottom, swappableBottom);
        setSwappableComboBoxFromType(this.swappableRight, swappableRight);
        setSwappableComboBoxFromType(this.swappableLeft, swappableLeft);

        // Selection changes fire change events, so stateChanged re-enables or disables the combos
        // to match the loaded values.
        showTop.setSelected(doShowTop);
        showBottom.setSelected(doShowBottom);
        showLeft.setSelected(doShowLeft);
        showRight.setSelected(doShowRight);

        fontPanel.setSelectedFontScaled(currentFont);
        fontListPanel.setSelectedFontScaled(currentListFont);
    }


    /**
     * Adds components onto pane.
     */
    protected void addComponents(int[] swappableTypes) {
        Border actionBorder = ViewDefaults.getTitleBorder(TITLE);
        CellConstraints cell = new CellConstraints();

        // Combos are created only when at least two known types remain, because a single choice
        // offers nothing to swap. With zero or one type, the four combo fields stay null and every
        // combo-related method skips them. A null array throws.
        Vector<SwappableType> swappableStrings = getSwappableTypes(swappableTypes); // don't know yet if there will be a swappable panel
        if (swappableStrings.size() > 1) {
            // Each combo gets its own model over the same items, so the four selections are
            // independent.
            swappableTop = new JComboBox(swappableStrings);
            swappableBottom = new JComboBox(swappableStrings);
            swappableRight = new JComboBox(swappableStrings);
            swappableLeft = new JComboBox(swappableStrings);
        }

        // create and initialized all checkboxes
        showTop = new JCheckBox(SHOW_TOP);
        showTop.addChangeListener(this);
        showBottom = new JCheckBox(SHOW_BOTTOM);
        showBottom.addChangeListener(this);
        showRight = new JCheckBox(SHOW_RIGHT);
        showRight.addChangeListener(this);
        showLeft = new JCheckBox(SHOW_LEFT);
        showLeft.addChangeListener(this);
        showTop.setSelected(false);
        showBottom.setSelected(false);
        showLeft.setSelected(false);
        showRight.setSelected(false);
        showTop.setMargin(new Insets(0, 0, 0, 0));
        showBottom.setMargin(new Insets(0, 0, 0, 0));
        showLeft.setMargin(new Insets(0, 0, 0, 0));
        showRight.setMargin(new Insets(0, 0, 0, 0));

        JPanel box = new JPanel();
        // Outlined box drawn in the center cells; the side checkboxes sit around it to show where
        // each panel goes.
        box.setBorder(BorderFactory.createLineBorder(new Color(0, 64, 180)));
        box.setPreferredSize(new Dimension(80, 30));

        JLabel prompt = new JLabel(PROMPT);
        // Uses the checkbox font so the prompt matches the controls below it.
        prompt.setFont(showTop.getFont());

        // add all components onto pane
        JPanel actionPanel = new JPanel(new FormLayout("3dlu, default:grow, default, 2dlu, 3dlu, center:default, 3dlu, 2dlu, default, default:grow, 3dlu",
                "default, 3dlu, default, 1dlu, default, default, 1dlu, default, 3dlu"));

        // The nine columns 2 to 10 lie inside the 3dlu outer margins. Rows: 1 is the prompt, 3 is
        // top, 5 and 6 are the sides and the center box, and 8 is bottom.
        actionPanel.add(prompt, cell.xyw(2, 1, 9));
        // top
        if (swappableTop != null) {
            // need to add a panel because the checkbox and combo will be in the same cell when centered
            JPanel topPanel = new JPanel(new FormLayout("default:grow, default:grow", "default"));
            topPanel.add(showTop, cell.xy(1, 1, "R,B"));
            topPanel.add(swappableTop, cell.xy(2, 1, "L,B"));
            // Column 6 is the center-aligned column under the box. Columns 5 to 7 span the box
            // itself.
            actionPanel.add(topPanel, cell.xy(6, 3));
        } else {
            actionPanel.add(showTop, cell.xy(6, 3));
        }
        // left
        actionPanel.add(showLeft, cell.xy(3, 5, "R,B"));
        // Row 6 puts the combo directly under its checkbox in row 5, right-aligned against the
        // box.
        if (swappableLeft != null) {
            actionPanel.add(swappableLeft, cell.xy(3, 6, "R,T"));
        }
        // middle
        actionPanel.add(box, cell.xywh(5, 5, 3, 2, "F,F"));
        // right
        actionPanel.add(showRight, cell.xy(9, 5, "L,B"));
        // Mirrors the left side: the combo goes in row 6 and is left-aligned against the box.
        if (swappableRight != null) {
            actionPanel.add(swappableRight, cell.xy(9, 6, "L,T"));
        }
        // bottom
        if (swappableBottom != null) {
            // need to add a panel because the checkbox and combo will be in the same cell when centered
            JPanel bottomPanel = new JPanel(new FormLayout("default:grow, default:grow", "default"));
            bottomPanel.add(showBottom, cell.xy(1, 1, "R,B"));
            bottomPanel.add(swappableBottom, cell.xy(2, 1, "L,B"));
            actionPanel.add(bottomPanel, cell.xy(6, 8));
        } else {
            actionPanel.add(showBottom, cell.xy(6, 8));
        }
        actionPanel.setBorder(actionBorder);

        // font panel
        fontPanel = new NFontPane(defaultFont, true);
        fontListPanel = new NFontPane(defaultFont, true);

        // add a tab panel for the font
        NTabbedPane fontTabPanel = new NTabbedPane();
        fontTabPanel.addTab("Action Font", fontPanel);
        fontTabPanel.addTab("Action List Font", fontListPanel);
        fontTabPanel.setSelectedIndex(0);
        fontTabPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        setLayout(new BorderLayout());
        add(actionPanel, BorderLayout.NORTH);
        add(fontTabPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Names are set only after every component exists; combos that were never created are
        // skipped.
        setName(getTitle());
        addComponentNames();
        // The event is ignored, so a null call is allowed here. It disables all combos, because
        // every checkbox starts unchecked.
        stateChanged(null);
    }

    /**
     * Add component names.
     */
    private void addComponentNames() {
        // check boxes
        if (showTop != null) {
            showTop.setName("button.top");
        }
        if (showBottom != null) {
            showBottom.setName("button.bottom");
        }
        if (showRight != null) {
            showRight.setName("button.right");
        }
        if (showLeft != null) {
            showLeft.setName("button.left");
        }

        // combo boxes
        if (swappableTop != null) {
            swappableTop.setName("swappable.top");
        }
        if (swappableLeft != null) {
            swappableLeft.setName("swappable.left");
        }
        if (swappableRight != null) {
            swappableRight.setName("swappable.right");
        }
        if (swappableBottom != null) {
            swappableBottom.setName("swappable.bottom");
        }
    }

    /**
     * Returns <code>true</code> if <code>showTop</code> check box is
     * selected, <code>false</code> otherwise.
     *
     * @return <code>boolean</code> whether to show top panel
     */
    public boolean showTop() {
        return showTop.isSelected();
    }

    /**
     * What widget is at the top
     *
     * @return int
     */
    public int getSwappableTop() {
        // Returns 0 when there is no top combo; the same rule applies to the other sides.
        return getSwappableFromComboBox(swappableTop);
    }

    /**
     * Returns <code>true</code> if <code>showBottom</code> check box is
     * selected, <code>false</code> otherwise.
     *
     * @return <code>boolean</code> whether to show bottom panel
     */
    public boolean showBottom() {
        return showBottom.isSelected();
    }

    /**
     * What widget is at the bottom
     */
    public int getSwappableBottom() {
        return getSwappableFromComboBox(swappableBottom);
    }

    /**
     * Returns <code>true</code> if <code>showRight</code> check box is
     * selected, <code>false</code> otherwise.
     *
     * @return <code>boolean</code> whether to show right panel
     */
    public boolean showRight() {
        return showRight.isSelected();
    }

    /**
     * What widget is at the right
     *
     * @return int
     */
    public int getSwappableRight() {
        return getSwappableFromComboBox(swappableRight);
    }

    /**
     * Returns <code>true</code> if <code>showLeft</code> check box is
     * selected, <code>false</code> otherwise.
     *
     * @return <code>boolean</code> whether to show left panel
     */
    public boolean showLeft() {
        return showLeft.isSelected();
    }

    /**
     * What widget is at the left
     *
     * @return int
     */
    public int getSwappableLeft() {
        return getSwappableFromComboBox(swappableLeft);
    }


    public String getTitle() {
        return TITLE;
    }

    /**
     * get the action font
     *
     * @return font The current action font
     */
    public Font getActionFont() {
        return fontPanel.getSelectedFont();
    }

    /**
     * get the action list font
     *
     * @return font The current action list font
     */
    public Font getActionListFont() {
        return fontListPanel.getSelectedFont();
    }

    /**
     * Update combo boxes states based on if check boxes are selected or not.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Ignores the event and recomputes all four sides. One handler can therefore serve every
        // checkbox and can also be called with null.
        if (swappableTop != null) {
            swappableTop.setEnabled(showTop.isSelected());
        }
        if (swappableLeft != null) {
            swappableLeft.setEnabled(showLeft.isSelected());
        }
        if (swappableRight != null) {
            swappableRight.setEnabled(showRight.isSelected());
        }
        if (swappableBottom != null) {
            swappableBottom.setEnabled(showBottom.isSelected());
        }
    }

    /**
     * A combo exists only with two or more items, and a non-empty combo selects its first item by
     * default. That means selectedSwap is set whenever the combo exists. With no combo the result
     * is 0, the same code as the basic type.
     */
    private int getSwappableFromComboBox(JComboBox combo) {
        int swap = 0;
        if (combo != null) {
            SwappableType selectedSwap = (SwappableType) combo.getSelectedItem();
            swap = selectedSwap.getSwapType();
        }
        return swap;
    }

    /**
     * Selects the first item whose type matches. An unknown type, or a missing combo, leaves the
     * current selection unchanged.
     */
    private void setSwappableComboBoxFromType(JComboBox combo, int swapType) {
        if (combo != null) {
            ComboBoxModel model = combo.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                SwappableType modelType = (SwappableType) model.getElementAt(i);
                if (modelType.getSwapType() == swapType) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Maps codes 0 to 3 to their titles and keeps the input order. Other codes are dropped, and a
     * repeated code adds a repeated entry.
     */
    private Vector<SwappableType> getSwappableTypes(int[] swappableTypes) {
        Vector<SwappableType> returnTypes = new Vector<SwappableType>();
        for (int type : swappableTypes) {
            switch (type) {
                case 0:
                    returnTypes.add(new SwappableType(ActionButtonListPanel.SWAPPABLE_TYPE_BASIC_TITLE, type));
                    break;
                case 1:
                    returnTypes.add(new SwappableType(ActionButtonListPanel.SWAPPABLE_TYPE_DESTINATION_TITLE, type));
                    break;
                case 2:
                    returnTypes.add(new SwappableType(ActionButtonListPanel.SWAPPABLE_TYPE_ACCOUNT_TITLE, type));
                    break;
                case 3:
                    returnTypes.add(new SwappableType(ActionButtonListPanel.SWAPPABLE_TYPE_SYMBOL_TITLE, type));
                    break;
            }
        }
        return returnTypes;
    }


    /**
     * Standalone preview. If setting the look and feel fails, the default is kept. Types passed:
     * left 0, right 2, top 1, bottom 3.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        JFrame frame = new JFrame();
        ActionsOptionsPane actionsOptionsPane = new ActionsOptionsPane(false, false, false, false, ActionButtonPanel.getDefaultFont(), ActionButtonPanel.getDefaultFont(), ActionButtonListPanel.SWAPPABLE_TYPES_ALL, 0, 2, 1, 3);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(actionsOptionsPane, BorderLayout.CENTER);
        frame.pack();
        frame.setLocation(400, 100);
        frame.setVisible(true);
    }

    /**
     * Combo item. The combo displays toString, so name is the visible text and swapType is the
     * stored code.
     */
    private static class SwappableType {

        private final String name;
        private final int swapType;

        public SwappableType(String name, int swapType) {
            this.name = name;
            this.swapType = swapType;
        }

        public int getSwapType() {
            return swapType;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
