/*
 * Keeps one process-wide list of multi-leg spreads. The list is loaded lazily from the master
 * user's settings on first access, and create, modify and delete events are applied both to the
 * list and to the stored settings. Events go from throwEvent through notifyListeners to the
 * singleton's doEvent, which updates the list and settings, and only then to the registered
 * listeners. On delete, the removed spread's cleanup runs after all listeners. Stored entries that
 * fail to parse while loading are written to a file in the log directory by a background worker,
 * deleted from settings and reported in a dialog.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SyntheticSymbolMgr;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultiLegSpreadMgr {
	/**
	 * A copy-on-write list, so loops over it see a snapshot while events add or remove spreads;
	 * getAllSpreads hands out this live list itself, so callers see later changes.
	 */
	private static List<MultiLegSpread> spreads = new CopyOnWriteArrayList<MultiLegSpread>();
	/**
	 * Set at the start of initList; once true, every later initList call returns at once.
	 */
	private static Boolean isInitializationBegun = false;
	private static Boolean isInitializationComplete = false;
	/**
	 * Every comment line in the error file written by ErrorWorker starts with this prefix.
	 */
	public static final String COMMENT_TAG = "--";
	/**
	 * In the error file, each saved spread's raw stored text comes on the lines after this marker.
	 */
	public static final String BEGIN_SPREAD_TAG = "Begin--";
	/**
	 * Shared error list. doEvent clears it before each encode, while initList clears it once
	 * before the loop, so during loading it gathers messages from every entry.
	 */
	private static ArrayList<String> lastErrors = new ArrayList<String>();

	private static List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
	/**
	 * The singleton lets static code reach the instance methods doEvent and getActiveUuid.
	 */
	private static final MultiLegSpreadMgr instance = new MultiLegSpreadMgr();

	/**
	 * Adds straight to the list, with no event, UUID or saved setting, and without calling
	 * initList; a spread added before the first load therefore sits ahead of the stored ones.
	 */
	public static void addTemporarySpread(MultiLegSpread ps) {
		spreads.add(ps);
	}

	public static void removeTemporarySpread(MultiLegSpread ps) {
		spreads.remove(ps);
	}

	private MultiLegSpreadMgr() {
	}

	/**
	 * Calls initList so the stored spreads are loaded before the listener is registered.
	 */
	public static void addChangeListener(ChangeListener listener) {
		initList();
		changeListeners.add(listener);
	}

	public static void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public static void throwEvent(MultiLegSpread spread, int ownerId, SyntheticSymbolEvent.Type type) {
		SyntheticSymbolEvent sse = new SyntheticSymbolEvent(spread, ownerId, type);
		notifyListeners(sse, true);
	}

	public static void throwEvent(SyntheticSymbolEvent sse) {
		notifyListeners(sse, true);
	}

	/**
	 * Returns the number of listeners iterated, counting those that threw.
	 */
	private static int notifyListeners(SyntheticSymbolEvent mpe, boolean notifyThis) {
		MultiLegSpread s = (MultiLegSpread) mpe.getSyntheticSymbol();
		// The active spread must be looked up before doEvent runs, because doEvent removes it from
		// the list on DELETE and it could no longer be found afterwards.
		MultiLegSpread spread = instance.getActiveUuid(s.getUuid());
		ChangeEvent changeEvent = new ChangeEvent(mpe);
		if (notifyThis) {
			// doEvent runs before the outside listeners, so they already see the updated list and,
			// on CREATE, the newly assigned UUID.
			instance.doEvent(changeEvent);
		}
		int count = 0;
		for (ChangeListener listener : changeListeners) {
			try {
				listener.stateChanged(changeEvent);
			} catch (Exception e) {
				// A failing listener is logged and the loop goes on to the rest.
				com.rentazo.fa.data.common.Log.err(null, "Error notifying listener of change event: " + e.getMessage(), e);
			}
			count++;
		}
		// Cleanup runs on the listed instance, not on the event's spread, and only after all
		// listeners have handled the delete, so they can still read it.
		if (notifyThis && mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE) && spread != null) {
			spread.cleanup();
			spread = null;
		}
		return count;
	}

	public static int getRowCount() {
		initList();
		if (spreads == null) {
			return 0;
		}
		return spreads.size();
	}

	/**
	 * Indexes the live list; an index out of range throws IndexOutOfBoundsException.
	 */
	public static MultiLegSpread getRow(int idx) {
		initList();
		return spreads.get(idx);
	}

	/**
	 * Matches by UUID rather than by identity, and returns -1 when no listed spread matches.
	 */
	public static int getRow(MultiLegSpread spread) {
		initList();
		for (int i = 0; i < spreads.size(); i++) {
			if (spreads.get(i).getUuid().equals(spread.getUuid())) {
				return i;
			}
		}
		return -1;
	}

	public static List<MultiLegSpread> getAllSpreads() {
		initList();
		return spreads;
	}

	/**
	 * Exact, case-sensitive name match that returns the first hit, or null.
	 */
	public static MultiLegSpread getSpread(String name) {
		initList();
		for (MultiLegSpread p : spreads) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Selects the settings collection that holds one SettingsData per spread, keyed by the
	 * spread's name.
	 */
	private static final int SETTINGS_LIST_KEY = 37;

	/**
	 * When this property is "true", the spread text is stored under the name plus "Spread" instead
	 * of under the name; for example, "#AAA-BBB" is read from "#AAA-BBBSpread".
	 */
	private static final String SETTINGS_JSON_KEY = "isJSON";

	public static boolean isReverseDepthSortMLS(SymbolData sd) {
		if (sd != null && sd.isSyntheticSymbol()) {
			return isMLSYieldSpread(sd);
		} else {
			return false;
		}
	}

	/**
	 * Resolves the spread from the symbol and lets MLSYieldCollection decide; an unresolved spread
	 * is passed on as null.
	 */
	public static boolean isMLSYieldSpread(SymbolData symbolData) {
		MultiLegSpread spread = getMultiLegSpread(symbolData);
		return MLSYieldCollection.isMLSYieldSpread(spread);
	}

	/**
	 * Resolves the spread by display symbol, but only for synthetic symbols whose symbol is
	 * non-empty and formatted; anything else gives null.
	 */
	public static MultiLegSpread getMultiLegSpread(SymbolData symbolData) {
		MultiLegSpread spread = null;
		if (symbolData != null && symbolData.isSyntheticSymbol()) {
			String symbol = symbolData.getDisplaySymbolString();
			if (!Strings.isNullOrEmpty(symbol) && isFormatted(symbol)) {
				spread = MultiLegSpreadMgr.getSpread(symbol);
			}
		}
		return spread;
	}

	/**
	 * Spreads without a UUID, such as some temporary ones, are skipped.
	 */
	public static MultiLegSpread getSpreadByUUID(String uuid) {
		initList();
		for (MultiLegSpread p : spreads) {
			if (p.getUuid() != null && p.getUuid().equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	private static final String SETTINGS_SPREAD_SUFFIX = "Spread";

	/**
	 * Unlike getMultiLegSpread, this does not require isSyntheticSymbol; a non-empty, formatted
	 * display symbol that names a listed spread is enough.
	 */
	public static boolean isMultiLegSpread(SymbolData symbolData) {
		if (symbolData == null) {
			return false;
		} else {
			String symbol = symbolData.getDisplaySymbolString();
			return (!Strings.isNullOrEmpty(symbol) && isFormatted(symbol) && MultiLegSpreadMgr.getSpread(symbol) != null);
		}
	}

	/**
	 * True means the name is free; false means a spread already has it or the name is null.
	 * Matching is case-sensitive.
	 */
	public static boolean contains(String name) {
		initList();
		if (name == null) {
			return false;
		}
		for (MultiLegSpread p : spreads) {
			if (name.equals(p.getName())) {
				return false; // actually found something...
			}
		}
		return true; // ready to proceed
	}

	/**
	 * The name is valid if no synthetic symbol has it, or if the one that has it carries this
	 * spread's UUID, which lets a spread keep its own name while being edited. A spread with a
	 * null UUID and a taken name is invalid.
	 */
	public static boolean isNameValid(MultiLegSpread spread) {
		initList();
		SyntheticSymbol ssym = SyntheticSymbolMgr.getSyntheticSymbol(spread.getName());
		if ((ssym != null) && ((spread.getUuid() == null) || (!spread.getUuid().equals(ssym.getUuid())))) {
			return false;
		}
		return true;
	}

	/**
	 * Checks every synthetic symbol known to SyntheticSymbolMgr, not only this list.
	 */
	public static boolean isNameValid(String name) {
		initList();
		SyntheticSymbol ssym = SyntheticSymbolMgr.getSyntheticSymbol(name);
		return ssym == null;
	}

	/**
	 * Requires a non-null name, since startsWith is called on it directly.
	 */
	public static final boolean isFormatted(String name) {
		return name.startsWith("#") && SyntheticSymbolMgr.legal.matchesAllOf(name);
	}

	/**
	 * For example, "AB CD" becomes "#AB CD", then "#AB-CD", and finally any characters that legal
	 * rejects are dropped; a name already formatted is returned unchanged.
	 */
	public final static String formatSpreadName(String name) {
		if (isFormatted(name))
			return name;
		if (!name.startsWith("#"))
			name = "#" + name;
		name = CharMatcher.whitespace().replaceFrom(name, '-');
		name = SyntheticSymbolMgr.legal.retainFrom(name);
		return name;
	}

	/**
	 * Only computes a name and does not set it on the spread. For legs IBM and MSFT it tries
	 * "#IBM-MSFT", then "#IBM-MSFT#1", "#IBM-MSFT#2" and so on, up to the first free one.
	 */
	public static String getDefaultName(MultiLegSpread spread) {
		initList();
		if (!Util.isEmpty(spread.getName())) {
			return null; // we want to give a default name only if there isn't
							// one already!
		}
		if (spread.getLegCount() == 0) {
			return null; // no legs - no name!
		}
		String prefix = getBaseDefaultName(spread);

		String defaultName;
		int idx = 1;
		defaultName = prefix;
		// contains() returns false when the name is already taken
		while (!contains(defaultName)) {
			defaultName = prefix + "#" + idx;
			idx++;
		}
		return defaultName;
	}

	/**
	 * The previous name is uppercased and compared with the base built from the current legs. With
	 * base "#IBM-MSFT", "#ibm-msft#2" gives true and "MyPair" gives false; a name generated from
	 * different legs also gives false.
	 */
	public static boolean canSetNewDefaultName(MultiLegSpread spread, String prevName) {
		if (Util.isEmpty(prevName)) {
			return true;
		}

		String basename = MultiLegSpreadMgr.getBaseDefaultName(spread);
		String pairsName = prevName.toUpperCase(); // from a previous
													// spread...
		if (!pairsName.equals(basename) && !pairsName.startsWith(basename + "#")) {
			return false; // it's not one of the formulaically generated default
							// names - never change such a
							// name!
		} else {
			return true;
		}
	}

	/**
	 * Joins the leg symbols with "-" after a leading "#" and uppercases the result; with no legs
	 * the result is just "#".
	 */
	private static String getBaseDefaultName(MultiLegSpread spread) {
		String name = "#";
		for (int i = 0; i < spread.getLegCount(); i++) {
			if (i > 0)
				name += "-";
			name += spread.getSymbol(i);
		}
		name = name.toUpperCase();
		return name;
	}

	/**
	 * Returns the shared live list, not a copy.
	 */
	public static ArrayList<String> getLastErrors() {
		return lastErrors;
	}

	public static void clearLastErrors() {
		lastErrors.clear();
	}

	/**
	 * The UUID is cleared so the copy matches nothing in UUID lookups until a CREATE event assigns
	 * one.
	 */
	public static MultiLegSpread getCopy(MultiLegSpread spread) {
		MultiLegSpread copy = spread.copy();
		copy.setUuid(null);
		copy.setName(spread.getName() + "-Copy");
		getDefaultName(copy);
		return copy;
	}

	/**
	 * Handles an event on the singleton. CREATE and MODIFY types are encoded and then added to or
	 * merged into the list, while DELETE removes the spread and its setting. The HTML variants
	 * skip encoding and saving but still update the list. Sources that are not
	 * SyntheticSymbolEvent are logged, and symbols that are not MultiLegSpread are ignored.
	 */
	public void doEvent(ChangeEvent evt) {
		if (!(evt.getSource() instanceof SyntheticSymbolEvent)) {
			com.rentazo.fa.data.common.Log.put(this, 4L, "Unexpected change event received, expecting SyntheticSymbolEvent, received: "
					+ evt.getSource().getClass().getCanonicalName());
			return;
		}
		SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
		if (!(sse.getSyntheticSymbol() instanceof MultiLegSpread)) {
			return;
		}
		if (sse.typeEquals(SyntheticSymbolEvent.Type.CREATE) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.CREATE_HTML)
				|| sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {// We
																			// created/modified
																			// a
																			// spread
																			// -
																			// do
																			// little
																			// processing
																			// &
																			// send
																			// along
																			// to
																			// UserData.
			MultiLegSpread spread = (MultiLegSpread) (sse.getSyntheticSymbol());
			// Captured before any change, so the exchange destination can be compared with the old
			// state.
			MultiLegSpread previous = getActiveUuid(spread.getUuid());
			boolean isHTML = sse.typeEquals(SyntheticSymbolEvent.Type.CREATE_HTML) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML);
			DataSource userData = UserData.getMasterUser();
			SettingsCollection sc = userData.getSettingsCollection(SETTINGS_LIST_KEY);
			SettingsData sd = null;
			if (sse.typeEquals(SyntheticSymbolEvent.Type.CREATE)) {
				// CREATE always replaces any existing UUID, so the spread becomes a new, distinct
				// entry.
				spread.setUuid(UUID.randomUUID().toString());
			} else if (sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {// We
																																	// modified
																																	// rather
																																	// than
																																	// created
																																	// a
																																	// spread.
																																	// We
																																	// have
																																	// a
																																	// UUID.
																																	// First,
																																	// let's
																																	// see
																																	// if
																																	// the
																																	// name
																																	// was
																																	// changed.
				if (!isHTML && !spread.getName().equals(sse.getPrevName())) {
					// Settings are keyed by name, so after a rename the old-name entry must go, or
					// it would still be loaded at the next start.
					sd = sc.get(sse.getPrevName());
					if (sd != null) {
						UserData.getMasterUser().deleteSetting(sd);
					}
				}
				// When no active copy exists or the exchange destination changed, the handler is
				// cleared and associated again.
				if ((previous == null) || (!spread.getExDest().equals(previous.getExDest()))) {
					spread.setHandler(null);
					spread.setSuppressDepthOfBook(false);
					spread.associateHandler(true);
				}
			}
			lastErrors.clear();
			// For HTML variants xml is "" and lastErrors stays empty, so they still reach the list
			// update below.
			String xml = isHTML ? "" : spread.toXML(lastErrors);
			if (lastErrors.size() == 0) {
				if (!isHTML) {
					com.rentazo.fa.data.common.Log.put(this, 4L, sse.getActionCommand() + " multi leg spread: " + spread.getName() + " " + spread.getUuid());
					sd = new SettingsData(SETTINGS_LIST_KEY, spread.getName());
					sd.put(spread.getName(), xml);
					UserData.getMasterUser().saveSetting(sd);
				}
				MultiLegSpread p;
				p = getActiveUuid(spread.getUuid());
				// CREATE variants always add. A MODIFY whose UUID matches no listed spread is also
				// added as new.
				if (sse.typeEquals(SyntheticSymbolEvent.Type.CREATE) || sse.typeEquals(SyntheticSymbolEvent.Type.CREATE_HTML) || ((sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) && p == null)) {
					spread.associateHandler(false);
					spreads.add(spread);
				} else if ((sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) && p != null) {

					// Copies fields into the existing instance rather than replacing it, so
					// references others hold stay current; pricing is then reset and recalculated
					// through its handler.
					p.replaceFields(spread);
					p.resetPricing(); // simply changing the description could
										// screw the pricing up!
					p.getHandler().calculateSyntheticSymbolDataAttributes(p);
				}
			} else {
				com.rentazo.fa.data.common.Log.err(this, "Errors decoding xml: " + lastErrors.toString());
			}
		} else if (sse.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
			MultiLegSpread spread = (MultiLegSpread) sse.getSyntheticSymbol();
			MultiLegSpread p = getActiveUuid(spread.getUuid());
			if (p != null) {
				spreads.remove(p);
			}
			DataSource userData = UserData.getMasterUser();
			SettingsCollection sc = userData.getSettingsCollection(SETTINGS_LIST_KEY);
			// The setting is found by the event spread's name; if it is missing, this is logged
			// and the method returns after the list removal.
			SettingsData sd = sc.get(spread.getName());
			if (sd == null) {
				com.rentazo.fa.data.common.Log.put(this, 4L, "Unable to find MULTI_LEG_SPREADS settings data");
				return;
			}
			UserData.getMasterUser().deleteSetting(sd);
		}
	}

	/**
	 * A null uuid matches nothing, since listed spreads with a null UUID are skipped.
	 */
	private MultiLegSpread getActiveUuid(String uuid) {
		for (int i = 0; i < spreads.size(); i++) {
			MultiLegSpread p = spreads.get(i);
			if (p.getUuid() != null && p.getUuid().equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Synchronized so only one thread loads. The flag is set before loading, so a nested call on
	 * the same thread returns at once instead of loading again.
	 */
	private synchronized static void initList() {
		if (isInitializationBegun) {
			return;
		}
		Log.init();
		isInitializationBegun = Boolean.TRUE;
		com.rentazo.fa.data.common.Log.put(null, 4L, "MultiLegSpreadMgr - loading multileg spreads (synthetic symbols): ");
		int count = 0;
		// ------- iterate and populate the spreads
		DataSource userData = UserData.getMasterUser();
		SettingsCollection sc = userData.getSettingsCollection(SETTINGS_LIST_KEY);
		ArrayList<String> errorSpreadNames = new ArrayList<String>();
		ArrayList<SettingsData> errorSpreads = new ArrayList<SettingsData>();
		lastErrors.clear();
		long startTime = System.currentTimeMillis();
		// Entries with null properties are logged and skipped without being queued for deletion,
		// and entries with no stored text are skipped silently. Entries that fail to parse are
		// queued in two lists whose indexes match.
		for (String name : sc.getSettingNames()) {
			SettingsData sd = sc.get(name);
			Properties properties = sd.getProperties();
			if (properties == null) {
				com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - SettingsData properties for " + name + " is null.");
			} else if (Boolean.valueOf(properties.getProperty(SETTINGS_JSON_KEY, "false"))) {
				String spreadJSON = properties.getProperty(name + SETTINGS_SPREAD_SUFFIX);
				com.rentazo.fa.data.common.Log.put(null, 4L, "MultiLegSpreadMgr -  loading from JSON: " + name);
				if (spreadJSON != null) {
					try {
						MultiLegSpread spread = MultiLegSpread.fromJSON(spreadJSON, lastErrors);
						if ((spread != null) && (spread.getUuid() != null)) {
							spreads.add(spread);
							count++;
						} else {
							com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - Error loading multi-leg spread, " + lastErrors.toString());
							errorSpreadNames.add(name);
							errorSpreads.add(sd);
						}
					} catch (Exception ex) {
						com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - Error loading multi-leg spread", ex);
						errorSpreadNames.add(name);
						errorSpreads.add(sd);
					}
				}
			} else {
				String spreadXML = properties.getProperty(name);
				com.rentazo.fa.data.common.Log.put(null, 4L, "MultiLegSpreadMgr -  loading: " + name);
				if (spreadXML != null) {
					try {
						int errorCount = lastErrors.size();
						MultiLegSpread spread = MultiLegSpread.fromXML(spreadXML, lastErrors);
						// An XML entry counts only if it added no errors to the shared list and a
						// UUID was read. A JSON entry needs only a non-null spread with a UUID.
						if ((lastErrors.size() <= errorCount) && (spread.getUuid() != null)) {
							spreads.add(spread);
							count++;
						} else {
							com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - Error loading multi-leg spread, " + lastErrors.toString());
							errorSpreadNames.add(name);
							errorSpreads.add(sd);
						}
					} catch (Exception ex) {
						com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - Error loading multi-leg spread", ex);
						errorSpreadNames.add(name);
						errorSpreads.add(sd);
					}
				}
			}
		}
		com.rentazo.fa.data.common.Log.put(null, 4L, "MultiLegSpreadMgr - " + count + " multi-leg spread(s) loaded, elapsed time:"
				+ (System.currentTimeMillis() - startTime));
		if (errorSpreads.size() > 0) {
			com.rentazo.fa.data.common.Log.put(null, 4L, "MultiLegSpreadMgr - " + errorSpreads.size() + " errors while loading spreads");
			// Runs the write and the deletes on a worker thread; done() then shows the returned
			// text.
			new ErrorWorker(errorSpreadNames, errorSpreads).execute();
		}
		isInitializationComplete = Boolean.TRUE;
	}
	/**
	 * Captures a copy of lastErrors when constructed, so the report keeps these messages even if
	 * the shared list is cleared later.
	 */
	static class ErrorWorker extends SwingWorker<String, String> {

		List<String> errorSpreadNames;
		List<SettingsData> errorSpreads;
		List<String> errors = new ArrayList<String>(lastErrors);

		public ErrorWorker(List<String> errorSpreadNames, List<SettingsData> errorSpreads) {
			this.errorSpreadNames = errorSpreadNames;
			this.errorSpreads = errorSpreads;
		}

		@Override
		protected void done() {
			try {
				JOptionPane.showMessageDialog(null, get());
			} catch (Exception e) {
				com.rentazo.fa.data.common.Log.err(this, "Error reporting errors while reading list of MultiLegSpreads", e);
			}
		}

		@Override
		protected String doInBackground() throws Exception {
			String fileName = "MultiLegSpreadErrors.txt";
			String text = "There were errors reading multi-leg spreads from database.\r\n\r\nThe affected spreads are: " + errorSpreadNames.toString() + "\r\n\r\nThey have been deleted from the database and saved locally to " + fileName
					+ "\r\nData about the errors have also been saved.\r\nPlease contact support to retrieve spreads and fix errors.";
			BufferedWriter out = null;
			try {
				File f = new File(HomeDirectoryUtil.findLogDirectory(), fileName);
				out = new BufferedWriter(new FileWriter(f));
				out.write(COMMENT_TAG + fileName + "\r\n");
				out.write(COMMENT_TAG + " Errors: --------------------------------------------------\r\n");
				for (String err : errors) {
					out.write(COMMENT_TAG + "    " + err + "\r\n");
				}
				for (int i = 0; i < errorSpreads.size(); i++) {
					SettingsData sd = errorSpreads.get(i);
					String name = errorSpreadNames.get(i);
					Properties properties = sd.getProperties();
					// Reads the stored text from the same key initList used: the name plus
					// "Spread" for JSON entries, otherwise the name.
					String spreadXML = Boolean.valueOf(properties.getProperty(SETTINGS_JSON_KEY, "false")) ? properties.getProperty(name + SETTINGS_SPREAD_SUFFIX) : properties.getProperty(name);
					out.write(COMMENT_TAG + "\r\n");
					out.write(COMMENT_TAG + "  Spread: " + name + "\r\n");
					out.write(BEGIN_SPREAD_TAG + "\r\n");
					out.write(spreadXML);
					out.write("\r\n");
					// Deleted only after its text is written, so an IOException stops the deletes
					// for the remaining spreads and they stay in settings.
					UserData.getMasterUser().deleteSetting(sd);
					com.rentazo.fa.data.common.Log.err(null, "MultiLegSpreadMgr - Invalid multi-leg spread: " + name + " deleted");
				}
				out.close();
			} catch (IOException ioe) {
				text = "There was a system error writing spread error file.\r\nPlease check debug log for details\r\n(" + ioe.toString() + ")";
				Log.err(null, "MultiLegSpreadMgr - Error writing multi-leg spread error file: " + ioe.getMessage());
				ioe.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.err(null, "MultiLegSpreadMgr - Error closing multi-leg spread error file: " + e.getMessage());
					}
				}
			}
			return text;
		}
	}

}
