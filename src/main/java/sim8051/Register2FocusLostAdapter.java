/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.register2FocusLost.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Register2FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Register2FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.register2FocusLost(evt);
    }
}
