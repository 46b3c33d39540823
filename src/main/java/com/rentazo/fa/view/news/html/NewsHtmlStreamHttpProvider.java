/*
 * Serves one client a live news feed as a Server-Sent Events stream, under three URL paths that
 * carry a random per-instance id: open, close and story request. Opening the stream keeps the HTTP
 * exchange, sends event-stream headers and starts a timer thread. Each second that thread drains
 * the events queued in NewsSubscriber and writes them as "data: <json>" frames, and every five
 * seconds it writes a keep-alive frame. NewsSubscriber gets headlines and story bodies through
 * listener callbacks from the news collection and queues them under newsLock, keeping the order in
 * which they first arrive. A close request or any failed write disposes everything: the thread
 * loop stops, the subscription is dropped, and the stream and exchange are closed. In test mode,
 * events are printed instead of written.
 */
package com.rentazo.fa.view.news.html;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewsBodyReceivedListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.html.service.RentazoHttpHandler;
import com.rentazo.html.service.RentazoHttpProvider;
import com.rentazo.html.service.RentazoHttpServer;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsHtmlStreamHttpProvider extends RentazoHttpProvider
{
	/**
	 * Each context is this prefix plus uuidEncoded, with "/close" and "/story" suffixes for the
	 * other two paths.
	 */
	private static final String NEWS_STREAM = "news/stream/";

	private static final String EMPTY_STRING = "";

	/**
	 * These strings go into each wrapper's eventType and are serialized into every frame, so the
	 * client tells events apart by them.
	 */
	private static final String EVENT_SUMMARY = "news-story-summary";
	private static final String EVENT_STORY_BODY = "news-story-body";
	private static final String EVENT_STORY_BODY_CYCLE = "news-story-body-cycle";
	private static final String EVENT_CLEAR_ALL = "news-clear-all";
	private static final String EVENT_KEEPALIVE = "keepalive";
	

	/**
	 * The loop sleeps 1000 ms per pass, so updates go out about once a pass and keep-alives about
	 * every fifth pass.
	 */
	private static final int THREAD_SLEEP_MSEC = 1000;
	private static final int UPDATE_INTERVAL = 1000;
	private static final int KEEP_ALIVE_INTERTVAL = 5000;
	private static final String KEEP_ALIVE;
	private static final byte[] KEEP_ALIVE_BYTES;

	private static final String DEBUG_PRINT_PREFIX = NewsHtmlStreamHttpProvider.class.getSimpleName();

	// enables verbose stream debug output when the debugNewsStreamData system property is set true
	private boolean debugNewsStream = Boolean.getBoolean("debugNewsStreamData");

	/**
	 * A new random uuid per instance gives each provider its own URL paths.
	 */
	private final String uuid;
	private final String uuidEncoded;
	/**
	 * isStarted lets only the first open through, isDisposed makes teardown run once, and
	 * headerSent makes response headers go out once per exchange.
	 */
	private AtomicBoolean isStarted;
	private AtomicBoolean isDisposed;
	private AtomicBoolean headerSent;
	/**
	 * Wall-clock millisecond times of the last send; zero makes the next check fire at once, since
	 * now minus 0 exceeds both intervals.
	 */
	private long lastKeepAlive;
	private long lastDirtyCheck;

	/**
	 * Both stay null in test mode, where every write path returns or prints before touching them.
	 */
	private HttpExchange streamExchange;
	private OutputStream outputStream;

	private NewsSubscriber newsSubscriber;
	private UpdateCheckThread timerThread;

	private boolean testMode;

	
	/**
	 * The keep-alive frame has only an event type, so it is serialized once here and cached as
	 * bytes; the trailing blank line ends an SSE event.
	 */
	static
	{
		// get custom EVENT_KEEPALIVE object
		NewsEventWrapper event = new NewsEventWrapper(EVENT_KEEPALIVE);

		// convert to json string (in single line mode)
		String json = RentazoHttpUtil.objectToJsonString(event, false);

		// format for browser (with data: prefix)
		KEEP_ALIVE = "data: " + json;

		// convert to bytes
		KEEP_ALIVE_BYTES = (KEEP_ALIVE + "\n\n").getBytes(StandardCharsets.UTF_8);
	}

	public NewsHtmlStreamHttpProvider()
	{
		// use default http server instance
		this(RentazoHttpServer.getInstance());
	}

	/**
	 * super.init runs last, so every field the overridden handler methods read is already set.
	 */
	private NewsHtmlStreamHttpProvider(RentazoHttpServer _httpServer)
	{
		super(_httpServer);

		testMode = false;

		super.debugPrintUsePrefix(DEBUG_PRINT_PREFIX);

		isStarted = new AtomicBoolean(false);
		isDisposed = new AtomicBoolean(false);
		headerSent = new AtomicBoolean(false);

		lastKeepAlive = 0;
		lastDirtyCheck = 0;

		uuid = UUID.randomUUID().toString();
		uuidEncoded = RentazoHttpUtil.encodeURLString(uuid);

		newsSubscriber = new NewsSubscriber();

		debugPrint("News Stream Provider created: " + uuid);

		super.init();
	}

	/**
	 * Marks the stream started without an exchange; headers and writes are skipped, and events go
	 * to debugPrint.
	 */
	public void openStreamTestMode()
	{
		testMode = true;
		openStream(null);
	}

	/**
	 * Replaces any current subscription; a clear-all event is queued first, so the client empties
	 * its list.
	 */
	public void subscribeNews(NewsListData inNewsListData)
	{
		newsSubscriber.subscribeNews(inNewsListData);
	}

	public String getUuidEncoded()
	{
		return this.uuidEncoded;
	}

	/**
	 * Drops the subscription and queues a clear-all, which the next update pass sends.
	 */
	public void unsubscribeAndClearNews(NewsListData inNewsListData)
	{
		newsSubscriber.unsubscribeAndClearNews(inNewsListData);
	}

	@Override
	public void dispose()
	{
		// compareAndSet makes teardown run once, even when the timer thread (after a write
		// failure) and the close handler both call it.
		if (isDisposed.compareAndSet(false, true))
		{
			isStarted.set(false);

			if (timerThread != null)
			{
				// This only flags the thread, which leaves its loop after the pass in progress.
				timerThread.setDisposed();
				timerThread = null;
			}

			if (newsSubscriber != null)
			{
				newsSubscriber.dispose();
				newsSubscriber = null;
			}

			if (outputStream != null)
			{
				try
				{
					// Close errors are ignored, so the rest of the teardown still runs.
					outputStream.close();
				}
				catch (Exception ex)
				{
				}
				outputStream = null;
			}

			super.dispose();

			if (streamExchange != null)
			{
				try
				{
					streamExchange.close();
				}
				catch (Exception ex)
				{
				}
				streamExchange = null;
			}
		}
	}

	@Override
	public void addContextHandlers()
	{
		// After dispose no paths are registered.
		if (isDisposed("addContextHandlers"))
		{
			return;
		}

		// The open handler writes no response itself: openStream keeps this exchange as the
		// long-lived event stream.
		addContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded), new RentazoHttpHandler() {
			@Override
			public void handleRequest(HttpExchange httpExchange) throws IOException
			{
				super.debugPrintUsePrefix(DEBUG_PRINT_PREFIX);

				if (NewsHtmlStreamHttpProvider.this.isDisposed("open stream"))
				{
					writeResponseStatus(httpExchange, HttpURLConnection.HTTP_BAD_REQUEST, "get (open) stream called when news stream already disposed");
					return;
				}

				openStream(httpExchange);
			}
		});

		// A close after dispose still answers 200, so a repeated close gets the same status as the
		// first.
		addContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded + "/close"), new RentazoHttpHandler() {
			@Override
			public void handleRequest(HttpExchange httpExchange) throws IOException
			{
				super.debugPrintUsePrefix(DEBUG_PRINT_PREFIX);

				if (NewsHtmlStreamHttpProvider.this.isDisposed("close stream"))
				{
					writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "close called when news stream already disposed");
					return;
				}

				closeStream();
				writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "ok");
			}
		});

		addContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded + "/story"), new RequestStoryHandler());
	}

	@Override
	public void removeContextHandlers()
	{
		removeContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded));
		removeContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded + "/close"));
		removeContextHandler(RentazoHttpUtil.urlContext(NEWS_STREAM + uuidEncoded + "/story"));
	}

	// fetch specific news story request
	private final class RequestStoryHandler extends RentazoHttpHandler
	{
		public RequestStoryHandler()
		{
			super();
			super.debugPrintUsePrefix(DEBUG_PRINT_PREFIX);
		}

		/**
		 * Answers 400 when disposed, when the id is bad or missing, or when the story is unknown,
		 * and 200 once the request is taken; the story body arrives later as an event on the
		 * stream, not in this response.
		 */
		@Override
		public void handleRequest(HttpExchange httpExchange) throws IOException
		{
			if (NewsHtmlStreamHttpProvider.this.isDisposed("getNewsStory"))
			{
				writeResponseStatus(httpExchange, HttpURLConnection.HTTP_BAD_REQUEST, "getNewsStory called when stream already disposed");
				return;
			}

			debugPrint("getNewsStory");

			String error = null;
			Map<String, String> params = getParameterMap(httpExchange);
			// Returns -1 when the parameter is absent or does not parse.
			int storyID = getParamsStoryID(params);
			
			if (storyID == -1)
			{
				int status = HttpURLConnection.HTTP_BAD_REQUEST;
				error = "bad or missing storyID parameter (example expected usage: .../news/<streamUuidEncoded>/story?storyID=4567)";
				super.writeResponseStatus(httpExchange, status, error);
				return;
			}

			// false marks a direct request, so the body is sent as news-story-body rather than the
			// cycle type.
			error = newsSubscriber.requestStory(storyID, false);
			if (error != null)
			{
				super.writeResponseStatus(httpExchange, HttpURLConnection.HTTP_BAD_REQUEST, error);
			}
			else
			{
				writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "get story request processed");
			}
		}

		/**
		 * Tries storyID, then storyId, then trims and parses: "?storyId= 4567 " gives 4567, while
		 * "abc" fails to parse and stays -1; an explicit "-1" is treated as missing too.
		 */
		private int getParamsStoryID(Map<String, String> urlParams)
		{
			String storyIDStr = null;
			int storyID = -1;

			if (urlParams != null && !urlParams.isEmpty())
			{
				// search for storyID param
				storyIDStr = urlParams.get("storyID");

				if (storyIDStr == null || storyIDStr.isEmpty())
				{
					// search for storyId param
					storyIDStr = urlParams.get("storyId");
				}

				if (storyIDStr != null)
				{
					storyIDStr = storyIDStr.trim();
				}

				if (storyIDStr != null && !storyIDStr.isEmpty())
				{
					try
					{
						storyID = Integer.parseInt(storyIDStr);
					}
					catch (Exception ex)
					{
					}
				}
			}

			return storyID;
		}
	}

	private void openStream(HttpExchange _streamExchange)
	{
		debugPrint("openStream");

		// Only the first open takes an exchange. A later GET on the same path leaves the first
		// exchange in place and is answered with 400.
		if (isStarted.compareAndSet(false, true))
		{
			// In test mode the exchange is ignored even if given.
			if (!testMode)
			{
				if (_streamExchange != null)
				{
					streamExchange = _streamExchange;
					outputStream = streamExchange.getResponseBody();
				}
			}

			// Headers go out at once, so the browser gets 200 and the event-stream content type
			// before the first event.
			sendHeadersIfNeeded();

			startTimerThread();
			// This zeroes lastDirtyCheck and sets the force flag, so the next pass sends a
			// clear-all followed by all current headlines.
			triggerFullUpdate();
		}
		else if (_streamExchange != null)
		{
			try
			{
				// The extra exchange gets its own 400 answer; if that write fails, it is just
				// closed.
				RentazoHttpUtil.writeResponseStatus(_streamExchange, HttpURLConnection.HTTP_BAD_REQUEST, "stream already open");
			}
			catch (IOException ex)
			{
				_streamExchange.close();
			}
		}
	}

	private void closeStream()
	{
		debugPrint("closeStream");
		dispose();
	}

	/**
	 * The force flag survives subscribeNews, but a full update needs newsListData, which stays
	 * null until the collection's first newHeadline or clearAllHeadlines callback sets it; that
	 * rebuild happens on the first pass after the callback.
	 */
	public void updateStream(NewsListData queryData)
	{
		if (isDisposed("updateStream"))
		{
			return;
		}

		newsSubscriber.setForceFullUpdate();
		newsSubscriber.subscribeNews(queryData);
		triggerFullUpdate();
	}

	public void cycleNewsStory(NewsData newsData)
	{
		if (isDisposed("cycleNewsStory"))
		{
			return;
		}

		// Loads the story body as a news-story-body-cycle event instead of a direct request.
		newsSubscriber.cycleNewsStory(newsData);
	}

	private void triggerFullUpdate()
	{
		lastDirtyCheck = 0;
		newsSubscriber.setForceFullUpdate();
	}

	private boolean shouldSend()
	{
		boolean started = isStarted.get();
		boolean disposed = isDisposed.get();

		// Test mode sends even when isStarted is false; any disposed state stops all sends.
		return (started || testMode) && !disposed;
	}

	private void checkAndSendUpdate()
	{
		if (isDisposed("checkAndSendUpdate"))
		{
			return;
		}

		if (shouldSend())
		{
			long now = System.currentTimeMillis();
			// With the last check at 10000 ms, a pass at 10999 skips and a pass at 11000 sends.
			if ((now - lastDirtyCheck) >= UPDATE_INTERVAL)
			{
				sendHeadersIfNeeded();

				// The queue is drained under newsLock into a fresh list, so the stream writes
				// below happen outside the lock.
				List<NewsEventWrapper> eventsList = newsSubscriber.getNewsStorySummaryUpdates();
				sendUpdatesToStream(eventsList);

				// dispose NewsEventWrappers for gc
				for (NewsEventWrapper event : eventsList)
				{
					// The map has already been cleared, so these wrappers are referenced only by
					// this list.
					event.dispose();
				}

				// clear list for gc
				eventsList.clear();

				// Taken after sending, so the interval counts from the end of the last send.
				lastDirtyCheck = System.currentTimeMillis();
			}
		}
	}

	private void sendUpdatesToStream(List<NewsEventWrapper> events)
	{
		if (events != null && !events.isEmpty())
		{
			// Events are written in list order, which is the order their keys were first queued.
			for (NewsEventWrapper event : events)
			{
				if (testMode)
				{
					String json = RentazoHttpUtil.objectToJsonString(event, true);
					debugPrint(json);
				}
				else
				{
					if (debugNewsStream)
					{
						String json = RentazoHttpUtil.objectToJsonString(event, true);
						debugPrint("sendNewsEvent: \n" + json);
					}
					sendNewsEvent(event);
				}
			}
		}
	}

	private void sendNewsEvent(NewsEventWrapper event)
	{
		try
		{
			// A wrapper serialized as {...} becomes the bytes of "data: {...}" followed by two
			// newlines; the 16 extra chars cover the 6-char prefix and the newlines.
			String jsonStr = RentazoHttpUtil.objectToJsonString(event, false);

			StringBuilder data = new StringBuilder(16 + jsonStr.length());
			data.append("data: ").append(jsonStr).append("\n\n");
			byte[] dataBytes = data.toString().getBytes(StandardCharsets.UTF_8);

			outputStream.write(dataBytes);
			// Flushing each event lets the client see it now instead of when a buffer fills.
			outputStream.flush();
		}
		catch (Exception ex)
		{
			// close the stream and clean up the subscription for this connection
			handleStreamWriteException("sendNewsEvent error writing to stream: ", ex);
		}
	}

	// send keep alive every KEEP_ALIVE_INTERTVAL milliseconds
	private void checkAndSendKeepAlive()
	{
		if (isDisposed("checkAndSendKeepAlive"))
		{
			return;
		}

		// Keep-alives go out on their own 5000 ms schedule, whether or not events were sent
		// meanwhile.
		boolean doKeepAlive = shouldSend();
		if (doKeepAlive)
		{
			long now = System.currentTimeMillis();
			if ((now - lastKeepAlive) >= KEEP_ALIVE_INTERTVAL)
			{
				sendHeadersIfNeeded();
				sendKeepAlive();
				lastKeepAlive = System.currentTimeMillis();
			}
		}
	}

	private void sendKeepAlive()
	{
		if (isDisposed("sendKeepAlive"))
		{
			return;
		}

		try
		{
			// Outside test and debug mode the log line uses the leveled debugPrint overload.
			if (!debugNewsStream && !testMode)
			{
				debugPrint(1, "writing keep-alive -> " + KEEP_ALIVE.trim());
			}
			else
			{
				debugPrint("writing keep-alive -> " + KEEP_ALIVE.trim());
			}

			if (!testMode)
			{
				// write keep-alive UTF-8 bytes to output
				outputStream.write(KEEP_ALIVE_BYTES);
				outputStream.flush();
			}
		}
		catch (Exception e)
		{
			// close the stream and clean up the subscription for this connection
			handleStreamWriteException("Error in sendKeepAlive: ", e);
		}
	}

	private void sendHeadersIfNeeded()
	{
		if (isDisposed("sendHeadersIfNeeded"))
		{
			return;
		}

		// Test mode has no exchange, so there is nothing to send.
		if (testMode)
		{
			return;
		}

		try
		{
			// The flag is set before sending, so a failed send is not retried; the catch below
			// disposes the stream instead.
			if (headerSent.compareAndSet(false, true))
			{
				// The request's Origin is mapped through RentazoHttpUtil to the allowed value
				// echoed in Access-Control-Allow-Origin.
				String requestOrigin = streamExchange.getRequestHeaders().getFirst("Origin");
				String allowedOrigin = RentazoHttpUtil.getAccessControlAllowOriginURL(requestOrigin);

				Headers headers = streamExchange.getResponseHeaders();
				headers.set("Access-Control-Allow-Origin", allowedOrigin);
				headers.set("Content-Type", "text/event-stream; charset=UTF-8");
				headers.set("Cache-Control", "no-cache");
				headers.set("Connection", "keep-alive");

				// In the JDK HttpServer, a length of 0 means a chunked body of any length, which
				// the stream needs because it never ends on its own.
				streamExchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
			}
		}
		catch (Exception e)
		{
			// close the stream and clean up the subscription for this connection
			handleStreamWriteException("Send stream Headers error: ", e);
		}
	}

	// a failed stream write closes the output stream and cleans up
	// the subscription objects associated with this connection
	private void handleStreamWriteException(String text, Exception ex)
	{
		// Usually runs on the timer thread, so dispose flags that same thread, which ends after
		// the current pass.
		debugPrintException(text, ex);

		// remove from targeted subscriptions - for this uuid
		debugPrint("closing and disposing target subscription uuid: " + uuid);

		// dispose unregisters from news subscriptions, and closes output stream
		dispose();
	}

	private void startTimerThread()
	{
		if (isDisposed("startTimerThread"))
		{
			return;
		}
		// signal last thread (if there was one) to dispose
		// (singleton use - ie one and only timer thread at a time)
		UpdateCheckThread prev = timerThread;
		timerThread = null;
		if (prev != null)
		{
			prev.setDisposed();
		}

		// create new thread and start it
		timerThread = new UpdateCheckThread();
		timerThread.start();
	}

	private class UpdateCheckThread extends Thread
	{
		AtomicBoolean dispose;

		UpdateCheckThread()
		{
			dispose = new AtomicBoolean();
		}

		// signal thread to return and die
		void setDisposed()
		{
			dispose.compareAndSet(false, true);
		}

		@Override
		public void run()
		{
			debugPrint("UpdateCheckThread timer thread started");

			// Only setDisposed ends the loop; an interrupt or any other exception just ends the
			// current pass.
			while (!dispose.get())
			{
				try
				{
					checkAndSendUpdate();
					checkAndSendKeepAlive();
					sleep(THREAD_SLEEP_MSEC);
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
				catch (Exception ex)
				{
					debugPrintException("UpdateCheckThread timer thread exception", ex);
				}
			}

			debugPrint("UpdateCheckThread timer thread ended");
		}
	}

	/**
	 * News Subscriber specific for this Https News Stream,
	 * accepts one NewsListData object at a time, and collects and keeps an ordered queue
	 * of news events, with only one event located at a unique key position in
	 * the map. The timer thread uses this queue to determine which events need
	 * sending and sends them in the order defined by the ordered list of keys.
	 */
	private class NewsSubscriber implements NewsHeadlineListener, NewsBodyReceivedListener
	{
		/**
		 * After dispose, subscribe and unsubscribeAndClear do nothing.
		 */
		private final AtomicBoolean subscriberDisposed;
		/**
		 * Set by callers, and cleared only by getNewsStorySummaryUpdates when it rebuilds from a
		 * present newsListData.
		 */
		private final AtomicBoolean isForceFullUpdate;
		/**
		 * Guards newsListData, the id list, the map and clearAllPlaceHolderId, since the list and
		 * map are plain collections shared with listener callbacks.
		 */
		private final Object newsLock;
		private NewsListData newsListData;

		/**
		 * -1 means none; requestStory leaves at most one of the first two set, and
		 * lastSentNewsStoryID stops the same body being queued twice in a row.
		 */
		private AtomicInteger requestNewsStoryID;
		private AtomicInteger cycleNewsStoryID;
		private AtomicInteger lastSentNewsStoryID;

		/**
		 * The id list fixes send order by first arrival, and the map holds only the latest event
		 * for each key.
		 */
		private final List<Integer> newsDataAddedIds;
		private final Map<Integer, NewsEventWrapper> newsDataAddedMap;
		/**
		 * Counts down -1, -2, ... and is never reset, so every clear-all over the lifetime gets
		 * its own negative key.
		 */
		private int clearAllPlaceHolderId;
		
		public NewsSubscriber()
		{
			this.subscriberDisposed = new AtomicBoolean(false);
			this.isForceFullUpdate = new AtomicBoolean(false);
			this.newsLock = new Object();
			this.newsListData = null;
			this.requestNewsStoryID = new AtomicInteger(-1);
			this.cycleNewsStoryID = new AtomicInteger(-1);
			this.lastSentNewsStoryID = new AtomicInteger(-1);
			this.newsDataAddedIds = new ArrayList<>();
			this.newsDataAddedMap = new HashMap<>();
			this.clearAllPlaceHolderId = -1;
		}

		public void dispose()
		{
			if (subscriberDisposed.compareAndSet(false, true))
			{
				// Unsubscribes from the collection and clears the queue and story ids before this
				// instance is dropped.
				unsubscribeNews();
				this.newsListData = null;
				this.newsDataAddedIds.clear();
				this.newsDataAddedMap.clear();
				this.requestNewsStoryID.set(-1);
				this.cycleNewsStoryID.set(-1);
				this.lastSentNewsStoryID.set(-1);
			}
		}

		public void cycleNewsStory(NewsData newsData)
		{
			if (newsData != null)
			{
				requestStory(newsData.getStoryID(), true);
			}
		}

		public void setForceFullUpdate()
		{
			isForceFullUpdate.set(true);
		}

		public void unsubscribeAndClearNews(NewsListData inNewsListData)
		{
			if (subscriberDisposed.get())
			{
				return;
			}

			unsubscribeNews();
			synchronized (newsLock)
			{
				addClearAllEvent();
			}
		}

		public void subscribeNews(NewsListData inNewsListData)
		{
			if (subscriberDisposed.get())
			{
				return;
			}

			// The old subscription and queue are dropped first, so nothing from the old list
			// follows the clear-all queued next.
			unsubscribeNews();
			synchronized (newsLock)
			{
				addClearAllEvent();
			}

			// A null list only unsubscribes and clears.
			if (inNewsListData == null)
			{
				return;
			}

			NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");
			if (newsListCollectionData != null)
			{
				String symbols[] = inNewsListData.getSymbolStrings();
				if ((symbols == null) || (symbols.length == 0))
				{
					debugPrint("subscribing to news");
				}
				else
				{
					debugPrint("subscribing to news for symbol(s): " + getSymbolsPrintString(inNewsListData));
				}

				// This instance is the listener; newHeadline and clearAllHeadlines then set
				// newsListData. If the collection is absent, only the clear-all is queued.
				newsListCollectionData.subscribeNews(inNewsListData, this);

				debugPrint("subscribing to news was assigned client request id: " + inNewsListData.getAddRequestID());
			}
		}

		private void unsubscribeNews()
		{
			NewsListData prevNewsListData = null;

			// State is reset under the lock; the collection's unsubscribe call is made after the
			// lock is released.
			synchronized (newsLock)
			{
				prevNewsListData = newsListData;
				newsListData = null;
				newsDataAddedIds.clear();
				newsDataAddedMap.clear();
				requestNewsStoryID.set(-1);
				cycleNewsStoryID.set(-1);
				lastSentNewsStoryID.set(-1);
			}

			if (prevNewsListData != null)
			{
				String prevSymbols[] = prevNewsListData.getSymbolStrings();
				if ((prevSymbols == null) || (prevSymbols.length == 0))
				{
					debugPrint("unsubscribing from news for client request id: " + prevNewsListData.getAddRequestID());
				}
				else
				{
					debugPrint("unsubscribing from news for client request id: " + prevNewsListData.getAddRequestID() + ", symbol(s): " + getSymbolsPrintString(prevNewsListData));
				}

				NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");
				if (newsListCollectionData != null)
				{
					newsListCollectionData.unSubscribeNews(prevNewsListData, this);
				}
			}
		}

		/**
		 * Builds a log string with a trailing space: ["IBM","MSFT"] gives "IBM MSFT ".
		 */
		private String getSymbolsPrintString(NewsListData newsListData)
		{
			StringBuilder symbolsBuilder = new StringBuilder();
			String symbols[] = newsListData.getSymbolStrings();
			if ((symbols != null) && (symbols.length > 0))
			{
				for (int i = 0; i < symbols.length; i++)
				{
					symbolsBuilder.append(symbols[i]);
					symbolsBuilder.append(' ');
				}
			}

			return symbolsBuilder.toString();
		}

		@Override
		public void newHeadline(NewsListData newsListData, NewsData newsData)
		{
			synchronized (newsLock)
			{
				// Keeps the list that delivered the headline, so a later full update reads from
				// it.
				this.newsListData = newsListData;
				addStoryInternal(newsData);
			}
		}

		private void addStoryInternal(NewsData newsData)
		{
			// Queues a summary with no body; a null newsData is skipped.
			if (newsData != null)
			{
				NewsStory storySummary = new NewsStory(newsData);
				NewsEventWrapper event = new NewsEventWrapper(EVENT_SUMMARY, storySummary);
				addNewsEventInternal(event);
			}
		}

		/**
		 * only one value can be in queue for storyID,
		 * a new value replaces the old value in the map, but
		 * the storyID is not added to the ordered id list twice
		 * 
		 * @param event the event to queue
		 */
		private void addNewsEventInternal(NewsEventWrapper event)
		{
			// If story 7 is queued and then updated, the map holds the new event and 7 keeps its
			// first place in the list; a body event for 7 likewise replaces a pending summary for
			// 7, since both share the key.
			if (event != null)
			{
				int storyID = event.storyID;

				if (newsDataAddedMap.put(storyID, event) == null)
				{
					// add is unique so add the id to list
					newsDataAddedIds.add(storyID);
				}
			}
		}

		@Override
		public void clearAllHeadlines(NewsListData newsListData)
		{
			synchronized (newsLock)
			{
				// The pending queue and story ids are reset before the clear-all is queued, so the
				// client sees it before any later headline.
				this.newsListData = newsListData;
				newsDataAddedIds.clear();
				newsDataAddedMap.clear();
				requestNewsStoryID.set(-1);
				cycleNewsStoryID.set(-1);
				lastSentNewsStoryID.set(-1);

				addClearAllEvent();
			}
		}

		private void addClearAllEvent()
		{
			// Callers must hold newsLock; every caller here does.
			NewsEventWrapper event = new NewsEventWrapper(EVENT_CLEAR_ALL);

			// use negative storyID as key
			int id = clearAllPlaceHolderId--;
			newsDataAddedMap.put(id, event);
			newsDataAddedIds.add(id);
		}

		// collect the queued events into a new list so they can be sent outside the lock
		public List<NewsEventWrapper> getNewsStorySummaryUpdates()
		{
			List<NewsEventWrapper> list = new ArrayList<>();

			// if there is nothing to update outside of lock then skip it
			if (newsListData != null || !newsDataAddedIds.isEmpty())
			{
				// A full update needs a list; without one the force flag stays set for a later
				// pass.
				synchronized (newsLock)
				{
					// check for full update request (and clear the atomic flag)
					if (newsListData != null && isForceFullUpdate.compareAndSet(true, false))
					{
						// fullUpdate - first, empty current headline newsDataAddedIds/Map
						newsDataAddedIds.clear();
						// Everything pending, whether clear-all, summary or body, is replaced by
						// one clear-all and then a summary of each story, in the list's order.
						newsDataAddedMap.clear();
						addClearAllEvent();

						// fullUpdate - second build headline newsDataAddedIds/Map
						for (NewsData newsData : newsListData.getNewsDatas())
						{
							addStoryInternal(newsData);
						}
					}

					// if there is anything to send then add it to list of updates
					// in first in, first out order (i.e. first on the ids list will be first over the stream)
					if (!newsDataAddedIds.isEmpty())
					{
						// send summary updates
						for (int id : newsDataAddedIds)
						{
							NewsEventWrapper event = newsDataAddedMap.get(id);
							// A summary with a null or empty headline is dropped: story 9 with
							// headline "" is not sent, but is still cleared from the queue below.
							if (EVENT_SUMMARY.equals(event.eventType))
							{
								// summary events are only sent if they have headline text
								String headline = event.newsStory.headline;
								if (headline != null && !headline.isEmpty())
								{
									list.add(event);
								}
							}
							else
							{
								// all other event types get sent up the stream
								list.add(event);
							}
						}

						// everything is sent, clear everything for the next set of headline events
						newsDataAddedIds.clear();
						// The queue is emptied, so each event is handed out once.
						newsDataAddedMap.clear();
					}
				}
			}

			// Never null; empty when nothing was queued, so the caller's loops need no check.
			return list;
		}

		/**
		 * Returns null on success or an error text; sets exactly one of the two story ids, then
		 * either asks for the body, with newsBodyReceived as the callback, or, if the body is
		 * already loaded, calls newsBodyReceived directly on this thread.
		 */
		private String requestStory(int storyID, boolean isCycleNewsEvent)
		{
			debugPrint("requestStory - for storyID: " + storyID);

			String error = null;

			NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");
			if (newsListCollectionData != null)
			{
				NewsData newsData = newsListCollectionData.getNews(storyID);
				if (newsData != null)
				{
					// A cycle of story 42 sets request to -1 and cycle to 42, so newsBodyReceived
					// falls back to the cycle id and uses the cycle event type.
					if (isCycleNewsEvent)
					{
						requestNewsStoryID.set(-1);
						cycleNewsStoryID.set(newsData.getStoryID());
					}
					else
					{
						requestNewsStoryID.set(newsData.getStoryID());
						cycleNewsStoryID.set(-1);
					}

					String storyBody = newsData.getStoryBody();
					if (storyBody == null)
					{
						// request body, we will be notified when it is delivered
						newsData.requestNewsBody(this);
					}
					else
					{
						// it is already here, send it
						newsBodyReceived(newsData);
					}
				}
				else
				{
					error = "requestStory error - unknown storyID: " + storyID;
					debugPrint(error);
				}
			}
			else
			{
				error = "requestStory error - NewsListCollectionData not available";
				debugPrint(error);
			}

			return error;
		}

		// news story body has been delivered
		@Override
		public void newsBodyReceived(NewsData newsData)
		{
			debugPrint("requestStory - newsBodyReceived: " + newsData.getStoryID());
			StringOut.stackTrace("");

			// A direct request wins; the cycle id is used only when no direct request is set.
			boolean isCycleNewsEvent = false;
			int currentRequestStoryID = requestNewsStoryID.get();
			if (currentRequestStoryID == -1)
			{
				currentRequestStoryID = cycleNewsStoryID.get();
				isCycleNewsEvent = true;
			}

			if (currentRequestStoryID == -1)
			{
				debugPrint("requestStory error - news story body received but the current news story request has been cleared");
			}
			else if (newsData.getStoryID() != currentRequestStoryID)
			{
				debugPrint("requestStory error - news story body received for storyID:" + newsData.getStoryID() + " but it is no longer the current news story request storyID:" + currentRequestStoryID);
			}
			else if (currentRequestStoryID != lastSentNewsStoryID.get())
			{
				lastSentNewsStoryID.set(currentRequestStoryID);
				synchronized (newsLock)
				{
					// create event and NewsStory body objects and wrap it up in a NewsEventWrapper, and queue it
					String eventType = isCycleNewsEvent ? EVENT_STORY_BODY_CYCLE : EVENT_STORY_BODY;
					// The body event shares the story's key, so it replaces any pending summary
					// for the same story.
					NewsEventWrapper event = new NewsEventWrapper(eventType, new NewsStory(newsData, newsData.getStoryBody()));
					addNewsEventInternal(event);
				}
			}
		}
	}

	/**
	 * The single-argument constructor leaves storyID 0 and newsStory null; clear-all events are
	 * keyed by their negative placeholder, not by this field.
	 */
	public static class NewsEventWrapper
	{
		String eventType;
		int storyID;
		NewsStory newsStory;

		public NewsEventWrapper(String eventType)
		{
			this.eventType = eventType;
		}

		public NewsEventWrapper(String _eventType, NewsStory _newsStory)
		{
			this.eventType = _eventType;
			this.newsStory = _newsStory;
			this.storyID = _newsStory.storyID;
		}

		/**
		 * Nulls the fields after sending, so the wrapper holds no story.
		 */
		public void dispose()
		{
			eventType = null;
			newsStory = null;
			storyID = 0;
		}
	}

	/**
	 * Fields are serialized directly and getters and setters are ignored, so JSON names match the
	 * field names, such as storyID and headline; unknown properties are ignored when reading.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonAutoDetect(
		fieldVisibility = JsonAutoDetect.Visibility.ANY,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE)
	public static class NewsStory
	{
		int storyID;
		String storyDateString;
		long storyDateInMillis;
		/**
		 * These "" defaults are overwritten by the constructor, and the trimmed values can be
		 * null.
		 */
		String storySource = EMPTY_STRING;
		String storySymbols = EMPTY_STRING;
		String storyCategories = EMPTY_STRING;
		String headline = EMPTY_STRING;
		String storyBody;

		public NewsStory(NewsData data)
		{
			this(data, null);
		}

		/**
		 * encodedBody is null for summaries; headline is kept as given, while the other text
		 * fields are trimmed.
		 */
		public NewsStory(NewsData data, String encodedBody)
		{
			this.storyID = data.getStoryID();
			this.storyDateInMillis = data.getStoryDateMillis();
			this.storyDateString = trim(data.getStoryDateString());
			this.storySource = trim(data.getSource());
			this.storySymbols = trim(data.getStorySymbols());
			this.storyCategories = trim(data.getStoryCategories());
			this.headline = data.getHeadline();
			this.storyBody = encodedBody;
		}

		protected String trim(String inStr)
		{
			// null passes through, so a missing value stays null instead of throwing.
			if (inStr == null)
			{
				return null;
			}

			return inStr.trim();
		}
	}
}
