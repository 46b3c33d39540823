/*
 * A horizontal editing toolbar for a strategy diagram. It lays out a name combo box, undo/redo,
 * connect, layout, grid-snap and show-rules buttons, a validity light and a color legend in one
 * GridBagLayout row. Button clicks are forwarded to the AGDiagramPanel given to the constructor,
 * and a combo box selection sets that panel's editor strategy. The toolbar registers itself as an
 * AGEvent listener and rebuilds the name list on each sequence event, so dispose must be called to
 * unregister it. The shared blockNameListener flag keeps programmatic combo box changes from being
 * handled as user selections.
 */
package com.rentazo.fa.view.algoGenetics;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MultiGradientPanel;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGEditingToolbar extends MultiGradientPanel implements AGEventListener {
  private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
  private static final String UNDO_STR = stringBundle.getString("AGET_Undo");
  private static final String REDO_STR = stringBundle.getString("AGET_Redo");
  private static final String CONNECT_STR = stringBundle.getString("AGET_Connect");
  private static final String LAYOUT_STR = stringBundle.getString("AGET_Layout");
  private static final String SNAP_TO_GRID_STR = stringBundle.getString("AGET_SnapToGrid");
  private static final String NAME_STR = stringBundle.getString("AGET_Name");
  private static final String VALID_STR = stringBundle.getString("AGET_Valid");
  private static final String INVALID_STR = stringBundle.getString("AGET_Invalid");
  private static final String TRUE_STR = stringBundle.getString("AGET_True");
  private static final String FALSE_STR = stringBundle.getString("AGET_False");
  private static final String NEUTRAL_STR = stringBundle.getString("AGET_Neutral");
  private static final String SHOW_RULES_STR = stringBundle.getString("AGET_ShowRules");
  /**
   * First entry of the combo box; selecting it passes the empty string to setStrategy, just as an
   * existing sequence name would be passed.
   */
  private static final String NEW_EMPTY_ITEM = "";
  private static final Logger log = LoggerFactory.getLogger(AGEditingToolbar.class);
  final AGDiagramPanel diagramPanel;
  final JComboBox cboName = new JComboBox<>();
  private final JButton buttonUndo;
  private final JButton buttonRedo;
  private final JButton buttonLink;
  private final JButton buttonLayout;
  final JToggleButton buttonGridSnap;
  final JToggleButton buttonShowRules;
  private final JLabel labelValid;
  private final GraphLegend graphLegend;
  SVGIcon redLight;
  SVGIcon greenLight;
  /**
   * Last value given to updateValidityDisplay; it starts false to match the red light the label is
   * created with, and clicks on the light open the reasons dialog only while it is false.
   */
  boolean isGraphValid = false;

  /**
   * Starts true so that the items added and selected while the constructor runs resetNameList are
   * ignored by the combo listener; the constructor clears it as its last step, and it is set again
   * around every programmatic change of the combo box.
   */
  boolean blockNameListener = true;

  @SuppressWarnings({"DuplicateStringLiteralInspection"})
  public AGEditingToolbar(AGDiagramPanel diagramPanel, int mode) {
    this.diagramPanel = diagramPanel;
    buttonUndo = createToolBarButton(UNDO_STR, "images/SVG/gcycle.svg");
    buttonRedo = createToolBarButton(REDO_STR, "images/SVG/grefresh.svg");
    buttonLink = createToolBarButton(CONNECT_STR, "images/SVG/connection.svg");
    buttonLayout = createToolBarButton(LAYOUT_STR, "images/SVG/layout.svg");
    buttonGridSnap = createToolBarToggleButton(SNAP_TO_GRID_STR, "images/SVG/grid.svg");
    buttonShowRules = createToolBarToggleButton(SHOW_RULES_STR, "images/SVG/gpopup.svg");

    String s1 = "/com/rentazo/fa/resources/images/SVG/greenlight.svg";
    String s2 = "/com/rentazo/fa/resources/images/SVG/redlight.svg";

    greenLight = ImageUtil.loadSVGIcon(s1);
    redLight = ImageUtil.loadSVGIcon(s2);

    // scale the lights to the toolbar icon height, keeping their aspect ratio
    double hwRatio = (double) redLight.getIconHeight() / (double) redLight.getIconWidth();
    double toolBarHeight = LAFSettings.getToolBarIconHeight();
    // Example: a light 20 wide and 40 high gives hwRatio 2.0, so a toolbar icon height of 24 gives
    // a width of 12 before ScaleUtil.deriveSize is applied to both sides.
    double toolBarWidth = toolBarHeight / hwRatio;

    redLight.setPreferredSize(new Dimension(ScaleUtil.deriveSize((int) toolBarWidth), ScaleUtil.deriveSize((int) toolBarHeight)));
    greenLight.setPreferredSize(new Dimension(ScaleUtil.deriveSize((int) toolBarWidth), ScaleUtil.deriveSize((int) toolBarHeight)));

    labelValid = new JLabel(redLight);
    graphLegend = new GraphLegend();

    this.setBorder(new EmptyBorder(0, 4, 0, 4));
    setLayout(new GridBagLayout());

    // Incremented after each add, so every component takes the next grid column in row 0.
    int column = 0;
    // mode 2 shows only the show-rules toggle
    if (mode == 2) {
      // The combo box, undo, redo, connect, layout and grid buttons are still created and get
      // listeners in this mode, but they are never added to the row; the trailing glue and the
      // legend are added in every mode.
      add(buttonShowRules, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    } else {
      cboName.setEditable(true);

      labelValid.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent mouseEvent) {
          if (!isGraphValid) {
            showInvalidReasons();
          }
        }
      });

      add(new JLabel(NAME_STR), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(cboName, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // Glue columns have weightx 1 and share all extra width, separating the name field, the
      // button group and the light, and pushing the legend to the right end.
      add(Box.createHorizontalGlue(), new GridBagConstraints(column++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonUndo, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonRedo, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonLink, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonLayout, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonGridSnap, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(buttonShowRules, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(Box.createHorizontalGlue(), new GridBagConstraints(column++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      add(labelValid, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    add(Box.createHorizontalGlue(), new GridBagConstraints(column++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(graphLegend, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // The toggle is selected before any listener is attached, and setSelected does not fire an
    // ActionEvent, so setUseOverlay is not called here.
    buttonShowRules.setSelected(true);

    // The list is filled while blockNameListener is still true and before the combo listener
    // exists, so no strategy is set during construction.
    resetNameList();
    addListeners();

    blockNameListener = false;
  }

  /**
   * Joins every reason with a trailing newline into one message; the buffer is sized at 40
   * characters per reason (3 reasons give 120) and grows if needed, and an empty list shows an
   * empty dialog.
   */
  void showInvalidReasons() {
    Collection<String> list = diagramPanel.getInvalidReasons();
    StringBuffer buffer = new StringBuffer(list.size() * 40);

    for (String s : list) {
      buffer.append(s).append("\n");
    }

    JOptionPane.showMessageDialog(labelValid, buffer.toString());
  }

  /**
   * Switches both icon and tooltip, and stores the flag that the light's mouse listener checks.
   */
  public void updateValidityDisplay(boolean isValid) {
    isGraphValid = isValid;

    labelValid.setIcon(isValid ? greenLight : redLight);
    labelValid.setToolTipText(isValid ? VALID_STR : INVALID_STR);
  }


  /**
   * The icon is 4 pixels smaller than the toolbar icon height, e.g. 24 gives 20, and the path is
   * resolved under the fixed resources prefix.
   */
  private JButton createToolBarButton(String name, String imagePath) {
    int toolBarHeight = LAFSettings.getToolBarIconHeight();
    Icon icon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imagePath, toolBarHeight - 4);
    JButton b = new NColoredButton(icon);
    b.setToolTipText(name);
    return b;
  }

  /**
   * Same sizing and path rules as createToolBarButton, but returns a toggle button whose selected
   * state the grid-snap and show-rules listeners read.
   */
  private JToggleButton createToolBarToggleButton(String name, String imagePath) {
    int toolBarHeight = LAFSettings.getToolBarIconHeight();
    Icon icon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imagePath, toolBarHeight - 4);
    JToggleButton b = new NColoredToggleButton(icon);
    b.setToolTipText(name);
    return b;
  }

  private void addListeners() {
    AGEvent.addAGEventListener(this);

    cboName.addActionListener(new ActionListener() {
      @SuppressWarnings("DuplicateStringLiteralInspection")
      public void actionPerformed(ActionEvent evt) {
        // Ignores events caused by resetNameList and setName, which set the flag before changing
        // items or selection.
        if (blockNameListener) return;

        // Blocked while handling so that combo box changes made during this handling are not
        // treated as new selections.
        blockNameListener = true;

        String selection = (String) cboName.getSelectedItem();
        log.debug("Selected: " + selection);

        // A typed name that matches no existing sequence is logged but not applied.
        if (selection.equals(NEW_EMPTY_ITEM) || AGPalettePanel.doesSequenceExist(selection)) {
          diagramPanel.getEditor().setStrategy(selection);
        }

        blockNameListener = false;
      }
    });

    buttonUndo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Checked again here, so a click on a button that is still enabled does nothing when there
        // is nothing to undo.
        if (diagramPanel.canUndo()) {
          diagramPanel.undo();
        }
      }
    });

    buttonRedo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (diagramPanel.canRedo()) {
          diagramPanel.redo();
        }
      }
    });

    buttonLink.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        diagramPanel.createEdge();
      }
    });
    buttonGridSnap.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Reads the toggle's state after the click has changed it, so the graph follows the
        // button.
        diagramPanel.getGraph().setGridEnabled(buttonGridSnap.isSelected());
      }
    });
    buttonShowRules.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        diagramPanel.setUseOverlay(buttonShowRules.isSelected());
      }
    });
    buttonLayout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        diagramPanel.performAutoLayout();
      }
    });
  }

  /**
   * Enables undo and redo from the diagram's current history; it is not called by any listener in
   * this class, so callers run it after edits.
   */
  public void handleUndoButtons() {
    buttonUndo.setEnabled(diagramPanel.canUndo());
    buttonRedo.setEnabled(diagramPanel.canRedo());
  }

  public boolean isGridSnapEnabled() {
    return buttonGridSnap.isSelected();
  }

  /**
   * Changes only the toggle; setSelected fires no ActionEvent, so the graph's grid setting is not
   * updated by this call.
   */
  public void setGridSnapEnabled(boolean enabled) {
    buttonGridSnap.setSelected(enabled);
  }

  public boolean isShowRulesEnabled() {
    return buttonShowRules.isSelected();
  }

  /**
   * As with grid snap, this changes only the toggle and does not call setUseOverlay.
   */
  public void setShowRulesEnabled(boolean enabled) {
    buttonShowRules.setSelected(enabled);
  }

  public void setLinkButtonEnabled(boolean enabled) {
    buttonLink.setEnabled(enabled);
  }

  /**
   * Selects the name with the listener blocked, so no setStrategy call follows; an editable combo
   * box accepts a name that is not in its list.
   */
  public void setName(String name) {
    blockNameListener = true;
    cboName.setSelectedItem(name);
    blockNameListener = false;
  }

  /**
   * Overrides Component.getName, so asking this component for its name returns the selected
   * strategy name.
   */
  public String getName() {
    // null during construction
    return cboName != null ? (String) cboName.getSelectedItem() : "";
  }

  /**
   * Rereads the three line colors so the legend repaints with current preference colors.
   */
  public void updatePrefs() {
    graphLegend.initLineColors();
  }

  /**
   * Legend of three entries, each a label followed by a colored bar; its size depends on font
   * metrics, so it is computed on first paint.
   */
  private static class GraphLegend extends JComponent {
    private static final int TYPE_GAP = 10;
    private static final int TEXT_LINE_GAP = 2;
    private static final int LINE_WIDTH = 30;
    /**
     * 3 * (10 + 2 + 30) = 126 pixels of fixed spacing and bars; init adds the label widths to it.
     */
    private static final int STARTING_SIZE = 3 * (TYPE_GAP + TEXT_LINE_GAP + LINE_WIDTH);

    /**
     * Stays 1 by 1 until init runs from the first paint.
     */
    private Dimension preferredSize = new Dimension(1, 1);

    private final String[] LABELS = new String[]{TRUE_STR, FALSE_STR, NEUTRAL_STR};
    /**
     * Filled by initLineColors, either from init or from updatePrefs; paint reads one color per
     * label.
     */
    private Color[] LINE_COLORS;

    private FontMetrics fontMetrics;
    private int y;
    /**
     * Placeholder gradient; init replaces it with one sized to the measured width and baseline.
     */
    private transient Paint backgroundPaint = new LinearGradientPaint(
            new Point2D.Float(0f, 0f),
            new Point2D.Float(72f, 16f),
            new float[]{0f, 1f},
            new Color[]{Color.WHITE.darker(), Color.WHITE},
            MultipleGradientPaint.CycleMethod.REFLECT);

    public Dimension getPreferredSize() {
      return preferredSize;
    }

    public Dimension getMinimumSize() {
      return preferredSize;
    }

    /**
     * Runs once, guarded by fontMetrics being null. Example: label widths 30, 35 and 50 give a
     * width of 126 + 115 = 241, height is the font height plus 3, and y is the text baseline one
     * pixel below the ascent.
     */
    private void init() {
      if (fontMetrics == null) {
        fontMetrics = getFontMetrics(getFont());
        int height = fontMetrics.getHeight() + 3;
        y = fontMetrics.getAscent() + 1;

        int width = STARTING_SIZE;
        for (String label : LABELS) {
          int w = fontMetrics.stringWidth(label);
          width += w;
        }

        preferredSize = new Dimension(width, height);

        backgroundPaint = new LinearGradientPaint(
                new Point2D.Float(0f, 0f),
                new Point2D.Float(width / 2f, y),
                new float[]{0f, 1f},
                new Color[]{Color.WHITE.darker(), Color.WHITE},
                MultipleGradientPaint.CycleMethod.REFLECT);

        initLineColors();
      }
    }

    public void initLineColors() {
      LINE_COLORS = new Color[]{AGPreferencesDialog.getTrueColor(), AGPreferencesDialog.getFalseColor(), AGPreferencesDialog.getNeutralColor()};
      invalidate();
      repaint();
    }

    /**
     * Each entry draws its label at x, moves right by the label width plus 2, draws a 30-pixel bar
     * starting 4 pixels from the top, then moves a further 40. Example: x starts at 5, so a
     * 30-wide first label puts its bar at 37 and the next label at 77.
     */
    public void paint(Graphics g) {
      init();
      Dimension size = getSize();
      Graphics2D g2 = (Graphics2D) g;
      GraphicUtil.installAntiAliasing(g2);

      g2.setPaint(backgroundPaint);
      g2.setColor(Color.BLACK);
      ColoredButtonUtil.paintBlendedBackgroundPressed(g2, ColoredButtonUtil.white0, size.width, size.height + 2, true);

      int x = TYPE_GAP / 2;
      for (int i = 0; i < LABELS.length; i++) {
        g2.setColor(ColoredButtonUtil.black200);
        g2.drawString(LABELS[i], x, y);
        x += fontMetrics.stringWidth(LABELS[i]) + TEXT_LINE_GAP;
        g2.setColor(LINE_COLORS[i]);

        // Skipped when the bar height, size.height - 6, would be zero or negative.
        if (size.height > 6) {
          ColoredButtonUtil.paintBlendedBackground(g, LINE_COLORS[i], x, 4, LINE_WIDTH, size.height - 6, true, false, false);
        }

        x += LINE_WIDTH + TYPE_GAP;
      }
    }
  }

  public void enableCboName(boolean enabled) {
    cboName.setEnabled(enabled);
  }

  /**
   * With no event, the earlier selection is not re-applied after the items are replaced.
   */
  public void resetNameList() {
    resetNameList(null);
  }

  /**
   * Rebuilds the items with the listener blocked, then picks the selection based on where the
   * event came from and what it did.
   */
  public void resetNameList(AGSequenceEvent evt) {
    log.debug("resetting list of strategy names");
    if (cboName != null) {
      blockNameListener = true;
      String selection = (String) cboName.getSelectedItem();
      cboName.removeAllItems();
      cboName.addItem(NEW_EMPTY_ITEM);

      List<String> nameList = AGPalettePanel.getSequenceNameList();
      // Names appear in alphabetical order after the empty item.
      Collections.sort(nameList);

      for (String n : nameList) {
        cboName.addItem(n);
      }

      if (evt != null) {
        // Changes made through this diagram's palette panel keep the current selection, unless the
        // action is a delete.
        if (evt.getSource().equals(diagramPanel.getPalettePanel())) {
          if (evt.getAction() != AGSequenceEvent.Action.DELETE) {
            cboName.setSelectedItem(selection);
          }
        } else {
          // && binds tighter than ||, so this matches when the selection was the old name of a
          // renamed sequence or equals the event's name. Example: selection "A" renamed to "B"
          // matches, so "B" is selected.
          boolean isMatch = evt.wasRenamed() && selection.equals(evt.getPrevName()) || selection.equals(evt.getName());
          // Unrelated events, and adds, only restore the previous selection.
          if (!isMatch || evt.getAction() == AGSequenceEvent.Action.ADD) {
            cboName.setSelectedItem(selection);
          } else {
            if (evt.getAction() == AGSequenceEvent.Action.DELETE) {
              selection = NEW_EMPTY_ITEM;
            } else {
              selection = evt.getName();
            }
            // Unblocked before selecting so that the combo listener handles this change and sets
            // the strategy to the renamed sequence, or to the empty item after a delete.
            blockNameListener = false;
            cboName.setSelectedItem(selection);
          }
        }
      }

      blockNameListener = false;
    }
  }

  /**
   * Only sequence events are handled; any other AGEvent is ignored.
   */
  public void actionPerformed(AGEvent event) {
    if (event instanceof AGSequenceEvent) {
      resetNameList((AGSequenceEvent) event);
    }
  }

  /**
   * Reads the editor's text directly, which can differ from the selected item until the edit is
   * committed.
   */
  public String getTypedName() {
    return ((JTextField) cboName.getEditor().getEditorComponent()).getText();
  }

  /**
   * Unregisters the listener added in addListeners, so later sequence events no longer rebuild
   * this toolbar's list.
   */
  public void dispose() {
    AGEvent.removeAGEventListener(this);
  }
}
