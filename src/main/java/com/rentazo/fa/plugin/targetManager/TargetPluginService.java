package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Color;
import java.util.List;

/**
 * TargetPluginService
 * -
 * This interface provides facilities for communicating with the targetman server.
 * Most - if not all - communications with the TargetMan server should go through this interface.
 */
public interface TargetPluginService
{

  /**
   * saveTarget
   * -
   * If the given record has been created at the server (StatusCode=TargetStatus.Exported), calls
   * updateTarget. If the given record has not been created at the server (StatusCode=TargetStatus.Prepared),
   * calls createTarget.
   *
   * @param targetRecord the TargetRecord to save to the server
   * @param symbolData the symbol of the target
   * @return True if the target record was saved successfully. False if an error occurred.
   */
  boolean saveTarget( TargetRecord targetRecord, SymbolData symbolData );

  /**
   * createTarget
   * -
   * Creates the target at the server
   *
   * @param targetRecord the TargetRecord to create at the server
   * @param symbolData the symbol of the target
   * @return True if the target record was saved successfully. False if an error occurred.
   */
  boolean createTarget( TargetRecord targetRecord, SymbolData symbolData );

  /**
   * updateTarget
   * -
   * Updates the target at the server
   *
   * @param targetRecord the TargetRecord to update at the server
   * @param symbolData the symbol of the target
   * @return True if the target record was saved successfully. False if an error occurred.
   */
  boolean updateTarget( TargetRecord targetRecord, SymbolData symbolData );

  /**
   * getTargetRecord
   *
   * @param msg an EQV (or EQE) targetman message (as an OEMessage)
   * @return a TargetRecord built from the given OEMessage
   */
  TargetRecord getTargetRecord( OEMessage msg );

  /**
   * getTargetStatusColor
   *
   * @param targetRecord the TargetRecord for which to get the status color
   * @return the status color for the given TargetRecord
   */
  Color getTargetStatusColor( TargetRecord targetRecord );

  /**
   * getCreateTargetMessage
   * -
   * Builds an OEMessage that can be used to create the given TargetRecord at the targetman server
   *
   * @param targetRecord the TargetRecord for which to get the create-target message
   * @param symbolData the symbol of the target
   * @return an OEMessage containing all the fields from the given TargetRecord necessary to
   * create the target from targetman.
   */
  OEMessage getCreateTargetMessage( TargetRecord targetRecord, SymbolData symbolData );

  /**
   * getUpdateTargetMessage
   * -
   * Builds an OEMessage that can be used to update the given TargetRecord at the targetman server
   *
   * @param targetPropertiesTableModel the TargetRecord for which to get the update-target message
   * @param symbolData the symbol of the target
   * @return an OEMessage containing all the fields from the given TargetRecord necessary to
   * update the target in targetman.
   */
  OEMessage getUpdateTargetMessage( TargetRecord targetPropertiesTableModel, SymbolData symbolData );

  /**
   * getConfiguredTargetNotes
   * -
   * Creates a list of all the configured notes.  Optionally
   * includes disabled notes.
   *
   * @param includeDisabled include disabled notes
   *
   * @return the configured notes
   */
  String[] getConfiguredTargetNotes( boolean includeDisabled );

  /**
   * Start the TargetListServices
   */
  void startTargetListServices();

  /**
   * Stop the TargetListServices
   */
  void stopTargetListServices();

  /**
   * Add a listener for info about creation/ updates of TargetLists.
   *
   * @param listener the listener to add
   */
  void addTargetListListener( TargetPluginServiceImpl.TargetListListener listener );

  /**
   * Remove a listener for info about creation/ updates of TargetLists.
   *
   * @param listener the listener to remove
   */
  void removeTargetListListener( TargetPluginServiceImpl.TargetListListener listener );

  /**
   * Returns a long key of the kind that subscribeTargetList and unsubscribeTargetList take.
   */
  long getTargetListSubscriptionKey();

  /**
   * Single-symbol form, for one account; the listener is a RefreshCompleteListener.
   */
  void subscribeTargetList( long subscriptionKey, SymbolData symbolData, String accountName, RefreshCompleteListener listener );

  /**
   * List form: several symbols for one account under a single key.
   */
  void subscribeTargetList( long subscriptionKey, List<SymbolData> symbolDataList, String accountName, RefreshCompleteListener listener );

  /**
   * Takes only the key, not the symbols or account that were subscribed.
   */
  void unsubscribeTargetList( long subscriptionKey );

  /**
   * Clean up and prepare for shutdown.
   */
  void dispose();
}
