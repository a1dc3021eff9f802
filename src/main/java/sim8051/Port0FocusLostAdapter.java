/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.port0FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Port0FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Port0FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.port0FocusLost(evt);
    }
}
