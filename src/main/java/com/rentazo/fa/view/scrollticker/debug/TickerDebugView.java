/*
 * Shows debug information in a scrollable Swing component: a column of status lines followed by a
 * block of details for each screen device. The constructor measures the font and lays out every
 * line at a fixed baseline, storing the total height as the preferred size. DebugListener
 * callbacks rewrite a line's text and, for most of them, repaint just that line's strip, while
 * paint redraws everything. The image-type action is passed on to the DebugPropertyManager given
 * at construction.
 */
package com.rentazo.fa.view.scrollticker.debug;

import com.rentazo.fa.view.FontList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;

public class TickerDebugView extends JComponent implements DebugListener {

    protected StringComponent bufferStrategyString;
    protected StringComponent xLocationString;
    protected StringComponent fpsString;
    protected StringComponent bufferString;
    protected StringComponent transparencyString;
    protected StringComponent directDrawString;
    protected StringComponent imageTypeString;
    /**
     * Last target rate from reportTargetFPS; read only when reportFPS builds its "actual/target"
     * text.
     */
    int targetFps = 0;

    protected DebugPropertyManager propertyOwner;

    //number of strategy buffers last reported
    protected int numStrategyBuffers = 0;
    /**
     * One entry per screen device, in the order the graphics environment returns them; drawn by
     * renderStrings and refreshed by refreshVideoMemory.
     */
    protected Vector<DeviceEnumerationDescription> gDeviceStringList = new Vector<DeviceEnumerationDescription>();

    /**
     * Horizontal offset of each red caption from its value's x.
     */
    static final int LABEL_X = 150;

    private TickerDebugView() {
    }

    public TickerDebugView(DebugPropertyManager propertyManager) {
        this();
        this.propertyOwner = propertyManager;
        Font font = FontList.getDefaultFont();
        // The font must be set before any StringComponent is created, since each one captures font
        // metrics from the view's font when it is constructed.
        this.setFont(font);

        int yLocIncrement;

        GraphicsDevice[] deviceList = getScreenDeviceList();

        FontMetrics metrics = this.getFontMetrics(font);
        // Rows are spaced by the font height plus 2 pixels. With a font height of 15, the seven
        // status lines sit at baselines 17, 34, 51, 68, 85, 102 and 119, and the device listing
        // starts at 136.
        int fontHeight = metrics.getHeight() + 2;
        yLocIncrement = fontHeight;

        transparencyString = new StringComponent("Hardware translucency disabled", 4, yLocIncrement);

        yLocIncrement += fontHeight;
        directDrawString = new StringComponent("DirectDraw disabled", 4, yLocIncrement);

        yLocIncrement += fontHeight;
        // Until reportNumStrategyBuffers is called, this line shows the device count instead of
        // the strategy buffer count.
        bufferStrategyString = new StringComponent("Number of Display devices = " + deviceList.length, 4, yLocIncrement);

        yLocIncrement += fontHeight;
        xLocationString = new StringComponent("0.0", 4, yLocIncrement);
        yLocIncrement += fontHeight;
        fpsString = new StringComponent("0/0", 4, yLocIncrement);

        yLocIncrement += fontHeight;
        bufferString = new StringComponent("0", 4, yLocIncrement);

        yLocIncrement += fontHeight;
        this.imageTypeString = new StringComponent("VolatileImage", 4, yLocIncrement);

        yLocIncrement += fontHeight;

        // Each device takes eight rows plus a blank one; with spacing 17 and one device starting
        // at 136, its last row is at 255 and the returned height is 272.
        yLocIncrement = enumerateDeviceList(deviceList, yLocIncrement, fontHeight);

        // Width is fixed at 300; the height covers every laid-out row so the enclosing scroll pane
        // can reach the last device.
        this.setPreferredSize(new Dimension(300, yLocIncrement));
        this.setBackground(Color.BLACK);
    }

    public int enumerateDeviceList(GraphicsDevice[] gList, int yLoc, int incrementValueY) {
        //Create a string list describing the display devices
        for (int x = 0; x < gList.length; x++) {
            DeviceEnumerationDescription description = new DeviceEnumerationDescription(gList[x], x, 4, yLoc, incrementValueY);
            yLoc = description.getEndLocY();
            gDeviceStringList.add(description);
            //Add a line spacing between a different display device
            yLoc += incrementValueY;
        }
        return yLoc;
    }

    public static GraphicsDevice getDefaultScreenDevice() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    public static GraphicsDevice[] getScreenDeviceList() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    public void renderStrings(Graphics2D g) {
        g.setColor(Color.BLUE);
        transparencyString.render(g);
        directDrawString.render(g);
        bufferStrategyString.render(g);

        g.setColor(Color.YELLOW);
        xLocationString.render(g);

        fpsString.render(g);

        bufferString.render(g);

        imageTypeString.render(g);

        g.setColor(Color.GREEN);
        DeviceEnumerationDescription description;
        for (int x = 0; x < gDeviceStringList.size(); x++) {
            description = gDeviceStringList.elementAt(x);
            description.Render(g);
        }

        g.setColor(Color.RED);

        g.drawString("<-TrainLocation", xLocationString.getX() + LABEL_X, xLocationString.getY());
        g.drawString("<-Average/Target FPS", fpsString.getX() + LABEL_X, fpsString.getY());
        g.drawString("<-Buffer Size", bufferString.getX() + LABEL_X, bufferString.getY());
        g.drawString("<-Image Type", imageTypeString.getX() + LABEL_X, imageTypeString.getY());

    }

    /**
     * Clears the whole area with the background colour first so changed text is not drawn over its
     * previous value.
     */
    public void paint(Graphics g) {
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        this.renderStrings((Graphics2D) g);
    }

    public void cycleImageType() {
        propertyOwner.cycleImageType();
    }

    public void refreshVideoMemory() {
        //Refresh the current available memory
        DeviceEnumerationDescription desc;
        // Only the memory row of each device is recomputed and repainted; the other device details
        // stay as read at construction.
        for (int x = 0; x < gDeviceStringList.size(); x++) {
            desc = gDeviceStringList.get(x);
            desc.refreshVideoMemoryString();
        }
    }

    /**
     * The rows for one device, kept as the list's elements in drawing order, together with the
     * device data they were built from and the y range they span.
     */
    class DeviceEnumerationDescription extends ArrayList<StringComponent> {
        /**
         * Index of the memory row in the order initStringList adds rows: header 0, origin 1, width
         * 2, height 3, scan rate 4, colour depth 5, memory 6, footer 7; changing that order means
         * changing this value.
         */
        private static final int MEMORY_ID = 6;

        GraphicsDevice graphicsDevice;
        DisplayMode displayMode;
        GraphicsConfiguration graphicsConfig;
        int m_DeviceID = 0;

        int beginLocY;
        int endLocY;
        int beginLocX;

        public DeviceEnumerationDescription(GraphicsDevice gDevice, int deviceID, int beginLocX, int beginLocY, int spacingY) {
            super();
            this.graphicsDevice = gDevice;
            displayMode = gDevice.getDisplayMode();
            graphicsConfig = gDevice.getDefaultConfiguration();
            m_DeviceID = deviceID;
            this.beginLocY = beginLocY;
            this.beginLocX = beginLocX;

            this.endLocY = this.initStringList(beginLocX, beginLocY, spacingY);
        }

        public int getEndLocY() {
            return endLocY;
        }

        private int getDeviceID() {

            return this.m_DeviceID;
        }

        private GraphicsDevice getGraphicsDevice() {
            return this.graphicsDevice;
        }

        private DisplayMode getDisplayMode() {
            return this.displayMode;
        }

        private GraphicsConfiguration getGraphicsConfiguration() {
            return this.graphicsConfig;
        }

        /**
         * Adds eight rows spacingY apart and returns the baseline of the last one, not the
         * position after it; the caller adds its own blank-row spacing.
         */
        public int initStringList(int startLocX, int startLocY, int spacingY) {
            int currLocY = startLocY;

            this.add(new StringComponent("---------------- Device " + this.getDeviceID() + " ----------------", startLocX, currLocY));
            currLocY += spacingY;
            this.add(new StringComponent(this.getDeviceLocationString(this.getGraphicsConfiguration()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent(this.getWidthString(this.getDisplayMode()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent(this.getHeightString(this.getDisplayMode()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent(this.getScanModeString(this.getDisplayMode()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent(this.getColorDepthString(this.getDisplayMode()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent(this.getVideoMemoryString(this.getGraphicsDevice()), startLocX, currLocY));

            currLocY += spacingY;
            this.add(new StringComponent("---------------------------------------------", startLocX, currLocY));

            return currLocY;
        }

        public String getWidthString(DisplayMode dMode) {
            return "Width= " + dMode.getWidth();
        }

        public String getHeightString(DisplayMode dMode) {
            return "Height= " + dMode.getHeight();
        }

        public String getScanModeString(DisplayMode dMode) {
            return "Scan rate= " + dMode.getRefreshRate() + " Hz";
        }

        public String getColorDepthString(DisplayMode dMode) {
            return "Color depth= " + dMode.getBitDepth() + " bits";
        }

        public String getVideoMemoryString(GraphicsDevice gDevice) {
            // Queries the device at call time, so repeated calls can show different values.
            return "Memory= " + gDevice.getAvailableAcceleratedMemory() + " Bytes";
        }

        public String getDeviceLocationString(GraphicsConfiguration gConfig) {
            // Origin of the device within the combined screen space, taken from its default
            // configuration's bounds as doubles.
            return "Device origin= " + gConfig.getBounds().getX() + ", " + gConfig.getBounds().getY();
        }

        public void Render(Graphics g) {

            StringComponent strComp;

            for (int x = 0; x < super.size(); x++) {
                strComp = super.get(x);
                strComp.render(g);
            }

        }

        public void refreshVideoMemoryString() {
            //Update the current video memory string
            StringComponent sComp = this.get(MEMORY_ID);
            sComp.string = this.getVideoMemoryString(getGraphicsDevice());

            sComp.invalidateString();
        }
    }

    class StringComponent {
        private String string;
        private int x;
        private int y;

        /**
         * Metrics come from the enclosing view's font once, at creation, and are used afterwards
         * for widths, heights and repaint regions.
         */
        private FontMetrics metrics = getFontMetrics(getFont());

        public StringComponent(String string, int x, int y) {
            super();

            this.string = string;
            this.x = x;
            this.y = y;
        }

        public void invalidateString() {
            // drawString's y is the baseline, so the region starts one font height above it and
            // ends below the descent. The width runs to the view's right edge, so a longer previous
            // value is also cleared.
            TickerDebugView.this.repaint(this.getX(), this.getY() - this.getHeight(), TickerDebugView.this.getWidth(), this.getHeight() + metrics.getDescent());
        }

        public void render(Graphics g) {
            g.drawString(string, x, y);
        }

        /**
         * Pixel width of the current text in the captured font.
         */
        public int getWidth() {
            return metrics.stringWidth(string);
        }

        public int getHeight() {
            return metrics.getHeight();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

    }

    public void reportLocationX(float locX) {
        this.xLocationString.string = Float.toString(locX);
        this.xLocationString.invalidateString();
    }

    public void reportFPS(int fps) {
        // Combines the new rate with the last reported target; for example 58 with a target of 60
        // gives "58/60".
        this.fpsString.string = Integer.toString(fps);
        this.fpsString.string += "/";
        this.fpsString.string += Integer.toString(targetFps);

        this.fpsString.invalidateString();
    }

    public void reportTargetFPS(int fps) {
        // Only stores the value; the text changes at the next reportFPS.
        this.targetFps = fps;
    }

    public void reportBufferSize(int numItems) {
        this.bufferString.string = Integer.toString(numItems);
        this.bufferString.invalidateString();
    }

    public void reportImageType(int imageType) {
        // 0 shows AutoImage, 1 shows VolatileImage and any other code UnknownImage; the line's
        // strip is then repainted.
        switch (imageType) {
            case 0:
                this.imageTypeString.string = "AutoImage";
                break;
            case 1:
                this.imageTypeString.string = "VolatileImage";
                break;
            default:
                this.imageTypeString.string = "UnknownImage";
        }

        this.imageTypeString.invalidateString();
    }

    public void reportNumStrategyBuffers(int numItems) {

        this.numStrategyBuffers = numItems;
        // Replaces the device-count text set at construction with the strategy buffer count.
        this.bufferStrategyString.string = "Number of strategy buffers = " + numItems;
        this.bufferStrategyString.invalidateString();
    }

    public void setTransparencyAccelerated(boolean isAccelerated) {
        // No repaint region is requested here, so the new text appears at the next paint of the
        // view.
        if (isAccelerated) {
            this.transparencyString.string = "Hardware translucency enabled.";
        } else {
            this.transparencyString.string = "Hardware translucency disabled.";
        }
    }

    public void setDirectDrawEnabled(boolean isEnabled) {
        // As with translucency, the new text appears only at the next paint of the view.
        if (isEnabled) {
            this.directDrawString.string = "DirectDraw enabled.";
        } else {
            this.directDrawString.string = "DirectDraw disabled.";
        }

    }

}
