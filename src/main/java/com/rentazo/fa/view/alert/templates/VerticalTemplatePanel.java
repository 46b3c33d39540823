/*
 * Builds a titled, scrollable vertical list of alert templates for one AlertOnType, grouped under
 * bold category labels. Categories and templates come from the shared AlertTemplateCollection.
 * Each template becomes a JXHyperlink driven by a SymbolTemplateAction bound to the owning
 * AlertBasicEditDialog. Afterwards hasTemplates tells the caller whether any category was found.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.alert.AlertBasicEditDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXHyperlink;

public class VerticalTemplatePanel extends JPanel {

    /**
     * Categories found for the type during init, kept so that hasTemplates can check them later.
     */
    private List<String> templateCategories;

    public VerticalTemplatePanel(AlertOnType type, AlertBasicEditDialog parent) {
        super();
        init(type, parent);
    }

    private void init(AlertOnType type, AlertBasicEditDialog parent) {
        setLayout(new BorderLayout());
        setBorder(ViewUtil.getTitleBorder("Templates"));

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        Font font = LAFSettings.getDialogFont();
        // The header font has the dialog font's family and size, but in bold.
        Font headerFont = new Font(font.getName(), Font.BOLD, font.getSize());
        templateCategories = AlertTemplateCollection.instance().getCategoriesByAlertOnType(type.getId());
        for (String category : templateCategories) {
            JLabel label = new JLabel(category);
            label.setFont(headerFont);
            panel.add(label);
            // Templates are looked up per category for the same type, so each label is followed
            // directly by its own links.
            List<AlertTemplate> templates = AlertTemplateCollection.instance().getTemplatesByCategory(type, category);
            for (AlertTemplate template : templates) {
                SymbolTemplateAction action = new SymbolTemplateAction(parent, template);
                JXHyperlink link = new JXHyperlink(action);
                // Component name example: title "Price Cross Up" gives "link.price_cross_up"; only
                // spaces are replaced before lowercasing.
                link.setName("link." + template.getTitle().replace(" ", "_").toLowerCase());
                link.setToolTipText(template.getDescription());
                // manually do the hyperlink colors to make it look muted
                Color linkColor = link.getUnclickedColor();
                Color themeFG = LAFSettings.getTextFgColor();
                // Equal blend of the default link color and the theme text color; setting both
                // clicked and unclicked colors keeps visited links looking the same.
                Color newColor = LookAndFeelUtil.blendColor(linkColor, themeFG, .50, .50);
                link.setClickedColor(newColor);
                link.setUnclickedColor(newColor);
                panel.add(link);
            }
        }

        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, BorderLayout.CENTER);
    }

    public boolean hasTemplates() {
        // False when the collection returned null or an empty list; a category with no templates
        // still counts as having templates.
        return (templateCategories != null && templateCategories.size() > 0);
    }
}
