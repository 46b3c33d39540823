/*
 * Collects lowercase words from a Swing component tree so a preferences page can be matched
 * against typed filter text, and remembers which component each group of words came from so
 * matching fields can be highlighted. initPrefSearchTags walks the tree depth-first: labels,
 * buttons, text areas, table headers and panel titled borders contribute words, and trees, lists,
 * combo boxes and spinners stop the descent. Every kept word goes into a page-wide string read by
 * containsSearchTag. Words added between beginFieldTags and commitFieldTags also form a
 * per-component string in compTagsMap, which getSearchTermMatchFields reads. A filter matches when
 * each of its words is a substring of the collected string.
 */
package com.rentazo.fa.view.preferences;

import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.util.StringComparator;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Stores "tags" (filterable fields) from the Preference Panel.
 * <p>
 * Maintains two sets of tags:
 * <p>
 * 1. Set of tags for finding label text based on some filter.<br>
 * 2. Set of tags for finding components (fields) whose labels match some filter.
 */

public class PreferenceSearchTags
{
    /**
     * Splits on spaces, common punctuation, brackets, quotes and whitespace control characters;
     * runs of delimiters yield empty tokens, which prepareTag turns into null so the ignore check
     * drops them.
     */
    private Pattern         delimiters = Pattern.compile("[ ,.?:+/'\"\\(\\)\\[\\]\t\n\r\f]");
    /**
     * Applies after trimming, both to collected words and to filter words.
     */
    private static final int    MIN_TAG_LEN = 2;
    
    /**
     * Holds each word once for the whole page; the builder appends each new word with a leading
     * space, and searchTagString is a snapshot refreshed after each public add. For example,
     * adding "Font Size" then "size" gives " font size".
     */
    private HashSet<String>       searchTagSet = new HashSet<String>();
    private StringBuilder       searchTagBuilder = new StringBuilder();
    private String              searchTagString = "";

    /**
     * Keyed by reference, so two components that compare equal still get separate entries; each
     * value is that component's words, space-separated.
     */
    private IdentityHashMap<Component,String>  compTagsMap = new IdentityHashMap<Component,String>();
    
    /**
     * Per-field state, meaningful only between beginFieldTags and commitFieldTags; fieldTagSet
     * removes duplicates within one field independently of searchTagSet.
     */
    private Component           fieldComponent = null;
    private HashSet<String>       fieldTagSet = new HashSet<String>();
    private StringBuilder       fieldTagBuilder = new StringBuilder();
    
    private static HashSet<String>  ignoredWordSet = null;

    static
    {
        // Common short words that are neither stored nor searched for.
        String[] ignoredWords = {
                                    "a","and","as","at","be","by","do","for","from","if","in","is","no","not","of","on","or","the","to","use","when","with","yes",       
                                };
        ignoredWordSet = new HashSet<String>(ignoredWords.length+10);
        for(String word: ignoredWords)
        {
            ignoredWordSet.add(word);
        }
    }

    public PreferenceSearchTags()
    {
    }

    /**
     * Return true if the supplied filter matches the collected search tags.
     */
    
    public boolean containsSearchTag(String tag)
    {
        // Both flags are needed: an empty term list leaves found true but matchedAtLeastOne false,
        // so a filter made only of short or ignored words such as "is a" returns false. Matching
        // is by substring, so "font siz" matches " font size".
        boolean   found = true;
        boolean   matchedAtLeastOne = false;
        List<String> list = getSearchTagsForFilterTerm(tag);
        
        if(list.size() > 0)
        {
            for(String term: list)
            {
                if(!searchTagString.contains(term))
                {
                    found = false;
                    break;
                }
                matchedAtLeastOne = true;
            }
        }
        
        return found && matchedAtLeastOne;
    }

    /**
     * Splits a filter into tokens on a couple of different delimiters,
     * excludes too short words and returns all that remain.
     * This can result in an empty list, indicating that the filter is too short
     * or contains only too short words.
     */
    
    private List<String> getSearchTagsForFilterTerm(String filter)
    {
        List<String> list = new ArrayList<String>();

        // Null or one-character filters give an empty list, which both callers treat as no match.
        if(filter == null || filter.length() < MIN_TAG_LEN)
        {
            return list;
        }

        String []       tokens;
        String          token;

        tokens = delimiters.split(filter);
        for(int x=0; x<tokens.length; x++)
        {
            // prepareTag may return null for short tokens; isWordIgnored rejects null.
            token = prepareTag(tokens[x]);
            if(!isWordIgnored(token))
            {
                list.add(token);
            }
        }
        return list;
    }

    /**
     * Split a label into words and add to tag collection.
     */
    
    public void addSearchTagsFromLabel(String label)
    {
        if(label == null || label.length() < MIN_TAG_LEN)
        {
            return;
        }
        
        String []       tokens;

        tokens = delimiters.split(label);
        
        for(int x=0; x<tokens.length; x++)
        {
            addSearchTagPrivate(tokens[x]);
        }
        
        // Refreshed once after all tokens rather than per token.
        searchTagString = searchTagBuilder.toString();
    }

    public void addSearchTag(String tag)
    {
        addSearchTagPrivate(tag);
        searchTagString = searchTagBuilder.toString();
    }

    private void addSearchTagPrivate(String token)
    {
        // Uses the same normalisation and stop-list as filter words, so both sides compare in
        // lowercase.
        token = prepareTag(token);
        if(isWordIgnored(token))
        {
            return;
        }

        if(!searchTagSet.contains(token))
        {
            searchTagSet.add(token);
            searchTagBuilder.append(" ").append(token);
        }

        // Checked separately from the page set, so a field still gets words that an earlier field
        // already added to the page.
        if(!fieldTagSet.contains(token))
        {
            fieldTagSet.add(token);
            fieldTagBuilder.append(" ").append(token);
        }
    }

    /**
     * Returns true if a token is missing, not long enough or a common word such as "and".
     */
     
    private boolean isWordIgnored(String token)
    {
        return (token == null || token.length() < MIN_TAG_LEN || ignoredWordSet.contains(token));
    }

    /**
     * Canonify a tag, trim and convert to lowercase.
     */
    
    private String prepareTag(String tag)
    {
        if(tag == null)
        {
            return tag;
        }
        // Null passes through unchanged; the lowercase step uses the default locale.
        tag = tag.trim();
        if(tag.length() < MIN_TAG_LEN)
        {
            return null;
        }
        return tag.toLowerCase();
    }

    public String toString()
    {
        // Lists the page-wide words, one per line, in StringComparator order.
        ArrayList<String> list = new ArrayList<String>(searchTagSet);
        
        Collections.sort(list, new StringComparator());

        StringBuilder           builder = new StringBuilder();

        for(String searchTag: list)
        {
            builder.append(searchTag).append('\n');
        }

        return builder.toString();
    }

    /**
     * Recursively traverse component tree to add search tags.
     * Applied for Components which seem most likely to contain text fields
     * that the user would be looking for. Stops looking when certain
     * types of common components are encountered.
     */
    
    public void initPrefSearchTags(Component component)
    {
        initPrefSearchTags(component, this);
    }

    private void initPrefSearchTags(Component component, PreferenceSearchTags prefSearchTags)
    {
        if(component == null)
        {
            return;
        }
        // The component's own words are collected first; the return value decides whether its
        // children are visited.
        boolean searchSubComps = initComponentPrefSearchTags(component, prefSearchTags);

        if(component instanceof Container && searchSubComps)
        {
            Component   []  components = ((Container)component).getComponents();

            for(int i=0; i<components.length; i++)
            {
                initPrefSearchTags(components[i], prefSearchTags);
            }
        }
    }

    private boolean initComponentPrefSearchTags(Component component, PreferenceSearchTags prefSearchTags)
    {
        // Panels and component types not listed below allow descent; the listed types set it
        // false.
        boolean dosub = true;
        
        if(component == null)
        {
            return false;
        }
        
        if(component instanceof JPanel)
        {
            JPanel      panel = (JPanel)component; 
            Border      border = panel.getBorder();

            checkBorderSearchTags(panel, border, prefSearchTags);
        }
        else if(component instanceof JLabel)
        {
            JLabel l = (JLabel)component;

            // The begin/commit pair makes the label the key for its words in compTagsMap.
            prefSearchTags.beginFieldTags(l);
            prefSearchTags.addSearchTagsFromLabel(l.getText());
            prefSearchTags.commitFieldTags();

            dosub = false;
        }
        else if(component instanceof AbstractButton)
        {
            AbstractButton b = (AbstractButton)component;

            prefSearchTags.beginFieldTags(b);
            prefSearchTags.addSearchTagsFromLabel(b.getText());
            prefSearchTags.commitFieldTags();
            
            dosub = false;
        }
        else if(component instanceof JTable)
        {
            JTable      table = (JTable)component;
            TableModel  dataModel = table.getModel();
            // Column names come from the table model, so every model column contributes regardless
            // of what the view shows.
            int         columns = dataModel.getColumnCount();
            String      headerStr;
            int         modelColumn;
            
            JTableHeader header = table.getTableHeader();
            // The header, not the table, is the key, so a match highlights the header.
            prefSearchTags.beginFieldTags(header);
            
            for(modelColumn=0; modelColumn<columns; modelColumn++)
            {
                headerStr = dataModel.getColumnName(modelColumn);
                prefSearchTags.addSearchTagsFromLabel(headerStr);
            }
            
            prefSearchTags.commitFieldTags();
            dosub = false;
        }
        else if(component instanceof JTextArea)
        {
            JTextArea ta = (JTextArea)component;

            prefSearchTags.beginFieldTags(ta);
            prefSearchTags.addSearchTagsFromLabel(ta.getText());
            prefSearchTags.commitFieldTags();

            dosub = false;
        }
        else if(component instanceof JTree)
        {
            dosub = false;
        }
        else if(component instanceof JList)
        {
            dosub = false;
        }
        else if(component instanceof JComboBox)
        {
            dosub = false;
        }
        else if(component instanceof JSpinner)
        {
            dosub = false;
        }

        return dosub;
    }

    private void checkBorderSearchTags(JComponent comp, Border border, PreferenceSearchTags prefSearchTags)
    {
        if(border != null)
        {
            // Compared by exact class, so subclasses fall through to the other branches. Words
            // from a plain TitledBorder reach the page-wide string, but their per-field copy is
            // discarded by the next beginFieldTags.
            if(border.getClass().equals(TitledBorder.class))
            {
                TitledBorder tborder = (TitledBorder)border;
                
                prefSearchTags.addSearchTagsFromLabel(tborder.getTitle());
            }
            else if(border.getClass().equals(NTitledBorder.class))
            {
                // Begin and commit act on this object while words go through prefSearchTags; the
                // public entry point passes this, so both are the same object.
                beginFieldTags(comp);
                NTitledBorder tborder = (NTitledBorder)border;
                
                prefSearchTags.addSearchTagsFromLabel(tborder.getTitle());

                commitFieldTags();
            }
            else if(border.getClass().equals(CompoundBorder.class))
            {
                // The outside border is examined before the inside one, to any nesting depth.
                CompoundBorder tborder = (CompoundBorder)border;
                
                Border outborder = tborder.getOutsideBorder();
                Border inborder = tborder.getInsideBorder();

                checkBorderSearchTags(comp, outborder, prefSearchTags);
                checkBorderSearchTags(comp, inborder, prefSearchTags);
            }
        }
    }

    private void beginFieldTags(Component comp)
    {
        // Discards leftover per-field words, including ones added outside a begin/commit pair.
        clearFieldTags();
        fieldComponent = comp;

        //commitFieldTags() must be called after this
    }

    private void clearFieldTags()
    {
        fieldTagBuilder.setLength(0);
        fieldComponent = null;
        fieldTagSet.clear();
    }

    private void commitFieldTags()
    {
        // A component with no kept words gets no entry; committing the same component again
        // replaces its earlier words.
        if(fieldTagSet.size() > 0)
        {
            compTagsMap.put(fieldComponent, fieldTagBuilder.toString());
        }
        clearFieldTags();
    }

    /**
     * Add matching components to supplied comp list, which are gleaned from the supplied search
     * term and the organized set of preference field filters. Used by the JLayer capability which
     * searches text in preference dialogs.
     */

    public void getSearchTermMatchFields(String findString, List<Component> comps)
    {
        // Same tokenisation as containsSearchTag; an empty list leaves comps unchanged.
        List<String> list = getSearchTagsForFilterTerm(findString);

        if(list.size() > 0)
        {
            for(Map.Entry<Component, String> entry: compTagsMap.entrySet())
            {
                Component comp = entry.getKey();
                
                // Checks only the component's own visible flag, not its ancestors'.
                if(!comp.isVisible())
                {
                    continue;
                }
                
                boolean found = true;
                boolean matchedAtLeastOne = false;

                String searchString = entry.getValue();
                // Every filter word must occur in the component's string: "font size" matches a
                // label "Font Size:" stored as " font size", while "font color" does not.
                for(String term: list)
                {
                    if(!searchString.contains(term))
                    {
                        found = false;
                        break;
                    }
                    else
                    {
                        matchedAtLeastOne = true;
                    }
                }
                if(found && matchedAtLeastOne)
                {
                    // Components are appended in the identity map's iteration order, which is
                    // unspecified.
                    comps.add(entry.getKey());
                }
            }
        }
    }
}
