/*
 * Passes every focus-lost event to the simulator's pconFocusLost handler, so leaving the component
 * runs that handler.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Simulator$121 extends FocusAdapter {
    private final Simulator simulator;

    Simulator$121(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        this.simulator.pconFocusLost(evt);
    }
}
