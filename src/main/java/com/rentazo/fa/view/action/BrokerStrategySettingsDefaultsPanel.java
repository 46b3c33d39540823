package com.rentazo.fa.view.action;

import javax.swing.JPanel;

/**
 * Panel for settings defaults for strategy settings.
 */
public class BrokerStrategySettingsDefaultsPanel extends JPanel {
}
