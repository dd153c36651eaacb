/*
 * Runs the dtdchange jobs end to end, the way the start class runs them. Each test builds order
 * properties with order(), and run() loads them into a DTDChangeOrder. It then takes a translator
 * from VersionTranslatorFactory, registers an observer that records every event in events, and
 * translates. Tests then read the files written under tmp/out and the reports under tmp/reports
 * through out() and report(). The translator and events fields are only filled by run, so it must
 * come before any getTranslatorMgr or event check. One test starts DTDChange in a separate JVM,
 * because its main ends with System.exit.
 */
package com.briviza.dtdtoolbox.dtdchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.dtdchange.configuration.ConfigurationLoader;
import com.briviza.dtdtoolbox.dtdchange.hashpack.HashPackService;
import com.briviza.dtdtoolbox.dtdchange.order.DTDChangeOrder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The jobs of dtdchange, run as the start runs them: an order loaded from properties, the
 * translator of the Spring context, then the files it wrote.
 */
class DTDChangeJobsTest {

    /**
     * Passed to loadFromProperties as the base folder of each order, so the relative INPUT_PATH
     * values the tests give, such as manual80/Start.xml, name samples in it. It is itself relative
     * to the working directory, so the tests must run from the project root.
     */
    private static final File SAMPLES = new File("src/test/resources");

    /**
     * JUnit makes a fresh folder for each test and removes it afterwards. Every output, report and
     * copied sample goes under it, which is what lets tests assert that tmp/out was never created.
     */
    @TempDir
    Path tmp;

    /**
     * JUnit builds a new test instance for each test method, so this list only holds the events of
     * the current test's run, in the order they were sent.
     */
    private final List<DTDToolboxEvent> events = new ArrayList<>();

    /**
     * Kept after run so a test can read getTranslatorMgr once translation is over. It stays null
     * in tests that never call run.
     */
    private VersionTranslator translator;

    /** The order properties: the input, the output and report under tmp, then the settings. */
    private Properties order(final String input, final String... settings) {
        // Output and report are set before the settings loop, so a setting can override them.
        // failsAndKeepsTheTranslationWhenTheOutputCannotBeWritten does this to redirect
        // OUTPUT_PATH.
        final Properties properties = new Properties();
        properties.setProperty("INPUT_PATH", input);
        properties.setProperty("OUTPUT_PATH", this.tmp.resolve("out").toString());
        // The HTML report is read from the same folder and base name, reports/report.html, by
        // report("html").
        properties.setProperty("REPORT_FILE", this.tmp.resolve("reports/report.xml").toString());
        // Settings come as name/value pairs. For example ("TARGET_VERSION", "10.0") sets one key.
        // An odd count would throw ArrayIndexOutOfBoundsException on the unpaired last name.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return properties;
    }

    private IReport run(final String input, final String... settings) {
        // Registers the observer before translates so the first START event is caught. The
        // returned report's status code is what most tests check: 1 for a finished manual, 0 for a
        // finished single DU file, -1 for a refused or failed job.
        final DTDChangeOrder order = new DTDChangeOrder();
        order.loadFromProperties(order(input, settings), SAMPLES);
        this.translator = VersionTranslatorFactory.getInstance();
        this.translator.registerObserver(this.events::add);
        return this.translator.translates(order);
    }

    /**
     * Reads a written file as text, with the path relative to tmp/out.
     */
    private String out(final String path) throws IOException {
        return Files.readString(this.tmp.resolve("out").resolve(path));
    }

    /**
     * Extension is "xml" or "html", the two report formats written for one REPORT_FILE.
     */
    private String report(final String extension) throws IOException {
        return Files.readString(this.tmp.resolve("reports/report." + extension));
    }

    /** Asserts that the public ID of each XML and companion file written reads the version. */
    private int assertOutputAtVersion(final String version) throws IOException {
        // Walks the whole output tree, including subfolders, and checks that every XML and
        // companion file carries the target version in its public ID. It returns how many it
        // checked so callers can also pin the count, for example 7 for the manual samples.
        // Try-with-resources closes the walk's directory handles.
        try (Stream<Path> stream = Files.walk(this.tmp.resolve("out"))) {
            // String.matches needs the whole path to match, so only names ending in .xml or .cmp
            // pass, and hashfilelist.lst is left out.
            final List<Path> files = stream.filter(f -> f.toString().matches(".*\\.(xml|cmp)")).collect(Collectors.toList());
            for (final Path file : files) {
                assertTrue(Files.readString(file).contains("_EXCH-VER" + version + "//EN"), file.toString());
            }
            return files.size();
        }
    }

    /**
     * Tests that break an input work on this copy under tmp/in, leaving the samples in
     * src/test/resources untouched for the other tests.
     */
    private Path copySample(final String name) throws IOException {
        final Path copy = this.tmp.resolve("in").resolve(name);
        FileUtils.copyDirectory(new File(SAMPLES, name), copy.toFile());
        return copy;
    }

    @Test
    void upgradesAManualAlongTheChain() throws IOException {
        // Upgrading from 8.0 to 10.0 needs both upgraders, 8.0 to 9.0 then 9.0 to 10.0, as
        // chainsTheConfiguredTranslators shows.
        assertEquals(1, run("manual80/Start.xml", "TARGET_VERSION", "10.0").getStatusCode());

        assertEquals(7, assertOutputAtVersion("10.0"));
        final String du = out("manual80/DATA/DU/I6500.M1XX.xml");
        // The report of the same run states this change: cell-emphasis 'true' became '1'.
        assertTrue(du.contains("cell-emphasis=\"1\""), du);
        assertTrue(du.contains("<airlineproc-ref caption=\"Refer to AMM 29-10-00\"/>"), du);
        assertTrue(du.contains("<du code=\"I6500.M1XX\"><airlineproc-ref caption=\"Refer to AMM 29-10-00-810-801\"/>"), du);
        assertFalse(du.contains("opsproc-ref"), du);
        assertTrue(du.contains("color=\"Medium-Gray\""), du);
        final String productMdata = out("manual80/DATA/product_mdata.xml");
        // Revision marks with chg 'ER' are rewritten to 'R', as the report message in
        // writesTheXmlAndHtmlReports reads.
        assertTrue(productMdata.contains("<rev chg=\"R\" path=\"//du-sol[@code='I6500.M1XX']\"/>"), productMdata);
        assertTrue(productMdata.contains("<rev chg=\"R\" path=\"//du-sol[@code='I6500.M1XX']/numbered-title\"/>"), productMdata);
        assertTrue(out("manual80/ILLUS/fig1.cmp").contains("CMP_EXCH-VER10.0"));
    }

    @Test
    void regeneratesTheHashFileThatChecksTheManual() throws Exception {
        run("manual80/Start.xml", "TARGET_VERSION", "10.0");
        final File hashFile = this.tmp.resolve("out/manual80/hashfilelist.lst").toFile();
        final List<String> lines = Files.readAllLines(hashFile.toPath());
        // Each line has the form "digest  relative/path", a 64-digit hexadecimal SHA-256 digest,
        // two spaces, then the path from the manual folder with / separators.
        assertEquals(14, lines.size());
        final byte[] du = Files.readAllBytes(hashFile.toPath().resolveSibling("DATA/DU/I6500.M1XX.xml"));
        // BigInteger with signum 1 reads the digest as a positive number. %064x pads it back to 64
        // digits, so a digest starting with zero bytes still matches the line.
        final String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(du)));
        assertTrue(lines.contains(digest + "  DATA/DU/I6500.M1XX.xml"), lines.toString());

        final HashPackService service = new HashPackService();
        service.setLogger(new DTDToolboxLogger());
        // Checks the files in the output folder against the regenerated list. After the check,
        // hashfilelist-report.xml exists beside the list.
        assertTrue(service.checkHashCodes(hashFile, true));
        assertTrue(new File(hashFile.getParentFile(), "hashfilelist-report.xml").isFile());
        // Rewriting Start.xml changes its digest, so the same check must now fail.
        Files.writeString(this.tmp.resolve("out/manual80/Start.xml"), "<start/>");
        assertFalse(service.checkHashCodes(hashFile, true));
    }

    @Test
    void removesTheHashFileWhenHashcodeIsFalse() throws IOException {
        // With HASHCODE false, neither the hashcode mention in Start.xml nor the hash file may be
        // left in the output.
        run("manual80/Start.xml", "TARGET_VERSION", "9.0", "HASHCODE", "false");
        assertFalse(out("manual80/Start.xml").contains("hashcode"));
        assertFalse(Files.exists(this.tmp.resolve("out/manual80/hashfilelist.lst")));
    }

    @Test
    void downgradesAManualWithEachRuleOfV10toV90() throws IOException {
        // Downgrading from 10.0 to 9.0 uses the single downgrader, V10toV90.
        run("manual10/Start.xml", "TARGET_VERSION", "9.0");

        assertEquals(7, assertOutputAtVersion("9.0"));
        final String du = out("manual10/DATA/DU/I6500.M1XX.xml");
        assertTrue(du.contains("<linktext>Item 29-01 Pump 1 Hydraulic pump</linktext>"), du);
        assertTrue(du.contains("<comment><para>Refer to 29-10 Pump 1 Hydraulic pump</para></comment>"), du);
        assertTrue(du.contains("<action>Set pump off<comment><para>Pump stops</para></comment></action>"), du);
        assertTrue(du.contains("<action>Open cross-feed<comment><para>Valve opens in 5 s</para></comment></action>"
                + "<action>Check pressure<comment><para>Pressure stabilizes</para></comment></action>"), du);
        assertFalse(du.contains("role="), du);
        assertTrue(du.contains("<xtitle><title>Part A - Part B</title></xtitle>"), du);
        assertFalse(out("manual10/DATA/product_mdata.xml").contains("doc-usage"));
        final String mu = out("manual10/DATA/MU/I6500.M1XX_mdata.xml");
        assertFalse(mu.contains("softwareInterfaces") || mu.contains("\"H1\"") || mu.contains("\"H2\""), mu);

        final String report = report("xml");
        // Splitting on the rule tag gives one more piece than there are tags, so length minus one
        // counts the 25 entries of the v10-to-v9 rule.
        assertEquals(25, report.split("<rule id=\"v10-to-v9\"").length - 1, report);
        // In a whole manual the duref role rule is a warning. The single-DU-file test expects the
        // same rule at error level.
        assertTrue(report.contains("level=\"warning\" name=\"role attribute on duref\""), report);
    }

    @Test
    void translatesEachFileOfAHeterogeneousManualFromItsOwnVersion() throws IOException {
        // In HETEROGENEOUS mode each file is translated from the version its own DOCTYPE states,
        // not from the start file's version.
        run("manualmix/Start.xml", "TARGET_VERSION", "10.0", "INPUT_NATURE", "HETEROGENEOUS");

        assertTrue(out("manualmix/DATA/DU/I6500.M3XX.xml").contains("DU_EXCH-VER10.0//EN"));
        assertTrue(out("manualmix/DATA/DU/I6500.M3XX.xml").contains("color=\"Medium-Gray\""));
        assertTrue(out("manualmix/DATA/MU/I6500.M3XX_mdata.xml").contains("MU_EXCH-VER10.0//EN"));
        // product.xml must come out byte for byte as it went in.
        assertEquals(Files.readString(new File(SAMPLES, "manualmix/DATA/product.xml").toPath()),
                out("manualmix/DATA/product.xml"));
        // Only two XML file translations are counted in this mixed manual.
        assertTrue(report("xml").contains("name=\"XML File translation\" occurences=\"2\""));
    }

    @Test
    void translatesASingleDuFile() throws IOException {
        // The same job on a single DU file ends with status 0, where a whole manual ends with 1.
        assertEquals(0, run("du90/I6500.M2XX.xml", "TARGET_VERSION", "10.0", "INPUT_TYPE", "DU_FILE").getStatusCode());
        final String du = out("du90/I6500.M2XX.xml");
        assertTrue(du.contains("DU_EXCH-VER10.0//EN") && du.contains("color=\"Medium-Gray\""), du);
    }

    @Test
    void reportsTheDurefRulesOfASingleDuFileAtErrorLevel() throws IOException {
        // Raising the duref rules to error makes the job return -1, yet the downgraded DU file is
        // still written, under out/DU.
        assertEquals(-1, run("manual10/DATA/DU/I6500.M1XX.xml", "TARGET_VERSION", "9.0", "INPUT_TYPE", "DU_FILE").getStatusCode());
        final String report = report("xml");
        assertTrue(report.contains("level=\"error\" name=\"role attribute on duref\""), report);
        assertTrue(report.contains("level=\"error\" name=\"duref in ecaminposys and otherinopsys\""), report);
        assertTrue(out("DU/I6500.M1XX.xml").contains("<linktext>Item Pump 1 </linktext>"));
    }

    @Test
    void writesTheXmlAndHtmlReports() throws Exception {
        run("manual80/Start.xml", "TARGET_VERSION", "10.0");

        final Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(this.tmp.resolve("reports/report.xml").toFile());
        // The report's status attribute carries the same value that getStatusCode returned for
        // this run.
        assertEquals("1", xml.getDocumentElement().getAttribute("status"));
        assertTrue(xml.getDocumentElement().getTextContent().contains(
                "Value of cell-emphasis attribute 'true' changed to '1' on element entry in element du (code=I6500.M1XX) in file I6500.M1XX.xml"));
        assertTrue(xml.getDocumentElement().getTextContent().contains(
                "the revision mark (//du-sol[@code='I6500.M1XX'])  with chg 'ER' has been changed in 'R' in file product_mdata.xml"));

        final String html = report("html");
        for (final String part : new String[] { "SUMMARY", "GENERAL RULES", "CONVERSION RULES", "WARNING (1)",
                "<a href='#Emph Color'>", "<a name='Emph Color'></a>", "XML Parsing after conversion" }) {
            assertTrue(html.contains(part), part);
        }
    }

    @Test
    void refusesAnOrderMissingSettings() {
        // With empty properties the order is invalid. The report file is set only so the test can
        // check that even it is not written: tmp must stay empty.
        final Properties properties = new Properties();
        final DTDChangeOrder order = new DTDChangeOrder();
        order.loadFromProperties(properties, this.tmp.toFile());
        order.setReportFile(this.tmp.resolve("report.xml").toString());
        assertFalse(order.isValid());
        assertEquals(-1, VersionTranslatorFactory.getInstance().translates(order).getStatusCode());
        assertEquals(0, this.tmp.toFile().list().length);
    }

    @Test
    void refusesAnInputThatBreaksItsDtd() throws IOException {
        final Path manual = copySample("manual80");
        final Path du = manual.resolve("DATA/DU/I6500.M1XX.xml");
        // Two breaks, each reported separately. Dropping the product attribute is a validation
        // error, which XMLValidator collects while parsing goes on. Removing every </entry> is a
        // fatal error that ends the parse. Both messages end with " (line n)".
        Files.writeString(du, Files.readString(du).replaceFirst("<duref product=\"\"", "<duref").replace("</entry>", ""));

        assertEquals(-1, run(manual.resolve("Start.xml").toString(), "TARGET_VERSION", "10.0").getStatusCode());
        // The input is refused before any output is written.
        assertFalse(Files.exists(this.tmp.resolve("out")));
        final String required = "I6500.M1XX.xml must be valid : Attribute \"product\" is required";
        // In the reports the end-tag name is XML-escaped, so the expected text carries &lt; and
        // &gt;.
        final String unclosed = "matching end-tag \"&lt;/entry&gt;\". (line 12)";
        assertTrue(report("xml").contains("<file name=\"I6500.M1XX.xml\"><context element=\"I6500.M1XX.xml\">The XML file " + required),
                report("xml"));
        for (final String report : new String[] { report("xml"), report("html") }) {
            assertTrue(report.contains(required) && report.contains(unclosed), report);
        }
    }

    @Test
    void failsAndKeepsTheTranslationWhenTheOutputCannotBeWritten() throws IOException {
        // A regular file named blocker makes blocker/out impossible to create as a folder.
        Files.createFile(this.tmp.resolve("blocker"));
        run("du90/I6500.M2XX.xml", "TARGET_VERSION", "10.0", "INPUT_TYPE", "DU_FILE", "OUTPUT_PATH",
                this.tmp.resolve("blocker/out").toString());

        // The manager's translation status marks the failed write, while the translated copy stays
        // in the dtdchange working folder under java.io.tmpdir.
        assertEquals(-1, this.translator.getTranslatorMgr().getTranslationStatus());
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "dtdchange/XML/DATA/DU/I6500.M2XX.xml").isFile());
    }

    @Test
    void startExitsInErrorWhenNoTranslatorChainReachesTheTarget() throws Exception {
        final Path du = Files.createDirectories(this.tmp.resolve("entr\u00e9e")).resolve("I6500.M1XX.xml");
        Files.copy(new File(SAMPLES, "manual10/DATA/DU/I6500.M1XX.xml").toPath(), du);
        final File order = this.tmp.resolve("order.properties").toFile();
        try (FileOutputStream stream = new FileOutputStream(order)) {
            // No configured chain goes from 10.0 down to 8.0, so the job cannot reach the target.
            order(du.toString(), "INPUT_TYPE", "DU_FILE", "TARGET_VERSION", "8.0").store(stream, null);
        }
        // Runs DTDChange.main with the test classpath in its own process, because main calls
        // System.exit. inheritIO shows the child's printed events in the test output.
        final Process start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), DTDChange.class.getName(),
                order.getPath()).inheritIO().start();

        // main maps a status of -1 or a negative translation status to exit code 1, even though
        // the report itself records status 0.
        assertEquals(1, start.waitFor());
        assertTrue(report("xml").contains("status=\"0\""));
        assertTrue(report("xml").contains("input-file=\"" + du + "\""), report("xml"));
        assertFalse(Files.exists(this.tmp.resolve("out")));
    }

    @Test
    void failsWhenTheStartFileVersionCannotBeRead() throws IOException {
        final Path manual = copySample("manual80");
        final Path start = manual.resolve("Start.xml");
        // Removing the DOCTYPE leaves the start file with no version to read, so the job stops
        // before translating.
        Files.writeString(start, Files.readString(start).replaceAll("<!DOCTYPE[^>]*>", ""));

        assertEquals(-1, run(start.toString(), "TARGET_VERSION", "10.0").getStatusCode());
        assertTrue(report("xml").contains("The DTD version of the Start file Start.xml cannot be identified."));
        assertFalse(Files.exists(this.tmp.resolve("out")));
    }

    @Test
    void notifiesTheObserversOfEachStep() {
        run("du90/I6500.M2XX.xml", "TARGET_VERSION", "10.0", "INPUT_TYPE", "DU_FILE");
        final List<String> seen = this.events.stream().map(e -> e.getType() + " " + e.getAction())
                .collect(Collectors.toList());
        // PROGRESS actions carry the file name after the step name. Only presence is checked, not
        // the order of the events.
        for (final String step : new String[] { "START Copy", "PROGRESS Copy I6500.M2XX.xml", "END Copy",
                "START Check validity files", "END Check validity files", "START Translate",
                "PROGRESS Translate I6500.M2XX.xml" }) {
            assertTrue(seen.contains(step), step + " in " + seen);
        }
    }

    @Test
    void listsTheConfiguredTranslators() {
        final PrintStream console = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // ConfigurationLoader.main prints to System.out, so the output is captured here, and the
        // finally block restores the console for later tests even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            ConfigurationLoader.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Sorting makes the assertion independent of the order in which the translators are
        // printed.
        final List<String> lines = printed.toString().lines().sorted().collect(Collectors.toList());
        assertEquals(List.of("Unitary translation of type downgrader from version 10.0 to version 9.0",
                "Unitary translation of type upgrader from version 8.0 to version 9.0",
                "Unitary translation of type upgrader from version 9.0 to version 10.0"), lines);
    }
}
