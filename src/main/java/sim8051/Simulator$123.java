/*
 * Calls the simulator's zoomWindowButtonPressed on every mouse click and ignores the event details
 * entirely.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$123 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$123(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.zoomWindowButtonPressed();
    }
}
