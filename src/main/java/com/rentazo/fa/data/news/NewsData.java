package com.rentazo.fa.data.news;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.NCalendar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One news story: its headline, source, symbols, categories and time as the news server sends
 * them (the extended server sends the headline, symbols and categories in pieces, after their
 * sizes), and its body once it has been asked for.
 */
public class NewsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String EMPTY_STRING = "";

    private final int storyID;
    private long storyDateMillis;
    private int storySize;
    private String source = EMPTY_STRING;
    private String headline = EMPTY_STRING;
    private int headlineSize;
    private String storySymbols = EMPTY_STRING;
    private int symbolsSize;
    private String storyCategories = EMPTY_STRING;
    private int categorySize;
    private int exchangeId;
    private int serverSubscribeID;
    private int refreshRequestID;
    /** null until the body has arrived */
    private String storyBody;

    private transient List<NewsBodyReceivedListener> bodyListeners;

    public NewsData(int storyID) {
        this.storyID = storyID;
    }

    public int getStoryID() {
        return storyID;
    }

    /**
     * @param storyDateMillis the time of the story, in milliseconds
     */
    public void setStoryDateString(long storyDateMillis) {
        this.storyDateMillis = storyDateMillis;
    }

    public long getStoryDateMillis() {
        return storyDateMillis;
    }

    /**
     * @return the time of the story; a story of another day also shows its date
     */
    public String getStoryDateString() {
        final GregorianCalendar calendar = new NCalendar();
        calendar.setTimeInMillis(storyDateMillis);
        final SimpleDateFormat format = new SimpleDateFormat(NewsListData.isToday(calendar) ? "HH:mm:ss" : "MM/dd/yy HH:mm:ss");
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public int getStorySize() {
        return storySize;
    }

    public void setStorySize(int storySize) {
        this.storySize = storySize;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source == null ? EMPTY_STRING : source.trim();
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline == null ? EMPTY_STRING : headline;
    }

    /**
     * @return the length the whole headline will have
     */
    public int getHeadlineSize() {
        return headlineSize;
    }

    public void setHeadlineSize(int headlineSize) {
        this.headlineSize = headlineSize;
    }

    public String getStorySymbols() {
        return storySymbols;
    }

    public void setStorySymbols(String storySymbols) {
        this.storySymbols = storySymbols == null ? EMPTY_STRING : storySymbols;
    }

    public int getSymbolsSize() {
        return symbolsSize;
    }

    public void setSymbolsSize(int symbolsSize) {
        this.symbolsSize = symbolsSize;
    }

    public String getStoryCategories() {
        return storyCategories;
    }

    public void setStoryCategories(String storyCategories) {
        this.storyCategories = storyCategories == null ? EMPTY_STRING : storyCategories;
    }

    public int getCategorySize() {
        return categorySize;
    }

    public void setCategorySize(int categorySize) {
        this.categorySize = categorySize;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    /**
     * @return the server's id of the subscription that sent the story; 0 for a story sent in
     *         reply to a request for past stories
     */
    public int getServerSubscribeID() {
        return serverSubscribeID;
    }

    public void setServerSubscribeID(int serverSubscribeID) {
        this.serverSubscribeID = serverSubscribeID;
    }

    /**
     * @return the request for past stories this story answers, 0 for a live story
     */
    public int getRefreshRequestID() {
        return refreshRequestID;
    }

    public void setRefreshRequestID(int refreshRequestID) {
        this.refreshRequestID = refreshRequestID;
    }

    /**
     * @return the body, null until it has arrived
     */
    public String getStoryBody() {
        return storyBody;
    }

    /**
     * Keeps the body and tells those waiting for it.
     */
    public void setStoryBody(String storyBody) {
        this.storyBody = storyBody;
        final List<NewsBodyReceivedListener> listeners = bodyListeners;
        if (listeners != null) {
            for (NewsBodyReceivedListener listener : listeners) {
                listener.newsBodyReceived(this);
            }
        }
    }

    /**
     * Asks the news server for the body; the listener hears when it arrives, at once when it is
     * already here.
     */
    public void requestNewsBody(NewsBodyReceivedListener listener) {
        if (storyBody != null) {
            listener.newsBodyReceived(this);
            return;
        }
        synchronized (this) {
            if (bodyListeners == null) {
                bodyListeners = new CopyOnWriteArrayList<NewsBodyReceivedListener>();
            }
        }
        if (!bodyListeners.contains(listener)) {
            bodyListeners.add(listener);
        }
        final DataSource master = UserData.getMasterUser();
        if (master != null) {
            NewsRequester.subscribeNewsStory(this, true, master.getCurrentServerConnection());
        }
    }

    public void removeNewsBodyReceivedListener(NewsBodyReceivedListener listener) {
        final List<NewsBodyReceivedListener> listeners = bodyListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public String toString() {
        return getStoryDateString() + " " + source + " " + headline;
    }
}
