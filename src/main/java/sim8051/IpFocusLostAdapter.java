/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.ipFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class IpFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    IpFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.ipFocusLost(evt);
    }
}
