/*
 * Passes each mouse click to the simulator's removeAllBreakpointsButtonMouseClicked handler;
 * presses and releases without a completed click are ignored.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$113 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$113(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.removeAllBreakpointsButtonMouseClicked(evt);
    }
}
