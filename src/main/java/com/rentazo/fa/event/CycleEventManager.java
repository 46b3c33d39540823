/*
 * Turns a request to "cycle" a symbol, order message, target or custom data into a
 * CycleWindowEvent and posts it through EventRegistry under EVENT_STRING, so windows sharing a
 * link number can update themselves. Callers fill a CycleEventMap, directly or through the cycle,
 * try…CycleEvent and cycleAll helpers; cycle or cycleDelayed checks the map, and doCycle resolves
 * the window number from the source, picks a CycleType and reserves that window number. The static
 * cycling sets hold, per CycleType, the window numbers with an event in flight; a second cycle to
 * the same window and type is dropped until finishCycle releases it. For NORMAL cycles the manager
 * also moves the portfolio cycle times and the global cycle symbol from the previous symbol to the
 * new one. The getCycleSymbol methods normalise a SymbolData or order message into the symbol
 * string used for cycling.
 */
package com.rentazo.fa.event;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventCompleteListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldMath;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.integrated.CycleCustomData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CycleEventManager
{
	/**
	 * Event name under which every CycleWindowEvent is posted to EventRegistry.
	 */
	public static final String EVENT_STRING = "CycleWindow";

	public static final String DISPOSED_STRING = "ticketDisposed";

	/**
	 * Keys of CycleEventMap; which of the message keys are present decides the CycleType in
	 * determineCycleTypeFromMapParams.
	 */
	public enum PARAMS
	{
		SOURCE,
		SYMBOL,
		WINDOWNUM,
		TARGET,
		REMOTE,
		OEMESSAGE,
		SYMBOLDATA,
		COMBOFRAME,
		MLSSTRING,
		DR_OEMESSAGE,
		DR_FULL_OEMESSAGE,
		ACCOUNT_MESSAGE,
		IOI_SIDE_CYCLE,
		CYCLE_EXPIRED_FUTURES,
		ORDER_TICKET_ACTION_MESSAGE,
		CYCLE_CUSTOM_DATA
	}

	public enum CycleType
	{
		NORMAL,
		ACCOUNT,
		DEST_RECOMMEND,
		DEST_RECOMMEND_FULL,
		ORDER_TICKET_ACTION,
		IOI_CYCLE,
		CYCLE_CUSTOM_DATA
	}

	/**
	 * Global switch checked first by isShouldCycle; while false, every cycle request yields no
	 * event.
	 */
	private static AtomicBoolean cyclingEnabled = new AtomicBoolean(true);// TRUE on launch
	/**
	 * One set per CycleType, all created in the static block below so get never returns null for a
	 * real type; a window number stays in its set from isShouldCycle until finishCycle, which
	 * blocks overlapping cycles to the same window and type.
	 */
	static HashMap<CycleType, HashSet<Integer>> cycling = new HashMap<CycleType, HashSet<Integer>>();
	static
	{
		for (final CycleType cycleType : CycleType.values())
			cycling.put(cycleType, new HashSet<Integer>());
	}

	static CycleEventManager instance = null;

	private CycleEventManager()
	{
		// singleton class
	}

	/**
	 * Lazily creates the single instance on first use; the static cycle entry points go through it
	 * to reach doCycle.
	 */
	public static CycleEventManager getInstance()
	{
		if (instance == null)
		{
			instance = new CycleEventManager();
			instance.initialize();
		}
		return instance;
	}

	private void initialize()
	{
	}

	/**
	 * Releases the window number reserved by isShouldCycle so the next cycle of the same type to
	 * that window is accepted; a null event is ignored.
	 */
	public static void finishCycle(CycleWindowEvent event)
	{
		if (event == null)
			return;

		final HashSet<Integer> windowNums = cycling.get(event.getCycleType());
		windowNums.remove(event.windowNum());
	}

	public static void turnOn()
	{
		cyclingEnabled.set(true);
	}

	public static void turnOff()
	{
		cyclingEnabled.set(false);
	}

	/**
	 * Returns true and reserves the window number in the set for cycleType only when cycling is
	 * on, the map has a window number and that number is not already reserved. Example: two NORMAL
	 * cycles to window 3 before the first finishes; the first adds 3 and proceeds, the second
	 * finds 3 and returns false, so doCycle returns null.
	 */
	private static boolean isShouldCycle(CycleType cycleType, CycleEventMap map)
	{
		if (cyclingEnabled.get() != true)
			return false;

		boolean shouldCycle = true;
		Integer windowNum = map.windowNum();
		if (windowNum == null)
			return false;

		final HashSet<Integer> windowNumSet = cycling.get(cycleType);

		if (windowNumSet.contains(windowNum))
			shouldCycle = false;

		if (shouldCycle == true)
			windowNumSet.add(windowNum);

		return shouldCycle;
	}

	/**
	 * A double click always counts as a cycle click, a single click only when the user enabled
	 * single-click cycling; any other count, such as 3, does not.
	 */
	public static final boolean isCycleMouseEvent(MouseEvent me)
	{
		if (me == null)
			return false;

		final int clickCount = me.getClickCount();
		final boolean isSingleClick = UserData.isEnableSingleClickCycling();
		return (clickCount == 1 && isSingleClick) || (clickCount == 2);
	}

	/**
	 * method to cause an event notification to be sent to all open frames and forms by firing event with link number 1
	 * 
	 * @param source
	 *            Object generating the event
	 * @param symbol
	 *            to be used to populate form
	 * @return CycleWindowEvent associated with this event
	 */
	public static final CycleWindowEvent cycleAll(Object source, String symbol)
	{
		final CycleEventMap map = new CycleEventMap(source, symbol, 1);
		return cycle(map);
	}

	/**
	 * method to cause an event notification to be sent to the windows linked to the source
	 * 
	 * @param source
	 *            Object generating the event
	 * @param symbol
	 *            to be used to populate form
	 * @return CycleWindowEvent associated with this event
	 */
	public static final CycleWindowEvent cycle(Object source, String symbol)
	{
		final CycleEventMap map = new CycleEventMap(source, symbol);
		return cycle(map);
	}

	/**
	 * method to cause an event notification to be sent to a particular windowNum of window forms by firing event as a particular windowNum
	 * Event
	 * 
	 * @param source
	 *            Object generating the event
	 * @param symbol
	 *            to be used to populate form
	 * @param linkNumber
	 *            window number to cycle to
	 * @return CycleWindowEvent associated with this event
	 */
	public static final CycleWindowEvent cycle(Object source, String symbol, int linkNumber)
	{
		final CycleEventMap map = new CycleEventMap(source, symbol, linkNumber);
		return cycle(map);
	}

	// Cycling by CyclingExpiredFutures
	public static final CycleWindowEvent cycle(Object source, String symbol, boolean cycleExpiredFutures)
	{
		final CycleEventMap map = new CycleEventMap(source, symbol, cycleExpiredFutures);
		return cycle(map);
	}

	/**
	 * Unlike the three-argument link overload, builds the map without a link number and sets it
	 * afterwards, so the expired-futures flag and the window number both end up in the map.
	 */
	public static final CycleWindowEvent cycle(Object source, String symbol, int linkNumber, boolean cycleExpiredFutures)
	{
		final CycleEventMap map = new CycleEventMap(source, symbol, cycleExpiredFutures);
		map.windowNum(linkNumber);
		return cycle(map);
	}

	/**
	 * Same checks as cycle(CycleEventMap), but a reserved event is posted half a second later
	 * unless the disableDelayedCycle system property is true.
	 */
	public static final CycleWindowEvent cycleDelayed(CycleEventMap map)
	{
		if (map == null)
		{
			StringOut.println("cycle(...) map cannot be null");
			return null;
		}
		if (!isValid(map))
			return null;

		return getInstance().doCycleDelayed(map);
	}

	public static final CycleWindowEvent cycle(CycleEventMap map)
	{
		if (map == null)
		{
			StringOut.println("cycle(...) map cannot be null");
			return null;
		}
		if (!isValid(map))
			return null;

		return getInstance().doCycle(map);
	}

	/**
	 * A map needs a source and either a non-empty symbol or custom data; CycleEventMap
	 * constructors that reject their input leave the source unset, so such maps always fail here.
	 */
	public static boolean isValid(CycleEventMap map)
	{
		final Object source = map.source();
		final String symbol = map.symbol();
		if (source == null)
		{
			StringOut.println("cycle(...) 'source' cannot be null");
			return false;
		}
		if ((symbol == null || symbol.isEmpty()) && map.cycleCustomData() == null)
		{
			StringOut.println("cycle(...) 'symbol'is null or empty");
			return false;
		}
		return true;
	}

	private final CycleWindowEvent doCycle(CycleEventMap map)
	{
		return doCycle(map, false);
	}

	private final CycleWindowEvent doCycleDelayed(CycleEventMap map)
	{
		return doCycle(map, true);
	}

	/**
	 * Returns the created event, or null when the source is linked to "None" or isShouldCycle
	 * refuses; with doDelayedCycle the event is returned at once while posting happens later.
	 */
	private final CycleWindowEvent doCycle(CycleEventMap map, boolean doDelayedCycle)
	{
		CycleWindowEvent event = null;
		// A ToolBar source always replaces any caller-set window number with its own link value.
		if (map.source() instanceof ToolBar)
		{
			// If "None" is selected, just return null
			final ToolBar toolBar = (ToolBar) map.source();
			if (toolBar.getLinked() == 0) return null;

			// Set window number
			map.put(PARAMS.WINDOWNUM, toolBar.getLinked());
		}
		else
		{
			// A LinkedComponent supplies the window number only when the caller did not set one.
			if (map.source() instanceof LinkedComponent && map.windowNum() == null)
			{
				// If the component in question is "None" Linked just return null
				final LinkedComponent linkedComp = (LinkedComponent) map.source();
				if (linkedComp.getLinked() == 0) return null;

				// Set the window number
				map.put(PARAMS.WINDOWNUM, linkedComp.getLinked());

				// If symbol is not null need to subscribeString the symbol
				if (map.symbol() != null)
				{
					// The symbol is rewritten into the portfolio's subscribe form, so listeners
					// see the same form however the source spelled it.
					map.put(PARAMS.SYMBOL, UserData.getMasterUser().getPortfolio().getSubscribeString(map.symbol()));
				}
			}
		}
		// The type must be known before isShouldCycle, because window numbers are reserved per
		// type.
		final CycleType cycleType = determineCycleTypeFromMapParams(map);

		if (isShouldCycle(cycleType, map))
		{
			event = new CycleWindowEvent(map, cycleType);

			if (doDelayedCycle)
			{
				// Boolean.getBoolean reads a JVM system property, so the delay is on unless
				// -DdisableDelayedCycle=true is given.
				if (!Boolean.getBoolean("disableDelayedCycle"))
				{
					// cycle once, half a second from now
					StringOut.println("Cycle - delaying cycle to allow Target Accept processing some time to complete");
					final CycleWindowEvent eventFinal = event;
					// A non-repeating Swing Timer fires its action once on the event dispatch
					// thread after 500 ms; the window number stays reserved during the wait.
					final Timer timer = new Timer(500, e -> {
						StringOut.println("Cycle - delayed cycle is cycling now");
						doCycleNow(eventFinal);
					});
					timer.setRepeats(false);
					timer.start();
				}
				else
				{
					StringOut.println("Cycle - would delay cycle but disableDelayedCycle=true vmotion is set - cycling now");
					doCycleNow(event);
				}
			}
			else
			{
				doCycleNow(event);
			}
		}
		return event;
	}

	/**
	 * Logs and posts the event, then for NORMAL cycles moves the cycle marks from the previous
	 * global cycle symbol to the new one.
	 */
	private void doCycleNow(final CycleWindowEvent event)
	{
		log(event);
		postEvent(event);
		if (event.isCycleType(CycleType.NORMAL) && UserData.getMasterUser() != null)
		{
			// Must run before setGlobalCycleSymbol below, since it reads the previous global
			// symbol to reset its cycle time.
			clearLastCycledSymbol();
			SymbolData sd = event.symbolData();
			if (sd == null)
			{
				sd = UserData.getMasterUser().getPortfolio().getSymbol(event.symbol());
			}

			String symbolString;
			if (sd != null)
			{
				symbolString = getCycleSymbol(sd);
				final long cycleTime = System.currentTimeMillis();
				// Every SymbolData sharing the same TSymInfo gets the same timestamp, so all views
				// of one instrument show the same cycle time.
				for (final SymbolData symbolData : getSymbolDatas(sd))
				{
					symbolData.setCycleTime(cycleTime);
				}
			}
			else
			{
				symbolString = UserData.getMasterUser().getPortfolio().getSubscribeString(event.symbol());
			}
			// When no SymbolData is found, the subscribe string of the raw symbol is stored
			// instead.
			CustomFieldMath.setGlobalCycleSymbol(symbolString);
		}
	}

	/**
	 * Returns all portfolio SymbolData entries for the same TSymInfo as an immutable copy, falling
	 * back to just the given one when it has no TSymInfo or the portfolio returns no iterator, and
	 * to an empty list for null.
	 */
	private List<SymbolData> getSymbolDatas(SymbolData symbolData)
	{
		if (symbolData == null)
		{
			return ImmutableList.of();
		}

		final TSymInfo tSymInfo = symbolData.getTSymInfo();
		if (tSymInfo == null)
		{
			return ImmutableList.of(symbolData);
		}

		final Iterator<SymbolData> symbolDatas = UserData.getMasterUser().getPortfolio().getSymbolDatas(tSymInfo);
		if (symbolDatas == null)
		{
			return ImmutableList.of(symbolData);
		}

		return ImmutableList.copyOf(symbolDatas);
	}

	/**
	 * Stops early when there is no previous global cycle symbol or the portfolio no longer has it.
	 */
	private void clearLastCycledSymbol()
	{
		// compute the last cycled symbol and reset its cycle time.
		final SymbologyInfo symbologyInfo = CustomFieldMath.getGlobalCycleSymbol();
		if (symbologyInfo == null)
		{
			return;
		}

		final SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
		if (symbolData == null)
		{
			return;
		}

		for (SymbolData globalSymbolData : getSymbolDatas(symbolData))
		{
			// -1 marks these entries as no longer the last cycled symbol.
			globalSymbolData.setCycleTime(-1);
		}
	}

	private void postEvent(CycleWindowEvent cwe)
	{
		EventRegistry.postEvent(EVENT_STRING, cwe);
	}

	/**
	 * Order matters when several messages are present: a map with both a destination
	 * recommendation and an account message becomes DEST_RECOMMEND. Target and plain order
	 * messages do not change the type, so such maps are NORMAL.
	 */
	private CycleType determineCycleTypeFromMapParams(CycleEventMap map)
	{
		if (map.drMessage() != null)
		{
			return CycleType.DEST_RECOMMEND;
		}
		else if (map.drFullMessage() != null)
		{
			return CycleType.DEST_RECOMMEND_FULL;
		}
		else if (map.accountMessage() != null)
		{
			return CycleType.ACCOUNT;
		}
		else if (map.orderTicketActionMessage() != null)
		{
			return CycleType.ORDER_TICKET_ACTION;
		}
		else if (map.cycleCustomData() != null)
		{
			return CycleType.CYCLE_CUSTOM_DATA;
		}
		else if (map.ioiCycleSide() != null)
		{
			return CycleType.IOI_CYCLE;
		}
		else
		{
			return CycleType.NORMAL;
		}
	}

	/**
	 * Writes one line naming the source and the kind of cycle, with the branch chosen by which
	 * payload the event carries.
	 */
	private void log(final CycleWindowEvent event)
	{
		String parentStr = null;
		if (event.source() instanceof Component)
		{
			final View parentView = View.getFirstParentView(event.source());

			if (parentView != null) parentStr = parentView.getWindowName();
		}
		String src = null;
		// The window name of the first enclosing View is preferred; the class-name path is built
		// only when there is none.
		if (parentStr != null)
		{
			src = parentStr;
		}
		else
		{
			// Builds a path of enclosing class names whose full name contains "rentazo" and not
			// "Docking". It stops at the first View. Example: a Button inside such a ListPanel
			// logs "ListPanel - Button".
			final StringBuilder builder = new StringBuilder(event.source().getClass().getSimpleName());
			if (event.source() instanceof Component)
			{
				Container parent = ((Component) event.source()).getParent();
				while (parent != null)
				{
					final String str = parent.getClass().getName();
					if (str.contains("rentazo") && (!str.contains("Docking")))
					{
						builder.insert(0, " - ");
						builder.insert(0, parent.getClass().getSimpleName());
					}
					if (parent instanceof View) break;

					parent = parent.getParent();
				}
			}
			src = builder.toString();
		}
		if (event.target() != null)
		{
			StringOut.println("Cycle symbol/target: " + event.symbol() + " (source: " + src + ")");
		}
		else if (event.drMessage() != null)
		{
			StringOut.println("Cycle destination recommendation message: " + event.drMessage().toString(1)
					+ " (source: " + src + ")");
		}
		else if (event.accountMessage() != null)
		{
			// Exceptions while reading the account name are swallowed, so logging never stops the
			// cycle, but the line is then not written.
			try
			{
				StringOut.println("Cycle symbol/account: " + event.symbol() + " / " + event.accountMessage().getAccountName() + " (source: " + src
						+ ")");
			}
			catch (Exception e)
			{
			}
		}
		else if (event.orderTicketActionMessage() != null)
		{
			StringOut.println("Cycle symbol/order ticket action: " + event.symbol() + " (source: " + src + ")\n" + event.orderTicketActionMessage().toString(2));
		}
		else if (!event.isCycleType(CycleType.NORMAL))
		{
			StringOut.println("Cycle symbol/" + event.getCycleType().toString() + " " + event.symbol() + " (source: " + src + ")");
		}
		else
		{
			StringOut.println("Cycle symbol: " + event.symbol() + " (source: " + src + ")");
		}
	}

	/**
	 * The event posted to listeners; it exposes the map values through read-only accessors and,
	 * once told that posting has completed, releases its window number.
	 */
	public class CycleWindowEvent extends EventObject implements EventCompleteListener
	{
		public final CycleEventMap map;
		public final CycleType cycleType;

		protected CycleWindowEvent(CycleEventMap map, CycleType cycleType)
		{
			// EventObject takes the map's source as its own source.
			super(map.get(PARAMS.SOURCE));
			if (!map.containsKey(PARAMS.SOURCE)) throw new NullPointerException("source cannot be null");
			if (cycleType == null) throw new NullPointerException("cycle type cannot be null");
			this.cycleType = cycleType;
			this.map = map;
		}

		public CycleType getCycleType()
		{
			return cycleType;
		}

		public boolean isCycleType(CycleType ctype)
		{
			return cycleType.equals(ctype);
		}

		public boolean isBasicCycleType()
		{
			return cycleType.equals(CycleType.NORMAL);
		}

		/**
		 * windowNum() is not null here for events made by doCycle, because isShouldCycle refuses
		 * maps without a window number before the event is created.
		 */
		public boolean shouldHandleCycle(int listenerLinkNum)
		{
			// listeners with link number 0 never handle the cycle,
			// listeners with link number 1 always do, all others only for their own window number.

			if (listenerLinkNum == 0) return false;
			if (listenerLinkNum == 1) return true;
			return listenerLinkNum == windowNum();
		}

		public final String symbol()
		{
			return map.symbol();
		}

		public final SymbolData symbolData()
		{
			return map.symbolData();
		}

		public final Object source()
		{
			return map.source();
		}

		public final Integer windowNum()
		{
			return map.windowNum();
		}

		public final NTarget target()
		{
			return map.target();
		}

		public final ComboFrame comboFrame()
		{
			return map.comboFrame();
		}

		public final OEMessage oeMessage()
		{
			return map.oeMessage();
		}

		public final OEMessage drMessage()
		{
			return map.drMessage();
		}

		public final OEMessage drFullMessage()
		{
			return map.drFullMessage();
		}

		/**
		 * An absent flag reads as false rather than null.
		 */
		public final Boolean cycleExpiredFutures()
		{
			return map.cycleExpiredFutures() != null ? map.cycleExpiredFutures() : false;
		}

		public final Integer ioiCycleSide()
		{
			return map.ioiCycleSide();
		}

		public final String mlsString()
		{
			return map.mlsString();
		}

		public final OEMessageAccount accountMessage()
		{
			return map.accountMessage();
		}

		public final OEMessage orderTicketActionMessage()
		{
			return map.orderTicketActionMessage();
		}

		public final CycleCustomData cycleCustomData()
		{
			return map.cycleCustomData();
		}

		public final CycleEventMap map()
		{
			return map;
		}

		/**
		 * finishCycle runs later on the Swing event dispatch thread, the same thread the delayed
		 * Timer uses.
		 */
		@Override
		public void eventPostComplete(final EventObject event)
		{
			SwingUtilities.invokeLater(() -> CycleEventManager.finishCycle(this));
		}
	}

	/**
	 * Parameter map with a fluent setter and a getter per key; setters go through doPut so a null
	 * value removes the key instead of storing null. Its getters are mostly private and are used
	 * by CycleEventManager and CycleWindowEvent.
	 */
	public static class CycleEventMap extends HashMap<PARAMS, Object>
	{
		/**
		 * The flag is added even if the two-argument constructor rejected its input, but the
		 * missing source still makes isValid fail.
		 */
		public CycleEventMap(Object source, String symbol, boolean cycleExpiredFutures)
		{
			this(source, symbol);
			cycleExpiredFutures(cycleExpiredFutures);
		}

		public CycleEventMap(Object source, String symbol, int linkNumber)
		{
			this(source, symbol);
			windowNum(linkNumber);
		}

		/**
		 * Invalid input is only logged and leaves source and symbol unset; nothing is thrown.
		 */
		public CycleEventMap(Object source, String symbol)
		{
			if (source == null || symbol == null || symbol.isEmpty())
			{
				StringOut.println("Invalid source or symbol: source=" + source + ", symbol=" + symbol);
				return;
			}
			source(source);
			symbol(symbol);
		}

		/**
		 * For custom-data cycles, which need no symbol; isValid accepts them because
		 * cycleCustomData is set.
		 */
		public CycleEventMap(Object source, int linkNumber, CycleCustomData cycleCustomData)
		{
			if (source == null || cycleCustomData == null)
			{
				StringOut.println("Invalid source or cycleCustomData");
				return;
			}
			source(source);
			windowNum(linkNumber);
			cycleCustomData(cycleCustomData);
		}

		/**
		 * Returns this so that raw puts can be chained like the typed setters; unlike doPut, it
		 * stores null values.
		 */
		@Override
		public CycleEventMap put(PARAMS key, Object value)
		{
			super.put(key, value);
			return this;
		}

		public final CycleEventMap symbol(String symbol)
		{
			return doPut(PARAMS.SYMBOL, symbol);
		}

		public final CycleEventMap symbolData(SymbolData sd)
		{
			return doPut(PARAMS.SYMBOLDATA, sd);
		}

		public final CycleEventMap source(Object source)
		{
			return doPut(PARAMS.SOURCE, source);
		}

		public final CycleEventMap windowNum(Integer windowNum)
		{
			return doPut(PARAMS.WINDOWNUM, windowNum);
		}

		public final CycleEventMap cycleExpiredFutures(boolean cycleExpiredFutures)
		{
			return doPut(PARAMS.CYCLE_EXPIRED_FUTURES, cycleExpiredFutures);
		}

		public final CycleEventMap oeMessage(OEMessage oeMessage)
		{
			return doPut(PARAMS.OEMESSAGE, oeMessage);
		}

		/**
		 * Stores the message under OEMESSAGE, converting an OrderMessage that is not already an
		 * OEMessage with toOEMessage; a null message removes the key.
		 */
		public final CycleEventMap orderMessage(OrderMessage orderMessage)
		{
			OEMessage oeMessage = null;
			if (orderMessage instanceof OEMessage)
			{
				oeMessage = (OEMessage) orderMessage;
			}
			else if (orderMessage != null)
			{
				oeMessage = orderMessage.toOEMessage();
			}
			return doPut(PARAMS.OEMESSAGE, oeMessage);
		}

		public final CycleEventMap target(NTarget target)
		{
			return doPut(PARAMS.TARGET, target);
		}

		public final CycleEventMap remote(Boolean isRemote)
		{
			return doPut(PARAMS.REMOTE, isRemote);
		}

		public final CycleEventMap comboFrame(ComboFrame comboFrame)
		{
			return doPut(PARAMS.COMBOFRAME, comboFrame);
		}

		public final CycleEventMap mlsString(String mlsString)
		{
			return doPut(PARAMS.MLSSTRING, mlsString);
		}

		public final CycleEventMap drMessage(OEMessage drMessage)
		{
			return doPut(PARAMS.DR_OEMESSAGE, drMessage);
		}

		public final CycleEventMap drFullMessage(OEMessage drFullMessage)
		{
			return doPut(PARAMS.DR_FULL_OEMESSAGE, drFullMessage);
		}

		public final CycleEventMap orderTicketAction(OEMessage orderTicketActionMessage)
		{
			return doPut(PARAMS.ORDER_TICKET_ACTION_MESSAGE, orderTicketActionMessage);
		}

		public final CycleEventMap cycleCustomData(CycleCustomData cycleCustomData)
		{
			return doPut(PARAMS.CYCLE_CUSTOM_DATA, cycleCustomData);
		}

		public final CycleEventMap accountMessage(OEMessageAccount accountMessage)
		{
			return doPut(PARAMS.ACCOUNT_MESSAGE, accountMessage);
		}

		public final CycleEventMap ioiCycleSide(Integer side)
		{
			return doPut(PARAMS.IOI_SIDE_CYCLE, side);
		}

		/**
		 * Removing on null keeps containsKey and the type checks in
		 * determineCycleTypeFromMapParams true only for values actually set.
		 */
		private final CycleEventMap doPut(PARAMS key, Object value)
		{
			if (value == null)
			{
				super.remove(key);
			}
			else
			{
				super.put(key, value);
			}
			return this;
		}

		/**
		 * Getters cast the stored value; a value of another type stored through the raw put would
		 * throw ClassCastException here.
		 */
		private final String symbol()
		{
			return (String) doGet(PARAMS.SYMBOL);
		}

		private final SymbolData symbolData()
		{
			return (SymbolData) doGet(PARAMS.SYMBOLDATA);
		}

		private final Object source()
		{
			return doGet(PARAMS.SOURCE);
		}

		private final Integer windowNum()
		{
			return (Integer) doGet(PARAMS.WINDOWNUM);
		}

		private final OEMessage oeMessage()
		{
			return (OEMessage) doGet(PARAMS.OEMESSAGE);
		}

		private final NTarget target()
		{
			return (NTarget) doGet(PARAMS.TARGET);
		}

		/**
		 * An absent remote flag reads as false.
		 */
		private final boolean isRemote()
		{
			final Boolean value = (Boolean) doGet(PARAMS.REMOTE);
			if (value != null) return value;
			return false;
		}

		private final ComboFrame comboFrame()
		{
			return (ComboFrame) doGet(PARAMS.COMBOFRAME);
		}

		private final String mlsString()
		{
			return (String) doGet(PARAMS.MLSSTRING);
		}

		private final OEMessage drMessage()
		{
			return (OEMessage) doGet(PARAMS.DR_OEMESSAGE);
		}

		private final OEMessage drFullMessage()
		{
			return (OEMessage) doGet(PARAMS.DR_FULL_OEMESSAGE);
		}

		private final OEMessageAccount accountMessage()
		{
			return (OEMessageAccount) doGet(PARAMS.ACCOUNT_MESSAGE);
		}

		private final OEMessage orderTicketActionMessage()
		{
			return (OEMessage) doGet(PARAMS.ORDER_TICKET_ACTION_MESSAGE);
		}

		private final CycleCustomData cycleCustomData()
		{
			return (CycleCustomData) doGet(PARAMS.CYCLE_CUSTOM_DATA);
		}

		public final Boolean cycleExpiredFutures()
		{
			return (Boolean) doGet(PARAMS.CYCLE_EXPIRED_FUTURES);
		}

		private final Integer ioiCycleSide()
		{
			return (Integer) doGet(PARAMS.IOI_SIDE_CYCLE);
		}

		private Object doGet(PARAMS key)
		{
			return get(key);
		}

	}// end of CycleEventMap

	/**
	 * Returns the cycling symbol string for the provided SymbolData object, falling back to the provided message, or null if the cycling
	 * symbol cannot be determined.
	 */
	public static String getCycleSymbol(SymbolData sd, OEMessage message)
	{
		// Falls back to the message only when the SymbolData yields null or an empty string.
		final String symbol = getCycleSymbol(sd);
		if (symbol == null || symbol.length() == 0) return getCycleSymbol(message);
		return symbol;
	}

	/**
	 * Returns a trimmed symbol string, or null when none can be found.
	 */
	public static String getCycleSymbol(SymbolData sd)
	{
		String symbol = null;
		if (sd != null)
		{
			final DataSource masterUser = UserData.getMasterUser();
			if (masterUser != null)
			{
				final PortfolioData portfolioData = masterUser.getPortfolio();
				if (portfolioData != null)
				{
					// The portfolio's cycle string is preferred; nullToEmpty and trim make a
					// missing or blank one fall through to the subscribed symbol.
					final String symbolString = Strings.nullToEmpty(portfolioData.getCycleString(sd)).trim();
					if (!symbolString.isEmpty())
					{
						symbol = symbolString;
					}
				}
			}
			if (symbol == null) symbol = sd.getSubscribedSymbolString();
			if (symbol != null && symbol.length() > 0)
			{
				// The string is normalised through SymbologyInfo: a positive exchange code from
				// the SymbolData is set, the country code is always cleared, and for non-options
				// the symbol type and center code are cleared too.
				final SymbologyInfo info = new SymbologyInfo(symbol);
				if (sd.getExchangeInt() > 0) info.setExchangeCode(sd.getExchangeInt());
				info.setCountryCode(""); // always
				if (!sd.isOption())
				{
					info.setSymbolType("");
					info.setCenterCode("");
				}

				symbol = info.getSubscribedString();
			}
		}
		// A result that is empty after trimming becomes null, so callers only need a null check.
		if (symbol != null)
		{
			symbol = symbol.trim();
			if (symbol.length() == 0) symbol = null;
		}
		return symbol;
	}

	/**
	 * Returns the cycling symbol string for the provided OrderMessage or null if the cycling symbol cannot be determined.
	 */
	public static String getCycleSymbol(OrderMessage message)
	{
		// Works like getCycleSymbol(SymbolData), but takes the full symbol and exchange code from
		// the message, and decides option handling from the parsed SymbologyInfo.
		String symbol = null;
		if (message != null)
		{
			symbol = OEUtil.getFullSymbol(message);
			if (symbol != null && symbol.length() > 0)
			{
				final SymbologyInfo info = new SymbologyInfo(symbol);
				final Long exchangeLong = message.getLongValue(29);
				// The exchange code is applied only when the field is present and positive.
				if (exchangeLong != null && exchangeLong.intValue() > 0) info.setExchangeCode(exchangeLong.intValue());
				info.setCountryCode(""); // always
				if (!info.isOption())
				{
					info.setSymbolType("");
					info.setCenterCode("");
				}
				symbol = info.getSubscribedString();
			}
		}
		if (symbol != null)
		{
			symbol = symbol.trim();
			if (symbol.length() == 0) symbol = null;
		}
		return symbol;
	}

	/**
	 * Cycles a target order to the windows on linkedValue and returns true when an event was
	 * created. Non-target messages and targets with less than one share left (overfill included)
	 * are refused; unaccepted targets are still cycled, with a warning.
	 */
	public static boolean tryTargetCycleEvent(SymbolOrderMessage targetMessage, ILFrame parentFrame, int linkedValue)
	{
		if (!OrderMessages.isTargetMessage(targetMessage)) return false;

		final boolean isAccepted = TargetUtil.isTargetAccepted(targetMessage);

		if (!isAccepted)
		{
			StringOut.println("Cycle - tryTargetCycleEvent: warning - a Target that is not accepted is being cycled.\n" + targetMessage.toString(1));
		}

		final long available = TargetUtil.currentSharesWithOverfill(targetMessage);
		if (available < 1)
		{
			StringOut.println("Cycle - tryTargetCycleEvent: Target not cycled.  Shares with overfill <= 0. " + targetMessage.toString(1));
			return false;
		}

		String cycleSymbolString = CycleEventManager.getCycleSymbolNullToEmpty(targetMessage.getSymbolData());
		if (cycleSymbolString.isEmpty())
		{
			StringOut.println("Cycle - tryTargetCycleEvent: Target not cycled.  cycleSymbolString is null or empty. " + targetMessage.toString(1));
			return false;
		}
		// need to fix symbol names that start with ERROR~

		if (cycleSymbolString.startsWith("ERROR~"))
		{
			// replaceAll removes every occurrence of the marker, not only the leading one.
			cycleSymbolString = cycleSymbolString.replaceAll("ERROR~", "");
		}
		// A null parentFrame or empty symbol leaves the map without a source, so the cycle below
		// returns null and this method returns false.
		final CycleEventMap map = new CycleEventMap(parentFrame, cycleSymbolString, linkedValue);
		map.target(NTarget.copyOf(targetMessage));
		map.symbolData(targetMessage.getSymbolData());

		// Unaccepted targets go through the half-second delayed cycle, accepted ones are cycled at
		// once.
		if (!isAccepted)
		{
			final CycleWindowEvent cycleWindowEvent = CycleEventManager.cycleDelayed(map);
			if (cycleWindowEvent == null)
			{
				StringOut.println("Cycle - tryTargetCycleEvent: Target not cycled.  CycledEventManager returned null CycleWindowEvent. " + targetMessage.toString(1));
				return false;
			}
		}
		else
		{
			final CycleWindowEvent cycleWindowEvent = CycleEventManager.cycle(map);
			if (cycleWindowEvent == null)
			{
				StringOut.println("Cycle - tryTargetCycleEvent: Target not cycled.  CycledEventManager returned null CycleWindowEvent. " + targetMessage.toString(1));
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds an order-entry message from an open position and cycles it to the windows on
	 * linkedValue; returns true only when an event was created. defaults must be non-null, as all
	 * four options are read from it.
	 */
	public static boolean tryPositionOrderCycleEvent(SymbolOrderMessage positionMessage, ILFrame parentFrame, int linkedValue, String cycleSymbol, TMProperties defaults)
	{
		if (positionMessage == null) return false;
		if (!OrderMessages.isPositionMessage(positionMessage)) return false;
		// All four options are off unless the defaults set them.
		final boolean cycleQty = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.to.ord.ticket", false);
		final boolean cycleContraSide = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.contra.side", false);
		final boolean cycleRefId = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.refid", false);
		final boolean cycleAcct = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.account", false);

		// Copies the position with a new message type, drops a fixed set of fields and adds the
		// link value as a field; the original position message is left unchanged.
		final OrderMessageBuilder builder = ImmutableOrderMessage.copyBuilder(positionMessage)
				.setType(61704)
				.deleteFields(27)
				.deleteFields(61)
				.deleteFields(60)
				.deleteFields(24)
				.deleteFields(42)
				.deleteFields(106)
				.addField(new OEFieldLong(65377, linkedValue));
		// Unless quantity cycling is on, the quantity-related fields are removed so the ticket
		// opens without them.
		if (!cycleQty)
		{
			builder.deleteFields(65284);
			builder.deleteFields(65369);
			builder.deleteFields(22);
			builder.deleteFields(36);
		}
		else
		{
			// When the position's field 26 is 0, field 65284 is set to 0 in the copy.
			final OEFieldLong posSide = (OEFieldLong) positionMessage.findField(26);
			if (posSide != null && posSide.getInteger() == 0)
			{
				builder.replaceField(new OEFieldLong(65284, 0));
			}
		}
		if (cycleContraSide)
		{
			// The contra side is computed from the trade type and field 87, which counts as 0 when
			// absent or not a long field.
			final int ttype = positionMessage.getTradeType();
			int atype = 0;
			final OEField field = positionMessage.findField(87);
			if (field instanceof OEFieldLong)
			{
				atype = ((OEFieldLong) field).getInteger();
			}
			final int contraSide = OEFieldTradeType.getContraSide(ttype, atype);
			builder.replaceField(new OEFieldLong(65172, contraSide));
		}

		if (cycleRefId)
		{
			final OEField field = positionMessage.findField(104);
			if (field != null)
			{
				final String refId = field.getDataAsString();
				// An empty ref id or the placeholder "multiple" (any case) is not copied.
				if (refId != null && !refId.isEmpty() && !"multiple".equalsIgnoreCase(refId))
				{
					builder.replaceField(new OEFieldString(64789, refId));
				}
			}
		}
		if (cycleAcct)
		{
			OEMessageAccount account = null;
			// The account is looked up by number when field 60 is a long, otherwise by the string
			// in field 24, first as account name, then as display name; only a non-empty display
			// name is written.
			OEField field = positionMessage.findField(60);
			if (field instanceof OEFieldLong)
			{
				final int accountNumber = ((OEFieldLong) field).getInteger();
				account = OEServerConnection.getAccountCollection().getAccount(accountNumber);
			}
			else
			{
				field = positionMessage.findField(24);
				if (field instanceof OEFieldString)
				{
					account = OEServerConnection.getAccountCollection().getAccountByName(((OEFieldString) field).getString());
					if (account == null)
					{
						account = OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString());
					}
				}
			}

			if (account != null)
			{
				final String acctName = account.getDisplayName();
				if (Util.isNotEmpty(acctName))
				{
					builder.replaceField(new OEFieldString(64793, acctName));
				}
			}
		}
		final OrderMessage cycleMessage = builder.build();
		// A caller-given symbol wins; otherwise it is derived from the built message.
		String symbol = Strings.nullToEmpty(cycleSymbol);
		if (symbol.isEmpty())
		{
			symbol = CycleEventManager.getCycleSymbolNullToEmpty(cycleMessage);
		}

		// The message goes under OEMESSAGE, so the cycle type stays NORMAL.
		final CycleWindowEvent cycleWindowEvent = CycleEventManager.cycle(new CycleEventMap(parentFrame, symbol).windowNum(linkedValue).orderMessage(cycleMessage));
		return (cycleWindowEvent != null);
	}

	/**
	 * Cycles an editable pending order as a change message to the windows on linkedValue; returns
	 * true only when an event was created.
	 */
	public static boolean tryPendingOrderCycleEvent(SymbolOrderMessage pendingMessage, ILFrame parentFrame, int linkedValue, String cycleSymbol)
	{
		// Orders that cannot be edited or changed are refused before any message is built.
		if (pendingMessage == null || !pendingMessage.canEdit()) return false;
		if (!OEMessage.canDoChangeOrder(pendingMessage))
		{
			StringOut.println("tryPendingOrderCycleEvent failed.  Cannot change order. " + pendingMessage.toString(1));
			return false;
		}
		// The copy keeps all fields of the pending order, with a new message type and the link
		// value added.
		final OrderMessage cycleMessage = ImmutableOrderMessage.copyBuilder(pendingMessage).setType(61719).addField(
				new OEFieldLong(65377, linkedValue)).build();
		final OEField messageTypeMaskField = pendingMessage.findField(681);
		if (messageTypeMaskField != null)
		{
			final int mask = messageTypeMaskField.getDataAsInt();
			// Any mask bit outside 0x9001 refuses the cycle. Example: mask 0x0001 passes, while
			// 0x0002 fails because 0x0002 & ~0x9001 is 0x0002.
			final int allowedBits = 0x9001;
			if ((mask & (~allowedBits)) != 0)
			{
				StringOut.println("tryPendingOrderCycleEvent failed. mask=" + mask + ", allowedBits=" + allowedBits + ". " + pendingMessage.toString(1));
				return false;
			}
		}
		// When neither the caller nor the message gives a symbol, the map has no source and cycle
		// returns null, so this method returns false.
		String symbol = cycleSymbol;
		if (Strings.isNullOrEmpty(symbol))
		{
			symbol = CycleEventManager.getCycleSymbolNullToEmpty(cycleMessage);
		}
		final CycleWindowEvent cycleWindowEvent = CycleEventManager.cycle(new CycleEventMap(parentFrame, symbol).windowNum(linkedValue).orderMessage(cycleMessage));
		return (cycleWindowEvent != null);

	}

	/**
	 * These wrappers turn a null cycle symbol into "" for callers that test isEmpty().
	 */
	public static String getCycleSymbolNullToEmpty(SymbolData symbolData)
	{
		return Strings.nullToEmpty(getCycleSymbol(symbolData));
	}

	public static String getCycleSymbolNullToEmpty(OrderMessage orderMessage)
	{
		return Strings.nullToEmpty(getCycleSymbol(orderMessage));
	}
}
