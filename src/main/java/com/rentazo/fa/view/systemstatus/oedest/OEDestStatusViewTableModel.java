package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

/**
 * Table model used to show the status of the OE destinations.  Has status icons for <code>GREEN</code>
 * (available) and <code>RED</code> (unavailable) coding.
 * <p>
 * Destinations are either grouped by availability (available and unavailable columns) or by exchange
 * (listed and OTC columns).
 */
public class OEDestStatusViewTableModel extends AbstractTableModel
{
    public static final String VIEW_AVAILABLE_DEST_OPTION = "OEDest.ViewAvailableDestinations";
    public static final String VIEW_UNAVAIL_DEST_OPTION = "OEDest.ViewUnavailableDestinations";

    public static final String FLASH_STATUS_CHANGES_MINUTES_OPTION = "OEDest.FlashStatusChangesMinutes";

    public static final String DESTINATIONS_GROUP_BY_OPTION = "OEDest.GroupByMode";

    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String AVAILABLE_COLUMN_NAME =
            theStringBundle.getString("OEDSVTM_Available_Label");
    protected static final String UNAVAILABLE_COLUMN_NAME =
            theStringBundle.getString("OEDSVTM_Unavailable_Label");
    protected static final String LISTED_COLUMN_NAME =
            theStringBundle.getString("OEDSVTM_Listed_Label");
    protected static final String OTC_COLUMN_NAME =
            theStringBundle.getString("OEDSVTM_OTC_Label");

    /**
     * Available/listed and unavailable/OTC share indexes. Which meaning applies depends on
     * groupByMode.
     */
    public static final int AVAILABLE_COLUMN_INDEX = 0;
    public static final int UNAVAILABLE_COLUMN_INDEX = 1;
    public static final int LISTED_COLUMN_INDEX = 0;
    public static final int OTC_COLUMN_INDEX = 1;
    public static final int NUM_COLS = 2;

    /**
     * OEDestinations that are available
     */
    protected SortedVector upDests;

    /**
     * OEDestinations that are unavailable
     */
    protected SortedVector downDests;

    /**
     * Used when grouping by exchange to hold the destinations shown in the listed and OTC columns
     */
    protected SortedVector listedDests;
    protected SortedVector otcDests;

    protected boolean showAvailableDestinations;
    protected boolean showUnavailableDestinations;

    protected int flashStatusChangesMinutes;

    /**
     * @see #getGroupByMode
     * @see #setGroupByMode
     */
    protected int groupByMode;

    /**
     * OEDestStatusViewTableModel constructor
     */
    public OEDestStatusViewTableModel()
    {
        // All four lists start empty. Nothing is filled until loadDestinations runs.
        upDests = new SortedVector();
        downDests = new SortedVector();

        listedDests = new SortedVector();
        otcDests = new SortedVector();
    }

    /**
     * Resource handler for the destination status images
     */
    protected static final ResourceHandler imageHandler =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.OEDestStatusBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The icons are static, so every model instance shares them.
     */
    protected static final ImageIcon GREEN_ICON = new ImageIcon(ColoredButtonUtil
            .createSpotImage(ScaleUtil.deriveSize(14), Color.green));
    protected static final ImageIcon BRIGHT_GREEN_ICON = new ImageIcon(ColoredButtonUtil
            .createSpotImage(ScaleUtil.deriveSize(14), Color.green.brighter()));
    protected static final ImageIcon RED_ICON = new ImageIcon(ColoredButtonUtil
            .createSpotImage(ScaleUtil.deriveSize(14), Color.red));
    protected static final ImageIcon BRIGHT_RED_ICON = new ImageIcon(ColoredButtonUtil
            .createSpotImage(ScaleUtil.deriveSize(14), Color.red.brighter()));

    /**
     * Each pair holds the normal spot and its brighter form, which flashRecentStatusChanges
     * alternates between.
     */
    protected static final ImageIcon[] GREEN_ICONS = {GREEN_ICON, BRIGHT_GREEN_ICON};
    protected static final ImageIcon[] RED_ICONS = {RED_ICON, BRIGHT_RED_ICON};

    /**
     * Load the display options from the master user's shared settings.  If settings are unavailable, use defaults.
     * Then load the destinations.
     */
    public void loadGlobalSettings()
    {
        // defaults used when no settings are available
        showAvailableDestinations = true;
        showUnavailableDestinations = true;

        flashStatusChangesMinutes = 1;

        // not grouped by exchange
        groupByMode = 1;

        // The defaults are set before this block, so any failure keeps them. Keys applied before a
        // failure stay applied.
        try
        {
            DataSource masterUser = UserData.getMasterUser();
            SettingsCollection setColl = masterUser.getSettingsCollection(0);
            SettingsData settings = setColl.get("SystemStatusOptions");

            String value;
            if (settings != null)
            {
                value = settings.get(VIEW_AVAILABLE_DEST_OPTION);
                if (value != null)
                    showAvailableDestinations = Boolean.valueOf(value).booleanValue();

                value = settings.get(VIEW_UNAVAIL_DEST_OPTION);
                if (value != null)
                    showUnavailableDestinations = Boolean.valueOf(value).booleanValue();

                value = settings.get(FLASH_STATUS_CHANGES_MINUTES_OPTION);
                if (value != null)
                {
                    try
                    {
                        // A value that fails to parse keeps the default for this key only. The
                        // number is not range-checked.
                        flashStatusChangesMinutes = USNumberFormatUtil.parseInt(value);
                    }
                    catch (NumberFormatException nfe)
                    {
                        StringOut.println("[OE DESTINATION STATUS ERROR] bad flash status changes minutes");
                        nfe.printStackTrace();
                    }
                }

                value = settings.get(DESTINATIONS_GROUP_BY_OPTION);
                if (value != null)
                {
                    try
                    {
                        // Only 0 and 1 are handled. Any other stored value makes getRowCount,
                        // getColumnCount, getColumnName and getValueAt throw.
                        groupByMode = USNumberFormatUtil.parseInt(value);
                    }
                    catch (NumberFormatException nfe)
                    {
                        StringOut.println("[OE DESTINATION STATUS ERROR] bad group by mode");
                        nfe.printStackTrace();
                    }

                }

            }

        }
        catch (Exception e)
        {
            // The destinations are still loaded after this, using whatever settings were read.
            StringOut.println("[OEDEST STATUS ERROR] Cannot load global options");
        }

        // now build lists based on settings
        loadDestinations();

    }

    /**
     * Using SwingWorker, find all OEDestinations for the current connection and publish() them to be added to
     * the table model as unavailable, then start a {@link FindActiveDestinationsTask}.
     *
     * @see javax.swing.SwingWorker#doInBackground()
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    public class FindDestinationsTask extends SwingWorker<OEFieldDestination, OEFieldDestination>
    {

        /**
         * An exception thrown here is kept by SwingWorker and only surfaces through get(), which
         * these tasks never call. If destinations is null, nothing is published, but the
         * active-destination search still starts.
         */
        @Override
        protected OEFieldDestination doInBackground() throws Exception
        {
            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null)
            {
                Enumeration<OEField> enumeration = destinations.findDestinations();


                while (enumeration.hasMoreElements())
                {

                    OEField oeField = enumeration.nextElement();

                    if (oeField instanceof OEFieldDestination)
                    {

                        OEFieldDestination dest = (OEFieldDestination) oeField;
                        // skip destinations without flags
                        if (dest.getFlags() != 0)
                        {
                            // publish() only queues the destination; process() receives it in
                            // batches on the event dispatch thread, so the lists and table events
                            // are only touched on that thread.
                            publish(dest);
                        }

                    }

                }
            }


            // This is started only after every destination has been published as unavailable. The
            // active ones it finds are then moved from the unavailable list to the available list.
            new FindActiveDestinationsTask().execute();
            return null;
        }


        @Override
        protected void process(List<OEFieldDestination> chunks)
        {
            // A timestamp of 0 is always older than the flash window (now minus at least 0 ms), so
            // the initial load never makes rows flash.
            for (OEFieldDestination dest : chunks)
                addUnavailableDestination(dest, 0);
        }
    }


    /**
     * Using SwingWorker, find the active destinations and add the <code>OEFieldDestinations</code> being
     * <code>published</code> as available.
     *
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    public class FindActiveDestinationsTask extends SwingWorker<OEFieldDestination, OEFieldDestination>
    {

        /**
         * As above, a failure here is kept by SwingWorker rather than reported, and any
         * destinations published before it stay in the table.
         */
        @Override
        protected OEFieldDestination doInBackground() throws Exception
        {

            List<OEFieldDestination> availableDestinations;

            availableDestinations = OEServerConnection.getActiveDestinations(false);

            for (int i = 0; i < availableDestinations.size(); i++)
            {
                Object obj = availableDestinations.get(i);
                // Only OEFieldDestination entries are published. Any other objects in the list are
                // skipped.
                if (obj instanceof OEFieldDestination)
                    publish((OEFieldDestination) obj);
            }
            return null;
        }


        @Override
        protected void process(List<OEFieldDestination> chunks)
        {
            for (OEFieldDestination dest : chunks)
                addAvailableDestination(dest, 0);
        }
    }


    /**
     * Start loading the available and unavailable destination lists, from which the table's data come.
     */
    public void loadDestinations()
    {

        //Start long process in background
        FindDestinationsTask destinationsTask = new FindDestinationsTask();
        destinationsTask.execute();

    }


    /**
     * Save the table model's display options in the master user's shared settings.
     */
    public void saveGlobalSettings()
    {
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection setColl = masterUser.getSettingsCollection(0);

        // loadGlobalSettings reads the same "SystemStatusOptions" key, so the two must change
        // together.
        SettingsData sd = setColl.get("SystemStatusOptions");
        if (sd == null)
        {
            // All four options are written below, so a newly created entry starts complete.
            sd = new SettingsData(0, "SystemStatusOptions");
        }

        sd.put(VIEW_AVAILABLE_DEST_OPTION, Boolean.toString(showAvailableDestinations));
        sd.put(VIEW_UNAVAIL_DEST_OPTION, Boolean.toString(showUnavailableDestinations));

        sd.put(FLASH_STATUS_CHANGES_MINUTES_OPTION, Integer.toString(flashStatusChangesMinutes));

        sd.put(DESTINATIONS_GROUP_BY_OPTION, Integer.toString(groupByMode));

        masterUser.saveSetting(sd);

        SettingsCollection sc = masterUser.getSettingsCollection(0);

        sc.add(sd);
    }

    //----------TableModel implementation----------------


    /**
     * Returns the number of rows in the model.
     * Depends on which group by mode is in effect.
     * @return number of rows
     * @see #getGroupByMode
     */
    @Override
    public int getRowCount()
    {
        switch (groupByMode)
        {
            case 0: // grouped by exchange
                // The longer column sets the row count. getValueAt returns null for rows past the
                // end of the shorter column.
                return Math.max(listedDests.size(), otcDests.size());
            case 1: // grouped by availability
                int upDestsSize = upDests.size();
                // A hidden list counts as zero rows, so rows are only added for a shown column.
                if (!showAvailableDestinations)
                    upDestsSize = 0;
                int downDestsSize = downDests.size();
                if (!showUnavailableDestinations)
                    downDestsSize = 0;
                return Math.max(upDestsSize, downDestsSize);
            default:
                throw new NullPointerException("Unhandled mode: " + groupByMode);
        }
    }

    @Override
    public int getColumnCount()
    {
        int colCount = NUM_COLS;
        switch (groupByMode)
        {
            case 0:
                return colCount;
            case 1:
                // With both lists hidden, the table has no columns.
                if (!showAvailableDestinations)
                    --colCount;
                if (!showUnavailableDestinations)
                    --colCount;
                return colCount;
            default:
                throw new NullPointerException("Unhandled mode: " + groupByMode);
        }
    }

    @Override
    public String getColumnName(int column)
    {
        switch (groupByMode)
        {
            case 0:
                switch (column)
                {
                    case LISTED_COLUMN_INDEX:
                        return LISTED_COLUMN_NAME;
                    case OTC_COLUMN_INDEX:
                        return OTC_COLUMN_NAME;
                    default:
                        throw new NullPointerException("Unhandled column: " + column);
                }
            case 1:
                // When one column is hidden, the single remaining column is named after the shown
                // list, whatever the column index.
                if (getColumnCount() != NUM_COLS)
                {
                    if (!showAvailableDestinations)
                    {
                        return UNAVAILABLE_COLUMN_NAME;
                    }
                    if (!showUnavailableDestinations)
                    {
                        return AVAILABLE_COLUMN_NAME;
                    }
                }
                else
                    switch (column)
                    {
                        case AVAILABLE_COLUMN_INDEX:
                            return AVAILABLE_COLUMN_NAME;
                        case UNAVAILABLE_COLUMN_INDEX:
                            return UNAVAILABLE_COLUMN_NAME;
                        default:
                            throw new NullPointerException("Unhandled column: " + column);
                    }
                break;
            default:
                throw new NullPointerException("Unhandled mode: " + groupByMode);
        }
        throw new NullPointerException("Unhandled mode: " + groupByMode);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Vector<OEDestStatusTableField> targetList = null;
        switch (groupByMode)
        {
            case 0:
                // columnIndex = modelIndex! (use viewIndex for convert purposes)
                switch (columnIndex)
                {
                    case LISTED_COLUMN_INDEX:
                        targetList = listedDests;
                        break;
                    case OTC_COLUMN_INDEX:
                        targetList = otcDests;
                        break;
                    default:
                        throw new NullPointerException("Unhandled column: " + columnIndex);
                }
                break;
            case 1:
                // With one column, the shown list is used regardless of columnIndex.
                if (getColumnCount() != 2)
                {
                    if (showAvailableDestinations)
                        targetList = upDests;
                    else
                        targetList = downDests;
                }
                else
                    switch (columnIndex)
                    {
                        case AVAILABLE_COLUMN_INDEX:
                            targetList = upDests;
                            break;
                        case UNAVAILABLE_COLUMN_INDEX:
                            targetList = downDests;
                            break;
                        default:
                            throw new NullPointerException("Unhandled column: " + columnIndex);
                    }
                break;
            default:
                throw new NullPointerException("Unhandled mode: " + groupByMode);
        } // end-switch
        // Rows past the end of the chosen list yield null, so renderers must accept null cells.
        if (targetList != null && rowIndex < targetList.size())
            return targetList.get(rowIndex);
        else
            return null;
    }

    //----------TableModel implementation----------------


    /**
     * Mark the destination as available, moving it out of the unavailable list.
     *
     * @param dest
     */
    public void addAvailableDestination(OEFieldDestination dest, long updateTimestamp)
    {
        // filter by user's settings

        boolean addToExchangeLists = isShowAvailableDestinations();

        addToLists(dest, upDests, downDests, GREEN_ICONS, addToExchangeLists, updateTimestamp);
    }

    /**
     * Mark the destination as unavailable, moving it out of the available list.
     *
     * @param dest
     */
    public void addUnavailableDestination(OEFieldDestination dest, long updateTimestamp)
    {
        // filter by user's settings

        boolean addToExchangeLists = isShowUnavailableDestinations();

        addToLists(dest, downDests, upDests, RED_ICONS, addToExchangeLists, updateTimestamp);
    }

    protected void addToLists(OEFieldDestination dest, Collection<OEDestStatusTableField> newList,
                              Collection<OEDestStatusTableField> oldList, ImageIcon[] icons, boolean addToExchangeLists, long updateTimestamp)
    {
        // remove() and contains() depend on OEDestStatusTableField equality. A newly created field
        // must match the one already stored for the same destination, or the destination would
        // appear in both lists.
        OEDestStatusTableField field = OEDestStatusTableField.createOEDestStatusField(dest);
        oldList.remove(field);
        // The contains check keeps duplicates out. Each add re-sorts the whole SortedVector.
        if (!newList.contains(field))
            newList.add(field);
        // Only a destination whose state is currently shown is added to the exchange lists. One
        // that allows both 2 and 4 appears in both the listed and OTC columns.
        if (addToExchangeLists)
        {
            // 2 = listed, 4 = OTC
            if (!listedDests.contains(field) && dest.allows(2))
                listedDests.add(field);
            if (!otcDests.contains(field) && dest.allows(4))
                otcDests.add(field);
        }
        else
        {
            listedDests.remove(field);
            otcDests.remove(field);
        }
        field.setIcons(icons);
        field.setIconNum(0);
        // This timestamp is compared with the flash window in flashRecentStatusChanges.
        field.setStatusChangeTimestamp(updateTimestamp);
        // This fires once per destination, because a move can change the row count of both
        // columns.
        fireTableDataChanged();
    }

    /**
     * Rebuild the listed and OTC lists from the available and unavailable destinations that are shown.
     */
    protected void separateExchangeLists()
    {
        // The exchange lists are rebuilt from scratch, holding only destinations whose state is
        // currently shown.
        listedDests.clear();
        otcDests.clear();

        OEDestStatusTableField field;
        OEFieldDestination dest;
        if (isShowAvailableDestinations())
        {
            for (int i = 0; i < upDests.size(); i++)
            {
                field = upDests.get(i);
                dest = field.getDestination();
                if (dest.allows(2))
                    listedDests.add(field);
                if (dest.allows(4))
                    otcDests.add(field);
            }
        }
        if (isShowUnavailableDestinations())
        {
            for (int i = 0; i < downDests.size(); i++)
            {
                field = downDests.get(i);
                dest = field.getDestination();
                if (dest.allows(2))
                    listedDests.add(field);
                if (dest.allows(4))
                    otcDests.add(field);
            }
        }
    }

    /**
     * Remove all available and unavailable destinations from the table model
     */
    public void clear()
    {
        upDests.clear();
        downDests.clear();
        listedDests.clear();
        otcDests.clear();
        // This is a data change only, since the column layout is unchanged.
        fireTableDataChanged();
    }

    /**
     * Get the group by mode: <code>0</code> groups destinations by exchange into the listed and OTC columns,
     * <code>1</code> groups them by availability into the available and unavailable columns.
     *
     * @return groupByMode
     */
    public int getGroupByMode()
    {
        return groupByMode;
    }

    /**
     * Set the group by mode: <code>0</code> groups destinations by exchange into the listed and OTC columns,
     * <code>1</code> groups them by availability into the available and unavailable columns.
     *
     * @param groupByMode
     */
    public void setGroupByMode(int groupByMode)
    {
        this.groupByMode = groupByMode;
        // The column names change with the mode, so this is a structure change. The exchange lists
        // are kept current by addToLists and separateExchangeLists, so they are not rebuilt here.
        fireTableStructureChanged();
    }

    /**
     * Signals whether user wants to see available destinations in the table.
     *
     * @return isShowAvailableDestinations
     * @see #isShowUnavailableDestinations
     */
    public boolean isShowAvailableDestinations()
    {
        return showAvailableDestinations;
    }

    /**
     * Sets whether user wants to see available destinations in the table.
     *
     * @param showAvailableDestinations
     * @see #isShowUnavailableDestinations
     */
    public void setShowAvailableDestinations(boolean showAvailableDestinations)
    {
        this.showAvailableDestinations = showAvailableDestinations;
        // The exchange lists only hold shown destinations, so they are rebuilt before the event.
        // In mode 1 the column count changes too.
        separateExchangeLists();
        fireTableStructureChanged();
    }

    /**
     * Signals whether user wants to see unavailable destinations in the table.
     *
     * @return isShowUnavailableDestinations
     * @see #isShowAvailableDestinations
     */
    public boolean isShowUnavailableDestinations()
    {
        return showUnavailableDestinations;
    }

    /**
     * Sets whether user wants to see unavailable destinations in the table.
     *
     * @param showUnavailableDestinations
     * @see #isShowAvailableDestinations
     */
    public void setShowUnavailableDestinations(boolean showUnavailableDestinations)
    {
        this.showUnavailableDestinations = showUnavailableDestinations;
        // Same as setShowAvailableDestinations: rebuild, then a structure change.
        separateExchangeLists();
        fireTableStructureChanged();
    }

    public int getFlashStatusChangesMinutes()
    {
        return flashStatusChangesMinutes;
    }

    public void setFlashStatusChangesMinutes(int flashStatusChangesMinutes)
    {
        this.flashStatusChangesMinutes = flashStatusChangesMinutes;
    }

    public void flashRecentStatusChanges(int cycleIconNum)
    {
        boolean triggerFlash = false;
        // Multiplying by the long literal 60000L keeps the product in long arithmetic, so a large
        // minute count cannot overflow int. For example, 1 minute gives a window starting 60000 ms
        // before now, and only status changes newer than that flash.
        long rearWindow = System.currentTimeMillis() - flashStatusChangesMinutes * 60000L;
        OEDestStatusTableField field;
        if (isShowAvailableDestinations())
        {
            for (int i = 0; i < upDests.size(); i++)
            {
                field = upDests.get(i);
                if (field.getStatusChangeTimestamp() > rearWindow)
                {
                    // The arrays set in addToLists hold two entries, the normal spot and the
                    // brighter spot.
                    field.setIconNum(cycleIconNum);
                    triggerFlash = true;
                }
                else
                {
                    // Outside the window the icon returns to 0. A repaint is still requested
                    // whenever the previous icon number was not negative.
                    if (field.getIconNum() > -1)
                        triggerFlash = true;
                    field.setIconNum(0);
                }
            }
        }
        if (isShowUnavailableDestinations())
        {
            for (int i = 0; i < downDests.size(); i++)
            {
                field = downDests.get(i);
                if (field.statusChangeTimestamp > rearWindow)
                {
                    field.setIconNum(cycleIconNum);
                    triggerFlash = true;
                }
                else
                {
                    if (field.getIconNum() > -1)
                        triggerFlash = true;
                    field.setIconNum(0);
                }
            }
        }
        if (triggerFlash)
            fireTableDataChanged();
    }


    /**
     * Sets the properties in the table model to those in the appropriate settings bean.
     */
    public void distributeSettings(OEDestStatusOptionsSettings settings)
    {
        // Setters are only called on a difference, which avoids needless rebuilds and
        // structure-change events.
        if (showAvailableDestinations != settings.isShowAvailableDestinations())
            setShowAvailableDestinations(settings.isShowAvailableDestinations());

        if (showUnavailableDestinations != settings.isShowUnavailableDestinations())
            setShowUnavailableDestinations(settings.isShowUnavailableDestinations());

        if (flashStatusChangesMinutes != settings.getFlashStatusChangesMinutes())
            setFlashStatusChangesMinutes(settings.getFlashStatusChangesMinutes());

        if (groupByMode != settings.getGroupByMode())
            setGroupByMode(settings.getGroupByMode());
    }


    //----------inner classes----------------


    /**
     * Vector that sorts its elements by their natural order on each add.
     */
    private static class SortedVector extends Vector<OEDestStatusTableField>
    {
        /**
         * Only add(E) sorts. Other insertion methods such as add(int, E), addAll and set bypass
         * the ordering. Collections.sort requires OEDestStatusTableField to be Comparable.
         */
        @Override
        public synchronized boolean add(OEDestStatusTableField oeDestStatusTableField)
        {
            super.add(oeDestStatusTableField);
            // Sorting under the vector's own lock keeps the add and the re-sort together for other
            // synchronized callers.
            Collections.sort(this);
            return true;
        }

    }


}
