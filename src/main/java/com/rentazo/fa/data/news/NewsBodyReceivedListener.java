package com.rentazo.fa.data.news;

/**
 * Told when the body of a story it asked for has arrived.
 */
public interface NewsBodyReceivedListener {

    void newsBodyReceived(NewsData newsData);
}
