/*
 * Resolves custom destinations against the destinations reported by OEServerConnection. Each
 * custom destination is a settings entry that names a parent destination, an optional algo
 * strategy and numbered parameters. findCustomDestination builds a CustomDestination from one
 * entry and getCustomDestSettingsData returns the raw entry; both return a result only when the
 * parent destination is found. addCustomDests appends matching custom names to a destination list,
 * then removes excluded names, sorts and drops flagged destinations. isStrategyAvailable gates
 * each addition, and getExcludedDestList turns counted keys in OrderEntryDefaults into the names
 * to remove.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.orderlibrary.SecondaryNode;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CustomDestinationUtils
{
      /**
       * Keys read from one custom destination's settings entry; the parent value is compared with
       * OEFieldDestination.getDestination() to decide whether the entry can be used.
       */
      public static final String CUSTOM_DESTINATION_NAME        = "custom.destination.name";
   
      public static final String CUSTOM_DESTINATION_PARENT      = "custom.destination.parent";
   
      public static final String CUSTOM_DESTINATION_STRATEGY    = "custom.destination.strategy";
   
      public static final String CUSTOM_DESTINATION_STRATEGY_DISPNAME = "custom.destination.strategy.dispname";

      /**
       * Read with a default of true when the entry has no such key.
       */
      public static final String VIEWABLE_PARAMS                 = "viewable.params";
                             
      /**
       * Count of numbered parameters; parameter i is stored under PARAM + i + DOT + NAME or VALUE,
       * e.g. "p0.name" and "p0.value".
       */
      public static final String NUM_PARAMS                     = "num.params";

      public static final String PARAM                          = "p";

      public static final String NAME                           = "name";
      public static final String EXDEST_TAG_ID                  = "exDestTagID";
      public static final String FIX_TAG_ID                     = "fixTagID";
      public static final String CUSTOM_FIX_MESSAGE_ID          = "customFixMessageID";

      public static final String TYPE                           = "type";
      public static final String VALUE                          = "value";
      public static final String DOT                            = ".";
      /**
       * Prefixes completed with the security type, and for sort order also a dot and an index,
       * e.g. "tradeMgr.sortOrder.2.0" in the trade manager context.
       */
      public static final String ALLOW_SORTING                  = "allowSorting.";
      public static final String SORT_ORDER                     = "sortOrder.";
      
      
      /**
       * Keys in OrderEntryDefaults, each preceded by the context's settings prefix;
       * getExcludedDestList picks one count and entry pair by security type.
       */
      public static final String EXCLUDED_STOCKS_DESTS_COUNT      = "excluded.stocks.dests.count";
      public static final String EXCLUDED_OPTIONS_DESTS_COUNT     = "excluded.options.dests.count";
      public static final String EXCLUDED_FUTURES_DESTS_COUNT     = "excluded.futures.dests.count";
      public static final String EXCLUDED_STOCKS_DEST             = "excluded.stocks.dest";
      public static final String EXCLUDED_OPTIONS_DEST            = "excluded.options.dest";
      public static final String EXCLUDED_FUTURES_DEST            = "excluded.futures.dest";

      /**
       * Chooses the prefix put in front of OrderEntryDefaults keys; SETUP has a null prefix, and
       * addCustomDests skips exclusion and sorting for it.
       */
      public enum Context
      {
	 TRADE_MANAGER( "tradeMgr" + DOT ),
	 OTHER( "" ),
	 SETUP( null );
         
         String settingsPrefix;


         private Context ( String prefix )
      {
         settingsPrefix = prefix;
      }

         public String getSettingsPrefix()
      {
         return settingsPrefix;
      }
         
         public enum TicketType
         {
            SINGLE_ORDER,PAIRS,SPREAD
         }
         
         /**
          * Enum constants are single shared instances, so this mutable field is seen by every
          * caller holding the same constant; setting PAIRS on TRADE_MANAGER changes it for all
          * readers of TRADE_MANAGER.
          */
         public TicketType ticketType = TicketType.SINGLE_ORDER;

         public TicketType getTicketType()
      {
         return ticketType;
      }
         
         public void setTicketType(TicketType ticketType) {
         this.ticketType = ticketType;
      }
      }

      /**
       * Resolves the parent against active destinations only.
       */
      public static CustomDestination findCustomDestination( String customDestName )
      {
         return findCustomDestination( customDestName, true );
      }

      /**
       * Returns null when there is no master user, no custom destination collection, no entry with
       * this name, or no destination whose name equals the entry's parent. activeOnly chooses
       * between the active list and the full destination collection.
       */
      public static CustomDestination findCustomDestination( String customDestName, boolean activeOnly )
      {
         DataSource userData = UserData.getMasterUser();
         if ( userData == null )
         {
            return null;
         }

         SettingsCollection customDestCollection = userData.getSettingsCollection( 26 );
         if ( customDestCollection == null )
         {
            return null;
         }
    
         // Entries in this collection are keyed by custom destination name.
         SettingsData sd = customDestCollection.get( customDestName );
         if ( sd == null )
         {
            return null;
         }
         
         CustomDestination customDest = null;
         boolean destFound = false;


         String parentDestName = sd.get( CUSTOM_DESTINATION_PARENT );
         OEFieldDestination destParent = null;
         List<OEFieldDestination> destinations = new ArrayList<OEFieldDestination>();
         if ( activeOnly )
         {
            destinations = OEServerConnection.getActiveDestinations( false );
         }
         else
         {
            OEDestinations collection = OEServerConnection.getDestinations();
            // Every element is tested with instanceof before it is used.
            for ( Enumeration<OEField> enumerator = collection.findDestinations(); enumerator.hasMoreElements(); )
            {
               OEField field = enumerator.nextElement();
               if ( field instanceof OEFieldDestination )
               {
                  destinations.add( ( OEFieldDestination ) field );
               }
            }
         }
         // With no active list, destFound stays false and the method returns null.
         if ( destinations != null )
         {
            for ( OEField destination : destinations )
            {
               if ( destination instanceof OEFieldDestination )
               {
                  OEFieldDestination dest = ( OEFieldDestination ) destination;

                  // The first destination with an equal name becomes the parent.
                  if ( dest.getDestination().equals( parentDestName ) )
                  {
                     destParent = dest;
                     destFound = true;
                     break;
                  }
               }
            }
         }
         if ( destFound )
         {
            String strategy = sd.get( CUSTOM_DESTINATION_STRATEGY );
            String displayName = sd.get( CUSTOM_DESTINATION_STRATEGY_DISPNAME );
            boolean isViewableParams = sd.getBoolean( VIEWABLE_PARAMS, true );
            customDest = new CustomDestination( customDestName, destParent, strategy, displayName, isViewableParams );

            // Parameters are read by index from 0 to NUM_PARAMS - 1: num.params = 2 reads p0.name,
            // p0.value, p1.name and p1.value, and a missing key falls back to the literal "name"
            // or "value".
            int numParams = sd.getInt( NUM_PARAMS, 0 );

            for ( int i = 0; i < numParams; i++ )
            {
               String title = sd.get( PARAM + i + DOT + NAME, NAME );
               String value = sd.get( PARAM + i + DOT + VALUE, VALUE );
               customDest.addParam( title, value );
            }

         }
         
         return customDest;
      }

      /**
       * Returns the raw settings entry named customDestName only when its parent destination is
       * found among the active or all destinations; otherwise it returns null. The method walks
       * every setting name and compares each one instead of looking the name up directly.
       */
      public static SettingsData getCustomDestSettingsData( String customDestName, boolean activeOnly )
      {
         SettingsData customDestSettingsData = null;
         DataSource userData = UserData.getMasterUser();
         if ( userData != null )
         {
            boolean destFound = false;
            List<String> settingNames = userData.getSettingsCollection( 26 ).getSettingNamesNoSort();
            for ( String settingName : settingNames )
            {
               SettingsData sd = userData.getSettingsCollection( 26 ).get( settingName );
               if ( sd != null )
               {
                  if ( settingName.equals( customDestName ) )
                  {
                     String parentDestName = sd.get( CUSTOM_DESTINATION_PARENT );
                     OEFieldDestination destParent = null;
                     List<OEFieldDestination> destinations = new ArrayList<OEFieldDestination>();
                     if ( activeOnly )
                     {
                        destinations = OEServerConnection.getActiveDestinations( false );
                     }
                     else
                     {
                        OEDestinations collection = OEServerConnection.getDestinations();
                        for ( Enumeration<OEField> enumerator = collection.findDestinations(); enumerator.hasMoreElements(); )
                        {
                           OEField field = enumerator.nextElement();
                           if ( field instanceof OEFieldDestination )
                           {
                              destinations.add( ( OEFieldDestination ) field );
                           }
                        }
                     }
                     if ( destinations != null )
                     {
                        for ( OEField destination : destinations )
                        {
                           if ( destination instanceof OEFieldDestination )
                           {
                              OEFieldDestination dest = ( OEFieldDestination ) destination;

                              if ( dest.getDestination().equals( parentDestName ) )
                              {
                                 destParent = dest;
                                 destFound = true;
                                 break;
                              }
                           }
                        }
                        if ( destFound )
                        {
                           customDestSettingsData = sd;
                        }
                     }
                  }
               }
            }
         }
         return customDestSettingsData;
      }

      /**
       * With null defaults the exclusion and sorting steps are skipped. That leaves only the
       * custom destination additions and the capability filter.
       */
      public static Vector<Object> addCustomDests( Vector<Object> destList )
      {
         return CustomDestinationUtils.addCustomDests( destList, null, 0 );
      }

      public static Vector<Object> addCustomDests( Vector<Object> destList, OrderEntryDefaults defaults, int securityType )
      {
         return CustomDestinationUtils.addCustomDests( destList, defaults, securityType,null );
      }

      /**
       * Context.OTHER has an empty prefix, so defaults keys are read without one.
       */
      public static Vector<Object> addCustomDests( Vector<Object> destList, OrderEntryDefaults defaults, int securityType, Collection<OEFieldDestination> masterList )
      {
         return CustomDestinationUtils.addCustomDests( destList, defaults, securityType, masterList, Context.OTHER );
      }

      /**
       * Changes and returns the same destList. Entries may be OEFieldDestination, a SecondaryNode
       * wrapping OrderAttributes, or a String name, and custom destinations are appended as String
       * names. The steps run in order: add custom names, remove excluded names, sort, remove
       * flagged destinations.
       */
      public static Vector<Object> addCustomDests( Vector<Object> destList, OrderEntryDefaults defaults, int securityType, Collection<OEFieldDestination> masterList, Context context )
      {
         
         
         DataSource userData = UserData.getMasterUser();
         if ( userData != null )
         {
            List<String> settingNames = userData.getSettingsCollection( 26 ).getSettingNamesNoSort();

            // For each custom destination entry, destList is scanned for its parent, and the scan
            // stops at the first entry that matches.
            for ( String settingName : settingNames )
            {
               SettingsData sd = userData.getSettingsCollection( 26 ).get( settingName );
               if ( sd != null )
               {

                  String customDestParent = sd.get( CUSTOM_DESTINATION_PARENT );
                  String customDestStrategy = sd.get( CUSTOM_DESTINATION_STRATEGY );
                  String customDestName = sd.get( CUSTOM_DESTINATION_NAME );
                  for ( Object obj : destList )
                  {
                     // Each list entry is turned into an OEFieldDestination so its names can be
                     // compared; a name that cannot be resolved leaves dest null and the entry is
                     // passed over.
                     OEFieldDestination dest = null;
                     if ( obj instanceof OEFieldDestination ) {
                        dest = ( ( OEFieldDestination ) obj );
                     } else if ( obj instanceof SecondaryNode ) {
                        Object userObj = ((SecondaryNode)obj).getUserObject();
                        String destStr = ((OrderAttributes)userObj).getDestination();
                        OEDestinations destinations = OEServerConnection.getDestinations();
                        if ( destinations != null )
                        {
                           dest = destinations.findDestination( destStr );
                        }
                     } else if ( obj instanceof String) {
                        OEDestinations destinations = OEServerConnection.getDestinations();
                        if ( destinations != null )
                        {
                           dest = destinations.findDestination( obj.toString() );
                        }
                     }
                     List<String> realDestinationNames = null;
                     if ( dest != null )
                     {
                        // A display string may map to several real names, so the parent can also
                        // match through this alias list.
                        realDestinationNames = OEDestinationNameMap.getRealName(dest.getDisplayString());
                     }

                     if ( ( dest != null && dest.getDestination().equals( customDestParent ) ) || (realDestinationNames!=null && realDestinationNames.contains(customDestParent)) )
                     {
                        // With a non-empty masterList the parent must also be present there. This
                        // path skips the security type check below, and the break ends the scan of
                        // destList.
                        if (masterList != null && masterList.size() > 0 ) {
                           for (Object destObj : masterList) {
                              if (destObj instanceof OEFieldDestination && ((OEFieldDestination) destObj).getDestination().equals(customDestParent)) {
                                 if (isStrategyAvailable(customDestParent, customDestStrategy)) {
                                    destList.add(customDestName);
                                 }
                              }
                           }
                           break;
                        }

                        // security types 1 and 2 require the parent destination to support them
                        if ( securityType == 1 
                              || securityType == 2 )
                        {
                           if ( securityType == 2 
                                 && ( dest.allows2( 268435456 ) 
                                       || dest.allows2( Integer.MIN_VALUE ) ) )
                           {
                              // do nothing
                           }
                           else if ( securityType == 1 
                        	   && (dest.allows2( 1073741824 ) || dest.allows3( 1024 ) || dest.allows3( 1024 )) )
                           {
                              // do nothing
                           }
                           else
                           {
                              // When the parent lacks support for the security type, the custom
                              // destination is not added and the scan for this entry ends.
                              break;
                           }
                        }
                        
                        if (isStrategyAvailable(customDestParent, customDestStrategy)) {
                           destList.add( customDestName );
                        }
                        
                        // Adding to destList while iterating it is followed at once by this break,
                        // so the iterator is never advanced after the change.
                        break;
                     }
                  }
               }
            }
         }
         
         // Exclusion and sorting need defaults and a non-null settings prefix, which SETUP lacks.
         if ( defaults != null && context != Context.SETUP )
         {
             List<Object> excludeList = new ArrayList<Object>();

             //remove any excluded destinations for the given market
             for ( String excludedDest : CustomDestinationUtils.getExcludedDestList( defaults, context, securityType ) )
             {
               // Matches are collected first and removed after both loops, since removing from
               // destList while iterating it would break its iterator.
               for ( Object obj : destList )
               {
                 if (obj instanceof OEFieldDestination)
                 {
                   OEFieldDestination  dest = ( OEFieldDestination ) obj;
                   // OEFieldDestination entries are matched by display string, and any other entry
                   // by toString(), such as an appended custom destination name.
                   if ( dest.getDisplayString().equals( excludedDest ) )
                   {
                     excludeList.add( dest );
                   }
                 } else {
                   String dest = obj.toString() ;
                   if ( dest.equals( excludedDest ) )
                   {
                     excludeList.add( obj );
                   }                   
                 }
               }
             }
             destList.removeAll( excludeList );
             
             // For example, context TRADE_MANAGER with security type 2 gives
             // "tradeMgr.allowSorting.2".
             String tag = context.getSettingsPrefix() + ALLOW_SORTING  + securityType;

             
             
              if ( defaults != null )
              {
                 String value = defaults.getProperty( null, tag, "" );
                 if ( value.equalsIgnoreCase( "true" ) )
                 {
                    Map<String, Integer> sortIndexes = new HashMap<String, Integer>();

                    // Reads sortOrder keys with indexes 0, 1, 2 and so on until the first missing
                    // one. The map goes from display name to its index, and a name listed twice
                    // keeps its last index.
                    for ( int i = 0; i < 1000000; i++ )
                    {
                       tag = context.getSettingsPrefix() + SORT_ORDER  + securityType + DOT + i;
                       value = defaults.getProperty( null, tag, "not found" );
                       if ( value.equals( "not found" ) )
                          break;

                       sortIndexes.put( value, i );
                    }

                    // Orders entries by configured index, and names without one get
                    // sortIndexes.size() + 99, which places them after every listed name. Example:
                    // A at 0 and B at 1 with C unlisted gives C the value 101, so the order is A,
                    // B, C. Collections.sort is stable, so unlisted entries keep their relative
                    // order.
                    class DestComparator implements Comparator<Object>
                    {

                       Map<String, Integer> sortIndexes = new HashMap<String, Integer>();


                       public DestComparator( Map<String, Integer> sortIndexes )
                       {
                          super();
                          this.sortIndexes = sortIndexes;
                       }

                       @Override
                       public int compare( Object objA, Object objB )
                       {
                    	   String strA = objA instanceof OEFieldDestination ? ((OEFieldDestination) objA).getDisplayString() : objA.toString();
                    	   String strB = objB instanceof OEFieldDestination ? ((OEFieldDestination) objB).getDisplayString() : objB.toString();
                    	   Integer idxA = sortIndexes.get(strA);
                    	   Integer idxB = sortIndexes.get(strB);
                    	   
                          if ( idxA == null ) idxA = sortIndexes.size() + 99;
                          if ( idxB == null ) idxB = sortIndexes.size() + 99;
                          return idxA.intValue() - idxB.intValue();                          
                       }

                    }

                    Collections.sort( destList, new DestComparator( sortIndexes ) );

                 }
                 else
                 {
                    // Without a custom sort order, OEFieldComparator decides the order.
                    Collections.sort( destList, new OEFieldComparator() );
                 }
              }
         } 
         
         // Runs for every context, even with null defaults: any OEFieldDestination having one of
         // these three allows3 flags is dropped.
         List<Object> removeList = new ArrayList<Object>();
         for ( Object obj : destList )
         {
            if (obj instanceof OEFieldDestination)
            {
               OEFieldDestination dest = ( ( OEFieldDestination ) obj );
               if ( obj instanceof OEFieldDestination )
               {
                  if (dest.allows3( 64 )
                        || dest.allows3( 128 )
                        || dest.allows3( 8388608 ) )
                  {
                     removeList.add( obj );
                  }
               }
            }
         }
         destList.removeAll( removeList );

         return destList;

      }

      /**
       * Returns true when there is no strategy (null, empty or the NONE_STRING placeholder).
       * Otherwise the destinations collection must be loaded and AlgoStrategyUtil must list the
       * strategy for this destination. equals on NONE_STRING accepts null, and the null test runs
       * before isEmpty so a null name never reaches it.
       */
      public static boolean isStrategyAvailable( String destinationName, String strategyName )
      {
         boolean strategyFound = false;
         if ( OrderEntryStrings.NONE_STRING.equals(strategyName) || null == strategyName || strategyName.isEmpty() )
         {
            strategyFound = true;
         }
         else
         {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if ( destinations != null )
            {
               if ( AlgoStrategyUtil.containsAlgoStrategy( destinationName, strategyName) )
               {
                  strategyFound = true;
               }
            }
         }
         return strategyFound;
      }

      /**
       * Builds the destination names to exclude for one security type: 3 reads the stocks keys, 2
       * the options keys and 1 the futures keys. Any other type yields an empty list. Example:
       * TRADE_MANAGER with type 2 and "tradeMgr.excluded.options.dests.count" set to 2 reads
       * "tradeMgr.excluded.options.dest.0" and "tradeMgr.excluded.options.dest.1". defaults must
       * be non-null.
       */
      public static List<String> getExcludedDestList( OrderEntryDefaults defaults, Context context, int securityType )
      {
        int size = 0;
        String securityStr = "";

        switch ( securityType )
        {
          case 3:
          {
            size = defaults.getIntProperty ( null, context.getSettingsPrefix() + EXCLUDED_STOCKS_DESTS_COUNT, 0 );
            securityStr = EXCLUDED_STOCKS_DEST;
            break;
          }
          case 2:
          {
            size = defaults.getIntProperty ( null, context.getSettingsPrefix() + EXCLUDED_OPTIONS_DESTS_COUNT, 0 );
            securityStr = EXCLUDED_OPTIONS_DEST;
            break;
          }
          case 1:
          {
            size = defaults.getIntProperty ( null, context.getSettingsPrefix() + EXCLUDED_FUTURES_DESTS_COUNT, 0 );
            securityStr = EXCLUDED_FUTURES_DEST;
            break;
          }
        }

        List<String> excludeList = new ArrayList<String> ( size );
        
        for ( int i = 0; i < size; i++ )
        {
          String excludedDest = defaults.getProperty ( null, context.getSettingsPrefix() + securityStr + DOT + i, "" );
          // Blank or missing entries are skipped, so the list can be shorter than the count.
          if ( !excludedDest.isEmpty() )
          {
            excludeList.add ( excludedDest );
          }
        }
        

        return excludeList;
      }

 }
