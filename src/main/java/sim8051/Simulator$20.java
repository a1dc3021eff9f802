/*
 * Passes every completed mouse click to the simulator's switch3MouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$20 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$20(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.switch3MouseClicked(evt);
    }
}
