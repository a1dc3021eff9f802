/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.register3FocusLost.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Register3FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Register3FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.register3FocusLost(evt);
    }
}
