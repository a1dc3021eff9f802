/*
 * One 8-bit port of the 8051. The latch is the port's SFR, written by the program. Each pin is
 * pulled high and goes low when the latch, the port's alternate function (the serial port on
 * P3.0/P3.1) or the board drives it low, so a pin reads latch AND alternate AND board.
 */
package sim8051;

public class Port {
	public int latch = 0xFF;		// The SFR, written by the program
	public int alt = 0xFF;			// Alternate-function outputs, a 0 bit pulls the pin low
	public int external = 0xFF;		// What the board drives onto the pins, a 0 bit pulls the pin low

	// Levels on the eight pins
	public int read(){
		return latch & alt & external;
	}

	// True when the given pin (0 to 7) is high
	public boolean isPinHigh(int pin){
		return ((read() >> pin) & 1) == 1;
	}

	// Reset the latch and the alternate outputs; the board keeps driving what it drives
	public void reset(){
		latch = 0xFF;
		alt = 0xFF;
	}
}
