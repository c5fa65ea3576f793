package com.elnovio.tools.util;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.modules.ConfigFileAccess;

import gw.entity.IEntityType;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.pl.util.FileUtil;
import gw.pl.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Looks through an input stream and identifies any velocity expression paths
 * which do not correspond to any real bean getters (since this is a common
 * source of mistakes in templates)
 */

public class TemplatePathValidator {

  /**
   * An IOException is printed, and the errors collected before it are kept.
   */
  public void testFile(String fileName)
  {
    try (BufferedReader br = new BufferedReader(FileUtil.getFileReader(fileName)))
    {
      String[] tokens;
      String line;
      while ((line = br.readLine()) != null)
      {
        tokens = tokenizeLine(line);
        for (int i = 0; i < tokens.length; i++)
        {
          checkPossibleBeanPath(tokens[i]);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }

  public void printPotentialErrors()
  {
    if (_potentialErrors.isEmpty())
    {
      System.out.println("No errors found");
    }
    else
    {
      System.out.println("Potential errors found: ");
      for (Iterator it = _potentialErrors.iterator(); it.hasNext();)
      {
        System.out.println(it.next());
      }
    }
  }

  /**
   * Find the expressions present in a given line
   * @return the found expressions, without any formatting information
   *  or ! notation
   */
  private String[] tokenizeLine(String line)
  {
    // '##' starts a Velocity line comment, so everything after it is ignored, even inside quotes.
    int index = line.indexOf("##");
    if (index != -1)
    {
      line = line.substring(0, index);
    }
    ArrayList tokens = getPotentialTokens(line);
    String[] strippedTokens = new String[tokens.size()];
    for (int i = 0; i < tokens.size(); i++)
    {
      strippedTokens[i] = extractTokenString((String) tokens.get(i));
    }
    return strippedTokens;
  }

  private ArrayList getPotentialTokens(String line)
  {
    ArrayList tokens= new ArrayList();
    int index = line.indexOf('$');
    if (index == -1)
    {
      return tokens;
    }
    // trim away any part of the string before the $
    line = line.substring(index);

    // Tokenize on the dollar signs.  This will yield potentially
    // illegal tokens, but that's ok since we just want to be a
    // rough sieve
    index = line.indexOf('$', 1);
    while (index != -1)
    {
      // Each token runs from one '$' up to the next. Example: "a $x.y and $!{z.w}" gives "$x.y and
      // " and "$!{z.w}".
      tokens.add(line.substring(0, index));
      line = line.substring(index);
      index = line.indexOf('$', 1);
    }
    tokens.add(line);
    return tokens;
  }

  /**
   * Attempts to extract just the actual expression (minus any
   * formatting or ! notation)
   */
  private String extractTokenString(String velocityToken)
  {
    // Example: "$!{z.w}" loses '$', '!' and the braces and recurses on "z.w". "$x.y and " stops at
    // the space and gives "x.y".
    String truncatedToken = velocityToken;
    if (truncatedToken.startsWith("$"))
    {
      truncatedToken = truncatedToken.substring(1);
    }
    if (truncatedToken.startsWith("!"))
    {
      truncatedToken = truncatedToken.substring(1);
    }
    if (truncatedToken.startsWith("{"))
    {
      // The last '}' before the next '$' is taken as the closing brace.
      int endBrace = truncatedToken.lastIndexOf("}");
      if (endBrace != -1)
      {
        return extractTokenString(truncatedToken.substring(1, endBrace));
      }
      else
      {
        truncatedToken = truncatedToken.substring(1);
      }
    }
    for (int i = 0; i < truncatedToken.length(); i++)
    {
      if (!isValidCharacter(truncatedToken.charAt(i)))
      {
        // hit the boundary of the expression
        return truncatedToken.substring(0, i);
      }
    }
    return truncatedToken;
  }

  private boolean isValidCharacter(char c)
  {
    // Brackets and parentheses end the expression, so a call keeps only the part before '('.
    return Character.isLetterOrDigit(c) || c == '.' || c == '_';
  }

  private void checkPossibleBeanPath(String token)
  {
    if (token == null || token.length() == 0)
    {
      return;
    }
    // Only dotted paths are checked. The part before the first dot must name an entity type, or
    // the whole token is reported.
    int dotIndex = token.indexOf('.');
    if (dotIndex == -1)
    {
      // no path to check
      return;
    }
    String beanName = token.substring(0, dotIndex);
    // Tokens starting with these names are never checked or reported.
    if (IGNORE_SET.contains(beanName))
    {
      return;
    }
    IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(beanName);
    if (type != null)
    {
      if (!isValidPath(type, token.subSequence(dotIndex + 1, token.length())))
      {
        addPossibleError(token);
      }
    }
    else
    {
      addPossibleError(token);
    }
  }

  private boolean isValidPath(IType type, CharSequence restOfPath)
  {
    // Resolves one segment per call and recurses on the rest with that segment's return type.
    // Example: for "b.c" it resolves b on type, then c on b's return type.
    int i = StringUtil.indexOf(restOfPath, '.');
    CharSequence thisBit = i == -1 ? restOfPath : restOfPath.subSequence(0, i);

    IType nextType = findAccessor(type, thisBit);
    if (nextType == null)
    {
      return false;
    }
    if (i == -1)
    {
      // last part of the path resolved
      return true;
    }

    return isValidPath(nextType, restOfPath.subSequence(i+1, restOfPath.length()));
  }

  private IType findAccessor(IType type, CharSequence name)
  {
    // Display names are compared case-insensitively and the first match wins. An exact name is
    // preferred over its get-prefixed form.
    List list = type.getTypeInfo().getMethods();
    // search for a straight method
    for (Object aList : list)
    {
      IMethodInfo method = (IMethodInfo) aList;
      if (method.getDisplayName().equalsIgnoreCase(name.toString()))
      {
        return method.getReturnType();
      }
    }
    String getterName = "get" + name;

    // not found, search again for a get* method
    for (Object aList : list)
    {
      IMethodInfo method = (IMethodInfo) aList;
      if (method.getDisplayName().equalsIgnoreCase(getterName))
      {
        return method.getReturnType();
      }
    }
    return null;
  }

  private void addPossibleError(String token) {
    _potentialErrors.add(token);    
  }

  /**
   * Because this is a set, a path found on several lines is printed once, in no fixed order.
   */
  private HashSet _potentialErrors = new HashSet();

  private static Set IGNORE_SET = new HashSet();
  static {
    IGNORE_SET.add("message");
    IGNORE_SET.add("var");
    IGNORE_SET.add("val");
    IGNORE_SET.add("replace");
    IGNORE_SET.add("string");
    IGNORE_SET.add("math");
    IGNORE_SET.add("temp");
    IGNORE_SET.add("date");
  }

  public static void main(String[] args) {
    if (args.length != 2)
    {
      System.out.println("Usage: templatePathValidator <app root> < file name>");
      return;
    }
    // The entity types come from the data model of the application the tool is started in.
    ConfigFileAccess.init();
    TemplatePathValidator val = new TemplatePathValidator();
    val.testFile(args[1]);
    val.printPotentialErrors();
  }
}
