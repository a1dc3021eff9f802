/*
 * Collects the pixel sizes and fonts used to lay out the simulator GUI at two scales, small and
 * large. The small dimensions and all fonts are set by field initializers, and Java runs these
 * before the constructor body. The constructor then derives each large Dimension from its small
 * partner through getLargeDimension, which multiplies both sides by 1.5. Fonts, control button
 * metrics and the quit button width have their large values written out directly rather than
 * computed. Large Dimension fields are null until the constructor has run, so a Sizes must be
 * constructed before any of them is read.
 */
package sim8051;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * Handles dimensions of all items on the GUI.
 */

//#########################
//class Sizes
//#########################

//handles all sizes (scaling, getting initial dimensions) in one place; large sizes are the small ones scaled by 1.5

public class Sizes {
    
    
    public Sizes() {
        // Cast to int truncates the scaled value, so 1024 x 768 gives a large main window of 1536
        // x 1152.
        mainWindowWidthLarge = (int) (mainWindowWidthSmall * 1.5);
        mainWindowHeightLarge = (int) (mainWindowHeightSmall * 1.5);
        
        // Each large field comes from its small partner. Adding a new small Dimension without a
        // matching line here leaves its large field null.
        microLarge = getLargeDimension(microSmall);
        microBitFieldLarge = getLargeDimension(microBitFieldSmall);
        portBitFieldLarge = getLargeDimension(portBitFieldSmall);
        microEightBitFieldLarge = getLargeDimension(microEightBitFieldSmall);
        microSixteenBitFieldLarge = getLargeDimension(microSixteenBitFieldSmall);
        
        memoryTypeButtonLarge = getLargeDimension(memoryTypeButtonSmall);
        removeAllBreakpointsButtonLarge = getLargeDimension(removeAllBreakpointsButtonSmall);
        
        // The widening runs after scaling, so it adds exactly 20 pixels to the large width and
        // leaves the height alone: 162 x 20 scales to 243 x 30, then becomes 263 x 30.
        removeAllBreakpointsButtonLarge.setSize(removeAllBreakpointsButtonLarge.getWidth() + 20.0, removeAllBreakpointsButtonLarge.getHeight());   //show all text for this one button

        updateFreqComboBoxLarge = getLargeDimension(updateFreqComboBoxSmall); 
        
        externalHardwareLarge = getLargeDimension(externalHardwareSmall);
        adcPanelLarge = getLargeDimension(adcPanelSmall);
        // The slider uses the same 16 x 70 base as motorCurrentSmall, so both scale to 24 x 105.
        adcSliderLarge = getLargeDimension(adcSliderSmall);
        adcDisableButtonLarge = getLargeDimension(adcDisableButtonSmall);
        voltageFieldLarge = getLargeDimension(voltageFieldSmall);
        
        // The seven segment parts scale independently, so a 20 x 5 horizontal segment becomes 30 x
        // 7, because 7.5 truncates to 7.
        horizontalSevenSegmentLarge = getLargeDimension(horizontalSevenSegmentSmall);
        verticalSevenSegmentLarge = getLargeDimension(verticalSevenSegmentSmall);
        dpSegmentLarge = getLargeDimension(dpSegmentSmall);
        displayPanelLarge = getLargeDimension(displayPanelSmall);
        multiplexedDisplayPanelLarge = getLargeDimension(multiplexedDisplayPanelSmall);

        floatingExternalUartLarge = getLargeDimension(floatingExternalUartSmall);
        floatingExternalUartDataFieldLarge = getLargeDimension(floatingExternalUartDataFieldSmall);
        externalUartLarge = getLargeDimension(externalUartSmall);
        externalUartButtonLarge = getLargeDimension(externalUartButtonSmall);
        externalUartDataFieldLarge = getLargeDimension(externalUartDataFieldSmall);
        externalUartParityButtonLarge = getLargeDimension(externalUartParityButtonSmall);
        externalUartComboBoxLarge = getLargeDimension(externalUartComboBoxSmall);

        keypadButtonLarge = getLargeDimension(keypadButtonSmall);
        keypadAndGateDisableButtonLarge = getLargeDimension(keypadAndGateDisableButtonSmall);
        keypadTypesComboBoxLarge = getLargeDimension(keypadTypesComboBoxSmall);
        ledLarge = getLargeDimension(ledSmall);
        ledLcdButtonLarge = getLargeDimension(ledLcdButtonSmall);
        switchLarge = getLargeDimension(switchSmall);

        motorPanelLarge = getLargeDimension(motorPanelSmall);
        motorCurrentLarge = getLargeDimension(motorCurrentSmall);
        motorDisableButtonLarge = getLargeDimension(motorDisableButtonSmall);
        scopePanelLarge = getLargeDimension(scopePanelSmall);
        
        assemblyLarge = getLargeDimension(assemblySmall);
        assemblyCodeBoxPanelLarge = getLargeDimension(assemblyCodeBoxPanelSmall);
        messageBoxPanelLarge = getLargeDimension(messageBoxPanelSmall);
        
        zoomAndUnlockButtonsLarge = getLargeDimension(zoomAndUnlockButtonsSmall);
        
        controlPanelLarge = getLargeDimension(controlPanelSmall);
        portPinConnectionsPanelLarge = getLargeDimension(portPinConnectionsPanelSmall);

        port0PanelLarge = getLargeDimension(port0PanelSmall);
        port1PanelLarge = getLargeDimension(port1PanelSmall);
        port2PanelLarge = getLargeDimension(port2PanelSmall);
        port3PanelLarge = getLargeDimension(port3PanelSmall);
    }
    
    
    /**
     * Returns a new Dimension, so the small source is never changed and each large field owns its
     * own object. Both sides are multiplied by 1.5 and truncated toward zero. For example, 65 x 19
     * becomes 97.5 x 28.5, which is stored as 97 x 28. Odd sides therefore lose half a pixel.
     */
    private Dimension getLargeDimension(Dimension d) {
        double w = d.getWidth();
        double h = d.getHeight();
        // Rounding is not applied; the int cast drops the fraction.
        return new Dimension((int) (w * 1.5), (int) (h * 1.5));
    } //end method getLargeDimension
    
    
//#########################
//general
//#########################
    
    //main window
    public int mainWindowWidthSmall = 1024;      
    public int mainWindowHeightSmall = 768;      
    /**
     * Package-private, unlike the public small values, and filled only by the constructor.
     */
    int mainWindowWidthLarge;
    int mainWindowHeightLarge;
    
    //fonts

    public Font fontSmall = new Font("Monospaced", Font.PLAIN, 12), fontLarge = new Font("Monospaced", Font.PLAIN, 18);
    /**
     * Each large font is 1.5 times its small partner (12 to 18, 10 to 15, 20 to 30). This matches
     * the Dimension scale but is written by hand.
     */
    public Font fontBoldSmall = new Font("Monospaced", Font.BOLD, 12), fontBoldLarge = new Font("Monospaced", Font.BOLD, 18);
    public Font voltageFieldFontSmall = new Font("Monospaced", Font.PLAIN, 12), voltageFieldFontLarge = new Font("Monospaced", Font.PLAIN, 18);
    public Font microLabelSmall = new Font("Dialog", Font.BOLD, 20), microLabelLarge = new Font("Dialog", Font.BOLD, 30);
    
    /**
     * Uses Dialog rather than Monospaced, like microLabelSmall.
     */
    public Font copyrightFontSmall = new Font("Dialog", Font.PLAIN, 10), copyrightFontLarge= new Font("Dialog", Font.PLAIN, 15);
    
    public Font comboBoxFontSmall = new Font("Monospaced", Font.BOLD, 12), comboBoxFontLarge = new Font("Monospaced", Font.BOLD, 18);
    public Font switchFontSmall = new Font("Monospaced", Font.BOLD, 12), switchFontLarge = new Font("Monospaced", Font.BOLD, 18);
    public Font portPinFontSmall = new Font("Monospaced", Font.BOLD, 10), portPinFontLarge = new Font("Monospaced", Font.BOLD, 15);
    
//#########################
//microcontroller
//#########################
    
    //microcontroller panel
    public Dimension microSmall = new Dimension(420, 480);
    /**
     * Null until the constructor scales microSmall (420 x 480) to 630 x 720.
     */
    public Dimension microLarge;
    
    //bit fields
    public Dimension portBitFieldSmall = new Dimension(20, 15), portBitFieldLarge, microBitFieldSmall = new Dimension(18, 19), microBitFieldLarge, microEightBitFieldSmall = new Dimension(42, 19), 
            microEightBitFieldLarge, microSixteenBitFieldSmall = new Dimension(65, 19), microSixteenBitFieldLarge; 
    
    //update frequency combo box
    public Dimension updateFreqComboBoxSmall = new Dimension(65, 19), updateFreqComboBoxLarge;

    //insets
    public Insets insets = new Insets(0, 35, 0, 0);
    
    //memory type buttons
    public Dimension memoryTypeButtonSmall = new Dimension(90, 19), memoryTypeButtonLarge;
    
    //remove all breakpoints button
    public Dimension removeAllBreakpointsButtonSmall = new Dimension(162, 20), removeAllBreakpointsButtonLarge;
    
//#########################
//external hardware panel
//#########################
    
    //external hardware panel
    public Dimension externalHardwareSmall = new Dimension(1024, 210), externalHardwareLarge;
    
    //ADC
    public Dimension adcPanelSmall = new Dimension(85, 100), adcPanelLarge, adcSliderSmall = new Dimension(16, 70), adcSliderLarge, adcDisableButtonSmall = new Dimension(150, 21), 
            adcDisableButtonLarge, voltageFieldSmall = new Dimension(48, 19), voltageFieldLarge;
    
    //seven segment display
    public Dimension horizontalSevenSegmentSmall = new Dimension(20, 5), horizontalSevenSegmentLarge, verticalSevenSegmentSmall = new Dimension(5, 12), verticalSevenSegmentLarge, 
            dpSegmentSmall = new Dimension(5, 5), dpSegmentLarge;
    /**
     * Scales to 60 x 70, since 47 times 1.5 is 70.5 and truncates to 70.
     */
    public Dimension displayPanelSmall = new Dimension(40, 47), displayPanelLarge;
    /**
     * Scales to 255 x 82.
     */
    public Dimension multiplexedDisplayPanelSmall = new Dimension(170, 55), multiplexedDisplayPanelLarge;
    
    //UART
    public Dimension floatingExternalUartSmall = new Dimension(900, 600), floatingExternalUartLarge;
    /**
     * Both floating UART sizes scale exactly, to 1350 x 900 and 1125 x 375.
     */
    public Dimension floatingExternalUartDataFieldSmall = new Dimension(750, 250), floatingExternalUartDataFieldLarge;
    /**
     * The 17-pixel button heights truncate from 25.5 to 25, while the 18-pixel combo box becomes
     * 27.
     */
    public Dimension externalUartSmall = new Dimension(310, 115), externalUartLarge, externalUartButtonSmall = new Dimension(67, 17), externalUartButtonLarge, 
            externalUartDataFieldSmall = new Dimension(200, 40), externalUartDataFieldLarge, externalUartParityButtonSmall = new Dimension(90, 17), externalUartParityButtonLarge, 
            externalUartComboBoxSmall = new Dimension(95, 18), externalUartComboBoxLarge;
    
    //keypad, LED, and switch
    public Dimension keypadButtonSmall = new Dimension(16, 16), keypadButtonLarge, keypadAndGateDisableButtonSmall = new Dimension(105, 21), keypadAndGateDisableButtonLarge, 
            keypadTypesComboBoxSmall = new Dimension(90, 18), keypadTypesComboBoxLarge, ledSmall = new Dimension(10, 10), ledLarge, ledLcdButtonSmall = new Dimension(170, 21), 
            ledLcdButtonLarge, switchSmall = new Dimension(16, 16), switchLarge;

    //motor 
    public Dimension motorPanelSmall = new Dimension(125, 110), motorPanelLarge, motorCurrentSmall = new Dimension(16, 70), motorCurrentLarge, motorDisableButtonSmall = new Dimension(120, 21), 
            motorDisableButtonLarge;
    
    //scope
    public Dimension scopePanelSmall = new Dimension(320, 175), scopePanelLarge;
    
//#########################
//assembly frame
//#########################
    
    //buttons in the control panel, other than the quit button
    public double controlButtonPerLetterWidthSmall = 9.7;              //default sizing for control buttons (menu options) - width per letter
    /**
     * Width is per letter, so a control button's width depends on its label length, for example 4
     * letters give 38.8 at small scale.
     */
    public int controlButtonHeightSmall = 20;
    /**
     * Hand-set to 1.5 times the small values: 9.7 becomes 14.55 and 20 becomes 30.
     */
    public double controlButtonPerLetterWidthLarge = 14.55;
    public int controlButtonHeightLarge = 30;
    
    //main quit button
    public int quitButtonWidthSmall = 12;
    /**
     * Also 1.5 times the small value, and not derived in the constructor.
     */
    public int quitButtonWidthLarge = 18;
    
    //main assembly GUI
    public Dimension assemblySmall = new Dimension(610, 480), assemblyLarge;
    
    //panels
    public Dimension assemblyCodeBoxPanelSmall = new Dimension(320, 420), assemblyCodeBoxPanelLarge, messageBoxPanelSmall = new Dimension(305, 40), messageBoxPanelLarge;
    /**
     * Scales to 480 x 30, matching controlButtonHeightLarge.
     */
    public Dimension controlPanelSmall = new Dimension(320, 20), controlPanelLarge;
    
    //port pin connections panel
    public Dimension portPinConnectionsPanelSmall = new Dimension(290, 480), portPinConnectionsPanelLarge;
    /**
     * Scales to 22 x 22, since 22.5 truncates.
     */
    public Dimension zoomAndUnlockButtonsSmall = new Dimension(15, 15), zoomAndUnlockButtonsLarge;
    /**
     * Port 1 and port 2 have narrower bases than ports 0 and 3; all four heights scale from 120 to
     * 180.
     */
    public Dimension port0PanelSmall = new Dimension(250, 120), port0PanelLarge, port1PanelSmall = new Dimension(214, 120), 
            port1PanelLarge, port2PanelSmall = new Dimension(166, 120), port2PanelLarge, port3PanelSmall = new Dimension(250, 120), port3PanelLarge;
    
} //end class Sizes
