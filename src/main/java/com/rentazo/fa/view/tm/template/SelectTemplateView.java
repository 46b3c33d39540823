/*
 * Template property view that also exposes attached layouts, the selected template, toolbar
 * location and task banner behavior for a selection screen.
 */
package com.rentazo.fa.view.tm.template;

import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateView;

import java.awt.Component;
import java.util.List;
import java.util.Optional;

/**
 * Template property view that allows selection of templates.
 */
public interface SelectTemplateView extends TemplateView
{
    void setTemplateLocation(TemplateLocation templateToolbarLocation);

    void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts);

    List<TemplateLayout> getAttachedTemplateLayouts();

    Optional<TemplateLayout> getSelectedTemplate();

    void setSelectedTemplate(String templateName);

    default Component getComponent()
    {
        // Returns the implementing object itself only when it is an AWT Component, and null
        // otherwise, so callers that use the result as a parent must accept null.
        return this instanceof Component ? (Component) this : null;
    }

    void setTaskBannerBehavior(TaskBannerBehavior behavior);
}
