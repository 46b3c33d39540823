/*
 * Serves live quote data to HTTP clients as server-sent-event streams. A request to the "stream"
 * context carries a JSON SubscribeRequest; a StreamManager is built for it, stored in streamCache,
 * given its own contexts (stream/<uuid>, /pause, /resume, /close), and its encoded uuid is
 * returned. A GET on stream/<uuid> binds that exchange, sends event-stream headers and starts an
 * UpdateCheckThread, which every 100 ms asks the SubcribeManager for changed symbols and writes
 * them as "data:" JSON events, plus periodic keep-alives. SymbolEntry objects listen for symbol
 * changes and mark themselves dirty, and StreamSymbolData turns each symbol's attributes into
 * name/value strings with raw values and coloring. A failed write disposes the stream, which
 * removes its contexts, thread and symbol listeners.
 */
package com.rentazo.html.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.ProfileVolumeAD;
import com.rentazo.fa.data.QuoteTrendAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TrajectoryAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.colorpacks.ColorPackUtil;
import com.rentazo.fa.data.futureContract.FutureContractsCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.preferences.FieldColoringBehavior;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.html.widget.WidgetAD;
import com.rentazo.html.widget.WidgetEnum;
import com.rentazo.html.widget.WidgetExchangeAD;
import com.rentazo.html.widget.WidgetHighLowAD;
import com.rentazo.html.widget.WidgetUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only the creation context belongs to the provider itself; every later request for a stream is
 * routed by contexts that the StreamManager registers under its own uuid.
 */
public class SymbolSubscribeHttpProvider extends RentazoHttpProvider
{
	/**
	 * Read once from a system property; when set, a request without widgets gets the "Widget-High"
	 * and "Widget-Low" widget names added in setSubscribeRequest.
	 */
	private static final boolean TEST_WIDGET_HIGH_LOW = Boolean.getBoolean("testWidgetHighLow");

	/**
	 * Lower bound on a stream's update interval; a request delay of 50 is raised to 150.
	 */
	private static final int MIN_INTERVAL_MSEC = 150;
	/**
	 * Pause between ticks of the update thread, so sends land on 100 ms steps: with a 150 ms
	 * interval a send at t=0 is followed by one at t=200, because at t=100 only 100 ms have
	 * passed.
	 */
	private static final int THREAD_SLEEP_MSEC = 100;

	/**
	 * Milliseconds between keep-alive events; they are sent while the stream is started, even
	 * while it is paused.
	 */
	private int keepAliveInterval = 5000;
	/**
	 * An event carrying an empty JSON array; the blank line ends the event, so clients see a
	 * normal update with no symbols.
	 */
	private static final String keepAliveString = "data: []\n\n";
	private static final byte[] keepAliveBytes = keepAliveString.getBytes();

	/**
	 * When the system property is set, update payloads are pretty-printed and every written event
	 * is logged.
	 */
	private boolean debugSymbolStreamData = Boolean.getBoolean("debugSymbolStreamData");
	/**
	 * Live streams keyed by encoded uuid; each StreamManager adds itself in its constructor and
	 * removes itself in dispose.
	 */
	ConcurrentHashMap<String, StreamManager>streamCache = new ConcurrentHashMap<String, StreamManager>();

	public SymbolSubscribeHttpProvider(RentazoHttpServer httpServer)
	{
		super(httpServer);
		super.init();
	}

	/**
	 * Only the creation context is registered here; each StreamManager adds and removes its own
	 * per-stream contexts.
	 */
	@Override
	public final void addContextHandlers()
	{
		addContextHandler(RentazoHttpUtil.urlContext("stream"), new CreateStreamManager());
	}

	@Override
	public final void removeContextHandlers()
	{
		removeContextHandler(RentazoHttpUtil.urlContext("stream"));
	}

	/**
	 * Creates a stream from the request body. A missing body or a null or empty active symbol list
	 * gets a 400 with a message; otherwise the reply is the stream's encoded uuid as text, which
	 * the client uses in the stream/<uuid> paths.
	 */
	private final class CreateStreamManager extends RentazoHttpHandler
	{
		public void handleRequest(HttpExchange httpExchange) throws IOException
		{
			String json = readRequestJSon(httpExchange);
			debugPrint("createStream json:\n" + json);

			SubscribeRequest request = RentazoHttpUtil.jsonStringToObject(json, SubscribeRequest.class);

			int status = 200;
			String error = null;

			if (request == null)
			{
				status = 400;
				error = "request missing request body with subscribe stream information"; 
			}
			else if (request.active == null || request.active.symbols == null || request.active.symbols.isEmpty())
			{
				status = 400;
				error = "request missing active symbols"; 
			}

			if (status != 200)
			{
				super.writeResponseStatus(httpExchange, status, error);
			}
			else
			{
				// The constructor registers the stream, its contexts and its symbol subscriptions
				// before the uuid is returned, so the client can open the stream as soon as it has
				// the reply.
				StreamManager manager = new StreamManager(request);
				String streamUuid = manager.getUuidEncoded();

				debugPrint("createStream - sending response, stream uuid: " + streamUuid);
				writeResponseText(httpExchange, status, streamUuid);
			}
		}
	}

	/**
	 * One subscription stream. HTTP handler threads call open, update, pause, resume and close,
	 * while the UpdateCheckThread reads the flags and writes to the shared output stream.
	 */
	private class StreamManager extends RentazoHttpHandler
	{
		private final String uuid;
		private final String uuidEncoded;

		/**
		 * Set by the first GET only; a second GET on the same stream is refused.
		 */
		private AtomicBoolean isStarted = new AtomicBoolean(false);
		private AtomicBoolean isPaused = new AtomicBoolean(false);
		private AtomicBoolean isDisposed  = new AtomicBoolean(false);
		private AtomicBoolean headerSent  = new AtomicBoolean(false);
		/**
		 * Cached value of started && !disposed && !paused, recomputed by updateShouldSendFlag; the
		 * update thread reads only this flag before sending data.
		 */
		private AtomicBoolean shouldSend = new AtomicBoolean(false);

		/**
		 * The exchange of the opening GET; its response body stays open for the stream's lifetime
		 * and is closed only in dispose.
		 */
		private HttpExchange streamExchange;
		private OutputStream outputStream;

		/**
		 * Both timestamps start at zero, so the first tick after opening sends a keep-alive, and
		 * an update once shouldSend is raised.
		 */
		private long lastKeepAlive = 0;
		private long lastDirtyCheck = 0;
		/**
		 * Replaced by the request's clamped delay in initStreamRequest; the 1000 here is
		 * overwritten before the stream is opened.
		 */
		private int updateInterval = 1000;

		private SubscribeRequest subscribeRequest;
		private SubcribeManager subscribeManager;
		private UpdateCheckThread timerThread;

		/**
		 * Order matters: the uuid must exist before the cache entry and contexts use it, and
		 * subscribeManager must exist before initStreamRequest hands it the request.
		 */
		StreamManager (SubscribeRequest request)
		{
			this.uuid = UUID.randomUUID().toString();
			this.uuidEncoded = RentazoHttpUtil.encodeURLString(uuid);

			streamCache.put(this.uuidEncoded, this);

			addContextHandlers();

			subscribeManager = new SubcribeManager();
			initStreamRequest(request);

			StringOut.println("StreamManager created: " + this.uuid);
		}

		/**
		 * Refreshes every field of every symbol, so values are sent again after a preferences
		 * change.
		 */
		public void globalPreferencesChanged()
		{
			triggerFullUpdate();
		}

		public String getUuidEncoded() { return uuidEncoded; }

		/**
		 * Runs at most once, guarded by compareAndSet. Sending is switched off first so the update
		 * thread stops writing; then the thread is told to stop, symbols are unsubscribed, the
		 * output stream and exchange are closed, contexts are removed and the cache entry is
		 * dropped. The thread leaves its loop at its next check.
		 */
		private void dispose()
		{
			if (isDisposed.compareAndSet(false, true))
			{
				debugPrint("Closing and disposing subscription stream");

				shouldSend.set(false);
				isPaused.set(true);
				isStarted.set(false);

				if (timerThread != null)
				{
					timerThread.setDisposed();
					timerThread = null;
				}

				if (subscribeManager != null)
				{
					subscribeManager.dispose();
					subscribeManager = null;
				}

				if (outputStream != null)
				{
					try {outputStream.close();} catch (Exception e) {}
					outputStream = null;
				}

				removeContextHandlers();

				if (streamExchange != null)
				{
					try {streamExchange.close();} catch (Exception e) {}
					streamExchange = null;
				}

				streamCache.remove(uuidEncoded);
				subscribeRequest = null;
			} // end if (isDisposed.compareAndSet(false, true))
		} // end dispose

		/**
		 * Removes the four per-stream contexts added by addContextHandlers; the paths must match
		 * those strings exactly.
		 */
		private void removeContextHandlers()
		{
			SymbolSubscribeHttpProvider.this.removeContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded));
			SymbolSubscribeHttpProvider.this.removeContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/pause"));
			SymbolSubscribeHttpProvider.this.removeContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/resume"));
			SymbolSubscribeHttpProvider.this.removeContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/close"));
		} // end removeContextHandlers

		/**
		 * Registers the four per-stream paths. Each handler first checks whether the provider, not
		 * this stream, is disposed, and answers 400 in that case.
		 */
		private void addContextHandlers()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("addContextHandlers")) return;

			SymbolSubscribeHttpProvider.this.addContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded), new RentazoHttpHandler()
			{
				@Override
				public void handleRequest(HttpExchange httpExchange) throws IOException
				{
					String method = httpExchange.getRequestMethod();
					// Any method other than PUT opens the stream, so a client reading events uses
					// GET while changes to the subscription use PUT on the same path.
					String action = "PUT".equalsIgnoreCase(method) ? "update (PUT) stream" : "open (GET) stream";

					if (SymbolSubscribeHttpProvider.this.isDisposed("handleRequest " + action))
					{
						writeResponseStatus(httpExchange,  400, "get stream called when stream already disposed");
					}
					else if ("PUT".equalsIgnoreCase(method))
					{
						StreamManager.this.updateStream(httpExchange);
					}
					else
					{
						StreamManager.this.openStream(httpExchange);
					}
				}
			});

			SymbolSubscribeHttpProvider.this.addContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/pause"), new RentazoHttpHandler()
			{
				@Override
				public void handleRequest(HttpExchange httpExchange) throws IOException
				{
					if (SymbolSubscribeHttpProvider.this.isDisposed("handleRequest pause"))
					{
						writeResponseStatus(httpExchange,  400, "pause called when stream already disposed");
					}
					else
					{
						StreamManager.this.pauseStream();
						writeResponseStatus(httpExchange,  200, "ok");
					}
				}
			});

			SymbolSubscribeHttpProvider.this.addContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/resume"), new RentazoHttpHandler()
			{
				@Override
				public void handleRequest(HttpExchange httpExchange) throws IOException
				{
					if (SymbolSubscribeHttpProvider.this.isDisposed("handleRequest resume"))
					{
						writeResponseStatus(httpExchange,  400, "resume called when stream already disposed");
					}
					else
					{
						StreamManager.this.resumeStream();
						writeResponseStatus(httpExchange,  200, "ok");
					}
				}
			});

			SymbolSubscribeHttpProvider.this.addContextHandler(RentazoHttpUtil.urlContext("stream/" + uuidEncoded + "/close"), new RentazoHttpHandler()
			{
				@Override
				public void handleRequest(HttpExchange httpExchange) throws IOException
				{
					if (SymbolSubscribeHttpProvider.this.isDisposed("handleRequest close"))
					{
						writeResponseStatus(httpExchange,  400, "close called when stream already disposed");
					}
					else
					{
						StreamManager.this.closeStream();
						writeResponseStatus(httpExchange,  200, "ok");
					}
				}
			});
		} // end addContextHandlers

		/**
		 * Swaps in a new request while keeping the current send state. The delay is clamped: 1000
		 * stays 1000, while 100 becomes 150.
		 */
		private void initStreamRequest(SubscribeRequest inRequest)
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("initStreamRequest")) return;

			// Sending is lowered so the update thread skips its ticks while fields and symbols are
			// replaced; the finally block restores the earlier value even if the swap throws.
			boolean prevSend = shouldSend.getAndSet(false);

			subscribeRequest = inRequest;

			try
			{
				if (inRequest != null)
				{
					int delay = inRequest.active.delay;

					if (delay < MIN_INTERVAL_MSEC) delay = MIN_INTERVAL_MSEC;
					updateInterval = delay;
					subscribeManager.setSubscribeRequest(inRequest);
				}
				else
				{
					subscribeManager.setSubscribeRequest(null);
				}
			}
			finally
			{
				shouldSend.set(prevSend);
			}
		} // end initStreamRequest

		/**
		 * Must be called after any change to the started, disposed or paused flags, since the
		 * update thread reads only shouldSend.
		 */
		private void updateShouldSendFlag()
		{
			boolean started = isStarted.get();
			boolean disposed = isDisposed.get();
			boolean paused = isPaused.get();

			shouldSend.set(started && !disposed && !paused);
		} // end updateShouldSendFlag

		/**
		 * Unlike shouldSend this ignores the pause flag, so a paused stream still gets keep-alives
		 * and its connection stays open.
		 */
		private boolean shouldSendKeepAlive()
		{
			boolean started = isStarted.get();
			boolean disposed = isDisposed.get();

			return (started && !disposed);
		} // end shouldSendKeepAlive

		/**
		 * Requests reach this stream through the anonymous handlers registered in
		 * addContextHandlers; this override does nothing.
		 */
		@Override
		public void handleRequest(HttpExchange httpExchange) throws IOException {} 

		private void openStream(HttpExchange streamExchange)
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("openStream")) return;

			debugPrint("openStream");

			// Only the first GET binds the exchange and starts the thread; later GETs on the same
			// stream are answered with 400. Headers go out before shouldSend is raised, and the
			// full update makes the first tick send every field.
			if (isStarted.compareAndSet(false, true))
			{
				this.streamExchange = streamExchange;
				// Kept for the update thread to write to; nothing else writes to it after the
				// headers are sent.
				this.outputStream = streamExchange.getResponseBody();

				sendHeadersIfNeeded();
				updateShouldSendFlag();
				startThread();
				triggerFullUpdate();
			}
			else
			{
				writeResponseStatus(streamExchange, 400, "stream already open");
			}
		} // end openStream

		/**
		 * The close handler writes its 200 on its own exchange after this returns; the event
		 * stream exchange itself is closed by dispose.
		 */
		private void closeStream()
		{
			debugPrint("closeStream");
			dispose();
		} // end closeStream

		/**
		 * Replaces the subscription of an open or not yet opened stream. A missing body or active
		 * section gets a 400, while an empty symbol list is accepted and leaves the stream with no
		 * symbols.
		 */
		private void updateStream(HttpExchange httpExchange)
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("updateStream")) return;

			String json = readRequestJSon(httpExchange);
			debugPrint("updateStream json\n" + json);

			SubscribeRequest request = RentazoHttpUtil.jsonStringToObject(json, SubscribeRequest.class);

			int status = 200;
			String error = null;

			if (request == null)
			{
				status = 400;
				error = "request missing request body with update subscribe stream information"; 
			}
			else if (request.active == null || request.active.symbols == null)
			{
				status = 400;
				error = "request missing active symbols"; 
			}

			if (status != 200)
			{
				super.writeResponseStatus(httpExchange, status, error);
			}
			else
			{
				// The new request is in place before the full update is queued, so the next send
				// carries every field of the new symbol set.
				initStreamRequest(request);

				writeResponseStatus(httpExchange,  status, "ok");
				triggerFullUpdate();
			}
		} // end updateStream

		/**
		 * Only data updates stop; keep-alives continue, see shouldSendKeepAlive.
		 */
		private void pauseStream()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("pauseStream")) return;

			debugPrint("pauseStream");
			isPaused.set(true);
			updateShouldSendFlag();
		} // end pauseStream

		/**
		 * The full update makes the next tick resend every field, so the client gets the values
		 * that changed while paused.
		 */
		private void resumeStream()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("resumeStream")) return;

			debugPrint("resumeStream");
			isPaused.set(false);
			updateShouldSendFlag();
			triggerFullUpdate();
		} // end resumeStream

		/**
		 * Clearing lastDirtyCheck lets the next tick send without waiting for the interval; the
		 * forced refresh itself may still wait, since getUpdates runs at most one full refresh per
		 * 2000 ms.
		 */
		private void triggerFullUpdate()
		{
			lastDirtyCheck = 0;
			subscribeManager.setForceAllDirty();
		}

		/**
		 * Sends at most once per updateInterval. With interval 1000 and a last send at t=5000, a
		 * tick at t=5900 does nothing and one at t=6000 sends.
		 */
		private void checkAndSendUpdate()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("checkAndSendUpdate")) return;

			if (shouldSend.get())
			{
				long now = System.currentTimeMillis();

				if (now - lastDirtyCheck >= updateInterval)
				{
					// Headers are normally sent by openStream; this ensures the 200 header
					// precedes any body bytes.
					sendHeadersIfNeeded();
					// The returned list is the manager's reusable buffer, cleared on the next
					// getUpdates call, so it is written out before the next tick.
					List<Map<String, String>> updates = subscribeManager.getUpdates();
					sendSymbolUpdates(updates);
					// Updated even when there was nothing to send, so the next check waits a full
					// interval.
					lastDirtyCheck = now;
				}
			} // end if (shouldSend.get())
		} // end checkAndSendUpdate

		/**
		 * Keep-alive on its own 5000 ms schedule, independent of the data interval and of the
		 * pause flag.
		 */
		private void checkAndSendKeepAlive()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("checkAndSendKeepAlive")) return;

			boolean doKeepAlive = shouldSendKeepAlive();

			if (doKeepAlive)
			{
				long now = System.currentTimeMillis();

				if (now - lastKeepAlive >= keepAliveInterval)
				{
					sendHeadersIfNeeded();
					sendKeepAlive();
					// The time is read again after writing, so a slow write pushes the next
					// keep-alive back.
					lastKeepAlive = System.currentTimeMillis();
				}
			} // end if (doKeepAlive)
		} // end checkAndSendKeepAlive

		/**
		 * Sends the event-stream headers once, guarded by compareAndSet. A length of 0 in
		 * sendResponseHeaders tells the JDK server the body has no fixed length, so events can
		 * follow for as long as the stream lives. Any failure disposes the stream.
		 */
		private void sendHeadersIfNeeded()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("sendHeadersIfNeeded")) return;

			try
			{
				if (headerSent.compareAndSet(false, true))
				{
					String requestOrigin = streamExchange.getRequestHeaders().getFirst("Origin");

					Headers headers = streamExchange.getResponseHeaders();
					// The allowed origin is derived from the request's Origin header by the
					// helper; a request without that header passes null.
					headers.set("Access-Control-Allow-Origin", RentazoHttpUtil.getAccessControlAllowOriginURL(requestOrigin));
					headers.set("Content-Type", "text/event-stream");
					headers.set("Cache-Control", "no-cache");
					headers.set("Connection", "keep-alive");

					streamExchange.sendResponseHeaders(200, 0);
				}
			}
			catch (Exception e)
			{
				debugPrint("Send stream Headers error: " + e.getMessage());
				dispose();
			}
		} // end sendHeadersIfNeeded

		/**
		 * A failed write, such as a closed client connection, disposes the stream and so ends the
		 * update thread's loop.
		 */
		private void sendKeepAlive()
		{
			try
			{
				if (debugSymbolStreamData)
				{
					debugPrint("writing keep-alive -> " + keepAliveString.trim());
				}
				else
				{
					debugPrint(1, "writing keep-alive -> " + keepAliveString.trim());
				}

				outputStream.write(keepAliveBytes);
				outputStream.flush();
			}
			catch (Exception e)
			{
				debugPrint("Error in sendKeepAlive: " + e.getMessage());
				dispose();
			}
		} // end sendKeepAlive

		/**
		 * Writes one event holding a JSON array of per-symbol objects, e.g. data:
		 * [{"symbology":"...","Last":"..."}] followed by a blank line; an empty or null list
		 * writes nothing. A failed write disposes the stream.
		 */
		public void sendSymbolUpdates(List<Map<String, String>> updates)
		{
			if (updates == null || updates.isEmpty()) return;

			try
			{
				boolean pretty = debugSymbolStreamData;
				String jsonStr = RentazoHttpUtil.objectToJsonString(updates, pretty);
				String data = "data: " + jsonStr + "\n\n";

				if (debugSymbolStreamData)
				{
					debugPrint("writing update:\n" + data.trim());
				}

				// Encoded as UTF-8 because values may hold non-ASCII text.
				byte[]dataBytes = data.getBytes(StandardCharsets.UTF_8);
				outputStream.write(dataBytes);
				outputStream.flush();
			}
			catch (Exception e)
			{
				debugPrint("Error in sendSymbolUpdates: " + e.getMessage());
				dispose();
			}
		} // end sendSymbolUpdates

		/**
		 * Stops any earlier thread before starting a new one; openStream reaches this only once
		 * per stream because of its compareAndSet.
		 */
		private void startThread()
		{
			if (SymbolSubscribeHttpProvider.this.isDisposed("startThread")) return;

			UpdateCheckThread prev = timerThread;
			timerThread = null;

			if (prev != null)
			{
				prev.setDisposed();
			}

			timerThread = new UpdateCheckThread();
			timerThread.start();
		}

		/**
		 * Polling loop for one stream. Each pass tries a data update and a keep-alive and then
		 * sleeps; exceptions are logged and the loop goes on until setDisposed is called.
		 */
		class UpdateCheckThread extends Thread
		{
			AtomicBoolean dispose = new AtomicBoolean();

			void setDisposed()
			{
				dispose.compareAndSet(false, true);
			}

			public void run()
			{
				debugPrint("UpdateCheckThread timer thread started");

				while(!dispose.get())
				{
					try
					{
						checkAndSendUpdate();
						checkAndSendKeepAlive();
						// The sleep is inside the try, so an interrupt is caught and logged like
						// any other exception and the loop continues.
						sleep(THREAD_SLEEP_MSEC);
					}
					catch (Exception ex)
					{
						debugPrintException("Update symbol quotes timer thread exception", ex);
					}
				} // end while(!dispose.get())

				debugPrint("UpdateCheckThread timer thread ended");
			}
		}
	}

	/**
	 * Holds a stream's symbol entries and field map. HTTP threads replace them via
	 * setSubscribeRequest, while the update thread reads them in getUpdates.
	 */
	private class SubcribeManager
	{
		/**
		 * Guards forceAllDirty and lastAllDirtyTime, which are set by HTTP threads and read and
		 * reset by the update thread.
		 */
		private Object dirtyLock = new Object();
		private boolean forceAllDirty = false;
		private long lastAllDirtyTime = 0;

		/**
		 * Guards list; readers copy it under the lock and iterate the copy.
		 */
		private Object listLock = new Object();

		private ArrayList<SymbolEntry> list = new ArrayList<SymbolEntry>();

		/**
		 * Scratch buffers used only by the update thread and reused on every tick to avoid new
		 * allocations.
		 */
		private ArrayList<SymbolEntry> tmpCopyList = new ArrayList<SymbolEntry>();
		private ArrayList<Map<String, String>> tmpStreamData = new ArrayList<Map<String, String>>();

		private AtomicBoolean isChanged = new AtomicBoolean(false);

		private SubscribeRequest subscribeRequest = null;
		/**
		 * Replaced as a whole by setFields and not changed afterwards, so the volatile reads in
		 * getUpdates see either the complete old map or the complete new one.
		 */
		private volatile LinkedHashMap<String, Integer> fieldNameIdMap = new LinkedHashMap<String, Integer>();
		private volatile HashSet<Integer> fieldIdsSet = new HashSet<Integer>();
		private final AtomicBoolean hasCustomFields = new AtomicBoolean(false);
		/**
		 * Throttles custom field evaluation to once per 2000 ms.
		 */
		private long lastCustomFieldUpdate = 0;

		public SubcribeManager ()
		{}

		/**
		 * Stores the request, then rebuilds the field map and the symbol entries, in that order.
		 */
		public void setSubscribeRequest (SubscribeRequest request)
		{
			this.subscribeRequest = request;

			if (TEST_WIDGET_HIGH_LOW)
			{
				if (request.widgets == null)
				{
					SubscribeWidgets testWidgets = new SubscribeWidgets();
					testWidgets.names = new ArrayList<>();
					testWidgets.names.add("Widget-High");
					testWidgets.names.add("Widget-Low");
					
					request.widgets = testWidgets;
				}
			}

			String json = RentazoHttpUtil.objectToJsonString(request, true);
			debugPrint("setSubscribeRequest:\n" + json);

			// Fields are set before symbols, so the next getUpdates uses the new field map for the
			// new entries.
			setFields(request.fields, request.widgets);
			setSymbols(request.active);
		} // end setSubscribeRequest

		public void dispose ()
		{
			unsubscribeAll();
		} // end dispose

		/**
		 * Builds the name to id map sent for every symbol. Base fields are always present, then
		 * requested fields and widgets are added; a name that is already present keeps its first
		 * position in the LinkedHashMap but takes the new id. The id set is used only to pick
		 * which custom attributes get evaluated.
		 */
		private void setFields(SubscribeFields fields, SubscribeWidgets widgets)
		{
			hasCustomFields.set(false);

			// this is the data map generated that will be used to get the fields
			LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
			// this is the set representation of the field ids, used for quick lookups
			HashSet<Integer> set = new HashSet<Integer>();

			map.put("Last", 116);
			map.put("Bid", 35);
			map.put("Ask", 34);
			map.put("LastSize", 3842);
			map.put("BidSize", 112);
			map.put("AskSize", 103);
			map.put("LSize", 3867);
			map.put("BSize", 112);
			map.put("ASize", 103);

			set.add(116);
			set.add(35);
			set.add(34);
			set.add(3842);
			set.add(112);
			set.add(103);

			// add the fields names requested to the map, along with their ids
			if (fields != null && fields.names != null && !fields.names.isEmpty())
			{
				for (String fieldName : fields.names)
				{
					FieldID fieldID = FieldIDList.get(fieldName);

					if(fieldID != null)
					{
						int id = fieldID.getID();
						map.put(fieldName, id);
						set.add(id);

						if (isCustomField(fieldID))
						{
							hasCustomFields.set(true);
						}
					}
					else
					{
						debugPrint("Unable to determine field id for field name: " + fieldName);
					}
				}
			}

			// add the widget names requested to the map, along with their ids
			if (widgets != null && widgets.names != null && !widgets.names.isEmpty())
			{
				for (String fieldName : widgets.names)
				{
					WidgetEnum widget = WidgetUtil.getWidgetEnum(fieldName);

					if (widget != null)
					{
						map.put(widget.getFieldName(), widget.getFieldId());
						set.add(widget.getFieldId());
					}
					else
					{
						debugPrint("Unable to determine widget id for widget name: " + fieldName);
					}
				}
			}

			// Both collections are fully built before being published, so readers never see a
			// half-filled map.
			this.fieldNameIdMap = map;

			this.fieldIdsSet = set;
		}

		private boolean isCustomField(ILFieldID fieldID)
		{
			return (fieldID instanceof CustomFieldID);
		}

		/**
		 * Replaces the symbol entries. Each symbol string gets its own entry, so a repeated symbol
		 * is subscribed twice, and every entry uses the request's includeRaw setting.
		 */
		private void setSymbols(SubscribeSymbols symbols)
		{
			List<SymbolEntry> newList = null;

			if (symbols != null)
			{
				newList = new ArrayList<SymbolEntry>();
				for(String inSymbol : symbols.symbols)
				{
					newList.add(new SymbolEntry(inSymbol, subscribeRequest.includeRaw));
				}
			}

			List<SymbolEntry> prevList = new ArrayList<SymbolEntry>();

			// The swap happens under the lock, so getUpdates copies either the whole old list or
			// the whole new one.
			synchronized(listLock)
			{
				prevList.addAll(list);
				list.clear();

				if (newList != null && !newList.isEmpty())
				{
					list.addAll(newList);
				}
			}

			for (SymbolEntry entry : newList)
			{
				debugPrint("subscribing to: " + entry.inSymbol);
				entry.subscribe();
			}

			// unsubscribe the previous symbols only after the new symbols have been subscribed
			for (SymbolEntry entry : prevList) 
			{
				entry.dispose();
			}
		} // end setSymbols

		/**
		 * The list is copied and cleared under the lock, and entries are disposed outside it so
		 * listener removal does not hold up getUpdates.
		 */
		public void unsubscribeAll()
		{
			ArrayList<SymbolEntry> oldList = null;

			synchronized(listLock)
			{
				oldList = new ArrayList<SymbolEntry>(list);
				list.clear();
			}

			unSubscribeList(oldList);
		} // end unsubscribeAll

		private void unSubscribeList(List<SymbolEntry> dataList)
		{
			if (dataList == null || dataList.isEmpty()) return;

			for(SymbolEntry entry : dataList)
			{
				entry.dispose();
			}
		} // end unSubscribeList

		public void setForceAllDirty()
		{
			// This can be called by the streamManager, while inside the getUpdates call.
			// If this happens we want to make sure that forceAllDirty is set back to true
			// to force full symbol data update.
			synchronized (dirtyLock)
			{
				forceAllDirty = true;
			}
		} // end setForceAllDirty

		/**
		 * Collects the per-symbol data to send on this tick. A full refresh happens at least every
		 * 30 s and at most every 2 s: with the last full refresh at t=10000, a forced request at
		 * t=11000 waits, at t=12001 it runs, and with no request one is forced at t=40001. Since
		 * lastAllDirtyTime starts at 0, the first call always does a full refresh.
		 */
		public List<Map<String, String>> getUpdates()
		{
			long currentStreamTime = System.currentTimeMillis();
			boolean updateAll = false;

			synchronized (dirtyLock)
			{
				// send the full set of symbol data at least once every 30 seconds
				if (currentStreamTime - lastAllDirtyTime > 30000)
				{
					forceAllDirty = true;
				}

				if (forceAllDirty && currentStreamTime - lastAllDirtyTime > 2000)
				{
					updateAll = true;
					forceAllDirty = false; 
					lastAllDirtyTime = currentStreamTime;
				}
			}

			// Buffers from the previous tick are cleared here, so the list returned last time is
			// emptied now.
			tmpCopyList.clear();
			tmpStreamData.clear();

			synchronized(listLock)
			{
				tmpCopyList.addAll(list);
			}

			// Custom attributes are evaluated off this thread; any change arrives later through a
			// listener event and is sent on a following tick.
			if (hasCustomFields.get())
			{
				if (currentStreamTime - lastCustomFieldUpdate > 2000)
				{
					lastCustomFieldUpdate = currentStreamTime;
					triggerCustomAttrFieldUpdates();
				}
			}

			for (SymbolEntry entry : tmpCopyList)
			{
				if (entry == null) continue;

				// isChanged is a shared out parameter: getStreamData sets it to whether this entry
				// had changes, and it is read right after the call.
				StreamSymbolData streamData = entry.getStreamData(fieldNameIdMap, isChanged, updateAll, currentStreamTime);

				// Skipped when the entry had no change and no full refresh is running, or when the
				// map holds only "symbology", which updateQuotes always puts first, e.g. for a
				// symbol with an error code on a non-initial build.
				if ((!isChanged.get() && !updateAll) || streamData == null || streamData.size() <= 1)
				{
					continue;
				}

				tmpStreamData.add(streamData);
			} // end for (SymbolEntry entry...

			tmpCopyList.clear();

			// Returns the same list object on every call; the maps in it are each entry's own
			// StreamSymbolData, which the next build clears and refills.
			return tmpStreamData;
		} // end getUpdates

		/**
		 * For each ready entry, reads its subscribed custom attributes on the common fork-join
		 * pool. When reading a value changes its last update time, the symbol's listeners are
		 * notified, which marks the entry dirty so the new value goes out on a later tick.
		 */
		private void triggerCustomAttrFieldUpdates()
		{
			for (SymbolEntry entry : tmpCopyList)
			{
				if (entry == null) continue;

				if (entry.isReady)
				{
					// evaluate the custom fields asynchronously
					CompletableFuture.runAsync(() -> 
					{
						SymbolData sd = entry.symbolData;

						if (sd != null)
						{
							// go through all subscribed custom attributes and, if their value
							// has changed, notify the symbol changed listeners
							List<SymbolAttributeData> attrList = sd.getAttributes();

							for (SymbolAttributeData attr : attrList)
							{
								if (attr instanceof CustomAD && fieldIdsSet.contains(attr.getID().getAttributeID()))
								{
									CustomAD customAttr = ((CustomAD)attr);
									long prevTimestamp = customAttr.getLastUpdateLocalTime();
									attr.getValue(); // this may trigger expensive (fairly long running) execution!
									long currentTimestamp = customAttr.getLastUpdateLocalTime();

									if (currentTimestamp != prevTimestamp)
									{
										sd.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, sd));
									}
								} // end if attr instanceof CustomAD
							} // end for
						} // end if sd != null
					}); // end CompletableFuture.runAsync
				} // end if (entry.isReady)
			} // end for (SymbolEntry entry : tmpCopyList)
		} // end triggerCustomAttrFieldUpdates
	} // end SubcribeManager

	/**
	 * Follows one subscribed symbol. lock guards symbolData, fieldColoring, isReady and
	 * hasChanges, which change on listener threads and are read by the update thread.
	 */
	private class SymbolEntry implements NSymbolChangedListener
	{		
		private final Object lock = new Object();
		private final StreamSymbolData streamData;
		private final String inSymbol;
		private SymbolData symbolData = null;
		/**
		 * Pipe string of the symbol data; once the symbol is ready it replaces inSymbol as the
		 * "symbology" value.
		 */
		private String rentazoPipeStr = null;
		private FieldColoringHelper fieldColoring = null;
		private boolean isReady = false;
		private boolean hasChanges = false;
		private boolean isYield = false;
		private AtomicBoolean isDisposed = new AtomicBoolean(false);
		/**
		 * Stream time of the last build; the next build outputs only attributes updated after it.
		 */
		private long lastUpdatedTimestamp = 0;

		SymbolEntry (String inSymbol, boolean includeRaw)
		{
			this.inSymbol = inSymbol;
			this.streamData = new StreamSymbolData(includeRaw);
		}

		/**
		 * Subscribes through the master user's portfolio; symbol data arrives later via
		 * symbolChanged.
		 */
		public void subscribe()
		{
			String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
			SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
		}

		/**
		 * Runs at most once. State is cleared under the lock, then the yield consumers and the
		 * listener are removed outside it using the symbol data taken from the entry.
		 */
		public void dispose()
		{
			SymbolData sd = null;

			if (isDisposed.compareAndSet(false, true))
			{
				synchronized(lock)
				{
					sd = this.symbolData;
					this.symbolData = null;

					if (fieldColoring != null)
					{
						fieldColoring.dispose();
						fieldColoring = null;
					}

					streamData.clear();
					this.hasChanges = false;
					this.isReady = false;
				}

				if (sd != null)
				{
					if (isYield)
					{
						List<MLSYieldProvider> providers = MLSYieldCollection.getSingleton().getYieldSymbolProviders(sd);

						for (MLSYieldProvider provider : providers)
						{
							provider.unsubscribeConsumer("SymbolSubscribeHttpProvider", sd);
						}
					}

					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				}
			}
		}

		/**
		 * Builds the output map when the entry is dirty, a full refresh is forced, or a temporary
		 * coloring has expired, and otherwise leaves the map as it was. Changes are taken only
		 * once the symbol is ready, and hasChanges is cleared as it is read. Returns null only
		 * after dispose.
		 */
		public StreamSymbolData getStreamData(Map<String, Integer> fieldMap, AtomicBoolean isChanged, boolean forceUpdate, long currentStreamTime)
		{
			if (isDisposed.get()) return null;

			SymbolData sd = null;
			boolean isDirty = false;

			synchronized(lock)
			{
				if (isReady)
				{
					isDirty = this.hasChanges;
					this.hasChanges = false;
				}

				sd = this.symbolData;
			}

			// The expiry check passes false so nothing is removed here; updateQuotes removes the
			// entry when it sends the clear.
			if (!isDirty && !forceUpdate)
			{
				for (Map.Entry<String, Integer> entry : fieldMap.entrySet())
				{
					Integer fieldIdInt = entry.getValue();

					if (streamData.needsClearTemporaryColoring(currentStreamTime, fieldIdInt, false))
					{
						isDirty = true;
						break;
					}
				}
			}

			if (isDirty || forceUpdate)
			{
				String symbol = rentazoPipeStr != null ? rentazoPipeStr : inSymbol;
				Map<String, Integer> fields = fieldMap;

				// Yield symbols get their extra fields in a copy, so the field map shared by all
				// entries is left unchanged.
				if (isYield)
				{
					fields = new HashMap<String, Integer>(fieldMap);

					if (MLSYieldCollection.isJPMYieldFeatureSupported())
					{
						fields.put("AskYield", 4155);
						fields.put("BidYield", 4154);
						fields.put("AskYield-JPM", 4155);
						fields.put("BidYield-JPM", 4154);
					}

					if (MLSYieldCollection.isBluecrestYieldFeatureSupported())
					{
						fields.put("AskYield-Bluecrest", 4158);
						fields.put("BidYield-Bluecrest", 4157);
					}
				}

				// A forced build passes 0 so every field is output; otherwise the previous build
				// time is passed, e.g. a build at t=7000 after one at t=6000 outputs only
				// attributes updated after 6000.
				long lastUpdated = lastUpdatedTimestamp;
				lastUpdatedTimestamp = currentStreamTime;
				if (forceUpdate) lastUpdated = 0;

				streamData.updateQuotes(symbol, sd, fields, fieldColoring, currentStreamTime, lastUpdated);
			}

			// Reflects only isDirty; on a forced build it may be false, and getUpdates then keeps
			// the data because of updateAll.
			isChanged.set(isDirty);
			return streamData;
		} // end getStreamData

		/**
		 * Every event on a live entry sets hasChanges; an event of type 1 with symbol data also
		 * binds that data, sets up yield providers and field coloring, and marks the entry ready.
		 * An event that arrives after dispose removes the listener instead.
		 */
		@Override
		public void symbolChanged(SymbologyInfo info, NSymbolChangedEvent event)
		{
			boolean doSymbolReady = false;
			boolean doUnsubscribe = false;
			SymbolData sd = event.getSymbolData();

			if (event.isEventType(1) && sd != null)
			{
				// track the symbol when the complete object becomes available.
				debugPrint(1, "symbol complete: " + info.getSubscribedString());
				doSymbolReady = true;
			}

			synchronized(lock)
			{
				if (!isDisposed.get())
				{
					this.hasChanges = true;

					if (doSymbolReady)
					{
						this.symbolData = sd;
						this.rentazoPipeStr = RentazoHttpUtil.getRentazoPipeString(sd);

						if (MLSYieldCollection.isMLSYieldFeatureSupported())
						{
							List<MLSYieldProvider> providers = MLSYieldCollection.getSingleton().getYieldSymbolProviders(sd);
							this.isYield = !providers.isEmpty();

							for (MLSYieldProvider provider : providers)
							{
								// Yield attributes are added only when absent, so the symbol keeps
								// any that already exist before the provider is subscribed.
								if (sd.getAttribute(provider.getYieldBidAttrID()) == null)
								{
									sd.putAttribute(new MLSYieldAD(provider.getYieldBidAttrID()));
								}

								if (sd.getAttribute(provider.getYieldAskAttrID()) == null)
								{
									sd.putAttribute(new MLSYieldAD(provider.getYieldAskAttrID()));
								}

								provider.subscribeConsumer("SymbolSubscribeHttpProvider", sd);
							}
						}

						this.fieldColoring = new FieldColoringHelper(sd);
						this.isReady = true;
					}
				}
				else
				{
					doUnsubscribe = true;
				}
			} // end synchronize lock

			if (doUnsubscribe && sd != null)
			{
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
			}
		} // end symbolChanged

		@Override
		public int getChangeTypeMask()
		{
			// A mask with every bit set.
			return -1;
		}
	} // end SymbolEntry

	/**
	 * One symbol's output object. As a LinkedHashMap it keeps insertion order, so "symbology"
	 * comes first, followed by fields in the order of the field map and any "-raw", "-fg" and
	 * "-bg" keys next to their field.
	 */
	@SuppressWarnings("serial")
	private static class StreamSymbolData extends LinkedHashMap<String, String>
	{
		@JsonIgnore
		private HashMap<Integer, Long> fieldTemporaryColoringLastUpdateMap = new HashMap<Integer, Long>();

		/**
		 * End times of widget colorings that were in the future when recorded.
		 */
		private HashMap<Integer, Long> fieldTemporaryColoringEndTimeMap = new HashMap<Integer, Long>();

		@JsonIgnore
		private boolean includeRaw = true;

		public StreamSymbolData(boolean includeRaw)
		{
			this.includeRaw = includeRaw;
		}

		/**
		 * Reports whether a field's temporary coloring has run out, optionally forgetting it. With
		 * a fade delay D and a coloring recorded at t=1000, the result is false before t=1000+D
		 * and true from then on; the end time map is checked only when the field has no entry in
		 * the last update map.
		 */
		public boolean needsClearTemporaryColoring(long currentStreamTime, int attrId, boolean removeFromMap)
		{
			boolean coloringNeedsClear = false;

			if (fieldTemporaryColoringLastUpdateMap.containsKey(attrId))
			{
				Long attrLastUpdatedTime = fieldTemporaryColoringLastUpdateMap.get(attrId);
				long duration = FieldColoringDefaults.getFadeDelay();

				if (currentStreamTime >= attrLastUpdatedTime + duration)
				{
					coloringNeedsClear = true;

					if (removeFromMap)
					{
						fieldTemporaryColoringLastUpdateMap.remove(attrId);
					}
				}
			}
			else if (fieldTemporaryColoringEndTimeMap.containsKey(attrId))
			{
				Long attrEndColoringTime = fieldTemporaryColoringEndTimeMap.get(attrId);

				if (currentStreamTime >= attrEndColoringTime)
				{
					coloringNeedsClear = true;

					if (removeFromMap)
					{
						fieldTemporaryColoringEndTimeMap.remove(attrId);
					}
				}
			}

			return coloringNeedsClear;
		}

		/**
		 * Refills the map from scratch, so it holds only fields that changed since
		 * streamLastUpdatedTime. A symbol with an error code outputs that code only when
		 * streamLastUpdatedTime is 0 and never outputs its fields.
		 */
		public void updateQuotes(String symbol, SymbolData symbolData, Map<String, Integer> fieldMap, FieldColoringHelper fieldColoring, long currentStreamTime, long streamLastUpdatedTime)
		{
			super.clear();
			put("symbology", symbol);

			if (symbolData != null)
			{
				if (symbolData.getErrorCode() != 0)
				{
					if (streamLastUpdatedTime == 0)
					{
						put("errorCode", Integer.toString(symbolData.getErrorCode()));
					}

					return;
				}

				for (Map.Entry<String, Integer> entry : fieldMap.entrySet())
				{
					String fieldName = entry.getKey();
					Integer fieldIdInt = entry.getValue();

					updateQuotes(symbolData, fieldName, fieldIdInt, fieldColoring, currentStreamTime, streamLastUpdatedTime);
				}
			} // end if (symbolData != null)
		} // end updateQuotes

		/**
		 * Writes one field when its value is newer than the last build or its temporary coloring
		 * has expired. An attribute that is missing is first looked up as a widget, then
		 * subscribed by id.
		 */
		private void updateQuotes(SymbolData symbolData, String fieldName, Integer fieldIdInt, FieldColoringHelper fieldColoring, long currentStreamTime, long streamLastUpdatedTime)
		{
			SymbolAttributeData attr = symbolData.getAttribute(fieldIdInt.intValue());

			// before logging an error message, check to see if this is a widget field
			if (attr == null && WidgetUtil.isWidgetField(fieldName))
			{
				attr = WidgetUtil.getSymbolAttributeData(symbolData, fieldName, true);

				if (attr != null) 
				{
					symbolData.putAttribute(attr);
				}
			}

			if (attr == null)
			{
				// this should never happen, but in case it does, try to re-acquire and track the fid
				StringOut.println("Field " + fieldName + " (" + fieldIdInt + ") not found for " + symbolData.toString() + " - attempting to add now");
				FieldID fieldID = FieldIDList.get(fieldIdInt.intValue());

				if (fieldID != null)
				{
					symbolData.subscribeFID(fieldID);
					attr = symbolData.getAttribute(fieldIdInt.intValue());
				}
			}

			if (attr != null)
			{
				// Custom and customer field values are read elsewhere; only other attributes are
				// refreshed here before their timestamp is checked.
				boolean isNormalField = !(attr instanceof CustomAD) && !(attr instanceof CustomerFieldAD);

				// custom and customer field values are not read here, as that may trigger long running execution
				if (isNormalField)
				{ 
					attr.getValue();
				}

				// Passing true forgets the expired coloring, so its clear is sent once.
				boolean clearTemporaryColoring = needsClearTemporaryColoring(currentStreamTime, fieldIdInt, true);

				long attrUpdatedTime = attr.getLastUpdateLocalTime();

				// attributes without a last updated time are always put in the output
				boolean updateAttrValue = (attrUpdatedTime == 0 || streamLastUpdatedTime == 0 || attrUpdatedTime > streamLastUpdatedTime);

				// Example: with the previous build at t=5000, an attribute updated at t=4800 whose
				// coloring has not expired is skipped, while one updated at t=5200 is written.
				if (updateAttrValue || clearTemporaryColoring)
				{
					// Special handlers come first; a true result means the field was handled even
					// when the handler chose to write nothing.
					boolean handled = handleSpecialFields(fieldName, fieldIdInt, symbolData, attr);

					if (handled)
					{
						// nothing to do
					}
					else if (fieldIdInt == 3841 && streamLastUpdatedTime == 0) // symbology (id 3841)
					{
						// only add the raw symbology on the initial update
						put(fieldName, symbolData.toString());
					}
					else if (attr instanceof PriceAD)
					{
						putPriceValue(fieldName, fieldIdInt, (PriceAD)attr);
					}
					else if (attr instanceof DoubleAD)
					{
						putDoubleValue(fieldName, fieldIdInt, (DoubleAD)attr);
					}
					else if (attr instanceof LongAD)
					{
						putLongValue(fieldName, fieldIdInt, (LongAD)attr);
					}
					else if (attr instanceof IntegerAD)
					{
						putIntegerValue(fieldName, fieldIdInt, (IntegerAD)attr);
					}
					else
					{
						// use the default string/value output
						putAttrValue(fieldName, fieldIdInt, attr);
					}

					// skip the field coloring when this update only clears a temporary coloring
					if (fieldColoring != null && (!clearTemporaryColoring || updateAttrValue))
					{
						putFieldColoring(fieldName, attr, fieldColoring, currentStreamTime);
					}

					if (isNormalField)
					{
						// A normal field that has a value but no timestamp is stamped with this
						// build's reference time, so later incremental builds skip it until it
						// updates. With a reference of 5000, the next build with reference 6000
						// finds 5000 not newer and skips it.
						attrUpdatedTime = attr.getLastUpdateLocalTime();

						if (attrUpdatedTime == 0)
						{
							String value = this.get(fieldName);

							// no value = zero timestamp.. we will not store the last updated time
							if (value != null && !value.isEmpty())
							{
								attr.setLastUpdateLocalTime(streamLastUpdatedTime);
							}
						}
					}
				} // end if (updateAttrValue || clearTemporaryColoring)
			} // end if (attr != null)
		} // end updateQuotes

		/**
		 * Writes the display text and, when wanted, the raw double. For a signed field, "1.25"
		 * becomes "+1.25", while "-0.5" and zero values are left as they are.
		 */
		private void putPriceValue(String name, int fieldIdInt, PriceAD attr)
		{
			double price = attr.getDoubleValue();
			String priceDisplay = attr.toString();

			// prefix positive values of signed fields with a plus sign
			if (isSignedFloatField(fieldIdInt) && Double.isFinite(price) && (priceDisplay != null && !priceDisplay.isEmpty() && Character.isDigit(priceDisplay.charAt(0))) && !isZero(price))
			{
				priceDisplay = "+" + priceDisplay;
			}

			put(name, priceDisplay);

			// include the raw price when requested, or always for click trade fields
			if (includeRaw || isRawClickTradeField(fieldIdInt))
			{
				put(name + "-raw", Double.toString(price));
			}
		} // end putPriceValue

		/**
		 * Like putPriceValue, but the raw value goes through NumberFormatUtil.roundDoubleTo and is
		 * left out when the value is NaN or infinite.
		 */
		private void putDoubleValue(String name, int fieldIdInt, DoubleAD attr)
		{
			double value = attr.getDoubleValue();
			String valueDisplay = attr.toString(); // always use to string for display on client

			// prefix positive values of signed fields with a plus sign
			if (isSignedFloatField(fieldIdInt) && (valueDisplay != null && !valueDisplay.isEmpty()) && Double.isFinite(value) && Character.isDigit(valueDisplay.charAt(0)) && !isZero(value))
			{
				valueDisplay = "+" + valueDisplay;
			}

			put(name, valueDisplay);

			if (includeRaw || isRawClickTradeField(fieldIdInt))
			{
				if (!Double.isNaN(value) && !Double.isInfinite(value))
				{
					String valueRawStr = NumberFormatUtil.roundDoubleTo(value, 10, 2);
					put(name + "-raw", valueRawStr);
				}
			}
		} // end putDoubleValue

		/**
		 * Display text plus the long value as the raw string when wanted.
		 */
		private void putLongValue(String name, int fieldIdInt, LongAD attr)
		{
			long value = attr.getLongValue();
			String valueDisplay = attr.toString();

			put(name, valueDisplay);

			if (includeRaw || isRawClickTradeField(fieldIdInt))
			{
				put(name + "-raw", Long.toString(value));
			}
		} // end putLongValue

		/**
		 * Display text plus the int value as the raw string when wanted.
		 */
		private void putIntegerValue(String name, int fieldIdInt, IntegerAD attr)
		{
			int value = attr.getIntValue();
			String valueDisplay = attr.toString();

			put(name, valueDisplay);

			if (includeRaw || isRawClickTradeField(fieldIdInt))
			{
				put(name + "-raw", Integer.toString(value));
			}
		} // end putIntegerValue

		/**
		 * Fallback for other attribute types: only the attribute's string form is written, with no
		 * raw value.
		 */
		private void putAttrValue(String name, int fieldIdInt, SymbolAttributeData attr)
		{
			if (attr != null)
			{
				String value = attr.toString();
				put(name, value);
			}
		}

		/**
		 * Records temporary colorings and writes color keys. A widget stores its coloring end time
		 * only when it is later than now and gets no color keys; any other field is timestamped
		 * when its foreground or background behaviour is one of the three temporary behaviours,
		 * then gets name-fg and name-bg keys for any color the helper returns.
		 */
		private void putFieldColoring(String attrName, SymbolAttributeData attr, FieldColoringHelper fieldColoring, long currentTime)
		{
			int attrId = attr.getID().getAttributeID();

			if (attr instanceof WidgetAD)
			{
				WidgetAD widgetAD = (WidgetAD)attr;

				long endColoringTimestamp = widgetAD.getTemporaryColoringEndTimestamp();

				// only save end coloring time if it is in the future
				if (endColoringTimestamp > currentTime)
				{
					fieldTemporaryColoringEndTimeMap.put(attrId, endColoringTimestamp);
				}
			}
			else
			{
				boolean isTemporary = false;
				FieldColoringBehavior behavior = FieldColoringDefaults.getForegroundColoringBehavior(attr);

				if (behavior != null && (behavior == FieldColoringBehavior.DIRECTIONAL_TEMPORARY || behavior == FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY || behavior == FieldColoringBehavior.NET_FOR_DAY_TEMPORARY))
				{
					isTemporary = true;
				}

				behavior = FieldColoringDefaults.getBackgroundColoringBehavior(attr);

				if (behavior != null && (behavior == FieldColoringBehavior.DIRECTIONAL_TEMPORARY || behavior == FieldColoringBehavior.NET_PLUS_FOR_DAY_TEMPORARY || behavior == FieldColoringBehavior.NET_FOR_DAY_TEMPORARY))
				{
					isTemporary = true;
				}

				if (isTemporary)
				{
					fieldTemporaryColoringLastUpdateMap.put(attrId, currentTime);
				}

				String fieldColoringFg = fieldColoring.getFieldForegroundColoring(attr.getID().getAttributeID());
				String fieldColoringBg = fieldColoring.getFieldBackgroundColoring(attr.getID().getAttributeID());

				if (fieldColoringFg != null)
				{
					this.put(attrName + "-fg", fieldColoringFg);
				}

				if (fieldColoringBg != null)
				{
					this.put(attrName + "-bg", fieldColoringBg);
				}
			}
		} // end putFieldColoring

		/**
		 * Order matters: custom attributes and widgets match by type for any id, several ids match
		 * only with a given attribute type, and the last three ids match regardless of type.
		 */
		private boolean handleSpecialFields(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = false;

			if (attr instanceof CustomAD)
			{
				handled = handleCustomField(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 3848 && attr instanceof QuoteTrendAD)
			{
				handled = handleTrend(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 4162 && attr instanceof TrajectoryAD)
			{				
				handled = handleTrajectory(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (attr instanceof WidgetAD)
			{
				handled = handleWidgetFields(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 14201 && attr instanceof ProfileVolumeAD)
			{
				handled = handleVolumeProfile(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 190 && attr instanceof DoubleAD)
			{
				handled = handleTotalMFlow(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 1799)
			{
				handled = handleTradingStatus(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 3937)
			{
				handled = handleColorPack(fieldName, fieldIdInt, symbolData, attr);
			}
			else if (fieldIdInt == 3921)
			{
				handled = handleFlag(fieldName, fieldIdInt, symbolData, attr);
			}

			return handled;
		} // end handleSpecialFields

		/**
		 * Uses the cached string so this build does not start a possibly long custom evaluation;
		 * evaluation happens in triggerCustomAttrFieldUpdates.
		 */
		private boolean handleCustomField(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			CustomAD customAD = (CustomAD)attr;
			String value = customAD.toStringCached();
			put(fieldName, value);
			return handled;
		}

		/**
		 * A null value becomes empty; a value ending in "=" gets "|+" or "|-" from
		 * getIsLastNotSavedChangeUp, e.g. "x=" becomes "x=|+".
		 */
		private boolean handleTrend(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			String value = attr.toString();

			if (value == null)
			{
				value = "";
			}
			else if (!value.isEmpty() && value.endsWith("="))
			{
				QuoteTrendAD trendAD = (QuoteTrendAD)attr;
				boolean wasOlderTickUp = trendAD.getIsLastNotSavedChangeUp();
				value = value + "|" + (wasOlderTickUp ? "+" : "-");
			}

			put(fieldName, value);
			return handled;
		}			

		/**
		 * A country code of " US " becomes "us.gif"; a null or empty code, or one starting with
		 * "X", writes nothing but still counts as handled.
		 */
		private boolean handleFlag(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			String code = symbolData.getCountryCode();

			if (code != null)
			{
				code = code.trim();
			}

			if (code != null && !code.isEmpty() && !code.startsWith("X"))
			{
				String value = code.toLowerCase() + ".gif";
				put(fieldName, value);
			}

			return handled;
		}

		/**
		 * Writes each bar as a percentage of the largest, joined by "|". For volumes 0, 5, 200 and
		 * 1000: 0, 0.5+0.49 truncates to 0 but becomes 1 because the volume is not zero, 20, and
		 * 100, giving "0|1|20|100". A max of 0 makes every bar 0, and an empty list writes
		 * nothing.
		 */
		private boolean handleVolumeProfile(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			ProfileVolumeAD profileAttr = (ProfileVolumeAD)attr;

			StringBuilder builder = new StringBuilder();
			List<Long> volumes = profileAttr.getAverageVolumeList();

			if (volumes != null && !volumes.isEmpty())
			{
				int percentInt;
				long maxVolume = profileAttr.getMaxVolume(volumes);
				int barNumber = 0;

				for (Long volumeBar : volumes)
				{
					percentInt = 0;

					if (maxVolume != 0)
					{
						double percentDbl = ((double)volumeBar / (double)maxVolume) * 100.0;
						percentInt = (int)(percentDbl + 0.49);

						if (percentInt < 1)
						{
							percentInt = volumeBar == 0 ? 0 : 1;
						}

						if (percentInt > 100)
						{
							percentInt = 100;
						}
					}

					if (barNumber > 0)
					{
						builder.append("|");
					}

					builder.append(Integer.toString(percentInt));
					++barNumber;
				} // end for

				put(fieldName, builder.toString());
			} // end if volumes != null
			
			return handled;
		} // end handleVolumeProfile

		/**
		 * The field is reported as handled even when nothing is written, so errored or expired
		 * symbols get no fallback value.
		 */
		private boolean handleTrajectory(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			// if symbol has error, or it is expired, then don't return trajectory data
			if (symbolData.getErrorCode() == 0 && !SymbolDataUtil.isSymbolExpired(symbolData))
			{
				TrajectoryAD trajectoryAttr = (TrajectoryAD)attr;
				TrajectoryData data = TrajectoryDataCalculator.getTrajectoryData(symbolData, trajectoryAttr);

				String jsonStr = RentazoHttpUtil.objectToJsonString(data, false);
				put(fieldName, jsonStr);
			}

			return handled;
		} // end handleTrajectory		

		/**
		 * Other widget types, errors and expired symbols write nothing but are still reported as
		 * handled.
		 */
		private boolean handleWidgetFields(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			// if symbol has error, or it is expired, then don't return widget data
			if (symbolData.getErrorCode() == 0 && !SymbolDataUtil.isSymbolExpired(symbolData))
			{
				if (attr instanceof WidgetHighLowAD)
				{
					WidgetHighLowAD widget = (WidgetHighLowAD)attr;
					Object data = widget.calculateData();

					String jsonStr = RentazoHttpUtil.objectToJsonString(data, false);
					put(fieldName, jsonStr);
				}
				else if (attr instanceof WidgetExchangeAD)
				{
					WidgetExchangeAD widget = (WidgetExchangeAD)attr;
					Object data = widget.calculateData();

					String jsonStr = RentazoHttpUtil.objectToJsonString(data, false);
					put(fieldName, jsonStr);
				}
			}

			return handled;
		}

		/**
		 * Written in the attribute's longString form instead of its default display text.
		 */
		private boolean handleTotalMFlow(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;
			String valueStr = ((DoubleAD)attr).longString();
			put(fieldName, valueStr);
			return handled;
		}

		/**
		 * Writes the color pack number with "-fg" and "-bg" colors as lowercase #rrggbb, e.g.
		 * Color(255, 128, 0) gives "#ff8000". A number of 0 or less, or a missing color, writes
		 * nothing.
		 */
		private boolean handleColorPack(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;

			int num = FutureContractsCollection.getInstance().getColorPackNumber(symbolData);

			if (num > 0)
			{
				Color colorBg = ColorPackUtil.determineBackgroundColor(symbolData);
				Color colorFg = ColorPackUtil.determineForegroundColor(symbolData);

				if ((colorBg != null) && (colorFg != null))
				{
					String hexStringBg = String.format("#%02x%02x%02x", colorBg.getRed(), colorBg.getGreen(), colorBg.getBlue());
					String hexStringFg = String.format("#%02x%02x%02x", colorFg.getRed(), colorFg.getGreen(), colorFg.getBlue());

					put(fieldName, Integer.toString(num));
					put(fieldName + "-fg", hexStringFg);
					put(fieldName + "-bg", hexStringBg);
				}
			}

			return handled;
		}

		/**
		 * Status text comes from SymbolDataUtil; null is written as an empty string so the field
		 * is still present.
		 */
		private boolean handleTradingStatus(String fieldName, int fieldIdInt, SymbolData symbolData, SymbolAttributeData attr)
		{
			boolean handled = true;

			String value = SymbolDataUtil.getQuoteTradeStatusString(symbolData);

			if (value == null) value = "";

			put(fieldName, value);
			return handled;
		}
	} // end class StreamSymbolData

	/**
	 * Tolerance 1e-9; NaN and infinities are never zero.
	 */
	private static boolean isZero(double value)
	{
		// NaN and infinity are never zero
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return false;
		}

		return Math.abs(value) < 0.000000001;
	}
	
	// fields that always include a raw value, so the client can use them in calculations
	static final HashSet<Integer> rawClickTradeFields = new HashSet<Integer>();
	static
	{
		rawClickTradeFields.add(35); // bid
		rawClickTradeFields.add(112); // bid-size
		rawClickTradeFields.add(34); // ask
		rawClickTradeFields.add(103); // ask-size
		rawClickTradeFields.add(116); // last
		rawClickTradeFields.add(3842); // last size
		rawClickTradeFields.add(3867);
	}

	private static boolean isRawClickTradeField(int fieldIdInt)
	{
		return rawClickTradeFields.contains(fieldIdInt);
	}

	// fields whose positive values are shown with a plus sign
	final static HashSet<Integer> signedFloatFields = new HashSet<Integer>();
	static
	{
		signedFloatFields.add(3845);
		signedFloatFields.add(3850);
		signedFloatFields.add(3865);
		signedFloatFields.add(3914);
		signedFloatFields.add(3915);
		signedFloatFields.add(3916);
	}

	private static boolean isSignedFloatField(int fieldIdInt)
	{
		return signedFloatFields.contains(fieldIdInt);
	}

	/**
	 * Computes trajectory output from the high, low, last and vwap prices read by id. Positions
	 * and trend are filled only when high exceeds low by more than 1e-7; any exception leaves the
	 * defaults (trend "UNKNOWN", positions -1).
	 */
	private static class TrajectoryDataCalculator
	{
		public static TrajectoryData getTrajectoryData(SymbolData symbolData, TrajectoryAD trajectoryAttr)
		{
			TrajectoryData data = new TrajectoryData();

			try
			{
				double high = getFieldPrice(symbolData, 104);
				double low = getFieldPrice(symbolData, 108);
				double last = getFieldPrice(symbolData, 116);
				double vwap = getFieldPrice(symbolData, 3858);
				double diffHL = high - low;
				boolean calculate = !isZero(diffHL) && isGT(high, low);

				if (calculate)
				{
					calculateTrend(data, trajectoryAttr);

					data.lastPosition = getPercentPlacement(last, low, high, true);
					data.vwapPosition = getPercentPlacement(vwap, low, high, true);
				} // end if calculate...
			}
			catch (Exception e)
			{}

			return data;
		} // end getTrajectoryData call

		/**
		 * Percent of value within low to high, clamped to 0..100 when close enough and -1
		 * otherwise. With low 10 and high 20, 21 gives 110, which is inside the lenient range and
		 * clamped to 100, while 22 gives 120 and returns -1; the strict range is -1 to 101.
		 */
		private static int getPercentPlacement(double value, double lowValue, double highValue, boolean lenient)
		{
			int percent = -1;

			int calculatedPercent = roundToInt(((value - lowValue) * 100.0) / (highValue-lowValue));

			int minAllowed = lenient ? -10 : -1;
			int maxAllowed = lenient ? 110 : 101;

			if (calculatedPercent >= minAllowed && calculatedPercent <= maxAllowed)
			{
				percent = calculatedPercent;

				if (percent < 0)
				{
					percent = 0;
				}
				else if (percent > 100)
				{
					percent = 100;
				}
			}

			return percent;
		} // end getPercentPlacement

		/**
		 * A latest trend of 1 maps to "UP", -1 to "DOWN" and any other value to "UNKNOWN".
		 */
		private static void calculateTrend(TrajectoryData data, TrajectoryAD trajectoryAttr)
		{
			int tmpTrend = trajectoryAttr.getLatestTrend();

			if (tmpTrend == 1)
			{
				data.trend = "UP";
			}
			else if (tmpTrend == -1)
			{
				data.trend = "DOWN";
			}
			else
			{
				data.trend = "UNKNOWN";
			}
		} // end calculateTrend

		/**
		 * Uses a wider tolerance, 1e-7, than the outer isZero.
		 */
		private static boolean isZero(double value)
		{
			return (value >= -0.0000001 && value <= 0.0000001);
		}

		private static boolean isGT(double value1, double value2)
		{
			double diff = value1 - value2;
			return diff > 0.0000001;
		}

		/**
		 * Rounds through Util.round with zero decimals, then casts to int.
		 */
		private static int roundToInt(double value)
		{
			return (int)Util.round(value, 0);
		}

		/**
		 * Returns 0 when the symbol is null or the attribute is missing or not a NumberAD.
		 */
		private static double getFieldPrice(SymbolData symbolData, int attrId)
		{
			double value = 0;

			if (symbolData != null)
			{
				SymbolAttributeData attr = symbolData.getAttribute(attrId);
				if (attr instanceof NumberAD)
				{
					value = ((NumberAD)attr).getDoubleValue();
				}
			}

			return value;
		}
	}

	/**
	 * Symbol list of a request; in JSON the list is named "symbologys".
	 */
	static class SubscribeSymbols
	{
		int delay = 1000; // note: delay is only used for active symbols
		/**
		 * The name used in the request JSON.
		 */
		@JsonProperty("symbologys")
		List<String> symbols;
	}

	static class SubscribeCustomerField
	{
		String name;
		String script;
	}

	/**
	 * setFields resolves only names, looking each one up in FieldIDList.
	 */
	static class SubscribeFields
	{
		List<String> names;
		List<String> calculated;
		List<SubscribeCustomerField> customer;
	}

	static class SubscribeWidgets
	{
		List<String> names;
	}

	/**
	 * Body of the create and update requests. includeRaw defaults to false, so raw values are then
	 * written only for the click trade fields.
	 */
	static class SubscribeRequest
	{
		String symbolType;
		boolean includeRaw;

		SubscribeFields fields;
		SubscribeSymbols active;
		SubscribeSymbols inactive;
		SubscribeWidgets widgets;
	}

	/**
	 * Serialized to JSON as the trajectory field's value.
	 */
	static class TrajectoryData
	{
		String trend = "UNKNOWN"; // UNKNOWN, UP or DOWN
		int vwapPosition = -1; // -1=unknown, 0-100 = position of vwap within range
		int lastPosition = -1; // -1=unknown, 0-100 = position of last within range

		// "| 1" keeps the scaled sizes odd
		int barLineWidth = ScaleUtil.deriveSize(4) | 1;
		int lastCircleWidth = ScaleUtil.deriveSize(12) | 1;
	} // end TrajectoryData
}
