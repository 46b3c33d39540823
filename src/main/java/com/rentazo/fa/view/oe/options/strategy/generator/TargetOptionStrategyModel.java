/*
 * Builds an option strategy model from a list of order targets, one TargetLegData per target.
 * Targets that lack real symbol data are subscribed for it; once every target has real data, or
 * after waiting up to two seconds, the option chain model is pointed at one target's symbol. When
 * that model reports a non-null chain, option data is matched to each leg. The legs are then
 * reordered, numbered and handed to the superclass, and a ready listener is fired once. The
 * disposed flag is checked at each stage, so pending work stops after dispose().
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyEquityLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyOptionLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.util.StringOut;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TargetOptionStrategyModel extends OptionStrategyModel {
	/**
	 * Keyed by target ID and filled alongside targetLegList; if two targets share an ID, the later
	 * one replaces the earlier here while the list keeps both.
	 */
	private final HashMap<Long, TargetLegData>targetLegMap = new HashMap<Long, TargetLegData>();
	/**
	 * Holds legs in target order until finishLegCreation reorders them; getTargetLegs hands this
	 * same list out.
	 */
	private final ArrayList<TargetLegData> targetLegList = new ArrayList<TargetLegData>();
	
	private OCDataStateModel ocDataModel = null;
	private AtomicBoolean disposed = new AtomicBoolean(false);
	private AtomicBoolean isReady = new AtomicBoolean(false);

	private Object listenerLock = new Object();
	/**
	 * Makes the ready listener fire at most once, whether whenReady is called before or after the
	 * model becomes ready.
	 */
	private boolean listenerCalled = false;
	private ActionListener readyListener = null;
	

	
	public TargetOptionStrategyModel(String name, List <NTarget> targets) {
		// init must come first: createLegList may call initOptionChain at once, and that uses
		// ocDataModel.
		init();
		createLegList(targets);
		setName(name);
	}
	
	public boolean isReady() {
		return isReady.get();
	}
	/**
	 * Decides under the lock but calls the listener outside it, so the listener cannot block other
	 * callers on listenerLock. Both whenReady and finishLegCreation call this, so whichever of the
	 * two happens second fires the listener. The event passed is null.
	 */
	private void checkNotifyListener() {
		ActionListener listener = null;
		synchronized (listenerLock) {
			if (this.isReady.get() && readyListener != null && !listenerCalled) {
				listener = readyListener;
				listenerCalled = true;
			}
		}
		
		if (listener != null) {
			listener.actionPerformed(null);
		}
	}
	/**
	 * Registering a new listener after one has already fired does nothing more, because
	 * listenerCalled stays true.
	 */
	public void whenReady(ActionListener readyListener) {
		synchronized (listenerLock) {
			this.readyListener = readyListener;
		}
		checkNotifyListener();
	}

	/**
	 * Returns the live internal list, so callers see the reorder made by finishLegCreation and the
	 * clearing done by dispose.
	 */
	public List<TargetLegData> getTargetLegs() {
		return targetLegList;
	}

	public OptionChain getOptionChain() {
		// dispose() sets ocDataModel to null, so this guard avoids dereferencing it afterwards.
		if (disposed.get()) {
			return null;
		}
		
		return ocDataModel.getOptionChain();
	}
	public SymbolData getUnderlierSymbolData() {
		if (disposed.get()) {
			return null;
		}
		
		return ocDataModel.getUnderlierSymbolData();
	}

	
	private void init() {
		setSameExpirationForLegs(false);
		ocDataModel = new OCDataStateModel(this);
		// Chain updates whose chain is null are ignored, and the listener stays registered until a
		// non-null chain arrives.
		ocDataModel.addOCDataStateListener(new OCDataStateModel.OCDataStateListener() {
			public void dataStateChanged(OCDataStateModel.OCDataStateEvent dataState) {
				if (disposed.get()) { return; }
				
				try {
					OptionChain optionChain = dataState.getOptionChain();
					if (optionChain != null) {
						// One-shot: the listener is removed once a non-null chain has been handled
						// without error, so later chain updates do not rebuild the legs.
						optionChainReady(optionChain);
						if (ocDataModel != null) {
							ocDataModel.removeOCDataStateListener(this);
						}
					}
				} catch (Exception e) {
					StringOut.printException(e);
				}
			}
			public void buttonChanged(OCDataStateModel.OCButtonChangeEvent event) {}
		});
	}
	
	public void dispose() {
		// compareAndSet lets only the first call run the cleanup, even if dispose is called
		// repeatedly or from several threads.
		if (disposed.compareAndSet(false,  true)) {
			if (ocDataModel != null) {
				ocDataModel.dispose();
				ocDataModel = null;
			}
			targetLegList.clear();
			targetLegMap.clear();
		}
	}
	
	
	private void createLegList(List <NTarget> targets) {
		if (disposed.get()) { return; }
		setLimitPriceInitialized(false);
		targetLegList.clear();
		targetLegMap.clear();
		int subscribeCount = 0;
		for (NTarget ntarget : targets) {
			TargetLegData data = new TargetLegData();
			data.setTarget(ntarget);
			targetLegList.add(data);
			targetLegMap.put(ntarget.getTargetID(), data);


			// Temporary or missing symbol data needs a subscription. For example, with two targets
			// where one has temporary data, subscribeCount ends at 1 and the polling thread is
			// used instead of an immediate initOptionChain.
			if (ntarget.isTmpSymbolData() || (ntarget.getSymbolData() == null)) {
				subscribeCount++;
				NTargetSymbolListener targetSymbolSubscriber = new NTargetSymbolListener(data); 
				targetSymbolSubscriber.subscribe(); 
			} else {
				data.setSymbolData(ntarget.getSymbolData());
			}
		}

		if (disposed.get()) { return; }
		if (subscribeCount == 0) {
			initOptionChain();
		} else {
			// Wait up to 2 seconds for all targets to receive real symbol data
			Thread subsribeCheckerThread = new Thread(new Runnable() {
				public void run() {
					long startTime = System.currentTimeMillis();
					long elapsedTime = 0;
					do {
						boolean allSubscribed = true;
						for (TargetLegData data : targetLegList) {
							NTarget ntarget = data.getTarget();
							if (ntarget.isTmpSymbolData() || (ntarget.getSymbolData() == null)) {
								allSubscribed = false;
								break;
							}
						}
						if (allSubscribed) {
							break;
						}
						if (disposed.get()) { return; }
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						elapsedTime = System.currentTimeMillis() - startTime;
					} while (elapsedTime < 2000);
					initOptionChain();
				}
			});
			
			subsribeCheckerThread.start();
		}
	}
	
	/**
	 * Prefers the first non-option symbol as the chain's symbol and falls back to the first option
	 * symbol. If no target has symbol data, no symbol is set, so the chain listener may never see
	 * a chain and the model stays not ready.
	 */
	private void initOptionChain() {
		if (disposed.get()) { return; }
        boolean ocIsPrimed = false;
		for (TargetLegData data : targetLegList) {
			NTarget ntarget = data.getTarget();
			SymbolData sd = ntarget.getSymbolData();
			if ((sd != null) && (!sd.isAnyOption())) {
				ocDataModel.setSymbolText(sd.getSubscribedSymbolString());
				ocIsPrimed = true;
				break;
			}
		}
		if (!ocIsPrimed) {
			for (TargetLegData data : targetLegList) {
				NTarget ntarget = data.getTarget();
				SymbolData sd = ntarget.getSymbolData();
				if ((sd != null) && (sd.isAnyOption())) {
					ocDataModel.setSymbolText(sd.getSubscribedSymbolString());
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the underlier's display string before the legs. Targets still without symbol data are
	 * skipped. Option data is looked up in order: from the symbol's attribute, then by subscribe
	 * string in the chain, then by the TSymInfo symbol.
	 */
	private void optionChainReady(OptionChain optionChain) {
		if (disposed.get()) { return; }
		SymbolData underlierSD = ocDataModel.getUnderlierSymbolData();
		setUnderlyerString(underlierSD.getDisplaySymbolString());
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if (sd == null) {
				continue;
			}
			OptionData optionData = null;
			// 3868: option data attribute
			OptionDataAD optionDataAD = (OptionDataAD) sd.getAttribute(3868);
			if (optionDataAD != null){
				optionData = (OptionData)optionDataAD.getValue();
			}
			if (optionData == null) {
				optionData = optionChain.findOptionDataFromSubscribeString(sd.getSubscribedSymbolString());
			}
			if ((optionData == null) && (sd.getTSymInfo() != null)) {
				optionData = optionChain.findOptionData(sd.getTSymInfo().getSymbol());
			}
			if (optionData != null) {
				data.setOptionData(optionData);
			}
		}
		finishLegCreation();
	}
	
	private void finishLegCreation() {
		if (disposed.get()) { return; }
		
		// Three passes split the legs into groups and keep the original order inside each group.
		// For example, [equity E, option O1, none N, option O2] becomes [O1, O2, E, N].
		ArrayList<TargetLegData> sortList = new ArrayList<TargetLegData>();
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (sd.isAnyOption())) {
				sortList.add(data);
			}
		}
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (!sd.isAnyOption())) {
				sortList.add(data);
			}
		}
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if (sd == null) {
				sortList.add(data);
			}
		}
		targetLegList.clear();
		targetLegList.addAll(sortList);
		
		// Options are numbered 1..k and equities k+1 onward. A TargetLegData with no symbol data
		// gets no leg and keeps a null leg.
		ArrayList<OptionStrategyLeg> legs = new ArrayList<OptionStrategyLeg>();
		int legNumber = 1;
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (sd.isAnyOption())) {
				OptionStrategyOptionLeg leg = initOptionLeg(data);
				if (leg != null) {
					leg.setLegNum(legNumber);
					legNumber++;
					legs.add(leg);
					data.setLeg(leg);
				}
			}
		}
		
		for (TargetLegData data : targetLegList) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (!sd.isAnyOption())) {
				OptionStrategyEquityLeg leg = initEquityLeg(data);
				if (leg != null) {
					leg.setLegNum(legNumber);
					legNumber++;
					legs.add(leg);
					data.setLeg(leg);
				}
			}
		}

		// The legs are stored before isReady is set, so a listener fired by checkNotifyListener
		// already sees them.
		super.setLegs(legs);
		isReady.set(true);
		checkNotifyListener();
	}
	
	private OptionStrategyOptionLeg initOptionLeg(TargetLegData data) {
		OptionStrategyOptionLeg leg = null;
		if (data != null) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (sd.isAnyOption())) {
				OptionData optionData = data.getOptionData();
				NTarget ntarget = data.getTarget();
				leg = new OptionStrategyOptionLeg();
				leg.setSymbol(sd);
				leg.setTargetID(ntarget.getTargetID());
				leg.setRawSize(ntarget.getLeavesQuantity());
				leg.setRawRatio(1);
				
				// 2 maps to SELL and 1 to BUY; any other value leaves the side null.
				int side = ntarget.getSide();
				String sideStr = null;
				if (side == 2) {
					sideStr = "SELL";
				} else if (side == 1) {
					sideStr = "BUY";
				}
				leg.setSide(sideStr);
				
				// 0 maps to OPEN and 1 to CLOSE; any other value leaves the position null.
				int position = ntarget.getOptionPosition();
				String positionStr = null;
				if (position == 0) { 
					positionStr = "OPEN";
				} else if (position == 1) {
					positionStr = "CLOSE";
				}
				leg.setPosition(positionStr);
				leg.setRefId(ntarget.getUserRefID());
				// With no option data, the leg is still built and returned, but the chain-derived
				// properties are not applied.
				if (optionData == null) {
					StringOut.println("OptionData is null for option leg symbol: " + sd.getDisplaySymbolString());
				} else {
					OptionStrategyUtils.setLegProperties(leg, optionData);
				}
			}
		}
		return leg;
	}
	
	private OptionStrategyEquityLeg initEquityLeg(TargetLegData data) {
		OptionStrategyEquityLeg leg = null;
		if (data != null) {
			SymbolData sd = data.getSymbolData();
			if ((sd != null) && (!sd.isAnyOption())) {
				NTarget ntarget = data.getTarget();
				leg = new OptionStrategyEquityLeg();
				leg.setSymbol(sd);
				leg.setTargetID(ntarget.getTargetID());
				leg.setRawSize(ntarget.getLeavesQuantity());
				leg.setRawRatio(1);
				leg.setRefId(ntarget.getUserRefID());
				int side = ntarget.getSide();
				String sideStr = null;
				if (side == 2) {
					sideStr = "SELL";
				} else if (side == 1) {
					sideStr = "BUY";
				}
				leg.setSide(sideStr);
			}
		}
		return leg;
	}
	
	
	/**
	 * Subscribes through the master user's portfolio to get real symbol data for one leg. On an
	 * event of type 1 it stores that data on the leg and its target, then unsubscribes. After
	 * dispose it only unsubscribes.
	 */
	private class NTargetSymbolListener implements NSymbolChangedListener {
		private TargetLegData data = null;
		private SymbolData tmpSymbolData = null;
		
		public NTargetSymbolListener(TargetLegData data) {
			this.data = data;
		}
		public void subscribe() {
			NTarget ntarget = data.getTarget();
			// -1 means no exchange code; only a positive value is applied to the SymbologyInfo.
			int exchangeID = -1;
			OEMessage oeMessage = ntarget.getOEMessage();
			if (oeMessage != null) {
				// 29: exchange code field
				OEFieldLong exchangeField = oeMessage.getLong(29);
				if (exchangeField != null) {
					exchangeID = exchangeField.getDataAsInt();
				}
			}
			String symbol = null;
			SymbolData sdTmp = ntarget.getSymbolData();
			if (sdTmp != null) {
				symbol = sdTmp.getSubscribedSymbolString();
			}
			// Falls back to the target's symbology string. If that is null too, nothing is
			// subscribed and the polling thread waits out its full two seconds.
			if (symbol == null) {
				symbol = ntarget.getRentazoSymbology();
			}
			if (symbol != null) {
				String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
				SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
				if (exchangeID > 0) {
					symbologyInfo.setExchangeCode(exchangeID);
				}
				// The SymbolData returned here is kept so the listener can be removed even when a
				// later event carries no symbol data.
				this.tmpSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
			}
		}
		
		public int getChangeTypeMask() {
			return 1;
		}
		/**
		 * Events of other types keep the subscription. Unsubscribing removes the listener using
		 * the event's symbol data when present, else the one kept from subscribe. It then clears
		 * data, so later events cannot write to the leg.
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			boolean unsubscribe = false;
			SymbolData symbolData = event.getSymbolData();
			
			if (disposed.get()) {
				unsubscribe = true;
			} else if (event.isEventType(1)) {
				if ((symbolData != null)  && (data != null)) {
					data.setSymbolData(symbolData);
				}
				unsubscribe = true;
			} 
			if (unsubscribe) {
				if (symbolData != null) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
				} else if (this.tmpSymbolData != null) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.tmpSymbolData, this);
				}
				data = null;
				tmpSymbolData = null;
			}
		}
	}	

	/**
	 * Ties a target to its resolved symbol data, option data and built leg. getLegNumber and
	 * getSideString read the leg, so they need a leg to have been set by finishLegCreation.
	 */
	public class TargetLegData {
		NTarget target = null;
		OptionData optionData = null;
		SymbolData symbolData = null;
		OptionStrategyLeg leg = null;
		boolean targetSizeValid = true;
		
		public TargetLegData() {
		}
		
		public OptionStrategyLeg getLeg() {
			return leg;
		}
		public void setLeg(OptionStrategyLeg leg) {
			this.leg = leg;
		}
		public int getLegNumber() {
			return leg.getLegNum();
		}
		public String getSideString() {
			return leg.getSide();
		}
		public boolean isEquityLeg() {
			return leg instanceof OptionStrategyEquityLeg;
		}
		public boolean isOptionLeg() {
			return leg instanceof OptionStrategyOptionLeg;
		}
		
		public NTarget getTarget() {
			return target;
		}
		public void setTarget(NTarget target) {
			this.target = target;
		}
		public OptionData getOptionData() {
			return optionData;
		}
		public void setOptionData(OptionData optionData) {
			this.optionData = optionData;
		}
	
		public SymbolData getSymbolData() {
			return symbolData;
		}
		/**
		 * Also writes into the target, which is what the polling thread and initOptionChain read.
		 */
		public void setSymbolData(SymbolData symbolData) {
			this.symbolData = symbolData;
			target.setSymbolData(symbolData);
		}
		
		/**
		 * Valid only with a target and the size flag set; the flag starts true and changes only
		 * through setTargetSizeValid.
		 */
		public boolean isTargetValid() {
			return (target != null) && isTargetSizeValid();
		}

		public boolean isTargetSizeValid() {
			return targetSizeValid;
		}

		public void setTargetSizeValid(boolean targetSizeValid) {
			this.targetSizeValid = targetSizeValid;
		}
	}
}
