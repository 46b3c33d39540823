/*
 * Provides a settings panel for editing the column order and widths of several order-entry views,
 * with a button that restores factory settings. The constructor stores the view list and parent,
 * then calls initComponents. initComponents builds a ColumnFieldsViewRedo editor from the supplied
 * Properties and places it above the button row. It then positions the panel over its parent. The
 * saveDefaults methods hand the editor's current state back out, either to an OrderEntryDefaults
 * or as "<view>.order" and "<view>.widths" properties.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.position.properties.ColumnFieldsViewRedo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class ColumnFieldsParentViewGlassPanel extends SettingsPanel {

    protected Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);
    protected Font buttonFont = FontList.getDefaultFont();

    protected ColumnFieldsViewRedo columnDefaults;
    JButton factoryButton = new JButton();

    protected Container parent = null;
    protected Properties columnDefaultsProps;
    /**
     * Set in the constructor before initComponents runs, because initComponents passes it to the
     * ColumnFieldsViewRedo editor.
     */
    private OEFieldsView[] viewList = null;

    public ColumnFieldsParentViewGlassPanel(OEFieldsView[] viewList, Container p, Properties defaults) {
        super();
        this.viewList = viewList;
        this.parent = p;
        // Any exception from initComponents is printed and swallowed, so construction still
        // completes but may leave the panel partly built.
        try {
            initComponents(defaults);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initComponents(Properties defaults) throws Exception {
        columnDefaultsProps = defaults;

        factoryButton.setVisible(true);
        factoryButton.setText(OrderEntryStrings.resourceHandler.getString("menu.label.factory.defaults"));
        // The editor is created from the same Properties object that was just stored in
        // columnDefaultsProps.
        columnDefaults = new ColumnFieldsViewRedo(columnDefaultsProps, viewList, false);

        JPanel jpButtons = new JPanel();
        jpButtons.add(factoryButton);
        this.setLayout(new BorderLayout(0, 0));

        this.add(jpButtons, BorderLayout.SOUTH);

        this.add(columnDefaults, BorderLayout.CENTER);

        // Centering uses this panel's bounds as they stand at this point in construction.
        centerOnParent(parent);

        factoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                factoryButtonActionPerformed(e);
            }
        });

        // The dialog font is applied last, so it reaches every child component added above.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    protected void setSelectedView(String ViewName) {
        columnDefaults.setDisplayedCard(ViewName);
    }

    /**
     * Computes the top-left point that puts this panel's center on the parent's center. For
     * example, a parent at 100,100 sized 800x600 has its center at 500,400, so a 200x100 panel
     * goes to 400,350. If that point is off the parent's screen, the panel falls back to the
     * parent's own location.
     */
    protected void centerOnParent(Container parent) {
        Rectangle parentBounds = parent.getBounds();
        double parentCenterX = parentBounds.getCenterX();
        double parentCenterY = parentBounds.getCenterY();

        Rectangle bounds = this.getBounds();
        double centerX = bounds.getWidth() / 2;
        double centerY = bounds.getHeight() / 2;

        Point point = parent.getLocation();
        parentCenterX -= centerX;
        parentCenterY -= centerY;
        point.x = (int) parentCenterX;
        point.y = (int) parentCenterY;
        if (isInView(parent, point)) {
            setLocation(point.x, point.y);
        } else {
            setLocation(parent.getLocation());
        }
    }

    /**
     * Tests only the single point against the bounds of the parent's screen device, so the panel
     * can still extend past the screen edge.
     */
    protected boolean isInView(Container parent, Point point) {
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        return (bounds.contains(point));
    }

    /**
     * Returns the same object it was given, after the editor has written into it.
     */
    protected OrderEntryDefaults saveDefaults(OrderEntryDefaults defaults) {
        columnDefaults.saveDefaults(defaults);
        return defaults;
    }

    protected void close() {
        setVisible(false);
        dispose();
    }

    void thisWindowClosing(WindowEvent e) {
        close();
    }

    public void cancelButtonActionPerformed(ActionEvent e) {
        close();
    }

    public void factoryButtonActionPerformed(ActionEvent e) {
        columnDefaults.setFactoryDefaults();
    }

    /**
     * Builds keys from the view name. For example, "account.view.log" gives
     * "account.view.log.order" and "account.view.log.widths".
     */
    protected void saveDefaults(Properties defaults, String viewName) {
        defaults.setProperty(viewName + ".order", columnDefaults.getDefaultOrder(viewName));
        defaults.setProperty(viewName + ".widths", columnDefaults.getDefaultWidths(viewName));
    }

}
