package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.view.algoGenetics.AGDiagramPanel;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View-side holder for one diagram cell. It pairs a property panel with its data container and
 * first view node. The no-arg constructor leaves all of these null until setDataContainer is
 * called.
 */
public class AGVertexObject implements Cloneable {
    /**
     * Status codes start at 2. New objects start as STATUS_EDITING.
     */
    public static final int STATUS_EDITING = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_CURRENT = 4;
    public static final int STATUS_BYPASSED = 5;
    public static final int STATUS_INVALID = 6;
    public static final int STATUS_ERROR = 7;

    private boolean isPropertiesView = false;
    private Dimension alternateCellDimensions;

    private AGPropertyPanel propertyPanel;
    private AGDiagramPanel diagramPanel;

    private int status = STATUS_EDITING;
    private String toolTip = null;
    private String initialName;
    private AGViewNode firstViewNode;
    private AGNodeType nodeType;
    private AGDataContainer dataContainer;
    private boolean isNodesTypesMixed = false;    // For Property Panel Display: nodes may be different


    protected static Logger log = LoggerFactory.getLogger(AGVertexObject.class);

    public AGVertexObject() {
        log.debug("view container created (no-arg)");
    }

    /**
     * @param name The new view for <CODE>name</CODE>
     */
    public AGVertexObject(AGDiagramPanel diagramPanel, String name) {
        this.diagramPanel = diagramPanel;
        this.initialName = name;
        log.debug("view container created, name= " + name);
        init();
    }

    private void init() {
        // The node must exist before the property panel, which is built around it.
        firstViewNode = AGViewNodeFactory.createViewNode(this, initialName);
        nodeType = firstViewNode.getType();

        if (propertyPanel == null) {
            log.debug("create property panel, node " + getText());
            propertyPanel = new AGPropertyPanel(this, firstViewNode, null);
            // Requires a non-null diagram panel for its properties font.
            propertyPanel.changeFont(this.diagramPanel.getPropertiesFont());

            // A container that is already set is kept. Otherwise the panel's content is adopted.
            if (dataContainer == null) {
                dataContainer = (AGDataContainer) propertyPanel.getDataContent();
            }
        }
    }

    public AGVertexObject getClone() {
        try {
            // Shallow copy: the clone shares its property panel, data container and view node with
            // the original.
            return (AGVertexObject) super.clone();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public String getIconKey() {
        // Mixed node types take priority over the first node's own icon.
        if (isNodesTypesMixed) {
            return "gear.png";
        } else if (firstViewNode != null) {
            return firstViewNode.getIconKey();
        } else {
            return null;
        }
    }

    /**
     * @return Return the first view node if this represents a singular
     *         algoGenetics node.
     */
    public AGViewNode getFirstNode() {
        // Null unless the property panel holds exactly one component.
        if (propertyPanel != null && propertyPanel.getComponentCount() == 1) {
            return firstViewNode;
        }
        return null;
    }

    /**
     * @return Return the first view node, whether or not this represents a
     *         singular algoGenetics node.
     */
    public AGViewNode getFirstNode(boolean ignoreMarker) {
        // Unlike getFirstNode(), this ignores how many components the panel holds.
        return firstViewNode;
    }

    public AGPropertyPanel getPropertyPanel() {
        return propertyPanel;
    }


    public boolean canDisplayProperties() {
        //Return false for Stop and Pause operators
        if (nodeType == AGNodeType.OPERATOR) {
            // getFirstNode() may return null here; the checks then fail and properties are shown.
            if (getFirstNode() instanceof StopNode || getFirstNode() instanceof PauseOrderNode) {
                return false;
            }
        }
        return true;
    }

    public AGNodeType getType() {
        return nodeType;
    }

    public int getMyStatus() {
        return status;
    }

    public void setMyStatus(int status) {
        this.status = status;
    }

    public String getToolTipText() {
        return toolTip;
    }

    public void setToolTipText(String tip) {
        toolTip = tip;
    }

    public String toString() {
        return getText();
    }

    public boolean isPropertiesView() {
        return isPropertiesView;
    }

    public void setPropertiesView(boolean showPanel) {
        log.debug("Set show Panel for " + getClass().getName() + "? " + showPanel);
        this.isPropertiesView = showPanel;
    }

    public Dimension getAlternateCellDimensions() {
        return alternateCellDimensions;
    }

    public void setAlternateCellDimensions(Dimension cellDimensions) {
        alternateCellDimensions = cellDimensions;
    }

    /**
     * Returns the text portion of the algoGenetics cell for this view object.
     *
     * @return Return the text portion of the algoGenetics cell for this view object.
     */
    public String getText() {
        AGViewNode firstNode = getFirstNode();

        //Nodes other than time, price and order nodes supply their own text
        if (firstNode != null &&
                !(firstNode instanceof TimeNode) &&
                !(firstNode instanceof PriceNode) &&
                !(firstNode instanceof OrderNode)) {

            // Time, price and order nodes, and multi-component panels, fall through to the data
            // container's text.
            return getFirstNode().getText();
        }

        if (dataContainer != null) {
            return dataContainer.toString();
        }

        return null;
    }

    /**
     * Returns the name of this object.
     *
     * @return Return the <CODE>name</CODE> of this object.
     */
    public String getName() {
        return initialName;
    }

    /**
     * Returns the diagram panel to which this object belongs.
     *
     * @return Return the diagram panel to which this object belongs.
     */
    public AGDiagramPanel getDiagramPanel() {
        return diagramPanel;
    }

    /**
     * Sets the diagram panel to which this object belongs.
     */
    public void setMyDiagramPanel(AGDiagramPanel diagramPanel) {
        this.diagramPanel = diagramPanel;

        // Keeps the property panel's font in step with the new panel. A null panel leaves the font
        // unchanged.
        if (diagramPanel != null && propertyPanel != null) {
            propertyPanel.changeFont(diagramPanel.getPropertiesFont());
        }
    }

    /**
     * Returns the data container for this node
     *
     * @return Returns the data container for this node
     */
    public AGDataContainer getDataContainer() {
        if (propertyPanel != null) {
            // Read from the property panel, not from the field.
            AGDataContainer dataContainer = (AGDataContainer) propertyPanel.getDataContent();

            if (dataContainer.getContents() == null
                    || dataContainer.getContents().size() == 0) {
                // An empty container is only logged; it is still returned.
                log.error("Error: no contents for data container");
            }

            return dataContainer;
        }

        return null;
    }

    /**
     * Returns the unique ID for this object, used to link data across views
     *
     * @return Returns the unique ID for this object, used to link data across views
     */
    public String getUuid() {
        // Requires a property panel; getDataContainer returns null without one.
        return getDataContainer().getUuid();
    }

    /**
     * Set the data container for this object, this will create a new property panel
     * using the passed data container
     *
     * @param dataContainer set the data container for this node.
     */
    public void setDataContainer(final AGDataContainer dataContainer) {
        log.debug("dataContainer set, creating property panel");

        this.dataContainer = dataContainer;
        // The new panel starts with no view node; content is attached in the deferred step below.
        propertyPanel = new AGPropertyPanel(this, null, null);

        new InvokeLater(this) {
            public void run() {
                // Until this runs, firstViewNode, initialName and nodeType keep their earlier
                // values.
                firstViewNode = propertyPanel.setContent((AGVertexObject) getObject(), dataContainer);

                // If setContent returns null, the name and type are left unchanged.
                if (firstViewNode != null) {
                    initialName = firstViewNode.getName();
                    nodeType = firstViewNode.getType();
                }
            }
        }.invoke();


    }

    public void dump() {
        StringBuffer sbuf = new StringBuffer();

        sbuf.append("\r\n")
                .append("Vertex Object--")
                .append("\r\n")
                .append("Data: ")
                .append("\r\n");
        // Needs both dataContainer and propertyPanel to be set.
        dataContainer.dump(sbuf, "  ");
        sbuf.append("View: ")
                .append("\r\n");
        propertyPanel.dump(sbuf, "  ");
        System.out.println(sbuf.toString());
    }

    /**
     * Get the user display text for an AGVertexObject, if any
     *
     * @return String user display text or null
     */
    public String getUserDisplayText() {
        if (dataContainer != null) {
            // Null when no data container has been set.
            return dataContainer.getUserDisplayText();
        }

        return null;
    }

    /**
     * Set the user display text for an AGVertexObject
     *
     * @param userDisplayText String the user display text to set for the AGVertexObject
     */
    public void setUserDisplayText(String userDisplayText) {
        if (dataContainer != null) {
            // Without a data container the text is silently dropped.
            dataContainer.setUserDisplayText(userDisplayText);
        }
    }
}
