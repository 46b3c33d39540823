package com.rentazo.fa.data.tm.template;

import com.rentazo.fa.data.tm.BasketType;

/**
 * A view whose settings a template holds: it loads them from a template and saves them into one.
 */
public interface TemplateView {

    BasketType getBasketType();

    void loadTemplate(TemplateLayout templateLayout);

    void saveTemplate(TemplateBuilder templateBuilder);
}
