package com.briviza.dtdtoolbox.dtdchange.manual;

import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.hashpack.HashPackService;
import com.briviza.dtdtoolbox.dtdchange.hashpack.HashPackServiceException;
import com.briviza.dtdtoolbox.dtdchange.io.FileAction;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.service.ReferencesFinder;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/*******************************************************************************
 * Class to represent the manuals, identified by the Start.xml file.
 */
public class Manual
{
    /**
     * List of all XML files to process. Begin with Start.xml, then append DM or
     * mdata as references in DOMs are found from processed DM.
     */
    private ArrayList<String> xmlFiles;
    /**
     * Map which is filled with all the XML files path sorted by DTD Version from
     * the xmlFiles list. Allows to determine quickly which files come from same
     * DTD Version.
     */
    private final HashMap<Version, ArrayList<String>> xmlFilesSortedByVersion;
    /**
     * The following references are filled by decodeStartFile and stay null when the Start file
     * does not name them or cannot be read.
     */
    private File productFile;
    private File productMdataFile;
    private File hashFile;
    private File illustrationFolder;
    private boolean isHomogeneous;
    private Version startDTDVersion;
    private XMLFile startFile;
    private File dulinkTable;
	/**
	 * The manual name is set only by loadManual, and only when a product file exists; otherwise it
	 * stays null.
	 */
	private String manualName;
	
	/**
	 * The map is returned by reference, so callers share and may change this instance.
	 */
	private final HashMap<String, String> revisedDUChg = new HashMap<String, String>();

	public HashMap<String, String> getRevisedDUChg() {
		return revisedDUChg;
	}


    /**
     * Logger instance
     */
    private final IDTDToolboxLogger logger = new DTDToolboxLogger();

    /**
     * Constructor.
     */
    public Manual()
    {
        xmlFiles = new ArrayList<String>();
        xmlFilesSortedByVersion = new HashMap<Version, ArrayList<String>>();
    }

    /**
     * Used only when a Start file is processed. Reads the references to other
     * files (such as product file, product mdata file, hash file, illustration
     * folder, DULinkTable). Note: XML files are not added.
     */
    public void decodeStartFile()
    {
        // decodeStartFile must run before loadManual, because loadManual scans the product file
        // found here.
        logger.info(Messages.getMessage("Manual.9")); //$NON-NLS-1$
        // Any failure below is logged, not rethrown, so the remaining references can be left null.
        startFile.setDTDExchangeVersion();
        try
        {
            Document startDOMDocument = startFile.domBuilder(false);
            ReferencesFinder finder = new ReferencesFinder();
            productFile = finder.getProductFile(startDOMDocument,
                    startFile.getParentFile());
            if (productFile != null)
            {
                logger.info(Messages.getMessage("Manual.11", //$NON-NLS-1$
                        productFile.getPath()));
            }
            productMdataFile = finder.getProductMdataFile(startDOMDocument,
                    startFile.getParentFile());
            if (productMdataFile != null)
            {
                logger.info(Messages.getMessage("Manual.12", //$NON-NLS-1$
                        productMdataFile.getPath()));
            }
            hashFile = finder
                    .getHashFile(startDOMDocument, startFile.getParentFile());
            if (hashFile != null)
            {
                logger
                        .info(Messages
                                .getMessage("Manual.8", hashFile.getPath())); //$NON-NLS-1$
            }
            illustrationFolder = finder.getIllusFolderFile(startDOMDocument,
                    startFile.getParentFile());
            if (illustrationFolder != null)
            {
                logger.info(Messages
                        .getMessage("Manual.6", illustrationFolder.getPath())); //$NON-NLS-1$
            }
            dulinkTable = finder.getDULinkTable(startDOMDocument, startFile
                    .getParentFile());
            if (dulinkTable != null)
            {
                logger.info(Messages.getMessage("Manual.14",
                        dulinkTable.getPath()));
            }
        }
        catch (Exception e)
        {
            logger.fatal("Error while loading Start DOM document", e); //$NON-NLS-1$
        }
        logger.info(Messages.getMessage("Manual.10")); //$NON-NLS-1$
    }

    /**
     * Load XML records to process. This list contains at least Start.xml and
     * all publications found by checking DOMs.
     */
    public void loadManual()
    {
        logger.info(Messages.getMessage("Manual.1")); //$NON-NLS-1$

        // The list is rebuilt on each call, so the Start file is always first and repeated calls
        // do not stack duplicates.
        xmlFiles = new ArrayList<String>();
        xmlFiles.add(startFile.getAbsolutePath());
        startDTDVersion = startFile.getDtdVersion();
        try
        {
            Stack<File> inputFilesStack = new Stack<File>();
            logger.trace(Messages.getMessage("Manual.3", //$NON-NLS-1$
                    startFile.getAbsoluteFile()));
            // References from the Start file are pushed before those from the product file, so the
            // pops below give the product file's references first.
            findOtherFilesInDOM(startFile.domBuilder(false), inputFilesStack,
                    startFile.getParentFile());
            if (productFile != null)
            {
                logger.trace(Messages.getMessage("Manual.4", //$NON-NLS-1$
                        productFile.getAbsoluteFile()));
                XMLFile productXMLFile = new XMLFile(productFile);
                Document productDoc = productXMLFile.domBuilder(false);
                findOtherFilesInDOM(productDoc, inputFilesStack, productXMLFile
                        .getParentFile());
                
				//Determine manual
				manualName = NodeUtils.getNamedAttribute(
						productDoc.getDocumentElement(), Attribute.MANUAL);
                // Clearing the local references lets the product DOM be collected before the bulk
                // of the files are processed.
                productXMLFile = null;
                productDoc = null;
            }
            // Popping reverses the push order; a file referenced twice is added twice, as nothing
            // removes duplicates.
            while (!inputFilesStack.empty())
            {
                File file = inputFilesStack.pop();
                xmlFiles.add(file.getAbsolutePath());
            }

            // Files are grouped by DTD version only when the manual is not homogeneous, so the map
            // stays empty otherwise.
            if (!isHomogeneous)
            {
                logger.info(Messages.getMessage("Manual.13")); //$NON-NLS-1$
                sortXMLFileByDTDVersion();
            }
        }
        catch (Exception e)
        {
            logger.fatal("Error while loading Start DOM document", e); //$NON-NLS-1$
        }
        logger.info(Messages.getMessage("Manual.2")); //$NON-NLS-1$
    }

    
    /**
     * The getters below return null until decodeStartFile has found the matching reference.
     */
    public File getProductFile()
    {
        return productFile;
    }

    public File getProductMdataFile()
    {
        return productMdataFile;
    }


    /**
     * The file is parsed again on every call and null is returned on failure, including when no
     * product file was found.
     */
    public Document getProductDocument()
    {
        Document productDoc = null;
        try        
        {
            XMLFile productXMLFile = new XMLFile(productFile);
            productDoc = productXMLFile.domBuilder(false);
        }
        catch (Exception e)
        {
            logger.fatal("Error while loading product DOM document", e); //$NON-NLS-1$
        }
        
        
        return productDoc;
    }


    /**
     * The failure message names the product document even though it is the mdata file that is
     * parsed.
     */
    public Document getProductMdataDocument()
    {
        Document productMdataDoc = null;
        try        
        {
            XMLFile productXMLFile = new XMLFile(productMdataFile);
            productMdataDoc = productXMLFile.domBuilder(false);
        }
        catch (Exception e)
        {
            logger.fatal("Error while loading product DOM document", e); //$NON-NLS-1$
        }
        
        
        return productMdataDoc;
    }
    

    /**
     * Find other files' references in a dom.
     * 
     * @param document
     *                Dom passed for find publications in.
     * @param stacktoFill
     *                Stack to fill in with found file references.
     * @param currentDirectory
     *                Directory containing the document, to resolve relative
     *                referenced files.
     */
    public void findOtherFilesInDOM(Document document, Stack<File> stacktoFill,
            File currentDirectory)
    {
        // get the other files from the dom
        ReferencesFinder finder = new ReferencesFinder();
        // The found files are pushed in the order the finder returns them.
        Collection<File> otherFiles = finder.findInDOM(document,
                currentDirectory);
        for (File oFile : otherFiles)
        {
            stacktoFill.push(oFile);
        }
    }

    /**
     * Each file is parsed again to read its version; a file with no readable version takes the
     * Start file's version, and it is skipped when that too is null.
     */
    public void sortXMLFileByDTDVersion()
    {
        Iterator<String> itr = xmlFiles.iterator();
        while (itr.hasNext())
        {
            XMLFile inputFile = new XMLFile(itr.next());
            inputFile.setDTDExchangeVersion();
            Version src = inputFile.getDtdVersion();
            // The new list is used only when the version has no entry yet; otherwise the mapped
            // list is appended to.
            ArrayList<String> files = new ArrayList<String>();
            if (src == null)
            {
                // if the file does not have DTDExchange attribute we assume
                // this
                // file comes from same dtd as STARTDU
                if (startDTDVersion != null)
                {
                    src = startDTDVersion;
                }
            }
            if (src != null)
            {
                if (xmlFilesSortedByVersion.containsKey(src))
                {
                    files = xmlFilesSortedByVersion.get(src);
                }
                else
                {
                    xmlFilesSortedByVersion.put(src, files);
                }
                files.add(inputFile.getAbsolutePath());
            }
            inputFile = null;
        }
    }

    /**
     * Version is a map key here, so grouping depends on how Version implements equals and
     * hashCode.
     */
    public void addXMLfileInMap(Version version, File file)
    {
        ArrayList<String> files = new ArrayList<String>();
        if (xmlFilesSortedByVersion.containsKey(version))
        {
            files = xmlFilesSortedByVersion.get(version);
        }
        else
        {
            xmlFilesSortedByVersion.put(version, files);
        }

        files.add(file.getAbsolutePath());
    }

    /**
     * Remove unused hashfile in STARTDU.
     * 
     * @param newVersion
     *                The new version of the manual.
     * @throws Exception
     *                 If STARTDU cannot be written.
     */
    public void removeHashfile(Version newVersion) throws Exception
    {

        // With no hash file, the Start file is neither rewritten nor deleted.
        if (hashFile != null)
        {
            // remove reference to hashfile
            ReferencesFinder refFinder = new ReferencesFinder();
            Node hashfileNode = refFinder.getHashFileAsNode(startFile
                    .getDomDocument());
            // The reference is removed only when the node is still in the tree, so a repeated call
            // does not fail on a detached node.
            if (hashfileNode.getParentNode() != null)
            {
                hashfileNode.getParentNode().removeChild(hashfileNode);
            }

            // write STARTDU
            startFile.writeDOMToDisk(newVersion);
            // The hash file is deleted only after the Start file has been written, so a write
            // failure throws first and the Start file never points to a missing file.
            FileAction.deleteQuietly(hashFile);
        }

    }

    /**
     * Generate Hashfile in STARTDU.
     * 
     * @throws HashPackServiceException
     *                 if the hash file could not be created.
     */
    public void generateHashfile() throws HashPackServiceException
    {
        logger.info(Messages.getMessage("TranslatorsManager.10")); //$NON-NLS-1$
        HashPackService hashpackService = new HashPackService();
        // Transfer logger
        hashpackService.setLogger(logger);
        // The hash file is written into the Start file folder under the name of the existing
        // hash file, so hashFile must not be null here.
        hashpackService.makeHashFile(startFile.getParentFile(), hashFile
                .getName());
        logger.info(Messages.getMessage("TranslatorsManager.11")); //$NON-NLS-1$
    }

    /**
     * Return the name of the product file
     * 
     * @return the short file name of the product file.
     */
    public String getProductFileName()
    {
        String name = null;
        if (productFile != null)
        {
            name = productFile.getName();
        }
        return name;
    }

    /**
     * Return the name of the product mdata file
     * 
     * @return the short file name of the product mdata file.
     */
    public String getProductMdataFileName()
    {
        String name = null;
        if (productMdataFile != null)
        {
            name = productMdataFile.getName();
        }
        return name;
    }

    public boolean isHomogeneous()
    {
        return isHomogeneous;
    }

    public void setHomogeneous(boolean pIsHomogeneous)
    {
        isHomogeneous = pIsHomogeneous;
    }

    public Version getStartDTDVersion()
    {
        return startDTDVersion;
    }

    public void setStartDTDVersion(Version dtdVersion)
    {
        startDTDVersion = dtdVersion;
    }

    public HashMap<Version, ArrayList<String>> getXmlFilesSortedByVersion()
    {
        return xmlFilesSortedByVersion;
    }

    public ArrayList<String> getXmlFiles()
    {
        return xmlFiles;
    }

    public File getHashFile()
    {
        return hashFile;
    }

    public File getIllustrationFolder()
    {
        return illustrationFolder;
    }

    public XMLFile getStartFile()
    {
        return startFile;
    }

    public void setStartFile(XMLFile pStartFile)
    {
        startFile = pStartFile;
    }

    public File getDulinkTable()
    {
        return dulinkTable;
    }


	public String getManualName() {
		return manualName;
	}

}
