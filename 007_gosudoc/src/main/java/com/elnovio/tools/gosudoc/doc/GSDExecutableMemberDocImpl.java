/*
 * Builds the parts that constructor and method docs share from the type system's feature info. A
 * subclass's initialize turns the parameter infos into Parameter objects through the root's type
 * lookup and builds param tags from their descriptions. It then passes both, with the description,
 * to initialize(Parameter[], String, ParamTag[]). Until that call, parameters() and paramTags()
 * return empty arrays.
 */
package com.elnovio.tools.gosudoc.doc;

import com.elnovio.tools.gosudoc.misc.GSDParamTagImpl;
import com.elnovio.tools.gosudoc.misc.GSDParameterImpl;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;

import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

/**
 * A constructor or method doc: its parameters, their tags and its comment.
 */
public abstract class GSDExecutableMemberDocImpl extends GSDProgramElementDocImpl implements ExecutableMemberDoc {
  private Parameter[] _parameters = new Parameter[0];
  private ParamTag[] _paramTags = new ParamTag[0];

  public GSDExecutableMemberDocImpl(String name, GSDRootDocImpl rootDoc, GSDClassDocImpl clazz, IType ownersIntrinsicType) {
    super(name, rootDoc, ownersIntrinsicType);
    // Set here because the superclass constructor takes no class.
    _clazz = clazz;
  }

  /**
   * The plain name: a method's name, or a constructor's class name.
   */
  protected static String calculateFeatureName(IFeatureInfo featureInfo) {
    return featureInfo.getDisplayName();
  }

  protected Parameter[] processParameterInfos(IParameterInfo[] parameterInfos) {
    Parameter[] parameters = new Parameter[parameterInfos.length];
    for (int i = 0; i < parameterInfos.length; i++) {
      // Each type is resolved through the root with this doc as its owner; the parameters keep the
      // order and count of the infos.
      parameters[i] = new GSDParameterImpl(_rootDoc.getType(parameterInfos[i].getFeatureType(), this), parameterInfos[i].getName());
    }
    return parameters;
  }

  /**
   * One tag a parameter that has a description.
   */
  protected ParamTag[] createParamTags(IParameterInfo[] parameterInfos) {
    List<ParamTag> tags = new ArrayList<ParamTag>();
    for (IParameterInfo parameterInfo : parameterInfos) {
      // A parameter without a description gets no tag, so paramTags can be shorter than
      // parameters; three parameters with one described give one tag.
      if (parameterInfo.getDescription() != null) {
        tags.add(new GSDParamTagImpl(this, parameterInfo.getName(), parameterInfo.getDescription()));
      }
    }
    return tags.toArray(new ParamTag[tags.size()]);
  }

  protected void initialize(Parameter[] parameters, String description, ParamTag[] paramTags) {
    _parameters = parameters;
    _paramTags = paramTags;
    // A null description leaves the comment as it is; the text is appended, not set.
    if (description != null) {
      addTextComments(description);
    }
  }

  public Parameter[] parameters() {
    return _parameters;
  }

  public ParamTag[] paramTags() {
    return _paramTags;
  }
}
