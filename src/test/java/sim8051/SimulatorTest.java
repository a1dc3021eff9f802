/*
 * Tests of the main window's jobs through a real Simulator under Xvfb: each clicks the window's own
 * buttons and edits its fields, so the listeners that the window attaches are on the path.
 */
package sim8051;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimulatorTest {
	Simulator sim;

	@Before
	public void open() throws Exception {
		// invokeAndWait returns only after the window is built and shown, so every test starts
		// with sim set.
		SwingUtilities.invokeAndWait(() -> {
			sim = new Simulator();
			sim.setVisible(true);
		});
	}

	@After
	public void close() throws Exception {
		// Stops the machine, then disposes every window, including any that a test opened.
		SwingUtilities.invokeAndWait(() -> {
			sim.stop();
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	interface Job {
		void run() throws Exception;
	}

	// Runs job on the event thread, as the window's own handlers run
	static void onEdt(Job job) throws Exception {
		// A lambda can only assign into an effectively final holder, so the job's exception is
		// kept in this one-slot array and rethrown on the test thread.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	// Presses, releases and clicks c as a mouse does
	static void click(Component c, int count) {
		// dispatchEvent delivers each event at once on the calling thread, so the listeners have
		// all run when click returns; count is the click count, 2 for a double-click.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, count, false, MouseEvent.BUTTON1));
		}
	}

	static void click(Component c) {
		click(c, 1);
	}

	// Types text into f and leaves it (its focus listeners hear it lose the focus)
	static void edit(JTextField f, String text) {
		f.setText(text);
		// setText fires no focus event, so each focus listener is called by hand with FOCUS_LOST,
		// which commits or refuses the entry in the tests below.
		for (FocusListener l : f.getFocusListeners()) {
			l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
		}
	}

	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	// Puts src in the code box and runs it with the Run button until done holds (10 s at most), then pauses
	void run(String src, BooleanSupplier done) throws Exception {
		onEdt(() -> {
			sim.code.setText(src);
			sim.updateFreq.setSelectedItem("1000");
			click(sim.runButton);
		});
		boolean[] ok = new boolean[1];
		// Polls every 20 ms, evaluating done on the event thread, until it holds or 10 s pass.
		for (long end = System.currentTimeMillis() + 10000; !ok[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
			onEdt(() -> ok[0] = done.getAsBoolean());
		}
		onEdt(() -> {
			// The Run button reads Pause while running and a click toggles it, so it is clicked
			// only if the machine still runs.
			if (sim.running) click(sim.runButton);
		});
		assertTrue("program did not get there", ok[0]);
	}

	int ram(int address) {
		// readLatch gives a port's latch rather than the pin level that read returns.
		return sim.cpu.dataMemory.readLatch(address);
	}

	static boolean holdsText(Container c, String text) {
		for (Component child : c.getComponents()) {
			if ((child instanceof JLabel && text.equals(((JLabel) child).getText())) || (child instanceof Container && holdsText((Container) child, text))) return true;
		}
		return false;
	}

//#########################
//the window
//#########################

	@Test
	public void startOpensTheMainWindow() throws Exception {
		onEdt(() -> Simulator.main(new String[0]));
		Simulator started = null;
		for (Frame f : Frame.getFrames()) {
			// getFrames also lists frames that are no longer shown, so only a showing Simulator
			// other than sim counts.
			if (f instanceof Simulator && f != sim && f.isShowing()) started = (Simulator) f;
		}
		assertTrue(started.code.isShowing() && started.registers[0].isShowing() && started.portPanels[3].isShowing() && started.externalHardware.isShowing());
		assertEquals("0000", started.registers[Simulator.PC].getText());
	}

	@Test
	public void newCopyPasteAndExit() throws Exception {
		onEdt(() -> {
			sim.code.setText("MOV A,#1\nNOP");
			// With nothing selected, Copy takes the whole text; after select(0, 3) it takes only
			// "MOV".
			click(sim.copyButton);
		});
		assertEquals("MOV A,#1\nNOP", clipboard());
		onEdt(() -> {
			sim.code.select(0, 3);
			click(sim.copyButton);
			click(sim.newButton);
		});
		assertEquals("MOV", clipboard());
		onEdt(() -> {
			assertEquals("", sim.code.getText());
			sim.code.setText("A,#2");
			// Paste inserts at the caret, here 0, before the existing text.
			sim.code.setCaretPosition(0);
			click(sim.pasteButton);
			assertEquals("MOVA,#2", sim.code.getText());
			// checkExit turns System.exit into a SecurityException carrying the status, so the
			// test survives Exit and can check for status 0. checkPermission allows everything
			// else, and the finally block removes the manager.
			System.setSecurityManager(new SecurityManager() {
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
				public void checkPermission(java.security.Permission p) {
				}
			});
			try {
				click(sim.quitButton);
				fail("Exit did not end the program");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			} finally {
				System.setSecurityManager(null);
			}
		});
	}

	@Test
	public void zoomSwitchesSizesAndBack() throws Exception {
		// The window starts small, so the first click goes to the large sizes of Sizes and the
		// second back to the small ones.
		Sizes sizes = new Sizes();
		onEdt(() -> {
			click(sim.zoomButton);
			assertFalse(sim.settings.isSmall());
			assertEquals(sizes.mainWindowWidthLarge, sim.getWidth());
			assertEquals(sizes.fontLarge, sim.code.getFont());
			assertEquals(sizes.microEightBitFieldLarge, sim.registers[0].getPreferredSize());
			assertEquals(sizes.scopePanelLarge, sim.dac.getPreferredSize());
			click(sim.zoomButton);
			assertEquals(sizes.mainWindowHeightSmall, sim.getHeight());
			assertEquals(sizes.fontSmall, sim.code.getFont());
			assertEquals(sizes.port3PanelSmall, sim.portPanels[3].getPreferredSize());
		});
	}

	@Test
	public void unlockMovesTheCodeBoxOutAndBack() throws Exception {
		onEdt(() -> {
			click(sim.unlockButton);
			assertTrue(sim.unlockedFrame.isVisible());
			assertSame(sim.unlockedFrame, SwingUtilities.getWindowAncestor(sim.code));
			// The checks run in a second onEdt call, so anything the close queued on the event
			// thread has run first.
			sim.unlockedFrame.dispatchEvent(new WindowEvent(sim.unlockedFrame, WindowEvent.WINDOW_CLOSING));
		});
		onEdt(() -> {
			assertSame(sim, SwingUtilities.getWindowAncestor(sim.code));
			assertTrue(sim.unlockButton.isEnabled());
		});
	}

	@Test
	public void portPanelClickShowsItsPins() throws Exception {
		onEdt(() -> {
			click(sim.portPanels[3]);
			assertTrue(sim.port3Frame.isVisible());
			assertTrue(holdsText(sim.port3Frame.getContentPane(), "INT1: display select A0"));
			assertTrue(holdsText(sim.port3Frame.getContentPane(), "P3.7"));
			// Once hidden, the frame is shown again by another click on the panel.
			sim.port3Frame.setVisible(false);
			click(sim.portPanels[3]);
			assertTrue(sim.port3Frame.isVisible());
		});
	}

//#########################
//run, step, reset, breakpoints and the fields
//#########################

	@Test
	public void runRefreshesTheFieldsAndPauseStops() throws Exception {
		onEdt(() -> {
			sim.code.setText("NOP\nMOOV A,#1");
			// Run assembles first; on an error nothing starts and message shows the assembler's
			// line and text.
			click(sim.runButton);
			assertFalse(sim.running);
			assertEquals("Error on line 2: unknown mnemonic MOOV", sim.message.getText());
		});
		// Waits until the button reads Pause and the A field, registers[8], has left 00.
		run("LOOP: INC A\nSJMP LOOP", () -> sim.runButton.getText().equals("Pause") && !sim.registers[8].getText().equals("00"));
		onEdt(() -> {
			assertEquals("Run", sim.runButton.getText());
			assertFalse(sim.runTimer.isRunning());
		});
	}

	@Test
	public void stepThenResetUnlocks() throws Exception {
		onEdt(() -> {
			sim.code.setText("MOV A,#5\nMOV R1,A");
			// One Step assembles and runs one instruction. MOV A,#5 takes two bytes, so PC becomes
			// 0002, and the code box locks.
			click(sim.stepButton);
			assertEquals("05", sim.registers[8].getText());
			assertEquals("0002", sim.registers[Simulator.PC].getText());
			assertFalse(sim.code.isEditable());
			assertEquals(9, sim.code.getHighlighter().getHighlights()[0].getStartOffset());
			click(sim.resetButton);
			assertEquals("0000", sim.registers[Simulator.PC].getText());
			assertEquals("00", sim.registers[8].getText());
			assertTrue(sim.code.isEditable());
		});
	}

	@Test
	public void runStopsBeforeABreakpoint() throws Exception {
		String src = "INC A\nINC A\nINC A\nSJMP $";
		onEdt(() -> {
			sim.code.setText(src);
			// Finds the screen spot of the third line (index 2) and double-clicks there to set a
			// breakpoint.
			Rectangle r = sim.code.modelToView2D(sim.code.getLineStartOffset(2)).getBounds();
			sim.code.dispatchEvent(new MouseEvent(sim.code, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		// Run stops on its own at PC 2: the two one-byte INC A instructions ran (A = 2), and the
		// one with the breakpoint did not.
		run(src, () -> !sim.running);
		onEdt(() -> {
			assertEquals(2, sim.cpu.pc);
			assertEquals(2, ram(0xE0));
			click(sim.removeBreakpoints);
			assertTrue(sim.code.breakpoints.isEmpty());
		});
		run(src, () -> sim.cpu.pc == 3);
	}

	@Test
	public void registerFieldsWriteTheMachine() throws Exception {
		onEdt(() -> {
			// registers[0] writes address 0. After 08 is entered in registers[10], the same field
			// writes address 8, so it follows the register bank.
			edit(sim.registers[0], "3C");
			assertEquals(0x3C, ram(0));
			edit(sim.registers[10], "08");
			edit(sim.registers[0], "11");
			assertEquals(0x11, ram(8));
			// Text that is not hex is refused and the old value stays; "100" does not fit a byte
			// and leaves 00.
			edit(sim.registers[0], "XY");
			assertEquals("11", sim.registers[0].getText());
			edit(sim.registers[8], "100");
			assertEquals("00", sim.registers[8].getText());
			edit(sim.registers[26], "0F");
			assertEquals(0x0F, sim.cpu.dataMemory.port1.latch);
			edit(sim.registers[Simulator.PC], "0100");
			assertEquals(0x100, sim.cpu.pc);
		});
	}

	@Test
	public void bitFieldAndMemoryWindow() throws Exception {
		onEdt(() -> {
			// bitAddressField picks byte 22h, and bits[3] sets bit 3 of it, giving 08h.
			edit(sim.bitAddressField, "22");
			edit(sim.bits[3], "1");
			assertEquals(0x08, ram(0x22));
			// 30 is refused and 22 stays; 90 is taken, and bits[0] clears bit 0 of port 1's latch,
			// so FF becomes FE.
			edit(sim.bitAddressField, "30");
			assertEquals("22", sim.bitAddressField.getText());
			edit(sim.bitAddressField, "90");
			edit(sim.bits[0], "0");
			assertEquals(0xFE, sim.cpu.dataMemory.port1.latch);
			// Each click toggles the memory type. In code memory the byte field writes cpu.code,
			// and the view lists from 0000.
			click(sim.memoryType);
			assertEquals("Code memory", sim.memoryType.getText());
			edit(sim.memoryAddressField, "0003");
			edit(sim.memoryByteField, "A5");
			assertEquals(0xA5, sim.cpu.code[3]);
			assertTrue(sim.memoryView.getText().startsWith("0000: 00 00 00 A5"));
			click(sim.memoryType);
			edit(sim.memoryAddressField, "22");
			assertEquals("08", sim.memoryByteField.getText());
		});
	}

	@Test
	public void systemClockReachesTheDac() throws Exception {
		onEdt(() -> {
			// The clock reaches the DAC's time scale shown in its tooltip; a non-number is refused
			// and 6.0 stays.
			edit(sim.sysClockField, "6.0");
			assertEquals(6.0, sim.systemClock, 0);
			assertTrue(sim.dac.getToolTipText().endsWith("32.0 us per division"));
			edit(sim.sysClockField, "fast");
			assertEquals("6.0", sim.sysClockField.getText());
		});
	}

//#########################
//the board
//#########################

	@Test
	public void keypadJoinsRowAndColumn() throws Exception {
		// Writes F7h to P0 and keeps copying P0 into R0. With key 1 latched closed, R0 reads D7h,
		// which is F7h with bit 5 pulled low as well.
		String scan = "MOV P0,#0F7h\nL: MOV R0,P0\nSJMP L";
		onEdt(() -> click(sim.keys[1]));
		run(scan, () -> ram(0) == 0xD7);
		onEdt(() -> {
			// Keypad type 0 latches, so a second click opens the key; with type 1 a key is closed
			// only between press and release.
			click(sim.keys[1]);
			assertFalse(sim.keyClosed[1]);
			sim.keypadType.setSelectedIndex(1);
			sim.keys[4].dispatchEvent(new MouseEvent(sim.keys[4], MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			assertTrue(sim.keyClosed[4]);
			sim.keys[4].dispatchEvent(new MouseEvent(sim.keys[4], MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			assertFalse(sim.keyClosed[4]);
		});
	}

	@Test
	public void andGatePullsInt0() throws Exception {
		onEdt(() -> click(sim.keys[7]));
		// With key 7 closed and P0 at F0h, INT0 is taken; the routine at 3 sets R7 to 1.
		run("ORG 0\nLJMP MAIN\nORG 3\nMOV R7,#1\nRETI\nMAIN: MOV P0,#0F0h\nSETB EX0\nSETB EA\nSJMP $", () -> ram(7) == 1);
		onEdt(() -> {
			// After the gate button, a fresh board() pass leaves P3.2 high though key 7 stays
			// closed.
			click(sim.andGateButton);
			sim.board();
			assertTrue(sim.cpu.dataMemory.port3.isPinHigh(2));
		});
	}

	@Test
	public void switchesLedsAndSevenSegments() throws Exception {
		onEdt(() -> click(sim.switches[3]));
		// With switch 3 closed, P2 reads F7h. The program before SJMP $ is 2 + 3 + 2 + 2 + 2 = 11
		// bytes, so PC 11 means it is done. P1 = C0h has bits 0-5 low: LEDs 0-5 and segments 0-5
		// of display 1 turn red, while display 0 stays white.
		run("MOV R0,P2\nMOV P1,#0C0h\nCLR P0.7\nSETB P3.3\nCLR P3.4\nSJMP $", () -> sim.cpu.pc == 11);
		onEdt(() -> {
			assertEquals(0xF7, ram(0));
			for (int i = 0; i < 8; i++) {
				assertEquals(i < 6 ? Color.RED : Color.WHITE, sim.leds[i].getBackground());
				assertEquals(i < 6 ? Color.RED : Color.WHITE, segment(1, i));
				assertEquals(Color.WHITE, segment(0, i));
			}
			// With switch 3 open and FF written through registers[25], a board() pass reads P2.3
			// high, and segment 0 of display 1 is white.
			click(sim.switches[3]);
			edit(sim.registers[25], "FF");
			sim.board();
			assertTrue(sim.cpu.dataMemory.port2.isPinHigh(3));
			assertEquals(Color.WHITE, segment(1, 0));
		});
	}

	/**
	 * The multiplexed panel holds display d at child 3 - d, and child i of a display is segment i.
	 */
	Color segment(int display, int i) {
		return ((Container) sim.multiplexed.getComponent(3 - display)).getComponent(i).getBackground();
	}

	@Test
	public void lcdShowsTextInFourBitMode() throws Exception {
		onEdt(() -> click(sim.ledLcdButton));
		// The program copies the zero-ended table T to P1 one byte at a time. In each pair the
		// first byte has bit 2 (E) set and the second has it clear, so each pair gives one falling
		// edge. The first 24h,20h is taken whole as a function set with DL = 0, which selects
		// 4-bit mode. After that, pairs combine two at a time, high nibble first, and those with
		// bit 3 (RS) set write characters.
		run("MOV DPTR,#T\nL: CLR A\nMOVC A,@A+DPTR\nJZ $\nMOV P1,A\nINC DPTR\nSJMP L\n"
				+ "T: DB 24h,20h, 24h,20h,84h,80h, 04h,01h,0C4h,0C0h, 4Ch,48h,8Ch,88h, 4Ch,48h,9Ch,98h, 0", () -> sim.lcdView.getText().startsWith("HI"));
		onEdt(() -> {
			click(sim.ledLcdButton);
			assertTrue(sim.ledPanel.isVisible());
			assertFalse(sim.lcdView.isVisible());
		});
	}

	@Test
	public void adcConvertsTheSlider() throws Exception {
		// Pulses P3.6 low and high, waits while P3.2 is high, then reads P2 into R0 with P3.7 low.
		String read = "CLR P3.6\nSETB P3.6\nJB P3.2,$\nCLR P3.7\nMOV R0,P2\nSETB P3.7\nSJMP $";
		onEdt(() -> {
			// 2.50 moves the slider to 128; 7 is refused and the field shows 2.51. The read then
			// gives 80h, and after the ADC is disabled and reset it gives FFh.
			edit(sim.adcVoltageField, "2.50");
			assertEquals(128, sim.adcSlider.getValue());
			edit(sim.adcVoltageField, "7");
			assertEquals("2.51", sim.adcVoltageField.getText());
		});
		run(read, () -> ram(0) == 0x80);
		onEdt(() -> {
			click(sim.adcDisableButton);
			click(sim.resetButton);
		});
		run(read, () -> ram(0) == 0xFF);
	}

	@Test
	public void dacDrawsARamp() throws Exception {
		// Paints the DAC into an image and counts the rows that hold a green pixel, 10 px in from
		// each side; more than 50 rows means the trace spans many heights as P1 counts up.
		run("CLR P3.6\nL: INC P1\nSJMP L", () -> {
			BufferedImage image = new BufferedImage(sim.dac.getWidth(), sim.dac.getHeight(), BufferedImage.TYPE_INT_RGB);
			sim.dac.paint(image.getGraphics());
			int rows = 0;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 10; x < image.getWidth() - 10; x++) {
					if (image.getRGB(x, y) == Color.GREEN.getRGB()) {
						rows++;
						break;
					}
				}
			}
			return rows > 50;
		});
	}

	@Test
	public void motorTurnsAndTimerCountsRevolutions() throws Exception {
		// TMOD 50h puts timer 1 in mode 1 counting T1; the wait ends once TL1 (8Bh) reaches 2.
		run("MOV TMOD,#50h\nSETB TR1\nSETB P3.0\nCLR P3.1\nSJMP $", () -> ram(0x8B) >= 2);
		onEdt(() -> {
			double[] turn = new double[5];
			// Starting from angle 180, each pass writes P3 through registers[28], runs one
			// execute() and records the turn. FD and FE give 0.2 in opposite directions, FF gives
			// none, FD gives 0.4 with motorCurrent at 100, and nothing once the motor is disabled.
			sim.motorAngle = 180;
			String[] p3 = {"FD", "FE", "FF", "FD", "FD"};
			for (int i = 0; i < 5; i++) {
				if (i == 3) sim.motorCurrent.setValue(100);
				if (i == 4) click(sim.motorDisableButton);
				edit(sim.registers[28], p3[i]);
				double before = sim.motorAngle;
				sim.execute();
				turn[i] = sim.motorAngle - before;
			}
			assertArrayEquals(new double[] {0.2, -0.2, 0, 0.4, 0}, turn, 1e-9);
		});
	}

	@Test
	public void externalUartReceivesAndSends() throws Exception {
		// Timer 1 in mode 2 reloading F3h, SMOD set in PCON, and SCON 50h for mode 1 with receive
		// on; the window's UART runs at 4800 baud.
		String setUp = "MOV TMOD,#20h\nMOV TH1,#0F3h\nMOV TL1,#0F3h\nORL PCON,#80h\nSETB TR1\nMOV SCON,#50h\n";
		onEdt(() -> sim.baudRate.setSelectedItem("4800 baud"));
		run(setUp + "MOV SBUF,#'O'\nJNB TI,$\nCLR TI\nMOV SBUF,#'K'\nJNB TI,$\nSJMP $", () -> sim.rxArea.getText().equals("OK"));
		onEdt(() -> {
			click(sim.rxResetButton);
			assertEquals("", sim.rxArea.getText());
			// Each click moves the parity label on: odd, even, then none.
			for (String parity : new String[] {"Odd Parity", "Even Parity", "No Parity"}) {
				click(sim.parityButton);
				assertEquals(parity, sim.parityButton.getText());
			}
			click(sim.resetButton);
			// An empty text and an empty byte list send nothing, and the line stays idle
			sim.txArea.setText("");
			click(sim.txSendButton);
			sim.txArea.setText("{}");
			click(sim.txSendButton);
			// After 1000 clock pulses with nothing queued, the line stays high.
			for (int i = 0; i < 1000; i++) sim.uart.pulseClock();
			assertTrue(sim.uart.isTxLineHigh());
			sim.txArea.setText("A");
			click(sim.txSendButton);
		});
		// The A typed after reset is received: R0 holds it, and RI (SCON bit 0) is set.
		run(setUp + "JNB RI,$\nMOV R0,SBUF\nSJMP $", () -> ram(0) == 'A' && (ram(0x98) & 1) == 1);
	}

	@Test
	public void uartPanelFloatsAndDocks() throws Exception {
		onEdt(() -> {
			// Closing the floating frame docks the area again before dispatchEvent returns, so one
			// onEdt call checks both.
			sim.uartUnlockButton.doClick();
			assertSame(sim.floatingFrame, SwingUtilities.getWindowAncestor(sim.rxArea));
			sim.floatingFrame.dispatchEvent(new WindowEvent(sim.floatingFrame, WindowEvent.WINDOW_CLOSING));
			assertSame(sim, SwingUtilities.getWindowAncestor(sim.rxArea));
		});
	}
}
