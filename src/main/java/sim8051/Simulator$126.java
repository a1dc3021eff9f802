/*
 * Shows the port 2 pin description window on a click. The first click builds it and stores it in
 * the simulator; later clicks reshow it.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$126 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$126(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        // All eight pin labels are read on every click but are used only when the frame is built;
        // later clicks do not refresh them.
        String[] descs = {this.simulator.p2_0Descr.getText(), this.simulator.p2_1Descr.getText(), this.simulator.p2_2Descr.getText(), this.simulator.p2_3Descr.getText(), this.simulator.p2_4Descr.getText(), this.simulator.p2_5Descr.getText(), this.simulator.p2_6Descr.getText(), this.simulator.p2_7Descr.getText()};
        if (this.simulator.port2Frame == null) {
            this.simulator.port2Frame = new PortPinsDescFrame(2, this.simulator.cpu.dataMemory.port2, descs);
        } else {
            this.simulator.port2Frame.setVisible(true);
        }
    }
}
