package com.rentazo.fa.data.alert.template;

/**
 * Told when the alert templates change.
 */
public interface TemplateListener
{
    void templateAdded(AlertTemplate template);

    void templateRemoved(AlertTemplate template);

    void templateModified(AlertTemplate template);

    void templatesCleared();

    /** The alert server refused a change of the templates; the message tells why. */
    void serverError(String message);
}
