/*
 * Forwards completed clicks on its component to Simulator.memoryTypeButtonMouseClicked; because
 * only mouseClicked is overridden, bare presses and releases are ignored.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MemoryTypeButtonMouseAdapter extends MouseAdapter {
    private final Simulator simulator;

    MemoryTypeButtonMouseAdapter(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        simulator.memoryTypeButtonMouseClicked(evt);
    }
}
