/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.bit1FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Bit1FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Bit1FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.bit1FocusLost(evt);
    }
}
