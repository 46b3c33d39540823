/*
 * Keeps the docked basket panels of a window as an ordered list of DockNode values and moves them
 * to and from an XML string held in SettingsData under the key layoutId builds from
 * DOCK_PANELS_LID. newLoadLayoutInstance reads that string once, right after construction.
 * newSaveLayoutInstance starts with no nodes and no settings, so the caller adds nodes and then
 * passes the target settings to saveLayout. When the settings come from an older layout version,
 * the constructor borrows the legacy tabs and basket keys from a PanelTMLayout, and getBasketKeys
 * merges those keys with the baskets of the dock nodes.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The docked basket panels of a supervisor window: one {@link DockNode} per panel, with its basket
 * type and title. They are saved as an XML document under "&lt;layoutName&gt;.dock_panels":
 *
 * <pre>
 * &lt;dock_panels&gt;
 *   &lt;dock_node basket_type="ORDERS" title="Orders"/&gt;
 * &lt;/dock_panels&gt;
 * </pre>
 *
 * A layout older than the current layout version keeps its tabs in the legacy panel keys; those
 * are read as {@link PanelTMLayout} reads them, so the layout's tab templates can be migrated.
 */
public class DockPanelTMLayout extends TMLayout implements TabLayout {

    /**
     * The settings key suffix and the root element name below have the same text but are separate
     * constants, so changing one does not change the other.
     */
    static final String DOCK_PANELS_LID = "dock_panels";
    static final String DOCK_PANELS_ELEMENT = "dock_panels";
    static final String DOCK_NODE_ELEMENT = "dock_node";
    /**
     * Renaming either attribute leaves old saved layouts unreadable: a missing basket_type reads
     * as "", valueOf rejects it, and that node is skipped on load.
     */
    static final String BASKET_TYPE_ATTRIBUTE = "basket_type";
    static final String TITLE_ATTRIBUTE = "title";

    /**
     * One parser is reused for both newDocument and parse; DocumentBuilder is not guaranteed
     * thread-safe, so one layout should not be saved and loaded concurrently.
     */
    private final DocumentBuilder documentBuilder;
    /**
     * Null for a save instance, so getSettingsData then returns null.
     */
    private final SettingsData settingsData;
    /**
     * Keeps insertion order, which is the order nodes are written and read back.
     */
    private final List<DockNode> dockNodes = new ArrayList<>();
    private final List<PanelTMLayout.TabProperty> tabProperties;
    private final Collection<BasketKey> legacyBasketKeys;

    private DockPanelTMLayout(String layoutName, SettingsData settingsData) throws ParserConfigurationException {
        super(layoutName);
        this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        this.settingsData = settingsData;
        // The null check covers the save instance, which never reads legacy data.
        if (settingsData != null && PanelTMLayout.isOlderLayoutVersion(settingsData)) {
            // This PanelTMLayout is built only to read the legacy keys; just its tabs and basket
            // keys are kept.
            PanelTMLayout panelLayout = new PanelTMLayout(layoutName, settingsData);
            this.tabProperties = panelLayout.getTabProperties();
            this.legacyBasketKeys = panelLayout.getBasketKeys();
        } else {
            this.tabProperties = ImmutableList.of();
            this.legacyBasketKeys = ImmutableList.of();
        }
    }

    /**
     * @return the dock layout saved in the settings; without a saved one, it has no dock nodes
     */
    public static DockPanelTMLayout newLoadLayoutInstance(String layoutName, SettingsData settingsData)
            throws ParserConfigurationException {
        // Fails fast here, because loadLayout reads from settingsData with no null check.
        DockPanelTMLayout layout = new DockPanelTMLayout(layoutName, Objects.requireNonNull(settingsData));
        // Runs after construction because it needs the parser and settings that the constructor
        // sets.
        layout.loadLayout();
        return layout;
    }

    /**
     * @return an empty dock layout, to add the dock nodes to and save
     */
    public static DockPanelTMLayout newSaveLayoutInstance(String layoutName) throws ParserConfigurationException {
        return new DockPanelTMLayout(layoutName, null);
    }

    public static DockNode.Builder dockNodeBuilder() {
        return new DockNode.Builder();
    }

    public List<DockNode> getDockNodes() {
        // Returns a snapshot, so callers cannot change the layout's list and later additions do
        // not show in it.
        return ImmutableList.copyOf(dockNodes);
    }

    public void addDockNode(DockNode dockNode) {
        // Nulls are rejected here, so saveLayout can call the getters on every node.
        dockNodes.add(Objects.requireNonNull(dockNode));
    }

    /**
     * Writes the dock nodes over any saved before.
     *
     * @return false if the document could not be written; the settings are then left as they were
     */
    public boolean saveLayout(SettingsData layout) {
        // A fresh document on each save, so only the nodes held now are written.
        Document document = documentBuilder.newDocument();
        Element root = document.createElement(DOCK_PANELS_ELEMENT);
        document.appendChild(root);
        for (DockNode dockNode : dockNodes) {
            Element element = document.createElement(DOCK_NODE_ELEMENT);
            // Written by enum name and read back with valueOf, so renaming a BasketType constant
            // makes saved nodes of that type get skipped on load.
            element.setAttribute(BASKET_TYPE_ATTRIBUTE, dockNode.getBasketType().name());
            // Never null, because DockNode turns a null title into "".
            element.setAttribute(TITLE_ATTRIBUTE, dockNode.getTitle());
            root.appendChild(element);
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Leaves out the XML declaration, so the stored string starts at the root element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            layout.put(layoutId(DOCK_PANELS_LID), writer.toString());
            return true;
        } catch (TransformerException e) {
            StringOut.println("Failed to save the dock panels of layout=" + layoutName);
            StringOut.printException(e);
            return false;
        }
    }

    /**
     * Nodes of an unknown basket type are skipped; an unreadable document leaves no nodes.
     */
    private void loadLayout() {
        // An absent or empty value returns early and leaves the layout with no dock nodes.
        String xml = settingsData.get(layoutId(DOCK_PANELS_LID));
        if (Strings.isNullOrEmpty(xml)) {
            return;
        }
        try {
            // Parsing finishes before any node is added, so a malformed document adds none rather
            // than some.
            Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));
            // Searches the whole tree in document order, so nodes come back in saved order; a
            // dock_node nested at any depth also matches.
            NodeList nodes = document.getElementsByTagName(DOCK_NODE_ELEMENT);
            for (int index = 0; index < nodes.getLength(); index++) {
                Element element = (Element) nodes.item(index);
                String basketTypeName = element.getAttribute(BASKET_TYPE_ATTRIBUTE);
                // The catch is per node, so one bad type skips only that node: for types ORDERS,
                // FOO and ORDERS, two nodes load and FOO is logged.
                try {
                    BasketType basketType = BasketType.valueOf(basketTypeName);
                    // A missing title attribute reads as "", the same title a null gives.
                    dockNodes.add(dockNodeBuilder().basketType(basketType).title(element.getAttribute(TITLE_ATTRIBUTE)).build());
                } catch (IllegalArgumentException e) {
                    StringOut.println("Layout=" + layoutName + " has a dock panel of unknown basket type=" + basketTypeName);
                }
            }
        } catch (SAXException | IOException e) {
            StringOut.println("Failed to read the dock panels of layout=" + layoutName);
            StringOut.printException(e);
        }
    }

    @Override
    public SettingsData getSettingsData() {
        return settingsData;
    }

    /**
     * @return the tabs of a legacy layout, none for a current one
     */
    @Override
    public Collection<PanelTMLayout.TabProperty> getTabProperties() {
        // Returned as held, without a copy.
        return tabProperties;
    }

    /**
     * @return the baskets of the dock nodes, and those of a legacy layout's tabs
     */
    @Override
    public Collection<BasketKey> getBasketKeys() {
        // Dock node keys go in first and then legacy keys; the set keeps first-insertion order and
        // drops equal keys, so two nodes of one type count once if BasketKey.of gives equal keys
        // for that type.
        ImmutableSet.Builder<BasketKey> builder = ImmutableSet.builder();
        dockNodes.forEach(d -> builder.add(BasketKey.of(d.getBasketType())));
        builder.addAll(legacyBasketKeys);
        return builder.build();
    }

    @Override
    public String toString() {
        // Leaves out the settings and the legacy data.
        return MoreObjects.toStringHelper(this)
                .add("layoutName", layoutName)
                .add("dockNodes", dockNodes)
                .toString();
    }

    /**
     * One docked basket panel.
     */
    public static final class DockNode {

        private final BasketType basketType;
        private final String title;

        /**
         * basketType is required, so build() with no type throws NullPointerException with the
         * message "basketType"; a null title becomes "".
         */
        private DockNode(Builder builder) {
            this.basketType = Objects.requireNonNull(builder.basketType, "basketType");
            this.title = Strings.nullToEmpty(builder.title);
        }

        public BasketType getBasketType() {
            return basketType;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DockNode)) {
                return false;
            }
            DockNode other = (DockNode) obj;
            // title is never null after construction, so calling equals on it cannot fail.
            return basketType == other.basketType && title.equals(other.title);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal nodes hash alike.
            return Objects.hash(basketType, title);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("basketType", basketType).add("title", title).toString();
        }

        /**
         * Mutable and reusable: each build() makes a new node from the values set so far.
         */
        public static final class Builder {
            private BasketType basketType;
            private String title;

            public Builder basketType(BasketType basketType) {
                this.basketType = basketType;
                return this;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public DockNode build() {
                return new DockNode(this);
            }
        }
    }
}
