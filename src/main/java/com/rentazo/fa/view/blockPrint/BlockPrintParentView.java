/*
 * Hosts a block print view under a toolbar and passes most work on to it. The constructor builds
 * the inner view first, then the toolbar and its link button inside mainPanel, then applies the
 * current color scheme, because setCurrentColorScheme and the other overrides forward their calls
 * straight to bpView. Printing, export, column setup, fonts, tick limits, cleanup, and layout
 * loading and saving all reach the inner BlockPrintView. Link state lives on the toolbar and link
 * button, and is saved under a caller-given prefix alongside the inner view's own settings.
 */
package com.rentazo.fa.view.blockPrint;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class BlockPrintParentView extends View implements ComboViewable, NPrintable, ExportableComponent {
    /**
     * The identifier getLayoutID reports for every instance.
     */
    public static final String LAYOUT_ID = "BPPView";

    /**
     * Language bundle for the frame title and link tooltip text.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String TITLE = theStringBundle.getString("BP_LME_Frame_Title");
    public static final String LINK_TOOLTIP = theStringBundle.getString("LINK_TOOL_Str");

    protected final static String SHOW_TOOLBAR_LID = "show_toolbar";

    private static final String HIDE_TOOLS_LID = "HideTools";

    protected BlockPrintView bpView;
    protected JPanel mainPanel;
    protected MainFrame parentFrame;
    /**
     * A separate bundle supplies the toolbar tool definitions that addComponents loads under the
     * "tsToolBar" key.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.BlockPrintBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected LinkButton linkButton;

    protected TitleListener titleListener;

    //----------------------------------------------------------------------------

    public BlockPrintParentView(MainFrame mainFrame)
    {
        // Delegates with showLink true, so the link button is placed on the toolbar.
        this(mainFrame, true);
    }

    //----------------------------------------------------------------------------

    public BlockPrintParentView(MainFrame mainFrame, boolean showLink)
    {
        parentFrame = mainFrame;
        setMainFrame(mainFrame);

        setLayout(new BorderLayout());
        // bpView must exist before setCurrentColorScheme runs below, since the override forwards
        // the scheme to it; the inner view is given this view as its parent.
        bpView = new BlockPrintView(this);

        // addComponents creates mainPanel, so it has to run before bpView is added to it.
        addComponents(showLink);
        mainPanel.add(bpView, BorderLayout.CENTER);

        // Applies the scheme current in the shared master list to both this view and bpView.
        ColorScheme cs = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
        setCurrentColorScheme(cs);

        add(mainPanel, BorderLayout.CENTER);
    }

    //----------------------------------------------------------------------------

    private void addComponents(boolean showLink)
    {
        mainPanel = new JPanel(new BorderLayout());
        // toolBar is not declared in this class; this assigns the inherited field that getLinked
        // and loadLayout later read.
        toolBar = new ToolBar(this);

        // The link button is always created and handed to the toolbar; showLink only decides
        // whether it is also added to the toolbar's items.
        linkButton = new LinkButton(this);
        linkButton.setName("link.bp");
        if (showLink) {
            toolBar.add(linkButton, true);
        }
        toolBar.setLinkButton(linkButton);

        toolBar.setFloatable(false);
        // Adds the tools described under "tsToolBar" in the BlockPrintBundle resources.
        toolBar.addResourceTools(resourceHandler, "tsToolBar");
        mainPanel.add(toolBar, BorderLayout.NORTH);
    }

    //----------------------------------------------------------------------------

    public BlockPrintView getBlockPrintView()
    {
        return bpView;
    }

    //----------------------------------------------------------------------------
    /* (non-Javadoc)
                     * @see com.rentazo.fa.view.ExportableComponent#getExportableTableModel()
                     */
    public TableModel getExportableTableModel()
    {
        // Export reads the inner view's model and table fields directly.
        return bpView.model;
    }

    //----------------------------------------------------------------------------
    /* (non-Javadoc)
                     * @see com.rentazo.fa.view.ExportableComponent#getExportableTableModelSelected()
                     */
    public TableModel getExportableTableModelSelected()
    {
        // Returns null, so no model limited to selected rows is offered for export.
        return null;
    }

    //----------------------------------------------------------------------------
    /* (non-Javadoc)
                     * @see com.rentazo.fa.view.ExportableComponent#getExportableTable()
                     */
    public JTable getExportableTable()
    {
        return bpView.table;
    }

    //----------------------------------------------------------------------------
    /* (non-Javadoc)
                     * @see com.rentazo.fa.printing.NPrintable#print(boolean)
                     */
    public void print(boolean showPreview)
    {
        bpView.print(showPreview);
    }

    //----------------------------------------------------------------------------

    public void initDefaults()
    {
        super.initDefaults();

        // After the base defaults are set, the inner view sets up its columns.
        bpView.setupColumns();
    }

    //----------------------------------------------------------------------------

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    //----------------------------------------------------------------------------

    public void cleanup()
    {
        // The no-argument form also cleans up the model.
        cleanup(true);
    }

    //----------------------------------------------------------------------------

    public void cleanup(boolean cleanupModel)
    {
        bpView.cleanup(cleanupModel);
    }

    //----------------------------------------------------------------------------

    public void setTitleListener(TitleListener titleListener)
    {
        this.titleListener = titleListener;
    }

    //----------------------------------------------------------------------------

    public String getTitle()
    {
        return TITLE;
    }

    //----------------------------------------------------------------------------

    public void setCurrentColorScheme(ColorScheme newCS)
    {
        super.setCurrentColorScheme(newCS);
        bpView.setCurrentColorScheme(newCS);
    }

    //----------------------------------------------------------------------------

    public void setTableFont(Font newFont)
    {
        bpView.setTableFont(newFont);
    }

    //----------------------------------------------------------------------------

    public void setMaxNumTicks(int maxNumTicks)
    {
        bpView.setMaxNumTicks(maxNumTicks);
    }

    //----------------------------------------------------------------------------

    public int getMaxNumTicks()
    {
        return bpView.getMaxNumTicks();
    }

    //----------------------------------------------------------------------------

    public int getLinked()
    {
        // Read from the toolbar, which holds the link button given to it in addComponents.
        return toolBar.getLinked();
    }

    //----------------------------------------------------------------------------

    public void setLinked(int link)
    {
        if (linkButton != null) {
            linkButton.setLinked(link);
        }
    }

    //----------------------------------------------------------------------------

    public void loadLayout(String l, SettingsData layout)
    {
        super.loadLayout(l, layout);
        // Resets the link to 0 before getLinkedValue reads the value stored for prefix l.
        setLinked(0);
        int link = getLinkedValue(l, layout);

        setLinked(link);

        if (linkButton != null) {
            linkButton.setLinked(link);
        }

        // Window lock state is copied to the toolbar only when the enclosing frame is a MainFrame;
        // other frame types leave the toolbar as it is.
        ILFrame frame = getParentILFrame();
        if (frame instanceof MainFrame) {
            MainFrame mainFrame = (MainFrame) frame;
            toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());
        }

        // The inner view loads its own settings last, after the link and lock state have been set.
        bpView.loadLayout(l, layout);
    }

    //----------------------------------------------------------------------------

    public void saveLayout(String l, SettingsData layout)
    {
        super.saveLayout(l, layout);
        // The link is written as decimal text under the prefix plus "Linked"; for example, prefix
        // "BP1" with link 2 stores "2" under "BP1Linked".
        layout.put(l + "Linked", Integer.toString(getLinked()));

        bpView.saveLayout(l, layout);
    }

    //----------------------------------------------------------------------------

    public void exportData()
    {
        // Export is handled entirely by the inner view.
        bpView.exportData();
    }

    //----------------------------------------------------------------------------

}
