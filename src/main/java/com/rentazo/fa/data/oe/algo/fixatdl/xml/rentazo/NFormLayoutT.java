package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An explicit grid for a strategy panel, in JGoodies FormLayout terms: columnSpecs and rowSpecs
 * are FormLayout encoded specs (e.g. "pref, 4dlu, fill:pref:grow"), columnGroups lists groups of
 * 1-based column numbers that get equal widths ("1,5;3,7" or "{1,5},{3,7}"), and each CellSpec
 * places the control named by controlRef at a CellConstraints encoded cell (e.g. "3,1" or
 * "1,3,3,1").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoFormLayout_t", namespace = "Rentazo", propOrder = {"cellSpecs"})
public class NFormLayoutT implements Cloneable {

    @XmlElement(name = "CellSpec", namespace = "Rentazo")
    protected List<CellSpec> cellSpecs = new ArrayList<CellSpec>();
    @XmlAttribute(required = true)
    protected String columnSpecs;
    @XmlAttribute(required = true)
    protected String rowSpecs;
    @XmlAttribute
    protected String columnGroups;

    /**
     * The place of one control in the grid.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "RentazoCellSpec_t", namespace = "Rentazo")
    public static class CellSpec implements Cloneable {
        @XmlAttribute(required = true)
        protected String controlRef;
        @XmlAttribute
        protected String cell;

        public CellSpec() {
        }

        public CellSpec(String controlRef, String cell) {
            this.controlRef = controlRef;
            this.cell = cell;
        }

        public String getControlRef() {
            return controlRef;
        }

        public void setControlRef(String controlRef) {
            this.controlRef = controlRef;
        }

        /**
         * The encoded cell constraints, or null when the next free default cell is meant.
         */
        public String getCell() {
            return cell;
        }

        public void setCell(String cell) {
            this.cell = cell;
        }

        @Override
        public Object clone() {
            return new CellSpec(controlRef, cell);
        }
    }

    public String getColumnSpecs() {
        return columnSpecs;
    }

    public void setColumnSpecs(String columnSpecs) {
        this.columnSpecs = columnSpecs;
    }

    public String getRowSpecs() {
        return rowSpecs;
    }

    public void setRowSpecs(String rowSpecs) {
        this.rowSpecs = rowSpecs;
    }

    public String getColumnGroupsString() {
        return columnGroups;
    }

    public void setColumnGroupsString(String columnGroups) {
        this.columnGroups = columnGroups;
    }

    /**
     * The column groups as FormLayout.setColumnGroups takes them; an empty array when none are
     * given. Groups are separated by ';' (or written in braces), numbers by ',' or blanks.
     *
     * @throws NumberFormatException if a column number is not an integer
     */
    public int[][] getColumnGroups() {
        if (columnGroups == null || columnGroups.trim().length() == 0) {
            return new int[0][];
        }
        String text = columnGroups.trim();
        List<String> groupTexts = new ArrayList<String>();
        if (text.indexOf('{') >= 0) {
            int start = text.indexOf('{');
            while (start >= 0) {
                int end = text.indexOf('}', start);
                if (end < 0) {
                    end = text.length();
                }
                groupTexts.add(text.substring(start + 1, end));
                start = text.indexOf('{', end);
            }
        } else {
            for (String group : text.split(";")) {
                groupTexts.add(group);
            }
        }
        List<int[]> groups = new ArrayList<int[]>();
        for (String groupText : groupTexts) {
            String[] parts = groupText.trim().split("[,\\s]+");
            List<Integer> columns = new ArrayList<Integer>();
            for (String part : parts) {
                if (part.length() > 0) {
                    columns.add(Integer.valueOf(part.trim()));
                }
            }
            if (!columns.isEmpty()) {
                int[] group = new int[columns.size()];
                for (int i = 0; i < group.length; i++) {
                    group[i] = columns.get(i);
                }
                groups.add(group);
            }
        }
        return groups.toArray(new int[groups.size()][]);
    }

    /**
     * The cell placements in document order. The live list is returned.
     */
    public List<CellSpec> getCellSpecs() {
        if (cellSpecs == null) {
            cellSpecs = new ArrayList<CellSpec>();
        }
        return cellSpecs;
    }

    @Override
    public Object clone() {
        NFormLayoutT copy = null;
        try {
            copy = (NFormLayoutT) super.clone();
            copy.cellSpecs = new ArrayList<CellSpec>();
            if (cellSpecs != null) {
                for (CellSpec spec : cellSpecs) {
                    copy.cellSpecs.add((CellSpec) spec.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
