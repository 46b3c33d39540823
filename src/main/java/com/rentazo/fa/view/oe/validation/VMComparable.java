/*
 * Builds an identity string for a validation message by joining title, message, type, option type
 * and source with dots, with null parts becoming empty. For title "Warn", message "Qty", type 2,
 * options 0 and no source, the key is "Warn.Qty.2.0.". Comparison is plain string order against
 * another key, so a result of 0 means identical keys.
 */
package com.rentazo.fa.view.oe.validation;

public class VMComparable implements Comparable<String> {
    String key = "";

    VMComparable(String title, Object message, int type, int options,
                 Object source) {
        key = createKey(title, message, type, options, source);
    }

    private String createString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    private String createKey(String title, Object message, int type,
                             int options, Object source) {
        StringBuffer sb = new StringBuffer(createString(title));
        sb.append(".").append(createString(message));
        sb.append(".").append(createString(type));
        sb.append(".").append(createString(options));
        sb.append(".").append(createString(source));
        return sb.toString();
    }

    public String getKey() {
        return key;
    }

    public int compareTo(String o) {
        return key.compareTo(o);
    }

}
