/*
 * Passes every focus-lost event to the simulator's bitfieldByteAddressFocusLost handler, so
 * leaving the component runs that handler's processing.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Simulator$112 extends FocusAdapter {
    private final Simulator simulator;

    Simulator$112(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        this.simulator.bitfieldByteAddressFocusLost(evt);
    }
}
