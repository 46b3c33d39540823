/*
 * Keeps the user's sound settings as static state shared by the whole program, read from and
 * written back to the master user's settings under SOUND_OPTIONS. Every public getter and setter,
 * and saveSoundOptions, first calls ensureLoaded, so the first use loads the settings and later
 * uses reuse that state until loadSoundOptions runs again. Each sound is stored as two properties
 * keyed by its group's name and event type: an Enabled flag and a file path. The order and target
 * flags sit under their own keys in the same entry. All public methods synchronize on the class.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The user's sound settings: the sound groups (alerts, order entry, system status, target
 * notify) with the sound of each event type, whether order sounds play for the user's own orders
 * only, and which targets target sounds play for. They are kept in the user's general settings
 * under SOUND_OPTIONS.
 */
public final class SoundOptionsSettingsData
{
    /**
     * Both the key used to find the entry in the master user's settings collection and the name
     * given to a newly created entry.
     */
    private static final String SETTINGS_NAME = "SOUND_OPTIONS";
    /**
     * A sound's keys are SOUND_PREFIX, the group name, '|', the event type and then one of the two
     * suffixes: group G and type T give "Sound|G|T|Enabled" and "Sound|G|T|File".
     */
    private static final String SOUND_PREFIX = "Sound|";
    private static final String ENABLED_SUFFIX = "|Enabled";
    private static final String FILE_SUFFIX = "|File";
    /**
     * The groups go into soundGroups in this order; each code plus "TypeName" is looked up in the
     * bundle for the group's name, and the code itself is never stored.
     */
    private static final String[] GROUP_TYPES = { "ALERT", "ORDER_ENTRY", "SYSTEM_STATUS", "TARGET_NOTIFY" };

    /**
     * Property keys of the flags and the exchange list, kept beside the sound keys in the same
     * settings entry.
     */
    private static final String MY_ORDERS_ONLY = "MyOrdersOnly";
    private static final String MY_TARGETS_ONLY = "MyTargetsOnly";
    private static final String TPAS_TARGETS_ONLY = "TpasTargetsOnly";
    private static final String ADDITIONAL_TARGET_CRITERIA = "AdditionalTargetCriteria";
    private static final String EXCHANGE_FILTER = "ExchangeFilter";
    private static final String APPLY_TO_MY_TARGETS = "ApplyToMyTargets";
    private static final String APPLY_TO_OTHER_TARGETS = "ApplyToOtherTargets";
    private static final String TARGET_EXCHANGES = "TargetExchanges";

    /**
     * Rebuilt by createGroups on every load, so groups added through getSoundGroup last only until
     * the next load; guarded by the class lock.
     */
    private static final List<SoundOptionsGroup> soundGroups = new ArrayList<>();
    private static boolean myOrdersOnly;
    private static boolean myTargetsOnly;
    private static boolean tpasTargetsOnly;
    private static boolean hasAdditionalTargetCriteria;
    private static boolean hasExchangeFilter;
    private static boolean applyToMyTargets;
    private static boolean applyToOtherTargets;
    private static String targetExchanges = "";
    /**
     * Set once loadSoundOptions has run, even when nothing was stored, so ensureLoaded does not
     * read the settings again on each call.
     */
    private static boolean loaded;

    private SoundOptionsSettingsData()
    {
    }

    private static ResourceHandler getBundle()
    {
        return ResourceManager.getResourceHandler(SoundOptionsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    }

    /**
     * The groups with the event types each has from the start.
     */
    private static void createGroups()
    {
        // Clearing first makes a reload start from the default groups instead of adding to the old
        // ones.
        soundGroups.clear();
        ResourceHandler bundle = getBundle();
        for (String groupType : GROUP_TYPES)
        {
            // The group takes the bundle's text as its name, and that text, not the code, is what
            // goes into the stored keys.
            SoundOptionsGroup group = new SoundOptionsGroup(bundle.getString(groupType + "TypeName"));
            // Only three groups get event types up front; the alert group starts empty and gains
            // types as they are asked for.
            if (groupType.equals("ORDER_ENTRY"))
            {
                for (OrderStatus status : OrderStatus.getOrderStatusSetInstance())
                {
                    // getSoundOption adds a missing type switched off; the call is made only for
                    // that effect.
                    group.getSoundOption(status.getKeyName());
                }
            }
            else if (groupType.equals("SYSTEM_STATUS"))
            {
                for (String severity : new String[] { SoundOptionsBundle.LOW_SEVERITY, SoundOptionsBundle.MED_SEVERITY, "High",
                    SoundOptionsBundle.CRITICAL_SEVERITY, SoundOptionsBundle.UNKNOWN_SEVERITY })
                {
                    group.getSoundOption(severity);
                }
            }
            else if (groupType.equals("TARGET_NOTIFY"))
            {
                for (String event : new String[] { SoundOptionsBundle.NEW_TARGET, SoundOptionsBundle.CANCELED_TARGET,
                    SoundOptionsBundle.TARGET_CANCEL_REQUEST, SoundOptionsBundle.TARGET_REPLACE_REQUEST, SoundOptionsBundle.MODIFIED_TARGET })
                {
                    group.getSoundOption(event);
                }
            }
            soundGroups.add(group);
        }
    }

    /**
     * Returns the stored SOUND_OPTIONS entry. With no master user, no collection or no entry, it
     * returns null, or a new entry when inCreate is true.
     */
    private static SettingsData getSettings(boolean inCreate)
    {
        DataSource userData = UserData.getMasterUser();
        SettingsCollection collection = userData != null ? userData.getSettingsCollection(0) : null;
        SettingsData settings = collection != null ? collection.get(SETTINGS_NAME) : null;
        if (settings == null && inCreate)
        {
            settings = new SettingsData(0, SETTINGS_NAME, true);
        }
        return settings;
    }

    /**
     * The class lock is reentrant, so calling this from the other synchronized methods does not
     * block.
     */
    private static synchronized void ensureLoaded()
    {
        if (!loaded)
        {
            loadSoundOptions();
        }
    }

    /**
     * Reads the settings anew.
     */
    public static synchronized void loadSoundOptions()
    {
        // Groups are rebuilt before reading, so stored entries only switch on and attach files to
        // types in a fresh set.
        createGroups();
        SettingsData settings = getSettings(false);
        // With nothing stored, only the groups are reset; the flags and the exchange list keep
        // their current values.
        if (settings != null)
        {
            Properties properties = settings.getProperties();
            for (String key : properties.stringPropertyNames())
            {
                // Only Enabled keys drive the load. A File key is read through its matching
                // Enabled key, so a File key without one is ignored.
                if (key.startsWith(SOUND_PREFIX) && key.endsWith(ENABLED_SUFFIX))
                {
                    // Strips the prefix and suffix, then splits once at the first '|':
                    // "Sound|G|A|B|Enabled" becomes "G|A|B", then G and "A|B", so a type may
                    // itself hold '|'. A key with no '|' in the middle gives one part and is
                    // skipped.
                    String[] parts = key.substring(SOUND_PREFIX.length(), key.length() - ENABLED_SUFFIX.length()).split("\\|", 2);
                    if (parts.length == 2)
                    {
                        // Entries whose group name matches none of the rebuilt groups, such as
                        // groups added only through getSoundGroup, are skipped.
                        SoundOptionsGroup group = findGroup(parts[0]);
                        if (group != null)
                        {
                            // Creates the type when the group lacks it, so stored types outside
                            // the defaults come back.
                            SoundOptions option = group.getSoundOption(parts[1]);
                            option.setEnabled(settings.getBoolean(key, false));
                            String file = settings.get(SOUND_PREFIX + parts[0] + '|' + parts[1] + FILE_SUFFIX, "");
                            // An empty path, as saved for an option without a file, leaves the
                            // option without a sound.
                            if (!file.isEmpty())
                            {
                                option.setSound(new File(file));
                            }
                        }
                    }
                }
            }
            // A missing flag key reads as false, and a missing exchange list as empty.
            myOrdersOnly = settings.getBoolean(MY_ORDERS_ONLY, false);
            myTargetsOnly = settings.getBoolean(MY_TARGETS_ONLY, false);
            tpasTargetsOnly = settings.getBoolean(TPAS_TARGETS_ONLY, false);
            hasAdditionalTargetCriteria = settings.getBoolean(ADDITIONAL_TARGET_CRITERIA, false);
            hasExchangeFilter = settings.getBoolean(EXCHANGE_FILTER, false);
            applyToMyTargets = settings.getBoolean(APPLY_TO_MY_TARGETS, false);
            applyToOtherTargets = settings.getBoolean(APPLY_TO_OTHER_TARGETS, false);
            targetExchanges = settings.get(TARGET_EXCHANGES, "");
        }
        loaded = true;
    }

    /**
     * Stores the settings in the user's general settings.
     */
    public static synchronized void saveSoundOptions()
    {
        // Loading first makes a save before any read write back the stored state instead of empty,
        // unloaded values.
        ensureLoaded();
        SettingsData settings = getSettings(true);
        // Every option is written, including those switched off or without a file; the File key
        // then holds "", which the load reads as no sound.
        for (SoundOptionsGroup group : soundGroups)
        {
            for (SoundOptions option : group.getSoundOptionList())
            {
                String key = SOUND_PREFIX + group.getGroupName() + '|' + option.getType();
                settings.putBoolean(key + ENABLED_SUFFIX, option.isEnabled());
                settings.put(key + FILE_SUFFIX, option.getFullSoundPath());
            }
        }
        settings.putBoolean(MY_ORDERS_ONLY, myOrdersOnly);
        settings.putBoolean(MY_TARGETS_ONLY, myTargetsOnly);
        settings.putBoolean(TPAS_TARGETS_ONLY, tpasTargetsOnly);
        settings.putBoolean(ADDITIONAL_TARGET_CRITERIA, hasAdditionalTargetCriteria);
        settings.putBoolean(EXCHANGE_FILTER, hasExchangeFilter);
        settings.putBoolean(APPLY_TO_MY_TARGETS, applyToMyTargets);
        settings.putBoolean(APPLY_TO_OTHER_TARGETS, applyToOtherTargets);
        settings.put(TARGET_EXCHANGES, targetExchanges);
        // Without a master user, the values go into a new entry that is never passed to
        // saveSetting, so nothing is stored.
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            userData.saveSetting(settings);
        }
    }

    /**
     * Linear search by group name; returns null when none matches and leaves callers to add or
     * skip.
     */
    private static SoundOptionsGroup findGroup(String inGroupName)
    {
        for (SoundOptionsGroup group : soundGroups)
        {
            if (group.getGroupName().equals(inGroupName))
            {
                return group;
            }
        }
        return null;
    }

    public static synchronized List<SoundOptionsGroup> getSoundGroups()
    {
        ensureLoaded();
        // A copy of the list, so callers can iterate while groups are added; the groups in it are
        // the objects this class keeps, so changes to them are seen by the next save.
        return new ArrayList<>(soundGroups);
    }

    /**
     * The group of the name; a group not known yet is added.
     */
    public static synchronized SoundOptionsGroup getSoundGroup(String inGroupName)
    {
        ensureLoaded();
        SoundOptionsGroup group = findGroup(inGroupName);
        if (group == null)
        {
            // The new group has no types and lasts until the next load, which rebuilds the list
            // without it; its options are saved in the meantime but skipped when read back.
            group = new SoundOptionsGroup(inGroupName);
            soundGroups.add(group);
        }
        return group;
    }

    public static synchronized boolean isMyOrdersOnly()
    {
        ensureLoaded();
        return myOrdersOnly;
    }

    /**
     * The setters change only memory; a value reaches the stored settings on the next
     * saveSoundOptions.
     */
    public static synchronized void setMyOrdersOnly(boolean inMyOrdersOnly)
    {
        ensureLoaded();
        myOrdersOnly = inMyOrdersOnly;
    }

    public static synchronized boolean isMyTargetsOnly()
    {
        ensureLoaded();
        return myTargetsOnly;
    }

    public static synchronized void setMyTargetsOnly(boolean inMyTargetsOnly)
    {
        ensureLoaded();
        myTargetsOnly = inMyTargetsOnly;
    }

    public static synchronized boolean isTpasTargetsOnly()
    {
        ensureLoaded();
        return tpasTargetsOnly;
    }

    public static synchronized void setTpasTargetsOnly(boolean inTpasTargetsOnly)
    {
        ensureLoaded();
        tpasTargetsOnly = inTpasTargetsOnly;
    }

    public static synchronized boolean hasAdditionalTargetCriteria()
    {
        ensureLoaded();
        return hasAdditionalTargetCriteria;
    }

    public static synchronized void setHasAdditionalTargetCriteria(boolean inHasCriteria)
    {
        ensureLoaded();
        hasAdditionalTargetCriteria = inHasCriteria;
    }

    public static synchronized boolean hasExchangeFilter()
    {
        ensureLoaded();
        return hasExchangeFilter;
    }

    public static synchronized void setHasExchangeFilter(boolean inHasExchangeFilter)
    {
        ensureLoaded();
        hasExchangeFilter = inHasExchangeFilter;
    }

    public static synchronized boolean isApplyToMyTargets()
    {
        ensureLoaded();
        return applyToMyTargets;
    }

    public static synchronized void setApplyToMyTargets(boolean inApplyToMyTargets)
    {
        ensureLoaded();
        applyToMyTargets = inApplyToMyTargets;
    }

    public static synchronized boolean isApplyToOtherTargets()
    {
        ensureLoaded();
        return applyToOtherTargets;
    }

    public static synchronized void setApplyToOtherTargets(boolean inApplyToOtherTargets)
    {
        ensureLoaded();
        applyToOtherTargets = inApplyToOtherTargets;
    }

    /**
     * The exchanges target sounds are limited to, pipe separated.
     */
    public static synchronized String getTargetExchanges()
    {
        ensureLoaded();
        return targetExchanges;
    }

    public static synchronized void setTargetExchanges(String inTargetExchanges)
    {
        ensureLoaded();
        // Null is kept as "", the same value a missing key loads as.
        targetExchanges = inTargetExchanges != null ? inTargetExchanges : "";
    }
}
