/*
 * Opens a color chooser for either the launch bar background or foreground and broadcasts each
 * pick as a LaunchToolBarColorChangeEvent, so the bar previews colors live. The ColorLayer passed
 * in picks which current color seeds the chooser and which dialog title is shown. OK closes the
 * dialog keeping the last posted color, while Cancel posts the starting color again to undo the
 * preview.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.event.launchbar.LaunchToolBarColorChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorActionListener implements ActionListener {

  /**
   * Each constant supplies the launch bar getter and dialog title for its layer, and is also
   * carried in the posted events to say which layer changed.
   */
  public enum ColorLayer {
    BACKGROUND {
      @Override
      Color getColor(final LaunchBar launchBar) {
        return launchBar.getBackgroundColor();
      }

      @Override
      String getDialogTitle() {
        return BACKGROUND_COLOR_DIALOG_TITLE;
      }
    },
    FOREGROUND {
      @Override
      Color getColor(final LaunchBar launchBar) {
        return launchBar.getForegroundColor();
      }

      @Override
      String getDialogTitle() {
        return FOREGROUND_COLOR_DIALOG_TITLE;
      }
    };

    abstract Color getColor(LaunchBar launchBar);

    abstract String getDialogTitle();
  }

  private static final String BACKGROUND_COLOR_DIALOG_TITLE = "Select Background Color";

  private static final String FOREGROUND_COLOR_DIALOG_TITLE = "Select Foreground Color";

  private final LaunchBar parent;

  private final ColorLayer layer;

  public ColorActionListener(final LaunchBar parent, final ColorLayer layer) {
    this.parent = parent;
    this.layer = layer;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Each action builds and shows a new dialog; nothing stops several from being open at once.
    new ColorChooserFrame(this.parent, this.layer.getDialogTitle());
  }

  private class ColorChooserFrame extends NDialog implements ChangeListener {

    private static final long serialVersionUID = -4210106011025464510L;

    private final Color initialColor;

    private final JColorChooser jcc;

    public ColorChooserFrame(final LaunchBar parent, final String title) {
      super(parent.getFrame(), title, false);
      // The starting color is captured before the chooser exists so Cancel can restore it later.
      this.initialColor = ColorActionListener.this.layer.getColor(parent);
      this.jcc = new JColorChooser(this.initialColor);
      init();
      pack();
      setDefaultLocation(parent.getJFrame());
      setVisible(true);
    }

    void init() {
      this.jcc.getSelectionModel().addChangeListener(this);
      // An empty panel as preview leaves no preview area in the chooser.
      this.jcc.setPreviewPanel(new JPanel());
      this.jcc.getPreviewPanel().setBorder(new EmptyBorder(0, 0, 0, 0));
      // Closing the window just disposes it without reposting the starting color, so it keeps the
      // previewed color as OK does.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      getContentPane().add(this.jcc, BorderLayout.CENTER);
      JPanel p = createOkCancelButtonPanel(new OKButtonActionListener(), new CancelButtonActionListener());
      getContentPane().add(p, BorderLayout.SOUTH);
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
      // Fires on every selection change, not only on OK, which is what gives the live preview.
      EventRegistry.postEvent("LaunchToolBarColorChangeEvent",
          new LaunchToolBarColorChangeEvent(this, this.jcc.getColor(), ColorActionListener.this.layer));
    }

    private class OKButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(final ActionEvent e) {
        ColorChooserFrame.this.dispose();
      }
    }

    private class CancelButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(final ActionEvent e) {
        EventRegistry.postEvent("LaunchToolBarColorChangeEvent", new LaunchToolBarColorChangeEvent(this,
            ColorChooserFrame.this.initialColor, ColorActionListener.this.layer));
        ColorChooserFrame.this.dispose();
      }
    }
  }

}
