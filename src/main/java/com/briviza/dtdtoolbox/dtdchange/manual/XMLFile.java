package com.briviza.dtdtoolbox.dtdchange.manual;

import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.dtdchange.dom.XPathUtils;
import com.briviza.dtdtoolbox.dtdchange.dom.XmlUtils;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.service.DTDModifier;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class XMLFile
 * Represents an XML file of a manual.
 * 
 */
public class XMLFile extends File
{

    private static final long serialVersionUID = 1L;
    private Version dtdVersion;
    private XMLFile associatedFile;
    private boolean isMetadata = false;
    private Document domDocument;

    /**
     * Logger instance
     */
    private final IDTDToolboxLogger logger = new DTDToolboxLogger();

    /**
     * Creates a new instance of XMLFile
     * 
     * @param pathname
     *                the pathname of the file.
     */
    public XMLFile(String pathname)
    {
        super(pathname);
    }

    /**
     * Creates a new instance of XMLFile
     * 
     * @param file
     *                the file.
     */
    public XMLFile(File file)
    {
        // Only the path is copied; the version, associated file and DOM start unset.
        super(file.getPath());
    }

    /**
     * Because DTDExchange version depends on original DM, it must be set for
     * each XMLFile.
     */
    public void setDTDExchangeVersion()
    {
        logger.info(Messages.getMessage("XMLFile.1", getName()));

        Version version = null;
        try
        {
            Document doc = domBuilder(false);
            // The exchange version sits between "_EXCH-VER" and the next "//" in the public ID;
            // for example "...D_EXCH-VER9.0//EN" gives "9.0". A missing doctype throws and leaves
            // the version null.
            String publicId = doc.getDoctype().getPublicId();
            String exchangeVersion = publicId
                    .replaceFirst(".*_EXCH-VER", "").replaceFirst("//.*", "");
            // Versions other than 8.0, 9.0 or 10.0 are only warned about; parsing still goes on.
            if (exchangeVersion != null
                    && (exchangeVersion.startsWith("8.0")
                            || exchangeVersion.startsWith("9.0") || exchangeVersion
                            .startsWith("10.0")))
            {
            }
            else
            {
                logger.warning(Messages.getMessage("XMLFile.4",
                        exchangeVersion));
            }
            // Two tokens are read, so text like "9" with no dot throws, and that is logged with
            // the version left null.
            StringTokenizer st = new StringTokenizer(exchangeVersion, ".");
            if (st.hasMoreTokens())
            {
                version = new Version(Integer.parseInt(st.nextToken()),
                        Integer.parseInt(st.nextToken()));
                logger.info(Messages.getMessage("XMLFile.2", version
                        .toString())); //$NON-NLS-1$	
            }
        }
        catch (Exception e)
        {
            logger.fatal("Error while retrieving dtd version in file "
                    + this.getAbsolutePath()
                    + "."
                    + e.getLocalizedMessage(), e);
        }
        // The field is always overwritten, so a failed read clears a version set earlier.
        dtdVersion = version;
    }

    /**
     * Save the revised element for later association with translated.
     */
    public void saveRevisedElement()
    {
        logger.trace(getName()
                + " : " + "Save revised element before conversion.");

        // With MDATA
        if (associatedFile != null)
        {
            if (!isMetadata)
            {
                addUserData(getDomDocument(), associatedFile.getDomDocument());
            }
            else
            {
                addUserData(associatedFile.getDomDocument(), getDomDocument());
            }
        }
        logger.trace(getName()
                + " : " + "Revised elements saved.");
    }

    /**
     * Retrieve the associated file of a file. For example retrieve the
     * associated MU's DM for a DM, or the associated DM of a MU.
     * 
     * @param productFileName
     *                the name of the product file
     * @param productMdataFileName
     *                the name of the product MDATA file.
     * @return the associated XMLFile if exists, or null.
     */
    public XMLFile retrieveAssociatedFile(String productFileName,
            String productMdataFileName)
    {
        // retrieveAssociatedFile must run first, since it sets isMetadata, which the checks below
        // read.
        XMLFile xmlAssociatedFile = null;
        String strPath = getAbsolutePath();
        String strName = FilenameUtils.getName(strPath);

        try
        {
            // File is associated if given product files
            if (strName.equalsIgnoreCase(productFileName))
            {
                strName = productMdataFileName;
                // The product and mdata files are paired when they sit in the same folder.
                String tempPath = strPath.substring(0, strPath
                        .lastIndexOf(File.separator));
                strPath = FilenameUtils.concat(tempPath, strName);
                xmlAssociatedFile = new XMLFile(strPath);
            }
            else if (strName.equalsIgnoreCase(productMdataFileName))
            {
                strName = productFileName;
                String tempPath = strPath.substring(0, strPath
                        .lastIndexOf(File.separator));
                strPath = FilenameUtils.concat(tempPath, strName);
                xmlAssociatedFile = new XMLFile(strPath);
                isMetadata = true;
            }
            // File is associated if placed in corresponding folder
            else if (getParentFile().getName().equalsIgnoreCase("MU")
                    || getParentFile().getName().equalsIgnoreCase("DU"))
            {
                if (getParentFile().getName().equalsIgnoreCase("MU"))
                {
                    isMetadata = true;
                }

                xmlAssociatedFile = new XMLFile(computeAssociatedFilePath());
            }
        }
        catch (Exception e)
        {
            logger.fatal("Exception occurred" + e.getMessage(), e); //$NON-NLS-1$
        }
        // The field is always overwritten, so a file with no pair, or one whose lookup failed,
        // ends up with null.
        this.associatedFile = xmlAssociatedFile;
        return xmlAssociatedFile;
    }

    /**
     * Compute the path to the file associated with this one.
     * 
     * @return the absolute path of the associated file.
     */
    private String computeAssociatedFilePath()
    {
        String fileName = FilenameUtils.getName(this.getAbsolutePath());
        // remove extension
        fileName = FilenameUtils.removeExtension(fileName);

        // build path
        String tempPath = this.getAbsolutePath().substring(0,
                this.getAbsolutePath().lastIndexOf(File.separator));
        if (isMetadata)
        {
            // An MU named "A_mdata.xml" maps to "../DU/A.xml"; everything from the last underscore
            // on is cut off, so a name with no underscore throws.
            tempPath = tempPath.substring(0,
                    tempPath.lastIndexOf(File.separator) + 1)
                    + "DU";
            fileName = fileName.substring(0, fileName.lastIndexOf('_'))
                    + "."
                    + FilenameUtils.getExtension(this.getAbsolutePath());
        }
        else
        {
            tempPath = tempPath.substring(0,
                    tempPath.lastIndexOf(File.separator) + 1)
                    + "MU";
            fileName = fileName
                    + "_mdata.xml";
        }
        fileName = FilenameUtils.concat(tempPath, fileName);
        return fileName;
    }

    /**
     * Add revised elements as user data to a MU.
     * 
     * @param duDocument
     *                the associated DM.
     * @param muDocument
     *                the MU to add user data to.
     */
    private void addUserData(Document duDocument, Document muDocument)
    {
        logger.trace(XMLFile.class + " : " + "Inside the add User Data ");
        try
        {
            // The MU is normalized before the search so that text splits do not affect the XPath
            // positions. A MU or DM that could not be loaded is null, and that error is logged
            // below.
            muDocument.getDocumentElement().normalize();
            NodeList nodeList = muDocument.getElementsByTagName(FOElement.REV);
            // go through rev elements
            for (int index = nodeList.getLength() - 1; index >= 0; index--)
            {
                Node node = nodeList.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element rev = (Element) node;

                    String revPath = rev.getAttribute(Attribute.PATH);

                    // "/" cannot select the root through XPath from the document element, so it is
                    // mapped to the first root child.
                    if (revPath.equals("/")){
                    	revPath = "/*[1]";
                    }
                    
                    // This assumes each rev has a grandparent; a rev directly under the document
                    // root would have a null grandparent and throw.
                    String revType = rev.getParentNode().getParentNode().getNodeName();
                    
                    Node result = null;
                    if (null != revType && 
                    		(revType.equalsIgnoreCase(FOElement.EFFECT_REVISIONS) 
                    		|| revType.equalsIgnoreCase(FOElement.MDATA_REVISIONS)) ) {
                        // Effect and mdata revisions resolve against the MU, and content revisions
                        // against the DM; with any other grandparent the result stays null.
                        result = XPathUtils.executeXPathAsNode(muDocument
                                .getDocumentElement(), revPath);
                    } else if (null != revType && 
                    		revType.equalsIgnoreCase(FOElement.CONTENT_REVISIONS)){
                    	result = XPathUtils.executeXPathAsNode(duDocument
                                .getDocumentElement(), revPath);                    	
                    }

                    // result node and check for null value returned by
                    // executeXPathAsNode
                    
                    if (result != null)
                    {
                        if (result.getNodeType() == Node.ELEMENT_NODE)
                        {
                            rev.setUserData("revisedNode", result,
                                    null);
                        }
                        else if (result.getNodeType() == Node.ATTRIBUTE_NODE)
                        {
                            rev.setUserData("revisedNode", result,
                                    null);
                            // In the case of revised attributes, the owner
                            // element of the attribute is added as additional
                            // user data.
                            rev.setUserData(
                                            "parentRevisedNode",
                                            ((Attr) result).getOwnerElement(),
                                            null);
                        }
                        // A node hit by several rev elements keeps the "chg" of the last one
                        // processed, which is the first in document order.
                        result.setUserData("currentRevisionValue",
                                rev.getAttribute(Attribute.CHG), null);
                    }
                    else
                    {
                        logger.debug("No node found for path '"
                            + revPath
                                + "'.");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            logger.fatal("Error adding user data: "
                    + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Transform the file into a Document
     * 
     * @param loadExternalDTD
     *                true if external DTD must be loaded.
     * @return Document object representing the XMLFile
     * @throws Exception
     *                 if a problem is encountered.
     */
    public Document domBuilder(boolean loadExternalDTD) throws Exception
    {
        return XmlUtils.readDocument(new InputSource(getAbsolutePath()),
                loadExternalDTD);
    }

    public boolean isMetadata()
    {
        return this.isMetadata;
    }

    public Document getDomDocument()
    {
        // Loaded lazily with the external DTD so that defaults and the tree are complete; a failed
        // load is logged and leaves null, which later calls retry.
        if (domDocument == null)
        {
            try
            {
                // Load external DTD to build tree.
                domDocument = domBuilder(true);
            }
            catch (Exception e)
            {
                logger.fatal("Error while loading DOM Document :", e);
            }
        }
        return domDocument;
    }

    public void setDomDocument(Document pDOMDocument)
    {
        this.domDocument = pDOMDocument;
    }

    public XMLFile getAssociatedFile()
    {
        return associatedFile;
    }

    public Version getDtdVersion()
    {
        return dtdVersion;
    }

    public void setDtdVersion(Version pDtdVersion)
    {
        dtdVersion = pDtdVersion;
    }

    /**
     * Check if the file is a start file. Start files are different from normal
     * DM, thus must not be handled by some procedure steps.
     * 
     * @return true if the file is a start file, according to the file name
     *         "Start.xml".
     */
    public boolean isStartFile()
    {
        // The match is exact and case sensitive, unlike the other name checks in this class.
        return this.getName().equals(
                "Start.xml");
    }

    public void setAssociatedFile(XMLFile associatedFile)
    {
        this.associatedFile = associatedFile;
    }

    /**
     * Write DOM object to output file.
     * 
     * @param newVersion
     *                the new DTD version to apply.
     * @throws Exception
     *                 when something goes wrong..
     */
    public void writeDOMToDisk(Version newVersion) throws Exception
    {
        FileOutputStream fileOutputStream = null;
        try
        {
            // Set the new public ID, only if the file has a doctype
            DocumentType currentDoctype = getDomDocument().getDoctype();
            if (currentDoctype != null && newVersion != null
                    && dtdVersion != null)
            {
                DTDModifier dtdMod = new DTDModifier(this.getParentFile(),
                        domDocument.getDoctype().getPublicId(), dtdVersion,
                        newVersion);
                String newPublicID = dtdMod.changePublicID();
                DocumentType doctype = domDocument.getImplementation()
                        .createDocumentType(
                                domDocument.getDoctype().getName(),
                                newPublicID.length() == 0 ? null : newPublicID,
                                domDocument.getDoctype().getSystemId());
                // revlist.xml keeps its old doctype even though a new public ID is computed.
                if (!this.getName().equalsIgnoreCase("revlist.xml"))
                	domDocument.replaceChild(doctype, domDocument.getDoctype());
            }
            // remove existing file
            this.delete();
            // rewrite file
            fileOutputStream = new FileOutputStream(this);
            // omitDoctype comes from the doctype read before any change, so a replaced doctype is
            // still written out.
            boolean omitDoctype = (currentDoctype == null ); 
            XmlUtils.writeDocument(domDocument,
                    fileOutputStream, false, false, "utf-8", omitDoctype, true);
        }
        catch (Exception ex)
        {
            logger.fatal("Cannot write DOM tree to file: "
                    + this.getAbsolutePath() + 
                    ". Reason is: "
                    + ex.getLocalizedMessage(), ex);
            
            // The new exception keeps only the message and drops the cause and its stack trace.
            throw new Exception("Error while writing XML file " + ex.getMessage());
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                    logger.fatal("Error while closing output file : "
                            + this.getAbsolutePath()                   
                            + ". Reason is: "
                            + e.getLocalizedMessage(), e);
                    
                    // Throwing here, in finally, replaces any exception already thrown from the
                    // try block.
                    throw new Exception("Error while writing XML file " + e.getMessage());
                }
            }
        }
    }
}
