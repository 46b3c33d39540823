/*
 * Keeps navigation hot-key definitions. Each NavProperties names a navigation target and may hold
 * a key sequence and a flag for opening a new window; pressing its keys posts a NavigationEvent.
 * Every instance registers itself in one shared, lazily built NavPropertyMap whose keys are
 * lowercased. That map posts a KeyMapEvent whenever an entry with a key sequence is added or
 * removed. The map is first filled from the stored settings collection of type 13, one
 * NavProperties per NavSettingsData, and saveProperties and deleteProperties keep the map and the
 * master user's stored settings in step.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.event.NavigationEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.NavBundle;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavProperties extends ExtendedProperties implements TagConstants
{
    private static Logger logger = LoggerFactory.getLogger(NavProperties.class);
    
    /**
     * Resource handler for the navigation bundle; the constructors read display names from it and
     * getClassName reads class names from it.
     */
    private final static ResourceHandler navBundle = 
           ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.NavBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.NavPropertyNode";
    private static final String EMPTY_STRING = "";

    /**
     * Shared registry of every navigation property, created on the first call to
     * getNavPropertyMap; read it through that method so it is never null.
     */
    private static  NavPropertyMap navPropertyMap;
    private String displayName = EMPTY_STRING;
    private boolean openNewWindow;

    public NavProperties()
    {
        super();
    } // NavProperties


    /**
     * Used to create NavProperties from NavSettingsData.
     * 
     * @param settingsData
     */
    public NavProperties( final NavSettingsData settingsData )
    {
        // Rebuilds an instance from its stored settings, and that constructor also registers it in
        // the shared map.
        this( settingsData.getName(), settingsData.getKeySequence(), settingsData.getOpenNewWindow() );
    }


    public NavProperties( final String displayKey, 
                          final KeySequence ks, 
                          final boolean openNewWind )
    {
        // The display name comes from the bundle key formed by appending name_key to the type key,
        // so a key of Home looks up Homename_key.
        this( displayKey, navBundle.getResourceString( displayKey + "name_key" ),
              ks, openNewWind );
    } // NavProperties


    public NavProperties( final String typeStr,
                          final String nm, 
                          final KeySequence ks,
                          final boolean openNewWind )
    {
        super();
        super.setPropertyKey( typeStr );
        this.openNewWindow = openNewWind;

        // A null name from the bundle falls back to the type key, so displayName is never null.
        displayName = ( nm == null ) ? typeStr : nm;

        setKeySequence( ks );
        // Registering under the lowercased key replaces any earlier entry with the same key in any
        // case, and if ks is non-null the map also posts a KeyMapEvent for it.
        getNavPropertyMap().put( getPropertyKey().toLowerCase(), this );
    } // NavProperties


    public static void initalizePropertiesMap( final SettingsCollection inCollection )
    {
        final Enumeration<SettingsData> enumeration = inCollection.elements();
        while ( enumeration.hasMoreElements() )
        {
            // Each element is cast to NavSettingsData, so any other type in the collection throws
            // ClassCastException.
            final NavSettingsData navSD = ( NavSettingsData )enumeration.nextElement();
            navSD.getProperties( true );  //ensure properties are populated
            // The constructor has already put the new instance in the map; the put below stores
            // the same instance under the same lowercased key, so one with a key sequence posts
            // its KeyMapEvent a second time.
            NavProperties nProps = createSingleNavProperties( navSD );
            navPropertyMap.put( nProps.getPropertyKey(), nProps );
        } // while elements
    } // initalizePropertiesMap


    private static NavProperties createSingleNavProperties( final NavSettingsData settingsData )
    {
        return new NavProperties( settingsData );
    } // createSingleNavProperties


    public static NavPropertyMap getNavPropertyMap()
    {
        if ( navPropertyMap == null )
        {
            // The field is assigned before loading, so the constructors run during loading call
            // this method and get this same map instead of starting another load.
            navPropertyMap = new NavPropertyMap();
            // Type 13 matches getSettingsDataType and the type passed by the NavSettingsData
            // constructor.
            final SettingsCollection navCollection =
                    ExtendedSettingsData.getSettingsCollection( 13 );
            // A missing or empty collection leaves the map empty, and entries are then added only
            // as instances are constructed or saved.
            if (( navCollection != null) &&
                    ( navCollection.size() > 0 ))
            {
                initalizePropertiesMap( navCollection );
            } // if the collections exists.
        }
        return navPropertyMap;
    } // getNavPropertyMap


    /**
     * Removes the passed in NavProperties object from being used by the
     * Navigation manager.
     * 
     * @param extendedProperties
     */
    public static void deleteProperties( final ExtendedProperties extendedProperties )
    {
        if ( extendedProperties != null )
        {
            final DataSource userData = UserData.getMasterUser();
            final SettingsCollection scNav =
                    userData.getSettingsCollection( 13 );
            final String navName = extendedProperties.getPropertyKey();

            // A null key skips both the map and storage, so nothing is removed.
            if ( navName != null )
            {
                // Removal from the map ignores case and posts a KeyMapEvent if the entry had a key
                // sequence, while the stored setting is looked up with the key exactly as given.
                getNavPropertyMap().remove( navName );
                NavSettingsData nsd =
                        ( NavSettingsData )scNav.get( navName );
                if ( nsd != null )
                {
                    userData.deleteSetting( nsd );
                }
            } // if given Navigation was not null.
        } // if props not null.
    } // deleteProperties


    /**
     * Returns an instance of the navigation properties with the given name.
     * 
     * @param navName
     * @return the matching properties, or null if none
     */
    public static NavProperties getNavProperties( final String navName )
    {
        // navName must not be null; any case of the same name finds the entry.
        final String nName = navName.toLowerCase();
        return getNavPropertyMap().get( nName );
    } // getNavProperties


    public static Collection<NavProperties> getNavPropertyValues()
    {
        // Returns the live view of the shared map, so later additions and removals show in it.
        return getNavPropertyMap().values();
    }


    public static Set<String> getNavPropertyKeys()
    {
        return getNavPropertyMap().keySet();
    }


    public static String getClassName( final String displayStr )
    {
        // Builds the bundle key by appending class_key, as the constructor does with name_key.
        return navBundle.getString(displayStr + "class_key");
    }


    public void setOpenNewWindow( final boolean value )
    {
        openNewWindow = value;
    }


    public boolean getOpenNewWindow()
    {
        return openNewWindow;
    }


    /**
     * this is the method that is run when the hot keys is pressed
     * 
     * @param e
     *            the KeyEvent that triggered the action
     */
    @Override
    public void doHotKeyAction( final KeyEvent e )
    {
        StringOut.println( "<<QA>> Key [" + KeyEvent.getKeyText( e.getKeyCode() ) +
                "] Pressed" );

        logger.debug("<-->Nav HotKey " + e.toString() + " called from window " +
                e.getSource().getClass().getName() + "<-->");

        // Listeners receive this instance, its property key and the new-window flag, and the
        // navigation itself is carried out by whoever handles NavigationEvent.
        final NavigationEvent actionEvent = new NavigationEvent( this, 
                                                                 getPropertyKey(), 
                                                                 openNewWindow );
        EventRegistry.postEvent( "NavigationEvent", actionEvent );
    } // doHotKeyAction


    @Override
    public String getTypeDescription()
    {
        return NavBundle.PROPERTY_TYPE;
    } // getTypeDescription


    @Override
    public int getSettingsDataType()
    {
        // Settings type code shared with NavSettingsData and with the collection lookups in this
        // class.
        return 13;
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
        final SettingsCollection scNav =
                userData.getSettingsCollection( 13 );
        final String navName = getPropertyKey();
        final KeySequence kSequence = getKeySequence();      

        NavSettingsData nsd = ( NavSettingsData )scNav.get( navName );
        // The key sequence decides between saving and deleting. With one, the setting is created
        // if absent, then registered and persisted; without one, the map entry and any stored
        // setting are both removed.
        if ( kSequence != null )
        {
            if ( nsd == null )
            {
                nsd = new NavSettingsData( navName, true );
            }
            
            // Registering again posts a KeyMapEvent for the current key sequence before the stored
            // settings are updated and saved.
            getNavPropertyMap().put( navName, this );
            nsd.updateProperties( this );
            userData.saveSetting( nsd );
        }
        else
        {
            // delete the Navigation since has no KeySequence..
            getNavPropertyMap().remove( navName );
            if ( nsd != null )
            {
                userData.deleteSetting( nsd );
            }
        }
        // Every path returns true.
        return true;
    } // saveProperties
    
    /**
     * HashMap whose containsKey, get, put and remove lowercase the key first, so Home and HOME
     * share the key home. put and remove also post KeyMapEvents to keep the hot-key mapping in
     * step.
     */
    public static class NavPropertyMap extends HashMap<String, NavProperties> 
    {
        @Override
        public boolean containsKey( final Object key )
        {
            // The key is cast to String, so a non-String key throws ClassCastException and a null
            // key throws NullPointerException.
            final String lKey = (( String )key).toLowerCase();
            return super.containsKey( lKey );
        } // containsKey


        @Override
        public NavProperties get( final Object key )
        {
            final String lKey = (( String )key).toLowerCase();
            return super.get( lKey );
        } // get


        @Override
        public NavProperties put( final String key, 
                                  final NavProperties navProperties )
        {
            final String lKey = key.toLowerCase();
            // An entry without a key sequence is stored with no KeyMapEvent.
            final KeySequence keySequence = navProperties.getKeySequence();
            if ( keySequence != null )
            {
                final KeyMapEvent keyMapEvent = new KeyMapEvent( this, keySequence, 
                                                                 navProperties );
                
                EventRegistry.postEvent( "KeyMapEvent", keyMapEvent );                
            }
            
            // Returns the entry previously held under the lowercased key, or null.
            return super.put( lKey, navProperties );
        }


        @Override
        public NavProperties remove( final Object key )
        {
            final String lKey = (( String )key).toLowerCase();
            // Only an entry that was present and has a key sequence triggers an event.
            final NavProperties navProperties = super.remove( lKey );
            if ( navProperties != null )
            {
                final KeySequence keySequence = navProperties.getKeySequence();
                if ( keySequence != null )
                {
                    // This event carries an extra argument 1, unlike the event posted by put.
                    final KeyMapEvent keyMapEvent = new KeyMapEvent( this, keySequence, 
                                                                     navProperties, 
                                                                     1 );
                    EventRegistry.postEvent( "KeyMapEvent", keyMapEvent );                    
                }                
            }
            
            return navProperties;
        }
    }
} // class NavProperties
