/*
 * Builds a Swing spinner from a minus button, a centre value slot and a plus button. The value
 * slot is a CardLayout that shows a formatted label and switches to a text editor on a
 * double-click. When the editor reports that editing finished, the typed type and value are copied
 * back and the label returns. Button presses are not sent to listeners directly. They go to one
 * static KeyPressAccumulator, which each instance joins when built and leaves only through
 * cleanup. notifyActionListeners turns a direction and a click count into an INCREMENTED or
 * DECREMENTED event. It delivers that event through InvokeLater, while the price-base and
 * increment fields drive how the label text is formatted.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionEvent;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionListener;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Generic over the numeric type of the value. Each instance is the action listener for both of its
 * buttons, the mouse listener for its value label and the edit-finished listener for its own
 * editor.
 */
public class SpinnerKey<T extends Number> extends JPanel implements ActionListener, MouseListener, SpinnerKeyValueEditFinishedListener<T> {
    private static final long serialVersionUID = 1053815751396973010L;
    protected static final ResourceHandler stringBundle =
            ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final ResourceHandler imageBundle = ResourceManager.getResourceHandler(ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * The card names under which the label and the editor are added to labelPanel.
     * selectNamedComponent checks for the editor name to decide whether to request focus.
     */
    protected static final String VALUE_LABEL_STRING = "spinnerKeyValueLabel";
    protected static final String VALUE_EDITOR_STRING = "spinnerKeyValueEditor";
    /**
     * The fallback for both price bases, used at construction and whenever a setter receives a
     * negative base.
     */
    protected static final int DEFAULT_PRICE_BASE = 0x16;
    protected static final double DEFAULT_TICK_INCREMENT = 0.01;
    protected static final double DEFAULT_ROUND_LOT_INCREMENT = 100.0;
    /**
     * One accumulator is shared by every SpinnerKey and started once in the static initializer.
     * Each instance adds itself in addComponents and is removed only by cleanup.
     */
    protected static final KeyPressAccumulator keyPressAccumulator = new KeyPressAccumulator();
    protected T value;
    /**
     * The constructor replaces this default with the builder's type, which is null if the
     * builder's incrementType was never set.
     */
    private IncrementType incrementType = IncrementType.PRICE_FIXED;
    private final TradeType tradeType;
    protected final NColoredButton downButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerminus"); 
    protected final NColoredButton upButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerplus");
    protected SpinnerKeyValueEditor<T> valueEditor;
    protected NColoredButton valueLabel;
    /**
     * Copy-on-write, so the notify task can iterate while listeners are added or removed without a
     * ConcurrentModificationException. Null and duplicate entries are allowed.
     */
    protected final Collection<SpinnerKeyActionListener> actionListeners = new CopyOnWriteArrayList<SpinnerKeyActionListener>();
    protected final CardLayout cardLayout = new CardLayout();
    /**
     * Holds the label and the editor as two cards, and cardLayout decides which one is visible.
     */
    protected final JPanel labelPanel = new JPanel(cardLayout);
    /**
     * These four values feed formatForDisplay in setLabelContents. The two price bases are also
     * pushed to the editor, but the increments are not.
     */
    protected int serverPriceBase = DEFAULT_PRICE_BASE;
    protected int displayPriceBase = DEFAULT_PRICE_BASE;
    protected double tickIncrement = DEFAULT_TICK_INCREMENT;
    protected double roundLotIncrement = DEFAULT_ROUND_LOT_INCREMENT;
    
    /**
     * Collects the constructor arguments. tradeType defaults to NONE, while value and
     * incrementType stay null unless set.
     */
    public static class Builder<T extends Number> {
        private IncrementType incrementType;
        private T value;
        private TradeType tradeType = TradeType.NONE;
        
        public Builder<T> value(T value) {
            this.value = value;
            return this;
        }
        
        public Builder<T> incrementType(IncrementType incrementType) {
            this.incrementType = incrementType;
            return this;
        }
        
        public Builder<T> tradeType(TradeType tradeType) {
            this.tradeType = tradeType;
            return this;
        }
        
        /**
         * Each call creates a new component, and that component registers itself with the shared
         * accumulator.
         */
        public SpinnerKey<T> build() {
            return new SpinnerKey<T>(this);
        }
    }
    
    static {
        // Runs once when the class is initialised, so the accumulator is running before any
        // instance registers with it.
        keyPressAccumulator.start();
    }
    
    
    /**
     * The fields are assigned before addComponents because it builds the editor and the label text
     * from incrementType and value.
     */
    private SpinnerKey(Builder<T> builder) {
        tradeType = builder.tradeType;
        incrementType = builder.incrementType;
        value = builder.value;
        addComponents();
    }
    
    
    public TradeType getTradeType() {
        return tradeType;
    }
    
    
    @Override
    public void setFont(Font inFont) {
        // The null checks matter because the JPanel constructor can call setFont while installing
        // look-and-feel defaults, before these subclass fields are assigned.
        if (valueEditor != null) {
            valueEditor.setFont(inFont);
        }
        if (valueLabel != null) {
            valueLabel.setFont(inFont);
        }
    }
    
    @Override
    public void setEnabled(boolean b) {
        downButton.setEnabled(b);
        upButton.setEnabled(b);
        valueLabel.setEnabled(b);
        super.setEnabled(b);
    }
    
    /**
     * Called only from the constructor. It attaches listeners and registers with the accumulator,
     * so a second call would add everything twice.
     */
    protected void addComponents() {
        ColoredRoundBorder roundBorder = new ColoredRoundBorder();
        if (LAFSettings.isNimbusLookAndFeel()) {
            roundBorder.setBorderInsets(new Insets(3, 4, 3, 4));
        } else {
            roundBorder.setBorderInsets(new Insets(2, 3, 2, 3));
        }
        setBorder(roundBorder);
        setOpaque(false);
        // Shared by both buttons. A click while the editor has focus commits what was typed.
        // Otherwise focus is moved to labelPanel if it isn't there already.
        MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (valueEditor.hasFocus()) {
                    valueEditor.commitEdit();
                }
                else {
                    if (!labelPanel.hasFocus()) {
                        labelPanel.requestFocus();
                    }
                }
            }
        };
        // create a set-up identical for all buttons
        ColoredRoundBorder roundNoOutlineBorder = new ColoredRoundBorder(false);
        roundNoOutlineBorder.setBorderInsets(new Insets(1, 1, 1, 1));
        downButton.setMyBorder(roundNoOutlineBorder);
        // The buttons never take focus, so clicking one leaves an open editor focused and the
        // mouse listener above can detect it and commit.
        downButton.setFocusable(false);
        downButton.addMouseListener(mouseListener);
        upButton.setMyBorder(roundNoOutlineBorder);
        upButton.setFocusable(false);
        upButton.addMouseListener(mouseListener);
        valueEditor = SpinnerKeyValueEditor.create(incrementType, value);
        valueEditor.setVisible(false);
        valueEditor.setHorizontalAlignment(JTextField.CENTER);
        // When editing ends, the editor calls editFinished on this key, which writes the value
        // back and shows the label card again.
        valueEditor.addEditFinishedListener(this);
        if (LAFSettings.isNimbusLookAndFeel()) {
            valueEditor.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            NSwingUtils.setMargin(valueEditor, new Insets(3, 3, 3, 3));
        }
        // The initial text uses formatForEditing, with no price bases or increments. Later updates
        // go through setLabelContents, which uses formatForDisplay.
        valueLabel = new NColoredButton((SpinnerKeyValueFormatter.formatForEditing(incrementType, value)));
        valueLabel.setMyBorder(roundNoOutlineBorder);
        valueLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Only the label gets this key's own mouseClicked, which handles double-click editing.
        valueLabel.addMouseListener(this);
        labelPanel.setOpaque(false);
        labelPanel.add(valueLabel, VALUE_LABEL_STRING);
        labelPanel.add(valueEditor, VALUE_EDITOR_STRING);
        selectNamedComponent(VALUE_LABEL_STRING); // select it
        // Five columns: down button, divider, value panel, divider, up button. The value panel's
        // preferred width is kept between 15 and 45 dialog units and the column can grow. The
        // single row fills its height.
        setLayout(new FormLayout("pref, pref, f:[15dlu, pref, 45dlu]:g, pref, pref", "fill:pref:grow"));
        CellConstraints constraints = new CellConstraints();
        add(downButton, constraints.xy(1, 1));
        add(ColoredButtonUtil.getVerticalSpinnerDivider(), constraints.xy(2, 1));
        add(labelPanel, constraints.xy(3, 1));
        add(ColoredButtonUtil.getVerticalSpinnerDivider(), constraints.xy(4, 1));
        add(upButton, constraints.xy(5, 1));
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        // The background is changed only for a Nimbus theme that supplies a non-null button
        // colour.
        if (theme != null) {
            if (theme.isNimbusLookAndFeel()) {
                // set the color to be the button color, in the nimbus look and feel
                Color bg = theme.getButtonBgColor();
                if (bg != null) {
                    setBackground(bg);
                }
            }
        }
        // The tooltip texts are chosen from the increment type given at construction.
        downButton.setToolTipText(IncrementType.isPrice(incrementType) ? 
                stringBundle.getString("SK_DecreasePriceHint") : 
                    stringBundle.getString("SK_DecreaseSizeHint"));
        upButton.setToolTipText(IncrementType.isPrice(incrementType) ? 
                stringBundle.getString("SK_IncreasePriceHint") : 
                    stringBundle.getString("SK_IncreaseSizeHint"));
        valueLabel.setToolTipText(stringBundle.getString("SK_EditValueHint"));
        // actionPerformed compares these commands to pick a direction. Any command other than
        // "spinnerminus" counts as up.
        downButton.setActionCommand("spinnerminus");
        upButton.setActionCommand("spinnerplus");
        downButton.addActionListener(this);
        upButton.addActionListener(this);
        keyPressAccumulator.addSpinnerKey(this);  // use keyPressAccumulator to process button presses and key presses.
    }
    
    
    public void addActionListener(SpinnerKeyActionListener listener) {
        // Duplicates are kept, so a listener added twice gets each event twice.
        actionListeners.add(listener);
    }
    
    void removeActionListener(SpinnerKeyActionListener listener) {
        actionListeners.remove(listener);
    }
    
    /**
     * calls applySpinnerKeyAction on each successfully-registered listener of this event
     *
     * @param up true if the spin was up
     */
    protected void notifyActionListeners(boolean up, int numberOfClicks) {
        // The event captures incrementType and value at the moment of the call. numberOfClicks is
        // passed through unchanged, and the loop below skips null listeners.
        final SpinnerKeyActionEvent event = new SpinnerKeyActionEvent(this, up ? SpinnerKeyAction.INCREMENTED : SpinnerKeyAction.DECREMENTED, incrementType, value, numberOfClicks);
        InvokeLater notifyTask = new InvokeLater() {
            @Override
            public void run() {
                for (SpinnerKeyActionListener listener : actionListeners) {
                    if (listener != null) {
                        listener.applySpinnerKeyAction(event);
                    }
                }
            }
        };
        notifyTask.invoke();
    }
    
    /**
     * Combines the given type and value with the current bases and increments. For example,
     * setServerPriceBase(-1) stores DEFAULT_PRICE_BASE and then re-renders the label through this
     * method.
     */
    private void setLabelContents(IncrementType incrementType, Number value) {
        valueLabel.setText(SpinnerKeyValueFormatter.formatForDisplay(incrementType, value, serverPriceBase, displayPriceBase, tickIncrement, roundLotIncrement));
    }
    
    
    /**
     * Switches the card and repaints. Focus is requested only for the editor card, so typing can
     * start without an extra click.
     */
    void selectNamedComponent(String name) {
        cardLayout.show(labelPanel, name);
        labelPanel.repaint();        
        if (VALUE_EDITOR_STRING.equals(name)) {
            valueEditor.requestFocus();
        }
    }
    
    
    public T getIncrementValue() {
        return value;
    }
    
    /**
     * Updates the field and the editor but not the label text. setIncrementTypeAndValue also
     * re-renders the label.
     */
    public void setIncrementValue(T incrementValue) {
        value = incrementValue;
        valueEditor.setValue(value);
    }
    
    
    /**
     * A negative base falls back to DEFAULT_PRICE_BASE, while zero and positive bases are stored
     * as given. The stored base goes to the editor and the label is reformatted.
     */
    public void setServerPriceBase(int serverPriceBase) {
        if (serverPriceBase < 0) {
            this.serverPriceBase = DEFAULT_PRICE_BASE;
        } else {
            this.serverPriceBase = serverPriceBase;
        }
        valueEditor.setServerPriceBase(this.serverPriceBase);
        setLabelContents(incrementType, value);
    }

    public int getServerPriceBase () {
        return serverPriceBase;
    }
    
    public void setDisplayPriceBase(int displayPriceBase) {
        // Uses the same negative-to-default rule as setServerPriceBase, then updates the editor
        // and the label.
        if (displayPriceBase < 0) {
            this.displayPriceBase = DEFAULT_PRICE_BASE;
        } else {
            this.displayPriceBase = displayPriceBase;
        }
        valueEditor.setDisplayPriceBase(this.displayPriceBase);
        setLabelContents(incrementType, value);
    }

    public int getDisplayPriceBase() {
        return displayPriceBase; 
    }
    
    /**
     * Null symbol data leaves both the increment and the label unchanged. If attribute 2352 is
     * present and non-zero, its Long value becomes the increment. Otherwise, for example when the
     * attribute is 0, the "oe.default.size" order-entry default is used, falling back to
     * DEFAULT_ROUND_LOT_INCREMENT.
     */
    public void setRoundLotSize(SymbolData symbolData) {
        if (symbolData != null) {
            SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
            if ((null != roundLotSize) && (0 != ((Long) roundLotSize.getValue()).longValue())) {
                roundLotIncrement = ((Long) roundLotSize.getValue()).longValue();
            } else {
                // use the default size from the order entry defaults
                OrderEntryDefaults defaults =  OESettingsData.getDefaults();
                roundLotIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, symbolData.getSubscribedSymbolString(), "oe.default.size", DEFAULT_ROUND_LOT_INCREMENT);
            }
            setLabelContents(incrementType, value);
        }
    }
    
    public void setTickIncrement(double tickIncrement) {
        // Only stores the value. The label picks it up the next time setLabelContents runs.
        this.tickIncrement = tickIncrement;
    }
    
    public double getTickIncrement() {
        return this.tickIncrement;
    }

    public int getIntValue() {
        // Throws NullPointerException when value is null, for example when the builder was never
        // given a value.
        return value.intValue();
    }
    
    
    public double getDoubleValue() {
        return value.doubleValue();
    }
    
    // ActionListener Interface
    
    public void actionPerformed(ActionEvent e) {
        // The direction and the current label text go to the shared accumulator instead of
        // straight to the listeners.
        String command = e.getActionCommand();
        String newValue = valueLabel.getText();
        boolean up = true;
        if ("spinnerminus".equals(command)) {
            up = false;
        }
        keyPressAccumulator.notifyKeyPressed(this, newValue, up);
    }
    
    // MouseListener Interface
    
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == valueLabel) {
            int clickCount = e.getClickCount();
            // Single clicks are ignored. A double-click copies the displayed text into the editor
            // and switches to the editor card.
            if (clickCount > 1) {
                valueEditor.setText(valueLabel.getText());
                selectNamedComponent(VALUE_EDITOR_STRING);
            }
        }
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so the layout never shrinks the spinner below its natural
        // size.
        return getPreferredSize();
    }
    
    public void cleanup() {
        // Undoes the two registrations that addComponents made with the shared accumulator and the
        // editor.
        keyPressAccumulator.removeSpinnerKey(this);
        valueEditor.removeEditFinishedListener(this);
    }
    
    @Override
    public String toString() {
        return "";
    }
    
    public void setIncrementType(IncrementType incrementType) {
        // The new type is pushed to the editor too, but the label text is not reformatted here.
        this.incrementType = incrementType;
        valueEditor.setIncrementType(this.incrementType);
    }
    
    public IncrementType getIncrementType() {
        return incrementType;
    }
    
    public void setIncrementTypeAndValue(IncrementType incrementType, T value) {
        // The type reaches the editor before the value does, and the label is then formatted with
        // both.
        setIncrementType(incrementType);
        setIncrementValue(value);
        setLabelContents(incrementType, value);
    }
    
    
    // SpinnerKeyValueEditFinishedListener implementation
    public void editFinished(SpinnerKeyValueEditor<T> editor) {
        // Copies the editor's type and value back, then returns to the label card.
        setIncrementTypeAndValue(editor.getIncrementType(), editor.getValue());
        selectNamedComponent(VALUE_LABEL_STRING);
    }
    
    /**
     * Set the names of all the components. Format: <view name>.<buttonName>.{button name}
     */
    public void setComponentNames(String view, String btnName) {
        // For example, view "oe" and btnName "price" give "oe.price.down.button" and
        // "oe.price.value.editor".
        if (downButton != null) {
            downButton.setName(view + "." + btnName + ".down.button");
        }
        if (upButton != null) {
            upButton.setName(view + "." + btnName + ".up.button");
        }
        if (valueLabel != null) {
            valueLabel.setName(view + "." + btnName + ".value.label");
        }
        if (valueEditor != null) {
            valueEditor.setName(view + "." + btnName + ".value.editor");
        }
    }
}
