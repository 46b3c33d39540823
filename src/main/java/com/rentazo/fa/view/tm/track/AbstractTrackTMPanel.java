/*
 * Base for a panel that tracks the target chosen in a parent tree table. A settled selection in
 * that table passes the first target of the selected nodes to setTarget. Subclasses then build and
 * send a request for that target and receive incoming order-entry messages as log entries.
 * Subclasses must create trackTable and tableModel and then call init. init wraps the table in a
 * scroll pane and registers the listeners that dispose removes.
 */
package com.rentazo.fa.view.tm.track;

import com.google.common.collect.ImmutableList;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractTrackTMPanel
        implements ListSelectionListener, OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler
{

  final TreeTMTable parentTable;

  protected OrderMessage trackMessage;
  protected SymbolData symbolData;
  protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
  protected OEServiceChangedListener serviceChangedListener;
  /**
   * Per-instance event key built from the creation time in milliseconds. A message listener is
   * registered under it in addition to the shared key.
   */
  protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

  private View parentView;

  JScrollPane scrollPane;

  protected AbstractTrackTable trackTable;

  protected AbstractTrackTableModel tableModel;

  public AbstractTrackTMPanel(final TreeTMTable parentTable)
  {
    super();
    this.parentTable = parentTable;
  }

  /**
   * trackTable must already exist, since it takes its colours from the parent table and goes into
   * the scroll pane.
   */
  protected void init()
  {
    trackTable.setTableColors(parentTable.getTableColors());
    scrollPane = new JScrollPane(trackTable);
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

    if (LAFSettings.isNimbusLookAndFeel())
    {
      scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
    }

    installListeners();
  }

  private void installListeners()
  {
    parentTable.addListSelectionListener(this);

    // Listeners are registered under both this panel's own key and the shared key, so
    // handleMessage receives events from both.
    messageListener = OEMessageReceivedListener.newListener(this, this);
    EventRegistry.addListener(frameID, messageListener);

    messageListener = OEMessageReceivedListener.newListener(this, this);
    EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

    serviceChangedListener = new OEServiceChangedListener(this, this);
    EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
  }

  /**
   * Undoes installListeners using the same three event keys and the parent table's selection
   * listener.
   */
  protected void uninstallListeners()
  {
    parentTable.removeListSelectionListener(this);
    EventRegistry.removeListener(frameID, this);
    EventRegistry.removeListener("OEMessageReceivedEvent", this);
    EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);

    messageListener = null;
    serviceChangedListener = null;
  }

  /**
   * The order message and symbol data are stored even when the message is null. Only a non-null
   * message triggers a request.
   */
  public void setTarget(final TargetCalculatorProvider target)
  {
    trackMessage = target.getOrderMessage();
    symbolData = target.getSymbolData();

    if (trackMessage == null)
    {
      return;
    }

    createAndSendRequestMessage(target);
  }

  protected abstract void createAndSendRequestMessage(TargetCalculatorProvider target);

  @Override
  public void valueChanged(final ListSelectionEvent e)
  {
    // Events fired while the selection is still changing are skipped, so the target is set once
    // the selection settles.
    if (e.getValueIsAdjusting())
    {
      return;
    }

    // The first target found across the selected nodes, in stream order, is used. If no selected
    // node has targets, the current target stays unchanged.
    final Optional<TargetCalculatorProvider> targetOptional = parentTable.getSelectedNodes().targetStream().flatMap(n -> n.getTargets().stream()).findFirst();
    if (!targetOptional.isPresent())
    {
      return;
    }
    final TargetCalculatorProvider target = targetOptional.get();
    setTarget(target);
  }

  /**
   * The table writes its layout into the settings object, which is then saved for the master user.
   */
  public void saveLayout(final String keyPrefix, final SettingsData layout)
  {
    trackTable.saveLayout(keyPrefix, layout);
    final DataSource ds = UserData.getMasterUser();
    ds.saveSetting(layout);
  }

  public void loadLayout(final String keyPrefix, final SettingsData layout)
  {
    trackTable.loadLayout(keyPrefix, layout);
  }

  @Override
  public void handleServiceMessage(final OEServiceChangedEvent event)
  {
    // not handled at this level
  }

  @Override
  public void handleMessage(final OEMessageReceivedEvent event)
  {
    final OEMessage message = event.getMessage();
    // message IDs 7 and 61701 are ignored, all others are logged
    switch (message.getID())
    {
      case 7:
      case 61701:
      {
        break;
      }
      default:
      {
        handleLogMessage(message);
        break;
      }
    }
  }

  /**
   * Receives each message that handleMessage does not ignore.
   */
  protected abstract void handleLogMessage(final OEMessage message);

  protected abstract boolean allowMessage(final OEMessage message);

  public Component getComponent()
  {
    // Must run on the Swing thread, and only after init, because init creates scrollPane.
    InvokeSwing.checkAccessThread();
    return scrollPane;
  }

  public JTable getTable()
  {
    return trackTable;
  }

  public void setParentView(final View baseView)
  {
    parentView = baseView;
  }

  public View getParentView()
  {
    return parentView;
  }

  public void setFont(final Font font)
  {
    trackTable.setFont(font);
  }

  public List<TMFieldHeader> getDefaultFields()
  {
    return tableModel.getDefaultHeaderItems();
  }

  public List<TMFieldHeader> getSelectedFields()
  {
    return trackTable.getSelectedFields();
  }

  public void setSelectedFields(final ImmutableList<TMFieldHeader> newHeaders)
  {
    trackTable.setSelectedFields(newHeaders);
  }

  public void dispose()
  {
    uninstallListeners();
  }

}
