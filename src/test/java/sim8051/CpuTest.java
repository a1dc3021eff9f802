/*
 * Tests of the 8051 core: flags of the arithmetic instructions, addressing modes and register
 * banks, branches, port latch against pin reads, timer modes, interrupt priority and the serial port
 * sending a byte to itself on the pins. Programs are put into code memory as bytes.
 */
package sim8051;

import static org.junit.Assert.assertEquals;
import static sim8051.DataMemory.*;

import org.junit.Test;

public class CpuTest {
	private Cpu cpu = new Cpu();
	private DataMemory m = cpu.dataMemory;

	private void load(int... bytes){
		cpu.reset();
		for (int i = 0; i < bytes.length; i++) cpu.code[i] = bytes[i];
	}

	// Runs n instructions with a tick per machine cycle; returns the machine cycles
	private int run(int n){
		int c = 0;
		for (int i = 0; i < n; i++){
			int k = cpu.step();
			c += k;
			for (int j = 0; j < k; j++) cpu.tick();
		}
		return c;
	}

	private void check(int acc, int psw){
		assertEquals(acc, m.read(ACC));
		assertEquals(psw, m.read(PSW));
	}

	@Test
	public void arithmeticFlags(){
		load(0x74, 0x7F, 0x24, 0x01, 0x24, 0x80, 0x34, 0x0F, 0x94, 0x20, 0x74, 0x80, 0x94, 0x00,
			0x74, 0x19, 0x24, 0x28, 0xD4, 0x24, 0x53, 0xD4,
			0x74, 0x80, 0x75, 0xF0, 0x04, 0xA4, 0x74, 0xFB, 0x75, 0xF0, 0x12, 0x84, 0x75, 0xF0, 0x00, 0x84);
		run(2);
		check(0x80, 0x45);		// ADD 7F+1: AC OV P
		run(1);
		check(0x00, 0x84);		// ADD 80+80: CY OV
		run(1);
		check(0x10, 0x41);		// ADDC 0+0F+1: AC P
		run(1);
		check(0xF0, 0x80);		// SUBB 10-20: borrow
		run(2);
		check(0x7F, 0x45);		// SUBB 80-0-1: AC OV P
		run(3);
		check(0x47, 0x40);		// 19+28 = 41 with AC, DA gives 47
		run(2);
		check(0x00, 0x84);		// 47+53 = 9A (OV), DA gives 00 with CY
		run(2);
		assertEquals(4, run(1));	// MUL 80*4 = 200h: OV, CY cleared
		check(0x00, 0x04);
		assertEquals(2, m.read(B));
		run(3);
		check(13, 0x01);		// DIV 251/18
		assertEquals(17, m.read(B));
		run(2);
		assertEquals(0x04, m.read(PSW) & 0x84);	// DIV by 0: OV
	}

	@Test
	public void addressingAndBanks(){
		load(0xD2, 0xD3, 0x78, 0x30, 0x76, 0x55, 0x85, 0x30, 0x40, 0x08, 0xA6, 0x40, 0x79, 0x90, 0xE7,
			0x90, 0x01, 0x00, 0x74, 0x02, 0x93, 0xF0, 0x74, 0x01, 0x83, 0x00, 0x77);
		cpu.code[0x102] = 0x3C;
		run(8);
		assertEquals(0x31, m.read(0x08));	// R0 of bank 1
		assertEquals(0, m.read(0x00));
		assertEquals(0x55, m.read(0x40));
		assertEquals(0x55, m.read(0x31));
		assertEquals(0, m.read(ACC));		// @R1 = 90h: no RAM there, not P1
		run(4);
		assertEquals(0x3C, m.xdata[0x100]);	// MOVC A,@A+DPTR then MOVX @DPTR,A
		assertEquals(3, run(2));
		assertEquals(0x77, m.read(ACC));	// MOVC A,@A+PC
	}

	@Test
	public void branches(){
		load(0x78, 0x03, 0xD8, 0xFE, 0x74, 0x05, 0xB4, 0x07, 0x02, 0x80, 0xF5, 0xB4, 0x05, 0xFB,
			0xD2, 0x00, 0x10, 0x00, 0x01, 0x00, 0x10, 0x00, 0xFB, 0x80, 0xE7);
		assertEquals(7, run(4));		// DJNZ loops 3 times, 2 cycles each
		assertEquals(4, cpu.pc);
		run(2);
		assertEquals(0x0B, cpu.pc);		// CJNE 5,#7 jumps forward, CY set
		assertEquals(0x80, m.read(PSW));
		run(1);
		assertEquals(0x0E, cpu.pc);		// CJNE 5,#5 falls through, CY clear
		assertEquals(0, m.read(PSW));
		run(2);
		assertEquals(0x14, cpu.pc);		// JBC jumps and clears the bit
		assertEquals(0, m.read(0x20));
		run(1);
		assertEquals(0x17, cpu.pc);
		run(1);
		assertEquals(0, cpu.pc);		// SJMP backward
		cpu.pc = 0x7FE;
		cpu.code[0x7FE] = 0xE1;			// AJMP 723h from the end of page 0: lands in page 800h
		cpu.code[0x7FF] = 0x23;
		cpu.code[0xF23] = 0xF1;			// ACALL 700h
		cpu.code[0xF24] = 0x00;
		cpu.code[0xF00] = 0x22;			// RET
		run(2);
		assertEquals(0xF00, cpu.pc);
		assertEquals(0x25, m.read(0x08));
		assertEquals(0x0F, m.read(0x09));
		run(1);
		assertEquals(0xF25, cpu.pc);
		assertEquals(7, m.read(SP));
	}

	@Test
	public void portLatchAndPins(){
		load(0xE5, 0x90, 0x53, 0x90, 0x0F, 0x20, 0x90, 0x03, 0xB2, 0x90);
		m.port1.external = 0xFE;		// the board pulls P1.0 low
		run(1);
		assertEquals(0xFE, m.read(ACC));
		run(1);
		assertEquals(0x0F, m.readLatch(P1));	// ANL used the latch FF, not the pins FE
		assertEquals(0x0E, m.read(P1));
		run(1);
		assertEquals(8, cpu.pc);		// JB sees the low pin
		run(1);
		assertEquals(0x0E, m.readLatch(P1));	// CPL took latch bit 1, not pin 0
	}

	@Test
	public void timers(){
		load(0x75, 0x89, 0x21, 0x75, 0x8C, 0xFF, 0x75, 0x8A, 0xFE, 0x75, 0x8D, 0xF0, 0x75, 0x8B, 0xFE,
			0x75, 0x88, 0x50, 0x80, 0xFE);
		run(6);							// two cycles after TR0/TR1 set
		assertEquals(0xF0, m.read(TCON));	// TF0, TF1
		assertEquals(0, m.read(TL0) | m.read(TH0));
		assertEquals(0xF0, m.read(TL1));	// mode 2 reloaded
		m.write(TMOD, 0x05);			// timer 0 counter, mode 1
		m.write(TL0, 0);
		int[] t0 = {1, 0, 0, 0, 1, 0, 1, 1};
		for (int i = 0; i < t0.length; i++){
			m.port3.external = t0[i] == 1 ? 0xFF : 0xEF;
			cpu.tick();
		}
		assertEquals(2, m.read(TL0));	// two falling edges on T0
	}

	@Test
	public void interruptPriority(){
		load(0x02, 0x00, 0x30, 0x00, 0x32);
		cpu.code[0x0B] = 0x32;
		int[] main = {0x75, 0xA8, 0x83, 0x75, 0xB8, 0x02, 0xD2, 0x88, 0x80, 0xFE};
		for (int i = 0; i < main.length; i++) cpu.code[0x30 + i] = main[i];
		run(4);							// EX0 low, ET0 high, IT0 edge
		m.writeBit(0x89, true);			// IE0
		assertEquals(2, cpu.step());
		assertEquals(3, cpu.pc);
		assertEquals(0, m.read(TCON) & 0x02);	// edge flag cleared
		m.writeBit(0x89, true);
		cpu.step();
		assertEquals(4, cpu.pc);		// low does not interrupt low
		m.writeBit(0x8D, true);			// TF0
		cpu.step();
		assertEquals(0x0B, cpu.pc);		// high interrupts low
		assertEquals(0x0B, m.read(SP));
		assertEquals(0x03, m.read(TCON));	// IE0 pending, IT0
		int[] pcs = {4, 0x38, 3};		// RETI to the low ISR, its RETI, then IE0 is taken
		for (int i = 0; i < pcs.length; i++){
			cpu.step();
			assertEquals(pcs[i], cpu.pc);
		}
	}

	@Test
	public void serialLoopback(){
		load(0x75, 0x89, 0x20, 0x75, 0x8D, 0xFF, 0x75, 0x8B, 0xFF, 0xD2, 0x8E, 0x75, 0x98, 0x50,
			0x75, 0x99, 0xA5, 0x30, 0x98, 0xFD, 0x80, 0xFE);
		assertEquals(5 * 32, loopback(1000));	// start bit and the 4 zero bits of A5, 32 cycles a bit
		assertEquals(0xA5, m.read(SBUF));
		assertEquals(0x57, m.read(SCON));	// RI, TI, RB8 = stop bit
		m.write(SCON, 0xF0);			// mode 3, SM2, TB8 = 0
		m.write(SBUF, 0x33);
		loopback(500);
		assertEquals(0xF2, m.read(SCON));	// sent, but not received: 9th bit 0 with SM2
	}

	// Runs for about the given cycles with TXD looped back to RXD; gives the cycles RXD was low
	private int loopback(int cycles){
		int low = 0;
		while (cycles > 0){
			int k = cpu.step();
			cycles -= k;
			for (int j = 0; j < k; j++){
				m.port3.external = (m.port3.read() & 2) != 0 ? 0xFF : 0xFE;
				low += 1 - (m.port3.read() & 1);
				cpu.tick();
			}
		}
		return low;
	}
}
