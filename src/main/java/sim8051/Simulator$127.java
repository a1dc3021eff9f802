/*
 * Shows the port 3 pin description window on a click. The first click builds it and stores it in
 * the simulator; later clicks reshow it.
 */
package sim8051;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Simulator$127 extends MouseAdapter {
    private final Simulator simulator;

    Simulator$127(Simulator simulator) {
        this.simulator = simulator;
    }

    public void mouseClicked(MouseEvent evt) {
        // All eight pin labels are read on every click but are used only when the frame is built.
        String[] descs = {this.simulator.p3_0Descr.getText(), this.simulator.p3_1Descr.getText(), this.simulator.p3_2Descr.getText(), this.simulator.p3_3Descr.getText(), this.simulator.p3_4Descr.getText(), this.simulator.p3_5Descr.getText(), this.simulator.p3_6Descr.getText(), this.simulator.p3_7Descr.getText()};
        if (this.simulator.port3Frame == null) {
            this.simulator.port3Frame = new PortPinsDescFrame(3, this.simulator.cpu.dataMemory.port3, descs);
            // Only pin 3's tooltip is copied, and only once, when the frame is created.
            this.simulator.port3Frame.setPinToolTip(3, this.simulator.p3_3Descr.getToolTipText());
            return;
        }
        this.simulator.port3Frame.setVisible(true);
    }
}
