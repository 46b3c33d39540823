/*
 * An empty panel that adds nothing to a plain JPanel.
 */
package com.rentazo.fa.view.alert.orders;

import javax.swing.JPanel;

public class AlertJexlMethodPanel extends JPanel {
}
