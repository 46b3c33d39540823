package com.rentazo.fa.data.news;

import com.rentazo.util.NCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsListData implements Serializable
{
   private String sourceStrings[];
   private String symbolStrings[];
   private String categoryStrings[];
   private String keywordStrings[];
   private int newsRequestID;
   private int addRequestID;
   private int getRequestID;
   private boolean doUnsubscribe = false;
   private GregorianCalendar startTimeCalendar;
   private List<NewsData> newsDatas;
   private static final int defaultNumHeadlines = 30;
   private int maxNumberHeadlines = defaultNumHeadlines;
   private int newsType = 1417;


   public NewsListData()
   {
      super();
      // Starts with no stories and a start time of the current moment.
      newsDatas = new ArrayList<NewsData>();
      startTimeCalendar = new NCalendar();
   }


   /**
    * getStartTimeCalendar method get StartTimeCalendar
    *
    * @return GregorianCalendar - StartTimeCalendar
    */
   public GregorianCalendar getStartTimeCalendar()
   {
      return startTimeCalendar;
   }

   /**
    * calcStartSeconds moves the start calendar to the last millisecond of its day and returns
    * that time in seconds since 1970, or -1 if the start date is today.
    * 
    * @return the seconds since 1970 until the end of the start date, or -1 for today.
    */
   public int calcStartSeconds()
   {
      // Moves the shared start calendar to 23:59:59.999 of its day, so later readers see the
      // changed time. If the day starts at epoch second 86400, the result is 86400 + 86399 =
      // 172799.
      long startTimeSeconds = -1;

      startTimeCalendar.set(Calendar.MILLISECOND, 999);
      startTimeCalendar.set(Calendar.SECOND, 59);
      startTimeCalendar.set(Calendar.MINUTE, 59);
      startTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
      long milliseconds = startTimeCalendar.getTime().getTime();

      if (!isToday(startTimeCalendar))
      {
         startTimeSeconds = milliseconds / 1000;
      }

      return (int)startTimeSeconds;
   }


   /**
    * Compares year, month and day against a fresh NCalendar and ignores the time of day.
    */
   public static boolean isToday(GregorianCalendar inCal)
   {
      boolean bIsToday = false;

      GregorianCalendar today = new NCalendar();

      int todayYear = today.get(Calendar.YEAR);
      int year = inCal.get(Calendar.YEAR);

      int todayMonth = today.get(Calendar.MONTH);
      int month = inCal.get(Calendar.MONTH);

      int todayDay = today.get(Calendar.DAY_OF_MONTH);
      int day = inCal.get(Calendar.DAY_OF_MONTH);

      if (todayYear == year && todayMonth == month && todayDay == day)
      {
         bIsToday = true;
      }

      return bIsToday;
   }


   /**
    * setStartTimeCalendar method set StartTimeCalendar
    *
    * @param GregorianCalendar - StartTimeCalendar
    */
   public void setStartTimeCalendar(GregorianCalendar inStartTimeCalendar)
   {
      // A null argument resets the start to a new NCalendar. A non-null calendar is kept by
      // reference, so calcStartSeconds changes the caller's object too.
      if (inStartTimeCalendar == null)
      {
         startTimeCalendar = new NCalendar();
      }
      else
      {
         startTimeCalendar = inStartTimeCalendar;
      }
   }


   public static int getDefaultNumHeadlines()
   {
      return defaultNumHeadlines;
   }


   /**
    * setNewsType method set newsType
    *
    * @param int - newsType
    */
   public void setNewsType(int newsType)
   {
      this.newsType = newsType;
   }


   /**
    * getNewsType method get newsType
    *
    * @return int - newsType
    */
   public int getNewsType()
   {
      return newsType;
   }


   public int getMaxNumberHeadlines()
   {
      return maxNumberHeadlines;
   }


   public void setMaxNumberHeadlines(int maxNumberHeadlines)
   {
      this.maxNumberHeadlines = maxNumberHeadlines;
   }


   /**
    * setAddRequestID method set addRequestID
    *
    * @param int - addRequestID
    */
   public void setAddRequestID(int addRequestID)
   {
      this.addRequestID = addRequestID;
   }


   /**
    * getAddRequestID method get addRequestID
    *
    * @return int - addRequestID
    */
   public int getAddRequestID()
   {
      return addRequestID;
   }


   /**
    * setGetRequestID method set getRequestID
    *
    * @param int - getRequestID
    */
   public void setGetRequestID(int getRequestID)
   {
      this.getRequestID = getRequestID;
   }


   /**
    * getGetRequestID method get getRequestID
    *
    * @return int - getRequestID
    */
   public int getGetRequestID()
   {
      return getRequestID;
   }


   /**
    * setNewsRequestID method set newsRequestID
    *
    * @param int - newsRequestID
    */
   public void setNewsRequestID(int newsRequestID)
   {
      this.newsRequestID = newsRequestID;
   }


   /**
    * getNewsRequestID method get newsRequestID
    *
    * @return int - newsRequestID
    */
   public int getNewsRequestID()
   {
      return newsRequestID;
   }


   /**
    * getSourceStrings method gets the sourceStrings
    *
    * @return the sourceStrings
    */
   public String[] getSourceStrings()
   {
      return sourceStrings;
   }


   /**
    * setSourceStrings method sets the sourceStrings
    *
    * @param sourceStrings - the sourceStrings to set
    */
   public void setSourceStrings(String[] sourceStrings)
   {
      this.sourceStrings = sourceStrings;
   }


   /**
    * getSymbolStrings method gets the symbolStrings
    *
    * @return the symbolStrings
    */
   public String[] getSymbolStrings()
   {
      return symbolStrings;
   }


   /**
    * setSymbolStrings method sets the symbolStrings
    *
    * @param symbolStrings - the symbolStrings to set
    */
   public void setSymbolStrings(String[] symbolStrings)
   {
      this.symbolStrings = symbolStrings;
   }


   /**
    * setCategoryStrings method sets the categoryStrings
    *
    * @param categoryStrings - the categoryStrings to set
    */
   public void setCategoryStrings(String[] categoryStrings)
   {
      this.categoryStrings = categoryStrings;
   }


   /**
    * getCategoryStrings method gets the categoryStrings
    *
    * @return the categoryStrings
    */
   public String[] getCategoryStrings()
   {
      return categoryStrings;
   }


   /**
    * getKeywordStrings method gets the keywordStrings
    *
    * @return the keywordStrings
    */
   public String[] getKeywordStrings()
   {
      return keywordStrings;
   }


   /**
    * setKeywordStrings method sets the keywordStrings
    *
    * @param keywordStrings - the keywordStrings to set
    */
   public void setKeywordStrings(String[] keywordStrings)
   {
      this.keywordStrings = keywordStrings;
   }


   /**
    * getDoUnsubscribe method gets the doUnsubscribe
    *
    * @return the doUnsubscribe
    */
   public boolean getDoUnsubscribe()
   {
      return doUnsubscribe;
   }


   /**
    * setDoUnsubscribe method sets the doUnsubscribe
    *
    * @param doUnsubscribe - the doUnsubscribe to set
    */
   public void setDoUnsubscribe(boolean doUnsubscribe)
   {
      this.doUnsubscribe = doUnsubscribe;
   }


   public void addExtNews(NewsData newsStory)
   {
      boolean addToList = false;
      if (newsStory.getServerSubscribeID() == 0)
      {
         // A story with no server subscription ID is a reply to a refresh and is kept only when
         // its refresh request ID is nonzero and matches getRequestID; any other story must carry
         // newsRequestID as its subscription ID.
         if (newsStory.getRefreshRequestID() != 0 &&
            newsStory.getRefreshRequestID() == getGetRequestID())
         {
            addToList = true;
         }
      }
      else
      {
         if (getNewsRequestID() == newsStory.getServerSubscribeID())
         {
            addToList = true;
         }
      }
      if (addToList)
      {
         try
         {
            // see if the same headline arrived
            int foundIndex = -1;
            long inStoryMillis = newsStory.getStoryDateMillis();
            int inStoryId = newsStory.getStoryID();
            // The list stays newest first: the story goes before the first entry it is strictly
            // newer than, so a story with an equal timestamp lands after the ones already held.
            for (int i = 0; foundIndex == -1 && i < newsDatas.size(); i++)
            {
               NewsData story = newsDatas.get(i);
               long storyMillis = story.getStoryDateMillis();
               int storyId = story.getStoryID();
               // if the headline is newer then this is where we want to place it
               if (inStoryMillis > storyMillis)
               {
                  foundIndex = i;
               }
               // A story whose ID is already in the scanned entries is not stored, but listeners
               // below are still told about it.
               if (inStoryId == storyId)
               {
                  addToList = false;
               }
            }
            if (foundIndex == -1)
            {
               foundIndex = newsDatas.size();
            }
            if (addToList)
            {
               newsDatas.add(foundIndex, newsStory);
            }
         }
         catch (NullPointerException npe)
         {
            // catch just in case
         }
         // This runs even if the scan above threw a NullPointerException and nothing was inserted.
         notifyNewsHeadlineListeners(newsStory);
      }
   }


   public void addNews(NewsData newsStory)
   {
      boolean addHeadline = false;
      if (newsStory.getServerSubscribeID() == 0)
      {
         // Same acceptance rule as addExtNews, but no story ID check is made here, so a repeated
         // story is stored again.
         if (newsStory.getRefreshRequestID() != 0 &&
            newsStory.getRefreshRequestID() == getGetRequestID())
         {
            addHeadline = true;
         }
      }
      else
      {
         if (getNewsRequestID() == newsStory.getServerSubscribeID())
         {
            addHeadline = true;
         }
      }
      if (addHeadline)
      {
         try
         {
            int foundIndex = -1;
            long inStoryMillis = newsStory.getStoryDateMillis();

            // Same newest-first placement as addExtNews; with an empty list the story goes at
            // index 0.
            for (int i = 0; foundIndex == -1 && i < newsDatas.size(); i++)
            {
               NewsData story = newsDatas.get(i);
               long storyMillis = story.getStoryDateMillis();
               // if the headline is newer then this is where we want to place it
               if (inStoryMillis > storyMillis)
               {
                  foundIndex = i;
               }
            }
            if (foundIndex == -1)
            {
               foundIndex = newsDatas.size();
            }
            newsDatas.add(foundIndex, newsStory);
         }
         catch (NullPointerException npe)
         {
            // catch just in case
         }

         notifyNewsHeadlineListeners(newsStory);
      }
   }


   /**
    * Returns the first story with this ID, or null when none matches.
    */
   public NewsData getNewsData(int id)
   {
      NewsData newsData = null;
      for (NewsData nd : newsDatas)
      {
         if (nd.getStoryID() == id)
         {
            newsData = nd;
            break;
         }
      }
      return newsData;
   }


   public List<NewsData> getNewsDatas()
   {
      // This is the live list, not a copy; changes made through it alter this object's stories.
      return newsDatas;
   }


   /**
    * numOfStories method gets the number of stories
    *
    * @return int - the number of stories
    */
   public int numOfStories()
   {
      return newsDatas.size();
   }


   /**
    * getStoryAt method get story at
    *
    * @return NewsData
    */
   public NewsData getStoryAt(int index)
   {
      // An index outside 0 to numOfStories() - 1 throws IndexOutOfBoundsException.
      return newsDatas.get(index);
   }


   /**
    * Elements method get elements
    *
    * @return Iterator - elements
    */
   public Iterator<NewsData> elements()
   {
      return newsDatas.iterator();
   }


   /**
    * addStoryBody method add story body to a NewsData attribute
    * 
    * @param storyID
    * @param storyBody
    */
   public void addStoryBody(int storyID, String storyBody)
   {
      // Every story with this ID gets the body, not just the first one.
      for (int i = 0; i < newsDatas.size(); i++)
      {
         NewsData story = newsDatas.get(i);
         if (story.getStoryID() == storyID)
         {
            story.setStoryBody(storyBody);
         }
      }
   }


   public void clearAllStories()
   {
      // Listeners are told only after the list is already empty.
      newsDatas.clear();

      notifyClearAllHeadlines();
   }

   // ****************** event listener methods

   private List<NewsHeadlineListener> listeners = new CopyOnWriteArrayList<NewsHeadlineListener>();


   /**
    * The same listener may be added more than once and is then notified once per registration.
    */
   public void addNewsHeadlineListener(NewsHeadlineListener listener)
   {
      // we could check if it already exists but it may make sense to allow the listener to be added
      // more than once if different types of listeners are added
      listeners.add(listener);
   }


   public void removeNewsHeadlineListener(NewsHeadlineListener listener)
   {
      // Removes only the first registration of a listener that was added more than once.
      listeners.remove(listener);
   }


   public void notifyNewsHeadlineListeners(NewsData newsStory)
   {
      // The copy-on-write list iterates over a snapshot, so a listener may add or remove listeners
      // during this loop without a ConcurrentModificationException.
      for (NewsHeadlineListener listener : listeners)
      {
         listener.newHeadline(this, newsStory);
      }
   }


   private void notifyClearAllHeadlines()
   {
      for (NewsHeadlineListener listener : listeners)
      {
         listener.clearAllHeadlines(this);
      }
   }


   // ****************** end event listener methods


   public int getNewsHeadlineListenerCount()
   {
      return listeners.size();
   }
}
