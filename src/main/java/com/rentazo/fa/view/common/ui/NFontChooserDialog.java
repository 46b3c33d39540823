package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Document-modal font chooser. selectFont shows it, blocks until it is hidden, disposes it, and
 * returns the chosen font or null.
 */
public class NFontChooserDialog extends JDialog implements ActionListener
{

    private static ResourceHandler resources = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String TITLE = resources.getString("FD_TitleNoColon");
    private static final String OK_STRING = resources.getString("OK_Str");
    private static final String CANCEL_STRING = resources.getString("Cancel_Str");

    /**
     * Field initialisers run before the constructor body, so the buttons and pane already exist
     * when the layout is built.
     */
    private JButton okButton = new JButton(OK_STRING), cancelButton = new JButton(CANCEL_STRING);
    private NFontPane fontPane = new NFontPane();
    private Font selectedFont = null;

    /**
     * Create a new dialog. The dialog is initially not visible.
     * <P>
     * You can display the font chooser dialog by calling one of the static methods, or by calling
     * the {@code setVisible} method passing {@code true}.
     *
     * @param parent The parent window for this dialog.
     */
    public NFontChooserDialog(Window parent)
    {
        this(parent, null);
    }

    /**
     * Create a new dialog displaying the specified title, and using the specified parent window. The dialog is initially
     * not visible.
     * <P>
     * You can display the font chooser dialog by calling one of the static methods, or by calling
     * the {@code setVisible} method passing {@code true}.
     *
     * @param parent The parent window for this dialog.
     * @param title  Text to replace the default title text
     */
    public NFontChooserDialog(Window parent, String title)
    {
        // We want a document modal dialog.
        super(parent, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);

        // The default title comes from the bundle. A non-null title replaces it.
        if(title != null) {
            setTitle(title);
        }

        okButton.setOpaque(false);
        cancelButton.setOpaque(false);

        // Hiding lets setVisible return to selectFont. A close from the window frame bypasses
        // actionPerformed, so selectedFont stays null, as with Cancel.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow",
                                                     "fill:default:grow, default"));

        // The buttons sit in columns 2 and 4. Spare width is split 80/20 between the outer gaps,
        // so the buttons lean to the right.
        FormLayout buttonLayout = new FormLayout("5px:grow(80), default, 5dlu, default, 5px:grow(20)",
                                                 "2dlu, default, 2dlu");
        // The column group keeps OK and Cancel the same width.
        buttonLayout.setColumnGroups(new int[][]{{2, 4}});
        JPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);

        buttonPanel.add(okButton, "2,2");
        buttonPanel.add(cancelButton, "4,2");

        mainPanel.add(fontPane, "1,1");
        mainPanel.add(buttonPanel, "1,2");

        getContentPane().add(mainPanel);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);

        // Packed before positioning, so centring uses the final size.
        pack();

        setLocationRelativeTo(parent);
    }

    public void setShowUseThemeFontChoice(boolean show)
    {
        fontPane.setShowUseThemeFontCheckBox(show);
    }

    /**
     * Show a font chooser dialog with the default title text
     *
     * @param parent The parent window for this dialog. Providing this means that you can move the dialog by
     *               relative locations, and you need not need pass in a top level window as the owning frame.
     * @return The font the user has specified, or {@code null} if they cancelled out of the dialog.
     */
    public static Font selectFont(Window parent, Font initialScaledFont)
    {
        // Each static variant builds a new dialog, because selectFont disposes the one it shows.
        return new NFontChooserDialog(parent).selectFont(initialScaledFont);
    }

    /**
     * Show a font chooser dialog
     *
     * @param parent The parent window for this dialog. Providing this means that you can move the dialog by
     *               relative locations, and you need not need pass in a top level window as the owning frame.
     * @param showUseThemeFontRadio whether to show the "use theme font" choice
     * @return The font the user has specified, or {@code null} if they cancelled out of the dialog.
     */
    public static Font selectFont(Window parent, Font initialScaledFont, boolean showUseThemeFontRadio)
    {
        NFontChooserDialog ncfd = new NFontChooserDialog(parent);
        ncfd.setShowUseThemeFontChoice(showUseThemeFontRadio);
        return ncfd.selectFont(initialScaledFont);
    }

    /**
     * Show a font chooser dialog with the default title text
     *
     * @param parent The parent window for this dialog. Providing this means that you can move the dialog by
     *               relative locations, and you need not need pass in a top level window as the owning frame.
     * @return The font the user has specified, or {@code null} if they cancelled out of the dialog.
     */
    public static Font selectFont(Window parent)
    {
        return new NFontChooserDialog(parent).selectFont();
    }

    /**
     * Show this font chooser dialog on the screen.
     *
     * @return The font the user has specified, or null if they cancelled out of the
     *         dialog.
     */
    public Font selectFont(Font initialScaledFont)
    {
        // Primes the pane before showing. Clearing selectedFont makes a frame close report null.
        fontPane.setSelectedFontScaled(initialScaledFont);
        selectedFont = null;

        // Blocks here until actionPerformed or the window frame hides the dialog.
        setVisible(true);

        // Free the dialog's resources.
        dispose();

        // Non-null only when OK was pressed.
        return this.selectedFont;
    }

    /**
     * Show this font chooser dialog on the screen.
     *
     * @return The font the user has specified, or null if they cancelled out of the
     *         dialog.
     */
    public Font selectFont()
    {
        return this.selectFont((Font)null);
    }

    /**
     * Dispose the dialog. As well as doing the normal {@link JDialog} processing, we also
     * remove ourself from various listeners, to allow garbage collection.
     */
    public void dispose()
    {
        okButton.removeActionListener(this);
        cancelButton.removeActionListener(this);

        super.dispose();
    }

    /**
     * This is called when the user clicks on any of the ok or cancel buttons.
     *
     * @param e The event object.
     */
    public final void actionPerformed(ActionEvent e)
    {
        // Events from any other source are ignored.
        Object src = e.getSource();
        if(src == okButton) {
            selectedFont = fontPane.getSelectedFont();
            setVisible(false);
        } else if(src == cancelButton) {
            selectedFont = null;
            setVisible(false);
        }
    }

    /**
     * @return  e.g. {@code "Arial - normal - 18"}
     */
    public static String getFontDisplayString(Font font)
    {
        // A null font gives null, not an empty string.
        if (font == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String name = font.getFontName();
        // Bold and italic together give "bold italic". Neither gives "normal".
        String style = (font.isBold()
            ? (font.isItalic()
                ? "bold italic"
                : "bold")
            : (font.isItalic()
                ? "italic"
                : "normal"));
        String size = Integer.toString(font.getSize());


        // A null name prints as empty, e.g. " - bold - 12".
        sb.append((name == null) ? "" : name).append(" - ").append(style).append(" - ").append(size);

        return sb.toString();
    }

    /**
     * Demo: the chosen font is remembered and offered as the starting font on the next click.
     */
    public static void main(String[] args)
    {
        try {
            // If the system look and feel cannot be set, the default one stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
        }

        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JButton fontButton = new JButton("Font Chooser");
        fontButton.addActionListener(
            new ActionListener()
            {
                Font lastFont = null;

                public void actionPerformed(ActionEvent e)
                {
                    Font font = NFontChooserDialog.selectFont(frame, lastFont);
                    if(font != null) {
                        System.out.println(font);
                        lastFont = font;
                    }
                }
            }
            );
        frame.getContentPane().add(fontButton);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
