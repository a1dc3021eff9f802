/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.pcFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PcFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    PcFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.pcFocusLost(evt);
    }
}
