/*
 * Reads a theme's config.xml from theme/<name>/ into a DOM document and turns it into window
 * settings, icons, theme info, message-dialog settings and drawable Sprites. loadTheme is the
 * entry point: loadXml must run first because every parse method reads the shared doc and themeDir
 * fields. Sprites from the itemset and from event tasks all go into tempList in parse order.
 * loadTheme then sorts them by z-index into spriteList, and each event's TaskInfo is registered
 * with the TaskScheduler. Malformed input usually shows an AppDialog message. Some steps then
 * continue with defaults, while others throw and stop the load.
 */
package velridor;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeLoader {
	/**
	 * Set by loadXml and read by every parse method; each load replaces it.
	 */
	Document doc;
	DocumentBuilder builder;
	DocumentBuilderFactory factory;
	Node root;
	Node child;
	/**
	 * The z-index-sorted result built at the end of loadTheme; returned by getSpriteList.
	 */
	List<Sprite> spriteList = new ArrayList<Sprite>();
	/**
	 * Collects sprites in parse order: itemset items first, then event task items. Positions here
	 * are the keys that sortByIndex uses.
	 */
	List<Sprite> tempList = new ArrayList<Sprite>();
	String themeName;
	/**
	 * Ends with a separator, so file paths are built as themeDir + "images" or "sounds" +
	 * separator + file name.
	 */
	String themeDir;
	String title;
	int width;
	int height;
	String version;
	String author;
	String website;
	String email;
	/**
	 * Filled by parseIcon from the icon elements' platform attribute. defaultIcon falls back to
	 * the Windows icon, then the Mac icon.
	 */
	Image defaultIcon = null;
	Image macIcon = null;
	Image winIcon = null;
	/**
	 * Supplies the frame whose title is set and is passed to each new Sprite.
	 */
	Clockmaker ownerForm;
	
	ThemeLoader(Clockmaker owner){
		this.ownerForm = owner;
	}
	
	void loadTheme(String themeName) {
		// A relative path, so it resolves against the working directory; for example, a theme name
		// of "classic" gives theme/classic/ on Unix.
		themeDir = "theme"+File.separator+themeName+File.separator;
		// The returned root is ignored; only the doc field matters here. On failure it throws, so
		// no later step runs.
		loadXml(themeDir + "config.xml");
		// タイトル設定
		this.title = unescapeXMLEntity(doc.getElementsByTagName("title").item(0).getTextContent());
		// The title text comes from the first title element. A missing title element leaves
		// item(0) null, and the call on the line above throws before this one.
		ownerForm.frame.setTitle(this.title);
		// ウィンドウサイズ設定
		Node sizeNode = doc.getElementsByTagName("size").item(0);
		// parseSize returns an empty list when the size element is bad, so get(0) then throws
		// IndexOutOfBoundsException after the dialog.
		List<Integer> size = parseSize(sizeNode);
		this.width = size.get(0);
		this.height = size.get(1);
		// アイコンを取得
		parseIcon();
		// テーマ情報を取得
		parseInfo();
		// ダイアログを取得
		parseDialog();
		// アイテムを追加
		Node itemSet = doc.getElementsByTagName("itemset").item(0);
		// Only direct children of the first itemset are read. A missing itemset gives null, and
		// the next call throws.
		NodeList itemList = itemSet.getChildNodes();
		// Whitespace text nodes between items are skipped by the element check below.
		int l = itemList.getLength();
		for(int i = 0; i < l; i++) {
			Node item = itemList.item(i);
			if(item.getNodeType() == Node.ELEMENT_NODE) {
				Sprite sprite = parseItem(item);
				this.tempList.add(sprite);
			}
		}
		// イベントを取得
		parseEvents();
		
		// indexList is built in step with tempList, so entry i of both refers to the same sprite;
		// sortByIndex relies on this pairing.
		List<Integer> indexList = new ArrayList<Integer>();
		for(Sprite temp: this.tempList) {
			indexList.add(temp.zIndex);
		}
		this.spriteList = sortByIndex(this.tempList, indexList);
	}
	
	/* XMLファイルを読み込み、ルート要素を返す */
	Node loadXml(String filepath) {
		Node node = null;
		try {
			File file = new File(filepath);
			// A fresh factory and builder are made on each call.
			this.factory = DocumentBuilderFactory.newInstance();
			// 外部エンティティを読み込まない
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.builder = this.factory.newDocumentBuilder();
			this.doc = this.builder.parse(file);
			node = this.doc.getDocumentElement();
		}catch(ParserConfigurationException e) {
			// Configuration errors show the stack trace and rethrow wrapped. The two branches
			// below throw a RuntimeException with no message or cause, so their details appear
			// only in the dialog.
			AppDialog.stackTraceDialog(e);
			throw new RuntimeException(e);
		}catch(IOException e) {
			AppDialog.errorDialog("ファイルの読み込みに失敗しました\n" + filepath);
			throw new RuntimeException();
		}catch(SAXException e) {
			AppDialog.errorDialog("XMLファイルの構造が正しく有りません\n" + e.getMessage());
			throw new RuntimeException();
		}
		return node;
	}
	
	/* アイコンイメージの取得 */
	void parseIcon() {
		// Searches the whole document, not only one parent. A later icon for the same platform
		// replaces an earlier one.
		NodeList iconNodes = this.doc.getElementsByTagName("icon");
		int l = iconNodes.getLength();
		for(int i = 0; i < l; i++) {
			Node iconNode = iconNodes.item(i);
			// An icon with no platform attribute, or an unrecognized one, is treated as the
			// default icon.
			String platform = "default";
			NamedNodeMap attributes = iconNode.getAttributes();
			for(int j = 0; j < attributes.getLength(); j++) {
				Node attr = attributes.item(j);
				String key = attr.getNodeName();
				String value = attr.getNodeValue();
				if(key.equals("platform")) {
					platform = value;
				}
			}
			String filename = iconNode.getTextContent();
			try{
				// The element's text is a file name under the theme's images folder. ImageIO.read
				// returns null when no reader recognizes the format, and that null is stored like
				// a loaded image.
				Image icon =
					ImageIO.read(new File(this.themeDir + "images" + File.separator + filename));

				if(platform.equals("win") || platform.equals("windows")) {
					winIcon = icon;
				}else if(platform.equals("mac") || platform.equals("macintosh")) {
					macIcon = icon;
				}else {
					defaultIcon = icon;
				}
			}catch(IOException e) {
				// A failed icon only shows a dialog, and the loop goes on to the next icon.
				AppDialog.errorDialog(
					"config.xml <icon>の読み込みに失敗しました\n" +
					this.themeDir + "images" + File.separator + filename
				);
				e.printStackTrace();
			}
		}
		
		// Fallback order is Windows first, then Mac. For example, if only a mac icon loaded,
		// defaultIcon becomes macIcon. With no icons, only a dialog is shown and defaultIcon stays
		// null.
		if(defaultIcon == null) {
			if(winIcon != null) {
				defaultIcon = winIcon;
			}else if(macIcon != null) {
				defaultIcon = macIcon;
			}else{
				AppDialog.errorDialog("<icon>が見つかりません\n");
			}
		}
	}
	
	/* テーマ情報の取得 */
	void parseInfo() {
		NodeList infoList = null;
		int l = 0;
		try {
			// A missing info element makes item(0) null, so getChildNodes throws. The catch turns
			// that into a dialog and an early return, leaving version, author, website and email
			// unset.
			Node infoNode = this.doc.getElementsByTagName("info").item(0);
			infoList = infoNode.getChildNodes();
		}catch(Exception e) {
			AppDialog.errorDialog("config.xml 「info」要素が見つかりません");
			return;
		}
		l = infoList.getLength();
		for(int i = 0; i < l; i++) {
			Node child = infoList.item(i);
			// Only element children are read. Unknown names are ignored, and a repeated name
			// overwrites the earlier value.
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = child.getNodeName();
				String nodeValue = unescapeXMLEntity(child.getTextContent());
				if(nodeName.equals("version")){
					this.version = nodeValue;
				}else if(nodeName.equals("author")){
					this.author = nodeValue;
				}else if(nodeName.equals("website")){
					this.website = nodeValue;
				}else if(nodeName.equals("email")){
					this.email = nodeValue;
				}
			}
		}
	}
	
	/* ダイアログの取得 */
	void parseDialog() {
		NodeList dialogNodes = doc.getElementsByTagName("dialog");
		// The dialog section is optional; only the first dialog element is used.
		if(dialogNodes.getLength() == 0)
			return;
		Node dialogNode = dialogNodes.item(0);
		NodeList dialogList = dialogNode.getChildNodes();
		// All settings below are written to the instance returned by MessageDialog.getInstance().
		MessageDialog dialog = MessageDialog.getInstance();
		int l = dialogList.getLength();
		for(int i = 0; i < l; i++) {
			Node child = dialogList.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = child.getNodeName();
				String nodeValue = child.getTextContent();
				NamedNodeMap childAttr = child.getAttributes();
				List<Integer> sizeList;
				if(nodeName.equals("size")) {
					sizeList = parseSize(child);
					// As with the window size, a malformed size leaves an empty list, and get(0)
					// throws.
					dialog.setSize(sizeList.get(0),sizeList.get(1));
				}else if(nodeName.equals("layout")) {
					for(int j = 0; j < childAttr.getLength(); j++) {
						Node attr = childAttr.item(j);
						String key = attr.getNodeName();
						String value = attr.getNodeValue();
						if(key.equals("side")) {
							dialog.side = value;
						}else if(key.equals("spacing")) {
							// A non-numeric spacing value throws NumberFormatException, which
							// nothing here catches.
							dialog.spacing = Integer.valueOf(value);
						}
					}
				}else if(nodeName.equals("image")) {
					dialog.setBackgroundImage(themeDir + "images" + File.separator + nodeValue);
				}else if(nodeName.equals("textarea")) {
					// Inside textarea, only size, position and font children are recognized. Font
					// reads its color and size attributes.
					NodeList textareaChilds = child.getChildNodes();
					for(int j = 0; j < textareaChilds.getLength(); j++) {
						Node textareaChild = textareaChilds.item(j);
						if(textareaChild.getNodeType() == Node.ELEMENT_NODE) {
							String nodeName2 = textareaChild.getNodeName();
							if(nodeName2.equals("size")) {
								sizeList = parseSize(textareaChild);
								dialog.setTextSize(sizeList.get(0),sizeList.get(1));
							}else if(nodeName2.equals("position")) {
								List<Integer> position = parsePosition(textareaChild);
								dialog.setTextPosition(position.get(0), position.get(1));
							}else if(nodeName2.equals("font")) {
								NamedNodeMap fontAttr = textareaChild.getAttributes();
								for(int k = 0; k < fontAttr.getLength(); k++) {
									Node attr = fontAttr.item(k);
									String key = attr.getNodeName();
									String value = attr.getNodeValue();
									if(key.equals("color")) {
										dialog.setFontColor(value);
									}else if(key.equals("size")) {
										dialog.setFontSize(Integer.valueOf(value));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/* イベントの追加 */
	void parseEvents() {
		NodeList eventList;
		try {
			// An absent eventset gives null. Calling getElementsByTagName on it throws, and the
			// catch returns quietly, so events are optional. The event search covers descendants
			// at any depth.
			Element eventSet =
				(Element)this.doc.getElementsByTagName("eventset").item(0);
			eventList = eventSet.getElementsByTagName("event");
		}catch(Exception e) {
			return;
		}
		int l = eventList.getLength();
		for(int i = 0; i < l; i++) {
			Node event = eventList.item(i);
			// Each event needs both a schedule and a taskset. Either one missing leaves null, and
			// the calls below throw an uncaught NullPointerException.
			Node scheduleNode =
				((Element)event).getElementsByTagName("schedule").item(0);
			Node taskSet = ((Element)event).getElementsByTagName("taskset").item(0);
			
			// One TaskInfo per event holds its schedule conditions, probability and sprites.
			TaskInfo task = new TaskInfo();
			
			NamedNodeMap scheduleAttr = scheduleNode.getAttributes();
			for(int j = 0; j < scheduleAttr.getLength(); j++) {
				Node attr = scheduleAttr.item(j);
				String key = attr.getNodeName();
				String value = attr.getNodeValue();
				if(key.equals("prob")) {
					task.setProbability(Double.valueOf(value));
				}
			}
			
			// Condition texts are passed through unparsed; TaskInfo decides what they mean.
			NodeList schedules = scheduleNode.getChildNodes();
			for(int j = 0; j < schedules.getLength(); j++) {
				Node child = schedules.item(j);
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = child.getNodeName();
					String nodeValue = child.getTextContent();
					if(nodeName.equals("year")) {
						task.setYearCond(nodeValue);
					}else if(nodeName.equals("month")) {
						task.setMonthCond(nodeValue);
					}else if(nodeName.equals("day")){
						task.setDateCond(nodeValue);
					}else if(nodeName.equals("week")) {
						task.setWeekCond(nodeValue);
					}else if(nodeName.equals("hour")) {
						task.setHourCond(nodeValue);
					}else if(nodeName.equals("minute")) {
						task.setMinuteCond(nodeValue);
					}else if(nodeName.equals("second")) {
						task.setSecondCond(nodeValue);
					}
				}
			}
			
			NodeList taskList = taskSet.getChildNodes();
			int l2 = taskList.getLength();
			// itemIndex counts task elements, not items, so every item inside one task gets the
			// same index. For example, tasks holding two items and then one item give indices 0,
			// 0, 1.
			int itemIndex = 0;
			for(int j = 0; j < l2; j++) {
				Node taskNode = taskList.item(j);
				if(taskNode.getNodeType() == Node.ELEMENT_NODE) {
					NodeList itemList = taskNode.getChildNodes();
					int l3 = itemList.getLength();
					for(int k = 0; k < l3; k++) {
						Node itemNode = itemList.item(k);
						if(itemNode.getNodeType() == Node.ELEMENT_NODE) {
							Sprite sprite = parseItem(itemNode);
							task.setSprite(sprite, itemIndex);
							// Event sprites also join tempList, so they are z-sorted together with
							// the itemset sprites.
							this.tempList.add(sprite);
						}
					}
					itemIndex++;
				}
			}

			// The task is registered only after its schedule and sprites are fully filled in.
			TaskScheduler scheduler = TaskScheduler.getInstance();
			scheduler.addTask(task);
		}
	}
	
	/* 通常のスプライトのロード */
	Sprite parseItem(Node item) {
		// A new Sprite is always returned; a non-element node yields one with no settings applied.
		Sprite sprite = new Sprite(this.ownerForm);
		if(item.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element)item;
			NamedNodeMap attributes = element.getAttributes();
			NodeList childNodes = element.getChildNodes();
			// Attributes are read before the children because the type chooses which child parser
			// runs next.
			for (int i = 0; i < attributes.getLength(); i++) {
			    Node attr = attributes.item(i);
			    String key = attr.getNodeName();
			    String value = attr.getNodeValue();
			    if(key.equals("type")) {
					sprite.setType(value);
			    }else if(key.equals("z-index")) {
			    	sprite.setZIndex(Integer.valueOf(value));
			    }else if(key.equals("duration")) {
			    	sprite.setDuration(Long.valueOf(value));
			    }
			}

			// The datetime type goes to addDatetime; every other type goes to addItem.
			if(sprite.getType().equals("datetime")) {
				sprite = addDatetime(sprite, childNodes);
			}else {
				sprite = addItem(sprite, childNodes); 
			}
		}

		return sprite;
	}
	
	Sprite addItem(Sprite sprite, NodeList childNodes) {
		for(int i = 0; i < childNodes.getLength(); i++) {
			 Node childNode = childNodes.item(i);

			 if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				 String nodeName = childNode.getNodeName();
				 String nodeValue = "";
				 NamedNodeMap attrs = childNode.getAttributes();
				 // Only the first child node's value is used. An empty element leaves nodeValue as
				 // the empty string.
				 if(childNode.hasChildNodes()) {
					 nodeValue = childNode.getFirstChild().getNodeValue();
				 }
				 
				 List<Integer> position;
				 if(nodeName.equals("position")) {
					 position = parsePosition(childNode);
					 sprite.setPosition(position.get(0), position.get(1));
				 }else if(nodeName.equals("axis")) {
					 List<Integer> axis = parseAxis(childNode);
					 sprite.setAxis(axis.get(0), axis.get(1));
				 }else if(nodeName.equals("image")) {
					 sprite.loadImage(themeDir + "images" + File.separator + nodeValue);
				 }else if(nodeName.equals("sound")) {
				 	// Each of the three load failures shows a dialog and parsing continues with
				 	// the next child.
				 	try {
						 sprite.loadClip(themeDir + "sounds" + File.separator + nodeValue);
				 	}catch(UnsupportedAudioFileException e) {
				 		AppDialog.errorDialog("対応している形式は WAVE(WAV) または OGGです");
						e.printStackTrace();
				 	}catch(IOException e) {
				 		AppDialog.errorDialog(
			 					"ファイルの読み込みに失敗しました\n" + themeDir + "sounds" + File.separator + nodeValue
			 				);
						e.printStackTrace();
				 	}catch(LineUnavailableException e) {
				 		AppDialog.errorDialog(
			 					"音声ファイルが他のアプリケーションで使用中です\n" + themeDir + "sounds" + File.separator + nodeValue
			 				);
						e.printStackTrace();
				 	}
				 }else if(nodeName.equals("rotate")) {
					 // The rotate flag is set even when the element has no attributes.
					 sprite.rotateAction = true;
					 HashMap<String, String> rotateNode = parseRotate(childNode);
					 // parseRotate stores null for every absent attribute, so each check here
					 // means "attribute given". Numeric texts are parsed without catching
					 // NumberFormatException.
					 if(rotateNode.get("angle") != null) {
						 sprite.setAngle(Double.valueOf(rotateNode.get("angle")), true);
					 }
					 if(rotateNode.get("fps") != null) {
						 sprite.setFps(Double.valueOf(rotateNode.get("fps")));
					 }
					 if(rotateNode.get("step") != null) {
						 sprite.setStep(Double.valueOf(rotateNode.get("step")));
					 }
					 if(rotateNode.get("repeat") != null) {
						 // A repeat of "true" arrives here already converted to "-1" by
						 // parseRotate.
						 sprite.setRepeat(Integer.valueOf(rotateNode.get("repeat")));
					 }
					 if(rotateNode.get("amp") != null) {
						 sprite.setAmplitude(Double.valueOf(rotateNode.get("amp")));
					 }
					 if(rotateNode.get("easing") != null) {
						 sprite.setEasingType(rotateNode.get("easing"));
					 }
					 if(rotateNode.get("period") != null) {
						 sprite.setPeriod(Double.valueOf(rotateNode.get("period")));
					 }
					 if(rotateNode.get("direction") != null) {
						 sprite.setDirection(Integer.valueOf(rotateNode.get("direction")));
					 }
					 if(rotateNode.get("limit") != null) {
						 sprite.setAngleLimit(Double.valueOf(rotateNode.get("limit")));
					 }
				}else if(nodeName.equals("sequence")) {
					 // addSequence returns the same sprite after appending frames to its sequence.
					 sprite = addSequence(sprite, childNode);
				}else if(nodeName.equals("text")){
					 sprite.setText(unescapeXMLEntity(nodeValue));
				}else if(nodeName.equals("remove")) {
					 // Reads an attribute also named remove on this element. If that attribute is
					 // missing, getNamedItem returns null and the call throws.
					 sprite.setRemove(
						Boolean.valueOf(attrs.getNamedItem("remove").getNodeValue())
					 );
				}
			 }
		}
		return sprite;
	}
	
	Sprite addSequence(Sprite sprite, Node node) {
		NamedNodeMap attributes = node.getAttributes();
		// The sequence is created only once, so several sequence elements append to the same one.
		if(sprite.spriteSequence == null) {
			sprite.initSpriteSequence();
		}
		for(int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			String key = attr.getNodeName();
			String value = attr.getNodeValue();
			if(key.equals("fps")) {
				sprite.spriteSequence.setFps(Double.valueOf(value));
			}else if(key.equals("repeat")) {
				sprite.spriteSequence.setRepeat(Integer.valueOf(value));
			}
		}
		
		NodeList childNodes = node.getChildNodes();
		// Only image children advance imageIndex. For example, image, sleep 200, image stores
		// images 0 and 1 and appends image 0, sleep 200, image 1.
		int imageIndex = 0;
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);

			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = childNode.getNodeName();
				String nodeValue = "";
				// Empty image, sleep or blank elements are skipped entirely.
				if(childNode.hasChildNodes()) {
					nodeValue = childNode.getFirstChild().getNodeValue();
					if(nodeName.equals("image")) {
						String filepath = themeDir + "images" + File.separator + nodeValue;
						sprite.spriteSequence.setImage(filepath, imageIndex);
						sprite.spriteSequence.appendSequence("image", imageIndex);
						imageIndex++;
					}else if(nodeName.equals("sleep")) {
						sprite.spriteSequence.appendSequence("sleep", Integer.valueOf(nodeValue));
					}else if(nodeName.equals("blank")) {
						sprite.spriteSequence.appendSequence("blank", Integer.valueOf(nodeValue));
					}
				}
			}
		}
		return sprite;
	}
	
	/**
	 * Both width and height are required. Values are added only after both parse, so any failure
	 * returns an empty list after a dialog.
	 */
	List<Integer> parseSize(Node node) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			NamedNodeMap attributes = node.getAttributes();
			int width = Integer.parseInt(attributes.getNamedItem("width").getNodeValue());
			int height = Integer.parseInt(attributes.getNamedItem("height").getNodeValue());
			list.add(width);
			list.add(height);
		}catch(Exception e) {
			AppDialog.errorDialog("<size>要素が正しく記入されていません");
		}
		return list;
	}
	
	/**
	 * Missing horizontal or vertical attributes default to 0; a non-numeric value gives an empty
	 * list after a dialog.
	 */
	List<Integer> parseSpacing(Node node) {
		List<Integer> list = new ArrayList<Integer>();
		int horizontal = 0;
		int vertical = 0;
		try {
			NamedNodeMap attributes = node.getAttributes();
			if(attributes.getNamedItem("horizontal") != null)
				horizontal = Integer.parseInt(attributes.getNamedItem("horizontal").getNodeValue());
			if(attributes.getNamedItem("vertical") != null)
				vertical = Integer.parseInt(attributes.getNamedItem("vertical").getNodeValue());
			list.add(horizontal);
			list.add(vertical);
		}catch(Exception e) {
			AppDialog.errorDialog("<spaceing>要素が正しく記入されていません");
		}
		return list;
	}
	
	/**
	 * Both x and y are required; on any failure the list is empty, and callers that call get(0)
	 * then throw.
	 */
	List<Integer> parsePosition(Node node) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			NamedNodeMap attributes = node.getAttributes();
			int x = Integer.parseInt(attributes.getNamedItem("x").getNodeValue());
			int y = Integer.parseInt(attributes.getNamedItem("y").getNodeValue());
			list.add(x);
			list.add(y);
		}catch(Exception e) {
			AppDialog.errorDialog("<position>要素が正しく記入されていません");
		}
		return list;
	}
	
	/**
	 * Same rules as parsePosition, with an axis-specific error message.
	 */
	List<Integer> parseAxis(Node node) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			NamedNodeMap attributes = node.getAttributes();
			int x = Integer.parseInt(attributes.getNamedItem("x").getNodeValue());
			int y = Integer.parseInt(attributes.getNamedItem("y").getNodeValue());
			list.add(x);
			list.add(y);
		}catch(Exception e) {
			AppDialog.errorDialog("<axis>要素が正しく記入されていません");
		}
		return list;
	}
	
	/**
	 * All nine keys are always put, with null for absent attributes. addItem checks for null per
	 * key instead of using containsKey.
	 */
	HashMap<String, String> parseRotate(Node node) {
		HashMap<String, String> list = new HashMap<String, String>();
		String angle = null;
		String amp = null;
		String fps = null;
		String step = null;
		String repeat = null;
		String easing = null;
		String period = null;
		String direction = null;
		String limit = null;
		NamedNodeMap attributes = node.getAttributes();
		if(attributes.getNamedItem("angle") != null) {
			angle = attributes.getNamedItem("angle").getNodeValue();
		}
		if(attributes.getNamedItem("amp") != null) {
			amp = attributes.getNamedItem("amp").getNodeValue();
		}
		if(attributes.getNamedItem("fps") != null) {
			fps = attributes.getNamedItem("fps").getNodeValue();
		}
		if(attributes.getNamedItem("repeat") != null) {
			repeat = attributes.getNamedItem("repeat").getNodeValue();
			// Only the exact text "true" is mapped to "-1"; other values such as "3" pass through
			// unchanged for Integer.valueOf.
			if(repeat.equals("true")) {
				repeat = "-1";
			}
		}
		if(attributes.getNamedItem("step") != null) {
			step = attributes.getNamedItem("step").getNodeValue();
		}
		if(attributes.getNamedItem("easing") != null) {
			easing = attributes.getNamedItem("easing").getNodeValue();
		}
		if(attributes.getNamedItem("period") != null) {
			period = attributes.getNamedItem("period").getNodeValue();
		}
		if(attributes.getNamedItem("direction") != null) {
			direction = attributes.getNamedItem("direction").getNodeValue();
		}
		if(attributes.getNamedItem("limit") != null) {
			limit = attributes.getNamedItem("limit").getNodeValue();
		}
		list.put("angle", angle);
		list.put("amp", amp);
		list.put("fps", fps);
		list.put("repeat", repeat);
		list.put("step", step);
		list.put("easing", easing);
		list.put("period", period);
		list.put("direction", direction);
		list.put("limit", limit);
		return list;
	}
	
	/**
	 * Each child element gets its own align, format, blink and nested position and spacing values.
	 * Its name then picks which DatetimeItem kind is added to the sprite's clockDigit.
	 */
	Sprite addDatetime(Sprite sprite, NodeList childNodes) {
		for(int i = 0; i < childNodes.getLength(); i++) {
			 Node childNode = childNodes.item(i);

			 if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				 NamedNodeMap attributes = childNode.getAttributes();
				 String align = "";
				 String format= "";
				 // blink is read for every child but applied only to colon items.
				 boolean blink = false;
				 if(attributes.getNamedItem("align") != null)
					 align = attributes.getNamedItem("align").getNodeValue();
				 if(attributes.getNamedItem("format") != null)
					 format = attributes.getNamedItem("format").getNodeValue();
				 if(attributes.getNamedItem("blink") != null)
					 blink = Boolean.valueOf(attributes.getNamedItem("blink").getNodeValue());
				 
				 String nodeName = childNode.getNodeName();
				 int posX = 0;
				 int posY = 0;
				 int horizontalSpacing = 0;
				 int verticalSpacing = 0;
				 // Nested position and spacing set this item's own offsets; both default to 0 when
				 // absent.
				 if(childNode.hasChildNodes()) {
					 NodeList datetimeChilds = childNode.getChildNodes();
					 for(int j = 0; j < datetimeChilds.getLength(); j++) {
						 Node datetimeChild = datetimeChilds.item(j);
						 if(datetimeChild.getNodeType() == Node.ELEMENT_NODE) {
							 String datetimeName = datetimeChild.getNodeName();
							 if(datetimeName.equals("position")) {
								 List<Integer> position = parsePosition(datetimeChild);
								 posX = position.get(0);
								 posY = position.get(1);
							 }else if(datetimeName.equals("spacing")) {
								 List<Integer> space = parseSpacing(datetimeChild);
								 horizontalSpacing = space.get(0);
								 verticalSpacing = space.get(1);
							 }
						 }
					 }
				 }
				 
				 // A direct position child instead places the whole clock display.
				 if(nodeName.equals("position")) {
					 List<Integer> position = parsePosition(childNode);
					 sprite.clockDigit.setPosition(position.get(0), position.get(1));
				 }else if(nodeName.equals("year")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("year", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("month")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("month", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("day")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("day", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("week")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("week", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("hour")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("hour", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("minute")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("minute", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("second")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("second", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("suffix")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("suffix", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("ampm")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 // The ampm element maps to the item kind "am_pm".
					 datetimeItem.init("am_pm", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("colon")){
					 DatetimeItem datetimeItem = new DatetimeItem();
					 datetimeItem.init("colon", posX, posY);
					 datetimeItem.setSpacing(horizontalSpacing, verticalSpacing);
					 datetimeItem.setFormat(format);
					 datetimeItem.setAlign(align);
					 datetimeItem.blink = blink;
					 sprite.clockDigit.datetimeItems.add(datetimeItem);
				 }else if(nodeName.equals("imageset")){
					 // Every image descendant of the imageset is read. Each needs text as its
					 // first child, or item(0) is null and the call throws.
					 NodeList imageNodes =
						((Element)childNode).getElementsByTagName("image");
					 for(int j = 0; j < imageNodes.getLength(); j++) {
						 Node imageNode = imageNodes.item(j);
						 String image_file = imageNode.getChildNodes().item(0).getNodeValue();
						 String image_rel = "";
						 try {
							 // A missing rel attribute shows a dialog, and the digit is still
							 // registered with an empty rel.
							 image_rel = imageNode.getAttributes().getNamedItem("rel").getNodeValue();
						 }catch(Exception e) {
							 AppDialog.errorDialog("image要素の属性relが指定されていません");
						 }
						 sprite.clockDigit.setDigit(
							themeDir + "images" + File.separator + image_file,
							image_rel
						);
					 }
				 }
			 }
		}
		return sprite;
	}
	
	List<Sprite> sortByIndex(List<Sprite> sprites, List<Integer> indexList) {
		// Maps each list position to its z-index, so sorting the entries yields positions ordered
		// by z-index.
		Map<Integer, Integer> sort = new HashMap<Integer, Integer>();
		List<Sprite> result = new ArrayList<Sprite>();
		int i = 0;
		for(int index: indexList) {
			sort.put(i, index);
			i++;
		}
		List<Map.Entry<Integer, Integer>> entries =
				new ArrayList<Map.Entry<Integer, Integer>>(sort.entrySet());
		// The sort is stable, but equal z-indexes keep HashMap entrySet order, which HashMap does
		// not specify. For example, z-indexes 5, 1, 5 give position 1 first, then the two 5s.
		Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
			@Override
			public int compare(Map.Entry<Integer, Integer> entry1, Map.Entry<Integer, Integer> entry2) {
				// Reversing the arguments and negating gives ascending order, so lower z-index
				// comes first. Integer.compareTo returns -1, 0 or 1, so the negation cannot
				// overflow.
				return entry2.getValue().compareTo(entry1.getValue())*(-1);
			}
		});
		for(Map.Entry<Integer, Integer> entry : entries) {
			int key = entry.getKey();
			result.add(sprites.get(key));
		}
		return result;
	}
	
	List<Sprite> getSpriteList() {
		// Returns the field itself, not a copy; it stays empty until loadTheme has finished.
		return spriteList;
	}
	
	/**
	 * The parser has already decoded entities once, so this decodes a second level written into
	 * the text. Because &amp; is replaced after &lt; and &gt;, a resulting "&amp;lt;" becomes the
	 * literal "&lt;" rather than "<". The patterns are regular expressions. Null text throws
	 * NullPointerException.
	 */
	String unescapeXMLEntity(String text) {
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&amp;", "&");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("&apos;", "'");
		// The regex "\\\\n" matches a literal backslash followed by n, turning those two
		// characters in the text into a real newline.
		text = text.replaceAll("\\\\n", "\n");
		return text;
	}
}
