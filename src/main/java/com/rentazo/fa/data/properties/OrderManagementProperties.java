/*
 * Keeps order-management hot-key definitions. Each instance is named by one of a fixed set of
 * actions such as cancel, change or track and may hold a key sequence; getHotKeyValue turns that
 * name into an OMKeyValue. Instances register themselves in one shared, lazily built
 * OrderManagementPropertyMap with lowercased keys, which posts a KeyMapEvent when an entry with a
 * key sequence is added or removed. The map is first loaded from the stored settings collection of
 * type 35, and saveProperties and deleteProperties keep the map and the master user's stored
 * OrderManagementSettingData in step.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderManagementProperties extends ExtendedProperties implements TagConstants
{

    // corresponds to the hotKey values saved for each value
    public enum OMKeyValue
    {
        /**
         * One value per action name plus eNONE, which getHotKeyValue returns when the property key
         * matches no action.
         */
        eNONE,
        eCANCEL,
        eCHANGE,
        ePAUSE_ORDER,
        eRELEASE_ORDER,
        eTOGGLE_PAUSE_RELEASE,
        eTRACK_ORDER,
        eTRACK_EX,
        eTRACK_REVIEWS
    } // OMKeyValue

    private static final ResourceHandler theStringBundle =
                                                           ResourceManager.getResourceHandler(
                                                                   "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.OrderManagementPropertyNode";

    /**
     * Type name shown for this kind of property, read from the bundle once when the class loads.
     */
    private static final String PROPERTY_TYPE = theStringBundle.getString( "OrderManagementProp_TypeDisplayName" );

    // strings to save
    private static final String CANCEL = theStringBundle.getString( "OrderManagementProp_Cancel" );
    /**
     * Cancel and Change come from the bundle while the remaining names are fixed text. These names
     * are both the choices offered and the keys matched by getHotKeyValue.
     */
    private static final String CHANGE = theStringBundle.getString( "OrderManagementProp_Change" );
    private static final String PAUSE_ORDER = "Pause Order";
    private static final String RELEASE_ORDER = "Release Order";
    private static final String TOGGLE_PAUSE_RELEASE = "Toggle Pause/Release";
    private static final String TRACK_ORDER = "Track Order";
    private static final String TRACK_EX = "Track Executions";
    private static final String TRACK_REVIEWS = "Track Reviews";

    /**
     * Shared registry of every instance, created on the first call to
     * getOrderManagementPropertyMap; read it through that method so it is never null.
     */
    private static OrderManagementPropertyMap orderManagementPropertyMap;
    // the list of action values to pick from
    private List<String> theList = new ArrayList<String>();  // action menu values

    public OrderManagementProperties()
    {
        // Builds an instance with an empty key and no key sequence; it is still registered in the
        // shared map but posts no KeyMapEvent.
        this( "", null );

    } // OrderManagementProperties


    /**
     * Used to create OrderManagementProperties from OrderManagementSettingsData.
     *
     * @param settingsData
     */
    public OrderManagementProperties( final OrderManagementSettingData settingsData )
    {
        this( settingsData.getName(), settingsData.getKeySequence() );
    } // OrderManagementProperties


    public OrderManagementProperties( final String displayKey,
                                      final KeySequence ks )
    {
        super();
        setPropertyKey( displayKey );
        setKeySequence( ks );
        // Registration happens before theList is filled, and if ks is non-null the map posts a
        // KeyMapEvent at once.
        getOrderManagementPropertyMap().put( getPropertyKey().toLowerCase(), this );

        // Each instance keeps its own copy of the action names available when it is built, so a
        // later change to feature 74 does not alter this list.
        this.theList.addAll( getOrderManagementTypesList() );

        setConsumeKey( false ); // leave key events unconsumed
    } // OrderManagementProperties


    public static void initalizePropertiesMap( final SettingsCollection inCollection )
    {
        final Enumeration<SettingsData> enumeration = inCollection.elements();
        while ( enumeration.hasMoreElements() )
        {
            // Each element is cast to OrderManagementSettingData, so any other type in the
            // collection throws ClassCastException.
            final OrderManagementSettingData orderManagementSettingData = ( OrderManagementSettingData )enumeration.nextElement();
            orderManagementSettingData.getProperties( true );  //ensure properties are populated
            final OrderManagementProperties orderManagementProperties = createSingleOrderManagementProperties( orderManagementSettingData );
            // The constructor has already registered this instance; storing it again under its
            // lowercased key posts a second KeyMapEvent when it has a key sequence.
            orderManagementPropertyMap.put( orderManagementProperties.getPropertyKey().toLowerCase(), orderManagementProperties );
        } // while elements
    } // initalizePropertiesMap


    private static OrderManagementProperties createSingleOrderManagementProperties( final OrderManagementSettingData settingsData )
    {
        return new OrderManagementProperties( settingsData );
    } // createSingleOrderManagementProperties


    public static OrderManagementPropertyMap getOrderManagementPropertyMap()
    {
        if ( orderManagementPropertyMap == null )
        {
            // The field is assigned before loading, so the constructors run during loading get
            // this same map instead of starting another load.
            orderManagementPropertyMap = new OrderManagementPropertyMap();
            final SettingsCollection collection =
                    ExtendedSettingsData.getSettingsCollection( 35 );
            if (( collection != null ) &&
                ( collection.size() > 0 ))
            {
                initalizePropertiesMap( collection );
            } // if the collections exists.
        }
        return orderManagementPropertyMap;
    } // getOrderManagementPropertyMap


    /**
     * Removes the passed in OrderManagementProperties object from being used by the
     * order management hot keys.
     *
     * @param extendedProperties
     */
    public static void deleteProperties( final ExtendedProperties extendedProperties )
    {
        if ( extendedProperties != null )
        {
            final DataSource userData = UserData.getMasterUser();
            final SettingsCollection settingsCollection =
                    userData.getSettingsCollection( 35 );
            final String name = extendedProperties.getPropertyKey();

            if ( name != null )
            {
                // Map removal ignores case and posts a KeyMapEvent if the entry had a key
                // sequence, while the stored setting is looked up with the name exactly as given.
                getOrderManagementPropertyMap().remove( name );
                final OrderManagementSettingData settingsData =
                        ( OrderManagementSettingData )settingsCollection.get( name );
                if ( settingsData != null )
                {
                    userData.deleteSetting( settingsData );
                }
            } // if given name was not null.
        } // if props not null.
    } // deleteProperties


    /**
     * Returns an instance of the order management properties with the given name.
     *
     * @param name the name of the order management type to retrieve
     * @return the retrieved type
     */
    public static OrderManagementProperties getOrderManagementProperties( final String name )
    {
        // name must not be null; it resolves to the map's String overload of get, which lowercases
        // it again.
        return getOrderManagementPropertyMap().get( name.toLowerCase() );
    } // getOrderManagementProperties


    public static Collection<OrderManagementProperties> getOrderManagementPropertyValues()
    {
        return getOrderManagementPropertyMap().values();
    } // getOrderManagementPropertyValues


    public static Set<String> getOrderManagementPropertyKeys()
    {
        final Set<String> retval;
        if ( getOrderManagementPropertyMap() != null )
        {
            // Returns the live key set, so it changes as entries are added or removed.
            retval = getOrderManagementPropertyMap().keySet();
        }
        else
        {
            retval = new HashSet<String>();
        }
        return retval;
    } // getOrderManagementPropertyKeys


    private static List<String> getOrderManagementTypesList()
    {
        final List<String> list = new ArrayList<>();
        list.add( CANCEL );
        list.add( CHANGE );
        // Feature 74 decides whether the pause, release and toggle actions are offered. With it
        // the list holds eight names in the order Cancel, Change, the three pause/release names,
        // then the three track names; without it the list holds five.
        final boolean isHeldOrderAllowed = UserData.getMasterUser().isFeatureEnabled( 74 );
        if ( isHeldOrderAllowed )
        {
            list.add( PAUSE_ORDER );
            list.add( RELEASE_ORDER );
            list.add( TOGGLE_PAUSE_RELEASE );
        }
        list.add( TRACK_ORDER );
        list.add( TRACK_EX );
        list.add( TRACK_REVIEWS );
        return list;
    } // getOrderManagementTypesList

    public static String[] getOrderManagementTypes()
    {
        final List<String> list = getOrderManagementTypesList();
        // Returns an array built from a fresh list, so callers can change the array without
        // affecting any other list.
        return list.toArray( new String[list.size()] );
    } // getOrderManagementTypes


    public OMKeyValue getHotKeyValue()
    {
        // The property key must not be null. Matching ignores case and stops at the first equal
        // name, so track order gives eTRACK_ORDER, and an unmatched key gives eNONE.
        OMKeyValue retval = OMKeyValue.eNONE;
        final String propName = getPropertyKey();
        if ( propName.equalsIgnoreCase( CANCEL ) )
        {
            retval = OMKeyValue.eCANCEL;
        }
        else if ( propName.equalsIgnoreCase( CHANGE ) )
        {
            retval = OMKeyValue.eCHANGE;
        }
        else if ( propName.equalsIgnoreCase( PAUSE_ORDER ) )
        {
            retval = OMKeyValue.ePAUSE_ORDER;
        }
        else if ( propName.equalsIgnoreCase( RELEASE_ORDER ) )
        {
            retval = OMKeyValue.eRELEASE_ORDER;
        }
        else if ( propName.equalsIgnoreCase( TOGGLE_PAUSE_RELEASE ) )
        {
            retval = OMKeyValue.eTOGGLE_PAUSE_RELEASE;
        }
        else if ( propName.equalsIgnoreCase( TRACK_ORDER ) )
        {
            retval = OMKeyValue.eTRACK_ORDER;
        }
        else if ( propName.equalsIgnoreCase( TRACK_EX ) )
        {
            retval = OMKeyValue.eTRACK_EX;
        }
        else if ( propName.equalsIgnoreCase( TRACK_REVIEWS ) )
        {
            retval = OMKeyValue.eTRACK_REVIEWS;
        }
        return retval;
    } // getHotKeyValue

    @Override
    public void doHotKeyAction( final KeyEvent e )
    { // not implemented  
    } // doHotKeyAction

    @Override
    public String getTypeDescription()
    {
        return PROPERTY_TYPE;
    } // getTypeDescription


    @Override
    public int getSettingsDataType()
    {
        // Settings type code shared with OrderManagementSettingData and with the collection
        // lookups in this class.
        return 35;
    } // getSettingsDataType


    @Override
    public String getNodeClassString()
    {
        return NODE_CLASS_STRING;
    } // getNodeClassString


    @Override
    public boolean saveProperties()
    {
        final DataSource userData = UserData.getMasterUser();
        final SettingsCollection OrderManagementSettingsCollection =
                userData.getSettingsCollection( 35 );
        final String orderManagementName = getPropertyKey();
        final KeySequence kSequence = getKeySequence();

        OrderManagementSettingData orderManagementSettingsData =
                ( OrderManagementSettingData )OrderManagementSettingsCollection.get( orderManagementName );
        // The key sequence decides between saving and deleting. With one, the setting is created
        // if absent, then registered and persisted; without one, the map entry and any stored
        // setting are both removed.
        if ( kSequence != null )
        {
            if ( orderManagementSettingsData == null )
            {
                orderManagementSettingsData = new OrderManagementSettingData( orderManagementName, true );
            }
            // Registering again posts a KeyMapEvent for the current key sequence before the stored
            // settings are updated and saved.
            getOrderManagementPropertyMap().put( orderManagementName, this );
            orderManagementSettingsData.updateProperties( this );
            userData.saveSetting( orderManagementSettingsData );
        }
        else
        {
            // delete the order management setting since has no KeySequence..
            getOrderManagementPropertyMap().remove( orderManagementName );
            if ( orderManagementSettingsData != null )
            {
                userData.deleteSetting( orderManagementSettingsData );
            }
        }
        // Every path returns true.
        return true;
    } // saveProperties


    /**
     * HashMap that lowercases keys in containsKey, get, put and remove, so lookups ignore case;
     * put and remove also post KeyMapEvents to keep the hot-key mapping in step.
     */
    public static class OrderManagementPropertyMap extends HashMap<String, OrderManagementProperties>
    {
        @Override
        public boolean containsKey( final Object key )
        {
            // The key is cast to String, so a non-String key throws ClassCastException and a null
            // key throws NullPointerException.
            final String lKey = (( String )key).toLowerCase();
            return super.containsKey( lKey );
        } // containsKey


        /**
         * Overloads rather than overrides HashMap.get(Object), so only calls whose argument is
         * statically a String are lowercased here, while other calls go straight to HashMap.get.
         */
        public OrderManagementProperties get( final String key )
        {
            final String lKey = key.toLowerCase();
            return super.get( lKey );
        } // get


        /**
         * Does the work for both put methods: lowercases the key, posts a KeyMapEvent if the entry
         * has a key sequence, then stores the entry and returns the previous one or null.
         */
        public OrderManagementProperties put( final Object key,
                                              final OrderManagementProperties orderManagementProperties )
        {
            final String lKey = (( String )key).toLowerCase();
            final KeySequence keySequence = orderManagementProperties.getKeySequence();
            if ( keySequence != null )
            {
                KeyMapEvent keyMapEvent = new KeyMapEvent( this, keySequence, orderManagementProperties );

                EventRegistry.postEvent( "KeyMapEvent", keyMapEvent );
            }

            return super.put( lKey, orderManagementProperties );
        } // put


        @Override
        public OrderManagementProperties put( final String key,
                                              final OrderManagementProperties orderManagementProperties )
        {
            // The cast to Object makes the call resolve to the Object overload above rather than
            // recursing into this method.
            return put( ( Object )key, orderManagementProperties );
        } // put


        @Override
        public OrderManagementProperties remove( final Object key )
        {
            final String lKey = (( String )key).toLowerCase();
            // Only an entry that was present and has a key sequence triggers an event.
            final OrderManagementProperties orderManagementProperties = super.remove( lKey );
            if ( orderManagementProperties != null )
            {
                final KeySequence keySequence = orderManagementProperties.getKeySequence();
                if ( keySequence != null )
                {
                    // This event carries an extra argument 1, unlike the event posted by put.
                    KeyMapEvent keyMapEvent = new KeyMapEvent( this, keySequence, orderManagementProperties, 1 );
                    EventRegistry.postEvent( "KeyMapEvent", keyMapEvent );
                }
            }

            return orderManagementProperties;
        } // remove
    } // OrderManagementPropertyMap class
} // OrderManagementProperties class
