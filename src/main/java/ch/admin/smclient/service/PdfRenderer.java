/*
 * Turns a parsed XML message into one PDF file in the message's temporary directory. An XSLT
 * picked by the directory repository turns the message into an XSL-FO document, and FOP renders
 * that to a temporary PDF in PDF/A-1b mode with an embedded font. iText (com.lowagie) then copies
 * those pages into the final PDF and appends each listed attachment as imported PDF pages, a
 * scaled image page or a notice page. Both public entry points run the same chain of
 * createFopDocument, createPdf and addAttachmentsToPdf; exportZip2Pdf first unpacks a zip into a
 * fresh temp directory. Input files are used up along the way: the temporary PDF and every
 * appended attachment are deleted.
 */
package ch.admin.smclient.service;

import ch.admin.smclient.util.ZipTool;

import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.fonts.EmbedFontInfo;
import org.apache.fop.fonts.Font;
import org.apache.fop.fonts.FontTriplet;
import org.apache.fop.render.pdf.PDFRenderer;
import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.AutoCreate;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.core.SeamResourceBundle;
import org.jboss.seam.log.Log;

/**
 * An xslt is used to generate the fo.xml out of the received xml export.<br>
 * FOP generates a pdf file out of the fo.xml, attachments are appended to it.
 *
 */
@Name("pdfRenderer")
@Scope(ScopeType.APPLICATION)
@AutoCreate
public class PdfRenderer {

	/**
	 * Subdirectory of the temp directory that holds attachments; its length is also cut from the
	 * front of each attached file name, so those names are expected to start with this prefix.
	 */
	public static final String ATTACHMENTS_DIR = "attachments";
	private static final String PDF_EXTENSION = "pdf";
	private static final String PDF_NAME = "pdfmessage.pdf";
	private static final String FONT_NAME = "Liberation Sans";
	/**
	 * Matched case-sensitively against FilenameUtils.getExtension, so "JPG" is not found here and
	 * falls through to the notice page.
	 */
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("bmp","gif","jpg","jpeg","tiff","tif","wmf","eps");
	/**
	 * Intermediate FOP output inside the output directory, deleted once addAttachmentsToPdf has
	 * run.
	 */
	public static final String TEMP_PDF = "tmp.pdf";

	@Logger
	Log log;

	@In
	DirectoryRepository directoryRepository;

	/**
	 * One factory held by this application-scoped component and shared by every createPdf call.
	 */
	FopFactory fopFactory = FopFactory.newInstance();

	/**
	 * The root element's namespace URI serves as the version that selects the XSLT; attachments
	 * are read from tmpDir/attachments, and the result is tmpDir/pdfmessage.pdf.
	 */
	public File generatePdfFromMessage(String sedexId, Document parsedMessage, File tmpDir, String locale, Date receiveDate) throws IOException {

			String version = parsedMessage.getRootElement().getNamespaceURI();
			Document fopDocument = createFopDocument(sedexId, version, new DocumentSource(parsedMessage), locale, receiveDate);
			File pdf = createPdf(tmpDir, fopDocument);
			return addAttachmentsToPdf(pdf, new File(tmpDir, ATTACHMENTS_DIR), parsedMessage);
	}
	
	public File exportZip2Pdf(String sedexId, File zipLocation, String locale, Date receiveDate) throws IOException {
		File tmpDir = ZipTool.createTempDir("tempZip");
		ZipTool.extractZip(zipLocation, tmpDir);
		File pdfWithAttachments = new File(tmpDir, PDF_NAME);
		File messageXMLFile = new File(tmpDir + File.separator + StatusCode.MessageType.MESSAGE_XML_NAME.getFileName());
		// A PDF_NAME left over from the zip is removed first, because addAttachmentsToPdf writes
		// or moves its result to that same name, and commons-io moveFile refuses an existing
		// target.
		if (pdfWithAttachments.exists()) {
			FileUtils.forceDelete(pdfWithAttachments);
		}
		Document messageDoc = MessageParser.parseMessage(messageXMLFile);
		String version = messageDoc.getRootElement().getNamespaceURI();
		Document fopDocument = createFopDocument(sedexId, version, new DocumentSource(messageDoc), locale, receiveDate);
		File pdfFromMessage = createPdf(tmpDir, fopDocument);
		pdfWithAttachments = addAttachmentsToPdf(pdfFromMessage, new File(tmpDir, PdfRenderer.ATTACHMENTS_DIR), messageDoc);
		// Only the message XML is removed; tmpDir stays and holds the returned PDF.
		FileUtils.forceDelete(messageXMLFile);
		return pdfWithAttachments;
	}

	private File addAttachmentsToPdf(File pdf, File attachmentDir, Document messageDoc) throws IOException {

		File result = null;
		// With no attachments directory, the temp PDF is just renamed to PDF_NAME and iText is not
		// used.
		if (!attachmentDir.exists()) {
			result = new File(pdf.getParent(), PDF_NAME);
			FileUtils.moveFile(pdf, result);
			return result;
		}
		OutputStream out = null;
		PdfWriter writer = null;
		com.lowagie.text.Document document = new com.lowagie.text.Document();
		try {
			result = new File(pdf.getParent(), PDF_NAME);
			out = new BufferedOutputStream(new FileOutputStream(result));
			writer = PdfWriter.getInstance(document, out);
			document.open();

			PdfContentByte cb = writer.getDirectContent();
			// Helvetica in CP1252 is used only for the notice text on pages for unsupported
			// attachments.
			BaseFont bf = BaseFont.createFont("Helvetica", BaseFont.CP1252, true);

			// The rendered message pages come first, so attachments follow in the order
			// getAttachedFileList returns them.
			copyPdfFile(pdf, document, writer, cb);
			List<String> attachedFiles = MessageParser.getAttachedFileList(messageDoc);
			for (String attachedFile : attachedFiles) {
				// strip the attachments directory prefix from the attached filename
				attachedFile = attachedFile.substring(ATTACHMENTS_DIR.length());
				log.debug("addAttachmentsToPdf(): attachedFile {0}", attachedFile);
				String extension = FilenameUtils.getExtension(attachedFile);
				// Example: "attachments/a.pdf" becomes "/a.pdf", which resolves to
				// attachmentDir/a.pdf.
				File attachmentFile = new File(attachmentDir, attachedFile);
				// The canonical-path check turns away names that resolve outside attachmentDir;
				// those, like missing files, only get the log line in the else branch.
				if (isInsideDirectory(attachmentDir, attachmentFile) && attachmentFile.exists()) {
					if (PDF_EXTENSION.equals(extension)) {
						copyPdfFile(attachmentFile, document, writer, cb);
						// Appended attachments are deleted, so only files that were not merged
						// stay in the directory.
						FileUtils.forceDelete(attachmentFile);
					} else if (IMAGE_EXTENSIONS.contains(extension)) {
						Image image = Image.getInstance(attachmentFile.getAbsolutePath());
						document.newPage();
						document.add(new Paragraph(attachedFile));
						Rectangle rec = document.getPageSize();
						float widthMargin = document.rightMargin() + document.leftMargin();
						float heightMargin = document.topMargin() + document.bottomMargin();
						// The image fits the page less both margins; for example, a 595 x 842 pt
						// page with 36 pt margins gives a 523 x 770 box.
						image.scaleToFit(rec.getWidth() - widthMargin,
							rec.getHeight() - heightMargin);
						document.add(image);
						FileUtils.forceDelete(attachmentFile);
					} else {
						// An unsupported type gets its own page with a localized message and the
						// file name at x=30, y=600; the file itself is not deleted.
						document.newPage();
						cb.beginText();
						cb.setFontAndSize(bf, 12);
						cb.showTextAligned(
							Element.ALIGN_LEFT,
							SeamResourceBundle.getBundle().getString("could.not.add.file") + " " + attachedFile,
							30, 600, 0);
						log.info("i-0405 | could not convert attachment '{0}'", attachedFile);
						cb.endText();
					}
				} else {
					log.info("i-0406 | attachment '{0}' not found, could not add it to pdf", attachedFile);
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing resource-bundle key or an unreadable image, leaves
			// as an IOException after the finally block has run.
			throw new IOException("could not add attachments to the pdf", e);

		} finally {
			// The document is closed before the writer; the temporary PDF is deleted on success
			// and failure alike.
			document.close();
			if (writer != null) {
				writer.flush();
				writer.close();
			}
			IOUtils.closeQuietly(out);
			FileUtils.forceDelete(pdf);
		}
		return result;
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling such as "attachments2" from matching the
		// "attachments" prefix.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Puts each page of pdfFile on a new page of the target, placed unscaled at the origin;
	 * PdfReader page numbers start at 1, so the loop runs from 1 to getNumberOfPages inclusive.
	 */
	private void copyPdfFile(File pdfFile, com.lowagie.text.Document document, PdfWriter writer,
		PdfContentByte cb) throws IOException,
		FileNotFoundException {
		FileInputStream stream = new FileInputStream(pdfFile);
		try {
			PdfReader reader = new PdfReader(stream);
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				document.newPage();
				cb.addTemplate(writer.getImportedPage(reader, i), 0, 0);
			}
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Renders the FO document into outDir/tmp.pdf and returns that file; a failure at any step is
	 * wrapped in an IOException.
	 */
	private File createPdf(File outDir, Document fopDocument) throws IOException {
		OutputStream out = null;
		File pdf = null;
		try {
			pdf = new File(outDir, TEMP_PDF);
			out = new BufferedOutputStream(new FileOutputStream(pdf));
			FOUserAgent userAgent = fopFactory.newFOUserAgent();
			//activate PDF/A-1b standard
			userAgent.getRendererOptions().put("pdf-a-mode", "PDF/A-1b");
			// Must run before newFop, because the renderer override is set on this user agent.
			embedFonts(userAgent);

			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, out);

			TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(); // identity
            Source src = new DocumentSource(fopDocument);
            // FOP receives the FO document as SAX events through its default handler, so no FO
            // file is written to disk.
            Result res = new SAXResult(fop.getDefaultHandler());
            transformer.transform(src, res);
		} catch (Exception e) {
			throw new IOException("could not create pdf from fop.xml", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		return pdf;
	}

	/**
	 * Applies the XSLT chosen for sedexId, version and locale to the message and returns the
	 * resulting FO document. The receive date is passed as the "dateOfReceipt" parameter in
	 * yyyy-MM-dd form.
	 */
	private Document createFopDocument(String sedexId, String version, Source source, String locale, Date receiveDate)
		throws IOException {

		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			log.debug("createFopDocument(): locale {0}", locale);
			File location = directoryRepository.getFopXslt(sedexId, version, locale);
			StreamSource xslt = new StreamSource(location);
			Transformer transformer = factory.newTransformer(xslt);
			DocumentResult result = new DocumentResult();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = formatter.format(receiveDate);
			log.debug("createFopDocument(): receiveDate formatted {0}", formattedDate);
			transformer.setParameter("dateOfReceipt",formattedDate);
			transformer.transform(source, result);
			return result.getDocument();

		} catch (TransformerException e) {
			throw new IOException("could not export the message to pdf", e);
		}
	}

	/**
	 * embed some fonts, especially "Liberation Sans" to improve the rendering
	 * in different environments
	 */
	private void embedFonts(FOUserAgent userAgent) throws URISyntaxException {

		// Builds a PDFRenderer for this user agent that embeds the Liberation Sans TrueType file
		// from the classpath, with its XML metrics. Both the normal and bold triplets map to the
		// single Regular font file. If either resource is missing, getResource returns null and
		// toURI throws a NullPointerException, which createPdf wraps in an IOException.
		PDFRenderer renderer = new PDFRenderer();
		renderer.setUserAgent(userAgent);
		List<FontTriplet> triplets;
		EmbedFontInfo fontRegular;
		triplets = new ArrayList<FontTriplet>(2);

		// These need to match the values in the XML file !
		triplets.add(new FontTriplet(FONT_NAME, Font.STYLE_NORMAL, Font.WEIGHT_NORMAL));
		triplets.add(new FontTriplet(FONT_NAME, Font.STYLE_NORMAL, Font.WEIGHT_BOLD));

		fontRegular = new EmbedFontInfo(getClass().getClassLoader().
				getResource("LiberationSans-Regular.xml").toURI().toASCIIString(), true, triplets,
				getClass().getClassLoader().getResource("LiberationSans-Regular.ttf").toURI().toASCIIString());

		List<EmbedFontInfo> fontList = new ArrayList<EmbedFontInfo>(1);
		fontList.add(fontRegular);
		renderer.addFontList(fontList);

		// With the override set, FOP uses this configured renderer instead of creating its own.
		userAgent.setRendererOverride(renderer);
	}

}
