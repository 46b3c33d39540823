package com.rentazo.fa.view.unused.customTicket;

import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains everything needed to reconstruct a Custom Ticket: fields, font, label style, background color, etc...
 */
public class CustomTicket implements Cloneable {
  public static final String ASSET_TYPE_STOCKS = "Stocks";
  public static final String ASSET_TYPE_OPTIONS = "Options";
  /**
   * The order here is the order the Asset Type combo box lists the choices.
   */
  public static final String[] assetTypes = new String[]{ASSET_TYPE_STOCKS, ASSET_TYPE_OPTIONS};

  private String name;
  private String fontName;
  private int fontSize;
  private CustomTicketField.LabelStyle labelStyle;
  private String colorValue;
  private ArrayList<CustomTicketFieldDescription> fields = new ArrayList<CustomTicketFieldDescription>();
  static Logger log = LoggerFactory.getLogger("CustomTicket");

  public CustomTicket() {
    log.debug("ticket created");
  }

  /**
   * Add the contents of this instance to the parameter Properties object.
   *
   * @param branch     Branch prefix, such as 'ticket'
   * @param properties Destination of all properties
   */
  public void save(String branch, Properties properties) {
    // A null name, font name or label style throws inside this block. The catch below logs it and
    // passes the failure on to the caller.
    try {
      properties.setProperty(branch + ".name", name);
      properties.setProperty(branch + ".fontName", fontName);
      properties.setProperty(branch + ".fontSize", String.valueOf(fontSize));
      // toString() must give back the constant name, because load() reads it with
      // LabelStyle.valueOf.
      properties.setProperty(branch + ".labelStyle", labelStyle.toString());
      // A missing color is stored as "null" so that load() can restore it
      properties.setProperty(branch + ".colorValue", String.valueOf(colorValue));
      // Field numbering starts at 1 and has no gaps, because load() stops at the first index with
      // no fieldName key.
      int count = 1;
      for (CustomTicketFieldDescription f : fields) {
        f.addProperties(properties, branch + ".field." + count);
        count++;
      }
    } catch (Exception e) {
      log.error("Error saving tickets: " + e.toString());
      throw new IllegalStateException("Error saving tickets", e);
    }
  }

  /**
   * Load the contents of this instance from the parameter Properties object.
   *
   * @param properties Source store of all properties
   * @param branch     Branch prefix, such as 'ticket'
   */
  public void load(Properties properties, String branch) {
    name = properties.getProperty(branch + ".name");
    fontName = properties.getProperty(branch + ".fontName");
    // A missing or non-numeric fontSize, or an unknown labelStyle name, throws here. Nothing in
    // load() catches it.
    fontSize = Integer.parseInt(properties.getProperty(branch + ".fontSize"));
    labelStyle = CustomTicketField.LabelStyle.valueOf(properties.getProperty(branch + ".labelStyle"));
    colorValue = properties.getProperty(branch + ".colorValue");
    // This turns the literal "null" written by save() back into no color.
    if (colorValue != null && colorValue.equals("null")) {
      colorValue = null;
    }
    // Load all fields
    for (int count = 1; properties.getProperty(branch + ".field." + count + ".fieldName") != null; count++) {
      CustomTicketFieldDescription fd = new CustomTicketFieldDescription();
      fd.load(properties, branch + ".field." + count);
      fields.add(fd);
    }
  }

  /**
   * Returns the ticket name.
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Duplicate this object
   */
  @Override
  public CustomTicket clone() {
    // The copy goes through a Properties round trip, so it gets its own field description objects
    // built from what addProperties writes. It ends up with "Copy of " before the name.
    CustomTicket t = new CustomTicket();
    Properties p = new Properties();
    save("clone", p);
    t.load(p, "clone");
    t.name = "Copy of " + name;
    return t;
  }

  // public getters and setters
  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public ArrayList<CustomTicketFieldDescription> getFieldDescriptions() {
    // This returns the live list, so callers that add to it change this ticket.
    // CustomTicketBuilder.save() relies on that.
    return fields;
  }

  public void setFieldDescriptions(final ArrayList<CustomTicketFieldDescription> fieldDescriptions) {
    this.fields = fieldDescriptions;
  }

  public String getColorValue() {
    return colorValue;
  }

  public void setColorValue(final String colorValue) {
    this.colorValue = colorValue;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public CustomTicketField.LabelStyle getLabelStyle() {
    return labelStyle;
  }

  public void setLabelStyle(CustomTicketField.LabelStyle labelStyle) {
    this.labelStyle = labelStyle;
  }
}
