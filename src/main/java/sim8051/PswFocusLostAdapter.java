/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.pswFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PswFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    PswFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.pswFocusLost(evt);
    }
}
