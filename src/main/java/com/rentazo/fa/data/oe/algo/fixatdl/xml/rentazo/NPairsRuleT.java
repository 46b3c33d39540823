package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One named rule of a pairs strategy (see the rule names in {@link NPairsT}); the rule is an
 * expression kept as text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoPairsRule_t", namespace = "Rentazo")
public class NPairsRuleT implements Cloneable {
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute
    protected String rule;

    public NPairsRuleT() {
    }

    public NPairsRuleT(String name, String rule) {
        this.name = name;
        this.rule = rule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class is Cloneable
            return new NPairsRuleT(name, rule);
        }
    }

    @Override
    public String toString() {
        return name + "=" + rule;
    }
}
