/*
 * A flow node whose content pane is a FlexViewTablePanel for one destination. The constructor
 * gives the full dest string to FlexNodeData, but strips a leading AGModel.FLEX_DISPLAY_STRING
 * plus one following character before the panel sees it. loadData keeps its own reference to the
 * data node, which renameInputParameter needs, and pushes its parameter assignments into the
 * panel. close is delegated to the panel.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.FlexNodeData;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class FlexNode extends AGViewNode {
	private FlexViewTablePanel tablePanel;
    /**
     * Set only by loadData, so renameInputParameter can be called only after data has been loaded.
     */
    private AGDataNode dataNode;

    public FlexNode(String dest) {
    	super(new FlexNodeData(dest), null);
    	
        initContentPanel(dest);
    }
    
    public void initContentPanel(String dest) {
    	final JPanel p;
		if (dest.startsWith(AGModel.FLEX_DISPLAY_STRING)) {
            // The extra character skipped is the one right after the prefix, so a name follows the
            // prefix after a single separator.
            dest = dest.substring(AGModel.FLEX_DISPLAY_STRING.length() + 1);
        } 
        tablePanel = new FlexViewTablePanel(dest, this);
        p = this.getContentPanel();
        p.setLayout(new BorderLayout());
        p.add(tablePanel);
    }

    public FlexViewTablePanel getTablePanel() {
		return tablePanel;
	}

    public void loadData(AGDataNode dataNode) {
        this.dataNode = dataNode;
        FlexNodeData data = (FlexNodeData)dataNode;
        log.debug(" Loading data: " + dataNode.hashCode() + " " + data.getText());
        blockListeners = true;
        setDataNode(dataNode);
        // The panel is refreshed from the new node's parameter assignments while blockListeners is
        // raised.
        tablePanel.updateParamAssignments(((FlexNodeData)dataNode).getParamAssignments());

        blockListeners = false;
    }

    public void renameInputParameter(String oldName, String newName) {
        ((FlexNodeData)dataNode).renameInputParameter(oldName, newName);
    }

    @Override
    public void close() {
        this.getTablePanel().close();
    }
}
