/*
 * Dialog for editing a RankingCollection: a name field, one row per ranking item, and a
 * refresh-interval spinner with OK and Cancel. Each row has a field choice, a weighting, and
 * ascending or descending buttons. The constructor builds and shows the dialog. OK first passes
 * validateForm, then sets isOKButton and hides the window. The caller then checks isOKButton and
 * calls getFormFields, which writes the edited values back into the same collection object.
 * formFieldsArray holds one GUIFormFields per shown row, in screen order, linking the widgets to
 * the rebuilt items.
 */
package com.rentazo.fa.view.ranking;

import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingItem;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.alert.AlertTableInfo;
import com.rentazo.fa.view.autocomplete.AlertAutoCompleteComboBox;
import com.rentazo.fa.view.autocomplete.AutoCompleteTextField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.wonderly.awt.Packer;

public class RankingEditView extends NiDialog implements ActionListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); // should stay defined before other static members that use it

    /**
     * Blank rows are added until at least this many rows are shown.
     */
    public static final int MINIMUM_RANKINGS_TO_DISPLAY = 5;
    public static final String TITLE_STRING = theStringBundle.getString("REV_Title");
    public static final String FIELD_STRING = theStringBundle.getString("REV_Field");
    public static final String WEIGHTING_STRING = theStringBundle.getString("REV_Weighting");
    public static final String ASCENDING_STRING = theStringBundle.getString("REV_Ascending");
    public static final String DESCENDING_STRING = theStringBundle.getString("REV_Descending");
    public static final String EVERY_STRING = theStringBundle.getString("REV_Every");
    public static final String SECONDS_STRING = theStringBundle.getString("REV_Seconds");
    public static final String NAME_STRING = theStringBundle.getString("REV_Name");
    public static final String OK_STRING = theStringBundle.getString("OK_Str");
    public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String NEED_TIME_VALUE_STRING = theStringBundle.getString("REV_NeedTimeValueString");
    protected static final String MISSING_DATA_STRING = theStringBundle.getString("REV_MissingDataString");
    protected static final String RANKING_NEEDS_NAME_STRING = theStringBundle.getString("REV_NeedRankingNameString");
    public JTextField rankingNameTextField = null;
    public JSpinner secondsSpinner = null;
    public JButton okButton = new JButton(OK_STRING);
    public JButton cancelButton = new JButton(CANCEL_STRING);
    /**
     * Becomes true only when OK is pressed and validation passes.
     */
    protected boolean isOKButton = false;
    protected RankingCollection rankingCollection = null;
    protected List<GUIFormFields> formFieldsArray = null;
    /**
     * Set only when the parent is a RankingSelectionView; it is used to reject names that are
     * already taken.
     */
    private RankingSelectionView rankingSelectionView = null;

    public RankingEditView(Container parent, RankingCollection collection) {
        super(parent, "", true);
        if (parent instanceof RankingSelectionView) {
            rankingSelectionView = (RankingSelectionView) parent;
        }
        rankingCollection = collection;

        final int collectionSize = collection.size();

        // The size is only a starting capacity; padding rows may add more entries.
        formFieldsArray = new ArrayList<GUIFormFields>(collectionSize);

        setDefaultLocation(parent);
        // Also calls setVisible(true), so the dialog is shown from inside the constructor.
        addComponents();
    }

    private void addComponents() {
        setTitle(TITLE_STRING);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getRankingNamePanel(), BorderLayout.NORTH);
        getContentPane().add(getRankingCreationPanel(), BorderLayout.CENTER);
        getContentPane().add(getBottomPanel(), BorderLayout.SOUTH);
        pack();
        setVisible(true);
        setResizable(false);
    }

    public JPanel getRankingNamePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        rankingNameTextField = new JTextField();
        JLabel nameLabel = new JLabel(NAME_STRING);
        // A null name leaves the field empty.
        String name = rankingCollection.getName();
        if (name != null) {
            rankingNameTextField.setText(name);
        }
        panel.add(nameLabel, BorderLayout.WEST);
        panel.add(rankingNameTextField, BorderLayout.CENTER);
        return panel;
    }

    public String getRankingName() {
        return rankingNameTextField.getText();
    }

    public JPanel getRankingCreationPanel() {
        final int insetSize = 2;
        final Insets emptyInsets = new Insets(insetSize, insetSize, insetSize, insetSize);
        JPanel panel = new JPanel();
        Packer packer = new Packer(panel);
        JLabel lab = new JLabel(FIELD_STRING);
        JLabel weightLabel = new JLabel(WEIGHTING_STRING);
        packer.pack(lab);
        // The gridx, gridy and inset calls after a pack set the grid position of the component
        // just packed; the labels go in header row 0.
        packer.gridx(0).gridy(0).inset(emptyInsets);
        packer.pack(weightLabel);
        packer.gridx(1).gridy(0).inset(emptyInsets);
        // The iterator is untyped; entries that are not RankingItem are skipped, and row only
        // advances for items.
        Iterator rankingEnum = rankingCollection.iterator();
        int row = 1;
        while (rankingEnum.hasNext()) {
            Object object = rankingEnum.next();
            if (object instanceof RankingItem) {
                addRow(packer, row++, (RankingItem) object);
            }
        }
        // pad with empty rows so at least the minimum number of rankings is shown
        while (row <= MINIMUM_RANKINGS_TO_DISPLAY) {
            addRow(packer, row++, new RankingItem());
        }

        return panel;
    }

    /**
     * Always returns 0; callers ignore the result.
     */
    protected int addRow(Packer packer, int row, RankingItem item) {
        final int insetSize = 2;
        final Insets emptyInsets = new Insets(insetSize, insetSize, insetSize, insetSize);
        GUIFormFields formFields = new GUIFormFields();
        formFieldsArray.add(formFields);
        // An item with no field selects the first entry in the combo box.
        if (item.getFieldID() != null) {
            formFields.comboBox.setSelectedItem(item.getFieldID().getTitle());
        } else {
            formFields.comboBox.setSelectedIndex(0);
        }
        formFields.weightField.setValue(item.getWeighting());
        // Both buttons share a ButtonGroup, so selecting one clears the other.
        if (item.isAscending()) {
            formFields.ascendingRadioButton.setSelected(true);
        } else {
            formFields.decendingRadioButton.setSelected(true);
        }
        packer.pack(formFields.comboBox).gridx(0).gridy(row).inset(emptyInsets);
        packer.pack(formFields.weightField).gridx(1).gridy(row).fillx().inset(emptyInsets);
        packer.pack(formFields.ascendingRadioButton).gridx(2).gridy(row).inset(emptyInsets);
        packer.pack(formFields.decendingRadioButton).gridx(3).gridy(row).inset(emptyInsets);
        return 0;
    }

    public JPanel getTimerPanel() {
        JPanel panel = new JPanel(new FlowLayout());
        JLabel everyLabel = new JLabel(EVERY_STRING);
        JLabel secondsLabel = new JLabel(SECONDS_STRING);
        int seconds = rankingCollection.getSeconds();
        // Allows 1 to 3600 seconds in steps of 1; a stored value outside that range makes the
        // SpinnerNumberModel constructor throw IllegalArgumentException.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(seconds, 1, 3600, 1);
        secondsSpinner = new JSpinner(spinnerModel);
        // The "#" pattern shows whole numbers with no grouping separators.
        JSpinner.NumberEditor numEditor = new JSpinner.NumberEditor(secondsSpinner, "#");
        secondsSpinner.setEditor(numEditor);
        panel.add(everyLabel);
        panel.add(secondsSpinner);
        panel.add(secondsLabel);
        return panel;
    }

    public JPanel getBottomPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(getTimerPanel(), BorderLayout.WEST);
        panel.add(createOkCancelButtonPanel(this, this), BorderLayout.EAST);
        return panel;
    }

    public RankingCollection getFormFields() {
        // Clears the collection first, so each call replaces its rankings with the current rows.
        rankingCollection.removeAllRankings();
        for (GUIFormFields formFields : formFieldsArray) {
            String fieldIDName = formFields.getFieldIDString();
            int weight = formFields.getWeight();
            boolean isAscending = formFields.isAscending();
            RankingItem rankingItem = new RankingItem(fieldIDName, weight, isAscending);
            // Only rows whose RankingItem reports isValid are kept, in row order.
            if (rankingItem.isValid()) {
                rankingCollection.add(rankingItem);
            }
        }
        // get the name from the text field
        String rankingName = rankingNameTextField.getText();
        if (rankingName != null) {
            // The name is stored untrimmed, even though validateForm checks the trimmed text.
            rankingCollection.setName(rankingName);
        }

        // get seconds from spinner
        Number secondsNum = (Number) secondsSpinner.getValue();
        // The spinner's model holds a Number; intValue turns it into whole seconds.
        int seconds = secondsNum.intValue();
        rankingCollection.setSeconds(seconds);
        return rankingCollection;
    }

    public boolean validateForm() {
        // valid if name entered and new
        boolean isValid = false;
        // Trimmed, so a name made only of spaces counts as missing.
        String rankingName = rankingNameTextField.getText().trim();
        if (rankingName != null && rankingName.length() > 0) {
            // Keeping the collection's current name passes without a duplicate check; for example,
            // an edited ranking named "Top" can stay "Top".
            if (rankingName.equals(rankingCollection.getName())) {
                isValid = true;
            } else {
                // When the parent is not a RankingSelectionView, a name that differs from the
                // current one leaves isValid false.
                if (rankingSelectionView != null) {
                    isValid = !rankingSelectionView.doesRankingExist(rankingName);
                    if (!isValid) {
                        JOptionPane.showMessageDialog(this, "\"" + rankingName + "\" is already in use", "Name In Use", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, RANKING_NEEDS_NAME_STRING, MISSING_DATA_STRING, JOptionPane.WARNING_MESSAGE);
        }
        return isValid;
    }

    /**
     * @return whether the dialog was closed with the OK button.
     */
    public boolean isOKButton() {
        return isOKButton;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        // Compares the command with the localized button labels, ignoring case.
        if (actionCommand.equalsIgnoreCase(OK_STRING)) {
            if (validateForm()) {
                isOKButton = true;
                // The dialog is hidden rather than disposed, so the caller can still read its
                // fields.
                setVisible(false);
            }
        } else if (actionCommand.equalsIgnoreCase(CANCEL_STRING)) {
            // Cancel leaves isOKButton false.
            setVisible(false);
        }
    }

    /**
     * The widgets for one ranking row; addRow lays them out and getFormFields reads them back.
     */
    public static class GUIFormFields {
        public AlertAutoCompleteComboBox comboBox = new AlertAutoCompleteComboBox(AlertTableInfo.getFieldsPlusSymbol());
        public JFormattedTextField weightField = new JFormattedTextField(new DecimalFormat("#"));
        public JRadioButton ascendingRadioButton = new JRadioButton(ASCENDING_STRING, true);
        /**
         * Starts unselected; addRow picks the matching direction for each item.
         */
        public JRadioButton decendingRadioButton = new JRadioButton(DESCENDING_STRING, false);
        public ButtonGroup directionButtonGroup = new ButtonGroup();

        public GUIFormFields() {
            init();
        }

        public void init() {
            weightField.setHorizontalAlignment(JTextField.RIGHT);
            directionButtonGroup.add(ascendingRadioButton);
            directionButtonGroup.add(decendingRadioButton);
            comboBox.setEditable(true);
        }

        public String getFieldIDString() {
            // Reads the text typed into the editor, which may not match any list entry.
            AutoCompleteTextField editor = (AutoCompleteTextField) comboBox.getEditor().getEditorComponent();
            String text = editor.getText();
            // Commits the typed text as the selection, so typed but unconfirmed text is what gets
            // returned.
            comboBox.setSelectedItem(text);
            return (String) comboBox.getSelectedItem();
        }

        public int getWeight() {
            String weightStr = weightField.getText();
            int weight = 0;
            try {
                // Uses the default-locale NumberFormat, which parses a leading number: "12abc"
                // gives 12 and "3.7" gives 3. Empty or non-numeric text throws ParseException,
                // which is caught, so the weight stays 0.
                weight = NumberFormat.getInstance().parse(weightStr).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return weight;
        }

        public boolean isAscending() {
            boolean isAsc = true;
            // Ascending unless the descending button is selected.
            if (decendingRadioButton.isSelected()) {
                isAsc = false;
            }
            return isAsc;
        }
    }
}
