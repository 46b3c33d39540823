package com.rentazo.fa.data.news;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The news subscriptions of one user. Each news search or ticker subscribes a
 * {@link NewsListData} (its sources, symbols and time range); the stories {@link NewsReader}
 * receives are offered to every subscribed list, which keeps those meant for it and tells its
 * headline listeners. Stories are also kept by id, for the extended server's headline pieces and
 * for story bodies.
 */
public class NewsListCollectionData implements Subscriber {

    public static final String userDataKey = "NewsListCollectionData";

    /** the news service */
    private static final int[] SERVICE_TYPES = { 13 };

    private transient DataSource userData;

    /** the lists subscribed, whether or not the server has acknowledged them yet */
    private final List<NewsListData> newsLists = new CopyOnWriteArrayList<NewsListData>();
    /** the lists the server has given a news request id */
    private final List<NewsListData> subscribedLists = new CopyOnWriteArrayList<NewsListData>();
    private final Map<Integer, NewsData> stories = new ConcurrentHashMap<Integer, NewsData>();

    public NewsListCollectionData() {
    }

    private NServerConnection getConnection() {
        return userData == null ? null : userData.getCurrentServerConnection();
    }

    /**
     * Subscribes a list, on the extended news server unless the list is of the older kind (1403).
     *
     * @param listener told of the list's headlines; may be null
     */
    public void subscribeNews(NewsListData newsListData, NewsHeadlineListener listener) {
        if (listener != null) {
            newsListData.addNewsHeadlineListener(listener);
        }
        if (!newsLists.contains(newsListData)) {
            newsLists.add(newsListData);
        }
        newsListData.setDoUnsubscribe(false);
        sendSubscribe(newsListData);
    }

    private void sendSubscribe(NewsListData newsListData) {
        if (newsListData.getNewsType() == 1403) {
            NewsRequester.subscribeNews(newsListData, true, getConnection());
        } else {
            NewsRequester.subscribeExtNews(newsListData, true, getConnection());
        }
    }

    /**
     * Ends a list's subscription; a list the server hasn't acknowledged yet is ended when it is.
     */
    public void unSubscribeNews(NewsListData newsListData, NewsHeadlineListener listener) {
        if (listener != null) {
            newsListData.removeNewsHeadlineListener(listener);
        }
        newsLists.remove(newsListData);
        subscribedLists.remove(newsListData);
        NewsRequester.unSubscribeNews(newsListData, true, getConnection());
    }

    /**
     * Ends a list's subscription on the extended news server, which turned out not to be there.
     */
    public void unSubscribeServerNotFound(NewsListData newsListData) {
        subscribedLists.remove(newsListData);
        NewsRequester.unSubscribeExtServerNotFound(newsListData, true, getConnection());
    }

    /**
     * Keeps a list the server has acknowledged with its news request id.
     */
    public void addNewsSubscriptionRequest(NewsListData newsListData) {
        if (!subscribedLists.contains(newsListData)) {
            subscribedLists.add(newsListData);
        }
    }

    /**
     * @return the list subscribed with this request, or null
     */
    public NewsListData findAddRequestIDNewsList(int requestID) {
        for (NewsListData newsListData : newsLists) {
            if (newsListData.getAddRequestID() == requestID) {
                return newsListData;
            }
        }
        return null;
    }

    /**
     * @return the list whose past stories were asked for with this request, or null
     */
    public NewsListData findGetRequestIDNewsList(int requestID) {
        for (NewsListData newsListData : newsLists) {
            if (newsListData.getGetRequestID() == requestID) {
                return newsListData;
            }
        }
        return null;
    }

    /**
     * Offers a whole story to every list.
     */
    public void addNews(NewsData newsData) {
        stories.put(Integer.valueOf(newsData.getStoryID()), newsData);
        for (NewsListData newsListData : newsLists) {
            newsListData.addNews(newsData);
        }
    }

    /**
     * Keeps a story of the extended server whose headline is still to come.
     */
    public void addExtNews(NewsData newsData) {
        stories.put(Integer.valueOf(newsData.getStoryID()), newsData);
    }

    /**
     * Offers a story to every list once its headline is whole.
     */
    public void newsHeadlineAdded(NewsData newsData) {
        for (NewsListData newsListData : newsLists) {
            newsListData.addExtNews(newsData);
        }
    }

    /**
     * @return the story of this id, or null
     */
    public NewsData getNews(int storyID) {
        return stories.get(Integer.valueOf(storyID));
    }

    /**
     * Gives a story its body, wherever the story is held.
     */
    public void addStoryBody(int storyID, String storyBody) {
        final NewsData newsData = stories.get(Integer.valueOf(storyID));
        for (NewsListData newsListData : newsLists) {
            newsListData.addStoryBody(storyID, storyBody);
        }
        if (newsData != null && newsData.getStoryBody() == null) {
            newsData.setStoryBody(storyBody);
        }
    }

    /**
     * Subscribes every list again after a reconnect; the server gives them new request ids.
     */
    @Override
    public void renewSubscriptions(int serviceType) {
        subscribedLists.clear();
        for (NewsListData newsListData : new ArrayList<NewsListData>(newsLists)) {
            newsListData.setNewsRequestID(0);
            sendSubscribe(newsListData);
        }
    }

    @Override
    public void cleanup() {
        for (NewsListData newsListData : new ArrayList<NewsListData>(newsLists)) {
            unSubscribeNews(newsListData, null);
        }
        stories.clear();
    }

    @Override
    public Object getUserDataKey() {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        return serviceType == 13;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICE_TYPES;
    }
}
