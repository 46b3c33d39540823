/*
 * Panel with a toolbar (a show-checked toggle, a clear-checked button and a search field), a
 * scrolling CheckBoxList, and OK and Cancel buttons. Text typed in the search field reaches the
 * list's text filter through a FilterDocumentListener bound to the CheckBoxList. A key event
 * dispatcher is registered with the current KeyboardFocusManager for the panel's lifetime. dispose
 * must be called to unregister it, and repeated calls are ignored. One action listener can be
 * attached to both buttons, which report OK_ACTION or CANCEL_ACTION as their command.
 */
package com.rentazo.fa.view.common.ui.checkboxlist;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.common.FilterDocumentListener;
import com.rentazo.fa.view.tm.preferences.fields.TMFieldsKeyEventDispatcher;
import com.rentazo.fa.view.tm.preferences.fields.TMSearchPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class FilterCheckBoxList<E> extends JPanel
{
  private static final Icon CHECK_ICON = ViewDefaults.getGreenCheckSmall();

  private static final Icon RED_X_ICON = ViewDefaults.getRedXXSmall();

  public static final String OK_ACTION = "ok.action";

  public static final String CANCEL_ACTION = "cancel.action";

  private final CheckBoxList<E> checkBoxList = new CheckBoxList<>();

  private final JToggleButton showChecked;

  private final JButton clearChecked;

  private JPanel toolsPanel;

  private JPanel buttonPanel;

  private final JButton ok;

  private final JButton cancel;

  private Optional<ActionListener> actionListener = Optional.empty();

  private final TMSearchPanel searchPanel = new TMSearchPanel();

  private final TMFieldsKeyEventDispatcher keyDispatcher;

  private final FilterDocumentListener<E> filterDocumentListener;

  public FilterCheckBoxList()
  {
    // White on black is the default; it is used only when no theme is current.
    Color bg = Color.WHITE;
    Color fg = Color.BLACK;

    final LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
    if (theme != null)
    {
      bg = theme.getTextBgColor();
      fg = theme.getTextFgColor();
    }

    this.showChecked = new JToggleButton(CHECK_ICON);
    this.showChecked.setOpaque(true);
    this.showChecked.setBackground(bg);
    this.showChecked.setForeground(fg);
    this.showChecked.setBorderPainted(false);
    this.showChecked.setFocusPainted(false);
    this.showChecked.setToolTipText("Show checked items");
    // The toggle's selected state switches the checked-only filter on or off.
    this.showChecked.addActionListener(e -> this.checkBoxList.setCheckedFilterEnabled(this.showChecked.isSelected()));

    this.clearChecked = new JButton(RED_X_ICON);
    this.clearChecked.setOpaque(true);
    this.clearChecked.setBackground(bg);
    this.clearChecked.setForeground(fg);
    this.clearChecked.setBorderPainted(false);
    this.clearChecked.setFocusPainted(false);
    this.clearChecked.setToolTipText("Clear checked items");
    // Clears only the checked items that are visible under the current search text.
    this.clearChecked.addActionListener(e -> this.checkBoxList.clearChecked());

    this.ok = new JButton("OK");
    this.ok.setActionCommand(OK_ACTION);

    this.cancel = new JButton("Cancel");
    this.cancel.setActionCommand(CANCEL_ACTION);

    final JScrollPane scrollPane = new JScrollPane(this.checkBoxList.getComponent());
    scrollPane.getViewport().setBackground(LAFSettings.getTextBgColor());

    final CellConstraints cell = new CellConstraints();
    // The toggle sits in column 2 and the clear button in column 4; the search field in column 6
    // takes all the remaining width.
    this.toolsPanel = new JPanel(new FormLayout("1dlu, default, 1dlu, default, 1dlu, fill:default:grow", "fill:default"));
    this.toolsPanel.add(this.showChecked, cell.xy(2, 1));
    this.toolsPanel.add(this.clearChecked, cell.xy(4, 1));
    this.toolsPanel.add(this.searchPanel.getComponent(), cell.xy(6, 1));

    final FormLayout buttonLayout = new FormLayout("5dlu:grow, default, 5dlu, default, 5dlu", "1dlu, default, 1dlu");
    // Grouping columns 2 and 4 gives OK and Cancel the same width.
    buttonLayout.addGroupedColumn(2);
    buttonLayout.addGroupedColumn(4);
    this.buttonPanel = new LAFButtonbarPanel(buttonLayout);

    this.buttonPanel.add(this.ok, cell.xy(2, 2));
    this.buttonPanel.add(this.cancel, cell.xy(4, 2));

    setLayout(new FormLayout("fill:default:grow", "fill:default, fill:default:grow, default"));
    add(this.toolsPanel, cell.xy(1, 1));
    add(scrollPane, cell.xy(1, 2));
    add(this.buttonPanel, cell.xy(1, 3));

    View.changeFontStatic(this, LAFSettings.getDialogFont());

    setComponentNames();

    this.keyDispatcher = new TMFieldsKeyEventDispatcher(this, this.searchPanel.getTextComponent());
    this.filterDocumentListener = new FilterDocumentListener<>(this.searchPanel.getTextComponent(), this.checkBoxList);
    // The global dispatcher stays registered until dispose removes it.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.keyDispatcher);

    this.searchPanel.setInitialFocus();
  }


  public JButton getOKButton()
  {
    return this.ok;
  }


  public JButton getCancelButton()
  {
    return this.cancel;
  }


  /**
   * Replaces the list contents; the separate checked set is not reset.
   */
  public void setAllItems(final Collection<E> items)
  {
    this.checkBoxList.clear();
    this.checkBoxList.addAll(items);
  }


  /**
   * Sets the table's scroll viewport size to the panel's preferred width and a row-based height.
   */
  public void updatePreferredSize()
  {
    NSwingUtils.setColumnPreferredWidth(this.checkBoxList.getComponent(), 1, 100, 400);

    int rows = this.checkBoxList.getComponent().getRowCount();

    // add one row, but keep between 4 and 10
    if (rows < 10) rows++;
    // The visible row count is increased by one, then clamped to 4..10. For example, 0 becomes 4,
    // 6 becomes 7, 9 becomes 10, and 15 becomes 10.
    if (rows > 10)
    {
      rows = 10;
    } else if (rows < 4)
    {
      rows = 4;
    }

    // The width is the widest of the table, the toolbar and the button bar.
    final int w = getPreferredWidth();
    final int h = this.checkBoxList.getComponent().getRowHeight() * rows;

    this.checkBoxList.getComponent().setPreferredScrollableViewportSize(new Dimension(w, h));
  }


  public void setCheckedItems(final Collection<E> checkedItems)
  {
    // A null collection is ignored. Items not in the list are still added to the checked set.
    if (checkedItems == null) return;

    for (final E checkedItem : checkedItems)
    {
      this.checkBoxList.setChecked(checkedItem, true);
    }
  }


  public void clearCheckedItems(final Collection<E> checkedItems)
  {
    // Unlike setCheckedItems, this has no null guard.
    for (final E checkedItem : checkedItems)
    {
      this.checkBoxList.setChecked(checkedItem, false);
    }
  }


  public void setCheckedItem(final E item, final boolean isChecked)
  {
    this.checkBoxList.setChecked(item, isChecked);
  }


  /**
   * Guards dispose so the dispatcher, listener and list are released only once.
   */
  private boolean disposed = false;


  public void dispose()
  {
    if (this.disposed)
    {
      return;
    }
    this.disposed = true;
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.keyDispatcher);
    this.filterDocumentListener.dispose();
    this.checkBoxList.dispose();

    // Removes the stored listener from both buttons and forgets it.
    if (this.actionListener.isPresent())
    {
      this.ok.removeActionListener(this.actionListener.get());
      this.cancel.removeActionListener(this.actionListener.get());
      this.actionListener = Optional.empty();
    }
  }


  public boolean isDisposed()
  {
    return this.disposed;
  }


  public void setInitialFocus()
  {
    this.searchPanel.setInitialFocus();
  }


  private void setComponentNames()
  {
    this.ok.setName("filter_checkbox_list.button.ok");
    this.cancel.setName("filter_checkbox_list.button.cancel");
    this.showChecked.setName("filter_checkbox_list.showChecked");
    this.clearChecked.setName("filter_checkbox_list.clearChecked");
    this.checkBoxList.getComponent().setName("filter_checkbox_list.checkBoxList");

  }


  public void doExternalClose()
  {
    // Simulates a Cancel click so that the attached listener runs its cancel path.
    this.cancel.doClick();
  }


  public int getPreferredWidth()
  {
    // Revalidates first so the preferred sizes reflect the current contents.
    revalidate();
    final int w1 = this.checkBoxList.getComponent().getPreferredSize().width;
    final int w2 = this.toolsPanel.getPreferredSize().width;
    final int w3 = this.buttonPanel.getPreferredSize().width;
    return Math.max(w1, Math.max(w2, w3));
  }


  public int getPreferredHeight()
  {
    int rows = this.checkBoxList.getComponent().getRowCount();
    // add one row, but keep between 4 and 10
    if (rows < 10) rows++;
    // Uses the same 4..10 row clamp as updatePreferredSize, then adds the heights of the toolbar
    // and button bar.
    if (rows > 10)
    {
      rows = 10;
    } else if (rows < 4)
    {
      rows = 4;
    }
    final int h1 = this.checkBoxList.getComponent().getRowHeight() * rows;
    final int h2 = this.toolsPanel.getPreferredSize().height;
    final int h3 = this.buttonPanel.getPreferredSize().height;
    return h1 + h2 + h3;
  }


  public void setActionListener(final ActionListener actionListener)
  {
    // Each call adds the listener to both buttons, but only the latest one is stored, so dispose
    // removes only that one.
    this.actionListener = Optional.ofNullable(actionListener);
    this.ok.addActionListener(actionListener);
    this.cancel.addActionListener(actionListener);
  }


  public void removeActionListener(final ActionListener actionListener)
  {
    this.actionListener = Optional.empty();
    this.ok.removeActionListener(actionListener);
    this.cancel.removeActionListener(actionListener);
  }


  public ImmutableList<E> getCheckedList()
  {
    // The order follows the checked set's iteration, not the list order.
    return ImmutableList.copyOf(this.checkBoxList.getChecked());
  }


  /**
   * TEST Main
   *
   * @param args args
   */
  public static void main(final String[] args)
  {
    // Demo that shows five animals under the Nimbus look and feel, with "cat" and "mouse" checked.
    SwingUtilities.invokeLater(() -> {
      LookAndFeelUtil.installLafNimbus();

      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setLayout(new BorderLayout());
      final FilterCheckBoxList<String> filterCheckBox = new FilterCheckBoxList<>();
      frame.add(filterCheckBox, BorderLayout.CENTER);
      frame.setSize(400, 250);
      frame.setVisible(true);

      final List<String> testItems = ImmutableList.of("dog", "cat", "rooster", "mouse", "goat");
      final List<String> checkedItems = ImmutableList.of("cat", "mouse");

      filterCheckBox.setAllItems(testItems);
      filterCheckBox.setCheckedItems(checkedItems);
    });
  }

}
