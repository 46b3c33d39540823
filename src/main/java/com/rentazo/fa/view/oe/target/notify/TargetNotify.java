/*
 * Collects target notifications from the portfolio broadcast and from cancel/replace requests,
 * decides which ones appear in a notification window, plays target sounds, and warns the logged-on
 * user when someone else takes one of their targets. TargetNotifyMessageProvider queues every
 * incoming message and handles them one at a time on its own worker thread. Each message is either
 * shown through handlePortfolioMessage followed by openTargetNotify, or silently reconciled
 * through updatePortfolioMessage. eventCache maps each target ID to its current row and is shared
 * by that worker and the Swing close and clear actions. A completed logon refreshes the accounts
 * whose cancel/replace requests are forwarded, and clears rows when the user changes.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OELogonDoneSubscriber;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A single instance acts both as the service-changed handler and as the logon notifier, and hands
 * itself to the listeners built in its constructor.
 */
public class TargetNotify implements OEServiceChangedHandler, OELogonDoneNotifier {

	static final int TARGET_NO_ASSIGNED_USER = 0;
	static final int TARGET_HAS_ASSIGNED_USER = 1;

	// Process safe Demand Holder
	private static class LazyInitializationHolder {
		/**
		 * The JVM creates this on the first getInstance call, when it initializes the holder
		 * class, and runs that initialization once. The constructor therefore runs on whichever
		 * thread calls getInstance first.
		 */
		private static TargetNotify instance = new TargetNotify();
	}

	public static TargetNotify getInstance() {
		return LazyInitializationHolder.instance;
	}

	private static final ResourceHandler SOUND_BUNDLE = Resource.getResource(SoundOptionsBundle.class);

	/**
	 * Must stay declared above COMPLETE_FIELD_INFO, because static fields initialize in textual
	 * order and buildCompleteFieldInfo reads this list; moved below, it would still be null there.
	 */
	public static final ImmutableList<NotifyFieldInfo> EXCLUDED_FIELD_INFO = ImmutableList.of(NotifyFieldInfo.iOE_ANUMBER);

	public static final Map<Integer, NotifyFieldInfo> COMPLETE_FIELD_INFO = buildCompleteFieldInfo();

	private final TargetNotifyComponent targetView;
	private NotifyFrameProvider fFrame;
	/**
	 * Building this starts its worker thread during field initialization, before the constructor
	 * body attaches it as a broadcast listener.
	 */
	private final TargetNotifyMessageProvider targetNotifyMessageProvider = new TargetNotifyMessageProvider();
	private final CancelReplaceSubscriberImpl cancelReplaceSubscriber = new CancelReplaceSubscriberImpl();
	/**
	 * Maps target ID to the row currently shown for it. The bimap's inverse lets a row be removed
	 * by value. Single calls are synchronized by the wrapper, but iterating values needs an
	 * explicit lock on the map.
	 */
	private final BiMap<Long, TargetNotifyMessage> eventCache = Maps.synchronizedBiMap(HashBiMap.<Long, TargetNotifyMessage>create());
	private final OEServiceChangedListener serviceListener;
	/**
	 * The constructor sets this from the notify settings alone; handleServiceMessage later also
	 * counts enabled sounds.
	 */
	private final AtomicBoolean isEnabled = new AtomicBoolean(false);
	/**
	 * Time of the previous openTargetNotify call, used to suppress repeated showing within one
	 * second.
	 */
	private long lastVisibleTime = 0;
	/**
	 * Names of accounts whose cancel/replace requests are forwarded to the worker. It stays empty
	 * until a logon completes and is replaced as a whole, never mutated.
	 */
	private ImmutableSet<String> shouldProcessOEReplaceMessagesForAccounts = ImmutableSet.of();
	/**
	 * Compared against the new user ID on each logon so that rows are cleared only when the user
	 * actually changes.
	 */
	private String oeUsername = "";

	private TargetNotify() {

		// Only logs; construction continues on any thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			StringOut.println("Error: " + this.getClass().getSimpleName() + " is not being initialized on the EventDispatchThread");
		}

		this.targetView = new TargetNotifyComponent();
		this.targetView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Close is ignored while a cancel or replace request row is still outstanding, so
				// those requests stay in view.
				if (e.getActionCommand().equals("action.close")) {
					boolean allowHide = frameCanHide();
					if (allowHide && TargetNotify.this.fFrame != null) {
						TargetNotify.this.fFrame.setVisible(false);
					}
				} else if (e.getActionCommand().equals("action.clear.events")) {
					clearAllNotifyEvents();
				}
			}
		});

		// Routes service-changed events to handleServiceMessage on this instance.
		this.serviceListener = new OEServiceChangedListener(this, this);
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, this.serviceListener);

		this.isEnabled.set(isOEServiceEnabled());
		// Attached regardless of isEnabled; handleServiceMessage attaches or detaches it only on
		// later enabled/disabled transitions.
		TMSystem.portfolioProvider().addBroadcastListener(this.targetNotifyMessageProvider);
		CancelReplaceMessageProvider.getInstance().addListener(this.cancelReplaceSubscriber);

		// Leads to notifyLogonDone after each successful logon.
		OELogonDoneSubscriber logonDoneSubscriber = new OELogonDoneSubscriber(this);
		logonDoneSubscriber.subscribe();
	}

	/**
	 * Removes every row except cancel/replace requests not yet marked removed, from both the cache
	 * and the view. Example: a plain target row and a pending replace row leave just the replace
	 * row.
	 */
	private void clearAllNotifyEvents() {
		List<TargetNotifyMessage> removedTargets = Lists.newArrayList();
		// Rows are collected under the lock and removed afterwards, because removing from the map
		// while iterating its values would throw ConcurrentModificationException.
		synchronized (this.eventCache) {
			for (TargetNotifyMessage event : this.eventCache.values()) {
				if (event.isCancelReplaceRequest() && !event.isRemoved()) {
					continue;
				}
				removedTargets.add(event);
			}
		}
		// Each inverse removal is a single synchronized call, so the lock is not held while the
		// view is updated.
		final BiMap<TargetNotifyMessage, Long> inverse = this.eventCache.inverse();
		for (TargetNotifyMessage event : removedTargets) {
			inverse.remove(event);
			this.targetView.removeNotify(event);
		}
		OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
		// With notify auto-close on, the frame is hidden here without consulting frameCanHide.
		if (this.fFrame != null && defaults.getBooleanProperty(null, "tms.notifyAutoClose", false)) {
			this.fFrame.setVisible(false);
		}
	}

	/**
	 * True when any of the five notify settings is on; all five are logged each time. Used at
	 * construction and on a defaults change.
	 */
	private boolean isOEServiceEnabled() {
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean isNotifyAssigned = defaults.getBooleanProperty(null, "tms.notifyAssignedTarget", false);
		boolean isNotifyAssignedCanceled = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetCanceled", false);
		boolean isNotifyOthers = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged", false);
		boolean isNotifyEveryone = defaults.getBooleanProperty(null, "tms.notify.assigned.everyone", false);
		boolean isNotifyModify = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged.alsoBySystem", false);
		boolean isEnabled = isNotifyAssigned || isNotifyAssignedCanceled || isNotifyOthers || isNotifyEveryone || isNotifyModify;
		StringOut.println(MoreObjects.toStringHelper(this.getClass())
				.add("isEnabled", isEnabled)
				.add("TMS_NOTIFY_TARGET_ASSIGNED_ME", isNotifyAssigned)
				.add("TMS_NOTIFY_TARGET_ASSIGNED_ME_CANCELED", isNotifyAssignedCanceled)
				.add("TMS_NOTIFY_TARGET_ASSIGNED_OTHERS", isNotifyOthers)
				.add("TMS_NOTIFY_TARGET_ASSIGNED_EVERYONE", isNotifyEveryone)
				.add("TMS_NOTIFY_TARGET_MODIFIED", isNotifyModify)
				.toString());
		return isEnabled;
	}

	/**
	 * False while any cancel/replace request row is present and not removed. Both the close action
	 * and the window-closing handler use this to keep the window open.
	 */
	private boolean frameCanHide() {
		boolean allowHide = true;
		synchronized (this.eventCache) {
			for (TargetNotifyMessage event : this.eventCache.values()) {
				if (event.isCancelReplaceRequest() && !event.isRemoved()) {
					allowHide = false;
					break;
				}
			}
		}
		return allowHide;
	}

	/**
	 * Decides whether a message opens the window. Checks run in order, and the first match wins:
	 * state 36915 always returns false; with the alsoBySystem setting, states 36914/36976/36977 or
	 * the presence of field 795 or 796 return true; for states 36911/36976/36977 the assignment
	 * settings are checked; finally, a target assigned to me with a field 1590 naming another user
	 * returns true.
	 */
	private boolean shouldSetVisible(OrderMessage msg) {
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean isNotifyAssigned = defaults.getBooleanProperty(null, "tms.notifyAssignedTarget", false);
		boolean isNotifyAssignedCanceled = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetCanceled", false);
		boolean isNotifyOthers = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged", false);
		boolean isNotifyEveryone = defaults.getBooleanProperty(null, "tms.notify.assigned.everyone", false);
		boolean isNotifyModify = defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged.alsoBySystem", false);
		boolean isCancelModify = false;
		boolean isCompleteModify = false;
		boolean isReady = false;
		boolean isPendModify = false;
		boolean isPendCancel = false;
		// Without a state field every state flag stays false, so only the 795/796 presence checks
		// and the field 1590 check can return true.
		OEFieldLong targetStateField = msg.getLong(36904);
		if (targetStateField != null) {
			int targetStateInt = targetStateField.getInteger();
			isCancelModify = targetStateInt == 36914;
			isCompleteModify = targetStateInt == 36915;
			isReady = targetStateInt == 36911;
			isPendModify = targetStateInt == 36976;
			isPendCancel = targetStateInt == 36977;
		}
		// Checked before any setting, so state 36915 never opens the window.
		if (isCompleteModify) {
			return false;
		}

		if (isNotifyModify) {
			if (isCancelModify) {
				return true;
			}
			if (isPendModify) {
				return true;
			}
			if (isPendCancel) {
				return true;
			}
			// Only the field's presence matters here, not its value.
			OEFieldDouble oldPrice = msg.getDouble(795);
			if (oldPrice != null) {
				return true;
			}
			OEFieldLong oldSize = msg.getLong(796);
			if (oldSize != null) {
				return true;
			}
		}

		String assignedUser = TargetUtil.getAssignedUser(msg);
		String myUser = OEServerConnection.getOEUserID();
		boolean isAssignedToMe = assignedUser.equalsIgnoreCase(myUser);
		boolean isAssignedToEveryone = assignedUser.equalsIgnoreCase("everyone");
		// Example: state 36911, assigned user "EVERYONE" in any case, and the everyone setting on
		// gives true. The same target assigned to another user needs the changed setting instead.
		if (isReady || isPendModify || isPendCancel) {
			if (isNotifyEveryone && isAssignedToEveryone) {
				return true;
			} else if (isNotifyOthers && !isAssignedToMe && !isAssignedToEveryone) {
				return true;
			} else if (isNotifyAssigned && isAssignedToMe) {
				return true;
			}
		}
		if (isNotifyAssignedCanceled && isAssignedToMe) {
			OEFieldString cancelUser = msg.getOEFieldString(1590);
			// Fires only when someone other than me appears in field 1590 on a target assigned to
			// me.
			if (cancelUser != null && !cancelUser.getString().equalsIgnoreCase(myUser)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Filters which targets may make a sound. The my-targets-only rule applies first. The tpas and
	 * exchange filters apply only when additional criteria exist and apply to this side, mine (me
	 * or everyone) or others. Without additional criteria every target that passes the first rule
	 * is allowed.
	 */
	private boolean meetsTargetSoundCriteria(OrderMessage msg) {
		boolean isMine = isAssignedToMe(msg) || isAssignedToEveryone(msg);
		// filter targets without sound
		boolean myTargetsOnly = SoundOptionsSettingsData.isMyTargetsOnly();
		if (myTargetsOnly && !isMine) {
			return false;
		}
		// can't filter if no criteria is set up
		boolean hasAdditionalCriteria = SoundOptionsSettingsData.hasAdditionalTargetCriteria();
		if (!hasAdditionalCriteria) {
			return true;
		}
		boolean applyCriteriaToMyTargets = SoundOptionsSettingsData.isApplyToMyTargets();
		boolean applyCriteriaToOtherTargets = SoundOptionsSettingsData.isApplyToOtherTargets();
		boolean additionalCriteriaIsApplicable = (isMine && applyCriteriaToMyTargets) || (!isMine && applyCriteriaToOtherTargets);
		if (!additionalCriteriaIsApplicable) {
			return true;
		}
		boolean tpasTargetsOnly = SoundOptionsSettingsData.isTpasTargetsOnly();
		if (tpasTargetsOnly && !isTPasTarget(msg)) {
			return false;
		}
		boolean selectedExchangesOnly = SoundOptionsSettingsData.hasExchangeFilter();
		String exchangesPipeString = SoundOptionsSettingsData.getTargetExchanges();
		if (selectedExchangesOnly && exchangesPipeString != null && !exchangesPipeString.isEmpty()) {
			int exchangeId = OEMessageUtil.getLongAsInt(29, msg);
			// Pipes on both sides keep IDs from matching inside longer ones. Example: with stored
			// string "|3|7|", exchange 7 finds "|7|" and passes, while 17 looks for "|17|" and is
			// rejected. The stored string therefore needs a leading and a trailing pipe.
			String exchangeFindStr = "|" + Integer.toString(exchangeId) + "|";
			if (exchangesPipeString.indexOf(exchangeFindStr) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Plays at most one sound per message. A true field 36953 plays the new-target sound and
	 * stops. Otherwise the first match in this order plays: canceled, then cancel request or
	 * pending cancel, then replace request or pending modify, then modified.
	 */
	private void maybePlaySoundAlert(OrderMessage msg) {
		if (!meetsTargetSoundCriteria(msg)) {
			return;
		}
		boolean isNewTargetMsg = false;
		OEFieldBoolean isNewTargetField = msg.getBoolean(36953);
		if (isNewTargetField != null) {
			isNewTargetMsg = isNewTargetField.getBoolean();
			if (isNewTargetMsg) {
				playSound(SoundOptionsBundle.NEW_TARGET);
				return;
			}
		}
		if (isCanceledTarget(msg)) {
			playSound(SoundOptionsBundle.CANCELED_TARGET);
		}
		else if (isCancelRequest(msg) || TargetUtil.isTargetPendCancel(msg)) {
			playSound(SoundOptionsBundle.TARGET_CANCEL_REQUEST);
		}
		else if (isReplaceRequest(msg) || TargetUtil.isTargetPendModify(msg)) {
			playSound(SoundOptionsBundle.TARGET_REPLACE_REQUEST);
		}
		else if (isModifiedTarget(msg)) {
			playSound(SoundOptionsBundle.MODIFIED_TARGET);
		}
	}

	/**
	 * Classified by message ID only; no field is read.
	 */
	private boolean isCancelRequest(OrderMessage msg) {
		return msg.getID() == 805;
	}

	private boolean isReplaceRequest(OrderMessage msg) {
		return msg.getID() == 782;
	}

	/**
	 * True when field 796 or 795 is present, or field 1590 holds a non-empty user, unless field
	 * 36981 contains TargetUtil.REJECTED. Example: field 795 present with 36981 holding the
	 * rejected text gives false.
	 */
	private boolean isModifiedTarget(OrderMessage msg) {
		OEFieldLong oldShares = msg.getLong(796);
		OEFieldDouble oldPrice = msg.getDouble(795);
		OEFieldString modifyUser = msg.getOEFieldString(1590);
		boolean doesNotHaveValidModifyUser = (modifyUser == null || modifyUser.getString().isEmpty());
		OEFieldString reasons = msg.getOEFieldString(36981);
		boolean rejected = false;
		if (reasons != null) {
			rejected = reasons.getString().contains(TargetUtil.REJECTED);
		}
		return (oldShares != null || oldPrice != null || !doesNotHaveValidModifyUser) && !rejected;
	}

	/**
	 * Uses the same state 36914 test as shouldSetVisible.
	 */
	private boolean isCanceledTarget(OrderMessage msg) {
		boolean isCancelModify = false;
		OEFieldLong targetStateField = msg.getLong(36904);
		if (targetStateField != null) {
			isCancelModify = targetStateField.getInteger() == 36914;
		}
		return isCancelModify;
	}

	/**
	 * The group is looked up by the bundle's display name, so the bundle and the sound settings
	 * must use the same name. A missing or disabled option plays nothing.
	 */
	private void playSound(String soundKey) {
		final String soundGroupName = SOUND_BUNDLE.getString("TARGET_NOTIFYTypeName");
		SoundOptionsGroup oeSoundGroup = SoundOptionsSettingsData.getSoundGroup(soundGroupName);
		SoundOptions soundObject = oeSoundGroup.getSoundOption(soundKey);
		if (soundObject != null && soundObject.isEnabled()) {
			soundObject.playSound();
		}
	}

	/**
	 * Lets handleServiceMessage keep the broadcast listener attached when only sounds are
	 * configured, because sounds also need the messages.
	 */
	private boolean isAnySoundEnabled() {
		final String targetNotifySoundGroup = SOUND_BUNDLE.getString("TARGET_NOTIFYTypeName");
		SoundOptionsGroup tnSoundGroup = SoundOptionsSettingsData.getSoundGroup(targetNotifySoundGroup);
		return isSoundEnabled(tnSoundGroup, SoundOptionsBundle.NEW_TARGET) ||
				isSoundEnabled(tnSoundGroup, SoundOptionsBundle.CANCELED_TARGET) ||
				isSoundEnabled(tnSoundGroup, SoundOptionsBundle.TARGET_CANCEL_REQUEST) ||
				isSoundEnabled(tnSoundGroup, SoundOptionsBundle.TARGET_REPLACE_REQUEST) ||
				isSoundEnabled(tnSoundGroup, SoundOptionsBundle.MODIFIED_TARGET);
	}

	private boolean isSoundEnabled(SoundOptionsGroup tnSoundGroup, String soundKey) {
		SoundOptions soundObject = tnSoundGroup.getSoundOption(soundKey);
		return soundObject != null && soundObject.isEnabled();
	}

	private Long getTargetId(OrderMessage msg) {
		return PortfolioMessageFactory.getPortfolioTargetID(msg);
	}

	/**
	 * Builds the frame once, on first use, with a closing handler that mirrors the close action.
	 * The frame is resized to 900x300 only while hidden and smaller than 41 by 101. Calls within
	 * 1000 ms of the previous one return before showing. Because lastVisibleTime is updated even
	 * then, calls at 0, 500 and 1000 ms show only on the first, until a gap of at least a second.
	 */
	public void openTargetNotify() {
		InvokeSwing.now(new Runnable() {
			@Override
			public void run() {
				if (fFrame == null) {
					fFrame = new NotifyFrameProvider("Target Notify", targetView);
					fFrame.setResizable(true);
					targetView.setContainer(fFrame);
					fFrame.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosing(WindowEvent e) {
							boolean allowHide = frameCanHide();
							if (allowHide) {
								// The default close operation is switched on each close attempt:
								// DO_NOTHING_ON_CLOSE plus setVisible(true) keeps the window up
								// while requests are outstanding.
								fFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
								fFrame.setVisible(false);
							}
							else {
								fFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
								fFrame.setVisible(true);
							}
						}
					});
				}
				if (!fFrame.isVisible()) {
					Dimension fSize = fFrame.getSize();
					if (fSize.width <= 40 || fSize.height <= 100) {
						fFrame.setSize(900, 300);
					}
					fFrame.loadDefaultLayout();
				}
				long currentVisibleTime = System.currentTimeMillis();
				long deltaTime = currentVisibleTime - lastVisibleTime;
				lastVisibleTime = currentVisibleTime;
				if (deltaTime < 1000) {
					return; // don't flicker window
				}
				boolean autoFocus = fFrame.isAutoRequestFocus();
				boolean prev = fFrame.getFocusableWindowState();
				// Focusability is turned off while the frame is shown and raised, so it comes to
				// the front without taking keyboard focus from the window in use. Both settings
				// are then restored.
				fFrame.setAutoRequestFocus(false);
				fFrame.setFocusableWindowState(false);
				fFrame.setVisible(true);
				fFrame.superToFront();
				fFrame.setFocusableWindowState(prev);
				fFrame.setAutoRequestFocus(autoFocus);
				targetView.forceRepaint();
				fFrame.repaint();
			}
		});
	}

	/**
	 * Used when an accept change is suppressed, to refresh the rows without showing or raising the
	 * window.
	 */
	private void forceRepaintNow() {
		InvokeSwing.now(new Runnable() {
			@Override
			public void run() {
				targetView.forceRepaint();
			}
		});
	}

	/**
	 * Replaces the cached row and view row for a positive target ID, removing the old row before
	 * adding the new one. Returns true for an accept change: the accepted flag newly true on a
	 * target assigned to me and not pending modify, or pending modify on the old row but not on
	 * the new. Example: old not accepted, new accepted, mine, state not pending modify gives true.
	 * The row then stays in the cache but is not re-added to the view.
	 */
	private boolean handlePortfolioMessage(final OrderMessage message) {
		boolean isAcceptChange = false;
		boolean isModAccepted = false;
		Long targetId = getTargetId(message);
		if (targetId > 0) {
			TargetNotifyMessage oldEvent = this.eventCache.remove(targetId);
			if (oldEvent != null) {
				this.targetView.removeNotify(oldEvent);
			}
			TargetNotifyMessage targetEvent = new TargetNotifyMessage(message);
			this.eventCache.put(targetId, targetEvent);
			if (oldEvent != null) {
				boolean oldAccept = oldEvent.isAcceptedByField();
				boolean newAccept = targetEvent.isAcceptedByField();
				boolean newIsPendModState = TargetUtil.isTargetPendModify(message);
				isModAccepted = (TargetUtil.isTargetPendModify(oldEvent.getMessage()) && !newIsPendModState);
				isAcceptChange = (oldAccept != newAccept && newAccept && isAssignedToMe(message) && !newIsPendModState) || isModAccepted;
			}
			// Cancel and replace requests are always re-added, even when they count as an accept
			// change.
			if (!isAcceptChange || isCancelRequest(message) || isReplaceRequest(message)) {
				this.targetView.addNotify(targetEvent);
			}
		}
		return isAcceptChange;
	}

	/**
	 * Handles messages that should not open the window. A change of assigned user replaces the
	 * row. States 36914/36915 drop the target from the cache and the view. Otherwise a row whose
	 * pending modify/replace or pending cancel/cancel request has ended is removed from the view
	 * only, and its cache entry remains.
	 */
	private void updatePortfolioMessage(final OrderMessage message) {
		Long targetId = getTargetId(message);
		if (targetId > 0) {
			// Targets never cached give null here, which isAssignedUserChange treats as no change.
			if (isAssignedUserChange(this.eventCache.get(targetId), message)) {
				TargetNotifyMessage targetEvent = new TargetNotifyMessage(message);
				TargetNotifyMessage oldEvent = this.eventCache.put(targetId, targetEvent);
				if (oldEvent != null) {
					this.targetView.removeNotify(oldEvent);
				}
				this.targetView.addNotify(targetEvent);
			}
			else {
				boolean isCancelCompleteModify = false;
				OEFieldLong targetStateField = message.getLong(36904);
				if (targetStateField != null) {
					isCancelCompleteModify = targetStateField.getInteger() == 36914 || targetStateField.getInteger() == 36915;
				}
				if (isCancelCompleteModify) {
					TargetNotifyMessage oldEvent = this.eventCache.remove(targetId);
					if (oldEvent != null) {
						this.targetView.removeNotify(oldEvent);
					}
				}
				else {
					TargetNotifyMessage oldEvent = this.eventCache.get(targetId);
					if (oldEvent != null) {
						boolean newIsPendModState = TargetUtil.isTargetPendModify(message);
						boolean newIsPendCancelState = TargetUtil.isTargetPendCancel(message);
						// && binds tighter than ||, so this is two separate clauses, one for the
						// modify side and one for the cancel side.
						boolean isModAccepted = (TargetUtil.isTargetPendModify(oldEvent.getMessage()) || oldEvent.isReplaceRequest()) && !newIsPendModState ||
								(TargetUtil.isTargetPendCancel(oldEvent.getMessage()) || oldEvent.isCancelRequest()) && !newIsPendCancelState;
						if (isModAccepted) {
							this.targetView.removeNotify(oldEvent);
						}
					}
				}
			}
		}
	}

	/**
	 * False when there is no old row or field 517 is absent; otherwise compares the two users
	 * case-insensitively.
	 */
	static boolean isAssignedUserChange(TargetNotifyMessage oldEvent, OrderMessage message) {
		if (oldEvent != null) {
			String oldAssignedUser = oldEvent.getAssignedUser();
			String newAssignedUser = message.getString(517);
			if (newAssignedUser != null) {
				return !oldAssignedUser.equalsIgnoreCase(newAssignedUser);
			}
		}
		return false;
	}

	/**
	 * Its listener callbacks only enqueue, so senders never wait on UI work. A single worker
	 * handles messages strictly in arrival order.
	 */
	class TargetNotifyMessageProvider extends PortfolioServiceAdapter implements Runnable {

		private final LinkedBlockingQueue<OrderMessage> queue = new LinkedBlockingQueue<OrderMessage>();
		private final ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass()));
		private final AtomicBoolean running = new AtomicBoolean(true);

		TargetNotifyMessageProvider() {
			this.service.execute(this);
		}

		@Override
		public void portfolioNotify(OrderMessage message) {
			this.queue.add(message);
		}

		@Override
		public void run() {
            while (this.running.get()) {
                try {
                    final OrderMessage message = this.queue.take();
                    // The empty message that dispose queues only wakes the thread to end it.
                    if (!this.running.get()) {
                        break;
                    }
					// Cancel and replace requests open the window even when the settings would
					// not.
					boolean shouldSetVisible = shouldSetVisible(message) || isCancelRequest(message) || isReplaceRequest(message);
					if (shouldSetVisible) {
						boolean isAcceptNotify = handlePortfolioMessage(message);
						if (!isAcceptNotify) {
							openTargetNotify();
						}
						else {
							StringOut.println("Suppressed ACCEPT status change (TargetNotify):\n" + message.toString(2));
							forceRepaintNow();
						}
					}
					else {
						updatePortfolioMessage(message);
					}
					// The sound and ownership check run for every message, whether it was shown or
					// reconciled.
					maybePlaySoundAlert(message);
					warnMeOfLostOwnership(message);
					// After each message, on the Swing thread, the window is hidden when
					// auto-close is on and no rows remain.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
							if (fFrame != null && fFrame.isVisible() &&
									defaults.getBooleanProperty(null, "tms.notifyAutoClose", false)) {
								if (targetView.getNumberOfNotifyRows() == 0) {
									fFrame.setVisible(false);
								}
							}
						}
					});
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running while running is true.
                    e.printStackTrace();
                }
            }
		}

		/**
		 * Used by the cancel/replace subscriber, so those requests share the queue and its order
		 * with broadcasts.
		 */
		protected void addTargetMessage(final OrderMessage message) {
			this.queue.add(message);
		}

		@Override
		public void portfolioQueryStarted() {

		}

		/**
		 * Warns only when the target is no longer assigned to me, the change text in field 36981
		 * names me as the previous owner, and the new owner is not everyone. The modal dialog is
		 * shown from the worker thread, and no further messages are processed until it is
		 * dismissed.
		 */
		private void warnMeOfLostOwnership(final OrderMessage message) {
			String myUser = OEServerConnection.getOEUserID();
			String assignedUser = TargetUtil.getAssignedUser(message).toUpperCase();
			if (myUser.equalsIgnoreCase(assignedUser)) {
				return; // all is well!
			}
			String text = message.getString(36981);
			String prevUser = getAssignChangeUser(text);
			if (prevUser.isEmpty()) {
				return;
			}
			// who used to be the owner
			boolean wasAssignedToMe = prevUser.equalsIgnoreCase(myUser);
			if (!wasAssignedToMe) {
				return; // if I wasn't assigned to it, no need to complain now
			}
			boolean isAssignedToEveryone = assignedUser.equalsIgnoreCase("everyone");
			if (isAssignedToEveryone) {
				return; // it went to everyone which I was part of so done complaining
			}
			// just some target info for a popup
			String symbol = message.getSymbol();
			String itemString = getTradeTypeString(message);
			String priceString = getPriceString(message);
			String accountName = getAccountName(message);
			int shares = getShares(message);
			OEFieldLong tgtID = message.getLong(36903);
			// Field 36903 is read without a null check, so it must be present.
			long lTargetID = tgtID.getLongInteger();
			// Make html for JPopup
			StringBuilder sb = new StringBuilder("<html><center>");
			sb.append("User <b>");
			sb.append(assignedUser);
			sb.append("</b> has taken ownership of your<br>target: <b>");
			sb.append(symbol);
			sb.append(' ');
			sb.append(itemString);
			sb.append(' ');
			sb.append(shares);
			sb.append(" @ ");
			sb.append(priceString);
			sb.append("</b><br>in account: <b>");
			sb.append(accountName);
			sb.append("</b><br><br>TgtID: <b>");
			sb.append(lTargetID);
			sb.append("</b></font></html>");
			JTextPane jtpMessage = new JTextPane();
			jtpMessage.setEnabled(true);   // Make it look normal but...
			jtpMessage.setLocation(new Point(10, 5));
			jtpMessage.setContentType("text/html");
			jtpMessage.setVisible(true);
			jtpMessage.setBackground(null);
			jtpMessage.setEditable(false);  // ...prevent text from being edited
			jtpMessage.setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));
			jtpMessage.setText(sb.toString());
			// Defaults to the main window container, but the first trade manager frame found
			// becomes the parent instead.
			Component parentComponent = AllApplet.getMainWindowContainer();
			MainFrame[] mainFrames = WindowManager.getInstance().getCurrentFrames();
			for (MainFrame mainFrame : mainFrames) {
				if (mainFrame instanceof TradeManagerMainFrame) {
					parentComponent = mainFrame.getFrame();
					break;
				}
			}
			JOptionPane.showMessageDialog(parentComponent, jtpMessage, "Target Reassigned", JOptionPane.WARNING_MESSAGE);
		}

		/**
		 * getAndSet makes this run once. The queued empty message unblocks take(), and shutdown
		 * then lets the single task end.
		 */
		void dispose() {
			if (this.running.getAndSet(false)) {
				// wake up the worker thread blocked on take()
				this.queue.add(OEMessageFactory.createOEMessage());
				this.service.shutdown();
			}
		}

		/**
		 * Returns the text between the first " from " and the first " to ". Example: "Changed from
		 * A to B" gives fromIndex 7, start 13 and end 14, so the result is "A". A missing " from
		 * ", or " to " appearing at or before start, gives "".
		 */
		private String getAssignChangeUser(String text) {
			if (text == null) {
				return "";
			}
			int fromIndex = text.indexOf(" from ");
			int start = fromIndex + 6;
			int end = text.indexOf(" to ");
			boolean isValid = (fromIndex >= 0 && end > start);
			if (!isValid) {
				return "";
			}
			return text.substring(start, end);
		}

		/**
		 * Codes not listed fall back to the buy string.
		 */
		private String getTradeTypeString(final OrderMessage message) {
			int ttype = message.getTradeType();
			String itemStr = OrderEntryStrings.BUY_STRING;
			switch (ttype) {
				case 1: {
					itemStr = OrderEntryStrings.BUY_STRING;
					break;
				}
				case 2: {
					itemStr = OrderEntryStrings.SELL_STRING;
					break;
				}
				case 3: {
					itemStr = OrderEntryStrings.SHORT_STRING;
					break;
				}
				case 4: {
					itemStr = OrderEntryStrings.BUYMINUS_STRING;
					break;
				}
				case 5: {
					itemStr = OrderEntryStrings.SELLPLUS_STRING;
					break;
				}
				case 6: {
					itemStr = OrderEntryStrings.SSX_STRING;
					break;
				}
				case 99: {
					itemStr = OrderEntryStrings.BCOVER_STRING;
					break;
				}
			}
			return itemStr;
		}

		/**
		 * Field 61 must be present. A zero price displays "MKT". With field 350 present, the
		 * symbol's server price base is used when symbol data is found, otherwise the field's
		 * value.
		 */
		private String getPriceString(final OrderMessage message) {
			String priceStr = "";
			double price = message.getDouble(61).getDataAsDouble();
			if (price == 0) {
				priceStr = "MKT";
			}
			else {
				OEFieldLong priceBase = message.getLong(350);
				if (priceBase != null) {
					SymbolData sd = OEUtil.getSymbolDataFromMessage(message.toOEMessage());
					priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price, sd != null ? sd.getServerPriceBase() : priceBase.getInteger(), priceBase.getInteger());
				}
				else {
					priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price);
				}
			}
			return priceStr;
		}

		/**
		 * Field 60 must be present; an unknown account number gives an empty name.
		 */
		private String getAccountName(final OrderMessage message) {
			String accountName = "";
			OEFieldLong acct = message.getLong(60);
			int accountNumber = acct.getInteger();
			OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
			if (acc != null) {
				accountName = acc.getDisplayName();
			}
			return accountName;
		}

		/**
		 * A missing field 22 shows as 0 shares.
		 */
		private int getShares(OrderMessage message) {
			OEField sharesField = message.findField(22);
			if (sharesField == null) {
				return 0;
			}
			return sharesField.getDataAsInt();
		}
	}

	/**
	 * Both callbacks forward a request only when the display string of field 24 is in the current
	 * account set. Before the first logon the set is empty, so every request is dropped.
	 */
	class CancelReplaceSubscriberImpl implements CancelReplaceMessageListener {

		@Override
		public void cancelRequest(OrderMessage message) {
			OEField accountField = message.getOEField(24);
			if (accountField != null && TargetNotify.this.shouldProcessOEReplaceMessagesForAccounts.contains(accountField.getDisplayString())) {
				TargetNotify.this.targetNotifyMessageProvider.addTargetMessage(message);
			}
		}

		@Override
		public void replaceRequest(OrderMessage message) {
			OEField accountField = message.getOEField(24);
			if (accountField != null && TargetNotify.this.shouldProcessOEReplaceMessagesForAccounts.contains(accountField.getDisplayString())) {
				TargetNotify.this.targetNotifyMessageProvider.addTargetMessage(message);
			}
		}
	}

	/**
	 * ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so each
	 * non-excluded NotifyFieldInfo needs a distinct getMsgId. A duplicate would fail static
	 * initialization of this class. Entries keep enum declaration order.
	 */
	public static Map<Integer, NotifyFieldInfo> buildCompleteFieldInfo() {
		ImmutableMap.Builder<Integer, NotifyFieldInfo> builder = new ImmutableMap.Builder<Integer, NotifyFieldInfo>();
		for (NotifyFieldInfo fi : NotifyFieldInfo.values()) {
			if (!EXCLUDED_FIELD_INFO.contains(fi)) {
				builder.put(fi.getMsgId(), fi);
			}
		}
		return builder.build();
	}

	/**
	 * Field 36981 goes through the server message formatter; any other field is read raw, and a
	 * null or empty value returns "" at once. Lines are then joined with spaces. Example: "a\nb"
	 * becomes "a b". split drops trailing empty strings, so "a\n" becomes "a".
	 */
	static String computeChangeInfo(OrderMessage message, int changeInfoField) {
		String changeMessage = "";
		if (changeInfoField != 36981) {
			changeMessage = Strings.nullToEmpty(message.getString(changeInfoField));
			if (changeMessage.isEmpty()) {
				return changeMessage;
			}
		} else {
			changeMessage = OEServerMessageFormatter.formatMessage(message, 36981);
		}

		return Arrays.stream(changeMessage.split("\n")).collect(Collectors.joining(" "));
	}

	/**
	 * True for any non-empty field 1231.
	 */
	public static boolean isTPasTarget(final OrderMessage message) {
		String origAcct = message.getString(1231);
		return origAcct != null && !origAcct.isEmpty();
	}

	public static boolean isAssignedToEveryone(final OrderMessage message) {
		boolean isAssignedToEveryone = false;
		final String assignedUser = TargetUtil.getAssignedUser(message);
		isAssignedToEveryone = assignedUser.equalsIgnoreCase("everyone");
		return isAssignedToEveryone;
	}

	/**
	 * A false or missing field 36905 still counts as accepted when the state is not 36911, and
	 * that includes a missing state, which reads as -1.
	 */
	public static boolean isAccepted(final OrderMessage message) {
		boolean pTargetAccepted = false;
		OEFieldBoolean acceptedField = message.getBoolean(36905);
		if (acceptedField != null) {
			pTargetAccepted = acceptedField.getBoolean();
		}
		// a target that is no longer ready counts as accepted
		if (!pTargetAccepted) {
			boolean isNotReady = getTargetState(message) != 36911;
			if (isNotReady) {  // 36911 = Ready
				return true;
			}
		}
		return pTargetAccepted;
	}

	/**
	 * Returns -1 when the state field is absent.
	 */
	public static int getTargetState(OrderMessage message) {
		OEFieldLong targetStateField = message.getLong(36904);
		if (targetStateField != null) {
			return targetStateField.getInteger();
		}
		return -1;
	}

	/**
	 * Compares case-insensitively with the user ID current at call time.
	 */
	public static boolean isAssignedToMe(final OrderMessage message) {
		boolean isAssignedMsg = false;
		final String assignedUser = TargetUtil.getAssignedUser(message);
		String myUser = OEServerConnection.getOEUserID();
		isAssignedMsg = assignedUser.equalsIgnoreCase(myUser);
		return isAssignedMsg;
	}

	/**
	 * Hides and releases the frame, detaches the broadcast listener, then stops the worker thread.
	 */
	public void dispose() {
		if(this.fFrame != null) {
			this.fFrame.dispose();
		}
		TMSystem.portfolioProvider().removeBroadcastListener(this.targetNotifyMessageProvider);
		this.targetNotifyMessageProvider.dispose();
		StringOut.println("Disposed Target Notify");
	}

	/**
	 * Reacts only to the global defaults change. getAndSet yields the previous state, so the
	 * broadcast listener is added or removed only on a transition. Example: notify settings off
	 * and a sound newly enabled moves false to true and attaches it.
	 */
	@Override
	public void handleServiceMessage(OEServiceChangedEvent event) {
		String service = (String) event.getService();
		if (service.equalsIgnoreCase("global.defaults.changed")) {
			boolean wasEnabled = this.isEnabled.getAndSet(isOEServiceEnabled() || isAnySoundEnabled());
			if (!wasEnabled && this.isEnabled.get()) {
				TMSystem.portfolioProvider().addBroadcastListener(this.targetNotifyMessageProvider);
			}
			else if (wasEnabled && !this.isEnabled.get()) {
				TMSystem.portfolioProvider().removeBroadcastListener(this.targetNotifyMessageProvider);
			}
		}
	}

	/**
	 * Collects accounts not enabled for SSW. An account that throws is skipped, and a null
	 * collection yields an empty set. The new set replaces the old one in a single assignment.
	 */
	private void setShouldProcessOEMessagesAccounts() {
		InvokeSwing.now(new Runnable() {
			@Override
			public void run() {
				ImmutableSet.Builder<String> accountSetBuilder = ImmutableSet.builder();
				OEAccountCollection oeAccountCollection = OEServerConnection.getAccountCollection();
				if (oeAccountCollection != null) {
					for (OEMessageAccount account : oeAccountCollection.getAccountList()) {
						try {
							 if (!account.isAccountEnabledForSSW()) {
								 accountSetBuilder.add(account.getAccountName());
							 }
						} catch (Exception e) {
							// skip
						}
					}
				}
				shouldProcessOEReplaceMessagesForAccounts = accountSetBuilder.build();
			}
		});
	}

	@Override
	public void notifyLogonDone(OEMessage message) {
		// The account set is refreshed on every logon, but rows are cleared only when the user ID
		// differs from the previous logon.
		String oldUsername = this.oeUsername;
		setShouldProcessOEMessagesAccounts();
		this.oeUsername = OEServerConnection.getOEUserID();
		if (!Util.equals(oldUsername, this.oeUsername)) {
			// only clear when the logged-on user changed
			clearAllNotifyEvents();
		}
	}

	@Override
	public void notifyLogonFailed(OEMessage message) {
		// pass
	}

	@Override
	public void notifyDisconnect(OEMessage message) {
		// pass
	}
}
