/*
 * Renders a message with attachments into a PDF, both through the zip2pdf command line and by
 * calling PdfRenderer directly, and checks the page sequence, text, date and font. It also checks
 * the usage text printed without a locale, and that an unreadable PDF attachment makes rendering
 * fail.
 */
package ch.admin.smclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.admin.smclient.util.ZipTool;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfRendererTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a message.xml into dir that lists a PDF of two pages, two images, a text file and a
	 * missing file under dir/attachments.
	 */
	private File writeMessage(File dir) throws Exception {
		File attachments = new File(dir, PdfRenderer.ATTACHMENTS_DIR);
		attachments.mkdirs();
		com.lowagie.text.Document letter = new com.lowagie.text.Document();
		PdfWriter.getInstance(letter, new FileOutputStream(new File(attachments, "letter.pdf")));
		letter.open();
		letter.add(new Paragraph("first page"));
		letter.newPage();
		letter.add(new Paragraph("second page"));
		letter.close();
		// Two small blank JPEGs, one for each image extension.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(attachments, "scan.jpg"));
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(attachments, "photo.jpeg"));
		FileUtils.writeStringToFile(new File(attachments, "notes.txt"), "notes", "UTF-8");
		File message = new File(dir, "message.xml");
		// The first pathFileName carries a prefix in another namespace, to show that attachments
		// are found by local name; missing.pdf has no file.
		FileUtils.writeStringToFile(message, "<message xmlns=\"urn:smclient:example:1\"><text>Neue Adresse</text>"
				+ "<a:pathFileName xmlns:a=\"urn:attachments\">attachments/letter.pdf</a:pathFileName>"
				+ "<pathFileName>attachments/scan.jpg</pathFileName><pathFileName>attachments/photo.jpeg</pathFileName>"
				+ "<pathFileName>attachments/notes.txt</pathFileName>"
				+ "<pathFileName>attachments/missing.pdf</pathFileName></message>", "UTF-8");
		return message;
	}

	private static String text(PDDocument document, int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(document);
	}

	private void assertRendered(File pdf) throws Exception {
		PDDocument document = PDDocument.load(pdf);
		try {
			// Six pages: the message, the letter's two, one for each image and one for the text
			// file that cannot be added; the missing file adds none.
			assertEquals(6, document.getNumberOfPages());
			assertTrue(text(document, 1).contains("Neue Adresse"));
			assertTrue(text(document, 1).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
			// An embedded font subset is named with a prefix and a +, found here by searching the
			// raw bytes read as ISO-8859-1.
			assertTrue(FileUtils.readFileToString(pdf, "ISO-8859-1").contains("+LiberationSans"));
			assertTrue(text(document, 3).contains("second page"));
			assertTrue(text(document, 4).contains("/scan.jpg"));
			// The photo's page holds only its name.
			assertEquals("/photo.jpeg", text(document, 5).trim());
			assertTrue(text(document, 6).contains("Could not add the file /notes.txt"));
		} finally {
			document.close();
		}
	}

	@Test
	public void zip2pdfWritesTheMessageWithItsAttachments() throws Exception {
		File dir = folder.newFolder("message");
		writeMessage(dir);
		File zip = new File(folder.getRoot(), "zip2pdf-test.zip");
		// The trailing separator makes the entries relative: message.xml and attachments/...
		ZipTool.createZipFile(zip, new ArrayList<File>(FileUtils.listFiles(dir, null, true)), dir.getAbsolutePath() + File.separator);
		// The test expects App to write zip2pdf-test.pdf into the working directory; it is deleted
		// afterwards.
		File pdf = new File("zip2pdf-test.pdf");
		try {
			App.main(new String[] {"-m", "example/message-handler.properties", "-r", "example/repository.properties",
				"-l", "de", zip.getPath()});
			assertRendered(pdf);
		} finally {
			pdf.delete();
		}
	}

	@Test
	public void zip2pdfPrintsTheUsageWithoutLocale() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is captured to read the usage text, and it is restored even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			// No -l is given, so the usage is printed instead of a PDF being rendered.
			App.main(new String[] {"-m", "example/message-handler.properties", "-r", "example/repository.properties", "message.zip"});
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().startsWith("usage: zip2pdf"));
		assertTrue(out.toString().contains("-l <locale>"));
	}

	private static File render(File dir, File message) throws Exception {
		PdfRenderer renderer = new PdfRenderer();
		// The fields are set by hand because no container injects them; the directory repository
		// comes from App's standalone factory, which reads the two example files.
		renderer.log = new SeamLog();
		renderer.directoryRepository = App.createDirectoryRepository(new File("example/message-handler.properties"),
				new File("example/repository.properties"));
		return renderer.generatePdfFromMessage("dummy", MessageParser.parseMessage(message), dir, "de", new Date());
	}

	@Test
	public void rendersAParsedMessage() throws Exception {
		File dir = folder.newFolder();
		File pdf = render(dir, writeMessage(dir));
		// The PDF is written as pdfmessage.pdf into the message folder.
		assertEquals(new File(dir, "pdfmessage.pdf"), pdf);
		assertRendered(pdf);
	}

	@Test(expected = IOException.class)
	public void anAttachmentThatCannotBeMergedFailsTheRender() throws Exception {
		File dir = folder.newFolder();
		File message = writeMessage(dir);
		// Overwriting letter.pdf with plain text makes merging it fail, and that failure must
		// surface as an IOException rather than as a note page like the one notes.txt gets.
		FileUtils.writeStringToFile(new File(dir, "attachments/letter.pdf"), "not a pdf", "UTF-8");
		render(dir, message);
	}
}
