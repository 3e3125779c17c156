package meta.aee;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import meta.ampl.runner.AMPLException;
import meta.model.Architecture;
import meta.model.ArchitectureImpl;
import meta.model.Device;
import meta.model.Flow;
import meta.model.Link;
import meta.util.FileUtils;
import meta.util.StringUtils;

/**
 * The AEE class processes AEE link table files and returns one architecture
 * at a time.
 *
 */
public class AEE {
	
	/** The path where the link table files presently live */
	private final String PATH = "data/AEEoutput";
	/** Name of AEE generated file containing the list of task instances */
	private final String DEVICE_FILE = "data/AEEoutput/AEEOutput_Devices.txt";
	/** Name of AEE generated file containing the list of flow instances */
	private final String FLOW_FILE = "data/AEEoutput/AEEOutput_Flows.txt";
	/** A list of link table files to process */
	private List<String> linkTableFiles;
	/** Iterator through list of link table files */
	private Iterator<String> iterLinkTableFiles;	
	/** The current Architecture object being built */
	private ArchitectureImpl arch;

	/**
	 * Construct a new AEE engine that simply reads all of the link table files.
	 * @throws AMPLException The link table directory cannot be read
	 */
	public AEE() throws AMPLException {
		// The constructor lists the link table files at once, so a missing directory fails here
		// rather than on the first call.
		getCandidateArchitectures();
	}
	
	/**
	 * Open a directory containing the architectures found by AEE and
	 * compile a list of their link table file names.
	 * @throws AMPLException The directory cannot be read
	 */
	private void getCandidateArchitectures() throws AMPLException {
		File folder = new File(PATH);
		// File.list returns null when the directory cannot be read.
		String[] listOfFiles = folder.list(new FilenameFilter() {
		    @Override
		    public boolean accept(File f, String name) {
		    	if ( name.startsWith("AEEOutput_LT")) {
		    		return true;
		    	}
		    	return false;
		    }
		});
		if ( listOfFiles == null ) {
			throw new AMPLException("Cannot read " + PATH);
		}
		// Arrays.asList gives a fixed-size list, so entries cannot be added or removed later.
		linkTableFiles = Arrays.asList(listOfFiles);
		iterLinkTableFiles = linkTableFiles.iterator();
	}

	/**
	 * Return a valid candidate architecture
	 * @return The next Architecture object or null if not more remain
	 * @throws AMPLException Read error
	 */
	public Architecture getNextArchitecture() throws AMPLException {
		if ( !iterLinkTableFiles.hasNext()) {
			return null;
		}
		
		// Each call consumes one file name; after the last one every further call returns null.
		String linkTable = iterLinkTableFiles.next();
		// A fresh architecture is built per call, so state from the previous file never carries
		// over.
		arch = new ArchitectureImpl(linkTable);
		
		// Add all node and properties to the archiectire
		examineNodeTable(linkTable);
		
		// Add all device (tasks) to the architecture
		devices();
		
		// Devices and flows must be loaded before links, because links look them up by id.
		flows();
		links(linkTable);
		
		return arch;
	}
	
	
	/**
	 * Read the node table file in order to determine 
	 * if this architecture contains an embedded engine or not.
	 * Also, determine if the architecture contains one rear
	 * propeller or many.
	 * 
	 * Name of the file should be the same at the link table, but contain NT instead
	 * of LT
	 * 
	 * @param linkTable Name of the associated link table file
	 * @throws AMPLException Read error
	 */
	private void examineNodeTable( String linkTable) throws AMPLException {
		
		
		//Naime of the node tabele file
		String name = linkTable.replace("LT", "NT");
		
		String nodeFile =  String.format("%s/%s",PATH,name);
		List<String> lines = FileUtils.read(nodeFile);
		
		// The find checks report presence only; the position or count of a match is not used.
		boolean findEmbedded = StringUtils.find(lines, "Embedded");
		arch.setEmbeddedEngine(findEmbedded);
		

		// When N = 1 then the following flow is used
		boolean findSingleProp = StringUtils.find(lines, "Single_Rear_Prop");
		// When N > 1 then this flow is used
		boolean findMultProp = StringUtils.find(lines, "Multiple_Rear_Props");
		
		
		// Either the single or the multiple form sets the same flag, so they are not told apart
		// later.
		if ( findSingleProp) {
			arch.setRearProp(true);
		}
		if ( findMultProp) {
			arch.setRearProp(true);
		}
		
		// This is a substring check on "Prop", so the rear propeller entries above also make the
		// type turboprop.
		boolean findProp = StringUtils.find(lines, "Prop");
		if ( findProp ) {
			arch.setEngineType("turboprop");
		}

		// Checked after "Prop", so a table holding both words ends up as turbofan.
		boolean findFan = StringUtils.find(lines, "Fan");
		if ( findFan ) {
			arch.setEngineType("turbofan");
		}
		
		
		
		// The node table lines are kept whole on the architecture.
		arch.setNodeTable(lines);
	}

	
	
	/**
	 * Add all devices read from the devices file to the architecture.
	 * @throws AMPLException  Read error
	 */
	private void devices() throws AMPLException {
		// The devices file is shared by every architecture and is reread on each call.
		List<String> lines = FileUtils.read(DEVICE_FILE);
		for ( String line : lines) {
			// Separate on white space
			String [] s = line.split("\\s+");
			
			// Each line must hold an id and a name; a line with fewer fields throws an index
			// error.
			Integer id = Integer.valueOf(s[0]);
			Device device = new Device(s[1], id);
			arch.add(device);
		}
	}
	
	/**
	 * Add all flow read from the flows file to the architecture.
	 * @throws AMPLException  Read error
	 */
	private void flows() throws AMPLException {
		// The flows file is shared like the devices file and is reread per architecture.
		List<String> lines = FileUtils.read(FLOW_FILE);
		for ( String line : lines) {
			// Separate on white space
			String [] s = line.split("\\s+");
			
			Integer id = Integer.valueOf(s[0]);
			Flow flow = new Flow(s[1], id);
			arch.add(flow);
		}
	}
	
	
	/**
	 * Add all links read from the link table file to the architecture.
	 * The first line of the file is a header and is skipped.
	 * @param name Name of the link table file
	 * @throws AMPLException Read error
	 */
	private void links(String name) throws AMPLException {
		String linkFile = String.format("%s/%s",PATH,name);
		// The list returned by FileUtils.read must be modifiable for the header removal below.
		List<String> lines = FileUtils.read(linkFile);
		
		// Drops the header line; an empty file throws here.
		lines.remove(0);
		for ( String line : lines) {
			// Separate on white space
			String [] s = line.split("\\s+");
			
			/*
			
1 0 1 1 
1 1 2 1 
1 2 5 1 
1 2 6 1 
2 0 3 1 
2 2 7 1 
3 0 4 1 
3 2 8 1 
4 0 2 2 
4 0 2 3 
4 0 2 4 
4 0 2 5 
4 0 2 6 			
			 */
			Integer sourceId = Integer.valueOf(s[1]);
			// Only fields 1 to 3 are used: source device, sink device and flow id. Field 0 is
			// ignored.
			Integer sinkId = Integer.valueOf(s[2]);
			// The mechanical flow is treated as the rear propeller flow.
			Integer flowId = Integer.valueOf(s[3]);

			// Do not add tasks relating to the rear propeller if the architecture
			// does not have rear propeller engines
			if ( flowId == Architecture.MECHANICAL) {
				// Rear prop flag is set by examineNodeTable, which must run first.
				boolean rearProp = arch.hasRearProp();
				if ( !rearProp) {
					continue;
				}
			}
			
			// Ids in the link table must match ids read from the devices and flows files.
			Device source = arch.getDevice(sourceId);
			Device sink = arch.getDevice(sinkId);
			Flow flow = arch.getFlow(flowId);
			
			Link link = new Link(source,sink,flow);
			arch.add(link);
		}

		
	}


}
