/*
 * Pairs a colour key with a mutable colour and moves that colour to and from a template layout.
 * The entry is stored under the key's layout id joined with a caller-supplied prefix. Loading
 * parses the stored string with Color.decode and keeps the current colour when nothing is stored.
 * Saving writes the colour's packed ARGB value as a decimal integer.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.awt.Color;

public class DViewColor {

  public static final String BG_COLOR_LID = "BGColorLID";
  public static final String ALT_COLOR_LID = "AltColorLID";
  public static final String FG_COLOR_LID = "FGColorLID";
  public static final String OE_COLOR_LID = "OEColorLID";
  public static final String PL_FG_POS_COLOR_LID = "pl.fg.pos.color.lid";
  public static final String PL_FG_NEG_COLOR_LID = "pl.fg.neg.color.lid";
  public static final String PL_BG_POS_COLOR_LID = "pl.bg.pos.color.lid";
  public static final String PL_BG_NEG_COLOR_LID = "pl.bg.neg.color.lid";
  private final ColorKey colorKey;
  private Color color;

  public DViewColor(final ColorKey colorKey,
      final Color color) {
    this.colorKey = colorKey;
    this.color = color;
  }

  public void setColor(final Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  public ColorKey getColorKey() {
    return colorKey;
  }

  public void loadTemplate(final BasketType basketType, final String keyPrefix,
      final TemplateLayout templateLayout) {
    final Color layoutColor = colorKey.loadTemplateColor(basketType, keyPrefix, templateLayout);
    // A null result means no entry was stored for this key, so the existing colour is kept.
    if (layoutColor != null) {
      setColor(layoutColor);
    }
  }

  public void saveTemplate(final String keyPrefix, final TemplateBuilder templateLayout) {
    colorKey.saveTemplateColor(keyPrefix, templateLayout, getColor());
  }

  public enum ColorKey {
    BG_KEY(BG_COLOR_LID),
    ALT_KEY(ALT_COLOR_LID),
    FG_KEY(FG_COLOR_LID),
    OE_KEY(OE_COLOR_LID),
    PL_FG_POS_KEY(PL_FG_POS_COLOR_LID),
    PL_FG_NEG_KEY(PL_FG_NEG_COLOR_LID),
    PL_BG_POS_KEY(PL_BG_POS_COLOR_LID),
    PL_BG_NEG_KEY(PL_BG_NEG_COLOR_LID);

    private String layoutId;

    ColorKey(final String layoutId) {
      this.layoutId = layoutId;
    }

    public Color loadTemplateColor( final BasketType basketType, final String keyPrefix,
        final TemplateLayout templateLayout) {
      Color color = null;
      final String colorString = templateLayout
          .getString(basketType, TMLayout.LID_JOINER.join(keyPrefix, layoutId));
      if (colorString != null) {
        // Accepts what saveTemplateColor writes: opaque red is stored as "-65536", which decodes
        // back to red. The alpha byte is not kept, so the result is opaque. A malformed string
        // throws NumberFormatException.
        color = Color.decode(colorString);
      }
      return color;
    }

    public void saveTemplateColor(
        final String keyPrefix, final TemplateBuilder templateLayout, final Color color) {
      // color must be non-null. getRGB includes the alpha byte, so opaque colours are written as
      // negative numbers.
      templateLayout
          .putString(TMLayout.LID_JOINER.join(keyPrefix, layoutId), Integer.toString(color.getRGB()));
    }

    public String getLayoutId() {
      return layoutId;
    }
  }
}
