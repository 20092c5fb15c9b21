/*
 * Reads window position and display settings from config.xml in the working directory into the
 * owning Clockmaker, and writes them back. load parses the file through loadXml and keeps built-in
 * defaults for anything that is absent. It then clamps the saved position to the area covered by
 * all screens, taken from getVirtualBounds, and copies each value onto the owner. save builds a
 * new document from the owner's current values, using the element and attribute names that load
 * reads, and passes it to write. Renaming an element or attribute on one side needs the same
 * change on the other.
 */
package velridor;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigLoader {

	/**
	 * Clockmaker whose frame and settings fields load fills in and save reads back.
	 */
	Clockmaker owner;

	ConfigLoader(Clockmaker owner){
		this.owner = owner;
	}
	
	/**
	 * If the file is missing or cannot be parsed, every local keeps the default below, so the
	 * owner still receives a full set of values.
	 */
	public void load(){
		Document doc;
		int x = 0;
		int y = 0;
		Boolean topMost = false;
		Boolean soundEnabled = true;
		Boolean themeSelectable = true;
		Boolean dialogEnabled = true;
		String themeName = "default";
		Double scale = 1.0;
		
		doc = loadXml("config.xml");

		if(doc != null) {
			Element root = doc.getDocumentElement();
			NodeList childList = root.getChildNodes();

			int length = childList.getLength();

			// Whitespace between elements arrives as "#text" nodes, which match no branch and are
			// skipped. A repeated element overwrites the earlier one, so the last occurrence wins.
			for(int i=0; i<length; i++){
				Node childNode = childList.item(i);
				String nodeName = childNode.getNodeName();
				NamedNodeMap attrs = childNode.getAttributes();

				// config.xml内にある各要素の値を取得
				if(nodeName.equals("position")){
					// A non-numeric x or y throws NumberFormatException, which load does not
					// catch.
					x = Integer.valueOf(attrs.getNamedItem("x").getNodeValue());
					y = Integer.valueOf(attrs.getNamedItem("y").getNodeValue());
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text becomes false.
					topMost = Boolean.valueOf(attrs.getNamedItem("topmost").getNodeValue());

				}else if(nodeName.equals("sound")){
					soundEnabled = Boolean.valueOf(attrs.getNamedItem("enabled").getNodeValue());

				}else if(nodeName.equals("theme")){
					themeName = attrs.getNamedItem("name").getNodeValue();
					themeSelectable = Boolean.valueOf(attrs.getNamedItem("selectable").getNodeValue());

				}else if(nodeName.equals("dialog")){
					dialogEnabled = Boolean.valueOf(attrs.getNamedItem("enabled").getNodeValue());

				}else if(nodeName.equals("scale")){
					scale = Double.valueOf(attrs.getNamedItem("value").getNodeValue());
				}
			}
		}
		
		// Virtual Bounds of this PC
		Rectangle virtualBounds = getVirtualBounds();
		// the virtual origin may lie at negative coordinates
		int screenMaxWidth = (virtualBounds.x < 0)? (virtualBounds.width + virtualBounds.x) : (virtualBounds.width - virtualBounds.x);
		// Example: screens spanning -1920 to 1920 give bounds x -1920 and width 3840, so
		// screenMaxWidth is 3840 + (-1920) = 1920, and a saved x is kept only within -1920..1919.
		int screenMaxHeight = (virtualBounds.y < 0)? (virtualBounds.height + virtualBounds.y) : (virtualBounds.height - virtualBounds.y);

		// if clock is moved to out of virtual bound, move to origin
		if(x >= screenMaxWidth || x < virtualBounds.x) x = 0;
		// Each axis is reset on its own, so an out-of-range x moves the clock to x 0 while a valid
		// y is kept.
		if(y >= screenMaxHeight || y < virtualBounds.y) y = 0;

		owner.frame.setLocation(x, y);
		owner.currentTheme = themeName;
		owner.alwaysOnTop = topMost;
		owner.dialogEnabled = dialogEnabled;
		owner.soundEnabled = soundEnabled;
		owner.themeSelectable = themeSelectable;
		owner.scale = scale;
	}

	/**
	 * parse Xml file, generate Document Object
	 * @param 	filepath	Xml file path
	 * @return	parsed document
	 */
	Document loadXml(String filepath) {
		Document doc = null;

		try {
			File file = new File(filepath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A document containing a DOCTYPE makes parse throw SAXException, and a parser without
			// this feature throws ParserConfigurationException here. Either way the method returns
			// null, just as it does for a missing file.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.parse(file);
		}
		catch(ParserConfigurationException | IOException | SAXException e) {
			// a missing or unreadable configuration leaves doc as null
		}

		return doc;
	}

	/**
	 * create new Empty Document and save current values into XML file.
	 */
	void save(){
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document doc = null;
		Element root = null; // root element
		Element positionElem = null;
		Element soundElem = null;
		Element themeElem = null;
		Element dialogElem = null;
		Element scaleElem = null;
		File file = null;
		String rootName = "config"; //xml root

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// initialize elements
		doc = documentBuilder.newDocument();
		root = doc.createElement(rootName);
		positionElem = doc.createElement("position");
		soundElem = doc.createElement("sound");
		themeElem = doc.createElement("theme");
		dialogElem = doc.createElement("dialog");
		scaleElem = doc.createElement("scale");
		
		positionElem.setAttribute("x", String.valueOf(owner.frame.getLocation().x));
		positionElem.setAttribute("y", String.valueOf(owner.frame.getLocation().y));
		// topmost is read from the frame's isAlwaysOnTop, not from the owner.alwaysOnTop field
		// that load sets.
		positionElem.setAttribute("topmost", String.valueOf(owner.frame.isAlwaysOnTop()));
		soundElem.setAttribute("enabled", String.valueOf(owner.soundEnabled));
		themeElem.setAttribute("name", owner.currentTheme);
		themeElem.setAttribute("selectable", String.valueOf(owner.themeSelectable));
		dialogElem.setAttribute("enabled", String.valueOf(owner.dialogEnabled));
		scaleElem.setAttribute("value", String.valueOf(owner.scale));
		
		// create structure
		doc.appendChild(root);
		 root.appendChild(positionElem);
		 root.appendChild(soundElem);
		 root.appendChild(themeElem);
		 root.appendChild(dialogElem);
		 root.appendChild(scaleElem);

		// Uses the same relative name as loadXml, so both resolve against the working directory,
		// and the existing file is replaced.
		file = new File("config.xml");
		// On failure, write prints a stack trace and returns false; save returns normally either
		// way.
		write(file, doc);
	}

	/**
	 * save document into XML file
	 * @param	file	XML file path
	 * @param	doc	Document to be saved
	 * @return	status
	 */
	private boolean write(File file, Document doc) {
		Transformer transformer = null;
		TransformerFactory transformerFactory = null;

		// generate Transformer
		try {
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		// The ENCODING property sets both the bytes written and the encoding named in the XML
		// declaration.
		transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		// write with UTF-8
		try {
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * returns Virtual Bounds of this PC
	 * Rectangle.x, Rectangle.y, Rectangle.width and Rectangle.height
	 * can have negative values.
	 */
	Rectangle getVirtualBounds() {
		// This starts as a zero-size rectangle at 0,0. Rectangle.union ignores only rectangles
		// with negative size, so the origin always lies inside the result.
		Rectangle virtualBounds = new Rectangle();
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int j = 0; j < gs.length; j++) {
			GraphicsDevice gd = gs[j];
			GraphicsConfiguration[] gc = gd.getConfigurations();
			for (int i = 0; i < gc.length; i++) {
				// Merges every configuration of every device, so the result also covers any gaps
				// between monitors.
				virtualBounds = virtualBounds.union(gc[i].getBounds());
			}
		}
		return virtualBounds;
	}
}
