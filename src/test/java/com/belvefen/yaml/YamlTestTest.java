/*
 * Runs YamlTest.main with no arguments while capturing standard output, then checks that the
 * printed YAML holds three expected key-value lines and no "null" text.
 */
package com.belvefen.yaml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvefen.PlatformTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class YamlTestTest extends PlatformTest {

    @Test
    void printsJavaSample() throws Exception {
        // Saved so that the finally block restores it even when main throws; otherwise later tests
        // would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            YamlTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Decoded with the same charset that the PrintStream encoded with.
        String yaml = printed.toString(StandardCharsets.UTF_8);
        assertTrue(yaml.contains("code: ccccc"), yaml);
        assertTrue(yaml.contains("context_path: path"), yaml);
        assertTrue(yaml.contains("agent_label: jenkins-maven"), yaml);
        assertFalse(yaml.contains("null"), yaml);
    }
}
