package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Does the generic stuff that's common across all of the order related studies, things like converting
 * message times into a GregorianCalendar object, pre-filtering the orders, etc.
 */

public abstract class OrderStudyAction extends StudyAction {

    final protected static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy kk:mm:ss:SSSS zzz");

    OEMessage[] reorderedMessages;

    /**
     * All order-time comparisons in these studies go through New York time.
     */
    protected GregorianCalendar getCal(OEMessage message) {
        OEFieldDateTime dateTime =  message.getDateTime();
        return dateTime.getCalendar(TimeZone.getTimeZone("America/New_York"));
    }

    /**
     * Returns, in input order, the fills carrying field 25 whose time is before the first bar of
     * the chart.
     */
    protected List<OEMessage> getOrderMessagesBeforeVisibleRegion(BarCollection barList, List<OEMessage> messages) {
        // get the orders that are outside the visible range of the chart first
        List<OEMessage> preMessages = new ArrayList();

        for (OEMessage mess : messages) {
            OEFieldAction action = (OEFieldAction) mess.findField(25);

            if ((action != null) && (ChartOrderWrapper.isAFill(mess))) {
                final int boundsLocation = barList.compareTimeInBounds(getCal(mess));

                if (boundsLocation < 0) {
                    preMessages.add(mess);
                }
            }
        }
        return preMessages;
    }

    /**
     * Gets an array of lists of OrderMessages, with each list containing the orders that
     * should be rendered to a particular tick of the barList. Messages before and after
     * the visible range are ignored.
     *
     * @param barList  - the tick Collection
     * @param messages - the messages to reorder
     * @return - an array of lists of messages
     */
    protected List<OEMessage>[] getReorderedOEMessageList(BarCollection barList, List<OEMessage> messages) {
        // By default fills before and after the visible range are dropped.
        return getReorderedOEMessageList(barList, messages, false, false);
    }

    /**
     * Holds only the most recent grouping for this instance.
     */
    private ReorderedOEMessageListCache cachedList = null;
    private List<OEMessage> cachedMessages = null;
    private boolean cachedIncludePre;
    private boolean cachedIncludePost;
    /**
     * The key is the hash of the collection and of its last filled bar; the messages and both
     * include flags are checked alongside it in getReorderedOEMessageList.
     */
    class ReorderedOEMessageListCache {
        private int id;
        private int lastId;
        private List<OEMessage>[] cache;

        public ReorderedOEMessageListCache(BarCollection barList, List<OEMessage>[] messages ) {
            // Use hashCode() of barList. Key off of the barlist id and its LAST id. 
            // If either of these change we know to remove the cache.
            id = barList.hashCode(); 
            BarData lastBar = barList.getLastFilledBar();
            if(lastBar!=null){
            	lastId = lastBar.hashCode();
            }
            
            cache = messages;
        }

        public boolean isMatch(BarCollection barList) {
            // Use hashCode() of barList. Key off of the barlist id and its LAST id. If either of these change we know to remove the cache.
            int barId = barList.hashCode();
            // With no filled bar, matching uses -1 while the constructor leaves lastId at 0, so
            // such an entry does not match then.
            int barLastId = -1;
            BarData lastBar = barList.getLastFilledBar();
            if(lastBar!=null){
            	barLastId= lastBar.hashCode();
            }
            return ( (id == barId) && (lastId==barLastId) );
        }

        public List<OEMessage>[] getCachedMessageList(){
            return cache;
        }
    }

    protected List<OEMessage>[] getReorderedOEMessageList(BarCollection barList, List<OEMessage> messages, boolean includePreMessages, boolean includePostMessages) {

        // A hit returns the same array instance, so changes a caller makes to its lists show in
        // later calls.
        if (cachedList != null && cachedList.isMatch(barList) && (cachedList.getCachedMessageList() != null)
                && messages.equals(cachedMessages) && includePreMessages == cachedIncludePre
                && includePostMessages == cachedIncludePost) {
            return cachedList.getCachedMessageList();
        }

        // One slot per bar, null where no message was grouped.
        List<OEMessage>[] messageProfile = (ArrayList<OEMessage>[]) Array.newInstance(ArrayList.class, barList.size());
        // Ticks already claimed by a matched fill get 1, so two fills with the same price and size
        // land on different ticks.
        int[] outputValues = new int[barList.size()];

        for (OEMessage mess : messages) {
            final OEFieldAction action = (OEFieldAction) mess.findField(25);


            if ((action != null) && (ChartOrderWrapper.isAFill(mess))) {
                boolean doProcess = true;
                int boundsLocation = barList.compareTimeInBounds(getCal(mess));

                if (boundsLocation < 0) {
                    doProcess = includePreMessages;
                } else if (boundsLocation > 0) {
                    doProcess = includePostMessages;
                }

                if (doProcess) {
                    // A fill that matches no unclaimed tick falls back to the last tick at or
                    // before its time; that tick is not claimed, so several fills may share it.
                    int tick = findNearestMatchingTick(barList, mess, outputValues);
                    if (tick >=0) {
                        if (messageProfile[tick] == null) {
                            messageProfile[tick] = new ArrayList();
                        }
                        messageProfile[tick].add(mess);
                        outputValues[tick] = 1;
                    } else {
                        tick = findNearestTick(barList, getCal(mess));
                        if (tick >= 0) {
                            if (messageProfile[tick] == null) {
                                messageProfile[tick] = new ArrayList();
                            }
                            messageProfile[tick].add(mess);
                        }else{
                            // Fills earlier than the first bar end up in slot 0.
                            if (messageProfile[0] == null) {
                                messageProfile[0] = new ArrayList();
                            }
                            messageProfile[0].add(mess);

                        }
                    }
                }
            }
        }
        cachedList = new ReorderedOEMessageListCache(barList, messageProfile);
        cachedMessages = new ArrayList<OEMessage>(messages);
        cachedIncludePre = includePreMessages;
        cachedIncludePost = includePostMessages;
        return messageProfile;
    }

    protected void printList(List<OEMessage>[] profile) {
        int index = 0;
        for (List<OEMessage> list : profile) {
            if (list != null) {
                System.out.println("Idx: " + index + " entries: " + list.size());
            }
            index++;
        }
    }

    /**
     * Find the first unmarked tick whose price and size match the message, preferring an exact
     * time match and otherwise a later tick. returns -1 if one can't be found.
     *
     * @param barList        - the range of ticks
     * @param message        - the message to match
     * @param prevMarkedList - parallel list of ticks that were previously marked and know to match
     * @return - the index
     */
    private int findNearestMatchingTick(BarCollection barList, OEMessage message, int[] prevMarkedList) {
        // Assumes the message carries values for fields 62 and 36.
        GregorianCalendar orderTime = getCal(message);
        OEFieldDouble priceField = message.getDouble(62);
        double price = priceField.getDataAsDouble();
        int shares = message.getLong(36).getInteger();

        int tick = -1;

        for (int i = 0; i < barList.size(); i++) {
            if (prevMarkedList[i] <= 0) {
                BarData bar = barList.getBarAt(i);
                // Only bars with tick type 1 can match.
                if ( (bar!=null) && (bar.getTickType() == 1) ) {
                    long barVolume = bar.getVolume();
                    double barPrice = bar.getOpenDouble();
                    GregorianCalendar cal = bar.getTime();
                    if (cal != null) {
                        int compare = cal.compareTo(orderTime);

                        // Time must match to the millisecond and price must equal the bar open
                        // exactly as doubles.
                        if ((compare == 0) && (barVolume == shares) && (barPrice == price)) {
                            tick = i;
                            break;
                        }
                    }
                }
            }
        }

        // now fall back to a match that isn't as great (e.g. time isn't exact). First come first served
        if (tick == -1) {
            for (int i = 0; i < barList.size(); i++) {
                if (prevMarkedList[i] <= 0) {
                    BarData bar = barList.getBarAt(i);
                    if ( (bar!=null) && (bar.getTickType() == 1) ) {
                        long barVolume = bar.getVolume();
                        double barPrice = bar.getOpenDouble();
                        GregorianCalendar cal = bar.getTime();
                        if (cal != null) {
                            int compare = cal.compareTo(orderTime);

                            // The fallback takes the lowest-index later tick with equal size and
                            // price, not the one nearest in time.
                            if ((compare > 0) && (barVolume == shares) && (barPrice == price)) {
                                tick = i;
                                break;
                            }

                        }
                    }
                }
            }
        }
        return tick;
    }

    /**
     * Find the index of the last tick at or before the order time; -1 if the first bar is
     * already later than the order time.
     */
    private int findNearestTick(BarCollection barList, GregorianCalendar orderTime) {
        // Bars of another tick type or without a time are skipped; -1 comes back only when bar 0
        // itself is later than the order, so with bar 0 skipped and bar 1 later the result is 0.
        int tick = 0;

        for (int i = 0; i < barList.size(); i++) {
            BarData bar = barList.getBarAt(i);
            if ( (bar!=null) && (bar.getTickType() == 1) ) {
                GregorianCalendar barTime = bar.getTime();
                if (barTime != null) {
                    int compare = barTime.compareTo(orderTime);
                    if (compare > 0) {
                        if (i==0) {
                            tick=-1;
                        }
                        break;
                    }else{
                        tick = i;
                    }
                }
            }
        }
        return tick;
    }

    /**
     * Values of zero or below take the last positive value; leading ones stay 0. Example:
     * 0,5,0,-2,7,0 becomes 0,5,5,5,7,7.
     */
    protected void fillInEmptyBarsWithPreviousValue(BarCollection barList, long[] outputValues){
        long prevVal = 0;
        for(int idx=0; idx<outputValues.length; idx++){
            long val = outputValues[idx];
            if (val <=0 ){
                outputValues[idx] = prevVal;
            }else{
                prevVal = val;
            }
        }
    }

    /**
     * Compares two instants in New York time to the minute, after rounding any partial minute up,
     * and returns -1, 0 or 1; 10:00:30 and 10:01:00 compare equal, while milliseconds alone do not
     * round up.
     */
    protected int compareHourlyDate(GregorianCalendar firstCal, GregorianCalendar secondCal){
        GregorianCalendar timeA = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        GregorianCalendar timeB = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));;
        timeA.setTimeInMillis(firstCal.getTimeInMillis());
        timeB.setTimeInMillis(secondCal.getTimeInMillis());

        int compare = 1;
        int timeADayOfYear = timeA.get(Calendar.DAY_OF_YEAR);
        int timeAHour      = timeA.get(Calendar.HOUR_OF_DAY);
        int timeAMinute    = timeA.get(Calendar.MINUTE);
        int timeASecond    = timeA.get(Calendar.SECOND);

        // round partial minutes up to the next minute
        if(timeASecond>0){
            timeA.add(Calendar.MINUTE,1);
            timeA.set(Calendar.SECOND,0);
            timeADayOfYear = timeA.get(Calendar.DAY_OF_YEAR);
            timeAHour      = timeA.get(Calendar.HOUR_OF_DAY);
            timeAMinute    = timeA.get(Calendar.MINUTE);
            timeASecond    = timeA.get(Calendar.SECOND);
        }

        int timeBDayOfYear = timeB.get(Calendar.DAY_OF_YEAR);
        int timeBHour      = timeB.get(Calendar.HOUR_OF_DAY);
        int timeBMinute    = timeB.get(Calendar.MINUTE);
        int timeBSecond    = timeB.get(Calendar.SECOND);

        if(timeBSecond>0){
            timeB.add(Calendar.MINUTE,1);
            timeB.set(Calendar.SECOND,0);
            timeBDayOfYear = timeB.get(Calendar.DAY_OF_YEAR);
            timeBHour      = timeB.get(Calendar.HOUR_OF_DAY);
            timeBMinute    = timeB.get(Calendar.MINUTE);
            timeBSecond    = timeB.get(Calendar.SECOND);
        }

        // Year is compared first, then day of year.
        int timeAYear = timeA.get(Calendar.YEAR);
        int timeBYear = timeB.get(Calendar.YEAR);
        if(timeAYear != timeBYear){
            compare = (timeAYear < timeBYear) ? -1 : 1;
        }else if(timeADayOfYear==timeBDayOfYear){
            if(timeAHour == timeBHour){
                if(timeAMinute == timeBMinute){
                    compare = 0;
                }else if(timeAMinute < timeBMinute){
                    compare = -1;
                }
            }else if(timeAHour < timeBHour){
                compare = -1;
            }
        }else if(timeADayOfYear < timeBDayOfYear){
            compare = -1;
        }
        return compare;
    }

}
