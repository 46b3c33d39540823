/*
 * Creates linked group buttons for a toolbar bound to a QWViewPropertyModel, and swaps the
 * toolbar's whole button set while keeping the active group selected. The model is set in the
 * constructor and the toolbar through setToolBar. Every creating or replacing method throws
 * IllegalArgumentException until both are non-null, so setToolBar has to be called before any
 * button is made. New buttons copy the link flag and linked value from the toolbar's last button,
 * or fall back to unlinked with value 1.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyPrompts;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;

import java.util.List;

/**
 * Use this class to manage the ToolBarButtons
 *
 */
public class QWToolBarViewButtonFactory implements ToolBarViewButtonFactory {

    /**
     * Only ever holds a QWViewPropertyModel, because setModel rejects every other type, null
     * included.
     */
    private QWViewPropertyModel model;
    private ToolBar toolBar;

    /**
     * A null or non-QW model makes setModel throw, so no factory is built around a model of the
     * wrong type.
     */
    public QWToolBarViewButtonFactory(QWViewPropertyModel model) {
        setModel(model);
    }

    public LinkedPropertyButton createButton() {
        if (toolBar != null && model != null) {
            QWLinkedPropertyButton button = new QWLinkedPropertyButton(toolBar, model);
            // Clear all existing symbols
            if (model instanceof QWViewPropertyModel) {
                // The model sends its clear event to the view listener before the new button is
                // returned.
                model.clearSymbols();
            }
            // Set button's linkedPrices
            QWLinkedPropertyButton lastButton = (QWLinkedPropertyButton) toolBar.getPropertyButton(toolBar
                    .getPropertyButtonCount() - 1);
            // The link settings come from the button at index count - 1, so a new button follows
            // the newest one. When that lookup gives null, the button starts unlinked with linked
            // value 1.
            if (lastButton != null) {
                button.setLinkedOn(lastButton.isLinkedOn());
                button.setLinkedValue(lastButton.getLinkedValue());
            } else {
                button.setLinkedOn(false);
                button.setLinkedValue(1);
            }
            // Unlike createButtonOnly, this button is handed back already selected.
            button.setButtonSelected(true);
            return button;
        } else {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        }
    }

    /**
     * Works like createButton but leaves the displayed symbols and the selection untouched. A
     * non-null group's name is stored under "DisText", the key the model reads in setButton to
     * decide which group to load.
     */
    public LinkedPropertyButton createButtonOnly(GroupList group) {
        if (toolBar != null && model != null) {
            QWLinkedPropertyButton button = new QWLinkedPropertyButton(toolBar, model);
            // Set button's linkedPrices
            QWLinkedPropertyButton lastButton = (QWLinkedPropertyButton) toolBar.getPropertyButton(toolBar
                    .getPropertyButtonCount() - 1);
            if (lastButton != null) {
                button.setLinkedOn(lastButton.isLinkedOn());
                button.setLinkedValue(lastButton.getLinkedValue());
            } else {
                button.setLinkedOn(false);
                button.setLinkedValue(1);
            }
            if (group != null) {
                button.setValue("DisText", group.getName());
            }
            return button;
        } else {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        }
    }

    /**
     * For example, if the active button's group is "Metals" and the new list holds "Tech" then
     * "Metals", the second button is passed to the toolbar for selection. If no button matches, or
     * the active button is not a QW button, null is passed.
     */
    public void replaceButtons(List<QWLinkedPropertyButton> buttons) {
        if (toolBar != null && model != null) {
            String lastSelectedGroupName = null;
            AbstractPropertyButton selectThisButton = null;

            // Get the current active group name
            if (model != null) {
                AbstractPropertyButton currentButton = model.getActiveButton();
                if (currentButton instanceof QWLinkedPropertyButton) {
                    lastSelectedGroupName = ((QWLinkedPropertyButton) currentButton).getGroupListName();
                }
            }
            // Iterate through the buttons, trying to find one that has the same name so it can be reselected
            if (lastSelectedGroupName != null) {
                // The first match wins. Buttons with a null group name never match, because equals
                // is called on the non-null remembered name.
                for (QWLinkedPropertyButton button : buttons) {
                    String name = button.getGroupListName();
                    if (lastSelectedGroupName.equals(name)) {
                        selectThisButton = button;
                        break;
                    }
                }
            }
            // Replace all buttons and select the previously active group - will be null if not found in the list of buttons
            toolBar.replaceButtons(buttons, selectThisButton);
        } else {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        }
    }

    /**
     * Used to restore a saved layout. The button reads its own state from the settings under the
     * name prefix, and no link state is copied from other buttons.
     */
    public LinkedPropertyButton createButton(String name, SettingsData layout) {
        if (toolBar != null && model != null) {
            LinkedPropertyButton button = new QWLinkedPropertyButton(toolBar, model);
            button.loadLayout(name, layout);
            return button;
        } else {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        }
    }

    public AbstractPropertyModel getModel() {
        return model;
    }

    public String getPrompt() {
        return LinkedPropertyPrompts.PROMPT_GROUP_LAST;
    }

    /**
     * Declared with the abstract type but narrowed here. Null fails the instanceof test and throws
     * like any other wrong type.
     */
    public void setModel(AbstractPropertyModel model) {
        if (model instanceof QWViewPropertyModel) {
            this.model = (QWViewPropertyModel) model;
        } else {
            throw new IllegalArgumentException("QWToolBarViewButtonFactory.setModel()"
                    + " requires a QWViewPropertyModel model");
        }
    }

    /**
     * Null is accepted, but then every create and replace call throws until a toolbar is set
     * again.
     */
    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }
}
