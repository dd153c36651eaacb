/*
 * Checks, without running a translation, the rules the jobs rest on: which chain
 * TranslatorsEnumerator builds from the configured translators, how Version parses, orders and
 * prints, and how DTDModifier rewrites the version inside a public ID. chain() turns each
 * translator into its simple class name so chains read as short lists.
 */
package com.briviza.dtdtoolbox.dtdchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briviza.dtdtoolbox.dtdchange.configuration.ConfigurationLoader;
import com.briviza.dtdtoolbox.dtdchange.service.DTDModifier;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorsEnumerator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.UnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: the translator chains, the versions and the public IDs.
 */
class TranslationRulesTest {

    private static List<String> chain(final String source, final String target) {
        final Collection<UnitaryTranslator> all = ConfigurationLoader.getTranslatorsList();
        final List<UnitaryTranslator> chain = TranslatorsEnumerator.getTranslationsList(all, new Version(source),
                new Version(target));
        // A null chain means no translation path exists and is passed through as null. Otherwise a
        // class path such as "a.b.V80toV90" is cut after its last dot to "V80toV90".
        return chain == null ? null : chain.stream().map(UnitaryTranslator::getClasspath)
                .map(c -> c.substring(c.lastIndexOf('.') + 1)).collect(Collectors.toList());
    }

    @Test
    void chainsTheConfiguredTranslators() {
        assertEquals(List.of("V80toV90", "V90toV10"), chain("8.0", "10.0"));
        assertEquals(List.of("V10toV90"), chain("10.0", "9.0"));
        // With only the three configured translators, 9.0 to 8.0 has no downgrader and nothing
        // reaches 7.0, so both give null.
        assertNull(chain("9.0", "8.0"));
        assertNull(chain("8.0", "7.0"));

        // A second 9.0 to 10.0 translator must not add a third step: the expected chain is the
        // first two elements, one translator per step.
        final List<UnitaryTranslator> translators = List.of(translator("8.0", "9.0"), translator("9.0", "10.0"),
                translator("9.0", "10.0"));
        assertEquals(translators.subList(0, 2),
                TranslatorsEnumerator.getTranslationsList(translators, new Version("8.0"), new Version("10.0")));
    }

    private static UnitaryTranslator translator(final String source, final String target) {
        final UnitaryTranslator translator = new UnitaryTranslator();
        translator.setType("upgrader");
        translator.setSource(new Version(source));
        translator.setTarget(new Version(target));
        return translator;
    }

    @Test
    void parsesAndOrdersVersionsByNumber() {
        // Versions compare by number, so 9.0 sorts before 10.0 although "9.0" is greater than
        // "10.0" as text.
        assertTrue(new Version("9.0").compareTo(new Version("10.0")) < 0);
        assertTrue(new Version("10.0").compareTo(new Version("8.0")) > 0);
        assertEquals(new Version(9, 0), new Version("9.0"));
        assertEquals(new Version(9, 0).hashCode(), new Version("9.0").hashCode());
        // Text without the major.minor form, such as "9", leaves both parts at -1.
        assertEquals("-1.-1", new Version("9").toString());
        assertEquals("10.0", new Version("10.0").toString());
    }

    @Test
    void changesTheVersionOfAPublicId() throws IOException {
        // Only the version after VER is replaced, 8.0 becoming 10.0. An ID with no version comes
        // back unchanged, and a null public ID gives an empty string.
        assertEquals("-//DTDTOOLBOX//DTD DU_EXCH-VER10.0//EN", new DTDModifier(null,
                "-//DTDTOOLBOX//DTD DU_EXCH-VER8.0//EN", new Version("8.0"), new Version("10.0")).changePublicID());
        assertEquals("-//DTDTOOLBOX//DTD DU//EN", new DTDModifier(null, "-//DTDTOOLBOX//DTD DU//EN",
                new Version("8.0"), new Version("10.0")).changePublicID());
        assertEquals("", new DTDModifier(null, null, new Version("8.0"), new Version("9.0")).changePublicID());
    }
}
