/*
 * Shows the port 1 pin description window on a click. The first click builds it and stores it in
 * the simulator; later clicks reshow it.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$125 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$125(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        // All eight pin labels are read on every click but are used only when the frame is built;
        // later clicks do not refresh them.
        String[] descs = {this.simulator.p1_0Descr.getText(), this.simulator.p1_1Descr.getText(), this.simulator.p1_2Descr.getText(), this.simulator.p1_3Descr.getText(), this.simulator.p1_4Descr.getText(), this.simulator.p1_5Descr.getText(), this.simulator.p1_6Descr.getText(), this.simulator.p1_7Descr.getText()};
        if (this.simulator.port1Frame == null) {
            this.simulator.port1Frame = new PortPinsDescFrame(1, this.simulator.cpu.dataMemory.port1, descs);
        } else {
            this.simulator.port1Frame.setVisible(true);
        }
    }
}
