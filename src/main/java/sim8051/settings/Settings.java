/*
 * The simulator's settings, held in memory for the running program: the size mode of the window
 * (small or large) and the keypad type (0: a press latches a key, 1: a key is closed only while the
 * mouse is held on it).
 */
package sim8051.settings;

public class Settings {
	private boolean small = true;	// The window starts in the small size
	private int keypadType = 0;

	public boolean isSmall(){
		return small;
	}

	public void setSmall(boolean small){
		this.small = small;
	}

	public int getKeypadType(){
		return keypadType;
	}

	public void setKeypadType(int keypadType){
		this.keypadType = keypadType;
	}
}
