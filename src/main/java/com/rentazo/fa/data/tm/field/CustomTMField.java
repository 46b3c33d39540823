package com.rentazo.fa.data.tm.field;

import com.google.common.base.Strings;
import com.rentazo.fa.data.CustomFieldID;

/**
 * A column of a custom field, whose value the user defined as an expression of symbol data.
 */
public class CustomTMField extends TMField {

    private static final long serialVersionUID = 1L;

    private volatile transient CustomFieldID customFieldId;

    protected CustomTMField(CustomTMFieldBuilder builder) {
        super(builder);
        this.customFieldId = builder.customFieldId;
    }

    public CustomFieldID getCustomFieldId() {
        return customFieldId;
    }

    /**
     * Replaces the definition after the user edited it; the title follows the new definition.
     */
    public void setCustomFieldId(CustomFieldID customFieldId) {
        this.customFieldId = customFieldId;
        if (customFieldId != null && !Strings.isNullOrEmpty(customFieldId.getTitle())) {
            setTitle(customFieldId.getTitle());
        }
    }

    /**
     * @return true if the field has a definition, a title and a key
     */
    public boolean isValid() {
        return customFieldId != null
                && !Strings.isNullOrEmpty(getTitle())
                && !Strings.isNullOrEmpty(getStringID());
    }

    @Override
    public String toDebugString() {
        return super.toDebugString() + "[customFieldId=" + (customFieldId == null ? null : customFieldId.getID()) + "]";
    }

    public static class CustomTMFieldBuilder extends AbstractField.Builder<CustomTMFieldBuilder> {

        private final CustomFieldID customFieldId;

        public CustomTMFieldBuilder(CustomFieldID customFieldId) {
            super(customFieldId.getID());
            this.customFieldId = customFieldId;
        }

        @Override
        protected CustomTMFieldBuilder self() {
            return this;
        }

        @Override
        public CustomTMField build() {
            return new CustomTMField(this);
        }
    }
}
