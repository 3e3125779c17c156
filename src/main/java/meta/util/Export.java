/*
 * Builds a UML 2.1 XMI document with JDOM and writes it to the temp directory as <architecture
 * name>.xmi. A single uml:Package holds one uml:Class per device, followed by one
 * uml:AssociationClass per link. Each association has two OwnedEnd children whose type points at
 * the source and sink device GUIDs. Devices and links supply their own GUIDs so these references
 * resolve; the end ids are fresh random UUIDs. The count field names associations f0, f1 and so
 * on.
 */
package meta.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import meta.model.Architecture;
import meta.model.Device;
import meta.model.Link;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Export ArchGraphs as UML 2.1 XMI
 */
public class Export {
	private Namespace xmi = Namespace.getNamespace("xmi", "http://schema.omg.org/spec/XMI/2.1");
	private Namespace uml = Namespace.getNamespace("uml", "http://schema.omg.org/spec/UML/2.1.1");
	/**
	 * Never reset, so a second toXMI call on the same instance continues numbering where the first
	 * stopped.
	 */
	private int count = 0;
	
	private String getGUID() {
		// Prefixes a newly generated random UUID with "GUID+", giving a different id on every
		// call.
		return String.format("GUID+%s", UUID.randomUUID());
	}
	
	private Element buildOwnedEnd(String guid, String guidLink, Device device) {
		Element oe          = new Element("OwnedEnd");
		// Device "Fan" gives the end name "itsFan".
		String sname        = String.format("its%s", device.getName());
		
		Attribute xmitype           = new Attribute("type", "uml:Property", xmi);
		Attribute id                = new Attribute("id", guid, xmi);
		Attribute name              = new Attribute("name", sname);
		Attribute vis               = new Attribute("visibility", "public");
		// The end's type must equal the id buildUMLclass gave that device, which is why both read
		// device.getGUID().
		Attribute type              = new Attribute("type", device.getGUID());
		// Both attributes name the link's GUID, tying the end to its enclosing association
		// element.
		Attribute owningAssociation = new Attribute("owningAssociation", guidLink);
		Attribute association       = new Attribute("association", guidLink);
				
		oe.setAttribute(xmitype);
		oe.setAttribute(id);
		oe.setAttribute(name); 
		oe.setAttribute(vis);
		oe.setAttribute(type);
		oe.setAttribute(owningAssociation);
		oe.setAttribute(association);
		
		return oe;
	}
		
	/**
	 * Build a UML Association
	 */
	private Element buildUMLAssociationClass(Link link) {
		String name = String.format("f%d", count);
		Element pe = new Element("packagedElement");
		Attribute type = new Attribute("type", "uml:AssociationClass", xmi);
		String guid = link.getGUID();
		Attribute id = new Attribute("id", guid, xmi);	
		
		String guidOwnEnd1 = getGUID();
		String guidOwnEnd2 = getGUID();
		
		// memberEnd
		String smemberEnd = String.format("%s %s", guidOwnEnd1, guidOwnEnd2);
		Attribute memberEnd = new Attribute("memberEnd", smemberEnd);
		
		// navigableOwnedEnd
		Attribute navigableOwnedEnd = new Attribute("navigableOwnedEnd", guidOwnEnd2);
		
		pe.setAttribute(type);
		pe.setAttribute(id);
		pe.setAttribute("name", name);
		// The name is read before the increment, so the first link is "f0".
		count++;
		pe.setAttribute(memberEnd);
		pe.setAttribute(navigableOwnedEnd);
		
		// OwnedEnd
		Element ownEnd1 = buildOwnedEnd(guidOwnEnd1, guid, link.getSource());
		Element ownEnd2 = buildOwnedEnd(guidOwnEnd2, guid, link.getSink());
		
		pe.addContent(ownEnd1);
		pe.addContent(ownEnd2);	
		
		return pe;	
	}
	
	/**
	 * Given a Device, create the UML class
	 * @param device - a Device in the Architectural Graph 
	 */
	private Element buildUMLclass(Device device) {
		Element e = new Element("packagedElement");
		Attribute type = new Attribute("type", "uml:Class", xmi);
		String name = device.getName();
		String guid = device.getGUID();
		Attribute id = new Attribute("id", guid, xmi);
		
		e.setAttribute(type);
		e.setAttribute(id);
		e.setAttribute("name", name);
		
		return e;		
	}
	
	public void toXMI(Architecture arch) {
		Element root = new Element("XMI", xmi);
		root.addNamespaceDeclaration(uml);
		Attribute ver = new Attribute("version", "2.1", xmi);
		root.setAttribute(ver);
		Document doc = new Document(root);
		
		// packagedElement as the container
		Element packagee = new Element("Package", uml);
		String id = getGUID();
		
		packagee.setAttribute("id", id, xmi);
		packagee.setAttribute("name", "meta");
		
		// start with the classes
		List<Device> dlist = arch.getDevices();
		
		// All classes are added before any association, so class elements come first in the
		// package.
		for (Device d : dlist) {
			Element devElem = buildUMLclass(d);
			packagee.addContent(devElem);
		}
		
		// Associations
		List<Link> links = arch.getLinkTable();
		
		for (Link l : links) {
			Element linkElem = buildUMLAssociationClass(l);
			packagee.addContent(linkElem);		
		}
		
		root.addContent(packagee);
		
		// write the file
        try {
           	String tmp = System.getProperty("java.io.tmpdir");
           	String name = arch.getName();
           	// Joins the temp directory and file name with a slash separator.
           	String file = String.format("%s/%s.xmi", tmp, name);
        	FileOutputStream out = new FileOutputStream(file);
			XMLOutputter serializer = new XMLOutputter(); 
		
		    // And write the XML back out   
		    serializer.output(doc, out);
		    out.flush();
		    out.close();
        } 
        catch (IOException e) {
        	e.printStackTrace();
	    }
	}
}
