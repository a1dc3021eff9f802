/*
 * Detaches the external UART panel from the main window into its own frame and reattaches it.
 * Showing the frame takes the panel out of sourcePanel, puts dummyPanel in its grid-bag cell,
 * applies the floating sizes and wraps the panel in a new scroll pane here. Hiding reverses each
 * step, restoring the docked sizes and the original cell. Closing the window runs the same hide
 * path through close(), and the unlock button is disabled only while the frame is shown.
 */
package sim8051.peripherals.external_uart;

import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sim8051.Sizes;
import sim8051.settings.Settings;

/**
 * Floating frame that shows the external UART detached
 * from the main frame.
 */
public class FloatingFrame extends JFrame {
	private JScrollPane sp;
	private JPanel sourcePanel;
	private JPanel externalUartPanel;
	private JPanel dummyPanel;
	/**
	 * The same constraints place the placeholder and later put the UART panel back, so the panel
	 * returns to the same cell.
	 */
	private GridBagConstraints gbc;
	private JScrollPane rxScrollPane;
	private JScrollPane txScrollPane;
	private JButton unlockButton;
	private Settings settings;
	private Sizes sizes = new Sizes();
	
	public FloatingFrame(JPanel sourcePanel, 
						 JPanel externalUartPanel,
						 JPanel dummyPanel, 
						 GridBagConstraints gbc,
						 JScrollPane rxScrollPane,
						 JScrollPane txScrollPane,
						 JButton unlockButton,
						 Settings settings){
		super();
		this.sourcePanel = sourcePanel;
		this.externalUartPanel = externalUartPanel;
		this.dummyPanel = dummyPanel;
		this.gbc = gbc;
		this.rxScrollPane = rxScrollPane;
		this.txScrollPane = txScrollPane;
		this.unlockButton = unlockButton;
		this.settings = settings;
		setTitle("EdSim51 - External UART - close this window to lock UART in main window");
		addWindowListener(new WindowAdapter(){
			// Closing the window docks the panel again instead of leaving it removed from both
			// places.
			public void windowClosing(WindowEvent evt){
				close();
			}
		});
	}
	
	// Showing moves the UART panel into this frame, hiding moves it back to the main window
	public void setVisible(boolean visible){
		// Disabling the button while floating prevents a second detach while the frame is already
		// shown.
		unlockButton.setEnabled(!visible);
		if (visible){
			sourcePanel.remove(externalUartPanel);
			// The placeholder keeps the grid-bag cell occupied, so the main window layout does not
			// close up around the gap.
			sourcePanel.add(dummyPanel, gbc);
			sourcePanel.validate();
			sourcePanel.repaint();
			
			// The size mode is read on each call, so a mode change made while floating takes
			// effect at the next move.
			if (settings.isSmall()){
				rxScrollPane.setMaximumSize(sizes.floatingExternalUartDataFieldSmall);
				rxScrollPane.setMinimumSize(sizes.floatingExternalUartDataFieldSmall);
				rxScrollPane.setPreferredSize(sizes.floatingExternalUartDataFieldSmall);
				txScrollPane.setMaximumSize(sizes.floatingExternalUartDataFieldSmall);
				txScrollPane.setMinimumSize(sizes.floatingExternalUartDataFieldSmall);
				txScrollPane.setPreferredSize(sizes.floatingExternalUartDataFieldSmall);
				externalUartPanel.setMinimumSize(sizes.floatingExternalUartSmall);
				externalUartPanel.setMaximumSize(sizes.floatingExternalUartSmall);
				externalUartPanel.setPreferredSize(sizes.floatingExternalUartSmall);
			} else {
				rxScrollPane.setMaximumSize(sizes.floatingExternalUartDataFieldLarge);
				rxScrollPane.setMinimumSize(sizes.floatingExternalUartDataFieldLarge);
				rxScrollPane.setPreferredSize(sizes.floatingExternalUartDataFieldLarge);
				txScrollPane.setMaximumSize(sizes.floatingExternalUartDataFieldLarge);
				txScrollPane.setMinimumSize(sizes.floatingExternalUartDataFieldLarge);
				txScrollPane.setPreferredSize(sizes.floatingExternalUartDataFieldLarge);
				externalUartPanel.setMinimumSize(sizes.floatingExternalUartLarge);
				externalUartPanel.setMaximumSize(sizes.floatingExternalUartLarge);
				externalUartPanel.setPreferredSize(sizes.floatingExternalUartLarge);
			}
			
			// A Swing component has only one parent, so adding the panel to this new scroll pane
			// moves it here. The scroll pane is kept in sp so that hiding can remove it.
			getContentPane().add(sp=new JScrollPane(externalUartPanel));
			// pack sizes the frame to the preferred sizes just set.
			pack();
			super.setVisible(true);
		} else {
			super.setVisible(false);
			// Removes the scroll pane created by the last show, so hiding relies on an earlier
			// show having set sp.
			remove(sp);
			
			
			if (settings.isSmall()){
				rxScrollPane.setMinimumSize(sizes.externalUartDataFieldSmall);
				rxScrollPane.setMaximumSize(sizes.externalUartDataFieldSmall);
				rxScrollPane.setPreferredSize(sizes.externalUartDataFieldSmall);
				txScrollPane.setMaximumSize(sizes.externalUartDataFieldSmall);
				txScrollPane.setMinimumSize(sizes.externalUartDataFieldSmall);
				txScrollPane.setPreferredSize(sizes.externalUartDataFieldSmall);
				externalUartPanel.setMinimumSize(sizes.externalUartSmall);
				externalUartPanel.setMaximumSize(sizes.externalUartSmall);
				externalUartPanel.setPreferredSize(sizes.externalUartSmall);
			} else {
				rxScrollPane.setMinimumSize(sizes.externalUartDataFieldLarge);
				rxScrollPane.setMaximumSize(sizes.externalUartDataFieldLarge);
				rxScrollPane.setPreferredSize(sizes.externalUartDataFieldLarge);
				txScrollPane.setMaximumSize(sizes.externalUartDataFieldLarge);
				txScrollPane.setMinimumSize(sizes.externalUartDataFieldLarge);
				txScrollPane.setPreferredSize(sizes.externalUartDataFieldLarge);
				externalUartPanel.setMinimumSize(sizes.externalUartLarge);
				externalUartPanel.setMaximumSize(sizes.externalUartLarge);
				externalUartPanel.setPreferredSize(sizes.externalUartLarge);
			}
			
			// The panel goes back under the constraints it was removed with, so it reappears in
			// its original position.
			sourcePanel.remove(dummyPanel);
			sourcePanel.add(externalUartPanel, gbc);
			sourcePanel.validate();
		}
	}
	
	public void close(){
		setVisible(false);
	}

}
