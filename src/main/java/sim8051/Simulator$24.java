/*
 * Passes every completed mouse click to the simulator's switch7MouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$24 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$24(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.switch7MouseClicked(evt);
    }
}
