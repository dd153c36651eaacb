/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.api.IHash;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Makes hash files with SHA-256 digests.
 */
public class HashTool implements IHash {

    /**
     * @return the hash maker
     */
    public IHash getHash() {
        return this;
    }

    @Override
    public File[] getFiles(File dir, String[] patterns, String[] excludes) throws IOException {
        Path base = dir.toPath();
        List<File> found = new ArrayList<File>();
        try (Stream<Path> paths = Files.walk(base)) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                Path relative = base.relativize(path);
                if (Files.isRegularFile(path) && matches(relative, patterns) && !matches(relative, excludes)) {
                    found.add(path.toFile());
                }
            }
        }
        return found.toArray(new File[0]);
    }

    private static boolean matches(Path relative, String[] patterns) {
        if (patterns != null) {
            for (String pattern : patterns) {
                PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
                if (matcher.matches(relative)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IHashCodes computeHashCodes(File dir, File[] files) throws IOException {
        Map<String, String> codes = new TreeMap<String, String>();
        for (File file : files) {
            codes.put(relativePath(dir, file), digest(file));
        }
        return () -> codes;
    }

    @Override
    public void saveHashCodes(IHashCodes codes, File dir, String name) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> code : codes.getCodes().entrySet()) {
            lines.append(code.getValue()).append("  ").append(code.getKey()).append('\n');
        }
        Files.write(new File(dir, name + ".lst").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param dir a folder
     * @param file a file under it
     * @return the path of the file relative to the folder, with / separators
     */
    static String relativePath(File dir, File file) {
        return dir.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
    }

    /**
     * @param file a file
     * @return its SHA-256 digest in hexadecimal
     * @throws IOException if it can't be read
     */
    static String digest(File file) throws IOException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
