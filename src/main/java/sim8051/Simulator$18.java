/*
 * Passes every completed mouse click to the simulator's switch1MouseClicked handler, including the
 * event, without any checks.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$18 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$18(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.switch1MouseClicked(evt);
    }
}
