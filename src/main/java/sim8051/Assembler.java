/*
 * Two-pass assembler for the 8051. A source line is [label:] [mnemonic operands] [; comment] in
 * any case; the directives are name EQU expr, ORG, DB (numbers and quoted strings), DW and END.
 * Pass one gives each label its address, pass two writes the code. Expressions are numbers
 * (decimal, hex with H, binary with B, 'c'), $ and symbols joined by + and -. Instructions are
 * found in a table of operand patterns. The first error, by line, stops the assembly: a syntax
 * error found in pass one is reported unless pass two finds an error on an earlier line.
 */
package sim8051;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class Assembler {
	public int[] lineAddress;	// Address of the instruction on each source line, -1 for none
	public int errorLine;		// 1-based line of the first error, 0 when none
	public String error;		// Message of the first error, null when none

	/**
	 * The instructions, as "|MNEMONIC pattern=opcode ...". A pattern lists the operands comma
	 * separated: upper case words stand for themselves (A AB C DPTR @DPTR @A+DPTR @A+PC); # is 8-bit
	 * data, w 16-bit data, d a direct address, b a bit, / a complemented bit, r a relative jump,
	 * a an 11-bit and l a 16-bit address; n is Rn and @ is @Ri (the opcode plus n or i), * is
	 * either (plus i for @Ri, 2 + n for Rn).
	 */
	private static final String OPS = "|NOP =00|RET =22|RETI =32|AJMP a=01|ACALL a=11|LJMP l=02"
		+ "|LCALL l=12|JMP @A+DPTR=73 l=02|CALL l=12|SJMP r=80|JC r=40|JNC r=50|JZ r=60|JNZ r=70"
		+ "|JBC b,r=10|JB b,r=20|JNB b,r=30|CJNE A,#,r=B4 A,d,r=B5 *,#,r=B6|DJNZ d,r=D5 n,r=D8"
		+ "|ADD A,#=24 A,d=25 A,*=26|ADDC A,#=34 A,d=35 A,*=36|SUBB A,#=94 A,d=95 A,*=96"
		+ "|ORL A,#=44 A,d=45 A,*=46 d,A=42 d,#=43 C,b=72 C,/=A0"
		+ "|ANL A,#=54 A,d=55 A,*=56 d,A=52 d,#=53 C,b=82 C,/=B0"
		+ "|XRL A,#=64 A,d=65 A,*=66 d,A=62 d,#=63|INC A=04 d=05 *=06 DPTR=A3|DEC A=14 d=15 *=16"
		+ "|MOV A,#=74 d,#=75 *,#=76 A,d=E5 A,*=E6 d,A=F5 *,A=F6 d,d=85 d,*=86 *,d=A6 DPTR,w=90"
		+ " C,b=A2 b,C=92|MOVC A,@A+DPTR=93 A,@A+PC=83|MOVX A,@DPTR=E0 A,@=E2 @DPTR,A=F0 @,A=F2"
		+ "|PUSH d=C0|POP d=D0|XCH A,d=C5 A,*=C6|XCHD A,@=D6|MUL AB=A4|DIV AB=84|DA A=D4"
		+ "|CLR A=E4 C=C3 b=C2|SETB C=D3 b=D2|CPL A=F4 C=B3 b=B2"
		+ "|RL A=23|RLC A=33|RR A=03|RRC A=13|SWAP A=C4|";

	// Predefined symbols and their values in hex: the SFRs, then the named bits
	private static final String NAMES = "P0 80 SP 81 DPL 82 DPH 83 PCON 87 TCON 88 TMOD 89 TL0 8A"
		+ " TL1 8B TH0 8C TH1 8D P1 90 SCON 98 SBUF 99 P2 A0 IE A8 P3 B0 IP B8 PSW D0 ACC E0 B F0"
		+ " IT0 88 IE0 89 IT1 8A IE1 8B TR0 8C TF0 8D TR1 8E TF1 8F RI 98 TI 99 RB8 9A TB8 9B REN 9C"
		+ " SM2 9D SM1 9E SM0 9F EX0 A8 ET0 A9 EX1 AA ET1 AB ES AC EA AF PX0 B8 PT0 B9 PX1 BA PT1 BB"
		+ " PS BC P D0 OV D2 RS0 D3 RS1 D4 F0 D5 AC D6 CY D7 RXD B0 TXD B1 INT0 B2 INT1 B3 T0 B4"
		+ " T1 B5 WR B6 RD B7";

	private HashMap<String, Integer> symbols;
	private int[] code;
	private int pass;			// 0 or 1
	private int pc;				// Address of the next byte
	private int here;			// Address at the start of the line, the value of $
	/**
	 * True when every symbol must be defined and values are range checked: in pass two, and in
	 * pass one for EQU and ORG, whose values decide the addresses.
	 */
	private boolean strict;


	/**
	 * Assemble a program
	 * @param source the source text
	 * @param code the code memory (0x10000 bytes), cleared and then filled
	 * @return true when there was no error
	 */
	public boolean assemble(String source, int[] code) {
		this.code = code;
		Arrays.fill(code, 0);
		String[] lines = source.split("\n", -1);
		lineAddress = new int[lines.length];
		Arrays.fill(lineAddress, -1);
		errorLine = 0;
		error = null;
		symbols = new HashMap<String, Integer>();
		String[] s = NAMES.split(" ");
		for (int i = 0; i < s.length; i += 2) {
			symbols.put(s[i], Integer.valueOf(s[i + 1], 16));
		}
		int end = lines.length;
		for (pass = 0; pass < 2; pass++) {
			pc = 0;
			for (int i = 0; i < end; i++) {
				strict = pass == 1;
				try {
					if (!line(lines[i], i)) break;
				} catch (IllegalArgumentException e) {
					// Pass one goes on to define the later labels; pass two only runs up to the
					// line of pass one's error, so an error it finds comes first.
					if (pass == 1 || errorLine == 0) {
						errorLine = i + 1;
						error = e instanceof NumberFormatException ? "bad operand" : e.getMessage();
					}
					if (pass == 1) break;
				}
			}
			if (errorLine > 0) end = errorLine - 1;
		}
		return error == null;
	} //end method assemble

	// Assembles line number i (from 0); false at END
	private boolean line(String s, int i) {
		int c = find(s, ";");
		if (c >= 0) s = s.substring(0, c);
		c = find(s, ":");
		if (c >= 0 && s.substring(0, c).trim().matches("[A-Za-z_]\\w*")) {
			define(s.substring(0, c).trim(), pc);
			s = s.substring(c + 1);
		}
		s = s.trim();
		here = pc;
		if (s.length() == 0) return true;
		String[] w = s.split("\\s+", 2);
		String m = w[0].toUpperCase(), ops = w.length > 1 ? w[1] : "";
		String[] e = ops.split("\\s+", 2);
		if (e[0].equalsIgnoreCase("EQU")) {
			strict = true;
			define(w[0], expr(e.length > 1 ? e[1] : ""));
		} else if (m.equals("ORG")) {
			strict = true;
			pc = check(expr(ops), 0, 0xFFFF);
		} else if (m.equals("DB") || m.equals("DW")) {
			for (String x : split(ops)) {
				if (m.equals("DB") && x.matches("'[^']*'|\"[^\"]*\"")) {
					for (int k = 1; k < x.length() - 1; k++) put(x.charAt(k));
				} else if (m.equals("DB")) {
					put(check(expr(x), -128, 255));
				} else {
					int v = check(expr(x), -32768, 0xFFFF);
					put(v >> 8);
					put(v);
				}
			}
		} else if (m.equals("END")) {
			return false;
		} else {
			lineAddress[i] = pc;
			instruction(m, ops);
		}
		return true;
	} //end method line

	// Gives a symbol its value in pass one
	private void define(String name, int value) {
		name = name.toUpperCase();
		if (pass > 0) return;
		if (symbols.containsKey(name)) throw new IllegalArgumentException("duplicate symbol " + name);
		symbols.put(name, value);
	}

	// Writes one byte at pc in pass two and moves on
	private void put(int v) {
		if (pass > 0) code[pc] = v & 255;
		pc = pc + 1 & 0xFFFF;
	}


//###################################
//INSTRUCTIONS
//###################################

	// Assembles one instruction from its mnemonic (upper case) and operand text
	private void instruction(String m, String ops) {
		int k = OPS.indexOf("|" + m + " ");
		if (k < 0) throw new IllegalArgumentException("unknown mnemonic " + m);
		String[] o = split(ops), row = OPS.substring(k + 1, OPS.indexOf('|', k + 1)).split(" ");
		String[] kind = new String[o.length];
		int[] reg = new int[o.length];
		for (int j = 0; j < o.length; j++) {
			String u = o[j].toUpperCase().replace(" ", "");
			if (u.matches("A|AB|C|DPTR|@DPTR|@A\\+DPTR|@A\\+PC")) {
				kind[j] = u;
			} else if (u.matches("R[0-7]|@R[01]")) {
				kind[j] = u.length() == 2 ? "n" : "@";
				reg[j] = u.charAt(u.length() - 1) - '0';
			} else if (u.startsWith("#") || u.startsWith("/")) {
				kind[j] = u.substring(0, 1);
				o[j] = o[j].substring(1);
			} else {
				kind[j] = "e";
			}
		}
		for (k = 1; k < row.length; k++) {
			int eq = row[k].indexOf('=');
			String[] p = split(row[k].substring(0, eq));
			boolean fits = p.length == o.length;
			for (int j = 0; fits && j < p.length; j++) {
				String t = p[j], x = kind[j];
				fits = t.equals(x) || t.equals("w") && x.equals("#") || t.equals("*") && "n@".contains(x)
					|| "dbral".contains(t) && x.equals("e");
			}
			if (fits) {
				encode(Integer.parseInt(row[k].substring(eq + 1), 16), p, o, kind, reg);
				return;
			}
		}
		throw new IllegalArgumentException("bad operand");
	} //end method instruction

	// Writes an instruction whose operands o (kinds and register numbers given) fit pattern p
	private void encode(int op, String[] p, String[] o, String[] kind, int[] reg) {
		int[] b = new int[3];
		int n = 1, rel = -1, target = 0, v;
		boolean swap = op == 0x85;		// MOV direct,direct takes the source first
		for (int j = 0; j < p.length; j++) {
			switch (p[j]) {
			case "*":
				if (kind[j].equals("n")) op += 2;
				// falls through
			case "n":
			case "@":
				op += reg[j];
				break;
			case "#":
			case "d":
				b[n++] = check(expr(o[j]), -128, 255) & 255;
				break;
			case "w":
			case "l":
				v = check(expr(o[j]), -32768, 0xFFFF);
				b[n++] = v >> 8 & 255;
				b[n++] = v & 255;
				break;
			case "b":
			case "/":
				b[n++] = bit(o[j]);
				break;
			case "r":
				rel = n++;
				target = expr(o[j]);
				break;
			case "a":
				v = expr(o[j]);
				// The target must lie in the 2 KB page of the next instruction
				if (strict && (v & 0xF800) != (pc + 2 & 0xF800)) {
					throw new IllegalArgumentException("jump out of range");
				}
				op |= v >> 3 & 0xE0;
				b[n++] = v & 255;
				break;
			}
		}
		if (rel >= 0) {
			target -= pc + n;
			if (strict && (target < -128 || target > 127)) {
				throw new IllegalArgumentException("jump out of range");
			}
			b[rel] = target & 255;
		}
		b[0] = op;
		for (int j = 0; j < n; j++) {
			put(b[swap && j > 0 ? 3 - j : j]);
		}
	} //end method encode


//###################################
//EXPRESSIONS
//###################################

	// Value of a bit operand: a bit address, or byte.bit of a bit-addressable byte
	private int bit(String x) {
		int d = find(x, ".");
		if (d < 0) return check(expr(x), 0, 255);
		int a = expr(x.substring(0, d)), n = check(expr(x.substring(d + 1)), 0, 7);
		// Bytes 20h-2Fh hold bits 00h-7Fh; an SFR at a multiple of 8 holds the bits from its address
		a = a >= 0x20 && a < 0x30 ? (a - 0x20) * 8 + n : a >= 0x80 && a < 256 && a % 8 == 0 ? a + n : -1;
		return check(a, 0, 255);
	}

	// Value of terms joined by + and -, the first may have a leading -
	private int expr(String s) {
		int v = 0, sign = 1;
		s = s.trim();
		if (s.startsWith("-")) {
			sign = -1;
			s = s.substring(1);
		}
		while (true) {
			int j = find(s, "+-");
			v += sign * term((j < 0 ? s : s.substring(0, j)).trim());
			if (j < 0) return v;
			sign = s.charAt(j) == '-' ? -1 : 1;
			s = s.substring(j + 1);
		}
	} //end method expr

	// Value of a number, character, $ or symbol
	private int term(String t) {
		String u = t.toUpperCase();
		if (t.equals("$")) return here;
		if (t.length() == 3 && t.charAt(0) == '\'' && t.charAt(2) == '\'') return t.charAt(1);
		if (u.matches("[0-9]\\w*")) {
			int r = u.endsWith("H") ? 16 : u.matches("[01]+B") ? 2 : 10;
			return Integer.parseInt(r == 10 ? u : u.substring(0, u.length() - 1), r);
		}
		if (!u.matches("[A-Z_]\\w*")) throw new IllegalArgumentException("bad operand");
		Integer v = symbols.get(u);
		if (v != null) return v;
		if (strict) throw new IllegalArgumentException("undefined symbol " + u);
		return 0;
	} //end method term

	// Returns v, failing when it is outside lo..hi and values are checked
	private int check(int v, int lo, int hi) {
		if (strict && (v < lo || v > hi)) throw new IllegalArgumentException("value out of range");
		return v;
	}

	// Index of the first of the characters chars in s outside quotes, -1 when none
	private static int find(String s, String chars) {
		char q = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (q != 0) {
				if (c == q) q = 0;
			} else if (c == '\'' || c == '"') {
				q = c;
			} else if (chars.indexOf(c) >= 0) {
				return i;
			}
		}
		return -1;
	}

	// The comma separated parts of s (commas in quotes do not count), trimmed; none when s is blank
	private static String[] split(String s) {
		Vector<String> v = new Vector<String>();
		if (s.trim().length() > 0) {
			for (int i; (i = find(s, ",")) >= 0; s = s.substring(i + 1)) v.add(s.substring(0, i).trim());
			v.add(s.trim());
		}
		return v.toArray(new String[0]);
	}

} //end class Assembler
