package com.rentazo.fa.data.news;

import java.util.List;

/**
 * Shows the headlines of a news search: told when the search's stories change and of the
 * search's status.
 */
public interface NewNewsListener {

    void newsChanged(NewsListData newsListData);

    void newsChangedFX(List<NewsData> newsDatas);

    void setStatus(String status);
}
