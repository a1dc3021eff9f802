/*
 * Calls Simulator.readSysClockField whenever its field loses focus; unlike the other focus
 * adapters, it drops the FocusEvent.
 */
package sim8051;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysClockFocusLostAdapter extends FocusAdapter {
    private final Simulator simulator;

    SysClockFocusLostAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void focusLost(FocusEvent evt) {
        simulator.readSysClockField();
    }
}
