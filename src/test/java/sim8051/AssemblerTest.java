/*
 * Tests of the 8051 assembler: a program using every operand form against bytes encoded by hand
 * from the instruction set, and the line number and message of each kind of error.
 */
package sim8051;

import static org.junit.Assert.*;

import org.junit.Test;

public class AssemblerTest {

	/**
	 * The trailing comments give the 1-based line numbers checked below. The quoted ';' and ',' in
	 * the DB must stay characters and not start a comment or split operands. DW's $ must give the
	 * DW's own address, 9, which comes after three bytes of JMP and six of DB. The NOP after END
	 * must produce no byte.
	 */
	private static final String PROGRAM = "X equ 30h+2 ; comment\n"
		+ "\tORG 0\n"
		+ "\tJMP START\n"
		+ "\tDB 'Hi;,',0,-1\n"
		+ "\tDW 1234h,$\n"
		+ "\tORG 10h\n"
		+ "START:\tmov a,#0ffh\n"			// line 7
		+ "\tMOV R3,#'A'\n"
		+ "\tMOV @R1,#1010B\n"
		+ "\tMOV 40h,#X-2\n"
		+ "\tMOV P1,40h\n"
		+ "\tMOV A,R5\n"
		+ "\tMOV A,@R0\n"
		+ "\tMOV R6,SBUF\n"
		+ "\tMOV X,@R1\n"
		+ "\tMOV DPTR,#TAB\n"
		+ "\tMOV C,P1.3\n"
		+ "\tMOV 20h.5,C\n"
		+ "LOOP:\n"
		+ "\tMOVC A,@A+DPTR\n"
		+ "\tMOVC A,@A+PC\n"
		+ "\tMOVX @DPTR,A\n"
		+ "\tMOVX A,@R0\n"
		+ "\tADD A,R7\n"
		+ "\tADDC A,@R0\n"
		+ "\tSUBB A,B\n"
		+ "\tORL C,/TR0\n"
		+ "\tANL C,ACC.7\n"
		+ "\tXRL PSW,#18h\n"
		+ "\tSETB EA\n"
		+ "\tCLR C\n"
		+ "\tCPL P1.3\n"
		+ "\tINC DPTR\n"
		+ "\tDEC R0\n"
		+ "\tPUSH ACC\n"
		+ "\tPOP DPH\n"
		+ "\tMUL AB\n"
		+ "\tXCH A,R1\n"
		+ "\tXCHD A,@R1\n"
		+ "\tJB TI,$\n"
		+ "\tJNB 20h.5,LOOP\n"
		+ "\tCJNE A,#10,LOOP\n"
		+ "\tDJNZ R2,LOOP\n"
		+ "\tDJNZ 30h,FWD\n"
		+ "\tJZ FWD\n"
		+ "\tAJMP FWD\n"
		+ "\tACALL SUB\n"
		+ "\tCALL SUB\n"
		+ "\tSJMP LOOP\n"
		+ "FWD:\tJMP @A+DPTR\n"				// line 50
		+ "SUB:\tNOP\n"
		+ "\tRETI\n"
		+ "TAB:\tRET\n"
		+ "\tORG 7FEh\n"
		+ "\tAJMP 0F00h\n"
		+ "\tEND\n"
		+ "\tNOP\n";

	@Test
	public void assemblesEveryOperandForm() {
		Assembler a = new Assembler();
		int[] code = new int[0x10000];
		// Byte 100h lies outside everything the program emits, so the whole-array comparison
		// passes only if assemble clears the code it does not write.
		code[0x100] = 7;
		assertTrue(a.error, a.assemble(PROGRAM, code));
		String[] hex = { "0:020010 4869 3B2C 00FF 1234 0009",
			"10:74FF 7B41 770A 754030 854090 ED E6 AE99 8732 900062 A293 9205"
				+ " 93 83 F0 E2 2F 36 95F0 A08C 82E7 63D018 D2AF C3 B293 A3 18 C0E0 D083 A4 C9 D7"
				+ " 2099FD 3005DD B40ADA DAD8 D5300B 6009 015F 1160 120060 80CA 73 00 32 22",
			"7FE:E100" };
		int[] expect = new int[0x10000];
		// Each entry is a hex start address, a colon and hex bytes. The spaces only group the
		// bytes and are removed, so "7FE:E100" fills 7FEh and 7FFh.
		for (String h : hex) {
			int at = Integer.parseInt(h.substring(0, h.indexOf(':')), 16);
			h = h.substring(h.indexOf(':') + 1).replace(" ", "");
			for (int i = 0; i < h.length(); i += 2) {
				expect[at++] = Integer.parseInt(h.substring(i, i + 2), 16);
			}
		}
		assertArrayEquals(expect, code);
		// There is one entry per source line, counting the empty text after PROGRAM's final
		// newline: 57 newlines give 58.
		assertEquals(58, a.lineAddress.length);
		// Pairs of 1-based line and expected address; -1 marks a line with no instruction, such as
		// the EQU, the DB, the lone label and the NOP after END.
		int[][] lines = { { 1, -1 }, { 3, 0 }, { 4, -1 }, { 7, 0x10 }, { 19, -1 }, { 50, 0x5F },
			{ 55, 0x7FE }, { 57, -1 } };
		for (int[] l : lines) assertEquals(l[1], a.lineAddress[l[0] - 1]);
	}

	/**
	 * assemble must return false, with error holding the message of the first failing line and
	 * errorLine that line, counted from 1.
	 */
	private void fails(String source, int line, String message) {
		Assembler a = new Assembler();
		assertFalse(a.assemble(source, new int[0x10000]));
		assertEquals(message, a.error);
		assertEquals(line, a.errorLine);
	}

	@Test
	public void reportsFirstErrorWithItsLine() {
		fails("NOP\nmoov a,b", 2, "unknown mnemonic MOOV");
		fails("NOP\n\nMOV R0,R1", 3, "bad operand");
		fails("MOV A,@R2", 1, "bad operand");
		fails("NOP\nLJMP FOO", 2, "undefined symbol FOO");
		fails("L: NOP\nl: NOP", 2, "duplicate symbol L");
		fails("SETB 2Fh.8", 1, "value out of range");
		// A pass-two error comes before a later pass-one error; L is still defined
		fails("LJMP L\nMOV A,#256\nMOOV\nL: NOP", 2, "value out of range");
		// The SJMP at 0 ends at 2, and 82h - 2 = 80h = 128, one past the largest forward offset of
		// 127.
		fails("X: SJMP Y\nORG 82h\nY: NOP", 1, "jump out of range");
		// The AJMP at 7FEh ends at 800h, so its 2K page is 800h-FFFh and 100h is outside it.
		fails("ORG 7FEh\nAJMP 100h", 2, "jump out of range");
	}
}
