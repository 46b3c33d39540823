/*
 * A non-modal dialog, built and shown from its constructor, that displays a SymbolAllocatedView of
 * allocated trades with Confirm and Close buttons. Confirm disposes the dialog and asks the parent
 * AllocateAccountPanel to send the allocations; on success it tells the provider the allocations
 * are complete. Close, or the window's close button, clears the parent's viewAllocatedTrades
 * reference and disposes the dialog. In IAP mode the confirm button shows the send-to-IAP label
 * instead. The dialog is packed and then resized to 750 by 700 pixels, capped to the screen.
 */
package com.rentazo.allocationBunching;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.view.AllocateAccountPanel;
import com.rentazo.allocationBunching.view.SymbolAllocatedView;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ViewAllocatedTradesFrame extends NDialog implements ActionListener, WindowListener {

  /**
   * Loaded once when the class initialises. DIALOG_TITLE below reads from it during static
   * initialisation, so it has to be declared first.
   */
  private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class,
          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String DIALOG_TITLE = resourceHandler.getResourceString("VATF_Title");
  /**
   * Instance fields, so each dialog reads these labels when it is constructed.
   */
  private final String CONFIRM_LABEL = resourceHandler.getResourceString("VATF_Confirm");
  private final String CLOSE_LABEL = resourceHandler.getResourceString("VATF_Close");

  private final String SEND_TO_IAP_LABEL = resourceHandler.getResourceString("VATF_SendToIAP");


  private JButton confirmButton = new JButton(CONFIRM_LABEL);
  private JButton closeButton = new JButton(CLOSE_LABEL);

  private SymbolAllocatedView symbolAllocatedView;
  private Font prefferedFont;
  private JPanel mainPanel;
  private AllocateTradeFeebackProvider provider;
  private boolean isIAP;


  /**
   * Sizing happens in order: pack, then setDefaultSize replaces the packed size, then the dialog
   * is centred using that final size, and only then shown.
   */
  public ViewAllocatedTradesFrame(Container parent, SymbolAllocatedView symAllocView, AllocateTradeFeebackProvider provider, boolean isIAP, Font preferredFont) {
    super(parent, DIALOG_TITLE, false);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setResizable(true);
    symbolAllocatedView = symAllocView;
    prefferedFont = preferredFont;
    this.provider = provider;
    this.isIAP = isIAP;
    addWindowListener(this);
    init();
    pack();
    setDefaultSize();
    ViewUtil.centerOnParent(parent, this);
    setVisible(true);
  }

  private void init() {
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(ViewDefaults.getTitleBorder(DIALOG_TITLE));
    mainPanel.add(symbolAllocatedView, BorderLayout.CENTER);
    add(mainPanel, BorderLayout.CENTER);
    add(getMainButtonPanel(), BorderLayout.SOUTH);
    // Pressing Enter triggers confirm.
    getRootPane().setDefaultButton(confirmButton);
    setFont();
    setNames();
  }

  private JPanel getMainButtonPanel() {
    confirmButton.addActionListener(this);
    closeButton.addActionListener(this);
    LAFButtonbarPanel panel = new LAFButtonbarPanel();
    // The two growing 5px outer columns centre the buttons, with a 5dlu gap between them. Grouping
    // columns 2 and 4 gives both buttons the same width. The 3px rows pad above and below.
    FormLayout layout = new FormLayout("5px:grow, fill:default, 5dlu, fill:default, 5px:grow",
            "3px, default, 3px");
    layout.addGroupedColumn(2);
    layout.addGroupedColumn(4);
    panel.setLayout(layout);
    // Add the components.
    if (isIAP) {
      // Only the label changes; the button and its action stay the same.
      confirmButton.setText(SEND_TO_IAP_LABEL);
    }
    panel.add(confirmButton, "2, 2");
    panel.add(closeButton, "4, 2");
    return panel;
  }

  /**
   * The dialog is disposed before sending. The parent must be an AllocateAccountPanel here, or the
   * cast fails. The provider is notified only when sendAllocations returns true.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == confirmButton) {
      dispose();
      if (((AllocateAccountPanel)parent).sendAllocations()) {
        provider.allocationsComplete();
      }
    } else if (e.getSource() == closeButton) {
      close();
    }
  }

  private void setFont() {
    // Only an NTitledBorder gets the title font; any other border keeps its own.
    if (mainPanel.getBorder() instanceof NTitledBorder) {
      ((NTitledBorder)mainPanel.getBorder()).setTitleFont(prefferedFont);
    }
    confirmButton.setFont(prefferedFont);
    closeButton.setFont(prefferedFont);
    View.changeFontStatic(mainPanel, prefferedFont);
  }

  private void setNames() {
    confirmButton.setName("confirm.button");
    closeButton.setName("close.button");
  }

  /**
   * Example: on a 1024 by 600 screen, 750 by 700 becomes 750 by 600. If a HeadlessException is
   * thrown, the size stays at 750 by 700.
   */
  private void setDefaultSize() {
    int w = 750;
    int h = 700;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    try {
      Dimension scrnsize = toolkit.getScreenSize();
      if (w > scrnsize.width) {
        w = scrnsize.width;
      }
      if (h > scrnsize.height) {
        h = scrnsize.height;
      }
    } catch (HeadlessException hde) {
      // default the new width and height
    }
    setSize(w, h);
  }

  public void refreshTable() {
    symbolAllocatedView.refresh(true);
  }

  /**
   * Clearing the parent's reference only happens when the parent is an AllocateAccountPanel; the
   * dialog is disposed either way.
   */
  private void close() {

    if (parent instanceof AllocateAccountPanel) {
      ((AllocateAccountPanel)  parent).viewAllocatedTrades = null;
    }
    dispose();
  }

  /**
   * Empty handlers satisfy WindowListener; only windowClosing acts.
   */
  public void windowOpened(WindowEvent event) {
  }

  /**
   * The window's close button takes this path, so the parent's reference is cleared here too, not
   * only through the Close button.
   */
  public void windowClosing(WindowEvent event) {
    close();
  }

  public void windowClosed(WindowEvent event) {
  }

  public void windowIconified(WindowEvent event) {
  }

  public void windowDeiconified(WindowEvent event) {
  }

  public void windowActivated(WindowEvent event) {
  }

  public void windowDeactivated(WindowEvent event) {
  }
}
