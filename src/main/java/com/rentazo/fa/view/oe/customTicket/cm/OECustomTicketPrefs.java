/*
 * Swing preferences panel for listing, filtering, copying, creating, editing and deleting custom
 * order tickets, with a rendered preview of the selected one. Each of the four constructors
 * records which host preferences view owns the panel and the ticket type, then initPrivate builds
 * the layout and chooses the starting filter; loadPrefs must then be called to fill allTickets
 * from OECustomTicketUtil. The filter choice is held by a radio-button group that the visible
 * colored toggle buttons drive, and updateFilteredList copies matching entries from allTickets
 * into tickets, which doSort pushes into the list model. Each change action saves through
 * OECustomTicketUtil and then notifyListChanged hands fresh per-type lists to the host view.
 * Selection changes render the ticket off screen into an image cached by ticket key.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.plugin.targetManager.TPTargetTicketsPrefsView;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NVCacheMostRecent;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.depthtrade.prefs.DepthTicketPrefsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewStandard;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetEquitiesPanel;
import com.rentazo.fa.view.oe.consolidator.actions.TargetOptionsPanel;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.customTicket.wizard.CustomTicketWizard;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.preferences.GeneralDefaultsView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.preferences.TMTargetTicketsPrefsView;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This control is a hybrid UI that contains a header section panel and
 * a visual panel. The visual panel displays a background image and
 * the currently selected custom ticket image. The ticket components
 * themselves are NOT added to the UI, but a static Image of the
 * selected ticket is updated in the UI.
 */
public class OECustomTicketPrefs extends View {
   /**
    * Shared backdrop for the preview area, loaded once per class; it stays null when the resource
    * is not found, and the preview panel then shows only its dark gray background.
    */
   static Image bgImage = null;

   // load the static background image
   static {
      try {
         // The resource path is built around the folder Util returns, so which backdrop file is
         // used depends on that folder.
         String folder = Util.getImageResourceFolder();
         URL url = ClassLoader.getSystemResource("com/rentazo/fa/resources/images/" + folder + "full/backdrop.png");
         if (url != null) {
            ImageIcon tmpImageIcon = new ImageIcon(url);
            bgImage = tmpImageIcon.getImage();
         }
      } catch (Exception ex) {
         // A failure here is only printed; the class still loads with bgImage left null.
         ex.printStackTrace();
      }
   }

   /**
    * Background of the toggle for the active filter; NOT_SELECTED_COLOR is the fallback for the
    * other toggles when no look-and-feel theme is set.
    */
   public static final Color SELECTED_COLOR = new Color(138, 172, 254);
   public static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

   /**
    * Callback contract for hosts that cache ticket lists; notifyListChanged calls a method of this
    * shape on the depth and target preference views, one security type per call.
    */
   public interface CustomTicketListChanged {
      /**
       * Notification of a change in the custom ticket list.
       * Clients of this interface using the cached ticket list
       * should update their cache.
       * @param securityType
       * @param ticketList
       */
      public void customTicketListChanged(OECustomTicket.SecurityType securityType, List<OECustomTicket> ticketList);
   }

   private static final String TITLE = "Custom Tickets";
   /**
    * MessageFormat pattern; {0} is replaced with the ticket name in deleteAction.
    */
   private static final String DELETE_CUSTOM_TICKET = "Delete custom ticket [ {0} ]";
   private static final String DELETE_CONFIRM = "Delete?";
   private static final String ARE_YOU_SURE = "Are you sure?";
   /**
    * Suffix used by getCopyDisplayName; it is also searched for with a leading space so that a
    * copy of a copy does not stack suffixes.
    */
   private static final String COPY = "(copy)";
   private static final String COPY_BUTTON = "Copy";
   private static final String NEW_BUTTON = "New";
   private static final String EDIT_BUTTON = "Edit";
   private static final String DELETE_BUTTON = "Delete";
   private static final String SAVE_BUTTON = " Save ";
   private static final String SHOW_STOCK = "Stock";
   private static final String SHOW_FUTURES = "Futures";
   private static final String SHOW_OPTIONS = "Options";
   private static final String SHOW_CLICK_PAD = "Depth Trader Ticket";
   /**
    * The target stock toggle shows this label on TARGET_TICKET panels and SHOW_TARGET_PLUGIN_STOCK
    * on TARGET_PLUGIN_TICKET panels; see initComponents.
    */
   private static final String SHOW_TARGET_STOCK = "Stock/Futures/FX";
   private static final String SHOW_TARGET_PLUGIN_STOCK = "Stock/Futures";
   private static final String SHOW_TARGET_OPTIONS = "Options";
   private static final String SHOW_EXAMPLES = "Show Examples";
   /**
    * Every ticket loaded by loadPrefs plus those added by the actions, example (system) tickets
    * included; this is the source for notifications and for copy-name checks.
    */
   private final List<OECustomTicket> allTickets = new ArrayList<OECustomTicket>();
   /**
    * Subset of allTickets matching the current filter, kept in the same order as ticketListModel;
    * deleteAction relies on that order to remove by row index.
    */
   private final List<OECustomTicket> tickets = new ArrayList<OECustomTicket>();
   private DividerTitle ticketsLabel;

   // display tickets
   private JList ticketList = new JList();
   /**
    * Mirrors tickets after each doSort; it is refilled as a whole rather than edited in place,
    * except for the single remove in deleteAction.
    */
   private TicketListModel<OECustomTicket> ticketListModel = new TicketListModel<OECustomTicket>();
   private JButton copyButton = new JButton(COPY_BUTTON);
   private JButton newButton = new JButton(NEW_BUTTON);
   private JButton editButton = new JButton(EDIT_BUTTON);
   private JButton deleteButton = new JButton(DELETE_BUTTON);
   private NLabel fontNormalLabel = new NLabel();
   private NLabel fontBoldLabel = new NLabel();
   /**
    * The radio buttons are not placed in any panel in this class; they only hold the current
    * filter choice through the ButtonGroup, and the filtering code reads isSelected on them.
    */
   private JRadioButton showStock = new JRadioButton(SHOW_STOCK, true);
   private JRadioButton showFutures = new JRadioButton(SHOW_FUTURES, false);
   private JRadioButton showOptions = new JRadioButton(SHOW_OPTIONS, false);
   private JRadioButton showDepth = new JRadioButton(SHOW_CLICK_PAD, false);
   private JRadioButton showTargetStock = new JRadioButton(SHOW_TARGET_STOCK, false);
   private JRadioButton showTargetOptions = new JRadioButton(SHOW_TARGET_OPTIONS, false);
   private JCheckBox showExamples = new JCheckBox(SHOW_EXAMPLES, true);
   /**
    * The visible filter buttons; clicking one selects its matching radio button and refilters, and
    * updateFilteredList restyles them to show which one is active.
    */
   private NColoredButton showStockToggle = new NColoredButton(SHOW_STOCK);
   private NColoredButton showFuturesToggle = new NColoredButton(SHOW_FUTURES);
   private NColoredButton showOptionsToggle = new NColoredButton(SHOW_OPTIONS);
   private NColoredButton showDepthToggle = new NColoredButton(SHOW_CLICK_PAD);
   private NColoredButton showTargetStockToggle = new NColoredButton(SHOW_TARGET_STOCK);
   private NColoredButton showTargetOptionsToggle = new NColoredButton(SHOW_TARGET_OPTIONS);

   // display selected ticket
   private ImagePanel viewImagePanel = new ImagePanel();
   /**
    * Created in initComponents with the static backdrop and the drop-shadowed viewImagePanel
    * centered in it.
    */
   private BackgroundImagePanel viewPanel = null;

   /**
    * At most one of these four host references is set, by whichever constructor was used;
    * notifyListChanged checks them in this order and informs only the first non-null one.
    */
   private GeneralDefaultsView generalTicketPrefs = null;
   private DepthTicketPrefsPanel depthTicketPrefs = null;
   private TMTargetTicketsPrefsView tmTargetTicketPrefs = null;
   private TPTargetTicketsPrefsView tpTargetTicketPrefs = null;
   /**
    * Decides which filter toggles are laid out, which ticket type new tickets get, and which
    * target tickets pass the filter.
    */
   private OECustomTicket.TicketType ticketType = OECustomTicket.TicketType.ORDER_TICKET;
   /**
    * Key of the ticket that loadPrefs selects after loading, compared ignoring case; null or empty
    * keeps the first row selected.
    */
   private String initialSelectedCustomTicketKey = null;

   /**
    * Depth panel: always starts on the DEPTH_TRADE filter with no preselected ticket.
    */
   public OECustomTicketPrefs(DepthTicketPrefsPanel depthViewPrefs, String selectedTicketType) {
      this.depthTicketPrefs = depthViewPrefs;
      this.ticketType = OECustomTicket.TicketType.DEPTH_TICKET;
      initPrivate(OECustomTicket.SecurityType.DEPTH_TRADE, null);
   }

   public OECustomTicketPrefs(TMTargetTicketsPrefsView targetTicketPrefsView, OECustomTicket.SecurityType initialSelectedSecurityType, String initialSelectedCustomTicketKey) {
      this.tmTargetTicketPrefs = targetTicketPrefsView;
      this.ticketType = OECustomTicket.TicketType.TARGET_TICKET;
      initPrivate(initialSelectedSecurityType, initialSelectedCustomTicketKey);
   }

   /**
    * Any value other than "options" (ignoring case), null included, starts on the target stock
    * filter.
    */
   public OECustomTicketPrefs(TPTargetTicketsPrefsView targetPluginTicketPrefsView, String initialSecurityTicketType, String initialSelectedCustomTicketKey) {
      this.tpTargetTicketPrefs = targetPluginTicketPrefsView;
      this.ticketType = OECustomTicket.TicketType.TARGET_PLUGIN_TICKET;
      OECustomTicket.SecurityType securityType = null;
      if ("options".equalsIgnoreCase(initialSecurityTicketType)) {
         securityType = OECustomTicket.SecurityType.TARGET_OPTIONS;
      } else {
         securityType = OECustomTicket.SecurityType.TARGET_STOCK;
      }
      initPrivate(securityType, initialSelectedCustomTicketKey);
   }

   /**
    * "options" and "futures" are matched ignoring case; anything else, including the null passed
    * by main, starts on the stock filter.
    */
   public OECustomTicketPrefs(GeneralDefaultsView generalTicketPrefsView, String selectedTicketType, String initialSelectedCustomTicketKey) {
      this.generalTicketPrefs = generalTicketPrefsView;
      this.ticketType = OECustomTicket.TicketType.ORDER_TICKET;
      OECustomTicket.SecurityType securityType = null;
      if ("options".equalsIgnoreCase(selectedTicketType)) {
         securityType = OECustomTicket.SecurityType.OPTIONS;
      } else if ("futures".equalsIgnoreCase(selectedTicketType)) {
         securityType = OECustomTicket.SecurityType.FUTURES;
      } else {
         securityType = OECustomTicket.SecurityType.STOCK;
      }
      initPrivate(securityType, initialSelectedCustomTicketKey);
   }

   /**
    * The key is stored before the components are built so loadPrefs can use it later; the filter
    * radio is selected after initComponents because the buttons are grouped there.
    */
   private void initPrivate(OECustomTicket.SecurityType initialSelectedSecurityType, String initialSelectedCustomTicketKey) {
      this.initialSelectedCustomTicketKey = initialSelectedCustomTicketKey;
      initComponents();
      // The radio chosen here must agree with the toggles initComponents laid out for this
      // ticketType, since only those toggles are visible.
      if (ticketType == OECustomTicket.TicketType.DEPTH_TICKET) {
         showDepth.setSelected(true);
      } else if ((ticketType == OECustomTicket.TicketType.TARGET_TICKET) || (ticketType == OECustomTicket.TicketType.TARGET_PLUGIN_TICKET)) {
         if (initialSelectedSecurityType == OECustomTicket.SecurityType.TARGET_OPTIONS) {
            showTargetOptions.setSelected(true);
         } else {
            showTargetStock.setSelected(true);
         }
      } else if (ticketType == OECustomTicket.TicketType.ORDER_TICKET) {
         if (initialSelectedSecurityType == OECustomTicket.SecurityType.OPTIONS) {
            showOptions.setSelected(true);
         } else if (initialSelectedSecurityType == OECustomTicket.SecurityType.FUTURES) {
            showFutures.setSelected(true);
         } else {
            showStock.setSelected(true);
         }
      }
      // At this point allTickets is still empty, so these calls only set button enablement and
      // toggle styling until loadPrefs runs.
      updateButtonState();
      updateFilteredList();
   }

   /**
    * Reloads all tickets from storage and rebuilds the filtered view; any earlier selection is
    * lost because the list model is cleared first.
    */
   public void loadPrefs() {
      allTickets.clear();
      tickets.clear();
      ticketListModel.clear();
      List<OECustomTicket> list = OECustomTicketUtil.getCustomTicketList(true);
      // Keys are checked before the list is adopted, so any duplicate keys are already rewritten
      // and saved when allTickets is filled.
      validateTicketKeysUnique(list);
      allTickets.addAll(list);
      updateFilteredList();
      doSort();
      if (tickets.size() > 0) {
         // Row 0 is selected first so something is shown even when the wanted key is not in the
         // filtered list; a match then replaces that selection and scrolls to it.
         ticketList.setSelectedIndex(0);
         if ((initialSelectedCustomTicketKey != null) && (initialSelectedCustomTicketKey.length() > 0)) {
            for (OECustomTicket ticket : tickets) {
               if ((ticket != null) && initialSelectedCustomTicketKey.equalsIgnoreCase(ticket.getTicketKey())) {
                  ticketList.setSelectedValue(ticket, true);
                  break;
               }
            }
         }
      }
      // Hosts are told the lists after every load, so their caches match storage even when nothing
      // changed.
      notifyListChanged(false);
   }

   /**
    * Validate the keys (system unique id) of the custom tickets.
    * All keys must be unique.
    * <P/>
    * If duplicates are found, the user is told, every duplicate but
    * the first gets a new key, and the ticket list is saved.
    * @param allTickets
    */
   private void validateTicketKeysUnique(List<OECustomTicket> allTickets) {
      // Each key maps to its first ticket until a second one appears; the entry is then replaced
      // by a list of every ticket sharing that key. Example: keys A, B, A give A -> [first,
      // third], B -> second, and dupKeys = {A}.
      HashMap<String, Object> map = new HashMap<String, Object>();
      HashSet<String> dupKeys = new HashSet<String>();
      // getTicketKey is called on every element, so the list must not contain null tickets.
      for (OECustomTicket ticket : allTickets) {
         String key = ticket.getTicketKey();
         if (!map.containsKey(key)) {
            map.put(key, ticket);
            continue;
         }
         dupKeys.add(key);
         List<OECustomTicket> ticketList = null;
         Object obj = map.get(key);
         // Third and later tickets with the same key land here, where the value is already the
         // list.
         if (obj instanceof List) {
            ticketList = (List) obj;
         } else {
            ticketList = new ArrayList<OECustomTicket>();
            map.put(key, ticketList);
            ticketList.add((OECustomTicket) obj);
         }
         ticketList.add(ticket);
      }
      if (dupKeys.size() > 0) {
         StringBuilder prompt = new StringBuilder(200);
         prompt.append("System Error").append("\n\n");
         prompt.append("Custom Tickets were found that have the same unique ticket key (system ID)\n");
         for (String key : dupKeys) {
            prompt.append("\nKey  #").append(key);
            // Every key in dupKeys had its entry turned into a list above, so this cast holds.
            List<OECustomTicket> dupList = (List) map.get(key);
            for (OECustomTicket ticket : dupList) {
               prompt.append("\n       ").append(ticket.getTicketName());
            }
         }
         prompt.append("\n\n");
         prompt.append("The unique keys for these tickets have been reset.\n");
         prompt.append("If you have any layouts or click trade settings saved that use these tickets \n");
         prompt.append("they will need to be reconfigured and saved.  Otherwise, the tickets will load \n");
         prompt.append("using the default ticket style. ");
         // The warning is shown before any key changes; while the panel has no window the dialog
         // is parented to the default frame.
         JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(ticketList), prompt.toString(), "System Check", JOptionPane.WARNING_MESSAGE);
         for (String key : dupKeys) {
            List<OECustomTicket> dupList = (List) map.get(key);
            boolean isFirst = true;
            for (OECustomTicket ticket : dupList) {
               // The first ticket in loaded-list order keeps its key so saved settings that refer
               // to it still resolve.
               if (isFirst) { // leave one with the original key
                  isFirst = false;
                  continue;
               }
               ticket.initTicketKey(true);
            }
         }
         // The whole list is saved, not just the changed tickets, and only when a duplicate was
         // found.
         OECustomTicketUtil.saveCustomTicketList(allTickets);
      }
   }



   /**
    * Only refreshes button state; every ticket change has already been written through
    * OECustomTicketUtil by the action that made it.
    */
   public void savePrefs() {
      updateButtonState();
   }

   /**
    * Called once from initPrivate, so ticketType must already be set, because it picks which
    * toggles are laid out.
    */
   protected void initComponents() {
      setName(getTitle());
      fontNormalLabel.setFont(LAFSettings.getDialogFont());
      fontBoldLabel.setFont(LAFSettings.getDialogFont());
      fontBoldLabel.setFontBold();
      // Putting the radios in one group keeps at most one filter selected, which the if/else
      // chains in updateFilteredList and newAction depend on.
      ButtonGroup group = new ButtonGroup();
      group.add(showStock);
      group.add(showOptions);
      group.add(showFutures);
      group.add(showDepth);
      group.add(showTargetStock);
      group.add(showTargetOptions);
      CellConstraints cell = new CellConstraints();
      ticketsLabel = new DividerTitle(getTitle(), 0);
      ticketsLabel.setFont(ViewDefaults.titledBorderFont);
      showStock.setFont(fontNormalLabel.getFont());
      showOptions.setFont(fontNormalLabel.getFont());
      showFutures.setFont(fontNormalLabel.getFont());
      showDepth.setFont(fontNormalLabel.getFont());
      showTargetStock.setFont(fontNormalLabel.getFont());
      showTargetOptions.setFont(fontNormalLabel.getFont());
      showExamples.setFont(fontNormalLabel.getFont());
      Insets insets = new Insets(0, 2, 0, 2);
      showStock.setMargin(insets);
      showOptions.setMargin(insets);
      showFutures.setMargin(insets);
      showDepth.setMargin(insets);
      showTargetStock.setMargin(insets);
      showTargetOptions.setMargin(insets);
      showExamples.setMargin(insets);
      JPanel headerPanel = new JPanel(new FormLayout("fill:default:grow", "pref"));
      headerPanel.add(ticketsLabel, cell.xy(1, 1));
      ticketList.setModel(ticketListModel);
      ticketList.setCellRenderer(new TicketListCellRenderer());
      ticketList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ticketList.setVisibleRowCount(8);
      // Only the examples checkbox uses this listener; the toggle listener below does its own
      // refilter.
      ActionListener showListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            updateFilteredList();
         }
      };
      showExamples.addActionListener(showListener);
      ActionListener toggleListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // A toggle click selects the matching radio first, since updateFilteredList reads the
            // radios rather than the toggles.
            if (source == showStockToggle) {
               showStock.setSelected(true);
            } else if (source == showOptionsToggle) {
               showOptions.setSelected(true);
            } else if (source == showFuturesToggle) {
               showFutures.setSelected(true);
            } else if (source == showDepthToggle) {
               showDepth.setSelected(true);
            } else if (source == showTargetStockToggle) {
               showTargetStock.setSelected(true);
            } else if (source == showTargetOptionsToggle) {
               showTargetOptions.setSelected(true);
            }
            updateFilteredList();
         }
      };
      showStockToggle.addActionListener(toggleListener);
      showOptionsToggle.addActionListener(toggleListener);
      showFuturesToggle.addActionListener(toggleListener);
      showDepthToggle.addActionListener(toggleListener);
      showTargetStockToggle.addActionListener(toggleListener);
      showTargetOptionsToggle.addActionListener(toggleListener);
      // Toggles are not focusable, so clicking one leaves keyboard focus where it was, for example
      // on the ticket list.
      showStockToggle.setFocusable(false);
      showOptionsToggle.setFocusable(false);
      showFuturesToggle.setFocusable(false);
      showDepthToggle.setFocusable(false);
      showTargetStockToggle.setFocusable(false);
      showTargetOptionsToggle.setFocusable(false);
      copyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            copyAction();
         }
      });
      newButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            newAction();
         }
      });
      editButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            editAction();
         }
      });
      deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deleteAction();
         }
      });
      ticketList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Events fired while a selection is still adjusting are skipped, so the costly preview
            // render runs once per settled selection.
            if (e.getValueIsAdjusting()) {
               return;
            }
            listSelectionChanged();
         }
      });
      // The 2px columns and rows frame a centered cell that holds the preview; the setOpaque
      // override keeps the panel opaque whatever is passed, so its dark gray background is always
      // filled.
      viewPanel = new BackgroundImagePanel(new FormLayout("2px, center:default:grow, 2px", "2px, center:default:grow, 2px")) {
         @Override
         public void setOpaque(boolean flag) {
            super.setOpaque(true);
         }
      };
      JPanel dropShadowPanel = NSwingUtils.createDropShadowPanel(viewImagePanel, 6, 0.4f, 6, true, true, true, true, new Color(80, 80, 80), true);
      // Made non-opaque so the backdrop shows around the shadowed preview.
      dropShadowPanel.setOpaque(false);
      viewPanel.add(dropShadowPanel, cell.xy(2, 2));
      viewPanel.setBackground(Color.DARK_GRAY);
      viewPanel.setBackgroundImage(bgImage);
      JPanel filterButtonPanel = null;
      // Only the toggles matching this panel's ticket type are laid out; the others are created
      // but never shown.
      if (ticketType == OECustomTicket.TicketType.DEPTH_TICKET) {
         FormLayout filterButtonLayout = new FormLayout("5px:grow, fill:[100px, default], 5px:grow", "default");
         filterButtonPanel = new JPanel(filterButtonLayout);
         filterButtonPanel.add(showDepthToggle, cell.xy(2, 1));
      } else if ((ticketType == OECustomTicket.TicketType.TARGET_TICKET) || (ticketType == OECustomTicket.TicketType.TARGET_PLUGIN_TICKET)) {
         showTargetStockToggle.setText((ticketType == OECustomTicket.TicketType.TARGET_TICKET) ? SHOW_TARGET_STOCK : SHOW_TARGET_PLUGIN_STOCK);
         FormLayout filterButtonLayout = new FormLayout("5px:grow, fill:[60dlu, default], 5dlu, fill:[60dlu, default], 5px:grow", "default");
         filterButtonPanel = new JPanel(filterButtonLayout);
         // Column groups give the grouped toggle columns equal width.
         filterButtonLayout.setColumnGroups(new int[][] {{2, 4}});
         filterButtonPanel.add(showTargetStockToggle, cell.xy(2, 1));
         filterButtonPanel.add(showTargetOptionsToggle, cell.xy(4, 1));
      } else {
         FormLayout filterButtonLayout = new FormLayout("5px:grow, fill:[100px, default], 5dlu, fill:[100px, default], 5dlu, fill:[100px, default], 5px:grow", "default");
         filterButtonPanel = new JPanel(filterButtonLayout);
         filterButtonLayout.setColumnGroups(new int[][] {{2, 4, 6}});
         filterButtonPanel.add(showStockToggle, cell.xy(2, 1));
         filterButtonPanel.add(showOptionsToggle, cell.xy(4, 1));
         filterButtonPanel.add(showFuturesToggle, cell.xy(6, 1));
      }
      JPanel controlButtonPanel = new JPanel(new FormLayout("fill:default", "default, 3dlu, default, 3dlu, default, 3dlu, default"));
      controlButtonPanel.add(copyButton, cell.xy(1, 1));
      controlButtonPanel.add(newButton, cell.xy(1, 3));
      controlButtonPanel.add(editButton, cell.xy(1, 5));
      controlButtonPanel.add(deleteButton, cell.xy(1, 7));
      JPanel controlPanel = new JPanel(new FormLayout("5dlu, left:default, 5dlu", "5dlu, default, 5dlu:grow, default, 5dlu:grow"));
      controlPanel.add(showExamples, cell.xy(2, 2));
      controlPanel.add(controlButtonPanel, cell.xy(2, 4));
      controlPanel.setBorder(ViewDefaults.getTitleBorder(""));
      // Pixel sizes pass through ScaleUtil so the list width bounds and the preview height follow
      // display scaling.
      int w300 = ScaleUtil.deriveSize(300);
      int w400 = ScaleUtil.deriveSize(400);
      int w500 = ScaleUtil.deriveSize(500);
      // The list column prefers its default width bounded between w300 and w400 and can grow; the
      // filter and header rows span both columns.
      JPanel panel = new JPanel(new FormLayout("fill:[" + w300 + "px, default, " + w400 + "px]:grow, 5dlu, fill:default", "default, 10px, default, 2dlu, fill:default:grow"));
      panel.add(filterButtonPanel, cell.xyw(1, 1, 3));
      panel.add(headerPanel, cell.xyw(1, 3, 3));
      panel.add(new JScrollPane(ticketList), cell.xy(1, 5));
      panel.add(controlPanel, cell.xy(3, 5));
      int h200 = ScaleUtil.deriveSize(200);
      // The preview row is fixed at h200; the scroll pane lets a larger preview be scrolled.
      setLayout(new FormLayout("10px, fill:[" + w500 + "px, default]:grow, 10px", "5px, fill:default:grow, 5dlu, fill:" + h200 + "px, 10px"));
      add(panel, cell.xy(2, 2));
      add(new JScrollPane(viewPanel), cell.xy(2, 4));
      // Names give each control a stable identifier independent of its label.
      setComponentNames();
   }

   /**
    * Set component names.
    */
   private void setComponentNames() {
      copyButton.setName("button.copy");
      newButton.setName("button.new");
      editButton.setName("button.edit");
      deleteButton.setName("button.delete");
      showExamples.setName("button.show.examples");
      showStock.setName("button.show.stock");
      showFutures.setName("button.show.futures");
      showOptions.setName("button.show.options");
      showDepth.setName("button.show.depth");
      showTargetStock.setName("button.show.target.stock");
      showTargetOptions.setName("button.show.target.options");
      showStockToggle.setName("button.toggle.stock");
      showFuturesToggle.setName("button.toggle.futures");
      showOptionsToggle.setName("button.toggle.options");
      showDepthToggle.setName("button.toggle.depth");
      showTargetStockToggle.setName("button.toggle.target.stock");
      showTargetOptionsToggle.setName("button.toggle.target.options");
   }

   /**
    * Returns null when nothing is selected; the list only ever holds OECustomTicket elements, so
    * the cast holds.
    */
   private OECustomTicket getSelectedTicket() {
      return (OECustomTicket) ticketList.getSelectedValue();
   }

   protected String getTitle() {
      return TITLE;
   }

   /**
    * Restyles the toggles and rebuilds tickets from allTickets for the selected filter; called by
    * the filter listeners, initPrivate and loadPrefs.
    */
   protected void updateFilteredList() {
      Color bg1 = NOT_SELECTED_COLOR;
      Color fg1 = Color.BLACK;
      Color bg2 = SELECTED_COLOR;
      Color fg2 = Color.BLACK;
      // A theme's button colors replace the fallback unselected colors; the selected toggle always
      // uses SELECTED_COLOR with black text.
      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null) {
         bg1 = theme.getButtonBgColor();
         fg1 = theme.getButtonFgColor();
      }
      // All toggles are reset first, then only the one matching the selected radio is highlighted
      // and bolded.
      showStockToggle.setBackground(bg1);
      showOptionsToggle.setBackground(bg1);
      showFuturesToggle.setBackground(bg1);
      showDepthToggle.setBackground(bg1);
      showTargetStockToggle.setBackground(bg1);
      showTargetOptionsToggle.setBackground(bg1);
      showStockToggle.setForeground(fg1);
      showOptionsToggle.setForeground(fg1);
      showFuturesToggle.setForeground(fg1);
      showDepthToggle.setForeground(fg1);
      showTargetStockToggle.setForeground(fg1);
      showTargetOptionsToggle.setForeground(fg1);
      showStockToggle.setFont(fontNormalLabel.getFont());
      showOptionsToggle.setFont(fontNormalLabel.getFont());
      showFuturesToggle.setFont(fontNormalLabel.getFont());
      showDepthToggle.setFont(fontNormalLabel.getFont());
      showTargetStockToggle.setFont(fontNormalLabel.getFont());
      showTargetOptionsToggle.setFont(fontNormalLabel.getFont());
      if (showStock.isSelected()) {
         showStockToggle.setBackground(bg2);
         showStockToggle.setForeground(fg2);
         showStockToggle.setFont(fontBoldLabel.getFont());
      } else if (showOptions.isSelected()) {
         showOptionsToggle.setBackground(bg2);
         showOptionsToggle.setForeground(fg2);
         showOptionsToggle.setFont(fontBoldLabel.getFont());
      } else if (showFutures.isSelected()) {
         showFuturesToggle.setBackground(bg2);
         showFuturesToggle.setForeground(fg2);
         showFuturesToggle.setFont(fontBoldLabel.getFont());
      } else if (showDepth.isSelected()) {
         showDepthToggle.setBackground(bg2);
         showDepthToggle.setForeground(fg2);
         showDepthToggle.setFont(fontBoldLabel.getFont());
      } else if (showTargetStock.isSelected()) {
         showTargetStockToggle.setBackground(bg2);
         showTargetStockToggle.setForeground(fg2);
         showTargetStockToggle.setFont(fontBoldLabel.getFont());
      } else if (showTargetOptions.isSelected()) {
         showTargetOptionsToggle.setBackground(bg2);
         showTargetOptionsToggle.setForeground(fg2);
         showTargetOptionsToggle.setFont(fontBoldLabel.getFont());
      }
      tickets.clear();
      for (OECustomTicket ticket : allTickets) {
         // Example tickets pass only while Show Examples is checked.
         if (ticket.isSystemTicket()) {
            if (!showExamples.isSelected()) {
               continue;
            }
         }
         OECustomTicket.SecurityType securityType = ticket.getSecurityType();
         // At most one radio is selected, so each ticket is added at most once.
         if (OECustomTicket.SecurityType.STOCK.equals(securityType) && showStock.isSelected()) {
            tickets.add(ticket);
         }
         if (OECustomTicket.SecurityType.OPTIONS.equals(securityType) && showOptions.isSelected()) {
            tickets.add(ticket);
         }
         if (OECustomTicket.SecurityType.FUTURES.equals(securityType) && showFutures.isSelected()) {
            tickets.add(ticket);
         }
         if (OECustomTicket.SecurityType.DEPTH_TRADE.equals(securityType) && showDepth.isSelected()) {
            tickets.add(ticket);
         }
         // Target tickets must also match this panel's ticketType, so target and target-plugin
         // tickets with the same security type stay apart; the other security types ignore ticket
         // type.
         if (OECustomTicket.SecurityType.TARGET_STOCK.equals(securityType) && showTargetStock.isSelected() && (ticket.getTicketType() == ticketType)) {
            tickets.add(ticket);
         }
         if (OECustomTicket.SecurityType.TARGET_OPTIONS.equals(securityType) && showTargetOptions.isSelected() && (ticket.getTicketType() == ticketType)) {
            tickets.add(ticket);
         }
      }
      // doSort copies the new subset into the list model and restores the previous selection if it
      // is still listed.
      doSort();
      OECustomTicket selection = getSelectedTicket();
      // If the old selection was filtered out the first row is chosen; an empty result leaves no
      // selection, which disables copy, edit and delete.
      if (selection == null) { // auto-select first row
         if (tickets.size() > 0) {
            ticketList.setSelectedIndex(0);
         }
      }
      showExamples.setEnabled(showStock.isSelected() || showFutures.isSelected() || showOptions.isSelected() || showDepth.isSelected() ||
            showTargetStock.isSelected() || showTargetOptions.isSelected());
   }

   /**
    * Sort and preserve current selection
    */
   private void doSort() {
      // The selection is cleared during the resort so listeners do not react while rows shift,
      // then restored by value, which also scrolls to it.
      OECustomTicket last = getSelectedTicket();
      ticketList.clearSelection(); // suppress intermediate selection changes
      // Both lists use the same comparator so the list shown and the lists sent to hosts share one
      // order.
      Collections.sort(allTickets, new OECustomTicketComparator());
      Collections.sort(tickets, new OECustomTicketComparator());
      ticketListModel.setElements(tickets);
      if (last != null) {
         ticketList.setSelectedValue(last, true);
      }
   }

   /**
    * Copy selected ticket:  (clone, system=false, new id, new timestamp)
    */
   private void copyAction() {
      OECustomTicket ticket = getSelectedTicket();
      if (ticket == null) {
         return;
      }
      // Cloning leaves the original untouched; the copy becomes a user ticket with a fresh key, so
      // it can be edited and deleted and does not share the source's key.
      OECustomTicket copy = (OECustomTicket) ticket.clone();
      copy.setSystemTicket(false);
      copy.initTicketKey(true);
      // The name check runs against allTickets before the copy is added.
      copy.setTicketName(getCopyDisplayName(ticket.getTicketName()));
      copy.initTimestamp();
      // update ticket lists
      ticketList.clearSelection(); // suppress intermediate selection changes
      tickets.add(copy);
      allTickets.add(copy);
      doSort();
      ticketList.setSelectedValue(copy, true);
      // Only the new ticket is saved; the hosts then receive refreshed lists.
      OECustomTicketUtil.saveCustomTicket(copy);
      notifyListChanged(true);
   }

   /**
    * Example: "Scalper (copy)" strips to "Scalper" and becomes "Scalper (copy)"; if that name is
    * taken, "Scalper (copy)-2", "-3" and so on are tried up to "-99". If all of those are taken,
    * the loop ends and the plain copy name is returned.
    */
   private String getCopyDisplayName(String baseDisplayName) {
      // Everything from the first " (copy)" onward is dropped, including any older "-2" style
      // index.
      int index = baseDisplayName.indexOf(" " + COPY);
      if (index != -1) {
         baseDisplayName = baseDisplayName.substring(0, index);
      }
      String copyName = baseDisplayName + " " + COPY;
      if (isDisplayNameUsed(copyName)) {
         // for readability, only append an index to the '(copy)' if needed.
         int x;
         for (x = 2; x < 100; x++) {
            String name = copyName + "-" + x;
            if (!isDisplayNameUsed(name)) {
               return name; // found first available one
            }
         }
      }
      return copyName;
   }

   /**
    * Compares against every ticket, examples included, whatever the current filter.
    */
   private boolean isDisplayNameUsed(String displayName) {
      for (OECustomTicket ticket : allTickets) {
         String name = ticket.getTicketName();
         if (Util.equals(name, displayName)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Create new Ticket.  Prompt user for name, security type, ticket info.
    */
   private void newAction() {
      // STOCK is the fallback if no radio is selected; otherwise the new ticket's security type
      // follows the active filter.
      OECustomTicket.SecurityType securityType = OECustomTicket.SecurityType.STOCK;
      if (showStock.isSelected()) {
         securityType = OECustomTicket.SecurityType.STOCK;
      } else if (showOptions.isSelected()) {
         securityType = OECustomTicket.SecurityType.OPTIONS;
      } else if (showFutures.isSelected()) {
         securityType = OECustomTicket.SecurityType.FUTURES;
      } else if (showDepth.isSelected()) {
         securityType = OECustomTicket.SecurityType.DEPTH_TRADE;
      } else if (showTargetStock.isSelected()) {
         securityType = OECustomTicket.SecurityType.TARGET_STOCK;
      } else if (showTargetOptions.isSelected()) {
         securityType = OECustomTicket.SecurityType.TARGET_OPTIONS;
      }
      // The wizard's result is read as soon as its constructor returns, and cleanup runs whether
      // or not OK was clicked.
      CustomTicketWizard wizard = new CustomTicketWizard(SwingUtilities.windowForComponent(editButton), securityType, ticketType);
      if (wizard.getOkButtonClicked()) {
         OECustomTicket newTicket = wizard.getCustomTicket();
         if (newTicket != null) {
            // The new ticket gets a fresh key and timestamp and this panel's ticketType,
            // overriding whatever type the wizard set.
            newTicket.initTicketKey(true);
            newTicket.initTimestamp();
            newTicket.setTicketType(ticketType);
            // update ticket lists
            ticketList.clearSelection(); // suppress intermediate selection changes
            tickets.add(newTicket);
            allTickets.add(newTicket);
            doSort();
            ticketList.setSelectedValue(newTicket, true);
            OECustomTicketUtil.saveCustomTicket(newTicket);
            notifyListChanged(true);
         }
      }
      wizard.cleanup();
   }

   /**
    * Edit the selected non-system ticket; the edited copy gets a new timestamp.
    */
   private void editAction() {
      // System (example) tickets cannot be edited; updateButtonState also disables the Edit button
      // for them.
      OECustomTicket ticket = getSelectedTicket();
      if ((ticket == null) || ticket.isSystemTicket()) {
         return;
      }
      // The wizard edits a clone, so cancelling leaves the listed ticket unchanged; on OK the
      // clone replaces the original in both lists.
      OECustomTicket copy = (OECustomTicket) ticket.clone();
      CustomTicketWizard wizard = new CustomTicketWizard(SwingUtilities.windowForComponent(editButton), copy, copy.getTicketType());
      if (wizard.getOkButtonClicked()) {
         copy.initTimestamp();
         ticketList.clearSelection(); // suppress intermediate selection changes
         tickets.remove(ticket);
         allTickets.remove(ticket);
         // Dropping the cached preview under the old ticket's key makes the next lookup under that
         // key render again instead of showing the pre-edit image.
         clearViewImageCache(ticket);
         tickets.add(copy);
         allTickets.add(copy);
         doSort();
         ticketList.setSelectedValue(copy, true);
         OECustomTicketUtil.saveCustomTicket(copy);
         notifyListChanged(true);
      }
      wizard.cleanup();
   }

   /**
    * @see javax.swing.JOptionPane#showConfirmDialog(Component, Object, String, int)
    */
   private void deleteAction() {
      OECustomTicket ticket = getSelectedTicket();
      if ((ticket == null) || ticket.isSystemTicket()) {
         // can only delete non-system tickets
         return;
      }
      // ask user if ok to delete
      String prompt = MessageFormat.format(DELETE_CUSTOM_TICKET, ticket.getTicketName()) + "  \n\n" + ARE_YOU_SURE + "\n  ";
      // The dialog offers Yes, No and Cancel; only Yes proceeds, since YES_OPTION and OK_OPTION
      // share the same value.
      int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(deleteButton), prompt, DELETE_CONFIRM, JOptionPane.YES_NO_CANCEL_OPTION);
      if (selection != JOptionPane.OK_OPTION) {
         return; // cancel delete
      }
      // need row before lists are changed
      int row = ticketList.getSelectedIndex();
      ticketList.clearSelection(); // suppress intermediate selection changes
      // The model and tickets are in the same order after doSort, so one row index removes the
      // same ticket from both; allTickets is searched by object instead.
      ticketListModel.remove(row);
      tickets.remove(row);
      allTickets.remove(ticket);
      // select row before or row after deleted row
      if (row >= tickets.size()) {
         row--;
      }
      if (row >= 0) {
         OECustomTicket newSelection = (OECustomTicket) ticketListModel.get(row);
         ticketList.setSelectedValue(newSelection, true);
      }
      // remove from cache & disk
      OECustomTicketUtil.deleteCustomTicket(ticket.getTicketKey());
      // Hosts receive the lists after the ticket has been removed from storage.
      notifyListChanged(true);
   }

   /**
    * Sends the host the current user tickets; includeSystem is false in every call, so example
    * tickets never reach the hosts. The general view receives three lists, the depth view one, and
    * each target view two.
    */
   private void notifyListChanged(boolean enableSave) {
      updateButtonState();
      // The checks are ordered, so only the first non-null host is informed.
      if (generalTicketPrefs != null) {
         generalTicketPrefs.customStockTicketListChanged(getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.STOCK, false));
         generalTicketPrefs.customOptionsTicketListChanged(getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.OPTIONS, false));
         generalTicketPrefs.customFuturesTicketListChanged(getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.FUTURES, false));
      } else if (depthTicketPrefs != null) {
         depthTicketPrefs.customTicketListChanged(OECustomTicket.SecurityType.DEPTH_TRADE, getCustomTicketList(OECustomTicket.TicketType.DEPTH_TICKET, OECustomTicket.SecurityType.DEPTH_TRADE, false));
      } else if (tmTargetTicketPrefs != null) {
         tmTargetTicketPrefs.customTicketListChanged(OECustomTicket.SecurityType.TARGET_STOCK, getCustomTicketList(OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_STOCK, false));
         tmTargetTicketPrefs.customTicketListChanged(OECustomTicket.SecurityType.TARGET_OPTIONS, getCustomTicketList(OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_OPTIONS, false));
      } else if (tpTargetTicketPrefs != null) {
         tpTargetTicketPrefs.customTicketListChanged(OECustomTicket.SecurityType.TARGET_STOCK, getCustomTicketList(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, OECustomTicket.SecurityType.TARGET_STOCK, false));
         tpTargetTicketPrefs.customTicketListChanged(OECustomTicket.SecurityType.TARGET_OPTIONS, getCustomTicketList(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, OECustomTicket.SecurityType.TARGET_OPTIONS, false));
      }
   }

   /**
    * Null for either type acts as a wildcard, and both null returns every ticket. Example:
    * (DEPTH_TICKET, DEPTH_TRADE, false) returns user depth tickets only, in allTickets order.
    */
   private List<OECustomTicket> getCustomTicketList(OECustomTicket.TicketType findTicketType, OECustomTicket.SecurityType findSecurityType, boolean includeSystem) {
      ArrayList<OECustomTicket> list = new ArrayList<OECustomTicket>();
      if ((findSecurityType == null) && (findTicketType == null)) {
         for (OECustomTicket ticket : allTickets) {
            if (ticket.isSystemTicket()) {
               if (!includeSystem) {
                  continue;
               }
            }
            list.add(ticket);
         }
      } else {
         for (OECustomTicket ticket : allTickets) {
            // These locals shadow the field ticketType; here they refer to the ticket being
            // tested.
            OECustomTicket.TicketType ticketType = ticket.getTicketType();
            OECustomTicket.SecurityType securityType = ticket.getSecurityType();
            boolean matchesTicketType = (findTicketType == null) || findTicketType.equals(ticketType);
            boolean matchesSecurityType = (findSecurityType == null) || findSecurityType.equals(securityType);
            if (matchesTicketType && matchesSecurityType) {
               if (ticket.isSystemTicket()) {
                  if (!includeSystem) {
                     continue;
                  }
               }
               list.add(ticket);
            }
         }
      }
      return list;
   }

   /**
    * Runs once per settled selection; a null selection clears the preview and disables the
    * selection-dependent buttons.
    */
   private void listSelectionChanged() {
      updateButtonState();
      updateTicketImage();
   }

   /**
    * All buttons start enabled; no selection then disables copy, edit and delete, while an example
    * ticket disables only edit and delete, leaving Copy so it can be duplicated into an editable
    * ticket.
    */
   protected void updateButtonState() {
      copyButton.setEnabled(true);
      editButton.setEnabled(true);
      newButton.setEnabled(true);
      deleteButton.setEnabled(true);
      OECustomTicket ticket = getSelectedTicket();
      if (ticket == null) {
         deleteButton.setEnabled(false);
         editButton.setEnabled(false);
         copyButton.setEnabled(false);
         return;
      }
      if (ticket.isSystemTicket()) {
         deleteButton.setEnabled(false);
         editButton.setEnabled(false);
         return;
      }
   }

   @Override
   public void dispose() {
      allTickets.clear();
      tickets.clear();
      ticketListModel.clear();
   }

   /**
    * Draws each ticket by name; example tickets get a "#" prefix and, when not selected, the
    * theme's read-only label color or a default blue.
    */
   private class TicketListCellRenderer extends DefaultListCellRenderer {
      Color systemFGDefault = new Color(32, 64, 180);

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
         OECustomTicket ticket = null;
         String str = null;
         if (value instanceof OECustomTicket) {
            ticket = (OECustomTicket) value;
            str = ticket.getTicketName();
            if (ticket.isSystemTicket()) {
               str = "#" + str;
            }
         }
         // Non-ticket values and null names render as empty rows.
         if (str == null) {
            str = "";
         }
         Component comp = super.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
         if (ticket != null) {
            if (ticket.isSystemTicket()) {
               if (!isSelected) {
                  Color systemFG = systemFGDefault;
                  LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
                  if (theme != null) {
                     systemFG = theme.getReadOnlyLabelColor();
                  }
                  comp.setForeground(systemFG);
               }
            }
         }
         return comp;
      }
   }

   /**
    * The type parameter is only used by setElements; elements are stored through the raw
    * DefaultListModel.
    */
   private class TicketListModel<T> extends DefaultListModel {
      TicketListModel() {
      }

      public void setElements(List<T> list) {
         // Replaces the whole contents, keeping the order of the given list.
         super.removeAllElements();
         for (T item : list) {
            addElement(item);
         }
      }
   }

   /**
    * Fetched once from OEView on the first preview and reused for every stock ticket preview after
    * that.
    */
   private Map<String, String> visibleButtonMap = null;
   /**
    * Rendered previews keyed by ticket key; the constructor arguments set the NVCacheMostRecent
    * limits.
    */
   private NVCacheMostRecent<String, Image> imageCache = new NVCacheMostRecent<String, Image>(20, 5);

   /**
    * The removed image is flushed to release its pixel data; null tickets and missing entries are
    * ignored.
    */
   private void clearViewImageCache(OECustomTicket ticket) {
      if (ticket != null) {
         Image image = imageCache.remove(ticket.getTicketKey());
         if (image != null) {
            image.flush();
         }
      }
   }

   /**
    * Show a preview image of the selected ticket; images are cached by ticket key.
    */
   private void updateTicketImage() {
      // With no selection the preview is cleared and the layout refreshed.
      OECustomTicket ticket = getSelectedTicket();
      if (ticket == null) {
         viewImagePanel.setImage(null);
         viewImagePanel.invalidate();
         revalidate();
         repaint();
         return;
      }
      if (visibleButtonMap == null) {
         visibleButtonMap = OEView.getVisibleButtonMap(true);
      }
      try {
         // The old preview is released before any new render starts.
         viewImagePanel.setImage(null);
         Image image = imageCache.get(ticket.getTicketKey());
         // On a cache miss a throwaway component for the ticket's kind is built, painted to an
         // image and then discarded.
         if (image == null) {
            JComponent view = null;
            CreateTargetDialog dialog = null;
            // Order matters: the click-pad, target and target-plugin kinds are tested before
            // security type, and a ticket that matches none leaves view null, so no image is
            // produced.
            if (ticket.isClickPadTicket()) {
               view = new ClickPadView(null, null, ClickPadView.ViewStyle.CUSTOM, ticket, null);
               view.setVisible(true);
            } else if (ticket.isTargetTicket()) {
               // Target panels take a dialog as owner; it is created only here and disposed below
               // because those panels are not OEView instances.
               dialog = new CreateTargetDialog(null, TargetTradeType.BUY, null, false, null, CreateTargetDialog.TargetDialogMode.NEW);
               if (OECustomTicket.SecurityType.TARGET_STOCK.equals(ticket.getSecurityType())) {
                  view = new TargetEquitiesPanel(dialog, ticket);
                  view.setVisible(true);
               } else if (OECustomTicket.SecurityType.TARGET_OPTIONS.equals(ticket.getSecurityType())) {
                  view = new TargetOptionsPanel(dialog, ticket);
                  view.setVisible(true);
               }
            } else if (ticket.isTargetPluginTicket()) {
               view = new TargetDetailPanel(ticket);
            } else if (OECustomTicket.SecurityType.STOCK.equals(ticket.getSecurityType())) {
               view = new OEViewStandard(null, false, OEView.OEViewMorph.STANDARD_CUSTOM, false, visibleButtonMap, ticket, true);
               view.setVisible(true);
            } else if (OECustomTicket.SecurityType.FUTURES.equals(ticket.getSecurityType())) {
               view = new FuturesTicket(null, FuturesTicket.ViewStyle.CUSTOM, ticket, false, false);
               view.setVisible(true);
            } else if (OECustomTicket.SecurityType.OPTIONS.equals(ticket.getSecurityType())) {
               view = new OptionsTicket(null, OptionsTicket.WindowStyle.COMPONENT, null, ticket);
               view.setVisible(true);
            }
            // Only non-null images are cached, so a failed render is tried again on the next
            // selection.
            image = getViewImage(view);
            if (image != null) {
               imageCache.put(ticket.getTicketKey(), image);
            }
            // OEView components are cleaned up and disposed; otherwise only a target dialog, if
            // one was made, is disposed.
            if (view instanceof OEView) {
               ((OEView) view).cleanup();
               ((OEView) view).dispose();
            } else if (dialog != null) {
               dialog.dispose();
            }
            dialog = null;
            view = null;
         }
         viewImagePanel.setImage(image);
         viewImagePanel.invalidate();
         revalidate();
         repaint();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Paint the view into an image and scale it to 80 percent.
    * @param view
    * @return the scaled image, or null if there is no view or painting fails
    */
   private Image getViewImage(JComponent view) {
      if (view != null) {
         try {
            // One fixed font is applied across the component tree so every preview uses the same
            // font whatever the host's settings.
            Font font = new Font("SansSerif", Font.BOLD, 11);
            View.changeFontStatic(view, font);
            // Packing inside a temporary frame gives the component its preferred size; a zero
            // width or height would make the BufferedImage constructor throw, which the catch
            // turns into null.
            JFrame tempFrame = new JFrame();
            tempFrame.setContentPane(view);
            tempFrame.pack();
            BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            view.paint(g2);
            g2.dispose();
            // Swapping in an empty content pane detaches the view from the frame before the frame
            // is disposed.
            tempFrame.setContentPane(new JPanel());
            tempFrame.dispose();
            // Example: a 500 by 300 view gives a 400 by 240 preview; integer division rounds down.
            ImageIcon icon = ImageUtil.getScaledImageIcon(new ImageIcon(image), (view.getWidth() * 80) / 100, (view.getHeight() * 80) / 100, true);
            return icon.getImage();
         } catch (Exception ex) {
            ex.printStackTrace();
            return null;
         }
      }
      return null;
   }

   /**
    * Paints one image at its natural size and reports that as its minimum, preferred and maximum
    * size, so layouts cannot stretch it; with no image all three are 0 by 0.
    */
   private class ImagePanel extends JPanel {
      private ImageIcon imageIcon;

      ImagePanel() {
         super(new FormLayout("default", "default"));
      }

      /**
       * The previous image is flushed unless the same image object is being set again.
       */
      public void setImage(Image image) {
         ImageIcon icon = imageIcon;
         imageIcon = null;
         if (icon != null) {
            if (icon.getImage() != image) {
               icon.getImage().flush();
            }
         }
         if (image != null) {
            imageIcon = new ImageIcon(image);
         }
         revalidate();
         repaint();
      }

      @Override
      public Dimension getMinimumSize() {
         return getPreferredSize();
      }

      @Override
      public Dimension getMaximumSize() {
         return getPreferredSize();
      }

      @Override
      public Dimension getPreferredSize() {
         if (imageIcon != null) {
            return new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
         } else {
            return new Dimension(0, 0);
         }
      }

      @Override
      public void paintComponent(Graphics g) {
         super.paintComponent(g);
         if (imageIcon != null) {
            g.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getIconWidth(), imageIcon.getIconHeight(), this);
         }
      }
   }

   /**
    * Paints a backdrop stretched to the panel's full size, keeping a scaled copy that is rebuilt
    * only when the size changes.
    */
   private class BackgroundImagePanel extends JPanel {
      private BufferedImage origImage;
      private BufferedImage scaledImage;

      BackgroundImagePanel(LayoutManager layout) {
         super(layout);
         setBorder(null);
      }

      /**
       * Both old buffers are flushed; a null image leaves only the background color.
       */
      public void setBackgroundImage(Image image) {
         BufferedImage oimage = origImage;
         BufferedImage simage = scaledImage;
         origImage = null;
         scaledImage = null;
         if (oimage != null) {
            oimage.flush();
         }
         if (simage != null) {
            simage.flush();
         }
         if (image != null) {
            origImage = ImageUtil.toBufferedImage(image);
         }
         revalidate();
         repaint();
      }

      @Override
      public void paintComponent(Graphics g) {
         super.paintComponent(g);
         if (origImage != null) {
            int w = getWidth();
            int h = getHeight();
            // Example: after a resize to 600 by 200 the original is rescaled to exactly 600 by
            // 200, so the aspect ratio follows the panel, not the image.
            if ((scaledImage == null) || (scaledImage.getWidth() != w) || (scaledImage.getHeight() != h)) {
               if (scaledImage != null) {
                  scaledImage.flush();
               }
               Image im = origImage.getScaledInstance(w, h, Image.SCALE_SMOOTH);
               scaledImage = ImageUtil.toBufferedImage(im);
            }
            g.drawImage(scaledImage, 0, 0, this);
         }
      }
   }

   /**
    * Stand-alone launcher showing an order-ticket panel with no host view, so notifyListChanged
    * informs nobody; loadPrefs is not called here, so the list starts empty.
    */
   public static void main(String[] args) {
      try {
         // A look-and-feel failure is ignored and the default stays in effect.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ex) {
      }
      OECustomTicketPrefs prefs = new OECustomTicketPrefs((GeneralDefaultsView) null, null, null);
      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
      // "2,2" is a FormLayout cell string for column 2, row 2, the center cell between the 5px
      // margins.
      frame.getContentPane().add(prefs, "2,2");
      frame.pack();
      frame.setLocation(800, 300);
      frame.setVisible(true);
   }

}
