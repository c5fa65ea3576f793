/*
 * Turns typelist metadata into generated source. construct looks the typelist up by name through
 * the metadata loader and picks the extension subclass when given extension codegen info. The
 * typecode list is built once from the typelist's typecodes, keeping only the codes the codegen
 * info includes. generate passes this object to the class generator under the symbol "typelist",
 * using the template returned by getTemplate. Instances order by fully qualified Java class name,
 * and only those whose codegen info names a Java class report that code should be generated.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.tools.entitygen.schema.ITypelistCodegenInfo;
import com.elnovio.tools.entitygen.schema.TypelistExtensionCodegenInfo;
import com.elnovio.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EntityGenTypelist implements Comparable<EntityGenTypelist> {

  static final String TEMPLATE_TYPEKEY = "typekey.gosu";
  private final TypelistNode _typelist;
  private final ITypelistCodegenInfo _codegenInfo;
  /**
   * Filled on the first getTypecodesAsList call and returned as-is afterwards, so a caller that
   * modifies the returned list changes what later calls see.
   */
  private List<EntityGenTypecode> _typecodes;

  public static EntityGenTypelist construct(ITypelistCodegenInfo codegenInfo) {
    TypelistNode typelist = MetadataLoader.getInstance().getTypelist(codegenInfo.getName());
    EntityGenTypelist result;
    if (codegenInfo instanceof TypelistExtensionCodegenInfo) {
      result = new EntityGenTypelistExtension(typelist, (TypelistExtensionCodegenInfo) codegenInfo);
    } else {
      result = new EntityGenTypelist(typelist, codegenInfo);
    }
    return result;
  }

  EntityGenTypelist(TypelistNode typelist, ITypelistCodegenInfo codegenInfo) {
    _typelist = typelist;
    _codegenInfo = codegenInfo;
  }

  public String getName() {
    return _typelist.getName();
  }

  public String getPackage() {
    return ClassName.getPackage(_codegenInfo.getJavaClass());
  }

  public boolean isSubtype() {
    return _typelist.isSubtype();
  }

  public String getRelativeName() {
    return ClassName.getRelativeName(_codegenInfo.getJavaClass());
  }

  public List<String> getDefinitionFiles() {
    return _codegenInfo.getDefinitionFiles();
  }

  /**
   * Copies the cached list into an array and sorts that copy by code, leaving the cached list's
   * order untouched.
   */
  public EntityGenTypecode[] getTypecodes() {
    List<EntityGenTypecode> typecodes = getTypecodesAsList();
    EntityGenTypecode[] result = typecodes.toArray(new EntityGenTypecode[typecodes.size()]);
    Arrays.sort(result);
    return result;
  }

  public List<EntityGenTypecode> getTypecodesAsList() {
    // Only the first call walks the typelist's typecodes; later calls skip the filter and return
    // the same list.
    if (_typecodes == null) {
      _typecodes = new ArrayList<EntityGenTypecode>();
      for (TypecodeNode typecode : _typelist.getTypecodes()) {
        if (_codegenInfo.includesTypecode (typecode.getCode())) {
          EntityGenTypecode egtc = new EntityGenTypecode(typecode);
          _typecodes.add(egtc);
        }
      }
    }

    return _typecodes;
  }

  public EntityGenTypecode[] getSortedTypecodes() {
    List<EntityGenTypecode> typecodes = new ArrayList<EntityGenTypecode>(getTypecodesAsList());
    Collections.sort(typecodes);
    return typecodes.toArray(new EntityGenTypecode[typecodes.size()]);
  }

  /**
   * The output directory is derived from product and sourceType, and the relative class name and
   * package both come from the codegen info's Java class.
   */
  public void generate(String sourceType, String product) {
    ClassGenerator classGen = EntityGenDependencies.getClassGenerator();
    ArrayList<SymbolDef> symbols = new ArrayList<SymbolDef>();
    symbols.add(new SymbolDef("typelist", this));
    classGen.generateClass(getRelativeName(), "", FileUtil.getRelativeSrcDir(product, sourceType), getPackage(), getTemplate(), true, symbols);
  }

  /**
   * The extension subclass overrides this to select its constants template.
   */
  protected String getTemplate() {
    return EntityGenTypelist.TEMPLATE_TYPEKEY;
  }

  /**
   * EntityGeneratorImpl sorts only instances whose isGenerateCode is true, so both compared names
   * are non-null there.
   */
  public int compareTo(EntityGenTypelist o) {
    return getFullyQualifiedName().compareTo(o.getFullyQualifiedName());
  }

  public boolean isGenerateCode() {
    return _codegenInfo.getJavaClass() != null;
  }

  private String getFullyQualifiedName() {
    return _codegenInfo.getJavaClass();
  }

  protected final TypelistNode getTypelist() {
    return _typelist;
  }
}
