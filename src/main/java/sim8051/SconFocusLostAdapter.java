/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.sconFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SconFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    SconFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.sconFocusLost(evt);
    }
}
