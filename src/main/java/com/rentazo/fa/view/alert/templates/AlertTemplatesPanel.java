/*
 * Lays out the given templates as a three-column MigLayout grid built from an AlertTemplateModel
 * tree. Column 0 holds first-level nodes, column 1 their child nodes, and column 2 the templates
 * under each, shown as hyperlinks with a delete icon layer. Each column 0 and 1 cell spans as many
 * rows as its node has leaves, so it lines up beside the rows it groups. At most five templates
 * are shown per column 1 node, and a node with more is wrapped in a MoreSelectionLayerUI layer.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateModel;
import com.rentazo.fa.view.alert.AlertMainView;

import java.awt.Component;
import java.awt.Window;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

public class AlertTemplatesPanel extends JPanel {
    private AlertMainView alertView;
    private AlertTemplateModel model = null;
    private final static int MAX_TEMPLATES_TO_DISPLAY = 5;
    private Window parent;

    public AlertTemplatesPanel(Window parent, AlertMainView alertView, Collection<AlertTemplate> templates) {
        model = new AlertTemplateModel();
        this.alertView = alertView;
        this.parent = parent;
        for (AlertTemplate template : templates) {
            model.addNode(template);
        }
        setLayout(new MigLayout("fill, gap 0, ins 0", "", ""));
        int row = 0;
        List<DefaultMutableTreeNode> columnOneNodes = model.getFirstChildNodes();
        for (DefaultMutableTreeNode columnOneNode : columnOneNodes) {
            int column2StartRow = row;
            // The AlertOnType is looked up by the first-level node's text and passed to every row
            // in this group. Only column 1 'more' layers use it.
            AlertOnType type = AlertOnTypeCollection.instance().getByTitle(columnOneNode.getUserObject().toString());
            // getLeafCount counts a childless node as one leaf, so the span is at least 1.
            // Example: a node whose two children hold 3 and 2 leaves takes rows 0 to 4, its
            // children start at rows 0 and 3, and the next first-level node starts at row 5.
            int rowSpan = columnOneNode.getLeafCount() > 0 ? columnOneNode.getLeafCount() : 1;
            addRow(columnOneNode, 0, row, 1, rowSpan, false, type);
            row += rowSpan;
            int column2Row = column2StartRow;
            List<DefaultMutableTreeNode> columnTwoNodes = model.getChildNodes(columnOneNode);
            for (DefaultMutableTreeNode columnTwoNode : columnTwoNodes) {
                int column3StartRow = column2Row;
                int col2rowSpan = columnTwoNode.getLeafCount() > 0 ? columnTwoNode.getLeafCount() : 1;
                List<DefaultMutableTreeNode> thirdLevelNodes = model.getChildNodes(columnTwoNode);
                // The span uses the full leaf count, so a node with 7 templates spans 7 rows and
                // gets the more layer, while only 5 template links are drawn beside it.
                addRow(columnTwoNode, 1, column2Row, 1, col2rowSpan, thirdLevelNodes.size() > MAX_TEMPLATES_TO_DISPLAY, type);
                column2Row += col2rowSpan;
                int column3Row = column3StartRow;
                int count = 0;
                for (DefaultMutableTreeNode thirdLevelNode : thirdLevelNodes) {
                    if (count++ < MAX_TEMPLATES_TO_DISPLAY) {
                        addRow(thirdLevelNode, 2, column3Row, 1, 1, false, type);
                        column3Row++;
                    }
                }
            }
        }
    }

    /**
     * Adds a new row to the panel.
     *
     * @param node     The node containing the user object for this row.
     * @param col      The column
     * @param row      The row to add.
     * @param colSpan  The col span to use.
     * @param rowSpan  The row span to use
     * @param showMore True if we should show the 'more' link for this row.
     * @param type     Used if we are showing more templates.
     */
    public void addRow(DefaultMutableTreeNode node, int col, int row, int colSpan, int rowSpan, boolean showMore, AlertOnType type) {
        Component item;
        // A missing node or user object still fills its cell, with an "err" label, so the spans
        // around it stay aligned.
        if (node != null && node.getUserObject() != null) {
            if (col == 2) {
                // Column 2 requires the node's user object to be an AlertTemplate; anything else
                // fails this cast.
                AlertTemplate alertTemplate = (AlertTemplate) node.getUserObject();
                TemplateAction action = new TemplateAction(parent, alertView, alertTemplate);
                // The flags request a top edge only on row 0 and a right edge only in column 2,
                // with bottom and left edges always. HyperlinkLabel draws each flagged edge, so
                // neighbouring cells share single grid lines.
                HyperlinkLabel label = new HyperlinkLabel(action, row == 0, true, true, col == 2);
                label.setName("link." + alertTemplate.getTitle());
                // The layer uses this panel as the parent of its confirmation dialog and needs the
                // template id to send the delete.
                DeleteIconLayerUI layerUI = new DeleteIconLayerUI(this, alertTemplate.getId());
                JLayer<JComponent> deleteLayer = new JLayer<JComponent>(label, layerUI);
                item = deleteLayer;
            } else if (col == 1) {
                TemplateLabel label = new TemplateLabel(node.getUserObject().toString(), row == 0, true, true, col == 2);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                if (showMore) {
                    MoreSelectionLayerUI layerUI = new MoreSelectionLayerUI(alertView, type, node.getUserObject().toString());
                    JLayer<JComponent> moreLayer = new JLayer<JComponent>(label, layerUI);
                    item = moreLayer;
                } else {
                    item = label;
                }
            } else {
                TemplateLabel label = new TemplateLabel(node.getUserObject().toString(), row == 0, true, true, col == 2);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                item = label;
            }
            // The constraint gives column, row, column span and row span. For example, "cell 1 3 1
            // 2, grow" places a column 1 node at row 3 spanning 2 rows.
            add(item, "cell " + col + " " + row + " " + colSpan + " " + rowSpan + ", grow");
        } else {
            JLabel label = new JLabel("err");
            add(label, "cell " + col + " " + row + " " + colSpan + " " + rowSpan + ", grow");
        }
    }
}
