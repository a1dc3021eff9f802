/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.tmodFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TmodFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    TmodFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.tmodFocusLost(evt);
    }
}
