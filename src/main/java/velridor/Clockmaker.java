/*
 * Runs a desktop clock in an undecorated, see-through dialog whose look comes from a theme folder.
 * The constructor loads settings, picks and loads a theme, stacks a drawing panel under a
 * mouse-handling label, builds the popup menu and tray, shows the window, then starts a motion
 * thread. Roughly 30 times a second that thread moves pendulums and sprites and queues a repaint
 * on the event thread. When the second changes, it also calls onTick, which sets the hand angles.
 * loadTheme sorts the theme's sprites into type lists that these loops walk, and a shutdown hook
 * saves the settings.
 */
package velridor;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Clockmaker {
	/**
	 * Every sprite of the current theme, in the order PaintPane draws them. loadTheme replaces the
	 * whole list with the ThemeLoader's list, so the ArrayList made in the constructor is dropped.
	 */
	List<Sprite> spriteList;
	/**
	 * Subsets of spriteList, chosen by sprite type. loadTheme clears them and fills them again on
	 * each load.
	 */
	List<Sprite> handList;
	List<Sprite> pendulumList;
	List<Sprite> rotatorList;
	List<Sprite> digitSetList;

	List<String> themeList;

	public int width = 0;
	public int height = 0;
	/**
	 * Applied to drawing in PaintPane and to the dialog offsets in syncMessageDialogPosition. The
	 * window itself is always sized from the unscaled width and height.
	 */
	public double scale = 1.0;

	public String title;
	public String currentTheme;
	public String platform;
	ThemeLoader themeLoader;
	TaskTray taskTray;
	MyCalendar calendar = MyCalendar.getInstance();
	ConfigLoader config;

	/**
	 * initPopupMenu reads these flags once to set its check items. After that, the item listeners
	 * write them back.
	 */
	boolean alwaysOnTop = false;
	boolean soundEnabled = true;
	boolean dialogEnabled = true;
	boolean themeSelectable = false;
	
	public JDialog frame = new JDialog();
	public JLabel splashLabel;
	public PaintPane paintPane;

	public MessageDialog messageDialog = MessageDialog.getInstance();

	BufferedImage img;

	public static void main(String[] args) {
		new Clockmaker();
	}

	private Clockmaker() {
		// setIconImage compares this with "win" and "mac" to pick an icon.
		platform = Functions.getPlatform();

		spriteList = new ArrayList<Sprite>();
		// The motion thread walks these while a reload on the event thread fills them again.
		handList = new CopyOnWriteArrayList<Sprite>();
		pendulumList = new CopyOnWriteArrayList<Sprite>();
		rotatorList = new ArrayList<Sprite>();
		digitSetList = new ArrayList<Sprite>();

		JRootPane rootPane = frame.getRootPane();
		rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		rootPane.putClientProperty("apple.awt.UIElement", Boolean.TRUE);
		rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
		// setUndecorated throws IllegalComponentStateException once the dialog is displayable, so
		// it has to stay before frame.pack below.
		frame.setUndecorated(true);

		// 2つのレイヤーを重ねる。
		JLayeredPane layer = new JLayeredPane();
		layer.setLocation(0, 0);

		messageDialog.initMessageDialog(this);

		calendar.update();
		frame.pack();

		config = new ConfigLoader(this);
		config.load();

		// Only folder names under ./theme count. If that folder has no subfolders, get(0) throws
		// IndexOutOfBoundsException and the clock never opens.
		themeList = getThemeList();
		if (!themeList.contains(currentTheme)) {
			currentTheme = themeList.get(0);
		}

		// Sets title, width and height, which the sizing calls below depend on.
		loadTheme();

		// Also runs on System.exit from the exit menu item, so settings changed in the menus get
		// saved.
		Runtime.getRuntime().addShutdownHook(new Shutdown());

		// 背景画像表示用
		paintPane = new PaintPane();
		// JLayeredPane has no layout manager, so each child gets an explicit size or bounds. The
		// label on layer 2 sits above the panel and gets every mouse event.
		layer.add(paintPane);
		layer.setLayer(paintPane, 1);

		frame.setTitle(title);
		try {
			// If the reflective call fails, the trace is printed and the window just stays opaque.
			setOpaque(frame, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(width, height);

		paintPane.setSize(width, height);

		DragWindowListener dwl = new DragWindowListener();

		// マウス制御用ウィンドウ
		splashLabel = new JLabel();
		splashLabel.addMouseListener(dwl);
		splashLabel.addMouseMotionListener(dwl);
		splashLabel.setBounds(0, 0, width, height);

		layer.add(splashLabel);
		layer.setLayer(splashLabel, 2);

		splashLabel.setVerticalTextPosition(SwingConstants.TOP);

		// Needs splashLabel, themeList and the loaded flags, so it must come after all three.
		initPopupMenu();

		try {
			taskTray = new TaskTray(this);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (AWTException | UnsupportedOperationException e1) {
			// UnsupportedOperationException: the desktop has no system tray. The clock runs without it.
			e1.printStackTrace();
		}

		// 設定ファイルの最前面表示を、ウィンドウとトレイのメニューに反映する。
		frame.setAlwaysOnTop(alwaysOnTop);
		if (taskTray != null) {
			taskTray.onTopItem.setState(alwaysOnTop);
		}

		// Needs themeLoader and, where the desktop has a tray, taskTray to be set.
		setIconImage();

		frame.add(layer);

		frame.setVisible(true);
		if (taskTray != null) {
			taskTray.showIcon();
		}

		frame.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				syncMessageDialogPosition();
			}
		});
		// getLocationOnScreen throws unless the window is showing, so this call has to stay after
		// setVisible.
		syncMessageDialogPosition();

		// The thread is not a daemon, so the process keeps running until System.exit is called.
		MotionThread motionThread = new MotionThread();

		motionThread.start();
	}

	/**
	 * Puts the message dialog on the side named by messageDialog.side, centered along that side
	 * and spacing pixels away. For example, with side "top", the frame at (100,200), width 200,
	 * scale 0.5, and a dialog 80×40 with spacing 10: y = 200−40−10 = 150 and x = 100 +
	 * round(50−40) = 110. An unknown side puts the dialog at (0,0).
	 */
	void syncMessageDialogPosition() {
		Point pt = frame.getLocationOnScreen();
		int x = 0;
		int y = 0;

		if (messageDialog.side.equals("top")) {
			y = pt.y - messageDialog.dialog.getHeight() - messageDialog.spacing;
			x = pt.x + (int) Math.round((frame.getWidth() * scale / 2.0) - (messageDialog.dialog.getWidth() / 2.0));
		} else if (messageDialog.side.equals("right")) {
			y = pt.y + (int) Math.round(((frame.getHeight() * scale) - messageDialog.dialog.getHeight()) / 2.0);
			x = pt.x + (int) Math.round(frame.getWidth() * scale) + messageDialog.spacing;
		} else if (messageDialog.side.equals("bottom")) {
			y = pt.y + (int) Math.round(frame.getHeight() * scale) + messageDialog.spacing;
			x = pt.x + (int) Math.round((frame.getWidth() * scale / 2.0) - (messageDialog.dialog.getWidth() / 2.0));
		} else if (messageDialog.side.equals("left")) {
			y = pt.y + (int) Math.round(((frame.getHeight() * scale) - messageDialog.dialog.getHeight()) / 2.0);
			x = pt.x - messageDialog.dialog.getWidth() - messageDialog.spacing;
		}

		messageDialog.setPosition(x, y);
	}

	/**
	 * Check if windowing system supports per alphaPixel transparent painting.
	 * 
	 * @return True if per pixel transparent painting can be done, false
	 *         otherwise.
	 * @throws Exception 
	 */
	public static boolean supportsPerAlphaPixel() throws Exception {
		// Either returns true or throws, so callers never get false.
		boolean support = false;

		try {
			Class.forName("com.sun.awt.AWTUtilities");

			support = true;
		} catch (Exception exp) {
			throw new Exception("Alpha pixel not supported");
		}

		return support;
	}

	/**
	 * Sets the opaque property of this window. An opaque window has all of its
	 * pixels completely opaque. By default, a window is opaque. This method
	 * sets an opaque property if supplied opaque argument is <code>true</code>
	 * and makes a window translucent if supplied opaque argument is
	 * <code>false</code>. The translucent window's pixals are considered
	 * completely transparents, see the
	 * <code>com.sun.awt.AWTUtilities.setWindowOpaque</code>.
	 * 
	 * @param window
	 *            to set opaque. Cannot be null.
	 * @param opaque
	 *            to set to the provide window. If set to <code>false</code>
	 *            the window becomes translucent, thus all mouse events that
	 *            pass through such a window will be forwarded to the underneath
	 *            visible window, otherwise it becomes opaque.
	 * @throws Exception 
	 */
	public static void setOpaque(Window window, boolean opaque) throws Exception {
		// Calls the static setWindowOpaque through reflection, passing a null receiver. Any
		// failure, including a missing class, is rethrown as a plain Exception and the original
		// cause is dropped.
		try {
			Class<?> awtUtilsClass = Class.forName("com.sun.awt.AWTUtilities");

			if (awtUtilsClass != null) {
				Method method = awtUtilsClass.getMethod("setWindowOpaque", new Class[] { Window.class, boolean.class });
				method.invoke(null, new Object[] { window, Boolean.valueOf(opaque) });
			}
		} catch (Exception exp) {
			throw new Exception("Window opacity not supported");
		}
	}

	/**
	 * A non-opaque panel that draws the visible sprites, scaled, over whatever lies behind the
	 * window.
	 */
	public class PaintPane extends JPanel {
		private static final long serialVersionUID = 1L;

		public PaintPane() {
			setOpaque(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Works on a copy so the hints and the scale don't leak into other painting on g. The
			// copy is disposed at the end.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

			// Sprites use theme-pixel coordinates. At 50% scale, a sprite at x=100 lands at screen
			// x=50.
			g2d.scale(scale, scale);

			for (Sprite sprite : spriteList) {
				if (sprite.isVisible()) {
					sprite.draw(g2d);
				}
			}
			g2d.dispose();
		}
	}

	/**
	 * Runs on the motion thread once per change of second. At 10:15:30 with hour 10: the long hand
	 * is 15·6 + 30/60·6 = 93°, the short hand is 10·30 + 15/60·30 = 307.5°, and the second hand is
	 * 180°.
	 */
	void onTick() {
		calendar.update();

		TaskScheduler.getInstance().run(true, isSoundEnabled(), isDialogEnabled());

		for (Sprite current : handList) {
			if (current.getType().equals("long_hand")) {
				current.setAngle((calendar.minute * 6) + (calendar.second / 60.0 * 6.0));
			} else if (current.getType().equals("short_hand")) {
				current.setAngle((calendar.hour * 30) + (calendar.minute / 60.0 * 30));
			} else if (current.getType().equals("second_hand")) {
				current.setAngle(calendar.second * 6);
			}
		}
	}

	/**
	 * Keeps time in fixed point, with milliseconds shifted left 16 bits, so fractions of a
	 * millisecond carry from frame to frame.
	 */
	class MotionThread extends Thread {
		int hour;
		int hour24;
		int min;
		int sec;
		int prevSec;

		long ms;
		long error = 0;

		int fps = 30;
		/**
		 * (1000<<16)/30 = 2184533, which is about 33.33 ms per frame.
		 */
		long idealSleep = (1000 << 16) / fps;

		long oldTime;
		long newTime = System.currentTimeMillis() << 16;

		Runnable repaintTask = new Runnable() {
			public void run() {
				paintPane.repaint();
			}
		};

		public void run() {
			oldTime = newTime;
			// Starts from the current second, so the first onTick waits until the second next
			// changes.
			prevSec = Calendar.getInstance().get(Calendar.SECOND);
			while (true) {
				sec = Calendar.getInstance().get(Calendar.SECOND);
				ms = System.currentTimeMillis();

				if (prevSec != sec) {
					onTick();
				}

				pendulumMotion(ms);
				spriteMotion(ms);

				newTime = System.currentTimeMillis() << 16;
				// The time left in the frame, minus the last frame's oversleep. For example, 5 ms
				// of work and 1 ms of error give 33.33−5−1 = 27.33, and the >>16 makes it a 27 ms
				// sleep. Anything under 2 ms, or over 1<<29 (8192 ms), falls back to 2 ms.
				long sleepTime = idealSleep - (newTime - oldTime) - error;
				if (sleepTime < 2 << 16 || sleepTime > 1 << 29) {
					sleepTime = 2 << 16;
				}
				oldTime = newTime;

				try {
					Thread.sleep(sleepTime >> 16);
				} catch (InterruptedException e) {
				}

				// The panel is repainted on the event thread, not from this thread.
				SwingUtilities.invokeLater(repaintTask);

				newTime = System.currentTimeMillis() << 16;
				// How far the sleep overran the request. The next frame subtracts this amount.
				error = newTime - oldTime - sleepTime;
				prevSec = sec;
			}
		}
	}

	/**
	 * The ms argument is ignored: each pendulum uses the time elapsed since its own start time.
	 */
	void pendulumMotion(long ms) {
		for (Sprite current : pendulumList) {
			ms = System.currentTimeMillis() - current.getStartTime();
			double rate = 0.0;
			int dir = current.getDirection();

			// 0 to 1
			double progress = ms / (current.getPeriod() * 1000.0);

			if (current.getEasingType().equals("swing")) {
				rate = Math.sin(Math.toRadians(360.0 * progress));
			} else {
				// A triangle wave with the same phase as the sine. At w=0,1,2,3, rate is
				// min(1,3)−1=0, min(2,2)−1=1, min(3,1)−1=0 and min(4,0)−1=−1.
				double w = 4.0 * (progress % 1.0);
				rate = Math.min(Math.abs(w + 1.0), Math.abs(w - 3.0)) - 1.0;
			}

			// Once a full period has passed, the start time is reset so progress starts again from
			// 0. The angle set in this frame still uses the old progress.
			if (ms >= (current.getPeriod() * 1000.0)) {
				current.setStartTime();
			}

			// For example, default angle 0, amplitude 20, direction 1 and rate 1 give 20°.
			current.setAngle(current.getDefaultAngle() + (dir * current.getAmplitude() * rate));
		}
	}

	/**
	 * Every sprite gets the same timestamp for the frame.
	 */
	void spriteMotion(long ms) {
		for (Sprite current : spriteList) {
			current.motion(ms);
		}
	}

	class Shutdown extends Thread {
		public void run() {
			config.save();
		}
	}

	/**
	 * Reads ./theme relative to the working directory. listFiles returns null when that folder is
	 * missing, and the loop then throws NullPointerException. The order of names follows listFiles
	 * and is not sorted.
	 */
	List<String> getThemeList() {
		File file_dir = new File("theme");
		File[] tmp_list = file_dir.listFiles();
		List<String> theme_list = new ArrayList<String>();

		for (File file : tmp_list) {
			if (file.isDirectory()) {				
				theme_list.add(file.getName());
			}
		}

		return (theme_list);
	}

	/**
	 * initPopupMenu replaces this instance.
	 */
	JPopupMenu popup = new JPopupMenu();
	JCheckBoxMenuItem onTopItem;
	JCheckBoxMenuItem soundEnabledItem;
	JCheckBoxMenuItem dialogEnabledItem;
	JMenuItem reloadItem;
	JMenuItem exitItem;
	JMenu themeMenu;
	JMenu scaleMenu;

	/**
	 * Builds the right-click menu for the clock label: theme choice, scale, always-on-top, sound,
	 * dialog and exit.
	 */
	void initPopupMenu() {
		popup = new JPopupMenu();

		onTopItem = new JCheckBoxMenuItem("常に最前面に表示");
		soundEnabledItem = new JCheckBoxMenuItem("音声");
		dialogEnabledItem = new JCheckBoxMenuItem("ダイアログ");
		scaleMenu = new JMenu("サイズ");

		soundEnabledItem.setState(soundEnabled);
		onTopItem.setState(alwaysOnTop);
		dialogEnabledItem.setState(dialogEnabled);

		reloadItem = new JMenuItem("再読み込み");
		exitItem = new JMenuItem("終了");

		themeMenu = new JMenu("テーマ");

		themeMenu.add(reloadItem);
		themeMenu.addSeparator();

		String name;
		boolean isSelected;
		ButtonGroup themeGroup = new ButtonGroup();

		for (Iterator<String> i = themeList.iterator(); i.hasNext();) {
			name = i.next();

			isSelected = name.equals(currentTheme);
			
			JRadioButtonMenuItem radio = new JRadioButtonMenuItem(name, isSelected);
			themeGroup.add(radio);
			themeMenu.add(radio);
			// The listener doesn't check e.getStateChange(), so it also fires for the item being
			// deselected. ButtonGroup deselects the old item first, so the newly chosen theme is
			// the one loaded last.
			radio.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					JRadioButtonMenuItem item = (JRadioButtonMenuItem) e.getSource();
					currentTheme = item.getText();
					reloadTheme();
				}
			});
		}

		onTopItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (taskTray != null) {
					// Keeps the tray's check item in step with this one.
					taskTray.onTopItem.setState(onTopItem.getState());
				}
				if (onTopItem.getState()) {
					frame.setAlwaysOnTop(true);
				} else {
					frame.setAlwaysOnTop(false);
				}
			}
		});

		soundEnabledItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (soundEnabledItem.getState()) {
					soundEnabled = true;
				} else {
					soundEnabled = false;
				}
			}
		});

		dialogEnabledItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dialogEnabledItem.getState()) {
					dialogEnabled = true;
				} else {
					dialogEnabled = false;
				}
			}
		});

		reloadItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadTheme();
			}
		});

		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		ButtonGroup scaleGroup = new ButtonGroup();

		// Adds items for 100, 75, 50 and 25. The exact comparison works because each i/100.0 is
		// exactly representable. If the configured scale is any other value, no item starts
		// selected.
		for (int i = 100; i >= 25; i -= 25) {
			String label = String.valueOf(i) + "%";
			JRadioButtonMenuItem scaleItem = new JRadioButtonMenuItem(label);
			if (i / 100.0 == scale) {
				scaleItem.setSelected(true);
			}

			scaleItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JRadioButtonMenuItem src = (JRadioButtonMenuItem) e.getSource();
					// Strips everything but digits, so "75%" becomes 75 and then 0.75. Only the
					// drawing and the dialog position change: the window keeps its size.
					double value = Double.valueOf(src.getText().replaceAll("[^0-9]", "")) / 100.0;
					scale = value;
					syncMessageDialogPosition();
				}
			});

			scaleGroup.add(scaleItem);
			scaleMenu.add(scaleItem);
		}

		// The theme menu, including its reload item, appears only when themeSelectable is set.
		if (themeSelectable) {
			popup.add(themeMenu);
		}
		popup.add(scaleMenu);
		popup.add(onTopItem);
		popup.add(soundEnabledItem);
		popup.add(dialogEnabledItem);
		popup.addSeparator();
		popup.add(exitItem);

		// Attached to the label because that is the top layer and receives the mouse clicks.
		splashLabel.setComponentPopupMenu(popup);
	}

	/**
	 * Makes a new ThemeLoader on every call and copies its title, size and sprites. Sprites of
	 * other types stay only in spriteList.
	 */
	void loadTheme() {		
		themeLoader = new ThemeLoader(this);
		themeLoader.loadTheme(currentTheme);

		title = themeLoader.title;
		width = themeLoader.width;
		height = themeLoader.height;

		spriteList = themeLoader.getSpriteList();

		String type;
		handList.clear();
		pendulumList.clear();
		digitSetList.clear();
		for (Sprite sprite : spriteList) {
			type = sprite.getType();
			if (type.equals("short_hand") || type.equals("long_hand") || type.equals("second_hand")) {
				handList.add(sprite);
			} else if (type.equals("pendulum")) {
				pendulumList.add(sprite);
			} else if (type.equals("datetime")) {
				digitSetList.add(sprite);
			}
		}
	}

	/**
	 * Resets the scheduler and rebuilds the message dialog before loading. It then resizes all
	 * three components to the new theme, moves the dialog and replaces the icons.
	 */
	void reloadTheme() {
		TaskScheduler.getInstance().reset();
		messageDialog.setVisible(false);
		messageDialog.reset();
		messageDialog.initMessageDialog(this);

		loadTheme();

		frame.setSize(width, height);
		paintPane.setSize(width, height);
		splashLabel.setSize(width, height);

		syncMessageDialogPosition();
		setIconImage();
	}

	boolean isSoundEnabled() {
		return (soundEnabled);
	}

	boolean isDialogEnabled() {
		return (dialogEnabled);
	}

	void setIconImage() {
		Image icon = null;
		// Prefers the icon for this platform, then the theme's default icon. If there is none, it
		// shows an error and keeps the current icons.
		if (platform.equals("win") && themeLoader.winIcon != null) {
			icon = themeLoader.winIcon;
		} else if (platform.equals("mac") && themeLoader.macIcon != null) {
			icon = themeLoader.macIcon;
		} else if (themeLoader.defaultIcon != null) {
			icon = themeLoader.defaultIcon;
		} else {
			AppDialog.errorDialog("アイコンが見つかりません");
			return;
		}
		if (taskTray != null) {
			taskTray.setIconImage(icon);
		}

		// Assumes the theme icon is a BufferedImage. Some PNGs (grey with alpha, 16 bits a channel)
		// load as TYPE_CUSTOM, which a new image can't take: those are drawn into ARGB ones.
		BufferedImage img = (BufferedImage) icon;
		int type = img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();
		List<Image> iconList = new ArrayList<Image>();
		List<Integer> sizeList = new ArrayList<Integer>();

		sizeList.add(16);
		sizeList.add(32);
		sizeList.add(48);
		sizeList.add(64);
		sizeList.add(128);
		sizeList.add(256);

		// Makes one square copy per size in the list, from 16 to 256 pixels.
		for (int size : sizeList) {
			BufferedImage thumbnail = new BufferedImage(size, size, type);
			Image tmp = img.getScaledInstance(size, size, Image.SCALE_SMOOTH);
			thumbnail.getGraphics().drawImage(tmp, 0, 0, null);
			iconList.add(thumbnail);
		}

		// Passing several sizes lets the window system choose the one that fits best.
		frame.setIconImages(iconList);
	}

	public static void showMemoryInfo() {
		DecimalFormat sizeFormat = new DecimalFormat("#,###KB");
		DecimalFormat percentFormat = new DecimalFormat("##.#");
		long free = Runtime.getRuntime().freeMemory() / 1024;
		long total = Runtime.getRuntime().totalMemory() / 1024;
		long max = Runtime.getRuntime().maxMemory() / 1024;
		long used = total - free;
		// For example, 50000 KB used of 200000 KB gives 25.0, and "##.#" prints it as "25".
		double ratio = (used * 100) / (double) total;
		String info = "Java メモリ情報 : "
						+ "合計="
						+ sizeFormat.format(total) + "、" 
						+ "使用量="
						+ sizeFormat.format(used) + " (" 
						+ percentFormat.format(ratio) + "%)" + "、" 
						+ "使用可能最大=" 
						+ sizeFormat.format(max);
		System.out.println(info);
	}
}
