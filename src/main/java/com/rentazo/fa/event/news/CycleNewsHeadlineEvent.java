package com.rentazo.fa.event.news;

import com.rentazo.fa.data.news.NewsData;

import java.util.EventObject;

/**
 * A news headline was picked (posted as "CycleHeadline"), so the news views show its story.
 */
public class CycleNewsHeadlineEvent extends EventObject
{

    private final NewsData newsData;

    public CycleNewsHeadlineEvent(Object source, NewsData newsData)
    {
        super(source);
        this.newsData = newsData;
    }

    public NewsData getNewsData()
    {
        return newsData;
    }
}
