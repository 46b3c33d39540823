package com.rentazo.fa.view;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel used in the docking layout that gives its content access to the owning {@link ILFrame}.
 * A border layout is used when no layout manager is given.
 */
public class DockingLayoutBridgePanel extends JPanel implements NILParentFrame {

    private static final String NAME = "BridgePanel";
    
    private final ILFrame ilFrame;
    
    /**
     * The name is the same for every instance. The frame is kept as given for getIlFrame.
     */
    public DockingLayoutBridgePanel(LayoutManager layoutMgr, final ILFrame ilFrame) {
        super(layoutMgr);
        this.ilFrame = ilFrame;
        setName(NAME);
        // super(null) leaves no layout manager, so a gap-free BorderLayout is put in its place.
        if (null == layoutMgr) {
            setLayout(new BorderLayout(0, 0));
        }
    }
    
    @Override
    public ILFrame getIlFrame() {
        return this.ilFrame;
    }    
}
