/*
 * A JDialog base class that owns a dialog's keyboard wiring, builds its OK/Cancel button bars and
 * keeps it on a physical screen. installKeyboardActions walks the component tree once the content
 * exists. It binds Escape to the cancel button and Enter to the default button, or to the focused
 * button itself. Text fields share one keymap registered under a per-dialog key, and dispose
 * removes it through deRegister. The button-bar factories call the same wiring, and the placement
 * methods pick a screen and then shift or shrink the dialog onto it. setVisible and dispose keep
 * TopWindowManager's window stack in step.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.util.TopWindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class NDialog extends JDialog {
    /**
     * Resource handler shared by all dialogs; the OK and Cancel captions below are read from it
     * once, when the class is initialised.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                                                                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String OK_STRING = theStringBundle.getString("OK_Str"),
                               CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    private static final String KEY_MAP_KEY = ".dialog keymap";
    /**
     * Counter behind getUniqueID; it starts at 1 and is pre-incremented, so the first dialog gets
     * id 2 and keymap key "2.dialog keymap".
     */
    private static int keyMapIDIncrementor = 1;
    /**
     * Lock object that makes the counter's increment atomic when dialogs are built on several
     * threads.
     */
    private static final Object keyMapIDSync = new Object();

    /**
     * Enter listener for the default button; it is replaced on every installKeyboardActions call,
     * recursive ones included, so after a walk it holds the listener from the last nested call.
     */
    protected ButtonActionListener defaltListener;
    protected ButtonActionListener cancelListener;
    protected String title;
    /**
     * Name of the JTextComponent keymap this dialog creates; keymaps are registered globally by
     * name, so a unique key keeps one dialog's Enter action out of another's text fields.
     */
    protected String keyMapKey;
    /**
     * The container passed in, which need not be a Window; getParent and normalizeMainFrame read
     * it later.
     */
    protected final Container parent;

    //
    // keep a reference to a tabbed pane only if it is registered
    //
    private NTabbedPane registeredTabbedPane;
    /**
     * Set only by createOkCancelButtonPanel; they stay null until that method runs.
     */
    protected JButton nOKButton, nCancelButton;

    /**
     * Resolves the owner, prefixes the title, allocates the per-dialog keymap key, fixes the size
     * and restores an iconified main frame, in that order.
     */
    public NDialog(Container parent, String title, Dialog.ModalityType modality) {
        // A Window parent becomes the owner directly; any other container is mapped to its frame
        // through View.getParentFrame.
        super(parent instanceof Window ? (Window) parent : View.getParentFrame(parent), title, modality);
        this.parent = parent;
        this.title = title;
        // Calling setTitle routes the title through the override below, so the shown title carries
        // ILFrame.TITLE_PREFIX while the title field keeps the plain text.
        setTitle(title);
        keyMapKey = getUniqueID() + KEY_MAP_KEY;
        setResizable(false);
        normalizeMainFrame();
    }

    public NDialog(Container parent, String title, boolean modal) {
        // true maps to JDialog's default modality type and false to MODELESS.
        this(parent, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /**
     * These three constructors only pass arguments to JDialog and record the parent.
     */
    public NDialog(Window parent, String confirmTitle, Dialog.ModalityType document_modal) {
        super(parent, confirmTitle, document_modal);
        this.parent = parent;
    }

    public NDialog(Window parent, Dialog.ModalityType document_modal) {
        super(parent, document_modal);
        this.parent = parent;
    }

    public NDialog(Frame parent, final boolean modal) {
        super(parent, modal);
        this.parent = parent;
    }

    /**
     * Hands out increasing ids; the read inside the synchronized block ensures that two dialogs
     * never receive the same number.
     */
    private static int getUniqueID() {
        int uniqueID = 0;
        synchronized (keyMapIDSync) {
            uniqueID = ++keyMapIDIncrementor;
        }
        return uniqueID;
    }

    public ButtonActionListener getDefaltListener() {
        return defaltListener;
    }

    public void setDefaltListener(ButtonActionListener defaltListener) {
        this.defaltListener = defaltListener;
    }

    public ButtonActionListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(ButtonActionListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public static ResourceHandler getTheStringBundle() {
        return theStringBundle;
    }

    public String getKeyMapKey() {
        return keyMapKey;
    }

    /**
     * Only in the default MDI mode: if the main frame is iconified, it is set back to NORMAL and
     * the parent's frame is made visible, so the dialog opens with its owner showing.
     */
    protected void normalizeMainFrame() {
        if (ILFrame.isDefaultMDI()) {
            final JFrame mainFrame = ILFrame.getMainFrame();
            final int state = mainFrame.getState();
            if (state == Frame.ICONIFIED) {
                mainFrame.setState(Frame.NORMAL);
                if (View.getParentFrame(parent) != null) View.getParentFrame(parent).setVisible(true);
            }
        }
    }

    /**
     * Keeps TopWindowManager's stack in step with visibility.
     */
    @Override
    public void setVisible(final boolean visible) {
        // The window is pushed before super.setVisible because, for a modal dialog, that call
        // blocks until the dialog closes, and the stack must hold it meanwhile.
        if (visible) TopWindowManager.addWindowToStack(this);
        else TopWindowManager.removeWindowFromStack(this);
        super.setVisible(visible);
    }

    /**
     * Wires the whole dialog tree, then makes defaultButton the root pane's default button, which
     * also handles Enter for components that received no binding.
     */
    public void installKeyboardActions(JButton defaultButton, JButton cancelButton) {
        installKeyboardActions(this, defaultButton, cancelButton);

        final JRootPane rootPane = getRootPane();
        if (rootPane != null) rootPane.setDefaultButton(defaultButton);
    }

    /**
     * Variant that binds only Enter and does not skip AccountComboBox; non-text components use
     * WHEN_IN_FOCUSED_WINDOW, so Enter anywhere in the window clicks the default button.
     */
    public void installDefaultButton(Container inContainer, JButton defaultButton) {
        final ButtonAction defaltAction = new ButtonAction(defaultButton);
        final ButtonActionListener defaltListener = new ButtonActionListener(defaultButton);

        final Component[] components = inContainer.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Depth-first: children are handled before the component itself, so a JComponent
            // container receives its own binding after its descendants.
            if (components[i] instanceof Container) installDefaultButton((Container) components[i], defaultButton);
            if (components[i] instanceof JTextComponent) {

                // The keymap is created once per dialog under keyMapKey, and later text fields
                // reuse it; if installKeyboardActions already created it, its Enter action still
                // clicks the button given there.
                Keymap dialogKeymap = JTextComponent.getKeymap(keyMapKey);
                if (dialogKeymap == null) {
                    // The new keymap's parent is the keymap of the first text field found, so
                    // every other key keeps that field's normal bindings.
                    dialogKeymap = JTextComponent.addKeymap(keyMapKey, ((JTextComponent) components[i]).getKeymap());
                    final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
                    dialogKeymap.addActionForKeyStroke(enterKeyStroke, defaltAction);
                    StringOut.println("added Action to:" + dialogKeymap.toString() + " component:" + components[i].toString());
                }

                ((JTextComponent) components[i]).setKeymap(dialogKeymap);

            } else if (components[i] instanceof JComponent)
                ((JComponent) components[i]).registerKeyboardAction(defaltListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        }
    }

    /**
     * Recursive worker: Escape triggers cancelButton from every component, and Enter triggers
     * defaultButton, or the focused button itself, or cancel when the cancel button is focused.
     * The condition WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires when the component or one of its
     * descendants has focus.
     */
    public void installKeyboardActions(Container inContainer, JButton defaultButton, JButton cancelButton) {
        final ButtonAction defaltAction = new ButtonAction(defaultButton);
        defaltListener = new ButtonActionListener(defaultButton);
        cancelListener = new ButtonActionListener(cancelButton);

        // Both button registrations are repeated on each recursive call; registering the same
        // keystroke again replaces the earlier binding.
        defaultButton.registerKeyboardAction(defaltListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // With focus on the cancel button, Enter clicks cancel rather than the default button.
        cancelButton.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        final Component[] components = inContainer.getComponents();
        for (int i = 0; i < components.length; i++) {
            // continue comes before the recursion, so an AccountComboBox and all its children keep
            // their own Enter and Escape handling.
            if (components[i] instanceof AccountComboBox) continue;
            if (components[i] instanceof Container) installKeyboardActions((Container) components[i], defaultButton, cancelButton);
            // Text fields: Escape goes through the InputMap with the cancel listener, while Enter
            // goes through the shared keymap, whose ButtonAction clicks without taking focus away
            // from the field.
            if (components[i] instanceof JTextComponent) {
                ((JTextComponent) components[i]).registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

                // The same get-or-create step as installDefaultButton; the first text field met
                // supplies the parent keymap.
                Keymap dialogKeymap = JTextComponent.getKeymap(keyMapKey);
                if (dialogKeymap == null) {
                    dialogKeymap = JTextComponent.addKeymap(keyMapKey, ((JTextComponent) components[i]).getKeymap());
                    final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
                    dialogKeymap.addActionForKeyStroke(enterKeyStroke, defaltAction);
                }

                ((JTextComponent) components[i]).setKeymap(dialogKeymap);

            } else if (components[i] instanceof JComponent) {
                ((JComponent) components[i]).registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

                // Default choice of Enter handler for a non-text component; the two checks below
                // may override it.
                ActionListener actionListener = defaltListener;

                // Enter on a focused button clicks that button, not the dialog's default.
                if (components[i] instanceof JButton) {
                    actionListener = new ButtonActionListener((JButton) components[i]);
                }

                // Checked after the JButton case, so the cancel button ends up with the shared
                // cancelListener instead of its own new listener.
                if (components[i] == cancelButton)
                    actionListener = cancelListener;
                ((JComponent) components[i]).registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }
    }

    public JButton getOKButton() {
        return nOKButton;
    }

    /**
     * Builds the OK/Cancel bar with buttons of equal size in the FlowLayout style.
     */
    public JPanel createOkCancelButtonPanel(ActionListener okActionListener, ActionListener cancelActionListener) {
        return createOkCancelButtonPanel(okActionListener, cancelActionListener, true);
    }

    public JPanel createOkCancelButtonPanel(ActionListener okActionListener, ActionListener cancelActionListener, boolean setEqualPrefSize) {
        return createOkCancelButtonPanel(okActionListener, cancelActionListener, null, setEqualPrefSize, false);
    }

    public JPanel createOkCancelButtonPanelNew(ActionListener okActionListener, ActionListener cancelActionListener, boolean setEqualPrefSize) {
        return createOkCancelButtonPanel(okActionListener, cancelActionListener, null, setEqualPrefSize, true);
    }

    public JPanel createOkCancelButtonPanel(ActionListener okActionListener, ActionListener cancelActionListener, ActionListener helpActionListener, boolean setEqualPrefSize) {
        return createOkCancelButtonPanel(okActionListener, cancelActionListener, helpActionListener, setEqualPrefSize, false);
    }

    /**
     * Creates and names the buttons, attaches the caller's listeners, wires keyboard actions, and
     * builds the bar in the FlowLayout or the FormLayout style.
     */
    public JPanel createOkCancelButtonPanel(ActionListener okActionListener, ActionListener cancelActionListener,
                                            ActionListener helpActionListener, boolean setEqualPrefSize, boolean useChangeFontCompatibleLayout) {
        nOKButton = new JButton(OK_STRING);
        nCancelButton = new JButton(CANCEL_STRING);
        nOKButton.setName("button.ok");
        nCancelButton.setName("button.cancel");
        nOKButton.addActionListener(okActionListener);
        nCancelButton.addActionListener(cancelActionListener);
        // Walks the dialog as it is at this moment; components added later, this panel included,
        // get no bindings from this call, although the two buttons get their own Enter bindings
        // inside it.
        installKeyboardActions(nOKButton, nCancelButton);

        // Button Panel
        final List<JButton> buttonList = new ArrayList<>();
        // The order in the list is the left-to-right order in the bar: OK, Cancel, then Help if
        // present.
        buttonList.add(nOKButton);
        buttonList.add(nCancelButton);
        // A Help button is added only when a help listener is supplied.
        if (helpActionListener != null) {
            final JButton helpButton = new JButton("Help");
            helpButton.setName("button.help");
            helpButton.addActionListener(helpActionListener);
            buttonList.add(helpButton);
        }
        // The FormLayout builder groups button columns instead of fixing preferred sizes.
        if (useChangeFontCompatibleLayout) return createButtonPanelNew(buttonList, setEqualPrefSize, FlowLayout.RIGHT);
        else return createButtonPanel(buttonList, setEqualPrefSize);
    }

    /**
     * The varargs form delegates with equal sizing and right alignment.
     */
    public static JPanel createButtonPanel(Component... buttonList) {
        return createButtonPanel(Arrays.asList(buttonList));
    }

    public static JPanel createButtonPanel(List<? extends Component> buttonList) {
        return createButtonPanel(buttonList, true);
    }

    public static JPanel createButtonPanel(List<? extends Component> buttonList, boolean setEqualPrefSize) {
        return createButtonPanel(buttonList, setEqualPrefSize, FlowLayout.RIGHT);

    }

    /**
     * Lays the components out in a FlowLayout with 5-pixel horizontal and 4-pixel vertical gaps,
     * giving each the dialog font.
     */
    public static JPanel createButtonPanel(List<? extends Component> buttonList, boolean setEqualPrefSize, final int align) {
        final LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
        buttonPanel.setLayout(new FlowLayout(align, 5, 4));
        for (Component component : buttonList) {
            component.setFont(LAFSettings.getDialogFont());
            buttonPanel.add(component);
        }
        // Equalize sizes of all buttons
        if (setEqualPrefSize) {
            // Width and height are maximised separately over JButtons only; for example, buttons
            // of 60x24 and 80x22 both become 80x24, and other components keep their own size.
            int width, height, maxWidth = 0, maxHeight = 0;
            for (Component component : buttonList) {
                if (component instanceof JButton) {
                    width = ((JButton) component).getPreferredSize().width;
                    height = ((JButton) component).getPreferredSize().height;
                    maxWidth = Math.max(maxWidth, width);
                    maxHeight = Math.max(maxHeight, height);
                }
            }
            // One Dimension instance is shared by every button; it is built only after both maxima
            // are known.
            final Dimension preferredSize = new Dimension(maxWidth, maxHeight);
            for (Component component : buttonList) {
                if (component instanceof JButton) {
                    final JButton button = (JButton) component;
                    button.setPreferredSize(preferredSize);
                }
            }
        }
        return buttonPanel;
    }

    public static JPanel createButtonPanelNew(java.util.List<? extends Component> buttonList, boolean setEqualPrefSize) {
        return createButtonPanelNew(buttonList, setEqualPrefSize, FlowLayout.RIGHT);
    }

    /**
     * FormLayout builder: an outer spacer column, then for each component a 5px gap column plus a
     * fill column, then a 5px gap and an outer spacer.
     */
    public static JPanel createButtonPanelNew(java.util.List<? extends Component> buttonList, boolean setEqualPrefSize, final int align) {
        final LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
        // Columns are appended as components are added, so getColumnCount always names the column
        // just created.
        final FormLayout layout = new FormLayout();
        //
        // add the required prefix, the first column grows only for right, trailing or centered buttons
        //
        if (align == FlowLayout.RIGHT || align == FlowLayout.TRAILING || align == FlowLayout.CENTER)
            layout.appendColumn(ColumnSpec.decode("3dlu:grow"));
        else layout.appendColumn(ColumnSpec.decode("3dlu"));

        // add the size constraints for the row with the buttons
        layout.appendRow(RowSpec.decode(Integer.toString(4)));
        // The buttons sit in row 2, between two spacer rows of 4.
        layout.appendRow(RowSpec.decode("default"));
        layout.appendRow(RowSpec.decode(Integer.toString(4)));

        buttonPanel.setLayout(layout);
        final CellConstraints cell = new CellConstraints();

        for (Component component : buttonList) {
            component.setFont(LAFSettings.getDialogFont());

            // add the constraints for the new column
            layout.appendColumn(ColumnSpec.decode("5px"));
            layout.appendColumn(ColumnSpec.decode("fill:default"));

            // For example, the first component lands in column 3, after spacer 1 and gap 2, and
            // the second in column 5.
            int c = layout.getColumnCount();
            buttonPanel.add(component, cell.xy(c, 2));

            // group if necesary
            if (setEqualPrefSize && component instanceof JButton) layout.addGroupedColumn(c);
        }
        // Trailing gap, so the last component keeps a 5px distance from the outer spacer.
        layout.appendColumn(ColumnSpec.decode("5px"));
        // the last column grows only for left, leading or centered buttons
        if (align == FlowLayout.LEFT || align == FlowLayout.LEADING || align == FlowLayout.CENTER)
            layout.appendColumn(ColumnSpec.decode("3dlu:grow"));
        else layout.appendColumn(ColumnSpec.decode("3dlu"));
        return buttonPanel;
    }

    /**
     * Every title set on this dialog, including the one from the constructor, is shown with
     * ILFrame.TITLE_PREFIX in front.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(ILFrame.TITLE_PREFIX + title);
    }

    /**
     * Enter handler for non-text components: it requests focus on the button and then clicks it
     * programmatically, which fires the button's action listeners.
     */
    public static class ButtonActionListener implements ActionListener {
        JButton button;

        public ButtonActionListener(JButton inButton) {
            button = inButton;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            button.requestFocus();
            button.doClick();
        }

    }

    /**
     * Keymap action for text fields: it only clicks the button and does not request focus.
     */
    public static class ButtonAction extends AbstractAction {
        JButton button;

        public ButtonAction(JButton inButton) {
            button = inButton;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            button.doClick();
        }

    }

    /**
     * Every plain setLocationRelativeTo call, including the one in setDefaultLocation, also
     * corrects the position for the screen and limits the height.
     */
    @Override
    public void setLocationRelativeTo(Component c) {
        setLocationRelativeTo(c, true);
    }

    /**
     * Centers the dialog on c as Swing does, then picks the screen and shifts the dialog, and with
     * checkScreenSize shrinks it, so it lies on that screen.
     */
    public void setLocationRelativeTo(Component c, boolean checkScreenSize) {
        super.setLocationRelativeTo(c);
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Fallback used when no device matches: the usable desktop area reported by the
        // environment.
        Rectangle screenBounds = env.getMaximumWindowBounds();
        Point currentLocation = getLocation();
        Rectangle bounds = getBounds();

        // determine the screen that our dialog is "on", use the one determined by the dialog location upper left corner

        GraphicsDevice[] deviceList = env.getScreenDevices();

        // first try to find a place where the upper left corner fits exactly
        boolean found = false;
        // First choice: the screen that contains the dialog's top-left corner, using its full
        // device bounds.
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(currentLocation.x, currentLocation.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }

        // if not found : find any screen the rectangle of the dialog overlaps
        if (!found) {
            // Second choice: the first screen that the dialog's rectangle overlaps at all.
            for (GraphicsDevice gd : deviceList) {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                Rectangle vSpace = gc.getBounds();
                if (vSpace.intersects(currentLocation.x, currentLocation.y, bounds.width, bounds.height)) {
                    screenBounds = gc.getBounds();
                    break;
                }
            }
        }

        // limit dialog height to the height of the current screen
        if (checkScreenSize && bounds.height > screenBounds.height) {
            // Only the height is cut, and only when checkScreenSize is set; the width is never
            // changed here.
            bounds.height = screenBounds.height;
            setSize(bounds.width, bounds.height);
        }

        // The placement below works from the location after centering and the possibly reduced
        // height.
        int newXLocation = currentLocation.x, newYLocation = currentLocation.y;

        // handle horizontal clipping on screen
        if (newXLocation < screenBounds.x) {
            newXLocation = screenBounds.x;
        } else {
            // handle over the edge on the right side
            final int screenRightX = screenBounds.x + screenBounds.width;
            // Right overflow: the dialog is shifted left by the overflow; for example, with a
            // screen from x=0 to 1920 and a 400-wide dialog at 1700, the overflow is 180 and the
            // new x is 1520.
            final int dialogRightX = currentLocation.x + bounds.width;
            if (dialogRightX > screenRightX) {
                final int amountOverTheEdgeX = dialogRightX - screenRightX;
                newXLocation = currentLocation.x - amountOverTheEdgeX;
                // A dialog wider than the screen is shifted to the left edge, so its left side
                // stays visible.
                if (newXLocation < screenBounds.x) newXLocation = screenBounds.x;
            }
        }

        // handle vertical clipping on screen
        if (newYLocation < screenBounds.y) {
            newYLocation = screenBounds.y;
        } else {
            // Same rule for the vertical direction: a dialog above the screen's top moves down to
            // it, and one running past the bottom moves up, but never above the top.
            final int screenBottomY = screenBounds.y + screenBounds.height;
            final int dialogBottomY = currentLocation.y + bounds.height;

            // handle over the edge on the bottom side
            if (dialogBottomY > screenBottomY) {
                final int amountOverTheEdgeY = dialogBottomY - screenBottomY;
                newYLocation = currentLocation.y - amountOverTheEdgeY;
                if (newYLocation < screenBounds.y) newYLocation = screenBounds.y;
            }
        }

        // setLocation is called only when the position actually changed.
        if (newXLocation != currentLocation.x || newYLocation != currentLocation.y) setLocation(newXLocation, newYLocation);
    }

    /**
     * Keeps the dialog's bottom on its screen, shrinking it to no less than minHeight, and moves
     * the top up only when that minimum forces it; the dialog is never moved sideways.
     */
    public void adjustBoundsForBottomOnScreen(int minHeight) {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();
        final Point currentLocation = getLocation();
        final Rectangle bounds = getBounds();

        // determine the screen that our dialog is "on", use the one determined by the dialog location upper left corner
        final GraphicsDevice[] deviceList = env.getScreenDevices();

        // first try to find a place where the upper left corner fits exactly
        boolean found = false;
        // Same screen choice as setLocationRelativeTo: the screen holding the top-left corner,
        // else the first one overlapped, else the usable desktop area.
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(currentLocation.x, currentLocation.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }

        // if not found : find any screen the rectangle of the dialog overlaps
        if (!found) {
            for (GraphicsDevice gd : deviceList) {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                Rectangle vSpace = gc.getBounds();
                if (vSpace.intersects(currentLocation.x, currentLocation.y, bounds.width, bounds.height)) {
                    screenBounds = gc.getBounds();
                    break;
                }
            }
        }

        final int screenBottomY = screenBounds.y + screenBounds.height;
        final int dialogBottomY = currentLocation.y + bounds.height;

        // Nothing changes when the bottom already fits.
        if (dialogBottomY > screenBottomY) {
            final int amountOverTheEdgeY = dialogBottomY - screenBottomY;
            final int newHeight = bounds.height - amountOverTheEdgeY;
            // For example, on a screen from y=0 to 1080, a 400-high dialog at y=800 overflows by
            // 120, giving a new height of 280; with minHeight 200 only the height shrinks to 280.
            if (newHeight >= minHeight) {
                // adjust bottom only
                setSize(bounds.width, newHeight);
            } else {
                // With minHeight 350 instead, topAdjust is 70, so the dialog moves to y=730 with
                // height 350 and ends exactly at 1080; y may drop above the screen's top when
                // minHeight exceeds the screen height.
                final int topAdjust = minHeight - newHeight;
                final int y = currentLocation.y - topAdjust;
                final int x = currentLocation.x;

                // adjust top and bottom position and size
                setBounds(x, y, bounds.width, minHeight);
            }
        }
    }

    // convenience overload for this dialog
    public void checkLocationInScreen() {
        checkLocationInScreen(this);
    }

    /**
     * Static form of the same screen choice and edge correction used by setLocationRelativeTo,
     * without height limiting, so it works on any JDialog.
     */
    public static void checkLocationInScreen(final JDialog dialog) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();
        Point currentLocation = dialog.getLocation();
        Rectangle bounds = dialog.getBounds();

        // determine the screen that our dialog is "on", use the one determined by the dialog location upper left corner
        GraphicsDevice[] deviceList = env.getScreenDevices();

        // first try to find a place where the upper left corner fits exactly
        boolean found = false;
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(currentLocation.x, currentLocation.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }

        // if not found : find any screen the rectangle of the dialog overlaps
        if (!found) {
            for (GraphicsDevice gd : deviceList) {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                Rectangle vSpace = gc.getBounds();
                if (vSpace.intersects(currentLocation.x, currentLocation.y, bounds.width, bounds.height)) {
                    screenBounds = gc.getBounds();
                    break;
                }
            }
        }

        // Left and top edges take precedence: an overflow to the right or bottom is corrected only
        // when that edge is on-screen, and the result is then clamped back to the left or top.
        int newXLocation = currentLocation.x, newYLocation = currentLocation.y;

        // handle horizontal clipping on screen
        if (newXLocation < screenBounds.x) {
            newXLocation = screenBounds.x;
        } else {
            // handle over the edge on the right side
            final int screenRightX = screenBounds.x + screenBounds.width;
            final int dialogRightX = currentLocation.x + bounds.width;
            if (dialogRightX > screenRightX) {
                final int amountOverTheEdgeX = dialogRightX - screenRightX;
                newXLocation = currentLocation.x - amountOverTheEdgeX;
                if (newXLocation < screenBounds.x) newXLocation = screenBounds.x;
            }

        }

        // handle vertical clipping on screen
        if (newYLocation < screenBounds.y) {
            newYLocation = screenBounds.y;
        } else {
            final int screenBottomY = screenBounds.y + screenBounds.height;
            final int dialogBottomY = currentLocation.y + bounds.height;

            // handle over the edge on the bottom side
            if (dialogBottomY > screenBottomY) {
                final int amountOverTheEdgeY = dialogBottomY - screenBottomY;
                newYLocation = currentLocation.y - amountOverTheEdgeY;
                if (newYLocation < screenBounds.y) newYLocation = screenBounds.y;
            }
        }

        if (newXLocation != currentLocation.x || newYLocation != currentLocation.y) dialog.setLocation(newXLocation, newYLocation);
    }

    public void setDefaultLocation(Container parent) {
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the stored container when it is a View, even though the AWT owner is its frame; any
     * other case falls back to the real AWT parent.
     */
    @Override
    public Container getParent() {
        if (parent instanceof View) return parent;
        else return super.getParent();
    }

    // determine whether the dialog bounds lie within the current OS desktop bounds
    public boolean isWithinScreenBounds() {
        // Tests against the usable desktop area from getMaximumWindowBounds only, not against the
        // bounds of each individual screen.
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final Rectangle desktopBounds = env.getMaximumWindowBounds();
        return desktopBounds.contains(getBounds());
    }

    public void setTabbedPane(NTabbedPane registeredTabbedPane) {
        this.registeredTabbedPane = registeredTabbedPane;
    }

    /**
     * Index of the selected tab in the registered tabbed pane, or 0 when none is registered.
     */
    public int getSelectedTab() {
        return null != registeredTabbedPane ? registeredTabbedPane.getSelectedIndex() : 0;
    }

    /**
     * Reverses the keyboard wiring: it removes the Escape binding from text fields and both Enter
     * and Escape from other components, and unregisters the shared keymap.
     */
    protected void deRegister(Container inContainer) {
        final Component[] components = inContainer.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof Container) deRegister((Container) components[i]);
            if (components[i] instanceof JTextComponent) {
                // The keymap is removed from the global registry when the first text field is
                // reached; its Enter binding is stripped too, so later text fields find nothing to
                // remove.
                final Keymap removedKeyMap = JTextComponent.removeKeymap(keyMapKey);
                if (removedKeyMap != null) {
                    final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
                    if (enterKeyStroke != null) removedKeyMap.removeKeyStrokeBinding(enterKeyStroke);
                }
                ((JTextComponent) components[i]).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            }
            else if (components[i] instanceof JComponent) {
                ((JComponent) components[i]).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
                ((JComponent) components[i]).unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            }
        }
    }

    @Override
    public void dispose() {
        // Bindings are taken out before the window is released; the second removeKeymap covers a
        // dialog that has no text fields.
        deRegister(this);
        JTextComponent.removeKeymap(keyMapKey);
        super.dispose();
        // The window is dropped from the stack after disposal.
        TopWindowManager.removeWindowFromStack(this);
    }
}
