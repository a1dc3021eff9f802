/*
 * Sends mouse presses on its component to Simulator.key8MousePressed and, for keypad type 1 only,
 * turns a release into reopening every key.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Key8MouseAdapter extends MouseAdapter {
    private final Simulator simulator;

    Key8MouseAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mousePressed(MouseEvent evt) {
        simulator.key8MousePressed(evt);
    }

    /**
     * With keypad type 1, releasing the mouse releases all keys and refreshes
     * the keypad view.
     */
    public void mouseReleased(MouseEvent evt) {
        // With any other keypad type a release does nothing, so the key stays as the press handler
        // left it.
        if (simulator.settings.getKeypadType() == 1) {
            simulator.openAllKeys();
            simulator.keypadGuiUpdate();
        }
    }
}
