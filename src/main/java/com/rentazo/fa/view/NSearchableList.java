/*
 * Wraps a JList in a scroll pane inside a panel and adds type-ahead search to it. Each key press
 * turns the current search text into a new prefix and selects the first entry that starts with it.
 * That prefix lives in a JLabel's text, which is the only state shared by the key listener and a
 * one-shot Swing timer. The timer clears the label after a pause, so the next key press starts a
 * fresh search. Every constructor ends in init, which must run after list and scroll are assigned.
 * The label is added to the panel only when showLabel is set; otherwise it still holds the prefix
 * but is never shown.
 */
package com.rentazo.fa.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.Position;

/**
 * Enables keyboard extensions for searching within a JList Includes a label display
 * to make searching keyboard input in list visible to user
 */

public class NSearchableList extends JPanel
{

    /**
     * These values equal BorderLayout.NORTH and BorderLayout.SOUTH, so labelPosition can be passed
     * straight to add as a layout constraint.
     */
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    private JList        list;
    private JLabel       label;
    private Timer        timer;
    private JScrollPane  scroll;
    /**
     * This holds the clear-label delay in milliseconds. Only getTimerInterval reads it after init;
     * the timer keeps its own copy.
     */
    private int          interval    = 1000;
    private String       labelPosition = SOUTH;
    private boolean      showLabel   = false;

    /**
     * With this constructor the label exists but is never placed in the panel.
     */
    public NSearchableList ( JList list )
    {
        this(list, new JScrollPane());
    }

    public NSearchableList ( JList list, JScrollPane scroll )
    {
        this.list = list;
        this.scroll = scroll;
        this.init();
    }


    public NSearchableList ( JList list, boolean showLabel )
    {
        this(list, new JScrollPane(), showLabel);
    }

    public NSearchableList ( JList jl, JScrollPane jsp, boolean showLabel )
    {
        this.list       = jl;
        this.scroll     = jsp;
        this.showLabel  = showLabel;
        this.init();
    }

    public NSearchableList(JList jl, String labelPosition )
    {
        this(jl, new JScrollPane(), labelPosition);
    }

    /**
     * Constructor for the NSearchableList object
     *
     * @param jl   JList object to be searched
     * @param jsp  ScrollPane for the jList object
     * @param labelPosition   Position of the JLabel relative to the list. Valid values are NORTH/SOUTH
     */
    public NSearchableList ( JList jl, JScrollPane jsp, String labelPosition )
    {
        // Any value other than NORTH or SOUTH, including null, leaves showLabel false, so the
        // label stays hidden.
        list       = jl;
        scroll     = jsp;
        if(NORTH.equals(labelPosition) || SOUTH.equals(labelPosition))
        {
            this.showLabel = true;
            this.labelPosition = labelPosition;
        }
        this.init();
    }

    /**
     * Initialize this.  Order matters here.
     */
    private void init()
    {
        label = new JLabel();
        // Remove all other key listeners from the list so they do not conflict with the one applied here
        KeyListener[] keyListeners = list.getKeyListeners();
        for (int i = 0; i < keyListeners.length; i++)
        {
            list.removeKeyListener(keyListeners[i]);
        }
        list.addKeyListener(new KeyAdapter()
        {
            public void keyPressed ( KeyEvent ke )
            {
                // Each key press resets the countdown, so the prefix survives as long as keys keep
                // coming within the interval.
                if (timer.isRunning())
                {
                    timer.restart();  
                }
                else
                {
                    timer.start();
                }
                String old = label.getText();
                String newValue = getNewValue(ke,old);
                // If nothing matches, the label keeps its old text. The unmatched character is
                // dropped and the previous prefix stays in force.
                int ix = list.getNextMatch(newValue, 0,
                        Position.Bias.Forward);
                if (ix >= 0)
                {
                    scrollToMiddle(list, ix);
                    list.setSelectedIndex(ix);
                    label.setText(newValue);
                }
            }

        });
        
        // The timer is created after the listener is added. This works only because key events
        // arrive after construction has finished.
        timer = new Timer(interval, new ActionListener()
        {
            public void actionPerformed ( ActionEvent evt )
            {
                label.setText("");
            }
        });
        // A one-shot timer clears the label once per pause instead of every interval.
        timer.setRepeats(false);

        setLayout(new BorderLayout());
        // Callers may pass a null scroll pane, as the demo below does; one is created here.
        if (scroll == null)
        {
            scroll = new JScrollPane();
        }
        scroll.setViewportView(list);
        add(scroll, BorderLayout.CENTER);
        if(showLabel)
        {
            // An empty JLabel has no preferred height, so a 16-pixel strip as wide as the list is
            // reserved to keep the layout from jumping when text appears.
            label.setPreferredSize(new Dimension(list.getPreferredSize().width,16));
            add(label, labelPosition);
        }
    }
    
    /**
     * Scrolls so the match is roughly centred instead of sitting at an edge. The offset is half of
     * the list's preferred visible row count, not the rows actually in the viewport. For example,
     * with 8 rows the offset is 4; if row 20 ends up as the last visible row, row 24 is also made
     * visible, which pulls row 20 four rows up from the bottom. Results are clamped to 0 and size
     * - 1. A match that is already away from both edges causes no extra scrolling.
     */
    private void scrollToMiddle ( JList list, int index )
    {
        list.ensureIndexIsVisible(index);
        int visible = list.getVisibleRowCount();
        int middle = 0;
        if (visible > 0)
        {
            middle = visible / 2;
        }
        if (index == list.getFirstVisibleIndex())
        {
            middle = index - middle;
            if (middle < 0)
            {
                middle = 0;
            }
            list.ensureIndexIsVisible(middle);
        }
        else if (index == list.getLastVisibleIndex())
        {
            middle = index + middle;
            int size = list.getModel().getSize();
            if (middle >= size)
            {
                middle = size - 1;
            }
            list.ensureIndexIsVisible(middle);
        }
    }
    
    /**
     * @return  The correct string based on the keystroke.  Particularly of interest when the backspace key is pressed.
     */
    private String getNewValue(KeyEvent ke, String old)
    {
        String newValue = "";
        // Backspace drops the last character, so "ab" becomes "a". On an empty prefix it stays "",
        // which matches every entry, so row 0 is selected.
        if(ke.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            if(old != null && old.length() > 0)
            {
                newValue = old.substring(0,old.length() - 1);
            }
        }
        else
        {
            // Any other key appends its key character, so "ab" plus c becomes "abc". A key with no
            // character appends an undefined char that usually finds no match.
            newValue = old + ke.getKeyChar();
        }
        if(newValue == null)
        {
            newValue = "";
        }
        return newValue;
    }

    /*---- Getters and Setters ----*/

    public int getTimerInterval ()
    {
        return interval;
    }

    public void setTimerInterval ( int value )
    {
        interval = value;
        // Both delays are set because start and restart use the initial delay, while the regular
        // delay would apply only to repeats.
        timer.setInitialDelay(value);
        timer.setDelay(value);
    }

    public JScrollPane getScrollPane ()
    {
        return scroll;
    }

    public JList getList ()
    {
        return list;
    }

    public JLabel getLabel ()
    {
        return label;
    }

    /**
     * Create the GUI and show it. For thread safety, this method should be invoked from
     * the event dispatch thread.
     */
    private static void createAndShowGUI ()
    {
        //Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        javax.swing.JList jl = new javax.swing.JList();
        // Long runs of 'a' let repeated presses step deeper into the list one row at a time.
        Vector<String> data = new Vector<String>();
        data.add("a");
        data.add("aa");
        data.add("aaa");
        data.add("aaaa");
        data.add("aaaaa");
        data.add("aaaaaa");
        data.add("aaaaaaa");
        data.add("aaaaaaaa");
        data.add("aaaaaaaaa");
        data.add("aaaaaaaaaa");
        data.add("aaaaaaaaaaa");
        data.add("aaaaaaaaaaaa");
        data.add("aaaaaaaaaaaaa");
        data.add("aaaaaaaaaaaaaa");
        data.add("aaaaaaaaaaaaaaa");
        data.add("aaaaaaaaaaaaaaaaaa");
        data.add("abc");
        data.add("abb");
        data.add("abbb");
        data.add("abbbb");
        data.add("abbbbb");
        data.add("def");
        data.add("ghi");
        data.add("jjl");
        data.add("mno");
        data.add("pqr");
        data.add("stu");
        data.add("vwx");
        data.add("yza");
        data.add("zzz");
        jl.setListData(data);
        // A null scroll pane exercises the fallback in init; SOUTH makes the label visible.
        NSearchableList nsl = new NSearchableList(jl, null, SOUTH);
        nsl.setTimerInterval(500);
        frame.getContentPane().add(nsl);
        //Size and display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main ( String[] args )
    {
        // The GUI is built on the event dispatch thread, as the Swing threading rules require.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run ()
            {
                createAndShowGUI();
            }
        });
    }
}
