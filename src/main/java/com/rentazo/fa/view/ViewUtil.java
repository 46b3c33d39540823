package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.MarketHours;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Caret;
import javax.swing.text.Document;

/**
 * Provides a set of utility methods for views.
 */
public class ViewUtil
{
    /*-====================================================================================================*/
    /* Static Fields */
    private static final String NEW_LINE = "\r\n";
    private static File filePath;

    private ViewUtil()
    {
        // Thrown so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    public static void initSystemDPI(){
        ScaleUtil.setSystemDPI(Toolkit.getDefaultToolkit().getScreenResolution());
        // Keeps the JavaFX runtime alive after its last window closes, so a later FX window can
        // open. This is set before the toolkit is started.
        Platform.setImplicitExit(false);
        if (ScaleUtil.shouldScaleFont()) {
            // creating a JFXPanel initializes the JavaFX toolkit
            JFXPanel panel = new JFXPanel();
        }
    }

    /**
     * This method will derive either a darker or brighter version of the
     * given color using <code>Color.darker()</code> and
     * <code>Color.brighter()</code>. In some cases, the <code>
     * Color.darker()</code> method does not do anything, so we test to
     * ensure that the color is different after calling <code>
     * Color.darker()</code>. If it is not different, return
     * <code>Color.brighter()</code> instead.
     * 
     * @param color Color to derived from.
     * 
     * @return Brighter or darker version of <code>color</code>.
     */
    public static Color deriveSelectedColor(final Color color)
    {
        Color newColor = color.darker();
        if (newColor.equals(color))
        {
            newColor = color.brighter();
        }
        return newColor;
    }

    /**
     * This function will return the root of the component tree
     * 
     * @param component the component whose root you would like to find
     * @return the component that is the root of the component tree
     */
    public static Component getRootComponent(final Component component)
    {
        if (component == null)
        {
            return null;
        }
        // A component with no parent is returned itself.
        Component c = component;
        Component parentComponent = component;
        while ((c = c.getParent()) != null)
        {
            parentComponent = c;
        }
        return parentComponent;
    }
    
    public static View getRootView(final Component component){
        if (component == null){
            return null;
        }
        Component c = component;
        // Returns the nearest View, starting with the component itself, or null if none encloses
        // it.
        if (c instanceof View){//this tests the component as well.
            return (View)c;
        }
        while ((c = c.getParent()) != null)
        {
            if (c instanceof View){
                return (View)c;
            }
        }
        return null;
    }

    public static Container getLastFocusedContainer() {

        Window activeWindow = null;

        // Walks up the owners from the active window and returns the first one showing, or null if
        // none is.
        for (activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow(); (null != activeWindow);activeWindow = activeWindow.getOwner()) {

            if (activeWindow.isShowing()) {

                break;
            }
        }

        return activeWindow;
    }

    public static ILFrame getILFrame(final Component comp)
    {
        if (comp instanceof NILParentFrame)
        {
            return ((NILParentFrame)comp).getIlFrame();
        }
        // Returns the frame of the nearest NILParentFrame, starting with the component itself, or
        // null.
        for (Component c = comp; c != null; c = c.getParent())
        {
            if (c instanceof NILParentFrame)
            {
                return ((NILParentFrame)c).getIlFrame();
            }
        }
        return null;
    }
    /**
     * fetch the parent JFrame of this component
     * 
     * @param comp Component whose JFrame you want
     * @return parent JFrame of this component
     */
    public static JFrame getJFrame(final Component comp)
    {
        // Returns the nearest enclosing JFrame, including the component itself. Null input gives
        // null.
        if (comp instanceof JFrame)
        {
            return (JFrame)comp;
        }
        Component c = comp;
        while (c != null)
        {
            if (c instanceof JFrame)
            {
                return (JFrame)c;
            }
            c = c.getParent();
        }

        return null;
    }
    /**
     * fetch the parent JDialog of this component
     * 
     * @param comp Component whose JDialog you want
     * @return parent JDialog of this component
     */
    public static JDialog getJDialog(final Component comp)
    {
        // Returns the nearest enclosing JDialog, including the component itself. Null input gives
        // null.
        if (comp instanceof JDialog)
        {
            return (JDialog)comp;
        }
        Component c = comp;
        while (c != null)
        {
            if (c instanceof JDialog)
            {
                return (JDialog)c;
            }
            c = c.getParent();
        }

        return null;
    }
    
    /**
     * wallPaper() will draw the src image as a wall on component, g.
     * @param component The component to use to derive it's size
     * @param g the graphics object to draw the images
     * @param image the image to tile onto g.
     */
    public static void wallPaper(final Component component,
            final Graphics g, 
            final Image image){
        Dimension compsize = component.getSize();
        // Waits for loading first, because an image's width and height are not known until it has
        // loaded.
        waitForImage(component, image);
        int patchW = image.getWidth(component);
        int patchH = image.getHeight(component);

        // Tiles column by column from the top-left. Edge tiles are clipped by the component's
        // bounds.
        for(int r = 0; r < compsize.width; r+=patchW){
            for(int c = 0; c < compsize.height; c+=patchH){
                g.drawImage(image, r, c, component);
            }
        }
    }
    
    
    public static void waitForImage(final Component component, final Image image){
        MediaTracker tracker = new MediaTracker(component);
        try{
            tracker.addImage(image, 0);
            // Blocks the calling thread until the image has loaded. An interrupt is printed and
            // the method returns without the image.
            tracker.waitForID(0);
        }catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    /** getWindowBounds() will get the coordinates of a component, relative
     * to the window it's in.
     * 
     * @param inComponent a component in a window
     * @return Rectangle holding the position of the component
     **/
    public static Rectangle getWindowBounds(final JComponent inComponent){
        // Coordinates are relative to the content pane, not the window frame. Both components must
        // be showing, because their screen locations are compared.
        Component rootComponent = ViewUtil.getContentPane(inComponent);
        Rectangle componentBounds = inComponent.getBounds();
        Point rootLocation = rootComponent.getLocationOnScreen();
        Point componentLocation = inComponent.getLocationOnScreen();
        
        componentBounds.setLocation((componentLocation.x - rootLocation.x),
                                    (componentLocation.y - rootLocation.y));
        
        return componentBounds;
    }

    
    /**
     * Resize comp to fit the given string in the given font.
     * @param oeFont font used to measure the string
     * @param comp JComponent to resize
     * @param string The String that will be used to determine the
     * component's new width.
     */
    public static void resizeField(final Font oeFont,
            final JComponent comp, 
            final String string){
         
        // Height becomes one line of the font plus top and bottom insets. Both preferred and
        // minimum sizes are set so layouts cannot squeeze the field.
        FontMetrics metrics = comp.getFontMetrics(oeFont);
        int width = metrics.stringWidth(string); // Get string's length
        Dimension size = comp.getPreferredSize(); // Get preferred Size
        Insets in = comp.getInsets(); // Get insets from preferred size

        int height = metrics.getHeight();
        int extra = 0;
        size.height = height + in.top + in.bottom; // set new height
        size.width = width + in.left + in.right + extra; // set new width
        comp.setPreferredSize(size); // set preferred size
        comp.setMinimumSize(size);
    }

    /**
     * Resize the width of comp to fit the given string in the given font.
     * @param oeFont font used to measure the string
     * @param comp JComponent to resize
     * @param string The String that will be used to determine the
     * component's new width.
     */
    public static void resizeField2(final Font oeFont,
            final JComponent comp, 
            final String string){

        FontMetrics metrics = comp.getFontMetrics(oeFont);
        int width = metrics.stringWidth(string); // Get string's length
        Dimension size = comp.getPreferredSize(); // Get preferred Size
        Insets in = comp.getInsets(); // Get insets from preferred size
        int extra = 0;
        
        // Only the width changes. The height of the current preferred size is kept.
        size.width = width + in.left + in.right + extra; // set new width
        comp.setPreferredSize(size); // set preferred size
        comp.setMinimumSize(size);
    }

    /** Load an image found in images/.
     *
     * @param filename the name of the file.
     * @return The image, or null if there was a problem.
     */
    public static Image getImage(final String filename){
        try{
            String folder = Util.getImageResourceFolder();
            String expandedFilename = "com/rentazo/fa/resources/images/" + folder + filename;
            // Looked up through the system class loader under a folder chosen by Util. Returns
            // null rather than throwing when the image is missing.
            URL url = ClassLoader.getSystemResource(expandedFilename);
            if(url == null){
                throw new FileNotFoundException("Image file not found: " + expandedFilename);
            }

            return Toolkit.getDefaultToolkit().getImage(url);
        }catch(Exception e){
            StringOut.println("Unable to load image: " + filename);
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Load a SVG image as an Icon.
     * @param filename
     * @param points
     * @param color
     */
    public static Icon getImageIcon(final String filename, int points, final Color color) {
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + filename, points, color);
    }
    
    /**
     * Load a SVG image as an Icon using user default coloring
     * @param filename
     */
    public static Icon getImageIcon(final String filename) {
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + filename, LAFSettings.getToolBarIconHeight(), LAFSettings.getToolBarFgColor());
    }
    
    public static void installCornerPreview(final JScrollPane scrollPane) {
      Icon icon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glookup.svg", 10);
      
      final JButton previewButton = new JButton(icon);
      // One popup per scroll pane, reused for every click on the corner button.
      final PreviewPopup previewPopup = new PreviewPopup(scrollPane);
      previewButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          previewPopup.showUpInCorner(previewButton);
        }
      });
      scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, previewButton);
    }

    public static Border getEtchedGapBorder()
    {
        int gapSize = 5;
        return getEtchedGapBorder(gapSize);
    }

    /**
     * An etched border with an empty gap of the given size on both sides.
     */
    public static Border getEtchedGapBorder(final int gapSize)
    {
        // Produces an outer gap, then the etch, then an inner gap of the same size on every side.
        Border border = BorderFactory.createCompoundBorder(new EmptyBorder(gapSize, gapSize, gapSize, gapSize),
                new EtchedBorder());
        return BorderFactory.createCompoundBorder(border, new EmptyBorder(gapSize, gapSize, gapSize, gapSize));
    }

    /**
     * Builds a 256 entry ARGB gradient running from black through the
     * given mid tone to white.
     */
    public static int[] getColorMap(final Color midTone)
    {
        Color[] tones = {Color.BLACK, midTone, Color.WHITE};
        // The range lengths must add up to 256, the size of colorMap. Black to the mid tone fills
        // indexes 0..127 and the mid tone to white fills 128..255, so the mid tone appears at both
        // 127 and 128.
        float[] toneRanges = {128.0F, 128.0F};
        int[] colorMap = new int[256];
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < toneRanges.length; i++)
        {
            int rangeLength = (int)toneRanges[i];
            endIndex = startIndex + rangeLength;
            int startRGB = tones[i].getRGB();
            int endRGB = tones[i + 1].getRGB();
            // Masking drops the alpha of the input tones. Each entry is given full opacity when it
            // is stored below.
            int sr = (startRGB & 0xff0000) >> 16;
            int sg = (startRGB & 0xff00) >> 8;
            int sb = startRGB & 0xff;
            int er = (endRGB & 0xff0000) >> 16;
            int eg = (endRGB & 0xff00) >> 8;
            int eb = endRGB & 0xff;
            float dr = er - sr;
            float dg = eg - sg;
            float db = eb - sb;
            if (rangeLength > 1)
            {
                // Divides by length minus one so the last entry of each range lands exactly on the
                // end tone. Example: black to (128,128,128) steps by 128/127, about 1.008, and j =
                // 127 gives red 128.
                dr /= (float)(rangeLength - 1);
                dg /= (float)(rangeLength - 1);
                db /= (float)(rangeLength - 1);
            }
            int r = 0;
            int g = 0;
            int b = 0;
            for (int j = 0; j < rangeLength; j++)
            {
                r = sr + (int)(dr * j);
                g = sg + (int)(dg * j);
                b = sb + (int)(db * j);
                colorMap[startIndex + j] = 0xff000000 | r << 16 | g << 8 | b;
            }
            startIndex = endIndex;
        }
        return colorMap;
    }

    public static JLayeredPane getLayeredPane(final Component component)
    {
        JLayeredPane layeredPane = null;
        if (component instanceof JFrame)
        {
            layeredPane = ((JFrame)component).getLayeredPane();
        }
        else if (component instanceof JInternalFrame)
        {
            layeredPane = ((JInternalFrame)component).getLayeredPane();
        }
        else if (component instanceof JDialog)
        {
            layeredPane = ((JDialog)component).getLayeredPane();
        }
        else
        {
            // The component must lie inside a JFrame, JInternalFrame or JDialog. The walk has no
            // null check at the top of the tree.
            return getLayeredPane(component.getParent());
        }
        return layeredPane;
    }

    public static Component getGlassPane(final Component component)
    {
        Component glassPane = null;
        if (component instanceof JFrame)
        {
            glassPane = ((JFrame)component).getGlassPane();
        }
        else if (component instanceof JInternalFrame)
        {
            glassPane = ((JInternalFrame)component).getGlassPane();
        }
        else if (component instanceof JDialog)
        {
            glassPane = ((JDialog)component).getGlassPane();
        }
        else
        {
            return getGlassPane(component.getParent());
        }
        return glassPane;
    }

    public static Container getContentPane(final Component component)
    {
        Container contentPane = null;
        if (component instanceof JFrame)
        {
            contentPane = ((JFrame)component).getContentPane();
        }
        else if (component instanceof JInternalFrame)
        {
            contentPane = ((JInternalFrame)component).getContentPane();
        }
        else
        {
            // Only a JFrame or a JInternalFrame ends this search.
            return getContentPane(component.getParent());
        }
        return contentPane;
    }

    public static void setLayeredPane(final JLayeredPane layeredPane, final Component component)
    {
        if (component instanceof JFrame)
        {
            ((JFrame)component).setLayeredPane(layeredPane);
        }
        else if (component instanceof JInternalFrame)
        {
            ((JInternalFrame)component).setLayeredPane(layeredPane);
        }
        else if (component instanceof JDialog)
        {
            ((JDialog)component).setLayeredPane(layeredPane);
        }
        else
        {
            setLayeredPane(layeredPane, component.getParent());
        }
    }

    public static void setGlassPane(final Component glassPane, final Component component)
    {
        if (component instanceof JFrame)
        {
            ((JFrame)component).setGlassPane(glassPane);
        }
        else if (component instanceof JInternalFrame)
        {
            ((JInternalFrame)component).setGlassPane(glassPane);
        }
        else if (component instanceof JDialog)
        {
            ((JDialog)component).setGlassPane(glassPane);
        }
        else
        {
            setGlassPane(glassPane, component.getParent());
        }
    }

    /**
     * Returns the closest JFrame, JInternalFrame or JDialog containing the component.
     */
    public static Container getFrame(final Component component)
    {
        // Null-safe. Returns null when no JFrame, JInternalFrame or JDialog encloses the
        // component.
        Container frame = null;
        if (component != null)
        {
            if (!(component instanceof JFrame) && !(component instanceof JInternalFrame)
                    && !(component instanceof JDialog))
            {
                return getFrame(component.getParent());
            }
            frame = (Container)component;
        }
        return frame;
    }

    public static void setEnabledComponent(final JComponent component, final boolean enable)
    {
        setEnabledComponent(component, enable, true);
    }

    /**
     * Enables or disables the component and all of its children.
     * Text fields are also made (non-)editable.
     */
    public static void setEnabledComponent(final JComponent component, final boolean enable, final boolean includeJLabels)
    {
        // With includeJLabels false, labels keep their state at every depth. Text fields are also
        // made (non-)editable so disabled fields cannot be typed into.
        if (includeJLabels || !(component instanceof JLabel))
        {
            component.setEnabled(enable);
        }
        if (component instanceof JTextField)
        {
            ((JTextField)component).setEditable(enable);
        }
        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof JComponent)
            {
                setEnabledComponent((JComponent)components[i], enable, includeJLabels);
            }
            else if (includeJLabels || !(components[i] instanceof JLabel))
            {
                components[i].setEnabled(enable);
            }
        }
    }

    public static void setChildrenFocusable(final boolean focusable, final Container container)
    {
        // Applies to the container and every descendant that is a Container. Plain AWT leaf
        // components are left as they are.
        container.setFocusable(focusable);
        Component[] children = container.getComponents();
        for (Component child : children)
        {
            if (child instanceof Container)
            {
                setChildrenFocusable(focusable, (Container)child);
            }
        }
    }

    public static boolean childHasFocus(final Component component)
    {
        boolean hasFocus = false;
        // True when the component or any descendant owns focus. Null gives false.
        if (component == null)
        {
            hasFocus = false;
        }
        else if (component.hasFocus())
        {
            hasFocus = true;
        }
        else if (component instanceof Container)
        {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                if (childHasFocus(children[i]))
                {
                    hasFocus = true;
                    break;
                }
            }
        }
        return hasFocus;
    }

    public static Border getTitleBorder(final String title)
    {
        return ViewDefaults.getTitleBorder(title);
    }

    /**
     * Names the "Open" button of the file chooser so it can be located in QA mode.
     */
    private static void nameImportButton(final Component inComp)
    {
        StringOut.println("Comp: " + inComp.getClass().getName());
        // Walks the whole component tree and names any button whose text is "Open", ignoring case.
        // Every component visited is logged.
        if (inComp instanceof JButton)
        {
            JButton button = (JButton)inComp;
            String buttonText = button.getText();
            if (buttonText != null)
            {
                StringOut.println("Button: " + button.getText());
                if (button.getText().equalsIgnoreCase("Open"))
                {
                    button.setName("button.import");
                }
            }
            else
            {
                StringOut.println("Button: is null");
            }
        }
        else if (inComp instanceof Container)
        {
            Component[] comps = ((Container)inComp).getComponents();
            if (comps.length > 0)
            {
                for (Component comp : comps)
                {
                    nameImportButton(comp);
                }
            }
        }
    }

    /**
     * Shows an import dialog and returns the contents of the chosen file.
     * Returns null if the dialog was cancelled or the file could not be read.
     */
    public static String fileDialog(final Container parent)
    {
        // Returns null on cancel or read error. Returns "" when approved with no file selected.
        // Otherwise returns every line followed by CRLF, including the last line.
        String returnString = "";
        File file = null;
        JFileChooser fileChooser = null;
        BufferedReader in = null;
        try
        {
            StringBuilder stringBuffer = new StringBuilder();
            fileChooser = new JFileChooser(filePath);
            View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
            fileChooser.setMultiSelectionEnabled(false);
            CustomFilter csvFilter = new CustomFilter("csv", "Text (comma delimited)");
            fileChooser.addChoosableFileFilter(csvFilter);
            fileChooser.addChoosableFileFilter(new CustomFilter("txt", "Text"));
            fileChooser.setFileFilter(csvFilter);
            int retVal = fileChooser.showDialog(parent, "Import");
            // Stored on every return from the dialog, including cancel, so the next dialog opens
            // in the last directory visited.
            filePath = fileChooser.getCurrentDirectory();
            if (retVal == JFileChooser.APPROVE_OPTION)
            {
                if (Boolean.getBoolean("qa.mode"))
                {
                    nameImportButton(fileChooser);
                }
                file = fileChooser.getSelectedFile();
                if (file != null)
                {
                    in = new BufferedReader(new FileReader(file));
                    String buffer;
                    while ((buffer = in.readLine()) != null)
                    {
                        stringBuffer.append(buffer);
                        stringBuffer.append(NEW_LINE);
                    }
                    returnString = stringBuffer.toString();
                    in.close();
                }
            }
            else
            {
                returnString = null;
            }
        }
        catch (IOException ioe)
        {
            StringOut.println("Error reading file " + fileChooser.getName(file));
            returnString = null;
            return returnString;
        }
        finally
        {
            Util.closeStream(in);
        }
        return returnString;
    }

    /**
     * Picks the price attribute used for P&amp;L according to the P&amp;L
     * calculation preference and returns its value for the symbol.
     */
    public static synchronized PriceAD getPriceAttribute(int attributeID, final SymbolData sd, final OrderEntryDefaults defaults)
    {
        Boolean isLastPrePostBidAskDuring = Boolean.TRUE;
        Boolean isBidShortAskLast = Boolean.FALSE;
        Boolean isLastOnly = Boolean.FALSE;
        Boolean isMidOnly = Boolean.FALSE;
        Boolean isLastPlus = Boolean.FALSE;
        // If a read fails, the flags read before the failure keep their new values and the rest
        // keep the defaults above. A null defaults leaves "last pre/post, bid/ask during" in
        // effect.
        try
        {
            String id = OrderEntryDefaults.getProfitAndLossCalculationId(sd != null ? sd.getSubscribedSymbolString()
                    : null);
            isLastPrePostBidAskDuring = Boolean.valueOf(defaults.getProperty(null,
                    id + "account.view.pandl.lastPrePostBidAskDuring", Boolean.toString(false)));
            isBidShortAskLast = Boolean.valueOf(defaults.getProperty(null, id + "account.view.pandl.bidShortAskLong",
                    Boolean.toString(false)));
            isLastOnly = Boolean.valueOf(defaults.getProperty(null, id + "account.view.pandl.last",
                    Boolean.toString(false)));
            isMidOnly = Boolean.valueOf(defaults.getProperty(null, id + "account.view.pandl.mid",
                    Boolean.toString(false)));
            isLastPlus = Boolean.valueOf(defaults.getProperty(null, id + "account.view.pandl.last+",
                    Boolean.toString(false)));
            // nothing selected: fall back to the default setting
            if (!isLastPrePostBidAskDuring && !isBidShortAskLast && !isLastOnly && !isMidOnly && !isLastPlus)
            {
                isLastPrePostBidAskDuring = Boolean.TRUE;
            }
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        // The else-if order sets the priority when more than one preference is true. The "last
        // pre/post, bid/ask during" choice wins over all the others. During market hours it keeps
        // the attributeID passed in, and so does the bid-short/ask-long choice.
        if (isLastPrePostBidAskDuring)
        {
            // With a symbol, that symbol's own market state decides. Without one, the general
            // market hours decide.
            if (sd != null)
            {
                if (!sd.isMarketOpen())
                {
                    attributeID = 116;
                }
            }
            else if (!MarketHours.inMarketHours())
            {
                attributeID = 116;
            }
        }
        else if (isLastOnly)
        {
            attributeID = 116;
        }
        else if (isMidOnly)
        {
            attributeID = 3851;
        }
        else if (isLastPlus)
        {
            attributeID = 202;
        }
        else if (isBidShortAskLast)
        {
            // the requested attribute is used as given
        }
        PriceAD returnValue = null;
        if (sd != null)
        {
            returnValue = (PriceAD)sd.getAttribute(attributeID);
            // Only futures, and only for these three IDs, get a second lookup when the value's
            // text is empty. The result may still be null, and it is always null when sd is null.
            if (returnValue != null && returnValue.toString().equals("") && sd.isFuture()
                    && (attributeID == 35 || attributeID == 34 || attributeID == 3887))
            {
                returnValue = (PriceAD)sd.getAttribute(202);
            }
        }
        return returnValue;
    }

    private static class PreviewPopup extends JPopupMenu implements 
                                                            MouseListener, 
                                                            MouseMotionListener {
        private JScrollPane scrollPane;
        private JViewport viewPort;
        private JLabel zoomWindow;
        private JLabel cursorLabel;
        private JLayeredPane layeredPane;
        private int iconWidth;
        private int iconHeight;
        int ratio;
        // frequently used constant value.
        private static int DELTA = 5;
        // the preview is at most 1/SCALEFACTOR of the viewport size
        private static int SCALEFACTOR = 4;

        public PreviewPopup(final JScrollPane scrollPane) {
          // thin gray border around the popup
          setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

          this.scrollPane = scrollPane;
          viewPort = this.scrollPane.getViewport();
          
          zoomWindow = new JLabel();
          cursorLabel = createCursor();
          layeredPane = new JLayeredPane();
          // The cursor rectangle sits on the higher layer so it is drawn over the thumbnail. Mouse
          // listeners on the layered pane get thumbnail coordinates.
          layeredPane.add(zoomWindow, new Integer(0));
          layeredPane.add(cursorLabel, new Integer(1));

          // this makes cursor invisible
          BufferedImage bim = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
          setCursor(getToolkit().createCustomCursor(bim, new Point(0, 0), "HiddenM"));
          add(layeredPane);

          layeredPane.addMouseListener(this);
          layeredPane.addMouseMotionListener(this);
        }

        public void showUpInCorner(final Component c) {
          if (viewPort.getComponentCount() == 0) {
            return;
          }
          // The dimension that limits the thumbnail decides the ratio. If the viewport is narrower
          // than four times its height, the width sets it. Example: a 400x300 viewport over
          // 1000-wide content gives 1000 / (400 / 4) = 10, so the thumbnail is 100 pixels wide.
          // Integer division rounds the ratio down.
          if (viewPort.getWidth() < viewPort.getHeight() * SCALEFACTOR)
            ratio = viewPort.getComponent(0).getWidth() / (viewPort.getWidth() / SCALEFACTOR);
          else
            ratio = viewPort.getComponent(0).getHeight() / (viewPort.getHeight() / SCALEFACTOR);
          int zoomWindowImageWidth = viewPort.getComponent(0).getWidth() / ratio;
          int zoomWindowImageHeight = viewPort.getComponent(0).getHeight() / ratio;
          
          BufferedImage originalImage = captureComponentViewAsBufferedImage(viewPort.getComponent(0));
          BufferedImage scaledImage = ImageUtil.getScaledInstance(originalImage, 
                  zoomWindowImageWidth, 
                  zoomWindowImageHeight, 
                  RenderingHints.VALUE_INTERPOLATION_BILINEAR,
                  true);

          ImageIcon componentIcon = new ImageIcon(scaledImage);
          iconWidth = componentIcon.getIconWidth();
          iconHeight = componentIcon.getIconHeight();

          zoomWindow.setIcon(componentIcon);
          zoomWindow.setBounds(0, 0, iconWidth, iconHeight);
          
          // The cursor rectangle is the viewport scaled by the same ratio, so it outlines the
          // visible part of the content on the thumbnail. Example: a 400x300 viewport at ratio 10
          // gives a 40x30 cursor.
          int cursorWidth = viewPort.getWidth() / ratio;
          int cursorHeight = viewPort.getHeight() / ratio;
          cursorLabel.setBounds(0, 0, cursorWidth, cursorHeight);
          layeredPane.setPreferredSize(new Dimension(iconWidth, iconHeight));
          int dx, dy;
          dx = componentIcon.getIconWidth() + DELTA;
          dy = componentIcon.getIconHeight() + DELTA;
          // Negative offsets open the popup above and to the left of the button, clear of it by
          // DELTA pixels. Example: a 100x75 thumbnail opens at (-105, -80) from the button.
          dx = -dx;
          dy = -dy;
          show(c, dx, dy);
        }

        public JLabel createCursor() {
          JLabel label = new JLabel();
          label.setBorder(BorderFactory.createLineBorder(Color.black));
          // i would like to hide cursorLabel before layeredPane is
          // displayed
          label.setVisible(false);
          return label;
        }
        
        public void mouseClicked(final MouseEvent e) {
        }

        public void mouseEntered(final MouseEvent e) {
          cursorLabel.setVisible(true);
        }

        public void mouseExited(final MouseEvent e) {
          cursorLabel.setVisible(false);
        }

        public void mousePressed(final MouseEvent e) {
        }

        public void mouseReleased(final MouseEvent e) {
          // Releasing the mouse closes the preview, leaving the view scrolled to where the cursor
          // was.
          setVisible(false);
          cursorLabel.setVisible(false);
        }

        public void mouseDragged(final MouseEvent e) {
          moveCursor(e.getX(), e.getY());
          scrollViewPort();
        }

        public void mouseMoved(final MouseEvent e) {
          moveCursor(e.getX(), e.getY());
          scrollViewPort();
        }

        private void moveCursor(final int x, final int y) {
          int dx, dy;
          // minus two is for some frame border stuff
          dx = Math.max(x - cursorLabel.getWidth() / 2, 0);
          dy = Math.max(y - cursorLabel.getHeight() / 2, 0);
          dx = Math.min(getWidth() - cursorLabel.getWidth() - 2, dx);
          dy = Math.min(getHeight() - cursorLabel.getHeight() - 2, dy);
          cursorLabel.setLocation(dx, dy);
        }

        private void scrollViewPort() {
          Point cursorLocation = cursorLabel.getLocation();
          int dx = (int)Math.max(cursorLocation.getX(), 0);
          int dy = (int)Math.max(cursorLocation.getY(), 0);
         
          dx *= ratio;
          dy *= ratio;
          
          // Maps the cursor back to content coordinates. If fewer than ratio pixels are left
          // before the scroll maximum, the leftover is added so the view can reach the true end,
          // which the thumbnail's rounding would otherwise miss. Example: ratio 10, maximum 1000,
          // viewport 400: dx 595 gives difference 5 and dx becomes 600. A negative difference also
          // passes the test and pulls an overshoot back to maximum minus viewport.
          int difference = scrollPane.getHorizontalScrollBar().getMaximum()
                  - viewPort.getWidth() - dx;
          difference = difference < ratio ? difference : 0;

          dx += difference;

          difference = scrollPane.getVerticalScrollBar().getMaximum() - viewPort.getHeight()
                  - dy;
          difference = difference < ratio ? difference : 0;
          dy += difference;
          
          ((JComponent)viewPort.getComponent(0)).scrollRectToVisible(new Rectangle(dx, dy,
                  viewPort.getWidth(), viewPort.getHeight()));
        }
      }
    // -----------------------

    public static BufferedImage captureComponentViewAsBufferedImage(final Component component) {
        Dimension size = component.getSize();
        // Returns null for a zero-size component. TYPE_INT_RGB drops any transparency in the
        // capture.
        if ((size.height > 0) && (size.width > 0)) {
            BufferedImage bufferedImage = new BufferedImage(size.width, size.height, 
                                                            BufferedImage.TYPE_INT_RGB);
            Graphics bufferedGraphics = bufferedImage.createGraphics();
            component.paint(bufferedGraphics);  // paint the viewport off screen
            bufferedGraphics.dispose();  // release the off-screen graphics buffer
            return bufferedImage;
        }
        return null;
    }
    // -----------------------
    
    /**
     * Sets the width of the preferred size of the given component.
     * @param component
     * @param width
     */
    public static void setPreferredWidth(final JComponent component, final int width){
        // Keeps the other dimension of the current preferred size.
        int height = component.getPreferredSize().height;
        component.setPreferredSize(new Dimension(width, height));
    }
    
    /**
     * Sets the height of the preferred size of the given component.
     * @param component
     * @param height
     */
    public static void setPreferredHeight(final JComponent component, final int height){
        int width = component.getPreferredSize().width;
        component.setPreferredSize(new Dimension(width, height));
    }
    
    public static ILFrame getCurrentILFrameInFocus() {
        ILFrame frame = null;
        // Returns null when there is no focus cycle root or it lies in no ILFrame.
        Container container = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
        if (container != null) {
            frame = View.getParentILFrame(container);
        }
        return frame;
    }
    
    /**
     * Returns true if specified String matches the pattern of email addresses.
     * @param aEmailAddress
     */
    public static boolean isValidEmailAddress(final String aEmailAddress)
    {
      if (aEmailAddress == null) return false;
      boolean result = true;
      try
      {
        InternetAddress emailAddr = new InternetAddress(aEmailAddress);
        emailAddr.validate();
        result = matchesEmailFormat(aEmailAddress);
      }
      catch (AddressException ex)
      {
        result = false;
      }
      return result;
    }
    
    private static boolean matchesEmailFormat(final String aEmailAddress){
      String emailRegex = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
      Pattern emailPattern = Pattern.compile(emailRegex);
      Matcher matcher = emailPattern.matcher(aEmailAddress);
      if ( matcher.matches() ){
        return true;
      }
      return false;
    }

    /**
     * Perform a "select all" on a field.
     */
    public static void selectAll(final JFormattedTextField textField, final Component source)
    {
        if(!textField.hasFocus()){
             textField.requestFocus();
        }
        
        Caret caret = textField.getCaret();
        Document doc = textField.getDocument();
        if (doc != null && caret != null)
        {
            int txtlen = doc.getLength();
            int caretLen = Math.abs(caret.getDot() - caret.getMark());
            /* If there isn't any text in the field, or if everything is
             * already selected, we can skip the extra code below.
             */
            if ((txtlen != 0) && (caretLen != txtlen))
            {
                // Setting the dot and then moving it leaves the mark at 0 and the caret at the
                // end, selecting all text.
                caret.setDot(0);
                caret.moveDot(txtlen);
            }
        }
    }

    /**
     * Get the MAC address of the machine
     */
    public static String getMacAddress() {
        String macAddress = "";
        // Any failure here, including finding no interface for the local address, yields an empty
        // string.
        try{
            InetAddress address = InetAddress.getLocalHost();
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            byte [ ] mac = ni.getHardwareAddress();
            macAddress = macAddressFormat(mac);
        }
        catch(Exception e)
        {
            StringOut.printException(e);
            macAddress = "";
        }

        return macAddress;
    }

    
    /**
     * Convert the MAC address of the Byte[] to a string
     * (8-bit values are unsigned).
     */
    private static String macAddressFormat( final byte[] mac )
    {
        char[] digits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D',
                        'E','F' };
        int nibble = 0;
        String s = "";
   
        // A null or empty hardware address gives six zero pairs rather than an empty string.
        if (mac == null || mac.length == 0)
        {
            s = "00-00-00-00-00-00";
        }
        else
        {
            int n = mac.length;
            for (int i = 0; i < n; ++i)
            {
              int b = mac[i];
              if (i > 0)
              {
                  s += '-'; // Add the separator
              }
              // Masking with 240 and 15 keeps only the low eight bits, so negative bytes still
              // print as two hex digits. Example: byte -1 becomes "FF" and byte 10 becomes "0A".
              nibble = (b&240)>>4;
              s += digits[nibble];
              nibble = b&15;
              s += digits[nibble];
            }
        }
   
        return s;
    }
    
    /**
     * Displays a message dialog if not connected to OE
     * @param parent
     * @return false if not connected
     */
    public static boolean checkAndDisplayOEConnection(final Component parent)
    {
        boolean retval = true;
        if (!OEServerConnection.isConnected())
        {
            // Modal, so this blocks until the user dismisses the message.
            JOptionPane.showMessageDialog(parent, "You are not logged into the OE Server.");
            retval = false;
        }
        return retval;
    }

    /**
     * This method will look for the parent's multi-monitor environment.
     */
    public static void centerOnParent(final Component parent, final Component child)
    {
        centerOnParent(parent, child, false);
    }
        
    /**
     * Center the given component on the given parent.  If the centered child
     * would not fit on the parent's screen, it is placed at the parent's
     * location instead.
     *
     * <p>This method will look for the parent's multi-monitor environment.</p>
     */
    public static void centerOnParent(Component parent, final Component child, final boolean checkScreenBounds)
    {
        // Without a parent, the focused ILFrame's frame is used. If none is found, the child is
        // not moved.
        if (parent == null)
        {
            Container container = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
            ILFrame tmp = View.getParentILFrame(container);
            parent = (tmp == null) ? null : tmp.getFrame();
        }
        
        if (null == parent)
        {
            return;
        }

        // Need to know the graphics env., and not any global multi-mon env.
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();

        if (null == gc)
        {
            StringOut.println(
                "ViewUtil.centerOnParent(): The parent has not been added to a container yet, so there is no GraphicsConfiguration. Returning.");
            return;
        }
        Rectangle rect = gc.getBounds();

        Rectangle pRect = parent.getBounds();

        // Internal frame bounds are relative to their desktop, not the screen, so the screen shift
        // is skipped for them.
        if (!(parent instanceof JInternalFrame))  // do for all, except for internal
        {
            // Steps the screen rectangle by whole screen widths until it covers the parent's x.
            // This treats the screens as equal-width neighbours. Example: a 1920-wide screen at x
            // 0 and a parent at x 2000 move the rectangle to x 1920.
            while (rect.x > pRect.x)
            {
                rect.x -= rect.width;
            }
            while (((rect.x + rect.width) < pRect.x))
            {
                rect.x += rect.width;
            }
        }

        Point location = parent.getLocationOnScreen();
        
        Dimension dim = child.getSize();
        int offsetY = (pRect.height - dim.height) / 2;
        int offsetX = (pRect.width - dim.width) / 2;
        location.x += offsetX;
        location.y += offsetY;

        if (contains(rect, location.x, location.y, dim.width, dim.height))
        {
            child.setLocation(location);
        }
        else
        {
            // The first fallback uses getLocation, which is in screen coordinates only for
            // top-level windows. The last fallback places the child at the parent's screen
            // location even if it does not fit.
            if (contains(rect, parent.getLocation().x, parent.getLocation().y, dim.width, dim.height))
            {
                child.setLocation(parent.getLocation());
            }
            else
            {
                child.setLocation(parent.getLocationOnScreen().x, 
                parent.getLocationOnScreen().y);

            }
        }
        if (checkScreenBounds){
            checkScreenBounds(child);
        }
    }

    private static boolean contains(final Rectangle rectangle, final int x, final int y, final int width, final int height)
    {

        // Requires the whole child rectangle inside, with edges counted as inside. Example: in a
        // 0..1920 screen, x 1520 with width 400 fits and x 1521 does not.
        if ((x < rectangle.x) || (x > rectangle.x + rectangle.width))
        {
            return false;
        }
        if ((y < rectangle.y) || (y > rectangle.y + rectangle.height))
        {
            return false;
        }
        if (x+width > rectangle.x + rectangle.width)
        {
            return false;
        }
        if (y+height > rectangle.y + rectangle.height)
        {
            return false;
        }

        return true;
    }
    
    /**
     * Centers the child on the screen containing the parent.  For MDI
     * parents, the main frame's location is used as the screen origin.
     **/
    public static void centerOnScreen(final Component parent, final Component child)
    {
        Point parentPoint = new Point(0,0);
        if (parent != null)
        {
            try
            {
                parentPoint = parent.getLocationOnScreen();
            }
            catch (IllegalComponentStateException icse)
            {
                StringOut.printException(icse);
            }
        }
        
        
        Dimension screenSize = ILFrame.getScreenSize();
        Point locationOnScreen = new Point(0,0);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        int j = 0;
        for (j=0; j<gs.length; j++)
        {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle rect = gc.getBounds();
            if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
            {
                if (rect.contains(parentPoint))
                {
                    screenSize = rect.getSize();
                    locationOnScreen = rect.getLocation();
                    break;
                }
            }
        }
        Rectangle rect = child.getBounds();
        // For MDI parents, only the origin changes to the main frame's screen location. The size
        // found above is still used.
        if (ILFrame.isMDI(parent)){
        	try {
				JFrame mainFrame = ILFrame.getMainFrame();
				try { 
					locationOnScreen= mainFrame.getLocationOnScreen();
				}
		        catch (IllegalComponentStateException icse)
		        {
		            StringOut.printException(icse);
		        }
			} catch (Exception e) {
				StringOut.printException(e);
			}
        }
        // The screen is the one holding the parent's top-left corner. A null or unshown parent
        // counts as (0,0), and ILFrame.getScreenSize is used when no raster screen contains it.
        // Example: a 1920x1080 screen at (1920,0) and a 400x300 child give (2680, 390).
        child.setLocation(((screenSize.width - rect.width)/2)+locationOnScreen.x,
                          ((screenSize.height - rect.height)/2)+locationOnScreen.y);
    }
    
    public static void centerOnScreen(final Component window, final Point pointOnScreen) {
        centerOnScreen(window, pointOnScreen, 0, 0);
    }
    
    public static void centerOnScreen(final Component window, final Point pointOnScreen, int xOffset, int yOffset) {
        Point location = getCenterOnScreenPoint(window.getBounds(), pointOnScreen);
        // When no screen contains the point, the window goes 10 right and 15 below the point
        // instead of being centered.
        if (location == null) {
            location = new Point(pointOnScreen);
            if (location != null) {
                location.setLocation(location.x + 10, location.y + 15);
            }
        }
        if (location != null) {
            window.setLocation(location.x + xOffset, location.y + yOffset);
        }
    }
    
    /**
     * This method will find the screen containing the given location
     * and return a point that indicates where this bounds would
     * be centered on that screen, or null if no screen contains it.
     **/
    private static Point getCenterOnScreenPoint(final Rectangle bounds, final Point pointOnScreen) {
        // use the multiple monitor environment
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();
        GraphicsDevice[] deviceList = env.getScreenDevices();
        boolean found = false;
        // search for the screen containing the point
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(pointOnScreen.x, pointOnScreen.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }
        Point location = null;
        if (found) {
            int x = screenBounds.x + (screenBounds.width - bounds.width) / 2;
            int y = screenBounds.y + (screenBounds.height - bounds.height) / 2;
            location = new Point(x, y);
        }
        return location;
    }    

    public static Point getCenterOfScreenContainingPoint(final Point referenceScreenPoint) {
        // use the multiple monitor environment
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();
        GraphicsDevice[] deviceList = env.getScreenDevices();
        boolean found = false;
        // search for the screen containing the point
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(referenceScreenPoint.x, referenceScreenPoint.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }
        Point centerPoint = null;
        if (found) {
            int x = screenBounds.x + screenBounds.width / 2;
            int y = screenBounds.y + screenBounds.height / 2;
            centerPoint = new Point(x, y);
        }
        return centerPoint;
    }        

    
    public static void centerDialogOnParentFrame(final JDialog childDialog, final ILFrame parentFrame) {
        int childX = (parentFrame.getWidth() - childDialog.getWidth()) / 2 + parentFrame.getX();
        int childY = (parentFrame.getHeight() - childDialog.getHeight()) / 2 + parentFrame.getY();
        if (childY < 0) {
          childY = 0;  // don't push it off the top
        }
        Point newLocation = new Point(childX, childY);
        // In MDI mode the parent's coordinates are inside the desktop pane, so the pane's offset
        // is added. Without it the dialog is placed as if the desktop started at the origin.
        if (parentFrame.isMDIFrame()) {
            // launched from MDI desktop, but have to accommodate translated view,
            // so any location points managed here must include the desktop
            // pane viewport offset
            Point desktopLaneLocation = MDILayout.getDesktopPaneLocation();
            newLocation.translate(desktopLaneLocation.x, desktopLaneLocation.y);
        }
        childDialog.setLocation(newLocation);        
    }
        
    /*
    *   Overload without the screen bounds check
    */
    public static void centerFrameOnParent(final ILFrame childFrame, final ILFrame parentFrame){
        centerFrameOnParent(childFrame, parentFrame, false);
    }


    public static void centerFrameOnParent(final ILFrame childFrame, final ILFrame parentFrame, final boolean checkScreenBounds){
      
        Dimension dim = childFrame.getSize();
        centerOnParent(childFrame, dim.width, dim.height, parentFrame, checkScreenBounds);
    }
    
    /*
    *   Overload without the screen bounds check
    */
    public static void centerFrameOnParentByPreferred(final ILFrame childFrame, final ILFrame parentFrame){
        centerFrameOnParentByPreferred(childFrame, parentFrame, false);
    }
    
    public static void centerFrameOnParentByPreferred(final ILFrame childFrame, final ILFrame parentFrame, final boolean checkScreenBounds){
        Dimension pref = childFrame.getPreferredSize();
        centerOnParent(childFrame, pref.width, pref.height, parentFrame, checkScreenBounds);
    }


    private static void centerOnParent(final ILFrame childFrame, final int childWidth, final int childHeight, 
                                       ILFrame parentFrame, final boolean checkScreenBounds)
    {
      if (parentFrame == null) {
        // Preferred method for getting the active frame.
        Container container = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
        parentFrame = View.getParentILFrame(container);      
      }
      
      if (parentFrame == null) {
         StringOut.println(
             "Error - parent frame is null, cannot center " + childFrame.getClass().getSimpleName() + " on parent frame.");
         return;
      }
        
        
        // Example: a parent at (100,50) sized 800x600 and a 400x300 child give (300,200).
        int childX = parentFrame.getX() + (parentFrame.getWidth() - childWidth) / 2;
        int childY = parentFrame.getY() + (parentFrame.getHeight() - childHeight) / 2;
        if (childY < 0) {
          childY = 0;  // don't push it off the top
        }
        childFrame.setLocation(childX, childY);
        if (checkScreenBounds) {
           checkScreenBounds(childFrame);
        }
    }

    
/*
*   Center on the parent's screen using the child's current size
*/
    public static void centerOnParentScreen(final ILFrame childFrame, final ILFrame parentFrame){
        Dimension dim = childFrame.getSize();
        centerOnParentScreen(childFrame, dim.width, dim.height, parentFrame);
    }

/*
*   Center on the parent's screen using the child's preferred size
*/
    public static void centerOnParentScreenByPreferred(final ILFrame childFrame, final ILFrame parentFrame){
        Dimension pref = childFrame.getPreferredSize();
        centerOnParentScreen(childFrame, pref.width, pref.height, parentFrame);
    }
    
    private static void centerOnParentScreen(final ILFrame childFrame,
                                             final int childWidth,
                                             final int childHeight,
                                             ILFrame parentFrame)
    {

      Point point = null;
      if (parentFrame == null) {
        // Preferred method for getting the active frame.
        Container container = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
        parentFrame = View.getParentILFrame(container);      
      }
      
      // Unlike centerOnParent, a missing parent does not stop the move. The screen holding (0,0)
      // is used instead.
      if (parentFrame == null) {
         StringOut.println(
             "Error - parent frame is null, cannot center " + childFrame.getClass().getSimpleName() + " on parent screen."); 
         // cannot get point due to no parent frame
      }
      else {
        // get parent frame location
        point = parentFrame.getLocation();
      }
      if ( point == null ) {
        // screen 0
        point = new Point(0,0);
      }

      // use this point to determine which screen we want to be apart of using multiple monitor environment
      Rectangle screenRectangle = getClosestScreenContainingPoint(point);
      
      int childX = screenRectangle.x + (screenRectangle.width - childWidth) / 2;
      int childY = screenRectangle.y + (screenRectangle.height - childHeight) / 2;
      if (childY < 0) {
        childY = 0;  // don't push it off the top
      }
      childFrame.setLocation(childX, childY);
                       
    }


/*
*   This gets the screen bounds for the closest screen containing this point using multiple view environment
*/
    private static Rectangle getClosestScreenContainingPoint(final Point location)
    {
        int newX = location.x;
        int newY = location.y;

        // Negative coordinates are clamped to 0. A point past the farthest right or bottom screen
        // edge is pulled back 200 pixels inside it. Example: screens spanning x 0..3839 turn x
        // 5000 into 3639.
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }

        int maxScreenX = 0;
        int maxScreenY = 0;

        // use the multiple monitor environment
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] deviceList = env.getScreenDevices();
        
        // search for the real screens
        for (GraphicsDevice gd : deviceList) {
            if (gd.getType() != GraphicsDevice.TYPE_RASTER_SCREEN){
                continue;
            }
            
            GraphicsConfiguration graphicsConfiguration = gd.getDefaultConfiguration();
            Rectangle screenBounds = graphicsConfiguration.getBounds();
            int screenLastX = screenBounds.x + screenBounds.width - 1;
            if (screenLastX > maxScreenX)
            {
                maxScreenX = screenLastX;
            }
            int screenLastY = screenBounds.y + screenBounds.height - 1;
            if (screenLastY > maxScreenY)
            {
                maxScreenY = screenLastY;
            }
        }

        if (newX > maxScreenX) {
            newX = maxScreenX - 200;    // try not to get off screen
        }
        if (newY > maxScreenY) {
            newY = maxScreenY - 200;    // try not to get off screen
        }
        
        return getGraphicsScreenBoundsContainingPoint(new Point(newX, newY), true);
    }
    
/*
*   This gets the screen bounds for the screen containing this point using multiple view environment
*/
    private static Rectangle getGraphicsScreenBoundsContainingPoint(final Point point, boolean returnDefaultIfNotFound)
    {
      Rectangle screenBounds = null;
      
      // use the multiple monitor environment
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] deviceList = env.getScreenDevices();
      
      // search for the screen containing the point
      for (GraphicsDevice gd : deviceList) {
          if (gd.getType() != GraphicsDevice.TYPE_RASTER_SCREEN) {
              continue;
          }
          
          GraphicsConfiguration gc = gd.getDefaultConfiguration();
          Rectangle deviceBounds = gc.getBounds();
          
          if (deviceBounds.contains(point)) {
              screenBounds = deviceBounds;
              break;
          }
      }
            
      // Falls back to the maximum window bounds when no raster screen contains the point. Callers
      // passing true never get null.
      if (screenBounds == null && returnDefaultIfNotFound) {
          screenBounds = env.getMaximumWindowBounds();
      }
      return screenBounds;
    }
    
    
    public static void checkScreenBounds(final Component component)
    {
      // check this screen bounds
      Point currentLocation = component.getLocation();
            
      int newX = currentLocation.x;
      int newY = currentLocation.y;
      
      int maxScreenX = 0;
      int maxScreenY = 0;
     
      
      // use the multiple monitor environment
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = ge.getScreenDevices();
      int j = 0;
      for (j=0; j<gs.length; j++)
      {
          GraphicsDevice gd = gs[j];
          GraphicsConfiguration gc = gd.getDefaultConfiguration();
          Rectangle rect = gc.getBounds();
          if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
          {
            // search for the real screens
            int screenLastX = rect.x + rect.width - 1;
            if (screenLastX > maxScreenX)
            {
              maxScreenX = screenLastX;
            }
            int screenLastY = rect.y + rect.height - 1;
            if (screenLastY > maxScreenY)
            {
              maxScreenY = screenLastY;
            }
          } 
      }
      // Only positions past the farthest right or bottom edge of all raster screens are pulled
      // back, by 100 pixels. Left and top are handled later, against the chosen screen.
      if (newX > maxScreenX)
      {
        newX = maxScreenX - 100;
      }
      if (newY > maxScreenY)
      {
        newY = maxScreenY - 100;
      } 
 
      
      Rectangle frameBounds = component.getBounds();
      Rectangle screenBounds = getGraphicsScreenBoundsContainingPoint(new Point(newX, newY), true);
            
      // if possible, make sure the child frame is not so tall that it goes below the screen
      if (frameBounds.height > screenBounds.height) 
      {
          frameBounds.height = screenBounds.height;
          component.setSize(frameBounds.width, frameBounds.height);
      }
      
      int lastScreenY = screenBounds.y + screenBounds.height - 1;
      
      int lastFrameY = newY + frameBounds.height - 1;
      
      // if the bottom edge of the child is below the bottom edge of the screen, then adjust upwards
      if (lastFrameY > lastScreenY) 
      {
          int adjustUp = lastFrameY - lastScreenY;
          newY = newY - adjustUp;
      }
       
      // don't move the child beyond the top edge of the screen
      if (newY < screenBounds.y) 
      {
          newY = screenBounds.y;
      }
      
      // don't move the child beyond the left edge of the screen
      if (newX < screenBounds.x) 
      {
          newX = screenBounds.x;
      }
      
      // setLocation is called only when something changed, so no move events fire for a frame that
      // already fits.
      if (newX != currentLocation.x || newY != currentLocation.y)
      {
          component.setLocation(newX, newY);
      }
    }

    /**
     * When the argument's compile-time type is ILFrame, this overload is chosen rather than the
     * Component one.
     */
    public static void checkScreenBounds(final ILFrame ilFrame)
    {
      // check this screen bounds
      Point currentLocation = ilFrame.getLocation();
            
      int newX = currentLocation.x;
      int newY = currentLocation.y;
      
      int minScreenX = Integer.MAX_VALUE;
      int minScreenY = Integer.MAX_VALUE;
      
      int maxScreenX = 0;
      int maxScreenY = 0;
     
      
      // use the multiple monitor environment
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = ge.getScreenDevices();
      int j = 0;
      for (j=0; j<gs.length; j++)
      {
          GraphicsDevice gd = gs[j];
          GraphicsConfiguration gc = gd.getDefaultConfiguration();
          Rectangle rect = gc.getBounds();
          if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
          {
            // search for the real screens
            if (rect.x < minScreenX)
            {
              minScreenX = rect.x;
            }
            if (rect.y < minScreenY)
            {
              minScreenY = rect.y;
            }
            int screenLastX = rect.x + rect.width - 1;
            if (screenLastX > maxScreenX)
            {
              maxScreenX = screenLastX;
            }
            int screenLastY = rect.y + rect.height - 1;
            if (screenLastY > maxScreenY)
            {
              maxScreenY = screenLastY;
            }
          } 
      }
      if (newX > maxScreenX)
      {
        newX = maxScreenX - 100;
      }
      if (newY > maxScreenY)
      {
        newY = maxScreenY - 100;
      } 
      // if dialog is off the left or top of the screens, bring it back...
      if (newX < minScreenX){
        newX = minScreenX + 10;
      }
      if (newY < minScreenY){
        newY = minScreenY + 10;
      }
      
      
      Rectangle frameBounds = ilFrame.getBounds();
      Rectangle screenBounds = getGraphicsScreenBoundsContainingPoint(new Point(newX, newY), true);
            
      // if possible, make sure the child frame is not so tall that it goes below the screen
      if (frameBounds.height > screenBounds.height) 
      {
          frameBounds.height = screenBounds.height;
          ilFrame.setSize(frameBounds.width, frameBounds.height);
      }
      
      int lastScreenY = screenBounds.y + screenBounds.height - 1;
      
      int lastFrameY = newY + frameBounds.height - 1;
      
      // if the bottom edge of the child is below the bottom edge of the screen, then adjust upwards
      if (lastFrameY > lastScreenY) 
      {
          int adjustUp = lastFrameY - lastScreenY;
          newY = newY - adjustUp;
      }
       
      // don't move the child beyond the top edge of the screen
      if (newY < screenBounds.y) 
      {
          newY = screenBounds.y;
      }
      
      if (newX != currentLocation.x || newY != currentLocation.y)
      {
          ilFrame.setLocation(newX, newY);
      }
    }



    public static void moveAllWindowsOnScreen(){
        // In SDI mode every showing frame is checked against the screen under its own position,
        // falling back to the whole usable area. The launch toolbar is checked last.
        if (ILFrame.isDefaultSDI()){
            Rectangle sdiScreenArea = ILFrame.getScreenBoundsUseable();
            Rectangle sdiScreenFrameArea;
            
            Set<MainFrame> showing = WindowManager.getInstance().getShowing();
            for (MainFrame frame : showing) {
                sdiScreenFrameArea = ILFrame.getScreenBoundsUseable(frame.getX(), frame.getY());
                if (sdiScreenFrameArea == null){
                    sdiScreenFrameArea = sdiScreenArea;
                }
                moveOnScreen(frame, sdiScreenFrameArea, false);
            }
            MainFrame frame = AllApplet.getLaunchToolBar();
            
            sdiScreenFrameArea = ILFrame.getScreenBoundsUseable(frame.getX(), frame.getY());
            if (sdiScreenFrameArea == null){
                sdiScreenFrameArea = sdiScreenArea;
            }
            moveOnScreen(frame, sdiScreenFrameArea, true);
        } else if (ILFrame.isDefaultDocking()){
            Rectangle sdiScreenArea = ILFrame.getScreenBoundsUseable();
            Rectangle sdiScreenFrameArea;
            
            Set<MainFrame> showing = WindowManager.getInstance().getShowing();
            // Docked frames are skipped because they move with the main frame, which is checked
            // separately.
            for (MainFrame frame : showing) {
                if (frame.isDocked()){
                    continue;
                }
                sdiScreenFrameArea = ILFrame.getScreenBoundsUseable(frame.getX(), frame.getY());
                if (sdiScreenFrameArea == null){
                    sdiScreenFrameArea = sdiScreenArea;
                }
                moveOnScreen(frame, sdiScreenFrameArea, false);
            }            
            
            JFrame frame = ILFrame.getMainFrame();
            sdiScreenFrameArea = ILFrame.getScreenBoundsUseable(frame.getX(), frame.getY());
            if (sdiScreenFrameArea == null){
                sdiScreenFrameArea = sdiScreenArea;
            }
            moveDLOnScreen(frame, sdiScreenFrameArea);
        }
    }

    private static void moveOnScreen(final MainFrame frame, final Rectangle screenArea, final boolean isLaunchBar){
        if ( (frame == null) || (screenArea == null)){
            return;
        }

        boolean adjust = false;
        int screenX1 = screenArea.x;
        int screenX2 = screenArea.x + screenArea.width;
        Rectangle frameBounds = frame.getBounds();
        // The right edge is clamped before the left, so a frame wider than the area ends at the
        // area's left edge. Example: area 0..1920 and frame width 2000 give x -80, then 0.
        if (frameBounds.x > screenX2 - frameBounds.width){
            adjust = true;
            frameBounds.x = screenX2 - frameBounds.width;
        }
        if (frameBounds.x < screenX1){
            adjust = true;
            frameBounds.x = screenX1;
        }

        // The vertical limits come from the device under the already adjusted x, which can differ
        // from the area passed in. The passed area is used when no device is found.
        Rectangle deviceArea = ILFrame.getScreenBoundsUseable(frameBounds.x, frameBounds.y);
        int deviceY1;
        int deviceY2;
        if (deviceArea == null){
            deviceY1 = (int)screenArea.getY();
            deviceY2 = (int)screenArea.getY() + (int)screenArea.getHeight();
        } else {
            deviceY1 = (int)deviceArea.getY();
            deviceY2 = (int)deviceArea.getY() + (int)deviceArea.getHeight();
        }

        if (frameBounds.y > deviceY2 - frameBounds.height){
            adjust = true;
            frameBounds.y = deviceY2 - frameBounds.height;
        }
        if (frameBounds.y < deviceY1){
            adjust = true;
            frameBounds.y = deviceY1;
        }
         if (adjust) {
            // The launch bar is never clamped to the nearest fitting spot. Any overflow sends it
            // to the top-left corner of the area.
            if (isLaunchBar) {
                frame.setLocation(screenX1, deviceY1);
            } else {
                frame.setLocation(frameBounds.x, frameBounds.y);
            }
        }
    }

    /**
     * Only checks for overflow. Any overflow snaps the frame to the top-left corner of the area,
     * and the frame is never clamped in place.
     */
    private static void moveDLOnScreen(final JFrame frame, final Rectangle screenArea){
        if ( (frame == null) || (screenArea == null)){
            return;
        }

        boolean adjust = false;
        int screenX1 = screenArea.x;
        int screenX2 = screenArea.x + screenArea.width;
        Rectangle frameBounds = frame.getBounds();
        if (frameBounds.x > screenX2 - frameBounds.width){
            adjust = true;
        }
        if (frameBounds.x < screenX1){
            adjust = true;
        }

        Rectangle deviceArea = ILFrame.getScreenBoundsUseable(frameBounds.x, frameBounds.y);
        int deviceY1;
        int deviceY2;
        if (deviceArea == null){
            deviceY1 = (int)screenArea.getY();
            deviceY2 = (int)screenArea.getY() + (int)screenArea.getHeight();
        } else {
            deviceY1 = (int)deviceArea.getY();
            deviceY2 = (int)deviceArea.getY() + (int)deviceArea.getHeight();
        }

        if (frameBounds.y > deviceY2 - frameBounds.height){
            adjust = true;
        }
        if (frameBounds.y < deviceY1){
            adjust = true;
        }
         if (adjust) {
            frame.setLocation(screenX1, deviceY1);
        }
    }

}
