/*
 * Test helper that runs Ant XML against the task classes and can write TIFF files for those tasks
 * to read. The constructor wraps the given XML in one target of a generated build.xml, declares
 * every task under the lowercase of its class name, and then configures and executes that target.
 * Messages go to the logger, which writes into an in-memory buffer that log() returns. The test
 * reads the project's properties through the package-visible project field. tiff() is independent
 * of any build and only makes input files.
 */
package com.telvizo.cyto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/** Runs Ant XML in a build file with the tasks of 002_cyto declared, as a build file declares them. */
class AntRun {

    /**
     * Each name is both a class in this package and, lowercased, the element name the XML uses
     * (for example WaitToTiffImageCopy becomes waittotiffimagecopy).
     */
    private static final String[] TASKS = { "DecryptPassword", "DirectoryValidator", "FindAmadid", "WaitToTiffImageCopy",
            "ValidateSAF", "CopyFileTask", "DeleteFileTask", "WaitToCompleteWorkflow", "ZipFolderCreator", "PostXdTask" };

    /**
     * Package-visible so tests can read properties the tasks set; it is only filled once the
     * constructor has run the target.
     */
    final Project project = new Project();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** Runs the XML as the one target of a build file in dir; logger null: Ant's DefaultLogger. */
    AntRun(File dir, String xml, BuildLogger logger) throws IOException {
        // The target is named t and made the default, so executeTarget("t") below runs exactly the
        // caller's XML.
        StringBuilder build = new StringBuilder("<project default=\"t\">");
        for (String task : TASKS) {
            build.append("<taskdef name=\"").append(task.toLowerCase()).append("\" classname=\"com.telvizo.cyto.")
                    .append(task).append("\"/>");
        }
        File file = new File(dir, "build.xml");
        // The XML is spliced in unescaped, so it must be a well-formed fragment. Any build.xml
        // already in dir is overwritten, so runs sharing a folder never see each other's targets.
        Files.writeString(file.toPath(), build + "<target name=\"t\">" + xml + "</target></project>");
        logger = logger == null ? new DefaultLogger() : logger;
        logger.setMessageOutputLevel(Project.MSG_INFO);
        // Output and error share one autoflushing buffer, so log() holds both in the order they
        // were written.
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setErrorPrintStream(new PrintStream(log, true));
        project.addBuildListener(logger);
        // init() must run before configureProject so the built-in tasks such as echo and property
        // are known when the file is parsed.
        project.init();
        ProjectHelper.configureProject(project, file);
        // A failing task throws BuildException out of the constructor, so no AntRun is returned
        // and buildFinished is never fired.
        project.executeTarget("t");
        // executeTarget does not fire buildFinished itself, so it is sent here for listeners that
        // write on the end of a build.
        project.fireBuildFinished(null);
    }

    AntRun(File dir, String xml) throws IOException {
        this(dir, xml, null);
    }

    /** What the build logged. */
    String log() {
        return log.toString();
    }

    /** Writes a small grey TIFF image, with the barcode in its DocumentName tag unless null. */
    static File tiff(File file, String barcode) throws IOException {
        // A 2x2 byte-grey image keeps the file tiny; only its tags matter to the tasks.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY);
        // Uses the JDK's own TIFF plugin; next() throws NoSuchElementException if no TIFF writer
        // is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Starting from the writer's default metadata gives a directory that already has the
        // baseline tags for this image type, and the barcode is added on top of those.
        TIFFDirectory tags = TIFFDirectory.createFromMetadata(
                writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param));
        if (barcode != null) {
            // An ASCII field with a count of 1 holds a single string value.
            tags.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_DOCUMENT_NAME),
                    TIFFTag.TIFF_ASCII, 1, new String[] { barcode }));
        }
        // try-with-resources closes the stream so the file is complete before it is returned.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, tags.getAsMetadata()), param);
        }
        return file;
    }
}
