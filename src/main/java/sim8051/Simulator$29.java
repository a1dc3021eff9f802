/*
 * Passes every completed mouse click to the simulator's rxResetMouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$29 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$29(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.rxResetMouseClicked(evt);
    }
}
