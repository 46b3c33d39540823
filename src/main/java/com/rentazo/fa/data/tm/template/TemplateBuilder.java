package com.rentazo.fa.data.tm.template;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ForwardingMap;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.util.StringOut;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Collects the key, names and properties of a template; {@link #build()} makes the immutable
 * {@link TemplateLayout}. Views write their settings into it through the put methods, under
 * keys that start with {@link #viewKeyOf(TMView)}.
 */
public class TemplateBuilder extends ForwardingMap<String, String> {

    static final String USER_TEMPLATE_PREFIX = "user_template_id";
    static final String READ_ONLY_TEMPLATE_PREFIX = "read_only_template_id";

    private final Map<String, String> properties = new LinkedHashMap<>();
    String prefixId;
    TemplateType templateType;
    String nameId;
    String displayName;
    boolean isDefault;

    private TemplateBuilder(String prefixId, TemplateType templateType, String nameId, String displayName, boolean isDefault) {
        this.prefixId = Objects.requireNonNull(prefixId);
        this.templateType = Objects.requireNonNull(templateType);
        this.nameId = Objects.requireNonNull(nameId);
        this.displayName = displayName == null ? nameId : displayName;
        this.isDefault = isDefault;
    }

    @Override
    protected Map<String, String> delegate() {
        return properties;
    }

    /**
     * @return a builder of a new user template of the kind, named name, with no properties
     */
    public static TemplateBuilder newBuilder(String name, TemplateType templateType) {
        return new TemplateBuilder(USER_TEMPLATE_PREFIX, templateType, name, name, false);
    }

    /**
     * @return a builder of the template with all its properties, to change some of them
     */
    public static TemplateBuilder modifyBuilder(TemplateLayout templateLayout) {
        TemplateBuilder builder = saveBuilder(templateLayout);
        builder.properties.putAll(templateLayout);
        return builder;
    }

    /**
     * @return a builder of the template with no properties, for a view to save its settings into
     */
    public static TemplateBuilder saveBuilder(TemplateLayout templateLayout) {
        TemplateKey templateKey = templateLayout.getTemplateKey();
        return new TemplateBuilder(templateKey.getPrefixId(), templateKey.getTemplateType(), templateKey.getNameId(),
                templateLayout.getDisplayName(), templateLayout.isDefault());
    }

    /**
     * @return a builder of a new user template with the properties of the template, named as a
     * copy of it
     */
    public static TemplateBuilder copyBuilder(TemplateLayout templateLayout) {
        String copiedName = TemplateLayout.COPIED_NAME_PREFIX + templateLayout.getDisplayName();
        TemplateBuilder builder = newBuilder(copiedName, templateLayout.getTemplateType());
        builder.properties.putAll(templateLayout);
        return builder;
    }

    /**
     * @return the builder of the template the settings hold, or null when their name is no
     * template id
     */
    public static TemplateBuilder loadBuilder(SettingsData settingsData) {
        final TemplateKey templateKey;
        try {
            templateKey = TemplateKey.from(settingsData.getName());
        } catch (IllegalArgumentException e) {
            StringOut.println("Warning: <TemplateBuilder.loadBuilder> " + e.getMessage());
            return null;
        }
        Map<String, String> settings = TemplateLayout.readSettingsData(settingsData);
        TemplateBuilder builder = new TemplateBuilder(templateKey.getPrefixId(), templateKey.getTemplateType(),
                templateKey.getNameId(), settings.get(TemplateLayout.DISPLAY_NAME_KEY),
                Boolean.parseBoolean(settings.get(TemplateLayout.IS_DEFAULT_KEY)));
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("Name") && !key.equals(TemplateLayout.DISPLAY_NAME_KEY) && !key.equals(TemplateLayout.IS_DEFAULT_KEY)) {
                builder.properties.put(key, entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Has the view, if there is one, save its settings into this builder.
     */
    public TemplateBuilder saveView(Optional<? extends TemplateView> templateView) {
        templateView.ifPresent(v -> v.saveTemplate(this));
        return this;
    }

    /**
     * @return the start of the keys of the settings of the view in this template
     */
    public String viewKeyOf(TMView tmView) {
        return TemplateLayout.DOT_JOINER.join(nameId, tmView);
    }

    public String getNameId() {
        return nameId;
    }

    public TemplateBuilder nameId(String nameId) {
        this.nameId = Objects.requireNonNull(nameId);
        return this;
    }

    public TemplateBuilder displayName(String displayName) {
        this.displayName = Objects.requireNonNull(displayName);
        return this;
    }

    /**
     * Names the template: both its name id and its display name.
     */
    public TemplateBuilder setName(String name) {
        return nameId(name).displayName(name);
    }

    public TemplateBuilder setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public TemplateBuilder setIsReadOnly(boolean isReadOnly) {
        this.prefixId = isReadOnly ? READ_ONLY_TEMPLATE_PREFIX : USER_TEMPLATE_PREFIX;
        return this;
    }

    public void putString(String key, String value) {
        if (value != null) {
            properties.put(key, value);
        } else {
            properties.remove(key);
        }
    }

    public void putBoolean(String key, boolean value) {
        properties.put(key, Boolean.toString(value));
    }

    public void putInt(String key, int value) {
        properties.put(key, Integer.toString(value));
    }

    public void putInt(String key, Integer value) {
        putString(key, value == null ? null : value.toString());
    }

    public void putDouble(String key, Double value) {
        putString(key, value == null ? null : value.toString());
    }

    public TemplateLayout build() {
        return new TemplateLayout(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("prefixId", prefixId)
                .add("templateType", templateType)
                .add("nameId", nameId)
                .add("displayName", displayName)
                .add("isDefault", isDefault)
                .add("properties", properties.size())
                .toString();
    }
}
