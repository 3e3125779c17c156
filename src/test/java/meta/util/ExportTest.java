/*
 * Tests toXMI: the XMI file it writes to the temp folder as Arch_77.xmi, numbered like the
 * architecture file, and the error text when that folder does not exist. The first test parses the
 * file with JDOM and checks that each linked device becomes a UML class and each link an
 * association whose two ends point at its source and sink by their GUIDs.
 */
package meta.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import meta.model.ArchitectureImpl;
import meta.model.Device;
import meta.model.Flow;
import meta.model.Link;

public class ExportTest {

	@Test
	public void writesAClassPerLinkedDeviceAndAnAssociationPerLink() throws Exception {
		ArchitectureImpl arch = new ArchitectureImpl("AEEOutput_LT77.txt");
		Device diffuser = new Device("Core_Diffuser", 2);
		Device core = new Device("Core", 10);
		Device nozzle = new Device("Core_Nozzle", 14);
		Flow gas = new Flow("Gas", 1);
		// Fan_Nozzle is added but in no link, so it must not appear among the classes.
		for (Device d : new Device[] { diffuser, core, nozzle, new Device("Fan_Nozzle", 13) }) {
			arch.add(d);
		}
		arch.add(gas);
		List<Link> links = Arrays.asList(new Link(diffuser, core, gas), new Link(core, nozzle, gas));
		for (Link l : links) {
			arch.add(l);
		}

		arch.toXMI();
		File file = new File(System.getProperty("java.io.tmpdir"), "Arch_77.xmi");
		Document doc = new SAXBuilder().build(file);
		file.delete();
		Namespace xmi = Namespace.getNamespace("xmi", "http://schema.omg.org/spec/XMI/2.1");
		Namespace uml = Namespace.getNamespace("uml", "http://schema.omg.org/spec/UML/2.1.1");
		Map<String, String> classes = new HashMap<String, String>();
		Map<String, Element> associations = new HashMap<String, Element>();
		for (Object o : doc.getRootElement().getChild("Package", uml).getChildren("packagedElement")) {
			Element e = (Element) o;
			// Every packagedElement that is not a uml:Class is taken as an association.
			if (e.getAttributeValue("type", xmi).equals("uml:Class")) {
				classes.put(e.getAttributeValue("id", xmi), e.getAttributeValue("name"));
			} else {
				associations.put(e.getAttributeValue("id", xmi), e);
			}
		}
		// Class ids are the device GUIDs; map equality also shows there is no extra class.
		assertEquals(Map.of(diffuser.getGUID(), "Core_Diffuser", core.getGUID(), "Core", nozzle.getGUID(), "Core_Nozzle"),
				classes);
		assertEquals(2, associations.size());
		for (Link l : links) {
			List<?> ends = associations.get(l.getGUID()).getChildren("OwnedEnd");
			// The first OwnedEnd names the source and the second the sink, so the order of the
			// ends carries the link's direction.
			assertEquals(l.getSource().getGUID(), ((Element) ends.get(0)).getAttributeValue("type"));
			assertEquals(l.getSink().getGUID(), ((Element) ends.get(1)).getAttributeValue("type"));
		}
	}

	@Test
	public void reportsAFileItCannotWrite() {
		String tmp = System.getProperty("java.io.tmpdir");
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Pointing java.io.tmpdir at a missing folder makes the write fail; the old value and
		// System.err are restored in finally so other tests are not affected.
		System.setProperty("java.io.tmpdir", "no-such-folder");
		System.setErr(new PrintStream(text));
		try {
			new ArchitectureImpl("AEEOutput_LT78.txt").toXMI();
		} finally {
			System.setErr(err);
			System.setProperty("java.io.tmpdir", tmp);
		}
		// The message must name the path that was tried, the folder followed by Arch_78.xmi.
		assertTrue(text.toString().contains("no-such-folder/Arch_78.xmi"));
	}
}
