/*
 * Keeps a persistent map from field keys to integer sequence numbers, stored as
 * sequencenumbers.xml in a given directory. Each key is the entity's relative name, a dot and the
 * property name. readFromFileInDir parses that file when it exists and otherwise starts empty,
 * with addChild recording loaded entries. getSequenceNumberForField returns the stored number or
 * assigns the next one above the highest seen, and writeToFileInDir writes the whole map back.
 */
package com.elnovio.tools.dictionary.data.datamapping;

import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.system.util.XMLStringBuilder;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.util.FileUtil;
import gw.pl.util.StaticInt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public class SequenceNumbers extends AbstractNode implements ParentNode {
    /**
     * Highest number loaded or assigned; a new key gets _maxNumber + 1, e.g. after loading 3 and 7
     * the next new field gets 8, while 1, 2 and 4 to 6 stay unused.
     */
    private int _maxNumber = 0;
    private Map _sequenceNumbers = new HashMap();

    private static final String SEQUENCE_NUMBERS_NODE = "SequenceNumbers";
    private static final String SEQUENCE_NUMBER_NODE = "SequenceNumber";

    /**
     * Expects a SequenceNumber; a later entry with the same key replaces the earlier mapping, but
     * _maxNumber still keeps the larger number.
     */
    public void addChild(Object obj) {
        SequenceNumber number = (SequenceNumber) obj;
        if (number.getNumber() > _maxNumber) {
            _maxNumber = number.getNumber();
        }
        _sequenceNumbers.put(
                number.getKey(),
                StaticInt.get(number.getNumber()));
    }

    public static SequenceNumbers readFromFileInDir(File dir) {
        return readFromFile(getDefaultFile(dir));
    }

    private static SequenceNumbers readFromFile(File file) {
        if (file.exists()) {
            ConfigParser parser = new ConfigParser();
            return (SequenceNumbers) parser.parse(  file, null, ClassUtils.getPackageName(SequenceNumbers.class), null);
        }
        return new SequenceNumbers();
    }

    public void writeToFileInDir(File dir) throws IOException {
        writeToFile(getDefaultFile(dir));
    }

    private void writeToFile(File file) throws IOException {
        // Creates the parent directory first so writing into a not-yet-existing output directory
        // succeeds.
        file.getParentFile().mkdirs();
        FileUtil.write(file, composeXMLString());
    }

    public Integer getSequenceNumberForField(IEntityType entity, IEntityPropertyInfo fd) {
        String key = makeKey(entity, fd);
        Integer number = (Integer) _sequenceNumbers.get(key);
        if (number == null) {
            _maxNumber++;
            number = StaticInt.get(_maxNumber);
            _sequenceNumbers.put(key, number);
        }
        return number;
    }

    private String composeXMLString() {
        XMLStringBuilder builder = new XMLStringBuilder();

        builder.startXMLNode(SEQUENCE_NUMBERS_NODE, true);
        Map attributeMap = new HashMap();
        // One attribute map is reused and overwritten for each entry; entries come out in HashMap
        // iteration order, not numeric order.
        for (Iterator it = _sequenceNumbers.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            attributeMap.put("key", entry.getKey());
            attributeMap.put("number", entry.getValue());
            builder.addXMLNode(SEQUENCE_NUMBER_NODE, "", attributeMap, true);
        }

        builder.closeXMLNode(SEQUENCE_NUMBERS_NODE);

        return builder.toString();
    }

    private String makeKey(IEntityType entity, IEntityPropertyInfo fd) {
        return entity.getRelativeName() + "." + fd.getName();
    }

    private static File getDefaultFile(File dir) {
        return new File(dir, "sequencenumbers.xml");
    }
}
