/*
 * Abstract dialog that hosts a ColumnFieldsViewRedo editor for column order and width defaults,
 * with OK, Cancel and factory-defaults buttons along the bottom. The constructor builds the dialog
 * through initComponents. Any exception there is printed rather than thrown, so a failed build
 * still returns a dialog object. Subclasses decide what OK and the save-defaults action do, and
 * can use the two saveDefaults helpers to copy the editor's state out. Cancel only closes, and the
 * factory button resets the editor in place.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.position.properties.ColumnFieldsViewRedo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class ColumnFieldsParentView extends NDialog
{
    private static final long serialVersionUID = -7392684018801245518L;
    private static String TITLE_STRING = theStringBundle.getString("FID_SelectDispFld");
    protected Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);
    protected Font buttonFont = FontList.getDefaultFont();
    protected ColumnFieldsViewRedo columnDefaults;

    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton saveAsButton = new JButton();
    JButton factoryButton = new JButton();

    protected Properties columnDefaultsProps;

    /**
     * Passed unchanged to ColumnFieldsViewRedo in initComponents.
     */
    private OEFieldsView viewList[] = null;

    /**
     * Constructs a new view to edit the defaults values for the user
     */
    public ColumnFieldsParentView(OEFieldsView viewList[],
                                  Container parent,
                                  Properties defaults)
    {
        super(parent, TITLE_STRING, true);
        this.viewList = viewList;
        try
        {
            initComponents(defaults);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Initialize the GUI
     */
    public void initComponents(Properties defaults) throws Exception
    {
        // Stored before the editor is created, because columnDefaults is built from these
        // properties.
        this.columnDefaultsProps = defaults;

        okButton.setSize(new Dimension(80, 22));
        okButton.setVisible(true);
        okButton.setText(OrderEntryStrings.OK_STRING);
        okButton.setLocation(new Point(80, 220));
        okButton.setName("button.ok");

        saveAsButton.setSize(new Dimension(80, 22));
        saveAsButton.setVisible(true);
        saveAsButton.setText(OrderEntryStrings.resourceHandler.getString("menu.label.save.defaults"));
        saveAsButton.setLocation(new Point(20, 220));
        saveAsButton.setName("button.save.as");

        cancelButton.setSize(new Dimension(80, 22));
        cancelButton.setVisible(true);
        cancelButton.setText(OrderEntryStrings.resourceHandler.getString("label.button.cancel"));
        cancelButton.setLocation(new Point(185, 220));
        cancelButton.setName("button.cancel");

        factoryButton.setSize(new Dimension(80, 22));
        factoryButton.setVisible(true);
        factoryButton.setText(OrderEntryStrings.resourceHandler.getString("menu.label.factory.defaults"));
        factoryButton.setLocation(new Point(185, 220));
        factoryButton.setName("button.factory");

        // The editor is created from the stored properties and the view array given to the
        // constructor.
        columnDefaults = new ColumnFieldsViewRedo(columnDefaultsProps, viewList);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        // Only OK and Cancel go through createButtonPanel; the factory button is appended to the
        // resulting panel afterwards.
        JPanel jpButtons = createButtonPanel(buttonList);
        jpButtons.add(factoryButton);
        // pack() runs before the fixed 520 by 510 size, which then replaces the packed size.
        pack();
        setSize(new Dimension(520, 510));

        getContentPane().setLayout(new BorderLayout(0, 0));
        this.setTitle(TITLE_STRING);
        getContentPane().add(jpButtons, BorderLayout.SOUTH);
        getContentPane().add(columnDefaults, BorderLayout.CENTER);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Centres the dialog relative to parent.
        setLocationRelativeTo(parent);

        // Each button forwards to an overridable handler. The listeners are attached last, after
        // layout is complete.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });
        saveAsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                makeDefaultButtonActionPerformed(e);
            }
        });
        factoryButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                factoryButtonActionPerformed(e);
            }
        });
    }

    protected void setSelectedView(String ViewName)
    {
        columnDefaults.setDisplayedCard(ViewName);
    }

    /**
     * True when point lies within the bounds of the screen configuration showing parent. Those
     * bounds are read without a null check, so parent must already have a graphics configuration.
     */
    protected boolean isInView(Container parent, Point point)
    {
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        return bounds.contains(point);
    }

    /**
     * Writes the editor's state into the given object and returns that same object, so callers can
     * chain.
     */
    protected OrderEntryDefaults saveDefaults(OrderEntryDefaults defaults)
    {
        columnDefaults.saveDefaults(defaults);
        return defaults;
    }

    protected void close()
    {
        // Hides the dialog first, then releases its resources with dispose.
        setVisible(false);
        dispose();
    }

    void thisWindowClosing(WindowEvent e)
    {
        close();
    }

    public abstract void okButtonActionPerformed(ActionEvent e);

    public void cancelButtonActionPerformed(ActionEvent e)
    {
        close();
    }

    public abstract void makeDefaultButtonActionPerformed(ActionEvent e);

    /*
     * Save the default settings back to the given properties.
     *
     */
    protected void saveDefaults(Properties defaults, String key)
    {
        // Stores two properties per view key. For example, key "positions" yields
        // "positions.order" and "positions.widths", each set to the editor's value for that key
        // and replacing any value already there.
        defaults.setProperty(key + ".order", columnDefaults.getDefaultOrder(key));
        defaults.setProperty(key + ".widths", columnDefaults.getDefaultWidths(key));
    }

    public void factoryButtonActionPerformed(ActionEvent e)
    {
        // Resets the editor to factory settings. This handler itself writes nothing to the
        // properties.
        columnDefaults.setFactoryDefaults();
    }

}
