/*
 * Builds a search box: a text field with a clear button, inside a BorderLayout panel, plus an
 * optional filter button on its left that opens a popup of filter menu items. The filter button is
 * wrapped in a JLayer whose UI tints it with the colour of the selected field type.
 * setFilterMenuItems fills the popup, groups the items so only one is selected at a time, shows
 * the button and registers the layer UI so it repaints on selection or clear. clearMenuItems
 * undoes that setup and is run first by setFilterMenuItems, so repeated calls replace items rather
 * than append them.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TMSearchPanel {
  private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  /**
   * Public so callers can match or build menu labels against the same localized strings.
   */
  public static final String SHOW_ALL = STRINGS.getResourceString("generic.show.all");
  public static final String SHOW_RENAME = STRINGS.getResourceString("tm.search.field.rename");
  private static final String CATEGORY_TOOLTIP = STRINGS.getResourceString("tm.search.field.select_category");

  private static final Icon CLEAR_SEARCH_IMAGE = ImageUtil
      .loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/textclear.svg",
          ScaleUtil.deriveSize(14), LAFSettings.getToolBarFgColor(), true);
  private static final Icon VDOTS_IMAGE = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gfilter.svg",
      ScaleUtil.deriveSize(14), LAFSettings.getToolBarFgColor(), true);

  private final JPanel fPanel;
  private final JButton clear;
  private final JTextField searchField;
  private final JButton searchFilter;

  /**
   * Filled by setFilterMenuItems and shown at the click point by PopupMouseListener.
   */
  private final JPopupMenu selectorPopup = new JPopupMenu();
  private final PopupMouseListener popupMouseListener = new PopupMouseListener();

  /**
   * The filter items currently in the popup; each is also in filterButtonGroup, whose single
   * selection drives the tint.
   */
  private final List<JMenuItem> filterMenuItems = new ArrayList<>();
  private final ButtonGroup filterButtonGroup = new ButtonGroup();

  /**
   * showAll sits below the separator but is not in the button group, so choosing it leaves any
   * selection, and the tint, in place until clearDisplayFilter is called.
   */
  private final JMenuItem showAll = new JMenuItem(SHOW_ALL);
  private final JMenuItem showRename = new JMenuItem(SHOW_RENAME);

  private final JLayer<JComponent> filterLayer;
  private final FilterLayerUI filterLayerUI;

  public TMSearchPanel() {
    // Falls back to white on black when no look-and-feel theme is installed.
    Color bg = Color.WHITE;
    Color fg = Color.BLACK;
    LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
    if (theme != null) {
      bg = theme.getTextBgColor();
      fg = theme.getTextFgColor();
    }

    searchFilter = new JButton(VDOTS_IMAGE);
    searchFilter.setContentAreaFilled(false);
    searchFilter.setBorderPainted(false);
    searchFilter.setBorder(BorderFactory.createEmptyBorder());
    searchFilter.setToolTipText(CATEGORY_TOOLTIP);

    filterLayerUI = new FilterLayerUI();
    // The layer, not the bare button, is what setSearchMenuVisible adds to the panel, so the tint
    // is painted over the button.
    filterLayer = new JLayer<>(searchFilter, filterLayerUI);

    searchField = new JTextField(10);
    searchField.setName("field.search");
    searchField.setForeground(fg);
    searchField.setOpaque(false);
    searchField.setFont(LAFSettings.getDialogFont());

    clear = new JButton(CLEAR_SEARCH_IMAGE);
    clear.setContentAreaFilled(false);
    clear.setName("button.clear.search");
    clear.setBorderPainted(false);
    clear.setBorder(BorderFactory.createEmptyBorder());
    clear.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // This listener only empties the text and refocuses the field; the filter selection is not
        // touched.
        searchField.setText("");
        searchField.requestFocus();
      }
    });

    fPanel = new JPanel(new BorderLayout());
    fPanel.setOpaque(false);
    fPanel.add(searchField, BorderLayout.CENTER);
    fPanel.add(clear, BorderLayout.EAST);
    fPanel.setBackground(bg);
  }

  public void setSearchMenuVisible(boolean isVisible) {
    if (isVisible) {
      fPanel.add(filterLayer, BorderLayout.WEST);
    } else {
      fPanel.remove(filterLayer);
    }
    // Revalidate so the BorderLayout re-lays out after the west component appears or disappears.
    fPanel.revalidate();
  }

  public JPanel getComponent() {
    return fPanel;
  }

  public JTextField getTextComponent() {
    return searchField;
  }

  public void addKeyListener(KeyAdapter keyAdapter) {
    searchField.addKeyListener(keyAdapter);
  }

  public void removeKeyListener(KeyAdapter keyAdapter) {
    searchField.removeKeyListener(keyAdapter);
  }

  public String getText() {
    return searchField.getText();
  }

  public void addClearActionListener(ActionListener actionListener) {
    clear.addActionListener(actionListener);
  }

  public void removeClearActionListener(ActionListener actionListener) {
    clear.removeActionListener(actionListener);
  }

  /**
   * Only items present at call time get the listener, so a listener added before
   * setFilterMenuItems reaches showAll and showRename but not the new filter items.
   */
  public void addDisplayFilterActionListener(ActionListener actionListener) {
    for (JMenuItem menuItem : filterMenuItems) {
      menuItem.addActionListener(actionListener);
    }
    showAll.addActionListener(actionListener);
    showRename.addActionListener(actionListener);
  }

  public void removeDisplayFilterActionListener(ActionListener actionListener) {
    for (JMenuItem menuItem : filterMenuItems) {
      menuItem.removeActionListener(actionListener);
    }
    showAll.removeActionListener(actionListener);
    showRename.removeActionListener(actionListener);
  }

  public void clearDisplayFilter() {
    // Clearing the group's selection makes paintLayer return early, removing the tint on the next
    // repaint.
    filterButtonGroup.clearSelection();
  }

  public void setInitialFocus() {
    // Deferred to the event queue so the focus request runs after pending UI work, such as showing
    // the window.
    SwingUtilities.invokeLater(() -> searchField.requestFocusInWindow());
  }

  /**
   * Sets up the popup: items, then a separator, then showAll at the bottom. It also adds the mouse
   * listener, makes the filter button visible and hooks the layer UI so selection and clear events
   * repaint the tint.
   */
  public void setFilterMenuItems(Collection<? extends JMenuItem> menuItems) {
    selectorPopup.setFont(LAFSettings.getMenuFont());
    clearMenuItems();
    filterMenuItems.addAll(menuItems);
    filterMenuItems.stream().forEach(m -> {
      selectorPopup.add(m);
      filterButtonGroup.add(m);
    });
    selectorPopup.add(new JSeparator(SwingConstants.HORIZONTAL));
    showAll.setFont(LAFSettings.getDialogFont());
    selectorPopup.add(showAll);
    searchFilter.addMouseListener(popupMouseListener);
    setSearchMenuVisible(true);
    addDisplayFilterActionListener(filterLayerUI);
    addClearActionListener(filterLayerUI);
  }

  public void clearMenuItems() {
    searchFilter.removeMouseListener(popupMouseListener);
    // The popup also holds a separator, so non-menu-item components map to null and are filtered
    // out before leaving the button group.
    Arrays.stream(selectorPopup.getComponents()).map(c -> (c instanceof JMenuItem ? (JMenuItem) c : null))
        .filter(Objects::nonNull).forEach(m -> {
      filterButtonGroup.remove(m);
    });
    selectorPopup.removeAll();
    filterMenuItems.clear();
    setSearchMenuVisible(false);
    removeDisplayFilterActionListener(filterLayerUI);
    removeClearActionListener(filterLayerUI);
  }

  /**
   * Paints the selection tint over the filter button and, as an ActionListener on the menu items
   * and clear button, repaints when they fire.
   */
  private class FilterLayerUI extends AbstractLayerUI<JComponent> implements ActionListener {
    private JLayer<JPanel> l = null;

    @Override
    public void installUI(JComponent c) {
      super.installUI(c);
      // Kept so actionPerformed can repaint the layer; it stays null until the layer installs this
      // UI.
      l = (JLayer<JPanel>) c;

      // The glass pane is sized to the icon and filled by a pushing, growing label, so the tint
      // painted over its size covers the icon area.
      Dimension dim = new Dimension(VDOTS_IMAGE.getIconWidth(), VDOTS_IMAGE.getIconHeight());
      l.getGlassPane().setLayout(new MigLayout("ins 0, gap 0 0"));
      l.getGlassPane().setSize(dim);
      l.getGlassPane().add(new JLabel(), "push, grow");
      l.getGlassPane().setVisible(true);
    }

    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> layer) {
      super.paintLayer(g2, layer);
      if (filterButtonGroup.getSelection() == null) {
        return;
      }
      // The selected item's action command is mapped back to a field type; a command with no
      // matching type leaves the button untinted.
      TMFieldType fieldType = TMFieldType.fromCommand(filterButtonGroup.getSelection().getActionCommand());
      if (fieldType == null) {
        return;
      }
      // Tint the filter button with the colour of the selected field type
      Color oldBg = layer.getGlassPane().getBackground();
      Color bg = TMFieldItem.getForegroundColor(fieldType);
      Composite oldComposite = g2.getComposite();
      // A 40% SRC_OVER composite lets the icon show through the colour; the old composite is
      // restored afterwards so later painting is not translucent.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.40f));
      g2.setColor(bg);
      Dimension dim = layer.getGlassPane().getSize();
      g2.fillRect(0, 0, dim.width, dim.height);
      g2.setComposite(oldComposite);
      layer.getGlassPane().setBackground(oldBg);
      layer.getGlassPane().setOpaque(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (l == null) {
        return;
      }
      // Repaint so paintLayer picks up the new selection state after a menu choice or a clear.
      l.repaint();
    }
  }

  private class PopupMouseListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      // The popup opens at the click coordinates relative to the filter button.
      selectorPopup.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * Stand-alone demo that shows the panel in a window with one filter item per field type.
   */
  public static void main(String[] args) {
    LookAndFeelUtil.installLafNimbus();
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setSize(640, 480);
      // With a null layout, the panel needs an explicit size and location before it appears.
      frame.setLayout(null);

      TMSearchPanel search = new TMSearchPanel();
      List<JCheckBoxMenuItem> menuItems = Arrays.stream(TMFieldType.values())
          .filter(t -> t != TMFieldType.RANGE)
          .map(t -> {
            String displayName = t.getDisplayName();
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(displayName);
            // The display name doubles as the action command, which paintLayer passes to
            // TMFieldType.fromCommand to pick the tint.
            menuItem.setActionCommand(displayName);
            Color fgColor = TMFieldItem.getForegroundColor(t);
            menuItem.setForeground(fgColor);
            return menuItem;
          })
          .sorted((s1, s2) -> s1.getText().compareTo(s2.getText()))
          .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
      search.setFilterMenuItems(menuItems);

      JPanel panel = search.getComponent();
      panel.setSize(panel.getPreferredSize());
      panel.setLocation(new Point(50, 50));
      frame.add(panel);
      frame.setVisible(true);
    });
  }
}
