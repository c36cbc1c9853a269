/*
 * Builds printer channel and driver properties from the print services the JVM can see.
 * getDeviceNames looks up the default service and the PostScript-capable services, and
 * getProperties turns each name into five indexed properties and records when it did so.
 * hasChanged repeats the lookup and compares it with the names kept from the last getProperties
 * call, and getLastUpdated uses that comparison to choose its timestamp. Until getProperties has
 * run, deviceNames is null, so hasChanged reports no change and getLastUpdated returns null.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.PropertySource;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

public class PrintServicePropertySource implements PropertySource {

    private Logger               logger                = LoggerFactory.getLogger("CONFIGURATION");

    /**
     * Set only when getProperties finishes without an exception; it stays null before that.
     */
    private LocalDateTime        currentConfigurationDate;

    /**
     * Names from the latest getProperties call; while null, hasChanged treats the device set as
     * unchanged.
     */
    private List<String>         deviceNames;

    public PrintServicePropertySource() {
        super();
    }

    @Override
    public Properties getProperties() {
        Properties properties = new Properties();
        try {
            deviceNames = getDeviceNames();
            // The index follows list order, so the default device gets 0. Example: default "A"
            // plus services "A" and "B" give names [A, B], and "temn.tafj.driver.device.0" is A
            // and "temn.tafj.driver.device.1" is B.
            int i = 0;
            for (String deviceName : deviceNames) {
                addPropertiesForDevice(properties, i, deviceName);
                i++;
            }
            currentConfigurationDate = LocalDateTime.now();
        } catch (Exception e) {
            // On failure the properties added before the exception are still returned, and the
            // date keeps its previous value.
            logger.warn("Extract printer properties failure", e);
        }
        return properties;
    }

    /**
     * Both lists are sorted before comparing, so a different order is no change, but duplicates
     * count. Example: [A, B] against [B, A] is equal, while [A] against [A, A] is not.
     */
    public boolean hasChanged() {
        if (deviceNames != null) {
            List<String> newDeviceNames = getDeviceNames();
            List<String> dnames = deviceNames.stream().sorted().collect(Collectors.toList());
            List<String> ndnames = newDeviceNames.stream().sorted().collect(Collectors.toList());
            return !dnames.equals(ndnames);
        } else
            return false;
    }

    @Override
    public String getName() {
        return "javax.print.PrintService";
    }

    public LocalDateTime getLastUpdated() {
        // While the device set differs, each call returns a fresh now, until getProperties is
        // called again and stores the new names.
        if (hasChanged()) {
            return LocalDateTime.now();
        } else
            return currentConfigurationDate;
    }

    public LocalDateTime getCurrentVersion() {
        return currentConfigurationDate;
    }

    /**
     * The default device comes first, then every other service whose name differs from it. A
     * lookup failure is logged and the names gathered so far, possibly none, are returned.
     */
    private List<String> getDeviceNames() {
        List<String> names = new ArrayList<>();
        try {
            logger.debug("Extract printer properties from print service");
            // Only services accepting PostScript from an input stream are listed, and an empty
            // attribute set adds no further filter.
            PrintService psArray[] = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.POSTSCRIPT,
                    new HashPrintRequestAttributeSet());
            PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
            String defaultDeviceName = null;
            if (defaultPrintService != null) {
                defaultDeviceName = defaultPrintService.getName();
                names.add(defaultDeviceName);
                logger.debug("Found default device from print service {}", defaultDeviceName);
            }
            if (psArray != null) {
                for (int i = 0; i < psArray.length; i++) {
                    String deviceName = psArray[i].getName();
                    // With no default service, defaultDeviceName is null, equals returns false,
                    // and every service name is added.
                    if (!deviceName.equals(defaultDeviceName)) {
                        names.add(deviceName);
                        logger.debug("Found device from print service {}", deviceName);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("Print service lookup failure", e);
        }
        return names;
    }

    /**
     * Writes five keys ending in the index; the channel name and the driver name are both "PRN"
     * plus the index, e.g. PRN0.
     */
    private void addPropertiesForDevice(Properties properties, int index, String deviceName) {
        logger.info("Adding printer properties for device {} index {}", deviceName, index);
        properties.put("temn.tafj.channel.name." +index, "PRN" +index);
        properties.put("temn.tafj.driver.name." +index, "PRN" +index);
        properties.put("temn.tafj.driver.device." +index, deviceName);
        properties.put("temn.tafj.spooler.iohandler." +index, "FILEHANDLER");
        properties.put("temn.tafj.driver.class." +index, "com.fendenor.tafj.jlp.drivers.jPrinterDriver");
    }

}
