/*
 * Builds a system tray icon whose popup menu offers an always-on-top checkbox and an exit item.
 * The checkbox drives the given Clockmaker's frame and keeps its own checkbox in step. The
 * constructor only builds the icon; showIcon puts it in the tray, and setIconImage later swaps its
 * picture.
 */
package velridor;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class TaskTray{
	
	TrayIcon icon;
	CheckboxMenuItem onTopItem;
	public TaskTray(final Clockmaker clockMaker) throws IOException, AWTException
	{
		//トレイアイコンに表示する空のイメージを作成
		Image image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// The icon starts as a blank, fully transparent 16x16 image until setIconImage supplies a
		// real one.
		icon = new TrayIcon(image);
		
		//ポップアップメニューの作成
		PopupMenu menu = new PopupMenu();
		
		//終了のアクションを追加
		MenuItem exitItem = new MenuItem("終了");
		exitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		onTopItem = new CheckboxMenuItem("常に最前面に表示");
		onTopItem.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent e) {
				// The Clockmaker's checkbox is set to the same state so both menus show the same
				// choice.
				if(onTopItem.getState()){
					clockMaker.frame.setAlwaysOnTop(true);
					clockMaker.onTopItem.setState(true);
				}else{
					clockMaker.frame.setAlwaysOnTop(false);
					clockMaker.onTopItem.setState(false);
				}
			}			
		});
		menu.add(onTopItem);
		menu.add(exitItem);

		//トレイアイコンにポップアップメニューを登録 
		icon.setPopupMenu(menu);		
	}
	
	void showIcon(){
		try {
			SystemTray.getSystemTray().add(icon);
		} catch (AWTException e1) {
			e1.printStackTrace();
		}
	}
	
	void setIconImage(Image image){
		Dimension dimension = icon.getSize();
		// A height of -1 keeps the aspect ratio, so a 32x64 image on a 16-wide icon becomes 16x32.
		icon.setImage(image.getScaledInstance((int)dimension.getWidth(), -1, Image.SCALE_SMOOTH));
	}
	
	
	
}
