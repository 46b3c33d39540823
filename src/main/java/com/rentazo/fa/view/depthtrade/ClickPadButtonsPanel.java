/*
 * Lays out one button for each non-null value of a ClickPadData in a grid and keeps the data's
 * current selection in step with the highlighted button. initClickPadData rebuilds the buttons and
 * the layout from the data, then reapplies the data's current selection. A click goes through
 * buttonClicked, which recolours every button and, when asked to, calls notifyActionListeners,
 * which writes the value back into the data and fires a "SelectionChanged" action event. select
 * runs the same path from code, and updateSupported enables only the buttons whose values the data
 * lists as supported.
 */
package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ClickPadButtonsPanel extends JPanel {
    /**
     * Background of the highlighted button. It is used whatever the theme is.
     */
    public static final Color SELECTED_COLOR = new Color(138, 172, 254);
    /**
     * Background of the other buttons, used only when no look-and-feel theme is available.
     */
    public static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

    private ClickPadData clickPadData = null;
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Buttons in the order of the data's values; the grid is filled row by row in this order.
     */
    private List<GridButton> buttonList = new ArrayList<GridButton>();

    public ClickPadButtonsPanel(ClickPadData clickPadData) {
        setOpaque(false);
        initClickPadData(clickPadData);
    }

    public void setClickPadData(ClickPadData clickPadData) {
        initClickPadData(clickPadData);
    }

    /**
     * Every button is disabled first, and then only supported values are re-enabled. Example:
     * buttons A, B and C with supported [A, C] and B selected leave B disabled and clear the group
     * selection. An empty or null list leaves every button disabled.
     */
    public void updateSupported() {
        setEnabled(false);
        boolean clearCurrentSelection = false;

        List list = clickPadData.getSupportedValues();
        if (list == null || list.size() == 0) {
            clearCurrentSelection = true;
        } else {
            for (GridButton button : buttonList) {
                Object value = button.getValue();
                if (value != null && list.contains(value)) {
                    button.setEnabled(true);
                } else if (value != null && value.equals(clickPadData.getCurrentSelection())) {
                    clearCurrentSelection = true;
                }
            }
        }

        if (clearCurrentSelection) {
            buttonGroup.clearSelection();
        }
    }

    /**
     * Each button is detached from the group and from its own click listener before it is
     * discarded.
     */
    private void clearButtonList() {
        while (buttonList.size() > 0) {
            GridButton button = buttonList.remove(0);
            buttonGroup.remove(button);
            button.dispose();
        }
    }

    private void initClickPadData(ClickPadData clickPadData) {
        this.clickPadData = clickPadData;
        removeAll();
        clearButtonList();

        // Null values are skipped, so they take no grid cell.
        List<Object> values = clickPadData.getCurrentValuesList();
        for (Object value : values) {
            if (value != null) {
                String text = clickPadData.valueToDisplayString(value);
                GridButton button = new GridButton();
                button.setValue(value, text);
                button.setEnabled(true);
                buttonGroup.add(button);
                buttonList.add(button);
            }
        }

        // setup the layout
        int columns = clickPadData.getCurrentKeypadColumns();
        int rows = clickPadData.getCurrentKeypadRows();

        // A zero count is derived by ceiling division. Example: 7 buttons with 3 columns give 7/3
        // = 2 plus 1 for the remainder, so 3 rows. If both counts are zero, the division by zero
        // throws ArithmeticException.
        if (rows == 0) {
            rows = buttonList.size() / columns;
            if (buttonList.size() % columns != 0) {
                rows++;
            }
        } else if (columns == 0) {
            columns = buttonList.size() / rows;
            if (buttonList.size() % rows != 0) {
                columns++;
            }
        }
        FormLayout layout = new FormLayout();

        // The growing, grouped specs make every column, and below every row, share the space
        // equally.
        for (int c = 1; c <= columns; c++) {
            ColumnSpec cspec = ColumnSpec.decode("fill:default:grow");
            layout.appendColumn(cspec);
            layout.addGroupedColumn(c);
        }

        for (int r = 1; r <= rows; r++) {
            RowSpec rspec = RowSpec.decode("fill:default:grow");
            layout.appendRow(rspec);
            layout.addGroupedRow(r);
        }

        setLayout(layout);
        int buttonIndex = 0;
        CellConstraints cell = new CellConstraints();
        // Cells are filled row by row. Cells past the last button stay empty, and when both counts
        // are given but too small, the extra buttons stay in buttonList without being added to the
        // panel.
        for (int r = 1; r <= rows; r++) {
            for (int c = 1; c <= columns; c++) {
                if (buttonIndex < buttonList.size()) {
                    GridButton button = buttonList.get(buttonIndex);
                    button.setEnabled(true);
                    // The name records the grid position, for example "clickPadGrid.r2.c1".
                    button.setName("clickPadGrid.r" + r + ".c" + c);
                    add(button, cell.xy(c, r));
                }
                buttonIndex++;
            }
        }
        // Reapplies the data's selection to the new buttons. This can notify listeners, and during
        // construction none are registered yet.
        Object initialSelection = clickPadData.getCurrentSelection();
        select(initialSelection);
    }

    // action listener support
    private Vector<ActionListener> actionListeners = new Vector<ActionListener>();

    public void addActionListener(ActionListener listener) {
        if (listener != null)
            actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        if (listener != null)
            actionListeners.remove(listener);
    }

    /**
     * Instance fields are initialised before the constructor body runs, even though they are
     * declared here, so the notify path reached from the constructor already sees them.
     */
    private boolean allowDuplicateClicks = false;
    private GridButton lastNotifiedButton = null;

    public boolean isAllowDuplicateClicks() {
        return allowDuplicateClicks;
    }

    public void setAllowDuplicateClicks(boolean allowDuplicateClicks) {
        this.allowDuplicateClicks = allowDuplicateClicks;
    }

    /**
     * A repeated click on the same button is not reported unless allowDuplicateClicks is set.
     * After a rebuild the buttons are new objects, so the first click always notifies.
     */
    private void notifyActionListeners(GridButton button) {
        if (button != null && clickPadData != null) {
            if (button != lastNotifiedButton || allowDuplicateClicks) {
                lastNotifiedButton = button;
                Object item = button.getValue();
                // The data is updated before listeners run, so a listener that reads the data sees
                // the new value.
                clickPadData.setCurrentSelection(item);
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SelectionChanged");
                for (ActionListener listener : actionListeners) {
                    listener.actionPerformed(event);
                }
            }
        }
    }

    /**
     * The theme supplies only the unselected colours; the selected button always gets
     * SELECTED_COLOR on black. Passing null as clickedButton gives every button the unselected
     * look.
     */
    public void buttonClicked(GridButton clickedButton, boolean notify) {
        Color bg1 = NOT_SELECTED_COLOR, fg1 = Color.BLACK, bg2 = SELECTED_COLOR, fg2 = Color.BLACK;
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        if (theme != null) {
            bg1 = theme.getButtonBgColor();
            fg1 = theme.getButtonFgColor();
        }

        for (GridButton b : buttonList) {
            if (b == clickedButton) {
                b.setSelected(true);
                b.setBackground(bg2);
                b.setForeground(fg2);
            } else {
                b.setSelected(false);
                b.setBackground(bg1);
                b.setForeground(fg1);
            }
        }

        if (notify)
            notifyActionListeners(clickedButton);
    }

    /**
     * Takes the first button whose value equals the selection by Util.equals and writes that
     * value, or null, into the data. Buttons and listeners change only when the selected button
     * changes. Example: with A selected, select(A) fires nothing, and select of an unknown value
     * sets the data to null and clears the group.
     */
    public void select(Object selection) {
        GridButton lastSelectedButton = getSelectedButton();
        GridButton newSelectedButton = null;
        if (selection != null) {
            for (GridButton button : buttonList) {
                Object buttonValue = button.getValue();
                if (Util.equals(selection, buttonValue)) {
                    newSelectedButton = button;
                    break;
                }
            }
        }

        //Set the new value
        if (newSelectedButton != null) {
            clickPadData.setCurrentSelection(newSelectedButton.getValue());
        } else {
            clickPadData.setCurrentSelection(null);
        }

        if (lastSelectedButton != newSelectedButton) {
            if (newSelectedButton != null) {
                newSelectedButton.setSelected(true);
                // Recolours the buttons and notifies the listeners for a selection made in code.
                buttonClicked(newSelectedButton, true);
            } else {
                buttonGroup.clearSelection();
            }
        }
    }

    /**
     * Returns the first button reporting itself selected, or null if there is none.
     */
    private GridButton getSelectedButton() {
        GridButton selectedButton = null;
        for (GridButton button : buttonList) {
            if (button.isSelected()) {
                selectedButton = button;
                break;
            }
        }
        return selectedButton;
    }

    /**
     * Loads the named layout into the same data object, optionally copies it into the given
     * defaults under defaultsKey, and then rebuilds the grid from it.
     */
    public void loadLayout(String name, SettingsData layout, OrderEntryDefaults updateTheseDefaults, String defaultsKey) {
        clickPadData.loadFromLayout(name, layout);
        if (updateTheseDefaults != null) {
            clickPadData.saveToOEDefaults(defaultsKey, updateTheseDefaults);
        }
        setClickPadData(clickPadData);
    }

    /**
     * Applies the flag to each button without calling JPanel's own setEnabled.
     */
    public void setEnabled(boolean isEnabled) {
        for (GridButton btn : buttonList) {
            btn.setEnabled(isEnabled);
        }
    }

    /**
     * Listens to its own clicks and forwards them to buttonClicked with notification on.
     */
    private class GridButton extends NColoredButton implements ActionListener {
        private Object value = null;
        private String displayString = null;

        public GridButton() {
            setPaintDisabledGray(true);
            setFocusable(false);
            addActionListener(this);

            // widen the left and right border insets
            Insets insets = new Insets(0, 0, 0, 0);
            this.getBorderInsets(insets);
            insets.left += 3;
            insets.right += 3;
            this.setBorderInsets(insets);
        }

        public String toString() {
            return (displayString == null) ?
                    super.toString() : displayString;
        }

        public void dispose() {
            removeActionListener(this);
        }

        /**
         * Ignores outside text changes; only setValue sets the label, through super.setText.
         */
        public void setText(String text) {
        }

        public void setValue(Object value, String display) {
            this.value = value;
            displayString = display;
            // A null display string falls back to the value's toString; when both are null, the
            // text is null.
            if (value != null && displayString == null)
                displayString = value.toString();
            super.setText(displayString);
        }

        public Object getValue() {
            return value;
        }

        public void actionPerformed(ActionEvent e) {
            buttonClicked(this, true);
        }
    }

    public static void main(String[] args) {
        try {
            // A theme that fails to load is ignored, and the current look and feel stays.
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
        } catch (Exception exc) {
            // do nothing
        }

        ClickPadData data1 = ClickPadData.getOrderTypeInstance();
        ClickPadData data2 = ClickPadData.getOrderExpiresInstance();
        ClickPadButtonsPanel panel1 = new ClickPadButtonsPanel(data1);
        ClickPadButtonsPanel panel2 = new ClickPadButtonsPanel(data2);

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Growing margins surround two centred cells, 2,2 and 4,2, with a 20px gap between them,
        // so the two panels sit side by side.
        frame.getContentPane().setLayout(new FormLayout("5px:grow, center:default, 20px, center:default, 5px:grow", "5px:grow, center:default, 5px:grow"));
        frame.getContentPane().add(panel1, "2,2");
        frame.getContentPane().add(panel2, "4,2");

        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
