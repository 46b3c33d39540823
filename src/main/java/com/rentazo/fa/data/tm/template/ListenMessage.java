/*
 * Two abstract middles sort the messages by payload: TemplateListenMessage carries one template
 * for the added, updated and deleted messages, and ReplacedListenMessage carries an old and a new
 * template for the renamed and read-only messages. InfoListenMessage stands apart, carrying an
 * InfoError and, optionally, the template of the failed request. Every message answers
 * getTemplateType, so a listener can filter by kind before it looks at the concrete class.
 */
package com.rentazo.fa.data.tm.template;

import java.util.Objects;

/**
 * What the template speaker tells the listeners of templates: that one was added, updated,
 * deleted, renamed or made read-only, or that a request failed.
 */
public abstract class ListenMessage {

    /**
     * @return the kind of the template the message is about
     */
    public abstract TemplateType getTemplateType();

    /** A message about one template. */
    public abstract static class TemplateListenMessage extends ListenMessage {
        private final TemplateLayout templateLayout;

        /**
         * Package-private, so subclasses come only from this package. requireNonNull fails at
         * construction, so getTemplateType and toString never meet a null template later.
         */
        TemplateListenMessage(TemplateLayout templateLayout) {
            this.templateLayout = Objects.requireNonNull(templateLayout);
        }

        public TemplateLayout getTemplateLayout() {
            return templateLayout;
        }

        @Override
        public TemplateType getTemplateType() {
            return templateLayout.getTemplateType();
        }

        @Override
        public String toString() {
            // With the simple class name, an added template with layout id X prints as
            // AddedListenMessage[X].
            return getClass().getSimpleName() + "[" + templateLayout.getLayoutId() + "]";
        }
    }

    /** A message about a template that another replaced. */
    public abstract static class ReplacedListenMessage extends ListenMessage {
        private final TemplateLayout oldTemplate;
        private final TemplateLayout newTemplate;

        /**
         * Both templates are required; unlike the single-template messages, there is no way to
         * build one with a missing side.
         */
        ReplacedListenMessage(TemplateLayout oldTemplate, TemplateLayout newTemplate) {
            this.oldTemplate = Objects.requireNonNull(oldTemplate);
            this.newTemplate = Objects.requireNonNull(newTemplate);
        }

        public TemplateLayout getOldTemplate() {
            return oldTemplate;
        }

        public TemplateLayout getNewTemplate() {
            return newTemplate;
        }

        @Override
        public TemplateType getTemplateType() {
            // The kind is read from the new template only; the old template's kind is not compared
            // or consulted.
            return newTemplate.getTemplateType();
        }

        @Override
        public String toString() {
            // A rename from layout id A to B prints as RenamedListenMessage[A -> B].
            return getClass().getSimpleName() + "[" + oldTemplate.getLayoutId() + " -> " + newTemplate.getLayoutId() + "]";
        }
    }

    public static final class AddedListenMessage extends TemplateListenMessage {
        public AddedListenMessage(TemplateLayout templateLayout) {
            super(templateLayout);
        }
    }

    public static final class UpdatedListenMessage extends TemplateListenMessage {
        public UpdatedListenMessage(TemplateLayout templateLayout) {
            super(templateLayout);
        }
    }

    public static final class DeletedListenMessage extends TemplateListenMessage {
        public DeletedListenMessage(TemplateLayout templateLayout) {
            super(templateLayout);
        }
    }

    public static final class RenamedListenMessage extends ReplacedListenMessage {
        public RenamedListenMessage(TemplateLayout oldTemplate, TemplateLayout newTemplate) {
            super(oldTemplate, newTemplate);
        }
    }

    public static final class ReadOnlyListenMessage extends ReplacedListenMessage {
        public ReadOnlyListenMessage(TemplateLayout oldTemplate, TemplateLayout newTemplate) {
            super(oldTemplate, newTemplate);
        }
    }

    /**
     * A request about a template failed; toString gives the text shown to the user.
     */
    public static final class InfoListenMessage extends ListenMessage {

        /**
         * Each constant carries the user-facing sentence that toString returns or appends after
         * the template's display name.
         */
        public enum InfoError {
            ERROR_NULL("No template was given."),
            ERROR_READ_ONLY("The template is read-only and cannot be changed."),
            ERROR_LENGTH("The template name is too long.");

            private final String text;

            InfoError(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }
        }

        private final InfoError error;
        private final TemplateLayout templateLayout;

        /**
         * @param templateLayout the template of the request, null when none was given
         */
        public InfoListenMessage(InfoError error, TemplateLayout templateLayout) {
            this.error = Objects.requireNonNull(error);
            // Left nullable, since ERROR_NULL reports a request that had no template at all.
            this.templateLayout = templateLayout;
        }

        public InfoError getError() {
            return error;
        }

        @Override
        public TemplateType getTemplateType() {
            // Null when no template was given, so a listener filtering by kind must allow a null
            // result here.
            return templateLayout == null ? null : templateLayout.getTemplateType();
        }

        @Override
        public String toString() {
            // For example, ERROR_LENGTH on a template shown as Blotter gives "Blotter: The
            // template name is too long.", and ERROR_NULL with no template gives only its
            // sentence.
            return templateLayout == null ? error.getText() : templateLayout.getDisplayName() + ": " + error.getText();
        }
    }
}
