/*
 * Abstract Swing panel that every diagram node view extends; each view wraps one AGDataNode that
 * holds the node's settings. Subclasses build their input fields, call bind so each edit becomes a
 * property change event named after a data property, and implement loadData to fill the fields
 * from a data node. While blockListeners is true, none of the bound listeners fire, so fields can
 * be filled without raising events. Input parameters and in-scope variables are read from the
 * diagram panel reached through the vertex object, so those lookups only work once setVertexObject
 * has been called. Cloning copies the data node through an XML encode and decode, and equality and
 * hashing depend only on the data node.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.algoGenetics.AGDataContent;
import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGExceptionListener;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.data.algoGenetics.AGVariable;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jgraph.graph.DefaultGraphCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AGViewNode extends JPanel implements AGViewContent {
    private static final long serialVersionUID = -1534322852282079586L;
    /**
     * Created from the runtime class, so log lines carry the concrete subclass name rather than
     * this base class.
     */
    final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Resolved once when the class loads; FIELD_TYPE_LABEL is the text that setCond2Options
     * compares the field type against.
     */
    protected static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    protected static final String FIELD_TYPE_LABEL = stringBundle.getString("AGDN_Field");
    protected static final String CONSTANT_TYPE_LABEL = stringBundle.getString("AGDN_Constant");

    /**
     * Exact class names the decoder in clone may create while rebuilding the copied data node.
     */
    private static final Set<String> SAFE_XML_ALLOWED_CLASS_NAMES = Collections.unmodifiableSet(new HashSet<>(
    		Arrays.asList("java.util.ArrayList",
    				      "java.util.HashMap",
    				      "java.util.HashSet",
    				      "java.util.LinkedHashMap",
    				      "java.util.LinkedHashSet",
    				      "java.util.TreeMap",
    				      "java.util.Vector")));

    /**
     * Any class whose fully qualified name starts with one of these package prefixes is also
     * accepted by the decoder.
     */
    private static final Set<String> SAFE_XML_ALLOWED_CLASS_PREFIXES = Collections.unmodifiableSet(new HashSet<>(
    		Arrays.asList("com.rentazo.fa.data.algoGenetics.",
    				      "java.util.")));

    /**
     * Fixed at construction; it can be read but not changed.
     */
    private final String iconKey;
    private AGDataNode dataNode;
    protected AGVertexObject vertexObject;
    /**
     * Checked first by every listener that bind attaches; while true, field changes raise no
     * property change events.
     */
    protected boolean blockListeners = false;
    /**
     * Set only for the duration of renameInputParameter(Component, String, String), so code
     * reacting to the resulting field events can tell a rename is under way.
     */
    protected boolean paramInProgress = false;

    public AGViewNode(AGDataNode dataNode, String iconKey) {
        // The data node must not be null, since it is used here and again just below.
        log.debug(hashCode() + ", viewNode created, node " + dataNode.getName());

        this.dataNode = dataNode;
        this.iconKey = iconKey;
        // Only condition nodes get the content border; every other node type keeps the default
        // panel border.
        if (dataNode.getType().equals(AGNodeType.CONDITION)) {
            setBorder(new AGViewContentBorder());
        }
    }

    /*
     * Creates a new view node of the same type and loads a copy of the data node into it,
     * the copy being made through an XML round trip.
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public AGViewNode clone() {
        log.debug("Clone");
        // Create a new node
        AGViewNode clone = AGViewNodeFactory.createViewNode(vertexObject, dataNode.getName());

        // Copy the data node and set it
        List<String> errors = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding problems go to the exception listener and are collected in errors instead of
        // being thrown.
        XMLEncoder enc = new XMLEncoder(out);
        enc.setExceptionListener(new AGExceptionListener(errors));
        enc.writeObject(getDataNode());
        // The encoder writes the closing XML only when it is closed, so the bytes are read after
        // this call.
        enc.close();

        String xmlString = new String(out.toByteArray(), StandardCharsets.UTF_8);
        AGDataNode dataNode;
        // The decoder is told to expect an AGDataNode as the root object and may create only the
        // allowed classes; try-with-resources closes it even if reading fails.
        try (final SafeXMLDecoder dec = new SafeXMLDecoder(xmlString.getBytes(StandardCharsets.UTF_8),
        		                                           new AGExceptionListener(errors),
        		                                           AGDataNode.class,
        		                                           SAFE_XML_ALLOWED_CLASS_NAMES,
        		                                           SAFE_XML_ALLOWED_CLASS_PREFIXES)) {
    		dataNode = (AGDataNode) dec.readObject();
        }

        // Errors from both encoding and decoding are shown together, in the diagram panel of this
        // node's vertex object.
        if (errors.size() > 0) {
            AGExceptionListener.errorsShown(vertexObject.getDiagramPanel(), errors);
        }

        // The clone is filled from the decoded copy, so later edits to the clone do not change
        // this node's data node.
        clone.loadData(dataNode);

        return clone;
    }

    /**
     * @return the image key for this node's associated icon string
     */
    public String getIconKey() {
        return iconKey;
    }

    public void updateSizeOnGraph() {
        // Only the direct parent is checked; when this node is not yet in a container or has not
        // been laid out (isValid is false), nothing is resized.
        AGPropertyPanel propertyPanel = (AGPropertyPanel) this.getParent();
        if ((propertyPanel != null) && isValid()) {
            propertyPanel.updateSizeOnGraph();
        }
    }

    public AGNodeType getType() {
        return dataNode.getType();
    }

    public void setType(AGNodeType type) {
        dataNode.setType(type);
    }

    public String getName() {
        // Returns an empty string rather than failing when no data node has been set.
        return ((dataNode != null) ? dataNode.getName() : "");
    }

    public void setName(String name) {
        dataNode.setName(name);
    }

    public String toString() {
        return getName();
    }

    public JPanel getContentPanel() {
        return this;
    }

    public String getText() {
        // The default is no text; subclasses can override.
        return null;
    }

    protected void updatePanelSize() {
        Container parent = getParent();
        // Walks up any number of nested containers until it finds the property panel, unlike
        // updateSizeOnGraph, which looks only at the direct parent; an AGPropertyPanel must be
        // somewhere above this node.
        while (!(parent instanceof AGPropertyPanel)) {
            parent = parent.getParent();
        }
        ((AGPropertyPanel) parent).updateSizeOnGraph();
    }

    public AGDataNode getDataNode() {
        return dataNode;
    }

    public void setDataNode(AGDataNode dataNode) {
        this.dataNode = dataNode;
    }

    /**
     * Chooses the listener type from the runtime class. Composite editors bind each of their
     * sub-fields under the same property name, so a change in any sub-field raises that one
     * property. Because the old value passed is always null, each event is delivered whenever the
     * new value is not null.
     */
    protected void bind(Component component, final String propertyName) {
        if (component instanceof JComboBox) {
            bind((JComboBox) component, propertyName);
        } else if (component instanceof JTextField) {
            bind((JTextField) component, propertyName);
        } else if (component instanceof JTextArea) {
            bind((JTextArea) component, propertyName);
        } else if (component instanceof JCheckBox) {
            bind((JCheckBox) component, propertyName);
        } else if (component instanceof JRadioButton) {
            bind((JRadioButton) component, propertyName);
        } else if (component instanceof JButton) {
            bind((JButton) component, propertyName);
        } else if (component instanceof TimeOffsetConfigure) {
            TimeOffsetConfigure toc = (TimeOffsetConfigure) component;
            bind(toc.getTimeField(), propertyName);
            bind(toc.getMinuteOffsetField(), propertyName);
            bind(toc.getFixedTimeField(), propertyName);
        } else if (component instanceof PriceOffsetConfigure) {
            PriceOffsetConfigure poc = (PriceOffsetConfigure) component;
            bind(poc.getPriceTypes(), propertyName);
            bind(poc.getMath(), propertyName);
            bind(poc.getPriceOffset(), propertyName);
        } else {
            log.error("Unable to bind component to property change listener, class not supported: " + component.getClass().getName());
        }
    }

    protected void bind(final JComboBox cbo, final String propertyName) {
        log.debug("binding combo box: " + propertyName);
        cbo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if (blockListeners) return;
                // Item listeners are called for both the deselected and the newly selected item,
                // so one change of selection gives two events, both carrying the current
                // selection.
                firePropertyChange(propertyName, null, cbo.getSelectedItem());
            }
        });
    }

    protected void bind(final JSpinner spn, final String propertyName) {
        log.debug("binding spinner: " + propertyName);
        spn.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                if (blockListeners) return;
                // Passes the spinner's current value object unchanged.
                firePropertyChange(propertyName, null, spn.getValue());
            }
        });
    }

    protected void bind(final JTextField txt, final String propertyName) {
        log.debug("binding text field: " + propertyName);
        // A document listener reacts to every edit, so typing "12" fires twice, first with "1" and
        // then with "12"; a call to setText that replaces text fires once for the removal and once
        // for the insertion.
        txt.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            public void handleDocumentEvent() {
                if (blockListeners) return;
                // Always sends the whole current text, not the edited part.
                firePropertyChange(propertyName, null, txt.getText());
            }
        });
    }

    protected void bind(final JTextArea txt, final String propertyName) {
        log.debug("binding text area: " + propertyName);
        txt.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                handleDocumentEvent();
            }

            public void handleDocumentEvent() {
                if (blockListeners) return;
                // Same behaviour as the text field binding, applied to a multi-line text area.
                firePropertyChange(propertyName, null, txt.getText());
            }
        });
    }

    protected void bind(final JCheckBox cbx, final String propertyName) {
        log.debug("binding checkbox: " + propertyName);
        cbx.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if (blockListeners) return;
                // Selection is sent as the string "true" or "false", not as a Boolean.
                firePropertyChange(propertyName, null, Boolean.valueOf(cbx.isSelected()).toString());
            }
        });
    }

    protected void bind(final JRadioButton cbx, final String propertyName) {
        log.debug("binding radio button: " + propertyName);
        cbx.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if (blockListeners) return;
                // Same string form as the checkbox binding; it fires on deselection as well as on
                // selection.
                firePropertyChange(propertyName, null, Boolean.valueOf(cbx.isSelected()).toString());
            }
        });
    }

    protected void bind(final JButton btn, final String propertyName) {
        log.debug("binding button: " + propertyName);
        btn.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Buttons do not edit data directly; only a change of the button's "text"
                // property, such as a call to setText, is passed on.
                if (!blockListeners && evt.getPropertyName().equals("text")) {
                    firePropertyChange(propertyName, null, btn.getText());
                }
            }
        });
    }

    /**
     * Subclasses fill their fields from the given data node.
     */
    public abstract void loadData(AGDataNode dataNode);

    public AGDataContent getDataContent() {
        return getDataNode();
    }

    public AGVertexObject getVertexObject() {
        return vertexObject;
    }

    public void setVertexObject(AGVertexObject vertexObject) {
        this.vertexObject = vertexObject;
    }

    /**
     * No-op by default; nodes whose fields can hold input parameter references override it.
     */
    public void renameInputParameter(String oldName, String newName) {
        // Override when there are possible input parameters in a node
    }

    public boolean isInputParameter(String value) {
        try {
            for (AGInputParameter param : getInputParameters()) {
                // Each parameter name is turned into its reference form before comparing, so value
                // must be a reference, not a bare name.
                if (AGInputParameter.getInputParameterReference(param.getName()).equals(value)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a null list from getInputParameters, is logged, and the
            // method then returns false.
            log.error("Error looking up input parameters", e);
        }

        return false;
    }

    public List<AGInputParameter> getInputParameters() {
        try {
            // Returns the start node's own list, so adding to or removing from it changes the
            // diagram's inputs directly.
            return vertexObject.getDiagramPanel().getStartNodeData().getInputs();   // todo should this be cloned to prevent concurrency problems?
        } catch (RuntimeException e) {
            // Returns null when the lookup throws, for example when the vertex object or diagram
            // panel is not set yet.
            return null;
        }
    }

    /**
     * Returns the variables in scope, returns the original objects, be careful when editing these..
     *
     * Dont use this in the constructor, the diagram panel may not be set yet..
     *
     * @return Map<String, AGVariable> of variables
     */
    public Map<String, AGVariable> getVariablesInScope() {
        // Keyed by variable name; if two ancestors set the same name, the one visited last wins,
        // and HashSet iteration order is unspecified.
        Map<String, AGVariable> variables = new ConcurrentHashMap<>();
        if ((vertexObject != null) && (vertexObject.getDiagramPanel() != null)) {
            try {
                List<DefaultGraphCell> selectedVertexes = vertexObject.getDiagramPanel().getSelectedVertexList();
                // Scope is worked out for the single selected vertex, which is taken to be the one
                // being edited.
                if (selectedVertexes.size() == 1) {
                    // Find all ancestral SetVariable nodes
                    Collection<DefaultGraphCell> ancestorVertexes = new HashSet<>();
                    vertexObject.getDiagramPanel().getAncestorVertexes(selectedVertexes.get(0), ancestorVertexes);
                    for (DefaultGraphCell cell : ancestorVertexes) {
                        if (cell.getUserObject() instanceof AGVertexObject) {
                            // Only the first view node of each ancestor vertex is checked for
                            // variables.
                            AGViewNode firstNode = ((AGVertexObject) cell.getUserObject()).getFirstNode();
                            if (firstNode instanceof SetVariablesNode) {
                                for (AGVariable v : ((SetVariablesNode) firstNode).getVariables()) {
                                    variables.put(v.getName(), v);
                                }
                            }
                        }
                    }
                } else {
                    log.error("Unable to determine variables, expecting only one selected vertex");
                }
            } catch (RuntimeException e) {
                log.error("Unable to determine variables, exception", e);
            }
        } else {
            log.debug("diagram panel not set for node yet");
        }

        return variables;
    }

    protected void setFieldValue(Component field, Object value) {
        // A null value leaves the field as it is.
        if (value == null) return;

        boolean isParam = AGInputParameter.isInputParameterReference(value.toString());
        if (field instanceof JComboBox) {
            // If input parameter, make the combo box editable so the reference can be shown
            if (isParam) {
                ((JComboBox) field).setEditable(true);
            }
            ((JComboBox) field).setSelectedItem(value);
        } else if (field instanceof JTextField) {
            ((JTextField) field).setText(value.toString());
        } else if (field instanceof TimeButton) {
            // Checked after JTextField; a parameter reference is shown as plain text instead of
            // being parsed as a time.
            TimeButton tBtn = (TimeButton) field;
            if (isParam) {
                tBtn.setText(value.toString());
            } else {
                try {
                    // Parses "HH:mm" or "HH:mm:ss". For "09:30" the hour becomes 9 and the minute
                    // 30, while the date and seconds keep the current time's values; "09:30:15"
                    // also sets the seconds to 15.
                    StringTokenizer st = new StringTokenizer(value.toString(), ":");
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(st.nextToken()));
                    cal.set(Calendar.MINUTE, Integer.parseInt(st.nextToken()));
                    if (st.hasMoreTokens()) {
                        cal.set(Calendar.SECOND, Integer.parseInt(st.nextToken()));
                    }
                    tBtn.setCalendar(cal);
                } catch (Exception e) {
                    // Text that cannot be parsed, such as a missing minute part, is logged and the
                    // button keeps its previous time.
                    log.error("Unable to set time for TimeButton", e);
                }
            }
        }
    }

    protected void renameInputParameter(Component field, String oldName, String newName) {
        // Mark that a parameter rename is in progress while the field is updated
        paramInProgress = true;

        if (field instanceof JComboBox) {
            JComboBox cbo = (JComboBox) field;
            // Only a field that currently shows the old name is changed.
            if (cbo.getSelectedItem().equals(oldName)) {
                if (newName == null) {
                    // A null new name means the parameter was removed, so the first item is
                    // selected instead.
                    cbo.setSelectedIndex(0);
                } else {
                    cbo.setSelectedItem(newName);
                }
            }
        } else if (field instanceof JTextField) {
            JTextField txt = (JTextField) field;
            if (txt.getText().equals(oldName)) {
                // A null new name leaves the text field empty.
                txt.setText(newName);
            }
        }
        paramInProgress = false;
    }

    /**
     * Sets the options in the second condition of the node
     *
     * @param cbo  the combo box to set
     * @param fieldType the field type name
     * @param cond1Selection  the value of the first type comparison
     */
    protected static void setCond2Options(JComboBox cbo, String fieldType, String cond1Selection) {
        // Field comparisons get the math operators. Otherwise the choice follows the first
        // condition, for example a first selection containing "<", such as "<=", gives the
        // greater-than options, and any other selection gives the less-than options.
        if (fieldType.equals(FIELD_TYPE_LABEL)) {
            cbo.setModel(new DefaultComboBoxModel(AGDataNode.MATH_OPTIONS));
        } else {
            if (cond1Selection.indexOf("<") >= 0) {
                cbo.setModel(new DefaultComboBoxModel(AGDataNode.GREATER_THAN_LOGIC_OPTIONS));
            } else {
                cbo.setModel(new DefaultComboBoxModel(AGDataNode.LESS_THAN_LOGIC_OPTIONS));
            }
        }
    }

    /**
     * Replace or add an input parameter
     *
     * @param paramName old parameter to replace, if there is one
     * @param param replacement parameter
     */
    public void addOrReplaceInputParameter(String paramName, AGInputParameter param) {
        // A null paramName means a plain add: no removal is attempted, and renameParam then
        // receives null as the old name.
        if (paramName != null) {
            for (AGInputParameter p : getInputParameters()) {
                if (p.getName().equals(paramName)) {
                    getInputParameters().remove(p);
                    // Stops right after removing, because going on iterating the list after
                    // changing it would fail.
                    break;
                }
            }
        }

        // adding an input parameter, should update the start node data's inputs list
        StartNode startNode = vertexObject.getDiagramPanel().getStartNode();
        // Add the param if it doesn't already exist
        if (!getInputParameters().contains(param)) {
            getInputParameters().add(param);
        }
        // Tells the start node about the rename so it can update its own display of the parameter.
        startNode.renameParam(paramName, param.getName());
    }

    public void close() {
    }

    public int hashCode() {
        int result = 17;
        // Built only from the data node, matching equals, so two views over equal data nodes share
        // a hash code.
        result = 31 * result + ((dataNode == null) ? 0 : dataNode.hashCode());

        return result;
    }

    public boolean equals(Object otherObject) {
        if (otherObject == this) {
            return true;
        }

        if (!(otherObject instanceof AGViewNode)) {
            return false;
        }

        AGViewNode otherNode = (AGViewNode) otherObject;
        // Two views are equal when their data nodes are equal or both are null, whatever their
        // concrete view class.
        return (null == dataNode) ? (null == otherNode.dataNode) : dataNode.equals(otherNode.dataNode);
    }
}
