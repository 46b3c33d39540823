package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of one field type (see {@link FieldIDList}), found by ID or by title. The order the
 * fields were added in is kept; {@link #elements()} and {@link #titles()} give them sorted by
 * title. The custom field type's list also answers which custom fields are built on which, and the
 * customer defined type's list which colors a symbol gets.
 */
public class FieldList
{
    /** The fields by ID, in the order they were added. */
    private final LinkedHashMap<Integer, FieldID> fieldsByID = new LinkedHashMap<>();
    /** The fields by title. */
    private final HashMap<String, FieldID> fieldsByTitle = new HashMap<>();

    /** The color a symbol or field gets when no customer field gives one: white. */
    private static final int DEFAULT_COLOR = 0x00ffffff;

    public FieldList()
    {
        super();
    }

    /**
     * Adds the field. A field with the same ID already in the list is replaced, keeping its place
     * in the original order.
     */
    public synchronized void put(FieldID fieldID)
    {
        if (fieldID == null)
        {
            return;
        }
        FieldID existing = fieldsByID.get(fieldID.getID());
        if (existing != null)
        {
            removeTitle(existing);
        }
        fieldsByID.put(fieldID.getID(), fieldID);
        if (fieldID.getTitle() != null)
        {
            fieldsByTitle.put(fieldID.getTitle(), fieldID);
        }
    }

    private void removeTitle(FieldID fieldID)
    {
        String title = fieldID.getTitle();
        if (title != null && fieldsByTitle.get(title) == fieldID)
        {
            fieldsByTitle.remove(title);
        }
    }

    /**
     * The field with the ID, or null.
     */
    public synchronized FieldID get(int fieldID)
    {
        return fieldsByID.get(fieldID);
    }

    /**
     * The field with the title, or null.
     */
    public synchronized FieldID get(String title)
    {
        return title == null ? null : fieldsByTitle.get(title);
    }

    /**
     * Removes the field with the ID of the one given.
     */
    public synchronized void remove(FieldID fieldID)
    {
        if (fieldID == null)
        {
            return;
        }
        FieldID removed = fieldsByID.remove(fieldID.getID());
        if (removed != null)
        {
            removeTitle(removed);
        }
        removeTitle(fieldID);
    }

    public synchronized void clear()
    {
        fieldsByID.clear();
        fieldsByTitle.clear();
    }

    public synchronized int size()
    {
        return fieldsByID.size();
    }

    /**
     * An ID not used by any field of the list. Custom fields are numbered from
     * {@link FieldIDList#CUSTOM_ID_START_ID}, below the customer defined fields; the lowest free
     * number is given.
     */
    public synchronized int getUniqueID()
    {
        int id = FieldIDList.CUSTOM_ID_START_ID;
        while (fieldsByID.containsKey(id))
        {
            id++;
        }
        return id;
    }

    /**
     * The fields sorted by title, ignoring case.
     */
    public synchronized FieldID[] elements()
    {
        FieldID[] fields = fieldsByID.values().toArray(new FieldID[0]);
        Arrays.sort(fields, FieldList::compareTitles);
        return fields;
    }

    private static int compareTitles(FieldID first, FieldID second)
    {
        String firstTitle = first.getTitle() != null ? first.getTitle() : "";
        String secondTitle = second.getTitle() != null ? second.getTitle() : "";
        return firstTitle.compareToIgnoreCase(secondTitle);
    }

    /**
     * The fields sorted by title that may be shown in the window: option only fields are left
     * out unless options are shown, and a customer defined field only goes in the windows it names
     * (a null window takes all of them).
     *
     * @param windowID the window the fields are chosen for, or null
     * @param showOptions whether fields for options only are listed
     */
    public synchronized FieldID[] elements(String windowID, boolean showOptions)
    {
        List<FieldID> fields = new ArrayList<>();
        for (FieldID fieldID : elements())
        {
            if (!showOptions && fieldID.isOptionOnly())
            {
                continue;
            }
            if (windowID != null && fieldID instanceof CustomerFieldID
                && !((CustomerFieldID) fieldID).containsWindowType(windowID))
            {
                continue;
            }
            fields.add(fieldID);
        }
        return fields.toArray(new FieldID[0]);
    }

    /**
     * The fields in the order they were added.
     */
    public synchronized FieldID[] getOriginalOrderList()
    {
        return fieldsByID.values().toArray(new FieldID[0]);
    }

    /**
     * The titles of the fields, sorted.
     */
    public synchronized String[] titles()
    {
        FieldID[] fields = elements();
        String[] titles = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            titles[i] = fields[i].getTitle();
        }
        return titles;
    }

    //
    // Custom field dependencies
    //

    /**
     * Whether the custom field is built directly on the other: it names it in its expression or
     * as an operand.
     */
    private static boolean dependsOn(CustomFieldID field, CustomFieldID originalField)
    {
        if (field == null || field.equals(originalField))
        {
            return false;
        }
        List<FieldID> fieldList = field.getFieldList();
        if (fieldList != null && fieldList.contains(originalField))
        {
            return true;
        }
        return originalField.equals(field.getLeftOperand()) || originalField.equals(field.getRightOperand());
    }

    private synchronized List<CustomFieldID> customFields()
    {
        List<CustomFieldID> fields = new ArrayList<>();
        for (FieldID fieldID : fieldsByID.values())
        {
            if (fieldID instanceof CustomFieldID && !(fieldID instanceof ConstantField))
            {
                fields.add((CustomFieldID) fieldID);
            }
        }
        return fields;
    }

    /**
     * The custom fields built directly on the field.
     */
    public Vector<CustomFieldID> findCustomFieldDependencies(CustomFieldID originalField)
    {
        Vector<CustomFieldID> dependencies = new Vector<>();
        if (originalField == null)
        {
            return dependencies;
        }
        for (CustomFieldID field : customFields())
        {
            if (dependsOn(field, originalField))
            {
                dependencies.addElement(field);
            }
        }
        return dependencies;
    }

    /**
     * The field itself and every custom field built on it, directly or through others: the fields
     * the field may not be built on without making a circle.
     */
    public Vector<CustomFieldID> findDeepCustomFieldDependencies(CustomFieldID originalField)
    {
        Vector<CustomFieldID> dependencies = new Vector<>();
        if (originalField == null)
        {
            return dependencies;
        }
        dependencies.addElement(originalField);
        // Breadth first over the direct dependencies; each field is walked once.
        for (int i = 0; i < dependencies.size(); i++)
        {
            for (CustomFieldID dependent : findCustomFieldDependencies(dependencies.elementAt(i)))
            {
                if (!dependencies.contains(dependent))
                {
                    dependencies.addElement(dependent);
                }
            }
        }
        return dependencies;
    }

    /**
     * Moves the custom fields built on the original field over to the new one: operands are
     * replaced, and in expressions the original's name is replaced by the new one's. Each changed
     * field is saved and reloads its definition.
     */
    public void changeCustomFieldDependencies(CustomFieldID originalField, CustomFieldID newField)
    {
        if (originalField == null || newField == null)
        {
            return;
        }
        String originalName = CustomFieldID.getExpressionFieldName(originalField.getTitle());
        String newName = CustomFieldID.getExpressionFieldName(newField.getTitle());
        for (CustomFieldID dependent : findCustomFieldDependencies(originalField))
        {
            if (originalField.equals(dependent.getLeftOperand()))
            {
                dependent.setLeftOperand(newField);
            }
            if (originalField.equals(dependent.getRightOperand()))
            {
                dependent.setRightOperand(newField);
            }
            String expression = dependent.getExpressionString();
            if (expression != null && originalName != null && newName != null)
            {
                dependent.setExpression(replaceName(expression, originalName, newName));
            }
            dependent.saveField();
            dependent.resetLoaded();
        }
    }

    /**
     * Replaces the name where it stands as a whole word of the expression.
     */
    static String replaceName(String expression, String originalName, String newName)
    {
        Pattern pattern = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(originalName) + "(?![A-Za-z0-9_])");
        return pattern.matcher(expression).replaceAll(Matcher.quoteReplacement(newName));
    }

    //
    // Customer defined field colors
    //

    /**
     * The symbol color of the customer defined field with the highest tier whose symbol list, for
     * the company, holds the symbol; white when none does.
     */
    public int findSymbolColor(SymbolData symbolData, CustomerFieldCompanyID companyId)
    {
        CustomerFieldID found = findColoringField(symbolData, companyId, true);
        return found != null ? found.getSymbolColor() : DEFAULT_COLOR;
    }

    /**
     * The field color of the first customer defined field whose symbol list, for the company,
     * holds the symbol and which sets a field color; white when none does.
     */
    public int findFieldColor(SymbolData symbolData, CustomerFieldCompanyID companyId)
    {
        CustomerFieldID found = findColoringField(symbolData, companyId, false);
        return found != null ? found.getFieldColor() : DEFAULT_COLOR;
    }

    private CustomerFieldID findColoringField(SymbolData symbolData, CustomerFieldCompanyID companyId, boolean symbolColor)
    {
        if (symbolData == null)
        {
            return null;
        }
        CustomerFieldID found = null;
        for (FieldID fieldID : getOriginalOrderList())
        {
            if (!(fieldID instanceof CustomerFieldID))
            {
                continue;
            }
            CustomerFieldID customerField = (CustomerFieldID) fieldID;
            int color = symbolColor ? customerField.getSymbolColor() : customerField.getFieldColor();
            if (color == DEFAULT_COLOR || !customerField.isInSymbolList(symbolData, companyId))
            {
                continue;
            }
            if (!symbolColor)
            {
                return customerField;
            }
            if (found == null || customerField.getSymbolColorTier() > found.getSymbolColorTier())
            {
                found = customerField;
            }
        }
        return found;
    }

    @Override
    public synchronized String toString()
    {
        Map<Integer, String> titles = new LinkedHashMap<>();
        for (Map.Entry<Integer, FieldID> entry : fieldsByID.entrySet())
        {
            titles.put(entry.getKey(), entry.getValue().getTitle());
        }
        return "FieldList" + titles;
    }
}
