package com.elnovio.tools.dictionary.data.xml.util;

public class EntityModelXmlResourceKey {
  
  /**
   * Ends with a slash and has no leading one. So RES_SCHEMA + XML_SCHEMA gives
   * "com/elnovio/tools/dictionary/data/xml/schema/entityModel.xsd", the form
   * ClassLoader.getResource takes.
   */
  public static final String RES_SCHEMA = "com/elnovio/tools/dictionary/data/xml/schema/";

  public static final String XML_SCHEMA = "entityModel.xsd";
  
  public static final String XML_ENTITY_MODEL = "entityModel.xml";
}
