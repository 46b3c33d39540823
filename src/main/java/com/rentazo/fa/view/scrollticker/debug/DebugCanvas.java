/*
 * Draws a fixed panel of yellow debug values with red captions into an offscreen VolatileImage,
 * which paintComponent then copies onto a caller-supplied Graphics at a chosen position. Callers
 * change the shown text through setTrainLocX and the report methods, and the text is read only
 * when the next frame is rendered. Painting happens only through paintComponent, since repaint
 * events are ignored and paint and update do nothing. The buffer, its cached size and the
 * memory-refresh counter are state kept between frames.
 */
package com.rentazo.fa.view.scrollticker.debug;

import com.rentazo.util.StringOut;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferStrategy;
import java.awt.image.VolatileImage;

/**
 * Draws debug stuff into a canvas.
 */
public class DebugCanvas extends Canvas {

    /**
     * Each StringComponent holds one line's text and its drawing position; report methods change
     * the text in place and rendering reads it.
     */
    protected StringComponent testString;
    protected StringComponent trainLocXString;
    protected StringComponent fpsString;
    protected StringComponent bufferString;
    protected StringComponent hardwareString;
    protected StringComponent memoryString;
    protected StringComponent imageTypeString;
    protected BufferStrategy strategy;

    /**
     * Offscreen image reused across frames; it is recreated when missing, resized or incompatible
     * with the current configuration.
     */
    private VolatileImage buffer = null;
    private int width = 0;
    private int height = 0;
    private final GraphicsDevice graphicsDevice;
    private int updateTicks = 0;

    /**
     * Positions are fixed pixels with y as the text baseline, giving two rows at 12 and 24;
     * hardwareString starts empty until the boolean constructor replaces it.
     */
    public DebugCanvas() {
        super();

        graphicsDevice = this.getScreenDevice();
        this.setIgnoreRepaint(true);
        this.setBackground(Color.BLACK);

        testString = new StringComponent("F10 to toggle debug window...", 4, 12);
        trainLocXString = new StringComponent("0.0", 175, 24);
        fpsString = new StringComponent("0", 175, 12);
        memoryString = new StringComponent("0", 320, 12);
        bufferString = new StringComponent("0", 320, 24);
        hardwareString = new StringComponent("", 4, 24);
        imageTypeString = new StringComponent("VolatileImage", 495, 12);
    }

    public DebugCanvas(boolean hardwareAccelerated) {
        this();
        if (hardwareAccelerated) {
            // Replaces the empty line made by the no-argument constructor, at the same position.
            hardwareString = new StringComponent("HW acceleration available", 4, 24);
        } else {
            hardwareString = new StringComponent("No HW acceleration available", 4, 24);
        }

    }

    public void setTrainLocX(double locX) {
        this.trainLocXString.string = Double.toString(locX);
    }

    public void reportFPS(int fps) {
        this.fpsString.string = Integer.toString(fps);
    }

    public void reportBufferSize(int numItems) {
        this.bufferString.string = Integer.toString(numItems);
    }

    /**
     * 0 shows AutoImage and 1 shows VolatileImage; any other code shows UnknownImage.
     */
    public void reportImageType(int imageType) {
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
    }

    public int getAvailableMemory() {
        return graphicsDevice.getAvailableAcceleratedMemory();
    }

    public static GraphicsDevice getScreenDevice() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    public VolatileImage getVolatileImage() {
        //Create a VolatileImage to draw in (if it doesn't exist already.
        GraphicsConfiguration gc = this.getGraphicsConfiguration();
        // Comparing the cached size with the component's current size makes a resize produce a new
        // image of matching dimensions.
        if (buffer == null || width != getWidth() || height != getHeight()) {
            width = this.getWidth();
            height = this.getHeight();

            buffer = gc.createCompatibleVolatileImage(width, height);
        }

            //Render into the Volatile Image
        do {

            // Validation runs before each draw so a restored image is redrawn and an incompatible
            // one replaced; the loop repeats if contents were lost while drawing.
            resetRestoreVolatileBuffer();

            //Draw into the Volatile Image...
            Graphics2D g2d = (Graphics2D) buffer.getGraphics();

            g2d.fillRect(0, 0, width, height);
            this.renderStrings(g2d);
            g2d.dispose();
        } while (buffer.contentsLost());

        return buffer;
    }

    private void resetRestoreVolatileBuffer() {
        //Validate the buffer and recreate it if it no longer fits the configuration
        GraphicsConfiguration gc = this.getGraphicsConfiguration();
        if (gc == null) {
            return;
        }
        int valCode = buffer.validate(gc);

        if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
            buffer = gc.createCompatibleVolatileImage(width, height);
        }

    }

    public void renderStrings(Graphics2D g) {
        g.setColor(Color.YELLOW);
        testString.render(g);
        hardwareString.render(g);

        trainLocXString.render(g);

        fpsString.render(g);


        memoryString.render(g);
        bufferString.render(g);

        imageTypeString.render(g);

        g.setColor(Color.RED);

        // Captions sit a fixed distance right of each value; for example the FPS value at x 175
        // gets its caption at x 225 on the same baseline.
        g.drawString("<-TrainLocation", trainLocXString.x + 50, trainLocXString.y);
        g.drawString("<-Average FPS", fpsString.x + 50, fpsString.y);
        g.drawString("<-Video Memory", memoryString.x + 75, memoryString.y);
        g.drawString("<-Buffer Size", bufferString.x + 75, bufferString.y);
        g.drawString("<-Image Type", imageTypeString.x + 100, imageTypeString.y);
    }

    public void paintComponent(Graphics g, int drawLocX, int drawLocY) {
        // The memory query runs on the first call and then every 30th: ticks 0 refreshes and
        // becomes 1, and the next refresh comes when it climbs back to 30.
        if (updateTicks % 30 == 0) {
            memoryString.string = Integer.toString(this.getAvailableMemory());
            updateTicks = 0;
        }
        updateTicks++;

        // Any failure while building or drawing the frame is printed and that frame skipped, so
        // the calling loop continues.
        try {
            VolatileImage image = this.getVolatileImage();

            //Paint into the graphics context of the Canvas...
            g.drawImage(image, drawLocX, drawLocY, null);
        } catch (Exception e) {
            StringOut.println("Exception during paint: " + e);
            e.printStackTrace();
        }
    }

    public GraphicsConfiguration getGraphicsConfiguration() {
        // The superclass returns null until the canvas is in a container; falling back to the
        // default screen's configuration lets the buffer be created before that.
        GraphicsConfiguration gc = super.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration();
        }
        return gc;
    }

    /**
     * Left empty so system repaints draw nothing; frames come only from paintComponent.
     */
    public void paint(Graphics g) {
    }

    public void update(Graphics g) {
    }


    /**
     * Mutable line of text with a baseline position, drawn in the Graphics' current colour and
     * font.
     */
    class StringComponent {
        String string;
        int x;
        int y;

        public StringComponent(String string, int x, int y) {
            super();

            this.string = string;
            this.x = x;
            this.y = y;
        }

        public void render(Graphics g) {
            g.drawString(string, x, y);
        }

    }
}
