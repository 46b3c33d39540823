package net.infonode.docking.theme;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;

import net.infonode.gui.colorprovider.ColorProvider;
import net.infonode.gui.colorprovider.UIManagerColorProvider;
import net.infonode.tabbedpanel.internal.NSlopedTabLineBorder;
import net.infonode.tabbedpanel.titledtab.TitledTabProperties;

/**
 * The shaped gradient theme with the application's own tabs: every tab of a tab window is drawn
 * by an NSlopedTabLineBorder, in the look and feel's colours (the selected tab in the selected
 * background, the others with a light gradient over their background). Any positive slope also
 * rounds the tab corners; slopes of 0 and 0 give square tabs.
 */
public class NShapedGradientDockingTheme extends ShapedGradientDockingTheme {

  private static final int TAB_HEIGHT = 22;

  /** Share of the other colour blended into the panel background to get the gap colour. */
  private static final double GAP_BLEND = 0.12;

  /**
   * Rounded tabs, straight on the left and sloped on the right (the slopes NSlopedTabLineBorder
   * takes by default).
   */
  public NShapedGradientDockingTheme() {
    this(0f, 1f);
  }

  public NShapedGradientDockingTheme(float leftSlope, float rightSlope) {
    super(leftSlope, rightSlope);
    boolean rounded = leftSlope > 0 || rightSlope > 0;
    TitledTabProperties tabProperties = getRootWindowProperties().getTabWindowProperties().getTabProperties()
        .getTitledTabProperties();
    // A border without highlight colour paints a tab that is not selected.
    tabProperties.getNormalProperties().getComponentProperties()
        .setBorder(createTabBorder(null, leftSlope, rightSlope, rounded));
    tabProperties.getHighlightedProperties().getComponentProperties()
        .setBorder(createTabBorder(UIManagerColorProvider.TABBED_PANE_HIGHLIGHT, leftSlope, rightSlope, rounded));
    // These tabs do not lean into each other as the parent theme's do, so they sit side by side
    // rather than overlapping by the parent's spacing, which hid every tab but the first when the
    // tabs run down the left side.
    getRootWindowProperties().getTabWindowProperties().getTabbedPanelProperties().setTabSpacing(0);
  }

  public String getName() {
    return "N Shaped Gradient Theme";
  }

  /**
   * The colour of the gaps between and around the docked windows: the panel background moved a
   * little towards black on a light theme and towards white on a dark one, so the windows stand
   * out from the gaps.
   */
  public static Color adjustBackgroundColor() {
    Color background = LAFSettings.getPanelBgColor();
    Color towards = ColoredButtonUtil.getLuminence2(background) >= 128 ? Color.BLACK : Color.WHITE;
    return LookAndFeelUtil.blendColor(background, towards, 1.0 - GAP_BLEND, GAP_BLEND);
  }

  private static NSlopedTabLineBorder createTabBorder(ColorProvider highlightColor, float leftSlope, float rightSlope,
                                                      boolean rounded) {
    return new NSlopedTabLineBorder(UIManagerColorProvider.TABBED_PANE_DARK_SHADOW, highlightColor, false, leftSlope,
                                    rightSlope, TAB_HEIGHT, TAB_HEIGHT, rounded, rounded, rounded, rounded);
  }
}
