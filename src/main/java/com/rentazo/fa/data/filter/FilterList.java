/*
 * Holds a set of filters indexed three ways: by long name, by short name and by server ID. One
 * instance is stored in the user data under userDataKey and serves as the main list. The addFilter
 * overloads that take a name or an ID copy Filter objects from that main list, so other lists
 * share its instances. saveFilters and loadFilters keep a list as settings properties: a count,
 * the minimum count and each long name by position. Subscribe calls are passed on to the Filter
 * objects, which count them and reach the server through FilterRequester.
 */
package com.rentazo.fa.data.filter;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilterList extends com.rentazo.fa.data.SettingsData implements com.rentazo.fa.data.Subscriber, java.io.Serializable
{

    public static final String userDataKey = "FilterList"; //$NON-NLS-1$
    private static final String NUM_FILTERS_LID = "NumFil"; //$NON-NLS-1$
    private static final String FILTER_TITLE_LID = "Fil"; //$NON-NLS-1$
    private static final String MIN_NUM_FILTERS_LID = "MinNum"; //$NON-NLS-1$

    /**
     * Service type 19 is the only type reported, and serviceTypeSupported compares against the
     * same literal.
     */
    private final int[] servicesSupported = {19};
    /**
     * Keyed by long name; getFilter(String), iteration, size, equals and saveFilters all read this
     * map.
     */
    private final Map<String, Filter> filtersNames = new ConcurrentHashMap<String, Filter>();
    /**
     * Keyed by short name; contains and getFilterFromShortName read this map.
     */
    private final Map<String, Filter> shortNames = new ConcurrentHashMap<String, Filter>();
    /**
     * Keyed by server ID and filled only by setFilterID, so a filter added through
     * addFilter(Filter) cannot be found by ID in this list. Transient, so writeObject and
     * readObject handle it by hand.
     */
    private transient IntHashtable filters = new IntHashtable();
    private boolean filterListInitialized = false;

    /**
     * Set for lists built from a name, and cleared once loadFilters has run.
     */
    private boolean needToLoadFromServer = false;
    private int minNumberFilters;

    public FilterList() {
        super(5, "", true);
    }

    public FilterList(SettingsData sd) {
        this(sd.getName(), false);
        this.setProperties(sd.getProperties());
    }

    public FilterList(String name, boolean createProperties) {
        super(5, name , createProperties);
        this.needToLoadFromServer = true;
    }

    public boolean isFilterListInitialized () {
        return filterListInitialized;
    }

    public void setFilterListInitialized () {
        filterListInitialized = true;
    }    

    public Object getUserDataKey() {
        return userDataKey;
    }

    /**
     * Asks for the user's filters, then repeats the server subscribe for every filter with a
     * positive count, leaving counts unchanged, then flushes once for the whole batch.
     * serviceType is not consulted.
     */
    public void renewSubscriptions(int serviceType) {
        FilterRequester.requestFilterList(userData.getCurrentServerConnection());
        for (Filter filter : filtersNames.values()) {
            if (filter.isSubscribed()) {
                FilterRequester.subscribeFilter(filter, false, userData.getCurrentServerConnection());
            }
        }
        FilterRequester.flush(userData.getCurrentServerConnection());
    }

    public void flush () {
        FilterRequester.flush(userData.getCurrentServerConnection());
    }
    
    /**
     * Takes a long name and returns null if no filter has it; the Filter counts the call, so only
     * its first subscription reaches the server.
     */
    public Filter subscribeFilter(String filterName, boolean doFlush) {
        Filter filter = getFilter(filterName);
        
        if (filter != null) {
            filter.subscribe(doFlush);
        }
        else {
            StringOut.println("didn't find filter:" + filterName);
        }
        
        return filter;
    }

    public void unSubscribeFilter(String filterName, boolean doFlush) {
        Filter filter = getFilter(filterName);

        if ( filter != null ) {
            filter.unSubscribe(doFlush);
        }
        else {
            StringOut.println("didn't find filter:" + filterName);
        }

    }

    /**
     * Takes a long name; a name the main list does not know is skipped without any message.
     */
    public void addFilter (String inFilterName) {	
        FilterList mainList = (FilterList) userData.getSubscriber(FilterList.userDataKey);
        Filter filter = mainList.getFilter(inFilterName);
        if (filter != null) {
            addFilter(filter);
        }
    }

    public void addFilter (int inFilterID) {
        FilterList mainList = (FilterList) userData.getSubscriber(FilterList.userDataKey);
        Filter filter = mainList.getFilter(inFilterID);
        if (filter != null) {
            addFilter(filter);
        }
    }

    /**
     * An entry already stored under the same long or short name is replaced in that map only.
     */
    public void addFilter(Filter inFilter) {
        filtersNames.put(inFilter.getLongName(), inFilter);
        shortNames.put(inFilter.getName(), inFilter);
    }	

    /**
     * Builds a new filter bound to this list's user data and stores it under all three keys; this
     * is the path that also fills the ID table.
     */
    public void addFilter (int filterId, String filterName, String longFilterName) {
        Filter newFilter = new Filter(userData);
        newFilter.setName(filterName);
        newFilter.setLongName(longFilterName);
        newFilter.setID(filterId);
        filtersNames.put(longFilterName, newFilter);
        shortNames.put(filterName, newFilter);
        setFilterID(newFilter, filterId);
    }

    /**
     * Returns the long names, sorted by Util.sortStringArray; the array length is taken from the
     * size before iterating.
     */
    public String[] getFilterNames () {
        int numOfFilters = filtersNames.size();
        String[] filterNames = new String[numOfFilters];
        Iterator<String> iterator = filtersNames.keySet().iterator();
        for ( int i = 0; i < numOfFilters; ++i ) {
            String filtername = iterator.next();
            filterNames[i] = filtername;
        }

        Util.sortStringArray(filterNames, true);

        return filterNames;
    }
   
    public Filter getFilter (int inID) {
        return (Filter)filters.get(inID);
    }

    public Filter getFilter (String filterName) {
        return filtersNames.get(filterName);
    }

    public Filter getFilterFromShortName(String filterName) {
        return shortNames.get(filterName);
    }

    /**
     * Takes a long name. The short-name entry is removed only if it still maps to this same
     * filter, so another filter that reused the short name is kept.
     */
    public void removeFilter(String filterName) {
        Filter filter = filtersNames.get(filterName);
        if ( filter != null ) {
            int id = filter.getID();
            filters.remove(id);
            filtersNames.remove(filterName);
            shortNames.remove(filter.getName(), filter);
        }
    }	
	
    public void setFilterID(Filter filter, int inID) {
        if (filter != null ) {	
            filter.setID(inID);
            filters.put(inID, filter);
        }
    }

    public int size() {
        return filtersNames.size();
    }

    public Iterator<Filter> iterator() {
        return filtersNames.values().iterator();
    }

    public List<Filter> getFilters () {
        List<Filter> list = new ArrayList<Filter>();
        Collection<Filter> filters = filtersNames.values();

        if ( filters != null ) {
            list.addAll(filters);
        }

        return list;
    }

    /**
     * Clears all properties first, so no key from an earlier save survives. Example: two filters
     * give NumFil=2, MinNum, Fil0 and Fil1, in the long-name map's iteration order.
     */
    public void saveFilters(String name) {
        vproperties.clear();
        setName(name);
        int numFilters = size();
        put(NUM_FILTERS_LID, Integer.toString(numFilters));
        put(MIN_NUM_FILTERS_LID, Integer.toString(minNumberFilters));
        Iterator<Filter> iterator =  iterator();
        for ( int i = 0; i < numFilters; ++i ) {
            Filter filter = iterator.next();
            put(FILTER_TITLE_LID + i, filter.getLongName());
        }
    }

    public boolean getNeedToLoadFromServer() {
        return needToLoadFromServer;
    }

    /**
     * Uses only the size, which fits equals because equal lists always have equal sizes.
     */
    public int hashCode() {
        return size();
    }

    /**
     * Two lists are equal when they have the same size and every long name of the other list is
     * present here; since both maps are keyed by long name, equal sizes make the name sets
     * identical. Filter contents are not compared.
     */
    public boolean equals(Object inObject) {
        boolean equals = false;

        if ((inObject != null) && (inObject instanceof FilterList)) {
            FilterList inFilterList = (FilterList) inObject;
            int inSize = inFilterList.size();
            int mySize = size();

            if (mySize == inSize) {
                Iterator<Filter> iterator = inFilterList.iterator();
                equals = true;
                while (iterator.hasNext() && equals) {
                    Filter inFilter = iterator.next();
                    String inLongName = inFilter.getLongName();
                    Filter myFilter = filtersNames.get(inLongName);
                    if (myFilter == null) {
                        equals = false;
                    }
                }
            }
        }
        return equals;
    }

    public void setMinNumberFilters(int minNumberFilters) {
        this.minNumberFilters = minNumberFilters;
    }

    public int getMinNumberFilters() {
        return minNumberFilters;
    }
	
    /**
     * A missing or unparsable count loads nothing, and a missing or unparsable minimum keeps the
     * current value. Each stored long name goes through addFilter(String), so it must already
     * exist in the main list.
     */
    public void loadFilters() {
        int numFilters = 0;
        String numFiltersString = get(NUM_FILTERS_LID);

        if (numFiltersString != null) {
            try {
                numFilters = USNumberFormatUtil.parseInt(numFiltersString); 
            }
            catch (NumberFormatException e) {}
        }
        for (int i=0; i<numFilters; i++) {
            String filterLongName = get(FILTER_TITLE_LID + i);
            addFilter(filterLongName);
        }

        String minNumberFiltersString = get(MIN_NUM_FILTERS_LID);
        if (minNumberFiltersString != null) {	
            try {
                minNumberFilters = USNumberFormatUtil.parseInt(minNumberFiltersString);
            }
            catch (NumberFormatException e) {}
        }
        this.needToLoadFromServer = false;
    }

    /**
     * Matches by short name only, so a different Filter object with the same short name also
     * counts as contained.
     */
    public boolean contains( Filter filter ) {
        boolean found = false;
        
        if ( filter != null ) {
           if ( getFilterFromShortName(filter.getName()) != null ) {
                found = true;
            }
        }

        return found;
    }

    /**
     * The ID table is transient, so its size and then each key and value follow the default
     * fields; readObject reads them back in this same order.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException {
        int size = filters.size();	
        stream.defaultWriteObject();
        stream.writeInt(size);
        for ( Enumeration<?> enumeration = filters.keys(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            stream.writeObject(key);
            Object data = filters.get(key);
            stream.writeObject(data);
        }
    }

    /**
     * Filters in the ID table get the master user's data source back, because their own reference
     * is transient; entries with a null key or value are not put back into the table.
     */
    private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
        stream.defaultReadObject();
        int size = stream.readInt();

        filters = new IntHashtable(size);
        for ( int x = 0; x < size; ++x ) {
            Object key = stream.readObject();	
            if (key != null) {	
                Object data = stream.readObject();
                if (data != null) {	
                    if (data instanceof Filter) {
                        Filter filter = (Filter)data;
                        filter.setDataSource(UserData.getMasterUser());
                    }
                    filters.put(key, data);
                }
            }
        }
    }

	public boolean serviceTypeSupported(int serviceType) {
		return (serviceType == 19);
	}
    
    public int[] getServiceTypesSupported() {
        return this.servicesSupported;
    }

	public void cleanup() {
	}
    
    /**
     * Prints the short name of each filter whose subscription count is positive.
     */
    public void printSubscriptions(){
        StringOut.println("==================== START Filter Subscriptions ===========================");

        for (Filter filter : filtersNames.values()) {
            if (filter.isSubscribed()) {
                StringOut.println(filter.getName());
            }
        }

        StringOut.println("==================== STOP Filter Subscriptions ===========================");
    }
}
