/*
 * Checks CompareMetrics end to end: each test writes base and PR metric CSVs into a temporary
 * folder, runs main on their paths with System.out captured, and matches the printed text. After
 * every test, removeResult deletes the report file that main leaves in the working directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// CompareMetrics keeps its report in a static field that main never clears, so each run
// prints the text of the runs before it too: the tests use distinct class names and look
// for their own blocks.
public class CompareMetricsTest {
    /**
     * The row helper fills the twelve columns with cboModified, fanin and fanout fixed at zero.
     */
    private static final String HEADER = "file,class,type,cbo,cboModified,fanin,fanout,wmc,dit,noc,rfc,lcom";
    private static final File RESULT = new File("metrics_comparison_result.txt");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void removeResult() {
        // A missing file makes delete return false without throwing, so the usage test passes too.
        RESULT.delete();
    }

    private static String row(String name, int cbo, int wmc, int dit, int noc, int rfc, int lcom) {
        // For example, row("a.b.Added", 1, 2, 3, 4, 5, 6) gives
        // "F.java,a.b.Added,class,1,0,0,0,2,3,4,5,6", and the report names it just "Added".
        return String.format("F.java,%s,class,%d,0,0,0,%d,%d,%d,%d,%d", name, cbo, wmc, dit, noc, rfc, lcom);
    }

    private String csv(String name, String... rows) throws Exception {
        Path file = folder.getRoot().toPath().resolve(name);
        Files.write(file, List.of(rows));
        return file.toString();
    }

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            CompareMetrics.main(args);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void compareReportsOnlyChangesPastThresholds() throws Exception {
        // Changed moves CBO by 10 and DIT by 2 and must be reported, while Small moves WMC by 9
        // and NOC by 1 and must not be.
        String base = csv("base.csv", HEADER,
                row("a.b.Changed", 20, 5, 1, 0, 5, 0),
                row("a.b.Small", 5, 20, 1, 0, 5, 0),
                row("a.b.Same", 5, 7, 1, 0, 9, 0));
        String pr = csv("pr.csv", HEADER,
                row("a.b.Changed", 30, 5, 3, 0, 5, 0),
                row("a.b.Small", 5, 29, 1, 1, 5, 0),
                row("a.b.Same", 5, 7, 1, 0, 9, 0));

        String out = run(base, pr);

        assertTrue(out, out.contains("class : Changed \nCBO : 20 -> 30 | (10) \nDIT : 1 -> 3 | (2) \n\n"));
        assertFalse(out, out.contains("Small"));
        assertFalse(out, out.contains("Same"));
        assertFalse(out, out.contains("class : class"));
        // The printed report must equal the file text followed by exactly one line separator.
        assertEquals(Files.readString(RESULT.toPath()) + System.lineSeparator(), out);
    }

    @Test
    public void newClassIsListedWithAllValues() throws Exception {
        String base = csv("base.csv", HEADER);
        String pr = csv("pr.csv", HEADER, row("a.b.Added", 1, 2, 3, 4, 5, 6));

        String out = run(base, pr);

        // Values appear in the order CBO, WMC, RFC, DIT, NOC, NCOM, not in CSV column order.
        assertTrue(out, out.contains("class : Added \nCBO : 1 \nWMC : 2 \nRFC : 5 \nDIT : 3 \nNOC : 4 \nNCOM : 6 \n\n"));
    }

    @Test
    public void fewerThanTwoArgumentsPrintsUsage() {
        String out = run("only.csv");

        assertEquals("Use : CompareMetrics <base_metrics.csv> <pr_metrics.csv>" + System.lineSeparator(), out);
    }
}
