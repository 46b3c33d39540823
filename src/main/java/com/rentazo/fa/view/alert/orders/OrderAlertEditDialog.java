/*
 * Builds and runs a Swing dialog for creating or changing custom alerts and, when the alert.admin
 * system property is true, alert templates. Four static entry points each build the dialog from a
 * different source: a copied message, a chosen alert-on type, a template, or an existing Alert.
 * Every constructor then calls initComponents, which puts four panels sharing one Alert into a
 * tabbed pane wrapped in two JLayer decorations. Action buttons validate the panels through
 * isCriteriaValid, then either send the result through AlertServerMessageUtil or mark the failing
 * tabs and show the errors. The controlMask bits choose which action buttons appear.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.alert.AlertIDManager;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class OrderAlertEditDialog extends NDialog implements AlertNameListener, PropertyChangeListener {
    /**
     * Bit flags tested against controlMask; as powers of two they can be ORed, e.g.
     * CONTROL_NEW_ALERTS | CONTROL_MODIFY_TEMPLATE = 9 asks for the create-alert button and, in
     * admin mode, the modify-template button.
     */
    public static final int CONTROL_NEW_ALERTS = 1;
    public static final int CONTROL_MODIFY_ALERTS = 2;
    public static final int CONTROL_NEW_TEMPLATE = 4;
    public static final int CONTROL_MODIFY_TEMPLATE = 8;
    private int controlMask = 0;

    /**
     * Property the tab layer UI fires when the user toggles the tab set; propertyChange inverts
     * its Boolean new value before applying it.
     */
    public static final String SHOW_MORE_TABS_PROPERTY = "show.more.tabs";
    private static final String TITLE = "Custom Alert Setup";
    private static final String INFORMATION_STR = "Information";
    private static final String DEFINITION_STR = "Definition";
    private static final String MESSAGE_STR = "Message";
    private static final String OTHER_STR = "Other";
    static final int[] defaultFieldSet = {0};

    private AlertInformationPanel alertInfoPanel;
    private AlertMessagePanel alertMessagePanel;
    private AlertExpressionComponent alertExpressionPanel;
    private AlertOtherSettingsPanel alertOtherPanel;
    private JTabbedPane tabbedPane;
    private final Alert alert;
    private MessageUI messageUI;
    private CustomAlertEditDialogLayerUI tabbedPaneUI;

    /**
     * Title sets handed to TabManager.setTabs: basicTitles shows only Information, allTitles all
     * four, in the same order as the components array built in initComponents.
     */
    private String[] basicTitles = {INFORMATION_STR};
    private String[] allTitles = {INFORMATION_STR, DEFINITION_STR, MESSAGE_STR, OTHER_STR};
    private TabManager tabManager = null;

    /**
     * Copy path: works on a deep copy so the caller's message stays unchanged, drops field 49186
     * (CreateAlertAction later writes a fresh id there) and every field 19, and sets field 49281
     * to 2 as the other paths do. Opens with only the basic tab since isEditing is false.
     */
    private OrderAlertEditDialog(Container frame, OEMessage oeMessage, int controlMask) {
        super(frame, TITLE, true);
        this.controlMask = controlMask;
        OEMessage clonedOEMessage = oeMessage.deepCopy();

        clonedOEMessage.deleteAllField(49186);
        clonedOEMessage.deleteAllField(19);
        clonedOEMessage.replaceField(new OEFieldLong(49281, 2));

        alert = new Alert(clonedOEMessage);
        initComponents(frame, alert, null, false);
        setResizable(true);
        setDefaultLocation(frame);
    }

    /**
     * New-alert path: starts from an empty Alert, gives field 49186 an id from AlertIDManager and
     * field 49194 the chosen type's id; isEditing true opens the dialog with all four tabs.
     */
    private OrderAlertEditDialog(Container frame, AlertOnType alertOnType, int controlMask) {
        super(frame, TITLE, true);
        this.controlMask = controlMask;
        alert = new Alert();
        alert.addField(new OEFieldString(49186, AlertIDManager.getUniqueIdForAlert(2)));
        alert.getMessage().setLong(49194, alertOnType.getId());
        alert.addField(new OEFieldLong(49281, 2));

        initComponents(frame, alert, null, true);
        setResizable(true);
        setDefaultLocation(frame);
    }

    /**
     * Template path: copies the template's message, removes field 49293 from the copy and passes
     * that field's value to the information panel as the category instead.
     */
    private OrderAlertEditDialog(Container frame, AlertTemplate template, int controlMask) {
        super(frame, TITLE, true);
        this.controlMask = controlMask;
        OEMessage oeMessageFromTemplate = template.getMessage().deepCopy();
        String category = template.getString(49293);
        oeMessageFromTemplate.deleteField(49293);
        oeMessageFromTemplate.addField(new OEFieldLong(49281, 2));
        alert = new Alert(oeMessageFromTemplate);
        initComponents(frame, alert, category, false);
        setResizable(true);
        setDefaultLocation(frame);
    }

    /**
     * Modify path: keeps the caller's Alert object itself; getNewAlert still builds its result
     * from a deep copy of this alert's message.
     */
    private OrderAlertEditDialog(Container frame, Alert alert, int controlMask) {
        super(frame, TITLE, true);
        this.controlMask = controlMask;
        this.alert = alert;
        initComponents(frame, alert, null, false);
        setResizable(true);
        setDefaultLocation(frame);
    }

    /**
     * Each entry point builds a dialog and makes it visible; the dialog disposes itself on cancel,
     * on window close, or after a successful action.
     */
    public static void copyAndEditAlert(Container frame, OEMessage message, int controlMask) {
        OrderAlertEditDialog dialog = new OrderAlertEditDialog(frame, message, controlMask);
        dialog.setVisible(true);
    }

    /**
     * Asks the user to pick an alert-on type, preselecting the one with id 2; cancelling yields
     * null and no dialog opens.
     */
    public static void newAlert(Container frame, int controlMask) {
        Collection<AlertOnType> alertOnTypes = AlertOnTypeCollection.instance().getAll();
        alertOnTypes.toArray();
        Object selection = JOptionPane.showInputDialog(
                frame,
                "What type of alert do you want to create",
                "Select Alert Type",
                JOptionPane.QUESTION_MESSAGE,
                null,
                alertOnTypes.toArray(),
                AlertOnTypeCollection.instance().getAlertOnTypeById(2));

        if (selection != null && selection instanceof AlertOnType) {
            AlertOnType alertOnType = (AlertOnType) selection;
            OrderAlertEditDialog dialog = new OrderAlertEditDialog(frame, alertOnType, controlMask);
            dialog.setVisible(true);
        }
    }

    public static void newAlert(Container frame, AlertTemplate template, int controlMask) {
        OrderAlertEditDialog dialog = new OrderAlertEditDialog(frame, template, controlMask);
        dialog.setVisible(true);
    }

    public static void modifyAlert(Container frame, Alert alert, int controlMask) {
        OrderAlertEditDialog dialog = new OrderAlertEditDialog(frame, alert, controlMask);
        dialog.setVisible(true);
    }

    /**
     * Disposes the window, then the information panel.
     */
    @Override
    public void dispose() {
        super.dispose();
        alertInfoPanel.dispose();
    }

    /**
     * Forwards symbol data only to the Other settings panel, which exists once the constructor has
     * run initComponents.
     */
    public void setSymbolData(SymbolData symbolData) {
        alertOtherPanel.setSymbolData(symbolData);
    }

    /**
     * Order matters: panels are built before the buttons and tabs that use them, listeners are
     * linked once the layers exist, and initialize runs last so the title and tab state reflect
     * the finished dialog. With a null frame the window icon comes from the menu feature with
     * layout id AlertF, when it has an image.
     */
    private void initComponents(Container frame, Alert alert, String category, boolean isEditing) {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        if (frame == null) {
            MenuFeature mf = MenuFeatureData.getMenuFeatureByLayoutID("AlertF");
            BufferedImage image = mf.getColorImage();
            if (null != image) {
                ArrayList<Image> iconList = new ArrayList<Image>();
                iconList.add(image);
                setIconImages(iconList);
            }
        }
        alertOtherPanel = new AlertOtherSettingsPanel(alert, frame);
        alertInfoPanel = new AlertInformationPanel(this, category, alert);
        alertExpressionPanel = new AlertExpressionComponent(alert);

        alertMessagePanel = new AlertMessagePanel(alert);
        // The message panel follows alert-on changes made in the expression panel.
        alertExpressionPanel.addAlertOnListener(alertMessagePanel);

        this.nCancelButton = new JButton(CANCEL_STRING);
        nCancelButton.setName("button.cancel");
        nCancelButton.addActionListener(new CancelButtonAction());

        List<AbstractButton> buttons = new ArrayList<AbstractButton>(4);

        // Buttons go into the list in a fixed order: create, modify, the two template buttons,
        // then cancel last.
        if (isControlEnabled(CONTROL_NEW_ALERTS)) {
            JButton createAlertButton = new JButton(new CreateAlertAction());
            createAlertButton.setName("button.create.alert");
            buttons.add(createAlertButton);
        }
        if (isControlEnabled(CONTROL_MODIFY_ALERTS)) {
            JButton modifyAlertButton = new JButton(new ModifyAlertAction());
            modifyAlertButton.setName("button.modify.alert");
            buttons.add(modifyAlertButton);
        }
        // Template buttons need both the alert.admin system property set to true and their mask
        // bit; their alert type comes from field 49281, or 2 when that field is missing.
        if (Boolean.getBoolean("alert.admin")) {
            Long alertTypeIdLong = alert.getLong(49281);
            int alertType = (null != alertTypeIdLong) ? alertTypeIdLong.intValue() : 2;
            if (isControlEnabled(CONTROL_NEW_TEMPLATE)) {
                JButton saveTemplateButton = new JButton(new SaveTemplateAction(alertType));
                saveTemplateButton.setName("button.save.template");
                buttons.add(saveTemplateButton);
            }
            if (isControlEnabled(CONTROL_MODIFY_TEMPLATE)) {
                JButton modifyTemplateButton = new JButton(new ModifyTemplateAction(alertType));
                modifyTemplateButton.setName("button.alert.type");
                buttons.add(modifyTemplateButton);
            }
        }

        buttons.add(nCancelButton);

        JPanel buttonPanel = createButtonPanel(buttons, true);

        this.nCancelButton.setOpaque(false);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Anonymous subclass so enabled tabs draw black and disabled ones gray.
        tabbedPane = new JTabbedPane() {
            /**
             * Returns the tab foreground color: black for enabled tabs, gray otherwise.
             *
             * @param index tab index
             * @return the tab fg color
             */
            @Override
            public Color getForegroundAt(int index) {
                if (isEnabledAt(index)) {
                    return Color.BLACK;
                }
                return Color.GRAY;
            }
        };

        // Component order must match allTitles so TabManager pairs each title with its panel.
        JComponent[] components = new JComponent[]{alertInfoPanel, alertExpressionPanel, alertMessagePanel, alertOtherPanel};
        tabManager = new TabManager(tabbedPane, allTitles, components);
        // Runs before tabbedPaneUI is assigned, so on this first call updateUIState skips clearing
        // warning icons.
        updateUIState(isEditing);

        messageUI = new MessageUI(true);
        // The tab layer sits inside the message layer; it reports SHOW_MORE_TABS_PROPERTY changes
        // back to this dialog and later marks tabs that failed validation.
        tabbedPaneUI = new CustomAlertEditDialogLayerUI(isEditing);
        tabbedPaneUI.addPropertyChangeListener(SHOW_MORE_TABS_PROPERTY, this);
        JLayer<JTabbedPane> tabbedLayer = new JLayer<JTabbedPane>(tabbedPane, tabbedPaneUI);
        JLayer<JComponent> layer = new JLayer<JComponent>(tabbedLayer, messageUI);

        contentPane.add(layer);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // Name changes reach the expression panel and this dialog, which retitles itself; alert-on
        // changes also reach the information panel.
        alertInfoPanel.addAlertNameListener(alertExpressionPanel);
        alertInfoPanel.addAlertNameListener(this);
        alertExpressionPanel.addAlertOnListener(alertInfoPanel);

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        // Window is 800 by 600 pixels, or 800 by 680 when alert.admin is true.
        int height = 600;
        if (Boolean.getBoolean("alert.admin")) {
            height += 80;
        }
        setSize(800, height);
        initialize();
    }

    private void initialize() {
        if (alert != null) {
            updateAlertName(alert.getName(), alert.getId());
        }
    }

    /**
     * Tab 0 (Information) is never touched because the loop starts at 1. The change is queued on
     * the event thread, so it takes effect after the current event finishes.
     */
    private void enableDetailTabs(final boolean enable) {
        if (tabbedPane != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    int tabCount = tabbedPane.getTabCount();
                    for (int i = 1; i < tabCount; i++) {
                        tabbedPane.setEnabledAt(i, enable);
                    }
                }
            });
        }
    }

    /**
     * Each failing panel appends its messages to errorMsgList and its tab index to the result; the
     * Other panel is not checked. An empty array means all three passed. indexOfComponent gives -1
     * for a panel whose tab is not in the pane.
     */
    private int[] isCriteriaValid(List<String> errorMsgList, boolean isTemplate) {
        List<Integer> tabIds = new ArrayList<Integer>();
        if (!alertInfoPanel.isCriteriaValid(errorMsgList, isTemplate)) {
            tabIds.add(tabbedPane.indexOfComponent(alertInfoPanel));
        }
        if (!alertExpressionPanel.isCriteriaValid(errorMsgList, isTemplate)) {
            tabIds.add(tabbedPane.indexOfComponent(alertExpressionPanel));
        }
        if (!alertMessagePanel.isCriteriaValid(errorMsgList, isTemplate)) {
            tabIds.add(tabbedPane.indexOfComponent(alertMessagePanel));
        }
        int[] tabs = new int[tabIds.size()];
        for (int i = 0; i < tabIds.size(); i++) {
            tabs[i] = tabIds.get(i);
        }
        return tabs;
    }

    /**
     * Sends a template change under the existing alert's id. A new thread waits for the symbol so
     * the event thread is not blocked, then validation and reading the panels run back on the
     * event thread. Every panel value is read before dispose, since dispose also disposes the
     * information panel, and the message is sent only after the dialog is gone.
     */
    class ModifyTemplateAction extends AbstractAction {
        int alertType;

        public ModifyTemplateAction(int alertType) {
            this.alertType = alertType;
            putValue(NAME, "Modify Template");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait for the symbol to resolve; since we are in a new thread, we do not block the UI
                    alertInfoPanel.waitForSymbol();

                    // do as much as possible in the EventThread
                    SwingUtilities.invokeLater(
                            () -> {
                                List<String> errorMessage = new ArrayList<String>();
                                int[] tabs = isCriteriaValid(errorMessage, true);
                                if (tabs.length <= 0) {
                                    AlertOnType alertOnType = alertExpressionPanel.getAlertOn();
                                    String name = alertInfoPanel.getAlertName();
                                    String description = alertInfoPanel.getAlertDescription();
                                    String jexl = alertExpressionPanel.getFieldExpression();
                                    String category = alertInfoPanel.getAlertTemplateCategory();
                                    String alertMessage = alertMessagePanel.getMessageText();
                                    int alertOnTypeId = alertOnType.getId();
                                    int maxFires = alertOtherPanel.getMaxFireCount();
                                    int interval = alertOtherPanel.getIntervalTimeInSeconds();
                                    String soundPath = alertInfoPanel.getSoundPath();
                                    dispose();

                                    String id = alert.getId();
                                    AlertServerMessageUtil.sendModifyTemplate(id, name, description, jexl, category,
                                            alertMessage, alertOnTypeId, maxFires, interval, soundPath);
                                } else {
                                    tabbedPaneUI.setTabsWithErrors(tabs);
                                    postErrorMessages(errorMessage);
                                }
                            });
                }
            });
            t.start();
        }
    }

    /**
     * Same flow as ModifyTemplateAction, but a new template id comes from AlertIDManager using the
     * stored alertType, and a create request is sent.
     */
    class SaveTemplateAction extends AbstractAction {
        int alertType;

        public SaveTemplateAction(int alertType) {
            this.alertType = alertType;
            putValue(NAME, "Create Template");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait for the symbol to resolve; since we are in a new thread, we do not block the UI
                    alertInfoPanel.waitForSymbol();

                    // do as much as possible in the EventThread
                    SwingUtilities.invokeLater(
                            () -> {
                                List<String> errorMessage = new ArrayList<String>();
                                int[] tabs = isCriteriaValid(errorMessage, true);
                                if (tabs.length <= 0) {
                                    AlertOnType alertOnType = alertExpressionPanel.getAlertOn();
                                    String name = alertInfoPanel.getAlertName();
                                    String description = alertInfoPanel.getAlertDescription();
                                    String jexl = alertExpressionPanel.getFieldExpression();
                                    String category = alertInfoPanel.getAlertTemplateCategory();
                                    String alertMessage = alertMessagePanel.getMessageText();
                                    int alertOnTypeId = alertOnType.getId();
                                    int maxFires = alertOtherPanel.getMaxFireCount();
                                    int interval = alertOtherPanel.getIntervalTimeInSeconds();
                                    String soundPath = alertInfoPanel.getSoundPath();
                                    dispose();

                                    String id = AlertIDManager.getUniqueIdForAlert(alertType, true);
                                    AlertServerMessageUtil.sendCreateTemplate(id, name, description, jexl, category,
                                            alertMessage, alertOnTypeId, maxFires, interval, soundPath);
                                } else {
                                    tabbedPaneUI.setTabsWithErrors(tabs);
                                    postErrorMessages(errorMessage);
                                }
                            });
                }
            });
            t.start();
        }
    }

    /**
     * Validates with non-template rules after waiting for the symbol off the event thread. On
     * success sends the rebuilt alert with field 49199 set true, then disposes; if a tab failed
     * without adding a message, nothing is shown and the dialog stays open.
     */
    class ModifyAlertAction extends AbstractAction {
        public ModifyAlertAction() {
            putValue(NAME, "Modify Alert");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait for the symbol to resolve; since we are in a new thread, we do not block the UI
                    alertInfoPanel.waitForSymbol();

                    // do as much as possible in the EventThread
                    SwingUtilities.invokeLater(
                            () -> {
                                ArrayList<String> errorMsgList = new ArrayList<String>();
                                int[] tabsWithWarnings = isCriteriaValid(errorMsgList, false);
                                if (tabsWithWarnings.length == 0) {
                                    Alert alert = getNewAlert();
                                    alert.replaceField(new OEFieldBoolean(49199, true));
                                    AlertServerMessageUtil.sendModifyAlert(alert);
                                    dispose();
                                } else if (errorMsgList.size() > 0) {
                                    tabbedPaneUI.setTabsWithErrors(tabsWithWarnings);
                                    postErrorMessages(errorMsgList);
                                }
                            });
                }
            });
            t.start();
        }
    }

    /**
     * Validates directly on the event thread, with no wait for the symbol. Replaces field 49186
     * with a fresh id for the alert's type, so an alert copied from another never keeps the
     * source's id.
     */
    class CreateAlertAction extends AbstractAction {
        public CreateAlertAction() {
            putValue(NAME, "Create Alert");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            ArrayList<String> errorMsgList = new ArrayList<String>();
            int[] tabsWithWarnings = isCriteriaValid(errorMsgList, false);
            if (tabsWithWarnings.length == 0) {
                Alert alert = getNewAlert();

                alert.replaceField(new OEFieldBoolean(49199, true));
                alert.replaceField(new OEFieldString(49186, AlertIDManager.getUniqueIdForAlert(alert.getType())));
                AlertServerMessageUtil.sendAddAlert(alert.getMessage());
                dispose();
            } else if (errorMsgList.size() > 0) {
                tabbedPaneUI.setTabsWithErrors(tabsWithWarnings);
                postErrorMessages(errorMsgList);
            }
        }
    }

    /**
     * Builds an HTML list, e.g. messages a and b become a bold Incomplete Fields heading followed
     * by a and b on separate lines; a null or empty list falls back to the plain text There were
     * errors.
     */
    private void postErrorMessages(List<String> messages) {
        String uiMessage = "There were errors";
        if(null != messages && !messages.isEmpty()) {
            uiMessage = "<html><b>Incomplete Fields:</b><br>";
            for(String message : messages) {
                uiMessage += message + "<br>";
            }
            uiMessage += "</html>";
        }


        JOptionPane.showMessageDialog(this, uiMessage, "Error", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * showMore true shows all four tabs and makes the description fields editable; false shows
     * only Information and locks them. Warning icons from an earlier validation are cleared once
     * the layer UI exists.
     */
    private void updateUIState(boolean showMore) {
        if (showMore) {
            tabManager.setTabs(allTitles);
            alertInfoPanel.setDescriptionFieldsEditable(true);
        } else {
            tabManager.setTabs(basicTitles);
            alertInfoPanel.setDescriptionFieldsEditable(false);
        }
        if (null != tabbedPaneUI) {
            tabbedPaneUI.clearTabWarningIcons();
        }
    }

    class CancelButtonAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            dispose();
        }
    }

    /**
     * Builds a separate Alert from a deep copy of the loaded message, so the dialog's alert is not
     * changed by the panels' values. Null name note or description leaves the copied field as it
     * was, while an empty sound path or missing action settings deletes the old fields so stale
     * values do not carry over.
     */
    public Alert getNewAlert() {
        if (alert == null) {
            StringOut.println("WARNING: Tried creating an alert from an uninitalized alert");
        }

        // get an altered version of the loaded message
        OEMessage oeMessage = alert.getMessage().deepCopy();

        String alertName = alertInfoPanel.getAlertName();
        String alertNote = alertInfoPanel.getAlertNote();
        String alertDescription = alertInfoPanel.getAlertDescription();
        AlertOnType alertOnType = alertExpressionPanel.getAlertOn();
        String groupId = alertInfoPanel.getAlertGroup();
        if (alertOnType != null) {
            oeMessage.setLong(49194, alertOnType.getId());
        }
        oeMessage.replaceField(new OEFieldString(49187, alertName));
        if (alertNote != null) {
            oeMessage.replaceField(new OEFieldString(49331, alertNote));
        }
        if (alertDescription != null) {
            oeMessage.replaceField(new OEFieldString(49188, alertDescription));
        }
        String expression = alertExpressionPanel.getFieldExpression();
        oeMessage.replaceField(new OEFieldString(49198, expression));

        // Compared by reference with the collection's entry for id 1; all field 19 entries are
        // removed first, so only the panel's current subscription string remains, and none if it
        // is empty.
        if (alertOnType == AlertOnTypeCollection.instance().getAlertOnTypeById(1)) {
            String subscribeString = alertInfoPanel.getSubscribeString();
            oeMessage.deleteAllField(19);
            if (subscribeString != null && !subscribeString.isEmpty()) {
                oeMessage.setString(19, subscribeString);
            }
        }
        String alertMessage = alertMessagePanel.getMessageText();
        oeMessage.replaceField(new OEFieldString(49197, alertMessage));

        AlertScheme alertScheme = alertInfoPanel.getAlertScheme();
        if (alertScheme != null) {
            oeMessage.replaceField(new OEFieldString(49280, alertScheme.getKey()));
        }

        String soundPath = alertInfoPanel.getSoundPath();
        if (soundPath != null && !soundPath.isEmpty()) {
            oeMessage.replaceField(new OEFieldString(49295, soundPath));
        } else {
            oeMessage.deleteAllField(49295);
        }

        AlertActionSettings alertActionSettings = alertOtherPanel.getAction();
        if (alertActionSettings != null) {
            oeMessage.setString(49285, alertActionSettings.getPluginID());
            oeMessage.setLong(49286, alertActionSettings.getSize());
            oeMessage.setDouble(49287, alertActionSettings.getPrice());
            oeMessage.setLong(49288, alertActionSettings.getPriceType());
            oeMessage.setDouble(49289, alertActionSettings.getOffset());
            oeMessage.setBoolean(49290, alertActionSettings.isDoPrice());
            oeMessage.setBoolean(49291, alertActionSettings.isDoSize());
        } else {
            // With no action settings each of the seven action fields is removed, so an edited or
            // copied alert loses its old action.
            oeMessage.deleteField(49285);
            oeMessage.deleteField(49286);
            oeMessage.deleteField(49287);
            oeMessage.deleteField(49288);
            oeMessage.deleteField(49289);
            oeMessage.deleteField(49290);
            oeMessage.deleteField(49291);
        }

        int intervalTime = alertOtherPanel.getIntervalTimeInSeconds();
        int maxFireCount = alertOtherPanel.getMaxFireCount();
        oeMessage.replaceField(new OEFieldLong(49201, intervalTime));
        oeMessage.replaceField(new OEFieldLong(49200, maxFireCount));

        Alert newAlert = new Alert(oeMessage);
        // A group is kept only for the alert-on type with id 2 and a non-empty group id; every
        // other case sets the group to null.
        if (alertOnType == AlertOnTypeCollection.instance().getAlertOnTypeById(2)) {
            if (groupId != null && !groupId.isEmpty()) {
                newAlert.setGroup(groupId);
            } else {
                newAlert.setGroup(null);
            }
        } else {
            newAlert.setGroup(null);
        }

        return newAlert;
    }

    @Override
    public void updateAlertName(String name, String id) {
        if (name != null && !name.isEmpty()) {
            setTitle(TITLE + " - " + name);
        } else {
            setTitle(TITLE);
        }
        enableDetailTabs(true);
    }

    /**
     * True only when every bit of control is in the mask: with mask 3, control 1 gives 3 & 1 = 1,
     * true, and control 4 gives 3 & 4 = 0, false.
     */
    public boolean isControlEnabled(int control) {
        return control == (control & controlMask);
    }

    /**
     * A Boolean true shows the basic tab set and false shows all tabs, because the value is
     * inverted; non-Boolean values are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(SHOW_MORE_TABS_PROPERTY)) {
            Object value = evt.getNewValue();
            if (value instanceof Boolean) {
                updateUIState(!((Boolean) value));
            }
        }
    }
}
