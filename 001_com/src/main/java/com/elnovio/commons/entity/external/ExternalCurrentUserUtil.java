/*
 * Describes CurrentUserUtil for generation with its own template and token.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.util.CurrentUserUtil;

/**
 * External type generated for CurrentUserUtil.
 */
public class ExternalCurrentUserUtil extends AbstractExternalType {

    private static final String TEMPLATE_NAME = "externalcurrentuserutil.gosu";
    private static final String TOKEN_NAME = "util";

    public ExternalCurrentUserUtil() {
      super(TypeSystem.get(CurrentUserUtil.class));
    }

    /**
     * Empty, so no type is rejected; the type here is always CurrentUserUtil, set by the
     * constructor.
     */
    @Override
    protected void checkType(IType type) {
    }

    public String getTemplateName() {
        return TEMPLATE_NAME;
    }

    public String getToken() {
        return TOKEN_NAME;
    }
}
