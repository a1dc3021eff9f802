/*
 * The 8051 core. step() takes a pending interrupt or executes one instruction from code memory and
 * returns its machine cycles; tick() runs one machine cycle of the peripherals inside the chip:
 * external interrupt flags, timers 0 and 1 and the serial port, which shifts its frames bit by bit
 * through port3.alt and samples RXD from the port 3 pins. The caller calls tick() once for each
 * machine cycle that step() returns, updating the board's pin drive in between.
 */
package sim8051;

import static sim8051.DataMemory.*;

public class Cpu {
	public DataMemory dataMemory = new DataMemory();
	public int[] code = new int[0x10000];
	public int pc;

	private static final int CY = 0x80, AC = 0x40, OV = 0x04;
	// Machine cycles of each opcode, one row of 16 per high nibble
	private static final String CYCLES = "1221111111111111" + "2221111111111111" + "2221111111111111"
		+ "2221111111111111" + "2212111111111111" + "2212111111111111" + "2212111111111111" + "2222121111111111"
		+ "2222422222222222" + "2222111111111111" + "2212412222222222" + "2211222222222222" + "2211111111111111"
		+ "2211121122222222" + "2222111111111111" + "2222111111111111";

	private DataMemory m;		// dataMemory, taken at the start of each step, tick and reset
	private int active;			// Interrupts in progress: bit 0 low priority, bit 1 high priority
	private int prevP3 = 0xFF;	// Port 3 pins at the previous tick, for falling edges
	private int pre;			// Divide by 2 of timer 1 overflows for the baud rate when SMOD = 0
	private int txFrame, txLeft, txSub;	// Transmit shift register, bits still to finish, free-running 16ths
	private int rxData, rxLeft, rxSub;	// Receive shift register, samples still to take, 16ths since start

	public void reset(){
		m = dataMemory;
		pc = active = pre = txLeft = txSub = rxLeft = 0;
		prevP3 = 0xFF;
		m.reset();
	}

	//####################################
	//helpers
	//####################################

	private int fetch(){
		int v = code[pc];
		pc = pc + 1 & 0xFFFF;
		return v;
	}

	private int acc(){
		return m.read(ACC);
	}

	private void setAcc(int v){
		m.write(ACC, v);
	}

	private int cy(){
		return m.read(PSW) >> 7;
	}

	private void flag(int mask, boolean on){
		int p = m.read(PSW);
		m.write(PSW, on ? p | mask : p & ~mask);
	}

	private int dptr(){
		return m.read(DPH) << 8 | m.read(DPL);
	}

	private int reg(int n){
		return m.read(PSW) & 0x18 | n;
	}

	private void push(int v){
		int s = m.read(SP) + 1 & 0xFF;
		m.write(SP, s);
		m.writeIndirect(s, v);
	}

	private int pop(){
		int s = m.read(SP);
		m.write(SP, s - 1);
		return m.readIndirect(s);
	}

	private void call(int addr){
		push(pc);
		push(pc >> 8);
		pc = addr;
	}

	// Fetches a relative offset and jumps by it when c holds
	private void jump(boolean c){
		int r = (byte) fetch();
		if (c) pc = pc + r & 0xFFFF;
	}

	/**
	 * Operand of low nibble 4-F: 4 = A, 5 = a fetched direct address, 6-7 = @R0/@R1 (100h + the RAM
	 * address), 8-F = Rn (its RAM address).
	 */
	private int loc(int lo){
		return lo == 4 ? ACC : lo == 5 ? fetch() : lo < 8 ? 0x100 | m.read(reg(lo & 1)) : reg(lo & 7);
	}

	private int get(int loc, boolean latch){
		return loc > 0xFF ? m.readIndirect(loc & 0xFF) : latch ? m.readLatch(loc) : m.read(loc);
	}

	private void put(int loc, int v){
		if (loc > 0xFF) m.writeIndirect(loc & 0xFF, v);
		else m.write(loc, v);
	}

	// Source operand of the ALU rows: 4 = #data, else as loc
	private int val(int lo){
		return lo == 4 ? fetch() : get(loc(lo), false);
	}

	// ORL, ANL, XRL by the opcode's high nibble 4, 5, 6
	private static int logic(int hi, int x, int y){
		return hi == 4 ? x | y : hi == 5 ? x & y : x ^ y;
	}

	// ADD/ADDC (c = carry in), SUBB as A + ~v + !c with the carries turned into borrows
	private void arith(int v, int c, boolean sub){
		int a = acc();
		if (sub){
			v ^= 0xFF;
			c ^= 1;
		}
		int r = a + v + c;
		boolean cy = r > 0xFF, c6 = (a & 0x7F) + (v & 0x7F) + c > 0x7F;
		flag(CY, cy ^ sub);
		flag(AC, (a & 15) + (v & 15) + c > 15 ^ sub);
		flag(OV, c6 ^ cy);
		setAcc(r);
	}

	//####################################
	//step: interrupt or one instruction
	//####################################

	public int step(){
		m = dataMemory;
		int ie = m.read(IE), tc = m.read(TCON);
		if (ie >= 0x80){
			// Pending sources in priority order: IE0, TF0, IE1, TF1, RI|TI
			int pend = (tc >> 1 & 5 | tc >> 4 & 10 | ((m.read(SCON) & 3) != 0 ? 16 : 0)) & ie & 31;
			int hp = pend & m.read(IP), lv = hp != 0 && active < 2 ? 1 : pend != 0 && active == 0 ? 0 : -1;
			if (lv >= 0){
				int i = Integer.numberOfTrailingZeros(lv == 1 ? hp : pend);
				// TF0/TF1 always, IE0/IE1 when edge triggered (IT0 = TCON.0, IT1 = TCON.2)
				if (i < 4 && ((i & 1) == 1 || (tc >> i & 1) == 1)) m.write(TCON, tc & ~(2 << (i & 2) << 4 * (i & 1)));
				active |= 1 << lv;
				call(3 + 8 * i);
				return 2;
			}
		}
		int op = fetch(), lo = op & 15, hi = op >> 4, a = acc(), v, d;
		if (lo == 1){	// AJMP, ACALL
			v = (hi >> 1) << 8 | fetch();
			if ((hi & 1) == 1) call(pc & 0xF800 | v);
			else pc = pc & 0xF800 | v;
		} else switch (op){
		case 0x00: case 0xA5: break;
		case 0x02: pc = fetch() << 8 | fetch(); break;
		case 0x12: v = fetch() << 8 | fetch(); call(v); break;
		case 0x32: active = active == 3 ? 1 : 0;	// RETI ends the interrupt in progress and falls through to RET
		case 0x22: pc = pop() << 8 | pop(); break;
		case 0x03: setAcc(a >> 1 | a << 7); break;
		case 0x13: setAcc(a >> 1 | cy() << 7); flag(CY, (a & 1) == 1); break;
		case 0x23: setAcc(a << 1 | a >> 7); break;
		case 0x33: setAcc(a << 1 | cy()); flag(CY, a > 0x7F); break;
		case 0x10: v = fetch(); d = m.readBitLatch(v) ? 1 : 0; m.writeBit(v, false); jump(d == 1); break;
		case 0x20: jump(m.readBit(fetch())); break;
		case 0x30: jump(!m.readBit(fetch())); break;
		case 0x40: jump(cy() == 1); break;
		case 0x50: jump(cy() == 0); break;
		case 0x60: jump(a == 0); break;
		case 0x70: jump(a != 0); break;
		case 0x80: jump(true); break;
		case 0x90: m.write(DPH, fetch()); m.write(DPL, fetch()); break;
		case 0x73: pc = dptr() + a & 0xFFFF; break;
		case 0x83: setAcc(code[pc + a & 0xFFFF]); break;
		case 0x93: setAcc(code[dptr() + a & 0xFFFF]); break;
		case 0xA3: v = dptr() + 1; m.write(DPH, v >> 8); m.write(DPL, v); break;
		case 0x42: case 0x43: case 0x52: case 0x53: case 0x62: case 0x63:	// ORL/ANL/XRL direct,A / direct,#data
			d = fetch(); m.write(d, logic(hi, m.readLatch(d), lo == 3 ? fetch() : a)); break;
		case 0x72: flag(CY, cy() == 1 | m.readBit(fetch())); break;
		case 0xA0: flag(CY, cy() == 1 | !m.readBit(fetch())); break;
		case 0x82: flag(CY, cy() == 1 & m.readBit(fetch())); break;
		case 0xB0: flag(CY, cy() == 1 & !m.readBit(fetch())); break;
		case 0x92: m.writeBit(fetch(), cy() == 1); break;
		case 0xA2: flag(CY, m.readBit(fetch())); break;
		case 0xB2: v = fetch(); m.writeBit(v, !m.readBitLatch(v)); break;
		case 0xC2: case 0xD2: m.writeBit(fetch(), op == 0xD2); break;
		case 0xB3: flag(CY, cy() == 0); break;
		case 0xC3: case 0xD3: flag(CY, op == 0xD3); break;
		case 0xC0: push(m.read(fetch())); break;
		case 0xD0: v = pop(); m.write(fetch(), v); break;
		case 0xE0: setAcc(m.xdata[dptr()]); break;
		case 0xF0: m.xdata[dptr()] = a; break;
		// MOVX @Ri: P2 latch gives the high address byte
		case 0xE2: case 0xE3: setAcc(m.xdata[m.readLatch(P2) << 8 | m.read(reg(lo & 1))]); break;
		case 0xF2: case 0xF3: m.xdata[m.readLatch(P2) << 8 | m.read(reg(lo & 1))] = a; break;
		case 0x84:	// DIV AB
			v = m.read(B);
			flag(CY | OV, v == 0);
			flag(CY, false);
			if (v != 0){
				setAcc(a / v);
				m.write(B, a % v);
			}
			break;
		case 0xA4: v = a * m.read(B); setAcc(v); m.write(B, v >> 8); flag(CY, false); flag(OV, v > 0xFF); break;
		case 0xC4: setAcc(a << 4 | a >> 4); break;
		case 0xD4:	// DA A: CY is only ever set
			d = m.read(PSW);
			if ((a & 15) > 9 || (d & AC) != 0) a += 6;
			if (a > 0x9F || (d & CY) != 0) a += 0x60;
			if (a > 0xFF) flag(CY, true);
			setAcc(a);
			break;
		case 0xE4: setAcc(0); break;
		case 0xF4: setAcc(~a); break;
		case 0xD6: case 0xD7: d = loc(lo); v = get(d, false); put(d, v & 0xF0 | a & 15); setAcc(a & 0xF0 | v & 15); break;
		default:	// the rows with low nibble 4-F sharing the operand decode of loc and val
			switch (hi){
			case 0: case 1: d = loc(lo); put(d, get(d, true) + 1 - 2 * hi); break;
			case 2: case 3: case 9: arith(val(lo), hi == 2 ? 0 : cy(), hi == 9); break;
			case 4: case 5: case 6: setAcc(logic(hi, a, val(lo))); break;
			case 7: put(loc(lo), fetch()); break;
			case 8: v = get(loc(lo), false); m.write(fetch(), v); break;
			case 10: d = loc(lo); put(d, m.read(fetch())); break;
			case 11:	// CJNE
				if (lo < 6){
					v = a;
					d = val(lo);
				} else {
					v = get(loc(lo), false);
					d = fetch();
				}
				flag(CY, v < d);
				jump(v != d);
				break;
			case 12: d = loc(lo); v = get(d, false); put(d, a); setAcc(v); break;
			case 13: d = loc(lo); v = get(d, true) - 1; put(d, v); jump(v != 0); break;
			case 14: setAcc(get(loc(lo), false)); break;
			default: put(loc(lo), a);
			}
		}
		return CYCLES.charAt(op) - '0';
	} //end method step

	//####################################
	//tick: one machine cycle of timers, external interrupts and serial port
	//####################################

	// One count of timer x in the given mode (3: TL0 alone); true on overflow
	private boolean inc(int x, int mode){
		int l = m.read(TL0 + x), h = m.read(TH0 + x), v;
		if (mode == 0){
			v = (h << 5 | l & 31) + 1;
			m.write(TH0 + x, v >> 5);
			m.write(TL0 + x, l & 0xE0 | v & 31);
			return v > 0x1FFF;
		}
		if (mode == 1){
			v = (h << 8 | l) + 1;
			m.write(TH0 + x, v >> 8);
			m.write(TL0 + x, v);
			return v > 0xFFFF;
		}
		v = l + 1;
		m.write(TL0 + x, v > 0xFF && mode == 2 ? h : v);
		return v > 0xFF;
	}

	public void tick(){
		m = dataMemory;
		int p3 = m.port3.read(), fall = prevP3 & ~p3, tc = m.read(TCON), tmod = m.read(TMOD), x;
		prevP3 = p3;
		boolean ov1 = false;
		for (x = 0; x < 2; x++){
			// INTx flag (TCON.1/TCON.3): ITx = 1 falling edge on P3.2/P3.3, ITx = 0 the inverted pin
			int f = 2 << 2 * x;
			if ((tc >> 2 * x & 1) == 1) tc |= (fall >> 2 + x & 1) * f;
			else tc = (p3 >> 2 + x & 1) == 0 ? tc | f : tc & ~f;
			// Timer x: TRx and GATE, timer or counter of falling edges on P3.4/P3.5
			int t = tmod >> 4 * x, mode = t & 3;
			boolean run = (tc >> 4 + 2 * x & 1) == 1 && ((t & 8) == 0 || (p3 >> 2 + x & 1) == 1);
			if (x == 1 && ((tmod & 3) == 3 || mode == 3)) run = mode != 3;	// TR1 taken by TH0 / timer 1 halted
			if (run && ((t & 4) == 0 || (fall >> 4 + x & 1) == 1) && inc(x, mode)){
				ov1 = x == 1;
				if (x == 0 || (tmod & 3) != 3) tc |= 0x20 << 2 * x;
			}
		}
		if ((tmod & 3) == 3 && (tc & 0x40) != 0){	// mode 3: TH0 counts cycles on TR1, sets TF1
			x = m.read(TH0) + 1;
			m.write(TH0, x);
			if (x > 0xFF) tc |= 0x80;
		}
		m.write(TCON, tc);
		serial(p3, fall, ov1);
	} //end method tick

	/**
	 * The serial port works in 16ths of a bit: mode 0 gives 16 a cycle (one bit per cycle), mode 2
	 * 3 (6 with SMOD) as a bit is 64 (32) oscillator periods of which a cycle has 12, modes 1 and 3
	 * one per timer 1 overflow with SMOD, per two without.
	 */
	private void serial(int p3, int fall, boolean ov1){
		int sc = m.read(SCON), mode = sc >> 6, n, d;
		boolean smod = m.read(PCON) > 0x7F;
		n = mode == 0 ? 16 : mode == 2 ? (smod ? 6 : 3) : ov1 && (smod || (pre ^= 1) == 0) ? 1 : 0;
		if (rxLeft == 0 && (sc & 0x10) != 0 && (mode == 0 ? (sc & 1) == 0 && txLeft == 0 : (fall & 1) == 1)){
			rxLeft = mode == 0 ? 8 : 10;
			rxSub = 0;
			if (mode == 0) m.port3.alt &= ~2;	// shift clock low
		}
		for (; n > 0; n--){
			if (++txSub == 16){	// the transmitter moves on at each rollover of its 16ths
				txSub = 0;
				if (txLeft > 0 && --txLeft > 0){
					if (txLeft == 1) sc |= 2;	// TI at the stop bit (mode 0: after the 8th bit)
					txOut(mode);
				}
				if (txLeft == 0 && m.txBuf >= 0){	// frame: mode 0 8 bits and idle; start, 8 bits, (TB8,) stop
					d = m.txBuf;
					m.txBuf = -1;
					txFrame = mode == 0 ? d | 0x100 : mode == 1 ? d << 1 | 0x200 : d << 1 | (sc & 8) << 6 | 0x400;
					txLeft = mode == 0 ? 9 : mode == 1 ? 10 : 11;
					txOut(mode);
				}
			}
			if (rxLeft > 0 && ++rxSub % 16 == 8){	// sample in the middle of each bit
				rxData = rxData >> 1 | (p3 & 1) << 9;
				if (rxLeft == 10 && (p3 & 1) == 1) rxLeft = 0;	// false start bit
				else if (--rxLeft == 0){
					d = rxData >> 9;
					if (mode == 0){
						m.port3.alt |= 2;
						m.mem[SBUF] = rxData >> 2 & 0xFF;
						sc |= 1;
					} else if ((sc & 1) == 0 && ((sc & 0x20) == 0 || d == 1)){
						m.mem[SBUF] = rxData >> 1 & 0xFF;
						sc = sc & ~4 | d << 2 | 1;
					}
				}
			}
		}
		m.write(SCON, sc);
	} //end method serial

	// Puts the next frame bit out: mode 0 data on RXD with the clock low on TXD, else on TXD
	private void txOut(int mode){
		m.port3.alt = 0xFC | (mode == 0 ? txFrame & 1 | (txLeft > 1 ? 0 : 2) : (txFrame & 1) << 1 | 1);
		txFrame >>= 1;
	}
}
