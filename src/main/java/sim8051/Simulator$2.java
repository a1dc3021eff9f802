/*
 * Sends a press on key 1 to the simulator's key1MousePressed handler; a release may reopen the
 * whole keypad.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$2 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$2(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mousePressed(MouseEvent evt) {
        this.simulator.key1MousePressed(evt);
    }

    public void mouseReleased(MouseEvent evt) {
        // Only keypad type 1 reopens every key on release. Reopening comes before keypadGuiUpdate
        // so that the redraw shows the released state.
        if (this.simulator.settings.getKeypadType() == 1) {
            this.simulator.openAllKeys();
            this.simulator.keypadGuiUpdate();
        }
    }
}
