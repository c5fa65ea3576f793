/*
 * Keeps a lasting map from keys of the form "entityRelativeName.fieldName" to integer sequence
 * numbers, stored as sequencenumbers.xml in a given directory. When the file exists it is parsed
 * with ConfigParser, and addChild takes each SequenceNumber child while tracking the highest
 * number seen. When the file is missing, an empty set with a maximum of 0 is used.
 * getSequenceNumberForField returns the stored number or assigns the maximum plus one.
 * writeToFileInDir then writes the whole map back, so numbers stay the same from run to run.
 */
package com.elnovio.tools.dictionary.data.datamapping;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.system.util.XMLStringBuilder;
import com.elnovio.util.FileUtil;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public class SequenceNumbers extends AbstractNode implements ParentNode {
   /**
    * The highest number loaded or assigned so far. For example, loaded numbers 3 and 7 give the
    * next new field 8, and gaps are never refilled.
    */
   private int _maxNumber;
   private Map _sequenceNumbers;
   private static final String SEQUENCE_NUMBERS_NODE = "SequenceNumbers";
   private static final String SEQUENCE_NUMBER_NODE = "SequenceNumber";

   public SequenceNumbers() {
      this._maxNumber = 0;
      this._sequenceNumbers = new HashMap();
   }

   /**
    * If two children share a key, the later one replaces the earlier in the map, yet _maxNumber
    * still keeps the larger of the two numbers.
    */
   public void addChild(Object obj) {
      SequenceNumber number = (SequenceNumber)obj;
      if (number.getNumber() > this._maxNumber) {
         this._maxNumber = number.getNumber();
      }

      this._sequenceNumbers.put(number.getKey(), StaticInt.get(number.getNumber()));
   }

   public static SequenceNumbers readFromFileInDir(File dir) {
      return readFromFile(getDefaultFile(dir));
   }

   private static SequenceNumbers readFromFile(File file) {
      if (file.exists()) {
         ConfigParser parser = new ConfigParser();
         return (SequenceNumbers)parser.parse(file, null, ClassUtils.getPackageName(SequenceNumbers.class), null);
      } else {
         return new SequenceNumbers();
      }
   }

   public void writeToFileInDir(File dir) throws IOException {
      this.writeToFile(getDefaultFile(dir));
   }

   private void writeToFile(File file) throws IOException {
      // Creates the target directory if needed, so writing works on a first run.
      file.getParentFile().mkdirs();
      FileUtil.write(file, this.composeXMLString());
   }

   public Integer getSequenceNumberForField(IEntityType entity, IEntityPropertyInfo fd) {
      String key = this.makeKey(entity, fd);
      Integer number = (Integer)this._sequenceNumbers.get(key);
      if (number == null) {
         ++this._maxNumber;
         number = StaticInt.get(this._maxNumber);
         this._sequenceNumbers.put(key, number);
      }

      return number;
   }

   private String composeXMLString() {
      XMLStringBuilder builder = new XMLStringBuilder();
      builder.startXMLNode("SequenceNumbers", true);
      // One attribute map is reused for every entry, and both of its keys are overwritten on each
      // pass. The file's entry order follows HashMap iteration, so it is not sorted.
      Map attributeMap = new HashMap();
      Iterator it = this._sequenceNumbers.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry entry = (Map.Entry)it.next();
         attributeMap.put("key", entry.getKey());
         attributeMap.put("number", entry.getValue());
         builder.addXMLNode("SequenceNumber", "", attributeMap, true);
      }

      builder.closeXMLNode("SequenceNumbers");
      return builder.toString();
   }

   /**
    * For example, entity Foo and field bar give the key "Foo.bar", so fields with the same name on
    * different entities get separate numbers.
    */
   private String makeKey(IEntityType entity, IEntityPropertyInfo fd) {
      return entity.getRelativeName() + "." + fd.getName();
   }

   private static File getDefaultFile(File dir) {
      return new File(dir, "sequencenumbers.xml");
   }
}
