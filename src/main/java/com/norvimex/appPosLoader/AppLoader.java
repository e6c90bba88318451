/*
 * Starts a set of programs listed in an XML configuration file, each on its own thread.
 * parseConfiguration reads the file named by the single command-line argument and turns each
 * application element under the root into a Parameter holding a class name and a parameter file
 * path. main then copies each Parameter into an Application and starts it.
 */
package com.norvimex.appPosLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AppLoader {

	private static final String BUILDER_FACTORY_ID = "javax.xml.parsers.DocumentBuilderFactory";
	private static final String XERCES_FACTORY_ID = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

	private static Parameter[] parseConfiguration(String fileName)
			throws ParserConfigurationException, SAXException, IOException {

		// Setting this JVM-wide property makes newInstance pick the Xerces implementation, and it
		// stays in effect for any later factory lookup in the process.
		System.setProperty(BUILDER_FACTORY_ID, XERCES_FACTORY_ID);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getLocalName below; without it, element nodes report a
		// null local name and every application element would be skipped.
		factory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws ParserConfigurationException if the chosen implementation does not
		// recognise a feature; main then prints the error and starts nothing.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = factory.newDocumentBuilder();

		InputSource source = new InputSource(new FileInputStream(fileName));
		Document document = builder.parse(source);
		Node configuration = document.getDocumentElement();

		NodeList elements = configuration.getChildNodes();

		ArrayList appParams = new ArrayList();
		for (int i = 0; i < elements.getLength(); ++i) {
			Node node = elements.item(i);

			// Only direct children of the root are scanned. Text, comment and whitespace nodes
			// have a null local name and are skipped, as is any element with another name, so a
			// root with no application children yields an empty array.
			if ((node.getLocalName() == null)
					|| (!node.getLocalName().equals("application")))
				continue;
			NamedNodeMap attributes = node.getAttributes();

			Parameter param = new Parameter();
			// A missing paramfile or classname attribute makes getNamedItem return null and this
			// call throw NullPointerException, which aborts the whole parse, so no application is
			// started.
			param.setConfFile(attributes.getNamedItem("paramfile")
					.getNodeValue());
			param.setMainClass(attributes.getNamedItem("classname")
					.getNodeValue());
			appParams.add(param);
		}
		Parameter[] requestedParams = new Parameter[appParams.size()];
		for (int i = 0; i < requestedParams.length; ++i)
			requestedParams[i] = (Parameter) appParams.get(i);
		return requestedParams;
	}

	public static void main(String[] args) {

		if (args.length != 1) {
			System.out.println("Parsing error: needs the configuration file");
			return;
		}

		Parameter[] appParameters = null;
		try {
			appParameters = parseConfiguration(args[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// main returns right after starting the threads, and the JVM keeps running until those
		// non-daemon threads finish.
		for (int i = 0; i < appParameters.length; ++i) {
			Application app = new Application();
			app.setConfFile(appParameters[i].getConfFile());
			app.setMainClass(appParameters[i].getMainClass());

			Thread thread = new Thread(app);
			thread.start();
		}
	}
}
