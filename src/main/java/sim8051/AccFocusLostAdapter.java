/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.accFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AccFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    AccFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.accFocusLost(evt);
    }
}
