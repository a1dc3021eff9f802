/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.ieFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class IeFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    IeFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.ieFocusLost(evt);
    }
}
