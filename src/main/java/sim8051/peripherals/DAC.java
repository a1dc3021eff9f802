/*
 * Draws an oscilloscope-style trace of an 8-bit value latched from the data bus. latchData stores
 * a value only while the inputs are enabled. incrementTime advances the write column, wrapping at
 * the panel width, and records the latched value there as a row number, so the sweep overwrites
 * its oldest samples. setScale sizes the panel for the small or large mode and clears the trace.
 * paintComponent draws the centre line, the stored trace and the graticule ticks.
 */
package sim8051.peripherals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

import sim8051.Sizes;

/**
 * Simulation of a digital-to-analogue converter.
 */
public class DAC extends JPanel {
	private static final int BIG_SCALE = 5;
	private static final int SMALL_SCALE = 3;
	private boolean inputsEnabled = false;			// Data inputs can only be changed while enabled
	private Color traceColor;						// Colour of the trace on the screen
	private int numberOfRows;						// Size of the oscilloscope window
	private int numberOfCols;
	private int currentCol = 0;						// Column in oscilloscope window to write data to
	private int scale;								// Scaling factor for oscilloscope panel
	/**
	 * Holds one row number per pixel column, already converted by dataToRowNumber, so painting
	 * needs no further scaling.
	 */
	private int[] pixelPositions;					// X=column, Y=value
	private int data = 0;							// Data on the input pins
	private Sizes sizes = new Sizes();				// Panel sizes
	/**
	 * Set around the resize in setScale, so a paint during it skips drawing the trace.
	 */
	private boolean pause = false;					// True while the panel is being rescaled, the trace is not drawn then
	private double machineCycleLength;				// Length of one machine cycle in micro seconds
	private String voltsPerDivision = "1 V per division";
	private String microsecondsPerDivision;			// Text for tool tip
	
	public DAC(Color backgroundColor, Color traceColor, boolean small, double machineCycleLength){
		setScale(small);
		setBackground(backgroundColor);
		this.traceColor = traceColor;
		pixelPositions = new int[numberOfCols];
		setMachineCycleLength(machineCycleLength);
		resetTrace();
	}
	
	/** 
	 * Set the scale to big or small depending on the size mode.
	 * @param small is true to make a smaller scope display, otherwise false.
	 */
	public void setScale(boolean small){
		pause = true;
		Dimension d;
		if (small){
			d = sizes.scopePanelSmall;
			scale = SMALL_SCALE;
		} else {
			d = sizes.scopePanelLarge;
			scale = BIG_SCALE;
		}
		this.setMaximumSize(d);
		this.setMinimumSize(d);
		this.setPreferredSize(d);
		numberOfCols = (int)d.getWidth();		
		// The rows leave a margin of scale pixels at the top and bottom; painting adds scale to
		// every row, so row 0 lands scale pixels below the top edge.
		numberOfRows = (int)d.getHeight() - (scale*2);
		// Replaced because the width changes with the mode; resetTrace then fills it.
		pixelPositions = new int[numberOfCols];
		setScaleText();
		resetTrace();
		pause = false;
	}									
	
	/**
	 *  Reset the trace
	 */
	private void resetTrace(){
		for (int i=0; i<numberOfCols; i++){
			// Row numberOfRows is where dataToRowNumber puts the value 0, so a cleared trace lies
			// flat along the bottom.
			pixelPositions[i] = numberOfRows;
		}
	}
	
	/**
	 * Enable the data inputs so that the inputs can be changed.
	 */
	public void enableInputs(){
		inputsEnabled = true;
	}
	
	/**
	 * Disable the data inputs so that the inputs can't be changed.
	 */
	public void disableInputs(){
		inputsEnabled = false;
	}
	
	/**
	 * Set the machine cycle length in micro seconds
	 * @param machineCycleLength is the new length of the machine cycle in us.
	 */
	public void setMachineCycleLength(double machineCycleLength){
		this.machineCycleLength = machineCycleLength;
		setScaleText();
	}
	
	// Set the scale text
	private void setScaleText(){
		// The formula treats one column as one machine cycle, so the sweep time is the width times
		// the cycle length. For example, 400 columns at 1.0 us give 20.0 us per division after
		// dividing by 20.
		double m = numberOfCols * machineCycleLength / 20;		// 20 divisions across the display
		// Multiplying by 100, rounding and dividing back keeps two decimal places, so 20.833
		// becomes 20.83.
		long i = Math.round(m * 100);
		m = (double)i/100;
		microsecondsPerDivision = m + " us per division";
		setToolTipText(voltsPerDivision + " | " + microsecondsPerDivision);	
	}

	/**
	 * Increment the time (column number) 
	 * when this gets to the end of the column number then it starts again at the
	 * beginning
	 */
	public void incrementTime(){
		currentCol++;
		if (currentCol >= numberOfCols){
			currentCol = 0;
		}
		// Recording after the advance means the new column shows the current data at once.
		updateTrace();
	}
	
	/**
	 * Update the trace to put the current value in the current column number
	 */
	public void updateTrace(){
		pixelPositions[currentCol] = dataToRowNumber(data);
	}
	
	/**
	 * Get the value of the data on the inputs.
	 * @return the data on the inputs
	 */
	public int getData(){
		return data;
	}
	
	/**
	 * Receive data from the data bus, but only if the 
	 * inputs are enabled
	 * @param data the data received from the data bus
	 */
	public void latchData(int data){
		// While the inputs are disabled the previous value is kept, and the trace goes on drawing
		// it.
		if (inputsEnabled){
			this.data = data;
		}
	}
	
	/*
	 * Repaint the image on the screen, this draws the trace
	 */
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		g.setColor(Color.WHITE);
		// 0x80 is half of the 8-bit range, so this line marks mid-scale.
		g.drawLine(0, dataToRowNumber(0x80)+scale, numberOfCols, dataToRowNumber(0x80)+scale);	// Centre line
		if (scale==BIG_SCALE)
			g.drawLine(0, dataToRowNumber(0x80)+scale+1, numberOfCols, dataToRowNumber(0x80)+scale+1);	// Centre line
		g.setColor(traceColor);
		if (!pause){
			for (int i=0; i<numberOfCols; i++){
				// Each sample is one pixel; the large mode adds a second pixel offset diagonally
				// to thicken the trace.
				g.drawLine(i, pixelPositions[i]+scale, i, pixelPositions[i]+scale);
				if (scale==BIG_SCALE)
					g.drawLine(i+1, pixelPositions[i]+scale+1, i+1, pixelPositions[i]+scale+1);
			}
		}
		drawScale(g);
	}
	
	// Draw scale for scope background
	private void drawScale(Graphics g){
		g.setColor(Color.WHITE);
		// Stepping by 0x100/5 = 51 puts ticks at the values 0, 51, 102, 153, 204 and 255 on both
		// side edges.
		for (int i=0; i<0x100; i+=(0x100/5)){        
			g.drawLine(0, dataToRowNumber(i)+scale, scale*2, dataToRowNumber(i)+scale);
			g.drawLine(numberOfCols, dataToRowNumber(i)+scale, numberOfCols-(scale*2), dataToRowNumber(i)+scale);
			if (scale==BIG_SCALE) {
				g.drawLine(0, dataToRowNumber(i)+scale+1, scale*2, dataToRowNumber(i)+scale+1);
				g.drawLine(numberOfCols, dataToRowNumber(i)+scale+1, numberOfCols-(scale*2), dataToRowNumber(i)+scale+1);
			}
		}
		// Twenty time divisions across the width, matching the divisor in setScaleText.
		for (int i=0; i<numberOfCols; i+=(numberOfCols/20)){        
			g.drawLine(i, (numberOfRows/2)+scale, i, (numberOfRows/2)-scale);
			if (scale==BIG_SCALE)
				g.drawLine(i+1, (numberOfRows/2)+scale, i+1, (numberOfRows/2)-scale);
		}
	}
	
	
	/**
	 * Convert the data value to a number between 0 and the number of rows in the oscilloscope window, 
	 * This is used to convert from data value to a row position in the oscilloscope window
	 * @param data to convert
	 * @return the row number between top of the screen (0) and the bottom of the screen (numberOfRows) 
	 */
	private int dataToRowNumber(int data){
		// Each row covers 0x100/numberOfRows values, measured up from the bottom. With 128 rows,
		// 0x80 gives 128 - 128/2 = 64, and 0xFF gives 128 - 127.5, which truncates to 0.
		return (int) (numberOfRows- (data / ((float)0x100/numberOfRows)));
	}

	
}
