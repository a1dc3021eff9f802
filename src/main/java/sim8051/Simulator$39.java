/*
 * Passes every focus-lost event to the simulator's register6FocusLost handler, so leaving the
 * component runs that handler.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Simulator$39 extends FocusAdapter {
    private final Simulator simulator;

    Simulator$39(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        this.simulator.register6FocusLost(evt);
    }
}
