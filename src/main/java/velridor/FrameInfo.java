package velridor;

/*
 * stores an action name and its value
 */
public class FrameInfo {
	String command;
	int value;

	/**
	 * Overwrites both fields, so one object can be reused.
	 */
	void set(String command, int value){
		this.command = command;
		this.value = value;
	}
}
