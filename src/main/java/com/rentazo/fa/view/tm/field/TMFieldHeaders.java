/*
 * Builds the HTML column title for a change field. The title has a colored plus or minus sign, the
 * amount with an optional tick multiplier, a price or size superscript, and the alias title
 * carried in an HTML comment. Text comes from the trade manager language bundle, and the sign
 * color is the buy or sell trade button color. Each call also writes a plain-text form and the
 * HTML form back onto the field, so callers rely on it for that side effect as well as its return
 * value.
 */
package com.rentazo.fa.view.tm.field;

import com.google.common.base.Joiner;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.tm.table.resource.TMRenderersBundle;
import com.rentazo.fa.view.util.HTMLGenerator;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

public class TMFieldHeaders {

    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Prefix of the HTML comment that carries the column's alias title inside the generated
     * header.
     */
    public static final String NAME_KEY = "name.header=";

    public static String getChangeHeaderName(ChangeTMField chgfid, String headerName) {
        String header = headerName;
        String plusMinus = "";
        String amount = "";
        String tick = "";
        String superscript = "";
        Color signColor = null;

        LAFOrderColors lafoc = LAFSettings.getOrderColors();

        //   get parameters;
        ChangeTMField.IncType incDec = chgfid.getIncType();

        // Any increment type other than Inc is treated as a decrease and gets the minus sign with
        // the sell button color.
        if (incDec == ChangeTMField.IncType.Inc) {
            plusMinus = TM_STRINGS.getString("tm.change.field.plus");
            signColor = lafoc.getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.BUY);
        } else {
            plusMinus = TM_STRINGS.getString("tm.change.field.minus");
            signColor = lafoc.getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.SELL);
        }

        //  get type and unit settings
        ChangeTMField.Type type = chgfid.getChangeType();
        ChangeTMField.Unit unit = chgfid.getUnitType();

        if (type == ChangeTMField.Type.Price) {
            // set price superscript and the tick/price amount
            superscript = TM_STRINGS.getString("tm.change.field.price.subscript");
            // A Static price change shows the price itself. Other price units show a tick count
            // followed by the tick multiplier string.
            if (unit == ChangeTMField.Unit.Static) {
                UniversalNumberFormat unf = new UniversalNumberFormat();
                amount = unf.format(Double.valueOf(chgfid.getPrice()));
            } else {
                // get and format tick value
                DecimalFormat df = new DecimalFormat();
                df.setGroupingUsed(false);
                df.setParseIntegerOnly(true);
                amount = df.format(chgfid.getTicks());
                tick = TM_STRINGS.getString("tm.change.field.tick.multiplier");
            }
        } else {
            // set size superscript and the lots/size amount
            superscript = TM_STRINGS.getString("tm.change.field.size.subscript");
            // Size changes always show the size, and only the Lot unit appends the tick
            // multiplier.
            DecimalFormat df = new DecimalFormat();
            df.setGroupingUsed(false);
            df.setParseIntegerOnly(true);
            amount = df.format(chgfid.getSize());
            if (unit == ChangeTMField.Unit.Lot) {
                tick = TM_STRINGS.getString("tm.change.field.tick.multiplier");
            }
        }

        //  get the font
        Font font = TMRenderersBundle.CURRENT_FONT;
        // turn null into a val so we don't have to keep checking for it
        Integer fontSize = (font == null? -1 : font.getSize());

        //  if font < 16 fall back to a <font> tag size
        if (fontSize < 16 ){
            // A missing font becomes -1, and anything below 16 becomes HTML font size 4. For
            // example, a 12 point font gives size 4 and the sign is written with that size. An 18
            // point font keeps 18, so the sign is written with color only.
            fontSize = 4;
        }

        HTMLGenerator generator = HTMLGenerator.build().nonWrapping();
        if (fontSize == 4) {
            generator.addText(signColor,fontSize.toString(),plusMinus);
        } else {
            generator.addText(signColor,plusMinus);
        }
        // Joiner with an empty separator glues the amount and tick text, for example "5" and the
        // multiplier string with nothing between them.
        generator.addText(Joiner.on("").join(amount,tick));

        generator.addSuperscript(superscript);

        //  append the column name as a comment
        generator.addComment(NAME_KEY + headerName);

        header = generator.toString();

        //  the basic header string just offers the plus/minus price/size amount tick info as raw text
        chgfid.setBasicHeaderString(plusMinus + amount + tick + superscript);
        // Both strings are overwritten on the field on every call, so the field always holds the
        // latest rendering.
        chgfid.setFullHeaderString(header);
        return header;

    }

    private TMFieldHeaders() {
    }

}
