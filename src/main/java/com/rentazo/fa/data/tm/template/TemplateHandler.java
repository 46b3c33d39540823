package com.rentazo.fa.data.tm.template;

import java.util.Collection;
import java.util.Optional;

/**
 * Holds the templates of one view and which of them is attached to it.
 */
public interface TemplateHandler {

    Collection<TemplateLayout> getTemplates();

    Optional<TemplateLayout> getAttachedTemplate();

    void registerAttachedTemplate(TemplateKey templateKey);

    void clearAttachedTemplate();
}
