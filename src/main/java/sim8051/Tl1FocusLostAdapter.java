/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.tl1FocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class Tl1FocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    Tl1FocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.tl1FocusLost(evt);
    }
}
