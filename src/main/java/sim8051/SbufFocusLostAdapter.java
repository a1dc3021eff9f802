/*
 * Forwards focus loss on its field, with the FocusEvent, to Simulator.sbufFocusLost, using the
 * Simulator given at construction.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SbufFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    SbufFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.sbufFocusLost(evt);
    }
}
