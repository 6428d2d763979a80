import com.privera.easyetl.EasyEtl;
import com.privera.easyetl.core.RowSet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs example.report: fills a table in H2, selects the people aged minAge or more, sorts them by
 * age and writes them into target/example-output.
 */
public class Example {

    public static void main(String[] args) {
        File outputDir = new File("target/example-output");
        outputDir.mkdirs();
        Map<String, Object> variables = new HashMap<>();
        variables.put("minAge", 30);
        variables.put("outputDir", outputDir.getAbsolutePath());
        RowSet result = EasyEtl.process("example.report", variables);
        result.print();
    }
}
