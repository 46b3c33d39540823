package com.rentazo.fa.view.action;

import javax.swing.JPanel;

/**
 * Panel to setup order field configurations for order actions.
 */
public class CustomFieldsSetupPanel extends JPanel
{
}
