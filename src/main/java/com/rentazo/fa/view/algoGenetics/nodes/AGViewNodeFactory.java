package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Adding a new node:
 *
 * Create a class that extends AGViewNode in this package, named after the node type with the
 * spaces removed and "Node" appended. It is found by name through reflection.
 */
public class AGViewNodeFactory {
	public static Logger log = LoggerFactory.getLogger(AGViewNodeFactory.class);

    /**
     * Flex names are checked first. Otherwise "Set Variables" resolves to SetVariablesNode in this
     * package, which needs a public no-argument constructor. Any failure falls back to a DestNode,
     * including a missing class or one that is not an AGViewNode.
     */
    public static AGViewNode createViewNode(AGVertexObject vertexObject, String typeName) {
        AGViewNode node = null;

        // check for flex nodes
        if (typeName.contains(AGModel.NEW_FLEX_DISPLAY_STRING) || typeName.startsWith(AGModel.FLEX_DISPLAY_STRING)) {
            node = new FlexNode(typeName);
        } else {
            // unknown node types are treated as execution destination strategies
            try {
                String className = "com.rentazo.fa.view.algoGenetics.nodes." + typeName.replace(" ", "") + "Node";
                log.debug("Looking for: " + className);
                Class<?> nodeClass = Class.forName(className);
                node = (AGViewNode) nodeClass.newInstance();
            } catch (Exception e) {
                log.debug("No known node, creating destination node for: " + typeName);
                node = new DestNode(typeName);
                ((DestNode) node).setBrokerStrategy(typeName);
            }
        }

        if (node != null) {
            // The vertex object is only set after construction, so node constructors cannot use
            // it.
            node.setVertexObject(vertexObject);
        }
        return node;
    }
}
