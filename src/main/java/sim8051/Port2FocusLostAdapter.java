/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.port2FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Port2FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Port2FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.port2FocusLost(evt);
    }
}
