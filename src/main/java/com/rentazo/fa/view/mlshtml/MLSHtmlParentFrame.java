/*
 * Shows the HTML view for creating, editing or copying a multileg spread in a floating frame. The
 * static getInstance factories replace a null template group with the JPM futures group. For
 * creates opened from the new manager, the QW view or the OC view, they check a static registry so
 * that an already-open live frame for the same key is raised and returned rather than duplicated.
 * Each private constructor records the spread state and exactly one parent reference, then runs
 * the base initialize and loads the default layout. dispose removes the frame from the registry
 * and hands the manager the key it kept the frame under. The validation helpers wrap
 * MLSSaveConditions and turn exceptions into error results.
 */
package com.rentazo.fa.view.mlshtml;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.JSONMLSValidationAndPriceObject;
import com.rentazo.fa.view.JSONMLSValidationObject;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.mls.MLSManagerNewView;
import com.rentazo.fa.view.oe.mls.MLSManagerView;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class MLSHtmlParentFrame extends HtmlBaseFrame {
    
    /**
     * Shared by all frames. Keyed by "JPM-MLS-OPT" for JPM options templates, "JPM-MLS" for JPM
     * futures templates, else the template's destination. HashMap accepts a null destination as a
     * key.
     */
    private static HashMap<String, MLSHtmlParentFrame> createMLSFrameMap = new HashMap<String, MLSHtmlParentFrame>();
    
    private static final String TITLE_CREATE = "MLS: Create";
    
    /**
     * The %s is filled with the spread ID in getTitle, giving for example "MLS: Copy #123".
     */
    private static final String TITLE_COPY = "MLS: Copy #%s";
    
    private static final String TITLE_EDIT = "MLS: Edit #%s";
    
    public static final String LAYOUT_ID = "MLSHtml";
    
    public static final String JPM_ID = "MLSHtml";
    
    public static final String JPM_OPTION_ID = "MLSHtmlOptions";
    
    public static final String DATA_CACHE_SUBDIR = "MLSHtml";
    
    /**
     * The base size of 1064 is passed through ScaleUtil.deriveSize, so the actual pixel default
     * depends on the display scaling.
     */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(1064);
    
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(400);
    
    /**
     * Assigned in initView and kept so the frame holds the view it built.
     */
    private MLSHtmlView mlsHtmlView;
    
    /**
     * Each constructor puts its parent into just one of these four fields and sets the other three
     * to null; dispose uses whichever is non-null.
     */
    private MLSManagerView managerLegacyView;
    
    private MLSManagerNewView managerNewView;
    
    private QWView parentQWView;
    
    private OCView parentOCView;
    
    private final MLSTemplateGroup templateGroup;
    
    /**
     * Set only by the QW and OC constructors; it is null for manager-opened frames.
     */
    private String spreadType;
    
    private final String spreadID;
    
    /**
     * True only when a non-empty new spread name is supplied, which only the spreadID constructors
     * allow.
     */
    private final boolean isCopy;
    
    private final String newSpreadName;
    
    private final List<String> legSymbols;
    
    /**
     * Every constructor passes this set to the base class, so each frame opens as floating.
     */
    private static EnumSet<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    
    /**
     * Create path from the new manager: if a live frame already exists for the same key, that
     * frame is raised and returned and no new one is built.
     */
    public static MLSHtmlParentFrame getInstance(MLSManagerNewView parent, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        MLSHtmlParentFrame frame = checkAlreadyOpen(templateGroup);
        
        if (frame == null) {
            
            frame = new MLSHtmlParentFrame(parent, templateGroup);
            
            addToMLSFrameMap(templateGroup, frame);
        }
        
        return frame;
        
    }
    
    /**
     * Edit or copy path: it skips the registry lookup and registration, so several edit or copy
     * frames can be open together.
     */
    public static MLSHtmlParentFrame getInstance(MLSManagerNewView parent, String spreadID, String newSpreadName, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        return new MLSHtmlParentFrame(parent, spreadID, newSpreadName, templateGroup);
        
    }
    
    // static method that instantiates a new instance of this class based on a legacy manager
    public static MLSHtmlParentFrame getInstance(MLSManagerView parent, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        // Unlike the new-manager create path, no registry check or registration happens here, so
        // repeated calls open separate frames.
        return new MLSHtmlParentFrame(parent, templateGroup);
        
    }
    
    // static method that instantiates a new instance of this class based on a legacy manager
    // which is an edit or copy of an existing spread
    public static MLSHtmlParentFrame getInstance(MLSManagerView parent, String spreadID, String newSpreadName, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        return new MLSHtmlParentFrame(parent, spreadID, newSpreadName, templateGroup);
        
    }
    
    public static MLSHtmlParentFrame getInstance(QWView parent, List<String> symbols, String spreadType, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        // When an open frame is found, it is returned as it is, and the symbols and spreadType of
        // this call are dropped.
        MLSHtmlParentFrame frame = checkAlreadyOpen(templateGroup);
        
        if (frame == null) {
            
            frame = new MLSHtmlParentFrame(parent, symbols, spreadType, templateGroup);
            
            addToMLSFrameMap(templateGroup, frame);
        }
        
        return frame;
    }
    
    public static MLSHtmlParentFrame getInstance(OCView parent, List<String> symbols, String spreadType, MLSTemplateGroup templateGroup) {
        
        templateGroup = checkTemplate(templateGroup);
        
        MLSHtmlParentFrame frame = checkAlreadyOpen(templateGroup);
        
        if (frame == null) {
            
            frame = new MLSHtmlParentFrame(parent, symbols, spreadType, templateGroup);
            
            addToMLSFrameMap(templateGroup, frame);
        }
        
        return frame;
    }
    
    /**
     * Keys are chosen in this order: a destination template uses its destination, a JPM options
     * template uses "JPM-MLS-OPT", and a JPM futures template uses "JPM-MLS". Any other template
     * returns null, so a new frame is always built, though addToMLSFrameMap still registers it
     * under its destination.
     */
    private static MLSHtmlParentFrame checkAlreadyOpen(MLSTemplateGroup templateGroup) {
        
        if (templateGroup.isDestTemplate()) {
            
            return checkAlreadyOpenDestination(templateGroup.getDestination());
            
        } else if (templateGroup.isJPMOptionsTemplate()) {
            return checkAlreadyOpenDestination("JPM-MLS-OPT");
        } else if (templateGroup.isJPMFuturesTemplate()) {
            return checkAlreadyOpenDestination("JPM-MLS");
        }
        
        return null;
        
    }
    
    /**
     * Returns a frame only if it is registered and not disposed; a disposed entry yields null, and
     * the caller then overwrites it. A found frame is shown, brought to front and bounds-checked,
     * then a modal warning blocks until the user dismisses it.
     */
    private static MLSHtmlParentFrame checkAlreadyOpenDestination(String dest) {
        
        MLSHtmlParentFrame isOpen = null;
        
        MLSHtmlParentFrame frame = createMLSFrameMap.get(dest);
        
        if (frame != null) {
            
            if (!frame.isDisposed()) {
                
                frame.setVisible(true);
                
                frame.toFront();
                
                ViewUtil.checkScreenBounds(frame);
                
                showAlreadyOpenDialog(frame.getContentPane());
                
                isOpen = frame;
            }
            
        }
        
        return isOpen;
    }
    
    /**
     * The keys here must match the ones checkAlreadyOpen looks up, or later creates would not find
     * this frame. The JPM tests come before the destination fallback.
     */
    private static void addToMLSFrameMap(MLSTemplateGroup templateGroup, MLSHtmlParentFrame frame) {
        
        if (templateGroup.isJPMOptionsTemplate()) {
            createMLSFrameMap.put("JPM-MLS-OPT", frame);
            
        } else if (templateGroup.isJPMFuturesTemplate()) {
            createMLSFrameMap.put("JPM-MLS", frame);
        } else {
            createMLSFrameMap.put(templateGroup.getDestination(), frame);
        }
    }
    
    private static void showAlreadyOpenDialog(Component parent) {
        
        JOptionPane.showMessageDialog(parent, "<html>You already have this Create MLS Window open." + "<br>Please Save/Close this window before opening a new one.</html>", "Warning", JOptionPane.WARNING_MESSAGE);
        
    }
    
    /**
     * All fields are assigned before super.initialize() and init(), so overridden methods such as
     * initView and getLayoutID see set values if they are reached from those calls. The call to
     * super must stay first, as Java requires.
     */
    private MLSHtmlParentFrame(MLSManagerNewView parent, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        // can be null
        this.spreadID = null;
        this.newSpreadName = null;
        this.isCopy = false;
        this.legSymbols = null;
        this.spreadType = null;
        
        this.managerLegacyView = null;
        this.managerNewView = parent;
        this.parentQWView = null;
        this.parentOCView = null;
        
        super.initialize();
        init();
    }
    
    private MLSHtmlParentFrame(MLSManagerView parent, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        // can be null
        this.spreadID = null;
        this.newSpreadName = null;
        this.isCopy = false;
        this.legSymbols = null;
        this.spreadType = null;
        
        this.managerLegacyView = parent;
        this.managerNewView = null;
        this.parentQWView = null;
        this.parentOCView = null;
        
        super.initialize();
        init();
    }
    
    /**
     * For example, spreadID "123" with an empty name gives isCopy false and the title "MLS: Edit
     * #123"; the name "Copy A" gives isCopy true and "MLS: Copy #123".
     */
    private MLSHtmlParentFrame(MLSManagerNewView parent, String spreadID, String newSpreadName, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        this.spreadID = spreadID;
        this.newSpreadName = newSpreadName;
        this.isCopy = !Util.isEmpty(newSpreadName);
        
        this.legSymbols = null;
        this.spreadType = null;
        
        this.managerLegacyView = null;
        this.managerNewView = parent;
        this.parentQWView = null;
        this.parentOCView = null;
        
        super.initialize();
        init();
    }
    
    private MLSHtmlParentFrame(MLSManagerView parent, String spreadID, String newSpreadName, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        this.spreadID = spreadID;
        
        this.newSpreadName = newSpreadName;
        this.isCopy = !Util.isEmpty(newSpreadName);
        this.legSymbols = null;
        this.spreadType = null;
        
        this.managerLegacyView = parent;
        this.managerNewView = null;
        this.parentQWView = null;
        this.parentOCView = null;
        
        super.initialize();
        init();
    }
    
    /**
     * No spread ID is given here, so getTitle reports a create. The leg symbols and spread type
     * are passed on to the view in initView.
     */
    private MLSHtmlParentFrame(QWView parent, List<String> symbols, String spreadType, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        this.spreadID = null;
        this.newSpreadName = null;
        this.isCopy = false;
        
        this.legSymbols = symbols;
        this.spreadType = spreadType;
        
        this.managerLegacyView = null;
        this.managerNewView = null;
        this.parentQWView = parent;
        this.parentOCView = null;
        
        super.initialize();
        init();
    }
    
    private MLSHtmlParentFrame(OCView parent, List<String> symbols, String spreadType, MLSTemplateGroup templateGroup) {
        
        super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
        
        this.templateGroup = templateGroup;
        
        this.spreadID = null;
        this.newSpreadName = null;
        this.isCopy = false;
        
        this.legSymbols = symbols;
        this.spreadType = spreadType;
        
        this.managerLegacyView = null;
        this.managerNewView = null;
        this.parentQWView = null;
        this.parentOCView = parent;
        
        super.initialize();
        init();
    }
    
    @Override
    public void setVisible(boolean visible) {
        // Visibility is read before the super call, so the screen-bounds check runs only on a
        // change from hidden to shown, not on repeated setVisible(true) calls.
        boolean wasVisible = super.isVisible();
        super.setVisible(visible);
        if (!wasVisible && visible) {
            ViewUtil.checkScreenBounds(this);
        }
    }
    
    private void init() {
        loadDefaultLayout();
    }
    
    @Override
    public String getTitle() {
        
        // A null or empty spreadID always yields the create title, whatever isCopy holds.
        if (!Util.isEmpty(spreadID)) {
            if (isCopy) {
                return String.format(TITLE_COPY, spreadID);
            } else {
                return String.format(TITLE_EDIT, spreadID);
            }
        } else {
            return TITLE_CREATE;
        }
        
    }
    
    @Override
    public String getLayoutID() {
        
        // For example, a non-JPM destination "ABC" gives "MLSHtml[ABC]". A JPM or null destination
        // gives "MLSHtmlOptions" for a JPM options template and "MLSHtml" otherwise.
        String layoutId = null;
        
        if (isMultBrokerDestStrategyLayout()) {
            
            String dest = templateGroup.getDestination();
            
            if (dest != null && !MLSTemplateGroup.isJPMDestination(dest)) { // the check is effectively redundant given call to isMultBrokerDestStrategyLayout()
                layoutId = getLayoutIDMultiBrokerMLS(dest);
            }
            
        }
        
        // This fallback applies whenever the per-destination id was not built, including when
        // templateGroup is null.
        if (layoutId == null) {
            layoutId = LAYOUT_ID;
            if (templateGroup != null && templateGroup.isJPMOptionsTemplate()) {
                layoutId = JPM_OPTION_ID;
            }
        }
        
        return layoutId;
        
    }
    
    @Override
    public String getDataCacheSubdir() {
        return DATA_CACHE_SUBDIR;
    }
    
    @Override
    protected HtmlBaseView initView() {
        
        // The view receives all of the spread state captured by the constructor, including the
        // null values of a plain create.
        mlsHtmlView = new MLSHtmlView(this, spreadID, newSpreadName, isCopy, legSymbols, spreadType, templateGroup);
        
        return mlsHtmlView;
        
    }
    
    @Override
    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }
    
    @Override
    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }
    
    /**
     * Deregisters by identity, because the frame does not keep its own map key. The managers are
     * told the key they keep the frame under: the new name for a copy, else the spread ID, which
     * is null for creates.
     */
    @Override
    public void dispose() {
        
        // The base disposal runs first. Registry and manager cleanup follow, so they run even if
        // the frame was never registered.
        super.dispose();
        
        String removeKey = null;
        
        // The frame does not keep its own key, so the map is searched by identity. Only the first
        // matching key is removed.
        for (Map.Entry<String, MLSHtmlParentFrame> entry : createMLSFrameMap.entrySet()) {
            if (this == entry.getValue()) {
                removeKey = entry.getKey();
                break;
            }
        }
        
        if (removeKey != null) {
            createMLSFrameMap.remove(removeKey);
        }
        
        String managerKey = isCopy ? this.newSpreadName : this.spreadID;
        // At most one of the two manager fields is non-null, because each constructor sets just
        // one parent.
        if (managerNewView != null) {
            managerNewView.cleanUpCreateView(managerKey);
        }
        if (managerLegacyView != null) {
            managerLegacyView.cleanUpCreateView(managerKey);
        }
        // Only the QW and OC parent references are cleared here; the manager references are left
        // as they are.
        if (parentQWView != null) {
            parentQWView = null;
        }
        if (parentOCView != null) {
            parentOCView = null;
        }
    }
    
    public String getSpreadID() {
        return spreadID;
    }
    
    /**
     * Returns null when MLSSaveConditions returns null, and logs only non-null results. An
     * exception becomes an object with one error message and an empty second list.
     */
    protected JSONMLSValidationObject validateSpread(String spread, boolean isUpdate) {
        
        JSONMLSValidationObject validateResult = null;
        
        try {
            
            validateResult = MLSSaveConditions.validateSpread(spread, isUpdate);
            
            if (validateResult != null) {
                StringOut.println("MLS Validation Result: " + validateResult.toString());
            }
            
        } catch (Exception ex) {
            StringOut.printException("Exception Validating Multileg Spread", ex);
            validateResult = new JSONMLSValidationObject(Arrays.asList(new String[] { "Error Validating Multileg Spread: " + ex.toString() }), new ArrayList<String>());
        }
        
        return validateResult;
    }
    
    /**
     * Unlike validateSpread, this logs nothing. An exception is wrapped as an error-only
     * validation object inside a price result.
     */
    protected JSONMLSValidationAndPriceObject validateSpreadWithPrice(String spread, boolean isUpdate) {
        
        try {
            
            return MLSSaveConditions.validateSpreadAndPrice(spread, isUpdate);
            
        } catch (Exception ex) {
            JSONMLSValidationObject validateResult = new JSONMLSValidationObject(Arrays.asList(new String[] { "Error Validating Multileg Spread: " + ex.toString() }), new ArrayList<String>());
            return new JSONMLSValidationAndPriceObject(validateResult);
        }
    }
    
    /**
     * Every factory calls this before a private constructor, so each frame's templateGroup is
     * non-null and defaults to the JPM futures group.
     */
    private static MLSTemplateGroup checkTemplate(MLSTemplateGroup templateGroup) {
        
        if (templateGroup != null) {
            return templateGroup;
        } else {
            return MLSTemplateGroup.getJPMFuturesInstance();
        }
        
    }
    
    /**
     * This only delegates to the base class, with no extra behaviour.
     */
    @Override
    public void loadLayout(String name, SettingsData mainDestLayout) {
        super.loadLayout(name, mainDestLayout);
    }
    
    @Override
    public void saveLayout(String name, SettingsData mainDestLayout) {
        super.saveLayout(name, mainDestLayout);
    }
    
    /**
     * True only for a non-null destination that MLSTemplateGroup does not treat as a JPM
     * destination.
     */
    private boolean isMultBrokerDestStrategyLayout() {
        
        String dest = null;
        
        if (templateGroup != null) {
            dest = templateGroup.getDestination();
        }
        
        return dest != null && !MLSTemplateGroup.isJPMDestination(dest);
    }
    
    /**
     * The "dest" fallback gives "MLSHtml[dest]". getLayoutID only calls this with a non-null
     * destination.
     */
    private String getLayoutIDMultiBrokerMLS(String dest) {
        if (dest == null) {
            dest = "dest";
        }
        return LAYOUT_ID + "[" + dest + "]";
    }
    
}
