/*
 * Handles a strategy menu click: resolves the strategy name, asks OptionStrategyGenerator for a
 * model, stamps the default position and reference id onto every leg, and passes the model to a
 * generator listener. When no listener was supplied, it takes one from the strategy frame and
 * keeps it in the field for later clicks. Params with "OptionLegWizard" in second place also
 * schedule a one-time wizard display.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyFrame;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSGMenuItemListener implements ActionListener {
  Logger log = LoggerFactory.getLogger(OSGMenuItemListener.class);
  Component c;
  OptionChain optionChain;
  String optionSymbol;
  OptionStrategyGeneratorListener listener;
  /**
   * Stays null with the four-argument constructor; the name then comes from the action command.
   */
  String[] params;

  public OSGMenuItemListener(Component c, OptionChain optionChain, String optionSymbol,
      OptionStrategyGeneratorListener listener) {
    this.c = c;
    this.optionChain = optionChain;
    this.optionSymbol = optionSymbol;
    this.listener = listener;
  }

  public OSGMenuItemListener(Component c, OptionChain optionChain, String optionSymbol,
      OptionStrategyGeneratorListener listener, String[] params) {
    this.c = c;
    this.optionChain = optionChain;
    this.optionSymbol = optionSymbol;
    this.listener = listener;
    this.params = params;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // A JMenuItem's action command defaults to its text, so with null params the item label is
    // used as the strategy name.
    String name = evt.getActionCommand();
    if (params != null) {
      name = params[0];
      // if the first param is an option symbol, the strategy name is the second
      if (OptionStrategyUtils.getOptionData(optionChain, name) != null) {
        name = params[1];
      }
    }
    if (params != null) {
      if (log.isDebugEnabled()) {
        StringBuffer sbuf = new StringBuffer(name + " strategy invoked, symbol: " + optionSymbol + " params: ");
        for (String s : params) {
          sbuf.append(" " + s);
        }
        log.debug(sbuf.toString());
      }
    }
    // The model may be null; defaults are skipped then, yet the listener below still receives it.
    OptionStrategyModel model = OptionStrategyGenerator.getStrategyModel(c, name, optionChain, optionSymbol, params);
    OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
    if (defaults != null && model != null) {
      String position = defaults.getProperty("oe.default.option.position", "");
      String defaultRefID = defaults.getProperty("oe.default.ref.id", "");
      // An empty order-level reference id falls back to the global settings value, and the result,
      // possibly still empty, goes onto each leg.
      if (defaultRefID.isEmpty()) {
        defaultRefID = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id", "");
      }
      List<OptionStrategyLeg> legs = model.getLegs();
      if (legs != null && !legs.isEmpty()) {
        for (OptionStrategyLeg leg : legs) {
          leg.setPosition(position);
          leg.setRefId(defaultRefID);
        }
      }
    }
    if (listener == null) {
      try {
        OptionStrategyFrame frame = OptionStrategyFrame.getOptionStrategyGeneratorInstance(c);
        // Assigning the field makes later clicks reuse this listener; a failure logs and abandons
        // the click before any notification.
        listener = frame.getStrategyListener();
        // assume it should be shown
        listener.setShowOnStrategySelection(true);
      } catch (Exception e) {
        log.error("Unable to create frame", e);
        return;
      }
    }
    listener.strategyGenerated(name, optionChain, optionSymbol, model);
    if (params != null && params.length >= 2) {
      if (params[1].equals("OptionLegWizard")) {
        // invoke the leg wizard once, after a delay
        Timer timer = new Timer(1000, e -> listener.showOptionWizard());
        timer.setRepeats(false);
        timer.start();
      }
    }
  }

}
