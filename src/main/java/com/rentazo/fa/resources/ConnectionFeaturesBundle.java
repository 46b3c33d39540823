/*
 * Registers the data classes used to retrieve data: an indexed list of general subscribers, an
 * indexed list of symbol-based subscribers, and one reader class per named reader key. Each
 * indexed list pairs a count entry with entries keyed by a prefix plus an index, so the keys
 * subscriber0 through subscriber14 can be formed from the prefix and the count. Values are Class
 * objects, not instances; nothing here creates a subscriber or reader. The public key constants
 * let other code look up the same entries without repeating the strings.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.data.CustomerFieldPortfolio;
import com.rentazo.fa.data.CustomerFieldReader;
import com.rentazo.fa.data.FieldServerReader;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.QuoteReader;
import com.rentazo.fa.data.auth.AuthReader;
import com.rentazo.fa.data.auth.AuthSubscriber;
import com.rentazo.fa.data.blockprint.BlockPrintReader;
import com.rentazo.fa.data.blockprint.BlockPrintRequester;
import com.rentazo.fa.data.chart.HistoryReader;
import com.rentazo.fa.data.chart.historycollection.HistoryCollectionImpl;
import com.rentazo.fa.data.eci.EconomicIndicatorCollection;
import com.rentazo.fa.data.eci.EconomicIndicatorReader;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.filter.NFilterReader;
import com.rentazo.fa.data.lme.LMEActiveReader;
import com.rentazo.fa.data.lme.LMEActiveSubscriber;
import com.rentazo.fa.data.mlsyield.MLSYieldReader;
import com.rentazo.fa.data.mlsyield.MLSYieldSubscriber;
import com.rentazo.fa.data.mm.MMReader;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsReader;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.oe.OEReader;
import com.rentazo.fa.data.orderimbalance.OrderImbalanceSubscriber;
import com.rentazo.fa.data.reversefilter.NReverseFilterReader;
import com.rentazo.fa.data.reversefilter.ReverseFilterRequester;
import com.rentazo.fa.data.router.RouterReader;
import com.rentazo.fa.data.router.RouterSubscriber;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Bundle holding the subscriber and reader classes used to retrieve data
 *
 */
public class ConnectionFeaturesBundle extends ClassResourceBundle {
  // Subscriber keys
  public static final String numOfSymbolSubscribers = "numOfSymbolSubscribers";
  /**
   * Prefix for symbol-based subscriber keys; symbolSubscriberString + 0 yields symbolSubscriber0.
   */
  public static final String symbolSubscriberString = "symbolSubscriber";
  /**
   * Key for the count of general subscriber entries; loadObjects stores 15 under it.
   */
  public static final String numOfSubscribers = "numOfSubscribers";
  /**
   * Prefix for general subscriber keys; concatenating an int index gives subscriber0, subscriber1
   * and so on.
   */
  public static final String subscriberString = "subscriber";

  // Reader keys
  public static final String ocReaderString = "ocReader";
  public static final String quoteReaderString = "quoteReader";
  public static final String newsReaderString = "newsReader";
  public static final String filterReaderString = "filterReader";
  public static final String reverseFilterReaderString = "reverseFilterReader";
  public static final String historyReaderString = "historyReader";
  public static final String mmReaderString = "mmReader";
  public static final String oeReaderString = "oeReader";
  public static final String customerFieldReader = "customerFieldReader";
  public static final String economicIndicatorReader = "economicIndicatorReader";
  public static final String fieldServerReaderString = "fieldServerReader";
  public static final String blockPrintReaderString = "blockPrintReader";
  public static final String authReaderString = "authReader";
  public static final String routerReaderString = "routerReader";
  public static final String lmeActiveReaderString = "lmeActiveReader";
  public static final String mlsYieldSymbolReaderString = "mlsYieldSymbolReader";
  /**
   * Static and declared in this class, so one table is shared by all instances of it; calling
   * setObjectTable through any instance replaces it.
   */
  protected static Hashtable<String, Object> objectTable;

  @Override
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  @Override
  public void setObjectTable(Hashtable<String, Object> objectTable) {
    this.objectTable = objectTable;
  }

  @Override
  public void loadObjects() {
    //Subscribers
    loadObject(numOfSubscribers, 15);
    // The count of 15 loaded above matches these entries with indices 0 through 14; adding a
    // subscriber means registering subscriberString + 15 and raising the count to 16, so the
    // indices stay contiguous.
    loadObject(subscriberString + 0, PortfolioData.class);
    loadObject(subscriberString + 1, NewsListCollectionData.class);
    loadObject(subscriberString + 2, FilterList.class);
    loadObject(subscriberString + 3, OCPortfolio.class);
    loadObject(subscriberString + 4, NDepthPortfolio.class);
    loadObject(subscriberString + 5, CustomerFieldPortfolio.class);
    loadObject(subscriberString + 6, EconomicIndicatorCollection.class);
    loadObject(subscriberString + 7, OrderImbalanceSubscriber.class);
    loadObject(subscriberString + 8, ReverseFilterRequester.class);
    loadObject(subscriberString + 9, BlockPrintRequester.class);
    loadObject(subscriberString + 10, AuthSubscriber.class);
    loadObject(subscriberString + 11, RouterSubscriber.class);
    loadObject(subscriberString + 12, LMEActiveSubscriber.class);
    loadObject(subscriberString + 13, FieldServerSubscriber.class);
    loadObject(subscriberString + 14, MLSYieldSubscriber.class);

    // Symbol-based Subscribers
    loadObject(numOfSymbolSubscribers, 1);
    // Same count-plus-index scheme as the general list: a count of 1 covers index 0 only.
    loadObject(symbolSubscriberString + 0, HistoryCollectionImpl.class);

    // Readers
    loadObject(quoteReaderString, QuoteReader.class);
    loadObject(ocReaderString, OCReader.class);
    loadObject(customerFieldReader, CustomerFieldReader.class);
    loadObject(newsReaderString, NewsReader.class);
    loadObject(filterReaderString, NFilterReader.class);
    loadObject(reverseFilterReaderString, NReverseFilterReader.class);
    loadObject(historyReaderString, HistoryReader.class);
    loadObject(mmReaderString, MMReader.class);
    loadObject(oeReaderString, OEReader.class);
    loadObject(economicIndicatorReader, EconomicIndicatorReader.class);
    loadObject(fieldServerReaderString, FieldServerReader.class);
    loadObject(blockPrintReaderString, BlockPrintReader.class);
    loadObject(authReaderString, AuthReader.class);
    loadObject(routerReaderString, RouterReader.class);
    loadObject(lmeActiveReaderString, LMEActiveReader.class);
    // The key here is mlsYieldSymbolReader, and it maps to MLSYieldReader.
    loadObject(mlsYieldSymbolReaderString, MLSYieldReader.class);
  }
}
