/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.api.IVerify;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.service.Result;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checks files against a hash file, by recomputing their SHA-256 digests.
 */
public class VerifyTool implements IVerify {

    /**
     * @return the checker
     */
    public IVerify getVerify() {
        return this;
    }

    @Override
    public IHashCodes loadHashCodes(File dir, String name) throws IOException {
        Map<String, String> codes = new TreeMap<String, String>();
        for (String line : Files.readAllLines(new File(dir, name + ".lst").toPath(), StandardCharsets.UTF_8)) {
            int separator = line.indexOf("  ");
            if (separator > 0) {
                codes.put(line.substring(separator + 2), line.substring(0, separator));
            }
        }
        return () -> codes;
    }

    @Override
    public IReport verify(IHashCodes codes, File dir) throws IOException {
        Map<String, Result> results = new TreeMap<String, Result>();
        for (Map.Entry<String, String> code : codes.getCodes().entrySet()) {
            File file = new File(dir, code.getKey());
            if (!file.isFile()) {
                results.put(code.getKey(), Result.MISSING_FILE);
            } else if (HashTool.digest(file).equals(code.getValue())) {
                results.put(code.getKey(), Result.VALID_HASH_CODE);
            } else {
                results.put(code.getKey(), Result.INVALID_HASH_CODE);
            }
        }
        return () -> results;
    }

    @Override
    public void saveReport(IReport report, File dir, String name) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hashreport>\n");
        for (Map.Entry<String, Result> result : report.getResults().entrySet()) {
            String href = result.getKey().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            xml.append("  <hashedfile href=\"").append(href).append("\" result=\"")
                    .append(result.getValue().getValue()).append("\"/>\n");
        }
        xml.append("</hashreport>\n");
        Files.write(new File(dir, name + "-report.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
