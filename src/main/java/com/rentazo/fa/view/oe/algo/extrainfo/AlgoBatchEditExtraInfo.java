/*
 * Picks and builds the batch-mode editor for one extra-info parameter, based on the entry's type
 * and its options list. getBatchEditPopup returns null when the batch info, its parameter or a
 * ParameterValueExtraInfo is missing, or when no case matches the entry. The nested popup classes
 * share one pattern. Given an AlgoBatchEditInfo, each loads the entry's current string value into
 * its control. On confirm it writes a new string back with setEntryValue, hides itself, and
 * reports the same AlgoBatchEditInfo to that info's listener, which is how the result reaches the
 * caller.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.DecimalFormatAllowUnspecified;
import com.rentazo.fa.view.common.ui.DecimalFormatBounded;
import com.rentazo.fa.view.common.ui.IntegerField;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditCompleteListener;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The factory for getting a {@code AlgoPanel} instance for editing values in Batch Mode.
 */
public class AlgoBatchEditExtraInfo {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private AlgoBatchEditExtraInfo() {}

    /**
     * These labels are offered as choices for boolean entries, and the chosen label text is what
     * gets stored as the entry value.
     */
    private static final String[] boolValues = new String[] {"True", "False"};
    private static final String OK_LABEL = "OK";
    private static final String CANCEL_LABEL = "Cancel";

    /**
     * Factory Method for creating an {@code AlgoPanel} to edit a {@code ParameterValue}
     * @param batchInfo The object containing information for editing a batch value
     *
     * @return a AlgoPanel instance, or null if the parameter cannot be edited
     */
    public static AlgoPanel getBatchEditPopup(AlgoBatchEditInfo batchInfo) {
        // Each guard returns null instead of throwing, so callers must treat null as "this
        // parameter has no batch editor".
        if(batchInfo == null)
            return null;

        AlgoBatchEditParameter batchEditParameter = batchInfo.getBatchEditParameter();
        if(batchEditParameter == null)
            return null;

        Object obj = batchEditParameter.getParameter();
        // The instanceof test also rejects a null parameter, because instanceof is false for null.
        if(!(obj instanceof ParameterValueExtraInfo))
            return null;

        AlgoPanel popup = null;
        String displayName = batchEditParameter.getDisplayName();

        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)obj;
        // The entry is used without a null check, so any ParameterValueExtraInfo reaching here
        // must carry an entry.
        OEDestinationExtraInfoEntry entry = pvalue.getEntry();
        int entryType = entry.getType();

        // This first switch takes priority over the options list: date/time and boolean types get
        // their own panels even when the entry also has options.
        switch(entryType) {
            // date and/or time entry types
            case 2 :
            case 5 :
            case 11 :
                popup = new DateTimeAlgoPanel(displayName, entryType, batchInfo);
                break;
            // boolean entry type
            case 8 :
                popup = new ChoiceAlgoPanel(displayName, boolValues, batchInfo);
                break;
            default:
                break;
        }

        // For any type not matched above, a non-null, non-empty options array turns the entry into
        // a choice list. For example, type 1 with options {"A","B"} gets a ChoiceAlgoPanel rather
        // than an integer panel. A null or empty array falls through to the typed panels.
        if(popup == null) {
            String[] options = entry.getOptions();
            boolean isList = (options != null) && (options.length > 0);
            if(isList) {
                popup = new ChoiceAlgoPanel(displayName, options, batchInfo);
            }
        }

        // This is the typed fallback, reached only when neither a special type nor an options list
        // applied. Types 3 and 7 share the double panel, and types 4, 9 and 10 get a 15-column
        // text panel that is not right-aligned. Any other type leaves popup null.
        if(popup == null) {
            switch(entryType) {
                case 1:
                    popup = new IntegerAlgoPanel(displayName, batchInfo);
                    break;
                case 3:
                    popup = new DoubleAlgoPanel(displayName, batchInfo);
                    break;
                case 7:
                    popup = new DoubleAlgoPanel(displayName, batchInfo);
                    break;
                case 4:
                case 9:
                case 10:
                    popup = new TextAlgoPanel(displayName, 15, batchInfo, false);
                    break;
                default:
                    break;
            }
        }

        return popup;
    }

    /**
     * Shows a DateTimeDialog's controls inside a popup menu and stores the chosen moment, or
     * "NOW", as the entry value.
     */
    private static class DateTimePopup extends JPopupMenu implements ActionListener {

        private NLabel label;
        private DateTimeDialog dateTimeDialog = null;
        private AlgoBatchEditInfo batchEditInfo = null;

        /**
         * The three init flags are showCalendar, showTime and showSeconds. Type 2 shows all three.
         * Type 5 shows time without seconds. Type 11 and any other type show time with seconds but
         * no calendar.
         */
        public DateTimePopup(String label, int entryType, AlgoBatchEditInfo batchEditInfo) {
            super();

            if(entryType == 2) {
                init(label, true, true, true);
            } else if(entryType == 5) {
                init(label, false, true, false);
            } else if(entryType == 11) {
                init(label, false, true, true);
            } else {
                init(label, false, true, true);
            }

            // This must run after init, because setBatchEditInfo writes into the dateTimeDialog
            // that init creates.
            this.setBatchEditInfo(batchEditInfo);
        }

        public void setBatchEditInfo(AlgoBatchEditInfo batchEditInfo) {
            this.batchEditInfo = batchEditInfo;

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();

            String value = pvalue.getEntryValue();

            // The stored string is converted to a calendar first. The "NOW" check afterwards then
            // only sets the dialog's now flag on top of that date.
            GregorianCalendar gc = AlgoDateTimeHelper.convertToCalendar(value, true, null);

            this.dateTimeDialog.setDate(gc);
            if("NOW".equalsIgnoreCase(value))
                this.dateTimeDialog.setNow(true);
        }

        private void init(String labelText, boolean showCalendar, boolean showTime, boolean showSeconds) {
            this.label = new NLabel(labelText);
            this.label.setFontBold();

            // These overrides let the dialog's own buttons drive the popup. Each calls the
            // dialog's handler, records OK or Cancel on the shared info, then calls
            // actionPerformed. Status must be set before actionPerformed, because that method
            // checks isOK to decide whether to write a value.
            this.dateTimeDialog = new DateTimeDialog(null, new NCalendar(), new Point(0, 0), showCalendar, showTime, showSeconds) {

                public void jbCancelActionPerformed(ActionEvent e) {
                    super.jbCancelActionPerformed(e);

                    DateTimePopup.this.batchEditInfo.setIsCancel();

                    DateTimePopup.this.actionPerformed(e);
                }

                public void jbOkActionPerformed(ActionEvent e) {
                    super.jbOkActionPerformed(e);

                    DateTimePopup.this.batchEditInfo.setIsOK();

                    DateTimePopup.this.actionPerformed(e);
                }
            };

            this.dateTimeDialog.lockCalendar(new GregorianCalendar(), 2);

            JPanel controls = new JPanel();
            controls.setLayout(new BorderLayout());
            // The dialog's content pane is placed in the popup, so its controls and buttons appear
            // inside the popup menu.
            controls.add(this.dateTimeDialog.getContentPane(), BorderLayout.CENTER);

            add(controls);
        }

        /**
         * Do not set the label, in this case, what is created is the dateTimeDialog which is it's own entity,
         * @param text ignored
         */
        public void setLabel(String text) {
        }

        /**
         * Writes the entry only when the info is marked OK, but always hides the popup and
         * notifies the listener, whether the user confirmed or cancelled. When the now flag is set
         * or there is no calendar, the value becomes "NOW". Otherwise it is formatted for the
         * entry's type.
         */
        public void actionPerformed(ActionEvent evt) {

            if(this.batchEditInfo.isOK()) {
                AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
                ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();

                String newValue = null;
                GregorianCalendar calendar = this.dateTimeDialog.getGC();
                if((this.dateTimeDialog.isNow() == false) && (calendar != null)) {
                    // setTimeInMillis keeps the same instant but reads its fields in
                    // OE_SERVER_TIME_ZONE. When that zone differs from the local one, the
                    // formatted hour differs from what the user saw, although it names the same
                    // moment.
                    GregorianCalendar serverCalendar =  new GregorianCalendar();
                    serverCalendar.setTimeZone(AlgoDateTimeHelper.OE_SERVER_TIME_ZONE);
                    serverCalendar.setTimeInMillis(calendar.getTimeInMillis());
                    newValue = AlgoDateTimeHelper.getDateTimeString(serverCalendar, pvalue.getEntry().getType());
                } else {
                    newValue = "NOW";
                }

                pvalue.setEntryValue(newValue);
            }

            this.setVisible(false);
            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }
    }

    /**
     * Shows the parameter name followed by one menu item per option. Picking an item stores that
     * item's text verbatim as the entry value.
     */
    private static class ChoicePopup extends NPopupMenu
                                     implements ActionListener {

        private AlgoBatchEditInfo batchEditInfo = null;
        private NLabel parameterNameLabel = null;

        /**
         * options must not be null, because the for-each loop dereferences it. An empty array
         * leaves only the label, so no selection is possible.
         */
        private ChoicePopup(boolean blah, String label, String[] options, AlgoBatchEditInfo batchEditInfo) {
            super();

            this.parameterNameLabel = new NLabel(label);
            this.parameterNameLabel.setFontBold();
            // The empty border puts 2 pixels above and 10 below the label, separating it from the
            // option items.
            this.parameterNameLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 10, 0));
            add(this.parameterNameLabel);

            for(String option : options) {
                JMenuItem item = this.createMenuItem(option);
                this.add(item);

            }
            this.setBatchEditInfo(batchEditInfo);
        }

        public void setBatchEditInfo(AlgoBatchEditInfo batchEditInfo) {
            this.batchEditInfo = batchEditInfo;

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            pvalue.getEntryValue();
        }

        private JMenuItem createMenuItem(String label) {
            JMenuItem item = new JMenuItem(label);
            item.addActionListener(this);

            return item;
        }

        /**
         * A menu-item source marks OK and stores its text, and any other source marks the info
         * cancelled. Both paths then hide the popup and notify the listener, so the listener
         * always hears back exactly once per event.
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if(source instanceof JMenuItem) {
                this.batchEditInfo.setIsOK();
                String newValue = ((JMenuItem) source).getText();
                AlgoBatchEditParameter batchParameter = this.batchEditInfo.getBatchEditParameter();
                ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
                pvalue.setEntryValue(newValue);
            }
            else
                this.batchEditInfo.setIsCancel();

            this.setVisible(false);
            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }

        /**
         * Do not set the label, in this case, what is created are the options, it is just one item in a set,
         * as the current value, along with all the possible values
         * @param text ignored
         */
        public void setLabel(String text) {
        }
    }

    /**
     * A free-text editor with OK and Cancel buttons, where Enter in the field acts as OK.
     */
    private static class TextFieldPopup extends JPopupMenu
                                        implements ActionListener {

        private AlgoBatchEditInfo batchEditInfo = null;

        private NLabel label;
        private JTextField textField;
        private JButton okButton;
        private JButton cancelButton;

        public TextFieldPopup(String labelText, int columns, AlgoBatchEditInfo batchEditInfo, boolean rightAlign) {
            super();

            this.label = new NLabel(labelText);
            this.label.setFontBold();
            this.textField = new JTextField();
            this.textField.setColumns(columns);

            if (rightAlign) {
                this.textField.setHorizontalAlignment(JTextField.RIGHT);
            }

            // Enter is bound through the field's focused input map to the same doOkAction as the
            // OK button, so both commit identically.
            ActionMap amap = this.textField.getActionMap();
            InputMap imap = this.textField.getInputMap(JComponent.WHEN_FOCUSED);

            amap.put("enterKey", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doOkAction();
                }
            } );

            // The false argument binds the key press rather than the release.
            KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            imap.put(enterKey, "enterKey");

            // The growing outer columns centre the label and the field between them, and the 10px
            // rows pad above and below.
            JPanel controls = new JPanel(new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px"));
            controls.add(this.label, "2, 2");
            controls.add(this.textField, "4, 2");

            this.okButton = new JButton("OK");
            this.okButton.addActionListener(this);
            this.cancelButton = new JButton("Cancel");
            this.cancelButton.addActionListener(this);

            FormLayout buttonLayout = new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px");
            // Grouping columns 2 and 4 gives the OK and Cancel buttons equal widths.
            buttonLayout.addGroupedColumn(2);
            buttonLayout.addGroupedColumn(4);

            JPanel btnPanel = new JPanel(buttonLayout);
            btnPanel.add(this.okButton, "2, 2");
            btnPanel.add(this.cancelButton, "4, 2");

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(controls, BorderLayout.NORTH);
            panel.add(btnPanel, BorderLayout.SOUTH);

            this.add(panel);
            this.setBatchEditInfo(batchEditInfo);
        }

        public void setBatchEditInfo(AlgoBatchEditInfo batchEditInfo) {
            this.batchEditInfo = batchEditInfo;

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            String value = pvalue.getEntryValue();
            // A null stored value is shown as an empty field.
            if(value == null)
                value = "";
            this.textField.setText(value);
        }

        /**
         * Do not set the label, in this case, what is created is the textfield which is it's own entity,
         * @param text ignored
         */
        public void setLabel(String text) {
        }

        /**
         * Focus and select-all happen after super.show, once the field is on screen, so typing
         * replaces the whole current value.
         */
        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);

            this.textField.requestFocus();
            this.textField.selectAll();
        }

        /**
         * Any source other than the OK button is treated as Cancel.
         */
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == this.okButton) {
                doOkAction();
            }
            else {
                doCancelAction();
            }
        }

        /**
         * The text is trimmed before storing, so "  abc " is saved as "abc". An empty or all-blank
         * field stores "" and still marks OK.
         */
        private void doOkAction() {
            this.batchEditInfo.setIsOK();

            String newValue = this.textField.getText();
            newValue = newValue.trim();

            AlgoBatchEditParameter batchParameter = this.batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            pvalue.setEntryValue(newValue);

            setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }

        /**
         * Cancel leaves the entry value untouched and does not call setIsCancel, so the info keeps
         * whatever status it already had when the listener is notified.
         */
        private void doCancelAction() {
            setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }
    }

    /**
     * An integer editor whose input format depends on whether the entry's title mentions a
     * percentage.
     */
    private static class IntegerFieldPopup extends JPopupMenu
                                                 implements ActionListener {

        private AlgoBatchEditInfo batchEditInfo = null;

        private NLabel label;
        private IntegerField integerField;
        private JButton okButton;
        private JButton cancelButton;

        public IntegerFieldPopup(String labelText, AlgoBatchEditInfo batchEditInfo) {
            super();

            this.label = new NLabel(labelText);
            this.label.setFontBold();

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            OEDestinationExtraInfoEntry entry = pvalue.getEntry();
            String title = entry.getTitle();
            if(title == null)
                title = "";
            // The title is lowercased so the check ignores case. A title "Max Percent" becomes
            // "max percent", matches "percent", and gets the 0–100 bounded format. A null title
            // becomes "" and gets the unbounded "#" format.
            title = title.toLowerCase();

            if(title.contains("%") || title.contains("percent")) {
                this.integerField = new IntegerField(new DecimalFormatBounded("#", 0d, 100d, true));
            } else {
                this.integerField = new IntegerField(new DecimalFormatAllowUnspecified("#"));
            }
            this.integerField.setColumns(6);

            ActionMap amap = this.integerField.getActionMap();
            InputMap imap = this.integerField.getInputMap(JComponent.WHEN_FOCUSED);

            amap.put("enterKey", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doOkAction();
                }
            } );

            KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            imap.put(enterKey, "enterKey");

            JPanel controls = new JPanel(new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px"));
            controls.add(this.label, "2, 2");
            controls.add(this.integerField, "4, 2");

            this.okButton = new JButton("OK");
            this.okButton.addActionListener(this);
            this.cancelButton = new JButton("Cancel");
            this.cancelButton.addActionListener(this);

            FormLayout buttonLayout = new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px");
            buttonLayout.addGroupedColumn(2);
            buttonLayout.addGroupedColumn(4);

            JPanel btnPanel = new JPanel(buttonLayout);
            btnPanel.add(this.okButton, "2, 2");
            btnPanel.add(this.cancelButton, "4, 2");

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(controls, BorderLayout.NORTH);
            panel.add(btnPanel, BorderLayout.SOUTH);

            this.add(panel);
            this.setBatchEditInfo(batchEditInfo);
        }

        public void setBatchEditInfo(AlgoBatchEditInfo batchEditInfo) {
            this.batchEditInfo = batchEditInfo;

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            String value = pvalue.getEntryValue();
            if(value == null)
                value = "";
            this.integerField.setText(value);
        }

        /**
         * Do not set the label, in this case, what is created is the textfield which is it's own entity,
         * @param text ignored
         */
        public void setLabel(String text) {
        }

        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);

            this.integerField.requestFocus();
            this.integerField.selectAll();
        }

        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == this.okButton) {
                doOkAction();
            }
            else {
                doCancelAction();
            }
        }

        /**
         * An empty field stores "", clearing the value. Otherwise the text is parsed through
         * getInt and re-rendered, so the field text "42" is stored as "42" in Integer.toString
         * form.
         */
        private void doOkAction() {
            this.batchEditInfo.setIsOK();

            String newValue = "";
            String fieldText = this.integerField.getText();
            if(fieldText.length() > 0)
                newValue = Integer.toString(this.integerField.getInt());
            AlgoBatchEditParameter batchParameter = this.batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            pvalue.setEntryValue(newValue);
            this.setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }

        /**
         * As in the text popup, cancelling neither changes the value nor marks the info cancelled
         * before notifying.
         */
        private void doCancelAction() {
            setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }
    }

    /**
     * A decimal editor following the same layout and key bindings as the integer popup, with its
     * own number formats.
     */
    private static class DoubleFieldPopup extends JPopupMenu
                                                 implements ActionListener {
        private AlgoBatchEditInfo batchEditInfo = null;

        private NLabel label;
        private NumberField numberField;
        private JButton okButton;
        private JButton cancelButton;

        public DoubleFieldPopup(String labelText, AlgoBatchEditInfo batchEditInfo) {
            super();

            this.label = new NLabel(labelText);
            this.label.setFontBold();

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            OEDestinationExtraInfoEntry entry = pvalue.getEntry();
            String title = entry.getTitle();
            if(title == null)
                title = "";
            title = title.toLowerCase();

            // Percentage titles get the "0.00" pattern bounded to 0–100. Other titles get
            // "#.00######", which shows at least two and at most eight fraction digits.
            if(title.contains("%") || title.contains("percent")) {
                this.numberField = new NumberField(new DecimalFormatBounded("0.00", 0d, 100d, true));
            } else {
                this.numberField = new NumberField(new DecimalFormatAllowUnspecified("#.00######"));
            }
            this.numberField.setColumns(8);

            ActionMap amap = this.numberField.getActionMap();
            InputMap imap = this.numberField.getInputMap(JComponent.WHEN_FOCUSED);

            amap.put("enterKey", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doOkAction();
                }
            } );

            KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            imap.put(enterKey, "enterKey");

            JPanel controls = new JPanel(new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px"));
            controls.add(this.label, "2, 2");
            controls.add(this.numberField, "4, 2");

            this.okButton = new JButton("OK");
            this.okButton.addActionListener(this);
            this.cancelButton = new JButton("Cancel");
            this.cancelButton.addActionListener(this);

            FormLayout buttonLayout = new FormLayout("10px:grow, default, 10px, default, 10px:grow", "10px, default, 10px");
            buttonLayout.addGroupedColumn(2);
            buttonLayout.addGroupedColumn(4);

            JPanel btnPanel = new JPanel(buttonLayout);
            btnPanel.add(this.okButton, "2, 2");
            btnPanel.add(this.cancelButton, "4, 2");

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(controls, BorderLayout.NORTH);
            panel.add(btnPanel, BorderLayout.SOUTH);

            this.add(panel);
            this.setBatchEditInfo(batchEditInfo);
        }

        public void setBatchEditInfo(AlgoBatchEditInfo batchEditInfo) {
            this.batchEditInfo = batchEditInfo;

            AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            String value = pvalue.getEntryValue();
            if(value == null)
                value = "";
            this.numberField.setText(value);
        }

        /**
         * Do not set the label, in this case, what is created is the textfield which is it's own entity,
         * @param text ignored
         */
        public void setLabel(String text) {
        }

        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);

            this.numberField.requestFocus();
            this.numberField.selectAll();
        }

        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == this.okButton) {
                doOkAction();
            }
            else {
                doCancelAction();
            }
        }

        /**
         * A non-empty field is stored via Double.toString, so 12.5 becomes "12.5". Values of 10^7
         * or more switch to exponent form, so 10000000 is stored as "1.0E7".
         */
        private void doOkAction() {
            this.batchEditInfo.setIsOK();

            String newValue = "";
            String fieldText = this.numberField.getText();
            if(fieldText.length() > 0)
                newValue = Double.toString(this.numberField.getDouble());
            AlgoBatchEditParameter batchParameter = this.batchEditInfo.getBatchEditParameter();
            ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo)batchParameter.getParameter();
            pvalue.setEntryValue(newValue);
            this.setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }

        private void doCancelAction() {
            setVisible(false);

            AlgoBatchEditCompleteListener listener = this.batchEditInfo.getListener();
            listener.batchEditComplete(this.batchEditInfo);
        }
    }
}
