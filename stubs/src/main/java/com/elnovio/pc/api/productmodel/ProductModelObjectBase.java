// Stands in for the platform's base of the product model objects that the product model XML files
// (config/resources/productmodel/**) describe: each has a public ID (attribute public-id), and an
// attribute's text is turned into a field's value by the field's type.
package com.elnovio.pc.api.productmodel;

import gw.api.productmodel.ProductModelField;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.ConversionException;

public abstract class ProductModelObjectBase {
  public static final ProductModelField<String, ProductModelObjectBase> PUBLIC_ID =
      new ProductModelField<>("PublicID", String.class, "public-id");

  /**
   * The value of the type (String, or a type made from its text, such as BigDecimal) that an
   * attribute's text gives; null for no text or blank text. Text that is no value of the type throws
   * ConversionException.
   */
  public static Object convertToValue(IType type, String text) {
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    Class<?> valueClass = ((IJavaType) type).getBackingClass();
    try {
      return valueClass == String.class ? text : valueClass.getConstructor(String.class).newInstance(text.trim());
    } catch (InvocationTargetException e) {
      throw new ConversionException("\"" + text + "\" is no " + valueClass.getSimpleName(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new ConversionException(valueClass + " is not made from text", e);
    }
  }
}
