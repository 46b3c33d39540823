/*
 * Stores close-position custom actions as prefixed settings entries of the master user, restores
 * them in a fixed display order, and turns them into popup menu items grouped into sub menus.
 * Loading reads every matching setting into an action and sorts the list, while saving replaces
 * the whole stored set with the given list. Before positions are closed, the destination-related
 * methods check that the chosen destination exists, is active where required, and supports each
 * symbol. That check drops unsupported orders from the caller's list and reports the reasons in
 * one warning dialog.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ClosePositionCustomAction;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * Static access util methods.
 *
 */

public class OEClosePositionCustomActionUtil
{
    /**
     * Settings names are this prefix plus the action's display name, so the prefix alone tells
     * action entries apart from other entries in the same settings collection when loading or
     * deleting.
     */
    public static final String SETTINGS_NAME_PREFIX = "ClosePositionAction::";
    /**
     * Passed to both loadFrom and saveTo, so an action is read back under the same property keys
     * it was written with.
     */
    public static final String PROPERTY_PREFIX = "closePositionAction";

    private OEClosePositionCustomActionUtil()
    {
        {} // prevent instantiation
    }

    /**
     * Returns an empty list when the collection is missing or holds no prefixed names. Otherwise
     * each prefixed setting becomes one action, and the list is sorted before it is returned.
     */
    public static List<ClosePositionCustomAction> loadActionListFromSettingsData()
    {
        List<SettingsData> settingsList = new ArrayList<SettingsData>();
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection( 47 );
        if( settingsCollection != null )
        {
            String[] settingNames = settingsCollection.getSettingNames();
            if( settingNames != null && settingNames.length > 0 )
            {
                for( int x = 0; x < settingNames.length; x++ )
                {
                    String settingsName = settingNames[x];
                    if( settingsName.startsWith( SETTINGS_NAME_PREFIX ) )
                    {
                        SettingsData settings = settingsCollection.get( settingsName );
                        if( settings != null )
                        {
                            settingsList.add( settings );
                        }
                    }
                }
            }
        }

        // Custom ordering is switched on if even one stored action carries a sort index other than
        // -1. For example, indexes -1, 3 and -1 still sort the whole list by index, so both -1
        // entries come before the one with 3.
        boolean customOrdering = false;
        List<ClosePositionCustomAction> actionList = new ArrayList<ClosePositionCustomAction>();
        for( SettingsData settings : settingsList )
        {
            ClosePositionCustomAction action = new ClosePositionCustomAction();
            action.loadFrom( PROPERTY_PREFIX, settings );
                if ( action.getCustomSortIndex() != -1 )
                {
                    customOrdering = true;
                }

            actionList.add( action );
        }
        sortActionList( actionList, customOrdering );
        return actionList;
    }

    /**
     * Does nothing when there is no master user or the list is null. An empty list therefore
     * deletes every stored action, while a null list leaves them all unchanged.
     */
    public static void saveActionListToSettingsData( List<ClosePositionCustomAction> actionList )
    {
        DataSource userData = UserData.getMasterUser();
        if( userData == null || actionList == null )
        {
            return;
        }

        // The previous map collects every stored action entry, and the current map holds the
        // entries built from the given list. Both are filled before anything is deleted or saved.
        HashMap<String, SettingsData> prevSettingsMap = new HashMap<String, SettingsData>();
        HashMap<String, SettingsData> currentSettingsMap = new HashMap<String, SettingsData>();

        // Load the specified list
        //
        for( ClosePositionCustomAction action : actionList )
        {
            // The display name is the only key, so two actions with the same display name get one
            // map entry and only the later action in the list is saved.
            String settingsName = SETTINGS_NAME_PREFIX + action.getDisplayName();
            SettingsData settings = new SettingsData( 47, settingsName, true );
            action.saveTo( PROPERTY_PREFIX, settings );
            currentSettingsMap.put( settingsName, settings );
        }
        SettingsCollection settingsCollection = userData.getSettingsCollection( 47 );

        if( settingsCollection != null )
        {
            String[] settingNames = settingsCollection.getSettingNames();
            if( settingNames != null && settingNames.length > 0 )
            {
                for( int x = 0; x < settingNames.length; x++ )
                {
                    String settingsName = settingNames[x];
                    if( settingsName.startsWith( SETTINGS_NAME_PREFIX ) )
                    {
                        SettingsData settings = settingsCollection.get( settingsName );
                        if( settings != null )
                        {
                            prevSettingsMap.put( settingsName, settings );
                        }
                    }
                }
            }
        }

        // remove old settings
        for( SettingsData settings : prevSettingsMap.values() )
        {
            userData.deleteSetting( settings );
        }

        // save current settings
        for( SettingsData settings : currentSettingsMap.values() )
        {
            userData.saveSetting( settings );
        }
    }

    /**
     * Sorts in place. A null or empty list is left alone.
     */
    public static void sortActionList( List<ClosePositionCustomAction> actionList , boolean isCustomOrdering)
    {
        if (actionList != null && !actionList.isEmpty() )
        {
            Collections.sort( actionList, new SortComparator(isCustomOrdering) );
        }
    }

    /**
     * This class implements a comparator to sort the Custom Actions list.
     * 
     *
     */
    private static class SortComparator implements Comparator<ClosePositionCustomAction>
    {
        /**
         * Instance state of one comparator, created fresh for each sort call.
         */
        StringComparator stringComparator = new StringComparator();
        boolean isCustomOrdering = false;

        public SortComparator( boolean isCustomOrdering )
        {
            this.isCustomOrdering = isCustomOrdering;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare( ClosePositionCustomAction o1, ClosePositionCustomAction o2 )
        {
            if( o1 == null )
            {
                return( o2 == null ? 0 : -1 );
            }
            else if( o2 == null )
            {
                return 1;
            }

            int compare = 0;

            boolean doNormalSort = !this.isCustomOrdering;

            if( this.isCustomOrdering )
            {
                int index1 = o1.getCustomSortIndex();
                int index2 = o2.getCustomSortIndex();

                // A negative difference puts o1 first: indexes 2 and 5 give -3, so the action with
                // index 2 sorts ahead.
                compare = index1 - index2;
                // Equal indexes, including two actions both at -1, are ordered by their names
                // instead of being left as ties.
                if( compare == 0 )
                {
                    doNormalSort = true;
                }

            }

            if( doNormalSort )
            {
                String g1 = o1.getOptionalGroupName();
                String g2 = o2.getOptionalGroupName();

                compare = stringComparator.compare( g1, g2 );
                if( compare == 0 )
                {
                    String s1 = o1.getDisplayName();
                    String s2 = o2.getDisplayName();
                    compare = stringComparator.compare( s1, s2 );
                }

            }

            return compare;
        }

    }

    /**
     * Initializes the list of custom destinations and the destination name to AlgoDestination mapping.
     * 
     */
    public static List<AlgoDestination> initDestinations( Map<String, AlgoDestination> customDestNameMap )
    {
        // A map created here is never returned, so the caller only gets name lookups by passing in
        // its own map.
        if( customDestNameMap == null )
        {
            customDestNameMap = new HashMap<String, AlgoDestination>();
        }

        List<AlgoDestination> customDestList = new ArrayList<AlgoDestination>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if( destinations != null )
        {
            HashSet<String> allDestNames = new HashSet<String>();

            List<OEFieldDestination> list = destinations.getDestinationList();

            for( OEFieldDestination dest : list )
            {
                String display = dest.getDisplayString();
                // Server destinations whose display string equals this value, ignoring case, are
                // not added to the name set. Custom destinations that map to that name are
                // therefore dropped as well.
                if( "JPMS-FLEX".equalsIgnoreCase( display ) )
                {
                    continue;
                }

                AlgoDestination algoDest = new AlgoDestination( dest );
                allDestNames.add( algoDest.getName() );
            }

            List<AlgoDestination> customAlgoDestList = OEClosePositionCustomActionUtil.getCustomDestinations();
            for( AlgoDestination algoDest : customAlgoDestList )
            {
                if( allDestNames.contains( algoDest.getName() ) )
                {
                    customDestList.add( algoDest );
                    // Keyed by the custom destination's own name, while the match above uses the
                    // algo destination name, so callers can look an entry up by the name the user
                    // configured.
                    customDestNameMap.put( algoDest.getCustomDestinationName(), algoDest );
                }
            }
        }
        return customDestList;
    }

    /**
     * Returns a list of algo destinations built from the user's custom destination settings.
     * 
     * @return
     */
    public static List<AlgoDestination> getCustomDestinations()
    {
        List<AlgoDestination> list = new ArrayList<AlgoDestination>();
        DataSource userData = UserData.getMasterUser();
        if( userData != null )
        {
            SettingsCollection collection = userData.getSettingsCollection( 26 );
            if( collection != null )
            {
                List<String> names = collection.getSettingNamesNoSort();
                if( names != null )
                {
                    for( String destName : names )
                    {
                        // Inactive custom destinations are included as well. The availability
                        // checks later decide whether they can be used.
                        boolean activeOnly = false;
                        CustomDestination customDest = CustomDestinationUtils.findCustomDestination( destName, activeOnly );
                        if( customDest != null )
                        {
                            list.add( new AlgoDestination( customDest ) );
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Checks if the specified destination is setup to support the specified symbol.
     * 
     * @param algoDest
     * @param symbolData
     * @return
     */
    public static boolean isDestAvailableForSymbol( AlgoDestination algoDest, SymbolData symbolData )
    {
        if( symbolData == null || algoDest == null || algoDest.getDestinationField() == null )
        {
            return false;
        }

        boolean isMatch = false;

        String findDestinationName = algoDest.getDestinationField().getDestination();
        List<OEFieldDestination> destinations = OEServerConnection.getActiveDestinations( false );
        // Stream filter keeps the destinations that pass the predicate, and the supported list
        // below is built only from what remains.
        destinations = destinations.stream().filter( Destinations.EXCLUDE_DESTINATIONS ).collect( Collectors.toList() );

        List<OEFieldDestination> supportedList = AlgoStrategyUtil.getDestinationList( symbolData, destinations );
        for( OEFieldDestination dest : supportedList )
        {
            if( dest.getDestination().equalsIgnoreCase( findDestinationName ) )
            {
                isMatch = true;
                break;
            }
        }

        return isMatch;
    }

    /**
     * Removes any positions that can not be closed out, and returns true if there are positions remaining.
     * 
     * @param parentComponent
     * @param selectedMessages
     * @param action
     * @return
     */
    public static boolean verifyClosePositionsValid( Component parentComponent, List<OEMessage> selectedMessages, ClosePositionCustomAction action )
    {
        boolean status = true;
        StringBuilder errorBuilder = new StringBuilder();
        List<OEMessage> removeList = new ArrayList<OEMessage>();

        // Exchange mode takes the destination for each symbol from the order defaults. The other
        // branch uses the single destination named in the action for every message.
        if( action.isUseExchCloseDest() )
        {
            OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
            HashSet<ExchangeCode> errorsReportedAlready = new HashSet<ExchangeCode>();

            for( OEMessage message : selectedMessages )
            {
                String fullSymbol = OEUtil.getFullSymbol( message );
                SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol( fullSymbol );

                // Messages whose symbol is not in the portfolio, or whose symbol has no default
                // close destination, stay in the list without any warning.
                if( symbolData != null )
                {
                    StringOut.println( "Close Position for symbol: " + symbolData );
                    String destName = oeDefaults.getProperty( symbolData, "oe.default.close.positions.destination" );
                    if( destName != null )
                    {
                        StringOut.println( "Using order defaults exchange Close Position destination: " + destName );
                        AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination( destName, symbolData, false );
                        if( algoDest != null )
                        {
                            boolean isAvail = isDestAvailableForSymbol( algoDest, symbolData );
                            if( !isAvail )
                            {
                                removeList.add( message );
                                String error = "The Close Position destination [" + destName + "] is not available for symbol: " + symbolData.toString() + "   \n";
                                errorBuilder.append( error );
                            }
                        }
                        else
                        {
                            // A default name that does not resolve removes the message, but the
                            // warning is given once per exchange. For example, three orders on one
                            // exchange with an unresolvable default are all removed and produce
                            // one line.
                            removeList.add( message );
                            ExchangeCode exchCode = ExchangeCode.getExchangeCode( symbolData.getExchangeInt() );
                            if( exchCode != null && !errorsReportedAlready.contains( exchCode ) )
                            {
                                errorsReportedAlready.add( exchCode );
                                String error = "The Close Position destination is not setup in order defaults for exchange: " + exchCode + "   \n";
                                errorBuilder.append( error );
                            }
                        }
                    }
                }
            }

            // Removal happens after the loop, because removing from the list while iterating over
            // it would fail.
            selectedMessages.removeAll( removeList );

            if( errorBuilder.length() > 0 )
            {
                errorBuilder.insert( 0, " \n" );
                errorBuilder.append( "\nPlease review your exchange Close Position settings in global preferences Order Defaults.   \n " );
                JOptionPane.showMessageDialog( parentComponent, errorBuilder.toString(), "Close Positions", JOptionPane.WARNING_MESSAGE );
            }

            // Errors do not decide the result by themselves: if some orders pass while others are
            // removed, this still returns true.
            status = !selectedMessages.isEmpty();
        }
        else
        {
            AlgoDestination algoDest = null;
            String customDestinationName = action.getDestination();
            StringOut.println( "Action configured Close Position destination: " + customDestinationName );
            // Unlike when building the destination lists, only an active custom destination is
            // accepted here.
            boolean activeOnly = true;
            CustomDestination customDest = CustomDestinationUtils.findCustomDestination( customDestinationName, activeOnly );
            if( customDest != null )
            {
                algoDest = new AlgoDestination( customDest );
            }

            if( algoDest != null && algoDest.getDestinationField() != null )
            {
                for( OEMessage message : selectedMessages )
                {
                    String fullSymbol = OEUtil.getFullSymbol( message );
                    SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol( fullSymbol );
                    if( symbolData != null )
                    {
                        boolean isAvail = isDestAvailableForSymbol( algoDest, symbolData );
                        if( !isAvail )
                        {
                            String error = "The Close Position Action destination [" + customDestinationName + "] is not available for symbol " + symbolData.toString() + "   \n";
                            errorBuilder.append( error );
                            removeList.add( message );
                        }
                    }
                }
                selectedMessages.removeAll( removeList );
            }
            else
            {
                // If the action's destination cannot be resolved, no order can be routed, so the
                // whole selection is cleared and the method returns false.
                selectedMessages.clear();
                errorBuilder.append( "Unable to find the Close Position Action destination configured in the action [" + customDestinationName + "]   \n" );
                errorBuilder.append( "(or the associated destination is currently not active)\n" );
                status = false;
            }

            if( errorBuilder.length() > 0 )
            {
                errorBuilder.insert( 0, " \n" );
                errorBuilder.append( "\nPlease review your Close Positions Custom Action setup in global preferences.   \n " );
                JOptionPane.showMessageDialog( parentComponent, errorBuilder.toString(), "Close Positions", JOptionPane.WARNING_MESSAGE );
            }

            // Overwrites the status set above. Because the list was cleared in that case, the
            // result is still false.
            status = !selectedMessages.isEmpty();
        }
        return status;
    }

    /**
     * Adds a menu item for each defined close position custom action to the popup menu,
     * grouping them into sub menus by their optional group name.
     */
    public static void addClosePositionCustomActions( NPopupMenu popupMenu, ActionListener parentActionListener )
    {
        List<ClosePositionCustomAction> actions = OEClosePositionCustomActionUtil.loadActionListFromSettingsData();
        if( actions.isEmpty() )
        {
            return;
        }

        HashMap<String, JMenu> groups = new HashMap<String, JMenu>();
        popupMenu.add( new JSeparator() );
        for( ClosePositionCustomAction action : actions )
        {
            JMenuItem menuItem = new JMenuItem( action.getDisplayName() );
            // The action is attached under its simple class name, so the shared listener can fetch
            // the action from the clicked item using the same key.
            menuItem.putClientProperty( ClosePositionCustomAction.class.getSimpleName(), action );
            menuItem.addActionListener( parentActionListener );
            String groupName = action.getOptionalGroupName();
            // Only a null group name puts the item straight into the popup. An empty string still
            // creates a submenu.
            if( groupName == null )
            {
                popupMenu.add( menuItem );
            }
            else
            {
                JMenu groupMenu = groups.get( groupName );
                if( groupMenu == null )
                {
                    groupMenu = new JMenu( groupName );
                    groups.put( groupName, groupMenu );
                    popupMenu.add( groupMenu );
                }
                groupMenu.add( menuItem );
            }
        }
    }
}
