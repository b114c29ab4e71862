/*
 * Command-line entry that turns a message zip into a PDF. It reads the required -m, -r and -l
 * options plus one positional zip path, builds a PdfRenderer backed by a DirectoryRepository
 * configured from the two given paths, and moves the produced PDF into the working directory. Any
 * argument parse error ends in printed usage text instead.
 */
package ch.admin.smclient.service;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class App 
{
	@SuppressWarnings("static-access")
	public static void main( String[] args ) throws IOException
	{
		Options options = new Options();

		// OptionBuilder keeps its settings in static state until create() builds the option and
		// resets that state, so each group of calls must end in create before the next group
		// starts.
		OptionBuilder.isRequired();
		OptionBuilder.withArgName("message-handler.properties");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("give the location of the message-handler.properties");
		Option messageHandlerConfigLocation  = OptionBuilder.create("m");
		
		OptionBuilder.isRequired();
		OptionBuilder.withArgName("repository.properties");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("give the location of the repository.properties");
		Option repositoryConfigLocation  = OptionBuilder.create("r");

		OptionBuilder.isRequired();
		OptionBuilder.withArgName("locale");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("locale to be used e.g. de, fr or it");
		Option locale  = OptionBuilder.create("l");

		options.addOption(messageHandlerConfigLocation);
		options.addOption(repositoryConfigLocation);
		options.addOption(locale);
		
		if (args.length >= 0) {

			try {
				CommandLineParser parser = new PosixParser();
				// A missing required option makes parse throw a ParseException subclass, which
				// falls through to the help output below.
				CommandLine cmd = parser.parse(options, args);

				// react on -m to get message handler
				final File messageHandlerLocation = new File(cmd.getOptionValue('m'));
				// react on -r to get repository properties
				final File repositoryLocation = new File(cmd.getOptionValue('r'));
				// react on -l to get locale to use (passed to the render method call below)
				
				// create a new pdf renderer to be able to transform a zip to a pdf
				PdfRenderer renderer = createRenderer(messageHandlerLocation, repositoryLocation);
				
				// get first argument as message to transform into a pdf
				if (cmd.getArgs().length == 0) {
					// Thrown after the renderer is already built; it is caught below like any
					// other parse error and leads to the usage text.
					throw new ParseException("the message zip is missing");
				}
				File message = new File(cmd.getArgs()[0]);
				
				// do the convertion
				System.out.println("converting to pdf " + message.getAbsolutePath());
				File pdf = renderer.exportZip2Pdf("dummy", message, cmd.getOptionValue('l'), new Date());
				
				// removeExtension drops only the last extension, so an input named a.b.zip yields
				// a.b and the result becomes ./a.b.pdf.
				String name = FilenameUtils.removeExtension(message.getName());
				
				// FileUtils.moveFile throws if the target PDF already exists, and that IOException
				// propagates out of main.
				FileUtils.moveFile(pdf, new File(".", name + ".pdf"));
				return;
			} catch (ParseException e) {
			}
		}
		
		// reached when the arguments could not be parsed, i.e. help required
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("zip2pdf", options);
	}

	private static PdfRenderer createRenderer(File messageHandlerLocation,
			File repositoryLocation) {
		PdfRenderer renderer = new PdfRenderer();
		renderer.log = new SeamLog();
		
		renderer.directoryRepository = createDirectoryRepository(messageHandlerLocation, repositoryLocation);
		
		return renderer;
	}
	
	public static DirectoryRepository createDirectoryRepository(
			File messageHandlerLocation, File repositoryLocation) {
		DirectoryRepository directoryRepository = new DirectoryRepository(true);
		directoryRepository.log = new SeamLog();
		// The two paths are stored under message-handler.location and repository.location, the
		// same names BackupUtility.ConfigKeys uses.
		Properties properties = new Properties();
		properties.put("message-handler.location",messageHandlerLocation.toString());
		properties.put("repository.location",repositoryLocation.toString());
		directoryRepository.propertyRepository = new DummyPropertyRepository(properties);
		return directoryRepository;
	}
	
	/**
	 * findByMandant ignores sedexId and always returns the Properties object given to the
	 * constructor, so every mandant sees the same two locations and later changes to that object.
	 */
	public static class DummyPropertyRepository extends PropertyRepository {
		
		private Properties properties;
		
		public DummyPropertyRepository(Properties properties) {
			this.properties = properties;
		}

		@Override
		public Properties findByMandant(String sedexId) {
			return properties;
		}
		
	}
	
}
