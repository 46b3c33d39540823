/*
 * Connects news subscriptions to the ticker. subscribeNews registers NewsListData requests with
 * the master user's NewsListCollectionData, all under one inner headline listener, and records
 * them. Each new headline or clear of headlines goes to newsChanged, which later wraps the first
 * story in a NewsCarrier and hands it to the DataCarrierListener. unsubscribeNews removes every
 * recorded request under the same headline listener and empties the list.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewNewsListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrierListener;
import com.rentazo.fa.view.scrollticker.datacarriers.NewsCarrier;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickerNewsListener implements NewNewsListener {
  Logger log = LoggerFactory.getLogger("TickerNews");
  /**
   * Forwards both new headlines and clears to newsChanged; after a clear, when the story count is
   * 0, nothing is rendered.
   */
  class TickerNewsHeadlineListener implements NewsHeadlineListener {
    public TickerNewsHeadlineListener() {
    }
    public void newHeadline(NewsListData newsListData, NewsData newsStory){

      newsChanged(newsListData);
    }
    public void clearAllHeadlines(NewsListData newsListData){

      newsChanged(newsListData);
    }
  }
  
  public TickerNewsListener(DataCarrierListener listener){
    setDataCarrierListener(listener);
    setNewsHeadlineListener(new TickerNewsHeadlineListener());
  }
  private void setDataCarrierListener(DataCarrierListener listener){
    dataCarrierListener = listener;
  }
  private void addNewsListData(NewsListData nld){
    newsListDataList.add(nld);
  }
  private void setNewsListCollectionData(NewsListCollectionData nlcd){
    newsListCollectionData = nlcd;
  }
  private void setNewsHeadlineListener(TickerNewsHeadlineListener headlineListener){
    newsHeadlineListener = headlineListener;
  }
  private DataCarrierListener getDataCarrierListener(){
    return dataCarrierListener;
  }
  private ArrayList<NewsListData> getNewsListData(){
    return newsListDataList;
  }
  private NewsListCollectionData getNewsListCollectionData(){
    return newsListCollectionData;
  }
  private TickerNewsHeadlineListener getNewsHeadlineListener(){
    return newsHeadlineListener;
  }
  public boolean isSubscribed(){
    return subscribed;
  }
  
  /**
   * Fetches the collection lazily from the master user. Because subscribeList and charCount are
   * reset after every symbol, each accepted symbol gets its own request limited to one headline. A
   * symbol is skipped if its raw length is 50 or more or its simplified SymbologyInfo form is 50
   * characters or more. Calling again without unsubscribing adds further requests to the recorded
   * list.
   */
  public void subscribeNews(List<String> symbolList){    
    if (getNewsListCollectionData()==null)
      setNewsListCollectionData((NewsListCollectionData)UserData.getMasterUser().getSubscriber("NewsListCollectionData"));

    ArrayList<String> subscribeList = new ArrayList<String>();
    int charCount = 0;
    for (String symbol : symbolList){
      if (symbol.length() >=50) {
        continue;
      }         
      SymbologyInfo  inputSymbol = new SymbologyInfo(symbol);
      String simpleSymbolString = inputSymbol.toString();
      charCount += simpleSymbolString.length();
      if (charCount< 50) {
        subscribeList.add(simpleSymbolString);
      }
      if (subscribeList.size() > 0) {
        NewsListData newsListData = new NewsListData();
        newsListData.setSymbolStrings(subscribeList.toArray(new String[subscribeList.size()]));
        newsListData.setMaxNumberHeadlines(1);
        getNewsListCollectionData().subscribeNews(newsListData, getNewsHeadlineListener());      
        addNewsListData(newsListData);
        charCount = 0;
        subscribeList.clear();
      }else{
        charCount = 0;
      }
    }
   // An empty input list still subscribes one request with no symbols, which is recorded like the
   // others.
   if (symbolList.size()==0){
      NewsListData newsListData = new NewsListData();
      newsListData.setSymbolStrings(new String[0]);
      newsListData.setMaxNumberHeadlines(1);
      if (getNewsListCollectionData()==null) 
        setNewsListCollectionData((NewsListCollectionData)UserData.getMasterUser().getSubscriber("NewsListCollectionData"));    
      getNewsListCollectionData().subscribeNews(newsListData, getNewsHeadlineListener());
      addNewsListData(newsListData);
    }
    subscribed = true;

  }  
  /**
   * If subscribeNews was never called the list is empty, so the collection is not touched;
   * subscribed ends false in every case.
   */
  public void unsubscribeNews(){
        ArrayList<NewsListData> oldNewsList = getNewsListData();
   if (oldNewsList!=null){
      for(NewsListData oldNews:oldNewsList){
       
        getNewsListCollectionData().unSubscribeNews(oldNews, getNewsHeadlineListener());
        oldNews=null;
      }
       oldNewsList.clear();
   }    
    subscribed = false;
  }

  /**
   * Runs on InvokeLater; only the story at index 0 is shown, and nothing happens when the request
   * holds no stories. The carrier takes its graphics config, font and colour scheme from the
   * listener at that moment.
   */
  public void newsChanged(final NewsListData newsData) {
    new InvokeLater(){
      public void run(){        
        DataCarrierListener listener = getDataCarrierListener();
        int numItems = newsData.numOfStories();
        if (numItems>0){
          listener.dataRendered(new NewsCarrier(listener.getCarrierGraphicsConfig(), newsData.getStoryAt(0),listener.getCarrierFont(), listener.getCarrierColorScheme()));
        }
      }
    }.invoke();      
  }
  
  private TickerNewsHeadlineListener newsHeadlineListener;
  private DataCarrierListener dataCarrierListener;
  private NewsListCollectionData newsListCollectionData;
  private boolean subscribed = false;
  private ArrayList<NewsListData> newsListDataList = new ArrayList<NewsListData>();
  public void newsChangedFX(List<NewsData> newsData) {
  }
  public void setStatus(String status) {
  }
  
}
