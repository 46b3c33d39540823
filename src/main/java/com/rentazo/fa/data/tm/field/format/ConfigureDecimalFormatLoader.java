package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.tm.format.ConfigureDecimalFormat;

import java.text.Format;

/**
 * Loads a {@link ConfigureDecimalFormat}, whose decimals follow the order entry setting that
 * hides them.
 */
public class ConfigureDecimalFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        return new ConfigureDecimalFormat();
    }
}
