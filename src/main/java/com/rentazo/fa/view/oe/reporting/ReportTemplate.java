/*
 * Describes a report type: a validated name and non-negative id, attributes keyed by OE field id,
 * the field ids marked required, and a day limit. addAttribute keeps the attribute map and the
 * required-id list in step as attributes arrive.
 */
package com.rentazo.fa.view.oe.reporting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class ReportTemplate {
    Hashtable<Integer,ReportAttribute> attributes = new Hashtable<Integer,ReportAttribute>();
    private final String name;
    private final int id;
    /**
     * Stays 0 until setDayLimit is called.
     */
    private int dayLimit;
    List<Integer> requiredFieldIds = new ArrayList<Integer>();

    public ReportTemplate(String name, int id) {
        // The name must be non-null and non-empty; otherwise an IllegalArgumentException is
        // thrown.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException( "The report template name cannot null or empty");
        } else {
            this.name = name;
        }
        // Zero is accepted and any negative id throws.
        if (id >=0)
            this.id = id;
        else
            throw new IllegalArgumentException("The report is cannot be " + id);
    }

    public int getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }

    public void addAttribute(ReportAttribute attribute) {
        // A second attribute with the same field id replaces the first in the map, but a required
        // one appends that id to requiredFieldIds again.
        attributes.put( attribute.getOEFieldId(), attribute);
        if (attribute.isRequired()) {
            requiredFieldIds.add(attribute.getOEFieldId());
        }
    }

    public Collection<ReportAttribute> getAttributes() {
        return attributes.values();
    }

    public List<Integer> getRequiredFieldIds() {
        // Returns the live list, so changes by callers show up in this template.
        return requiredFieldIds;
    }

    public ReportAttribute getAttribute( int oeFid) {
        return attributes.get(oeFid);
    }
    
    /**
     * An unknown field id counts as not multiple.
     */
    public boolean isMultiple( int oeFid) {
        boolean isMultiple = false;
        ReportAttribute att = attributes.get( oeFid);
        if (att != null) {
            isMultiple = att.isMultiple();
        }
        return isMultiple;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }
    
    public int getDayLimit() {
        return dayLimit;
    }

    @Override
    public String toString() {
        return name;
    }

}
