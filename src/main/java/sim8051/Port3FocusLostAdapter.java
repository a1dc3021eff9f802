/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.port3FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Port3FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Port3FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.port3FocusLost(evt);
    }
}
