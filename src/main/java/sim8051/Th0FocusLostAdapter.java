/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.th0FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Th0FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Th0FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.th0FocusLost(evt);
    }
}
