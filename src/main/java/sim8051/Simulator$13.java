/*
 * Passes every completed mouse click to the simulator's keypadAndGateDisableMouseClicked handler,
 * including the event, without any checks of its own.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$13 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$13(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        this.simulator.keypadAndGateDisableMouseClicked(evt);
    }
}
