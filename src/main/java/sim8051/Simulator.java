/*
 * The main window of sim8051, and the program's start. The top left shows the 8051's registers,
 * a bit field, a memory window and the clock; the top right the source code box with its control
 * buttons and the levels of the port pins; the bottom the training board: ADC, 7-segment displays,
 * external UART, keypad, LED bank or LCD, switches, motor and DAC scope. Run and Step assemble the
 * source, then run the 8051 one machine cycle at a time, updating the board on each cycle (see
 * board()). Every listener class of the package is created here once and attached to its
 * component; each calls the handler of the same name below.
 */
package sim8051;

import static sim8051.DataMemory.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sim8051.peripherals.ADC;
import sim8051.peripherals.DAC;
import sim8051.peripherals.Lcd;
import sim8051.peripherals.SevenSegDisplay;
import sim8051.peripherals.external_uart.ExternalUart;
import sim8051.peripherals.external_uart.FloatingFrame;
import sim8051.settings.Settings;

/**
 * Implements ActionListener for the run timer, the two combo boxes and the UART unlock button, and
 * ChangeListener for the ADC slider. The run timer is a Swing Timer, so the 8051 runs on the same
 * event thread as every click and focus handler, and they all share the fields below without
 * locking.
 */
public class Simulator extends JFrame implements ActionListener, ChangeListener {

//###################################
//FIELDS
//###################################

	Settings settings = new Settings();
	Sizes sizes = new Sizes();
	/**
	 * Holds the program counter, data memory with its four ports, and the code array that the
	 * assembler fills; step() runs one instruction and returns its machine cycles, and tick() is
	 * called once for each of them.
	 */
	Cpu cpu = new Cpu();
	/**
	 * Writes the machine code straight into cpu.code; after a failure it leaves a 1-based
	 * errorLine and an error text, and after success lineAddress gives each source line's address.
	 */
	Assembler assembler = new Assembler();
	PortPinsDescFrame port0Frame, port1Frame, port2Frame, port3Frame;
	/**
	 * Created on the first unlock and reused after that.
	 */
	UnlockedAssemblyCodeFrame unlockedFrame;
	/**
	 * Built in buildExternalHardwarePanel together with the UART panel it is given.
	 */
	FloatingFrame floatingFrame;

	//register fields: R0-R7 of the current bank, then the SFRs at the direct addresses below, then PC
	static final String[] REGISTER_NAMES = {"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "ACC", "B", "PSW", "SP", "DPH", "DPL", "PCON", "IE",
			"IP", "TCON", "TMOD", "TH0", "TL0", "TH1", "TL1", "SCON", "SBUF", "P0", "P1", "P2", "P3", "PC"};
	/**
	 * Runs parallel to REGISTER_NAMES. The first eight entries are only offsets that
	 * registerAddress adds to the bank base. The final -1 belongs to PC, which refresh and
	 * editRegister treat on their own.
	 */
	static final int[] REGISTER_ADDRESSES = {0, 1, 2, 3, 4, 5, 6, 7, ACC, B, PSW, SP, DPH, DPL, PCON, IE,
			IP, TCON, TMOD, TH0, TL0, TH1, TL1, SCON, SBUF, P0, P1, P2, P3, -1};
	/**
	 * Must stay the last index of both arrays, 29 of 30 entries, or the PC field would be read as
	 * a data memory register.
	 */
	static final int PC = 29;					// Index of the PC field
	/**
	 * With the current slider at 50 and only P3.0 high, the disk turns 50 * 0.002 = 0.1 degree per
	 * machine cycle, so one full turn takes 3600 cycles.
	 */
	static final double MOTOR_STEP = 0.002;		// Degrees turned per machine cycle for each unit of motor current
	JTextField[] registers = new JTextField[REGISTER_NAMES.length];
	JTextField bitAddressField, memoryAddressField, memoryByteField, sysClockField, adcVoltageField;
	JTextField[] bits = new JTextField[8];
	/**
	 * Only 20h-2Fh or an SFR address that is a multiple of 8 from 80h up, because
	 * bitfieldByteAddressFocusLost rejects anything else and editBit's address formula depends on
	 * it.
	 */
	int bitAddress = 0x20;						// Byte shown in the bit field
	/**
	 * Masked to 0xFF or 0xFFFF whenever the memory type changes, so it always fits the memory that
	 * is shown.
	 */
	int memoryAddress = 0;						// Address shown in the memory window
	boolean codeMemoryShown = false;			// Memory window shows code memory, else data memory
	/**
	 * One machine cycle is 12 clocks, so it lasts 12 / systemClock microseconds: 1.0 at 12 MHz.
	 */
	double systemClock = 12.0;					// MHz
	JTextArea memoryView, message, lcdView, rxArea, txArea;
	JComboBox updateFreq, keypadType, baudRate;
	JButton memoryType, removeBreakpoints, runButton, stepButton, resetButton, newButton, copyButton, pasteButton, quitButton, zoomButton, unlockButton,
			andGateButton, ledLcdButton, adcDisableButton, motorDisableButton, txSendButton, rxResetButton, parityButton, uartUnlockButton;
	JButton[] keys = new JButton[12], switches = new JButton[8];
	JPanel[] portPanels = new JPanel[4], leds = new JPanel[8];
	JLabel[] pinLevels = new JLabel[32];
	JPanel ledPanel, motorDisk, externalHardware, multiplexed;
	JScrollPane codeScroll;
	AssemblyCodeBox code = new AssemblyCodeBox();
	/**
	 * The ADC slider's 0-255 maps onto 0-5 V in stateChanged. The motor current runs from 0 to 100
	 * and starts at 50, half speed.
	 */
	JSlider adcSlider = new JSlider(JSlider.VERTICAL, 0, 255, 0), motorCurrent = new JSlider(JSlider.VERTICAL, 0, 100, 50);
	SevenSegDisplay[] displays = new SevenSegDisplay[4];

	//the board
	ADC adc = new ADC(adcSlider);
	/**
	 * Takes the machine cycle length 12 / systemClock, which is 1.0 for the default 12 MHz;
	 * readSysClockField passes a new length when the clock changes.
	 */
	DAC dac = new DAC(Color.BLACK, Color.GREEN, true, 12 / systemClock);
	Lcd lcd = new Lcd();
	/**
	 * Created only in buildExternalHardwarePanel, after the Rx and Tx areas exist, so the
	 * constructor can set its baud rate only after that panel is built.
	 */
	ExternalUart uart;
	/**
	 * Indexed in the order of "123456789*0#": key k sits in keypad row k / 3 and column k % 3.
	 */
	boolean[] keyClosed = new boolean[12];
	/**
	 * Starts at all ones, all switches open, matching the "1" text each switch button starts with.
	 */
	int switchLevels = 0xFF;					// Bit n is 0 while switch n is closed
	boolean andGateEnabled = true, lcdShown = false, motorEnabled = true, adcEnabled = true;
	/**
	 * The starting angle of 180 makes the disk's pointer aim left, far from the sensor window.
	 */
	double motorAngle = 180;					// Degrees; the sensor on P3.5 is low between 0 and 5
	/**
	 * Lets board() touch the displays only when the enable line, the selected display or the P1
	 * pattern changes, not on every machine cycle.
	 */
	int lastSegments = -1;						// Display number << 8 | pattern last shown, -1 when blank

	//running
	Timer runTimer = new Timer(1, this);
	/**
	 * locked means the code box holds the assembled program and is read-only. leavingBreakpoint
	 * lets the first instruction after Run execute even when its line carries a breakpoint.
	 */
	boolean running = false, locked = false, leavingBreakpoint = false;
	/**
	 * Comparing the code box text with this lets Run and Step skip assembly when nothing changed;
	 * null forces a new assembly.
	 */
	String assembledSource = null;				// Source of the program in code memory
	/**
	 * 65536 entries, one for each code address, rebuilt on every successful assembly.
	 */
	int[] lineOfAddress = new int[0x10000];		// Source line of each instruction address, -1 if none

	//descriptions of the port pins, in the order of the port panels
	Vector pinDescriptions = new Vector();
	/**
	 * Built during field initialisation, before the constructor body runs, so pinDescriptions is
	 * complete by the time buildAssemblyPanel reads it.
	 */
	JLabel p0_0Descr = descr("keypad row 3 (* 0 #)"), p0_1Descr = descr("keypad row 2 (7 8 9)"), p0_2Descr = descr("keypad row 1 (4 5 6)"),
			p0_3Descr = descr("keypad row 0 (1 2 3)"), p0_4Descr = descr("keypad column 2 (3 6 9 #)"), p0_5Descr = descr("keypad column 1 (2 5 8 0)"),
			p0_6Descr = descr("keypad column 0 (1 4 7 *)"), p0_7Descr = descr("7-segment displays enable"),
			p1_0Descr = descr("LED0, seg a, DAC D0"), p1_1Descr = descr("LED1, seg b, DAC D1"), p1_2Descr = descr("LED2, seg c, D2, LCD E"),
			p1_3Descr = descr("LED3, seg d, D3, LCD RS"), p1_4Descr = descr("LED4, seg e, D4, LCD D4"), p1_5Descr = descr("LED5, seg f, D5, LCD D5"),
			p1_6Descr = descr("LED6, seg g, D6, LCD D6"), p1_7Descr = descr("LED7, seg dp, D7, LCD D7"),
			p2_0Descr = descr("SW0, ADC D0"), p2_1Descr = descr("SW1, ADC D1"), p2_2Descr = descr("SW2, ADC D2"), p2_3Descr = descr("SW3, ADC D3"),
			p2_4Descr = descr("SW4, ADC D4"), p2_5Descr = descr("SW5, ADC D5"), p2_6Descr = descr("SW6, ADC D6"), p2_7Descr = descr("SW7, ADC D7"),
			p3_0Descr = descr("RXD: UART Tx, motor A"), p3_1Descr = descr("TXD: UART Rx, motor B"), p3_2Descr = descr("INT0: AND gate, ADC INTR"),
			p3_3Descr = descr("INT1: display select A0"), p3_4Descr = descr("T0: display select A1"), p3_5Descr = descr("T1: motor sensor"),
			p3_6Descr = descr("WR: ADC WR, DAC WR"), p3_7Descr = descr("RD: ADC RD");

	//components with a size or font for each size mode: {component, small, large}
	private Vector scaled = new Vector();


	/**
	 * The panels must be built first, because the UART, the keypad buttons and the displays they
	 * create are all used by the later calls. reset() then drives the board once and fills every
	 * field.
	 */
	public Simulator() {
		setTitle("sim8051 - 8051 microcontroller and training board simulator");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		p0_7Descr.setToolTipText("The 7-segment displays are enabled while P0.7 is low");
		p3_3Descr.setToolTipText("Display select: P3.4 (A1) and P3.3 (A0) select display 2*A1 + A0");
		JPanel top = new JPanel(new GridBagLayout());
		grid(top, buildMicroPanel(), 0, 0, 1, 1);
		grid(top, buildAssemblyPanel(), 1, 0, 1, 1);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(buildExternalHardwarePanel(), BorderLayout.CENTER);
		// Adding items to the combo box fires no action, so the default "19200 baud" has to be
		// given to the UART here.
		uart.setBaudRate((String) baudRate.getSelectedItem());
		keypadGuiUpdate();
		// Requires the UART, the displays and every field to exist, because reset runs board() and
		// refresh().
		reset();
		setSize(sizes.mainWindowWidthSmall, sizes.mainWindowHeightSmall);
	} //end constructor Simulator()


	/**
	 * The constructor has already reset the 8051 and drawn its state, so showing the window is all
	 * that is left.
	 */
	public static void main(String[] args) {
		new Simulator().setVisible(true);
	} //end method main


//###################################
//BUILDING THE WINDOW
//###################################

	// A pin description label in the port pin font, kept in order for the port panels
	private JLabel descr(String text) {
		JLabel l = new JLabel(text);
		// Only collects the label; the pin font and size are given to it later, when
		// buildAssemblyPanel places it.
		pinDescriptions.addElement(l);
		return l;
	}

	// Registers c for zooming with a Dimension or a Font for each size mode, and applies the current one
	private JComponent scale(JComponent c, Object small, Object large) {
		// Keeps the component and both of its settings so that zoomWindowButtonPressed can apply
		// them again. A component scaled twice, once for its font and once for its size, gets two
		// entries, and both are applied.
		scaled.addElement(new Object[] {c, small, large});
		apply(c, settings.isSmall() ? small : large);
		return c;
	}

	private void apply(JComponent c, Object o) {
		// Anything that is not a Font is cast to Dimension. Minimum, maximum and preferred size
		// are all set to it, so the layouts can neither stretch nor shrink the component.
		if (o instanceof Font) {
			c.setFont((Font) o);
		} else {
			c.setMinimumSize((Dimension) o);
			c.setMaximumSize((Dimension) o);
			c.setPreferredSize((Dimension) o);
		}
	}

	private JComponent font(JComponent c) {
		return scale(c, sizes.fontSmall, sizes.fontLarge);
	}

	private JLabel label(String text) {
		return (JLabel) font(new JLabel(text));
	}

	// A hex field of the given sizes that calls its handler through l when it loses focus
	private JTextField field(Dimension small, Dimension large, FocusAdapter l) {
		JTextField f = new JTextField();
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setMargin(new Insets(0, 0, 0, 0));
		f.addFocusListener(l);
		// Registered twice, for the normal font and for the field's size.
		return (JTextField) scale(font(f), small, large);
	}

	// A button of the given sizes that calls its handler through l when clicked
	private JButton button(String text, Dimension small, Dimension large, MouseAdapter l) {
		JButton b = new JButton(text);
		b.setMargin(new Insets(0, 0, 0, 0));
		// Not focusable, so a click leaves keyboard focus where it was.
		b.setFocusable(false);
		// null for the UART unlock button, which uses an ActionListener instead.
		if (l != null) b.addMouseListener(l);
		return (JButton) scale(scale(b, sizes.fontBoldSmall, sizes.fontBoldLarge), small, large);
	}

	// A control panel button, as wide as its longest text
	private JButton controlButton(String text, int letters, double smallWidth, double largeWidth, MouseAdapter l) {
		// The width is letters times the per-letter width. "Run" is given 5 letters so the button
		// also fits "Pause", which runMouseClicked puts on it.
		return button(text, new Dimension((int) (letters * smallWidth), sizes.controlButtonHeightSmall),
				new Dimension((int) (letters * largeWidth), sizes.controlButtonHeightLarge), l);
	}

	private JComboBox combo(String[] items, Dimension small, Dimension large) {
		JComboBox c = new JComboBox(items);
		// Every combo box reports to actionPerformed, which tells them apart by their source.
		c.addActionListener(this);
		return (JComboBox) scale(scale(c, sizes.comboBoxFontSmall, sizes.comboBoxFontLarge), small, large);
	}

	private JPanel flow() {
		return new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
	}

	// Adds c to the grid bag panel p at column x, row y, w columns wide and h rows high
	private GridBagConstraints grid(JPanel p, Component c, int x, int y, int w, int h) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = x;
		g.gridy = y;
		g.gridwidth = w;
		g.gridheight = h;
		// Every cell gets a 1-pixel margin unless pad replaces it.
		g.insets = new Insets(1, 1, 1, 1);
		p.add(c, g);
		return g;
	}

	// Places c, already in p's grid bag, again with g and other padding
	private void pad(JPanel p, Component c, GridBagConstraints g, Insets insets) {
		// GridBagLayout keeps a copy of the constraints taken when the component was added, so
		// changes made to g afterwards, such as an anchor or insets, only take effect after
		// setConstraints is called again.
		g.insets = insets;
		((GridBagLayout) p.getLayout()).setConstraints(c, g);
	}

	//the microcontroller panel: registers, bit field, memory window, clock
	private JPanel buildMicroPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		scale(p, sizes.microSmall, sizes.microLarge);
		grid(p, scale(new JLabel("8051"), sizes.microLabelSmall, sizes.microLabelLarge), 0, 0, 8, 1);
		// Listener i belongs to register field i, in the order of REGISTER_NAMES; each one ends in
		// editRegister for its field.
		FocusAdapter[] l = {new Register0FocusLostAdapter(this), new Register1FocusLostAdapter(this), new Register2FocusLostAdapter(this),
				new Register3FocusLostAdapter(this), new Register4FocusLostAdapter(this), new Simulator$41(this), new Simulator$39(this), new Simulator$37(this),
				new AccFocusLostAdapter(this), new Simulator$119(this), new PswFocusLostAdapter(this), new SpFocusLostAdapter(this), new Simulator$115(this),
				new Simulator$117(this), new Simulator$121(this), new IeFocusLostAdapter(this), new IpFocusLostAdapter(this), new TconFocusLostAdapter(this),
				new TmodFocusLostAdapter(this), new Th0FocusLostAdapter(this), new Tl0FocusLostAdapter(this), new Th1FocusLostAdapter(this),
				new Tl1FocusLostAdapter(this), new SconFocusLostAdapter(this), new SbufFocusLostAdapter(this), new Port0FocusLostAdapter(this),
				new Port1FocusLostAdapter(this), new Port2FocusLostAdapter(this), new Port3FocusLostAdapter(this), new PcFocusLostAdapter(this)};
		for (int i = 0; i < registers.length; i++) {
			// Only the PC field is 16 bits wide, to match its 4 hex digits.
			registers[i] = i == PC ? field(sizes.microSixteenBitFieldSmall, sizes.microSixteenBitFieldLarge, l[i])
					: field(sizes.microEightBitFieldSmall, sizes.microEightBitFieldLarge, l[i]);
			// Eight registers per pair of columns, label then field, in rows 1-8. ACC, i = 8,
			// lands in column 2, row 1; PC, i = 29, in column 6, row 6.
			grid(p, label(REGISTER_NAMES[i]), 2 * (i / 8), 1 + i % 8, 1, 1);
			grid(p, registers[i], 2 * (i / 8) + 1, 1 + i % 8, 1, 1);
		}

		JPanel row = flow();
		row.add(label("Bits of"));
		row.add(bitAddressField = field(sizes.microEightBitFieldSmall, sizes.microEightBitFieldLarge, new Simulator$112(this)));
		// b[i] is the focus listener for bit i.
		FocusAdapter[] b = {new Bit0FocusLostAdapter(this), new Bit1FocusLostAdapter(this), new Simulator$100(this), new Simulator$102(this),
				new Simulator$104(this), new Simulator$106(this), new Simulator$108(this), new Simulator$110(this)};
		// Added from bit 7 down, so the row reads like the byte's binary value, most significant
		// bit on the left.
		for (int i = 7; i >= 0; i--) {
			row.add(bits[i] = field(sizes.microBitFieldSmall, sizes.microBitFieldLarge, b[i]));
		}
		// Row 9 lies below the eight register rows 1-8, spanning all 8 columns.
		grid(p, row, 0, 9, 8, 1);

		row = flow();
		row.add(memoryType = button("Data memory", sizes.memoryTypeButtonSmall, sizes.memoryTypeButtonLarge, new MemoryTypeButtonMouseAdapter(this)));
		row.add(label("Address"));
		row.add(memoryAddressField = field(sizes.microSixteenBitFieldSmall, sizes.microSixteenBitFieldLarge, new MemoryWindowAddressFocusLostAdapter(this)));
		row.add(label("Value"));
		row.add(memoryByteField = field(sizes.microEightBitFieldSmall, sizes.microEightBitFieldLarge, new MemoryWindowByteFocusLostAdapter(this)));
		grid(p, row, 0, 10, 8, 1);
		// Six rows of text, to hold the 96 bytes, 6 rows of 16, that refresh writes into it.
		memoryView = new JTextArea(6, 54);
		memoryView.setEditable(false);
		grid(p, font(memoryView), 0, 11, 8, 1);

		row = flow();
		row.add(label("Clock (MHz)"));
		row.add(sysClockField = field(sizes.microSixteenBitFieldSmall, sizes.microSixteenBitFieldLarge, new SysClockFocusLostAdapter(this)));
		sysClockField.setText(String.valueOf(systemClock));
		row.add(label("Update Freq."));
		row.add(updateFreq = combo(new String[] {"1", "10", "100", "1000", "10000"}, sizes.updateFreqComboBoxSmall, sizes.updateFreqComboBoxLarge));
		// Index 2 is "100": by default 100 instructions per timer tick.
		updateFreq.setSelectedIndex(2);
		grid(p, row, 0, 12, 8, 1);
		grid(p, removeBreakpoints = button("Remove All Breakpoints", sizes.removeAllBreakpointsButtonSmall, sizes.removeAllBreakpointsButtonLarge,
				new Simulator$113(this)), 0, 13, 8, 1);
		return p;
	} //end method buildMicroPanel

	//the code box with its control panel and message box, and the port pin connections
	private JPanel buildAssemblyPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		scale(p, sizes.assemblySmall, sizes.assemblyLarge);
		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		scale(left, new Dimension(sizes.assemblyCodeBoxPanelSmall.width, sizes.assemblySmall.height),
				new Dimension(sizes.assemblyCodeBoxPanelLarge.width, sizes.assemblyLarge.height));
		JPanel control = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		scale(control, sizes.controlPanelSmall, sizes.controlPanelLarge);
		// Per-letter width of the control buttons in each size mode.
		double s = sizes.controlButtonPerLetterWidthSmall, l = sizes.controlButtonPerLetterWidthLarge;
		control.add(resetButton = controlButton("RST", 3, s, l, new Simulator$133(this)));
		control.add(stepButton = controlButton("Step", 4, s, l, new Simulator$134(this)));
		control.add(runButton = controlButton("Run", 5, s, l, new Simulator$128(this)));
		control.add(newButton = controlButton("New", 3, s, l, new Simulator$132(this)));
		control.add(copyButton = controlButton("Copy", 4, s, l, new Simulator$130(this)));
		control.add(pasteButton = controlButton("Paste", 5, s, l, new Simulator$131(this)));
		// Exit uses its own per-letter width instead of the shared one.
		control.add(quitButton = controlButton("Exit", 4, sizes.quitButtonWidthSmall, sizes.quitButtonWidthLarge, new Simulator$129(this)));
		left.add(control);
		// Kept so that unlockedAssemblyCodeBoxClosed can put the code box back into this scroll
		// pane.
		codeScroll = new JScrollPane(font(code));
		left.add(scale(codeScroll, sizes.assemblyCodeBoxPanelSmall, sizes.assemblyCodeBoxPanelLarge));
		message = new JTextArea();
		message.setEditable(false);
		message.setLineWrap(true);
		left.add(scale(new JScrollPane(font(message)), sizes.messageBoxPanelSmall, sizes.messageBoxPanelLarge));
		JPanel zoomAndUnlock = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		zoomAndUnlock.add(zoomButton = button("+", sizes.zoomAndUnlockButtonsSmall, sizes.zoomAndUnlockButtonsLarge, new Simulator$123(this)));
		zoomButton.setToolTipText("Zoom: switch between the small and large window");
		zoomAndUnlock.add(unlockButton = button("U", sizes.zoomAndUnlockButtonsSmall, sizes.zoomAndUnlockButtonsLarge, new Simulator$122(this)));
		unlockButton.setToolTipText("Unlock: show the source code in its own window");
		left.add(scale(zoomAndUnlock, new Dimension(15, 40), new Dimension(22, 60)));
		p.add(left);

		JPanel pins = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		scale(pins, sizes.portPinConnectionsPanelSmall, sizes.portPinConnectionsPanelLarge);
		Dimension[][] portSizes = {{sizes.port0PanelSmall, sizes.port0PanelLarge}, {sizes.port1PanelSmall, sizes.port1PanelLarge},
				{sizes.port2PanelSmall, sizes.port2PanelLarge}, {sizes.port3PanelSmall, sizes.port3PanelLarge}};
		// One listener per port panel, in port order.
		MouseAdapter[] portListeners = {new Simulator$124(this), new Simulator$125(this), new Simulator$126(this), new Simulator$127(this)};
		for (int port = 0; port < 4; port++) {
			JPanel pp = portPanels[port] = new JPanel(new GridBagLayout());
			pp.setToolTipText("Click to show the pins of port " + port);
			pp.addMouseListener(portListeners[port]);
			// Pins from 7 down, in grid row 7 - pin, so P_.7 is at the top.
			for (int pin = 7; pin >= 0; pin--) {
				// Uses the port * 8 + pin order in which descr filled the vector.
				JComponent name = new JLabel("P" + port + "." + pin), descr = (JComponent) pinDescriptions.elementAt(port * 8 + pin);
				// Indexed port * 8 + pin, the same order refresh uses to show the pin levels.
				JComponent level = pinLevels[port * 8 + pin] = new JLabel("1", JLabel.CENTER);
				scale(level, sizes.portBitFieldSmall, sizes.portBitFieldLarge);
				level.setOpaque(true);
				level.setBackground(Color.WHITE);
				// Three columns per pin: name, level and description, each in the pin font.
				for (int i = 0; i < 3; i++) {
					JComponent c = i == 0 ? name : i == 1 ? level : descr;
					scale(c, sizes.portPinFontSmall, sizes.portPinFontLarge);
					// The anchor is set after grid has already added c, so pad is needed to make
					// both the anchor and the narrower insets take effect.
					GridBagConstraints g = grid(pp, c, i, 7 - pin, 1, 1);
					g.anchor = GridBagConstraints.WEST;
					pad(pp, c, g, new Insets(0, 2, 0, 2));
				}
			}
			pins.add(scale(pp, portSizes[port][0], portSizes[port][1]));
		}
		p.add(pins);
		return p;
	} //end method buildAssemblyPanel

	//the training board
	private JPanel buildExternalHardwarePanel() {
		JPanel p = externalHardware = new JPanel(new GridBagLayout());
		scale(p, sizes.externalHardwareSmall, sizes.externalHardwareLarge);
		JPanel left = new JPanel(new GridBagLayout());

		//ADC
		JPanel adcPanel = flow();
		scale(adcPanel, sizes.adcPanelSmall, sizes.adcPanelLarge);
		// Every move of the slider updates the voltage field through stateChanged.
		adcSlider.addChangeListener(this);
		adcSlider.setToolTipText("ADC input voltage");
		adcPanel.add(scale(adcSlider, sizes.adcSliderSmall, sizes.adcSliderLarge));
		adcPanel.add(adcVoltageField = field(sizes.voltageFieldSmall, sizes.voltageFieldLarge, new Simulator$28(this)));
		scale(adcVoltageField, sizes.voltageFieldFontSmall, sizes.voltageFieldFontLarge);
		adcPanel.add(label("V"));
		// Fills the voltage field from the slider's starting value, 0 giving "0.00"; the event
		// argument is not used.
		stateChanged(null);
		grid(left, adcPanel, 0, 0, 1, 1);

		//7-segment displays, display 3 on the left
		multiplexed = flow();
		scale(multiplexed, sizes.multiplexedDisplayPanelSmall, sizes.multiplexedDisplayPanelLarge);
		// Segments A-G and dp in a 4 by 5 grid: A at column 1, row 0 on top, G at 1, 2 in the
		// middle, D at 1, 4 at the bottom, and dp at 3, 4 on the lower right.
		int[][] segmentPlaces = {{1, 0}, {2, 1}, {2, 3}, {1, 4}, {0, 3}, {0, 1}, {1, 2}, {3, 4}};	// Column and row of segments A-G and dp
		// Display 3 is added to the flow panel first, so it ends up leftmost.
		for (int d = 3; d >= 0; d--) {
			JPanel display = new JPanel(new GridBagLayout()), segments[] = new JPanel[8];
			for (int i = 0; i < 8; i++) {
				segments[i] = new JPanel();
				pad(display, segments[i], grid(display, segments[i], segmentPlaces[i][0], segmentPlaces[i][1], 1, 1), new Insets(0, 0, 0, 0));
			}
			displays[d] = new SevenSegDisplay(segments[0], segments[1], segments[2], segments[3], segments[4], segments[5], segments[6], segments[7]);
			multiplexed.add(scale(display, sizes.displayPanelSmall, sizes.displayPanelLarge));
		}
		setSegmentSizes();
		grid(left, multiplexed, 1, 0, 1, 1);

		//keypad
		JPanel keypad = new JPanel(new GridBagLayout());
		// k[i] is the mouse listener for keys[i].
		MouseAdapter[] k = {new Simulator$1(this), new Simulator$2(this), new Simulator$3(this), new Simulator$4(this), new Key4MouseAdapter(this),
				new Key5MouseAdapter(this), new Key6MouseAdapter(this), new Key7MouseAdapter(this), new Key8MouseAdapter(this),
				new Simulator$10(this), new Simulator$11(this), new Simulator$12(this)};
		String keyNames = "123456789*0#";
		for (int i = 0; i < 12; i++) {
			keys[i] = button(keyNames.substring(i, i + 1), sizes.keypadButtonSmall, sizes.keypadButtonLarge, k[i]);
			// Three keys per row: key 10, "0", goes to row 3, column 1.
			grid(keypad, keys[i], i % 3, i / 3, 1, 1);
		}
		grid(keypad, andGateButton = button("Gate Enabled", sizes.keypadAndGateDisableButtonSmall, sizes.keypadAndGateDisableButtonLarge,
				new Simulator$13(this)), 3, 0, 1, 2);
		andGateButton.setToolTipText("Connects the keypad AND gate to INT0 (P3.2)");
		// The selected index, 0 for Latching and 1 for Momentary, becomes the keypad type in
		// actionPerformed, which pressKey then reads.
		grid(keypad, keypadType = combo(new String[] {"Latching", "Momentary"}, sizes.keypadTypesComboBoxSmall, sizes.keypadTypesComboBoxLarge), 3, 2, 1, 2);
		grid(left, keypad, 0, 1, 2, 1);
		grid(left, adcDisableButton = button("ADC Enabled", sizes.adcDisableButtonSmall, sizes.adcDisableButtonLarge, new Simulator$35(this)), 0, 2, 2, 1);
		grid(p, left, 0, 0, 1, 2);

		//external UART
		JPanel uartPanel = new JPanel(new GridBagLayout());
		rxArea = new JTextArea();
		txArea = new JTextArea();
		JScrollPane rxScroll = new JScrollPane(font(rxArea)), txScroll = new JScrollPane(font(txArea));
		// Only the Tx area can be edited; the Rx area shows what the UART receives.
		rxArea.setEditable(false);
		grid(uartPanel, label("Rx"), 0, 0, 1, 1);
		grid(uartPanel, scale(rxScroll, sizes.externalUartDataFieldSmall, sizes.externalUartDataFieldLarge), 1, 0, 2, 1);
		grid(uartPanel, rxResetButton = button("Rx Reset", sizes.externalUartButtonSmall, sizes.externalUartButtonLarge, new Simulator$29(this)), 3, 0, 1, 1);
		grid(uartPanel, label("Tx"), 0, 1, 1, 1);
		grid(uartPanel, scale(txScroll, sizes.externalUartDataFieldSmall, sizes.externalUartDataFieldLarge), 1, 1, 2, 1);
		grid(uartPanel, txSendButton = button("Tx Send", sizes.externalUartButtonSmall, sizes.externalUartButtonLarge, new Simulator$30(this)), 3, 1, 1, 1);
		grid(uartPanel, parityButton = button("No Parity", sizes.externalUartParityButtonSmall, sizes.externalUartParityButtonLarge, new Simulator$31(this)), 1, 2, 1, 1);
		grid(uartPanel, baudRate = combo(new String[] {"19200 baud", "9600 baud", "4800 baud", "2400 baud", "1200 baud"},
				sizes.externalUartComboBoxSmall, sizes.externalUartComboBoxLarge), 2, 2, 1, 1);
		// No mouse adapter; its ActionListener leads to actionPerformed, which shows
		// floatingFrame.
		grid(uartPanel, uartUnlockButton = button("U", sizes.zoomAndUnlockButtonsSmall, sizes.zoomAndUnlockButtonsLarge, null), 3, 2, 1, 1);
		uartUnlockButton.setToolTipText("Unlock: show the external UART in its own window");
		uartUnlockButton.addActionListener(this);
		uart = new ExternalUart(rxArea, txArea, systemClock);
		GridBagConstraints uartCell = grid(p, scale(uartPanel, sizes.externalUartSmall, sizes.externalUartLarge), 1, 0, 1, 1);
		JPanel dummyPanel = new JPanel();
		// A panel the same size as the UART panel, passed to FloatingFrame along with the UART
		// panel's grid cell.
		scale(dummyPanel, sizes.externalUartSmall, sizes.externalUartLarge);
		floatingFrame = new FloatingFrame(p, uartPanel, dummyPanel, uartCell, rxScroll, txScroll, uartUnlockButton, settings);

		//LED bank or LCD, and switches
		JPanel board = new JPanel(new GridBagLayout());
		ledPanel = flow();
		// LEDs added from 7 down, so LED7 is leftmost, matching the bit order of P1.
		for (int i = 7; i >= 0; i--) {
			ledPanel.add(scale(leds[i] = new JPanel(), sizes.ledSmall, sizes.ledLarge));
		}
		grid(board, ledPanel, 0, 0, 1, 1);
		lcdView = new JTextArea(2, 16);
		lcdView.setEditable(false);
		lcdView.setBackground(Color.GREEN.darker());
		lcdView.setVisible(false);
		// Shares grid cell 0, 0 with the LED panel; ledLcdMouseClicked keeps exactly one of the
		// two visible.
		grid(board, font(lcdView), 0, 0, 1, 1);
		grid(board, ledLcdButton = button("Show LCD", sizes.ledLcdButtonSmall, sizes.ledLcdButtonLarge, new Simulator$34(this)), 1, 0, 1, 1);
		JPanel switchPanel = flow();
		MouseAdapter[] sw = {new Simulator$17(this), new Simulator$18(this), new Simulator$19(this), new Simulator$20(this), new Simulator$21(this),
				new Simulator$22(this), new Simulator$23(this), new Simulator$24(this)};
		for (int i = 7; i >= 0; i--) {
			// Starts at "1", the open level that switchLevels starts with.
			switchPanel.add(switches[i] = button("1", sizes.switchSmall, sizes.switchLarge, sw[i]));
			scale(switches[i], sizes.switchFontSmall, sizes.switchFontLarge);
			switches[i].setToolTipText("Switch " + i + " on P2." + i);
		}
		grid(board, switchPanel, 0, 1, 2, 1);
		grid(p, board, 1, 1, 1, 1);

		//motor
		JPanel motor = flow();
		scale(motor, sizes.motorPanelSmall, sizes.motorPanelLarge);
		motorDisk = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// r is half the panel width. The line runs from the centre at motorAngle, with the
				// sine subtracted because screen y grows downwards: at 90 degrees it points
				// straight up, at 180 straight left.
				int r = getWidth() / 2;
				g.drawOval(0, 0, 2 * r - 1, 2 * r - 1);
				g.drawLine(r, r, r + (int) (r * Math.cos(Math.toRadians(motorAngle))), r - (int) (r * Math.sin(Math.toRadians(motorAngle))));
			}
		};
		motor.add(scale(motorDisk, new Dimension(70, 70), new Dimension(105, 105)));
		motorCurrent.setToolTipText("Motor current: sets the motor's speed");
		motor.add(scale(motorCurrent, sizes.motorCurrentSmall, sizes.motorCurrentLarge));
		motor.add(motorDisableButton = button("Motor Enabled", sizes.motorDisableButtonSmall, sizes.motorDisableButtonLarge, new Simulator$25(this)));
		grid(p, motor, 2, 0, 1, 2);

		// The DAC scope is a component itself, placed in the last column across both rows.
		grid(p, dac, 3, 0, 1, 2);
		return p;
	} //end method buildExternalHardwarePanel

	private void setSegmentSizes() {
		boolean small = settings.isSmall();
		for (int d = 0; d < 4; d++) {
			// All four displays get the segment sizes of the current size mode;
			// zoomWindowButtonPressed calls this again after a switch.
			displays[d].setSegmentSize(small ? sizes.horizontalSevenSegmentSmall : sizes.horizontalSevenSegmentLarge,
					small ? sizes.verticalSevenSegmentSmall : sizes.verticalSevenSegmentLarge, small ? sizes.dpSegmentSmall : sizes.dpSegmentLarge);
		}
	}


//###################################
//THE BOARD
//###################################

	// What the devices drive onto the pins, from the pins that the 8051 drives
	void drive() {
		// The external levels are combined with what the 8051 drives by Port.read; drive only sets
		// the external part of P0, P2 and P3.
		DataMemory m = cpu.dataMemory;
		//a closed key joins its row (P0.3-P0.0) and column (P0.6-P0.4): both low when either is driven low
		int low = ~(m.port0.latch & m.port0.alt) & 0x7F;
		// Three passes let a low level spread through closed keys that share a row or a column;
		// with a single closed key the first pass is enough.
		for (int pass = 0; pass < 3; pass++) {
			for (int k = 0; k < 12; k++) {
				// Key k joins row pin P0.(3 - k / 3) and column pin P0.(6 - k % 3). For key 5,
				// "6", that is P0.2 and P0.4, mask 0x14.
				int pins = (1 << (3 - k / 3)) | (1 << (6 - k % 3));
				if (keyClosed[k] && (low & pins) != 0) low |= pins;
			}
		}
		// Only bits 0-6 can be pulled low, so the board keeps P0.7 high externally.
		m.port0.external = ~low & 0xFF;
		int p0 = m.port0.read();
		// P3.2 stays high only while the ADC's INTR is high and, with the gate enabled, all three
		// column pins P0.4-P0.6 are high. Key "5" closed while P0.2 is driven low pulls P0.5 low,
		// so p0 & 0x70 = 0x50 and INT0 goes low.
		boolean int0 = adc.getIntr() && (!andGateEnabled || (p0 & 0x70) == 0x70);
		// The sensor pulls P3.5 low only while the angle is below 5 degrees.
		int motorSensor = motorAngle < 5 ? 0x20 : 0;
		// P3.0 follows the UART's Tx line, P3.2 the INT0 result and P3.5 the motor sensor; every
		// other bit of P3 stays high externally.
		m.port3.external = 0xFF & ~(uart.isTxLineHigh() ? 0 : 1) & ~(int0 ? 0 : 4) & ~motorSensor;
		int p2 = switchLevels;
		// A P2 pin is low when its switch is closed or the ADC drives it low: 0xFE from the
		// switches and ADC bit 3 low give 0xF6.
		for (int i = 0; i < 8; i++) {
			if (!adc.isPinHigh(i)) p2 &= ~(1 << i);
		}
		m.port2.external = p2;
	} //end method drive

	// One machine cycle of the board: what the devices drive onto the pins, then what they do with the pin levels
	void board() {
		DataMemory m = cpu.dataMemory;
		// Drives first, so that the reads below see the levels the devices put on the pins in this
		// cycle.
		drive();
		int p0 = m.port0.read(), p3 = m.port3.read();
		// P3.6 low asserts WR: the ADC sees it and the DAC takes its inputs from P1.
		if ((p3 & 0x40) == 0) {
			adc.clearWr();
			dac.enableInputs();
		} else {
			adc.setWr();
			dac.disableInputs();
		}
		// P3.7 is the ADC's RD line, low while asserted.
		if ((p3 & 0x80) == 0) adc.clearRd();
		else adc.setRd();
		adc.convert();

		int p1 = m.port1.read();
		dac.latchData(p1);
		dac.incrementTime();
		// While the LED bank is shown the LCD is not given the P1 levels, so it keeps its state.
		if (lcdShown) lcd.pins(p1);
		// -1 while P0.7 is high, the displays being disabled. Otherwise the display number from
		// P3.4 and P3.3 above the P1 pattern: P3.4 = 1, P3.3 = 0 and P1 = C0h give 2C0h, display 2
		// with pattern C0h.
		int segments = (p0 & 0x80) != 0 ? -1 : ((p3 >> 3) & 3) << 8 | p1;
		if (segments != lastSegments) {
			lastSegments = segments;
			for (int d = 0; d < 4; d++) {
				// All displays are enabled or disabled together; only the selected one gets a new
				// pattern, the others keep their last one.
				displays[d].setEnable(segments >= 0);
			}
			if (segments >= 0) displays[segments >> 8].setPattern(segments & 0xFF);
		}
		if (motorEnabled) {
			// P3.0 minus P3.1 gives +1, -1 or 0 for the direction. Adding 360 before % 360 keeps
			// the angle in 0-360: 0.05 - 0.1 + 360 gives 359.95, and 359.95 + 0.1 + 360 gives
			// 0.05.
			motorAngle = (motorAngle + ((p3 & 1) - ((p3 >> 1) & 1)) * motorCurrent.getValue() * MOTOR_STEP + 360) % 360;
		}
		// P3.1 carries the 8051's serial output to the UART's Rx line.
		uart.updateRxLine((p3 & 2) != 0);
		// Once per machine cycle, so the UART's bit timing depends on systemClock.
		uart.pulseClock();
	} //end method board

	void openAllKeys() {
		for (int i = 0; i < 12; i++) {
			// Used by pressKey before it closes a key, so the GUI leaves at most one key closed.
			keyClosed[i] = false;
		}
	}

	void keypadGuiUpdate() {
		for (int i = 0; i < 12; i++) {
			// A closed key is shown red.
			keys[i].setBackground(keyClosed[i] ? Color.RED : Color.WHITE);
		}
	}

	// Type 0: a press closes the key and opens the others, or opens it when it was closed; type 1: closed until released
	private void pressKey(int key) {
		boolean wasClosed = keyClosed[key];
		openAllKeys();
		// Type 1 always closes the pressed key. Type 0 toggles it: pressing a closed key opens it,
		// pressing an open one closes it, and either way all other keys open.
		keyClosed[key] = settings.getKeypadType() == 1 || !wasClosed;
		keypadGuiUpdate();
	}

	void key0MousePressed(MouseEvent evt) { pressKey(0); }
	void key1MousePressed(MouseEvent evt) { pressKey(1); }
	void key2MousePressed(MouseEvent evt) { pressKey(2); }
	void key3MousePressed(MouseEvent evt) { pressKey(3); }
	void key4MousePressed(MouseEvent evt) { pressKey(4); }
	void key5MousePressed(MouseEvent evt) { pressKey(5); }
	void key6MousePressed(MouseEvent evt) { pressKey(6); }
	void key7MousePressed(MouseEvent evt) { pressKey(7); }
	void key8MousePressed(MouseEvent evt) { pressKey(8); }
	void key9MousePressed(MouseEvent evt) { pressKey(9); }
	void key10MousePressed(MouseEvent evt) { pressKey(10); }
	void key11MousePressed(MouseEvent evt) { pressKey(11); }

	void keypadAndGateDisableMouseClicked(MouseEvent evt) {
		// Read by drive on every cycle to decide whether the columns are ANDed into INT0.
		andGateEnabled = !andGateEnabled;
		andGateButton.setText(andGateEnabled ? "Gate Enabled" : "Gate Disabled");
	}

	// A closed switch pulls its pin of P2 low
	private void toggleSwitch(int i) {
		// The XOR flips switch i; the button then shows the pin level, "0" while the switch is
		// closed.
		switchLevels ^= 1 << i;
		switches[i].setText(String.valueOf((switchLevels >> i) & 1));
	}

	void switch0MouseClicked(MouseEvent evt) { toggleSwitch(0); }
	void switch1MouseClicked(MouseEvent evt) { toggleSwitch(1); }
	void switch2MouseClicked(MouseEvent evt) { toggleSwitch(2); }
	void switch3MouseClicked(MouseEvent evt) { toggleSwitch(3); }
	void switch4MouseClicked(MouseEvent evt) { toggleSwitch(4); }
	void switch5MouseClicked(MouseEvent evt) { toggleSwitch(5); }
	void switch6MouseClicked(MouseEvent evt) { toggleSwitch(6); }
	void switch7MouseClicked(MouseEvent evt) { toggleSwitch(7); }

	void ledLcdMouseClicked(MouseEvent evt) {
		// Along with the swap of panels, this decides whether board() feeds P1 to the LCD.
		lcdShown = !lcdShown;
		ledPanel.setVisible(!lcdShown);
		lcdView.setVisible(lcdShown);
		ledLcdButton.setText(lcdShown ? "Show LED Bank" : "Show LCD");
		// Refreshes so the LCD text or the LED colours are current as soon as they appear.
		refresh();
	}

	void motorDisableMouseClicked(MouseEvent evt) {
		motorEnabled = !motorEnabled;
		motorDisableButton.setText(motorEnabled ? "Motor Enabled" : "Motor Disabled");
	}

	void adcDisableMouseClicked(MouseEvent evt) {
		adcEnabled = !adcEnabled;
		// The ADC is switched on or off here; drive keeps asking it which P2 pins it holds low
		// either way.
		if (adcEnabled) adc.enableAdc();
		else adc.disableAdc();
		adcDisableButton.setText(adcEnabled ? "ADC Enabled" : "ADC Disabled");
	}

	// A voltage from 0.00 to 5.00 moves the slider; any other text is replaced by the slider's voltage
	void adcVoltageFieldFocusLost(FocusEvent evt) {
		try {
			double v = Double.parseDouble(adcVoltageField.getText());
			// Converted to the slider's 0-255 scale with rounding: 2.5 V gives 127.5, rounded to
			// 128, and the field then shows 128 * 5 / 255 = 2.51.
			if (v >= 0 && v <= 5) adcSlider.setValue((int) Math.round(v * 255 / 5));
		} catch (NumberFormatException e) {
		}
		// Called even when the text was invalid or the slider did not move, so the field always
		// ends up showing the slider's voltage.
		stateChanged(null);
	}

	void txSendMouseClicked(MouseEvent evt) {
		uart.startTransmission();
	}

	void rxResetMouseClicked(MouseEvent evt) {
		uart.resetReceiver();
	}

	void parityMouseClicked(MouseEvent evt) {
		// changeParity returns the new label text for the button.
		parityButton.setText(uart.changeParity());
	}

	// The ADC slider keeps the voltage field in step
	public void stateChanged(ChangeEvent evt) {
		// Locale.ROOT always writes a '.' decimal point, which Double.parseDouble in
		// adcVoltageField accepts back.
		adcVoltageField.setText(String.format(Locale.ROOT, "%.2f", adcSlider.getValue() * 5.0 / 255));
	}

	// The run timer, the combo boxes and the UART unlock button
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// updateFreq has no branch: runSome reads its selection on every tick.
		if (source == runTimer) runSome();
		else if (source == baudRate) uart.setBaudRate((String) baudRate.getSelectedItem());
		else if (source == keypadType) settings.setKeypadType(keypadType.getSelectedIndex());
		else if (source == uartUnlockButton) floatingFrame.setVisible(true);
	}


//###################################
//RUN, STEP, RESET
//###################################

	// Assembles the source when it changed since the last assembly; false on an error
	boolean assemble() {
		// Unchanged source skips the assembler entirely, so Run and Step after a pause keep the
		// code memory as it is.
		String source = code.getText();
		if (!source.equals(assembledSource)) {
			// Assembles straight into cpu.code.
			if (!assembler.assemble(source, cpu.code)) {
				// Cleared so the next Run or Step tries again, even if the text has not changed.
				assembledSource = null;
				message.setText("Error on line " + assembler.errorLine + ": " + assembler.error);
				// errorLine counts from 1, while markLine takes a 0-based line.
				code.markLine(assembler.errorLine - 1);
				return false;
			}
			assembledSource = source;
			// Cleared first, so addresses of the previous program map to no line.
			java.util.Arrays.fill(lineOfAddress, -1);
			for (int i = 0; i < assembler.lineAddress.length; i++) {
				// A negative lineAddress means the line holds no code; when two lines have the
				// same address, the later one wins.
				if (assembler.lineAddress[i] >= 0) lineOfAddress[assembler.lineAddress[i]] = i;
			}
			message.setText("Assembled without errors");
		}
		// Locks the code box even when the source was already assembled.
		locked = true;
		code.setEditable(false);
		return true;
	} //end method assemble

	// Runs one instruction on the pins as the board drives them now, then updates the board and the
	// 8051's timers once per machine cycle
	void execute() {
		// The pins are driven before the instruction so that it reads the board's current levels;
		// board() then runs once for each machine cycle the instruction took, two for a 2-cycle
		// instruction.
		drive();
		for (int n = cpu.step(); n > 0; n--) {
			board();
			cpu.tick();
		}
	}

	// One tick of the run timer: the chosen number of instructions, or up to a breakpoint
	void runSome() {
		// 100 by default, so one timer tick runs up to 100 instructions.
		int n = Integer.parseInt((String) updateFreq.getSelectedItem());
		// Ends early as soon as a breakpoint has called stop().
		for (int i = 0; i < n && running; i++) {
			int line = lineOfAddress[cpu.pc];
			// A breakpoint stops the run before its instruction executes; leavingBreakpoint lets
			// Run step off the breakpoint it stopped on, instead of stopping there again.
			if (!leavingBreakpoint && line >= 0 && code.isBreakpoint(line)) {
				stop();
				// Lines count from 1 in the message.
				message.setText("Breakpoint on line " + (line + 1));
			} else {
				leavingBreakpoint = false;
				execute();
			}
		}
		// Refreshed once per tick, not after each instruction.
		refresh();
	} //end method runSome

	void stop() {
		// Stops the timer first, so no further runSome ticks arrive.
		runTimer.stop();
		running = false;
		runButton.setText("Run");
	}

	void runMouseClicked(MouseEvent evt) {
		if (running) {
			stop();
		} else if (assemble()) {
			running = true;
			// The first instruction runs even if its line carries a breakpoint.
			leavingBreakpoint = true;
			runButton.setText("Pause");
			runTimer.start();
		}
	}

	void stepMouseClicked(MouseEvent evt) {
		// Ignored while running. Stepping does not check breakpoints.
		if (!running && assemble()) {
			execute();
			refresh();
		}
	}

	void resetMouseClicked(MouseEvent evt) {
		reset();
	}

	// Stops, resets the 8051 and the board, and returns the code box to editing
	private void reset() {
		// Stopped first, so no timer tick runs while the machine is being reset.
		stop();
		cpu.reset();
		adc.reset();
		lcd.reset();
		uart.resetReceiver();
		uart.resetTransmitter();
		for (int d = 0; d < 4; d++) {
			displays[d].setPattern(0xFF);
		}
		// -2 differs from both values board() computes, -1 and 0 or more, so the next call sets
		// the display enables and pattern again.
		lastSegments = -2;
		// Drives the board once, so the pin levels and displays match the reset state before
		// refresh shows them.
		board();
		// Editing is allowed again; assembledSource is kept, so unchanged source is not assembled
		// again.
		locked = false;
		code.setEditable(true);
		code.markLine(-1);
		refresh();
	}

	void removeAllBreakpointsButtonMouseClicked(MouseEvent evt) {
		code.removeAllBreakpoints();
	}

	void newFileMouseClicked(MouseEvent evt) {
		// Reset first, so the program is not running when the source is cleared.
		reset();
		code.setText("");
		message.setText("");
	}

	// Copies the selection, or all the source when nothing is selected
	void copyMouseClicked(MouseEvent evt) {
		// getSelectedText gives null when nothing is selected.
		String s = code.getSelectedText();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s == null ? code.getText() : s), null);
	}

	void pasteMouseClicked(MouseEvent evt) {
		code.paste();
	}

	void quitMouseClicked(MouseEvent evt) {
		System.exit(0);
	}


//###################################
//THE WINDOW
//###################################

	void zoomWindowButtonPressed() {
		// Flips the size mode, then applies every registered font and size of the new mode in the
		// order they were registered.
		boolean small = !settings.isSmall();
		settings.setSmall(small);
		for (int i = 0; i < scaled.size(); i++) {
			Object[] s = (Object[]) scaled.elementAt(i);
			apply((JComponent) s[0], small ? s[1] : s[2]);
		}
		dac.setScale(small);
		setSegmentSizes();
		setSize(small ? sizes.mainWindowWidthSmall : sizes.mainWindowWidthLarge, small ? sizes.mainWindowHeightSmall : sizes.mainWindowHeightLarge);
		validate();
		repaint();
	} //end method zoomWindowButtonPressed

	void openUnlockedAssemblyCodeBox() {
		// Created once; the unlock button is disabled below, so it cannot be opened twice at the
		// same time.
		if (unlockedFrame == null) unlockedFrame = new UnlockedAssemblyCodeFrame(this);
		unlockedFrame.addSourceWindow(code);
		unlockedFrame.setVisible(true);
		unlockedFrame.refocus();
		unlockButton.setEnabled(false);
		codeScroll.repaint();
	}

	void unlockedAssemblyCodeBoxClosed() {
		// Puts the code box back into its scroll pane in the main window.
		codeScroll.setViewportView(code);
		unlockButton.setEnabled(true);
		setAssemblyCodeBoxFocus();
	}

	void setAssemblyCodeBoxFocus() {
		code.requestFocusInWindow();
	}

	// Shows the machine's state in every field, the memory window, the port pins and the board's displays
	void refresh() {
		DataMemory m = cpu.dataMemory;
		for (int i = 0; i < registers.length; i++) {
			// Registers are read with readLatch; PC is written as 4 hex digits, the others as 2.
			registers[i].setText(i == PC ? hex(cpu.pc, 4) : hex(m.readLatch(registerAddress(i)), 2));
		}
		bitAddressField.setText(hex(bitAddress, 2));
		for (int i = 0; i < 8; i++) {
			// One bit of the bit field's byte per field, bit i in bits[i].
			bits[i].setText(String.valueOf((m.readLatch(bitAddress) >> i) & 1));
		}
		// 4 hex digits for code memory, 2 for data memory.
		memoryAddressField.setText(hex(memoryAddress, codeMemoryShown ? 4 : 2));
		memoryByteField.setText(hex(memory(memoryAddress), 2));
		int size = codeMemoryShown ? 0x10000 : 0x100;
		// A 96-byte window starting two rows above the row holding memoryAddress, clamped to the
		// memory's range. Data address 47h gives 20h-7Fh, F5h gives A0h-FFh, and 05h gives
		// 00h-5Fh.
		int start = Math.max(0, Math.min((memoryAddress & ~15) - 32, size - 96));
		StringBuffer view = new StringBuffer();
		for (int a = start; a < start + 96; a++) {
			// start and size - 96 are both multiples of 16, so every row begins at a multiple of
			// 16, and each row, the first included, opens with a 4-digit address label.
			view.append(a % 16 == 0 ? (a == start ? "" : "\n") + hex(a, 4) + ":" : "").append(' ').append(hex(memory(a), 2));
		}
		memoryView.setText(view.toString());
		Port[] ports = {m.port0, m.port1, m.port2, m.port3};
		for (int i = 0; i < 32; i++) {
			// Pin i of pinLevels is pin i % 8 of port i / 8.
			pinLevels[i].setText(ports[i / 8].isPinHigh(i % 8) ? "1" : "0");
		}
		for (int i = 0; i < 8; i++) {
			// An LED lights, red, while its P1 pin is low.
			leds[i].setBackground(m.port1.isPinHigh(i) ? Color.WHITE : Color.RED);
		}
		lcdView.setText(lcd.getLine(0) + "\n" + lcd.getLine(1));
		motorDisk.repaint();
		dac.repaint();
		// Marks the line of the next instruction; only while locked, when lineOfAddress belongs to
		// the code in the box.
		if (locked) code.markLine(lineOfAddress[cpu.pc]);
	} //end method refresh

	static String hex(int value, int digits) {
		// Uppercase and zero-padded; wider values keep all their digits, so hex(0x1234, 2) gives
		// "1234".
		return String.format("%0" + digits + "X", value);
	}

	// Direct address of register field i: R0-R7 in the bank that PSW selects
	private int registerAddress(int i) {
		// PSW bits 4 and 3 select the register bank: 0x18 masks bank * 8. PSW = 10h selects bank
		// 2, so R3 is at 13h.
		return i < 8 ? (cpu.dataMemory.read(PSW) & 0x18) + i : REGISTER_ADDRESSES[i];
	}

	private int memory(int address) {
		// Code memory is shown from cpu.code, data memory from the latches.
		return codeMemoryShown ? cpu.code[address] : cpu.dataMemory.readLatch(address);
	}

	// The hex value in f, or -1 when it is not hex from 0 to max
	private int hexValue(JTextField f, int max) {
		try {
			// Surrounding spaces are allowed. A negative entry such as "-5" also gets through, so
			// callers accept only values of 0 or more.
			int v = Integer.parseInt(f.getText().trim(), 16);
			// "1FF" with a max of FFh returns -1.
			return v <= max ? v : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}


//###################################
//EDITING THE FIELDS
//###################################

	// Writes a valid hex value of the register field that lost focus to the 8051; refresh restores an invalid one
	private void editRegister(FocusEvent evt) {
		for (int i = 0; i < registers.length; i++) {
			// Only the field that lost focus is parsed; every other index gets -1 and is skipped.
			// PC takes up to FFFFh, the rest up to FFh.
			int v = registers[i] == evt.getSource() ? hexValue(registers[i], i == PC ? 0xFFFF : 0xFF) : -1;
			if (v >= 0 && i == PC) cpu.pc = v;
			else if (v >= 0) cpu.dataMemory.write(registerAddress(i), v);
		}
		// Rewrites every field, so an invalid entry is replaced by the current value.
		refresh();
	}

	void register0FocusLost(FocusEvent evt) { editRegister(evt); }
	void register1FocusLost(FocusEvent evt) { editRegister(evt); }
	void register2FocusLost(FocusEvent evt) { editRegister(evt); }
	void register3FocusLost(FocusEvent evt) { editRegister(evt); }
	void register4FocusLost(FocusEvent evt) { editRegister(evt); }
	void register5FocusLost(FocusEvent evt) { editRegister(evt); }
	void register6FocusLost(FocusEvent evt) { editRegister(evt); }
	void register7FocusLost(FocusEvent evt) { editRegister(evt); }
	void accFocusLost(FocusEvent evt) { editRegister(evt); }
	void bFocusLost(FocusEvent evt) { editRegister(evt); }
	void pswFocusLost(FocusEvent evt) { editRegister(evt); }
	void spFocusLost(FocusEvent evt) { editRegister(evt); }
	void dphFocusLost(FocusEvent evt) { editRegister(evt); }
	void dplFocusLost(FocusEvent evt) { editRegister(evt); }
	void pconFocusLost(FocusEvent evt) { editRegister(evt); }
	void ieFocusLost(FocusEvent evt) { editRegister(evt); }
	void ipFocusLost(FocusEvent evt) { editRegister(evt); }
	void tconFocusLost(FocusEvent evt) { editRegister(evt); }
	void tmodFocusLost(FocusEvent evt) { editRegister(evt); }
	void th0FocusLost(FocusEvent evt) { editRegister(evt); }
	void th1FocusLost(FocusEvent evt) { editRegister(evt); }
	void tl0FocusLost(FocusEvent evt) { editRegister(evt); }
	void tl1FocusLost(FocusEvent evt) { editRegister(evt); }
	void sconFocusLost(FocusEvent evt) { editRegister(evt); }
	void sbufFocusLost(FocusEvent evt) { editRegister(evt); }
	void port0FocusLost(FocusEvent evt) { editRegister(evt); }
	void port1FocusLost(FocusEvent evt) { editRegister(evt); }
	void port2FocusLost(FocusEvent evt) { editRegister(evt); }
	void port3FocusLost(FocusEvent evt) { editRegister(evt); }
	void pcFocusLost(FocusEvent evt) { editRegister(evt); }

	// Writes bit i of the bit field's byte
	private void editBit(int i) {
		// Only 0 or 1 is accepted.
		int v = hexValue(bits[i], 1);
		// For 20h-2Fh the bit address is (byte - 20h) * 8 + i, so 21h bit 3 is 0Bh. For an SFR at
		// a multiple of 8 it is byte + i, so 90h bit 2 is 92h.
		if (v >= 0) cpu.dataMemory.writeBit(bitAddress < 0x80 ? (bitAddress - 0x20) * 8 + i : bitAddress + i, v == 1);
		refresh();
	}

	void bit0FocusLost(FocusEvent evt) { editBit(0); }
	void bit1FocusLost(FocusEvent evt) { editBit(1); }
	void bit2FocusLost(FocusEvent evt) { editBit(2); }
	void bit3FocusLost(FocusEvent evt) { editBit(3); }
	void bit4FocusLost(FocusEvent evt) { editBit(4); }
	void bit5FocusLost(FocusEvent evt) { editBit(5); }
	void bit6FocusLost(FocusEvent evt) { editBit(6); }
	void bit7FocusLost(FocusEvent evt) { editBit(7); }

	// Only bit-addressable bytes: 20h-2Fh and the SFRs at multiples of 8
	void bitfieldByteAddressFocusLost(FocusEvent evt) {
		int v = hexValue(bitAddressField, 0xFF);
		// Any other entry leaves bitAddress unchanged, and refresh shows the old byte again.
		if ((v >= 0x20 && v <= 0x2F) || (v >= 0x80 && v % 8 == 0)) bitAddress = v;
		refresh();
	}

	void memoryTypeButtonMouseClicked(MouseEvent evt) {
		codeMemoryShown = !codeMemoryShown;
		memoryType.setText(codeMemoryShown ? "Code memory" : "Data memory");
		// Switching to data memory keeps only the low byte: 1234h becomes 34h.
		memoryAddress &= codeMemoryShown ? 0xFFFF : 0xFF;
		refresh();
	}

	void memoryWindowAddressFieldFocusLost(FocusEvent evt) {
		// The limit follows the memory shown: FFh for data memory, FFFFh for code memory.
		int v = hexValue(memoryAddressField, codeMemoryShown ? 0xFFFF : 0xFF);
		if (v >= 0) memoryAddress = v;
		refresh();
	}

	void memoryWindowByteFieldFocusLost(FocusEvent evt) {
		int v = hexValue(memoryByteField, 0xFF);
		// Writes into code memory change only this copy; a later assembly after the source changes
		// overwrites it.
		if (v >= 0 && codeMemoryShown) cpu.code[memoryAddress] = v;
		else if (v >= 0) cpu.dataMemory.write(memoryAddress, v);
		refresh();
	}

	// A clock above 0 MHz is kept and handed to the UART and the DAC; other text is replaced by the clock
	void readSysClockField() {
		try {
			double f = Double.parseDouble(sysClockField.getText());
			// Zero, negative and invalid text keep the old clock. At 11.0592 MHz the DAC's cycle
			// length becomes 12 / 11.0592, about 1.085.
			if (f > 0) {
				systemClock = f;
				uart.setSystemFreq(f);
				dac.setMachineCycleLength(12 / f);
			}
		} catch (NumberFormatException e) {
		}
		// Always rewrites the field, so it shows the clock that is in use.
		sysClockField.setText(String.valueOf(systemClock));
	}

} //end class Simulator
