/*
 * Reads a text log into LevelTwoMessage records and shows them in a searchable Swing browser. The
 * constructor scans the file once. Each line that starts with "[" and contains "iOE_NUM_FIELDS" is
 * a header, and findNumFields reads from it how many following lines belong to the message. The
 * header plus those lines become one LevelTwoMessage in debugMessages, which filterOn, getMessages
 * and the display helpers read afterwards. main parses on the calling thread, then builds the
 * window on the Swing event thread, where a search box refilters the list and selecting a row
 * shows that message's full text.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class LevelTwoParser {

    /**
     * Working directory with a trailing separator; openFilePath uses it as the second place to
     * look for a file.
     */
    static final String		USER_FILE_PATH			= System.getProperty("user.dir") + File.separator;
    private static final CharMatcher WHITESPACE = CharMatcher.whitespace();
    /**
     * Pieces that are empty after trimming are dropped, so every piece findNumFields examines
     * holds at least one non-whitespace character.
     */
    static final Splitter		DATA_SPLIT				= Splitter.on(':')
                                                                              .trimResults(WHITESPACE)
                                                                              .omitEmptyStrings();
    static final Splitter		SPACE_SPLIT				= Splitter.on(WHITESPACE)
                                                                              .trimResults(WHITESPACE)
                                                                              .omitEmptyStrings();
    final static String MSG_START_FIELD = "iOE_NUM_FIELDS";
    final static String MSG_START_TIME = "[";
    final static String FIELD_DATA_TOKEN = "data";


    final List<LevelTwoMessage> debugMessages = Lists.newArrayList();
    /**
     * Wraps debugMessages instead of copying it, so filters built from it see whatever the list
     * holds when they are iterated; the constructor fills the list before any filterOn call can
     * happen.
     */
    final FluentIterable<LevelTwoMessage> fluentFields = FluentIterable.from(debugMessages);

    public LevelTwoParser(String fileName)
    {
        this(openFilePath(fileName));
    }
    public LevelTwoParser(File inFile)
    {
        // Guava's Files.newReader throws FileNotFoundException for a missing file; that is caught
        // below and leaves the parser with no messages.
        try (BufferedReader bufferedReader =
                Files.newReader(inFile, Charsets.US_ASCII))
        {
            String line = null;

            while((line = bufferedReader.readLine()) != null)
            {
                // A line counts as a header only if it both starts with the time bracket and
                // carries the field-count marker; all other lines between messages are skipped.
                if(line.contains(MSG_START_FIELD) && line.startsWith(MSG_START_TIME))
                {
                    int numFields = findNumFields(line);
                    // A count of zero, or -1 when no piece ends in "data", treats the line as an
                    // ordinary line and starts no message.
                    if(numFields > 0)
                    {
                        ImmutableList.Builder<String> builder =
                            ImmutableList.builder();
                        builder.add(line);
                        // These reads consume the body lines, so a body line that looks like a
                        // header is not seen as a new message; if the file ends early, the message
                        // keeps fewer than numFields + 1 lines.
                        for(int i =0; i < numFields; i++)
                        {
                            line = bufferedReader.readLine();
                            if(line != null)
                            {
                                builder.add(line);
                            }
                        }

                        LevelTwoMessage debugMessage = new LevelTwoMessage(builder.build());
                        debugMessages.add(debugMessage);

                    }
                }
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException ioe)
        {
            // Each caught failure prints its trace and ends the scan; messages added before it
            // stay in debugMessages and later ones are not read.
            ioe.printStackTrace();
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
    }

    public Iterable<LevelTwoMessage> filterOn(final String filter)
    {
        // The returned Iterable is lazy: the predicate runs again on every iteration, against the
        // list's current contents.
        return fluentFields.filter(new Predicate<LevelTwoMessage>()
        {

            @Override
            public boolean apply(LevelTwoMessage l2Message)
            {
                // An empty filter matches every message; main trims the search text first, so
                // blank input restores the full list.
                if(filter.isEmpty())
                {
                    return true;
                }
                else
                {
                    return l2Message.contains(filter);
                }
            }
        });
    }

    public List<LevelTwoMessage> getMessages()
    {
        // Returns the parser's own list, not a copy, so a caller's changes also show up in
        // filterOn and the display methods.
        return debugMessages;
    }

    public List<String> getMessageDisplayList()
    {
        ImmutableList.Builder<String> builder =
                ImmutableList.builder();

        for(LevelTwoMessage dMessage : debugMessages)
        {
            // One string per message, in file order, taken from the message's toString.
            builder.add(dMessage.toString());
        }

        return builder.build();
    }

    public void printMessages()
    {
        for(LevelTwoMessage dMessage : debugMessages)
        {
            System.out.println(dMessage.toString());
        }
    }

    /**
     * Returns the first space-separated token of the piece after a piece whose last space-separated
     * token is "data". For the pieces "00.0238]  data" and "13 fields.  msgtype" this gives 13.
     * Returns -1 if no piece ends in the token "data". A
     * trailing "data" makes parts.next() throw, and a non-numeric token throws
     * NumberFormatException.
     */
    static int findNumFields(String line)
    {
        //[21-MAR-2014 09:50:00.0238]  data:   13 fields.  msgtype:12293.
        Iterator<String> parts = DATA_SPLIT.split(line).iterator();
        while(parts.hasNext()){
            String part = parts.next();
            // DATA_SPLIT trims pieces and drops empty ones, so SPACE_SPLIT always yields at least
            // one token here and getLast has an element to return.
            if(Iterables.getLast(SPACE_SPLIT.split(part)).equals(FIELD_DATA_TOKEN)){
                Iterable<String> subParts =
                        SPACE_SPLIT.split(parts.next());
                // For the piece "13 fields.  msgtype" the tokens are "13", "fields." and
                // "msgtype"; the first one parses to 13.
                return Integer.valueOf(Iterables.get(subParts, 0));
            }
        }
        return -1;
    }

    public static File openFilePath(String aFile)
    {
        File file = new File(aFile);

        if (!file.exists())
        {
            // The second attempt puts the working directory path in front of the name as given.
            file = new File(USER_FILE_PATH + aFile);
        }
        // Even when neither path exists, the File is returned; the constructor then reports
        // FileNotFoundException and yields an empty list.
        if (!file.exists())
        {
            System.out.println(
                    "Warning: Could not find file "+ aFile
                    + ".  Also tried " + USER_FILE_PATH + aFile);
        }

        return file;
    }

    public static void main(String[] args)
    {
        if(args.length < 1 )
        {
            // Without a file argument, prints usage and exits with status 0.
            System.out.println("Usage: DebugMessageParser <FILE_NAME>");
            System.exit(0);
        }
        // Parsing finishes on the main thread before the event-thread code runs, so messageList is
        // complete when the window reads it.
        final LevelTwoParser parser = new LevelTwoParser(args[0]);
        final List<LevelTwoMessage> messageList = parser.getMessages();

        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                final DefaultListModel<LevelTwoMessage> defaultModel =
                    new DefaultListModel<>();

                // The JList's default renderer draws each row with the message's toString.
                for(LevelTwoMessage msg : messageList)
                {
                    defaultModel.addElement(msg);
                }
                final JList<LevelTwoMessage> msgList =
                    new JList<>(defaultModel);

                JScrollPane msgScroll = new JScrollPane(msgList);

                final JTextArea msgArea = new JTextArea();
                msgArea.setFont(new Font("Droid Sans Mono", Font.PLAIN, 12));

                JScrollPane bodyScroll = new JScrollPane(msgArea);

                final JTextField filterField = new JTextField(30);
                JButton search = new JButton("Search");

                JPanel toolbarPanel = new JPanel(new MigLayout());
                toolbarPanel.add( filterField, "grow");
                toolbarPanel.add( search);
                search.addActionListener(new ActionListener()
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Clearing first fires a selection event with no selected value, which the
                        // listener below ignores, so the text area keeps the last shown message
                        // until another row is picked.
                        msgList.clearSelection();
                        String filter = filterField.getText().trim();
                        Iterable<LevelTwoMessage> messages =
                            parser.filterOn(filter);
                        defaultModel.clear();
                        for(LevelTwoMessage message : messages)
                        {
                            defaultModel.addElement(message);
                        }
                    }
                });

                msgList.addListSelectionListener(new ListSelectionListener()
                {

                    @Override
                    public void valueChanged(ListSelectionEvent e)
                    {
                        // Adjusting events are skipped so the text area updates once per completed
                        // selection change.
                        if (e.getValueIsAdjusting())
                        {
                            return;
                        }
                        LevelTwoMessage l2Message =
                                msgList.getSelectedValue();

                        if(l2Message != null)
                        {
                            msgArea.setText(l2Message.getDisplayString());
                        }
                    }
                });

                JPanel mainPanel = new JPanel(new BorderLayout());
                mainPanel.add(toolbarPanel, BorderLayout.NORTH);
                // The list sits on the west and the detail area takes the remaining center width.
                mainPanel.add(msgScroll, BorderLayout.WEST);
                mainPanel.add(bodyScroll, BorderLayout.CENTER);

                frame.setLayout(new BorderLayout());
                frame.getContentPane().add(mainPanel, BorderLayout.CENTER);

                frame.setSize(1024, 768);
                frame.setVisible(true);
            }
        });
    }
}
