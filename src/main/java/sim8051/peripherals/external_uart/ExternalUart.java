/*
 * Simulates a serial terminal on the 8051 serial lines, advanced one machine cycle per pulseClock
 * call. The receiver watches the level set by updateRxLine for a falling edge, then samples eight
 * data bits one bit period apart. Each accepted character is appended to the receive text area.
 * The transmitter sends the transmit text area as ASCII with a carriage return added, or as raw
 * bytes when written as {hex,hex,...}. It drives the level read by isTxLineHigh: a low start bit,
 * eight data bits, then a high stop bit. With odd or even parity, bit 7 of each byte is the parity
 * bit.
 */
package sim8051.peripherals.external_uart;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextArea;

public class ExternalUart {
	private double systemFreq = 12.0;	
	private int baud = 19200;
	/**
	 * Machine cycles per bit period; both the rx and tx clocks count down from this.
	 */
	private int bitRateInMachineCycles;
	private int rxData = 0;
	private boolean receiving = false;
	private int rxLine = 1;
	private int prevRxLine = 1;
	private int rxBit = 0;
	private int rxClock;
	private JTextArea rxDataField;
	private int txData = 0;
	private int txLine = 1;
	/**
	 * -1 means the next bit is the start bit, 0 to 7 are data bits and 8 is the stop bit.
	 */
	private int txBit = -1;
	private int txClock;
	private String dataToTx = "";
	/**
	 * When non-null, hex mode takes precedence over dataToTx.
	 */
	private Vector hexData = null;
	private JTextArea txDataField;
	private int parity = 0;

	public ExternalUart(JTextArea rxDataField, JTextArea txDataField, double systemFreq){
		this.rxDataField = rxDataField;
		this.txDataField = txDataField;
		this.systemFreq = systemFreq;
		setBitRateInMachineCycles();
		rxClock = bitRateInMachineCycles;
		txClock =bitRateInMachineCycles;
	}
	
	/*
	 * Set the system freq for UART simulation
	 * @param systemFreq is the new frequency of the system
	 * being simulated by the UART in MHz
	 */
	public void setSystemFreq(double systemFreq){
		this.systemFreq = systemFreq;
		setBitRateInMachineCycles();
		resetReceiver();
		resetTransmitter();
	}
	
	/*
	 * Set the baudRate for the UART
	 * @param sBaud is the new baud rate for the UART, followed by a space and any further text.
	 */
	public void setBaudRate(String sBaud){
		// The number is the text before the first space, so "9600 baud" gives 9600. A string with
		// no space makes substring throw.
		sBaud = sBaud.substring(0, sBaud.indexOf(' '));
		baud = Integer.parseInt(sBaud);
		setBitRateInMachineCycles();
		rxClock = bitRateInMachineCycles;
		txClock = bitRateInMachineCycles;
		resetReceiver();
		resetTransmitter();
	}

	/**
	 * Set the parity for the UART. 0=No parity 1=Odd parity, 2=Even parity
	 * @param parity set the parity of the UART to 0 for no parity, 1=Odd parity, 2=Even parity
	 */
	public void setParity(int parity){
		this.parity = parity;
	}
	
	/**
	 * Change the parity for the UART
	 * @return the new parity as a string
	 */
	public String changeParity(){
		// Cycles through none, odd, even and back to none.
		parity++;
		if (parity==3){
			parity = 0;
		}
		resetReceiver();
		resetTransmitter();
		return getParityString();
	}
	
	/**
	 * Return true of even parity is selected
	 * @return true of even parity is selected
	 */
	public boolean isEvenParity(){
		return parity == 2;
	}
	
	/**
	 * Return true of odd parity is selected
	 * @return true of odd parity is selected
	 */
	public boolean isOddParity(){
		return parity == 1;
	}
	
	/**
	 * Return true of no parity is selected
	 * @return true of no parity is selected
	 */
	public boolean isNoParity(){
		return parity == 0;
	}
	
	/**
	 * Return the parity setting as a string
	 * @return the parity setting as a string
	 */
	public String getParityString(){
		if (parity == 0) return "No Parity";
		if (parity == 1) return "Odd Parity";
		return "Even Parity";
	}
	
	/**
	 * Return the parity setting of the UART. 0=No parity 1=Odd parity, 2=Even parity
	 * @return the UART parity
	 */
	public int getParity(){
		return parity;
	}
	
	/**
	 * Move onto the next machine cycle in UART Simulation
	 */
	public void pulseClock(){
		
		// Receive - Check for falling edge on receive line
		rxClock--;
		// The edge is looked for only once per bit period, so the start bit is caught at the first
		// tick that sees the line low after seeing it high.
		if (rxClock<=0){
			rxClock = bitRateInMachineCycles;
			if (receiving){
				receiveBit();
			} else {
				if (prevRxLine == 1 && rxLine == 0){
					receiving = true;
				}
			}
			// Updated on every period, also while receiving, so a line still low after a byte is
			// not taken as a new start bit until it has gone high.
			prevRxLine = rxLine;
		}
		
		// Transmit
		txClock--;
		if (txClock <= 0){
			txClock = bitRateInMachineCycles;
			// The transmit clock runs even while idle, so sending begins at the next bit-period
			// boundary.
			if (dataToTx.length()>0  || hexData != null){
				transmitBit();
			}
		}
	}
	
	/*
	 * Update the level of the receive line
	 */
	public void updateRxLine(boolean bit){
		if (bit)
			rxLine = 1;
		else
			rxLine = 0;
	}
	
	/*
	 * Reset the receiver for the UART simulation
	 */
	public void resetReceiver(){
		receiving = false;
        rxBit = 0;
        rxData = 0;
        rxDataField.setText("");
        rxLine = 1;
        prevRxLine = 1;
	}
	
	
	/**
	 * Return true if the UART simulator is transmitting a high
	 * @return true if the UART simulator is transmitting a high
	 */
	public boolean isTxLineHigh(){
		return txLine == 1;
	}
	
	/*
	 * Start sending data off for transmission
	 */
	public void startTransmission(){
		if (txDataField.getText().length()==0) return;	// Nothing to send; a transmission under way goes on
		dataToTx = txDataField.getText();
		if (isEscapedAscii(dataToTx)){
			// Only the first backslash is dropped, and the rest goes out literally: "\{41}" is
			// sent as the characters "{41}" followed by a carriage return.
			dataToTx = dataToTx.substring(1) + '\r';
		} else {
			hexData = txDataToHex(dataToTx);
			if (hexData==null){
				dataToTx = dataToTx + '\r';
			} else {
				// In hex mode nothing is appended; only the listed bytes are sent.
				dataToTx = "";
				if (hexData.size()==0) hexData = null;
			}
		}
	}
	
	/*
	 * Return true if the data starts with a backslash and the text after the
	 * leading backslashes is in hex data format, in which case the text is
	 * sent as ASCII rather than as hex data.
	 * @param data String to check if it is escaped ASCII
	 */
	private boolean isEscapedAscii(String data){
		if (data.charAt(0) != '\\') return false;
		String s = data;
		while (s.length()>0 && s.charAt(0) == '\\') s = s.substring(1); 	// Remove all backslashes from the front of the data
		if (s.length()==0) return false;
		Vector v = txDataToHex(s);
		return (v != null);
	}
	
	/*
	 * Return a Vector containing the data bytes given in hex data format
	 * e.g {20,2F}.
	 * Null is returned if the data is not in that format or has a format error.
	 * @param data String with bytes of data to send e.g {FF}
	 */
	private Vector txDataToHex(String data){
		// Each comma-separated token is parsed as hex and masked to 8 bits, so "{41, 1FF}" gives
		// 0x41 and 0xFF. Any token that fails to parse rejects the whole string.
		if ( (data.charAt(0)!='{') || (data.charAt(data.length()-1)!='}') )   return null;
		Vector v = new Vector(); 
		data = data.substring(1, data.length()-1);
		StringTokenizer st = new StringTokenizer(data, ",");
		int count = st.countTokens();
		for(int i=0; i<count; i++){ 
			try {
				String s = st.nextToken().trim();		// Remove any spaces
				int h = Integer.parseInt(s, 16);	
				h = h & 0xff;				// Keep to 8 bits
				v.addElement(new Integer(h));
			} catch (NumberFormatException ex){
				return null;
			}
		}
		return v;
	}

	
	/**
	 * Reset the transmitter part of the UART simulator
	 */
	public void resetTransmitter(){
		dataToTx = "";
		hexData = null;
		txBit = -1;
		txLine = 1;
	}
	
	
	// Receive single bit
	private void receiveBit(){
		// This tick falls at the stop-bit position. The level is not checked: the byte is finished
		// and the receiver goes idle.
		if (rxBit == 8){
			rxBit = 0;
			if (isValidByte(rxData)){
				rxDataField.setText(rxDataField.getText() + (char)clearMsb(rxData));
			}
			rxData = 0;
			receiving = false;
		} else {
			// Bits arrive least significant first, so the bit sampled at rxBit n gets weight 2^n.
			rxData += (rxLine << rxBit);
			rxBit++;
		}
	}
	
	// Transmit single bit
	private void transmitBit(){
		if (hexData != null){
			transmitHexBit();
		} else {
			if (txBit == -1){
				txLine = 0;
				txBit++;
			} else if (txBit == 8){
				txLine = 1;
				txBit = -1;
				// A character is removed only after its stop bit, and the text area is rewritten
				// to show what is still to send.
				if (dataToTx.length()>1){
					dataToTx = dataToTx.substring(1);
				} else {
					dataToTx = "";
				}
				txDataField.setText(dataToTx);
			} else {
				txData = dataToTx.charAt(0);
				txData = addParityBit(txData);
				txLine = (txData >> txBit) & 1;
				txBit++;
			}
		}
	}
	
	// Transmit single bit of the hex data in the vector
	private void transmitHexBit(){
		if (txBit == -1){
			txLine = 0;
			txBit++;
		} else if (txBit == 8){
			txLine = 1;
			txBit = -1;
			if (hexData.size()>1){
				hexData.removeElementAt(0);
				txDataField.setText(hexDataToString());
			} else {
				hexData = null;
				txDataField.setText("");
			}
		} else {
			txData = ((Integer)hexData.elementAt(0)).intValue();
			txData = addParityBit(txData);
			txLine = (txData >> txBit) & 1;
			txBit++;
		}
	}
	
	// Return hex data as a string e.g "{45,12,55,8}"
	private String hexDataToString(){
		String s = "{";
		for (int i=0; i<hexData.size(); i++){
			int h = ((Integer)hexData.elementAt(i)).intValue();
			s = s + Integer.toHexString(h);
			if (i!=hexData.size()-1) s = s + ",";
		}
		return s + "}";
	}
	
	// Return true if the number of ones in the data is even
	private boolean hasEvenNumberOfOnes(int data){
		int count = 0;
		for (int i=0; i<8; i++){
			count += ((data >> i) & 1);
		}
		return (count & 1) == 0;
	}
	
	// Add the parity bit to the byte of data if parity is to be used
	private int addParityBit(int data){
		if (parity==0) return data;
		if (parity==1){
			// For odd parity, bit 7 is set when the byte has an even count of ones, so 0x41 (two
			// ones) becomes 0xC1. A byte whose bit 7 is already 1 is left unchanged.
			if (hasEvenNumberOfOnes(data)) data = data | 0x80;
			return data;
		}
		if (!hasEvenNumberOfOnes(data)) data = data | 0x80;
		return data;
	}
	
	// Return true if this is a byte that is received by the UART with the
	// corret parity bit
	private boolean isValidByte(int data){
		// The count includes the received parity bit, so odd parity accepts an odd total of ones.
		if (parity==0) return true;
		if (parity==1) return !hasEvenNumberOfOnes(data);
		return hasEvenNumberOfOnes(data);
	}
	
	// Clear the most significant bit in the byte if parity is enabled
	private int clearMsb(int data){
		if (parity==0) return data;
		return data & ~0x80;
	}
	
	// Calculate the number of machine cycles in a bit 
	// from the system freq and baud rate
	private void setBitRateInMachineCycles(){
		// Machine cycles per second are the MHz value times 1e6 divided by 12. At 12.0 MHz and
		// 19200 baud that is 1,000,000 / 19200 = 52.08, which rounds to 52.
		bitRateInMachineCycles = (int)Math.round((systemFreq*1e6/12.0)/baud);  
	}

	
}
