/*
 * Downloads the disruption XML feed and turns it into Disruption objects for the listener. ready
 * parses each DISRUPTION element found at any depth under the root, filling the validity times,
 * the Finnish and English texts and the target lines. It then calls generate on every disruption
 * and finally collapses lines that share a name. The options map is never used, because getUrl
 * returns a fixed address, and any parse error thrown here reaches onSearchError through Search.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Disruption;
import com.renvafen.andropas.pojo.DisruptionLine;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DisruptionSearch extends Search {
	public DisruptionSearch(OnDisruptionSearchReadyListener listener) {
		// The empty map is never read, because this class overrides getUrl without using options.
		super(new HashMap<String, String>(), listener, null);
	}
	
	@Override
	protected void ready(String result, String tag)
			throws ParserConfigurationException, SAXException, IOException, ParseException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no DTDs or external entities, where the parser supports turning them off
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ignore) {}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Request has already decoded the response to text, so it is parsed from a character
		// reader rather than from bytes.
		Document doc = db.parse(new InputSource(new StringReader(result)));
		
		List<Disruption> disruptions = new ArrayList<Disruption>();
		Element feed = doc.getDocumentElement();
		NodeList nodes = feed.getElementsByTagName("DISRUPTION");
		for (int i = 0; i < nodes.getLength(); i++) {
			// Children of a DISRUPTION are matched by node name; text nodes are named #text and
			// fall through every branch.
			NodeList items = nodes.item(i).getChildNodes();
			Disruption disruption = new Disruption();
			for (int j = 0; j < items.getLength(); j++) {
				Node node = items.item(j);
				String name = node.getNodeName();
				if (name.equals("VALIDITY")) {
					Element element = (Element)node;
					// getAttribute gives an empty string, not null, when an attribute is absent.
					disruption.fromString = element.getAttribute("from");
					disruption.toString = element.getAttribute("to");
				}
				else if (name.equals("INFO")) {
					NodeList children = node.getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node child = children.item(k);
						// Only elements are read; whitespace text between them is skipped.
						if (child.getNodeType() != Node.ELEMENT_NODE)
							continue;
						Element element = (Element)child;
						String lang = element.getAttribute("lang");
						// Only the first child node is read, so text split across several nodes
						// keeps just its first piece. A repeated language replaces the earlier
						// text, and other languages are ignored.
						if (lang.equals("fi") && child.getFirstChild() != null)
							disruption.fi = child.getFirstChild().getNodeValue();
						else if (lang.equals("en") && child.getFirstChild() != null)
							disruption.en = child.getFirstChild().getNodeValue();
					}
				}
				else if (name.equals("TARGETS")) {
					NodeList children = node.getChildNodes();
					// One line per child element; an element that is neither LINETYPE nor LINE
					// still gets a line with null type, and whitespace text is skipped.
					List<DisruptionLine> lines = new ArrayList<DisruptionLine>();
					for (int k = 0; k < children.getLength(); k++) {
						Node child = children.item(k);
						if (child.getNodeType() != Node.ELEMENT_NODE)
							continue;
						DisruptionLine line = new DisruptionLine();
						if (child.getNodeName().equals("LINETYPE")) {
							Element element = (Element)child;
							line.type = element.getAttribute("id");
						}
						else if (child.getNodeName().equals("LINE")) {
							Element element = (Element)child;
							line.type = element.getAttribute("linetype");
						}
						if (child.getFirstChild() != null)
							line.name = child.getFirstChild().getNodeValue();
						lines.add(line);
					}
					// This replaces the whole array, so a second TARGETS element in the same
					// disruption wins.
					disruption.lines = lines.toArray(new DisruptionLine[0]);
				}
			}
			disruptions.add(disruption);
		}
		
		for (Disruption disruption : disruptions)
			disruption.generate();
		
		// poistetaan duplikaatit
		for (Disruption disruption : disruptions) {
			// Lines are keyed by name, so when two lines share a name the later one in the array
			// replaces the earlier. The survivors come out in HashMap order, not feed order, and
			// are rebuilt as new objects from their JSON.
			HashMap<String, String> map = new HashMap<String, String>();
			for (DisruptionLine line : disruption.lines) {
				map.put(line.name, line.toJson());
			}
			disruption.lines = new DisruptionLine[map.size()];
			int k = 0;
			for (String line : map.values()) {
				disruption.lines[k] = DisruptionLine.fromJsonObject(line);
				k++;
			}
		}
		
		((OnDisruptionSearchReadyListener)listener).onDisruptionSearchReady(disruptions, tag);
	}

	@Override
	public String getUrl() {
		// The system property andropas.disruptions, when set, replaces the default feed address.
		return System.getProperty("andropas.disruptions", "http://www.poikkeusinfo.fi/xml/v2");
	}
	
	public interface OnDisruptionSearchReadyListener extends Search.OnSearchReadyListener {
		void onDisruptionSearchReady(List<Disruption> disruptions, String tag);
	}
}
