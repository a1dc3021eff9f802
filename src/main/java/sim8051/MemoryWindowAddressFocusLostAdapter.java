/*
 * Forwards focus loss on the field this adapter is attached to, with its FocusEvent, to
 * Simulator.memoryWindowAddressFieldFocusLost, adding no logic of its own.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MemoryWindowAddressFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    MemoryWindowAddressFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.memoryWindowAddressFieldFocusLost(evt);
    }
}
