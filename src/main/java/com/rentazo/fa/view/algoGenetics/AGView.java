package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.AGBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AGView is the AlgoGenetics view. The actual components are contained in AGEditor.<br>
 * There are 2 modes:<br>
 * <b>Class Mode</b>. Created from an AGFrame alone; the view shows a toolbar.<br>
 * <b>Instance Mode</b> Created from an OEMessage; the view has no toolbar.<br>
 */

public class AGView extends View {
    /**
     * Each key is appended to the layout name, so the entry for layout "A" is stored as
     * "AFontName".
     */
    private static final String FONT_NAME_LID = "FontName";
    private static final String FONT_STYLE_LID = "FontStyle";
    private static final String FONT_SIZE_LID = "FontSize";

    private static final String TOOLBAR_VISIBLE_STRING = "TBVisible";

    // if mode == CLASS_MODE, show the toolbar
    public static final int CLASS_MODE = 1;
    public static final int INSTANCE_MODE = 2;

    private static final ResourceHandler resourceHandler = Resource.getResource(AGBundle.class);

    private static final Logger log = LoggerFactory.getLogger(AGView.class);

    /**
     * Shared by every AGView; the most recent loadLayout that finds a font name sets it for all of
     * them.
     */
    private static Font currentFont;

    private final AGFrame frame;
    private int mode = CLASS_MODE;

    private ToolBar toolBar;
    private final AGEditor editor;

    public AGView(AGFrame frame) {
        this.frame = frame;
        editor = new AGEditor(frame);
        init();
    }

    public AGView(AGFrame frame, OEMessage oeMessage) {
        this.frame = frame;
        // Must be set before init(), which reads mode to decide whether to build the toolbar.
        this.mode = INSTANCE_MODE;
        editor = new AGEditor(oeMessage, frame);
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        // Only class mode creates the toolbar; in instance mode toolBar stays null.
        if (mode == CLASS_MODE) {
            addToolBar();
            toolBar.setVisible(frame.isToolBarVisible());
        }
        add(editor, BorderLayout.CENTER);
    }

    public AGEditor getEditor() {
        return editor;
    }

    private void addToolBar() {

        // create the toolbar
        toolBar = new ToolBar(this);
        toolBar.addSeparator();
        toolBar.setFloatable(false);
        toolBar.addResourceTools(resourceHandler, "agToolBar");

        add(toolBar, BorderLayout.NORTH);
    }

    public JFrame getJFrame() {
        return frame.getJFrame();
    }

    public Container getContentPane() {
        return frame.getContentPane();
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        editor.loadLayout(name, layout);

        // Font entries are applied only when a font name was saved; style then defaults to 0 and
        // size to 10.
        String fontName = layout.get(name + FONT_NAME_LID);
        if (fontName != null) {
            int fontStyle = layout.getInt(name + FONT_STYLE_LID, 0);
            int fontSize = layout.getInt(name + FONT_SIZE_LID, 10);

            // set up the font based on the font name
            currentFont = new Font(fontName, fontStyle, ScaleUtil.deriveSize(fontSize));
            // Applies the font to this view and every component currently inside it.
            setComponentFont(this, currentFont);
        }

        // The toolbar is shown when the layout has no entry for it. Instance mode has no toolbar,
        // so this is skipped there.
        if (toolBar != null) {
            boolean visible = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING, true);
            toolBar.setVisible(visible);
        }

        log.debug("Loading layout: " + name);
    }

    /**
     * Saves layout properties for the view to the specified SettingsData.
     * If you override this method, then call super.saveLayout(layoutName, data) FIRST before any other code.
     * @param name layout name
     * @param layout SettingsData to which all layout properties should be saved
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);

        // Reads this view's own font, which may differ from currentFont if it was changed since
        // loading.
        if (getFont() != null) {
            layout.put(name + FONT_NAME_LID, getFont().getName());
            layout.putInt(name + FONT_STYLE_LID, getFont().getStyle());
            // Reverting keeps the stored size unscaled, so loadLayout does not scale it twice.
            layout.putInt(name + FONT_SIZE_LID, ScaleUtil.revertSize(getFont().getSize()));
        }

        editor.saveLayout(name, layout);
        if (toolBar != null) {
            layout.putBoolean(name + TOOLBAR_VISIBLE_STRING, toolBar.isVisible());
        }

        log.debug("Saving layout: " + name);
    }

    /**
     * Depth-first over the current tree; components added afterwards do not receive the font.
     */
    public static void setComponentFont(Component component, Font font) {

        component.setFont(font);

        if (component instanceof Container) {
            Component[] childComponents = ((Container) component).getComponents();

            for (Component childComponent : childComponents) {
                setComponentFont(childComponent, font);
            }
        }
    }

    /**
     * Returns null for an unknown name, a component that is not a ToolBarButton, or when there is
     * no toolbar, because any exception is caught.
     */
    public ToolBarButton getToolBarButton(String name) {
        ToolBarButton tbb = null;

        try {
            Component c = toolBar.getToolBarComponent(name);
            tbb = (ToolBarButton) c;
        }
        catch(Exception e) {
            log.debug("Error getting toolbar button= " + name + ", ex= " + e.getMessage());
            return null;
        }
        return tbb;
    }

    public static Font getCurrentFont() {
        return currentFont;
    }

    @Override
    public void toggleToolBar() {
        boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        // Records the requested visibility on the toolbar as well as showing or hiding it.
        toolBar.setWantToolBarVisible(showBar);
    }

    @Override
    public void dispose() {
        editor.close();
    }

}
