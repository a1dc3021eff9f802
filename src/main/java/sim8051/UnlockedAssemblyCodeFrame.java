/*
 * Shows the assembly source code box in its own resizable window while the code is unlocked from
 * the main window. addSourceWindow puts the given code box into a scroll pane and then asks the
 * simulator to focus it. Hiding the window, including closing it (Swing hides a JFrame on close by
 * default), calls back into the simulator through unlockedAssemblyCodeBoxClosed. The window keeps
 * a reference to one Simulator for both calls.
 */
package sim8051;

import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

//###################################
//UNLOCKED ASSEMBLY CODE WINDOW
//###################################

//Form for the assembly source code text area window

public class UnlockedAssemblyCodeFrame extends JFrame {
	/**
	 * Set once in the constructor and used by addSourceWindow and the hide handler.
	 */
	private Simulator sim;  //code window should be associated with a simulator

    /** Creates new form UnlockedAssemblyCodeFrame. */
    public UnlockedAssemblyCodeFrame(Simulator sim) {

    	// Stored before initComponents so the simulator is in place before the hide listener can
    	// fire.
    	this.sim = sim;
    	
        initComponents();
        
        // Runs after pack, so this fixed 800 x 600 size at (50, 80) replaces the packed size.
        setBounds(50, 80, 800, 600);
    } //end constructor UnlockedAssemblyCodeFrame() with associated simulator as parameter
    
    
//#######################################
//other methods
//#######################################
    
    
    //attempt to bring source window to the front by toggling always on top
    public void refocus() {
    	// Setting always on top and clearing it at once raises the window above others without
    	// leaving it pinned there.
    	this.setAlwaysOnTop(true);
    	this.setAlwaysOnTop(false);
    } //end method refocus()
    
    
	//show an unlocked assembly code box in this window's pane
    public void addSourceWindow(AssemblyCodeBox source) {
 
    	//move source window to be displayed in pane of the current window
    	jScrollPane1.setViewportView(source);
    	// Focus is requested only after the box is installed as the viewport view.
    	sim.setAssemblyCodeBoxFocus();
    } //end method addSourceWindow()

    

//###########################
//FORM STUFF
//###########################

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    
    // Variables declaration - do not modify
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration

    
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();

        setTitle("EdSim51 - Source Code Pane - close this window to lock source code in main window");
        // componentHidden fires whether the frame is closed by the user or hidden with
        // setVisible(false), and both cases run the same simulator callback.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });

        // The scroll pane fills the whole content area through BorderLayout.CENTER.
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void formComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_formComponentHidden
    	// Each hide, including one after a repeated close, calls this again.
    	sim.unlockedAssemblyCodeBoxClosed();
    }//GEN-LAST:event_formComponentHidden

    
} //end class UnlockedAssemblyCodeFrame
