package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.oe.consolidator.confirm.group.DefaultDetailGrouperFieldIDs;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.ColumnPreferenceListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class manages the column preferences for various views. It:
 * <ul>
 * <li>Caches the preferences in-memory to lessen the impact of persisting/retrieving them as they are being
 * manipulated.</li>
 * <li>Only updates the persisted data when {@link #save()} is invoked; pending changes can be discarded with
 * {@link #reset()}.</li>
 * <li>Supports a parent child association between managers. A child orders its default columns by the parent's
 * 'selected' columns and leaves out the parent's 'available' columns, which are offered in the child's available pool
 * instead.</li>
 * </ul>
 * 
 */
public class ColumnPreferenceManager
{
    private static final String COLUMN_KEY = "columns";
    private static final int COL_ID_INDX = 0;
    private static final int COL_NAME_INDX = 1;
    private static final int COL_REQUIRED_INDX = 2;
    private static final int COL_SELECT_INDX = 3;
    private static final int COL_CLASS_INDX = 4;

    private List<ColumnPreferenceListener> listeners;
    private boolean preferencesLoaded;
    private List<ColumnPreference> defaultColumns;
    private String label;
    private String title;
    private String key;
    private ColumnPreferenceManager parent;
    private boolean pendingChanges;
    private Map<Integer, ColumnPreference> restorePoint;
    private Map<String, Object> userData = new HashMap<String, Object>();
    private Class<?> groupType;
    private List<ColumnPreference> available;
    private List<ColumnPreference> selected;
    private ImageFilter imageFilter;

    private static final Map<String, Properties> RUNTIME_PREFS = new Hashtable<String, Properties>();
    public static final String TM_COLUMN_DEFAULTS = "views.trade.manager.column.prefrences";
    public static final String BASELINE_KEY = "ColumnPreferenceManager.BASELINE_KEY";

    /**
     * Creates a manager without a 'parent' and without default columns.
     * 
     * @param key -
     *        the lookup key for this manager "Destinations"
     * @param groupType -
     *        the type of the group key
     */
    public ColumnPreferenceManager(String key, Class<?> groupType)
    {
        this(key, new ArrayList<ColumnPreference>(), groupType);
    }

    /**
     * Creates a manager without a 'parent'.
     * 
     * @param key -
     *        the lookup key for this manager "Destinations"
     * @param defaultColumns -
     *        the default columns of the view
     * @param groupType -
     *        the type of the group key
     */
    public ColumnPreferenceManager(String key, List<ColumnPreference> defaultColumns, Class<?> groupType)
    {
        this(key, defaultColumns, null, groupType);
    }

    /**
     * Creates a manager object for a new view of group
     * 
     * @param key -
     *        this is the key used internally to describe the type of group (routeGroup, sideGroup, selGroup,etc).
     *        This key will be used to find the preferences
     * @param defaultColumns -
     *        the default columns that will be used when no current/previous preferences are found
     * @param parent -
     *        the parent manager. This value is optional and can be null
     * @param groupKeyType -
     *        the type of the group key
     */
    public ColumnPreferenceManager(String key, List<ColumnPreference> defaultColumns, ColumnPreferenceManager parent,
            Class<?> groupKeyType)
    {
        this.label = key;
        this.title = key;
        listeners = new ArrayList<ColumnPreferenceListener>();
        this.groupType = groupKeyType;
        setKey(key);
        setParent(parent);
        restorePoint = new HashMap<Integer, ColumnPreference>();
        setDefaultColumns(defaultColumns);
    }

    public ColumnPreferenceManager createChild(String key, List<ColumnPreference> defaultColumns)
    {
        return new ColumnPreferenceManager(key, defaultColumns, this, getGroupType());
    }

    public String getKey()
    {
        return key;
    }

    public void save()
    {
        if (isPreferencesLoaded())
        {
            List<ColumnPreference> prefs = getAllPreferences();
            storePrefs(prefs);
            setPendingChanges(false);
        }
    }

    public void reset()
    {
        if (isPendingChanges())
        {
            available.clear();
            selected.clear();
            setPreferencesLoaded(false);
            loadPreferences();
            setPendingChanges(false);
        }
    }

    public List<ColumnPreference> getAvailable()
    {
        return getColumns(false);
    }

    public List<ColumnPreference> getSelected()
    {
        return getColumns(true);
    }

    protected void setSelected(List<ColumnPreference> selected)
    {
        this.selected = new ArrayList<ColumnPreference>(selected);
    }

    protected void setAvailable(List<ColumnPreference> available)
    {
        this.available = new ArrayList<ColumnPreference>(available);
    }

    private List<ColumnPreference> getColumns(boolean selected)
    {
        if (!isPreferencesLoaded())
        {
            loadPreferences();
        }

        return selected ? this.selected : available;
    }

    private void setKey(String key)
    {
        String cname = groupType.getName();
        int indx = cname.lastIndexOf(".");

        if (indx != -1)
        {
            cname = cname.substring(indx + 1);
        }

        String path = ColumnPreferenceManager.class.getPackage().getName();
        StringBuffer sb = new StringBuffer("/").append(cname).append("/");
        sb.append(path.replaceAll("\\.", "\\/"));
        sb.append("/").append(key);
        this.key = sb.toString();
    }

    /**
     * Loads the ColumnPreferences (either previous persisted values or default ones)
     */
    private void loadPreferences()
    {
        String allPrefs = loadPreferenceString();
        List<ColumnPreference> prefs = allPrefs == null ? getTransientColumns() : deserializePreferences(allPrefs);
        List<ColumnPreference> transientColumns = getTransientColumns();

        available = new ArrayList<ColumnPreference>();
        selected = new ArrayList<ColumnPreference>();

        Collection<TMField> excludedFields = DefaultDetailGrouperFieldIDs.getExcludeFieldIDs();
        List<Integer> exclude = new ArrayList<Integer>();
        HashSet<Integer> selectedCols = new HashSet<Integer>();

        for (TMField id : excludedFields)
        {
            exclude.add(id.getID());
        }

        for (ColumnPreference pref : prefs)
        {
            if (exclude.contains(pref.getColumnId()))
            {
                continue;
            }

            if (pref.isSelected())
            {
                if (!selected.contains(pref))
                {
                    selected.add(pref);
                }

                selectedCols.add(pref.getColumnId());
            }
            else if (!available.contains(pref))
            {
                available.add(pref);
            }
        }

        for (ColumnPreference trans : transientColumns)
        {
            if (selected.contains(trans) || available.contains(trans) || exclude.contains(trans.getColumnId()))
            {
                continue;
            }

            if (trans.isRequired())
            {
                selected.add(trans);
            }
            else
            {
                available.add(trans);
            }
        }

        List<ColumnPreference> parentAvail = parent == null ? null : parent.getAvailable();

        if (parentAvail != null)
        {
            for (ColumnPreference pref : parentAvail)
            {
                if (!selectedCols.contains(pref.getColumnId()) && !available.contains(pref))
                {
                    available.add(pref);
                }
            }
        }

        setPreferencesLoaded(true);
    }

    private List<ColumnPreference> getTransientColumns()
    {
        List<ColumnPreference> list = getDefaultColumns();

        for (ColumnPreference pref : list)
        {
            ColumnPreference restore = restorePoint.get(pref.getColumnId());

            if (restore != null)
            {
                pref.setSelected(restore.isSelected());
            }
        }

        return list;
    }

    /**
     * Creates a string representation of the passed ColumnPreference object
     * 
     * @param preference -
     *        the preference object
     * @return a string representation of the object
     */
    private String serializeColumnPreference(ColumnPreference preference)
    {
        // columnId,columnName,isRequired,isSelected,className
        Class<?> columnClass = preference.getClassName();
        StringBuffer sb = new StringBuffer().append(preference.getColumnId());
        sb.append(",").append(preference.getColumnName());
        sb.append(",").append(preference.isRequired());
        sb.append(",").append(preference.isSelected());
        sb.append(",").append(columnClass == null ? null : columnClass.getName());
        return sb.toString();
    }

    /**
     * Creates a string representation of the passed ColumnPreference objects, separated by '|'
     * 
     * @param preferences -
     *        the preference objects
     * @return a string representation of the objects
     */
    private String serializePreferences(List<ColumnPreference> preferences)
    {
        StringBuffer sb = new StringBuffer();

        for (ColumnPreference pref : preferences)
        {
            String prefStr = serializeColumnPreference(pref);

            if (sb.length() > 0)
            {
                sb.append("|");
            }

            sb.append(prefStr);
        }

        return sb.toString();
    }

    /**
     * Takes a string representation of preference objects and constructs equivalent ColumnPreference objects
     * 
     * @param prefStr -
     *        the preference in the string format (probably previously stored data)
     * @return a List of ColumnPreference objects that match the string representation data
     */
    private List<ColumnPreference> deserializePreferences(String prefStr)
    {
        if (prefStr == null)
        {
            return null;
        }

        ArrayList<ColumnPreference> prefs = new ArrayList<ColumnPreference>();
        String[] data = prefStr.length() == 0 ? new String[0] : prefStr.split("\\|");

        for (String cPref : data)
        {
            ColumnPreference cp = deserializeColumnPreference(cPref);
            prefs.add(cp);
        }

        return prefs;
    }

    /**
     * Takes a string representation of a preference object and constructs an equivalent ColumnPreference object
     * 
     * @param prefStr -
     *        the preference in the string format (probably previously stored data)
     * @return a ColumnPreference object that matches the string representation data
     */
    private ColumnPreference deserializeColumnPreference(String prefStr)
    {
        String[] data = prefStr.split(",");
        int columnId = getInt(data, COL_ID_INDX);
        String columnName = getString(data, COL_NAME_INDX);
        boolean required = getBoolean(data, COL_REQUIRED_INDX);
        boolean selected = getBoolean(data, COL_SELECT_INDX);
        Class className = getClass(data, COL_CLASS_INDX);
        ColumnPreference pref = new ColumnPreference(columnId, columnName, selected, className);
        pref.setRequired(required);
        return pref;
    }

    private String getString(String[] data, int indx)
    {
        return indx >= data.length ? null : data[indx];
    }

    private int getInt(String[] data, int indx)
    {
        String str = getString(data, indx);
        return str == null ? 0 : Integer.parseInt(str);
    }

    private boolean getBoolean(String[] data, int indx)
    {
        String str = getString(data, indx);
        return "true".equalsIgnoreCase(str);
    }

    private Class<?> getClass(String[] data, int indx)
    {
        Class<?> className = null;
        String str = getString(data, indx);

        try
        {
            className = Class.forName(str);
        }
        catch (ClassNotFoundException e)
        {
            // unknown class: leave it null
        }

        return className;
    }

    private String loadPreferenceString()
    {
        String prefsStr = getCache().getProperty(COLUMN_KEY);

        if (prefsStr == null)
        {
            // not in cache - go to persistence
            Properties p = loadProperties();
            prefsStr = p.getProperty(COLUMN_KEY, null);

            if (prefsStr != null)
            {
                // prime the cache
                cachePrefs(prefsStr);
            }

            if ((prefsStr == null) && isBaseline())
            {
                // populate baseline columns:
                storePrefs(getBaselinePreferences());
                return loadPreferenceString();
            }
        }

        return prefsStr;
    }

    private List<ColumnPreference> getBaselinePreferences()
    {
        return ColumnPreferenceFactory.getBaselinePreferences(groupType);
    }

    private Properties getCache()
    {
        Properties prefs = RUNTIME_PREFS.get(key);

        if (prefs == null)
        {
            prefs = new Properties();
            RUNTIME_PREFS.put(key, prefs);
        }

        return prefs;
    }

    public boolean isBaseline()
    {
        return key.endsWith(BASELINE_KEY);
    }

    private void cachePrefs(List<ColumnPreference> prefs)
    {
        String prefStr = serializePreferences(prefs);
        cachePrefs(prefStr);
    }

    private void cachePrefs(String prefsStr)
    {
        getCache().setProperty(COLUMN_KEY, prefsStr);
    }

    private void storePrefs(List<ColumnPreference> prefs)
    {
        String prefStr = serializePreferences(prefs);
        storePrefs(prefStr);
    }

    private void storePrefs(String prefsStr)
    {
        cachePrefs(prefsStr);

        saveProperties(COLUMN_KEY, prefsStr);
    }

    @Override
    public String toString()
    {
        return label;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    private boolean isPreferencesLoaded()
    {
        return preferencesLoaded;
    }

    private void setPreferencesLoaded(boolean loaded)
    {
        this.preferencesLoaded = loaded;
    }

    public List<ColumnPreference> getDefaultColumns()
    {
        return defaultColumns;
    }

    public void setDefaultColumns(List<ColumnPreference> defaultColumns)
    {
        List<ColumnPreference> tmpList = isBaseline() ? getBaselinePreferences() : defaultColumns;
        tmpList = tmpList == null ? new ArrayList<ColumnPreference>() : tmpList;
        this.defaultColumns = mergeWithParent(tmpList);
        reFilterImages();
        setPreferencesLoaded(false); // triggers a "re-load" on demand
    }

    private List<ColumnPreference> mergeWithParent(List<ColumnPreference> prefs)
    {
        if (parent == null)
        {
            return prefs;
        }

        // the parent's selected columns give the order, the parent's available columns are left out
        List<ColumnPreference> avail = parent.getAvailable();
        return sort(prefs, parent.getSelected(), avail);
    }

    /**
     * Sorts the passed preferences into the following buckets:
     * <ol>
     * <li>The ordered items from the baseline</li>
     * <li>Any unbaselined and non-"Excluded" items from prefs</li>
     * </ol>
     * Image columns of the current image filter are removed.
     * 
     * @param prefs the preferences to sort
     * @param baseline the preferences giving the order
     * @param excludes the preferences to leave out
     * @return the sorted preferences, or prefs if prefs or baseline is null
     */
    public List<ColumnPreference> sort(List<ColumnPreference> prefs, List<ColumnPreference> baseline,
            List<ColumnPreference> excludes)
    {
        if ((baseline == null) || (prefs == null))
        {
            return prefs;
        }

        Map<Integer, ColumnPreference> map = new HashMap<Integer, ColumnPreference>();

        for (ColumnPreference pref : prefs)
        {
            map.put(pref.getColumnId(), pref);
        }

        Set<Integer> excludeSet = new HashSet<Integer>();

        if (excludes != null)
        {
            for (ColumnPreference pref : excludes)
            {
                excludeSet.add(pref.getColumnId());
            }
        }

        List<ColumnPreference> sorted = new ArrayList<ColumnPreference>();
        Set<Integer> used = new HashSet<Integer>();
        ColumnPreference algoPref = ColumnPreferenceFactory.getAlgoParametersPreference();

        for (ColumnPreference basePref : baseline)
        {
            if (basePref.getColumnId() == algoPref.getColumnId())
            {
                // Algo parameters are a special case: all ex-destination and trade manager algo parameter columns
                // take the place of the baseline algo parameters column
                for (ColumnPreference colPref : map.values())
                {
                    Class<?> className = colPref.getClassName();

                    if ((className == null)
                            || (!ActionFieldColumnModel.ExDestColumnModel.class.isAssignableFrom(className)
                            && !ActionFieldColumnModel.AlgoParametersTMColumnModel.class.isAssignableFrom(className)))
                    {
                        continue;
                    }

                    colPref.setRequired(basePref.isRequired());
                    sorted.add(colPref);
                    used.add(colPref.getColumnId());
                }
            }
            else
            {
                ColumnPreference pref = map.get(basePref.getColumnId());

                if (pref != null)
                {
                    pref.setRequired(basePref.isRequired());
                    sorted.add(pref);
                    used.add(pref.getColumnId());
                }
            }
        }

        for (ColumnPreference pref : prefs)
        {
            int key = pref.getColumnId();

            if (!used.contains(key) && !excludeSet.contains(key))
            {
                sorted.add(pref);
            }
        }

        removeImages(sorted);
        return sorted;
    }

    private List<ColumnPreference> getAllPreferences()
    {
        List<ColumnPreference> prefs = new ArrayList<ColumnPreference>();
        List<ColumnPreference> avail = getAvailable();
        List<ColumnPreference> sel = getSelected();
        prefs.addAll(avail);
        prefs.addAll(sel);
        return prefs;
    }

    public ColumnPreferenceManager getParent()
    {
        return parent;
    }

    public void setParent(ColumnPreferenceManager parent)
    {
        this.parent = parent;
    }

    public void addListener(ColumnPreferenceListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(ColumnPreferenceListener listener)
    {
        if (listener != null)
        {
            listeners.remove(listener);
        }
    }

    private void fireChangeEvent()
    {
        for (ColumnPreferenceListener listener : listeners)
        {
            listener.preferenceChanged(this);
        }
    }

    public boolean isPendingChanges()
    {
        return pendingChanges;
    }

    public void setPendingChanges(boolean pendingChanges)
    {
        if (pendingChanges != this.pendingChanges)
        {
            this.pendingChanges = pendingChanges;
            fireChangeEvent();
        }
    }

    public void setRestorePoint()
    {
        restorePoint.clear();

        List<ColumnPreference> prefs = getAllPreferences();

        for (ColumnPreference pref : prefs)
        {
            restorePoint.put(pref.getColumnId(), pref.copy());
        }
    }

    public void setUserData(String key, Object value)
    {
        if (key != null)
        {
            userData.put(key, value);
        }
    }

    public Object getUserData(String key)
    {
        return key == null ? null : userData.get(key);
    }

    public Class<?> getGroupType()
    {
        return groupType;
    }

    public void setImageFilter(String dest, String exDest)
    {
        imageFilter = new ImageFilter(dest, exDest);
        reFilterImages();
    }

    private void reFilterImages()
    {
        if (imageFilter != null)
        {
            removeImages(available);
            removeImages(selected);
        }
    }

    private void removeImages(List<ColumnPreference> prefs)
    {
        if ((prefs == null) || (imageFilter == null) || (imageFilter.images == null))
        {
            return;
        }

        for (int i = prefs.size() - 1; i >= 0; i--)
        {
            ColumnPreference pref = prefs.get(i);

            if (imageFilter.images.containsKey(pref.getColumnId()))
            {
                // this removes the image declared in the destination extra info
                prefs.remove(i);
            }
        }
    }

    private class ImageFilter
    {
        private final Map<Integer, OEDestinationExtraInfoEntry> images;

        private ImageFilter(String dest, String exDest)
        {
            OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
            images = new HashMap<Integer, OEDestinationExtraInfoEntry>();
            OEDestinationExtraInfo info = mapping.getInfo(dest, exDest);

            if (info != null)
            {
                List<OEDestinationExtraInfoEntry> entries = info.getEntryList();

                for (OEDestinationExtraInfoEntry entry : entries)
                {
                    // entry type 6 marks an image
                    if (entry.getType() == 6)
                    {
                        images.put(entry.getExDestTagID(), entry);
                    }
                }
            }
        }
    }

    /**
     * Loads the stored column preference settings
     * 
     * @return all properties stored under the column preference settings as read from the <tt>DataSource</tt>
     */
    protected Properties loadProperties()
    {
        Properties settings = new Properties();
        DataSource userData = UserData.getMasterUser();

        if (userData != null)
        {
            SettingsData sd = userData.getSettingsCollection(3).get(TM_COLUMN_DEFAULTS);

            if (sd != null)
            {
                settings = sd.getProperties(true);
            }
        }

        return settings;
    }

    /**
     * Save the column preference settings to the <tt>DataSource</tt>
     */
    protected void saveProperties(String key, String properityString)
    {
        SettingsData sd = new SettingsData(3, TM_COLUMN_DEFAULTS);
        Properties props = loadProperties();
        props.setProperty("Name", TM_COLUMN_DEFAULTS);
        props.setProperty(key, properityString);
        sd.setProperties(props);

        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            userData.saveSetting(sd);
        }
    }

    @Override
    protected ColumnPreferenceManager clone()
    {
        ColumnPreferenceManager copied = new ColumnPreferenceManager(this.label, this.defaultColumns, this.parent,
                this.groupType);
        copied.key = this.key;
        copied.title = this.title;
        copied.setSelected(this.getSelected());
        copied.setAvailable(this.getAvailable());
        copied.setPreferencesLoaded(this.getSelected() != null);
        return copied;
    }

}
