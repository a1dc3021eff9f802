/*
 * Shows the port 0 pin description window on a click. The first click builds it and stores it in
 * the simulator; later clicks reshow it.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$124 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$124(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        // All eight pin labels are read on every click but are used only when the frame is built.
        String[] descs = {this.simulator.p0_0Descr.getText(), this.simulator.p0_1Descr.getText(), this.simulator.p0_2Descr.getText(), this.simulator.p0_3Descr.getText(), this.simulator.p0_4Descr.getText(), this.simulator.p0_5Descr.getText(), this.simulator.p0_6Descr.getText(), this.simulator.p0_7Descr.getText()};
        if (this.simulator.port0Frame == null) {
            this.simulator.port0Frame = new PortPinsDescFrame(0, this.simulator.cpu.dataMemory.port0, descs);
            // Only pin 7's tooltip is copied, and only once, when the frame is created.
            this.simulator.port0Frame.setPinToolTip(7, this.simulator.p0_7Descr.getToolTipText());
            return;
        }
        this.simulator.port0Frame.setVisible(true);
    }
}
