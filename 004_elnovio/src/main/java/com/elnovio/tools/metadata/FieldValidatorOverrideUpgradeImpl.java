/*
 * Moves per-field overrides out of config/fieldvalidators/fieldvalidators.xml into entity XML
 * under config/extensions. upgrade reads that file and converts each FieldValidatorOverride
 * (validatorname to a validator param) and each FieldLengthOverride (length to a logicalSize
 * param) into a columnParam under the entity's column or column-override. It removes the processed
 * element and caches every touched entity document. Nothing reaches disk until writeChanges, and
 * getAddedFiles and getEditedFiles report from the same cached state, so upgrade must be called
 * first. Calling upgrade again resets that state.
 */
package com.elnovio.tools.metadata;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.metadata.EntityInfo;
import com.elnovio.tools.upgrade2.metadata.MetadataInfo;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.FileNameAndLineNumber;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;

public class FieldValidatorOverrideUpgradeImpl
{
  private static final String ENTITY_EXTENSION_FILE_EXTENSION = ".etx";

  private static final String ENTITY_FILE_EXTENSION = ".eti";

  private static final String LOGICAL_SIZE_PARAMETER_NAME = "logicalSize";

  private static final String VALIDATOR_PARAMETER_NAME = "validator";

  private static final String COLUMN_ELEMENT_NAME = "column";

  private static final String COLUMN_OVERRIDE_ELEMENT_NAME = "column-override";

  private static final String COLUMN_PARAM_ELEMENT_NAME = "columnParam";

  private static final String EXTENSION_ELEMENT_NAME = "extension";

  private static final String FIELD_LENGTH_OVERRIDE_ELEMENT_NAME = "FieldLengthOverride";

  private static final String FIELD_VALIDATOR_OVERRIDE_ELEMENT_NAME = "FieldValidatorOverride";

  private static final String ENTITY_NAME_ATTRIBUTE_NAME = "entityName";

  private static final String ENTITYNAME_ATTRIBUTE_NAME = "entityname";

  private static final String FIELDNAME_ATTRIBUTE_NAME = "fieldname";

  private static final String LENGTH_ATTRIBUTE_NAME = "length";

  private static final String NAME_ATTRIBUTE_NAME = "name";

  private static final String TABLENAME_ATTRIBUTE_NAME = "tablename";

  private static final String VALIDATORNAME_ATTRIBUTE_NAME = "validatorname";

  private static final String VALUE_ATTRIBUTE_NAME = "value";

  private final TDirectory _moduleRoot;

  /**
   * Keyed case-insensitively by entity name, so overrides naming the same entity in different case
   * share one document. A value is either parsed from an existing .eti/.etx file or newly built in
   * memory.
   */
  private CaseInsensitiveHashMap<String, XMLNode> _entityDataByEntityName;

  /**
   * Set only when at least one override element was removed; otherwise null, and the file is
   * neither written nor reported as edited.
   */
  private XMLNode _changedFieldValidators;

  private MetadataInfo _metadataInfo;

  public FieldValidatorOverrideUpgradeImpl( TDirectory moduleRoot, MetadataInfo metadataInfo )
  {
    _moduleRoot = moduleRoot;
    _metadataInfo = metadataInfo;
  }

  public void upgrade()
  {
    _entityDataByEntityName = new CaseInsensitiveHashMap<String, XMLNode>();
    _changedFieldValidators = null;
    File fieldValidatorsFile = getFieldValidatorsFile();
    // When the file is absent, the map stays empty and nothing is written or reported.
    if( fieldValidatorsFile.exists() )
    {
      XMLNode fieldValidators = readFile( fieldValidatorsFile );
      // Built once per run so that override attributes holding a table name can be mapped back to
      // an entity name.
      Map<String, String> entityNamesByTableName = buildEntityNamesByTableName();
      boolean changed = false;
      // An element is removed even when its entity cannot be found and it is only logged, so
      // unmatched overrides also disappear from the rewritten file.
      for( XMLNode fieldValidatorOverride : fieldValidators.getChildList( new QName( FIELD_VALIDATOR_OVERRIDE_ELEMENT_NAME ) ) )
      {
        upgradeFieldValidatorOverride( fieldValidatorOverride, entityNamesByTableName, VALIDATORNAME_ATTRIBUTE_NAME, VALIDATOR_PARAMETER_NAME );
        fieldValidators.removeChildElement( fieldValidatorOverride );
        changed = true;
      }
      // Length overrides go through the same path, but they become logicalSize params.
      for( XMLNode fieldLengthOverride : fieldValidators.getChildList( new QName( FIELD_LENGTH_OVERRIDE_ELEMENT_NAME ) ) )
      {
        upgradeFieldValidatorOverride( fieldLengthOverride, entityNamesByTableName, LENGTH_ATTRIBUTE_NAME, LOGICAL_SIZE_PARAMETER_NAME );
        fieldValidators.removeChildElement( fieldLengthOverride );
        changed = true;
      }
      if( changed )
      {
        _changedFieldValidators = fieldValidators;
      }
    }
  }

  /**
   * Maps table name to entity name, case-insensitively. If two entities report the same table
   * name, the later put wins.
   */
  private Map<String, String> buildEntityNamesByTableName()
  {
    CaseInsensitiveHashMap<String, String> entityNamesByTableName = new CaseInsensitiveHashMap<String, String>();
    for( String name : _metadataInfo.getEntityNames( _moduleRoot ))
    {
      EntityInfo entityInfo = _metadataInfo.getEntityInfo( _moduleRoot, name );
      entityNamesByTableName.put( entityInfo.getTableName(), entityInfo.getEntityName() );
    }
    return entityNamesByTableName;
  }

  public void writeChanges()
    throws IOException
  {
    for( XMLNode extension : _entityDataByEntityName.values() )
    {
      FileNameAndLineNumber location = extension.getLocation();
      File file;
      // A null location means the node was created in memory rather than parsed, so its path comes
      // from its entityName attribute, and the directories are created first.
      if( location == null )
      {
        file = getNewExtensionFile( extension );
        file.getParentFile().mkdirs();
        UpgraderLogger.debug( "Added " + file );
      }
      else
      {
        file = location.getFile();
        UpgraderLogger.debug( "Changed " + file );
      }
      // The whole document is serialized over the file, replacing its previous content.
      extension.writeTo( file );
    }
    if( _changedFieldValidators != null )
    {
      // The fieldvalidators document is written back with its converted override elements removed.
      File file = _changedFieldValidators.getLocation().getFile();
      _changedFieldValidators.writeTo( file );
      UpgraderLogger.debug( "Changed " + file );
    }
  }

  /**
   * Guava's filter and transform return lazy views, so the result reflects the map at the time it
   * is iterated, not at the time this is called.
   */
  public Iterable<? extends File> getAddedFiles()
  {
    return Iterables.transform(Iterables.filter(_entityDataByEntityName.values(),
                                                new Predicate<XMLNode>()
                                                {
                                                  @Override
                                                  public boolean apply( XMLNode input )
                                                  {
                                                    return input.getLocation() == null;
                                                  }
                                                }),
                               new Function<XMLNode, File>()
    {
      @Override
      public File apply( XMLNode from )
      {
        return getNewExtensionFile(from);
      }
    });
  }

  /**
   * Lists the fieldvalidators file first, then every entity document that was parsed from disk;
   * newly created documents appear only in getAddedFiles.
   */
  public Iterable<? extends File> getEditedFiles()
  {
    ArrayList<File> editedFiles = new ArrayList<File>();
    if( _changedFieldValidators != null )
    {
      editedFiles.add( _changedFieldValidators.getLocation().getFile() );
    }
    for( XMLNode extension : _entityDataByEntityName.values() )
    {
      FileNameAndLineNumber location = extension.getLocation();
      if( location != null )
      {
        editedFiles.add( location.getFile() );
      }
    }
    return editedFiles;
  }

  private void upgradeFieldValidatorOverride( XMLNode fieldOverride, Map<String, String> entityNamesByTableName,
                                              String oldAttributeName, String newAttributeName )
  {
    // tablename takes precedence over entityname, and either one may hold an entity name or a
    // table name.
    String entityOrTableName = fieldOverride.getAttributeValue( TABLENAME_ATTRIBUTE_NAME );
    if( entityOrTableName == null )
    {
      entityOrTableName = fieldOverride.getAttributeValue( ENTITYNAME_ATTRIBUTE_NAME );
    }
    // The value is tried as an entity name first. Only on a miss is it looked up as a table name
    // and resolved again through the resulting entity name.
    EntityInfo entityInfo = _metadataInfo.getEntityInfo( _moduleRoot, entityOrTableName );
    if( entityInfo == null )
    {
      String entityName = entityNamesByTableName.get( entityOrTableName );
      if( entityName != null )
      {
        entityInfo = _metadataInfo.getEntityInfo( _moduleRoot, entityName );
      }
    }
    if( entityInfo == null )
    {
      UpgraderLogger.info( "Could not find entity corresponding to name \"" + entityOrTableName + "\". Ignoring." );
    }
    else
    {
      // The cache lets several overrides for one entity build up in a single document, which is
      // written once.
      XMLNode entityData = _entityDataByEntityName.get( entityInfo.getEntityName() );
      if( entityData == null )
      {
        // Lookup order is an .eti file in the extensions directory, then an .etx file there, and
        // otherwise a new extension element.
        File defFile = getDefinitionFile( entityInfo.getEntityName() );
        if( defFile.exists() )
        {
          entityData = readFile( defFile );
        }
        else
        {
          File extensionFile = getExtensionFile( entityInfo.getEntityName() );
          if( extensionFile.exists() )
          {
            entityData = readFile( extensionFile );
          }
          else
          {
            // This node has no parse location, which is what later marks it as an added file.
            entityData = new XMLNode( EXTENSION_ELEMENT_NAME );
            entityData.setAttributeValue( ENTITY_NAME_ATTRIBUTE_NAME, entityInfo.getEntityName() );
          }
        }
        _entityDataByEntityName.put( entityInfo.getEntityName(), entityData );
      }
      String fieldName = fieldOverride.getAttributeValue( FIELDNAME_ATTRIBUTE_NAME );

      XMLNode columnOverride = findColumnOrColumnOverride( entityData, fieldName );
      // When the entity has no column or column-override of that name, a new column-override named
      // after the field is appended.
      if( columnOverride == null )
      {
        columnOverride = new XMLNode( COLUMN_OVERRIDE_ELEMENT_NAME );
        columnOverride.setAttributeValue( NAME_ATTRIBUTE_NAME, fieldOverride.getAttributeValue( FIELDNAME_ATTRIBUTE_NAME ) );
        entityData.addChild( columnOverride );
      }
      // A new columnParam is appended on every call, even when one with the same name already
      // exists. For example, two overrides for one field yield two params.
      XMLNode columnParam = new XMLNode( COLUMN_PARAM_ELEMENT_NAME );
      columnParam.setAttributeValue( NAME_ATTRIBUTE_NAME, newAttributeName );
      columnParam.setAttributeValue( VALUE_ATTRIBUTE_NAME, fieldOverride.getAttributeValue( oldAttributeName ) );
      columnOverride.addChild( columnParam );
    }
  }

  private File getDefinitionFile( final String entityName )
  {
    return new File( getExtensionsDir(), entityName + ENTITY_FILE_EXTENSION );
  }

  private XMLNode findColumnOrColumnOverride( XMLNode extension, final String fieldName )
  {
    // The match accepts either element kind and compares names ignoring case, so FIELD and field
    // match the same column.
    return (XMLNode) extension.findFirst( new XMLNodePredicate<XMLNode>()
    {
      @Override
      public boolean accept( XMLNode node )
      {
        return ( COLUMN_OVERRIDE_ELEMENT_NAME.equals( node.getElementName() ) || COLUMN_ELEMENT_NAME.equals( node.getElementName() ) )
               && fieldName.equalsIgnoreCase( node.getAttributeValue( NAME_ATTRIBUTE_NAME ) );
      }
    } );
  }

  private File getNewExtensionFile( XMLNode extension )
  {
    // Depends on the entityName attribute that was set when the extension node was created.
    return getExtensionFile( extension.getAttributeValue( ENTITY_NAME_ATTRIBUTE_NAME ) );
  }

  private File getExtensionFile( final String entityName )
  {
    return new File( getExtensionsDir(), entityName + ENTITY_EXTENSION_FILE_EXTENSION );
  }

  private XMLNode readFile( File file )
  {
    // A fresh parser is built for every read.
    return (XMLNode) (Object) new XMLParser( (XMLNodeFactory) new SimpleXMLNodeFactory() ).parseFile( file );
  }

  private File getFieldValidatorsFile()
  {
    return new File( getConfigDir(), "fieldvalidators" + File.separator + "fieldvalidators.xml" );
  }

  private File getExtensionsDir()
  {
    return new File( getConfigDir(), "extensions" );
  }

  private File getConfigDir()
  {
    return new File( getModuleRoot().toJavaFile(), "config" );
  }

  private TDirectory getModuleRoot()
  {
    return _moduleRoot;
  }
}
