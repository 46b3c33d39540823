/*
 * Shows a navigation popup over a table cell after the mouse rests on it, or at once on alt-click.
 * Construction creates a one-shot Swing Timer and attaches mouse listeners to the table. Mouse
 * moves record the hovered row and column in navPoint and restart the timer when the cell changed,
 * auto-show is on, no popup is visible and the table's window has focus. When the timer fires,
 * reStartNavToolTip checks that the pointer is still inside that cell on screen and builds a fresh
 * NavPopup. If nothing was shown, the timer restarts to keep polling. cleanup stops a running
 * timer and detaches the listeners.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowModel;

import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.Timer;

public class TMNavTooltip
  {
  /**
   * Holds the column in x and the row in y, with -1 when the pointer is outside any row or column.
   * It starts at (0,0).
   */
  Point navPoint = new Point();
  /**
   * Reset on each mouse move, then set when the row or the column differs from the last recorded
   * cell.
   */
  boolean navPointMoved = false;
  NavPopup navPopup = null;
  Timer navTimer;
  final TreeTMTable treeTableAdapter;
  final TreeTableRowComponent treeTable;
  final JTable table;
  private MouseMotionListener mouseMotionListener;
  private MouseListener mouseListener;

  /**
   * This factory attaches the listeners to treeTable.getComponent(); the three-argument factory
   * attaches them to the given JTable instead.
   */
  public static TMNavTooltip install(final TreeTMTable treeTableAdapter, final TreeTableRowComponent treeTable)
    {
    return new TMNavTooltip(treeTableAdapter, treeTable);
    }

  public static TMNavTooltip install(final TreeTMTable treeTableAdapter, final TreeTableRowComponent treeTable, JTable tableComponent)
    {
    return new TMNavTooltip(treeTableAdapter, treeTable, tableComponent);
    }

  private TMNavTooltip(final TreeTMTable treeTableAdapter, final TreeTableRowComponent treeTable, JTable tableComponent)
    {
    this.treeTableAdapter = treeTableAdapter;
    this.treeTable = treeTable;
    this.table = tableComponent;
    initNavToolTip();
    }

  private TMNavTooltip(final TreeTMTable treeTableAdapter, final TreeTableRowComponent treeTable)
    {
    this(treeTableAdapter, treeTable, treeTable.getComponent());
    }

  /**
   * Returns early once a previous cleanup has cleared the timer. A timer that is not running stays
   * referenced, but the listeners are still removed.
   */
  public void cleanup()
    {
    if (navTimer == null)
      {
      return;
      }
    if (navTimer.isRunning())
      {
      navTimer.stop();
      navTimer = null;
      }

    table.removeMouseMotionListener(mouseMotionListener);
    table.removeMouseListener(mouseListener);
    }

  private void initNavToolTip()
    {
    ActionListener timerTarget = new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        // With no pointer information available, the timer is not restarted and polling stops.
        if (MouseInfo.getPointerInfo() != null)
          {
          // The row (navPoint.y) is passed before the column (navPoint.x).
          if (!reStartNavToolTip(treeTable, navPoint.y, navPoint.x))
            {
            // no popup was shown, keep polling
            if (navTimer != null)
              {
              navTimer.restart();
              }
            }
          }
        }
      };

    // The setting is in seconds; for example, a value of 2 gives a 2000 ms delay.
    int delay = NavToolTipUtil.getInitalDelay();
    //Using "1000" to adjust the parameter from seconds to milliseconds
    navTimer = new Timer(delay * 1000, timerTarget)
      {
      @Override
      public void restart()
        {
        // Re-reads the setting on every restart so a changed delay applies on the next wait. For
        // example, a new value of 3 gives 3000 ms.
        setDelay(NavToolTipUtil.getInitalDelay() * 1000);
        super.restart();
        }
      };

    // One-shot timer: repeated firing happens only through the restart calls in the action
    // listener and in mouse-move handling.
    navTimer.setRepeats(false);

    mouseMotionListener = new MouseMotionListener()
      {
      @Override
      public void mouseDragged(final MouseEvent e)
        {
        }

      @Override
      public void mouseMoved(final MouseEvent e)
        {
        doMouseMotionEvent(e);
        }
      };

    mouseListener = new MouseAdapter()
    {
      @Override
      public void mousePressed(final MouseEvent e) {
        doMouseEvent(e);
      }
    };
    table.addMouseMotionListener(mouseMotionListener);
    table.addMouseListener(mouseListener);
  }

  protected void doMouseEvent(final MouseEvent event) {
    // An alt-press with alt-click enabled shows the popup at once for the last recorded cell. If a
    // popup was created, the pending timer is stopped so it does not rebuild the popup.
    if (event.getID() == MouseEvent.MOUSE_PRESSED && event.isAltDown() &&  NavToolTipUtil.isAltClickEnabled()) {
      if (reStartNavToolTip(treeTable, navPoint.y, navPoint.x) && navTimer != null) {
        navTimer.stop();
      }
    }
  }

  protected void doMouseMotionEvent(final MouseEvent event)
    {
    JTable table = null;
    Object sourceObj = event.getSource();
    // The event source may be the row component or a JTable; any other source is ignored.
    if (sourceObj instanceof TreeTableRowComponent)
      {
      table = ((TreeTableRowComponent)sourceObj).getComponent();
      }
    else if (sourceObj instanceof JTable)
      {
      table = (JTable) sourceObj;
      }

    if (table == null)
      {
      return;
      }

    Point point = event.getPoint();
    // The -1 returned outside rows or columns is stored as is, and the later cell rectangle check
    // decides whether anything is shown.
    int row = table.rowAtPoint(point);
    int col = table.columnAtPoint(point);

    navPointMoved = false;

    if (navPoint.x != col)
      {
      navPoint.x = col;
      navPointMoved = true;
      }

    if (navPoint.y != row)
      {
      navPoint.y = row;
      navPointMoved = true;
      }

    Container focusCont = table.getTopLevelAncestor();
    Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
    // Also requires the focused window to be this table's top-level ancestor, so hovering over a
    // table in an unfocused window starts no timer.
    if (NavToolTipUtil.isAutoShowEnabled() &&
            (navPointMoved && (navPopup == null || !navPopup.isVisible())) &&
            (null != focusWindow) &&
            (null != focusCont) &&
            (focusWindow.equals(focusCont)))
      {
      navTimer.restart();
      }
    }


  private boolean reStartNavToolTip(final TreeTableRowComponent tmTable, final int row, final int col) {
    // Returns false if the table or its model is missing, or if the row component has been
    // disposed.
    if (table == null || table.getModel() == null || tmTable.isDisposed()) {
      return false;
    }
    boolean created = false;
    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
    if (pointerInfo == null) return false;
    Point currentMousePoint = pointerInfo.getLocation();
    // The cell rectangle is relative to the table and is moved to screen coordinates by adding the
    // table's screen location. Example: a table at screen (100,200) with a cell at (40,16) of size
    // 80x16 gives the screen rectangle (140,216,80,16).
    Rectangle r = table.getCellRect(row, col, false);
    try {
      int x = table.getLocationOnScreen().x + r.x;
      int y = table.getLocationOnScreen().y + r.y;
      Rectangle rect = new Rectangle(x, y, r.width, r.height);
      // Hide the popup if the mouse is already out of bounds or a new pop showed up.
      if (navPopup != null && navPopup.isVisible()) {
        // Any visible popup is hidden first, even when no new one ends up being created.
        navPopup.hide();
      }
      // The pointer must still be inside the recorded cell; otherwise nothing is shown and created
      // stays false.
      if (rect.contains(currentMousePoint)) {
        TreeTableRowModel model = tmTable.getTreeTableModel();
        AbstractTreeTableNode node = model.getTreeTableNode(row);
        // only when nav tool tips are enabled for the account view
        if (NavToolTipUtil.isEnabled(NavToolSettings.NAMES.account_tm)) {
          // set up the navToolTipProperties.
          NavToolTipProperties properties = new NavToolTipProperties();
          properties.put("parent", treeTableAdapter);
          // the tree node of the hovered row
          properties.put("rowObject", node);
          // first SymbolData of the hovered row
          properties.put("symbolData", node.firstSymbolData());
          // will be item the user hovered over
          properties.put("hoveredObject", table.getValueAt(row, col));
          // set top left corner of the table cell to for tooltip
          properties.put("screenPoint", new Point(x, y));

          // lets the caller know the user interacted with the hovered object
          NavToolTipCallBack callBack = new NavToolTipCallBack() {
            @Override
            public void performCallBack(NavToolTipProperties properties) {
              navPopup.hide();
            }
          };
          properties.put("hoveredObjectCallback", callBack);

          // if the cursor is still over the row then rebuild/reSet the nav tool tip
          if (navPopup != null && !navPopup.isBusy()) {
            // This reset the popup component to insure it rebuild with the correct hovered object.
            navPopup = null;
            // Replaces an idle popup with one built for the current hovered object. A busy popup
            // is left alone and created stays false, so the timer handler restarts and polls
            // again.
            navPopup = NavPopup.createPopup(treeTableAdapter.getParentView().getParent(),
                    NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.account_tm), x, y);
            navPopup.show();
            created = true;
          }
          //Create the popup if none exists yet
          else if (navPopup == null) {
            // The first popup is built here, anchored at the cell's top-left screen point.
            navPopup = NavPopup.createPopup(treeTableAdapter.getParentView().getParent(),
                    NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.account_tm), x, y);
            navPopup.show();
            created = true;
          }
        }
      }
    } catch (IllegalComponentStateException icse) {
      // the table is not showing on screen; keep the current result
    }
    // False when the table was not showing (getLocationOnScreen throws
    // IllegalComponentStateException, which is caught), when the pointer left the cell, when
    // account nav tooltips are disabled, or when the existing popup is busy.
    return created;
  }
  }
