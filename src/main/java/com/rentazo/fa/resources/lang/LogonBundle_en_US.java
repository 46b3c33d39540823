/*
 * Empty table, so every key falls back to LogonBundle's entries.
 */
package com.rentazo.fa.resources.lang;

public class LogonBundle_en_US extends LogonBundle
{
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {
    };

}
