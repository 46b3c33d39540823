/*
 * Shows the templates held by a DefaultTemplateHandler in a list and lets the user copy, rename,
 * delete, toggle the default and toggle read-only on the selected one. Each change is passed to
 * TemplateSpeaker with the handler's actor reference, and the list is rebuilt when the handler
 * calls templateLayoutsChanged or templateReplaced. The selection is kept as a TemplateKey in
 * selectedTemplateKey and resolved through the handler on demand, so it survives rebuilding the
 * list model. The rename field and the delete confirmation are extra panels shown through the
 * NotifyContainer. launchDialog wraps a ManageTemplatesPanel in a dialog and hands the attached
 * templates back to the view once the dialog is hidden.
 */
package com.rentazo.fa.view.tm.template;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.data.tm.template.TemplateView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.container.NotifyContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("OverlyCoupledClass")
public class ManageTemplatesComponent implements ListSelectionListener, ActionListener, ManageTemplatesView {

    /**
     * Cell icons for default and read-only templates, both loaded at a size scaled by ScaleUtil
     * from 12.
     */
    private static final Icon DEFAULT_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/redastrisk.svg",
            ScaleUtil.deriveSize(12));
    private static final Icon READ_ONLY_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/orangex.svg",
            ScaleUtil.deriveSize(12));

    /**
     * Labels are read once from the language bundle, and the localized texts also serve as action
     * commands, so actionPerformed compares e.getActionCommand() against these same values; if two
     * labels resolve to the same text, the earlier branch there handles both.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String COPY = STRINGS.getResourceString("tm.template.editor.copy");
    private static final String RENAME = STRINGS.getResourceString("tm.template.editor.rename");
    private static final String DELETE = STRINGS.getResourceString("tm.template.editor.delete");
    private static final String SET_DEFAULT = STRINGS.getResourceString("tm.template.editor.setDefault");
    private static final String CLEAR_DEFAULT = STRINGS.getResourceString("tm.template.editor.clearDefault");
    private static final String SET_READ_ONLY = STRINGS.getResourceString("tm.template.editor.set_read_only");
    private static final String CLEAR_READ_ONLY = STRINGS.getResourceString("tm.template.editor.clear_read_only");
    private static final String TEMPLATE_TITLE_SHORT = STRINGS.getResourceString("tm.template.editor.title.short");
    private static final String TEMPLATE_TITLE_LONG = STRINGS.getResourceString("tm.template.editor.title.long");
    private static final String CLOSE = STRINGS.getResourceString("tm.console.close");

    private static final String OK = STRINGS.getResourceString("tm.change.ok");
    /**
     * Joins the rename and OK labels with a dot, so labels "Rename" and "OK" give "Rename.OK", a
     * command distinct from the plain rename button's; it is also the key in the rename panel's
     * input and action maps.
     */
    private static final String CMD_COMMIT_RENAME = Joiner.on('.').join(RENAME, OK);

    private static final String CONFIRM_DELETE = STRINGS.getResourceString("tm.template.confirm.delete");
    private static final String DELETE_YES = STRINGS.getResourceString("tm.confirm.yes");
    private static final String DELETE_NO = STRINGS.getResourceString("tm.confirm.no");

    /**
     * Ids handed to notify.setVisible(String) to bring up the rename or delete-confirmation panel.
     */
    private static final String PANEL_RENAME = "template.panel.rename.id";
    private static final String PANEL_DELETE = "template.panel.delete.id";

    /* Primary panel. */
    private final JPanel fPanel;
    /* Rename panel components. */
    private final JTextField renameField = new JTextField(10);

    /* 3 views, all presented using Notify */
    private final NotifyContainer notify;
    /**
     * The model is always a TemplateLayoutListModel, and updateListModel and templateReplaced cast
     * to it.
     */
    private final JList<TemplateLayout> templateList;
    private final JButton setDefault;
    /**
     * Its text is kept up to date even when read-only editing is disallowed and the button is
     * never added to the panel.
     */
    private final JButton readOnly;

    /**
     * May be null; getTemplatePropertyView wraps it with ofNullable, so a null view gives an empty
     * Optional.
     */
    private final SelectTemplateView templatePropertyView;
    private final DefaultTemplateHandler templateHandler;

    /**
     * The stored key decides which template counts as selected, and updateFromSelection derives
     * the list's selection from it; oldSelectedTemplateKey keeps the key replaced by the last
     * setTemplateSelection so revertToOldTemplateSelection can restore it.
     */
    private Optional<TemplateKey> selectedTemplateKey = Optional.empty();
    private Optional<TemplateKey> oldSelectedTemplateKey = Optional.empty();

    /**
     * Builds the list, the primary panel with its buttons, and the rename and delete panels, wraps
     * all three in the NotifyContainer, then fills the list from the handler.
     */
    private ManageTemplatesComponent(final SelectTemplateView templatePropertyView,
                                     final DefaultTemplateHandler templateHandler) {
        this.templatePropertyView = templatePropertyView;
        this.templateHandler = templateHandler;

        this.templateList = new JList<>(new TemplateLayoutListModel());
        templateList.setCellRenderer(new TemplateListCellRenderer(this.templateHandler));
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change is routed through valueChanged to resetSelectedTemplate.
        templateList.addListSelectionListener(this);
        templateList.setName("list.templates");

        renameField.setName("field.rename");

        /* Primary Panel. */
        final JScrollPane scrollPane = new JScrollPane(templateList);
        // Titles the border with the template type's enum name, its first underscore replaced by "
        // & ", then the short title; a name such as X_Y gives "X & Y" followed by that title.
        final String titleName = Joiner.on(' ') //
                .join(templateHandler.getTemplateType()
                        .name()
                        .replaceFirst("_", " & "), TEMPLATE_TITLE_SHORT);

        final JPanel primaryPanel = new JPanel(new MigLayout("ins 0"));
        primaryPanel.setBorder(BorderFactory.createTitledBorder(titleName));
        primaryPanel.add(scrollPane, "dock center, spanx, wrap");

        final JButton copy = new JButton(COPY);
        copy.setActionCommand(COPY);
        copy.addActionListener(this);
        copy.setName("button.copy");

        final JButton rename = new JButton(RENAME);
        rename.setActionCommand(RENAME);
        rename.addActionListener(this);
        rename.setName("button.rename");

        final JButton delete = new JButton(DELETE);
        delete.setActionCommand(DELETE);
        delete.addActionListener(this);
        delete.setName("button.delete");

        this.setDefault = new JButton(SET_DEFAULT);
        setDefault.setActionCommand(SET_DEFAULT);
        setDefault.addActionListener(this);
        setDefault.setName("button.default");

        /* Compute the minimum width for the set default button. */
        final FontMetrics metrics = primaryPanel.getFontMetrics(primaryPanel.getFont());
        // Takes the wider of the set and clear default labels plus twice the button's left inset,
        // so the button doesn't change width when its text toggles; widths 80 and 95 with a left
        // inset of 4 give 103, producing "wmin 103, ".
        final int stringWidth = Math.max(metrics.stringWidth(SET_DEFAULT),
                metrics.stringWidth(CLEAR_DEFAULT)) + (setDefault.getInsets().left * 2);
        final String minWidth = "wmin " + String.valueOf(stringWidth) + ", ";

        // The "sg" size group gives all the buttons one width, laid out two per row with "wrap"
        // ending each row.
        primaryPanel.add(copy, "pushx, growx, sg");
        primaryPanel.add(rename, "pushx, growx, sg, wrap");
        primaryPanel.add(delete, "pushx, growx, sg");
        primaryPanel.add(setDefault, minWidth + "pushx, growx, sg, wrap");

        /* Add the read only button. */
        this.readOnly = new JButton(SET_READ_ONLY);
        readOnly.setActionCommand(SET_READ_ONLY);
        readOnly.setName("button.read_only");
        // When read-only editing isn't allowed, the button is neither listened to nor added, so no
        // read-only action can be triggered.
        if (TemplateSpeaker.isReadOnlyEditAllowed()) {
            readOnly.addActionListener(this);
            primaryPanel.add(readOnly, "pushx, growx, sg");
        }

        /* Rename panel. */
        final JPanel renamePanel = createRenamePanel();

        /* Confirm delete panel. */
        final JPanel confirmDeletePanel = createConfirmDeletePanel();

        /* Notify populated, fill container with Notify. */
        notify = new NotifyContainer(primaryPanel, renamePanel, confirmDeletePanel);
        // getComponent returns the notify container's component, not primaryPanel, so the rename
        // and delete panels stay reachable.
        fPanel = notify.getComponent();

        // Initial fill; no template key is stored yet at this point.
        updateListModel(templateHandler.getTemplates());
    }

    /**
     * Attached view.
     *
     * @return Optional of TemplatePropertyView.
     */
    @Override
    public Optional<TemplateView> getTemplatePropertyView() {
        // The declared SelectTemplateView is returned as a TemplateView.
        return Optional.ofNullable(templatePropertyView);
    }

    public JPanel getComponent() {
        return fPanel;
    }

    public JList<TemplateLayout> getTemplateList() {
        return templateList;
    }

    /**
     * Clears both keys, so any later updateFromSelection finds no template and clears the list
     * selection.
     */
    public void dispose() {
        selectedTemplateKey = Optional.empty();
        oldSelectedTemplateKey = Optional.empty();
    }

    /**
     * @return container containing a rename text field and commit rename button.
     */
    private JPanel createRenamePanel() {
        // The rename panel holds the text field and an OK button that commits the new name.
        final LAFButtonbarPanel renamePanel = new LAFButtonbarPanel(new MigLayout("ins 0"));
        renamePanel.setName(PANEL_RENAME);

        final JButton commitRename = new JButton(OK);
        commitRename.setActionCommand(CMD_COMMIT_RENAME);
        commitRename.addActionListener(this);
        commitRename.setName("button.commit.rename");

        renamePanel.add(renameField, "ax left");
        renamePanel.add(commitRename, "ax left");

        // Bound when focus is anywhere inside the panel, so pressing Enter in the rename field
        // commits exactly as clicking OK does.
        final KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        renamePanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterStroke, CMD_COMMIT_RENAME);

        renamePanel.getActionMap().put(CMD_COMMIT_RENAME, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                performCommitRename();
            }
        });

        return renamePanel;
    }

    /**
     * @return container containing text stating are you sure you want to delete then yes/no buttons.
     */
    private JPanel createConfirmDeletePanel() {
        // The yes and no buttons get no explicit action command, so Swing uses their text as the
        // command, which is why actionPerformed compares against DELETE_YES and DELETE_NO.
        final LAFButtonbarPanel confirmPanel = new LAFButtonbarPanel(new MigLayout("ins 0 2 0 0, gapx 1"));
        confirmPanel.setName(PANEL_DELETE);

        final JLabel confirmMessage = new JLabel(CONFIRM_DELETE);
        confirmMessage.setForeground(LAFSettings.getLabelFgColor());

        final JButton yes = new JButton(DELETE_YES);
        yes.addActionListener(this);
        yes.setName("button.yes");

        final JButton no = new JButton(DELETE_NO);
        no.addActionListener(this);
        no.setName("button.no");

        confirmPanel.add(confirmMessage);
        confirmPanel.add(yes, "shpx 200, sgx");
        confirmPanel.add(no, "shpx 200, sgx");

        return confirmPanel;
    }

    /**
     * Resolves the stored key through the handler on each call, returning the handler's current
     * layout for that key, or empty when no key is stored or the handler no longer has it.
     */
    private Optional<TemplateLayout> getSelectedTemplate() {
        return selectedTemplateKey.flatMap(k -> templateHandler.getTemplateByKey(k));
    }

    /* Not needed. */
    @Override
    public void attachedTemplateChanged() {

    }

    /* Not needed. */
    @Override
    public void commitTemplateEdits() {

    }

    /**
     * Handler callback: rebuild the model, repaint, then re-derive the key from whatever row the
     * list now selects.
     */
    @Override
    public void templateLayoutsChanged() {
        updateListModel(templateHandler.getTemplates());
        templateList.repaint();
        resetSelectedTemplate();
    }

    @Override
    public void templateReplaced(final TemplateLayout oldTemplate,
                                 final TemplateLayout newTemplate) {
        // Read before the model is cleared, because clearing discards the list's selection.
        final TemplateLayout selectedTemplate = templateList.getSelectedValue();

        final TemplateLayoutListModel model = (TemplateLayoutListModel) templateList.getModel();
        model.clear();
        model.addAll(templateHandler.getTemplates());

        // Only when the replaced template was the selected one does the key move to the new
        // template's key and get reselected.
        if (Objects.equals(selectedTemplate, oldTemplate)) {
            selectedTemplateKey = Optional.of(newTemplate.getTemplateKey());
            updateFromSelection();
        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Skips intermediate events while the selection is still being dragged, so only the
        // settled selection updates the key.
        if (e.getValueIsAdjusting()) {
            return;
        }

        resetSelectedTemplate();
    }

    /**
     * Dispatches on the command string; every button in this class, including those on the rename
     * and delete panels, reports here.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Copy, Rename, Delete
        // Set Default
        if (e.getActionCommand()
                .equals(COPY)) {
            performCopy();

        } else if (e.getActionCommand()
                .equals(RENAME)) {
            performRename();

        } else if (e.getActionCommand()
                .equals(DELETE)) {
            performDelete();

        } else if (e.getActionCommand()
                .equals(SET_DEFAULT)) {
            performSetDefault();

        } else if (e.getActionCommand()
                .equals(SET_READ_ONLY)) {
            performSetReadOnly();

            // Confirm Rename
        } else if (e.getActionCommand()
                .equals(CMD_COMMIT_RENAME)) {
            performCommitRename();

            // Confirm Delete
        } else if (e.getActionCommand()
                .equals(DELETE_YES)) {
            commitDelete();
        } else if (e.getActionCommand()
                .equals(DELETE_NO)) {
            // The user declined, so the confirmation panel is hidden and nothing is deleted.
            notify.setVisible(false);
        }
    }

    /**
     * Captures the selected row before clearing and restores the same row only if it's still in
     * range: row 3 with five templates reselects row 3, even if a different template now sits
     * there, while row 3 with three templates leaves nothing selected.
     */
    private void updateListModel(final Collection<TemplateLayout> templateLayouts) {

        final int selectedIndex = templateList.getSelectedIndex();

        final TemplateLayoutListModel model = (TemplateLayoutListModel) templateList.getModel();
        model.clear();

        for (final TemplateLayout templateLayout : templateLayouts) {
            model.add(templateLayout);
        }

        if (Iterables.size(templateLayouts) > selectedIndex) {
            templateList.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Toggles the default: if the selected template equals the handler's current default, the
     * default for its type is cleared; otherwise, including when there is no default, the selected
     * template becomes the default.
     */
    private void setDefaultTemplate() {
        getSelectedTemplate().ifPresent(t -> {
            final Optional<TemplateLayout> defaultTemplateOptional = templateHandler.getDefaultTemplate();
            if (defaultTemplateOptional.isPresent()) {
                if (defaultTemplateOptional.get()
                        .equals(t)) {
                    clearDefaultTemplate(t);
                } else {
                    setDefaultTemplate(t);
                }
            } else {
                setDefaultTemplate(t);
            }
        });
    }

    /**
     * A null selection leaves the previous key in place, so updateFromSelection selects that
     * template again; re-entrant events from setSelectedValue set the same key and settle.
     */
    private void resetSelectedTemplate() {
        final TemplateLayout selection = templateList.getSelectedValue();
        if (null != selection) {
            selectedTemplateKey = Optional.ofNullable(selection.getTemplateKey());
        }

        updateFromSelection();
    }

    /**
     * When the key resolves, selects that template, scrolls to it and refreshes both button
     * labels; otherwise it clears the list selection and leaves the labels as they were.
     */
    private void updateFromSelection() {
        final Optional<TemplateLayout> selectedTemplate = getSelectedTemplate();
        if (selectedTemplate.isPresent()) {
            templateList.setSelectedValue(selectedTemplate.get(), true);
            updateDefaultText();
            updateReadOnlyText();
        } else {
            templateList.clearSelection();
        }
    }

    /**
     * With no key stored, the button offers Set Default.
     */
    private void updateDefaultText() {
        if (!selectedTemplateKey.isPresent()) {
            setDefault.setText(SET_DEFAULT);
            return;
        }

        // Shows Clear Default only when the handler's default template has the selected key; a
        // missing default or a different one gives Set Default.
        final String defaultText = templateHandler.getDefaultTemplate()
                .map(t -> t.getTemplateKey())
                .map(k -> selectedTemplateKey.get()
                        .equals(k) ? CLEAR_DEFAULT : SET_DEFAULT)
                .orElse(SET_DEFAULT);

        setDefault.setText(defaultText);
    }

    /**
     * Flips the selected template's read-only flag by asking TemplateSpeaker for the opposite of
     * its current state.
     */
    private void setReadOnlyTemplate() {
        getSelectedTemplate().ifPresent(t -> {
            if (t.isReadOnly()) {
                clearReadOnlyTemplate(t);
            } else {
                setReadOnlyTemplate(t);
            }
        });
    }

    /**
     * Clear Read Only for a read-only selection; Set Read Only for a writable one or no selection.
     */
    private void updateReadOnlyText() {
        final String readOnlyText = getSelectedTemplate().map(t -> t.isReadOnly() ? CLEAR_READ_ONLY : SET_READ_ONLY)
                .orElse(SET_READ_ONLY);

        readOnly.setText(readOnlyText);
    }

    /**
     * Deletes the selected template, if any, and then hides the confirmation panel in either case.
     */
    private void commitDelete() {
        getSelectedTemplate().ifPresent(t -> TemplateSpeaker.deleteTemplate(t, templateHandler.getActorRef()));

        notify.setVisible(false);
    }

    private void setDefaultTemplate(final TemplateLayout templateLayout) {
        TemplateSpeaker.setDefault(templateLayout, templateHandler.getActorRef());
    }

    private void clearDefaultTemplate(final TemplateLayout templateLayout) {
        // Clearing works by template type rather than by layout, since only the type is passed on.
        TemplateSpeaker.clearDefault(templateLayout.getTemplateType(), templateHandler.getActorRef());
    }

    private void setReadOnlyTemplate(final TemplateLayout templateLayout) {
        TemplateSpeaker.setReadOnly(templateLayout, templateHandler.getActorRef());
    }

    private void clearReadOnlyTemplate(final TemplateLayout templateLayout) {
        TemplateSpeaker.clearReadOnly(templateLayout, templateHandler.getActorRef());
    }

    /**
     * The label is recomputed from the handler's current default right after the request is
     * issued.
     */
    private void performSetDefault() {
        setDefaultTemplate();
        updateDefaultText();
    }

    private void performSetReadOnly() {
        setReadOnlyTemplate();
        updateReadOnlyText();
    }

    /**
     * Read-only templates are filtered out, so pressing Delete on one shows no confirmation and
     * does nothing.
     */
    private void performDelete() {
        getSelectedTemplate().filter(t -> !t.isReadOnly())
                .ifPresent(t -> notify.setVisible(PANEL_DELETE));
    }

    /**
     * Pre-fills the field with the current display name, fully selected so typing replaces it, and
     * requests focus only after the rename panel has been shown.
     */
    private void performRename() {
        getSelectedTemplate().filter(t -> !t.isReadOnly())
                .ifPresent(t -> {
                    final String name = t.getDisplayName();
                    renameField.setText(name);
                    renameField.select(0, name.length());

                    notify.setVisible(PANEL_RENAME);
                    renameField.requestFocus();
                });
    }

    /**
     * Builds a copy of the selected layout, submits it, and moves the selection to the copy's key;
     * if the handler doesn't hold the copy yet, the list selection is cleared but the key stays
     * stored, so a later refresh that leaves the list unselected resolves it again.
     */
    private void performCopy() {
        getSelectedTemplate().ifPresent(t -> {
            final TemplateLayout copiedTemplate = TemplateBuilder.copyBuilder(t)
                    .build();
            TemplateSpeaker.addTemplate(copiedTemplate, templateHandler.getActorRef());
            setTemplateSelection(Optional.of(copiedTemplate.getTemplateKey()));
        });
    }

    /**
     * Hides the rename panel first, then trims the entered text and renames the template that is
     * selected at commit time.
     */
    private void performCommitRename() {
        notify.setVisible(false);
        getSelectedTemplate().ifPresent(previousTemplate -> {
            final String renameValue = renameField.getText()
                    .trim();
            setTemplateName(previousTemplate, renameValue, true, false);
        });
    }

    /**
     * Renames the given template; blank names are ignored.
     *
     * @param nameValue new name for selected template.
     */
    private void setTemplateName(final TemplateLayout templateLayout,
                                 final String nameValue,
                                 final boolean showDialog,
                                 final boolean readOnlyValue) {
        // Null or blank names are logged and ignored; "   " trims to empty, so the template keeps
        // its old name.
        if (Strings.nullToEmpty(nameValue)
                .trim()
                .isEmpty()) {
            StringOut.println("<ManageTemplatesComponent#setTemplateName> nameValue parameter cannot be empty.");
            return;
        }

        TemplateSpeaker.renameTemplate(templateLayout, nameValue, templateHandler.getActorRef());
    }

    /**
     * Drag follows the flag, but the drop mode is set to ON whatever b is.
     */
    public void setDragEnabled(final boolean b) {
        templateList.setDragEnabled(b);
        templateList.setDropMode(DropMode.ON);
    }

    /* inner class puts the little image over item and other stuffs. */
    static class TemplateListCellRenderer extends DefaultListCellRenderer {
        final DefaultTemplateHandler templateHandler;

        public TemplateListCellRenderer(final DefaultTemplateHandler templateHandler) {
            this.templateHandler = templateHandler;
        }

        @Override
        public Component getListCellRendererComponent(final JList<?> list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            // The super call supplies the label text and the selection colors before the icon is
            // chosen.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list,
                    value,
                    index,
                    isSelected,
                    cellHasFocus);

            // Add the Icon.
            final TemplateLayout templateLayout = (TemplateLayout) value;
            if (templateLayout.isDefault()) {
                label.setIcon(DEFAULT_ICON);
            }

            // Add the Icon.
            if (templateLayout.isReadOnly()) {
                label.setIcon(READ_ONLY_ICON);
            }
            return label;
        }
    }

    /**
     * Saves the current key before replacing it; an empty Optional clears the selection, while a
     * null Optional is rejected by requireNonNull.
     */
    void setTemplateSelection(final Optional<TemplateKey> templateKey) {
        oldSelectedTemplateKey = selectedTemplateKey;
        selectedTemplateKey = Objects.requireNonNull(templateKey);
        updateFromSelection();
    }

    /**
     * Restores one level only: oldSelectedTemplateKey isn't changed here, so a second call
     * restores the same key again.
     */
    void revertToOldTemplateSelection() {
        this.selectedTemplateKey = oldSelectedTemplateKey;
        updateFromSelection();
    }

    @Override
    public void displayMessage(final String message) {

    }

    /**
     * The only way to construct the component from outside this class, since the constructor is
     * private.
     */
    static ManageTemplatesComponent create(final SelectTemplateView templateView,
                                           final DefaultTemplateHandler templateHandler) {
        return new ManageTemplatesComponent(templateView, templateHandler);
    }

    /**
     * Opens the template manager over the given view's component, with selectedLayout chosen in
     * its list.
     */
    public static void launchDialog(final SelectTemplateView templatePropertyView,
                                    final Optional<TemplateLayout> selectedLayout) {
        final ManageTemplatesPanel manageTemplatesPanel = new ManageTemplatesPanel(templatePropertyView);

        final Component component = templatePropertyView.getComponent();
        // Uses the view's component as the dialog owner when it is a JPanel, otherwise its parent.
        final Container container = (component instanceof JPanel) ? (JPanel) component : component.getParent();

        final String title = TEMPLATE_TITLE_LONG;
        final NDialog dialog = new NDialog(container, title, true);

        /* Add a button bar that closes the dialog. */
        final JPanel closePanel = new JPanel(new MigLayout());
        final JButton close = new JButton(CLOSE);
        close.addActionListener(e -> dialog.dispose());
        closePanel.add(close, "tag right, pushx");
        close.setName("button.dialog.close");

        /* Setup and display the dialog. */
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane()
                .setLayout(new BorderLayout());
        dialog.getContentPane()
                .add(manageTemplatesPanel, BorderLayout.CENTER);
        dialog.getContentPane()
                .add(closePanel, BorderLayout.SOUTH);
        dialog.pack();
        final Dimension psize = manageTemplatesPanel.getPreferredSize();
        // Keeps the preferred width and stretches the height by half, so a preferred 300x400
        // becomes 300x600.
        dialog.setSize(new Dimension(psize.width, (int) (psize.height * 1.5)));
        dialog.setLocationByPlatform(true);
        dialog.setLocationRelativeTo(component);

        /* If the dialog is closed then inform the view of the updated templates. */
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(final ComponentEvent e) {
                templatePropertyView.setAttachedTemplateLayouts(manageTemplatesPanel.getAttachedTemplates());
                manageTemplatesPanel.dispose();
                dialog.removeComponentListener(this);
            }
        });

        /* Ensure the template is selected. */
        manageTemplatesPanel.setTemplateSelection(selectedLayout);

        /* Show the dialog. */
        dialog.setVisible(true);
    }
}
