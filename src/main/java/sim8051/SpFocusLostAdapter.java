/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.spFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SpFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    SpFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.spFocusLost(evt);
    }
}
