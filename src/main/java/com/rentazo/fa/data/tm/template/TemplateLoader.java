/*
 * Static helpers that find, load and name template settings in settings collection 0.
 * getAllTemplates scans setting names for three-part template ids with a user or read-only prefix
 * and builds each one through loadTemplateLayout, which reads the settings data, turns it into a
 * TemplateBuilder and builds it, dropping any id that is blank, missing or fails. The remaining
 * helpers build collection keys, default templates and fresh SettingsData for the same collection.
 */
package com.rentazo.fa.data.tm.template;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.util.StringOut;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TemplateLoader
{
    private TemplateLoader()
    {
        // utility class
    }

    static final String TEMPLATE_COLLECTION_LID = "template_collection";
    /**
     * Collection keys are three dot-separated parts ending in template_collection, as
     * createTemplateCollectionKey produces; layout ids are three parts separated by the ::
     * delimiter.
     */
    static final String TEMPLATE_COLLECTION_REGEX = ".+\\..+\\." + TEMPLATE_COLLECTION_LID;
    static final String TEMPLATE_LAYOUT_REGEX = ".+" + TemplateLayout.TEMPLATE_ID_DELIMETER + ".+" + TemplateLayout.TEMPLATE_ID_DELIMETER + ".+";

    private static final Joiner JOINER = Joiner.on(".");
    private static final DebugId DEBUG_ID = DebugId.fromClass(TemplateLoader.class).setTag("##TEMPLATE##").toDebugId();


    public static final String TEMPLATE_SELECTED_LID = "template_selected";
    public static final String TEMPLATE_COUNT_LID = "template_count";

    /**
     * Returns empty whenever there is no master user, even though the lookup itself goes to the
     * given data source.
     */
    static Optional<SettingsData> loadLayoutSettingsData(String layoutId, SettingsDataSource dataSource)
    {
        if (UserData.getMasterUser() == null)
        {
            return Optional.empty();
        }

        SettingsData settingsData = dataSource.getSettingsCollection(0).get(layoutId);
        return Optional.ofNullable(settingsData);
    }

    static SettingsData createLayoutSettingsData(String layoutId)
    {
        return new SettingsData(0, layoutId, true);
    }

    /**
     * Splits layoutKey; with exactly three parts, every setting name that starts with the first
     * two parts joined by ::, lacks the third part and is not already known is collected. Those
     * names come first in the result, followed by existingTemplateNames; with no collection only
     * the existing names come back.
     */
    static Set<String> findMalformedTemplates(String layoutKey, Set<String> existingTemplateNames)
    {
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        final SettingsCollection sdCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (sdCollection == null)
        {
            builder.addAll(existingTemplateNames);
            return builder.build();
        }

        final Iterable<String> parts = TMLayout.LID_SPLITTER.split(layoutKey);
        if (Iterables.size(parts) == 3)
        {
            String prefix = Joiner.on(TemplateLayout.TEMPLATE_ID_DELIMETER).join(Iterables.limit(parts, 2));
            String[] names = sdCollection.getSettingNames();
            for (String name : names)
            {
                if (name.startsWith(prefix) && !name.contains(Iterables.get(parts, 2)) && !existingTemplateNames.contains(name))
                {
                    builder.add(name);
                }
            }
        }

        // existing template names are added after the malformed ones
        builder.addAll(existingTemplateNames);

        return builder.build();
    }

    public static List<String> createTemplateCollectionKeys(TemplateType templateType)
    {
        // Each layout id of the type yields two keys, user first, then read-only, each of the form
        // prefix.layoutId.template_collection.
        return templateType.getLayoutIds().flatMap(lid ->
        {
            String userKey = JOINER.join("user_template_id", lid, TEMPLATE_COLLECTION_LID);
            String readOnlyKey = JOINER.join("read_only_template_id", lid, TEMPLATE_COLLECTION_LID);
            return Stream.of(userKey, readOnlyKey);
        }).filter(lid -> !lid.isEmpty()).collect(Collectors.toList());

    }

    public static String createTemplateCollectionKey(String prefixId, TemplateType templateType)
    {
        return JOINER.join(prefixId, templateType.toLayoutId(), TEMPLATE_COLLECTION_LID);
    }

    public static TemplateBuilder createDefaultTemplateForTemplateType(TemplateType templateType)
    {
        // The name is the type's layout id followed by -default, and the builder is already
        // flagged as default.
        String templateName = Joiner.on('-').join(templateType.toLayoutId(), "default");
        return TemplateBuilder.newBuilder(templateName, templateType).setIsDefault(true);
    }

    static SettingsData createTemplateSettingsData(TemplateKey templateKey)
    {
        return new SettingsData(0, templateKey.getLayoutId(), true);
    }

    /**
     * Null or blank ids are rejected with a warning. Any exception while loading or building is
     * caught and printed, using the stack trace when the message is empty, so callers only see an
     * empty Optional, and the no-data warning below is logged as well.
     */
    private static Optional<TemplateLayout> loadTemplateLayout(String templateId, SettingsDataSource dataSource)
    {
        if (templateId == null)
        {
            DEBUG_ID.warn("<loadTemplateLayout> templateId is null. Template not created.");
            return Optional.empty();
        }

        if (templateId.trim().isEmpty())
        {
            DEBUG_ID.warn("<loadTemplateLayout>: templateId is blank. Template not created.");
            return Optional.empty();
        }

        Optional<TemplateLayout> templateOptional = Optional.empty();
        try
        {
            templateOptional = loadLayoutSettingsData(templateId, dataSource).map(TemplateBuilder::loadBuilder).filter(Objects::nonNull).map(b -> b.build());
        }
        catch (Exception e)
        {
            String exceptionMessage = Strings.nullToEmpty(e.getMessage());
            if (exceptionMessage.isEmpty())
            {
                exceptionMessage = Arrays.stream(e.getStackTrace()).map(stack -> stack.toString()).collect(Collectors.joining(System.lineSeparator()));
            }

            StringOut.format("Warning: Failed to load templateId=%s.  Caused by exception=%s%n", templateId, exceptionMessage);
        }

        if (!templateOptional.isPresent())
        {
            DEBUG_ID.warnFormat("<loadTemplateLayout> No SettingsData found for templateId=%s. Template not created.", templateId);
        }

        return templateOptional;
    }

    /**
     * create a new settings data with the name of copyFrom holding a copy of its properties
     */
    public static SettingsData copyOf(SettingsData copyFrom)
    {
        // The copy keeps the source's name but is always created as type 0 through
        // createLayoutSettingsData.
        SettingsData copyTo = createLayoutSettingsData(copyFrom.getName());

        //
        // put all properties from `from` into `to`
        //
        final Properties copyFromProps = copyFrom.getProperties();
        final Set<Map.Entry<Object, Object>> copyEntrys = copyFromProps.entrySet();
        for (Map.Entry<Object, Object> copyEntry : copyEntrys)
        {
            String copyFromKey = copyEntry.getKey().toString();
            String copyFromValue = copyEntry.getValue().toString();
            if (copyFromKey != null && copyFromValue != null)
            {
                copyTo.put(copyFromKey, copyFromValue);
            }
        }

        return copyTo;
    }

    public static List<TemplateLayout> getAllTemplates(final SettingsDataSource dataSource)
    {
        SettingsCollection settingsCollection = dataSource.getSettingsCollection(0);
        if (settingsCollection == null)
        {
            return ImmutableList.of();
        }

        final String[] settingsNames = settingsCollection.getSettingNames();
        if (settingsNames == null || settingsNames.length == 0)
        {
            return ImmutableList.of();
        }

        // A name must match the three-part :: pattern and start with one of the two prefixes; ids
        // that fail to load drop out when each Optional is flattened.
        return Arrays.stream(settingsNames).filter(n -> Pattern.matches(TemplateLoader.TEMPLATE_LAYOUT_REGEX, n)).filter(n -> n
                .startsWith("user_template_id") || n.startsWith("read_only_template_id")).map(l -> loadTemplateLayout
                (l, dataSource)).flatMap(Streams::stream).collect(Collectors.toList());
    }

    public static Optional<TemplateLayout> loadTemplateLayout(String templateId)
    {
        // Uses the master user as the data source, so the result is empty when no master user
        // exists.
        return loadTemplateLayout(templateId, UserData.getMasterUser());
    }
}
