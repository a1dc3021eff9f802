/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.register1FocusLost.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Register1FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Register1FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.register1FocusLost(evt);
    }
}
