/*
 * Builds the field chooser for one table view, with an available list and an inserted list made
 * from the view's default and selected headers, plus a type filter menu for the search box.
 * Choosing exactly one custom field in the available list shows add, edit and delete buttons.
 * Choosing exactly one change field in the inserted list builds a TMFieldsChangeComponent on the
 * right, and any earlier component is committed and disposed first. Custom field adds and deletes
 * are posted on the shared EventBus rather than applied to the models directly, and the @Subscribe
 * handlers of each panel on that bus, this one included, update both of its models. dispose
 * unregisters from the bus and commits any pending change settings.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.customfields.CustomFieldCreateExpressionView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.qw.CustomFieldCreateDialog;
import com.rentazo.fa.view.qw.CustomFieldIDListView;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * A TM fields panel that also offers custom field editing and change field settings.
 */
public class SelectTMFieldsPanel extends TMFieldsPanel implements ActionListener {
    // Resource strings.

    private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    /**
     * These action commands route the three custom-field buttons through actionPerformed, so each
     * one only has to differ from the other two.
     */
    private static final String ADD_CUSTOM_CMD = "custom.add";
    private static final String EDIT_CUSTOM_CMD = "custom.edit";
    private static final String DELETE_CUSTOM_CMD = "custom.delete";
    /**
     * At most one change component exists at a time. It is null while no change field is shown, is
     * created by showChangePanel, and is committed and cleared by hideChangePanel.
     */
    private TMFieldsChangeComponent changeComponent;
    private JPanel customFieldsPanel;
    private JPanel changeFieldsPanel;
    /**
     * The bus is handed in by the owner, so panels built with the same bus see each other's add
     * and remove events.
     */
    private final EventBus fieldsEventBus;

    public SelectTMFieldsPanel(TMFieldView fieldView, EventBus fieldsEventBus) {
        // Both models come from the same view's default and selected headers and differ only in
        // their ItemVisibility. The factory is static because no instance method can run inside
        // the super(...) call.
        super(createSelectListModel(fieldView, TMFieldsListModel.ItemVisibility.AVAILABLE), createSelectListModel(fieldView, TMFieldsListModel.ItemVisibility.INSERTED));
        this.setName(fieldView.getViewName());
        this.availableList.addListSelectionListener(new AvailableSelectionChangedListener());
        this.insertedList.addListSelectionListener(new InsertedSelectionChangedListener());
        this.fieldsEventBus = fieldsEventBus;
        // After registering, this panel receives every event posted on the bus, including the ones
        // it posts itself.
        this.fieldsEventBus.register(this);

        // Builds one checkable menu item for each field type except RANGE, using the display name
        // as both the label and the action command.
        final List<JCheckBoxMenuItem> menuItems =
                Arrays.stream(TMFieldType.values())
                        .filter(t -> t != TMFieldType.RANGE)
                        .map(t -> {
                            String displayName = t.getDisplayName();
                            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(displayName);
                            menuItem.setActionCommand(displayName);
                            menuItem.setFont(LAFSettings.getMenuFont());
                            // The item's text uses the same per-type foreground colour that
                            // TMFieldItem supplies.
                            final Color fgColor = TMFieldItem.getForegroundColor(t);
                            menuItem.setForeground(fgColor);

                            // The hover colour is read once when the item is built, so every enter
                            // event reuses that value.
                            final Color textFgColor = UIManager.getColor("Menu:MenuItemAccelerator[MouseOver].textForeground");
                            menuItem.addMouseListener(new MouseListener() {
                                // The click and press handlers are empty because MouseListener
                                // requires them and only release, enter and exit change the
                                // colour.
                                @Override
                                public void mouseClicked(MouseEvent e) {
                                }

                                @Override
                                public void mousePressed(MouseEvent e) {
                                }

                                @Override
                                public void mouseReleased(MouseEvent e) {
                                    // on release, the custom color of the MenuItem's text is lost. Set it back.
                                    menuItem.setForeground(fgColor);
                                }

                                @Override
                                public void mouseEntered(MouseEvent e) {
                                    // set the text color to the hover color from Nimbus
                                    menuItem.setForeground(textFgColor);
                                }

                                @Override
                                public void mouseExited(MouseEvent e) {
                                    // change the text color back to what it was before.
                                    menuItem.setForeground(fgColor);
                                }
                            });
                            return menuItem;
                        })
                        // sort these alphabetically by displayed string
                        .sorted((s1, s2) -> s1.getText().compareTo(s2.getText()))
                        // collect these to an ImmutableList
                        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
        this.search.setFilterMenuItems(menuItems);
        this.search.addDisplayFilterActionListener(new StandardDisplayFilterActionListener());
        this.search.addClearActionListener(new DefaultClearFilterActionListener());

    }

    /**
     * Returns true when no change component is shown or its last error is NO_ERROR. On an error it
     * also calls updateChangeFieldValue before returning false.
     */
    public boolean isChangeComponentValid() {
        if (changeComponent != null) {
            final TMFieldsChangeComponent.ChangeFieldError error = changeComponent.getLastError();
            if (!error.equals(TMFieldsChangeComponent.ChangeFieldError.NO_ERROR)) {
                this.changeComponent.updateChangeFieldValue();
                return false;
            }
        }
        return true;
    }

    @Override
    JPanel layoutContentPanel() {
        // With hidemode 3, invisible components take no space, so the hidden custom and change
        // panels collapse out of the layout.
        JPanel content = new JPanel(new MigLayout("hidemode 3"));
        setContent(content);

        return content;
    }

    /**
     * Both side panels are created once and reused if the content is laid out again. Each starts
     * hidden until a list selection shows it.
     */
    private void setContent(JPanel content) {
        if (this.customFieldsPanel == null) {
            this.customFieldsPanel = createCustomFieldsPanel();
        }
        this.customFieldsPanel.setVisible(false);

        if (this.changeFieldsPanel == null) {
            this.changeFieldsPanel = createChangeFieldsPanel();
        }
        this.changeFieldsPanel.setVisible(false);

        JPanel leftContent = new JPanel(new MigLayout("ins 0, hidemode 3"));
        leftContent.add(new JLabel(AVAILABLE_TITLE), "spanx, wrap");
        leftContent.add(this.availableScroll, "wmin 200px, grow, push, wrap");
        leftContent.add(this.customFieldsPanel, "pushx, growx, wrap");
        // The "rowid" size group is shared with the up and down buttons, so the search row and the
        // button row get the same height.
        leftContent.add(this.search.getComponent(), "pushx, growx, sgy rowid, wrap");

        JPanel rightContent = new JPanel(new MigLayout("ins 0, hidemode 3"));
        rightContent.add(new JLabel(SELECTED_TITLE, SwingConstants.CENTER), "spanx, wrap");
        rightContent.add(this.insertedScroll, "wmin 200px, grow, push, wrap");
        rightContent.add(this.changeFieldsPanel, "push, grow, wrap");

        JPanel selectOrUnselectPanel = new JPanel(new MigLayout("flowy"));
        selectOrUnselectPanel.add(this.setSelected);
        selectOrUnselectPanel.add(this.setUnselected);

        final JPanel upDownPanel = new JPanel(new MigLayout());
        upDownPanel.add(this.moveUp, "sgy rowid");
        upDownPanel.add(this.moveDown, "sgy rowid");
        rightContent.add(upDownPanel, "center");

        // Add the content.
        content.add(leftContent, "spany 3, growx, pushx, sgx list");
        content.add(selectOrUnselectPanel, "pushy, spany");
        content.add(rightContent, "spany, growx, pushx, sgx list");
    }

    @Override
    public void dispose() {
        // hideChangePanel runs last so the open change component commits its edits before the
        // panel is torn down.
        super.dispose();
        this.fieldsEventBus.unregister(this);
        hideChangePanel();
    }

    @Subscribe
    public void handleTMFieldAddEvent(TMFieldAddEvent addEvent) {
        this.insertedListModel.addItem(addEvent.addField);
        this.availableListModel.addItem(addEvent.addField);
    }

    @Subscribe
    public void handleTMFieldRemoveEvent(TMFieldRemoveEvent removeEvent) {
        // As with adds, deleting from both models keeps every panel on the bus in step after a
        // custom field is removed.
        this.insertedListModel.deleteItem(removeEvent.removeField);
        this.availableListModel.deleteItem(removeEvent.removeField);
    }

    private void hideChangePanel() {
        if (this.changeComponent == null) {
            // No change component has been shown.
            return;
        }

        // Committing before dispose keeps the outgoing component's edits when the selection moves
        // to another field or the panel closes.
        this.changeComponent.commitChanges();
        this.changeComponent.dispose();
        this.changeComponent = null;
        this.changeFieldsPanel.removeAll();
        this.changeFieldsPanel.setVisible(false);
        // The revalidate lets MigLayout recompute the layout after the children and visibility
        // have changed.
        this.contentPanel.revalidate();
    }

    private void showChangePanel(ChangeTMField fid) {
        // Hiding first commits and disposes the previous component, so only one component is live
        // at a time.
        hideChangePanel();
        this.changeComponent = new TMFieldsChangeComponent(fid, this.contentPanel);
        this.changeFieldsPanel.removeAll();
        this.changeFieldsPanel.add(this.changeComponent, "dock center");
        this.changeFieldsPanel.setVisible(true);
        this.contentPanel.revalidate();
    }

    private void showCustomPanel(CustomTMField fid) {
        // This only toggles the button row. The buttons act on whichever single available item is
        // selected when they are clicked.
        this.customFieldsPanel.setVisible(true);
        this.contentPanel.revalidate();
    }

    private void hidCustomPanel() {
        this.customFieldsPanel.setVisible(false);
        this.contentPanel.revalidate();
    }

    private JPanel createCustomFieldsPanel() {
        JButton addCustom = new JButton(NEO_STRINGS.getString("CFIDAdd_String"));
        addCustom.setActionCommand(ADD_CUSTOM_CMD);
        addCustom.addActionListener(this);

        JButton editCustom = new JButton(NEO_STRINGS.getString("CFIDEdit_String"));
        editCustom.setActionCommand(EDIT_CUSTOM_CMD);
        editCustom.addActionListener(this);

        JButton deleteCustom = new JButton(NEO_STRINGS.getString("CFIDDelete_String"));
        deleteCustom.setActionCommand(DELETE_CUSTOM_CMD);
        deleteCustom.addActionListener(this);

        // Add the buttons.
        JPanel customPanel = new JPanel(new MigLayout("ins 0", "fill, grow"));
        customPanel.add(addCustom, "sg");
        customPanel.add(editCustom, "sg");
        customPanel.add(deleteCustom, "sg");

        return customPanel;
    }

    private JPanel createChangeFieldsPanel() {
        return new JPanel(new MigLayout("ins 0"));
    }

    private class AvailableSelectionChangedListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events, such as those fired while a drag selection is in progress, are
            // skipped, and only the final selection is handled.
            if (e.getValueIsAdjusting()) {
                return;
            }

            Object source = e.getSource();
            if (!(source instanceof JList)) {
                return;
            }

            JList<TMFieldItem> insertedList = (JList<TMFieldItem>) source;
            // An empty or multiple selection returns early, so the custom button row keeps
            // whatever visibility it already had.
            if (insertedList.getSelectedIndices().length != 1) {
                return;
            }

            TMFieldItem item = insertedList.getSelectedValue();
            if (item.getFid() instanceof CustomTMField) {
                showCustomPanel((CustomTMField) item.getFid());
            } else {
                hidCustomPanel();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The switch is on the action command string, and any command other than the three custom
        // ones is ignored.
        switch (e.getActionCommand()) {
            case ADD_CUSTOM_CMD:
                addCustomField();
                break;
            case EDIT_CUSTOM_CMD:
                // Edit and delete get null unless exactly one available item is selected, and both
                // methods return without acting on null.
                editCustomField(getHilitedAvailableField());
                break;
            case DELETE_CUSTOM_CMD:
                deleteCustomField(getHilitedAvailableField());
                break;
            default:
                // Do nothing because this shouldn't happen.
                break;
        }
    }

    private void addCustomField() {
        // A null id asks the dialog for a new field. The OK result is read straight after
        // construction.
        CustomFieldCreateDialog dialog = new CustomFieldCreateDialog(SwingUtilities.getWindowAncestor(this), null);
        if (!dialog.getOkButtonClicked()) {
            return;
        }

        CustomFieldCreateExpressionView customCreateView = dialog.getCustomCreateView();
        // When saveField returns null, nothing is looked up or posted. A CustomTMField item is
        // posted only when the lookup finds one.
        CustomFieldID addedCustomFieldID = CustomFieldIDListView.saveField(null, customCreateView, this);
        if (addedCustomFieldID != null) {
            final FieldID fid = FieldIDList.get(addedCustomFieldID.getID(), 7);
            if (fid instanceof CustomTMField) {
                TMFieldItem item = new TMFieldItem((CustomTMField) fid);
                // Posting rather than adding locally lets every panel on the bus, this one
                // included, insert the new item through handleTMFieldAddEvent.
                this.fieldsEventBus.post(new TMFieldAddEvent(item));
            }
        }
    }

    private void editCustomField(TMFieldItem item) {
        if (item == null) {
            return;
        }

        if (!(item.getFid() instanceof CustomTMField)) {
            return;
        }

        CustomTMField editField = (CustomTMField) item.getFid();
        CustomFieldID customFieldId = editField.getCustomFieldId();
        CustomFieldCreateDialog dialog = new CustomFieldCreateDialog(SwingUtilities.getWindowAncestor(this), customFieldId);

        if (dialog.getOkButtonClicked()) {
            final CustomFieldCreateExpressionView customCreateView = dialog.getCustomCreateView();
            final CustomFieldID savedCustomFieldId = CustomFieldIDListView.saveField(customFieldId, customCreateView, this);
            // The existing CustomTMField object is updated in place with the saved id, so list
            // items that hold it stay valid.
            editField.setCustomFieldId(savedCustomFieldId);
        }
    }

    private void deleteCustomField(TMFieldItem item) {
        if (item == null) {
            return;
        }

        if (!(item.getFid() instanceof CustomTMField)) {
            return;
        }

        CustomTMField deleteField = (CustomTMField) item.getFid();
        CustomFieldID customField = deleteField.getCustomFieldId();
        // The registered FieldID is sent as the source of a delete event through EventRegistry
        // before the custom field is deleted and removed from FieldIDList.
        FieldID customID = FieldIDList.get(customField.getID(), 7);
        EventObject eventObject = new EventObject(customID);
        EventRegistry.postEvent(CustomFieldID.EVENT_DELETE_STRING, eventObject);
        customField.deleteField();
        FieldIDList.remove(customField);

        // The list models are updated only through this event, which handleTMFieldRemoveEvent
        // handles in every panel on the bus.
        this.fieldsEventBus.post(new TMFieldRemoveEvent(item));
    }

    private TMFieldItem getHilitedAvailableField() {
        // Returns null for an empty or multiple selection, so edit and delete act only on a single
        // item.
        if (this.availableList.getSelectedIndices().length != 1) {
            return null;
        }

        return this.availableList.getSelectedValue();
    }

    private class InsertedSelectionChangedListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }

            Object source = e.getSource();
            if (!(source instanceof JList)) {
                return;
            }

            JList<TMFieldItem> insertedList = (JList<TMFieldItem>) source;
            // For a single selection, the current component's value is updated before the panel
            // changes. A non-change field then hides the component and commits it, while an empty
            // or multiple selection leaves it as it is.
            if (insertedList.getSelectedIndices().length == 1) {
                if (changeComponent != null) {
                    changeComponent.updateChangeFieldValue();
                }
                TMFieldItem item = insertedList.getSelectedValue();
                if ((item.getFid() instanceof ChangeTMField)) {
                    showChangePanel((ChangeTMField) item.getFid());
                } else {
                    hideChangePanel();
                }
            }
        }
    }

    /**
     * Each provider list is copied into an immutable snapshot before the header model is built.
     */
    static TMFieldsListModel createSelectListModel(TMFieldView fieldsProvider, TMFieldsListModel.ItemVisibility itemVisibility) {
        // all fields from the provider's table
        final List<TMFieldHeader> allFields = ImmutableList.copyOf(fieldsProvider.getDefaultTMFields());

        // anything selected from the provider's table
        final List<TMFieldHeader> selectedFields = ImmutableList.copyOf(fieldsProvider.getSelectedTMFields());

        // create the model
        return TMFieldsListModel.createHeaderModel(allFields, selectedFields, itemVisibility);
    }

    /**
     * These are plain event payloads, and the subscribers read the item straight from the final
     * field.
     */
    static class TMFieldAddEvent {
        final TMFieldItem addField;

        TMFieldAddEvent(TMFieldItem addField) {
            this.addField = addField;
        }
    }

    static class TMFieldRemoveEvent {
        final TMFieldItem removeField;

        TMFieldRemoveEvent(TMFieldItem removeField) {
            this.removeField = removeField;
        }
    }

    /**
     * EDITABLE filters on item.isEditable, and every other type uses TMFieldItem.getFilterFor.
     * Only the available list model is filtered.
     */
    class StandardDisplayFilterActionListener extends DefaultDisplayFilterActionListener {
        @Override
        void setDisplayFilter(TMFieldType fieldType) {
            final Predicate<TMFieldItem> filter =
                    fieldType == TMFieldType.EDITABLE
                            ? (item -> item.isEditable())
                            : TMFieldItem.getFilterFor(fieldType);
            availableListModel.setDisplayFilter(filter);
        }
    }
}
