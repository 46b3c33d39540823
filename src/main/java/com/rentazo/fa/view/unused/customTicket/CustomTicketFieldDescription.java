/*
 * Describes one field of a custom ticket (name, label, position, width, component class, default
 * value, fixed flag, label style and background color) and turns it into and out of a Properties
 * object. addProperties writes every value under keys that begin with a caller-chosen prefix, and
 * load reads the same keys back, so the two must keep matching key names. clone reuses that pair:
 * it writes this object under the prefix "clone" and loads the result into a new instance. The
 * background color is held as the decimal text of a packed RGB integer and becomes a Color only
 * when it is read.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.Color;
import java.awt.Point;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A non-visual container for holding information about a CustomTicketField. Serves as a framework for storing
 * and loading fields from Properties.
 */
public class CustomTicketFieldDescription
{
    private String fieldName;
    private String label;
    private Point location;
    private int fieldWidth;
    private String fieldComponentClassName;
    private boolean isValueFixed = false;
    private String defaultValue;
    private CustomTicketField.LabelStyle labelStyle;
    /**
     * Stored as text so it can go straight into Properties; for example opaque red has getRGB() of
     * -65536, so it is kept as "-65536".
     */
    private String colorValue; // full RGB value of color, as an integer

    /**
     * Logs the full toString dump each time a description is saved or loaded.
     */
    Logger log = LoggerFactory.getLogger(CustomTicketFieldDescription.class);

    /**
     * Writes ten keys of the form prefix + ".name". A null default value or color is written as
     * the text "null", because Properties rejects null values. The other fields must already be
     * set, since each is written as it stands and location and labelStyle are dereferenced.
     */
    public void addProperties(Properties props,
                              String prefix)
    {
        log.debug("Saving " + prefix + "\r\n" + toString());
        props.setProperty(prefix + ".fieldName",
                          fieldName);
        props.setProperty(prefix + ".location.x",
                          String.valueOf(location.x));
        props.setProperty(prefix + ".location.y",
                          String.valueOf(location.y));
        props.setProperty(prefix + ".width",
                          String.valueOf(fieldWidth));
        props.setProperty(prefix + ".component",
                          fieldComponentClassName);
        props.setProperty(prefix + ".default",
                          (defaultValue == null ? "null" : defaultValue));
        props.setProperty(prefix + ".fixed",
                          String.valueOf(isValueFixed));
        props.setProperty(prefix + ".labelStyle",
                          labelStyle.toString());
        props.setProperty(prefix + ".colorValue",
                          (colorValue == null ? "null" : colorValue));
        props.setProperty(prefix + ".label",
                          label);
    }

    /**
     * Reverses addProperties for the same prefix. A new Point is made so that a Point handed out
     * earlier is not changed. Missing or non-numeric coordinates or width make parseInt throw
     * NumberFormatException. labelStyle must be the exact name of a LabelStyle constant for
     * valueOf to accept it.
     */
    public void load(Properties props,
                     String prefix)
    {
        location = new Point();
        fieldName = props.getProperty(prefix + ".fieldName");
        location.x = Integer.parseInt(props.getProperty(prefix + ".location.x"));
        location.y = Integer.parseInt(props.getProperty(prefix + ".location.y"));
        fieldWidth = Integer.parseInt(props.getProperty(prefix + ".width"));
        fieldComponentClassName = props.getProperty(prefix + ".component");
        defaultValue = props.getProperty(prefix + ".default");
        // Turns the "null" marker back into null, so a default value whose text is literally null
        // also comes back as null.
        if (defaultValue.equals("null"))
        { defaultValue = null; }
        isValueFixed = Boolean.parseBoolean(props.getProperty(prefix + ".fixed"));
        labelStyle = CustomTicketField.LabelStyle.valueOf(props.getProperty(prefix + ".labelStyle"));
        colorValue = props.getProperty(prefix + ".colorValue");
        // Unlike the default value, a missing color key is tolerated here and simply leaves the
        // color null.
        if (colorValue != null && colorValue.equals("null"))
        { colorValue = null; }
        label = props.getProperty(prefix + ".label");
        log.debug("Loaded: " + prefix + "\r\n" + toString());
    }

    /**
     * Multi-line dump used by the debug logging; it dereferences location, so it needs a location
     * to be set.
     */
    @Override
    public String toString()
    {
        return "Field name: " + fieldName + "\r\n     " + "label: " + label + "\r\n     " + "location-x: " + location.x + "\r\n     " + "location-y: " + location.y + "\r\n     " + "width: "
                + fieldWidth + "\r\n     " + "component: " + fieldComponentClassName + "\r\n     " + "default: " + defaultValue + "\r\n     " + "fixed: " + isValueFixed + "\r\n     " + "label style: "
                + labelStyle + "\r\n     " + "color: " + colorValue;
    }

    /**
     * Copies by round-tripping through a fresh Properties object, so the copy gets its own Point
     * and a value as text, exactly as load would rebuild it after addProperties.
     */
    @Override
    public Object clone()
    {
        CustomTicketFieldDescription fd = new CustomTicketFieldDescription();
        Properties props = new Properties();
        addProperties(props,
                      "clone");
        fd.load(props,
                "clone");
        return fd;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getFieldComponentClassName()
    {
        return fieldComponentClassName;
    }

    public void setFieldComponentClassName(String fieldComponentClassName)
    {
        this.fieldComponentClassName = fieldComponentClassName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public int getFieldWidth()
    {
        return fieldWidth;
    }

    public void setFieldWidth(int fieldWidth)
    {
        this.fieldWidth = fieldWidth;
    }

    public boolean isValueFixed()
    {
        return isValueFixed;
    }

    public void setValueFixed(boolean isValueFixed)
    {
        this.isValueFixed = isValueFixed;
    }

    /**
     * Returns the stored Point itself, so a caller that changes it changes this description too.
     */
    public Point getLocation()
    {
        return location;
    }

    public void setLocation(Point location)
    {
        this.location = location;
    }

    public CustomTicketField.LabelStyle getLabelStyle()
    {
        return labelStyle;
    }

    public void setLabelStyle(CustomTicketField.LabelStyle labelStyle)
    {
        this.labelStyle = labelStyle;
    }

    /**
     * Rebuilds the Color from the stored integer; "-65536" becomes new Color(-65536), which is
     * red. A null color value gives null.
     */
    public Color getBackgroundColor()
    {
        if (colorValue == null)
        { return null; }
        return new Color(Integer.parseInt(colorValue));
    }

    /**
     * Keeps getRGB() as text, which packs alpha, red, green and blue into one int.
     */
    public void setBackgroundColor(Color color)
    {
        if (color == null)
        {
            colorValue = null;
        }
        else
        {
            colorValue = String.valueOf(color.getRGB());
        }
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

}
