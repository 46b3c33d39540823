/*
 * Callback contract between the template handler and a template management screen. Basket type and
 * template loading default to the optional property view; when no view is present they fall back
 * to BasketType.NIL, and loading is skipped without notice.
 */
package com.rentazo.fa.view.tm.template;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateView;

import java.util.Optional;

public interface ManageTemplatesView
{
    Optional<TemplateView> getTemplatePropertyView();

    default BasketType getBasketType()
    {
        return getTemplatePropertyView().map(TemplateView::getBasketType).orElse(BasketType.NIL);
    }

    default void loadTemplate(TemplateLayout templateLayout)
    {
        getTemplatePropertyView().ifPresent(v -> v.loadTemplate(templateLayout));
    }

    void attachedTemplateChanged();

    void templateLayoutsChanged();

    void templateReplaced(TemplateLayout oldTemplate, TemplateLayout newTemplate);

    void commitTemplateEdits();

    void displayMessage(String message);
}
