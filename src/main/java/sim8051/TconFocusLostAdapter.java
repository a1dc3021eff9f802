/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.tconFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TconFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    TconFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.tconFocusLost(evt);
    }
}
