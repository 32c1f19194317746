/*
 * Compares per-class metrics from two CSV files, a base and a PR, and reports classes whose values
 * moved past fixed thresholds. Each file is read line by line into seven-slot rows: a class key
 * plus six metric columns. Each PR row is matched by key against every base row. A match goes to
 * Judgement, and a PR key with no match goes to write. Both append to the shared static result,
 * which main then writes to metrics_comparison_result.txt and prints.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;

public class CompareMetrics {
    /**
     * Shared output buffer filled by Judgement and write and emitted once at the end of main; it
     * is never cleared.
     */
    private static StringBuilder result = new StringBuilder();
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Use : CompareMetrics <base_metrics.csv> <pr_metrics.csv>");
            return;
        }

        String baseFile = args[0];
        String prFile = args[1];

        ArrayList<String[]> metrics_Base = new ArrayList<String[]>();
        ArrayList<String[]> metrics_Pr = new ArrayList<String[]>();

        try (BufferedReader reader_Base = new BufferedReader(new FileReader(baseFile));
             BufferedReader reader_Pr = new BufferedReader(new FileReader(prFile))) {
            
            String line_Base;
            int i = 0;
            while ((line_Base = reader_Base.readLine()) != null) {
                // Each line needs at least 12 comma-separated fields, or the indexing below throws
                // and the catch ends the run.
                String[] metric_Base = line_Base.split(",");
                String[] files_Base = metric_Base[1].split("\\.");
                // The key is the last dot-separated segment of column 1, e.g. "com.app.Foo" gives
                // "Foo"; rows sharing a simple name share a key.
                String file_Base = files_Base[files_Base.length - 1]; 
                // Slot layout: 0 key, 1 column 3, 2 column 7, 3 column 8, 4 column 9, 5 column 10,
                // 6 column 11; Judgement labels them CBO, WMC, DIT, NOC, RFC, NCOM.
                metrics_Base.add(new String[7]);
                metrics_Base.get(i)[0] = file_Base;
                metrics_Base.get(i)[1] = metric_Base[3];
                metrics_Base.get(i)[2] = metric_Base[7];
                metrics_Base.get(i)[3] = metric_Base[8];
                metrics_Base.get(i)[4] = metric_Base[9];
                metrics_Base.get(i)[5] = metric_Base[10];
                metrics_Base.get(i)[6] = metric_Base[11];
                i++;
            }

            String line_Pr;
            i = 0;
            while ((line_Pr = reader_Pr.readLine()) != null) {
                String[] metric_Pr = line_Pr.split(",");
                String[] files_Pr = metric_Pr[1].split("\\.");
                String file_Pr = files_Pr[files_Pr.length - 1]; 
                metrics_Pr.add(new String[7]);
                metrics_Pr.get(i)[0] = file_Pr;
                metrics_Pr.get(i)[1] = metric_Pr[3];
                metrics_Pr.get(i)[2] = metric_Pr[7];
                metrics_Pr.get(i)[3] = metric_Pr[8];
                metrics_Pr.get(i)[4] = metric_Pr[9];
                metrics_Pr.get(i)[5] = metric_Pr[10];
                metrics_Pr.get(i)[6] = metric_Pr[11];
                i++;
            }

            for (String[] Pr: metrics_Pr) {
                // A row whose column 1 is "class" gets key "class" and is skipped here, so no
                // stored base row with that key is ever matched.
                if (Objects.equals(Pr[0], "class")) {
                    continue;
                }
                boolean isNewfile = true;
                for (String[] Base: metrics_Base) {
                    // No break after a match: Judgement runs once for every base row with the same
                    // key.
                    if (Objects.equals(Pr[0], Base[0])){
                        Judgement(Pr, Base);
                        isNewfile = false;
                    }
                }
                if (isNewfile) {
                    // A PR class absent from base has all of its values listed, with no
                    // comparison.
                    write(Pr);
                }
            }

            // Relative to the working directory; an existing file is overwritten.
            try (PrintWriter writer = new PrintWriter("metrics_comparison_result.txt")) {
                writer.write(result.toString());
            }

            System.out.println(result);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses slots 1 to 6 as ints, so a non-integer field throws NumberFormatException and aborts
     * the whole run through main's catch.
     */
    private static void Judgement(String[] pr, String[] base) {
        int[] p = new int[7];
        int[] b = new int[7];
        for (int i = 1; i < 7; i++) {
            p[i] = Integer.parseInt(pr[i]);
        }
        for (int i = 1; i < 7; i++) {
            b[i] = Integer.parseInt(base[i]);
        }
        // CBO, WMC and RFC count only at a difference of 10 or more, the others at 2 or more; the
        // class header appears only if one qualifies. Example: base CBO 5, PR CBO 16 gives 11 > 9,
        // so "CBO : 5 -> 16 | (11)" is appended.
        if (Math.abs(p[1] - b[1]) > 9 || Math.abs(p[2] - b[2]) > 9 || Math.abs(p[5] - b[5]) > 9 || Math.abs(p[3] - b[3]) > 1 || Math.abs(p[4] - b[4]) > 1 || Math.abs(p[6] - b[6]) > 1) {
            result.append(String.format("class : %s \n", pr[0]));
            if (Math.abs(p[1] - b[1]) > 9) {
                result.append(String.format("CBO : %s -> %s | (%s) \n", base[1], pr[1], (p[1] - b[1])));
            }
            if (Math.abs(p[2] - b[2]) > 9) {
                result.append(String.format("WMC : %s -> %s | (%s) \n", base[2], pr[2], (p[2] - b[2])));
            }
            if (Math.abs(p[5] - b[5]) > 9) {
                result.append(String.format("RFC : %s -> %s | (%s) \n", base[5], pr[5], (p[5] - b[5])));
            }
            if (Math.abs(p[3] - b[3]) > 1) {
                result.append(String.format("DIT : %s -> %s | (%s) \n", base[3], pr[3], (p[3] - b[3])));
            }
            if (Math.abs(p[4] - b[4]) > 1) {
                result.append(String.format("NOC : %s -> %s | (%s) \n", base[4], pr[4], (p[4] - b[4])));
            }
            if (Math.abs(p[6] - b[6]) > 1) {
                result.append(String.format("NCOM : %s -> %s | (%s) \n", base[6], pr[6], (p[6] - b[6])));
            }
            result.append("\n");                        
        }
    }

    /**
     * Prints the same metric order as Judgement, with slot 5 (RFC) before slots 3 and 4.
     */
    private static void write(String[] pr) {
            result.append(String.format("class : %s \n", pr[0]));
            result.append(String.format("CBO : %s \n", pr[1]));
            result.append(String.format("WMC : %s \n", pr[2]));
            result.append(String.format("RFC : %s \n", pr[5]));
            result.append(String.format("DIT : %s \n", pr[3]));
            result.append(String.format("NOC : %s \n", pr[4]));
            result.append(String.format("NCOM : %s \n", pr[6]));
            result.append("\n");
    }
}
