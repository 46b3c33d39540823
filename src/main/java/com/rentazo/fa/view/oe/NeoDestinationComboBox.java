/*
 * Shows the order destinations that apply to one symbol in a combo box, and gives other
 * order-entry code a static way to build the same list. The static getList starts from the
 * server's active destinations. It drops excluded ones, passes the rest through the algo strategy
 * utility and removes duplicate names. It then adds custom destinations, may sort, and finally
 * keeps only what an inclusion filter allows. The instance puts a NONE entry first and Setup
 * entries last, and keeps an existing algo genetics item across rebuilds. Swing item events go to
 * a private listener list, and that list is silenced while refreshDestinations restores the
 * previous selection.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class NeoDestinationComboBox extends DestinationComboBox
{
    /**
     * Used as the owner of the setup dialog opened when "Setup..." is picked.
     */
    protected Container parent;

    /**
     * Listeners added through the overridden addItemListener land here, not in Swing's list. It is
     * null until the first add.
     */
    private List<ItemListener> itemListeners;
    /**
     * True only inside refreshDestinations, so that restoring the previous selection does not
     * reach listeners as a new choice.
     */
    private boolean suppressItemEvents = false;
    /**
     * Serializes item rebuilds in setSymbol and refreshDestinations. notifyItemListeners does not
     * take this lock.
     */
    private Object itemListLock = new Object();

    private Object currentSelection = null;
    /**
     * Kept so refreshDestinations can rebuild for the same symbol. While it is null, refresh does
     * nothing.
     */
    private SymbolData currentSymbolData = null;
    private CustomDestinationUtils.Context context = CustomDestinationUtils.Context.OTHER;
    /**
     * Updated only for non-null symbols, so a null symbol keeps the previous type for the setup
     * dialog.
     */
    private int lastSecurityType;
    private final ResourceHandler stringBundle = Resource.getResource( AlgoGeneticsLangBundle.class );
    /**
     * Text that identifies the algo genetics item by its toString value, since that item is not
     * produced by getList.
     */
    private final String ALGO_GENETICS_DEST_NAME = stringBundle.getString( "AGM_AlgoGenetics" );

    // Filter
    private DestinationFilter destinationFilter = null;
    /**
     * When set, the list is built in SETUP context and the "Setup..." entries are left out.
     */
    private DestinationFilter excludedDestinationFilter = null;

    /**
     * Keys for the separate exclusion lists that a DestinationFilter keeps per use.
     */
    public enum ExclusionContext
    {
        ACTION,
        SETTLEMENT;
    }

    public NeoDestinationComboBox( Container parent )
    {
        this( parent, CustomDestinationUtils.Context.OTHER );
    }

    public NeoDestinationComboBox( Container parent, CustomDestinationUtils.Context rContext )
    {
        super( null );

        this.parent = parent;
        this.context = rContext;

        // Uses super because addItemListener is overridden. This is the only real Swing listener,
        // and it forwards every event to notifyItemListeners.
        super.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                notifyItemListeners( e );
            }
        } );

        //set a default size to display for prettiness and placeholder in case of no symbol
        setPrototypeDisplayValue( "XXXXXXXXXXXX" );
        // set the max dropdown rows to show at once
        setMaximumRowCount( 15 );
    }

    public void setSymbol( SymbolData rSymbolData )
    {
        setSymbol( rSymbolData, null );
    }

    /**
     * Builds the list outside the lock, then swaps the items under it. Events are not suppressed
     * here. With Swing's default model, adding the first item to an empty box selects it, so
     * listeners may see a SELECTED event for NONE. A null symbol leaves an empty box, still
     * enabled.
     */
    public void setSymbol( SymbolData rSymbolData, OrderEntryDefaults rDefaults )
    {
        if( rDefaults == null )
        {
            rDefaults = OESettingsData.getDefaults();
        }
        List<Object> tmpDestList = getDestinationList( rSymbolData, rDefaults, true );
        // Gives the inherited destinationColors the same list before the items change.
        destinationColors.setDestinationList( tmpDestList );

        synchronized( itemListLock )
        {
            currentSymbolData = rSymbolData;

            if( rSymbolData != null )
            {
                lastSecurityType = rSymbolData.getSecurityType();
            }

            // Must run before removeAllItems, because it searches the items currently in the box.
            Object tmpAlgoGeneticsObject = getAlgoGeneticsObject();

            removeAllItems();
            setEnabled( true );
            
            // build from the list
            for( Object dest : tmpDestList )
            {
                super.addItem( dest );
            }

            // add the algo genetics last
            if( tmpAlgoGeneticsObject != null )
            {
                super.addItem( tmpAlgoGeneticsObject );

            }
        }
    }

    /**
     * Always uses the global defaults, not any defaults passed earlier to setSymbol.
     */
    public void refreshDestinations()
    {
        OrderEntryDefaults rDefaults = OESettingsData.getDefaults();

        SymbolData rSymbolData = currentSymbolData;
        if( rSymbolData == null )
        {
            return;
        }

        StringOut.println( "Refresh Destinations" );

        List<Object> tmpDestList = getDestinationList( rSymbolData, rDefaults, true );
        destinationColors.setDestinationList( tmpDestList );

        //refresh the items in the combo box
        synchronized( itemListLock )
        {
            try
            {
                suppressItemEvents = true;

                // Captured before the items are cleared so it can be reselected by equality
                // afterwards.
                Object preSelectedItem = getSelectedItem();
                // de-select to reset the border color
                setSelectedIndex( -1 );

                Object tmpAlgoGeneticsObject = getAlgoGeneticsObject();

                removeAllItems();

                // build from the new list
                for( Object dest : tmpDestList )
                {
                    super.addItem( dest );
                }

                // add the algo genetics last
                if( tmpAlgoGeneticsObject != null )
                {
                    super.addItem( tmpAlgoGeneticsObject );
                }

                //reset the state after refreshing items
                setSelectedIndex( -1 );
                if( preSelectedItem != null )
                {
                    // If no rebuilt item matches, the box stays at index -1 and listeners hear
                    // nothing.
                    setSelectedItem( preSelectedItem );
                    //disable suppress flag if nothing was selected
                    if( getSelectedIndex() == -1 )
                    {
                        suppressItemEvents = false;
                    }
                }
            }
            finally
            {
                // Clears the flag even if the rebuild throws. Otherwise every later selection
                // would be silently dropped.
                suppressItemEvents = false;
            }
        }
    }

    /**
     * Example: a symbol whose security type has a non-empty excluded list, with no excluded filter
     * set, gives [NONE, the getList entries, "SEPARATOR", "Setup..."]. A null symbol gives an
     * empty list.
     */
    private List<Object> getDestinationList( SymbolData rSymbolData, OrderEntryDefaults rDefaults, boolean includeDownDestinations )
    {
        if( rDefaults == null )
        {
            rDefaults = OESettingsData.getDefaults();
        }

        List<Object> tmpDestList = new ArrayList<Object>();
        if( rSymbolData != null )
        {
            tmpDestList.add( OrderEntryStrings.NONE_STRING );
            // Passes removeDuplicates as true. The context switches to SETUP whenever an excluded
            // filter is present.
            tmpDestList.addAll(
                    getList( rSymbolData, (excludedDestinationFilter != null) ? CustomDestinationUtils.Context.SETUP : context,
                            destinationFilter, excludedDestinationFilter, rDefaults, true, includeDownDestinations ) );
            // only add setup when a destination is setup
            if( CustomDestinationUtils.getExcludedDestList( rDefaults, context, rSymbolData.getSecurityType() ).size() > 0
                    && (excludedDestinationFilter == null) )
            {
                // Plain string markers. notifyItemListeners recognises them and never passes them
                // on to listeners.
                tmpDestList.add( "SEPARATOR" );
                tmpDestList.add( "Setup..." );
            }
        }

        return tmpDestList;
    }

    /**
     * Scans from the end because the algo genetics item is always appended last. Returns null when
     * the box holds no such item.
     */
    private Object getAlgoGeneticsObject()
    {
        Object tmpAlgoGeneticsObject = null;
        // check to see if an algo genetics object was in the list prior
        for( int i = getItemCount() - 1; i >= 0; i-- )
        {
            Object tmpItem = getItemAt( i );

            if( (tmpItem != null) && ( tmpItem.toString().equals( ALGO_GENETICS_DEST_NAME ) ) )
            {
                tmpAlgoGeneticsObject = tmpItem;
                break;
            }
        }

        return tmpAlgoGeneticsObject;
    }

    /**
     * Reads the "oe.default.destination" property for the symbol. It prefers the matching server
     * destination object, so selection by equality hits list entries. If there is no match, it
     * falls back to the raw string. Nothing happens when the default is missing or the server has
     * no destinations.
     */
    public void selectDefault( SymbolData rSymbolData, OrderEntryDefaults rDefaults )
    {
        if( rSymbolData == null )
        {
            return;
        }

        if( rDefaults == null )
        {
            rDefaults = OESettingsData.getDefaults();
        }

        // select the destination default if present
        String tmpDefault
                = CustomDefaultsUtil.getStringProperty( rSymbolData, rDefaults, rSymbolData.getSubscribedSymbolString(),
                "oe.default.destination" );
        if( (null != tmpDefault ) && (null != OEServerConnection.getDestinations() ) )
        {
            Object selection = tmpDefault;
            OEFieldDestination tmpDestField = OEServerConnection.getDestinations().findDestination( tmpDefault );
            if( null != tmpDestField)
            {
                selection = tmpDestField;
            }
            // Goes through normal selection, so listeners are notified like a user choice.
            setSelectedItem( selection );
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per selection.
     */
    @Override
    public void addItemListener( ItemListener l )
    {
        if( null == itemListeners )
        {
            itemListeners = new ArrayList<ItemListener>();
        }
        itemListeners.add( l );
    }

    @Override
    public void removeItemListener( ItemListener l )
    {
        if( itemListeners != null )
        {
            itemListeners.remove( l );
        }
    }

    /**
     * Only SELECTED events pass, and none pass while a refresh is restoring the selection. The
     * colour update runs even for a null selection. The swappable destination is set from toString
     * for every other item, including NONE.
     */
    private void notifyItemListeners( ItemEvent evt )
    {
        if( evt.getStateChange() != ItemEvent.SELECTED )
            return;

        if( suppressItemEvents )
            return;

        Object selectedDest = getSelectedItem();

        updateEditableComboSelectionColor( selectedDest );

        if( selectedDest == null )
        {
            currentSelection = null;
            return;
        }

        if( "SEPARATOR".equals( selectedDest ) || "Setup...".equals( selectedDest ) )
        {
            if( "Setup...".equals( selectedDest ) )
            {
                OETicketDestinationsPrefsPanel.showAsDialog( parent, OESettingsData.loadDefaults(), lastSecurityType, context );
            }
            // Picking the separator or Setup snaps back to NONE. That fires a new SELECTED event
            // which re-enters this method, so listeners only ever receive the NONE selection.
            setSelectedItem( OrderEntryStrings.NONE_STRING );
        }
        else
        {
            // update the "swappable" destination on the individual OETickets
            View view = View.getFirstParentView( this );
            if( (view != null) && (view.getMainFrame() != null) )
            {
                view.getMainFrame().setSwappableDestination( selectedDest.toString() );
            }

            if( itemListeners == null )
            {
                return;
            }

            // notify the itemListeners...
            for( ItemListener l : itemListeners )
            {
                // One listener's exception is logged and does not stop the rest.
                try
                {
                    l.itemStateChanged( evt );
                }
                catch( Exception e )
                {
                    StringOut.println( "Error notifying listener of destination selection, listener "
                            + l.getClass().getSimpleName(),
                            e );
                }
            }
        }
    }

    // Main destination combo list population code.
    public static Collection<Object> getList( SymbolData rSymbolData, CustomDestinationUtils.Context rListType, OrderEntryDefaults rDefaults,
            boolean includeDownDests )
    {
        // Same as the full overload with no filters and removeDuplicates set to true.
        return getList( rSymbolData, rListType, null, null, rDefaults, true, includeDownDests );
    }

    // Main destination combo list population code.
    public static Collection<Object> getList( SymbolData rSymbolData, CustomDestinationUtils.Context rListType, OrderEntryDefaults rDefaults,
            boolean removeDuplicates, boolean includeDownDests )
    {
        // Same as the full overload with no inclusion or exclusion filter.
        return getList( rSymbolData, rListType, null, null, rDefaults, removeDuplicates, includeDownDests );
    }

    // Main destination combo list population code.
    public static Collection<Object> getList( SymbolData rSymbolData, CustomDestinationUtils.Context rListType, DestinationFilter filter,
            DestinationFilter excludedFilter,
            OrderEntryDefaults rDefaults, boolean removeDuplicates, boolean includeDownDests )
    {
        // Returns an empty list for a null symbol. Otherwise the steps run in order: active
        // destinations, trade manager predicate, exclusion removal, algo strategy pass, duplicate
        // removal, custom destinations, optional sort, inclusion filter.
        Vector<Object> list;
        list = new Vector<Object>();
        if( rSymbolData == null )
            return list;

        if( rDefaults == null )
        {
            rDefaults = OESettingsData.getDefaults();
        }

        // retrieve base destination sequence
        List<OEFieldDestination> dests = new ArrayList<>();
        dests = OEServerConnection.getActiveDestinations( includeDownDests );
        // Stream filter keeps only destinations for which the EXCLUDE_DESTINATIONS predicate
        // returns true.
        if( CustomDestinationUtils.Context.TRADE_MANAGER == rListType)
        {
            dests = dests.stream()
                    .filter( Destinations.EXCLUDE_DESTINATIONS )
                    .collect( Collectors.toList() );
        }
        // An exclusion filter with an empty list is not filtering, so it removes nothing.
        if(  (excludedFilter != null) && excludedFilter.isFiltering() )
        {
            Collection<OEFieldDestination> excludedDest = new ArrayList<OEFieldDestination>();
            for( OEFieldDestination exDest : dests )
            {
                if(  excludedFilter.isDestinationInList( exDest ) )
                {
                    excludedDest.add( exDest );
                }
            }
            dests.removeAll( excludedDest );
        }
        Vector<OEFieldDestination> baseList = new Vector<OEFieldDestination>();

        baseList.addAll(AlgoStrategyUtil.getDestinationList(rSymbolData,dests));
        // add the custom order entry destinations
        if( baseList != null )
        {
            // Names are compared by toString and case-sensitively. For example, "ARCA" and "arca"
            // both stay. Custom destinations are added after this step, so they are not
            // deduplicated here.
            if( removeDuplicates )
            {
                // Entries keep insertion order. When an entry's name was already seen, the
                // earlier entry is kept and the new one is dropped.
                Set<String> seenNames = new HashSet<String>();
                for( Object dest : baseList )
                {
                    if( seenNames.add( dest.toString() ) )
                    {
                        list.add( dest );
                    }
                }
            }
            else
            {
                list.addAll( baseList );
            }
            list = CustomDestinationUtils.addCustomDests( list, rDefaults, rSymbolData.getSecurityType(), baseList, rListType );

            // Example: prefix P and security type 1 give the key "PallowSorting.1". Only a value
            // of "false", in any case, triggers the alphabetical sort. A missing key reads as ""
            // and keeps the existing order.
            String tag = rListType.getSettingsPrefix() + "allowSorting." + rSymbolData.getSecurityType();
            if( rDefaults != null )
            {
                String value = rDefaults.getProperty( null, tag, "" );

                if( value.equalsIgnoreCase( "false" ) )
                {
                    // sort the list to be alphabetical
                    Collections.sort( list, new OEFieldComparator() );
                }
            }
        }

        Vector<Object> retList = list;
        // Applied last, so custom destinations are filtered too. Entries may be destination
        // objects or strings, and isDestinationInList handles both.
        if(  (filter != null) && filter.isFiltering() )
        {
            retList = new Vector<Object>( list.size() );
            for( Object dest : list )
            {
                if(  filter.isDestinationInList( dest ) )
                {
                    retList.add( dest );
                }
            }
        }

        return retList;
    }

    public CustomDestinationUtils.Context getContext()
    {
        return context;
    }

    public void setContext( CustomDestinationUtils.Context rContext )
    {
        this.context = rContext;
    }

    /**
     * Refreshes only when Util.equals reports that the filter differs from the previous one.
     */
    public void setDestinationFilter( DestinationFilter rDestinationFilter )
    {
        DestinationFilter prevFilter = this.destinationFilter;
        this.destinationFilter = rDestinationFilter;
        if ( !Util.equals( prevFilter, rDestinationFilter ) )
        {
            refreshDestinations();
        }
    }

    public void setExcludedDestinationFilter( DestinationFilter rDestinationFilter )
    {
        setExcludedDestinationFilter( rDestinationFilter, null );
    }

    /**
     * With a context, an existing filter is merged into rather than replaced. A null argument
     * drops that context's list if one is present. A non-null argument copies its list for that
     * context across, even a null one. With no existing filter, the argument is adopted whole.
     * Every call with a context refreshes.
     */
    public void setExcludedDestinationFilter( DestinationFilter rDestinationFilter, ExclusionContext filterContext )
    {

        // handle context sensitive exclusion lists
        if(  (filterContext != null) )
        {
            if(  (excludedDestinationFilter != null) )
            {
                if(  (null == rDestinationFilter)
                        && excludedDestinationFilter.hasExclusionContext( filterContext ) )
                {
                    excludedDestinationFilter.removeExcludedContextList( filterContext );
                }
                else if(  (rDestinationFilter != null) )
                {
                    excludedDestinationFilter.addExcludedContextList( filterContext,
                            rDestinationFilter.getExcludedContextList( filterContext ) );
                }
            }
            else
            {
                this.excludedDestinationFilter = rDestinationFilter;
            }

            refreshDestinations();
        }
        else
        {
            // Without a context, the whole filter is replaced, and the box refreshes only on a
            // change.
            DestinationFilter prevFilter = this.excludedDestinationFilter;
            this.excludedDestinationFilter = rDestinationFilter;
            if ( !Util.equals( prevFilter, rDestinationFilter ) )
            {
                refreshDestinations();
            }
        }
    }


    /**
     * This class tracks the destination filter state for an order entry component
     * and does the actual filtering of the destinations
     */
    public static class DestinationFilter
    {

        /**
         * Inclusion set used by isDestinationInList, where empty means everything passes. For
         * exclusion filters it is rebuilt from excludedDestsMap.
         */
        private final HashSet<AlgoDestination> destinationsList = new HashSet<AlgoDestination>();
        /**
         * EnumMap, so values iterate in declaration order: ACTION, then SETTLEMENT.
         */
        private final EnumMap<ExclusionContext, HashSet<AlgoDestination>> excludedDestsMap
            = new EnumMap<ExclusionContext, HashSet<AlgoDestination>>( ExclusionContext.class);

        /**
         * Returns true if we should filter the destination list, false means show everything
         */
        public boolean isFiltering()
        {
            return !destinationsList.isEmpty();
        }

        /**
         * Sets or clears the list of valid order destinations
         */
        public void setDestinations( HashSet<AlgoDestination> filter )
        {
            // Cleared first, so a null or empty argument turns filtering off.
            clearDestinations();

            if(  (filter != null) && !filter.isEmpty() )
            {
                destinationsList.addAll( filter );
            }
        }

        public void clearDestinations()
        {
            destinationsList.clear();
        }

        /**
         * Call to add an individual destination to the list.
         */
        public void addDestination( String destName )
        {
            if( destName == null )
                return;

            destName = destName.trim();
            if( destName.length() == 0 )
                return;

            // Names that do not resolve are logged and skipped. If none resolve, the filter stays
            // empty and lets everything through.
            AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination( destName, null, false );
            if(  algoDest != null)
            {
                destinationsList.add( algoDest );
            }
            else
            {
                StringOut.println( "Error! - Destination filter could not find destination for string [" + destName + "]" );
            }
        }

        /**
         * Only stores into the map. destinationsList is not rebuilt until
         * updateDestinationsListWithContext runs, either directly or through
         * addExcludedContextList or removeExcludedContextList.
         */
        public void addExcludedContextDestination( String destName, ExclusionContext excludeContext )
        {
            if(  (destName == null ))
                return;

            destName = destName.trim();
            if(  (destName.length() == 0 ))
                return;

            AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination( destName, null, false );
            if(  algoDest != null )
            {
                HashSet<AlgoDestination> excludeContextList = excludedDestsMap.get( excludeContext );
                if(  (excludeContextList == null) )
                {
                    excludeContextList = new HashSet<AlgoDestination>();
                    excludedDestsMap.put( excludeContext, excludeContextList );
                }
                excludeContextList.add( algoDest );
            }
            else
            {
                StringOut.println( "Error! - Destination filter could not find destination for string [" + destName + "]" );
            }
        }

        /**
         * Returns true if the specified destination object is in the list and should be displayed
         */
        public boolean isDestinationInList( Object destObject )
        {
            // An empty set means no filtering, so every object passes.
            if( destinationsList.isEmpty() )
            {
                return true;
            }

            // Matched by set membership, which relies on AlgoDestination's equals and hashCode.
            if( destObject instanceof AlgoDestination )
            {
                final AlgoDestination inDest = (AlgoDestination) destObject;
                if( destinationsList.contains( inDest ) )
                {
                    return true;
                }
            }
            else
            if( destObject instanceof OEFieldDestination )
            {
                // Matched case-insensitively against the names of non-custom entries only.
                final OEFieldDestination inDest = (OEFieldDestination) destObject;
                final String inName = inDest.getDestination();

                for( AlgoDestination algoDest : destinationsList )
                {
                    if( !algoDest.isCustomDestination() )
                    {
                        String name = algoDest.getName();
                        if( inName.equalsIgnoreCase( name ) )
                            return true;
                    }
                }
            }
            else
            if( destObject instanceof String )
            {
                // Strings match custom names first, then standard names, both case-sensitively.
                // Any other type returns false.
                final String inName = (String) destObject;

                // first do custom only match...
                for( AlgoDestination algoDest : destinationsList )
                {
                    if( algoDest.isCustomDestination()
                            && inName.equals( algoDest.getCustomDestinationName() ) )
                        return true;
                }

                // ..then do only match on standard dest names...
                for( AlgoDestination algoDest : destinationsList )
                {
                    if( !algoDest.isCustomDestination() )
                    {
                        String name = algoDest.getName();
                        if( inName.equals( name ) )
                            return true;
                    }
                }
            }

            return false;
        }


        public boolean hasExclusionContext( ExclusionContext context )
        {
            HashSet<AlgoDestination> excludeContextList = excludedDestsMap.get( context );
            // False both when the context has no entry and when it maps to null.
            return excludeContextList != null;
        }

        public void removeExcludedContextList( ExclusionContext excludeContext )
        {
            excludedDestsMap.remove( excludeContext );
            updateDestinationsListWithContext();
        }

        public void addExcludedContextList( ExclusionContext excludeContext, HashSet<AlgoDestination> excludeContextList )
        {
            excludedDestsMap.put( excludeContext, excludeContextList );
            updateDestinationsListWithContext();
        }


        public HashSet<AlgoDestination> getExcludedContextList( ExclusionContext excludeContext )
        {
            return excludedDestsMap.get( excludeContext );
        }

        /**
         * Replaces any destinations given through setDestinations with the union of the context
         * lists. It skips null lists and entries whose display name already appears, ignoring
         * case. For example, ACTION {X} and SETTLEMENT {x} yield only ACTION's X. An entry with a
         * null display name is always added.
         */
        public void updateDestinationsListWithContext()
        {
            destinationsList.clear();
            //go through the map and add all lists to the destinations list
            excludedDestsMap.values()
                    .stream()
                    .filter(Objects::nonNull)
                    .flatMap(list->list.stream())
                    .filter( dest -> dest != null
                        && destinationsList.stream().noneMatch( existing ->
                    existing.getDisplayName() != null && existing.getDisplayName().equalsIgnoreCase(dest.getDisplayName())
                    ))
                    .forEach( dest -> destinationsList.add( dest ) );

        }
    }
}
