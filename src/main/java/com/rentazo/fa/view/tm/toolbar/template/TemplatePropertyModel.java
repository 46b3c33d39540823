/*
 * Property model for template buttons. It registers the DisText and template_is_locked keys for
 * saving and only takes TemplatePropertyButton instances as the active button.
 */
package com.rentazo.fa.view.tm.toolbar.template;

import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;

/**
 * The {@linkplain AbstractPropertyModel property model} for template buttons.
 *
 */
public class TemplatePropertyModel extends AbstractPropertyModel {

    /**
     * Constructs a template property model.
     */
    TemplatePropertyModel() {
        addToSaveList("DisText");
        addToSaveList("template_is_locked");
    }

    @Override
    public void setButton(AbstractPropertyButton button) {
        setButton(button, false);
    }

    @Override
    public void setButton(AbstractPropertyButton button, boolean forceUpdate) {
        // Any other button type is ignored, and the current active button stays as it is.
        if (!(button instanceof TemplatePropertyButton)) {
            return;
        }
        TemplatePropertyButton templateButton = (TemplatePropertyButton) button;
        // Selecting the button that is already active does nothing unless forceUpdate is true.
        if (activeButton == templateButton && !forceUpdate) {
            return;
        }
        // The new button receives the button it replaces before activeButton is overwritten, so it
        // can still refer to the previous selection.
        templateButton.setButtonSelected(activeButton);
        this.activeButton = button;
    }

}
