/*
 * Shows a borderless, semi-transparent message window owned by the clock frame, which hides itself
 * after a set time. getInstance hands out one shared object. initMessageDialog must run first,
 * because it creates the dialog, background panel and text area that the setters use.
 * setVisible(true) shows the window at full opacity and schedules DialogClose on a new
 * java.util.Timer; after duration milliseconds it fades the window out on the timer's thread.
 * Clicking the text hides it at once.
 */
package velridor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;

public final class MessageDialog {
	Clockmaker ownerForm;
	JDialog dialog;
	JTextArea messageText;
	BackgroundPane background;
	private static MessageDialog instance;
	long startTime;
	int x,y;
	public int spacing = 0;
	public String side = "top";
	long duration = 8000; //msec
	/**
	 * Starts at 0 and becomes 1 after the first failed reflective opacity call; it never returns
	 * to 0, so later setAlpha calls skip reflection.
	 */
	int opaqueMode = 0;

	boolean visible = false;
	/**
	 * volatile because DialogClose reads it on the timer thread while setVisible replaces it on
	 * the caller's thread.
	 */
	volatile Timer timer = null;
	// State: busy|idle
	String state = "idle";

	MessageDialog(){
		instance = null;
	}

	public static MessageDialog getInstance() {

		if(instance == null){
			instance = new MessageDialog();
		}

		return instance;
	}

	void setStartTime(){
		startTime = System.currentTimeMillis();
	}

	/**
	 * initialize JDialog
	 * @param owner		owner form object. this will be linked to dialog
	 */
	void initMessageDialog(Clockmaker owner) {
		this.ownerForm = owner;
		// Non-modal, so the clock frame stays usable while a message shows.
		this.dialog = new JDialog(owner.frame, "Message", false);
		JRootPane rootPane = this.dialog.getRootPane();
		rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
        this.dialog.setUndecorated(true);
		this.dialog.setLayout(null);
		this.setStartTime();
		this.dialog.pack();

		// alpha transparent support
        dialog.getRootPane().putClientProperty("Window.alpha", new Float(0.8f));

    	background = new BackgroundPane();
    	background.setLayout(null);
    	background.setBackground(new Color(0,0,0,0)); //full transparent/alpha
		dialog.add(background);

        messageText = new MessageText();
		messageText.setEditable(false);
		Font font = new Font("SansSerif", Font.PLAIN, 13);
		messageText.setFont(font);
		messageText.setLineWrap(true);
		messageText.setBackground(new Color(0,0,0,0)); //full transparent/alpha
		this.setFontColor("#333333");
    	setTextPosition(200, 10);
        background.add(messageText);

       	try {
			setOpaque(this.dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is shown at opacity 0, so it stays unseen until setVisible(true) raises its
		// alpha.
		setAlpha(this.dialog, 0);

		dialog.setVisible(true);
	}

	static public boolean supportsPerAlphaPixel() throws Exception {
		// Returns true when the class loads and throws otherwise, so it never returns false.
		boolean support = false;

		try {
			Class.forName("com.sun.awt.AWTUtilities");
			support = true;
		} catch (Exception exp) {
			throw new Exception("Alpha pixel not supported");
		}
		return support;
	}

	public static void setOpaque(Window window, boolean opaque) throws Exception {
		try {
			Class<?> awtUtilsClass = Class.forName("com.sun.awt.AWTUtilities");

			if (awtUtilsClass != null) {
				// Any failure, including a missing class, is rethrown as a plain Exception;
				// initMessageDialog prints it and carries on.
				Method method = awtUtilsClass.getMethod("setWindowOpaque", Window.class, boolean.class);
				method.invoke(null, window, opaque);
			}
		} catch (Exception exp) {
			throw new Exception("Window opacity not supported");
		}
	}

	void setVisible(boolean value){
		this.dialog.repaint();
		if(value){
			this.setStartTime();
			this.setState("busy");
			// Cancelling the previous timer restarts the full duration for each new message. A
			// fade already running is stopped by the owner check in DialogClose, not by cancel.
			if(this.timer!=null) this.timer.cancel();
			this.timer = new Timer();
			// duration is read only here, so setDuration affects the next message only.
			this.timer.schedule(new DialogClose(), this.duration);
			this.setAlpha(this.dialog, 1);

		}else{
			// A pending auto-hide would show the message again for its fade.
			if(this.timer!=null) this.timer.cancel();
			this.setAlpha(this.dialog, 0);
			this.setState("idle");
		}
		this.dialog.repaint();
	}

	public class BackgroundPane extends JPanel {

		private static final long serialVersionUID = 1L;
		private Image image = null;

		public BackgroundPane() {
			setOpaque(false);
			putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		}

		public void setImage(Image image) {
			this.image = image;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image == null) {
				return;
			}
			g.drawImage(image, 0, 0, this);
		}
	}

	void setBackgroundImage(String filepath){
		File file = new File(filepath);
		try {
			// ImageIO.read returns null for unreadable formats, and paintComponent then draws
			// nothing.
			BufferedImage image = ImageIO.read(file);
			background.setImage(image);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The background panel sits in a null layout, so its size must be set along with the dialog's.
	 */
	void setSize(int width, int height){
		this.dialog.setSize(width, height);
		this.background.setSize(width, height);
	}

	void setRelativePosition(int x, int y){
		this.x = x;
		this.y = y;
	}

	void setPosition(int x, int y){
		this.dialog.setLocation(x, y);
	}

	void setTextSize(int width, int height){
		this.messageText.setSize(width, height);
	}

	void setTextPosition(int x, int y){
		this.messageText.setLocation(x, y);
	}

	void setText(String value){
		this.messageText.setText(value);
		this.dialog.repaint();
	}

	class DialogClose extends TimerTask{
		// The timer this fade belongs to. A newer message replaces it, and the fade then stops.
		Timer owner = timer;

		@Override
		public void run(){
			setState("busy");
			// Steps opacity down from 1 by 0.05 with a 10 ms sleep each, about 20 steps or roughly
			// 0.2 s. The setAlpha(0) after the loop makes the end exact despite float rounding.
			for(float opacity = 1;opacity >= 0;opacity=(float) (opacity-0.05)){
				// Timer.cancel does not interrupt a task that is already running, so this check is
				// what ends an outdated fade.
				if(timer != owner) return;
				setAlpha(dialog, opacity);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(timer != owner) return;
			setAlpha(dialog, 0);
			// Only the task whose timer is still current sets the state back to idle.
			setState("idle");
		}
	}

	// inner class for JTextArea
	public class MessageText extends JTextArea implements MouseListener {
		MessageText(){
			super();
			this.addMouseListener(this);
		}

		private static final long serialVersionUID = 1L;
		/**
		 * Hides the dialog through the shared instance, which also cancels any pending fade.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			//set invisible
			MessageDialog.instance.setVisible(false);
		}
		@Override
		public void mouseEntered(MouseEvent arg0) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		@Override
		public void mouseExited(MouseEvent arg0) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		@Override
		public void mousePressed(MouseEvent arg0) {
		}
		@Override
		public void mouseReleased(MouseEvent arg0) {
		}
	}
	void setState(String value){
		this.state = value;
	}
	String getState(){
		return this.state;
	}

	void setFontColor(String value){
		ArrayList<Integer> rgb = new ArrayList<Integer>();
		// Takes the first six consecutive hex digits anywhere in the value, so "#333333" gives
		// Color(51, 51, 51). A value without six hex digits leaves the colour unchanged.
		Pattern pattern = Pattern.compile("([0-9a-fA-F]{2})([0-9a-fA-F]{2})([0-9a-fA-F]{2})");
		Matcher matcher = pattern.matcher(value);
		if(matcher.find()){
			rgb.add(Integer.parseInt(matcher.group(1),16));
			rgb.add(Integer.parseInt(matcher.group(2),16));
			rgb.add(Integer.parseInt(matcher.group(3),16));
			Color color = new Color(rgb.get(0), rgb.get(1),rgb.get(2));
			this.messageText.setForeground(color);
		}
	}

	void setFontSize(int value){
		Font newFont = new Font("SansSerif", Font.PLAIN, value);
		this.messageText.setFont(newFont);
	}

	void setAlpha(JDialog dialog, float alpha){
		if(opaqueMode == 1){ // AWTUtilities unavailable, use the client property
			dialog.getRootPane().putClientProperty("Window.alpha", new Float(alpha));
		}else{
			try {
				Class<?> awtutil = Class.forName ("com.sun.awt.AWTUtilities");
				final Method setWindowOpacity = awtutil.getMethod ("setWindowOpacity",Window.class,float.class);
				setWindowOpacity.invoke (null, dialog, alpha);
			}catch (Exception ex) {//if failed -> fall back to the client property
				// This call still gets its alpha through the client property, and opaqueMode keeps
				// later calls on that path.
				dialog.getRootPane().putClientProperty("Window.alpha", new Float(alpha));
				opaqueMode = 1;
			}
		}
	}

	void reset(){
			// Only cancels the timer; alpha and state stay as they are.
			if(this.timer!=null) this.timer.cancel();
	}

	void setDuration(long value){
		this.duration = value;
	}
	
	long getDuration(){
		return this.duration;
	}
}
