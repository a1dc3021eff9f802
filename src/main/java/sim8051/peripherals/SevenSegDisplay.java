/*
 * Drives eight Swing panels as the segments of a seven-segment display with a decimal point. Bit i
 * of the stored pattern controls segments[i]: bits 0 to 6 are segments A to G and bit 7 is the
 * point. Every setter recolours the panels at once through light(). Disabling blanks the display
 * but keeps the pattern, so enabling again restores what was shown.
 */
package sim8051.peripherals;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class SevenSegDisplay {
	private JPanel[] segments = new JPanel[8];
	private boolean enabled = false;
	private int pattern;
	
	public SevenSegDisplay(JPanel segmentA, JPanel segmentB, JPanel segmentC, JPanel segmentD, JPanel segmentE, JPanel segmentF, JPanel segmentG, JPanel decimalPoint){
		segments[0] = segmentA;
		segments[1] = segmentB;
		segments[2] = segmentC;
		segments[3] = segmentD;
		segments[4] = segmentE;
		segments[5] = segmentF;
		segments[6] = segmentG;
		segments[7] = decimalPoint;
	}
	
	// Segments 0, 3 and 6 are horizontal; 1, 2, 4 and 5 are vertical; 7 is the decimal point
	public void setSegmentSize(Dimension horizontalSegmentDimension,
			Dimension verticalSegmentDimension,
			Dimension dpDimension) {
		
		// Steps through 0, 3 and 6, which are segments A, D and G.
		for(int i=0; i<7; i=i+3){
			segments[i].setMaximumSize(horizontalSegmentDimension);
			segments[i].setMinimumSize(horizontalSegmentDimension);
			segments[i].setPreferredSize(horizontalSegmentDimension);
		}
		
		// Indices 1, 2, 4 and 5 are B, C, E and F; 3 is skipped because D was sized as horizontal
		// above.
		for(int i=1; i<6; i++){
			if (i!=3){
				segments[i].setMaximumSize(verticalSegmentDimension);
				segments[i].setMinimumSize(verticalSegmentDimension);
				segments[i].setPreferredSize(verticalSegmentDimension);
			}
		}
		
		segments[7].setMaximumSize(dpDimension);
		segments[7].setMinimumSize(dpDimension);
		segments[7].setPreferredSize(dpDimension);
	}
	
	/*
	 * @return whether the display is enabled or not
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/*
	 * Enable the seven segment display and set the pattern
	 * on the display to its current value
	 */
	public void enable(){
		enabled = true;
		light();
	}
	
	/*
	 * Disable the seven segment display and set the pattern
	 * on the display to its current value
	 */
	public void disable(){
		enabled = false;
		light();
	}
	
	/*
	 * Enable or disable the seven segment display and set the pattern
	 * on the display to its current value depending on boolean b
	 * @param b determines if the segment display should be enabled or disabled
	 */
	public void setEnable(boolean b){
		enabled = b;
		light();
	}
	
	/*
	 * Set the pattern to be displayed on the seven segment display
	 * to int pattern
	 */
	public void setPattern(int pattern){
		this.pattern = pattern;
		light();
	}
	
	/*
	 * Light up the correct segments on the display in accordance with
	 * private int pattern if enabled; a segment is lit when its bit is 0
	 */
	private void light(){
		// Segments are active low: a 0 bit lights the panel red and a 1 leaves it white. For
		// example, pattern 0xC0 lights A to F and leaves G and the point dark, which shows the
		// digit 0.
		if (enabled){
			for (int i=0; i<8; i++){
				int bit = (pattern>>i) & 1;
				if (bit==1){
					segments[i].setBackground(Color.WHITE);
				} else {
					segments[i].setBackground(Color.RED);
				}
			}
		} else {
			// While disabled, every panel is white whatever the pattern holds.
			for (int i=0; i<8; i++){
				segments[i].setBackground(Color.WHITE);
			}
		}
	}
	

}
