/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.register4FocusLost.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Register4FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Register4FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.register4FocusLost(evt);
    }
}
