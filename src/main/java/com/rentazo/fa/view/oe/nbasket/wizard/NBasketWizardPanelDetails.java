/*
 * Builds the wizard page where the user names a basket and picks one of three basket types with
 * radio buttons: empty, loaded from a file, or a symbol list. Each radio sits beside its own
 * selector panel, and every radio change runs updateState, which enables the chosen panel and dims
 * the rest. load() copies basketData into the name panel and all three selector panels and then
 * picks a radio. save() and checkValid() handle the name first and then only the panel whose radio
 * is selected. In any mode other than NEW, the radios are hidden and only the selected group is
 * shown.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionLoadFile;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The wizard panel to specify basket details
 */
@SuppressWarnings({ "HardCodedStringLiteral" })
public class NBasketWizardPanelDetails extends NBasketWizardPanelBase {
    // Page title used in NEW mode; load() sets the same text as a literal.
    private static final String CREATE_NEW_LIST = "Create New Basket";

    private final NBasketFrame parentFrame;
    private final NBasketDataWizard parentWizard;

    private NBNameSelectorPanel basketNamePanel;
    private JPanel basicRBOuterPanel;
    private JPanel fileRBOuterPanel;
    private JPanel symbolRBOuterPanel;
    private NBEmptySelectorPanel basicRBInnerPanel;
    private NBFileSelectorPanel fileRBInnerPanel;
    private NBSymbolListSelectorPanel symbolRBInnerPanel;

    private JRadioButton basicRB;
    private JRadioButton fileRB;
    private JRadioButton symbolRB;
    private ButtonGroup bGroup;

    // True only while initComponents runs, because setSelected on a GroupRadio fires updateState
    // before basketNamePanel and the inner panels exist.
    private boolean ignoreUpdateState = false;

    public NBasketWizardPanelDetails(NBasketFrame parentFrame
                                     , NBasketDataWizard wizard
                                     , NBasketData inData
                                     , NBasketDataWizard.Mode editMode) {
        super(parentFrame, inData, editMode);
        this.parentFrame = parentFrame;
        parentWizard = wizard;

        // Without this guard, basicRB.setSelected(true) in initComponents would reach updateState
        // while basketNamePanel is still null.
        ignoreUpdateState = true;
        initComponents();
        ignoreUpdateState = false;

        // First sync of panel enablement and visibility with the default radio, once every
        // component exists.
        updateState();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    // ================================================================================
    // initialisation
    // ================================================================================

    private void initComponents() {
        // RadioButton
        basicRB = new GroupRadio();
        fileRB = new GroupRadio();
        symbolRB = new GroupRadio();

        bGroup = new ButtonGroup();
        bGroup.add(basicRB);
        bGroup.add(fileRB);
        bGroup.add(symbolRB);
        // Clearing first and then selecting basicRB makes the empty basket the default type; the
        // listener fires but returns early because of the guard.
        bGroup.clearSelection();
        basicRB.setSelected(true);
        fileRB.setSelected(false);
        symbolRB.setSelected(false);

        basketNamePanel = new NBNameSelectorPanel(parentFrame, this);

        basicRBInnerPanel = new NBEmptySelectorPanel(parentFrame, this);
        fileRBInnerPanel = new NBFileSelectorPanel(parentFrame, this);
        symbolRBInnerPanel = new NBSymbolListSelectorPanel(parentFrame, this);

        // createGroupPanel returns null only for a null inner panel, and all three are non-null
        // here.
        basicRBOuterPanel = createGroupPanel(basicRB, basicRBInnerPanel);
        fileRBOuterPanel = createGroupPanel(fileRB, fileRBInnerPanel);
        symbolRBOuterPanel = createGroupPanel(symbolRB, symbolRBInnerPanel);

        // panel to show name and list
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // add base name panel
        panel.add(basketNamePanel);

        panel.add(new JLabel("Basket Type:"));

        // add group component
        panel.add(basicRBOuterPanel);
        panel.add(fileRBOuterPanel);
        panel.add(symbolRBOuterPanel);

        // set the content for the wizard page
        if (getEditMode() != NBasketDataWizard.Mode.NEW) {
            setContent("Edit Symbol List", panel); // todo move to text
        } else {
            setContent(CREATE_NEW_LIST, panel); // todo move to text
        }
    }

    // ================================================================================
    // method
    // ================================================================================

    private void updateState() {
        if (ignoreUpdateState) {
            return;
        }
        String text = parentFrame.getNBasketView().getCurrentBasketName();
        // This is only a fallback; the selected group's updateState call below overrides it with
        // that panel's default name.
        basketNamePanel.setDefaultSymbolListName(text); // this will keep using the same default name
        updateState(basicRBOuterPanel, basicRBInnerPanel, basicRB);
        updateState(fileRBOuterPanel, fileRBInnerPanel, fileRB);
        updateState(symbolRBOuterPanel, symbolRBInnerPanel, symbolRB);
    }

    // Syncs one radio's group: marks and enables the inner panel to match the radio, passes on its
    // default name if chosen, and shows or hides the group for the edit mode.
    private void updateState(JPanel mainPanel, NBSelectorPanelBase panel, JRadioButton radio) {
        boolean isSelected = radio.isSelected();
        panel.setSelected(isSelected);
        ViewUtil.setEnabledComponent(panel, isSelected); // todo this should be automatic when set selected

        // this will set the default name to use the panel basket name, but may change if basket name is edited
        // it will then keep using the same default name
        if (isSelected) {
            basketNamePanel.setDefaultSymbolListName(panel.getDefaultBasketDataName());
        }

        // here decide whether must hide radio and panel due to edit basket
        if (getEditMode() != NBasketDataWizard.Mode.NEW) {
            radio.setVisible(false);    // hide the radio button
            mainPanel.setVisible(isSelected);
            panel.setVisible(isSelected);
            panel.setSelected(false);
        } else {
            radio.setVisible(true);
            panel.setVisible(true);
            mainPanel.setVisible(true);
        }
    }

    // Fixed text; the visible header comes from setContentHeader in load().
    @Override
    public String getTitle() {
        return "nothing";
    }

    // ================================================================================
    // @Override
    // ================================================================================

    @Override
    public void load() {
        final NBasketDataWizard.Mode editMode = getEditMode();
        if (editMode != NBasketDataWizard.Mode.NEW) {
            setContentHeader("Edit Symbol List"); // todo move to text
        } else {
            setContentHeader("Create New Basket"); // todo move to text
        }

        // With null basketData the radios keep their current state, but updateState below still
        // resyncs the panels.
        if (basketData != null) {
            basketNamePanel.loadFrom(basketData);

            // This can be made to be clever enough to select the correct panel
            bGroup.clearSelection();
            if (basketData.isFileType()) {
                fileRB.setSelected(true);
            } else if (!basketData.isSymbolGroup() && editMode == NBasketDataWizard.Mode.NEW) {
                // select create new basket option
                basicRB.setSelected(true);
            } else {
                symbolRB.setSelected(true);
            }

            // All three panels load the data whatever radio is chosen, so switching type later
            // shows prefilled values.
            basicRBInnerPanel.loadFrom(basketData);
            fileRBInnerPanel.loadFrom(basketData);
            symbolRBInnerPanel.loadFrom(basketData);
        }

        // Runs again after the panels have loaded, so the default name can come from the loaded
        // panel.
        updateState();
    }

    // instead of trying to return a basket it should get injected when created
    @Override
    public NBasketData save() {
        LogFile2.println("##################################### put break point here #########################################");

        // By default the page writes into the existing basketData in place.
        NBasketData basket = basketData;
        String origName = basketData.getName();
        String nameNow = basketNamePanel.getGroupName();
        boolean nameChanged = !nameNow.equals(origName);
        final NBasketDataWizard.Mode editMode = getEditMode();
        // A rename in COPIED_NEW or EDIT mode works on a copy instead. For example, "A" renamed to
        // "B" calls makeCopy("A", "B"), and the copy replaces basketData, so later loads and saves
        // use it. In NEW mode, or with an unchanged name, the original is written.
        if (nameChanged
            && (editMode == NBasketDataWizard.Mode.COPIED_NEW || editMode == NBasketDataWizard.Mode.EDIT)) {

            basket = basketData.makeCopy(origName, nameNow);

            basketData = basket;
        }

        // The name is saved first, then only the selected type's panel writes; with no radio
        // selected, only the name is saved.
        basketNamePanel.saveTo(basket);

        if (basicRB.isSelected()) {
            basicRBInnerPanel.saveTo(basket);
        } else if (fileRB.isSelected()) {
            fileRBInnerPanel.saveTo(basket);
        } else if (symbolRB.isSelected()) {
            symbolRBInnerPanel.saveTo(basket);
        }

        return basket;
    }

    // so this panel will not throw error
    @Override
    public boolean checkValidPrevPage() {
        return true;
    }

    @Override
    public boolean checkValid() {
        // The name is checked first, and a type panel is checked only if the name passed. Only the
        // first collected error is shown. An invalid result with an empty list shows nothing.
        ArrayList<String> errors = new ArrayList<>();
        boolean valid = basketNamePanel.checkValid(errors);
        if (valid) {
            if (basicRB.isSelected()) {
                valid = basicRBInnerPanel.checkValid(errors);
            } else if (fileRB.isSelected()) {
                valid = fileRBInnerPanel.checkValid(errors);
            } else if (symbolRB.isSelected()) {
                valid = symbolRBInnerPanel.checkValid(errors);
            }
        }

        if (!valid && errors.size() > 0) {
            showError(errors.get(0));
        }

        return valid;
    }

    // ================================================================================
    // method
    // ================================================================================

    private JPanel createGroupPanel(JRadioButton inRadioButton, JPanel containerPanel) {

        // Lays out the radio on the west and its panel in the centre, with a 10-pixel gap below
        // each group.
        if (containerPanel == null) {
            return null;
        }
        JPanel radioPanel = new JPanel(new BorderLayout());
        // NORTH keeps the radio at the top edge when the inner panel is taller.
        radioPanel.add(inRadioButton, BorderLayout.NORTH);

        JPanel optionPanel = new JPanel(new BorderLayout(0, 0));
        optionPanel.add(radioPanel, BorderLayout.WEST);
        optionPanel.add(containerPanel, BorderLayout.CENTER);
        optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        return optionPanel;
    }

    // ================================================================================
    // Helper class
    // ================================================================================
    private class GroupRadio
            extends JRadioButton
            implements ItemListener {
        public GroupRadio() {
            super();

            // A 5-pixel right margin separates the radio from its inner panel.
            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 5));
            addItemListener(this);
        }

        // ================ implement ItemListener ===============================================
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateState();
            }
        }

    }

    // ================================================================================
    // Helper class
    // ================================================================================

    private class NBEmptySelectorPanel
            extends NBSelectorPanelBase {
        public NBEmptySelectorPanel(NBasketFrame parentFrame, NBasketWizardPanelBase wizard) {
            super(parentFrame, wizard);
            initComponents();
        }

        private void initComponents() {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            panel.add(new JLabel("Empty basket for data to be entered manually."));
            setContent("Empty Basket", panel); // todo move to text
        }

        @Override
        public void loadFrom(NBasketData basketData) {
        }

        @Override
        public void saveTo(NBasketData basketData) {
            // The passed basket data is not used here; the frame creates the basket itself.
            parentFrame.addNewBasket();
        }

        @Override
        public boolean checkValid(List<String> errors) {
            return true;
        }
    }

    // ================================================================================
    // Helper class
    // ================================================================================

    private class NBFileSelectorPanel
            extends NBSelectorPanelBase {

        public NBFileSelectorPanel(NBasketFrame parentFrame, NBasketWizardPanelBase wizard) {
            super(parentFrame, wizard);

            JButton loadFileBtn = new JButton(new NBasketActionLoadFile(parentFrame));
            loadFileBtn.setText("Load File...");
            // A second listener beside the button's action, so one click both starts the file load
            // and closes the wizard.
            loadFileBtn.addActionListener(ev -> doLoadFile());

            JPanel filePanel = new JPanel(new BorderLayout(5, 5));
            filePanel.add(loadFileBtn, BorderLayout.WEST);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(filePanel, BorderLayout.NORTH);
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setContent("Import File", panel); // todo move to text
        }

        private void doLoadFile() {
            parentWizard.dispose();
        }

        @Override
        public void loadFrom(NBasketData basketData) {
            LogFile2.println("111");
        }

        // todo rename this to apply or something
        @Override
        public void saveTo(NBasketData basketData) {
            LogFile2.println("222");

        }

        @Override
        public boolean checkValid(List<String> errors) {
            LogFile2.println("333");
            return true;
        }
    }

}
