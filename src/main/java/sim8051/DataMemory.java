/*
 * The data side of the 8051: 128 bytes of internal RAM (00h-7Fh), the special function registers
 * (80h-FFh, direct addressing only), the four ports, the bit space and the 64 KB of external data
 * memory for MOVX. A port read gives its pins, a latch read gives what the program wrote. PSW.P is
 * kept equal to the parity of ACC on every write. SBUF reads the receive buffer; a write to it
 * holds the byte for the serial transmitter in Cpu.tick.
 */
package sim8051;

public class DataMemory {
	public static final int P0 = 0x80, SP = 0x81, DPL = 0x82, DPH = 0x83, PCON = 0x87, TCON = 0x88, TMOD = 0x89,
		TL0 = 0x8A, TL1 = 0x8B, TH0 = 0x8C, TH1 = 0x8D, P1 = 0x90, SCON = 0x98, SBUF = 0x99, P2 = 0xA0, IE = 0xA8,
		P3 = 0xB0, IP = 0xB8, PSW = 0xD0, ACC = 0xE0, B = 0xF0;
	private static final int[] SFRS = {SP, DPL, DPH, PCON, TCON, TMOD, TL0, TL1, TH0, TH1, SCON, SBUF, IE, IP, PSW, ACC, B};
	private static final boolean[] DEFINED = new boolean[256];	// RAM and the SFRs that hold a value
	static {
		for (int i = 0; i < 0x80; i++) DEFINED[i] = true;
		for (int i = 0; i < SFRS.length; i++) DEFINED[SFRS[i]] = true;
	}

	public Port port0 = new Port(), port1 = new Port(), port2 = new Port(), port3 = new Port();
	public int[] xdata = new int[0x10000];
	int[] mem = new int[256];		// RAM 00-7F, SFRs 80-FF (mem[SBUF] is the receive buffer)
	int txBuf = -1;					// Byte written to SBUF and not yet taken by the transmitter, or -1

	public DataMemory(){
		reset();
	}

	private Port port(int addr){
		return addr == P0 ? port0 : addr == P1 ? port1 : addr == P2 ? port2 : addr == P3 ? port3 : null;
	}

	public int read(int addr){
		Port p = port(addr);
		return p != null ? p.read() : mem[addr];
	}

	public int readLatch(int addr){
		Port p = port(addr);
		return p != null ? p.latch : mem[addr];
	}

	public void write(int addr, int v){
		Port p = port(addr);
		v &= 0xFF;
		if (p != null) p.latch = v;
		else if (addr == SBUF) txBuf = v;
		else if (DEFINED[addr]) mem[addr] = v;
		mem[PSW] = mem[PSW] & 0xFE | Integer.bitCount(mem[ACC]) & 1;
	}

	public int readIndirect(int addr){
		return addr < 0x80 ? mem[addr] : 0;
	}

	public void writeIndirect(int addr, int v){
		if (addr < 0x80) mem[addr] = v & 0xFF;
	}

	//####################################
	//bits: 00-7F in RAM 20h-2Fh, 80-FF in the SFRs at multiples of 8
	//####################################

	private static int byteOf(int bit){
		return bit < 0x80 ? 0x20 + (bit >> 3) : bit & 0xF8;
	}

	public boolean readBit(int bit){
		return (read(byteOf(bit)) >> (bit & 7) & 1) == 1;
	}

	public boolean readBitLatch(int bit){
		return (readLatch(byteOf(bit)) >> (bit & 7) & 1) == 1;
	}

	public void writeBit(int bit, boolean v){
		int a = byteOf(bit), m = 1 << (bit & 7), x = readLatch(a);
		write(a, v ? x | m : x & ~m);
	}

	public void reset(){
		for (int i = 0x80; i < 0x100; i++) mem[i] = 0;
		mem[SP] = 7;
		txBuf = -1;
		port0.reset();
		port1.reset();
		port2.reset();
		port3.reset();
	} //end method reset
}
