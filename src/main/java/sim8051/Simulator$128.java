/*
 * Passes every completed mouse click to the simulator's runMouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$128 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$128(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.runMouseClicked(evt);
    }
}
