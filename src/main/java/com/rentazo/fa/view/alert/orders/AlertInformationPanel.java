/*
 * Builds the information section of the order alert editor and tracks symbol resolution for it.
 * Construction lays out two card panels: one switches between a symbol entry and an order-group
 * chooser by alert-on-type, the other between editable name/description fields and read-only
 * labels. Below them sit scheme and sound panels, plus a template category combo when admin or
 * control flags allow it. Typing a symbol starts a portfolio lookup, and its callback stores the
 * resolved string and data, passes the data to the owning dialog, and frees a one-permit semaphore
 * that waitForSymbol blocks on. The dialog then reads the fields through isCriteriaValid and the
 * getters.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.alert.groups.AlertGroupListener;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.alert.scheme.AlertSchemeSelectorPanel;
import com.rentazo.fa.view.alert.scheme.AlertSchemeSoundPanel;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Receives four kinds of events: alert-on-type switches, group collection changes, symbol field
 * text changes and portfolio symbol lookup results.
 */
public class AlertInformationPanel extends JPanel implements AlertValidation, AlertOnTypeListener, AlertGroupListener,
        SymbolTextFieldChangedListener, NSymbolChangedListener {
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Holds one permit. A new lookup or a stale symbol takes it without blocking, and the lookup
     * callback gives it back, so waitForSymbol can wait for a pending resolution.
     */
    private Semaphore lock = new Semaphore(1);
    private JButton groupEditButton = UIResourceFactory.createButton(resourceHandler, "alertEdit", false);
    private JButton schemeEditButton = UIResourceFactory.createButton(resourceHandler, "alertEdit", false);
    private JTextField name;
    private JTextPane description;
    /**
     * Copy-on-write lets a listener add or remove listeners while fireAlertNameListener is
     * iterating.
     */
    private List<AlertNameListener> alertNameListeners = new CopyOnWriteArrayList<>();
    private NameFieldListener nameFieldListener = new NameFieldListener();
    private JComboBox<String> categoryComboBox = null;
    private JComboBox<AlertContextGroup> alertContextCB = null;
    private SymbolTextField symbolField = new SymbolTextField();
    private final JTextField notesTF = new JTextField(20);
    private JPanel alertOnTypeCardPanel = null;
    private JPanel descriptionCardPanel = null;
    /**
     * Current alert-on-type. It picks the visible card, and validation demands a resolved symbol
     * only when it is the type with id 1.
     */
    private AlertOnType alertOnType = null;
    /**
     * Text shown by the read-only labels. It is refreshed from the editable fields whenever
     * setDescriptionFieldsEditable(false) runs.
     */
    private String alertName = "";
    private String alertDescription = "";
    /**
     * Matching string of the last successful lookup. It is null while nothing is resolved or after
     * the field text went stale, and validation and getSubscribeString read it.
     */
    private String resolvedSymbol = null;
    /**
     * Data from the last successful lookup. The portfolio listener registration is keyed by it, so
     * it is what dispose and later lookups unregister.
     */
    private SymbolData symbolData = null;
    private JLabel alertNameLabel = new JLabel();
    private JLabel alertDescriptionLabel = new JLabel();
    private AlertSchemeSelectorPanel alertSchemePanel = null;
    private AlertSchemeSoundPanel alertSoundPanel = new AlertSchemeSoundPanel();

    private static final String MANAGE_GROUPS = "Manage Groups";
    private static final String MANAGE_SCHEMES = "Manage Schemes";
    private static final String SYMBOL_PANEL = "SymbolPanel";
    private static final String ORDER_PANEL = "OrderPanel";
    private static final String EDIT_DESC_PANEL = "EditDescription";
    private static final String STATIC_DESC_PANEL = "StaticDescription";

    private OrderAlertEditDialog parent = null;
    /**
     * Set once a not-found dialog has been shown for the current symbol, and reset when a new
     * symbol is typed, so one entry gives at most one dialog.
     */
    private boolean isErrorHandled = false;

    public AlertInformationPanel(OrderAlertEditDialog parent, String category, Alert alert) {
        super();

        // Must be set before init, because init reads parent for the template-panel condition.
        this.parent = parent;

        init(alert, category);
    }

    private void init(Alert alert, String category) {
        // Paired with the removal in dispose. Until then, group changes rebuild alertContextCB.
        AlertGroupCollection.instance().addListener(this);

        JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0", "[fill, grow][fill,grow]", "[fill,grow][]"));
        alertSchemePanel = new AlertSchemeSelectorPanel(this);
        groupEditButton.setContentAreaFilled(false);
        groupEditButton.setToolTipText(MANAGE_GROUPS);

        schemeEditButton.setContentAreaFilled(false);
        schemeEditButton.setToolTipText(MANAGE_SCHEMES);

        // These builders must run before the later code, because they create alertContextCB and
        // register the symbol field listener. getEditableDescriptionPanel likewise creates name
        // and description, which init and addComponentNames dereference.
        JPanel symbolPanel = getSymbolPanel();
        JPanel orderPanel = getOrderPanel(alert);

        alertOnTypeCardPanel = new JPanel(new CardLayout());
        alertOnTypeCardPanel.add(symbolPanel, SYMBOL_PANEL);
        alertOnTypeCardPanel.add(orderPanel, ORDER_PANEL);

        descriptionCardPanel = new JPanel(new CardLayout());
        // CardLayout shows the first card added, so the description starts read-only until
        // setDescriptionFieldsEditable(true) is called.
        descriptionCardPanel.add(getStaticDescriptionPanel(alert), STATIC_DESC_PANEL);
        descriptionCardPanel.add(getEditableDescriptionPanel(alert), EDIT_DESC_PANEL);

        // Size groups give the type card and the description card the same width and height.
        panel.add(alertOnTypeCardPanel, "cell 0 0, sgx panelx, sgy panel");
        panel.add(descriptionCardPanel, "cell 1 0, sgx panelx, sgy panel");

        // Cell column 0, row 1, spanning two columns, so the scheme and sound panels run under
        // both cards.
        panel.add(alertSchemePanel, "cell 0 1 2 1");
        panel.add(alertSoundPanel, "cell 0 2 2 1");
        alertSoundPanel.setParent(panel);

        // A non-empty string stored under key 19 pre-fills the symbol field, and the note fills
        // the notes field.
        if (alert != null) {
            alertSchemePanel.setAlertScheme(alert.getAlertScheme());
            String symbol = alert.getString(19);
            if (symbol != null && !symbol.isEmpty()) {
                symbolField.setText(symbol);
            }
            notesTF.setText(alert.getNote());
        }
            // When the field loses focus, it checks whether the resolved symbol still matches the
            // text.
            symbolField.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    // do nothing
                }

                @Override
                public void focusLost(FocusEvent e) {
                    // The symbol counts as stale if nothing was resolved or the text no longer
                    // names symbolData. Then the resolved string is dropped, so validation fails
                    // until a new lookup succeeds.
                    if (symbolData == null || resolvedSymbol == null || (symbolData != null && !symbolField.isThisTheCurrentSymbol(symbolData))) {
                        resolvedSymbol = null;
                        // Takes the permit if it is free, so the next waitForSymbol blocks until a
                        // lookup callback releases it or three seconds pass.
                        lock.tryAcquire();
                    }

                }
            });

        if (alert != null) {
            String soundFilePath = alert.getSoundFilePath();
            if (soundFilePath != null && !soundFilePath.isEmpty()) {
                alertSoundPanel.setSoundFilePath(soundFilePath);
            }

            alertOnType = alert.getAlertOnType();
            if (alertOnType != null) {
                // Types are compared by reference to the collection's id-1 instance, which selects
                // the symbol card. Any other type shows the group card.
                boolean isSymbol = alertOnType == AlertOnTypeCollection.instance().getAlertOnTypeById(1);
                if (isSymbol) {
                    CardLayout cardLayout = (CardLayout) alertOnTypeCardPanel.getLayout();
                    cardLayout.show(alertOnTypeCardPanel, SYMBOL_PANEL);
                    // Focus is requested later on the event thread, after construction returns.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            symbolField.requestFocusInWindow();
                        }
                    });
                } else {
                    CardLayout cardLayout = (CardLayout) alertOnTypeCardPanel.getLayout();
                    cardLayout.show(alertOnTypeCardPanel, ORDER_PANEL);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            alertContextCB.requestFocusInWindow();
                        }
                    });
                }
            }
        }
        // These values replace the field text set in getEditableDescriptionPanel, turning a null
        // name or description into an empty string.
        if (alert != null) {
            if (alert.getName() != null) {
                this.alertName = alert.getName();
            }

            if (alert.getDescription() != null) {
                this.alertDescription = alert.getDescription();
            }

            name.setText(this.alertName);
            description.setText(this.alertDescription);
        }

        setLayout(new MigLayout("", "[fill,grow]", "[fill,grow][]"));
        add(panel, "cell 0 0");

        // && binds tighter than ||, so the template panel appears when control 8 is enabled, or
        // when both the alert.admin property and control 4 are set.
        if (Boolean.getBoolean("alert.admin") && parent.isControlEnabled(4) || parent.isControlEnabled(8)) {
            // Percent gaps of 25% on both sides keep the label and combo toward the middle.
            JPanel templatePanel = new JPanel(new MigLayout("insets 0 0 0 0", "25%[][grow,fill]25%", "[]"));
            templatePanel.setBorder(ViewDefaults.getTitleBorder("Template Specific Items"));

            templatePanel.add(new JLabel("Category"), "cell 0 0, alignx trailing");
            // With no alert or no type, the combo starts with no categories.
            List<String> categories = Collections.emptyList();

            if (alert != null && alert.getAlertOnType() != null) {
                int alertOnTypeId = alert.getAlertOnType().getId();
                categories = AlertTemplateCollection.instance().getCategoriesByAlertOnType(alertOnTypeId);
            }

            // Editable, so a category that is not in the list can be typed.
            categoryComboBox = new JComboBox<>(categories.toArray(new String[categories.size()]));
            categoryComboBox.setEditable(true);
            categoryComboBox.setName("combobox.category");
            if (category != null) {
                // The selection is applied on a later event-thread turn, after init has returned.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        categoryComboBox.setSelectedItem(category);
                    }
                });
            }

            templatePanel.add(categoryComboBox, "cell 1 0, growx");
            add(templatePanel, "cell 0 1");
        }

        // Runs last because it names components created by the builders above.
        addComponentNames();
    }

    /**
     * Each component named here must already exist; alertContextCB only comes from getOrderPanel.
     */
    private void addComponentNames() {
        name.setName("field.alert.name");
        description.setName("field.alert.description");
        groupEditButton.setName("button.group.edit");
        schemeEditButton.setName("button.scheme.edit");
        alertContextCB.setName("combobox.context");
        symbolField.setName("field.symbol");
    }

    /**
     * Undoes the registrations made in getSymbolPanel, init and symbolChanged.
     */
    public void dispose() {
        symbolField.removeSymbolTextFieldChangedListener(this);
        symbolField.dispose();
        AlertGroupCollection.instance().removeListener(this);

        // Unregisters under the last resolved data, which is null if no lookup ever succeeded.
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
    }

    private JPanel getSymbolPanel() {
        // The push gaps centre the label and field columns.
        JPanel panel = new JPanel(new MigLayout("", "push[][]push", "[p]"));
        panel.setBorder(ViewDefaults.getTitleBorder("Symbol"));
        // Typing in the field calls symbolChanged(String), which starts the lookup.
        symbolField.addSymbolTextFieldChangedListener(this);
        panel.add(new JLabel("Symbol"), "cell 0 0");
        panel.add(symbolField, "cell 1 0");

        panel.add(new JLabel("Notes"), "cell 0 1");
        panel.add(notesTF, "cell 1 1");
        return panel;
    }

    private JPanel getOrderPanel(Alert alert) {
        JPanel panel = new JPanel(new MigLayout("", "[fill,grow][]", "[]"));
        panel.setBorder(ViewDefaults.getTitleBorder("Group"));

        // Opens the group manager. Any group edits come back through groupAdded, groupChanged and
        // groupDeleted.
        groupEditButton.addActionListener(new ManageOrderGroupsAction());
        alertContextCB = new JComboBox<>(AlertGroupCollection.instance().allGroups());
        alertContextCB.setRenderer(new AlertGroupListCellRenderer());
        panel.add(alertContextCB, "cell 0 0");

        if (alert != null) {
            // A non-empty group id stored under key 49294 preselects that group.
            String groupId = alert.getString(49294);
            if (groupId != null && !groupId.isEmpty()) {
                alertContextCB.setSelectedItem(AlertGroupCollection.instance().getGroup(groupId));
            }
        }
        panel.add(groupEditButton, "cell 1 0");

        return panel;
    }

    private JPanel getEditableDescriptionPanel(Alert alert) {
        JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0", "[fill, grow]", "[][][][fill, grow]"));
        panel.setBorder(ViewDefaults.getTitleBorder("Description"));
        // Created here rather than as field initialisers, so this builder must run before anything
        // uses name or description.
        name = new JTextField();
        panel.add(new JLabel("Name"), "cell 0 0");
        panel.add(name, "cell 0 1");

        // Enter and focus loss both publish the name to alert name listeners.
        name.addActionListener(nameFieldListener);
        name.addFocusListener(nameFieldListener);

        description = new JTextPane();

        JScrollPane scrollPane = new JScrollPane(description);

        panel.add(new JLabel("Description"), "cell 0 2");
        panel.add(scrollPane, "cell 0 3");

        // Init later replaces this text with the null-safe values.
        if (alert != null) {
            name.setText(alert.getName());
            description.setText(alert.getDescription());
        }

        return panel;
    }

    /**
     * Labels are added only when an alert exists, so a new alert has an empty read-only card.
     */
    private JPanel getStaticDescriptionPanel(Alert alert) {
        JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0", "[]", "[][5px][]"));

        panel.setBorder(ViewUtil.getTitleBorder("Description"));

        Font nameFont = alertNameLabel.getFont();
        // Same family and size as the label's default font, only bold.
        Font font = new Font(nameFont.getName(), Font.BOLD, nameFont.getSize());

        if (alert != null) {
            alertNameLabel.setText(alertName);
            alertNameLabel.setFont(font);

            alertDescriptionLabel.setText(alertDescription);

            panel.add(alertNameLabel, "cell 0 0");
            panel.add(new JSeparator(), "cell 0 1");
            panel.add(alertDescriptionLabel, "cell 0 2");
        }

        return panel;
    }

    class CategoryComboBoxModel extends DefaultComboBoxModel<String> {
        public CategoryComboBoxModel(String[] items) {
            super(items);
        }
    }

    public void addAlertNameListener(AlertNameListener listener) {
        alertNameListeners.add(listener);
    }

    public void removeAlertNameListener(AlertNameListener listener) {
        alertNameListeners.remove(listener);
    }

    private void fireAlertNameListener(String alertName) {
        // Blank or whitespace-only names are never published.
        if (alertName != null && alertName.trim().isEmpty() == false) {
            for (AlertNameListener listener : alertNameListeners) {
                // The second argument is always an empty string.
                listener.updateAlertName(alertName, "");
            }
        }
    }

    class NameFieldListener implements FocusListener, ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            fireAlertNameListener(name.getText());
        }

        @Override
        public void focusGained(FocusEvent arg0) {
            // Deferred so the selection happens after the focus event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    name.selectAll();
                }
            });
        }

        @Override
        public void focusLost(FocusEvent arg0) {
            fireAlertNameListener(name.getText());
        }
    }

    /**
     * Blocks up to three seconds for the permit; the tryAcquire result is not checked, so it
     * returns on timeout too. A permit it gets stays taken until the next lookup callback releases
     * it.
     */
    public void waitForSymbol() {
        try {
            lock.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every rule and adds one message per failed rule, so the caller sees all problems at
     * once. For example, a non-template alert with a blank name and no scheme returns false with
     * two messages.
     */
    @Override
    public boolean isCriteriaValid(List<String> errorMessages, boolean isTemplate) {
        boolean isValid = true;

        String alertName = name.getText();
        if (alertName == null || alertName.trim().isEmpty()) {
            errorMessages.add("Missing alert name");
            isValid = false;
        }

        // Templates need a description and a category but no symbol. Non-template alerts of the
        // id-1 type need a resolved symbol instead.
        if (isTemplate) {
            String descTxt = description.getText();
            if (descTxt == null || descTxt.trim().isEmpty()) {
                errorMessages.add("Description is empty");
                isValid = false;
            }

            String category = getAlertTemplateCategory();
            if (category == null || category.trim().isEmpty()) {
                errorMessages.add("Category is empty");
                isValid = false;
            }
        } else {
            // this has to match an existing symbol.
            if (alertOnType == AlertOnTypeCollection.instance().getAlertOnTypeById(1)
                    && (resolvedSymbol == null || resolvedSymbol.trim().isEmpty())) {
                errorMessages.add("The alert's symbol is invalid or missing");
                isValid = false;
            }
        }

        // Only non-template alerts need a scheme.
        if (isTemplate == false && getAlertScheme() == null) {
            errorMessages.add("Missing scheme selection");
            isValid = false;
        }

        return isValid;
    }

    public String getSoundPath() {
        return alertSoundPanel.getSoundPath();
    }

    public AlertScheme getAlertScheme() {
        return alertSchemePanel.getAlertScheme();
    }

    /**
     * Null until a lookup succeeds, and again after the symbol goes stale or fails.
     */
    public String getSubscribeString() {
        return resolvedSymbol;
    }

    public String getAlertName() {
        return name.getText();
    }

    public String getAlertNote() {
        return notesTF.getText();
    }

    public String getAlertDescription() {
        return description.getText();
    }

    public String getAlertGroup() {
        // Returns the selected group's id, or null when nothing is selected.
        AlertContextGroup group = (AlertContextGroup) alertContextCB.getSelectedItem();
        return group != null ? group.getId() : null;
    }

    public String getAlertTemplateCategory() {
        // Null when the template panel was not built.
        if (categoryComboBox == null) {
            return null;
        }
        // Reads the editor text, so a typed category counts even before it is committed to the
        // selection.
        return categoryComboBox.getEditor().getItem().toString();
    }

    /**
     * Switches the description card between editable fields and read-only labels.
     */
    public void setDescriptionFieldsEditable(boolean isEditable) {
        CardLayout cardLayout = (CardLayout) descriptionCardPanel.getLayout();
        if (isEditable) {
            cardLayout.show(descriptionCardPanel, EDIT_DESC_PANEL);
        } else {
            // The read-only labels get the current field text before they are shown.
            alertName = name.getText();
            alertDescription = description.getText();

            alertNameLabel.setText(alertName);
            alertDescriptionLabel.setText(alertDescription);
            cardLayout.show(descriptionCardPanel, STATIC_DESC_PANEL);
        }
    }

    /**
     * Shows the card that fits the new type and keeps alertOnType for validation.
     */
    @Override
    public void alertOnTypeChanged(AlertOnType inAlertOnType) {
        boolean isVis = inAlertOnType == AlertOnTypeCollection.instance().getAlertOnTypeById(1);
        alertOnType = inAlertOnType;
        if (isVis) {
            CardLayout cardLayout = (CardLayout) alertOnTypeCardPanel.getLayout();
            cardLayout.show(alertOnTypeCardPanel, SYMBOL_PANEL);
        } else {
            CardLayout cardLayout = (CardLayout) alertOnTypeCardPanel.getLayout();
            cardLayout.show(alertOnTypeCardPanel, ORDER_PANEL);
        }

        // Only the system property is checked here, and the combo exists only if init built it.
        // The categories are reloaded for the new type id.
        if (Boolean.getBoolean("alert.admin") && categoryComboBox != null) {
            List<String> categories = AlertTemplateCollection.instance().getCategoriesByAlertOnType(
                    alertOnType.getId());
            categoryComboBox.setModel(new DefaultComboBoxModel<>(categories.toArray(new String[categories.size()])));
        }
    }

    /**
     * Opens the group manager with the currently selected group.
     */
    class ManageOrderGroupsAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            new ManageOrderGroupsDialog(AlertInformationPanel.this, (AlertContextGroup) alertContextCB.getSelectedItem());
        }
    }

    @Override
    public void groupChanged(String id) {
        Object selection = alertContextCB.getSelectedItem();
        alertContextCB.setModel(new DefaultComboBoxModel<>(AlertGroupCollection.instance().allGroups()));
        alertContextCB.setSelectedItem(selection);
    }

    @Override
    public void groupDeleted(String id) {
        Object selection = alertContextCB.getSelectedItem();
        alertContextCB.setModel(new DefaultComboBoxModel<>(AlertGroupCollection.instance().allGroups()));
        alertContextCB.setSelectedItem(selection);
    }

    @Override
    public void groupAdded(String id) {
        Object selection = alertContextCB.getSelectedItem();
        alertContextCB.setModel(new DefaultComboBoxModel<>(AlertGroupCollection.instance().allGroups()));
        alertContextCB.setSelectedItem(selection);
    }

    /**
     * Called with the result of a portfolio lookup started by symbolChanged(String).
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        boolean isResolved = event.getSymbolData().isSymbolResolved();
        int error = event.getError();
        // Failure means a non-zero error and an unresolved symbol. Any other combination is
        // treated as success.
        if (error != 0 && isResolved == false) {
            // symbol not found
            if (error == 4352) {
                // Code 4352 is reported as not found, and the dialog appears at most once per
                // typed symbol.
                if (isErrorHandled == false) {
                    isErrorHandled = true;
                    resolvedSymbol = null;
                    final String symbolString = symbologyInfo != null ? symbologyInfo.getDisplayString() : "";
                    if (symbologyInfo != null) {
                        StringOut.println("Custom Alert Dialog: Symbol not found " + symbolString);
                    } else {
                        StringOut.println("Custom Alert Dialog: Symbol not found");
                    }

                    // The dialog runs on the event thread, then returns focus to the field with
                    // its text selected for retyping.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(parent, "Symbol " + symbolString + " could not be found.",
                                    "Symbol Not Found", JOptionPane.WARNING_MESSAGE);
                            symbolField.requestFocusInWindow();
                            symbolField.selectAll();
                        }
                    });
                }
            } else {
                resolvedSymbol = null;
                // Other errors are only logged in hex; an error of 255 prints 0xff.
                StringOut.println("Custom Alert Dialog: Error subscribing to symbol 0x" + Integer.toHexString(error));
            }
        } else {
            // A result for different data drops the listener registered under the old data before
            // the new data replaces it.
            if (symbolData != null && event.getSymbolData().compareTo(symbolData) != 0) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }

            symbolData = event.getSymbolData();
            // The matching string becomes what getSubscribeString returns and what validation
            // checks.
            resolvedSymbol = event.getSymbolData().getTSymInfo().getMatchingString();
        }

        // The dialog receives symbolData on every outcome; after a failure that is the previous
        // data, or null.
        if (parent != null) {
            parent.setSymbolData(symbolData);
        }

        // The permit is released on every outcome so a waiting caller is never left blocked by a
        // failed lookup. The count never goes above one, so the single tryAcquire in
        // symbolChanged still makes the next waitForSymbol wait for its callback.
        if (lock.availablePermits() == 0) {
            lock.release();
        }
    }

    @Override
    public int getChangeTypeMask() {
        return 1;
    }

    /**
     * Called as the symbol text changes. It marks a lookup as pending and subscribes to the
     * result.
     */
    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        // Takes the permit if free, so waitForSymbol waits for this lookup's callback.
        lock.tryAcquire();
        isErrorHandled = false;
        SymbologyInfo symInfo = new SymbologyInfo(newSubscribeSymbol);
        // The callback arrives in symbolChanged(SymbologyInfo, NSymbolChangedEvent).
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
    }

    @Override
    public void targetChanged(NTarget newTarget) {
        // ignore
    }
}
