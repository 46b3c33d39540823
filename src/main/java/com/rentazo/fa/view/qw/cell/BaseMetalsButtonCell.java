/*
 * Drives a quoteboard column that shows a clickable ticket button on rows whose symbol
 * BaseMetalsUtil reports as supported. ButtonTableCellRenderer paints each cell and exposes the
 * row's SymbolData. For supported rows it swaps in one shared ButtonTableCell; for other rows it
 * shows a plain row-striped blank label. BaseMetalsButtonCellEditor treats any edit as a click. It
 * borrows the renderer's component so the cell looks unchanged, then on later event-dispatch turns
 * it cancels the edit. For supported symbols with a valid setup, it then opens a
 * BaseMetalsHtmlFrame loaded with that symbol and centered on the table.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.basemetals.BaseMetalsHtmlFrame;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Represents a BaseMetals Ticket button cell in a quoteboard table.
 * This isn't used for actual painting ticket button, only the rendering in the
 * quoteboard columne and the mouse/selection behavior.
 */
public class BaseMetalsButtonCell {
  /**
   * Private, so the outer class only groups the nested types and is never instantiated.
   */
  private BaseMetalsButtonCell() {
  }

  public static class BaseMetalsButtonCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Takes the component and symbol from the renderer only when it is a ButtonTableCellRenderer;
     * otherwise both stay null and the returned editor component is null. The symbol is read right
     * after the renderer has painted this row.
     */
    public Component getTableCellEditorComponent(JTable table, Object inValue, boolean isSelected, int row, int column) {
      Component editorComp = null;
      SymbolData symbolData = null;

      TableCellRenderer renderer = table.getCellRenderer(row, column);
      if (renderer instanceof ButtonTableCellRenderer) {
        ButtonTableCellRenderer cellRenderer = (ButtonTableCellRenderer) renderer;
        editorComp = cellRenderer.getTableCellRendererComponent(table, inValue, isSelected, false, row, column);
        symbolData = cellRenderer.getSymbolData();
      }

      final SymbolData symbolDataFinal = symbolData;
      // Deferring the cancel until after JTable has installed the editor ends editing at once, so
      // the click behaves like a button press. The ticket is opened on a still later turn, after
      // the cancel has run.
      SwingUtilities.invokeLater(() -> {
        cancelCellEditing();
        if (BaseMetalsUtil.isBaseMetalsSupported(symbolDataFinal)) {
          SwingUtilities.invokeLater(() -> doShowBaseMetalsTicketAction(symbolDataFinal, table));
        }
      });

      return editorComp;
    }

    private void doShowBaseMetalsTicketAction(SymbolData symbolData, JTable table) {
      // Does nothing when the base metals setup is not valid.
      if (!BaseMetalsUtil.isValidBaseMetalsSetup()) {
        return;
      }

      SwingUtilities.invokeLater(() -> {
        try {
          BaseMetalsHtmlFrame frame;
          // Under default docking the frame is forced to open floating, and the state set is
          // wrapped as unmodifiable before being handed over.
          if (ILFrame.isDefaultDocking()) {
            Set<DockingState> initialDockingState = Collections.unmodifiableSet(EnumSet.of(
                DockingState.ALWAYS_OPEN_AS_FLOATING));
            frame = new BaseMetalsHtmlFrame(initialDockingState);
          } else {
            frame = new BaseMetalsHtmlFrame();
          }
          frame.handleLoadWithSymbol(symbolData);
          frame.setVisible(true);
          // Places the frame relative to the table that was clicked.
          ViewUtil.centerOnScreen(table, frame.getFrame());
        } catch (Exception ex) {
          StringOut.printException(ex);
        }
      });
    }

    /**
     * Any event, including a single click, starts editing, and that is what turns a click into the
     * ticket action.
     */
    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      return true;
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    public Object getCellEditorValue() {
      return null; // no part of table data model
    }
  }

  /**
   * One ButtonTableCell instance serves every row this renderer paints, so its font, border and
   * colors are set again on each call.
   */
  public static class ButtonTableCellRenderer extends QuoteTableCellRenderer {
    private ButtonTableCell buttonCell;

    public ButtonTableCellRenderer() {
      buttonCell = new ButtonTableCell();
    }

    public Component getTableCellRendererComponent(JTable inTable, Object inValue,
                                                   boolean inIsSelected, boolean inHasFocus,
                                                   int inRow, int inColumn) {

      Component comp = super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
      // The column shows no value text, whatever the cell holds.
      if (comp instanceof JLabel) {
        ((JLabel) comp).setText("");
      }

      SymbolData sd = getSymbolData();
      if (BaseMetalsUtil.isBaseMetalsSupported(sd)) {
        buttonCell.setFont(inTable.getFont());
        buttonCell.setSelected(isSelected);
        buttonCell.initColors();
        comp = buttonCell;
      } else if (comp instanceof JLabel) {
        JLabel label = (JLabel) comp;

        Color fg = LAFSettings.getColorScheme().getForegroundColor();
        // Stripes use 1-based parity: the first row (inRow 0) gets the odd color and the second
        // row gets the even color.
        boolean isEvenRow = (inRow + 1) % 2 == 0;
        Color bg = isEvenRow ? LAFSettings.getColorScheme().getBackgroundColorEven()
                             : LAFSettings.getColorScheme().getBackgroundColorOdd();

        label.setForeground(fg);
        label.setBackground(bg);
      }

      return comp;
    }

    String getCellText() {
      return null;
    }
  }

  /**
   * Button painted on row if this row's symbol is eligible for the base metals ticket.
   */
  private static class ButtonTableCell extends JPanel {
    /**
     * Set once in the constructor; it decides whether the label or the button is shown and
     * colored.
     */
    private boolean usingLabel = false;
    private JButton metalsButton = new JButton("JPM");
    private JLabel metalsButtonLabel = new JLabel("JPM");
    private Border selectedBorder = null;
    private Border notSelectedBorder = null;
    private NLabel fontSizingLabel = new NLabel();

    private Color fgColor = null;
    private Color bgColor = null;

    public ButtonTableCell() {
      super();

      metalsButton.setIcon(ClickTradingUtil.getClickTradingColumnIcon());
      metalsButton.setBorder(BorderFactory.createEmptyBorder());

      metalsButtonLabel.setIcon(ClickTradingUtil.getClickTradingColumnIcon());
      metalsButtonLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LAFSettings.getWindowBorderColor()));
      metalsButtonLabel.setHorizontalAlignment(JLabel.CENTER);

      this.setLayout(new BorderLayout());
      // The Windows system look gets the bordered label instead of a real button; all other looks
      // use the button.
      if (LAFSettings.isSystemLookAndFeel() && LookAndFeelUtil.isWindows()) {
        usingLabel = true;
        add(metalsButtonLabel);
      } else {
        add(metalsButton);
      }

      // Selection is shown only by a one-pixel top and bottom line in the highlight color.
      selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getColorScheme().getHighlightColor());
      notSelectedBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

      fontSizingLabel.setFontSizeAdjustPct(0.8);
    }

    /**
     * The null check matters because the JPanel super constructor can call setFont before these
     * fields are initialized. Both children get the font as produced by fontSizingLabel, which is
     * set to 0.8, while the panel itself keeps the table font.
     */
    public void setFont(Font font) {
      if (metalsButton != null) {
        fontSizingLabel.setFont(font);
        metalsButton.setFont(fontSizingLabel.getFont());
        metalsButtonLabel.setFont(fontSizingLabel.getFont());
      }
      super.setFont(font);
    }

    public void setSelected(boolean selected) {
      if (selected) {
        setBorder(selectedBorder);
      } else {
        setBorder(notSelectedBorder);
      }
    }

    /**
     * Colors are computed on the first call and cached in fgColor and bgColor; later calls only
     * reapply them.
     */
    public void initColors() {
      // lazily initialize button colors if bgColor value not set
      if (bgColor == null) {
        if (usingLabel) {
          fgColor = LAFSettings.getButtonFgColor();

          // Mixes the button background with the scheme background, using weights 0.9 and 0.1.
          bgColor = LAFTheme.blendColor(LAFSettings.getButtonBgColor(),
                                        LAFSettings.getColorScheme().getBackgroundColor(), 0.9, 0.1);
        } else {
          fgColor = LAFSettings.getColorScheme().getForegroundColor();

          Color bg = LAFSettings.getColorScheme().getBackgroundColor();
          // For example, a background of luminosity 40 falls under 128 and is blended toward white
          // with the same 0.9 and 0.1 weights.
          int lum = ImageUtil.getLuminosity(bg);

          // Note that the button icon makes too poor of a contrast on less than
          // about Luminosity of 128. If is is that low then lighten it all up.
          if (lum < 128) {
            bg = LAFTheme.blendColor(bg, Color.WHITE, 0.9, 0.1);
          }

          bgColor = bg;
        }
      }

      if (usingLabel) {
        metalsButtonLabel.setForeground(fgColor);
        metalsButtonLabel.setBackground(bgColor);
      } else {
        metalsButton.setForeground(fgColor);
        metalsButton.setBackground(bgColor);
      }

      // also this entire this cell so we can switch theme and the cell will look ok (since it draws the highlight border always)
      setForeground(fgColor);
      setBackground(bgColor);
    }
  }
}
