/*
 * Assembles a rounded search box: a magnifier label, a growing text field and a clear button laid
 * out in one row of a JGoodies FormLayout on a JXPanel painted by a RectanglePainter. The clear
 * button always empties the field and refocuses it. Extra listeners registered through
 * addClearActionListener run on the same click and can recognise it by CMD_CLEAR. Callers take the
 * panel from getComponent and listen to typing through the key listener methods, which attach to
 * the text field.
 */
package com.rentazo.fa.view.oe.acct;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.swingx.JXButton;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

public class SearchPanel {
   public static final Icon ACCOUNT_SEARCH_IMAGE = ViewDefaults.getSearch();
   public static final Icon CLEAR_SEARCH_IMAGE = ViewDefaults.getTextClear();
   public static final String CMD_CLEAR = "cmd.clear";

   private final JXPanel fPanel;
   private final JXLabel searchLabel;
   private final JTextField searchField;
   private final JXButton clearBtn;

   public SearchPanel() {

      // White is the fallback when no theme is active; otherwise the theme's text background
      // colour is used.
      Color bg = Color.WHITE;
      final LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null)
         bg = theme.getTextBgColor();

      final RectanglePainter panelPainter = new RectanglePainter();
      panelPainter.setAntialiasing(true);
      panelPainter.setRounded(true);
      panelPainter.setRoundWidth(6);
      panelPainter.setRoundHeight(6);
      panelPainter.setFillPaint(bg);
      panelPainter.setPaintStretched(true);
      // A black border at alpha 64 of 255 gives a faint outline.
      panelPainter.setBorderPaint(new Color(0, 0, 0, 64));

      searchLabel = new JXLabel(ACCOUNT_SEARCH_IMAGE);
      searchField = new JTextField(4);
      searchField.setName("field.find");
      // The field is non-opaque so the rounded painted background shows through it.
      searchField.setOpaque(false);
      searchField.setName("field.search");
      NSwingUtils.setMargin(searchField, new Insets(2, 4, 2, 4));

      clearBtn = new JXButton(CLEAR_SEARCH_IMAGE);
      clearBtn.addActionListener(ev -> {
         doClearBtnAction();
      });
      clearBtn.setContentAreaFilled(false);
      clearBtn.setName("button.clear.search");
      clearBtn.setBorderPainted(false);
      clearBtn.setBorder(BorderFactory.createEmptyBorder());
      clearBtn.setActionCommand(CMD_CLEAR);

      // The columns are 2 px padding, the icon, a 3 px gap, the field that takes all extra width,
      // a 3 px gap, the clear button and 2 px padding. The single content row sits between two 2
      // px rows, so cells 2,2, 4,2 and 6,2 hold the icon, the field and the button.
      fPanel = new JXPanel(new FormLayout("2px, default, 3px, fill:default:grow, 3px, default, 2px", "2px, center:default:grow, 2px"));
      fPanel.setBackgroundPainter(panelPainter);

      fPanel.add(searchLabel, "2,2");
      fPanel.add(searchField, "4,2");
      fPanel.add(clearBtn, "6,2");
      fPanel.validate();
   }

   private void doClearBtnAction() {
      searchField.setText("");
      // Uses requestFocus, whereas setInitialFocus uses requestFocusInWindow.
      searchField.requestFocus();
   }

   public JXPanel getComponent() {
      return fPanel;
   }

   public JTextField getTextComponent() {
      return searchField;
   }

   public void addKeyListener(final KeyAdapter keyAdapter) {
      searchField.addKeyListener(keyAdapter);
   }

   public void removeKeyListener(final KeyAdapter keyAdapter) {
      searchField.removeKeyListener(keyAdapter);
   }

   public String getText() {
      return searchField.getText();
   }

   public void addClearActionListener(final ActionListener actionListener) {
      clearBtn.addActionListener(actionListener);
   }

   public void removeClearActionListener(final ActionListener actionListener) {
      clearBtn.removeActionListener(actionListener);
   }

   public void setInitialFocus() {
      searchField.requestFocusInWindow();
   }

   public void clearData() {
      // Clears the field without a button click, so clear action listeners are not notified; it
      // also moves focus to the field.
      doClearBtnAction();
   }

}
