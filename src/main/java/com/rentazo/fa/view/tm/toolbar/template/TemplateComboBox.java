package com.rentazo.fa.view.tm.toolbar.template;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateHandler;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.PromptComboBox;
import com.rentazo.fa.view.tm.template.DefaultTemplateHandler;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

/**
 * Combo box over one handler's templates. Its action listeners are detached while the code changes
 * the selection itself, so only user choices reach them.
 */
public class TemplateComboBox extends PromptComboBox<TemplateLayout> {

    final DefaultTemplateHandler templateHandler;
    private final Set<ActionListener> selectTemplateListenersCache = Sets.newConcurrentHashSet();
    /**
     * Depth of nested disable calls. Listeners are detached on the first disable and reattached
     * only when the count drops back to zero. For example, disable, disable, enable leaves the
     * count at 1, and the listeners stay detached.
     */
    private final AtomicLong selectTemplateListenersLock = new AtomicLong();

    public TemplateComboBox(DefaultTemplateHandler templateHandler) {
        super("<Template Name>", true);
        setModel(new DefaultComboBoxModel<>(Iterables.toArray(templateHandler.getTemplates(), TemplateLayout.class)));
        setAutoCompleteEnabled(true);
        this.templateHandler = templateHandler;
    }

    /**
     * Null when nothing is selected or the typed text is not a list item. getItemAt returns null
     * for an index of -1.
     */
    public TemplateLayout getSelectedTemplate() {
        return getItemAt(getSelectedIndex());
    }

    /**
     * Must run on the Swing thread. An empty Optional clears the selection. Listeners never see
     * this change.
     */
    void setAttachedTemplate(Optional<TemplateLayout> attachedTemplate) {
        InvokeSwing.checkAccessThread();

        // Can recursively set template and get back to right point
        disableSelectTemplateListeners();

        TemplateLayout selectedTemplateLayout = attachedTemplate.orElse(null);
        setSelectedItem(selectedTemplateLayout);

        enableSelectTemplateListeners();
    }

    /**
     * Saves only when the editor text is non-empty and differs, ignoring case, from the selected
     * template's display name. Text with no template selected is saved as a new template.
     */
    void commitTemplateEdits() {
        Object selectedItem = getSelectedItem();
        TemplateLayout selectedTemplate = null;
        if (selectedItem instanceof TemplateLayout) {
            selectedTemplate = (TemplateLayout) selectedItem;
        }

        String editedValue = "";

        // The editor may have over-ridden the selectedItem with a value outside the list
        Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JTextField) {
            JTextField textField = (JTextField) editorComponent;
            editedValue = textField.getText();
        }

        // If no text in editor component we are done
        if (editedValue.isEmpty()) {
            return;
        }
        if (selectedTemplate == null) {
            // We have text in the editor component but no template is selected - we need to save this new template
            saveTemplate();
        } else {
            // Have a template and have edited text in editor component
            if (!selectedTemplate.getDisplayName().equalsIgnoreCase(editedValue)) {
                // The text in the editor component is different than the displayName of the selected template. Save it
                saveTemplate();
            }
        }
    }

    /**
     * Replaces the whole model. The previous selection is kept only if it equals the handler's
     * attached template; otherwise the selection and editor text are cleared.
     */
    void setTemplates(Collection<TemplateLayout> templates) {
        disableSelectTemplateListeners();
        Object oldSelectedItem = getSelectedItem();
        TemplateLayout[] eventTemplates = Iterables.toArray(templates, TemplateLayout.class);
        DefaultComboBoxModel<TemplateLayout> comboBoxModel = new DefaultComboBoxModel<>(eventTemplates);
        setModel(comboBoxModel);
        // Look for the item in the template handler which tracks attached template instead of the original oldSelectedItem as it can be a new or modified template
        Object newSelectedItem = templateHandler.getAttachedTemplate().filter(t -> Objects.equals(t, oldSelectedItem)).orElse(null);
        // Fastest way to clear out selected text in editor is to set selectedItem to null
        superSetSelectedItem(newSelectedItem);
        enableSelectTemplateListeners();
    }

    private void disableSelectTemplateListeners() {
        InvokeSwing.checkAccessThread();
        // Only the outermost disable detaches the listeners. Nested calls just count.
        long lockCount = selectTemplateListenersLock.getAndIncrement();
        if (lockCount > 0) {
            return;
        }
        selectTemplateListenersCache.addAll(Arrays.asList(getActionListeners()));
        for (ActionListener selectTemplateListener : selectTemplateListenersCache) {
            removeActionListener(selectTemplateListener);
        }
    }

    private void enableSelectTemplateListeners() {
        InvokeSwing.checkAccessThread();
        // Only the call that brings the count to zero reattaches the cached listeners and empties
        // the cache.
        long lockCount = selectTemplateListenersLock.decrementAndGet();
        if (lockCount > 0) {
            return;
        }
        for (ActionListener selectTemplateListener : selectTemplateListenersCache) {
            addActionListener(selectTemplateListener);
        }
        selectTemplateListenersCache.clear();
    }

    private void saveTemplate() {
        Object selectedItem = getSelectedItem();

        // Prefer the editor's current item over the selected item
        Object editedItem = getEditor().getItem();
        // A TemplateLayout in the editor wins. Otherwise trimmed non-blank text becomes a new
        // template of the handler's type. Blank text leaves the current selection as the thing to
        // save.
        if (editedItem instanceof TemplateLayout) {
            selectedItem = editedItem;
        } else if (editedItem != null && !editedItem.toString().trim().isEmpty()) {
            String templateName = editedItem.toString().trim();
            if (!templateName.isEmpty()) {
                TemplateLayout newTemplate = TemplateBuilder.newBuilder(templateName, templateHandler.getTemplateType()).build();
                // Have to select the new template in combo box
                selectedItem = newTemplate;
            }
        }
        // Listeners stay detached so that saving, registering and selecting the template does not
        // fire the select listeners.
        disableSelectTemplateListeners();
        if (selectedItem instanceof TemplateLayout) {
            TemplateLayout selectedTemplate = (TemplateLayout) selectedItem;
            templateHandler.saveTemplate(selectedTemplate);
            templateHandler.registerAttachedTemplate(selectedTemplate.getTemplateKey());
            setSelectedItem(selectedTemplate);
        }
        enableSelectTemplateListeners();
    }

    /**
     * Public pair over the same counter. Each disableListeners call must be matched by one
     * enableListeners call.
     */
    public void disableListeners() {
        disableSelectTemplateListeners();
    }

    public void enableListeners() {
        enableSelectTemplateListeners();
    }

    public Optional<TemplateLayout> getTemplateByName(String templateName) {
        return getTemplateByName(templateHandler, templateName);
    }

    /**
     * First template whose display name matches, ignoring case. templateName must not be null.
     */
    public static Optional<TemplateLayout> getTemplateByName(TemplateHandler handler, String templateName) {

        return handler.getTemplates().stream().filter(t -> templateName.equalsIgnoreCase(t.getDisplayName())).findFirst();

    }

}
