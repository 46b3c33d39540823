/*
 * Runs a delayed, one-shot pass over the master user's complete actions list. For each action it
 * moves any stored algo settings back into the action's order attributes and persists the action.
 * It also records every action whose algo version differs from the version of its FIX XML
 * strategy. The thread's own run only schedules a Timer task two seconds out and returns, so all
 * of this work happens on the Timer's thread. Once every action has been handled, leftover entries
 * in settings collection 29 are deleted. If any mismatch was found, ActionsOutOfSyncDialog is
 * opened through InvokeLater with one row per mismatched action.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;

import java.awt.Container;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CheckActionsOutOfSyncThread extends Thread {
   /**
    * Parent passed to ActionsOutOfSyncDialog when mismatches are reported.
    */
   private final Container parentFrame;

   //--------------------------------------------------------------------------------
   public CheckActionsOutOfSyncThread(final Container parentFrame) {
      this.parentFrame = parentFrame;
   }

   //--------------------------------------------------------------------------------
   protected void migrateSettingsDataBackInto(final NeoPluginDescription pluginDescription) {
      // migrate the algo settings data back into the plugin object
      final NeoPlugin plugin = pluginDescription.getPlugin();

      // Only plugins with OrderAttributes have attributes 42 and 106 to resolve a strategy from;
      // other plugins are left untouched.
      if (plugin.getAttributes() instanceof OrderAttributes) {
         final OrderAttributes orderAttributes = (OrderAttributes) plugin.getAttributes();
         StringAttribute destAttribute = (StringAttribute) orderAttributes.get(42);
         StringAttribute exDestAttribute = (StringAttribute) orderAttributes.get(106);

         final DataSource userData = UserData.getMasterUser();

         if (userData != null) {
            final SettingsCollection settingsCollection = userData.getSettingsCollection(29);
            // Settings are looked up by plugin name, so each action has at most one entry in
            // collection 29.
            final SettingsData sd = settingsCollection != null ? settingsCollection.get(plugin.getName()) : null;

            if ((destAttribute != null) && (exDestAttribute != null) && (sd != null)) {
               AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destAttribute.getString(), exDestAttribute.getString());

               // When no strategy matches, the settings entry is still deleted below without being
               // applied.
               if (algoStrategy != null) {
                  // Clearing first stops values from an earlier load surviving into this action
                  // when sd omits them.
                  algoStrategy.clearParameterValues();
                  algoStrategy.loadFrom(sd);
                  algoStrategy.saveTo(orderAttributes, null);
                  // The updated attributes only persist through this save; the settings entry is
                  // deleted right after.
                  pluginDescription.saveToStore(userData);
               }
               userData.deleteSetting(sd);
            } else if (sd != null) {
               // if either the destination or exdestination null but there's still a settings object lying around in settings store, just delete it.
               userData.deleteSetting(sd);
            }
         }
      }
   }

   //--------------------------------------------------------------------------------
   public void run() {
      final Timer timer = new Timer();

      // Delay of 2000 ms before the task runs.
      timer.schedule(new TimerTask() {
         public void run() {
            // one-shot task: release the timer thread once this task finishes
            timer.cancel();

            NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
            final Vector<StrategyData> rowData = new Vector<StrategyData>();

            for (NeoPluginDescription pluginDescription : pluginList) {
               // migrate algo settings data back into the plugin
               migrateSettingsDataBackInto(pluginDescription);

               // get the destination string
               PluginAttributes pluginAttributes = pluginDescription.getPlugin().getAttributes();
               final StringAttribute destAttribute = (StringAttribute) pluginAttributes.get(42);
               String destinationName = null;
               
               if (destAttribute != null) {
               	destinationName = destAttribute.getString();
               }
               
               // Actions without a destination string, or whose destination is an AG model
               // destination, get no version check.
               if (destAttribute != null && destinationName != null && !AlgoStrategyUtil.isAGModelDestination(destinationName)) {
                  final StringAttribute exDestAttribute = (StringAttribute) pluginAttributes.get(106);
                  final String exDest = exDestAttribute != null ? exDestAttribute.getString() : null;
                  final StringAttribute algoVersionAttribute = (StringAttribute) pluginAttributes.get(61766);
                  String actionAlgoVersion = null;

                  if (algoVersionAttribute != null) {
                     actionAlgoVersion = algoVersionAttribute.getString();
                  }
                  final AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destAttribute.getString(), exDest);

                  // Only FIX XML strategies have a version to compare; any other strategy type is
                  // skipped.
                  if (algoStrategy instanceof AlgoStrategyFixXml) {
                     String strategyAlgoVersion = ((AlgoStrategyFixXml) algoStrategy).getRentazoAlgoVersion();

                     // Both missing versions become "N/A" so they compare equal; for example
                     // action null and strategy "2.1" gives "N/A" against "2.1", which is
                     // reported.
                     if (strategyAlgoVersion == null) {
                        strategyAlgoVersion = "N/A";
                     }

                     if (actionAlgoVersion == null) {
                        actionAlgoVersion = "N/A";
                     }

                     // Comparison ignores case, so "v1" and "V1" produce no row.
                     if (!strategyAlgoVersion.equalsIgnoreCase(actionAlgoVersion)) {
                        rowData.addElement(new StrategyData(pluginDescription.getName(), actionAlgoVersion, strategyAlgoVersion));
                     }
                  }
               }
            }

            // remove remaining settings data once every action has been migrated
            final DataSource userData = UserData.getMasterUser();

            if (userData != null) {
               final SettingsCollection sc = userData.getSettingsCollection(29);

               if (sc != null) {
                  // Removes entries that no action in the list consumed, such as those for plugin
                  // names not in the list.
                  sc.forEach(settingsData -> userData.deleteSetting(settingsData));
               }
            }

            // open dialog if necessary
            if (rowData.size() > 0) {
               // One row per mismatch, with columns for action name, action version and strategy
               // version.
               final Object data[][] = new Object[rowData.size()][3];

               for (int r = 0; r < rowData.size(); r++) {
                  final StrategyData sdata = rowData.get(r);
                  data[r][0] = sdata.actionPluginName;
                  data[r][1] = sdata.actionAlgoVersion;
                  data[r][2] = sdata.strategyAlgoVersion;
               }

               // The dialog is handed to InvokeLater rather than built directly on the timer
               // thread.
               new InvokeLater() {
                  public void run() {
                     // open dialog
                     new ActionsOutOfSyncDialog(parentFrame, data);
                  }
               }.invoke();
            }
         }
      }, 2000);
   }

   //--------------------------------------------------------------------------------
   private static final class StrategyData {
      String actionPluginName;
      String actionAlgoVersion;
      String strategyAlgoVersion;

      public StrategyData(final String actionPluginName, final String actionAlgoVersion, final String strategyAlgoVersion) {
         this.actionPluginName = actionPluginName;
         this.actionAlgoVersion = actionAlgoVersion;
         this.strategyAlgoVersion = strategyAlgoVersion;
      }
   }
}
