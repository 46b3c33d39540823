/*
 * Stores the user's favorite features as a comma-separated list of action commands, plus a
 * show-on-launch-bar flag, in one SettingsData entry of the master user's settings collection 0.
 * The methods fit together as load the saved commands, build the action-command map of all menu
 * and integrated features, prune commands that no longer match, then resolve the rest into
 * MenuFeature objects in saved order. Load failures are swallowed, giving the commands read so far
 * or true for the flag, while save failures are logged.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class FeatureFavoritesSupport {

  public static final String FAVORITES_SETTINGS_ID = "FEATURE_TILE_FAVORITES";

  public static final String FAVORITES_KEY = FAVORITES_SETTINGS_ID + ".actionCommands";

  public static final String SHOW_ON_LAUNCH_BAR_KEY = FAVORITES_SETTINGS_ID + ".showOnLaunchBar";

  private FeatureFavoritesSupport() {
    throw new IllegalStateException("Utility class");
  }

  public static List<MenuFeature> collectAllFeatures() {
    final List<MenuFeature> allFeatures = new ArrayList<>();
    // Menu features come before integrated ones, which decides which one wins a shared action
    // command in the map below.
    allFeatures.addAll(Arrays.asList(MenuFeatureData.getOrderedFeatureArray()));
    allFeatures.addAll(Arrays.asList(IntegratedMenuFeatureData.getOrderedFeatureArray()));
    return allFeatures;
  }

  public static Map<String, MenuFeature> buildFeaturesByActionCommand() {
    final Map<String, MenuFeature> byAction = new LinkedHashMap<>();
    for (final MenuFeature feature : collectAllFeatures()) {
      if (feature != null && feature.getActionCommand() != null) {
        // On a duplicate action command the later feature replaces the earlier one, while the key
        // keeps its first position in the insertion-ordered map; null features or commands are
        // skipped.
        byAction.put(feature.getActionCommand(), feature);
      }
    }
    return byAction;
  }

  public static LinkedHashSet<String> loadFavoriteActionCommands() {
    final LinkedHashSet<String> favorites = new LinkedHashSet<>();
    try {
      final SettingsData prefs = UserData.getMasterUser()
          .getSettingsCollection(0)
          .get(FAVORITES_SETTINGS_ID);

      if (prefs != null) {
        final String saved = prefs.get(FAVORITES_KEY);
        if (saved != null && !saved.trim().isEmpty()) {
          // Items are trimmed, empty ones dropped and repeats kept once in first-seen order, so a
          // saved " a, ,b,a" loads as [a, b]; a command containing a comma could not survive this
          // split.
          for (final String cmd : saved.split(",")) {
            final String trimmed = cmd.trim();
            if (!trimmed.isEmpty()) {
              favorites.add(trimmed);
            }
          }
        }
      }
    } catch (final Exception ignored) {
    }
    return favorites;
  }

  public static void saveFavoriteActionCommands(final Iterable<String> favorites) {
    // Normalizes the same way as loading, so [" a", null, "", "a"] is saved as "a".
    final LinkedHashSet<String> normalized = new LinkedHashSet<>();
    if (favorites != null) {
      for (final String cmd : favorites) {
        if (cmd != null) {
          final String trimmed = cmd.trim();
          if (!trimmed.isEmpty()) {
            normalized.add(trimmed);
          }
        }
      }
    }

    try {
      SettingsData prefs = UserData.getMasterUser()
          .getSettingsCollection(0)
          .get(FAVORITES_SETTINGS_ID);
      if (prefs == null) {
        // A missing entry is created for settings collection 0 and filled before the save below.
        prefs = new SettingsData(0, FAVORITES_SETTINGS_ID);
      }
      prefs.put(FAVORITES_KEY, String.join(",", normalized));
      // A failed save is logged.
      UserData.getMasterUser().saveSetting(prefs);
    } catch (final Exception e) {
      StringOut.printException(e);
    }
  }

  public static boolean pruneStaleFavorites(final LinkedHashSet<String> favorites, final Map<String, MenuFeature> allFeatures) {
    if (favorites == null || allFeatures == null) {
      return false;
    }
    // Mutates the given set in place and returns true only if at least one stale command was
    // removed.
    return favorites.retainAll(allFeatures.keySet());
  }

  /**
   * @return the persisted "also show on launch bar" flag; defaults to
   *         {@code true} when the setting is absent or unreadable.
   */
  public static boolean loadShowOnLaunchBar() {
    try {
      final SettingsData prefs = UserData.getMasterUser()
          .getSettingsCollection(0)
          .get(FAVORITES_SETTINGS_ID);
      if (prefs == null) {
        return true;
      }
      final String val = prefs.get(SHOW_ON_LAUNCH_BAR_KEY);
      if (val == null) {
        return true;
      }
      // Only the text "true", ignoring case, gives true; "yes" or "1" give false.
      return Boolean.parseBoolean(val.trim());
    } catch (final Exception ignored) {
      return true;
    }
  }

  /**
   * Saves the "also show on launch bar" flag alongside the favorites.
   */
  public static void saveShowOnLaunchBar(final boolean show) {
    try {
      SettingsData prefs = UserData.getMasterUser()
          .getSettingsCollection(0)
          .get(FAVORITES_SETTINGS_ID);
      if (prefs == null) {
        prefs = new SettingsData(0, FAVORITES_SETTINGS_ID);
      }
      prefs.put(SHOW_ON_LAUNCH_BAR_KEY, String.valueOf(show));
      UserData.getMasterUser().saveSetting(prefs);
    } catch (final Exception e) {
      StringOut.printException(e);
    }
  }

  /**
   * Resolves the favorite action commands into {@link MenuFeature}s in the
   * favorites' insertion order. Unknown or no-longer-existing commands are
   * skipped defensively.
   */
  public static List<MenuFeature> resolveFavoriteFeatures(final LinkedHashSet<String> favorites, final Map<String, MenuFeature> allFeatures) {
    // A max count of -1 means no limit.
    return resolveFavoriteFeatures(favorites, allFeatures, -1);
  }

  public static List<MenuFeature> resolveFavoriteFeatures(final LinkedHashSet<String> favorites, //
                                                          final Map<String, MenuFeature> allFeatures, //
                                                          final int maxCount) {
    final List<MenuFeature> resolved = new ArrayList<>();
    // A zero max count yields an empty list, a negative one no cap.
    if (favorites == null || allFeatures == null || maxCount == 0) {
      return resolved;
    }
    for (final String cmd : favorites) {
      final MenuFeature feature = allFeatures.get(cmd);
      if (feature == null) {
        continue;
      }
      resolved.add(feature);
      // Unknown commands do not count toward the cap: favorites [a, gone, b, c] with max 2 give
      // [A, B].
      if (maxCount > 0 && resolved.size() >= maxCount) {
        break;
      }
    }
    return resolved;
  }

}
