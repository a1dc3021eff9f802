/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.register0FocusLost.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Register0FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Register0FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.register0FocusLost(evt);
    }
}
