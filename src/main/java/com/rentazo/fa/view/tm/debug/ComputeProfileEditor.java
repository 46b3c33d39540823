/*
 * Debug editor for compute profiles: a slider picks a ComputeProfile by ordinal, and a
 * ProfileMatrix shows that profile's values, which can be edited. Moving the slider loads the
 * chosen profile into the matrix. Reset reloads the matrix from the slider's profile, and Apply
 * builds ComputeIntervals from the matrix and sends them to the channel registry and symbol
 * provider actors. The optional channelRef serves as the sender of those messages, and unless the
 * global checkbox is ticked it is also attached to the intervals as the query ref.
 */
package com.rentazo.fa.view.tm.debug;

import akka.actor.ActorRef;

import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * {@link JPanel} to select a specific {@link ComputeProfile}.
 * The compute profile is shown graphically as an easy to understand slider
 * control which "snaps" to the enum values in the {@link ComputeProfile}.
 * The actual values of the compute profile are shown in the matrix
 * {@link #profileMatrix}
 * 
 */
public class ComputeProfileEditor extends JPanel implements ChangeListener, ActionListener
{

	/**
	 * Being final and initialised with literals makes these compile-time constants, which the
	 * switch in actionPerformed needs as case labels.
	 */
	private final String CMD_RESET = "cmd.reset";
	private final String CMD_APPLY = "cmd.apply";
	
	private final JSlider computeSlider;
	private final JLabel profileName = new JLabel();
	/**
	 * When ticked, Apply leaves the query ref off the intervals.
	 */
	private final JCheckBox isGlobal= new JCheckBox("Apply Values to All Views");
	/**
	 * Empty when the editor has no channel; used as the message sender and as the query ref.
	 */
	private final Optional<ActorRef> channelRef;
	private final ProfileMatrix profileMatrix;

	/**
	 * A null channelRef becomes an empty Optional.
	 */
	public ComputeProfileEditor(ActorRef channelRef) {
		this(Optional.ofNullable(channelRef));
	}

	public ComputeProfileEditor()
	{
		this(Optional.empty());
	}

    private ComputeProfileEditor(Optional<ActorRef> channelRef)
    {
        this.profileMatrix = new ProfileMatrix();
        this.channelRef = channelRef;
        super.setLayout(new MigLayout());

        ComputeProfile[] profiles = ComputeProfile.values();
        // The range 0..n-1 makes the slider value equal a profile's ordinal, for example four
        // profiles give positions 0 to 3.
        this.computeSlider = new JSlider(0, profiles.length-1);
        this.computeSlider.setMajorTickSpacing(1);
        this.computeSlider.setSnapToTicks(true);
        this.computeSlider.setPaintTicks(true);
        this.computeSlider.setPaintLabels(true);
        // Maps each ordinal to a label showing the profile name; JSlider.setLabelTable takes a
        // Dictionary, hence the final copy into a Hashtable.
        Hashtable<Integer, JLabel> labels = Arrays.stream(profiles)
                .collect(Collectors.<ComputeProfile, Integer, JLabel>toMap
                        (p -> p.ordinal(), p -> new JLabel(p.toString()))).entrySet().stream()
                .collect(Collectors.collectingAndThen(Collectors.toMap(e -> e.getKey(), e -> e.getValue()), m -> new Hashtable<>(m)));

        this.computeSlider.setLabelTable(labels);
        this.computeSlider.addChangeListener(this);
        // MigLayout constraints: the slider and the matrix span the row, the matrix wraps, and
        // Reset and Apply share one right-aligned split cell.
        this.add(this.computeSlider, "spanx, growx");
        this.add(this.profileMatrix, "span, grow, wrap");
        this.add(this.isGlobal, "pushx");
        final JButton reset = new JButton("Reset");
        reset.setActionCommand(CMD_RESET);
        reset.addActionListener(this);
        this.add(reset, "split 2, pushx, spanx, ax right");
        final JButton apply = new JButton("Apply");
        apply.setActionCommand(CMD_APPLY);
        apply.addActionListener(this);
        this.add(apply);

        // The matrix is set directly as well, because setValue fires no change event when the
        // profile's ordinal equals the slider's starting midpoint value.
        ComputeProfile computeProfile = ComputeProfile.getSystemProfile();
        this.computeSlider.setValue(computeProfile.ordinal());
        this.profileMatrix.setComputeProfile(computeProfile);
    }


	@Override
	public void stateChanged(ChangeEvent e)
	{
		Object obj = e.getSource();
		if (!(obj instanceof JSlider))
			return;
		JSlider slider = (JSlider) obj;
		// Ignores events while the knob is being dragged, so the matrix is reloaded only once, on
		// release.
		if (slider.getValueIsAdjusting())
			return;
		int value = slider.getValue();
		// Indexing by value works because the slider range matches the ordinals.
		ComputeProfile computeProfile = ComputeProfile.values()[value];
		updateComputeValues(computeProfile);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands other than reset and apply are ignored.
		switch (e.getActionCommand())
		{
		case CMD_RESET:
			reset();
			break;
		case CMD_APPLY:
			applyAndSendIntervals();
			break;
		}
	}

	/**
	 * Sends the {@link ComputeIntervals} to the channel registry and the
	 * symbol provider.
	 */
	private void sendIntervals(ComputeIntervals computeIntervals)
	{
		// Both actors receive the same message; without a channel the sender is noSender, so any
		// reply goes to Akka's dead letters.
		TMSystem.channelRegistry().tell(computeIntervals, channelRef.orElse(ActorRef.noSender()));
		TMSystem.symbolProvider().tell(computeIntervals, channelRef.orElse(ActorRef.noSender()));
	}

	/**
	 * Creates a {@link ComputeIntervals} from the compute values in
	 * {@link #profileMatrix} and sends it.
	 */
	private void applyAndSendIntervals()
	{
		ComputeIntervals computeIntervals = applyIntervals();
		sendIntervals(computeIntervals);
	}

	/**
	 * Updates the {@link #profileMatrix} and the {@link #profileName} with the
	 * values of the specified {@link ComputeProfile}
	 */
	private void updateComputeValues(ComputeProfile computeProfile)
	{
		profileName.setText(computeProfile.toString());
		profileMatrix.setComputeProfile(computeProfile);
	}

	/**
	 * Throws away edits in the matrix by reloading the profile at the slider's position; nothing
	 * is sent.
	 */
	private void reset()
	{
		int value = computeSlider.getValue();
		ComputeProfile computeProfile = ComputeProfile.values()[value];
		updateComputeValues(computeProfile);
	}

	private ComputeIntervals applyIntervals()
	{
		ComputeIntervals.Builder builder = profileMatrix.getComputeIntervals();
		if (!isGlobal.isSelected())
        {
            // Attaches channelRef, which may be empty, to scope the intervals to this editor's
            // channel.
            builder = builder.queryRef(channelRef);
        }

		return builder.build();
	}

	
	public static void main(String[] args)
	{
		System.setProperty("ComputeProfile", ComputeProfile.SLOWER.toString());
		SwingUtilities.invokeLater(() -> {
			LookAndFeelUtil.installLafNimbus();
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setLayout(new BorderLayout());

			// Opens the editor with no channel, so Apply sends with no sender.
			ComputeProfileEditor cpe = new ComputeProfileEditor(Optional.empty());
			frame.add(cpe, BorderLayout.CENTER);
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
	}
}
