/*
 * Shows a small window where the user enters a total size and a reserve amount, sees their
 * difference as a whole-number remainder, and toggles whether the reserve is applied. The
 * constructor only records the defaults key. init must be called afterwards: it reads the size
 * increment for that key, places every component at fixed coordinates, wires the listeners and
 * centres the window. Document listeners on both editors recompute the remainder on every edit.
 * The apply button keeps a selected state that each click flips, and applyReserve restyles the
 * button to match that state. Outside code reads the values through the getters and can add its
 * own listeners to the size editor and the apply button.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@Deprecated
public class OEReserveView extends MainFrame {
    /**
     * Total size entry; the reserve is subtracted from its value to give the remainder.
     */
    SizeIncrementEditor size = new SizeIncrementEditor();
    SizeIncrementEditor reserve = new SizeIncrementEditor();
    /**
     * Display-only result, disabled in init and written only by computeRemainder.
     */
    NumberField remainder = new NumberField();

    JLabel jlSize = new JLabel();
    JLabel jlReserve = new JLabel();
    JLabel jlRemainder = new JLabel();
    JButton jtbApply = new JButton();
    JButton jbClose = new JButton();

    /**
     * Shared font for every component, derived from the default font at the size
     * ScaleUtil.deriveSize gives for 10.
     */
    protected Font oeFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

    String applyStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.button.apply.text");
    String closeStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.button.close.text");
    String activeStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.button.active.text");
    String reserveStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.label.reserve");
    String sizeStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.label.size");
    String remainderStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.label.remainder");
    String reserveTitleStr = OrderEntryStrings.resourceHandler.getString("order.entry.reserve.dialog.title");

    /**
     * Key passed to the defaults lookup in init to pick which settings set supplies the size
     * increment.
     */
    Object defaultSetKey = null;


    /**
     * Builds no components, so init must be called before the window is shown or it stays empty.
     */
    public OEReserveView(Object inDefaultSetKey) {
        defaultSetKey = inDefaultSetKey;
    }

    /**
     * Uses the current bounds, so it only centres correctly after the window has its size; e.g. a
     * 1920x1080 screen and a 172x130 window give x = (1920-172)/2 = 874 and y = (1080-130)/2 =
     * 475.
     */
    public void centerOnScreen() {
        Dimension screenSize = ILFrame.getScreenSize();
        Rectangle rect = getBounds();
        setBounds((screenSize.width - rect.width) / 2, (screenSize.height - rect.height) / 2, rect.width, rect.height);
    }

    public void init() {
        // get reserve and size increment
        OrderEntryDefaults defaults = null;

        defaults = OESettingsData.getDefaults();
        double sizeInc;

        // 1.0 is passed as the fallback value; the result becomes the step for both the size and
        // reserve editors.
        sizeInc = defaults.getDoubleProperty(defaultSetKey, "oe.key.size", 1.0);

        jbClose.setFont(oeFont);
        jbClose.setSize(new java.awt.Dimension(75, 22));
        jbClose.setLocation(new java.awt.Point(85, 70));
        jbClose.setText(closeStr);

        jlSize.setFont(oeFont);
        jlSize.setSize(new java.awt.Dimension(70, 20));
        jlSize.setLocation(new java.awt.Point(5, 5));
        jlSize.setText(sizeStr);

        size.setFont(oeFont);
        size.setSize(new Dimension(75, 20));
        size.setLocation(new Point(85, 5));
        // The size and reserve editors each get a listener of the same class, so an edit in either
        // one refreshes the remainder.
        size.addDocumentListener(new sizeDocListener());
        size.setIncrement(sizeInc);
        // Sets a floor of 0.0 on the size editor; the reserve editor gets the same floor below.
        size.setMinimum(0.0);

        jlReserve.setFont(oeFont);
        jlReserve.setSize(new java.awt.Dimension(70, 20));
        jlReserve.setLocation(new java.awt.Point(5, 25));
        jlReserve.setText(reserveStr);

        reserve.setFont(oeFont);
        reserve.setSize(new java.awt.Dimension(75, 20));
        reserve.setLocation(new java.awt.Point(85, 25));
        reserve.addDocumentListener(new sizeDocListener());
        reserve.setIncrement(sizeInc);
        reserve.setMinimum(0.0);

        jlRemainder.setFont(oeFont);
        jlRemainder.setSize(new java.awt.Dimension(70, 20));
        jlRemainder.setLocation(new java.awt.Point(5, 45));
        jlRemainder.setText(remainderStr);

        remainder.setFont(oeFont);
        remainder.setSize(new java.awt.Dimension(75, 20));
        remainder.setLocation(new java.awt.Point(85, 45));
        remainder.setEnabled(false);

        jtbApply.setFont(oeFont);
        jtbApply.setSize(new java.awt.Dimension(75, 22));
        jtbApply.setLocation(new java.awt.Point(5, 70));
        jtbApply.setText(applyStr);
        // A plain JButton model does not flip its selected state on click; this toggle model does,
        // and isApplyReserve reads that state.
        jtbApply.setModel(new JToggleButton.ToggleButtonModel());

        this.setSize(new java.awt.Dimension(172, 130));
        // With no layout manager, the setSize and setLocation calls above decide placement; the
        // widest column ends at 85 + 75 = 160 px, inside the 172 px window.
        this.getContentPane().setLayout(null);
        this.setTitle(reserveTitleStr);
        this.getContentPane().add(jbClose);
        this.getContentPane().add(jlSize);
        this.getContentPane().add(size);
        this.getContentPane().add(jlReserve);
        this.getContentPane().add(reserve);
        this.getContentPane().add(jlRemainder);
        this.getContentPane().add(remainder);
        this.getContentPane().add(jtbApply);

        // Closing the window only hides it, whereas the Close button disposes it.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        jbClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeButtonActionPerformed(e);
            }
        });

        // The toggle model flips the selection before action listeners run, so this handler
        // already sees the new state when it restyles the button.
        jtbApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                applyButtonActionPerformed(e);
            }
        });
        // Runs last because it needs the final window size set above.
        centerOnScreen();
    }

    public void closeButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    public void applyButtonActionPerformed(ActionEvent e) {
        // Restyles the button to match the selection the click just produced.
        applyReserve(isApplyReserve());
    }

    void thisWindowClosing(WindowEvent e) {
        this.setVisible(false);
    }

    /**
     * Listeners added here run alongside the internal remainder listener on the size editor.
     */
    public void addSizeDocListener(DocumentListener listener) {
        size.addDocumentListener(listener);
    }

    public void addApplyActionListener(ActionListener listener) {
        jtbApply.addActionListener(listener);
    }

    public double getReserve() {
        return reserve.getDouble();
    }

    public double getReserveSize() {
        return size.getDouble();
    }

    public boolean isApplyReserve() {
        return jtbApply.isSelected();
    }

    /**
     * true shows the active text on green and false shows the apply text in the system control
     * colour; setting the selection as well keeps the model and the look in step when this is
     * called from code.
     */
    public void applyReserve(boolean apply) {
        if (apply) {
            jtbApply.setText(activeStr);
            jtbApply.setBackground(Color.green);
        } else {
            jtbApply.setText(applyStr);
            jtbApply.setBackground(SystemColor.control);
        }
        jtbApply.setSelected(apply);
    }

    /**
     * This overload sets the size editor's value, not the window's dimensions, which init sets
     * through setSize(Dimension); an IllegalStateException from the editor is swallowed, so
     * callers never see it.
     */
    public void setSize(double size) {
        try {
            this.size.setDouble(size);
        } catch (IllegalStateException e) {
            // invalid value is ignored
        }
    }

    private void computeRemainder() {
        // The cast to long truncates toward zero: size 100.7 and reserve 30.2 give 70.5, shown as
        // 70; size 10 and reserve 25.5 give -15.5, shown as -15.
        long remainderValue = (long) (size.getDouble() - reserve.getDouble());
        remainder.setText(String.valueOf(remainderValue));
    }

    /**
     * Sends insert, change and remove events alike to computeRemainder and ignores the event
     * contents.
     */
    class sizeDocListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            processEvent(e);
        }

        public void changedUpdate(DocumentEvent e) {
            processEvent(e);
        }

        public void removeUpdate(DocumentEvent e) {
            processEvent(e);
        }

        private void processEvent(DocumentEvent e) {
            computeRemainder();
        }
    }

}
