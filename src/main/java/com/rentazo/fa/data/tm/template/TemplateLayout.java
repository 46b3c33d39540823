/*
 * Holds one template as an immutable string-to-string property map, identified by a TemplateKey
 * built from a prefix id, a template type and a name id. The map view forwards to the copied
 * properties, while equality, hashing and ordering look only at the key, so property contents are
 * compared separately through isPropertiesEqual. Typed getters pass each lookup key through
 * mapKeyOrValue, which for portfolio-target templates fans one key out to one variant per basket
 * type and takes the first usable value. Changes never touch an instance; they go through
 * TemplateBuilder.modifyBuilder, and static helpers convert between these maps and SettingsData.
 */
package com.rentazo.fa.data.tm.template;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.settingsdata.api.HasASettingsData;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TemplateLayout extends ForwardingMap<String, String> implements Comparable<TemplateLayout>, Predicate<TemplateType>, HasASettingsData
{
    /**
     * Read once at class load from the system property setTemplateDebugEnabled; any value other
     * than a case-insensitive "true" leaves it false, and changing the property later has no
     * effect.
     */
    public static final boolean IS_TEMPLATE_DEBUG_ENABLED = Boolean.valueOf(System.getProperty("setTemplateDebugEnabled", Boolean.FALSE.toString()));

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    public static final String COPIED_NAME_PREFIX = STRINGS.getResourceString("tm.template.name.copied.prefix");

    static final Joiner DOT_JOINER = Joiner.on(".");

    public static final String TEMPLATE_ID_DELIMETER = "::";

    public static final String DISPLAY_NAME_KEY = "display_name";
    public static final String IS_DEFAULT_KEY = "is_default";

    private final TemplateKey templateKey;
    final ImmutableMap<String, String> properties;
    private final String displayName;
    private final boolean isDefault;
    private final DebugId debug;

    TemplateLayout(TemplateBuilder builder)
    {
        this.templateKey = TemplateKey.of(builder.prefixId, builder.templateType, builder.nameId);
        this.displayName = builder.displayName;
        this.isDefault = builder.isDefault;
        this.debug = DebugId.fromClass(this).showAttribute(templateKey.getNameId()).setTag("##TEMPLATE##").toDebugId();
        if (IS_TEMPLATE_DEBUG_ENABLED)
        {
            this.debug.addDebugSink(DebugId.DebugSink.CONSOLE);
        }

        // ImmutableMap.copyOf rejects null keys or values, so the builder must hold none, and the
        // copy detaches this layout from any later builder changes.
        this.properties = ImmutableMap.copyOf(builder);
    }

    @Override
    protected Map<String, String> delegate()
    {
        return properties;
    }

    public String getNameId()
    {
        return templateKey.getNameId();
    }

    public TemplateKey getTemplateKey()
    {
        return templateKey;
    }

    public TemplateType getTemplateType()
    {
        return templateKey.getTemplateType();
    }

    public String getPrefixId()
    {
        return templateKey.getPrefixId();
    }

    public boolean isReadOnly()
    {
        // Read-only status lives in the prefix, not in a field: any prefix beginning with
        // read_only_template_id counts, so changing it means building a layout with a different
        // key.
        return getPrefixId().startsWith("read_only_template_id");
    }

    /**
     * Returns a new layout rather than mutating this one; when TemplateSpeaker disallows read-only
     * edits the same instance comes back unchanged, so check isReadOnly on the result to see
     * whether the change applied.
     */
    public TemplateLayout setReadOnly(boolean isReadOnly)
    {
        // fail fast and return this template if read-only edit is not allowed
        if (!TemplateSpeaker.isReadOnlyEditAllowed())
        {
            return this;
        }

        TemplateBuilder builder = TemplateBuilder.modifyBuilder(this).setIsReadOnly(isReadOnly);
        return builder.build();
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * The regex may match anywhere in a key (find, not a full match), and the stream is parallel,
     * so the order of returned values is unspecified.
     */
    public Stream<String> findValues(String regex)
    {
        final Pattern pattern = Pattern.compile(regex);
        return properties.entrySet().parallelStream().filter(e -> pattern.matcher(e.getKey()).find()).map(e -> e.getValue());

    }

    /**
     * findAny may pick any matching value when several keys match; Integer.valueOf throws
     * NumberFormatException on a non-numeric value, and defaultValue is used only when no key
     * matches.
     */
    public int findInteger(String findRegex, int defaultValue)
    {
        return findValues(findRegex).findAny().map(s -> Integer.valueOf(s)).orElse(defaultValue);
    }

    /**
     * Returns a builder, not a layout, so the change takes effect only after the caller calls
     * build; setDisplayName below works the same way.
     */
    public TemplateBuilder setIsDefault(boolean isDefault)
    {
        return TemplateBuilder.modifyBuilder(this).setIsDefault(isDefault);
    }

    public TemplateBuilder setDisplayName(String displayName)
    {
        return TemplateBuilder.modifyBuilder(this).displayName(displayName);
    }

    @Override
    public boolean test(TemplateType templateType)
    {
        return getTemplateType().equals(templateType);
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Hash and equality use only the template key, overriding the map-content semantics of
     * ForwardingMap: two layouts with the same key but different properties are equal.
     */
    @Override
    public int hashCode()
    {
        return templateKey.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!(obj instanceof TemplateLayout))
        {
            return false;
        }

        TemplateLayout other = (TemplateLayout) obj;
        return Objects.equals(getTemplateKey(), other.getTemplateKey());
    }

    /**
     * Orders by name id, then template type, then prefix id; TemplateLayouts keeps this order, and
     * layouts comparing as zero collapse to one entry there.
     */
    @Override
    public int compareTo(TemplateLayout o)
    {
        return ComparisonChain.start().compare(getNameId(), o.getNameId()).compare(getTemplateType(), o.getTemplateType()).compare(getPrefixId(),
                o.getPrefixId()).result();
    }

    /**
     * Maps.difference compares both maps entry by entry; on any mismatch the missing and changed
     * entries are logged through the debug id before returning false.
     */
    public boolean isPropertiesEqual(TemplateLayout otherTemplate)
    {
        MapDifference<String, String> diff = Maps.difference(this, otherTemplate);
        boolean isEqual = diff.areEqual();
        if (!isEqual)
        {
            debug.info("Detected modified view: " + diff.toString());
        }

        return isEqual;
    }

    /**
     * Each typed getter maps the key for this template type, then scans the resulting keys for the
     * first usable value, falling back to defaultValue.
     */
    public Boolean getBoolean(BasketType fromBasketType, String key, Boolean defaultValue)
    {
        return getBoolean(mapKeyOrValue(fromBasketType, getTemplateType(), key), this, defaultValue);
    }

    public String getString(BasketType basketType, String key)
    {
        return getString(basketType, key, null);
    }

    public String getString(BasketType fromBasketType, String key, String defaultValue)
    {
        return getString(mapKeyOrValue(fromBasketType, getTemplateType(), key), this, defaultValue);
    }

    public int getInt(BasketType fromBasketType, String key, int defaultValue)
    {
        return getInteger(mapKeyOrValue(fromBasketType, getTemplateType(), key), this, defaultValue);
    }

    public double getDouble(BasketType fromBasketType, String key, double defaultValue)
    {
        return getDouble(mapKeyOrValue(fromBasketType, getTemplateType(), key), this, defaultValue);
    }

    /**
     * Properties are written first and Name, display_name and is_default after them, so those
     * reserved keys overwrite any property of the same name.
     */
    @Override
    public SettingsData getSettingsData()
    {
        SettingsData sd = TemplateLoader.createTemplateSettingsData(templateKey);
        for (Map.Entry<String, String> entry : entrySet())
        {
            sd.put(entry.getKey(), entry.getValue());
        }

        final String layoutId = templateKey.getLayoutId();
        sd.setName(layoutId);
        sd.put("Name", layoutId);

        sd.put(DISPLAY_NAME_KEY, displayName);
        sd.putBoolean(IS_DEFAULT_KEY, isDefault);

        return sd;
    }

    /**
     * Joins the name id and the view's toString with a dot, for example name id grid and a view
     * printing main give grid.main.
     */
    public String keyFrom(TMView tmView)
    {
        return DOT_JOINER.join(getNameId(), tmView);
    }

    public String toDebugString()
    {
        return MoreObjects.toStringHelper(this).add("prefixId", getPrefixId()).add("nameId", getNameId()).add("templateType", getTemplateType()).add
                ("displayName", getDisplayName()).add("isReadOnly", isReadOnly()).add("isDefault", isDefault()).toString();
    }

    /**
     * Case-insensitive substring search over keys, where a null or empty findKey matches every
     * key. The result starts with the layout id and a line separator, then one key:value line per
     * match in sorted order, with no trailing separator.
     */
    public String findPropertyKeys(String findKey)
    {
        final String filterKey = Strings.nullToEmpty(findKey).toLowerCase();
        String layoutId = templateKey.getLayoutId() + System.lineSeparator();
        return properties.entrySet().stream().filter(e ->
        {
            Object objectKey = e.getKey();
            if (objectKey == null)
            {
                return false;
            }
            final String key = objectKey.toString().toLowerCase();
            return key.contains(filterKey);
        }).map(e -> e.getKey().toString() + ":" + e.getValue().toString()).sorted().collect(Collectors.joining(System.lineSeparator(), layoutId, ""));
    }

    @Override
    public String getSettingSortName()
    {
        // getType is always 0, so every sort name is "(00) " followed by the layout id.
        return String.format("(%02d) ", getType()) + getLayoutId();
    }

    public String getLayoutId()
    {
        return templateKey.getLayoutId();
    }

    public final int getType()
    {
        return 0;
    }

    /**
     * For any type other than PORTFOLIO_TARGET the key passes through as a single-element stream.
     * For portfolio targets it yields one key per basket type from templateType.stream():
     * unchanged for the source basket type, otherwise with the source's text swapped for the
     * target's, and unchanged when the key holds none of the source's texts.
     */
    private static Stream<String> mapKeyOrValue(BasketType fromBasketType, TemplateType templateType, String keyOrValue)
    {
        if (templateType != TemplateType.PORTFOLIO_TARGET)
        {
            return Stream.of(keyOrValue);
        }

        return templateType.stream().map(toBasketType ->
        {
            // same basket type: nothing to map
            if (fromBasketType.equals(toBasketType))
            {
                return keyOrValue;
            }

            // summary key
            if (keyOrValue.contains(fromBasketType.getSummary().toString()))
            {
                String replaceKey = keyOrValue.replace(fromBasketType.getSummary().toString(), toBasketType.getSummary().toString());
                return replaceKey;
            }

            // details key
            if (keyOrValue.contains(fromBasketType.getDetails().toString()))
            {
                String replaceKey = keyOrValue.replace(fromBasketType.getDetails().toString(), toBasketType.getDetails().toString());
                return replaceKey;
            }

            // basket type key
            if (keyOrValue.contains(fromBasketType.toString()))
            {
                String replaceKey = keyOrValue.replace(fromBasketType.toString(), toBasketType.toString());
                return replaceKey;
            }

            // found no key or value mapping
            return keyOrValue;
        });
    }

    /**
     * Boolean.valueOf turns any present value that is not a case-insensitive "true" into false, so
     * the first key that exists ends the search; defaultValue applies only when no mapped key is
     * present.
     */
    private static Boolean getBoolean(Stream<String> keys, TemplateLayout template, Boolean defaultValue)
    {
        return keys.map(k -> template.get(k)).map(v -> v instanceof String ? Boolean.valueOf(v) : null).filter(Objects::nonNull).findFirst().orElse(defaultValue);
    }

    /**
     * Absent keys and values that throw NumberFormatException are skipped, so the first mapped key
     * whose value parses wins; getDouble follows the same rule.
     */
    private static Integer getInteger(Stream<String> keys, TemplateLayout template, Integer defaultValue)
    {
        return keys.map(k -> template.get(k)).filter(Objects::nonNull).map(v ->
        {
            try
            {
                return USNumberFormatUtil.toInteger(v);
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }

        }).filter(Objects::nonNull).findFirst().orElse(defaultValue);
    }

    private static Double getDouble(Stream<String> keys, TemplateLayout template, Double defaultValue)
    {
        return keys.map(k -> template.get(k)).filter(Objects::nonNull).map(v ->
        {
            try
            {
                return USNumberFormatUtil.toDouble(v);
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }

        }).filter(Objects::nonNull).findFirst().orElse(defaultValue);
    }

    private static String getString(Stream<String> keys, TemplateLayout template, String defaultValue)
    {
        return keys.map(k -> template.get(k)).filter(Objects::nonNull).findFirst().orElse(defaultValue);
    }

    /**
     * Null settings data gives an empty map; entries whose key or value is null are skipped, and
     * both sides are stored via toString.
     */
    public static ImmutableMap<String, String> readSettingsData(SettingsData sd)
    {
        if (sd == null)
        {
            return ImmutableMap.of();
        }

        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        Properties nvProps = sd.getProperties(false);
        for (Map.Entry<Object, Object> entry : nvProps.entrySet())
        {
            Object key = entry.getKey();
            if (key == null)
            {
                continue;
            }

            Object value = entry.getValue();
            if (value == null)
            {
                continue;
            }

            builder.put(key.toString(), value.toString());
        }

        return builder.build();
    }

    /**
     * The name and a Name property are set after the copy, so the given name overrides any Name
     * entry in properties.
     */
    public static SettingsData writeSettingsData(int type, String name, Map<String, String> properties)
    {
        SettingsData settingsData = new SettingsData(type, name, true);
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            settingsData.put(entry.getKey(), entry.getValue());
        }

        settingsData.setName(name);
        settingsData.put("Name", name);

        return settingsData;
    }
}
