package com.rentazo.fa.data.news;

/**
 * Told of each headline a news subscription receives, and when its headlines are cleared.
 */
public interface NewsHeadlineListener {

    void newHeadline(NewsListData newsListData, NewsData newsStory);

    void clearAllHeadlines(NewsListData newsListData);
}
