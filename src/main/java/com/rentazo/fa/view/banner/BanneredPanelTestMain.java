/*
 * A manual test harness that opens a window whose content is wrapped in a BanneredPanel, with one
 * toggle button per banner kind. Each button flips a flag or string held in this object and passes
 * the new value to the panel. The panel then schedules one banner refresh 500 ms later, so clicks
 * inside that window fold into a single refresh that shows only the latest state. Two mouse
 * listeners are attached: one prints every banner click, and one on the Misc banner recolors it
 * from a chooser.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class BanneredPanelTestMain {
    /**
     * Assigned in the constructor and read by every button listener at click time, which can only
     * happen once the frame is shown at the end of construction.
     */
    private final BanneredPanel bp;
    /**
     * Mirrors of the state pushed into the panel. The panel has no getter for its boolean flags,
     * so each button toggles its own copy and sends the result.
     */
    private boolean userVisible = false;
    /**
     * Starts true, so the first Query click flips it to false and starts a query, and the next
     * click completes it.
     */
    private boolean queryDone = true;
    private boolean showReview = false;
    private boolean showSodRecon = false;
    private String historyStr = null;
    private String filterStr = null;
    private String colfilterStr = null;

    public BanneredPanelTestMain() {
        final JFrame frame = new JFrame("BanneredPanelTestMain");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        final String items[] = {
                "1. Test the USER button. By design, no other banners come up when the USER banner is up.",
                "2. The buttons will toggle it's banner.",
                "3. See how the 'Misc' banner uses the mouseListener"
        };


        final JList<String> list = new JList<>(items);
        final JScrollPane scroll = new JScrollPane(list);

        final JPanel buttons = new JPanel(new FlowLayout());
        final JButton userBtn = getUserButton("User");
        final JButton historyBtn = getHistoryButton("History");
        final JButton filterBtn = getFilterButton("Filter");
        final JButton columnFilterBtn = getColumnFilterButton("Column Filter");
        final JButton queryBtn = getQueryButton("Query");
        final JButton reconBtn = getReconButton("Reconciliation");
        final JButton miscBtn = getMiscButton("Misc");
        final JButton sodReconBtn = getSodReconButton("SOD Recon");
        buttons.add(userBtn);
        buttons.add(historyBtn);
        buttons.add(filterBtn);
        buttons.add(columnFilterBtn);
        buttons.add(queryBtn);
        buttons.add(reconBtn);
        buttons.add(miscBtn);
        buttons.add(sodReconBtn);

        final JPanel contentPanel = new JPanel(new MigLayout("ins 0"));

        final JButton rename = new JButton("Rename");
        final JTextField text = new JTextField("Baz Donkey", 10);
        contentPanel.add(rename, "ax left");
        contentPanel.add(text, "ax left");


        final JPanel thePanel = new JPanel(new BorderLayout());
        thePanel.setName("thePanel");
        thePanel.add(scroll, BorderLayout.CENTER);
        thePanel.add(buttons, BorderLayout.SOUTH);


        bp = new BanneredPanel(thePanel);


        MouseAdapter ma = new MouseAdapter() {
            @Override public void mouseClicked (MouseEvent ev) {
                System.out.println("mouse click detected");
            }
        };

        // A null BannerType adds this listener to every banner type. It stacks with the panel's
        // own do-nothing listener instead of replacing it, because Swing keeps every listener that
        // is added.
        bp.addMouseListener2(ma, null);


        MouseAdapter maMisc = new MouseAdapter() {
            @Override
            public void mouseClicked (MouseEvent e) {
                System.out.println("mouse click MISC detected");
                Object[] possibilities = {"blue", "red", "green", "gray"};
                // Returns null when the dialog is cancelled, which leaves the color unchanged.
                String colorStr = (String) JOptionPane.showInputDialog(
                        frame,
                        "Choose a color:",
                        "Choose A Color",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        possibilities,
                        "ham"
                );

                System.out.println(colorStr);
                if (colorStr!= null) {
                    // This default covers "red", which has no branch of its own; blue, green and
                    // gray override it.
                    Color color = Color.RED;

                    if (colorStr.equals("blue")) {
                        color = Color.BLUE;
                    } else if (colorStr.equals("green")) {
                        color = Color.GREEN;
                    } else if (colorStr.equals("gray")) {
                        color = Color.DARK_GRAY;
                    }

                    bp.setMiscBackground(color);
                }
            }

        };
        // Added on top of the all-banner listener, so a click on the Misc banner runs both the
        // print listener and the color chooser.
        bp.addMouseListener2(maMisc, BanneredPanel.BannerType.MISC);
        
        
        frame.setLayout(new BorderLayout());

        frame.add(bp, BorderLayout.CENTER);

        frame.setSize(640, 280);
        frame.setLocation(500, 200);
        // pack() resizes the frame to the preferred size of its contents, so the final size comes
        // from the layout rather than from the setSize call.
        frame.pack();

        frame.setVisible(true);
    }


    private JButton getUserButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                // Turning USER on makes the panel's refresh hide every other banner; turning it
                // off brings them back with their stored values. The panel clears the flag itself
                // if account selection is disabled while the server is connected.
                userVisible = !userVisible;
                bp.setUserVisible(userVisible);
            }
        });
        return btn;
    }

    private JButton getHistoryButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                // Toggles between a fixed sample date string and null.
                if (historyStr == null) {
                    historyStr = "January 9, 2015";
                } else {
                    historyStr = null;
                }
                bp.setHistoryString(historyStr);
            }
        });
        return btn;
    }


    private JButton getFilterButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                if (filterStr == null) {
                    filterStr = "Data filtered by:  Symbol=IBM";
                } else {
                    filterStr = null;
                }
                bp.setFilterString(filterStr);
                // setFilterString and setColumnFilterString only store the value, so
                // displayBanners is needed to schedule the refresh. The filter banner then
                // receives both strings joined by one space.
                bp.displayBanners();
            }
        });
        return btn;
    }


    private JButton getColumnFilterButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                if (colfilterStr == null) {
                    // With both set, the banner text is the filter string, then " ", then this
                    // string. With only this one set, the text begins with an extra space. With
                    // neither set, the text is empty because the joined " " has length 1.
                    colfilterStr = "   Column Filters=Qty, Exch";
                } else {
                    colfilterStr = null;
                }
                bp.setColumnFilterString(colfilterStr);
                bp.displayBanners();
            }
        });
        return btn;
    }


    private JButton getQueryButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                
                // Flipped before the call: going to false starts a PORTFOLIO query and going back
                // to true marks it complete. Both calls schedule a refresh.
                queryDone = !queryDone;
                if (queryDone) {
                    bp.setQueryComplete();
                } else {
                    bp.setQueryStart(ServiceDomain.PORTFOLIO);
                }
            }
        });
        return btn;
    }


    private JButton getReconButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                // Same toggle pattern. The panel shows the review banner from this flag only while
                // USER is off.
                showReview = !showReview;
                bp.setShowReview(showReview);
            }
        });
        return btn;
    }
    
    
    private JButton getMiscButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");

                String mstr = bp.getMiscString();
                // Null counts as empty, so the first click sets the text and the next click clears
                // it to an empty string rather than null.
                if (mstr == null || mstr.isEmpty()) {
                    bp.setMiscString("click on me and change my color");
                } else {
                    bp.setMiscString("");
                }
            }
        });
        return btn;
    }
    
    
    private JButton getSodReconButton(String btnName) {
        final JButton btn = new JButton(btnName);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(btnName + " button clicked");
                // Same toggle pattern, and also suppressed while the USER banner is up.
                showSodRecon = !showSodRecon;
                bp.setSodReconVisible(showSodRecon);
            }
        });
        return btn;
    }
    
    

    public static void main(String[] args) {
        // Installed before any component is created, so the whole UI uses Nimbus.
        LookAndFeelUtil.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() { // build the UI on the Event Dispatch Thread (EDT)
            @Override
            public void run() {
                new BanneredPanelTestMain();
            }
        });
    }
}
