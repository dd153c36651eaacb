package com.briviza.dtdtoolbox.dtdchange;

import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.misc.IDTDToolboxObserver;
import com.briviza.dtdtoolbox.dtdchange.order.DTDChangeOrder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Start of dtdchange: translates the order given as a properties file, printing each progress
 * event on one line. Exits with 1 when the translation ends in error, 2 on a wrong call.
 */
public final class DTDChange {

    private DTDChange() {
    }

    /**
     * Runs one order.
     * 
     * @param args
     *            the path of the order properties file
     */
    public static void main(final String[] args) {
        // usage() exits, so args[0] below is read only when exactly one argument was given.
        if (args.length != 1) {
            usage();
        }
        final Properties properties = new Properties();
        // Made absolute so that getParentFile() is not null for a bare file name. That parent is
        // the folder the order's own paths are read against.
        final File orderFile = new File(args[0]).getAbsoluteFile();
        try (InputStream in = new FileInputStream(orderFile)) {
            properties.load(in);
        } catch (final IOException e) {
            usage();
        }
        final DTDChangeOrder order = new DTDChangeOrder();
        order.loadFromProperties(properties, orderFile.getParentFile());
        final VersionTranslator translator = VersionTranslatorFactory.getInstance();
        translator.registerObserver(new IDTDToolboxObserver() {
            @Override
            public void update(final DTDToolboxEvent event) {
                System.out.println(event.getType() + " " + event.getAction() + " " + event.getDetail()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
        final int status = translator.translates(order).getStatusCode();
        // The report status alone is not enough. When no translator chain reaches the target, the
        // report has status 0 but the translation status is negative, and the start must still
        // exit with 1.
        System.exit(status == -1 || translator.getTranslatorMgr().getTranslationStatus() < 0 ? 1 : 0);
    }

    private static void usage() {
        System.err.println("Usage: java -jar target/dtdchange.jar ORDER.properties"); //$NON-NLS-1$
        System.exit(2);
    }
}
