/*
 * The window listing one port's eight pins, from pin 7 down to 0. Each row gives the pin name,
 * its level (1 or 0) read from the Port and its description. Showing the window reads the levels
 * again first. The constructor shows it.
 */
package sim8051;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortPinsDescFrame extends JFrame {
	private Port pins;
	private JLabel[] levels = new JLabel[8];	// Level label of each pin
	private JPanel[] rows = new JPanel[8];		// Row of each pin, carrying its tool tip

	public PortPinsDescFrame(int port, Port pins, String[] descs){
		super("sim8051 - Port " + port + " pins");
		this.pins = pins;
		getContentPane().setLayout(new GridLayout(8, 1));
		for (int i = 7; i >= 0; i--){
			rows[i] = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 2));
			rows[i].add(new JLabel("P" + port + "." + i));
			rows[i].add(levels[i] = new JLabel("0"));
			rows[i].add(new JLabel(descs[i]));
			getContentPane().add(rows[i]);
		}
		pack();
		setVisible(true);
	} //end constructor

	public void setPinToolTip(int pin, String tip){
		rows[pin].setToolTipText(tip);
	}

	// Showing the window refreshes the levels from the port first
	public void setVisible(boolean b){
		for (int i = 0; b && i < 8; i++){
			levels[i].setText(pins.isPinHigh(i) ? "1" : "0");
		}
		super.setVisible(b);
	}
} //end class PortPinsDescFrame
