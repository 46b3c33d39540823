/*
 * Shows a dialog with the master user's name and domain plus the stored results of the IP address
 * test, and lets the user rerun that test. The constructor creates the listeners, loads the shared
 * static layout settings, then builds and shows the window. getTestInfoString turns layout into
 * report text whenever the text area is filled. That happens after the Run Test button fires and
 * again when an AlertIPTestEvent delivers new settings through AlertIPTestListener. The OK button
 * hides the dialog, detaches the button and event listeners, then disposes it.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.IPAddressesTest;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.AlertIPTestEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IPDialogBundle;
import com.rentazo.fa.view.common.ui.NSVGPanel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class IPDialog extends NDialog {

    /**
     * Background for the logo strip; the lighter shade below it fills the rest of the dialog.
     */
    private static final Color RENTAZO_BLUE = new Color(15, 37, 63);
    private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);
    private static final ResourceBundle resource = ResourceBundle.getBundle(IPDialogBundle.class.getName());

    public static final String buildDateString = theStringBundle.getString("builddate");
    public static final String LOCAL_VERSION_FILE = "version.properties";

    private static final String DEFAULT_ID = "Default";
    /**
     * Settings keys are built by concatenation: with WINDOW_ID "IPAddressesTest", the count is
     * stored under "IPAddressesTestDefaultIPAddressSize" and entry 0 under
     * "IPAddressesTestDefaultIPAddress0" and "IPAddressesTestDefaultIPAddressTest0".
     */
    private static final String WINDOW_ID = IPAddressesTest.class.getSimpleName();
    private static final String IP_NAME = "IPAddress";
    private static final String IP_TEST = IP_NAME + "Test";
    private static final String IP_SIZE = IP_NAME + "Size";
    /**
     * Every line of the report text ends with CRLF.
     */
    public static final String END_LINE = "\r\n";
    public static final String EMPTY_STRING = "";

    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected JButton okButton;
    protected JButton doTestButton;
    protected JTextArea infoTextArea;
    private JPanel infoTextPanel;

    protected OkButtonListener okButtonListener;
    protected DoTestListener doTestListener;

    protected DataSource userData;
    /**
     * Static, so every open dialog reads the same settings, and the latest loadLayout or
     * refreshText call applies to all of them.
     */
    protected static SettingsData layout;

    public IPDialog(Container parent) {
        super(parent, "IP Addresses Test", true);
        // The listeners, userData and layout must all be set before doSystemInfoDialog, because it
        // attaches the listeners and reads userData and layout to fill the text.
        okButtonListener = new OkButtonListener();
        doTestListener = new DoTestListener();
        EventRegistry.addListener(AlertIPTestEvent.class.getSimpleName(), new AlertIPTestListener(this));
        userData = UserData.getMasterUser();
        loadLayout();
        doSystemInfoDialog();
    }

    /**
     * Adds a fraction of each side's length to that side, truncated to int: a 100x40 image with
     * 0.5 becomes 150x60. Opaque sources get an RGB image and others ARGB, so alpha survives the
     * bilinear redraw.
     */
    protected BufferedImage sizeImage(BufferedImage image, float percentIncrease) {
        int width = image.getWidth() + (int) (image.getWidth() * percentIncrease);
        int height = image.getHeight() + (int) (image.getHeight() * percentIncrease);
        int type = (image.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage sizedImage = new BufferedImage(width, height, type);
        Graphics2D g2 = sizedImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(image, 0, 0, width, height, null);
        g2.dispose();
        return sizedImage;
    }

    protected void doSystemInfoDialog() {
        int dialogWidth = ScaleUtil.deriveSize(510);
        int dialogHeight = ScaleUtil.deriveSize(421);

        setResizable(true);

        JPanel logoPanel = getLogo();
        JPanel masterPanel = new JPanel();

        // The minimum size leaves room for the logo. Width is the larger of the logo's preferred
        // width and the scaled 510; height is the scaled 421 plus the logo's height.
        Dimension dim = logoPanel.getPreferredSize();
        Dimension minSizeDim = new Dimension(Math.max(dim.width, dialogWidth), dialogHeight + dim.height);
        setSize(minSizeDim);
        setMinimumSize(minSizeDim);

        JPanel titlePanel = getTitlePanel();
        infoTextArea = new JTextArea(getTestInfoString());
        infoTextArea.setEditable(false);
        infoTextArea.setEnabled(true);

        // Putting the caret at 0 keeps the scroll pane at the top of the report.
        infoTextArea.setCaretPosition(0);
        infoTextArea.setForeground(AboutDialog.TEXT_AREA_FG_COLOR);
        infoTextArea.setBackground(AboutDialog.TEXT_AREA_BG_COLOR);

        JScrollPane scrollPane = new JScrollPane(infoTextArea);

        Color bg = LAFSettings.getTextBgColor();
        // A dark text background (luminosity below 128) gets a black border around the scroll
        // pane; otherwise the border is gray.
        int lum = ImageUtil.getLuminosity(bg);
        if (lum < 128) {
            scrollPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        } else {
            scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }

        JPanel buttonPanel = new LAFButtonbarPanel(new BorderLayout());

        okButton = new JButton(OK_STRING);

        // The Run Test label comes from IPDialogBundle, while OK uses the inherited OK_STRING.
        doTestButton = new JButton(resource.getString("RunTest"));

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(okButton);
        buttonList.add(doTestButton);
        buttonPanel = createButtonPanel(buttonList);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 4));

        CellConstraints c = new CellConstraints();
        // Fixed 6px gutters sit on both sides of the scroll pane; the middle column and the only
        // row take all spare space.
        infoTextPanel = new JPanel(new FormLayout("6px, fill:default:grow, 6px", "fill:default:grow"));
        infoTextPanel.add(scrollPane, c.xy(2, 1));
        infoTextPanel.setOpaque(false);

        // The rows hold the logo, title, text and buttons in column 2, with 5px and 6px spacers
        // between them. Only row 5 grows, so resizing the dialog enlarges the text area alone.
        FormLayout textPanelLayout = new FormLayout("0px, fill:default:grow, 0px",
                "pref, 5px, pref, 5px, fill:default:grow, 6px, pref");
        masterPanel.setLayout(textPanelLayout);
        masterPanel.add(logoPanel, c.xy(2, 1));
        masterPanel.add(titlePanel, c.xy(2, 3));
        masterPanel.add(infoTextPanel, c.xy(2, 5));
        masterPanel.add(buttonPanel, c.xy(2, 7));
        masterPanel.setBackground(RENTAZO_BLUE_LIGHTER);

        okButton.addActionListener(okButtonListener);
        doTestButton.addActionListener(doTestListener);

        // Centers the dialog on the parent when there is one; otherwise it falls back to
        // setDefaultLocation.
        if (parent != null) {
            ViewUtil.centerOnScreen(parent, this);
        } else {
            setDefaultLocation(null);
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(masterPanel, BorderLayout.CENTER);
        setVisible(true);
    }

    public JPanel getLogo() {
        NSVGPanel sVGpanel = new NSVGPanel("com/rentazo/fa/resources/images/SVG/logo.svg");
        // Wraps the SVG logo in a MigLayout panel with 2mm insets on every side, filled with the
        // dark blue.
        sVGpanel.setWidth(4.0, true);
        JPanel wrapper = new JPanel(new MigLayout("insets 2mm 2mm 2mm 2mm, fill"));
        wrapper.setBackground(RENTAZO_BLUE);
        wrapper.add(sVGpanel, "center, wrap");
        return wrapper;
    }

    /**
     * Undoes the registrations made by the constructor and doSystemInfoDialog. The event listener
     * is removed under the same AlertIPTestEvent name it was added with.
     */
    private void cleanup() {
        okButton.removeActionListener(okButtonListener);
        doTestButton.removeActionListener(doTestListener);
        EventRegistry.removeListener(AlertIPTestEvent.class.getSimpleName(), this);
    }

    protected JPanel getTitlePanel() {
        String versionStr = SystemCheck.getRentazoJarVersion();
        JLabel version = new JLabel("Version:  " + versionStr);

        JLabel userInfo = new JLabel("Username:  " + userData.getUserID()
                + "     Domain:  " + userData.getDomain());
        version.setForeground(AboutDialog.GRAPHIC_LABEL_FG_COLOR);
        userInfo.setForeground(AboutDialog.GRAPHIC_LABEL_FG_COLOR);
        // Growing side columns keep the version and user labels centered in column 2, one label
        // per row.
        JPanel titlePanel = new JPanel(new FormLayout("5px:grow, default, 5px:grow", "default, default"));
        titlePanel.setOpaque(false);
        titlePanel.add(version, "2,1");
        titlePanel.add(userInfo, "2,2");

        return titlePanel;
    }

    protected String getTestInfoString() {
        String addressesSize = null;
        int intSize = 0;
        StringBuffer output = new StringBuffer(EMPTY_STRING);
        output.append("User Information").append(END_LINE);
        output.append("Username: ").append(userData.getUserID()).append(END_LINE);
        output.append("Domain:   ").append(userData.getDomain()).append(END_LINE);
        // Results are listed only once the test reports complete. intSize stays 0, giving no rows,
        // when layout is null or holds no count. A non-numeric count makes parseInt throw
        // NumberFormatException.
        if (IPAddressesTest.getTestComplete()) {
            if (layout != null) {
                addressesSize = layout.get(WINDOW_ID + DEFAULT_ID + IP_SIZE);
                if (addressesSize != null) {
                    intSize = Integer.parseInt(addressesSize);
                }
            }
            output.append(END_LINE);
            output.append("IP Addresses Test" + END_LINE);
            // Each row pairs the address and result stored at the same index; index 2 reads
            // ...IPAddress2 and ...IPAddressTest2, and a missing key is appended as "null".
            for (int i = 0;i < intSize; i++) {
                String address = layout.get(WINDOW_ID + DEFAULT_ID + IP_NAME + Integer.toString(i));
                String testResult = layout.get(WINDOW_ID + DEFAULT_ID + IP_TEST + Integer.toString(i));
                output.append("Address:   ").append(address).append("    ").append(testResult).append(END_LINE);
            }
        } else {
            output.append("IP test still running" + END_LINE);
        }
        output.append(END_LINE);
        return output.toString();
    }

    class OkButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            exitIPDialog();
        }
    }

    class DoTestListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Starts the test and rebuilds the text at once. While the test is incomplete the text
            // reads "IP test still running", and a later AlertIPTestEvent supplies the finished
            // results through refreshText.
            IPAddressesTest.RunTest();
            infoTextArea.setText(getTestInfoString());
            infoTextPanel.repaint();
        }
    }

    private class AlertIPTestListener extends EREventListener {
        public AlertIPTestListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            // Other event types are ignored; matching events go to the typed overload below.
            if (e instanceof AlertIPTestEvent) {
                doEvent((AlertIPTestEvent) e);
            }
        }

        public void doEvent(AlertIPTestEvent e) {
            IPDialog.this.refreshText(e.getNewSetting());
        }
    }

    /**
     * Replaces the shared layout first, so the text rebuilt inside InvokeSwing.now reads the new
     * settings.
     */
    private void refreshText(SettingsData settingData) {
        layout = settingData;
        InvokeSwing.now(() -> {
            infoTextArea.setText(getTestInfoString());
            infoTextPanel.repaint();
        });
    }

    /**
     * Reads the master user's settings collection 0 and takes the entry keyed
     * "IPAddressesTestDefault". If the collection is null, layout keeps its previous value.
     */
    private void loadLayout() {
        SettingsCollection setColl = userData.getSettingsCollection(0);
        if (setColl != null) {
            layout = setColl.get(IPAddressesTest.class.getSimpleName() + DEFAULT_ID);
        }
    }

    /**
     * Hides the dialog first, then detaches the button and event listeners through cleanup, and
     * finally releases the window with dispose.
     */
    private void exitIPDialog() {
        setVisible(false);
        cleanup();
        dispose();
    }
}
