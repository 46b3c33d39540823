/*
 * Parses and formats the text id of a template, which joins three parts with TemplateLayout's
 * delimiter; from turns that text into a key and getLayoutId turns a key back into text. equals
 * and hashCode cover all three parts, so keys can serve as map keys.
 */
package com.rentazo.fa.data.tm.template;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.List;
import java.util.Objects;

/**
 * Identifies a template: its prefix (user or read-only template), its kind and its name. The
 * layout id, prefix::layoutId::name, is the name of the template's settings and its text form.
 */
public final class TemplateKey {

    private static final Joiner ID_JOINER = Joiner.on(TemplateLayout.TEMPLATE_ID_DELIMETER);
    /**
     * The limit stops splitting after the second delimiter, so a name that itself contains the
     * delimiter stays whole in the third part.
     */
    private static final Splitter ID_SPLITTER = Splitter.on(TemplateLayout.TEMPLATE_ID_DELIMETER).limit(3);

    final String prefixId;
    final TemplateType templateType;
    final String nameId;

    private TemplateKey(String prefixId, TemplateType templateType, String nameId) {
        this.prefixId = Objects.requireNonNull(prefixId);
        this.templateType = Objects.requireNonNull(templateType);
        this.nameId = Objects.requireNonNull(nameId);
    }

    public static TemplateKey of(String prefixId, TemplateType templateType, String nameId) {
        return new TemplateKey(prefixId, templateType, nameId);
    }

    /**
     * @param layoutId the text form of a key, prefix::layoutId::name
     * @throws IllegalArgumentException when the text is no such form
     */
    public static TemplateKey from(String layoutId) throws IllegalArgumentException {
        List<String> parts = ID_SPLITTER.splitToList(Objects.requireNonNull(layoutId, "layoutId"));
        // Text with no delimiters yields fewer than three parts and is rejected, as is an empty
        // prefix or name; an empty middle fails later in fromString.
        if (parts.size() != 3 || parts.get(0).isEmpty() || parts.get(2).isEmpty()) {
            throw new IllegalArgumentException("Malformed template id: " + layoutId);
        }
        // fromString matches the enum name or the layout id, trimmed and ignoring case, so both
        // forms parse, while getLayoutId always writes the layout id.
        TemplateType templateType = TemplateType.fromString(parts.get(1))
                .orElseThrow(() -> new IllegalArgumentException("Unknown template type in template id: " + layoutId));
        return new TemplateKey(parts.get(0), templateType, parts.get(2));
    }

    public String getPrefixId() {
        return prefixId;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public String getNameId() {
        return nameId;
    }

    public String getLayoutId() {
        return ID_JOINER.join(prefixId, templateType.toLayoutId(), nameId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplateKey)) {
            return false;
        }
        TemplateKey other = (TemplateKey) o;
        // The enum kind is compared by identity; all three parts must match.
        return prefixId.equals(other.prefixId) && templateType == other.templateType && nameId.equals(other.nameId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefixId, templateType, nameId);
    }

    @Override
    public String toString() {
        return getLayoutId();
    }
}
