/*
 * Wraps a Gosu IConstructorInfo as a javadoc ConstructorDoc. GSDClassDocImpl creates it and calls
 * initialize only if shouldBeIncluded passes. initialize turns the parameters, description and
 * parameter tags into javadoc form and passes them to the inherited initialize.
 */
package com.elnovio.tools.gosudoc.doc;

import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;

/**
 * Represents a Java <code>ConstructorDoc</code>
 */
public class GSDConstructorDocImpl extends GSDExecutableMemberDocImpl implements ConstructorDoc {
    protected IConstructorInfo _iConstructorInfo;

    public GSDConstructorDocImpl(IType ownersIntrinsicType, IConstructorInfo iConstructorInfo, GSDRootDocImpl rootDoc, GSDClassDocImpl clazz) {
        super(calculateFeatureName(iConstructorInfo), rootDoc, clazz, ownersIntrinsicType);
        _iConstructorInfo = iConstructorInfo;
    }

    public boolean isConstructor() {
        return true;
    }

    protected void initialize() {
        IParameterInfo[] parameterInfos = _iConstructorInfo.getParameters();
        Parameter[] parameters = processParameterInfos(parameterInfos);
        String desc = _iConstructorInfo.getDescription();
        // getParameters is called a second time to build the parameter tags alongside the
        // converted parameters.
        ParamTag[] comments = createParamTags(_iConstructorInfo.getParameters());
        initialize(parameters, desc, comments);
    }

    @Override
    public boolean shouldBeIncluded() {
        boolean b = super.shouldBeIncluded();
        // Only public or protected constructors stay included, and only when the inherited rule
        // also allows them.
        b &= _iConstructorInfo.isProtected() || _iConstructorInfo.isPublic();
        return b;
    }
}
