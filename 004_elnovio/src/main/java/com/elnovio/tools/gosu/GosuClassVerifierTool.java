/*
 * Command-line tool that loads every type name known to the default Gosu class loader and forces
 * each type's info to be built, printing a line per verified type. The instance serves as both the
 * entry point and the tool it creates.
 */
package com.elnovio.tools.gosu;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;

import java.util.Set;

import org.apache.commons.cli.CommandLine;

public class GosuClassVerifierTool extends ConfigToolMain implements ConfigTool {
  
  public static void main(String[] args) throws Throwable {
    new GosuClassVerifierTool().execute(args);
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    return this;
  }

  protected String getShortName() {
    return "Gosu Class Verifier";
  }

  public void runTool() throws Exception {
    Set<? extends CharSequence> typeNames = GosuClassTypeLoader.getDefaultClassLoader().getAllTypeNames();
    verifyTypes(typeNames);
  }

  public String getLongName() {
    return "Elnovio Gosu Class Verifier";
  }

  private void verifyTypes(Set<? extends CharSequence> allTypeNames) throws Exception {
    for (CharSequence typeName : allTypeNames) {
      try {
        IType type = TypeSystem.getByFullName(typeName.toString());
        // Building the type info is what surfaces errors in a type; a failure in one type is
        // printed with its stack trace and the loop goes on to the next.
        type.getTypeInfo();
        System.out.println("**** Verified class " + typeName);
      } catch (Throwable t) {
        // Report the underlying cause when there is one
        Throwable cause = t.getCause() != null ? t.getCause() : t;
        System.out.println(cause.getMessage());
        cause.printStackTrace();
      }
    }
  }
}
