/*
 * Reads and writes chart styling in JSON through Jackson: colors as web color strings and fonts as
 * an object holding family, size and style fields. Each load method falls back to a
 * caller-supplied value when the entry is absent.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ChartFXUtil {
    /**
     * Returns defaultValue when the id is absent or its text is empty; text that Color.web cannot
     * parse makes it throw IllegalArgumentException.
     */
    public static Color loadColorFromJSON(JsonNode jsonNode, String id, Color defaultValue){
        Color color = defaultValue;

        JsonNode json = jsonNode.get(id);

        if(json != null){
            String colorStr = json.asText();

            if(colorStr != null && !colorStr.isEmpty()){
                color = Color.web(colorStr);
            } else {
                StringOut.println("null or empty color string for layout id " + id);
            }
         }

        return color;
    }

    // save a java.fx font to json node specified name
    public static void saveFontToJsonNode(JsonGenerator g, String name, Font font){
        // A null font writes nothing, not even the field name, so a later load keeps its default.
        if (font != null){
            try{
                g.writeFieldName(name);
                g.writeStartObject();
                g.writeStringField("font.family", font.getFamily());
                g.writeNumberField("font.size", font.getSize());
                g.writeStringField("font.style", font.getStyle());
                g.writeEndObject();

            } catch (IOException e){
                // The IOException is rethrown unchecked, so callers need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
    }

    public static Font loadFontFromJsonNode(JsonNode jsonNode, String name, Font font){
        // A null font is returned unchanged whatever the JSON holds. Any sub-field missing from
        // the JSON keeps the value taken from the given font.
        if(font != null){

            String family = font.getFamily();
            double size = font.getSize();
            String style = font.getStyle();

            JsonNode fontNode = jsonNode.get(name);
            if(fontNode != null){

                JsonNode fontFamilyNode = fontNode.get("font.family");
                if(fontFamilyNode != null){
                    family = fontFamilyNode.asText();
                }

                JsonNode fontSizeNode = fontNode.get("font.size");
                if(fontSizeNode != null){
                    size = fontSizeNode.asDouble();
                }

                JsonNode fontStyleNode = fontNode.get("font.style");
                if(fontStyleNode != null){
                    style = fontStyleNode.asText();
                }

                // The style string is looked up as a FontWeight name and falls back to NORMAL when
                // nothing matches. Only the weight is rebuilt, so posture is not carried into the
                // new font.
                FontWeight fontWeight = FontWeight.findByName(style);
                if(fontWeight == null){
                    fontWeight = FontWeight.NORMAL;
                }
                font = Font.font(family, fontWeight, size);
            }
        }

        return font;
    }
}
