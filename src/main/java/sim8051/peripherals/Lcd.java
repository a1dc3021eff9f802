/*
 * Model of the board's 2 x 16 character LCD module (HD44780 style) on port 1: D7-D4 = P1.7-P1.4,
 * RS = P1.3, E = P1.2. pins() is called every machine cycle with port 1's level and takes the bus
 * on E's falling edge. After reset the module is in 8-bit mode, where one edge takes a whole byte
 * with D3-D0 read as 0 (they are not wired); a function set with DL = 0 switches it to 4-bit mode,
 * where a byte comes as two nibbles, high first. RS = 0 gives a command, RS = 1 a character.
 */
package sim8051.peripherals;

import java.util.Arrays;

public class Lcd {
	private char[] ddram = new char[128];	// Display data RAM: line 1 at 00h-0Fh, line 2 at 40h-4Fh
	private int addr;						// DDRAM address counter
	private int step;						// 1 to increment the address, -1 to decrement
	private boolean on;						// Display on
	private boolean fourBit;				// 4-bit interface
	private int high;						// High nibble awaiting its low nibble, -1 for none
	private boolean e;						// E at the last call

	public Lcd(){
		reset();
	}

	// Power-up state: 8-bit mode, display off and blank, address 0, increment
	public void reset(){
		take(1, false);
		on = false;
		fourBit = false;
		high = -1;
		e = true;			// Port 1 idles high after reset
	}

	// Port 1's level this machine cycle
	public void pins(int p1){
		boolean en = (p1 & 4) != 0;
		if (e && !en){
			int n = p1 & 0xF0;
			if (!fourBit){
				take(n, (p1 & 8) != 0);
			} else if (high < 0){
				high = n;
			} else {
				take(high | n >> 4, (p1 & 8) != 0);
				high = -1;
			}
		}
		e = en;
	} //end method pins

	// Execute a byte: a character when rs, else a command (chosen by its highest set bit)
	private void take(int b, boolean rs){
		if (rs){
			ddram[addr] = (char) b;
			addr = (addr + step) & 0x7F;
			return;
		}
		switch (Integer.highestOneBit(b)){
			case 0x80: addr = b & 0x7F; break;					// Set DDRAM address
			case 0x20: fourBit = (b & 0x10) == 0; break;		// Function set: DL
			case 8: on = (b & 4) != 0; break;					// Display on/off: D
			case 4: step = (b & 2) - 1; break;					// Entry mode: I/D
			case 1: Arrays.fill(ddram, ' '); step = 1;			// Clear display, then as home
			case 2: addr = 0;									// Return home
		}
	} //end method take

	// The 16 characters shown on row 0 or 1
	public String getLine(int row){
		return on ? new String(ddram, row * 0x40, 16) : "                ";
	}
} //end class Lcd
