/*
 * Models an 8-bit ADC driven by pin calls. A falling edge on the write pin (clearWr) takes one
 * reading of the slider and starts a conversion. Each later convert() call then settles one data
 * bit, from bit 7 down to bit 0. After the eighth call the interrupt output goes low. Pulling the
 * read pin low raises it again and, while the ADC is enabled, exposes the converted bits through
 * isPinHigh.
 */
package sim8051.peripherals;

import javax.swing.JSlider;

/**
 * Simulation of the analogue to digital converter
 */
public class ADC {
	private boolean enabled = true;				// True if the ADC is enabled
	private JSlider slider;						// Slider that represents the input voltage to the ADC
	private boolean rd = true;					// Read pin
	private boolean wr = true;					// Write pin
	private boolean intr = true;				// Interrupt output pin
	/**
	 * All bits are set true by reset, so bits not yet converted read high.
	 */
	private boolean[] internalBits = new boolean[8];	// Data bits inside the ADC chip
	private int analogueInput = 0;				// Analogue voltage in digital form
	private int conversionState; 				// Bit currently being converted, counts down from 7
	private boolean converting = false;			// True if ADC is converting
	

	/**
	 * Create an ADC object
	 * @param slider is the slider that represents the analogue input voltage
	 */
	public ADC(JSlider slider){
		this.slider = slider;
		reset();
	}
	
	/**
	 * Enable the ADC
	 */
	public void enableAdc(){
		enabled = true;
	}
	
	/**
	 * Disable the ADC
	 */
	public void disableAdc(){
		enabled = false;
	}

	/**
	 * True if the specific pin is high, false if low.
	 * Pin numbers 0 to 7 are the data bits D0 to D7; any other pin reads high.
	 * The data bits can only be low while the ADC is enabled and the read pin is low.
	 * @param pinNumber the pin which we wish to get the value of
	 * @return the high/low value of the pin
	 */
	public boolean isPinHigh(int pinNumber){
		// Until the read pin is pulled low, every pin reads high, even after a conversion has
		// finished.
		if (enabled && !rd && pinNumber >= 0 && pinNumber <= 7){
			return internalBits[pinNumber];
		}								
		return true;					// Default for floating pins is 1 because of pull-up resistor.
	}
	
	/**
	 * Set the read pin high
	 */
	public void setRd(){
		rd = true;
	}
	
	/**
	 * Set the read pin low
	 */
	public void clearRd(){
		rd = false;
		intr = true;					// Clear interrupt bit because ADC data has been read.
	}

	/**
	 * Set the write pin high
	 */
	public void setWr(){
		wr = true;
	}

	/**
	 * Set the write pin low.  If it was previously high, start converting
	 * otherwise, ignore it.
	 */
	public void clearWr(){
		// Only a high-to-low transition starts a conversion; holding the pin low does not restart
		// it.
		if (wr){
			startConversion();
		}
		wr = false;
	}

	/**
	 * Return the value of the interrupt bit
	 * @return the interrupt bit value 
	 */
	public boolean getIntr(){
		return intr;
	}
	
	// Convert one bit of the data from analogue to digital form
	public void convert(){
		if (converting){
			// Bits settle most significant first. For analogueInput 0xA5, the first call stores
			// bit 7 (1) and the second stores bit 6 (0). Slider bits above bit 7 are never read.
			internalBits[conversionState] = ((analogueInput >> conversionState) & 1) == 1;
			conversionState--;
			// After bit 0 is stored the count wraps to 7, so exactly eight calls complete one
			// conversion.
			if (conversionState < 0){
				conversionState = 7;
				intr = false;				// Generate interrupt because data is available
				converting = false;			// Conversion finished this time
			}
		}
	}

	/**
	 * Reset the ADC
	 */
	public void reset(){
		intr = true;						// Clear interrupt bit because ADC data is not available
		conversionState = 7;				// Number of comversions cycles left
		converting = false;
		for (int i=0; i<8; i++){
			internalBits[i] = true;			// Reset data bits
		}
	}

	// Start a conversion
	private void startConversion(){
		// Resetting first sets all data bits high and raises intr, so starting again
		// mid-conversion discards the partial result.
		reset();
		// The slider is read only here, so moving it during a conversion has no effect until the
		// next write pulse.
		analogueInput = slider.getValue();
		converting = true;
	}
	
}
