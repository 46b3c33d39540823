package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.LayoutDialog;
import com.rentazo.fa.view.properties.HotKeyPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A class to support changes to the Navigator tool hotkeys.<br>
 * 
 */
public class NavSetupActionListener implements ActionListener {
  private final static ResourceHandler theStringBundle =
      ResourceManager.getResourceHandler(
          "com.rentazo.fa.resources.lang.IdeaLinkBundle",
          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private final static String CLOSE_STRING = theStringBundle.getString("LD_Close_Str");
  private final static String TITLE_STRING = theStringBundle.getString("LD_TitleString");

  /**
   * Each action builds and shows a new dialog; all the work happens in its constructor.
   */
  public void actionPerformed(final ActionEvent e) {
    new NavKeyDialog(AllApplet.getMainWindowContainer());
  }

  /**
   * A dialog that contains a checkbox, for the reassignment of Bloomberg hotkeys and a reassignable
   * hotkey panel.
   */
  class NavKeyDialog extends NDialog {
    private final JCheckBox bloombergCB = new BloombergHotkeysCheckBox();

    private HotKeyPanel hkPanel;

    /**
     * Constructor specifics.
     * 
     * @param frame - the parent frame.
     * @throws HeadlessException - if the environment does not support a display.
     */
    public NavKeyDialog(final Container frame) throws HeadlessException {

      super(frame, TITLE_STRING, true);

      // Disable the hotkey listener.
      GlobalHotKeyManager.activateHotKeyListener(false);

      // Global hotkeys were switched off above and stay off until commitLayoutChanges runs.
      initComponents();
      setDefaultLocation(frame);
      setResizable(true);
      // Shown last, after components, size and location are set.
      setVisible(true);
    }

    /**
     * A helper method to initialize this dialog's components.
     */
    private void initComponents() {
      // Size it.
      setSize(640, 480);

      // Set the relevant layout.
      getContentPane().setLayout(new BorderLayout());

      final List<Class<?>> typeList = new ArrayList<Class<?>>();
      typeList.add(ExtendedProperties.class);
      typeList.add(LayoutDialog.class);
      typeList.add(OrderAction.class);

      hkPanel = new HotKeyPanel(3, typeList, null);

      final JPanel navPanel = new JPanel(new BorderLayout());
      navPanel.add(hkPanel);

      // Add the Navigator keys panel.
      getContentPane().add(navPanel, BorderLayout.CENTER);

      final JButton closeButton = new JButton(CLOSE_STRING);
      // The Close button and window closing both go through commitLayoutChanges, so properties are
      // committed and hotkeys re-enabled whichever way the user leaves.
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          commitLayoutChanges();
        }
      });

      // The checkbox and the Close button share the bottom panel, in this order.
      final List<Component> buttonList = new ArrayList<Component>();
      buttonList.add(bloombergCB);
      buttonList.add(closeButton);

      final JPanel buttonPanel = createButtonPanel(buttonList);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // When the dialog is closed from the window, commit the changes as well.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(final WindowEvent e) {
          commitLayoutChanges();
        }
      });
    }

    /**
     * A helper method to commit the reassignment property changes.
     */
    private void commitLayoutChanges() {
      // Commit runs before hotkeys are re-enabled, so no hotkey fires while the panel's properties
      // are still uncommitted; dispose comes last.
      hkPanel.commitProperties();

      // Re-enable the global hotkey listener.
      GlobalHotKeyManager.activateHotKeyListener(true);

      dispose();
    }
  }// end class NavKeyDialog
}
