/*
 * Reads a list of portfolio names, each with an optional manager and fund, from a text file whose
 * path is stored under the master user's "ItemListFiles" settings, and keeps the result in static
 * collections guarded by the class monitor. The static initializer runs the first load. getItems
 * first calls checkReload, which rebuilds everything when the loaded file's timestamp changed or
 * the file vanished. Each data line is split on '|' or '=', and an optional bracketed header line
 * sets the column order. Manager and fund lookups trim and lowercase the portfolio so they match
 * the keys built during loading.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class SchonfeldPortfolioRefIdData {
	public static final String SETTINGS = "ItemListFiles";
	public static final String FILE_LID = "SchonfeldPortfolioItems.file";

	private static final List<String> items = new ArrayList<>();
	private static String defaultItem = "";

	private static File loadFilePref = null;
	private static long loadFileLastModified = 0;
	private static Map<String, String> fundMap = new HashMap<>();
	private static Map<String, String> managerMap = new HashMap<>();

	/**
	 * Double-checked flag for loadItems; reloadItems clears it so the next load really rebuilds,
	 * and it is set even when no file was found.
	 */
	private static AtomicBoolean itemsLoaded = new AtomicBoolean(false);

	static {
		loadItems();
	}

	public static void reloadItems() {
		itemsLoaded.set(false);
		loadItems();
	}

	/**
	 * isFileModifiedSinceLastLoad returns false while loadFilePref is null, so a file that has
	 * never been found is not picked up here.
	 */
	public static void checkReload() {
		if (isFileModifiedSinceLastLoad()) {
			reloadItems();
		}
	}

	/**
	 * Returns a copy taken under the lock, so a later reload clearing the list does not change
	 * what the caller holds.
	 */
	public static Vector<String> getItems() {
		checkReload();
		synchronized (SchonfeldPortfolioRefIdData.class) {
			return new Vector<>(items);
		}
	}

	public static String getDefaultItem() {
		return defaultItem;
	}

	/**
	 * A null portfolio becomes the key "", which matches rows whose portfolio column was empty.
	 */
	public static String getPortfolioManager(String portfolio) {
		String key = "";
		if (portfolio != null) {
			key = portfolio.trim().toLowerCase();
		}
		synchronized (SchonfeldPortfolioRefIdData.class) {
			return managerMap.get(key);
		}
	}

	public static String getPortfolioFund(String portfolio) {
		String key = "";
		if (portfolio != null) {
			key = portfolio.trim().toLowerCase();
		}
		synchronized (SchonfeldPortfolioRefIdData.class) {
			return fundMap.get(key);
		}
	}

	private static void loadItems() {
		if (!itemsLoaded.get()) {
			synchronized (SchonfeldPortfolioRefIdData.class) {
				if (!itemsLoaded.get()) {
					println("Loading portfolio-manager-fund items from file");
					// Everything is cleared before the file is looked up, so a missing or
					// unreadable file leaves empty lists and no default.
					items.clear();
					fundMap.clear();
					managerMap.clear();
					defaultItem = "";

					File file = getFile();
					if (file != null && file.exists() && file.isFile()) {
						loadFilePref = file;
						// Timestamp recorded before reading; isFileModifiedSinceLastLoad compares
						// against it.
						loadFileLastModified = loadFilePref.lastModified();
						// Returns null on a read error, which the list overload treats like an
						// empty file.
						ArrayList<String> tmp = getValuesFromFile(file);
						loadItems(tmp);
						printData();
					}
				}
				itemsLoaded.set(true);
			}
		}
	}

	/**
	 * The first element is always the header row, because getValuesFromFile puts a default one at
	 * index 0; it is removed from the caller's list before parsing.
	 */
	private static void loadItems(List<String> inItems) {
		if (inItems == null || inItems.isEmpty()) {
			return;
		}

		String headerRow = inItems.get(0);
		inItems.remove(0);

		HashSet<String> duplicateCheck = new HashSet<>();
		Map<String, Integer> positionMap = new HashMap<>();
		loadHeaders(headerRow, positionMap);

		String tmpDefaultItem = "";
		for (String itemName : inItems) {
			if (itemName != null) {
				itemName = itemName.trim();
				// Falls back to the whole line when the line has too few parts for the portfolio
				// column.
				String portfolio = itemName;
				String fund = null;
				String manager = null;

				// Example with the default header: "*ALPHA | M1=F1" splits into "*ALPHA ", " M1",
				// "F1", giving portfolio ALPHA (marked default), manager M1, fund F1.
				String[] parts = itemName.split("[|=]");
				int portfolioPos = positionMap.get("portfolio");
				if (parts.length > portfolioPos) {
					portfolio = parts[portfolioPos].trim();
				}
				int managerPos = positionMap.get("manager");
				if (parts.length > managerPos) {
					manager = parts[managerPos].trim();
				}
				int fundPos = positionMap.get("fund");
				if (parts.length > fundPos) {
					fund = parts[fundPos].trim();
				}

				// A leading '*' marks the default portfolio; if several rows carry it, the last
				// one wins, even a row skipped below as a duplicate.
				if (portfolio.startsWith("*")) {
					portfolio = portfolio.substring(1).trim();
					tmpDefaultItem = portfolio;
				}

				String key = "";
				if (Strings.isNullOrEmpty(portfolio)) {
					key = "";
				} else {
					key = portfolio.toLowerCase();
				}
				// Only the first row for a case-insensitive portfolio is kept; manager and fund
				// from later duplicates are ignored.
				if (!duplicateCheck.contains(key)) {
					duplicateCheck.add(key);

					if (!Strings.isNullOrEmpty(portfolio)) {
						items.add(portfolio);
					}
					if (!Strings.isNullOrEmpty(manager)) {
						managerMap.put(key, manager);
					}
					if (!Strings.isNullOrEmpty(fund)) {
						fundMap.put(key, fund);
					}
				}
			}
		}
		// A blank entry is put first only when at least one portfolio loaded, and only then is the
		// default published.
		if (items.size() > 0) {
			items.add(0, "");
			defaultItem = tmpDefaultItem;
		}
	}

	/**
	 * Without a header, or unless the first three header columns claim positions 0, 1 and 2
	 * between them, the order portfolio, manager, fund is used.
	 */
	private static void loadHeaders(String headerRow, Map<String, Integer> positionMap) {

		if (headerRow == null || headerRow.isEmpty()) {
			positionMap.put("portfolio", 0);
			positionMap.put("manager", 1);
			positionMap.put("fund", 2);
			return;
		}
		// Drops the surrounding brackets; getValuesFromFile only passes header lines that start
		// with '[' and end with ']'.
		String header = headerRow.substring(1);
		header = header.substring(0, header.length() - 1);
		header = header.toLowerCase().trim();

		int portfolioPos = -1;
		int managerPos = -1;
		int fundPos = -1;

		String[] parts = header.split("[|=]");
		if (parts.length >= 3) {
			for (int pos = 0; pos < 3; pos++) {
				// Columns are recognised by first letter only, so "[f|p|m]" works as well as full
				// words.
				if (parts[pos].startsWith("p")) {
					portfolioPos = pos;
				} else if (parts[pos].startsWith("m")) {
					managerPos = pos;
				} else if (parts[pos].startsWith("f")) {
					fundPos = pos;
				}
			}
		}

		boolean has0 = (portfolioPos == 0) || (managerPos == 0) || (fundPos == 0);
		boolean has1 = (portfolioPos == 1) || (managerPos == 1) || (fundPos == 1);
		boolean has2 = (portfolioPos == 2) || (managerPos == 2) || (fundPos == 2);

		// Example: "[portfolio|pm|fund]" sets portfolio to 1 and fund to 2 but leaves nothing at
		// 0, so the default order is used.
		if (has0 && has1 && has2) {
			positionMap.put("portfolio", portfolioPos);
			positionMap.put("manager", managerPos);
			positionMap.put("fund", fundPos);
		} else {
			positionMap.put("portfolio", 0);
			positionMap.put("manager", 1);
			positionMap.put("fund", 2);
		}
	}

	private static File getFile() {
		File file = null;
		String filePref = getFilePreference();
		if (filePref == null || filePref.isEmpty()) {
			println("portfolio-manager-fund file is not configured in preferences");
		} else {
			// Util.resolveWindowsVariables turns the stored preference into the path that is
			// checked.
			String filepath = Util.resolveWindowsVariables(filePref);
			if (filepath != null && !filepath.isEmpty()) {
				File tmp = new File(filepath);
				if (tmp.exists() && tmp.isFile()) {
					file = tmp;
				} else if (filepath.equalsIgnoreCase(filePref)) {
					println("portfolio-manager-fund file not found - filepath:" + filepath);
				} else {
					println("portfolio-manager-fund file not found - file pref: " + filePref + " filepath: " + filepath);
				}
			} else {
				println("portfolio-manager-fund filepath was empty - file pref: " + filePref);
			}
		}
		return file;
	}

	private static boolean isFileModifiedSinceLastLoad() {
		boolean isModified = false;
		// A deleted file counts as modified and resets the timestamp to 0, so if it reappears its
		// timestamp differs and triggers another reload.
		if (loadFilePref != null) {
			if (!loadFilePref.exists() || !loadFilePref.isFile()) {
				isModified = true;
				loadFileLastModified = 0;
			} else {
				long modified = loadFilePref.lastModified();
				isModified = (modified != loadFileLastModified);
			}
		}
		return isModified;
	}

	private static ArrayList<String> getValuesFromFile(File file) {
		ArrayList<String> list = new ArrayList<>();
		// Default header, replaced if the file holds its own bracketed line; the last such line
		// wins and is lowercased.
		list.add("[portfolio|manager|fund]");

		boolean hasError = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));

			while (reader.ready()) {
				String line = reader.readLine().trim();
				// Blank lines and lines starting with "//" are skipped.
				if (!line.isEmpty() && !line.startsWith("//")) {
					if (line.startsWith("[") && line.endsWith("]")) {
						list.set(0, line.toLowerCase());

					} else {
						list.add(line);
					}
				}
			}
			reader.close();
			reader = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		// Any exception discards the partial list.
		if (hasError) {
			list = null;
		}

		return list;
	}

	private static String getFilePreference() {
		String filepath = null;
		SettingsData settings = getSettingsData(false);
		if (settings != null) {
			filepath = settings.get(FILE_LID, null);
		}
		return filepath;
	}

	/**
	 * Reads settings collection 0 of the master user; only false is passed here, so nothing is
	 * created.
	 */
	private static SettingsData getSettingsData(boolean createIfMissing) {
		SettingsData settingsData = null;
		if (UserData.getMasterUser() != null) {
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null) {
				settingsData = settingsCollection.get(SETTINGS);
				if (settingsData == null && createIfMissing) {
					settingsData = SettingsData.createSettings(0, SETTINGS, true);
				}
			}
		}
		return settingsData;
	}

	/**
	 * Runs inside loadItems' lock; the lookups re-enter the same monitor, which Java allows.
	 */
	private static void printData() {
		StringBuilder builder = new StringBuilder();
		builder.append("Loaded portfolio-manager-fund items");
		for (String portfolio : items) {
			if (Strings.isNullOrEmpty(portfolio)) {
				continue;
			}
			builder.append("\n");
			builder.append("portfolio:").append(portfolio);
			builder.append(", manager:").append(checkEmpty(getPortfolioManager(portfolio)));
			builder.append(", fund:").append(checkEmpty(getPortfolioFund(portfolio)));
		}
		// The "" key holds manager or fund from rows whose portfolio column was empty.
		String noPortfolioManager = getPortfolioManager("");
		String noPortfolioFund = getPortfolioFund("");
		if (!Strings.isNullOrEmpty(noPortfolioManager) || !Strings.isNullOrEmpty(noPortfolioFund)) {
			builder.append("\n");
			builder.append("portfolio:").append("[empty]");
			builder.append(", manager:").append(checkEmpty(noPortfolioManager));
			builder.append(", fund:").append(checkEmpty(noPortfolioFund));
		}

		String defaultPortfolio = getDefaultItem();
		builder.append("\n").append("=> default portfolio:").append(checkEmpty(defaultPortfolio));

		println(builder.toString());
	}

	private static String checkEmpty(String text) {
		if (Strings.isNullOrEmpty(text)) {
			return "[empty]";
		}
		return text;
	}

	private static void println(String text) {
		StringOut.println("PortfolioRefIdData - " + text);
	}
}
