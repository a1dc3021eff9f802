/*
 * Passes every completed mouse click to the simulator's switch2MouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$19 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$19(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.switch2MouseClicked(evt);
    }
}
